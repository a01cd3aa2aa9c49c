/*
 * Plain record of the upload history fields that are persisted, one per file. FileHistory extends
 * it with in-memory data and converts to and from it. toString prints every field for logging.
 */
package com.alibaba.sharkupload.core.history.bean;

/**
 * costTime is a float here, while FileSegment.costTime is a long; SegmentWatcher adds each
 * segment's time into it. lastUploadIndex starts at -1, so no segment counts as uploaded until one
 * ends.
 */
public class FileHistoryEntity {
    /** 主键id */
    public int id;
    /** 文件MD5 */
    public String fileMD5;
    /** 文件路径 */
    public String filePath;
    /** 服务器端地址 */
    public String serverUrl;
    /** 文件上传结果 */
    public String uploadResult;
    /** 文件总大小*/
    public long fileSize;
    /** 已上传文件大小*/
    public long uploadedSize;
    /** 上次上传的切片位置 */
    public int lastUploadIndex = -1;
    /** 占用的时间 */
    public float costTime;
    /** 重试次数 */
    public int totalRetryCount;
    /** 上次保存的时间 */
    public long lastUpdateTime;

    @Override
    public String toString() {
        return "FileHistoryEntity{" +
                "id=" + id +
                ", fileMD5='" + fileMD5 + '\'' +
                ", filePath='" + filePath + '\'' +
                ", serverUrl='" + serverUrl + '\'' +
                ", uploadResult='" + uploadResult + '\'' +
                ", fileSize=" + fileSize +
                ", uploadedSize=" + uploadedSize +
                ", lastUploadIndex=" + lastUploadIndex +
                ", costTime=" + costTime +
                ", totalRetryCount=" + totalRetryCount +
                ", lastUpdateTime=" + lastUpdateTime +
                '}';
    }
}
