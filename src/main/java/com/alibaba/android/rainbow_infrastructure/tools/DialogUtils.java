package com.alibaba.android.rainbow_infrastructure.tools;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Builders for the app's plain alert dialogs.
 */
public class DialogUtils {

    /**
     * A light alert dialog builder; cancelable tells whether Back and outside touches close it.
     */
    public static AlertDialog.Builder getAlertDialog(Context context, boolean cancelable) {
        return new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setCancelable(cancelable);
    }
}
