/*
 * Runs a camera capture screen. It drives a recorder through preview, photo and video capture, and
 * sends each preview frame through either the animoji renderer or the face-effect and
 * colour-filter chain. The result goes to a publish screen, or back to the calling chat screen as
 * an activity result. A press on the round record button is timed: a release within 200 ms counts
 * as a tap (photo, countdown or character recording), and a longer hold starts video through a
 * delayed message that the release then stops. The recorder callback checks the clip length and
 * routes the file. Shared atomic flags (camera open, draw ready, can record, animoji mode) are
 * read and written from UI code, recorder callbacks and io-thread jobs. Switches of ratio, lens or
 * mode all go through mIsCameraSwitching, which is set when a switch begins and cleared when its
 * preview restart returns. Saved ratio, timer mode, flash, lens and beauty strengths are read
 * during init and written back on pause and view destruction.
 */
package com.alibaba.android.luffy.biz.effectcamera.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.effectcamera.bean.FilterItem;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.luffy.biz.effectcamera.event.CameraParamsChangedEvent;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.effectcamera.glutils.GPUImageFilter;
import com.alibaba.android.luffy.biz.effectcamera.glutils.STUtils;
import com.alibaba.android.luffy.biz.effectcamera.glutils.TextureRotationUtil;
import com.alibaba.android.luffy.biz.effectcamera.utils.AnimojiUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.SenseMeUtils;
import com.alibaba.android.luffy.biz.effectcamera.widget.AspectFrameLayout;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.effectcamera.widget.EffectManagerView;
import com.alibaba.android.luffy.biz.effectcamera.widget.FilterMenu;
import com.alibaba.android.luffy.biz.effectcamera.widget.SlideAnimation;
import com.alibaba.android.luffy.biz.effectcamera.widget.StickerMenu;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.home.camera.ICamera;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.DauHelper;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.dialog.FullScreenProgressDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.ResourceCategoryBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.aliyun.recorder.AliyunRecorderCreator;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.recorder.supply.RecordCallback;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.recorder.MediaInfo;
import com.qu.preview.callback.OnFrameCallBack;
import com.qu.preview.callback.OnTextureIdCallBack;
import com.sensetime.stmobile.model.STPoint;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

/**
 * Implements ICamera so a host can ask isInited, openCamera, closeCamera and canSwitch. Implements
 * CameraPreview.PreviewListener so the preview view can report single taps, double taps and zoom
 * here. View clicks are routed through onClick.
 */
public class CameraRecordFragment extends BaseFragment implements View.OnClickListener, CameraPreview.PreviewListener, ICamera {

    private static final String TAG = CameraRecordFragment.class.getSimpleName();

    /**
     * Record types, stored in mCameraRecordType through setAnimojiType. TYPE_ANIMOJI_RECORD_MSG
     * and TYPE_ANIMOJI_RECORD_SAY_HELLO hand the captured file back to the caller through
     * backToMsg and allow cancel-by-sliding. TYPE_ANIMOJI_RECORD_CHARACTER uses the 30 s limit and
     * a tap-to-start, release-to-stop recording. Any other type goes to the publish screen.
     */
    public static final int TYPE_ANIMOJI_RECORD_NORMAL = 0;         //普通视频录制
    public static final int TYPE_ANIMOJI_RECORD_CHARACTER = 1;
    public static final int TYPE_ANIMOJI_RECORD_MSG = 2;
    public static final int TYPE_EFFECT_CHANGE_PHOTO = 3;
    public static final int TYPE_EFFECT_SEND_MSG = 4;
    public static final int TYPE_ANIMOJI_RECORD_SAY_HELLO = 5;


    /**
     * Durations in milliseconds. A normal clip may last 10 s and a character clip 30 s. Every clip
     * must reach 1 s. A press shorter than 200 ms counts as a tap, and the same 200 ms is the
     * delay before MSG_START_RECORD turns a hold into video.
     */
    public static final int DEFAULT_MAX_RECORDING_TIME = 10 * 1000;
    public static final int DEFAULT_CHANGE_ANIMOJI_MAX_RECORDING_TIME = 30 * 1000;
    public static final int DEFAULT_MIN_RECORDING_TIME = 1000;
    public static final int DEFAULT_MIN_BEGIN_RECORDING_TIME = 200;

    /**
     * Main-looper handler for the delayed start and stop messages. The release handler removes a
     * pending MSG_START_RECORD, and that removal is what keeps a quick tap from also starting a
     * video.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_RECORD:
                    LogUtils.i(TAG, "MSG_START_RECORD");
                    preStartRecord();
                    AnalyticsTracker.onEvent(getActivity(), "record_takevideo", null);
                    break;
                case MSG_STOP_RECORD:
                    // Posted by handleUpEventWhenVideo with the remaining time, so a non-animoji
                    // clip that is released early still reaches the 1 s minimum before it stops.
                    stopAndSave();
                    break;
            }
        }
    };

    /**
     * Set through setCameraMode. Normal mode restores the saved ratio, opens the publish screen
     * directly and reports recording state to MainActivity. EFFECT_1_1 forces 1:1 and ignores
     * ratio clicks. ANIMOJI forces 1:1 and turns animoji mode on.
     */
    public static final int CAMERA_MODE_NORMAL = 0;         // 普通拍摄
    public static final int CAMERA_MODE_EFFECT_1_1 = 1;     // 特效拍摄，锁定1：1比例
    public static final int CAMERA_MODE_EFFECT_NORMAL = 2;  // 特效拍摄，可以切换比例
    public static final int CAMERA_MODE_ANIMOJI = 3;        // 动漫特效拍摄

    /**
     * Names the int kept in mPreviewSize and in preferences. 0 is 3:4, 1 is 1:1 and 2 is full
     * screen. Most of the code switches on the raw int from getValue rather than on the enum.
     */
    public enum PreviewSize {
        RATIO_3_4(0),
        RATIO_1_1(1),
        RATIO_16_9(2);

        int value;

        PreviewSize(int value) {
            this.value = value;
        }

        /**
         * Maps a stored int back to a ratio. Any value outside 0..2, such as 7 from an old
         * preference, falls back to RATIO_16_9, the same as 2.
         */
        public static PreviewSize valueOf(int value) {
            switch (value) {
                case 0:
                    return RATIO_3_4;
                case 1:
                    return RATIO_1_1;
                case 2:
                    return RATIO_16_9;
                default:
                    return RATIO_16_9;
            }
        }

        public int getValue() {
            return value;
        }
    }

    private static final int MSG_START_RECORD = 0;
    private static final int MSG_STOP_RECORD = 1;

    /**
     * Timer modes. onTimerClicked cycles them NORMAL, DELAY_PICTURE, DELAY_VIDEO, NORMAL, and they
     * are persisted as last_used_record_mode. Both delay modes run a 3-second countdown through
     * startDelayRecord before the capture.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_DELAY_PICTURE = 1;
    private static final int MODE_DELAY_VIDEO = 2;

    /**
     * Pixel sizes read from resources in initFilterAndStickerButtonPosition.
     * resetFilterAndStickerButtonPosition uses them to keep the filter and sticker buttons clear
     * of the record button.
     */
    private int mFilterExtraMarginWhen43;
    private int mFilterAndStickerBottomMargin;
    private int mFilterMinMargin;
    private int mProgressWidth;
    private int mProgressBottomMargin;

    /**
     * Whether the finger was outside the record button at the last move event. resetRecordHint
     * changes the hint only when this value flips, not on every move.
     */
    private boolean mIsFingerLeft = false;

    /**
     * Loaded from key_first_show_animoji_hint. preStartRecord clears it and persists false after
     * the first chat recording shows the hint.
     */
    private boolean mIsFirstShowHint = false;

    /**
     * True while a character recording started by a tap is running. The next release then calls
     * stopAndSave at once, whatever the press length.
     */
    private boolean mIsCharacterRecording = false;

    /**
     * Gate for the record button. Each release clears it, and it is set again when capture
     * completes, fails, is rejected, or the preview becomes drawable. A second press therefore
     * cannot start a capture while the previous one is still being handled.
     */
    private AtomicBoolean mIsCanTouchPBar = new AtomicBoolean(true);

    private static final int SHOW_NORMAL = 0;                //正常显示
    private static final int SHOW_STICKER_MODE = 1;        //显示贴纸
    private static final int SHOW_FILTER_MODE = 2;            //显示美颜


    private View mViewGlobalMask;
    private StickerMenu mStickerMenu;
    private LinearLayout mLLTips;
    private TextView mTVTips;
    private ImageView mIVTips;

    /**
     * Which bottom panel is open. The record button is shown, and camera switches are allowed,
     * only in SHOW_NORMAL.
     */
    private int mShowMode = SHOW_NORMAL;

    /**
     * Current lens. mEffectCameraType below remembers the lens used outside animoji, so leaving
     * animoji (which always uses the front lens) can restore it.
     */
    private CameraType mCameraType = CameraType.FRONT;
    private AliyunIRecorder mAliyunIRecorder;
    private MediaInfo mMediaInfo;
    private FrameLayout mFLMain;
    private DonutProgress mDonutProgress;
    private SurfaceView mSurfaceViewOverlap;

    private FrameLayout mFLPBar;
    private ImageView mCameraSwitchIv;
    private AspectFrameLayout mAspectFrameLayout;
    private CameraPreview mGLSurfaceView;
    private FrameLayout mCameraTitleRl;
    private ImageView mCameraRatioIv;
    private ImageView mTimerIv;
    private ImageView mCameraFlashIv;
    private ImageView mCameraFocusIv;
    private ImageView mIVSticker;
    private ImageView mIVFilter;
    private ImageView mIVBack;
    private View mViewTopMask;
    private View mViewBottomMask;
    private FrameLayout mFLChangeAnimoji;
    private View mViewAnimojiChangeRed;
    private View mViewCameraMask;

    private SenseMeUtils mSenseMeUtils;
    private AnimojiUtils mAnimojiUtils;
    private ImageView mIVNoFaceRect;
    private TextView mTVNoFace;
    private View mViewAnimojiHint;


    private TextView mTimerDescTv;
    /**
     * Current ratio as a PreviewSize int. mEffectPreviewSize keeps the non-animoji ratio: it is
     * restored when animoji is left and it is what onPause persists.
     */
    private int mPreviewSize = 2;
    private int mEffectPreviewSize = mPreviewSize;
    /**
     * Subscription that hides the timer description after 2 s. Each timer click unsubscribes the
     * previous one, so the text stays visible for 2 s after the last click.
     */
    private Subscription mTimerDescSubcrition;


    private volatile AtomicBoolean mIsShowCameraMask = new AtomicBoolean(true);
    private FlashType mRealFlashType = FlashType.OFF;
    /**
     * The flash choice toggled by the flash button. When it is ON, photo and video capture first
     * switch the recorder light to TORCH and wait 300 ms.
     */
    private FlashType mFlashType = FlashType.OFF;
    private int mRecordMode = MODE_NORMAL;

    private CameraType mEffectCameraType = mCameraType;

    /**
     * True from resumeCamera until pauseCamera or openFailed. Both methods use getAndSet, so a
     * second call in the same state returns early. onClick ignores every click while this is
     * false.
     */
    private volatile AtomicBoolean mIsOpenCamered = new AtomicBoolean(false);
    /**
     * Written through updateRecordState. Volatile because the progress runnable and recorder
     * callbacks read it.
     */
    private volatile boolean mIsRecording = false;
    private TextView mTimerTv;
    private TextView mTVRecordHint;
    /**
     * Last detection result reported by mSTListener. The compareAndSet there lets only a change of
     * this value trigger a tip update.
     */
    private volatile AtomicBoolean mHasTarget = new AtomicBoolean(true);

    private String mFilterName = null;
    /**
     * Filter class and instance used on the rendering thread. mFilterCls below is the class most
     * recently chosen in the menu. processFilter compares the two on every frame and rebuilds the
     * instance when they differ.
     */
    private Class mCurrentFilterCLs;
    /**
     * Filter intensity in the range 0..1, set by setFilterProgress from a 0..100 slider.
     */
    private volatile float mCurrentFilterStrength = 0.5f;
    private GPUImageFilter mCurrentFilter;

    private volatile boolean mIsInitFilter = false;
    private FilterMenu mFilterMenu;
    private Class mFilterCls;

    /**
     * Beauty strengths loaded by initBeautyParams and saved in onDestroyView. onFilterIvClicked
     * scales them to slider positions.
     */
    private float mReddenStrength = 0.5f;
    private float mSmoothStrength = 0.5f;
    private float mEnlargeEyeStrength = 0.15f;
    private float mShrinkFaceStrength = 0.15f;
    private float mShrinkJawStrength = 0.05f;
    private EffectManagerView mEffectManagerView;
    private Paint mPaint = new Paint();
    /**
     * When true, a photo with an active sticker or object effect is captured as a short muted
     * recording instead of a still. The frame callback stops copying frames, and the progress ring
     * stays still while it is set.
     */
    private AtomicBoolean mIsTakePictureWithSticker = new AtomicBoolean(false);
    private FullScreenProgressDialog mDialog;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Blocks overlapping focus animations. It is cleared when the animation ends or is cancelled.
     */
    private boolean mIsFocusRunning = false;
    /**
     * Time of the last double-tap lens switch, used to keep at least 2 s between switches.
     */
    private long mTimeSwitchCamera = 0;
    /**
     * Set when a chat recording is released outside the button, or is shorter than 1 s in animoji
     * mode. onComplete consumes it with getAndSet(false) and deletes the clip instead of sending
     * it.
     */
    protected volatile AtomicBoolean mIsCancelRecord = new AtomicBoolean(false);

    /**
     * Set in onResume and cleared in onPause. openCamera polls it before opening the preview.
     */
    private volatile boolean mIsResume = false;


    private volatile AtomicBoolean mIsAnimojiMode = new AtomicBoolean(false);
    private boolean mNeedShowAnimojiRedPoint;
    /**
     * True while startDelayRecord counts down. New presses and camera switches are refused during
     * that time.
     */
    private boolean mIsCountdown = false;

    private boolean mIsInited = false;
    private boolean mNeedResetViewWhenResume = false;
    /**
     * Press start time, compared on release against the 200 ms tap threshold. mIsActionDown marks
     * that the press got past the early checks, so only such presses are handled on release.
     */
    private long mRecordTouchDownTime;
    private boolean mIsActionDown;

    /**
     * Touch handler of the round record button. A down schedules MSG_START_RECORD after 200 ms. Up
     * or cancel measures the press and either takes the tap path or ends the video. A move tracks
     * whether the finger has left the button for chat recordings. The handler consumes the event
     * in every case except when the animoji helper claims it.
     */
    private View.OnTouchListener mDonutTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LogUtils.i(TAG, "mDonutTouchListener " + event.getAction());
            // Presses are swallowed until the preview has drawn frames (mCanRecord), and while a
            // previous capture is still being handled.
            if (!mCanRecord.get() || !mIsCanTouchPBar.get()) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press during a timed video or a countdown is consumed with no effect, so
                    // the running capture keeps going.
                    if ((mIsRecording && (mRecordMode == MODE_DELAY_VIDEO)) || mIsCountdown) {
                        return true;
                    }
                    // If mAnimojiUtils.onTouchRecordBottom() returns true, the listener returns
                    // false without scheduling anything, so the press is handled elsewhere.
                    if (mIsAnimojiMode.get() && mAnimojiUtils.onTouchRecordBottom()) {
                        return false;
                    }
                    mIsActionDown = true;
                    LogUtils.e(TAG, "MotionEvent.ACTION_DOWN time " + System.currentTimeMillis());
                    mRecordTouchDownTime = System.currentTimeMillis();
                    mUiHandler.sendEmptyMessageDelayed(MSG_START_RECORD, DEFAULT_MIN_BEGIN_RECORDING_TIME);
                    if (mIsAnimojiMode.get() && mAnimojiUtils != null) {
                        mAnimojiUtils.dismissRecordHint();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIsActionDown) {
                        // Blocked until the capture path started by this release re-enables
                        // presses.
                        mIsCanTouchPBar.set(false);
                        mIsActionDown = false;
                        // If the press lasted under 200 ms, the start message has not fired yet,
                        // and removing it here keeps that tap from also starting a video.
                        mUiHandler.removeMessages(MSG_START_RECORD);
                        // Example: down at t=1000 and up at t=1150 gives 150 ms, which is below
                        // 200 and takes the tap path. Up at t=1800 gives 800 ms, which takes the
                        // video path; the recording began around t=1200 when the delayed message
                        // fired.
                        long duration = System.currentTimeMillis() - mRecordTouchDownTime;
                        // A character recording started by an earlier tap ends on this release,
                        // whatever the duration.
                        if (mIsCharacterRecording) {
                            stopAndSave();
                        } else if (duration < DEFAULT_MIN_BEGIN_RECORDING_TIME) {    //短时间内的点击，拍照
                            LogUtils.e(TAG, "MotionEvent.ACTION_UP handleUpEventShortTime " + duration);
                            handleUpEventShortTime(event);

                        } else {    // 录制视频
                            LogUtils.e(TAG, "MotionEvent.ACTION_UP handleUpEventWhenVideo " + duration);
                            handleUpEventWhenVideo(event);
                        }
                        if (mTimersubscription != null && !mTimersubscription.isUnsubscribed()) {
                            mTimersubscription.unsubscribe();
                            mTimersubscription = null;
                        }
                        // Stops a progress timer started by startRecord, if one is running.
                        if (mVideoRecordProgressTimer != null) {
                            mVideoRecordProgressTimer.cancel();
                            mVideoRecordProgressTimer = null;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only chat recordings offer cancel-by-sliding, so only they track whether the
                    // finger has left the button.
                    if (mCameraRecordType == TYPE_ANIMOJI_RECORD_MSG || mCameraRecordType == TYPE_ANIMOJI_RECORD_SAY_HELLO) {
                        boolean tempIsLeft = isLeftViewZone(mDonutProgress, event);
                        resetRecordHint(tempIsLeft);
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Handles a tap (release under 200 ms). In animoji, a character-type tap starts a recording
     * that the next release stops. Other animoji types only show the too-short hint, because
     * animoji captures video only. Outside animoji, the timer mode chooses an immediate photo, a
     * 3-second countdown photo or a 3-second countdown video.
     */
    private void handleUpEventShortTime(MotionEvent event) {
        if (mIsAnimojiMode.get()) {                                    //进入动漫录制
            if (mCameraRecordType == TYPE_ANIMOJI_RECORD_CHARACTER) {
                mIsCharacterRecording = true;
                preStartRecord();
                mIsCanTouchPBar.set(true);
            } else {
                showRecordTimeShortHint();
                mDonutProgress.setRecordingState(false);
                mIsCanTouchPBar.set(true);
            }
        } else if (mRecordMode == MODE_NORMAL) {
            LogUtils.e(TAG, "onComplete...ACTION_UP take picture");
            takePicture();
        } else if (mRecordMode == MODE_DELAY_PICTURE) {
            //定时拍照
            startDelayRecord(3, true);
        } else if (mRecordMode == MODE_DELAY_VIDEO) {
            //定时录视频
            updateRecordState(true);
            // updateRecordState(true) hides the controls during the countdown. mIsRecording is
            // then cleared because preStartRecord returns early when it is already true, and
            // without this the countdown would end without recording.
            mIsRecording = false;
            startDelayRecord(3, false);
        }
    }

    /**
     * Handles the release of a hold. For chat types, a release outside the button marks the
     * recording as cancelled. The time since recording started decides whether the clip is stopped
     * now, padded up to 1 s or discarded.
     */
    private void handleUpEventWhenVideo(MotionEvent event) {
        long elapsedTime = 0;
        boolean isCancelRecorder = false;
        if (mCameraRecordType == TYPE_ANIMOJI_RECORD_MSG || mCameraRecordType == TYPE_ANIMOJI_RECORD_SAY_HELLO) {
            mIsCancelRecord.set(isLeftViewZone(mDonutProgress, event));
            mTVRecordHint.setVisibility(View.GONE);
            isCancelRecorder = mIsCancelRecord.get();
        }
        LogUtils.i(TAG, "handleUpEventWhenVideo mIsCancelRecord = " + isCancelRecorder + ", mCameraRecordType " + mCameraRecordType);
        elapsedTime = System.currentTimeMillis() - mTimeStartRecord;
        // Clamped so the remainder posted below never exceeds DEFAULT_MIN_RECORDING_TIME.
        if (elapsedTime < 0) {
            elapsedTime = 0;
        }
        // Under 1 s and not cancelled. A character recording keeps running and the next release
        // stops it. Other animoji clips are flagged as cancelled and stopped, so onComplete
        // deletes them. A normal clip is stopped later: released 400 ms after start,
        // MSG_STOP_RECORD fires 600 ms later.
        if (elapsedTime < DEFAULT_MIN_RECORDING_TIME && !isCancelRecorder) {    //录制时长过短
            if (mIsAnimojiMode.get()) {
                if (mCameraRecordType == TYPE_ANIMOJI_RECORD_CHARACTER) {
                    mIsCharacterRecording = true;
                } else {
                    showRecordTimeShortHint();
                    mDonutProgress.setRecordingState(false);
                    mIsCancelRecord.set(true);
                    stopAndSave();
                }

            } else {
                mUiHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD, DEFAULT_MIN_RECORDING_TIME - elapsedTime);
            }
        } else {
            stopAndSave();
        }
    }

    /**
     * Treats the string form of the URI as a file path and checks that the file exists. A null URI
     * counts as missing; a missing file is logged.
     */
    private boolean isUriExist(Uri uri) {
        boolean isExist = false;
        if (uri != null) {
            File file = new File(uri.toString());
            isExist = file.exists();
            if (!isExist) {
                LogUtils.e(TAG, "Camera record video : the file " + uri.toString() + " no exist!");
            }
        } else {
            isExist = false;
        }
        return isExist;
    }

    private int mWidth;
    private int mHeight;
    /**
     * mStickerHeight is computed in initParams and is where the sticker menu slides up from.
     * mTopMaskHeight is the top offset of the 1:1 preview.
     */
    private int mStickerHeight;
    private int mTopMaskHeight;
    /**
     * Colours of the ring's unfinished stroke: white when idle, and separate colours for normal
     * recording and animoji, applied by changeProgressColor.
     */
    private int mUnRecordingColor;
    private int mRecordingUnfinishColor;
    private int mRecordingUnfinishAnimojiColor;

    // 计时器
    private Timer mVideoRecordProgressTimer;

    /**
     * Width passed to updateMediaInfo. initDefaultPreviewWidth replaces it from
     * CameraParamsManager. The _PUSH copy takes the latest pushed value from onPreviewSizeEvent,
     * and resumeCamera copies it across and resets the media info when the two differ.
     */
    private int DEFAULT_PREVIEW_WIDTH = 540;
    private int DEFAULT_PREVIEW_WIDTH_PUSH = DEFAULT_PREVIEW_WIDTH; //推送过来的预览宽度，恢复预览时用于校正DEFAULT_PREVIEW_WIDTH
    /**
     * Start time of the current recording. It is the base for the 1 s minimum check and for the
     * ring progress.
     */
    private long mTimeStartRecord;
    private Subscription mTimersubscription;

    /**
     * Order matters here. The views come first, because the SenseMe helper needs the overlay
     * SurfaceView found in initContentViews. The recorder comes next, because it needs
     * mGLSurfaceView. The animoji helper comes last, because it needs the no-face views and the
     * record button. mIsInited is set before initAnimojiUtils, so isInited reports true just
     * before the animoji helper exists.
     */
    @Override
    protected void init(View containView) {
        mRecordingUnfinishColor = ContextCompat.getColor(getActivity(),
                R.color.effect_camera_recording_unfinish_color);
        mRecordingUnfinishAnimojiColor = ContextCompat.getColor(getActivity(),
                R.color.animoji_camera_button_color);
        mUnRecordingColor = ContextCompat.getColor(getActivity(), R.color.white);
        mIsFirstShowHint = PreferenceUtils.getInstance().getBoolean("key_first_show_animoji_hint", true);
        mNeedShowAnimojiRedPoint = PreferenceUtils.getInstance().getBoolean("key_need_show_change_animoji_red_point", true);
        initDefaultPreviewWidth();
        initContentViews(containView);
        mSenseMeUtils = new SenseMeUtils(getActivity(), mSurfaceViewOverlap);
        // mSTListener and mTakeStickerVideoCallback are field initialisers, so they already exist
        // when init runs.
        mSenseMeUtils.init(getActivity(), mSTListener, this, mTakeStickerVideoCallback);
        initAliYunRecorder();
        if (getActivity() != null) {
            mDialog = new FullScreenProgressDialog(getActivity());
        }
        mIsInited = true;
        initAnimojiUtils();
        LogUtils.i(TAG, "fragment init");
    }

    /**
     * Creates the animoji helper only once per view. onDestroyView nulls it, so a recreated view
     * builds a new helper.
     */
    private void initAnimojiUtils() {
        if (mAnimojiUtils == null) {
            mAnimojiUtils = new AnimojiUtils(getActivity());
            mAnimojiUtils.setNoFaceView(mIVNoFaceRect, mTVNoFace, mViewCameraMask);
            mAnimojiUtils.setAnimojiRecordHintView(mViewAnimojiHint);
            mAnimojiUtils.setRecordButton(mDonutProgress);
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fg_camera_record;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e(TAG, "setUserVisibleHint..." + isVisibleToUser);
    }

    /**
     * Camera frame callback. Unless a sticker photo is being captured, it keeps the latest raw
     * frame in mImageData for the animoji renderer and passes the frame to the SenseMe helper
     * outside animoji mode.
     */
    private OnFrameCallBack mOnFrameCallBack = new OnFrameCallBack() {

        @Override
        public void onFrameBack(byte[] bytes, int width, int height, Camera.CameraInfo info) {
            if (!mIsTakePictureWithSticker.get()) {

                // Saved so the animoji renderer and getRotate can read the sensor orientation.
                mCameraInfo = info;
                if (!mIsAnimojiMode.get()) {
                    mSenseMeUtils.onFrameBack(bytes, width, height, info);
                }
                // The buffer is reallocated only when the frame byte length changes, for example
                // after a ratio switch restarts the preview with a new size.
                if (mImageData == null || mImageData.length != bytes.length) {
                    mImageData = new byte[bytes.length];
                }

                synchronized (mImageDataLock) {
                    System.arraycopy(bytes, 0, mImageData, 0, bytes.length);
                }
            }
        }

        @Override
        public void openFailed() {
            LogUtils.e(TAG, "openFailed");
            mIsOpenCamered.set(false);
        }

        @Override
        public Camera.Size onChoosePreviewSize(List<Camera.Size> list, Camera.Size size) {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    LogUtils.i(TAG, "onChoosePreviewSize " + list.get(i).width + ", " + list.get(i).height);
                }
            }
            return null;
        }
    };

    /**
     * Guards copies into mImageData between the frame callback and its readers.
     */
    private Object mImageDataLock = new Object();
    private boolean isAdd = false;
    protected Camera.CameraInfo mCameraInfo;
    private byte[] mImageData;

    /**
     * Per-frame texture hook. After the camera opens, it counts frames and reports draw-ready
     * once, then returns either the animoji-rendered texture or the effect-and-filter texture.
     * onScaledIdBack passes the texture through in animoji mode and otherwise hands it to the
     * SenseMe helper.
     */
    private OnTextureIdCallBack mOnTextureIdCallBack = new OnTextureIdCallBack() {
        @Override
        public int onTextureIdBack(int textureId, int width, int height, float[] mtx) {
            if (mIsDrawReady.get() == false
                    && mIsOpenCamered.get()) {
                // Example: after a resume, frames 1 to 5 only raise the count. The 6th makes it 6,
                // which is above 5, so onDrawReady runs, mIsDrawReady is set and the count resets.
                // pauseCamera clears mIsDrawReady, so this repeats after every restart.
                mTextureFrameCount++;
                // 渲染超过5帧后才认为预览已就绪
                if (mTextureFrameCount > 5) {
                    mRecordCallback.onDrawReady();
                    mIsDrawReady.set(true);
                    mTextureFrameCount = 0;
                }
            }

            int texture = 0;
            if (mIsAnimojiMode.get()) {
                // Before any frame has delivered CameraInfo, 90 degrees is assumed.
                int orientation = mCameraInfo == null ? 90 : mCameraInfo.orientation;
                texture = mAnimojiUtils.processAnimoji(textureId, mImageData, width, height, orientation);
            } else {
                // SenseMe effects are applied first, then the colour filter is drawn on their
                // output.
                int senseTexture = mSenseMeUtils.onTextureIdBack(textureId, width, height);
                texture = processFilter(senseTexture, width, height);
            }

            return texture;
        }

        @Override
        public int onScaledIdBack(int textureId, int width, int height, float[] mtx) {
            if (mIsAnimojiMode.get()) {
                return textureId;
            } else {
                return mSenseMeUtils.onScaledIdBack(textureId, width, height, mtx);
            }
        }
    };

    /**
     * Counts calls inside a 1-second window. The first call after the window logs the count and
     * resets both fields; that call is not counted itself. Example: 30 calls within 1000 ms, then
     * a call at 1001 ms logs 30.
     */
    private void calculateFrameRate() {
        long currentTime = System.currentTimeMillis();
        if (mFrameRateBeginTime == 0) {
            mFrameRateBeginTime = currentTime;
        }
        if (currentTime - mFrameRateBeginTime <= 1 * 1000) {//一秒钟之内统计
            mFrameRateCount++;

        } else {//超过1秒之后计算结果
            LogUtils.i("dda", "每秒Frame数 " + mFrameRateCount + ", " + DEFAULT_PREVIEW_WIDTH);
            mFrameRateBeginTime = 0;
            mFrameRateCount = 0;
        }
    }

    private long mBeginTime = 0;
    private int mFrameCount = 0;
    private long mFrameRateBeginTime = 0;
    private int mFrameRateCount = 0;

    /**
     * Same windowed count as calculateFrameRate, for texture callbacks. It also sets mIsEndCal
     * each time a window closes.
     */
    private void calculateTextureRate() {
        long currentTime = System.currentTimeMillis();
        if (mBeginTime == 0) {
            mBeginTime = currentTime;
        }
        if (currentTime - mBeginTime <= 1 * 1000) {//一秒钟之内统计
            mFrameCount++;

        } else {//超过1秒之后计算结果
            mIsEndCal = true;
            LogUtils.i("dda", "每秒帧数 " + mFrameCount + ", " + DEFAULT_PREVIEW_WIDTH);
            mBeginTime = 0;
            mFrameCount = 0;
        }
    }

    /**
     * 将NV21数据压缩为JPEG并保存到拍照路径
     *
     * @param retBytes    数据
     * @param phoneWidth  图像宽度
     * @param phoneHeight 图像高度
     */
    private void saveBitmapWithBytes(byte[] retBytes, int phoneWidth, int phoneHeight) {
        // Compresses the NV21 frame to JPEG at quality 80 in memory, then writes the bytes to the
        // camera picture path. Any exception is only logged.
        try {
            YuvImage image = new YuvImage(retBytes, ImageFormat.NV21, phoneWidth, phoneHeight, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, phoneWidth, phoneHeight), 80, stream);

            String picPath = generatePicturePath();
            FileOutputStream fileOutputStream = new FileOutputStream(picPath);
            fileOutputStream.write(stream.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtils.i("camera", e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i("camera", e.toString());
        } catch (Exception e) {
            LogUtils.i("camera", e.toString());
        }
    }


    /**
     * Runs on the rendering thread for every frame. It swaps the filter instance when the chosen
     * class changes, draws the texture through the filter and returns the filter's output texture,
     * or the input unchanged when no filter is chosen.
     */
    private int processFilter(int textureId, int width, int height) {
        // On the first call, initFilter clears every filter choice and allocates mFilterBuffer,
        // which glGetIntegerv below needs.
        initFilter();
        if (mCurrentFilterCLs != mFilterCls) {
            mCurrentFilterCLs = mFilterCls;
            // The old filter's resources are released on the rendering thread before the new class
            // is built.
            if (mCurrentFilter != null) {
                mCurrentFilter.destroy();
                mCurrentFilter = null;
            }
        }
        if (mCurrentFilter == null && mCurrentFilterCLs != null) {
            try {
                // Built by reflection, so each filter class needs an accessible no-argument
                // constructor. If construction fails, mCurrentFilter stays null and frames pass
                // through unfiltered.
                mCurrentFilter = (GPUImageFilter) mCurrentFilterCLs.newInstance();
                mCurrentFilter.init(TextureRotationUtil.TEXTURE_NO_ROTATION_FILTER);
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (mCurrentFilter != null) {
            // Saves the currently bound framebuffer and re-binds it after onDraw, so the caller's
            // rendering target is unchanged by whatever the filter binds.
            GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, mFilterBuffer);
            textureId = mCurrentFilter.onDraw(textureId, width, height);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFilterBuffer.get(0));
        }
        return textureId;
    }


    /**
     * One-int buffer that holds the saved framebuffer binding.
     */
    private IntBuffer mFilterBuffer;

    private boolean mIsEndCal = false;

    /**
     * Reads a w by h RGBA block from the current framebuffer into a bitmap and writes it as JPEG
     * 100 to the camera picture path. glReadPixels needs a current GL context, so this must run on
     * the rendering thread. The bitmap is recycled afterwards, even when the write fails.
     */
    private void savePic(int w, int h, String path) {
        ByteBuffer b = ByteBuffer.allocate(w * h * 4);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, b);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(b);
        try {
            File file = new File(RbFileUtil.getCameraPicturePath());
            LogUtils.i(TAG, "file " + file.getAbsolutePath());
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            LogUtils.i(TAG, "savePic " + e.toString());
        }
        bitmap.recycle();
    }

    /**
     * Draw-ready state and the frame count used in onTextureIdBack. Both are reset when the camera
     * pauses.
     */
    private AtomicBoolean mIsDrawReady = new AtomicBoolean(false);
    private volatile int mTextureFrameCount = 0;

    /**
     * Finds every view, attaches listeners, sets button positions and the ratio layout, and
     * restores saved settings. It then configures the transparent overlay on which face points are
     * drawn, and applies the animoji or normal look.
     */
    private void initContentViews(View containView) {
        mFLMain = (FrameLayout) containView.findViewById(R.id.fcr_main_layout);
        mAspectFrameLayout = (AspectFrameLayout) containView.findViewById(R.id.aspect_frame_layout);
        mAspectFrameLayout.setMeasureType(1);
        mAspectFrameLayout.setMeasureCallback(mMeasureCallback);
        mCameraTitleRl = (FrameLayout) containView.findViewById(R.id.camera_title_rl);
        mCameraRatioIv = (ImageView) containView.findViewById(R.id.ratio_iv);
        mTimerIv = (ImageView) containView.findViewById(R.id.timer_iv);
        mTimerDescTv = (TextView) containView.findViewById(R.id.timer_desc_tv);
        mCameraFlashIv = (ImageView) containView.findViewById(R.id.flash_iv);
        mCameraSwitchIv = (ImageView) containView.findViewById(R.id.switch_iv);
        mIVSticker = (ImageView) containView.findViewById(R.id.fcr_sticker_iv);
        mIVFilter = (ImageView) containView.findViewById(R.id.fcr_filter_iv);
        mGLSurfaceView = (CameraPreview) containView.findViewById(R.id.preview);
        mGLSurfaceView.setVisibility(View.VISIBLE);
        mCameraFocusIv = (ImageView) containView.findViewById(R.id.camera_focus_iv);
        mViewTopMask = containView.findViewById(R.id.top_mask_view);
        mViewBottomMask = containView.findViewById(R.id.bottom_mask_view);
        mViewCameraMask = containView.findViewById(R.id.camera_mask_view);
        mViewGlobalMask = containView.findViewById(R.id.fcr_global_camera_mask);
        // The main layout consumes every touch, so touches on empty areas do not reach views
        // behind the fragment.
        mFLMain.setOnTouchListener(mBottomMaskOnTouchListener);
        mIVNoFaceRect = (ImageView) containView.findViewById(R.id.fcr_animji_no_face_rect);
        mTVNoFace = (TextView) containView.findViewById(R.id.fcr_face_undetect);
        mViewAnimojiHint = containView.findViewById(R.id.fcr_animoji_record_hint);
        mStickerMenu = (StickerMenu) containView.findViewById(R.id.sticker_menu);
        mFilterMenu = (FilterMenu) containView.findViewById(R.id.filter_menu);

        mEffectManagerView = (EffectManagerView) containView.findViewById(R.id.effect_manager_view);
        mEffectManagerView.setEffectManagerViewListener(new EffectManagerView.EffectManagerListener() {
            @Override
            public void onEffectDeleted(List<FodderItemBean> downloadedItems) {
                mStickerMenu.removeDownloadItem(downloadedItems);
            }
        });
        mTVRecordHint = (TextView) containView.findViewById(R.id.fcr_record_hint);
        mTimerTv = (TextView) containView.findViewById(R.id.fcr_time);
        mFLPBar = (FrameLayout) containView.findViewById(R.id.fcr_takepicture_pbar);
        mIVBack = (ImageView) containView.findViewById(R.id.fcr_camera_back);
        mIVBack.setOnClickListener(this);

        // Outside normal mode the screen runs on its own and shows a back button; a white icon is
        // used unless animoji is on.
        if (!isEffectNomalMode()) {
            mIVBack.setVisibility(View.VISIBLE);
            if (!mIsAnimojiMode.get()) {
                mIVBack.setImageResource(R.drawable.ico_cameraback_white);
            }
        }

        // Queues the sticker menu height calculation until after layout.
        initParams();

        mStickerMenu.setStickerMenuListener(mStickerMenuListener);
        mFilterMenu.setFilterMenuListener(mFilterMenuListener);

        mGLSurfaceView.setListener(this);

        mCameraRatioIv.setOnClickListener(this);
        mTimerIv.setOnClickListener(this);
        mCameraFlashIv.setOnClickListener(this);
        mCameraSwitchIv.setOnClickListener(this);
        mIVSticker.setOnClickListener(this);
        mIVFilter.setOnClickListener(this);
        mFLChangeAnimoji = (FrameLayout) containView.findViewById(R.id.fcr_change_animoji);
        mViewAnimojiChangeRed = containView.findViewById(R.id.fcr_change_animoji_red_point);
        mFLChangeAnimoji.setOnClickListener(mChangeAnimojiClickListener);

        // setDonutProgress hides the button; onDrawReady shows it again once the preview draws.
        setDonutProgress((DonutProgress) containView.findViewById(R.id.progressbar));
        mTVTips = (TextView) containView.findViewById(R.id.fcr_tips_text);
        mLLTips = (LinearLayout) containView.findViewById(R.id.fcr_tips);
        mIVTips = (ImageView) containView.findViewById(R.id.fcr_tips_image);

        mViewAnimojiChangeRed.setVisibility(mNeedShowAnimojiRedPoint ? View.VISIBLE : View.GONE);

        adjustTitleButtonPosition();

        // initRatioSize reads mCameraMode, so setCameraMode must be called before init for the
        // mode to shape the first layout.
        initRatioSize();
        initRecordMode();
        initFlashMode();
        initCameraType();
        initBeautyParams();

        mSurfaceViewOverlap = (SurfaceView) containView.findViewById(R.id.surfaceViewOverlap);
        // The overlay sits above the preview with a transparent format, so only the drawn points
        // cover the image.
        mSurfaceViewOverlap.setZOrderOnTop(true);
        mSurfaceViewOverlap.setZOrderMediaOverlay(true);
        mSurfaceViewOverlap.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mPaint = new Paint();
        mPaint.setColor(Color.rgb(240, 100, 100));
        mPaint.setStrokeWidth(10);
        mPaint.setStyle(Paint.Style.STROKE);

        if (mIsAnimojiMode.get()) {
            mFLMain.setBackgroundResource(R.color.white);
            mViewCameraMask.setVisibility(View.VISIBLE);
        } else {
            mFLMain.setBackgroundResource(R.color.black);
        }

        initViewState(mIsAnimojiMode.get());
    }

    /**
     * Spaces four title buttons equally. Example: screen 1080, button 96 and edge margin 30 give
     * gap (1080 - 60 - 384) / 3 = 212. The timer then sits 96 + 30 + 212 = 338 px from the left,
     * and the flash button the same distance from the right.
     */
    private void adjustTitleButtonPosition() {
        //四个标题按钮等间距排列：定时器靠左，闪光灯靠右
        int screenWidth = SystemUtils.getScreenWidth();
        int buttonWidth = getResources().getDimensionPixelSize(R.dimen.camera_title_button_width);
        int leftMargin = getResources().getDimensionPixelSize(R.dimen.camera_title_button_left_margin);
        int gapWidth = (screenWidth - leftMargin * 2 - buttonWidth * 4) / 3;
        //定时器
        FrameLayout.LayoutParams timerLp = new FrameLayout.LayoutParams(-1, -1);
        timerLp.width = buttonWidth;
        timerLp.height = buttonWidth;
        timerLp.leftMargin = buttonWidth + leftMargin + gapWidth;
        mTimerIv.setLayoutParams(timerLp);

        //闪光灯
        FrameLayout.LayoutParams flasherLp = new FrameLayout.LayoutParams(-1, -1);
        flasherLp.width = buttonWidth;
        flasherLp.height = buttonWidth;
        flasherLp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        flasherLp.rightMargin = gapWidth + (buttonWidth + leftMargin);
        mCameraFlashIv.setLayoutParams(flasherLp);
    }

    private void updateMuscleParams(float progress) {
        mSenseMeUtils.updateMuscleParams(progress);
    }

    private void updateBeautyParams(float reddenStrength, float smoothStrength, float whitenStrength) {
        mSenseMeUtils.updateBeautyParams(reddenStrength, smoothStrength, whitenStrength);
    }

    /**
     * Only records the class. The next frame's processFilter builds the filter on the rendering
     * thread.
     */
    public void setFilterStyle(Class clazz) {
        mFilterCls = clazz;
    }

    /**
     * Maps a 0..100 slider to 0..1; for example 35 gives 0.35. It is applied immediately if a
     * filter instance already exists.
     */
    public void setFilterProgress(float progress) {
        mCurrentFilterStrength = progress / 100.0f;
        LogUtils.i("seek", "mCurrentFilterStrength " + mCurrentFilterStrength);

        if (mCurrentFilter != null) {
            mCurrentFilter.setIntensity(mCurrentFilterStrength);
        }
    }

    /**
     * Normal mode restores the saved ratio, defaulting to full screen. 1:1 and animoji modes force
     * 1:1. EFFECT_NORMAL keeps the field default of 2. changeRatioSize then applies the layout
     * without animation.
     */
    private void initRatioSize() {
        initFilterAndStickerButtonPosition();
        switch (mCameraMode) {
            case CAMERA_MODE_NORMAL:
                mPreviewSize = PreferenceUtils.getInstance().getInt("last_used_ratio", PreviewSize.RATIO_16_9.getValue());
                mEffectPreviewSize = mPreviewSize;
                break;
            case CAMERA_MODE_EFFECT_1_1:
            case CAMERA_MODE_ANIMOJI:
                mPreviewSize = PreviewSize.RATIO_1_1.getValue();
                mEffectPreviewSize = mPreviewSize;
                break;
        }
        changeRatioSize();
    }

    /**
     * Restores the timer mode and its icon and text. A stored value outside 0..2 matches no
     * branch.
     */
    private void initRecordMode() {
        mRecordMode = PreferenceUtils.getInstance().getInt("last_used_record_mode", MODE_NORMAL);
        if (mRecordMode == MODE_DELAY_PICTURE) {
            mTimerIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_fun_timer_pic));
            mTimerDescTv.setText(getResources().getString(R.string.delay_take_pic));
        } else if (mRecordMode == MODE_DELAY_VIDEO) {
            mTimerIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_fun_timer_vedio));
            mTimerDescTv.setText(getResources().getString(R.string.delay_record_video));
        } else if (mRecordMode == MODE_NORMAL) {
            mRecordMode = MODE_NORMAL;
            mTimerIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_fun_timer));
            mTimerDescTv.setText(getResources().getString(R.string.close));
        }
    }

    /**
     * The stored string must be a FlashType constant name, because Enum.valueOf throws
     * IllegalArgumentException otherwise.
     */
    private void initFlashMode() {
        mFlashType = FlashType.valueOf(PreferenceUtils.getInstance().getString("last_used_flash_mode", FlashType.OFF.name()));
        if (mFlashType == FlashType.OFF) {
            mCameraFlashIv.setBackgroundResource(R.drawable.ico_fun_flashoff);
        } else {
            mCameraFlashIv.setBackgroundResource(R.drawable.ico_fun_flash);
        }
    }

    /**
     * Animoji always uses the front lens. Otherwise any stored type other than FRONT's means the
     * back lens.
     */
    private void initCameraType() {
        if (mIsAnimojiMode.get()) {
            mCameraType = CameraType.FRONT;
        } else {
            int type = PreferenceUtils.getInstance().getInt("last_used_camera_type", CameraType.FRONT.getType());
            if (type == CameraType.FRONT.getType()) {
                mCameraType = CameraType.FRONT;
            } else {
                mCameraType = CameraType.BACK;
            }
            LogUtils.i("camera", "type " + type);
        }
    }

    /**
     * Creates the MediaInfo once with hardware auto size, truncates the float size to ints and
     * passes it to the recorder, so mAliyunIRecorder must already exist. backToMsg later reads the
     * same size for the video result.
     */
    private void updateMediaInfo(float width, float height) {
        if (mMediaInfo == null) {
            mMediaInfo = new MediaInfo();
            mMediaInfo.setHWAutoSize(true);
        }

        mMediaInfo.setVideoWidth((int) width);
        mMediaInfo.setVideoHeight((int) height);
        LogUtils.i(TAG, "updateMediaInfo " + mPreviewSize);
        LogUtils.i(TAG, "MediaInfo " + mMediaInfo.getVideoWidth() + ", " + mMediaInfo.getVideoHeight());
        mAliyunIRecorder.setMediaInfo(mMediaInfo);
    }

    /**
     * Returns the ring to its idle look: visible, zero progress, and the colour that matches the
     * current mode.
     */
    private void resetProgressbar() {
        if (mDonutProgress != null) {
            mDonutProgress.setVisibility(View.VISIBLE);
            changeProgressColor(mIsAnimojiMode.get(), false);
            mDonutProgress.setProgress(0);
            mDonutProgress.resetOriginState();
        }
    }

    /**
     * Starts a recording unless one is already running. For chat types it shows the slide hint
     * once and clears any earlier cancel. It switches the controls and ring to the recording look;
     * a sticker photo keeps the ring unchanged because the progress dialog covers it. With flash
     * on, the torch is lit and recording starts 300 ms later; otherwise it starts at once.
     */
    private void preStartRecord() {
        if (!mIsRecording) {
            if (mCameraRecordType == TYPE_ANIMOJI_RECORD_MSG || mCameraRecordType == TYPE_ANIMOJI_RECORD_SAY_HELLO) {
                if (mIsFirstShowHint) {
                    mTVRecordHint.setVisibility(View.VISIBLE);
                    mIsFirstShowHint = false;
                    PreferenceUtils.getInstance().putBoolean("key_first_show_animoji_hint", false);
                }
                mIsCancelRecord.set(false);
            }
            updateRecordState(true);
            mAnimojiUtils.setRecordingState(true);
            if (mDonutProgress != null) {
                if (!mIsTakePictureWithSticker.get()) {
                    changeProgressColor(mIsAnimojiMode.get(), true);
                    mDonutProgress.startBigAnimator();
                    mDonutProgress.setRecordingState(true);
                }
            }
            if (mFlashType == FlashType.ON) {
                if (mAliyunIRecorder != null) {
                    mAliyunIRecorder.setLight(FlashType.TORCH);
                    // Set here so that a release during the 300 ms torch delay still measures
                    // against a recent time. mRecordRunnable sets it again when recording really
                    // starts.
                    mTimeStartRecord = System.currentTimeMillis();
                    mHandler.postDelayed(mRecordRunnable, 300);
                }
            } else {
                mRecordRunnable.run();
            }
        }
    }

    /**
     * Keeps the recording flag and the visibility of the controls in step.
     */
    private void updateRecordState(boolean isRecording) {
        mIsRecording = isRecording;
        updateViewByRecordState(isRecording);
    }

    /**
     * While recording, hides the title buttons (outside animoji), the sticker, filter,
     * animoji-change and back buttons; restoring shows them again according to mode. In normal
     * mode it also tells MainActivity, which is checked with instanceof.
     */
    private void updateViewByRecordState(boolean isShow) {
        if (isShow) {
            if (!mIsAnimojiMode.get()) {
                resetCameraTitleOperateWithOutSwitch(false);
            }
            mIVSticker.setVisibility(View.INVISIBLE);
            mIVFilter.setVisibility(View.INVISIBLE);
            mFLChangeAnimoji.setVisibility(View.GONE);
            mIVBack.setVisibility(View.GONE);

        } else {
            if (!mIsAnimojiMode.get()) {
                resetCameraTitleOperateWithOutSwitch(true);
                mIVSticker.setVisibility(View.VISIBLE);
                mIVFilter.setVisibility(View.VISIBLE);
            }
            showAnimojiChangeViewStatus(mIsAnimojiMode.get());
            if (!isEffectNomalMode()) {
                mIVBack.setVisibility(View.VISIBLE);
            }
        }

        if (isEffectNomalMode() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).handleCameraRecordState(isShow);
        }
    }

    /**
     * On top of updateRecordState, swaps the record button and lens switch for the busy indicator
     * mFLPBar while a photo is being taken, and back afterwards.
     */
    private void updateTakePhotoState(boolean isTakePhoto) {
        updateRecordState(isTakePhoto);
        if (isTakePhoto) {
            mCameraSwitchIv.setVisibility(View.GONE);
            mDonutProgress.setVisibility(View.GONE);
            mFLPBar.setVisibility(View.VISIBLE);
        } else {
            mCameraSwitchIv.setVisibility(View.VISIBLE);
            mDonutProgress.setVisibility(View.VISIBLE);
            mFLPBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the ring on a Timer every 120 ms, one step per tick. The value reaches 101 after 101
     * ticks (about 12.1 s), and the next tick cancels the timer. Ring updates are posted to the UI
     * thread.
     */
    private void startRecord() {
        final Float[] progress = {0f};
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (progress[0] > 100) {
                    mVideoRecordProgressTimer.cancel();
                } else {
                    progress[0] += 1;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDonutProgress.setProgress(progress[0]);
                        }
                    });
                }

            }
        };
        mVideoRecordProgressTimer = new Timer();
        mVideoRecordProgressTimer.scheduleAtFixedRate(task, 0, 120);

    }

    /**
     * Runs once, on the first processFilter call. It clears every filter choice, so no filter is
     * drawn until one is picked, and it allocates the framebuffer holder.
     */
    private void initFilter() {
        if (mIsInitFilter == false) {
            mIsInitFilter = true;

            mCurrentFilterCLs = null;
            mFilterCls = null;
            mFilterName = null;

            mFilterBuffer = IntBuffer.allocate(1);
        }
    }

    /**
     * Hides the tip view; it is posted 2 s after a tip is shown.
     */
    private Runnable mTipsRunnable = new Runnable() {
        @Override
        public void run() {
            mLLTips.setVisibility(View.GONE);
        }
    };
    /**
     * Dims a detection tip to half opacity instead of hiding it; it is posted 2 s after a face or
     * body reminder.
     */
    private Runnable mEffectNoFaceRunnable = new Runnable() {
        @Override
        public void run() {
            mLLTips.setAlpha((float) 0.5);
        }
    };
    private int count = 0;

    /**
     * Shows the trigger tip for a sticker action mask. Bits are tested in the order written, and
     * the first set bit picks the icon and text. For example, 0x6 has both 0x2 and 0x4 set, and
     * only the 0x2 branch runs. A mask with none of the tested bits, such as 0, hides the tip and
     * returns false. A shown tip hides itself after 2 s.
     */
    private boolean showActiveTips(long action) {

        boolean isShow = true;

        if (action != -1 && action != 0) {
            mLLTips.setVisibility(View.VISIBLE);
            mLLTips.setAlpha(1);
        }

        if ((action & 0x2L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_blink);
            mTVTips.setText("眨眨眼");
        } else if ((action & 0x4L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_mouth);
            mTVTips.setText("张开嘴巴");
        } else if ((action & 0x10L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_nod);
            mTVTips.setText("点点头");
        } else if ((action & 0x20L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_frown);
            mTVTips.setText("挑挑眉");
        } else if ((action & 0x1000L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_palm);
            mTVTips.setText("伸出手掌");
        } else if ((action & 0x4000L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_heart_hand);
            mTVTips.setText("双手比心");
        } else if ((action & 0x40000L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_finger_heart);
            mTVTips.setText("单手比心");
        } else if ((action & 0x800L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_thumb);
            mTVTips.setText("比个赞");
        } else if ((action & 0x200L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_ok);
            mTVTips.setText("比个OK");
        } else if ((action & 0x400L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_scissor);
            mTVTips.setText("比个YEAH");
        } else if ((action & 0x2000L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_pistol);
            mTVTips.setText("比个手枪");
        } else if ((action & 0x100000L) > 0) {
            mIVTips.setImageResource(R.drawable.ic_trigger_one_finger);
            mTVTips.setText("伸出食指");
        } else {
            mIVTips.setImageBitmap(null);
            mTVTips.setText("");
            mLLTips.setVisibility(View.INVISIBLE);
            isShow = false;
        }

        if (isShow) {
            mLLTips.setVisibility(View.VISIBLE);
            // Both pending runnables are cancelled first, so an older dim or hide cannot act on
            // the new tip early.
            mHandler.removeCallbacks(mTipsRunnable);
            mHandler.removeCallbacks(mEffectNoFaceRunnable);
            mHandler.postDelayed(mTipsRunnable, 2000);
        }
        return isShow;
    }


    /**
     * Defaults match the field initialisers, so a first run without stored values behaves like a
     * fresh instance.
     */
    private void initBeautyParams() {
        mReddenStrength = PreferenceUtils.getInstance().getFloat("beauty_redden_strength", 0.5f);
        mSmoothStrength = PreferenceUtils.getInstance().getFloat("beauty_smooth_strength", 0.5f);
        mEnlargeEyeStrength = PreferenceUtils.getInstance().getFloat("beauty_enlarge_eye_strength", 0.15f);
        mShrinkFaceStrength = PreferenceUtils.getInstance().getFloat("beauty_shrink_face_strength", 0.15f);
        mShrinkJawStrength = PreferenceUtils.getInstance().getFloat("beauty_shrink_jaw_strength", 0.05f);
    }

    /**
     * Recorder event handler. Completion validates and routes the clip, progress feeds the
     * sticker-photo stop check, maximum duration stops recording, errors reset the UI, draw-ready
     * unlocks recording, and the picture callback saves and routes stills.
     */
    private RecordCallback mRecordCallback = new RecordCallback() {

        // Resets the UI (at once for a valid clip, after 300 ms otherwise), turns the light off
        // and clears sticker-photo state. It then deletes cancelled animoji clips and clips that
        // are invalid, shorter than 1 s, or longer than 1.5 times the limit. A surviving clip goes
        // to the chat caller or to the publish screen.
        @Override
        public void onComplete(final boolean validClip, final long clipDuration) {
            LogUtils.e(TAG, "onComplete..." + validClip + "," + clipDuration);

            if (mAliyunIRecorder == null) {
                return;
            }
            if (validClip) {
                resetProgressbar();
                updateRecordState(false);
            } else {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetProgressbar();
                        updateRecordState(false);
                    }
                }, 300);
            }
            mAliyunIRecorder.setLight(FlashType.OFF);
            // Read before clearTakePictureWithSticker resets it, so the publish screen can still
            // be told that the clip was a sticker photo.
            final boolean isTakePictureWithSticker = mIsTakePictureWithSticker.get();
            clearTakePictureWithSticker();
            //取消录制时删除已录制的片段
            if (mIsAnimojiMode.get()) {
                // getAndSet(false) consumes the cancel flag, so it cannot discard the next
                // recording.
                if (mIsCancelRecord.getAndSet(false)) {
                    mAliyunIRecorder.getClipManager().deleteAllPart();
                    LogUtils.i(TAG, "cancel record and delete all part");
                    mDonutProgress.setRecordingState(false);
                    mIsCanTouchPBar.set(true);
                    return;
                }
            }
            if (!validClip || clipDuration < DEFAULT_MIN_RECORDING_TIME) {
                Toast.makeText(RBApplication.getInstance(), "录制失败，请重试", Toast.LENGTH_SHORT).show();
                mAliyunIRecorder.getClipManager().deleteAllPart();
                mDonutProgress.setRecordingState(false);
                mIsCanTouchPBar.set(true);
                return;
            }
            int maxRecording = 0;
            if (mCameraRecordType == TYPE_ANIMOJI_RECORD_CHARACTER) {
                maxRecording = DEFAULT_CHANGE_ANIMOJI_MAX_RECORDING_TIME;
            } else {
                maxRecording = DEFAULT_MAX_RECORDING_TIME;
            }
            LogUtils.i(TAG, "maxtime " + maxRecording);
            // The upper bound leaves headroom past the recorder limit: 10 s allows up to 15 s, and
            // 30 s for characters allows up to 45 s.
            if (clipDuration > maxRecording * 1.5f) {
                Toast.makeText(RBApplication.getInstance(), "录制失败，请重试", Toast.LENGTH_SHORT).show();
                mAliyunIRecorder.getClipManager().deleteAllPart();
                mDonutProgress.setRecordingState(false);
                mIsCanTouchPBar.set(true);
                return;
            }
            // Hides the controls and sets mNeedResetViewWhenResume, so returning to this screen
            // restores them in onResume.
            handleRecordCompletedViewState(true);
            try {
                List<String> paths = mAliyunIRecorder.getClipManager().getVideoPathList();
                if (paths != null && paths.size() > 0) {
                    // The last entry in the clip list is taken as the clip just finished.
                    mUri = Uri.parse(paths.get(paths.size() - 1));
                } else {
                    mUri = null;
                }
                if (!isUriExist(mUri)) {    //判断视频文件是否存在
                    handleRecordCompletedViewState(false);
                    mAliyunIRecorder.getClipManager().deleteAllPart();
                    mDonutProgress.setRecordingState(false);
                    return;
                }
                if (mCameraRecordType == TYPE_ANIMOJI_RECORD_MSG || mCameraRecordType == TYPE_ANIMOJI_RECORD_SAY_HELLO) {
                    // Chat types return the file to the caller and finish; every other type opens
                    // the publish screen.
                    backToMsg(mUri.getPath(), clipDuration, true);
                } else {
                    jumpToPublish(mUri, true, isTakePictureWithSticker);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish(final String outputPath) {
            LogUtils.e(TAG, "onFinish..." + outputPath);
        }

        @Override
        public void onProgress(final long duration) {
            LogUtils.e(TAG, "onProgress..." + duration);
            // Kept for mTakeStickerVideoCallback, which allows a sticker recording to stop only
            // after 1 s.
            mRecordProgress = duration;
        }

        @Override
        public void onMaxDuration() {
            LogUtils.e(TAG, "onMaxDuration... " + Thread.currentThread());
            // The recorder reached the limit set with setMaxDuration in initAliYunRecorder, so the
            // clip is finished as if released.
            stopAndSave();
        }

        @Override
        public void onError(final int errorCode) {
            LogUtils.e(TAG, "onError..." + errorCode + ", " + Thread.currentThread());

            // Stops ring updates and unlocks the button. Because this callback may arrive off the
            // main thread, the view reset is run directly only on the main looper and posted
            // otherwise.
            mHandler.removeCallbacks(mRecordProgressRunnable);
            mIsCanTouchPBar.set(true);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                updateRecordState(false);
                resetProgressbar();
                mAnimojiUtils.setRecordingState(false);
                clearTakePictureWithSticker();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateRecordState(false);
                        resetProgressbar();
                        mAnimojiUtils.setRecordingState(false);
                        clearTakePictureWithSticker();
                    }
                });
            }
        }

        @Override
        public void onInitReady() {
            LogUtils.e(TAG, "onInitReady... " + Thread.currentThread());
        }

        // Called from onTextureIdBack after six frames. It enables recording and the button, then
        // through runOnUiThread removes the masks and shows the ring, unless a bottom panel is
        // open. The camera mask is left visible in animoji mode.
        @Override
        public void onDrawReady() {
            LogUtils.e(TAG, "onDrawReady...");
            mCanRecord.set(true);
            mIsCanTouchPBar.set(true);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!mIsAnimojiMode.get()) {
                        LogUtils.i("AnimojiUtils", "mViewCameraMask.setVisibility(View.GONE)");
                        mViewCameraMask.setVisibility(View.GONE);
                    }
                    mViewGlobalMask.setVisibility(View.GONE);
                    mIsShowCameraMask.set(false);
                    if (mShowMode == SHOW_NORMAL) {
                        mDonutProgress.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Saves the captured bitmap as JPEG 100 to the camera picture path and turns the light
        // off. On success it restores the controls on the UI thread and routes the file to the
        // chat caller or the publish screen. File errors go to resetTakePhotoOnFailure. It returns
        // early if the recorder was released or the activity is finishing.
        @Override
        public void onPictureBack(final Bitmap bitmap) {
            if (mAliyunIRecorder == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            LogUtils.i(TAG, "onPictureBack..." + bitmap.getWidth() + "***" + bitmap.getHeight() + ". time " + System.currentTimeMillis());
            mAliyunIRecorder.setLight(FlashType.OFF);
            final File pictureFile = new File(generatePicturePath());

            if (pictureFile == null) {
                LogUtils.d(TAG, "onPictureBack Error creating media file, check storage permissions: ");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTakePhotoState(false);
                        Toast.makeText(RBApplication.getInstance(), "拍摄出错，请重试！", Toast.LENGTH_SHORT).show();
                    }
                });
                mIsCanTouchPBar.set(true);
                return;
            }

            try {
                final FileOutputStream fos = new FileOutputStream(pictureFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateTakePhotoState(false);
                        handleRecordCompletedViewState(true);
                        if (mCameraRecordType == TYPE_ANIMOJI_RECORD_MSG || mCameraRecordType == TYPE_ANIMOJI_RECORD_SAY_HELLO) {
                            backToMsg(pictureFile.getAbsolutePath(), 0, false);
                        } else {
                            jumpToPublish(Uri.fromFile(pictureFile), false, false);
                        }
                    }
                });
            } catch (FileNotFoundException e) {
                LogUtils.d(TAG, "onPictureBack File not found: " + e.getMessage());
                resetTakePhotoOnFailure();
            } catch (IOException e) {
                LogUtils.d(TAG, "onPictureBack Error accessing file: " + e.getMessage());
                resetTakePhotoOnFailure();
            }

        }

        @Override
        public void onPictureDataBack(final byte[] data) {
        }
    };

    /**
     * False until the first onDrawReady after each resume, and cleared by pauseCamera. Record
     * presses are refused while it is false.
     */
    private AtomicBoolean mCanRecord = new AtomicBoolean(false);

    /**
     * Takes the shared recorder instance with the application context, binds the preview view and
     * sets the first output size. It picks the lens, with one-camera devices forced to the back
     * lens, then sets the output path and maximum duration and attaches the three callbacks.
     * mCameraRecordType must be set before init for the 30 s character limit to apply.
     */
    private void initAliYunRecorder() {
        mAliyunIRecorder = AliyunRecorderCreator.getRecorderInstance(getContext().getApplicationContext());
        LogUtils.e(TAG, "cameraRecordFragment mAliyunIRecorder = " + mAliyunIRecorder);
        mAliyunIRecorder.setDisplayView(mGLSurfaceView);
        updateMediaInfo(DEFAULT_PREVIEW_WIDTH, CameraParamsManager.getInstance().getPreviewHeight());
        mCameraType = mAliyunIRecorder.getCameraCount() == 1 ? CameraType.BACK : mCameraType;
        mEffectCameraType = mCameraType;
        LogUtils.i("camera", "initAliYunRecorder mCameraType " + mCameraType);
        mAliyunIRecorder.setCamera(mCameraType);
        mAliyunIRecorder.setOutputPath(generateVideoPath());
        if (mCameraRecordType == TYPE_ANIMOJI_RECORD_CHARACTER) {
            mAliyunIRecorder.getClipManager().setMaxDuration(DEFAULT_CHANGE_ANIMOJI_MAX_RECORDING_TIME);

        } else {
            mAliyunIRecorder.getClipManager().setMaxDuration(DEFAULT_MAX_RECORDING_TIME);
        }
        mAliyunIRecorder.setRecordCallback(mRecordCallback);
        mAliyunIRecorder.setOnFrameCallback(mOnFrameCallBack);
        mAliyunIRecorder.setOnTextureIdCallback(mOnTextureIdCallBack);
    }

    private Uri mUri;

    private String generateVideoPath() {
        return RbFileUtil.getCameraVideoPath();
    }

    private String generatePicturePath() {
        return RbFileUtil.getCameraPicturePath();
    }

    /**
     * Clears the overlay and draws the given points with the red stroke paint, on the UI thread.
     * Null or empty arrays, an invalid surface and a null canvas each skip drawing.
     */
    private void drawFaceExtraPoints(final STPoint[] extraPoints) {
        if (extraPoints == null || extraPoints.length == 0) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceViewOverlap.getHolder().getSurface().isValid()) {
                    Canvas canvas = mSurfaceViewOverlap.getHolder().lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                        STUtils.drawPoints(canvas, mPaint, extraPoints);

                        mSurfaceViewOverlap.getHolder().unlockCanvasAndPost(canvas);
                    }
                }
            }
        });
    }

    /**
     * Writes the bitmap as JPEG 90 through a buffered stream. The stream is closed in finally,
     * whether or not the write succeeds.
     */
    private void saveToSDCard(File file, Bitmap bitmap) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bufferedOutputStream);
            bufferedOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Extra text for the publish screen, added as dialog_text only outside normal mode.
     */
    private String mSendDialogText;

    /**
     * Marks the view as destroyed, stops the menus and the SenseMe helper, unregisters from
     * EventBus and saves the beauty strengths. It then queues release of the filter and SenseMe GL
     * resources onto the preview's GL thread, where they were created, stops the animoji thread,
     * and releases the recorder before the super call.
     */
    @Override
    public void onDestroyView() {
        LogUtils.i(TAG, "onDestroyView");
        mIsNeedDestory = true;
        mStickerMenu.onDestroy();
        mSenseMeUtils.onDestroy();
        EventBus.getDefault().unregister(this);

        saveBeautyParams(mReddenStrength, mSmoothStrength, mEnlargeEyeStrength, mShrinkFaceStrength, mShrinkJawStrength);
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "mGLSurfaceView.queueEvent onDestroyView ");
                    if (mCurrentFilter != null) {
                        mCurrentFilter.destroy();
                        mCurrentFilter = null;
                    }
                    mSenseMeUtils.onDestroyOnGLEnv();
                }
            });

        }

        if (mAnimojiUtils != null) {
            mAnimojiUtils.exitThread();
            mAnimojiUtils = null;
        }
        releaseAliyunRecorder();
        super.onDestroyView();
    }

    /**
     * Destroys the recorder and detaches its callback. Clearing the display view has its own try
     * block, so a failure there still lets the field be nulled and the shared instance be released
     * through AliyunRecorderCreator.
     */
    private void releaseAliyunRecorder() {
        LogUtils.e(TAG, "releaseAliyunRecorder mAliyunIRecorder = " + mAliyunIRecorder);
        try {
            if (mAliyunIRecorder != null) {
                mAliyunIRecorder.destroy();
                mAliyunIRecorder.setRecordCallback(null);
                try {
                    //销毁时清除displayview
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

    /**
     * True only for CAMERA_MODE_NORMAL, the mode that publishes directly and reports recording
     * state to MainActivity.
     */
    public boolean isEffectNomalMode() {
        return mCameraMode == CAMERA_MODE_NORMAL;
    }


    /**
     * Normal mode opens the publish screen with the main-activity path. Other modes open it for a
     * result with request code 32 and pass along the dialog text when one was set.
     */
    private void jump(Bundle bundle) {
        if (isEffectNomalMode()) {
            RBActivityLauncherUtils.enterPublishActivity(getActivity(), R.string.pathMainActivity, bundle);
        } else {
            if (bundle != null && !TextUtils.isEmpty(mSendDialogText)) {
                bundle.putString("dialog_text", mSendDialogText);
            }
            RBActivityLauncherUtils.enterPublishActivityForResult(getActivity(), R.string.pathCameraRecordActivity, 32, bundle);
        }
    }

    /**
     * Builds the activity result: VideoContent with path, duration, the recorder output size and,
     * when present, the current character name, or PictureContent with the path. It sets RESULT_OK
     * and finishes. It does nothing once the activity is gone.
     */
    private void backToMsg(String path, long duration, boolean isVideo) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (isVideo) {
                Intent data = new Intent();
                VideoContent videoContent = new VideoContent();
                videoContent.setVideoURL(path);
                videoContent.setVideoDuration(duration);
                videoContent.setVideoHeight(mMediaInfo.getVideoHeight());
                videoContent.setVideoWidth(mMediaInfo.getVideoWidth());
                data.putExtra("fu_video", videoContent);
                if (CharacterManager.getInstance().getCurrentCharacter() != null) {
                    data.putExtra("effectFileName", CharacterManager.getInstance().getCurrentCharacter().getName());
                }
                getActivity().setResult(Activity.RESULT_OK, data);
                AnalyticsTracker.onEvent(getActivity(), "message_chat_animoji_send", null);
                AnalyticsTracker.onEvent(getActivity(), "sayhello_takevideo", null);
            } else {
                Intent data = new Intent();
                PictureContent pictureContent = new PictureContent();
                pictureContent.setPictureURL(path);
                data.putExtra("fu_pic", pictureContent);
                getActivity().setResult(Activity.RESULT_OK, data);
                AnalyticsTracker.onEvent(getActivity(), "message_chat_animoji_send", null);
                AnalyticsTracker.onEvent(getActivity(), "sayhello_takepicture", null);
            }
            getActivity().finish();
        }
    }

    /**
     * Fills the publish bundle. play_mode is 4 for animoji video, 2 for a sticker photo recorded
     * as video, 1 for normal video, 3 for animoji photo and 0 for normal photo. Outside animoji it
     * also adds the filter name and, for video, the sticker as id_name. Every case adds the record
     * type and the ratio int.
     */
    private void jumpToPublish(Uri uri, boolean isVideo, boolean isTakePhotoSticker) {
        Bundle bundle = new Bundle();
        if (isVideo) {
            bundle.putParcelable("uri", uri);
            LogUtils.i(TAG, "jump " + mAspectFrameLayout.getWidth() + ", " + mAspectFrameLayout.getHeight());
            if (mIsAnimojiMode.get()) {
                bundle.putInt("play_mode", 4);
            } else {
                if (isTakePhotoSticker) {
                    bundle.putInt("play_mode", 2);
                } else {
                    bundle.putInt("play_mode", 1);
                }
                if (!TextUtils.isEmpty(mFilterName)) {
                    bundle.putString("filter_name", mFilterName);
                }
                if (mSenseMeUtils.getFodderItemBean() != null) {
                    bundle.putString("graph_sticker_bean_info", mSenseMeUtils.getFodderItemBean().getId() + "_" + mSenseMeUtils.getFodderItemBean().getName());
                }
            }
            bundle.putInt("camera_record_type", mCameraRecordType);
            // The int ratio is boxed to Integer, which is Serializable.
            bundle.putSerializable("ratio", mPreviewSize);
        } else {
            bundle.putParcelable("uri", uri);
            if (mIsAnimojiMode.get()) {
                bundle.putInt("play_mode", 3);
            } else {
                bundle.putInt("play_mode", 0);
                if (!TextUtils.isEmpty(mFilterName)) {
                    bundle.putString("filter_name", mFilterName);
                }
            }
            bundle.putSerializable("ratio", mPreviewSize);
            bundle.putInt("camera_record_type", mCameraRecordType);
        }
        jump(bundle);
        // Zero enter and exit animations keep the screen change instant.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Lets a host attach the same record-button touch logic to its own view.
     */
    public View.OnTouchListener getDonutTouchListener() {
        return mDonutTouchListener;
    }

    /**
     * Chooses the inner button style for the mode, attaches the touch handler, and keeps the
     * button invisible until onDrawReady shows it.
     */
    public void setDonutProgress(DonutProgress donutProgress) {
        mDonutProgress = donutProgress;
        if (mIsAnimojiMode.get()) {
            mDonutProgress.setInnerButtonState(true);
        } else {
            mDonutProgress.setInnerButtonState(false);
        }
        mDonutProgress.setOnTouchListener(mDonutTouchListener);
        mDonutProgress.setVisibility(View.INVISIBLE);
    }

    public DonutProgress getDonutProgress() {
        return mDonutProgress;
    }

    /**
     * The record button is shown only when no panel is open. In normal mode MainActivity's bottom
     * bar follows the same rule.
     */
    public void updateMainBottomBarState() {
        if (isEffectNomalMode()) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setMainBottomBarVisible(mShowMode == SHOW_NORMAL);
            }
            mDonutProgress.setVisibility(mShowMode == SHOW_NORMAL ? View.VISIBLE : View.GONE);
        } else {
            if (mShowMode == SHOW_NORMAL) {
                mDonutProgress.setVisibility(View.VISIBLE);
            } else {
                mDonutProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only mediaType 1 returns a file, named IMG_ followed by the yyyyMMdd_HHmmss stamp and .jpg,
     * inside Pictures/rainbow_Camera. It returns null when the folder cannot be created or the
     * type is anything else.
     */
    private static File getOutputMediaFile(int mediaType) {

        File mediaFile;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "rainbow_Camera");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        if (mediaType == 1) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Creates the resource folder if it is missing and returns it; the mkdirs result is not
     * checked.
     */
    private static File getDownloadDir() {
        String path = RbFileUtil.RESOURCE_PATH;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Adds the display rotation in degrees to the sensor orientation, modulo 360. Example: display
     * 90 and sensor 270 give (90 + 270 + 360) % 360 = 0. mCameraInfo must have been set by at
     * least one frame.
     */
    public int getRotate() {
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return (degrees + mCameraInfo.orientation + 360) % 360;
    }

    /**
     * Locks on the fragment, shared with resumeCamera. getAndSet(false) makes a call on a closed
     * camera a no-op. It clears the record and draw-ready flags so onDrawReady fires again after
     * the next resume, drops any pending autofocus and stops the preview.
     */
    public void pauseCamera() {
        synchronized (this) {
            if (!mIsOpenCamered.getAndSet(false)) {
                LogUtils.i(TAG, "pauseCamera ignore");
                return;
            }
            mCanRecord.set(false);
            mIsDrawReady.set(false);
            mHandler.removeCallbacks(mAutoFocusRunnable);
            if (mAliyunIRecorder != null) {
                mAliyunIRecorder.stopPreview();
                LogUtils.i(TAG, "mAliyunIRecorder.stopPreview();");
            }
        }
    }

    /**
     * Under the same lock, re-enables animoji on every call, even when the camera is already open.
     * It applies a pushed preview width if one arrived, starts the preview, discards recorded
     * parts and, outside animoji, schedules a centred autofocus 2 s later.
     */
    public void resumeCamera() {
        synchronized (this) {
            mAnimojiUtils.enableAnimoji();
            if (mIsOpenCamered.getAndSet(true)) {
                LogUtils.i(TAG, "resumeCamera ignore");
                return;
            }
            try {
                if (mAliyunIRecorder != null) {
                    // 预览宽度被推送修改后，重新设置录制参数
                    if (DEFAULT_PREVIEW_WIDTH != DEFAULT_PREVIEW_WIDTH_PUSH) {
                        DEFAULT_PREVIEW_WIDTH = DEFAULT_PREVIEW_WIDTH_PUSH;
                        LogUtils.e(TAG, "updateMediaInfo when DEFAULT_PREVIEW_WIDTH != DEFAULT_PREVIEW_WIDTH_PUSH, DEFAULT_PREVIEW_WIDTH = "
                                + DEFAULT_PREVIEW_WIDTH + ", DEFAULT_PREVIEW_WIDTH_PUSH = " + DEFAULT_PREVIEW_WIDTH_PUSH);
                        updateMediaInfo(DEFAULT_PREVIEW_WIDTH, CameraParamsManager.getInstance().getPreviewHeight());
                    }
                    mAliyunIRecorder.startPreview();
                    LogUtils.i(TAG, "mAliyunIRecorder.startPreview();");
                    // The same discard onComplete uses for rejected clips, so a recording after a
                    // resume starts with no parts.
                    mAliyunIRecorder.getClipManager().deleteAllPart();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsOpenCamered.set(true);
            if (!mIsAnimojiMode.get()) {
                mHandler.postDelayed(mAutoFocusRunnable, 2000);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reset so that the first no-target report after returning counts as a change in
        // mSTListener.
        mHasTarget.set(true);
        // Settings are saved only outside animoji, because animoji forces its own ratio and lens.
        // Each save runs on an io thread.
        if (!mIsAnimojiMode.get()) {
            saveLastUsedPreviewRatio();
            saveLastUsedRecordMode();
            saveLastUsedFlashRatio();
            saveLastUsedCameraType();
        }

        mIsResume = false;
        if (mIsAnimojiMode.get()) {
            mViewCameraMask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set by handleRecordCompletedViewState after a capture was routed away. Coming back
        // restores the hidden controls and the ring.
        if (mNeedResetViewWhenResume) {
            handleRecordCompletedViewState(false);
            mDonutProgress.setRecordingState(false);
        }
        mIsResume = true;
        if (mIsAnimojiMode.get()) {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANAvatarCamera");
        } else {
            AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFxCamera");
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.i(TAG, "Camera onDestroy");
        super.onDestroy();
    }

    /**
     * 单击预览：有菜单时收起菜单，否则对焦
     *
     * @param e
     * @return
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap first closes an open panel. Only when no panel was open does it start a focus at
        // the tap point.
        if (!onPreviewClicked()) {
            startFocusAnim((int) e.getX(), (int) e.getY());
        }
        return true;
    }

    @Override
    public boolean onZoomValueChanged(float factor) {
        if (mAliyunIRecorder != null) {
            mAliyunIRecorder.setZoom(factor);
        }
        // Forwards the pinch factor to the recorder and returns false.
        return false;
    }

    @Override
    public void onScaleEnd() {

    }

    /**
     * 双击切换前后摄像头
     *
     * @param e
     * @return
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Ignored in animoji and while a switch is running. Switches are at least 2 s apart:
        // double taps at 0 s and 1.5 s switch only once.
        if (!mIsAnimojiMode.get() && !mIsCameraSwitching) {
            long currentTimeMillis = System.currentTimeMillis();
            // 两次切换至少间隔2秒
            if (currentTimeMillis - mTimeSwitchCamera > 2000) {
                mTimeSwitchCamera = currentTimeMillis;
                onCameraSwitchClicked();
            }
        }
        return true;
    }

    /**
     * 处理所有的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every click is ignored while the camera is closed.
        if (!mIsOpenCamered.get()) {
            return;
        }
        switch (v.getId()) {
            case R.id.preview:
                onPreviewClicked();
                break;
            case R.id.ratio_iv:
                if (!mIsCameraSwitching) {
                    onCameraRatioClicked();
                }
                break;
            case R.id.timer_iv:
                onTimerClicked();
                break;
            case R.id.switch_iv:
                if (!mIsCameraSwitching) {
                    // The switching flag is set at once, and the switch runs from both end and
                    // cancel of the button animation, so it happens in either case.
                    mIsCameraSwitching = true;
                    LogUtils.i(TAG, "switch_iv main mIsCameraSwitching true");
                    ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mCameraSwitchIv, "scaleX", 0.8f, 1f);
                    ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mCameraSwitchIv, "scaleY", 0.8f, 1f);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.playTogether(scaleXAnim, scaleYAnim);
                    animatorSet.setInterpolator(new LinearInterpolator());
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            onCameraSwitchClicked();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            onCameraSwitchClicked();
                        }
                    });
                    animatorSet.start();
                }
                break;
            case R.id.flash_iv:
                onCameraFlashClicked();
                break;
            case R.id.fcr_camera_back:
                getActivity().onBackPressed();
                break;
            case R.id.fcr_sticker_iv:
                if (!mIsAnimojiMode.get() && mIsOpenCamered.get()) {
                    onIntelligentDetectClicked();
                }
                break;
            case R.id.fcr_filter_iv:
                LogUtils.i(TAG, "onFilterIvClicked " + mIsOpenCamered.get() + ", " + mIsAnimojiMode.get());
                if (!mIsAnimojiMode.get() && mIsOpenCamered.get()) {
                    onFilterIvClicked();
                }
                break;
        }
    }

    /**
     * 点击拍照比例
     */
    private void onCameraRatioClicked() {
        // The locked 1:1 mode ignores ratio clicks. mIsCameraSwitching is set here and cleared
        // when switchPreviewSize's restart finishes.
        if (mCameraMode != CAMERA_MODE_EFFECT_1_1) {
            mIsCameraSwitching = true;
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mCameraRatioIv, "scaleX", 0.8f, 1f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mCameraRatioIv, "scaleY", 0.8f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXAnim, scaleYAnim);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // getNextPreviewSize cycles 0, 1, 2 and back to 0; for example, full screen
                    // (2) becomes 3:4 (0).
                    mPreviewSize = getNextPreviewSize(mPreviewSize);
                    mEffectPreviewSize = mPreviewSize;
                    switchPreviewSize(mPreviewSize);
                }
            });
            animatorSet.start();
        }
    }

    /**
     * 点击拍照定时器
     */
    private void onTimerClicked() {
        // Cycles the timer mode and its icon and text, fades the description in and restarts its 2
        // s hide timer. The mode is saved in onPause.
        if (mRecordMode == MODE_NORMAL) {
            mRecordMode = MODE_DELAY_PICTURE;
            mTimerIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_fun_timer_pic));
            mTimerDescTv.setText(getResources().getString(R.string.delay_take_pic));
        } else if (mRecordMode == MODE_DELAY_PICTURE) {
            mRecordMode = MODE_DELAY_VIDEO;
            mTimerIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_fun_timer_vedio));
            mTimerDescTv.setText(getResources().getString(R.string.delay_record_video));
        } else if (mRecordMode == MODE_DELAY_VIDEO) {
            mRecordMode = MODE_NORMAL;
            mTimerIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_fun_timer));
            mTimerDescTv.setText(getResources().getString(R.string.close));
        }
        ObjectAnimator descAlphaAni = ObjectAnimator.ofFloat(mTimerDescTv, "alpha", 0f, 1f);
        descAlphaAni.start();

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mTimerIv, "scaleX", 0.8f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mTimerIv, "scaleY", 0.8f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();

        mTimerDescTv.setVisibility(View.VISIBLE);
        if (mTimerDescSubcrition != null) {
            mTimerDescSubcrition.unsubscribe();
            mTimerDescSubcrition = null;
        }
        mTimerDescSubcrition = Observable.timer(2000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        mTimerDescTv.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 点击拍照闪光灯
     */
    private void onCameraFlashClicked() {
        // Toggles the flash choice and its icon only when a recorder exists; the choice takes
        // effect at the next capture through TORCH.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(mCameraFlashIv, "scaleX", 0.8f, 1f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(mCameraFlashIv, "scaleY", 0.8f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnim, scaleYAnim);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();


        if (mAliyunIRecorder != null) {
            if (mFlashType == FlashType.OFF) {
                mFlashType = FlashType.ON;
                mCameraFlashIv.setBackgroundResource(R.drawable.ico_fun_flash);
            } else if (mFlashType == FlashType.ON) {
                mFlashType = FlashType.OFF;
                mCameraFlashIv.setBackgroundResource(R.drawable.ico_fun_flashoff);
            }
            mAliyunIRecorder.setLight(mRealFlashType);
        }
    }


    /**
     * 切前后摄像头
     */
    private void onCameraSwitchClicked() {
        // switchCamera returns the new lens type, which decides mCameraType. Outside animoji the
        // lens is also remembered for leaving animoji later. An object sticker (type 3) tip is
        // hidden on the back lens. The switch runs synchronously, so the flag is cleared before
        // returning.
        if (mAliyunIRecorder != null) {
            mIsCameraSwitching = true;
            LogUtils.i(TAG, "onCameraSwitchClicked begin " + Thread.currentThread());
            int type = mAliyunIRecorder.switchCamera();
            LogUtils.i(TAG, "onCameraSwitchClicked type " + type);
            if (type == CameraType.BACK.getType()) {
                mCameraType = CameraType.BACK;
            } else if (type == CameraType.FRONT.getType()) {
                mCameraType = CameraType.FRONT;
            }
            if (!mIsAnimojiMode.get()) {
                mEffectCameraType = mCameraType;
            }
            mIsCameraSwitching = false;
            LogUtils.i(TAG, "onCameraSwitchClicked main mIsCameraSwitching false");
            if (mSenseMeUtils.getStickerType() == 3 && mCameraType == CameraType.BACK) {
                resetStickerRemindView(3, true);
            }
        }
    }

    /**
     * 点击智能检测
     */
    private void onIntelligentDetectClicked() {
        // Opens the sticker panel by sliding it up from mStickerHeight over 300 ms, and hides the
        // buttons it would cover.
        mShowMode = SHOW_STICKER_MODE;

        ObjectAnimator.ofFloat(mStickerMenu, "translationY", mStickerHeight, 0f).setDuration(300).start();
        mStickerMenu.setVisibility(View.VISIBLE);
        updateMainBottomBarState();
        mIVSticker.setVisibility(View.GONE);
        mIVFilter.setVisibility(View.GONE);
        mIVBack.setVisibility(View.GONE);
    }

    /**
     * 点击美颜
     */
    private void onFilterIvClicked() {
        // Converts the strengths to slider positions: redden and smooth times 100, eye and face
        // divided by 0.003, jaw divided by 0.001. With the defaults, 0.5, 0.15 and 0.05 all map to
        // about 50.
        mShowMode = SHOW_FILTER_MODE;
        mFilterMenu.setFaceStrength(
                (int) (mReddenStrength * 100), (int) (mSmoothStrength * 100),
                (int) (mEnlargeEyeStrength / 0.003f), (int) (mShrinkFaceStrength / 0.003f),
                (int) (mShrinkJawStrength / 0.001f));
        mFilterMenu.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(mFilterMenu, "translationY", ScreenUtils.dp2px(240.0f), 0f).setDuration(300).start();

        updateMainBottomBarState();
        mIVSticker.setVisibility(View.GONE);
        mIVFilter.setVisibility(View.GONE);
        mIVBack.setVisibility(View.GONE);
    }

    /**
     * 点击屏幕
     */
    private boolean onPreviewClicked() {
        // Returns true only when a visible menu is being hidden, so onSingleTapUp does not also
        // focus. The filter menu slides 240 dp and the sticker menu 267 dp before going GONE.
        boolean isHide = false;
        if (mShowMode != SHOW_NORMAL) {
            if (mFilterMenu.getVisibility() == View.VISIBLE) {
                startHideMenuAnim(mFilterMenu, 240);
                isHide = true;
            }
            if (mStickerMenu.getVisibility() == View.VISIBLE) {
                startHideMenuAnim(mStickerMenu, 267);
                isHide = true;
            }
            mShowMode = SHOW_NORMAL;
            updateMainBottomBarState();
            mIVSticker.setVisibility(View.VISIBLE);
            mIVFilter.setVisibility(View.VISIBLE);
            if (!isEffectNomalMode()) {
                mIVBack.setVisibility(View.VISIBLE);
            }
        }
        return isHide;
    }

    /**
     * Slides the view down by the given dp over 300 ms and sets it GONE when done.
     */
    private void startHideMenuAnim(final View view, int translationY) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, ScreenUtils.dp2px(translationY)).setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);

            }
        });
        animator.start();
    }

    /**
     * When a sticker or object effect is active, the photo is captured as a muted short recording
     * with a progress dialog, so the effect is rendered into it; the sticker helper decides when
     * to stop through mTakeStickerVideoCallback. Without an effect, a still is taken, after a 300
     * ms torch delay when flash is on.
     */
    private void takePicture() {
        try {
            LogUtils.e(TAG, "takePicture : mNeedSticker = " + mSenseMeUtils.getStikerState() + ", time " + System.currentTimeMillis());
            if (mSenseMeUtils.getStikerState() || mSenseMeUtils.isEnableObject()) {
                mIsTakePictureWithSticker.set(true);
                mSenseMeUtils.setIsTakePictureWithSticker(true);
                preStartRecord();
                // Without flash, preStartRecord runs mRecordRunnable synchronously, which unmutes;
                // this call then mutes the recording that just began.
                mAliyunIRecorder.setMute(true);
                mDialog.show();
            } else {
                if (mFlashType == FlashType.ON) {
                    mAliyunIRecorder.setLight(FlashType.TORCH);
                    mHandler.postDelayed(mTakePhotoRunnable, 300);
                } else {
                    mTakePhotoRunnable.run();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.toString());
        }
    }

    /**
     * Stops and finishes the recording and keeps the URI from finishRecordingForEdit. onComplete
     * then validates and routes the clip. It also ends a character recording and stops ring
     * updates.
     */
    private void stopAndSave() {
        LogUtils.e(TAG, "stopAndSave");
        mIsCharacterRecording = false;
        if (mAliyunIRecorder != null) {
            mAliyunIRecorder.stopRecording();
            mAliyunIRecorder.finishRecording();
            mUri = mAliyunIRecorder.finishRecordingForEdit();
        }
        mHandler.removeCallbacks(mRecordProgressRunnable);
        mAnimojiUtils.setRecordingState(false);
    }

    /**
     * Fire-and-forget preference write on an io thread. The field is read when the job runs, not
     * when it is scheduled.
     */
    private void saveLastUsedPreviewRatio() {
        if (!mIsAnimojiMode.get()) {
            Single.create(new Single.OnSubscribe<Void>() {
                @Override
                public void call(SingleSubscriber<? super Void> subscriber) {
                    PreferenceUtils.getInstance().putInt("last_used_ratio", mEffectPreviewSize);
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * Saves the timer mode asynchronously, in every mode.
     */
    private void saveLastUsedRecordMode() {
        Single.create(new Single.OnSubscribe<Void>() {
            @Override
            public void call(SingleSubscriber<? super Void> subscriber) {
                PreferenceUtils.getInstance().putInt("last_used_record_mode", mRecordMode);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void saveLastUsedFlashRatio() {
        if (!mIsAnimojiMode.get()) {
            Single.create(new Single.OnSubscribe<Void>() {
                @Override
                public void call(SingleSubscriber<? super Void> subscriber) {
                    PreferenceUtils.getInstance().putString("last_used_flash_mode", mRealFlashType.name());
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * Saves the lens type on an io thread, outside animoji only.
     */
    private void saveLastUsedCameraType() {
        if (!mIsAnimojiMode.get()) {
            Single.create(new Single.OnSubscribe<Void>() {
                @Override
                public void call(SingleSubscriber<? super Void> subscriber) {
                    PreferenceUtils.getInstance().putInt("last_used_camera_type", mCameraType.getType());
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe();
        }
    }

    /**
     * The strengths are captured as final parameters, so the write uses the values passed at the
     * call.
     */
    private void saveBeautyParams(final float strengthRedden, final float strengthSmooth,
                                  final float strengthEnlargedEye, final float strengthShrinkFace, final float strengthShrinkJaw) {
        Single.create(new Single.OnSubscribe<Void>() {
            @Override
            public void call(SingleSubscriber<? super Void> subscriber) {
                PreferenceUtils.getInstance().putFloat("beauty_redden_strength", strengthRedden);
                PreferenceUtils.getInstance().putFloat("beauty_smooth_strength", strengthSmooth);
                PreferenceUtils.getInstance().putFloat("beauty_enlarge_eye_strength", strengthEnlargedEye);
                PreferenceUtils.getInstance().putFloat("beauty_shrink_face_strength", strengthShrinkFace);
                PreferenceUtils.getInstance().putFloat("beauty_shrink_jaw_strength", strengthShrinkJaw);
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Forwards sticker choices and closing to the SenseMe helper. Closing also resets the tip for
     * the current sticker type. Manage opens the downloaded list, and deletions come back through
     * onEffectDeleted.
     */
    private StickerMenu.OnStickerMenuListener mStickerMenuListener = new StickerMenu.OnStickerMenuListener() {
        @Override
        public void onItemSelected(int categoryIndex, ResourceCategoryBean category, int itemIndex, FodderItemBean fodderItemBean) {
            LogUtils.e(TAG, "categoryPos=" + categoryIndex + "," + category + ".." + itemIndex + "..." + fodderItemBean);
            mSenseMeUtils.onFodderItemSelected(fodderItemBean);
        }

        @Override
        public void onStickerEffectClosed() {
            mSenseMeUtils.onStickerEffectClosed();
            resetStickerRemindView(mSenseMeUtils.getStickerType(), true);
        }

        @Override
        public void onMyStickerManage() {
            LogUtils.i(TAG, "onMyStickerManage===");
            mEffectManagerView.setVisibility(View.VISIBLE);
            mEffectManagerView.setDownloadedList(mStickerMenu.getDownloadedList());
        }
    };

    /**
     * Bridges the beauty and filter menu to the render state. Filter choice and strength go to
     * processFilter's inputs, face and muscle values go to the SenseMe helper, and body values are
     * not used.
     */
    private FilterMenu.OnFilterMenuListener mFilterMenuListener = new FilterMenu.OnFilterMenuListener() {
        @Override
        public void onFilterItemSelect(FilterItem filterItem) {
            if (filterItem != null) {
                LogUtils.i(TAG, "onFilterItemSelect.." + filterItem.getName());
                setFilterStyle(filterItem.getCls());
                mFilterName = filterItem.getName();
            }
        }

        @Override
        public void onMuscleItemSelect(float progress) {
            updateMuscleParams(progress);
        }

        @Override
        public void onFaceItemSelect(float reddenStrength, float smoothStrength, float whitenStrength) {
            updateBeautyParams(reddenStrength, smoothStrength, whitenStrength);
        }

        @Override
        public void onBodyItemSelect(float intenSlimming, float intenMonkey, float intenBeauty) {
        }

        @Override
        public void onFilterProgress(float progress) {
            setFilterProgress(progress);
        }
    };

    /**
     * Passes the final measured preview size to the SenseMe helper for object tracking.
     */
    private AspectFrameLayout.OnMeasureEndListener mMeasureCallback = new AspectFrameLayout.OnMeasureEndListener() {
        @Override
        public void onMeasureEnd(int width, int height) {
            mSenseMeUtils.objectAdjustSurface(width, height);
            LogUtils.i(TAG, "onMeasureEnd " + width + ", " + height);
        }
    };
    /**
     * Consumes every touch on the main layout.
     */
    private View.OnTouchListener mBottomMaskOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };
    /**
     * The preview is paused before another screen opens. Say-hello opens the help screen. Other
     * types open the animoji screen and permanently clear the red point through
     * key_need_show_change_animoji_red_point.
     */
    private View.OnClickListener mChangeAnimojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pauseCamera();
            if (mCameraRecordType == TYPE_ANIMOJI_RECORD_SAY_HELLO) {
                ActivityLauncher.startActivity(getActivity(), R.string.pathAnimojiHelpActivity);
            } else {
                ActivityLauncher.startActivity(getActivity(), R.string.pathAnimojiActivity);
                PreferenceUtils.getInstance().putBoolean("key_need_show_change_animoji_red_point", false);
                mNeedShowAnimojiRedPoint = false;
                mViewAnimojiChangeRed.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Focuses at the centre: half the main layout width and half the preview height. resumeCamera
     * posts it 2 s after the preview starts.
     */
    private Runnable mAutoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                startFocusAnim(mFLMain.getWidth() / 2, mGLSurfaceView.getHeight() / 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 对焦动画
     *
     * @param x
     * @param y
     */
    private void startFocusAnim(final int x, final int y) {
        // Skipped while a focus is running and in animoji. It shrinks the ring from 1 to 0.3 over
        // 500 ms, and the focus request goes out when the animation starts.
        if (mIsFocusRunning || mIsAnimojiMode.get()) {
            return;
        }
        mIsFocusRunning = true;

        ValueAnimator animator = ValueAnimator.ofFloat(1, 0.3f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCameraFocusIv.setScaleX((Float) animation.getAnimatedValue());
                mCameraFocusIv.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                mCameraFocusIv.setVisibility(View.VISIBLE);
                mCameraFocusIv.setScaleX(1);
                mCameraFocusIv.setScaleY(1);

                resetCameraFocus(x, y);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCameraFocusIv.setVisibility(View.GONE);
                mIsFocusRunning = false;
            }


            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mCameraFocusIv.setVisibility(View.GONE);
                mIsFocusRunning = false;
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Centres the ring on the tap. Example: a 120 px ring and a tap at (540, 800) give margins
     * (480, 740). In 1:1 the top margin also gets mTopMaskHeight, because that preview sits below
     * the top mask. The point sent to setFocus is the ring's top-left, (480, 740) here, without
     * that offset.
     */
    private void resetCameraFocus(int x, int y) {
        int width = mCameraFocusIv.getWidth();
        int height = mCameraFocusIv.getHeight();
        LogUtils.i(TAG, "resetCameraFocus " + width + ", " + height);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCameraFocusIv.getLayoutParams();
        layoutParams.leftMargin = x - width / 2;
        layoutParams.topMargin = y - height / 2;
        if (mPreviewSize == PreviewSize.RATIO_1_1.getValue()) {
            layoutParams.topMargin = layoutParams.topMargin + mTopMaskHeight;
        }
        mCameraFocusIv.setLayoutParams(layoutParams);
        mCameraFocusIv.setVisibility(View.VISIBLE);

        setFocus(new Point(x - width / 2, y - height / 2));

    }

    /**
     * Sends the focus point only while a recorder exists and the camera is open.
     */
    private synchronized void setFocus(Point point) {
        if (mAliyunIRecorder != null && mIsOpenCamered.get()) {
            mAliyunIRecorder.setFocus(point);
        }
    }

    /**
     * Both widths start equal, so resumeCamera resets the media info only after a pushed width
     * changes.
     */
    private void initDefaultPreviewWidth() {
        DEFAULT_PREVIEW_WIDTH = CameraParamsManager.getInstance().getPreviewWidth();
        DEFAULT_PREVIEW_WIDTH_PUSH = DEFAULT_PREVIEW_WIDTH;
        LogUtils.i(TAG, "Build.HARDWARE " + Build.MODEL + "_" + Build.BRAND + ", " + Build.PRODUCT + ", " + DEFAULT_PREVIEW_WIDTH);
    }

    @Override
    public boolean isInited() {
        return mIsInited;
    }

    /**
     * Ignored while a switch is running. The global mask is shown at once and the switch is posted
     * to the main handler.
     */
    public void switchCameraMode(final boolean isAnimoji) {
        if (!mIsCameraSwitching) {
            LogUtils.i(TAG, "switchCameraMode mIsCameraSwitching true");
            if (mViewGlobalMask != null) {
                mViewGlobalMask.setVisibility(View.VISIBLE);
            }
            mIsCameraSwitching = true;
            mHandler.post(new SwitchCameraRunnable(isAnimoji));
        }

    }

    /**
     * Switches between animoji and effect mode. Animoji always uses the front lens at 1:1; effect
     * mode restores the remembered lens and ratio. It then restarts only what changed: ratio and
     * lens, lens only, ratio only, or nothing.
     */
    private class SwitchCameraRunnable implements Runnable {
        private boolean isAnimoji;

        public SwitchCameraRunnable(boolean isAnimoji) {
            this.isAnimoji = isAnimoji;
        }

        @Override
        public void run() {
            // The activity may have finished before this posted runnable runs.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            resetAnimojiMode(isAnimoji);
            int oldPreviewSize = mPreviewSize;
            //相机是否切换
            boolean isCameraSwitched = false;
            //新的镜头类型
            CameraType cameraType;
            if (isAnimoji) {
                mPreviewSize = PreviewSize.RATIO_1_1.getValue();
                isCameraSwitched = mCameraType != CameraType.FRONT;
                cameraType = CameraType.FRONT;
                // Entering animoji hides any sticker tip.
                resetStickerRemindView(mSenseMeUtils.getStickerType(), true);
            } else {
                mPreviewSize = mEffectPreviewSize;
                isCameraSwitched = mCameraType != mEffectCameraType;
                cameraType = mEffectCameraType;
            }
            mCameraType = cameraType;
            if (mAnimojiUtils != null) {
                mAnimojiUtils.setAnimojiMode(isAnimoji);
            }
            if (mAspectFrameLayout != null) {
                //重置颜色和按钮的位置
                initViewState(isAnimoji);
                mViewCameraMask.setVisibility(View.VISIBLE);
                mDonutProgress.setVisibility(View.INVISIBLE);
                // Example: leaving animoji back to a saved full-screen ratio on the back lens
                // changes both ratio (1 to 2) and lens (front to back), so this first branch runs.
                if (mPreviewSize != oldPreviewSize && isCameraSwitched) {
                    //切换分辨率和镜头
                    switchCameraAndResetPreviewSize(cameraType);
                } else if (isCameraSwitched) {
                    //改变镜头类型
                    pauseCamera();
                    // A lens-only change restarts synchronously on the main thread, so the flag
                    // can be cleared right after.
                    mAliyunIRecorder.setCamera(cameraType);
                    restartPreview();
                    mIsCameraSwitching = false;
                } else if (oldPreviewSize != mPreviewSize) {
                    // 切换分辨率
                    switchPreviewSize(mPreviewSize);
                } else {
                    //没有任何显示的改变动作
                    mViewGlobalMask.setVisibility(View.GONE);
                    // Nothing restarts, so onDrawReady will not come to remove the masks; they are
                    // removed here.
                    mViewCameraMask.setVisibility(View.GONE);
                    mDonutProgress.setVisibility(View.VISIBLE);
                    mIsCameraSwitching = false;
                    LogUtils.i(TAG, "SwitchCameraRunnable none do something mIsCameraSwitching false");
                }
            } else {
                // Without the layout the switch cannot proceed, so only the flag is released.
                mIsCameraSwitching = false;
            }
        }
    }

    /**
     * Updates layout and icons on the main thread, then pauses, sets the lens and restarts the
     * preview on an io thread. The flag is cleared on the UI thread after the restart calls
     * return.
     */
    private void switchCameraAndResetPreviewSize(final CameraType cameraType) {
        mIsCameraSwitching = true;
        LogUtils.i(TAG, "switchCameraAndResetPreviewSize mIsCameraSwitching true");
        mViewCameraMask.setVisibility(View.VISIBLE);
        resetAspectFrameLayoutParams(mPreviewSize);
        resetViewStatus(mPreviewSize);
        Single.create(new Single.OnSubscribe<Object>() {
            @Override
            public void call(SingleSubscriber<? super Object> subscriber) {
                LogUtils.i(TAG, "switchCameraAndResetPreviewSize 1 " + Thread.currentThread());
                pauseCamera();
                mAliyunIRecorder.setCamera(cameraType);
                restartPreview();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsCameraSwitching = false;
                            LogUtils.i(TAG, "switchCameraAndResetPreviewSize runOnUiThread mIsCameraSwitching false");
                        }
                    });
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();

    }

    /**
     * Shows the global mask, posts the layout change 50 ms later and updates the icons now. On an
     * io thread it waits 100 ms, restarts the preview and then clears the flag through the main
     * handler.
     */
    private void switchPreviewSize(final int size) {
        mIsCameraSwitching = true;
        LogUtils.i(TAG, "switchPreviewSize mIsCameraSwitching true");

        mViewGlobalMask.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetAspectFrameLayoutParams(size);
            }
        }, 50);

        resetViewStatus(size);
        Single.create(new Single.OnSubscribe<Object>() {
            @Override
            public void call(SingleSubscriber<? super Object> subscriber) {
                LogUtils.i(TAG, "switchPreviewSize 1 " + Thread.currentThread());
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                restartPreview();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mIsCameraSwitching = false;
                        LogUtils.i(TAG, "switchPreviewSize mIsCameraSwitching = false");
                    }
                });
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();

    }

    /**
     * Animates the masks to fit a ratio. Example for 3:4 on a 1080 x 2340 screen: the preview is
     * 1440 px tall, so the bottom mask grows from 0 to 900.
     */
    private void startCameraMaskAnim(PreviewSize size) {
        switch (size) {
            case RATIO_16_9:
                startTopMaskViewAnim(mTopMaskHeight, 0);
                startBottomMaskViewAnim(mViewBottomMask.getHeight(), 0);
                break;
            case RATIO_3_4:
                startTopMaskViewAnim(0, 0);
                int previewHeight = (int) (ScreenUtils.getScreenWidthPx() * (4.0 / 3));
                startBottomMaskViewAnim(0, ScreenUtils.getScreenHeightPx() - previewHeight);
                break;
            case RATIO_1_1:
                startTopMaskViewAnim(0, mTopMaskHeight);
                startBottomMaskViewAnim(mViewBottomMask.getHeight(),
                        ScreenUtils.getScreenHeightPx() - mTopMaskHeight - ScreenUtils.getScreenWidthPx());
                break;
        }
    }

    /**
     * Sizes the preview frame: 0 is screen width by width times 4/3 with ratio 0.75, 1 is a square
     * below the top mask with ratio 1.0, and 2 fills the parent with ratio 0.5625 (9/16). Nothing
     * changes when the frame has no layout params yet.
     */
    private void resetAspectFrameLayoutParams(int size) {
        float ratio = 1.0f;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAspectFrameLayout.getLayoutParams();
        if (params != null) {
            params.width = ScreenUtils.getScreenWidthPx();
            switch (size) {
                case 0:
                    params.height = (int) (ScreenUtils.getScreenWidthPx() * (4.0 / 3));
                    params.topMargin = 0;
                    ratio = 0.75f;
                    break;
                case 1:
                    params.height = ScreenUtils.getScreenWidthPx();
                    params.topMargin = mTopMaskHeight;
                    break;
                case 2:
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.topMargin = 0;
                    ratio = 0.5625f;
                    break;
            }
            mAspectFrameLayout.setAspectRatio(ratio);
            mAspectFrameLayout.setLayoutParams(params);
            LogUtils.i(TAG, "ration " + ratio + ", param " + params.width + ", " + params.height);
        }
    }

    /**
     * Updates the ratio icon, the sticker pager background and the filter and sticker button
     * positions for the given ratio.
     */
    private void resetViewStatus(int size) {
        switch (size) {
            case 0:
                mCameraRatioIv.setBackgroundResource(R.drawable.ico_fun_43);
                break;
            case 1:
                mCameraRatioIv.setBackgroundResource(R.drawable.ico_fun_11);
                break;
            case 2:
                mCameraRatioIv.setBackgroundResource(R.drawable.ico_fun_full);
                break;
        }
        mStickerMenu.changeViewPagerBg(size);
        resetFilterAndStickerButtonPosition(size);
    }

    /**
     * Slides the top mask between two heights over 300 ms.
     */
    private void startTopMaskViewAnim(int fromHeight, int toHeight) {
        Animation topMaskVisibleAnim = new SlideAnimation(mViewTopMask, fromHeight, toHeight);
        topMaskVisibleAnim.setDuration(300);
        topMaskVisibleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mViewTopMask.setAnimation(topMaskVisibleAnim);
        mViewTopMask.startAnimation(topMaskVisibleAnim);
    }

    /**
     * Same slide for the bottom mask. It also shows the camera mask and sets mIsShowCameraMask.
     */
    private void startBottomMaskViewAnim(int fromHeight, int toHeight) {
        mViewCameraMask.setVisibility(View.VISIBLE);
        mIsShowCameraMask.set(true);
        Animation topMaskVisibleAnim = new SlideAnimation(mViewBottomMask, fromHeight, toHeight);
        topMaskVisibleAnim.setDuration(300);
        topMaskVisibleAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mViewBottomMask.setAnimation(topMaskVisibleAnim);
        mViewBottomMask.startAnimation(topMaskVisibleAnim);
    }

    /**
     * Variant that applies the new frame params and ratio only after the bottom mask finishes
     * sliding, then clears the main background and restarts the preview.
     */
    private void startBottomMaskViewAnim(int fromHeight, int toHeight, final FrameLayout.LayoutParams params, final float ratio) {
        mViewCameraMask.setVisibility(View.VISIBLE);
        mIsShowCameraMask.set(true);
        Animation bottomMaskAnim = new SlideAnimation(mViewBottomMask, fromHeight, toHeight);
        bottomMaskAnim.setDuration(300);
        bottomMaskAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 遮罩动画结束后再调整预览比例并重启预览
                mAspectFrameLayout.setAspectRatio(ratio);
                mAspectFrameLayout.setLayoutParams(params);
                LogUtils.i(TAG, "ration " + ratio + ", param " + params.width + ", " + params.height);
                mFLMain.setBackgroundResource(R.color.transparent);
                restartPreview();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mViewBottomMask.setAnimation(bottomMaskAnim);
        mViewBottomMask.startAnimation(bottomMaskAnim);
    }

    /**
     * Pauses the preview and queues the animoji helper's destroy on the preview's GL thread. In
     * animoji mode it re-shows the camera mask through the main handler.
     */
    @Override
    public void closeCamera() {
        LogUtils.i("AnimojiUtils", "CameraRecordFragment closeCamera");
        pauseCamera();
        try {
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mAnimojiUtils.destroy();
                    LogUtils.i("AnimojiUtils", "CameraRecordFragment closeCamera " + Thread.currentThread());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mIsAnimojiMode.get()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mViewCameraMask.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * 页面已resume时打开相机，否则300ms后重试
     */
    @Override
    public void openCamera() {
        // Opens only after onResume. Until then it retries every 300 ms for as long as mIsResume
        // stays false.
        LogUtils.i(TAG, "CameraRecordFragment openCamera");
        if (mIsResume) {
            resumeCamera();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCamera();
                }
            }, 300);
        }
    }

    @Override
    public boolean canSwitch() {
        // A switch is allowed only with no panel open and no recording, countdown or switch in
        // progress.
        return canSwitchCamera();
    }

    /**
     * Pausing first is needed because resumeCamera returns early while the open flag is set. The
     * SenseMe environment is flagged for reset in between, so it rebuilds for the new preview.
     */
    private void restartPreview() {
        pauseCamera();
        mSenseMeUtils.setIsNeedResetSenseEnv(true);
        LogUtils.i(TAG, "mSenseMeUtils.setIsNeedResetSenseEnv(true);");
        resumeCamera();
    }

    /**
     * Applies the current ratio without animation and sizes the bottom mask. Example on 1080 x
     * 2340: 3:4 gives a 1440 px preview and a 900 px mask, and 1:1 gives 2340 - top mask - 1080.
     * Full screen leaves the mask height unchanged. In the locked 1:1 mode the ratio icon is
     * greyed.
     */
    private void changeRatioSize() {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAspectFrameLayout.getLayoutParams();
        params.width = ScreenUtils.getScreenWidthPx();

        switch (mPreviewSize) {
            case 0:
                params.height = (int) (ScreenUtils.getScreenWidthPx() * (4.0 / 3));
                params.topMargin = 0;
                mAspectFrameLayout.setAspectRatio(0.75);//4:3
                mViewBottomMask.getLayoutParams().height = ScreenUtils.getScreenHeightPx() - params.height;
                mViewBottomMask.requestLayout();

                mCameraRatioIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_fun_43));
                break;
            case 1:
                // 1:1的比例距离顶部mTopMaskHeight
                params.height = ScreenUtils.getScreenWidthPx();
                params.topMargin = mTopMaskHeight;
                mAspectFrameLayout.setAspectRatio(1.0);//1:1
                mViewBottomMask.getLayoutParams().height = ScreenUtils.getScreenHeightPx() - mTopMaskHeight - ScreenUtils.getScreenWidthPx();
                mViewBottomMask.requestLayout();
                mCameraRatioIv.setBackgroundDrawable(getResources().getDrawable(mCameraMode == CAMERA_MODE_EFFECT_1_1 ? R.drawable.ico_fun_11_grey : R.drawable.ico_fun_11));
                break;
            case 2:
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.topMargin = 0;
                mAspectFrameLayout.setAspectRatio(0.5625);//9:16
                mCameraRatioIv.setBackgroundDrawable(getResources().getDrawable(R.drawable.ico_fun_full));
                break;
        }
        mStickerMenu.changeViewPagerBg(mPreviewSize);
        mAspectFrameLayout.setLayoutParams(params);

        resetFilterAndStickerButtonPosition(mPreviewSize);
    }

    // 3:4 -> 1:1 -> 16:9 -> 3:4 循环切换
    private int getNextPreviewSize(int size) {
        // Values outside 0..2 are returned unchanged.
        switch (size) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 0;
        }
        return size;
    }

    /**
     * Read by initRatioSize, isEffectNomalMode and ratio clicks.
     */
    private int mCameraMode = CAMERA_MODE_NORMAL;


    /**
     * Values outside the mode range, such as 7 or -1, become CAMERA_MODE_NORMAL. Animoji mode also
     * turns animoji on.
     */
    public void setCameraMode(int cameraMode) {
        this.mCameraMode = cameraMode;
        if (mCameraMode > CAMERA_MODE_ANIMOJI) {
            mCameraMode = CAMERA_MODE_NORMAL;
        }
        if (mCameraMode < CAMERA_MODE_NORMAL) {
            mCameraMode = CAMERA_MODE_NORMAL;
        }
        if (mCameraMode == CAMERA_MODE_ANIMOJI) {
            resetAnimojiMode(true);
        }
    }

    /**
     * Sets the animoji flag and reports animoji use on entry. The SenseMe functions are switched
     * off in animoji and back on outside it; the helper may still be null when this is called from
     * setCameraMode before init.
     */
    private void resetAnimojiMode(boolean isAnimoji) {
        if (isAnimoji) {
            mIsAnimojiMode.set(true);
            DauHelper.getInstance().uploadAnimojiDau();
        } else {
            mIsAnimojiMode.set(false);
        }

        if (mSenseMeUtils != null) {
            mSenseMeUtils.resetSenseMeFunction(!isAnimoji);
        }
    }

    private int mCameraRecordType = TYPE_ANIMOJI_RECORD_NORMAL;

    /**
     * Must be set before init for the 30 s character limit to reach the recorder.
     */
    public void setAnimojiType(int type) {
        mCameraRecordType = type;
    }

    /**
     * Set when a ratio, lens or mode switch begins and cleared when its restart returns. While it
     * is set, further switch, ratio and mode requests are refused.
     */
    private boolean mIsCameraSwitching = false;

    /**
     * Detection callbacks from the SenseMe helper, ignored in animoji. compareAndSet(!hasTarget,
     * hasTarget) succeeds only on a change. For example, stored true and reported false updates
     * the tip once; a second false report fails and does nothing.
     */
    private SenseMeUtils.STListener mSTListener = new SenseMeUtils.STListener() {
        @Override
        public void hasTarget(final int type, boolean hasTarget) {
            //动漫模式不需要识别
            if (!mIsAnimojiMode.get()) {
                if (mHasTarget.compareAndSet(!hasTarget, hasTarget)) {
                    if (mSenseMeUtils.getStikerState()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                resetStickerRemindView(type, mHasTarget.get());
                            }
                        });
                    }
                }
            }
        }

        @Override
        public void cancelSticker() {
            mHandler.removeCallbacks(mEffectNoFaceRunnable);
            resetStickerRemindView(0, true);

        }

        @Override
        public void onFodderItemSelected(int type) {
            switch (type) {
                case 1:
                    if (!showActiveTips(mSenseMeUtils.getTriggerAction())) {
                        resetStickerRemindView(1, mHasTarget.get());
                    }
                    break;
                case 2:
                    resetStickerRemindView(2, mHasTarget.get());
                    break;
                case 3:
                    boolean hide = mCameraType != CameraType.FRONT;
                    resetStickerRemindView(3, hide);
                    break;
            }
        }
    };

    /**
     * Lets the sticker helper stop a sticker-photo recording, but only once onProgress has
     * reported at least 1 s. Returns whether it stopped.
     */
    private SenseMeUtils.TakeStickerVideoCallback mTakeStickerVideoCallback = new SenseMeUtils.TakeStickerVideoCallback() {
        @Override
        public boolean onStickerRecording(boolean needStop) {
            boolean canStop = false;
            LogUtils.i(TAG, "onStickerRecording canStop " + needStop + ", mRecordProgress " + mRecordProgress);
            if (needStop && mRecordProgress >= DEFAULT_MIN_RECORDING_TIME) {
                canStop = true;
                stopAndSave();
            }
            return canStop;
        }
    };

    /**
     * Runs after layout through post, so the real sizes are known. The sticker menu fills the
     * space below the square preview: for example, 2200 - 1080 - 150 = 970 px.
     */
    private void initParams() {
        mTopMaskHeight = getResources().getDimensionPixelSize(R.dimen.camera_top_mask_1_1);
        if (mFLMain != null) {
            mFLMain.post(new Runnable() {
                @Override
                public void run() {
                    mWidth = mFLMain.getWidth();
                    mHeight = mFLMain.getHeight();
                    mStickerHeight = mHeight - mWidth - mTopMaskHeight;
                    if (mStickerMenu != null) {
                        FrameLayout.LayoutParams stickerMenuParams = (FrameLayout.LayoutParams) mStickerMenu.getLayoutParams();
                        stickerMenuParams.height = mStickerHeight;
                        mStickerMenu.setLayoutParams(stickerMenuParams);
                    }
                }
            });
        }
    }

    /**
     * Animoji uses white masks and background, effect mode uses black. It returns early before the
     * views exist.
     */
    private void changeMaskBackground(boolean isAnimoji) {
        if (mViewGlobalMask == null || mFLMain == null) {
            return;
        }
        if (isAnimoji) {
            mViewGlobalMask.setBackgroundResource(R.color.white);
            mFLMain.setBackgroundResource(R.color.white);
            mViewCameraMask.setBackgroundResource(R.color.white);
        } else {
            mViewGlobalMask.setBackgroundResource(R.color.black);
            mFLMain.setBackgroundResource(R.color.black);
            mViewCameraMask.setBackgroundResource(R.color.black);
        }

    }

    public void setDialogText(String dialogText) {
        mSendDialogText = dialogText;
    }

    /**
     * Same conditions canSwitch reports to the host.
     */
    private boolean canSwitchCamera() {
        return mShowMode == SHOW_NORMAL && !mIsRecording && !mIsCountdown && !mIsCameraSwitching;
    }

    /**
     * Counts down one step per second by re-scheduling itself. With 3 it shows 3, then 2 after 1
     * s, then 1 after 2 s, and after 3 s hides the text and takes the photo or starts the video.
     */
    private void startDelayRecord(final int num, final boolean isTakePic) {
        mIsCountdown = true;
        mTimerTv.setText(Integer.toString(num));
        mTimerTv.setVisibility(View.VISIBLE);
        Observable.timer(1000L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        int n = num - 1;
                        if (n > 0) {
                            startDelayRecord(n, isTakePic);
                        } else {
                            mTimerTv.setVisibility(View.GONE);
                            mIsCountdown = false;
                            if (isTakePic) {
                                takePicture();
                            } else {
                                preStartRecord();
                                AnalyticsTracker.onEvent(getActivity(), "record_takevideo", null);
                            }
                        }

                    }
                });
    }

    /**
     * Shows or hides flash, ratio and timer; the lens switch is left alone.
     */
    private void resetCameraTitleOperateWithOutSwitch(boolean isShow) {
        if (isShow) {
            mCameraFlashIv.setVisibility(View.VISIBLE);
            mCameraRatioIv.setVisibility(View.VISIBLE);
            mTimerIv.setVisibility(View.VISIBLE);
        } else {
            mCameraFlashIv.setVisibility(View.GONE);
            mCameraRatioIv.setVisibility(View.GONE);
            mTimerIv.setVisibility(View.GONE);
        }
    }

    /**
     * Re-posts itself on the main handler for as long as recording continues, with no sticker
     * photo running, setting progress to elapsed times 100 over the limit. Example: 2500 ms of a
     * 10000 ms limit gives 25. stopAndSave and onError also remove it.
     */
    private Runnable mRecordProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDonutProgress != null && !mIsTakePictureWithSticker.get() && mIsRecording) {
                float progress = (System.currentTimeMillis() - mTimeStartRecord) * 100f
                        / (mCameraRecordType == TYPE_ANIMOJI_RECORD_CHARACTER ? DEFAULT_CHANGE_ANIMOJI_MAX_RECORDING_TIME : DEFAULT_MAX_RECORDING_TIME);
                mDonutProgress.setProgress(progress);
                mHandler.post(this);
            }
        }
    };
    /**
     * Shows the busy indicator and asks the recorder for a photo; onPictureBack delivers the
     * bitmap.
     */
    private Runnable mTakePhotoRunnable = new Runnable() {
        @Override
        public void run() {
            if (mAliyunIRecorder != null) {
                updateTakePhotoState(true);
                mAliyunIRecorder.takePhoto(true);

                AnalyticsTracker.onEvent(getActivity(), "record_takephoto", null);
            }
        }
    };
    /**
     * Unmutes, starts the recorder, stamps the start time and begins ring updates. Exceptions are
     * logged so a failed start does not crash.
     */
    private Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                mAliyunIRecorder.setMute(false);
                mAliyunIRecorder.startRecording();
                mTimeStartRecord = System.currentTimeMillis();
                mHandler.post(mRecordProgressRunnable);
                LogUtils.e(TAG, "start record " + mTimeStartRecord);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(TAG, e.toString());
            }
        }
    };

    /**
     * Hides the tip, or shows a reminder for the type. Type 1 shows the face reminder only when
     * the trigger action is 0x01 and otherwise returns without changing anything. The object tip
     * (type 3) hides after 2 s; the others dim after 2 s.
     */
    private void resetStickerRemindView(int type, boolean isHide) {
        mHandler.removeCallbacks(mTipsRunnable);

        if (isHide) {
            mLLTips.setVisibility(View.INVISIBLE);
        } else {
            switch (type) {
                case 1:
                    if (mSenseMeUtils.getTriggerAction() == 0x01) {
                        mIVTips.setImageResource(R.drawable.icon_face_detect_fail);
                        mTVTips.setText(R.string.senseme_face_remind);
                    } else {
                        return;
                    }
                    break;
                case 2:
                    mIVTips.setImageResource(R.drawable.icon_face_detect_fail);
                    mTVTips.setText(R.string.senseme_body_remind);
                    break;
                case 3:
                    mIVTips.setImageBitmap(null);
                    mTVTips.setText(R.string.senseme_object_remind);
                    break;
            }

            mLLTips.setVisibility(View.VISIBLE);
            mLLTips.setAlpha(1);
            mHandler.removeCallbacks(mTipsRunnable);
            mHandler.removeCallbacks(mEffectNoFaceRunnable);
            if (type == 3) {
                mHandler.postDelayed(mTipsRunnable, 2000);
            } else {
                mHandler.postDelayed(mEffectNoFaceRunnable, 2000);
            }
        }
    }

    /**
     * Applies the mode's background colours, ring colour and operation buttons together.
     */
    private void initViewState(boolean isAnimoji) {
        changeMaskBackground(isAnimoji);
        changeProgressColor(isAnimoji, false);
        changeOperateViewStatus(isAnimoji);
    }

    /**
     * Animoji uses its own colour without shadow. Otherwise the colour shows whether recording is
     * running, with a shadow.
     */
    private void changeProgressColor(boolean isAnimoji, boolean isRecording) {
        if (isAnimoji) {
            mDonutProgress.setUnfinishedStrokeColor(mRecordingUnfinishAnimojiColor);
            mDonutProgress.setShadowState(false);
        } else {
            if (isRecording) {
                mDonutProgress.setUnfinishedStrokeColor(mRecordingUnfinishColor);
            } else {
                mDonutProgress.setUnfinishedStrokeColor(mUnRecordingColor);
            }
            mDonutProgress.setShadowState(true);
        }
    }

    /**
     * Animoji hides the title bar and the sticker and filter buttons; the animoji-change button
     * follows the record type.
     */
    private void changeOperateViewStatus(boolean isAnimoji) {
        if (isAnimoji) {
            mCameraTitleRl.setVisibility(View.GONE);
            mIVSticker.setVisibility(View.GONE);
            mIVFilter.setVisibility(View.GONE);
        } else {
            mCameraTitleRl.setVisibility(View.VISIBLE);
            mIVSticker.setVisibility(View.VISIBLE);
            mIVFilter.setVisibility(View.VISIBLE);
        }
        showAnimojiChangeViewStatus(isAnimoji);
    }

    /**
     * Loads the dimensions that resetFilterAndStickerButtonPosition needs; initRatioSize calls it
     * before the first placement.
     */
    private void initFilterAndStickerButtonPosition() {
        mFilterAndStickerBottomMargin = getResources().getDimensionPixelSize(R.dimen.camera_filter_sticker_bottom_margin);
        mFilterExtraMarginWhen43 = getResources().getDimensionPixelSize(R.dimen.camera_filter_sticker_extra_margin);
        mFilterMinMargin = getResources().getDimensionPixelSize(R.dimen.camera_filter_min_distance_to_pbar);
        mProgressWidth = getResources().getDimensionPixelSize(R.dimen.camera_progress_width);
        mProgressBottomMargin = getResources().getDimensionPixelSize(R.dimen.camera_progress_bottom_margin);
    }

    /**
     * 4:3需要显示在上方，因为屏幕长度不够
     */
    private void resetFilterAndStickerButtonPosition(final int previewRatio) {
        // Before layout params exist, the call retries itself through post until they do.
        if (mIVFilter.getLayoutParams() == null) {
            // 布局参数未就绪时延后处理
            mIVFilter.post(new Runnable() {
                @Override
                public void run() {
                    resetFilterAndStickerButtonPosition(previewRatio);
                }
            });
        } else {
            switch (previewRatio) {
                case 0:
                    // In 3:4 the buttons sit above the preview's bottom edge plus the extra
                    // margin, but never closer than the minimum to the record button. Example on
                    // 1800 x 1080: 1800 - 1440 + 20 = 380. With a 250 px button and 100 px margin,
                    // the distance is 380 - 350 = 30, below a 40 px minimum, so the margin becomes
                    // 350 + 40 = 390.
                    int mTopMaskHeight = (int) (ScreenUtils.getScreenWidthPx() * (4.0 / 3));
                    int stickerLeftInScreen = SystemUtils.getScreenHeight() - mTopMaskHeight + mFilterExtraMarginWhen43;
                    int stickerLeftWithOutMask = SystemUtils.getScreenHeight() - (mProgressWidth + mProgressBottomMargin);
                    int distanceToPbar = stickerLeftInScreen - (SystemUtils.getScreenHeight() - stickerLeftWithOutMask);
                    if (distanceToPbar < mFilterMinMargin) {
                        stickerLeftInScreen = SystemUtils.getScreenHeight() - stickerLeftWithOutMask + mFilterMinMargin;
                    }
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIVFilter.getLayoutParams();
                    params.bottomMargin = stickerLeftInScreen;
                    mIVFilter.setLayoutParams(params);
                    FrameLayout.LayoutParams stickerParam = (FrameLayout.LayoutParams) mIVSticker.getLayoutParams();
                    stickerParam.bottomMargin = stickerLeftInScreen;
                    mIVSticker.setLayoutParams(stickerParam);
                    break;
                case 1:
                case 2:
                    params = (FrameLayout.LayoutParams) mIVFilter.getLayoutParams();
                    params.bottomMargin = mFilterAndStickerBottomMargin;
                    mIVFilter.setLayoutParams(params);
                    stickerParam = (FrameLayout.LayoutParams) mIVSticker.getLayoutParams();
                    stickerParam.bottomMargin = mFilterAndStickerBottomMargin;
                    mIVSticker.setLayoutParams(stickerParam);
                    break;
            }
        }
    }

    /**
     * True when the touch lies outside the view's own bounds, or when the view is null. Example: a
     * 200 x 200 button with the finger at x = -10 gives true.
     */
    private boolean isLeftViewZone(View view, MotionEvent event) {
        if (view == null) {
            return true;
        }
        float width = view.getWidth();
        float height = view.getHeight();
        float x = event.getX();
        float y = event.getY();
        return x < 0 || y < 0 || x > width || y > height;
    }

    /**
     * Acts only when the in or out state changes. Outside the button it shows the red
     * release-to-cancel hint. Back inside it shows the normal hint only while the first-time flag
     * is set, and hides it otherwise.
     */
    private void resetRecordHint(boolean isLeftZone) {
        if (isLeftZone != mIsFingerLeft) {
            if (isLeftZone) {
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
            mIsFingerLeft = isLeftZone;
        }
    }

    /**
     * 提示录制时间太短
     */
    private void showRecordTimeShortHint() {
        // Shown only in animoji, and hidden 2 s later.
        if (mIsAnimojiMode.get()) {
            mTVRecordHint.setVisibility(View.VISIBLE);
            mTVRecordHint.setText(R.string.faceunity_record_time_short);
            mTVRecordHint.setBackgroundResource(R.drawable.shape_faceunity_hint_red);
            mTVRecordHint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTVRecordHint.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }

    /**
     * Hides or restores the controls, ring and lens switch around a finished capture. The stored
     * flag lets onResume restore them after returning from the next screen.
     */
    private void handleRecordCompletedViewState(boolean isComplete) {
        if (isComplete) {
            updateViewByRecordState(true);
            mDonutProgress.setVisibility(View.GONE);
            mCameraSwitchIv.setVisibility(View.GONE);
        } else {
            updateViewByRecordState(false);
            mDonutProgress.setVisibility(View.VISIBLE);
            mCameraSwitchIv.setVisibility(View.VISIBLE);
        }
        mNeedResetViewWhenResume = isComplete;
    }

    /**
     * The animoji-change button appears only in animoji, for the normal and say-hello types.
     * Say-hello swaps its icon to help and hides the red point.
     */
    private void showAnimojiChangeViewStatus(boolean isAnimoji) {
        if (isAnimoji) {
            if (mCameraRecordType == TYPE_ANIMOJI_RECORD_NORMAL) {
                mFLChangeAnimoji.setVisibility(View.VISIBLE);
            } else if (mCameraRecordType == TYPE_ANIMOJI_RECORD_SAY_HELLO) {
                mFLChangeAnimoji.setVisibility(View.VISIBLE);
                mViewAnimojiChangeRed.setVisibility(View.GONE);
                ImageView changeIcon = (ImageView) mFLChangeAnimoji.findViewById(R.id.fcr_change_animoji_icon);
                changeIcon.setImageResource(R.drawable.icon_animoji_help);

            } else {
                mFLChangeAnimoji.setVisibility(View.GONE);
            }
        } else {
            mFLChangeAnimoji.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the controls and shows an error toast on the UI thread, then unlocks the record
     * button.
     */
    private void resetTakePhotoOnFailure() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateTakePhotoState(false);
                Toast.makeText(RBApplication.getInstance(), "拍摄出错，请重试！", Toast.LENGTH_SHORT).show();
            }
        });
        mIsCanTouchPBar.set(true);
    }

    public boolean isAnimoji() {
        return mIsAnimojiMode.get();
    }

    /**
     * Also resets mRecordProgress, so the next sticker photo's 1 s check starts from zero, and
     * dismisses the progress dialog.
     */
    private void clearTakePictureWithSticker() {
        mIsTakePictureWithSticker.set(false);
        mSenseMeUtils.setIsTakePictureWithSticker(false);
        mRecordProgress = 0;
        mDialog.dismiss();

    }

    /**
     * 录制回调上报的当前录制时长
     */
    private volatile long mRecordProgress;


    /**
     * Registered here and unregistered in onDestroyView.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }


    /**
     * Only stores the pushed width. It takes effect at the next resumeCamera that actually starts
     * the preview.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewSizeEvent(CameraParamsChangedEvent event) {
        DEFAULT_PREVIEW_WIDTH_PUSH = CameraParamsManager.getInstance().getPreviewWidth();
        LogUtils.e(TAG, "onPreviewSizeEvent " + DEFAULT_PREVIEW_WIDTH_PUSH);
    }

    /**
     * Set at the start of onDestroyView.
     */
    private volatile boolean mIsNeedDestory = false;
}
