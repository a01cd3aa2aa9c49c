/*
 * Static helpers that classify media ID strings by prefix ("@" for first generation, "$" for
 * second), turn them into URLs or MediaId objects through the MediaUrls singleton, and turn media
 * URLs back into IDs. normalize and parseFileName invert the path formats that MediaUrls builds,
 * and parseFileName accepts a candidate ID only after a round trip through toUrl succeeds.
 */
package com.alibaba.wukong.im;

public class MediaIdUtils {

    /**
     * Check whether a mediaId is valid by whether starting with @ or $
     * @param mediaId media id
     * @return Whether if it is a media id
     */
    public static boolean isMediaId(String mediaId) {
        if (mediaId == null) {
            return false;
        }

        String trimmed = mediaId.trim();
        return (trimmed.startsWith("@") || trimmed.startsWith("$")) && mediaId.length() > 1;
    }

    /**
     * 根据MediaId前缀判断MediaId类型，分为1代MediaId和二代MediaId两大类
     * @param mediaId media id
     * @return $开头返回2，@开头返回0，否则返回-1
     */
    public static int getMediaIdType(String mediaId) {
        if(mediaId == null) {
           return -1;
        }

        mediaId = mediaId.trim();

        if(mediaId.startsWith("$")) {
            return 2;
        }

        if(mediaId.startsWith("@")) {
            return 0;
        }

       return -1;
    }

    /**
     * 1代MediaId和二代MediaId转化为下载链接
     * @param mediaId media id
     * @return url
     * @throws MediaException
     */
    public static String toUrl(String mediaId) throws MediaException {
        return buildUrl(mediaId, null, false);
    }

    public static MediaId parseMediaId(String mediaId) throws MediaException {
        // Any prefix other than "$" goes to the first-generation decoder after the first character
        // is dropped; a null input throws inside the try and surfaces as MediaException.
        int type = getMediaIdType(mediaId);
        MediaUrls urls = MediaUrls.getInstance();
        if (2 == type) {
            return urls.parseMediaIdMessage(mediaId.substring(1));

        } else {
            try {
                return urls.parseMediaId(mediaId.substring(1));
            } catch (Throwable t) {
                throw new MediaException(t);
            }
        }
    }

    /**
     * 对于标准媒体http链接，会替换成MediaID。否则原样返回
     * 本地路径或者是不标准的url，统统返回原始输入的url
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        if (MediaIdUtils.isMediaId(url)) {
            return url;
        }
        if( !MediaUrls.getInstance().isMediaUrl(url)) {
            return url;
        }

        // Example: ".../ddmedia/xyz.png" becomes "$xyz", while ".../media/abc_200_100.jpg" goes to
        // parseFileName and falls back to the input URL when that returns null.
        boolean isDdmedia = (url.contains("ddmedia/"));
        int idx = url.lastIndexOf("/");
        if (idx < 0) {
            return url;
        }
        String fileName = url.substring(idx + 1);
        if(isDdmedia) {
            return parseDdmediaName(fileName);
        }
        else{
            String mediaId = parseFileName(fileName);
            return mediaId == null ? url : mediaId;
        }
    }

    public static String parseFileName(String fileName) {
        int dotIndex = fileName.indexOf(".");
        if (dotIndex <= 0 || dotIndex >= fileName.length() - 1) {
            return null;
        }

        String mediaId = "@" + fileName.substring(0, dotIndex);

        String extTypeText = fileName.substring(dotIndex + 1);
        int extIndex = extTypeText.indexOf("_");
        if (extIndex > 0) {
            extTypeText = extTypeText.substring(0, extIndex);
        }
        String type = "image_"
                + (extTypeText.indexOf("@") > 0 ? extTypeText
                .substring(0, extTypeText.indexOf("@")) : extTypeText);

        MediaType2 mediaType = null;
        try {
            mediaType = MediaType2.valueOf(type.toUpperCase());
        } catch (Throwable ignored) {

        }

        if (mediaType != null) {
            String baseName = fileName.substring(0, dotIndex);

            for (int i = 0; i < 2; i++) {
                int underscoreIndex = baseName.lastIndexOf("_");
                if (underscoreIndex <= 0) {
                    return null;
                }
                baseName = baseName.substring(0, underscoreIndex);
            }

            mediaId = "@" + baseName;
        }

        try {
            // The candidate is returned only if toUrl decodes it into a URL; a decode failure,
            // reported as MediaException, yields null.
            return isMediaId(toUrl(mediaId)) ? null : mediaId;
        } catch (MediaException e) {
            return null;
        }
    }

    public static String parseDdmediaName(String fileName) {
        int index = fileName.indexOf(".");
        // A dot as the last character returns the name unchanged; otherwise the part before the
        // first dot gets a "$" prefix.
        if (index >= fileName.length() - 1) {
            return fileName;
        }
        return "$" + fileName.substring(0, index);

    }

    /**
     * 初始化照片访问相关基地址
     */
    public static void initBaseUrls(String bases) {
        // Replaces all four base URLs of the shared MediaUrls instance, following the rules in
        // fromBaseUrl.
        MediaUrls.fromBaseUrl(bases);
    }

    /**
     * 将一代和二代的MediaID统一转换成URL，根据输入的extType和webp决定尾缀,
     * 如果输入的并不是二代和一代Media Id，直接原样返回
     *
     * @throws MediaException
     */
    public static String buildUrl(String text, String extType, boolean webp) throws MediaException {
        // The webp flag only affects first-generation IDs. Every failure, including parse errors,
        // is wrapped in MediaException, and text without a known prefix is returned as is.
        int mediaIdType = getMediaIdType(text);
        try {
            MediaUrls urls = MediaUrls.getInstance();
            if (mediaIdType == 0) { //1代
                return urls.buildMediaUrl(text.substring(1), extType, false, webp);

            } else if(2 == mediaIdType){
                String mediaId = text.substring(1);
                return urls.buildDownloadUrl(mediaId, extType);

            } else {
                return text;
            }
        } catch (Throwable t) {
            throw new MediaException(t);
        }
    }
}
