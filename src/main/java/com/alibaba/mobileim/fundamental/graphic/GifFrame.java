package com.alibaba.mobileim.fundamental.graphic;

import android.graphics.Bitmap;

/**
 * One frame of a decoded GIF: its picture and how long it shows, in milliseconds.
 */
public class GifFrame {

    private Bitmap image;
    private int delay;

    public GifFrame(Bitmap image, int delay) {
        this.image = image;
        this.delay = delay;
    }

    public Bitmap getImage() {
        return image;
    }

    public int getDelay() {
        return delay;
    }
}
