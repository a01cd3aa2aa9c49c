/*
 * Runs a live camera preview, passes each NV21 preview frame to faceunity face tracking, and draws
 * the tracked avatar texture into a GLSurfaceView that renders only on request. On the GL thread,
 * onSurfaceCreated builds a SurfaceTexture and posts it through MainHandler, and the main thread
 * starts preview into it. The preview callback and the frame-available listener each bump a shared
 * counter under mPrepareCameraDataLock, and onDrawFrame waits on that lock before it draws.
 * Character bundles load on a HandlerThread and are swapped into the effect slot on the GL thread
 * under mEffectItemLock. In record modes, holding the donut button drives a TextureMovieEncoder
 * fed from onDrawFrame and returns a VideoContent result. In change-avatar mode, a presenter call
 * replaces the character.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.CameraUtils;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.MiscUtil;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.bean.CharacterItemBean;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.encoder.TextureMovieEncoder;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.gles.CameraClipFrameRect;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.gles.FullFrameRect;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.gles.LandmarksPoints;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.gles.Texture2dProgram;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter.AnimojiPresenter;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter.IAnimojiPresenter;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter.IAnimojiView;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.FaceUnityMananger;
import com.alibaba.android.luffy.biz.effectcamera.glutils.STGLRender;
import com.alibaba.android.luffy.biz.effectcamera.widget.AspectFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.home.camera.ICamera;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.DauHelper;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.faceunity.wrapper.faceunity;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class AnimojiFragment extends BaseFragment implements ICamera {
    private static final String TAG = "cam1";

    /**
     * Screen modes read by init, so setType must come before init. TYPE_CHANGE_AVATAR is the
     * default and shows the character grid and title bar; the two record types show the record
     * button instead (see resetViewStateByType).
     */
    public static final int TYPE_RECORD_ANIMOJI = 0;
    public static final int TYPE_RECORD_ORIGIN = 1;
    public static final int TYPE_CHANGE_AVATAR = 2;

    private int mType = TYPE_CHANGE_AVATAR;

    /**
     * Set through enableSmallScreen before init. setViewState then shrinks the character grid to a
     * 140dp strip at the bottom with a 10dp left margin.
     */
    private boolean mIsSmallScreen = false;

    private boolean mIsInited = false;

    private Handler mMainHandler;
    private GLSurfaceView mGLSurfaceView;
    private GLRenderer mGLRenderer;
    private Context mContext;
    private SurfaceTexture mSurfaceTexture;
    private EffectAndFilterSelectAdapter mEffectRecyclerAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Flipped with XOR in the btn_recording click branch: 0 means the next click starts the
     * encoder, 1 means it stops it.
     */
    private int mRecordStatus = 0;
    private String mVideoFileName;
    private TextureMovieEncoder mTextureMovieEncoder;
    private long mRecordStartTime;
    private RecyclerView mEffectRecyclerView;
    /**
     * Recording cap in milliseconds. mShowProcessRunnable calls stopRecording(0) once elapsed time
     * reaches it.
     */
    private final int MAX_TIME = 15000;
    /**
     * Written on the main thread by the touch handlers and read on the GL thread (cover saving,
     * isCanShowAvatarMode), hence the atomic.
     */
    protected volatile AtomicBoolean mIsRecording = new AtomicBoolean(false);
    private long mStartTime;
    /**
     * Shortest accepted press in ms. A release at 400 ms gives stopRecording(600), so the encoder
     * keeps running until the 1000 ms mark and the clip is then flagged invalid.
     */
    private long MIN_DURATION = 1000;
    private AnimatorSet mStartAnimatorSet;
    protected TextView mTVSystemError;
    protected TextView mTVFaceTrackingStatus;
    protected DonutProgress mDonutProgress;
    protected volatile AtomicBoolean mIsInvalidVideo = new AtomicBoolean(false);     //无效视频
    protected volatile AtomicBoolean mIsCancelRecord = new AtomicBoolean(false);     //是否取消录制
    private boolean mIsFingerLeft = false;
    private ImageView mIVBack;
    private TextView mTVRecordHint;
    private boolean mIsFirstShowHint = false;
    private boolean mIsChangeCharacterSuccess = false;
    private String mDefaultEffectName;
    private boolean mPermissionRequested;

    /**
     * Requested preview size passed to openCamera. Both fields are overwritten with the size the
     * camera actually picked, and later code uses them as the frame size for tracking, layout and
     * encoding.
     */
    private int mCameraWidth = 540;
    private int mCameraHeight = 540;
    private Camera mCamera;
    /**
     * Frame index handed to fuAvatarToTexture and increased on every draw. onPause and
     * onCameraChange reset it to 0.
     */
    private int mFrameId = 0;
    /*分别为 美颜 贴纸 手势识别 加上fxaa抗锯齿*/
    private volatile int mFaceBeautyItem = 0;
    private volatile int mEffectItem = 0;
    private volatile int mGestureItem = 0;
    private volatile int mFxaaItem = 0;
    /**
     * Item handle slots in the order given by the comment above. The array starts with copies of
     * the int fields, so every later assignment writes both the field and its slot together.
     * drawAvatar itself passes only mEffectItem and mFxaaItem.
     */
    private volatile int[] mItemsArray = {mFaceBeautyItem, mEffectItem, mGestureItem, mFxaaItem};
    private long mFrameAvailableTimeStamp;

    private boolean VERBOSE_LOG = false;
    /**
     * Latest preview buffer from the camera, or null while paused or right after a camera switch.
     * onDrawFrame skips tracking and drawing while it is null or empty.
     */
    private byte[] mCameraNV21Byte;
    private byte[] mFuImgNV21Bytes;
    private AspectFrameLayout mAspectFrameLayout;
    private boolean mIsNeedEffectItem = true;
    private int mCurrentCameraType = 1;
    private boolean mUseBeauty = false;


    private int mViewWidth;//GLSurfaceView的宽和高
    private int mViewHeight;

    /**
     * Counts preview callbacks plus frame-available events. openCamera and onCameraChange reset it
     * to 0, and onDrawFrame does not proceed until it reaches 2, for example one preview frame
     * plus one frame-available notification after the camera opens.
     */
    private int mCameraDataAlreadyCount = 0;
    private final Object mPrepareCameraDataLock = new Object();
    private int mCameraOrientation;
    /**
     * Set true by onCameraChange, so the next onDrawFrame recreates the camera SurfaceTexture on
     * the GL thread. That in turn posts a new start-preview message.
     */
    boolean mIsNeedSwitchCameraSurfaceTexture = true;
    private long mResumeTimeStamp;
    private boolean mIsFirstOnFrameAvailable;
    private Object mEncoderLock = new Object();

    private boolean mUseGesture = false;


    private boolean mIsBenchmarkFPS = true;
    private boolean mIsBenchmarkTime = false;
    private STGLRender mSTGLRender;

    private IAnimojiPresenter mPresenter;
    /**
     * Presenter callback for the replace request. On success it stores the chosen character in
     * CharacterManager and marks the change as successful, which handleChangeBack reports as
     * RESULT_OK. In either case it hides the progress bar and triggers the activity's back
     * handling.
     */
    private IAnimojiView mAnimojiView = new IAnimojiView() {
        @Override
        public void replaceAnimoji(boolean result, PhotoWallMediaBean bean) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            mPBar.setVisibility(View.GONE);

            if (result) {
                CharacterManager.getInstance().setCurrentCharacter(mCharacterItem);
                CharacterManager.getInstance().setAnimojiSettedState(true);
                mIsChangeCharacterSuccess = true;
            } else {
                Toast.makeText(getActivity(), R.string.replace_animoji_fail, Toast.LENGTH_SHORT).show();
            }
            // Calls the activity's back handling, not this fragment's onBackPressed.
            getActivity().onBackPressed();
        }
    };
    private boolean mIsInPause = false;


    /**
     * Toggled by long-pressing the main view. While set, onDrawFrame sets the effect's
     * default_rotation_mode and draws a small camera-plus-landmarks inset.
     */
    private volatile AtomicBoolean mIsInAvatarMode = new AtomicBoolean(false);
    private boolean mIsBoostBestCameraFPS = false;
    private boolean mIsRecordVideo = false;
    /**
     * Guards against overlapping bundle loads. Set when a load is queued; cleared on the main
     * thread after the GL-thread swap, on an IOException, or in onPause. onEffectItemSelected
     * ignores taps while it is true.
     */
    private volatile AtomicBoolean mIsCreatingEffectItem = new AtomicBoolean(false);
    /**
     * Holds the encoder start wall-clock time from onStartSuccess, then the elapsed milliseconds
     * after onStopSuccess subtracts it.
     */
    private volatile long mVideoDuration = 0;
    /**
     * Set after the first recording frame has been read into a cover JPEG, so savePic runs once
     * and the avatar-mode inset can be drawn again.
     */
    private boolean mIsSaveCover = false;
    private volatile String mCoverPath;
    private int mSaveCount = 0;


    /**
     * Buffers handed to the camera for setPreviewCallbackWithBuffer. Each holds one NV21 frame of
     * width*height*3/2 bytes, e.g. 540x540 gives 437400 bytes.
     */
    private final int PREVIEW_BUFFER_COUNT = 3;
    private byte[][] mPreviewCallbackBuffer;
    private long mLastOneHundredFrameTimeStamp = 0;
    private int mCurrentFrameCnt = 0;
    private long mOneHundredFrameFUTime = 0;



    private View mViewMask;
    /**
     * 录制原视频
     */
    private volatile AtomicBoolean mIsRecordPrimevalVideo = new AtomicBoolean(false);
    /**
     * When the atomic flag above is set, onDrawFrame converts the camera texture with getTexture2D
     * and the encoder records that texture instead of the avatar output.
     */
    private String mPrimevalVideoFileName;
    /**
     * True when no animoji was set before this screen opened. In change-avatar mode it hides the
     * cancel button and, through canBack, blocks leaving until replace is clicked.
     */
    private boolean mIsFirstChoiceCharacter = false;
    private ImageView mIVCancel;
    private ImageView mIVReplace;
    private FrameLayout mFLTitle;
    private View mMainView;
    private CharacterItemBean mCharacterItem;
    private boolean mIsClickedReplace = false;
    private ProgressBar mPBar;
    /**
     * Character to highlight and load when the GL surface is created. It is set from
     * CharacterManager in initPost and then follows each accepted selection.
     */
    private CharacterItemBean mOriginCharacterItem;
    private Animation mAnimation;
    private ImageView mIVNoFaceRect;


    /**
     * Worker thread for reading bundle files and creating faceunity items, so the GL and main
     * threads never block on file IO.
     */
    private HandlerThread mCreateItemThread;
    private Handler mCreateItemHandler;

    /**
     * Lets onResume reopen the camera by itself; otherwise the camera opens through the ICamera
     * openCamera entry.
     */
    private volatile boolean mEnableOpenCameraOnResume = false;

    /**
     * Makes the effect-handle swap in CreateItemHandler and the fuAvatarToTexture call in
     * drawAvatar mutually exclusive.
     */
    private Object mEffectItemLock = new Object();

    public void setType(int type) {
        this.mType = type;
    }

    public void enableSmallScreen() {
        mIsSmallScreen = true;
    }


    @Override
    protected void init(View view) {
        mIsFirstChoiceCharacter = !CharacterManager.getInstance().isSettedAnimoji();
        initContentView(view);
        resetViewStateByType();
        mContext = getActivity();
        initDefaultEffect();

        mMainHandler = new MainHandler(this);
        mGLSurfaceView = (GLSurfaceView) view.findViewById(R.id.glsv);
        // The GLES 2 client version has to be set before setRenderer. The when-dirty mode means a
        // frame is drawn only after requestRender, and onDrawFrame asks for the next one itself.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLRenderer = new GLRenderer();
        mGLSurfaceView.setRenderer(mGLRenderer);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        AnalyticsTracker.onEvent(getActivity(), "message_chat_animoji", null);

        mIsInited = true;
        mPresenter = new AnimojiPresenter(mAnimojiView);

        DauHelper.getInstance().uploadAnimojiDau();
    }

    @Override
    protected void initPost() {
        super.initPost();


        mCreateItemThread = new HandlerThread("CreateItemThread");
        mCreateItemThread.start();
        mCreateItemHandler = new CreateItemHandler(mCreateItemThread.getLooper(), AnimojiFragment.this);
        mOriginCharacterItem = getOriginalEffect();

    }

    private void initDefaultEffect() {
    }

    private void initContentView(View view) {
        mEffectRecyclerView = (RecyclerView) view.findViewById(R.id.effect_recycle_view);
        // Five-column character grid. A tapped position indexes CharacterManager's list, and the
        // listener returns whether the selection was accepted (false for the same character or
        // while a load is running).
        mGridLayoutManager = new GridLayoutManager(getContext(), 5);
        mEffectRecyclerView.setLayoutManager(mGridLayoutManager);

        mEffectRecyclerAdapter = new EffectAndFilterSelectAdapter(mEffectRecyclerView, 0);

        mEffectRecyclerAdapter.setOnItemSelectedListener(new EffectAndFilterSelectAdapter.OnItemSelectedListener() {
            @Override
            public boolean onItemSelected(int position) {
                LogUtils.i(TAG, "effect item selected " + position);
                return onEffectItemSelected(CharacterManager.getInstance().getCharacterList().get(position));
            }
        });

        mEffectRecyclerView.setAdapter(mEffectRecyclerAdapter);

        mTVFaceTrackingStatus = (TextView) view.findViewById(R.id.af_face_undetect);
        mDonutProgress = (DonutProgress) view.findViewById(R.id.btn_recording);
        mDonutProgress.setOnTouchListener(mProcessOnTouchListener);
        mTVSystemError = (TextView) view.findViewById(R.id.tv_system_error);
        mIVBack = (ImageView) view.findViewById(R.id.afu_back);
        mTVRecordHint = (TextView) view.findViewById(R.id.afu_record_hint);
        initDonutProgressAnim();
        mIsFirstShowHint = PreferenceUtils.getInstance().getBoolean("key_first_show_animoji_hint", true);
        view.findViewById(R.id.btn_choose_camera).setOnClickListener(mOnClickListener);
        mIVBack.setOnClickListener(mOnClickListener);
        mPBar = (ProgressBar) view.findViewById(R.id.fa_pbar);
        mMainView = view.findViewById(R.id.afu_main);
        mMainView.setOnLongClickListener(mMainOnLongClickListener);

        mAspectFrameLayout = (AspectFrameLayout) view.findViewById(R.id.afl);


        mIVCancel = (ImageView) view.findViewById(R.id.fa_cancel);
        mIVReplace = (ImageView) view.findViewById(R.id.fa_replace);
        mFLTitle = (FrameLayout) view.findViewById(R.id.fa_title);

        mIVReplace.setOnClickListener(mOnClickListener);
        mIVCancel.setOnClickListener(mOnClickListener);

        mViewMask = view.findViewById(R.id.fa_camera_mask);
        mIVNoFaceRect = (ImageView) view.findViewById(R.id.fa_no_face_rect);
        mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_animoji_no_face);
        setViewState();

    }

    private void setViewState() {
        // Record modes get a white background and a back arrow; change-avatar mode gets the title
        // shape and no back arrow.
        if (mType != TYPE_CHANGE_AVATAR) {
            mMainView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
            mIVBack.setVisibility(View.VISIBLE);
        } else {
            mMainView.setBackgroundResource(R.drawable.shape_animoji_title);
            mIVBack.setVisibility(View.GONE);
        }

        if (mIsFirstChoiceCharacter) {
            mIVCancel.setVisibility(View.GONE);
        } else {
            mIVCancel.setVisibility(View.VISIBLE);
        }

        if (mIsSmallScreen) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.height = SystemUtils.dp2px(getActivity(), 140f);
            params.leftMargin = SystemUtils.dp2px(getActivity(), 10f);
            params.gravity = Gravity.BOTTOM;
            mEffectRecyclerView.setLayoutParams(params);
        }


        // Posted so it runs after layout, when the no-face rectangle has a measured Y and height.
        // The tracking text is placed 5dp below that rectangle.
        mTVFaceTrackingStatus.post(new Runnable() {
            @Override
            public void run() {
                int marginTop = (int) mIVNoFaceRect.getY() + mIVNoFaceRect.getHeight() + SystemUtils.dp2px(getActivity(), 5f);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTVFaceTrackingStatus.getLayoutParams();
                layoutParams.topMargin = marginTop;
                mTVFaceTrackingStatus.setLayoutParams(layoutParams);
            }
        });

    }

    private void initDonutProgressAnim() {
        // Press feedback: X and Y scale from 1 to 1.31 together over 300 ms. resetProgressbar ends
        // the set and restores scale 1.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mDonutProgress, "scaleX", 1, 1.31f);
        scaleXAnim.setInterpolator(new AccelerateInterpolator());
        scaleXAnim.setDuration(300);

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mDonutProgress, "scaleY", 1, 1.31f);
        scaleYAnim.setInterpolator(new AccelerateInterpolator());
        scaleYAnim.setDuration(300);

        mStartAnimatorSet = new AnimatorSet();
        mStartAnimatorSet.playTogether(scaleXAnim, scaleYAnim);
    }

    private void handleCameraStartPreview(final SurfaceTexture surfaceTexture) {
        // Reached through MainHandler after the GL thread creates a SurfaceTexture. The texture is
        // stored first so openCamera() can start preview on it later if the camera is not open
        // yet. All three buffers are queued before startPreview, because with-buffer callbacks
        // deliver frames only into queued buffers. The frame listener then wakes the renderer.
        LogUtils.i(TAG, "handleCameraStartPreview " + surfaceTexture);
        mSurfaceTexture = surfaceTexture;
        if (mCamera == null) {
            LogUtils.i(TAG, "handleCameraStartPreview camera null");
            return;
        }
        mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
        for (int i = 0; i < PREVIEW_BUFFER_COUNT; i++) {
            mCamera.addCallbackBuffer(mPreviewCallbackBuffer[i]);
        }
        try {
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        surfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
        mCamera.startPreview();
    }

    public int getCurrentCameraType() {
        return mCurrentCameraType;
    }

    private class CreateItemHandler extends Handler {
        /**
         * Runs on mCreateItemThread and holds the fragment weakly, dropping messages once the
         * activity is gone. For the character named "none" it clears the effect slot. Otherwise it
         * reads the bundle, creates the item on this thread, and queues a GL-thread task that sets
         * parameters, publishes the handle under mEffectItemLock and only then destroys the
         * previous handle. Drawing therefore never uses a handle that has already been destroyed.
         */
        static final int HANDLE_CREATE_ITEM = 1;

        WeakReference<AnimojiFragment> mContext;

        public CreateItemHandler(Looper mainLooper, AnimojiFragment animojiFragment) {
            super(mainLooper);
            mContext = new WeakReference<>(animojiFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mContext == null || mContext.get() == null) {
                return;
            }
            final AnimojiFragment fg = mContext.get();
            if (fg == null || fg.getActivity() == null || fg.getActivity().isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_CREATE_ITEM:
                    try {
                        CharacterItemBean item = fg.mCharacterItem;
                        if (item != null) {
                            if (item.getName().equals("none")) {
                                // The old handle is captured before the GL task runs, so that task
                                // destroys the item that was current when this message ran.
                                final int old = mItemsArray[1];
                                mGLSurfaceView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (fg.mEffectItemLock) {
                                            mItemsArray[1] = mEffectItem = 0;
                                        }
                                        if (old != 0) {
                                            faceunity.fuDestroyItem(old);
                                        }
                                        mMainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                fg.mIsCreatingEffectItem.set(false);
                                            }
                                        });
                                    }
                                });
                            } else {
                                byte[] animoji_item;
                                InputStream is;
                                // Built-in characters come from the APK assets by bundle name;
                                // others are read from their downloaded file path.
                                if (item.isBuiltIn()) {
                                    is = fg.getActivity().getAssets().open(item.getBundle());
                                } else {
                                    is = new FileInputStream(item.getBundlePath());
                                }
                                // The buffer size comes from available() and the stream is read
                                // once; the count read is only logged.
                                animoji_item = new byte[is.available()];
                                int len = is.read(animoji_item);
                                LogUtils.i(TAG, "effect len " + len);
                                is.close();
                                final int tmp = mItemsArray[1];
                                // Item creation from the package bytes happens here on the worker
                                // thread; only parameter setting and the swap go to the GL thread.
                                final int current = faceunity.fuCreateItemFromPackage(animoji_item);
                                if (mGLSurfaceView != null) {
                                    mGLSurfaceView.queueEvent(new Runnable() {
                                        @Override
                                        public void run() {
                                            faceunity.fuItemSetParam(current, "isAndroid", 1.0);
                                            // rotationAngle follows the current camera facing: 90
                                            // for the front camera, 270 otherwise.
                                            faceunity.fuItemSetParam(current, "rotationAngle", fg.getCurrentCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT ? 90.0 : 270.0);
                                            faceunity.fuItemSetParam(current, "{\"thing\":\"<global>\",\"param\":\"fixed_y\"}", -40.0);
                                            synchronized (fg.mEffectItemLock) {
                                                mItemsArray[1] = mEffectItem = current;
                                                LogUtils.i(TAG, "HANDLE_CREATE_ITEM mEffectItem " + mEffectItem);
                                            }
                                            // release the previously loaded effect item
                                            if (tmp != 0) {
                                                faceunity.fuDestroyItem(tmp);
                                            }

                                            mMainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    fg.mIsCreatingEffectItem.set(false);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        }
                    } catch (IOException e) {
                        // Clearing the flag lets the next grid tap start a new load after a failed
                        // read.
                        e.printStackTrace();
                        fg.mIsCreatingEffectItem.set(false);
                    }

                    break;
            }
        }
    }


    /**
     * 特效选择
     *
     * @param effectItemName
     */
    private boolean onEffectItemSelected(CharacterItemBean effectItemName) {
        // Accepts only a non-null character that differs (by equals) from the current one while no
        // load is running. Tapping the same character twice returns false the second time. Pending
        // create messages are removed so at most one is queued. onPause nulls mCharacterItem, so
        // the reselect in onSurfaceCreated after a resume is not rejected as a duplicate.
        boolean res = false;
        if (effectItemName != null && !effectItemName.equals(mCharacterItem) && !mIsCreatingEffectItem.get()) {
            mIsCreatingEffectItem.set(true);
            mCharacterItem = effectItemName;
            mOriginCharacterItem = mCharacterItem;
            mCreateItemHandler.removeMessages(CreateItemHandler.HANDLE_CREATE_ITEM);
            mCreateItemHandler.sendEmptyMessage(CreateItemHandler.HANDLE_CREATE_ITEM);
            res = true;
            mIsNeedEffectItem = true;

            Map<String, String> map = new HashMap<>();
            map.put("role_name", effectItemName.getName());
            AnalyticsTracker.onEvent(getActivity(), "role_choose", map);
        }

        return res;
    }

    /**
     * Finds the current character in the adapter list by name and highlights its index. If no name
     * matches, index 0 is highlighted and its item returned. The current character must be
     * non-null, since its name is read on every pass.
     */
    private CharacterItemBean getOriginalEffect() {
        CharacterItemBean currentCharacter = CharacterManager.getInstance().getCurrentCharacter();
        int pos = 0;
        boolean isFound = false;
        CharacterItemBean item = currentCharacter;
        for (int i = 0; i < mEffectRecyclerAdapter.getCharacterList().size(); i++) {
            CharacterItemBean bean = mEffectRecyclerAdapter.getCharacterList().get(i);
            isFound = currentCharacter.getName().equals(bean.getName());
            if (isFound) {
                pos = i;
                break;
            }
        }
        if (!isFound) {
            pos = 0;
            item = mEffectRecyclerAdapter.getCharacterList().get(pos);
        }
        setEffectItemIndex(pos);

        return item;
    }


    protected void setEffectItemIndex(int i) {
        mEffectRecyclerAdapter.setLastClickPosition(i);

    }

    /**
     * check touch is on left view zone
     */
    private boolean isLeftViewZone(View view, MotionEvent event) {
        boolean leftOfView = true;
        if (null != view) {
            float right = view.getWidth();
            float bottom = view.getHeight();
            float x = event.getX();
            float y = event.getY();
            if (!(x < 0 || y < 0 || x > right || y > bottom)) {
                leftOfView = false;
            }
        }
        return leftOfView;
    }


    private void resetRecordHint(boolean isLeft) {
        // Acts only when the inside/outside state changes. Outside shows the red release-to-cancel
        // hint; inside shows the normal hint only while the first-use flag is set, and hides it
        // otherwise.
        if (isLeft == mIsFingerLeft) {
            return;
        }
        if (isLeft) {
            mTVRecordHint.setVisibility(View.VISIBLE);
            mTVRecordHint.setText(R.string.faceunity_record_finger_up_hint);
            mTVRecordHint.setBackgroundResource(R.drawable.shape_faceunity_hint_red);
        } else {
            if (mIsFirstShowHint) {
                mTVRecordHint.setVisibility(View.VISIBLE);
                mTVRecordHint.setText(R.string.faceunity_record_finger_move_hint);
                mTVRecordHint.setBackgroundResource(R.drawable.shape_faceunity_hint_normal);
            } else {
                mTVRecordHint.setVisibility(View.GONE);
            }
        }
        mIsFingerLeft = isLeft;
    }


    private View.OnTouchListener mProcessOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startRecording();
                    mRecordStartTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsCancelRecord.set(isLeftViewZone(mDonutProgress, event));
                    long duration = System.currentTimeMillis() - mRecordStartTime;
                    if (duration < MIN_DURATION) {
                        stopRecording(MIN_DURATION - duration);
                    } else {
                        stopRecording(0);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean isLeft = isLeftViewZone(mDonutProgress, event);
                    resetRecordHint(isLeft);
                    break;
            }
            return true;
        }
    };

    private void startRecording() {
        // Creates the encoder only; onDrawFrame starts it on the GL thread, where the EGL context
        // exists. The progress ring is updated every 100 ms from mStartTime, and the grid and back
        // arrow are hidden while recording.
        LogUtils.i(TAG, "FUBaseUI startRecording" + mIsRecording.get());
        if (!mIsRecording.get()) {
            mIsRecording.set(true);
            mIsInvalidVideo.set(false);
            onStartRecording();
            mStartTime = System.currentTimeMillis();
            mHandler.post(mShowProcessRunnable);
            mEffectRecyclerView.setVisibility(View.INVISIBLE);
            mIVBack.setVisibility(View.INVISIBLE);
            mStartAnimatorSet.start();
            if (mIsFirstShowHint) {
                mTVRecordHint.setVisibility(View.VISIBLE);
            }
        }
    }

    private void stopRecording(long delay) {
        // A positive delay means the press was shorter than MIN_DURATION. The clip is marked
        // invalid and the encoder stop is deferred by that delay, while the UI resets at once. The
        // first-use hint is retired only after a recording that is neither invalid nor cancelled.
        LogUtils.i(TAG, "FUBaseUI stopRecording" + mIsRecording.get() + ", " + delay);
        if (mIsRecording.get()) {
            if (delay > 0) {
                Toast.makeText(getActivity(), R.string.faceunity_record_video_short_time, Toast.LENGTH_SHORT).show();
                mIsInvalidVideo.set(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mIsRecording.set(false);
                        onStopRecording();
                    }
                }, delay);
            } else {
                mIsRecording.set(false);
                onStopRecording();
            }


            AnalyticsTracker.onEvent(getActivity(), "message_chat_takeanimoji", null);


            // Setting -1 makes mShowProcessRunnable stop at its start-time check even if a tick is
            // already queued.
            mStartTime = -1;
            mHandler.removeCallbacks(mShowProcessRunnable);
            resetProgressbar();
            mTVRecordHint.setVisibility(View.GONE);
            if (!mIsInvalidVideo.get() && !mIsCancelRecord.get()) {
                PreferenceUtils.getInstance().putBoolean("key_first_show_animoji_hint", false);
                mIsFirstShowHint = false;
            }
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable mShowProcessRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticks every 100 ms while recording. At 15000 ms or more it calls stopRecording(0)
            // instead of rescheduling.
            if (mStartTime > 0) {
                long progress = System.currentTimeMillis() - mStartTime;
                mDonutProgress.setProgress(progress);
                LogUtils.i("pro", "time " + progress);
                if (progress >= MAX_TIME) {
                    stopRecording(0);
                } else {
                    mHandler.postDelayed(this, 100);
                }
            }
        }
    };

    private void resetProgressbar() {
        if (mDonutProgress != null) {
            // Ending the press animation snaps it to its final values, so the scale is then reset
            // to 1 explicitly.
            mStartAnimatorSet.end();
            mDonutProgress.setVisibility(View.VISIBLE);
            mDonutProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.faceunity_progress_unchoice_color));
            mDonutProgress.setProgress(0);
            mDonutProgress.setScaleX(1);
            mDonutProgress.setScaleY(1);
        }
    }

    /**
     * 开始录像
     */
    private void onStartRecording() {
        // mEncoderLock is also taken by onDrawFrame and notifyPause on the GL thread, which read
        // and drive the same encoder reference.
        synchronized (mEncoderLock) {
            LogUtils.i(TAG, "onStartRecording");
            mTextureMovieEncoder = new TextureMovieEncoder();
        }
    }

    /**
     * 停止录像
     */
    private void onStopRecording() {
        synchronized (mEncoderLock) {
            // The encoder is stopped and dropped only when checkRecordingStatus(1) passes.
            if (mTextureMovieEncoder != null && mTextureMovieEncoder.checkRecordingStatus(1)) {
                LogUtils.i(TAG, "onStopRecording");
                mTextureMovieEncoder.stopRecording();
                mTextureMovieEncoder = null;
            }
        }
    }

    private View.OnLongClickListener mMainOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Flips avatar mode on each long press. Returning false leaves the event unconsumed.
            boolean isInAvatarMode = mIsInAvatarMode.get();
            mIsInAvatarMode.set(!isInAvatarMode);

            return false;
        }
    };


    private int getTexture2D(int textureId, int width, int height) {
        // The renderer is created on first use with the size given then; later calls reuse it
        // whatever size they pass. The texture buffer is set for a 180-degree turn.
        if (mSTGLRender == null) {
            mSTGLRender = new STGLRender();
            mSTGLRender.init(width, height);
            mSTGLRender.adjustTextureBuffer(180, false);
        }
        return mSTGLRender.preProcess(textureId, null);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_recording:
                    mDonutProgress.setVisibility(View.INVISIBLE);
                    // XOR on 0/1 alternates start and stop: 0 becomes 1 after starting the
                    // encoder, and 1 becomes 0 after stopping it.
                    if (mRecordStatus == 0) {
                        mDonutProgress.setText("停止录制");
                        onStartRecording();
                        mRecordStatus = mRecordStatus ^ 1;
                    } else {
                        mDonutProgress.setText("开始录制");
                        onStopRecording();
                        mRecordStatus = mRecordStatus ^ 1;

                        AnalyticsTracker.onEvent(getActivity(), "message_chat_takeanimoji", null);

                    }
                    break;
                case R.id.btn_choose_camera:
                    onCameraChange();
                    break;
                case R.id.afu_back:
                    onBackPressed();
                    break;
                case R.id.fa_cancel:
                    onBackPressed();
                    break;
                case R.id.fa_replace:
                    // The presenter answers through mAnimojiView. mIsClickedReplace lets canBack
                    // allow leaving on a first-time choice once replace was pressed.
                    if (mCharacterItem != null) {
                        mPresenter.replaceAnimoji(null, null,
                                mCharacterItem.getName());
                        mPBar.setVisibility(View.VISIBLE);
                        mIsClickedReplace = true;
                    }
                    break;
            }
        }
    };

    /**
     * Makes the camera mask fade run once per resume, on the first drawn frame that has an effect
     * item. onPause clears it.
     */
    private AtomicBoolean mFirstFrameShow = new AtomicBoolean(false);

    long time1 = 0;
    int count1 = 0;

    /**
     * 外部摄像头数据时，对每一帧数据传递给faceunity
     */
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        // Runs on the thread that opened the camera. The frame is kept unless paused, the buffer
        // is handed back for reuse, and the counter is raised under the lock with notify so a
        // waiting onDrawFrame wakes up.
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (VERBOSE_LOG) {
                if (data == null) {
                    LogUtils.e(TAG, "onPreviewFrame null data");
                } else {
                    LogUtils.e(TAG, "onPreviewFrame len " + data.length);
                }
                LogUtils.e(TAG, "onPreviewThread " + Thread.currentThread());
            }
            mCameraNV21Byte = mIsInPause ? null : data;
            mCamera.addCallbackBuffer(data);
            synchronized (mPrepareCameraDataLock) {
                mCameraDataAlreadyCount++;
                mPrepareCameraDataLock.notify();
            }
        }
    };


    /**
     * 内部GL SurfaceTexture更新数据时，通知渲染线程
     */
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            if (mIsFirstOnFrameAvailable) {
                mFrameAvailableTimeStamp = System.nanoTime();
                mIsFirstOnFrameAvailable = false;
                LogUtils.i(TAG, "first frame available time cost " + (mFrameAvailableTimeStamp - mResumeTimeStamp) / MiscUtil.NANO_IN_ONE_MILLI_SECOND);
            }
            if (VERBOSE_LOG) {
                LogUtils.i(TAG, "onFrameAvailable");
            }
            synchronized (mPrepareCameraDataLock) {
                mCameraDataAlreadyCount++;
                mPrepareCameraDataLock.notify();
            }
        }
    };

    private void openCamera(int cameraType, int desiredWidth, int desiredHeight) {
        // Continues unless camera permission is denied. It opens the first camera whose facing
        // matches, throws if a camera is already open or none matches, then sets display
        // orientation, continuous-video focus when supported, an optional frame-rate range and a
        // preview size. The real preview size replaces mCameraWidth and mCameraHeight.
        LogUtils.i(TAG, "openCameraAsync");
        int res = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        if (res != PackageManager.PERMISSION_DENIED) {
            mCameraDataAlreadyCount = 0;
            if (mCamera != null) {
                throw new RuntimeException("camera already initialized");
            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraId = 0;
            int numCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == cameraType) {
                    cameraId = i;
                    mCamera = Camera.open(i);
                    mCurrentCameraType = cameraType;
                    break;
                }
            }

            if (mCamera == null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(RBApplication.getInstance(), "Open Camera Failed! Make sure it is not locked!", Toast.LENGTH_SHORT).show();
                    }
                });
                throw new RuntimeException("unable to open camera");
            }
            mCameraOrientation = CameraUtils.getCameraOrientation(cameraId);
            CameraUtils.setCameraDisplayOrientation(getActivity(), cameraId, mCamera);

            Camera.Parameters parameters = mCamera.getParameters();

            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            if (mIsBoostBestCameraFPS) {
                int[] closetFramerate = CameraUtils.closetFramerate(parameters, 30f);
                LogUtils.i(TAG, "closet framerate min " + closetFramerate[0] + " max " + closetFramerate[1]);
                parameters.setPreviewFpsRange(closetFramerate[0], closetFramerate[1]);
            }


            CameraUtils.choosePreviewSize(parameters, desiredWidth, desiredHeight);
            mCamera.setParameters(parameters);
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mCameraWidth = size.width;
            mCameraHeight = size.height;
            LogUtils.i(TAG, "open camera size width : " + size.width + " height : " + size.height);

            // Allocated only when null, so the buffers keep the size computed on the first open.
            if (mPreviewCallbackBuffer == null) {
                LogUtils.i(TAG, "allocate preview callback buffer " + mCameraHeight + ", " + mCameraWidth);
                mPreviewCallbackBuffer = new byte[PREVIEW_BUFFER_COUNT][mCameraWidth * mCameraHeight * 3 / 2];
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mAspectFrameLayout.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    }

                    // The frame is shown in portrait, so the height is screen width / camera
                    // height * camera width. A 1080-wide screen with a 1280x720 preview gives 1080
                    // / 720 * 1280 = 1920. Non-square previews are also shifted up by 155dp.
                    layoutParams.width = SystemUtils.getScreenWidth();
                    layoutParams.height = (int) ((float) layoutParams.width / mCameraHeight * mCameraWidth);
                    if (mCameraWidth != mCameraHeight) {
                        if (mType == TYPE_CHANGE_AVATAR) {
                            layoutParams.topMargin = -ScreenUtils.dp2px(155f);
                        } else {
                            layoutParams.topMargin = -ScreenUtils.dp2px(155f);
                        }
                    }

                    mAspectFrameLayout.setLayoutParams(layoutParams);
                    mAspectFrameLayout.setAspectRatio((float) mCameraHeight / mCameraWidth);
                    mGLSurfaceView.setZOrderOnTop(true);
                    mGLSurfaceView.setZOrderMediaOverlay(true);
                    mGLSurfaceView.onResume();
                }
            });
        } else {
            // The permission request is made at most once per fragment instance; a granted request
            // calls openCamera again.
            if (!mPermissionRequested) {
                requestCameraPermission(cameraType, desiredWidth, desiredHeight);
                mPermissionRequested = true;
            }
        }
    }


    public void releaseCamera() {
        // Stops preview, detaches the texture and callback, then releases. mCamera becomes null
        // only if every step succeeds.
        LogUtils.i(TAG, "release camera");
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.setPreviewTexture(null);
                mCamera.setPreviewCallbackWithBuffer(null);
                mCamera.release();
                mCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean canSwitch() {
        return true;
    }

    public void enableOpenCameraOnResume(boolean enable) {
        mEnableOpenCameraOnResume = enable;
    }

    /**
     * Runs entirely on the GL thread. It owns the camera OES texture and its SurfaceTexture, the
     * display programs, and the face data arrays that drawAvatar fills each frame.
     */
    private class GLRenderer implements GLSurfaceView.Renderer {
        CameraClipFrameRect cameraClipFrameRect;
        boolean isFirstCameraOnDrawFrame;
        LandmarksPoints landmarksPoints;
        public SurfaceTexture mCameraSurfaceTexture;
        int mCameraTextureId;
        FullFrameRect mFullScreenCamera;
        FullFrameRect mFullScreenFUDisplay;

        /**
         * Last tracking result sent to the UI, so the no-face overlay is updated only when the
         * value changes. notifyPause sets it to 0.
         */
        int faceTrackingStatus = -1;
        int systemErrorStatus = 0;

        /**
         * Output buffers for fuGetFaceInfo, one per key read in drawAvatar. They are zeroed before
         * each read.
         */
        float[] landmarksData = new float[150];
        float[] expressionData = new float[46];
        float[] rotationData = new float[4];
        float[] pupilPosData = new float[2];
        float[] rotationModeData = new float[1];

        int count = 0;
        long time = 0;


        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            LogUtils.i(TAG, "onSurfaceCreated fu version " + faceunity.fuGetVersion());
            mFullScreenFUDisplay = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
            mFullScreenCamera = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));
            mCameraTextureId = mFullScreenCamera.createTextureObject();

            cameraClipFrameRect = new CameraClipFrameRect(1.0f, 1.0f);
            landmarksPoints = new LandmarksPoints();

            switchCameraSurfaceTexture();

            try {
                FaceUnityMananger.getInstance().init(getActivity().getAssets());
                mFxaaItem = FaceUnityMananger.getInstance().getFxaaItem();
                mItemsArray[3] = mFxaaItem;
                if (mUseBeauty) {
                    mFaceBeautyItem = FaceUnityMananger.getInstance().openUserBeauty(getActivity().getAssets());
                    mItemsArray[0] = mFaceBeautyItem;
                }
                onEffectItemSelected(mOriginCharacterItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isFirstCameraOnDrawFrame = true;
        }

        public void switchCameraSurfaceTexture() {
            // Called on the GL thread. When replacing a texture it notifies faceunity of the
            // camera change and releases the old one. The new texture is posted to the main
            // thread, which attaches it to the camera and starts preview.
            LogUtils.i(TAG, "switchCameraSurfaceTexture " + Thread.currentThread());
            mIsNeedSwitchCameraSurfaceTexture = false;
            if (mCameraSurfaceTexture != null) {
                faceunity.fuOnCameraChange();
                destroySurfaceTexture();
            }
            mCameraSurfaceTexture = new SurfaceTexture(mCameraTextureId);
            LogUtils.i(TAG, "send start camera message");
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MainHandler.HANDLE_CAMERA_START_PREVIEW, mCameraSurfaceTexture));
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            LogUtils.i(TAG, "onSurfaceChanged " + width + " " + height);
            GLES20.glViewport(0, 0, width, height);
            mViewWidth = width;
            mViewHeight = height;
        }


        @Override
        public void onDrawFrame(GL10 gl) {
            if (VERBOSE_LOG) {
                LogUtils.i(TAG, "onDrawFrame");
            }

            if (mIsInPause) {
                return;
            }

            if (mIsNeedSwitchCameraSurfaceTexture) {
                switchCameraSurfaceTexture();
            }
            if (VERBOSE_LOG) {
                LogUtils.i(TAG, "after switchCameraSurfaceTexture");
            }
            // Until two camera events have arrived, the first frame returns and re-requests
            // rendering rather than blocking. Later frames block on the lock until a camera
            // callback calls notify.
            while (mCameraDataAlreadyCount < 2) {
                if (VERBOSE_LOG) {
                    Log.e(TAG, "while mCameraDataAlreadyCount < 2");
                }
                if (isFirstCameraOnDrawFrame) {
                    mGLSurfaceView.requestRender();
                    return;
                }
                synchronized (mPrepareCameraDataLock) {
                    try {
                        mPrepareCameraDataLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            isFirstCameraOnDrawFrame = false;


            // Every 100 frames the FPS is one second in nanoseconds divided by the mean frame
            // interval: 100 frames over 4 seconds gives 40 ms per frame, so 25 FPS. The
            // time-per-frame sum is reset with it.
            if (++mCurrentFrameCnt == 100) {
                mCurrentFrameCnt = 0;
                long frameCurrentTimestamp = System.nanoTime();
                if (mIsBenchmarkFPS) {
                    Log.e(TAG, "dualInput FPS : " + 1000.0f * MiscUtil.NANO_IN_ONE_MILLI_SECOND / ((frameCurrentTimestamp - mLastOneHundredFrameTimeStamp) / 100.0f));
                }
                mLastOneHundredFrameTimeStamp = frameCurrentTimestamp;
                if (mIsBenchmarkTime) {
                    Log.e(TAG, "dualInput cost time avg : " + mOneHundredFrameFUTime / 100.0f / MiscUtil.NANO_IN_ONE_MILLI_SECOND);
                }
                mOneHundredFrameFUTime = 0;
            }

            final float[] mtx = new float[16];
            if (mCameraSurfaceTexture == null) {
                throw new RuntimeException("HOW COULD IT HAPPEN!!! mCameraSurfaceTexture is null!!!");
            }
            try {
                // Latches the newest camera frame into the OES texture and reads its transform,
                // which the full-screen draw, the inset and the encoder all use.
                mCameraSurfaceTexture.updateTexImage();
                mCameraSurfaceTexture.getTransformMatrix(mtx);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final int isTracking = faceunity.fuIsTracking();
            LogUtils.i(TAG, "isTracking " + isTracking);
            // UI updates are posted only on a change, so a steady tracking state posts nothing.
            if (isTracking != faceTrackingStatus) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleUIWhenNoFace(isTracking == 0);
                        if (isTracking == 0) {
                            Arrays.fill(landmarksData, 0.0f);
                        }
                    }
                });

                faceTrackingStatus = isTracking;
            }
            if (VERBOSE_LOG) {
                LogUtils.i(TAG, "isTracking " + isTracking);
            }

            final int systemError = faceunity.fuGetSystemError();
            // Error text is refreshed only when the error code changes from the last value seen.
            if (systemError != systemErrorStatus) {
                systemErrorStatus = systemError;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i(TAG, "system error " + systemError + " " + faceunity.fuGetSystemErrorString(systemError));
                        mTVSystemError.setText(faceunity.fuGetSystemErrorString(systemError));
                    }
                });
            }


            // No preview bytes yet, e.g. right after a camera switch or while paused, so nothing
            // is tracked or drawn and another frame is requested.
            if (mCameraNV21Byte == null || mCameraNV21Byte.length == 0) {
                mGLSurfaceView.requestRender();
                mGLSurfaceView.requestRender();
                return;
            }

            mFuImgNV21Bytes = mCameraNV21Byte;
            int flags = 1 | (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0 : 32);

            if (mIsInAvatarMode.get()) {
                // In avatar mode the effect's default_rotation_mode is set from the facing: 1.0
                // for the front camera, 3.0 for the back.
                faceunity.fuItemSetParam(mEffectItem, "default_rotation_mode", mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1.0 : 3.0);
            }

            int primevalTextureId = -1;
            // The converted camera texture is made only when raw video is being recorded; -1 means
            // none.
            if (mIsRecordPrimevalVideo.get()) {
                primevalTextureId = getTexture2D(mCameraTextureId, mGLSurfaceView.getWidth(), mGLSurfaceView.getWidth());
            }
            final long currentTimestamp = System.nanoTime();

            int fuTexture = drawAvatar();
            mOneHundredFrameFUTime += System.nanoTime() - currentTimestamp;

            if (mFullScreenFUDisplay == null) {
                throw new RuntimeException("HOW COULD IT HAPPEN!!! mFullScreenFUDisplay is null!!!");
            }

            mFullScreenFUDisplay.drawFrame(fuTexture, mtx);

            // The first frame with a loaded effect item fades out the camera mask. getAndSet makes
            // this happen once until onPause clears the flag.
            if (mEffectItem > 0 && !mFirstFrameShow.getAndSet(true)) {
                LogUtils.i(TAG, "startMaskAnim");
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startMaskAnim();
                        }
                    });
                }
            }

            // Draws the raw camera and landmarks into the top-left third, then restores the saved
            // viewport. On a 1080x1920 surface the inset viewport is (0, 1280, 360, 640). It is
            // skipped while recording until the cover is saved, so the cover frame has no inset.
            if (mIsInAvatarMode.get() && isCanShowAvatarMode()) {
                int[] viewport = new int[4];
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
                GLES20.glViewport(0, mViewHeight * 2 / 3, mViewWidth / 3, mViewHeight / 3);
                cameraClipFrameRect.drawFrame(mCameraTextureId, mtx);

                landmarksPoints.draw();
                GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
            }

            // The cover is read from the framebuffer on the first recording frame, after the
            // avatar has been drawn.
            if (mIsRecording.get() && !mIsSaveCover) {
                savePic(mGLSurfaceView.getWidth(), mGLSurfaceView.getHeight());
                mIsSaveCover = true;
            }

            // Encoder steps run under mEncoderLock. When checkRecordingStatus(2) passes, the
            // encoder starts with this thread's current EGL context and the preview size swapped
            // to portrait. When checkRecordingStatus(1) passes, the frame is fed in, using the raw
            // camera texture if that mode is on and the avatar texture otherwise.
            synchronized (mEncoderLock) {
                if (mTextureMovieEncoder != null && mTextureMovieEncoder.checkRecordingStatus(2)) {
                    mVideoFileName = MiscUtil.getFUVideoFileName();
                    File file = new File(mVideoFileName);
                    mTextureMovieEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                            file, mCameraHeight, mCameraWidth, 3000000, EGL14.eglGetCurrentContext(),
                            mCameraSurfaceTexture.getTimestamp()));
                    LogUtils.i("fu", "mTextureMovieEncoder.startRecording");
                    mTextureMovieEncoder.setOnEncoderStatusUpdateListener(mOnEncoderStatusUpdateListener);
                }
                if (mTextureMovieEncoder != null && mTextureMovieEncoder.checkRecordingStatus(1)) {

                    if (mIsRecordPrimevalVideo.get() && primevalTextureId >= 0) {
                        mTextureMovieEncoder.setTextureId(mFullScreenFUDisplay, primevalTextureId, mtx);
                    } else {
                        mTextureMovieEncoder.setTextureId(mFullScreenFUDisplay, fuTexture, mtx);
                    }

                    mTextureMovieEncoder.frameAvailable(mCameraSurfaceTexture);
                }
            }

            // Keeps the when-dirty loop going; once paused, no further frames are requested.
            if (!mIsInPause) {
                mGLSurfaceView.requestRender();
            }
        }

        public void notifyPause() {
            // Runs on the GL thread from onPause. An active encoder is stopped by posting
            // stopRecording to the UI thread, and the display programs are released and nulled so
            // onSurfaceCreated builds new ones.
            faceTrackingStatus = 0;
            synchronized (mEncoderLock) {
                if (mTextureMovieEncoder != null && mTextureMovieEncoder.checkRecordingStatus(1)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording(0);
                        }
                    });
                }
            }
            if (mFullScreenFUDisplay != null) {
                mFullScreenFUDisplay.release(false);
                mFullScreenFUDisplay = null;
            }
            if (mFullScreenCamera != null) {
                mFullScreenCamera.release(false);
                mFullScreenCamera = null;
            }
        }

        public void destroySurfaceTexture() {
            if (mCameraSurfaceTexture != null) {
                mCameraSurfaceTexture.release();
                mCameraSurfaceTexture = null;
            }
        }

        int drawAvatar() {

            // human face detection
            faceunity.fuTrackFace(mCameraNV21Byte, 0, mCameraWidth, mCameraHeight);

            Arrays.fill(landmarksData, 0.0f);
            /*人脸信息*/
            faceunity.fuGetFaceInfo(0, "landmarks", landmarksData);
            if (landmarksPoints != null) {
                landmarksPoints.refresh(landmarksData, mCameraWidth, mCameraHeight, mCameraOrientation, mCurrentCameraType);
            }

            Arrays.fill(rotationData, 0.0f);
            faceunity.fuGetFaceInfo(0, "rotation", rotationData);

            Arrays.fill(expressionData, 0.0f);
            faceunity.fuGetFaceInfo(0, "expression", expressionData);

            Arrays.fill(pupilPosData, 0.0f);
            faceunity.fuGetFaceInfo(0, "pupil_pos", pupilPosData);

            Arrays.fill(rotationModeData, 0.0f);
            faceunity.fuGetFaceInfo(0, "rotation_mode", rotationModeData);

            int isTrack = faceunity.fuIsTracking();

            // without a tracked face, fall back to an identity rotation and the camera's orientation
            if (isTrack <= 0) {
                rotationData[3] = 1;
            }
            if (isTrack <= 0) {
                rotationModeData[0] = (360 - mCameraOrientation) / 90;
            }

            LogUtils.i(TAG, "mEffectItem " + mEffectItem + ", " + mFxaaItem);

            int texture;
            synchronized (mEffectItemLock) {
                texture = faceunity.fuAvatarToTexture(
                        pupilPosData, expressionData, rotationData, rotationModeData,
                        0, mCameraWidth, mCameraHeight, mFrameId++,
                        new int[]{mEffectItem, mFxaaItem}, isTrack);
            }

            return texture;
        }

    }



    private void requestCameraPermission(final int cameraType, final int desiredWidth, final int desiredHeight) {

        AndPermission.with(getActivity())
                .requestCode(REQUEST_CODE_PERMISSION)
                .permission(Permission.CAMERA)
                .callback(
                        new PermissionListener() {
                            @Override
                            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                openCamera(cameraType, desiredWidth, desiredHeight);
                            }

                            @Override
                            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                                    AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_PERMISSION).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.permission_title_permission_failed, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        AndPermission.rationaleDialog(getActivity(), rationale).show();
                    }
                })
                .start();
    }

    private static final int REQUEST_CODE_PERMISSION = 0x20;

    @Override
    public void onPause() {
        super.onPause();
        // Marking paused first makes the preview callback drop frames and onDrawFrame return
        // early. The GL cleanup is queued before GLSurfaceView.onPause so it runs on the GL thread
        // before the context goes away. It resets every item slot, destroys the faceunity manager
        // and nulls mCharacterItem, so the character is reloaded when the surface is created
        // again.
        mIsInPause = true;
        super.onPause();
        mCreateItemHandler.removeMessages(CreateItemHandler.HANDLE_CREATE_ITEM);
        mIsCreatingEffectItem.set(false);
        releaseCamera();
        mViewMask.setVisibility(View.VISIBLE);
        mFirstFrameShow.set(false);
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mGLRenderer.notifyPause();
                mGLRenderer.destroySurfaceTexture();
                mItemsArray[1] = mEffectItem = 0;
                mItemsArray[0] = mFaceBeautyItem = 0;
                mItemsArray[3] = mFxaaItem = 0;
                mCharacterItem = null;
                FaceUnityMananger.getInstance().destroy();
                mFrameId = 0;
            }
        });
        mGLSurfaceView.onPause();
        mLastOneHundredFrameTimeStamp = 0;
        mOneHundredFrameFUTime = 0;
    }

    @Override
    public void onResume() {
        LogUtils.i(TAG, "onResume");
        // Timestamps and the first-frame flag feed the first-frame latency log in
        // mOnFrameAvailableListener. The camera reopens here only if enableOpenCameraOnResume
        // allowed it.
        mResumeTimeStamp = System.nanoTime();
        mIsFirstOnFrameAvailable = true;
        mIsInPause = false;
        super.onResume();
        if (mEnableOpenCameraOnResume && mCamera == null) {
            openCamera(mCurrentCameraType, mCameraWidth, mCameraHeight);
        }

        mGLSurfaceView.onResume();
    }

    @Override
    public void onDestroy() {
        // Drops pending loads and ends the worker thread with quitSafely, which lets messages
        // already due finish first.
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        mCharacterItem = null;
        mCreateItemHandler.removeMessages(CreateItemHandler.HANDLE_CREATE_ITEM);
        mCreateItemThread.quitSafely();
        mCreateItemThread = null;
        mCreateItemHandler = null;
    }

    private void onCameraChange() {
        // Done under the frame lock so the renderer does not see a partly reset counter. The
        // camera is released and the opposite facing is opened. The next onDrawFrame creates a
        // fresh SurfaceTexture and posts the message that starts preview on it.
        LogUtils.i(TAG, "onCameraChange");
        synchronized (mPrepareCameraDataLock) {
            mIsNeedSwitchCameraSurfaceTexture = true;
            mCameraDataAlreadyCount = 0;
            releaseCamera();
            mCameraNV21Byte = null;
            mFrameId = 0;

            if (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, mCameraWidth, mCameraHeight);
            } else {
                openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, mCameraWidth, mCameraHeight);
            }

        }
    }

    public void onBackPressed() {
        // Does nothing while canBack refuses. Otherwise it sets the result for the current mode
        // and finishes the activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (!canBack()) {
            return;
        }

        if (mType == TYPE_CHANGE_AVATAR) {
            handleChangeBack();
        } else {
            handleRecordBack();
        }

        getActivity().finish();

    }

    private void handleRecordBack() {
        LogUtils.i(TAG, "onBackPressed");
        // A finished recording returns RESULT_OK with the file, cover, duration and portrait size
        // (width and height swapped from the camera size); otherwise RESULT_CANCELED. Both carry
        // the character name when one is set.
        if (mIsRecordVideo) {
            Intent intent = new Intent();
            VideoContent content = new VideoContent();
            content.setVideoURL(mVideoFileName);
            content.setVideoCoverImgURL(mCoverPath);
            content.setVideoDuration(mVideoDuration);
            content.setVideoHeight(mCameraWidth);
            content.setVideoWidth(mCameraHeight);
            intent.putExtra("fu_video", content);
            if (mCharacterItem != null) {
                intent.putExtra("effectFileName", mCharacterItem.getName());
            }
            getActivity().setResult(Activity.RESULT_OK, intent);

            AnalyticsTracker.onEvent(getActivity(), "message_chat_animoji_send", null);
        } else {
            Intent intent = new Intent();
            if (mCharacterItem != null) {
                intent.putExtra("effectFileName", mCharacterItem.getName());
            }
            getActivity().setResult(Activity.RESULT_CANCELED, intent);
        }
    }

    private void handleChangeBack() {
        // RESULT_OK only after the presenter reported a successful replace.
        getActivity().setResult(mIsChangeCharacterSuccess ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }

    @Override
    public boolean isInited() {
        return mIsInited;
    }

    @Override
    public void openCamera() {
        LogUtils.i(TAG, "AnimojiFragment openCamera");
        try {
            openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, mCameraWidth, mCameraHeight);
        } catch (Exception e) {
            e.printStackTrace();
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity(), "打开相机失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                return;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Toast.makeText(getActivity(), "打开相机失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }
                }
            });
            return;
        }

        if (mSurfaceTexture != null) {
            handleCameraStartPreview(mSurfaceTexture);
        }
    }

    @Override
    public void closeCamera() {
        LogUtils.i(TAG, "AnimojiFragment closeCamera");
        releaseCamera();
    }


    private void resetViewStateByType() {
        // The two record types show only the record button; change-avatar shows the grid and title
        // instead.
        switch (mType) {
            case TYPE_RECORD_ANIMOJI:
            case TYPE_RECORD_ORIGIN:
                mDonutProgress.setVisibility(View.VISIBLE);
                mEffectRecyclerView.setVisibility(View.GONE);
                mFLTitle.setVisibility(View.GONE);
                break;
            case TYPE_CHANGE_AVATAR:
                mDonutProgress.setVisibility(View.GONE);
                mEffectRecyclerView.setVisibility(View.VISIBLE);
                mFLTitle.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void startMaskAnim() {
        // Fades the camera mask out over 300 ms, then hides it and restores alpha 1, so it is
        // fully opaque when onPause shows it again.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mViewMask.setAlpha((float) animation.getAnimatedValue());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mViewMask.setVisibility(View.GONE);
                mViewMask.setAlpha(1f);
            }
        });
        animator.start();
    }

    public boolean canBack() {
        // A first-time character choice in change-avatar mode can be left only after replace was
        // pressed; the blocked attempt is logged.
        if (mType == TYPE_CHANGE_AVATAR && mIsFirstChoiceCharacter && !mIsClickedReplace) {
            AnalyticsTracker.onEvent(getActivity(), "firstrolechoice_back", null);
            return false;
        }

        return true;
    }


    /**
     * Created in init on the main thread, so start-preview messages from the GL thread run there.
     * The fragment is held weakly.
     */
    private static class MainHandler extends Handler {
        private WeakReference<AnimojiFragment> mFgWeakReference;
        static final int HANDLE_CAMERA_START_PREVIEW = 1;

        MainHandler(AnimojiFragment fragment) {
            mFgWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AnimojiFragment fragment = mFgWeakReference.get();
            switch (msg.what) {
                case HANDLE_CAMERA_START_PREVIEW:
                    LogUtils.i(TAG, "HANDLE_CAMERA_START_PREVIEW");
                    fragment.handleCameraStartPreview((SurfaceTexture) msg.obj);
                    break;
            }
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fg_animoji;
    }

    private void handleUIWhenNoFace(boolean isNoFace) {
        // Shows the tracking hint and pulses the face rectangle while no face is tracked, and
        // clears the animation when a face returns.
        if (isNoFace) {
            mTVFaceTrackingStatus.setVisibility(View.VISIBLE);
            mIVNoFaceRect.setVisibility(View.VISIBLE);
            mIVNoFaceRect.startAnimation(mAnimation);
        } else {
            mTVFaceTrackingStatus.setVisibility(View.INVISIBLE);
            mIVNoFaceRect.clearAnimation();
            mIVNoFaceRect.setVisibility(View.GONE);
        }
    }

    private boolean isCanShowAvatarMode() {

        // False only while recording before the cover has been saved.
        return !mIsRecording.get() || (mIsRecording.get() && mIsSaveCover);
    }

    private String generatePicturePath() {
        return RbFileUtil.getAnimojiCoverPath();
    }

    private void savePic(int width, int height) {
        // Reads the framebuffer as RGBA into a width*height*4 buffer (1080x1920 needs 8294400
        // bytes), rotates it 180 degrees about its centre, and writes a quality-100 JPEG to the
        // cover path. IO and out-of-memory errors are logged, and finally closes the stream and
        // recycles both bitmaps.
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        Bitmap buffBitmap = null;
        try {
            mCoverPath = generatePicturePath();
            ByteBuffer bbuf = ByteBuffer.allocate(width * height * 4);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, bbuf);
            buffBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            buffBitmap.copyPixelsFromBuffer(bbuf);


            Matrix matrix = new Matrix();
            matrix.setRotate(180, width / 2, height / 2);
            bitmap = Bitmap.createBitmap(buffBitmap, 0, 0, width, height, matrix, true);

            File file = new File(mCoverPath);
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "faceunity saveCover " + e.toString());
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            LogUtils.e(TAG, "faceunity saveCover " + error.toString());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (buffBitmap != null) {
                buffBitmap.recycle();
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Encoder callbacks. Start records the wall-clock start and marks that a video exists. Stop
     * turns that into the duration and, for a clip that is neither invalid nor cancelled, leaves
     * through onBackPressed with the video result, then clears the per-recording flags.
     */
    private TextureMovieEncoder.OnEncoderStatusUpdateListener mOnEncoderStatusUpdateListener = new TextureMovieEncoder.OnEncoderStatusUpdateListener() {

        @Override
        public void onStartSuccess() {
            mVideoDuration = System.currentTimeMillis();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e("fu", "start encoder success");
                    mIsRecordVideo = true;
                    mDonutProgress.setVisibility(View.VISIBLE);
                }
            });

        }

        @Override
        public void onStopSuccess() {
            mVideoDuration = System.currentTimeMillis() - mVideoDuration;
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "stop encoder success");
                    mDonutProgress.setVisibility(View.VISIBLE);
                    LogUtils.i("fu", "onStopSuccess " + mIsInvalidVideo.get());
                    if (!mIsInvalidVideo.get() && !mIsCancelRecord.get()) {
                        onBackPressed();
                    }
                    mIsInvalidVideo.set(false);
                    mIsCancelRecord.set(false);
                    mIsRecordVideo = false;
                }
            });

        }
    };


}
