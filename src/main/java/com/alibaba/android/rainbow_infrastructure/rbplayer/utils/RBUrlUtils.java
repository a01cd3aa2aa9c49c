/*
 * Static store for app-wide settings: an avatar verify threshold, GIF keywords, quick-comment
 * tips, help-video and notification-guidance strings, and a domain used to rewrite video URLs.
 * Each setter replaces one static field and its getter returns it, so getters give null, or 0.55
 * for the threshold, until a setter has run; the fields are plain statics shared by every caller.
 */
package com.alibaba.android.rainbow_infrastructure.rbplayer.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RBUrlUtils {
    private static float avatarVerifyThreshold = 0.55f;
    private static String gifKeyWords; // gif关键字
    private static CommentTips quickCommentTips; // 快速评论tips
    private static Map<String,String> notificationGuidanceImageMap; // 通知引导图资源
    private static Map<String,String> helpVideoMap; // 帮助视频
    private static final String TAG = "RBUrlUtils";
    private static String videoUrlDomain;
    /**
     * 引导视频
     */
    public final static String GUIDANCE_VIDEOS = "guidance_videos";
    public final static String GUIDANCE_VIDEOS_UNSCHOOL = "guidance_videos_unschool";
    /**
     * 扫脸--引导
     */
    public final static String SCAN_FACE_VIDEOS = "scan_face_videos";

    public static float getAvatarVerifyThreshold() {
        return avatarVerifyThreshold;
    }

    public static String getGifKeyWords() {
        return gifKeyWords;
    }

    /**
     * 帮助界面视频图片
     */
    public static String getHelpVideoJson() {
        if (helpVideoMap == null) {
            return null;
        }
        // Only the entry under "notify" is read; the result is null when no map was set or the key
        // is absent.
        return helpVideoMap.get("notify");
    }

    public static String getNotificationGaidanceJson() {
        if (notificationGuidanceImageMap == null) {
            return null;
        }
        return notificationGuidanceImageMap.get("notify");
    }

    public static CommentTips getQuickCommentTips() {
        return quickCommentTips;
    }

    /**
     * Returns the URL unchanged when it or the domain is empty, or when the device is on Wi-Fi;
     * otherwise it keeps only the path, prefixes the domain and turns every ".mp4" into "_ld.mp4",
     * so path /v/a.mp4 becomes domain + /v/a_ld.mp4 and any query or fragment is dropped.
     */
    public static String getVideoUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (TextUtils.isEmpty(videoUrlDomain)) {
            return url;
        }
        if (NetworkUtils.isWifi(context)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String newUrl = videoUrlDomain + uri.getPath();
        newUrl = newUrl.replace(".mp4", "_ld.mp4");
        LogUtils.i("player", "getVideoUrl " + newUrl);
        return newUrl;
    }

    public static void setAvatarVerifyThreshold(float avatarVerifyThreshold) {
        RBUrlUtils.avatarVerifyThreshold = avatarVerifyThreshold;
    }

    public static void setGifKeys(String gifKeys) {
        gifKeyWords = gifKeys;
    }

    public static void setHelpVideoMap(Map<String, String> videoMap) {
        helpVideoMap = videoMap;
    }

    public static void setNotificationGaidanceImageMap(Map<String,String> images){
        notificationGuidanceImageMap = images;
    }

    /**
     * Stores a new CommentTips built from tips separated by full-width semicolons: "a；b；" gives
     * [a, b], null gives an empty list, and an empty string gives one empty entry.
     */
    public static void setQuickCommentTips(String emotion1, String emotion2, String tips) {
        List<String> tipsList = new ArrayList<>();
        // 按全角分号拆分成列表
        if (tips != null) {
            // The length check keeps a lone "；" intact; split then drops trailing empty pieces, so
            // that input yields an empty array.
            if (tips.endsWith("；") && tips.length() > 1) {
                tips = tips.substring(0, tips.length() - 1);
            }
            String[] tipsArr = tips.split("；");
            if (tipsArr != null && tipsArr.length > 0) {
                tipsList.addAll(Arrays.asList(tipsArr));
            }
        }
        quickCommentTips = new CommentTips(emotion1, emotion2, tipsList);
    }

    public static void setVideoUrlDomain(String domain) {
        videoUrlDomain = domain;
    }

    /**
     * Holds two emotion strings and the tips list; the fields are final, but the list is the
     * reference that was passed in.
     */
    public static class CommentTips {
        private final String emotion1;//情绪1
        private final String emotion2;//情绪2
        private final List<String> tips;//tips列表

        public CommentTips(String emotion1, String emotion2, List<String> tips) {
            this.emotion1 = emotion1;
            this.emotion2 = emotion2;
            this.tips = tips;
        }

        public String getEmotion1() {
            return emotion1;
        }

        public String getEmotion2() {
            return emotion2;
        }

        public List<String> getTips() {
            return tips;
        }
    }

    /**
     * Serializable bundle describing one video item: URLs, drawable resource ids and a
     * description, all as public fields.
     */
    public static class VideoContent implements Serializable{
        public String videoUrl;
        public String coverUrl;
        public int coverResourceId;
        public int rightDrawableId;
        public String description;
    }
}
