/*
 * Runs three camera modes (scan, effect and character) as overlay layouts that share one Aliyun
 * recorder, one GL preview and the record button. It forwards recorder, frame, texture, touch and
 * measure callbacks to whichever mode index mCurrentItem holds. init builds the views, then
 * creates and configures the recorder, then hands the recorder and the shared views to each mode,
 * so the recorder must exist before the modes are built. switchCamera changes visibility at once,
 * resizes the preview on the main thread, and closes the old mode and opens the new one on a
 * single background thread. While mIsSwitching is set, openCamera and closeCamera retry every 300
 * ms.
 */
package com.alibaba.android.luffy.biz.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.camera.itf.ICameraOperateListener;
import com.alibaba.android.luffy.biz.camera.itf.ICameraSwitchCallback;
import com.alibaba.android.luffy.biz.camera.itf.IRBCamera;
import com.alibaba.android.luffy.biz.camera.view.CharacterFrameLayout;
import com.alibaba.android.luffy.biz.camera.view.EffectFrameLayout;
import com.alibaba.android.luffy.biz.camera.view.ScanFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.widget.AspectFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.offline.ConnectionState;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CameraFragment extends BaseFragment{

    private final String TAG = "CameraFragment";

    private AspectFrameLayout mAspectFrameLayout;
    /**
     * GL preview used as the recorder's display view and handed to the scan and character modes;
     * the effect mode gets mSurfaceView instead.
     */
    private CameraPreview mGLSurfaceView;
    private SurfaceView mSurfaceView;
    // 特效外框
    private EffectFrameLayout mFLEffect;
    // 扫描外框
    private ScanFrameLayout mFLScan;
    //人脸外框
    private CharacterFrameLayout mFLCharacter;
    private FrameLayout mFLParent;
    private View mMaskView;

    private DonutProgress mDonutProgress;
    /**
     * Container passed only to the effect mode's init.
     */
    private FrameLayout mFLPBar;

    public static final int ITEM_CAMERA_SCAN = 0; //相机拍摄
    public static final int ITEM_CAMERA_EFFECT = 1; //特效拍摄
    public static final int ITEM_CAMERA_CHARACTER = 2; //人脸

    /**
     * Index into mCamera of the active mode. It defaults to the effect mode and is atomic because
     * the executor task in switchCamera reads it off the main thread.
     */
    private AtomicInteger mCurrentItem = new AtomicInteger(ITEM_CAMERA_EFFECT);

    /**
     * Modes indexed by the ITEM_CAMERA_* constants; it stays null until init, which switchCamera
     * and the measure callback check for.
     */
    private IRBCamera[] mCamera;

    /**
     * Top offset applied only by the square (type 1) preview layout.
     */
    private int mTopMaskHeight;

    /**
     * Single-thread pool, so the close of the old mode and the open of the new one during a switch
     * run in order off the main thread.
     */
    private Executor mExecutor = ThreadPoolFactory.getSingleThreadPool();

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private AliyunIRecorder mAliyunIRecorder;
    private MediaInfo mMediaInfo;
    /**
     * Front by default; initAliYunRecorder forces back when the recorder reports only one camera.
     */
    private CameraType mCameraType = CameraType.FRONT;
    /**
     * Passed to the effect and character modes at init. Value 4 makes onResume refresh the
     * connection status, and 0 makes a switch to scan do so.
     */
    private int mCameraMode = 0;

    private int mCameraRecordType;
    private String mSendDialogText;

    /**
     * Before init this picks the starting mode. After init it only changes which mode receives
     * callbacks, without changing visibility or enable state.
     */
    public void setCameraItem(int item) {
        mCurrentItem.set(item);
    }

    /**
     * Read once in initRBCamera and passed to all three modes, so it must be set before init runs.
     */
    public void setRecordType(int cameraRecordType) {
        this.mCameraRecordType = cameraRecordType;
    }

    /**
     * Read once in initRBCamera for the effect and character modes, so it must be set before init.
     */
    public void setDialogText(String text) {
        this.mSendDialogText = text;
    }

    /**
     * Also read at init, so a value set afterwards only affects the onResume and switchCamera
     * connectivity checks.
     */
    public void setCameraMode(int cameraMode) {
        this.mCameraMode = cameraMode;
    }

    public CameraFragment() {
    }

    @Override
    protected void init(View view) {
        // Order matters here: initAliYunRecorder needs mGLSurfaceView from initView, and
        // initRBCamera needs the recorder. The preview is sized from the starting mode's ratio
        // before that mode is enabled and the others are hidden.
        mTopMaskHeight = getResources().getDimensionPixelSize(R.dimen.camera_top_mask_1_1);

        initView(view);
        initAliYunRecorder();
        initRBCamera();

        resetAspectFrameLayoutParams(mCamera[mCurrentItem.get()].getCameraRatio());
        resetCameraItem(mCurrentItem.get());
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fg_camera;
    }

    private void initView(View view) {
        // Only the effect zone gets the ratio-change listener; the aspect layout reports its
        // measured size through mMeasureCallback.
        mFLEffect = view.findViewById(R.id.fc_effect_zone);
        mFLScan = view.findViewById(R.id.fc_scan_zone);
        mFLCharacter = view.findViewById(R.id.fc_character_zone);
        mFLEffect.setCameraOperateListener(mCameraOperateListener);

        mAspectFrameLayout = view.findViewById(R.id.fc_camera_aspectframelayout);
        mAspectFrameLayout.setMeasureType(1);
        mAspectFrameLayout.setMeasureCallback(mMeasureCallback);

        mGLSurfaceView = view.findViewById(R.id.fc_preview);
        mGLSurfaceView.setListener(mCameraPreviewListener);

        mSurfaceView = view.findViewById(R.id.fc_surfaceview);
        // Keeps the translucent surface above the GL preview, so whatever the effect mode draws on
        // it shows over the camera image.
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        mDonutProgress = view.findViewById(R.id.fc_record_progressbar);
        mDonutProgress.setOnTouchListener(mDonutTouchListener);

        mFLPBar = view.findViewById(R.id.fc_takepicture_pbar);

        mFLParent = view.findViewById(R.id.fc_parent_view);
        mFLParent.setOnTouchListener(mBottomMaskOnTouchListener);

        mMaskView = view.findViewById(R.id.fc_mask);
    }

    private void initRBCamera() {
        // Array size 3 matches the three ITEM_CAMERA_* indices. Each layout serves both as the
        // IRBCamera and, through the casts in resetCameraItem, as a FrameLayout.
        mCamera = new IRBCamera[3];
        mCamera[ITEM_CAMERA_SCAN] = mFLScan;
        mCamera[ITEM_CAMERA_SCAN].init(mAliyunIRecorder, mGLSurfaceView, mDonutProgress,
                mCameraRecordType, mMaskView);

        mCamera[ITEM_CAMERA_EFFECT] = mFLEffect;
        mCamera[ITEM_CAMERA_EFFECT].init(mAliyunIRecorder, mSurfaceView, mCameraMode,
                mDonutProgress, mFLPBar, mCameraRecordType, mSendDialogText, mMaskView);

        mCamera[ITEM_CAMERA_CHARACTER] = mFLCharacter;
        mCamera[ITEM_CAMERA_CHARACTER].init(mAliyunIRecorder, mGLSurfaceView, mCameraMode,
                mCameraRecordType, mDonutProgress, mSendDialogText, mMaskView);
    }

    /**
     * Assigned only by initCameraParams, to the supported preview size it picked.
     */
    private Camera.Size mSize;

    /**
     * Opens each device camera in turn and picks the first supported preview size that fits the
     * configured portrait size. It writes that size, swapped to portrait, into the given MediaInfo
     * and releases the camera. Example: configured 720x1280 with a supported 1280x720 gives width
     * 720 and height 1280. If no size fits, the configured values are written. Each camera
     * overwrites the values, so the last one decides. Any exception returns false.
     */
    private boolean initCameraParams(MediaInfo mMediaInfo) {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);

                Camera camera = Camera.open(i);
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> videoSizeList = parameters.getSupportedPreviewSizes();
                int width = CameraParamsManager.getInstance().getPreviewWidth();
                int height = CameraParamsManager.getInstance().getPreviewHeight();
                LogUtils.i(TAG, "width " + width + ", height " + height);
                for (int n = 0; n < videoSizeList.size(); n++) {
                    LogUtils.i(TAG, "Video supported sizes: " + videoSizeList.get(n).width + ", " + videoSizeList.get(n).height);

                    // Preview sizes are landscape, so each size's width is compared with the
                    // portrait height and its height with the portrait width. The list's order
                    // decides which fitting size wins.
                    if (videoSizeList.get(n).width <= height && videoSizeList.get(n).height <= width) {
                        width = videoSizeList.get(n).height;
                        height = videoSizeList.get(n).width;
                        mSize = videoSizeList.get(n);
                        break;
                    }
                }

                mMediaInfo.setVideoWidth(width);
                mMediaInfo.setVideoHeight(height);
                camera.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, e.toString());
            return false;
        }
        return true;
    }

    private void initAliYunRecorder() {
        // Uses the application context so the recorder instance is not tied to the fragment's
        // activity.
        mAliyunIRecorder = AliyunRecorderCreator.getRecorderInstance(getContext().getApplicationContext());
        LogUtils.e(TAG, "cameraRecordFragment mAliyunIRecorder = " + mAliyunIRecorder);
        mAliyunIRecorder.setDisplayView(mGLSurfaceView);

        updateMediaInfo();
        // A device with a single camera gets BACK regardless of the default.
        mCameraType = mAliyunIRecorder.getCameraCount() == 1 ? CameraType.BACK : mCameraType;
        LogUtils.i(TAG, "initAliYunRecorder mCameraType " + mCameraType);
        mAliyunIRecorder.setCamera(mCameraType);
        mAliyunIRecorder.setOutputPath(generateVideoPath());
        mAliyunIRecorder.setRecordCallback(mRecordCallback);
        mAliyunIRecorder.setOnFrameCallback(mOnFrameCallBack);
        mAliyunIRecorder.setOnTextureIdCallback(mOnTextureIdCallBack);
    }

    private void updateMediaInfo() {
        // MediaInfo is created once with hardware auto size. Its dimensions are then refreshed
        // from CameraParamsManager on every call and pushed to the recorder, so mAliyunIRecorder
        // must already be set.
        if (mMediaInfo == null) {
            mMediaInfo = new MediaInfo();
            mMediaInfo.setHWAutoSize(true);
        }

        mMediaInfo.setVideoWidth(CameraParamsManager.getInstance().getPreviewWidth());
        mMediaInfo.setVideoHeight(CameraParamsManager.getInstance().getPreviewHeight());
        LogUtils.i(TAG, "MediaInfo " + mMediaInfo.getVideoWidth() + ", " + mMediaInfo.getVideoHeight());
        mAliyunIRecorder.setMediaInfo(mMediaInfo);
    }

    private String generateVideoPath() {
        return RbFileUtil.getCameraVideoPath();
    }

    private String generatePicturePath() {
        return RbFileUtil.getCameraPicturePath();
    }

    /**
     * 重置相机
     */
    private void resetCameraItem(int item) {
        // Only the mode at item is enabled and shown; the others are disabled and set to GONE, so
        // they take no layout space. Each mode must be a FrameLayout or the cast throws. The index
        // is stored after the loop, so resetBackground sees the new mode.
        for (int i = 0; i < mCamera.length; i++) {
            if (i == item) {
                mCamera[item].enable();
                ((FrameLayout) mCamera[item]).setVisibility(View.VISIBLE);
            } else {
                mCamera[i].disable();
                ((FrameLayout) mCamera[i]).setVisibility(View.GONE);
            }
        }

        mCurrentItem.set(item);
        resetBackground();
    }

    private void resetBackground() {
        // Character mode gets a white background and effect mode a black one; for scan the
        // previous background is kept.
        if (mCurrentItem.get() == ITEM_CAMERA_CHARACTER) {
            mFLParent.setBackgroundResource(R.color.white);
        } else if (mCurrentItem.get() == ITEM_CAMERA_EFFECT) {
            mFLParent.setBackgroundResource(R.color.black);
        }
    }

    /**
     * Last ratio type applied. It starts at -1 so the first call always lays out, and later calls
     * with the same type do nothing.
     */
    private int mPreviewSize = -1;

    /**
     * 重置位置和大小
     */
    private void resetAspectFrameLayoutParams(int type) {
        // Type 0 is 3:4 (height = width × 4/3, ratio 0.75), type 1 is square and placed below the
        // top mask, and type 2 fills the parent at ratio 0.5625 (9:16). Example: a 1080 px wide
        // screen under type 0 gives a height of 1440. Other types set only the width and apply
        // ratio 1. mPreviewSize is updated before the null check, so a call made while the params
        // are null is not repeated for the same type.
        float ratio = 1;
        if (type != mPreviewSize) {
            mPreviewSize = type;
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) (mAspectFrameLayout.getLayoutParams());
            if (param != null) {
                param.width = ScreenUtils.getScreenWidthPx();
                switch (type) {
                    case 0:
                        param.height = (int) (ScreenUtils.getScreenWidthPx() * 1.3333333333333333);
                        param.topMargin = 0;
                        ratio = 0.75f;
                        break;
                    case 1:
                        param.height = ScreenUtils.getScreenWidthPx();
                        param.topMargin = mTopMaskHeight;
                        ratio = 1f;
                        break;
                    case 2:
                        param.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        param.topMargin = 0;
                        ratio = 0.5625f;
                        break;
                }

                mAspectFrameLayout.setAspectRatio(ratio);
                mAspectFrameLayout.setLayoutParams(param);

                LogUtils.i(TAG, "ration " + ratio + ", param " + param.width + ", " + param.height);
            }
        }
    }

    /**
     * Set by switchCamera until its background work posts completion back to the main thread; open
     * and close requests wait on it.
     */
    private AtomicBoolean mIsSwitching = new AtomicBoolean(false);
    /**
     * Set to true on the first onResume and never reset in this class; openCamera keeps retrying
     * until it is set.
     */
    private volatile boolean mIsResume = false;
    private volatile AtomicBoolean mIsOpenCamered = new AtomicBoolean(false);

    /**
     * Retries every 300 ms through the main handler until the fragment has resumed and no switch
     * is running. Then it posts enable to the main thread and opens the current mode's camera on
     * the calling thread. mCurrentItem is read only when the final attempt runs, so a switch made
     * in the meantime decides which mode opens.
     */
    public void openCamera() {
        LogUtils.i(TAG, "CameraRecordFragment openCamera");

        if (mIsResume) {
            if (mIsSwitching.get()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                }, 300);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCamera[mCurrentItem.get()].enable();
                    }
                });

                mCamera[mCurrentItem.get()].openCamera();
            }
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            }, 300);
        }
    }

    /**
     * Waits only for a running switch, not for resume. disable is posted while closeCamera runs at
     * once, so when called on the main thread the camera closes before the mode is disabled.
     */
    public void closeCamera() {
        LogUtils.i("AnimojiUtils", "CameraRecordFragment closeCamera");

        if (mIsSwitching.get()) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeCamera();
                }
            }, 300);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCamera[mCurrentItem.get()].disable();
                }
            });

            mCamera[mCurrentItem.get()].closeCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;

        // Camera mode 4 refreshes the active mode's connection status each time the fragment
        // resumes.
        if (mCameraMode == 4) {
            checkConnectStation();
        }
    }

    public boolean onBackPressed() {
        // The active mode alone decides whether the back press was consumed.
        return mCamera[mCurrentItem.get()].onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCamera[mCurrentItem.get()].onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // Per-mode teardown runs first on the main thread. GL cleanup is then queued onto the
        // preview's GL thread, and the recorder is released before the superclass destroys the
        // view.
        for (int i = 0; i < mCamera.length; i++) {
            mCamera[i].destroy();
        }
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mCamera.length; i++) {
                    mCamera[i].destroyOnGL();
                }
            }
        });

        releaseAliyunRecorder();
        super.onDestroyView();
    }

    private void releaseAliyunRecorder() {
        // Destroys the recorder, clears its callback and display view, drops the reference and
        // destroys the shared instance. The inner try keeps a failing setDisplayView(null) from
        // skipping the last two steps. Nulling the field makes switchCamera's background task skip
        // reopening.
        LogUtils.e(TAG, "releaseAliyunRecorder mAliyunIRecorder = " + mAliyunIRecorder);
        try {
            if (mAliyunIRecorder != null) {
                mAliyunIRecorder.destroy();
                mAliyunIRecorder.setRecordCallback(null);
                try {
                    mAliyunIRecorder.setDisplayView(null);
                } catch (Exception e) {
                    LogUtils.i(TAG, "mAliyunIRecorder.setDisplayView(null) " + e.toString());
                }
                mAliyunIRecorder = null;
                AliyunRecorderCreator.destroyRecorderInstance();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean switchCamera(final int item, final ICameraSwitchCallback cb) {
        // Before init only the index is stored, so init later starts in that mode. Still returns
        // false.
        if (mCamera == null) {
            mCurrentItem.set(item);
            return false;
        }

        // Rejects items outside 0..2 and switches the active mode refuses. Otherwise it returns
        // true before the switch finishes, and cb runs on the main thread once the switch is done.
        if (item < 0 || item > 2) {
            return false;
        }

        if (!mCamera[mCurrentItem.get()].canSwitch()) {
            return false;
        }


        // Set before any state changes, so concurrent open and close calls wait until the
        // completion post clears it.
        mIsSwitching.set(true);
        // Captured before resetCameraItem overwrites the index, so the background task closes the
        // mode that was active before the switch.
        final int old = mCurrentItem.get();
        resetCameraItem(item);

        // resetCameraItem has already made scan current, so the connectivity result goes to the
        // scan mode.
        if (item == ITEM_CAMERA_SCAN && mCameraMode == 0) {
            checkConnectStation();
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                resetAspectFrameLayoutParams(mCamera[item].getCameraRatio());
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        mCamera[old].closeCamera();

                        // Local copy, because releaseAliyunRecorder may null the field in the
                        // meantime. If the recorder is gone, the new mode is not opened, but the
                        // callback and the flag reset still run.
                        final AliyunIRecorder recorder = mAliyunIRecorder;
                        if (recorder != null) {
                            recorder.setCamera(mCamera[item].getCameraType());
                            // Each mode sets its own camera facing and maximum clip length, and
                            // existing clip parts are deleted so clips recorded in the old mode
                            // don't carry into the new one.
                            recorder.getClipManager().setMaxDuration(mCamera[item].getMaxDuration());
                            recorder.getClipManager().deleteAllPart();

                            mCamera[item].openCamera();
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (cb != null) {
                                    cb.onSwitchCompleted();
                                }
                                mIsSwitching.set(false);
                            }
                        });
                    }
                });
            }
        });

        return true;
    }

    /**
     * 是否支持切换
     */
    public boolean canSwitch() {
        // Must not be called before init, while mCamera is still null.
        return mCamera[mCurrentItem.get()].canSwitch();
    }

    /**
     * Routes recorder events to whichever mode is current when each event arrives; init-ready,
     * draw-ready and raw picture data are ignored.
     */
    private RecordCallback mRecordCallback = new RecordCallback() {
        @Override
        public void onInitReady() {
        }

        @Override
        public void onPictureBack(Bitmap bitmap) {
            mCamera[mCurrentItem.get()].onPictureCompleted(bitmap);
        }

        @Override
        public void onDrawReady() {

        }

        @Override
        public void onPictureDataBack(byte[] data) {
        }

        @Override
        public void onProgress(long duration) {
            mCamera[mCurrentItem.get()].onProgress(duration);
        }

        @Override
        public void onMaxDuration() {
            LogUtils.e(TAG, "onMaxDuration");
            mCamera[mCurrentItem.get()].onMaxDuration();
        }

        @Override
        public void onError(int errorCode) {
            LogUtils.e(TAG, "onError " + errorCode);
            mCamera[mCurrentItem.get()].onError(errorCode);
        }

        @Override
        public void onComplete(boolean validClip, long clipDuration) {
            LogUtils.e(TAG, "onComplete validClip " + validClip + ", duration " + clipDuration);
            mCamera[mCurrentItem.get()].onVideoCompleted(validClip, clipDuration);
        }

        @Override
        public void onFinish(String outputPath) {
            LogUtils.e(TAG, "onFinish");
            mCamera[mCurrentItem.get()].onFinish(outputPath);
        }
    };

    /**
     * Raw preview frames go to the active mode. openFailed does nothing, and onChoosePreviewSize
     * returns null rather than picking a size.
     */
    private OnFrameCallBack mOnFrameCallBack = new OnFrameCallBack() {
        @Override
        public void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info) {
            LogUtils.i(TAG, "onFrameBack " + width + ", " + height + ", " + info.orientation);

            mCamera[mCurrentItem.get()].onFrameBack(bytes, width, height, info);
        }

        @Override
        public void openFailed() {

        }

        @Override
        public Camera.Size onChoosePreviewSize(List<Camera.Size> supportedPreviewSizes, Camera.Size preferredPreviewSize) {
            return null;
        }
    };

    /**
     * The texture id returned by the active mode becomes this callback's result, for both the
     * original and the scaled texture.
     */
    private OnTextureIdCallBack mOnTextureIdCallBack = new OnTextureIdCallBack() {
        @Override
        public int onTextureIdBack(int textureId, int width, int height, float[] matrix) {
            LogUtils.i(TAG, "onTextureIdBack " + textureId);

            return mCamera[mCurrentItem.get()].onTextureIdBack(textureId, width, height, matrix);
        }

        @Override
        public int onScaledIdBack(int textureId, int width, int height, float[] matrix) {
            LogUtils.i(TAG, "onScaledIdBack " + textureId);

            return mCamera[mCurrentItem.get()].onScaledIdBack(textureId, width, height, matrix);
        }
    };

    /**
     * Given only to the effect layout, letting it change the preview ratio through
     * resetAspectFrameLayoutParams.
     */
    private ICameraOperateListener mCameraOperateListener = new ICameraOperateListener() {
        @Override
        public void changeCameraRatio(int type) {
            resetAspectFrameLayoutParams(type);
        }
    };

    /**
     * Taps, double taps and pinch zoom on the GL preview go to the active mode; its return value
     * reports whether the event was handled.
     */
    private CameraPreview.PreviewListener mCameraPreviewListener = new CameraPreview.PreviewListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return mCamera[mCurrentItem.get()].onSingleClick(e);
        }

        @Override
        public boolean onZoomValueChanged(float scale) {
            return mCamera[mCurrentItem.get()].onZoomValueChanged(scale);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return mCamera[mCurrentItem.get()].onDoubleClick(event);
        }

        @Override
        public void onScaleEnd() {
            mCamera[mCurrentItem.get()].onScaleEnd();
        }
    };

    private AspectFrameLayout.OnMeasureEndListener mMeasureCallback = new AspectFrameLayout.OnMeasureEndListener() {
        @Override
        public void onMeasureEnd(int width, int height) {
            LogUtils.i(TAG, "onMeasureEnd " + width + ", " + height);
            // Guarded so that a measure pass while mCamera is still null is ignored.
            if (mCamera != null) {
                mCamera[mCurrentItem.get()].onMeasureEnd(width, height);
            }
        }
    };

    private void checkConnectStation() {
        // The status passed is the inverse of checkNetworkState(true): a true result sends false,
        // and a false result sends true.
        if (ConnectionState.getInstance().checkNetworkState(true)) {
            mCamera[mCurrentItem.get()].setConnectStatus(false);
        } else {
            mCamera[mCurrentItem.get()].setConnectStatus(true);
        }
    }

    private View.OnTouchListener mDonutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Record button touches are handled entirely by the active mode, which decides whether
            // to consume them.
            return mCamera[mCurrentItem.get()].onRecordButtonTouch(event);
        }
    };

    private View.OnTouchListener mBottomMaskOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Consumes every touch on the parent, so touches no child handled stop here and don't
            // reach the parent's ancestors.
            return true;
        }
    };
}
