/*
 * Keeps an activity's content view sized above the soft keyboard. The constructor attaches a
 * global-layout listener to the first child of the android content frame. On each layout pass,
 * onLayoutChanged compares the window's visible display height with the last height it saw. When
 * the height changed, the root view height minus the navigation bar height is taken as the usable
 * height, and the content's layout height is set to either the visible height or the full usable
 * height.
 */
package com.alibaba.android.luffy.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alibaba.android.RBApplication;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class KeyboardAssist {
    private FrameLayout.LayoutParams contentParams;
    private View contentView;
    private int lastVisibleHeight;
    /**
     * Read once per instance and subtracted from the root view height on every change.
     */
    private int navBarHeight = DisplayUtils.getNavigationBarHeight(RBApplication.getInstance());

    public static void assistActivity(Activity activity) {
        new KeyboardAssist(activity);
    }

    private KeyboardAssist(Activity activity) {
        // The content frame must already have a first child whose params are
        // FrameLayout.LayoutParams, because those params are cast below and then mutated on every
        // change.
        this.contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                KeyboardAssist.this.onLayoutChanged();
            }
        });
        this.contentParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
    }

    private int visibleHeight() {
        Rect r = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }

    private void onLayoutChanged() {
        int currentVisibleHeight = visibleHeight();
        // Skipping an unchanged height stops a loop: requestLayout below starts another layout
        // pass, and that pass sees the same height and does nothing.
        if (currentVisibleHeight != this.lastVisibleHeight) {
            int usableHeightSansKeyboard = this.contentView.getRootView().getHeight() - this.navBarHeight;
            int heightDifference = usableHeightSansKeyboard - currentVisibleHeight;
            // The keyboard counts as open only when it covers more than a quarter of the usable
            // height. With usable 2000 and visible 1200, the difference of 800 exceeds 500, so the
            // height becomes 1200. With visible 1900, the difference is 100, so the height goes
            // back to 2000.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                this.contentParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                this.contentParams.height = usableHeightSansKeyboard;
            }
            this.contentView.requestLayout();
            this.lastVisibleHeight = currentVisibleHeight;
        }
    }
}
