/*
 * Reacts to the result of an update-check task by turning a successful MTL update response into an
 * update dialog. onPostExecute parses the response bytes, reads the embedded JSON into UpdateInfo,
 * and passes the download URL, version, title and force flag to showUpdateDialog. The dialog is
 * shown on the activity at the top of ActivityStack. Confirming it hands control to
 * AppUpdateManager's download dialog. The other two TaskCallback methods do nothing.
 */
package com.alibaba.android.luffy.tools;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.update.AppUpdateManager;
import com.alibaba.android.network.response.NetworkResponse;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.update.TaskCallback;
import com.alibaba.android.update4mtl.MtlUpdateParser;
import com.alibaba.android.update4mtl.model.MtlUpdateData;
import com.alibaba.android.update4mtl.model.MtlUpdateResponse;
import com.alibaba.fastjson.JSON;

/**
 * 处理升级弹窗
 */

public class AppUpdateHandler implements TaskCallback {

    private final int STATUS_NONE = 0,
            STATUS_ONE = 1,
            STATUS_TWO = 2;

    /**
     * Target type for the update-info JSON; its setters let fastjson fill the "title" and "force"
     * keys. A force value of 1 means a mandatory update, and any other value an optional one.
     */
    private static class UpdateInfo {
        private String title;
        private int force;

        public int getForce() {
            return force;
        }

        public String getTitle() {
            return title;
        }

        public void setForce(int force) {
            this.force = force;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Nothing is prepared or run before the check; all handling happens in onPostExecute.
     */
    @Override
    public void onPreExecute(Context context) {

    }

    @Override
    public void execute(Context context, Object param) {

    }

    private void showUpdateDialog(final String downloadUrl, final String version, String message, final boolean forceUpdate) {
        final Activity activity = ActivityStack.getInstance().getTopActivity();
        // Skips the dialog when there is no live top activity, since both the builder and
        // getString need one.
        if (SystemUtils.isActivityFinish(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(activity.getString(R.string.app_update_title_text))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    dialog.dismiss();
                    // For a forced update the user data cache is wiped before the download starts.
                    if (forceUpdate) {
                        UserDataCache.deleteAllData();
                    }
                    AppUpdateManager.getUpdateManager().init(version, downloadUrl).showAppDownloadDialog(activity, forceUpdate);
                });
        // Both branches make the dialog non-cancelable, so back or outside taps never close it.
        // Only the forced case also leaves out the cancel button, which makes confirm the only way
        // out.
        if (forceUpdate) {
            builder.setCancelable(false);
        } else {
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setCancelable(false);
        }
        builder.show();
    }

    @Override
    public void onPostExecute(Context context, Object result) {
        // Any other result type, including null, is ignored.
        if (result != null && result instanceof NetworkResponse) {
            try {
                LogUtils.i("mtlUpdate", result.toString());
                MtlUpdateResponse mtlUpdateResponse = MtlUpdateParser.byte2Object(((NetworkResponse) result).getNetworkResponseByteBody());
                // Returns silently when the server reports failure or when the info JSON or
                // download URL is empty, so no dialog appears without something to download.
                if (!mtlUpdateResponse.success) {
                    return;
                }
                MtlUpdateData mtlUpdateData = mtlUpdateResponse.data;
                if (TextUtils.isEmpty(mtlUpdateData.updateInfoJson) || TextUtils.isEmpty(mtlUpdateData.downloadUrl)) {
                    return;
                }
                UpdateInfo updateInfo = JSON.parseObject(mtlUpdateData.updateInfoJson, UpdateInfo.class);
                if (updateInfo == null) {
                    return;
                }
                // Example: {"title":"New version","force":1} gives forceUpdate true. The "title"
                // text becomes the dialog message, while the dialog title is a fixed string
                // resource.
                final boolean forceUpdate = updateInfo.force == 1;
                showUpdateDialog(mtlUpdateData.downloadUrl, mtlUpdateData.version, updateInfo.title, forceUpdate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
