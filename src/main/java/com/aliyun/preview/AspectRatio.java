/*
 * Represents a width:height ratio. of() reduces the ratio by the greatest common divisor and
 * interns it in a two-level cache keyed by x, then y, so equal reduced ratios share one instance.
 * parse builds a ratio from "x:y" text, parceling rebuilds it through of(), and ordering follows
 * the float quotient. The public constructor skips both reduction and the cache.
 */
package com.aliyun.preview;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.annotation.NonNull;
import androidx.collection.SparseArrayCompat;

public class AspectRatio implements Parcelable, Comparable<AspectRatio> {

    private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> sCache =
            new SparseArrayCompat<>(16);

    private final int mX;
    private final int mY;

    public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
        @Override
        public AspectRatio createFromParcel(Parcel source) {
            // Reads x and then y, the order in which writeToParcel writes them, and goes through
            // of(), so the result is reduced and cached.
            return of(source.readInt(), source.readInt());
        }

        @Override
        public AspectRatio[] newArray(int size) {
            return new AspectRatio[size];
        }
    };

    /**
     * Returns the {@code AspectRatio} for the given values of {@code x} and {@code y}.
     *
     * @param x Width (x-coordinate).
     * @param y Height (y-coordinate).
     * @return {@code AspectRatio} of {@code x:y}.
     */
    public static AspectRatio of(int x, int y) {
        // Example: of(1920, 1080) reduces by gcd 120 to 16:9, then returns the instance at
        // sCache[16][9], creating it and any missing inner array first.
        int gcd = gcd(x, y);
        x /= gcd;
        y /= gcd;
        SparseArrayCompat<AspectRatio> arrayX = sCache.get(x);
        if (arrayX == null) {
            AspectRatio ratio = new AspectRatio(x, y);
            arrayX = new SparseArrayCompat<>();
            arrayX.put(y, ratio);
            sCache.put(x, arrayX);
            return ratio;
        } else {
            AspectRatio ratio = arrayX.get(y);
            if (ratio == null) {
                ratio = new AspectRatio(x, y);
                arrayX.put(y, ratio);
            }
            return ratio;
        }
    }

    /**
     * Parse a string into an {@code AspectRatio}.
     * @param s x:y string
     * @return {@code AspectRatio} of {@code x:y}.
     */
    public static AspectRatio parse(String s) {
        // Only the first colon splits the text, so "4:3:2" fails on "3:2" and, like a missing
        // colon or a non-number, raises IllegalArgumentException.
        int position = s.indexOf(':');
        if (position == -1) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s);
        }
        try {
            int x = Integer.parseInt(s.substring(0, position));
            int y = Integer.parseInt(s.substring(position + 1));
            return of(x, y);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed aspect ratio: " + s, e);
        }
    }

    public AspectRatio(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    /**
     * Returns {@code true} if the specified {@code size}, reduced by its greatest common divisor,
     * equals this {@code AspectRatio}.
     */
    public boolean matches(Size size) {
        // Example: 1280x720 reduces by 80 to 16:9. An unreduced ratio built with the constructor,
        // such as 32:18, never matches any size.
        int gcd = gcd(size.getWidth(), size.getHeight());
        int x = size.getWidth() / gcd;
        int y = size.getHeight() / gcd;
        return mX == x && mY == y;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (o instanceof AspectRatio) {
            AspectRatio ratio = (AspectRatio) o;
            return mX == ratio.mX && mY == ratio.mY;
        }
        return false;
    }

    @Override
    public String toString() {
        return mX + ":" + mY;
    }

    public float toFloat() {
        return (float)mX / (float)mY;
    }

    /**
     * Rotates x by 16 bits and XORs in y: 16:9 gives (16 << 16) ^ 9 = 1048585.
     */
    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return mY ^ ((mX << (Integer.SIZE / 2)) | (mX >>> (Integer.SIZE / 2)));
    }

    @Override
    public int compareTo(@NonNull AspectRatio another) {
        // Otherwise the sign of the quotient difference decides, so 4:3 sorts before 16:9. Unequal
        // ratios with the same quotient, such as a constructor-built 4:2 against 2:1, compare as
        // -1 both ways.
        if(equals(another)) {
            return 0;
        }else if(toFloat() - another.toFloat() > 0){
            return 1;
        }
        return -1;
    }

    public AspectRatio inverse() {
        // Goes through of(), so the result is reduced and cached.
        return AspectRatio.of(mY, mX);
    }

    private static int gcd(int a, int b) {
        // Uses Euclid's algorithm: gcd(1920, 1080) steps through the remainders 840, 240, 120 and
        // 0, then returns 120.
        while (b != 0) {
            int c = b;
            b = a % b;
            a = c;
        }
        return a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mX);
        dest.writeInt(mY);
    }
}
