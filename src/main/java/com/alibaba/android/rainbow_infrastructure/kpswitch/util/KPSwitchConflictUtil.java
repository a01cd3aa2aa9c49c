package com.alibaba.android.rainbow_infrastructure.kpswitch.util;

import android.view.View;

/**
 * Lets a button switch between the soft keyboard and a panel (e.g. emoji) in its place.
 */
public class KPSwitchConflictUtil {

    public interface SwitchClickListener {
        /**
         * switchToPanel: true when the panel is now shown, false when the keyboard is.
         */
        void onClickSwitch(boolean switchToPanel);
    }

    /**
     * A click on switchButton shows the panel (keyboard hidden) or, when the panel is showing, the
     * keyboard for focusView (panel hidden). Touching focusView while the panel shows brings the
     * keyboard back.
     */
    public static void attach(final View panel, View switchButton, final View focusView,
                              final SwitchClickListener listener) {
        if (switchButton != null) {
            switchButton.setOnClickListener(v -> {
                boolean toPanel = panel.getVisibility() != View.VISIBLE;
                if (toPanel) {
                    showPanel(panel, focusView);
                } else {
                    showKeyboard(panel, focusView);
                }
                if (listener != null) {
                    listener.onClickSwitch(toPanel);
                }
            });
        }
        if (focusView != null) {
            focusView.setOnClickListener(v -> {
                if (panel.getVisibility() == View.VISIBLE) {
                    showKeyboard(panel, focusView);
                    if (listener != null) {
                        listener.onClickSwitch(false);
                    }
                }
            });
        }
    }

    public static void showPanel(View panel, View focusView) {
        KeyboardUtil.setPanelHeight(panel, KeyboardUtil.getKeyboardHeight(panel.getContext()));
        panel.setVisibility(View.VISIBLE);
        if (focusView != null) {
            KeyboardUtil.hideKeyboard(focusView);
        }
    }

    public static void showKeyboard(View panel, View focusView) {
        panel.setVisibility(View.GONE);
        if (focusView != null) {
            KeyboardUtil.showKeyboard(focusView);
        }
    }
}
