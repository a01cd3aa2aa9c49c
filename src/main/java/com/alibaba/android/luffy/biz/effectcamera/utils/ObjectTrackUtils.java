/*
 * Tracks an object the user picks in camera frames with a native object tracker, and draws an
 * animated sticker over it. The sticker is a numbered PNG frame sequence, drawn into an offscreen
 * bitmap that a two-input filter combines with the camera texture. setObjectResource loads the
 * frames on a single-thread executor into a map keyed by file path. Touches on the overlay
 * SurfaceView move or pinch-scale the sticker, and lifting the finger marks a new target.
 * calculateObjectRect runs the tracker on NV21 data, sets that target when flagged and publishes
 * the output rect. objectTrack, on the texture thread, maps the latest rect to screen space and
 * draws; atomic flags and separate lock objects coordinate the two paths.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.collection.SimpleArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.android.luffy.biz.effectcamera.bean.StickerConfig;
import com.alibaba.android.luffy.biz.effectcamera.filter.GPUImageTwoInputFilter;
import com.alibaba.android.luffy.biz.effectcamera.glutils.STUtils;
import com.alibaba.android.luffy.biz.effectcamera.glutils.TextureRotationUtil;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.sensetime.stmobile.STCommon;
import com.sensetime.stmobile.STMobileObjectTrackNative;
import com.sensetime.stmobile.model.STRect;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class ObjectTrackUtils {
    private final String TAG = "ObjectTrackUtils";
    private final String PNG = ".png";
    public final static int MSG_DRAW_OBJECT_IMAGE_AND_RECT = 3;
    public final static int MSG_DRAW_OBJECT_IMAGE = 4;
    public final static int MSG_CLEAR_OBJECT = 5;
    /**
     * Message codes the main-thread handler switches on; the handler does nothing for
     * MSG_CLEAR_OBJECT and has no case for MSG_MISSED_OBJECT_TRACK.
     */
    public final static int MSG_MISSED_OBJECT_TRACK = 6;
    //基于750宽屏幕的宽度
    private final int TARGET_SCREEN_WIDTH = 750;


    private boolean mNeedObject = false;
    /**
     * Target chosen on screen, converted to image coordinates by setObjectTrackRect;
     * calculateObjectRect reads it only when mNeedSetObjectTarget is set.
     */
    private volatile Rect mTargetRect = new Rect();
    /**
     * Sticker position on the overlay, with y measured up from the bottom edge (see setIndexRect);
     * objectTrack overwrites it with the tracker result while tracking.
     */
    private volatile Rect mIndexRect = new Rect();
    /**
     * Set when a new target must be handed to the tracker; calculateObjectRect clears it after
     * calling setTarget.
     */
    private AtomicBoolean mNeedSetObjectTarget = new AtomicBoolean(false);
    /**
     * True only after the tracker has been given a target; objectTrack uses it to choose between
     * the tracker rect and mIndexRect.
     */
    private AtomicBoolean mIsObjectTracking = new AtomicBoolean(false);
    private int mScreenIndexRectWidth = 0;
    private int mTextureWidth;
    private int mTextureHeight;
    private int mDrawBmpWidth;
    private int mDrawBmpHeight;
    /**
     * Controls whether objectTrack passes the outline flag while not tracking: true after
     * resetIndexRect, otherwise whatever setIndexRect was last given.
     */
    private boolean mNeedShowRect = true;
    private STMobileObjectTrackNative mSTMobileObjectTrackNative;
    private Paint mPaint = new Paint();
    private SurfaceView mSurfaceViewOverlap;
    private GestureDetector mGestureDetector;
    private boolean mCanMove = false;
    private boolean mCanScale = false;
    private GPUImageTwoInputFilter mObjectFilter = null;
    /**
     * Offscreen ARGB bitmap the size of the overlay that drawBitmapToSurface paints and the filter
     * reads.
     */
    private Bitmap mBmpObjectFilter;
    private Object mIndexRectLock = new Object();

    //key -- value = 画中画地址 -- 画中画的bitmap
    private volatile SimpleArrayMap<String, Bitmap> mObjectBmpMaps = new SimpleArrayMap<>();
    private AtomicBoolean mIsInited = new AtomicBoolean(false);

    /**分辨率或者摄像机变化需要重新初始化，当分辨率改变的时候需要重新初始化 */
    private AtomicBoolean mNeedResetEnv = new AtomicBoolean(false);
    
    private volatile int mImageWidth;
    private volatile int mImageHeight;
    private volatile int mSurfaceWidth;
    private volatile int mSurfaceHeight;
    private volatile int mCameraID;
    private volatile float mScale;
    private volatile StickerConfig.ObjectConfig mObjectConfig;
    private volatile String mResLocalPath;
    private volatile STRect mOutputRect;
    /**
     * One-element output array the native tracker writes its score into; the value is not read
     * here.
     */
    private float mScore[] = new float[1];
    private Object mObjectLock = new Object();
    private Object mBitmapLock = new Object();
    private CameraPreview.PreviewListener mTouchListener;

    /**
     * A single thread runs the frame loads one after another, so a new load starts only once the
     * previous one has returned.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Set by setObjectResource so that a load already running stops at its next frame check.
     */
    private AtomicBoolean mInitCancel = new AtomicBoolean(false);
    /**
     * Set after the first calculateObjectRect call; until then objectTrack never reads
     * mOutputRect.
     */
    private AtomicBoolean mTrackCompleted = new AtomicBoolean(false);
    /**
     * Bounds of the last drawn sticker frame, in the same bottom-up y frame as mIndexRect;
     * isInRectRange hit-tests touches against it.
     */
    private volatile Rect mBitmapRect;
    private Object mBitmapRectLock = new Object();
    /**
     * Starts true, so calculateObjectRect skips tracking and objectTrack skips drawing until
     * enableObject(true).
     */
    private AtomicBoolean mIsPauseTrackObject = new AtomicBoolean(true);
    private Object mTrackLock = new Object();
    /**
     * -1 until a frame's size is known; the touch handler checks for positive values before
     * centring the rect on the bitmap size.
     */
    private volatile int mBitmapWidth = -1;
    private volatile int mBitmapHeight = -1;

    /**
     * Runs on the main looper, so posted draw messages lock the overlay canvas on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DRAW_OBJECT_IMAGE_AND_RECT:
                    Rect rectAndRect = (Rect) msg.obj;
                    drawObjectImage(rectAndRect, true);
                    break;
                case MSG_DRAW_OBJECT_IMAGE:
                    Rect rect = (Rect) msg.obj;
                    drawObjectImage(rect, false);
                    break;
                case MSG_CLEAR_OBJECT:
                    break;
            }
        }
    };

    /**
     * Touch and gesture handling are wired only when an overlay view is given.
     */
    public ObjectTrackUtils(STMobileObjectTrackNative stMobileObjectTrackNative, SurfaceView mSurfaceViewOverlap) {
        mSTMobileObjectTrackNative = stMobileObjectTrackNative;

        this.mSurfaceViewOverlap = mSurfaceViewOverlap;
        if (this.mSurfaceViewOverlap != null) {
            this.mSurfaceViewOverlap.setOnTouchListener(mOnTouchListener);
        }
        mPaint = new Paint();
        if (this.mSurfaceViewOverlap != null) {
            mGestureDetector = new GestureDetector(this.mSurfaceViewOverlap.getContext(), mGestureListener);
        }
    }

    /**
     * 初始化状态
     */
    public boolean isInited() {
        return mIsInited.get();
    }


    /**
     * Finger state lives in the listener, so it persists between events of one gesture.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        int mIndexX = 0;
        int mIndexY = 0;
        int mFinger = 0;
        float mOriginDistance = 0.f;
        float originScale;

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // While the sticker is disabled every event falls through to return false, leaving it
            // for other handlers.
            if (mNeedObject) {
                Rect rect = getIndexRect();

                mGestureDetector.onTouchEvent(event);
                LogUtils.i(TAG, "onTouch " + event.getAction());
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // A press inside the drawn sticker starts a drag and stops tracking, so
                    // objectTrack draws at mIndexRect, which follows the finger.
                    case MotionEvent.ACTION_DOWN:
                        int top = mSurfaceHeight - rect.bottom;
                        int bottom = top + rect.bottom - rect.top;
                        mFinger = 1;
                        if (isInRectRange(event)) {
                            mCanMove = true;
                            disableObjectTracking();
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // On release the sticker is centred on the lift point and that area becomes
                    // the new tracking target. For example, a lift at (500, 960) with a 200x150
                    // frame passes top-left (400, 885) to setIndexRect.
                    case MotionEvent.ACTION_UP:
                        mFinger = 0;
                        mCanScale = false;

                        mIndexX = (int) event.getX();
                        mIndexY = (int) event.getY();
                        if (mBitmapHeight > 0 && mBitmapWidth > 0) {
                            setIndexRect(mIndexX - mBitmapWidth / 2, mIndexY - mBitmapHeight / 2, false);
                        } else {
                            setIndexRect(mIndexX - rect.width() / 2, mIndexY - rect.width() / 2, false);
                        }

                        // Hands the new rect to the tracker and ends the drag; originScale keeps
                        // the current scale as the base for the next pinch.
                        setObjectTrackRect();
                        mCanMove = false;
                        originScale = mScale;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging also shows the outline (needShowRect true), which objectTrack
                        // draws while not tracking.
                        if (mCanMove) {
                            mIndexX = (int) event.getX();
                            mIndexY = (int) event.getY();
                            setIndexRect(mIndexX - rect.width() / 2, mIndexY - rect.width() / 2, true);

                        } else if (mCanScale) {

                            float xDistance = event.getX(0) - event.getX(1);
                            float yDistance = event.getY(0) - event.getY(1);
                            float nowDistance = (float) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
                            mScale = (nowDistance / mOriginDistance) * originScale;

                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Dropping below two fingers ends scaling; a drag does not resume because
                        // mCanMove stays false.
                        mFinger--;
                        if (mFinger < 2) {
                            mCanScale = false;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mFinger++;
                        // Scaling starts only when a second finger lands while a drag is active
                        // and the touch lies inside the sticker; the start distance and scale are
                        // recorded once here.
                        if (!mCanScale) {
                            if (isInRectRange(event) && mCanMove) {
                                mCanMove = false;
                                mCanScale = true;
                                float xDistance = event.getX(0) - event.getX(1);
                                float yDistance = event.getY(0) - event.getY(1);
                                mOriginDistance = (float) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
                                originScale = mScale;
                            }
                        }
                        break;
                }
                // Consumes the event whenever the sticker is enabled, so the overlay keeps
                // receiving the rest of the gesture.
                if (mNeedObject) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Forwards taps to the preview listener set by setObjectTouchListener; it returns false for a
     * single tap and true for a double tap.
     */
    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (mTouchListener != null) {
                mTouchListener.onSingleTapUp(event.getX(), event.getY());
            }
            LogUtils.i("CameraPreview", "Object onSingleTapUp");
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (mTouchListener != null) {
                mTouchListener.onDoubleTap(event);
            }
            LogUtils.i("CameraPreview", "Object onDoubleTap");
            return true;
        }

    };

    /**
     * Clears the overlay, draws an outline when asked, then draws the current frame stretched into
     * rect and moves the frame index on.
     */
    private void drawObjectImage(Rect rect, boolean needDrawRect) {
        if (mSurfaceViewOverlap.getHolder().getSurface().isValid()) {

            Canvas canvas;
            canvas = mSurfaceViewOverlap.getHolder().lockCanvas();
            if (canvas != null) {
                //清空画布
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                if (needDrawRect) {
                    canvas.drawRect(rect, mPaint);
                }
                int currentFramePosition = mObjectConfig.getCurrentFramePosition();
                Bitmap dstBmp = mObjectBmpMaps.get(getResourcePath(mResLocalPath, mObjectConfig.getName(), currentFramePosition));
                // The frame index wraps to zero at frameCount. With three frames it runs 0, 1, 2,
                // 0.
                currentFramePosition++;
                if (currentFramePosition >= mObjectConfig.getFrameCount()) {
                    currentFramePosition = 0;
                }
                mObjectConfig.setCurrentFramePosition(currentFramePosition);

                if (dstBmp != null) {
                    Rect dst = new Rect(0, 0, dstBmp.getWidth(), dstBmp.getHeight());
                    canvas.drawBitmap(dstBmp, dst, rect, mPaint);
                }

                mSurfaceViewOverlap.getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }


    /**
     * 设置画中画资源
     *
     * @param resourceLocalPath 画中画资源本地路径
     * @param objectConfig      画中画配置文件
     */
    public void setObjectResource(String resourceLocalPath, StickerConfig.ObjectConfig objectConfig) {
        // Cancels any running load first. The new load task clears the flag again when it starts,
        // and the single-thread executor runs it only after the old one has stopped.
        mInitCancel.set(true);
        mResLocalPath = resourceLocalPath;
        mObjectConfig = objectConfig;
        mIsInited.set(false);
        // Same scale base as adjustSurface, so a resource change drops any pinch scale.
        mScale = mSurfaceWidth / 750f;
        if (mObjectConfig != null && !TextUtils.isEmpty(mResLocalPath) ){
            initObjectBmpMapsOnExecutor(mResLocalPath, mObjectConfig.getName());
        }
    }

    /**
     * The native instance is created asynchronously on the io scheduler, so a tracking call made
     * right after this may run before creation finishes.
     */
    public void initObjectTrack() {
        Single.create(new Single.OnSubscribe<Void>() {
            @Override
            public void call(SingleSubscriber<? super Void> subscriber) {
                mSTMobileObjectTrackNative.createInstance();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * Frees the native tracker, the frame bitmaps and the filter bitmap, and drops the touch
     * listener; the GL filter is released separately by destroyOnGLEnv.
     */
    public void destroyObjectTrack() {
        mSTMobileObjectTrackNative.destroyInstance();
        destroyBmp();

        mTouchListener = null;
        if (mBmpObjectFilter != null && !mBmpObjectFilter.isRecycled()) {
            mBmpObjectFilter.recycle();
        }
        mBmpObjectFilter = null;
    }

    /**
     * objectTrack recreates the filter on its next call, so this is also the reset step for a
     * texture size change.
     */
    public void destroyOnGLEnv() {

        LogUtils.i("CameraRecord", "destroyObjectTrack glSurfaceView.queueEvent");
        if (mObjectFilter != null) {
            mObjectFilter.destroy();
            mObjectFilter = null;
        }
    }

    /**
     * Enabling also unpauses tracking; disabling pauses it, so calculateObjectRect returns at once
     * and objectTrack clears the overlay.
     */
    public void enableObject(boolean bEnable) {
        mNeedObject = bEnable;
        mIsPauseTrackObject.set(!mNeedObject);
    }

    public boolean isEnableObject() {
        return mNeedObject;
    }

    public boolean canTrackObject() {
        return mNeedObject;
    }

    /**
     * Image size and camera id are used to convert rects between image and screen space and are
     * passed to the tracker.
     */
    public void setCameraInfo(int width, int height, int cameraID) {
        mImageWidth = width;
        mImageHeight = height;
        mCameraID = cameraID;
    }

    public void setTextureInfo(int width, int height) {
        // A changed texture size sets the reset flag, so the next objectTrack call rebuilds the
        // filter.
        if (mTextureWidth != width
                || mTextureHeight != height) {
            setNeedResetEnv(true);
        }
        this.mTextureWidth = width;
        this.mTextureHeight = height;
    }

    public void setOrientation(int orientation) {
    }

    /**
     * Returns the texture unchanged when there is no frame data, when the sticker is disabled or
     * when tracking is paused; otherwise it returns the filter output.
     */
    public int objectTrack(int texture, byte[] imageData, int orientation) {

        if (imageData == null || imageData.length == 0) {
            return texture;
        }
        // getAndSet consumes the flag, so a reset rebuilds the filter only once.
        if (mNeedResetEnv.getAndSet(false)) {
            //当分辨率改变的时候需要重新初始化
            destroyOnGLEnv();
        }
        if (mObjectFilter == null) {
            mObjectFilter = new GPUImageTwoInputFilter();
            mObjectFilter.init(TextureRotationUtil.TEXTURE_NO_ROTATION_FILTER);
        }


        if (mNeedObject) {
            STRect outRect = null;
            if (!mIsPauseTrackObject.get()) {
                // Uses the tracker result only after a target has been set and at least one track
                // has finished; otherwise the sticker stays at the touch-placed rect.
                if (mIsObjectTracking.get() && mTrackCompleted.get()) {

                    synchronized (mObjectLock) {
                        // Reads the reference under mObjectLock, because calculateObjectRect swaps
                        // it from another thread.
                        outRect = mOutputRect;
                    }
                    if (outRect != null) {
                        Rect src = new Rect(outRect.getRect().left, outRect.getRect().top, outRect.getRect().right, outRect.getRect().bottom);
                        // Image rect to oriented image rect to screen rect. Storing it in
                        // mIndexRect makes a later drag start from the tracked position.
                        Rect outputRect = STUtils.getObjectTrackOutputRect(src, mImageWidth, mImageHeight, mCameraID, orientation);


                        //要去下画中画的外接矩形
                        Rect screenRect = STUtils.adjustToScreenRectMin(outputRect, mSurfaceWidth, mSurfaceHeight, mImageWidth, mImageHeight);
                        mIndexRect = screenRect;
                        LogUtils.i(TAG, "objectTrack mIsObjectTracking true " + mIndexRect.toString());
                        // Outline flag is false while tracking, so only the sticker frame is
                        // drawn.
                        drawBitmapToSurface(screenRect, false);
                        if (mObjectFilter != null) {
                            mObjectFilter.setBitmap(mBmpObjectFilter, false);
                            texture = mObjectFilter.onDraw(texture, mTextureWidth, mTextureHeight);
                        }
                    }
                } else {

                    // No target is tracked yet, or a drag is in progress, so the sticker is drawn
                    // at the last placed rect.
                    Rect needDrawRect = mIndexRect;
                    LogUtils.i(TAG, "objectTrack mIsObjectTracking false " + mIndexRect.toString());
                    drawBitmapToSurface(needDrawRect, mNeedShowRect);
                    if (mObjectFilter != null) {
                        mObjectFilter.setBitmap(mBmpObjectFilter, false);
                        texture = mObjectFilter.onDraw(texture, mTextureWidth, mTextureHeight);
                    }
                }
            }
        } else {
            clearObjectImage();
        }
        return texture;
    }



    /**
     * The surface canvas is redirected with setBitmap, so the sticker is painted into
     * mBmpObjectFilter rather than shown directly. needDrawRect1 is accepted but not used here.
     */
    private void drawBitmapToSurface(Rect needDrawRect, boolean needDrawRect1) {
        //叠加层尺寸变化时重新创建给filter使用的bitmap
        if (mBmpObjectFilter == null || mBmpObjectFilter.getWidth() != mSurfaceViewOverlap.getWidth() || mBmpObjectFilter.getHeight() != mSurfaceViewOverlap.getHeight()) {
            if (mBmpObjectFilter != null && !mBmpObjectFilter.isRecycled()) {
                mBmpObjectFilter.recycle();
            }
            mBmpObjectFilter = Bitmap.createBitmap(mSurfaceViewOverlap.getWidth(),
                    mSurfaceViewOverlap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = mSurfaceViewOverlap.getHolder().lockCanvas();
        if (canvas != null) {
            canvas.setBitmap(mBmpObjectFilter);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // A null or zero-area rect, or a missing or recycled frame, leaves the bitmap cleared
            // and releases the canvas before returning.
            if (needDrawRect == null) {
                mSurfaceViewOverlap.getHolder().unlockCanvasAndPost(canvas);
                return;
            }

            if (needDrawRect.top == needDrawRect.bottom || needDrawRect.left == needDrawRect.right) {
                mSurfaceViewOverlap.getHolder().unlockCanvasAndPost(canvas);
                return;
            }

            // Holding mBitmapLock keeps a load or destroyBmp from recycling or replacing the frame
            // while it is drawn.
            synchronized (mBitmapLock) {
                int currentFramePosition = mObjectConfig.getCurrentFramePosition();
                Bitmap dstBmp = mObjectBmpMaps.get(getResourcePath(mResLocalPath, mObjectConfig.getName(), currentFramePosition));
                if (dstBmp == null || dstBmp.isRecycled()){
                    mSurfaceViewOverlap.getHolder().unlockCanvasAndPost(canvas);
                    return;
                }
                mBitmapWidth = dstBmp.getWidth();
                mBitmapHeight = dstBmp.getHeight();
                // The frame is scaled by mScale and centred on the given rect's centre. For
                // example, rect (400, 800)-(600, 1000) with a 200x150 frame and scale 1.44 gives
                // 288x216 at (356, 792)-(644, 1008).
                float scaleW = mBitmapWidth * mScale;
                float scaleH = mBitmapHeight * mScale;
                int centerX = (needDrawRect.right + needDrawRect.left) / 2;
                int centerY = (needDrawRect.top + needDrawRect.bottom) / 2;

                currentFramePosition++;
                if (currentFramePosition >= mObjectConfig.getFrameCount()) {
                    currentFramePosition = 0;
                }
                mObjectConfig.setCurrentFramePosition(currentFramePosition);

                needDrawRect = new Rect();

                needDrawRect.left = centerX - (int) scaleW / 2;
                needDrawRect.right = needDrawRect.left + (int) scaleW;
                needDrawRect.top = centerY - (int) scaleH / 2;
                needDrawRect.bottom = needDrawRect.top + (int) scaleH;
                synchronized (mBitmapRectLock) {
                    // Saves the drawn bounds for isInRectRange, so touches hit what was actually
                    // drawn rather than the tracker's box.
                    mBitmapRect = needDrawRect;
                }

                if (dstBmp != null) {
                    canvas.drawBitmap(dstBmp, null, needDrawRect, mPaint);
                }
            }
            mSurfaceViewOverlap.getHolder().unlockCanvasAndPost(canvas);
        }
    }


    /**
     * Skips when there is no overlay or its surface is invalid; otherwise it posts a fully
     * transparent canvas.
     */
    private void clearObjectImage() {
        if (mSurfaceViewOverlap != null && mSurfaceViewOverlap.getHolder().getSurface().isValid()) {

            Canvas canvas;
            canvas = mSurfaceViewOverlap.getHolder().lockCanvas();
            if (canvas != null) {
                //清空画布
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mSurfaceViewOverlap.getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Clearing mIsObjectTracking makes objectTrack show the placed rect until calculateObjectRect
     * hands this target to the tracker.
     */
    public void setObjectTrackRect() {
        mNeedSetObjectTarget.set(true);
        mIsObjectTracking.set(false);
        mTargetRect = STUtils.adjustToImageRectMin(getIndexRect(), mSurfaceWidth, mSurfaceHeight, mImageWidth, mImageHeight);
    }

    public Rect getIndexRect() {
        return mIndexRect;
    }

    public void adjustSurface(int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        // Scale is relative to a 750 px wide layout; a 1080 px wide surface gives 1.44.
        mScale = mSurfaceWidth / 750f;
    }

    /**
     * Centres a square a quarter of the surface width on the surface and cancels any pending or
     * active target. For example, a 1080x1920 surface gives (405, 825)-(675, 1095).
     */
    public void resetIndexRect() {
        mScreenIndexRectWidth = mSurfaceWidth / 4;
        mIndexRect.left = (mSurfaceWidth - mScreenIndexRectWidth) / 2;
        mIndexRect.top = (mSurfaceHeight - mScreenIndexRectWidth) / 2;
        mIndexRect.right = mIndexRect.left + mScreenIndexRectWidth;
        mIndexRect.bottom = mIndexRect.top + mScreenIndexRectWidth;

        mNeedShowRect = true;
        mNeedSetObjectTarget.set(false);
        mIsObjectTracking.set(false);
    }

    public void disableObjectTracking() {
        mIsObjectTracking.set(false);
    }

    /**
     * Converts the stored bottom-up y range back to touch coordinates before testing. For example,
     * with surface height 1920, bitmap rect top 792 and bottom 1008, touches with y from 912 to
     * 1128 hit. Returns false before any frame has been drawn.
     */
    private boolean isInRectRange(MotionEvent event) {
        boolean isInRectRange = false;
        synchronized (mBitmapRectLock) {
            if (mBitmapRect != null) {
                int top = mSurfaceHeight - mBitmapRect.bottom;

                int bottom = top + mBitmapRect.bottom - mBitmapRect.top;

                if ((int) event.getX() >= mBitmapRect.left &&
                        (int) event.getX() <= mBitmapRect.right &&
                        (int) event.getY() >= top
                        && (int) event.getY() <= bottom) {
                    return true;
                }
            }

        }

        return isInRectRange;
    }

    /**
     * x and y are the top-left corner in touch coordinates. y is flipped so that bottom =
     * surfaceHeight - y, and the size comes from the last known frame size. For example, height
     * 1920, y 885 and a frame height of 150 give top 885 and bottom 1035.
     */
    public void setIndexRect(int x, int y, boolean needShowRect) {
        synchronized (mIndexRectLock) {

            int bottom = mSurfaceHeight - y;
            int top = bottom - mBitmapHeight;
            mIndexRect = new Rect(x,
                    top,
                    mBitmapWidth + x,
                    bottom
            );
            LogUtils.i("Object", "mIndexRect " + mIndexRect.toString());
        }
        mNeedShowRect = needShowRect;
    }

    /**
     * Mirrors a rect horizontally across the surface width while keeping its width; for example,
     * width 1080 and left 100, right 300 give left 780, right 980.
     */
    private Rect resetRect(Rect rect) {
        int width = rect.right - rect.left;
        int left = mSurfaceWidth - rect.right;
        return new Rect(left, rect.top, width + left, rect.bottom);
    }


    /**
     * Decodes every frame into the map on the io scheduler and flags init on the main thread, even
     * when decoding threw.
     */
    private void initObjectBmpMaps() {

        if (mObjectConfig == null || TextUtils.isEmpty(mResLocalPath)) {
            return;
        }
        mIsInited.set(false);
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    for (int i = 0; i < mObjectConfig.getFrameCount(); i++) {
                        String path = getResourcePath(mResLocalPath, mObjectConfig.getName(), i);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                        if (bitmap != null) {
                            mBitmapWidth = bitmap.getWidth();
                            mBitmapHeight = bitmap.getHeight();
                            Matrix matrix = new Matrix();
                            // Frames are flipped vertically so they line up with the bottom-up
                            // coordinates used for drawing.
                            matrix.setScale(1, -1);
                            Bitmap dstBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            synchronized (mBitmapLock) {
                                mObjectBmpMaps.put(path, dstBmp);
                            }

                            if (bitmap != dstBmp) {
                                bitmap.recycle();
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    LogUtils.e(TAG, "initObjectBmpMaps " + t.toString());
                    return false;
                }
                return true;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                mIsInited.set(true);
            }
        });
    }

    /**
     * Resetting the frame size to -1 makes the touch handler fall back to the index rect size
     * until a frame is drawn again.
     */
    private void destroyBmp() {
        mBitmapHeight = -1;
        mBitmapWidth = -1;
        synchronized (mBitmapLock) {
            for (int i = 0; i < mObjectBmpMaps.size(); i++) {
                Bitmap bmp = mObjectBmpMaps.valueAt(i);
                if (bmp != null && !bmp.isRecycled()) {
                    LogUtils.i("recycle", "Object destroyBmp " + i);
                    bmp.recycle();
                }
            }
            mObjectBmpMaps.clear();
        }
    }

    /**
     * Frame numbers below 10 get one leading zero. For example, path "/res", name "cat" and index
     * 3 give "/res/cat/cat03.png"; index 12 gives "cat12.png".
     */
    public String getResourcePath(String localPath, String objectName, int index) {
        String frameNumber;
        if (index < 10) {
            StringBuilder builder = new StringBuilder();
            frameNumber = builder.append('0').append(index).toString();
        } else {
            frameNumber = index + "";
        }

        StringBuilder stringBuilder = new StringBuilder(localPath);
        StringBuilder builder = stringBuilder.append('/').append(objectName).append('/');
        builder.append(objectName).append(frameNumber).append(PNG);
        stringBuilder = builder;
        return stringBuilder.toString();
    }


    public void setObjectTouchListener(CameraPreview.PreviewListener mTouchListener) {
        this.mTouchListener = mTouchListener;
    }

    public void setNeedResetEnv(boolean need) {
        mNeedResetEnv.set(need);
    }

    /**
     * Empty path or name returns without touching the current frames.
     */
    private void initObjectBmpMapsOnExecutor(final String uri, final String objectname) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        if (TextUtils.isEmpty(objectname)) {
            return;
        }

        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Clears any earlier cancel, then frees the previous frames before loading, so the
                // sticker shows nothing until new frames arrive.
                mInitCancel.set(false);
                destroyBmp();
                try {
                    for (int i = 0; i < mObjectConfig.getFrameCount(); i++) {

                        // getAndSet consumes the cancel request; a cancelled load exits without
                        // marking init done, and the frames loaded so far stay in the map.
                        if (mInitCancel.getAndSet(false)) {
                            LogUtils.e(TAG, "cancel init , total count " + mObjectConfig.getFrameCount() + ", current frame count " + i);
                            return;
                        }

                        String path = getResourcePath(uri, objectname, i);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                        if (bitmap != null) {
                            Matrix matrix = new Matrix();
                            matrix.setScale(1, -1);
                            // With a mirror matrix createBitmap usually returns a new bitmap; the
                            // decoded source is recycled only when it is a different object.
                            Bitmap dstBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            synchronized (mBitmapLock) {
                                mObjectBmpMaps.put(path, dstBmp);
                            }

                            if (bitmap != dstBmp) {
                                bitmap.recycle();
                            }
                        }
                    }
                    // A cancel that arrives after the last per-frame check still keeps init from
                    // being reported.
                    if (!mInitCancel.get()) {
                        mIsInited.set(true);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    LogUtils.e(TAG, "initObjectBmpMaps " + t.toString());
                }
            }
        });
    }

    /**
     * @param isPauseMultipleObject 是否暂停跟踪，为true时重置跟踪器并重新设置目标
     */
    public void resetObjectTrack(boolean isPauseMultipleObject) {
        // Does nothing while the sticker is disabled. Holding mTrackLock keeps a reset from
        // running in the middle of a track call, and the retarget happens only on a later unpaused
        // calculateObjectRect.
        if (mNeedObject) {
            synchronized (mTrackLock) {
                mIsPauseTrackObject.set(isPauseMultipleObject);
                if (mSTMobileObjectTrackNative != null) {
                    LogUtils.i(TAG, "resetObjectTrack");
                    if (isPauseMultipleObject) {
                        mSTMobileObjectTrackNative.reset();
                        mNeedSetObjectTarget.set(true);
                        mIsObjectTracking.set(false);
                    }
                }
            }
        }
    }

    /**
     * 对相机帧做物体跟踪，更新输出矩形
     *
     * @param data        NV21相机数据
     * @param orientation 方向
     */
    public void calculateObjectRect(byte[] data, int orientation) {
        STRect outRect = null;
        synchronized (mTrackLock) {
            // Returns before touching mOutputRect or mTrackCompleted, so objectTrack keeps using
            // the last published rect.
            if (mIsPauseTrackObject.get()) {
                return;
            }

            // The frame is tracked before any pending target is set, so the first tracking result
            // after a retarget comes from the following frame. Image height is passed before
            // width.
            outRect = mSTMobileObjectTrackNative.objectTrack(data, STCommon.ST_PIX_FMT_NV21, mImageHeight, mImageWidth, mScore);
            //需要时按屏幕上选定的区域设置跟踪目标
            if (mNeedSetObjectTarget.get()) {
                // The target is set on the same frame that was just tracked. The converted rect
                // is kept local, so mTargetRect stays in image coordinates.
                Rect targetRect = STUtils.getObjectTrackInputRect(mTargetRect, mImageWidth, mImageHeight, mCameraID, orientation);
                // Target is set on the same NV21 frame, in the same height-then-width order as the
                // track call.
                STRect inputRect = new STRect(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
                mSTMobileObjectTrackNative.setTarget(data, STCommon.ST_PIX_FMT_NV21, mImageHeight, mImageWidth, inputRect);
                mNeedSetObjectTarget.set(false);
                // From here on objectTrack draws at the tracker's output instead of the placed
                // rect.
                mIsObjectTracking.set(true);
            }

        }
        synchronized (mObjectLock) {
            // Published under mObjectLock because objectTrack reads it from the texture thread; a
            // null result is published as is and objectTrack then skips drawing.
            mOutputRect = outRect;
        }
        mTrackCompleted.set(true);
    }
}
