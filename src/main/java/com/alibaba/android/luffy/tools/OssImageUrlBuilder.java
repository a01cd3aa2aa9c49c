/*
 * Builds OSS image processing URLs by appending "?x-oss-process=image" and slash-separated
 * operations such as resize, crop, quality, format, circle, rounded corners and blur to an image
 * URL. Each operation is written as /name followed by comma-separated key_value pairs. Many
 * helpers funnel into the six-argument getThumbnailUrl, which every shorter overload reaches with
 * quality 80 and WebP output, and the blur helpers append a blur segment to its result. Screen
 * width is read once when the class loads and serves as the default size.
 */
package com.alibaba.android.luffy.tools;

import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

public class OssImageUrlBuilder {

    /**
     * 符号 "?x-oss-process=image" 表示OSS图片处理
     */
    private static final String OSS_PROCESS_PARAM = "?x-oss-process=image";

    /**
     * 修改图片质量参数 格式为 "/quality"
     */
    private static final String QUALITY_PARAM = "/quality";

    /**
     * 缩放图片 格式为 "/resize"
     */
    private static final String RESIZE_PARAM = "/resize";

    /**
     * 将图片按指定的宽高进行裁剪，格式为 "/crop"
     */
    private static final String CROP_PARAM = "/crop";


    /**
     * 将图片裁剪为圆形 格式为 "/circle"
     */
    private static final String CIRCLE_PARAM = "/circle";

    /**
     * 图片圆角裁剪 格式为 "/rounded-corners"
     */
    private static final String ROUNDED_CORNERS_PARAM = "/rounded-corners";

    /**
     * 对请求的图像来进行高斯模糊。格式为 "/blur"
     */
    private static final String BLUR_PARAM = "/blur";

    /**
     * 处理多个参数时，多个参数之间用comma分隔。（对应参数值格式为param_value）。 格式为 "param,param_value"。
     */
    private static final String SEPARATOR = ",";

    /**
     * 处理单个参数时，参数与其值之间用underline分隔。格式为"param_value"
     */
    private static final String UNDERSCORE = "_";

    /**
     * 指定输出的图片格式 格式为 "/format"
     */
    private static final String FORMAT_PARAM = "/format";

    /**
     * Used by the crop and WebP helpers; the thumbnail and avatar paths write the same literal
     * directly.
     */
    private static final String FORMAT_WEBP = "webp";

    private static final String FORMAT_PNG = "png";

    /**
     * Read once at class load, so later screen size changes are not seen; it is the default size
     * for feed, detail and generic thumbnails.
     */
    private static final int SCREEN_WIDTH = SystemUtils.getScreenWidth();

    private static final int SCREEN_HEIGHT = SystemUtils.getScreenHeight();

    /**
     * 在url后追加从原点开始的裁剪参数
     *
     * @param url         图片url
     * @param width       需要裁剪的宽度
     * @param height      需要裁剪的高度
     * @param supportWebP 是否输出webp格式
     * @return 裁剪后的url
     */
    public static String appendCropUrl(String url, int width, int height, boolean supportWebP) {
        // Appends only the crop segment, fixed at origin (0,0), with no "?x-oss-process=image"
        // prefix, so the prefix is present only if the input already has it. Example: 300 by 200
        // with WebP on appends "/crop,x_0,y_0,w_300,h_200/format,webp".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(CROP_PARAM);
        builder.append(SEPARATOR);

        builder.append("x").append(UNDERSCORE).append(0);
        builder.append(SEPARATOR);

        builder.append("y").append(UNDERSCORE).append(0);
        builder.append(SEPARATOR);

        builder.append("w").append(UNDERSCORE).append(width);
        builder.append(SEPARATOR);

        builder.append("h").append(UNDERSCORE).append(height);

        if(supportWebP) {
            builder.append(FORMAT_PARAM);
            builder.append(SEPARATOR);
            builder.append(FORMAT_WEBP);
        }
        return builder.toString();
    }

    /**
     * 模糊图，先等比例压缩到540后再进行模糊
     */
    public static String getBlurUrl(String url, int radius, int sigma) {
        // Resizes through getThumbnailUrl to a 540 square (mfit, quality 80, WebP) before the blur
        // segment; radius 10 and sigma 5 end the URL with "/format,webp/blur,r_10,s_5".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String resizeUrl = getThumbnailUrl(url, 540, false);
        StringBuilder builder = new StringBuilder(resizeUrl);
        builder.append(BLUR_PARAM);
        builder.append(SEPARATOR);

        builder.append("r").append(UNDERSCORE).append(radius);
        builder.append(SEPARATOR);

        builder.append("s").append(UNDERSCORE).append(sigma);
        return builder.toString();
    }

    /**
     * 返回的是指定大小的圆形图
     */
    public static String getCircleAvatarUrl(String url, int size) {
        // Circle radius equals size, through getThumbnailUrl with circle on.
        return getThumbnailUrl(url, size, true);
    }

    /**
     * 对用户邀请码的列表头像进行处理，使其圆形、显示Webp格式
     */
    public static String getCircleAvatarUrlForUserInviteCode(String url, int size) {
        // Null or empty input is returned unchanged, unlike the helpers that return "". A url that
        // already contains the process parameter gets the segments appended directly, avoiding a
        // second "?x-oss-process=image"; otherwise getCircleAvatarUrl adds the prefix. Both paths
        // give the same order: resize, quality 80, WebP, then a circle with radius size.
        if(TextUtils.isEmpty(url)){
            return url;
        }
        if (url.contains(OSS_PROCESS_PARAM)) {
            StringBuilder builder = new StringBuilder(url);
            builder.append(RESIZE_PARAM);
            builder.append(SEPARATOR);
            builder.append("m").append(UNDERSCORE).append("mfit");
            builder.append(SEPARATOR);

            builder.append("w").append(UNDERSCORE).append(size);
            builder.append(SEPARATOR);
            builder.append("h").append(UNDERSCORE).append(size);

            builder.append(QUALITY_PARAM);
            builder.append(SEPARATOR);
            builder.append("q").append(UNDERSCORE).append(80);

            builder.append(FORMAT_PARAM);
            builder.append(SEPARATOR);
            builder.append("webp");

            builder.append(CIRCLE_PARAM);
            builder.append(SEPARATOR);
            builder.append("r").append(UNDERSCORE).append(size);

            return builder.toString();

        } else {
            return getCircleAvatarUrl(url, size);
        }
    }

    /**
     * 获取裁剪后的URL
     *
     * @param url    图片原始url
     * @param left   裁剪起点的 X 坐标（在原图中的起始位置）
     * @param top    裁剪起点的 Y 坐标 （在原图中的起始位置）
     * @param width  需要裁剪的宽度
     * @param height 需要裁剪的高度
     */
    public static String getCropUrl(String url, int left, int top, int width, int height, boolean supportWebP) {
        // Adds the prefix itself, unlike appendCropUrl. Example: left 10, top 20, 100 by 50 with
        // WebP off appends "?x-oss-process=image/crop,x_10,y_20,w_100,h_50".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(OSS_PROCESS_PARAM);
        builder.append(CROP_PARAM);
        builder.append(SEPARATOR);

        builder.append("x").append(UNDERSCORE).append(left);
        builder.append(SEPARATOR);

        builder.append("y").append(UNDERSCORE).append(top);
        builder.append(SEPARATOR);

        builder.append("w").append(UNDERSCORE).append(width);
        builder.append(SEPARATOR);

        builder.append("h").append(UNDERSCORE).append(height);

        if(supportWebP) {
            builder.append(FORMAT_PARAM);
            builder.append(SEPARATOR);
            builder.append(FORMAT_WEBP);
        }
        return builder.toString();
    }

    /**
     * 详情页图片，按照屏幕宽度等比例压缩后的图片
     */
    public static String getDetailImageUrl(String url) {
        // Same pattern as the invite-code avatar: an existing process parameter is reused,
        // otherwise getFeedPicUrl adds it; both resize to a SCREEN_WIDTH square at quality 80 as
        // WebP, with no circle.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (url.contains(OSS_PROCESS_PARAM)) {
            StringBuilder builder = new StringBuilder(url);
            builder.append(RESIZE_PARAM);
            builder.append(SEPARATOR);
            builder.append("m").append(UNDERSCORE).append("mfit");
            builder.append(SEPARATOR);

            builder.append("w").append(UNDERSCORE).append(SCREEN_WIDTH);
            builder.append(SEPARATOR);
            builder.append("h").append(UNDERSCORE).append(SCREEN_WIDTH);

            builder.append(QUALITY_PARAM);
            builder.append(SEPARATOR);
            builder.append("q").append(UNDERSCORE).append(80);

            builder.append(FORMAT_PARAM);
            builder.append(SEPARATOR);
            builder.append("webp");

            return builder.toString();

        } else {
            return getFeedPicUrl(url);
        }
    }


    /**
     * 获取处理好的图片，按照屏幕宽度等比例进行图片的压缩，质量默认80
     */
    public static String getFeedPicUrl(String url) {
        // The mfit box is a SCREEN_WIDTH square, so a 1080-wide screen gives w_1080,h_1080.
        return getThumbnailUrl(url, SCREEN_WIDTH, false);
    }


    /**
     * 根据屏幕宽度的一半，等比例压缩
     */
    public static String getFeedVideoCoverUrl(String url) {
        // Integer half of the screen width: both 1080 and 1081 give 540.
        return getThumbnailUrl(url, SCREEN_WIDTH / 2, false);
    }

    /**
     * 获取动图的缩略图，格式为：原地址?x-oss-process=image/resize,m_mfit,w_200,h_200
     *
     * @param url  图片地址
     * @param size 输出图片的宽、高
     */
    public static String getGifThumbnailUrl(String url, int size) {
        // Adds no quality or format segment, unlike getThumbnailUrl, and logs the built URL.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(OSS_PROCESS_PARAM);
        builder.append(RESIZE_PARAM);
        builder.append(SEPARATOR);
        builder.append("m").append(UNDERSCORE).append("mfit");
        builder.append(SEPARATOR);

        builder.append("w").append(UNDERSCORE).append(size);
        builder.append(SEPARATOR);
        builder.append("h").append(UNDERSCORE).append(size);
        LogUtils.i("dev", builder.toString());
        return builder.toString();
    }


    /**
     * 按照百分比重新调整图片质量
     *
     * @param url  单张图片地址
     * @param perc 压缩后的图片质量 0~100
     * @return 压缩后的url
     */
    public static String getQualityUrl(String url, int perc) {
        // There is no empty check: an empty url yields only the parameter string, and a null url
        // throws from the StringBuilder constructor. perc is written as given, without clamping to
        // 0–100.
        StringBuilder builder = new StringBuilder(url);
        builder.append(OSS_PROCESS_PARAM);
        builder.append(QUALITY_PARAM);
        builder.append(SEPARATOR);
        builder.append("q").append(UNDERSCORE).append(perc);
        return builder.toString();
    }

    /**
     * 带圆角的图片处理
     */
    public static String getRoundCornerPic(String url, int width, int radius) {
        // Resizes into a width-square box, crops a centered width-by-width square, then adds
        // quality 80, rounded corners and PNG output. Example: width 100 and radius 10 append
        // "?x-oss-process=image/resize,m_mfit,w_100,h_100/crop,w_100,h_100,g_center/quality,q_80/rounded-corners,r_10/format,png".
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(OSS_PROCESS_PARAM);
        builder.append(RESIZE_PARAM);
        builder.append(SEPARATOR);

        builder.append("m").append(UNDERSCORE).append("mfit");
        builder.append(SEPARATOR);

        builder.append("w").append(UNDERSCORE).append(width);
        builder.append(SEPARATOR);

        builder.append("h").append(UNDERSCORE).append(width);

        builder.append(CROP_PARAM);
        builder.append(SEPARATOR);
        builder.append("w").append(UNDERSCORE).append(width);
        builder.append(SEPARATOR);

        builder.append("h").append(UNDERSCORE).append(width);
        builder.append(SEPARATOR);

        builder.append("g").append(UNDERSCORE).append("center");

        builder.append(QUALITY_PARAM);
        builder.append(SEPARATOR);
        builder.append("q").append(UNDERSCORE).append(80);

        builder.append(ROUNDED_CORNERS_PARAM);
        builder.append(SEPARATOR);
        builder.append("r").append(UNDERSCORE).append(radius);

        builder.append(FORMAT_PARAM);
        builder.append(SEPARATOR);
        builder.append(FORMAT_PNG);

        return builder.toString();
    }

    /**
     * 圆形裁剪的 小图头像
     */
    public static String getSmallCircleAvatarUrl(String url){
        // Fixed size 80 with circle radius 80, quality 80 and WebP.
        return getThumbnailUrl(url, 80, true);
    }

    /**
     * 按指定宽高压缩后的模糊图
     *
     * @param width  宽度
     * @param height 高度
     */
    public static String getStoreBlurUrl(String url, int width, int height, int radius, int sigma) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Unlike getBlurUrl, width and height are passed separately and no circle is applied.
        String resizeUrl = getThumbnailUrl(url, width, height, false);
        StringBuilder builder = new StringBuilder(resizeUrl);
        builder.append(BLUR_PARAM);
        builder.append(SEPARATOR);

        builder.append("r").append(UNDERSCORE).append(radius);
        builder.append(SEPARATOR);

        builder.append("s").append(UNDERSCORE).append(sigma);
        return builder.toString();
    }

    /**
     * 通用的缩略图
     */
    public static String getThumbnailUrl(String url) {
        // Screen-width square with no circle, at quality 80 as WebP.
        return getThumbnailUrl(url, false);
    }

    public static String getWebPUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        // Converts format only; null or empty input returns "".
        StringBuilder builder = new StringBuilder(url);
        builder.append(OSS_PROCESS_PARAM);
        builder.append(FORMAT_PARAM);
        builder.append(SEPARATOR);
        builder.append(FORMAT_WEBP);
        return builder.toString();

    }

    public static String getThumbnailUrl(String url, boolean circle) {
        return getThumbnailUrl(url, SCREEN_WIDTH, circle);
    }

    /**
     * 宽高相同的缩略图，circle 为true时圆形半径等于图片width
     *
     * @param url    图片地址
     * @param width  输出图片的宽、高
     */
    public static String getThumbnailUrl(String url, int width, boolean circle) {
        // Height is set to width, so the mfit box is square.
        return getThumbnailUrl(url, width, width, circle);
    }

    public static String getThumbnailUrl(String url, int width, int height, boolean circle) {
        // Fixes quality at 80 and always asks for WebP; the six-argument form is needed for other
        // values.
        return getThumbnailUrl(url, width, height, 80, circle, true);
    }

    /**
     * 格式为：原地址?x-oss-process=image/resize,m_mfit,w_200,h_200/quality,q_80
     * circle 为true时圆形半径等于图片width
     *
     * @param url         图片地址
     * @param width       输出图片的宽度
     * @param height      输出图片的高度
     * @param quality     图片质量
     * @param supportWebP 是否输出webp格式
     */
    public static String getThumbnailUrl(String url, int width, int height, int quality, boolean circle, boolean supportWebP) {
        // Null or empty url returns "". Example: "a.jpg", 200 by 200, quality 80, circle and WebP
        // on gives
        // "a.jpg?x-oss-process=image/resize,m_mfit,w_200,h_200/quality,q_80/format,webp/circle,r_200".
        // The circle radius always comes from width, even when height differs.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder builder = new StringBuilder(url);
        builder.append(OSS_PROCESS_PARAM);
        if (supportWebP) {
            builder.append(RESIZE_PARAM);
            builder.append(SEPARATOR);
            builder.append("m");
            builder.append(UNDERSCORE);
            builder.append("mfit");
            builder.append(SEPARATOR);

            builder.append("w");
            builder.append(UNDERSCORE);
            builder.append(width);
            builder.append(SEPARATOR);

            builder.append("h");
            builder.append(UNDERSCORE);
            builder.append(height);

            builder.append(QUALITY_PARAM);
            builder.append(SEPARATOR);
            builder.append("q");
            builder.append(UNDERSCORE);
            builder.append(quality);

            builder.append(FORMAT_PARAM);
            builder.append(SEPARATOR);
            builder.append("webp");

            if (circle) {
                builder.append(CIRCLE_PARAM);
                builder.append(SEPARATOR);
                builder.append("r");
                builder.append(UNDERSCORE);
                builder.append(width);
            }

        } else {
            // Same segments without the format step, and the circle still follows quality.
            builder.append(RESIZE_PARAM);
            builder.append(SEPARATOR);
            builder.append("m");
            builder.append(UNDERSCORE);
            builder.append("mfit");
            builder.append(SEPARATOR);

            builder.append("w");
            builder.append(UNDERSCORE);
            builder.append(width);
            builder.append(SEPARATOR);

            builder.append("h");
            builder.append(UNDERSCORE);
            builder.append(height);

            builder.append(QUALITY_PARAM);
            builder.append(SEPARATOR);
            builder.append("q");
            builder.append(UNDERSCORE);
            builder.append(quality);


            if (circle) {
                builder.append(CIRCLE_PARAM);
                builder.append(SEPARATOR);
                builder.append("r");
                builder.append(UNDERSCORE);
                builder.append(width);
            }
        }


        return builder.toString();
    }

    /**
     * 按指定宽度压缩后的模糊图
     *
     * @param url    图片原始url
     * @param width  压缩后的宽、高
     * @param radius 模糊半径
     * @param sigma  模糊标准差
     * @param circle 是否裁剪为圆形
     * @return 模糊后的url
     */
    public static String getBlurUrl(String url, int width, int radius, int sigma, boolean circle) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // The circle comes from getThumbnailUrl, so its segment comes before "/blur" in the
        // result; width is used for both sides.
        String resizeUrl = getThumbnailUrl(url, width, circle);
        StringBuilder builder = new StringBuilder(resizeUrl);
        builder.append(BLUR_PARAM);
        builder.append(SEPARATOR);

        builder.append("r").append(UNDERSCORE).append(radius);
        builder.append(SEPARATOR);

        builder.append("s").append(UNDERSCORE).append(sigma);
        return builder.toString();
    }

}
