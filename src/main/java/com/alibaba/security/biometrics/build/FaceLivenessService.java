/*
 * Runs one face liveness session by turning camera preview frames into a phase-driven sequence of
 * adjust, action, optional recognition and optional reflect steps. onPreviewFrame feeds frames to
 * a LivenessDetector, whose callbacks (onFrameDetected, onDetectSuccess, onDetectFailed, onError,
 * onMessage) advance a phase number kept in the FaceContext singleton's action state: 0, then
 * adjust (1, 2), actions (3, 4), recognition (5) and reflect (7, 8), up to 10000, where further
 * callbacks return early. Chosen frames are encrypted with a per-session key and written under the
 * app files directory, and their paths and digests are collected in the LivenessResult. Progress
 * and errors reach FaceLivenessListener, while continue images go to ResultCallback.onSuccess and
 * the final code goes to ResultCallback.onError. The public entry points are init, genStrategy
 * (fills the action list that action detection consumes), startFaceDetect, restartDetect,
 * stopDetect and destroy.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.SensorEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.params.FaceParamsHelper;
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
import com.alibaba.security.biometrics.face.auth.view.CameraSurfaceView;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.facerecognition.FaceRecognitionResult;
import com.alibaba.security.biometrics.facerecognition.FaceRecognizerFactory;
import com.alibaba.security.biometrics.facerecognition.IFaceRecognizer;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.alibaba.security.biometrics.liveness.face.DetectInfo;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;
import com.alibaba.security.biometrics.log.LogUtil;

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
  编码规则建议
  1、先取参数中的值，再取默认值
  2、先赋值给局部变量，再使用局部变量
  */
public class FaceLivenessService implements CountdownTimer.TickListener, CameraSurfaceView.SurfaceViewListener,
        LivenessDetector.DetectListener {

    private static final String TAG = "FaceLivenessService";

    /**
     * Used for the files directory of saved images, the private "reflect" preferences and debug
     * Toasts, so image saving and reflect bookkeeping need it to be non-null.
     */
    private Context context;

    /**
     * Parsed from the AuthContext's auth params in the constructor. Its Bundle is read for every
     * tunable key, and doDetectSuccess rewrites some of those keys in place when a recap or
     * reflect check asks for a fallback action round.
     */
    private FaceParamsHelper faceParams;

    /**
     * Supplies the auth params, a cached face recognizer shared across calls and the auth callback
     * asked before a retry; destroy sets it to null.
     */
    private AuthContext authContext;

    /**
     * 结果回调
     */
    private ResultCallback resultCallback;
    /**
     * 监听者
     */
    private FaceLivenessListener listener;
    /**
     * 检测器
     */
    private LivenessDetector detector;

    /**
     * Builds the action list that genStrategy stores in the action state; doDetectSuccess
     * recreates it after rewriting the strategy keys.
     */
    private ActionStrategy actionStrategy;

    /**
     * 可用帧缓存
     */
    private Vector<DetectFrame> faceFrames = new Vector<>();

    /**
     * Emptied together with faceFrames by clearFrameCaches, which runs when an action round starts
     * and on destroy.
     */
    private Vector<DetectFrame> pendingFrames = new Vector<>();
    /**
     * 用于记录最近的图片帧，用于问题图片帧检查
     */
    private List<YuvImage> imageHistory = new LinkedList<>();
    /***
     * 最近的人脸框
     */
    private List<Rect> faceRects = new LinkedList<>();
    /**
     * 抖动检测器
     */
    private ShakeDetector motionChecker;

    /**
     * Started by startFaceDetect with the K_TIMEOUT value. onTick is empty, so ticks drive
     * nothing; instead onFrameDetected polls isFinished after each frame and stops the action
     * state once it is true.
     */
    private CountdownTimer timeoutTimer;

    /**
     * Injected through setMediaPlayer and may stay null, in which case playAudio plays nothing and
     * stopDetect skips the player.
     */
    private SoundPlayer mediaPlayer;

    /**
     * Read from the camera on the first preview frame and then reused; startFaceDetect sets it
     * back to null so each session reads it again.
     */
    private Camera.Size previewSize;

    /**
     * Bound to the main looper: delayed action starts, the auto audio loop, success callbacks,
     * continue-image bundles and the session-start check all run there.
     */
    private Handler mainHandler;

    /**
     * Background looper for face recognition posted from doAdjustEnd and doFrameDetected; tasks
     * run one at a time in posting order, and destroy quits the thread.
     */
    private HandlerThread recognizeThread;
    private Handler recognizeHandler;

    /**
     * Set only by init and read by isInitSuccess; it records whether the detector initialised,
     * which can differ from init's own return value.
     */
    private boolean initialized = false;

    /**
     * Reset to 0 by doReflectDetectStart and otherwise only printed in phase 7 logs.
     */
    private int reflectWaitFrames = 0;

    /**
     * Replays the prompt for the current action and then calls startAutoAudio, which reposts this
     * same runnable 5000 ms later; the loop runs until stopAutoAudio removes it. If the player is
     * still busy when it fires, playAudio skips that round and the next one is still scheduled.
     */
    private Runnable autoAudioRunnable = new Runnable() {
        @Override
        public void run() {
            LivenessDetector.DetectType type = FaceContext.getInstance().getActionState()
                    .getCurrentActionType();
            playAudio(type);

            startAutoAudio();
        }
    };
    /**
     * Debug text for the reflect step: the reflect frame numbered 1 writes landmarks and face
     * speed, and the final reflect frame appends device and reflect metrics before the text is
     * stored in the liveness result.
     */
    private String reflectLog;

    /**
     * Wires the detector, action strategy, shake checker, timeout timer and both handlers. When
     * context or authContext is null it logs and returns before assigning any of them, so every
     * such field stays null. The recognize thread starts here and keeps running until destroy
     * quits it.
     */
    public FaceLivenessService(Context context, AuthContext authContext, ResultCallback callback) {
        LogUtil.debug(TAG, "[FaceLivenessService Constructor] start ...");
        if (context == null) {
            LogUtil.e("context is null");
            return;
        }

        if (authContext == null) {
            LogUtil.e("AuthContext is null");
            return;
        }

        this.context = context;
        this.authContext = authContext;

        this.resultCallback = callback;


        // Every factory call below reads its settings from this helper, so it has to be built
        // first.
        faceParams = FaceParamsHelper.explain(authContext.getAuthParams());

        detector = DetectorFactory.createDetector(faceParams);
        // Registers this instance so the detector's success, failure, frame and message callbacks
        // drive the phase machine in this class.
        detector.setDetectListener(this);

        actionStrategy = DetectorFactory.createActionStrategy(faceParams);

        this.motionChecker = new ShakeDetector(context);

        // Timeout comes from K_TIMEOUT with FaceAuthConstants.faceMarginPixels as fallback;
        // recordStartLiveness reports the same key and default as both aju_to and act_to.
        this.timeoutTimer = new CountdownTimer(faceParams.getParams().getInt("K_TIMEOUT",
                FaceAuthConstants.faceMarginPixels));
        timeoutTimer.setListener(this);

        mainHandler = new Handler(Looper.getMainLooper());

        // Dedicated looper thread; recognizeHandler posts land here, so recognition never runs on
        // the main looper or on the thread that delivered the frame.
        recognizeThread = new HandlerThread("face_recognize_thread");
        recognizeThread.start();
        recognizeHandler = new Handler(recognizeThread.getLooper());

        LogUtil.debug(TAG, "[FaceLivenessService Constructor] ... end");
    }

    /**
     * 保存最佳帧
     *
     * @param detector 检测器
     * @return true 表示保存成功，否则认为失败
     */
    private boolean saveQualityImage(LivenessDetector detector) {
        LogUtil.debug(TAG, "[saveQualityImage] start ...");
        try {
            //保存最优图片
            FaceContext.getInstance().getLivenessResult().getQi().setT(System
                    .currentTimeMillis());
            byte[] imageData;
            // K_LESS_IMAGE_MODE chooses the detector's quality image and its landmarks, otherwise
            // the origin image and its landmarks, so the stored landmarks always belong to the
            // bytes that get saved.
            if (faceParams.getParams().getBoolean("K_LESS_IMAGE_MODE")) {
                imageData = detector.getQualityImage();
                FaceContext.getInstance().getLivenessResult().getQi().setLandmarks(detector
                        .getQualityImageLandmarks());
            } else {
                imageData = detector.getOriginImage();
                FaceContext.getInstance().getLivenessResult().getQi().setLandmarks(detector
                        .getOriginImageLandmarks());
            }
            // A null image returns false before any file is written; both callers turn false into
            // error 1005.
            if (imageData == null) {
                return false;
            }
            // Encrypts and writes the bytes as "best" under the session key. A failed write is
            // only logged inside saveQualityImageData, so this method still goes on and returns
            // true.
            saveQualityImageData(FaceContext.getInstance().getLivenessResult(), imageData);

            // With FaceAuthConstants.debugEnabled set, the origin image is also saved as "origin",
            // even when it is the same image already saved as best.
            if (FaceAuthConstants.debugEnabled) {
                byte[] originImageData = detector.getOriginImage();
                if (originImageData != null) {
                    saveOriginImageData(FaceContext.getInstance().getLivenessResult(), originImageData);
                }
            }
            // The face rectangle is stored as {left, top, width, height}; for example Rect(40, 60,
            // 240, 300) becomes {40, 60, 200, 240}.
            if (detector.getImageFaceSize() != null) {
                FaceContext.getInstance().getLivenessResult().getQi().setFr(new int[]{(detector
                                .getImageFaceSize()).left, (detector
                                .getImageFaceSize()).top, (detector.getImageFaceSize()).width(),
                        (detector.getImageFaceSize()).height()});
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            // Any throwable, from the detector or from file handling, is logged and reported and
            // the save counts as failed.
            CrashReporter.getInstance().reportError(e);
            return false;
        }
        LogUtil.debug(TAG, "[saveQualityImage] ... end");
        return true;
    }

    /**
     * 保存动作照片
     */
    private boolean saveActionImages(LivenessDetector detector, ActionResult actionResult) {
        // Replaces the action's image list with JPEGs at quality 80 made from the detector's first
        // two valid frames. Each image is named action_<currentIndex>_<i>, hashed into a file name
        // and encrypted with the session key. A failed write only logs and skips that image, and
        // the method still returns true; only a throwable while reading frames or encoding returns
        // false.
        try {
            LivenessResult livenessResult = FaceContext.getInstance().getLivenessResult();
            // Cleared first so a repeated call for the same ActionResult does not pile up images
            // from earlier calls.
            actionResult.getIs().clear();
            for (int imageIndex = 0; imageIndex < 2; imageIndex++) {
                ImageResult imageResult = new ImageResult();
                DetectFrame detectFrame = detector.getValidFrame().get(imageIndex);
                byte[] imageData = YuvUtil.yuvToJpeg(detectFrame.getImageData(),
                        detectFrame.getImageWidth(),
                        detectFrame.getImageHeight(), 80);
                if (saveDataToImageResult(imageData, livenessResult.getK(), "action_" +
                        FaceContext.getInstance().getCurrentIndex() + "_" + imageIndex,
                        imageResult)) {
                    actionResult.addImageResult(imageResult);
                } else {
                    LogUtil.e("Error while saveActionImages :" + actionResult + ", " +
                            "imageIndex=" + imageIndex);
                }
            }
            return true;
        } catch (Throwable e) {
            CrashReporter.getInstance().reportError(e);
            LogUtil.e("saveActionImages:" + e.getMessage());
            return false;
        }
    }

    /**
     * 进行人脸识别
     *
     * @return true 表示识别通过，否则为 false
     */
    private boolean doFaceRecognize(byte[] imageData, int imageWidth, int imageHeight, int
            rotationAngle) {
        // Compares one frame against the template bytes in K_FACE_RECOGNIZE_TEMLATE_DATA. It
        // returns false without touching the result when the image or template is null or no
        // recognizer can be obtained. Otherwise it records into the liveness result the init error
        // code, the recognizer's nonzero result code, or the score together with 1 (pass) or 0
        // (fail). A throwable is reported and yields false.
        LogUtil.debug(TAG, "[doFaceRecognize] start ...");
        boolean recognizeResult = false;
        LogUtil.debug(TAG, "... run doFaceRecognize, imageWidth=" + imageWidth + ", " +
                "imageHeight" + imageHeight + ", angle=" + rotationAngle);
        try {
            if (imageData != null) {
                byte[] faceRecognizeTemplateData = faceParams.getParams().getByteArray(
                        "K_FACE_RECOGNIZE_TEMLATE_DATA");
                if (faceRecognizeTemplateData != null) {
                    // The recognizer is cached on the AuthContext, so the factory is consulted
                    // only when none is cached, and later calls reuse the same instance.
                    IFaceRecognizer faceRecognizer = authContext.getFaceRecognizer();
                    if (faceRecognizer == null) {
                        faceRecognizer = FaceRecognizerFactory.getInstance();
                        if (faceRecognizer == null) {
                            return false;
                        } else {
                            authContext.setFaceRecognizer(faceRecognizer);
                        }
                    }

                    // Status 10004 triggers a lazy init with the auth context's Context and the
                    // params; a nonzero init result is stored as the recognize result and ends the
                    // call with false.
                    if (faceRecognizer.getStatus() == 10004) {
                        LogUtil.debug(TAG, "... run faceRecognizer.getStatus() == IFaceRecognizer" +
                                ".STATUS_NOT_INITED");
                        int initResult = faceRecognizer.init(authContext.getContext(),
                                faceParams.getParams());
                        if (initResult != 0) {
                            LogUtil.debug(TAG, "... run faceRecognizer.init fail");
                            FaceContext.getInstance().getLivenessResult().setRecognizeResult
                                    (initResult);
                            return false;
                        }
                    }

                    // Recognition runs only when the status is 0 after the init step; any other
                    // status leaves the recognize result as it was and returns false.
                    if (faceRecognizer.getStatus() == 0) {
                        FaceRecognitionResult faceRecognitionResult = faceRecognizer.recognize
                                (imageData, imageWidth, imageHeight, rotationAngle,
                                        faceRecognizeTemplateData);
                        if (faceRecognitionResult.getResult() != 0) {
                            LogUtil.debug(TAG, "... run faceRecognizer.recognize result=" +
                                    faceRecognitionResult.getResult());
                            FaceContext.getInstance().getLivenessResult().setRecognizeResult
                                    (faceRecognitionResult.getResult());
                        } else {
                            FaceContext.getInstance().getLivenessResult().setRecognizeResultScore
                                    (faceRecognitionResult.getScore());
                            // Strictly greater: with the default threshold 0.54 a score of 0.54
                            // records 0 and returns false, while 0.55 records 1 and returns true.
                            // The score itself is stored in both cases.
                            if (faceRecognitionResult.getScore() > faceParams.getParams().getFloat
                                    ("K_FACE_R_SCORE_T", 0.54f)) {
                                //判断识别成功
                                recognizeResult = true;
                                FaceContext.getInstance().getLivenessResult().setRecognizeResult(1);
                            } else {
                                FaceContext.getInstance().getLivenessResult().setRecognizeResult(0);
                                LogUtil.debug(TAG, "... run faceRecognitionResult.getScore()=" +
                                        faceRecognitionResult.getScore());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
        }
        LogUtil.debug(TAG, "[doFaceRecognize] ... end --recognizeResult: " + recognizeResult);
        return recognizeResult;
    }

    /**
     * JPEG variant of saveImageFile, used for the best, origin, action and continue images; the
     * global and local images use .png instead.
     */
    private boolean saveDataToImageResult(byte[] data, String key, String imageName,
                                          ImageResult imageResult) {
        LogUtil.debug(TAG, "[saveDataToImageResult] start ...");
        return saveImageFile(data, key, imageName, imageResult, ".jpeg");
    }

    /**
     * Encrypts data with a key derived from the session key and writes it to
     * filesDir/<md5(imageName)><postfix>; on success it stores the MD5 Base64 digest of the
     * unencrypted bytes in D and sets Dt to 0. The path is set on imageResult before the write, so
     * it stays set even when the write fails. Equal image names map to the same file, so a later
     * save with the same name overwrites the earlier one.
     */
    private boolean saveImageFile(byte[] data, String key, String imageName,
                                  ImageResult imageResult, String postfix) {
        byte[] encryptedData = encryptImageData(key, data);
        imageResult.setP(context.getFilesDir().toString() + "/" + Md5Util.md5(imageName) + postfix);
        File file = new File(imageResult.getP());
        if (!AssetFileUtil.save(file, encryptedData)) {
            LogUtil.debug(TAG, "[saveDataToImageResult] end --with false");
            return false;
        } else {
            imageResult.setD(Md5Util2.md5Base64(data));
            imageResult.setDt(0);
        }
        LogUtil.debug(TAG, "[saveDataToImageResult] end --with true");
        return true;
    }

    /**
     * Returns null when imageData is null or encryption throws; the exception is only logged and
     * never reaches the caller.
     */
    private byte[] encryptImageData(String imageRandomKey, byte[] imageData) {
        byte[] encryptedData = null;
        try {
            if (imageData != null) {
                encryptedData = CryptoUtils.encrypt(imageData, CryptoUtils.initKey
                        (imageRandomKey));
            }
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
        return encryptedData;
    }

    /**
     * Runs when the adjust step succeeds. Only in phase 1 does it act, moving to phase 2; in any
     * other phase it returns AIMLESS with no side effects, so a repeated success is ignored. It
     * keeps the frame for recognition, copies its quality metrics into the best image result,
     * notifies the listener, reports event 10005 and optionally starts recognition. With
     * KEY_ACTION_COUNT 0 it also ends the session through reflect or success. It always returns
     * AIMLESS, and a throwable sends code 200.
     */
    private LivenessDetector.DetectType doAdjustEnd(DetectFrame detectFrame) {
        LogUtil.debug(TAG, "[doAdjustEnd] start ...");
        try {
            //保存调整末尾帧
            if (FaceContext.getInstance().getActionState().getCurrentPhase() != 1) {
                return LivenessDetector.DetectType.AIMLESS;
            } else {
                // Phase 2 is what doFrameDetected watches for to start the first action on the
                // next frame when actions are configured.
                FaceContext.getInstance().getActionState().setCurrentPhase(2);
                FaceContext.getInstance().setDetectFrame(detectFrame);//用于人脸识别等
                saveFrameInfoToImageResult(detectFrame, FaceContext.getInstance().getLivenessResult().getQi
                        ());

                if (listener != null) {
                    listener.onAdjustEnd();
                }
                Bundle params = new Bundle();
                params.putInt("result", 1);
                params.putInt("frm_c", FaceContext.getInstance().getStep());
                params.putInt("blink_t", FaceContext.getInstance().getFaceCount());
                CrashReporter.getInstance().reportEvent("10005", params);

                if (faceParams.getParams().getBoolean("K_FACE_R_ENABLE", false)) {
                    // With K_FACE_IMG_CHECK_ENABLE, recognition is posted to the recognize thread;
                    // the frame fields are copied into final locals because the anonymous Runnable
                    // can capture only effectively final variables.
                    if (faceParams.getParams().getBoolean("K_FACE_IMG_CHECK_ENABLE", false)) {//打开了人脸识别，但是调整末尾不执行识别。而是另外一个线程进行
                        if (detectFrame != null && detectFrame.hasFace()) {
                            final byte[] imageData = detectFrame.getImageData();
                            final int imageWidth = detectFrame.getImageWidth();
                            final int imageHeight = detectFrame.getImageHeight();
                            final int rotationAngle = detectFrame.getImageAngle();
                            recognizeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        doFaceRecognize(imageData, imageWidth, imageHeight,
                                                rotationAngle);
                                    } catch (Throwable throwable) {
                                        LogUtil.error(TAG, throwable);
                                    }
                                }
                            });
                        }
                    } else {
                        // Without the image check, recognition runs inline on this thread, and
                        // only while the recognize result is still -1, so a result recorded by an
                        // earlier attempt is kept.
                        if (FaceContext.getInstance().getLivenessResult().getRecognizeResult
                                () == -1) { //只做一次
                            LogUtil.debug(TAG, "... mFaceParamsHelper.getParams().getBoolean" +
                                    "(KeyConstants.KEY_FACE_IMG_CHECK_ENABLE, false)==false && " +
                                    "FaceContext.i().getLivenessResult().getRecognizeResult() == "
                                    + "LivenessResult.UNDEFINED");
                            //仅仅进行当次检测 作为结果判据
                            doFaceRecognize(detectFrame.getImageData(), detectFrame
                                            .getImageWidth(), detectFrame.getImageHeight(),
                                    detectFrame.getImageAngle());
                        }
                    }
                }
                // A KEY_ACTION_COUNT of 0 (default 2) means there are no actions: the adjust frame
                // becomes the result bitmap and the session finishes here through reflect or
                // success.
                if (getFaceParams().getParams().getInt("KEY_ACTION_COUNT", 2) == 0) {
                    FaceContext.getInstance().setBitmap(BitmapUtil.toBitmap(FaceImageUtil
                            .getImageFromFaceFrame(detectFrame)));
                    // When reflect is enabled but illuminance is out of range, the reading is
                    // recorded, adjust code 102 is set and success is declared without a reflect
                    // step. Returning here also skips the continue-image setup below.
                    if (getFaceParams().getParams().getBoolean("enableReflect", false)) {
                        if (isIlluminanceInRange()) {
                            doReflectDetectStart();
                        } else {
                            FaceContext.getInstance().getLivenessResult().setIlluminance
                                    (FaceContext.getInstance().getYaw());
                            FaceContext.getInstance().getLivenessResult().setReflectAdjustCode(102);
                            doDetectSuccess();
                        }
                        return LivenessDetector.DetectType.AIMLESS;
                    } else {
                        doDetectSuccess();
                    }
                }
                // Arms continue-image capture for doDetectContinue: it records the start time,
                // counts the adjust image as retry 1 and sets completed, so later preview frames
                // can add images until imageCount is reached.
                if (getFaceParams().getParams().getInt("KEY_ACTION_COUNT", 2) == 0
                        && faceParams.getParams().getBoolean("K_NEED_DISPLAY_WAITING_VIEW")
                        && getFaceParams().getParams().getInt("imageCount", 1) > 1) {
                    FaceContext.getInstance().setTimestamp(System.currentTimeMillis());
                    FaceContext.getInstance().setRetryCount(1);
                    FaceContext.getInstance().setCompleted(true);
                }

            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            // Any throwable ends the session by sending code 200 through the result callback; the
            // same pattern is used in the other phase methods.
            sendResponse(200);
        }
        LogUtil.debug(TAG, "[doAdjustEnd] ... end");
        return LivenessDetector.DetectType.AIMLESS;
    }

    /**
     * Saves the best image as "best" into the existing Qi result, creating one if needed, and sets
     * it on livenessResult only when the write succeeds. Qi comes from FaceContext while the key
     * comes from the argument; every caller passes FaceContext's own result, so both refer to the
     * same object.
     */
    private void saveQualityImageData(LivenessResult livenessResult, byte[] data) {
        LogUtil.debug(TAG, "[saveQualityImageData] start ...");
        if (data == null) {
            LogUtil.debug(TAG, "... Save best quality image  fail imageData=null");
        } else {
            ImageResult qualityImageResult = FaceContext.getInstance().getLivenessResult().getQi
                    ();
            if (qualityImageResult == null) {
                qualityImageResult = new ImageResult();
            }
            String imageRandomKey = livenessResult.getK();
            if (saveDataToImageResult(data, imageRandomKey, "best", qualityImageResult)) {
                livenessResult.setQi(qualityImageResult);
            } else {
                LogUtil.debug(TAG, "... Save best quality image fail:" + qualityImageResult);
            }
            LogUtil.debug(TAG, "[saveQualityImageData] ... end");
        }
    }

    /**
     * Plays the prompt for type unless it is AIMLESS, no player is set, the player is still
     * running, or the type has no sound (resource id 0). Each prompt played reports event 10008
     * with the type's value.
     */
    private void playAudio(LivenessDetector.DetectType type) {
        LogUtil.debug(TAG, "[playAudio] start ... --type: " + type);
        if (type != LivenessDetector.DetectType.AIMLESS) {
            if ((mediaPlayer != null) && !mediaPlayer.isRunning()) {
                int resId = getAudioResource(type);
                if (resId != 0) {
                    if (mediaPlayer != null) {
                        mediaPlayer.play(resId);
                        Bundle param = new Bundle();
                        param.putInt("snd_c", type.getValue());
                        CrashReporter.getInstance().reportEvent("10008", param);
                    }
                }
            }
        }
        LogUtil.debug(TAG, "[playAudio] ... end");
    }

    /**
     * Captures up to imageCount-1 extra images after the adjust image, at most one per time
     * window. With start time b and interval t, window i spans (b+t*(i+1), b+t*(i+2)); for t=250
     * and imageCount=3 the windows are (b+250, b+500) and (b+500, b+750). Each saved image is
     * appended to the continue images and sent on the main looper as a bundle with K_CALLBACK_TYPE
     * 4 through onSuccess.
     */
    private void doDetectContinue(final byte[] data, int width, int height, int rotation) {
        try {
            LogUtil.debug(TAG, "[doDetectContinue] start ... --width: " + width + " height: " +
                    height + " angle: " + rotation);
            // Does nothing until doAdjustEnd sets completed, and stops once the retry count has
            // reached imageCount.
            if (!FaceContext.getInstance().isCompleted() || FaceContext
                    .getInstance().getRetryCount() >= faceParams.getParams().getInt
                    ("imageCount", 1)) {
                return;
            }
            int imageCount = faceParams.getParams().getInt("imageCount", 1);
            int time = faceParams.getParams().getInt("imageIntervals", 250);
            long beginTime = FaceContext.getInstance().getTimestamp();

            // Equals b + t*imageCount; for t=250 and imageCount=3 that is b+750. Past it,
            // completed is cleared so later frames leave at the first check.
            long endTime = beginTime + time * (imageCount - 1) + time;

            long now = System.currentTimeMillis();
            LogUtil.debug(TAG, "... continueImage now=" + now + ",beginTime=" + beginTime + "," +
                    "endTime=" + endTime);
            // More than 3 images disables capture, and because this check comes before the endTime
            // check, completed is never cleared in that case.
            if (imageCount > 3) {
                return;
            }
            if (now > endTime) {
                FaceContext.getInstance().setCompleted(false);
                return;
            }
            for (int i = 0; i < imageCount - 1; i++) {
                long bTime = beginTime + time * (i + 1);
                long eTime = bTime + time;
                LogUtil.debug(TAG, "... continueImage now=" + now + ",bTime=" + bTime + "," +
                        "eTime=" + eTime);
                // Bounds are strict, so a frame landing exactly on a window boundary matches no
                // window. The retry count starts at 1, so window 0 fires while it is 1 and raises
                // it to 2, after which only window 1 can fire.
                if (now > bTime && now < eTime && FaceContext.getInstance().getRetryCount() < i
                        + 2) {
                    LogUtil.debug(TAG, "... continueImage doDetectContinue");
                    // The detector returns a bundle holding raw "img" bytes with "width" and
                    // "height", or null, in which case this frame adds nothing.
                    Bundle params = detector.doDetectContinue(data, width, height, rotation, null);
                    if (params != null) {
                        byte[] imageData = params.getByteArray("img");
                        byte[] jpgData = YuvUtil.yuvToJpeg(imageData, params.getInt("width"),
                                params.getInt("height"), 80);
                        if (jpgData != null) {
                            // The key starts as a time-based string but is replaced by the session
                            // key whenever the liveness result has one.
                            String key = "continue_image" + now;
                            if (FaceContext.getInstance().getLivenessResult()
                                    != null && FaceContext.getInstance()
                                    .getLivenessResult().getK() != null) {
                                key = FaceContext.getInstance()
                                        .getLivenessResult().getK();
                            }
                            ImageResult tempImageResult = new ImageResult();
                            if (saveDataToImageResult(jpgData, key, "continue" + i, tempImageResult)) {
                                // The raw bytes are removed so the callback bundle carries only
                                // the key and the encrypted file path.
                                params.remove("img");
                                params.putString("key", key);
                                params.putString("path", tempImageResult.getP());
                                FaceContext.getInstance().setRetryCount(FaceContext
                                        .getInstance().getRetryCount() + 1);
                                if (FaceContext.getInstance().getLivenessResult() != null) {
                                    FaceContext.getInstance().getLivenessResult()
                                            .getContinueImages().add(tempImageResult);
                                }
                                params.putInt("K_CALLBACK_TYPE", 4);
                                final Bundle fResultBundle = params;
                                // Runs on the main looper; a throwable from the callback is caught
                                // there and logged.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            sendResultBundle(fResultBundle);
                                        } catch (Throwable throwable) {
                                            LogUtil.error(TAG, throwable);
                                            throwable.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                LogUtil.debug(TAG, "... Save best quality image fail:" +
                                        tempImageResult);
                            }
                        } else {
                            LogUtil.debug(TAG, "... imageData != null");
                        }
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
        }
    }


    /**
     * Same flow as saveQualityImage for the detector's global image: it makes sure Gi exists,
     * stamps its time and saves the bytes as "global" with .png. It returns false only for a null
     * image or a throwable, not for a failed write.
     */
    private boolean saveGlobalImage(LivenessDetector detector) {
        LogUtil.debug(TAG, "[saveGlobalImage] start ...");
        try {
            if (FaceContext.getInstance().getLivenessResult().getGi() == null) {
                FaceContext.getInstance().getLivenessResult().setGi(new ImageResult());
            }
            FaceContext.getInstance().getLivenessResult().getGi().setT(System
                    .currentTimeMillis());
            byte[] imageData;
            imageData = detector.getGlobalImage();
            if (imageData == null) {
                return false;
            }
            saveGlobalImageData(FaceContext.getInstance().getLivenessResult(), imageData);
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            return false;
        }
        LogUtil.debug(TAG, "[saveGlobalImage] ... end");
        return true;
    }

    /**
     * Maps action types to prompt sounds; each STILL variant shares its base action's sound, and
     * types with no case here (AIMLESS, KEEP_STILL, DONE) return 0, which playAudio treats as no
     * sound.
     */
    private int getAudioResource(LivenessDetector.DetectType type) {
        ActionSound sound = null;
        switch (type) {
            case POS_YAW:
            case YAW_STILL:
                sound = ActionSound.POS_YAW;
                break;
            case POS_PITCH_DOWN:
            case POS_PITCH:
            case PITCH_STILL:
                sound = ActionSound.POS_PITCH_DOWN;
                break;
            case POS_PITCH_UP:
                sound = ActionSound.POS_PITCH_UP;
                break;
            case BLINK:
            case BLINK_STILL:
                sound = ActionSound.BLINK;
                break;
            case MOUTH:
            case MOUTH_STILL:
                sound = ActionSound.MOUTH;
                break;
        }
        if (sound != null) {
            return sound.getRaw();
        }
        return 0;
    }


    /**
     * Ends the current action, but only in phase 3, which becomes 4; other phases return AIMLESS.
     * For blink or mouth actions, or when no adjust frame was kept, it saves the best, global and
     * local images from this action frame and may run recognition inline. It then notifies the
     * listener, reports event 10009, saves two action images and advances the action list. It
     * returns the next type, or AIMLESS to keep going after a failed recognition with retry; a
     * throwable sends code 200 and returns the initial DONE.
     */
    private LivenessDetector.DetectType doActionEnd(DetectFrame detectFrame) {
        LogUtil.debug(TAG, "[doActionEnd] start ...");
        LivenessDetector.DetectType nextActionType = LivenessDetector.DetectType.DONE;

        try {
            if (FaceContext.getInstance().getActionState().getCurrentPhase() != 3) {
                LogUtil.debug(TAG, "... doActionEnd while state!=FaceContext" +
                        ".PHASE_ACTION_BEGIN, state=" + FaceContext.getInstance().getActionState()
                        .getCurrentPhase());
                return LivenessDetector.DetectType.AIMLESS;
            } else {
                FaceContext.getInstance().getActionState().setCurrentPhase(4);
                FaceContext.getInstance().getActionResult().setEt(System.currentTimeMillis());
                //保存最优图片
                if (FaceContext.getInstance().getDetectFrame() == null ||
                        detector.getCurrentDetectType() == LivenessDetector.DetectType.BLINK || detector.getCurrentDetectType() ==
                        LivenessDetector.DetectType.MOUTH || detector.getCurrentDetectType()
                        == LivenessDetector.DetectType.BLINK_STILL || detector
                            .getCurrentDetectType() ==
                        LivenessDetector.DetectType.MOUTH_STILL) {
                    // A failed best-image save reports 1005, which is fatal, and returns AIMLESS
                    // with the phase left at 4.
                    if (!saveQualityImage(detector)) {
                        reportError(1005);
                        return LivenessDetector.DetectType.AIMLESS;
                    }
                    saveGlobalImage(detector);
                    saveLocalImage(detector);
                    FaceContext.getInstance().setDetectFrame(detectFrame);//用于人脸识别等
                    saveFrameInfoToImageResult(detectFrame, FaceContext.getInstance()
                            .getLivenessResult().getQi
                                    ());
                    if (faceParams.getParams().getBoolean("K_FACE_R_ENABLE", false)) {
                        if (detectFrame != null && detectFrame.hasFace()) {
                            doFaceRecognize(detectFrame.getImageData(), detectFrame
                                            .getImageWidth(), detectFrame.getImageHeight(),
                                    detectFrame.getImageAngle());
                        } else {
                            LogUtil.debug(TAG, "... frame != null && frame.hasFace()");
                        }
                    }
                }
                // Td is 1 when the frame's detect info reports pitch3d, otherwise 0; without
                // detect info it keeps its previous value.
                if (detectFrame != null && detectFrame.getDetectInfo() != null) {
                    FaceContext.getInstance().getActionResult().setTd(detectFrame.getDetectInfo()
                            .isPitch3d() ? 1 : 0);
                }
                if (listener != null) {
                    listener.onActionEnd(FaceContext.getInstance().getActionState().getLastActionType(),
                            FaceContext.getInstance().getActionState().getActionIndex(),
                            FaceContext.getInstance().getActionState().getActionTotal());
                }
                ActionResult ar = FaceContext.getInstance().getActionResult();
                Bundle param = new Bundle();
                param.putInt("result", 1);
                param.putInt("act_idx", FaceContext.getInstance().getNextIndex());
                param.putInt("act_type", FaceContext.getInstance().getActionState().getCurrentActionType().getValue
                        ());
                param.putInt("frm_c", FaceContext.getInstance().getStep());
                param.putFloat("bri", detectFrame.getDetectInfo().getBrightness());
                param.putFloat("gblur", detectFrame.getDetectInfo().getGaussianBlur());
                param.putFloat("mblur", detectFrame.getDetectInfo().getMotionBlur());
                param.putFloat("qua", detectFrame.getDetectInfo().getFaceQuality());
                CrashReporter.getInstance().reportEvent("10009", param);
                saveActionImages(detector, ar);

                // nextActionType advances the action state's index; detectProcess below reads the
                // new current type, so this call has to come before it.
                nextActionType = FaceContext.getInstance().getActionState().nextActionType();
                LogUtil.debug(TAG, "... Next DetectType=" + nextActionType);
                // With recognition and KEY_FACE_RECOGNIZE_RETRY enabled, a recorded result of 0
                // turns DONE into AIMLESS, so the detector keeps running while detectProcess moves
                // into the recognize phase.
                if (nextActionType == LivenessDetector.DetectType.DONE) {
                    stopAutoAudio();//停止自动播放
                    if (faceParams.getParams().getBoolean("K_FACE_R_ENABLE")
                            && faceParams.getParams().getBoolean("KEY_FACE_RECOGNIZE_RETRY")) {
                        if (FaceContext.getInstance().getLivenessResult().getRecognizeResult()
                                == 0) {//识别未通过，继续做刷脸
                            nextActionType = LivenessDetector.DetectType.AIMLESS;
                        }
                    }
                }
                // At DONE this picks recognize, reflect, success or error 1005; otherwise it
                // schedules the next action 100 ms later on the main looper.
                detectProcess();

            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
        LogUtil.debug(TAG, "[doActionEnd] ... end --type: " + nextActionType);
        return nextActionType;
    }

    /**
     * Sends a code with an empty bundle through dispatchError, which decides between stop plus
     * onError, onWarning, or nothing.
     */
    private void reportError(int errorCode) {
        LogUtil.debug(TAG, "[onDetectError] start ... --errorCode: " + errorCode);
        Bundle data = new Bundle();
        dispatchError(errorCode, data);
        LogUtil.debug(TAG, "[onDetectError] ... end");
    }

    /**
     * Mirrors saveQualityImageData for Gi, written as "global" with a .png postfix and set on
     * livenessResult only when the write succeeds.
     */
    private void saveGlobalImageData(LivenessResult livenessResult, byte[] data) {
        LogUtil.debug(TAG, "[saveGlobalImageData] start ...");
        if (data == null) {
            LogUtil.debug(TAG, "... Save global image fail imageData=null");
        } else {
            ImageResult qualityImageResult = FaceContext.getInstance().getLivenessResult().getGi
                    ();
            if (qualityImageResult == null) {
                qualityImageResult = new ImageResult();
            }
            String imageRandomKey = livenessResult.getK();
            if (saveImageFile(data, imageRandomKey, "global", qualityImageResult, ".png")) {
                livenessResult.setGi(qualityImageResult);
            } else {
                LogUtil.debug(TAG, "... Save global image fail:" + qualityImageResult);
            }
            LogUtil.debug(TAG, "[saveGlobalImageData] ... end");
        }
    }

    /**
     * Keeps a rolling window of the last 30 frames as NV21 YuvImages; the 31st add drops the
     * oldest. The rotation argument is only logged. saveImageHistory writes this window out when a
     * session fails.
     */
    private void recordImageHistory(byte[] yuv, int yw, int yh, int rotationAngle) {
        LogUtil.debug(TAG, "[recordImageHistory] start ... --width: " + yw + " height: " + yh + " " +
                "angle: " + rotationAngle);
        YuvImage tmpYuvImage = new YuvImage(yuv, ImageFormat.NV21, yw, yh, null);
        imageHistory.add(tmpYuvImage);
        if (imageHistory.size() > 30) {
            imageHistory.remove(0);
        }
        LogUtil.debug(TAG, "[recordImageHistory] ... end");
    }

    /**
     * Same pattern as saveGlobalImage for the detector's local image, kept in Li and written as
     * "local" with .png.
     */
    private boolean saveLocalImage(LivenessDetector detector) {
        LogUtil.debug(TAG, "[saveLocalImage] start ...");
        try {
            if (FaceContext.getInstance().getLivenessResult().getLi() == null) {
                FaceContext.getInstance().getLivenessResult().setLi(new ImageResult());
            }
            FaceContext.getInstance().getLivenessResult().getLi().setT(System
                    .currentTimeMillis());
            byte[] imageData;
            imageData = detector.getLocalImage();
            if (imageData == null) {
                return false;
            }
            saveLocalImageData(FaceContext.getInstance().getLivenessResult(), imageData);
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            return false;
        }
        LogUtil.debug(TAG, "[saveLocalImage] ... end");
        return true;
    }

    /**
     * Handles a detector failure during an action. Each call increments the failure count and
     * records a Mine with the failure type and time; event 10010 carries the type, action index,
     * frame count and any detector data. The detector's alg_fr code, or UNKNOWN, becomes the last
     * result code. Once the count reaches KEY_MINE_THRESHHOLD it asks the auth callback about a
     * retry, reports a fatal code, moves to phase 10000 and returns DONE; below the threshold it
     * returns the current action type.
     */
    private LivenessDetector.DetectType handleMineFailure(int detectFailedType, Bundle data) {
        LogUtil.debug(TAG, "[handleMine] start ... --detectFailedType: " + detectFailedType);
        try {
            boolean needBreak = false;
            // Missing FaceContext state short-circuits to fatal 1012 and DONE without counting the
            // failure.
            if (FaceContext.getInstance() == null || getFaceParams() == null || getFaceParams()
                    .getParams() == null || FaceContext.getInstance().getActionState() == null ||
                    FaceContext.getInstance().getActionResult() == null) {
                dispatchError(1012, new Bundle());
                return LivenessDetector.DetectType.DONE;
            } else {
                FaceContext.getInstance().incrementActionCount();
                int actionCount = FaceContext.getInstance().getActionCount();
                int maxActionCount = getFaceParams().getParams().getInt("KEY_MINE_THRESHHOLD",
                        FaceAuthConstants.startIndex);
                // The check is >=, so with a threshold of 3 the third failure ends the session.
                if (actionCount >= maxActionCount) {//失败
                    needBreak = true;
                }
                if (FaceContext.getInstance().getActionResult() != null) {
                    Mine mine = new Mine(detectFailedType, System.currentTimeMillis());
                    FaceContext.getInstance().getActionResult().addMine(mine);
                }
                Bundle param = new Bundle();
                param.putInt("fail_t", detectFailedType);
                param.putInt("act_idx", FaceContext.getInstance().getNextIndex());
                param.putInt("act_type", FaceContext.getInstance().getActionState().getCurrentActionType().getValue
                        ());
                //帧号
                param.putInt("frm_c", FaceContext.getInstance().getStep());
                if (data != null) {
                    param.putAll(data);
                }
                CrashReporter.getInstance().reportEvent("10010", param);
                if (data != null && data.containsKey("alg_fr")) {
                    FaceContext.getInstance().setLastResultCode(data.getInt("alg_fr"));
                } else {
                    FaceContext.getInstance().setLastResultCode(LivenessDetector.DetectFailedType
                            .UNKNOWN.getValue());
                }
                FaceContext.getInstance().setResultCode(detectFailedType);
                if (needBreak) {
                    LogUtil.debug(TAG, "... KEY_MINE_THRESHHOLD onDetectFailed=stepMineTime" +
                            FaceContext.getInstance().getActionCount());
                    if (FaceContext.getInstance().getActionResult() != null) {
                        FaceContext.getInstance().getActionResult().setEt(System.currentTimeMillis());
                    }
                    //询问外部是否进行重试
                    int perhapsRetry = 0;
                    // The callback's answer maps 0 to 1012, 1 to 1071 and anything else to 1072; a
                    // throwing callback leaves 0. All three codes are fatal, so dispatchError also
                    // stops detection.
                    try {
                        perhapsRetry = authContext.getAuthCallback()
                                .onBeforeRetry(authContext, new Bundle());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    if (perhapsRetry == 0) {
                        reportError(1012);
                    } else if (perhapsRetry == 1) {
                        reportError(1071);
                    } else {
                        reportError(1072);
                    }
                    // Phase 10000 makes later detector callbacks and preview frames return early.
                    FaceContext.getInstance().getActionState().setCurrentPhase(10000);
                    Bundle errorParam = new Bundle();
                    errorParam.putInt("err_tt", FaceContext.getInstance().getActionCount());
                    CrashReporter.getInstance().reportEvent("10011", errorParam);
                    if (FaceAuthConstants.debugEnabled) {
                        saveImageHistory();
                    }
                    return LivenessDetector.DetectType.DONE;
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
        // Reached after a failure below the threshold or after a caught exception; either way
        // detection continues with the current action type.
        LogUtil.debug(TAG, "[handleMine] ... end");
        return FaceContext.getInstance().getActionState().getCurrentActionType();
    }

    /**
     * Mirrors saveQualityImageData for Li, written as "local" with .png and set on livenessResult
     * only when the write succeeds.
     */
    private void saveLocalImageData(LivenessResult livenessResult, byte[] data) {
        LogUtil.debug(TAG, "[saveLocalImageData] start ...");
        if (data == null) {
            LogUtil.debug(TAG, "... Save local image fail imageData=null");
        } else {
            ImageResult qualityImageResult = FaceContext.getInstance().getLivenessResult().getLi
                    ();
            if (qualityImageResult == null) {
                qualityImageResult = new ImageResult();
            }
            String imageRandomKey = livenessResult.getK();
            if (saveImageFile(data, imageRandomKey, "local", qualityImageResult, ".png")) {
                livenessResult.setLi(qualityImageResult);
            } else {
                LogUtil.debug(TAG, "... Save local image fail:" + qualityImageResult);
            }
            LogUtil.debug(TAG, "[saveLocalImageData] ... end");
        }
    }

    /**
     * Per-frame phase handler called after the detector has processed a frame. Phase 2 starts the
     * first action when actions are configured; phase 5 drives recognition until it passes or 3000
     * ms elapse; phase 7 waits for a steady face with an open eye before starting reflect; phase 8
     * collects the reflect outcome and ends the session. Every frame then runs checkFrame, and a
     * nonzero code goes to dispatchError while the phase is below 10000. A throwable sends code
     * 200.
     */
    private void doFrameDetected(DetectFrame detectFrame) {
        LogUtil.debug(TAG, "[doFrameDetected] start ...");
        try {
            if (listener != null) {
                listener.onFrameDetected(detectFrame);
            }

            // Phases 0 and 1 need no per-frame work here; the adjust step advances through the
            // detector's success callback instead.
            if (FaceContext.getInstance().getActionState().getCurrentPhase() < 2) {
                if (faceParams != null && faceParams.getParams().getBoolean("K_FACE_R_ENABLE", false)) {
                    faceParams.getParams().getBoolean("K_FACE_IMG_CHECK_ENABLE", false);
                }
            } else if (FaceContext.getInstance().getActionState().getCurrentPhase() == 2) {
                // startActionDetect moves the phase to 3 on this same frame, so this branch runs
                // once per session.
                if (getFaceParams().getParams().getInt("KEY_ACTION_COUNT", 2) > 0) {//非纯调整
                    startActionDetect();
                }
            } else if (FaceContext.getInstance().getActionState().getCurrentPhase() == 5) {
                // The recognition window is 3000 ms from doRecognizeStart; after that the session
                // moves on through doRecognizeEnd whatever the score was.
                if (System.currentTimeMillis() - FaceContext.getInstance()
                        .getStartTime() > 3000L) {
                    //识别超时
                    doRecognizeEnd(detectFrame);
                } else {
                    // Each frame with a face posts a recognition task; tasks queue on the
                    // recognize thread and each checks for phase 5 again before running, so tasks
                    // still queued after a pass or a timeout do nothing.
                    if (faceParams.getParams().getBoolean("K_FACE_IMG_CHECK_ENABLE", false)) {
                        LogUtil.debug(TAG,
                                "... doFaceRecognize in PHASE_RECOGNIZING");
                        if (detectFrame.hasFace()) {
                            recognizeHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (FaceContext.getInstance().getActionState().getCurrentPhase()
                                                == 5) {
                                            if (doFaceRecognize(detectFrame.getImageData(),
                                                    detectFrame.getImageWidth(),
                                                    detectFrame.getImageHeight(),
                                                    detectFrame.getImageAngle())) {
                                                //人脸识别成功
                                                doRecognizeEnd(detectFrame);
                                            }
                                        }
                                    } catch (Throwable throwable) {
                                        LogUtil.error(TAG, throwable);
                                    }
                                }
                            });
                        }
                    }
                }
            } else if (FaceContext.getInstance().getActionState().getCurrentPhase() == 7) {
                //反光检测开始前的处理
                LogUtil.debug(TAG, "... FaceContext.PHASE_REFLECT_DETECT_BEGIN");
                // delta is the time since doReflectDetectStart stamped lastActionTime; with no
                // face in the frame, reflect starts anyway once 3000 ms have passed.
                if (detectFrame != null && detectFrame.getDetectInfo() != null) {
                    long delta = System.currentTimeMillis() - FaceContext.getInstance()
                            .getLastActionTime();
                    if (detectFrame.facesDetected() <= 0) {
                        LogUtil.debug(TAG, "... PHASE_REFLECT_DETECT_BEGIN frame" +
                                ".facesDetected() <= 0, reflectWaitFrames=" + reflectWaitFrames);
                        if (delta >= 3000L) {
                            startReflectDetect(1);
                        }
                    } else {
                        LogUtil.debug(TAG, "... FaceContext.PHASE_REFLECT_DETECT_BEGIN frame" +
                                ".facesDetected() > 0");
                        // The speed also feeds FaceContext's running average, but only the current
                        // frame's speed is tested below.
                        float faceSpeed = detectFrame.getDetectInfo().getFaceSpeed();
                        float lastAvgSpeed = FaceContext.getInstance().getAverageValue();
                        FaceContext.getInstance().updateValue(faceSpeed);
                        boolean eyeOpenOK = isEyeOpen(detectFrame.getDetectInfo());
                        LogUtil.debug(TAG, "... PHASE_REFLECT_DETECT_BEGIN , " +
                                "faceSpeed=" + faceSpeed + ", lastAvgSpeed=" + lastAvgSpeed + ", " + "eyeOpen="
                                + eyeOpenOK + ", waitingTime=" + delta);
                        // During the first 2000 ms a face that is too small raises 1008 on each
                        // frame and does not start reflect; after that, distance is no longer
                        // checked here.
                        if (!isDistanceOk(detectFrame) && delta <= 2000) {
                            reportError(1008);//距离过远
                        } else {
                            // && binds tighter than ||: reflect starts when the face is slow
                            // (below 20), an eye is open and illuminance is in range, or
                            // unconditionally from 1200 ms on. For example, speed 25 at 800 ms
                            // keeps waiting, and the same speed at 1300 ms starts.
                            if (faceSpeed < 20 && eyeOpenOK && isIlluminanceInRange()
                                    || delta >= 1200L) {
                                startReflectDetect(1);
                            }
                        }
                    }
                }
            } else if (FaceContext.getInstance().getActionState().getCurrentPhase() == 8) {
                //反光检测之后处理
                LogUtil.debug(TAG, "... doFrameDetected PHASE_REFLECT_DETECT_END");
                // In phase 8 each frame carries the detector's reflect progress in its detect
                // info.
                DetectInfo detectInfo = detectFrame.getDetectInfo();
                // The reflect frame numbered 1 seeds reflectLog with landmarks and face speed; the
                // final branch below appends to it.
                if (FaceAuthConstants.debugEnabled && detectInfo != null &&
                        detectInfo.getReflectFrames() == 1
                        ) {
                    StringBuilder landMarkStr = new StringBuilder();
                    if (detectInfo.getLandmarks() != null) {

                        for (int i = 0; i < detectInfo.getLandmarks().length; i++) {
                            landMarkStr.append(detectInfo.getLandmarks()[i] + ",");
                        }
                    }
                    reflectLog = "landmark1=" + landMarkStr + "\r\nfacespeed1=" + detectInfo.getFaceSpeed();
                }
                LogUtil.debug(TAG, "... reflectlog detectInfo.getReflectResult()" +
                        detectInfo.getReflectResult() + " ," +
                        "detectInfo.reflectScore=" + detectInfo.getReflectScore() + "，detectInfo" +
                        ".reflectFrames=" +
                        detectInfo.getReflectFrames() + ", brightnessResult=" +
                        detectInfo.getReflectBrightnessResult() + ", reflectResult=" +
                        detectInfo.getReflectResult());
                // The reflect run ends when its result is 0 or 5 frames have been processed; until
                // then frames are only logged. A result of 0 passes, declares success and clears
                // the stored failure count.
                if (detectInfo.getReflectResult() == 0
                        || detectInfo.getReflectFrames() >= 5) {
                    FaceContext.getInstance().getLivenessResult().setReflectResult
                            (detectInfo.getReflectResult());
                    FaceContext.getInstance().getLivenessResult().setReflectScore
                            (detectInfo.getReflectScore());
                    FaceContext.getInstance().getLivenessResult().setReflectFaceResult
                            (detectInfo.getReflectBrightnessResult());
                    FaceContext.getInstance().getLivenessResult().setReflectLeftEyeResult
                            (detectInfo.getReflectLeftEyeResult());
                    FaceContext.getInstance().getLivenessResult().setReflectRightEyeResult
                            (detectInfo.getReflectRightEyeResult());
                    FaceContext.getInstance().getLivenessResult().setReflectFrames
                            (detectInfo.getReflectFrames());
                    FaceContext.getInstance().getLivenessResult().setIso(FaceContext.getInstance()
                            .getCurrentScore());
                    FaceContext.getInstance().getLivenessResult().setIlluminance(FaceContext
                            .getInstance().getYaw());
                    // The failure count persisted from earlier sessions is loaded first; on
                    // failure it is incremented and written back.
                    FaceContext.getInstance().getLivenessResult().setReflectPrevFailTimes
                            (readReflectPrevFailTimes());
                    if (detectInfo.getReflectResult() == 0) {
                        doDetectSuccess();
                        writeReflectPrevFailTimes(0);
                    } else {
                        FaceContext.getInstance().getLivenessResult().setReflectPrevFailTimes
                                (FaceContext.getInstance()
                                        .getLivenessResult().getReflectPrevFailTimes() + 1);
                        writeReflectPrevFailTimes(FaceContext.getInstance()
                                .getLivenessResult().getReflectPrevFailTimes());
                        // Adjust codes mark a failure that has a known cause: 100 when illuminance
                        // exceeds reflectILThreshold (default 400), 101 when the persisted count
                        // exceeds prevFailThreshold (default 5, and the count is reset), 102 when
                        // the overall result or both eye results are -1. For example, a stored
                        // count of 5 becomes 6, which exceeds 5 and gives 101.
                        if (faceParams.getParams().getInt("reflectILThreshold", 400) > 0
                                && FaceContext.getInstance().getYaw() > 0 && FaceContext
                                .getInstance().getYaw() > faceParams
                                .getParams().getInt("reflectILThreshold", 400)) {
                            LogUtil.debug(TAG, "... setReflectAdjustCode:100,illuminance=" + FaceContext
                                    .getInstance().getYaw());
                            FaceContext.getInstance().getLivenessResult()
                                    .setReflectAdjustCode(100);
                        } else if (faceParams.getParams().getInt("prevFailThreshold", 5) > 0
                                && FaceContext.getInstance().getLivenessResult()
                                .getReflectPrevFailTimes() >
                                faceParams.getParams().getInt("prevFailThreshold", 5)) {
                            LogUtil.debug(TAG, "... setReflectAdjustCode:101");
                            FaceContext.getInstance().getLivenessResult()
                                    .setReflectAdjustCode(101);
                            writeReflectPrevFailTimes(0);
                        } else if (FaceContext.getInstance().getLivenessResult().getReflectResult
                                () == -1
                                || (FaceContext.getInstance().getLivenessResult()
                                .getReflectLeftEyeResult() == -1
                                && FaceContext.getInstance().getLivenessResult()
                                .getReflectRightEyeResult() == -1)) {
                            LogUtil.debug(TAG, "... setReflectAdjustCode:102");
                            FaceContext.getInstance().getLivenessResult()
                                    .setReflectAdjustCode(102);
                        }
                        // In reflectMode 0 a failure without an adjust code is fatal 1061; in any
                        // other mode, or with an adjust code, the session still ends in success
                        // with the reflect data recorded.
                        if (faceParams.getParams().getInt("reflectMode", 1)
                                == 0 &&
                                FaceContext.getInstance().getLivenessResult()
                                        .getReflectAdjustCode() <= 0) {
                            reportError(1061);
                        } else {
                            doDetectSuccess();
                        }
                    }

                    // Event 10040 reports the reflect metrics for every finished reflect run,
                    // passed or failed.
                    Bundle reflectBundle = new Bundle();
                    reflectBundle.putInt("mode", faceParams.getParams().getInt("reflectMode", 1));
                    reflectBundle.putFloat("score", detectInfo.getReflectScore());
                    reflectBundle.putInt("frm", detectInfo.getReflectFrames());
                    reflectBundle.putInt("b_result", detectInfo.getReflectBrightnessResult());
                    reflectBundle.putFloat("b_score", detectInfo.getReflectBrightnessScore());
                    reflectBundle.putInt("b_frm", detectInfo.getReflectBrightnessFrames());
                    reflectBundle.putString("b_scores", detectInfo.getBrightnessScoresLog());
                    reflectBundle.putString("b_his", detectInfo.getBrightnessHistoryLog());
                    reflectBundle.putInt("e_result", detectInfo.getReflectEyeResult());
                    reflectBundle.putInt("le_result", detectInfo.getReflectLeftEyeResult());
                    reflectBundle.putInt("re_result", detectInfo.getReflectRightEyeResult());
                    reflectBundle.putInt("e_frm", detectInfo.getReflectEyeFrames());
                    reflectBundle.putInt("e_v_frm", detectInfo.getReflectEyeValidFrames());
                    reflectBundle.putFloat("illuminance", FaceContext.getInstance().getYaw());
                    reflectBundle.putInt("il_p_t", faceParams.getParams().getInt("reflectILThreshold", 400));
                    reflectBundle.putInt("p_f_times", FaceContext.getInstance()
                            .getLivenessResult().getReflectPrevFailTimes());
                    CrashReporter.getInstance().reportEvent("10040", reflectBundle);
                    // Debug-only: appends device fields, the final landmarks and all reflect
                    // metrics to reflectLog and stores the text on the liveness result.
                    if (FaceAuthConstants.debugEnabled && detectInfo != null) {
                        StringBuilder landmarkLog = new StringBuilder("");

                        if (detectInfo.getLandmarks() != null) {
                            for (int i = 0; i < detectInfo.getLandmarks().length; i++) {
                                landmarkLog.append(detectInfo.getLandmarks()[i]).append(",");
                            }
                        }
                        reflectLog += "\r\ndevice=" + Build.DEVICE +
                                "\r\nmodel=" + Build.MODEL +
                                "\r\nbrand=" + Build.BRAND +
                                "\r\nos=" + Build.VERSION.SDK_INT +
                                "\r\nlandmark2=" + landmarkLog +
                                "\r\nfacespeed2=" + detectInfo.getFaceSpeed() +
                                "\r\nreflectFrames=" + detectInfo.getReflectFrames() +
                                "\r\nreflectScore=" + detectInfo.getReflectScore() +
                                "\r\nreflectResult=" + detectInfo.getReflectResult() +
                                "\r\nreflectBrightnessResult=" + detectInfo
                                .getReflectBrightnessResult() +
                                "\r\nreflectBrightnessFrames=" + detectInfo
                                .getReflectBrightnessFrames() +
                                "\r\nreflectBrightnessScore=" + detectInfo.getReflectBrightnessScore() +
                                "\r\nreflectEyeResult=" + detectInfo.getReflectEyeResult() +
                                "\r\nreflectLeftEyeResult=" + detectInfo.getReflectLeftEyeResult() +
                                "\r\nreflectRightEyeResult=" + detectInfo.getReflectRightEyeResult() +
                                "\r\nreflectEyeFrames=" + detectInfo.getReflectEyeFrames() +
                                "\r\nreflectEyeValidFrames=" + detectInfo.getReflectEyeValidFrames() +
                                "\r\niso=" + FaceContext.getInstance().getCurrentScore() +
                                "\r\nlluminance=" + FaceContext.getInstance().getYaw() +
                                "\r\nbrightness=" + detectInfo.getBrightnessHistoryLog() +
                                "\r\nbrightnessScores=" + detectInfo.getBrightnessScoresLog();
                        FaceContext.getInstance().getLivenessResult().setReflectlog(reflectLog);
                    }
                }
            }
            // checkFrame runs on every frame after the phase handling, including frames on which
            // the phase has just changed.
            int errorCode = checkFrame(detectFrame);
            if (errorCode != 0) {
                if (FaceContext.getInstance().getActionState().getCurrentPhase() < 10000) {
                    Bundle data = new Bundle();
                    dispatchError(errorCode, data);
                }
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
        LogUtil.debug(TAG, "[doFrameDetected] ... end");
    }

    /**
     * Codes listed here reach listener.onWarning without stopping detection; codes that are
     * neither fatal nor warnings are only logged by dispatchError.
     */
    private boolean isWarningCode(int errorCode) {
        switch (errorCode) {
            case 1001:
            case 1002:
            case 1004:
            case 1006:
            case 1007:
            case 1008:
            case 1013:
            case 1050:
            case 1053:
            case 1054:
            case 1055:
            case 1060:
            case 2002:
                return true;
            default:
                return false;
        }
    }

    /**
     * Routes every error code: fatal codes stop detection and then reach listener.onError, warning
     * codes reach listener.onWarning, and the rest are only logged. With no listener, fatal codes
     * still stop detection.
     */
    private void dispatchError(int errorCode, Bundle data) {
        LogUtil.debug(TAG, "[onDetectError] start ... --errorCode: " + errorCode + " " +
                "data: " + data);
        LogUtil.d("onDetectError:" + errorCode);
        if (isFatalError(errorCode)) {
            stopDetect();
            if (listener != null) {
                listener.onError(errorCode, data);//此处为统一的错误处理机制，需要告知使用者
            } else {
                LogUtil.debug(TAG, "... mFaceLivenessListener != null");
            }
        } else if (isWarningCode(errorCode)) {
            if (null != listener) {
                listener.onWarning(errorCode, data);//此处为统一的错误处理机制，需要告知使用者
            } else {
                LogUtil.debug(TAG, "... mFaceLivenessListener != null");
            }
        }
        LogUtil.debug(TAG, "[onDetectError] ... end");
    }

    /**
     * 是否为需要停止检测的错误
     */
    private boolean isFatalError(int errorCode) {
        // Fatal codes make dispatchError stop detection before calling onError.
        switch (errorCode) {
            // The list covers the session-ending codes raised in this class: 1005 for a missing
            // best image, 1009 for detector init, 1012/1071/1072 for the failure limit, 1024 for
            // the retry limit, 1058/1059 for timeouts, 1061 for reflect, 1063 for recap and 1073
            // for a null preview frame.
            case 170:
            case 1005:
            case 1009:
            case 1012:
            case 1014:
            case 1024:
            case 1051:
            case 1058:
            case 1059:
            case 1061:
            case 1062:
            case 1063:
            case 1070:
            case 1071:
            case 1072:
            case 1073:
            case 10004:
            case 10007:
            case 10020:
                return true;
        }
        return false;
    }

    /**
     * 判断人脸距离是否合适：人脸宽度的两倍不小于阈值与图像短边的乘积
     */
    private boolean isDistanceOk(DetectFrame detectFrame) {
        // A frame without a face, or an exception while measuring, counts as an acceptable
        // distance.
        try {
            if (detectFrame != null && detectFrame.facesDetected() > 0) {
                int imageWidth = Math.min(detectFrame.getImageWidth(), detectFrame.getImageHeight
                        ());
                LogUtil.debug(TAG, "[isDistanceOK] ... imageWidth=" + imageWidth + ", faceWidth="
                        + detectFrame.getFaceSize().width() + ", threshold=" + faceParams
                        .getParams().getFloat("reflectDistanceThreshold", 1f));
                // For a 480x640 frame and threshold 1, the short side is 480, so a face 239 px
                // wide fails (478 < 480) and one 240 px wide passes.
                if (detectFrame.getFaceSize().width() * 2 < faceParams.getParams().getFloat
                        ("reflectDistanceThreshold", 1f) * imageWidth) {
                    //人脸面积过远
                    return false;
                }
            }
        } catch (Exception e) {
            LogUtil.error(TAG, e);
        }
        return true;
    }

    /**
     * Enters phase 8, switches the detector to AIMLESS without reset, and starts its reflect
     * detection of the given type; event 10039 is reported before the listener is told.
     */
    private void startReflectDetect(int type) {
        try {
            LogUtil.debug(TAG, "[startReflectDetect] start ... --detectType: " + type);
            FaceContext.getInstance().getActionState().setCurrentPhase(8);//反光检测
            changeDetectType(LivenessDetector.DetectType.AIMLESS, false);
            detector.startReflectDetect(type);
            CrashReporter.getInstance().reportEvent("10039", new Bundle());
            if (null != listener) {
                listener.onReflectDetectStart();
            }
            LogUtil.debug(TAG, "[startReflectDetect] ... end");
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }

    }

    /**
     * Leaves phase 5; the phase check rejects any later call, such as a recognition task finishing
     * after the timeout path already ran. It then starts reflect when enabled and illuminance is
     * in range, or declares success directly, setting adjust code 102 when reflect was skipped for
     * illuminance.
     */
    private void doRecognizeEnd(DetectFrame detectFrame) {
        LogUtil.debug(TAG, "[doRecogizeEnd] start ...");
        try {
            if (FaceContext.getInstance().getActionState().getCurrentPhase() != 5) {
                return;
            } else {
                if (getFaceParams().getParams().getBoolean("enableReflect", false)) {
                    if (isIlluminanceInRange()) {
                        doReflectDetectStart();
                    } else {
                        FaceContext.getInstance().getLivenessResult().setReflectAdjustCode(102);
                        doDetectSuccess();
                    }
                } else {
                    doDetectSuccess();
                }
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
        LogUtil.debug(TAG, "[doRecogizeEnd] ... end");
    }

    /**
     * Carries the final outcome: 0 after success and 200 from the exception handlers. Detection
     * errors go through dispatchError and the listener instead.
     */
    private void sendResponse(int authCode) {
        LogUtil.debug(TAG, "[sendResponse] start ... --resultType: " + authCode);
        if (null != resultCallback) {
            // Every code goes to onError, including 0 for success and 200 for unexpected
            // exceptions.
            resultCallback.onError(authCode);
        }
        LogUtil.debug(TAG, "[sendResponse] ... end");
    }

    /**
     * Persists the reflect failure count in the private "reflect" preferences under abrpft; commit
     * writes synchronously, so the value is stored before this method returns.
     */
    private void writeReflectPrevFailTimes(int reflectPrevFailTimes) {
        LogUtil.debug(TAG, "[writeReflectPrevFailTimes] start ... --reflectPrevFailTimes: " +
                "" + reflectPrevFailTimes);
        SharedPreferences mSharedPreferences = context.getSharedPreferences
                ("reflect", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("abrpft", reflectPrevFailTimes);
        mEditor.commit();
        LogUtil.debug(TAG, "[writeReflectPrevFailTimes] ... end");
    }

    /**
     * Called from onFrameDetected while the phase is 0. It notifies the listener, then either
     * skips adjust when KEY_STEP_ADJUST is false and starts the actions (phase 3), or enters phase
     * 1 through doAdjustStart. Both paths leave phase 0, so it runs once per session.
     */
    private void doDetectStart() {
        try {
            LogUtil.debug(TAG, "[doDetectStart] start ...");
            if (listener != null) {
                listener.onDetectStart2();
            }
            if (!getFaceParams().getParams().getBoolean("KEY_STEP_ADJUST", true)) {//没有调整
                startActionDetect();
            } else {
                doAdjustStart();
            }
            LogUtil.debug(TAG, "[doDetectStart] ... end");
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
    }

    /**
     * 调整
     */
    private void doAdjustStart() {
        // Phase 1 with KEEP_STILL has the detector wait for a steady face; event 10004 carries the
        // stage counter plus one as the attempt number.
        try {
            LogUtil.debug(TAG, "[doAdjustStart] start ...");
            FaceContext.getInstance().getActionState().setCurrentPhase(1);
            Bundle param = new Bundle();
            param.putInt("aju_c", FaceContext.getInstance().getStage() + 1);
            CrashReporter.getInstance().reportEvent("10004", param);
            changeDetectType(LivenessDetector.DetectType.KEEP_STILL, false);
            LogUtil.debug(TAG, "... CurrentPhase: " + FaceContext.getInstance()
                    .getActionState().getCurrentPhase());
            if (listener != null) {
                listener.onAdjustStart();
            }
            LogUtil.debug(TAG, "[doAdjustStart] ... end");
        } catch (Throwable e) {
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
    }

    /**
     * True when reflectILThreshold (default 400) is positive and the FaceContext.getYaw reading,
     * the same value stored as illuminance, lies in [-0.1, threshold). For example 399 passes, 400
     * fails, and any threshold of 0 or less makes every reading fail. checkFrame raises warning
     * 1060 whenever this is false.
     */
    private boolean isIlluminanceInRange() {
        return faceParams.getParams().getInt("reflectILThreshold", 400) > 0 && FaceContext
                .getInstance().getYaw() >= -0.1 && FaceContext.getInstance()
                .getYaw() < faceParams.getParams().getInt("reflectILThreshold", 400);
    }

    /**
     * Falls back to a fresh default helper when faceParams is null, which happens only when the
     * constructor returned early; the fallback is not stored, so each call builds a new one.
     */
    private FaceParamsHelper getFaceParams() {
        if (faceParams != null) {
            return faceParams;
        } else {
            FaceParamsHelper faceParams = new FaceParamsHelper();
            faceParams.initDefault();
            return faceParams;
        }
    }

    /**
     * Reads the count written by writeReflectPrevFailTimes, or 0 when none has been written.
     */
    private int readReflectPrevFailTimes() {
        SharedPreferences mSharedPreferences = context.getSharedPreferences
                ("reflect", Context.MODE_PRIVATE);
        return mSharedPreferences.getInt("abrpft", 0);
    }

    /**
     * Called after each action ends. At DONE it needs a saved best image and then picks recognize
     * (failed result with retry enabled), reflect, or success; without a best image it reports
     * 1005. In all cases it then posts a task 100 ms later that starts the captured type, skipped
     * when that type is DONE or the action state has stopped meanwhile.
     */
    private void detectProcess() {
        LogUtil.debug(TAG, "[detectProcess] start ...");

        // Captured before the delay, so the posted task starts the type that was current when it
        // was scheduled.
        final LivenessDetector.DetectType currentType = FaceContext.getInstance().getActionState
                ().getCurrentActionType();

        LogUtil.debug(TAG, "... current action type is " + currentType);
        if (currentType == LivenessDetector.DetectType.DONE) {
            if (hasQualityFrame()) {
                if (faceParams.getParams().getBoolean("K_FACE_R_ENABLE")
                        && faceParams.getParams().getBoolean("KEY_FACE_RECOGNIZE_RETRY")) {
                    if (FaceContext.getInstance().getLivenessResult().getRecognizeResult()
                            == 0) {//识别未通过，继续做刷脸
                        doRecognizeStart();
                        return;
                    }
                }
                if (getFaceParams().getParams().getBoolean("enableReflect", false)) {
                    if (isIlluminanceInRange()) {
                        doReflectDetectStart();
                    } else {
                        FaceContext.getInstance().getLivenessResult().setIlluminance
                                (FaceContext.getInstance().getYaw());
                        FaceContext.getInstance().getLivenessResult().setReflectAdjustCode(102);
                        doDetectSuccess();
                    }
                } else {
                    doDetectSuccess();
                }
            } else {
                LogUtil.debug(TAG, "... run not have quality frame()");
                reportError(1005);
            }
        }

        LogUtil.debug(TAG, "... run detectProcess--");

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentType != LivenessDetector.DetectType.DONE && FaceContext
                        .getInstance().getActionState().isRunning()) {//done不进行后续操作
                    doActionStart(currentType);
                }
            }
        }, 100);
        LogUtil.debug(TAG, "[detectProcess] ... end");
    }

    /**
     * Returns the first problem found: 1004 while the shake detector reports shaking, else 1060
     * when illuminance is out of range, else 1008 for a too-distant face during phases 3 to 9999
     * when reflect and reflectDistanceThreshold are set; otherwise 0. All three are warning codes,
     * so none of them stops detection.
     */
    private int checkFrame(DetectFrame detectFrame) {
        LogUtil.debug(TAG, "[checkFrame] start ...");
        int error = 0;
        LogUtil.debug(TAG, "... run checking ...");
        if (motionChecker.isShaking()) {
            error = 1004;
        } else if (!isIlluminanceInRange()) {
            error = 1060;
        } else if (faceParams.getParams().getBoolean("enableReflect", false)
                && faceParams.getParams().containsKey("reflectDistanceThreshold")) {
            if (FaceContext.getInstance().getActionState().getCurrentPhase() >= 3
                    && FaceContext.getInstance().getActionState().getCurrentPhase() < 10000) {
                if (!isDistanceOk(detectFrame)) {
                    error = 1008;
                }
            }
        }
        LogUtil.debug(TAG, "[checkFrame] ... end --errorCode: " + error);
        return error;
    }

    /**
     * Enters phase 7, stamps lastActionTime for the 1200, 2000 and 3000 ms checks in
     * doFrameDetected, and clears the speed averages so earlier motion does not count.
     */
    private void doReflectDetectStart() {
        LogUtil.debug(TAG, "[doReflectDetectStart] start ...");
        reflectWaitFrames = 0;
        FaceContext.getInstance().getActionState().setCurrentPhase(7);//反光检测
        FaceContext.getInstance().setLastActionTime(System.currentTimeMillis());
        FaceContext.getInstance().clearValues();
        LogUtil.debug(TAG, "[doReflectDetectStart] ... end");
    }

    /**
     * 进入人脸识别阶段
     */
    private void doRecognizeStart() {
        // Phase 5 plus a start time; doFrameDetected ends recognition 3000 ms after this stamp if
        // it has not passed by then.
        LogUtil.debug(TAG, "[doRecognizeStart] start ...");
        //进行识别
        FaceContext.getInstance().getActionState().setCurrentPhase(5);
        FaceContext.getInstance().setStartTime(System.currentTimeMillis());
        if (null != listener) {
            listener.onRecognizeStart();
        }
        LogUtil.debug(TAG, "[doRecognizeStart] ... end");
    }

    /**
     * Intermediate results, the continue-image bundles, go to onSuccess; the final outcome goes
     * through sendResponse instead.
     */
    private void sendResultBundle(Bundle resultBundle) {
        LogUtil.debug(TAG, "[startAutoAudio] start ... --resultBundle: " + resultBundle);
        if (null != resultCallback) {
            resultCallback.onSuccess(resultBundle);
        }
        LogUtil.debug(TAG, "[startAutoAudio] ... end");
    }

    /**
     * Session encryption key: an MD5 over the current time and two SecureRandom longs, created
     * once per startFaceDetect.
     */
    private String generateImageKey() {
        SecureRandom random = new SecureRandom();
        return Md5Util.md5("" + System.currentTimeMillis() + random.nextLong() + random.nextLong());
    }

    private void clearFrameCaches() {
        pendingFrames.clear();
        faceFrames.clear();
    }

    /**
     * A best image counts only when its path is set; startFaceDetect creates Qi without a path,
     * and saveImageFile sets it when saving.
     */
    private boolean hasQualityFrame() {
        return FaceContext.getInstance().getLivenessResult() != null && FaceContext.getInstance()
                .getLivenessResult().getQi() != null && FaceContext.getInstance()
                .getLivenessResult().getQi().getP() != null;
    }

    /**
     * Writes the 30-frame history as quality-100 JPEGs named 1.jpeg, 2.jpeg and so on into
     * <storage>/faceresult/, showing a Toast when storage is unavailable or differs from /sdcard.
     * It is called only on the failure-limit path with debugEnabled. Per-image errors are logged
     * and the loop moves on.
     */
    private void saveImageHistory() {
        LogUtil.debug(TAG, "[saveImageHistory] start ...");
        if (imageHistory == null) {
            return;
        }
        String sdcardPath = getSdCardPath();
        if (sdcardPath == null) {
            LogUtil.debug(TAG, "... 无SD卡或SD卡不可写，无法保存数据");
            if (context != null) {
                Toast.makeText(context, "无SD卡或SD卡不可写，无法保存数据", Toast.LENGTH_SHORT).show();
            }
            return;
        } else {
            if (!sdcardPath.equals("/sdcard")) {
                Toast.makeText(context, "图片保存路径：" + sdcardPath, Toast.LENGTH_SHORT).show();
            }
        }
        String saveDirectory = getSdCardPath() + "/" + "faceresult" + "/";
        int i = 1;
        for (YuvImage yuvImage : imageHistory) {
            if (yuvImage != null) {
                ByteArrayOutputStream stream = null;
                try {
                    stream = new ByteArrayOutputStream();
                    yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(),
                            yuvImage.getHeight()), 100, stream);
                    byte[] saveData = stream.toByteArray();
                    // Numbering restarts at 1 on each call, so a later run overwrites files from
                    // an earlier one.
                    String imagePath = saveDirectory + i++ +
                            ".jpeg";
                    if (!AssetFileUtil.save(new File(imagePath), saveData)) {
                        LogUtil.e("Save image history fail:" + imagePath);
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, e);
                } finally {
                    try {
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                        LogUtil.error(TAG, e);
                    }
                }
            }
        }
        LogUtil.debug(TAG, "[saveImageHistory] ... end");
    }

    /**
     * Prefers /sdcard when it is writable and its faceresult entry is a writable directory or a
     * file that could be deleted; otherwise falls back to the external storage root when mounted,
     * or null.
     */
    private String getSdCardPath() {
        String publicFilesDir = "/sdcard";
        File file1 = new File("/sdcard");
        if (file1.exists() && file1.isDirectory() && file1.canWrite()) {
            File fImpagePath = new File(file1, "faceresult");
            if (fImpagePath.isDirectory() && fImpagePath.canWrite()) {
                return publicFilesDir;
            }
            if (fImpagePath.isFile() && fImpagePath.delete()) {
                return publicFilesDir;
            }
        }
        if (Environment.getExternalStorageState().equals
                (Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        }
        return null;
    }

    /**
     * Reports event 10003 with the preview size, rotation, up to five actions as act_1 to act_5
     * and the detection thresholds, then resets the frame step counter. act_c falls back to
     * KEY_ACTION_COUNT when the action list is empty.
     */
    private void recordStartLiveness() {
        LogUtil.debug(TAG, "[recordStartLiveness] start ...");
        Bundle bundle = new Bundle();
        bundle.putInt("cam_w", CameraManager.getInstance().getPreviewWidth());
        bundle.putInt("cam_h", CameraManager.getInstance().getPreviewHeight());
        bundle.putInt("cam_a", DisplayUtil.getRotationAngle());
        bundle.putFloat("act_th", faceParams.getParams().getFloat("KEY_ACTIVE_ACTION_THRESHOLD",
                FaceAuthConstants.scaleUpFactor));
        bundle.putFloat("act_wr_th", faceParams.getParams().getFloat("KEY_NOTACTIVE_ACTION_THRESHOLD",
                FaceAuthConstants.scaleDownFactor));

        int actionCount = FaceContext.getInstance().getActionState().getActionTotal();

        bundle.putInt("act_c", actionCount);

        if (actionCount > 0) {
            bundle.putInt("act_1", FaceContext.getInstance().getActionState().getActions().get(0)
                    .getValue());
        }
        if (actionCount > 1) {
            bundle.putInt("act_2", FaceContext.getInstance().getActionState().getActions().get(1)
                    .getValue());
        }
        if (actionCount > 2) {
            bundle.putInt("act_3", FaceContext.getInstance().getActionState().getActions().get(2)
                    .getValue());
        }
        if (actionCount > 3) {
            bundle.putInt("act_4", FaceContext.getInstance().getActionState().getActions().get(3)
                    .getValue());
        }
        if (actionCount > 4) {
            bundle.putInt("act_5", FaceContext.getInstance().getActionState().getActions().get(4)
                    .getValue());
        }
        if (actionCount == 0) {
            bundle.putInt("act_c", faceParams.getParams().getInt("KEY_ACTION_COUNT", 2));
        }
        bundle.putInt("retry_m", faceParams.getParams().getInt("K_RT_THRESHOLD",
                FaceAuthConstants.gridSize));
        bundle.putInt("fail_m", faceParams.getParams().getInt("KEY_MINE_THRESHHOLD",
                FaceAuthConstants.startIndex));
        // aju_to and act_to both come from K_TIMEOUT with the same default.
        int aju_timeout = faceParams.getParams().getInt("K_TIMEOUT",
                FaceAuthConstants.faceMarginPixels);
        bundle.putInt("aju_to", aju_timeout);
        int act_timeout = faceParams.getParams().getInt("K_TIMEOUT",
                FaceAuthConstants.faceMarginPixels);
        bundle.putInt("act_to", act_timeout);
        int min_face_th = 100;
        bundle.putInt("min_face_th", min_face_th);


        bundle.putFloat("act_th", faceParams.getParams().getFloat("KEY_ACTIVE_ACTION_THRESHOLD",
                FaceAuthConstants.scaleUpFactor));
        bundle.putFloat("act_wr_th", faceParams.getParams().getFloat("KEY_NOTACTIVE_ACTION_THRESHOLD",
                FaceAuthConstants.scaleDownFactor));
        bundle.putFloat("no_face_th", faceParams.getParams().getInt("K_NF_T",
                FaceAuthConstants.maxAttempts));
        bundle.putFloat("qua_th", faceParams.getParams().getInt("KEY_MIN_QUALITY", 25));
        bundle.putFloat("gblur_th", faceParams.getParams().getFloat("K_GUASSIAN_BLUR",
                0.8f));
        bundle.putFloat("mblur_th", faceParams.getParams().getFloat("K_MOTION_BLUR",
                1));
        bundle.putInt("retry_tt", FaceContext.getInstance().getStage());
        CrashReporter.getInstance().reportEvent("10003", bundle);
        FaceContext.getInstance().setStep(0);
        LogUtil.debug(TAG, "[recordStartLiveness] ... end");
    }

    /**
     * Same as saveQualityImageData but into Oi as "origin" with .jpeg; only called when
     * debugEnabled is set.
     */
    private void saveOriginImageData(LivenessResult livenessResult, byte[] data) {
        LogUtil.debug(TAG, "[saveOriginImageData] start ...");
        if (data == null) {
            LogUtil.debug(TAG, "... Save origin image fail imageData=null");
        } else {
            ImageResult qualityImageResult = FaceContext.getInstance().getLivenessResult().getOi
                    ();
            if (qualityImageResult == null) {
                qualityImageResult = new ImageResult();
            }
            String imageRandomKey = livenessResult.getK();
            if (saveDataToImageResult(data, imageRandomKey, "origin", qualityImageResult)) {
                livenessResult.setOi(qualityImageResult);
            } else {
                LogUtil.debug(TAG, "... Save origin image fail:" + qualityImageResult);
            }
            LogUtil.debug(TAG, "[saveOriginImageData] ... end");
        }
    }

    /**
     * Starts the action round: resets the failure count that handleMineFailure compares against
     * its threshold, clears the frame caches and recorded action results, and starts the first
     * action from the list.
     */
    private void startActionDetect() {
        LogUtil.debug(TAG, "[startActionDetect] start ...");
        FaceContext.getInstance().setActionCount(0);
        clearFrameCaches(); //刷新之前的缓存
        FaceContext.getInstance().getLivenessResult().getAs().clear();
        doActionStart(FaceContext.getInstance().getActionState().nextActionType()); //启动第一个动作
        faceParams.getParams().getBoolean("KEY_LOG_IMAGES");
        LogUtil.debug(TAG, "[startActionDetect] ... end");
    }

    /**
     * Copies blur, quality and brightness from the frame's detect info and stamps the time again;
     * the frame and its detect info must be present.
     */
    private void saveFrameInfoToImageResult(DetectFrame detectFrame, ImageResult imageResult) {
        LogUtil.debug(TAG, "[saveFrameInfoToImageResult] start ...");
        imageResult.setMb(detectFrame.getDetectInfo().getMotionBlur());
        imageResult.setGb(detectFrame.getDetectInfo().getGaussianBlur());
        imageResult.setQ(detectFrame.getDetectInfo().getFaceQuality());
        imageResult.setB(detectFrame.getDetectInfo().getBrightness());
        imageResult.setT(System.currentTimeMillis());
        LogUtil.debug(TAG, "[saveFrameInfoToImageResult] ... end");
    }

    /**
     * Removing first leaves at most one pending replay, so repeated calls restart the 5000 ms
     * countdown instead of stacking replays.
     */
    private void startAutoAudio() {
        LogUtil.debug(TAG, "[startAutoAudio] start ...");
        mainHandler.removeCallbacks(autoAudioRunnable);
        mainHandler.postDelayed(autoAudioRunnable, 5000);
        LogUtil.debug(TAG, "[startAutoAudio] ... end");
    }

    /**
     * Enters phase 3 for the given action: plays its prompt and arms the replay (not for AIMLESS),
     * reports event 10006 with a 1-based index, starts a new ActionResult appended to the liveness
     * result, notifies the listener and switches the detector type without reset.
     */
    private void doActionStart(LivenessDetector.DetectType currentAction) {
        LogUtil.debug(TAG, "[doActionStart] start ... --type: " + currentAction);
        FaceContext.getInstance().getActionState().setCurrentPhase(3);
        if (currentAction != LivenessDetector.DetectType.AIMLESS) {
            playAudio(currentAction);
            startAutoAudio();
        }
        Bundle param = new Bundle();
        param.putInt("act_type", currentAction.getValue());
        //第几个动作
        param.putInt("act_idx", FaceContext.getInstance().getActionState().getActionIndex() + 1);
        CrashReporter.getInstance().reportEvent("10006", param);
        FaceContext.getInstance().setStep(0);
        FaceContext.getInstance().setActionResult(new ActionResult());
        FaceContext.getInstance().getActionResult().setBt(System.currentTimeMillis());
        FaceContext.getInstance().getActionResult().setAt(currentAction.getValue());
        FaceContext.getInstance().getLivenessResult().addActionResult(FaceContext
                .getInstance().getActionResult());
        if (listener != null) {
            listener.onActionStart(currentAction, FaceContext.getInstance().getActionState().getActionIndex(),
                    FaceContext.getInstance().getActionState().getActionTotal());
        }
        changeDetectType(currentAction, false);
        LogUtil.debug(TAG, "[doActionStart] ... end");
    }

    private void stopAutoAudio() {
        LogUtil.debug(TAG, "[stopAutoAudio] start ...");
        mainHandler.removeCallbacks(autoAudioRunnable);
        LogUtil.debug(TAG, "[stopAutoAudio] ... end");
    }

    /**
     * With init true the detector is reset first; only startFaceDetect passes true, so phase
     * changes inside a session keep the detector's accumulated state.
     */
    private void changeDetectType(LivenessDetector.DetectType type, boolean init) {
        LogUtil.debug(TAG, "[changeDetectType] start ... --type: " + type + " reset: " + init);
        if (init) {
            detector.reset();
        }
        detector.changeDetectType(type);
        LogUtil.debug(TAG, "[changeDetectType] ... end");
    }

    /**
     * Declares the session passed: stamps the end time, sets phase 10000 and reports event 10014
     * with best-image metrics and action image timestamps. Without recap it posts onDetectSuccess
     * and code 0 to the main looper. With recap it waits for the recap result, which can restart
     * detection with a fallback action plan, fail with 1063, or let the session succeed.
     */
    private void doDetectSuccess() {
        LogUtil.debug(TAG, "[doDetectSuccess] start ... --currentActionIndex: " + FaceContext
                .getInstance().getCurrentIndex());
        try {
            FaceContext.getInstance().getLivenessResult().setEt(System.currentTimeMillis());
            //发送结果等信息
            FaceContext.getInstance().getActionState().setCurrentPhase(10000);
            Bundle param = new Bundle();
            param.putLong("img1_ts", FaceContext.getInstance().getLivenessResult()
                    .getQi().getT());
            param.putInt("result", 1);
            param.putFloat("bri", FaceContext.getInstance().getLivenessResult().getQi().getB());
            param.putFloat("mblur", FaceContext.getInstance().getLivenessResult().getQi().getMb());
            param.putFloat("gblur", FaceContext.getInstance().getLivenessResult().getQi().getGb());
            param.putFloat("qua", FaceContext.getInstance().getLivenessResult().getQi().getQ());
            // img2_ts to img5_ts are the first and second images of the first and second actions;
            // each is included only when that image exists.
            if (FaceContext.getInstance().getLivenessResult() != null
                    && FaceContext.getInstance().getLivenessResult().getAs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().size() > 0 &&
                    FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs().size()
                    > 0) {
                param.putLong("img2_ts", FaceContext.getInstance().getLivenessResult().getAs()
                        .get(0).getIs().get(0).getT());
            }

            if (FaceContext.getInstance().getLivenessResult() != null
                    && FaceContext.getInstance().getLivenessResult().getAs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().size() > 0 &&
                    FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().get(0).getIs().size()
                    > 1) {
                param.putLong("img3_ts", FaceContext.getInstance().getLivenessResult().getAs()
                        .get(0).getIs().get(1).getT());
            }

            if (FaceContext.getInstance().getLivenessResult() != null
                    && FaceContext.getInstance().getLivenessResult().getAs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().size() > 1 &&
                    FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs().size()
                    > 0) {
                param.putLong("img4_ts", FaceContext.getInstance().getLivenessResult().getAs()
                        .get(1).getIs().get(0).getT());
            }

            if (FaceContext.getInstance().getLivenessResult() != null
                    && FaceContext.getInstance().getLivenessResult().getAs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().size() > 1 &&
                    FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs() != null
                    && FaceContext.getInstance().getLivenessResult().getAs().get(1).getIs().size()
                    > 1) {
                param.putLong("img5_ts", FaceContext.getInstance().getLivenessResult().getAs()
                        .get(1).getIs().get(1).getT());
            }
            param.putInt("retry_tt", FaceContext.getInstance().getStage());
            CrashReporter.getInstance().reportEvent("10014", param);
            if (faceParams.getParams().getBoolean("enableRecap", false)) {
                LogUtil.debug(TAG, "... FaceRecapDetector.getInstance().getRecapResult");
                FaceRecapDetector.getInstance().getRecapResult(new FaceRecapDetector.RecapCallback() {
                    @Override
                    public void onResult(int retCode, float[] score, String log) {
                        LogUtil.debug(TAG, "... FaceRecapDetector.getInstance().getRecapResult " +
                                "onResult ret=" + retCode + ", recapScores=" + score);
                        FaceContext.getInstance().getLivenessResult().setRecapResult(retCode);
                        FaceContext.getInstance().getLivenessResult().setRecapScore(score);
                        FaceContext.getInstance().getLivenessResult().setRecapLog(log);
                        FaceContext.getInstance().getLivenessResult().setRecapFrames
                                (FaceRecapDetector.getInstance().getFrameCount());
                        if (FaceRecapDetector.getInstance().getFrameCount() > 0) {
                            FaceContext.getInstance().getLivenessResult().setRecapAvgTime((int)
                                    (FaceRecapDetector.getInstance().getTotalTime()
                                            / FaceRecapDetector.getInstance().getFrameCount()));
                        }
                        //翻拍不通过
                        boolean recapFail = false;
                        // Recap fails only when recapThreshold is present and the first score is
                        // strictly above it; with a threshold of 60, a score of 61 fails and 60
                        // passes.
                        if (faceParams.getParams().getBoolean("enableRecap", false)) {
                            if (faceParams.getParams().containsKey("recapThreshold")) {
                                if (score != null && score.length > 0) {
                                    if (score[0] > faceParams.getParams().getFloat
                                            ("recapThreshold", 60f)) {
                                        recapFail = true;
                                    }
                                }
                            }
                        }
                        boolean reflectFail = false;
                        // Reflect counts as failed when its result is nonzero and no positive
                        // adjust code explains it.
                        if (faceParams.getParams().getBoolean("enableReflect", false)) {
                            if (FaceContext.getInstance().getLivenessResult().getReflectResult()
                                    != 0
                                    && FaceContext.getInstance().getLivenessResult().getReflectAdjustCode() <= 0) {
                                reflectFail = true;
                            }
                        }
                        LogUtil.debug(TAG, "... FaceContext.i().getLivenessResult()=" + FaceContext
                                .getInstance().getLivenessResult());
                        LogUtil.debug(TAG, "[doDetectSuccess] ... xxxxxxxxxxxxxxxxxxxxxxx" +
                                "+++++++++++++++ checkfaile: " + faceParams.getParams().getInt
                                ("actionWhileCheckFail", -1));
                        LogUtil.debug(TAG, "[doDetectSuccess] ... xxxxxxxxxxxxxxxxxxxxxxx" +
                                "+++++++++++++++ isFail: " + (recapFail || reflectFail));
                        // Fallback plan: an actionWhileCheckFail of 0 or more rewrites the params
                        // in place to that action count (and to strategyWhileCheckFail when
                        // present), disables reflect and sets actionWhileCheckFail back to -1, so
                        // the fallback can happen only once. Adjust is skipped when actions
                        // remain, the strategy is rebuilt and detection restarts.
                        if (faceParams.getParams().getInt("actionWhileCheckFail", -1)
                                >= 0 && (recapFail || reflectFail)) {
                            //需要动作了
                            int bak = faceParams.getParams().getInt("actionWhileCheckFail", -1);
                            faceParams.getParams().putInt("KEY_ACTION_COUNT", bak);
                            if (faceParams.getParams().containsKey("strategyWhileCheckFail")) {
                                faceParams.getParams().putIntArray("K_STRATEGY", faceParams.getParams().getIntArray
                                        ("strategyWhileCheckFail"));
                            }
                            faceParams.getParams().putBoolean("enableReflect", false);
                            faceParams.getParams().putInt("actionWhileCheckFail", -1);
                            if (faceParams.getParams().getInt("KEY_ACTION_COUNT", 0) > 0) {
                                faceParams.getParams().putBoolean("KEY_STEP_ADJUST", false);
                            }
                            actionStrategy = DetectorFactory.createActionStrategy(faceParams);
                            LogUtil.debug(TAG, "[doDetectSuccess] ... xxxxxxxxxxxxxxxxxxxxxxx" +
                                    "+++++++++++++++");
                            startFaceDetect();
                            return;
                        } else {
                            // recapMode 0 makes a recap failure fatal with 1063; other modes let
                            // it through to success with the recap data recorded.
                            if (faceParams.getParams().getInt("recapMode", 1) == 0 &&
                                    recapFail) {
                                //需要重新进行
                                if (faceParams.getParams().getInt("recapMode", 1) == 0) {
                                    LogUtil.debug(TAG, "... onDetectError(FaceDetect" +
                                            ".FACE_ERROR_RECAP_FAIL);");
                                    reportError(1063);
                                    return;
                                }
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onDetectSuccess();
                                }
                                sendResponse(0);
                            }
                        });
                    }
                });
            } else {
                // Posted with no delay so the listener and the result callback run on the main
                // looper after this method has returned.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDetectSuccess();
                        }
                        sendResponse(0);
                    }
                }, 0);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            sendResponse(200);
        }
        LogUtil.debug(TAG, "[doDetectSuccess] ... end");
    }

    private boolean isEyeOpen(DetectInfo detectInfo) {
        boolean eyeOpen = false;
        // Eye width and height are differences between fixed landmark entries: the right eye uses
        // entries 20 minus 16 and 23 minus 19, the left eye 12 minus 8 and 15 minus 11. Fewer than
        // 20 entries counts as closed.
        if (detectInfo == null || detectInfo.getLandmarks() == null || detectInfo.getLandmarks()
                .length < 20) {
            LogUtil.debug(TAG, "... isEyeOpen fail, detectInfo == null || detectInfo" +
                    ".getLandmarks() == null || detectInfo.getLandmarks().length < 20");
            return false;
        }
        int rightWidth = (int) (detectInfo.getLandmarks()[20] - detectInfo.getLandmarks()[16]);
        int rightHeight = (int) (detectInfo.getLandmarks()[23] - detectInfo.getLandmarks()[19]);

        int leftWidth = (int) (detectInfo.getLandmarks()[12] - detectInfo.getLandmarks()[8]);
        int leftHeight = (int) (detectInfo.getLandmarks()[15] - detectInfo.getLandmarks()[11]);
        // An eye counts as open when its height times 7 exceeds its width. With a width of 70: a
        // height of 11 gives 77 > 70 (open), while a height of 10 gives exactly 70 (not open).
        // Either eye is enough.
        if (leftHeight > 0 && leftHeight > 0 && leftHeight * 7
                > leftWidth || rightHeight > 0 && rightHeight > 0 && rightHeight * 7 > rightWidth) {
            eyeOpen = true;
        }
        return eyeOpen;
    }

    /**
     * Detector success callback whose return value tells the detector what to detect next. At
     * phase 10000 or later it returns DONE. Before actions it saves the best, global and local
     * images and hands off to doAdjustEnd. During actions a late KEEP_STILL success is ignored;
     * otherwise doActionEnd decides, any non-DONE result becomes AIMLESS because detectProcess
     * starts the next action after a delay, and DONE stores the frame as the result bitmap.
     */
    @Override
    public LivenessDetector.DetectType onDetectSuccess(DetectFrame result, LivenessDetector.DetectType oldType) {
        try {
            LogUtil.debug(TAG, "[onDetectSuccess] start ... --currentPhase: " + FaceContext
                    .getInstance().getActionState().getCurrentPhase());
            if (FaceContext.getInstance().getActionState().getCurrentPhase() >= 10000) {
                return LivenessDetector.DetectType.DONE;
            } else if (FaceContext.getInstance().getActionState().getCurrentPhase() < 3) {//动作之前检测
                //保存最优图片
                if (!saveQualityImage(detector)) {
                    reportError(1005);
                    return LivenessDetector.DetectType.AIMLESS;
                }
                saveGlobalImage(detector);
                saveLocalImage(detector);
                //更新阶段
                return doAdjustEnd(result);
            } else {//动作检测
                if (oldType == LivenessDetector.DetectType.KEEP_STILL) {
                    return LivenessDetector.DetectType.AIMLESS;
                }
                LivenessDetector.DetectType detectType = doActionEnd(result);
                LogUtil.debug(TAG, "[onDetectSuccess] ... end");
                if (detectType != LivenessDetector.DetectType.DONE) {
                    return LivenessDetector.DetectType.AIMLESS;
                }
                FaceContext.getInstance().setBitmap(BitmapUtil.toBitmap(FaceImageUtil
                        .getImageFromFaceFrame(result)));
                return LivenessDetector.DetectType.DONE;
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
            return LivenessDetector.DetectType.DONE;
        }
    }

    @Override
    public void onSurfaceCreated() {

    }

    /**
     * Surface errors use the same routing as detector errors, with an empty bundle.
     */
    @Override
    public void onError(int errorCode) {
        LogUtil.debug(TAG, "[onSurfaceError] start ... --errorCode: " + errorCode);
        reportError(errorCode);
        LogUtil.debug(TAG, "[onSurfaceError] ... end");
    }

    /**
     * Only sets paused; the delayed task in startFaceDetect waits for this flag before reporting
     * the session start. The size arguments are ignored.
     */
    @Override
    public void onPreviewSizeChanged(int width, int height) {
        LogUtil.debug(TAG, "[surfaceChanged] start ...");

        FaceContext.getInstance().setPaused(true);

        LogUtil.debug(TAG, "[surfaceChanged] ... end");
    }

    /**
     * Ignored once the session has finished. TIMEOUT stops the action state and audio and reports
     * 1058 in phases up to 2 or 1059 later, both fatal. Other failures: before actions the kept
     * adjust frame is dropped, in phase 4 they are ignored, and from phase 3 on they go through
     * handleMineFailure, whose returned type is set on the detector.
     */
    @Override
    public void onDetectFailed(int detectFailedType, Bundle data) {
        LogUtil.debug(TAG, "[onDetectFailed] start ... --type: " + detectFailedType);
        if (FaceContext.getInstance().getActionState().getCurrentPhase() >= 10000) {
            LogUtil.debug(TAG, "... onDetectFailed after finish");
            return;
        } else {
            if (LivenessDetector.DetectFailedType.TIMEOUT.getValue() == detectFailedType) {//超时
                CrashReporter.getInstance().reportEvent("10032", data);
                FaceContext.getInstance().getActionState().stop();//不再检测
                stopAutoAudio();//不再播放声音
                if (FaceContext.getInstance().getActionState().getCurrentPhase() <= 2) {
                    dispatchError(1058, new Bundle());
                } else {
                    dispatchError(1059, new Bundle());
                }
                return;
            } else {
                //否则其他失败进行处理
                if (FaceContext.getInstance().getActionState().getCurrentPhase() < 3) {//动作之前检测
                    LogUtil.debug(TAG, "... run  < FaceContext.PHASE_ACTION_BEGIN - failed");
                    FaceContext.getInstance().setDetectFrame(null);
                    return;
                } else if (FaceContext.getInstance().getActionState().getCurrentPhase() == 4) {
                    LogUtil.debug(TAG, "... run  = FaceContext.PHASE_ACTION_END - failed");
                    return;
                } else {
                    LogUtil.debug(TAG, "... run onDetectFailed: DetectFailedType: " +
                            detectFailedType + " phase: " + FaceContext.getInstance()
                            .getActionState().getCurrentPhase() + " everdetect: " + FaceContext.getInstance()
                            .isReady() + " mineTimes: " + FaceContext.getInstance().getActionCount
                            ());
                    if (FaceContext.getInstance().getActionState().getCurrentPhase() >= 3
                            && FaceContext.getInstance().getActionState().getCurrentPhase() < 10000) {
                        //动作过程中失败
                        changeDetectType(handleMineFailure(detectFailedType, data), false);
                    }
                }
            }
        }
        LogUtil.debug(TAG, "[onDetectFailed] ... end");
    }

    /**
     * Per-frame detector callback: increments the step counter, marks FaceContext ready on the
     * first face, starts the session when the phase is 0, and runs doFrameDetected. Afterwards a
     * finished timeout timer stops the action state and audio without reporting an error here.
     */
    @Override
    public void onFrameDetected(long step, DetectFrame result) {
        LogUtil.debug(TAG, "[onFrameDetected] start ... --time: " + step);
        if (FaceContext.getInstance().getActionState().getCurrentPhase() >= 10000) {
            return;
        }
        FaceContext.getInstance().setStep(FaceContext.getInstance().getStep() + 1);
        if (result.facesDetected() > 0) {
            LogUtil.debug(TAG, "... run onFrameDetected: phase=" + FaceContext
                    .getInstance().getActionState().getCurrentPhase() + ", facesDetected=" + result
                    .facesDetected()
                    + ",left=" + result.getFaceSize().left + ",top=" + result.getFaceSize().top +
                    ",w=" + result.getFaceSize().width() + ",h=" + result.getFaceSize().height() +
                    ",q=" + result.getDetectInfo().getFaceQuality() + ",mBlur=" + result.getDetectInfo()
                    .getMotionBlur() + ",gBlur=" + result.getDetectInfo().getGaussianBlur() +
                    ",facespeed=" + result.getDetectInfo().getFaceSpeed());
        }
        if (result != null && result.facesDetected() > 0) {
            if (!FaceContext.getInstance().isReady()) {//表示之前从未检测到人脸
                FaceContext.getInstance().setReady(true);
            }
        }
        if (FaceContext.getInstance().getActionState().getCurrentPhase() == 0) {
            doDetectStart();
        }
        doFrameDetected(result);
        if (timeoutTimer.isFinished()) {
            LogUtil.i("isTimeOut true");
            FaceContext.getInstance().getActionState().stop();//不再检测
            stopAutoAudio();//不再播放声音
        }
        LogUtil.debug(TAG, "[onFrameDetected] ... end");
    }

    /**
     * Feeds the shake detector only while the action state runs; checkFrame reads its isShaking
     * result.
     */
    public void onSensorChanged(SensorEvent sensorEvent) {
        LogUtil.debug(TAG, "[onSensorChanged] start ...");
        if (FaceContext.getInstance().getActionState().isRunning()) {
            motionChecker.onSensorChanged(sensorEvent);
        }
        LogUtil.debug(TAG, "[onSensorChanged] ... end");
    }

    public void setListener(FaceLivenessListener listener) {
        LogUtil.debug(TAG, "[setListener] start ...");
        this.listener = listener;
        LogUtil.debug(TAG, "[setListener] ... end");
    }

    public void setMediaPlayer(SoundPlayer mediaManager) {
        LogUtil.debug(TAG, "[setMediaService] start ...");
        this.mediaPlayer = mediaManager;
        LogUtil.debug(TAG, "[setMediaService] ... end");
    }

    /**
     * Camera entry point. A null buffer reports fatal 1073. Frames go to the detector only while
     * the action state runs, more than 200 ms after the session start time and before phase 10000.
     * Every frame, detected or not, is then offered to doDetectContinue.
     */
    @Override
    public void onPreviewFrame(byte[] yuv, Camera camera) {
        try {
            if (yuv == null) {
                LogUtil.e("+++++++---------- yuv is null");
                reportError(1073);//相机异常
                return;
            }
            LogUtil.debug(TAG, "[onPreviewFrame] start ...");
            // The preview size is read once per session; startFaceDetect clears it so the next
            // session reads it again.
            if (previewSize == null) {
                previewSize = camera.getParameters().getPreviewSize();
            }
            LogUtil.debug(TAG, "[onPreviewFrame] +++++++++++----------------" +
                    "---- isRunning: " + FaceContext.getInstance().getActionState().isRunning());
            boolean allowDetect = false;
            LogUtil.debug(TAG, "[onPreviewFrame] +++++++++++----------------" +
                    "---- time:" + (System.currentTimeMillis() - FaceContext
                    .getInstance().getLivenessResult().getBt()
                    > 200));
            LogUtil.debug(TAG, "[onPreviewFrame] +++++++++++----------------" +
                    "---- Phase:" + (FaceContext.getInstance().getActionState().getCurrentPhase() <
                    10000));
            LogUtil.debug(TAG, "[onPreviewFrame] +++++++++++----------------" +
                    "---- getCurrentPhase:" + FaceContext.getInstance().getActionState().getCurrentPhase());
            LogUtil.debug(TAG, "[onPreviewFrame] +++++++++++----------------" +
                    "---- FaceContext.PHASE_FINISH:10000");
            if (FaceContext.getInstance().getActionState().isRunning() && System
                    .currentTimeMillis() - FaceContext.getInstance().getLivenessResult()
                    .getBt() > 200 && FaceContext.getInstance().getActionState().getCurrentPhase()
                    < 10000
                    ) {
                allowDetect = true;
                LogUtil.debug(TAG, "... run yuv width: " + previewSize.width + " height: " +
                        previewSize.height + " rotationAngle: " + FaceContext.getInstance()
                        .getActionState().getRotationAngle());
                if (FaceAuthConstants.debugEnabled) {
                    recordImageHistory(yuv, previewSize.height, previewSize.width, FaceContext
                            .getInstance().getActionState().getRotationAngle());
                }
                // A false return is only logged; detection results arrive through the detector's
                // callbacks.
                if (!detector.doDetect(yuv, previewSize.width, previewSize.height,
                        FaceContext.getInstance().getActionState().getRotationAngle())) {
                    LogUtil.debug(TAG, "... run onPreviewFrame doDetect failed");
                }
                LogUtil.debug(TAG, "... run mDetector.doDetect end");
            }

            int angle = FaceContext.getInstance().getActionState().getRotationAngle();
            int imageWidth = previewSize.width;
            int imageHeight = previewSize.height;
            // For frames sent to detection at 90 or 270 degrees, width and height are swapped and
            // the angle becomes 0 for doDetectContinue; a 640x480 preview at 90 becomes 480x640 at
            // 0. Other frames keep the preview size and angle.
            if (allowDetect) {
                if (angle == 90 || angle == 270) {
                    imageWidth = previewSize.height;
                    imageHeight = previewSize.width;
                    angle = 0;
                }
            }
            doDetectContinue(yuv, imageWidth, imageHeight, angle);

            LogUtil.debug(TAG, "[onPreviewFrame] ... end");
        } catch (Throwable throwable) {
            LogUtil.error(TAG, throwable);
            CrashReporter.getInstance().reportError(throwable);
        }
    }

    @Override
    public void onSurfaceDestroyed() {

    }

    @Override
    public void onTick(int time) {

    }

    /**
     * Detector errors, like onMessage below, go straight to dispatchError and share its fatal and
     * warning tables.
     */
    @Override
    public void onError(int errorcode, Bundle data) {
        LogUtil.debug(TAG, "[onError] start ... --errorCode: " + errorcode + " data: " +
                data);
        dispatchError(errorcode, data);
        LogUtil.debug(TAG, "[onError] ... end");
    }

    @Override
    public void onCameraReady() {

    }

    /**
     * Message codes are routed as errors, so a code outside both tables is only logged.
     */
    @Override
    public void onMessage(int action, Bundle data) {
        LogUtil.debug(TAG, "[onMessage] start ... --msgCode: " + action + " message: " +
                data);
        dispatchError(action, data);
        LogUtil.debug(TAG, "[onMessage] ... end");
    }

    /**
     * Returns false when the CPU lacks NEON. Otherwise it builds the detector's init bundle: a
     * valid region of 0.1 to 0.9 when recognition runs with fewer than two actions, the action,
     * occlusion and recap flags, the reflect distance threshold when set, the K_LESS_IMAGE
     * settings, face region bounds and an optional maxEyeDis. It then returns true even when
     * detector init fails or the params are missing, so callers must check isInitSuccess.
     */
    public boolean init() {
        LogUtil.debug(TAG, "[init] start ...");
        initialized = false;
        Bundle params = new Bundle();
        if (!CpuUtil.supportsNeon()) {
            initialized = false;
            return false;
        }
        if (faceParams != null && faceParams.getParams() != null) {
            int actionCount = faceParams.getParams().getInt("KEY_ACTION_COUNT", 2);
            if (faceParams.getParams().getBoolean("K_FACE_R_ENABLE", false)
                    && actionCount < 2) {
                params.putFloat("validRegionTop", 0.1f);
                params.putFloat("validRegionBottom", 0.9f);
            }

            params.putBoolean("K_DETECT_WRONG_ACTION", faceParams.getParams()
                    .getBoolean("K_DETECT_WRONG_ACTION", true));
            params.putBoolean("detectOcclusion", faceParams.getParams().getBoolean("detectOcclusion", true));
            params.putBoolean("enableRecap", faceParams.getParams()
                    .getBoolean("enableRecap", false));
            if (faceParams.getParams().getBoolean("enableReflect", false)
                    && faceParams.getParams().containsKey("reflectDistanceThreshold")) {//反光时检测远近
                params.putFloat("reflectDistanceThreshold", faceParams
                        .getParams().getFloat("reflectDistanceThreshold"));
            }
            params.putBoolean("K_LESS_IMAGE_MODE", faceParams.getParams()
                    .getBoolean("K_LESS_IMAGE_MODE"));
            params.putInt("K_LESS_IMAGE_SIZE", faceParams.getParams()
                    .getInt("K_LESS_IMAGE_SIZE"));
            params.putFloat("validFaceRegionTop", faceParams.getParams()
                    .getFloat("validFaceRegionTop"));
            params.putFloat("validFaceRegionRight",
                    faceParams.getParams().getFloat("validFaceRegionRight"));
            params.putFloat("validFaceRegionBottom",
                    faceParams.getParams().getFloat("validFaceRegionBottom"));
            params.putFloat("validFaceRegionLeft", faceParams.getParams()
                    .getFloat("validFaceRegionLeft"));
            if (faceParams.getParams().containsKey("maxEyeDis")) {
                params.putFloat("maxEyeDis", faceParams.getParams()
                        .getFloat("maxEyeDis"));
            }
            // A failed init is tried once more; the last attempt's result is what initialized
            // records, and 1009 is reported only when a listener is set.
            boolean isInitSuc = detector.init(context, params);
            if (!isInitSuc) {//try again
                isInitSuc = detector.init(context, params);
            }
            if (!isInitSuc && listener != null) {
                reportError(1009);
                LogUtil.debug(TAG, "... face detect error: init");
            }
            initialized = isInitSuc;
            LogUtil.debug(TAG, "[init] ... end --isInitSuc: " + isInitSuc);
        }
        return true;
    }

    public boolean isInitSuccess() {
        return initialized;
    }

    /**
     * Generates KEY_ACTION_COUNT actions (default 2) and stores them in the action state. When
     * adjust is disabled, the first action is replaced by its STILL variant, so [MOUTH, POS_YAW]
     * becomes [MOUTH_STILL, POS_YAW] and every pitch type becomes PITCH_STILL.
     */
    public void genStrategy() {
        LogUtil.debug(TAG, "[genStrategy] start ...");
        List<LivenessDetector.DetectType> actionList = actionStrategy.generateActions
                (getFaceParams().getParams().getInt("KEY_ACTION_COUNT", 2));
        //stepStrategy 第一步 将换成成 STILL动作
        if (!getFaceParams().getParams().getBoolean("KEY_STEP_ADJUST", true)
                && actionList.size() > 0) {
            LivenessDetector.DetectType firstAction = actionList.get(0);
            if (firstAction == LivenessDetector.DetectType.BLINK) {
                firstAction = LivenessDetector.DetectType.BLINK_STILL;
            } else if (firstAction == LivenessDetector.DetectType.MOUTH) {
                firstAction = LivenessDetector.DetectType.MOUTH_STILL;
            } else if (firstAction == LivenessDetector.DetectType.POS_YAW) {
                firstAction = LivenessDetector.DetectType.YAW_STILL;
            } else if (firstAction == LivenessDetector.DetectType.POS_PITCH || firstAction
                    == LivenessDetector.DetectType.POS_PITCH_UP || firstAction == LivenessDetector
                    .DetectType.POS_PITCH_DOWN) {
                firstAction = LivenessDetector.DetectType.PITCH_STILL;
            }
            actionList.set(0, firstAction);
        }
        FaceContext.getInstance().getActionState().setActions(actionList);
        LogUtil.debug(TAG, "[genStrategy] ... end");
    }

    /**
     * Starts or restarts a session: resets the timer and FaceContext's strategy, starts the action
     * state, creates a fresh LivenessResult with ids, an empty Qi, a new encryption key and a
     * timestamp log id, resets the detector to AIMLESS and starts recap when enabled. It then
     * posts a task that waits for onPreviewSizeChanged to set paused and, once it has, reports the
     * session start.
     */
    public void startFaceDetect() {
        LogUtil.debug(TAG, "[startFaceDetect] start ...");
        previewSize = null;
        timeoutTimer.reset();
        FaceContext.getInstance().resetKeepStrategy();
        FaceContext.getInstance().getActionState().start();//进行检测阶段
        timeoutTimer.start();
        faceRects.clear();

        LivenessResult livenessResult = new LivenessResult();
        livenessResult.setBt(System.currentTimeMillis());
        livenessResult.setAid(getFaceParams().getAppID());
        livenessResult.setDid(getFaceParams().getDeviceID());
        livenessResult.setSid(getFaceParams().getSceneID());
        livenessResult.setUid(getFaceParams().getUserID());
        livenessResult.setQi(new ImageResult());
        livenessResult.setK(generateImageKey());
        // create log id
        livenessResult.setLid(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
        FaceContext.getInstance().setLivenessResult(livenessResult);
        changeDetectType(LivenessDetector.DetectType.AIMLESS, true);
        if (faceParams.getParams().getBoolean("enableRecap", false)) {
            FaceRecapDetector.getInstance().start();
        }

        // The polling loop runs inside this main-looper task, so the main thread sleeps between
        // checks for up to 50 x 100 ms = 5000 ms.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    final int delay = 100;
                    int count = 0;
                    while (count < 50 && !FaceContext.getInstance().isPaused()) {
                        Thread.sleep(delay);
                        count++;
                    }
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, e);
                }

                if (FaceContext.getInstance().isPaused()) {
                    recordStartLiveness();
                }
            }
        }, 100);
        LogUtil.debug(TAG, "[startFaceDetect] ... end");
    }

    /**
     * Counts a retry on the current result and raises the stage; once the stage exceeds
     * K_RT_THRESHOLD it reports fatal 1024 instead of restarting. For example, with threshold 3
     * and stage 3 before the call, the stage becomes 4 and 1024 is reported.
     */
    public void restartDetect() {
        LogUtil.debug(TAG, "[restartDetect] start ...");
        FaceContext.getInstance().getLivenessResult().increaseRetryTime();
        LogUtil.debug(TAG, "... restartFaceDetect, livenessResult.rt=" +
                FaceContext.getInstance().getLivenessResult().getRt());
        FaceContext.getInstance().setStage(FaceContext.getInstance().getStage() + 1);
        if (FaceContext.getInstance().getStage() > getFaceParams().getParams()
                .getInt("K_RT_THRESHOLD")) {
            reportError(1024);
            return;
        }
        LogUtil.debug(TAG, "[restartDetect] ... xxxxxxxxxxxxxxxxxxxxxxx+++++++++++++++");
        startFaceDetect();
        LogUtil.debug(TAG, "[restartDetect] ... end");
    }

    /**
     * Stops the action state, the timeout timer and the auto audio loop, then calls start on the
     * media player; dispatchError calls it for every fatal code and destroy calls it too.
     */
    public void stopDetect() {
        LogUtil.debug(TAG, "[stopDetect] start ...");
        try {
            FaceContext.getInstance().getActionState().stop();
            if (timeoutTimer != null) {
                timeoutTimer.stop();
            }
            stopAutoAudio();
            if (mediaPlayer != null) {
                mediaPlayer.start();
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
            CrashReporter.getInstance().reportError(e);
        }
        LogUtil.debug(TAG, "[stopDetect] ... end");
    }

    /**
     * Clears the frame caches, stops detection, releases the detector and quits the recognize
     * thread, then drops the listener, player, auth context and auto audio runnable.
     */
    public void destroy() {
        LogUtil.debug(TAG, "[destroy] start ...");
        clearFrameCaches();
        stopDetect();

        if (detector != null) {
            detector.release();
            detector = null;
        }
        FaceContext.getInstance().getActionState().release();
        authContext = null;
        mediaPlayer = null;
        if (timeoutTimer != null) {
            timeoutTimer.setListener(null);
        }
        if (recognizeThread != null) {
            recognizeThread.quit();
        }
        autoAudioRunnable = null;
        listener = null;
        LogUtil.debug(TAG, "[destroy] ... end");
    }

    /**
     * 音频
     */
    enum ActionSound {
        /**
         * Each constant carries the raw audio resource that getAudioResource hands to playAudio.
         */
        BLINK(R.raw.face_blink),
        MOUTH(R.raw.face_open_mouth),
        POS_PITCH_DOWN(R.raw.face_pitch_up),
        POS_PITCH_UP(R.raw.face_pitch_up),
        POS_YAW(R.raw.face_yaw_left_right);

        int rawResId;

        ActionSound(int rawId) {
            this.rawResId = rawId;
        }

        public int getRaw() {
            return rawResId;
        }
    }

    /**
     * 监听接口
     */
    public interface FaceLivenessListener {
        /**
         * Listener methods run on whichever thread raised the event; onDetectSuccess is always
         * posted to the main looper, and onActionStart runs there when detectProcess schedules the
         * next action.
         */
        void onDetectStart2();

        void onAdjustStart();

        void onFrameDetected(DetectFrame result);

        void onAdjustEnd();

        /**
         * stepIndex is the action state's index at start; event 10006 reports the same index plus
         * one.
         */
        void onActionStart(LivenessDetector.DetectType nextActionType, int stepIndex, int
                totalStepCount);

        void onActionEnd(LivenessDetector.DetectType currentActionType, int stepIndex, int
                totalStepCount);

        void onRecognizeStart();

        void onReflectDetectStart();

        void onDetectSuccess();

        /**
         * Receives only fatal codes, and only after stopDetect has run.
         */
        void onError(int errorCode, Bundle data);

        /**
         * Receives only codes from isWarningCode, such as checkFrame's 1004, 1060 and 1008.
         */
        void onWarning(int action, Bundle data);
    }
}
