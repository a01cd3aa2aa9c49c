package com.alibaba.sdk.android.media.core;

import com.alibaba.sdk.android.media.utils.FileTypeEnum;

/**
 * Holds the same values as the deprecated com.alibaba.sdk.android.media.Constants; the two classes
 * are independent, so change both together.
 */
public final class Constants {

    /**
     * Keep the leading spaces; they are part of the message text.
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


    /**
     * Status values are lowercase strings, so compare them with the exact case.
     */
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
     * This is int arithmetic: 1024*1024 = 1048576, and 2048 * MEGABYTE reaches 2^31, past
     * Integer.MAX_VALUE.
     */
    public static final int MEGABYTE = 1024*1024;
    
    
    public static final class ImageLoader {
    	
    	/**
    	 * The codes number a 3x3 grid, left to right and then top to bottom, so RIGHT_CENTER = 1*3
    	 * + 2 + 1 = 6. The listing order is by column, so ordinal() differs from the code.
    	 */
    	public enum WatermarkPosition{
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
    		private WatermarkPosition(int s){
    			this.format = s;
    		}
    		public int getFormat(){
    			return format;
    		}
    	}
    	
    	/**
    	 * The string returned by getFormat, not the constant name, identifies the font.
    	 */
    	public enum FontType{
    		ZHENHEI("wqy-zenhei"),
    		MICROHEI("wqy-microhei"),
    		SHUSONG("fangzhengshusong"),
    		KAITI("fangzhengkaiti"),
    		HEITI("fangzhengheiti"),
    		FANGSONG("fangzhengfangsong"),
    		DROIDSANSFALLBACK("droidsansfallback");
    		
    		private String format;
    		private FontType(String font){
    			this.format = font;
    		}
    		public String getFormat(){
    			return format;
    		}
    	}
    	
    	/**
    	 * Maps one-to-one onto FileTypeEnum; getFileTypeEnum returns the wrapped value.
    	 */
    	public enum ImageFormat{
    		PNG(FileTypeEnum.TYPE_PNG),
    		WEBP(FileTypeEnum.TYPE_WEBP),
    		BMP(FileTypeEnum.TYPE_BMP),
    		JPG(FileTypeEnum.TYPE_JPG);
    		
    		private FileTypeEnum fileType;
    		private ImageFormat(FileTypeEnum fileType){
    			this.fileType = fileType;
    		}
    		public FileTypeEnum getFileTypeEnum(){
    			return this.fileType;
    		}
    	}
    }
    
}
