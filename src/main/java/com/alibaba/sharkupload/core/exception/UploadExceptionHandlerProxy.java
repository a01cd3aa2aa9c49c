/*
 * Singleton that forwards each UploadException to a handler installed from outside with setProxy,
 * so code that raises upload errors stays independent of how they are reported. It also has its
 * own code-to-exception factory, narrower than UploadException's, which recognizes only
 * CODE_REINIT.
 */
package com.alibaba.sharkupload.core.exception;

/**
 * 异常处理代理
 * 外部可以通过 setProxy 设置具体的异常处理
 */

public class UploadExceptionHandlerProxy implements IUploadExceptionHandler {

    /**
     * Null until setProxy is called. handle dereferences it directly, so a handler must be
     * installed before any exception is generated and handled.
     */
    private IUploadExceptionHandler sProxy;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static UploadExceptionHandlerProxy instance = new UploadExceptionHandlerProxy();

    /**
     * 单例
     */
    public static UploadExceptionHandlerProxy getInstance() {
        return instance;
    }

    private UploadExceptionHandlerProxy() {
    }

    public void setProxy(IUploadExceptionHandler proxy) {
        sProxy = proxy;
    }

    @Override
    public void handle(UploadException exception) {
        //分发事件
        sProxy.handle(exception);
    }

    /**
     * 根据错误码生成响应的异常
     *
     * @return 返回自定义异常
     */
    public static UploadException generateExceptionByCode(int code) {
        UploadException exception;
        switch (code) {
            case UploadException.Code.CODE_REINIT:
                exception = new UploadException(UploadException.Code.CODE_REINIT, UploadException.Message.CODE_REINIT);
                break;
            // Any other code, including CODE_NULL_REQUEST and CODE_GENERATE_KEY_ERROR, becomes the
            // unknown-error exception here.
            default:
                exception = new UploadException(UploadException.Code.CODE_UNKOWN_ERROR, UploadException.Message.CODE_UNKOWN_ERROR);
                break;
        }
        return exception;
    }

    public static UploadException generateAndHandleExceptionByCode(int code) {
        UploadException exception = generateExceptionByCode(code);
        //处理 exception
        getInstance().handle(exception);
        return exception;
    }
}
