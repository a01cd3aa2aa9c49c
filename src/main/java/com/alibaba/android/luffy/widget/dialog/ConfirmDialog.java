/*
 * Wraps AlertDialog.Builder: the title goes straight to the builder, while the button texts and
 * listeners are stored and applied only in create.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a confirm and a cancel button.
 */
public class ConfirmDialog {

    /**
     * The setters return this so they can be chained; call create last, because settings made
     * after it don't reach the dialog it returned.
     */
    public static class AlertDialogBuilder {
        private final AlertDialog.Builder builder;
        private String positiveMessage;
        private String negativeMessage;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public AlertDialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public AlertDialogBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public AlertDialogBuilder setPositiveMessage(String message) {
            positiveMessage = message;
            return this;
        }

        public AlertDialogBuilder setNegativeMessage(String message) {
            negativeMessage = message;
            return this;
        }

        public AlertDialogBuilder setPositiveListener(DialogInterface.OnClickListener listener) {
            positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeListener(DialogInterface.OnClickListener listener) {
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            // The buttons use whatever values are stored at this point; with a null listener, a
            // button only dismisses the dialog.
            builder.setPositiveButton(positiveMessage, positiveListener);
            builder.setNegativeButton(negativeMessage, negativeListener);
            return builder.create();
        }
    }
}
