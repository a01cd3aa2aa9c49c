/*
 * Runs a camera effect pipeline with a CPU side and a GL side that share face data. onFrameBack
 * copies each preview frame to NV21 and hands it to a single-thread pool, which runs face
 * detection and an optional one-shot scene recommendation and publishes a native face buffer under
 * faceInfoLock. On the GL thread, onTextureIdBack renders each preview texture through a
 * MediaChainEngine set up with skin, face-shape, filter, makeup and sticker-material settings,
 * passing it a private copy of that face buffer, and then through the object-tracking overlay.
 * Still pictures go through processPictureOnGL, which uploads the bitmap, rotates it with
 * RotationRenderer, beautifies it with a freshly built engine and face data from
 * detectFaceInPicture or preTakePicture, passes the texture to a PictureCallback and then frees
 * every GL resource it used. While a picture with a sticker is being taken, preview textures are
 * preprocessed by STGLRender and rendered by a separate pictureEngine.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.biz.camera.view.EffectFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.bean.MakeupConfig;
import com.alibaba.android.luffy.biz.effectcamera.bean.RbNativeFaceInfo;
import com.alibaba.android.luffy.biz.effectcamera.bean.StickerConfig;
import com.alibaba.android.luffy.biz.effectcamera.listener.DetectResultListener;
import com.alibaba.android.luffy.biz.effectcamera.listener.StickerRecordCallback;
import com.alibaba.android.luffy.biz.effectcamera.listener.FodderCallback;
import com.alibaba.android.luffy.biz.effectcamera.listener.PictureCallback;
import com.alibaba.android.luffy.biz.effectcamera.glutils.STGLRender;
import com.alibaba.android.luffy.biz.effectcamera.glutils.GlUtil;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.io.DownloadDirectories;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.fastjson.JSON;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.taobao.android.alinnkit.core.AliNNFlipType;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.entity.NativeFaceInfo;
import com.taobao.android.alinnkit.net.FaceDetectionNet;
import com.taobao.android.librace.MediaChainEngine;
import com.taobao.android.librace.Texture2D;
import com.taobao.android.librace.exception.InitializationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Subscription;

public class EffectCameraProcessor {
    private static final String SCENE_LANDSCAPE = "scene_landscape";
    private static final String SCENE_PETS = "scene_pets";
    private static final String SCENE_FOODS = "scene_foods";
    public static final String SCENE_DEFAULT = "scene_default";
    private final String tag = "AliMediaUtils";
    /**
     * Passed to renderTexture for still pictures, so the engine output keeps the picture texture's
     * own orientation instead of a camera transform.
     */
    private final float[] identityMatrix = new float[]{
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    private final int faceLimit = 5;

    /**
     * Held weakly so that this processor does not keep the Activity alive after it is destroyed.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Last texture id produced by renderFrame; kept across frames so that a null autoGenOutTexture
     * result returns the previous output rather than an invalid id.
     */
    private int outputTextureId;

    //render
    private volatile MediaChainEngine beautyEngine;
    /**
     * Texture id that the current engine was built from; createEngine writes it for picture
     * engines too, so renderEngine rebuilds when the preview texture differs from whatever texture
     * was used last.
     */
    private int lastEngineTexture;
    /**
     * Separate from lastFaceInfo; rendering reads none of the objects held in these two fields
     * directly.
     */
    private RbNativeFaceInfo pendingFaceInfo = new RbNativeFaceInfo();
    /**
     * Result of the most recent preview detection; its native buffer is released before the field
     * is replaced and again in onDestroy.
     */
    private RbNativeFaceInfo lastFaceInfo = new RbNativeFaceInfo();
    /**
     * Together with lastTextureWidth, records the second and third arguments of the renderEngine
     * call that built beautyEngine; from onTextureIdBack these are the texture width and height,
     * and a change in either forces a rebuild.
     */
    private int lastTextureHeight;
    private int lastTextureWidth;
    /**
     * Size of the last CPU frame, written by the detection worker and read on the GL thread to
     * scale face coordinates into texture space.
     */
    private int frameHeight, frameWidth;
    /**
     * Configuration of the current STGLRender; releasePreProcessor resets width and height to 0
     * and facing to -1, so the next ensurePreprocessor call cannot match and rebuilds.
     */
    private int cachedFacing;
    private boolean cachedFlipFlag;
    private int cachedWidth;
    private int cachedHeight;
    /**
     * Size of the half-scale bitmap that detectFaceInPicture ran detection on;
     * processPictureOnGL's makeup path passes it on as the detection size for applyScaledFaceInfo.
     */
    private int pictureHeight, pictureWidth;

    //FaceDetect
    private byte[] nv21Data; //for Detect
    /**
     * Video-mode detector; it stays null if loading fails, and onFrameBack then retries initialize
     * on every frame and skips detection.
     */
    private FaceDetectionNet faceDetector;
    /**
     * Reports from the last detection; onFrameProcessed reads them to choose between a face result
     * and scene detection.
     */
    private FaceDetectionReport[] faceReports;
    /**
     * Size of the last GL texture, used to reset the object tracker's region when an object
     * sticker is selected.
     */
    private volatile int textureWidth;
    private volatile int textureHeight;
    /**
     * Used only by inferFaceNative, not by the main detection path, which locks faceInfoLock.
     */
    private Object faceLock = new Object();

    //ui
    private SurfaceView surfaceView;
    /**
     * Created in init; every use checks for null because init may not have run yet.
     */
    private ObjectTrackOverlay objectTracker;
    private DetectResultListener detectListener;

    //camera
    private AliyunIRecorder recorder;
    /**
     * Written by onFrameBack on the camera callback thread and read on the GL thread, hence
     * volatile.
     */
    private volatile AliyunCameraInfo cameraInfo;
    private StickerRecordCallback stickerRecordingListener;
    private boolean pendingCapture = false;
    /**
     * Guards the native face buffer addresses shared by the detection worker and GL rendering, and
     * serialises makeup changes with engine updates.
     */
    private Object faceInfoLock = new Object();
    /**
     * Native copy of the latest preview detection; an address of 0 means no buffer, and each
     * non-zero address is freed with its size before being replaced.
     */
    private long faceBufferAddr = 0;
    private long faceBufferSize = 0;
    /**
     * Per-render copy of faceBufferAddr handed to the engine, so that the worker can replace
     * faceBufferAddr without freeing memory the engine is still using.
     */
    private long rotFaceBufferAddr = 0;
    private long rotFaceBufferSize = 0;
    /**
     * Face data for the still picture, taken either from the preview (preTakePicture) or from
     * detection on the picture itself; its presence decides whether processPictureBeauty does
     * anything.
     */
    private long pictureBufferAddr = 0;
    private long pictureBufferSize = 0;
    private volatile AtomicBoolean hasFace = new AtomicBoolean(false);

    // Component
    private CameraAccelerometer accelerometer;
    /**
     * Used only on the GL thread; each rotation helper destroys and re-creates its texture at the
     * requested size before drawing.
     */
    private RotationRenderer rotationRenderer;
    private STGLRender preProcessor;

    /**
     * Set by init; onFodderItemSelected calls it without a null check, so init must run first.
     */
    private FodderCallback stickerListener;
    /**
     * Material currently added to beautyEngine; renderEngine and renderNewEngine add it again
     * whenever they build a new engine.
     */
    private String stickerPath;
    /**
     * Guarded by filterLock because createEngine reads it while building an engine; the next
     * engine picks up a changed filter.
     */
    private FilterItemRemoteBean filterItem;
    /**
     * 0 means no sticker, 1 a face sticker and 3 an object-tracking sticker, as set by
     * onFodderItemSelected; stickerFrameInterval also handles 2.
     */
    private int stickerType = 0;
    private Object stickerLock = new Object();
    private volatile AtomicBoolean stickerEnabled = new AtomicBoolean(false);
    private FodderItemBean currentFodder;
    private Object materialLock = new Object();
    /**
     * Parsed from the sticker's info.json; null when the sticker has none or parsing failed.
     */
    private StickerConfig stickerConfigCurrent;
    /**
     * While set, onFrameBack skips detection, preview textures are preprocessed into
     * pictureEngine, and the device direction stays at pictureDirection.
     */
    private AtomicBoolean takingPictureWithSticker = new AtomicBoolean(false);
    /**
     * Counts GL frames since picture mode started; compared against stickerFrameInterval to flag
     * which frames go into the recording.
     */
    private int stickerFrameCounter = 0;
    /**
     * Becomes true once the recording listener reports a start; after that the listener is not
     * called again until picture mode is entered again.
     */
    private volatile boolean stickerRecordingStarted;
    private volatile int pictureDirection;

    private MakeupItemBean makeupItem;
    private MakeupConfig makeupConfig;
    private String makeupMaterialPath;

    // native beauty resources
    private FilterParamsManager beautyParams = FilterParamsManager.getInstance();
    private float skinProgressDefault = 0.0f;
    /**
     * Percent progress stored as a fraction, for example 40 becomes 0.4; these feed beauty params
     * 4 and 5 in applyBeautyParams.
     */
    private float skinProgress1 = beautyParams.getSkinProgress(1) * 0.01f, skinProgress2 = beautyParams.getSkinProgress(2) * 0.01f;
    private final float defaultBeautyBlend = 0.4f, defaultBeautyMix = 0.3f;
    /**
     * skinSmoothLevel goes to beauty param 1 and skinWhitenLevel to beauty param 3, which matches
     * the types used in updateSkinParams.
     */
    private float skinSmoothLevel = beautyParams.getSkinProgress(0) * 0.01f;
    private float skinWhitenLevel = beautyParams.getSkinProgress(3) * 0.01f;
    /**
     * These hold raw progress from the store until setFaceProgress converts them to engine values;
     * createEngine runs that conversion through resetFaceParams for every new engine.
     */
    private float faceProgressNormal = beautyParams.getFaceProgress(FilterParamsManager.FACE_TYPE_NORMAL);
    private float faceProgressLong = beautyParams.getFaceProgress(FilterParamsManager.FACE_TYPE_LONG);
    private float faceProgressCircle = beautyParams.getFaceProgress(FilterParamsManager.FACE_TYPE_CIRCLE);
    private float faceShapeValue8 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_EYE);
    private float faceShapeValue2 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_THIN_FACE);
    private float faceShapeValue3 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_SMALL_FACE);
    private float faceShapeValue1 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_NARROW_FACE);
    private float faceShapeValue4 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_LOWER_JAW);
    private float faceShapeValue14 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_NOSE_THIN);
    private float faceShapeValue20 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_LIP_HEIGHT);
    private float faceShapeValue18 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_LIP_WIDTH);
    private float faceShapeValue21 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_PHILTRUM);
    private float faceShapeValue7 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_THIN_MANDIBLE);
    private float faceShapeValue0 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_CUT_CHEEK);
    private float faceShapeValue6 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_THIN_JAW);

    /**
     * Filter blend passed as beauty param 6; setFilterStyle sets it from the item's percent
     * intensity.
     */
    private float filterIntensity = 0.5f;
    private float makeupIntensity = 0.1f;
    /**
     * Computed by updateMakeupIntensity from the item's own intensity and the slider position.
     */
    private float maleMakeupProgress = 0;

    private Object filterLock = new Object();
    /**
     * Texture produced by STGLRender in sticker-picture mode; -1 means no preprocessing has run,
     * and a value of 0 or more routes frames through renderNewEngine.
     */
    private volatile int preprocessResult = -1;
    private AliyunImageInfo lastImageInfo;
    /**
     * Direction used when no accelerometer was supplied.
     */
    private final int defaultDir = 1;
    private AtomicBoolean makeupActive = new AtomicBoolean(false);

    /**
     * Passed to updateFaceInfo as the frame index whenever a face buffer exists.
     */
    private int faceFrameIndex = 0;
    private Map<Integer, String> labelMap = new HashMap<>();
    private AtomicBoolean dumpRequested = new AtomicBoolean(false);
    private TextureDumpListener dumpListener;

    /**
     * Zeroed, together with labelMap, by resetFaceCounters.
     */
    private volatile AtomicInteger cpuFrameCounter = new AtomicInteger(0);
    private volatile AtomicInteger gpuFrameCounter = new AtomicInteger(0);
    private volatile EffectFrameLayout.FpsMonitorListener fpsListener;
    private boolean fpsEnabled = false;
    private Object fpsLock = new Object();
    /**
     * Index 0 is the GPU frame window, 1 the CPU frame window and 2 the secondary window; each
     * holds the window start time and its frame count.
     */
    private volatile long fpsTimestamps[] = new long[3];
    private volatile int fpsCounts[] = new int[3];


    // Properties
    private volatile boolean isRecommendDetect = false;
    private volatile boolean canAIRecommend = false;
    private AtomicBoolean aiDetectEnabled = new AtomicBoolean(true);
    /**
     * The reference can be replaced by setIsRecording, so that this class reads the caller's own
     * flag.
     */
    private AtomicBoolean recordingActive = new AtomicBoolean(false);
    private AtomicBoolean recordingFace = new AtomicBoolean(false);
    private AtomicBoolean faceShapeEnabled = new AtomicBoolean(true);
    private rx.Subscription aiDetectSubscription;
    private String segmentModelDir;
    private String recognitionModelDir;
    /**
     * Consumed once by applyObjectTracking, which passes it on to the tracker.
     */
    private AtomicBoolean resetEnvPending = new AtomicBoolean(false);
    /**
     * Set before a frame is handed to the worker and cleared after processing, so at most one
     * frame is in flight and later frames are dropped.
     */
    private volatile boolean frameBusy = false;
    /**
     * Set by processPictureBeauty and cleared when processPictureOnGL cleans up; while set,
     * preview textures pass through untouched so the preview does not use the engine that belongs
     * to the picture.
     */
    private volatile boolean pictureBusy = false;


    /**
     * Only stores the collaborators; the face detector, tracker and callbacks are set up by init.
     */
    public EffectCameraProcessor(Activity activity, AliyunIRecorder mAliYunRecorder, SurfaceView mSurfaceView,
                                 CameraAccelerometer mAccelerometer) {
        this.activityRef = new WeakReference<>(activity);
        this.recorder = mAliYunRecorder;
        this.surfaceView = mSurfaceView;
        this.accelerometer = mAccelerometer;

        rotationRenderer = new RotationRenderer();
    }

    /**
     * The tracker draws on the given SurfaceView and reports touches on tracked objects to the
     * preview listener.
     */
    private void initObjectTracker(CameraPreview.PreviewListener listener) {
        objectTracker = new ObjectTrackOverlay(surfaceView);
        objectTracker.setObjectTouchListener(listener);
    }

    private void copyRaceModels(Activity activity) {
        /*
         * Copies the RACE model files from the assets to the sdcard directories.
         */
        String raceObjectKey = "race_res/";
        // Nothing is copied and the model directory fields stay null when no activity is given.
        if (activity == null) {
            return;
        }

        segmentModelDir = DownloadDirectories.getRaceSegmentDir();
        com.taobao.android.librace.TextureUtil.copyFilesFromAssets(RBApplication.getInstance(), raceObjectKey + "models/segment", segmentModelDir);

        recognitionModelDir = DownloadDirectories.getRaceRecognitionDir();
        com.taobao.android.librace.TextureUtil.copyFilesFromAssets(RBApplication.getInstance(), raceObjectKey + "models/ImageRecognition", recognitionModelDir);
    }

    /**
     * Frees the previous per-render copy and then copies the latest detection buffer, so the
     * engine works on memory the worker cannot free while a frame is rendered.
     */
    private void applyFaceInfo(MediaChainEngine engine, int rotationNow, int flipNow) {
        if (rotFaceBufferAddr > 0) {
            NativeFaceInfo.releaseCopyBuffer(rotFaceBufferAddr, (int) rotFaceBufferSize);
            rotFaceBufferAddr = 0;
            rotFaceBufferSize = 0;
        }
        if (faceBufferAddr > 0) {
            rotFaceBufferSize = faceBufferSize;
            rotFaceBufferAddr = NativeFaceInfo.copyNativeInfo(faceBufferAddr, (int) rotFaceBufferSize);
            // From onTextureIdBack, flipNow here receives the texture width, so a 720-wide texture
            // against a 1280-wide frame gives a scale of 0.5625.
            float scale = (float) flipNow / (float) frameWidth;
            engine.conventNativeFaceInfo(rotFaceBufferAddr, frameHeight, frameWidth, 0, 0, scale, scale);
        }
    }

    /**
     * Called from onTextureIdBack with the texture width as flipNow and the height as rotationNow.
     */
    private int applyObjectTracking(int srcTexture, int flipNow, int rotationNow, int rotationThen, int flipThen) {
        if (objectTracker == null) {
            return srcTexture;
        }
        // getAndSet clears the request, so the tracker is told to reset only once for each
        // setIsNeedResetSenseEnv(true).
        boolean needResetEnv = resetEnvPending.getAndSet(false);
        if (needResetEnv) {
            objectTracker.setNeedResetEnv(true);
        }
        objectTracker.setTextureInfo(flipNow, rotationNow);
        if (objectTracker.isEnableObject()) {
            objectTracker.setDirection(currentDeviceDirection());
            // Falls back to 90 degrees until the first camera frame has supplied camera info.
            int orientation = cameraInfo == null ? 90 : cameraInfo.getOrientation();
            srcTexture = objectTracker.objectTrack(srcTexture, orientation);
        }
        return srcTexture;
    }

    /**
     * From onTextureIdBack, rotationThen carries the texture width and flipThen the height.
     */
    private int renderFrame(MediaChainEngine engine, int rotationThen, int flipThen, float[] faceMatrix) {
        // Copying the face buffer, updating the face and running the algorithm happen under
        // faceInfoLock so that detectFaceOnFrame cannot swap faceBufferAddr halfway through;
        // drawing happens outside the lock.
        synchronized (this.faceInfoLock) {
            applyFaceInfo(engine, flipThen, rotationThen);
            if (rotFaceBufferAddr > 0) {
                engine.updateFaceInfo(rotFaceBufferAddr, flipThen, rotationThen, faceFrameIndex);
            } else {
                // With no face, a null address and index 0 are passed so that the engine drops the
                // face data from the previous frame.
                engine.updateFaceInfo(0, flipThen, rotationThen, 0);
            }
            engine.runAlg();
        }
        engine.resetAllGLState();
        Texture2D texture2D = engine.autoGenOutTexture();
        if (texture2D != null) {
            outputTextureId = texture2D.getTextureId();
        }
        engine.renderTexture(faceMatrix);
        // Waits for the GPU so that the texture returned to the recorder is fully drawn.
        GLES20.glFinish();
        return outputTextureId;
    }

    /**
     * Used in sticker-picture mode; the preview engine is released so that only pictureEngine
     * holds GL resources while preprocessed textures are rendered.
     */
    private int renderNewEngine(int inputTexture, int rotationNow, int flipNow, float[] faceMatrix) {
        if (beautyEngine != null) {
            beautyEngine.release();
            beautyEngine = null;
        }
        // pictureEngine is built once per picture session and kept until releaseEngineIfIdle
        // leaves the mode; when it cannot be built, the input texture is returned unchanged.
        if (pictureEngine == null) {
            pictureEngine = createEngine(inputTexture, flipNow, rotationNow, false);
            if (pictureEngine == null) {
                return inputTexture;
            }

            // Beauty and face-shape settings are applied only when the engine is created, unlike
            // renderEngine, which applies them on every frame.
            applyBeautyParams(pictureEngine, hasFace.get(), hasFace.get());
            // restore status
            if (!TextUtils.isEmpty(stickerPath)) {
                pictureEngine.addMaterial(stickerPath);
            }
            if (makeupItem != null) {
                applyMakeup(pictureEngine, makeupItem, makeupIntensity);
            }
        }

        return renderFrame(pictureEngine, rotationNow, flipNow, faceMatrix);
    }

    /**
     * Rebuilds the preview engine whenever the texture id or either size differs from the values
     * it was built for, then restores the sticker material and makeup.
     */
    private int renderEngine(int inputTexture, int rotationNow, int flipNow, float[] faceMatrix) {
        if ((inputTexture != lastEngineTexture
                || rotationNow != lastTextureHeight
                || flipNow != lastTextureWidth)) {
            if (beautyEngine != null) {
                beautyEngine.release();
                beautyEngine = null;
            }
        }

        if (beautyEngine == null) {
            beautyEngine = createEngine(inputTexture, flipNow, rotationNow, true);
            lastTextureWidth = flipNow;
            lastTextureHeight = rotationNow;
            lastEngineTexture = inputTexture;
            if (beautyEngine == null) {
                return inputTexture;
            }

            if (!TextUtils.isEmpty(stickerPath)) {
                beautyEngine.addMaterial(stickerPath);
            }
            // Must run after beautyEngine is assigned, because updateMakeupParam works on that
            // field.
            updateMakeupParam(makeupItem, makeupIntensity);

        }

        if (beautyEngine == null) {
            return preprocessWithoutFlip(inputTexture, rotationNow, flipNow);
        }

        // During recording, whitening follows the recording-face flag while face shape follows
        // live detection; outside recording, face shape is zeroed when setEnableFaceShape(false)
        // was called.
        if (recordingActive.get()) {
            applyBeautyParams(beautyEngine, recordingFace.get(), hasFace.get());
        } else {
            if (faceShapeEnabled.get()) {
                applyBeautyParams(beautyEngine, hasFace.get(), hasFace.get());
            } else {
                applyBeautyParams(beautyEngine, hasFace.get(), false);
            }
        }

        return renderFrame(beautyEngine, rotationNow, flipNow, faceMatrix);
    }

    /**
     * Walks every file under the item's local path and parses the first info.json that reads
     * without an exception; returns null if none does.
     */
    private StickerConfig loadStickerConfig(FodderItemBean item) {
        if (item != null && !TextUtils.isEmpty(item.getLocalPath())) {
            List<File> files = FileUtils.listAllFiles(item.getLocalPath());
            if (files != null && files.size() > 0) {
                for (File file : files) {
                    if ("info.json".equalsIgnoreCase(file.getName())) {
                        try {
                            FileInputStream inputStream = new FileInputStream(file);
                            InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
                            BufferedReader reader = new BufferedReader(streamReader);
                            StringBuilder builder = new StringBuilder();
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                builder.append(line);
                            }
                            reader.close();
                            streamReader.close();
                            // fastjson maps the joined lines onto StickerConfig; line breaks are
                            // dropped when lines are joined.
                            return JSON.parseObject(builder.toString(), StickerConfig.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Order matters: the detector is loaded first, then the object tracker is created, then the
     * callbacks that onFodderItemSelected and frame processing call are stored.
     */
    public void init(Activity activity, @NonNull FodderCallback stickerCallback, CameraPreview.PreviewListener listener,
                     @NonNull StickerRecordCallback filterCallBack, @NonNull DetectResultListener detectResultListener) {
        initialize();
        initObjectTracker(listener);
        this.stickerListener = stickerCallback;
        this.stickerRecordingListener = filterCallBack;
        this.detectListener = detectResultListener;
    }

    public void resetAliMediaFunction(boolean aliMediaFace) {
    }

    /**
     * Catches Throwable so that a native loading failure leaves faceDetector null instead of
     * crashing; onFrameBack then keeps retrying.
     */
    public void initialize() {
        try {
            faceDetector = FaceVerifyHelper.getInstance().getFaceDetectionNet("video");
        } catch (Throwable e) {
            LogUtils.e(tag, "unable to load FaceDetectNet", e);
        }
    }

    public boolean isEnableObject() {
        if (objectTracker != null) {
            return objectTracker.isEnableObject();
        }
        return false;
    }

    /**
     * A missing config, an empty version or version "1.0" selects the old path in applyMakeup,
     * which uses image lists instead of a material.
     */
    public boolean isOldMakeupVersion() {
        if (makeupConfig == null || TextUtils.isEmpty(makeupConfig.getVersion())) {
            return true;
        }
        if ("1.0".equals(makeupConfig.getVersion())) {
            return true;
        }

        return false;
    }

    /**
     * A missing config, an empty version or version "0.0.1" counts as old.
     */
    public boolean isStickerOldVersion() {
        if (stickerConfigCurrent == null || TextUtils.isEmpty(stickerConfigCurrent.getVersion())) {
            return true;
        }

        if ("0.0.1".equals(stickerConfigCurrent.getVersion())) {
            return true;
        }
        return false;
    }

    public boolean needGenerateGif() {
        return stickerConfigCurrent != null && stickerConfigCurrent.isNeedGenerateGif();
    }

    public void objectAdjustSurface(int width, int height) {
        if (objectTracker != null) {
            objectTracker.adjustSurface(width, height);
        }
    }

    /**
     * Releases CPU-side and engine resources; the textures held by the rotation renderer, tracker
     * and preprocessor are freed by onDestroyOnGLEnv, which calls GL release methods.
     */
    public void onDestroy() {
        stickerListener = null;
        if (beautyEngine != null) {
            beautyEngine.release();
            beautyEngine = null;
        }
        if (objectTracker != null) {
            objectTracker.destroyObjectTrack();
        }
        // getNativeInfo holds the address at index 0 and the byte size at index 1, matching how
        // copyNativeInfo is called elsewhere.
        if (lastFaceInfo != null && lastFaceInfo.getNativeInfo() != null)
            NativeFaceInfo.releaseCopyBuffer(lastFaceInfo.getNativeInfo()[0], (int) lastFaceInfo.getNativeInfo()[1]);
    }

    public void onDestroyOnGLEnv() {
        if (rotationRenderer != null) {
            rotationRenderer.destroyRotationTexture();
        }
        if (objectTracker != null) {
            objectTracker.destroyOnGLEnv();
        }
        releasePreProcessor();
    }

    public void closeCamera() {
        faceReports = null;
    }

    /**
     * A null item turns off every sticker and tells the listener to cancel; otherwise info.json
     * decides between none (type 0), a face sticker (type 1, whenever the face field is set) and
     * object tracking (type 3).
     */
    public void onFodderItemSelected(FodderItemBean item) {
        LogUtils.e("makeupDownload", "onFodderItemSelected bean = " + item);
        if (item == null) {
            synchronized (stickerLock) {
                enableSticker(false);
                if (objectTracker != null) {
                    objectTracker.enableObject(false);
                }
                this.setShowSticker(null);
                currentFodder = null;
            }
            stickerListener.cancelSticker();
            stickerType = 0;
            return;
        }
        synchronized (stickerLock) {
            currentFodder = item;
            stickerConfigCurrent = loadStickerConfig(item);
            if (stickerConfigCurrent == null) {
                enableSticker(false);
                if (objectTracker != null) {
                    objectTracker.enableObject(false);
                }
                stickerType = 0;
                stickerListener.onFodderItemSelected(stickerType);
            } else if (stickerConfigCurrent != null && !TextUtils.isEmpty(stickerConfigCurrent.getFace())) {
                // face
                if (objectTracker != null) {
                    objectTracker.enableObject(false);
                }
                enableSticker(true);
                // The face material is the first subdirectory of the download folder, not the
                // folder itself.
                setShowSticker(findSubdirectory(item.getLocalPath()));
                stickerType = 1;
                stickerListener.onFodderItemSelected(stickerType);
            } else {
                // object tracker
                enableSticker(false);
                setShowSticker(null);
                // If the config names neither a face nor any object, the sticker is cleared but
                // stickerType keeps its previous value and the listener is not notified.
                if (stickerConfigCurrent != null
                        && stickerConfigCurrent.getObjects() != null
                        && stickerConfigCurrent.getObjects().size() > 0) {
                    if (objectTracker != null) {
                        objectTracker.enableObject(true);
                        objectTracker.setObjectResource(item.getLocalPath(), stickerConfigCurrent.getObjects().get(0));
                        // Uses the last GL texture size, so the tracking region matches the
                        // current preview size.
                        objectTracker.resetIndexRect(textureWidth, textureHeight);
                    } else {
                        if (objectTracker != null) {
                            objectTracker.enableObject(false);
                        }
                    }
                    stickerType = 3;
                    stickerListener.onFodderItemSelected(stickerType);
                }
            }
        }
    }

    /**
     * Runs on the camera callback thread: checks are cheap and ordered so that busy, empty,
     * detector-less or picture-mode frames are dropped before any copy is made.
     */
    public void onFrameBack(final AliyunImageInfo frame, final AliyunCameraInfo cameraInfo) {
        if (frameBusy) return;
        if (frame == null || frame.plane == null || frame.plane.length <= 0) {
            return;
        }
        if (faceDetector == null) {
            initialize();
            // The frame that triggers loading is skipped; detection starts with the next frame
            // once loading has succeeded.
            return;
        }

        if (takingPictureWithSticker.get()) {
            return;
        }

        this.cameraInfo = cameraInfo;
        final byte[] data = ImageUtil.getNV21FormatData(frame);
        if (data == null) {
            return;
        }

        updateFps(false);
        frameBusy = true;

        // The detection buffer is reused and reallocated only when the frame size changes; copying
        // it lets the camera reuse its own frame memory while the worker reads nv21Data.
        if (nv21Data == null || nv21Data.length != data.length) {
            nv21Data = new byte[data.length];
        }
        System.arraycopy(data, 0, nv21Data, 0, data.length);
        lastImageInfo = frame;
        // The single-thread pool keeps detections in order; frameBusy is cleared only after
        // processing ends.
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            onFrameProcessed(frame.plane[0].width, frame.plane[0].height, frame.plane[0].stride, cameraInfo);
            frameBusy = false;
        });
    }

    /**
     * Serves a pending dumpTexture request once: getAndSet clears the flag, and the listener is
     * dropped after it is called.
     */
    public int onScaledIdBack(int textureId, int width, int height, float[] mtx) {
        if (dumpRequested.getAndSet(false)) {
            if (dumpListener != null) {
                dumpListener.onDumpTextureCompleted(readTextureToBitmap(textureId, width, height));
            }
            dumpListener = null;
        }
        return textureId;
    }

    /**
     * Main GL preview path: passes textures through while a picture is being beautified, otherwise
     * renders through the preview engine or the picture engine and then through object tracking.
     */
    public int onTextureIdBack(int textureId, int width, int height, float[] mtx) {
        if (pictureBusy) {
            return textureId;
        }

        textureWidth = width;
        textureHeight = height;
        updateFps(true);
        if (takingPictureWithSticker.get()) {
            // offscreen
            if (preprocessResult < 0) {
                // Preprocessing runs only while preprocessResult is negative; once it is set,
                // later frames skip this step until releaseEngineIfIdle resets it.
                preprocessFrame(textureId, width, height);
            }
            int needFrames = stickerFrameInterval();
            boolean addThisFrame = false;
            stickerFrameCounter++;
            // An interval of 0 or less flags every frame; for example, an interval of 30 flags
            // frames 30, 60 and so on.
            if (needFrames <= 0 || stickerFrameCounter % needFrames == 0) {
                addThisFrame = true;
            }
            // The listener is asked on each frame until it returns true, after which it is not
            // called again in this session.
            if (!stickerRecordingStarted) {
                stickerRecordingStarted = stickerRecordingListener.onStickerRecording(addThisFrame);
            }
        } else {
            // Leaving sticker-picture mode frees pictureEngine and sends frames back through
            // renderEngine.
            releaseEngineIfIdle();
        }

        int outputTexture = -1;
        if (preprocessResult >= 0) {
            outputTexture = renderNewEngine(preprocessResult, width, height, mtx);
        } else {
            outputTexture = renderEngine(textureId, width, height, mtx);
        }

        // Tracking draws on top of the engine output, so tracked objects are not affected by
        // beauty or filter effects.
        if (objectTracker != null && objectTracker.canTrackObject()) {
            outputTexture = applyObjectTracking(outputTexture, width, height, frameHeight, frameWidth);
        }

        return outputTexture;
    }

    public boolean onTouchOverlay(View v, MotionEvent event) {
        if (objectTracker != null) {
            return objectTracker.onTouchOverlay(v, event);
        }
        return false;
    }

    /**
     * Snapshots the current preview face buffer into the picture buffer under the lock, so later
     * detections cannot free it; with no preview face, pictureBufferAddr stays 0 and the picture
     * gets only filter processing.
     */
    public void preTakePicture() {
        synchronized (faceInfoLock) {
            if (pictureBufferAddr > 0) {
                NativeFaceInfo.releaseCopyBuffer(pictureBufferAddr, (int) pictureBufferSize);
                pictureBufferAddr = 0;
                pictureBufferSize = 0;
            }
            if (faceBufferAddr > 0) {
                pictureBufferSize = faceBufferSize;
                pictureBufferAddr = NativeFaceInfo.copyNativeInfo(faceBufferAddr, (int) faceBufferSize);
            }
        }
    }

    /**
     * Shorthand with the rotation flag false, so applyScaledFaceInfo compares the detection size
     * as height over width.
     */
    public int processPictureBeauty(final int inputTexture, final int width, final int height, final int pictureWidth,
                                    final int pictureHeight, final boolean mirror, final boolean hasFace) {
        return processPictureBeauty(inputTexture, width, height, pictureWidth, pictureHeight, false, mirror, hasFace);
    }

    /**
     * All work is posted to the GL thread; the listener gets the result during the posted task and
     * must use the texture right away, because the engine and rotation textures are released right
     * after onNext.
     */
    public void processPictureOnGL(AliyunIRecorder recorder, @NonNull final Bitmap bitmap, final boolean isScale,
                                   final int degree, final CameraType position, final int orientation,
                                   final int cameraWidth, final int cameraHeight, final int angle,
                                   final PictureCallback listener) {
        recorder.postToGl(() -> {
            Bitmap bitmap1 = bitmap;
            // CameraParamsManager decides from the bitmap size whether it is halved first.
            if (CameraParamsManager.getInstance().needResetPictureSizeWhenRender(bitmap.getWidth(), bitmap.getHeight(), isScale)) {
                bitmap1 = ImageUtil.scaleBitmapWidthAndHeight(bitmap, 0.5f);
            }
            // The texture is uploaded before detectFaceInPicture, which can recycle bitmap1 once
            // it has made its rotated copy.
            int inputTexture = GlUtil.loadTexture(bitmap1, -1, false);
            int pWidth = bitmap1.getWidth(), pHeight = bitmap1.getHeight();
            final int originWidth = pWidth, originHeight = pHeight;

            // isX and isY are set only in portrait,
            // and from the bitmap's own shape.
            final boolean isX = (orientation == Configuration.ORIENTATION_PORTRAIT) ? (pWidth >= pHeight) : false; // landscape
            final boolean isY = (orientation == Configuration.ORIENTATION_PORTRAIT) ? !isX : false; // Portrait

            int newAngle = degree;
            int rotationAngle = degree + 90;
            boolean ratioFits = false;
            // The ratio fits only when the bitmap and camera aspect ratios are exactly equal as
            // floats; then newAngle becomes 360 minus inverseRotation(degree), for example degree
            // 90 gives 360 - 180 = 180, and rotationAngle stays at degree instead of degree + 90.
            if (Float.compare((float) pWidth / pHeight, (float) cameraWidth / cameraHeight) == 0) {
                ratioFits = true;
                newAngle = 360 - inverseRotation(degree);
                rotationAngle = degree;
            }
            // 90 and 270 degrees swap the picture's axes; 180 degrees keeps the axes but turns the
            // image upside down.
            final boolean translate = (degree == 90) || (degree == 270);
            final boolean doubleRotation = (degree == 180);

            LogUtils.i("takePic", "degree " + degree + ", rotation " + angle + ", ratioFit = " + ratioFits);
            if (ratioFits) {
                // In landscape the target size is swapped when the ratio fits and the angle does
                // not swap axes, or when the ratio does not fit and it does; in portrait the
                // target is a square of the shorter side, for example 3000x4000 becomes 3000x3000.
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    if (!translate) {
                        pWidth = originHeight;
                        pHeight = originWidth;
                    }
                } else {
                    pHeight = pWidth < pHeight ? pWidth : pHeight; // 1:1
                    pWidth = pHeight;
                }
            } else {
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    if (translate) {
                        pWidth = originHeight;
                        pHeight = originWidth;
                    }
                } else {
                    pHeight = pWidth < pHeight ? pWidth : pHeight; // 1:1
                    pWidth = pHeight;
                }
            }

            int outputTexture = inputTexture;
            // With makeup active, faces are detected on the picture itself; beauty then gets full
            // face data only if a face was found, and the landscape case never flags a rotation.
            if (makeupItem != null && Float.compare(makeupIntensity, 0.f) > 0) {
                long detectTime = System.currentTimeMillis();
                boolean hasFace = detectFaceInPicture(bitmap1, position, newAngle);
                boolean translate2 = translate;
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    translate2 = false;
                }
                LogUtils.e("takePic", "origin: " + originWidth + ", " + originHeight + ", targetWidth = " + pWidth + ", targetHeight =  " + pHeight + ", hasFace = " + hasFace + " translate = " + translate2 + " detectTime = " + (System.currentTimeMillis() - detectTime));
                outputTexture = processRotatedPictureWithDegree(inputTexture, pWidth, pHeight, newAngle, position, isX, isY);
                outputTexture = processPictureBeauty(outputTexture, pWidth, pHeight, pictureWidth, pictureHeight, translate2, hasFace, hasFace);
            } else if (translate) {
                // For 90 or 270 degrees with scaling, the picture is rotated into face
                // orientation, beautified with face data and rotated back by degree; without
                // scaling it is beautified without face data and rotated once, for example degree
                // 90 without a ratio fit gives (180 + 90) % 360 = 270.
                if (isScale) {
                    outputTexture = processRotatedPictureWithFace(inputTexture, pWidth, pHeight, degree, rotationAngle, position, isX, isY);
                    outputTexture = processPictureBeauty(outputTexture, pHeight, pWidth, frameHeight, frameWidth, true, true);
                    outputTexture = processTextureRotation(outputTexture, pWidth, pHeight, degree);
                } else {
                    outputTexture = processPictureBeauty(inputTexture, pHeight, pWidth, frameHeight, frameWidth, false, false);
                    outputTexture = processPictureRotationNoFace(outputTexture, pWidth, pHeight, (rotationAngle + 90) % 360, position, isX, isY);
                }
            } else {
                // 180 degrees follows the same two paths; the single rotation without scaling is
                // 90 when the ratio fits and 180 otherwise.
                if (doubleRotation) {
                    if (isScale) {
                        outputTexture = processRotatedPictureWithFace(inputTexture, pWidth, pHeight, degree, rotationAngle, position, isX, isY);
                        outputTexture = processPictureBeauty(outputTexture, pWidth, pHeight, frameHeight, frameWidth, true, true);
                        outputTexture = processTextureRotation(outputTexture, pWidth, pHeight, degree);
                    } else {
                        outputTexture = processPictureBeauty(inputTexture, pHeight, pWidth, frameHeight, frameWidth, false, false);
                        outputTexture = processPictureRotationNoFace(outputTexture, pWidth, pHeight, ratioFits ? 90 : 180, position, isX, isY);
                    }
                } else {
                    // Other angles are rotated and beautified once; whether face data is used
                    // follows isScale.
                    outputTexture = processRotatedPictureWithFace(inputTexture, pWidth, pHeight, degree, rotationAngle, position, isX, isY);
                    outputTexture = processPictureBeauty(outputTexture, pWidth, pHeight, frameHeight, frameWidth, isScale, isScale);
                }
            }

            listener.onNext(outputTexture, pWidth, pHeight);

            // clean object
            if (pictureBufferAddr > 0) {
                NativeFaceInfo.releaseCopyBuffer(pictureBufferAddr, (int) pictureBufferSize);
                pictureBufferAddr = 0;
                pictureBufferSize = 0;
            }
            if (beautyEngine != null) {
                beautyEngine.release();
                beautyEngine = null;
                GLES20.glFinish();
            }
            rotationRenderer.destroyRotationTexture();
            pictureBusy = false;
            if (inputTexture >= 0) {
                GLES20.glDeleteTextures(1, new int[]{inputTexture}, 0);
            }
            ImageUtil.recycleBitmap(bitmap1);
        });
    }

    /**
     * A null bitmap falls back to the preview snapshot from preTakePicture; otherwise detection
     * runs on a rotated, half-size copy, and any face found replaces the picture face buffer.
     */
    private boolean detectFaceInPicture(Bitmap bitmap, CameraType position, int newAngle) {
        if (bitmap == null) {
            preTakePicture();
            return false;
        }
        Matrix matrix = new Matrix();
        // The front camera is rotated by the inverse angle and mirrored horizontally, for example
        // newAngle 90 rotates by 270 and then flips; the back camera is rotated by newAngle.
        if (position == CameraType.FRONT) {
            matrix.postRotate(360 - newAngle);
            matrix.postScale(-1, 1);
        } else {
            matrix.postRotate(newAngle);
        }
        matrix.postScale(0.5F, 0.5F);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source bitmap is recycled whenever a new bitmap was created, so callers must not
        // draw the bitmap they passed in after this call.
        if (scaled != bitmap) {
            ImageUtil.recycleBitmap(bitmap);
        }
        byte[] data = ImageUtil.translateBitmapToByte(scaled);
        // The scaled size is kept because the face coordinates are in this space and
        // applyScaledFaceInfo maps them back.
        pictureWidth = scaled.getWidth();
        pictureHeight = scaled.getHeight();
        FaceDetectionNet detector = FaceVerifyHelper.getInstance().getFaceDetectionNet("image");
        NativeFaceInfo faceInfo = new NativeFaceInfo();
        FaceDetectionReport[] faces = detector.inference(data, FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_RGBA8888, scaled.getWidth(), scaled.getHeight(), 0, 12L, 0, AliNNFlipType.FLIP_NONE, true, faceInfo);
        // With no face found, any buffer already present, such as one from preTakePicture, stays
        // in place.
        boolean hasFace = faces != null && faces.length > 0;
        if (hasFace) {
            if (pictureBufferAddr > 0) {
                NativeFaceInfo.releaseCopyBuffer(pictureBufferAddr, (int) pictureBufferSize);
                pictureBufferAddr = 0;
                pictureBufferSize = 0;
            }
            pictureBufferSize = faceInfo.getNativeInfo()[1];
            pictureBufferAddr = NativeFaceInfo.copyNativeInfo(faceInfo.getNativeInfo()[0], (int) pictureBufferSize);
        }
        return hasFace;
    }

    /**
     * Rotates a taken photo on the GL thread with no beauty step; for angle 180 the target size is
     * swapped, and in portrait it becomes a square of the shorter side, for example 4000x3000 at
     * 180 degrees becomes 3000x4000 and then 3000x3000.
     */
    public void processTextureRotationByTakePhoto(final AliyunIRecorder recorder, @NonNull final Bitmap bitmap,
                                                  final int orientation, final int pictureWidth, final int pictureHeight,
                                                  final int angle, final PictureCallback listener) {
        recorder.postToGl(() -> {
            int inputTexture = GlUtil.loadTexture(bitmap, -1, false);
            int pWidth, pHeight;
            if (angle == 180) {
                pHeight = pictureWidth;
                pWidth = pictureHeight;
            } else {
                pHeight = pictureHeight;
                pWidth = pictureWidth;
            }
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                pHeight = pWidth < pHeight ? pWidth : pHeight; // 1:1
                pWidth = pHeight;
            }
            LogUtils.i("EffectFrameLayout", "processTextureRotation " + pictureWidth + ", " + pictureHeight);
            rotationRenderer.destroyRotationTexture();
            rotationRenderer.initGLRotation(pWidth, pHeight);
            // Rotates by 360 minus the angle with no mirroring or axis swap, so angle 90 rotates
            // by 270.
            rotationRenderer.adjustTextureBuffer(360 - angle, false, true, false, false);
            int outputTexture = rotationRenderer.processGLRotation(inputTexture, pWidth, pHeight);
            // The listener must use the texture during onNext, because the rotation texture is
            // destroyed right after.
            listener.onNext(outputTexture, pWidth, pHeight);
            rotationRenderer.destroyRotationTexture();

            if (inputTexture >= 0) {
                GLES20.glDeleteTextures(1, new int[]{inputTexture}, 0);
            }
            ImageUtil.recycleBitmap(bitmap);
        });
    }

    public void enableSticker(boolean isEnable) {
        stickerEnabled.set(isEnable);
    }

    public boolean hasFaceWhenRecording() {
        return recordingFace.get();
    }

    /**
     * Clears the material and turns off tracking under stickerLock, matching the null-item branch
     * of onFodderItemSelected but without notifying the listener.
     */
    public void onStickerEffectClosed() {
        synchronized (stickerLock) {
            enableSticker(false);
            setShowSticker(null);
            if (objectTracker != null) {
                objectTracker.enableObject(false);
            }
        }
        stickerType = 0;
    }

    public FodderItemBean getFodderItemBean() {
        return currentFodder;
    }

    public StickerConfig getStickerConfig() {
        return stickerConfigCurrent;
    }

    public boolean getStickerState() {
        return stickerEnabled.get();
    }

    public int getStickerType() {
        return stickerType;
    }

    public boolean hasFace() {
        return hasFace.get();
    }

    public void setEnableFaceShape(boolean enable) {
        faceShapeEnabled.set(enable);
    }


    /**
     * Receives the bitmap read back from the scaled texture, or null if reading it back failed.
     */
    public interface TextureDumpListener {
        void onDumpTextureCompleted(Bitmap bitmap);
    }

    /**
     * Resetting the cached size to 0 guarantees that the next ensurePreprocessor call builds a new
     * renderer.
     */
    private void releasePreProcessor() {
        if (preProcessor != null) {
            preProcessor.destroy();
            preProcessor.destroyFrameBuffers();
            preProcessor = null;
            cachedWidth = 0;
            cachedHeight = 0;
            cachedFacing = -1;
        }
    }

    /**
     * Fallback used only when no engine exists; it assumes the front camera until camera info
     * arrives.
     */
    private int preprocessWithoutFlip(int inputTexture, int width, int height) {
        ensurePreprocessor(width, height, null == cameraInfo ? Camera.CameraInfo.CAMERA_FACING_FRONT :
                cameraInfo.getFacing(), false);
        return preProcessor.preProcess(inputTexture, null);
    }

    /**
     * While a sticker picture is being taken, the direction captured at the start is used, so
     * rotation does not change mid-capture.
     */
    private int currentDeviceDirection() {
        if (takingPictureWithSticker.get()) {
            return pictureDirection;
        }
        return null == accelerometer ? defaultDir : CameraAccelerometer.getDirection();
    }

    /**
     * Shifts the device direction by one step, down for front and up for back cameras, then
     * subtracts the sensor orientation; abs is needed because Java keeps the sign of %, for
     * example front, direction 1, orientation 270 gives (0 * 90 - 270) % 360 = -270, so 270.
     */
    private int computeRotation(AliyunCameraInfo cameraInfo) {
        int direction = currentDeviceDirection();
        boolean frontFacing = cameraInfo.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (frontFacing) {
            --direction;
        } else {
            ++direction;
        }
        int degrees = (direction) * 90 - cameraInfo.getOrientation();
        degrees %= 360;
        return Math.abs(degrees);
    }

    /**
     * Maps direction 1 to 0 degrees, and direction 0 to -90 wrapped to 270; isEngine adds 180, and
     * front cameras get the mirror angle (360 - degree) % 360, so 270 becomes 90.
     */
    private int computeFaceRotation(AliyunCameraInfo cameraInfo, boolean isEngine) {
        int direction = currentDeviceDirection();
        int degree = (direction - 1) * 90;
        if (degree < 0) degree += 360;
        if (isEngine) degree += 180;

        if (degree >= 360) degree -= 360;
        boolean isFront = (cameraInfo.getFacing() != Camera.CameraInfo.CAMERA_FACING_BACK);
        return isFront ? (360 - degree) % 360 : (degree %= 360);
    }

    /**
     * Returns the first directory that listFiles yields, whose order File does not define, or null
     * when the root is missing, empty or has no subdirectory.
     */
    private String findSubdirectory(final String root) {
        if (TextUtils.isEmpty(root)) {
            return null;
        }
        File combo = new File(root);
        if (combo.exists() && combo.isDirectory()) {
            for (File child : combo.listFiles()) {
                if (child.isDirectory()) {
                    return child.getAbsolutePath();
                }
            }
        }
        return null;
    }

    // number of frames between recorded sticker frames for the current sticker type
    private int stickerFrameInterval() {
        if (stickerConfigCurrent == null) {
            return -1;
        }
        switch (stickerType) {
            case 1:
                // Face stickers record every (GIF duration × 20)th frame, for example 1.5 gives
                // 30; 0 and -1 both make onTextureIdBack flag every frame.
                return (int) (stickerConfigCurrent.getGifDurationTime() * 20.0);
            case 2:
                return 0;
            case 3:
                if (stickerConfigCurrent.getObjects() == null || stickerConfigCurrent.getObjects().size() == 0) {
                    return -1;
                }
                return stickerConfigCurrent.getObjects().get(0).getFrameCount();
        }
        return -1;
    }

    /**
     * Called from processPictureBeauty with the output size as rotationNow and flipNow and the
     * detection size as width and height; it moves and scales the picture face points into output
     * space.
     */
    private void applyScaledFaceInfo(MediaChainEngine engine, int rotationNow, int flipNow, int width, int height, boolean mirror) {
        if (pictureBufferAddr > 0) {
            int trX = 0, trY = 0;
            float pictureScale = (float) flipNow / (float) rotationNow;
            float hater = mirror ? ((float) width / (float) height) : ((float) height / (float) width);
            // shift the face points when the picture and the detection ratio differ
            if (Float.compare(pictureScale, hater) != 0) {
                if (width <= height) {
                    trY = (int) (hater * rotationNow - rotationNow) / 2;
                } else {
                    trX = (int) (flipNow * hater - rotationNow) / 2;
                }
            }
            float scale = (float) rotationNow / (mirror && width >= height ? height : width);
            engine.conventNativeFaceInfo(pictureBufferAddr, rotationNow, flipNow, trX, trY, scale, scale);
        }
    }

    /**
     * Zeroes every face-shape id the engine is given elsewhere, recomputes the converted shape
     * values from the store, and sets skin params to neutral defaults; the converted values reach
     * the engine later through applyBeautyParams or updateBeautyParams.
     */
    private void resetFaceParams(MediaChainEngine engine) {
        // reset BeautyParams Group
        engine.updateFaceShape(2, 0);
        engine.updateFaceShape(1, 0);
        engine.updateFaceShape(3, 0);
        engine.updateFaceShape(8, 0);
        engine.updateFaceShape(14, 0);

        engine.updateFaceShape(4, 0);
        engine.updateFaceShape(20, 0);
        engine.updateFaceShape(18, 0);

        engine.updateFaceShape(9, 0);
        engine.updateFaceShape(12, 0);
        engine.updateFaceShape(10, 0);
        engine.updateFaceShape(15, 0);
        engine.updateFaceShape(16, 0);

        engine.updateFaceShape(21, 0);
        engine.updateFaceShape(7, 0);
        engine.updateFaceShape(0, 0);
        engine.updateFaceShape(6, 0);

        // set Beauty selected progress
        int selectedType = beautyParams.getSelectedFaceType();
        // Passing the selected type's own stored progress makes setFaceProgress only reload and
        // convert, without overriding anything.
        setFaceProgress(beautyParams.getFaceProgress(selectedType), selectedType);


        engine.setFaceShapeClipEdge(0);
        engine.setBeautyParam(3, 0);
        engine.setBeautyParam(1, 0);
        engine.setBeautyParam(4, 0.005f);
        engine.setBeautyParam(5, 0.005f);
    }

    /**
     * A size change rebuilds the renderer; a change of facing or flip only re-runs
     * adjustTextureBuffer on the existing one.
     */
    private void ensurePreprocessor(int width, int height, int facing, boolean flip) {
        if (cachedWidth != width || cachedHeight != height) {
            releasePreProcessor();
        }
        if (preProcessor == null) {
            preProcessor = new STGLRender();
            preProcessor.init(width, height);
            cachedWidth = width;
            cachedHeight = height;
            cachedFacing = facing;
            cachedFlipFlag = flip;
            boolean isFacingFront = (facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            // Front cameras are rotated by 90 degrees without flipping, back cameras by 270
            // degrees with a flip.
            preProcessor.adjustTextureBuffer((isFacingFront ? 90 : 270), !isFacingFront);
        }
        if (cachedFlipFlag != flip || cachedFacing != facing) {
            cachedFacing = facing;
            cachedFlipFlag = flip;
            boolean isFacingFront = (facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            preProcessor.adjustTextureBuffer((isFacingFront ? 90 : 270), !isFacingFront);
        }
    }

    /**
     * Returns null when the engine cannot initialise, and every caller then returns its input
     * texture; the face-shape types are switched on or off from faceShapeEnabled at build time.
     */
    private MediaChainEngine createEngine(int texture, int width, int height, boolean flipY) {
        MediaChainEngine engine;
        try {
            engine = new MediaChainEngine(surfaceView.getContext(), false);
            engine.setInputTexture(texture, width, height, flipY);

            engine.enableBeautyType(3, faceShapeEnabled.get());
            engine.enableBeautyType(2, faceShapeEnabled.get());
            engine.enableBeautyType(0, true);
            engine.enableBeautyType(1, true);
            engine.enableBeautyType(4, true);
            engine.enableBeautyType(6, true);

            resetFaceParams(engine);

            engine.enableFacePointDebug(false);

            // The filter is read under filterLock so that a concurrent setFilterStyle cannot
            // change it halfway; with no filter item the filter is left untouched.
            synchronized (filterLock) {
                if (filterItem != null) {
                    if (!TextUtils.isEmpty(filterItem.getLookupPath())) {
                        engine.setFilter(filterItem.getLookupPath());
                        engine.setBeautyParam(6, filterIntensity);
                    } else {
                        engine.setFilter(null);
                        engine.setBeautyParam(6, 0.f);
                    }
                }
            }
        } catch (InitializationException e) {
            e.printStackTrace();
            return null;
        }

        lastEngineTexture = texture;
        return engine;
    }

    /**
     * Converts progress in place to engine values: value4 maps 0, 50 and 100 to -1, 0 and 1;
     * values 20, 18 and 21 map them to -0.8, 0 and 0.8; values 7, 0 and 6 are multiplied by 0.02.
     * It must run exactly once after a reload, because a second run would compound the conversion.
     */
    private void applyFaceShapeScale() {
        faceShapeValue4 = faceShapeValue4 * 0.02f - 1f;
        faceShapeValue20 = faceShapeValue20 * 0.016f - 0.8f;
        faceShapeValue18 = faceShapeValue18 * 0.016f - 0.8f;
        faceShapeValue21 = faceShapeValue21 * 0.016f - 0.8f;
        faceShapeValue7 = faceShapeValue7 * 0.02f;
        faceShapeValue0 = faceShapeValue0 * 0.02f;
        faceShapeValue6 = faceShapeValue6 * 0.02f;
    }

    /**
     * Piecewise curve that meets at the item's intensity; for intensity 50, progress 0.3 gives 20
     * / 50 × 0.3 = 0.12, progress 0.5 gives 0.2 on both pieces, and progress 0.8 gives (80 - 50) ×
     * 0.01 + 0.2 = 0.5; intensity 100 simply scales progress by 0.4.
     */
    private void updateMakeupIntensity(MakeupItemBean makeupItem, float progress) {
        if (makeupItem == null) {
            return;
        }
        if (makeupItem.getIntensity() == 100) {
            maleMakeupProgress = progress * 0.4f;
        } else if (Float.compare(progress, makeupItem.getIntensity() / 100.0f) <= 0) {
            maleMakeupProgress = 20.0f / makeupItem.getIntensity() * progress;
        } else {
            maleMakeupProgress = (progress * 100f - makeupItem.getIntensity()) * 0.01f + 0.2f;
        }
    }

    // blends the progress of the selected face type into the single face-shape values
    private void applyFaceShapeCurve(int type) {
        // Both halves of each curve meet at 50, for example normal value2 is 50 × 0.012 = 0.6
        // below and 0.6 above; a type other than these three leaves values 2, 1, 3, 8 and 14 at
        // their raw progress.
        switch (type) {
            case FilterParamsManager.FACE_TYPE_NORMAL:
                if (faceProgressNormal <= 50) {
                    faceShapeValue2 = faceProgressNormal * 0.012f + faceShapeValue2 * 0.01f;
                    faceShapeValue1 = 0.004f * faceProgressNormal + faceShapeValue1 * 0.014f;
                    faceShapeValue3 = faceShapeValue3 * 0.02f;
                    faceShapeValue8 = 0.006f * faceProgressNormal + faceShapeValue8 * 0.008f;
                    faceShapeValue14 = faceProgressNormal * 0.012f + faceShapeValue14 * 0.011f;
                } else {
                    faceShapeValue2 = (faceProgressNormal - 50) * 0.004f + 0.6f + faceShapeValue2 * 0.01f;
                    faceShapeValue1 = (faceProgressNormal - 50) * 0.008f + 0.2f + faceShapeValue1 * 0.014f;
                    faceShapeValue3 = faceShapeValue3 * 0.02f;
                    faceShapeValue8 = (faceProgressNormal - 50) * 0.008f + 0.3f + faceShapeValue8 * 0.008f;
                    faceShapeValue14 = (faceProgressNormal - 50) * 0.006f + 0.6f + faceShapeValue14 * 0.011f;
                }
                break;
            case FilterParamsManager.FACE_TYPE_LONG:
                if (faceProgressLong <= 50) {
                    faceShapeValue2 = faceProgressLong * 0.01f + faceShapeValue2 * 0.011f;
                    faceShapeValue1 = faceShapeValue1 * 0.02f;
                    faceShapeValue3 = 0.016f * faceProgressLong + faceShapeValue3 * 0.003f;
                    faceShapeValue8 = 0.006f * faceProgressLong + faceShapeValue8 * 0.008f;
                    faceShapeValue14 = faceProgressLong * 0.01f + faceShapeValue14 * 0.011f;
                } else {
                    faceShapeValue2 = (faceProgressLong - 50) * 0.008f + 0.5f + faceShapeValue2 * 0.011f;
                    faceShapeValue1 = faceShapeValue1 * 0.02f;
                    faceShapeValue3 = (faceProgressLong - 50) * 0.008f + 0.8f + faceShapeValue3 * 0.003f;
                    faceShapeValue8 = (faceProgressLong - 50) * 0.008f + 0.3f + faceShapeValue8 * 0.008f;
                    faceShapeValue14 = (faceProgressLong - 50) * 0.008f + 0.5f + faceShapeValue14 * 0.011f;
                }
                break;
            case FilterParamsManager.FACE_TYPE_CIRCLE:
                if (faceProgressCircle <= 50) {
                    faceShapeValue2 = faceProgressCircle * 0.01f + faceShapeValue2 * 0.011f;
                    faceShapeValue1 = 0.016f * faceProgressCircle + faceShapeValue1 * 0.008f;
                    faceShapeValue3 = faceShapeValue3 * 0.015f;
                    faceShapeValue8 = 0.006f * faceProgressCircle + faceShapeValue8 * 0.008f;
                    faceShapeValue14 = faceProgressCircle * 0.01f + faceShapeValue14 * 0.011f;
                } else {
                    faceShapeValue2 = (faceProgressCircle - 50) * 0.008f + 0.5f + faceShapeValue2 * 0.011f;
                    faceShapeValue1 = (faceProgressCircle - 50) * 0.008f + 0.8f + faceShapeValue1 * 0.008f;
                    faceShapeValue3 = faceShapeValue3 * 0.015f;
                    faceShapeValue8 = (faceProgressCircle - 50) * 0.008f + 0.3f + faceShapeValue8 * 0.008f;
                    faceShapeValue14 = (faceProgressCircle - 50) * 0.008f + 0.5f + faceShapeValue14 * 0.011f;
                }
                break;
        }
    }

    /**
     * Reloads every stored value, replaces the one being changed with the live slider value, then
     * applies the curve for the selected face type and the scaling; for example, dragging the nose
     * slider to 80 with the normal type selected feeds 80 into the normal curve.
     */
    private void setFaceProgress(float curProgress, int type) {
        int selectedType = beautyParams.getSelectedFaceType();

        faceProgressNormal = beautyParams.getFaceProgress(FilterParamsManager.FACE_TYPE_NORMAL);
        faceProgressLong = beautyParams.getFaceProgress(FilterParamsManager.FACE_TYPE_LONG);
        faceProgressCircle = beautyParams.getFaceProgress(FilterParamsManager.FACE_TYPE_CIRCLE);
        faceShapeValue2 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_THIN_FACE);
        faceShapeValue1 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_NARROW_FACE);
        faceShapeValue3 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_SMALL_FACE);
        faceShapeValue8 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_EYE);
        faceShapeValue14 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_NOSE_THIN);
        faceShapeValue4 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_LOWER_JAW);
        faceShapeValue20 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_LIP_HEIGHT);
        faceShapeValue18 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_LIP_WIDTH);
        faceShapeValue21 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_PHILTRUM);
        faceShapeValue7 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_THIN_MANDIBLE);
        faceShapeValue0 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_CUT_CHEEK);
        faceShapeValue6 = beautyParams.getFaceProgress(FilterParamsManager.PARAM_THIN_JAW);

        switch (type) {
            case FilterParamsManager.FACE_TYPE_NORMAL:
                faceProgressNormal = curProgress;
                break;
            case FilterParamsManager.FACE_TYPE_LONG:
                faceProgressLong = curProgress;
                break;
            case FilterParamsManager.FACE_TYPE_CIRCLE:
                faceProgressCircle = curProgress;
                break;
            case FilterParamsManager.PARAM_THIN_FACE:
                faceShapeValue2 = curProgress;
                break;
            case FilterParamsManager.PARAM_NARROW_FACE:
                faceShapeValue1 = curProgress;
                break;
            case FilterParamsManager.PARAM_SMALL_FACE:
                faceShapeValue3 = curProgress;
                break;
            case FilterParamsManager.PARAM_EYE:
                faceShapeValue8 = curProgress;
                break;
            case FilterParamsManager.PARAM_LOWER_JAW:
                faceShapeValue4 = curProgress;
                break;
            case FilterParamsManager.PARAM_NOSE_THIN:
                faceShapeValue14 = curProgress;
                break;
            // PARAM_LIP_WIDTH feeds value18 and PARAM_LIP_HEIGHT feeds value20, the same pairing as the field
            // initializers.
            case FilterParamsManager.PARAM_LIP_WIDTH:
                faceShapeValue18 = curProgress;
                break;
            case FilterParamsManager.PARAM_LIP_HEIGHT:
                faceShapeValue20 = curProgress;
                break;
            case FilterParamsManager.PARAM_PHILTRUM:
                faceShapeValue21 = curProgress;
                break;
            case FilterParamsManager.PARAM_THIN_MANDIBLE:
                faceShapeValue7 = curProgress;
                break;
            case FilterParamsManager.PARAM_CUT_CHEEK:
                faceShapeValue0 = curProgress;
                break;
            case FilterParamsManager.PARAM_THIN_JAW:
                faceShapeValue6 = curProgress;
                break;
        }
        applyFaceShapeCurve(selectedType);
        applyFaceShapeScale();
    }

    /**
     * Returns -1 for a negative input texture; the front camera is mirrored and the back camera is
     * not.
     */
    private int processPictureRotationNoFace(int inputTexture, int width, int height, int rotation,
                                             CameraType cameraType, boolean isX, boolean isY) {
        if (inputTexture < 0 || rotationRenderer == null) {
            return -1;
        }
        LogUtils.i("EffectFrameLayout", "processPictureRotationNoFace " + width + ", " + height);
        rotationRenderer.destroyRotationTexture();
        rotationRenderer.initGLRotation(width, height);
        if (cameraType == CameraType.FRONT) {
            rotationRenderer.adjustTextureBuffer(rotation, true, true, isX, isY);
        } else {
            rotationRenderer.adjustTextureBuffer(rotation, false, true, isX, isY);
        }
        return rotationRenderer.processGLRotation(inputTexture, width, height);

    }

    /**
     * 90 and 270 are inverted, so 90 rotates by 270, while 0 and 180 are used as given.
     */
    private int processRotatedPictureWithDegree(int inputTexture, int width, int height,
                                                int frameRotation,
                                                CameraType cameraType, boolean isX, boolean isY) {
        if (inputTexture < 0 || rotationRenderer == null) {
            return -1;
        }
        LogUtils.i("EffectFrameLayout", "processPictureRotation " + width + ", " + height + " degree = " + frameRotation);
        rotationRenderer.destroyRotationTexture();
        rotationRenderer.initGLRotation(width, height);
        if (frameRotation == 90 || frameRotation == 270) {
            if (cameraType == CameraType.FRONT) {
                rotationRenderer.adjustTextureBuffer((360 - frameRotation) % 360, true, true, isX, isY);
            } else {
                rotationRenderer.adjustTextureBuffer((360 - frameRotation) % 360, false, true, isX, isY);
            }
        } else {
            if (cameraType == CameraType.FRONT) {
                rotationRenderer.adjustTextureBuffer(frameRotation % 360, true, true, isX, isY);
            } else {
                rotationRenderer.adjustTextureBuffer(frameRotation % 360, false, true, isX, isY);
            }
        }
        return rotationRenderer.processGLRotation(inputTexture, width, height);
    }

    /**
     * Sums the angles with a camera- and axis-dependent offset; for example originAngle 90 with
     * rotation 180 gives 0 for the front camera and (180 + 90 + 270) % 360 = 180 for the back
     * camera.
     */
    private int processRotatedPictureWithFace(int inputTexture, int width, int height,
                                              int originAngle, int rotation,
                                              CameraType cameraType, boolean isX, boolean isY) {
        if (inputTexture < 0 || rotationRenderer == null) {
            return -1;
        }
        LogUtils.i("EffectFrameLayout", "processPictureRotation " + width + ", " + height);
        rotationRenderer.destroyRotationTexture();
        rotationRenderer.initGLRotation(width, height);
        if (originAngle == 90 || originAngle == 270) {
            if (cameraType == CameraType.FRONT) {
                rotationRenderer.adjustTextureBuffer((rotation + originAngle + 90) % 360, true, true, isX, isY);
            } else {
                rotationRenderer.adjustTextureBuffer((rotation + originAngle + 270) % 360, true, false, isX, isY);
            }
        } else {
            if (cameraType == CameraType.FRONT) {
                rotationRenderer.adjustTextureBuffer((rotation + originAngle + 270) % 360, true, true, isX, isY);
            } else {
                rotationRenderer.adjustTextureBuffer((rotation + originAngle + 90) % 360, true, false, isX, isY);
            }
        }
        return rotationRenderer.processGLRotation(inputTexture, width, height);
    }

    /**
     * Undoes a rotation, so 90 rotates by 270; a rotation of 0 passes 360.
     */
    private int processTextureRotation(int inputTexture, int width, int height, int rotation) {
        if (inputTexture < 0 || rotationRenderer == null) {
            return -1;
        }
        LogUtils.i("EffectFrameLayout", "processTextureRotation " + width + ", " + height);
        rotationRenderer.destroyRotationTexture();
        rotationRenderer.initGLRotation(width, height);
        rotationRenderer.adjustTextureBuffer(360 - rotation, false, true, false, false);
        return rotationRenderer.processGLRotation(inputTexture, width, height);
    }

    /**
     * Rotating by 180 and then mirroring horizontally flips the image vertically, which turns GL's
     * bottom-up rows into bitmap order; on OutOfMemoryError the source is returned unchanged.
     */
    private Bitmap rotateBitmapMirror(Bitmap src, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        matrix.postScale(-1, 1);
        try {
            src = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Log.e("AliYunLog", "Create bitmap failed!", e);
        }
        return src;
    }

    /**
     * fromFace controls whitening (param 3), which is fixed at 0.3 when face shape is disabled;
     * the second flag chooses between the stored smoothing, skin and shape values and a neutral
     * set with everything zeroed.
     */
    private void applyBeautyParams(MediaChainEngine engine, boolean fromFace, boolean fromFaceShapeBetauty) {
        engine.setFaceShapeClipEdge(0);
        if (fromFace) {
            // face-shape or beauty params
            if (faceShapeEnabled.get()) {
                engine.setBeautyParam(3, skinWhitenLevel);
            } else {
                engine.setBeautyParam(3, 0.3f);
            }
        } else {
            engine.setBeautyParam(3, 0);
        }

        if (fromFaceShapeBetauty) {
            engine.setBeautyParam(1, skinSmoothLevel);
            engine.setBeautyParam(4, skinProgress1);
            engine.setBeautyParam(5, skinProgress2);

            // face-shape params
            engine.updateFaceShape(2, faceShapeValue2);
            engine.updateFaceShape(1, faceShapeValue1);
            engine.updateFaceShape(3, faceShapeValue3);
            engine.updateFaceShape(8, faceShapeValue8);
            engine.updateFaceShape(14, faceShapeValue14);
            engine.updateFaceShape(4, faceShapeValue4);
            engine.updateFaceShape(20, faceShapeValue20);
            engine.updateFaceShape(18, faceShapeValue18);
            engine.updateFaceShape(21, faceShapeValue21);
            engine.updateFaceShape(7, faceShapeValue7);
            engine.updateFaceShape(0, faceShapeValue0);
            engine.updateFaceShape(6, faceShapeValue6);
            // reset others
            engine.updateFaceShape(9, 0.f);
            engine.updateFaceShape(12, 0.f);
            engine.updateFaceShape(10, 0.f);
            engine.updateFaceShape(15, 0.f);
            engine.updateFaceShape(16, 0.f);
        } else {
            // Without face-shape beauty, smoothing is 0 while face shape is enabled and a fixed
            // 0.4 when it is disabled.
            if (faceShapeEnabled.get()) {
                engine.setBeautyParam(1, 0f);
            } else {
                engine.setBeautyParam(1, 0.4f);
            }
            engine.setBeautyParam(4, 0.005f);
            engine.setBeautyParam(5, 0.005f);

            engine.updateFaceShape(2, 0.f);
            engine.updateFaceShape(1, 0.f);
            engine.updateFaceShape(3, 0.f);
            engine.updateFaceShape(8, 0.f);
            engine.updateFaceShape(14, 0.f);
            engine.updateFaceShape(4, 0.f);
            engine.updateFaceShape(20, 0.f);
            engine.updateFaceShape(18, 0.f);
            engine.updateFaceShape(9, 0.f);
            engine.updateFaceShape(12, 0.f);
            engine.updateFaceShape(10, 0.f);
            engine.updateFaceShape(15, 0.f);
            engine.updateFaceShape(16, 0.f);
            engine.updateFaceShape(21, 0.f);
            engine.updateFaceShape(7, 0.f);
            engine.updateFaceShape(0, 0.f);
            engine.updateFaceShape(6, 0.f);
        }
    }

    /**
     * With no engine this returns before storing the item or intensity; otherwise it stores them,
     * clears the existing makeup layers and applies the new ones, marking makeupActive only when
     * the config has whole, eyeball or material content.
     */
    private void applyMakeup(MediaChainEngine engine, MakeupItemBean item, float progress) {
        if (engine == null) {
            return;
        }
        makeupItem = item;
        if (makeupItem == null) {
            makeupActive.set(false);
            resetMakeupEffects(engine);
            return;
        }
        makeupIntensity = progress;
        makeupConfig = MakeupManager.getInstance().getMakeupConfig(makeupItem);
        if (makeupConfig == null
                || (makeupConfig.getWhole() == null && makeupConfig.getEyeball() == null
                && makeupConfig.getMaterial() == null)) {
            makeupActive.set(false);
            resetMakeupEffects(engine);
            return;
        }
        LogUtils.i("updateMakeupParam", "progress = " + makeupIntensity + " maleProgress = " + maleMakeupProgress);
        makeupActive.set(true);
        resetMakeupEffects(engine);
        // Old configs load the whole-face images into slot 0 at full intensity and the eyeball
        // images into slot 2 at 45%, for example 0.6 gives 0.27; new configs add a material and
        // set five alpha slots.
        if (isOldMakeupVersion()) {
            int length = makeupConfig.getWhole() == null ? 0 : makeupConfig.getWhole().size();
            if (length > 0) {
                String[] paths = new String[length];
                for (int i = 0; i < length; i++) {
                    String fileName = makeupConfig.getWhole().get(i);
                    paths[i] = new StringBuilder(makeupItem.getLocalPath())
                            .append(File.separator).append(fileName).toString();
                }
                engine.setMakeupImage(0, paths, 3, 1);
                engine.setMakeupAlpha(0, makeupIntensity, makeupIntensity);
            }
            int length2 = makeupConfig.getEyeball() == null ? 0 : makeupConfig.getEyeball().size();
            if (length2 > 0) {
                String[] paths2 = new String[length2];
                for (int i = 0; i < length2; i++) {
                    String fileName = makeupConfig.getEyeball().get(i);
                    paths2[i] = new StringBuilder(makeupItem.getLocalPath())
                            .append(File.separator).append(fileName).toString();
                }
                engine.setMakeupImage(2, paths2, 0, 1);
                engine.setMakeupAlpha(2, makeupIntensity * 0.45f, makeupIntensity * 0.45f);
            }
        } else {
            if (!TextUtils.isEmpty(makeupConfig.getMaterial())) {
                String path = makeupConfig.getMaterial();
                makeupMaterialPath = new StringBuilder(makeupItem.getLocalPath()).append(File.separator).append(path).toString();
                engine.addMaterial(makeupMaterialPath);
                engine.setMakeupAlpha(0, makeupIntensity, makeupIntensity);
                engine.setMakeupAlpha(1, makeupIntensity, makeupIntensity);
                engine.setMakeupAlpha(2, makeupIntensity * 0.45f, makeupIntensity * 0.45f);
                engine.setMakeupAlpha(3, makeupIntensity, makeupIntensity);
                engine.setMakeupAlpha(4, makeupIntensity, makeupIntensity);
            }
        }
    }

    /**
     * Clears the image slots, the last added makeup material and every alpha slot, so the next
     * makeup starts from nothing.
     */
    private void resetMakeupEffects(MediaChainEngine engine) {
        engine.setMakeupImage(0, null, 3, 1);
        engine.setMakeupAlpha(0, 0f, 0f);

        engine.setMakeupImage(2, null, 0, 1);
        engine.setMakeupAlpha(2, 0f, 0f);

        engine.removeMaterial(makeupMaterialPath);
        engine.setMakeupAlpha(1, 0f, 0f);
        engine.setMakeupAlpha(3, 0f, 0f);
        engine.setMakeupAlpha(4, 0f, 0f);
    }

    /**
     * Runs on the worker under faceInfoLock; it detects on the Y plane, frees the previous native
     * copies, keeps the new result and makes a second copy that rendering reads from.
     */
    private void detectFaceOnFrame(int width, int height, int stride, AliyunCameraInfo cameraInfo) {
        boolean isFront = cameraInfo.getFacing() != Camera.CameraInfo.CAMERA_FACING_BACK;
        int faceRotation = computeFaceRotation(cameraInfo, false);
        int nativeFaceDir = computeRotation(cameraInfo);
        AliNNFlipType flipType = isFront ? AliNNFlipType.FLIP_Y : AliNNFlipType.FLIP_NONE;
        long startT = System.currentTimeMillis();
        RbNativeFaceInfo faceInfo = new RbNativeFaceInfo();
        faceReports = faceDetector.inference(nv21Data, FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_Y, width, height, nativeFaceDir, 12L, faceRotation, flipType, true, faceInfo);
        if (fpsListener != null) {
            fpsListener.detect_duration((int) (System.currentTimeMillis() - startT));
        }
        // The old result's native buffer must be freed before the reference is overwritten,
        // because nothing else holds its address.
        if (lastFaceInfo != null && lastFaceInfo.getNativeInfo() != null)
            NativeFaceInfo.releaseCopyBuffer(lastFaceInfo.getNativeInfo()[0], (int) lastFaceInfo.getNativeInfo()[1]);
        lastFaceInfo = faceInfo;
        if (faceBufferAddr != 0) {
            NativeFaceInfo.releaseCopyBuffer(faceBufferAddr, (int) faceBufferSize);
            faceBufferAddr = 0;
            faceBufferSize = 0;
        }
        if (lastFaceInfo != null) {
            faceBufferSize = lastFaceInfo.getNativeInfo()[1];
            faceBufferAddr = NativeFaceInfo.copyNativeInfo(lastFaceInfo.getNativeInfo()[0], (int) faceBufferSize);
        }
        hasFace.set(faceReports != null && faceReports.length > 0);
    }

    /**
     * Frame size is recorded before detection so that the face scale in renderFrame matches the
     * buffer that is published.
     */
    private void onFrameProcessed(int width, int height, int stride, AliyunCameraInfo cameraInfo) {
        long beginT = System.currentTimeMillis();
        frameHeight = height;
        frameWidth = width;
        synchronized (faceInfoLock) {
            detectFaceOnFrame(width, height, stride, cameraInfo);
        }

        // Face stickers re-notify the listener on every processed frame.
        if (stickerListener != null && stickerType == 1) {
            stickerListener.onFodderItemSelected(stickerType);
        }

        LogUtils.i("onFrameBack", " const time :" + (System.currentTimeMillis() - beginT));
        // A recommendation runs at most once per trigger, only outside recording and only when AI
        // detection is enabled; a detected face short-circuits scene detection with the result
        // pair (1, 1).
        if (aiDetectEnabled.get() && canAIRecommend && !recordingActive.get()) {
            canAIRecommend = false;
            if (!isRecommendDetect) {
                if (detectListener != null) {
                    detectListener.detectStart();
                }
                isRecommendDetect = true;
                if (faceReports != null && faceReports.length > 0) {
                    detectListener.detectResult(1, 1);
                } else {
                    detectScene(width, height, cameraInfo);
                }
            }
        }
    }

    /**
     * Sends a fixed result pair when no scene is recognised; otherwise it reports the recommended
     * type of the parent scene together with the child scene's own type.
     */
    private void detectScene(int width, int height, AliyunCameraInfo cameraInfo) {
        String sceneName = SceneDetectUtil.getInstance().sceneDetect(nv21Data, width, height, computeRotation(cameraInfo));
        LogUtils.e("detectHumanByAIScene", "sceneName = " + sceneName);

        if (TextUtils.isEmpty(sceneName)) {
            if (detectListener != null) {
                detectListener.detectResult(0, 21);
            }
            return;
        }

        String parentName = SceneDetectUtil.getInstance().getParentSceneByChild(sceneName);
        int beautyType = SceneDetectUtil.getInstance().getRecommendTypeByName(parentName);
        int sceneType = SceneDetectUtil.getInstance().getRecommendTypeByName(sceneName);
        if (detectListener != null) {
            detectListener.detectResult(beautyType, sceneType);
        }
    }


    /**
     * Returns 0 on success and -2 when any step throws; the JPEG is written at quality 100.
     */
    private int saveTextureToFile(int texture, int width, int height, String file_path) {
        try {
            FileOutputStream out = new FileOutputStream(new File(file_path));
            Bitmap bmp = readTextureToBitmap(texture, width, height);
            if (bmp != null) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            out.flush();
            out.close();
            bmp.recycle();
        } catch (Exception e) {
            Log.e(tag, "jdoe,  createBitmap\uff0c\u3000Exception = " + e);
            return -2;
        }

        return 0;
    }

    /**
     * Attaches the texture to a temporary framebuffer, reads it as RGBA, and restores the previous
     * framebuffer binding on both the success and the failure path; the buffer takes width ×
     * height × 4 bytes, for example 3,686,400 for 720x1280.
     */
    private Bitmap readTextureToBitmap(int texture, int width, int height) {
        IntBuffer fbo = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, fbo);
        int[] frame_buffers = new int[2];
        GLES20.glGenFramebuffers(1, frame_buffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frame_buffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
        int frame_buffer = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        if (frame_buffer != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e(tag, "jdoe, glCheckFramebufferStatus, status = " + frame_buffer);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.get());
            GLES20.glDeleteFramebuffers(1, frame_buffers, 0);
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glViewport(0, 0, width, height);
        if (buffer != null) {
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            ((Buffer) buffer).rewind();
        }
        Bitmap snap = null;
        Bitmap bmp = null;
        try {
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(buffer);
            snap = rotateBitmapMirror(bmp, 180);
            if (bmp != snap) {
                ImageUtil.recycleBitmap(bmp);
            }
        } catch (Exception e) {
            Log.e(tag, "jdoe,  createBitmap\uff0c\u3000Exception = " + e);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.get());
        GLES20.glDeleteFramebuffers(1, frame_buffers, 0);

        return snap;
    }

    public void setIsNeedResetSenseEnv(boolean isNeedResetSenseEnv) {
        this.resetEnvPending.set(isNeedResetSenseEnv);
    }

    /**
     * The filter is stored first so that a later engine picks it up, then applied to the live
     * engine if one exists; an intensity of 80 becomes 0.8, and with no engine filterIntensity
     * keeps its old value.
     */
    public void setFilterStyle(FilterItemRemoteBean item) {
        synchronized (filterLock) {
            filterItem = item;
        }
        if (beautyEngine == null) {
            return;
        }
        if (item != null && !TextUtils.isEmpty(item.getLookupPath())) {
            filterIntensity = item.getIntensity() / 100.0f;
            beautyEngine.setFilter(item.getLookupPath());
            beautyEngine.setBeautyParam(6, filterIntensity);
        } else {
            beautyEngine.setFilter(null);
            beautyEngine.setBeautyParam(6, 0.f);
        }
    }

    public void setFilterProgress(float progress) {
        filterIntensity = progress;
        if (beautyEngine != null) {
            beautyEngine.setBeautyParam(6, filterIntensity);
        }
    }

    /**
     * Runs under faceInfoLock so it cannot interleave with applyMakeup; old-version makeup only
     * uses slots 0 and 2.
     */
    public void setMakeupProgress(float progress) {
        synchronized (faceInfoLock) {
            this.makeupIntensity = progress;
            if (beautyEngine != null) {
                beautyEngine.setMakeupAlpha(0, makeupIntensity, makeupIntensity);
                beautyEngine.setMakeupAlpha(2, makeupIntensity * 0.45f, makeupIntensity * 0.45f);
                if (isOldMakeupVersion()) {
                    return;
                }
                beautyEngine.setMakeupAlpha(1, makeupIntensity, makeupIntensity);
                beautyEngine.setMakeupAlpha(3, makeupIntensity, makeupIntensity);
                beautyEngine.setMakeupAlpha(4, makeupIntensity, makeupIntensity);
            }
        }
    }

    /**
     * With no engine nothing is stored; types 0 and 3 are pushed at once, while types 1 and others
     * are only stored and reach the engine on the next applyBeautyParams.
     */
    public void updateSkinParams(float value, int type) {
        if (beautyEngine == null) {
            return;
        }
        if (type == 0) {
            skinSmoothLevel = value * 0.01f;
            beautyEngine.setBeautyParam(1, skinSmoothLevel);
        } else if (type == 3) {
            skinWhitenLevel = value * 0.01f;
            beautyEngine.setBeautyParam(3, skinWhitenLevel);
        } else if (type == 1) {
            skinProgress1 = value * 0.01f;
        } else {
            skinProgress2 = value * 0.01f;
        }
    }

    /**
     * With no engine the change is dropped; otherwise the values are reconverted and all shape ids
     * are pushed, with the unused ids zeroed.
     */
    public void updateBeautyParams(float value, int type) {
        if (beautyEngine == null) {
            return;
        }
        // set faceShape params;
        setFaceProgress(value, type);
        beautyEngine.updateFaceShape(2, faceShapeValue2);
        beautyEngine.updateFaceShape(1, faceShapeValue1);
        beautyEngine.updateFaceShape(3, faceShapeValue3);
        beautyEngine.updateFaceShape(8, faceShapeValue8);
        beautyEngine.updateFaceShape(14, faceShapeValue14);
        beautyEngine.updateFaceShape(4, faceShapeValue4);
        beautyEngine.updateFaceShape(20, faceShapeValue20);
        beautyEngine.updateFaceShape(18, faceShapeValue18);
        beautyEngine.updateFaceShape(21, faceShapeValue21);
        beautyEngine.updateFaceShape(7, faceShapeValue7);
        beautyEngine.updateFaceShape(0, faceShapeValue0);
        beautyEngine.updateFaceShape(6, faceShapeValue6);
        // reset others
        beautyEngine.updateFaceShape(9, 0.f);
        beautyEngine.updateFaceShape(12, 0.f);
        beautyEngine.updateFaceShape(10, 0.f);
        beautyEngine.updateFaceShape(15, 0.f);
        beautyEngine.updateFaceShape(16, 0.f);
    }

    public void updateMakeupParam(MakeupItemBean item, float intensity) {
        synchronized (faceInfoLock) {
            applyMakeup(beautyEngine, item, intensity);
        }
    }

    /**
     * Builds a new engine for the picture when face data or a lookup filter exists, and returns
     * the input texture otherwise; the engine is left in beautyEngine for processPictureOnGL to
     * release.
     */
    public int processPictureBeauty(final int inputTexture, final int originW, final int originH,
                                    final int pictureWidth, final int pictureHeight, final boolean rotationNow,
                                    final boolean isFromPhoto, final boolean brandNewData) {
        boolean hasFace = pictureBufferAddr > 0;
        boolean filterOnly = !hasFace &&  filterItem != null && !TextUtils.isEmpty(filterItem.getLookupPath());
        if (!hasFace && !filterOnly) {
            return inputTexture;
        }
        pictureBusy = true;
        // glFinish lets pending GL work on the preview engine finish before it is released.
        if (beautyEngine != null) {
            GLES20.glFinish();
            beautyEngine.release();
            beautyEngine = null;
        }

        LogUtils.i("EffectFrameLayout", "processPictureBeautyOnGL " + frameHeight + ", " + frameWidth + ", " + originW + ", " + originH);
        beautyEngine = createEngine(inputTexture, originW, originH, false);
        if (beautyEngine == null) {
            return inputTexture;
        }
        // brandNewData selects full processing: makeup, beauty with face shape, and face points
        // moved into the output space; otherwise makeup is cleared and only the non-shape beauty
        // settings are applied.
        if (brandNewData) {
            updateMakeupParam(makeupItem, makeupIntensity);
            applyBeautyParams(beautyEngine, isFromPhoto, true);
            applyScaledFaceInfo(beautyEngine, originW, originH, pictureWidth, pictureHeight, rotationNow);
            beautyEngine.setRenderAndFaceFlip(0, 0);
            beautyEngine.updateFaceInfo(pictureBufferAddr, originW, originH, faceFrameIndex);
            beautyEngine.runAlg();
        } else {
            resetMakeupEffects(beautyEngine);
            applyBeautyParams(beautyEngine, isFromPhoto, false);
        }

        beautyEngine.resetAllGLState();
        Texture2D texture = beautyEngine.autoGenOutTexture();
        if (texture == null) {
            return inputTexture;
        }
        int outputTexture = texture.getTextureId();
        beautyEngine.renderTexture(identityMatrix);
        GLES20.glFinish();
        return outputTexture;
    }


    public void cancelAIDetect() {
        if (aiDetectSubscription != null && !aiDetectSubscription.isUnsubscribed()) {
            aiDetectSubscription.unsubscribe();
        }
    }

    public synchronized void setCanAIRecommend(boolean canAIRecommend) {
        this.canAIRecommend = canAIRecommend;
    }

    public synchronized void setIsRecommendDetect(boolean isDetect) {
        this.isRecommendDetect = isDetect;
    }

    public void setFilterAIDetectStatus(boolean enable) {
        aiDetectEnabled.set(enable);
    }

    /**
     * Replaces the flag reference instead of copying it, so later changes by the caller are seen
     * here.
     */
    public synchronized void setIsRecording(AtomicBoolean isRecording) {
        this.recordingActive = isRecording;
    }

    /**
     * Zeroed timestamps make the next updateFps call start a new one-second window.
     */
    public void resetFpsCalParams() {
        synchronized (fpsLock) {
            for (int i = 0; i < fpsTimestamps.length; i++) {
                fpsTimestamps[i] = 0;
                fpsCounts[i] = 0;
            }
        }
    }

    /**
     * The request is served by the next onScaledIdBack on the GL thread, which reads the scaled
     * texture back.
     */
    public void dumpTexture(TextureDumpListener listener) {
        dumpRequested.set(true);
        dumpListener = listener;
    }

    private void resetFaceCounters() {
        gpuFrameCounter.set(0);
        cpuFrameCounter.set(0);
        if (!labelMap.isEmpty()) {
            labelMap.clear();
        }
    }

    public void setHasFaceWhenRecording(boolean recordingFace) {
        this.recordingFace.set(recordingFace);
    }

    /**
     * Entering picture mode freezes the device direction and resets the frame counter and the
     * recording-start flag.
     */
    public void setIsTakePictureWithSticker(boolean isTakePictureWithSticker) {
        takingPictureWithSticker.set(isTakePictureWithSticker);
        if (isTakePictureWithSticker) {
            pictureDirection = null == accelerometer ? defaultDir : CameraAccelerometer.getDirection();
            stickerFrameCounter = 0;
            stickerRecordingStarted = false;
        }
    }

    /**
     * Leaving sticker-picture mode drops the preprocessed texture id and frees pictureEngine;
     * outside that mode it does nothing.
     */
    private void releaseEngineIfIdle() {
        if (preprocessResult >= 0) {
            preprocessResult = -1;
            if (pictureEngine != null) {
                pictureEngine.release();
                pictureEngine = null;
            }
        }
    }

    /**
     * Uses faceLock rather than faceInfoLock and overwrites faceReports; the returned object owns
     * its native data.
     */
    private RbNativeFaceInfo inferFaceNative() {
        if (cameraInfo == null) {
            return null;
        }
        synchronized (faceLock) {
            int faceRotation = computeFaceRotation(cameraInfo, false);
            int nativeFaceDir = computeRotation(cameraInfo);
            boolean isFront = cameraInfo.getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT;
            AliNNFlipType flipType = isFront ? AliNNFlipType.FLIP_Y : AliNNFlipType.FLIP_NONE;
            RbNativeFaceInfo nativeInfo = new RbNativeFaceInfo();
            faceReports = faceDetector.inference(nv21Data, frameWidth, frameHeight, nativeFaceDir, 0L, faceRotation, flipType, true, nativeInfo);
            return nativeInfo;
        }
    }

    /**
     * The preprocessed texture id is kept in preprocessResult, which switches onTextureIdBack to
     * renderNewEngine.
     */
    private void preprocessFrame(int inputTexture, int originWidth, int originHeight) {
        ensurePreprocessor(originWidth, originHeight, null == cameraInfo ? Camera.CameraInfo.CAMERA_FACING_FRONT :
                cameraInfo.getFacing(), true);
        preprocessResult = preProcessor.preProcess(inputTexture, null);
    }

    public void setFpsMonitorListener(EffectFrameLayout.FpsMonitorListener listener) {
        fpsListener = listener;
        fpsEnabled = (fpsListener != null);
    }

    /**
     * The first call only opens the window; each later call counts a frame, and the first call at
     * least 1000 ms after the start reports the count and reopens the window, for example frames
     * every 40 ms report 25.
     */
    private void updateFps(boolean gpu) {
        if (!fpsEnabled) {
            return;
        }
        int index = gpu ? 0 : 1;
        int fps = 0;
        synchronized (fpsLock) {
            if (fpsTimestamps[index] == 0) {
                fpsTimestamps[index] = System.currentTimeMillis();
                return;
            }
            ++fpsCounts[index];
            fps = fpsCounts[index];
        }
        long nowT = System.currentTimeMillis();
        boolean needUpdateFps = (nowT - fpsTimestamps[index]) >= 1000;
        if (needUpdateFps ) {
            if (fpsListener != null) {
                if (gpu) {
                    fpsListener.gpu_fps(fps);
                } else {
                    fpsListener.cpu_fps(fps);
                }
            }
            synchronized (fpsLock) {
                fpsCounts[index] = 0;
                fpsTimestamps[index] = nowT;
            }
        }
    }

    /**
     * Counts frames in the third window and reopens it each second without reporting to the
     * listener.
     */
    private void updateSecondaryFps() {
        if (!fpsEnabled) {
            return;
        }
        int index = 2;
        if (fpsTimestamps[index] == 0) {
            fpsTimestamps[index] = System.currentTimeMillis();
            return;
        }
        long nowT = System.currentTimeMillis();
        ++fpsCounts[index];
        boolean needUpdateFps = (nowT - fpsTimestamps[index]) >= 1000;
        if (needUpdateFps) {
            fpsCounts[index] = 0;
            fpsTimestamps[index] = nowT;
        }
    }

    /**
     * Engine used only in sticker-picture mode; it is built by renderNewEngine and freed by
     * releaseEngineIfIdle.
     */
    private MediaChainEngine pictureEngine;

    /**
     * Maps 0 to 270, 90 to 180, 180 to 90 and any other value to 0; processPictureOnGL subtracts
     * the result from 360.
     */
    private int inverseRotation(int rotation) {
        int ret;
        switch (rotation) {
            case 0:
                ret = 270;
                break;
            case 90:
                ret = 180;
                break;
            case 180:
                ret = 90;
                break;
            default:
                ret = 0;
                break;
        }
        return ret;
    }

    public static boolean isPreviewSizeLessThanMinPictureSize(int width, int height) {
        // True when either side is below 1080 pixels.
        return width < 1080 || height < 1080;
    }

    /**
     * Only pictures with a face count as large, and only when a side exceeds 3500 pixels.
     */
    public static boolean isLargePicWithFace(int width , int height, boolean hasFace){
        if (!hasFace) {
            return false;
        }
        return width > 3500 || height > 3500;
    }

    public void setNeedSynchronized(boolean isMakeupTure) {
        makeupActive.set(isMakeupTure);
    }

    /**
     * Runs on the GL thread: removes the old material first and adds the new path only if it
     * exists on disk; when no engine exists at that moment, the path is not recorded.
     */
    public void setShowSticker(final String path) {
        if (recorder != null) {
            recorder.postToGl(() -> {
                LogUtils.e("makeupDownload", "setShowSticker..." + path + ", " + Thread.currentThread());
                if (beautyEngine == null) {
                    return;
                }
                synchronized (materialLock) {
                    // clean old path, support null;
                    if (!TextUtils.isEmpty(stickerPath)) {
                        beautyEngine.addMaterial(null);
                        beautyEngine.removeMaterial(stickerPath);
                        stickerPath = null;
                    }
                    // add new material;
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        stickerPath = path;
                        beautyEngine.addMaterial(path);
                    }
                }
            });
        }
    }
}
