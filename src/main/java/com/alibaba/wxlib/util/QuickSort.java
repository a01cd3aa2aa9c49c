/*
 * Sorts an array of comparables in place with a Hoare-style partition around the middle element;
 * arrays under two items are left as they are.
 */
package com.alibaba.wxlib.util;

/**
 * Sorts an array in place, in its items' natural order, by quicksort.
 */
public class QuickSort {

    public static <T extends Comparable<? super T>> void quicksort(T[] data) {
        if (data == null || data.length < 2) {
            return;
        }
        quicksort(data, 0, data.length - 1);
    }

    private static <T extends Comparable<? super T>> void quicksort(T[] data, int low, int high) {
        while (low < high) {
            // The unsigned shift halves the sum without going negative if the sum overflows int.
            T pivot = data[(low + high) >>> 1];
            int i = low;
            int j = high;
            // After the scan j < i: items up to j are no greater than the pivot, items from i on
            // are no smaller, and any items between equal it.
            while (i <= j) {
                while (data[i].compareTo(pivot) < 0) {
                    i++;
                }
                while (data[j].compareTo(pivot) > 0) {
                    j--;
                }
                if (i <= j) {
                    T tmp = data[i];
                    data[i] = data[j];
                    data[j] = tmp;
                    i++;
                    j--;
                }
            }
            // Recurse into the smaller side, loop on the larger one.
            if (j - low < high - i) {
                quicksort(data, low, j);
                low = i;
            } else {
                quicksort(data, i, high);
                high = j;
            }
        }
    }
}
