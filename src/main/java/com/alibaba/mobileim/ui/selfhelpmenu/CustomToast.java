package com.alibaba.mobileim.ui.selfhelpmenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

/**
 * A short toast in the middle of the screen that shows the given layout.
 */
public class CustomToast extends Toast {

    public CustomToast(Context context, int layoutId) {
        super(context);
        setView(LayoutInflater.from(context).inflate(layoutId, null));
        setDuration(Toast.LENGTH_SHORT);
        setGravity(Gravity.CENTER, 0, 0);
    }
}
