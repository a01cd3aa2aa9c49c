/*
 * Alert dialog whose views and content live in a CoDialogController. The Builder gathers the
 * title, message, buttons, items and cancel settings into the controller's params, and create
 * applies them to a new dialog. The controller exists from the constructor on and is filled before
 * the dialog is shown, but it only installs its views in onCreate. setTitle and setMessage pass
 * through to it, so they can be called either before or after showing.
 */
package com.taobao.qui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.taobao.qui.R;

/**
 * The kit's alert dialog: title, message, up to three buttons or a list of items, laid out by
 * {@link CoDialogController}. Made through {@link Builder}.
 */
public class CoAlertDialog extends Dialog implements DialogInterface {

    /**
     * Made once per dialog in the constructor; the Builder reaches it directly, through the same
     * outer class, to apply its params.
     */
    private final CoDialogController controller;

    protected CoAlertDialog(Context context) {
        super(context, R.style.AlertDialog);
        // getContext() is the context themed by R.style.AlertDialog, which the super call set up,
        // and getWindow() is already available here, so the controller gets both before onCreate.
        controller = new CoDialogController(getContext(), this, getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built only now, at the first show, from whatever the params and setters
        // have put into the controller before this point.
        controller.installContent();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The super call keeps the window's own title; the controller updates the title it lays
        // out itself.
        controller.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        controller.setMessage(message);
    }

    public static class Builder {

        /**
         * Holds every setting until create; the builder itself makes no dialog before then.
         */
        private final CoDialogController.AlertParams params;

        public Builder(Context context) {
            params = new CoDialogController.AlertParams(context);
        }

        public Builder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            params.title = params.context.getText(titleId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            params.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            params.message = params.context.getText(messageId);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // Resolves the id with the builder's context and then goes through the CharSequence
            // overload, so both forms store the text and the listener in the same way.
            return setPositiveButton(params.context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.negativeButtonText = text;
            params.negativeButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(params.context.getText(textId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            params.items = items;
            params.itemsClickListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            params.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            params.cancelListener = listener;
            return this;
        }

        public CoAlertDialog create() {
            CoAlertDialog dialog = new CoAlertDialog(params.context);
            // The params go into the controller before the dialog is shown, so installContent in
            // onCreate sees them.
            params.apply(dialog.controller);
            dialog.setCancelable(params.cancelable);
            // Touching outside cancels only when the dialog is cancelable as well; with cancelable
            // false, outside touches never cancel, even if the params allow it.
            dialog.setCanceledOnTouchOutside(params.cancelable && params.canceledOnTouchOutside);
            dialog.setOnCancelListener(params.cancelListener);
            // A null key listener is not passed on, so the dialog keeps whatever key handling it
            // already has.
            if (params.keyListener != null) {
                dialog.setOnKeyListener(params.keyListener);
            }
            return dialog;
        }

        /**
         * Shorthand for create followed by show; it returns the dialog so the caller can dismiss
         * it later.
         */
        public CoAlertDialog show() {
            CoAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
