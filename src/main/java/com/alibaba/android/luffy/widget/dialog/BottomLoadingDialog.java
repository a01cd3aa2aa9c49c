/*
 * Non-dimming, non-cancelable dialog pinned to the bottom of the screen that shows a message and a
 * progress indicator. Its Builder supplies BaseDialog.Builder with the instance, the layout
 * resource and a hook that binds messageView and progressBar from the inflated root; Build casts
 * the result back to this type.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class BottomLoadingDialog extends BaseDialog {

    public TextView messageView;
    public View progressBar;

    public BottomLoadingDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        // Back press cannot close it; only dismiss or dismiss(delay) does.
        setCancelable(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void dismiss(int delay) {
        // Posts to the main looper, so a caller on any thread gets the dismiss on the UI thread
        // after delay milliseconds.
        new Handler(Looper.getMainLooper()).postDelayed(() -> dismiss(), delay);
    }

    public void setProgressVisible(boolean visible) {
        // Needs onCreateView to have bound progressBar first; setText likewise needs messageView.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(@StringRes int resId) {
        messageView.setText(resId);
    }

    public static class Builder extends BaseDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new BottomLoadingDialog(context, R.style.RBDialog);
        }

        public BottomLoadingDialog Build() {
            return (BottomLoadingDialog) build();
        }

        @Override
        public void onCreateView(BaseDialog commonDialog, View rootView) {
            BottomLoadingDialog dialog = (BottomLoadingDialog) commonDialog;
            dialog.messageView = rootView.findViewById(R.id.bld_save_text);
            dialog.progressBar = rootView.findViewById(R.id.bld_save_pbar);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.layout_bottom_loading_dialog;
        }
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
