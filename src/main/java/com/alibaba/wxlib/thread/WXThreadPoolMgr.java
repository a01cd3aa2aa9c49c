/*
 * Process-wide executor holding one fixed-size WXFixedThreadPool, created lazily through a holder
 * class on the first getInstance call. post, execute and the one-argument doAsyncRun all hand work
 * to that pool. doAsyncRun with steadySpeed true instead starts a new thread for each task, named
 * with a counter.
 */
package com.alibaba.wxlib.thread;

import com.alibaba.wxlib.thread.threadpool.WXExecutor;
import com.alibaba.wxlib.thread.threadpool.WXFixedThreadPool;
import com.alibaba.wxlib.thread.threadpool.WxRunnable;
import com.alibaba.wxlib.util.SysUtil;

import java.util.concurrent.Executor;

/**
 * 提供一些公共线程资源。
 * 1. 提供相对于mainThread的异步处理。
 * 2. 提供一些异步并发操作的线程，使用线程池
 *
 */
public class WXThreadPoolMgr implements Executor {
	
	protected WXExecutor mExecutor;
	private static int threadCount = 0;
	private static int threadIndex = 0;
	
	public static void intThreadCount(int n) {
	    threadCount = n;
    }
	
	public static WXThreadPoolMgr getInstance(){
		return LazyHolder.INSTANCE;
	}
	
	private static class LazyHolder{
		private static final WXThreadPoolMgr INSTANCE = new WXThreadPoolMgr();
	}
	
	public WXExecutor getExecutor() {
		return mExecutor;
	}
	
	private WXThreadPoolMgr(){
		init();
	}
	
	private void init() {
		// Pool size is 2 when SysUtil.sAPPID is 3, otherwise processor count plus one, e.g. 9
		// threads on an 8-core device.
		if(SysUtil.sAPPID == 3) {
			threadCount = 2;
		}else {
			threadCount = Runtime.getRuntime().availableProcessors() + 1;
		}
		mExecutor = new WXFixedThreadPool("wxsdk-threadpoolMgr-", threadCount);
	}
	
	public void post(Runnable r){
		mExecutor.execute(r);
    }
	
	public void doAsyncRun(Runnable r, boolean steadySpeed){
		if(!steadySpeed) {
			post(r);
		}else {
			WxRunnable mr = new WxRunnable(r);
	        // The thread runs r inside a WxRunnable, which records commit and run times; the name
	        // suffix counts up from 0.
	        Thread thread = new Thread(mr, "WXThreadPoolMgr-thread"+getThreadIndex());
	        thread.start();
		}
    }
	
	private int getThreadIndex() {
		synchronized (this) {
			return threadIndex ++;
		}
	}
	
	public void doAsyncRun(Runnable r){
		post(r);
    }

	@Override
	public void execute(Runnable command) {
		post(command);
	}
}
