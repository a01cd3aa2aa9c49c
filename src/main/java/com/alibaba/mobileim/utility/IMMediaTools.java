package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;

/**
 * Opens the camera to take a photo into a file; the result comes back to the fragment under the
 * request code.
 */
public class IMMediaTools {

    /** The app's file provider (AndroidManifest.xml), which hands the file to the camera. */
    private static final String FILE_PROVIDER_AUTHORITY = "com.alibaba.android.luffy.fileprovider";

    public static void startCameraActivity(Activity activity, Fragment fragment, File imageFile, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, imageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            WxLog.w("IMMediaTools", "no camera", e);
        }
    }
}
