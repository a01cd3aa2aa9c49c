/*
 * Maps file kinds to a numeric type code, an extension and a hex signature of leading bytes, and
 * identifies files by sniffing those bytes. getFileTypeEnum reads up to eight bytes and
 * getFileHeadInfo turns them into an upper-case hex string. getFileTypeByHeadInfo then returns the
 * first constant, in declaration order, whose signature is a prefix of that string. Many constants
 * share the FFFFFFFF signature, which isPlainTxt singles out. Codes and extensions repeat across
 * constants, so lookups by them return the first match or all matches.
 */
package com.alibaba.sdk.android.media.utils;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum FileTypeEnum {


    TYPE_JPG(0, "jpg", "FFD8"),
    TYPE_GIF(1, "gif", "47494638"),
    TYPE_PNG(2, "png", "89504E47"),
    TYPE_BMP(3, "bmp", "424D"),
    TYPE_WEBP(35, "webp", "52494646"),

    TYPE_JS(4, "js", "FFFFFFFF"),
    TYPE_CSS(5, "css", "FFFFFFFF"),
    /**
     * DOC, XLS and PPT share one signature, as do DOCX, XLSX and PPTX, so first-match sniffing
     * always yields the earlier-declared DOC or DOCX.
     */
    TYPE_DOC(6, "doc", "D0CF11E0"),
    TYPE_DOCX(7, "docx", "504B0304"),
    TYPE_XLS(8, "xls", "D0CF11E0"),
    TYPE_XLSX(9, "xlsx", "504B0304"),
    TYPE_PPT(10, "ppt", "D0CF11E0"),
    TYPE_PPTX(11, "pptx", "504B0304"),
    TYPE_HTML(12, "html", "FFFFFFFF"),

    TYPE_MP3(15, "mp3", "FFFFFFFF"),
    TYPE_AMR(28, "amr", "FFFFFFFF"),
    TYPE_MEDIA(14, "flv", "FFFFFFFF"),
    /**
     * TYPE_OTHER and TYPE_ZIP share the extension "zip", so getByFormat("zip") returns both, with
     * TYPE_OTHER first.
     */
    TYPE_OTHER(30, "zip", "FFFFFFFF"),

    TYPE_ZIP(16, "zip", "FFFFFFFF"),
    TYPE_RAR(17, "rar", "FFFFFFFF"),
    TYPE_PSD(18, "psd", "FFFFFFFF"),
    TYPE_AI(19, "ai", "FFFFFFFF"),
    TYPE_FLA(20, "fla", "FFFFFFFF"),
    TYPE_TXT(21, "txt", "FFFFFFFF"),
    TYPE_MAX(22, "max", "FFFFFFFF"),

    TYPE_WMV(27, "wmv", "FFFFFFFF"),
    TYPE_AVI(23, "avi", "FFFFFFFF"),
    TYPE_MP4(24, "mp4", "FFFFFFFF"),
    TYPE_APK(33, "apk", "FFFFFFFF"),
    /**
     * TYPE_IPA repeats code 24 from TYPE_MP4, so getByType(24) returns TYPE_MP4, which is declared
     * earlier.
     */
    TYPE_IPA(24, "ipa", "FFFFFFFF"),
    TYPE_RMVB(26, "rmvb", "FFFFFFFF"),
    TYPE_SWF(29, "swf", "4657"),
    /**
     * Both swf constants use code 29 but have different signatures; getByType(29) returns
     * TYPE_SWF.
     */
    TYPE_SWF_CMS(29, "swf", "4357"),
    TYPE_EXE(32, "exe", "FFFFFFFF"),

    /**
     * Shares code 15 with TYPE_MP3 but carries a real signature, so sniffing can reach it while
     * getByType(15) still returns TYPE_MP3.
     */
    TYPE_MP3_CHECK(15, "mp3", "4944"),
    TYPE_PDF(13, "pdf", "255044462D312E"),

    ;
    private int type;

    private String format;
    private String headInfo;

    public int getType() {
        return type;
    }

    /**
     * Setters change the constant itself, which every user of the enum shares, and every lookup
     * below reads these fields.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(String headInfo) {
        this.headInfo = headInfo;
    }

    FileTypeEnum(int type, String format, String headInfo) {
        this.type = type;
        this.format = format;
        this.headInfo = headInfo;
    }

    /**
     * Builds a new one-entry map from this constant's extension to its signature on each call.
     */
    public Map<String, String> getFormatMap() {
        Map<String, String> map = new HashMap<>();
        map.put(format, headInfo);
        return map;
    }

    /**
     * True exactly when the signature is the shared FFFFFFFF value.
     */
    public boolean isPlainTxt() {
        if (headInfo.equals("FFFFFFFF")) {
            return true;
        }
        return false;
    }

    public static FileTypeEnum getByType(int type) {
        FileTypeEnum[] fileTypes = values();
        for (FileTypeEnum fte : fileTypes) {
            if (fte.getType() == type) {
                return fte;
            }
        }
        return null;
    }

    /**
     * A null format returns null, where getByHeadInfo returns an empty list. Matching ignores
     * case, and an unknown format gives an empty list.
     */
    public static List<FileTypeEnum> getByFormat(String format) {
        if (format == null) {
            return null;
        }
        List<FileTypeEnum> list = new ArrayList<>();
        FileTypeEnum[] fileTypes = values();
        for (FileTypeEnum fte : fileTypes) {
            if (fte.getFormat().equalsIgnoreCase(format)) {
                list.add(fte);
            }
        }
        return list;
    }

    /**
     * Collects every constant whose signature prefixes the head string. For example,
     * "D0CF11E0A1B11AE1" yields DOC, XLS and PPT in that order.
     */
    public static List<FileTypeEnum> getByHeadInfo(String headInfo) {
        if (headInfo == null) {
            return Collections.emptyList();
        }
        List<FileTypeEnum> list = new ArrayList<>();
        FileTypeEnum[] fileTypes = values();
        for (FileTypeEnum fte : fileTypes) {
            if (headInfo.startsWith(fte.headInfo)) {
                list.add(fte);
            }
        }
        return list;
    }


    /**
     * Returns only the first prefix match in declaration order, or null when none matches.
     */
    public static FileTypeEnum getFileTypeByHeadInfo(String headInfo) {
        if (headInfo == null) {
            return null;
        }
        FileTypeEnum[] fileTypes = values();
        for (FileTypeEnum fte : fileTypes) {
            if (headInfo.startsWith(fte.headInfo)) {
                return fte;
            }
        }
        return null;
    }

    /**
     * 根据文件头判断是图片
     *
     * @param headInfo headInfo
     * @return 类型是否包含图片
     */
    public static boolean isImg(String headInfo) {
        // True if any constant matching the head is JPG, GIF, PNG or BMP; WEBP is not counted.
        List<FileTypeEnum> fileTypes = getByHeadInfo(headInfo);
        if (fileTypes == null) {
            return false;
        }
        for (FileTypeEnum fte : fileTypes) {
            switch (fte) {
                case TYPE_JPG:
                case TYPE_GIF:
                case TYPE_PNG:
                case TYPE_BMP: {
                    return true;
                }
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * 根据文件类型判断是图片
     *
     * @param type
     * @return 类型是否包含图片
     */
    public static boolean isImg(int type) {
        // Only codes 0 to 3 (JPG, GIF, PNG, BMP) give true, and an unknown code gives false.
        FileTypeEnum fte = getByType(type);
        if (fte == null) {
            return false;
        }
        switch (fte) {
            case TYPE_JPG:
            case TYPE_GIF:
            case TYPE_PNG:
            case TYPE_BMP: {
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * 根据文件头获取类型信息
     *
     * @param fileContent 文件内容
     * @return 类型信息
     */
    @SuppressLint("DefaultLocale")
    public static String getFileHeadInfo(byte[] fileContent) {
        // Takes at most the first eight bytes, so shorter input gives a shorter string. Each byte
        // is masked with 255 to drop sign extension and padded to two hex digits. For example,
        // bytes 0xFF and 0xD8 give "ffd8", which is upper-cased to "FFD8" and matches TYPE_JPG.
        byte[] headBuffer;
        if (fileContent.length >= 8) {
            headBuffer = new byte[8];
        } else {
            headBuffer = new byte[fileContent.length];
        }

        System.arraycopy(fileContent, 0, headBuffer, 0, headBuffer.length);
        StringBuilder localBuilder = new StringBuilder();
        for (int pos = 0; pos < headBuffer.length; pos++) {
            String hex = Integer.toHexString(headBuffer[pos] & 255);
            if (hex.length() < 2) {
                localBuilder.append(0);
            }
            localBuilder.append(hex);
        }
        return localBuilder.toString().toUpperCase();
    }

    /**
     * 通过文件头，获取文件类型
     *
     * @param file
     * @return
     */
    public static FileTypeEnum getFileTypeEnum(File file) {
        FileInputStream inputStream = null;
        FileTypeEnum fileType = null;
        try {
            inputStream = new FileInputStream(file);
            //截取8个字节作为文件头
            byte[] fileContent = new byte[8];
            // The read count is not checked. For a file shorter than eight bytes the unread slots
            // stay zero and add "00" pairs to the head string.
            inputStream.read(fileContent);
            String fileHeadInfo = getFileHeadInfo(fileContent);
            fileType = getFileTypeByHeadInfo(fileHeadInfo);
        } catch (Exception e) {
            Log.e("FileTypeEnum", "getFileType---exception:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileType;
    }


}
