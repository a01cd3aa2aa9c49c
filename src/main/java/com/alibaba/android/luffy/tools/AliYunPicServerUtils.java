/*
 * Builds OSS image-processing URLs by appending one '?x-oss-process=image' query and a chain of
 * slash-separated operations to a source image URL. Thumbnail helpers resize into a square
 * bounding box and convert to WebP, optionally cropping a circle. Blur helpers add a blur step
 * either after a thumbnail or on the full image. Null or empty input always yields an empty string
 * rather than null.
 */
package com.alibaba.android.luffy.tools;

import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class AliYunPicServerUtils {
    /**
     * Read once when the class loads, so later changes of screen size or orientation are not
     * reflected.
     */
    private static final int SCREEN_WIDTH = SystemUtils.getScreenWidth();
    private static final int SCREEN_HEIGHT = SystemUtils.getScreenHeight();

    private static final String SERVER_FLAG = "?x-oss-process=image";
    private static final String KEY_RESIZE = "/resize";
    private static final String KEY_BLUR = "/blur";
    private static final String KEY_FORMAT = "/format";
    private static final String KEY_CIRCLE = "/circle";
    private static final String FLAG_ASSIGN_LINE = "_";
    private static final String FLAG_SPLIT = ",";
    private static final String FORMAT_WEBP = "webp";
    public static String getThumbnailUrl(String url) {
        return getThumbnailUrl(url, false);
    }

    public static String getThumbnailUrl(String url, boolean circle) {
        return getThumbnailUrl(url, SCREEN_WIDTH, circle);
    }

    /**
     * With length 300 and circle true, the result is url +
     * '?x-oss-process=image/resize,m_mfit,w_300,h_300/format,webp/circle,r_300'; mfit scales
     * proportionally into a length-by-length box. Because the operations start with '?', the input
     * URL is expected to carry no query string of its own.
     */
    public static String getThumbnailUrl(String url, int length, boolean circle) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // 压缩方式(mfit 代表等比缩放) 宽 高
        StringBuilder sb = new StringBuilder(url);
        sb.append(SERVER_FLAG)
                .append(KEY_RESIZE).append(FLAG_SPLIT)
                .append("m_mfit").append(FLAG_SPLIT)
                .append("w").append(FLAG_ASSIGN_LINE).append(length).append(FLAG_SPLIT)
                .append("h").append(FLAG_ASSIGN_LINE).append(length)
                .append(KEY_FORMAT).append(FLAG_SPLIT).append(FORMAT_WEBP);
        if (circle) {
            sb.append(KEY_CIRCLE).append(FLAG_SPLIT).append("r").append(FLAG_ASSIGN_LINE).append(length);
        }
        LogUtils.i("qin", sb.toString());
        return sb.toString();
    }

    public static String getFeedPicUrl(String url) {
        LogUtils.i("img", "getHalfScreenWidthUrl "+url);
        // Uses half the screen width as the box size, the same sizing as getFeedVideoCoverUrl.
        return getThumbnailUrl(url, SCREEN_WIDTH/2, false);
    }

    public static String getSmallCircleAvatarUrl(String url) {
        return getThumbnailUrl(url, 80, true);
    }

    public static String getCircleAvatarUrl(String url, int pxLength) {
        return getThumbnailUrl(url, pxLength, true);
    }

    public static String getFeedVideoCoverUrl(String url) {
        return getThumbnailUrl(url, SCREEN_WIDTH/2, false);
    }

    public static String getBlurUrl(String url, int radius, int sigma) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // 压缩方式(mfit 代表等比缩放) 宽 高
        String thumbUrl = getThumbnailUrl(url, 540, false);
        StringBuilder sb = new StringBuilder(thumbUrl);
        sb.append(KEY_BLUR).append(FLAG_SPLIT)
                .append("r").append(FLAG_ASSIGN_LINE).append(radius).append(FLAG_SPLIT)
                .append("s").append(FLAG_ASSIGN_LINE).append(sigma);
        return sb.toString();
    }

    public static String getBlurUrl(String url, int length, int radius, int sigma, boolean circle) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // 压缩方式(mfit 代表等比缩放) 宽 高
        String thumbUrl = getThumbnailUrl(url, length, circle);
        StringBuilder sb = new StringBuilder(thumbUrl);
        sb.append(KEY_BLUR).append(FLAG_SPLIT)
                .append("r").append(FLAG_ASSIGN_LINE).append(radius).append(FLAG_SPLIT)
                .append("s").append(FLAG_ASSIGN_LINE).append(sigma);
        return sb.toString();
    }

    public static String getHighQualityBlurUrl(String url, int radius, int sigma) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // No resize step is added, so the blur runs on the full-size image before it is converted
        // to WebP.
        StringBuilder sb = new StringBuilder(url);
        sb.append(SERVER_FLAG).append(KEY_BLUR).append(FLAG_SPLIT)
                .append("r").append(FLAG_ASSIGN_LINE).append(radius).append(FLAG_SPLIT)
                .append("s").append(FLAG_ASSIGN_LINE).append(sigma)
                .append(KEY_FORMAT).append(FLAG_SPLIT).append(FORMAT_WEBP);
        return sb.toString();
    }

    public static String getWebPUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url);
        // Only converts the format; the image keeps its size.
        sb.append(SERVER_FLAG).append(KEY_FORMAT).append(FLAG_SPLIT).append(FORMAT_WEBP);
        return sb.toString();
    }
}
