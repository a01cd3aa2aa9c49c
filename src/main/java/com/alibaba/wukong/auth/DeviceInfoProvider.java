package com.alibaba.wukong.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.alibaba.wukong.utils.Utils;

import java.util.UUID;

/**
 * The device id the IM server knows this install by (made once and kept in the app's preferences,
 * replaced when the server resets it) and the signature digest of the app.
 */
public final class DeviceInfoProvider {
    private static final String PREFS = "wk_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private DeviceInfoProvider() {
    }

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    public static synchronized void setDeviceId(Context context, String deviceId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    /**
     * MD5 hex of the app's first signing certificate; null when the package has none.
     */
    @SuppressWarnings("deprecation")
    public static String getSignature(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return Utils.digestToHex(signatures[0].toByteArray(), "MD5");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
