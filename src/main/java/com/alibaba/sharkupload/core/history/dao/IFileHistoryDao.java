/*
 * Persistence contract for FileHistoryEntity records keyed by FileKey: query, replace and delete
 * one key's entry, plus a boolean isSaveFileHistory switch.
 */
package com.alibaba.sharkupload.core.history.dao;

import com.alibaba.sharkupload.core.history.bean.FileHistoryEntity;
import com.alibaba.sharkupload.core.history.bean.FileKey;

/**
 * Store of the upload histories of files.
 */
public interface IFileHistoryDao {

    void deleteFileHistory(FileKey fileKey);

    FileHistoryEntity queryFileHistory(FileKey fileKey);

    void replaceFileHistory(FileKey fileKey, FileHistoryEntity entity);

    boolean isSaveFileHistory();
}
