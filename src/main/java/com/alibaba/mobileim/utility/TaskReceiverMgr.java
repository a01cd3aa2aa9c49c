package com.alibaba.mobileim.utility;

import android.content.Context;
import android.util.SparseArray;

/**
 * Hands tasks of a numbered kind (2 open a chat from an image, 3 a tribe conversation, 6 a menu
 * click, 7 load a self-help menu, 8 load a chat background, 10-12 goods cards, ...) to the
 * receiver that the plug-in of that kind registered. The runnable runs when the receiver is done;
 * with no receiver for the kind it runs at once.
 */
public class TaskReceiverMgr {

    /** Does the tasks of one kind. */
    public interface ITaskReceiver {

        void doTask(Context context, Object param, Runnable callback);

        Object getCustomData(Object param);
    }

    private static TaskReceiverMgr instance = new TaskReceiverMgr();

    private final SparseArray<ITaskReceiver> receivers = new SparseArray<ITaskReceiver>();

    public static TaskReceiverMgr getInstance() {
        return instance;
    }

    public synchronized void registerTaskReceiver(int type, ITaskReceiver receiver) {
        receivers.put(type, receiver);
    }

    public void beginTask(int type, Object param, Runnable callback) {
        beginTask(null, type, param, callback);
    }

    public void beginTask(Context context, int type, Object param, Runnable callback) {
        ITaskReceiver receiver;
        synchronized (this) {
            receiver = receivers.get(type);
        }
        if (receiver != null) {
            receiver.doTask(context, param, callback);
        } else if (callback != null) {
            callback.run();
        }
    }

    public Object getCustomData(int type, Object param) {
        ITaskReceiver receiver;
        synchronized (this) {
            receiver = receivers.get(type);
        }
        return receiver == null ? null : receiver.getCustomData(param);
    }
}
