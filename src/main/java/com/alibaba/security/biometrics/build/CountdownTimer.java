/*
 * Counts down from a starting value once per period on a java.util.Timer thread, reporting each
 * value to a TickListener. start() reports the starting count at once on the caller's thread. Each
 * later tick decrements and reports, and the timer cancels itself once the count reaches zero.
 * stop() cancels the timer and restores the starting count.
 */
package com.alibaba.security.biometrics.build;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时器
 */
public class CountdownTimer {

    Timer timer = null;
    /**
     * 初始计数
     */
    private int initialCount;
    /**
     * 当前计数
     */
    int count;
    /**
     * 计时回调
     */
    TickListener listener;
    /**
     * 开始计时的延时时间，默认1000ms
     */
    int initialDelay = 1000;
    /**
     * 每一个计数间的间隔，默认1000ms
     */
    int period = 1000;

    public CountdownTimer(int initialCount) {
        count = this.initialCount = initialCount;
    }

    /**
     * 设置回调
     */
    public void setListener(final TickListener listener) {
        this.listener = listener;
    }

    /**
     * 是否计时完毕
     */
    public boolean isFinished() {
        return count == 0;
    }

    /**
     * 重置计数
     */
    public void reset() {
        count = initialCount;
    }

    /**
     * 开始计时
     */
    public void start() {
        // With initialCount 3 and the default 1000 ms delay and period, the listener gets 3 now,
        // then 2, 1 and 0 one second apart.
        count = initialCount;
        // 回调
        if (null != listener) {
            listener.onTick(count);
        }
        // Cancels any earlier timer so a repeated start() never leaves two tasks decrementing the
        // same count.
        stop();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                count--;
                // Clamps at zero so isFinished() holds; the task cancels its own timer, so no tick
                // follows the one reporting 0.
                if (count <= 0) {
                    count = 0;
                    if (null != timer) {
                        timer.cancel();
                        timer = null;
                    }
                }
                // 回调
                if (null != listener) {
                    listener.onTick(count);
                }
            }
        };
        // 启动
        timer.schedule(timerTask, initialDelay, period);
    }

    /**
     * 停止计时
     */
    public void stop() {
        count = initialCount;
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public interface TickListener {

        /**
         * 计时回调
         *
         * @param count 剩余计数
         */
        void onTick(int count);
    }

}
