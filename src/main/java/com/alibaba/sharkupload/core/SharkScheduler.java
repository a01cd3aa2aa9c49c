/*
 * Serializes upload units per tag on one background HandlerThread. addDelay, finish and cancel
 * only post a message, and addInner, finishInner and cancelInner then run on that thread. Because
 * of this, mCurrentRequests and mWaitingRequests are changed from that single thread, while mLock
 * guards just the handler reference. Units that reach dispatch are marked EXECUTING and submitted
 * to the shared thread pool. When both collections are empty after a finish or cancel, an exit
 * message is queued that quits the thread after ten idle minutes, and the next posted call starts
 * a fresh thread.
 */
package com.alibaba.sharkupload.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.alibaba.anynetwork.ANRequest;
import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.exception.UploadExceptionHandlerProxy;
import com.alibaba.sharkupload.core.schedule.IScheduler;
import com.alibaba.sharkupload.core.threadpool.ThreadPoolProxy;
import com.alibaba.sharkupload.core.upload.filter.IUploadFilter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class SharkScheduler implements IScheduler {
    private static final String TAG = "DefaultScheduler";
    private static final String THREAD_NAME = TAG;

    /**
     * The request token to send for adding request to thread handle.
     */
    private static final int ADD_TOKEN = -791613430;

    /**
     * The request token to send for finishing.
     */
    private static final int FINISH_TOKEN = -791613429;

    /**
     * The request token to send for cancel.
     */
    private static final int CANCEL_TOKEN = -791613428;

    /**
     * The request token for final exit.
     */
    private static final int END_TOKEN = 0xdeadbeef;

    /**
     * 正在运行的请求将入此集合，不能存在相同对象
     */
    private final LinkedHashSet<AbUploadUnit> mCurrentRequests = new
            LinkedHashSet<>();

    /**
     * tag已存在任务的额外新任务都将加入此集合等待，一旦当前任务完成则依次执行
     */
    private final Map<Object, Queue<AbUploadUnit>> mWaitingRequests = new
            HashMap<>();

    /**
     * Handler for the thread handle.
     */
    private Handler mThreadHandler;
    /**
     * Guards mThreadHandler, which doAction creates lazily and the END_TOKEN branch clears.
     */
    private final Object mLock = new Object();

    private void doAction(AbUploadUnit uploadNode, IUploadFilter uploadFilter,
                          long delay, int token) {
        synchronized (mLock) {
            Handler handler = mThreadHandler;
            // The thread is created on first use or after an idle exit has cleared the handler,
            // and it runs at background priority.
            if (handler == null) {
                HandlerThread thread = new HandlerThread(THREAD_NAME,
                        Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                mThreadHandler = new RequestHandler(thread.getLooper());
            }
            Message m = mThreadHandler.obtainMessage(token);
            RequestArguments ra = new RequestArguments();
            ra.uploadUnit = uploadNode;
            ra.uploadFilter = uploadFilter;
            ra.delay = delay;
            m.obj = ra;
            // Any new add, finish or cancel withdraws a pending exit message, so the idle
            // countdown restarts only when the collections empty again.
            mThreadHandler.removeMessages(END_TOKEN); // 恢复消息退出检查
            mThreadHandler.sendMessageDelayed(m, delay);
        }
    }

    @Override
    public void addDelay(AbUploadUnit uploadNode, long delay) {
        doAction(uploadNode, null, delay, ADD_TOKEN);
    }

    @Override
    public void finish(AbUploadUnit node) {
        doAction(node, null, 0, FINISH_TOKEN);
    }

    @Override
    public void cancel(AbUploadUnit node) { doAction(node, null, 0,
            CANCEL_TOKEN);}

    private void execute(AbUploadUnit uploadNode) {
        uploadNode.setStatus(AbUploadUnit.STATUS_EXECUTING);
        // The unit's run() calls its upload(), which executes on a pool thread rather than on the
        // handler thread.
        ThreadPoolProxy.getInstance().execute(uploadNode);
    }

    private void addInner(AbUploadUnit uploadNode) {
        LogProxy.getInstance().i(TAG, "插入任务,hash=" + uploadNode.hashCode());
        // cancelInner flags the request even when no unit was found for it. A unit whose add
        // arrives after the cancel is therefore still dropped here.
        if (uploadNode.getStatus() == AbUploadUnit.STATUS_CANCEL ||
                uploadNode.getUploadRequest().isCanceled()) { // 被取消的任务不再执行
            return;
        }
        uploadNode.setStatus(AbUploadUnit.STATUS_WAITTING);
        Object tag = uploadNode.getTag();
        // Untagged units run at once and are not tracked in mCurrentRequests.
        if (tag == null) {
            execute(uploadNode);
        } else if (mWaitingRequests.containsKey(tag)) {
            Queue<AbUploadUnit> queue = mWaitingRequests.get(tag);
            if (queue == null) {
                queue = new LinkedList<>();
                mWaitingRequests.put(tag, queue);
            }
            queue.add(uploadNode);
        } else {
            mCurrentRequests.add(uploadNode);
            mWaitingRequests.put(tag, null);
            execute(uploadNode);
        }
    }

    private void finishInner(AbUploadUnit uploadNode) {
        LogProxy.getInstance().i(TAG, "结束任务,hash=" + uploadNode.hashCode());
        // Example: A and B share a tag, A runs and B waits in [B]. Finishing A removes it,
        // dequeues and runs B, and leaves []. Finishing B then finds the empty queue and removes
        // the tag entry.
        mCurrentRequests.remove(uploadNode);
        Object tag = uploadNode.getTag();
        if (tag == null) {
            // Do nothing
        } else {
            Queue<AbUploadUnit> queue = mWaitingRequests.get
                    (tag);
            if (queue != null && !queue.isEmpty()) {
                AbUploadUnit waitingCall = queue.remove();
                mCurrentRequests.add(waitingCall);
                execute(waitingCall);
            } else {
                mWaitingRequests.remove(tag);
            }
            // 连续10分钟无新任务到来，则停止上传队列Handler，节省资源
            if (mWaitingRequests.isEmpty() && mCurrentRequests.isEmpty()) {
                synchronized (mLock) {
                    Handler handler = mThreadHandler;
                    if (handler != null) {
                        Message m = mThreadHandler.obtainMessage(END_TOKEN);
                        mThreadHandler.sendMessageDelayed(m, 600000);
                    }
                }
            }
        }
    }


        private void cancelInner(AbUploadUnit uploadNode) {
        LogProxy.getInstance().i(TAG, "取消任务,hash=" + uploadNode.hashCode());
        ANRequest targetRequest = uploadNode.getUploadRequest();
        // 将请求标记为已取消
        targetRequest.setCanceled(true);
        AbUploadUnit curRequest = null;
        boolean wasRunning = false;
        // Matches by request equals(), not by unit identity. Removing the running unit frees its
        // tag slot; its pool task is not stopped here, only its status changes.
        Iterator<AbUploadUnit> iterator = mCurrentRequests.iterator();
        while (iterator.hasNext()) {
            curRequest = iterator.next();
            if (targetRequest.equals(curRequest.getUploadRequest())) {
                curRequest.setStatus(AbUploadUnit.STATUS_CANCEL);
                // 从队列中移除实例，将槽位让出
                iterator.remove();
                wasRunning = true;
                break;
            } else {
                curRequest = null;
            }
        }
        // Reached only when no running unit matched. The first matching unit in any waiting queue
        // is marked and removed, and the outer loop stops once one is found.
        if (curRequest == null) {
            // 在等待队列中查找
            Queue<AbUploadUnit> queue;
            Iterator<Map.Entry<Object, Queue<AbUploadUnit>>> iter = mWaitingRequests.entrySet().iterator();
            Map.Entry<Object, Queue<AbUploadUnit>> waitingEntry;
            while (iter.hasNext()) {
                waitingEntry = iter.next();
                if ((queue = waitingEntry.getValue()) != null) {
                    Iterator<AbUploadUnit> it = queue.iterator();
                    while (it.hasNext()) {
                        curRequest = it.next();
                        if (targetRequest.equals(curRequest.getUploadRequest())) {
                            curRequest.setStatus(AbUploadUnit.STATUS_CANCEL);
                            it.remove();
                            break;
                        } else {
                            curRequest = null;
                        }
                    }
                    if (curRequest != null) {
                        break;
                    }
                }
            }
        }
        // 若目标请求正在运行，则从同tag的等待队列中取出下一个任务执行
        if (curRequest != null && wasRunning) {
            Queue<AbUploadUnit> queue;
            Object tag = curRequest.getTag();
            if (tag == null) {
                // Do nothing
            } else if ((queue = mWaitingRequests.get(tag)) != null &&
                    !queue.isEmpty()) {
                AbUploadUnit waitingCall = queue.poll();
                mCurrentRequests.add(waitingCall);
                execute(waitingCall);
            } else {
                mWaitingRequests.remove(tag);
            }
        }
        // 连续10分钟无新任务到来，则停止上传队列Handler，节省资源
        if (mWaitingRequests.isEmpty() && mCurrentRequests.isEmpty()) {
            synchronized (mLock) {
                Handler handler = mThreadHandler;
                if (handler != null) {
                    Message m = mThreadHandler.obtainMessage(END_TOKEN);
                    mThreadHandler.sendMessageDelayed(m, 600000);
                }
            }
        }

    }

    private class RequestHandler extends Handler {
        public RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            final int token = msg.what;
            switch (token) {
                case ADD_TOKEN:
                case FINISH_TOKEN:
                case CANCEL_TOKEN:
                    RequestArguments ra = (RequestArguments) msg.obj;
                    // Exceptions from the inner methods go to the upload exception handler, so the
                    // handler thread keeps processing later messages.
                    try {
                        switch (token) {
                            case ADD_TOKEN:
                                addInner(ra.uploadUnit);
                                break;
                            case FINISH_TOKEN:
                                finishInner(ra.uploadUnit);
                                break;
                            case CANCEL_TOKEN:
                                cancelInner(ra.uploadUnit);
                                break;
                        }
                    } catch (Exception e) {
                        UploadExceptionHandlerProxy.getInstance()
                                .handle(new UploadException(e,
                                        "An exception occured during doAction()!" + " token=" + token));
                    }
                    break;
                case END_TOKEN:
                    // Quitting the looper ends the thread. Clearing the field under mLock makes
                    // the next doAction build a new thread and handler.
                    synchronized (mLock) {
                        Handler handler = mThreadHandler;
                        if (handler != null) {
                            LogProxy.getInstance().i(TAG, "排队器休眠");
                            mThreadHandler.getLooper().quit(); // remove all
                            // messages
                            mThreadHandler = null;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Bundle carried in Message.obj from doAction to handleMessage.
     */
    private static class RequestArguments {
        AbUploadUnit uploadUnit;
        IUploadFilter uploadFilter;
        long delay;
    }
}
