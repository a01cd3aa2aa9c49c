package com.alibaba.mobileim.channel.helper;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * The sizes of an image message: the bound of an original image (the screen), the size its
 * preview is shown at in the chat (at most DEFAULT_DP square, the image's ratio kept) and the
 * size of the thumbnail that is sent (at most THUMB_MAX pixels a side).
 */
public class ImageMsgPacker {

    private static final int DEFAULT_DP = 120;
    private static final int MIN_DP = 40;
    private static final int THUMB_MAX = 240;

    private final DisplayMetrics mMetrics;

    public ImageMsgPacker(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    /** The thumbnail size {width, height} of an image of this size. */
    public static int[] calculateThumailSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return new int[] { THUMB_MAX, THUMB_MAX };
        }
        float scale = Math.min(1f, (float) THUMB_MAX / Math.max(width, height));
        return new int[] { Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)) };
    }

    public int getDefaultWidth() {
        return Math.round(DEFAULT_DP * mMetrics.density);
    }

    public int getDefaultHeight() {
        return Math.round(DEFAULT_DP * mMetrics.density);
    }

    public Rect getOriImageSize() {
        return new Rect(0, 0, mMetrics.widthPixels, mMetrics.heightPixels);
    }

    /** The preview of an image of this size, its ratio kept, its long side at most the default. */
    public Rect getPreImageSize(Rect original) {
        int max = getDefaultWidth();
        if (original == null || original.width() <= 0 || original.height() <= 0) {
            return new Rect(0, 0, max, getDefaultHeight());
        }
        int min = Math.round(MIN_DP * mMetrics.density);
        float scale = (float) max / Math.max(original.width(), original.height());
        int width = Math.max(min, Math.min(max, Math.round(original.width() * scale)));
        int height = Math.max(min, Math.min(max, Math.round(original.height() * scale)));
        return new Rect(0, 0, width, height);
    }

    /** The preview size that the server makes for an image of this size. */
    public Rect getNeedServerToGivePreImageSize(Rect original) {
        return getPreImageSize(original);
    }
}
