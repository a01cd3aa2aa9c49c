/*
 * Immutable identity of one upload, made of the server URL, file path and file MD5. Equality uses
 * only the MD5 and server URL and ignores the path, so the same content sent to the same server
 * maps to one history even from another path. hashCode uses the MD5 alone, which stays consistent
 * with equals.
 */
package com.alibaba.sharkupload.core.history.bean;

import android.text.TextUtils;

public class FileKey{
    public final String serverUrl;
    public final String filePath;
    public final String fileMD5;

    /**
     * A null fileMD5 makes hashCode throw, so keys must be built with an MD5, as
     * UploadRequest.getFileKey does.
     */
    @Override
    public int hashCode() {
        //由MD5进行值来进行确定
        return fileMD5.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof FileKey)){
            return false;
        }
            // && binds tighter than ||, so this reads as identity, or else both the MD5 and the
            // server URL equal. TextUtils.equals treats two nulls as equal.
            return this == obj || TextUtils.equals(fileMD5, FileKey.class.cast(obj).fileMD5)
                    && TextUtils.equals(serverUrl,FileKey.class.cast(obj).serverUrl);
    }

    public FileKey(String serverUrl, String filePath, String fileMD5) {
        this.serverUrl = serverUrl;
        this.filePath = filePath;
        this.fileMD5 = fileMD5;
    }

    @Override
    public String toString() {
        return "FileKey{" +
                "serverUrl='" + serverUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", fileMD5='" + fileMD5 + '\'' +
                '}';
    }
}
