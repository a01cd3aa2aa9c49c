package com.alibaba.mobileim.utility;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.sdk.android.R;

/**
 * Microphone checks of voice recording.
 */
public class AudioUtils {

    /**
     * True when the app may not record audio.
     */
    public static boolean noMicroPhonePermission() {
        return IMChannel.getApplication() != null
                && ContextCompat.checkSelfPermission(IMChannel.getApplication(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tells the user, on the handler's thread, that the microphone can't be used and must be
     * allowed in the settings.
     */
    public static void checkAlertNoMicroPhonePermission(Handler handler, final Activity activity) {
        if (activity == null || handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.aliwx_no_microphone_permission)
                        .setPositiveButton(R.string.aliyw_common_confirm, null)
                        .show();
            }
        });
    }
}
