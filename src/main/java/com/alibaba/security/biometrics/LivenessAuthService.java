/*
 * Wraps a LivenessDetectService for an Android caller: init builds the service with an event
 * listener, process feeds camera preview frames to it, and startDetect, restartDetect and dismiss
 * drive its lifecycle. The listener turns detector events into response codes sent back through
 * the service, and into tips and frame notices posted to the main thread for the AuthCallback.
 * Those same events update two shared flags, faceFound and actionRunning. Calls to process,
 * startDetect and restartDetect do nothing until init has created a service whose isInitialized
 * reports true, and they do nothing again after dismiss.
 */
package com.alibaba.security.biometrics;

import com.alibaba.security.biometrics.build.CrashReporter;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.alibaba.security.biometrics.build.FaceContext;
import com.alibaba.security.biometrics.build.LivenessDetectService;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;

public class LivenessAuthService implements BiometricsConstants {

    private static final String TAG = "AuthService";
    private Context context;
    private AuthCallback authCallback;
    /**
     * Starts as an empty Bundle, so getAuthParams returns non-null until setAuthParams is given
     * null; init keeps the previous value when it is passed null.
     */
    private Bundle authParams = new Bundle();

    /**
     * Set true when detection or an action starts, and set false when a non-AIMLESS action ends or
     * detection succeeds.
     */
    protected boolean actionRunning = false;
    /**
     * Reset at each detection start, then latched true by the first frame that has a face while
     * the action phase is below 10000.
     */
    protected boolean faceFound = false;

    /**
     * Created by init and cleared by dismiss; every forwarding method checks it for null before
     * use.
     */
    private LivenessDetectService detectController;

    public LivenessAuthService(Context context) {
        this.context = context;
    }

    /**
     * Returns a fixed version string held in the class.
     */
    public static String getVersion() {
        //版本号
        return "2.2.12.1 20190802";
    }

    /**
     * Destroys the detection service and drops the reference, so later process, startDetect and
     * restartDetect calls are no-ops until init runs again.
     */
    public void dismiss() {
        if (detectController != null) {
            detectController.destroy();
            detectController = null;
        }
    }

    public AuthCallback getAuthCallback() {
        return authCallback;
    }

    public Bundle getAuthParams() {
        return authParams;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Stores params only when they are non-null, stores the callback, creates a new
     * LivenessDetectService bound to this instance, attaches the event listener, and returns
     * whatever the service's own init reports. The callback may be null. Each event reads the
     * field when it runs, so a later setAuthCallback takes effect for events still to come.
     */
    public boolean init(Bundle params, AuthCallback callback) {
        if (params != null) {
            setAuthParams(params);
        }
        this.authCallback = callback;

        // Captured so the main-thread runnables can pass this instance to the AuthCallback
        // methods.
        final LivenessAuthService service = this;
        detectController = new LivenessDetectService(this);
        detectController.setListener(new LivenessDetectService.LivenessCallback() {

            @Override
            public void onStart() {
                LogUtil.debug("LivenessDetectService", "[onDetectStart] start ...");
                faceFound = false;
                actionRunning = true;
                LogUtil.debug("LivenessDetectService", "[onDetectStart] ... end");
            }

            @Override
            public void onFatalError(int errorCode, final Bundle errorData) {
                LogUtil.debug("LivenessDetectService", "[onDetectError] start ... --errorCode: " + errorCode);
                // Code 200 is answered with the same code and returns before the end log. Code
                // 1024 also reports an event carrying the current FaceContext stage and is
                // answered with 162 instead. Code 1012 and every other code are passed through
                // unchanged.
                switch (errorCode) {
                    case 200:
                        detectController.sendResponse(200);
                        return;
                    case 1012:
                        detectController.sendResponse(errorCode);
                        break;
                    case 1024:
                        Bundle metaData = new Bundle();
                        // The stage is read at the moment of the error and stored under the key
                        // retry_tt.
                        metaData.putInt("retry_tt", FaceContext.getInstance().getStage());
                        CrashReporter.getInstance().reportEvent("10012", metaData);
                        detectController.sendResponse(162);
                        break;
                    default:
                        detectController.sendResponse(errorCode);
                        break;
                }
                LogUtil.debug("LivenessDetectService", "[onDetectError] ... end");
            }

            @Override
            public void onActionStart(LivenessDetector.DetectType type, int index, int total) {
                LogUtil.debug("LivenessDetectService", "[onActionStart] start ... --currentActionIndex: " + FaceContext.getInstance().getCurrentIndex());
                // Marks an action as in progress; the index and total arguments are only logged.
                actionRunning = true;
                LogUtil.debug("LivenessDetectService", "[onActionStart] ... end --currentActionIndex: " + FaceContext.getInstance().getCurrentIndex() + " actionIndex: " + index + "/" + total);
            }

            @Override
            public void onFrame(final DetectFrame frame) {
                LogUtil.debug("LivenessDetectService", "[onFrameDetected] start ...");
                // The face flag is raised only while the current phase is below 10000 and is never
                // cleared here, so one frame with a face is enough until the next onStart.
                if (frame != null && FaceContext.getInstance().getActionState().getCurrentPhase() < 10000) {
                    //发现人脸
                    if (!faceFound && frame.hasFace()) {
                        faceFound = true;
                    }
                }
                // The frame is handed on for every call, including a null frame and phases at or
                // above 10000. Posting keeps the AuthCallback on the main thread, and any
                // Throwable it throws is logged instead of escaping.
                detectController.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (authCallback != null) {
                                authCallback.onFrameDetected(service, frame);
                            }
                        } catch (Throwable e) {
                            LogUtil.error("LivenessDetectService", e);
                            e.printStackTrace();
                        }
                    }
                });
                LogUtil.debug("LivenessDetectService", "[onFrameDetected] ... end");
            }

            @Override
            public void onAdjustStart() {
                LogUtil.debug("LivenessDetectService", "[onAdjustStart] start ...");
                detectController.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The mirror-action string goes to the callback with status code 0.
                            String toast = context.getResources().getString(R.string.face_detect_action_mirror);
                            if (authCallback != null) {
                                authCallback.onTip(service, 0, toast);
                            }
                        } catch (Throwable e) {
                            LogUtil.error("LivenessDetectService", e);
                            e.printStackTrace();
                        }
                    }
                });
                LogUtil.debug("LivenessDetectService", "[onAdjustStart] ... end");
            }

            @Override
            public void onWarning(final int tipCode, Bundle tipData) {
                LogUtil.debug("LivenessDetectService", "[onTip] start ...");
                // Tip 1050 is dropped without reaching the callback.
                if (tipCode == 1050) {
                    return;
                }

                detectController.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Resources res = context.getResources();
                            // Codes without a case below keep this empty string, so the callback
                            // still receives the code but no message. For example, 1007 yields the
                            // too-close string, while 1003 yields an empty message.
                            String toast = "";
                            int resId;
                            switch (tipCode) {
                                case 1001:    //画面过暗
                                    resId = R.string.face_detect_toast_too_dark;
                                    toast = res.getString(resId);
                                    break;
                                case 1002:     //请移动人脸至引导区域
                                    resId = R.string.face_detect_toast_not_in_region;
                                    toast = res.getString(resId);
                                    break;
                                case 1004:   //过度抖动
                                    resId = R.string.face_detect_toast_too_shake;
                                    toast = res.getString(resId);
                                    break;
                                case 1007:   //太近,远离些
                                    resId = R.string.face_detect_toast_too_close;
                                    toast = res.getString(resId);
                                    break;
                                case 1008:   //太远,靠近些
                                    resId = R.string.face_detect_toast_too_far;
                                    toast = res.getString(resId);
                                    break;
                                case 1006:
                                    resId = R.string.face_detect_toast_no_dectect_action;
                                    toast = res.getString(resId);
                                    break;
                                case 1053:
                                    resId = R.string.face_detect_toast_action_too_small;
                                    toast = res.getString(resId);
                                    break;
                                case 1054:
                                    resId = R.string.face_detect_toast_raise_phone;
                                    toast = res.getString(resId);
                                    break;
                                case 1055:     //扬起脸,避免黑脸
                                    resId = R.string.face_detect_toast_face_light;
                                    toast = res.getString(resId);
                                    break;
                                case 1013:    //此动作,请保持在此角度范围内
                                    resId = R.string.face_detect_toast_pitch_angle_not_suitable;
                                    toast = res.getString(resId);
                                    break;
                                case 1060: //环境过亮
                                    resId = R.string.face_liveness_env_too_bright;
                                    toast = res.getString(resId);
                                    break;
                            }

                            //提示UI
                            if (authCallback != null) {
                                authCallback.onTip(service, tipCode, toast);
                            }
                        } catch (Throwable e) {
                            LogUtil.error("LivenessDetectService", e);
                            e.printStackTrace();
                        }
                    }
                });
                LogUtil.debug("LivenessDetectService", "[onTip] ... end");
            }

            @Override
            public void onActionEnd(LivenessDetector.DetectType type, int index, int total) {
                LogUtil.debug("LivenessDetectService", "[onActionEnd] start ...");
                // When an AIMLESS action ends, actionRunning stays true.
                if (type != LivenessDetector.DetectType.AIMLESS) {
                    actionRunning = false;
                }
                LogUtil.debug("LivenessDetectService", "[onActionEnd] ... end");
            }

            @Override
            public void onAdjustEnd() {
                // Adjust end, recognize start and reflect start only log; they change no state.
                LogUtil.debug("LivenessDetectService", "[onAdjustEnd] start ...");
                LogUtil.debug("LivenessDetectService", "[onAdjustEnd] ... end");
            }

            @Override
            public void onRecognizeStart() {
                LogUtil.debug("LivenessDetectService", "[onRecognizeStart] start ...");
                LogUtil.debug("LivenessDetectService", "[onRecognizeStart] ... end");
            }

            @Override
            public void onReflectStart() {
                LogUtil.debug("LivenessDetectService", "[onReflectStart] start ...");
                LogUtil.debug("LivenessDetectService", "[onReflectStart] ... end");
            }

            @Override
            public void onDetectSuccess() {
                LogUtil.debug("LivenessDetectService", "[onDetectSuccess] start ...");
                // Success clears the action flag and answers with response code 0.
                actionRunning = false;
                detectController.sendResponse(0);
                LogUtil.debug("LivenessDetectService", "[onDetectSuccess] ... end");
            }
        });

        return detectController.init();
    }

    /**
     * Passes the raw preview bytes and their dimensions to the service; frames that arrive before
     * init completes or after dismiss are silently discarded.
     */
    public void process(byte[] data, int width, int height) {
        if (null != detectController && detectController.isInitialized()) {
            detectController.onPreviewFrame(data, width, height);
        }
    }

    public void restartDetect() {
        if (null != detectController && detectController.isInitialized()) {
            detectController.restartDetect();
        }
    }

    public void setAuthCallback(AuthCallback callback) {
        this.authCallback = callback;
    }

    public void setAuthParams(Bundle params) {
        authParams = params;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void startDetect() {
        if (null != detectController && detectController.isInitialized()) {
            detectController.startDetect();
        }
    }

    /**
     * Receives results from the service. This class itself calls only onTip and onFrameDetected,
     * always from the main thread; getAuthCallback exposes the instance to other code.
     */
    public interface AuthCallback {

        String KEY_CALLBACK_TYPE = "K_CALLBACK_TYPE";
        String KEY_CALLBACK_ERRORCODE = "K_CALLBACK_ERRORCODE";
        String KEY_CALLBACK_MESSAGE = "K_CALLBACK_MESSAGE";
        String KEY_CALLBACK_RESULTDATA = "K_CALLBACK_RESULTDATA";

        int TYPE_PRIMARY = 1;
        int TYPE_SECONDARY = 2;
        int TYPE_TERTIARY = 3;
        int TYPE_QUATERNARY = 4;
        /**
         * Aliases TYPE_PRIMARY, so both equal 1.
         */
        int TYPE_DEFAULT = TYPE_PRIMARY;

        void onMessage(LivenessAuthService service, String s, Bundle data);

        void onTip(LivenessAuthService service, int statusCode, String statusMessage);

        void onFrameDetected(LivenessAuthService service, DetectFrame frame);

        void onError(LivenessAuthService service, int errorCode, Bundle data);

        void onSuccess(LivenessAuthService service, Bundle data);

        void doRecord(Bundle options);

        String KEY_CODE = "code";
        String KEY_MSG = "msg";
    }
}
