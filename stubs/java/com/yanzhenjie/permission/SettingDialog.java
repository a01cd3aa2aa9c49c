// Stand-in for AndPermission's SettingDialog: tells that a permission is off and offers the app's
// settings page (opened for a result with the request code).
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class SettingDialog {
    private final AlertDialog.Builder builder;

    SettingDialog(final Activity activity, final int requestCode) {
        builder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.permission_title_permission_failed)
                .setMessage(R.string.permission_message_permission_failed)
                .setPositiveButton(R.string.permission_setting, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), requestCode))
                .setNegativeButton(R.string.permission_cancel, null);
    }

    public SettingDialog setTitle(int title) { builder.setTitle(title); return this; }
    public SettingDialog setMessage(int message) { builder.setMessage(message); return this; }
    public SettingDialog setMessage(String message) { builder.setMessage(message); return this; }

    public SettingDialog setPositiveButton(int text) {
        builder.setPositiveButton(text, null);
        return this;
    }

    public SettingDialog setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public void show() {
        builder.show();
    }
}
