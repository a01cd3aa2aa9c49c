package com.alibaba.sharkupload.core.upload.filter;

import com.alibaba.sharkupload.core.UploadRequest;

/**
 * Decides whether a request's file was uploaded before (true: filtered).
 */
public interface IUploadFilter {

    boolean onFilter(UploadRequest req);
}
