/*
 * Builds a bottom-anchored dialog spanning the screen width, with a title, an optional message and
 * an optional custom view placed in a fixed layout. The Builder collects these values. build
 * inflates the layout, fills it and wires the left button to the dialog's onClick, which hides the
 * dialog and then forwards the click to the listener the builder held.
 */
package com.taobao.qui.component;

import android.app.Dialog;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.taobao.qui.R;

public class CoPopupDialog extends Dialog implements View.OnClickListener {
    private View.OnClickListener clickListener;

    CoPopupDialog(@NonNull Context context, @StyleRes int theme) {
        super(context, theme);
    }

    @Override
    public void onClick(View v) {
        // build wires only the left button to this listener, so every click arriving here hides
        // the dialog before the caller's listener runs.
        if (v.getId() == R.id.button_left) {
            hide();
        }
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public static class Builder {
        private String title;
        private String message;
        private View contentView;
        private View.OnClickListener clickListener;

        /**
         * Private, so builders are obtained only through builder().
         */
        private Builder() {
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public CoPopupDialog build(Context context) {
            CoPopupDialog popup = new CoPopupDialog(context, R.style.AlertDialog);
            View view = LayoutInflater.from(context).inflate(R.layout.qui_pop_dialog, null);
            popup.setContentView(view);
            Window window = popup.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.PopupDialog_Animation);
            ((TextView) view.findViewById(R.id.text_title)).setText(title);
            // The message view is switched to visible only when a message was given.
            if (message != null) {
                TextView messageView = (TextView) view.findViewById(R.id.text_message);
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }
            if (contentView != null) {
                ((FrameLayout) view.findViewById(R.id.content_view)).addView(contentView);
            }
            view.findViewById(R.id.button_left).setOnClickListener(popup);
            popup.clickListener = clickListener;
            // The window spans the full display width in pixels at x 0, and its height wraps the
            // content.
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.x = 0;
            wl.width = context.getResources().getDisplayMetrics().widthPixels;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wl);
            return popup;
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
