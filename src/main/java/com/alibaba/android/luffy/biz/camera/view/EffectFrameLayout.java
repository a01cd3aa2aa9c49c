/*
 * Runs an effect camera screen on a recorder supplied through init: it starts and stops the
 * preview, turns record-button touches, volume keys and gestures into photos, countdowns or
 * videos, and hands each result to the publish listener. Filter, beauty, makeup and sticker
 * changes go to the renderer facade on the GL thread via recorder.postToGl, while camera restarts
 * and lens switches run on a private task thread. Atomic flags such as cameraStarted, canRecord
 * and isRecording are shared by these threads and recorder callbacks, and updateAllViewState
 * redraws the controls from them. init must precede openCamera, and after each start, capture
 * stays blocked until onDrawReady.
 */
package com.alibaba.android.luffy.biz.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.jpeg.JpegUtils;
import com.alibaba.android.luffy.biz.effectcamera.CameraActivity;
import com.alibaba.android.luffy.biz.effectcamera.bean.CameraResourceBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.StickerConfig;
import com.alibaba.android.luffy.biz.effectcamera.event.PostPublishEvent;
import com.alibaba.android.luffy.biz.effectcamera.listener.DetectResultListener;
import com.alibaba.android.luffy.biz.effectcamera.listener.FodderCallback;
import com.alibaba.android.luffy.biz.effectcamera.listener.PictureCallback;
import com.alibaba.android.luffy.biz.effectcamera.listener.PublishDataListener;
import com.alibaba.android.luffy.biz.effectcamera.listener.StickerRecordCallback;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraAccelerometer;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraLayoutManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraReportManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.EffectCameraFacade;
import com.alibaba.android.luffy.biz.effectcamera.utils.EffectCameraProcessor;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.MakeupManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.StickerManager;
import com.alibaba.android.luffy.biz.effectcamera.widget.BeautyMenu;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraFilterMenu;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraGuideDialog2;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraZoomPBar;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.effectcamera.widget.EffectCameraSettingView;
import com.alibaba.android.luffy.biz.effectcamera.widget.EffectManagerView;
import com.alibaba.android.luffy.biz.effectcamera.widget.FilterRecommendController;
import com.alibaba.android.luffy.biz.effectcamera.widget.RBGridLineView;
import com.alibaba.android.luffy.biz.effectcamera.widget.StickerMenu;
import com.alibaba.android.luffy.biz.effectcamera.widget.VerticalSeekBar;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.recorder.callback.CameraRatioListener;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.bean.ResourceCategoryBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.aliyun.common.utils.Size;
import com.aliyun.preview.camera.AliyunCameraCapacity;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.preview.utils.CameraVersion;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.aliyun.svideo.sdk.external.struct.recorder.MediaInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EffectFrameLayout extends BaseCameraView {

    /**
     * Number shown when a timer countdown starts. startCountDown lowers it by one each second, so
     * a delayed photo or video begins about seven seconds after the tap.
     */
    private static final int COUNTDOWN_SECONDS = 7;
    /**
     * How long the exposure bar stays on screen after a tap, or after the finger leaves the bar,
     * before hideExposureTask fades it out.
     */
    private static final int EXPOSURE_HIDE_DELAY_MS = 3000;
    /**
     * Preference key that shows the preview guide beside the media zone while true, which is the
     * default. A click on the media zone stores false.
     */
    private static final String PREVIEW_GUIDE_KEY = "key_show_camera_preview_guide_EffectFrameLayout";
    /**
     * Messages handled by uiHandler. MSG_START_RECORD is sent 500 ms after a press so that holding
     * the button starts a video. A release before then removes it, so a short tap never records.
     */
    private static final int MSG_START_RECORD = 100;
    private static final int MSG_STOP_RECORD = 101;
    private static final String TAG = "EffectFrameLayout";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_VERBOSE = false;
    /**
     * Bar progress strictly between EXPOSURE_LOW and EXPOSURE_HIGH snaps to EXPOSURE_CENTER. For
     * example, 47 and 53 become 50, while 45 and 55 are kept as they are.
     */
    private static final int EXPOSURE_LOW = 45;
    private static final int EXPOSURE_CENTER = 50;
    private static final int EXPOSURE_HIGH = 55;
    /**
     * Recording length in ms at or above which the video-timer tip is flagged for later display;
     * see setVideoTimerTipsValue.
     */
    private static final int TIMER_TIP_DURATION_MS = 20000;
    /**
     * How long the record guide and the video-timer tip stay visible once shown.
     */
    private static final int TIP_SHOW_DURATION_MS = 5000;
    /**
     * Minimum horizontal travel in px, compared against the absolute delta in onFling, before a
     * fling changes the filter.
     */
    private static final float FLING_THRESHOLD = 50.0F;
    /**
     * Values of showMode, which say which effect menu is open. Only MODE_NONE lets the effect
     * buttons, media zone and back button show.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_STICKER = 1;
    private static final int MODE_FILTER = 2;
    private static final int MODE_BEAUTY = 3;
    /**
     * Slide distances for the filter and beauty menus in animateMenu. The sticker menu uses the
     * measured stickerMenuHeight instead.
     */
    private static final float FILTER_MOVE_DP = DisplayUtils.dp2px(300.0F);
    private static final float BEAUTY_MOVE_DP = DisplayUtils.dp2px(264.0F);
    /**
     * Vertical finger travel on the record button, measured from the press point, that a move must
     * exceed before it changes the zoom.
     */
    private static final float ZOOM_THRESHOLD_DP = DisplayUtils.dp2px(30.0F);

    /**
     * Unfinished-stroke colors of the record ring, one while recording and one while idle. Both
     * are read from resources in initCameraParams.
     */
    private int recordingUnfinishColor;
    private FrameLayout filterLayout;
    private int recordingFinishColor;
    private FrameLayout beautyLayout;
    /**
     * Wall-clock start of the current recording. progressUpdateTask computes the ring fill from
     * it, and onMaxDuration compares it against 30 s.
     */
    private volatile long recordStartTime;
    private FilterItemRemoteBean currentFilterItem;
    private LinearLayout stickerContainer;
    private Uri videoUri;
    private LinearLayout beautyContainer;
    /**
     * Recorded duration in ms as reported by onProgress. stickerRecordCallback compares it against
     * a minimum before it stops a sticker capture.
     */
    private volatile long recordProgress;
    private TextView effectTipText;
    private TextView filterTipText;
    /**
     * Renderer facade received through init. Every filter, beauty, makeup, sticker, detection and
     * frame call in this class goes through it.
     */
    EffectCameraFacade effectRenderer;
    private TextView filterSceneText;
    private TextView timerDescText;
    /**
     * Picture size chosen in onChoosePictureSize. isPictureSizeSupported compares it with the
     * preview to pick the capture path.
     */
    private Size pictureSize;
    private CameraFilterMenu filterMenu;
    private TextView recordTipText;
    private StickerMenu stickerMenu;
    private LinearLayout mediaZone;
    private BeautyMenu beautyMenu;
    private View previewGuideView;
    private EffectManagerView effectManagerView;
    private SimpleDraweeView mediaPicView;
    private LinearLayout tipsLayout;
    private TextView mediaCountText;
    private TextView tipsText;
    private View maskView;
    private LinearLayout backLayout;
    private View graphProgressBar;
    private CameraGuideDialog2 guideDialog;
    private ImageView backIcon;
    private TextView videoTimerTipsText;
    private ImageView focusIcon;
    private View markTipsLayout;
    /**
     * Height given to the sticker menu in onSizeChanged: the view height minus the 1:1 preview
     * width and its top mask. It is also the distance that menu slides.
     */
    private int stickerMenuHeight;
    private SurfaceView surfaceView;
    /**
     * Height and width of the first plane of the latest camera frame from onFrameBack. Both are
     * passed to picture processing in postHandlePicture.
     */
    private int frameHeight;
    private DonutProgress donutProgress;
    /**
     * Sticker category the menu opens on. resetFilterType sets it to 1, and setStickerCategoryView
     * updates it from the selected item.
     */
    private int stickerCategoryPosition;
    private int frameWidth;
    private View titleLayout;
    private FrameLayout coverLayout;
    /**
     * Set in onChoosePreviewSize. While it is null, onChooseCameraFrameSize and
     * onChoosePictureSize return null.
     */
    private Size previewSize;
    private View titleBar;
    private TextView timerText;
    /**
     * Index of the current filter in the filter list. updateFilterPosition looks it up by filter
     * name, and the menus are selected with it.
     */
    private int filterPosition;
    private View takePhotoLayout;
    private int filterRedBottomMargin;
    private TextView cameraVersionText;
    private int filterStickerExtraMargin;
    private int filterMinDistanceToPbar;
    private LinearLayout exposureSeekLayout;
    private int progressWidth;
    private VerticalSeekBar exposureSeekBar;
    private ScaleAnimation settingViewAnimation;
    private int progressBottomMargin;
    private VerticalSeekBar currentExposureSeekBar;
    private LinearLayout filterInfoLayout;
    private TextView filterNameText;
    private TextView filterCategoryText;
    private FlashType flashType;
    /**
     * Exposure ratio the camera reported when the preview started. Bar progress is applied as an
     * offset from this value.
     */
    private float defaultExposureRatio;
    private CameraReportManager cameraReporter;
    private AliyunIRecorder recorder;
    /**
     * Timer mode: 0 plain, 1 delayed video, 2 delayed photo. The timer icon cycles it, and
     * saveCameraSettings stores it through CameraParamsManager.
     */
    private int recordMode;
    private CameraAccelerometer accelerometer;
    /**
     * Largest zoom of the wide-angle lens, read in getAliyunRecordParams. onZoomChange uses it to
     * scale the wide-angle zoom value.
     */
    private float maxZoom;
    private LottieAnimationView detectAnimation;
    /**
     * Preview aspect: 0 is 4:3, 1 is 1:1 and 2 is 16:9, as the height formulas in adjustVideoSize
     * and createVideoMediaBean show.
     */
    private volatile int ratioType;
    private AlphaAnimation effectTipAnimation;
    private RBGridLineView gridLineView;
    /**
     * Whether the grid overlay is drawn. It is restored from preferences, toggled in the settings
     * panel and always off for the avatar camera.
     */
    private volatile boolean gridLineEnabled;
    private EffectCameraSettingView cameraSettingView;
    private volatile boolean autoSaveMedia;
    /**
     * Raw Y of the last move event. handleMoveEvent zooms by the difference between successive
     * moves.
     */
    private float touchLastY;
    private int screenWidth;
    /**
     * Auto-recommendation switch as last set from the settings panel or by onDrawReady. A change
     * posts autoRecommendSwitchTask.
     */
    private volatile boolean autoRecommendEnabled;
    /**
     * Raw Y where the press began. Zoom only starts once the finger has moved ZOOM_THRESHOLD_DP
     * away from it.
     */
    private float touchStartY;
    private int screenHeight;
    /**
     * Lens in use. doSwitchCamera and switchWideAngle change it before asking the recorder to
     * switch, and saveCameraSettings stores it.
     */
    private volatile CameraType cameraType;
    private TextView beautyTextView;
    private AliyunCameraInfo cameraInfo;
    private float filterStartX;
    private TextView cpuFpsText;
    private ImageView moreIcon;
    private CameraRatioListener cameraOperateListener;
    private float filterToX;
    private TextView gpuFpsText;
    private ImageView ratioIcon;
    private float filterEndX;
    private ImageView timerIcon;
    private String extraParam;
    private ObjectAnimator filterSlideInAnimator;
    private ImageView switchIcon;
    private ObjectAnimator filterSlideOutAnimator;
    private ImageView flashIcon;
    /**
     * Pending one-second step of the countdown. Each step replaces it, so stopCountDown always
     * cancels the step that is still waiting.
     */
    private Subscription countDownSubscription;
    private PublishDataListener mediaPublisher;
    private SimpleDraweeView filterIcon;
    /**
     * Background thread whose handler runs restartCameraTask and switchCameraTask, keeping preview
     * stop, start and switch calls off the main thread.
     */
    private HandlerThread taskThread;
    private CameraPreview cameraPreview;
    private SimpleDraweeView stickerIcon;
    private Handler taskHandler;
    private boolean cameraPreviewShown;
    private SimpleDraweeView beautyIcon;
    private CameraZoomPBar zoomBar;
    /**
     * Preset resource from init. It carries the sticker, filter and makeup ids and the camera side
     * for the resource camera.
     */
    private CameraResourceBean resourceBean;
    private ImageView stickerRedDot;
    /**
     * Banner number attached to the capture. reportBannerClick sends it at most once until an
     * empty number is set.
     */
    private String bannerNumber;
    private ImageView filterRedDot;
    private ImageView beautyRedDot;
    private FrameLayout filterButtonLayout;
    private MediaInfo mediaInfo;
    private FrameLayout aiSceneTipsLayout;
    private FrameLayout stickerLayout;
    /**
     * Time of the press. On release, a press shorter than 500 ms counts as a tap.
     */
    private long touchDownTime;
    private RotateAnimation filterRotateAnimation;
    /**
     * Category of the sticker icon currently shown. It starts at -1, so the first item whose
     * category differs updates the icon.
     */
    private long lastStickerCategoryId = -1L;
    private int lastStickerPosition = 0;
    /**
     * Entry mode from init. 0 is the normal camera, the only mode that restores the last ratio and
     * shows the guide and video-timer tips. 1 is square mode, and 2 with sub type 8 is the
     * resource camera.
     */
    private int entryMode = 0;
    /**
     * Sub type from init. Together with entryMode it selects the avatar camera (1, 7) and the
     * resource camera (2, 8), and 9 or 10 choose 4:3 over 16:9.
     */
    private int entrySubType = 4;
    /**
     * Last volume key action sent. Repeated key-down events while the key is held send only one
     * ACTION_DOWN.
     */
    private int volumeKeyAction = -1;
    // true when the picture is taken by the camera itself instead of being rendered on GL
    private AtomicBoolean takePhotoMode = new AtomicBoolean(false);
    /**
     * True while a countdown runs. It hides the effect and top controls and turns the next release
     * into a cancel.
     */
    private boolean countingDown = false;
    /**
     * Set while a photo or video is being taken. The same AtomicBoolean is handed to the renderer
     * in init.
     */
    private volatile AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * True from the moment recordStartTask starts the recorder until completion or a record reset.
     * gpu_fps uses its changes to tell preview samples from recording samples.
     */
    private volatile AtomicBoolean isVideoRunning = new AtomicBoolean(false);
    /**
     * False from setFocus until onAutoFocus or a 5 s timeout. takePhoto refuses to shoot while it
     * is false.
     */
    private volatile AtomicBoolean focusReady = new AtomicBoolean(true);
    /**
     * True while a sticker photo is being recorded. onFrameBack and progressUpdateTask skip their
     * work, and the graph progress bar is shown instead of the ring.
     */
    private AtomicBoolean takingPictureWithSticker = new AtomicBoolean(false);
    /**
     * Set when the preview is stopped during a recording. resetStateTask then stops the preview
     * once the video has completed.
     */
    private AtomicBoolean stopAfterRecording = new AtomicBoolean(false);
    /**
     * Recording rotation set on each press from the device direction. It is stored on media items
     * and used in picture processing.
     */
    private AtomicInteger rotationDegree = new AtomicInteger(0);
    /**
     * Face presence sampled when capture starts. It is written to every photo and video media
     * item.
     */
    private AtomicBoolean hasFace = new AtomicBoolean(false);
    /**
     * Whether media items are already collected. When true, the ratio is locked and the media zone
     * shows.
     */
    private boolean hasMultiMedia = false;
    private volatile long lastFocusTime = 0L;
    private int showMode = MODE_NONE;
    private boolean focusAnimating = false;
    /**
     * Guard shared by startEffectPreview and stopEffectPreview so each runs once per preview
     * session. Focus, mask hiding and detection also check it.
     */
    private volatile AtomicBoolean cameraStarted = new AtomicBoolean(false);
    /**
     * False after every preview start or lens switch until onDrawReady. Recording and photo
     * capture both require it.
     */
    private AtomicBoolean canRecord = new AtomicBoolean(false);
    /**
     * Cleared on release and during photo capture, then set again when the capture ends. canSwitch
     * requires it.
     */
    private AtomicBoolean canCapture = new AtomicBoolean(true);
    private boolean recordGuideShowing = false;
    private boolean videoTimerTipsShowing = false;
    private AtomicBoolean cameraRestartFlag = new AtomicBoolean(true);
    /**
     * Filter strength in 0..1. setFilterProgress divides the menu's 0..100 value by 100, and
     * setFilterStyle re-applies it to each new filter.
     */
    private volatile float filterProgress = 0.5F;
    /**
     * -1 until a ratio is set from the bar; exposureRatioSet, not the sign, tells whether one is.
     */
    private float currentExposureRatio = -1.0F;
    private boolean exposureRatioSet = false;
    /**
     * Last bar position. It is re-applied to the new lens in doSwitchCamera.
     */
    private int exposureProgress = EXPOSURE_CENTER;
    private boolean exposureVisible = false;
    /**
     * Zoom factor last applied. Move gestures clamp it to 0..0.6, and a lens switch that does not
     * keep zoom resets it to 0.
     */
    private float scaleFactor = 0.0F;
    private boolean filterPositionInitialized = false;
    private boolean bannerReported = false;
    /**
     * Cleared on release and set again when a capture ends or a result is handled. Detection
     * results are acted on only while it is true.
     */
    private boolean recommendReady = true;
    /**
     * Scene types last acted on for stickers and filters. -1 means none, so the next detection
     * always counts as new.
     */
    private int stickerRecommendType = -1;
    private int filterRecommendType = -1;
    private FilterRecommendController filterRecommendController = new FilterRecommendController();
    /**
     * True while the filter icon spins for detection. It guards against starting the spin twice
     * and lets stopDetectAnimation cancel it once.
     */
    private volatile boolean detectAnimating = false;
    private String filterName = null;
    /**
     * Makeup strength in 0..1, read by the GL tasks that apply makeup.
     */
    private volatile float makeupProgress = 0.1F;
    private MakeupItemBean currentMakeup = null;
    /**
     * False after the beauty menu disables makeup. While false, recommended makeups do not change
     * the beauty button.
     */
    private volatile boolean makeupEnabled = true;
    private volatile AtomicBoolean previewReady = new AtomicBoolean(true);
    private AtomicBoolean pendingFlashReset = new AtomicBoolean(false);
    /**
     * Number of media items already collected. At 6, the record button refuses further touches
     * with a toast.
     */
    private int multiMediaCount = 0;
    private boolean supportsWideAngle = false;
    /**
     * Posted 2 s after onMaxDuration when the recording ran less than 30 s. It reports a failed
     * completion unless onVideoCompleted removes it first.
     */
    private Runnable videoTimeoutTask = () -> onVideoCompleted(false, 0L);
    /**
     * Beauty menu tab to open next, kept in step with the beauty button's icon and label.
     */
    private BeautyMenu.TabItem beautyTabItem = BeautyMenu.TabItem.SKIN_ITEM;
    /**
     * Makeup shown on the beauty button and preselected when the beauty menu opens.
     */
    private MakeupItemBean selectedMakeup = null;
    /**
     * Set the first time the beauty menu opens. After that, a non-face recommendation keeps a
     * selected makeup on the button.
     */
    private boolean beautyMenuOpened = false;
    private boolean settingAnimating = false;
    /**
     * Face state for which the face tip last ran. compareAndSet in onFodderItemSelected reruns the
     * tip only when detection flips. hideEffectTipTask resets it to true.
     */
    private AtomicBoolean faceTipState = new AtomicBoolean(true);
    /**
     * Camera type for which the object tip last ran. It starts as back and is reset to back
     * whenever the tip is hidden.
     */
    private AtomicInteger objectTipCameraType = new AtomicInteger(CameraType.BACK.getType());
    private boolean effectTipAnimating = false;
    /**
     * Main-thread handler. It runs the delayed record start and stop messages as well as every UI
     * task posted from other threads.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_RECORD:
                    LogUtils.e(TAG, "MSG_START_RECORD");
                    EffectFrameLayout.this.startRecord();
                    break;
                case MSG_STOP_RECORD:
                    LogUtils.e(TAG, "MSG_STOP_RECORD");
                    EffectFrameLayout.this.stopAndSave();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Whether the host wants the record ring shown; combined with the publish state in
     * doUpdateBottomActionsState.
     */
    private boolean recordButtonVisible = true;
    /**
     * Hides the timer mode label. It runs 2 s after a mode change, or at once when a countdown
     * starts.
     */
    private Runnable hideTimerDescTask = new Runnable() {
        @Override
        public void run() {
            EffectFrameLayout.this.timerDescText.setVisibility(GONE);
        }
    };
    /**
     * Running averages: each new sample is averaged with the previous value, and 0 means no sample
     * yet. For example, 0 then 24 gives 24, and then 30 gives 27.
     */
    private AtomicInteger cpuFps = new AtomicInteger(0);
    private AtomicInteger previewGpuFps = new AtomicInteger(0);
    private AtomicInteger recordGpuFps = new AtomicInteger(0);
    /**
     * Samples averaged during the current recording. At least minRecordFpsSamples are needed
     * before the record average is judged and reported.
     */
    private volatile int recordFpsSampleCount = 0;
    private int minRecordFpsSamples = 5;
    private int cpuFpsSampleCount = 0;
    private final int defaultFpsSamples;
    /**
     * isVideoRunning as of the previous gpu_fps call, used to detect when recording starts or
     * stops.
     */
    private boolean lastRecordingState;
    /**
     * Set once a recording averaged under 20 GPU FPS. From then on adjustVideoSize lowers a 1080
     * width to 720.
     */
    private AtomicBoolean lowRecordFps;
    private final int lowFpsThreshold;
    private Runnable autoRecommendSwitchTask;
    private Runnable hideExposureTask;
    private View.OnClickListener topClickListener;
    private View.OnClickListener effectButtonClickListener;
    private Runnable restartCameraTask;
    private Runnable hideMaskTask;
    private Runnable switchCameraTask;
    private Runnable hideCoverTask;
    private long frameRateStartTime;
    private long frameCount;
    private CameraPreview.PreviewListener cameraPreviewListener;
    private Runnable errorResetTask;
    private Runnable stopDetectAnimationTask;
    private DetectResultListener detectResultListener;
    private FodderCallback fodderCallback;
    private Runnable hideEffectTipTask;
    private Runnable objectTipTask;
    private Runnable faceTipTask;
    private StickerRecordCallback stickerRecordCallback;
    private Runnable focusTimeoutTask;
    private StickerMenu.OnStickerMenuListener stickerMenuListener;
    private CameraFilterMenu.FilterMenuListener filterMenuListener;
    private BeautyMenu.BeautyMenuListener beautyMenuListener;
    private StickerMenu.OnDownloadItemListener makeupStickerDownloadListener;
    private Runnable focusCenterTask;
    private RecordStartTask recordStartTask;
    private Runnable progressUpdateTask;
    private Runnable takePhotoTask;
    private View.OnClickListener backClickListener;
    private Runnable resetStateTask;
    private View.OnClickListener mediaZoneClickListener;
    private View.OnClickListener previewRestartListener;
    /**
     * Square root of the wide lens's sensor width over the back lens's, read in
     * getAliyunRecordParams.
     */
    private float wideAngleRatio;
    /**
     * Zoom last sent through the zoom bar. onChooseZoomFactor returns it after a lens switch.
     */
    private float currentZoom;
    /**
     * Set before a lens switch so the next onChooseZoomFactor returns currentZoom once instead of
     * resetting the zoom to 0.
     */
    private AtomicBoolean keepZoomOnSwitch;
    private CameraZoomPBar.ZoomChangeListener zoomChangeListener;
    private Runnable hideVideoTimerTipsTask;
    private Runnable hideRecordGuideTask;
    private EffectCameraProcessor.TextureDumpListener textureDumpListener;
    /**
     * Layout measurements for the preview, title and tips, fetched in the constructor and read by
     * every position helper.
     */
    private CameraLayoutManager previewConfig;
    /**
     * Whether the first-use guide dialog is still pending. The dialog's button clears it, and the
     * preference keeps it off afterwards.
     */
    private volatile boolean showGuide;

    /**
     * Delegates to the three-argument constructor, which builds every task and listener.
     */
    public EffectFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Connects the accelerometer. The icons counter-rotate as the device turns, and after a
     * rotation AI recommendation is enabled again 500 ms later if recording is possible.
     */
    private void initAccelerometer() {
        accelerometer.setRBSensorEventListener(new CameraAccelerometer.RotationListener() {
            @Override
            public void onRotationChanged() {
                LogUtils.e("onSensorChanged", "onRotationChanged...");
                if (EffectFrameLayout.this.canRecord.get()) {
                    EffectFrameLayout.this.uiHandler.postDelayed(
                            () -> EffectFrameLayout.this.effectRenderer.setCanAIRecommend(true), 500L);
                }
            }

            @Override
            public void onSensorChanged(int rotation) {
                LogUtils.e("onSensorChanged", "rotation = " + rotation);
                // Each clockwise device angle gets its own icon rotation: 90 maps to 0, 180 to
                // -90, 270 to 180, and any other value to 90.
                if (rotation == CameraAccelerometer.CLOCKWISE_ANGLE.Deg90.getValue()) {
                    EffectFrameLayout.this.setCommonViewRotation(0.0F);
                } else if (rotation == CameraAccelerometer.CLOCKWISE_ANGLE.Deg180.getValue()) {
                    EffectFrameLayout.this.setCommonViewRotation(-90.0F);
                } else if (rotation == CameraAccelerometer.CLOCKWISE_ANGLE.Deg270.getValue()) {
                    EffectFrameLayout.this.setCommonViewRotation(180.0F);
                } else {
                    EffectFrameLayout.this.setCommonViewRotation(90.0F);
                }
            }
        });
    }

    /**
     * Picks the recording width just before a recording starts. It returns early if the width was
     * set elsewhere (hasModifyVideoSize), is already 540 or less, or already equals the target.
     */
    private void adjustVideoSize() {
        if (CameraParamsManager.getInstance().hasModifyVideoSize()) {
            return;
        }
        int videoWidth = mediaInfo.getVideoWidth();
        int targetWidth = 540;
        if (videoWidth <= 540) {
            return;
        }
        // A preview average of at least 20 GPU FPS with no earlier slow recording allows the
        // configured width. Otherwise a 1080 width falls to 720 and any other width stays.
        if (previewGpuFps.get() >= 20 && !lowRecordFps.get()) {
            targetWidth = CameraParamsManager.getInstance().getVideoWidth();
        } else if (mediaInfo.getVideoWidth() == 1080) {
            targetWidth = 720;
        }
        if (mediaInfo.getVideoWidth() == targetWidth) {
            return;
        }
        // Height follows the aspect. At 720 wide, 16:9 gives 1280, 4:3 gives 960 and 1:1 gives
        // 720.
        int targetHeight = ratioType == 2 ? targetWidth * 16 / 9 : ratioType == 0 ? targetWidth * 4 / 3 : targetWidth;
        mediaInfo.setVideoWidth(targetWidth);
        mediaInfo.setVideoHeight(targetHeight);
        recorder.setMediaInfo(mediaInfo);
        // The recorder receives the new media info, and the width is also passed back to
        // CameraParamsManager.
        CameraParamsManager.getInstance().adjustVideoWidth(targetWidth);
    }

    /**
     * Wires the back button. It is shown, with its icon, only when hideBackButton is false, that
     * is for entries other than the normal and avatar cameras.
     */
    private void initBackView() {
        backLayout = (LinearLayout) findViewById(com.alibaba.android.luffy.R.id.veco_camera_back_layout);
        backIcon = (ImageView) findViewById(com.alibaba.android.luffy.R.id.veco_camera_back);
        backLayout.setOnClickListener(backClickListener);
        if (!hideBackButton()) {
            backLayout.setVisibility(VISIBLE);
            backIcon.setImageResource(com.alibaba.android.luffy.R.drawable.ico_effect_back);
        }
    }

    /**
     * Places the video-timer tip relative to the title icons. The margin is one even gap between
     * four 42 dp icons across the preview, plus one and a half icon widths and 10 dp, minus half
     * of the 160 dp tip width. At density 3 with a 1080 px preview: gap (1080-60-504)/3 = 172,
     * plus 126+63+30 gives 391, minus 240 gives 151 px.
     */
    private void resetVideoTimerTipsPosition() {
        if (timerIcon != null) {
            CameraLayoutManager layoutManager = previewConfig;
            if (layoutManager != null) {
                int rightMargin = (layoutManager.getCameraPreviewWidth() - DisplayUtils.dp2px(20.0F)
                        - DisplayUtils.dp2px(42.0F) * 4) / 3 + DisplayUtils.dp2px(42.0F)
                        + DisplayUtils.dp2px(42.0F) / 2 + DisplayUtils.dp2px(10.0F);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoTimerTipsText.getLayoutParams();
                LogUtils.i("VideoTimer", "width = " + layoutParams.width + " rightMargin = " + rightMargin);
                layoutParams.rightMargin = rightMargin - DisplayUtils.dp2px(160.0F) / 2;
                videoTimerTipsText.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Settings panel callbacks write the matching fields. The auto-recommend, grid and flash
     * toggles return early when the value did not change.
     */
    private void initCameraSettingView() {
        cameraSettingView = (EffectCameraSettingView) findViewById(com.alibaba.android.luffy.R.id.veco_camera_setting_view);
        cameraSettingView.setCameraSettingListener(new EffectCameraSettingView.SettingListener() {
            @Override
            public void switchAutoRecommend(boolean enabled) {
                if (EffectFrameLayout.this.autoRecommendEnabled == enabled) {
                    return;
                }
                EffectFrameLayout.this.autoRecommendEnabled = enabled;
                // Removing before posting debounces the toggle. Only the last change within 500 ms
                // runs autoRecommendSwitchTask.
                EffectFrameLayout.this.uiHandler.removeCallbacks(EffectFrameLayout.this.autoRecommendSwitchTask);
                EffectFrameLayout.this.uiHandler.postDelayed(EffectFrameLayout.this.autoRecommendSwitchTask, 500L);
            }

            @Override
            public void switchAutoSaveMedia(boolean enabled) {
                EffectFrameLayout.this.autoSaveMedia = enabled;
            }

            @Override
            public void switchCameraGridLine(boolean enabled) {
                if (EffectFrameLayout.this.gridLineEnabled == enabled) {
                    return;
                }
                EffectFrameLayout.this.gridLineEnabled = enabled;
                if (EffectFrameLayout.this.gridLineView != null) {
                    EffectFrameLayout.this.gridLineView.setGridLineDrawState(enabled);
                }
            }

            @Override
            public void switchFlashType(FlashType type) {
                if (EffectFrameLayout.this.flashType == type) {
                    return;
                }
                EffectFrameLayout.this.flashType = type;
                EffectFrameLayout.this.setLight(type);
            }
        });
    }

    private void updateCameraVersionText() {
        if (previewSize != null) {
            CameraVersion.Version version = (CameraVersion.Version) recorder.getProperty("camera_version_running");
            String versionName = version == CameraVersion.Version.CAMERA1 ? "Camera1"
                    : version == CameraVersion.Version.CAMERA2 ? "Camera2" : "";
            cameraVersionText.setText(versionName + " : " + previewSize.getWidth() + "**" + previewSize.getHeight());
        }
    }

    /**
     * Covers the preview with the mask and queues a stop-then-start on the task thread. A pending
     * center focus is dropped, and any restart still waiting in the queue is replaced, so only one
     * restart waits at a time.
     */
    private void restartCamera() {
        maskView.setVisibility(VISIBLE);
        uiHandler.removeCallbacks(focusCenterTask);
        taskHandler.removeCallbacks(restartCameraTask);
        taskHandler.post(restartCameraTask);
    }

    /**
     * Picks the starting filter. The avatar camera takes the first non-original filter. When auto
     * recommendation is off, the preset's recommended filter is used; otherwise the user's saved
     * choice. Any miss falls back to the first filter.
     */
    private void initDefaultFilter() {
        filterRecommendController.clearUserSelectPosition();
        if (isEffectAvatarCamera()) {
            currentFilterItem = filterMenu.getFirstFilterItemWithoutOrigin();
        } else if (!canAutoRecommend()) {
            CameraResourceBean resource = this.resourceBean;
            long filterId = resource == null ? 0L : resource.getFilterId();
            currentFilterItem = filterRecommendController.getRealRecommendFilterItem(filterId);
        } else {
            currentFilterItem = filterRecommendController.getUserSelectFilterItem();
        }
        if (currentFilterItem == null) {
            currentFilterItem = filterMenu.getFirstFilterItem();
        }
        // When isFilterRecommendList(0, 1) holds, only the menu selection moves. Otherwise the
        // recommend row is rebuilt from the chosen filter, and the filter button moves by -25 dp
        // before the items animate.
        if (filterRecommendController.isFilterRecommendList(0, 1)) {
            updateFilterPosition(currentFilterItem);
            filterMenu.setSelectedFilter(filterPosition);
        } else {
            filterRecommendController.setRecommendListByUser(currentFilterItem, false, false);
            int offset = DisplayUtils.dp2px(-25.0F);
            AnimationHelper.filterButtonMoveAnimation(filterButtonLayout, 0, offset, 200L,
                    new AnimationHelper.AnimationCallback() {
                @Override
                public void animationEnd() {
                    EffectFrameLayout.this.filterRecommendController.filterItemUserSelectAnimation(offset);
                    EffectFrameLayout.this.uiHandler.postDelayed(() -> {
                        EffectFrameLayout layout = EffectFrameLayout.this;
                        layout.updateFilterPosition(layout.currentFilterItem);
                        // Selection follows 200 ms after the item animation starts.
                        EffectFrameLayout.this.filterMenu.setSelectFilter(EffectFrameLayout.this.filterPosition, false);
                    }, 200L);
                }

                @Override
                public void animationStart() {}
            });
        }
    }

    /**
     * Compresses the bitmap into the file on the calling thread with JpegUtils. On success,
     * publishing is posted to the main thread; otherwise saveBitmapAsync writes the file again and
     * publishes from its callback. A null or recycled bitmap returns without publishing.
     */
    private void compressAndSavePicture(Bitmap bitmap, File file, MediaBean bean) {
        if (bitmap != null && !bitmap.isRecycled()) {
            long startTime = System.currentTimeMillis();
            boolean compressed = JpegUtils.compressBitmap(bitmap, 60, 1,
                    file.getAbsolutePath(), 8);
            LogUtils.e(TAG,
                    "compressBitmap time = " + (System.currentTimeMillis() - startTime)
                    + ", pictureFile.exists() = " + file.exists() + ", res = " + compressed);
            if (compressed) {
                uiHandler.post(() -> publishPicture(bean));
            } else {
                saveBitmapAsync(bitmap, file, () -> publishPicture(bean));
            }
        }
    }

    /**
     * All four title icons share topClickListener, which dispatches on the view id. In square mode
     * the ratio icon is disabled, since that mode fixes the ratio at 1:1.
     */
    private void initTopViews() {
        initCameraSettingView();
        titleBar = findViewById(com.alibaba.android.luffy.R.id.veco_camera_title_rl);
        moreIcon = (ImageView) findViewById(com.alibaba.android.luffy.R.id.veco_more_iv);
        ratioIcon = (ImageView) findViewById(com.alibaba.android.luffy.R.id.veco_ratio_iv);
        timerIcon = (ImageView) findViewById(com.alibaba.android.luffy.R.id.veco_timer_iv);
        switchIcon = (ImageView) findViewById(com.alibaba.android.luffy.R.id.veco_switch_iv);
        moreIcon.setOnClickListener(topClickListener);
        ratioIcon.setOnClickListener(topClickListener);
        timerIcon.setOnClickListener(topClickListener);
        switchIcon.setOnClickListener(topClickListener);
        timerDescText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_timer_desc_tv);
        timerText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_time);
        if (isSquareMode()) {
            ratioIcon.setEnabled(false);
        }
    }

    /**
     * Hands the averaged preview GPU FPS to the reporter, keyed by lens side and ratio. It then
     * clears the average and the renderer's counters so the next preview is measured from scratch.
     */
    private void reportPreviewFps() {
        CameraReportManager reporter = this.cameraReporter;
        if (reporter != null) {
            reporter.setPreviewFps(cameraType == CameraType.FRONT, ratioType, previewGpuFps.get());
        }
        previewGpuFps.set(0);
        effectRenderer.resetFpsCalParams();
    }

    /**
     * The upper bar takes input. The second bar is disabled and only mirrors the progress and
     * activated state, which are set in the change callback.
     */
    private void initExposureView() {
        exposureSeekLayout = (LinearLayout) findViewById(com.alibaba.android.luffy.R.id.ll_exposure_seekbar);
        exposureSeekBar = (VerticalSeekBar) findViewById(com.alibaba.android.luffy.R.id.camera_exposure_seekbar);
        currentExposureSeekBar = (VerticalSeekBar) findViewById(com.alibaba.android.luffy.R.id.camera_current_exposure_seekbar);
        currentExposureSeekBar.setEnabled(false);
        exposureSeekBar.setSeekBarChangeListener(new VerticalSeekBar.OnVerticalSeekBarChangeListener() {
            @Override
            public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromUser) {
                LogUtils.i("exposureSeekBar", "progress = " + progress);
                // snap to the center value when close to it
                if (progress > EXPOSURE_LOW && progress < EXPOSURE_HIGH) {
                    EffectFrameLayout.this.exposureProgress = EXPOSURE_CENTER;
                    EffectFrameLayout.this.exposureSeekBar.setProgress(EXPOSURE_CENTER);
                    EffectFrameLayout.this.exposureSeekBar.setActivated(true);
                    EffectFrameLayout.this.currentExposureSeekBar.setActivated(true);
                    EffectFrameLayout.this.currentExposureSeekBar.setProgress(EXPOSURE_CENTER);
                    EffectFrameLayout.this.setExposureCompensationRatio(EXPOSURE_CENTER);
                } else {
                    EffectFrameLayout.this.exposureProgress = progress;
                    EffectFrameLayout.this.exposureSeekBar.setActivated(false);
                    EffectFrameLayout.this.currentExposureSeekBar.setActivated(false);
                    EffectFrameLayout.this.currentExposureSeekBar.setProgress(progress);
                    EffectFrameLayout.this.setExposureCompensationRatio(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar bar) {
                LogUtils.i("exposureSeekBar", "onStartTrackingTouch");
                // Touching the bar cancels the pending fade so the bar stays while it is dragged.
                // Release arms the fade again for 3 s.
                EffectFrameLayout.this.exposureSeekLayout.removeCallbacks(EffectFrameLayout.this.hideExposureTask);
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar bar) {
                LogUtils.i("exposureSeekBar", "onStopTrackingTouch");
                EffectFrameLayout.this.exposureSeekLayout.postDelayed(EffectFrameLayout.this.hideExposureTask,
                        EXPOSURE_HIDE_DELAY_MS);
            }
        });
    }

    /**
     * Saves the ratio (normal entry only), timer mode, grid line and camera type for the next
     * open. The wide-angle lens is saved as plain back.
     */
    private void saveCameraSettings() {
        if (entryMode == 0) {
            PreferenceUtils.getInstance().putInt("last_used_ratio", ratioType);
        }
        CameraParamsManager.getInstance().setRecordMode(recordMode);
        PreferenceUtils.getInstance().putBoolean("last_used_camera_grid_line", gridLineEnabled);
        int type = cameraType.getType();
        int savedType = cameraType == CameraType.BACK_WIDE_ANGLE_LEN ? CameraType.BACK.getType() : type;
        PreferenceUtils.getInstance().putInt("last_used_camera_type", savedType);
    }

    private void initDimensions() {
        filterRedBottomMargin = getResources()
                .getDimensionPixelSize(com.alibaba.android.luffy.R.dimen.camera_filter_sticker_with_red_bottom_margin);
        filterStickerExtraMargin = getResources()
                .getDimensionPixelSize(com.alibaba.android.luffy.R.dimen.camera_filter_sticker_extra_margin);
        filterMinDistanceToPbar = getResources()
                .getDimensionPixelSize(com.alibaba.android.luffy.R.dimen.camera_filter_min_distance_to_pbar);
        progressWidth = getResources().getDimensionPixelSize(com.alibaba.android.luffy.R.dimen.camera_progress_width);
        progressBottomMargin = getResources()
                .getDimensionPixelSize(com.alibaba.android.luffy.R.dimen.camera_progress_bottom_margin);
    }

    private Bitmap mirrorAndRotateBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(-1.0F, 1.0F);
        matrix.postRotate(90.0F);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        savePictureAndPublish(result);
        ImageUtil.recycleBitmap(bitmap);
        return result;
    }

    /**
     * Computes where the filter name slides. It starts 30 dp in from the preview's right edge or
     * 20 dp from the left, and ends centered. Before layout the label width is taken as 56 dp.
     * Example: with a 1080 px preview and a 200 px label, the end is 540 - 100 = 440.
     */
    private void initFilterAnimationPosition() {
        filterStartX = previewConfig.getCameraPreviewWidth() - DisplayUtils.dp2px(30.0F);
        filterEndX = DisplayUtils.dp2px(20.0F);
        int halfWidth = filterInfoLayout.getWidth() == 0 ? DisplayUtils.dp2px(56.0F) / 2 : filterInfoLayout.getWidth() / 2;
        filterToX = previewConfig.getCameraPreviewWidth() / 2.0F - halfWidth;
        filterPositionInitialized = true;
        LogUtils.i("filterAnimation", "fromX = " + filterStartX + " mEndX = " + filterEndX + " mToX = " + filterToX);
    }

    private void savePictureAndPublish(Bitmap bitmap) {
        File file = new File(getPicturePath());
        if (bitmap == null) {
            recommendReady = true;
            isRecording.set(false);
            canCapture.set(true);
            recorder.startPreviewAfterTakePicture();
            updateAllViewState();
            ToastUtils.show(RBApplication.getInstance(), "\u62cd\u6444\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT);
            return;
        }
        MediaBean bean = createPictureMediaBean(file.getPath(), bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getByteCount());
        saveBitmapAsync(bitmap, file, () -> {
            mediaPublisher.addMedia(bean);
            mediaPublisher.gotoPublish();
            recorder.startPreviewAfterTakePicture();
            isRecording.set(false);
            canCapture.set(true);
            recommendReady = true;
            updateAllViewState();
            ImageUtil.recycleBitmap(bitmap);
        });
    }

    /**
     * Places the filter name 40 dp above the vertical center of the 1:1 preview: the 1:1 top
     * margin plus half the preview width, minus half of a 16 dp line, minus 40 dp.
     */
    private void initFilterInfoView() {
        filterInfoLayout = (LinearLayout) findViewById(com.alibaba.android.luffy.R.id.ll_effect_filter);
        filterNameText = (TextView) findViewById(com.alibaba.android.luffy.R.id.tv_effect_filter_name);
        filterCategoryText = (TextView) findViewById(com.alibaba.android.luffy.R.id.tv_effect_filter_category);
        int previewTopMargin = CameraLayoutManager.getInstance(RBApplication.getInstance()).getPreviewTopMargin(1);
        int cameraPreviewWidth = previewConfig.getCameraPreviewWidth();
        int textHeight = DisplayUtils.dp2px(16.0F);
        int offset = DisplayUtils.dp2px(40.0F);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filterInfoLayout.getLayoutParams();
        layoutParams.topMargin = previewTopMargin + cameraPreviewWidth / 2 - textHeight / 2 - offset;
        filterInfoLayout.setLayoutParams(layoutParams);
    }

    /**
     * Reports the recording's averaged GPU FPS, keyed by lens side and ratio, then clears the
     * average, the sample count and the renderer's counters.
     */
    private void reportRecordFps() {
        CameraReportManager reporter = this.cameraReporter;
        if (reporter != null) {
            reporter.setRecordFps(cameraType == CameraType.FRONT, ratioType, recordGpuFps.get());
        }
        recordGpuFps.set(0);
        recordFpsSampleCount = 0;
        effectRenderer.resetFpsCalParams();
    }

    /**
     * The recommend row shares filterMenuListener with the filter menu, so a pick from either runs
     * the same selection code. Its menu callback opens the filter menu.
     */
    private void initFilterRecommendView() {
        View view = findViewById(com.alibaba.android.luffy.R.id.veco_filter_recommend_rc);
        filterRecommendController.initView(getContext(), view);
        filterRecommendController.setFilterItemListener(filterMenuListener);
        filterRecommendController.setShowFilterMenuCallback(() -> setShowMode(MODE_FILTER, null));
    }

    /**
     * Called for every handled video, so the hold-to-record guide is not offered again.
     */
    private void disableRecordGuide() {
        PreferenceUtils.getInstance().putBoolean("key_show_effect_camera_record_guide", false);
    }

    /**
     * Keeps running FPS averages from the renderer's callbacks: CPU, preview GPU and recording
     * GPU, plus detection time for the reporter.
     */
    private void initFpsMonitor() {
        EffectCameraFacade renderer = effectRenderer;
        if (renderer != null) {
            renderer.setFpsMonitorListener(new FpsMonitorListener() {
                @Override
                public void cpu_fps(int fps) {
                    LogUtils.i(TAG, "cpu_fps : " + fps);
                    int last = EffectFrameLayout.this.cpuFps.get();
                    // With no sample yet the first one counts twice: 0 then 24 gives 24.
                    int average = ((last == 0 ? fps : last) + fps) / 2;
                    EffectFrameLayout.this.cpuFpsSampleCount++;
                    EffectFrameLayout.this.cpuFps.set(average);
                }

                @Override
                public void detect_duration(int duration) {
                    if (EffectFrameLayout.this.cameraReporter != null) {
                        EffectFrameLayout.this.cameraReporter.setDetectDuration(duration);
                    }
                }

                @Override
                public void gpu_fps(int fps) {
                    // The first sample after a change of recording state is not averaged. Starting
                    // a recording clears the preview average. Ending one reports the record
                    // average if at least 5 samples were taken, and marks an average under 20 as
                    // slow.
                    if (EffectFrameLayout.this.lastRecordingState != EffectFrameLayout.this.isVideoRunning.get()) {
                        EffectFrameLayout layout = EffectFrameLayout.this;
                        layout.lastRecordingState = layout.isVideoRunning.get();
                        if (EffectFrameLayout.this.isVideoRunning.get()) {
                            EffectFrameLayout.this.previewGpuFps.set(0);
                        } else if (EffectFrameLayout.this.recordFpsSampleCount >= EffectFrameLayout.this.minRecordFpsSamples) {
                            if (EffectFrameLayout.this.recordGpuFps.get() < 20) {
                                EffectFrameLayout.this.lowRecordFps.set(true);
                            }
                            EffectFrameLayout.this.reportRecordFps();
                            EffectFrameLayout.this.recordGpuFps.set(0);
                        }
                        return;
                    }
                    if (EffectFrameLayout.this.isVideoRunning.get()) {
                        int last = EffectFrameLayout.this.recordGpuFps.get();
                        int average = ((last == 0 ? fps : last) + fps) / 2;
                        EffectFrameLayout.this.recordFpsSampleCount++;
                        EffectFrameLayout.this.recordGpuFps.set(average);
                        LogUtils.i(TAG, "gpu_fps average value when recording : " + average);
                    } else {
                        int last = EffectFrameLayout.this.previewGpuFps.get();
                        int average = ((last == 0 ? fps : last) + fps) / 2;
                        EffectFrameLayout.this.previewGpuFps.set(average);
                        LogUtils.i(TAG, "gpu_fps average value : " + average);
                    }
                }
            });
        }
    }

    /**
     * Centers the tip text vertically on the 1:1 preview. If the layout params are not there yet,
     * it retries every 200 ms until they are.
     */
    private void resetTipsPosition() {
        int previewTopMargin = CameraLayoutManager.getInstance(RBApplication.getInstance()).getPreviewTopMargin(1);
        int cameraPreviewWidth = previewConfig.getCameraPreviewWidth();
        int textHeight = DisplayUtils.dp2px(16.0F);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tipsText.getLayoutParams();
        if (layoutParams == null) {
            uiHandler.postDelayed(() -> resetTipsPosition(), 200L);
            return;
        }
        layoutParams.topMargin = previewTopMargin + cameraPreviewWidth / 2 - textHeight / 2;
        tipsText.setLayoutParams(layoutParams);
    }

    /**
     * Starts the task thread whose handler runs restarts and lens switches. destroy quits it.
     */
    private void initHandlerThread() {
        taskThread = new HandlerThread("RBCameraTaskThread");
        taskThread.start();
        LogUtils.i(TAG, "initHandlerThread createHandler");
        taskHandler = new Handler(taskThread.getLooper());
        LogUtils.i(TAG, "initHandlerThread createHandler success");
    }

    /**
     * Only type 1 with a makeup shows that makeup's 162 px thumbnail and remembers it. Anything
     * else clears the remembered makeup and shows a packaged icon. Both branches label the button
     * as makeup.
     */
    private void updateMakeupIcon(MakeupItemBean bean, int type) {
        String thumbnailUrl;
        if (bean != null && type == 1) {
            selectedMakeup = bean;
            beautyTextView.setText(com.alibaba.android.luffy.R.string.effect_resource_makeup);
            thumbnailUrl = OssImageUrlBuilder.getThumbnailUrl(bean.getIcon(), 162, false);
        } else {
            selectedMakeup = null;
            beautyTextView.setText(com.alibaba.android.luffy.R.string.effect_resource_makeup);
            thumbnailUrl = Uri.parse("res:///2131231448").toString();
        }
        beautyIcon.setImageURI(thumbnailUrl);
    }

    /**
     * Finds the media zone views. A click opens publishing with the collected items.
     */
    private void initMediaZone() {
        mediaZone = (LinearLayout) findViewById(com.alibaba.android.luffy.R.id.veco_media_zone);
        previewGuideView = findViewById(com.alibaba.android.luffy.R.id.vcp_preview_guide);
        mediaPicView = (SimpleDraweeView) findViewById(com.alibaba.android.luffy.R.id.veco_media_pic);
        mediaCountText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_media_count);
        mediaZone.setOnClickListener(mediaZoneClickListener);
    }

    /**
     * Slides out the menu of the given mode and runs endAction when its animation ends. MODE_NONE,
     * or any other mode value, runs endAction at once.
     */
    private void hideMenu(int mode, Runnable endAction) {
        if (mode != MODE_STICKER) {
            if (mode != MODE_FILTER) {
                if (mode != MODE_BEAUTY) {
                    if (endAction != null) {
                        endAction.run();
                    }
                } else {
                    animateMenu(beautyMenu, BEAUTY_MOVE_DP, false, endAction);
                }
            } else {
                animateMenu(filterMenu, FILTER_MOVE_DP, false, endAction);
            }
        } else {
            animateMenu(stickerMenu, stickerMenuHeight, false, endAction);
        }
    }

    /**
     * Animates a value over 300 ms, from 1 to 0 when showing and from 0 to 1 when hiding. The menu
     * is offset by distance times the value, so 0 is in place. The record ring moves (1 - value) ×
     * 63 dp down and scales with the value, never below half size. With a menu fully open, the
     * ring sits 63 dp lower at half size.
     */
    private void animateMenu(View menu, float distance, boolean show, Runnable endAction) {
        ValueAnimator animator = show ? ValueAnimator.ofFloat(1.0F, 0.0F) : ValueAnimator.ofFloat(0.0F, 1.0F);
        if (show) {
            // A menu being shown must be visible before its first frame. A menu being hidden goes
            // GONE only after its slide ends, where endAction also runs.
            menu.setVisibility(VISIBLE);
        } else {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    menu.setVisibility(GONE);
                    if (endAction != null) {
                        endAction.run();
                    }
                }
            });
        }
        float buttonWidth = donutProgress.getWidth();
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            menu.setTranslationY(distance * value);
            donutProgress.setTranslationY((1.0F - value) * DisplayUtils.dp2px(63.0F));
            donutProgress.setScaleX(value < 0.5F ? 0.5F : value);
            donutProgress.setScaleY(value < 0.5F ? 0.5F : value);
            float pivot = buttonWidth * 0.5F;
            donutProgress.setPivotX(pivot);
            donutProgress.setPivotY(pivot);
        });
        animator.setDuration(300L).start();
    }

    private void initFpsDebugView() {
        cpuFpsText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_cpu_fps);
        gpuFpsText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_gpu_fps);
        EffectCameraFacade renderer = effectRenderer;
        if (renderer != null) {
            renderer.setFpsMonitorListener(new FpsMonitorListener() {
                @Override
                public void cpu_fps(int fps) {
                    EffectFrameLayout.this.uiHandler.post(() -> EffectFrameLayout.this.cpuFpsText.setText("CPU fps : " + fps));
                }

                @Override
                public void gpu_fps(int fps) {
                    EffectFrameLayout.this.uiHandler.post(() -> EffectFrameLayout.this.gpuFpsText.setText("GPU fps : " + fps));
                }

                @Override
                public void detect_duration(int duration) {}
            });
        }
    }

    /**
     * Turns the shutter sound off when the notification stream volume is 0 and on otherwise.
     * Without an AudioManager the recorder's setting is left unchanged.
     */
    private void updateShutterSound() {
        AudioManager audioManager = (AudioManager) RBApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return;
        }
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0) {
            recorder.setShutterSound(false);
        } else {
            recorder.setShutterSound(true);
        }
    }

    /**
     * On the normal entry with the guide still pending, shows the guide dialog, whose button
     * focuses later. In every other case it focuses the center 500 ms later.
     */
    private void showGuideOrFocus() {
        if (entryMode == 0) {
            if (showGuide) {
                uiHandler.post(() -> showGuideDialog());
            } else {
                uiHandler.postDelayed(focusCenterTask, 500L);
            }
        } else {
            uiHandler.postDelayed(focusCenterTask, 500L);
        }
    }

    /**
     * Reads the starting camera parameters. Normal entry restores the last ratio (4:3 by default),
     * square mode forces 1:1, and other entries use 16:9 unless the sub type is 9 or 10, which use
     * 4:3. The flash is always reset to off.
     */
    private void initCameraParams() {
        initDimensions();
        if (entryMode == 0) {
            ratioType = PreferenceUtils.getInstance().getInt("last_used_ratio", 0);
        } else if (isSquareMode()) {
            ratioType = 1;
            ratioIcon.setEnabled(false);
        } else {
            int subType = this.entrySubType;
            if (subType != 10 && subType != 9) {
                ratioType = 2;
            } else {
                ratioType = 0;
            }
        }
        recordMode = CameraParamsManager.getInstance().getRecordMode();
        flashType = FlashType.OFF;
        gridLineEnabled = PreferenceUtils.getInstance().getBoolean("last_used_camera_grid_line", false);
        int type;
        // The avatar camera uses the front lens. The resource camera uses back when the preset's
        // camera type is 0 and front otherwise, or front without a preset. Other entries restore
        // the last type, with back as the default.
        if (isEffectAvatarCamera()) {
            type = CameraType.FRONT.getType();
        } else if (isResourceCameraMode()) {
            CameraResourceBean resource = this.resourceBean;
            type = resource == null ? CameraType.FRONT.getType()
                    : resource.getCameraType() == 0 ? CameraType.BACK.getType() : CameraType.FRONT.getType();
        } else {
            type = PreferenceUtils.getInstance().getInt("last_used_camera_type", CameraType.BACK.getType());
        }
        resetCameraTypeValue(type);
        recordingUnfinishColor = ContextCompat.getColor(getContext(),
                com.alibaba.android.luffy.R.color.effect_camera_recording_unfinish_color);
        recordingFinishColor = ContextCompat.getColor(getContext(), com.alibaba.android.luffy.R.color.white);
    }

    /**
     * On the normal entry, remembers that the timer icon was used. This stops the video-timer tip
     * from being flagged or shown again.
     */
    private void markVideoTimerTipsClicked() {
        if (entryMode != 0) {
            return;
        }
        if (PreferenceUtils.getInstance().getBoolean("key_has_click_effect_video_timer_tips", false)) {
            return;
        }
        PreferenceUtils.getInstance().putBoolean("key_has_click_effect_video_timer_tips", true);
    }

    /**
     * Called with 1 for the avatar and resource cameras. When the type differs from the sticker
     * recommend type and the view is idle with no menu open, it resets the beauty button to the
     * skin tab. Otherwise it only stops recommend detection.
     */
    private void resetBeautyIcon(int type) {
        if (stickerRecommendType != type && !isRecording.get() && showMode == MODE_NONE) {
            String iconUrl = type == 1 ? Uri.parse("res:///2131231356").toString()
                    : Uri.parse("res:///2131231355").toString();
            selectedMakeup = null;
            beautyTabItem = BeautyMenu.TabItem.SKIN_ITEM;
            beautyTextView.setText(com.alibaba.android.luffy.R.string.effect_resource_beauty);
            beautyRedDot.setVisibility(GONE);
            AnimationHelper.filterScaleAnimation(beautyIcon, beautyLayout, iconUrl);
            return;
        }
        effectRenderer.setIsRecommendDetect(false);
    }

    /**
     * Title bar used by the avatar camera in place of the normal one. Its back button shares
     * backClickListener.
     */
    private void initTakePhotoTitle() {
        takePhotoLayout = findViewById(com.alibaba.android.luffy.R.id.take_photo_layout);
        ((ImageView) takePhotoLayout.findViewById(com.alibaba.android.luffy.R.id.iv_title_back))
                .setImageDrawable(getResources().getDrawable(com.alibaba.android.luffy.R.drawable.ico_back_white));
        takePhotoLayout.findViewById(com.alibaba.android.luffy.R.id.fl_title_back_layout).setOnClickListener(backClickListener);
        TextView titleText = (TextView) takePhotoLayout.findViewById(com.alibaba.android.luffy.R.id.tv_title_name);
        titleText.setVisibility(VISIBLE);
        titleText.setText(getResources().getString(com.alibaba.android.luffy.R.string.take_photo_title));
        titleText.setTextColor(getResources().getColor(com.alibaba.android.luffy.R.color.white));
    }

    /**
     * After a successful publish on the normal entry, clears the shown flag so the video-timer tip
     * may be offered again.
     */
    private void resetVideoTimerTipsShown() {
        if (entryMode != 0) {
            return;
        }
        if (PreferenceUtils.getInstance().getBoolean("key_has_show_effect_video_timer_tips", false)) {
            PreferenceUtils.getInstance().putBoolean("key_has_show_effect_video_timer_tips", false);
        }
    }

    /**
     * Matches the beauty button to a recommended filter's makeup, but only while makeup is
     * enabled, nothing is recording and no menu is open; otherwise recommend detection is stopped.
     * Type 1 with no makeup changes nothing.
     */
    private void updateRecommendMakeup(MakeupItemBean bean, int type) {
        if (makeupEnabled && !isRecording.get() && showMode == MODE_NONE) {
            String thumbnailUrl;
            if (type == 1) {
                if (bean == null) {
                    return;
                }
                // The red dot stays until a makeup carrying a sticker is applied, which stores the
                // flag in updateMakeupParams.
                if (PreferenceUtils.getInstance().getBoolean("key_has_show_maekup_new", false)) {
                    beautyRedDot.setVisibility(GONE);
                } else {
                    beautyRedDot.setVisibility(VISIBLE);
                }
                beautyTabItem = BeautyMenu.TabItem.MAKEUP_ITEM;
                selectedMakeup = bean;
                beautyTextView.setText(com.alibaba.android.luffy.R.string.effect_resource_makeup);
                thumbnailUrl = OssImageUrlBuilder.getThumbnailUrl(bean.getIcon(), 162, false);
            } else if (beautyMenuOpened && selectedMakeup != null) {
                beautyTabItem = BeautyMenu.TabItem.MAKEUP_ITEM;
                beautyTextView.setText(com.alibaba.android.luffy.R.string.effect_resource_makeup);
                thumbnailUrl = OssImageUrlBuilder.getThumbnailUrl(selectedMakeup.getIcon(), 162, false);
            } else {
                beautyTabItem = BeautyMenu.TabItem.SKIN_ITEM;
                selectedMakeup = null;
                beautyTextView.setText(com.alibaba.android.luffy.R.string.effect_resource_beauty);
                thumbnailUrl = Uri.parse("res:///2131231356").toString();
            }
            AnimationHelper.filterScaleAnimation(beautyIcon, beautyLayout, thumbnailUrl);
            return;
        }
        effectRenderer.setIsRecommendDetect(false);
    }

    /**
     * Finds the effect buttons and menus and attaches the shared listeners. It ends with
     * resetFilterType, which needs filterMenu and the icons found above.
     */
    private void initEffectViews() {
        recordTipText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_camera_record_tip);
        aiSceneTipsLayout = (FrameLayout) findViewById(com.alibaba.android.luffy.R.id.veco_filter_recommend_fl);
        effectTipText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_effect_tip_tv);
        filterTipText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_filter_tip_tv);
        filterSceneText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_filter_scene_tv);
        filterButtonLayout = (FrameLayout) findViewById(com.alibaba.android.luffy.R.id.veco_filter_button_fl);
        filterLayout = (FrameLayout) findViewById(com.alibaba.android.luffy.R.id.veco_filter_fl);
        filterIcon = (SimpleDraweeView) findViewById(com.alibaba.android.luffy.R.id.veco_filter_iv);
        filterRedDot = (ImageView) findViewById(com.alibaba.android.luffy.R.id.veco_filter_red_iv);
        stickerLayout = (FrameLayout) findViewById(com.alibaba.android.luffy.R.id.veco_sticker_fl);
        stickerContainer = (LinearLayout) findViewById(com.alibaba.android.luffy.R.id.veco_sticker_layout);
        stickerIcon = (SimpleDraweeView) findViewById(com.alibaba.android.luffy.R.id.veco_sticker_iv);
        stickerRedDot = (ImageView) findViewById(com.alibaba.android.luffy.R.id.veco_sticker_red_iv);
        beautyContainer = (LinearLayout) findViewById(com.alibaba.android.luffy.R.id.veco_beauty_layout);
        beautyLayout = (FrameLayout) findViewById(com.alibaba.android.luffy.R.id.veco_beauty_fl);
        beautyIcon = (SimpleDraweeView) findViewById(com.alibaba.android.luffy.R.id.veco_beauty_iv);
        beautyTextView = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_beauty_tv);
        beautyRedDot = (ImageView) findViewById(com.alibaba.android.luffy.R.id.veco_beauty_red_iv);
        filterMenu = (CameraFilterMenu) findViewById(com.alibaba.android.luffy.R.id.veco_filter_menu);
        stickerMenu = (StickerMenu) findViewById(com.alibaba.android.luffy.R.id.veco_sticker_menu);
        beautyMenu = (BeautyMenu) findViewById(com.alibaba.android.luffy.R.id.veco_beauty_menu);
        effectManagerView = (EffectManagerView) findViewById(com.alibaba.android.luffy.R.id.veco_effect_manager_view);
        effectManagerView.setEffectManagerViewListener(new EffectManagerView.EffectManagerListener() {
            @Override
            public void onEffectDeleted(List<FodderItemBean> list) {
                // Deleted downloads are removed from the sticker menu as well. Closing the manager
                // brings back the record ring that onMyStickerManage hid.
                EffectFrameLayout.this.stickerMenu.removeDownloadItem(list);
            }

            @Override
            public void onEffectManageClose() {
                EffectFrameLayout.this.donutProgress.setVisibility(VISIBLE);
            }
        });
        filterButtonLayout.setOnClickListener(effectButtonClickListener);
        stickerContainer.setOnClickListener(effectButtonClickListener);
        beautyContainer.setOnClickListener(effectButtonClickListener);
        stickerMenu.setStickerMenuListener(stickerMenuListener);
        filterMenu.setFilterMenuListener(filterMenuListener);
        beautyMenu.setBeautyMenuListener(beautyMenuListener);
        initFilterRecommendView();
        resetFilterType();
    }

    /**
     * True until the media zone is first clicked.
     */
    private boolean shouldShowPreviewGuide() {
        return PreferenceUtils.getInstance().getBoolean(PREVIEW_GUIDE_KEY, true);
    }

    private void calcPreviewFrameRate() {
        long now = System.currentTimeMillis();
        if (frameRateStartTime == 0L) {
            frameRateStartTime = now;
        }
        if (now - frameRateStartTime <= 1000L) {
            frameCount += 1L;
        } else {
            LogUtils.i("previewFrameRate", "\u6bcf\u79d2Frame\u6570 = " + frameCount);
            frameRateStartTime = 0L;
            frameCount = 0L;
        }
    }

    /**
     * Finds the tip views and positions the tip text on the preview.
     */
    private void initTipsView() {
        markTipsLayout = findViewById(com.alibaba.android.luffy.R.id.vcp_mark_place_tips_layout);
        tipsLayout = (LinearLayout) findViewById(com.alibaba.android.luffy.R.id.veco_tips);
        tipsText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_tips_text);
        resetTipsPosition();
    }

    /**
     * After 400 ms, shows the hold-to-record tip for 5 s. It needs the guide to be still enabled
     * (no video handled yet), not already showing, nothing recording and no effect menu visible.
     */
    private void showRecordGuide() {
        uiHandler.postDelayed(() -> {
            boolean needShow = PreferenceUtils.getInstance().getBoolean("key_show_effect_camera_record_guide", true);
            boolean menuVisible = filterMenu.getVisibility() == VISIBLE || stickerMenu.getVisibility() == VISIBLE
                    || beautyMenu.getVisibility() == VISIBLE;
            if (needShow && !recordGuideShowing && !isRecording.get() && !menuVisible) {
                recordGuideShowing = true;
                recordTipText.setVisibility(VISIBLE);
                uiHandler.postDelayed(hideRecordGuideTask, TIP_SHOW_DURATION_MS);
            }
        }, 400L);
    }

    /**
     * Stops both detection cues: the Lottie overlay is cancelled and hidden, and the filter icon's
     * spin is cancelled if it is running.
     */
    private void stopDetectAnimation() {
        LottieAnimationView animationView = detectAnimation;
        if (animationView != null) {
            animationView.cancelAnimation();
            detectAnimation.setVisibility(GONE);
        }
        if (filterRotateAnimation != null && detectAnimating) {
            detectAnimating = false;
            filterRotateAnimation.cancel();
        }
    }

    /**
     * The icons and texts found in initTopViews must exist before the position resets that follow,
     * which read timerIcon, timerDescText and timerText.
     */
    private void initTitleViews() {
        titleLayout = findViewById(com.alibaba.android.luffy.R.id.veco_title_rl);
        videoTimerTipsText = (TextView) findViewById(com.alibaba.android.luffy.R.id.veco_video_timer_tips);
        initTopViews();
        initTakePhotoTitle();
        resetTitleParams();
        resetTimerPosition();
        resetVideoTimerTipsPosition();
    }

    /**
     * Shows the settings panel with its scale-in animation. It returns early if the panel is
     * already visible.
     */
    private void showSettingView() {
        if (cameraSettingView.getVisibility() == VISIBLE) {
            return;
        }
        cancelSettingAnimation();
        cameraSettingView.setVisibility(VISIBLE);
        startSettingViewAnimation(true);
    }

    /**
     * Clears the panel's animation and cancels the stored one if it is still marked as running, so
     * a new show or hide starts from a clean state.
     */
    private void cancelSettingAnimation() {
        cameraSettingView.clearAnimation();
        ScaleAnimation animation = this.settingViewAnimation;
        if (animation != null && settingAnimating) {
            animation.cancel();
        }
    }

    /**
     * Runs from onFinishInflate, so the children found here exist. initEffectViews sets
     * stickerMenu before updateRatioIcon, which needs it.
     */
    private void initViews() {
        initTitleViews();
        initEffectViews();
        initTipsView();
        initBackView();
        initExposureView();
        initFilterInfoView();
        initMediaZone();
        focusIcon = (ImageView) findViewById(com.alibaba.android.luffy.R.id.veco_camera_focus_iv);
        graphProgressBar = findViewById(com.alibaba.android.luffy.R.id.veco_graph_progressbar);
        initDebugView();
        updateTimerIcon(false);
        updateRatioIcon();
    }

    /**
     * A second press on the record button during a countdown cancels it here. The UI is restored
     * only while the subscription is still active.
     */
    private void stopCountDown() {
        Subscription subscription = this.countDownSubscription;
        if (subscription != null && !subscription.isUnsubscribed()) {
            LogUtils.e(TAG, "stopCountDown ActionUp unsubscribe");
            this.countDownSubscription.unsubscribe();
            timerText.setVisibility(GONE);
            countingDown = false;
            canCapture.set(true);
            updateAllViewState();
        }
    }

    /**
     * The zoom bar starts hidden; zoomChangeListener receives its changes.
     */
    private void initZoomBar() {
        zoomBar = (CameraZoomPBar) findViewById(com.alibaba.android.luffy.R.id.veco_zoom_seek_bar);
        zoomBar.setZoomChangeListener(zoomChangeListener);
        zoomBar.setVisibility(GONE);
    }

    /**
     * Starts the camera preview once per session: a second call before stopEffectPreview returns
     * at once because cameraStarted is already set. Capture stays blocked (canRecord false) until
     * onDrawReady. Exceptions from the recorder are caught and printed.
     */
    private synchronized void startEffectPreview() {
        LogUtils.e(TAG, "effect startCameraPreview " + cameraStarted.get());
        if (cameraStarted.getAndSet(true)) {
            return;
        }
        isRecording.set(false);
        isVideoRunning.set(false);
        pendingFlashReset.set(false);
        canRecord.set(false);
        updateAllViewState();
        if (effectRenderer != null) {
            effectRenderer.setFilterAIDetectStatus(filterRecommendController.canFilterAutoRecommendSwitch() && canAutoRecommend());
            effectRenderer.setEnableFaceShape(true);
            effectRenderer.setNeedSynchronized(true);
        }
        try {
            if (recorder != null) {
                recorder.setCamera(cameraType);
                recorder.startPreview();
                // Clears any clips left from an earlier recording.
                recorder.getClipManager().deleteAllPart();
                // Until the bar is moved, each start reads the camera default again and applies
                // it.
                if (!exposureRatioSet) {
                    defaultExposureRatio = recorder.getCurrentExposureCompensationRatio();
                    setExposureCompensationRatio(defaultExposureRatio);
                } else {
                    setExposureCompensationRatio(currentExposureRatio);
                }
                // The settings panel is refreshed on the main thread because this can run on the
                // task thread through restartCameraTask.
                uiHandler.post(() -> {
                    EffectCameraSettingView settingView = cameraSettingView;
                    if (settingView != null) {
                        settingView.initCameraSettingParam();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the ring into its recording or idle look and turns its shadow off in both cases.
     */
    private void setRecordButtonState(boolean recording) {
        if (recording) {
            donutProgress.setInnerButtonState(false, true, false);
            donutProgress.setUnfinishedStrokeColor(recordingUnfinishColor);
        } else {
            donutProgress.setInnerButtonState(false, false, false);
            donutProgress.setUnfinishedStrokeColor(recordingFinishColor);
        }
        donutProgress.setShadowState(false);
    }

    // AI recommendation is only allowed when no sticker, filter or makeup resource was preset
    private boolean canAutoRecommend() {
        CameraResourceBean resource = this.resourceBean;
        long stickerId = resource == null ? 0L : resource.getStickerId();
        CameraResourceBean resource1 = this.resourceBean;
        long filterId = resource1 == null ? 0L : resource1.getFilterId();
        CameraResourceBean resource2 = this.resourceBean;
        long makeupId = resource2 == null ? 0L : resource2.getMakeupId();
        return !isResourceCameraMode() || stickerId == 0L && filterId == 0L && makeupId == 0L;
    }

    /**
     * Shows the number and subscribes a one-second timer that calls this method again with one
     * less. Starting at 7 it shows 7, 6, … 1. When the step after 1 reaches 0 it hides the number
     * and takes the picture or starts recording. Each step replaces countDownSubscription, so
     * stopCountDown cancels whichever step is pending.
     */
    private void startCountDown(int seconds, boolean takePicture) {
        countingDown = true;
        hideTimerDescTask.run();
        timerText.setText(String.valueOf(seconds));
        timerText.setVisibility(VISIBLE);
        countDownSubscription = Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(tick -> {
            LogUtils.e("stopCountDown", "num = " + seconds);
            int remaining = seconds - 1;
            if (remaining > 0) {
                startCountDown(remaining, takePicture);
            } else {
                timerText.setVisibility(GONE);
                countingDown = false;
                if (takePicture) {
                    takePicture();
                } else {
                    startRecord();
                }
            }
        });
    }

    /**
     * Ends sticker-photo mode in the renderer, clears the recorded duration and hides the graph
     * progress bar.
     */
    private void resetTakePictureWithSticker() {
        takingPictureWithSticker.set(false);
        effectRenderer.setIsTakePictureWithSticker(false);
        recordProgress = 0L;
        graphProgressBar.setVisibility(GONE);
    }

    /**
     * Resource camera entry: mode 2 with sub type 8.
     */
    private boolean isResourceCameraMode() {
        return entryMode == 2 && entrySubType == 8;
    }

    /**
     * Slides the filter name and category into the preview center over 200 ms and then out over
     * 800 ms. The label enters from the side given by fromRight and leaves toward the other side.
     * A name equal to the one already shown is ignored.
     */
    private void showFilterNameAnimation(String name, String subType, boolean fromRight) {
        if (name != null && name.equals(filterNameText.getText().toString())) {
            return;
        }
        // A running animation is cancelled and the label put back before a new one starts, so
        // quick filter changes do not stack.
        ObjectAnimator slideIn = this.filterSlideInAnimator;
        if (slideIn == null || !slideIn.isRunning()) {
            ObjectAnimator slideOut = this.filterSlideOutAnimator;
            if (slideOut != null && slideOut.isRunning()) {
                this.filterSlideInAnimator.cancel();
                this.filterSlideOutAnimator.cancel();
                filterInfoLayout.setTranslationX(0.0F);
            }
        } else {
            this.filterSlideInAnimator.cancel();
            this.filterSlideOutAnimator.cancel();
            filterInfoLayout.setTranslationX(0.0F);
        }
        // The end point is recomputed from the measured width of the new name so the label ends
        // centered.
        updateFilterToX(name);
        filterNameText.setText(name);
        filterCategoryText.setText(FilterParamsManager.getInstance().getFilterCategoryName(subType));
        PropertyValuesHolder inTranslation = fromRight
                ? PropertyValuesHolder.ofFloat("translationX", filterStartX, this.filterToX)
                : PropertyValuesHolder.ofFloat("translationX", filterEndX, this.filterToX);
        PropertyValuesHolder inAlpha = PropertyValuesHolder.ofFloat("alpha", 0.0F, 1.0F);
        this.filterSlideInAnimator = ObjectAnimator.ofPropertyValuesHolder(filterInfoLayout, inTranslation, inAlpha);
        this.filterSlideInAnimator.setDuration(200L);
        this.filterSlideInAnimator.setInterpolator(new DecelerateInterpolator());
        this.filterSlideInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                EffectFrameLayout.this.filterInfoLayout.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                EffectFrameLayout.this.filterInfoLayout.setVisibility(VISIBLE);
            }
        });
        float toX = this.filterToX;
        PropertyValuesHolder outTranslation = fromRight
                ? PropertyValuesHolder.ofFloat("translationX", toX, toX, toX, toX, filterEndX)
                : PropertyValuesHolder.ofFloat("translationX", toX, toX, toX, toX, filterStartX);
        // Of the five keyframes the first four are equal, so the label holds for the first 600 ms
        // of the 800 ms and moves and fades only in the last 200 ms.
        PropertyValuesHolder outAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0F, 1.0F, 1.0F, 1.0F, 0.0F);
        this.filterSlideOutAnimator = ObjectAnimator.ofPropertyValuesHolder(filterInfoLayout, outTranslation, outAlpha);
        this.filterSlideOutAnimator.setDuration(800L);
        this.filterSlideOutAnimator.setInterpolator(new LinearInterpolator());
        this.filterSlideOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                EffectFrameLayout.this.filterInfoLayout.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                EffectFrameLayout.this.filterInfoLayout.setVisibility(INVISIBLE);
                EffectFrameLayout.this.filterInfoLayout.setTranslationX(0.0F);
            }
        });
        AnimatorSet set = new AnimatorSet();
        // Slide-out is chained to start only after the slide-in finishes.
        set.play(this.filterSlideOutAnimator).after(this.filterSlideInAnimator);
        set.start();
    }

    /**
     * Writes the bitmap on an IO thread and runs the callback on the main thread when done. With a
     * null bitmap or file nothing is written and the callback is just posted.
     */
    private void saveBitmapAsync(Bitmap bitmap, File file, Runnable callback) {
        if (bitmap != null && file != null) {
            Observable.fromCallable(() -> {
                ImageUtil.saveBitmapToFile(bitmap, 90, file.getPath());
                LogUtils.e(TAG, "compress backup file exists: " + file.exists());
                return null;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
                if (callback != null) {
                    callback.run();
                }
            });
            return;
        }
        if (callback != null) {
            uiHandler.post(callback);
        }
    }

    /**
     * Square mode: entry mode 1, with the ratio fixed at 1:1.
     */
    private boolean isSquareMode() {
        return entryMode == 1;
    }

    /**
     * Shrinks the focus ring from full size to 30% over 500 ms at (x, y). A call while one is
     * running is dropped. Focus is requested when the animation starts. If recommendAfterFocus is
     * set, AI recommendation is enabled again when it ends.
     */
    private void startFocusAnimation(int x, int y, boolean recommendAfterFocus) {
        if (focusAnimating) {
            return;
        }
        focusAnimating = true;
        ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.3F);
        animator.addUpdateListener(animation -> {
            focusIcon.setScaleX((Float) animation.getAnimatedValue());
            focusIcon.setScaleY((Float) animation.getAnimatedValue());
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                LogUtils.i("focus", "onAnimationCancel");
                EffectFrameLayout.this.focusIcon.setVisibility(GONE);
                EffectFrameLayout.this.focusAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LogUtils.i("focus", "onAnimationEnd");
                EffectFrameLayout.this.focusIcon.setVisibility(GONE);
                EffectFrameLayout.this.focusAnimating = false;
                if (recommendAfterFocus) {
                    EffectFrameLayout.this.uiHandler.post(() -> EffectFrameLayout.this.effectRenderer.setCanAIRecommend(true));
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                EffectFrameLayout.this.focusIcon.setVisibility(VISIBLE);
                LogUtils.i("focus", "onAnimationStart");
                EffectFrameLayout.this.focusIcon.setScaleX(1.0F);
                EffectFrameLayout.this.focusIcon.setScaleY(1.0F);
                EffectFrameLayout.this.resetCameraFocus(x, y);
            }
        });
        animator.setDuration(500L);
        animator.start();
    }

    /**
     * On a null bitmap, restores capture state, restarts the preview and shows an error toast.
     * Otherwise it builds the photo item, keeps the bitmap on it, then compresses, saves and
     * publishes.
     */
    private void handlePictureBitmap(Bitmap bitmap) {
        File file = new File(getPicturePath());
        if (bitmap == null) {
            recommendReady = true;
            isRecording.set(false);
            canCapture.set(true);
            recorder.startPreviewAfterTakePicture();
            updateAllViewState();
            ToastUtils.show(RBApplication.getInstance(), "\u62cd\u6444\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5\uff01", Toast.LENGTH_SHORT);
            return;
        }
        MediaBean bean = createPictureMediaBean(file.getPath(), bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getByteCount());
        bean.setBitmap(bitmap);
        compressAndSavePicture(bitmap, file, bean);
    }

    /**
     * Avatar camera: entry mode 1 with sub type 7. It always uses the front lens, takes only
     * photos and skips AI recommendation.
     */
    private boolean isEffectAvatarCamera() {
        return entryMode == 1 && entrySubType == 7;
    }

    /**
     * Fades the exposure bar out over 500 ms. exposureVisible is cleared only at the end, so a tap
     * during the fade does not show the bar again.
     */
    private void fadeOutView(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{1.0F, 0.0F}).setDuration(500L);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                EffectFrameLayout.this.exposureVisible = false;
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                EffectFrameLayout.this.exposureSeekBar.setActivated(false);
                EffectFrameLayout.this.currentExposureSeekBar.setActivated(false);
            }
        });
        animator.start();
    }

    /**
     * Builds the media item for a photo: type 16, mode 0, the same path for file and preview, plus
     * filter, ratio, exposure, flash and face state. The size argument is replaced by the file
     * length when the file already exists.
     */
    private MediaBean createPictureMediaBean(String path, int width, int height, int size) {
        MediaBean bean = new MediaBean();
        bean.setType(16);
        bean.setMode(0);
        bean.setPath(path);
        bean.setPreviewPath(path);
        bean.setRotation(0);
        bean.setFilterName(filterName);
        bean.setRatio(ratioType);
        bean.setWidth(width);
        bean.setHeight(height);
        bean.setSize(size);
        bean.setExposureBias(currentExposureRatio);
        bean.setFlashType(flashType.ordinal());
        bean.setHasFace(hasFace.get());
        File file = new File(path);
        if (file.exists()) {
            bean.setSize((int) file.length());
        }
        return bean;
    }

    /**
     * Back is hidden for the normal entry and for the avatar camera, which has its own title back
     * button.
     */
    private boolean hideBackButton() {
        int mode = this.entryMode;
        return mode == 0 || mode == 1 && entrySubType == 7;
    }

    private void animateFilterBottomMargin(int from, int to) {
        if (from == to) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300L);
        animator.addUpdateListener(animation -> {
            int value = (Integer) animation.getAnimatedValue();
            try {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) filterLayout.getLayoutParams();
                layoutParams.bottomMargin = value;
                filterLayout.setLayoutParams(layoutParams);
                FrameLayout.LayoutParams tipsParams = (FrameLayout.LayoutParams) aiSceneTipsLayout.getLayoutParams();
                tipsParams.bottomMargin = value + DisplayUtils.dp2px(55.0F);
                aiSceneTipsLayout.setLayoutParams(tipsParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        animator.start();
    }

    /**
     * Builds the media item for a video. A sticker capture (mode 2) carries exposure and flash. A
     * plain video (mode 1) gets a cut range from 0 to its duration, capped at 30 s; for example,
     * 45 s gives 0..30000.
     */
    private MediaBean createVideoMediaBean(Uri uri, boolean withSticker, long duration) {
        MediaBean bean = new MediaBean();
        bean.setPath(uri.getPath());
        bean.setRotation(rotationDegree.get());
        bean.setType(17);
        bean.setDuration(duration);
        if (withSticker) {
            bean.setExposureBias(currentExposureRatio);
            bean.setFlashType(flashType.ordinal());
            bean.setMode(2);
        } else {
            bean.setVideoCutStart(0);
            bean.setVideoCutEnd((int) Math.min(duration, 30000L));
            bean.setMode(1);
        }
        bean.setFilterName(filterName);
        // The sticker is recorded as id_name of the renderer's current item.
        if (effectRenderer.getFodderItemBean() != null) {
            bean.setSticker(effectRenderer.getFodderItemBean().getId() + "_" + effectRenderer.getFodderItemBean().getName());
        }
        bean.setRatio(ratioType);
        int videoWidth = CameraParamsManager.getInstance().getVideoWidth();
        int videoHeight;
        if (ratioType == 2) {
            videoHeight = videoWidth * 16 / 9;
        } else if (ratioType == 0) {
            videoHeight = videoWidth * 4 / 3;
        } else {
            videoHeight = videoWidth;
        }
        // For a 90 or 270 degree recording, width and height swap: 720 wide at 16:9 is stored as
        // 1280 by 720.
        if (bean.getRotation() != 90 && bean.getRotation() != 270) {
            bean.setWidth(videoWidth);
            bean.setHeight(videoHeight);
        } else {
            bean.setWidth(videoHeight);
            bean.setHeight(videoWidth);
        }
        File file = new File(uri.getPath());
        if (file.exists()) {
            bean.setSize((int) file.length());
        }
        bean.setHasFace(hasFace.get());
        return bean;
    }

    /**
     * True when the picture height fits within the smaller of the preview height and the surface
     * width. With preview height 1080 and surface width 1080, a 960 picture passes and a 1440 one
     * fails. The result becomes takePhotoMode.
     */
    private boolean isPictureSizeSupported() {
        Size size = pictureSize;
        boolean supported = false;
        if (size != null) {
            Size preview = previewSize;
            if (preview != null && surfaceView != null) {
                int minHeight;
                if (preview.getHeight() <= surfaceView.getWidth()) {
                    minHeight = previewSize.getHeight();
                } else {
                    minHeight = surfaceView.getWidth();
                }
                LogUtils.i(TAG, "minHeight " + minHeight);
                if (minHeight >= pictureSize.getHeight()) {
                    supported = true;
                }
            }
        }
        return supported;
    }

    /**
     * Scales the settings panel in or out over 200 ms; hiding sets it GONE at the end. The
     * animation is not started while one is still marked as running.
     */
    private void startSettingViewAnimation(boolean show) {
        float from = 0.0F;
        float to = 1.0F;
        if (!show) {
            from = 1.0F;
            to = 0.0F;
        }
        settingViewAnimation = AnimationHelper.viewScaleAnimation(from, to, 200L);
        settingViewAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                EffectFrameLayout.this.settingAnimating = false;
                if (!show) {
                    EffectFrameLayout.this.cameraSettingView.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                EffectFrameLayout.this.settingAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        if (!settingAnimating) {
            cameraSettingView.startAnimation(settingViewAnimation);
        }
    }

    /**
     * The host's bottom bar shows only when no menu is open (or a publish is under way), nothing
     * is recording or counting down, and neither media editing nor video cutting is active. Its
     * second flag also requires no collected media and no publish.
     */
    private void doUpdateBottomActionsState() {
        boolean inPublishState = mediaPublisher.inPublishState();
        boolean inVideoCutMode = mediaPublisher.inVideoCutMode();
        boolean idle = !(showMode != MODE_NONE && !inPublishState || isRecording.get() || countingDown);
        boolean mediaEditState = mediaPublisher.isMediaEditState();
        boolean showActions = idle && !mediaEditState && !inVideoCutMode;
        // The record ring follows recordButtonVisible and hides during publish.
        boolean showProgress = recordButtonVisible && !inPublishState;
        if (getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).setBottomActionsVisible(showActions,
                    showActions && !hasMultiMedia && !inPublishState);
        }
        LogUtils.i("mDonutProgress", "doUpdateBottomActionsState showProgress = " + showProgress
                + " ,mRecordButtonVisible = " + recordButtonVisible);
        donutProgress.setVisibility(showProgress ? VISIBLE : GONE);
    }

    /**
     * Checks the clip file on disk, logging when it is absent; a null uri counts as absent.
     */
    private boolean isVideoFileExists(Uri uri) {
        if (uri == null) {
            return false;
        }
        boolean exists = new File(uri.toString()).exists();
        if (!exists) {
            LogUtils.e(TAG, "Camera record video : the file " + uri.toString() + " no exist!");
        }
        return exists;
    }

    /**
     * Acts on a new sticker scene type only while idle with no menu open. Type 1 maps to the face
     * recommendation, 6 to view and 5 to food, and the item found sets the sticker button icon. A
     * repeated type or a busy view stops detection instead. An unknown type only records the type.
     */
    private void updateStickerRecommend(int stickerType) {
        if (this.stickerRecommendType != stickerType && !isRecording.get() && showMode == MODE_NONE) {
            this.stickerRecommendType = stickerType;
            FodderItemBean stickerRecommendItem;
            if (stickerType == 1) {
                stickerRecommendItem = FilterParamsManager.getInstance().getStickerRecommendItem("face");
            } else if (stickerType == 6) {
                stickerRecommendItem = FilterParamsManager.getInstance().getStickerRecommendItem("view");
            } else if (stickerType == 5) {
                stickerRecommendItem = FilterParamsManager.getInstance().getStickerRecommendItem("food");
            } else {
                stickerRecommendItem = null;
            }
            if (stickerRecommendItem == null) {
                return;
            }
            setStickerCategoryView(stickerRecommendItem);
            return;
        }
        effectRenderer.setIsRecommendDetect(false);
    }

    /**
     * Effect buttons, scene tips, the media zone and back show only when no menu is open and
     * nothing is recording or counting down. The media zone and its guide also need collected
     * media.
     */
    private void doUpdateEffectButtonsState() {
        if (showMode == MODE_NONE && !isRecording.get() && !countingDown) {
            filterLayout.setVisibility(VISIBLE);
            stickerContainer.setVisibility(VISIBLE);
            beautyContainer.setVisibility(VISIBLE);
            aiSceneTipsLayout.setVisibility(VISIBLE);
            if (hasMultiMedia) {
                mediaZone.setVisibility(VISIBLE);
                previewGuideView.setVisibility(shouldShowPreviewGuide() ? VISIBLE : GONE);
            } else {
                mediaZone.setVisibility(GONE);
                previewGuideView.setVisibility(GONE);
            }
            backLayout.setVisibility(!hideBackButton() ? VISIBLE : GONE);
        } else {
            filterLayout.setVisibility(GONE);
            stickerContainer.setVisibility(GONE);
            beautyContainer.setVisibility(GONE);
            aiSceneTipsLayout.setVisibility(GONE);
            mediaZone.setVisibility(GONE);
            previewGuideView.setVisibility(GONE);
            backLayout.setVisibility(GONE);
        }
    }

    /**
     * Adds the photo to the publisher and opens publishing, then restarts the preview and restores
     * the capture flags. With a null item only the state is restored.
     */
    private void publishPicture(MediaBean bean) {
        if (bean != null) {
            mediaPublisher.addMedia(bean);
            mediaPublisher.gotoPublish();
        }
        recorder.startPreviewAfterTakePicture();
        isRecording.set(false);
        canCapture.set(true);
        recommendReady = true;
        updateAllViewState();
    }

    /**
     * Stops and finishes the current recording and stops the progress ticker. The final clip is
     * picked up in onVideoCompleted and handleVideo.
     */
    private void stopAndSave() {
        LogUtils.e(TAG, "stopAndSave");
        AliyunIRecorder aliyunRecorder = recorder;
        if (aliyunRecorder != null) {
            aliyunRecorder.stopRecording();
            recorder.finishRecording();
            videoUri = recorder.finishRecordingForEdit();
        }
        uiHandler.removeCallbacks(progressUpdateTask);
    }

    /**
     * The avatar camera keeps its own title, so nothing changes there. While recording or counting
     * down, the more, ratio and timer icons become invisible but keep their space, and the switch
     * icon stays.
     */
    private void doUpdateTopActionsState() {
        if (isEffectAvatarCamera()) {
            return;
        }
        if (!isRecording.get() && !countingDown) {
            moreIcon.setVisibility(VISIBLE);
            ratioIcon.setVisibility(VISIBLE);
            timerIcon.setVisibility(VISIBLE);
            switchIcon.setVisibility(VISIBLE);
        } else {
            moreIcon.setVisibility(INVISIBLE);
            ratioIcon.setVisibility(INVISIBLE);
            timerIcon.setVisibility(INVISIBLE);
        }
    }

    /**
     * If recording, cancels it and sets stopAfterRecording so resetStateTask stops the preview
     * once the video completes. Otherwise, if the preview was started, it turns the flash off and
     * stops the preview. In both cases the settings panel is hidden at once and preview FPS is
     * reported.
     */
    private synchronized void stopEffectPreview() {
        LogUtils.e("CameraFragment", "stopCameraPreview " + isRecording.get() + ", " + cameraStarted.get());
        if (isRecording.get()) {
            stopAfterRecording.set(true);
            recorder.cancelRecording();
            uiHandler.removeCallbacks(progressUpdateTask);
        } else {
            if (!cameraStarted.getAndSet(false)) {
                return;
            }
            uiHandler.removeCallbacks(focusCenterTask);
            clearPreviewState();
            pendingFlashReset.set(false);
            canRecord.set(false);
            if (recorder != null) {
                if (flashType != FlashType.OFF) {
                    setLight(FlashType.OFF);
                }
                recorder.stopPreview();
                LogUtils.i("CameraFragment", "stopPreview success");
            }
        }
        hideSettingView(true);
        reportPreviewFps();
    }

    /**
     * Sends one click event per banner number. bannerReported is cleared only when an empty number
     * is set.
     */
    private void reportBannerClick() {
        if (!TextUtils.isEmpty(bannerNumber) && !bannerReported) {
            bannerReported = true;
            Map<String, String> map = new HashMap<>();
            map.put("BannerNumber", bannerNumber);
            AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "shoot", map);
        }
    }

    /**
     * Hides the tip at once and restores its alpha, cancelling the fade if it is still running.
     */
    private void hideEffectTip() {
        tipsLayout.setVisibility(GONE);
        tipsLayout.setAlpha(1.0F);
        tipsLayout.clearAnimation();
        AlphaAnimation animation = this.effectTipAnimation;
        if (animation != null && effectTipAnimating) {
            animation.cancel();
        }
    }

    /**
     * Returns true when back closed an open effect menu, and false during publish or when no menu
     * was open, so the caller handles back. Outside publish, an open settings panel is hidden
     * either way.
     */
    private boolean handleBackPressed() {
        if (mediaPublisher.inPublishState()) {
            return false;
        }
        if (cameraSettingView.getVisibility() == VISIBLE) {
            hideSettingView();
        }
        if (showMode == MODE_NONE) {
            return false;
        }
        if (effectManagerView.getVisibility() == VISIBLE) {
            effectManagerView.setVisibility(GONE);
        }
        resetShowMode();
        return true;
    }

    /**
     * Moves between the back and back wide-angle lenses, keeping the current zoom across the
     * switch through keepZoomOnSwitch. It does nothing when already on the requested lens.
     */
    private void switchWideAngle(boolean wideAngle) {
        CameraType type;
        if (wideAngle) {
            type = CameraType.BACK_WIDE_ANGLE_LEN;
        } else {
            type = CameraType.BACK;
        }
        if (type == cameraType) {
            return;
        }
        cameraType = type;
        keepZoomOnSwitch.set(true);
        recorder.switchCamera(cameraType);
    }

    /**
     * Face types 1 and 2 count as the same scene, so a change from one to the other is ignored. A
     * new scene while idle shows its filters. Otherwise recommendation is re-armed, detection
     * stopped and the tip and animation cleared.
     */
    private void updateFilterRecommend(int filterType) {
        int current = this.filterRecommendType;
        boolean currentIsFace = current == 1 || current == 2;
        boolean newIsFace = filterType == 1 || filterType == 2;
        if (this.filterRecommendType != filterType && (!currentIsFace || !newIsFace) && !isRecording.get()
                && showMode == MODE_NONE) {
            setFilterRecommendNameByType(filterType);
            return;
        }
        recommendReady = true;
        effectRenderer.setIsRecommendDetect(false);
        effectTipText.setVisibility(GONE);
        stopDetectAnimation();
    }

    /**
     * Shows the first-use guide unless it is already showing. Its button dismisses it, stores that
     * the guide was seen and focuses the center 500 ms later.
     */
    private void showGuideDialog() {
        Dialog dialog = guideDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        CameraGuideDialog2.Builder builder = new CameraGuideDialog2.Builder(getContext());
        builder.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EffectFrameLayout.this.guideDialog.dismiss();
                EffectFrameLayout.this.showGuide = false;
                PreferenceUtils.getInstance().putBoolean("key_show_effect_camera_guide", false);
                EffectFrameLayout.this.uiHandler.postDelayed(EffectFrameLayout.this.focusCenterTask, 500L);
            }
        });
        guideDialog = (CameraGuideDialog2) builder.build();
        guideDialog.show();
    }

    /**
     * Runs on the task thread. Front goes to back, and back or wide-angle goes to front. Preview
     * FPS for the lens being left is reported when not recording. Capture is blocked until
     * onDrawReady, and the bar's exposure is applied to the new lens.
     */
    private synchronized void doSwitchCamera() {
        LogUtils.e(TAG, "switchCamera");
        if (recorder == null) {
            return;
        }
        pendingFlashReset.set(false);
        CameraType type = this.cameraType;
        switch (this.cameraType) {
            case FRONT:
                type = CameraType.BACK;
                break;
            case BACK:
            case BACK_WIDE_ANGLE_LEN:
                type = CameraType.FRONT;
                break;
            default:
                break;
        }
        this.cameraType = type;
        if (!isRecording.get()) {
            reportPreviewFps();
        }
        recorder.switchCamera(type);
        canRecord.set(false);
        setExposureCompensationRatio(exposureProgress);
        // With an object sticker active, the object tip is re-evaluated for the new lens.
        if (fodderCallback != null && effectRenderer.isEnableObject()) {
            fodderCallback.onFodderItemSelected(3);
        }
    }

    /**
     * Reads from the camera capability table whether the running camera API offers a wide-angle
     * lens, and if so its max zoom and wideAngleRatio. For example, sensor widths 400 and 625 give
     * sqrt(625/400) = 1.25. Errors are logged and leave the defaults.
     */
    private void getAliyunRecordParams() {
        if (recorder == null) {
            return;
        }
        AliyunCameraCapacity cameraCapacity = CameraVersion.getCameraCapacity(getContext());
        CameraVersion.Version version = (CameraVersion.Version) recorder.getProperty("camera_version_running");
        List typeList = (List) cameraCapacity.getSupportCameraTypeMap().get(version);
        if (typeList != null) {
            LogUtils.i(TAG, "cameraVersion " + version + ", " + typeList.size());
            supportsWideAngle = typeList.contains(CameraType.BACK_WIDE_ANGLE_LEN);
        } else {
            LogUtils.e(TAG, "supported camera type list is null");
        }
        try {
            if (supportsWideAngle) {
                Map charactersMap = cameraCapacity.getCameraTypeCharactersMap();
                if (charactersMap == null) {
                    return;
                }
                CameraVersion.AliyunCameraCharacters backCharacters =
                        (CameraVersion.AliyunCameraCharacters) charactersMap.get(CameraType.BACK);
                CameraVersion.AliyunCameraCharacters wideCharacters =
                        (CameraVersion.AliyunCameraCharacters) charactersMap.get(CameraType.BACK_WIDE_ANGLE_LEN);
                maxZoom = wideCharacters.maxZoom;
                wideAngleRatio = (float) Math.sqrt((double) wideCharacters.sensorSizeRect.width()
                        / backCharacters.sensorSizeRect.width());
            }
        } catch (Exception e) {
            LogUtils.i(TAG, "getAliyunRecordParams " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * When isFilterRecommendList(1, 4) holds, only the list content changes. Otherwise the filter
     * button moves by -100 dp first, and after that come the record guide, the list and its
     * item-by-item animation.
     */
    private void showFilterRecommendList(int filterType) {
        if (filterRecommendController.isFilterRecommendList(1, 4)) {
            setFilterRecommendList(filterType);
            stopDetectAnimation();
            return;
        }
        int offset = DisplayUtils.dp2px(-100.0F);
        AnimationHelper.filterButtonMoveAnimation(filterButtonLayout, 0, offset, 300L,
                new AnimationHelper.AnimationCallback() {
            @Override
            public void animationEnd() {
                EffectFrameLayout.this.showRecordGuide();
                EffectFrameLayout.this.setFilterRecommendList(filterType);
                EffectFrameLayout.this.filterRecommendController.filterItemOneByOneAnimation(offset);
            }

            @Override
            public void animationStart() {}
        });
    }

    /**
     * Chooses how a captured bitmap becomes the picture. takePhotoMode is read and cleared here. A
     * rendered capture (not avatar, not takePhotoMode) goes through GL effect processing and
     * reports render time. A camera-taken one is rotated on GL only if the device was turned.
     * Otherwise the bitmap is used as is.
     */
    private void postHandlePicture(Bitmap bitmap) {
        LogUtils.e(TAG,
                "postHandlePictureOnGL: origin->mid width " + bitmap.getWidth() + ", height: " + bitmap.getHeight());
        if (!isEffectAvatarCamera() && !takePhotoMode.getAndSet(false)) {
            long startTime = System.currentTimeMillis();
            effectRenderer.processPictureOnGL(recorder, bitmap, hasFace.get(), rotationDegree.get(), cameraType,
                    ratioType, frameWidth, frameHeight, rotationDegree.get(), new PictureCallback() {
                @Override
                public void onFailed(int code) {
                    EffectFrameLayout.this.isRecording.set(false);
                    EffectFrameLayout.this.recommendReady = true;
                    EffectFrameLayout.this.canCapture.set(true);
                    EffectFrameLayout.this.recorder.startPreviewAfterTakePicture();
                    EffectFrameLayout.this.updateAllViewState();
                }

                @Override
                public void onNext(int textureId, int width, int height) {
                    LogUtils.e(TAG, "getBitmapFromTextureID: origin->mid width " + width + ", height: " + height);
                    // The processed texture is read back into a bitmap and then deleted here.
                    Bitmap result = ImageUtil.getBitmapFromTextureID(textureId, width, height);
                    if (textureId >= 0) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    }
                    LogUtils.e(TAG, "getBitmapFromTextureID end...");
                    EffectFrameLayout.this.handlePictureBitmap(result);
                    long duration = System.currentTimeMillis() - startTime;
                    if (EffectFrameLayout.this.cameraReporter != null) {
                        EffectFrameLayout.this.cameraReporter.setRenderDuration(
                                EffectFrameLayout.this.cameraType == CameraType.FRONT,
                                EffectFrameLayout.this.ratioType, (int) duration);
                    }
                }
            });
        } else if (rotationDegree.get() != 0) {
            effectRenderer.processPictureByTakePhoto(recorder, bitmap, ratioType, frameWidth, frameHeight,
                    rotationDegree.get(), new PictureCallback() {
                @Override
                public void onFailed(int code) {
                    EffectFrameLayout.this.isRecording.set(false);
                    EffectFrameLayout.this.recommendReady = true;
                    EffectFrameLayout.this.canCapture.set(true);
                    EffectFrameLayout.this.recorder.startPreviewAfterTakePicture();
                    EffectFrameLayout.this.updateAllViewState();
                }

                @Override
                public void onNext(int textureId, int width, int height) {
                    LogUtils.e(TAG, "getBitmapFromTextureID: origin->mid width " + width + ", height: " + height);
                    Bitmap result = ImageUtil.getBitmapFromTextureID(textureId, width, height);
                    if (textureId >= 0) {
                        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    }
                    LogUtils.e(TAG, "getBitmapFromTextureID end...");
                    EffectFrameLayout.this.handlePictureBitmap(result);
                }
            });
        } else {
            handlePictureBitmap(bitmap);
        }
    }

    /**
     * Cycles 4:3 to 1:1 to 16:9 and back, updates the icon, tells the listener, then restarts the
     * camera with the new ratio.
     */
    private void switchCameraRatio() {
        int nextRatio = nextRatio(ratioType);
        LogUtils.e(TAG, "switchCameraRatio current size: " + ratioType + ", next size: " + nextRatio);
        ratioType = nextRatio;
        updateRatioIcon();
        CameraRatioListener listener = this.cameraOperateListener;
        if (listener != null) {
            listener.changeCameraRatio(ratioType);
        }
        restartCamera();
    }

    /**
     * Destination file for the next photo, from RainbowFileUtil.
     */
    private String getPicturePath() {
        return RainbowFileUtil.getCameraPicturePath();
    }

    /**
     * Posts the mask hide to the main thread, replacing any pending one. hideMaskTask leaves the
     * mask if the preview has stopped in the meantime.
     */
    private void hideMask() {
        uiHandler.removeCallbacks(hideMaskTask);
        uiHandler.post(hideMaskTask);
    }

    /**
     * Cycles the timer mode 0 to 1 to 2 and back to 0, shows its label for 2 s, and retires the
     * video-timer tip.
     */
    private void switchRecordMode() {
        int mode = recordMode + 1;
        recordMode = mode;
        recordMode = mode > 2 ? 0 : mode;
        updateTimerIcon(true);
        hideVideoTimerTips();
        markVideoTimerTipsClicked();
    }

    private String getPicturePath(int width, int height, String suffix) {
        return RainbowFileUtil.getCameraPicturePath(width, height, suffix);
    }

    /**
     * Starts a recording only if none runs and the preview is ready. It marks recording and
     * animates the ring, except for a sticker photo. With flash set, the torch turns on (off for
     * the avatar camera) and recordStartTask waits 300 ms.
     */
    private synchronized void preStartRecord() {
        LogUtils.e(TAG, "preStartRecord mIsRecording " + isRecording.get() + ", mCanRecord " + canRecord.get());
        if (!isRecording.get() && canRecord.get()) {
            updateRecordState(true);
            hideEffectTipNow();
            if (donutProgress != null && !takingPictureWithSticker.get()) {
                setRecordButtonState(true);
                if (showMode == MODE_NONE) {
                    donutProgress.startBigAnimator();
                }
                donutProgress.setRecordingState(true);
            }
            if (flashType != FlashType.OFF) {
                if (recorder != null) {
                    if (isEffectAvatarCamera()) {
                        setLight(FlashType.OFF);
                    } else {
                        setLight(FlashType.TORCH);
                    }
                    LogUtils.i("printCaptureRequestSetting", "setFlashType TORCH");
                    uiHandler.postDelayed(recordStartTask, 300L);
                }
            } else {
                recordStartTask.run();
            }
        }
    }

    private void onSwitchCameraClick() {
        postSwitchCamera();
    }

    /**
     * Looks up the filter's index by name; a null filter leaves the position unchanged.
     */
    private void updateFilterPosition(FilterItemRemoteBean bean) {
        if (bean == null) {
            return;
        }
        filterPosition = FilterParamsManager.getInstance().getFilterPosition(bean.getName());
    }

    /**
     * Example: with a 1080 px preview and a name measuring 200 px, the label ends at 540 - 100 =
     * 440. An empty name keeps the previous end.
     */
    private void updateFilterToX(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        int halfWidth = (int) filterNameText.getPaint().measureText(name) / 2;
        filterToX = previewConfig.getCameraPreviewWidth() / 2.0F - halfWidth;
    }

    /**
     * Needs a ready preview, no capture in progress and no pending focus. Rendered photos use
     * takePicture(false). The avatar camera or a fitting picture size (takePhotoMode) uses a
     * texture dump when Camera2 is supported, which returns through onPictureCompleted, or else
     * the camera's own takePhoto.
     */
    private synchronized void takePhoto() {
        if (canRecord.get() && !isRecording.get() && focusReady.get()) {
            LogUtils.e(TAG, "takePhoto... " + System.currentTimeMillis());
            if (recorder != null) {
                if (effectRenderer != null) {
                    if (effectRenderer.hasFace()) {
                        hasFace.set(true);
                    } else {
                        hasFace.set(false);
                    }
                    effectRenderer.preTakePicture();
                }
                LogUtils.e(TAG, "start takePicture method");
                long startTime = System.currentTimeMillis();
                recorder.setTakePicturePreview(false);
                updateShutterSound();
                isRecording.set(true);
                hideEffectTipNow();
                effectRenderer.setHasFaceWhenRecording(effectRenderer.hasFace());
                takePhotoMode.set(isPictureSizeSupported());
                LogUtils.e(TAG, "takePhotoMode " + takePhotoMode.get());
                if (!isEffectAvatarCamera() && !takePhotoMode.get()) {
                    recorder.takePicture(false);
                } else if (CameraParamsManager.getInstance().isSupportCamera2()) {
                    effectRenderer.dumpTexture(textureDumpListener);
                } else {
                    recorder.takePhoto(true);
                }
                updateAllViewState();
                LogUtils.e(TAG, "takePicture time = " + (System.currentTimeMillis() - startTime));
                AnalyticsTracker.onEvent(getContext(), "record_takephoto", null);
            }
        }
    }

    /**
     * Drops pending object, face and hide tip tasks without hiding the tip.
     */
    private void removeEffectTipTasks() {
        uiHandler.removeCallbacks(objectTipTask);
        uiHandler.removeCallbacks(faceTipTask);
        uiHandler.removeCallbacks(hideEffectTipTask);
    }

    /**
     * The avatar camera goes straight to takePhoto. Otherwise AI detection is cancelled first. A
     * sticker needing a face, an object or a GIF is recorded muted through preStartRecord. Any
     * other capture takes a still photo, after 300 ms of flash when flash is on.
     */
    private synchronized void takePicture() {
        if (effectRenderer == null) {
            return;
        }
        if (isEffectAvatarCamera()) {
            takePhotoTask.run();
        } else {
            try {
                effectRenderer.setIsRecommendDetect(false);
                effectRenderer.cancelAIDetect();
                LogUtils.e(TAG, "takePicture : mNeedSticker = " + effectRenderer.getStickerState() + ", time "
                        + System.currentTimeMillis());
                // stickers that need a face, an object or a gif are captured as a short video
                if (effectRenderer.hasSticker() && (effectRenderer.isEnableObject() || effectRenderer.hasFace()
                        || effectRenderer.needGenerateGif())) {
                    LogUtils.e(TAG, "takePicture mIsRecording " + isRecording.get() + ", mCanRecord " + canRecord.get());
                    if (isRecording.get() || !canRecord.get()) {
                        return;
                    }
                    takingPictureWithSticker.set(true);
                    effectRenderer.setIsTakePictureWithSticker(true);
                    hasFace.set(effectRenderer.hasFace());
                    // The mute setting applies to the next recordStartTask run only, which sets it
                    // back to false.
                    recordStartTask.setMute(true);
                    preStartRecord();
                    graphProgressBar.setVisibility(VISIBLE);
                } else {
                    canCapture.set(false);
                    if (flashType == FlashType.ON) {
                        setLight(FlashType.ON);
                        LogUtils.i("printCaptureRequestSetting", "setFlashType TORCH");
                        uiHandler.postDelayed(takePhotoTask, 300L);
                    } else {
                        takePhotoTask.run();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.toString());
            }
        }
    }

    /**
     * On a press while idle, this fixes the recording rotation from the device direction, clears
     * tips and panels, and schedules MSG_START_RECORD for 500 ms later so that a hold becomes a
     * video. Avatar presses schedule nothing.
     */
    private void handleDownEvent(MotionEvent event) {
        touchLastY = event.getRawY();
        touchStartY = event.getRawY();
        if (!isRecording.get() && !countingDown) {
            resetRecordRotation();
            hideRecordGuide();
            hideVideoTimerTips();
            hideSettingView();
            hideMarkTips();
            if (!isEffectAvatarCamera()) {
                touchDownTime = System.currentTimeMillis();
                uiHandler.removeMessages(MSG_START_RECORD);
                uiHandler.sendEmptyMessageDelayed(MSG_START_RECORD, 500L);
            }
        }
    }

    /**
     * Moves the focus ring to (x, y) plus the preview's top margin for the current ratio, and for
     * 16:9 also half the gap between the preview width and the surface width. It does nothing
     * while the preview is stopped.
     */
    private void resetCameraFocus(int x, int y) {
        if (!cameraStarted.get()) {
            return;
        }
        int width = focusIcon.getWidth();
        int height = focusIcon.getHeight();
        LogUtils.i(TAG, "resetCameraFocus " + width + ", " + height + ", x " + x + ", y " + y);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) focusIcon.getLayoutParams();
        layoutParams.leftMargin = x - width / 2;
        layoutParams.topMargin = y - height / 2;
        if (ratioType == 1) {
            layoutParams.topMargin += previewConfig.getPreviewTopMargin(1);
        } else if (ratioType == 0) {
            layoutParams.topMargin += previewConfig.getPreviewTopMargin(0);
        } else if (ratioType == 2) {
            layoutParams.topMargin += previewConfig.getPreviewTopMargin(2);
            layoutParams.leftMargin += (previewConfig.getCameraPreviewWidth() - surfaceView.getWidth()) / 2;
        }
        focusIcon.setLayoutParams(layoutParams);
        LogUtils.i("focus", "resetCameraFocus " + layoutParams.toString());
        setFocus(new Point(x, y));
    }

    /**
     * Refreshes the top, bottom and effect controls from the shared flags; each refresh reposts
     * itself to the main thread if needed.
     */
    private void updateAllViewState() {
        updateTopActionsState();
        updateBottomActionsState();
        updateEffectButtonsState();
    }

    /**
     * The zoom factor changes by the vertical travel since the last move divided by 2500, clamped
     * to 0..0.6. From 0.2, moving up 500 px gives 0.4.
     */
    private void handleMoveEvent(MotionEvent event) {
        float currentFactor = this.scaleFactor;
        // Inside the dead zone touchLastY keeps following the finger, so leaving the zone causes
        // no sudden jump.
        if (Math.abs(touchStartY - event.getRawY()) < ZOOM_THRESHOLD_DP) {
            touchLastY = event.getRawY();
            return;
        }
        float factor = currentFactor + (touchLastY - event.getRawY()) / 2500.0F;
        if (factor > 0.6F) {
            factor = 0.6F;
        } else if (factor < 0.0F) {
            factor = 0.0F;
        }
        touchLastY = event.getRawY();
        onZoomValueChanged(factor);
    }

    /**
     * Sets the timer icon and label for the mode. With showDesc the label shows for 2 s, and an
     * earlier pending hide is replaced.
     */
    private void updateTimerIcon(boolean showDesc) {
        int mode = this.recordMode;
        if (mode == 1) {
            timerIcon.setBackgroundResource(com.alibaba.android.luffy.R.drawable.ico_fun_timer_video);
            timerDescText.setText(getResources().getString(com.alibaba.android.luffy.R.string.delay_record_video));
        } else if (mode == 2) {
            timerIcon.setBackgroundResource(com.alibaba.android.luffy.R.drawable.ico_fun_timer_pic);
            timerDescText.setText(getResources().getString(com.alibaba.android.luffy.R.string.delay_take_pic));
        } else if (mode == 0) {
            timerIcon.setBackgroundResource(com.alibaba.android.luffy.R.drawable.ico_fun_timer);
            timerDescText.setText(getResources().getString(com.alibaba.android.luffy.R.string.close));
        }
        if (showDesc) {
            timerDescText.setVisibility(VISIBLE);
            uiHandler.removeCallbacks(hideTimerDescTask);
            uiHandler.postDelayed(hideTimerDescTask, 2000L);
        }
    }

    /**
     * Runs on the GL thread through the recorder, as every renderer parameter change in this class
     * does.
     */
    private void updateBeautyParams(float strength, int type) {
        recorder.postToGl(() -> effectRenderer.updateBeautyParams(strength, type));
    }

    /**
     * Restores capture state and restarts the preview after a null picture, without a toast.
     */
    private void handlePictureError() {
        isRecording.set(false);
        canCapture.set(true);
        recommendReady = true;
        recorder.startPreviewAfterTakePicture();
        updateAllViewState();
        LogUtils.e(TAG, "handle picture error");
    }

    /**
     * Hides exposure, drops a pending center focus and runs the switch on the task thread.
     */
    private void postSwitchCamera() {
        hideExposureView();
        uiHandler.removeCallbacks(focusCenterTask);
        taskHandler.post(switchCameraTask);
    }

    /**
     * Views may only change on the main thread, so calls from other threads are reposted there.
     */
    private void updateEffectButtonsState() {
        if (!mtopsdk.common.util.MtopUtils.isMainThread()) {
            uiHandler.post(() -> doUpdateEffectButtonsState());
            return;
        }
        doUpdateEffectButtonsState();
    }

    /**
     * An open menu slides away first, and recording starts when that animation ends.
     */
    private void startRecord() {
        if (showMode != MODE_NONE) {
            setShowMode(MODE_NONE, () -> preStartRecord());
        } else {
            preStartRecord();
        }
        AnalyticsTracker.onEvent(getContext(), "record_takevideo", null);
    }

    /**
     * Maps a stored type value to a lens; unknown values leave cameraType unchanged.
     */
    private void resetCameraTypeValue(int type) {
        LogUtils.e("resetCameraTypeValue", "type = " + type);
        if (type == CameraType.FRONT.getType()) {
            cameraType = CameraType.FRONT;
        } else if (type == CameraType.BACK.getType()) {
            cameraType = CameraType.BACK;
        } else if (type == CameraType.BACK_WIDE_ANGLE_LEN.getType()) {
            cameraType = CameraType.BACK_WIDE_ANGLE_LEN;
        }
    }

    /**
     * When AI recommendation will choose filters, only the current filter is applied. Otherwise,
     * on the main thread, the default filter is picked and applied. Then the avatar camera gets
     * the face sticker, the resource camera applies its preset sticker and makeup, and the normal
     * camera shows the record guide.
     */
    private void initFilterAndSticker() {
        if (filterRecommendController.canFilterAutoRecommendSwitch() && !isEffectAvatarCamera() && canAutoRecommend()) {
            setFilterStyle(currentFilterItem);
        } else if (filterMenu != null) {
            uiHandler.post(() -> {
                initDefaultFilter();
                setFilterStyle(currentFilterItem);
                if (isEffectAvatarCamera()) {
                    resetBeautyIcon(1);
                    updateStickerRecommend(1);
                } else if (isResourceCameraMode()) {
                    resetBeautyIcon(1);
                    StickerMenu menu = stickerMenu;
                    long defaultId = 0L;
                    if (menu != null) {
                        CameraResourceBean resource = this.resourceBean;
                        long stickerId = resource == null ? 0L : resource.getStickerId();
                        FodderItemBean stickerItem = StickerManager.getInstance().getStickerItemById(stickerId);
                        stickerMenu.onClickItemFromMakeup(stickerItem, makeupStickerDownloadListener);
                    }
                    if (beautyMenu != null) {
                        CameraResourceBean resource = this.resourceBean;
                        long makeupId = resource != null ? resource.getMakeupId() : defaultId;
                        MakeupItemBean makeupItem = MakeupManager.getInstance().getMakeupItemById(makeupId);
                        beautyMenu.selectMakeupItem(makeupItem);
                    }
                } else {
                    showRecordGuide();
                }
            });
        }
    }

    /**
     * Release decides the action. During a countdown it cancels the countdown. During a
     * delayed-video recording it stops. Otherwise a press shorter than 500 ms is a tap, and a
     * longer one ends the video that MSG_START_RECORD started. Capture and recommendation stay
     * blocked until the capture finishes.
     */
    private void handleUpEvent() {
        LogUtils.e(TAG, "stopCountDown ActionUp mIsCountdown = " + countingDown);
        if (countingDown) {
            stopCountDown();
            return;
        }
        reportBannerClick();
        if (isRecording.get() && recordMode == 1) {
            uiHandler.removeMessages(MSG_START_RECORD);
            canCapture.set(false);
            recommendReady = false;
            LogUtils.e(TAG, "MotionEvent.ACTION_UP MODE_DELAY_VIDEO ");
            handleUpEventWhenVideo();
        } else {
            if (isEffectAvatarCamera()) {
                // Avatar presses count from now, so they are always treated as taps.
                touchDownTime = System.currentTimeMillis();
            }
            uiHandler.removeMessages(MSG_START_RECORD);
            canCapture.set(false);
            recommendReady = false;
            long pressDuration = System.currentTimeMillis() - touchDownTime;
            if (pressDuration < 500L) {
                LogUtils.e(TAG, "MotionEvent.ACTION_UP handleUpEventShortTime " + pressDuration);
                handleUpEventShortTime();
            } else {
                LogUtils.e(TAG, "MotionEvent.ACTION_UP handleUpEventWhenVideo " + pressDuration);
                handleUpEventWhenVideo();
            }
        }
    }

    private void resetZoom() {
        AliyunIRecorder aliyunRecorder = recorder;
        if (aliyunRecorder != null) {
            aliyunRecorder.setZoom(0.0F);
            scaleFactor = 0.0F;
        }
    }

    /**
     * Shows the place-marking tip once, when the top activity is the camera activity and has asked
     * for it, then clears that request.
     */
    private void showMarkTips() {
        uiHandler.post(() -> {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            if (topActivity == null) {
                return;
            }
            if (topActivity instanceof CameraActivity) {
                CameraActivity activity = (CameraActivity) topActivity;
                if (activity.getShowMarkTips()) {
                    markTipsLayout.setVisibility(VISIBLE);
                } else {
                    markTipsLayout.setVisibility(GONE);
                }
                activity.setShowMarkTips(false);
            }
        });
    }

    /**
     * Tap action by timer mode: 0 takes a picture, 1 counts down 7 s then records, and 2 counts
     * down 7 s then takes a picture. The avatar camera always takes a picture.
     */
    private void handleUpEventShortTime() {
        int mode = this.recordMode;
        if (mode == 0) {
            takePicture();
        } else if (mode == 1) {
            if (isEffectAvatarCamera()) {
                takePicture();
                return;
            }
            // updateRecordState(true) records the face state for the recording. isRecording is
            // cleared right after so that preStartRecord can still start when the countdown ends.
            updateRecordState(true);
            isRecording.set(false);
            startCountDown(COUNTDOWN_SECONDS, false);
            updateAllViewState();
        } else if (mode == 2) {
            if (isEffectAvatarCamera()) {
                takePicture();
                return;
            }
            startCountDown(COUNTDOWN_SECONDS, true);
            updateAllViewState();
        }
    }

    /**
     * Hides the exposure bar at once and cancels its pending fade.
     */
    private void hideExposureView() {
        LinearLayout layout = exposureSeekLayout;
        if (layout != null) {
            exposureVisible = false;
            layout.setVisibility(GONE);
            exposureSeekLayout.removeCallbacks(hideExposureTask);
        }
    }

    /**
     * Runs on the GL thread through the recorder.
     */
    private void updateSkinParams(float strength, int type) {
        recorder.postToGl(() -> effectRenderer.updateSkinParams(strength, type));
    }

    private void handleUpEventWhenVideo() {
        stopAndSave();
    }

    private void adjustFilterBottomMargin(int mode) {
        if (filterLayout.getLayoutParams() == null) {
            filterLayout.post(() -> adjustFilterBottomMargin(mode));
            return;
        }
        int bottomMargin = ((FrameLayout.LayoutParams) filterLayout.getLayoutParams()).bottomMargin;
        int targetMargin;
        if (mode != 0) {
            targetMargin = mode != 1 && mode != 2 ? bottomMargin : filterRedBottomMargin;
        } else {
            int previewHeight = (int) (DisplayUtils.getScreenWidthPx() * 1.3333333333333333);
            int margin = SystemUtils.getScreenHeight() - previewHeight + filterStickerExtraMargin;
            int progressTop = SystemUtils.getScreenHeight() - (progressWidth + progressBottomMargin);
            targetMargin = margin - (SystemUtils.getScreenHeight() - progressTop) < filterMinDistanceToPbar
                    ? SystemUtils.getScreenHeight() - progressTop + filterMinDistanceToPbar : margin;
        }
        animateFilterBottomMargin(bottomMargin, targetMargin);
    }

    /**
     * Sets the recording flag and refreshes every control. Starting snapshots the renderer's face
     * state, and ending also clears isVideoRunning.
     */
    private void updateRecordState(boolean recording) {
        LogUtils.e(TAG, "updateRecordState " + recording);
        isRecording.set(recording);
        if (recording) {
            EffectCameraFacade renderer = effectRenderer;
            renderer.setHasFaceWhenRecording(renderer.hasFace());
        } else {
            isVideoRunning.set(false);
        }
        updateAllViewState();
    }

    /**
     * Turns every icon and the recommend row toward the same rotation, animated.
     */
    private void setCommonViewRotation(float rotation) {
        moreIcon.animate().rotation(rotation);
        ratioIcon.animate().rotation(rotation);
        timerIcon.animate().rotation(rotation);
        switchIcon.animate().rotation(rotation);
        backIcon.animate().rotation(rotation);
        stickerLayout.animate().rotation(rotation);
        filterButtonLayout.animate().rotation(rotation);
        beautyLayout.animate().rotation(rotation);
        mediaPicView.animate().rotation(rotation);
        filterRecommendController.setFilterItemRotation(rotation);
    }

    /**
     * Bar progress 0..100 maps to an offset of ±0.5 around the default. With a default of 0,
     * progress 70 gives 0.2 and 50 gives the default itself.
     */
    private synchronized void setExposureCompensationRatio(int progress) {
        currentExposureRatio = defaultExposureRatio + (progress - EXPOSURE_CENTER) * 1.0F / 100.0F;
        exposureRatioSet = true;
        setExposureCompensationRatio(currentExposureRatio);
    }

    /**
     * Shows filters for a scene: type 1 uses face filters and other types use article filters.
     * Without a user-picked filter, the first one is applied and its linked makeup recommended. An
     * empty list stops detection and its animation.
     */
    private void setFilterRecommendList(int filterType) {
        this.filterRecommendType = filterType;
        int selectFilterPosition = FilterParamsManager.getInstance().getSelectFilterPosition();
        boolean hasSelected = FilterParamsManager.getInstance().getSelectFilterItem() != null;
        List<FilterItemRemoteBean> filterList;
        if (filterType == 1) {
            filterList = FilterParamsManager.getInstance().getFaceFilterUrl(filterType, hasSelected);
        } else {
            filterList = FilterParamsManager.getInstance().getArticleFilter(filterType, hasSelected);
        }
        if (filterList != null && filterList.size() != 0) {
            if (FilterParamsManager.getInstance().getSelectFilterItem() == null) {
                updateFilterPosition(filterList.get(0));
                setFilterStyle(filterList.get(0));
                updateRecommendMakeup(MakeupManager.getInstance().getMakeupItemByFilter(filterList.get(0).getMakeupRef()),
                        filterType);
            }
            filterRecommendController.setRecommendListByAI(filterList, selectFilterPosition);
            return;
        }
        effectRenderer.setIsRecommendDetect(false);
        stopDetectAnimation();
    }

    /**
     * Shows the scene's filter list and fills both recommend texts with the scene's name. Their
     * move animation depends on whether the list was already in the (1, 4) state.
     */
    private void setFilterRecommendNameByType(int filterType) {
        stopDetectAnimation();
        showFilterRecommendList(filterType);
        String recommendName = FilterManager.getInstance().getRecommendChineseNameByType(filterType);
        String detectResult = String.format(getResources()
                .getString(com.alibaba.android.luffy.R.string.filter_recommend_detect_result), recommendName);
        filterTipText.setText(detectResult);
        String recommendResult = String.format(getResources().getString(com.alibaba.android.luffy.R.string.filter_recommend_result),
                recommendName, getResources().getString(com.alibaba.android.luffy.R.string.filter_auto_recommend));
        filterSceneText.setText(recommendResult);
        if (filterRecommendController.isFilterRecommendList(1, 4)) {
            AnimationHelper.filterRecommendTextMoveAnimation(effectTipText, filterTipText, filterSceneText, false);
        } else {
            AnimationHelper.filterRecommendTextMoveAnimation(effectTipText, filterTipText, filterSceneText, true);
        }
    }

    /**
     * Marks focus pending and starts a 5 s timeout that clears it again, so a missing onAutoFocus
     * cannot block photos for longer.
     */
    private synchronized void setFocus(Point point) {
        focusReady.set(false);
        uiHandler.removeCallbacks(focusTimeoutTask);
        uiHandler.postDelayed(focusTimeoutTask, 5000L);
        try {
            if (recorder != null && cameraStarted.get()) {
                lastFocusTime = System.currentTimeMillis();
                recorder.setFocus(point);
                LogUtils.i("exposureSeekBar", " mCurrentExposureRatio = " + currentExposureRatio);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recorder flash errors are caught and printed.
     */
    private void setLight(FlashType type) {
        try {
            recorder.setLight(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the beauty menu on the tab and makeup last chosen or recommended.
     */
    private void setShowModeBeauty(Runnable runnable) {
        beautyMenuOpened = true;
        beautyMenu.updateProgressStrength();
        hideRecordGuide();
        stopDetectAnimation();
        beautyMenu.setVisibility(VISIBLE);
        beautyMenu.selectBeautyItem(beautyTabItem, selectedMakeup);
        animateMenu(beautyMenu, BEAUTY_MOVE_DP, true, runnable);
    }

    /**
     * Opens the filter menu at the current position. Red points are cleared only when nothing is
     * left to download.
     */
    private void setShowModeFilter(Runnable runnable) {
        filterMenu.updateProgressStrength();
        hideRecordGuide();
        stopDetectAnimation();
        if (FilterManager.getInstance().getNeedDownloadList().size() == 0) {
            FilterManager.getInstance().clearFilterRedPoint();
        }
        filterMenu.refreshFilterItemList(isEffectAvatarCamera());
        filterRedDot.setVisibility(GONE);
        filterMenu.setVisibility(VISIBLE);
        filterMenu.setSelectedFilter(filterPosition);
        animateMenu(filterMenu, FILTER_MOVE_DP, true, runnable);
    }

    /**
     * Opens the sticker menu. It jumps to and refreshes the category only if the category changed
     * since the menu was last opened.
     */
    private void setShowModeSticker(Runnable runnable) {
        StickerManager.getInstance().clearResourceNew();
        hideRecordGuide();
        stopDetectAnimation();
        stickerRedDot.setVisibility(GONE);
        stickerMenu.setVisibility(VISIBLE);
        int position = stickerCategoryPosition;
        if (position != lastStickerPosition) {
            stickerMenu.setSelectedFodderItem(position);
            stickerMenu.refreshStickerCategoryList(isEffectAvatarCamera(), stickerCategoryPosition);
        }
        animateMenu(stickerMenu, stickerMenuHeight, true, runnable);
        lastStickerPosition = stickerCategoryPosition;
    }

    /**
     * Updates the sticker button icon to the item's category, only when the category changed. The
     * avatar camera always uses the first category, and a packaged icon is used when the category
     * has no image.
     */
    final void setStickerCategoryView(FodderItemBean bean) {
        if (bean != null && bean.getCategoryId() != lastStickerCategoryId) {
            lastStickerCategoryId = bean.getCategoryId();
            String imageUrl;
            if (isEffectAvatarCamera()) {
                stickerCategoryPosition = 0;
                imageUrl = FilterParamsManager.getInstance().getImageUrlFromFirstCategory();
            } else {
                stickerCategoryPosition = FilterParamsManager.getInstance().getPositionByCategoryId(bean.getCategoryId());
                imageUrl = FilterParamsManager.getInstance().getImageUrlByCategoryId(bean.getCategoryId());
            }
            String iconUrl = TextUtils.isEmpty(imageUrl) ? Uri.parse("res:///2131231420").toString() : imageUrl;
            AnimationHelper.filterScaleAnimation(stickerIcon, stickerLayout, iconUrl);
        }
    }

    /**
     * On the normal entry in plain mode, and only if the tip was never clicked or shown, a
     * recording of 20 s or more sets the flag that showEffectVideoTimerTips reads.
     */
    private void setVideoTimerTipsValue(long duration) {
        if (entryMode != 0) {
            return;
        }
        if (PreferenceUtils.getInstance().getBoolean("key_has_click_effect_video_timer_tips", false)) {
            return;
        }
        if (PreferenceUtils.getInstance().getBoolean("key_has_show_effect_video_timer_tips", false)) {
            return;
        }
        if (recordMode != 0) {
            return;
        }
        if (duration >= TIMER_TIP_DURATION_MS) {
            PreferenceUtils.getInstance().putBoolean("key_need_show_effect_video_timer_tips", true);
        }
    }

    /**
     * Takes the last clip, moves it to the camera video path, clears the recorder's clips and
     * publishes it. A missing clip file only clears the clips and resets the ring. Exceptions show
     * the recording-failed toast.
     */
    private void handleVideo(boolean withSticker, long duration) {
        setVideoTimerTipsValue(duration);
        disableRecordGuide();
        try {
            List<String> videoPathList = recorder.getClipManager().getVideoPathList();
            if (videoPathList != null && videoPathList.size() > 0) {
                videoUri = Uri.parse(videoPathList.get(videoPathList.size() - 1));
            } else {
                videoUri = null;
            }
            if (!isVideoFileExists(videoUri)) {
                recorder.getClipManager().deleteAllPart();
                donutProgress.setRecordingState(false);
                recommendReady = true;
                return;
            }
            String cameraVideoPath = RainbowFileUtil.getCameraVideoPath();
            new File(videoUri.getPath()).renameTo(new File(cameraVideoPath));
            videoUri = Uri.parse(cameraVideoPath);
            recorder.getClipManager().deleteAllPart();
            MediaBean bean = createVideoMediaBean(videoUri, withSticker, duration);
            mediaPublisher.addMedia(bean);
            mediaPublisher.gotoPublish();
        } catch (Exception e) {
            handleVideoError();
            LogUtils.e(TAG, "handle video error", e);
        }
    }

    /**
     * Called from onDrawReady. In delayed-photo mode, with no countdown running, it marks the
     * capture as over once the preview is ready again.
     */
    private void resetDelayPictureState() {
        if (recordMode == 2 && !countingDown) {
            isRecording.set(false);
            updateAllViewState();
        }
    }

    /**
     * Shows the recording-failed toast, drops the clips, resets the ring and re-arms
     * recommendation.
     */
    private void handleVideoError() {
        ToastUtils.show(RBApplication.getInstance(), com.alibaba.android.luffy.R.string.recording_failed, Toast.LENGTH_SHORT);
        recorder.getClipManager().deleteAllPart();
        donutProgress.setRecordingState(false);
        recommendReady = true;
    }

    /**
     * Returns the ring to idle: idle colors, zero progress and its original state.
     */
    private void resetProgress() {
        if (donutProgress != null) {
            setRecordButtonState(false);
            donutProgress.setProgress(0.0F);
            donutProgress.resetOriginState();
        }
    }

    /**
     * Cancels the timed hide and hides the record guide right away.
     */
    private void hideRecordGuide() {
        uiHandler.removeCallbacks(hideRecordGuideTask);
        hideRecordGuideTask.run();
    }

    /**
     * Requires stickerMenu as well, since the sticker pager background follows the ratio. An
     * unknown ratio changes only that background.
     */
    private void updateRatioIcon() {
        if (ratioIcon != null && stickerMenu != null) {
            int ratio = this.ratioType;
            if (ratio != 0) {
                if (ratio != 1) {
                    if (ratio == 2) {
                        ratioIcon.setBackgroundResource(com.alibaba.android.luffy.R.drawable.ico_fun_full);
                    }
                } else {
                    ratioIcon.setBackgroundResource(isSquareMode() ? com.alibaba.android.luffy.R.drawable.ico_fun_11_grey
                            : com.alibaba.android.luffy.R.drawable.ico_fun_11);
                }
            } else {
                ratioIcon.setBackgroundResource(com.alibaba.android.luffy.R.drawable.ico_fun_43);
            }
            stickerMenu.changeViewPagerBg(this.ratioType);
        }
    }

    /**
     * Only acts on the normal entry while the tip is showing: it marks the tip as shown, then
     * hides it.
     */
    private void hideVideoTimerTips() {
        if (entryMode != 0) {
            return;
        }
        if (!videoTimerTipsShowing) {
            return;
        }
        resetVideoTimerTipsValue();
        uiHandler.post(hideVideoTimerTipsTask);
    }

    /**
     * Maps the accelerometer direction to a recording rotation: 0 gives 270, 1 gives 0, 2 gives
     * 90, 3 gives 180, and any other value 0.
     */
    private void resetRecordRotation() {
        int direction = CameraAccelerometer.getDirection();
        int rotation = 0;
        if (direction != 0) {
            if (direction != 1) {
                if (direction != 2) {
                    if (direction == 3) {
                        rotation = 180;
                    }
                } else {
                    rotation = 90;
                }
            }
        } else {
            rotation = 270;
        }
        rotationDegree.set(rotation);
        LogUtils.e(TAG, "resetRecordRotation " + rotation);
        recorder.setRecordRotation(rotation);
    }

    /**
     * Hides the place-marking tip on the main thread.
     */
    private void hideMarkTips() {
        uiHandler.post(() -> markTipsLayout.setVisibility(GONE));
    }

    /**
     * A successful recording resets the controls at once; a failed one waits 300 ms.
     */
    private void resetStateWhenVideoCompleted(boolean immediately) {
        LogUtils.i(TAG, "resetStateWhenVideoCompleted " + immediately);
        if (immediately) {
            uiHandler.post(resetStateTask);
        } else {
            uiHandler.postDelayed(resetStateTask, 300L);
        }
    }

    private void hideSettingView() {
        hideSettingView(false);
    }

    /**
     * Drops pending tip tasks, then hides the tip on the main thread.
     */
    private void hideEffectTipNow() {
        uiHandler.removeCallbacks(objectTipTask);
        uiHandler.removeCallbacks(faceTipTask);
        uiHandler.removeCallbacks(hideEffectTipTask);
        uiHandler.post(() -> hideEffectTipTask.run());
    }

    /**
     * Returns at once when the panel is already GONE. Otherwise it hides on the main thread,
     * either immediately or with the scale-out animation.
     */
    private void hideSettingView(boolean immediately) {
        if (cameraSettingView.getVisibility() == GONE) {
            return;
        }
        uiHandler.post(() -> {
            cancelSettingAnimation();
            if (immediately) {
                cameraSettingView.setVisibility(GONE);
            } else {
                startSettingViewAnimation(false);
            }
        });
    }

    /**
     * Centers the timer label (38 dp tall) and the countdown number (76 dp tall) on the 1:1
     * preview. Missing layout params trigger a retry after 200 ms.
     */
    private void resetTimerPosition() {
        int previewTopMargin = CameraLayoutManager.getInstance(RBApplication.getInstance()).getPreviewTopMargin(1);
        int cameraPreviewWidth = previewConfig.getCameraPreviewWidth();
        if (timerDescText != null) {
            int textHeight = DisplayUtils.dp2px(38.0F);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) timerDescText.getLayoutParams();
            if (layoutParams == null) {
                uiHandler.postDelayed(() -> resetTimerPosition(), 200L);
                return;
            }
            layoutParams.topMargin = cameraPreviewWidth / 2 + previewTopMargin - textHeight / 2;
            timerDescText.setLayoutParams(layoutParams);
        }
        if (timerText != null) {
            int textHeight = DisplayUtils.dp2px(76.0F);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) timerText.getLayoutParams();
            if (layoutParams == null) {
                uiHandler.postDelayed(() -> resetTimerPosition(), 200L);
                return;
            }
            layoutParams.topMargin = previewTopMargin + cameraPreviewWidth / 2 - textHeight / 2;
            timerText.setLayoutParams(layoutParams);
        }
    }

    /**
     * True only when no menu is open, nothing is recording and capture is not blocked.
     */
    @Override
    public boolean canSwitch() {
        LogUtils.i(TAG, "canSwitch = " + canCapture.get());
        return showMode == MODE_NONE && !isRecording.get() && canCapture.get();
    }

    /**
     * Stops the preview, then on the main thread closes the renderer's camera. The sticker effect
     * is dropped unless a makeup is set. Settings are saved except for the avatar camera, whose
     * lens and ratio come from its mode.
     */
    @Override
    public void closeCamera() {
        LogUtils.i(TAG, "closeCamera");
        stopEffectPreview();
        uiHandler.removeCallbacks(hideCoverTask);
        uiHandler.post(() -> {
            EffectCameraFacade renderer = effectRenderer;
            if (renderer != null) {
                renderer.closeCamera();
                if (currentMakeup == null) {
                    effectRenderer.onStickerEffectClosed();
                    hideEffectTipNow();
                }
                makeupEnabled = true;
            }
        });
        if (!isEffectAvatarCamera()) {
            saveCameraSettings();
        }
    }

    /**
     * Leaves the sticker alone while a makeup is set, because a makeup can select its own sticker.
     */
    public void closeSticker() {
        if (currentMakeup != null) {
            return;
        }
        stickerMenu.clearSelectedItem();
    }

    /**
     * Unregisters from EventBus, releases the menus and quits the task thread; after this, queued
     * restarts and switches no longer run.
     */
    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        stickerMenu.onDestroy();
        filterMenu.onDestroy();
        beautyMenu.onDestroy();
        LinearLayout layout = exposureSeekLayout;
        if (layout != null) {
            layout.removeCallbacks(hideExposureTask);
        }
        resetFilterType();
        taskThread.quit();
        CameraZoomPBar bar = this.zoomBar;
        if (bar != null) {
            bar.destroy();
        }
    }

    /**
     * Lets the renderer free its GL resources; called from onTextureDestroyed.
     */
    @Override
    public void destroyOnGL() {
        effectRenderer.onDestroyOnGLEnv();
    }

    /**
     * Covers the preview, hides the grid, cancels the filter name animation and stops AI detection
     * and its animation.
     */
    @Override
    public void disable() {
        super.disable();
        maskView.setVisibility(VISIBLE);
        gridLineView.setVisibility(GONE);
        ObjectAnimator slideIn = this.filterSlideInAnimator;
        if (slideIn == null || !slideIn.isRunning()) {
            ObjectAnimator slideOut = this.filterSlideOutAnimator;
            if (slideOut != null && slideOut.isRunning()) {
                this.filterSlideInAnimator.cancel();
                this.filterSlideOutAnimator.cancel();
                filterInfoLayout.setTranslationX(0.0F);
            }
        } else {
            this.filterSlideInAnimator.cancel();
            this.filterSlideOutAnimator.cancel();
            filterInfoLayout.setTranslationX(0.0F);
        }
        EffectCameraFacade renderer = effectRenderer;
        if (renderer != null) {
            renderer.setIsRecommendDetect(false);
            effectRenderer.cancelAIDetect();
        }
        stopDetectAnimation();
    }

    /**
     * Resets the ring and the recording state and refreshes the red dots from the managers. The
     * mask stays black until hideMask after the first frame is drawn.
     */
    @Override
    public void enable() {
        super.enable();
        maskView.setVisibility(VISIBLE);
        maskView.setBackgroundColor(0xFF000000);
        gridLineView.setVisibility(VISIBLE);
        DonutProgress progress = donutProgress;
        if (progress != null) {
            progress.setInnerButtonState(false, true, false);
            setRecordButtonState(false);
        }
        resetProgress();
        hideExposureView();
        updateRecordState(false);
        effectRenderer.resetFunction(true);
        stickerRedDot.setVisibility(StickerManager.getInstance().isResourceHasNew() ? VISIBLE : GONE);
        filterRedDot.setVisibility(!FilterManager.getInstance().isFilterUpdate() ? GONE : VISIBLE);
    }

    @Override
    public int getCameraRatio() {
        return ratioType;
    }

    @Override
    public CameraType getCameraType() {
        return cameraType;
    }

    /**
     * Takes the recorder and, in a fixed order, the params: surface, entry mode, ring, cover, sub
     * type, extra string, mask, accelerometer, publisher, renderer, detect animation, preview,
     * media info, resource and grid view. Any cast or index failure is logged and leaves the
     * remaining fields unset.
     */
    @Override
    public void init(@NonNull AliyunIRecorder aliyunRecorder, Object... params) {
        try {
            cameraReporter = CameraReportManager.getInstance(CameraParamsManager.getInstance().isSupportCamera2());
            recorder = aliyunRecorder;
            // Caps clips at 30000 ms, the same limit that getMaxDuration reports.
            aliyunRecorder.getClipManager().setMaxDuration(30000);
            surfaceView = (SurfaceView) params[0];
            entryMode = (Integer) params[1];
            donutProgress = (DonutProgress) params[2];
            coverLayout = (FrameLayout) params[3];
            entrySubType = (Integer) params[4];
            extraParam = (String) params[5];
            maskView = (View) params[6];
            accelerometer = (CameraAccelerometer) params[7];
            mediaPublisher = (PublishDataListener) params[8];
            initAccelerometer();
            screenWidth = SystemUtils.getScreenWidth();
            screenHeight = SystemUtils.getScreenHeight();
            effectRenderer = (EffectCameraFacade) params[9];
            effectRenderer.init((Activity) getContext(), fodderCallback, cameraPreviewListener, stickerRecordCallback,
                    detectResultListener);
            effectRenderer.setIsRecording(isRecording);
            getAliyunRecordParams();
            initZoomBar();
            stickerMenu.refreshStickerCategoryList(isEffectAvatarCamera(), stickerCategoryPosition);
            // Repeats the ratio choice from initCameraParams now that the real entry mode and sub
            // type are known.
            if (entryMode == 0) {
                ratioType = PreferenceUtils.getInstance().getInt("last_used_ratio", 0);
            } else if (isSquareMode()) {
                ratioType = 1;
                ratioIcon.setEnabled(false);
            } else if (entrySubType != 10 && entrySubType != 9) {
                ratioType = 2;
            } else {
                ratioType = 0;
            }
            updateRatioIcon();
            findViewById(com.alibaba.android.luffy.R.id.veco_test_zone).setVisibility(GONE);
            findViewById(com.alibaba.android.luffy.R.id.fc_previewsize_switch).setVisibility(GONE);
            initFpsMonitor();
            detectAnimation = (LottieAnimationView) params[10];
            cameraPreview = (CameraPreview) params[11];
            if (useWideAngleZoom()) {
                cameraPreview.setInitFactor(0.33333334F);
            } else {
                cameraPreview.setInitFactor(0.0F);
            }
            mediaInfo = (MediaInfo) params[12];
            resourceBean = (CameraResourceBean) params[13];
            gridLineView = (RBGridLineView) params[14];
            gridLineView.setGridLineDrawState(isEffectAvatarCamera() ? false : gridLineEnabled);
            if (isEffectAvatarCamera()) {
                resetCameraTypeValue(CameraType.FRONT.getType());
                takePhotoLayout.setVisibility(VISIBLE);
                titleBar.setVisibility(GONE);
            } else {
                if (isResourceCameraMode()) {
                    resetCameraTypeValue(resourceBean == null ? CameraType.FRONT.getType()
                            : resourceBean.getCameraType() == 0 ? CameraType.BACK.getType() : CameraType.FRONT.getType());
                }
                titleBar.setVisibility(VISIBLE);
                takePhotoLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "init error: " + e.toString());
        }
    }

    /**
     * Ends the pending focus, allowing photos again.
     */
    @Override
    public void onAutoFocus(boolean success) {
        LogUtils.i("onAutoFocus", "result = " + success);
        uiHandler.removeCallbacks(focusTimeoutTask);
        focusReady.set(true);
    }

    /**
     * Back is swallowed with a toast during a delayed-video recording or a countdown; otherwise it
     * may close an open menu.
     */
    @Override
    public boolean onBackPressed() {
        if (isRecording.get() && recordMode == 1 || countingDown) {
            ToastUtils.show(getContext(), com.alibaba.android.luffy.R.string.recording_now, Toast.LENGTH_SHORT);
            return true;
        }
        return handleBackPressed();
    }

    /**
     * Walks the sizes in set order and keeps the last one below 1080 in height; if the first
     * already reaches 1080, it is taken. Heights 480, 720, 1080 give 720. Without a chosen preview
     * size it returns null.
     */
    @Override
    public Size onChooseCameraFrameSize(SortedSet<Size> sizes, Size size) {
        Size preview = previewSize;
        Size chosen = null;
        if (preview == null) {
            return null;
        }
        for (Size candidate : sizes) {
            LogUtils.i(TAG, candidate.toString());
            if (chosen == null) {
                chosen = candidate;
            }
            if (candidate.getHeight() >= 1080) {
                break;
            }
            chosen = candidate;
        }
        if (chosen != null) {
            LogUtils.e(TAG, "RBCamera2 onChooseCameraFrameSize " + chosen.getWidth() + "**" + chosen.getHeight());
        } else {
            LogUtils.e(TAG, "RBCamera2 frame size is null");
        }
        return chosen;
    }

    /**
     * Reports the offered sizes, then lets CameraParamsManager pick by lens side and ratio. The
     * pick is stored for isPictureSizeSupported and reported.
     */
    @Override
    public Size onChoosePictureSize(List<Size> list) {
        CameraReportManager reporter = this.cameraReporter;
        if (reporter != null) {
            reporter.setPictureSizes(cameraType == CameraType.FRONT, ratioType, list);
        }
        if (previewSize == null) {
            return null;
        }
        pictureSize = CameraParamsManager.getInstance().getPictureSize(list, cameraType == CameraType.FRONT, ratioType);
        CameraReportManager reporter1 = this.cameraReporter;
        if (reporter1 != null) {
            reporter1.setSelPictureSize(cameraType == CameraType.FRONT, ratioType, pictureSize);
        }
        return pictureSize;
    }

    /**
     * Picks and stores the preview size for the current ratio, up to 1080. Frame and picture
     * choices that follow depend on it being set first.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public Size onChoosePreviewSize(List<Size> list, Size size) {
        CameraReportManager reporter = this.cameraReporter;
        if (reporter != null) {
            reporter.setPreviewSizes(cameraType == CameraType.FRONT, list);
        }
        previewSize = CameraParamsManager.getInstance().choosePreviewSize(list, size, ratioType, 1, 1080);
        LogUtils.i("onChoosePreviewSize", "preview size width = " + previewSize.getWidth() + " height = "
                + previewSize.getHeight());
        CameraReportManager reporter1 = this.cameraReporter;
        if (reporter1 != null) {
            reporter1.setSelPreviewSize(cameraType == CameraType.FRONT, ratioType, previewSize);
        }
        return previewSize;
    }

    /**
     * Keeps the previous zoom once after a wide-angle switch. Any other restart resets the zoom to
     * 0.
     */
    @Override
    public float onChooseZoomFactor() {
        LogUtils.i(TAG, "onChooseZoomFactor " + keepZoomOnSwitch.get());
        if (keepZoomOnSwitch.getAndSet(false)) {
            return currentZoom;
        }
        cameraPreview.setInitFactor(0.0F);
        scaleFactor = 0.0F;
        return 0.0F;
    }

    /**
     * A double tap switches cameras, except on the avatar camera; it is always consumed.
     */
    @Override
    public boolean onDoubleClick(MotionEvent event) {
        LogUtils.e(TAG, "onDoubleClick");
        hideSettingView();
        if (isEffectAvatarCamera()) {
            return true;
        }
        onSwitchCameraClick();
        return true;
    }

    /**
     * Runs once the first frame is drawn after a start or switch. It unblocks capture, removes the
     * mask, focuses or shows the guide, resets recommendation, and re-applies the grid, filter,
     * sticker and tips. It is ignored while disabled.
     */
    @Override
    public void onDrawReady() {
        LogUtils.e(TAG, "onDrawReady");
        if (!enabled) {
            return;
        }
        canRecord.set(true);
        canCapture.set(true);
        resetDelayPictureState();
        hideMask();
        showGuideOrFocus();
        recommendReady = true;
        filterRecommendType = -1;
        uiHandler.post(() -> {
            RBGridLineView gridLine = gridLineView;
            if (gridLine != null) {
                gridLine.setGridLineDrawState(isEffectAvatarCamera() ? false : gridLineEnabled);
            }
        });
        autoRecommendEnabled = filterRecommendController.canFilterAutoRecommendSwitch();
        filterRecommendController.isEffectAvatarCamera(isEffectAvatarCamera());
        initFilterAndSticker();
        showEffectVideoTimerTips();
        showMarkTips();
    }

    /**
     * Stops progress updates and resets recording on the main thread, running at once if already
     * there.
     */
    @Override
    public void onError(int code) {
        LogUtils.e(TAG, "onError..." + code + ", " + Thread.currentThread());
        uiHandler.removeCallbacks(progressUpdateTask);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            errorResetTask.run();
        } else {
            uiHandler.post(errorResetTask);
        }
    }

    /**
     * Builds the child views once inflated and registers for publish events, which destroy
     * unregisters.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        EventBus.getDefault().register(this);
    }

    /**
     * A horizontal fling longer than 50 px and more than twice its vertical travel changes the
     * filter; a leftward one passes true. For example, dx -120 with dy 40 passes, since 120 > 80.
     * With AI recommendation active and the menu closed, the recommend row switches and applies
     * the filter; otherwise the filter menu switches.
     */
    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        LogUtils.i(TAG, downEvent.getRawX() + ", " + upEvent.getRawX());
        LinearLayout settingView = cameraSettingView;
        if (settingView != null && settingView.getVisibility() == VISIBLE) {
            hideSettingView();
            return true;
        }
        if (isRecording.get()) {
            return true;
        }
        float deltaX = upEvent.getRawX() - downEvent.getRawX();
        float deltaY = upEvent.getRawY() - downEvent.getRawY();
        if (Float.compare(Math.abs(deltaX), FLING_THRESHOLD) > 0 && Math.abs(deltaX) > Math.abs(deltaY * 2.0F)) {
            boolean canAutoSwitch = filterRecommendController.canFilterAutoRecommendSwitch();
            if (canAutoSwitch && !isEffectAvatarCamera() && canAutoRecommend()) {
                if (filterMenu.getVisibility() == VISIBLE) {
                    filterMenu.switchFilterOnFling(deltaX < 0.0F, (position, name, bean) -> {
                        filterPosition = position;
                        filterMenu.setSelectedFilter(position);
                    });
                } else {
                    filterRecommendController.switchFilterOnFling(deltaX < 0.0F, (position, name, bean) -> {
                        FilterParamsManager.getInstance().setSelectFilterItem(bean, position);
                        updateFilterPosition(bean);
                        setFilterStyle(bean);
                        filterRecommendController.setSelectedFilter(position, false, false, false);
                    });
                }
            } else {
                filterMenu.switchFilterOnFling(deltaX < 0.0F, (position, name, bean) -> {
                    filterPosition = position;
                    filterMenu.setSelectedFilter(position);
                });
            }
        }
        return true;
    }

    /**
     * Keeps the frame size for picture processing and forwards frames to the renderer, except
     * during a sticker photo.
     */
    @Override
    public void onFrameBack(AliyunImageInfo info, AliyunCameraInfo aliyunCameraInfo) {
        if (takingPictureWithSticker.get()) {
            return;
        }
        AliyunImageInfo.AliyunPlane[] planes = info.plane;
        frameHeight = planes[0].height;
        frameWidth = planes[0].width;
        this.cameraInfo = aliyunCameraInfo;
        effectRenderer.onFrameBack(info, aliyunCameraInfo);
    }

    /**
     * Stops and saves at the limit. If under 30 s have passed since the start, videoTimeoutTask
     * reports failure 2 s later unless completion arrives first.
     */
    @Override
    public void onMaxDuration() {
        LogUtils.e(TAG, "onMaxDuration... " + Thread.currentThread());
        stopAndSave();
        if (System.currentTimeMillis() - recordStartTime >= 30000L) {
            return;
        }
        uiHandler.postDelayed(videoTimeoutTask, 2000L);
    }

    /**
     * Lets the renderer fit object tracking to the measured surface.
     */
    @Override
    public void onMeasureEnd(int width, int height) {
        EffectCameraFacade renderer = effectRenderer;
        if (renderer != null) {
            renderer.objectAdjustSurface(width, height);
        }
    }

    /**
     * Ignored if the activity is finishing. A null bitmap resets capture state on the main thread,
     * and any other goes to postHandlePicture.
     */
    @Override
    public void onPictureCompleted(Bitmap bitmap) {
        LogUtils.i(TAG, "onPictureCompleted " + System.currentTimeMillis());
        if (recorder != null && getContext() != null && !((Activity) getContext()).isFinishing()) {
            if (bitmap == null) {
                uiHandler.post(() -> handlePictureError());
                return;
            }
            LogUtils.e(TAG, "onPictureBack... width = " + bitmap.getWidth() + " height = " + bitmap.getHeight());
            postHandlePicture(bitmap);
        }
    }

    /**
     * Stores the recorded duration for stickerRecordCallback.
     */
    @Override
    public void onProgress(long progress) {
        recordProgress = progress;
    }

    /**
     * A successful publish with a post lets the video-timer tip be offered again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublishStateEvent(PostPublishEvent event) {
        if (event.success && event.post != null) {
            resetVideoTimerTipsShown();
        }
    }

    /**
     * Only acts when recording is possible and no publish is running. With 6 collected items it
     * shows the limit toast and refuses. UP and CANCEL both end the press.
     */
    @Override
    public boolean onRecordButtonTouch(MotionEvent event) {
        LogUtils.i(TAG, "event " + event.getAction());
        boolean recordAllowed = canRecord.get();
        boolean handled = false;
        if (recordAllowed && !mediaPublisher.inPublishState()) {
            if (multiMediaCount >= 6) {
                ToastUtils.show(RBApplication.getInstance(), com.alibaba.android.luffy.R.string.camera_max_multi_media_count,
                        Toast.LENGTH_SHORT);
                return false;
            }
            handled = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handleDownEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    handleUpEvent();
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleMoveEvent(event);
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    /**
     * Passes scaled camera textures to the renderer and returns the texture id it produces.
     */
    @Override
    public int onScaledIdBack(int textureId, int width, int height, float[] matrix) {
        return effectRenderer.onScaledIdBack(textureId, width, height, matrix);
    }

    /**
     * A tap that closed no menu focuses at that point and shows the exposure bar for 3 s. If the
     * bar is already visible, it is left as is.
     */
    @Override
    public boolean onSingleClick(float x, float y) {
        if (!handleBackPressed()) {
            startFocusAnimation((int) x, (int) y, !isEffectAvatarCamera() && canAutoRecommend());
            if (useWideAngleZoom()) {
                zoomBar.show();
            }
            if (exposureVisible) {
                return true;
            }
            exposureVisible = true;
            exposureSeekLayout.setAlpha(1.0F);
            exposureSeekLayout.setVisibility(VISIBLE);
            exposureSeekLayout.postDelayed(hideExposureTask, EXPOSURE_HIDE_DELAY_MS);
        }
        return true;
    }

    /**
     * Sizes the sticker menu to the space below the 1:1 preview and its top mask; animateMenu also
     * uses this height as the slide distance.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        stickerMenuHeight = height - previewConfig.getCameraPreviewWidth() - previewConfig.getTopMaskHeight1_1();
        RelativeLayout layout = stickerMenu;
        if (layout != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.height = stickerMenuHeight;
            stickerMenu.setLayoutParams(layoutParams);
        }
    }

    /**
     * Frees GL resources when the texture goes away.
     */
    @Override
    public void onTextureDestroyed() {
        destroyOnGL();
    }

    /**
     * Passes camera textures to the renderer and returns the texture id it produces.
     */
    @Override
    public int onTextureIdBack(int textureId, int width, int height, float[] matrix) {
        return effectRenderer.onTextureIdBack(textureId, width, height, matrix);
    }

    /**
     * Forwards overlay touches to the renderer; false without one.
     */
    @Override
    public boolean onTouchOverlay(View view, MotionEvent event) {
        EffectCameraFacade renderer = effectRenderer;
        if (renderer != null) {
            return renderer.onTouchOverlay(view, event);
        }
        return false;
    }

    /**
     * Resets the controls, then posts handling of the clip if it succeeded within 45 s (1.5 × 30
     * s). A failure or overlong result posts the error path instead. A flash that is on is turned
     * off first.
     */
    @Override
    public void onVideoCompleted(boolean success, long duration) {
        LogUtils.e(TAG, "onComplete..." + success + "," + duration);
        isVideoRunning.set(false);
        uiHandler.removeCallbacks(videoTimeoutTask);
        // Read now, because the posted resetStateTask clears it.
        boolean withSticker = takingPictureWithSticker.get();
        resetStateWhenVideoCompleted(success);
        if (recorder == null) {
            return;
        }
        if (flashType == FlashType.ON) {
            setLight(FlashType.OFF);
        }
        if (!success) {
            uiHandler.post(() -> handleVideoError());
            return;
        }
        LogUtils.i(TAG, "max time " + 30000);
        if (duration > 30000 * 1.5F) {
            uiHandler.post(() -> handleVideoError());
            return;
        }
        uiHandler.post(() -> handleVideo(withSticker, duration));
    }

    /**
     * Maps volume keys onto the record button: action 0 becomes a single ACTION_DOWN, with repeats
     * swallowed while held, and any other action becomes an ACTION_UP. During publish the key is
     * not handled.
     */
    @Override
    public boolean onVolumePressEvent(int action) {
        if (mediaPublisher.inPublishState()) {
            return false;
        }
        if (action == 0) {
            if (volumeKeyAction == 0) {
                return true;
            }
            volumeKeyAction = 0;
            long now = SystemClock.uptimeMillis();
            return onRecordButtonTouch(MotionEvent.obtain(now, now, 0, 0.0F, 0.0F, 0));
        }
        volumeKeyAction = 1;
        long now = SystemClock.uptimeMillis();
        return onRecordButtonTouch(MotionEvent.obtain(now, now, 1, 0.0F, 0.0F, 0));
    }

    /**
     * Changes under 0.0001 are ignored. The value becomes scaleFactor and is sent to the recorder
     * or the zoom bar. Always returns false.
     */
    @Override
    public boolean onZoomValueChanged(float factor) {
        LogUtils.i(TAG, "onZoomValueChanged factor " + factor + ", mScaleFactor " + this.scaleFactor);
        if (Math.abs(factor - this.scaleFactor) < 0.0001F) {
            return false;
        }
        if (recorder != null) {
            this.scaleFactor = factor;
            if (useWideAngleZoom()) {
                zoomBar.setCurrentZoom(1.0F - factor);
                zoomBar.show();
            } else {
                recorder.setZoom(factor);
            }
        }
        return false;
    }

    /**
     * Hides the cover, reloads the camera parameters, refreshes the icons on the main thread and
     * starts the preview.
     */
    @Override
    public void openCamera() {
        LogUtils.i(TAG, "effect openCamera");
        uiHandler.post(hideCoverTask);
        stopAfterRecording.set(false);
        initCameraParams();
        uiHandler.post(() -> {
            updateTimerIcon(false);
            updateRatioIcon();
        });
        startEffectPreview();
    }

    /**
     * Has the reporter save its collected camera data.
     */
    public void recordCameraParams() {
        CameraReportManager reporter = this.cameraReporter;
        if (reporter != null) {
            reporter.saveCameraBean();
        }
    }

    /**
     * Moves the scene tips to the bottom margin from the layout config.
     */
    public void resetAISceneTipsParams() {
        FrameLayout tipsLayout = aiSceneTipsLayout;
        if (tipsLayout != null && previewConfig != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tipsLayout.getLayoutParams();
            layoutParams.bottomMargin = previewConfig.getAISceneTipMarginBottom();
            aiSceneTipsLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Restores the default sticker and filter icons, the first filter and the category defaults.
     * Makeup progress goes to 0 and the makeup is cleared.
     */
    public void resetFilterType() {
        stickerCategoryPosition = 1;
        filterPosition = 0;
        lastStickerCategoryId = 0L;
        Uri stickerUri = Uri.parse("res:///2131231420");
        Uri filterUri = Uri.parse("res:///2131231357");
        stickerIcon.setImageURI(stickerUri);
        filterIcon.setImageURI(filterUri);
        stickerRecommendType = -1;
        currentFilterItem = filterMenu.getFirstFilterItem();
        makeupProgress = 0.0F;
        currentMakeup = null;
    }

    /**
     * Lets the next detection act again and closes the sticker unless a makeup holds it.
     */
    public void resetRecommendStatus() {
        recommendReady = true;
        filterRecommendType = -1;
        stickerRecommendType = -1;
        closeSticker();
    }

    /**
     * Closes whichever menu is open.
     */
    public void resetShowMode() {
        setShowMode(MODE_NONE, null);
    }

    /**
     * Applies the title margin from the layout config and places the settings panel right under
     * the 42 dp title.
     */
    public void resetTitleParams() {
        View view = titleLayout;
        if (view != null && previewConfig != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = previewConfig.getTitleMarginTop();
            titleLayout.setLayoutParams(layoutParams);
            if (cameraSettingView == null) {
                return;
            }
            int titleHeight = DisplayUtils.dp2px(42.0F);
            FrameLayout.LayoutParams settingParams = (FrameLayout.LayoutParams) cameraSettingView.getLayoutParams();
            settingParams.topMargin = previewConfig.getTitleMarginTop() + titleHeight;
            cameraSettingView.setLayoutParams(settingParams);
        }
    }

    /**
     * On the normal entry, while the tip is showing, marks it as shown and no longer needed.
     */
    public void resetVideoTimerTipsValue() {
        if (entryMode != 0) {
            return;
        }
        if (videoTimerTipsShowing) {
            PreferenceUtils.getInstance().putBoolean("key_need_show_effect_video_timer_tips", false);
            PreferenceUtils.getInstance().putBoolean("key_has_show_effect_video_timer_tips", true);
        }
    }

    /**
     * Setting an empty number allows the next banner to be reported.
     */
    public void setBannerNumber(String bannerNumber) {
        this.bannerNumber = bannerNumber;
        if (TextUtils.isEmpty(bannerNumber)) {
            bannerReported = false;
        }
    }

    public void setCameraOperateListener(CameraRatioListener listener) {
        this.cameraOperateListener = listener;
    }

    /**
     * The menu gives 0..100, so 80 becomes 0.8, applied on the GL thread.
     */
    public void setFilterProgress(float progress) {
        filterProgress = progress / 100.0F;
        recorder.postToGl(() -> effectRenderer.setFilterProgress(filterProgress));
    }

    /**
     * Unavailable filters fall back to the first one in the menu. The chosen item is copied to a
     * local, so the GL task applies it even if currentFilterItem changes before the task runs.
     */
    public void setFilterStyle(FilterItemRemoteBean bean) {
        if (!FilterManager.getInstance().isFilterItemAvailable(bean)) {
            currentFilterItem = filterMenu.getFirstFilterItem();
        } else {
            currentFilterItem = bean;
        }
        FilterItemRemoteBean item = currentFilterItem;
        recorder.postToGl(() -> {
            effectRenderer.setFilterStyle(item);
            effectRenderer.setFilterProgress(filterProgress);
        });
    }

    /**
     * The menu gives 0..100, so 30 becomes 0.3, applied on the GL thread.
     */
    public void setMakeupProgress(float progress) {
        makeupProgress = progress / 100.0F;
        recorder.postToGl(() -> effectRenderer.setMakeupProgress(makeupProgress));
    }

    /**
     * Collected media lock the ratio (dimmed) and show their count and the last thumbnail. A null
     * or empty list unlocks the ratio. Capture is allowed again either way.
     */
    public void setMultiMedia(List<MediaBean> list) {
        if (list != null && list.size() > 0) {
            hasMultiMedia = true;
            ratioIcon.setEnabled(false);
            ratioIcon.setAlpha(0.5F);
            mediaCountText.setText(String.valueOf(list.size()));
            MediaBean bean = list.get(list.size() - 1);
            mediaPicView.setImageURI("file://" + bean.getPreviewPath());
            canCapture.set(true);
            multiMediaCount = list.size();
        } else {
            hasMultiMedia = false;
            ratioIcon.setEnabled(true);
            ratioIcon.setAlpha(1.0F);
            canCapture.set(true);
            multiMediaCount = 0;
        }
        updateEffectButtonsState();
        updateBottomActionsState();
    }

    /**
     * Stores the host's wish and refreshes the ring and bottom bar.
     */
    @Override
    public void setRecordButtonVisible(boolean visible) {
        this.recordButtonVisible = visible;
        updateBottomActionsState();
    }

    /**
     * Switches the open effect menu; the same mode, or a value outside 0..3, does nothing. Opening
     * slides the new menu in. MODE_NONE slides out the previous menu and runs the runnable when
     * that ends.
     */
    public void setShowMode(int mode, Runnable runnable) {
        int lastMode = showMode;
        if (lastMode != mode && mode >= MODE_NONE && mode <= MODE_BEAUTY) {
            showMode = mode;
            if (mode != MODE_NONE) {
                if (mode != MODE_STICKER) {
                    if (mode != MODE_FILTER) {
                        if (mode == MODE_BEAUTY) {
                            setShowModeBeauty(runnable);
                        }
                    } else {
                        setShowModeFilter(runnable);
                    }
                } else {
                    setShowModeSticker(runnable);
                }
            } else {
                hideMenu(lastMode, runnable);
            }
            hideSettingView();
            updateBottomActionsState();
            updateEffectButtonsState();
        }
    }

    /**
     * On the normal entry in plain mode, if the tip was flagged and never clicked or shown, shows
     * it once for 5 s and marks it as shown.
     */
    public void showEffectVideoTimerTips() {
        if (entryMode != 0) {
            return;
        }
        if (PreferenceUtils.getInstance().getBoolean("key_has_click_effect_video_timer_tips", false)) {
            return;
        }
        if (PreferenceUtils.getInstance().getBoolean("key_has_show_effect_video_timer_tips", false)) {
            return;
        }
        if (recordMode != 0) {
            return;
        }
        if (PreferenceUtils.getInstance().getBoolean("key_need_show_effect_video_timer_tips", false)
                && !videoTimerTipsShowing) {
            uiHandler.post(() -> {
                videoTimerTipsShowing = true;
                resetVideoTimerTipsValue();
                videoTimerTipsText.setVisibility(VISIBLE);
                uiHandler.postDelayed(hideVideoTimerTipsTask, TIP_SHOW_DURATION_MS);
            });
        }
    }

    /**
     * Resumes the preview after a still capture.
     */
    public void starPreviewAfterTakePicture() {
        AliyunIRecorder aliyunRecorder = recorder;
        if (aliyunRecorder != null) {
            aliyunRecorder.startPreviewAfterTakePicture();
            LogUtils.i(TAG, "starPreviewAfterTakePicture");
        }
    }

    /**
     * Creates the fade once and reuses it. The tip shows for an 800 ms pulse and hides at its end.
     * A pulse already running is not restarted.
     */
    public void startEffectTipAnimation() {
        if (effectTipAnimation == null) {
            effectTipAnimation = AnimationHelper.viewAlphaAnimation(0.6F, 1.0F, 800L);
            effectTipAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    EffectFrameLayout.this.effectTipAnimating = false;
                    EffectFrameLayout.this.tipsLayout.setVisibility(GONE);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    EffectFrameLayout.this.effectTipAnimating = true;
                    EffectFrameLayout.this.tipsLayout.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }
        if (!effectTipAnimating) {
            tipsLayout.startAnimation(effectTipAnimation);
        }
    }

    /**
     * Views may only change on the main thread, so calls from other threads are reposted there.
     */
    public void updateBottomActionsState() {
        if (!mtopsdk.common.util.MtopUtils.isMainThread()) {
            uiHandler.post(() -> doUpdateBottomActionsState());
            return;
        }
        doUpdateBottomActionsState();
    }

    /**
     * Stores the makeup state. A disabled makeup moves the button to the makeup tab. A makeup with
     * a linked sticker selects that sticker through the download listener, which applies the
     * makeup. One without is applied directly and the sticker cleared.
     */
    public void updateMakeupParams(MakeupItemBean bean, float progress, boolean enabled) {
        makeupProgress = progress / 100.0F;
        currentMakeup = bean;
        makeupEnabled = enabled;
        if (!enabled) {
            beautyTabItem = BeautyMenu.TabItem.MAKEUP_ITEM;
            updateMakeupIcon(currentMakeup, stickerRecommendType);
        }
        if (bean != null && !TextUtils.isEmpty(bean.getFodderRef())) {
            FodderItemBean stickerItem = StickerManager.getInstance().getStickerItemById(Long.parseLong(bean.getFodderRef()));
            stickerMenu.onClickItemFromMakeup(stickerItem, makeupStickerDownloadListener);
            ImageView redDot = beautyRedDot;
            if (redDot != null && redDot.getVisibility() == VISIBLE) {
                beautyRedDot.setVisibility(GONE);
                PreferenceUtils.getInstance().putBoolean("key_has_show_maekup_new", true);
            }
        } else {
            recorder.postToGl(() -> effectRenderer.updateMakeupParam(bean, makeupProgress));
            effectRenderer.onFodderItemSelected(null);
        }
    }

    /**
     * Views may only change on the main thread, so calls from other threads are reposted there.
     */
    public void updateTopActionsState() {
        if (!mtopsdk.common.util.MtopUtils.isMainThread()) {
            uiHandler.post(() -> doUpdateTopActionsState());
            return;
        }
        doUpdateTopActionsState();
    }

    /**
     * Delegates with no default style attribute.
     */
    public EffectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates the tasks and listeners that other methods post or register, then reads the starting
     * camera parameters, starts the task thread and loads the layout config and guide flag.
     */
    public EffectFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultFpsSamples = 5;
        lastRecordingState = false;
        lowRecordFps = new AtomicBoolean(false);
        lowFpsThreshold = 20;
        // Applies an auto-recommend toggle. Turning it on lets the detect animation play again.
        // Recommendation and filter selection are cleared, the renderer and controller updated,
        // filters re-applied, and the center refocused.
        autoRecommendSwitchTask = new Runnable() {
            @Override
            public void run() {
                boolean enabled = EffectFrameLayout.this.autoRecommendEnabled;
                if (enabled) {
                    FilterParamsManager.getInstance().setEffectAnimationPlayed(false);
                }
                EffectFrameLayout.this.uiHandler.removeCallbacks(EffectFrameLayout.this.focusCenterTask);
                EffectFrameLayout.this.resetRecommendStatus();
                EffectFrameLayout.this.filterMenu.clearSelectPosition();
                EffectFrameLayout.this.effectRenderer.setIsRecommendDetect(false);
                EffectFrameLayout.this.effectRenderer.setFilterAIDetectStatus(EffectFrameLayout.this.autoRecommendEnabled
                        && EffectFrameLayout.this.canAutoRecommend());
                EffectFrameLayout.this.filterRecommendController.setAutoRecommendSwitch(EffectFrameLayout.this.autoRecommendEnabled);
                EffectFrameLayout.this.filterSceneText.setAlpha(0.0F);
                EffectFrameLayout.this.initFilterAndSticker();
                EffectFrameLayout.this.focusCenterTask.run();
            }
        };
        hideExposureTask = new Runnable() {
            @Override
            public void run() {
                EffectFrameLayout layout = EffectFrameLayout.this;
                layout.fadeOutView(layout.exposureSeekLayout);
            }
        };
        // Hides the settings panel first, then acts on the tapped title icon; the more icon shows
        // the panel again.
        topClickListener = view -> {
            hideSettingView();
            switch (view.getId()) {
                case com.alibaba.android.luffy.R.id.veco_more_iv:
                    showSettingView();
                    break;
                case com.alibaba.android.luffy.R.id.veco_ratio_iv:
                    switchCameraRatio();
                    break;
                case com.alibaba.android.luffy.R.id.veco_switch_iv:
                    onSwitchCameraClick();
                    break;
                case com.alibaba.android.luffy.R.id.veco_timer_iv:
                    switchRecordMode();
                    break;
                default:
                    break;
            }
        };
        // Opens the menu that belongs to the tapped effect button.
        effectButtonClickListener = view -> {
            int id = view.getId();
            if (id != com.alibaba.android.luffy.R.id.veco_beauty_layout) {
                if (id != com.alibaba.android.luffy.R.id.veco_filter_button_fl) {
                    if (id == com.alibaba.android.luffy.R.id.veco_sticker_layout) {
                        setShowMode(MODE_STICKER, null);
                    }
                } else {
                    setShowMode(MODE_FILTER, null);
                }
            } else {
                setShowMode(MODE_BEAUTY, null);
            }
        };
        // Runs on the task thread; stopping before starting makes startEffectPreview pass its
        // cameraStarted guard.
        restartCameraTask = new Runnable() {
            @Override
            public void run() {
                if (EffectFrameLayout.this.recorder == null) {
                    return;
                }
                LogUtils.i("AliYunLog", "mRestartCameraTask");
                EffectFrameLayout.this.stopEffectPreview();
                EffectFrameLayout.this.startEffectPreview();
            }
        };
        // Leaves the mask in place if the preview stopped before this ran.
        hideMaskTask = new Runnable() {
            @Override
            public void run() {
                if (!EffectFrameLayout.this.cameraStarted.get()) {
                    return;
                }
                EffectFrameLayout.this.maskView.setVisibility(GONE);
                LogUtils.i(TAG, "hide mask");
                LogUtils.i("mask", "effect hideMastTask GONE");
            }
        };
        // Runs on the task thread through postSwitchCamera.
        switchCameraTask = () -> {
            clearPreviewState();
            doSwitchCamera();
        };
        // Removes the startup cover after refreshing every control.
        hideCoverTask = new Runnable() {
            @Override
            public void run() {
                EffectFrameLayout.this.updateAllViewState();
                EffectFrameLayout.this.coverLayout.setVisibility(GONE);
            }
        };
        frameRateStartTime = 0L;
        frameCount = 0L;
        // Routes the preview's gestures to this layout's handlers.
        cameraPreviewListener = new CameraPreview.PreviewListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                return EffectFrameLayout.this.onDoubleClick(event);
            }

            @Override
            public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
                return EffectFrameLayout.this.onFling(downEvent, upEvent, velocityX, velocityY);
            }

            @Override
            public boolean onSingleTapUp(float x, float y) {
                return EffectFrameLayout.this.onSingleClick(x, y);
            }

            @Override
            public boolean onZoomValueChanged(float factor) {
                return EffectFrameLayout.this.onZoomValueChanged(factor);
            }

            @Override
            public void onScaleEnd() {}
        };
        // Returns the ring and state to idle after a recorder error and ends sticker-photo mode.
        errorResetTask = new Runnable() {
            @Override
            public void run() {
                EffectFrameLayout.this.updateRecordState(false);
                EffectFrameLayout.this.resetProgress();
                if (EffectFrameLayout.this.donutProgress != null) {
                    EffectFrameLayout.this.donutProgress.setVisibility(VISIBLE);
                }
                EffectFrameLayout.this.resetTakePictureWithSticker();
            }
        };
        stopDetectAnimationTask = () -> stopDetectAnimation();
        // Acts on a scene result only when the preview runs, no publish is active and auto
        // recommendation is allowed. The result is applied 1 s later, and detection is turned off
        // 4 s after that. Otherwise recommendation is re-armed and detection stopped.
        detectResultListener = new DetectResultListener() {
            @Override
            public void detectResult(int stickerType, int filterType) {
                LogUtils.i(TAG, "detectResult type = " + stickerType + " currentFilterType = "
                        + EffectFrameLayout.this.filterRecommendType
                        + " currentStickerType = " + EffectFrameLayout.this.stickerRecommendType);
                if (EffectFrameLayout.this.recommendReady && EffectFrameLayout.this.cameraStarted.get()
                        && !EffectFrameLayout.this.mediaPublisher.inPublishState()
                        && !EffectFrameLayout.this.isEffectAvatarCamera()
                        && EffectFrameLayout.this.canAutoRecommend()
                        && EffectFrameLayout.this.filterRecommendController.canFilterAutoRecommendSwitch()) {
                    EffectFrameLayout.this.uiHandler.removeCallbacks(EffectFrameLayout.this.stopDetectAnimationTask);
                    EffectFrameLayout.this.uiHandler.postDelayed(() -> {
                        EffectFrameLayout.this.updateStickerRecommend(stickerType);
                        EffectFrameLayout.this.updateFilterRecommend(filterType);
                        EffectFrameLayout.this.uiHandler.postDelayed(
                                () -> EffectFrameLayout.this.effectRenderer.setIsRecommendDetect(false), 4000L);
                    }, 1000L);
                    return;
                }
                EffectFrameLayout.this.recommendReady = true;
                EffectFrameLayout.this.effectRenderer.setIsRecommendDetect(false);
            }

            // Plays the full detect animation once per activation of auto recommendation and spins
            // the filter icon. stopDetectAnimationTask ends both after 2 s unless a result removes
            // it first.
            @Override
            public void detectStart() {
                EffectFrameLayout.this.uiHandler.post(() -> {
                    if (EffectFrameLayout.this.showMode == MODE_NONE && EffectFrameLayout.this.cameraStarted.get()
                            && !EffectFrameLayout.this.isEffectAvatarCamera() && EffectFrameLayout.this.canAutoRecommend()
                            && EffectFrameLayout.this.filterRecommendController.canFilterAutoRecommendSwitch()) {
                        EffectFrameLayout.this.stopDetectAnimation();
                        if (!EffectFrameLayout.this.filterRecommendController.isFilterRecommendList(1, 4)) {
                            if (EffectFrameLayout.this.detectAnimation != null
                                    && !FilterParamsManager.getInstance().getEffectAnimationPlayed()) {
                                FilterParamsManager.getInstance().setEffectAnimationPlayed(true);
                                EffectFrameLayout.this.detectAnimation.setVisibility(VISIBLE);
                                EffectFrameLayout.this.detectAnimation.setAnimation("effect_detect_anim.json");
                                EffectFrameLayout.this.detectAnimation.setRepeatMode(1);
                                EffectFrameLayout.this.detectAnimation.setRepeatCount(-1);
                                EffectFrameLayout.this.detectAnimation.playAnimation();
                            }
                            EffectFrameLayout.this.filterRotateAnimation = AnimationHelper.filterButtonRotationAnimation();
                            if (EffectFrameLayout.this.filterRotateAnimation != null
                                    && !EffectFrameLayout.this.detectAnimating) {
                                EffectFrameLayout.this.detectAnimating = true;
                                EffectFrameLayout.this.filterIcon.startAnimation(EffectFrameLayout.this.filterRotateAnimation);
                            }
                            AnimationHelper.filterRecommendTextScaleAnimation(EffectFrameLayout.this.effectTipText);
                            EffectFrameLayout.this.uiHandler.postDelayed(EffectFrameLayout.this.stopDetectAnimationTask,
                                    2000L);
                        }
                    }
                });
            }

            // Animates the ring at the center of the reported focus area. For example,
            // (100,200)-(300,400) gives (200,300).
            @Override
            public void onAutoFocus(Rect rect) {
                EffectFrameLayout.this.uiHandler.post(() -> {
                    int left = rect.left;
                    int centerX = left + (rect.right - left) / 2;
                    int top = rect.top;
                    int centerY = top + (rect.bottom - top) / 2;
                    EffectFrameLayout.this.startFocusAnimation(centerX, centerY, false);
                });
            }
        };
        // Handles the renderer's sticker state. Type 1 reruns the face tip when face presence
        // flips, and type 3 reruns the object tip when the lens changes. Nothing happens while
        // recording.
        fodderCallback = new FodderCallback() {
            @Override
            public void cancelSticker() {
                EffectFrameLayout.this.hideEffectTipNow();
            }

            @Override
            public void onFodderItemSelected(int type) {
                if (EffectFrameLayout.this.isRecording.get()) {
                    return;
                }
                if (type == 1) {
                    boolean faceDetected = EffectFrameLayout.this.effectRenderer.hasFace();
                    if (EffectFrameLayout.this.faceTipState.compareAndSet(!faceDetected, faceDetected)) {
                        EffectFrameLayout.this.removeEffectTipTasks();
                        EffectFrameLayout.this.uiHandler.post(() -> EffectFrameLayout.this.faceTipTask.run());
                    }
                } else if (type == 3) {
                    int currentType = EffectFrameLayout.this.cameraType.getType();
                    CameraType current = EffectFrameLayout.this.cameraType;
                    CameraType back = CameraType.BACK;
                    // compareAndSet from the other lens's type succeeds only after a change of
                    // lens. The tip then runs on that lens: objectTipTask shows on the front
                    // camera and hides elsewhere.
                    int otherType = current == back ? CameraType.FRONT.getType() : back.getType();
                    EffectFrameLayout.this.hideEffectTipNow();
                    if (EffectFrameLayout.this.objectTipCameraType.compareAndSet(otherType, currentType)) {
                        EffectFrameLayout.this.uiHandler.post(() -> EffectFrameLayout.this.objectTipTask.run());
                    }
                }
            }

            @Override
            public void hasTarget(int type, boolean found) {}
        };
        hideEffectTipTask = () -> {
            faceTipState.set(true);
            objectTipCameraType.set(CameraType.BACK.getType());
            hideEffectTip();
        };
        // On the front camera shows the object tip and hides it 3 s later. On other lenses it
        // hides the tip at once.
        objectTipTask = new Runnable() {
            @Override
            public void run() {
                if (EffectFrameLayout.this.cameraType == CameraType.FRONT) {
                    EffectFrameLayout.this.tipsText.setText(com.alibaba.android.luffy.R.string.senseme_object_remind);
                    EffectFrameLayout.this.startEffectTipAnimation();
                    EffectFrameLayout.this.uiHandler.postDelayed(() -> EffectFrameLayout.this.hideEffectTipTask.run(),
                            3000L);
                } else {
                    EffectFrameLayout.this.uiHandler.removeCallbacks(EffectFrameLayout.this.hideEffectTipTask);
                    EffectFrameLayout.this.hideEffectTip();
                }
            }
        };
        // Hides the tip when a face is present, and shows the face tip otherwise.
        faceTipTask = new Runnable() {
            @Override
            public void run() {
                if (EffectFrameLayout.this.effectRenderer.hasFace()) {
                    EffectFrameLayout.this.hideEffectTip();
                } else {
                    EffectFrameLayout.this.tipsText.setText(com.alibaba.android.luffy.R.string.senseme_face_remind);
                    EffectFrameLayout.this.startEffectTipAnimation();
                }
            }
        };
        // Decides when a sticker capture may stop. GIF stickers need at least their GIF length,
        // with a 1 s minimum. Object stickers need 1 s once the renderer reports canStop. The
        // callback returns true after posting the stop.
        stickerRecordCallback = new StickerRecordCallback() {
            @Override
            public boolean onStickerRecording(boolean canStop) {
                EffectCameraFacade renderer = EffectFrameLayout.this.effectRenderer;
                long minDuration = 1000L;
                if (renderer == null && canStop && EffectFrameLayout.this.recordProgress >= 1000L) {
                    EffectFrameLayout.this.uiHandler.post(() -> EffectFrameLayout.this.stopAndSave());
                    return true;
                }
                if (EffectFrameLayout.this.effectRenderer.getStickerState()) {
                    StickerConfig stickerConfig = EffectFrameLayout.this.effectRenderer.getStickerConfig();
                    long gifDuration = 0L;
                    if (stickerConfig != null) {
                        // GIF length in seconds to ms: 2.5 gives 2500, used in place of 1000.
                        // Anything under 1000 ms keeps 1000.
                        gifDuration = (long) (stickerConfig.getGifDurationTime() * 1000.0);
                    }
                    if (gifDuration >= 1000L) {
                        minDuration = gifDuration;
                    }
                    LogUtils.i(TAG, "onStickerRecording canStop " + canStop + ", mRecordProgress "
                            + EffectFrameLayout.this.recordProgress + ", duration " + minDuration);
                    if (EffectFrameLayout.this.recordProgress >= minDuration) {
                        EffectFrameLayout.this.uiHandler.post(() -> EffectFrameLayout.this.stopAndSave());
                        return true;
                    }
                } else if (EffectFrameLayout.this.effectRenderer.isEnableObject() && canStop
                        && EffectFrameLayout.this.recordProgress >= 1000L) {
                    EffectFrameLayout.this.uiHandler.post(() -> EffectFrameLayout.this.stopAndSave());
                    return true;
                }
                return false;
            }
        };
        // Clears a pending focus so photos are not blocked when onAutoFocus never arrives.
        focusTimeoutTask = () -> focusReady.set(true);
        // Applies a picked sticker and updates the category icon. Managing stickers hides the ring
        // while the manager is open.
        stickerMenuListener = new StickerMenu.OnStickerMenuListener() {
            @Override
            public void onItemSelected(int categoryPosition, ResourceCategoryBean category, int itemPosition,
                                       FodderItemBean item) {
                LogUtils.e(TAG, "categoryPos=" + categoryPosition + "," + category + ".." + itemPosition + ".." + item);
                EffectFrameLayout.this.effectRenderer.onFodderItemSelected(item);
                EffectFrameLayout.this.setStickerCategoryView(item);
            }

            @Override
            public void onMyStickerManage() {
                LogUtils.i(TAG, "onMyStickerManage===");
                LogUtils.i("mDonutProgress", "onMyStickerManage");
                EffectFrameLayout.this.donutProgress.setVisibility(GONE);
                EffectFrameLayout.this.effectManagerView.setVisibility(VISIBLE);
                EffectFrameLayout.this.effectManagerView.setDownloadedList(EffectFrameLayout.this.stickerMenu.getDownloadedList());
            }

            @Override
            public void onStickerEffectClosed() {
                EffectFrameLayout.this.effectRenderer.onStickerEffectClosed();
                EffectFrameLayout.this.hideEffectTipNow();
            }
        };
        // Applies a filter picked in the menu or the recommend row. With AI recommendation active,
        // a user pick is saved. Otherwise a user pick rebuilds the recommend row, and the scene
        // text names it as the user's choice, hidden for the avatar camera. The name animation
        // always runs.
        filterMenuListener = new CameraFilterMenu.FilterMenuListener() {
            @Override
            public void onFilterItemSelect(FilterItemRemoteBean bean, boolean fromRight, boolean userSelected) {
                if (bean == null) {
                    return;
                }
                LogUtils.i(TAG, "onFilterItemSelect.." + bean.getName());
                EffectFrameLayout.this.setFilterStyle(bean);
                EffectFrameLayout.this.filterName = bean.getName();
                EffectFrameLayout.this.updateFilterPosition(bean);
                if (EffectFrameLayout.this.filterRecommendController.canFilterAutoRecommendSwitch()
                        && !EffectFrameLayout.this.isEffectAvatarCamera() && EffectFrameLayout.this.canAutoRecommend()) {
                    if (userSelected) {
                        EffectFrameLayout.this.filterRecommendController.updateUserSelectFilter(bean);
                        EffectFrameLayout.this.filterRecommendController.saveUserSelectFilterItem(bean);
                        EffectFrameLayout.this.hideSettingView();
                    }
                } else {
                    if (userSelected) {
                        EffectFrameLayout.this.filterRecommendController.setRecommendListByUser(bean, true, true);
                        EffectFrameLayout.this.filterRecommendController.saveUserSelectFilterItem(bean);
                        EffectFrameLayout.this.filterButtonLayout.setTranslationX(DisplayUtils.dp2px(-25.0F));
                    }
                    if (EffectFrameLayout.this.isEffectAvatarCamera()) {
                        EffectFrameLayout.this.filterTipText.setVisibility(INVISIBLE);
                        EffectFrameLayout.this.filterSceneText.setVisibility(INVISIBLE);
                    } else {
                        String sceneText = String.format(EffectFrameLayout.this.getResources()
                                .getString(com.alibaba.android.luffy.R.string.filter_recommend_result), bean.getName(),
                                EffectFrameLayout.this.getResources()
                                .getString(com.alibaba.android.luffy.R.string.filter_user_select));
                        EffectFrameLayout.this.filterSceneText.setText(sceneText);
                        EffectFrameLayout.this.filterSceneText.setTranslationX(DisplayUtils.dp2px(-200.0F));
                        EffectFrameLayout.this.filterSceneText.setVisibility(VISIBLE);
                        EffectFrameLayout.this.filterSceneText.setAlpha(0.5F);
                    }
                }
                if (!EffectFrameLayout.this.filterPositionInitialized) {
                    EffectFrameLayout.this.initFilterAnimationPosition();
                }
                EffectFrameLayout layout = EffectFrameLayout.this;
                layout.showFilterNameAnimation(layout.filterName, bean.getSubType(), fromRight);
            }

            @Override
            public void onFilterProgress(float progress) {
                EffectFrameLayout.this.setFilterProgress(progress);
            }
        };
        // Keeps the beauty button's tab and icon in step with the menu and forwards strength and
        // makeup changes.
        beautyMenuListener = new BeautyMenu.BeautyMenuListener() {
            @Override
            public void onBeautyTypeSelect(BeautyMenu.TabItem item) {
                EffectFrameLayout.this.beautyTabItem = item;
                if (EffectFrameLayout.this.beautyTabItem == BeautyMenu.TabItem.MAKEUP_ITEM) {
                    EffectFrameLayout layout = EffectFrameLayout.this;
                    layout.updateMakeupIcon(layout.currentMakeup, 1);
                } else {
                    String iconUrl = Uri.parse("res:///2131231356").toString();
                    EffectFrameLayout.this.selectedMakeup = null;
                    EffectFrameLayout.this.beautyTextView.setText(com.alibaba.android.luffy.R.string.effect_resource_beauty);
                    EffectFrameLayout.this.beautyIcon.setImageURI(iconUrl);
                }
            }

            @Override
            public void onFaceItemSelect(float strength, int type) {
                EffectFrameLayout.this.updateBeautyParams(strength, type);
            }

            @Override
            public void onMakeupItemProgress(float progress) {
                EffectFrameLayout.this.setMakeupProgress(progress);
            }

            @Override
            public void onMakeupItemSelect(MakeupItemBean bean, float progress, boolean enabled) {
                EffectFrameLayout.this.updateMakeupParams(bean, progress, enabled);
            }

            @Override
            public void onSkinItemSelect(float strength, int type) {
                EffectFrameLayout.this.updateSkinParams(strength, type);
            }
        };
        // Once a makeup's sticker is downloaded, applies the makeup on the GL thread and selects
        // that sticker.
        makeupStickerDownloadListener = new StickerMenu.OnDownloadItemListener() {
            @Override
            public void onDownloadItemSuccess(FodderItemBean bean) {
                EffectFrameLayout.this.recorder.postToGl(() -> EffectFrameLayout.this.effectRenderer.updateMakeupParam(
                        EffectFrameLayout.this.currentMakeup, EffectFrameLayout.this.makeupProgress));
                EffectFrameLayout.this.effectRenderer.onFodderItemSelected(bean);
            }

            @Override
            public void onDownloadItemFailed() {}
        };
        // Focuses at the view's horizontal center and the surface's vertical center, with AI
        // recommendation afterwards when allowed.
        focusCenterTask = () -> {
            try {
                startFocusAnimation(getWidth() / 2, surfaceView.getHeight() / 2, !isEffectAvatarCamera() && canAutoRecommend());
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
        recordStartTask = new RecordStartTask();
        // Reposts itself on every main-loop pass while recording to fill the ring, so 15 s out of
        // 30 gives 50. It stops once isRecording is cleared. Sticker captures use the graph bar
        // and skip it.
        progressUpdateTask = new Runnable() {
            @Override
            public void run() {
                if (EffectFrameLayout.this.donutProgress != null && !EffectFrameLayout.this.takingPictureWithSticker.get()) {
                    if (!EffectFrameLayout.this.isRecording.get()) {
                        return;
                    }
                    float progress = (System.currentTimeMillis() - EffectFrameLayout.this.recordStartTime) * 100.0F / 30000.0F;
                    EffectFrameLayout.this.donutProgress.setProgress(progress);
                    EffectFrameLayout.this.uiHandler.post(this);
                }
            }
        };
        takePhotoTask = () -> takePhoto();
        // Lets an open menu swallow back; otherwise it passes back to the activity.
        backClickListener = view -> {
            if (handleBackPressed()) {
                return;
            }
            ((Activity) getContext()).onBackPressed();
        };
        // Returns the ring and state to idle after a video. It stops the preview if that was
        // requested during the recording, and ends sticker-photo mode.
        resetStateTask = new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "mResetStateWhenVideoCompletedTask " + EffectFrameLayout.this.stopAfterRecording.get());
                EffectFrameLayout.this.resetProgress();
                if (EffectFrameLayout.this.donutProgress != null) {
                    LogUtils.i(TAG, "updateAllViewState VISIBLE 1");
                    EffectFrameLayout.this.donutProgress.setVisibility(VISIBLE);
                }
                EffectFrameLayout.this.updateRecordState(false);
                if (EffectFrameLayout.this.stopAfterRecording.getAndSet(false)) {
                    EffectFrameLayout.this.stopEffectPreview();
                }
                EffectFrameLayout.this.resetTakePictureWithSticker();
            }
        };
        // Opens publishing with the collected items and retires the preview guide.
        mediaZoneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == com.alibaba.android.luffy.R.id.veco_media_zone) {
                    EffectFrameLayout.this.mediaPublisher.gotoPublish();
                    PreferenceUtils.getInstance().putBoolean(PREVIEW_GUIDE_KEY, false);
                }
            }
        };
        previewRestartListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EffectFrameLayout.this.cameraRestartFlag.set(!EffectFrameLayout.this.cameraRestartFlag.get());
                EffectFrameLayout.this.recorder.stopPreview();
                EffectFrameLayout.this.recorder.startPreview();
            }
        };
        wideAngleRatio = 0.0F;
        currentZoom = 0.0F;
        keepZoomOnSwitch = new AtomicBoolean(false);
        // Switches lenses to match the bar, then sets zoom. Wide-angle zoom is scaled by
        // wideAngleRatio / (maxZoom - 1): with ratio 1.25, maxZoom 6 and bar value 2, the result
        // is 0.5.
        zoomChangeListener = new CameraZoomPBar.ZoomChangeListener() {
            @Override
            public void onZoomChange(boolean wideAngle, float zoom) {
                EffectFrameLayout.this.switchWideAngle(wideAngle);
                LogUtils.i(TAG, "onZoomChange " + zoom);
                if (wideAngle) {
                    float wideZoom = EffectFrameLayout.this.wideAngleRatio / (EffectFrameLayout.this.maxZoom - 1.0F) * zoom;
                    EffectFrameLayout.this.currentZoom = wideZoom;
                    EffectFrameLayout.this.recorder.setZoom(wideZoom);
                } else {
                    EffectFrameLayout.this.currentZoom = zoom;
                    EffectFrameLayout.this.recorder.setZoom(zoom);
                }
            }
        };
        hideVideoTimerTipsTask = new Runnable() {
            @Override
            public void run() {
                EffectFrameLayout.this.videoTimerTipsShowing = false;
                EffectFrameLayout.this.videoTimerTipsText.setVisibility(GONE);
            }
        };
        hideRecordGuideTask = new Runnable() {
            @Override
            public void run() {
                EffectFrameLayout.this.recordGuideShowing = false;
                EffectFrameLayout.this.recordTipText.setVisibility(GONE);
            }
        };
        // Texture dumps from takePhoto return through the same path as recorder pictures.
        textureDumpListener = bitmap -> onPictureCompleted(bitmap);
        // Runs with entryMode still at its default of 0; init repeats the ratio choice once the
        // real mode is known.
        initCameraParams();
        initHandlerThread();
        previewConfig = CameraLayoutManager.getInstance(context);
        showGuide = PreferenceUtils.getInstance().getBoolean("key_show_effect_camera_guide", true);
    }

    /**
     * Passes the ratio to the recorder; there is no bar offset here.
     */
    private synchronized void setExposureCompensationRatio(float ratio) {
        if (recorder != null) {
            recorder.setExposureCompensationRatio(ratio);
        }
    }

    private void initDebugView() {}

    private void clearPreviewState() {}

    private boolean useWideAngleZoom() {
        return false;
    }

    /**
     * Cycles 0 to 1 to 2 and back to 0; other values are returned unchanged.
     */
    private int nextRatio(int ratio) {
        if (ratio != 0) {
            if (ratio != 1) {
                if (ratio == 2) {
                    ratio = 0;
                }
            } else {
                ratio = 2;
            }
        } else {
            ratio = 1;
        }
        return ratio;
    }

    /**
     * Recording limit in ms, matching the cap set in init.
     */
    @Override
    public int getMaxDuration() {
        return 30000;
    }

    @Override
    public void setHostResumed(boolean resumed) {}

    @Override
    public void onFinish(String path) {}

    /**
     * Starts the recorder. It records the start time, applies and clears the one-shot mute, picks
     * the video size, sets the focus mode, marks the video as running and starts the progress
     * ticker. Failures are logged.
     */
    private class RecordStartTask implements Runnable {
        private boolean mute = false;

        @Override
        public void run() {
            try {
                EffectFrameLayout.this.recordStartTime = System.currentTimeMillis();
                EffectFrameLayout.this.recorder.setMute(mute);
                mute = false;
                EffectFrameLayout.this.adjustVideoSize();
                EffectFrameLayout.this.recorder.setFocusMode(0);
                EffectFrameLayout.this.isVideoRunning.set(true);
                EffectFrameLayout.this.recorder.startRecording();
                EffectFrameLayout.this.uiHandler.post(EffectFrameLayout.this.progressUpdateTask);
                LogUtils.e(TAG, "start record " + EffectFrameLayout.this.recordStartTime);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.toString());
            }
        }

        public void setMute(boolean mute) {
            this.mute = mute;
        }
    }

    /**
     * Callbacks through which the renderer reports CPU and GPU frame rates and detection time.
     */
    public interface FpsMonitorListener {
        void cpu_fps(int fps);

        void detect_duration(int duration);

        void gpu_fps(int fps);
    }
}
