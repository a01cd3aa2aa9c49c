/*
 * Renders an animated sticker, loaded as a numbered PNG sequence, into an offscreen ARGB bitmap on
 * each preview frame and blends that bitmap over the camera preview texture through a two-input GL
 * filter, while touch gestures drag, pinch-scale and rotate it. setObjectResource stores the
 * sticker config and submits a load to a single-thread executor, which fills bitmapCache with
 * vertically flipped frames under bitmapLock. objectTrack, which builds and draws a GL filter and
 * so needs the GL context current, calls drawOverlay to paint the current frame around indexRect
 * and advance the frame index. onTouchOverlay rewrites indexRect, scale and rotation from the UI
 * thread, so these values are volatile or replaced under locks. setTextureInfo has to run before
 * objectTrack, because the texture size sizes the overlay bitmap and a size change flags the
 * filter for rebuilding.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import androidx.collection.SimpleArrayMap;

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
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.alibaba.android.luffy.biz.effectcamera.bean.StickerConfig;
import com.alibaba.android.luffy.biz.effectcamera.filter.GPUImageTwoInputFilter;
import com.alibaba.android.luffy.biz.effectcamera.glutils.TextureRotationUtil;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Draws animated object sticker frames into an overlay bitmap that is blended into the
 * GL preview texture, and supports manual drag/pinch/rotate gestures to reposition it.
 */
public class ObjectTrackOverlay {
    private final String logTag = "ObjectTrackUtils";
    /**
     * mainHandler handles only the two draw codes; MSG_RESET_OVERLAY and MSG_RELEASE_OVERLAY fall
     * into its default branch.
     */
    public static final int MSG_DRAW_WITH_RECT = 3;
    public static final int MSG_DRAW_WITHOUT_RECT = 4;
    public static final int MSG_RESET_OVERLAY = 5;
    public static final int MSG_RELEASE_OVERLAY = 6;

    /**
     * getResourcePath appends this suffix to each frame file name.
     */
    private final String imageSuffix = ".png";
    /**
     * Width at which frames draw at natural size: scale = surfaceWidth / 750, so a 1080-wide
     * surface gives 1.44.
     */
    private final int referenceWidth = 750;
    /**
     * Set by setTextureInfo; these size the overlay bitmap and convert touch points into texture
     * pixels.
     */
    private int textureWidth;
    private int textureHeight;
    private volatile int surfaceWidth;
    private volatile int surfaceHeight;
    private volatile boolean trackingEnabled = false;
    private volatile Rect scratchRect = new Rect();
    /**
     * Anchor of the sticker in texture pixels with y measured from the bottom; setIndexRect
     * replaces the object, while resetIndexRect edits it in place.
     */
    private volatile Rect indexRect = new Rect();
    /**
     * Set by setObjectTrackRect after a gesture ends, and cleared by resetIndexRect.
     */
    private AtomicBoolean trackRectPending = new AtomicBoolean(false);
    private volatile String resourceRoot;
    private volatile StickerConfig.ObjectConfig objectConfig;
    private SurfaceView surfaceView;
    private volatile int cameraWidth;
    private volatile int cameraHeight;
    private volatile int cameraOrientation;
    private AtomicBoolean trackingActive = new AtomicBoolean(false);
    private int indexRectSize = 0;
    /**
     * True after resetIndexRect and false after a drag through setIndexRect; objectTrack passes it
     * on to drawOverlay.
     */
    private boolean indexRectFixed = true;
    private Paint paint = new Paint();
    /**
     * Target of the offscreen canvas; objectTrack uploads it to the filter each frame, and
     * drawOverlay recreates it whenever the texture size changes.
     */
    private Bitmap overlayBitmap;
    /**
     * scale and rotation are written by gesture code on the UI thread and read while drawing,
     * hence volatile.
     */
    private volatile float scale;
    private volatile float rotation;

    /**
     * draggingIndexRect means one finger went down on the sticker, and pinching means a second
     * finger joined while dragging.
     */
    private boolean draggingIndexRect = false;
    private boolean pinching = false;

    int lastTouchX = 0;
    int lastTouchY = 0;
    int activePointerCount = 0;
    /**
     * Baselines captured when a pinch starts; ACTION_MOVE measures the current distance and angle
     * against them.
     */
    float initialPinchDistance = 0;
    int firstPointerId = -1;
    int secondPointerId = -1;
    float initialScale;
    float initialRotation;
    float firstPointerStartX;
    float firstPointerStartY;
    float secondPointerStartX;
    float secondPointerStartY;

    private GPUImageTwoInputFilter objectRenderer = null;
    private Object indexRectLock = new Object();
    private GestureDetector gestureDetector;

    /**
     * Keyed by the full path from getResourcePath and holding flipped copies; every read and write
     * goes through bitmapLock.
     */
    private volatile SimpleArrayMap<String, Bitmap> bitmapCache = new SimpleArrayMap<>();
    private AtomicBoolean resourcesReady = new AtomicBoolean(false);
    /**
     * Bounds of the last drawn frame in overlay-bitmap pixels, published under objectRectLock for
     * hitTestObject.
     */
    private volatile Rect objectRect;
    /**
     * -1 means no frame has been measured yet; moveIndexRect then falls back to indexRect's size.
     */
    private volatile int objectBmpWidth = -1;
    private volatile int objectBmpHeight = -1;
    /**
     * Set when the texture size changes and consumed once by objectTrack to rebuild the filter.
     */
    private AtomicBoolean needResetGl = new AtomicBoolean(false);
    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private float[] textureMatrix = new float[1];

    private Object frameLock = new Object();
    private Object bitmapLock = new Object();
    /**
     * A single thread makes loads run one at a time in submission order, so a newer load never
     * overlaps an older one.
     */
    private ExecutorService initExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set by setObjectResource and destroyObjectTrack; the loader checks it before each frame.
     */
    private AtomicBoolean loadCancelled = new AtomicBoolean(false);
    private AtomicBoolean pendingFlag = new AtomicBoolean(false);
    private Object objectRectLock = new Object();
    /**
     * Starts true, so objectTrack returns the preview texture untouched until enableObject(true).
     */
    private AtomicBoolean skipTracking = new AtomicBoolean(true);
    private Object drawLock = new Object();
    private CameraPreview.PreviewListener touchListener;
    private int frameSkipCount, pendingCount;
    private int displayDirection = 0;

    /**
     * Forwards taps to touchListener; onTouchOverlay ignores what gestureDetector.onTouchEvent
     * returns, so these return values don't change whether the touch is consumed.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (null != touchListener) {
                touchListener.onSingleTapUp(e.getX(),e.getY());
            }
            LogUtils.info("CameraPreview","Object onSingleTapUp");
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (null != touchListener) {
                touchListener.onDoubleTap(e);
            }
            LogUtils.info("CameraPreview", "Object onDoubleTap");
            return true;
        }
    };

    /**
     * Runs on the main looper; each draw message has to carry the target Rect in msg.obj, which
     * drawFrame paints directly onto the surface.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DRAW_WITHOUT_RECT:
                    Rect rectWithout = (Rect) msg.obj;
                    drawFrame(rectWithout, false);
                    break;
                case MSG_DRAW_WITH_RECT:
                    Rect rect = (Rect) msg.obj;
                    drawFrame(rect, true);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The gesture detector exists only when a view is given, and onTouchOverlay calls it without a
     * null check, so touch handling needs a non-null view.
     */
    public ObjectTrackOverlay(SurfaceView objectSv) {
        surfaceView = objectSv;
        paint = new Paint();
        if (null != surfaceView) {
            gestureDetector = new GestureDetector(surfaceView.getContext(), gestureListener);
        }
    }

    /**
     * Returns, in degrees, the angle of the vector from point 2 to point 1 minus that of the
     * vector from point 4 to point 3, folded into [-180, 180]. For example, start (0,0),(100,0)
     * gives 180 and end (0,0),(0,100) gives -90; the difference of 270 folds to -90.
     */
    private float angleBetween(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        float a = (float) Math.atan2(y1 - y2, x1 - x2);
        float b = (float) Math.atan2(y3 - y4, x3 - x4);
        float theta = (float)Math.toDegrees(a - b) % 360;
        if (theta < -180.0f) theta += 360.0f;
        if (theta > 180.0f) theta -= 360.0f;
        return theta;
    }

    /**
     * Wipes the surface to transparent; it returns early while the surface is invalid or
     * lockCanvas yields null, which happens before the surface is ready.
     */
    private void clearOverlay() {
        if (!surfaceView.getHolder().getSurface().isValid()) {
            return;
        }
        Canvas canvas = surfaceView.getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        surfaceView.getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * The sizes reset first, so moveIndexRect stops using stale dimensions; recycling under
     * bitmapLock keeps drawOverlay from drawing a frame while it is being recycled.
     */
    private void releaseBitmaps() {
        objectBmpWidth = objectBmpHeight = -1;
        synchronized (bitmapLock) {
            for (int i = 0; i < bitmapCache.size(); i++) {
                Bitmap bmp = bitmapCache.valueAt(i);
                if (bmp != null && !bmp.isRecycled()) {
                    LogUtils.info("recycle", "Object destroyBmp " + i);
                    bmp.recycle();
                }
            }
            bitmapCache.clear();
        }
    }

    /**
     * Draws one frame into overlayBitmap and advances the animation. A frame of 300x200 at scale
     * 1.44 becomes 432x288; centred on rect centre (540,960), it gives left 324, top 816, right
     * 756, bottom 1104.
     */
    private void drawOverlay(Rect rect, boolean drawIndexRect) {
        int texW = textureWidth;
        int texH = textureHeight;
        if (overlayBitmap == null || overlayBitmap.getWidth() != texW
                || overlayBitmap.getHeight() != texH) {
            if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                overlayBitmap.recycle();
            }
            LogUtils.info(logTag, "mSurfaceViewOverlap.getWidth() " + surfaceView.getWidth() + ", " + surfaceView.getHeight());
            overlayBitmap = Bitmap.createBitmap(texW, texH, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = surfaceView.getHolder().lockCanvas();
        LogUtils.info(logTag, "mSurfaceViewOverlap.getWidth() " + surfaceView.getWidth() + ", " + surfaceView.getHeight());
        if (canvas == null) {
            return;
        }
        // Retargets the locked surface canvas to the overlay bitmap. Every exit after a successful
        // lock posts the canvas, so the holder is never left locked.
        canvas.setBitmap(overlayBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // A null or zero-size rect leaves a fully transparent overlay, which hides the sticker.
        if (rect == null) {
            surfaceView.getHolder().unlockCanvasAndPost(canvas);
            return;
        }
        if (rect.top == rect.bottom || rect.left == rect.right) {
            surfaceView.getHolder().unlockCanvasAndPost(canvas);
            return;
        }
        // Holding bitmapLock through the draw keeps the loader and releaseBitmaps from recycling
        // this bitmap mid-draw.
        synchronized (bitmapLock) {
            int idx = objectConfig.getCurrentFramePosition();
            Bitmap bmp = bitmapCache.get(getResourcePath(resourceRoot, objectConfig.getName(), idx));

            if (bmp == null || bmp.isRecycled()) {
                surfaceView.getHolder().unlockCanvasAndPost(canvas);
                return;
            }
            objectBmpWidth = (bmp.getWidth());
            objectBmpHeight = (bmp.getHeight());

            LogUtils.info(logTag, "bmp Size " + objectBmpWidth + "**" + objectBmpHeight + " scale " + scale + ", " + surfaceWidth + "**" + surfaceHeight);
            int w = (int) (objectBmpWidth * scale);
            int h = (int) (objectBmpHeight * scale);
            int centerX = (rect.right + rect.left) / 2;
            int centerY = (rect.top + rect.bottom) / 2;
            LogUtils.info(logTag, "centerX " + centerX + "," + centerY);
            // The index wraps to the start: with 12 frames, index 11 moves on to 0.
            if (++idx >= objectConfig.getFrameCount()) {
                idx = 0;
            }
            objectConfig.setCurrentFramePosition(idx);

            Rect rect1 = new Rect();
            rect1.left = centerX - w / 2;
            rect1.right = rect1.left + w;
            rect1.top = centerY - h / 2;
            rect1.bottom = rect1.top + h;
            LogUtils.info(logTag, "rect1 " + rect1.toString());
            synchronized (objectRectLock) {
                objectRect = rect1;
            }

            // Order matters: scale first, then the user rotation and the direction rotation about
            // the scaled centre, and finally the move to rect1's corner.
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postRotate(rotation, scale * objectBmpWidth / 2, scale * objectBmpHeight / 2);
            // Direction 3 adds 180 degrees, 2 adds 90, 0 adds 270, and any other value adds none.
            if (displayDirection == 3) {
                matrix.postRotate(180, scale * objectBmpWidth / 2, scale * objectBmpHeight / 2);
            } else if (displayDirection == 2) {
                matrix.postRotate(90, scale * objectBmpWidth / 2, scale * objectBmpHeight / 2);
            } else if (displayDirection == 0) {
                matrix.postRotate(270, scale * objectBmpWidth / 2, scale * objectBmpHeight / 2);
            }

            matrix.postTranslate(rect1.left, rect1.top);
            if (null != bmp) {
                canvas.drawBitmap(bmp, matrix, paint);
            }
        }

        surfaceView.getHolder().unlockCanvasAndPost(canvas);
    }


    /**
     * Unlike drawOverlay, draws straight onto the surface and stretches the current frame to fill
     * rect, with an optional outline using the shared paint; the frame index advances and wraps in
     * the same way.
     */
    private void drawFrame(Rect rect, boolean drawBox) {
        if (!surfaceView.getHolder().getSurface().isValid()) {
            return;
        }
        Canvas canvas = surfaceView.getHolder().lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (drawBox) {
            canvas.drawRect(rect, paint);
        }
        int idx = objectConfig.getCurrentFramePosition();
        Bitmap bmp = bitmapCache.get(getResourcePath(resourceRoot, objectConfig.getName(), idx));
        int nextIdx = ++idx >= objectConfig.getFrameCount() ? 0 : idx;
        objectConfig.setCurrentFramePosition(nextIdx);
        if (null != bmp) {
            canvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), rect, paint);
        }
        surfaceView.getHolder().unlockCanvasAndPost(canvas);
    }


    /**
     * Decodes every frame on the rx io scheduler and marks resources ready on the main thread once
     * the callable finishes, whatever Boolean it returned.
     */
    private void preloadFrames() {
        if (objectConfig == null || TextUtils.isEmpty(resourceRoot)) {
            return;
        }
        resourcesReady.set(false);

        Callable<Boolean> initCallable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                try {
                    for (int i = 0; i < objectConfig.getFrameCount(); i++) {
                        String path = getResourcePath(resourceRoot, objectConfig.getName(), i);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bmp = BitmapFactory.decodeFile(path, options);
                        objectBmpWidth = bmp.getWidth();
                        objectBmpHeight = bmp.getHeight();
                        if (bmp != null) {
                            Matrix matrix = new Matrix();
                            matrix.setScale(1, -1);//处理GL图像颠倒问题
                            Bitmap modBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);//镜像
                            synchronized (bitmapLock) {
                                bitmapCache.put(path, modBmp);//放入索引map
                            }
                            if (bmp != modBmp) {//如果两个对象不是同一对象，说明原始对象bmp并没有加入到cache，应该要将原始bmp销毁
                                bmp.recycle();
                            }
                        }
                    }
                } catch (Throwable tr) {
                    tr.printStackTrace();
                    LogUtils.error(logTag, "initObjectBmpMaps " + tr.toString());
                    return false;
                }
                return true;
            }
        };

        // The Boolean result is ignored, so resourcesReady becomes true after a failed decode as
        // well.
        rx.Observable.fromCallable(initCallable).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean init) {
                        resourcesReady.set(true);
                    }
                });

    }


    /**
     * Builds a task that empties the cache, then decodes, flips and caches each frame in index
     * order, and flags readiness only after the last frame.
     */
    private void loadBitmapsAsync(final String resRoot, final String groupName) {
        if (TextUtils.isEmpty(resRoot) || TextUtils.isEmpty(groupName)) {
            return;
        }

        Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                // setObjectResource sets the cancel flag just before submitting this task;
                // clearing it here keeps the new load from stopping at its first frame.
                loadCancelled.set(false);
                resourcesReady.set(false);
                // Frees the previous sticker's frames before the new ones are decoded.
                releaseBitmaps();
                int i = 0;
                try {
                    for (i = 0; i < objectConfig.getFrameCount(); i++) {
                        // getAndSet(false) checks and clears in one step, so one cancel stops
                        // exactly one running load.
                        if (loadCancelled.getAndSet(false)) {
                            LogUtils.error(logTag, "cancel init , total count " + objectConfig.getFrameCount() + ", current frame count " + i);
                            return;
                        }
                        String path = getResourcePath(resRoot, groupName, i);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bmp = BitmapFactory.decodeFile(path, options);
                        if (bmp != null) {
                            Matrix matrix = new Matrix();
                            matrix.setScale(1, -1);
                            Bitmap modBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                            synchronized (bitmapLock) {
                                // shutdownNow from destroyObjectTrack interrupts this worker;
                                // checking inside the lock keeps a frame from entering the cache
                                // after destroy has emptied it.
                                if (Thread.currentThread().isInterrupted()) {
                                    modBmp.recycle();
                                    bmp.recycle();
                                    return;
                                }
                                bitmapCache.put(path, modBmp);
                            }
                            // createBitmap can return its source; only when a new copy was made is
                            // the decoded original freed.
                            if (bmp != modBmp) {
                                bmp.recycle();
                            }
                        }
                    }
                    // Reached only when every frame was visited; a cancel, an interrupt or an
                    // exception leaves resourcesReady false.
                    resourcesReady.set(true);
                } catch (Throwable tr) {
                    tr.printStackTrace();
                    LogUtils.error(logTag, "initObjectBmpMaps " + tr.toString());
                }
            }
        };

        // After destroyObjectTrack shuts the executor down, a later load gets a fresh executor
        // here instead of being rejected by submit.
        if (initExecutor.isShutdown()) {
            initExecutor = Executors.newSingleThreadExecutor();
        }
        initExecutor.submit(loadTask);
    }

    /**
     * Maps the touch into texture pixels and tests it against objectRect mirrored vertically
     * within the texture height. With texture height 1280 and objectRect top 816 and bottom 1104,
     * touches with y from 176 to 464 hit.
     */
    private boolean hitTestObject(MotionEvent motionEvent) {
        synchronized (objectRectLock) {
            if (objectRect == null) {
                return false;
            }
            // both axes are scaled by the width ratio
            float ratio = (float) textureWidth / surfaceWidth;
            float x = motionEvent.getX() * ratio;
            float y = motionEvent.getY() * ratio;
            LogUtils.info(logTag, "mSurfaceHeight " + surfaceHeight + ", " + textureHeight + ", " + objectRect.toString());

            int yReverse = textureHeight - objectRect.bottom;
            int yReverseBottom = yReverse + objectRect.bottom - objectRect.top;

            if ((int) x >= objectRect.left && (int) x <= objectRect.right && (int) y >= yReverse && (int) y <= yReverseBottom) {
                return true;
            }
            return false;
        }

    }

    /**
     * Centres the unscaled frame size on the touch point converted to texture pixels; setIndexRect
     * then flips y. Without a measured frame, indexRect's width serves as both offsets.
     */
    private void moveIndexRect(MotionEvent event) {
        float scaleX = (float) textureWidth / surfaceWidth;
        float scaleY = (float) textureWidth / surfaceWidth;
        int rotatedX = (int) (event.getX() * scaleX);
        int rotatedY = (int) (event.getY() * scaleY);
        if (objectBmpHeight > 0 && objectBmpWidth > 0) {
            setIndexRect(rotatedX - objectBmpWidth / 2, rotatedY - objectBmpHeight / 2, false);
        } else {
            Rect rect = getIndexRect();
            setIndexRect(rotatedX - rect.width() / 2, rotatedY - rect.width() / 2, false);
        }
    }

    /**
     * Mirrors horizontally across surfaceWidth: with width 1080, left 100 and right 300 become
     * left 780 and right 980, and the height stays the same.
     */
    private Rect mirrorRect(Rect indexRect) {
        int w = indexRect.right - indexRect.left;
        int newLeft = surfaceWidth - indexRect.right;
        return new Rect(newLeft, indexRect.top, newLeft + w, indexRect.bottom);
    }

    /**
     * Resets scale to width / 750 and rotation to 0, which discards any pinch or rotate result.
     */
    public void adjustSurface(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        scale = (float) (surfaceWidth) / referenceWidth;
        rotation = 0f;
    }

    /**
     * 是否可以进行物体追踪
     */
    public boolean canTrackObject() {
        return trackingEnabled;
    }

    /**
     * Cancels and interrupts the loader before recycling the cache, so the loader cannot put
     * frames back afterwards. The GL filter is released separately by destroyOnGLEnv.
     */
    public void destroyObjectTrack() {
        loadCancelled.set(true);
        initExecutor.shutdownNow();
        releaseBitmaps();
        touchListener = null;
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
        }
    }

    /**
     * Must run with the GL context current, because it destroys GL objects of the filter.
     */
    public void destroyOnGLEnv() {
        LogUtils.info("CameraRecord", "destroyObjectTrack glSurfaceView.queueEvent");
        if (null != objectRenderer) {
            objectRenderer.destroy();
            objectRenderer = null;
        }
    }

    public void disableObjectTracking() {
        trackingActive.set(false);
    }

    /**
     * Both flags are set together, so enabling also lets objectTrack start drawing.
     */
    public void enableObject(boolean enable) {
        trackingEnabled = enable;
        skipTracking.set(!enable);
    }

    public Rect getIndexRect() {
        return indexRect;
    }

    /**
     * Frames below 10 get a leading zero: root "/res", group "cup" and index 7 give
     * "/res/cup/cup07.png", while 12 gives "cup12.png".
     */
    public String getResourcePath(String path, String groupName, int frameIndex) {
        String fileIndex = frameIndex < 10 ? "0" + frameIndex : "" + frameIndex;
        StringBuilder sb = new StringBuilder(path).append("/")
                .append(groupName).append("/")
                .append(groupName)
                .append(fileIndex)
                .append(imageSuffix);
        return sb.toString();
    }

    public boolean isInited() {
        return resourcesReady.get();
    }

    public boolean isEnableObject() {
        return trackingEnabled;
    }

    /**
     * 物体追踪
     */
    public int objectTrack(int previewTextureId, int previewTextureId1) {
        // A pending reset destroys the filter once, and the block below rebuilds it for the new
        // texture size.
        if (needResetGl.getAndSet(false)) {
            LogUtils.info(logTag, "objectTrack destroyOnGLEnv");
            destroyOnGLEnv();
        }

        // Direct buffers in native byte order at 4 bytes per float hold the full-screen quad and
        // texture coordinates for the filter.
        if (null == objectRenderer) {
            vertexBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(TextureRotationUtil.CUBE);
            vertexBuffer.position(0);

            textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION_FILTER.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            textureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION_FILTER);
            textureBuffer.position(0);

            objectRenderer = new GPUImageTwoInputFilter();
            objectRenderer.init(TextureRotationUtil.TEXTURE_NO_ROTATION_FILTER);
        }

        // When enabled, the overlay is redrawn and blended, and the filter's output texture id
        // replaces the preview id; when disabled, the surface is cleared and the preview texture
        // passes through.
        if (trackingEnabled) {
            if (skipTracking.get()) {
                return previewTextureId;
            }
            drawOverlay(indexRect, indexRectFixed);
            if (null != objectRenderer) {
                objectRenderer.setBitmap(overlayBitmap, false);
                previewTextureId = objectRenderer.onDraw(previewTextureId, textureHeight, textureWidth, vertexBuffer, textureBuffer);
            }
        } else {
            clearOverlay();
        }
        return previewTextureId;
    }

    /**
     * Every event goes to the gesture detector first. The switch then runs a state machine: a down
     * on the sticker starts a drag, a second finger starts a pinch-rotate, and the release commits
     * the position.
     */
    public boolean onTouchOverlay(View destView, MotionEvent motionEvent) {
        if (!trackingEnabled) {
            return false;
        }
        int action = motionEvent.getAction();
        Rect bounds = getIndexRect();
        gestureDetector.onTouchEvent(motionEvent);
        LogUtils.info(logTag, "onTouch " + motionEvent.getAction());
        // Masking the action lets POINTER_DOWN and POINTER_UP match for any pointer index.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int bottom = bounds.bottom;
                int top = bounds.top;
                activePointerCount = 1;
                // A miss leaves both drag and pinch off, so later moves change nothing.
                if (hitTestObject(motionEvent)) { //判断目标框正在被拖动
                    draggingIndexRect = true;
                    disableObjectTracking();
                    firstPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Pinch scale comes from the distance ratio: an initial distance of 200, a current
                // distance of 300 and an initial scale of 1.44 give 2.16. The distance uses
                // pointer indices 0 and 1, while the angle uses the tracked pointer ids.
                if (draggingIndexRect) {
                    moveIndexRect(motionEvent);
                } else if (pinching) {
                    float x0 = motionEvent.getX(0);
                    float x1 = motionEvent.getX(1);
                    float y0 = motionEvent.getY(0);
                    float y1 = motionEvent.getY(1);
                    float currentScaleDistance = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
                    scale = initialScale * (currentScaleDistance / initialPinchDistance);
                    float firstPointerEndX = 0, firstPointerEndY = 0, secondPointerEndX = 0, secondPointerEndY = 0;
                    try {
                        firstPointerEndX = motionEvent.getX(motionEvent.findPointerIndex(firstPointerId));
                        firstPointerEndY = motionEvent.getY(motionEvent.findPointerIndex(firstPointerId));
                        secondPointerEndX = motionEvent.getX(motionEvent.findPointerIndex(secondPointerId));
                        secondPointerEndY = motionEvent.getY(motionEvent.findPointerIndex(secondPointerId));
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    float angle = angleBetween(firstPointerStartX, firstPointerStartY,
                            secondPointerStartX, secondPointerStartY, firstPointerEndX,
                            firstPointerEndY, secondPointerEndX, secondPointerEndY);
                    rotation = initialRotation + angle;
                }
            }
            break;
            // This runs on every release, so indexRect always moves to the release point, the
            // track rect is marked pending, and the current scale and rotation become the next
            // baseline.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                pinching = false;
                draggingIndexRect = false;
                activePointerCount = 0;
                moveIndexRect(motionEvent);
                setObjectTrackRect();
                initialScale = scale;
                initialRotation = rotation;
            }
            break;
            // A pinch starts only if it is not already running, the event hits the sticker and a
            // one-finger drag was in progress; the drag ends and the start positions and distance
            // are recorded.
            case MotionEvent.ACTION_POINTER_DOWN: {
                activePointerCount++;
                if (!pinching && hitTestObject(motionEvent)) {
                    if (draggingIndexRect) {
                        draggingIndexRect = false;
                        pinching = true;
                        secondPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
                        firstPointerStartX = motionEvent.getX(motionEvent.findPointerIndex(firstPointerId));
                        firstPointerStartY = motionEvent.getY(motionEvent.findPointerIndex(firstPointerId));
                        secondPointerStartX = motionEvent.getX(motionEvent.findPointerIndex(secondPointerId));
                        secondPointerStartY = motionEvent.getY(motionEvent.findPointerIndex(secondPointerId));
                        float x0 = motionEvent.getX(0);
                        float x1 = motionEvent.getX(1);
                        float y0 = motionEvent.getY(0);
                        float y1 = motionEvent.getY(1);
                        initialPinchDistance = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
                        initialScale = scale;
                        initialRotation = rotation;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_POINTER_UP: {
                activePointerCount--;
                // With fewer than two pointers the pinch stops, and the drag does not resume.
                if (activePointerCount < 2) {
                    pinching = false;
                }
            }
            break;
            case MotionEvent.ACTION_HOVER_ENTER:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_SCROLL: {
            }
            break;
            case MotionEvent.ACTION_OUTSIDE: {
            }
            break;
            case MotionEvent.ACTION_BUTTON_PRESS:
                break;
            case MotionEvent.ACTION_BUTTON_RELEASE:
                break;
            default:
                break;
        }

        // While enabled, every event is consumed, including those that missed the sticker.
        if (trackingEnabled) {
            return true;
        }

        return false;
    }


    /**
     * Centres a 2x2 rect, with height given before width: (1280, 720) gives left 359, top 639,
     * right 361, bottom 641.
     */
    public void resetIndexRect(int height, int width) {
        indexRectSize = 2;

        LogUtils.info(logTag, "resetIndexRect " + textureWidth + "**" + textureHeight);

        indexRect.left = (width - indexRectSize) / 2;
        indexRect.top = (height - indexRectSize) / 2;
        indexRect.right = indexRect.left + indexRectSize;
        indexRect.bottom = indexRect.top + indexRectSize;
        indexRectFixed = true;
        trackRectPending.set(false);
        trackingActive.set(false);
    }

    public void setCameraInfo(int width, int height, int orientation) {
        cameraWidth = width;
        cameraHeight = height;
        cameraOrientation = orientation;
    }

    public void setDirection(int direction) {
        displayDirection = direction;
    }

    /**
     * Takes a top-left corner in y-down texture pixels and stores a frame-sized rect in y-up form.
     * With texture height 1280, x 100, y 400 and a 300x200 frame, the result is (100, 680, 400,
     * 880).
     */
    public void setIndexRect(int x, int y, boolean fix) {
        synchronized (indexRectLock) {
            int y1 = textureHeight - y;
            int yReverse  = y1 - objectBmpHeight;
            indexRect = new Rect(x, yReverse, x + objectBmpWidth, y1);
            LogUtils.info("Object", "mIndexRect " + indexRect.toString());
        }
        indexRectFixed = fix;
    }

    public void setNeedResetEnv(boolean ifReset) {
        needResetGl.set(ifReset);
    }

    /**
     * Cancels any running load before swapping config, then resets readiness, scale and rotation,
     * and loads only when both the config and the root path are present.
     */
    public void setObjectResource(String resRootPath, StickerConfig.ObjectConfig objectConfig) {
        this.loadCancelled.set(true);
        this.resourceRoot = resRootPath;
        this.objectConfig = objectConfig;
        resourcesReady.set(false);
        scale = (float) (surfaceWidth) / referenceWidth;
        rotation = 0f;
        if (objectConfig != null && !TextUtils.isEmpty(resourceRoot)) {
            loadBitmapsAsync(resourceRoot, objectConfig.getName());
        }
    }

    public void setObjectTouchListener(CameraPreview.PreviewListener previewListener) {
        this.touchListener = previewListener;
    }

    /**
     * Marks a new track rect as pending and stops active tracking; onTouchOverlay calls this after
     * each gesture ends.
     */
    public void setObjectTrackRect() {
        trackRectPending.set(true);
        trackingActive.set(false);
    }

    /**
     * Height comes before width. Any change flags the GL filter for rebuilding, while drawOverlay
     * resizes the overlay bitmap by itself.
     */
    public void setTextureInfo(int height, int width) {
        if ((this.textureHeight != height) || (this.textureWidth != width)) {
            setNeedResetEnv(true);
        }
        this.textureHeight = height;
        this.textureWidth = width;
    }

}
