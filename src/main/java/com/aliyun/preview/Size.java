/*
 * Immutable width-by-height pair with value equality, a rotate-and-XOR hash and ordering by area.
 */
package com.aliyun.preview;

import androidx.annotation.NonNull;

public class Size implements Comparable<Size> {

    private final int width;

    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof Size) {
            Size size = (Size) o;
            return width == size.width && height == size.height;
        }
        return false;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    /**
     * The same hash as AspectRatio: width rotated by 16 bits, XORed with height.
     */
    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(@NonNull Size another) {
        // Orders by area, e.g. 1920x1080 against 1280x720 gives 2073600 - 921600, which is
        // positive. Different sizes with equal area compare as 0, so a sorted set keeps only one
        // of them.
        return width * height - another.width * another.height;
    }
}
