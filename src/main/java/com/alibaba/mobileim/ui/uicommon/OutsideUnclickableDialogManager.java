/*
 * Puts a full-screen, see-through PopupWindow over the activity while a dialog is up, so touches
 * around the dialog are swallowed. The cover is built once by init and reused across dialogs.
 * showDialog shows the cover and then the dialog. dismissDialog closes the dialog and then the
 * cover.
 */
package com.alibaba.mobileim.ui.uicommon;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows a dialog that must be answered: while it is up, a see-through window covers the screen
 * behind it, so touches outside the dialog reach nothing.
 */
public class OutsideUnclickableDialogManager {

    private final Activity mActivity;
    private PopupWindow mPopupWindow;

    public OutsideUnclickableDialogManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must run before showDialog; without it, dialogs still show but nothing covers the screen.
     */
    public void init() {
        View cover = new View(mActivity);
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the cover.
                return true;
            }
        });
        mPopupWindow = new PopupWindow(cover, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(false);
    }

    public void showDialog(Dialog dialog) {
        // Nothing is shown for a null dialog or an activity that is finishing.
        if (dialog == null || mActivity.isFinishing()) {
            return;
        }
        // The cover is shown only if it is not already up, so dialogs shown one after another
        // share one cover.
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The cover is removed even if another dialog shown through this manager is still open.
        dismissmPopupWindow();
    }

    public void dismissmPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
