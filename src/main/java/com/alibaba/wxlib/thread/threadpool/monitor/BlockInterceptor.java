/*
 * Receives stack text when a monitored thread blocks or a dead lock is found, and supplies a
 * DEFAULT handler. In debug builds DEFAULT logs and saves every stack. In release builds it either
 * only logs or saves at most once an hour, depending on SysUtil.sAPPID. It then bumps
 * ThreadPoolMonitorData counters and asks for a log upload on a background pool, at most once per
 * calendar day for each kind. Last-save and last-upload times live in preferences under separate
 * keys for blocks and dead locks, so these limits outlast a process restart.
 */
package com.alibaba.wxlib.thread.threadpool.monitor;

import android.text.format.DateUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.SysUtil;

/**
 * 线程阻塞拦截器
 *
 */
public interface BlockInterceptor {
    /**
     * @param isThreadPool 当前阻塞线程是否在线程池中，true:在线程池  false:单独线程
     * @param stack  阻塞线程堆栈
     */
    void onBlock(boolean isThreadPool, String stack);

    void onDeadLock(String stack);

    public final static BlockInterceptor DEFAULT = new BlockInterceptor() {
        private static final String TAG = "BlockInterceptor";
        private long mLastSaveTime;

        @Override
        public void onBlock(boolean isThreadPool, String stack) {
            if (SysUtil.isDebug()) {
                doDebug(stack);
            } else {
                // Passes the stored save time for blocks together with its key, so doRelease can
                // update the same entry.
                doRelease(stack, getLastTime("save_stack_time"), "save_stack_time");
            }
            // Pool and single-thread blocks are counted separately.
            if (isThreadPool) {
                ThreadPoolMonitorData.onThreadPoolBlock();
            } else {
                ThreadPoolMonitorData.onThreadBlock();
            }
            //收集线程阻塞日志
            onUpLoadLog("upload_log_time", getLastTime("upload_log_time"), "block_log");
        }

        @Override
        public void onDeadLock(String stack) {
            if (SysUtil.isDebug()) {
                doDebug(stack);
            } else {
                // Dead locks use their own keys, so a block saved within the hour does not
                // suppress a dead-lock save.
                doRelease(stack, getLastTime("save_trace_time"), "save_trace_time");
            }
            ThreadPoolMonitorData.onThreadDeadLock();
            //收集线程死锁日志
            onUpLoadLog("upload_trace_time", getLastTime("upload_trace_time"), "dead_lock_log");
        }

        /**
         * 生产环境
         * @param stack 线程堆栈
         * @param time 上次保存时间
         * @param timeKey 保存时间的存储键
         */
        public void doRelease(String stack, long time, String timeKey) {
            // For app ids 3 and 8 the stack is only logged; onUpLoadLog also skips uploads for
            // these ids.
            if (SysUtil.sAPPID == 3 || SysUtil.sAPPID == 8) {
                WxLog.e(TAG, stack);
                return;
            }
            // Only ids 1 and 2 write a file, and only after more than an hour since the stored
            // time. For example, a stored time of 10:00 skips saves until just after 11:00. Other
            // ids do nothing.
            if (SysUtil.sAPPID == 2 || SysUtil.sAPPID == 1) {
                // 每小时最多保存一次
                if ((System.currentTimeMillis() - time) > 60 * 60 * 1000) {
                    LogWriter.saveFile(stack);
                    setLastTime(timeKey, System.currentTimeMillis());
                }
            }
        }

        /**
         * debug模式（测试版本）
         * @param stack 线程堆栈
         */
        public void doDebug(String stack) {
            // The console banner appears only for ids 1 and 2, but every id saves the stack to
            // file with no hourly limit.
            if (SysUtil.sAPPID == 2 || SysUtil.sAPPID == 1) {
                WxLog.e(TAG, "===========\u6ce8\u610f:IM SDK \u7ebf\u7a0b \u963b\u585e||\u6b7b\u9501\uff0c\u8bf7\u5c06\u5806\u6808\u65e5\u5fd7\u79fb\u4ea4\u7ed9IM\u5f00\u53d1,\u975e\u5e38\u611f\u8c22(\u624b\u673aSDK\u4e2d)==========\n");
                WxLog.e(TAG, stack);
                WxLog.e(TAG, "===================================");
            }
            LogWriter.saveFile(stack);
        }

        /**
         * 每天最多上传一次阻塞日志
         */
        public void onUpLoadLog(final String timeKey, final long time, final String fileName) {
            // DateUtils.isToday checks the device's local date. A stored 0 (never uploaded) is not
            // today, so the first upload goes ahead.
            if (SysUtil.sAPPID == 3 || SysUtil.sAPPID == 8 || DateUtils.isToday(time)) {
                return;
            }
            // The upload runs on the shared pool, off the thread that reported the block.
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    WxLog.uploadIMLog(ThreadPoolMonitorSwitch.userNick, fileName, new IWxCallback() {

                        @Override
                        public void onSuccess(Object... result) {
                            // The time is stored only on success, so a failed upload is tried
                            // again on the next event, even on the same day.
                            setLastTime(timeKey, System.currentTimeMillis());
                        }

                        @Override
                        public void onProgress(int progress) {
                        }

                        @Override
                        public void onError(int code, String info) {
                            WxLog.e(TAG, "uploadIMLog error --> " + timeKey);
                        }
                    });
                }
            });
        }


        private void setLastTime(String key, Long time) {
            IMPrefsTools.setLongPrefs(SysUtil.getApplication(), key, time);
        }

        private long getLastTime(String key) {
            // Returns 0 when the key was never stored, which lets both the hourly and the daily
            // check pass.
            return IMPrefsTools.getLongPrefs(SysUtil.getApplication(), key, 0L);
        }
    };
}
