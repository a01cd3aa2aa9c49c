/*
 * Extends ANRequest with upload-specific properties kept through getProperty/setProperty under
 * three string keys: the file path, an opaque upload extra, and the FileKey that identifies the
 * file's resumable history. getFileKey builds the key lazily from the file path, the upload server
 * URL and a fast MD5 of the file, then caches it as a property. Setters return this so calls can
 * be chained.
 */
package com.alibaba.sharkupload.core;

import android.text.TextUtils;

import com.alibaba.anynetwork.ANRequest;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.history.bean.FileKey;
import com.alibaba.sharkupload.core.util.MD5;

import java.io.File;

public class UploadRequest extends ANRequest {

    public static final String FILEKEY = "filekey";
    public static final String FILEPATH = "filepath";
    public static final String EXTRA = "extra";

    /**
     * A key already set through setFileKey is returned as is. Otherwise one is computed once and
     * cached, so later calls skip the MD5 pass over the file.
     */
    public FileKey getFileKey() {
        FileKey fileKey = (FileKey) getProperty(FILEKEY);
        //如果没有预先设置filekey，那么就通过相关的数据、文件计算fileMD5
        if (fileKey == null) {
            File file = new File(getFilePath());
            String serverUrl = getUploadServerUrl();
            if (file != null && file.exists() && !TextUtils.isEmpty(serverUrl)) {
                String fileMD5 = MD5.fastMD5(file);
                if (!TextUtils.isEmpty(fileMD5)) {
                    fileKey = new FileKey(serverUrl, file.getAbsolutePath(), fileMD5);
                    //缓存起来
                    setFileKey(fileKey);
                    return fileKey;
                }
            }
            // Reached when the file is missing, the server URL is empty or the MD5 comes back
            // empty. The exception first goes to the registered handler and is then thrown to the
            // caller.
            throw UploadException.generateAndHandleExceptionByCode(UploadException.Code.CODE_GENERATE_KEY_ERROR);
        }
        return fileKey;
    }

    public UploadRequest setFileKey(FileKey fileKey) {
        setProperty(FILEKEY, fileKey);
        return this;
    }

    public UploadRequest setFilePath(String filePath) {
        setProperty(FILEPATH, filePath);
        return this;
    }

    public String getFilePath() {
        return (String) getProperty(FILEPATH);
    }

    public Object getUploadExtra() {
        return getProperty(EXTRA);
    }

    public UploadRequest setUploadExtra(Object extra) {
        setProperty(EXTRA, extra);
        return this;
    }
}
