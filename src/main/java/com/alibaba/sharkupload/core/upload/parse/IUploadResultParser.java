package com.alibaba.sharkupload.core.upload.parse;

import com.alibaba.sharkupload.core.UploadRequest;
import com.alibaba.sharkupload.core.upload.IUploader.UploadResult;

/**
 * Turns an upload's result into the text kept in the upload history and back, and makes the
 * final result of a request.
 */
public interface IUploadResultParser {

    UploadResult unpackFromDB(String result);

    String packToDB(UploadResult result);

    UploadResult signature(UploadRequest request, UploadResult uploadResult);
}
