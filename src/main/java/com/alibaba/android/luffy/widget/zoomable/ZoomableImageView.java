package com.alibaba.android.luffy.widget.zoomable;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * Zoomable drawee view that only supplies its own log tag and controller; every
 * constructor passes its arguments straight to the parent.
 */
public class ZoomableImageView extends ZoomableDraweeView {
    private static final Class<?> CLASS_TAG = ZoomableImageView.class;

    public ZoomableImageView(Context context, GenericDraweeHierarchy generateDraweeHierarchy) {
        super(context, generateDraweeHierarchy);
    }

    public ZoomableImageView(Context context) {
        super(context);
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Class<?> getLogTag() {
        return CLASS_TAG;
    }

    /**
     * The controller for this view always comes from AnimatedZoomableController.newInstance().
     */
    @Override
    protected ZoomableController createController() {
        return AnimatedZoomableController.newInstance();
    }

}
