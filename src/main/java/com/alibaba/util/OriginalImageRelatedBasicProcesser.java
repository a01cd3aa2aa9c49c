package com.alibaba.util;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.util.WXUtil;

/**
 * What the sending side knows about original and resized images: which messages can carry an
 * original image, and the thumbnail URL for a given size.
 */
public class OriginalImageRelatedBasicProcesser {

    /** Subtype of a still image message (4 is a gif, which is always sent as it is). */
    private static final int SUB_TYPE_IMAGE = 1;

    public static boolean isOriginalPicRelatedType(WXMsgSendHandler.ISendImageMsg msg) {
        return msg != null && msg.getSubType() == SUB_TYPE_IMAGE;
    }

    /**
     * The thumbnail URL asking for width x height: the URL's own width and height values are
     * replaced, or added when it has none.
     */
    public static String generateNewSizeThumnailImageUrl(String thumbUrl, int width, int height) {
        if (TextUtils.isEmpty(thumbUrl)) {
            return thumbUrl;
        }
        Uri uri = Uri.parse(thumbUrl);
        String oldWidth = uri.getQueryParameter("width");
        String oldHeight = uri.getQueryParameter("height");
        String ret = thumbUrl;
        if (oldWidth != null) {
            ret = ret.replaceFirst("width=" + oldWidth, "width=" + width);
        } else {
            ret = WXUtil.appendParam(ret, "width=" + width).toString();
        }
        if (oldHeight != null) {
            ret = ret.replaceFirst("height=" + oldHeight, "height=" + height);
        } else {
            ret = WXUtil.appendParam(ret, "height=" + height).toString();
        }
        return ret;
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new java.io.File(path).exists();
    }
}
