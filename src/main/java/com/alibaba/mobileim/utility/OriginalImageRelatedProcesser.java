package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.IOException;

/**
 * What the showing side knows about original images. An image URL sent with the choice of size
 * carries YWOriginalImage=1 (the server keeps the original) or YWOriginalImage=0, and
 * YWShowOriginal=1; a downloaded original is saved under the URL's MD5 name and marked by a tag
 * file next to it.
 */
public class OriginalImageRelatedProcesser {

    private static final String ORIGINAL_FLAG = "YWOriginalImage=1";
    private static final String SHOW_ORIGINAL_FLAG = "YWShowOriginal=1";
    private static final String ORIGINAL_TAG_SUFFIX = ".original";

    public static boolean hasOriginalImageAtServerJudgeByURL(String url, YWMessage message) {
        return !TextUtils.isEmpty(url) && url.contains(ORIGINAL_FLAG);
    }

    /** A network URL that asks for the original picture. */
    public static boolean isURLAndMeansWantToShowOriginal(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))
                && url.contains(ORIGINAL_FLAG) && url.contains(SHOW_ORIGINAL_FLAG);
    }

    /**
     * The URL to load for the size: the preview for a thumbnail (the content when there is none),
     * the content otherwise.
     */
    public static String getURLByShowImageResolutionType(YWEnum.ShowImageResolutionType type, String content,
                                                         String previewUrl) {
        if (type == YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE && !TextUtils.isEmpty(previewUrl)) {
            return previewUrl;
        }
        return content;
    }

    /** The local copy of the URL's picture (saved under its MD5 name, or the URL as a path), else null. */
    public static String getLocalImageFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = new File(StorageConstant.getFilePath(), WXUtil.getMD5FileName(url));
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        file = new File(url);
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /** The local copy of the message's original picture, when it was downloaded; else null. */
    public static String getLocalOriginalImageFilePath(YWImageMessageBody body) {
        if (body == null) {
            return null;
        }
        String url = body.getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
        String path = getLocalImageFilePath(url);
        if (path == null) {
            return null;
        }
        if (!isURLAndMeansWantToShowOriginal(url) || hasOriginalTag(WXUtil.getMD5FileName(url))) {
            return path;
        }
        return null;
    }

    /** Marks that the local copy of this URL's picture is the original. */
    public static void generateTagHasOriginalImageFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        File tag = new File(StorageConstant.getFilePath(), WXUtil.getMD5FileName(url) + ORIGINAL_TAG_SUFFIX);
        try {
            tag.createNewFile();
        } catch (IOException e) {
            WxLog.w("OriginalImageRelatedProcesser", "tag " + tag, e);
        }
    }

    /** The URL asks for the original, but what is saved under md5Name is not it (or nothing is). */
    public static boolean isNeedOriginalButNoLocalOne(String md5Name, String url) {
        return isURLAndMeansWantToShowOriginal(url) && !hasOriginalTag(md5Name);
    }

    /** Sets the message's send size from its URL: ORIGINAL_IMAGE when it carries the original. */
    public static void reworkMessageToSetSendImageResolutionByURL(WXMsgSendHandler.ISendImageMsg msg) {
        if (msg == null || TextUtils.isEmpty(msg.getContent())) {
            return;
        }
        msg.setSendImageResolutionType(msg.getContent().contains(ORIGINAL_FLAG)
                ? YWEnum.SendImageResolutionType.ORIGINAL_IMAGE : YWEnum.SendImageResolutionType.BIG_IMAGE);
    }

    private static boolean hasOriginalTag(String md5Name) {
        return new File(StorageConstant.getFilePath(), md5Name + ORIGINAL_TAG_SUFFIX).exists();
    }
}
