/*
 * Lazily created, process-wide holder of two recorder instances, both obtained from
 * AliyunRecorderCreator against the application context when the manager is constructed.
 * getRecorder gives MainActivity the main-page recorder and gives every other caller, including a
 * null activity, the second field.
 */
package com.alibaba.android.luffy.biz.home.camera;

import android.app.Activity;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIRecorder;

import java.lang.ref.WeakReference;

public class AliyunRecordManager {

    private String tag = "AliyunRecordManager";
    private boolean enabled = true;

    private AliyunIRecorder mainRecorder;   //主页面录制实例
    private AliyunIRecorder recorder;       //非主页面录制使用
    private WeakReference activityRef;

    private static AliyunRecordManager instance;

    private AliyunRecordManager() {
        recorder = AliyunRecorderCreator.getRecorderInstance(RBApplication.getInstance());
        LogUtils.i(tag, "mRecorder " + recorder);
        mainRecorder = AliyunRecorderCreator.getRecorderInstance(RBApplication.getInstance());
        LogUtils.i(tag, "mMainRecorder " + mainRecorder);
    }

    /**
     * Being synchronized means only one instance is created, even when first called from several
     * threads.
     */
    public static synchronized AliyunRecordManager getInstance() {
        if (instance == null) {
            instance = new AliyunRecordManager();
        }
        return instance;
    }

    public synchronized AliyunIRecorder getRecorder(Activity activity) {
        if (activity != null) {
            if (activity instanceof MainActivity) {
                return mainRecorder;
            }
        }
        return recorder;
    }
}
