/*
 * Singleton gateway for file-history storage that forwards each call to an IFileHistoryDao
 * injected through setProxy, converting between FileHistory and FileHistoryEntity on the way in
 * and out. setProxy must run before any other method; until then proxy is null and every
 * forwarding call throws NullPointerException.
 */
package com.alibaba.sharkupload.core.history.dao;

import com.alibaba.sharkupload.core.history.bean.FileHistory;
import com.alibaba.sharkupload.core.history.bean.FileHistoryEntity;
import com.alibaba.sharkupload.core.history.bean.FileKey;

public class FileHistoryDaoProxy {
    private IFileHistoryDao proxy;
    private static FileHistoryDaoProxy instance = new FileHistoryDaoProxy();

    private FileHistoryDaoProxy() {
        super();
    }

    public static FileHistoryDaoProxy getInstance() {
        return instance;
    }

    public void setProxy(IFileHistoryDao proxy) {
        this.proxy = proxy;
    }

    public void deleteFileHistory(FileKey fileKey) {
        proxy.deleteFileHistory(fileKey);
    }

    public FileHistory queryFileHistory(FileKey fileKey) {
        FileHistoryEntity entity = proxy.queryFileHistory(fileKey);
        // A missing stored entity yields null rather than an empty history; otherwise the entity
        // is rebuilt into a FileHistory together with its key.
        return (entity == null) ? null : FileHistory.generateFileHistory(fileKey,
            entity);
    }

    public void replaceFileHistory(FileKey fileKey, FileHistory fileHistory) {
        // A null history is ignored, so it never clears an existing record; removal goes only
        // through deleteFileHistory.
        if (fileHistory != null) {
            replaceFileHistoryEntity(fileKey, fileHistory.generateFileHistoryEntity());
        }
    }

    private void replaceFileHistoryEntity(FileKey fileKey,
            FileHistoryEntity fileHistoryEntity) {
        proxy.replaceFileHistory(fileKey, fileHistoryEntity);
    }

    public boolean isSaveFileHistory() {
        return proxy.isSaveFileHistory();
    }
}
