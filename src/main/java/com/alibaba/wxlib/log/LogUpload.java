/*
 * Uploads the log directory by handing UploadProcessor a zip path in the cache directory plus the
 * log path, then deletes the local log directory after a successful upload. The async entry points
 * run on the WX thread pool. Each first writes a dump of all DumpCenter listeners into the log
 * directory, then calls privateCheckUploadFile, which gates the upload on Wi‑Fi, debug mode, a
 * force flag and a one-hour interval stored via PersistManager. Callbacks get onSuccess(true) or
 * onError(0, "").
 */
package com.alibaba.wxlib.log;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.log.flow.ProcessResult;
import com.alibaba.wxlib.log.flow.processor.UploadProcessor;
import com.alibaba.wxlib.store.PersistManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.ApplicationBuildInfo;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LogUpload {

    private static final String TAG = "LogUpload";

    public static void checkUploadFile(String param) {
        // Runs synchronously on the caller's thread, with no parameters and no dump file, but
        // still copies the account database when the gate passes.
        privateCheckUploadFile(param, false, null, true);
    }

    public static void uploadLogFileWithCmd(String cmd) {
        privateUploadLogFileWithCmd(cmd);
    }

    public static void wxLogUploadIMLog(String prefix, boolean forceUpload, IWxCallback callback, int flag) {
        // Same as the userId overload with no userId, so nick comes from the stored account
        // preference.
        wxLogUploadIMLog(null, prefix, forceUpload, callback, flag);
    }

    public static void wxLogUploadIMLog(final String userId, final String prefix, final boolean forceUpload,
                                        final IWxCallback callback, int flag) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                dumpInfo();
                HashMap<String, String> param = prepareBasicLogParam();
                // A non-empty userId replaces the stored account as the nick sent with the upload.
                if (!TextUtils.isEmpty(userId)) {
                    param.put("nick", userId);
                }
                boolean result = privateCheckUploadFile(prefix, forceUpload, param, true);
                if (callback != null) {
                    if (result) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError(0, "");
                    }
                }
            }
        };

        // 在线程池中异步执行上传
        WXThreadPoolMgr.getInstance().doAsyncRun(task);
    }

    public static void wxLogUploadIMLog(final Map<String, String> param, final String prefix,
                                        final boolean forceUpload, final IWxCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                dumpInfo();
                // The caller's map is the whole parameter set and is passed through as given; no
                // version or account entries are added.
                boolean result = privateCheckUploadFile(prefix, forceUpload, param, true);
                if (callback != null) {
                    if (result) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError(0, "");
                    }
                }
            }
        };

        WXThreadPoolMgr.getInstance().doAsyncRun(task);
    }

    public static void WxLogUploadIMLog(final String prefix, final IWxCallback callback) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                dumpInfo();
                HashMap<String, String> param = prepareBasicLogParam();
                // Never forced and makes no database copy. It uploads only on Wi‑Fi, and then only
                // in debug mode or when an hour has passed since the last success.
                boolean result = privateCheckUploadFile(prefix, false, param, false);
                if (callback != null) {
                    if (result) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError(0, "");
                    }
                }
            }
        });
    }

    private static HashMap<String, String> prepareBasicLogParam(){
        HashMap<String, String> param = new HashMap<String, String>();
        // args1 is the version name and app name joined by an underscore; nick is the account
        // saved in preferences.
        param.put("args1", ApplicationBuildInfo.getAppVersionName() + "_"
                + ApplicationBuildInfo.getAppName());
        param.put("nick",
                IMPrefsTools.getStringPrefs(SysUtil.sApp, "account"));
        return param;
    }


    private static boolean privateUploadLogFileWithCmd(String cmd) {
        // The command string serves as both the zip name and the nick. This path is forced, skips
        // the Wi‑Fi and interval gate, and leaves the stored timestamp untouched.
        boolean ret = true;
        HashMap<String, String> param = new HashMap<String, String>(1);
        param.put("nick", cmd);
        ProcessResult pr = privateUploadLog(cmd, true, param);
        if (pr != null && pr.success) {
            ret = true;
            WxLog.d(TAG, "uploadLogFileWithCmd successfully:" + cmd);
        } else {
            ret = false;
            WxLog.d(TAG, "uploadLogFileWithCmd failed:" + cmd);
        }
        return ret;
    }

    private static boolean privateCheckUploadFile(String prefix, boolean forceUpload,
                                                  Map<String, String> param, boolean genFile) {
        boolean result = false;
        long currTime = System.currentTimeMillis();
        // Holds the time of the last successful upload, or 0 when there has been none, so the
        // first check on Wi‑Fi always passes the interval test.
        long timeStamp = PersistManager.getInstance().getLong(SysUtil.getApplication(), "LogUpload", 0L);

        // The upload goes ahead when in debug mode on Wi‑Fi, when forced (even off Wi‑Fi), or on
        // Wi‑Fi with at least 3,600,000 ms since the last success. For example, a last success at
        // 1,000,000 and a current time of 4,000,000 gives 3,000,000, so the upload is skipped
        // unless debug or forced.
        boolean checkWiFi = NetworkUtil.isWifi(SysUtil.getApplication());
        // 日常强制上传
        if ((SysUtil.isDebug() && checkWiFi) ||
                // 一小时最多传一次.
                forceUpload || (checkWiFi && (currTime - timeStamp) >= 1 * 60 * 60 * 1000)) {

            if (genFile) {
                // Copies the allaccounts database into the log directory so it is packed with the
                // logs.
                WXFileTools.copyDataBaseToDirImpl(SysUtil.sApp, "allaccounts",
                        SysUtil.getLogPath());
            }

            ProcessResult pr = privateUploadLog(prefix, forceUpload, param);
            if (pr != null && pr.success) {
                result = true;
                WxLog.d(TAG, "uploadLog successfully:" + prefix);
                // Only a success moves the timestamp, so a failed upload can be retried on the
                // next call without waiting an hour.
                PersistManager.getInstance().putLong(SysUtil.getApplication(),
                        "LogUpload", currTime);
            } else {
                result = false;
                WxLog.d(TAG, "uploadLog failed:" + prefix);
            }
        } else {
            result = false;
            WxLog.d(TAG, "uploadLog isWifi : " + checkWiFi);
            WxLog.d(TAG, "uploadLog (currTime - timeStamp >= 1 hour) : " + ((currTime - timeStamp) >= 1 * 60 * 60 * 1000));
        }

        return result;
    }

    private static ProcessResult privateUploadLog(String prefix, boolean forceUpload,
                                                  Map<String, String> param) {
        String zipPath = SysUtil.sApp.getCacheDir() + "/" + prefix + ".zip";
        WxLog.i(TAG, zipPath);
        String uploadPath = SysUtil.getLogPath();
        UploadProcessor processor = new UploadProcessor(zipPath, uploadPath,
                forceUpload, param);
        ProcessResult result = processor.process();
        // The zip sits outside the log directory and is deleted after processing, whatever the
        // outcome.
        WXFileTools.deleteFile(new File(zipPath));

        // 文件上传成功后，清空本地文件
        if (result.success) {
            // Assumes uploadPath ends with a separator: dropping the last character turns
            // ".../logs/" into ".../logs_tmp/". The directory is moved aside under that name and
            // then deleted there.
            File tmpFile = new File(uploadPath.substring(0,
                    uploadPath.length() - 1) + "_tmp/");
            new File(uploadPath).renameTo(tmpFile);
            WXFileTools.deleteFile(tmpFile);
        }

        return result;
    }

    // 保存dump信息
    private static void dumpInfo() {
        // Named from the process name and pid, for example "app_1234_dump" under the log path. The
        // file is overwritten on each call, so each process keeps one current dump that sits in
        // the uploaded directory.
        String fullPath = SysUtil.getLogPath() + SysUtil.getCurProcessName(SysUtil.sApp)
                + "_" + android.os.Process.myPid() + "_dump";
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(fullPath, false));
            saveDumpFile(writer);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将dump信息追加保存到指定文件
     */
    public static void writeFileOfDumpAndLog(String type) {
        PrintWriter writer = null;
        try {
            // type is the file path itself; append mode keeps earlier content and adds a fresh
            // dump of all listeners.
            writer = new PrintWriter(new FileWriter(
                    type, true));
            saveDumpFile(writer);
            writer.flush();
            writer.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String getNamedFile(String type) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // Produces the current time as yyyyMMdd_HHmmss in the device's default locale, followed by
        // an underscore and type.
        return formatter.format(new Date()) + "_" + type;
    }

    // 保存文件
    private static void saveDumpFile(PrintWriter writer) {
        DumpCenter.dumpToFile(writer);
    }
}
