package com.alibaba.wxlib.thread.threadpool;

import java.util.concurrent.Executor;

/**
 * An executor of the IM kit's thread pools.
 */
public interface WXExecutor extends Executor {
}
