package com.alibaba.mobileim.fundamental.widget;

import androidx.appcompat.app.AlertDialog;
import android.content.Context;

/**
 * The kit's alert dialog.
 */
public class WxAlertDialog extends AlertDialog {

    protected WxAlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        /**
         * A dialog of the given kind (the kit's dialog id) about a conversation and/or message,
         * which a custom UI may read back.
         */
        public Builder(Context context, int dialogId, Object conversation, Object message) {
            super(context);
            this.dialogId = dialogId;
            this.conversation = conversation;
            this.message = message;
        }

        public int dialogId;
        public Object conversation;
        public Object message;
    }
}
