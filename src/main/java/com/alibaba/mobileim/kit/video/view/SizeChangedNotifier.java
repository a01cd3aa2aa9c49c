package com.alibaba.mobileim.kit.video.view;

import android.view.View;

/**
 * A view that tells a listener when its size changes.
 */
public interface SizeChangedNotifier {

    interface Listener {
        void onSizeChanged(View view, int w, int h, int oldw, int oldh);
    }

    void setOnSizeChangedListener(Listener listener);
}
