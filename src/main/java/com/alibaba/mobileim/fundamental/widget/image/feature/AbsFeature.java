package com.alibaba.mobileim.fundamental.widget.image.feature;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A piece of behaviour added to a view (its host): the host hands it its construction
 * attributes and calls the callbacks the feature implements.
 */
public abstract class AbsFeature<T extends View> {

    private T mHost;

    public void setHost(T host) {
        mHost = host;
    }

    public T getHost() {
        return mHost;
    }

    /** Reads the feature's attributes when the host is made from a layout. */
    public abstract void constructor(Context context, AttributeSet attrs, int defStyle);
}
