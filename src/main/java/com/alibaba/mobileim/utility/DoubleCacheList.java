package com.alibaba.mobileim.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list changed under its cache lock and iterated from a copy: sync() publishes a copy of the
 * list after a bulk change, and iterators run over that copy (or over a fresh one when the list
 * changed since), so a reader never sees a list half-way through a change; an iterator's
 * remove() takes the item out of the list itself.
 */
public class DoubleCacheList<E> extends ArrayList<E> {

    private final Object mCacheLock = new Object();
    private List<E> mReadCache = new ArrayList<E>();
    private int mSyncedModCount = -1;

    public Object getCacheLock() {
        return mCacheLock;
    }

    public void sync() {
        synchronized (mCacheLock) {
            mReadCache = new ArrayList<E>(this);
            mSyncedModCount = modCount;
        }
    }

    /** Runs over the published copy (or a fresh one); remove() takes the item out of the list. */
    @Override
    public Iterator<E> iterator() {
        final Iterator<E> copy;
        synchronized (mCacheLock) {
            copy = (mSyncedModCount == modCount ? mReadCache : new ArrayList<E>(this)).iterator();
        }
        return new Iterator<E>() {
            private E last;

            @Override
            public boolean hasNext() {
                return copy.hasNext();
            }

            @Override
            public E next() {
                last = copy.next();
                return last;
            }

            @Override
            public void remove() {
                synchronized (mCacheLock) {
                    DoubleCacheList.this.remove(last);
                }
            }
        };
    }
}
