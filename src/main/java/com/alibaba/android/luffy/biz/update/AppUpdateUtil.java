/*
 * Reads update settings from the push config and compares their version with the installed
 * versionName. When the remote version is newer, it shows either a normal or a forced dialog, and
 * confirming opens the download URL in a browser. The static counter isShowUpdateDialog decides
 * when the dialog appears: it is shown only when the counter equals 1 at the check, and the
 * counter goes up on every newer-version detection. Starting from 0, the first detection only
 * raises the counter to 1, the second shows the dialog and raises it to 2, and later detections
 * show nothing.
 */
package com.alibaba.android.luffy.biz.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.settingpush.SettingPushUtil;
import com.alibaba.android.luffy.tools.ActivityStack;

import java.util.Map;

/**
 * Description : APP更新工具类
 */

public class AppUpdateUtil {
    public static AppUpdateUtil mInstance;
    public static int isShowUpdateDialog = 0;


    /**
     * Lazily created, with the class lock held so that concurrent first calls share one instance.
     */
    public static synchronized AppUpdateUtil getInstance() {
        if (null == mInstance) {
            mInstance = new AppUpdateUtil();
        }
        return mInstance;
    }

    /**
     * 从云端获取到更新APK信息
     */
    public void getUpdateConfig() {
        // The lock keeps the counter check and increment from interleaving when getUpdateConfig
        // runs concurrently.
        synchronized (this) {
            Map<String, String> map_params = SettingPushUtil.getInstance().pullUpdateConfig();

            if (map_params != null) {
                int isForce;
                // A missing or non-numeric isForce value throws NumberFormatException and is
                // treated as 0, which means a normal update.
                try {
                    isForce = Integer.parseInt(map_params.get("isForce"));
                } catch (NumberFormatException e) {
                    isForce = 0;
                }
                final String downloadUrl = map_params.get("url");
                String version = map_params.get("version");
                String desc = map_params.get("desc");

                Context mContext = RBApplication.getInstance().getApplicationContext();

                // The remote version comes first, so true means the server offers a higher version
                // than the one installed.
                boolean isNewVersion = compareVersionStringIsNew(version, getVersion(mContext));
                // APP为强制更新
                if (isNewVersion && isForce == 1) {
                    // The forced dialog appears only on the detection that finds the counter at
                    // exactly 1.
                    if (1 == isShowUpdateDialog) {
                        showAppUpdateDialog(downloadUrl, desc, true);
                    }
                    isShowUpdateDialog++;
                } else if (isNewVersion && isForce != 1) {
                    // Same gating as the forced branch, but the dialog can be dismissed.
                    if (1 == isShowUpdateDialog) {
                        showAppUpdateDialog(downloadUrl, desc, false);
                    }
                    isShowUpdateDialog++;
                }
            }
        }
    }

    /**
     * 展示更新对话框
     */
    private void showAppUpdateDialog(final String downloadUrl, String desc, boolean isForceUpdate) {
        // The dialogs need an activity context, so the top activity of ActivityStack is used
        // rather than the application context.
        Context context = ActivityStack.getInstance().getTopActivity();
        // APP为强制更新
        if (isForceUpdate) {
            showForceUpdateDialog(context, desc, downloadUrl);
            return;
        }
        //APP为普通更新
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(context.getString(R.string.app_update_title_text)).setMessage(desc)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //浏览器跳转
                        dialogInterface.dismiss();
                        updateApKUseBrowser(downloadUrl);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * 强制更新
     *
     * @param desc        描述
     * @param downloadUrl 下载更新地址
     */
    private void showForceUpdateDialog(Context context, String desc, final String downloadUrl) {

        // setCancelable(false) blocks the back key and outside touches, so confirming is the only
        // way to close this dialog.
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(context.getString(R.string.app_update_title_text)).setMessage(desc)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        //浏览器跳转
                        updateApKUseBrowser(downloadUrl);
                    }
                }).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        }).show();
    }

    /**
     * 直接使用浏览器下载更新链接
     */
    private void updateApKUseBrowser(String downloadUrl) {
        // Without a top activity the browser is not opened and the click does nothing.
        if (ActivityStack.getInstance().getTopActivity() != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            Uri content_url = Uri.parse(downloadUrl);
            intent.setData(content_url);
            ActivityStack.getInstance().getTopActivity().startActivity(intent);
        }
    }

    /**
     * 获取APP VersionName
     */
    private String getVersion(Context context) {
        // Returns an empty string when the package lookup fails.
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * 比较版本号的大小,前者大则返回true,后者大则返回false
     */
    private boolean compareVersionStringIsNew(String version1, String version2) {
        // Compares dot-separated numeric parts from left to right. "1.10.0" vs "1.9.5" gives true
        // because 10 > 9. "2.1" vs "2.1.0" gives false. Each compared part must parse as an
        // integer, or Integer.parseInt throws an uncaught NumberFormatException.
        if (version1 != null && !TextUtils.isEmpty(version1)) {
            String[] versionArr1 = version1.split("\\.");
            String[] versionArr2 = version2.split("\\.");
            int idx1;
            if (versionArr1.length > versionArr2.length) {
                idx1 = versionArr2.length;
            } else {
                idx1 = versionArr1.length;
            }
            for (int i = 0; i < idx1; i++) {
                if (Integer.parseInt(versionArr1[i]) > Integer.parseInt(versionArr2[i])) {
                    return true;
                } else if (Integer.parseInt(versionArr1[i]) < Integer.parseInt(versionArr2[i])) {
                    return false;
                }
            }
            // Reached only when the shared prefix is equal: the longer version counts as newer, so
            // "2.1.1" vs "2.1" gives true and identical versions give false.
            return versionArr1.length > versionArr2.length;
        }

        // A null or empty remote version never counts as newer.
        return false;
    }
}
