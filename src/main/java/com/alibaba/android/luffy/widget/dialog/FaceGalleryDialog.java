/*
 * Shows a plain centered Dialog with a start action, optional negative and never-ask actions, and
 * a close icon. The static build factories inflate face_gallery_alert_dialog, hand the view to the
 * private constructor, and attach it as match-parent content. Every button routes to one onClick,
 * which calls the matching listener and then cancels the dialog. setCancelable also shows or hides
 * the close icon, and show refuses to run for a finishing or destroyed Activity.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;

public class FaceGalleryDialog extends Dialog implements View.OnClickListener {

    private final View closeView;
    private final TextView startNowView;
    private final TextView negativeOptionView;
    private final TextView neverAskView;

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private View.OnClickListener neverAskListener;

    private Context context;

    /**
     * The view must already be inflated from the dialog's layout: each of the four ids is looked
     * up and given this as its click listener.
     */
    private FaceGalleryDialog(@NonNull Context context, @StyleRes int themeResId, View view) {
        super(context, themeResId);
        closeView = view.findViewById(R.id.fgad_close);
        closeView.setOnClickListener(this);
        startNowView = view.findViewById(R.id.fgad_start_now);
        startNowView.setOnClickListener(this);
        negativeOptionView = view.findViewById(R.id.fgad_negative_option);
        negativeOptionView.setOnClickListener(this);
        neverAskView = view.findViewById(R.id.fgad_never_ask);
        neverAskView.setOnClickListener(this);
        this.context = context;
    }

    /**
     * Uses whatever Activity is on top of ActivityStack as the dialog's context.
     */
    public static FaceGalleryDialog build(View.OnClickListener listener) {
        return build(ActivityStack.getInstance().getTopActivity(), listener);
    }

    public static FaceGalleryDialog build(Context context) {
        View view = View.inflate(context, R.layout.face_gallery_alert_dialog, null);
        FaceGalleryDialog dialog = new FaceGalleryDialog(context, R.style.RBDialog, view);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    public static FaceGalleryDialog build(Context context, View.OnClickListener listener) {
        FaceGalleryDialog dialog = build(context);
        dialog.positiveListener = listener;
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // The close icon has no case, so for it only the cancel below runs. For the other buttons
        // the listener fires first, and a missing listener is simply skipped.
        int id = view.getId();
        switch (id) {
            case R.id.fgad_start_now:
                if (positiveListener != null) {
                    positiveListener.onClick(view);
                }
                break;
            case R.id.fgad_negative_option:
                if (negativeListener != null) {
                    negativeListener.onClick(view);
                }
                break;
            case R.id.fgad_never_ask:
                if (neverAskListener != null) {
                    neverAskListener.onClick(view);
                }
                break;
        }
        // Every click ends in cancel, which in Dialog runs any cancel listener before dismissing.
        cancel();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // INVISIBLE rather than GONE, so the icon keeps its space in the layout when the dialog is
        // not cancelable.
        closeView.setVisibility(cancelable ? View.VISIBLE : View.INVISIBLE);
    }

    public FaceGalleryDialog setNegativeItem(int res, View.OnClickListener listener) {
        // Calling this is what makes the negative option visible and gives it its text.
        negativeOptionView.setVisibility(View.VISIBLE);
        negativeOptionView.setText(res);
        this.negativeListener = listener;
        return this;
    }

    public FaceGalleryDialog setNeverAskItem(int res, View.OnClickListener listener) {
        neverAskView.setVisibility(View.VISIBLE);
        // A res of 0 or less keeps the layout's own text and only shows the option and sets its
        // listener.
        if (res > 0) {
            neverAskView.setText(res);
        }
        this.neverAskListener = listener;
        return this;
    }

    public FaceGalleryDialog setPositiveItem(int res, View.OnClickListener listener) {
        startNowView.setText(res);
        this.positiveListener = listener;
        return this;
    }

    /**
     * Same guards as other dialogs: no window, or a finishing or destroyed host Activity, means
     * nothing is shown. The window then wraps its content and is centered.
     */
    @Override
    public void show() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity hostActivity = (Activity) context;
            if (hostActivity.isFinishing() || hostActivity.isDestroyed()) {
                return;
            }
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        super.show();
    }
}
