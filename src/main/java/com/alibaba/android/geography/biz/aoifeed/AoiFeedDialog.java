/*
 * A dialog docked to the bottom of the screen with four tappable text rows, assembled through a
 * nested builder that holds its context only weakly. The builder's setters just store colors and
 * click listeners. create() inflates the layout, applies any colors that were set, and wires each
 * row to call its listener and then cancel the dialog. show() refuses to show when there is no
 * window or the owning activity is going away.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;

import java.lang.ref.WeakReference;

public class AoiFeedDialog extends Dialog {

    /**
     * Kept so show() can check whether the dialog belongs to an Activity that is finishing or
     * destroyed.
     */
    private Context context;

    public AoiFeedDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Returns without showing when there is no window, or when the context is an Activity that is
     * finishing or destroyed. Otherwise the window is pinned to the bottom at full width and
     * content height before the normal show runs.
     */
    @Override
    public void show() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        super.show();
    }

    public static class Builder {
        /**
         * Weak so that a pending builder does not keep the context alive; once the context has
         * been collected, create() returns null instead of a dialog.
         */
        private WeakReference<Context> contextRef;
        private TextView rankView;
        private TextView positiveView;
        private TextView reverseView;
        private TextView negativeView;
        private TextView extraView;
        /**
         * -1 marks a color as unset, so create() keeps the layout's own color. Because -1 as an
         * ARGB int is opaque white, white cannot be applied through these setters.
         */
        private int rankColor = -1;
        private int positiveColor = -1;
        private int reverseColor = -1;
        private DialogInterface.OnClickListener rankListener;
        private DialogInterface.OnClickListener reverseListener;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Each call inflates a fresh layout and rebinds the builder's views to it, so only the
         * most recent dialog's views are held. Colors and listeners are read at this moment; later
         * setter calls do not affect a dialog that was already created.
         */
        public AoiFeedDialog create() {
            if (contextRef.get() == null) {
                return null;
            }
            LayoutInflater inflater = (LayoutInflater) contextRef.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final AoiFeedDialog dialog = new AoiFeedDialog(contextRef.get(), R.style.RBDialog);
            View layout = inflater.inflate(R.layout.dialog_aoi_feed, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            rankView = layout.findViewById(R.id.daf_rank);
            positiveView = layout.findViewById(R.id.daf_positive);
            reverseView = layout.findViewById(R.id.daf_reverse);
            negativeView = layout.findViewById(R.id.daf_negative);

            if(rankColor != -1){
                rankView.setTextColor(rankColor);
            }
            if(reverseColor != -1){
                reverseView.setTextColor(reverseColor);
            }
            if(positiveColor != -1){
                positiveView.setTextColor(positiveColor);
            }

            // Rank, positive and reverse all report BUTTON_POSITIVE, so one listener shared
            // between them cannot tell them apart by the which argument. The dialog is cancelled
            // after the listener runs, and also when no listener is set.
            rankView.setOnClickListener(view -> {
                if (null != rankListener) {
                    rankListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.cancel();
            });

            positiveView.setOnClickListener(view -> {
                if (null != positiveListener) {
                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.cancel();
            });

            reverseView.setOnClickListener(view -> {
                if (null != reverseListener) {
                    reverseListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.cancel();
            });

            // Only this row reports BUTTON_NEGATIVE.
            negativeView.setOnClickListener(view -> {
                if (null != negativeListener) {
                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dialog.cancel();
            });

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Color setters return the builder for chaining and take effect only on the next create().
         */
        public Builder setColorPositive(int color){
            positiveColor = color;
            return this;
        }

        public Builder setColorRank(int color){
            rankColor = color;
            return this;
        }

        public Builder setColorReverse(int color){
            reverseColor = color;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder setRankListener(DialogInterface.OnClickListener listener) {
            rankListener = listener;
            return this;
        }

        public Builder setReverseListener(DialogInterface.OnClickListener listener) {
            reverseListener = listener;
            return this;
        }
    }
}
