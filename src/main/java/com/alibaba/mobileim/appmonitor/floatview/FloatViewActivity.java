/*
 * Activity with a log management screen that inflates its layout and wires the clear-log button.
 * Clearing looks up the log directory from SysUtil.getLogPath. If the directory exists, it deletes
 * it on the shared thread pool and shows a success or failure toast depending on
 * FileUtils.deleteDir's result. A missing path is reported as success at once.
 */
package com.alibaba.mobileim.appmonitor.floatview;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.mobileim.channel.util.FileUtils;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.support.R;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;

/**
 *日志管理
 */
public class FloatViewActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_view);
        initView();
    }

    /**
     * Only the clear-log button gets a click listener here.
     */
    private void initView(){
        final EditText logName = (EditText)findViewById(R.id.log_name);
        Button clearLog = (Button)findViewById(R.id.clear_log);
        clearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearLog();
            }
        });
        Button uploadLog = (Button)findViewById(R.id.upload_log);
    }

    private void clearLog(){
        final String logPath = SysUtil.getLogPath();
        final File file = new File(logPath);
        // The existence check decides between asynchronous deletion and the immediate success
        // toast.
        if(file.exists()){
            // Deletion runs through WXThreadPoolMgr so the click handler returns without waiting
            // for the file work.
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    if(FileUtils.deleteDir(file)){
                        IMNotificationUtils.getInstance().showToast(getString(R.string.aliwx_clear_log_suc), FloatViewActivity.this);
                    }else {
                        IMNotificationUtils.getInstance().showToast(getString(R.string.aliwx_clear_log_fail), FloatViewActivity.this);
                    }
                }
            });
        }else {
            // Nothing exists at the log path, so there is nothing to delete and the result is
            // reported as success.
            IMNotificationUtils.getInstance().showToast(getString(R.string.aliwx_clear_log_suc), FloatViewActivity.this);
        }
    }
}
