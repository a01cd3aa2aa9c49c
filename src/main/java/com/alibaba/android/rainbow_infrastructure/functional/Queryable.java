/*
 * A List that forwards every List method to an inner list and adds query helpers: mapping (each),
 * keeping matches (select), dropping matches (filter), first match, existence check, folding
 * (join) and string joining. The List constructor wraps the caller's list without copying, so
 * changes made through either one show in both. Static helpers take any Collection and turn
 * non-List collections into an ArrayList copy. Several helpers return null, not an empty
 * Queryable, when the input list or function is null.
 */
package com.alibaba.android.rainbow_infrastructure.functional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class Queryable<T> implements List<T> {

    /**
     * Backing list that every List method delegates to.
     */
    private List<T> mList;

    /**
     * Wraps the given list itself, not a copy.
     */
    public Queryable(List<T> list) {
        mList = list;
    }

    /**
     * Lists are kept as they are; other collections are copied into an ArrayList.
     */
    public Queryable(Collection<T> list) {
        mList = changeCollection(list);
    }

    /**
     * Arrays.asList gives a fixed-size view backed by the array. add and remove throw
     * UnsupportedOperationException, and set writes through to the array.
     */
    public Queryable(T[] array) {
        mList = Arrays.asList(array);
    }

    @Override
    public void add(int location, T object) {
        mList.add(location, object);
    }

    @Override
    public boolean add(T object) {
        return mList.add(object);
    }

    /**
     * Adds the item and returns this, so calls can be chained.
     */
    public Queryable<T> append(T object) {
        this.add(object);
        return this;
    }

    @Override
    public boolean addAll(int location, Collection<? extends T> collection) {
        return mList.addAll(location, collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return mList.addAll(collection);
    }

    @Override
    public void clear() {
        mList.clear();
    }

    @Override
    public boolean contains(Object object) {
        return mList.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return mList.containsAll(collection);
    }

    @Override
    public T get(int location) {
        return mList.get(location);
    }

    @Override
    public int indexOf(Object object) {
        return mList.indexOf(object);
    }

    @Override
    public boolean isEmpty() {
        return mList.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return mList.iterator();
    }

    @Override
    public int lastIndexOf(Object object) {
        return mList.lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator() {
        return mList.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(int location) {
        return mList.listIterator(location);
    }

    @Override
    public T remove(int location) {
        return mList.remove(location);
    }

    @Override
    public boolean remove(Object object) {
        return mList.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return mList.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return mList.retainAll(collection);
    }

    @Override
    public T set(int location, T object) {
        return mList.set(location, object);
    }

    @Override
    public int size() {
        return mList.size();
    }

    @Override
    public List<T> subList(int start, int end) {
        // Returns a view of the backing list, so changes to it reach this list.
        return mList.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return mList.toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] array) {
        return mList.toArray(array);
    }

    /**
     * Builds a new ArrayList-backed result and leaves this list unchanged.
     */
    public <TResult> Queryable<TResult> each(Func<T, TResult> calc) {
        return each(this, calc);
    }

    /**
     * sourceList and calc must be non-null, because otherwise each returns null and addAll
     * receives null.
     */
    public <TSource> Queryable<T> merge(Queryable<TSource> sourceList, Func<TSource, T> calc) {
        addAll(each(sourceList, calc));

        return this;
    }

    /**
     * Maps items in order, e.g. [1,2,3] with x*2 gives [2,4,6]. A null list or null calc gives
     * null, not an empty result.
     */
    public static <TSource, TResult> Queryable<TResult> each(List<TSource> sourceList, Func<TSource, TResult> calc) {
        Queryable<TResult> resultList = null;
        if (sourceList != null && calc != null) {
            List<TResult> list = new ArrayList<TResult>();
            for (TSource item : sourceList) {
                list.add(calc.map(item));
            }

            resultList = new Queryable<TResult>(list);
        }
        return resultList;
    }

    public static <TSource, TResult> Queryable<TResult> each(TSource[] sourceArray, Func<TSource, TResult> calc) {
        return each(Arrays.asList(sourceArray), calc);
    }

    public static <TSource, TResult> Queryable<TResult> each(Collection<TSource> sourceArray, Func<TSource, TResult> calc) {
        return each(changeCollection(sourceArray), calc);
    }

    public void each(Action<T> action) {
        each(this, action);
    }

    /**
     * Does nothing when either argument is null.
     */
    public static <T> void each(List<T> list, Action<T> action) {
        if (list != null && action != null) {
            for (T item : list) {
                action.done(item);
            }
        }
    }

    public static <T> void each(Collection<T> list, Action<T> action) {
        each(changeCollection(list), action);
    }

    /**
     * A List comes back as the same object, shared. A null collection goes to the ArrayList
     * constructor, which throws NullPointerException.
     */
    public static <T> List<T> changeCollection(Collection<T> collection) {
        return collection instanceof List ? (List<T>) collection : new ArrayList<T>(collection);
    }

    public Queryable<T> select(Predicate<T> where) {
        return Queryable.select(this, where);
    }

    /**
     * A null predicate wraps the same list without copying. Otherwise matches are kept in order,
     * e.g. [1,2,3,4] with "is even" gives [2,4].
     */
    public static <T> Queryable<T> select(List<T> list, Predicate<T> where) {
        Queryable<T> resultList = null;
        if (list == null) {
            resultList = null;
        } else if (where == null) {
            resultList = new Queryable<T>(list);
        } else {
            List<T> a = new ArrayList<T>();
            for (T item : list) {
                if (where.is(item)) {
                    a.add(item);
                }
            }

            resultList = new Queryable<T>(a);
        }

        return resultList;
    }

    public static <T> Queryable<T> select(Collection<T> list, Predicate<T> where) {
        return select(changeCollection(list), where);
    }

    /**
     * Returns null both when nothing matches and when the matching element is itself null.
     */
    public static <T> T first(Iterable<T> list, Predicate<T> where) {
        T result = null;
        if (list != null && where != null) {
            for (T item : list) {
                if (where.is(item)) {
                    result = item;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The opposite of select: items for which the predicate is true are dropped, e.g. [1,2,3,4]
     * with "is even" gives [1,3].
     */
    public static <T> Queryable<T> filter(List<T> list, Predicate<T> where) {
        Queryable<T> resultList = null;
        if (list == null) {
            resultList = null;
        } else if (where == null) {
            resultList = new Queryable<T>(list);
        } else {
            List<T> a = new ArrayList<T>();
            for (T item : list) {
                if (!where.is(item)) {
                    a.add(item);
                }
            }

            resultList = new Queryable<T>(a);
        }

        return resultList;
    }

    public static <T> Queryable<T> filter(Collection<T> list, Predicate<T> where) {
        return filter(changeCollection(list), where);
    }

    public Queryable<T> filter(Predicate<T> where) {
        return filter(this, where);
    }

    /**
     * Stops at the first match and returns false for a null list or predicate.
     */
    public static <T> boolean exist(Collection<T> list, Predicate<T> where) {
        boolean result = false;
        if (list != null && where != null) {
            for (T item : list) {
                if (where.is(item)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public T join(Aggregate<T> join) {
        return join(this, join);
    }

    /**
     * The accumulator starts as null and each step calls join(item, tmp), with the current item
     * first and the running result second. An empty list returns null.
     */
    public static <T> T join(List<T> list, Aggregate<T> join) {
        T tmp = null;
        if (join != null && list != null) {
            for (T item : list) {
                tmp = join.join(item, tmp);
            }
        }
        return tmp;
    }

    /**
     * For ["a","b","c"] with ",": step 1 gives "a" because b is null, step 2 gives "a,b", and step
     * 3 gives "a,b,c". An empty list gives null.
     */
    public static String join(List<String> list, final String separator) {
        return join(list, new Aggregate<String>() {
            public String join(String a, String b) {
                return b != null ? b + separator + a : a;
            }
        });
    }

    public static String join(String[] array, String separator) {
        return join(Arrays.asList(array), separator);
    }

    /**
     * Backed by a new ArrayList, so it can grow, unlike the array constructor's view.
     */
    public static <T> Queryable<T> createEmpty() {
        return new Queryable<T>(new ArrayList<T>());
    }
}
