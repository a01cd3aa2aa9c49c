package com.alibaba.sdk.android.media;

/**
 * Every value here equals the one in com.alibaba.sdk.android.media.core.Constants, yet the two
 * classes are separate, so an edit to one does not carry over to the other.
 */
@Deprecated
public final class Constants {

    /**
     * Several messages begin with a space and others do not; keep the text exactly as written.
     */
    public static final class ErrorMessage {
        public static final String NETWORK_NOT_CONNECTED = " network is not connected";
        public static final String UNKNOWN_ERROR = " unknown error";
        public static final String CONTEXT_NULL = " context can not be initialized with null";
        public static final String APP_KEY_NULL = " get null appKey in security guard.";
        public static final String TOKEN_GENERATOR_NULL = " tokenGenerator can not be initialized with null";
        public static final String URI_BLANK = "uri is blank";
        public static final String INVALID_TOKEN = "InvalidToken";
        public static final String INVALID_SID = "InvalidSid";
        public static final String LISTENER_NULL = "listener == null";
        public static final String UPLOAD_NOT_INITIALIZED = "upload must be init with UploadEngine before using";
        public static final String UPLOAD_TASK_NOT_FOUND = " upload task cannot be found";
        public static final String FILE_INVALID = "file is not exists or is not file or is empty";
        /**
         * This is only a message; nothing in this class enforces the 100 limit.
         */
        public static final String BLOCK_SIZE_INVALID = " options blockSize cannot be <= 100 ";
        public static final String NAMESPACE_EMPTY = " namespace cannot be empty";
        public static final String RESUME_UPLOAD_FAILED = " resumed upload fail";
        public static final String RECOVERY_UPLOAD_FAILED = "recovery upload failed";
        public static final String DATA_EMPTY = "data cannot be empty";
        public static final String GENERATE_TOKEN_EMPTY = " generateToken cannot be empty";
    }


    public static final class HttpHeader {
        public static final String HOST = "Host";
        public static final String USER_AGENT = "User-Agent";
        public static final String CONNECTION = "Connection";
        public static final String KEEP_ALIVE = "Keep-Alive";
        public static final String CONTENT_LENGTH = "Content-Length";
        public static final String CONTENT_TYPE = "Content-Type";

        public static final String OCTET_STREAM_TYPE = "application/octet-stream";
    }


    public static final class UploadStatus {
        public static final String SUCCESS = "success";
        public static final String FAILED = "failed";
        public static final String CANCEL = "cancel";
        public static final String PAUSE = "pause";
    }


    public static final class ErrorCode {
        public static final int ERROR_CODE_10110 = 10110;
        public static final int ERROR_CODE_20499 = 20499;

        public static final int ERROR_CODE_10201 = 10201;
        public static final int ERROR_CODE_10202 = 10202;
        public static final int ERROR_CODE_10203 = 10203;
    }

    public static final int KILOBYTE = 1024;
    /**
     * Both values are int, so 2048 * MEGABYTE is 2^31 and overflows; widen to long before scaling
     * past 2047 MB.
     */
    public static final int MEGABYTE = 1024 * 1024;


    public static final class ImageLoader {

        /**
         * The codes number a 3x3 grid row by row, left to right: top 1-3, center 4-6, bottom 7-9.
         * Code = row*3 + column + 1, so RIGHT_CENTER = 1*3 + 2 + 1 = 6. The constants are listed
         * by column, so ordinal() does not match the code; use getFormat.
         */
        public enum WatermarkPosition {
            LEFT_TOP(1),
            LEFT_CENTER(4),
            LEFT_BOTTOM(7),
            CENTER_TOP(2),
            CENTER_CENTER(5),
            CENTER_BOTTOM(8),
            RIGHT_TOP(3),
            RIGHT_CENTER(6),
            RIGHT_BOTTOM(9);

            private int format;

            private WatermarkPosition(int s) {
                this.format = s;
            }

            public int getFormat() {
                return format;
            }
        }

        /**
         * getFormat returns the string, whose spelling differs from the constant name.
         */
        public enum FontType {
            ZHENHEI("wqy-zenhei"),
            MICROHEI("wqy-microhei"),
            SHUSONG("fangzhengshusong"),
            KAITI("fangzhengkaiti"),
            HEITI("fangzhengheiti"),
            FANGSONG("fangzhengfangsong"),
            DROIDSANSFALLBACK("droidsansfallback");

            private String format;

            private FontType(String font) {
                this.format = font;
            }

            public String getFormat() {
                return format;
            }
        }

        public enum ImageFormat {
            PNG(com.alibaba.sdk.android.media.utils.FileTypeEnum.TYPE_PNG),
            WEBP(com.alibaba.sdk.android.media.utils.FileTypeEnum.TYPE_WEBP),
            BMP(com.alibaba.sdk.android.media.utils.FileTypeEnum.TYPE_BMP),
            JPG(com.alibaba.sdk.android.media.utils.FileTypeEnum.TYPE_JPG);

            private com.alibaba.sdk.android.media.utils.FileTypeEnum fileType;

            private ImageFormat(com.alibaba.sdk.android.media.utils.FileTypeEnum fileType) {
                this.fileType = fileType;
            }

            public com.alibaba.sdk.android.media.utils.FileTypeEnum getFileTypeEnum() {
                return this.fileType;
            }
        }
    }

}
