package com.squareup.gifencoder;

import java.util.Collection;
import java.util.Set;

/**
 * A collection that keeps a count for each of its distinct elements.
 */
public interface Multiset<E> extends Collection<E> {
    /**
     * Adds the object count times in one call.
     */
    void add(E object, int count);

    int count(Object object);

    Set<E> getDistinctElements();

    int remove(Object object, int count);
}
