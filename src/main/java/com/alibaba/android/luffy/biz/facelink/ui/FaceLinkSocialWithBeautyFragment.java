/*
 * Runs a camera screen that finds a face in live preview frames, crops it, uploads it, and then
 * opens one of three label screens based on the recognition result. Preview frames reach
 * mPresenter through onFramePreview only while detection is allowed. The presenter answers through
 * the view callbacks, each of which starts the next presenter step: showTrackView, then
 * showUploadUrl, showIdentifyView, showNextView and showBlackListView. Each callback rechecks the
 * activity and isCameraClose and posts UI work with runOnUiThread, so it can run on any thread.
 * onResume schedules openCameraAsync, which retries every 200 ms until mIsResume is true, and
 * onPause closes the camera and cancels that retry. mHandler, on the main looper, runs the timed
 * steps: first-run tips, the zoom guide, enabling detection, and choosing a face automatically.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.PrepareLicenseTask;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.account.widget.ArcProgressView;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.widget.AspectFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.facelink.camera.AliyunCameraHelper;
import com.alibaba.android.luffy.biz.facelink.camera.CameraListener;
import com.alibaba.android.luffy.biz.facelink.contract.FaceLinkContract;
import com.alibaba.android.luffy.biz.facelink.helper.AnimationHelper;
import com.alibaba.android.luffy.biz.facelink.helper.FaceMessageHelper;
import com.alibaba.android.luffy.biz.facelink.helper.FaceRectDrawHelper;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.facelink.presenter.FaceLinkWithBeautyPresenter;
import com.alibaba.android.luffy.biz.facelink.widget.FaceLinkFaceComparetor;
import com.alibaba.android.luffy.biz.home.camera.ICamera;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.luffy.biz.offline.ConnectionState;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.settingpush.SettingPushDialogUtil;
import com.alibaba.android.luffy.tools.Accelerometer;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.functional.Action;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.aliyun.struct.recorder.CameraType;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;
import com.sensetime.stmobile.model.STMobile106;
import com.sensetime.stmobile.model.STRect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 描述：人脸连接页视图编辑，主要处理视图和动画的执行，动作的转调
 */
public class FaceLinkSocialWithBeautyFragment extends BaseFragment implements View.OnClickListener,
        CameraPreview.PreviewListener, CameraListener, FaceLinkContract.AddFriendView, ICamera {

    private static final String TAG = FaceLinkSocialWithBeautyFragment.class.getSimpleName();

    private ImageView mFaceLinkArea;
    private TextView mNoteTextView;
    private ImageView switchBtn;
    private TextView mMessageText;
    private View mView;
    private TextView mPhotoTipsText;
    private FrameLayout animationView;
    private ArcProgressView arcInView;
    private ArcProgressView arcOutView;
    /**
     * Built once in initView and shared by startFaceLinkAreaAnimator and stopFaceLinkAreaAnimator,
     * which start and cancel it on mFaceLinkArea.
     */
    private ScaleAnimation mScaleAnimation;
    /**
     * Rebuilt on every resumeAnimation call and cancelled by pauseAnimation; stays null until the
     * first attribute result arrives.
     */
    private ObjectAnimator animatorIn;
    private ObjectAnimator animatorOut;

    private CameraPreview mCameraPreview;
    private AliyunCameraHelper mAliyunCameraHelper;
    private AspectFrameLayout mAspectFrameLayout;
    private SurfaceView mOverlaySurface;
    private View mBackGroundView;
    private Accelerometer mAccelerometer;
    private FaceLinkWithBeautyPresenter mPresenter;
    /**
     * Last status reported by the accelerometer listener. showTrackView captures a frame only when
     * this is 1, and closeCameraAsync resets it to 0, so a new capture waits for a fresh report of
     * 1.
     */
    private int accelerometerStatus = 0;

    /**
     * Set only as the last step of init and reported through isInited.
     */
    private boolean mIsInited = false;
    /**
     * Read from the fragment arguments. It controls whether the back button shows, and whether
     * onResume or openCamera schedules the zoom guide.
     */
    private boolean isShowBack = false;
    /**
     * Starts true, so every presenter callback returns early until openCameraAsync has started the
     * preview. closeCameraAsync sets it back to true first, so callbacks that arrive during
     * shutdown are dropped.
     */
    private boolean isCameraClose = true;
    /**
     * The inverse of ConnectionState.checkNetworkState, set in each onResume; onFramePreview
     * passes no frames while it is false.
     */
    private boolean isConnectNetwork = false;
    /**
     * Remote address from showUploadUrl. It is used for identify and library search and is passed
     * to every label screen.
     */
    private String mUploadUrl;
    /**
     * Local file of the captured picture: the single-face crop, the whole multi-face frame, or a
     * JPEG from live detection. It is deleted before each label screen opens.
     */
    private String mOriginUrl;
    /**
     * Local file of the face cropped from a multi-face frame, either by a tap or by the automatic
     * pick.
     */
    private String mCutBitmapPath;

    private FaceAttributeBean mAttributeBean;
    /**
     * Faces of the frame that was last captured. Its length chooses the single-face or multi-face
     * path, and it also decides whether overlay touches are consumed.
     */
    private STMobile106[] mArrayFace;
    private STRect mStRect;
    private CameraScaleGuideDialog mGuideBuilder;

    /**
     * Starts true, so onFramePreview ignores frames until openCameraAsync reads the degrade config
     * as false.
     */
    private boolean isFaceDegrade = true;
    /**
     * Returned by a label screen in onActivityResult and passed back in the extras of the next
     * launch.
     */
    private boolean isCompareAgain = false;
    /**
     * False while the first-run photo tip is showing, which holds off frame processing until
     * MSG_DISAPPEAR_PHOTO_TIPS sets it.
     */
    private boolean canAutoFaceLink;
    /**
     * Set once mAutoFocusRunnable has run and cleared in onPause, so frames wait for the first
     * focus after every resume.
     */
    private boolean isAutoFocusEnd = false;

    // 1 while zooming
    private int mActionMode = 0;
    /**
     * Volatile because openCameraAsync reads it from handler callbacks after lifecycle methods
     * have written it.
     */
    private volatile boolean mIsResume = false;
    /**
     * False while the preview is stopping, starting or switching cameras; canSwitch exposes it to
     * the owner of this ICamera.
     */
    private AtomicBoolean mCanSwitch = new AtomicBoolean(true);

    /**
     * Shared by all three label launches, so onActivityResult reads isCompareAgain whichever
     * screen returns.
     */
    private static final int LABEL_REQUEST_CODE = 100;

    /**
     * Message codes for mHandler. Each *_DELAY constant is the matching delay in milliseconds:
     * 4000 before showing the zoom guide, 3000 before hiding it, 3000 before the automatic face
     * pick and 2000 before enabling detection.
     */
    private static final int MSG_DISAPPEAR_PHOTO_TIPS = 16;
    private static final int MSG_SHOW_CAMERA_ZOOM_IN = 17;
    private static final int MSG_SHOW_CAMERA_ZOOM_IN_DELAY = 4 * 1000;
    private static final int MSG_DISAPPEAR_CAMERA_ZOOM_IN = 18;
    private static final int MSG_DISAPPEAR_CAMERA_ZOOM_IN_DELAY = 3 * 1000;
    private static final int MSG_AUTO_TRACK_BIGGEST_FACE = 19;
    private static final int MSG_AUTO_TRACK_BIGGEST_FACE_DELAY = 3 * 1000;
    private static final int MSG_DELAY_FACE_LINK = 20;
    private static final int MSG_DELAY_FACE_LINK_DELAY = 2 * 1000;

    /**
     * Last argument to ImageUtil.cutBitmapByRect: 4 for a single-face capture and 2 for a face
     * chosen from several.
     */
    private static final int SINGLE_FACE_CUT_MULTIPLE = 4;
    private static final int MULTI_FACE_CUT_MULTIPLE = 2;

    @Override
    protected int getLayoutID() {
        return R.layout.fg_face_link_social;
    }

    /**
     * Order matters here. initView finds mCameraPreview before initCamera hands it to the helper,
     * and initCamera creates mPresenter before initTrackView and initDetectView use it (both skip
     * it when null). mIsInited is set only after every step has run.
     */
    @Override
    protected void init(View view) {
        mView = view;
        initSenseTime();
        initView();
        initPhotoView();
        initCamera();
        initTrackView();
        initDetectView();
        initArcProgressView();
        initAccelerometer();
        mIsInited = true;
    }

    /**
     * Runs the license task. Success does nothing, and failure shows the task's message as a toast
     * if the activity is still alive.
     */
    private void initSenseTime() {
        PrepareLicenseTask task = new PrepareLicenseTask(getActivity(), new PrepareLicenseTask.LicenseResultListener() {
            @Override
            public void onLicenseInitSuccess() {

            }

            @Override
            public void onLicenseInitFailed(String msg) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }

    /**
     * Wires the switch, back and album buttons to onClick. The back button is visible only when
     * the argument extra_face_link_is_show_back is true.
     */
    private void initPhotoView() {
        switchBtn = (ImageView) mView.findViewById(R.id.iv_face_link_switch_camera);
        ImageView iv_face_link_back = (ImageView) mView.findViewById(R.id.iv_face_link_back);
        ImageView iv_face_link_photo = (ImageView) mView.findViewById(R.id.iv_face_link_photo);

        if (getArguments() != null) {
            isShowBack = getArguments().getBoolean("extra_face_link_is_show_back", false);
        }

        if (isShowBack) {
            iv_face_link_back.setVisibility(View.VISIBLE);
        } else {
            iv_face_link_back.setVisibility(View.GONE);
        }

        switchBtn.setOnClickListener(this);
        iv_face_link_back.setOnClickListener(this);
        iv_face_link_photo.setOnClickListener(this);

        mPhotoTipsText = (TextView) mView.findViewById(R.id.tv_face_link_photo_tips);
    }

    /**
     * Finds the shared views and disables the root view, which openCamera or onResume enables
     * again. The overlay surface is put on top with a transparent format so face rectangles drawn
     * on it sit over the camera preview, and its touch listener lets the user pick a face.
     */
    private void initView() {
        mFaceLinkArea = (ImageView) mView.findViewById(R.id.iv_face_link_area);
        mNoteTextView = (TextView) mView.findViewById(R.id.tv_face_link_note);
        mNoteTextView.setText(R.string.face_link_live_login_tip);
        mScaleAnimation = AnimationHelper.ImageScaleAnimation(1.1f, 800);

        mBackGroundView = mView.findViewById(R.id.view_background);
        mBackGroundView.setVisibility(View.GONE);

        mView.setEnabled(false);

        mMessageText = (TextView) mView.findViewById(R.id.tv_face_link_message_note);

        mOverlaySurface = (SurfaceView) mView.findViewById(R.id.face_link_surface_with_beauty_overlap);
        mOverlaySurface.setZOrderOnTop(true);
        mOverlaySurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mOverlaySurface.setOnTouchListener(mOverlayTouchListener);

        mCameraPreview = (CameraPreview) mView.findViewById(R.id.camera_preview_gl_surface);
        mCameraPreview.setListener(this);
        mAspectFrameLayout = (AspectFrameLayout) mView.findViewById(R.id.aspect_frame_layout);
        mAspectFrameLayout.setMeasureType(1);
        setAspectFrameLayout();
    }

    /**
     * Sizes the preview container to the full screen width and the parent's height, with ratio
     * 0.5625, which is 9 divided by 16; nothing changes when the layout params are null.
     */
    private void setAspectFrameLayout() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mAspectFrameLayout.getLayoutParams();
        if(params != null) {
            params.width = ScreenUtils.getScreenWidthPx();
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            params.topMargin = 0;
            // 9:16
            mAspectFrameLayout.setAspectRatio(0.5625);
        }
    }

    /**
     * Builds the camera helper with the application context and the preview size from
     * CameraParamsManager. The fragment registers as its listener, and the presenter gets both
     * this view and the helper.
     */
    private void initCamera() {
        mAliyunCameraHelper = new AliyunCameraHelper(RBApplication.getInstance());
        mAliyunCameraHelper.setSurfaceTexture(mCameraPreview);
        mAliyunCameraHelper.initAliyunCamera(CameraParamsManager.getInstance().getPreviewWidth(), CameraParamsManager.getInstance().getPreviewHeight());
        mAliyunCameraHelper.setCameraListener(this);
        mPresenter = new FaceLinkWithBeautyPresenter(this, mAliyunCameraHelper);
    }

    private void initTrackView() {
        if (mPresenter != null) {
            mPresenter.initHumanAction(0);
        }
    }

    private void initDetectView() {
        if (mPresenter != null) {
            mPresenter.initLiveDetect();
        }
    }

    /**
     * Shows the unread face-message count only when it is positive and camera position is 1, the
     * front camera in the mapping used by openCameraAsync. For example, a count of 3 shows on the
     * front camera and is hidden after switching to the back one.
     */
    private void setFaceMessageCount() {
        int faceMessageCount = FaceMessageHelper.getInstance().getFaceMessageRemindCount();
        if (faceMessageCount > 0 && mAliyunCameraHelper.getCameraPosition() == 1) {
            mMessageText.setVisibility(View.VISIBLE);
            mMessageText.setText(String.format(getResources().getString(R.string.face_link_message_count_text),
                    faceMessageCount));
        } else {
            mMessageText.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only the latest accelerometer status; showTrackView reads it to decide whether a frame
     * may be captured.
     */
    private void initAccelerometer() {
        mAccelerometer = new Accelerometer(getActivity());
        mAccelerometer.setListener(new Accelerometer.AccelerometerListener() {
            @Override
            public void onAccelerometer(int status) {
                accelerometerStatus = status;
            }
        });
    }

    /**
     * Wipes the overlay to transparent with PorterDuff CLEAR. The canvas is locked and posted only
     * while the surface is valid, because a destroyed surface cannot be locked.
     */
    private void clearCanvasDraw() {
        Canvas canvas = null;
        if (mOverlaySurface.getHolder().getSurface().isValid()) {
            canvas = mOverlaySurface.getHolder().lockCanvas();
        }
        if (canvas != null) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        if (mOverlaySurface.getHolder().getSurface().isValid()) {
            mOverlaySurface.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    /**
     * All the presenter callbacks below open with the same two checks: a live activity, and a
     * camera that is not closed.
     */
    @Override
    public void hideTrackView() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoteTextView.setVisibility(View.GONE);
                pauseAnimation();
            }
        });
    }

    /**
     * Resets the screen after a failure and reopens the camera. The toast is skipped only for an
     * error code equal to the string checked below, so showBlackListView's call with null still
     * shows it. openCameraAsync reschedules itself until the fragment is resumed.
     */
    @Override
    public void showInitialView(final String errorCode) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(errorCode) || !errorCode.equals("20013")) {
                    Toast.makeText(getActivity(), getString(R.string.face_link_system_error_text), Toast.LENGTH_SHORT).show();
                }
                clearCanvasDraw();
                resumeFaceLinkView();
                if(mAliyunCameraHelper != null) {
                    openCameraAsync();
                }
            }
        });
    }

    @Override
    public void hideLiveDetectView() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageText.setVisibility(View.GONE);
                mNoteTextView.setVisibility(View.GONE);
                stopFaceLinkAreaAnimator();
            }
        });
    }

    /**
     * Detection is enabled again on the calling thread before the tip is posted, so frames keep
     * flowing while no face is seen. isAdded guards getResources on a detached fragment.
     */
    @Override
    public void showNoFaceView() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        mPresenter.setHumanActionEnable(true);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoteTextView.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    mNoteTextView.setText(getResources().getString(R.string.face_link_live_search_no_face));
                }
            }
        });
    }

    /**
     * The tip is chosen in order: faceState 1 wins, then faceDistance -1 gives too close, 1 gives
     * too far, and anything else gives detecting. For example, faceState 0 with faceDistance 1
     * shows too far.
     */
    @Override
    public void showLiveTips(final int faceState, FaceOcclusion occlusion, final int faceDistance) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoteTextView.setVisibility(View.VISIBLE);
                if (faceState == 1) {
                    mNoteTextView.setText(R.string.common_tracking_missed);
                } else if (faceDistance == -1) {
                    mNoteTextView.setText(R.string.common_face_too_close);
                } else if (faceDistance == 1) {
                    mNoteTextView.setText(R.string.common_face_too_far);
                } else {
                    mNoteTextView.setText(R.string.common_face_detecting);
                }
            }
        });
    }

    /**
     * Captures a frame once faces are found. It stops the preview, crops or saves the image on a
     * worker thread, draws on the overlay, and starts the upload for a single face or waits for a
     * choice when there are several.
     */
    @Override
    public void showTrackView(final byte[] data, final STMobile106[] arrayFace) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        // A frame is taken only when data exists and the accelerometer reports 1. Otherwise the
        // face tip is shown and detection is enabled again so a later frame can qualify.
        if (data == null || accelerometerStatus != 1) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (isCameraClose) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNoteTextView.setVisibility(View.VISIBLE);
                    mNoteTextView.setText(R.string.face_link_live_search_has_face);
                    mPresenter.setHumanActionEnable(true);
                }
            });
            return;
        }
        // canSwitch reports false while the preview stops, so the owner does not switch cameras in
        // the middle of it.
        mCanSwitch.set(false);
        if (mAliyunCameraHelper != null) {
            mAliyunCameraHelper.stopPreview();
        }

        mCanSwitch.set(true);
        // The single-thread pool handles captures one at a time, off the calling thread, because
        // bitmap decoding and file writing are slow.
        ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Stored for MSG_AUTO_TRACK_BIGGEST_FACE, the overlay touch listener and
                // showFaceAttribute, which all read it later.
                mArrayFace = arrayFace;

                hideLiveDetectView();

                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (isCameraClose) {
                    return;
                }

                // Dismisses the zoom guide and drops its pending show and hide messages so the
                // guide does not cover the result.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        disappearCameraZoomInGuide();
                        mHandler.removeMessages(MSG_DISAPPEAR_CAMERA_ZOOM_IN);
                        mHandler.removeMessages(MSG_SHOW_CAMERA_ZOOM_IN);
                    }
                });

                // For a single face, the frame goes through processImageWithoutGL into an RGBA
                // buffer of width × height × 4 bytes; for example, 720 × 1280 needs 3,686,400
                // bytes.
                if (arrayFace.length == 1) {

                    int width = mAliyunCameraHelper.getPreviewSize()[0];
                    int height = mAliyunCameraHelper.getPreviewSize()[1];
                    byte[] imageData = new byte[width * height * 4];
                    Bitmap bitmap;

                    LogUtils.e(TAG, "processImageWithoutGL...");
                    // A return of 0 means the RGBA buffer holds the image. Any other value falls
                    // back to decoding the raw preview bytes.
                    if (mAliyunCameraHelper.processImageWithoutGL(data, imageData, 3, width,
                            height) == 0) {
                        LogUtils.e(TAG, "decodeRGBAToBitmap...");
                        bitmap = ImageUtil.decodeRGBAToBitmap(imageData, mAliyunCameraHelper.getCameraPosition(), width, height);
                    } else {
                        bitmap = ImageUtil.decodeByteToBitmap(data, mAliyunCameraHelper.getCameraPosition(), width, height);
                    }

                    if (bitmap != null) {
                        // Camera position 0 is treated as the back camera and anything else as the
                        // front, so the face rect is mapped the same way the preview was opened.
                        CameraType type = CameraType.FRONT;
                        if (mAliyunCameraHelper.getCameraPosition() == 0) {
                            type = CameraType.BACK;
                        }
                        mStRect = FaceRectDrawHelper.getFaceRectByCameraPosition(type, width, height, arrayFace[0].getRect());
                        LogUtils.e(TAG, "cutBitmapByRect...");
                        // The face rect is cropped with multiple 4, and the file path becomes
                        // mOriginUrl, which is both uploaded and deleted later.
                        mOriginUrl = ImageUtil.cutBitmapByRect(bitmap,
                                mStRect.getRect().left, mStRect.getRect().top,
                                mStRect.getRect().right, mStRect.getRect().bottom, SINGLE_FACE_CUT_MULTIPLE);

                        Canvas canvas = null;
                        if (mOverlaySurface.getHolder().getSurface().isValid()) {
                            canvas = mOverlaySurface.getHolder().lockCanvas();
                        }
                        if (canvas != null) {
                            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                            if (!isCameraClose) {
                                // Drawn with the label "Calm" first. showFaceAttribute redraws the
                                // same rect with the detected emotion once attributes arrive.
                                FaceRectDrawHelper.drawSingleFaceRect(canvas, mStRect, mAliyunCameraHelper.getPreviewSize()[0],
                                        mAliyunCameraHelper.getPreviewSize()[1], "Calm");
                            }
                            if (mOverlaySurface.getHolder().getSurface().isValid()) {
                                mOverlaySurface.getHolder().unlockCanvasAndPost(canvas);
                            }
                            LogUtils.e(TAG, "uploadPicture...");
                            // Attribute detection and upload both use the same crop. They sit
                            // inside the canvas branch, so they run only when the overlay could be
                            // locked.
                            if (mPresenter != null) {
                                mPresenter.startAttributeFormFace(mOriginUrl);
                                mPresenter.uploadPicture(mOriginUrl);

                            }
                        }
                    }
                } else {
                    // For several faces, the user is asked to choose one, and the whole frame is
                    // saved to mOriginUrl so a chosen face can be cropped from it later.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNoteTextView.setVisibility(View.VISIBLE);
                            mNoteTextView.setText(R.string.face_link_live_choose_face);
                        }
                    });

                    int width = mAliyunCameraHelper.getPreviewSize()[0];
                    int height = mAliyunCameraHelper.getPreviewSize()[1];
                    mOriginUrl = ImageUtil.decodeByteToImage(RBApplication.getInstance(), data, mAliyunCameraHelper.getCameraPosition(), width, height);

                    Canvas canvas = null;
                    if (mOverlaySurface.getHolder().getSurface().isValid()) {
                        canvas = mOverlaySurface.getHolder().lockCanvas();
                    }
                    if (canvas != null) {
                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                        if (!isCameraClose) {
                        }
                        if (mOverlaySurface.getHolder().getSurface().isValid()) {
                            mOverlaySurface.getHolder().unlockCanvasAndPost(canvas);
                        }
                        // After 3 s the handler picks a face itself, unless selectCurrentFace
                        // removes this message first because the user tapped.
                        mHandler.sendEmptyMessageDelayed(MSG_AUTO_TRACK_BIGGEST_FACE, MSG_AUTO_TRACK_BIGGEST_FACE_DELAY);
                    }
                }
            }
        });
    }

    /**
     * Keeps the remote URL for later steps and starts the identity check against the current
     * user's face id; the answer comes back through showIdentifyView.
     */
    @Override
    public void showUploadUrl(final String url) {
        LogUtils.e(TAG, "showUploadUrl...");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        mUploadUrl = url;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.recordScanUploadAvatarTime(false);

                AnalyticsTracker.recordFaceComparisonTime(true);
            }
        });

        if (mPresenter != null) {
            mPresenter.startIdentifyAction(mUploadUrl, UserManager.getInstance().getFaceId());
        }
    }

    /**
     * Stores the attributes, which are passed on to the self and register screens. For a single
     * face, the rect is redrawn with the detected emotion. Then the overlay is hidden and the
     * detecting tip and arc animation are shown.
     */
    @Override
    public void showFaceAttribute(FaceAttributeBean attributeBean) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.recordGetFaceAttributeTime(false);
                stopFaceLinkAreaAnimator();
            }
        });

        mAttributeBean = attributeBean;

        if (mArrayFace != null && mArrayFace.length == 1) {
            Canvas canvas = null;
            if (mOverlaySurface.getHolder().getSurface().isValid()) {
                canvas = mOverlaySurface.getHolder().lockCanvas();
            }
            // If the canvas cannot be locked, the method returns here, before the final UI post
            // that hides the overlay.
            if (canvas == null) {
                return;
            }
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);

            if (!isCameraClose) {
                FaceRectDrawHelper.drawSingleFaceRect(canvas, mStRect, mAliyunCameraHelper.getPreviewSize()[0],
                        mAliyunCameraHelper.getPreviewSize()[1], mAttributeBean.getEmotion());
            }

            if (mOverlaySurface.getHolder().getSurface().isValid()) {
                mOverlaySurface.getHolder().unlockCanvasAndPost(canvas);
            }
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mOverlaySurface.setVisibility(View.GONE);
                mNoteTextView.setVisibility(View.VISIBLE);
                mNoteTextView.setText(R.string.face_link_live_detecting);
                resumeAnimation();
            }
        });
    }

    /**
     * Only an OK result acts: the first entry of imageData is treated as a byte array, saved as a
     * JPEG for the current camera, and uploaded. Every other code is ignored.
     */
    @Override
    public void showDetectResult(ResultCode code, String error, final List imageData, Rect rect) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        switch (code) {
            case OK:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOriginUrl = ImageUtil.decodeByteToJpeg(RBApplication.getInstance(),
                                (byte[]) imageData.get(0), mAliyunCameraHelper.getCameraPosition());
                        if (mPresenter != null) {
                            mPresenter.uploadPicture(mOriginUrl);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * A positive identity result opens the self screen. Otherwise the uploaded picture is searched
     * in the face library, and the answer comes back through showNextView.
     */
    @Override
    public void showIdentifyView(boolean identify) {
        LogUtils.e(TAG, "showIdentifyView...");

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        AnalyticsTracker.recordFaceComparisonTime(false);

        if (mPresenter != null) {
            if (identify) {
                jumpToSelfFaceLinkActivity(null);
            } else {
                AnalyticsTracker.recordSearchDBTime(true);
                mPresenter.searchFaceFromLibrary(mUploadUrl);
            }
        }
    }

    /**
     * A blacklisted user gets the denied toast and a full restart through showInitialView. Anyone
     * else opens the register screen with that uid.
     */
    @Override
    public void showBlackListView(boolean isBlack, String uid) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        AnalyticsTracker.recordBlackListJudgeTime(false);

        if (isBlack) {
            Toast.makeText(getActivity(), getResources().getString(R.string.opreation_dinied_alert), Toast.LENGTH_SHORT).show();
            showInitialView(null);
        } else {
            jumpToRegisterFaceLinkActivity(uid);
        }
    }

    /**
     * Starts the upload and scan timers on the UI thread; showUploadUrl and the jump methods stop
     * them.
     */
    @Override
    public void beginUploadPic() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.recordScanUploadAvatarTime(true);
                AnalyticsTracker.recordFaceScanTime(true);
            }
        });

    }

    /**
     * Starts the attribute timer, which showFaceAttribute stops.
     */
    @Override
    public void beginGetAttribute() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.recordGetFaceAttributeTime(true);
            }
        });

    }

    /**
     * Picks the next screen from the search results. No results opens the unknown-face screen. A
     * match with the current user opens the self screen. Any other uid goes through the blacklist
     * check. Results without any uid open the unknown screen with the first faceId.
     */
    @Override
    public void showNextView(List<UserFaceSearchBean> users) {
        LogUtils.e(TAG, "showNextView...");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (isCameraClose) {
            return;
        }

        AnalyticsTracker.recordSearchDBTime(false);

        if (mPresenter != null) {
            if (users == null || users.size() == 0) {
                jumpToOtherFaceLinkActivity(null);
            } else {
                // For example, with uids [0, 42, 42] and a current uid of "7", uidTemp becomes
                // "42" and never matches, so fetchUserIsBlack(42) runs. With a current uid of
                // "42", the self screen opens on the second entry.
                String uidTemp = "";
                // uidTemp is set once, to the first set (non-zero) uid. Each later entry with a uid
                // compares that same value with the current user's uid.
                for (UserFaceSearchBean user : users) {
                    if (user.getUid() != 0) {
                        if (TextUtils.isEmpty(uidTemp)) {
                            uidTemp = String.valueOf(user.getUid());
                        }
                        if (uidTemp.equals(UserManager.getInstance().getUid())) {
                            jumpToSelfFaceLinkActivity(null);
                            return;
                        }
                    }
                }

                if (!TextUtils.isEmpty(uidTemp)) {
                    AnalyticsTracker.recordBlackListJudgeTime(true);
                    mPresenter.fetchUserIsBlack(Integer.parseInt(uidTemp));
                } else {
                    jumpToOtherFaceLinkActivity(users.get(0).getFaceId());
                }
            }
        }
    }

    /**
     * The three jump methods share one pattern. Each dismisses the zoom guide, deletes the local
     * temporary files, launches its screen with LABEL_REQUEST_CODE, fills the extras in the
     * launcher callback, and stops the scan timer. Only the remote URL is passed on, so deleting
     * the local files first does not affect the next screen.
     */
    private void jumpToSelfFaceLinkActivity(final String remarkName) {
        disappearCameraZoomInGuide();
        RbFileUtil.deleteFileByPath(mOriginUrl);
        RbFileUtil.deleteFileByPath(mCutBitmapPath);
        ActivityLauncher.launchActivityForResult(this, R.string.pathFaceSelfLabelActivity, LABEL_REQUEST_CODE)
                .start(new Action<Intent>() {
                    @Override
                    public void done(Intent data) {
                        data.putExtra("extra_face_link_attribute", mAttributeBean);
                        data.putExtra("extra_face_link_label", remarkName);
                        data.putExtra("extra_remote_face_url", mUploadUrl);
                        data.putExtra("extra_compare_star_again_click", isCompareAgain);
                    }
                });

        AnalyticsTracker.recordFaceScanTime(false);

        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "scan_sucess");
    }

    /**
     * displayId may be null when the search returned nothing. Type 0 is sent as
     * extra_face_link_type.
     */
    private void jumpToOtherFaceLinkActivity(final String displayId) {
        disappearCameraZoomInGuide();
        RbFileUtil.deleteFileByPath(mOriginUrl);
        RbFileUtil.deleteFileByPath(mCutBitmapPath);
        ActivityLauncher.launchActivityForResult(this, R.string.pathFaceOtherLabelActivity, LABEL_REQUEST_CODE)
                .start(new Action<Intent>() {
                    @Override
                    public void done(Intent data) {
                        data.putExtra("extra_add_label_refer_id", displayId);
                        data.putExtra("extra_remote_face_url", mUploadUrl);
                        data.putExtra("extra_face_link_type", 0);
                        data.putExtra("extra_compare_star_again_click", isCompareAgain);
                    }
                });

        AnalyticsTracker.recordFaceScanTime(false);

        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "scan_sucess");
    }

    /**
     * Passes the attributes and the matched uid to the register screen.
     */
    private void jumpToRegisterFaceLinkActivity(final String uid) {
        disappearCameraZoomInGuide();
        RbFileUtil.deleteFileByPath(mOriginUrl);
        RbFileUtil.deleteFileByPath(mCutBitmapPath);
        ActivityLauncher.launchActivityForResult(this, R.string.pathFaceRegisterLabelActivity, LABEL_REQUEST_CODE)
                .start(new Action<Intent>() {
                    @Override
                    public void done(Intent data) {
                        data.putExtra("extra_face_link_attribute", mAttributeBean);
                        data.putExtra("extra_add_label_refer_id", uid);
                        data.putExtra("extra_remote_face_url", mUploadUrl);
                        data.putExtra("extra_compare_star_again_click", isCompareAgain);
                    }
                });

        AnalyticsTracker.recordFaceScanTime(false);

        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "scan_sucess");
    }

    /**
     * Focuses at the centre of the preview view, for example (540, 960) on a 1080 × 1920 view.
     * Errors are only printed, and isAutoFocusEnd is set either way, so frame processing can start
     * even if focusing fails.
     */
    private Runnable mAutoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mAliyunCameraHelper != null) {
                    mAliyunCameraHelper.setFocus(mCameraPreview.getWidth() / 2, mCameraPreview.getHeight() / 2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            isAutoFocusEnd = true;
        }
    };

    /**
     * Frames reach the presenter only when all of these hold: the presenter exists, the first-run
     * tip is gone, the network flag is set, no zoom is in progress, the first focus has run, and
     * the face feature is not degraded.
     */
    @Override
    public void onFramePreview(byte[] data) {
        if (mPresenter != null && canAutoFaceLink && isConnectNetwork && mActionMode == 0 && isAutoFocusEnd && !isFaceDegrade) {
            mPresenter.setImageData(data);
            mPresenter.startHumanAction(mCameraPreview);
        }
    }

    /**
     * The album button opens the photo grid only when the degrade config returns false. Switching
     * cameras resets the accelerometer, replaces any pending focus with a new one 1 s after the
     * switch, and refreshes the message count because it depends on the camera position.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_face_link_photo:
                if (!SettingPushDialogUtil.pullFaceDegradeConfig(getActivity())) {
                    AnalyticsTracker.onEvent(getActivity(), "facescan_album", null);
                    ActivityLauncher.launchActivity(getActivity(), R.string.pathPhotoGridActivity)
                            .start(new Action<Intent>() {
                                @Override
                                public void done(Intent data) {
                                    data.putExtra("extra_photo_grid_is_verify", true);
                                }
                            });
                }
                break;
            case R.id.iv_face_link_back:
                getActivity().finish();
                break;
            case R.id.iv_face_link_switch_camera:
                AnalyticsTracker.onEvent(getActivity(), "Facescan_switch", null);
                if (mAccelerometer != null) {
                    mAccelerometer.resetParam();
                }
                if (mAliyunCameraHelper != null) {
                    mCanSwitch.set(false);
                    mHandler.removeCallbacks(mAutoFocusRunnable);
                    mAliyunCameraHelper.switchCamera();
                    mHandler.postDelayed(mAutoFocusRunnable, 1000);
                    setFaceMessageCount();
                    mCanSwitch.set(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens the camera once the fragment is resumed; until then it retries every 200 ms through
     * mOpenCameraRunnable.
     */
    public void openCameraAsync() {

        if (mIsResume) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The degrade config decides whether the face-link UI appears at all;
                    // isFaceDegrade also gates onFramePreview and the animator restarts.
                    if (SettingPushDialogUtil.pullFaceDegradeConfig(getActivity())) {
                        isFaceDegrade = true;
                    } else {
                        isFaceDegrade = false;
                        startFaceLinkAreaAnimator();
                        mNoteTextView.setVisibility(View.VISIBLE);
                        mNoteTextView.setText(getResources().getString(R.string.face_link_live_login_tip));
                    }
                }
            });

            mCanSwitch.set(false);
            if (mAccelerometer != null) {
                mAccelerometer.start();
            }

            // front camera when there are unread face messages
            int faceMessageCount = FaceMessageHelper.getInstance().getFaceMessageRemindCount();
            int cameraPosition = faceMessageCount > 0 ? 1 :
                    ((RBApplication) getActivity().getApplication()).getCameraPosition();

            mAliyunCameraHelper.setCameraType(cameraPosition == 1 ? CameraType.FRONT : CameraType.BACK);

            mAliyunCameraHelper.startPreview();

            setFaceMessageCount();

            mCanSwitch.set(true);
            // Focus runs 1 s after the preview starts, and detection is enabled 2 s after it
            // through MSG_DELAY_FACE_LINK.
            mHandler.postDelayed(mAutoFocusRunnable, 1000);

            mHandler.sendEmptyMessageDelayed(MSG_DELAY_FACE_LINK, MSG_DELAY_FACE_LINK_DELAY);

            // Cleared only after the preview has started, so callbacks are ignored until the
            // camera is really open.
            isCameraClose = false;
        } else {
            mHandler.postDelayed(mOpenCameraRunnable, 200);
        }
    }

    /**
     * A single shared instance, so removeCallbacks in onResume and onPause cancels pending
     * retries.
     */
    private final Runnable mOpenCameraRunnable = new Runnable() {
        @Override
        public void run() {
            openCameraAsync();
        }
    };

    /**
     * Drops the pending automatic pick, zoom guide and focus first. It sets isCameraClose before
     * stopping anything so callbacks during shutdown return early, then stops the accelerometer,
     * disables detection and stops the preview.
     */
    public void closeCameraAsync() {
        mCanSwitch.set(false);

        mHandler.removeMessages(MSG_AUTO_TRACK_BIGGEST_FACE);
        mHandler.removeMessages(MSG_SHOW_CAMERA_ZOOM_IN);
        mHandler.removeCallbacks(mAutoFocusRunnable);

        isCameraClose = true;
        if (mAccelerometer != null) {
            mAccelerometer.stop();
        }
        accelerometerStatus = 0;
        if (mPresenter != null) {
            mPresenter.setHumanActionEnable(false);
        }
        if (mAliyunCameraHelper != null) {
            mAliyunCameraHelper.stopPreview();
        }

        mCanSwitch.set(true);
    }

    /**
     * Changes only the flag that the callbacks check; the preview and accelerometer are not
     * touched.
     */
    public void setCameraCloseFlag(boolean isClose) {
        isCameraClose = isClose;
    }

    @Override
    public boolean isInited() {
        return mIsInited;
    }

    @Override
    public boolean canSwitch() {
        return mCanSwitch.get();
    }

    /**
     * Clears the overlay and enables the root view. The zoom guide is scheduled 4 s out here when
     * the back button is hidden; onResume schedules it when the button is shown.
     */
    @Override
    public void openCamera() {
        LogUtils.e(TAG, "FaceLinkSocialWithBeautyFragment openCamera");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearCanvasDraw();
                if (!isShowBack) {
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_CAMERA_ZOOM_IN, MSG_SHOW_CAMERA_ZOOM_IN_DELAY);
                }
                mView.setEnabled(true);
            }
        });
    }

    /**
     * Clears the overlay, hides the area animation and disables the root view; the camera itself
     * is stopped by closeCameraAsync.
     */
    @Override
    public void closeCamera() {
        LogUtils.e(TAG, "FaceLinkSocialWithBeautyFragment closeCamera");
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearCanvasDraw();
                stopFaceLinkAreaAnimator();
                mView.setEnabled(false);
            }
        });
    }

    /**
     * Clears the focus flag so frames wait for a new focus, closes the camera, and cancels any
     * pending open. mIsResume is set false so openCameraAsync cannot start the preview until the
     * next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        LogUtils.e(TAG, "onFragmentPause");

        isAutoFocusEnd = false;

        stopFaceLinkAreaAnimator();

        closeCameraAsync();

        mHandler.removeCallbacks(mOpenCameraRunnable);
        mIsResume = false;

        if (mView != null) {
            mView.setEnabled(false);
        }

        LogUtils.e(TAG, "onFragmentPause end");
    }

    /**
     * Removes the handler messages that could still touch the views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.e(TAG, "onDestroy");

        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_CAMERA_ZOOM_IN);
            mHandler.removeMessages(MSG_DISAPPEAR_CAMERA_ZOOM_IN);
            mHandler.removeMessages(MSG_AUTO_TRACK_BIGGEST_FACE);
            mHandler.removeMessages(MSG_DELAY_FACE_LINK);
        }

    }

    /**
     * Human-action tracking is destroyed first. The listener is detached after the recorder is
     * released, so no more frames or camera callbacks reach this fragment.
     */
    @Override
    public void onDestroyView() {
        LogUtils.e(TAG, "onDestroyView");
        if (mPresenter != null) {
            mPresenter.destroySTHumanAction();
        }

        if (mAliyunCameraHelper != null) {
            mAliyunCameraHelper.releaseAliyunRecorder();
            mAliyunCameraHelper.setCameraListener(null);
            // Released after the recorder, posted through the preview (a plain SurfaceView, whose
            // GL thread belongs to the recorder). The helper is nulled there, after release.
            mCameraPreview.post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e(TAG, "onDestroyView mCameraPreview.queueEvent");
                    mAliyunCameraHelper.releaseSTBeautyNative();
                    mAliyunCameraHelper = null;
                }
            });
        }
        super.onDestroyView();
    }

    /**
     * Sets the network flag, resets the overlay and tips, and replaces any pending open with one
     * 300 ms out. mIsResume becomes true at the end of this method, before that runnable fires, so
     * openCameraAsync normally starts the preview on its first run.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onFragmentResume");

        if (ConnectionState.getInstance().checkNetworkState(isShowBack)) {
            isConnectNetwork = false;
        } else {
            isConnectNetwork = true;
        }

        clearCanvasDraw();

        resumeFaceLinkView();

        mHandler.removeCallbacks(mOpenCameraRunnable);
        mHandler.postDelayed(mOpenCameraRunnable, 300);

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.setEnabled(true);
                if (isShowBack) {
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_CAMERA_ZOOM_IN, MSG_SHOW_CAMERA_ZOOM_IN_DELAY);
                }
            }
        });

        mIsResume = true;

        AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFaceCamera");

    }

    /**
     * Any of the three label screens may return extra_compare_star_again_click; it is kept for the
     * next launch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LABEL_REQUEST_CODE && data != null) {
            isCompareAgain = data.getBooleanExtra("extra_compare_star_again_click", false);
        }
    }

    /**
     * Stops the arc animation and settles the first-run photo tip. When the feature is not
     * degraded, it shows the area animation, the login tip and the overlay, which
     * showFaceAttribute had hidden.
     */
    private void resumeFaceLinkView() {
        pauseAnimation();
        showPhotoTipsView();

        if (!isFaceDegrade) {
            startFaceLinkAreaAnimator();
            mOverlaySurface.setVisibility(View.VISIBLE);
            mNoteTextView.setVisibility(View.VISIBLE);
            mNoteTextView.setText(getResources().getString(R.string.face_link_live_login_tip));
        }
    }

    /**
     * On first use the tip shows for 3 s and canAutoFaceLink stays false until
     * MSG_DISAPPEAR_PHOTO_TIPS. The preference is saved at once, so every later resume skips the
     * tip and allows frame processing right away.
     */
    private void showPhotoTipsView() {
        if (PreferenceUtils.getInstance().getBoolean("key_first_show_face_link_photo_tips", true)) {
            canAutoFaceLink = false;
            stopFaceLinkAreaAnimator();
            mPhotoTipsText.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_DISAPPEAR_PHOTO_TIPS, 3 * 1000);
            PreferenceUtils.getInstance().savePreferences("key_first_show_face_link_photo_tips", false);
        } else {
            canAutoFaceLink = true;
            mPhotoTipsText.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only on first use and only when the feature is not degraded. It hides the area
     * animation, is dismissed after 3 s, and is marked as seen immediately.
     */
    private void showCameraZoomInGuide() {
        if (PreferenceUtils.getInstance().getBoolean("key_first_show_camera_zoom_in_guide", true) && !isFaceDegrade) {
            stopFaceLinkAreaAnimator();
            mGuideBuilder = new CameraScaleGuideDialog.Builder(getActivity()).Builder();
            mGuideBuilder.show();
            mHandler.sendEmptyMessageDelayed(MSG_DISAPPEAR_CAMERA_ZOOM_IN, MSG_DISAPPEAR_CAMERA_ZOOM_IN_DELAY);
            PreferenceUtils.getInstance().savePreferences("key_first_show_camera_zoom_in_guide", false);
        }
    }

    private void disappearCameraZoomInGuide() {
        if (mGuideBuilder != null) {
            if (mGuideBuilder.isShowing()) {
                mGuideBuilder.dismiss();
            }
        }
    }

    /**
     * Bound to the main looper, so every case may touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DISAPPEAR_PHOTO_TIPS:
                    mPhotoTipsText.setVisibility(View.GONE);
                    // Frame processing is allowed from here on; the area animation restarts only
                    // when the feature is not degraded.
                    canAutoFaceLink = true;
                    if (!isFaceDegrade) {
                        startFaceLinkAreaAnimator();
                    }
                    break;
                case MSG_SHOW_CAMERA_ZOOM_IN:
                    showCameraZoomInGuide();
                    break;
                case MSG_DISAPPEAR_CAMERA_ZOOM_IN:
                    disappearCameraZoomInGuide();
                    if (!isFaceDegrade) {
                        startFaceLinkAreaAnimator();
                    }
                    break;
                case MSG_AUTO_TRACK_BIGGEST_FACE:
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Decodes the saved whole frame. A missing or unreadable file yields null,
                        // and then no face is chosen.
                        Bitmap bitmap = BitmapFactory.decodeFile(mOriginUrl);
                        if (bitmap != null) {
                            List<STMobile106> list = new ArrayList<STMobile106>();
                            // Sorting a copy leaves mArrayFace in detection order, which the tap
                            // handler's index relies on.
                            list.addAll(Arrays.asList(mArrayFace));
                            Collections.sort(list, new FaceLinkFaceComparetor());
                            // cut the face that sorts first
                            STRect faceRect = list.get(0).getRect();
                            mCutBitmapPath = ImageUtil.cutBitmapByRect(bitmap, faceRect.getRect().left, faceRect.getRect().top,
                                    faceRect.getRect().right, faceRect.getRect().bottom, MULTI_FACE_CUT_MULTIPLE);
                            if (!TextUtils.isEmpty(mCutBitmapPath)) {
                                if (mPresenter != null) {
                                    mPresenter.startAttributeFormFace(mCutBitmapPath);
                                    mPresenter.uploadPicture(mCutBitmapPath);
                                }
                            }
                        }
                    }
                    break;
                case MSG_DELAY_FACE_LINK:
                    if (mPresenter != null) {
                        mPresenter.setHumanActionEnable(true);
                    }
                    break;
            }
        }
    };

    /**
     * Starts the shared scale animation on the face area.
     */
    private void startFaceLinkAreaAnimator() {
        mFaceLinkArea.setVisibility(View.VISIBLE);
        if (mScaleAnimation != null) {
            mFaceLinkArea.startAnimation(mScaleAnimation);
        }
    }

    /**
     * INVISIBLE hides the area but keeps its layout space; clearAnimation and cancel stop the
     * shared animation so it does not keep running.
     */
    private void stopFaceLinkAreaAnimator() {
        mFaceLinkArea.setVisibility(View.INVISIBLE);
        mFaceLinkArea.clearAnimation();
        if (mScaleAnimation != null) {
            mScaleAnimation.cancel();
        }
    }

    private void initArcProgressView() {
        animationView = (FrameLayout) mView.findViewById(R.id.fl_face_link_animator);
        arcInView = (ArcProgressView) mView.findViewById(R.id.arc_progress_view_in);
        arcOutView = (ArcProgressView) mView.findViewById(R.id.arc_progress_view_out);
    }

    /**
     * Two arcs turn in opposite directions, 0→359 and 359→0, one turn per 1000 ms, repeating from
     * the start without end until pauseAnimation cancels them.
     */
    private void resumeAnimation() {
        animationView.setVisibility(View.VISIBLE);

        arcInView.startAnimation();
        animatorIn = ObjectAnimator.ofFloat(arcInView, "rotation", 0, 359);
        animatorIn.setDuration(1000);
        animatorIn.setRepeatCount(ObjectAnimator.INFINITE);
        animatorIn.setRepeatMode(ObjectAnimator.RESTART);
        animatorIn.start();

        arcOutView.startAnimation();
        animatorOut = ObjectAnimator.ofFloat(arcOutView, "rotation", 359, 0);
        animatorOut.setDuration(1000);
        animatorOut.setRepeatCount(ObjectAnimator.INFINITE);
        animatorOut.setRepeatMode(ObjectAnimator.RESTART);
        animatorOut.start();
    }

    /**
     * The animators are null until resumeAnimation has run once, so each is cancelled only when it
     * exists and is running.
     */
    private void pauseAnimation() {
        animationView.setVisibility(View.GONE);
        arcInView.endAnimation();
        if (animatorIn != null && animatorIn.isRunning()) {
            animatorIn.cancel();
        }
        arcOutView.endAnimation();
        if (animatorOut != null && animatorOut.isRunning()) {
            animatorOut.cancel();
        }
    }

    private View.OnTouchListener mOverlayTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            boolean result = false;
            // touches are consumed only while several faces are shown
            if (mArrayFace != null && mArrayFace.length > 1) {
                result = true;
                // Raw screen coordinates are used, and FaceRectDrawHelper maps them against the
                // preview size.
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.i(TAG, "action down");
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.i(TAG, "action up");
                        selectCurrentFace(x, y);
                        break;
                }
            }

            return result;
        }
    };

    /**
     * Handles a tap on the overlay. It cancels the automatic pick, clears the overlay, and crops
     * the tapped face from the saved whole frame with multiple 2 before starting attribute
     * detection and upload.
     */
    private void selectCurrentFace(int x, int y) {
        if (0 < mArrayFace.length) {
            mHandler.removeMessages(MSG_AUTO_TRACK_BIGGEST_FACE);
            Canvas canvas = null;
            if (mOverlaySurface.getHolder().getSurface().isValid()) {
                canvas = mOverlaySurface.getHolder().lockCanvas();
            }
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                if (mOverlaySurface.getHolder().getSurface().isValid()) {
                    mOverlaySurface.getHolder().unlockCanvasAndPost(canvas);
                }
                Bitmap bitmap = BitmapFactory.decodeFile(mOriginUrl);
                if (bitmap != null) {
                    // The tapped face, found as the single-face branch maps rects to the screen; a
                    // tap on no face keeps the first one.
                    int index = FaceRectDrawHelper.getSelectedFaceIndexFormCamera(x, y, mArrayFace, mAliyunCameraHelper.getPreviewSize()[0],
                            mAliyunCameraHelper.getPreviewSize()[1], mAliyunCameraHelper.getCameraPosition() == 0 ? CameraType.BACK : CameraType.FRONT);
                    // Math.max turns a negative index into 0; for example, -1 selects
                    // mArrayFace[0].
                    STRect faceRect = mArrayFace[Math.max(index, 0)].getRect();
                    mCutBitmapPath = ImageUtil.cutBitmapByRect(bitmap, faceRect.getRect().left, faceRect.getRect().top,
                            faceRect.getRect().right, faceRect.getRect().bottom, MULTI_FACE_CUT_MULTIPLE);
                    if (!TextUtils.isEmpty(mCutBitmapPath)) {
                        if (mPresenter != null) {
                            mPresenter.startAttributeFormFace(mCutBitmapPath);
                            mPresenter.uploadPicture(mCutBitmapPath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Focuses the camera at the tapped point; returning true marks the tap as consumed.
     */
    @Override
    public boolean onSingleTapUp(float x, float y) {
        if (mAliyunCameraHelper != null) {
            mAliyunCameraHelper.setFocus(x, y);
        }
        return true;
    }

    /**
     * Flings are not consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
        return false;
    }

    /**
     * mActionMode 1 stops onFramePreview from passing frames until onScaleEnd sets it back to 0.
     */
    @Override
    public boolean onZoomValueChanged(float distance) {
        mActionMode = 1;
        if (mAliyunCameraHelper != null) {
            mAliyunCameraHelper.setZoom(distance);
        }
        return true;
    }

    @Override
    public void onScaleEnd() {
        mActionMode = 0;
    }

    /**
     * Does the same as the switch button: resets the accelerometer, switches the camera, refocuses
     * 1 s later and refreshes the message count, with canSwitch false during the switch.
     */
    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {

        AnalyticsTracker.onEvent(getActivity(), "Facescan_switch", null);
        if (mAccelerometer != null) {
            mAccelerometer.resetParam();
        }
        if (mAliyunCameraHelper != null) {
            mCanSwitch.set(false);
            mHandler.removeCallbacks(mAutoFocusRunnable);
            mAliyunCameraHelper.switchCamera();
            mHandler.postDelayed(mAutoFocusRunnable, 1000);

            setFaceMessageCount();

            mCanSwitch.set(true);
        }

        return true;
    }

}
