/*
 * Shows a toast with a title and message in a custom layout, on either a white rounded background
 * or an alternate toast background. Every showToast overload funnels into the six-argument form,
 * defaulting to centered gravity, short duration and the white background. A single static
 * instance is kept. Each call cancels and drops the previous toast, builds a fresh one with a
 * newly inflated view, then sets gravity and duration and shows it.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.luffy.R;

public class CustomToast extends Toast {
    /**
     * The toast currently held, or null; replaced on every show.
     */
    private static CustomToast instance;

    public CustomToast(Context context) {
        super(context);
    }

    /**
     * Synchronized on the class so concurrent callers cannot interleave cancelling and creating.
     * Because cancelToast() clears instance, a new CustomToast is created on each call. Exceptions
     * while inflating or binding are printed and swallowed.
     */
    private static synchronized void prepareToast(Context context, CharSequence tile, CharSequence text, boolean
            needWhiteBg) {
        try {
            cancelToast();
            if (instance == null) {
                instance = new CustomToast(context);
            }

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_customize_toast, null);
            LinearLayout llContainer = (LinearLayout) view.findViewById(R.id
                    .ll_toast_bg);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_toast_title);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_toast_message);
            tvTitle.setText(tile);
            tvContent.setText(text);
            if (needWhiteBg) {
                llContainer.setBackgroundResource(R.drawable.bg_white_rect_r_16);
            } else {
                llContainer.setBackgroundResource(R.drawable.ico_customize_toast_bg);
            }
            instance.setView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the held toast and forgets it; does nothing when none is held.
     */
    public static void cancelToast() {
        if (instance != null) {
            instance.cancel();
            instance = null;
        }
    }

    /**
     * 显示吐司
     *
     * @param context 上下文
     * @param tile    标题
     * @param text    文本
     */
    public static void showToast(Context context, CharSequence tile, CharSequence text) {
        showToast(context, tile, text, Gravity.CENTER, Toast.LENGTH_SHORT, true);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void show() {
        super.show();
    }


    /**
     * 显示吐司
     *
     * @param context 上下文
     * @param tile    标题
     * @param text    文本
     * @param needWhiteBg  是否需要设置白色背景
     */
    public static void showToast(Context context, CharSequence tile, CharSequence text, boolean
            needWhiteBg) {
        showToast(context, tile, text, Gravity.CENTER, Toast.LENGTH_SHORT, needWhiteBg);
    }

    /**
     * 显示吐司
     *
     * @param context 上下文
     * @param gravity 位置
     * @param tile    标题
     * @param text    文本
     */
    public static void showToast(Context context, CharSequence tile, CharSequence text, int gravity) {
        showToast(context, tile, text, gravity, Toast.LENGTH_SHORT, true);
    }

    /**
     * 显示吐司
     *
     * @param context  上下文
     * @param tile     标题
     * @param text     文本
     * @param gravity  位置
     * @param duration 显示多久
     * @param needWhiteBg 是否需要设置白色背景
     */
    public static void showToast(Context context, CharSequence tile, CharSequence text, int gravity, int
            duration, boolean needWhiteBg) {
        // Gravity offsets are fixed at 0,0; duration is passed straight to setDuration, as in the
        // Toast.LENGTH_SHORT used by the shorter overloads.
        prepareToast(context, tile, text, needWhiteBg);
        instance.setGravity(gravity, 0, 0);
        instance.setDuration(duration);
        instance.show();
    }
}
