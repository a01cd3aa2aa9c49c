package com.alibaba.sharkupload.core.upload;

/**
 * Makes the uploader of one request.
 */
public interface IUploaderFactory {

    IUploader generate();
}
