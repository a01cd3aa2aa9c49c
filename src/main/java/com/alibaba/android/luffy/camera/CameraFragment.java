/*
 * Runs a camera screen that owns one AliyunIRecorder and two camera modules, kept in the
 * cameraModules array: the scan frame at index 0 and the effect frame at index 1. Nearly every
 * recorder, preview, gesture and touch callback is forwarded to whichever module cameraIndex
 * currently points at, so that index is the shared routing state. onInitView creates the views,
 * then the recorder, then the modules, and each step uses what the one before it built.
 * openCamera, closeCamera and switchCamera coordinate through isCameraOpened and isSwitching and
 * re-post themselves on the main handler after 300 ms while a switch is still in flight; the
 * camera swap itself runs on the recorder executor. A publish overlay and a media edit overlay sit
 * above the preview, and the publishing flag decides which of the two receives lifecycle events
 * and activity results.
 */
package com.alibaba.android.luffy.camera;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.camera.view.EffectFrameLayout;
import com.alibaba.android.luffy.biz.camera.view.ScanFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.CameraActivity;
import com.alibaba.android.luffy.biz.effectcamera.bean.CameraResourceBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.event.CameraSaveButtonEnableEvent;
import com.alibaba.android.luffy.biz.effectcamera.listener.PublishDataListener;
import com.alibaba.android.luffy.biz.effectcamera.listener.PublishListener;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraAccelerometer;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraLayoutManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.EffectCameraFacade;
import com.alibaba.android.luffy.biz.effectcamera.widget.AspectFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.effectcamera.widget.MediaEditFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.widget.PublishFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.widget.RBGridLineView;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.recorder.callback.CameraRatioListener;
import com.alibaba.android.luffy.recorder.callback.CameraSwitchListener;
import com.alibaba.android.luffy.recorder.callback.RecorderCallback;
import com.alibaba.android.luffy.tools.AccelerometerHelper;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.aliyun.common.utils.Size;
import com.aliyun.preview.callback.OnCameraDataCallBack;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.preview.utils.CameraVersion;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnAutoFocusCallBack;
import com.qu.preview.callback.OnCameraCtrlCallback;
import com.qu.preview.callback.OnChoosePictureSizeCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraFragment extends BaseFragment {

    /**
     * Slot indexes into cameraModules: the scan frame is stored at 0 and the effect frame at 1,
     * and these are the values cameraIndex holds.
     */
    public static final int CAMERA_ITEM_SCAN = 0;
    public static final int CAMERA_ITEM_EFFECT = 1;
    public static final int DEFAULT_DURATION = 4000;

    private EffectFrameLayout effectFrame;
    private ScanFrameLayout scanFrame;
    private MediaEditFrameLayout mediaEditFrame;
    private AspectFrameLayout aspectFrame;
    private CameraPreview cameraPreview;
    private CameraLayoutManager layoutHelper;
    private CameraAccelerometer accelerometer;
    private AccelerometerHelper orientationSensor;
    private SurfaceView surfaceView;
    private LottieAnimationView detectSceneAnim;//场景动画
    private DonutProgress donutProgress;
    private FrameLayout takePictureProgress;
    private View maskView;
    private PublishFrameLayout publishFrame;
    private RBGridLineView gridLineView;

    private int cameraMode;
    private int recordType;
    private int bottomMarginDimen;
    private int containerWidth;
    private int containerHeight;
    /**
     * Starts at 1, so the effect module is active unless setCameraItem or switchCamera picks the
     * scan module first. Every forwarding callback in this class reads it at the moment the
     * callback fires.
     */
    private AtomicInteger cameraIndex = new AtomicInteger(1);//0扫描 1拍摄
    /**
     * switchCamera submits its close, reconfigure and open sequence here instead of running it on
     * the main thread.
     */
    private Executor recorderExecutor = ThreadPoolFactory.getSingleThreadPool();//录制线程池
    /**
     * onDestroyView clears everything pending on this handler, which also cancels the delayed open
     * and close retries.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Cleared by the first openCamera call, which re-registers layoutChangeListener once. That
     * listener removes itself after each run.
     */
    private boolean isFirstOpen = true;

    private final String logTag = "CameraFragment";

    /**
     * Decided in initContentViews. switchCameraModule maps true to publish send type 0 and false
     * to send type 1.
     */
    private boolean isSendToMain = true;

    /**
     * dialogText and the upload fields below only take effect if they are set before onInitView,
     * because initContentViews copies them into publishFrame a single time.
     */
    private String dialogText;

    private String uploadInfo;
    private boolean uploadFlag;

    /**
     * Created lazily by configureRecorder and then handed to the effect module in
     * initCameraModules, so both share the same instance.
     */
    private MediaInfo mediaInfo;

    private CameraResourceBean mCameraResourceBean;

    private String bannerNumber;

    /**
     * 录制键显示状态
     */
    private int recordButtonVisibility;
    /**
     * Holds the last request passed to setRecordButtonVisibility, so that a request made before
     * the modules exist can be replayed in onInitView.
     */
    private boolean recordButtonShown;

    /**
     * 存放ScanFrameLayout EffectFrameLayout
     */
    private RecorderCallback[] cameraModules;

    /**
     * Makes openCamera and closeCamera no-ops when the camera is already in the requested state.
     * switchCamera's worker also sets it to true after opening the new module.
     */
    private volatile AtomicBoolean isCameraOpened = new AtomicBoolean(false);//相机是否已经打开
    /**
     * True from the start of switchCamera until the completion runnable posts back. While it is
     * set, openCamera and closeCamera defer themselves by 300 ms. onDestroyView resets it.
     */
    private AtomicBoolean isSwitching = new AtomicBoolean(false);//在切换模块中...
    private View maskTop;

    /**
     * Built from the recorder in initCameraModules, so initRecorder must run first.
     */
    private EffectCameraFacade cameraModuleHelper;

    private FrameLayout parentView;    // 最外部容器的View

    /**
     * Stays -1 until adjustPreviewLayout first runs. The layout listener reapplies whatever mode
     * is stored here after the container is resized.
     */
    private int previewRatioMode = -1;  //实时视频预览比例

    /**
     * Forwards preview gestures to the active module. Each return value goes back to CameraPreview
     * as the handled flag.
     */
    private CameraPreview.PreviewListener previewGestureListener = new CameraPreview.PreviewListener() {
        @Override
        public boolean onSingleTapUp(float x, float y) {
            return cameraModules[cameraIndex.get()].onSingleClick(x, y);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return cameraModules[cameraIndex.get()].onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return cameraModules[cameraIndex.get()].onDoubleClick(e);
        }

        @Override
        public boolean onZoomValueChanged(float scale) {
            LogUtils.i("zoom","onZoomValueChanged");
            return cameraModules[cameraIndex.get()].onZoomValueChanged(scale);
        }

        @Override
        public void onScaleEnd() {
            cameraModules[cameraIndex.get()].onScaleEnd();
        }
    };

    /**
     * Lets the effect frame request a new preview ratio, which re-lays out the preview
     * immediately.
     */
    private CameraRatioListener cameraOperateListener = new CameraRatioListener() {
        @Override
        public void changeCameraRatio(int mode) {
            adjustPreviewLayout(mode);
        }
    };

    /**
     * Stores the mode even if it returns early, then sizes aspectFrame and the scene animation
     * from layoutHelper's preview width. With a width of 1080: mode 0 gives height 1440 and aspect
     * 0.75; mode 1 gives 1080 by 1080 with aspect 1.0; mode 2 gives 1920 and aspect 0.5625, except
     * in photo mode, where the frame fills the parent and is centered. Any other mode, including
     * the initial -1, keeps the old height and sets aspect 1.0.
     */
    private void adjustPreviewLayout(int ratioMode) {
        previewRatioMode = ratioMode;
        FrameLayout.LayoutParams ratioParams = (FrameLayout.LayoutParams) aspectFrame.getLayoutParams();
        FrameLayout.LayoutParams canvasParams = (FrameLayout.LayoutParams) detectSceneAnim.getLayoutParams();
        // The layout params can still be null before the views are attached to a parent. In that
        // case nothing is resized, but the mode is already stored for the next layout pass.
        if (ratioParams == null || canvasParams == null) {
            return;
        }
        float ratio = 1.0f;
        // In every mode the animation view gets the preview width for both its width and its
        // height, so it is always square.
        canvasParams.width = ratioParams.width = layoutHelper.getCameraPreviewWidth();
        canvasParams.height = ratioParams.width;
        switch (ratioMode) {
            case 2:
                // 16:9 / 全屏
                canvasParams.bottomMargin = bottomMarginDimen;
                if (isPhotoMode()) {
                    ratioParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    ratioParams.gravity = Gravity.CENTER;
                    ratioParams.topMargin = 0;
                } else {
                    // Converts the width to a 16:9 height, for example 1080 * 16 / 9 = 1920,
                    // anchored at the top below the margin layoutHelper supplies.
                    ratioParams.height = (int) (ratioParams.width * (16 / 9D));
                    ratioParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    layoutHelper.assertSameSize(parentView.getMeasuredWidth(), parentView.getMeasuredHeight());
                    ratioParams.topMargin = layoutHelper.getPreviewTopMargin(2);
                }

                // The aspect ratio is width over height, so 9/16 is 0.5625.
                ratio = 9 / 16F;
                break;
            case 0:
                // 4:3
                canvasParams.bottomMargin = 0;
                ratio = 3 / 4F;
                ratioParams.height = (int) (ratioParams.width * (4 / 3D));
                ratioParams.topMargin = layoutHelper.getPreviewTopMargin(0);
                ratioParams.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case 1:
                // 1:1
                canvasParams.bottomMargin = 0;
                ratioParams.height = ratioParams.width;
                ratioParams.topMargin = layoutHelper.getPreviewTopMargin(1);
                ratioParams.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            default:
                break;
        }

        aspectFrame.setAspectRatio(ratio);
        aspectFrame.setLayoutParams(ratioParams);
        detectSceneAnim.setLayoutParams(canvasParams);
        LogUtils.i(logTag, "ration " + ratio + ", param " + ratioParams.width + ", " + ratioParams.height);
    }

    private boolean isPhotoMode() {
        // Because && binds tighter than ||, this is true when the scan module is active in camera
        // mode 0, or at any index in camera mode 4.
        return cameraMode == 0 && cameraIndex.get() == 0 || cameraMode == 4;
    }

    /**
     * Hands each preview texture to the active module. The int that module returns is passed back
     * to the recorder as the result.
     */
    private OnTextureIdCallBack textureIdCallBack = new OnTextureIdCallBack() {

        @Override
        public int onTextureIdBack(int textureId, int width, int height,
                float[] mtx) {
            return cameraModules[cameraIndex.get()].onTextureIdBack(textureId, width, height,
                    mtx);
        }

        @Override
        public int onScaledIdBack(int textureId, int width, int height, float[] mtx) {
            return cameraModules[cameraIndex.get()].onScaledIdBack(textureId, width, height, mtx);
        }

        @Override
        public void onTextureDestroyed() {
            LogUtils.i(logTag, "onTextureDestroyed");
            // A destroyed texture is reported to both modules, not only the active one.
            for (int i = 0; i < cameraModules.length; i++) {
                cameraModules[i].onTextureDestroyed();
            }
        }
    };

    /**
     * Uses Camera2 when it is supported and Camera1 otherwise. This must run after initContentViews,
     * which creates cameraPreview, and before initCameraModules, which hands the recorder to each
     * module. Exceptions are logged but not rethrown, so recorder may stay null or only partly set
     * up.
     */
    private void initRecorder() {
        try {
            boolean hasCamera2 = CameraParamsManager.getInstance().isSupportCamera2(true);
            CameraVersion.Version cameraVersion;
            if (hasCamera2) {
                cameraVersion = CameraVersion.Version.CAMERA2;
            } else {
                cameraVersion = CameraVersion.Version.CAMERA1;
            }
            // The recorder is created with the application context, not the activity.
            recorder = AliyunRecorderCreator.getRecorderInstance(RBApplication.getInstance().getApplicationContext(),
                    cameraVersion);
            // Must follow creation, because configureRecorder calls setMediaInfo, setGop and
            // setVideoBitrate on the new recorder.
            configureRecorder();
            recorder.setDisplayView(cameraPreview);
            // On a device that reports a single camera, BACK is forced whatever cameraType held
            // before.
            cameraType = recorder.getCameraCount() == 1 ? CameraType.BACK : cameraType;
            recorder.setCamera(cameraType);
            recorder.setOutputPath(getVideoPath());
            recorder.setRecordCallback(recordCallBack);
            recorder.setOnCameraDataCallBack(cameraDataCallBack);
            recorder.setOnChoosePictureSizeCallBack(pictureSizeCallBack);
            recorder.setOnTextureIdCallback(textureIdCallBack);
            recorder.setOnAutoFocusCallback(autoFocusCallBack);
            recorder.setOnCameraCtrlCallback(cameraCtrlCallBack);
            recorder.setFocusMode(0);
            recorder.setProperty("surfaceRotationMode", "false");
            recorder.setCameraCaptureDataMode(1);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(logTag, "initAliYunRecorder error " + e.toString());
        }
    }

    /**
     * Null before initRecorder, after a failed initRecorder and after releaseRecorder. The measure
     * callback and the switch worker both check for null before using it.
     */
    private AliyunIRecorder recorder;
    private Camera.Size pictureSize;
    /**
     * Starts at BACK. initRecorder may overwrite it when the device has only one camera.
     */
    private CameraType cameraType = CameraType.BACK;

    /**
     * Derives the video height from the width in CameraParamsManager and the last used ratio
     * preference, which defaults to 2, the 16:9 mode. A width of 720 gives 720 * 16 / 9 = 1280 for
     * ratio 2, and 720 * 4 / 3 = 960 for any other ratio. The multiplication happens before the
     * integer division, so the height is truncated only when the product does not divide evenly.
     */
    private void configureRecorder() {
        if (null == mediaInfo) {
            mediaInfo = new MediaInfo();
        }
        int ratioType = PreferenceUtils.getInstance().getInt("last_used_ratio", 2);
        int w = CameraParamsManager.getInstance().getVideoWidth(), h = 0;
        if (ratioType == 2) {
            h = w * 16 / 9;
        } else {
            h = w * 4 / 3;
        }

        mediaInfo.setVideoWidth(w);
        mediaInfo.setVideoHeight(h);
        mediaInfo.setFps(30);
        mediaInfo.setVideoCodec(VideoCodecs.H264_HARDWARE);
        recorder.setMediaInfo(mediaInfo);
        // With 30 fps and a GOP of 30 frames, a keyframe is produced once per second of video.
        recorder.setGop(30);

        // The bitrate is computed from the final width, the final height and the HD quality
        // ordinal, so it tracks the chosen ratio.
        int bps = CameraParamsManager.getInstance().calculateVideoBitrateByQuality(w, h, VideoQuality.HD.ordinal());
        recorder.setVideoBitrate(bps);
        LogUtils.e("CameraFragment", "kbps = " + bps + ", videoWidth = " + w + ", videoHeight = " + h);
    }

    private OnAutoFocusCallBack autoFocusCallBack = new OnAutoFocusCallBack() {
        @Override
        public void onAutoFocus(boolean success) {
            cameraModules[cameraIndex.get()].onAutoFocus(success);
        }
    };

    /**
     * Each recording event goes to the module that is active when the event arrives, not the one
     * that started the recording.
     */
    private RecordCallback recordCallBack = new RecordCallback() {

        @Override
        public void onComplete(boolean validClip, long clipDuration) {
            LogUtils.e(logTag, "onComplete validClip " + validClip + ", duration " + clipDuration);
            cameraModules[cameraIndex.get()].onVideoCompleted(validClip, clipDuration);
        }

        @Override
        public void onError(int error) {
            LogUtils.e(logTag, "onError " + error);
            cameraModules[cameraIndex.get()].onError(error);
        }

        @Override
        public void onFinish(final String outputPath) {
            LogUtils.e(logTag, "onFinish");
            cameraModules[cameraIndex.get()].onFinish(outputPath);
        }

        @Override
        public void onMaxDuration() {
            LogUtils.e(logTag, "onMaxDuration");
            cameraModules[cameraIndex.get()].onMaxDuration();
        }

        @Override
        public void onPictureBack(Bitmap bitmap) {
            LogUtils.i("EffectFrameLayout", "onPictureBack " + bitmap.getWidth() + ", " + bitmap.getHeight());
            cameraModules[cameraIndex.get()].onPictureCompleted(bitmap);
        }

        @Override
        public void onPictureDataBack(byte[] data) {
            // Null or empty data produce no callback at all. If decoding runs out of memory, the
            // error is printed and the module is still called with a null bitmap, so modules have
            // to accept null.
            if (null != data && data.length > 0) {
                Bitmap b = null;
                try {
                    b = BitmapFactory.decodeByteArray(data, 0, data.length);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                cameraModules[cameraIndex.get()].onPictureCompleted(b);
            }
        }

        @Override
        public void onProgress(long duration) {
            cameraModules[cameraIndex.get()].onProgress(duration);
        }

        @Override
        public void onInitReady() {

        }
    };

    /**
     * The recorder's open, switch and close failures arrive here and are not acted on.
     */
    private OnCameraCtrlCallback cameraCtrlCallBack = new OnCameraCtrlCallback() {
        @Override
        public void onOpenFailed(Exception e, int actiontype, int cameraType, int cameraId) {
        }

        @Override
        public void onSwitchFailed(Exception e, int pictureSize) {
        }

        @Override
        public void onCloseFailed(Exception e) {
        }
    };

    private String getPicturePath() {
        return RainbowFileUtil.getCameraPicturePath();
    }

    private OnChoosePictureSizeCallBack pictureSizeCallBack = new OnChoosePictureSizeCallBack() {
        @Override
        public Camera.Size onChoosePictureSize(List<Camera.Size> list) {
            return null;
        }
    };

    /**
     * Frame and size-selection hooks from the recorder. Frames whose image info is null are
     * dropped before they reach a module.
     */
    private OnCameraDataCallBack cameraDataCallBack = new OnCameraDataCallBack() {
        @Override
        public void onCameraDataBack(AliyunImageInfo aliyunImageInfo, AliyunCameraInfo aliyunCameraInfo) {
            if (aliyunImageInfo == null) {
                return;
            }
            cameraModules[cameraIndex.get()].onFrameBack(aliyunImageInfo, aliyunCameraInfo);
        }

        @Override
        public void openFailed() {

        }

        @Override
        public Size onChooseCameraFrameSize(SortedSet<Size> sizeList, Size size) {
            return cameraModules[cameraIndex.get()].onChooseCameraFrameSize(sizeList, size);
        }

        @Override
        public Size onChoosePictureSize(SortedSet<Size> sizeList) {
            // An empty or null set returns null without asking the module.
            if (sizeList == null || sizeList.size() == 0) {
                return null;
            }
            List<Size> sizes = new ArrayList<>();
            // addAll copies the elements in the set's sorted iteration order, so the module
            // receives the sizes already ordered.
            sizes.addAll(sizeList);
            return cameraModules[cameraIndex.get()].onChoosePictureSize(sizes);
        }

        @Override
        public Size onChoosePreviewSize(List<Size> list, Size surfaceViewSize) {
            return cameraModules[cameraIndex.get()].onChoosePreviewSize(list, surfaceViewSize);
        }

        @Override
        public float onChooseZoomFactor() {
            return cameraModules[cameraIndex.get()].onChooseZoomFactor();
        }

        @Override
        public void onDrawReady() {
            cameraModules[cameraIndex.get()].onDrawReady();
        }
    };

    /**
     * Touches on the translucent overlay surface are handed to the active module.
     */
    private View.OnTouchListener surfaceTouchListener = new android.view.View.OnTouchListener() {
        @Override
        public boolean onTouch(android.view.View v, android.view.MotionEvent event) {
            return cameraModules[cameraIndex.get()].onTouchOverlay(v, event);
        }
    };

    /**
     * initContentViews registers this callback before the recorder and modules exist, so a measure
     * can arrive while either one is still null. That is why both are checked. When both exist,
     * the module sees the new size first and then the recorder's preview is resized.
     */
    private AspectFrameLayout.OnMeasureEndListener measureCallBack = new AspectFrameLayout.OnMeasureEndListener() {

        @Override
        public void onMeasureEnd(int width, int height) {
            LogUtils.i("lanlanlLaunchTime", "onMeasureEnd " + width + ", " + height);
            if (null != cameraModules) {
                cameraModules[cameraIndex.get()].onMeasureEnd(width, height);
            }
            if (null != recorder) {
                recorder.resizePreviewSize(width, height);
            }
        }
    };

    /**
     * Touches on the progress ring act as record button events for the active module.
     */
    private View.OnTouchListener recordButtonTouchListener = new android.view.View.OnTouchListener() {
        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            return cameraModules[cameraIndex.get()].onRecordButtonTouch(event);
        }
    };

    /**
     * Returns true for every event, so any touch that reaches the container stops there and goes
     * no further.
     */
    private View.OnTouchListener parentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * 是否为视频剪切模式
     */
    private boolean isEditVideoMode() {
        return cameraMode == 1 && recordType == 7;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_camera;
    }

    /**
     * The order is required: initRecorder sets cameraPreview as the display view,
     * initCameraModules passes the recorder to the modules, and the layout and switch steps that
     * follow read cameraModules. A stored record button request is replayed unless it is -1.
     */
    @Override
    protected void onInitView(View view) {
        layoutHelper = CameraLayoutManager.getInstance(getActivity());
        accelerometer = new CameraAccelerometer(getActivity());
        orientationSensor = new AccelerometerHelper(getActivity());
        bottomMarginDimen = getResources().getDimensionPixelSize(R.dimen.camera_lottie_bottom);
        initContentViews(view);
        initRecorder();
        initCameraModules();
        // The first layout uses the ratio that the active module reports.
        adjustPreviewLayout(cameraModules[cameraIndex.get()].getCameraRatio());
        switchCameraModule(cameraIndex.get());
        if (recordButtonVisibility != -1) {
            setRecordButtonVisibility(recordButtonVisibility, recordButtonShown);
        }
        // Sizes the four overlays to the preview width.
        updateContainerWidth();
    }

    private void initContentViews(View fragmentView) {
        effectFrame = (EffectFrameLayout) fragmentView.findViewById(R.id.fc_effect_zone);
        scanFrame = (ScanFrameLayout) fragmentView.findViewById(R.id.fc_scan_zone);
        effectFrame.setCameraOperateListener(cameraOperateListener);

        aspectFrame = (AspectFrameLayout) fragmentView.findViewById(R.id.fc_camera_aspectframelayout);
        aspectFrame.setMeasureType(1);
        aspectFrame.setMeasureCallback(measureCallBack);

        gridLineView = (RBGridLineView) fragmentView.findViewById(R.id.view_grid_line);
        cameraPreview = (CameraPreview) fragmentView.findViewById(R.id.fc_preview);
        cameraPreview.setListener(previewGestureListener);

        surfaceView = (SurfaceView) fragmentView.findViewById(R.id.fc_surfaceview);
        // Places the overlay surface above the window and gives it a translucent format, so what
        // is drawn on it shows over the camera preview.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.setOnTouchListener(surfaceTouchListener);

        detectSceneAnim = (LottieAnimationView) fragmentView.findViewById(R.id.anim_detect_scene);

        donutProgress = (DonutProgress) fragmentView.findViewById(R.id.fc_record_progressbar);
        donutProgress.setOnTouchListener(recordButtonTouchListener);

        takePictureProgress = (FrameLayout) fragmentView.findViewById(R.id.fc_takepicture_pbar);

        parentView = (FrameLayout) fragmentView.findViewById(R.id.fc_parent_view);
        parentView.setOnTouchListener(parentTouchListener);
        // The listener removes itself after its first run. openCamera adds it again once, on the
        // first open.
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutChangeListener);

        maskView = fragmentView.findViewById(R.id.fc_mask);

        maskTop = fragmentView.findViewById(R.id.fc_mask_top);
        // An empty click listener still makes maskTop clickable, so taps on the mask are consumed
        // while it is visible.
        maskTop.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
            }
        });
        publishFrame = (PublishFrameLayout) fragmentView.findViewById(R.id.fc_effect_publish);
        publishFrame.setFragment(this);
        publishFrame.setPublishListener(publishActionListener);
        publishFrame.setCameraRecordType(cameraMode, recordType);
        publishFrame.setDialogText(dialogText);
        publishFrame.setUploadInfo(uploadInfo, uploadFlag);
        if (getActivity() instanceof MainActivity) {
            // In the home screen the home bar lies over the page's bottom: the publish row sits above it.
            ((ViewGroup.MarginLayoutParams) publishFrame.findViewById(R.id.publish_actions).getLayoutParams()).bottomMargin =
                    getActivity().findViewById(R.id.main_bottombar_bg).getLayoutParams().height;
        }

        // The publish overlay is hidden on a later main-loop pass instead of right away. This
        // matches publishing, which starts as false.
        publishFrame.post(new Runnable() {
            @Override
            public void run() {
                publishFrame.setVisibility(View.GONE);
            }
        });

        // The record route is used only outside MainActivity and for record types other than 10, 8
        // and 9; every other case targets the main route and sets isSendToMain.
        if (!(getActivity() instanceof MainActivity) &&
                recordType != 10
                        && recordType != 8
                        && recordType != 9) {
            isSendToMain = false;
            publishFrame.setFrom("/rainbow/camera/record");
        } else {
            isSendToMain = true;
            publishFrame.setFrom("/rainbow/main/main");
        }

        mediaEditFrame = (MediaEditFrameLayout) fragmentView.findViewById(R.id.fc_effect_edit);
        mediaEditFrame.setMediaEditCallback(mediaEditCallBack);
    }

    /**
     * An image confirmed in the editor replaces the current media in the publish overlay, and a
     * cancel re-enables its edit button.
     */
    private MediaEditFrameLayout.MediaEditCallback mediaEditCallBack = new MediaEditFrameLayout.MediaEditCallback() {
        @Override
        public void onVideoEditCompleted() {
        }

        @Override
        public void onImageEditCompleted(Bitmap bitmap, String path, String file) {
            publishFrame.onImageMediaChanged(bitmap, path, file);
        }

        @Override
        public void onImageEditCancel() {
            publishFrame.resetEditButtonEnable();
        }
    };

    /**
     * The two modules are initialised with different argument lists but share the recorder,
     * progress ring, mask, accelerometer and facade. The values of mediaInfo and
     * mCameraResourceBean at this moment are what the effect module receives, so a later
     * setCameraResource does not reach it.
     */
    private void initCameraModules() {
        cameraModuleHelper = new EffectCameraFacade(getActivity(), recorder, surfaceView, accelerometer);
        cameraModules = new RecorderCallback[2];
        cameraModules[0] = scanFrame;
        cameraModules[0].init(recorder, cameraPreview,
                donutProgress, recordType, maskView,
                accelerometer, orientationSensor, cameraModuleHelper, surfaceView);
        cameraModules[1] = effectFrame;
        cameraModules[1].init(recorder, surfaceView, cameraMode,
                donutProgress, takePictureProgress,
                recordType, dialogText, maskView,
                accelerometer, publishDataListener, cameraModuleHelper, detectSceneAnim, cameraPreview,
                mediaInfo, mCameraResourceBean, gridLineView);
    }

    /**
     * Destroys the recorder first and then detaches its callbacks and display view. A failure from
     * setDisplayView is caught separately, so the field is still set to null.
     */
    private void releaseRecorder() {
        LogUtils.e(logTag, "releaseAliyunRecorder mAliyunIRecorder = " + recorder);
        try {
            if (null != recorder) {
                recorder.destroy();
                recorder.setOnCameraDataCallBack(null);
                recorder.setRecordCallback(null);
                try {
                    recorder.setDisplayView(null);
                } catch (Exception e) {
                    LogUtils.i(logTag, "mAliyunIRecorder.setDisplayView(null) " + e.toString());
                }
                recorder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The effect module talks to the publish overlay through this listener. addMedia keeps the
     * effect frame's media list in step with the overlay's list.
     */
    private PublishDataListener publishDataListener = new PublishDataListener() {

        @Override
        public void addMedia(MediaBean media) {
            publishFrame.addData(media);
            effectFrame.setMultiMedia(publishFrame.getMediaList());
        }

        @Override
        public void clearData() {
            publishFrame.clear();
        }

        @Override
        public boolean inPublishState() {
            return inPublish();
        }

        @Override
        public void gotoPublish() {
            setPublishState(true);
        }

        @Override
        public void leavePublish() {
            setPublishState(false);
            // The timer tips exist only on the effect module, so they are shown again only when it
            // is active.
            if (cameraIndex.get() == 1) {
                effectFrame.showEffectVideoTimerTips();
            }
        }

        @Override
        public boolean inVideoCutMode() {
            return inVideoCut();
        }

        @Override
        public boolean isMediaEditState() {
            return mediaEditFrame.isMediaEditState();
        }
    };

    /**
     * Handles the buttons on the publish overlay. Continue and close restore the live preview only
     * when the effect module is active.
     */
    private PublishListener publishActionListener = new PublishListener() {
        @Override
        public void onContinueClick() {
            if (cameraIndex.get() == 1) {
                effectFrame.closeSticker();
                effectFrame.showEffectVideoTimerTips();
                restorePreviewAfterPublish();
            }
        }

        @Override
        public void onCloseClick() {
            if (cameraIndex.get() == 1) {
                effectFrame.showEffectVideoTimerTips();
                // 需要恢复预览状态
                restorePreviewAfterPublish();
            }
        }

        @Override
        public void onExitMultiMode(boolean gotoCamera, boolean showLastPicture) {
            exitMultiMode(gotoCamera, showLastPicture);
        }

        @Override
        public void onMediaRemoved() {
            if (cameraIndex.get() == 1) {
                effectFrame.showEffectVideoTimerTips();
            }
        }

        @Override
        public void onJumpMediaEdit(MediaBean mediaBean) {
            // Hides MainActivity's bottom bar before editing starts. setBottomActionsVisible3
            // passes the same value as the animation flag.
            setBottomActionsVisible3(false);
            mediaEditFrame.enterMediaEdit(mediaBean);
        }

        @Override
        public void onJumpVideoCut(boolean show) {
            setBottomActionsVisible2(show, false);
        }
    };

    /**
     * Syncs the media list, restarts the preview after a photo, and then leaves the publish state,
     * in that order.
     */
    private void restorePreviewAfterPublish() {
        effectFrame.setMultiMedia(publishFrame.getMediaList());
        effectFrame.starPreviewAfterTakePicture();
        setPublishState(false);
    }

    /**
     * Re-reads the record bar margin from layoutHelper. This must follow setContainerSize so that
     * the new container height is used.
     */
    private void resetProgressLayoutParams() {
        if (null != donutProgress && null != layoutHelper) {
            ViewGroup.MarginLayoutParams progressParams = (ViewGroup.MarginLayoutParams) donutProgress.getLayoutParams();
            progressParams.bottomMargin = layoutHelper.getRecordBarMarginBottom();
            donutProgress.setLayoutParams(progressParams);
            LogUtils.i(logTag, "resetProgressLayoutParams " + donutProgress);
        }
    }

    /**
     * Gives each overlay the preview width. Overlays that do not exist yet are skipped.
     */
    private void updateContainerWidth() {
        int width = layoutHelper.getCameraPreviewWidth();
        if (null != publishFrame) {
            ViewGroup.MarginLayoutParams publishParams = (ViewGroup.MarginLayoutParams) publishFrame.getLayoutParams();
            publishParams.width = width;
            publishFrame.setLayoutParams(publishParams);
        }

        if (null != effectFrame) {
            ViewGroup.MarginLayoutParams effectParams = (ViewGroup.MarginLayoutParams) effectFrame.getLayoutParams();
            effectParams.width = width;
            effectFrame.setLayoutParams(effectParams);
        }

        if (null != scanFrame) {
            ViewGroup.MarginLayoutParams scanParams = (ViewGroup.MarginLayoutParams) scanFrame.getLayoutParams();
            scanParams.width = width;
            scanFrame.setLayoutParams(scanParams);
        }

        if (null != mediaEditFrame) {
            ViewGroup.MarginLayoutParams editParams = (ViewGroup.MarginLayoutParams) mediaEditFrame.getLayoutParams();
            editParams.width = width;
            mediaEditFrame.setLayoutParams(editParams);
        }
    }

    /**
     * Runs at most once per registration because it removes itself first. When the measured size
     * equals the cached one, it stops; otherwise it pushes the new size to layoutHelper, reapplies
     * the stored ratio mode and repositions the titles, tips, publish buttons and record bar.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutChangeListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            LogUtils.i(logTag, "onGlobalLayout " + parentView.getMeasuredWidth() + ", " + parentView.getMeasuredHeight());
            parentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            if (null != parentView && null != layoutHelper) {
                // 尺寸没有发生变化,不需要重新设置,避免出现性能问题.
                if (containerWidth == parentView.getMeasuredWidth() && containerHeight == parentView.getMeasuredHeight()) {
                    return;
                }
                containerWidth = parentView.getWidth();
                containerHeight = parentView.getHeight();

                layoutHelper.setContainerSize(parentView.getMeasuredWidth(), parentView.getMeasuredHeight());
                adjustPreviewLayout(previewRatioMode);
                effectFrame.resetTitleParams();
                effectFrame.resetAISceneTipsParams();
                publishFrame.resetButtonsLayoutParams();
                resetProgressLayoutParams();
            }
        }
    };

    private void resetBackground() {
        parentView.setBackgroundResource(R.color.black);
    }

    /**
     * Changes only which module callbacks are routed to. It does not show, hide, enable or disable
     * any module; switchCamera performs the full swap.
     */
    public void setCameraItem(int selectItem) {
        this.cameraIndex.set(selectItem);
    }

    public void setCameraMode(int cameraMode) {
        this.cameraMode = cameraMode;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public void setDialogText(String dialogText) {
        this.dialogText = dialogText;
    }

    public void setUploadInfo(String uploadInfo, boolean uploadFlag) {
        this.uploadFlag = uploadFlag;
        this.uploadInfo = uploadInfo;
    }

    /**
     * The request is always stored. Once modules exist, only values other than View.VISIBLE pass
     * the shown flag to the active module; VISIBLE is stored but not forwarded.
     */
    public void setRecordButtonVisibility(int visibility, boolean shown) {
        recordButtonVisibility = visibility;
        recordButtonShown = shown;

        if (cameraModules == null) {
            return;
        }
        if (visibility != View.VISIBLE) {
            cameraModules[cameraIndex.get()].setRecordButtonVisible(shown);
        }
    }

    public void setCameraResource(CameraResourceBean data) {
        mCameraResourceBean = data;
    }

    /**
     * 开摄像头操作
     */
    public void openCamera() {
        openCamera(false);
    }

    /**
     * Does nothing when the camera is already open or the fragment has no activity. If the
     * fragment is not resumed, it retries every 300 ms. Once resumed, it starts the sensors,
     * defers itself while a switch is running, posts UI unmasking to the main thread, opens the
     * active module on the calling thread and marks the camera as open.
     */
    public void openCamera(boolean force) {
        LogUtils.e(logTag, "CameraFragment openCamera mIsResume = " + isResumed + ", fromResume " + force + ", mIsOpenCamerad " + isCameraOpened.get());
        if (isCameraOpened.get()) {
            return;
        }

        if (null == getActivity()) {
            return;
        }

        if (isFirstOpen) {
            isFirstOpen = false;
            this.parentView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutChangeListener);
        }
        // The microphone permission is requested only when the fragment is resumed, force is
        // false, video edit mode is off and the camera mode is not 4. Both result callbacks are
        // empty, so opening continues without waiting for the user's answer.
        boolean needCheckAudioPermission = (isResumed) && (!force) && !isEditVideoMode()
                && cameraMode != 4;
        if (needCheckAudioPermission) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                final FragmentActivity activity = getActivity();
                if (SystemUtils.isActivityFinish(activity)) {
                    return;
                }

                if (activity instanceof CameraActivity) {
                    ((CameraActivity) activity).setIsFirst(true);
                }
                try {
                    CameraUtils.requestMicroPhonePermission(activity, new CameraUtils.PermissionResultCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (isResumed) {
            // The sensors are started before the switching check, so each deferred retry calls
            // start again.
            accelerometer.start();
            orientationSensor.start();
            if (isSwitching.get()) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openCamera();
                    }
                }, 300);
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cameraModules[cameraIndex.get()].enable();
                    maskTop.setVisibility(View.GONE);
                    if (publishing) {
                        publishFrame.playCurrentMedia();
                    }
                }
            });

            // The module opens on the caller's thread, while the unmasking runnable above waits
            // for the main loop. The open flag is therefore set before that runnable runs.
            cameraModules[cameraIndex.get()].openCamera();

            isCameraOpened.set(true);
        } else {
            // 尚未 resume，稍后重试
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            }, 300);
        }
    }

    /**
     * 关摄像头操作
     */
    public void closeCamera() {
        // Does nothing when the camera is not open. The sensors are stopped before the switching
        // check, so each deferred retry stops them again.
        if (!isCameraOpened.get()) {
            return;
        }
        accelerometer.stop();
        orientationSensor.stop();
        LogUtils.i(logTag, "CameraFragment closeCamera");
        if (isSwitching.get()) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeCamera();
                }
            }, 300);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    maskTop.setVisibility(View.VISIBLE);
                    cameraModules[cameraIndex.get()].disable();
                }
            });
            // As with opening, the module closes on the caller's thread, while masking and
            // disabling wait for the main loop.
            cameraModules[cameraIndex.get()].closeCamera();
            isCameraOpened.set(false);
        }
    }

    public boolean onBackPressed() {
        // 编辑模式下拦截返回键
        if (mediaEditFrame != null && mediaEditFrame.isMediaEditState()) {
            return true;
        }
        // Outside edit mode, the active module decides whether to consume the back key.
        return cameraModules[cameraIndex.get()].onBackPressed();
    }

    /**
     * Only the runnable is passed on, and the publish overlay decides. Before the views exist, the
     * call returns false.
     */
    public boolean onMainBarClicked(int type, Runnable runnable) {
        if (publishFrame == null) {
            return false;
        }
        return publishFrame.onMainBarClicked(runnable);
    }

    /**
     * The value is always stored, but it is pushed to the effect frame only in camera mode 0.
     * effectFrame must already exist when that branch runs.
     */
    public void setBannerNumber(String bannerNumber) {
        this.bannerNumber = bannerNumber;
        if (cameraMode == 0) {
            effectFrame.setBannerNumber(bannerNumber);
        }
    }

    public void clearBannerNumber() {
        this.bannerNumber = null;
        effectFrame.setBannerNumber(null);
    }

    public String getBannerNumber() {
        return bannerNumber;
    }

    public boolean isOpened() {
        return isCameraOpened.get();
    }

    public boolean onVolumeKeyPressEvent(int keyCode) {
        return cameraModules[cameraIndex.get()].onVolumePressEvent(keyCode);
    }

    /**
     * 发布相关操作
     */
    public void addData(List<MediaBean> datas, boolean addSavedMediaBeans) {
        if (datas != null && datas.size() != 0) {
            effectFrame.setMultiMedia(datas);
            publishDataListener.gotoPublish();
            publishFrame.addRecordData(datas, addSavedMediaBeans);
        }
    }

    /**
     * 退出多个选择模式
     */
    public void exitMultiMode(final boolean gotoCamera, final boolean showLastPicture) {
        // The publish state is left only when gotoCamera is set. Playback in the overlay is always
        // stopped.
        if (gotoCamera) {
            setPublishState(false);
        }
        publishFrame.stopCurrentMedia();
        if (cameraIndex.get() == 1) {
            // The media list is cleared only for the effect module and only when the last picture
            // should not stay shown.
            if (!showLastPicture) {
                effectFrame.setMultiMedia(null);
                effectFrame.resetShowMode();
                publishFrame.clear();
            }
        }
    }

    /**
     * 是否在发布页
     */
    public boolean inPublish() {
        return publishing;
    }

    /**
     * Changed only through setPublishState. It decides whether resume, pause and activity results
     * go to the publish overlay.
     */
    private boolean publishing;

    private void setPublishState(boolean inState) {
        // Repeated calls with the same state return here, so media is not replayed and the crop
        // helper is not released twice.
        if (publishing == inState) {
            return;
        }
        publishing = inState;
        if (inState) {
            publishFrame.setVisibility(View.VISIBLE);
            publishFrame.showPublishFrameLayout();
            publishFrame.playCurrentMedia();
        } else {
            publishFrame.releaseCropUtil();
            publishFrame.setVisibility(View.GONE);
        }
        if (cameraIndex.get() == 1) {
            effectFrame.updateBottomActionsState();
        }
    }

    /**
     * 是否在视频剪切模式(发布页面的内层)
     */
    public boolean inVideoCut() {
        if (null != publishFrame) {
            return publishFrame.inVideoCutMode();
        }
        return false;
    }

    /**
     * 是否可切换
     */
    public boolean canSwitch() {
        return cameraModules[cameraIndex.get()].canSwitch();
    }

    /**
     * Returns false until the modules exist, so a touch that arrives before onInitView is not
     * consumed.
     */
    public boolean onRecordButtonTouch(MotionEvent event) {
        if (cameraModules == null) {
            return false;
        }
        return cameraModules[cameraIndex.get()].onRecordButtonTouch(event);
    }

    /**
     * 切换摄像头事件
     */
    public boolean switchCamera(final int selectItem, final CameraSwitchListener onCameraSwitchListener) {
        if (cameraModules == null) {
            cameraIndex.set(selectItem);
            return false;
        }
        if (selectItem < 0 || selectItem > 1) {
            return false;
        }
        if (!cameraModules[cameraIndex.get()].canSwitch()) {
            return false;
        }
        isSwitching.set(true);
        final int oldIndex = cameraIndex.get();
        switchCameraModule(selectItem);
        // The record button is forced visible whenever the effect module becomes active.
        if (selectItem != 0) {
            cameraModules[selectItem].setRecordButtonVisible(true);
        }
        // Only the scan module in camera mode 0 refreshes its connection status here. onResume
        // handles mode 4.
        if (selectItem == 0 && cameraMode == 0) {
            updateConnectStatus();
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adjustPreviewLayout(cameraModules[selectItem].getCameraRatio());
                recorderExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The field is read once. If the recorder has already been released, the
                        // whole swap is skipped.
                        final AliyunIRecorder activeRecorder = recorder;
                        if (activeRecorder == null) {
                            return;
                        }
                        cameraModules[oldIndex].closeCamera();
                        activeRecorder.setCamera(cameraModules[selectItem].getCameraType());
                        activeRecorder.getClipManager().setMaxDuration(cameraModules[selectItem].getMaxDuration());
                        // Every recorded clip part is deleted, so a switch discards any clip in
                        // progress.
                        activeRecorder.getClipManager().deleteAllPart();
                        cameraModules[selectItem].openCamera();
                        isCameraOpened.set(true);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (onCameraSwitchListener != null) {
                                    onCameraSwitchListener.onSwitchCompleted();
                                }
                                isSwitching.set(false);
                            }
                        });
                    }
                });


            }
        });
        return true;
    }

    /**
     * Enables and shows the selected module and disables and hides the other. It then updates the
     * index and tells the publish overlay the send type and the current camera. Because the index
     * changes here, routing moves to the new module before its camera is opened.
     */
    private void switchCameraModule(int selectItem) {
        for (int i = 0; i < cameraModules.length; i++) {
            if (i == selectItem) {
                cameraModules[selectItem].enable();
                ((FrameLayout) cameraModules[i]).setVisibility(View.VISIBLE);
            } else {
                cameraModules[i].disable();
                ((FrameLayout) cameraModules[i]).setVisibility(View.GONE);
            }
        }

        cameraIndex.set(selectItem);
        if (publishFrame != null) {
            if (isSendToMain) {
                publishFrame.setSendType(0);
            } else {
                publishFrame.setSendType(1);
            }
            recorder.setProperty("surfaceRotationMode", "false");
            publishFrame.setCurrentCamera(cameraIndex.get());
        }
        resetBackground();
    }


    private String getVideoPath() {
        return RainbowFileUtil.getAliyunCameraVideoPath();
    }

    // 根据网络状态更新当前模块的连接状态
    private void updateConnectStatus() {
        // A true network check maps to setConnectStatus(false), and a false one to
        // setConnectStatus(true).
        if (AppStateManager.getInstance().checkNetworkState(true)) {
            cameraModules[cameraIndex.get()].setConnectStatus(false);
        } else {
            cameraModules[cameraIndex.get()].setConnectStatus(true);
        }
    }


    /**
     * Tears down in this order: the publish overlay, both modules, pending handler work, the
     * switching flag, the recorder, and finally the superclass. Clearing the handler drops any
     * pending open or close retries and switch completion callbacks.
     */
    @Override
    public void onDestroyView() {
        publishFrame.onDestroy();
        for (int i = 0; i < cameraModules.length; i++) {
            cameraModules[i].destroy();
        }
        mainHandler.removeCallbacksAndMessages(null);
        isSwitching.set(false);
        releaseRecorder();
        super.onDestroyView();
    }

    /**
     * 是否已 resume
     */
    private volatile boolean isResumed = false;

    /**
     * The analytics page name depends on the camera mode and, in mode 0, on the active module.
     * Mode 4 also refreshes the connection status. While publishing, the publish overlay resumes
     * as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // track page_open
        if (cameraMode == 4) {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFaceCamera");
            updateConnectStatus();
        } else if (cameraMode == 0) {
            if (cameraIndex.get() == 0) {
                AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFaceCamera");
            } else {
                AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFxCamera");
            }
        } else {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFxCamera");
        }
        if (publishing) {
            publishFrame.onResume(getActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (effectFrame != null) {
            // Saves the effect module's camera parameters each time the fragment stops.
            effectFrame.recordCameraParams();
        }
    }

    @Override
    public void onPause() {
        // The flag is cleared before the superclass pauses, so an openCamera call made after this
        // point goes into its retry loop.
        isResumed = false;
        if (publishing) {
            publishFrame.onPause();
        }
        super.onPause();
    }

    /**
     * Forwarded only when modules exist and the array is not empty.
     */
    public void setHostResumed(boolean mIsOnResume) {
        if (null != cameraModules && cameraModules.length != 0)
            cameraModules[cameraIndex.get()].setHostResumed(mIsOnResume);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While publishing, results go to the publish overlay; otherwise they go to the active
        // module.
        if (publishing) {
            publishFrame.onActivityResult(requestCode, resultCode, data);
        } else {
            cameraModules[cameraIndex.get()].onActivityResult(requestCode, resultCode, data);
        }
    }

    public void resetFilterType() {
        if (effectFrame != null) {
            effectFrame.resetRecommendStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraSaveButtonEnableEvent(CameraSaveButtonEnableEvent item) {

    }

    /**
     * 设置MainTab底部工具栏显隐
     */
    private void setBottomActionsVisible3(boolean visible) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBottomActionsVisible(visible, visible);
        }
    }

    /**
     * Like setBottomActionsVisible3, but the caller chooses the animation flag separately.
     */
    private void setBottomActionsVisible2(boolean visible, boolean animation) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setBottomActionsVisible(visible, animation);
        }
    }

}
