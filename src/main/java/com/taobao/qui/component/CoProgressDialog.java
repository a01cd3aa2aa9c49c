/*
 * Replaces ProgressDialog's look with a layout holding a spinning image and an optional message.
 * The message is stored so it can be set before show. show installs the layout, looks up the views
 * and applies the stored message, and dismiss stops the spin before closing.
 */
package com.taobao.qui.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.qui.R;

public class CoProgressDialog extends ProgressDialog{
    private static final int DURATION = 1000;

    private TextView messageView;
    private ImageView progressView;
    private CharSequence message;

    public CoProgressDialog(Context context) {
        super(context, R.style.ProgressDialog);
    }


    @Override
    public void setMessage(CharSequence message) {
        // Before show, messageView is null, so the text is only stored. Empty or null text hides
        // the view.
        this.message = message;
        if (messageView != null) {
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
        }
    }

    public void setMessage(int resId) {
        // Non-positive ids are ignored and the previous message is kept.
        if (resId > 0) {
            this.message = getContext().getString(resId);
            if (messageView != null) {
                messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
                messageView.setText(message);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show so that this layout replaces the one the base class installs when
        // the dialog is first created.
        setContentView(R.layout.qui_progress_dialog);
        setCanceledOnTouchOutside(false);

        messageView = (TextView) findViewById(R.id.text_view);
        setMessage(message);

        progressView = (ImageView) findViewById(R.id.progress_bar);
        // Spins a full circle around the image's center every DURATION ms at constant speed,
        // repeating until dismiss clears the animation.
        Animation rotateAnimation = new RotateAnimation(
                0.0f,
                360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(DURATION);
        progressView.startAnimation(rotateAnimation);
    }

    @Override
    public void dismiss() {
        if (progressView != null) {
            progressView.clearAnimation();
        }
        super.dismiss();
    }
}
