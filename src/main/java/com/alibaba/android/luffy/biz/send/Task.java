package com.alibaba.android.luffy.biz.send;

/**
 * 待发送任务接口
 */
public interface Task {

    /**
     * 设置相关属性
     * @param tag
     */
    void setTag(Object tag);

    /**
     * 获取相关属性
     * @return
     */
    Object getTag();

    /**
     * 执行任务
     */
    void execute();

    /**
     * 重置任务，例如在重试时有需要
     */
    void reset();

    /**
     * 取消任务
     */
    void cancel();

    /**
     * 获取进度
     * @return
     */
    int getProgress();

    /**
     * 获取任务缩略图
     * @return
     */
    String getTaskThumbnail();

    /**
     * 设置回调以监听任务的成功与失败
     * @param callback
     */
    void setCallback(TaskCallback callback);

    /**
     * 判断任务是否已被标记为错误状态
     * @return
     */
    boolean isError();

}
