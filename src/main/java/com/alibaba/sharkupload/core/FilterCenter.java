/*
 * Runs a deduplication step on upload units before they reach the scheduler. filter() groups units
 * by tag on a pool thread: the first unit of a tag is executed, and later ones with the same tag
 * queue until it completes. execute() runs the configured upload filter on another pool thread,
 * may record the file's MD5 and clears the request's file key. It then releases the next waiting
 * unit of that tag under the lock and hands the finished unit to the scheduler with zero delay.
 */
package com.alibaba.sharkupload.core;

import android.text.TextUtils;

import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.sharkupload.core.history.bean.FileKey;
import com.alibaba.sharkupload.core.schedule.IScheduler;
import com.alibaba.sharkupload.core.threadpool.ThreadPoolProxy;
import com.alibaba.sharkupload.core.upload.filter.IUploadFilter;
import com.alibaba.sharkupload.core.util.MD5;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Description: 过滤中心
 */
public class FilterCenter {
    private static final String TAG = "FilterCenter";
    /**
     * 正在判重的请求都将入此集合，相同tag的请求需要等待当前请求完成才可进行
     */
    private final LinkedHashSet<AbUploadUnit> mCurrentRequests = new
            LinkedHashSet<>();

    /**
     * tag已存在任务的额外新任务都将加入此集合等待，一旦当前任务完成则依次执行
     */
    private final Map<Object, Queue<AbUploadUnit>> mWaitingFilterRequests = new
            HashMap<>();
    private IScheduler scheduler;
    private IUploadFilter uploadFilter;
    /**
     * Guards both collections. filter and execute run on pool threads, so each read or change of
     * them happens inside this monitor.
     */
    private Object lock = new Object();

    public FilterCenter(IScheduler scheduler, IUploadFilter uploadFilter) {
        this.scheduler = scheduler;
        this.uploadFilter = uploadFilter;
    }

    public void filter(final AbUploadUnit uploadUnit) {
        LogProxy.getInstance().i(TAG, "过滤任务,hash=" + uploadUnit.hashCode());
        ThreadPoolProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Object tag = uploadUnit.getTag();
                synchronized (lock) {
                if (tag == null) {
                    mCurrentRequests.add(uploadUnit);
                    execute(uploadUnit);
                } else if (mWaitingFilterRequests.containsKey(tag)) {
                    Queue<AbUploadUnit> queue = mWaitingFilterRequests.get
                            (tag);
                    if (queue == null) {
                        queue = new LinkedList<>();
                        mWaitingFilterRequests.put(tag, queue);
                    }
                    queue.add(uploadUnit);
                } else {
                    mCurrentRequests.add(uploadUnit);
                    // The null value marks the tag as busy with nothing waiting yet.
                    mWaitingFilterRequests.put(tag, null);
                    execute(uploadUnit);
                }
                }
            }
        });
    }

    private void execute(final AbUploadUnit<FileKey> uploadUnit) {
        ThreadPoolProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Captured before the request's file key is cleared below; the release step works
                // with this value.
                FileKey fileKey = uploadUnit.getTag();
                if (null != uploadFilter) {
                    // 如果开启去重
                    // 若不存在，则执行插入动作
                    if (!uploadFilter.onFilter(uploadUnit.getUploadRequest()) && fileKey != null && !TextUtils.equals(uploadUnit
                            .getUploadRequest().getFilePath(), fileKey.fileMD5)) {
                        MD5.insertMD5(new File(uploadUnit.getUploadRequest().getFilePath()), fileKey.fileMD5);
                    }
                    uploadUnit.getUploadRequest().setFileKey(null);
                    uploadUnit.getTag();

                }
                // Continuing the example: when A finishes, B is polled and filtered next with [C]
                // left. When C finishes with an empty queue, the tag entry is removed. The
                // finished unit goes to the scheduler in either case.
                synchronized (lock) {
                if (fileKey == null) {
                    mCurrentRequests.remove(uploadUnit);
                    scheduler.addDelay(uploadUnit, 0);
                } else {
                    mCurrentRequests.remove(uploadUnit);
                    Queue<AbUploadUnit> queue = mWaitingFilterRequests.get
                            (fileKey);
                    if (queue != null && !queue.isEmpty()) {
                        AbUploadUnit waitingCall = queue.poll();
                        if (null == waitingCall) {
                            mWaitingFilterRequests.remove(fileKey);
                        } else {
                            mCurrentRequests.add(waitingCall);
                            execute(waitingCall);
                        }
                        scheduler.addDelay(uploadUnit, 0);
                    } else {
                        mWaitingFilterRequests.remove(fileKey);
                        scheduler.addDelay(uploadUnit, 0);
                    }
                }
                }
            }
        });
    }

    /**
     * Only forwards to the scheduler on a pool thread; this class's own sets and queues are left
     * as they are.
     */
    public void cancel(final AbUploadUnit uploadUnit) {
        ThreadPoolProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                scheduler.cancel(uploadUnit);
            }
        });
    }

    public void setScheduler(IScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void setUploadFilter(IUploadFilter uploadFilter) {
        this.uploadFilter = uploadFilter;
    }
}
