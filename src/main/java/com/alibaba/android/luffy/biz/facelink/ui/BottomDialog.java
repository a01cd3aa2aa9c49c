/*
 * Shows a dialog pinned to the bottom edge at full width, and builds one operation sheet to put in
 * it. OperationDialogBuilder collects a message and two flags. create() then inflates the sheet,
 * picks the show/hide label and which rows appear, and wires each action row to an
 * OperationListener callback followed by dismissal. show() sets the window position and size
 * first, and it does nothing when there is no window or when the host Activity is finishing or
 * destroyed. The listener is read at click time, so it may be set before or after create().
 */
package com.alibaba.android.luffy.biz.facelink.ui;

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

/**
 * 底部弹窗
 */
public class BottomDialog extends Dialog {

    /**
     * Kept only so show() can test whether the host is a dying Activity; any other Context type
     * skips that test.
     */
    private Context               context;

    public BottomDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public BottomDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected BottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    public void show() {
        // With no window the method returns quietly, so the dialog stays hidden instead of
        // throwing.
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Attaching a dialog window to a finishing or destroyed Activity fails on Android, so the
        // show request is dropped.
        if ((context instanceof Activity)
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        // The attributes change before super.show(), so the dialog's first frame already spans the
        // full width at the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;//宽度
        window.setAttributes(lp);
        super.show();
    }

    public static class OperationDialogBuilder {

        private Context context;
        private String message;
        /**
         * When true, create() hides the reply and mask-off rows; when false, it makes them
         * visible.
         */
        private boolean isSelfAddLabel;
        /**
         * Picks the homepage row label: true gives the dismiss text, false gives the show text.
         */
        private boolean isShow;

        private TextView    messageView;

		/**
		 * With no listener, the four action rows do nothing and the dialog stays open; only cancel
		 * still closes it.
		 */
		private OperationListener listener;

        public OperationDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public OperationDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public OperationDialogBuilder setIsSelfAddLabel(boolean isSelfAddLabel) {
            this.isSelfAddLabel = isSelfAddLabel;
            return this;
        }

        public OperationDialogBuilder setIsShow(boolean isShow) {
            this.isShow = isShow;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public BottomDialog create() {
            // Each call builds a new dialog and overwrites messageView. The flags and message are
            // read once here, so later setter calls affect only dialogs created later.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final BottomDialog dialog = new BottomDialog(context, R.style.RBDialog);
            View layout = inflater.inflate(R.layout.dialog_label_operation, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // set the dialog message
            messageView = (TextView) layout.findViewById(R.id.tv_label_operation);
            TextView labelOperationMaskOff = layout.findViewById(R.id.tv_label_operation_mask_off);
            TextView labelOperationReply = layout.findViewById(R.id.tv_label_operation_reply);
            TextView labelOperationShowHP = layout.findViewById(R.id.tv_label_operation_show_hp);

            if (isShow) {
                labelOperationShowHP.setText(context.getString(R.string.label_operate_dismiss_hp));
            } else {
                labelOperationShowHP.setText(context.getString(R.string.label_operate_show_hp));
            }

            if (isSelfAddLabel) {
                labelOperationReply.setVisibility(View.GONE);
                labelOperationMaskOff.setVisibility(View.GONE);
            } else {
                labelOperationReply.setVisibility(View.VISIBLE);
                labelOperationMaskOff.setVisibility(View.VISIBLE);
            }

            // Each action row first calls its callback, then dismisses, and does both only when a
            // listener is set.
            labelOperationShowHP.setOnClickListener(v -> {
                if (listener != null) {
                	listener.onItemShowHomePage();
                    dialog.dismiss();
                }
            });

            labelOperationReply.setOnClickListener(v -> {
                if (listener != null) {
                	listener.onItemReply();
                    dialog.dismiss();
                }
            });

            labelOperationMaskOff.setOnClickListener(v -> {
                if (listener != null) {
                	listener.onItemMaskOff();
                    dialog.dismiss();
                }
            });

            layout.findViewById(R.id.tv_label_operation_delete).setOnClickListener(v -> {
                if (listener != null) {
                	listener.onItemDelete();
                    dialog.dismiss();
                }
            });

            // Cancel closes the dialog whether or not a listener exists and sends no callback.
            layout.findViewById(R.id.tv_label_operation_cancel).setOnClickListener(v -> dialog.dismiss());

            // A null or empty message leaves the text the layout gives the message view.
            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
            }
            dialog.setContentView(layout);
            // Back press and outside touches close the dialog without calling any
            // OperationListener method.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        public OperationDialogBuilder setOnItemClickListener(OperationListener listener) {
            this.listener = listener;
            return this;
        }

    }
    
    /**
     * One callback per action row, each called on click just before the dialog dismisses.
     */
    public interface OperationListener {
    	
    	void onItemMaskOff();
    	
    	void onItemReply();
    	
    	void onItemShowHomePage();
    	
    	void onItemDelete();
    }
}
