/*
 * Inflates layouts ahead of time while the looper is idle and hands them out later. order queues
 * inflate tasks, the idle handler runs one per idle pass into a per-layout cache, and take serves
 * a cached view or inflates one on demand, optionally placing it into a parent. The constructor
 * and order register with Looper.myQueue(), so both must run on a thread with a Looper, normally
 * the main thread. That also keeps the cache and the task list on one thread.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ViewPreloader {
    public static final int MODE_ATTACH = 0x10, MODE_ADD = 0x11;

    public static ViewPreloader newInstance(Context context) {
        return new ViewPreloader(context);
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * A bare parent used only so inflated roots get layout params from their XML without being
     * attached anywhere.
     */
    private final ViewGroup placeholderParent;

    HashMap<Integer, LinkedList<View>> cache = new HashMap<>();

    final List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Runs a single task per idle callback so each inflation takes one short slot. Returning true
     * keeps the handler registered while tasks remain, and returning false removes it.
     */
    private MessageQueue.IdleHandler idleHandler = () -> {
        if (!pendingTasks.isEmpty()) {
            Runnable task = pendingTasks.get(0);
            task.run();
            pendingTasks.remove(task);
        }
        return !pendingTasks.isEmpty();
    };

    public ViewPreloader(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        placeholderParent = new ViewGroup(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {

            }
        };
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    private void addAllChildren(ViewGroup parent, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            while (viewGroup.getChildCount() > 0) {
                // Children are moved one at a time from index 0 because a view must be removed
                // from its old parent before addView accepts it.
                View child = viewGroup.getChildAt(0);
                viewGroup.removeView(child);
                parent.addView(child);
            }
        } else {
            parent.addView(view);
        }
    }

    /**
     * Queues size separate inflations of layoutId; e.g. order(id, 3) fills the cache over three
     * idle passes. Non-positive sizes queue nothing.
     */
    public void order(int layoutId, int size) {
        if (size <= 0) {
            return;
        }
        for (int i = 0; i < size; i++) {
            pendingTasks.add((Runnable)() -> {
                View view = inflater.inflate(layoutId, placeholderParent, false);
                LinkedList<View> list = cache.get(layoutId);
                if (list == null) {
                    list = new LinkedList<>();
                    cache.put(layoutId, list);
                }
                list.add(view);
            });
        }
        // Registers the handler again, since it removes itself once the queue empties.
        Looper.myQueue().addIdleHandler(idleHandler);
    }

    @NonNull
    public View take(int layoutId) {
        return take(layoutId, null, 0);
    }

    @NonNull
    public View take(int layoutId, ViewGroup viewGroup, int mode) {
        View view;
        LinkedList<View> list = cache.get(layoutId);
        if (list == null || list.isEmpty()) {
            if (mode == MODE_ATTACH) {
                view = inflater.inflate(layoutId, viewGroup, true);
            } else if (mode == MODE_ADD) {
                view = inflater.inflate(layoutId, viewGroup, false);
                addAllChildren(viewGroup, view);
            } else {
                view = inflater.inflate(layoutId, placeholderParent, false);
            }
        } else {
            view = list.poll();
            if (viewGroup != null) {
                if (mode == MODE_ADD) {
                    addAllChildren(viewGroup, view);
                } else if (mode == MODE_ATTACH) {
                    viewGroup.addView(view);
                }
            }
        }
        return view;
    }
}
