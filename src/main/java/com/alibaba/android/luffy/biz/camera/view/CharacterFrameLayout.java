/*
 * Drives a front-camera, square recording screen where a face-tracked avatar is drawn over the
 * preview, and a press-and-hold on the record ring captures a short video. Camera bytes arrive in
 * onFrameBack and are copied under a lock. onTextureIdBack copies them again and hands them, with
 * each GL texture, to the avatar controller, which returns the texture to draw. A press schedules
 * a start message on a main-thread handler, and a release stops the recorder. onVideoCompleted
 * then posts a UI reset plus a save, cancel or failure step back to the main thread. init must run
 * after inflation and before enable or openCamera, which use the controller it creates.
 */
package com.alibaba.android.luffy.biz.camera.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.effectcamera.listener.PublishDataListener;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.AnimojiUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.widget.DonutProgress;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.aliyun.common.utils.Size;
import com.aliyun.recorder.supply.AliyunIRecorder;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;

import java.io.File;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class CharacterFrameLayout extends BaseCameraView {
    private String tag = CharacterFrameLayout.class.getSimpleName();

    /**
     * Forced to a square of screen width by screen width in initViews.
     */
    private FrameLayout rectLayout;
    private ImageView noFaceImage;
    private TextView faceUndetectHint;
    private TextView recordHint;
    private TextView animojiRecordHint;
    private FrameLayout changeAnimojiButton;
    private View changeAnimojiRedPoint;
    private ImageView changeAnimojiIcon;
    private View coverView;
    private ImageView backButton;
    private SurfaceView surfaceView;
    private DonutProgress donutProgress;

    /**
     * Guards frameData, frameDataCopy and cameraInfo: onFrameBack writes them and onTextureIdBack
     * reads them.
     */
    private Object frameLock = new Object();
    /**
     * Set by onDrawReady and cleared by stopPreview; while false and previewing, onTextureIdBack
     * counts frames toward readiness.
     */
    private AtomicBoolean previewReady = new AtomicBoolean(false);
    /**
     * Counts texture frames while the preview runs but is not yet ready; reset to 0 once the sixth
     * frame marks it ready.
     */
    private volatile int frameCounter = 0;
    /**
     * getAndSet on this flag makes repeated startPreview or stopPreview calls no-ops.
     */
    private volatile AtomicBoolean previewing = new AtomicBoolean(false);
    /**
     * Latest camera frame, reallocated only when the incoming frame length changes.
     */
    private byte[] frameData;
    /**
     * Snapshot of frameData taken under the lock, so the controller reads a buffer that
     * onFrameBack cannot overwrite while it is in use.
     */
    private byte[] frameDataCopy;
    private Camera.CameraInfo cameraInfo;

    private AliyunIRecorder recorder;
    private PublishDataListener mediaPublisher;
    /**
     * 0 means normal mode (see isEffectNomalMode); it picks the publish path and whether
     * MainActivity's bottom actions are toggled.
     */
    private int effectMode = 0;
    private String dialogText;

    /**
     * Types 2 and 5 return the clip to the calling activity and get finger hints and
     * release-to-cancel; 5 also turns the switch button into a help button; other types go to the
     * publish listener.
     */
    private int cameraRecordType = 0;

    private int progressColor;

    /**
     * Milliseconds; used as the clip manager's limit and as the denominator of the progress ring.
     */
    private int maxDuration = 15000;

    private Uri videoUri;
    private long recordStartTime;
    /**
     * Presses within 2000 ms of this time are ignored; cancelRecordAndDelete sets it to 0 to lift
     * that pause.
     */
    private long lastTouchUpTime;
    /**
     * Press length measured from here tells a tap under 500 ms from a real recording.
     */
    private long touchDownTime;
    /**
     * Until true, record-button touches are swallowed; set with previewReady in onDrawReady.
     */
    private AtomicBoolean drawReady = new AtomicBoolean(false);
    /**
     * Volatile because progressRunnable and callbacks read it; changed only through setRecording.
     */
    private volatile boolean isRecording = false;

    private static final int MSG_START_RECORD = 1;
    private static final int MSG_STOP_AND_SAVE = 2;

    /**
     * Last state shown by setFingerUpHint, so the hint view changes only when the finger crosses
     * the ring edge.
     */
    private boolean isFingerUp = false;

    private boolean showRedPoint;

    /**
     * Loaded from preferences; once the first-time hint is shown it is stored as false so it
     * appears only once.
     */
    private boolean showFirstHint = false;

    /**
     * Set on a release outside the ring for types 2 and 5; onVideoCompleted reads and clears it to
     * discard the clip.
     */
    private volatile AtomicBoolean cancelRecord = new AtomicBoolean(false);
    /**
     * While true, a new press is consumed without starting anything, and the next release goes
     * straight to stopAndSaveRecording.
     */
    private boolean stopAndSaveRequested = false;

    private AnimojiUtils animojiController;
    /**
     * Fed by setHostResumed; enable shows the record ring only while this is true.
     */
    private boolean isResumed = true;

    /**
     * Bound to the main looper so recorder and GL callbacks can post UI work here.
     * MSG_START_RECORD is sent 500 ms after a press and removed on release.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_RECORD:
                    LogUtils.i(tag, "MSG_START_RECORD");
                    beginRecordingUi();
                    AnalyticsTracker.onEvent(getContext(), "record_takevideo", null);
                    break;
                case MSG_STOP_AND_SAVE:
                    stopAndSaveRecording();
                    break;
            }
        }
    };

    /**
     * Acts only once the controller's bundle exists; the camera is released first, and
     * animojiRunnable runs only after the controller is destroyed on the GL thread.
     */
    private OnClickListener changeAnimojiListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.vcco_change_animoji && animojiController.isBundleCreated()) {
                releaseCamera(animojiRunnable);
            }
        }
    };

    /**
     * For type 5 it opens the help screen. Otherwise it opens the avatar picker and stores the
     * red-point flag as false so the badge stays hidden next time.
     */
    private Runnable animojiRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraRecordType == 5) {
                ActivityLauncher.startActivity(getContext(), R.string.pathAnimojiHelpActivity);
            } else {
                ActivityLauncher.startActivity(getContext(), R.string.pathAnimojiActivity);
                PreferenceUtils.getInstance().putBoolean("key_need_show_change_animoji_red_point", false);
                showRedPoint = false;
                changeAnimojiRedPoint.setVisibility(GONE);
            }
        }
    };

    /**
     * Drives the progress ring while recording. Example: 7500 ms elapsed of a 15000 ms limit gives
     * 100 * 7500 / 15000 = 50.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.i(tag, "recordProgress isRecording = " + isRecording);
            if (donutProgress == null) {
                return;
            }
            if (!isRecording) {
                return;
            }
            float progress = 100.0f * (System.currentTimeMillis() - recordStartTime) / maxDuration;
            donutProgress.setProgress(progress);
            // Reposts itself on every main-loop pass; the loop ends when isRecording turns false
            // or the ring is gone.
            handler.post(this);
        }
    };

    /**
     * Posted from openCamera to put the buttons back into their idle state.
     */
    private Runnable openCameraRunnable = () -> refreshRecordViews();

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((Activity) getContext()).onBackPressed();
        }
    };

    public CharacterFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public CharacterFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the first-hint and red-point flags once here; enable rereads the red-point flag.
     */
    public CharacterFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        showFirstHint = PreferenceUtils.getInstance().getBoolean("key_first_show_animoji_hint", true);
        progressColor = ContextCompat.getColor(getContext(), R.color.animoji_camera_button_color);
        showRedPoint = PreferenceUtils.getInstance().getBoolean("key_need_show_change_animoji_red_point", true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Runs from onFinishInflate, so every view found here exists before init wires them into the
     * controller.
     */
    private void initViews() {
        rectLayout = findViewById(R.id.vcco_rect);
        // A missing layout params object is replaced so the square size can still be applied.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rectLayout.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        }
        int screenWidth = SystemUtils.getScreenWidth();
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth;
        rectLayout.setLayoutParams(layoutParams);

        noFaceImage = findViewById(R.id.vcco_animji_no_face_rect);
        faceUndetectHint = findViewById(R.id.vcco_face_undetect);
        recordHint = findViewById(R.id.vcco_record_hint);
        animojiRecordHint = findViewById(R.id.vcco_animoji_record_hint);
        changeAnimojiButton = findViewById(R.id.vcco_change_animoji);
        changeAnimojiButton.setOnClickListener(changeAnimojiListener);
        changeAnimojiRedPoint = findViewById(R.id.vcco_change_animoji_red_point);
        changeAnimojiIcon = findViewById(R.id.vcco_change_animoji_icon);
        backButton = findViewById(R.id.vcco_camera_back);
        backButton.setOnClickListener(backClickListener);
        changeAnimojiRedPoint.setVisibility(showRedPoint ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the controller only once; it needs noFaceImage and faceUndetectHint from initViews,
     * and coverView and donutProgress from init's params.
     */
    private void initAnimojiController(Activity activity) {
        if (animojiController == null) {
            animojiController = new AnimojiUtils(activity);
            animojiController.setNoFaceView(noFaceImage, faceUndetectHint, coverView);
            animojiController.setAnimojiRecordHintView(animojiRecordHint);
            animojiController.setRecordButton(donutProgress);
        }
    }

    /**
     * Clearing both readiness flags makes record touches be swallowed until new frames mark the
     * preview ready again.
     */
    private void stopPreview() {
        if (!previewing.getAndSet(false)) {
            return;
        }
        drawReady.set(false);
        previewReady.set(false);
        if (recorder == null) {
            return;
        }
        LogUtils.e(tag, "stopPreview...");
        recorder.stopPreview();
    }

    /**
     * deleteAllPart discards clip parts left from an earlier session so the next recording starts
     * empty.
     */
    private void startPreview() {
        if (previewing.getAndSet(true)) {
            return;
        }
        try {
            if (recorder == null) {
                return;
            }
            LogUtils.e(tag, "startPreview...");
            recorder.startPreview();
            recorder.getClipManager().deleteAllPart();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(AliyunIRecorder recorder, Object... params) {
        this.recorder = recorder;
        try {
            surfaceView = (SurfaceView) params[0];
            effectMode = (int) params[1];
            cameraRecordType = (int) params[2];
            donutProgress = (DonutProgress) params[3];
            dialogText = (String) params[4];
            coverView = (View) params[5];
            mediaPublisher = (PublishDataListener) params[6];
            initProgressStyle();
            if (cameraRecordType == 1) {
                maxDuration = 15000;
            }
            // The clip manager enforces the same limit the progress ring uses.
            this.recorder.getClipManager().setMaxDuration(maxDuration);
            initAnimojiController((Activity) getContext());
        } catch (Exception e) {
            LogUtils.e(tag, "init " + e.toString());
        }
    }

    @Override
    public void enable() {
        coverView.setVisibility(VISIBLE);
        coverView.setBackgroundColor(Color.WHITE);
        if (donutProgress != null) {
            donutProgress.setRecordingState(false);
            initProgressStyle();
            if (isResumed) {
                donutProgress.setInnerButtonState(true);
                donutProgress.setVisibility(VISIBLE);
            } else {
                donutProgress.setVisibility(GONE);
            }
        }
        // Needs the controller, so init must already have run.
        animojiController.resetFaceTrackingStatus();
        if (changeAnimojiRedPoint != null) {
            showRedPoint = PreferenceUtils.getInstance().getBoolean("key_need_show_change_animoji_red_point", true);
            changeAnimojiRedPoint.setVisibility(showRedPoint ? VISIBLE : GONE);
        }
    }

    @Override
    public void disable() {
        coverView.setVisibility(VISIBLE);
    }

    @Override
    public void destroy() {
        if (animojiController != null) {
            animojiController.exitThread();
        }
    }

    @Override
    public void onDrawReady() {
        drawReady.set(true);
        previewReady.set(true);
    }

    @Override
    public void onMaxDuration() {

    }

    @Override
    public int onScaledIdBack(int textureId, int width, int height, float[] matrix) {
        return textureId;
    }

    /**
     * texture id callback
     *
     * @param textureId texture id
     * @param width
     * @param height
     * @return texture
     */
    @Override
    public int onTextureIdBack(int textureId, int width, int height, float[] matrix) {
        // Fallback readiness. Example: with previewing true and no ready signal yet, frames 1 to 5
        // only count, and frame 6 calls onDrawReady and resets the counter.
        if (!previewReady.get() && previewing.get()) {
            frameCounter++;
            if (frameCounter > 5) {
                onDrawReady();
                frameCounter = 0;
            }
        }
        // Copying under the lock lets processAnimoji run outside it without blocking onFrameBack.
        synchronized (frameLock) {
            if (frameData == null) {
                return textureId;
            }
            if (frameDataCopy == null || frameDataCopy.length != frameData.length) {
                frameDataCopy = new byte[frameData.length];
            }
            System.arraycopy(frameData, 0, frameDataCopy, 0, frameData.length);
        }
        // Orientation defaults to 90 until the first camera frame supplies CameraInfo.
        return animojiController.processAnimoji(textureId, frameDataCopy, width, height, cameraInfo == null ? 90 : cameraInfo.orientation);
    }

    @Override
    public void onTextureDestroyed() {
        destroyOnGL();
    }

    @Override
    public void destroyOnGL() {

    }

    @Override
    public void onPictureCompleted(Bitmap bitmap) {

    }

    public void onBitmapCompleted(Bitmap bitmap) {

    }

    @Override
    public Size onChoosePictureSize(List<Size> supportedPictureSizes) {
        return null;
    }

    @Override
    public Size onChooseCameraFrameSize(SortedSet<Size> supportedFrameSizes, Size record) {
        return null;
    }

    @Override
    public Size onChoosePreviewSize(List<Size> supportedPreviewSizes, Size selectedRecordSize) {
        return null;
    }

    @Override
    public void onAutoFocus(boolean success) {
    }

    /**
     * Copies the incoming bytes instead of keeping the array, so the caller may reuse its buffer
     * after this returns.
     */
    public void onFrameBack(byte[] data, int width, int height, Camera.CameraInfo info) {
        synchronized (frameLock) {
            cameraInfo = info;
            if (frameData == null || frameData.length != data.length) {
                frameData = new byte[data.length];
            }
            System.arraycopy(data, 0, frameData, 0, data.length);
        }
    }

    public boolean isInited() {
        return false;
    }

    @Override
    public boolean onSingleClick(float x, float y) {
        return false;
    }

    @Override
    public boolean onDoubleClick(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onZoomValueChanged(float factor) {
        return false;
    }

    @Override
    public boolean onRecordButtonTouch(MotionEvent event) {
        LogUtils.i(tag, "onRecordButtonTouch " + event.getAction());
        if (!drawReady.get()) {
            return true;
        }
        if (System.currentTimeMillis() - lastTouchUpTime < 2000) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (stopAndSaveRequested) {
                    return true;
                }
                if (isRecording) {
                    return false;
                }
                // The controller may claim the press itself, for example when no face is tracked,
                // and then recording is not scheduled.
                if (animojiController.onTouchRecordBottom()) {
                    return false;
                }
                recorder.setRecordRotation(0);
                touchDownTime = System.currentTimeMillis();
                // Example: a press at t = 0 starts recording at t = 500 through MSG_START_RECORD
                // unless a release arrives first.
                handler.sendEmptyMessageDelayed(MSG_START_RECORD, 500);
                if (animojiController != null) {
                    animojiController.dismissRecordHint();
                }
                if (noFaceImage.getVisibility() == VISIBLE) {
                    AnalyticsTracker.onUTPageClick("Page_LANAvatarCamera", "loseface_click");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchUpTime = System.currentTimeMillis();
                // Removing the pending start makes a quick tap never reach beginRecordingUi.
                handler.removeMessages(MSG_START_RECORD);
                long time = System.currentTimeMillis() - touchDownTime;
                if (stopAndSaveRequested) {
                    LogUtils.e(tag, "MotionEvent.ACTION_UP stopAndSave " + time);
                    stopAndSaveRecording();
                } else if (time < 500) {
                    LogUtils.e(tag, "MotionEvent.ACTION_UP handleUpEventShortTime " + time);
                    handleTooShortUp(event);
                } else {
                    LogUtils.e(tag, "MotionEvent.ACTION_UP handleUpEventWhenVideo " + time);
                    handleUpWhenVideo(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only types 2 and 5 warn while the finger is outside the ring, matching the
                // cancel-on-release rule in handleUpWhenVideo.
                if (cameraRecordType == 2 || cameraRecordType == 5) {
                    setFingerUpHint(isTouchOutside(donutProgress, event));
                }
                break;
        }
        return true;
    }

    @Override
    public void onProgress(long duration) {
    }

    @Override
    public void onVideoCompleted(boolean result, long duration) {
        LogUtils.e(tag, "onComplete..." + result + "," + duration);
        if (recorder == null) {
            return;
        }
        if (result) {
            handler.post(() -> onRecordCompleted());
        } else {
            handler.postDelayed(() -> resetRecordUi(), 300);
        }
        if (cancelRecord.getAndSet(false)) {
            handler.post(() -> cancelRecordAndDelete());
        } else if (!result) {
            handler.post(() -> onRecordFailed());
        } else {
            int max = cameraRecordType == 1 ? 15000 : 15000;
            LogUtils.i(tag, "maxtime " + max);
            // The limit is 15000 ms either way, so a clip over 15000 * 1.5 = 22500 ms is rejected;
            // 23000 fails, while 22000 is saved.
            if (duration > max * 1.5F) {
                handler.post(() -> onRecordTooLong());
            } else {
                handler.post(() -> saveRecordedVideo(duration));
            }
        }
    }

    private void onRecordCompleted() {
        resetProgress();
        donutProgress.setRecordingState(false);
        setRecording(false);
    }

    private void resetRecordUi() {
        resetProgress();
        setRecording(false);
    }

    /**
     * Setting lastTouchUpTime to 0 lets the user press again at once after a cancelled take.
     */
    private void cancelRecordAndDelete() {
        recorder.getClipManager().deleteAllPart();
        LogUtils.i(tag, "cancel record and delete all part");
        donutProgress.setRecordingState(false);
        lastTouchUpTime = 0;
    }

    /**
     * Discards the partial clip so the next take starts clean.
     */
    private void onRecordFailed() {
        Toast.makeText(RBApplication.getInstance(), "录制失败，请重试", Toast.LENGTH_SHORT).show();
        recorder.getClipManager().deleteAllPart();
        donutProgress.setRecordingState(false);
    }

    /**
     * Handled like a failure: toast, delete parts and reset the ring.
     */
    private void onRecordTooLong() {
        Toast.makeText(RBApplication.getInstance(), "录制失败，请重试", Toast.LENGTH_SHORT).show();
        recorder.getClipManager().deleteAllPart();
        donutProgress.setRecordingState(false);
    }

    /**
     * Takes the last recorded part, moves it to a fresh camera path, clears the clip manager, then
     * either returns it to the caller (types 2 and 5) or publishes it. Exceptions are only
     * printed.
     */
    private void saveRecordedVideo(long duration) {
        try {
            List<String> paths = recorder.getClipManager().getVideoPathList();
            if (paths != null && paths.size() > 0) {
                // The newest part is the one just finished, so only the last path is used.
                videoUri = Uri.parse(paths.get(paths.size() - 1));
            } else {
                videoUri = null;
            }
            // With no file, the ring is shown again and the parts are deleted so a retry starts
            // clean.
            if (!isVideoFileExists(videoUri)) {
                setRecordButtonHidden(false);
                recorder.getClipManager().deleteAllPart();
                donutProgress.setRecordingState(false);
                return;
            }
            // The moved file's new path becomes videoUri, so later steps and createMedia read the
            // moved file.
            String newPath = RainbowFileUtil.getCameraVideoPath();
            File src = new File(videoUri.getPath());
            File dest = new File(newPath);
            src.renameTo(dest);
            videoUri = Uri.parse(newPath);
            recorder.getClipManager().deleteAllPart();
            if (cameraRecordType == 2
                    || cameraRecordType == 5) {
                sendResult(videoUri.getPath(), duration, true);
            } else {
                MediaBean media = createMedia(videoUri, duration);
                mediaPublisher.addMedia(media);
                mediaPublisher.gotoPublish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CameraType getCameraType() {
        return CameraType.FRONT;
    }

    @Override
    public boolean onBackPressed() {
        if (isRecording) {
            return true;
        }
        return false;
    }


    /**
     * 开启相机
     */
    @Override
    public void openCamera() {
        // Posting the view refresh, starting the preview and enabling the controller together
        // restore the idle screen each time the camera opens.
        LogUtils.i("CameraFragment", "character openCamera");
        handler.post(openCameraRunnable);
        startPreview();
        animojiController.enableAnimoji();
    }

    /**
     * 关闭相机
     */
    @Override
    public void closeCamera() {
        // No follow-up work is needed, so nothing runs after the GL-side teardown.
        releaseCamera(null);
    }

    @Override
    public boolean canSwitch() {
        return !isRecording;
    }

    @Override
    public int getMaxDuration() {
        return maxDuration;
    }

    @Override
    public int getCameraRatio() {
        return 1;
    }

    @Override
    public void onError(int error) {
        LogUtils.e(tag, "onError..." + error + ", " + Thread.currentThread());
        handler.removeCallbacks(progressRunnable);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setRecording(false);
            resetProgress();
            animojiController.setRecordingState(false);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setRecording(false);
                    resetProgress();
                    animojiController.setRecordingState(false);
                }
            });
        }
    }

    /**
     * Runs from MSG_START_RECORD 500 ms after a press; the isRecording check stops a second start
     * if the message fires twice.
     */
    private void beginRecordingUi() {
        if (isRecording) {
            return;
        }
        if (cameraRecordType == 2 || cameraRecordType == 5) {
            if (showFirstHint) {
                recordHint.setVisibility(VISIBLE);
                showFirstHint = false;
                PreferenceUtils.getInstance().putBoolean("key_first_show_animoji_hint", false);
            }
            // Clears any cancel flag left from an earlier take so it cannot discard this one.
            cancelRecord.set(false);
        }
        setRecording(true);
        animojiController.setRecordingState(true);
        if (donutProgress != null) {
            donutProgress.startBigAnimator();
            donutProgress.setRecordingState(true);
        }
        startRecorder();
    }

    /**
     * Keeps the flag and the button visibility in step; every recording state change goes through
     * here.
     */
    private void setRecording(boolean recording) {
        isRecording = recording;
        updateRecordingViews(recording);
    }

    private void updateRecordingViews(boolean recording) {
        if (recording) {
            changeAnimojiButton.setVisibility(GONE);
            backButton.setVisibility(GONE);
        } else {
            updateChangeAnimojiButton();
            // The back button comes back only outside normal effect mode. In normal mode
            // MainActivity hides its bottom actions while recording instead.
            if (!isEffectNomalMode()) {
                backButton.setVisibility(VISIBLE);
            }
        }
        // In normal mode inside MainActivity, the host's bottom actions are hidden while recording
        // and shown again afterwards.
        if (isEffectNomalMode() && getContext() instanceof MainActivity) {
            ((MainActivity) getContext()).setBottomActionsVisible(!recording, !recording);
        }
    }

    public boolean isEffectNomalMode() {
        return effectMode == 0;
    }

    private void updateChangeAnimojiButton() {
        // Type 5 shows the help icon without the red point; types 0, 5 and any other value all
        // make the button visible.
        if (cameraRecordType == 0) {
            changeAnimojiButton.setVisibility(VISIBLE);
        } else if (cameraRecordType == 5) {
            changeAnimojiButton.setVisibility(VISIBLE);
            changeAnimojiRedPoint.setVisibility(GONE);
            ImageView icon = changeAnimojiButton.findViewById(R.id.vcco_change_animoji_icon);
            icon.setImageResource(R.drawable.icon_animoji_help);
        } else {
            changeAnimojiButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Assumes donutProgress is set; most callers check it first.
     */
    private void initProgressStyle() {
        donutProgress.setUnfinishedStrokeColor(progressColor);
        donutProgress.setShadowState(false);
    }

    /**
     * recordStartTime is taken after startRecording so the ring measures from the real start. A
     * failure is logged and the progress loop is not started.
     */
    private void startRecorder() {
        try {
            recorder.setMute(false);
            recorder.startRecording();
            recordStartTime = System.currentTimeMillis();
            handler.post(progressRunnable);
            LogUtils.e(tag, "start record " + recordStartTime);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(tag, e.toString());
        }
    }

    /**
     * Clears the pending-stop flag first so a later release does not stop twice. The recorder is
     * then stopped and finished, and the edit URI is kept in videoUri.
     */
    private void stopAndSaveRecording() {
        LogUtils.e(tag, "stopAndSave");
        stopAndSaveRequested = false;
        if (recorder != null) {
            recorder.stopRecording();
            recorder.finishRecording();
            videoUri = recorder.finishRecordingForEdit();
        }
        handler.removeCallbacks(progressRunnable);
        animojiController.setRecordingState(false);
    }

    /**
     * Treats the event's x and y as local to the view. Example: a 200 x 200 ring gives outside for
     * x = -5 or x = 250 and inside for (100, 100). A null view counts as outside.
     */
    private boolean isTouchOutside(View view, MotionEvent event) {
        if (view == null) {
            return true;
        }
        float width = view.getWidth();
        float height = view.getHeight();
        float eX = event.getX();
        float eY = event.getY();
        if (eX < 0 || eY < 0) {
            return true;
        }
        return (eX > width || eY > height);
    }

    /**
     * Outside shows the red lift-to-cancel hint. Back inside shows the move hint only while the
     * first-time hint is still pending, and hides it otherwise.
     */
    private void setFingerUpHint(boolean isUpOutside) {
        if (isUpOutside == isFingerUp) {
            return;
        }

        if (isUpOutside) {
            recordHint.setVisibility(View.VISIBLE);
            recordHint.setText(R.string.faceunity_record_finger_up_hint);
            recordHint.setBackgroundResource(R.drawable.shape_faceunity_hint_red);
        } else {
            if (showFirstHint) {
                recordHint.setVisibility(View.VISIBLE);
                recordHint.setText(R.string.faceunity_record_finger_move_hint);
                recordHint.setBackgroundResource(R.drawable.shape_faceunity_hint_normal);
            } else {
                recordHint.setVisibility(View.GONE);
            }
        }
        isFingerUp = isUpOutside;
    }

    /**
     * The hint hides itself after 2000 ms, matching the press pause in onRecordButtonTouch.
     */
    private void showTooShortHint() {
        recordHint.setVisibility(View.VISIBLE);
        recordHint.setText(R.string.faceunity_record_time_short);
        recordHint.setBackgroundResource(R.drawable.shape_faceunity_hint_red);
        recordHint.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordHint.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * Only resets the UI and logs the event; the recorder is not touched here.
     */
    private void handleTooShortUp(MotionEvent event) {
        showTooShortHint();
        donutProgress.setRecordingState(false);
        AnalyticsTracker.onUTPageClick("Page_LANAvatarCamera", "tooshort");
    }

    /**
     * For types 2 and 5, a release outside the ring marks the take cancelled before stopping, so
     * onVideoCompleted deletes it instead of saving it.
     */
    private void handleUpWhenVideo(MotionEvent event) {
        boolean isCancelRecord = false;
        if (cameraRecordType == 2 || cameraRecordType == 5) {
            LogUtils.i(tag, "handleUpEventWhenVideo first if");
            cancelRecord.set(isTouchOutside(donutProgress, event));
            recordHint.setVisibility(View.GONE);
            isCancelRecord = cancelRecord.get();
        }
        LogUtils.i(tag, "handleUpEventWhenVideo mIsCancelRecord = " + isCancelRecord + ", mCameraRecordType " + cameraRecordType);
        stopAndSaveRecording();
    }

    /**
     * Same idle-state update as the end of a recording, used when the camera opens.
     */
    private void refreshRecordViews() {
        updateRecordingViews(false);
    }

    /**
     * Shows the ring again at 0 progress in its idle style after a take ends or fails.
     */
    private void resetProgress() {
        if (donutProgress != null) {
            donutProgress.setVisibility(View.VISIBLE);
            initProgressStyle();
            donutProgress.setProgress(0.f);
            donutProgress.resetOriginState();
        }
    }

    /**
     * Uses the URI's string form as a file path, which matches paths stored with Uri.parse on a
     * plain file path.
     */
    private boolean isVideoFileExists(Uri videoUri) {
        if (videoUri == null) {
            return false;
        }
        String mVideoPath = videoUri.toString();
        File videoFile = new File(mVideoPath);
        boolean exist = videoFile.exists();
        if (!exist) {
            LogUtils.e(tag, "Camera record video : the file " + mVideoPath + " no exist!");
        }
        return exist;
    }

    /**
     * Normal mode opens the publish screen directly. Other modes open it for a result with request
     * code 32, passing dialogText when present.
     */
    private void enterPublish(Bundle data) {
        if (isEffectNomalMode()) {
            RBActivityLauncherUtils.enterPublishActivity(getContext(), R.string.pathMainActivity, data);
        } else {
            if (data != null && !TextUtils.isEmpty(dialogText)) {
                data.putString("dialog_text", dialogText);
            }
            RBActivityLauncherUtils.enterPublishActivityForResult((Activity) getContext(), R.string.pathCameraRecordActivity, 32, data);
        }
    }

    /**
     * Does nothing when the activity is gone or finishing. Otherwise it builds a video or picture
     * result, adds the current character name when one is set, and finishes the activity.
     */
    private void sendResult(String path, long duration, boolean isVideo) {
        if (getContext() == null || ((Activity) getContext()).isFinishing()) {
            return;
        }
        if (isVideo) {
            Intent intent = new Intent();
            VideoContent videoContent = new VideoContent();
            videoContent.setVideoURL(path);
            videoContent.setVideoDuration(duration);
            videoContent.setVideoHeight(surfaceView.getWidth());
            videoContent.setVideoWidth(surfaceView.getHeight());
            intent.putExtra("fu_video", videoContent);
            if (CharacterManager.getInstance().getCurrentCharacter() != null) {
                intent.putExtra("effectFileName", CharacterManager.getInstance().getCurrentCharacter().getName());
            }
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
            AnalyticsTracker.onEvent(getContext(), "message_chat_animoji_send", null);
            AnalyticsTracker.onEvent(getContext(), "sayhello_takevideo", null);
        } else {
            Intent intent = new Intent();
            PictureContent pictureContent = new PictureContent();
            pictureContent.setPictureURL(path);
            intent.putExtra("fu_pic", pictureContent);
            ((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
            AnalyticsTracker.onEvent(getContext(), "message_chat_animoji_send", null);
            AnalyticsTracker.onEvent(getContext(), "sayhello_takepicture", null);
        }
        ((Activity) getContext()).finish();
    }

    /**
     * Video uses play mode 4 and picture uses play mode 3; both carry the record type and ratio 1
     * to the publish screen.
     */
    private void jumpToPlay(Uri uri, boolean isVideo) {
        Bundle data = new Bundle();
        if (isVideo) {
            data.putParcelable("uri", uri);
            LogUtils.i(tag, "jump " + surfaceView.getWidth() + ", " + surfaceView.getHeight());
            data.putInt("play_mode", 4);
            data.putInt("camera_record_type", cameraRecordType);
            data.putInt("ratio", 1);
        } else {
            data.putParcelable("uri", uri);
            data.putInt("play_mode", 3);
            data.putSerializable("ratio", 1);
            data.putInt("camera_record_type", cameraRecordType);
        }
        enterPublish(data);
        ((Activity) getContext()).overridePendingTransition(0, 0);
    }

    /**
     * Calls updateRecordingViews(true), which also hides the switch and back buttons, whatever the
     * hidden value.
     */
    private void setRecordButtonHidden(boolean hidden) {
        updateRecordingViews(true);
        donutProgress.setVisibility(hidden ? GONE : VISIBLE);
    }

    /**
     * Stops the preview, then destroys the controller on the GL thread; the given runnable is
     * posted back to the main thread only after that destroy. The cover is shown so no stale frame
     * stays visible.
     */
    private void releaseCamera(Runnable runnable) {
        stopPreview();
        try {
            recorder.postToGl(new Runnable() {
                @Override
                public void run() {
                    animojiController.destroy();
                    LogUtils.i(tag, "CameraRecordFragment closeCamera " + Thread.currentThread());
                    if (runnable != null) {
                        handler.post(runnable);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                coverView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * The inner button is enabled only for VISIBLE; GONE and INVISIBLE both disable it.
     */
    public void setRecordButtonVisibility(int visibility) {
        if (donutProgress != null) {
            donutProgress.setInnerButtonState(visibility == VISIBLE ? true : false);
            donutProgress.setVisibility(visibility);
        }
    }

    @Override
    public void setHostResumed(boolean process) {
        isResumed = process;
    }

    /**
     * Builds a square video entry whose width and height both come from the configured video
     * width; the file size is cast to int and set only when the file exists.
     */
    private MediaBean createMedia(Uri videoUri, long duration) {
        MediaBean bean = new MediaBean();
        bean.setType(MediaBean.TYPE_VIDEO);
        bean.setPath(videoUri.getPath());
        bean.setMode(4);
        bean.setRatio(1);
        int videoWidth = CameraParamsManager.getInstance().getVideoWidth();
        bean.setWidth(videoWidth);
        bean.setHeight(videoWidth);
        bean.setDuration(duration);

        File file = new File(videoUri.getPath());
        if (file.exists()) {
            bean.setSize((int)(file.length()));
        }
        return bean;
    }
}
