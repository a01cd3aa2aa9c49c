/*
 * Downloads a new APK while a progress dialog is shown, then launches the system installer.
 * showAppDownloadDialog builds and shows the dialog, then queues downloadApkRunnable on a
 * single-thread pool. The runnable streams the URL into a .tmp file, renames it to .apk at end of
 * stream, and posts messages to mHandler, which updates the progress views, dismisses the dialog
 * and calls installApk. The worker writes progress, tmpFileSize and apkFileSize, and the handler
 * reads them. interceptFlag, set by the dialog's cancel paths, stops the read loop. One instance
 * is reused across calls.
 */
package com.alibaba.android.luffy.biz.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.core.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.DialogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Description : APP更新的工具类，供外部使用
 */

public class AppUpdateManager {
    private Dialog downloadDialog;
    /*下载包安装路径*/
    private String savePath = "";
    private String apkFilePath = "";
    private String tmpFilePath = "";
    private String apkFileSize;
    private String tmpFileSize;
    private ProgressBar mProgress;
    private TextView mProgressText;
    private int progress;
    private Thread downLoadThread;
    /*是否取消更新*/
    private boolean interceptFlag;
    private String mNewVersion, mDownloadUrl;
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_NOSDCARD = 0;
    private static AppUpdateManager updateManager;

    private AppUpdateManager(String newVersion, String downloadUrl) {
        mNewVersion = newVersion;
        mDownloadUrl = downloadUrl;
    }

    /**
     * Only the first call's version and URL are stored; later calls return the existing instance
     * with those original values. interceptFlag is reset on every call, so a cancel during an
     * earlier download does not stop the next one.
     */
    public static AppUpdateManager getUpdateManager(String newVersion, String downloadUrl) {
        if (null == updateManager) {
            updateManager = new AppUpdateManager(newVersion, downloadUrl);
        }
        updateManager.interceptFlag = false;
        return updateManager;
    }

    /**
     * Called only when the user presses Cancel in a forced-update download dialog.
     */
    public interface OnDownloadListener{
        public void onCancel();
    }

    OnDownloadListener mListener;

    /**
     * Returns this so it can be chained after getUpdateManager.
     */
    public AppUpdateManager setListener(OnDownloadListener listener){
        mListener = listener;
        return this;
    }

    /**
     * 弹出下载框
     *
     * @param isForce 是否强制更新
     */
    public void showAppDownloadDialog(Context context, final boolean isForce) {
        //构造软件下载对话框
        AlertDialog.Builder alertDialog = DialogUtils.getAlertDialog(context,true);
        alertDialog.setTitle(context.getString(R.string.app_update_download_text));
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_app_update_progress, null, false);
        // mProgress and mProgressText are read by mHandler on every DOWN_UPDATE, so they are
        // assigned here before downloadApk starts the worker.
        mProgress = (ProgressBar)view.findViewById(R.id.update_progress);
        mProgressText = (TextView)view.findViewById(R.id.update_progress_text);
        alertDialog.setView(view);
        // 设置取消按钮
        alertDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The worker checks this flag after each chunk, so the download stops at most one
                // 1024-byte read later.
                interceptFlag = true;

                // In non-forced mode the Cancel button only stops the download; the listener is
                // told only when the update is forced.
                if (isForce && null != mListener){
                    mListener.onCancel();
                }
            }
        });
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        //显示下载对话框
        downloadDialog = alertDialog.create();
        downloadDialog.setCanceledOnTouchOutside(false);
        // The back key can dismiss the dialog only in forced mode. That path goes through the
        // OnCancelListener, which stops the download but does not notify mListener.
        downloadDialog.setCancelable(isForce);
        downloadDialog.show();
        //下载文件
        downloadApk();
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        ThreadPoolFactory.getSingleThreadPool().execute(downloadApkRunnable);
    }

    /**
     * 下载apk的runnable
     */
    private Runnable downloadApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The version is part of both file names, so downloads of different versions do
                // not overwrite each other.
                String apkName = "rainbow" + mNewVersion + ".apk";
                String tmpName = "rainbow" + mNewVersion + ".tmp";
                // 判断SD卡是否存在 并且是否具有读写权限
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // 获得存储卡的路径
                    savePath = RbFileUtil.APK_UPDATE_PATH;
                    File file = new File(savePath);
                    // 判断文件是否存在
                    if (!file.exists()) {
                        // 不存在，则创建
                        file.mkdirs();
                    }
                    // Both paths are set only when external storage is mounted; otherwise they
                    // keep their previous values.
                    apkFilePath = savePath + apkName;
                    tmpFilePath = savePath + tmpName;
                }
                // 当无法获得下载路径，发送失败原因
                if (apkFilePath == null || apkFilePath == "") {
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);
                    return;
                }
                File apkFile = new File(apkFilePath);
                File tmpFile = new File(tmpFilePath);
                // 输出流
                FileOutputStream fos = new FileOutputStream(tmpFile);
                URL url = new URL(mDownloadUrl);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.connect();
                // 获取文件大小
                int contentLength = conn.getContentLength();
                // 输入流
                InputStream is = conn.getInputStream();
                DecimalFormat df = new DecimalFormat("0.00");
                // For example, a contentLength of 5242880 formats as "5.00MB".
                apkFileSize = df.format((float)contentLength / (1024 * 1024)) + "MB";
                int count = 0;
                int length = 0;
                // 缓存
                byte buf[] = new byte[1024];
                // 写入到文件中
                do {
                    // 循环读取
                    length = is.read(buf);
                    // count is the running byte total. At 2621440 of 5242880 bytes, tmpFileSize is
                    // "2.50MB" and progress is (int)(0.5 * 100) = 50.
                    count += length;
                    tmpFileSize = df.format((float)count / (1024 * 1024)) + "MB";
                    // 更新进度
                    progress = (int)(((float)count / contentLength) * 100);
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream. DOWN_OVER is posted only if the .tmp file
                    // was successfully renamed to the .apk path.
                    if (length <= 0) {
                        if (tmpFile.renameTo(apkFile)) {
                            // 下载完成
                            mHandler.sendEmptyMessage(DOWN_OVER);
                        }
                        break;
                    } else {
                        fos.write(buf, 0, length);
                    }
                } while (!interceptFlag);// 点击取消就停止下载.
                // Exceptions thrown in the loop skip these closes and go to the catch blocks,
                // which only print the stack trace.
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 下载过程中更新进度条
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    mProgress.setProgress(progress);
                    mProgressText.setText(tmpFileSize + "/" + apkFileSize);
                    break;
                case DOWN_OVER:
                    // The dialog is closed before the installer is launched, which happens only
                    // after a successful rename.
                    downloadDialog.dismiss();
                    installApk();
                    break;
                case DOWN_NOSDCARD:
                    downloadDialog.dismiss();
                    // The toast needs a live activity, so it is skipped when there is no top
                    // activity or it is finishing.
                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    if(topActivity == null || topActivity.isFinishing()) {
                        return;
                    }
                    Toast.makeText(topActivity, topActivity.getString(R.string.app_update_storage_sdcard_text), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    //安装apk
    private void installApk() {
        File file = new File(apkFilePath);
        if (!file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(RBApplication.getInstance(), "com.alibaba.android.luffy.provider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // On older versions the raw file URI is used, with a new-task flag added.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // The intent is started from the top activity; if there is none or it is finishing, the
        // install is silently skipped.
        if(ActivityStack.getInstance().getTopActivity() == null || ActivityStack.getInstance().getTopActivity().isFinishing()) {
            return;
        }
        ActivityStack.getInstance().getTopActivity().startActivity(intent);
    }
}
