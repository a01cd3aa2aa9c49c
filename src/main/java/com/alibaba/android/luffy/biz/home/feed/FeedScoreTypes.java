/*
 * Names the score event types as strings and maps each one to a power hint string and to whether
 * it counts as sending a post.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.text.TextUtils;

import com.alibaba.android.luffy.R;

public final class FeedScoreTypes {
    /**
     * 点亮POI
     */
    public static final String TYPE_LIGHT_POI = "lightPoi";
    /**
     * 点亮AOI
     */
    public static final String TYPE_LIGHT_AOI = "lightAoi";
    /**
     * 发表内容
     */
    public static final String TYPE_POST = "post";
    /**
     * 每日签到
     */
    public static final String TYPE_SIGN_IN = "singin";

    /**
     * Null, empty and post all give the share-content hint, and sign-in has its own hint. Any
     * other value, including both light types, falls to the light-AOI hint.
     */
    public static int convertScoreTypeToPowerHintId(String type) {
        if (TextUtils.isEmpty(type)) {
            return R.string.power_share_content;
        }
        switch (type) {
            case FeedScoreTypes.TYPE_POST:
                return R.string.power_share_content;
            case FeedScoreTypes.TYPE_SIGN_IN:
                return R.string.power_aoi_singin;
            default:
                return R.string.power_light_aoi;
        }
    }

    /**
     * True only for post and the two light types. Sign-in, empty or unknown values give false.
     */
    public static boolean isSendPost(String type) {
        if (TextUtils.isEmpty(type)) {
            return false;
        }
        return FeedScoreTypes.TYPE_POST.equals(type) || FeedScoreTypes.TYPE_LIGHT_AOI.equals(type) || FeedScoreTypes.TYPE_LIGHT_POI.equals(type);
    }
}
