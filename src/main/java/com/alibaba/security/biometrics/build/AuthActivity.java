/*
 * Base activity for one authentication screen that reports its outcome back to the processor that
 * started it. onCreate reads the processor key from the intent, takes the AuthContext that
 * AuthActivityProcessor stored under this activity's class name, and starts a worker thread with a
 * Handler. onError turns a result code into a Bundle built from FaceContext singleton state,
 * reports event 10031 through CrashReporter, and passes the Bundle to onSuccess. onSuccess
 * broadcasts it on the worker thread under the processor key, where the matching
 * AuthResultReceiver hands it to the AuthCallback. onCreate must run before either callback,
 * because it creates the handler.
 */
package com.alibaba.security.biometrics.build;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Display;
import android.view.WindowManager;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 认证Activity
 */
public class AuthActivity extends Activity implements ResultCallback {
    /** 认证方式的上下文 */
    protected AuthContext authContext;
    /** 处理器名称 */
    protected String processorName;
    /** 广播帮助类 */
    protected LocalBroadcastHelper broadcastHelper;
    /** 工作线程 */
    protected HandlerThread workThread;
    /** 处理Handler */
    protected Handler handler;

    public AuthContext getAuthContext() {
        return authContext;
    }

    /**
     * Handles every outcome, not only errors. A result of 0 is success (callback type 1), and any
     * other code is an error (type 2 plus the code itself).
     */
    @Override
    public void onError(final int result) {
        LogUtil.debug("AuthActivity", "[sendResponse] start ... --resultType: " + result);
        try {
            // 核心代码 获取回调数据
            Bundle cameraInfo = new Bundle();
            if (FaceContext.getInstance().getCameraBundle() != null) {
                cameraInfo.putAll(FaceContext.getInstance().getCameraBundle());
            }
            // Success branch: the event bundle records succ=1, the result code and the FaceContext
            // stage as retry_tt.
            if (result == 0) {
                cameraInfo.putInt("K_CALLBACK_TYPE", 1);
                //埋点
                Bundle eventParams = new Bundle();
                eventParams.putInt("succ", 1);
                eventParams.putInt("reason", result);
                eventParams.putInt("retry_tt", FaceContext.getInstance().getStage());
                if (FaceContext.getInstance().getLivenessResult() != null) {
                    eventParams.putString("r_json", FaceContext.getInstance()
                        .getLivenessResult().toJson());
                }
                // STEP_NAV defaults to false and KEY_STEP_ADJUST defaults to true when absent;
                // both are reported as 1/0 flags.
                if (authContext != null&&authContext.getAuthParams()!=null) {
                    boolean showNav = false;
                    boolean adjustEnable=true;
                    showNav = authContext.getAuthParams().getBoolean(
                        "STEP_NAV");
                    adjustEnable=authContext.getAuthParams().getBoolean("KEY_STEP_ADJUST",true);
                    eventParams.putInt("time_show_nav", showNav ? 1 : 0);
                    eventParams.putInt("time_adj_enable", adjustEnable ? 1 : 0);
                }
                CrashReporter.getInstance().reportEvent(
                    "10031", eventParams);
            } else {
                // Error branch: the same event as success but with succ=0, and the result Bundle
                // also carries the code for the receiver's onError.
                cameraInfo.putInt("K_CALLBACK_TYPE", 2);
                cameraInfo.putInt("K_CALLBACK_ERRORCODE", result);
                //埋点
                Bundle eventParams = new Bundle();
                eventParams.putInt("succ", 0);
                eventParams.putInt("reason", result);
                eventParams.putInt("retry_tt", FaceContext.getInstance().getStage());
                if (FaceContext.getInstance().getLivenessResult() != null) {
                    eventParams.putString("r_json", FaceContext.getInstance()
                        .getLivenessResult().toJson());
                }
                if (authContext != null&&authContext.getAuthParams()!=null) {
                    boolean showNav = false;
                    boolean adjustEnable=true;
                    showNav = authContext.getAuthParams().getBoolean(
                        "STEP_NAV");
                    adjustEnable=authContext.getAuthParams().getBoolean("KEY_STEP_ADJUST",true);
                    eventParams.putInt("time_show_nav", showNav ? 1 : 0);
                    eventParams.putInt("time_adj_enable", adjustEnable ? 1 : 0);
                }
                CrashReporter.getInstance().reportEvent(
                    "10031", eventParams);
            }

            // One timestamp stamps both the liveness result and the action result, so their end
            // times agree. The action result is updated only when a liveness result exists.
            long captureEndTime = System.currentTimeMillis();
            if (FaceContext.getInstance().getLivenessResult() != null) {
                // 配置结束时间
                FaceContext.getInstance().getLivenessResult().setEt(captureEndTime);
                // 配置结果信息
                FaceContext.getInstance().getLivenessResult().setR(result);
                //重拾次数
                FaceContext.getInstance().getLivenessResult().setRt(FaceContext.getInstance().getStage());
                if (FaceContext.getInstance().getActionResult() != null) {
                    FaceContext.getInstance().getActionResult().setEt(captureEndTime);
                    FaceContext.getInstance().getActionResult().setR(result);
                }
                // The liveness result travels in the Bundle as a Serializable, so its type has to
                // stay Serializable to be put here.
                cameraInfo.putSerializable("K_RESULT_DATA",
                    FaceContext.getInstance().getLivenessResult());
                cameraInfo.putInt("K_RESULT_RETRYTIMES", FaceContext.getInstance().getStage());
            } else {
                LogUtil.e("sendResponse FaceContext.i().getLivenessResult() is null");
            }

            // The camera bundle is copied a second time, after the result keys were set. Any key
            // it shares with them, such as K_CALLBACK_TYPE, therefore overrides the values set
            // above.
            if (FaceContext.getInstance().getCameraBundle() != null) {
                cameraInfo.putAll(FaceContext.getInstance().getCameraBundle());
            }

            // 设置采集状态
            FaceContext.getInstance().getActionState().setCurrentPhase(10000);
            if (result == 159) {
                CrashReporter.getInstance().reportEvent("10030", null);
            }
            // 回调结果
            onSuccess(cameraInfo);
        } catch (final Throwable e) {
            CrashReporter.getInstance().reportError(e);
            LogUtil.e("sendResponse error" + e.getMessage());
        } finally {
            // Only non-zero results close the activity and then call onFinish, and this happens
            // even if building the result threw. A 0 result leaves the activity open.
            if (result != 0) {
                finish();
                if (authContext != null && null != authContext.getAuthCallback()) {
                    authContext.getAuthCallback().onFinish(new Bundle());
                }
            }
        }
        LogUtil.debug("AuthActivity", "[sendResponse] ... end");
    }

    /**
     * Returns null when onCreate found no stored AuthContext.
     */
    protected Bundle getAuthParams() {
        Bundle result = null;
        if (authContext != null) {
            result = authContext.getAuthParams();
        }
        return result;
    }

    /**
     * Nothing is sent when authContext is null. The broadcast is built and sent on the worker
     * thread with the processor key as its action, so only the processor that launched this
     * activity receives it. If the local broadcast reports failure, it falls back to a system-wide
     * sendBroadcast through the AuthContext's Context. Errors are logged and reported, never
     * rethrown.
     */
    @Override
    public void onSuccess(final Bundle resultData) {
        if (authContext != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intentData = new Intent(processorName);
                        if (resultData != null) {
                            intentData.putExtra("K_CALLBACK_RESULTDATA", resultData);
                        }
                        if (broadcastHelper == null) {
                            broadcastHelper = LocalBroadcastHelper.getInstance(AuthActivity.this.getApplicationContext());
                        }
                        if (!broadcastHelper.sendLocalBroadcast(intentData)) {
                            authContext.getContext().sendBroadcast(intentData);
                        }
                    } catch (Throwable ignored) {
                        LogUtil.error("AuthActivity", ignored);
                        CrashReporter.getInstance().reportError(ignored);
                    }
                }
            });
        }
    }

    /**
     * Calls super first, then suppresses the close animation with a zero transition. A failure in
     * that step is only printed.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            overridePendingTransition(0, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The display width is passed to setStatus and the height to setTimeStep on the
        // FaceContext singleton.
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        FaceContext.getInstance().setStatus(display.getWidth());
        FaceContext.getInstance().setTimeStep(display.getHeight());
        // While this activity is shown, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        if (getIntent() != null && getIntent().getExtras() != null) {
            processorName = getIntent().getExtras().getString("K_PROCESSOR_NAME");
        }
        // The entry is removed, not just read, so the context is handed over once. A later
        // activity of the same class gets null unless the processor stores the context again.
        authContext = AuthActivityProcessor.removeAuthContext(this.getClass().getName());
        // A new worker thread is created for each activity instance, and onSuccess posts its
        // broadcast to it.
        workThread = new HandlerThread("AuthActivity");
        workThread.start();
        handler = new Handler(workThread.getLooper());
    }
}
