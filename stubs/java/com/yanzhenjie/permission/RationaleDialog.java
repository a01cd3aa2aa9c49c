// Stand-in for AndPermission's RationaleDialog: explains the request; go on resumes it, cancel gives it up.
package com.yanzhenjie.permission;

import android.app.AlertDialog;
import android.content.Context;

public class RationaleDialog {
    private final AlertDialog.Builder builder;

    RationaleDialog(Context context, final Rationale rationale) {
        builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.permission_title_permission_rationale)
                .setMessage(R.string.permission_message_permission_rationale)
                .setPositiveButton(R.string.permission_resume, (dialog, which) -> rationale.resume())
                .setNegativeButton(R.string.permission_cancel, (dialog, which) -> rationale.cancel());
    }

    public RationaleDialog setMessage(int message) { builder.setMessage(message); return this; }

    public void show() {
        builder.show();
    }
}
