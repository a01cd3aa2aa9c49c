package com.alibaba.sharkupload.core.threadpool;

/**
 * The threads that run the uploads.
 */
public interface IThreadPool {

    void execute(Runnable runnable);
}
