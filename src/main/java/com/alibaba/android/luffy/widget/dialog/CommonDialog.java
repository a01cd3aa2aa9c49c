/*
 * A bottom-anchored, full-width Android dialog plus a builder that fills it with a two-button
 * layout and an optional title. The builder collects texts, colors and click listeners through
 * chained setters. Its create() inflates the layout and wires each button to call its listener and
 * then cancel the dialog. show() adds guards and window setup on top of Dialog.show(): it skips
 * showing when there is no window or the owning activity is going away. When setFullScreenDialog()
 * was called first, it also applies immersive mode around the show call.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;

public class CommonDialog extends Dialog {

    /**
     * Kept so show() can check whether an Activity owner is finishing or destroyed.
     */
    private Context context;

    public CommonDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Set only by setFullScreenDialog(), which must be called before show() to take effect.
     */
    private boolean fullScreen = false;

    public void setFullScreenDialog() {
        fullScreen = true;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window == null) return;
        // Showing a dialog on a finishing or destroyed activity fails with a window token error,
        // so such calls are dropped silently.
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) return;
        }
        // Keeping the window unfocusable while it is attached stops it from taking focus before
        // immersive mode is applied; the flag is cleared again after super.show().
        if (fullScreen) window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Every call overrides the theme's placement: the window sits at the bottom, spans the
        // screen width and is as tall as its content.
        window.setGravity(Gravity.BOTTOM);
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        super.show();
        if (fullScreen){
            BaseDialog.fullScreenImmersive(window.getDecorView());
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    public CommonDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected CommonDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public static class Builder{
        private Context context;
        private String title;
        private String positiveMessage;
        private String negativeMessage;
        /**
         * -1 means no color was set, so the layout's own color stays. Opaque white is also -1 as
         * an int (0xFFFFFFFF), so it can't be chosen through this field.
         */
        private int positiveColor = -1;
        private int negativeColor = -1;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public CommonDialog create(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.RBDialog);

            // instantiate the dialog with the custom style
            View layout;

            // An empty or null title picks the layout without a title view.
            if (TextUtils.isEmpty(title))
            {
                layout = inflater.inflate(R.layout.dialog_normal, null);
            } else
            {
                layout = inflater.inflate(R.layout.dialog_normal_withtitle, null);
            }



            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.addContentView(layout, params);
            positiveButton = (TextView) layout.findViewById(R.id.dn_positive);
            negativeButton = (TextView) layout.findViewById(R.id.dn_negative);
            negativeButton.setText(negativeMessage);

            if(negativeColor != -1){
                negativeButton.setTextColor(negativeColor);
            }

            positiveButton.setText(positiveMessage);

            if(positiveColor != -1){
                positiveButton.setTextColor(positiveColor);
            }

            // Each button first calls its listener, if any, with the dialog and the matching
            // BUTTON_ constant. It then cancels the dialog, which also runs any cancel listener
            // set on it.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(positiveListener != null){
                        positiveListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
                    }
                    dialog.cancel();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(negativeListener != null){
                        negativeListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
                    }
                    dialog.cancel();
                }
            });
            titleView = (TextView) layout.findViewById(R.id.dn_title);
            // The null check lets a layout without a dn_title view pass.
            if (titleView != null)
            {
                titleView.setText(title);
            }

            dialog.setContentView(layout);

            return dialog;
        }

        private TextView positiveButton;

        private TextView negativeButton;

        private TextView titleView;

        public Builder setColorNegative(int negativeColor){
            this.negativeColor = negativeColor;
            return this;
        }

        public Builder setColorPositive(int positiveColor){
            this.positiveColor = positiveColor;
            return this;
        }

        public Builder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setNegativeMessage(String negativeMessage){
            this.negativeMessage = negativeMessage;
            return this;
        }

        public Builder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setPositiveMessage(String positiveMessage){
            this.positiveMessage = positiveMessage;
            return this;
        }

        /**
         * Resolves the string resource at once, so the builder's context must be valid when this
         * is called.
         */
        public Builder setTitle(int messageID){
            this.title = context.getString(messageID);
            return this;
        }

        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }


    }
}
