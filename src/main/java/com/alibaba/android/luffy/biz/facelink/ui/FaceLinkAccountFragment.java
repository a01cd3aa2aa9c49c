/*
 * Runs a face-scan screen: it tracks a face from the front camera, counts down, runs a liveness
 * check, then either logs an existing user in or gathers face attributes, a server face search and
 * an upload before it submits face info. The presenter does the detection and network work and
 * reports back through the LivenessView callbacks, so most callbacks check the paused flag and
 * move to the UI thread. A main-looper handler drives the countdown, status text and login
 * completion, while ready flags join results that can arrive in either order. onResume starts a
 * fresh attempt and onPause cancels pending work.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.account.model.AvatarStatusBean;
import com.alibaba.android.luffy.biz.account.model.UserEvaluationBean;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraAccelerometer;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.EffectCameraFacade;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.facelink.presenter.FaceLinkPresenter2;
import com.alibaba.android.luffy.biz.facelink.widget.CircleProgressView;
import com.alibaba.android.luffy.biz.facelink.widget.FaceDegradeDialogs;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.r2.privacy.AvatarImpressionManager;
import com.alibaba.android.luffy.r2.privacy.LightSensorManager;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.camera2.AliyunCameraHelper;
import com.alibaba.android.luffy.camera2.FramePreviewListener;
import com.alibaba.android.luffy.facelink.view.FaceLinkContract;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.luffy.face.LabelAnimations;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.luffy.tools.AccelerometerHelper;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.SystemUiHelper;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.AppUpdateDialog;
import com.alibaba.android.luffy.widget.dialog.UpdateFaceDialog;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.ImageDiskCache;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.facebook.drawee.view.SimpleDraweeView;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.net.FaceDetectionNet;

import java.util.ArrayList;
import java.util.List;

/**
 * 生物识别登录
 */
public class FaceLinkAccountFragment extends BaseFragment implements View.OnClickListener, FramePreviewListener, FaceLinkContract.LivenessView, CameraPreview.PreviewListener {

    private static final String TAG_LOG = "FaceLinkAccountFragment";
    /**
     * Message codes for the handler below. The status-text message carries the note and sub-note
     * string resources in arg1 and arg2.
     */
    private static final int MSG_STATUS_TEXT = 0x10;
    private static final int MSG_COUNT_DOWN = 0x11;

    private static final int MSG_LOGIN_SUCCESS = 0x12;

    /**
     * Delay before the login-success message is handled once face-id identification succeeds.
     */
    private static final int DELAY_MS_DEFAULT = 100;
    /**
     * Starting value of the countdown. The handler lowers it once a second and starts liveness at
     * zero, so liveness begins about three seconds after the first tracked face.
     */
    private static final int COUNT_DOWN_SECONDS = 3;

    private FrameLayout faceAreaLayout;
    private ImageView scanImageView;
    private Bitmap scanBitmap;

    private ImageView originFrameView;
    private Bitmap originFrameBitmap;

    private CircleProgressView progressView;

    /**
     * Set by the first tracked-face callback, which starts the countdown. A later tracked frame
     * skips the countdown and starts liveness directly. resetViews clears it.
     */
    private boolean faceTracked;

    private ImageView countDownBgView;
    private TextView countDownText;

    private int countDown;

    /**
     * Local file of the captured face image. The worker thread in showDetectResult or the debug
     * path in showTrackView writes it. Attribute detection reads it, the upload uses it, and it is
     * deleted after upload and again after the search result is processed.
     */
    private String imagePath;
    /**
     * Set by showUploadUrl and sent as the eighth entry of the face-info list in submitFaceInfo.
     * resetViews clears it.
     */
    private String uploadUrl;
    private String base64Image;

    private boolean paused;
    /**
     * Reported with the face attributes. Only the value "male" maps to "M" in submitFaceInfo; any
     * other value, null included, maps to "F".
     */
    private String gender;
    private int attributeType;
    /**
     * attributeReady joins with uploadReady for login types 11, 14 and 15, and with nextViewReady
     * for the other types. Whichever result arrives second sees both flags set, clears them and
     * runs processFaceSearchResult once.
     */
    private boolean attributeReady;
    private boolean nextViewReady;
    private boolean uploadReady;

    /**
     * Face-search results from showNextView. Only the first entry is read. Null or empty means no
     * match was found.
     */
    private List<UserFaceSearchBean> searchResults;
    /**
     * Attribute labels by position: index 0 shows in the age view, 1 in the score view, 2 in the
     * expression view and 3 in the feeling view. Both the label animation and submitFaceInfo need
     * at least four entries.
     */
    private List<String> attributeLabels;

    /**
     * Face reports and a private copy of the frame bytes from the latest tracked frame.
     * showDetectResult uses them later to run attribute detection on the raw frame when the saved
     * image file cannot be decoded.
     */
    private FaceDetectionReport[] trackReports;

    private LinearLayout loginInfoLayout;
    private SimpleDraweeView loginAvatarView;
    private TextView loginNameView;
    /**
     * Read from the fragment arguments under "extra_face_identify", with 0 when absent. It picks
     * the text, the analytics events, which readiness flag joins with attributeReady, and what
     * happens after three liveness failures.
     */
    private int loginType;

    /**
     * Created only in develop modes 1 and 2. Its listener stores an action code in debugAction,
     * and action 1 makes showTrackView bypass liveness.
     */
    private AccelerometerHelper developPanel;

    private View contentView;
    private View rootView;
    private ImageView circleFrameView;

    private TranslateAnimation scanAnimation;

    private Bitmap darkFrameBitmap;
    private Bitmap lightFrameBitmap;

    private TextView noteText;
    private TextView subNoteText;
    private TextView loginByPhoneView;
    private TextView lightTipView;
    private TextView updateTipView;

    private TextView ageText;
    private TextView scoreText;
    private TextView expressionText;
    private TextView feelingText;

    private SimpleDraweeView impressionOneView;
    private SimpleDraweeView impressionTwoView;
    private SimpleDraweeView impressionThreeView;
    private SimpleDraweeView impressionFourView;

    /**
     * Holds exactly the four impression views in display order, filled by initAttributeViews.
     * showImpressionTask indexes into it, which is why it trims the avatar list to four entries.
     */
    private List<SimpleDraweeView> impressionViews = new ArrayList<>();

    private List<AvatarStatusBean> avatarList;

    private AliyunCameraHelper cameraHelper;
    private FaceLinkPresenter2 presenter;
    private CameraPreview cameraPreview;

    private int debugAction = 0;

    /**
     * brightMode mirrors the current light-sensor choice. liveDetectStarted stops startCountDown
     * from scheduling ticks while liveness runs. frameProcessingEnabled gates onFramePreview and
     * is only switched on after the autofocus task has run.
     */
    private boolean brightMode;
    private boolean liveDetectStarted;
    private boolean frameProcessingEnabled;
    /**
     * Set through setCameraPermission. openCamera does nothing while it is false, so
     * resetDetection in onResume opens no camera until permission has been reported.
     */
    private boolean cameraPermissionGranted;
    /**
     * Reused buffer for the tracked frame. It is reallocated only when the frame length changes.
     */
    private byte[] trackBytes;

    /**
     * countFailureEnabled is cleared by a positioning tip so that the next liveness failure is not
     * counted. failedCount counts failures up to three, then the degrade path runs and the count
     * resets.
     */
    private boolean countFailureEnabled = true;
    private int failedCount;

    /**
     * Fades the four attribute labels in at 0, 200, 400 and 600 ms. It does nothing unless at
     * least four labels exist, because each post reads a fixed index.
     */
    private Runnable showLabelsTask = new Runnable() {
        @Override
        public void run() {
            if (attributeLabels == null || attributeLabels.size() < 4) {
                return;
            }
            handler.post(() -> LabelAnimations.showLabelAnimation(ageText, attributeLabels.get(0), null, 400));
            handler.postDelayed(() -> LabelAnimations.showLabelAnimation(scoreText, attributeLabels.get(1), null, 400), 200);
            handler.postDelayed(() -> LabelAnimations.showLabelAnimation(expressionText, attributeLabels.get(2), null, 400), 400);
            handler.postDelayed(() -> LabelAnimations.showLabelAnimation(feelingText, attributeLabels.get(3), null, 400), 600);
        }
    };

    private Runnable showImpressionTask = new Runnable() {
        @Override
        public void run() {
            // Fewer than one avatar means nothing to show. More than four are cut to the first
            // four, since only four impression views exist.
            if (avatarList == null || avatarList.size() <= 0) {
                return;
            }

            int offset = 0;
            if (avatarList.size() > 4) {
                avatarList = avatarList.subList(0, 4);
            }
            for (int i = 0; i < avatarList.size(); i++) {
                final int index = i;
                // Each avatar animates 200 ms after the previous one: 0, 200, 400 and 600 ms for
                // four avatars. index is copied to a final local so the lambda can capture it.
                handler.postDelayed(() -> LabelAnimations.showLabelAnimation(impressionViews.get(index), null, avatarList.get(index), 400), offset);
                offset += 200;
            }
        }
    };

    /**
     * Posted 2500 ms after the success screen appears. It records whether the face search found
     * any face id, then submits the collected face info. onPause removes it.
     */
    private Runnable onDetectSuccessTask = new Runnable() {
        @Override
        public void run() {
            if (searchResults == null || searchResults.isEmpty()) {
                RegPathTracker.getInstance().setFaceIDExist(false);
            } else {
                RegPathTracker.getInstance().setFaceIDExist(true);
            }
            submitFaceInfo();
        }
    };

    /**
     * Version for the impression path. It is reached only after the search returned a face, so
     * face-id existence is recorded as true unconditionally.
     */
    private Runnable onImpressionSuccessTask = () -> {
        RegPathTracker.getInstance().setFaceIDExist(true);
        submitFaceInfo();
    };
    /**
     * Resource id of the note text now on screen, or -1 for none. Status messages with the same
     * note id are dropped so the fade animation does not restart. resetViews and onPause set it
     * back to -1.
     */
    private int lastStatusTextRes = -1;
    /**
     * Bound to the main looper, so its messages and posted runnables always touch views on the UI
     * thread, even when they are sent from presenter callbacks on other threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    // Trace from 3: the first tick shows 2, the second shows 1, and the third sees
                    // 1, drops to 0, hides the countdown and starts liveness. The other branch
                    // schedules the next tick one second later.
                    if (countDown <= 1) {
                        countDown--;
                        countDownText.setText(String.valueOf(countDown));
                        handler.removeMessages(MSG_COUNT_DOWN);
                        countDownText.setVisibility(View.GONE);
                        countDownBgView.setVisibility(View.GONE);
                        startLiveDetect();
                    } else {
                        countDown--;
                        countDownText.setText(String.valueOf(countDown));
                        countDownBgView.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                    }
                    break;
                case MSG_STATUS_TEXT:
                    // Only arg1, the note resource, is compared, so a new sub-note with the same
                    // note is ignored.
                    if (msg.arg1 == lastStatusTextRes) {
                        break;
                    }
                    LabelAnimations.textAlphaHideAnimation(noteText, 600);
                    LabelAnimations.textAlphaHideAnimation(subNoteText, 600);
                    noteText.setText(getResources().getString(msg.arg1));
                    subNoteText.setText(getResources().getString(msg.arg2));
                    LabelAnimations.textAlphaShowAnimation(noteText, 600);
                    LabelAnimations.textAlphaShowAnimation(subNoteText, 600);
                    lastStatusTextRes = msg.arg1;
                    break;
                case MSG_LOGIN_SUCCESS:
                    // Saves the login token and marks the fast login before routing to the main
                    // screen from the top activity, then finishes the host activity if it is still
                    // valid.
                    UserManager.getInstance().saveTokenByLogin();
                    UserManager.getInstance().onFastLoggedIn();
                    Activity activity = ActivityStack.getInstance().getTopActivity();
                    if (activity != null) {
                        RBActivityLauncherUtils.enterMainActivityFromLogin(ActivityStack.getInstance().getTopActivity(), 0, false);
                    }
                    if (!isInvalidActivity()) {
                        getActivity().finish();
                    }
                    break;
            }
        }
    };

    /**
     * Posted one second after the preview starts. It focuses at the centre of the preview, then
     * enables frame processing. Even if focusing throws, the flag is still set, so detection never
     * stays blocked.
     */
    private Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            LogUtils.e(TAG_LOG, "AutoFocus...");
            try {
                if (cameraHelper != null) {
                    cameraHelper.setFocus(cameraPreview.getWidth() / 2, cameraPreview.getHeight() / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //在对焦后重新启动动作检测
            frameProcessingEnabled = true;
        }
    };

    /**
     * Shared success screen. It hides the progress ring, stops the scan sweep, shrinks the face
     * area to 38% over 600 ms, shows the attribute labels after 400 ms and submits face info after
     * 2500 ms.
     */
    private void showDetectSuccess() {
        progressView.beginContinue(false);
        progressView.setValue(0);
        sendStatusText(R.string.face_detect_success_text, R.string.face_detect_success_sub_text);
        progressView.setVisibility(View.GONE);
        cancelScanAnimation();
        AnimationHelper.faceLinkAreaScaleAnimation(faceAreaLayout, 1.f, 0.38f, 600);
        handler.postDelayed(showLabelsTask, 400);
        handler.postDelayed(onDetectSuccessTask, 2500);
    }

    /**
     * Runs on the worker thread. If the saved image decodes, face detection runs on its RGBA bytes
     * and attributes are taken from that result. Otherwise it falls back to the raw preview frame,
     * with the input angle worked out from the camera orientation and facing.
     */
    private void startAttributeDetection(byte[] frameData, FaceDetectionReport[] reports) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            int width = cameraHelper.getPreviewSize()[0];
            int height = cameraHelper.getPreviewSize()[1];
            boolean isFront = cameraHelper.getCameraPosition() == Camera.CameraInfo.CAMERA_FACING_FRONT;
            int angle = FaceVerifyHelper.getInstance().getInputAngle(cameraHelper.getCameraInfo().getOrientation(), 1, isFront);
            presenter.startAttributeFormFace(frameData, angle, width, height, 1, reports, 0);
        } else {
            byte[] bytes = ImageUtil.translateBitmapToByte(bitmap);
            FaceVerifyHelper.getInstance().faceDetect(bytes, FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_RGBA8888, bitmap.getWidth(), bitmap.getHeight());
            presenter.startAttributeFormFace(0);
        }

    }

    /**
     * Loads the impression data into the shared manager. Without avatars it falls back to the
     * plain success screen. With avatars it builds a sub-note from the label, score and comment
     * counts, including only the counts above zero.
     */
    private void showImpressionResult(String json) {
        AvatarImpressionManager.getInstance().fetchImpression(json);
        avatarList = AvatarImpressionManager.getInstance().getAvatarList();
        if (avatarList == null || avatarList.size() <= 0) {
            showDetectSuccess();
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.face_impression_receive_text));
        if (AvatarImpressionManager.getInstance().getLabelCount() > 0) {
            sb.append(String.format(getResources().getString(R.string.face_impression_label_count), AvatarImpressionManager.getInstance().getLabelCount()));
            sb.append(" ");
        }
        if (AvatarImpressionManager.getInstance().getScoreCount() > 0) {
            sb.append(String.format(getResources().getString(R.string.face_impression_score_count), AvatarImpressionManager.getInstance().getScoreCount()));
            sb.append(" ");
        }
        if (AvatarImpressionManager.getInstance().getCommentCount() > 0) {
            sb.append(String.format(getResources().getString(R.string.face_impression_comment_count), AvatarImpressionManager.getInstance().getCommentCount()));
        }

        progressView.beginContinue(false);
        progressView.setValue(0);
        LabelAnimations.textAlphaHideAnimation(noteText, 600);
        LabelAnimations.textAlphaHideAnimation(subNoteText, 600);
        // Text is set directly instead of through sendStatusText, so lastStatusTextRes is updated
        // by hand to keep the deduplication in the handler accurate.
        noteText.setText(getResources().getString(R.string.face_detect_success_impression_text));
        subNoteText.setText(sb.toString());
        LabelAnimations.textAlphaShowAnimation(noteText, 600);
        LabelAnimations.textAlphaShowAnimation(subNoteText, 600);
        lastStatusTextRes = R.string.face_detect_success_impression_text;
        progressView.setVisibility(View.GONE);
        cancelScanAnimation();
        AnimationHelper.faceLinkAreaScaleAnimation(faceAreaLayout, 1.f, 0.38f, 600);
        handler.postDelayed(showImpressionTask, 400);
        handler.postDelayed(onImpressionSuccessTask, 2500);
    }

    private void initDevelopPanel() {
        int mode = RBApplication.getInstance().getDevelopMode();
        // Develop modes 1 and 2 enable the debug panel, and the same check guards it in onResume,
        // onPause, onDoubleTap and showTrackView.
        if (mode == 2 || mode == 1) {
            developPanel = new AccelerometerHelper(getActivity());
            developPanel.setListener(action -> debugAction = action);
        }
    }

    private void initFaceViews() {
        faceAreaLayout = contentView.findViewById(R.id.fl_face_link_area);
        scanImageView = contentView.findViewById(R.id.iv_face_link_new_scan);
        originFrameView = contentView.findViewById(R.id.iv_face_link_new_origin_frame);
        progressView = contentView.findViewById(R.id.iv_face_link_new_progress);
        // The static frame starts fully visible and the progress ring fully transparent. The
        // liveness start animation later cross-fades between them.
        originFrameView.setAlpha(1.f);
        progressView.setAlpha(0.f);
    }

    private void initAttributeViews() {
        ageText = contentView.findViewById(R.id.tv_attribute_face_age);
        scoreText = contentView.findViewById(R.id.tv_attribute_face_score);
        expressionText = contentView.findViewById(R.id.tv_attribute_expression);
        feelingText = contentView.findViewById(R.id.tv_attribute_feeling);
        impressionOneView = contentView.findViewById(R.id.sd_face_impression_one);
        impressionViews.add(impressionOneView);
        impressionTwoView = contentView.findViewById(R.id.sd_face_impression_two);
        impressionViews.add(impressionTwoView);
        impressionThreeView = contentView.findViewById(R.id.sd_face_impression_three);
        impressionViews.add(impressionThreeView);
        impressionFourView = contentView.findViewById(R.id.sd_face_impression_four);
        impressionViews.add(impressionFourView);
    }

    private void initCamera() {
        cameraHelper = new AliyunCameraHelper();
        cameraHelper.setSurfaceTexture(cameraPreview);
        // Height is width times 4/3 in integer math, so a width of 720 gives 960.
        cameraHelper.initAliyunCamera(CameraParamsManager.getInstance().getVideoWidth(), CameraParamsManager.getInstance().getVideoWidth() * 4 / 3);
        cameraHelper.setCameraListener(this);
        cameraHelper.setCameraType(CameraType.FRONT);//默认前置摄像头

        // The presenter is created with the camera helper it drives, so initNoteViews and
        // initLoginViews, which call the presenter, must run after this method.
        presenter = new FaceLinkPresenter2(this, cameraHelper);

        EffectCameraFacade faceRenderUtil = new EffectCameraFacade(getActivity(), cameraHelper.getAliyunRecorder(), cameraPreview, null);
        faceRenderUtil.setEnableFaceShape(false);
        cameraHelper.setFaceRenderUtils(faceRenderUtil);
    }

    private void initCountDownViews() {
        countDownBgView = contentView.findViewById(R.id.iv_face_link_count_down_bg);
        countDownText = contentView.findViewById(R.id.tv_face_link_count_down);
    }

    private void initNoteViews() {
        noteText = contentView.findViewById(R.id.tv_face_link_note);
        subNoteText = contentView.findViewById(R.id.tv_face_link_sub_note);
        noteText.setText(R.string.face_detect_start_text);
        subNoteText.setText(R.string.face_detect_start_sub_text);
        if (presenter != null) {
            presenter.initLiveDetect();
        }
    }

    private void initLoginViews() {
        loginInfoLayout = contentView.findViewById(R.id.ll_face_link_login_info);
        loginAvatarView = contentView.findViewById(R.id.iv_face_link_login_avatar);
        loginNameView = contentView.findViewById(R.id.tv_face_link_login_name);
        // getArguments must be non-null here. resetViews reads the same arguments again on every
        // reset.
        loginType = getArguments().getInt("extra_face_identify", 0);
        if (presenter != null) {
            presenter.setActivityPath(loginType);
        }
        if (loginType == 13)//已登录用户扫脸
        {
            updateTipView.setVisibility(View.GONE);
            loginInfoLayout.setVisibility(View.VISIBLE);
            loginAvatarView.setImageURI(UserManager.getInstance().getUserAvatar());
            loginNameView.setText(UserManager.getInstance().getUserName());
            loginByPhoneView.setText(getResources().getString(R.string.login_by_mobile_text));
        } else {
            updateTipView.setVisibility(View.VISIBLE);
            loginInfoLayout.setVisibility(View.GONE);
            // Login types 11, 14 and 15 always show the alternate-login text. The other non-13
            // types hide it, keeping its space, when "extra_face_link_hide_phone" is true.
            if (loginType == 11 || loginType == 14 || loginType == 15) {
                loginByPhoneView.setVisibility(View.VISIBLE);
                loginByPhoneView.setText(getResources().getString(R.string.login_by_old_account_text));
            } else{
                if (getArguments().getBoolean("extra_face_link_hide_phone", false)) {
                    loginByPhoneView.setVisibility(View.INVISIBLE);
                } else {
                    loginByPhoneView.setVisibility(View.VISIBLE);
                    loginByPhoneView.setText(getResources().getString(R.string.login_by_old_account_text));
                }
            }

            // Login start time is recorded only for types other than 13.
            UserManager.getInstance().setBeginLoginTime(System.currentTimeMillis());
            LogUtils.i("loadTime", "MobclickAgentUtil.recordRegisterTime(true)");
        }
    }

    private void initRootViews() {
        rootView = contentView.findViewById(R.id.face_link_new_root_view);
        circleFrameView = contentView.findViewById(R.id.face_link_circle_frame);
        lightTipView = contentView.findViewById(R.id.tv_face_link_light_tip);
        loginByPhoneView = contentView.findViewById(R.id.tv_login_by_phone);
        updateTipView = contentView.findViewById(R.id.tv_update_face_tips);
        loginByPhoneView.setOnClickListener(this);
        cameraPreview = contentView.findViewById(R.id.face_link_new_surface);
        cameraPreview.setListener(this);
    }

    @Override
    protected void onContentViewCreated(View rootView) {
        contentView = rootView;
        initRootViews();
        initCamera();
        initNoteViews();
        initFaceViews();
        initAttributeViews();
        initLoginViews();
        initCountDownViews();
        initDevelopPanel();
    }

    /**
     * Synchronized with openCamera so that a start and a stop of the preview never interleave.
     */
    public synchronized void closeCamera() {
        if (cameraHelper != null) {
            cameraHelper.stopPreview();
        }
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();
        // Each bitmap is loaded only when missing or invalid, so a view recreated after
        // onDestroyView recycled the bitmaps gets fresh copies.
        if (!ImageUtil.isValidBitmap(scanBitmap) && scanImageView != null) {
            scanBitmap = ImageUtil.createBmpByResId(getResources(), R.drawable.ico_scan_net);
            scanImageView.setImageBitmap(scanBitmap);
        }

        if (!ImageUtil.isValidBitmap(darkFrameBitmap) && circleFrameView != null) {
            darkFrameBitmap = ImageUtil.createBmpByResId(getResources(), R.drawable.ico_face_surface_frame);
            circleFrameView.setImageBitmap(darkFrameBitmap);
        }

        if (!ImageUtil.isValidBitmap(originFrameBitmap) && originFrameView != null) {
            originFrameBitmap = ImageUtil.createBmpByResId(getResources(), R.drawable.ico_face_link_frame);
            originFrameView.setImageBitmap(originFrameBitmap);
        }
    }

    private void processFaceSearchResult() {
        // Runs 200 ms later on the main thread, because its callers may be on other threads. The
        // local image is deleted first, before the paused check, so the file is removed even when
        // the result is then ignored.
        handler.postDelayed(() -> {
            RainbowFileUtil.deleteFileByPath(imagePath);
            if (paused || isInvalidActivity()) {
                return;
            }

            if (searchResults == null || searchResults.isEmpty()) {
                showDetectSuccess();
                return;
            }

            UserFaceSearchBean searchBean = searchResults.get(0);
            RegPathTracker.getInstance().setFaceIDExist(true);
            // A first match with uid 0 carries no user, so impressions are fetched by face id and
            // the flow continues in showImpressionView. A match with a user goes straight to the
            // success screen.
            if (searchBean.getUid() == 0) //没有用户信息,需要获取impression(印象)
            {
                if (presenter != null) {
                    presenter.fetchImpression(searchBean.getFaceId());
                }
                RegPathTracker.getInstance().setUserIDExist(false);
            } else //有用户,则向服务器提交人脸信息
            {
                showDetectSuccess();
            }
        }, 200);
    }

    /**
     * Entry point for the attribute result. Whichever join flag is needed for this login type must
     * also be set, and both are cleared before processing so a repeated callback cannot run the
     * search handling twice.
     */
    private void checkReadyToSearch() {
        if (loginType == 14 || loginType == 11 || loginType == 15) {
            if (attributeReady && uploadReady) {
                attributeReady = false;
                uploadReady = false;
                processFaceSearchResult();
            }
        } else {
            if (attributeReady && nextViewReady) {
                attributeReady = false;
                nextViewReady = false;
                processFaceSearchResult();
            }
        }
    }

    private void cancelScanAnimation() {
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
    }

    /**
     * Removes any pending autofocus first, because openCamera posts a new one, so only one is ever
     * pending. Human-action detection is then re-enabled for a new attempt.
     */
    private void resetDetection() {
        handler.removeCallbacks(autoFocusTask);
        resetViews();
        startScanAnimation();
        openCamera();
        presenter.setHumanActionEnable(true);
    }

    private void resetProgress() {
        originFrameView.setAlpha(1.f);
        progressView.setVisibility(View.VISIBLE);
        progressView.setAlpha(0.f);
        progressView.beginContinue(false);
        progressView.setValue(0);
        // reset runs after beginContinue(false) and setValue(0), which leaves the ring empty and
        // hidden behind the static frame until liveness starts.
        progressView.reset();
    }

    private void startScanAnimation() {
        // Sweeps the scan image 600 dp down over two seconds and restarts forever, since a repeat
        // count of -1 means infinite, until cancelScanAnimation runs.
        scanAnimation = new TranslateAnimation(0, 0, 0, DensityUtil.dip2px(RBApplication.getInstance(), 600));
        scanAnimation.setDuration(2000);
        scanAnimation.setRepeatCount(-1);
        scanAnimation.setRepeatMode(Animation.RESTART);
        scanImageView.setAnimation(scanAnimation);
        scanAnimation.start();
    }

    /**
     * Returns every view to its pre-scan state. The tip and login-row visibility rules match
     * initLoginViews so a retry looks like the first attempt.
     */
    private void resetViews() {
        cancelScanAnimation();
        uploadUrl = null;
        faceTracked = false;
        countDownText.setVisibility(View.GONE);
        countDownBgView.setVisibility(View.VISIBLE);
        lastStatusTextRes = -1;
        // Queued status changes are dropped so a late message from the previous attempt cannot
        // overwrite the start text set at the end of this method.
        handler.removeMessages(MSG_STATUS_TEXT);
        faceAreaLayout.setScaleX(1.f);
        faceAreaLayout.setScaleY(1.f);
        resetProgress();
        if (avatarList != null) {
            avatarList.clear();
        }
        ageText.setVisibility(View.GONE);
        scoreText.setVisibility(View.GONE);
        expressionText.setVisibility(View.GONE);
        feelingText.setVisibility(View.GONE);
        impressionOneView.setVisibility(View.GONE);
        impressionTwoView.setVisibility(View.GONE);
        impressionThreeView.setVisibility(View.GONE);
        impressionFourView.setVisibility(View.GONE);
        if (brightMode) {
            lightTipView.setVisibility(View.VISIBLE);
        } else {
            lightTipView.setVisibility(View.GONE);
        }
        noteText.setVisibility(View.VISIBLE);
        if (loginType == 13) {
            loginByPhoneView.setVisibility(View.VISIBLE);
            loginInfoLayout.setVisibility(View.VISIBLE);
        } else {
            if (loginType == 11 || loginType == 14 || loginType == 15) {
                loginByPhoneView.setVisibility(View.VISIBLE);
            } else {
                if (getArguments().getBoolean("extra_face_link_hide_phone", false)) {
                    loginByPhoneView.setVisibility(View.INVISIBLE);
                } else {
                    loginByPhoneView.setVisibility(View.VISIBLE);
                }
            }
            loginInfoLayout.setVisibility(View.GONE);
        }
        noteText.setText(getResources().getString(R.string.face_detect_start_text));
        subNoteText.setText(getResources().getString(R.string.face_detect_start_sub_text));
    }

    /**
     * Routes status text through the handler so callers on any thread update the notes on the main
     * thread, where the handler drops repeats.
     */
    private void sendStatusText(int noteRes, int subNoteRes) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_STATUS_TEXT;
        msg.arg1 = noteRes;
        msg.arg2 = subNoteRes;
        handler.sendMessage(msg);
    }

    private void setBrightMode(boolean bright) {
        // The early return keeps repeated light readings from reloading bitmaps or resetting
        // window brightness.
        if (brightMode == bright) {
            return;
        }
        brightMode = bright;
        if (bright) {
            // Bright mode raises the window to full brightness, switches to the white background
            // and white frame, and uses dark text colours. The dark branch restores the black
            // background and light text.
            SystemUiHelper.setWindowBrightness(255);
            rootView.setBackgroundColor(getResources().getColor(R.color.white));
            if (!ImageUtil.isValidBitmap(lightFrameBitmap)) {
                lightFrameBitmap = ImageUtil.createBmpByResId(getResources(), R.drawable.ico_face_surface_frame_white);
            }
            circleFrameView.setImageBitmap(lightFrameBitmap);
            noteText.setTextColor(getResources().getColor(R.color.main_bar_camera_color));
            subNoteText.setTextColor(getResources().getColor(R.color.main_bar_camera_color));
            loginNameView.setTextColor(getResources().getColor(R.color.main_bar_camera_color));
            lightTipView.setVisibility(View.VISIBLE);
        } else {
            rootView.setBackgroundColor(getResources().getColor(R.color.black));
            if (!ImageUtil.isValidBitmap(darkFrameBitmap)) {
                darkFrameBitmap = ImageUtil.createBmpByResId(getResources(), R.drawable.ico_face_surface_frame);
            }
            circleFrameView.setImageBitmap(darkFrameBitmap);
            noteText.setTextColor(getResources().getColor(R.color.white));
            subNoteText.setTextColor(getResources().getColor(R.color.text_invalid_color));
            loginNameView.setTextColor(getResources().getColor(R.color.white));
            lightTipView.setVisibility(View.GONE);
        }
    }

    private void showFinishDialog() {
        if (isInvalidActivity()) {
            return;
        }
        // The dialog's positive action finishes the host activity.
        new UpdateFaceDialog.UpdateFaceDialogBuilder(getActivity()).setPositiveClickListener(view -> getActivity().finish()).build().show();
    }

    private void startCountDown() {
        countDown = COUNT_DOWN_SECONDS;
        countDownText.setVisibility(View.VISIBLE);
        countDownText.setText(String.valueOf(countDown));
        // If liveness is already running, the number is shown but no tick is scheduled, so the
        // countdown does not advance.
        if (!liveDetectStarted) {
            handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
        }
    }

    private void startLiveDetect() {
        liveDetectStarted = true;
        // The light sensor stops here, so the bright or dark mode chosen before liveness stays
        // fixed until onResume starts the sensor again.
        LightSensorManager.getInstance().stop();
        resetProgress();
        AnimationHelper.faceLinkProgressAlphaAnimation(originFrameView, progressView, 500, 500);
        presenter.startDetectFace(cameraPreview);
        sendStatusText(R.string.face_live_start_text, R.string.face_live_start_sub_text);
    }

    private void submitFaceInfo() {
        //附带几个参数一起提交
        ArrayList<String> faceInfo = new ArrayList<>();
        // Example: gender "male" and labels ["a","b","c","d"] give "M", score "b" and comment
        // "c,d," with a trailing comma. With fewer than four labels, score and comment stay empty.
        String gend = gender != null && gender.equals("male") ? "M" : "F";
        String comment = "";
        String score = "";
        if (attributeLabels != null && attributeLabels.size() >= 4) {
            score = attributeLabels.get(1);
            comment = attributeLabels.get(2) + "," + attributeLabels.get(3) + ",";
        }
        // The presenter reads entries by position: gender is third, score sixth, comment seventh
        // and upload URL eighth, and the rest are sent empty. Keep all nine in this order.
        faceInfo.add("");
        faceInfo.add("");
        faceInfo.add(gend);
        faceInfo.add("");
        faceInfo.add("");
        faceInfo.add(score);
        faceInfo.add(comment);
        faceInfo.add(uploadUrl);
        faceInfo.add("");
        presenter.updateFaceInfo(faceInfo, 0);
    }

    @Override
    public void hideLiveDetectView() {
        LogUtils.e(TAG_LOG, "hideLiveDetectView...");
        // Checked on both sides of runOnUiThread: the fragment can pause or detach between the
        // callback and the posted task, and the first check also guards the getActivity call.
        if (paused || isInvalidActivity()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            loginInfoLayout.setVisibility(View.GONE);
            lightTipView.setVisibility(View.GONE);
            LabelAnimations.textAlphaHideAnimation(noteText, 600);
        });
    }

    @Override
    public void hideTrackView() {
        // Do nothing
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tv_login_by_phone) {
            performClickLoginButton();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.destroyExecutor();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the recorder and drops the listener before the views go away. Each bitmap is
        // detached from its view before it is recycled so no view draws a recycled bitmap.
        LogUtils.e(TAG_LOG, "onDestroyView");
        if (cameraHelper != null) {
            cameraHelper.releaseAliyunRecorder();
            cameraHelper.setCameraListener(null);
            cameraHelper = null;
        }
        if (scanImageView != null) {
            scanImageView.setImageBitmap(null);
        }
        ImageUtil.recycleBitmap(scanBitmap);
        scanBitmap = null;
        if (circleFrameView != null) {
            circleFrameView.setImageBitmap(null);
        }
        ImageUtil.recycleBitmap(darkFrameBitmap);
        darkFrameBitmap = null;
        ImageUtil.recycleBitmap(lightFrameBitmap);
        lightFrameBitmap = null;
        if (originFrameView != null) {
            originFrameView.setImageBitmap(null);
        }
        ImageUtil.recycleBitmap(originFrameBitmap);
        originFrameBitmap = null;
        super.onDestroyView();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Only in develop modes 1 and 2 does a double tap switch cameras and reset the debug
        // panel. The tap is reported as consumed in every mode.
        int mode = RBApplication.getInstance().getDevelopMode();
        if (mode == 2 || mode == 1) {
            AnalyticsTracker.onEvent(getActivity(), "Facescan_switch", null);
            if (developPanel != null) {
                developPanel.resetParam();
            }
            if (cameraHelper != null) {
                cameraHelper.switchCamera();
            }
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onFramePreview(AliyunImageInfo aliyunIImg) {
        // Frames are ignored until the autofocus task enables processing and again once onPause
        // disables it.
        if (presenter != null && frameProcessingEnabled) {
            presenter.setImageData(aliyunIImg);
            presenter.startHumanAction(cameraPreview, aliyunIImg);
        }
    }

    @Override
    public void onPause() {
        LogUtils.e(TAG_LOG, "onPause");
        super.onPause();
        // paused is set first so callbacks already in flight bail out. The pending success,
        // autofocus and handler messages are then removed so nothing fires while the fragment is
        // in the background.
        paused = true;
        handler.removeCallbacks(onDetectSuccessTask);
        handler.removeCallbacks(onImpressionSuccessTask);
        handler.removeCallbacks(autoFocusTask);
        frameProcessingEnabled = false;
        closeCamera();

        if (presenter != null) {
            presenter.setHumanActionEnable(false);
        }
        LightSensorManager.getInstance().stop();
        cancelScanAnimation();
        handler.removeMessages(MSG_STATUS_TEXT);
        handler.removeMessages(MSG_COUNT_DOWN);
        handler.removeMessages(MSG_LOGIN_SUCCESS);
        // Reset so the first status message after resuming is shown even if it repeats the last
        // note.
        lastStatusTextRes = -1;
        int mode = RBApplication.getInstance().getDevelopMode();
        if (mode == 2 || mode == 1) {
            if (developPanel != null) {
                developPanel.stop();
            }
            debugAction = 0;
        }
    }

    @Override
    public void onResume() {
        LogUtils.e(TAG_LOG, "onResume");
        super.onResume();
        int mode = RBApplication.getInstance().getDevelopMode();
        if (mode == 2 || mode == 1) {
            if (developPanel != null) {
                developPanel.start();
            }
        }

        paused = false;
        // Each resume starts a fresh attempt, so liveness is marked not started and the countdown
        // can run again.
        liveDetectStarted = false;
        LightSensorManager.getInstance().start(getContext(), mLux -> {
            // Below 10 lux the sensor is stopped and bright mode switches on, so it stays bright
            // for the rest of this attempt. Readings of 10 or more keep the dark mode while the
            // sensor runs.
            if (mLux < 10) {
                LightSensorManager.getInstance().stop();
                setBrightMode(true);
            } else {
                setBrightMode(false);
            }
        });
        resetDetection();
        if (loginType == 13) {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFaceLogin");
        }
    }

    @Override
    public boolean onSingleTapUp(float x, float y) {
        return false;
    }

    @Override
    public void onScaleEnd() {
        // DO NOTHING
    }

    @Override
    public boolean onZoomValueChanged(float factor) {
        return false;
    }

    public synchronized void openCamera() {
        // startPreview failures are caught so the screen stays up without a preview, and in that
        // case no autofocus is scheduled.
        if (cameraHelper != null && cameraPermissionGranted) {
            try {
                cameraHelper.startPreview();
                handler.postDelayed(autoFocusTask, 1000);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void performClickLoginButton() {
        // Login type 13 opens the login and register screen with entry code 8. Every other type
        // finishes the host, and type 10 first opens the main screen.
        if (loginType == 13) {
            RBActivityLauncherUtils.enterLoginAndRegisterActivity(getActivity(), 8, false);
            RegPathTracker.getInstance().onMobileClickAtScanFacePage();
        } else {
            if (loginType == 10) {
                RBActivityLauncherUtils.enterMainActivityFromLogin(getActivity(), 0, true, true);
            }
            getActivity().finish();
        }
    }

    public void setCameraPermission(boolean grant) {
        cameraPermissionGranted = grant;
    }

    @Override
    public void showCheckLivenessView() {
        if (paused || isInvalidActivity()) {
            return;
        }
        // Both branches upload the captured image. Only the non-13 types also request face
        // attributes, whose result then joins with the search or upload result.
        if (loginType == 13) //老用户走单独的登录流程
        {
            presenter.uploadPicture(imagePath, base64Image);
        } else {
            presenter.startAttributeFormFace(0);
            presenter.uploadPicture(imagePath, base64Image);
        }
    }

    @Override
    public void showDetectResult(byte[] resultData, byte[] imageData1, byte[] imageData2) {
        LogUtils.e(TAG_LOG, "showDetectResult...");
        // A null result is ignored, so no progress or status change happens and the current
        // attempt simply waits.
        if (resultData == null || paused || isInvalidActivity()) {
            return;
        }

        // Liveness is over, so the preview stops and the countdown flag clears before the images
        // are processed off the UI thread.
        liveDetectStarted = false;
        if (cameraHelper != null) {
            cameraHelper.stopPreview();
        }
        getActivity().runOnUiThread(() -> {
            progressView.beginContinue(true);
            progressView.setValue(33);
            sendStatusText(R.string.face_live_begin_online_text, R.string.face_live_begin_online_sub_text);
        });

        // Decoding and file writes run on the single-thread pool. Attribute detection uses the
        // frame saved by showTrackView, and the two extra liveness images are checked by
        // checkFaceRemake.
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            imagePath = ImageUtil.decodeLiveBitmapToFile(resultData, true, 100);
            base64Image = ImageUtil.decodeImageToBase64(imagePath, 80);
            String imageOnePath = ImageUtil.decodeLiveBitmapToFile(imageData1, true, 100);
            String imageTwoPath = ImageUtil.decodeLiveBitmapToFile(imageData2, true, 100);
            if (presenter != null) {
                startAttributeDetection(trackBytes, trackReports);
                presenter.checkFaceRemake(imageOnePath, imageTwoPath);
            }
        });

        if (loginType == 13)
            AnalyticsTracker.onEvent(getContext(), "login_liveness_success", null);
        else {

            AnalyticsTracker.onEvent(getContext(), "register_liveness_success", null);
            AnalyticsTracker.onUTPageClick("Page_LANFaceLogin", "register_liveness_sucess");
        }
    }

    @Override
    public void showFaceAttribute(List<String> attributes, String gender, int type) {
        LogUtils.e(TAG_LOG, "showFaceAttribute...");
        if (paused || isInvalidActivity()) {
            return;
        }

        // Stored before the UI hop because submitFaceInfo reads gender later. The labels and the
        // ready flag are set on the UI thread, where checkReadyToSearch reads them.
        this.gender = gender;
        this.attributeType = type;

        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            progressView.beginContinue(true);
            progressView.setValue(34);
            attributeReady = true;
            attributeLabels = attributes;
            checkReadyToSearch();
        });
    }

    @Override
    public void showNoFaceView() {
        LogUtils.i(TAG_LOG, "showNoFaceView...");
        if (paused || isInvalidActivity()) {
            return;
        }
        // Re-enables human-action detection so tracking keeps looking for a face.
        presenter.setHumanActionEnable(true);
        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            countDownBgView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void showIdentifyFaceIdView(boolean success, String data) {
        LogUtils.e(TAG_LOG, "showIdentifyFaceIdView...");
        if (paused || isInvalidActivity()) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            // Success shows progress, stops the scan, and posts the login-success message after
            // DELAY_MS_DEFAULT. onPause removes that message if the screen pauses first.
            if (success) {
                progressView.beginContinue(true);
                progressView.setValue(33);
                AnalyticsTracker.onEvent(getContext(), "login_success", null);//进入登陆成功页面
                cancelScanAnimation();
                handler.sendEmptyMessageDelayed(MSG_LOGIN_SUCCESS, DELAY_MS_DEFAULT);
            } else {
                AnalyticsTracker.onEvent(getContext(), "login_fail", null);//登录失败，提示登录失败
                // data must be non-null here. Code 20011 offers feedback or a retry, and every
                // other failure resets at once with a toast.
                if (data.equals("20011"))//如果是这个code,则提示用户申诉
                {
                    new AppUpdateDialog.AppUpdateDialogBuilder(getActivity())
                            .setMessage(getActivity().getString(R.string.limited_login_by_illegal_text))
                            .setPositiveMessage(getActivity().getString(R.string.limited_login_by_illegal_appeal))
                            .setPositiveListener((dialog, which) -> {
                                SettingActivity.openFeedbackActivity();
                                dialog.dismiss();
                            })
                            .setNegativeListener((dialog, which) -> {
                                resetDetection();
                                dialog.dismiss();
                            })
                            .create().show();
                } else {
                    resetDetection();
                    ToastUtils.show(RBApplication.getInstance(), getString(R.string.face_link_login_failed_text), Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
        });
    }

    @Override
    public void showIdentifyView(boolean success) {
        LogUtils.e(TAG_LOG, "showIdentifyView...");
        if (paused || isInvalidActivity()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            if (success) {
                // A positive check leads to face-id identification using the backup access token,
                // and the result arrives in showIdentifyFaceIdView.
                if (presenter != null) {
                    progressView.beginContinue(true);
                    progressView.setValue(34);
                    String backupToken = UserManager.getInstance().getBackupAccessToken();
                    presenter.identifyFaceId(backupToken);
                }
            } else {
                AnalyticsTracker.onEvent(getContext(), "login_fail", null);//登录失败，提示登录失败
                resetDetection();
                ToastUtils.show(RBApplication.getInstance(), getString(R.string.face_link_login_account_not_match), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        });
    }

    @Override
    public void showImpressionView(String response, String extra) {
        LogUtils.e(TAG_LOG, "showImpressionView...");
        if (paused || isInvalidActivity() || TextUtils.isEmpty(response)) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            UserEvaluationBean bean = JsonParseUtil.parserJsonObject(UserEvaluationBean.class, response);
            // An unparseable response, or one with no scores, labels or comments, shows the plain
            // success screen instead of the impression screen.
            if (bean == null || (bean.getScoreCount() <= 0 && bean.getLabelCount() <= 0 && bean.getCommentCount() <= 0)) {
                showDetectSuccess();
            } else {
                showImpressionResult(response);
            }
        });
    }

    @Override
    public void showInitialView(String errorCode, String msg) {
        LogUtils.e(TAG_LOG, "showInitialView... errorCode = " + errorCode);
        if (paused || isInvalidActivity()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // Non-business error codes, or a business code without a message, get a generic toast.
            // After any toast the attempt is reset at the end of this block.
            if (!BaseVO.isServerBizErrorCode(errorCode) || TextUtils.isEmpty(msg)) {
                ToastUtils.show(RBApplication.getInstance(), getString(R.string.face_link_system_error_text), Toast.LENGTH_SHORT, Gravity.CENTER);
            } else {
                // Codes 20030 and 20015 show a non-cancelable dialog that clears the invite code,
                // navigates to the face scene route and finishes the host. The return skips the
                // reset. If the activity is no longer valid, the code falls through to
                // resetDetection.
                if (errorCode.equals("20030") || errorCode.equals("20015")) {
                    if (!isInvalidActivity()) {
                        new AppUpdateDialog.AppUpdateDialogBuilder(getActivity())
                                .setMessage(msg)
                                .hideCancelButton()
                                .setPositiveMessage(getResources().getString(R.string.sure))
                                .setPositiveListener((dialog, which) -> {
                                    InviteCodeManager.getInstance().setInviteCode("");
                                    ARouter.getInstance().build("/rainbow/account/face/scene").navigation(getActivity());
                                    getActivity().finish();
                                }).canCancelable(false)
                                .create().show();
                        return;
                    }

                } else {
                    ToastUtils.show(RBApplication.getInstance(), msg, Toast.LENGTH_SHORT, Gravity.CENTER);
                }
            }
            resetDetection();
        });
    }

    @Override
    public void showLiveBeginOnlineView() {
        LogUtils.e(TAG_LOG, "showLiveBeginOnlineView...");
        if (paused || isInvalidActivity()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            progressView.beginContinue(true);
            progressView.setValue(33);
            sendStatusText(R.string.face_live_begin_online_text, R.string.face_live_begin_online_sub_text);
        });
    }

    @Override
    public void showLiveDetectView() {
        LogUtils.e(TAG_LOG, "showLiveDetectView...");
        if (paused || isInvalidActivity()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            // A failure right after a positioning tip is not counted. The flag is then restored so
            // the next failure counts.
            if (countFailureEnabled) {
                failedCount++;
            }
            countFailureEnabled = true;
            LogUtils.i(TAG_LOG, "failedCount = " + failedCount);
            if (loginType == 13) {
                AnalyticsTracker.onEvent(getContext(), "login_liveness_fail", null);
                // Trace: the third counted failure resets the count and takes the degrade path.
                // Type 13 shows a dialog that retries, types 11 and 14 go to the home page, and
                // every other type, including 15, goes to face-degrade registration. Earlier
                // failures show a toast and reset.
                if (failedCount == 3) {
                    countFailureEnabled = true;
                    failedCount = 0;
                    FaceDegradeDialogs.showLiveFailedDialog(getActivity(), () -> {
                        liveDetectStarted = false;
                        resetDetection();
                    });
                    return;
                }
            } else if (loginType == 11
                    || loginType == 14) {
                if (failedCount == 3) {
                    countFailureEnabled = true;
                    failedCount = 0;
                    RBActivityLauncherUtils.enterHomePageActivity(getActivity());
                    getActivity().finish();
                    return;
                }
            } else {
                AnalyticsTracker.onEvent(getContext(), "register_liveness_fail", null);
                if (failedCount == 3) {
                    countFailureEnabled = true;
                    failedCount = 0;
                    RBActivityLauncherUtils.enterRegisterActivityByFaceDegrade(getActivity());
                    return;
                }
            }

            ToastUtils.show(RBApplication.getInstance(), getString(R.string.face_link_live_detect_failed_error_text), Toast.LENGTH_SHORT, Gravity.CENTER);
            liveDetectStarted = false;
            resetDetection();
        });
    }

    @Override
    public void showLiveTips(int type, String msg) {
        if (paused || isInvalidActivity()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            // Tip types 1002, 1007 and 1008 each show their own status pair and mark the next
            // liveness failure as not counted. Other types are ignored.
            if (type == 1002) {
                countFailureEnabled = false;
                sendStatusText(R.string.face_detect_out_of_bound, R.string.face_detect_sub_occlusion);
            } else if (type == 1007) {
                countFailureEnabled = false;
                sendStatusText(R.string.face_detect_too_close_text, R.string.face_detect_too_close_sub_text);
            } else if (type == 1008) {
                countFailureEnabled = false;
                sendStatusText(R.string.face_detect_too_far_text, R.string.face_detect_too_far_sub_text);
            }
        });
    }

    @Override
    public void showNextView(List<UserFaceSearchBean> list) {
        LogUtils.e(TAG_LOG, "showNextView...");
        if (paused || isInvalidActivity()) {
            return;
        }
        // Unlike showFaceAttribute, this does not consult loginType. It joins directly with
        // attributeReady, and the search results are stored first so processFaceSearchResult can
        // read them.
        nextViewReady = true;
        searchResults = list;
        if (attributeReady) {
            nextViewReady = false;
            attributeReady = false;
            processFaceSearchResult();
        }
    }

    @Override
    public void showTrackView(byte[] trackData, FaceDetectionReport[] report) {
        LogUtils.e(TAG_LOG, "showTrackView...");
        if (paused || isInvalidActivity() || trackData == null || report == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            int mode = RBApplication.getInstance().getDevelopMode();
            if (mode == 2 || mode == 1) {
                // Debug action 1 skips the countdown and liveness: it stops the preview, writes
                // the tracked frame to a file and a base64 string rotated by 90 degrees on the
                // worker thread, then uploads, also requesting attributes for types other than 13.
                if (debugAction == 1) {
                    hideLiveDetectView();
                    if (cameraHelper != null) {
                        cameraHelper.stopPreview();
                    }
                    progressView.beginContinue(true);
                    progressView.setValue(33);
                    countDownBgView.setVisibility(View.GONE);
                    ThreadPoolFactory.getSingleThreadPool().execute(() -> {
                        int width = cameraHelper.getPreviewSize()[0];
                        int height = cameraHelper.getPreviewSize()[1];
                        imagePath = ImageUtil.decodeByteToImage(RBApplication.getInstance(), trackData, cameraHelper.getCameraPosition(), width, height);
                        CameraType type = cameraHelper.getCameraPosition() == Camera.CameraInfo.CAMERA_FACING_FRONT ? CameraType.FRONT : CameraType.BACK;
                        base64Image = ImageUtil.decodeImageToBase64(trackData, type, width, height, width, height, CameraAccelerometer.CLOCKWISE_ANGLE.Deg90.getValue(), 80);
                        if (loginType == 13) {
                            if (presenter != null) {
                                presenter.uploadPicture(imagePath, base64Image);
                            }
                        } else {
                            if (presenter != null) {
                                startAttributeDetection(trackData, report);
                                presenter.uploadPicture(imagePath, base64Image);
                            }
                        }
                    });
                } else {
                    presenter.setHumanActionEnable(true);
                }
            } else {
                // The frame is copied because liveness and attribute detection use it later. The
                // buffer is reused unless the length changes.
                if (trackBytes == null || trackBytes.length != trackData.length) {
                    trackBytes = new byte[trackData.length];
                }
                System.arraycopy(trackData, 0, trackBytes, 0, trackData.length);
                trackReports = report;
                // The first tracked frame starts the three-second countdown. A later tracked frame
                // starts liveness at once and hides the countdown background.
                if (!faceTracked) {
                    faceTracked = true;
                    countDownBgView.setVisibility(View.VISIBLE);
                    startCountDown();
                } else {
                    countDownBgView.setVisibility(View.GONE);
                    startLiveDetect();
                }
            }
            //增加首次跟踪到人脸的时间埋点
            if (loginType == 13) {
                AnalyticsTracker.onEvent(getContext(), "login_withface", null);
            } else {
                AnalyticsTracker.onEvent(getContext(), "register_withface", null);
            }
        });
    }

    @Override
    public void showUploadUrl(String url) {
        LogUtils.e(TAG_LOG, "showUploadUrl...");
        // The image file is cached under its URL and the local copy deleted. For login types 11,
        // 14 and 15 the upload is the second half of the join with attributeReady.
        uploadUrl = url;
        ImageDiskCache.getInstance().put(url, imagePath);
        RainbowFileUtil.deleteFileByPath(imagePath);
        if (loginType == 14 || loginType == 11 || loginType == 15) {
            uploadReady = true;
            if (attributeReady) {
                uploadReady = false;
                attributeReady = false;
                processFaceSearchResult();
            }
        }
    }

    @Override
    public void updateFaceInfoView(String data) {
        if (paused || isInvalidActivity()) {
            return;
        }
        // The face id is stored before the pause check on the UI thread, so it is saved even if
        // the finish dialog is never shown.
        UserManager.getInstance().setFaceId(data);
        getActivity().runOnUiThread(() -> {
            if (paused || isInvalidActivity()) {
                return;
            }
            showFinishDialog();
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fg_face_link_new;
    }
}
