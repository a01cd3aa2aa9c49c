package com.alibaba.android.luffy.biz.send;

/**
 * 任务回调接口
 */
public interface TaskCallback {

    /**
     * 进度变化时回调
     * @param task 任务主体
     * @param progress 当前进度
     */
    void onProgress(Task task, int progress);

    /**
     * 任务执行成功时回调
     * @param task
     */
    void onSuccess(Task task);

    /**
     * 任务执行错误时回调
     * @param task
     */
    void onError(Task task);

}
