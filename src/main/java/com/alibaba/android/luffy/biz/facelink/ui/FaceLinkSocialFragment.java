/*
 * Runs the live face-scan camera screen. The camera preview goes to a TextureView, and each frame
 * is handed to FaceLinkSocialPresenter for tracking. When a face is tracked and the accelerometer
 * reports 1, the camera is released and the face is cropped from the frame. With several faces,
 * the whole frame is saved and a face is picked by tap or after a delay. The presenter then
 * reports back through the view callbacks (upload, identify, library search, blacklist check),
 * which end by launching one of three label activities. The isCameraClose flag guards every
 * callback, mCanSwitch tells callers when camera switching is allowed, and mHandler schedules
 * tips, guides and camera-open retries on the main thread.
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
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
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
import com.alibaba.android.luffy.biz.effectcamera.widget.AspectFrameLayout;
import com.alibaba.android.luffy.biz.facelink.camera.CameraHelper;
import com.alibaba.android.luffy.biz.facelink.camera.CameraOpenListener;
import com.alibaba.android.luffy.biz.facelink.camera.CameraSwitchListener;
import com.alibaba.android.luffy.biz.facelink.contract.FaceLinkContract;
import com.alibaba.android.luffy.biz.facelink.helper.AnimationHelper;
import com.alibaba.android.luffy.biz.facelink.helper.FaceMessageHelper;
import com.alibaba.android.luffy.biz.facelink.helper.FaceRectDrawHelper;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.facelink.presenter.FaceLinkSocialPresenter;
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
 * Acts as the camera's preview callback, the click handler for the three top buttons, the
 * presenter's view and an ICamera. Through ICamera, code outside can open or close the camera and
 * ask isInited and canSwitch before doing so.
 */
public class FaceLinkSocialFragment extends BaseFragment implements Camera.PreviewCallback, View.OnClickListener, FaceLinkContract.AddFriendView,
        ICamera {
    private static final String TAG = FaceLinkSocialFragment.class.getSimpleName();
    // 设备晃动检测类
    private Accelerometer mAccelerometer;
    // 当前设备的状态
    private int accelerometerStatus = 0;
    // 摄像头辅助类
    private CameraHelper mCameraHelper;
    // 初始化成功标记位
    private boolean mIsInited = false;
    //请求CODE
    private static final int LABEL_REQUEST_CODE = 100;
    private TextView mNoteTextView;
    private TextView mMessageText;
    // 动画
    private ScaleAnimation mScaleAnimation;
    // 数据处理类
    private FaceLinkSocialPresenter mPresenter;
    private View mBackGroundView;
    /**
     * Set when the TextureView's surface becomes available and cleared when it is destroyed.
     * openCameraAsync keeps retrying every MSG_OPEN_CAMERA_DELAY ms until this is non-null.
     */
    private SurfaceTexture mSurfaceTexture;
    /**
     * Transparent overlay above the preview where face rectangles are drawn. Its touch listener
     * lets the user pick a face when several were captured.
     */
    private SurfaceView mOverlaySurface;

    private ImageView mFaceLinkArea;
    private TextView mPhotoTipsText;
    private TextureView surfaceView;
    /**
     * Rectangle of the face that was last cropped. It is set by the single-face path and by the
     * automatic pick, then reused by showFaceAttribute to redraw the box and by selectCurrentFace
     * to crop.
     */
    private STRect mStRect;
    /**
     * Faces from the last accepted capture. A length of exactly 1 makes showFaceAttribute redraw
     * the box, and a length above 1 makes the overlay consume touches for face picking.
     */
    private STMobile106[] mArrayFace;
    private AspectFrameLayout mAspectFrameLayout;
    // 从face单任务提取出来的人脸属性
    private FaceAttributeBean mAttributeBean;

    /**
     * Last argument of ImageUtil.cutBitmapByRect for single-face crops; the multi-face crops pass
     * MULTI_FACE_CUT_MULTIPLE instead.
     */
    private static final int SINGLE_FACE_CUT_MULTIPLE = 4;
    private static final int MULTI_FACE_CUT_MULTIPLE = 2;

    /**
     * Message codes dispatched by mHandler.handleMessage; every one is sent with a delay taken
     * from the constants below.
     */
    private static final int MSG_DISAPPEAR_PHOTO_TIPS = 0x10;
    private static final int MSG_SHOW_CAMERA_ZOOM_IN = 0x11;
    private static final int MSG_DISAPPEAR_CAMERA_ZOOM_IN = 0x12;
    private static final int MSG_AUTO_TRACK_BIGGEST_FACE = 0x13;
    private static final int MSG_DELAY_FACE_LINK = 0x14;
    private static final int MSG_OPEN_CAMERA = 0x15;

    /**
     * Delays in milliseconds. MSG_DISAPPEAR_CAMERA_ZOOM_IN_DELAY also times how long the first-run
     * photo tips stay on screen in showPhotoTipsView.
     */
    private static final int MSG_SHOW_CAMERA_ZOOM_IN_DELAY = 4000;
    private static final int MSG_DISAPPEAR_CAMERA_ZOOM_IN_DELAY = 3000;
    private static final int MSG_AUTO_TRACK_BIGGEST_FACE_DELAY = 3000;
    private static final int MSG_DELAY_FACE_LINK_DELAY = 2000;
    /**
     * Retry interval for openCameraAsync while the surface texture is still missing, so the open
     * is polled every 100 ms rather than failing.
     */
    private static final int MSG_OPEN_CAMERA_DELAY = 100;

    private View mView;
    /**
     * Local path of the face cropped from the saved multi-face frame. Like imageUrl, it is deleted
     * before any label activity is launched.
     */
    private String mCutBitmapPath;
    /**
     * Read from the fragment arguments, defaulting to false. It shows or hides the back button,
     * and while it is true openCameraAsync never schedules the zoom guide.
     */
    private boolean isShowBack = false;
    // 摄像头是否被关闭
    private boolean isCameraClose = true;
    // 网络是否连接
    private boolean isConnectNetwork = false;
    /**
     * Despite its name, this holds a local file path produced by ImageUtil. It is the single-face
     * crop, the saved full multi-face frame or the liveness JPEG, and the multi-face pick decodes
     * it again.
     */
    private String imageUrl;
    private ImageView switchBtn;
    /**
     * Remote face URL received in showUploadUrl. It is reused for identification, the library
     * search and the extras of every launched activity.
     */
    private String faceUrl;
    private CameraScaleGuideDialog mGuideBuilder;
    // 是否文章模式
    private boolean isFaceDegrade = true;
    // 是否是重新对比路人
    private boolean isCompareAgain = false;

    /**
     * Makes the CameraHelper open-success callback trigger openCameraAsync only the first time it
     * fires.
     */
    private boolean openCameraRetry = false;

    /**
     * False while the first-run photo tips are visible and true otherwise. onPreviewFrame feeds
     * frames to tracking only when it is set.
     */
    private boolean canAutoFaceLink;

    private ArcProgressView arcInView;
    private ArcProgressView arcOutView;
    private FrameLayout animationView;
    private ObjectAnimator animatorIn;
    private ObjectAnimator animatorOut;

    /**
     * Cleared while the camera is being opened, released or switched by double tap, and set again
     * when that work finishes. canSwitch() returns it to outside callers.
     */
    private AtomicBoolean mCanSwitch = new AtomicBoolean(true);

    @Override
    protected int getLayoutID() {
        return R.layout.fg_face_link_clone;
    }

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

    private void initSenseTime() {
        // The license task's success callback does nothing. A failure message is toasted only
        // while the activity is still alive.
        new PrepareLicenseTask(getActivity(), new PrepareLicenseTask.LicenseResultListener() {
            @Override
            public void onLicenseInitSuccess() {
            }

            @Override
            public void onLicenseInitFailed(String failureMessage) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), failureMessage,Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    private void initPhotoView() {
        switchBtn = mView.findViewById(R.id.iv_face_link_switch_camera);
        ImageView backView = mView.findViewById(R.id.iv_face_link_back);
        ImageView photoView = mView.findViewById(R.id.iv_face_link_photo);

        // Without arguments, isShowBack stays false, which hides the back button and allows the
        // zoom guide.
        if (getArguments() != null) {
            isShowBack = getArguments().getBoolean("extra_face_link_is_show_back", false);
        }

        if (isShowBack) {
            backView.setVisibility(View.VISIBLE);
        } else {
            backView.setVisibility(View.GONE);
        }


        switchBtn.setOnClickListener(this);
        backView.setOnClickListener(this);
        photoView.setOnClickListener(this);

        mPhotoTipsText = (TextView) mView.findViewById(R.id.tv_face_link_photo_tips);
    }

    private void initView() {
        mFaceLinkArea = ((ImageView) mView.findViewById(R.id.iv_face_link_area));

        mNoteTextView = (TextView) mView.findViewById(R.id.tv_face_link_note);
        mNoteTextView.setText(R.string.face_link_live_login_tip);
        mScaleAnimation = AnimationHelper.ImageScaleAnimation(1.1f, 800);

        mBackGroundView = mView.findViewById(R.id.view_background);
        mBackGroundView.setVisibility(View.GONE);

        // Touches on the root view drive pinch zoom, and through gestureDetector also tap-to-focus
        // and double-tap camera switching. The root view stays disabled until openCameraAsync
        // enables it.
        mView.setOnClickListener(autoFocusListener);
        mView.setOnTouchListener(mSurfaceZoomListener);
        mView.setEnabled(false);

        mMessageText = (TextView) mView.findViewById(R.id.tv_face_link_message_note);

        mOverlaySurface = (SurfaceView) mView.findViewById(R.id.face_link_surface_social_overlap);
        // Z-ordered on top with a translucent format so cleared pixels show the preview beneath
        // the drawn face boxes.
        mOverlaySurface.setZOrderOnTop(true);
        mOverlaySurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mOverlaySurface.setOnTouchListener(mOverlayTouchListener);

        mAspectFrameLayout = (AspectFrameLayout) mView.findViewById(R.id.aspect_frame_layout);
        // 追踪直接全屏
        mAspectFrameLayout.setMeasureType(1);
        setAspectFrameLayout();

        surfaceView = (TextureView) mView.findViewById(R.id.camera_preview_texture);
        // Only onSurfaceTextureAvailable and onSurfaceTextureDestroyed do work: they publish and
        // clear mSurfaceTexture. Returning false from onSurfaceTextureDestroyed tells TextureView
        // not to release the texture itself.
        surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogUtils.e("test", "onSurfaceTextureAvailable");
                mSurfaceTexture = surface;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mSurfaceTexture = null;
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private void setAspectFrameLayout() {
        // The frame is as wide as the screen, fills the parent's height and has no top margin. The
        // aspect ratio 0.5625 (9/16) is the inverse of the 16:9 preview ratio set in initCamera,
        // so the frame matches the preview's shape.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAspectFrameLayout.getLayoutParams();
        if (layoutParams != null) {
            // 设置摄像头填充屏幕宽度
            layoutParams.width = ScreenUtils.getScreenWidthPx();
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin = 0;

            mAspectFrameLayout.setAspectRatio(0.5625);
        }
    }

    private void initCamera() {
        // The open-success callback calls openCameraAsync only once, guarded by openCameraRetry.
        // Preview frames come back to onPreviewFrame, and the presenter receives both this view
        // and the helper it will drive.
        mCameraHelper = new CameraHelper(getActivity());
        mCameraHelper.setCameraListener(new CameraOpenListener() {
            @Override
            public void openCameraSuccess(boolean isChangeCameraOpenRatio) {
                if (!openCameraRetry) {
                    openCameraRetry = true;
                    openCameraAsync();
                }
            }
        });

        // 设置预览比例
        mCameraHelper.setPreviewRatio(1.7777777777777777);

        mCameraHelper.setCameraPreviewCallback(this);

        mPresenter = new FaceLinkSocialPresenter(this, mCameraHelper);
    }

    private void initTrackView() {
        // Does nothing if the presenter was not created, which is why init() calls initCamera
        // first.
        if (mPresenter != null) {
            //初始化Track
            mPresenter.initHumanAction(0);
        }
    }

    private void initDetectView() {
        if (mPresenter != null) {
            //初始化DETECT
            mPresenter.initLiveDetect();
        }
    }

    private void setFaceMessageCount() {
        // The unread-message count is shown only when it is above zero and the front camera is
        // active; otherwise the label is hidden. It is refreshed after every camera open and
        // switch.
        int faceMessageRemindCount = FaceMessageHelper.getInstance().getFaceMessageRemindCount();
        if (faceMessageRemindCount > 0 && mCameraHelper.getCameraPosition() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mMessageText.setVisibility(View.VISIBLE);
            mMessageText.setText(String.format(getResources().getString(R.string.face_link_message_count_text), faceMessageRemindCount));
        } else {
            mMessageText.setVisibility(View.GONE);
        }
    }

    private void initAccelerometer() {
        mAccelerometer = new Accelerometer(getActivity());
        mAccelerometer.setListener(new Accelerometer.AccelerometerListener() {
            @Override
            public void onAccelerometer(int status) {
                accelerometerStatus = status;
            }
        });
    }

    private void clearCanvasDraw() {
        // Locks the overlay only while its surface is valid and clears it to fully transparent
        // with PorterDuff CLEAR, leaving just the preview visible.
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

    @Override
    public void hideTrackView() {
        // Like every presenter callback below, it does nothing once the activity is finishing or
        // the camera is flagged closed. UI work is posted with runOnUiThread so the callback can
        // come from any thread.
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNoteTextView.setVisibility(View.GONE);
                    pauseAnimation();
                }
            });
        }
    }

    //初始状态
    @Override
    public void showInitialView(final String errorCode) {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Any code other than "20013", including null or empty, shows the system-error
                    // toast before the screen is reset.
                    if (TextUtils.isEmpty(errorCode) || !errorCode.equals("20013")) {
                        Toast.makeText(getActivity(), getString(R.string.face_link_system_error_text), Toast.LENGTH_SHORT).show();
                    }

                    // The reset order is: clear the face boxes, restore tips and animations, then
                    // reopen the camera so scanning starts over.
                    clearCanvasDraw();

                    resumeFaceLinkView();

                    if (mCameraHelper != null) {
                        openCameraAsync();
                    }
                }
            });
        }
    }

    // 重置文案
    @Override
    public void hideLiveDetectView() {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMessageText.setVisibility(View.GONE);
                    mNoteTextView.setVisibility(View.GONE);
                    stopFaceLinkAreaAnimator();
                }
            });
        }
    }

    //没有脸
    @Override
    public void showNoFaceView() {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
            // Tracking is re-enabled right away on the calling thread; only the text update waits
            // for the UI thread.
            mPresenter.setHumanActionEnable(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 如果没搜索到人脸，显示 未找到人脸
                    mNoteTextView.setVisibility(View.VISIBLE);
                    if (isAdded()) {
                        mNoteTextView.setText(getResources().getString(R.string.face_link_live_search_no_face));
                    }
                }
            });
        }
    }

    // 是否有脸，但是不清晰
    @Override
    public void showLiveTips(final int faceState, final FaceOcclusion faceOcclusion, final int faceDistance) {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNoteTextView.setVisibility(View.VISIBLE);
                    // A faceState of 1 takes precedence over distance. After that, a distance of
                    // -1 shows too close, 1 shows too far, and any other value shows the detecting
                    // text.
                    if (faceState == 1) {
                        // 人脸丢失
                        mNoteTextView.setText(R.string.common_tracking_missed);
                    } else if (faceDistance == -1) {
                        // 人脸靠近
                        mNoteTextView.setText(R.string.common_face_too_close);
                    } else if (faceDistance == 1) {
                        // 人脸远离
                        mNoteTextView.setText(R.string.common_face_too_far);
                    } else {
                        // 检测中
                        mNoteTextView.setText(R.string.common_face_detecting);
                    }
                }
            });
        }
    }

    //进行人脸追踪
    @Override
    public void showTrackView(final byte[] imageData, final STMobile106[] arrayFace) {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
            // A capture needs both a frame and an accelerometer status of 1. In any other case the
            // else branch only shows the has-face hint and re-enables tracking.
            if (imageData != null && accelerometerStatus == 1) {
                // mCanSwitch is held false only around presenter.onPause, so callers cannot switch
                // the camera while tracking is being paused.
                mCanSwitch.set(false);
                if (mPresenter != null) {
                    mPresenter.onPause();
                }
                mCanSwitch.set(true);
                // The rest runs on the single-thread pool because releasing the camera and
                // decoding or cropping the frame are heavy. Only view changes are posted back to
                // the UI thread.
                ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        mArrayFace = arrayFace;
                        hideLiveDetectView();

                        if (mCameraHelper != null) {
                            // The camera is released before any cropping, so the preview stops on
                            // the captured frame while the upload and recognition run.
                            mCameraHelper.setSurfaceTexture(null);
                            mCameraHelper.releaseCamera();
                        }
                        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
                            // 隐藏提示动画
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    disappearCameraZoomInGuide();
                                    // Dismisses the zoom guide and cancels its pending show and
                                    // hide messages, so the guide cannot appear over the capture.
                                    mHandler.removeMessages(MSG_DISAPPEAR_CAMERA_ZOOM_IN);
                                    mHandler.removeMessages(MSG_SHOW_CAMERA_ZOOM_IN);
                                }
                            });
                            // 检测是否是单脸或者多脸的情况
                            if (arrayFace.length == 1) {
                                // 直接上传照片
                                int width = mCameraHelper.getPreviewSize().width;
                                int height = mCameraHelper.getPreviewSize().height;
                                // Decodes the raw preview bytes using the preview size and camera
                                // position, then crops around the tracked rectangle. The crop's
                                // path replaces imageUrl.
                                Bitmap previewBitmap = ImageUtil.decodeByteToBitmap(imageData, mCameraHelper.getCameraPosition(), width, height);
                                if (previewBitmap != null) {
                                    // 进行图片裁剪四倍[左右缩小为原来的一般 上下缩小为原来的一半]
                                    mStRect = arrayFace[0].getRect();
                                    imageUrl = ImageUtil.cutBitmapByRect(previewBitmap,
                                            mStRect.getRect().left,
                                            mStRect.getRect().top,
                                            mStRect.getRect().right,
                                            mStRect.getRect().bottom,
                                            SINGLE_FACE_CUT_MULTIPLE);

                                    Canvas canvas = null;
                                    if (mOverlaySurface.getHolder().getSurface().isValid()) {
                                        canvas = mOverlaySurface.getHolder().lockCanvas();
                                    }
                                    if (canvas != null) {
                                        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                        if (!isCameraClose) {
                                            // The box is first labelled "Happy"; showFaceAttribute
                                            // later redraws the same rectangle with the emotion
                                            // the presenter returns.
                                            FaceRectDrawHelper.drawSingleFaceRect(canvas, mStRect,
                                                    mCameraHelper.getPreviewSize().width,
                                                    mCameraHelper.getPreviewSize().height,
                                                    "Happy");
                                        }
                                        if (mOverlaySurface.getHolder().getSurface().isValid()) {
                                            mOverlaySurface.getHolder().unlockCanvasAndPost(canvas);
                                        }

                                        // Attribute extraction and upload start only inside the
                                        // canvas != null block, so when the overlay surface cannot
                                        // be locked neither one begins.
                                        if (mPresenter != null) {
                                            mPresenter.startAttributeFormFace(imageUrl);
                                            mPresenter.uploadPicture(imageUrl);
                                        }
                                    }
                                }
                            } else {
                                // With zero or several faces, the user is asked to choose a face
                                // and the whole frame is saved, so a crop can be taken later from
                                // the file.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNoteTextView.setVisibility(View.VISIBLE);
                                        mNoteTextView.setText(R.string.face_link_live_choose_face);
                                    }
                                });
                                // 多脸先保存整张预览图
                                int width = mCameraHelper.getPreviewSize().width;
                                int height = mCameraHelper.getPreviewSize().height;
                                imageUrl = ImageUtil.decodeByteToImage(RBApplication.getInstance(),
                                        imageData, mCameraHelper.getCameraPosition(), width, height);

                                Canvas canvas = null;
                                if (mOverlaySurface.getHolder().getSurface().isValid()) {
                                    canvas = mOverlaySurface.getHolder().lockCanvas();
                                }
                                if (canvas != null) {
                                    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                    if (mOverlaySurface.getHolder().getSurface().isValid()) {
                                        mOverlaySurface.getHolder().unlockCanvasAndPost(canvas);
                                    }
                                    // 延时自动裁剪人脸
                                    mHandler.sendEmptyMessageDelayed(MSG_AUTO_TRACK_BIGGEST_FACE, MSG_AUTO_TRACK_BIGGEST_FACE_DELAY);
                                }
                            }
                        }
                    }
                });
            } else {
                // No capture happened, so the user is told a face is visible and tracking is
                // turned back on to wait for the next frame.
                if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            mNoteTextView.setVisibility(View.VISIBLE);
                            mNoteTextView.setText(R.string.face_link_live_search_has_face);
                            mPresenter.setHumanActionEnable(true);
                    }
                });
                }
            }
        }
    }

    // 获取图片URL成功之后，生产图片的特征值
    @Override
    public void showUploadUrl(String faceUrl) {
        LogUtils.e(TAG, "showUploadUrl...");
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
        // The URL is stored before identification starts, because showIdentifyView and the jump
        // methods read faceUrl later rather than taking it as a parameter.
        this.faceUrl = faceUrl;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.recordScanUploadAvatarTime(false);
                AnalyticsTracker.recordFaceComparisonTime(true);
            }
        });
            if (mPresenter != null) {
        // Compares the uploaded face with the signed-in user's face id; the answer comes back
        // through showIdentifyView.
        mPresenter.startIdentifyAction(this.faceUrl, UserManager.getInstance().getFaceId());
            }
        }
    }

    @Override
    public void showFaceAttribute(FaceAttributeBean attributeBean) {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.recordGetFaceAttributeTime(false);
                stopFaceLinkAreaAnimator();
            }
        });
        // Stored so the self and register activities can receive it as an extra.
        mAttributeBean = attributeBean;

        if (mArrayFace != null && mArrayFace.length == 1) {
            Canvas canvas = null;
            if (mOverlaySurface.getHolder().getSurface().isValid()) {
                canvas = mOverlaySurface.getHolder().lockCanvas();
            }

            // If the overlay cannot be locked, the method returns here and skips the UI step
            // below, so the overlay stays visible and no progress animation starts.
            if (canvas == null) {
                return;
            }

            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (!isCameraClose) {
                FaceRectDrawHelper.drawSingleFaceRect(canvas, mStRect,
                        mCameraHelper.getPreviewSize().width,
                        mCameraHelper.getPreviewSize().height,
                        mAttributeBean.getEmotion());
            }
            if (mOverlaySurface.getHolder().getSurface().isValid()) {
                mOverlaySurface.getHolder().unlockCanvasAndPost(canvas);
            }

        }

            // Hides the face boxes, switches the note to the detecting text and starts the
            // spinning arcs for the wait on recognition.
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
    }


    // 活体检测的结果
    @Override
    public void showDetectResult(ResultCode resultCode, String resultMessage, final List imageData, Rect rect) {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
        // Only OK is acted on: the first element of imageData is cast to byte[], written out as a
        // JPEG with the current camera position, and uploaded. Every other result code is ignored.
        switch (resultCode) {
            case OK:
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            imageUrl = ImageUtil.decodeByteToJpeg
                                    (RBApplication.getInstance(), (byte[]) imageData.get(0), mCameraHelper.getCameraPosition());
                            if (mPresenter != null) {
                                mPresenter.uploadPicture(imageUrl);
                            }
                    }
                });
                break;
            default:
                break;
        }
    }

    }

    // 根据人脸识别信息是否达到阈值，到本地图片进行搜索
    @Override
    public void showIdentifyView(boolean isPassValue) {
        LogUtils.e(TAG, "showIdentifyView...");
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
            AnalyticsTracker.recordFaceComparisonTime(false);
        if (mPresenter != null) {
                // A pass means the face matched the signed-in user, who goes straight to the self
                // page. Otherwise the uploaded face is searched in the library and the result
                // arrives in showNextView.
                if (isPassValue) {
                    jumpToSelfFaceLinkActivity(null);
            } else {
                    AnalyticsTracker.recordSearchDBTime(true);
                mPresenter.searchFaceFromLibrary(faceUrl);
            }
        }
    }
    }

    // 判断用户是否加入到黑名单中
    @Override
    public void showBlackListView(boolean isBlack, String uid) {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
        AnalyticsTracker.recordBlackListJudgeTime(false);
        // A blacklisted user gets the denial toast, then showInitialView(null). Because null is
        // not "20013", that reset also shows the system-error toast.
        if (isBlack) {
                Toast.makeText(getActivity(), getResources().getString(R.string.opreation_dinied_alert), Toast.LENGTH_SHORT).show();
            showInitialView(null);
        } else {
            // 跳转个人扫脸注册界面
            jumpToRegisterFaceLinkActivity(uid);
        }
    }
    }

    // 开始上传照片
    @Override
    public void beginUploadPic() {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.recordScanUploadAvatarTime(true);
                AnalyticsTracker.recordFaceScanTime(true);
            }
        });
    }
    }

    // 开始人脸属性抓取
    @Override
    public void beginGetAttribute() {
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnalyticsTracker.recordGetFaceAttributeTime(true);
            }
        });
    }
    }

    // 根据返回的用户ID，判断是否是本人
    @Override
    public void showNextView(List<UserFaceSearchBean> userIds) {
        LogUtils.e(TAG, "showNextView...");
        if (getActivity() != null && !getActivity().isFinishing() && !isCameraClose) {
        AnalyticsTracker.recordSearchDBTime(false);
        if (mPresenter != null) {
                // uid takes the first non-null uid in the list and then never changes, so each
                // pass compares that first uid with the signed-in user's. Example: uids [null, 42,
                // 7] give "42"; if the user is 42 the self page opens, otherwise
                // fetchUserIsBlack(42) runs. If no entry has a uid, the first entry's face id goes
                // to the stranger page, and a null or empty list opens it with null.
                if (null != userIds && userIds.size() != 0) {
                    String uid = "";
                    for (UserFaceSearchBean user : userIds) {
                        if (user.getUid() != null) {
                            if (TextUtils.isEmpty(uid)) {
                                uid = String.valueOf(user.getUid());
                            }
                            if (uid.equals(UserManager.getInstance().getUid())) {
                    jumpToSelfFaceLinkActivity(null);
                                return;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(uid)) {
                        AnalyticsTracker.recordBlackListJudgeTime(true);
                        mPresenter.fetchUserIsBlack(Integer.parseInt(uid));
                    } else {
                        jumpToOtherFaceLinkActivity(userIds.get(0).getFaceId());
                    }
                } else {
                    jumpToOtherFaceLinkActivity(null);
                }
            }
        }
    }

    // 跳转到个人扫脸首页
    private void jumpToSelfFaceLinkActivity(final String faceLinkLabel) {
        // Every jump first dismisses the guide and deletes both local image files, then launches
        // with LABEL_REQUEST_CODE so onActivityResult can read the compare-again flag. Both
        // callers pass null for faceLinkLabel.
        disappearCameraZoomInGuide();
        RbFileUtil.deleteFileByPath(imageUrl);
        RbFileUtil.deleteFileByPath(mCutBitmapPath);
        ActivityLauncher.launchActivityForResult(this, R.string.pathFaceSelfLabelActivity, LABEL_REQUEST_CODE)
                .start(new Action<Intent>() {
                    @Override
                    public void done(Intent intent) {
                        intent.putExtra("extra_face_link_attribute", mAttributeBean);
                        intent.putExtra("extra_face_link_label", faceLinkLabel);
                        intent.putExtra("extra_remote_face_url", faceUrl);
                        intent.putExtra("extra_compare_star_again_click", isCompareAgain);
                    }
                });
        AnalyticsTracker.recordFaceScanTime(false);
        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileMy", "scan_sucess");
    }

    // 跳转到路人界面扫脸界面
    private void jumpToOtherFaceLinkActivity(final String referId) {
        // referId is the first search hit's face id or null. Link type 0 is sent with it, and no
        // attribute bean is included, unlike the self and register pages.
        disappearCameraZoomInGuide();
        RbFileUtil.deleteFileByPath(imageUrl);
        RbFileUtil.deleteFileByPath(mCutBitmapPath);
        ActivityLauncher.launchActivityForResult(this, R.string.pathFaceOtherLabelActivity, LABEL_REQUEST_CODE)
                .start(new Action<Intent>() {
                    @Override
                    public void done(Intent intent) {
                        intent.putExtra("extra_add_label_refer_id", referId);
                        intent.putExtra("extra_remote_face_url", faceUrl);
                        intent.putExtra("extra_face_link_type", 0);
                        intent.putExtra("extra_compare_star_again_click", isCompareAgain);
                    }
                });
        AnalyticsTracker.recordFaceScanTime(false);
        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileUnknow", "scan_sucess");
    }

    // 跳转到用户注册扫脸界面
    private void jumpToRegisterFaceLinkActivity(final String faceLinkId) {
        // faceLinkId is the uid that passed the blacklist check in showNextView, forwarded through
        // showBlackListView.
        disappearCameraZoomInGuide();
        RbFileUtil.deleteFileByPath(imageUrl);
        RbFileUtil.deleteFileByPath(mCutBitmapPath);
        ActivityLauncher.launchActivityForResult(this, R.string.pathFaceRegisterLabelActivity, LABEL_REQUEST_CODE)
                .start(new Action<Intent>() {
                    @Override
                    public void done(Intent intent) {
                        intent.putExtra("extra_face_link_attribute", mAttributeBean);
                        intent.putExtra("extra_add_label_refer_id", faceLinkId);
                        intent.putExtra("extra_remote_face_url", faceUrl);
                        intent.putExtra("extra_compare_star_again_click", isCompareAgain);
                    }
                });
        AnalyticsTracker.recordFaceScanTime(false);
        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "scan_sucess");
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames reach tracking only when auto face link is allowed, the network flag is set, no
        // finger is on the screen (mActionMode 0) and the screen is not degraded. The buffer is
        // returned to the camera on every frame, so preview callbacks keep coming even when frames
        // are skipped.
        if (mPresenter != null && canAutoFaceLink && isConnectNetwork && mActionMode == 0 && !isFaceDegrade) {
            mPresenter.setImageData(data);
            //开始人脸抓拍
            mPresenter.startHumanAction(surfaceView);

        }
        mCameraHelper.addCallbackBuffer(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_face_link_photo:
                // 打开相册
                if (!SettingPushDialogUtil.pullFaceDegradeConfig(getActivity())) {
                AnalyticsTracker.onEvent(getActivity(), "facescan_album", null);
                ActivityLauncher.launchActivity(getActivity(), R.string.pathPhotoGridActivity).start(new Action<Intent>() {
                    @Override
                    public void done(Intent intent) {
                        intent.putExtra("extra_photo_grid_is_verify", true);
                    }
                });
                }
                break;
            case R.id.iv_face_link_back:
                getActivity().finish();
                break;
            case R.id.iv_face_link_switch_camera:
                // The switch button stays disabled until switchSuccess re-enables it on the UI
                // thread, which prevents overlapping switches. The accelerometer is reset so
                // movement during the switch does not count as a steady reading.
                switchBtn.setEnabled(false);
                AnalyticsTracker.onEvent(getActivity(), "Facescan_switch", null);
                if (mAccelerometer != null) {
                    mAccelerometer.resetParam();
                }
                if (mCameraHelper != null) {
                    mCameraHelper.switchCamera(new CameraSwitchListener() {
                        @Override
                        public void switchSuccess() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        switchBtn.setEnabled(true);
                                    }
                                });
                            }
                        }
                    });
                    setFaceMessageCount();
                }
                break;
        }
    }

    /**
     * Does nothing by design; focusing is handled by gestureDetector's single tap, which the root
     * view's touch listener feeds.
     */
    private View.OnClickListener autoFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * The gesture detector receives every event from mSurfaceZoomListener. A double tap switches
     * the camera with mCanSwitch held false until switchSuccess, and a single tap requests
     * autofocus.
     */
    GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            AnalyticsTracker.onEvent(getActivity(), "Facescan_switch", null);
            if (mAccelerometer != null) {
                mAccelerometer.resetParam();
            }
            if (mCameraHelper != null) {
                mCanSwitch.set(false);
                mCameraHelper.switchCamera(new CameraSwitchListener() {
                    @Override
                    public void switchSuccess() {
                        mCanSwitch.set(true);
                    }
                });
                setFaceMessageCount();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mCameraHelper != null) {
                mCameraHelper.setAutoFocus();
            }
            return super.onSingleTapUp(e);
        }
    });

    /**
     * Bound to the main looper, so every case runs on the UI thread and may touch views directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Ends the first-run photo tips. Auto face link is enabled here, so tracking in
                // onPreviewFrame can begin only after the tips disappear.
                case MSG_DISAPPEAR_PHOTO_TIPS:
                    mPhotoTipsText.setVisibility(View.GONE);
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
                    // Handles the multi-face timeout. The saved full frame is decoded from
                    // imageUrl, the faces are sorted, and the first face's rectangle is cropped
                    // and sent for attributes and upload. If the file cannot be decoded, nothing
                    // happens.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Bitmap previewBitmap = BitmapFactory.decodeFile(imageUrl);
                        if (previewBitmap != null) {
                            // 先对数组进行最大人脸的排序
                            List<STMobile106> faceList = new ArrayList<>();
                            // The list is sorted with FaceLinkFaceComparetor, and the crop below
                            // uses the first face of the sorted list.
                            faceList.addAll(Arrays.asList(mArrayFace));
                            Collections.sort(faceList, new FaceLinkFaceComparetor());
                            mStRect = faceList.get(0).getRect();

                            mCutBitmapPath = ImageUtil.cutBitmapByRect(previewBitmap,
                                    mStRect.getRect().left,
                                    mStRect.getRect().top,
                                    mStRect.getRect().right,
                                    mStRect.getRect().bottom,
                                    MULTI_FACE_CUT_MULTIPLE);

                            // An empty crop path stops the flow here, and the screen keeps
                            // waiting.
                            if (!TextUtils.isEmpty(mCutBitmapPath) && mPresenter != null) {
                                //开始人脸属性抓取
                                mPresenter.startAttributeFormFace(mCutBitmapPath);
                                mPresenter.uploadPicture(mCutBitmapPath);
                            }
                        }
                    }
                    break;
                case MSG_DELAY_FACE_LINK:
                    // Sent 2000 ms after each camera open, so tracking starts only after the
                    // preview has had time to settle.
                    if (mPresenter != null) {
                        mPresenter.setHumanActionEnable(true);
                    }
                    break;
                case MSG_OPEN_CAMERA:
                    // Retry of openCameraAsync while the surface texture was still null.
                    openCameraAsync();
                    break;
            }
        }
    };

    /**
     * 0 means no touch, 1 means one finger down and 2 means a pinch is in progress. onPreviewFrame
     * tracks only at 0, so tracking pauses while the screen is being touched.
     */
    private int mActionMode = 0;
    private float distance;
    private float preDistance;

    /**
     * Distance at the previous move event of the current pinch. It is reset to 0 when the second
     * finger lands, so the first move always counts as growing.
     */
    private float preMoveDistance = 0.f;

    // 双指缩放摄像头
    private View.OnTouchListener mSurfaceZoomListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // A second finger more than 10 px away starts a pinch. Each move then steps the zoom
            // once. Example: start 200 px and first move 240 px gives scale 0.2, which is above 0
            // and above the previous 0, so the camera zooms in. A next move to 230 px is below
            // 240, so it zooms out. Lifting any finger ends the pinch.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mActionMode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    preMoveDistance = 0.f;
                    preDistance = getDistance(event);
                    if (preDistance > 10f) {
                        mActionMode = 2;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mActionMode == 2) {// 缩放
                        distance = getDistance(event);
                        if (distance > 10f) {

                            float scale = distance / preDistance - 1;
                            LogUtils.i(TAG, "preDistance = " + preDistance + " preMoveDistance = " + preMoveDistance + " distance = " + distance + " scale = " + scale);
                            if (distance > preMoveDistance && scale > 0) {  //放大
                                if (mCameraHelper != null) {
                                    mCameraHelper.setZoomIn();
                                }
                            } else if (distance < preMoveDistance || scale < 0) { //缩小
                                if (mCameraHelper != null) {
                                    mCameraHelper.setZoomOut();
                                }
                            }
                            preMoveDistance = distance;
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    mActionMode = 0;
                    break;
            }
            // The gesture detector's answer is returned, so taps and double taps are detected on
            // the same stream as the pinch.
            return gestureDetector.onTouchEvent(event);
        }
    };

    private float getDistance(MotionEvent event) {
        // Straight-line distance between the first two pointers, for example (0,0) and (30,40)
        // give 50. It is only called when a second pointer exists.
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }

    private View.OnTouchListener mOverlayTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are consumed only when more than one face was captured, so the overlay
            // receives the matching ACTION_UP and chooses a face on release. Otherwise it returns
            // false and the touch passes through.
            if (mArrayFace != null && mArrayFace.length > 1) {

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
                return true;
            }
            return false;
        }
    };

    private void selectCurrentFace(int touchX, int touchY) {
        // Cancels the pending automatic pick first. If the overlay cannot then be locked, the
        // method returns with that pick already cancelled and no crop made.
        if (mArrayFace.length > 0) {
            mHandler.removeMessages(MSG_AUTO_TRACK_BIGGEST_FACE);
            Canvas canvas = null;
            if (mOverlaySurface.getHolder().getSurface().isValid()) {
                canvas = mOverlaySurface.getHolder().lockCanvas();
            }
            if (canvas == null) {
                return;
            }
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (mOverlaySurface.getHolder().getSurface().isValid()) {
                mOverlaySurface.getHolder().unlockCanvasAndPost(canvas);
            }

            // Crops the saved full frame around mStRect with the multi-face multiple, then starts
            // attribute extraction and upload just like the automatic pick.
            Bitmap previewBitmap = BitmapFactory.decodeFile(imageUrl);
            if (previewBitmap != null) {
                mCutBitmapPath = ImageUtil.cutBitmapByRect(previewBitmap,
                        mStRect.getRect().left,
                        mStRect.getRect().top,
                        mStRect.getRect().right,
                        mStRect.getRect().bottom,
                        MULTI_FACE_CUT_MULTIPLE);

                if (!TextUtils.isEmpty(mCutBitmapPath) && mPresenter != null) {
                    mPresenter.startAttributeFormFace(mCutBitmapPath);
                    mPresenter.uploadPicture(mCutBitmapPath);
                }
            }
        }
    }

    @Override
    public void openCamera() {
        LogUtils.e(TAG, "openCamera");
        // Entry point for outside callers; it is ignored once the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            openCameraAsync();
        }
    }

    public void openCameraAsync() {
        // Without a surface texture, the open is deferred by MSG_OPEN_CAMERA and retried every 100
        // ms until the TextureView publishes one.
        if (mSurfaceTexture != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearCanvasDraw();
                    // 打开摄像头后延时展示缩放引导
                    if (!isShowBack) {
                        // Schedules the first-run zoom guide 4000 ms after opening;
                        // showCameraZoomInGuide still checks whether it was already shown.
                        mHandler.sendEmptyMessageDelayed(MSG_SHOW_CAMERA_ZOOM_IN, MSG_SHOW_CAMERA_ZOOM_IN_DELAY);
                    }
                    mView.setEnabled(true);

                    // 设置是否直接降级文章模式  如果降级 不进行人脸识别  如果没有降级 恢复之前的模式
                    if (SettingPushDialogUtil.pullFaceDegradeConfig(getActivity())) {
                        isFaceDegrade = true;
                    } else {
                        isFaceDegrade = false;
                        startFaceLinkAreaAnimator();
                        mNoteTextView.setVisibility(View.VISIBLE);
                        mNoteTextView.setText(getResources().getString(R.string.face_link_live_login_tip));
                    }

                    // 判断网络状态
                    if (ConnectionState.getInstance().checkNetworkState(true)) {
                        isConnectNetwork = false;
                    } else {
                        isConnectNetwork = true;
                    }

                    // mCanSwitch stays false from here until startPreview returns on the worker.
                    // isCameraClose is cleared before the preview starts so callbacks are accepted
                    // again.
                    mCanSwitch.set(false);
                    if (mAccelerometer != null) {
                        mAccelerometer.start();
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_DELAY_FACE_LINK, MSG_DELAY_FACE_LINK_DELAY);
                    isCameraClose = false;
                    ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            int faceMessageRemindCount = FaceMessageHelper.getInstance().getFaceMessageRemindCount();
                            // Pending face messages force the front camera; otherwise the camera
                            // position saved in RBApplication is reused.
                            if (faceMessageRemindCount > 0) {
                                // 切换前置摄像头
                                mCameraHelper.startPreview(Camera.CameraInfo.CAMERA_FACING_FRONT, mSurfaceTexture, true);
                            } else {
                                // 获取应用中保存的摄像头信息
                                int savedCameraPosition = ((RBApplication) getActivity().getApplication()).getCameraPosition();
                                mCameraHelper.startPreview(savedCameraPosition, mSurfaceTexture, true);
                            }
                            mCanSwitch.set(true);
                        }
                    });
                    setFaceMessageCount();
                }
            });
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_OPEN_CAMERA, MSG_OPEN_CAMERA_DELAY);
        }
    }

    public void closeCameraAsync() {
        // The flags are set first so callbacks already in flight see the camera as closed and
        // stop. accelerometerStatus is reset so a stale 1 cannot trigger a capture after
        // reopening.
        mCanSwitch.set(false);
        isCameraClose = true;

        if (mAccelerometer != null) {
            mAccelerometer.stop();
        }
        accelerometerStatus = 0;
        if (mPresenter != null) {
            mPresenter.onPause();
            mPresenter.setHumanActionEnable(false);
        }
        // The camera is released on the same single-thread pool that openCameraAsync uses to start
        // the preview, and mCanSwitch returns to true only after the release.
        ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (mCameraHelper != null) {
                    mCameraHelper.setSurfaceTexture(null);
                    mCameraHelper.releaseCamera();
                    mCanSwitch.set(true);
                }
            }
        });
    }

    @Override
    public void closeCamera() {
        LogUtils.e(TAG, "FaceLinkSocialFragment closeCamera");
        closeCameraAsync();

        // Besides releasing the camera, this drops a pending multi-face auto-pick and a pending
        // zoom-guide show, then clears the overlay and disables touch on the UI thread.
        mHandler.removeMessages(MSG_AUTO_TRACK_BIGGEST_FACE);
        mHandler.removeMessages(MSG_SHOW_CAMERA_ZOOM_IN);

        if (getActivity() != null && !getActivity().isFinishing()) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                    clearCanvasDraw();
                stopFaceLinkAreaAnimator();
                mView.setEnabled(false);
                }
            });
            }
    }

    @Override
    public boolean isInited() {
        return mIsInited;
    }

    @Override
    public boolean canSwitch() {
        return mCanSwitch.get();
    }

    // 设置摄像头关闭标记
    public void setCameraCloseFlag(boolean isCameraClose) {
        this.isCameraClose = isCameraClose;
    }


    @Override
    public void onStop() {
        super.onStop();
        LogUtils.e(TAG, "onStop");
        // Stops the scan-area animation and disables touch handling; the camera itself is only
        // released through closeCamera.
        stopFaceLinkAreaAnimator();
        if (getActivity() != null && !getActivity().isFinishing()) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.setEnabled(false);
            }
        });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending zoom-guide hide and the delayed tracking enable so neither fires after
        // the fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISAPPEAR_CAMERA_ZOOM_IN);
            mHandler.removeMessages(MSG_DELAY_FACE_LINK);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the tracking resources held by the presenter when the view goes away.
        if (mPresenter != null) {
        // 释放人脸识别资源
        mPresenter.destroySTHumanAction();
    }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.e(TAG, "onStart");
        // Restores the tips and scan UI before touch is re-enabled; camera opening stays with
        // openCamera.
        resumeFaceLinkView();
        if (getActivity() != null && !getActivity().isFinishing()) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView.setEnabled(true);
            }
        });
        AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFaceCamera");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of LABEL_REQUEST_CODE that carry data update isCompareAgain; a missing
        // extra sets it to false.
        if (requestCode == LABEL_REQUEST_CODE && null != data) {
            isCompareAgain = data.getBooleanExtra("extra_compare_star_again_click", false);
        }
    }

    // 显示
    private void resumeFaceLinkView() {
        // Stops the spinning arcs and re-shows the first-run tips. When not degraded, it also
        // restores the scan-area animation, the overlay and the login tip.
        pauseAnimation();
        showPhotoTipsView();

        if (!isFaceDegrade) {
            // 加载扫脸区域的动画效果
            startFaceLinkAreaAnimator();
            mOverlaySurface.setVisibility(View.VISIBLE);
            mNoteTextView.setVisibility(View.VISIBLE);
            mNoteTextView.setText(getResources().getString(R.string.face_link_live_login_tip));
        }
    }

    private void showPhotoTipsView() {
        // The preference defaults to true and is saved as false at once, so the tips appear only
        // the first time. During those 3000 ms auto face link stays off.
        if (PreferenceUtils.getInstance().getBoolean("key_first_show_face_link_photo_tips", true)) {
            canAutoFaceLink = false;
            stopFaceLinkAreaAnimator();
            mPhotoTipsText.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_DISAPPEAR_PHOTO_TIPS, MSG_DISAPPEAR_CAMERA_ZOOM_IN_DELAY);
            PreferenceUtils.getInstance().savePreferences("key_first_show_face_link_photo_tips", false);
        } else {
            canAutoFaceLink = true;
            mPhotoTipsText.setVisibility(View.GONE);
        }
    }


    private void showCameraZoomInGuide() {
        // Shown only on first use, then saved as shown. A new dialog is built each time; it is
        // dismissed after 3000 ms, and that message also restarts the scan-area animation.
        if (PreferenceUtils.getInstance().getBoolean("key_first_show_camera_zoom_in_guide", true)) {
            stopFaceLinkAreaAnimator();
            mGuideBuilder = new CameraScaleGuideDialog.Builder(getActivity()).Builder();
            mGuideBuilder.show();
            mHandler.sendEmptyMessageDelayed(MSG_DISAPPEAR_CAMERA_ZOOM_IN, MSG_DISAPPEAR_CAMERA_ZOOM_IN_DELAY);
            PreferenceUtils.getInstance().savePreferences("key_first_show_camera_zoom_in_guide", false);
        }
    }

    private void disappearCameraZoomInGuide() {
        // Safe to call before any guide was created, because of the null check.
        if (mGuideBuilder != null && mGuideBuilder.isShowing()) {
            mGuideBuilder.dismiss();
        }
    }

    // 开始执行效果动画
    private void startFaceLinkAreaAnimator() {
        // The view is made visible before the scale animation starts, because
        // stopFaceLinkAreaAnimator leaves it invisible.
        mFaceLinkArea.setVisibility(View.VISIBLE);
        if (mScaleAnimation != null) {
            mFaceLinkArea.startAnimation(mScaleAnimation);
        }
    }

    // 停止执行效果动画
    private void stopFaceLinkAreaAnimator() {
        // INVISIBLE rather than GONE keeps the area's layout space, so the views around it do not
        // shift.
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

    private void resumeAnimation() {
        // The two arcs spin in opposite directions, one turn per second, repeating without end
        // (repeat count -1). New animators are built on each call and are cancelled by
        // pauseAnimation.
        animationView.setVisibility(View.VISIBLE);
        arcInView.startAnimation();
        animatorIn = ObjectAnimator.ofFloat(arcInView, "rotation", 0, 359);
        animatorIn.setDuration(1000);
        animatorIn.setRepeatCount(-1);
        animatorIn.setRepeatMode(ObjectAnimator.RESTART);
        animatorIn.start();


        arcOutView.startAnimation();
        animatorOut = ObjectAnimator.ofFloat(arcOutView, "rotation", 359, 0);
        animatorOut.setDuration(1000);
        animatorOut.setRepeatCount(-1);
        animatorOut.setRepeatMode(ObjectAnimator.RESTART);
        animatorOut.start();
    }

    private void pauseAnimation() {
        animationView.setVisibility(View.GONE);
        arcInView.endAnimation();
        // The animators are null until resumeAnimation first runs, hence the null checks. Only
        // running animators are cancelled.
        if (animatorIn != null && animatorIn.isRunning()) {
            animatorIn.cancel();
        }
        arcOutView.endAnimation();
        if (animatorOut != null && animatorOut.isRunning()) {
            animatorOut.cancel();
        }
    }
}
