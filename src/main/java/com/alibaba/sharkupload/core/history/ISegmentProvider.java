package com.alibaba.sharkupload.core.history;

import com.alibaba.sharkupload.core.history.bean.FileHistory;
import com.alibaba.sharkupload.core.history.bean.FileKey;

/**
 * Answers the upload history of a file.
 */
public interface ISegmentProvider {

    FileHistory provide(FileKey fileKey);

    boolean isUploadEnd(FileKey key) throws Exception;
}
