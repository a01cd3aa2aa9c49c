/*
 * Runs the face-scan camera screen: it opens and closes the recorder's preview, forwards camera
 * frames to FaceLinkPresenter, and reacts to the presenter's callbacks as a face moves through
 * each stage. When showTrackView reports one face, or several, it stops the preview and saves the
 * frame as an image. It then uploads a cut-out face and chains the later stages: showUploadUrl
 * starts identification, showIdentifyView starts a library search, showNextView picks a uid, and
 * showBlackListView opens a label page. State shared across threads (cameraOpened, switchable,
 * previewStopped, faceReports, faceCount) gates which stage may run. init must supply the recorder
 * and its eight positional parameters before any camera call, and onFinishInflate must have run so
 * that the views exist.
 */
package com.alibaba.android.luffy.biz.camera.view;

import android.alibaba.com.aspectj.annotation.Tracked;
import android.alibaba.com.aspectj.session.UserInfoState;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.account.widget.ArcProgressView;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraAccelerometer;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.EffectCameraFacade;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.facelink.presenter.FaceLinkPresenter;
import com.alibaba.android.luffy.biz.facelink.ui.CameraScaleGuideDialog;
import com.alibaba.android.luffy.biz.facelink.widget.CircleShadeFrameLayout;
import com.alibaba.android.luffy.biz.facelink.widget.RectAreaComparator;
import com.alibaba.android.luffy.facelink.view.FaceLinkContract;
import com.alibaba.android.luffy.biz.facelink.event.FaceLinkAgainEvent;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.luffy.face.FaceCanvasDrawer;
import com.alibaba.android.luffy.face.FaceMessageRemindManager;
import com.alibaba.android.luffy.face.FaceRectDrawer;
import com.alibaba.android.luffy.face.NotchHelper;
import com.alibaba.android.luffy.tools.AccelerometerHelper;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.aliyun.common.utils.Size;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 人脸识别相关view
 */

public class ScanFrameLayout extends BaseCameraView implements View.OnClickListener, FaceLinkContract.FaceAttributeView {
    private static final String TAG = "ScanFrameLayout";
    /**
     * Request code for both label pages; onActivityResult only reacts to results that carry this
     * code.
     */
    private static final int REQUEST_FOR_FACE_ADD_LABEL = 100;

    /**
     * The three what-codes handled by mainHandler: hide the star tip, auto-select a face from a
     * multi-face frame, and re-enable human action detection.
     */
    private static final int ENTER_NONE_FACE_FRAME = 16;
    private static final int ENTER_AREA_SELECT = 19;
    private static final int RESTART_TRACK = 20;
    /**
     * Milliseconds the star tip stays up, and the wait before a multi-face frame is auto-selected
     * when star mode is off.
     */
    private static final int DETECT_DURATION = 3000;
    /**
     * Ticks in the star countdown, one per second in tickCountdown. Starting from 3, the brief
     * shows 3, 2, 1 and then clears, so detection resumes about three seconds after the first
     * tick.
     */
    private static final int COMPARE_STAR_COUNT_DOWN = 3;
    /**
     * Milliseconds before RESTART_TRACK re-enables detection after a switch, restart or draw-ready
     * event. It is also the wait before retryOpenTask runs after a failed preview start.
     */
    private static final int RESTART_TO_DETECT_DELAY = 2000;
    private static final int SWITCH_CAMERA_TIME_SPACE = 1_000;

    private static final int CAMERA_TYPE_SHOWN = 4;

    /**
     * Square ratio, used both by getCameraRatio and when choosing the preview size.
     */
    private static final int CAMERA_RATIO_SQUARE = 2;

    private ImageView switchCameraView;
    private ImageView starSwitchView;
    private ImageView backView;
    private TextView photoTipsView;
    private TextView starTipsView;

    private View maskView;
    /**
     * False while the star tip is showing; onFrameBack forwards no frames until it becomes true.
     */
    private boolean starTipDone;
    /**
     * Set by setConnectStatus; frames reach the presenter only while this is true.
     */
    private boolean connected = false; //服务连接状态
    /**
     * Refreshed from UserInfoState in openCamera; while true, no frames are analysed and
     * resetScanState skips its tip and overlay reset.
     */
    private boolean lackingFaceInfo = true;   //是否缺少人脸信息
    /**
     * Passed to both label pages. Set from the page result or a FaceLinkAgainEvent; when true, it
     * turns star mode back on.
     */
    private boolean compareStarAgain = false;
    /**
     * Cleared by a camera switch, close or disable, and set again by resetFocusTask. onFrameBack
     * drops frames while it is false.
     */
    private boolean detectReady = true;
    /**
     * True after a face capture stops the preview. It lets openCameraAsync restart the preview
     * even though cameraOpened is still true.
     */
    private boolean previewStopped = false;
    /**
     * onFrameBack only forwards frames while this is 0; onScaleEnd sets it back to 0.
     */
    private int scaleState = 0;
    /**
     * Stamped by setFocusPoint each time a focus request is sent to the recorder.
     */
    private volatile long lastFocusTime = 0;  //最后一次对焦时间

    /**
     * Reported through canSwitch. It is cleared around preview start, stop and switch calls.
     */
    private AtomicBoolean switchable = new AtomicBoolean(true);
    private AtomicBoolean cameraStateFlag = new AtomicBoolean(false);
    /**
     * Set when the record button sees ACTION_UP.
     */
    private AtomicBoolean recordButtonTouched = new AtomicBoolean(false);
    private volatile int frameState = 0;

    private FaceLinkPresenter presenter;

    /**
     * Image file that canvasDrawer writes for the last captured frame. It is decoded again when
     * cutting out a selected face, and it is the local-url fallback when no cut face exists.
     */
    private String scanImagePath;
    /**
     * URL of the uploaded face, received in showUploadUrl. It is used for identification, the
     * library search and the label pages.
     */
    private String remoteFaceUrl;

    /**
     * Face rect of a single-face capture, mapped to the camera position; showFaceAttribute redraws
     * it together with the emotion.
     */
    private Rect singleFaceRect;

    private CameraAccelerometer cameraAccelerometer;  //检测偏移角度
    private AccelerometerHelper accelerometerHelper;

    /**
     * Overwritten on every frame from plane 0 of the image, so rect mapping uses the latest frame
     * size.
     */
    private int previewWidth;  //相机帧宽
    private int previewHeight;  //相机帧高

    /**
     * Chosen when the view is built and again on every open; FRONT is forced while face messages
     * are pending. A successful switch also updates it.
     */
    private CameraType cameraType;   //前后摄像头识别
    private int cameraRatio;  //拍摄比例
    /**
     * Taken from init params[2]; enable shows the back button only when it equals 6.
     */
    private int pageIndex;

    /**
     * Refreshed from CameraAccelerometer on each tracked frame, and passed as the rotation when an
     * image is cut or encoded.
     */
    private int direction = CameraAccelerometer.CLOCKWISE_ANGLE.Deg90.getValue();   //偏转度数

    private FaceAttributeBean faceAttribute;

    /**
     * Cut-out face image made from scanImagePath for a chosen face; when it is empty,
     * scanImagePath is sent to the label pages instead.
     */
    private String cutFacePath;

    private int notchHeight = 0;

    /**
     * Front-face count of the latest reports. It selects the 0, 1 or many-face branch of
     * showTrackView, and onTouchOverlay only takes taps when it is above 1.
     */
    private volatile int faceCount = 0;

    /**
     * Makes the star tip show at most once for each view instance, on top of the stored limit of
     * three.
     */
    private boolean starTipShown;   //是否显示过大头贴view
    private FrameLayout animatorLayout;
    private ArcProgressView innerArcView, outerArcView;
    private ObjectAnimator innerRingAnimator;
    private ObjectAnimator outerRingAnimator;

    /**
     * Detection results of the last tracked frame. Indices into this array are what the presenter
     * receives as the selected face.
     */
    private FaceDetectionReport[] faceReports;
    /**
     * A single thread, so camera switches run one after another and off the main thread.
     */
    private Executor executor = ThreadPoolFactory.getSingleThreadPool();

    private CircleShadeFrameLayout starShadeLayout;
    /**
     * Star mode. It hides the area view, shows the shade layout, runs the countdown before
     * detection and selects among many faces at once.
     */
    private boolean starSwitchEnabled = false;
    private ScaleAnimation areaScaleAnimation;
    //用于大头贴象限
    private ImageView areaView;

    private TextView messageNoteView;

    private CameraScaleGuideDialog guideDialog;
    private TextView noteView;

    private ObjectAnimator tipAnimator;

    /**
     * Records that hideAreaView cancelled the scale animation, so showAreaView knows it must start
     * it again.
     */
    private boolean areaAnimationCanceled = false;

    /**
     * Base64 of the face that was sent, reused for identification and the library search.
     */
    private String faceImageBase64;

    private SurfaceView overlaySurface;

    private EffectCameraFacade effectCamera;

    private AliyunIRecorder recorder;

    private DonutProgress recordButton;

    /**
     * True between a preview start and the next close; getAndSet on it lets open and close each
     * run their body only once.
     */
    private volatile AtomicBoolean cameraOpened = new AtomicBoolean(false);
    private CameraPreview cameraPreview;

    private FaceCanvasDrawer canvasDrawer;
    /**
     * Counts down from COMPARE_STAR_COUNT_DOWN while star mode waits before detecting. It is reset
     * whenever star mode changes or a result page returns.
     */
    private int starCountdown = COMPARE_STAR_COUNT_DOWN;   //星标人脸倒计时
    private View titleLayout;

    /**
     * Re-posts itself every second through postDelayed until the count reaches zero.
     */
    private Runnable countdownTask = this::tickCountdown;

    /**
     * Posted after startPreview throws; open, close and destroy each remove it so that only one
     * retry is pending.
     */
    private Runnable retryOpenTask = this::openCameraAsync;

    /**
     * Runs on the main looper, so view changes made from these messages are done on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ENTER_NONE_FACE_FRAME:
                    // Ends the star tip: frames may flow again, and the area hint returns if the
                    // user's face info is complete.
                    starTipsView.setVisibility(GONE);
                    starTipDone = true;
                    if (!lackingFaceInfo) {
                        showAreaView();
                    }
                    break;
                case ENTER_AREA_SELECT:
                    // The activity may have finished during the wait; the getContext cast assumes
                    // the context is an Activity.
                    if (getContext() == null || ((Activity) getContext()).isFinishing()) {
                        return;
                    }
                    //进入选择区域图
                    Bitmap bitmap = BitmapFactory.decodeFile(scanImagePath);
                    // Skips the auto-selection when the saved frame can't be decoded.
                    if (bitmap == null) {
                        return;
                    }
                    // Copies the rects into a mutable list so they can be sorted; the first rect
                    // after sorting with RectAreaComparator is the face that gets picked.
                    List<Rect> rectFromFace = new ArrayList<>();
                    rectFromFace.addAll(Arrays.asList(FaceRectDrawer.getInstance().getRectFromFace(faceReports)));
                    Collections.sort(rectFromFace, new RectAreaComparator());

                    // Maps the chosen rect from preview coordinates to the saved image's
                    // orientation for the current camera.
                    Rect rect = FaceRectDrawer.getInstance().getFaceRectByCameraPosition(cameraType, previewWidth, previewHeight, rectFromFace.get(0));

                    // Cuts the face at 1.5 times its rect. arg1 holds the direction captured when
                    // the message was built, not the current field.
                    cutFacePath = ImageUtil.cutBitmapByRect(bitmap, rect.left, rect.top, rect.right, rect.bottom, 1.5f, msg.arg1);

                    // The bitmap is only needed for the cut, so it is freed at once.
                    ImageUtil.recycleBitmap(bitmap);

                    if (!TextUtils.isEmpty(cutFacePath) && presenter != null) {
                        faceImageBase64 = ImageUtil.decodeImageToBase64(cutFacePath, 80);
                        // The list was re-sorted, so the chosen rect is mapped back to its
                        // position in faceReports before the presenter is told which face it is.
                        int selectedIndex = findFaceIndex(rectFromFace.get(0));

                        presenter.startAttributeFormFace(selectedIndex);
                        presenter.uploadPicture(cutFacePath, faceImageBase64);
                    }
                    break;
                case RESTART_TRACK:
                    // Fired after RESTART_TO_DETECT_DELAY so that detection resumes only once the
                    // camera has settled.
                    setHumanActionDetectEnable(true);
                    break;
            }
        }
    };

    /**
     * 重置聚焦区域
     */
    private Runnable resetFocusTask = new Runnable() {
        @Override
        public void run() {
            // Moves focus back to the centre of the preview 500 ms after drawing is ready, then
            // allows frames to be analysed again.
            setFocusPoint(cameraPreview.getWidth() / 2, cameraPreview.getHeight() / 2);
            detectReady = true;
        }
    };

    private Runnable switchCameraTask = new Runnable() {
        @Override
        public void run() {
            // No switch before init, while another switch or open is running, or while a captured
            // frame holds the preview stopped.
            if (recorder == null || !switchable.get() || previewStopped) {
                return;
            }

            // Drops a pending centre-focus so that it can't set detectReady back to true in the
            // middle of the switch.
            mainHandler.removeCallbacks(resetFocusTask);
            setHumanActionDetectEnable(false);
            LogUtils.i("CameraFragment", "scan mSwitchCameraTypeTask");
            // Stops frames from being analysed until RESTART_TRACK and resetFocusTask run again.
            detectReady = false;
            cameraStateFlag.set(false);
            // switchCamera returns the new camera's type value; cameraType only changes when that
            // value matches BACK or FRONT.
            int switchTypeValue = recorder.switchCamera();
            mainHandler.sendEmptyMessageDelayed(RESTART_TRACK, RESTART_TO_DETECT_DELAY);
            if (switchTypeValue == CameraType.BACK.getType()) {
                cameraType = CameraType.BACK;
            } else if (switchTypeValue == CameraType.FRONT.getType()) {
                cameraType = CameraType.FRONT;
            }

            // Stores the new camera in the application and the presenter, so the next open and the
            // next detection use it.
            RBApplication.getInstance().setCameraType(cameraType);
            presenter.setCameraType(cameraType);
            // This task runs on the executor thread, so the view update is posted to the UI
            // thread.
            post(() -> updateFaceMessageCount());
        }
    };

    private Runnable drawReadyTask = new Runnable() {
        @Override
        public void run() {
            // enabled comes from BaseCameraView; while the page is disabled the mask stays up and
            // nothing is reset.
            if (!enabled) {
                return;
            }
            // Removes the black mask that enable put up, now that frames are being drawn.
            maskView.setVisibility(GONE);
            resetScanState();
            mainHandler.sendEmptyMessageDelayed(RESTART_TRACK, RESTART_TO_DETECT_DELAY);
            updateFaceMessageCount();
        }
    };


    public ScanFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public ScanFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Camera config runs before the presenter is built because the presenter is given cameraType;
     * views are looked up later, in onFinishInflate.
     */
    public ScanFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initCameraConfig();
        initPresenter();
    }

    /**
     * In star mode the area hint is hidden instead. Otherwise it is shown, and its animation
     * restarts only if hideAreaView cancelled it.
     */
    private synchronized void showAreaView() {
        //开启全员大头贴
        if (starSwitchEnabled) {
            hideAreaView();
            return;
        }
        areaView.setVisibility(View.VISIBLE);
        //如果动画不为空，代表之前隐藏过，则需要再开始
        if (areaScaleAnimation != null && areaAnimationCanceled) {
            areaAnimationCanceled = false;
            areaView.startAnimation(areaScaleAnimation);
        }
    }

    private void tickCountdown() {
        // Once the count reaches zero, the brief is cleared and detection turns on.
        if (starCountdown <= 0) {
            starShadeLayout.setBrief(null);
            setHumanActionDetectEnable(true);
            return;
        }
        // Shows the current number and then decrements it, so a count of 3 shows 3, 2, 1 one
        // second apart.
        starShadeLayout.setBrief(starCountdown);
        starCountdown--;
        postDelayed(countdownTask, 1000);
    }

    /**
     * Clears the running animation and marks it as cancelled so that showAreaView will restart it.
     */
    private synchronized void hideAreaView() {
        areaView.setVisibility(View.INVISIBLE);
        areaView.clearAnimation();
        if (areaScaleAnimation != null) {
            areaScaleAnimation.cancel();
            areaAnimationCanceled = true;
        }
    }

    /**
     * Keeps the switch icon and the shade layout in step with starSwitchEnabled.
     */
    private void updateStarSwitchState() {
        //开启全员大头贴
        if (starSwitchEnabled) {
            starSwitchView.setActivated(true);
            starShadeLayout.setVisibility(VISIBLE);
        } else {
            starSwitchView.setActivated(false);
            starShadeLayout.setVisibility(GONE);
        }
    }

    private void initAnimatorViews() {
        animatorLayout = findViewById(R.id.fl_face_link_animator);
        innerArcView = findViewById(R.id.arc_progress_view_in);
        outerArcView = findViewById(R.id.arc_progress_view_out);
    }

    private void initCameraConfig() {
        // Starts from the shared preview size; onFrameBack replaces it with the real frame size.
        previewWidth = CameraParamsManager.getInstance().getPreviewWidth();
        previewHeight = CameraParamsManager.getInstance().getPreviewHeight();

        // Pending face messages force the front camera; otherwise the camera stored in the
        // application is used.
        if (FaceMessageRemindManager.getInstance().getFaceMessageRemindCount() > 0) {
            cameraType = CameraType.FRONT;
        } else {
            cameraType = RBApplication.getInstance().getCameraType();
        }

        cameraRatio = CAMERA_RATIO_SQUARE;
    }

    private void initLiveDetection() {
        if (presenter != null) {
            presenter.initLiveDetect();
        }
    }

    private void initStarSwitchViews() {
        starSwitchView = findViewById(R.id.iv_face_star_switch);
        starShadeLayout = findViewById(R.id.iv_face_star_shade);

        starSwitchView.setOnClickListener(this);
    }

    private void initPhotoViews() {
        switchCameraView = findViewById(R.id.iv_face_link_switch_camera);
        ImageView photoView = findViewById(R.id.iv_face_link_photo);

        switchCameraView.setOnClickListener(this);
        photoView.setOnClickListener(this);
        photoTipsView = findViewById(R.id.tv_face_link_photo_tips);
        starTipsView = findViewById(R.id.tv_face_link_star_tips);

        photoTipsView.setOnClickListener(this);
    }

    private void initPresenter() {
        // Also creates the drawer that paints face rects on the overlay surface.
        presenter = new FaceLinkPresenter(this, cameraType, cameraAccelerometer);
        canvasDrawer = new FaceCanvasDrawer();
    }

    private void initTitleViews() {
        titleLayout = findViewById(R.id.fl_face_link_title_layout);
        backView = findViewById(R.id.iv_face_link_back);
        backView.setOnClickListener(this);

        areaView = findViewById(R.id.iv_face_link_area);
        noteView = findViewById(R.id.tv_face_link_note);

        //动画
        areaScaleAnimation = AnimationHelper.ImageScaleAnimation(1.1f, 800);
        messageNoteView = findViewById(R.id.tv_face_link_message_note);
    }

    private void initViews() {
        // Title views come first because the notch code below moves titleLayout, photoTipsView and
        // starTipsView.
        initTitleViews();
        initPhotoViews();
        initLiveDetection();
        initStarSwitchViews();
        initAnimatorViews();

        //如果有刘海屏，则对应的进行修改文字的偏移
        if (NotchHelper.hasNotchInScreen(getContext())) {
            // On notched screens the title and both tip views move down by the notch height so
            // they aren't covered.
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            notchHeight = NotchHelper.getNotchHeight(getContext());
            titleParams.topMargin += notchHeight;
            titleLayout.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams tipsLeftParams = (RelativeLayout.LayoutParams) photoTipsView.getLayoutParams();
            tipsLeftParams.topMargin += notchHeight;
            photoTipsView.setLayoutParams(tipsLeftParams);

            RelativeLayout.LayoutParams tipsCentreParams = (RelativeLayout.LayoutParams) starTipsView.getLayoutParams();
            tipsCentreParams.topMargin += notchHeight;
            starTipsView.setLayoutParams(tipsCentreParams);
        }
    }

    private boolean isViewInvalid() {
        // True when the page is gone or the camera is closed; presenter callbacks that arrive then
        // are ignored.
        return getContext() == null || ((Activity) getContext()).isFinishing() || !cameraOpened.get();
    }

    /**
     * 跳转到标签录入界面
     */
    private void navigateToLabelRegister(String refId) {
        // Sends the attributes, the upload URL, the local image and the star flags to the label
        // page for someone else's face. The result comes back with REQUEST_FOR_FACE_ADD_LABEL.
        ARouter.getInstance().build("/rainbow/face/register/label")
                .withSerializable("extra_face_link_attribute", faceAttribute)
                .withString("extra_add_label_refer_id", refId)
                .withString("extra_remote_face_url", remoteFaceUrl)
                .withString("extra_face_link_local_url", TextUtils.isEmpty(cutFacePath) ? scanImagePath : cutFacePath)
                .withBoolean("extra_compare_star_again_click", compareStarAgain)
                .withBoolean("extra_face_link_show_star", starSwitchEnabled)
                .navigation((Activity) getContext(), REQUEST_FOR_FACE_ADD_LABEL);
        AnalyticsTracker.recordFaceScanTime(false);
        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "scan_sucess");
    }

    /**
     * 跳转到自己的标签界面
     */
    private void navigateToSelfLabel(String label) {
        //认出自己
        ARouter.getInstance().build("/rainbow/face/self/label")
                .withString("extra_face_link_label", label)
                .withSerializable("extra_face_link_attribute", faceAttribute)
                .withString("extra_remote_face_url", remoteFaceUrl)
                .withString("extra_face_link_local_url", TextUtils.isEmpty(cutFacePath) ? scanImagePath : cutFacePath)
                .withBoolean("extra_compare_star_again_click", compareStarAgain)
                .withBoolean("extra_face_link_show_star", starSwitchEnabled)
                .navigation((Activity) getContext(), REQUEST_FOR_FACE_ADD_LABEL);

        // Same tracking as the other label page, but under the own-profile page name.
        AnalyticsTracker.recordFaceScanTime(false);
        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "scan_sucess");
    }

    /**
     * 无人脸与人脸选择隐藏
     */
    private void hideTrackingAnimation() {
        // Hides the ring layout and stops both arcs, cancelling their rotators only if they are
        // running.
        animatorLayout.setVisibility(GONE);

        innerArcView.endAnimation();

        if (innerRingAnimator != null && innerRingAnimator.isRunning()) {
            innerRingAnimator.cancel();
        }

        outerArcView.endAnimation();

        if (outerRingAnimator != null && outerRingAnimator.isRunning()) {
            outerRingAnimator.cancel();
        }
    }

    private void hideRecordButton() {
        if (recordButton != null) {
            recordButton.setVisibility(GONE);
        }
    }

    /**
     * @category 倒计时复原
     */
    private void resetStarCountdown() {
        // Sets the count back to 3, so the next star-mode frame starts a new countdown.
        starCountdown = COMPARE_STAR_COUNT_DOWN;
    }

    private void restartCamera() {
        //匹配失败，刷新页面并重新识别人脸
        canvasDrawer.clearCanvasDraw(overlaySurface);
        resetScanState();
        mainHandler.removeMessages(RESTART_TRACK);
        mainHandler.sendEmptyMessageDelayed(RESTART_TRACK, RESTART_TO_DETECT_DELAY);

        // Marks the camera as busy during the reopen; openCameraAsync also restores this flag
        // after a successful start.
        switchable.set(false);
        openCameraAsync();
        switchable.set(true);
    }

    private void showRingAnimation() {
        //防止重复添加动画
        if (innerRingAnimator != null && innerRingAnimator.isRunning() && outerRingAnimator != null && outerRingAnimator.isRunning()) {
            return;
        }

        if (animatorLayout.getVisibility() != VISIBLE) {
            animatorLayout.setVisibility(VISIBLE);
        }

        innerArcView.startAnimation();
        // The inner ring turns 0 to 359 degrees and the outer one turns back, each taking one
        // second and repeating forever.
        innerRingAnimator = ObjectAnimator.ofFloat(innerArcView, "rotation", 0, 359);
        innerRingAnimator.setDuration(1000);
        innerRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        innerRingAnimator.setRepeatMode(ValueAnimator.RESTART);
        innerRingAnimator.start();

        outerArcView.startAnimation();
        outerRingAnimator = ObjectAnimator.ofFloat(outerArcView, "rotation", 359, 0);
        outerRingAnimator.setDuration(1000);
        outerRingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        outerRingAnimator.setRepeatMode(ValueAnimator.RESTART);
        outerRingAnimator.start();
    }

    /**
     * @category 复原拍照状态
     */
    private void resetScanState() {
        // Restores the idle look: rings hidden and the photo or star tip decided again.
        hideTrackingAnimation();
        updateStarTip();

        // Users with missing face info keep only the tip decision; the overlay, face count and
        // no-face text are left unchanged.
        if (!lackingFaceInfo) {
            showAreaView();
            faceCount = 0;
            overlaySurface.setVisibility(VISIBLE);
            if (starSwitchEnabled) {
                hideRecordButton();
                // In star mode the countdown is made ready again, so the next detection waits
                // three more seconds.
                resetStarCountdown();
            }

            if (cameraType == CameraType.FRONT) {
                showTipText(R.string.face_link_live_search_no_face, R.color.white, VISIBLE);
            } else {
                showTipText(R.string.face_link_live_back_no_face, R.color.white, VISIBLE);
            }
        }
    }

    /**
     * 用户进行区域识别选择
     */
    private void selectFaceAtPoint(int x, int y) {
        // Maps the tap from overlay coordinates into the preview frame and returns the index of
        // the tapped face rect, or a value outside the array when no rect is hit.
        int selectedFaceIndex = FaceRectDrawer.getInstance().getSelectedFaceIndexFormCamera(x, y, FaceRectDrawer.getInstance().getRectFromFace(faceReports),
                previewWidth, previewHeight, overlaySurface.getWidth(), cameraType);
        if (selectedFaceIndex < 0 || selectedFaceIndex >= faceReports.length) {
            return;
        }

        // Cancels the delayed auto-selection so that the tapped face is used instead of the first
        // sorted one.
        mainHandler.removeMessages(ENTER_AREA_SELECT);

        canvasDrawer.drawSingleFaceBySelectRect(previewWidth, previewHeight, faceReports[selectedFaceIndex].rect, cameraType, overlaySurface);

        Bitmap bitmap = BitmapFactory.decodeFile(scanImagePath);
        if (bitmap == null) {
            return;
        }

        Rect rect = FaceRectDrawer.getInstance().getFaceRectByCameraPosition(cameraType, previewWidth, previewHeight, faceReports[selectedFaceIndex].rect);

        // Cuts at 1.5 times the face rect, rotated by the latest direction.
        cutFacePath = ImageUtil.cutBitmapByRect(bitmap, rect.left, rect.top, rect.right, rect.bottom, 1.5f, direction);

        ImageUtil.recycleBitmap(bitmap);

        // The presenter only hears of the face once a cut file exists, so a failed cut leaves the
        // screen waiting.
        if (!TextUtils.isEmpty(cutFacePath) && presenter != null) {
            faceImageBase64 = ImageUtil.decodeImageToBase64(cutFacePath, 80);
            presenter.startAttributeFormFace(selectedFaceIndex);
            presenter.uploadPicture(cutFacePath, faceImageBase64);
        }
    }

    private void setHumanActionDetectEnable(boolean enable) {
        if (presenter != null) {
            // Detection is switched through the presenter; this does nothing before the presenter
            // exists.
            presenter.setHumanActionEnable(enable);
        }
    }

    private void setStarSwitchEnabled(boolean enabled) {
        // Any change of star mode also restarts the countdown and updates the switch icon and the
        // shade layout.
        starSwitchEnabled = enabled;
        resetStarCountdown();
        updateStarSwitchState();
    }

    private void updateFaceMessageCount() {
        // Both branches hide the note view; the first also sets the message-count text.
        if (FaceMessageRemindManager.getInstance().getFaceMessageRemindCount() > 0 && cameraType == CameraType.FRONT) {
            messageNoteView.setVisibility(INVISIBLE);
            messageNoteView.setText(getResources().getString(R.string.face_link_message_count_text));
        } else {
            messageNoteView.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置对焦点，并更新最近的对焦时间
     */
    private synchronized void setFocusPoint(int x, int y) {
        // Synchronized with open and close; focus is only sent while the preview is open, and any
        // recorder exception is caught and printed.
        try {
            if (recorder == null || !cameraOpened.get()) {
                return;
            }

            lastFocusTime = System.currentTimeMillis();
            recorder.setFocus(new Point(x, y));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示提示文字
     */
    private void showTipText(int idTip, int idColor, int visibility) {

        // Stops the fade animation first, so that its end callback can't hide the note after this
        // call has shown it.
        if (tipAnimator != null && tipAnimator.isRunning()) {
            tipAnimator.cancel();
        }

        // Resources are only looked up for VISIBLE, so callers pass -1 ids when they hide the
        // text.
        if (visibility == VISIBLE) {
            noteView.setAlpha(1.f);
            noteView.setText(getResources().getString(idTip));
            noteView.setTextColor(getResources().getColor(idColor));
            noteView.setVisibility(VISIBLE);

        } else {
            noteView.setText("");
            noteView.setVisibility(INVISIBLE);
        }
    }

    /**
     * @category 人脸的渐变提示
     */
    private void showTipTextAnimated(int idTip, int idColor) {
        // Shows the text at full alpha, then fades it between 1 and 0 each second. One animator is
        // made and reused, and it only starts when it isn't already running.
        noteView.setAlpha(1.f);
        noteView.setText(getResources().getString(idTip));
        noteView.setTextColor(getResources().getColor(idColor));
        noteView.setVisibility(VISIBLE);

        if (tipAnimator == null) {
            tipAnimator = viewAlphaAnimation(noteView, 1.f, 0.f, 1000, true);
        }

        if (!tipAnimator.isStarted() && !tipAnimator.isRunning()) {
            tipAnimator.start();
        }
    }

    public ObjectAnimator viewAlphaAnimation(final TextView view, float startAlpha, final float endAlpha, long duration, boolean repeat) {
        // Builds an alpha animator for a text view; when repeat is true it reverses forever, so
        // its end callback fires only after a cancel or end.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha);
        objectAnimator.setDuration(duration);
        if (repeat) {
            objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setTextColor(getResources().getColor(R.color.white));
                view.setShadowLayer(0f, 0f, 0f, getResources().getColor(R.color.transparent));
                // A fade-in to 1 starts from alpha 0 with the view already visible.
                if (Float.compare(endAlpha, 1f) == 0) {
                    view.setAlpha(0f);
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A fade-out to 0 hides the view at the end, and the text shadow comes back.
                if (Float.compare(endAlpha, 0f) == 0) {
                    view.setVisibility(View.GONE);
                }
                view.setTextColor(getResources().getColor(R.color.white));
                view.setShadowLayer(4f, 0f, 0f, getResources().getColor(R.color.black_alpha_60_color));
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return objectAnimator;
    }

    private void restartWithVerifyTip() {
        // Used when the search finds no usable uid: the scan restarts and a toast explains why.
        restartCamera();
        ToastUtils.show(getContext(), R.string.no_face_verify_tips, Toast.LENGTH_SHORT);
    }

    private boolean shouldShowPhotoTip() {
        // The photo tip shows until the gallery is opened once. While it shows, the star tip is
        // skipped and starTipDone stays true, so frames still flow.
        boolean shouldShowPhotoTip = PreferenceUtils.getInstance().getBoolean("key_show_scan_photo_tip", true);
        if (shouldShowPhotoTip) {
            starTipDone = true;
            photoTipsView.setVisibility(VISIBLE);
            return true;
        } else {
            photoTipsView.setVisibility(GONE);
            return false;
        }
    }

    private void updateStarTip() {
        if (shouldShowPhotoTip()) {
            return;
        }

        //限制大头贴盲搜提示显示次数
        int showStarFaceEntryCount = PreferenceUtils.getInstance().getInt("key_show_star_face_tip_count", 0);
        boolean shouldShowStarTip = PreferenceUtils.getInstance().getBoolean("key_has_enter_gallery_list", false);
        if (showStarFaceEntryCount < 3 && !starTipShown && shouldShowStarTip) {
            starTipShown = true;
            starTipDone = false;
            hideAreaView();
            starTipsView.setVisibility(VISIBLE);
            // Frames wait while the tip is up; after 3000 ms ENTER_NONE_FACE_FRAME hides the tip
            // and sets starTipDone.
            mainHandler.sendEmptyMessageDelayed(ENTER_NONE_FACE_FRAME, DETECT_DURATION);
            PreferenceUtils.getInstance().savePreferences("key_show_star_face_tip_count", ++showStarFaceEntryCount);
        } else {
            starTipDone = true;
            starTipsView.setVisibility(GONE);
        }
    }

    ///////////////////人脸识别事件回调///////////////////////
    @Override
    public void beginGetAttribute() {
        if (isViewInvalid()) {
            return;
        }

        post(() -> AnalyticsTracker.recordGetFaceAttributeTime(true));
    }

    @Override
    public void beginUploadPic() {
        if (isViewInvalid()) {
            return;
        }

        post(() -> {
            AnalyticsTracker.recordScanUploadAvatarTime(true);
            AnalyticsTracker.recordFaceScanTime(true);
        });
    }

    /**
     * The presenter asks this before a switch; it is false while a preview start, stop or switch
     * is running.
     */
    @Override
    public boolean canSwitch() {
        return switchable.get();
    }

    @Override
    public void closeCamera() {
        LogUtils.e(TAG, "closeCamera");
        if (getContext() == null) {
            return;
        }

        closeCameraAsync();
    }

    /**
     * 关闭相机预览
     */
    public synchronized void closeCameraAsync() {
        // Only the call that turns cameraOpened from true to false stops the preview, so repeated
        // closes do nothing.
        LogUtils.e(TAG, "closeCameraAsync isCameraOpened = " + cameraOpened.get());
        mainHandler.removeCallbacks(retryOpenTask);
        if (!cameraOpened.getAndSet(false)) {
            return;
        }

        switchable.set(false);
        cameraStateFlag.set(false);
        detectReady = false;
        setHumanActionDetectEnable(false);
        if (recorder != null) {
            recorder.stopPreview();
        }
        switchable.set(true);
    }

    @Override
    public void destroy() {
        // Clears the pending selection, restart and retry work, and unregisters from the EventBus
        // that onFinishInflate registered with.
        LogUtils.e(TAG, "destroyOnGL");
        if (mainHandler != null) {
            //退出时清除消息
            mainHandler.removeMessages(ENTER_AREA_SELECT);
            mainHandler.removeMessages(RESTART_TRACK);
            mainHandler.removeCallbacks(retryOpenTask);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void destroyOnGL() {
        // Frees the effect camera's GL resources; onTextureDestroyed also routes here.
        LogUtils.e(TAG, "destroyOnGL");
        if (effectCamera != null) {
            effectCamera.onDestroyOnGLEnv();
        }
    }

    @Override
    public void disable() {
        super.disable();
        if (presenter != null) {
            presenter.setFaceLinkStatus(FaceLinkPresenter.FaceLinkStatus.END);
            presenter.onPause();
        }

        setStarSwitchEnabled(false);
        if (canvasDrawer != null) {
            canvasDrawer.isOverSurfaceAvaliable(false);
            canvasDrawer.clearCanvasDraw(overlaySurface);
        }
        mainHandler.removeMessages(ENTER_AREA_SELECT);
        mainHandler.removeCallbacks(resetFocusTask);

        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }

        detectReady = false;
        showTipText(-1, -1, View.GONE);
        hideAreaView();
        hideTrackingAnimation();
    }

    @Override
    public void enable() {
        super.enable();
        updateStarSwitchState();
        if (presenter != null) {
            presenter.setFaceLinkStatus(FaceLinkPresenter.FaceLinkStatus.IDLE);
        }

        if (canvasDrawer != null) {
            canvasDrawer.isOverSurfaceAvaliable(true);
        }

        if (recordButton != null) {
            recordButton.setVisibility(GONE);
        }

        if (pageIndex == 6) {
            backView.setVisibility(VISIBLE);
        }

        maskView.setVisibility(View.VISIBLE);
        maskView.setBackgroundColor(Color.BLACK);
    }

    @Override
    public int getCameraRatio() {
        return cameraRatio;
    }

    @Override
    public CameraType getCameraType() {
        return cameraType;
    }

    @Override
    public void hideLiveDetectView() {
        post(() -> {
            if (isViewInvalid()) {
                return;
            }

            messageNoteView.setVisibility(INVISIBLE);
            hideAreaView();
        });
    }

    @Override
    public void hideTrackView() {
        post(() -> {
            if (isViewInvalid()) {
                return;
            }

            showTipText(-1, -1, GONE);
            hideTrackingAnimation();
        });
    }

    @Override
    public void init(@NonNull AliyunIRecorder recorder, Object... params) {
        super.init(recorder, params);

        this.recorder = recorder;

        cameraPreview = (CameraPreview) params[0];
        recordButton = (DonutProgress) params[1];
        pageIndex = (int) params[2];
        maskView = (View) params[3];
        cameraAccelerometer = (CameraAccelerometer) params[4];
        accelerometerHelper = (AccelerometerHelper) params[5];
        effectCamera = (EffectCameraFacade) params[6];
        overlaySurface = (SurfaceView) params[7];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FOR_FACE_ADD_LABEL) {
            if (data != null) {
                compareStarAgain = data.getBooleanExtra("extra_compare_star_again_click", false);
            } else {
                compareStarAgain = false;
            }
            if (compareStarAgain) {
                setStarSwitchEnabled(true);
            }

            hideRecordButton();
            resetStarCountdown();
        }
    }

    @Override
    public Size onChooseCameraFrameSize(SortedSet<Size> sortedSet, Size size) {
        return null;
    }

    @Override
    public Size onChoosePictureSize(List<Size> list) {
        return null;
    }

    @Override
    public Size onChoosePreviewSize(List<Size> sizes, Size size) {
        // The preview size is chosen for the square ratio so that it matches getCameraRatio.
        return CameraParamsManager.getInstance().choosePreviewSize(sizes, size, CAMERA_RATIO_SQUARE, 0);
    }

    @Override
    public float onChooseZoomFactor() {
        return 0;
    }

    @Override
    public void onAutoFocus(boolean b) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_face_link_photo:
                enterFaceGalleryActivity();
                break;
            case R.id.iv_face_link_switch_camera:
                AnalyticsTracker.onEvent(getContext(), "Facescan_switch", null);
                // Resets the accelerometer helper before the switch task is queued.
                if (accelerometerHelper != null) {
                    accelerometerHelper.resetParam();
                }

                switchable.set(false);
                executor.execute(switchCameraTask);
                switchable.set(true);
                break;
            case R.id.iv_face_star_switch:
                handleFaceStarSwitchClick();
                break;
            case R.id.iv_face_link_back:
                ((Activity) getContext()).finish();
                break;
            default:
                break;
        }
    }

    /**
     * Delivered on the main thread; it turns star mode on the same way a result page asking to
     * compare again does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceLinkAgainEvent(FaceLinkAgainEvent event) {
        compareStarAgain = true;
        setStarSwitchEnabled(true);
        hideRecordButton();
        resetStarCountdown();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onDoubleClick(MotionEvent event) {
        executor.execute(switchCameraTask);
        return true;
    }

    @Override
    public void onDrawReady() {
        mainHandler.post(drawReadyTask);
        mainHandler.postDelayed(resetFocusTask, 500);
        recorder.postToGl(() -> {
            if (effectCamera != null) {
                effectCamera.onFodderItemSelected(null);
                effectCamera.setFilterStyle(null);
                effectCamera.updateMakeupParam(null, 0f);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onFrameBack(AliyunImageInfo image, AliyunCameraInfo cameraInfo) {
        // The size of every frame updates previewWidth and previewHeight, even when the frame
        // isn't analysed.
        if (image == null) {
            return;
        }

        AliyunImageInfo.AliyunPlane[] planes = image.plane;
        previewWidth = planes[0].width;
        previewHeight = planes[0].height;

        // A frame is analysed only when connected, with no tip showing, no scale gesture,
        // detection ready and the face info complete.
        if (presenter != null && starTipDone && connected && scaleState == 0 && detectReady && !lackingFaceInfo) {
            presenter.setCameraInfo(cameraInfo);
            presenter.setPreviewSize(previewWidth, previewHeight);
            presenter.startHumanAction(cameraPreview, image);
            effectCamera.onFrameBack(image, cameraInfo);
        }
    }

    @Override
    public boolean onRecordButtonTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            recordButtonTouched.getAndSet(true);
            if (presenter != null) {
                presenter.setHumanActionEnable(true);
            }
        }
        return true;
    }

    @Override
    public void onScaleEnd() {
        scaleState = 0;
    }

    /**
     * @category 单双击的手势
     */
    @Override
    public boolean onSingleClick(float x, float y) {
        // A single tap moves focus to the tap point while the camera is open.
        if (recorder != null && cameraOpened.get()) {
            setFocusPoint((int) x, (int) y);
        }

        return true;
    }

    @Override
    public boolean onTouchOverlay(View v, MotionEvent event) {
        //在触摸点有多个人脸的情况下，进行人脸选择
        if (faceReports == null || faceCount <= 1) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectFaceAtPoint((int) event.getX(), (int) event.getY());
        }

        return true;
    }

    @Override
    public void onTextureDestroyed() {
        destroyOnGL();
    }

    @Override
    public int onTextureIdBack(int textureId, int width, int height, float[] matrix) {
        // Each texture goes through the effect camera, and the id it returns is what gets drawn.
        return effectCamera.onTextureIdBack(textureId, width, height, matrix);
    }

    @Override
    public boolean onZoomValueChanged(float f) {
        return false;
    }

    @Override
    public void openCamera() {
        LogUtils.e("CameraFragment", "scan openCamera");
        if (getContext() == null) {
            return;
        }

        mainHandler.post(() -> {
            // Face info is read again on every open, because it gates frame analysis and the scan
            // reset.
            lackingFaceInfo = UserInfoState.getInstance().lackingFaceInfo();
            checkLackUserInfo();

            canvasDrawer.clearCanvasDraw(overlaySurface);
            hideTrackingAnimation();
            showTipText(-1, -1, GONE);
        });

        openCameraAsync();
    }

    /**
     * 打开相机预览
     */
    public synchronized void openCameraAsync() {
        // Any pending retry is dropped, because this call attempts the start itself.
        LogUtils.e(TAG, "openCameraAsync isCameraOpened = " + cameraOpened.get());
        mainHandler.removeCallbacks(retryOpenTask);
        // Already open with a running preview means nothing to do. After a capture set
        // previewStopped, the preview starts again.
        if (cameraOpened.getAndSet(true) && !previewStopped) {
            return;
        }

        switchable.set(false);
        if (effectCamera != null) {
            // Face shaping and synchronised effects are turned off on the effect camera before the
            // preview starts.
            effectCamera.setEnableFaceShape(false);
            effectCamera.setNeedSynchronized(false);
        }

        //通过人脸消息提醒数量检测是否切换至前置
        if (FaceMessageRemindManager.getInstance().getFaceMessageRemindCount() > 0) {
            cameraType = CameraType.FRONT;
        } else {
            cameraType = RBApplication.getInstance().getCameraType();
        }

        // The camera is set first, so that startPreview opens the chosen one.
        recorder.setCamera(cameraType);
        try {
            recorder.startPreview();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            // Clearing the flag lets the delayed retry get past the guard above and try
            // startPreview again. previewStopped and switchable keep their values until a start
            // succeeds.
            cameraOpened.set(false);
            mainHandler.postDelayed(retryOpenTask, RESTART_TO_DETECT_DELAY);
            return;
        }
        // Only a successful start reaches here, so the presenter and the application store only a
        // camera that is really open.
        presenter.setCameraType(cameraType);
        RBApplication.getInstance().setCameraType(cameraType);
        switchable.set(true);
        previewStopped = false;
    }

    @Override
    public void setConnectStatus(boolean isConnected) {
        connected = isConnected;
    }

    @Override
    public void setRecordButtonVisible(boolean visible) {
        if (recordButton != null) {
            recordButton.setVisibility(GONE);
        }
    }

    @Override
    public void showBlackListView(boolean isBlackListed, String refId) {
        //防止activity已经被关闭
        if (isViewInvalid()) {
            return;
        }

        AnalyticsTracker.recordBlackListJudgeTime(false);
        if (isBlackListed) {
            ToastUtils.show(getContext(), getResources().getString(R.string.opreation_dinied_alert), Toast.LENGTH_SHORT);
            showInitialView("", "");
        } else {
            navigateToLabelRegister(refId);
        }
    }

    @Override
    public void showFaceAttribute(FaceAttributeBean faceAttributeBean) {
        if (isViewInvalid()) {
            return;
        }

        post(() -> {
            AnalyticsTracker.recordGetFaceAttributeTime(false);
            hideAreaView();
        });
        faceAttribute = faceAttributeBean;
        if (faceReports == null || faceCount != 1 || starSwitchEnabled) {
            return;
        }
        canvasDrawer.drawSingleFaceRect(previewWidth, previewHeight, singleFaceRect, overlaySurface, cameraOpened.get(), faceAttribute.getEmotion());
    }

    @Override
    public void showIdentifyView(boolean isYourSelf) {
        LogUtils.e(TAG, "showIdentifyView isYourSelf = " + isYourSelf);
        if (isViewInvalid()) {
            return;
        }

        AnalyticsTracker.recordFaceComparisonTime(false);
        if (presenter != null) {
            if (isYourSelf) {
                navigateToSelfLabel(null);
            } else {
                AnalyticsTracker.recordSearchDBTime(true);
                presenter.searchFaceFromLibrary(remoteFaceUrl, faceImageBase64);
            }
        }
    }


    @Override
    public void showInitialView(String errorCode, String errorMessage) {
        LogUtils.e(TAG, "errorCode =" + errorCode);
        if (isViewInvalid()) {
            return;
        }

        post(() -> {
            // An empty code, or any code other than 20013 and 20018, shows errorMessage or the
            // generic error text; 20018 shows its own string; 20013 shows nothing.
            if (TextUtils.isEmpty(errorCode) || (!errorCode.equals("20013") && !errorCode.equals("20018"))) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    ToastUtils.show(RBApplication.getInstance(), errorMessage, Toast.LENGTH_SHORT, Gravity.CENTER);
                } else {
                    ToastUtils.show(RBApplication.getInstance(), getResources().getString(R.string.face_link_system_error_text), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            } else if (!TextUtils.isEmpty(errorCode) && errorCode.equals("20018")) {
                ToastUtils.show(RBApplication.getInstance(), getResources().getString(R.string.face_search_political_people_error), Toast.LENGTH_SHORT, Gravity.CENTER);
            }

            restartCamera();
        });
    }

    @Override
    public void showNextView(List<UserFaceSearchBean> bean) {
        if (isViewInvalid()) {
            return;
        }

        AnalyticsTracker.recordSearchDBTime(false);
        if (presenter != null) {
            if (bean != null && bean.size() != 0) {

                // uid is fixed to the first non-zero result, and each pass compares that uid with
                // the user's own uid. For example, results 0, 42, 7 with an own uid of 7 keep uid
                // at 42 and ask about blacklisting 42.
                long uid = 0;
                boolean isShowTipOfSelf = false;
                for (UserFaceSearchBean item : bean) {
                    if (item.getUid() == 0) {
                        continue;
                    }

                    if (uid == 0) {
                        uid = item.getUid();
                        isShowTipOfSelf = item.isFaceDetectDisable();
                    }

                    if (uid == Long.parseLong(UserManager.getInstance().getUid())) {
                        navigateToSelfLabel(null);
                        return;
                    }
                }

                if (uid > 0) {

                    // A found user who has turned face detection off is not shown; the scan
                    // restarts with an error tip.
                    if (isShowTipOfSelf) {
                        showInitialView("", getResources().getString(R.string.scan_me_error_tip));
                        return;
                    }

                    AnalyticsTracker.recordBlackListJudgeTime(true);
                    presenter.fetchUserIsBlack(uid);
                } else {
                    // Reached when every result has uid 0, or when the list is empty.
                    restartWithVerifyTip();
                }
            } else {
                restartWithVerifyTip();
            }
        }
    }

    @Override
    public void showNoFaceView() {
        LogUtils.i(TAG, "showNoFaceView...");
        post(() -> {
            if (isViewInvalid()) {
                return;
            }

            if (faceCount > 0) {
                return;
            }

            showTipText(R.string.face_link_live_search_no_face, R.color.white, VISIBLE);

            //开启了全员大头贴，未检测到人脸
            if (starSwitchEnabled && starCountdown <= 0) {
                ToastUtils.show(getContext(), R.string.detect_face_none_face, Toast.LENGTH_SHORT);
                resetStarCountdown();
            }

            canvasDrawer.clearCanvasDraw(overlaySurface);

            resetScanState();
            setHumanActionDetectEnable(true);
        });
    }

    @Override
    public void showTrackView(byte[] data, FaceDetectionReport[] arrayFace) {
        LogUtils.e(TAG, "accelerometerStatus = " + AccelerometerHelper.getStatus() + ", this = " + this + " arrayFace = " + arrayFace);
        if (isViewInvalid()) {
            return;
        }

        //正在倒计时，不进行人脸识别
        if (starSwitchEnabled && starCountdown > 0) {
            // Only the first tracked frame at a full count starts the countdown; later frames are
            // dropped until it reaches zero.
            if (starCountdown == COMPARE_STAR_COUNT_DOWN) {
                tickCountdown();
            }
            return;
        }

        // Frames are only used when the accelerometer helper reports status 1; otherwise a hint
        // asks the user to hold still and detection is enabled again.
        if (data != null && AccelerometerHelper.getStatus() == 1) {
            if (isViewInvalid()) {
                return;
            }

            faceReports = arrayFace;
            // The count comes from the front-face helper and can differ from faceReports.length.
            faceCount = FaceRectDrawer.getInstance().getFrontFaceCount(faceReports);

            hideLiveDetectView();

            post(() -> {
                if (starSwitchEnabled) {
                    showRingAnimation();   //显示动画
                }
            });

            direction = CameraAccelerometer.getDirection();
            // No front face: the rects are drawn, the fading hint is shown and detection goes on.
            if (faceCount == 0) {
                Rect[] rects = FaceRectDrawer.getInstance().getRectFromFace(faceReports);
                canvasDrawer.processMultipleScanDataToImage(data, rects, previewWidth, previewHeight, cameraType, overlaySurface, cameraOpened.get(), starSwitchEnabled);

                post(() -> {
                    if (cameraType == CameraType.FRONT) {
                        showTipTextAnimated(R.string.face_link_live_search_no_face, R.color.white);
                    } else {
                        showTipTextAnimated(R.string.face_link_live_back_no_face, R.color.white);
                    }

                    if (starSwitchEnabled && starCountdown <= 0) {
                        ToastUtils.show(getContext(), R.string.detect_face_none_face, Toast.LENGTH_SHORT);
                        resetStarCountdown();
                    }
                    setHumanActionDetectEnable(true);
                });
            } else if (faceCount == 1) {
                post(() -> showTipText(-1, -1, GONE));

                // One face: the preview is stopped to keep this frame, and previewStopped lets the
                // next open restart it.
                switchable.set(false);
                if (recorder != null) {
                    recorder.stopPreview();
                    previewStopped = true;
                }
                switchable.set(true);

                singleFaceRect = FaceRectDrawer.getInstance().getFaceRectByCameraPosition(cameraType, previewWidth, previewHeight, faceReports[0].rect);

                scanImagePath = canvasDrawer.processSingleScanDataToImage(data, singleFaceRect, previewWidth, previewHeight, cameraType, overlaySurface, cameraOpened.get(), 2.0f, direction, starSwitchEnabled);
                // The upload base64 is encoded from the raw frame at quality 80, while the saved
                // image uses a 2.0 scale around the face.
                faceImageBase64 = ImageUtil.decodeImageToBase64(data, cameraType, previewWidth, previewHeight, previewWidth, previewHeight, direction, 80);

                if (presenter != null) {
                    presenter.startAttributeFormFace(0);
                    presenter.uploadPicture(scanImagePath, faceImageBase64);
                }
            } else {
                // Several faces: the frame is frozen so the user can tap one face.
                switchable.set(false);

                //停止识别
                if (recorder != null) {
                    recorder.stopPreview();
                    previewStopped = true;
                }

                switchable.set(true);

                post(() -> {
                    if (starSwitchEnabled) {
                        showTipText(-1, -1, GONE);
                    } else {
                        showTipText(R.string.face_link_live_choose_face, R.color.white, VISIBLE);
                    }
                });

                Rect[] rects = FaceRectDrawer.getInstance().getRectFromFace(faceReports);
                //存储图片并画矩形框
                scanImagePath = canvasDrawer.processMultipleScanDataToImage(data, rects, previewWidth, previewHeight, cameraType, overlaySurface, cameraOpened.get(), starSwitchEnabled);
                // The direction is stored in arg1, so the auto-selection cuts with the rotation of
                // this frame.
                Message message = mainHandler.obtainMessage();
                message.what = ENTER_AREA_SELECT;
                message.arg1 = direction;
                // Star mode picks a face at once; otherwise the user has DETECT_DURATION ms to tap
                // a face before one is picked.
                if (starSwitchEnabled) {
                    mainHandler.sendMessage(message);
                } else {
                    mainHandler.sendMessageDelayed(message, DETECT_DURATION);
                }
            }
        } else {
            if (isViewInvalid()) {
                return;
            }

            post(() -> {
                showTipText(R.string.face_link_live_search_has_face, R.color.white, VISIBLE);
                setHumanActionDetectEnable(true);
            });
        }
    }

    @Override
    public void showUploadUrl(String url) {
        if (isViewInvalid()) {
            return;
        }

        remoteFaceUrl = url;
        post(() -> {
            AnalyticsTracker.recordScanUploadAvatarTime(false);
            AnalyticsTracker.recordFaceComparisonTime(true);
            //隐藏透底surfaceview
            overlaySurface.setVisibility(GONE);
            showRingAnimation();
        });

        if (presenter != null) {
            presenter.startIdentifyAction(remoteFaceUrl, UserManager.getInstance().getFaceId(), faceImageBase64);
        }
    }

    /**
     * 由切面检查用户信息是否完善
     */
    @Tracked(event = "FaceScan")
    private void checkLackUserInfo() {
    }

    /**
     * 星标人脸开关点击
     */
    @Tracked(event = "FaceScan")
    private void handleFaceStarSwitchClick() {
        // The switch is disabled during the toggle, and showAreaView then hides or shows the area
        // hint to match the new mode.
        starSwitchView.setEnabled(false);
        setStarSwitchEnabled(!starSwitchEnabled);
        showAreaView();
        starSwitchView.setEnabled(true);
    }

    @Tracked(event = "FaceScan")
    private void enterFaceGalleryActivity() {

        // Opening the gallery turns off the photo tip for good and hides it now; the current star
        // mode is passed on.
        AnalyticsTracker.onEvent(getContext(), "facescan_album", null);
        AnalyticsTracker.onUTPageClick("Page_LANFaceCamera", "face_album");
        PreferenceUtils.getInstance().putBoolean("key_show_scan_photo_tip", false);
        photoTipsView.setVisibility(GONE);
        RBActivityLauncherUtils.enterFaceGalleryActivity(true, starSwitchEnabled);
    }

    private int findFaceIndex(Rect rect) {
        // Returns the index of the first report whose rect fits inside the given rect; a null
        // rect, or no match, gives 0.
        if (rect == null) {
            return 0;
        }
        int faceCount = faceReports.length;
        for (int i = 0; i < faceCount; i++) {
            if (rect.contains(faceReports[i].rect)) {
                return i;
            }
        }
        return 0;
    }
}
