/*
 * Checks how SizeDecisionMaker plans segments for a 1000-byte file when the strategy always
 * returns 256. The history DAO is replaced by an in-memory map, so anything SegmentWatcher saves
 * can be inspected or used again. A segment is decided and then recorded as started and ended. The
 * next decision must take the following index and start where the recorded bytes end. In the
 * second test this holds even after the watcher's in-memory entry is dropped.
 */
package com.alibaba.sharkupload.core.segment;

import static org.junit.Assert.assertEquals;

import com.alibaba.sharkupload.core.history.SegmentWatcher;
import com.alibaba.sharkupload.core.history.bean.FileHistoryEntity;
import com.alibaba.sharkupload.core.history.bean.FileKey;
import com.alibaba.sharkupload.core.history.bean.FileSegment;
import com.alibaba.sharkupload.core.history.dao.FileHistoryDaoProxy;
import com.alibaba.sharkupload.core.history.dao.IFileHistoryDao;
import com.alibaba.sharkupload.core.segment.strategy.ISizeDecisionStrategy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/** The segment plan of an upload: each decided segment starts where the recorded ones ended. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SizeDecisionMakerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void nextSegmentFollowsTheRecordedOnes() throws Exception {
        final Map<FileKey, FileHistoryEntity> store = new HashMap<>();
        // The history store is an in-memory map keyed by FileKey, and saving is switched on, so
        // recorded progress reaches the map.
        FileHistoryDaoProxy.getInstance().setProxy(new IFileHistoryDao() {
            public void deleteFileHistory(FileKey key) { store.remove(key); }
            public FileHistoryEntity queryFileHistory(FileKey key) { return store.get(key); }
            public void replaceFileHistory(FileKey key, FileHistoryEntity entity) { store.put(key, entity); }
            public boolean isSaveFileHistory() { return true; }
        });
        File file = tmp.newFile("photo.jpg");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Setting the length gives the file a size of 1000 bytes without writing any content.
            raf.setLength(1000);
        }
        FileKey key = new FileKey("https://upload.example/ul", file.getPath(), "md5-of-photo");
        SizeDecisionMaker maker = new SizeDecisionMaker(new ISizeDecisionStrategy() {
            // Every segment is 256 bytes, whatever the key.
            public long decide(FileKey fileKey) { return 256; }
            public void uploadFail() { }
            public void uploadSuccess() { }
            public void onNetStatusChange() { }
        });

        FileSegment first = maker.decide(key);
        assertEquals(0, first.index);
        assertEquals(0, first.startPosition);
        assertEquals(256, first.size);

        // Starting and then ending the record marks the first segment's 256 bytes as uploaded.
        SegmentWatcher.getInstance().startRecord(first);
        SegmentWatcher.getInstance().endRecord(first);

        // The next segment starts at 0 + 256 = 256, with index 1.
        FileSegment second = maker.decide(key);
        assertEquals(1, second.index);
        assertEquals(256, second.startPosition);
        // The watcher's history holds the full file size, and the uploaded size has been written
        // through to the store.
        assertEquals(1000, SegmentWatcher.getInstance().provide(key).fileSize);
        assertEquals(256, store.get(key).uploadedSize);
    }

    @Test
    public void anUploadResumedFromTheStoreContinuesItsSegmentIndexes() throws Exception {
        final Map<FileKey, FileHistoryEntity> store = new HashMap<>();
        FileHistoryDaoProxy.getInstance().setProxy(new IFileHistoryDao() {
            public void deleteFileHistory(FileKey key) { store.remove(key); }
            public FileHistoryEntity queryFileHistory(FileKey key) { return store.get(key); }
            public void replaceFileHistory(FileKey key, FileHistoryEntity entity) { store.put(key, entity); }
            public boolean isSaveFileHistory() { return true; }
        });
        File file = tmp.newFile("video.mp4");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(1000);
        }
        FileKey key = new FileKey("https://upload.example/ul", file.getPath(), "md5-of-video");
        SizeDecisionMaker maker = new SizeDecisionMaker(new ISizeDecisionStrategy() {
            public long decide(FileKey fileKey) { return 256; }
            public void uploadFail() { }
            public void uploadSuccess() { }
            public void onNetStatusChange() { }
        });
        FileSegment first = maker.decide(key);
        SegmentWatcher.getInstance().startRecord(first);
        SegmentWatcher.getInstance().endRecord(first);

        // A restarted app knows the upload only from the store.
        SegmentWatcher.getInstance().historyHashMap.remove(key);

        // With only the stored entry left, the decision still gives index 1 at offset 256.
        FileSegment second = maker.decide(key);
        assertEquals(1, second.index);
        assertEquals(256, second.startPosition);
    }
}
