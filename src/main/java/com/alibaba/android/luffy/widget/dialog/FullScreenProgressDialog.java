/*
 * A dialog whose window is transparent and fills the screen, with a ProgressBar in the centre;
 * because it can't be cancelled, back presses and outside taps don't close it and the caller must
 * dismiss it.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over the whole screen that blocks touches while work runs; it can't be cancelled.
 */
public class FullScreenProgressDialog extends Dialog {

    public FullScreenProgressDialog(Context context) {
        super(context);
        // Dialog features must be requested before content is added, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout content = new FrameLayout(context);
        content.addView(new ProgressBar(context), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(content);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window is sized to match its parent on both axes, so the dialog covers the whole
            // screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
