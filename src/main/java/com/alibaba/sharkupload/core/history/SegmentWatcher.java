/*
 * Tracks per-file progress of chunked uploads in a process-wide singleton. startRecord stamps a
 * segment's start time. endRecord turns that stamp into cost and speed, folds the segment into the
 * file's FileHistory and writes the history through FileHistoryDaoProxy. cleanRecord drops the
 * stamp of a segment that will not finish. provide serves histories from a 60-entry LRU cache,
 * falling back to the database and then to a fresh history that is persisted at once. Every public
 * method runs under this instance's monitor, and isUploadEnd decides completion from byte totals.
 */
package com.alibaba.sharkupload.core.history;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.collection.LruCache;
import android.text.TextUtils;

import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.history.bean.FileHistory;
import com.alibaba.sharkupload.core.history.bean.FileKey;
import com.alibaba.sharkupload.core.history.bean.FileSegment;
import com.alibaba.sharkupload.core.history.dao.FileHistoryDaoProxy;

import java.util.HashMap;

/**
 * 这个类的设计思路是：
 * 每当一个上传任务开始前，在segmentWatch中都会对应一个FileHistory的对象，包含文件所有的信息
 * 对于具体项目中，需要 持久化存储的信息就通过 FileHistoryEntity 这个bean进行进行一次封装交给具体项目管理
 */
public class SegmentWatcher implements ISegmentProvider, ISegmentRecorder {

    private static final String TAG = "SegmentWatcher";

    public static SegmentWatcher instance = new SegmentWatcher();

    /**
     * Keyed by FileKey, whose equality uses the MD5 and server URL, so the same content sent to
     * the same server shares one history. Entries evicted from the cache are reloaded from the
     * database by provide.
     */
    public LruCache<FileKey, FileHistory> historyHashMap = new LruCache<>(60);

    /**
     * Holds the start times of in-flight segments. FileSegment does not override equals, so the
     * same segment object must be passed to startRecord and later to endRecord or cleanRecord.
     */
    public HashMap<FileSegment, Long> timeHashMap = new HashMap<>();

    public static SegmentWatcher getInstance() {
        return instance;
    }

    private SegmentWatcher() {
    }

    @Override
    public void startRecord(FileSegment segment) {
        synchronized (this) {
            timeHashMap.put(segment, System.currentTimeMillis());
        }
    }

    @Override
    @WorkerThread
    public void endRecord(FileSegment segment) {
        synchronized (this) {
            // startRecord must come first. Without a stamp, remove returns null and unboxing it to
            // long throws NullPointerException.
            long startTime = timeHashMap.remove(segment);
            segment.costTime = System.currentTimeMillis() - startTime;
            //每毫秒上传的size,为了防止数据超出范围设置为float类型存储
            segment.uploadspeed = segment.costTime != 0 ? segment.size * 1.f / segment.costTime : segment.size * 1.f;
            // provide may load or create the history. It takes the same monitor again, which Java
            // allows.
            FileHistory history = provide(segment.fileKey);
            //同时记录到 history 中
            history.uploadedSize += segment.size;
            history.costTime += segment.costTime;
            // Overwritten with the index of whichever segment ended last, which is not necessarily
            // the highest index.
            history.lastUploadIndex = segment.index;
            // This segment list lives only in memory, because generateFileHistoryEntity leaves it
            // out.
            history.history.add(segment);
            LogProxy.getInstance().i(TAG, "endRecord() 分片大小=" + segment.size + ",起始位置=" + segment.startPosition + ",上传耗时=" + segment.costTime + ",上传速度=" + segment.uploadspeed + ",key" + segment.fileKey);
            //重复替换数据库
            replaceIntoDataBase(segment.fileKey, history);
        }
    }

    @Override
    public synchronized void cleanRecord(FileSegment segment) {
        //仅仅删除时间记录即可
        timeHashMap.remove(segment);
    }

    @Override
    public synchronized void deleteFileHistory(FileKey key) {
        //优先persist操作，然后从历史队列中删除
        deleteFormDataBase(key);
        historyHashMap.remove(key);
    }

    @Override
    @WorkerThread
    public FileHistory provide(@NonNull FileKey fileKey) {
        synchronized (this) {
            //检测map中是否存在，不存在的话，就创建
            FileHistory cache = historyHashMap.get(fileKey);
            // Lookup order is the LRU cache, then the database, then a new history built from the
            // key. A new history is written at once, so its row exists before any segment ends.
            if (cache == null) {
                //检测数据库是否有这个对象。
                cache = queryFromDataBase(fileKey);
                if (cache != null) {
                    historyHashMap.put(fileKey, cache);
                } else {
                    //如果没有的话，就通过 保存的 fileKey 生成一个
                    cache = FileHistory.generateFileHistory(fileKey);
                    //存放到map中缓存起来
                    historyHashMap.put(fileKey, cache);
                    //创建一条新的记录
                    replaceIntoDataBase(fileKey, cache);
                }
            }
            return cache;
        }
    }

    /**
     * 判断文件的分块是否上传结束
     */
    @Override
    @WorkerThread
    public boolean isUploadEnd(@NonNull FileKey key) throws Exception {
        synchronized (this) {
            boolean result = false;
            FileHistory history = provide(key);
            //!!!这里注意，不能通过index + 1 对比，而要通过总和上传的size进行传递
            //有可能中间存在跳过，也能使得文件通过验证
            if (history.uploadedSize != 0 && history.uploadedSize == history.fileSize) {
                //上传成功要验证上传结果
                if (!TextUtils.isEmpty(history.uploadResult)) {
                    result = true;
                } else {
                    //数据有误，删除记录
                    deleteFileHistory(key);
                    // The history is deleted before throwing, so a retry builds a fresh history
                    // and uploads again from zero.
                    throw new UploadException(UploadException.Code.CODE_EMPTY_FILE_URL, UploadException.Message.CODE_EMPTY_FILE_URL);
                }
            }
            return result;
        }
    }

    // ========以下操作都需要在单线程操作中调用 ============================

    /**
     * 从数据库中获取数据
     */
    private FileHistory queryFromDataBase(FileKey key) {
        // These helpers are called only from methods that hold this instance's monitor, and they
        // rely on that lock for one-at-a-time access.
        return FileHistoryDaoProxy.getInstance().queryFileHistory(key);
    }

    /**
     * 存入数据库中
     */
    private void replaceIntoDataBase(FileKey key, FileHistory fileHistory) {
        FileHistoryDaoProxy.getInstance().replaceFileHistory(key, fileHistory);
    }

    /**
     * 从数据库中删除
     */
    private void deleteFormDataBase(FileKey key) {
        FileHistoryDaoProxy.getInstance().deleteFileHistory(key);
    }
}
