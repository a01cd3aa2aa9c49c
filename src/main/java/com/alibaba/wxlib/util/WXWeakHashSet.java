/*
 * Gives a Set whose members are held weakly by delegating every operation to a set view over a
 * WeakHashMap.
 */
package com.alibaba.wxlib.util;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A set that holds its elements weakly: an element nobody else holds drops out.
 */
public class WXWeakHashSet<T> extends AbstractSet<T> {

    /**
     * Members cleared by garbage collection vanish between calls, so size and iteration may shrink
     * without any remove.
     */
    private final Set<T> set = Collections.newSetFromMap(new WeakHashMap<T, Boolean>());

    @Override
    public boolean add(T t) {
        return set.add(t);
    }

    @Override
    public boolean remove(Object o) {
        return set.remove(o);
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}
