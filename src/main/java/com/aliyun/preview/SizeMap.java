package com.aliyun.preview;

import androidx.collection.ArrayMap;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Groups sizes by reduced aspect ratio; each group is a TreeSet ordered by area.
 */
class SizeMap {

    private final ArrayMap<AspectRatio, SortedSet<Size>> ratios = new ArrayMap<AspectRatio, SortedSet<Size>>();

    /**
     * Add a new {@code Size} to this collection.
     *
     * @param size The size to add.
     * @return {@code true} if it is added, {@code false} if it already exists and is not added.
     */
    public boolean add(Size size) {
        for (AspectRatio ratio : ratios.keySet()) {
            // Keys are reduced ratios, so at most one can match a size.
            if (ratio.matches(size)) {
                final SortedSet<Size> sizes = ratios.get(ratio);
                if (sizes.contains(size)) {
                    return false;
                }
                sizes.add(size);
                return true;
            }
        }

        // None of the existing ratio matches the provided size; add a new key
        SortedSet<Size> sizes = new TreeSet<>();
        sizes.add(size);
        // The new key is reduced through of(), e.g. 1920x1080 is filed under 16:9.
        ratios.put(AspectRatio.of(size.getWidth(), size.getHeight()), sizes);
        return true;
    }

    public void remove(AspectRatio ratio) {
        ratios.remove(ratio);
    }

    Set<AspectRatio> aspectRatios() {
        return ratios.keySet();
    }

    /**
     * Returns null for a ratio that has no entry.
     */
    SortedSet<Size> setsFor(AspectRatio ratio) {
        return ratios.get(ratio);
    }

    void clear() {
        ratios.clear();
    }

    boolean isEmpty() {
        return ratios.isEmpty();
    }
}
