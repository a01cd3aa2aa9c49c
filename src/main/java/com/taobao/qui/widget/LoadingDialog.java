/*
 * A ProgressDialog that replaces the platform layout with its own view when shown. show() inflates
 * that layout, binds the message and image views, and starts an endless spin on the image, which
 * dismiss() clears. Message text set before show() is kept in a field and applied once the views
 * exist; later calls update the text view directly.
 */
package com.taobao.qui.widget;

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

/**
 * 加载菊花的对话框。
 */
public class LoadingDialog extends ProgressDialog {
    /**
     * Keeps the last message so show() can apply it after inflation; before the first show,
     * setMessage only reaches this field because messageView is still null.
     */
    private CharSequence message;

    private static final int ROTATE_DURATION = 1000;

    private ImageView progressView;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.ProgressDialog);
    }

    @Override
    public void dismiss() {
        if (progressView != null) {
            progressView.clearAnimation();
        }
        super.dismiss();
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
        }
    }

    @Override
    public void show() {
        super.show();
        // The content view is set after super.show(), so the view lookups below only succeed from
        // here on.
        setContentView(R.layout.qui_progress_dialog);
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.text_view);
        setMessage(message);
        progressView = (ImageView) findViewById(R.id.progress_bar);

        // Turns the image 0 to 360 degrees around its own centre (half its width and height),
        // linear, repeated without end, one full turn per ROTATE_DURATION ms, i.e. one turn each
        // second.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(ROTATE_DURATION);
        progressView.startAnimation(rotateAnimation);
    }

    public void setMessage(int messageId) {
        // Ids of zero or less are ignored and leave the previous message in place, so unlike the
        // CharSequence overload this one cannot clear the text.
        if (messageId > 0) {
            message = getContext().getString(messageId);
            if (messageView != null) {
                messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
                messageView.setText(message);
            }
        }
    }
}
