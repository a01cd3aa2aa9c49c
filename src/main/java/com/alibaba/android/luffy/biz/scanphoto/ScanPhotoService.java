/*
 * Runs one photo scan cycle at a time as a singleton. start() claims the running flag, reloads
 * saved progress and launches a PhotoQueryTask, using the saved state as the query mode. The scan
 * results collect in pendingImages. When the scan finishes, work moves to the main thread,
 * notifies listeners and starts a detection thread. That thread passes each large enough image to
 * PictureScanner, waits on uploadLock for the upload callback, and sends the collected results in
 * batches through uploadResults, which saves progress to preferences. After the last image, if
 * nothing stopped the run, another thread polls the server status until it finishes. Listeners are
 * held through weak references and notified under listenerLock.
 */
package com.alibaba.android.luffy.biz.scanphoto;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.facedetect.UploadListener2;
import com.alibaba.android.luffy.facedetect.PictureScanner;
import com.alibaba.android.rainbow_data_remote.api.scanphoto.ScanPhotoCompletedEvent;
import com.alibaba.android.rainbow_data_remote.api.scanphoto.SmartAlbumStatusApi;
import com.alibaba.android.rainbow_data_remote.api.scanphoto.SmartAlbumUploadImagesApi;
import com.alibaba.android.rainbow_data_remote.model.scanphoto.SmartAlbumStatusVO;
import com.alibaba.android.rainbow_data_remote.model.scanphoto.SmartAlbumUploadImagesVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ScanPhotoService {
    public static final boolean DEBUG = false;

    /**
     * These values double as the saved scan state: uploadResults stores 1 after a final batch and
     * 2 after a partial one, and startScan passes that state as the query mode, so 0 means no
     * progress yet.
     */
    public static final int MODE_REMAINING = 0; // 扫描历史
    public static final int MODE_NEW = 1;   // 扫描最新查询历史初次调用到现在新增的
    public static final int MODE_LATER = 2; // 扫描最新查询历史最后一张的照片时间之后新增的

    /**
     * Within one cycle currentState moves from QUERYING to SCAN_INIT_END to DETECTING to
     * DETECT_DONE; these values lie outside the range of the query modes.
     */
    public static final int STATE_IDLE = 16;       // 空闲状态（单次流程结束）
    public static final int STATE_QUERYING = 17;   // 查询本地扫描记录阶段
    public static final int STATE_SCAN_INIT_END = 18;   // 本地扫描结束阶段
    public static final int STATE_DETECTING = 19;  // 开始探测
    public static final int STATE_DETECT_DONE = 20;     // 探测完成
    public static final int STATE_WAITING  = 21;        // 等待服务器最终结果
    public static final int STATE_UNKNOWN = 22;         // 位置状态，下次进入

    private final String TAG = "ScanPhotoService";
    /**
     * A batch is sent once pendingUploads holds at least this many results, or when the last image
     * is reached.
     */
    private final int uploadBatchSize = 10;

    /**
     * Delay between status polls in ms; when offline the poll waits 12 times as long, 120000 ms.
     */
    private final int pollInterval = 10000;

    /**
     * DEBUG is false, so the constructor never starts a cycle by itself.
     */
    private boolean autoStart = DEBUG;
    /**
     * When false, the cycle ends after the scan and running is cleared without detection.
     */
    private boolean autoDetect = true;   // 默认本地是否开启探测

    /**
     * Filled by the scan callbacks, read by index on the detection thread and in uploadResults,
     * and cleared at scan start and after detection.
     */
    private volatile List<ImageBean> pendingImages = Collections.synchronizedList(new ArrayList<ImageBean>());
    /**
     * Filled by onUploadEnd and cleared at the start of detection and after each successful
     * upload; a failed upload leaves it for the next batch.
     */
    private volatile List<SmartAlbumImageBean> pendingUploads = Collections.synchronizedList(new ArrayList<SmartAlbumImageBean>());
    private volatile List<WeakReference<ScanStateListener>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<ScanStateListener>>());

    /**
     * The detection thread holds this lock for each image and waits on it; wait() releases it so
     * the upload callbacks can enter and notify.
     */
    private Object uploadLock = new Object();               // 上传完成的锁
    /**
     * Set when an upload fails or a batch fails while offline; checked before each image, so
     * detection stops at the next image.
     */
    private AtomicBoolean stopDetect = new AtomicBoolean(false);

    private String uuid = "";
    /**
     * Saved state 0, 1 or 2, used as the query mode of the next scan.
     */
    private volatile int initState = 0;
    /**
     * addTime of the image at the end of the last successfully uploaded batch; the next date query
     * returns only images added after it.
     */
    private volatile long laterTimestamp;
    /**
     * Images detected in earlier partial runs; added to progress indexes and reset to 0 after the
     * final batch.
     */
    private volatile int detectCount;
    private volatile int avatarCount;
    /**
     * Set after the final batch to one second per uploaded result, e.g. 25 results gives a first
     * poll wait of 25000 ms.
     */
    private volatile long serverWaitMs = 0;     // 每个照片轮询等待ms

    private Handler mainHandler;
    private PhotoScanCallback scanCallback;
    private UploadListener2 uploadCallback;
    private PictureScanner detector;

    private AtomicBoolean running = new AtomicBoolean(false);
    private AtomicInteger currentState = new AtomicInteger(STATE_IDLE);
    private Object listenerLock = new Object();
    /**
     * True from a completed detection until polling sees a finished status.
     */
    private AtomicBoolean waitingServer = new AtomicBoolean(false);
    /**
     * Guards against a second polling thread; cleared only when polling ends.
     */
    private AtomicBoolean serverPolling = new AtomicBoolean(false);     // 是否正在轮询结果

    private static ScanPhotoService instance;

    public static synchronized ScanPhotoService getInstance() {
        if (instance == null) {
            instance = new ScanPhotoService();
        }
        return instance;
    }

    private ScanPhotoService() {
        // Bound to the main looper so the scan-finish work and the listener calls it makes run on
        // the main thread.
        mainHandler = new Handler(Looper.getMainLooper());
        scanCallback = new PhotoScanCallback() {
            @Override
            public void onNewPhotoFind(List<ImageBean> list) {
                // Null or empty lists are ignored; PhotoQueryTask passes null when the resolver
                // gives no cursor.
                if (list != null && list.size() > 0) {
                    pendingImages.addAll(list);
                    LogUtils.i(TAG, "onNewPhotoFind " + list.get(0).getAddTime());
                }
            }

            @Override
            public void onRemainingPhotoFind(List<ImageBean> list) {
                // 第一次默认为最新的图片在后
                if (list != null && list.size() > 0) {
                    pendingImages.addAll(list);
                    LogUtils.i(TAG, "onRemainingPhotoFind " + list.get(0).getAddTime());
                }
            }

            @Override
            public void onScanFinish(final int count) {
                LogUtils.i(TAG, "onScanFinish " + count);
                // 进行探测
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        currentState.set(STATE_SCAN_INIT_END);
                        synchronized (listenerLock) {
                            for (int i = 0; i < listeners.size(); ++i) {
                                WeakReference<ScanStateListener> ref = listeners.get(i);
                                // Cleared references are skipped but left in the list.
                                if (ref == null || ref.get() == null)
                                    continue;
                                ref.get().onScanInitEnd(count);
                            }
                        }
                        if (autoDetect) {
                            startDetecting();
                        } else {
                            // Without detection the cycle ends here, so a later start() can run
                            // again.
                            running.set(false);
                        }
                    }
                });
            }
        };

        uploadCallback = new UploadListener2() {
            @Override
            public void onUploadFailed() {
                // Set before notify so that, once awake, the detection thread sees the stop at the
                // next loop check.
                stopDetect.set(true);
                synchronized (uploadLock) {
                    LogUtils.i(TAG, "onUploadFailed");
                    uploadLock.notify();
                }
            }

            @Override
            public void onUploadEnd(List<SmartAlbumImageBean> faceAvatarList, int index) {
                // Results are appended before notify, so the woken detection thread already counts
                // them when it checks the batch size.
                if (faceAvatarList != null)
                    pendingUploads.addAll(faceAvatarList);
                synchronized(uploadLock) {
                    if (faceAvatarList != null)
                        LogUtils.i(TAG, "onUploadEnd " + index + ", " + faceAvatarList.size());
                    else
                        LogUtils.i(TAG, "onUploadEnd " + index + " null avatar");
                    uploadLock.notify();
                }
            }
        };

        loadState();

        LogUtils.w(TAG, "init state = " + initState + ", auto = " + autoStart);
        if (initState != 0 && autoStart) {
            start();
        }
    }

    private void generateUuid() {
        // The current time in ms as a decimal string, saved so that upload and status requests
        // keep using the same id across runs.
        uuid = Long.toString(System.currentTimeMillis());
        PreferenceUtils.getInstance().putString("key_scan_photo_uuid", uuid);
    }

    private synchronized void startDetecting() {
        currentState.set(STATE_DETECTING);
        stopDetect.set(false);
        // Drops results left over from an earlier run before new detections arrive.
        pendingUploads.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "detect begin");
                if (detector == null) {
                    // Created on first use and reused in later cycles.
                    detector = new PictureScanner();
                }
                // Starts true only when there is nothing to detect, which lets the end-of-run
                // checks treat an empty scan as finished.
                boolean last = pendingImages.size() > 0? false : true;
                int j = 0;
                for (int i = 0; i < pendingImages.size(); ++i) {
                    if (stopDetect.get())
                        break;
                    synchronized (uploadLock) {
                        ImageBean image = pendingImages.get(i);
                        LogUtils.i(TAG, "detect " + i + ", path: " + image.getPath() + ", width " + image.getWidth() + ", height " + image.getHeight());
                        boolean isValid = true;
                        // 有大小，判断大小, 过小的图像理解为缩略图
                        if (image.getWidth() > 0 && image.getHeight() > 0
                                && (image.getWidth() <= 200 || image.getHeight() <= 200))
                            isValid = false;
                        if (isValid) {
                            // A true result means an upload callback will follow, so the thread
                            // waits until onUploadEnd or onUploadFailed calls notify.
                            boolean waiting = detector.detectPicture(image.getPath(), i, uploadCallback);
                            if (waiting) {
                                try {
                                    LogUtils.i(TAG, "mLock.wait()");
                                    uploadLock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Progress includes earlier runs, e.g. detectCount 30, i 4 and 20 pending
                        // images give 34 of 50.
                        int currIndex = detectCount + i;
                        int totalCount = pendingImages.size() + detectCount;
                        synchronized (listenerLock) {
                            for (int k = 0; k < listeners.size(); ++k) {
                                WeakReference<ScanStateListener> ref = listeners.get(k);
                                if (ref != null && ref.get() != null)
                                    ref.get().onDetecting(currIndex, totalCount);
                            }
                        }
                        last = i == pendingImages.size() - 1 ? true : false;
                        if (pendingUploads.size() >= uploadBatchSize || last) {
                            // Sends a batch when it is full or at the last image; the index gives
                            // the timestamp saved as the resume point.
                            uploadResults(last, i);
                        }
                        j = i;
                    }
                }
                // Sends results still held after the loop ends, for example when detection stopped
                // early.
                if (pendingUploads.size() > 0) {
                    uploadResults(last, j);
                }
                // With no pending images the history is marked as scanned here; otherwise only a
                // successful final upload marks it, so the next start queries in MODE_NEW.
                if (last && pendingImages.size() == 0) {
                    PreferenceUtils.getInstance().putInt("key_scan_photo_state", 1);
                }
                LogUtils.i(TAG, "detect over " + last);
                // 所有图片遍历完或者已经被主动停止的要通知住界面处理后续
                pendingImages.clear();
                currentState.set(STATE_DETECT_DONE);
                // Counts as complete only if the last image was reached and no stop is set; a
                // successful final batch clears stopDetect in uploadResults.
                boolean isCompleted = last && !stopDetect.get() ? true : false;
                if (isCompleted) {
                    waitingServer.set(true);
                    // 异步轮询
                    requestServerHandleAllPhotoTaskStatus(serverWaitMs);
                }
                synchronized (listenerLock) {
                    for (int i = 0; i < listeners.size(); ++i) {
                        WeakReference<ScanStateListener> ref = listeners.get(i);
                        if (ref != null && ref.get() != null) {
                            if (!isCompleted) {
                                boolean isOnline = NetworkUtils.isNetworkAvailable(RBApplication.getInstance());
                                // The reason is 1 when the network is available and 0 when it is
                                // not; j is the last index processed.
                                ref.get().onDetectCancel(j, isOnline ? 1 : 0);
                            } else {
                                ref.get().onDetectCompleted();
                            }
                        }
                    }
                }
                // Cleared last, after listeners are told, so start() cannot begin a new cycle
                // before this one reports.
                running.set(false);
            }
        }).start();
    }

    private void loadState() {
        // Reloads all saved progress; a uuid is created only when none is saved.
        uuid = PreferenceUtils.getInstance().getString("key_scan_photo_uuid");
        if (TextUtils.isEmpty(uuid)) {
            generateUuid();
        }
        initState = PreferenceUtils.getInstance().getInt("key_scan_photo_state", 0);
        laterTimestamp = PreferenceUtils.getInstance().getLong("key_scan_photo_later_timestamp", 0L);
        detectCount = PreferenceUtils.getInstance().getInt("key_scan_photo_detect_count", 0);
        avatarCount = PreferenceUtils.getInstance().getInt("key_scan_photo_avatar_count", 0);
    }

    private synchronized void startScan() {
        currentState.set(STATE_QUERYING);
        pendingImages.clear();
        // Example: after a partial upload the saved state is 2, so the task runs MODE_LATER with
        // laterTimestamp as its lower bound.
        new Thread(new PhotoQueryTask(scanCallback, initState, laterTimestamp)).start();
    }

    private void uploadResults(boolean isEnd, int index) {
        // index must be a valid position in pendingImages; the image's addTime becomes the resume
        // point if the upload succeeds.
        long timestamp = pendingImages.get(index).getAddTime();
        String imagesJson = JSON.toJSONString(pendingUploads);
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("uploadImages", imagesJson);
        // Tells the server whether this is the final batch of the cycle.
        params.put("isFinished", Boolean.toString(isEnd));

        SmartAlbumUploadImagesApi uploadImagesApi = new SmartAlbumUploadImagesApi();
        // Blocking request on the detection thread; any unsuccessful result is treated as a
        // failure.
        SmartAlbumUploadImagesVO vo = ApiRequestProxy.acquireVO(uploadImagesApi, params, null);
        if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
            LogUtils.i(TAG, "uploadURLsToServer success " + timestamp + ", " + isEnd);
            avatarCount += pendingUploads.size();
            pendingUploads.clear();
            // 记录最后时间戳
            laterTimestamp = timestamp;
            PreferenceUtils.getInstance().putLong("key_scan_photo_later_timestamp", timestamp);
            // Saves state 1 after the final batch and 2 after a partial one, so the next start
            // uses MODE_NEW or MODE_LATER.
            PreferenceUtils.getInstance().putInt("key_scan_photo_state", isEnd == true ? 1 : 2);
            // Saves how many images are done, e.g. index 9 with detectCount 30 stores 39.
            PreferenceUtils.getInstance().putInt("key_scan_photo_detect_count", index + detectCount);
            PreferenceUtils.getInstance().putInt("key_scan_photo_avatar_count", avatarCount);
            if (isEnd) {
                stopDetect.set(false); // 全部结束，清除停止标志
                PreferenceUtils.getInstance().putInt("key_scan_photo_detect_count", 0);
                PreferenceUtils.getInstance().putInt("key_scan_photo_avatar_count", 0);
                // avatarCount still holds this cycle's total here, e.g. 12 results give 12000 ms,
                // before it is reset on the next line.
                serverWaitMs = avatarCount * 1000;
                avatarCount = 0;
                detectCount = 0;
            }
        } else {
            LogUtils.i(TAG, "uploadURLsToServer failed");
            // While online, a failed batch does not stop detection; its results stay in
            // pendingUploads and go with the next batch.
            if (!NetworkUtils.isNetworkAvailable(RBApplication.getInstance()))
                stopDetect.set(true);
        }
    }

    /**
     * Registers a listener once, compared by identity; cleared references are skipped, not
     * removed.
     */
    public void addListener(ScanStateListener listener) {
        LogUtils.i(TAG, "addListener 1 " + listener);
        synchronized (listenerLock) {
            for (int i = 0; i < listeners.size(); ++i) {
                WeakReference<ScanStateListener> ref = listeners.get(i);
                if (ref == null || ref.get() == null)
                    continue;
                if (ref.get() == listener) {
                    return;
                }
            }
            listeners.add(new WeakReference<>(listener));
        }
    }

    public synchronized int getCurrentState() {
        return currentState.get();
    }

    public synchronized int getInitState() {
        return initState;
    }

    public synchronized String getUUID() {
        return uuid;
    }

    public boolean isRunning() {
        return running.get();
    }

    public boolean isWaitingServer() {
        return waitingServer.get();
    }

    public void removeListener(ScanStateListener listener) {
        synchronized (listenerLock) {
            LogUtils.i(TAG, "removeListener " + listener);
            for (int i = 0; i < listeners.size(); ++i) {
                WeakReference<ScanStateListener> ref = listeners.get(i);
                if (ref == null || ref.get() == null)
                    continue;
                if (ref.get() == listener) {
                    // Removes only the first matching entry; addListener keeps at most one entry
                    // per listener.
                    listeners.remove(i);
                    return;
                }
            }
        }
    }

    /**
     *  请求服务器处理
     *
     */
    public void requestServerHandleAllPhotoTaskStatus(final long waitMs) {
        LogUtils.i(TAG, "requestServerHandleAllPhotoTaskStatus " + waitMs);
        // getAndSet lets only the first caller start a polling thread; later calls return until
        // that thread stops.
        if (serverPolling.getAndSet(true)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long sleepMs = waitMs;
                while (true) {
                    try {
                        // The first wait uses the given delay and later waits use the poll
                        // interval; an interrupt only cuts the sleep short.
                        Thread.sleep(sleepMs);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("uuid", uuid);
                    SmartAlbumStatusApi smartAlbumStatusApi = new SmartAlbumStatusApi();
                    SmartAlbumStatusVO vo = ApiRequestProxy.acquireVO(smartAlbumStatusApi, params, null);
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        // An empty or "Finished" status ends polling and posts a completion event
                        // with the new face count and status.
                        if (TextUtils.isEmpty(vo.getStatus())
                                || "Finished".equals(vo.getStatus())) {
                            // 已经结束
                            EventBus.getDefault().post(new ScanPhotoCompletedEvent(vo.getNewFaceCount(), vo.getStatus()));
                            waitingServer.set(false);
                            serverPolling.set(false);
                            break;
                        }
                        sleepMs = pollInterval;
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(RBApplication.getInstance())) {
                            // Offline failures back off to 12 intervals, 120000 ms, rather than
                            // 10000 ms.
                            sleepMs = pollInterval * 12;
                        } else {
                            sleepMs = pollInterval;
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * What the screens' sync actions call once no cycle is running: a new cycle, as start().
     */
    public synchronized void restart() {
        LogUtils.i(TAG, "restart " + running.get());
        start();
    }

    public synchronized void start() {
        LogUtils.i(TAG, "start " + running.get());
        // getAndSet means only a caller that finds no cycle running reloads state and scans;
        // otherwise the call does nothing.
        if (!running.getAndSet(true)) {
            loadState();
            startScan();
        }
    }
}
