/*
 * A HandlerThread that owns a Handler on its own Looper, created in start, and forwards posts and
 * messages to it. Every call is ignored until start has run, because mHandler stays null before
 * then. Posted Runnables are wrapped in WxRunnable for timing. When the monitor switch is on at
 * construction, a MonitorHandlerImpl is created with block thresholds, and each wrapped task gets
 * this object as its callback, so the task's before and after hooks come back here and are
 * forwarded to the monitor.
 */
package com.alibaba.wxlib.thread.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.wxlib.thread.threadpool.monitor.MonitorConstants;
import com.alibaba.wxlib.thread.threadpool.monitor.MonitorHandler;
import com.alibaba.wxlib.thread.threadpool.monitor.MonitorHandlerImpl;
import com.alibaba.wxlib.thread.threadpool.monitor.ThreadPoolMonitorSwitch;

public class WXHandlerThread extends HandlerThread implements MonitorHandler {

    private Handler mHandler;

    public WXHandlerThread(String name) {
        super(name);
        
        if(ThreadPoolMonitorSwitch.sMonitorSwitch){
            // Passed 1, just as WXFixedThreadPool passes its maximum pool size.
            mMonitorHandler = new MonitorHandlerImpl(1);
            mMonitorHandler.setBlockTime(MonitorConstants.waitTime, MonitorConstants.runTime);
        }
    }

    @Override
    public void start() {
        super.start();
        if (mHandler == null) {
            // getLooper blocks until the new thread has prepared its Looper, so the Handler is
            // ready when start returns.
            mHandler = new Handler(getLooper());
        }
    }
    
    private MonitorHandlerImpl mMonitorHandler;
    
    public void post(Runnable r){
        if(r == null || mHandler == null){
            return ;
        }
        
        WxRunnable runnable = new WxRunnable(r);
        mHandler.post(runnable);
        
        // 添加到时间队列
        if(mMonitorHandler != null && ThreadPoolMonitorSwitch.sMonitorSwitch){
            // 需要在添加之前设置
            runnable.setMonitorHandler(this);// 设置任务完成回调
            runnable.setThread(this); // 设置执行线程
            
            mMonitorHandler.commit(runnable);
        }
    }
    
    public void postDelay(Runnable r, long delay){
        if(r == null || mHandler == null){
            return ;
        }
        
        WxRunnable runnable = new WxRunnable(r);
        mHandler.postDelayed(runnable, delay);
        
        // 添加到时间队列
        if(mMonitorHandler != null){
            // 需要在添加之前设置
            runnable.setMonitorHandler(this);// 设置任务完成回调
            runnable.setThread(this); // 设置执行线程
            
            mMonitorHandler.commit(runnable);
        }
    }
    
    
    public void sendMessage(Message msg){
        if(msg == null || mHandler == null){
            return ;
        }
        
        mHandler.sendMessage(msg);
    }
    
    public void sendEmptyMessageDelayed(int what, long delay){
        if(mHandler != null){
            mHandler.sendEmptyMessageDelayed(what, delay);
        }
    }
    
    public void sendMessageDelayed(Message msg, long delay){
        if(mHandler != null){
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    @Override
    public void commit(WxRunnable r) {
        // commit, beforeExecute and afterExecute all recheck the global switch, so turning it off
        // later stops reporting even though mMonitorHandler exists.
        if(mMonitorHandler != null && ThreadPoolMonitorSwitch.sMonitorSwitch){
            mMonitorHandler.commit(r);
        }
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        if(mMonitorHandler != null && ThreadPoolMonitorSwitch.sMonitorSwitch){
            // Reports this HandlerThread as the running thread, not the thread argument t.
            mMonitorHandler.beforeExecute(this, r);
        }
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        if(mMonitorHandler != null && ThreadPoolMonitorSwitch.sMonitorSwitch){
            mMonitorHandler.afterExecute(r, null);
        }
    }

    @Override
    public void terminated() {
    }
}
