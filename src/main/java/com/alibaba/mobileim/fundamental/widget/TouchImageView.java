/*
 * Adds a TouchFeature to a WXNetworkImageView when it is built, hosted by this view, and passes
 * the touch listener on to it.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.mobileim.fundamental.widget.image.feature.extend.TouchFeature;

/**
 * A picture viewer's image view: it loads a url and handles taps, long presses, double taps and
 * pinch zoom (through its TouchFeature).
 */
public class TouchImageView extends WXNetworkImageView {

    public interface OnImageTouchListener {
        void onSingleTouch();

        void onLongTouch();

        void onScaleBegin();

        void onDoubleTap();
    }

    private TouchFeature mTouchFeature;

    public TouchImageView(Context context) {
        super(context);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Every constructor calls this, so the feature exists before setOnImageTouchListener.
        // addFeature replaces any TouchFeature already present, since one feature per class is
        // kept.
        mTouchFeature = new TouchFeature(this);
        addFeature(mTouchFeature);
    }

    public void setOnImageTouchListener(OnImageTouchListener listener) {
        // The listener goes straight to the feature; this view keeps no copy of it.
        mTouchFeature.setOnImageTouchListener(listener);
    }
}
