/*
 * Samples the device's total transmitted bytes every 500 ms on a lazily started background
 * HandlerThread and, for each registered FileSegment, accumulates how long upload traffic has been
 * near zero; provide exposes each segment's record. startRecord and endRecord only post messages
 * when isWatching is true, and all map changes and sampling then run in order on that thread.
 * Polling starts when the first segment is added and stops when the map empties; sixty seconds
 * later the thread is quit and the handler cleared, to be recreated by the next start or end call.
 */
package com.alibaba.sharkupload.core.retry;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.sharkupload.core.history.bean.FileSegment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 流量采样器
 * 
 * 
 */
public class TrafficWatcher {

    /** 日志 TAG */
    private static final String TAG = "TrafficWatcher";
    /** 线程 NAME */
    private static final String THREAD_NAME = "TrafficWatcher";
    /** 记录消息TOKEN */
    private static final int RECORD_TOKEN = 0xd0d0f00a;
    /** 启动中断时间段计时的 TOKEN */
    private static final int START_RECORD_TOKEN = 0xd0d0f00b;
    /** 结束中断时间段计时的 TOKEN */
    private static final int END_RECORD_TOKEN = 0xd0d0f00c;
    /** 结束记录消息TOKEN */
    private static final int FINISH_TOKEN = 0xdeadbeef;
    /**
     * 轮询检测间隔
     */
    private static final long DELAY = 500L;

    /**
     * Max Zero NVT, Millisecond 最长流量真空期
     * */
    private static final long MNVT = 1 * 1000L;
    /**
     * Max Short Zero NVT, Millisecond 最长短时流量真空期
     * */
    private static final long MSNVT = 2 * 1000L;
    /** 最小TX流量 */
    private static final long MIN_TX_BYTES = 50;

    /** 是否启动流量监控 */
    public boolean isWatching = false;
    /** 记录 FileSegment 对应流量的集合 */
    public Map<FileSegment, TrafficRecord> timeHashMap = Collections
            .synchronizedMap(new HashMap<FileSegment, TrafficRecord>());

    /** 最近一次 TX Bytes 的记录 */
    private long lastTxBytes = 0;

    /** 本地锁 */
    private final Object mLock = new Object();

    /** 流量监控 线程 Handler */
    private Handler mThreadHandler;

    /**
     * Eagerly created at class load; the public field and getInstance return the same object.
     */
    public static TrafficWatcher instance = new TrafficWatcher();

    private TrafficWatcher() {
    }

    public static TrafficWatcher getInstance() {
        return instance;
    }

    /**
     * 流量记录
     */
    private void recordInner() {
        try {
            // TrafficStats reports the device-wide total, so bytes sent by any app count toward
            // the delta, not just the tracked segments.
            long currentTxBytes = TrafficStats.getTotalTxBytes();
            // 计算只网速增量
            long txBytes = currentTxBytes - lastTxBytes;
            LogProxy.getInstance().i(TAG, "recordInner() 上传流量为 txBytes=" + txBytes);

            // A delta under 50 bytes over one 500 ms interval counts as a quiet tick for every
            // tracked segment at once; the records cannot tell which segment sent data.
            if (txBytes < MIN_TX_BYTES) {
                // 中断期
                LogProxy.getInstance().i(TAG, "recordInner() 出现真空期");
                for (TrafficRecord trafficRecord : timeHashMap.values()) {
                    // Worked example: three quiet ticks give NVT 1500, which exceeds MNVT (1000),
                    // and SNVT 2000, not yet above MSNVT (2000); a fourth gives NVT 2000 and SNVT
                    // 2500, so isOverMSNVT turns true.
                    trafficRecord.NVT += DELAY;
                    trafficRecord.SNVT = trafficRecord.NVT + DELAY;
                }

            } else {
                // 重置中断期
                for (TrafficRecord trafficRecord : timeHashMap.values()) {
                    // Only NVT is reset on traffic; SNVT keeps its old value until the next quiet
                    // tick recomputes it, e.g. to 1000 when NVT becomes 500.
                    trafficRecord.NVT = 0;
                }
            }

            // The baseline advances each tick so every delta covers one interval; if sampling
            // threw it stays put and the next delta spans two intervals.
            lastTxBytes = currentTxBytes;

        } catch (Exception e) {
            Log.w(TAG, "An exception occured during recordInner()!", e);
        }
        // Rescheduling runs even after an exception and stops only when endRecordInner removes
        // pending RECORD messages or the FINISH handling clears mThreadHandler.
        synchronized (mLock) {
            if (null != mThreadHandler) {
                Message recordMessage = mThreadHandler
                        .obtainMessage(RECORD_TOKEN);
                mThreadHandler.sendMessageDelayed(recordMessage, DELAY);
            }
        }
    }

    private void startRecordInner(Message msg) {
        FileSegment segment = (FileSegment) msg.obj;
        // A segment already present by the map's key equality keeps its record, so its accumulated
        // quiet time is not reset.
        if (!timeHashMap.containsKey(segment)) {
            TrafficRecord trafficRecord = new TrafficRecord();
            timeHashMap.put(segment, trafficRecord);
        }

        // Size 1 means this start made the map non-empty or repeated the only tracked segment;
        // either way a pending shutdown is cancelled, polling restarts and the byte baseline is
        // reset to now so the first delta excludes earlier traffic.
        if (timeHashMap.size() == 1) {
            synchronized (mLock) {
                if (null != mThreadHandler) {
                    LogProxy.getInstance().i(TAG, "startRecordInner() 启动循环探测");
                    mThreadHandler.removeMessages(FINISH_TOKEN);
                    mThreadHandler.removeMessages(RECORD_TOKEN);
                    Message recordMessage = mThreadHandler
                            .obtainMessage(RECORD_TOKEN);
                    lastTxBytes = TrafficStats.getTotalTxBytes();
                    mThreadHandler.sendMessageDelayed(recordMessage, DELAY);
                }
            }
        }

    }

    private void endRecordInner(Message msg) {

        FileSegment segment = (FileSegment) msg.obj;
        // Removing a segment that is not tracked changes nothing, but the emptiness check below
        // still runs.
        timeHashMap.remove(segment);

        if (timeHashMap.isEmpty()) {
            synchronized (mLock) {
                if (null != mThreadHandler) {
                    LogProxy.getInstance().i(TAG, "startRecordInner() 结束循环探测");
                    mThreadHandler.removeMessages(RECORD_TOKEN);
                    Message recordMessage = mThreadHandler
                            .obtainMessage(FINISH_TOKEN);
                    // The thread stays alive for 60 s after the last segment ends; a start in that
                    // window cancels FINISH_TOKEN in startRecordInner and reuses the thread.
                    mThreadHandler.sendMessageDelayed(recordMessage, 60 * 1000);
                }
            }
        }

    }

    /**
     * 开启流量探测
     * 
     * @param fileSegment
     */
    public void startRecord(FileSegment fileSegment) {
        // With watching off nothing is posted and no thread is created, so provide returns null
        // for segments started then; records already in the map stay.
        if (isWatching) {
            synchronized (mLock) {
                // The handler is null on first use or after FINISH_TOKEN quit the previous thread;
                // it is created under mLock, the same lock the FINISH handling holds while
                // quitting and clearing it.
                if (null == mThreadHandler) {
                    HandlerThread ht = new HandlerThread(THREAD_NAME,
                            Process.THREAD_PRIORITY_BACKGROUND);
                    ht.start();
                    mThreadHandler = new RequestHandler(ht.getLooper());
                }
                Message recordMessage = mThreadHandler
                        .obtainMessage(START_RECORD_TOKEN);
                recordMessage.obj = fileSegment;
                // Only the newest pending start for the same segment is kept; starts for other
                // segments still waiting in the queue stay.
                mThreadHandler.removeMessages(START_RECORD_TOKEN, fileSegment);
                mThreadHandler.sendMessageDelayed(recordMessage, 0L);
            }
        }

    }

    /**
     * 结束流量探测
     * 
     * @param fileSegment
     */
    public void endRecord(FileSegment fileSegment) {
        // As in startRecord, this may start a fresh thread only to process the removal.
        if (isWatching) {
            synchronized (mLock) {
                if (null == mThreadHandler) {
                    HandlerThread ht = new HandlerThread(THREAD_NAME,
                            Process.THREAD_PRIORITY_BACKGROUND);
                    ht.start();
                    mThreadHandler = new RequestHandler(ht.getLooper());
                }
                Message recordMessage = mThreadHandler
                        .obtainMessage(END_RECORD_TOKEN);
                recordMessage.obj = fileSegment;
                // Only the newest pending end for the same segment is kept; ends for other
                // segments still waiting in the queue stay.
                mThreadHandler.removeMessages(END_RECORD_TOKEN, fileSegment);
                mThreadHandler.sendMessageDelayed(recordMessage, 0L);
            }
        }

    }

    /**
     * 获取流量探测状态
     * 
     * @param fileSegment
     * @return
     */
    public TrafficRecord provide(FileSegment fileSegment) {
        // Returns null for a segment never started, already ended, or started while watching was
        // off; otherwise the record object itself, whose fields the worker thread keeps updating.
        return timeHashMap.get(fileSegment);
    }

    public void setWatching(boolean isWatching) {
        this.isWatching = isWatching;
    }

    /** 消息服务回调 */
    private class RequestHandler extends Handler {

        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case RECORD_TOKEN:
                recordInner();
                break;
            case START_RECORD_TOKEN:
                startRecordInner(msg);
                break;
            case END_RECORD_TOKEN:
                endRecordInner(msg);
                break;
            case FINISH_TOKEN:
                synchronized (mLock) {
                    if (null != mThreadHandler) {
                        LogProxy.getInstance().i(TAG, "循环探测器休眠");
                        // Quitting the looper ends the HandlerThread; clearing mThreadHandler
                        // under mLock makes the next startRecord or endRecord build a new thread
                        // and stops the other paths from posting to the old one.
                        mThreadHandler.getLooper().quit();
                        mThreadHandler = null;
                    }
                }
            default:
                break;
            }
        }
    }

    /**
     * 单个分片的流量真空期记录
     * 
     */
    public final static class TrafficRecord {
        /**
         * No Valid Count <br>
         * NVT > MNVT 时视为超出真空期
         * */
        public long NVT;

        /**
         * <br>
         * Short NoValid Count <br>
         * NoValid Time
         * */
        public long SNVT;

        /**
         * 流量检测 超出最长真空期
         * 
         * @return
         */
        public boolean isOverMNVT() {
            // Strictly greater: NVT reaches 1000 after two quiet ticks but only exceeds it on the
            // third.
            return NVT > MNVT;
        }

        /**
         * 流量检测 超出短时真空期
         * 
         * @return
         */
        public boolean isOverMSNVT() {
            // Strictly greater, so the SNVT of exactly 2000 after three quiet ticks is not yet
            // over.
            return SNVT > MSNVT;
        }
    }
}
