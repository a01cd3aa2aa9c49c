/*
 * Downloads an update APK on a background thread while a progress dialog is shown, then starts the
 * system installer. init stores the version and URL; showAppDownloadDialog builds the dialog and
 * queues downloadRunnable. The runnable streams into a .tmp file, renames it to .apk, and posts
 * status codes to a main-looper handler. The handler updates the progress views or dismisses the
 * dialog and starts installation. The download thread and the UI share the progress values, the
 * size texts, the paths and cancelled through fields. On Android O and later, installation first
 * checks the unknown-sources grant and may send the user to settings.
 */
package com.alibaba.android.luffy.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.DialogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

public class AppUpdateManager {

    /**
     * Status codes the download thread posts to handler; each one maps to a single UI reaction.
     */
    private static final int MSG_STORAGE_ERROR = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DOWNLOAD_DONE = 2;
    private static final int MSG_DOWNLOAD_FAILED = 3;
    private File apkFile;
    private Dialog dialog;
    private ProgressBar progressBar;
    private TextView progressText;
    UpdateCancelListener listener;
    private boolean inited = false;
    private int progressPercent;
    private String version;
    private String downloadUrl;
    private boolean cancelled;
    private Thread downloadThread;
    private String totalSizeText;
    private String downloadedSizeText;
    private static AppUpdateManager instance;
    private String saveDir = "";
    private String apkPath = "";
    private String tempPath = "";

    /**
     * Runs on the main thread and drops every message while there is no live top activity.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_STORAGE_ERROR:
                    dialog.dismiss();
                    ToastUtils.show(activity.getApplicationContext(),
                            activity.getString(R.string.app_update_storage_sdcard_text), Toast.LENGTH_SHORT);

                    break;
                case MSG_PROGRESS:
                    // The download thread writes progressPercent and the size texts just before
                    // posting, so the handler shows whatever values are latest when it runs.
                    progressBar.setProgress(progressPercent);
                    progressText.setText(downloadedSizeText + "/" + totalSizeText);
                    break;
                case MSG_DOWNLOAD_DONE:
                    dialog.dismiss();
                    installDownloadedApk();
                    break;
                case MSG_DOWNLOAD_FAILED:
                    dialog.dismiss();
                    ToastUtils.show(activity.getApplicationContext(),
                            activity.getString(R.string.no_network_error), Toast.LENGTH_SHORT);
                    break;
            }
        }
    };

    private AppUpdateManager() {
    }

    public static synchronized AppUpdateManager getUpdateManager() {
        if (null == instance) {
            instance = new AppUpdateManager();
        }
        // Each call resets cancelled, so a manager reused after a cancelled download can download
        // again.
        instance.cancelled = false;
        return instance;
    }

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // For example, version "2.3.0" gives rainbow2.3.0.apk and rainbow2.3.0.tmp in the
                // update directory.
                String apkName = "rainbow" + version + ".apk";
                String tmpApk = "rainbow" + version + ".tmp";
                // 判断是否挂载了SD卡
                String storageState = Environment.getExternalStorageState();
                // The paths are set only when external storage is mounted; otherwise the fields
                // keep their earlier values.
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    saveDir = RainbowFileUtil.UPDATE_DIR;
                    File file = new File(saveDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    apkPath = saveDir + apkName;
                    tempPath = saveDir + tmpApk;
                }
                // 没有挂载SD卡，无法下载文件
                if (apkPath == null || apkPath == "") {
                    // With no path set, the download does not start and the handler shows a
                    // storage error.
                    handler.sendEmptyMessage(MSG_STORAGE_ERROR);
                    return;
                }
                File apkFile = new File(apkPath);
                File tmpFile = new File(tempPath);
                File dir = new File(saveDir);
                // The canonical paths must stay under saveDir; a version with enough "../"
                // segments would resolve outside it, and the download stops without a message.
                if (!isInsideDir(dir, apkFile) || !isInsideDir(dir, tmpFile)) {
                    return;
                }
                FileOutputStream fos = new FileOutputStream(tmpFile);
                HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
                conn.connect();
                // 获取文件大小
                int length = conn.getContentLength();
                // 创建输入流
                InputStream is = conn.getInputStream();
                int count = 0;
                byte buf[] = new byte[1024];
                DecimalFormat df = new DecimalFormat("0.00");
                // For example, a length of 5242880 bytes gives "5.00MB".
                totalSizeText = df.format((float) length / 1024 / 1024) + "MB";

                // Each pass reads up to 1 KB. When read signals the end of the stream, the .tmp
                // file is renamed, and the done message is posted only if the rename succeeds.
                do {
                    int numread = is.read(buf);
                    count += numread;
                    downloadedSizeText = df.format((float) count / 1024 / 1024) + "MB";
                    // 更新进度条
                    progressPercent = (int) (((float) count / length) * 100);
                    handler.sendEmptyMessage(MSG_PROGRESS);
                    // 下载完了
                    if (numread <= 0) {
                        // The file gets its .apk name only after the whole stream is read, so a
                        // stopped download leaves only the .tmp file.
                        if (tmpFile.renameTo(apkFile)) {
                            handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
                        }
                        break;
                    }
                    // 写入文件
                    fos.write(buf, 0, numread);
                } while (!cancelled);// 点击取消就停止下载.

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Either failure dismisses the dialog and shows the no-network toast through the
                // handler.
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
            }
        }
    };

    /**
     * Adding the separator stops "/a/update" from matching "/a/updates/x.apk": the prefix checked
     * becomes "/a/update/".
     */
    private static boolean isInsideDir(File dir, File child) throws IOException {
        String base = dir.getCanonicalPath();
        String path = child.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    private void startDownload() {
        // The runnable reads the version, URL and cancelled fields when it runs, not when it is
        // queued.
        ThreadPoolFactory.getSingleThreadPool().execute(downloadRunnable);
    }

    /**
     * 下载完毕，开始安装.
     */
    private void installDownloadedApk() {
        // Stores the file in the field that install() checks; install() called before any download
        // finishes returns without doing anything.
        apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            return;
        }

        // From O, installing packages needs the unknown-sources grant; older versions install
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            handleVersionCodesOUpgrade();
        } else {
            install();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings() {
        Uri packageUri = Uri.parse("package:" + RBApplication.getInstance().getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        // Opens this app's unknown-sources screen; the result goes back to the top activity under
        // request code 3000.
        ActivityStack.getInstance().getTopActivity().startActivityForResult(intent, 3000);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    public void handleVersionCodesOUpgrade() {
        boolean temp = RBApplication.getInstance().getPackageManager().canRequestPackageInstalls();
        if (temp) {
            install();
        } else {
            Activity top = ActivityStack.getInstance().getTopActivity();
            if (top == null || top.isFinishing()) {
                return;
            }
            try {
                // Any failure while building or showing the dialog is only logged.
                AlertDialog.Builder builder = new AlertDialog.Builder(top, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setMessage("安装应用需要打开未知来源权限，请去设置中开启权限")
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            dialog.dismiss();
                            openUnknownSourcesSettings();
                        })
                        .setCancelable(false);
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called before showAppDownloadDialog, because the runnable builds its file names and
     * connection from these fields.
     */
    public AppUpdateManager init(String version, String downloadUrl) {
        this.version = version;
        this.downloadUrl = downloadUrl;
        inited = true;
        return this;
    }

    public void install() {
        if (apkFile == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri fileContentUri = FileProvider.getUriForFile(RBApplication.getInstance(),
                    "com.alibaba.android.luffy.fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(fileContentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        if (ActivityStack.getInstance().getTopActivity() != null &&
                !ActivityStack.getInstance().getTopActivity().isFinishing()) {
            ActivityStack.getInstance().getTopActivity().startActivity(intent);
        }
    }

    public boolean isInited() {
        return this.inited;
    }

    public AppUpdateManager setListener(UpdateCancelListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 更新apk下载对话框
     */
    public void showAppDownloadDialog(Context context, boolean force) {
        // progressBar and progressText are replaced on each call, and the handler writes to
        // whichever views were created last.
        AlertDialog.Builder alertBuilder = DialogUtils.getAlertDialog(context, true);
        alertBuilder.setTitle(context.getString(R.string.app_update_download_text));
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.layout_app_update_progress, null, false);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        progressText = (TextView) v.findViewById(R.id.update_progress_text);
        alertBuilder.setView(v);
        // A forced download offers no cancel button; a non-forced one stops when the cancel button
        // sets cancelled.
        if (force) {
            // 如果是强制更新，不能取消.
            alertBuilder.setCancelable(false);
        } else {
            alertBuilder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> {
                dialog.dismiss();
                cancelled = true;
                if (force && listener != null) {
                    // 如果是强制更新，通知监听器取消.
                    listener.onCancel();
                }
            }).setOnCancelListener(dialog -> {
                dialog.dismiss();
                cancelled = true;
            });
        }
        dialog = alertBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        // This dialog-level setting also blocks back and outside dismissal, so the cancel button
        // is the only way to stop a download.
        dialog.setCancelable(false);
        dialog.show();
        // The download is queued only after the dialog and its views exist, so handler messages
        // find them.
        startDownload();
    }

    public interface UpdateCancelListener {
        void onCancel();
    }
}
