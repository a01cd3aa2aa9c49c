/*
 * Shows a one-button guide dialog. build inflates the layout and routes the button's clicks to the
 * dialog itself. It optionally overrides the button text and background, and stops touches outside
 * from cancelling. A button click dismisses first and then forwards to the listener set with
 * setOnPositiveClickListener. show skips display when there is no window or the hosting Activity
 * is finishing or destroyed; otherwise it centres a wrap-content window before the real show.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;

public class CameraGuideDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View.OnClickListener positiveClickListener;

    public CameraGuideDialog(@NonNull Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * A zero background or btnResId keeps whatever the layout defines for that part.
     */
    public static CameraGuideDialog build(Context context, int background, int btnResId) {
        View view = View.inflate(context, R.layout.dialog_camera_guide, null);
        CameraGuideDialog dialog = new CameraGuideDialog(context, R.style.RBDialog);
        // The content is laid out to match the parent, while show later sizes the window itself to
        // wrap its content.
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView textView = (TextView) view.findViewById(R.id.tv_dialog_button);
        textView.setOnClickListener(dialog);
        if (btnResId != 0) {
            textView.setText(context.getResources().getString(btnResId));
        }
        FrameLayout frameLayout = view.findViewById(R.id.fl_dialog_bg);
        if (background != 0) {
            frameLayout.setBackgroundDrawable(context.getResources().getDrawable(background));
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs before the listener, so the listener sees the dialog already closing and
        // receives the button as its view.
        if (v.getId() == R.id.tv_dialog_button) {
            dismiss();
            if (positiveClickListener != null) {
                positiveClickListener.onClick(v);
            }
        }
    }

    public void setOnPositiveClickListener(View.OnClickListener listener) {
        positiveClickListener = listener;
    }

    @Override
    public void show() {

        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        Context context = this.context;
        // Only an Activity context can be checked for finishing or destroyed; other contexts go
        // straight on to showing.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                // Returning here makes show() a silent no-op, so callers get no signal that the
                // dialog did not appear.
                return;
            }
        }

        // Window attributes are written before super.show() so the first layout already uses
        // centre gravity and wrap-content size.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        super.show();
    }

}
