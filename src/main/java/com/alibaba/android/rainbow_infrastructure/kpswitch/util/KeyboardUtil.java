/*
 * Watches an activity's content view through a global layout listener. On each layout pass it
 * measures how much of the window the keyboard hides. While the keyboard counts as shown, it
 * stores that height in preferences and resizes the panel to it. It tells the listener only when
 * the shown or hidden state changes. attach must be paired with detach on the returned listener to
 * unregister it. getKeyboardHeight reads the stored height back, so a panel shown before any
 * keyboard has appeared still gets a size. showKeyboard and hideKeyboard drive the input method
 * directly.
 */
package com.alibaba.android.rainbow_infrastructure.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

/**
 * Watches the soft keyboard of an activity: tells when it shows or hides and keeps its last height,
 * so that an emoji panel can take the keyboard's place at the same height.
 */
public class KeyboardUtil {
    /**
     * Preferences key for the last measured keyboard height in pixels; the read default of 0 means
     * nothing has been stored yet.
     */
    private static final String KEY_KEYBOARD_HEIGHT = "key_kpswitch_keyboard_height";
    /**
     * Fallback height in dp, used only until a keyboard height has been stored.
     */
    private static final int DEFAULT_KEYBOARD_HEIGHT_DP = 250;

    public interface OnKeyboardShowingListener {
        void onKeyboardShowing(boolean isShowing);
    }

    /**
     * The keyboard counts as shown while it covers more than a fifth of the window. The returned
     * listener is what detach takes.
     */
    public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity, final View panel,
                                                                 final OnKeyboardShowingListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last state reported, starting false, so a first layout with the keyboard hidden
            // reports nothing.
            private boolean showing;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int windowHeight = content.getRootView().getHeight();
                // The part of the window below the visible frame, e.g. a root 2000 px tall with
                // visible bottom at 1200 gives 800.
                int keyboardHeight = windowHeight - visible.bottom;
                // Threshold of a fifth of the window: with a 2000 px window, 800 > 400 counts as
                // shown, while a 100 px strip stays under it.
                boolean nowShowing = keyboardHeight > windowHeight / 5;
                if (nowShowing) {
                    // Stored and applied on every layout pass while shown, so a keyboard that
                    // changes height also resizes the panel.
                    saveKeyboardHeight(activity, keyboardHeight);
                    if (panel != null) {
                        setPanelHeight(panel, keyboardHeight);
                    }
                }
                // Only transitions reach the listener; repeated layouts in the same state are
                // silent.
                if (nowShowing != showing) {
                    showing = nowShowing;
                    if (listener != null) {
                        listener.onKeyboardShowing(nowShowing);
                    }
                }
            }
        };
        // Registered on the observer of content; detach looks content up again from the activity,
        // so it must be given the same activity.
        content.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return layoutListener;
    }

    public static void detach(Activity activity, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        activity.findViewById(android.R.id.content).getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * The height the keyboard had when last shown, else a default.
     */
    public static int getKeyboardHeight(Context context) {
        int saved = PreferenceUtils.getInstance().getInt(KEY_KEYBOARD_HEIGHT, 0);
        // Any stored value above 0 wins; a stored 0 or a missing key falls back to the dp default.
        return saved > 0 ? saved : SystemUtils.dp2px(context, DEFAULT_KEYBOARD_HEIGHT_DP);
    }

    private static void saveKeyboardHeight(Context context, int height) {
        // Writes only when the height differs, so a layout pass with an unchanged keyboard does
        // not rewrite preferences.
        if (height != PreferenceUtils.getInstance().getInt(KEY_KEYBOARD_HEIGHT, 0)) {
            PreferenceUtils.getInstance().putInt(KEY_KEYBOARD_HEIGHT, height);
        }
    }

    static void setPanelHeight(View panel, int height) {
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // Does nothing when the panel has no layout params yet or already has this height; setting
        // new params makes the panel lay out again.
        if (params != null && params.height != height) {
            params.height = height;
            panel.setLayoutParams(params);
        }
    }

    public static void showKeyboard(View view) {
        // Focus comes first because the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        // Hiding works through the view's window token, so the view passed in should be attached
        // to the window whose keyboard is open.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
