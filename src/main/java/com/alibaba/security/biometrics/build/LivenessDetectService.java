/*
 * Runs one face liveness session. It feeds camera preview frames into a LivenessDetector and
 * reacts to the detector's success, failure and per-frame callbacks by moving a phase number held
 * in the shared FaceContext singleton. The phases run from start (0) through optional position
 * adjustment (1, 2), a series of actions (3 begin, 4 end), optional face recognition (5) and
 * optional reflect detection (7, 8) to finish (10000), and every entry point checks for finish so
 * it can ignore late events. Captured images are encrypted with the session key, written under the
 * app files directory and recorded in the LivenessResult. Progress goes to a LivenessCallback, and
 * the final result goes to the auth service's callback through dispatchCallback.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.SensorEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.security.biometrics.LivenessAuthService;
import com.alibaba.security.biometrics.face.auth.FaceAuthConstants;
import com.alibaba.security.biometrics.face.auth.camera.CameraManager;
import com.alibaba.security.biometrics.face.auth.image.AssetFileUtil;
import com.alibaba.security.biometrics.face.auth.image.CryptoUtils;
import com.alibaba.security.biometrics.face.auth.image.DisplayUtil;
import com.alibaba.security.biometrics.face.auth.image.FaceImageUtil;
import com.alibaba.security.biometrics.face.auth.result.ActionResult;
import com.alibaba.security.biometrics.face.auth.result.ImageResult;
import com.alibaba.security.biometrics.face.auth.result.LivenessResult;
import com.alibaba.security.biometrics.face.auth.result.Mine;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.facerecognition.FaceRecognitionResult;
import com.alibaba.security.biometrics.facerecognition.FaceRecognizerFactory;
import com.alibaba.security.biometrics.facerecognition.IFaceRecognizer;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.alibaba.security.biometrics.liveness.face.DetectInfo;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;
import com.alibaba.security.biometrics.params.FaceParamsHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Detector events reach this class through the overrides onDetectSuccess, onDetectFailed,
 * onFrameDetected, onError and onMessage; the expected call order is construct, setListener, init,
 * startDetect, then onPreviewFrame for every camera frame, and destroy at the end.
 */
public class LivenessDetectService implements CountdownTimer.TickListener, LivenessDetector.DetectListener {

    private static final String LOG_TAG = "LivenessDetectService";

    /**
     * UI-side observer for session progress. It may be null, so every call site checks it first,
     * and destroy sets it back to null.
     */
    private LivenessCallback listener;

    private LivenessDetector detector;

    /** 检测服务默认参数配置 */
    private FaceParamsHelper      authParams;
    /**
     * Builds the list of action types for a session in genStrategy; the recap fallback in
     * doDetectSuccess replaces it after rewriting the params.
     */
    private ActionStrategy        strategyGenerator;
    private Context               context;
    private SoundPlayer soundPlayer;

    private Vector<DetectFrame>  recentFrames = new Vector<>();
    private Vector<DetectFrame>  pendingFrames = new Vector<>();
    /**
     * Session timer; startDetect resets and starts it, and onFrameDetected polls isFinished on
     * every frame to stop the action state.
     */
    private CountdownTimer timeoutMonitor;
    /**
     * Handler on the main looper, used for delayed action starts, the repeating audio prompt, the
     * start-event task and every onDetectSuccess delivery.
     */
    private Handler        mainHandler;
    private HandlerThread  workThread;
    private Handler        workHandler;
    private LivenessAuthService authService;

    /**
     * Rolling buffer of recent preview frames; it is filled only when debugEnabled is set and is
     * written out as JPEG files by saveImageHistory once the failure threshold is reached.
     */
    private List<YuvImage> imageHistory = new LinkedList<>();
    private List<Rect>     faceRects    = new LinkedList<>();

    /**
     * 晃动参数
     */
    private ShakeDetector motionChecker;

    /**
     * 人脸识别相关
     */
    private IFaceRecognizer faceRecognizer;

    /**
     * Reset to 0 whenever reflect waiting begins; it is otherwise only written to the log.
     */
    private int reflectWaitFrames = 0;
    private FaceSensorService callbackHelper;
    /**
     * Debug text for reflect detection, built in two halves during phase 8 (first reflect frame,
     * then final results) and stored in the LivenessResult.
     */
    private String reflectLog;

    /**
     * Holds the detector init result from init(); isInitialized exposes it, because init() itself
     * returns true even when the detector fails to start.
     */
    private boolean initialized = false;

    /**
     * Wires the detector, action strategy, sensor, timer, handlers and sound player together. It
     * does no detection work; init and startDetect must follow.
     */
    public LivenessDetectService(LivenessAuthService authService) {
        LogUtil.debug(LOG_TAG, "[Constructor] start ...");
        // With a null service the constructor returns at once, leaving every other field null.
        if (authService == null) {
            LogUtil.e("authService is null");
            return;
        }
        this.authService = authService;
        this.context = authService.getContext();
        // All later config reads go through authParams.getParams(), so the values parsed here from
        // the service's auth params steer every phase decision.
        this.authParams = FaceParamsHelper.explain(this.authService.getAuthParams());
        /**
         * 活体检测处理相关
         */
        this.detector = DetectorFactory.createDetector(authParams);
        // The listener must be registered before init/startDetect so the detector's callbacks land
        // in onDetectSuccess, onDetectFailed and onFrameDetected.
        this.detector.setDetectListener(this);
        this.strategyGenerator = DetectorFactory.createActionStrategy(authParams);

        /**
         * 传感器变化监听相关
         */
        this.callbackHelper = new FaceSensorService(this);
        // FaceSensorService receives this service and is initialised here; sensor events arrive in
        // onSensorChanged, which forwards them to motionChecker only while the action state is
        // running.
        this.callbackHelper.init();
        this.motionChecker = new ShakeDetector(this.context);
        /**
         * 检测过程事件相关
         */
        this.timeoutMonitor = new CountdownTimer(authParams.getParams().getInt(
                "K_TIMEOUT", FaceAuthConstants.faceMarginPixels));
        // onTick below is empty, so the timer's countdown is not used; expiry is read from
        // isFinished instead.
        this.timeoutMonitor.setListener(this);

        this.mainHandler = new Handler(Looper.getMainLooper());
        // The dedicated thread backs workHandler, where face recognition runs during phase 5 and
        // after adjustment, keeping it off the frame-callback path; destroy quits it.
        this.workThread = new HandlerThread("face_recognize_thread");
        this.workThread.start();
        this.workHandler = new Handler(workThread.getLooper());
        /**
         * 语音播报相关
         */
        this.soundPlayer = new AndroidSoundPlayer(this.context);
        LogUtil.debug(LOG_TAG, "[Constructor] ... end");
    }

    /**
     * 检测结束（融合判断通过）执行的动作
     *
     * @return 返回下一个动作类型，实现检测循环逻辑
     */
    private LivenessDetector.DetectType doActionEnd(DetectFrame detectFrame) {
        // Completes the current action. It requires phase 3 and moves to phase 4, saves images for
        // blink and mouth types, reports, advances the action state, then calls detectProcess to
        // finish the session or schedule the next action. It returns AIMLESS on re-entry, on image
        // failure or when a recognition retry is due; otherwise it returns the next type, or DONE
        // after an exception.
        LogUtil.debug(LOG_TAG, "[doActionEnd] start ...");
        LivenessDetector.DetectType nextType = LivenessDetector.DetectType.DONE;
        try {
            // Only one end per action is allowed: a second success callback for the same action
            // finds phase 4 and leaves without touching results.
            if (FaceContext.getInstance().getActionState().getCurrentPhase() != 3) {
                /**
                 * 防重入
                 */
                LogUtil.debug(
                        LOG_TAG,
                        "... doActionEnd while state!=FaceContext.PHASE_ACTION_BEGIN, state="
                                + FaceContext.getInstance().getActionState().getCurrentPhase());
                return LivenessDetector.DetectType.AIMLESS;
            }
            // Phase 4 also makes onDetectFailed ignore detector failures while this action's
            // images are being saved.
            FaceContext.getInstance().getActionState().setCurrentPhase(4);
            FaceContext.getInstance().getActionResult()
                    .setEt(System.currentTimeMillis());

            /**
             * 如果在动作朝向检测中需要保存质量最高图，则需要将每一次动作的质量最高图都保存下来
             */
            DetectFrame bestFrame = FaceContext.getInstance().getDetectFrame();
            // Best-image capture runs when no detect frame is stored yet (cleared by
            // onDetectFailed before actions) or when the action is any blink or mouth variant; yaw
            // and pitch actions with a stored frame skip it.
            if (bestFrame == null || detector.getCurrentDetectType() == LivenessDetector.DetectType.BLINK
                    || detector.getCurrentDetectType() == LivenessDetector.DetectType.MOUTH
                    || detector.getCurrentDetectType() == LivenessDetector.DetectType.BLINK_STILL
                    || detector.getCurrentDetectType() == LivenessDetector.DetectType.MOUTH_STILL) {
                /**
                 * 质量图像,质量结果,global图,local图
                 */
                if (!saveQualityImage(detector)) {
                    // 1005 is in the fatal list, so notifyDetectError stops detection and calls
                    // onFatalError before this returns AIMLESS.
                    reportError(1005); // 活体失败，无法正确获取图像
                    return LivenessDetector.DetectType.AIMLESS;
                }
                saveGlobalImage(detector);
                saveLocalImage(detector);

                // The stored detect frame becomes this action's best frame, and its blur, quality
                // and brightness values then overwrite those in the quality image result.
                FaceContext.getInstance().setDetectFrame(detectFrame);
                saveFrameInfoToImageResult(detectFrame, FaceContext.getInstance().getLivenessResult().getQi());

                if (authParams.getParams().getBoolean("K_FACE_R_ENABLE", false)) {
                    if (detectFrame != null && detectFrame.hasFace()) {
                        // Recognition runs synchronously on the calling thread here, unlike
                        // doAdjustEnd's image-check path, which posts it to workHandler.
                        this.doFaceRecognize(detectFrame.getImageData(),
                                detectFrame.getImageWidth(),
                                detectFrame.getImageHeight(),
                                detectFrame.getImageAngle());
                    } else {
                        LogUtil.debug(LOG_TAG, "... frame != null && frame.hasFace()");
                    }
                }
            }

            // td records 1 when the detector marked the pitch as 3D, otherwise 0.
            if (detectFrame != null && detectFrame.getDetectInfo() != null) {
                FaceContext.getInstance().getActionResult()
                        .setTd(detectFrame.getDetectInfo().isPitch3d() ? 1 : 0);
            }
            if (this.listener != null) {
                this.listener.onActionEnd(
                        FaceContext.getInstance().getActionState().getLastActionType(),
                        FaceContext.getInstance().getActionState().getActionIndex(),
                        FaceContext.getInstance().getActionState().getActionTotal());
            }
            ActionResult actionResult = FaceContext.getInstance().getActionResult();
            // report
            Bundle actBundle = new Bundle();
            actBundle.putInt("result", 1);
            actBundle.putInt("act_idx", FaceContext.getInstance().getNextIndex());
            actBundle.putInt("act_type", FaceContext.getInstance().getActionState().getCurrentActionType().getValue());
            actBundle.putInt("frm_c",
                    FaceContext.getInstance().getStep());
            // A null frame or null detect info throws here; the catch below logs it and ends the
            // session with sendResponse(200).
            actBundle.putFloat("bri", detectFrame.getDetectInfo().getBrightness());
            actBundle.putFloat("gblur", detectFrame.getDetectInfo().getGaussianBlur());
            actBundle.putFloat("mblur", detectFrame.getDetectInfo().getMotionBlur());
            actBundle.putFloat("qua", detectFrame.getDetectInfo().getFaceQuality());
            CrashReporter.getInstance().reportEvent("10009", actBundle);

            /**
             * 保存动作关联的图片
             */
            this.saveActionImages(detector, actionResult);
            /**
             * 根据动作次数，一步步检测动作
             */
            nextType = FaceContext.getInstance().getActionState().nextActionType();
            // nextActionType has already advanced the action state, and detectProcess reads that
            // same state through getCurrentActionType.
            LogUtil.debug(LOG_TAG, "... Next DetectType=" + nextType);
            /**
             * 人脸识别未通过且允许重试时，继续检测
             */
            if (nextType == LivenessDetector.DetectType.DONE
                    && authParams.getParams().getBoolean("K_FACE_R_ENABLE")
                    && authParams.getParams().getBoolean("KEY_FACE_RECOGNIZE_RETRY")
                    && FaceContext.getInstance().getLivenessResult().getRecognizeResult() == 0) {
                // Example: the last action ends, recognition is enabled with retries and the
                // recognition result is 0 (score too low). AIMLESS is returned instead of DONE, so
                // onDetectSuccess does not store the final bitmap, and detectProcess moves the
                // session into the phase-5 recognition retry.
                nextType = LivenessDetector.DetectType.AIMLESS;
            }
            // detectProcess reads the action state, not nextType, so this schedules the next
            // action start 100 ms later or finishes the session when every action is done.
            detectProcess();
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            // Any failure in ending the action ends the whole session with result code 200.
            sendResponse(200);
        }
        LogUtil.debug(LOG_TAG, "[doActionEnd] ... end --type: " + nextType);
        return nextType;
    }

    /**
     * Wraps notifyDetectError with an empty bundle; a code that is in neither the fatal nor the
     * recoverable list is only logged.
     */
    private void reportError(int errorType) {
        LogUtil.debug(LOG_TAG, "[onDetectError] start ... --errorCode: " + errorType);
        Bundle data = new Bundle();
        this.notifyDetectError(errorType, data);
        LogUtil.debug(LOG_TAG, "[onDetectError] ... end");
    }

    /**
     * Writes the global image encrypted under the session key K, named "global" with a .png
     * suffix. gi is set only when the write succeeds, but saveGlobalImage has already placed the
     * same object with its timestamp.
     */
    private void saveGlobalImageData(LivenessResult livenessResult, byte[] imageData) {
        LogUtil.debug(LOG_TAG, "[saveGlobalImageData] start ...");
        if (imageData == null) {
            LogUtil.debug(LOG_TAG, "... Save global image fail imageData=null");
            return;
        }
        ImageResult globalResult = FaceContext.getInstance().getLivenessResult().getGi();
        if (globalResult == null) {
            globalResult = new ImageResult();
        }
        boolean saveSucc = saveImageFile(imageData, livenessResult.getK(), "global",
                globalResult, ".png");
        if (saveSucc) {
            livenessResult.setGi(globalResult);
        } else {
            LogUtil.debug(LOG_TAG, "... Save global image fail:" + globalResult);
        }
        LogUtil.debug(LOG_TAG, "[saveGlobalImageData] ... end");
    }

    /**
     * Debug-only capture. onPreviewFrame passes height and width in swapped order, so the width
     * parameter receives the preview height.
     */
    private void recordImageHistory(byte[] yuv, int width, int height, int rotationAngle) {
        LogUtil.debug(LOG_TAG,
                "[recordImageHistory] start ... --width: " + width + " height: " + height
                        + " angle: " + rotationAngle);
        YuvImage img = new YuvImage(yuv, ImageFormat.NV21, width, height, null);
        imageHistory.add(img);
        // Keeps at most 30 frames: adding the 31st drops the oldest from the head of the list.
        if (imageHistory.size() > 30) {
            imageHistory.remove(0);
        }
        LogUtil.debug(LOG_TAG, "[recordImageHistory] ... end");
    }

    /**
     * Mirrors saveGlobalImage for the local image. It returns false when the detector has none or
     * an error occurs, and both callers ignore the return value.
     */
    private boolean saveLocalImage(LivenessDetector detector) {
        LogUtil.debug(LOG_TAG, "[saveLocalImage] start ...");
        try {
            if (FaceContext.getInstance().getLivenessResult().getLi() == null) {
                FaceContext.getInstance().getLivenessResult().setLi( new ImageResult());
            }
            FaceContext.getInstance().getLivenessResult().getLi().setT(System.currentTimeMillis());
            byte[] localImage = detector.getLocalImage();
            if (localImage == null) {
                return false;
            }
            saveLocalImageData(FaceContext.getInstance().getLivenessResult(), localImage);
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            return false;
        }
        LogUtil.debug(LOG_TAG, "[saveLocalImage] ... end");
        return true;
    }

    /**
     * Counts one failed detection during an action (a "mine"), records it with a timestamp and
     * reports it. After KEY_MINE_THRESHHOLD failures it ends the session with fatal 1012 and
     * returns DONE; before that it returns the current action type so the action continues.
     */
    private LivenessDetector.DetectType handleMine(int detectFailedType, Bundle data) {
        LogUtil.debug(LOG_TAG, "[handleMine] start ... --detectFailedType: " + detectFailedType);
        boolean stepMineTime = false;
        try {
            // If shared state or params are missing, the session is ended with fatal 1012 instead
            // of counting the failure.
            if (FaceContext.getInstance() == null
                    || getParamsOrDefault() == null
                    || getParamsOrDefault().getParams() == null
                    || FaceContext.getInstance().getActionState() == null
                    || FaceContext.getInstance().getActionResult() == null) {
                // 策略没初始化完就开始调用初始化出现异常
                this.notifyDetectError(1012, new Bundle());
                return LivenessDetector.DetectType.DONE;
            }
            FaceContext.getInstance().incrementActionCount();
            int stepKeepTime = getParamsOrDefault().getParams().getInt(
                    "KEY_MINE_THRESHHOLD",
                    FaceAuthConstants.startIndex);

            // Example with threshold 3: the first and second failures return the current type; the
            // third brings the count to 3, which is at least 3, so the session terminates.
            if (FaceContext.getInstance().getActionCount() >= stepKeepTime) {
                stepMineTime = true;
            }

            if (FaceContext.getInstance().getActionResult() != null) {
                FaceContext.getInstance().getActionResult().addMine(
                        new Mine(detectFailedType, System.currentTimeMillis()));
            }

            // report
            Bundle failBundle = new Bundle();
            failBundle.putInt("fail_t", detectFailedType);
            failBundle.putInt("act_idx", FaceContext.getInstance().getNextIndex());
            failBundle.putInt("act_type", FaceContext.getInstance().getActionState().getCurrentActionType().getValue());
            failBundle.putInt("frm_c",
                    FaceContext.getInstance().getStep());
            if (data != null) {
                // The detector's own data is merged into the report, so keys such as alg_fr travel
                // with the failure event.
                failBundle.putAll(data);
            }
            CrashReporter.getInstance().reportEvent("10010", failBundle);

            // The detector's alg_fr value becomes the last result code when present; otherwise
            // UNKNOWN's value is stored.
            if (data != null && data.containsKey("alg_fr")) {
                FaceContext.getInstance().setLastResultCode(data.getInt("alg_fr"));
            } else {
                FaceContext.getInstance().setLastResultCode(LivenessDetector.DetectFailedType.UNKNOWN
                        .getValue());
            }
            FaceContext.getInstance().setResultCode(detectFailedType);
            if (stepMineTime) {
                LogUtil.debug(LOG_TAG, "... KEY_MINE_THRESHHOLD onDetectFailed=stepMineTime"
                        + FaceContext.getInstance().getActionCount());
                if (FaceContext.getInstance().getActionResult() != null) {
                    FaceContext.getInstance()
                            .getActionResult()
                            .setEt(System.currentTimeMillis());
                }
                // reportError(1012) is fatal: stopDetect runs and onFatalError fires. The phase is
                // then set to finish, so later callbacks return early.
                this.reportError(1012);
                // 设置为终止状态
                FaceContext.getInstance().getActionState().setCurrentPhase(10000);

                Bundle thresholdBundle = new Bundle();
                thresholdBundle.putInt("err_tt",
                        FaceContext.getInstance().getActionCount());
                CrashReporter.getInstance().reportEvent("10011", thresholdBundle);

                if (FaceAuthConstants.debugEnabled) {
                    // With debug on, the buffered preview frames are dumped so the failing attempt
                    // can be inspected.
                    this.saveImageHistory();
                }
                return LivenessDetector.DetectType.DONE;
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, and control falls through to return the current
            // action type.
            LogUtil.error(LOG_TAG, e);
        }
        LogUtil.debug(LOG_TAG, "[handleMine] ... end");
        // onDetectFailed passes this type back to changeDetectType without reset, so the detector
        // keeps looking for the same action.
        return FaceContext.getInstance().getActionState().getCurrentActionType();
    }

    /**
     * Same flow as saveGlobalImageData for the local image, stored in li with a .png suffix.
     */
    private void saveLocalImageData(LivenessResult livenessResult, byte[] imageData) {
        LogUtil.debug(LOG_TAG, "[saveLocalImageData] start ...");
        if (imageData == null) {
            LogUtil.debug(LOG_TAG, "... Save local image fail imageData=null");
            return;
        }
        ImageResult localResult = FaceContext.getInstance().getLivenessResult().getLi();
        if (localResult == null) {
            localResult = new ImageResult();
        }
        boolean saveSucc = this.saveImageFile(imageData, livenessResult.getK(), "local",
                localResult, ".png");
        if (saveSucc) {
            livenessResult.setLi(localResult);
        } else {
            LogUtil.debug(LOG_TAG, "... Save local image fail:" + localResult);
        }
        LogUtil.debug(LOG_TAG, "[saveLocalImageData] ... end");
    }

    /**
     * Phase handler run on every detector frame after onFrameDetected has counted it. It starts
     * actions in phase 2, runs or times out recognition in phase 5, waits for good conditions in
     * phase 7, evaluates reflect results in phase 8, and then emits any checkFrame warning.
     */
    private void doFrameDetected(final DetectFrame frame) {
        LogUtil.debug(LOG_TAG, "[doFrameDetected] start ...");
        try {
            if (this.listener != null) {
                this.listener.onFrame(frame);
            }
            if (FaceContext.getInstance().getActionState().getCurrentPhase() < 2) {
                // 建议调整
                if (authParams != null
                        && authParams.getParams().getBoolean("K_FACE_R_ENABLE", false)) {
                    authParams.getParams().getBoolean("K_FACE_IMG_CHECK_ENABLE", false);
                }
            } else if (FaceContext.getInstance().getActionState().getCurrentPhase() == 2) {
                // 动作激活判断
                int actionCount = getParamsOrDefault().getParams().getInt(
                        "KEY_ACTION_COUNT",
                        2);
                // doActionStart sets phase 3, so starting actions here happens once per session;
                // with zero actions doAdjustEnd has already moved the phase elsewhere.
                if (actionCount > 0) {
                    this.startActionDetect();
                }
            } else if (FaceContext.getInstance().getActionState().getCurrentPhase() == 5) {
                // 识别中...
                long useTime = System.currentTimeMillis() - FaceContext.getInstance()
                        .getStartTime();
                // 人脸识别超过3秒，结束识别
                if (useTime > 3000) {
                    this.doRecognizeEnd(frame);
                } else if (authParams.getParams().getBoolean("K_FACE_IMG_CHECK_ENABLE", false)) {
                    LogUtil.debug(LOG_TAG, "... doFaceRecognize in PHASE_RECOGNIZING");
                    if (frame.hasFace()) {
                        // Each frame with a face may post its own recognition task, so several can
                        // queue on the work thread. The phase-5 check inside each task makes those
                        // that run after recognition has ended do nothing.
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (FaceContext.getInstance().getActionState().getCurrentPhase() == 5) {
                                        boolean recognizeSuc = doFaceRecognize(
                                                frame.getImageData(),
                                                frame.getImageWidth(),
                                                frame.getImageHeight(),
                                                frame.getImageAngle());
                                        if (recognizeSuc) {
                                            // A match ends recognition from the work thread;
                                            // doRecognizeEnd repeats the phase-5 check, so the
                                            // timeout path and this path cannot both proceed past
                                            // it.
                                            doRecognizeEnd(frame);
                                        }
                                    }
                                } catch (Throwable e) {
                                    LogUtil.error(LOG_TAG, e);
                                }
                            }
                        });
                    }
                }
            } else if (FaceContext.getInstance().getActionState().getCurrentPhase() == 7) {
                // Phase 7 waits for a steady face before reflect detection. Detection starts after
                // 3000 ms with no face, or with a face when speed is below 20, an eye is open and
                // illuminance is in range, or once 1200 ms have passed since doReflectDetectStart.
                LogUtil.debug(LOG_TAG, "... FaceContext.PHASE_REFLECT_DETECT_BEGIN");
                if (frame != null && frame.getDetectInfo() != null) {
                    long intervalTime = System.currentTimeMillis() - FaceContext.getInstance()
                            .getLastActionTime();
                    if (frame.facesDetected() <= 0) {
                        LogUtil.debug(LOG_TAG,
                                "... PHASE_REFLECT_DETECT_BEGIN frame.facesDetected() <= 0, reflectWaitFrames="
                                        + reflectWaitFrames);
                        if (intervalTime >= 3000) {
                            startReflectDetect(1);
                        }
                    } else {
                        LogUtil.debug(LOG_TAG,
                                "... FaceContext.PHASE_REFLECT_DETECT_BEGIN frame.facesDetected() > 0");
                        float speed = frame.getDetectInfo().getFaceSpeed();
                        // The average is read before the new speed is added, so the log shows the
                        // previous average; only the raw speed drives the decision.
                        float avgSpeed = FaceContext.getInstance().getAverageValue();
                        FaceContext.getInstance().updateValue(speed);
                        boolean isEyeOpen = isEyeOpen(frame.getDetectInfo());
                        LogUtil.debug(LOG_TAG, "... PHASE_REFLECT_DETECT_BEGIN "
                                + ", faceSpeed=" + speed
                                + ", lastAvgSpeed=" + avgSpeed
                                + ", eyeOpen=" + isEyeOpen
                                + ", waitingTime=" + intervalTime);
                        // && binds tighter than ||. Example: at 1500 ms with the face too small,
                        // warning 1008 is sent and detection waits. At 2100 ms the distance branch
                        // no longer applies, and the 1200 ms rule starts detection.
                        if (!isDistanceOk(frame) && intervalTime <= 2000) {
                            reportError(1008);
                        } else if (speed < 20
                                && isEyeOpen
                                && isIlluminanceOk()
                                || intervalTime >= 1200) {
                            startReflectDetect(1);
                        }
                    }
                }
            } else if (FaceContext.getInstance().getActionState().getCurrentPhase() == 8) {
                // Phase 8 reads the detector's reflect result on every frame and concludes once
                // the result is 0 (pass) or 5 reflect frames have been seen.
                LogUtil.debug(LOG_TAG, "... doFrameDetected PHASE_REFLECT_DETECT_END");
                DetectInfo detectInfo = frame.getDetectInfo();
                if (FaceAuthConstants.debugEnabled) {
                    // On the first reflect frame the debug log captures the landmarks and face
                    // speed; the final half is appended when the check concludes.
                    if (detectInfo != null && detectInfo.getReflectFrames() == 1) {
                        StringBuilder landmarks = new StringBuilder();
                        if (detectInfo.getLandmarks() != null) {
                            for (int i = 0; i < detectInfo.getLandmarks().length; i++) {
                                landmarks.append(detectInfo.getLandmarks()[i] + ",");
                            }
                        }
                        reflectLog = "landmark1=" + landmarks
                                + "\r\nfacespeed1=" + detectInfo.getFaceSpeed();
                    }
                }
                LogUtil.debug(LOG_TAG, "... reflectlog detectInfo.getReflectResult()" + detectInfo
                        .getReflectResult() + " ,detectInfo.reflectScore=" + detectInfo
                        .getReflectScore() +
                        "，detectInfo.reflectFrames=" + detectInfo.getReflectFrames()
                        + ", brightnessResult=" + detectInfo.getReflectBrightnessResult()
                        + ", reflectResult=" + detectInfo.getReflectResult());
                if (detectInfo.getReflectResult() == 0
                        || detectInfo.getReflectFrames() >= 5) {
                    FaceContext.getInstance().getLivenessResult().setReflectResult(
                            detectInfo.getReflectResult());
                    FaceContext.getInstance().getLivenessResult().setReflectScore(
                            detectInfo.getReflectScore());
                    FaceContext.getInstance().getLivenessResult()
                            .setReflectFaceResult(detectInfo.getReflectBrightnessResult());
                    FaceContext.getInstance().getLivenessResult()
                            .setReflectLeftEyeResult(detectInfo.getReflectLeftEyeResult());
                    FaceContext.getInstance().getLivenessResult()
                            .setReflectRightEyeResult(detectInfo.getReflectRightEyeResult());
                    FaceContext.getInstance().getLivenessResult().setReflectFrames(
                            detectInfo.getReflectFrames());
                    // The current score is stored as iso and getYaw() as illuminance, matching
                    // what isIlluminanceOk compared earlier.
                    FaceContext.getInstance().getLivenessResult().setIso(FaceContext
                            .getInstance().getCurrentScore());
                    FaceContext.getInstance().getLivenessResult().setIlluminance(
                            FaceContext.getInstance().getYaw());
                    // The count of previous reflect failures lives in SharedPreferences, so it
                    // carries over between sessions on the same device.
                    FaceContext.getInstance().getLivenessResult().setReflectPrevFailTimes(
                            readReflectPrevFailTimes());
                    if (detectInfo.getReflectResult() == 0) {
                        doDetectSuccess();
                        // A pass clears the persisted failure count.
                        writeReflectPrevFailTimes(0);
                    } else {
                        // A failure increments the count and persists it; for example, a stored 2
                        // becomes 3.
                        FaceContext.getInstance().getLivenessResult().setReflectPrevFailTimes(
                                FaceContext.getInstance().getLivenessResult().getReflectPrevFailTimes() + 1);
                        writeReflectPrevFailTimes(
                                FaceContext.getInstance().getLivenessResult().getReflectPrevFailTimes());
                        // Adjust codes in priority order: 100 when illuminance exceeds
                        // reflectILThreshold (default 400); 101 when the failure count exceeds
                        // prevFailThreshold (default 5), which also resets the stored count; 102
                        // when the reflect result is -1 or both eye results are -1. Example: the
                        // sixth straight failure with threshold 5 gives 6 > 5, so the code is 101
                        // and 0 is stored.
                        if (authParams.getParams().getInt("reflectILThreshold", 400) >
                                0
                                && FaceContext.getInstance().getYaw() > 0
                                && FaceContext.getInstance().getYaw() >
                                authParams.getParams().getInt("reflectILThreshold", 400)) {
                            LogUtil.debug(LOG_TAG, "... setReflectAdjustCode:100" +
                                    ",illuminance=" + FaceContext.getInstance().getYaw());
                            FaceContext.getInstance().getLivenessResult().setReflectAdjustCode(100);
                        } else if (authParams.getParams()
                                .getInt("prevFailThreshold", 5) > 0
                                && FaceContext.getInstance().getLivenessResult().getReflectPrevFailTimes() >
                                authParams.getParams().getInt("prevFailThreshold", 5)) {
                            LogUtil.debug(LOG_TAG, "... setReflectAdjustCode:101");
                            FaceContext.getInstance().getLivenessResult().setReflectAdjustCode(101);
                            writeReflectPrevFailTimes(0);
                        } else if (FaceContext.getInstance().getLivenessResult().getReflectResult()
                                == -1
                                || FaceContext.getInstance().getLivenessResult().getReflectLeftEyeResult()
                                == -1 &&
                                FaceContext.getInstance().getLivenessResult().getReflectRightEyeResult()
                                        == -1) {
                            LogUtil.debug(LOG_TAG, "... setReflectAdjustCode:102");
                            FaceContext.getInstance().getLivenessResult().setReflectAdjustCode(102);
                        }
                        // Only reflectMode 0 with no adjust code assigned ends in fatal 1061.
                        // Otherwise the session succeeds, and doDetectSuccess's recap callback
                        // weighs the stored reflect result.
                        if (authParams.getParams().getInt("reflectMode", 1) == 0
                                && FaceContext.getInstance()
                                .getLivenessResult()
                                .getReflectAdjustCode()
                                <= 0) {
                            reportError(1061);
                        } else {
                            doDetectSuccess();
                        }
                    }

                    // The report event is sent for both pass and fail, carrying the brightness,
                    // eye and threshold figures behind the decision.
                    Bundle errBundle = new Bundle();
                    errBundle.putInt("mode", authParams.getParams().getInt("reflectMode", 1));
                    errBundle.putFloat("score", detectInfo.getReflectScore());
                    errBundle.putInt("frm", detectInfo.getReflectFrames());
                    errBundle.putInt("b_result", detectInfo.getReflectBrightnessResult());
                    errBundle.putFloat("b_score", detectInfo.getReflectBrightnessScore());
                    errBundle.putInt("b_frm", detectInfo.getReflectBrightnessFrames());
                    errBundle.putString("b_scores", detectInfo.getBrightnessScoresLog());
                    errBundle.putString("b_his", detectInfo.getBrightnessHistoryLog());
                    errBundle.putInt("e_result", detectInfo.getReflectEyeResult());
                    errBundle.putInt("le_result", detectInfo.getReflectLeftEyeResult());
                    errBundle.putInt("re_result", detectInfo.getReflectRightEyeResult());
                    errBundle.putInt("e_frm", detectInfo.getReflectEyeFrames());
                    errBundle.putInt("e_v_frm", detectInfo.getReflectEyeValidFrames());
                    errBundle.putFloat("illuminance", FaceContext.getInstance().getYaw());
                    errBundle.putInt("il_p_t", authParams.getParams().getInt("reflectILThreshold", 400));
                    errBundle.putInt("p_f_times", FaceContext.getInstance().getLivenessResult().getReflectPrevFailTimes());
                    CrashReporter.getInstance().reportEvent("10040", errBundle);
                    if (FaceAuthConstants.debugEnabled) {
                        StringBuilder landmarks = new StringBuilder();
                        if (detectInfo != null) {
                            if (detectInfo.getLandmarks() != null) {
                                for (int i = 0; i < detectInfo.getLandmarks().length; i++) {
                                    landmarks.append(detectInfo.getLandmarks()[i] + ",");
                                }
                            }
                            // If the first-frame half was never captured, Java string
                            // concatenation starts this text with the word null.
                            reflectLog = reflectLog +
                                    "\r\ndevice=" + Build.DEVICE +
                                    "\r\nmodel=" + Build.MODEL +
                                    "\r\nbrand=" + Build.BRAND +
                                    "\r\nos=" + Build.VERSION.SDK_INT +
                                    "\r\nlandmark2=" + landmarks +
                                    "\r\nfacespeed2=" + detectInfo.getFaceSpeed() +
                                    "\r\nreflectFrames=" + detectInfo.getReflectFrames() +
                                    "\r\nreflectScore=" + detectInfo.getReflectScore() +
                                    "\r\nreflectResult=" + detectInfo
                                    .getReflectResult() + "\r\nreflectBrightnessResult=" +
                                    detectInfo.getReflectBrightnessResult() +
                                    "\r\nreflectBrightnessFrames=" +
                                    detectInfo.getReflectBrightnessFrames() +
                                    "\r\nreflectBrightnessScore=" + detectInfo
                                    .getReflectBrightnessScore() +
                                    "\r\nreflectEyeResult=" + detectInfo.getReflectEyeResult() +
                                    "\r\nreflectLeftEyeResult=" + detectInfo
                                    .getReflectLeftEyeResult() +
                                    "\r\nreflectRightEyeResult=" +
                                    detectInfo.getReflectRightEyeResult() +
                                    "\r\nreflectEyeFrames=" +
                                    detectInfo.getReflectEyeFrames() +
                                    "\r\nreflectEyeValidFrames=" + detectInfo
                                    .getReflectEyeValidFrames() +
                                    "\r\niso=" + FaceContext.getInstance().getCurrentScore() +
                                    "\r\nlluminance=" + FaceContext.getInstance().getYaw() +
                                    "\r\nbrightness=" + detectInfo.getBrightnessHistoryLog() +
                                    "\r\nbrightnessScores=" + detectInfo
                                    .getBrightnessScoresLog();
                            FaceContext.getInstance().getLivenessResult().setReflectlog(reflectLog);
                        }
                    }
                }
            }
            // checkFrame runs in every phase; its codes 1004, 1060 and 1008 are all recoverable
            // and so reach onWarning, and none is sent once the session has finished.
            int failCode = checkFrame(frame);
            if (failCode != 0
                    && FaceContext.getInstance().getActionState().getCurrentPhase() < 10000) {
                Bundle data = new Bundle();
                this.notifyDetectError(failCode, data);
            }
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            // Any exception while handling a frame ends the session with result 200.
            sendResponse(200);
        }
        LogUtil.debug(LOG_TAG, "[doFrameDetected] ... end");
    }

    /**
     * Codes in this list reach the listener as onWarning and leave detection running.
     */
    private boolean isRecoverableError(int errorType) {
        return errorType == 1001 || errorType == 1002 || errorType == 1004
                || errorType == 1006 || errorType == 1007 || errorType == 1008
                || errorType == 1013 || errorType == 1050 || errorType == 1053
                || errorType == 1054 || errorType == 1055 || errorType == 1060
                || errorType == 2002;
    }

    /**
     * Fatal codes stop detection and reach onFatalError; recoverable codes reach onWarning; any
     * other code is only logged. This method neither calls sendResponse nor sets the finish phase.
     */
    private void notifyDetectError(int errorType, Bundle bundle) {
        LogUtil.debug(LOG_TAG, "[onDetectError] start ... --errorCode: " + errorType + " data: " + bundle);
        LogUtil.d("onDetectError:" + errorType);
        if (isFatalError(errorType)) {
            this.stopDetect();
            if (this.listener != null) {
                this.listener.onFatalError(errorType, bundle);
            } else {
                LogUtil.debug(LOG_TAG, "... mFaceLivenessListener != null");
            }
        } else if (isRecoverableError(errorType)) {
            if (this.listener != null) {
                this.listener.onWarning(errorType, bundle);
            } else {
                LogUtil.debug(LOG_TAG, "... mFaceLivenessListener != null");
            }
        }
        LogUtil.debug(LOG_TAG, "[onDetectError] ... end");
    }

    /**
     * The fatal and recoverable lists share no code, so each code takes at most one path in
     * notifyDetectError.
     */
    private boolean isFatalError(int errorType) {
        return errorType == 1009
                || errorType == 1012
                || errorType == 1014
                || errorType == 1024
                || errorType == 1051
                || errorType == 1058
                || errorType == 1059
                || errorType == 1061
                || errorType == 1062
                || errorType == 1063
                || errorType == 1070
                || errorType == 1071
                || errorType == 1072
                || errorType == 1073
                || errorType == 170
                || errorType == 1005
                || errorType == 10004
                || errorType == 10007
                || errorType == 10020;
    }

    /**
     * The face is too close to the edge of acceptable size when faceWidth*2 < min(imageW,
     * imageH)*reflectDistanceThreshold. Example with 480x640 and threshold 1: a face width of 200
     * gives 400 < 480, so it fails; 240 gives 480, which passes. No face, a null frame or an
     * exception all count as OK.
     */
    private boolean isDistanceOk(DetectFrame frame) {
        boolean distanceOk = true;
        try {
            if (frame != null) {
                int imageRect = frame.getImageWidth();
                int faceRect = frame.facesDetected();
                if (faceRect > 0) {
                    imageRect = Math.min(frame.getImageWidth(), frame.getImageHeight());
                    LogUtil.debug(LOG_TAG, "[isDistanceOK] ... imageWidth=" + imageRect + ", faceWidth=" + frame.getFaceSize().width() + ", threshold=" + authParams.getParams().getFloat("reflectDistanceThreshold", 1));
                    if (frame.getFaceSize().width() * 2 < imageRect * authParams.getParams().getFloat("reflectDistanceThreshold", 1)) {
                        distanceOk = false;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(LOG_TAG, e);
        }
        return distanceOk;
    }

    /**
     * Enters phase 8: the detector switches to AIMLESS without reset and begins its reflect
     * sequence at the given progress (callers pass 1), and then the listener is told reflect has
     * started.
     */
    private void startReflectDetect(int progress) {
        try {
            LogUtil.debug(LOG_TAG, "[startReflectDetect] start ... --detectType: " + progress);
            FaceContext.getInstance().getActionState().setCurrentPhase(8);
            changeDetectType(LivenessDetector.DetectType.AIMLESS, false);
            detector.startReflectDetect(progress);
            Bundle bundle = new Bundle();
            CrashReporter.getInstance().reportEvent("10039", bundle);
            if (this.listener != null) {
                this.listener.onReflectStart();
            }
            LogUtil.debug(LOG_TAG, "[startReflectDetect] ... end");
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
    }

    /**
     * Leaves recognition (phase 5): it runs reflect detection when enabled and illuminance is in
     * range, otherwise it succeeds directly, tagging adjust code 102 when reflect was wanted but
     * the light was out of range.
     */
    private void doRecognizeEnd(final DetectFrame frame) {
        LogUtil.debug(LOG_TAG, "[doRecogizeEnd] start ...");
        try {
            // The phase check makes a second call (timeout and work-thread match arriving
            // together) return without effect.
            if (FaceContext.getInstance().getActionState().getCurrentPhase() != 5) {
                return;
            }
            if (getParamsOrDefault().getParams().getBoolean("enableReflect", false)) {
                if (isIlluminanceOk()) {
                    doReflectDetectStart();
                } else {
                    FaceContext.getInstance().getLivenessResult().setReflectAdjustCode(102);
                    doDetectSuccess();
                }
            } else {
                doDetectSuccess();
            }
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
        LogUtil.debug(LOG_TAG, "[doRecogizeEnd] ... end");
    }

    private static final String REFLECT_PREFERENCES = "reflect";
    private static final String REFLECT_PREV_FAIL_TIMES = "abrpft";

    private void writeReflectPrevFailTimes(int reflectPrevFailTimes) {
        LogUtil.debug(LOG_TAG, "[writeReflectPrevFailTimes] start ... --reflectPrevFailTimes: " + reflectPrevFailTimes);
        // commit() writes synchronously, so readReflectPrevFailTimes in the next session sees the
        // value.
        SharedPreferences pref = context.getSharedPreferences(REFLECT_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(REFLECT_PREV_FAIL_TIMES, reflectPrevFailTimes);
        editor.commit();
        LogUtil.debug(LOG_TAG, "[writeReflectPrevFailTimes] ... end");
    }

    // ************************************************* 活体检测逻辑处理 *************************************************

    private FaceParamsHelper getParamsOrDefault() {
        // Without authParams a fresh default helper is built on every call and not stored, so any
        // change made to what it returns is lost.
        if (authParams != null) {
            return authParams;
        }
        FaceParamsHelper ah = new FaceParamsHelper();
        ah.initDefault();
        return ah;
    }

    /**
     * Called after each action ends. When every action is done it needs a stored best image, then
     * either starts a recognition retry (phase 5), starts reflect detection (phase 7), or
     * succeeds; a missing best image is fatal 1005. In every case it posts a task that starts the
     * current action 100 ms later unless that type is DONE.
     */
    private void detectProcess() {
        LogUtil.debug(LOG_TAG, "[detectProcess] start ...");
        final LivenessDetector.DetectType type = FaceContext.getInstance().getActionState().getCurrentActionType();
        LogUtil.debug(LOG_TAG, "... current action type is " + type);
        if (type == LivenessDetector.DetectType.DONE) {
            // qi's path is assigned inside saveImageFile before the write, so this checks that a
            // best image save was attempted.
            if (this.hasQualityFrame()) {
                if (authParams.getParams().getBoolean("K_FACE_R_ENABLE")
                        && authParams.getParams().getBoolean("KEY_FACE_RECOGNIZE_RETRY")
                        && FaceContext.getInstance().getLivenessResult().getRecognizeResult() == 0) {
                    this.doRecognizeStart();
                    return;
                }
                if ((getParamsOrDefault().getParams().getBoolean("enableReflect", false))) {
                    if (isIlluminanceOk()) {
                        this.doReflectDetectStart();
                    } else {
                        // The illuminance is recorded before tagging adjust code 102, so the
                        // result shows why reflect was skipped.
                        FaceContext.getInstance().getLivenessResult().setIlluminance(FaceContext.getInstance()
                                .getYaw());
                        FaceContext.getInstance().getLivenessResult().setReflectAdjustCode(102);
                        doDetectSuccess();
                    }
                } else {
                    // 全部检测完成
                    doDetectSuccess();
                }
            } else {
                LogUtil.debug(LOG_TAG, "... run not have quality frame()");
                this.reportError(1005); // 未检测到好的图像
            }
        }
        /* 执行检测 */
        LogUtil.debug(LOG_TAG, "... run detectProcess--");
        // The delayed task checks isRunning, so a stop in the meantime (timeout or fatal error)
        // prevents the next action from starting.
        Runnable detectRun = new Runnable() {
            @Override
            public void run() {
                if (type != LivenessDetector.DetectType.DONE && FaceContext.getInstance()
                        .getActionState().isRunning()) {
                    doActionStart(type);
                }
            }
        };
        mainHandler.postDelayed(detectRun, 100);
        LogUtil.debug(LOG_TAG, "[detectProcess] ... end");
    }

    /**
     * Enters phase 7: the wait timer is restarted and the speed average cleared, so the 1200 ms
     * and 3000 ms waits in doFrameDetected count from here.
     */
    private void doReflectDetectStart() {
        LogUtil.debug(LOG_TAG, "[doReflectDetectStart] start ...");
        reflectWaitFrames = 0;
        FaceContext.getInstance().getActionState().setCurrentPhase(7);
        FaceContext.getInstance().setLastActionTime(System.currentTimeMillis());
        FaceContext.getInstance()
                .clearValues();
        LogUtil.debug(LOG_TAG, "[doReflectDetectStart] ... end");
    }

    /**
     * Enters phase 5 and records the start time that doFrameDetected compares against its 3000 ms
     * recognition limit.
     */
    private void doRecognizeStart() {
        LogUtil.debug(LOG_TAG, "[doRecognizeStart] start ...");
        FaceContext.getInstance().getActionState().setCurrentPhase(5);
        FaceContext.getInstance().setStartTime(System.currentTimeMillis());
        if (this.listener != null) {
            this.listener.onRecognizeStart();
        }
        LogUtil.debug(LOG_TAG, "[doRecognizeStart] ... end");
    }

    /**
     * The session key is the MD5 of the current millis text joined with a SecureRandom double
     * times 10000. startDetect stores it as K, and every saved image is encrypted with
     * CryptoUtils.initKey(K).
     */
    private String generateSessionKey() {
        String timePart = "" + System.currentTimeMillis();
        String randomPart = "" + new SecureRandom().nextDouble() * 10000;
        return Md5Util.md5(timePart + randomPart);
    }

    /**
     * check错误码进行检测
     *
     * @return
     */
    private int checkFrame(DetectFrame frame) {
        // Returns the first failed check in priority order: device shaking 1004, then illuminance
        // out of range 1060, then face distance 1008. The distance check applies only when reflect
        // is on, a threshold is configured and the phase is between 3 and finish. 0 means every
        // check passed.
        LogUtil.debug(LOG_TAG, "[checkFrame] start ...");

        int errorCode = 0;
        LogUtil.debug(LOG_TAG, "... run checking ...");

        /*
        设备晃动检查
        */
        boolean motion = motionChecker.isShaking();
        if (motion) {
            errorCode = 1004;
        } else {

            /*
             * 环境光
             */
            boolean illuminance = isIlluminanceOk();
            // isIlluminanceOk is false whenever reflectILThreshold is 0 or below, so such a
            // setting produces 1060 on every frame.
            if (!illuminance) {
                errorCode = 1060;
            } else {

                /*
                 * 脸部距离检查
                 */
                if (authParams.getParams().getBoolean("enableReflect", false)
                        && authParams.getParams().containsKey("reflectDistanceThreshold")) {
                    boolean inAction = FaceContext.getInstance()
                            .getActionState().getCurrentPhase() >= 3 &&
                            FaceContext.getInstance().getActionState().getCurrentPhase() < 10000;
                    if (inAction && !isDistanceOk(frame)) {
                        errorCode = 1008;
                    }
                }
            }
        }

        LogUtil.debug(LOG_TAG, "[checkFrame] ... end --errorCode: " + errorCode);
        return errorCode;
    }

    private void clearFrameBuffers() {
        pendingFrames.clear();
        recentFrames.clear();
    }

    /**
     * True once the quality image result exists with a file path, which saveQualityImageData sets.
     */
    private boolean hasQualityFrame() {
        if (FaceContext.getInstance().getLivenessResult() != null
                && FaceContext.getInstance().getLivenessResult().getQi() != null
                && FaceContext.getInstance().getLivenessResult().getQi().getP() != null) {
            return true;
        }
        return false;
    }

    /**
     * Debug dump of the buffered frames as quality-100 JPEGs named 1.jpeg, 2.jpeg, ... under
     * faceresult in the chosen storage root. If no writable root is found, a toast is shown and
     * nothing is written.
     */
    private void saveImageHistory() {
        LogUtil.debug(LOG_TAG, "[saveImageHistory] start ...");
        if (imageHistory == null) {
            return;
        }
        String sdcarddir = this.getSdcardDir();
        if (sdcarddir == null) {
            LogUtil.debug(LOG_TAG, "... 无SD卡或SD卡不可写，无法保存数据");
            if (context != null) {
                Toast.makeText(context, "无SD卡或SD卡不可写，无法保存数据", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (!sdcarddir.equals("/sdcard")) {
            Toast.makeText(context, "图片保存路径：" + sdcarddir, Toast.LENGTH_SHORT).show();
        }
        int image_i = 1;
        // getSdcardDir is evaluated again here, so the directory is chosen afresh rather than
        // taken from sdcarddir.
        String dirname = getSdcardDir() + "/faceresult/";
        for (YuvImage yuvImage : imageHistory) {
            if (yuvImage != null) {
                ByteArrayOutputStream outstr = null;
                try {
                    outstr = new ByteArrayOutputStream();
                    Rect rect = new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight());
                    yuvImage.compressToJpeg(rect, 100, outstr);
                    byte[] data = outstr.toByteArray();
                    File f = new File(dirname + image_i++ + ".jpeg");
                    // A failed write is logged and the loop moves to the next frame; file numbers
                    // still advance.
                    if (!AssetFileUtil.save(f, data)) {
                        LogUtil.e("Save image history fail:" + f);
                    }
                } catch (Exception e) {
                    LogUtil.error(LOG_TAG, e);
                } finally {
                    if (outstr != null) {
                        try {
                            outstr.close();
                        } catch (IOException e) {
                            LogUtil.error(LOG_TAG, e);
                        }
                    }
                }
            }
        }
        LogUtil.debug(LOG_TAG, "[saveImageHistory] ... end");
        return;
    }

    /**
     * Returns /sdcard when it is writable and its faceresult entry is a writable directory, or was
     * a file that could be deleted. Otherwise it returns the external storage root if mounted, or
     * null.
     */
    private String getSdcardDir() {
        File file = new File("/sdcard");
        if (file.exists() && file.isDirectory() && file.canWrite()) {
            File dir = new File(file, "faceresult");
            if (dir.isDirectory() && dir.canWrite()) {
                return "/sdcard";
            } else if (dir.isFile()) {
                if (dir.delete()) {
                    return "/sdcard";
                }
            }
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }

    /**
     * Reports the camera size, rotation, configured thresholds and up to five planned action types
     * as the session's start event, then resets the frame step counter.
     */
    private void recordStartLiveness(){
        LogUtil.debug(LOG_TAG, "[recordStartLiveness] start ...");
        Bundle bundlecs = new Bundle();
        bundlecs.putInt("cam_w", CameraManager.getInstance().getPreviewWidth());
        bundlecs.putInt("cam_h", CameraManager.getInstance().getPreviewHeight());
        bundlecs.putInt("cam_a", DisplayUtil.getRotationAngle());
        bundlecs.putFloat("act_th", authParams.getParams().getFloat("KEY_ACTIVE_ACTION_THRESHOLD", FaceAuthConstants.scaleUpFactor));
        bundlecs.putFloat("act_wr_th",
                authParams.getParams().getFloat("KEY_NOTACTIVE_ACTION_THRESHOLD", FaceAuthConstants.scaleDownFactor));
        int actcount = FaceContext.getInstance().getActionState().getActionTotal();
        bundlecs.putInt("act_c", actcount);
        if (actcount > 0) {
            bundlecs.putInt("act_1", FaceContext.getInstance().getActionState().getActions().get(0).getValue());
        }
        if (actcount > 1) {
            bundlecs.putInt("act_2", FaceContext.getInstance().getActionState().getActions().get(1).getValue());
        }
        if (actcount > 2) {
            bundlecs.putInt("act_3", FaceContext.getInstance().getActionState().getActions().get(2).getValue());
        }
        if (actcount > 3) {
            bundlecs.putInt("act_4", FaceContext.getInstance().getActionState().getActions().get(3).getValue());
        }
        if (actcount > 4) {
            bundlecs.putInt("act_5", FaceContext.getInstance().getActionState().getActions().get(4).getValue());
        }
        // When no actions were generated, act_c reports the configured KEY_ACTION_COUNT instead of
        // 0.
        if (actcount == 0) {
            bundlecs.putInt("act_c", authParams.getParams().getInt("KEY_ACTION_COUNT", 2));
        }
        bundlecs.putInt("retry_m", authParams.getParams().getInt("K_RT_THRESHOLD", FaceAuthConstants.gridSize));
        bundlecs.putInt("fail_m", authParams.getParams().getInt("KEY_MINE_THRESHHOLD", FaceAuthConstants.startIndex));
        bundlecs.putInt("aju_to", authParams.getParams().getInt("K_TIMEOUT", FaceAuthConstants.faceMarginPixels));
        bundlecs.putInt("act_to", authParams.getParams().getInt("K_TIMEOUT", FaceAuthConstants.faceMarginPixels));
        bundlecs.putInt("min_face_th", 100);
        bundlecs.putFloat("act_th", authParams.getParams().getFloat("KEY_ACTIVE_ACTION_THRESHOLD", FaceAuthConstants.scaleUpFactor));
        bundlecs.putFloat("act_wr_th",
                authParams.getParams().getFloat("KEY_NOTACTIVE_ACTION_THRESHOLD", FaceAuthConstants.scaleDownFactor));
        bundlecs.putFloat("no_face_th", authParams.getParams()
                .getInt("K_NF_T", FaceAuthConstants.maxAttempts));
        bundlecs.putFloat("qua_th", authParams.getParams().getInt("KEY_MIN_QUALITY", 25));
        bundlecs.putFloat("gblur_th", authParams.getParams().getFloat("K_GUASSIAN_BLUR", 0.8f));
        bundlecs.putFloat("mblur_th", authParams.getParams().getFloat("K_MOTION_BLUR", 1));
        bundlecs.putInt("retry_tt", FaceContext.getInstance().getStage());
        CrashReporter.getInstance().reportEvent("10003", bundlecs);
        FaceContext.getInstance().setStep(0);
        LogUtil.debug(LOG_TAG, "[recordStartLiveness] ... end");
    }

    /**
     * Begins the action sequence: the failure count, frame buffers and per-action results are
     * cleared, then the first action from the action state starts. It is reached from phase 2 or
     * directly from doDetectStart when adjustment is disabled.
     */
    private void startActionDetect() {
        LogUtil.debug(LOG_TAG, "[startActionDetect] start ...");
        FaceContext.getInstance().setActionCount(0); // 重置 动作进行次数
        this.clearFrameBuffers();

        FaceContext.getInstance().getLivenessResult().getAs()
                .clear();
        this.doActionStart(FaceContext.getInstance().getActionState().nextActionType());
        authParams.getParams().getBoolean("KEY_LOG_IMAGES");
        LogUtil.debug(LOG_TAG, "[startActionDetect] ... end");
    }

    /**
     * Debug-only save of the full origin image as encrypted JPEG "origin", called from
     * saveQualityImage.
     */
    private void saveOriginImageData(LivenessResult livenessResult, byte[] imageData) {
        LogUtil.debug(LOG_TAG, "[saveOriginImageData] start ...");
        if (imageData == null) {
            LogUtil.debug(LOG_TAG, "... Save origin image fail imageData=null");
            return;
        }
        ImageResult originResult = FaceContext.getInstance().getLivenessResult().getOi();
        if (originResult == null) {
            originResult = new ImageResult();
        }
        boolean saveSucc = this.saveDataToImageResult(imageData, livenessResult.getK(), "origin",
                originResult);
        if (saveSucc) {
            livenessResult.setOi(originResult);
        } else {
            LogUtil.debug(LOG_TAG, "... Save origin image fail:" + originResult);
        }
        LogUtil.debug(LOG_TAG, "[saveOriginImageData] ... end");
    }

    /**
     * 开始自动播放定时任务
     */

    private void startAutoAudio() {
        // Removing first keeps a single pending prompt task; the task reposts itself every 5
        // seconds until stopAutoAudio removes it.
        LogUtil.debug(LOG_TAG, "[startAutoAudio] start ...");
        this.mainHandler.removeCallbacks(autoAudioTask);
        this.mainHandler.postDelayed(autoAudioTask, 5000);
        LogUtil.debug(LOG_TAG, "[startAutoAudio] ... end");
    }

    /**
     * 自动播放的后延任务
     */
    private Runnable autoAudioTask = new Runnable() {
        @Override
        public void run() {
            // Replays the current action's prompt and reschedules itself, so the prompt repeats
            // every 5 s while an action is running.
            LivenessDetector.DetectType type = FaceContext.getInstance().getActionState().getCurrentActionType();
            playAudio(type);
            startAutoAudio();
        }
    };

    /**
     * Requires a frame with detect info. It copies the frame's motion blur, Gaussian blur, quality
     * and brightness into the given image result and stamps the current time.
     */
    private void saveFrameInfoToImageResult(DetectFrame detectFrame, ImageResult imageResult) {
        LogUtil.debug(LOG_TAG, "[saveFrameInfoToImageResult] start ...");
        imageResult.setMb(detectFrame.getDetectInfo().getMotionBlur());
        imageResult.setGb(detectFrame.getDetectInfo().getGaussianBlur());
        imageResult.setQ(detectFrame.getDetectInfo().getFaceQuality());
        imageResult.setB(detectFrame.getDetectInfo().getBrightness());
        imageResult.setT(System.currentTimeMillis());
        LogUtil.debug(LOG_TAG, "[saveFrameInfoToImageResult] ... end");
    }

    /**
     * 停止自动播放定时任务
     */

    private void stopAutoAudio() {
        LogUtil.debug(LOG_TAG, "[stopAutoAudio] start ...");
        this.mainHandler.removeCallbacks(autoAudioTask);
        LogUtil.debug(LOG_TAG, "[stopAutoAudio] ... end");
    }

    /**
     * Enters phase 3 for the given type: the prompt is played (except for AIMLESS), a fresh
     * ActionResult is created and appended to the LivenessResult, the listener is notified, and
     * the detector switches without reset.
     */
    private void doActionStart(LivenessDetector.DetectType type) {
        LogUtil.debug(LOG_TAG, "[doActionStart] start ... --type: " + type);
        FaceContext.getInstance().getActionState().setCurrentPhase(3);

        if (type != LivenessDetector.DetectType.AIMLESS) {
            playAudio(type);
            startAutoAudio();
        }
        Bundle actionBeginBundle = new Bundle();
        actionBeginBundle.putInt("act_type", type.getValue());
        // Reports use a 1-based index, while the listener below receives the raw index.
        actionBeginBundle.putInt("act_idx", FaceContext.getInstance().getActionState().getActionIndex() + 1);
        CrashReporter.getInstance().reportEvent("10006", actionBeginBundle);

        FaceContext.getInstance().setStep(0);
        // A new ActionResult per action is what handleMine, doActionEnd and sendResponse later
        // update through FaceContext.
        FaceContext.getInstance().setActionResult(new ActionResult());
        FaceContext.getInstance().getActionResult().setBt(System.currentTimeMillis());
        FaceContext.getInstance().getActionResult().setAt(type.getValue());
        FaceContext.getInstance().getLivenessResult().addActionResult(FaceContext.getInstance().getActionResult());
        if (this.listener != null) {
            this.listener.onActionStart(
                    type,
                    FaceContext.getInstance().getActionState().getActionIndex(),
                    FaceContext.getInstance().getActionState().getActionTotal());
        }

        changeDetectType(type, false);

        LogUtil.debug(LOG_TAG, "[doActionStart] ... end");
    }

    /**
     * Marks the session finished (phase 10000) first, so later detector events are ignored. It
     * then reports the best-image metrics and the timestamps of up to two images from each of the
     * first two actions. With recap enabled it waits for the recap result before deciding;
     * otherwise onDetectSuccess is posted to the main thread.
     */
    private void doDetectSuccess() {
        LogUtil.debug(LOG_TAG, "[doDetectSuccess] start ... --currentActionIndex: " + FaceContext
                .getInstance().getCurrentIndex());
        try {
            FaceContext.getInstance().getLivenessResult()
                    .setEt(System.currentTimeMillis());
            FaceContext.getInstance().getActionState().setCurrentPhase(10000);
            Bundle doDetectSuccess = new Bundle();
            // qi is created in startDetect, so it exists here even if no best image was saved.
            doDetectSuccess.putLong("img1_ts", FaceContext.getInstance().getLivenessResult().getQi().getT());
            doDetectSuccess.putInt("result", 1);
            doDetectSuccess.putFloat("bri", FaceContext.getInstance().getLivenessResult().getQi().getB());
            doDetectSuccess.putFloat("mblur", FaceContext.getInstance().getLivenessResult().getQi().getMb());
            doDetectSuccess.putFloat("gblur", FaceContext.getInstance().getLivenessResult().getQi().getGb());
            doDetectSuccess.putFloat("qua", FaceContext.getInstance().getLivenessResult().getQi().getQ());

            // Example: with two actions of two saved images each, img2_ts through img5_ts are all
            // filled; with one action only img2_ts and img3_ts are.
            if (FaceContext.getInstance().getLivenessResult() != null
                    && FaceContext.getInstance().getLivenessResult().getAs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().size() > 0
                    && FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs().size() > 0) {
                doDetectSuccess.putLong("img2_ts", FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs().get(0).getT());
            }
            if (FaceContext.getInstance().getLivenessResult() != null
                    && FaceContext.getInstance().getLivenessResult().getAs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().size() > 0
                    && FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs().size() > 1) {
                doDetectSuccess.putLong("img3_ts", FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs().get(1).getT());
            }
            if (FaceContext.getInstance().getLivenessResult() != null
                    && FaceContext.getInstance().getLivenessResult().getAs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().size() > 1
                    && FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs().size() > 0) {
                doDetectSuccess.putLong("img4_ts", FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs().get(0).getT());
            }
            if (FaceContext.getInstance().getLivenessResult() != null
                    && FaceContext.getInstance().getLivenessResult().getAs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().size() > 1
                    && FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs().size() > 1) {
                doDetectSuccess.putLong("img5_ts", FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs().get(1).getT());
            }
            doDetectSuccess.putInt("retry_tt", FaceContext.getInstance().getStage());
            CrashReporter.getInstance().reportEvent("10014", doDetectSuccess);

            if (authParams.getParams().getBoolean("enableRecap", false)) {
                //等待反拍结果
                LogUtil.debug(LOG_TAG, "... FaceRecapDetector.getInstance().getRecapResult");
                FaceRecapDetector.getInstance().getRecapResult(
                        new FaceRecapDetector.RecapCallback() {
                            @Override
                            public void onResult(int ret, float[] recapScores, String recapLog) {
                                // 反拍结束后，更新结果数据
                                LogUtil.debug(LOG_TAG, "... FaceRecapDetector.getInstance().getRecapResult onResult ret=" + ret + ", recapScores=" + recapScores);
                                FaceContext.getInstance().getLivenessResult().setRecapResult(ret);
                                FaceContext.getInstance().getLivenessResult().setRecapScore(recapScores);
                                FaceContext.getInstance().getLivenessResult().setRecapLog(recapLog);
                                FaceContext.getInstance().getLivenessResult().setRecapFrames(FaceRecapDetector.getInstance().getFrameCount());
                                if (FaceRecapDetector.getInstance().getFrameCount() > 0) {
                                    FaceContext.getInstance().getLivenessResult().setRecapAvgTime(
                                            (int) (FaceRecapDetector.getInstance().getTotalTime() /
                                                    FaceRecapDetector.getInstance().getFrameCount()));
                                }
                                // Recap is flagged only when recapThreshold is configured and the
                                // first score exceeds it. Example: threshold 70 and score 75 flags
                                // it; 65 does not.
                                boolean recap = false;
                                if (authParams.getParams().getBoolean("enableRecap", false)
                                        && authParams.getParams().containsKey("recapThreshold")
                                        && (recapScores != null && recapScores.length > 0 && recapScores[0] > authParams.getParams().getFloat("recapThreshold", 60.0f))) {
                                    recap = true;
                                }
                                // Reflect is flagged as failed when it was enabled, its result was
                                // not 0, and no adjust code explains the failure.
                                boolean reflect = false;
                                if (authParams.getParams().getBoolean("enableReflect", false)
                                        && FaceContext.getInstance().getLivenessResult().getReflectResult() != 0 && (FaceContext.getInstance().getLivenessResult().getReflectAdjustCode() <= 0)) {
                                    reflect = true;
                                }
                                LogUtil.debug(LOG_TAG, "... FaceContext.i().getLivenessResult()=" + FaceContext.getInstance().getLivenessResult());
                                LogUtil.debug(LOG_TAG, "[doDetectSuccess] ... xxxxxxxxxxxxxxxxxxxxxxx+++++++++++++++ checkfaile: " + authParams.getParams().getInt("actionWhileCheckFail", -1));
                                LogUtil.debug(LOG_TAG, "[doDetectSuccess] ... xxxxxxxxxxxxxxxxxxxxxxx+++++++++++++++ isFail: " + (recap || reflect));
                                // Fallback: when actionWhileCheckFail is 0 or more and a check
                                // failed, the params are rewritten and a new session starts.
                                // Example: value 2 gives a two-action session with reflect
                                // disabled and no adjustment phase. Setting actionWhileCheckFail
                                // to -1 makes this fallback happen at most once.
                                if (authParams.getParams().getInt("actionWhileCheckFail", -1) >= 0) {
                                    if ((recap || reflect)) {
                                        int checkfail = authParams.getParams().getInt("actionWhileCheckFail", -1);
                                        authParams.getParams().putInt("KEY_ACTION_COUNT", checkfail);

                                        if (authParams.getParams().containsKey("strategyWhileCheckFail")) {
                                            authParams.getParams().putIntArray("K_STRATEGY", authParams.getParams().getIntArray("strategyWhileCheckFail"));
                                        }
                                        authParams.getParams().putBoolean("enableReflect", false);
                                        authParams.getParams().putInt("actionWhileCheckFail", -1);
                                        if (authParams.getParams().getInt("KEY_ACTION_COUNT", 0) > 0) {
                                            authParams.getParams().putBoolean("KEY_STEP_ADJUST", false);
                                        }
                                        // The strategy is rebuilt from the rewritten params before
                                        // startDetect, so genStrategy uses the fallback action
                                        // count and strategy.
                                        strategyGenerator = DetectorFactory.createActionStrategy(LivenessDetectService.this.authParams);
                                        LogUtil.debug(LOG_TAG, "[doDetectSuccess] ... xxxxxxxxxxxxxxxxxxxxxxx+++++++++++++++");
                                        startDetect();
                                        return;
                                    }
                                }
                                // recapMode 0 turns a flagged recap into fatal 1063; a failed
                                // reflect alone still reaches onDetectSuccess.
                                if (authParams.getParams().getInt("recapMode", 1) == 0 && recap) {
                                    if (authParams.getParams().getInt("recapMode", 1) == 0) {
                                        LogUtil.debug(LOG_TAG, "... onDetectError(FaceDetect.FACE_ERROR_RECAP_FAIL);");
                                        reportError(1063);
                                        return;
                                    }
                                }
                                // onDetectSuccess always reaches the listener on the main thread,
                                // whatever thread the recap callback used.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (LivenessDetectService.this.listener != null) {
                                            LivenessDetectService.this.listener.onDetectSuccess();
                                        }
                                    }
                                });
                            }
                        });
            } else {
                // Posting with delay 0 still defers the success callback until after the current
                // main-thread message.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (LivenessDetectService.this.listener != null) {
                            LivenessDetectService.this.listener.onDetectSuccess();
                        }
                    }
                }, 0);
            }
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
        LogUtil.debug(LOG_TAG, "[doDetectSuccess] ... end");
    }

    /**
     * 切换当前检测类型，停止和启动可以走统一入口
     *
     * @param type  当前动作类型
     * @param force 是否重新开始检测
     */
    private void changeDetectType(LivenessDetector.DetectType type, boolean force) {
        // Single entry for switching the detector's type; only startDetect passes force=true,
        // which resets the detector before the switch.
        LogUtil.debug(LOG_TAG, "[changeDetectType] start ... --type: " + type + " reset: " + force);
        if (force) {
            detector.reset();
        }
        detector.changeDetectType(type);
        LogUtil.debug(LOG_TAG, "[changeDetectType] ... end");
        return;
    }

    /**
     * In range when reflectILThreshold is positive and -0.1 <= getYaw() < threshold. Example with
     * 400: 399.9 is in range, 400 is not, -1 is not.
     */
    private boolean isIlluminanceOk() {
        return authParams.getParams().getInt("reflectILThreshold", 400) > 0
                && FaceContext.getInstance().getYaw() >= -0.1
                && FaceContext.getInstance().getYaw() <
                authParams.getParams().getInt("reflectILThreshold", 400);
    }

    /**
     * Returns 0 when no count has been stored yet.
     */
    private int readReflectPrevFailTimes() {
        SharedPreferences pref = context.getSharedPreferences(REFLECT_PREFERENCES, Context
                .MODE_PRIVATE);
        return pref.getInt(REFLECT_PREV_FAIL_TIMES, 0);
    }

    /**
     * An eye counts as open when its height is positive and height*7 exceeds its width; one open
     * eye is enough. Example: width 70 and height 11 gives 77 > 70, open; height 10 gives 70, not
     * open. Null info or fewer than 20 landmark values gives false.
     */
    private boolean isEyeOpen(DetectInfo detectInfo) {
        if (detectInfo != null && detectInfo.getLandmarks() != null
                && detectInfo.getLandmarks().length >= 20) {
            // 依据坐标关系，12、15、8、11为左眼坐标位置，20、23、16、19为右眼坐标位置
            int leftWidth = (int) (detectInfo.getLandmarks()[12] - detectInfo.getLandmarks()[8]);
            int leftHeight = (int) (detectInfo.getLandmarks()[15] - detectInfo.getLandmarks()[11]);
            int rightWidth = (int) (detectInfo.getLandmarks()[20] - detectInfo.getLandmarks()[16]);
            int rightHeight = (int) (detectInfo.getLandmarks()[23] - detectInfo.getLandmarks()[19]);
            return leftHeight > 0 && leftHeight
                    > 0
                    && leftHeight * 7 > leftWidth
                    || rightHeight > 0 && rightHeight > 0 && rightHeight * 7 > rightWidth;
        } else {
            LogUtil.debug(LOG_TAG, "... isEyeOpen fail, detectInfo == null || detectInfo" +
                    ".getLandmarks() == null || detectInfo.getLandmarks().length < 20");
            return false;
        }
    }

    /**
     * Picks the quality image or the full origin image, with matching landmarks, based on
     * K_LESS_IMAGE_MODE. It saves the image as "best" and records the detector's face rect as
     * [left, top, width, height]. The timestamp is set even when no image is available and false
     * is returned.
     */
    private boolean saveQualityImage(LivenessDetector detector) {
        LogUtil.debug(LOG_TAG, "[saveQualityImage] start ...");
        try {
            FaceContext.getInstance().getLivenessResult().getQi()
                    .setT(System.currentTimeMillis());
            byte[] img = null;
            if (authParams.getParams().getBoolean("K_LESS_IMAGE_MODE")) {
                img = detector.getQualityImage();
                FaceContext.getInstance().getLivenessResult().getQi()
                        .setLandmarks(detector.getQualityImageLandmarks());
            } else {
                img = detector.getOriginImage();
                FaceContext.getInstance().getLivenessResult().getQi()
                        .setLandmarks(detector.getOriginImageLandmarks());
            }
            if (img == null) {
                return false;
            }
            saveQualityImageData(FaceContext.getInstance().getLivenessResult(), img);

            if (FaceAuthConstants.debugEnabled) {
                byte[] oi = detector.getOriginImage();
                if (oi != null) {
                    saveOriginImageData(FaceContext.getInstance().getLivenessResult(), oi);
                }
            }
            if (detector.getImageFaceSize() != null) {
                FaceContext.getInstance().getLivenessResult().getQi().setFr(
                        new int[] {
                                detector.getImageFaceSize().left,
                                detector.getImageFaceSize().top,
                                detector.getImageFaceSize().width(),
                                detector.getImageFaceSize().height() });
            }
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            return false;
        }
        LogUtil.debug(LOG_TAG, "[saveQualityImage] ... end");
        return true;
    }

    /**
     * Saves the first two valid frames of the action as quality-80 JPEGs named action_<index>_<i>.
     * If fewer than two frames exist, the exception returns false, and images already added stay
     * in the result; doActionEnd ignores the return value.
     */
    private boolean saveActionImages(LivenessDetector detector, ActionResult actionResult) {
        try {
            LivenessResult livenessResult = FaceContext.getInstance().getLivenessResult();
            actionResult.getIs().clear();
            for (int i = 0; i < 2; i++) {
                ImageResult imageResult = new ImageResult();
                DetectFrame frame = detector.getValidFrame().get(i);
                byte[] jpegData = YuvUtil.yuvToJpeg(frame.getImageData(),
                        frame.getImageWidth(), frame.getImageHeight(), 80);
                boolean saveSucc = saveDataToImageResult(jpegData, livenessResult.getK(),
                        "action_" + FaceContext.getInstance().getCurrentIndex() + "_" + i,
                        imageResult);
                if (saveSucc) {
                    actionResult.addImageResult(imageResult);
                } else {
                    LogUtil.e("Error while saveActionImages :" + actionResult
                            + ", imageIndex=" + i);
                }
            }
            return true;
        } catch (Throwable e) {
            CrashReporter.getInstance().reportError(e);
            LogUtil.e("saveActionImages:" + e.getMessage());
        }
        return false;
    }

    /**
     * Matches one frame against the configured template. It returns true only when the score
     * exceeds K_FACE_R_SCORE_T (default 0.54), and it records 1 for a match, 0 for a low score, or
     * the init or recognizer error code. Example: 0.6 stores 1 and returns true; 0.5 stores 0. It
     * runs on whichever thread calls it: the work thread or the detector callback thread.
     */
    private boolean doFaceRecognize(byte[] imageData, int imageWidth, int imageHeight, int angle) {
        LogUtil.debug(LOG_TAG, "[doFaceRecognize] start ...");
        LogUtil.debug(LOG_TAG, "... run doFaceRecognize, imageWidth=" + imageWidth
                + ", imageHeight" + imageHeight
                + ", angle=" + angle);
        boolean recognizeResult = true;
        if (imageData == null) {
            recognizeResult = false;
        } else {
            try {
                final byte[] templateData = authParams.getParams().getByteArray("K_FACE_RECOGNIZE_TEMLATE_DATA");
                if (templateData == null) {
                    recognizeResult = false;
                } else {
                    // The recognizer comes from the factory once and is cached in the field; a
                    // null factory result makes recognition fail without recording a result.
                    if (faceRecognizer == null && (faceRecognizer = FaceRecognizerFactory.getInstance()) == null) {
                        return false;
                    }
                    // 初始化faceimgcheck
                    if (faceRecognizer.getStatus() == 10004) {
                        LogUtil.debug(LOG_TAG, "... run faceRecognizer.getStatus() == IFaceRecognizer.STATUS_NOT_INITED");
                        int res = faceRecognizer.init(context, authParams.getParams());
                        if (res != 0) {
                            LogUtil.debug(LOG_TAG, "... run faceRecognizer.init fail");
                            FaceContext.getInstance().getLivenessResult()
                                    .setRecognizeResult(res);
                            return false;
                        }
                    }
                    // 验证图像
                    if (faceRecognizer.getStatus() == 0) {
                        final FaceRecognitionResult faceRecognitionResult =
                                faceRecognizer.recognize(imageData, imageWidth, imageHeight, angle, templateData);
                        if (faceRecognitionResult.getResult() != 0) {
                            recognizeResult = false;
                            LogUtil.debug(LOG_TAG, "... run faceRecognizer.recognize result=" + faceRecognitionResult.getResult());
                            FaceContext.getInstance().getLivenessResult()
                                    .setRecognizeResult(faceRecognitionResult.getResult());
                        } else {
                            FaceContext.getInstance().getLivenessResult()
                                    .setRecognizeResultScore(faceRecognitionResult.getScore());
                            if (faceRecognitionResult.getScore() > authParams.getParams().getFloat("K_FACE_R_SCORE_T", 0.54f)) {
                                FaceContext.getInstance().getLivenessResult().setRecognizeResult(1);
                            } else {
                                recognizeResult = false;
                                FaceContext.getInstance().getLivenessResult().setRecognizeResult(0);
                                LogUtil.debug(LOG_TAG,
                                        "... run faceRecognitionResult.getScore()="
                                                + faceRecognitionResult.getScore());
                            }
                        }
                    } else
                        recognizeResult = false;
                }
            } catch (Throwable e) {
                recognizeResult = false;
                LogUtil.error(LOG_TAG, e);
                CrashReporter.getInstance().reportError(e);
            }
        }
        LogUtil.debug(LOG_TAG, "[doFaceRecognize] ... end --recognizeResult: " + recognizeResult);
        return recognizeResult;
    }

    /**
     * JPEG variant of saveImageFile; only the global and local images use .png.
     */
    private boolean saveDataToImageResult(byte[] imageData, String key, String name,
                                          ImageResult imageResult) {
        LogUtil.debug(LOG_TAG, "[saveDataToImageResult] start ...");
        return this.saveImageFile(imageData, key, name, imageResult, ".jpeg");
    }

    /**
     * The file path is filesDir/<md5 of name><suffix>, so the same name reuses the same file in
     * every session. The path is set before the write, even if it fails; on success the digest of
     * the unencrypted bytes is stored. If encryption throws, null data is passed to the save.
     */
    private boolean saveImageFile(byte[] imageData, String key, String name,
                                  ImageResult imageResult, String suffix) {
        byte[] data = this.encryptImage(key, imageData);
        imageResult
                .setP(context.getFilesDir().toString() + "/" + Md5Util.md5(name) + suffix);
        File path = new File(imageResult.getP());
        boolean saveSucc = AssetFileUtil.save(path, data);
        if (saveSucc) {
            imageResult.setD(Md5Util2.md5Base64(imageData));
            imageResult.setDt(0);
            LogUtil.debug(LOG_TAG, "[saveDataToImageResult] end --with true");
            return true;
        }
        LogUtil.debug(LOG_TAG, "[saveDataToImageResult] end --with false");
        return false;
    }

    /**
     * Uses the session key K as key material; encryption errors are logged and give null.
     */
    private byte[] encryptImage(String key, byte[] imageData) {
        byte[] data = null;
        if (imageData != null) {
            try {
                data = CryptoUtils.encrypt(imageData, CryptoUtils.initKey(key));
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
        }
        return data;
    }

    /**
     * 建议调整状态结束
     *
     * @return
     */
    private LivenessDetector.DetectType doAdjustEnd(DetectFrame detectFrame) {
        LogUtil.debug(LOG_TAG, "[doAdjustEnd] start ...");
        try {
            if (FaceContext.getInstance().getActionState().getCurrentPhase() != 1) {
                return LivenessDetector.DetectType.AIMLESS;
            }
            FaceContext.getInstance().getActionState().setCurrentPhase(2);
            FaceContext.getInstance().setDetectFrame(detectFrame);
            saveFrameInfoToImageResult(detectFrame,FaceContext.getInstance().getLivenessResult().getQi());
            if (this.listener != null) {
                this.listener.onAdjustEnd();
            }

            // report
            Bundle reportBundle = new Bundle();
            reportBundle.putInt("result", 1);
            reportBundle.putInt("frm_c",
                    FaceContext.getInstance().getStep());
            reportBundle.putInt("blink_t",
                    FaceContext.getInstance().getFaceCount());
            CrashReporter.getInstance().reportEvent("10005", reportBundle);

            if (authParams.getParams().getBoolean("K_FACE_R_ENABLE", false)) {
                if (authParams.getParams().getBoolean("K_FACE_IMG_CHECK_ENABLE", false)) {
                    if (detectFrame != null && detectFrame.hasFace()) {
                        final byte[] imageData = detectFrame.getImageData();
                        final int imageWidth = detectFrame.getImageWidth();
                        final int imageHeight = detectFrame.getImageHeight();
                        final int angle = detectFrame.getImageAngle();
                        workHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    doFaceRecognize(imageData, imageWidth, imageHeight, angle);
                                } catch (Throwable e) {
                                    LogUtil.error(LOG_TAG, e);
                                }
                            }
                        });
                    }
                } else {
                    // -1 means recognition has not run yet (the log calls it UNDEFINED), so this
                    // path recognizes at most once.
                    if (FaceContext.getInstance().getLivenessResult().getRecognizeResult() == -1) {
                        LogUtil.debug(LOG_TAG, "... mFaceParamsHelper.getParams().getBoolean(KeyConstants.KEY_FACE_IMG_CHECK_ENABLE, false)==false && FaceContext.i().getLivenessResult().getRecognizeResult() == LivenessResult.UNDEFINED");
                        doFaceRecognize(
                                detectFrame.getImageData(),
                                detectFrame.getImageWidth(),
                                detectFrame.getImageHeight(),
                                detectFrame.getImageAngle());
                    }
                }
            }
            if (getParamsOrDefault().getParams().getInt("KEY_ACTION_COUNT", 2) == 0) {
                FaceContext.getInstance().setBitmap(BitmapUtil.toBitmap(FaceImageUtil.getImageFromFaceFrame(detectFrame)));
                if (getParamsOrDefault().getParams().getBoolean("enableReflect", false)) {
                    if (isIlluminanceOk()) {
                        doReflectDetectStart();
                    } else {
                        FaceContext.getInstance().getLivenessResult().setIlluminance(FaceContext.getInstance()
                                .getYaw());
                        FaceContext.getInstance().getLivenessResult().setReflectAdjustCode(102);
                        doDetectSuccess();
                    }
                    // The reflect path returns here, so the continuous-capture setup below does
                    // not run when reflect is enabled.
                    return LivenessDetector.DetectType.AIMLESS;
                } else {
                    //全部检测完成
                    doDetectSuccess();
                }
            }
            // Continuous capture runs only with zero actions, the waiting view on and imageCount >
            // 1. The timestamp starts the capture windows, and retry count 1 counts the best image
            // as the first capture.
            if (getParamsOrDefault().getParams().getInt("KEY_ACTION_COUNT", 2) == 0
                    && authParams.getParams().getBoolean("K_NEED_DISPLAY_WAITING_VIEW")
                    && getParamsOrDefault().getParams().getInt("imageCount", 1) > 1) {
                FaceContext.getInstance().setTimestamp(System.currentTimeMillis());
                FaceContext.getInstance().setRetryCount(1);
                FaceContext.getInstance().setCompleted(true);
            }
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
        LogUtil.debug(LOG_TAG, "[doAdjustEnd] ... end");
        return LivenessDetector.DetectType.AIMLESS;
    }

    /**
     * Saves the best image as encrypted JPEG "best" into qi, which hasQualityFrame and
     * doDetectSuccess read later.
     */
    private void saveQualityImageData(LivenessResult livenessResult, byte[] imageData) {
        LogUtil.debug(LOG_TAG, "[saveQualityImageData] start ...");
        if (imageData == null) {
            LogUtil.debug(LOG_TAG, "... Save best quality image  fail imageData=null");
            return;
        }
        ImageResult qualityResult = FaceContext.getInstance().getLivenessResult().getQi();
        if (qualityResult == null) {
            qualityResult = new ImageResult();
        }
        boolean saveSucc = this.saveDataToImageResult(imageData, livenessResult.getK(), "best",
                qualityResult);
        if (saveSucc) {
            livenessResult.setQi(qualityResult);
        } else {
            LogUtil.debug(LOG_TAG, "... Save best quality image fail:" + qualityResult);
        }
        LogUtil.debug(LOG_TAG, "[saveQualityImageData] ... end");
    }

    /**
     * 播放提示语音
     */
    private void playAudio(LivenessDetector.DetectType type) {
        // Skips the prompt while the player is still busy, so prompts never overlap. Types without
        // a sound mapping give resource id 0 and play nothing.
        LogUtil.debug(LOG_TAG, "[playAudio] start ... --type: " + type);
        if (type != LivenessDetector.DetectType.AIMLESS) {
            if (soundPlayer != null && !soundPlayer.isRunning()) {
                int rawResId = getAudioRawResId(type);
                if (rawResId != 0) {
                    if (soundPlayer != null) {
                        soundPlayer.play(rawResId);
                        Bundle soundBundler = new Bundle();
                        soundBundler.putInt("snd_c", type.getValue());
                        CrashReporter.getInstance().reportEvent("10008", soundBundler);
                    }
                }
            }
        }
        LogUtil.debug(LOG_TAG, "[playAudio] ... end");
    }

    /**
     * Captures extra images after adjustment at fixed intervals. Example: imageCount 3, interval
     * 250 and start T: the first extra is taken in (T+250, T+500) while the retry count is below
     * 2, the second in (T+500, T+750) while it is below 3, and after T+750 capture is switched
     * off. An imageCount above 3 skips capture.
     */
    private void doDetectContinue(byte[] imageData, int imageWidth, int imageHeight, int angle) {
        try {
            LogUtil.debug(LOG_TAG, "[doDetectContinue] start ... --width: " + imageWidth + " height: " + imageHeight
                    + " angle: " + angle);
            if (!FaceContext.getInstance().isCompleted()
                    || FaceContext.getInstance().getRetryCount()
                    >= authParams.getParams().getInt("imageCount", 1)) {
                return;
            }

            int imageCount = authParams.getParams().getInt("imageCount", 1);
            int imageIntervals = authParams.getParams().getInt("imageIntervals", 250);

            final int imageCountf = imageCount;
            final long timestamp = FaceContext.getInstance().getTimestamp();
            final long endtimestamp = timestamp + (imageCount - 1) * imageIntervals + imageIntervals;
            final long nowtimestamp = System.currentTimeMillis();
            LogUtil.debug(LOG_TAG, "... continueImage now=" + nowtimestamp + ",beginTime=" + timestamp
                    + ",endTime=" + endtimestamp);
            if (imageCount > 3) {
                return;
            }

            if (nowtimestamp > endtimestamp) {
                FaceContext.getInstance().setCompleted(false);
                return;
            }
            for (int continueImageI = 0; continueImageI < imageCountf - 1; continueImageI++) {
                final long bTime = (continueImageI + 1) * imageIntervals + timestamp;
                final long eTime = bTime + imageIntervals;
                LogUtil.debug(LOG_TAG, "... continueImage now=" + nowtimestamp + ",bTime=" + bTime
                        + ",eTime=" + eTime);
                if (nowtimestamp > bTime && nowtimestamp < eTime
                        && FaceContext.getInstance().getRetryCount() < continueImageI + 2) {
                    LogUtil.debug(LOG_TAG, "... continueImage doDetectContinue");

                    /**
                     * 判断是否在连续抓拍范围内，然后抓拍图片
                     */
                    final Bundle bundle = detector.doDetectContinue(imageData, imageWidth, imageHeight, angle, null);
                    if (bundle != null) {
                        // 保存图片
                        byte[] imgData = bundle.getByteArray("img");
                        byte[] jpegImg = YuvUtil.yuvToJpeg(imgData, bundle.getInt("width"), bundle.getInt("height"), 80);
                        if (jpegImg != null) {
                            // A fallback key built from the current time is used only when the
                            // LivenessResult has no session key.
                            String key = "continue_image" + nowtimestamp;
                            if (FaceContext.getInstance().getLivenessResult() != null
                                    && FaceContext.getInstance().getLivenessResult().getK() != null) {
                                key = FaceContext.getInstance().getLivenessResult().getK();
                            }
                            ImageResult imageResult = new ImageResult();
                            boolean saveSucc = this.saveDataToImageResult(jpegImg, key, "continue" + continueImageI, imageResult);
                            if (saveSucc) {
                                bundle.remove("img");
                                bundle.putString("key", key);
                                bundle.putString("path", imageResult.getP());
                                // Raising the retry count on each saved image closes its window's
                                // condition, so each slot captures once.
                                FaceContext.getInstance().setRetryCount(FaceContext.getInstance().getRetryCount() + 1);
                                if (FaceContext.getInstance().getLivenessResult() != null) {
                                    FaceContext.getInstance().getLivenessResult().getContinueImages().add(imageResult);
                                }
                                bundle.putInt("K_CALLBACK_TYPE", 4);
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            LivenessDetectService.this.dispatchCallback(bundle);
                                        } catch (Throwable e) {
                                            LogUtil.error(LOG_TAG, e);
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                LogUtil.debug(LOG_TAG, "... Save best quality image fail:"
                                        + imageResult);
                            }
                        } else {
                            LogUtil.debug(LOG_TAG, "... imageData != null");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
        }
    }

    /**
     * Creates gi with a timestamp if needed, then saves the detector's global image. It returns
     * false when none is available or on error; callers ignore the result.
     */
    private boolean saveGlobalImage(LivenessDetector detector) {
        LogUtil.debug(LOG_TAG, "[saveGlobalImage] start ...");
        try {
            if (FaceContext.getInstance().getLivenessResult().getGi() == null) {
                FaceContext.getInstance().getLivenessResult().setGi( new ImageResult());
            }
            FaceContext.getInstance().getLivenessResult().getGi().setT(System.currentTimeMillis());
            byte[] globalImage = detector.getGlobalImage();
            if (globalImage == null) {
                return false;
            }
            saveGlobalImageData(FaceContext.getInstance().getLivenessResult(), globalImage);
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            return false;
        }
        LogUtil.debug(LOG_TAG, "[saveGlobalImage] ... end");
        return true;
    }

    /**
     * Blink, mouth, yaw and pitch types, including their STILL variants, map to a prompt sound;
     * every other type gives 0.
     */
    private int getAudioRawResId(LivenessDetector.DetectType type) {
        SoundType soundType = null;
        switch (type) {
            case BLINK:
            case BLINK_STILL:
                soundType = SoundType.BLINK;
                break;
            case MOUTH:
            case MOUTH_STILL:
                soundType = SoundType.MOUTH;
                break;
            case POS_YAW:
            case YAW_STILL:
                soundType = SoundType.POS_YAW;
                break;
            case POS_PITCH:
            case PITCH_STILL:
            case POS_PITCH_DOWN:
                soundType = SoundType.POS_PITCH_DOWN;
                break;
            case POS_PITCH_UP:
                soundType = SoundType.POS_PITCH_UP;
                break;
        }
        return soundType == null ? 0 : soundType.getRaw();
    }

    /**
     * SDK检测成功
     *
     * @param bestFrame 最清晰帧
     * @param oldType   当前类型
     */
    @Override
    public LivenessDetector.DetectType onDetectSuccess(DetectFrame bestFrame, LivenessDetector .DetectType oldType) {
        // The return value tells the detector what to detect next. After finish it returns DONE;
        // before actions, adjustment ends (always AIMLESS); a KEEP_STILL success during actions is
        // ignored; otherwise the action ends, and any non-DONE result becomes AIMLESS so the
        // detector idles until detectProcess starts the next action.
        try {
            LogUtil.debug(LOG_TAG, "[onDetectSuccess] start ... --currentPhase: " + FaceContext.getInstance().getActionState().getCurrentPhase());
            if (FaceContext.getInstance().getActionState().getCurrentPhase() >= 10000) {
                return LivenessDetector.DetectType.DONE;
            }
            if (FaceContext.getInstance().getActionState().getCurrentPhase() < 3) {
                /**
                 * 质量图像,质量结果,global图,local图
                 */
                if (!this.saveQualityImage(detector)) {
                    this.reportError(1005); // 活体失败，无法正确获取图像
                    return LivenessDetector.DetectType.AIMLESS;
                }
                saveGlobalImage(detector);
                saveLocalImage(detector);
                return this.doAdjustEnd(bestFrame);
            }
            if (oldType == LivenessDetector.DetectType.KEEP_STILL) {
                return LivenessDetector.DetectType.AIMLESS;
            }
            LivenessDetector.DetectType type = this.doActionEnd(bestFrame);
            LogUtil.debug(LOG_TAG, "[onDetectSuccess] ... end");
            if (type != LivenessDetector.DetectType.DONE) {
                return LivenessDetector.DetectType.AIMLESS;
            }
            // Only when every action is done is the best frame kept as the result bitmap.
            FaceContext.getInstance().setBitmap(BitmapUtil.toBitmap(FaceImageUtil.getImageFromFaceFrame(bestFrame)));
            return LivenessDetector.DetectType.DONE;
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
        }
        return LivenessDetector.DetectType.DONE;
    }

    /**
     * 响应消息分发
     */
    public void sendResponse(int resultType) {
        // Builds the final result: 0 becomes callback type 1 (success), and any other code becomes
        // type 2 with that error code. It stamps end time, result and retry count on the
        // LivenessResult and current ActionResult, sets the finish phase, and dispatches on the
        // calling thread.
        LogUtil.debug(LOG_TAG, "[sendResponse] start ... --resultType: " + resultType);
        try {
            Bundle resultBundle = new Bundle();
            if (FaceContext.getInstance().getCameraBundle() != null) {
                resultBundle.putAll(FaceContext.getInstance().getCameraBundle());
            }
            if (resultType == 0) {
                resultBundle.putInt("K_CALLBACK_TYPE", 1);
                Bundle sresultbundle = new Bundle();
                sresultbundle.putInt("succ", 1);
                sresultbundle.putInt("reason", resultType);
                sresultbundle.putInt("retry_tt",
                        FaceContext.getInstance().getStage());

                if (FaceContext.getInstance().getLivenessResult() != null) {
                    sresultbundle.putString("r_json",
                            FaceContext.getInstance().getLivenessResult().toJson());
                }
                sresultbundle.putInt("time_show_nav", authParams.getParams().getBoolean("STEP_NAV", false) ? 1 : 0);
                sresultbundle.putInt("time_adj_enable", authParams.getParams().getBoolean("KEY_STEP_ADJUST", true) ? 1 : 0);
                CrashReporter.getInstance().reportEvent("10031", sresultbundle);
            } else {
                // 设置具体错误
                resultBundle.putInt("K_CALLBACK_TYPE", 2);
                resultBundle.putInt("K_CALLBACK_ERRORCODE", resultType);

                Bundle sresultbundle = new Bundle();
                sresultbundle.putInt("succ", 0);
                sresultbundle.putInt("reason", resultType);
                sresultbundle.putInt("retry_tt",
                        FaceContext.getInstance().getStage());
                if (FaceContext.getInstance().getLivenessResult() != null) {
                    sresultbundle.putString("r_json",
                            FaceContext.getInstance().getLivenessResult().toJson());
                }
                sresultbundle.putInt("time_show_nav", authParams.getParams().getBoolean("STEP_NAV", false) ? 1 : 0);
                sresultbundle.putInt("time_adj_enable", authParams.getParams().getBoolean("KEY_STEP_ADJUST", true) ? 1 : 0);
                CrashReporter.getInstance().reportEvent("10031", sresultbundle);
            }

            long time = System.currentTimeMillis();
            if (FaceContext.getInstance().getLivenessResult() != null) {
                FaceContext.getInstance().getLivenessResult().setEt(time);
                FaceContext.getInstance().getLivenessResult().setR(resultType);
                FaceContext.getInstance().getLivenessResult().setRt(
                        FaceContext.getInstance().getStage());
                if (FaceContext.getInstance().getActionResult() != null) {
                    FaceContext.getInstance().getActionResult().setEt(time);
                    FaceContext.getInstance().getActionResult().setR(resultType);
                }
                resultBundle.putSerializable("K_RESULT_DATA",
                        FaceContext.getInstance().getLivenessResult());
                resultBundle.putInt("K_RESULT_RETRYTIMES",
                        FaceContext.getInstance().getStage());
            } else {
                LogUtil.e("sendResponse FaceContext.i().getLivenessResult() is null");
            }

            if (FaceContext.getInstance().getCameraBundle() != null) {
                resultBundle.putAll(FaceContext.getInstance().getCameraBundle());
            }
            // The finish phase makes every detector entry point return early from now on.
            FaceContext.getInstance().getActionState().setCurrentPhase(10000); // 防重入

            if (resultType == 159) {
                CrashReporter.getInstance().reportEvent("10030", null);
            }
            this.dispatchCallback(resultBundle);
        } catch (Throwable e) {
            CrashReporter.getInstance().reportError(e);
            LogUtil.e("sendResponse error" + e.getMessage());
        }
        LogUtil.debug(LOG_TAG, "[sendResponse] ... end");
        return;
    }

    @Override
    public void onDetectFailed(int detectFailedType, Bundle data) {
        LogUtil.debug(LOG_TAG, "[onDetectFailed] start ... --type: " + detectFailedType);
        // 在检测已经完成，则不在接受环境改变
        if (FaceContext.getInstance().getActionState().getCurrentPhase() >= 10000) { // 防重入
            LogUtil.debug(LOG_TAG, "... onDetectFailed after finish");
            return;
        }
        /**
         * 超时
         */
        if (LivenessDetector.DetectFailedType.TIMEOUT.getValue() == detectFailedType) {
            CrashReporter.getInstance().reportEvent("10032", data);
            FaceContext.getInstance().getActionState().stop();
            stopAutoAudio();
            int errorCode;
            Bundle errorStatus;
            if (FaceContext.getInstance().getActionState().getCurrentPhase() <= 2) {
                errorCode = 1058;
                errorStatus = new Bundle();
            } else {
                errorCode = 1059;
                errorStatus = new Bundle();
            }
            notifyDetectError(errorCode, errorStatus);
            return;
        } else {
            /**
             * 人脸环境变化
             */
            if (FaceContext.getInstance().getActionState().getCurrentPhase() < 3) {
                LogUtil.debug(LOG_TAG, "... run  < FaceContext.PHASE_ACTION_BEGIN - failed");
                // Clearing the frame makes doActionEnd treat the next success as having no best
                // frame, so the best image is captured again.
                FaceContext.getInstance().setDetectFrame(null);
                return;
            }
            if (FaceContext.getInstance().getActionState().getCurrentPhase() == 4) {
                LogUtil.debug(LOG_TAG, "... run  = FaceContext.PHASE_ACTION_END - failed");
                return;
            }
            LogUtil.debug(LOG_TAG,
                    "... run onDetectFailed: DetectFailedType: " + detectFailedType
                            + " phase: "
                            + FaceContext.getInstance().getActionState().getCurrentPhase()
                            + " everdetect: "
                            + FaceContext.getInstance().isReady()
                            + " mineTimes: "
                            + FaceContext.getInstance().getActionCount());
            if (FaceContext.getInstance().getActionState().getCurrentPhase() >= 3
                    && FaceContext.getInstance().getActionState().getCurrentPhase() < 10000) {
                LivenessDetector.DetectType detectType = handleMine(detectFailedType, data);
                // handleMine returns either the current type, to keep detecting it, or DONE after
                // the failure threshold; both go to the detector without reset.
                changeDetectType(detectType, false);
            }
        }
        LogUtil.debug(LOG_TAG, "[onDetectFailed] ... end");
    }

    @Override
    public void onFrameDetected(long l, DetectFrame frame) {
        LogUtil.debug(LOG_TAG, "[onFrameDetected] start ... --time: " + l);
        // 在检测已经完成，则不在接受环境改变
        if (FaceContext.getInstance().getActionState().getCurrentPhase() >= 10000) { // 防重入
            return;
        }
        FaceContext.getInstance().setStep(FaceContext.getInstance().getStep() + 1);
        if (frame.facesDetected() > 0) {
            LogUtil.debug(LOG_TAG, "... run onFrameDetected: phase="
                    + FaceContext.getInstance().getActionState().getCurrentPhase()
                    + ", facesDetected=" + frame.facesDetected()
                    + ",left=" + frame.getFaceSize().left + ",top=" + frame.getFaceSize().top
                    + ",w=" + frame.getFaceSize().width() + ",h=" + frame.getFaceSize().height()
                    + ",q=" + frame.getDetectInfo().getFaceQuality() + ",mBlur=" + frame.getDetectInfo()
                    .getMotionBlur() + ",gBlur=" + frame.getDetectInfo().getGaussianBlur()
                    + ",facespeed=" + frame.getDetectInfo().getFaceSpeed());
        }

        if (frame != null && (frame.facesDetected() > 0) && !FaceContext.getInstance().isReady()) { // 第一次接收到检测回调
            FaceContext.getInstance().setReady(true);
        }

        // Phase 0 means startDetect has run but the session has not begun, so the first detector
        // frame triggers doDetectStart.
        if (FaceContext.getInstance().getActionState().getCurrentPhase() == 0) { // 启动
            this.doDetectStart();
        }

        this.doFrameDetected(frame);
        if (timeoutMonitor.isFinished()) {
            LogUtil.i("isTimeOut true");
            FaceContext.getInstance().getActionState().stop();
            stopAutoAudio();
        }
        LogUtil.debug(LOG_TAG, "[onFrameDetected] ... end");
    }

    /**
     * Motion samples are only collected while actions run, so shaking before start does not count
     * toward checkFrame's 1004 warning.
     */
    public void onSensorChanged(SensorEvent event) {
        LogUtil.debug(LOG_TAG, "[onSensorChanged] start ...");
        if (FaceContext.getInstance().getActionState().isRunning()) {
            this.motionChecker.onSensorChanged(event);
        }
        LogUtil.debug(LOG_TAG, "[onSensorChanged] ... end");
    }

    /**
     * Routes by K_CALLBACK_TYPE (default 1): 1 calls onSuccess, 2 calls onError with
     * K_CALLBACK_ERRORCODE (default -1), 3 calls onMessage; any other type calls nothing.
     * Exceptions from the callback are logged.
     */
    public void dispatchCallback(Bundle bundle) {
        LogUtil.debug(LOG_TAG, "[sendResponse] start ... --resultBundle: " + bundle);
        try {
            int type = bundle.getInt("K_CALLBACK_TYPE", 1);
            if (type == 1) {
                this.authService.getAuthCallback().onSuccess(authService, bundle);
            } else if (type == 2) {
                int errorCode = -1;
                if (bundle != null) {
                    errorCode = bundle.getInt("K_CALLBACK_ERRORCODE", -1);
                }
                this.authService.getAuthCallback().onError(authService, errorCode, bundle);
            } else if (type == 3) {
                String message = null;
                if (bundle != null) {
                    message = bundle.getString("K_CALLBACK_MESSAGE", null);
                }
                this.authService.getAuthCallback().onMessage(authService, message, bundle);

            }
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
        }
        LogUtil.debug(LOG_TAG, "[sendResponse] ... end");
    }

    public void setListener(LivenessCallback listener) {
        LogUtil.debug(LOG_TAG, "[setListener] start ...");
        this.listener = listener;
        LogUtil.debug(LOG_TAG, "[setListener] ... end");
    }

    public void postToMainThread(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Entry point for each NV21 preview frame. Null data is fatal 1073. Detection runs only while
     * the action state is running, at least 200 ms after the session began, and before finish.
     * Continuous capture is attempted on every frame.
     */
    public void onPreviewFrame(byte[] yuv, int width, int height) {
        try {
            /**
             * 获取不到nv21图片的情况
             */
            if (yuv == null) {
                LogUtil.e("+++++++---------- yuv is null");
                reportError(1073);
                return;
            }

            LogUtil.debug(LOG_TAG, "[onPreviewFrame] start ...");
            LogUtil.debug(LOG_TAG, "[onPreviewFrame] +++++++++++-------------------- isRunning: " + FaceContext.getInstance().getActionState().isRunning());
            boolean needsRotation = false;
            LogUtil.debug(LOG_TAG, "[onPreviewFrame] +++++++++++-------------------- time:" + (System.currentTimeMillis() - FaceContext.getInstance().getLivenessResult().getBt() > 200));
            LogUtil.debug(LOG_TAG, "[onPreviewFrame] +++++++++++-------------------- Phase:" + (FaceContext.getInstance().getActionState().getCurrentPhase() < 10000));
            LogUtil.debug(LOG_TAG, "[onPreviewFrame] +++++++++++-------------------- getCurrentPhase:" + FaceContext.getInstance().getActionState().getCurrentPhase());
            LogUtil.debug(LOG_TAG, "[onPreviewFrame] +++++++++++-------------------- FaceContext.PHASE_FINISH:10000");
            if (FaceContext.getInstance().getActionState().isRunning()
                    && System.currentTimeMillis() - FaceContext.getInstance()
                    .getLivenessResult().getBt() > 200
                    && FaceContext.getInstance().getActionState().getCurrentPhase() < 10000) {
                LogUtil.debug(LOG_TAG, "... run yuv width: " + width + " height: " + height + " rotationAngle: " + FaceContext.getInstance().getActionState().getRotationAngle());
                if (FaceAuthConstants.debugEnabled) {
                    // Height and width are passed in swapped order to the history recorder.
                    recordImageHistory(yuv, height, width, FaceContext.getInstance().getActionState().getRotationAngle());
                }
                boolean result = detector.doDetect(yuv, width, height, FaceContext.getInstance().getActionState().getRotationAngle());
                needsRotation = true;
                if (!result) {
                    LogUtil.debug(LOG_TAG, "... run onPreviewFrame doDetect failed");
                }
                LogUtil.debug(LOG_TAG, "... run mDetector.doDetect end");
            }
            int rotationAngle = FaceContext.getInstance().getActionState().getRotationAngle();
            int imageW = width;
            int imageH = height;
            int continueAngle = 0;
            // Example: 640x480 at rotation 90 after detection ran gives continuous capture 480x640
            // with angle 0; if detection did not run, it gives 640x480 with angle 90.
            if (needsRotation && (rotationAngle == 90 || rotationAngle == 270)) {
                imageW = height;
                imageH = width;
            } else {
                continueAngle = rotationAngle;
            }

            this.doDetectContinue(yuv, imageW, imageH, continueAngle);
            LogUtil.debug(LOG_TAG, "[onPreviewFrame] ... end");
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
        }
        return;
    }

    /**
     * Returns false only when the CPU lacks NEON. It returns true when params are missing (the
     * detector is not initialised) and also when detector init fails twice, in which case 1009 is
     * reported if a listener is set. isInitialized gives the detector outcome.
     */
    public boolean init() {
        LogUtil.debug(LOG_TAG, "[init] start ...");
        // 模型初始化
        boolean isInitSuc = false;
        this.initialized = false;
        Bundle initBundle = new Bundle();
        if (!CpuUtil.supportsNeon()) {
            this.initialized = false;
            return false;
        }

        if (authParams == null || authParams.getParams() == null) {
            return true;
        }

        int actionCount = authParams.getParams().getInt("KEY_ACTION_COUNT", 2);

        if (authParams.getParams().getBoolean("K_FACE_R_ENABLE", false)) {
            // With recognition enabled and fewer than two actions, the detector's valid face
            // region is limited to between 10% and 90%.
            if (actionCount < 2) {
                initBundle.putFloat("validRegionTop", 0.1f);
                initBundle.putFloat("validRegionBottom", 0.9f);
            }
        }


        initBundle.putBoolean("K_DETECT_WRONG_ACTION", authParams.getParams()
                .getBoolean("K_DETECT_WRONG_ACTION", true));
        initBundle.putBoolean("detectOcclusion",
                authParams.getParams().getBoolean("detectOcclusion", true));
        initBundle.putBoolean("enableRecap",
                authParams.getParams().getBoolean("enableRecap", false));

        if (authParams.getParams().getBoolean("enableReflect", false)
                && authParams.getParams().containsKey("reflectDistanceThreshold")) {
            initBundle.putFloat("reflectDistanceThreshold",
                    authParams.getParams().getFloat("reflectDistanceThreshold"));
        }
        initBundle.putBoolean("K_LESS_IMAGE_MODE", authParams.getParams().getBoolean("K_LESS_IMAGE_MODE"));
        initBundle.putInt("K_LESS_IMAGE_SIZE", authParams.getParams().getInt("K_LESS_IMAGE_SIZE"));
        isInitSuc = detector.init(context, initBundle);
        if (!isInitSuc) {
            // Detector init is retried once before being treated as failed.
            isInitSuc = detector.init(context, initBundle);
        }

        if (!isInitSuc && this.listener != null) {
            this.reportError(1009);
            LogUtil.debug(LOG_TAG, "... face detect error: init");
        }
        this.initialized = isInitSuc;
        LogUtil.debug(LOG_TAG, "[init] ... end --isInitSuc: " + isInitSuc);

        return true;
    }

    @Override
    public void onTick(int remain) {

    }

    @Override
    public void onError(int errorCode, Bundle data) {
        // Detector error codes go through the fatal/recoverable split in notifyDetectError.
        LogUtil.debug(LOG_TAG, "[onError] start ... --errorCode: " + errorCode + " data: " + data);
        this.notifyDetectError(errorCode, data);
        LogUtil.debug(LOG_TAG, "[onError] ... end");
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public void onMessage(int msgCode, Bundle message) {
        // Messages share the error path, so a message code reaches the listener only if it is in
        // one of the two lists.
        LogUtil.debug(LOG_TAG, "[onMessage] start ... --msgCode: " + msgCode + " message: " + message);
        this.notifyDetectError(msgCode, message);
        LogUtil.debug(LOG_TAG, "[onMessage] ... end");
    }

    private void genStrategy() {
        // Builds KEY_ACTION_COUNT actions from the strategy and stores them in the action state.
        // When adjustment is disabled, the first action becomes its STILL variant (BLINK to
        // BLINK_STILL, MOUTH to MOUTH_STILL, POS_YAW to YAW_STILL, any pitch to PITCH_STILL).
        LogUtil.debug(LOG_TAG, "[genStrategy] start ...");
        /*
         * 生成动作并设置,生成策略
         */
        int stepKeepTime = getParamsOrDefault().getParams().getInt(
                "KEY_ACTION_COUNT",
                2);
        List<LivenessDetector.DetectType> generated = strategyGenerator.generateActions(stepKeepTime);
        if (!getParamsOrDefault().getParams().getBoolean(
                "KEY_STEP_ADJUST", true)
                && generated.size() > 0) {
            LivenessDetector.DetectType temp = generated.get(0);
            if (temp == LivenessDetector.DetectType.BLINK) {
                temp = LivenessDetector.DetectType.BLINK_STILL;
            } else if (temp == LivenessDetector.DetectType.MOUTH) {
                temp = LivenessDetector.DetectType.MOUTH_STILL;
            } else if (temp == LivenessDetector.DetectType.POS_YAW) {
                temp = LivenessDetector.DetectType.YAW_STILL;
            } else if (temp == LivenessDetector.DetectType.POS_PITCH
                    || temp == LivenessDetector.DetectType.POS_PITCH_UP
                    || temp == LivenessDetector.DetectType.POS_PITCH_DOWN) {
                temp = LivenessDetector.DetectType.PITCH_STILL;
            }
            generated.set(0, temp);
        }
        FaceContext.getInstance().getActionState().setActions(generated);
        LogUtil.debug(LOG_TAG, "[genStrategy] ... end");
    }

    /**
     * Runs on the first frame after startDetect. It notifies onStart, then begins with adjustment
     * (KEY_STEP_ADJUST, default true) or goes straight to actions.
     */
    private void doDetectStart() {
        try {
            LogUtil.debug(LOG_TAG, "[doDetectStart] start ...");
            if (this.listener != null) {
                this.listener.onStart();
            }
            boolean needAdjust = getParamsOrDefault().getParams().getBoolean(
                    "KEY_STEP_ADJUST", true);
            if (!needAdjust) {
                startActionDetect();
            } else {
                doAdjustStart();
            }
            LogUtil.debug(LOG_TAG, "[doDetectStart] ... end");
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
    }

    /**
     * 建议调整开始
     */
    private void doAdjustStart() {
        // Enters phase 1 and asks the detector for KEEP_STILL; its success then arrives in
        // onDetectSuccess's pre-action branch, which ends adjustment.
        try {
            LogUtil.debug(LOG_TAG, "[doAdjustStart] start ...");
            FaceContext.getInstance().getActionState().setCurrentPhase(1);
            Bundle bundle = new Bundle();
            bundle.putInt("aju_c", FaceContext.getInstance().getStage() + 1);
            CrashReporter.getInstance().reportEvent("10004", bundle);
            changeDetectType(LivenessDetector.DetectType.KEEP_STILL, false);
            LogUtil.debug(LOG_TAG, "... CurrentPhase: " + FaceContext.getInstance().getActionState().getCurrentPhase());
            if (this.listener != null) {
                this.listener.onAdjustStart();
            }
            LogUtil.debug(LOG_TAG, "[doAdjustStart] ... end");
        } catch (Throwable e) {
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
    }

    public void startDetect() {
        // Starts or restarts a session. The timer is reset before it starts; a new action list and
        // a new LivenessResult with a fresh key and empty qi replace the previous ones; the
        // detector is force-reset to AIMLESS; recap starts if enabled. The phase is left to the
        // action state's start, and the first frame then calls doDetectStart.
        LogUtil.debug(LOG_TAG, "[startDetect] start ...");
        timeoutMonitor.reset();
        FaceContext.getInstance().resetKeepStrategy();
        FaceContext.getInstance().getActionState().start();
        timeoutMonitor.start();

        // 重置所有人脸变化
        faceRects.clear();
        this.genStrategy();

        LivenessResult livenessResult = new LivenessResult();
        livenessResult.setBt(System.currentTimeMillis());
        livenessResult.setAid(getParamsOrDefault().getAppID());
        livenessResult.setDid(getParamsOrDefault().getDeviceID());
        livenessResult.setSid(getParamsOrDefault().getSceneID());
        livenessResult.setUid(getParamsOrDefault().getUserID());
        livenessResult.setQi(new ImageResult());
        livenessResult.setK(generateSessionKey());
        livenessResult.setLid(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        // Paused is set just before the delayed task checks it, so that task's loop normally
        // breaks at once and the start event is recorded.
        FaceContext.getInstance().setPaused(true);
        FaceContext.getInstance().setLivenessResult(livenessResult);
        changeDetectType(LivenessDetector.DetectType.AIMLESS, true);
        if (authParams.getParams().getBoolean("enableRecap", false)) {
            FaceRecapDetector.getInstance().start();
        }
        Runnable recordTast = new Runnable() {
            @Override
            public void run() {
                try {
                    int retryCount = 0;
                    // Polls at most 50 times at 100 ms (about 5 s) and records the start event
                    // only if paused is still set at the end.
                    while (retryCount < 50) {
                        if (FaceContext.getInstance().isPaused()) {
                            break;
                        }
                        Thread.sleep(100);
                        retryCount++;
                    }
                } catch (InterruptedException e) {
                    LogUtil.error(LOG_TAG, e);
                }

                if (FaceContext.getInstance().isPaused()) {
                    recordStartLiveness();
                }
            }
        };
        mainHandler.postDelayed(recordTast, 100);
        LogUtil.debug(LOG_TAG, "[startDetect] ... end");
    }

    /**
     * Increments the result's retry time and the stage. A stage above K_RT_THRESHOLD is fatal 1024
     * instead of a restart. Example with threshold 3: calls one to three restart, and the fourth
     * fails.
     */
    public void restartDetect() {
        LogUtil.debug(LOG_TAG, "[restartDetect] start ...");
        FaceContext.getInstance().getLivenessResult()
                .increaseRetryTime(); // 更新RetryTime
        LogUtil.debug(LOG_TAG, "... restartFaceDetect, livenessResult.rt="
                + FaceContext.getInstance().getLivenessResult().getRt());
        FaceContext.getInstance().setStage(FaceContext.getInstance().getStage() + 1);
        if (FaceContext.getInstance().getStage() >
                getParamsOrDefault().getParams().getInt("K_RT_THRESHOLD")) { // 重试次数超过阈值
            this.reportError(1024);
            return;
        }

        LogUtil.debug(LOG_TAG, "[restartDetect] ... xxxxxxxxxxxxxxxxxxxxxxx+++++++++++++++");
        startDetect();
        LogUtil.debug(LOG_TAG, "[restartDetect] ... end");
    }

    /**
     * Stops the action state, the timer and the repeating prompt; errors are logged and swallowed
     * so stopping never throws.
     */
    public void stopDetect() {
        LogUtil.debug(LOG_TAG, "[stopDetect] start ...");
        try {
            FaceContext.getInstance().getActionState().stop();
            if (timeoutMonitor != null) {
                timeoutMonitor.stop();
            }
            stopAutoAudio();
            if (soundPlayer != null) {
                soundPlayer.start();
            }
        } catch (Throwable e) {
            LogUtil.error(LOG_TAG, e);
            CrashReporter.getInstance().reportError(e);
        }
        LogUtil.debug(LOG_TAG, "[stopDetect] ... end");
    }

    /**
     * Tears down in order: stop first, so no new action is scheduled, then release the detector
     * and action state, detach the timer, release the sensor helper and quit the work thread.
     * After this the object must not receive frames.
     */
    public void destroy() {
        LogUtil.debug(LOG_TAG, "[destroy] start ...");
        this.clearFrameBuffers();
        this.stopDetect();
        if (detector != null) {
            detector.release();
            detector = null;
        }
        FaceContext.getInstance().getActionState().release();
        this.soundPlayer = null;
        if (timeoutMonitor != null) {
            timeoutMonitor.setListener(null);
        }
        if (callbackHelper != null) {
            callbackHelper.release();
        }
        if (workThread != null) {
            workThread.quit();
        }
        this.autoAudioTask = null;
        this.listener = null;
        LogUtil.debug(LOG_TAG, "[destroy] ... end");
    }

    /**
     * Prompt sounds for each action group, referenced by raw resource id through getRaw.
     */
    enum SoundType {
        BLINK(R.raw.face_blink),
        MOUTH(R.raw.face_open_mouth),
        POS_PITCH_DOWN(R.raw.face_pitch_up),
        POS_PITCH_UP(R.raw.face_pitch_up),
        POS_YAW(R.raw.face_yaw_left_right);
        int id;

        SoundType(int id) {
            this.id = id;
        }

        public int getRaw() {
            return id;
        }
    }

    /**
     * Progress events for the UI. Most fire on the thread where the event arose, while
     * onDetectSuccess is always posted to the main thread.
     */
    public interface LivenessCallback {
        void onStart();
        void onActionStart(LivenessDetector.DetectType type, int index, int total);
        void onFrame(DetectFrame frame);
        void onFatalError(int code, Bundle bundle);
        void onAdjustStart();
        void onActionEnd(LivenessDetector.DetectType type, int index, int stepNumber);
        void onWarning(int code, Bundle bundle);
        void onAdjustEnd();
        void onRecognizeStart();
        void onReflectStart();
        void onDetectSuccess();
    }

}
