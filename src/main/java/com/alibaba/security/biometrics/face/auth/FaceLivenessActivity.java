/*
 * Runs the face liveness screen. onCreate builds the FaceLivenessService on a worker thread and
 * sets up the theme, the audio and mute state, the window, the layout, two broadcast receivers and
 * a sensor listener. onResume checks the camera permission, the environment and the business retry
 * limit, then starts detection through enterFaceDetect and startFaceDetect. The service reports
 * back through the listener methods (onActionStart, onWarning, onError, endLiveness and others),
 * and most layout changes are posted to the main-thread handler. Errors pass through
 * showDetectError, which stops detection and opens a dialog; button taps come back through
 * onFaceSizeChanged into handleErrorButtonClick, which restarts detection or reports an end code
 * and finishes. The flags detectErrorShowing, actionInProgress, paused and
 * hasCheckedCameraPermission are shared across these callbacks, and onDestroy releases the service
 * and the shared singletons.
 */
package com.alibaba.security.biometrics.face.auth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.build.AndroidSoundPlayer;
import com.alibaba.security.biometrics.build.CameraSizeSelector;
import com.alibaba.security.biometrics.build.CpuUtil;
import com.alibaba.security.biometrics.build.CrashReporter;
import com.alibaba.security.biometrics.build.FaceBaseActivity;
import com.alibaba.security.biometrics.build.FaceChecker;
import com.alibaba.security.biometrics.build.FaceContext;
import com.alibaba.security.biometrics.build.FaceDialog;
import com.alibaba.security.biometrics.build.FaceLivenessService;
import com.alibaba.security.biometrics.build.FaceRecapDetector;
import com.alibaba.security.biometrics.build.FaceSensorManager;
import com.alibaba.security.biometrics.build.FaceTheme;
import com.alibaba.security.biometrics.build.SoundPlayer;
import com.alibaba.security.biometrics.build.LivenessModeDelegate;
import com.alibaba.security.biometrics.build.LocalBroadcastHelper;
import com.alibaba.security.biometrics.face.auth.camera.CameraManager;
import com.alibaba.security.biometrics.face.auth.image.DisplayUtil;
import com.alibaba.security.biometrics.face.auth.view.FaceLivenessLayout;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * <pre>
 *     class   : 人脸识别界面。
 * </pre>
 */
public class FaceLivenessActivity extends FaceBaseActivity implements ActivityCompat
    .OnRequestPermissionsResultCallback,
    AuthContext.FaceLivenessView, FaceLivenessService.FaceLivenessListener,
    FaceLivenessLayout.LayoutListener {

    private static final String            TAG = "FaceLivenessActivity";

    /**
     * 人脸识别布局
     */
    protected FaceLivenessLayout           layout;
    /**
     * 人脸识别服务
     */
    protected FaceLivenessService          livenessService;
    /**
     * 声音管理
     */
    protected AudioManager                 audioManager;
    /**
     * 语音播放
     */
    protected SoundPlayer           soundPlayer;
    /**
     * 环境检查
     */
    protected FaceChecker                  faceChecker;
    /**
     * 应用内局部广播注册工具
     */
    protected LocalBroadcastHelper         broadcastHelper;
    /**
     * 系统声音变化广播接收者
     */
    protected VolumeChangeReceiver         volumeReceiver;
    /**
     * 手机sensor传感器监听类
     */
    protected FaceSensorManager            sensorManager;
    /**
     * 是否静音
     */
    protected boolean                      muted;
    /**
     * 主线程消息处理
     */
    protected Handler                      handler;
    /**
     * 是否已经弹出了错误提示框
     */
    protected boolean                      detectErrorShowing;
    /**
     * 权限申请是否已经完成
     */
    private boolean                        hasCheckedCameraPermission;
    /**
     * 权限申请结果
     */
    private int                            permissionResult;
    /**
     * 是否调用了一次onPause()方法
     */
    protected boolean                      paused;
    /**
     * 正在进行某个动作，由开始某个动作到该动作结束这段时间会被置为true
     */
    protected boolean                      actionInProgress;
    /**
     * 是否已经找到人脸
     */
    protected boolean                      faceFound;
    /**
     * 锁屏广播接收者
     */
    protected BroadcastReceiver            screenOffReceiver;
    /**
     * constructor.
     * <pre>
     *     初始化。
     * </pre>
     */
    public FaceLivenessActivity() {
        // Created with no Looper argument while the activity is constructed on the main thread, so
        // every runnable posted to it runs on the UI thread; restartDetect, endLiveness and
        // startFaceDetect rely on this for their delays.
        handler = new Handler();
        detectErrorShowing = false;
        paused = false;
        actionInProgress = false;
        faceFound = false;
        // Registered in onCreate through LocalBroadcastHelper and unregistered, then nulled, in
        // unregisterReceiverAndListener.
        screenOffReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    //锁屏
                    if (livenessService != null) {
                        // A screen-off event only stops detection; no dialog is shown and no end
                        // code is reported, so the flow resumes through onPause and onResume.
                        livenessService.stopDetect();
                    }
                }
            }
        };
    }

    /**
     * handle messages for error detect button.
     * <pre>
     *     处理错误按钮点击事件。
     * </pre>
     *
     * @param dialogIndex 弹出框序号
     * @param isPositive  是否点击正按钮
     */
    private void handleErrorButtonClick(int dialogIndex, boolean isPositive) {
        LogUtil.debug(TAG,
            "[handleErrorDetectActionResultButtonClick] start ... --dialogIndex: "
                + dialogIndex + " positive: "
                + isPositive);
        // Cleared first so the next showDetectError is not dropped by its guard; onFaceSizeChanged
        // also clears it before calling here.
        detectErrorShowing = false;
        Bundle confirmData;
        // Maps the dialog id to an outcome. Most ids either restart detection or report an end
        // code and finish; for example a negative tap on 10002 reports event 10013 with confirm 0,
        // calls onError(150) and finishes. Ids with no case fall to default and only clear the
        // flag.
        switch (dialogIndex) {
            case 157: {
                onError(157);
            }
            break;
            // There is no break after finish, so this branch falls through into the 162/1024
            // branch. It then also reports event 10012 with retry_tt and calls onError(162) after
            // onError(102).
            case 10012:
                // 点击了权限弹窗的按钮
                if (isPositive) {
                    gotoSetting();
                }
                onError(102);
                finish();
                // 继续执行重试上报
            case 162:
            case 1024: {
                Bundle data = new Bundle();
                // retry_tt carries the current FaceContext stage, which startFaceDetect and
                // restartLiveness reset to 0.
                data.putInt("retry_tt", FaceContext.getInstance().getStage());
                CrashReporter.getInstance()
                    .reportEvent("10012", data);
                onError(162);
            }
            break;
            case 170:
                onError(170);
                finish();
                break;
            case 1012:
            case 10009:
                // The break inside the if leaves the switch, so a positive tap only restarts
                // detection and skips the report and the finish below.
                if (isPositive) {
                    restartDetect();
                    break;
                }
                confirmData = new Bundle();
                confirmData.putInt("confirm", 0);
                CrashReporter.getInstance().reportEvent("10013", confirmData);
                onError(158);
                finish();
                break;
            case 10002:
                if (isPositive) {
                    restartDetect();
                    break;
                }
                confirmData = new Bundle();
                confirmData.putInt("confirm", 0);
                CrashReporter.getInstance().reportEvent("10013", confirmData);
                onError(150);
                finish();
                break;
            case 10004:
                if (isPositive) {
                    restartDetect();
                    break;
                }
                confirmData = new Bundle();
                confirmData.putInt("confirm", 0);
                CrashReporter.getInstance().reportEvent("10013", confirmData);
                onError(163);
                finish();
                break;
            // These two ids come from restartLiveness. Both buttons report event 10033, with
            // confirm 1 or 0. A positive tap resets the layout before restarting; a negative tap
            // leaves the activity open with detection stopped.
            case 1056:
            case 1057:
                confirmData = new Bundle();
                confirmData.putInt("confirm", isPositive ? 1 : 0);
                CrashReporter.getInstance().reportEvent("10033", confirmData);
                if (isPositive) {
                    layout.resetDetect();
                    restartDetect();
                }
                break;
            // These ids also raise brightness to 255 in onError. A positive tap restarts and a
            // negative tap does nothing further.
            case 1061:
            case 1062:
            case 1063:
                if (isPositive) {
                    restartDetect();
                }
                break;
            case 10010:
                onError(152);
                finish();
                break;
            case 10011:
                // 点击了权限弹窗的按钮
                if (isPositive) {
                    gotoSetting();
                }
                onError(102);
                finish();
                break;
            case 10013:
                onError(103);
                finish();
                break;
            case 10014:
                onError(154);
                finish();
                break;
            // The buttons are reversed compared with the other retry cases: positive reports
            // confirm 1 and ends with 159 without calling finish here, and negative reports
            // confirm 0 and restarts.
            case 10020: {
                if (isPositive) {
                    confirmData = new Bundle();
                    confirmData.putInt("confirm", 1);
                    CrashReporter.getInstance().reportEvent("10027", confirmData);
                    onError(159);
                } else {
                    confirmData = new Bundle();
                    confirmData.putInt("confirm", 0);
                    CrashReporter.getInstance().reportEvent("10027", confirmData);
                    restartDetect();
                }

            }
            break;
            case 10021:
                onError(200);
                finish();
                break;
            case 10022:
                onError(151);
                finish();
                break;
            default:
                break;
        }
        LogUtil.debug(TAG, "[handleErrorDetectActionResultButtonClick] ... end");
    }

    /**
     * show the error frame.
     * <pre>
     *     显示错误提示框。
     * </pre>
     *
     * @param errorId 错误码
     */
    private void showDetectError(int errorId) {
        LogUtil.debug(TAG, "[showDetectError] start ... --detectError: " +
            errorId);
        // Only one error dialog is shown at a time. A second error that arrives while one is
        // showing is dropped, not queued.
        if (detectErrorShowing) {
            return;
        }
        // May build the service on this thread if the worker from onCreate has not finished yet.
        FaceLivenessService faceLivenessService = getFaceLivenessService();
        faceLivenessService.stopDetect();
        // The layout shows the dialog for errorId and receives this activity as the callback
        // target.
        layout.onResult(errorId, this);
        detectErrorShowing = true;
        // Cleared so onWarning stops pushing tips to the layout while the dialog is up.
        actionInProgress = false;
        LogUtil.debug(TAG, "[showDetectError] ... end");
    }

    /**
     * enter face detect.
     * <pre>
     *     进入人脸识别并支持是否预览。
     * </pre>
     *
     * @param isPreview 传入是否预览
     */
    private void enterFaceDetect(final boolean isPreview) {
        LogUtil.debug(TAG, "[faceDetectEntrypoint] start ... --startPreview: " +
            isPreview);
        FaceLivenessService faceLivenessService = getFaceLivenessService();
        // A new strategy is generated before each entry, the same as restartDetect does before
        // each restart.
        faceLivenessService.genStrategy();
        layout.setSoundState(!muted);
        // The layout is paused before the preview flag is applied, so preview starts fresh from
        // whichever state it was in.
        layout.onPause();
        layout.setPreviewEnabled(isPreview);
        // With STEP_NAV set, the layout shows a guide message built from KEY_USERNAME and
        // detection waits for onDetectStart, the start button, to call startFaceDetect. Without
        // it, detection starts at once.
        if (getParamsHelper().getParams().getBoolean("STEP_NAV", false)) {
            layout.showMessage(getParamsHelper().getParams().getString("KEY_USERNAME"));
        } else {
            layout.onTimeout();
            startFaceDetect();

        }
        LogUtil.debug(TAG, "[faceDetectEntrypoint] ... end");
    }

    /**
     * init service to play the live face detect sound and vibrate.
     * <pre>
     *     初始化服务用于播放语音和震动。
     * </pre>
     */
    private synchronized void initMediaService() {
        LogUtil.debug(TAG, "[initMediaServiceService] start ...");
        try {
            // Failures are only logged and leave soundPlayer null. This must run before
            // initFaceLivenessService, which hands soundPlayer to the service as its media
            // player.
            if (soundPlayer == null) {
                soundPlayer = new AndroidSoundPlayer(this);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
        }
        LogUtil.debug(TAG, "[initMediaServiceService] ... end");
    }

    /**
     * init service to detect face.
     * <pre>
     *     初始化服务用于检测人脸。
     * </pre>
     */
    private synchronized void initFaceLivenessService() {
        LogUtil.debug(TAG, "[initFaceLivenessService] start ...");
        try {
            // The null check runs under the same lock as initMediaService, because both methods
            // are synchronized on this activity. If the constructor throws, the field stays null
            // and the next getFaceLivenessService tries again; if a later step throws, the
            // assigned service is kept.
            if (livenessService == null) {
                livenessService = new FaceLivenessService(getApplicationContext(),
                    authContext, FaceLivenessActivity.this);
                livenessService.setListener(this);
                // Receives null when initMediaService failed, because that method only logs its
                // errors.
                livenessService.setMediaPlayer(soundPlayer);
                livenessService.init();
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            // Any failure while building or initialising ends the flow with 152.
            onError(152);
        }
        LogUtil.debug(TAG, "[initFaceLivenessService] ... end");
    }

    /**
     * init the theme of sdk.
     * <pre>
     *     初始化SDK皮肤。
     * </pre>
     */
    private void initSdkTheme() {
        LogUtil.debug(TAG, "[initSDKTheme] start ...");
        FaceTheme.getInstance().setContext(this);
        // The requested theme defaults to buildChannel.
        String theme = getParamsHelper().getParams().getString("theme",
            FaceAuthConstants.buildChannel);
        // For any other theme, a non-empty download queue makes the code overwrite the param with
        // buildChannel, so changeTheme below applies the default theme. The log line afterwards
        // still prints the requested name.
        if (!FaceAuthConstants.buildChannel.equals(theme)) {
            int downLoadSize = FaceTheme.getInstance().buildDownloadQueue(theme).size();
            if (downLoadSize > 0) {
                getParamsHelper().getParams().putString("theme", FaceAuthConstants.buildChannel);
            }
        }
        FaceTheme.getInstance().changeTheme(getParamsHelper().getParams().getString("theme",
            FaceAuthConstants.buildChannel));
        LogUtil.debug(TAG, "[initSDKTheme] ... end --theme: " + theme);
    }

    private void initAudioManager() {
        LogUtil.debug(TAG, "[initAudioManager] start ...");
        try {
            // Lazy and retried: a failure leaves audioManager null, and getAudioManager calls this
            // again on the next access.
            if (audioManager == null) {
                audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
        }
        LogUtil.debug(TAG, "[initAudioManager] ... end");
    }

    private void initVolumeStatus() {
        LogUtil.debug(TAG, "[initVolumeStatus] start ...");
        // With no AudioManager, muted keeps its current value, which is false on first run, and
        // vol_s is not written.
        if (getAudioManager() == null) {
            LogUtil.e("(AudioManager) getSystemService(Context.AUDIO_SERVICE)" +
                " failed");
        } else {
            int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            try {
                // 记录录音时的音量
                if (getParamsHelper().getParams().getBoolean("K_SOUNDON", true)) {
                    FaceContext.getInstance().getResultBundle().putString("vol_s",
                        String.valueOf(volume));
                } else {
                    FaceContext.getInstance().getResultBundle().putString("vol_s", "0");
                }
            } catch (Throwable e) {
                LogUtil.error(TAG, e);
                CrashReporter.getInstance().reportError(e);
            }
            // 默认为静音
            muted = true;
            // A missing K_SOUNDON leaves muted true even though vol_s above recorded the volume.
            // Example: volume 7 with no key gives muted true; volume 7 with K_SOUNDON true gives
            // false; volume 0 always gives true.
            if (volume == 0) {
                muted = true;
            } else {
                if (getParamsHelper().getParams().containsKey("K_SOUNDON")) {
                    muted = !getParamsHelper().getParams().getBoolean("K_SOUNDON");
                }
            }
        }
        // Makes the hardware volume keys adjust the media stream on this screen. This runs even
        // when the AudioManager lookup failed.
        setVolumeControlStream(AudioManager.STREAM_MUSIC); // media volume
        LogUtil.debug(TAG, "[initVolumeStatus] ... end --isMuted: " + muted);
    }

    /**
     * get the audio manager.
     * <pre>
     *     获取声音管理。
     * </pre>
     *
     * @return the audio manager.
     */
    private AudioManager getAudioManager() {
        LogUtil.debug(TAG, "[getAudioManager] get ...");
        // Each access retries the lookup while it is still null, so callers may still receive
        // null.
        if (audioManager == null) {
            initAudioManager();
        }
        return audioManager;
    }

    /**
     * get the face liveness service.
     * <pre>
     *     获取人脸服务。
     * </pre>
     *
     * @return the service of face liveness detect.
     */
    private FaceLivenessService getFaceLivenessService() {
        // The media player is built before the service so the service is handed a player. Both
        // init methods are synchronized, so this call may block until the onCreate worker
        // finishes.
        if (livenessService == null) {
            initMediaService();
            initFaceLivenessService();
        }
        return livenessService;
    }

    /**
     * unregister the receiver and listener.
     * <pre>
     *     解绑锁屏和声音变化广播，并释放传感器监听。
     * </pre>
     */
    private void unregisterReceiverAndListener() {
        LogUtil.debug(TAG, "[unRegisterReceiverAndListener] start ...");
        // Each receiver is nulled in finally even if unregistering throws, so a second call, from
        // onPause and then onDestroy, skips it. The sensor manager is not nulled and is released
        // on every call.
        if (screenOffReceiver != null) {
            try {
                LocalBroadcastHelper.getInstance(this).unregister(screenOffReceiver);
            } catch (Exception e) {
                LogUtil.error(TAG, e);
            } finally {
                screenOffReceiver = null;
            }
        }
        if (volumeReceiver != null) {
            try {
                LocalBroadcastHelper.getInstance(this).unregister(volumeReceiver);
            } catch (Throwable e) {
                LogUtil.error(TAG, e);
            } finally {
                volumeReceiver = null;
            }
        }
        if (sensorManager != null) {
            sensorManager.release();
        }
        LogUtil.debug(TAG, "[unRegisterReceiverAndListener] ... end");
    }

    /**
     * restart the detect.
     * <pre>
     *     重新开始检测。
     * </pre>
     */
    private void restartDetect() {
        LogUtil.debug(TAG, "[restartDetect] start ...");
        // 延迟300ms后重新开始检测
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    //重新开始
                    Bundle data = new Bundle();
                    data.putInt("confirm", 1);
                    CrashReporter.getInstance().reportEvent("10013", data);
                    FaceLivenessService faceLivenessService = getFaceLivenessService();
                    faceLivenessService.genStrategy();
                    faceLivenessService.restartDetect();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, 300);
        LogUtil.debug(TAG, "[restartDetect] ... end");
    }

    private void gotoSetting() {
        LogUtil.debug(TAG, "[gotoSetting] start ...");
        // Android 应用权限获取页面
        Intent intent = new Intent();
        // Opens this app's details page in system settings, where the user can grant the camera
        // permission. NEW_TASK starts it as a separate task.
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
        LogUtil.debug(TAG, "[gotoSetting] ... end");
    }

    /**
     * 错误提示框按钮点击回调
     *
     * @param errorId     错误类型
     * @param buttonIndex 点击提示弹框按钮索引，0：第一个按钮，1：第二个按钮
     */
    @Override
    public void onFaceSizeChanged(int errorId, int buttonIndex) {
        LogUtil.debug(TAG, "[onErrorDetectActionResultButtonClick] start ... --type: " +
            errorId + " buttonIndex: " + buttonIndex);
        try {
            detectErrorShowing = false;
            // Button 0 counts as positive and 1 as negative. Any other index only clears
            // detectErrorShowing.
            switch (buttonIndex) {
                case 0:
                    handleErrorButtonClick(errorId, true);
                    break;
                case 1:
                    handleErrorButtonClick(errorId, false);
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
            LogUtil.error(TAG, t);
            CrashReporter.getInstance().reportError(t);
            // A failure while handling the tap ends the flow with 200.
            onError(200);
        }
        LogUtil.debug(TAG, "[onErrorDetectActionResultButtonClick] ... end");
    }

    /**
     * 人脸识别结束回调
     *
     * @param result 结束状态
     * @param data   返回信息数据
     */
    @Override
    public void endLiveness(int result, Bundle data) {
        LogUtil.debug(TAG, "[endLivenessDetect] start ... --endStatus: "
            + result + " data: " + data);
        // Result 0 finishes at once. Result 1 plays the finishing animation and result 2 skips it;
        // both then finish after 300 ms. Any other value neither finishes nor calls the callback,
        // and only reports the event below. Each finishing path calls onFinish with an empty
        // Bundle.
        if (result == 0) {
            finish();
            if (authContext.getAuthCallback() != null) {
                authContext.getAuthCallback().onFinish(new Bundle());
            }
        } else if (result == 2 || result == 1) {
            final boolean finishWithAnimation = result == 1;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (finishWithAnimation) {
                            layout.onFinishing();
                        }
                    } catch (Throwable t) {
                        CrashReporter.getInstance().reportError(t);
                    }
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        finish();
                        if (authContext.getAuthCallback() != null) {
                            authContext.getAuthCallback().onFinish(new Bundle());
                        }
                    } catch (Throwable t) {
                        CrashReporter.getInstance().reportError(t);
                    }
                }
            }, 300);
        }
        // Reported for every result value, including ones that do not finish.
        CrashReporter.getInstance().reportEvent("10035", new Bundle());
        LogUtil.debug(TAG, "[endLivenessDetect] ... end");
    }

    /**
     * 提示用户重新开始这次检测
     *
     * @param data 信息参数
     */
    @Override
    public void restartLiveness(Bundle data) {
        LogUtil.debug(TAG, "[restartLivenessDetect] start ...");
        // FACE_ERROR_KEY selects the dialog: 1 gives 1056, 0 gives 1057 and 2 gives 1071. A
        // missing key or any other value keeps 1056. 1071 has no case in handleErrorButtonClick,
        // so its buttons only clear the flag.
        int errorId = 1056;
        if (data != null && data.containsKey("FACE_ERROR_KEY")) {
            LogUtil.debug(TAG, " ... data.getInt(AuthContext.FACE_ERROR_KEY)=" + data
                .getInt("FACE_ERROR_KEY"));
            if (data.getInt("FACE_ERROR_KEY") == 1) {
                errorId = 1056;
            } else if (data.getInt("FACE_ERROR_KEY") == 0) {
                errorId = 1057;
            } else if (data.getInt("FACE_ERROR_KEY") == 2) {
                errorId = 1071;
            }
        }
        // The stage resets to 0 before the dialog, so a later retry_tt report starts from 0.
        FaceContext.getInstance().setStage(0);
        final int detectError = errorId;
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    showDetectError(detectError);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        LogUtil.debug(TAG, "[restartLivenessDetect] ... end");
    }

    /**
     * 用户开始做某个动作时回调
     *
     * @param detectType 动作类型
     * @param index      当前动作索引，从0开始
     * @param detectNum  做动作检测的次数
     */
    @Override
    public void onActionStart(final LivenessDetector.DetectType detectType, final int index,
                              final int detectNum) {
        LogUtil.debug(TAG, "[onActionStart] start ... "
            + "--currentActionIndex: " + FaceContext.getInstance().getCurrentIndex());
        // Set before the post so onWarning starts forwarding tips immediately, not after the
        // layout update runs.
        actionInProgress = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // For the first action, the layout gets the same onTimeout call that
                    // enterFaceDetect makes before starting.
                    if (index == 0) {
                        layout.onTimeout();
                    }
                    // AIMLESS actions are not shown as an action type; onActionEnd ignores them as
                    // well.
                    if (detectType != LivenessDetector.DetectType.AIMLESS) {
                        layout.setDetectType(detectType);
                    }
                } catch (Throwable e) {
                    LogUtil.error(TAG, e);
                }
            }
        });
        LogUtil.debug(TAG, "[onActionStart] ... end --currentActionIndex: "
            + FaceContext.getInstance().getCurrentIndex() + " actionIndex: " + index + "/"
            + detectNum);
    }

    /**
     * 返回人脸识别引擎检测到的人脸框
     *
     * @param detectFrame {@code DetectFrame } 人脸识别引擎检测到的人脸框
     */
    @Override
    public void onFrameDetected(DetectFrame detectFrame) {
        LogUtil.debug(TAG, "[onFrameDetected] start ...");
        final DetectFrame frame = detectFrame;
        // Frames are ignored while the layout is scaling, and null frames are ignored too.
        if (!layout.isScaling()) {
            if (frame == null) {
                return;
            }
            // faceFound becomes true once per run, only while the phase is below 10000.
            // onDetectStart2 clears it for the next run.
            if (FaceContext.getInstance().getActionState().getCurrentPhase() < 10000
                && !faceFound && frame.hasFace()) {
                faceFound = true;
                /* 找到人脸 */
            }
        }
        LogUtil.debug(TAG, "[onFrameDetected] ... end");
    }

    /**
     * 声音设置按钮被点击通知。
     * <pre>
     *     声音设置按钮点击事件回调。
     * </pre>
     *
     * @param enable 是否开启声音。
     */
    @Override
    public void onSoundToggled(final boolean enable) {
        LogUtil.debug(TAG, "[onTitleBarWidgetSoundChanged] start ... "
            + "--enable: " + enable);
        try {
            // setMuted takes the muted state, as in onCreate and VolumeChangeReceiver, so it is
            // given the inverse of enable.
            soundPlayer.setMuted(!enable);
            int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            // vol_s is "0" whenever sound is off or the media volume is zero; otherwise it is the
            // current volume.
            if (volume == 0 || !enable) {
                FaceContext.getInstance().getResultBundle().putString("vol_s", "0");
            } else {
                FaceContext.getInstance().getResultBundle().putString("vol_s",
                    String.valueOf(volume));
            }
            CrashReporter.getInstance().reportEvent("10025", null);
            if (enable) {
                muted = (volume == 0);
                if (muted) {
                    getAudioManager().setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }
        LogUtil.debug(TAG, "[onTitleBarWidgetSoundChanged] ... end");
    }

    /**
     * 检测错误通知
     *
     * @param errorId 错误码
     * @param data    错误信息参数
     */
    @Override
    public void onError(final int errorId, Bundle data) {
        LogUtil.debug(TAG, "[onDetectError] start ... --errorCode: "
            + errorId);
        // 200 goes straight to the single-argument onError without a dialog or a brightness
        // change.
        if (errorId == 200) {
            // 直接结束并回传错误
            onError(200);
            return;
        }
        //调整当前亮度到255
        if (errorId == 1061 ||
            errorId == 1062
            || errorId ==
            1063) {
            final Activity activity = this;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        DisplayUtil.setScreenBrightness(activity, 255);
                    } catch (Throwable t) {
                        LogUtil.error(TAG, t);
                    }
                }
            });
        }
        // 1012 is shown on the calling thread, unlike the posted default branch.
        if (errorId == 1012) {
            showDetectError(1012);
        } else if (errorId == 1024) {
            Bundle b = new Bundle();
            b.putInt("retry_tt", FaceContext.getInstance().getStage());
            CrashReporter.getInstance()
                .reportEvent("10012", b);
            onError(162);
        } else {
            // All other ids are shown on the main thread. Their buttons are then routed by
            // handleErrorButtonClick.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showDetectError(errorId);
                }
            });
        }
        LogUtil.debug(TAG, "[onDetectError] ... end");
    }

    /**
     * 检测动作结束回调
     *
     * @param detectType 动作类型
     * @param index      动作索引，从0开始
     * @param detectNum  动作检测次数
     */
    @Override
    public void onActionEnd(LivenessDetector.DetectType detectType, int index, int detectNum) {
        LogUtil.debug(TAG, "[onActionEnd] start ...");

        // An AIMLESS action leaves actionInProgress set and keeps the current layout state.
        if (detectType != LivenessDetector.DetectType.AIMLESS) {
            actionInProgress = false;
            layout.resetDetect();
        }
        LogUtil.debug(TAG, "[onActionEnd] ... end");
    }

    /**
     * tip 界面提示信息
     *
     * @param tip  提示码
     * @param data 提示信息数据
     */
    @Override
    public void onWarning(final int tip, Bundle data) {
        LogUtil.debug(TAG, "[onTip] start ...");
        // 空白提示不处理
        if (tip == 1050) {
            return;
        }
        // Tips only reach the layout while an action is in progress. showDetectError and
        // onDetectSuccess clear the flag, so tips stop during dialogs and after success.
        if (actionInProgress) {
            // 2002 carries progress and never shows a message. Only in phase 3 does it read
            // position and range, each defaulting to -1, and post them to the layout on the UI
            // thread; in any other phase it is dropped.
            if (tip == 2002) {
                if (FaceContext.getInstance().getActionState().getCurrentPhase() == 3) {
                    final int position = data.getInt("position", -1);
                    final int range = data.getInt("range", -1);
                    final LivenessDetector.DetectType currentType = FaceContext.getInstance()
                        .getActionState().getCurrentActionType();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            layout.updateDetect(currentType, range, position);
                        }
                    });
                }
                return;
            }
            layout.showMessage(tip);
        }
        LogUtil.debug(TAG, "[onTip] ... end");
    }

    @Override
    public void onDetectStart2() {
        LogUtil.debug(TAG, "[onDetectStart] start ...");
        // Resets the per-run flags, so a new run can report a face again, and opens the gate for
        // tips in onWarning.
        faceFound = false;
        actionInProgress = true;
        LogUtil.debug(TAG, "[onDetectStart] ... end");
    }

    /**
     * 镜头翻转检测开始回调，业务可以选择在这里展示一些提示信息
     */
    @Override
    public void onAdjustStart() {
        LogUtil.debug(TAG, "[onAdjustStart] start ...");
        String msg = getResources().getString(R.string.face_detect_action_mirror);
        // Restarts the layout with the mirror tip text from resources.
        layout.restartWithTip(msg);
        LogUtil.debug(TAG, "[onAdjustStart] ... end");
    }

    @Override
    protected void finalize() throws Throwable {
        // Adds nothing beyond the superclass.
        super.finalize();
    }

    /**
     * 镜头翻转检测结束回调
     */
    @Override
    public void onAdjustEnd() {
        LogUtil.debug(TAG, "[onAdjustEnd] start ...");

        // Only logs; the layout keeps whatever state onAdjustStart set.
        LogUtil.debug(TAG, "[onAdjustEnd] ... end");
    }

    /**
     * 开始进行人脸识别回调
     */
    @Override
    public void onRecognizeStart() {
        LogUtil.debug(TAG, "[onRecognizeStart] start ...");
        LogUtil.debug(TAG, "[onRecognizeStart] ... end");
    }

    /**
     * 防录屏检测开始回调，业务可以选择在这里展示一些提示信息
     */
    @Override
    public void onReflectDetectStart() {
        LogUtil.debug(TAG, "[onReflectStart] start ...");
        // Lowers brightness from the 255 set in onCreate to 153 and turns the layout mask on.
        DisplayUtil.setScreenBrightness(this, 153);
        layout.setMaskEnabled(true);
        LogUtil.debug(TAG, "[onReflectStart] ... end");
    }

    /**
     * 人脸采集成功回调
     */
    @Override
    public void onDetectSuccess() {
        LogUtil.debug(TAG, "[onDetectSuccess] start ...");
        actionInProgress = false;
        // With K_NEED_DISPLAY_WAITING_VIEW set, the activity stays open and only the mask is
        // removed. Otherwise it finishes and calls onFinish with an empty Bundle. authContext is
        // null-checked here because onDestroy may already have cleared it.
        if (getParamsHelper().getParams().getBoolean("K_NEED_DISPLAY_WAITING_VIEW", false)) {
            layout.setMaskEnabled(false);
        } else {
            finish();
            if (authContext != null && authContext.getAuthCallback() != null) {
                authContext.getAuthCallback().onFinish(new Bundle());
            }
        }
        LogUtil.debug(TAG, "[onDetectSuccess] ... end");
    }

    /**
     * 监听标题栏关闭按钮点击事件。
     */
    @Override
    public void onBackClick() {
        LogUtil.debug(TAG, "[onTitleBarWidgetClosing] start ...");
        try {
            CrashReporter.getInstance().reportEvent("10026", null);
            // Stops only an existing service rather than building one through the getter. This
            // path reports 159 but does not call finish itself.
            if (livenessService != null) {
                getFaceLivenessService().stopDetect();
            }
            onError(159);
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }
        LogUtil.debug(TAG, "[onTitleBarWidgetClosing] ... end");
    }

    /**
     * 监听开始按钮点击事件。
     */
    @Override
    public void onDetectStart() {
        LogUtil.debug(TAG, "[onGuideWidgetStartButtonClick] start ...");
        try {
            Bundle data = new Bundle();
            // end_type is 0 when the layout countdown is done and 1 when the button was pressed
            // before that.
            data.putInt("end_type", layout.isCountdownDone() ? 0 : 1);
            CrashReporter.getInstance().reportEvent("10002", data);
            startFaceDetect();
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }
        LogUtil.debug(TAG, "[onGuideWidgetStartButtonClick] ... end");
    }

    public boolean isActionInProgress() {
        return actionInProgress;
    }

    public void startFaceDetect() {
        LogUtil.debug(TAG, "[startFaceDetect] start ...");
        // Resets the stage before each start, so retry_tt reports count from 0.
        FaceContext.getInstance().setStage(0);
        boolean initResult = getFaceLivenessService().isInitSuccess();
        if (initResult) {
            getFaceLivenessService().startFaceDetect();
        } else {
            // If the service is not ready, it is checked again after 600 ms. If it is still not
            // ready, the check sleeps 300 ms on the handler thread and tries once more, then ends
            // with 152. The total wait is about 900 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 尚未初始化完成时再等待300ms
                        if (!getFaceLivenessService().isInitSuccess()) {
                            Thread.sleep(300);
                        }
                        if (getFaceLivenessService().isInitSuccess()) {
                            getFaceLivenessService().startFaceDetect();
                        } else {
                            onError(152);
                        }
                    } catch (Throwable t) {
                        LogUtil.error(TAG, t);
                        CrashReporter.getInstance().reportError(t);
                        // Any failure while waiting or starting ends the flow with 200.
                        onError(200);
                    }
                }
            }, 600);
        }
        LogUtil.debug(TAG, "[startFaceDetect] ... end");
    }

    /**
     * 调用onCreate方法，完成初始化操作
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(TAG, "[onCreate] start ...");
        try {
            // authContext comes from FaceBaseActivity; without it the screen closes at once.
            if (authContext == null) {
                LogUtil.debug(TAG, "this.authContext == null");
                finish();
                return;
            }

            paused = false;

            // Registers this activity as the liveness view. onResume does the same again after
            // each resume.
            authContext.setFaceLivenessView(this);

            // 清除上次的采集资源
            FaceContext.release();

            // 初始化，crashreporter
            CrashReporter.init();
            // SensorData间隔
            int interval = getParamsHelper().getParams().getInt("KEY_SENSORDATA_INTERVALS");
            // The sensor interval is read with getInt and no default, so a missing key gives 0.
            CrashReporter.getInstance().setSensorInterval(interval);
            CrashReporter.getInstance().setAuthContext(authContext);

            // The service is built off the main thread. The init methods are synchronized, so a
            // main-thread call to getFaceLivenessService below waits for the worker or builds it
            // itself, and only one service is built.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    initMediaService();
                    initFaceLivenessService();
                }
            }).start();

            // The theme and the audio and mute state are set up on the main thread while the
            // worker builds the service.
            initSdkTheme();
            // 获取声音管理
            initAudioManager();
            // 初始化声音状态
            initVolumeStatus();
            // requestWindowFeature must come before setContentView below, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            //隐藏状态栏
            getWindow().setBackgroundDrawableResource(R.drawable.face_win_bg);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //调整当前亮度到255
            DisplayUtil.setScreenBrightness(this, 255);

            //设置后置摄像头与旋转角度配置
            DisplayUtil.setBackCameraConfig(getParamsHelper().getParam("K_BACK_CAMERA_CFG"));
            DisplayUtil.setRotationAngleConfig(getParamsHelper().getParam("K_ROTATION_ANGLE_CFG"));
            // setContentView
            setContentView(R.layout.face_liveness_activity);
            //初始化布局
            layout = (FaceLivenessLayout)findViewById(R.id.abfl_detect_layout);
            // Camera surface events go to the service, so the getter here may build the service or
            // wait for the worker to finish.
            layout.initWidgets(this);
            //摄像头初始化
            layout.setCameraSurfaceViewListener(getFaceLivenessService());
            layout.setListener(this);

            // 判断CPU X86/arm
            if (!CpuUtil.supportsNeon()) {
                showDetectError(170);
                return;
            }
            broadcastHelper = LocalBroadcastHelper.getInstance(getApplicationContext());
            faceChecker = new LivenessModeDelegate(getApplicationContext());
            // 根据静音状态设置语音播放
            soundPlayer.setMuted(muted);
            // 监听系统声音变化
            volumeReceiver = new VolumeChangeReceiver();
            // Volume changes are delivered to VolumeChangeReceiver through LocalBroadcastHelper
            // rather than through the overridden registerReceiver.
            IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
            LocalBroadcastHelper.getInstance(this).register(volumeReceiver, filter);
            //监听锁屏广播
            IntentFilter screenOffFiter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            LocalBroadcastHelper.getInstance(this).register(screenOffReceiver, screenOffFiter);
            // 注册传感器监听
            sensorManager = new FaceSensorManager(this, getFaceLivenessService());
            sensorManager.init();
            Bundle data = new Bundle();
            // nav is "1" when STEP_NAV is set and "0" otherwise.
            data.putString("nav", getParamsHelper().getParams().getBoolean("STEP_NAV",
                false) ? "1" : "0");
            CrashReporter.getInstance().reportEvent("10000",
                data);
        } catch (Throwable t) {
            CrashReporter.getInstance().reportError(t);
            LogUtil.error(TAG, t);
            // Any setup failure ends the flow with 200.
            onError(200);
        }
        LogUtil.debug(TAG, "[onCreate] ... end");
    }

    /**
     * 在 onDestroy 中释放检测服务、广播接收者和各类单例资源。
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "[onDestroy] start ...");
        try {
            // Receivers are removed first so no broadcast reaches this activity during teardown.
            // The service is stopped before it is destroyed.
            unregisterReceiverAndListener();
            if (broadcastHelper != null) {
                broadcastHelper = null;
            }
            if (livenessService != null) {
                livenessService.stopDetect();
                livenessService.destroy();
            }
            if (soundPlayer != null) {
                soundPlayer.stop();
            }

            // FaceContext is released and CrashReporter is re-initialised, the same pair onCreate
            // runs at start, so the next session starts clean.
            FaceContext.release();
            CrashReporter.getInstance().setAuthContext(null);
            CrashReporter.init();
            if (authContext != null) {
                authContext.dismissProcessor();
            }
            if (layout != null) {
                layout.onDestroy();
            }
            CameraManager.dismiss();
            FaceTheme.release();
            CameraSizeSelector.releaseInstance();
            LocalBroadcastHelper.release();

            FaceRecapDetector.release();
        } catch (Throwable t) {
            LogUtil.error(TAG, t);
            CrashReporter.getInstance().reportError(t);
        } finally {
            // The fields are cleared even if a release step throws. Later callbacks that read
            // layout or livenessService then see null.
            livenessService = null;
            soundPlayer = null;
            authContext = null;
            layout = null;
        }
        LogUtil.debug(TAG, "[onDestroy] ... end");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.debug(TAG, "[onKeyDown] start ... --keyCode: " + keyCode);

        switch (keyCode) {
            // The confirmation dialog's positive button stops detection and finishes with 159, and
            // the negative one only dismisses. The back key is consumed here and not passed on to
            // super.onKeyDown.
            case KeyEvent.KEYCODE_BACK:
                LogUtil.i("KeyEvent.KEYCODE_BACK");
                // 弹窗确认是否退出
                new FaceDialog.Builder(this)
                    .setMessage("人脸验证即将完成，确认退出？")
                    .setCancelable(true, false)
                    .setPositiveButton("退出", new FaceDialog.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            try {
                                // Stops only an existing service, so confirming the exit never
                                // builds one.
                                if (livenessService != null) {
                                    FaceLivenessService faceLivenessService =
                                        getFaceLivenessService();
                                    faceLivenessService.stopDetect();
                                }
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                onError(159);
                                finish();
                            } catch (Throwable t) {
                                LogUtil.error(TAG, t);
                                CrashReporter.getInstance().reportError(t);
                            }
                        }
                    })
                    .setNegativeButton("取消", new FaceDialog.NegativeClickListener() {
                        @Override
                        public void onNegativeClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    })
                    .build();

                // Returning true consumes the back key, so the activity is not finished until the
                // positive button is tapped.
                return true;

            case KeyEvent.KEYCODE_HOME:
                // Stops detection and reports the same 10028 event as onPause. Below phase 10000
                // it also ends with 159, and the key then still goes to super.
                if (livenessService != null) {
                    FaceLivenessService faceLivenessService = getFaceLivenessService();
                    faceLivenessService.stopDetect();
                }
                CrashReporter.getInstance()
                    .reportEvent("10028", null);
                if (FaceContext.getInstance().getActionState().getCurrentPhase() <
                    10000) {
                    onError(159);
                }
                break;

            default: {
                break;
            }
        }
        LogUtil.debug(TAG, "[onKeyDown] ... end");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "[onPause] start ...");
        // Read by onResume to tell a return from the background apart from a first start.
        paused = true;
        LogUtil.debug(TAG, "... run phase: " + FaceContext.getInstance().getActionState()
            .getCurrentPhase() + " hasCheckedCameraPermission: " + hasCheckedCameraPermission);
        // May build the service if onCreate had not finished building it.
        FaceLivenessService faceLivenessService = getFaceLivenessService();
        faceLivenessService.stopDetect();
        CrashReporter.getInstance()
            .reportEvent("10028", null);
        // 动作活体状态，未完成后台退出会发错误信息
        if (FaceContext.getInstance().getActionState().getCurrentPhase() <
            10000
            && !hasCheckedCameraPermission) {
            onError(159);
        }
        if (!hasCheckedCameraPermission) {
            unregisterReceiverAndListener();
        }
        LogUtil.debug(TAG, "[onPause] ... end");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        try {
            // Exceptions from the superclass are swallowed so the result below is still stored.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } catch (Throwable t) {
            // do nothing
        }
        LogUtil.debug(TAG, "[onRequestPermissionsResult] start ... "
            + "--requestCode: " + requestCode);
        // Request code 1 matches the request made in onResume.
        if (requestCode == 1) {
            // An empty grantResults, as when the request is cancelled, counts as denied. The
            // result is only stored here; onResume acts on it.
            permissionResult = grantResults.length > 0 ? grantResults[0] :
                PackageManager.PERMISSION_DENIED;
            boolean granted = (permissionResult == PackageManager.PERMISSION_GRANTED);
            LogUtil.debug(TAG,
                "... onRequestPermissionsResult granted=" + granted);
        }
        LogUtil.debug(TAG, "[onRequestPermissionsResult] ... end");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "[onResume] start ...");
        try {
            if (authContext == null) {
                LogUtil.e("onResume this.authContext == null");
                finish();
                return;
            }
            authContext.setFaceLivenessView(this);
            // 申请Camera权限，如果获取成功再开始检测
            if (!hasCheckedCameraPermission) {
                LogUtil.debug(TAG, "... Check camera permission");
                int cameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    permissionResult = PackageManager.PERMISSION_GRANTED + 404;
                    hasCheckedCameraPermission = true;
                    ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 1);
                    return;
                }
            }
            LogUtil.debug(TAG, "... Camera permission has checked");
            if (layout != null) {
                // Invalidates the layout so it redraws after a return.
                layout.invalidate();
            }
            // 检测环境
            if (!faceChecker.check(getParamsHelper().getParams())) {
                int error = faceChecker.getErrorCode();
                LogUtil.debug(TAG, "... run mInspector.checkEnvironment"
                    + " --error: " + error);
                showDetectError(error);
                return;
            }
            // 业务重试次数达到上限
            if (getParamsHelper().getParams().getBoolean("KEY_REACH_BUSINESS_RETRY_LIMITED", false)) {
                LogUtil.debug(TAG, "... run ERROR_BUSINESS_RETRY_REACH_THRESHOLD_FIRST");
                showDetectError(1070);
                return;
            }
            // This runs when coming back from the permission request. The flag is cleared, then
            // the camera starts with preview on if the permission was granted, or dialog 1015 is
            // shown if it was not.
            if (hasCheckedCameraPermission) {
                hasCheckedCameraPermission = false;
                if (permissionResult == PackageManager.PERMISSION_GRANTED) {
                    enterFaceDetect(true);
                } else {
                    showDetectError(1015);
                }
                LogUtil.debug(TAG, "... run hasCheckedCameraPermission: " +
                    permissionResult);
                return;
            }
            // 动作活体状态，未完成后台退出会发错误信息
            if (paused && FaceContext.getInstance().getActionState()
                .getCurrentPhase() < 10000) {
                paused = false;
                LogUtil.debug(TAG, "... run startCamera" + " --startPreview: " + true);
                layout.setPreviewEnabled(true);
                CrashReporter.getInstance().reportEvent("10029", null);
                showDetectError(10004);
            } else {
                enterFaceDetect(false);
            }
            // set status
            hasCheckedCameraPermission = false;
        } catch (Throwable t) {
            LogUtil.error(TAG, t);
        }
        LogUtil.debug(TAG, "[onResume] ... end");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "[onStop] start ...");
        if (authContext != null) {
            // Marks the auth flow PROCESS_END on every stop, including a plain move to the
            // background.
            authContext.setAuthState(AuthContext.AuthState.PROCESS_END);
        }
        LogUtil.debug(TAG, "[onStop] ... end");
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LogUtil.debug(TAG, "[registerReceiver] ... start");
        try {
            // A failed registration is logged and reported, and returns null instead of throwing.
            return super.registerReceiver(receiver, filter);
        } catch (Throwable t) {
            LogUtil.error(TAG, t);
            CrashReporter.getInstance().reportError(t);
        }
        return null;
    }

    /**
     * Receives VOLUME_CHANGED_ACTION through LocalBroadcastHelper. It re-reads the media volume on
     * every broadcast and rewrites vol_s.
     */
    public class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
            FaceContext.getInstance().getResultBundle()
                .putString("vol_s", String.valueOf(volume));
            // Muted here depends only on the volume, so it overrides both K_SOUNDON and the title
            // bar toggle. Example: raising the volume from 0 to 3 unmutes the player and enables
            // the title bar sound icon.
            muted = volume == 0;
            layout.setTitleBarSoundEnable(!muted);
            soundPlayer.setMuted(muted);
        }
    }
}
