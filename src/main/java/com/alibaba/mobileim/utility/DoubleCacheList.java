package com.alibaba.mobileim.utility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list changed under its cache lock and iterated from a copy: sync() publishes a copy of the
 * list after a bulk change, and iterators run over that copy (or over a fresh one when the list
 * changed since), so a reader never sees a list half-way through a change.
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

    @Override
    public Iterator<E> iterator() {
        synchronized (mCacheLock) {
            if (mSyncedModCount == modCount) {
                return mReadCache.iterator();
            }
            return new ArrayList<E>(this).iterator();
        }
    }
}
