/*
 * Runs a repeating sample loop for subclasses. After start(), a shared runnable calls doSample()
 * on the timer thread's handler, first after 100 ms and then every mSampleInterval ms, until
 * stop() clears mShouldSample. setThreshold sets the wait and run limits, each raised to at least
 * 8000 ms, and derives the dead-cycle limit as eight times the run limit. Subclasses read these
 * thresholds, keep stack text in mBlockThreadStack and report through mBlockInterceptor.
 */
package com.alibaba.wxlib.thread.threadpool.monitor;

import android.os.Handler;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.SysUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 耗时检测模块抽象类
 *
 */
public abstract class AbstractSampler {
    protected static final String SEPARATOR = "\n";

    protected static final SimpleDateFormat TIME_FORMATTER = new SimpleDateFormat(
            "MM-dd HH:mm:ss.SSS", Locale.CHINA);

    //最大堆栈长度
    protected final int aSizeLimit = 2000;

    /**
     * Makes repeated start/stop calls do nothing, and is checked again after each sample to decide
     * whether to post the next one.
     */
    protected AtomicBoolean mShouldSample = new AtomicBoolean(false);

    //堆栈采样间隔
    protected long mSampleInterval = 3000;

    //线程等待池超时阀值
    protected long mWaitTime;

    //线程超时阀值
    protected long mRunOverTime;

    //死锁循环超时阀值
    protected long mDeadCycleTime;

    protected BlockInterceptor mBlockInterceptor = BlockInterceptor.DEFAULT;

    private static final int DEFAULT_HOLD = 8000;

    /**
     * Schedules itself again after each run; removing pending callbacks before reposting keeps at
     * most one copy queued.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                doSample();
            } catch (Exception e) {
                e.printStackTrace();
                WxLog.e("MonitorPool", e.getMessage());
                // In debug builds the exception leaves run(), so the reschedule below is skipped
                // and sampling halts until stop() and start() are called again.
                if (SysUtil.isDebug()) { //测试版本抛出异常，好在test环境感知
                    throw e;
                }
            }
            if (mShouldSample.get() && mHandler != null) {
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, mSampleInterval);
            }
        }
    };
    /**
     * Filled by subclasses; starts with a capacity of 5 entries.
     */
    protected HashMap<String, StringBuilder> mBlockThreadStack = new HashMap<String, StringBuilder>(5);


    /**
     * 制造线程监控的handler 供堆栈采样
     */
    private Handler mHandler = HandlerThreadFactory.getTimerThreadHandler();

    protected abstract void doSample();


    /**
     * 初始化检测阀值
     *
     * @param waitTime    等待时长
     * @param runOverTime 执行时长
     */
    public void setThreshold(long waitTime, long runOverTime) {
        // Example: setThreshold(5000, 9000) gives a wait limit of 8000, a run limit of 9000 and a
        // dead-cycle limit of 72000.
        if (waitTime < DEFAULT_HOLD) {
            waitTime = DEFAULT_HOLD;
        }
        if (runOverTime < DEFAULT_HOLD) {
            runOverTime = DEFAULT_HOLD;
        }
        mWaitTime = waitTime;
        mRunOverTime = runOverTime;
        mDeadCycleTime = mRunOverTime * 8;
    }

    protected void start() {
        // Returns when already sampling, or when the global monitor switch is off.
        if (mShouldSample.get() || !ThreadPoolMonitorSwitch.sMonitorSwitch) { //循环使用
            return;
        }
        mShouldSample.set(true);
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 100);
        }
    }

    protected void stop() {
        if (!mShouldSample.get()) { //循环使用
            return;
        }
        mShouldSample.set(false);
        if (mHandler != null) {
            // Removes a queued sample; a sample that is already running sees the cleared flag and
            // does not repost.
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
