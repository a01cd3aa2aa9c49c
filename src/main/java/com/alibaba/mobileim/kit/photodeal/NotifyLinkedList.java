/*
 * Undo history that calls its listener after add, removeLast and clear; other inherited changes,
 * such as remove or addFirst, do not notify.
 */
package com.alibaba.mobileim.kit.photodeal;

import java.util.LinkedList;

/**
 * The editor's undo history: a list that tells its listener of every action added or removed.
 */
public class NotifyLinkedList<E> extends LinkedList<E> {

    public interface LinkedListOperateListner {
        void notifyAdd();

        void notifyremove();
    }

    /**
     * Optional; with none set, the list behaves as a plain LinkedList.
     */
    private LinkedListOperateListner mListener;

    public void setLinkedListOperateListner(LinkedListOperateListner listener) {
        mListener = listener;
    }

    @Override
    public boolean add(E e) {
        boolean added = super.add(e);
        if (mListener != null) {
            mListener.notifyAdd();
        }
        return added;
    }

    @Override
    public E removeLast() {
        E e = super.removeLast();
        if (mListener != null) {
            mListener.notifyremove();
        }
        return e;
    }

    @Override
    public void clear() {
        // Notifies once for the whole clear, even when the list was already empty.
        super.clear();
        if (mListener != null) {
            mListener.notifyremove();
        }
    }
}
