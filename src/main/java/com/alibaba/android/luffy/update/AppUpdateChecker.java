/*
 * Reads a remote update config and, when it names a version code higher than the installed one,
 * shows an update prompt on the top activity. Confirming the prompt passes the version and URL to
 * AppUpdateManager, which shows the download dialog. A forced update is prompted on every
 * getUpdateConfig call, has no cancel button and clears cached user data before the download. An
 * optional update is prompted only while the static shownCount is 0, so at most once per process.
 */
package com.alibaba.android.luffy.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.facedegrade.FeatureConfig;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.util.Map;

public class AppUpdateChecker {
    public static AppUpdateChecker instance;
    /**
     * Counts prompts shown across all calls; only the optional path checks it.
     */
    public static int shownCount = 0;

    /**
     * A missing or non-integer code, such as null or "12a", counts as not newer; "120" counts as
     * newer only if the installed code is below 120.
     */
    private boolean isNewerVersion(String versionCode) {
        boolean isNewer = false;
        int code;
        try {
            code = Integer.parseInt(versionCode);
        } catch (Exception e) {
            return isNewer;
        }
        if ((long) code > SystemUtils.getVersionCode(RBApplication.getInstance())) {
            isNewer = true;
        }
        return isNewer;
    }

    private void showUpdateDialog(String downloadUrl, String version, String desc, boolean force) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        final Context context = activity;
        // Stops here when SystemUtils reports the top activity as finishing, so no dialog is
        // attached to a closing window.
        if (SystemUtils.isActivityFinish(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(activity.getString(R.string.app_update_title_text))
                .setMessage(desc)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    if (force) {
                        // A forced update wipes cached user data before the download starts.
                        UserDataCache.deleteAllData();
                    }

                    AppUpdateManager.getUpdateManager().init(version, downloadUrl).showAppDownloadDialog(context, force);
                });
        // Both branches block back and outside dismissal; only the optional update gets a cancel
        // button.
        if (force) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setCancelable(false);
        }
        builder.show();
    }

    private void openUrlInBrowser(String url) {
        if (ActivityStack.getInstance().getTopActivity() != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            ActivityStack.getInstance().getTopActivity().startActivity(intent);
        }
    }

    public static synchronized AppUpdateChecker getInstance() {
        if (null == instance) {
            instance = new AppUpdateChecker();
        }
        return instance;
    }

    public synchronized void getUpdateConfig() {
        Map<String, String> config = FeatureConfig.getInstance().pullUpdateConfig();
        if (config == null) {
            return;
        }
        boolean isForce;
        try {
            // Only the integer 1 means forced; a missing key makes parseInt throw
            // NumberFormatException, which falls back to false.
            isForce = Integer.parseInt(config.get("isForce")) == 1;
        } catch (NumberFormatException e) {
            isForce = false;
        }
        String downloadUrl = config.get("url");
        String version = config.get("version");
        String versionCode = config.get("versionCode");
        String desc = config.get("desc");

        boolean isNewer = isNewerVersion(versionCode);
        if (isNewer) {
            // For example, a forced update prompts on each call, while an optional one prompts
            // only when shownCount is 0; after that the counter blocks it.
            if (isForce || shownCount < 1) {
                showUpdateDialog(downloadUrl, version, desc, isForce);
                shownCount++;
            }
        }
    }
}
