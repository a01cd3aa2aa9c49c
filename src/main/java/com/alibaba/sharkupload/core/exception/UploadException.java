/*
 * Defines the unchecked exception of the upload module, which carries an int code next to its
 * message. Code and Message hold the paired constants. generateExceptionByCode maps three known
 * codes to their messages and turns any other code into the unknown-error pair.
 * generateAndHandleExceptionByCode also hands the new exception to UploadExceptionHandlerProxy
 * before returning it for the caller to throw.
 */
package com.alibaba.sharkupload.core.exception;

/**
 * Upload 过程中产生的异常
 */

public class UploadException extends RuntimeException {
    /**
     * Stays 0 when the exception is built from a Throwable, since only the (code, message)
     * constructor sets it.
     */
    private int code;

    public UploadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public UploadException(Throwable throwable) {
        super(throwable);
    }

    public UploadException(Throwable throwable, String message) {
        super(message, throwable);
    }

    public int getCode() {
        return code;
    }

    /**
     * 根据错误码生成响应的异常
     *
     * @return 返回自定义异常
     */
    public static UploadException generateExceptionByCode(int code) {
        UploadException exception;
        // Only CODE_REINIT, CODE_NULL_REQUEST and CODE_GENERATE_KEY_ERROR are recognized. For
        // example, CODE_EMPTY_FILE_URL comes out as 0xffff with the unknown-error message, so
        // callers that need other codes use the constructor directly, as SegmentWatcher does.
        switch (code) {
            case Code.CODE_REINIT:
                exception = new UploadException(Code.CODE_REINIT, Message.CODE_REINIT);
                break;
            case Code.CODE_NULL_REQUEST:
                exception = new UploadException(Code.CODE_NULL_REQUEST, Message.CODE_NULL_REQUEST);
                break;
            case Code.CODE_GENERATE_KEY_ERROR:
                exception = new UploadException(Code.CODE_GENERATE_KEY_ERROR, Message.CODE_GENERATE_KEY_ERROR);
                break;
            default:
                exception = new UploadException(Code.CODE_UNKOWN_ERROR, Message.CODE_UNKOWN_ERROR);
                break;
        }
        return exception;
    }

    /**
     * Handling happens before the caller throws, so the handler sees every exception made here
     * even if it is caught later. The proxy must already have a handler installed.
     */
    public static UploadException generateAndHandleExceptionByCode(int code) {
        UploadException exception = UploadException.generateExceptionByCode(code);
        //处理 exception
        UploadExceptionHandlerProxy.getInstance().handle(exception);
        return exception;
    }

    /**
     * The values are distinct hex numbers in the 0xff00 range, with 0xffff kept for unknown
     * errors. Message constants share these names, except MESSAGE_FILE_NO_FOUND.
     */
    public interface Code {
        int CODE_NULL_REQUEST = 0xff01;
        int CODE_REINIT = 0xff00;
        int CODE_FILE_NO_FOUND = 0xffa0;
        int CODE_GENERATE_KEY_ERROR = 0xffa1;
        int CODE_EMPTY_FILE_URL = 0xffa2;
        int CODE_EMPTY_UPLOAD_RESULT = 0xffa3;
        int CODE_COPY_FILE = 0xffa6;
        int CODE_NETWORK_NO_CONNECT = 0xffa5;
        int CODE_ZERO_SEGEMENT_SIZE = 0xffa4;
        int CODE_UNKOWN_ERROR = 0xffff;
    }

    public interface Message {
        String CODE_NULL_REQUEST = "request不能为Null";
        String CODE_REINIT = "不允许重复初始化service";
        String MESSAGE_FILE_NO_FOUND = "文件不存在或者长度为0";
        String CODE_GENERATE_KEY_ERROR = "文件filekey计算出错(文件不存在或者长度为0)";
        String CODE_EMPTY_FILE_URL = "上传成功，但是没有返回文件服务端地址";
        String CODE_EMPTY_UPLOAD_RESULT = "uploadResult is null,unkown error";
        String CODE_COPY_FILE = "复制文件发生错误";
        String CODE_NETWORK_NO_CONNECT = "网络无连接";
        String CODE_ZERO_SEGEMENT_SIZE = "文件分片不能为0";
        String CODE_UNKOWN_ERROR = "未知错误";
    }
}
