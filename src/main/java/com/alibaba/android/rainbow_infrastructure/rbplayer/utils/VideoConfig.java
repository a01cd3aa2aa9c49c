package com.alibaba.android.rainbow_infrastructure.rbplayer.utils;

import android.os.Build;

/**
 * Player decoding choice: hardware decoding (MediaCodec) where the platform's codecs handle
 * rotation and resolution changes, i.e. Android 5.0 and later.
 */
public class VideoConfig {

    public static boolean isMediaCodec() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
