/*
 * Renders a FaceUnity animoji avatar onto camera frames and keeps the no-face hint, mask and
 * record-button views in step with face tracking. The render thread calls processAnimoji once per
 * frame. After enableAnimoji, the first call runs init, which selects the current character and
 * queues a create request on a background HandlerThread. That thread reads the bundle bytes,
 * creates the item, and publishes the handle through mNewItem and mNeedChangeAnimojiItem. A later
 * frame then sets the item's parameters, swaps it into mEffectItem and mItemsArray[1], and
 * destroys the old handle. Tracking changes are posted to the UI thread, and destroy and
 * exitThread tear down the SDK state and the thread.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.AssetManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.bean.CharacterItemBean;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.FaceUnityMananger;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.faceunity.wrapper.faceunity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class AnimojiUtils {

    private String TAG = "AnimojiUtils";

    /**
     * Message code for CreateItemHandler; onEffectItemSelected removes any pending copy before
     * sending, so at most one create request waits in the queue.
     */
    private final int HANDLE_CREATE_ITEM = 1;
    private int DEFAULT_ITEM_SIZE = 1036;

    private AssetManager mAssetManager;

    private HandlerThread mCreateItemThread;
    private Handler mCreateItemHandler;
    private WeakReference<Activity> mActivityWeak;


    // 道具句柄
    private boolean mUseBeauty = false;
    private int mFaceBeautyItem = 0;
    /**
     * Handle of the animoji item being drawn; while it is 0 or less, processAnimoji returns the
     * input texture unchanged.
     */
    private volatile int mEffectItem = 0;
    private int mGestureItem = 0;
    private int mFxaaItem = 0;
    /**
     * Built from the field values at construction, so every slot starts at 0; the code writes both
     * the int field and its slot (0 beauty, 1 effect, 3 fxaa) whenever a handle changes.
     */
    private volatile int[] mItemsArray = {mFaceBeautyItem, mEffectItem, mGestureItem, mFxaaItem};

    private CharacterItemBean mCharacterItem;

    private int mCurrentCameraType = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Set when a create request is queued and cleared by the create thread when it finishes or
     * hits an IOException; while it is set, new selections are dropped.
     */
    private volatile AtomicBoolean mIsCreatingEffectItem = new AtomicBoolean(false);
    private boolean mIsNeedEffectItem = true;

    //无人脸状态文字及图标
    private ImageView mIVNoFaceRect;
    private TextView mTVNoFace;
    private View mViewMask;
    private View mViewRecordHint;
    private Animation mAnimation;

    /**
     * Handle made on the create thread that the render thread has not installed yet; it is only
     * read after mNeedChangeAnimojiItem has been seen true.
     */
    private volatile int mNewItem;


    private Runnable setDonutProgressNofaceStateTask;
    private DonutProgress mDonutProgress;

    /**
     * -1 means unknown, so the next handleFaceRect call always differs from it and repaints the
     * UI; 0 means fuIsTracking reported no face.
     */
    private volatile int mFaceTrackingStatus = -1;
    private int mSystemErrorStatus = 0;
    private volatile AtomicBoolean mIsInAvatarMode = new AtomicBoolean(false);

    /**
     * Frame counter passed to fuAvatarToTexture, advanced once per drawn frame and reset to 0 by
     * destroy.
     */
    private volatile int mFrameId = 0;

    private String mDefaultEffectName;

    private volatile AtomicBoolean mIsInit = new AtomicBoolean(false);

    /**
     * Reused per-frame buffers that drawAvatar zeroes and refills from fuGetFaceInfo; their
     * lengths are the sizes handed to the SDK.
     */
    private float[] mExpressionData = new float[46];
    private float[] mRotationData = new float[4];
    private float[] mPupilPosData = new float[2];
    private float[] mRotationModeData = new float[1];
    private boolean mIsAnimoji = true;
    /**
     * Mirrors whether the mask is meant to be shown, so handleMask posts UI work only when the
     * wanted state changes.
     */
    private volatile boolean mIsMaskShow = false;

    /**
     * Held around checks of mEffectItem in processAnimoji and in the UI runnable that shows the
     * record hint.
     */
    private Object mCreateItemLock = new Object();
    /**
     * Gate set by enableAnimoji; until it is true, processAnimoji passes frames through without
     * initialising.
     */
    private AtomicBoolean mInitSwitch = new AtomicBoolean(false);
    /**
     * Makes the check-then-init in processAnimoji and the reset in destroy exclusive of each
     * other.
     */
    private Object mInitLock = new Object();
    private boolean mIsRecording = false;
    /**
     * Set by the create thread and consumed with getAndSet(false), so each new handle is installed
     * by one frame only.
     */
    private AtomicBoolean mNeedChangeAnimojiItem = new AtomicBoolean(false);
    private byte[] mFuImgNV21Bytes;
    private boolean mNeedShowRecordHint;
    private int mProgressInnerButtonColor;
    private int mProgressNoFaceInnerButtonColor;

    public void setNoFaceView(ImageView ivNoFaceRect, TextView tvNoFace, View viewMask) {
        mIVNoFaceRect = ivNoFaceRect;
        mTVNoFace = tvNoFace;
        mViewMask = viewMask;
        if (mViewMask != null) {
            // Records whether the mask starts visible, so the first handleMask(false) fades it
            // only if it is actually shown.
            mIsMaskShow = mViewMask.getVisibility() == View.VISIBLE;
        }
    }

    public void setAnimojiRecordHintView(View viewRecordHint) {
        mViewRecordHint = viewRecordHint;
    }

    public void setRecordButton(DonutProgress donutProgress) {
        mDonutProgress = donutProgress;
    }

    public void resetFaceTrackingStatus() {
        // mDonutProgress is dereferenced here, so setRecordButton must have been called first.
        mFaceTrackingStatus = -1;
        mDonutProgress.post(setDonutProgressNofaceStateTask);
    }

    /**
     * Starts the create thread at construction; it keeps running until exitThread quits its
     * looper.
     */
    public AnimojiUtils(Activity activity) {
        mAssetManager = activity.getAssets();
        mCreateItemThread = new HandlerThread("CreateItemThread");
        mCreateItemThread.start();
        mCreateItemHandler = new CreateItemHandler(mCreateItemThread.getLooper());
        mActivityWeak = new WeakReference<>(activity);
        mAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_animoji_no_face);
        mNeedShowRecordHint = PreferenceUtils.getInstance().getBoolean("key_need_show_animoji_record_hint", true);
        // Both button colours are resolved once here and reused by the UI runnables.
        mProgressInnerButtonColor = ContextCompat.getColor(mActivityWeak.get(), R.color.animoji_camera_inner_button_color);
        mProgressNoFaceInnerButtonColor = ContextCompat.getColor(mActivityWeak.get(), R.color.animoji_camera_button_color);
        setDonutProgressNofaceStateTask = new Runnable() {
            @Override
            public void run() {
                if (mDonutProgress != null) {
                    mDonutProgress.setInnerButtonColor(mProgressNoFaceInnerButtonColor);
                }
            }
        };
    }

    public void enableAnimoji() {
        mInitSwitch.set(true);
    }

    private void init() {
        // getAndSet makes initFaceUnity run once per init cycle; destroy clears the flag so a
        // later frame can initialise again.
        if (!mIsInit.getAndSet(true)) {
            LogUtils.i(TAG, "animojiUnits init");
            initFaceUnity();
        }
    }

    /**
     * 初始化 new FU
     */
    private void initFaceUnity() {
        // Any exception is printed and swallowed, and mIsInit stays true, so a failed init is not
        // retried until destroy resets it.
        LogUtils.i(TAG, "initFaceUnity");
        try {
            //初始化FaceUnity
            FaceUnityMananger.getInstance().init(mAssetManager);
            //初始化默认道具
            if (mUseBeauty) {
                mFaceBeautyItem = FaceUnityMananger.getInstance().openUserBeauty(mAssetManager);
                mItemsArray[0] = mFaceBeautyItem;
            }
            mFxaaItem = FaceUnityMananger.getInstance().getFxaaItem();
            mItemsArray[3] = mFxaaItem;

            CharacterItemBean characterItem = getOriginalEffect();
            // mCharacterItem is null on a fresh or destroyed instance, so the equality check
            // passes and a create request is queued.
            onEffectItemSelected(characterItem);
            LogUtils.i(TAG, "initFaceUnity " + characterItem.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前的道具
     */
    private CharacterItemBean getOriginalEffect() {
        return CharacterManager.getInstance().getCurrentCharacter();
    }

    /**
     * 选中道具，在后台线程创建道具
     *
     * @param characterName 道具实体
     * @return 是否开始切换道具
     */
    private boolean onEffectItemSelected(CharacterItemBean characterName) {
        boolean ret = false;
        // 切换贴纸
        if (characterName != null && !characterName.equals(mCharacterItem) && !mIsCreatingEffectItem.get()) {
            mIsCreatingEffectItem.set(true);
            mCharacterItem = characterName;
            mCreateItemHandler.removeMessages(HANDLE_CREATE_ITEM);
            mCreateItemHandler.sendEmptyMessage(HANDLE_CREATE_ITEM);
            mIsNeedEffectItem = true;
            ret = true;
            LogUtils.i(TAG, "onEffectItemSelected ");
        }
        return ret;
    }

    /**
     * Called per frame on the GL thread; the first frame after enableAnimoji only triggers init,
     * and frames return texId until an effect item is installed.
     */
    public int processAnimoji(int texId, byte[] fuImgNV21Bytes, int mImageWidth,
                              int mImageHeight, int orientation) {
        LogUtils.i(TAG, "processAnimoji width " + mImageWidth + ", height " + mImageHeight);
        synchronized (mInitLock) {
            if (!mInitSwitch.get()) {
                return texId;
            }
            if (!mIsInit.get()) {
                init();
                return texId;
            }
        }

        // Installs a freshly created item on this thread; for example, with old handle 5 and new
        // handle 7, the parameters are set on 7, slot 1 and mEffectItem become 7, and 5 is
        // destroyed.
        if (mNeedChangeAnimojiItem.getAndSet(false)) {
            int tmp = mNewItem;
            // tmp is reused to hold the outgoing handle so it can be destroyed after the swap.
            if (tmp > 0) {
                tmp = mItemsArray[1];
                LogUtils.i(TAG, "tmp " + tmp);
                faceunity.fuItemSetParam(mNewItem, "isAndroid", 1.0);
                // The rotation angle depends on the facing: 90 for the front camera, 270 for the
                // back.
                if (mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    faceunity.fuItemSetParam(mNewItem, "rotationAngle", 90.0);
                } else {
                    faceunity.fuItemSetParam(mNewItem, "rotationAngle", 270.0);
                }
                faceunity.fuItemSetParam(mNewItem, "{\"thing\":\"<global>\",\"param\":\"fixed_y\"}", -40);
                mItemsArray[1] = mEffectItem = mNewItem;
                if (tmp != 0) {
                    faceunity.fuDestroyItem(tmp);
                }
            }
        }

        synchronized (mCreateItemLock) {
            // With no item yet the frame passes through and the mask stays; once an item exists
            // the mask is faded out.
            if (mEffectItem <= 0) {
                return texId;
            }
            handleMask(false);
        }

        // fuIsTracking is read before this frame's fuTrackFace in drawAvatar, so the UI reflects
        // the previous frame's tracking result.
        handleFaceRect(faceunity.fuIsTracking());

        int error = faceunity.fuGetSystemError();
        // Only remembered; nothing else here reads the stored error.
        if (error != mSystemErrorStatus) {
            mSystemErrorStatus = error;
        }

        // A null or empty NV21 buffer returns the input texture, because tracking needs the image
        // bytes.
        if (fuImgNV21Bytes == null || fuImgNV21Bytes.length == 0) {
            return texId;
        } else {
            mFuImgNV21Bytes = fuImgNV21Bytes;
        }

        // 后置摄像头需要上下翻转
        int flags = 1;
        flags |= mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? 0
                : 32;

        // In avatar mode the default rotation mode is 1 for the front camera and 3 for the back.
        if (mIsInAvatarMode.get()) {
            faceunity.fuItemSetParam(mEffectItem, "default_rotation_mode",
                    mCurrentCameraType == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 3);
        }

        return drawAvatar(fuImgNV21Bytes, mImageWidth, mImageHeight, orientation);
    }

    /**
     * Tracks face 0 in the NV21 image, zeroes each buffer before reading it so values from an
     * earlier face do not linger, then renders the effect and fxaa items into a texture.
     */
    int drawAvatar(byte[] imgData, int imgWidth, int imgHeight, int orientation) {
        faceunity.fuTrackFace(imgData, 0, imgWidth, imgHeight);

        Arrays.fill(mRotationData, 0.0f);
        faceunity.fuGetFaceInfo(0, "rotation", mRotationData);
        Arrays.fill(mExpressionData, 0.0f);
        faceunity.fuGetFaceInfo(0, "expression", mExpressionData);
        Arrays.fill(mPupilPosData, 0.0f);
        faceunity.fuGetFaceInfo(0, "pupil_pos", mPupilPosData);
        Arrays.fill(mRotationModeData, 0.0f);
        faceunity.fuGetFaceInfo(0, "rotation_mode", mRotationModeData);

        int isTracking = faceunity.fuIsTracking();
        // When no face is tracked, rotation slot 3 is forced to 1, and the rotation mode comes
        // from the device orientation by integer division: 90 gives (360-90)/90 = 3, 270 gives 1
        // and 0 gives 4.
        if (isTracking <= 0) {
            mRotationData[3] = 1.0f;
        }
        if (isTracking <= 0) {
            mRotationModeData[0] = (360 - orientation) / 90;
        }

        LogUtils.i(TAG, "mEffectItem " + mEffectItem + ", " + mFxaaItem);
        // mFrameId++ passes the current count and then advances it.
        return faceunity.fuAvatarToTexture(mPupilPosData, mExpressionData, mRotationData, mRotationModeData,
                0, imgWidth,
                imgHeight, mFrameId++, new int[]{mEffectItem, mFxaaItem},
                isTracking);
    }


    public void destroy() {
        // Does nothing unless initialised; it also clears mInitSwitch, so enableAnimoji must be
        // called again before frames are processed.
        if (mIsInit.get()) {
            LogUtils.i(TAG, "animojiUtils destroy");
            mFrameId = 0;

            FaceUnityMananger.getInstance().destroy();
            // Clearing the current character lets the next init queue a create even for the same
            // character.
            mCharacterItem = null;

            synchronized (mInitLock) {
                mInitSwitch.set(false);
                mIsInit.set(false);
            }
            mFaceTrackingStatus = -1;
            mItemsArray[1] = 0;
            mEffectItem = 0;
            // Marks the mask as shown, so the next frame with an item runs the fade-out again.
            mIsMaskShow = true;
        }
    }

    /**
     * 处理人脸识别状态
     */
    private void handleFaceRect(final int isTracking) {
        // When the activity is gone the status is left unchanged, so the transition is retried on
        // a later frame.
        if (mActivityWeak.get() == null || mActivityWeak.get().isFinishing()) {
            return;
        }
        // UI work is posted only on a tracking transition, not on every frame.
        if (isTracking != mFaceTrackingStatus) {
            mActivityWeak.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e(TAG, "isTracking " + isTracking);
                    if (mIsAnimoji) {
                        // 0 means no face; any other value is treated as tracked.
                        if (isTracking == 0) {
                            if (mIVNoFaceRect != null) {
                                mIVNoFaceRect.setVisibility(View.VISIBLE);
                                mIVNoFaceRect.startAnimation(mAnimation);
                            }
                            if (mTVNoFace != null) {
                                mTVNoFace.setVisibility(View.VISIBLE);
                            }
                            if (mViewRecordHint != null) {
                                mViewRecordHint.setVisibility(View.GONE);
                            }
                            // The button is not switched to the no-face colour while recording.
                            if (!mIsRecording && mDonutProgress != null) {
                                mDonutProgress.setInnerButtonColor(mProgressNoFaceInnerButtonColor);
                            }
                        } else {
                            if (mTVNoFace != null) {
                                mTVNoFace.setVisibility(View.INVISIBLE);
                            }
                            if (mIVNoFaceRect != null) {
                                mIVNoFaceRect.clearAnimation();
                                mIVNoFaceRect.setVisibility(View.GONE);
                            }
                            // The hint appears only while the stored preference still asks for it
                            // and an effect item exists.
                            if (mNeedShowRecordHint && mViewRecordHint != null) {
                                synchronized (mCreateItemLock) {
                                    if (mEffectItem > 0) {
                                        mViewRecordHint.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            if (mDonutProgress != null) {
                                mDonutProgress.setInnerButtonColor(mProgressInnerButtonColor);
                            }
                        }
                    }
                }
            });

            // Updated on the calling thread right after posting, before the runnable has run.
            mFaceTrackingStatus = isTracking;
        }
    }

    /**
     * Hiding fades the mask out through startMaskAnim, while showing makes it visible at once.
     */
    private void handleMask(final boolean needMask) {
        if (mViewMask == null || mIsMaskShow == needMask) {
            return;
        }
        if (mActivityWeak.get() == null || mActivityWeak.get().isFinishing()) {
            return;
        }
        mActivityWeak.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(TAG, "needMask " + needMask);
                if (!needMask) {
                    startMaskAnim();
                } else {
                    mViewMask.setVisibility(View.VISIBLE);
                }
            }
        });
        mIsMaskShow = needMask;
    }

    public void setAnimojiMode(boolean isAnimoji) {
        LogUtils.i(TAG, "setAnimojiMode " + isAnimoji);
        mIsAnimoji = isAnimoji;
        // Leaving animoji mode hides the hint views and sets the status to 0; mViewRecordHint is
        // touched whenever the other two views are set.
        if (!mIsAnimoji) {
            if (mIVNoFaceRect != null && mTVNoFace != null) {
                mTVNoFace.setVisibility(View.GONE);
                mIVNoFaceRect.clearAnimation();
                mIVNoFaceRect.setVisibility(View.GONE);
                mViewRecordHint.setVisibility(View.GONE);
            }
            mFaceTrackingStatus = 0;
            if (mDonutProgress != null) {
                mDonutProgress.setInnerButtonState(false);
            }
        } else {
            // Entering the mode marks the mask as shown, so it fades again once an item exists;
            // mDonutProgress must already be set.
            mIsMaskShow = true;
            mDonutProgress.setInnerButtonState(true);
        }
    }

    private void startMaskAnim() {
        // Fades alpha from 1 to 0 over 500 ms with acceleration.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.f, 0.f);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mViewMask.setAlpha((float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is hidden and its alpha restored to 1, so a later
                // setVisibility(VISIBLE) shows it fully opaque.
                mViewMask.setVisibility(View.GONE);
                mViewMask.setAlpha(1.f);
            }
        });
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.start();
    }

    public void dismissRecordHint() {
        // Dismissing a visible hint saves false to preferences, so the hint stays hidden in later
        // sessions.
        if (mViewRecordHint.getVisibility() == View.VISIBLE) {
            mViewRecordHint.setVisibility(View.GONE);
            PreferenceUtils.getInstance().putBoolean("key_need_show_animoji_record_hint", false);
            mNeedShowRecordHint = false;
        }
    }

    public void setRecordingState(boolean isRecording) {
        mIsRecording = isRecording;
    }

    public boolean onTouchRecordBottom() {
        boolean isNoFaceDetected = false;
        boolean result = false;
        // A status of -1 (unknown) also counts as no face.
        if (mFaceTrackingStatus <= 0) {
            isNoFaceDetected = true;
        }
        if (isNoFaceDetected) {
            // The no-face text is replaced for 3000 ms and then restored to the undetected
            // message.
            mTVNoFace.setText(R.string.animoji_no_face_dont_record);
            mTVNoFace.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTVNoFace.setText(R.string.faceunity_undetected_text);
                }
            }, 3000);
        }
        // Returns true when no face is tracked or the mask is still marked as shown.
        if (isNoFaceDetected || mIsMaskShow) {
            result = true;
        }
        return result;
    }

    public void exitThread() {
        // Drops any pending create request, then quits the looper once the messages already due
        // have been handled.
        mCreateItemHandler.removeMessages(HANDLE_CREATE_ITEM);
        mCreateItemThread.quitSafely();
    }

    public boolean isBundleCreated() {
        // True once an effect handle is installed, whether by the render-thread swap or by the
        // create thread.
        return mEffectItem > 0;
    }

    /**
     * Runs on CreateItemThread, so bundle reading and item creation stay off the render and UI
     * threads.
     */
    private class CreateItemHandler extends Handler {

        public CreateItemHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogUtils.i(TAG, "CreateItemHandler msg " + msg + ", mCharacterItem " + mCharacterItem);
            switch (msg.what) {
                case HANDLE_CREATE_ITEM:
                    try {
                        if (mCharacterItem != null) {
                            LogUtils.i(TAG, "mCharacterItem.getName() " + mCharacterItem.getName());
                            // The name "none" sets the handle to 0 directly, so processAnimoji
                            // passes frames through from then on.
                            if (mCharacterItem.getName().equals("none")) {
                                mItemsArray[1] = mEffectItem = 0;
                            } else {
                                InputStream modelInputStream;
                                // Built-in bundles are opened from assets, other bundles from a
                                // file path.
                                if (mCharacterItem.isBuiltIn()) {
                                    modelInputStream = mAssetManager.open(mCharacterItem.getBundle());
                                } else {
                                    modelInputStream = new FileInputStream(mCharacterItem.getBundlePath());
                                }
                                // The whole bundle is read into a buffer sized by available() and
                                // handed to fuCreateItemFromPackage.
                                byte[] itemBuffer = new byte[modelInputStream.available()];
                                modelInputStream.read(itemBuffer);
                                modelInputStream.close();
                                int newItem = faceunity.fuCreateItemFromPackage(itemBuffer);
                                // The handle is stored before the flag is set, so the render
                                // thread sees a valid handle when it reads the flag.
                                mNewItem = newItem;
                                // 新道具在渲染线程中替换
                                mNeedChangeAnimojiItem.set(true);
                                LogUtils.i(TAG, "mEffectItem " + newItem);
                            }
                            // Cleared after a successful create or a "none" selection, which lets
                            // onEffectItemSelected accept the next character.
                            mIsCreatingEffectItem.set(false);
                            LogUtils.i(TAG, "CreateItemHandler end " + mEffectItem);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mIsCreatingEffectItem.set(false);
                    }
                    break;
                default:
            }
        }
    }
}
