/*
 * Full-screen preview that shows either a still image or a looping video, chosen by intent extras.
 * Video is shown either as an animoji on white in a screen-wide square or as a regular clip on
 * black. A tap on the background, the image or the video closes the screen with a slide animation.
 * A long press on the video offers to save it to the gallery. The video view is paused when the
 * screen leaves the foreground and set up again when it returns.
 */
package com.alibaba.android.luffy.biz.chat;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.widget.AspectFrameLayout;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.dialog.MultiOptionsDialog;
import com.alibaba.android.rainbow_infrastructure.listener.DoubleClickListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class AnimojiPreviewActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout rootLayout;
    private SimpleDraweeView imageView;
    private AspectFrameLayout aspectLayout;
    private RBVideoView videoView;
    /**
     * Both URLs come from intent extras and are null when the extra is absent; videoUrl is also
     * the source that saveVideo writes to the gallery.
     */
    private String videoUrl;
    private String imageUrl;

    /**
     * Defaults when the extras are missing are isPicture true and isAnimoji false, so a bare
     * intent takes the image path.
     */
    private boolean isPicture, isAnimoji;

    /**
     * Set in onPause and cleared in onResume, so playback is rebuilt only after a real pause and
     * not on the first resume that follows onCreate.
     */
    private boolean videoPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before anything else, because the status bar choice and every branch
        // in initViews depend on the flags.
        readIntentExtras();
        // Only animoji previews pass true, which matches the white background initViews gives
        // them; every other mode sits on black.
        if (isAnimoji)
            setDarkStatusBarIcon(true);
        else
            setDarkStatusBarIcon(false);

        setContentView(R.layout.activity_animoji_preview);

        initViews();
    }

    private void readIntentExtras() {
        isPicture = getIntent().getBooleanExtra("extra_animoji_preview_is_picture", true);
        isAnimoji = getIntent().getBooleanExtra("extra_animoji_preview_is_animoji", false);
        videoUrl = getIntent().getStringExtra("extra_animoji_preview_video_url");
        imageUrl = getIntent().getStringExtra("extra_animoji_preview_image_url");
    }

    private void initViews() {
        // Root and image views finish the activity through onClick, while the video view handles
        // its own taps through the DoubleClickListener set below.
        findViewById(R.id.fl_preview_root_view).setOnClickListener(this);
        findViewById(R.id.iv_preview_image_view).setOnClickListener(this);
        rootLayout = (FrameLayout) findViewById(R.id.fl_preview_root_view);
        imageView = (SimpleDraweeView) findViewById(R.id.iv_preview_image_view);
        aspectLayout = (AspectFrameLayout) findViewById(R.id.animoji_aspect_frame_layout);
        videoView = (RBVideoView) findViewById(R.id.ic_preview_video_view);

        // Picture mode hides the video container; the video view is still looked up but never
        // given a URL in this branch.
        if (isPicture) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
            imageView.setVisibility(View.VISIBLE);
            aspectLayout.setVisibility(View.GONE);
            //progress bar shown while the image loads
            AnimationDrawable animationDrawable = new AnimationDrawable();
            Drawable drawable = getResources().getDrawable(R.drawable.progress_bar);
            if (drawable != null) {
                int durationMillis = 200;
                animationDrawable.addFrame(drawable, durationMillis);
                animationDrawable.setOneShot(false);
            }
            // The placeholder is centred without upscaling and the loaded image is fitted inside
            // the view; the hierarchy is set before the URI so this load uses it.
            GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setProgressBarImage(animationDrawable)
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .build();
            imageView.setHierarchy(hierarchy);
            imageView.setImageURI(imageUrl);
        } else {
            imageView.setVisibility(View.GONE);
            aspectLayout.setVisibility(View.VISIBLE);
            // Animoji clips get white on root, cover and container, and the container is made
            // square; other clips get black everywhere, including the video view's own background.
            if (isAnimoji) {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                videoView.setCoverBackgroundColor(getResources().getColor(R.color.white));
                aspectLayout.setBackgroundColor(getResources().getColor(R.color.white));
                aspectLayout.setMeasureType(1);
                makeAspectSquare();
            } else {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
                videoView.setBackgroundColor(getResources().getColor(R.color.black));
                videoView.setCoverBackgroundColor(getResources().getColor(R.color.black));
                aspectLayout.setBackgroundColor(getResources().getColor(R.color.black));
                aspectLayout.setMeasureType(1);
            }
            videoView.setLoop(true);
            videoView.setMute(false);
            videoView.setMuteVisible(false);
            videoView.setAutoPlayWhenNetWorkChanged(false);
            videoView.setAutoMuteWhenDetached(false);
            videoView.setRePrepareWhenError(true);
            videoView.setNeedSetCoverSize(true);
            videoView.setCoverDefaultImage(R.drawable.ico_loading);
            videoView.setPlayButtonVisible(false);
            // Animoji playback gets no cover image and no load icon; other videos use imageUrl as
            // the cover, which is null if that extra was absent.
            if (isAnimoji) {
                videoView.setLoadIconVisiable(false);
                videoView.setVideoInfo(videoUrl, null);
            } else {
                videoView.setLoadIconVisiable(true);
                videoView.setVideoInfo(videoUrl, imageUrl);
            }
            videoView.setAutoPlay(true);
            // Single tap closes the preview, double tap does nothing, and long press opens the
            // save dialog, returning true to consume the event.
            videoView.setDoubleClickListener(new DoubleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    finish();
                }

                @Override
                public void onDoubleClick(View v) {

                }

                @Override
                public boolean onLongClick(View v) {
                    showSaveDialog();
                    return true;
                }
            });
        }
    }

    /**
     * One-option dialog whose save entry calls onSaveClicked; the cancel button is given no
     * listener.
     */
    private void showSaveDialog() {
        AnimojiPreviewActivity activity = this;
        new MultiOptionsDialog.Builder(this)
                .addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(), R.string.save, (view) -> {
                    activity.onSaveClicked(view);
                }))
                .setNegativeButton(R.string.cancel, null)
                .build().show();
    }

    private void onSaveClicked(View v) {
        saveVideo();
    }

    private void saveVideo() {
        // The file name is the current time in milliseconds plus .mp4, for example 123456789.mp4,
        // so saves made at different milliseconds get different names.
        ChattingAdapter.saveMediaToGallery(this, videoUrl, System.currentTimeMillis() + ".mp4", "video/mp4");
    }

    /**
     * Writes the screen width into both dimensions of the container's existing layout params and
     * fixes a 1.0 ratio; it does nothing when the params are still null.
     */
    private void makeAspectSquare() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) aspectLayout.getLayoutParams();
        if (lp == null)
            return;
        lp.width = DisplayUtils.getScreenWidthPx();
        lp.height = DisplayUtils.getScreenWidthPx();
        aspectLayout.setAspectRatio(1.0);//正方形
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            // After a pause the source is set again with no cover, then prepared and started,
            // rather than resuming the paused player.
            if (videoPaused) {
                videoPaused = false;
                videoView.setVideoInfo(videoUrl, null);
                videoView.prepare();
                videoView.start();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoPaused = true;
            videoView.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released whichever mode was shown.
        if (videoView != null)
            videoView.release();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fl_preview_root_view || id == R.id.iv_preview_image_view) {
            finish();
        }
    }

    /**
     * Every close that goes through finish, including the tap handlers and the default back
     * behaviour, plays the left-in/right-out transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
    }
}
