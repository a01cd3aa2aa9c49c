/*
 * Holds the in-memory upload history of one file. It keeps the stored fields inherited from
 * FileHistoryEntity plus the FileKey and the list of finished segments, which the entity
 * conversion leaves out. One factory starts a history from a key and reads the file's current
 * length. The other rebuilds a history from a stored entity, and generateFileHistoryEntity copies
 * the stored fields back out for persistence. The private constructor forces creation through
 * these factories.
 */
package com.alibaba.sharkupload.core.history.bean;

import java.io.File;
import java.util.ArrayList;

public class FileHistory extends FileHistoryEntity{
    public FileKey fileKey;//这个字段数据库不存储
    public ArrayList<FileSegment> history = new ArrayList<>();//这个字段数据库不存储

    private FileHistory() {
    }

    public static FileHistory generateFileHistory(FileKey fileKey) {
        FileHistory history = new FileHistory();
        history.fileKey = fileKey;
        // A fresh history starts with nothing uploaded and an empty uploadResult, which
        // isUploadEnd reads as no server result. lastUploadIndex keeps the entity default of -1.
        history.costTime = 0;
        history.uploadedSize = 0;
        history.fileMD5 = fileKey.fileMD5;
        history.filePath = fileKey.filePath;
        history.uploadResult = "";
        history.serverUrl = fileKey.serverUrl;
        history.totalRetryCount = 0;
        File file = new File(fileKey.filePath);
        // File.length() returns 0 for a missing file, and isUploadEnd never reports such a history
        // as finished.
        history.fileSize = file.length();
        // Replaces the path set above with its absolute form.
        history.filePath = file.getAbsolutePath();
        history.lastUpdateTime = System.currentTimeMillis();
        return history;
    }

    public static FileHistory generateFileHistory(FileKey fileKey, FileHistoryEntity historyEntity) {
        FileHistory history = new FileHistory();
        // The key passed in is kept rather than rebuilt from the entity. The segment list starts
        // empty, because entities do not store segments.
        history.fileKey = fileKey;
        history.costTime = historyEntity.costTime;
        history.uploadedSize = historyEntity.uploadedSize;
        history.fileMD5 = historyEntity.fileMD5;
        history.filePath = historyEntity.filePath;
        history.uploadResult = historyEntity.uploadResult;
        history.serverUrl = historyEntity.serverUrl;
        history.totalRetryCount = historyEntity.totalRetryCount;
        history.fileSize = historyEntity.fileSize;
        history.filePath = historyEntity.filePath;
        history.lastUpdateTime = historyEntity.lastUpdateTime;
        history.lastUploadIndex = historyEntity.lastUploadIndex;
        history.id = historyEntity.id;
        return history;
    }

    /**
     * Copies all eleven stored fields, including id and lastUploadIndex. fileKey and the segment
     * list are dropped.
     */
    public FileHistoryEntity generateFileHistoryEntity() {
        FileHistoryEntity entity = new FileHistoryEntity();
        entity.id = id;
        entity.filePath = filePath;
        entity.costTime = costTime;
        entity.fileMD5 = fileMD5;
        entity.fileSize = fileSize;
        entity.uploadResult = uploadResult;
        entity.serverUrl = serverUrl;
        entity.lastUpdateTime = lastUpdateTime;
        entity.totalRetryCount = totalRetryCount;
        entity.uploadedSize = uploadedSize;
        entity.lastUploadIndex = lastUploadIndex;
        return entity;
    }
}
