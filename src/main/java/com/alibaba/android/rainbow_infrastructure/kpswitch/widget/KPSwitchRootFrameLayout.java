package com.alibaba.android.rainbow_infrastructure.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of a screen whose input area switches between keyboard and panel.
 */
public class KPSwitchRootFrameLayout extends FrameLayout {

    public KPSwitchRootFrameLayout(Context context) {
        super(context);
    }

    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KPSwitchRootFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
