/*
 * A dialog anchored to the bottom of the screen, with a title, an optional content view, a left
 * button that hides it and a right action button. Builder collects the texts, listener and content
 * view; build() inflates the layout, fills it in, and sets the window to bottom gravity, the slide
 * animation, full display width and wrap-content height.
 */
package com.taobao.qui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.taobao.qui.R;

/**
 * 底部弹窗Dialog
 */
public class PopDialog extends Dialog implements View.OnClickListener {

    /**
     * Package-private, so callers obtain instances through Builder.
     */
    PopDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Registered only on button_left, which hides the dialog without dismissing it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_left) {
            PopDialog.this.hide();
        }
    }

    public static class Builder {
        private String title;
        private String actionText;
        private View.OnClickListener actionListener;
        private View contentView;

        public Builder actionListener(View.OnClickListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public Builder actionText(String actionText) {
            this.actionText = actionText;
            return this;
        }

        /**
         * Each call creates a new dialog. A content view can join only one of them, because
         * addView requires a view that has no parent yet.
         */
        public PopDialog build(Context context) {
            PopDialog dialog = new PopDialog(context, R.style.AlertDialog);
            View rootView = LayoutInflater.from(context).inflate(R.layout.qui_pop_dialog, null);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.PopupDialog_Animation);
            TextView textView = (TextView)rootView.findViewById(R.id.text_title);
            textView.setText(title);

            if (this.contentView != null) {
                FrameLayout container = (FrameLayout)rootView.findViewById(R.id.content_view);
                container.addView(contentView);
            }

            rootView.findViewById(R.id.button_left).setOnClickListener(dialog);
            TextView actionView = (TextView)rootView.findViewById(R.id.button_right);
            actionView.setText(actionText);
            // The action listener receives the clicked view, not the dialog, and the dialog stays
            // open unless the listener closes it.
            actionView.setOnClickListener(actionListener);

            WindowManager.LayoutParams params = window.getAttributes();
            // Uses the display width in pixels so the dialog spans the full screen.
            params.x = 0;
            params.width = context.getResources().getDisplayMetrics().widthPixels;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            return dialog;
        }

        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Private, so builders come only from PopDialog.builder().
         */
        private Builder() {}
    }
}
