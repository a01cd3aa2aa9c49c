/*
 * Defines a centered guide dialog for camera scaling that cannot be dismissed by the user. Callers
 * create a Builder with a Context and call its Builder() method, which inflates the guide layout
 * and returns a dialog locked against back-press and outside-touch dismissal. That dialog stays up
 * until code calls dismiss or cancel on it.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.dialog.BottomDialog;

public class CameraScaleGuideDialog extends BottomDialog {

    public CameraScaleGuideDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns CENTER so the dialog sits in the middle of the screen rather than using whatever
     * gravity BottomDialog would otherwise supply.
     */
    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflates the guide layout with no parent, attaches it full-size to a dialog styled with
         * RBDialog, and disables both cancel paths before returning it unshown; the caller must
         * call show().
         */
        public CameraScaleGuideDialog Builder() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            CameraScaleGuideDialog dialog = new CameraScaleGuideDialog(context,R.style.RBDialog);
            View mView = inflater.inflate(R.layout.dialog_camera_scale_guide, null);
            dialog.addContentView(mView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.setContentView(mView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
