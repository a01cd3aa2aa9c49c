/*
 * Defines how one part of a file is sent. The caller fills an UploadInfo with the byte range,
 * target and metadata, and passes it to uploadPart. It gets back an UploadResult holding the
 * success and task-finish flags, plus the HTTP response code, headers, body and any caught
 * throwable. Progress is reported through an UploadProgress callback carried inside the
 * UploadInfo.
 */
package com.alibaba.sharkupload.core.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传执行者
 */
public interface IUploader {
    /**
     * Uploads the size bytes that begin at startPosition in filePath, as described by uploadInfo.
     */
    UploadResult uploadPart(UploadInfo uploadInfo);

    /**
     * Implementations subclass it and receive a running total measured from the start of the file.
     * A part starting at 1000 that has sent 200 bytes would therefore report 1200.
     */
    abstract class UploadProgress {
        /**
         * @param uploadedSize 从文件头到当前上传完成的文件大小
         */
        public abstract void onProgress(long uploadedSize);
    }

    /**
     * 上传文件参数
     */
    final class UploadInfo {
        /**
         * 服务端地址
         */
        public String serverUrl;
        /**
         * 上传的文件路径
         */
        public String filePath;
        /**
         * 上传文件的起点
         */
        public long startPosition;
        /**
         * 需要上传的文件内容大小
         */
        public long size;
        /**
         * Not set by default, and not printed by toString.
         */
        public UploadProgress uploadProgress;
        /**
         * 扩展参数
         */
        public HashMap<String, String> params = new HashMap<>();

        /**
         * 文件切片序号
         */
        public int index;

        /**
         * 文件MD5
         */
        public String fileMD5;

        /**
         * 用于传递额外参数
         */
        public Object extra;

        /**
         * Lists every field except uploadProgress.
         */
        @Override
        public String toString() {
            return "UploadInfo{" +
                    "serverUrl='" + serverUrl + '\'' +
                    ", filePath='" + filePath + '\'' +
                    ", startPosition=" + startPosition +
                    ", size=" + size +
                    ", params=" + params +
                    ", index=" + index +
                    ", fileMD5='" + fileMD5 + '\'' +
                    ", extra=" + extra +
                    '}';
        }
    }

    /**
     * 上传结果
     */
    final class UploadResult {
        /**
         * 上传成功与否
         */
        private boolean isSuccess = false;
        /**
         * 上传结束，结束代表当前任务结束，不是指某一片上传完成，成功也表示任务成功，失败也表示任务失败
         */
        private boolean isFinish = false;
        /**
         * Http response code
         */
        private int responseCode;
        /**
         * Http response headers
         */
        private Map<String, String> headers = new HashMap<>();

        /**
         * Http response body
         */
        private String responseBody = "";
        /**
         * 异常捕获
         */
        private Throwable throwable;

        /**
         * The other fields keep their defaults: response code 0, an empty header map, an empty
         * body and no throwable. Headers and body stay non-null until a setter stores null.
         */
        public UploadResult(boolean isSuccess, boolean isFinish) {
            this.isSuccess = isSuccess;
            this.isFinish = isFinish;
        }


        public boolean isSuccess() {
            return isSuccess;
        }

        public void setSuccess(boolean success) {
            isSuccess = success;
        }

        public Throwable getThrowable() {
            return throwable;
        }

        public void setThrowable(Throwable throwable) {
            this.throwable = throwable;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        /**
         * Returns the stored map itself, so changes the caller makes show up in this result.
         */
        public Map<String, String> getHeaders() {
            return headers;
        }

        /**
         * Stores the given reference instead of copying its entries; passing null makes getHeaders
         * return null.
         */
        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }

        public String getResponseBody() {
            return responseBody;
        }

        public void setResponseBody(String responseBody) {
            this.responseBody = responseBody;
        }

        public boolean isFinish() {
            return isFinish;
        }

        public void setFinish(boolean finish) {
            isFinish = finish;
        }

        @Override
        public String toString() {
            return "UploadResult{" +
                    "isSuccess=" + isSuccess +
                    ", isFinish=" + isFinish +
                    ", responseCode=" + responseCode +
                    ", headers=" + headers +
                    ", responseBody='" + responseBody + '\'' +
                    ", throwable=" + throwable +
                    '}';
        }
    }
}
