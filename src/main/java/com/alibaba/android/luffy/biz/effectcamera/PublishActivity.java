/*
 * Previews a just-captured photo or video passed in by intent extras. The user can rotate it, save
 * a watermarked copy with a progress hint, and then either return it to the camera record page as
 * an activity result or forward it to the send editor. readIntentArgs must run before initViews,
 * because view setup branches on playMode, ratio, rotation and fromPage. Picture modes decode a
 * bitmap off the main thread into originalBitmap and rotatedBitmap, while video modes play
 * mediaUri in a looping video view. updateMediaUri keeps mediaUri and the "uri" extra in step, and
 * the saving flag blocks back navigation while a save runs.
 */
package com.alibaba.android.luffy.biz.effectcamera;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.adapter.PreviewAdapter;
import com.alibaba.android.luffy.biz.effectcamera.avatar.AvatarUploadListener;
import com.alibaba.android.luffy.biz.effectcamera.avatar.AvatarUploader;
import com.alibaba.android.luffy.biz.effectcamera.avatar.AvatarUploaderImpl;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraAccelerometer;
import com.alibaba.android.luffy.biz.effectcamera.utils.WatermarkUtils;
import com.alibaba.android.luffy.biz.effectcamera.widget.AspectFrameLayout;
import com.alibaba.android.luffy.biz.home.message.event.MessageEvent;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.PlaybackHelper;
import com.alibaba.android.luffy.tools.DauHelper;
import com.alibaba.android.luffy.widget.dialog.ConfirmDialog;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.MediaInfoBean;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.FileUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PublishActivity extends BaseActivity {
    /**
     * Fallback for the "from" extra when the caller sets none; fromPage is later compared with
     * R.string.pathCameraRecordActivity to pick between returning a result and opening the send
     * editor.
     */
    public static final int DEFAULT_FROM = 0x10;
    public static final int FROM_ALTERNATE = 0x20;
    private String TAG = "PublishActivity";
    private ImageView imageView;
    private RBVideoView videoView;
    private RecyclerView previewList;
    private LinearLayoutManager previewLayoutManager;
    private PreviewAdapter previewAdapter;
    private SurfaceView surfaceView;
    private ImageView closeButton;
    private ImageView checkButton;
    private ImageView saveButton;
    private View backgroundView;
    private AspectFrameLayout aspectLayout;
    private ImageView rotationButton;
    private ImageView continueButton;
    /**
     * Caller identifier from the "from" extra; when it equals R.string.pathCameraRecordActivity
     * the save button is hidden and check returns a result instead of opening the send editor.
     */
    private int fromPage;
    /**
     * The launching intent's extras, changed in place (uri, duration, width, height, save flag)
     * and handed on to the send editor.
     */
    private Bundle extras;
    private Uri mediaUri;
    private PlaybackHelper unusedHolder;
    private int ratioType;
    /**
     * Media kind from "play_mode": 0 and 3 are shown as pictures, 1, 2 and 4 as videos; saving
     * treats 0, 1 and 2 each differently.
     */
    private int playMode = 0;
    /**
     * Frame shape code: 1 gives a square frame, 0 a 3:4 frame, any other value 9:16.
     */
    private int ratio;
    private int sendType;
    private CameraAccelerometer accelerometer;
    /**
     * True when the effective rotation is 90 or 270; reported video width and height are then
     * swapped.
     */
    private boolean rotatedByDevice = false;
    private LoadingDialog loadingDialog;
    private Bitmap originalBitmap;
    private Bitmap rotatedBitmap;
    private MediaMetadataRetriever metadataRetriever;
    /**
     * Set by onPause for video modes so that onResume restarts playback.
     */
    private boolean resumePending = false;
    /**
     * Starts as the "rotation" extra, then becomes the user's turn count in steps of 90, kept
     * within 0..270. Pictures consume it in onBitmapLoaded and video setup clears it, both after
     * rotatedByDevice was derived from it.
     */
    private int rotation = 0;
    private AvatarUploader avatarUploader;
    /**
     * -1 when "camera_record_type" is absent; the value 4 makes check skip the confirm dialog.
     */
    private int recordType = -1;
    /**
     * Cover frame file put into video results; stays null when extraction fails.
     */
    private String coverPath;
    /**
     * True from onSaveClicked until onWatermarkFinished; while it is set, onBackPressed does
     * nothing.
     */
    private boolean saving = false;
    /**
     * Once true, save only shows the completed hint again, and the send editor is told not to
     * store the content locally.
     */
    private boolean savedToGallery;
    private LinearLayout saveHintLayout;
    private TextView saveHintText;
    private ProgressBar saveProgress;
    /**
     * Routes every button click through onClick's switch on view id.
     */
    private View.OnClickListener clickListener = v -> PublishActivity.this.onClick(v);
    private String watermarkedPath;
    private String dialogText;
    /**
     * Empty string rather than null when the extra is absent; a non-empty value triggers sticker
     * analytics when the result is returned.
     */
    private String stickerId;
    private String filterName;
    /**
     * Posted 1500 ms after a completed save; updateSaveHint removes any pending copy first, so an
     * older task cannot hide a newer hint.
     */
    private Runnable hideSaveHintTask = new Runnable() {
        @Override
        public void run() {
            saveHintLayout.setVisibility(View.GONE);
        }
    };
    private AvatarUploadListener avatarListener = new AvatarUploadListener() {

        // Returns the result and closes whether or not the replacement succeeded.
        @Override
        public void replaceAnimoji(boolean success, MediaInfoBean bean) {
            returnResultToCaller();
            onBackPressed();
        }

        @Override
        public void ausUploadVideo(String imgUrl, String videoUrl, boolean isSuccess) {
            // On success the image and video URLs are sent along with the current character's
            // name; any exception thrown there is printed and nothing else happens.
            if (isSuccess) {
                try {
                    avatarUploader.changeAvater(imgUrl, videoUrl, CharacterManager.getInstance().getCurrentCharacter().getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Failure only shows a short toast; the screen stays open.
                Toast.makeText(getApplicationContext(), "更换头像失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private CameraAccelerometer.RotationListener accelerometerListener = new CameraAccelerometer.RotationListener() {
        @Override
        public void onSensorChanged(int type) {
            // Only logs the sensor type; the direction itself is read on demand through
            // accelerometer.getDirection.
            LogUtils.i(TAG, "onSensorChanged " + type);
        }

        @Override
        public void onRotationChanged() {
        }
    };

    public PublishActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: intent args are read before initViews because setup branches on them, and
        // the accelerometer is only created here, with onResume starting it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        readIntentArgs();
        initViews();
        this.avatarUploader = new AvatarUploaderImpl(avatarListener);
        accelerometer = new CameraAccelerometer(this);
        accelerometer.setRBSensorEventListener(accelerometerListener);
    }

    private void initViews() {
        backgroundView = findViewById(R.id.ap_bg);
        initMediaView();

        bindClickListeners();

        initAspectLayout();
        initPreviewList();

        // A 90 or 270 source comes out sideways, so FIT_CENTER keeps the whole rotated picture
        // visible.
        if (rotatedByDevice) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        // Save is offered for modes 0, 1 and 2, but the next check hides it again whenever the
        // screen returns a result to the camera record page.
        if (playMode == 1
                || playMode == 0
                || playMode == 2) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
        if (fromPage == R.string.pathCameraRecordActivity) {
            saveButton.setVisibility(View.GONE);
        }

        saveHintLayout = (LinearLayout) findViewById(R.id.ap_save_hint);
        saveHintText = (TextView) findViewById(R.id.ap_save_text);
        saveProgress = (ProgressBar) findViewById(R.id.ap_save_pbar);

        // Must run after saveHintLayout is looked up, since it edits that view's layout params.
        adjustSaveHintMargin();
    }

    private void bindClickListeners() {
        closeButton = findViewById(R.id.ap_close);
        checkButton = findViewById(R.id.ap_check);
        saveButton = findViewById(R.id.ap_save);
        rotationButton = findViewById(R.id.ap_rotation);
        continueButton = findViewById(R.id.ap_continue);

        closeButton.setOnClickListener(clickListener);
        checkButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        rotationButton.setOnClickListener(clickListener);
        continueButton.setOnClickListener(clickListener);
    }

    private void initMediaView() {
        imageView = findViewById(R.id.ap_image);
        videoView = findViewById(R.id.ap_video);
        videoView.setMute(false);
        videoView.setMuteVisible(false);
        videoView.setLoadIconVisiable(false);
        // Preparation triggers a delayed reveal, because the video and background start
        // transparent in the video branch.
        videoView.setOnPreparedListener(() -> onVideoPrepared());
        // media
        if (playMode == 0 || playMode == 3) {
            // Picture modes show only the image view; the decoded bitmap arrives later in
            // onBitmapLoaded.
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            loadBitmapAsync();
        } else {
            imageView.setVisibility(View.GONE);
            // 1 is the orientation code that directionToOrientation uses for 0 degrees, so the
            // video starts unrotated.
            videoView.rotateVideo(1);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoInfo(mediaUri.toString(), null);
            videoView.setVideoMatchParent(false);
            videoView.setAutoPlay(true);
            videoView.setLoop(true);
            videoView.prepare();
            videoView.start();
            // Video and background stay invisible until onVideoPrepared reveals them 200 ms after
            // preparation.
            videoView.setAlpha(0f);
            backgroundView.setAlpha(0f);
            // The intent rotation already lives on in rotatedByDevice; clearing it makes the
            // user's rotation steps start from 0.
            rotation = 0;
        }
    }

    private void onVideoPrepared() {
        backgroundView.postDelayed(() -> revealMedia(), 200);
    }

    private void revealMedia() {
        backgroundView.setAlpha(1f);
        videoView.setAlpha(1f);
    }

    private void initPreviewList() {
        previewList = (RecyclerView) findViewById(R.id.ap_more_media_preview);
        previewLayoutManager = new LinearLayoutManager(this);
        previewLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        previewList.setLayoutManager(previewLayoutManager);
        previewAdapter = new PreviewAdapter(previewList);
        previewAdapter.setGarbageView(closeButton);
        previewList.setAdapter(previewAdapter);
    }

    /**
     * Expects extras holding a "uri"; mediaUri is used without null checks in both media branches.
     */
    private void readIntentArgs() {
        Intent arg = getIntent();
        fromPage = arg.getIntExtra("from", DEFAULT_FROM);

        extras = arg.getExtras();
        mediaUri = extras.getParcelable("uri");
        ratioType = extras.getInt("ratio");
        playMode = extras.getInt("play_mode");
        ratio = extras.getInt("ratio");
        if (extras.containsKey("camera_record_type")) {
            recordType = extras.getInt("camera_record_type");
        }
        rotation = extras.getInt("rotation", 0);
        // Only quarter turns count as sideways; for example 180 leaves width and height unswapped.
        rotatedByDevice = rotation == 90 || rotation == 270;
        dialogText = extras.getString("dialog_text");
        // Missing sticker info becomes "", which TextUtils.isEmpty later treats as no sticker.
        if (extras.containsKey("graph_sticker_bean_info")) {
            stickerId = extras.getString("graph_sticker_bean_info");
        } else {
            stickerId = "";
        }
        filterName = extras.getString("filter_name");
    }

    private void initAspectLayout() {
        aspectLayout = (AspectFrameLayout) findViewById(R.id.ap_aspectframelayout);
        aspectLayout.setMeasureType(1);
        applyAspectRatio();
    }

    /**
     * The local float shadows the field, so the branches read this.ratio. Width is always the
     * screen width; on a 1080 px screen, code 1 gives 1080x1080 below the top mask, code 0 gives
     * 1080x1440 at the top, and other codes keep MATCH_PARENT height and leave 9:16 to
     * AspectFrameLayout.
     */
    private void applyAspectRatio() {
        float ratio;
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int vlpWidth = DisplayUtils.getScreenWidthPx();
        int vlpHeight = FrameLayout.LayoutParams.MATCH_PARENT;
        if (this.ratio == 1) {
            vlpHeight = vlpWidth;
            vlp.topMargin = getResources().getDimensionPixelSize(R.dimen.camera_top_mask_1_1);
            vlp.gravity = Gravity.CENTER_HORIZONTAL;
            ratio = 1f;
        } else if (this.ratio == 0) {
            vlpHeight = vlpWidth * 4 / 3;
            vlp.topMargin = 0;
            vlp.gravity = Gravity.CENTER_HORIZONTAL;
            ratio = 3f / 4f;
        } else {
            vlp.topMargin = 0;
            vlp.gravity = Gravity.CENTER_HORIZONTAL;
            ratio = 9f / 16f;
        }
        vlp.width = vlpWidth;
        vlp.height = vlpHeight;

        aspectLayout.setAspectRatio(ratio);
        aspectLayout.setLayoutParams(vlp);
    }

    /**
     * Only the 3:4 frame needs this: the hint is lifted above the frame's bottom edge. On a
     * 1080x2340 screen the frame is 1440 px tall, so the margin is 2340 - 1440 = 900 px plus the
     * dimension resource.
     */
    private void adjustSaveHintMargin() {
        if (ratio != 0) {
            return;
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) saveHintLayout.getLayoutParams();
        int vlpWidth = DisplayUtils.getScreenWidthPx();
        int vlpHeight = vlpWidth * 4 / 3;
        int margin = DisplayUtils.getScreenHeightPx() - vlpHeight + getResources().getDimensionPixelSize(R.dimen.video_save_hint_zone_margin_3_4);
        lp.bottomMargin = margin;
        saveHintLayout.setLayoutParams(lp);
    }

    /**
     * Meant for the io thread: it reads the frame closest to time 0 from the video at mediaUri and
     * writes it to a new cover file. The retriever is kept in a field, and any failure propagates
     * to the subscriber's error handler.
     */
    private String extractVideoCover() {
        metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(mediaUri.toString());
        metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        Bitmap frame = metadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST);
        String cover = FileUtils.getVideoCoverPath();
        com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils.saveBitmapToFile(frame, cover, true);
        metadataRetriever.release();
        return cover;
    }

    /**
     * Only when opened from the camera record page and in a video mode (1, 2 or 4). The cover
     * frame is extracted on the io thread, and the result is returned on the main thread once
     * coverPath is set; a failed extraction returns it without a cover.
     */
    private void submitCoverForRecord() {
        if (fromPage == R.string.pathCameraRecordActivity) {
            if (playMode == 1
                    || playMode == 2
                    || playMode == 4) {
                Observable.fromCallable(() -> extractCoverForRecord())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(file -> onCoverPathReady(file), e -> onCoverPathReady(null));
            }
        }
    }

    private String extractCoverForRecord() throws Exception {
        return extractVideoCover();
    }

    /**
     * Runs on the main thread; coverPath has to be set before finishWithResult because
     * returnResultToCaller copies it into the VideoContent.
     */
    private void onCoverPathReady(String file) {
        coverPath = file;
        finishWithResult();
    }

    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_close:
                closeActivity();
                // Close and check disable themselves after a tap to stop double taps; check is
                // enabled again when the confirm dialog or the send editor is cancelled.
                v.setEnabled(false);
                break;
            case R.id.ap_check:
                onCheckClicked();
                v.setEnabled(false);
                break;
            case R.id.ap_save:
                onSaveClicked();
                break;
            case R.id.ap_rotation:
                rotateMedia();
                break;
            case R.id.ap_continue:
                onContinueClicked();
                break;
        }
    }

    /**
     * processing true disables close, check and save and dims them to half alpha; rotation and
     * continue are left alone.
     */
    private void setActionButtonsEnabled(boolean processing) {
        final float alpha = processing ? 0.5f : 1f;
        closeButton.setEnabled(!processing);
        checkButton.setEnabled(!processing);
        saveButton.setEnabled(!processing);
        closeButton.setAlpha(alpha);
        checkButton.setAlpha(alpha);
        saveButton.setAlpha(alpha);
    }

    /**
     * Three states: not visible hides the hint; visible and not completed shows the spinner with
     * the saving text; completed shows the done text, swaps the save icon, sets savedToGallery and
     * hides itself after 1500 ms.
     */
    private void updateSaveHint(boolean visible, boolean completed) {
        saveHintLayout.removeCallbacks(hideSaveHintTask);
        if (visible) {
            saveHintLayout.setVisibility(View.VISIBLE);
            if (completed) {
                saveProgress.setVisibility(View.GONE);
                saveHintText.setText(R.string.saved_gallery);
                saveHintLayout.postDelayed(hideSaveHintTask, 1500);
                saveButton.setImageResource(R.drawable.icon_publish_saved);
                savedToGallery = true;
            } else {
                saveProgress.setVisibility(View.VISIBLE);
                saveHintText.setText(R.string.saving_gallery);
            }
        } else {
            saveHintLayout.setVisibility(View.GONE);
        }
    }

    private void closeActivity() {
        onBackPressed();
    }

    private void onContinueClicked() {
    }

    /**
     * Adds a quarter turn with wraparound; for example 270 becomes 360 % 360 = 0. Videos are
     * rotated into a new file by WatermarkUtils and reported to onRotateFinished, while pictures
     * are redrawn from originalBitmap.
     */
    private void rotateMedia() {
        rotation += 90;
        rotation %= 360;
        if (playMode != 0 && playMode != 3) {
            WatermarkUtils.rotationVideoFile(mediaUri, rotation, (file, b) -> onRotateFinished(file, b));
        } else {
            // The scale type switches to FIT_CENTER for sideways angles and is not switched back
            // when the turn returns to 0 or 180.
            if (rotation == 90 || rotation == 270) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            rotateBitmap(rotation);
        }
    }

    /**
     * A failed rotation leaves mediaUri and the view unchanged. On success rotatedByDevice is
     * recomputed from the cumulative turn so later reported sizes swap correctly, the new file
     * replaces mediaUri and the "uri" extra, and the view update goes through runOnUiThread
     * whatever thread the callback used.
     */
    private void onRotateFinished(String file, boolean success) {
        if (success) {
            hideLoading();
            if (rotation == 90 || rotation == 270) {
                rotatedByDevice = true;
            } else {
                rotatedByDevice = false;
            }
            updateMediaUri(file);
            runOnUiThread(() -> refreshVideoRotation());
        }
    }

    private void refreshVideoRotation() {
        rotateVideoView(rotation);
    }

    /**
     * Mode 0 first bakes the displayed rotation into the file, so the watermark applies to what
     * the user sees; mode 2 watermarks a cover frame extracted from the video; mode 1 watermarks
     * the video itself.
     */
    private void onSaveClicked() {
        if (savedToGallery) {
            updateSaveHint(true, true);
            return;
        }

        // Set before any async work; onWatermarkFinished clears it and enables the buttons again.
        saving = true;
        setActionButtonsEnabled(true);
        updateSaveHint(true, false);
        if (playMode == 0) {
            String source = ImageUtil.rotationBitmapToPath(mediaUri.getPath(), rotatedBitmap);
            updateMediaUri(source);
            WatermarkUtils.addWaterMarkToImage(mediaUri, videoView.getVideoHeight(), videoView.getVideoWidth(),
                    (file, b) -> onImageWatermarked(file, b));
        } else if (playMode == 2) {
            saveImageAsync();
        } else if (playMode == 1) {
            int videoHeight = videoView.getVideoHeight();
            int videoWidth =  videoView.getVideoWidth();
            watermarkedPath = WatermarkUtils.addWaterMarkToVideo(mediaUri, videoHeight, videoWidth, (file, b) -> onVideoWatermarked(file, b),false);
        }
    }

    /**
     * Only a successful watermark rewrites the "uri" extra, so the send editor gets the
     * watermarked file while mediaUri keeps pointing at the source.
     */
    private void onImageWatermarked(String file, boolean success) {
        postWatermarkResult(success ? file : "");
        if (success) {
            extras.putParcelable("uri", Uri.parse(file));
        }
    }

    /**
     * Same as the image case: success points the "uri" extra at the watermarked video, and
     * mediaUri is left as it was.
     */
    private void onVideoWatermarked(String file, boolean success) {
        postWatermarkResult(success ? file : "");
        if (success) {
            extras.putParcelable("uri", Uri.parse(file));
        }
    }

    /**
     * Cover extraction runs on the io thread and watermarking continues on the main thread; an
     * extraction error goes straight to onWatermarkFinished with "", which hides the hint and
     * enables the buttons.
     */
    private void saveImageAsync() {
        Observable.fromCallable(() -> extractCoverForSend())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(content -> addWatermarkToImage(content), e -> onWatermarkFinished(""));
    }

    private String extractCoverForSend() throws Exception {
        return extractVideoCover();
    }

    /**
     * An empty cover path still goes through postWatermarkResult, so the buttons are re-enabled
     * and the hint is hidden.
     */
    private void addWatermarkToImage(String content) {
        if (TextUtils.isEmpty(content)) {
            postWatermarkResult("");
        } else {
            WatermarkUtils.addWaterMarkToImage(Uri.parse(content), videoView.getVideoHeight(), videoView.getVideoWidth(), new WatermarkUtils.WatermarkListener() {
                @Override
                public void onCompleted(final String filename, boolean success) {
                    postWatermarkResult(success ? filename : "");
                }
            });
        }
    }

    /**
     * Switches to the UI thread before touching views, whichever thread the watermark callback ran
     * on.
     */
    private void postWatermarkResult(String filename) {
        runOnUiThread(() -> {
            onWatermarkFinished(filename);
        });
    }

    /**
     * An empty filename counts as failure: the hint is just hidden, with no message, while a
     * non-empty one shows the completed hint.
     */
    private void onWatermarkFinished(String filename) {
        LogUtils.i(TAG, "addWaterMarkToVideo onEnd " + filename);
        saving = false;
        setActionButtonsEnabled(false);
        if (TextUtils.isEmpty(filename)) {
            updateSaveHint(false, false);
        } else {
            updateSaveHint(true, true);
        }
    }

    /**
     * In mode 0 the displayed rotation is written to a file before either route, so both routes
     * receive the rotated picture.
     */
    private void onCheckClicked() {
        if (playMode == 0) {
            String source = ImageUtil.rotationBitmapToPath(mediaUri.getPath(), rotatedBitmap);
            updateMediaUri(source);
        }
        if (fromPage == R.string.pathCameraRecordActivity) {
            sendOrReturn();
        } else {
            sendToEditor();
        }
    }

    /**
     * recordType 4 skips the confirm dialog. Its video modes go through cover extraction, which
     * ends in finishWithResult, and picture modes return at once. Every other record type asks
     * first, using dialogText as the dialog title.
     */
    private void sendOrReturn() {
        if (recordType == 4) {
            if (playMode == 1
                    || playMode == 2
                    || playMode == 4) {
                submitCoverForRecord();
            } else {
                returnResultToCaller();
                onBackPressed();
            }
            checkButton.setEnabled(false);
        } else {
            showExitDialog();
        }
    }

    /**
     * Reported sizes swap when rotatedByDevice; for example a 1920x1080 video turned 90 degrees
     * goes out as width 1080, height 1920. "save_content_to_local" is the inverse of
     * savedToGallery, and request code 48 is matched in onActivityResult.
     */
    private void sendToEditor() {
        extras.putLong("duration", videoView.getVideoDuration());
        extras.putBoolean("save_content_to_local", !savedToGallery);
        LogUtils.i("rotation", "handleSendPost " + rotatedByDevice);
        if (rotatedByDevice) {
            extras.putInt("width", videoView.getVideoHeight());
            extras.putInt("height", videoView.getVideoWidth());
        } else {
            extras.putInt("width", videoView.getVideoWidth());
            extras.putInt("height", videoView.getVideoHeight());
        }
        RBActivityLauncherUtils.enterSendEditActivity(this, 48, sendType, extras);
    }

    /**
     * Only sets the result; callers must close the screen afterwards. Pictures go out as "pic"
     * with the file path, and videos as "video" with duration, sizes swapped when rotatedByDevice,
     * and coverPath. Sticker and filter analytics fire only for non-empty ids.
     */
    private void returnResultToCaller() {
        Intent data = new Intent();
        if (playMode == 0
                || playMode == 3) {
            PictureContent picture = new PictureContent();
            picture.setPictureURL(mediaUri.getPath());
            data.putExtra("pic", picture);
        } else if (playMode == 1
                || playMode == 2
                || playMode == 4) {
            VideoContent video = new VideoContent();
            video.setVideoURL(mediaUri.getPath());
            video.setVideoDuration(videoView.getVideoDuration());
            if (rotatedByDevice) {
                video.setVideoHeight(videoView.getVideoWidth());
                video.setVideoWidth(videoView.getVideoHeight());
            } else {
                video.setVideoHeight(videoView.getVideoHeight());
                video.setVideoWidth(videoView.getVideoWidth());
            }
            video.setVideoCoverImgURL(coverPath);
            data.putExtra("video", video);
            LogUtils.i("CameraR", "preHandleResult " + videoView.getVideoWidth() + ", " + videoView.getVideoHeight());
        }
        // The result is set before any caller runs onBackPressed, so the camera record page
        // receives it when this screen closes.
        setResult(RESULT_OK, data);


        if(!TextUtils.isEmpty(stickerId)) {
            AnalyticsTracker.onEventPaster(this, "paster_publish", stickerId);
            Map<String, String> param = new HashMap<>();
            param.put("paster_id", stickerId);
            AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "paster_publish", param);

            DauHelper.getInstance().uploadEffectDau();
        }

        if(!TextUtils.isEmpty(filterName)) {
            AnalyticsTracker.onEventFilter(this, "filter_publish", filterName);
            Map<String, String> param = new HashMap<>();
            param.put("filter_name", filterName);
            AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "filter_publish", param);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 48 is the request code used by sendToEditor. RESULT_OK dispatches follow-up navigation
        // and then finishes; a cancel enables check again, since onClick disabled it.
        if (requestCode == 48) {
            if (resultCode == RESULT_OK) {
                int dest = data.getIntExtra("goto_page", 0);
                long talkUid = data.getLongExtra("talk_uid", -1);
                long openId = data.getLongExtra("talk_openid", -1);
                boolean isTribe = data.getBooleanExtra("talk_is_tribe", false);
                handleSendResult(dest, talkUid, openId, isTribe);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                checkButton.setEnabled(true);
            }
        }
    }

    /**
     * Destination 0 posts a tribe event only for a known tribe id; 1 posts MessageEvent(2); 2
     * needs a known talk id, posts the same event, then opens the chat. For example, destination 2
     * with talkUid -1 returns before posting, and the caller still finishes.
     */
    private void handleSendResult(int dest, long talkUid, long openId, boolean isTribe) {
        switch (dest) {
            case 0:
                if (talkUid != -1 && isTribe) {
                    MessageEvent event = new MessageEvent(0, 1);
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("tribeId", talkUid);
                    event.setExtInfo(extra);
                    EventBus.getDefault().post(event);
                }
                break;
            case 1:
                EventBus.getDefault().post(new MessageEvent(2));
                break;
            case 2:
                if(talkUid == -1) {
                    return;
                }
                EventBus.getDefault().post(new MessageEvent(2));
                enterChatActivity(talkUid, openId, isTribe);
                break;
            default:
                break;
        }
    }

    private void enterChatActivity(long talkUid, long openId, boolean isTribe) {
        // One-to-one chat takes the id as a string plus the open id; tribe chat takes the numeric
        // id.
        if (!isTribe) {
            RBActivityLauncherUtils.enterChattingActivity(this, String.valueOf(talkUid),  openId);
        } else {
            RBActivityLauncherUtils.enterTribeChattingActivity(this, talkUid, null);
        }
    }

    @Override
    protected void onDestroy() {
        // recycleBitmap skips null and already recycled bitmaps, so recycling the same object
        // twice, for example when both fields hold one bitmap, does nothing the second time.
        recycleBitmap(originalBitmap);
        recycleBitmap(rotatedBitmap);
        accelerometer.stop();
        super.onDestroy();
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    private void finishWithResult() {
        // Any failure while building the result or closing is printed, and the screen then stays
        // open.
        try {
            returnResultToCaller();
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveToCameraAlbum() {
        StringBuilder stringBuilder = new StringBuilder(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString())
                .append(File.separator)
                .append("Camera")
                .append(File.separator);
        File dir = new File(stringBuilder.toString());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        if (playMode == 0) {
            saveFileToGallery("image/jpeg");
        } else if (playMode == 1) {
            saveFileToGallery("video/mp4");
        }
    }

    private void saveFileToGallery(String mimeType) {
        File source = new File(mediaUri.getPath());
        if (!source.exists()) {
            return;
        }
        saveMediaToGallery(source, mimeType, true);
    }

    private String saveMediaToGallery(File source, String mimeType, boolean updateUri) {
        String path = com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils.saveMediaToSystemGallery(source, mimeType);
        if (updateUri) {
            updateMediaUri(path);
        }
        return path;
    }

    /**
     * Keeps mediaUri and the "uri" extra in step, so anything that forwards extras sees the latest
     * file.
     */
    private void updateMediaUri(String path) {
        mediaUri = Uri.parse(path);
        extras.remove("uri");
        extras.putParcelable("uri", mediaUri);
    }

    private void fadeInLater() {
        backgroundView.postDelayed(() -> startFadeIn(), 200);
    }

    private void startFadeIn() {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.setDuration(300);
        anim.addUpdateListener(animation -> onFadeUpdate(animation));
        anim.start();
    }

    private void onFadeUpdate(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        backgroundView.setAlpha(value);
    }

    /**
     * Confirm goes through onExitConfirmed and cancel through onExitCancelled.
     */
    private void showExitDialog() {
        new ConfirmDialog.AlertDialogBuilder(this)
                .setTitle(dialogText)
                .setPositiveMessage(getString(R.string.sure))
                .setNegativeMessage(getString(R.string.cancel))
                .setPositiveListener((dialogInterface, which) -> onExitConfirmed(dialogInterface, which))
                .setNegativeListener((dialogInterface, which) -> onExitCancelled(dialogInterface, which))
                .create().show();
    }

    /**
     * Same split as the recordType 4 path in sendOrReturn: videos extract a cover first, and
     * pictures return and close at once.
     */
    private void onExitConfirmed(DialogInterface dialogInterface, int which) {
        if (playMode == 1
                || playMode == 2
                || playMode == 4) {
            submitCoverForRecord();
        } else {
            returnResultToCaller();
            onBackPressed();
        }
    }

    private void onExitCancelled(DialogInterface dialogInterface, int which) {
        // Check was disabled by onClick, so cancelling must enable it again for another try.
        checkButton.setEnabled(true);
    }

    private String copyToSendDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String imFileName = "im";
        imFileName += new File(path).getName();
        String targetPath = FileUtils.sendFileDir + imFileName;
        LogUtils.i("send", "dest " + targetPath);
        FileUtils.copyFile(path, targetPath);
        return targetPath;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback paused in onPause, preparing again first if the player is no longer
        // prepared.
        if (resumePending) {
            if (!videoView.isPrepare()) {
                videoView.prepare();
            }
            videoView.start();
            resumePending = false;
        }
        // Picture modes always listen because rotateBitmap reads the device direction; video modes
        // listen only when rotatedByDevice. The conditions mirror those in onPause.
        if (playMode == 0
                || playMode == 3) {
            accelerometer.start();
        } else {
            if (rotatedByDevice) {
                accelerometer.start();
            }
        }
    }

    private void saveCoverIfNeeded() {
        if (playMode != 2) {
            return;
        }
        Observable.fromCallable(() -> extractCoverForSave())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> ignorePath(file));
    }

    private String extractCoverForSave() throws Exception {
        String cover = extractVideoCover();
        if (playMode == 2) {
            saveMediaToGallery(new File(cover), "image/jpeg", false);
        }
        return cover;
    }


    @Override
    public void onBackPressed() {
        // Close, check, confirm and avatar paths all end here, so none of them closes the screen
        // during a save; onActivityResult calls finish directly instead.
        if (saving) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Video modes pause and mark resumePending so onResume can restart the same player.
        if (playMode == 1
                || playMode == 2
                || playMode == 4) {
            videoView.pause();
            resumePending = true;
        }
        if (playMode == 0
                || playMode == 3) {
            accelerometer.stop();
        } else {
            if (rotatedByDevice) {
                accelerometer.stop();
            }
        }
    }

    private static void ignorePath(String path) {

    }

    private void rotatePreviewView(int type) {

        int imgRotation = getPhotoRotation();
        try {
            imageView.setPivotX(imageView.getWidth() / 2);
            imageView.setPivotY(imageView.getHeight() / 2);
            imageView.setRotation(imgRotation);
            if (type == 1 || type == 3) {
                imageView.setScaleX(1f);
                imageView.setScaleY(1f);
            } else {
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (bitmap == null) {
                    return;
                }
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                imageView.setScaleX(width / (float) height);
                imageView.setScaleY(height / (float) width);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always rotates from originalBitmap, so repeated turns don't stack on earlier results. The
     * angle is the device direction plus type; for example direction code 2 (270) and a user turn
     * of 90 pass 360 to ImageUtil.rotationBitmap.
     */
    private void rotateBitmap(int type) {
        // Does nothing until decoding has delivered a bitmap, or when decoding produced null.
        if (originalBitmap == null) {
            return;
        }
        int imgRotation = getPhotoRotation();
        final Bitmap oldRotated = rotatedBitmap;
        rotatedBitmap = ImageUtil.rotationBitmap(originalBitmap, imgRotation + type, false);
        imageView.setImageBitmap(rotatedBitmap);
        // The previous result is recycled only after the view holds the new one, and never when it
        // is originalBitmap, which later turns still need.
        if (oldRotated != null && !oldRotated.isRecycled() && oldRotated != originalBitmap) {
            oldRotated.recycle();
            LogUtils.i(TAG, "recycle old bitmap");
        }
    }

    private Bitmap decodeBitmap() throws Exception {
        // BitmapFactory.decodeFile returns null for a file it cannot decode, and onBitmapLoaded
        // handles that null.
        return BitmapFactory.decodeFile(mediaUri.getPath());
    }

    private void loadBitmapAsync() {
        Observable.fromCallable(() -> decodeBitmap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> onBitmapLoaded(b));
    }

    private void onBitmapLoaded(Bitmap b) {
        // The intent rotation is applied once to make the new original. rotateBitmap(0) then adds
        // only the device direction, and clearing rotation makes user turns start from 0. For
        // example, intent rotation 90 with direction code 1 shows the picture turned 90.
        originalBitmap = b == null ? null : ImageUtil.rotationBitmap(b, rotation, false);
        rotateBitmap(0);
        rotation = 0;
    }

    /**
     * Maps accelerometer direction codes to degrees: 1 to 0, 2 to 270, 3 to 180, 0 to 90, and any
     * other code to 0.
     */
    private int getPhotoRotation() {
        int degree = 0;
        int type = accelerometer.getDirection();
        LogUtils.i(TAG, "getRotatePhotoDegree " + accelerometer.getDirection());
        if (type == 1) {
            degree = 0;
        } else if (type == 2) {
            degree = 270;
        } else if (type == 3) {
            degree = 180;
        } else if (type == 0) {
            degree = 90;
        }
        return degree;
    }

    /**
     * Same code-to-degree mapping as getPhotoRotation, without logging; used for video rotation.
     */
    private int getDirectionDegree() {
        int degree = 0;
        int type = accelerometer.getDirection();
        if (type == 1) {
            degree = 0;
        } else if (type == 2) {
            degree = 270;
        } else if (type == 3) {
            degree = 180;
        } else if (type == 0) {
            degree = 90;
        }
        return degree;
    }


    private void rotateVideoView(int type) {
        if (videoView != null) {
            // For example, a user turn of 270 with direction code 0 (90 degrees) gives 360 % 360 =
            // 0, which maps to orientation code 1.
            int degree = (type + getDirectionDegree()) % 360;
            videoView.rotateVideo(directionToOrientation(degree));
        }
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).Build();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never built or is already dismissed.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Exact inverse of getDirectionDegree's mapping, so a code turned into degrees converts back
     * to the same code; any angle other than a quarter turn falls back to 1.
     */
    private int directionToOrientation(int direction) {
        int orientation = 1;
        switch (direction) {
            case 0:
                orientation = 1;
                break;
            case 90:
                orientation = 0;
                break;
            case 180:
                orientation = 3;
                break;
            case 270:
                orientation = 2;
                break;
        }
        return orientation;
    }
}
