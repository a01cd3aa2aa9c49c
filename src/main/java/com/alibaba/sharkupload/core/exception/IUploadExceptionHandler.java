package com.alibaba.sharkupload.core.exception;

/**
 * Hears the upload's exceptions.
 */
public interface IUploadExceptionHandler {

    void handle(UploadException exception);
}
