/*
 * Turns a failed upload's UploadException into side effects: it logs the error, records it through
 * FileUploadPointer, shows a short toast, and in some cases changes shared state. The handle
 * method runs one if/else-if chain where the first match wins: the numeric codes are checked
 * first, and then substrings of a non-empty message. Two message cases write a fallback address
 * into the static IMUploadReuqest.degreeUploadUrl. The ENOSPC case deletes the file at
 * StorageConstant.getFilePath() on a pool thread.
 */
package com.alibaba.mobileim.channel.upload.im.exception;

import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.upload.FileUploadPointer;
import com.alibaba.mobileim.channel.upload.im.IMUploadReuqest;
import com.alibaba.sharkupload.core.exception.IUploadExceptionHandler;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.threadpool.ThreadPoolProxy;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.UIHandler;

import java.io.File;
import java.net.HttpURLConnection;

public class IMUploadExceptionHandler implements IUploadExceptionHandler {
    /**
     * Fallback addresses written into IMUploadReuqest.degreeUploadUrl: the first after "Connection
     * reset by peer", the second after a hostname lookup failure.
     */
    public static final String DEGREE_URL_HTTP = "https://upload.example/ul";
    public static final String DEGREE_URL_IP = "https://203.0.113.76/ul";

    @Override
    public void handle(UploadException e) {
        // A null exception is logged and ignored, so no toast or pointer call happens.
        if (e == null) {
            LogProxy.getInstance().e("IMUpload", "e is null!");
            return;
        }
        LogProxy.getInstance().e("IMUpload", e.toString());
        String msg = e.getMessage();
        int code = e.getCode();
        // Order matters: a code match hides any message check, and a message containing both
        // "ENOSPC" and "ENOTDIR" only takes the ENOSPC branch.
        if (code == 65440) {
            // Each toast is posted to UIHandler.handler, so it runs on that handler's thread and
            // not on the caller's.
            UIHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IMChannel.getApplication(), "文件不存在或者长度为0", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (code == 65445) {
            UIHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IMChannel.getApplication(), "网络无连接", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (code == HttpURLConnection.HTTP_GONE) {
            // HTTP 410 is treated as an expired token: it is recorded and logged, and the user is
            // told to log in again; no address is changed.
            FileUploadPointer.getInstance().pointToken();
            LogProxy.getInstance().i("IMUpload", "文件上传 token过期");
            UIHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IMChannel.getApplication(), "发送失败。建议退出重登，如果重登无效，请到帮助与反馈", Toast.LENGTH_SHORT).show();
                }
            });
        } else if (!TextUtils.isEmpty(msg) && msg.contains("ENOSPC")) {
            FileUploadPointer.getInstance().pointENOSPC(e);
            LogProxy.getInstance().i("IMUpload", "文件上传 ENOSPC手机空间不足或者单个文件数量超出系统限制");
            String databasePath = StorageConstant.getFilePath();
            // The delete is scheduled only if the path is non-empty and the file exists at the
            // moment of this check.
            if (!TextUtils.isEmpty(databasePath)) {
                File database = new File(databasePath);
                if (database.exists()) {
                    ThreadPoolProxy.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Inside the pool task the toast is posted first and the delete
                            // follows; the result of delete is not checked.
                            UIHandler.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(IMChannel.getApplication(), "发送失败。正在尝试修复，为了避免修复出错，请等待一段时间再重试。如果修复无效，请到帮助与反馈", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The path is read again here, so the deleted file is whatever
                            // getFilePath returns when the task runs, not the one checked above.
                            File database = new File(StorageConstant.getFilePath());
                            database.delete();
                        }
                    });
                }
            }

        } else if (!TextUtils.isEmpty(msg) && msg.contains("Connection reset by peer")) {
            FileUploadPointer.getInstance().pointSSL(msg);
            LogProxy.getInstance().i("IMUpload", "文件上传 Connection reset by peer");
            // This handler only ever sets this static field and never restores it.
            IMUploadReuqest.degreeUploadUrl = DEGREE_URL_HTTP;
        } else if (!TextUtils.isEmpty(msg) && msg.contains("No address associated with hostname")) {
            FileUploadPointer.getInstance().pointDNS(msg);
            LogProxy.getInstance().i("IMUpload", "文件上传 No address associated with hostname");
            //降级到ip地址
            IMUploadReuqest.degreeUploadUrl = DEGREE_URL_IP;
        } else if (!TextUtils.isEmpty(msg) && msg.contains("/dev/null/")) {
            FileUploadPointer.getInstance().pointDevNull();
            LogProxy.getInstance().i("IMUpload", "文件上传 /dev/null/");
            UIHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IMChannel.getApplication(), "发送失败。如果手机存在多张SD卡，可以尝试卸载重装千牛，或者到'帮助与反馈'联系我们", Toast.LENGTH_SHORT).show();
                }
            });

        } else if (!TextUtils.isEmpty(msg) && msg.contains("ENOTDIR")) {
            FileUploadPointer.getInstance().pointENOTDIR();
            LogProxy.getInstance().i("IMUpload", "文件上传 ENOTDIR");
            UIHandler.handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IMChannel.getApplication(), "发送失败。可能是手机SD存在异常，请到'帮助与反馈'联系我们", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
