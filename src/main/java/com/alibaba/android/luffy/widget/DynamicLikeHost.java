/*
 * Host contract that supplies a ViewGroup container and accepts added or removed DynamicLikeView
 * instances.
 */
package com.alibaba.android.luffy.widget;

import android.view.ViewGroup;

public interface DynamicLikeHost {

    ViewGroup getContainer();

    void addDynamicLikeView(DynamicLikeView v);

    void removeDynamicLikeView(DynamicLikeView v);

}
