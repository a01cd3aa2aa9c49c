/*
 * Handler-like base class whose messages are processed on a thread pool instead of a Looper.
 * sendMessage wraps the message in a Runnable that calls the subclass's handleMessage on a pool
 * thread, and post submits a Runnable to the same pool. An empty prefix falls back to the shared
 * async prefix.
 */
package com.alibaba.wxlib.thread.threadpool;

import android.os.Message;
import android.text.TextUtils;

public abstract class WXAsyncHandler {

	protected WXExecutor mExecutor;

	/**
	 * 生成处理handler，消息在线程池中处理
	 * 
	 * @param prefix
	 *            线程名前缀，为空时使用默认前缀
	 */
	public WXAsyncHandler(String prefix) {
		if (TextUtils.isEmpty(prefix)) {
			prefix = WXThreadFactory.WXSDK_ASYNC_;
		}

		// With no size given the pool has one thread, so messages are handled one at a time in
		// submission order.
		mExecutor = new WXFixedThreadPool(prefix);
	}

	public WXAsyncHandler(String prefix, int maxPoolSize) {
		if (TextUtils.isEmpty(prefix)) {
			prefix = WXThreadFactory.WXSDK_ASYNC_;
		}

		mExecutor = new WXFixedThreadPool(prefix, maxPoolSize);
	}

	/**
	 * 返回处理消息的保存空间
	 * 
	 * @param what
	 *            消息code
	 * @return 消息
	 */
	public final Message obtainMessage(int what) {
		// The Message has no target Handler; it is delivered only by passing it to sendMessage.
		return Message.obtain(null, what);
	}

	/**
	 * 返回一个通用消息
	 * 
	 * @return 消息
	 */
	public final Message obtainMessage() {
		return obtainMessage(0);
	}

	/**
	 * 处理消息
	 * 在子类具体的业务形象中处理
	 *
	 * @param msg 消息
	 */
	public abstract void handleMessage(Message msg);

	public final void sendMessage(final Message msg) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				handleMessage(msg);

			}
		});
	}

	public final void post(Runnable r){
		mExecutor.execute(r);
	}
}
