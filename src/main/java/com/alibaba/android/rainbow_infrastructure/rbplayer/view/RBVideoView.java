/*
 * Wraps a VideoPlayer in a FrameLayout that stacks a TextureView for frames, a drawee cover image,
 * a play button, a mute button and a blinking loading flag, and drives them through a small state
 * machine (idle, preparing, prepared, playing, paused, completed). Most public playback calls, and
 * the player's callbacks through internalPlayerListener, go through setState, which runs each
 * transition on the main thread and then refreshes the overlay views and audio focus. Playback
 * begins only after the player reports prepared and both the rotation info and the video size have
 * arrived; applyVideoTransform then rotates and scales the texture and tries to play. The player
 * is released on a background thread, and state changes requested during that release are queued
 * and replayed afterwards. Attach and detach hooks register and unregister a receiver for network,
 * noisy-audio and call-state broadcasts, and can auto-play, mute, pause or release.
 */
package com.alibaba.android.rainbow_infrastructure.rbplayer.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_infrastructure.AudioFocusManager;
import com.alibaba.android.rainbow_infrastructure.R;
import com.alibaba.android.rainbow_infrastructure.player.VideoPlayer;
import com.alibaba.android.rainbow_infrastructure.listener.PlayerListener;
import com.alibaba.android.rainbow_infrastructure.listener.WindowListener;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RBVideoView extends FrameLayout {
    /**
     * State codes stored in state. isPrepared counts PREPARED, PLAYING and PAUSED, so a COMPLETED
     * video counts as unprepared and a later start prepares it again.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    /**
     * Handler message codes: MSG_CHECK_COVER re-checks whether the cover can be hidden once frames
     * arrive, and MSG_SEEK carries a from/to pair in arg1/arg2 for segment looping.
     */
    private static final int MSG_CHECK_COVER = 0x100;
    private static final int MSG_SEEK = 0x110;

    private static final String TAG = "RBVideoView";
    private int videoWidth;
    private int videoHeight;
    public static final int SCALE_DEFAULT = 0;
    public static final int SCALE_FIT = 1;
    public static final int SCALE_CROP = 2;
    /**
     * Loading indicator shown with flagAnimation while preparing, and hidden when the first frame
     * is shown or the view goes idle or completed.
     */
    private ImageView flagView;
    private ImageView muteButton;
    private Animation flagAnimation;

    /**
     * 双击回调接口
     */
    private com.alibaba.android.rainbow_infrastructure.listener.DoubleClickListener doubleClickListener;
    /**
     * 视频播放的状态监听
     */
    private VideoStateListener stateListener;

    public void setVideoStateChangeCallback(VideoStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Set on detach only when the view muted a video that had sound, so the next attach restores
     * sound; a video the user muted stays muted.
     */
    private boolean unmuteOnAttach;
    /**
     * 播放完成回调
     *
     * @see #setVideoStateChangeCallback(VideoStateListener)
     */
    private CompletionListener completionListener;

    public void setOnCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * 播放准备完成时回调
     *
     * @see #setVideoStateChangeCallback(VideoStateListener)
     */
    private PreparedListener preparedListener;


    public void setOnPreparedListener(PreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    /**
     * Filled from the media player in onPlayerPrepared; stays 0 until the first prepare completes.
     */
    private long duration;

    /**
     * Analytics event id sent on each mute-button tap; null sends nothing.
     */
    private String mobClickEvent;

    /**
     * Both page fields must be non-empty for a mute tap to report a page click.
     */
    private String utPage;
    private String utPageId;

    /**
     * 设置 UserTracker Event 事件
     *
     * @param event event id
     */
    public void setMobClickEvent(String event) {
        this.mobClickEvent = event;
    }

    public void setMobClickEvent(String utPage, String utPageId) {
        this.utPage = utPage;
        this.utPageId = utPageId;
    }

    /**
     * Chainable settings, one instance per view. Some setters (loop, mute, mute visibility, play
     * button strategy, cover) also act on the view at once; the other flags are only read later,
     * on attach, detach, error, layout or state changes.
     */
    public class PlaybackConfig {
        /**
         * 当Detach时, 是否自动静音并暂停
         */
        private boolean autoMuteWhenDetached = true;
        /**
         * 当Attach时, 是否自动播放, 缺省不自动播放
         */
        private boolean autoPlayWhenAttached;
        /**
         * 当Detach时, 是否自动释放资源
         */
        private boolean autoRelease = true;


        /**
         * Video是否是循环播放, 缺省循环
         */
        private boolean loop = true;
        /**
         * 播放按钮显示策略: 0 总是显示, 1 永不显示,
         * 其他值 非Wifi且未开启Wifi自动播放时显示
         */
        private int playButtonVisibleStrategy = 0;
        /**
         * Player是否是静音播放, 缺省非静音
         */
        private boolean mute;
        /**
         * Video静音控制按钮是否显示, 同时显示是否是静音的
         */
        private boolean muteVisible = true;

        /**
         * 出现异常时, 是否需要重新prepare, 缺省不需要
         */
        private boolean rePrepareWhenError;

        /**
         * 是否需要使用视频的宽高设置封面
         */
        private boolean needSetCoverSize;

        /**
         * 是否需要显示Loading标识, 缺省显示
         */
        private boolean showLoading = true;

        /**
         * 当Detach时, 是否自动静音并暂停
         */
        public PlaybackConfig setAutoMuteWhenDetached(boolean autoMuteWhenDetached) {
            this.autoMuteWhenDetached = autoMuteWhenDetached;
            return this;
        }

        /**
         * 当Attach时, 是否自动播放
         */
        public PlaybackConfig setAutoPlayWhenAttached(boolean autoPlayWhenAttached) {
            this.autoPlayWhenAttached = autoPlayWhenAttached;
            return this;
        }

        /**
         * 当Detach时, 是否自动释放资源
         */
        public PlaybackConfig setAutoRelease(boolean autoRelease) {
            this.autoRelease = autoRelease;
            return this;
        }


        /**
         * Video是否是循环播放, 缺省true (循环)
         */
        public PlaybackConfig setLoop(boolean loop) {
            this.loop = loop;
            // The field alone is only read by the constructor, so the player is updated here as
            // well.
            RBVideoView.this.setLoop(loop);
            return this;
        }

        /**
         * Video缺省封面背景色
         */
        public PlaybackConfig setCoverBackgroundColor(int backgroundColor) {
            RBVideoView.this.setCoverBackgroundColor(backgroundColor);
            return this;
        }

        public PlaybackConfig setCoverDefaultImage(int resourcesId) {
            RBVideoView.this.setCoverDefaultImage(resourcesId);
            return this;
        }

        /**
         * 出现异常时, 是否需要重新prepare, 缺省不需要
         */
        public PlaybackConfig setRePrepareWhenError(boolean rePrepareWhenError) {
            this.rePrepareWhenError = rePrepareWhenError;
            return this;
        }

        /**
         * 是否需要使用视频的宽高设置封面
         */
        public PlaybackConfig setNeedSetCoverSize(boolean needSetCoverSize) {
            this.needSetCoverSize = needSetCoverSize;
            return this;
        }


        /**
         * 静音按钮是否可见
         */
        public PlaybackConfig setMuteVisible(boolean muteVisible) {
            this.muteVisible = muteVisible;
            RBVideoView.this.setMuteVisible(muteVisible);
            return this;
        }

        /**
         * 是否是静音播放
         */
        public PlaybackConfig setMute(boolean mute) {
            // The mute field is written by applyMute, not here; an unmute is skipped entirely
            // while the app is in the background.
            RBVideoView.this.setMute(mute);
            return this;
        }

        /**
         * 视频加载中显示Loading标识, 缺省开启
         */
        public PlaybackConfig setShowLoading(boolean show) {
            this.showLoading = show;
            return this;
        }

        public PlaybackConfig setPlayButtonVisibleStrategy(int strategy) {
            playButtonVisibleStrategy = strategy;
            // Redraws the overlays so the new strategy shows at once if the view is idle,
            // completed or paused.
            refreshViews();
            return this;
        }

        /**
         * Reflects the last mute applied through applyMute, including forced mutes on detach and
         * during calls.
         */
        public boolean isMute() {
            return mute;
        }
    }

    /**
     * Read when preparing; a null or empty URL makes prepareIfNeeded do nothing.
     */
    private volatile String videoUrl;

    private int videoRotation;

    private WindowListener callback;
    /**
     * Starts outside every state code so the constructor's setState(STATE_IDLE) is not dropped by
     * the equal-state check in setStateOnMainThread.
     */
    private volatile int state = -100;

    /**
     * Pending seek target. tryPlay consumes seekPending before starting, and while it is set and
     * the video is not playing, getCurrentPosition reports seekPosition.
     */
    private long seekPosition = 0L;
    private AtomicBoolean seekPending = new AtomicBoolean(false);


    /**
     * videoInfoReady is set by the rotation info callback and videoSizeReady by the size callback;
     * resetPlayer clears both, and tryPlay, applyVideoTransform and rotateVideo wait for both.
     */
    private volatile boolean videoInfoReady = false;
    private volatile boolean videoSizeReady = false;
    /**
     * Cleared on entering PLAYING and set by each texture update, so the cover is hidden only
     * after a frame rendered during this playback.
     */
    private boolean frameRendered;


    public RBVideoView(Context context) {
        this(context, null);
    }


    public void setCallback(WindowListener callback) {
        this.callback = callback;
    }


    /**
     * 视频播放到指定位置
     *
     * @param msec the offset in milliseconds from the start to seek to
     */
    public void seekTo(long msec) {
        // Cancels any pending segment loop so a plain seek is not later followed by a jump back to
        // an old from position.
        handler.removeMessages(MSG_SEEK);

        player.seekTo(msec);
    }

    /**
     * 视频播放到指定位置
     *
     * @param from the offset in milliseconds from the start to seek to
     * @param to   结束位置, 到达后重新从from开始播放
     */
    public void seekFromTo(long from, long to) {
        // Empty or reversed ranges are ignored; e.g. from 5000 to 3000 returns without seeking.
        if (from >= to) {
            return;
        }

        handler.removeMessages(MSG_SEEK);

        player.seekTo(from);

        // The message fires after the segment length and handleMessage calls seekFromTo again with
        // the same pair, so a 2000 to 5000 range seeks back to 2000 every 3000 ms of wall-clock
        // time until another seek or the idle state ends it.
        Message msg = Message.obtain();
        msg.what = MSG_SEEK;
        msg.arg1 = (int) from;
        msg.arg2 = (int) to;

        handler.sendMessageDelayed(msg, to - from);
    }

    public void setLoop(boolean loop) {
        player.setLoop(loop);
    }

    /**
     * Programmatic mute; unlike the mute button it does not notify muteStateListener.
     */
    public void setMute(boolean mute) {
        applyMute(mute, false);
    }

    public void setMuteVisible(boolean muteVisible) {
        if (muteButton != null) {
            muteButton.setVisibility(muteVisible ? VISIBLE : GONE);
        }
    }

    public long getVideoDuration() {
        return duration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * 播放器的Config配置项
     */
    private PlaybackConfig config = new PlaybackConfig();

    @NonNull
    public PlaybackConfig getConfiguration() {
        return config;
    }

    public void setVideoUrl(String url) {
        setVideoUrl(url, null);
    }

    public void setVideoInfo(String url, String coverUrl) {
        setVideoUrl(url, coverUrl);
    }

    public void prepare() {
        prepareIfNeeded();
    }

    public boolean isPrepare() {
        return isPrepared();
    }

    /**
     * With auto play, the video starts by itself once the view is attached to a window. Without
     * it, a prepared video stops paused until start() is called.
     */
    public void setAutoPlay(boolean autoPlay) {
        // pauseAfterPrepare makes onPlayerPrepared pause instead of play; start clears it again.
        pauseAfterPrepare = !autoPlay;
        config.setAutoPlayWhenAttached(autoPlay);
    }

    public void setAutoPlayWhenNetWorkChanged(boolean autoPlayWhenNetWorkChanged) {
        this.autoPlayWhenNetWorkChanged = autoPlayWhenNetWorkChanged;
    }

    public void setLoadIconVisiable(boolean visible) {
        config.setShowLoading(visible);
    }

    public void setVideoMatchParent(boolean matchParent) {
        setVideoCenterInside(!matchParent);
    }

    public void setAutoMuteWhenDetached(boolean autoMuteWhenDetached) {
        config.setAutoMuteWhenDetached(autoMuteWhenDetached);
    }

    public void setRePrepareWhenError(boolean rePrepareWhenError) {
        config.setRePrepareWhenError(rePrepareWhenError);
    }

    public void setNeedSetCoverSize(boolean needSetCoverSize) {
        config.setNeedSetCoverSize(needSetCoverSize);
    }

    public void setPlayButtonVisible(boolean visible) {
        // Strategy 0 shows the button whenever updatePlayButton runs, strategy 1 always hides it.
        config.setPlayButtonVisibleStrategy(visible ? 0 : 1);
    }

    public SimpleDraweeView getCoverView() {
        return coverView;
    }


    /**
     * Nothing here prepares the new URL; it waits for start, prepare or auto play on attach.
     */
    public void setVideoUrl(String url, String coverUrl) {
        LogUtils.w(TAG, "set video url : " + url + ", cover : " + coverUrl + ", is attached? " + isAttachedToWindow());
        videoUrl = url;
        coverView.setImageURI(coverUrl);

        // If the view is not already idle, this stops and releases the current player and shows
        // the new cover; while an earlier release is running the request is queued.
        setState(STATE_IDLE);
    }

    public void start() {
        // While the app is in the background neither playback nor pauseAfterPrepare is touched.
        if (audioFocusManager.isInBackground()) {
            LogUtils.e(TAG, "start, app in background return");
            return;
        }

        // Cleared before the playing check so a prepare still in progress plays when it finishes
        // instead of pausing.
        pauseAfterPrepare = false;
        if (isPlaying()) {
            return;
        }

        // tryPlay(true) resumes a paused video or plays a prepared one whose info and size are
        // known; otherwise preparation starts and play follows from the prepared callback, so
        // onVideoStarted can fire before playback actually begins.
        if (!tryPlay(true)) {
            prepareIfNeeded();
        }

        if (stateListener != null) {
            stateListener.onVideoStarted();
        }
        LogUtils.w(TAG, "start ");
    }

    public void playIfWifi() {
        // Starts only when NetworkUtils allows auto play on the current network.
        if (NetworkUtils.isCanAutoPlay(getContext())) {
            start();
        }
    }

    public void pause() {
        LogUtils.w(TAG, "pause, state = " + state + ", url = " + videoUrl);
        // Ignored in IDLE; during PREPARING the pause is deferred by pauseOrPendingPause until
        // preparation ends.
        if (state == STATE_IDLE) {
            return;
        }
        setState(STATE_PAUSED);
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    /**
     * 获取播放器截屏
     */
    public Bitmap getScreenShot() {
        // Returns null when the texture has no bitmap to give.
        float rotation = textureView.getRotation();
        Bitmap bitmap = textureView.getBitmap();
        if (bitmap == null) {
            return null;
        }
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        // For 90 or 270 degree streams the grab is rotated by the view's current rotation about
        // its centre and then scaled to the original w by h; other rotations return the grab as
        // is.
        if (videoRotation == 90 || videoRotation == 270) {

            Matrix matrix = new Matrix();
            matrix.reset();
            matrix.setRotate(rotation, bitmap.getWidth() / 2F,
                    bitmap.getHeight() / 2F);

            Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            return Bitmap.createScaledBitmap(dstbmp, w, h, true);
        } else {
            return bitmap;
        }
    }

    /**
     * 停止播放并释放播放器
     */
    public void release() {
        LogUtils.w(TAG, "release");
        // Goes through the state machine, so the player is released on a background thread and the
        // cover is shown again.
        setState(STATE_IDLE);
    }


    /**
     * 当前播放视频的播放位置
     *
     * @return 位置 毫秒
     */
    public long getCurrentPosition() {
        // A seek still waiting for playback to start is reported as the current position; with no
        // player the position is 0.
        if (!isPlaying() && seekPending.get()) {
            return seekPosition;
        }
        if (player != null) {
            return player.getCurrentPosition();
        } else {
            return 0;
        }
    }


    /**
     * 判断视频是否已经准备好
     *
     * @return 是否是准备好
     */
    public boolean isPrepared() {
        // PREPARING and COMPLETED are not prepared, which is what lets prepareIfNeeded start a new
        // prepare after completion.
        return state == STATE_PREPARED || state == STATE_PLAYING || state == STATE_PAUSED;
    }

    /**
     * 正在播放
     *
     * @return 是否是正在播放
     */
    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }


    public void setCoverBitmap(Bitmap bitmap) {
        coverView.setImageBitmap(bitmap);
    }

    public void setCoverBackgroundColor(int color) {
        coverView.setBackgroundColor(color);
    }

    public void setCoverScaleType(ScalingUtils.ScaleType scaleType) {
        // Builds a fresh hierarchy holding only the scale type, which replaces images set by
        // setCoverDefaultImage; the later of the two calls wins.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getContext().getResources())
                .setActualImageScaleType(scaleType)
                .build();
        coverView.setHierarchy(hierarchy);
    }

    public void setCoverDefaultImage(int resourcesId) {
        // resourcesId becomes the progress image while the cover loads; placeholder and failure
        // use a fixed drawable. This hierarchy drops any scale type set earlier by
        // setCoverScaleType.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getContext().getResources())
                .setPlaceholderImage(R.drawable.bg_chat_animoji_white)
                .setFailureImage(R.drawable.bg_chat_animoji_white)
                .setProgressBarImage(resourcesId)
                .build();
        coverView.setHierarchy(hierarchy);
    }

    /***
     * @param mVideoGravity Gravity.Center   视频居中
     */
    public void setVideoGravity(int mVideoGravity) {
        // The casts hold because initViews adds both views directly to this FrameLayout, which
        // gives them FrameLayout.LayoutParams.
        LayoutParams lp = (LayoutParams) textureView.getLayoutParams();
        lp.gravity = mVideoGravity;
        textureView.setLayoutParams(lp);
        LayoutParams covp = (LayoutParams) coverView.getLayoutParams();
        covp.gravity = mVideoGravity;
        coverView.setLayoutParams(covp);
    }

    /**
     * Registered on attach and unregistered on detach; handles connectivity, headphones unplugged
     * and call-state broadcasts.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (TextUtils.isEmpty(action)) {
                return;
            }
            // wifiConnected is refreshed before refreshViews so a play button strategy other than
            // 0 or 1 sees the new network.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                wifiConnected = NetworkUtils.isWifi(getContext());
                refreshViews();
                if (autoPlayWhenNetWorkChanged) {
                    playIfWifi();
                }
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Only an audible video is paused when audio becomes noisy; a muted one keeps
                // playing.
                if (isPlaying() && !config.mute) {
                    pause();
                }
            } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm == null) {
                    return;
                }
                // muteBeforeCall is captured only on the first non-idle broadcast of a call, so
                // later ringing or off-hook broadcasts do not overwrite it with the forced mute;
                // back at idle that setting is restored, unless unmuting is refused because the
                // app is in the background.
                if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    if (!inCall) {
                        muteBeforeCall = config.mute;
                        inCall = true;
                    }
                    setMute(true);
                } else {
                    inCall = false;
                    setMute(muteBeforeCall);
                }
            }
        }
    };

    /**
     * 网络状态是否是wifi
     */
    private boolean wifiConnected = false;
    private boolean autoPlayWhenNetWorkChanged;
    private boolean muteBeforeCall;
    private boolean inCall;
    /**
     * Toggles from the player's own mute flag rather than config.mute, and passes isOnUserClick so
     * muteStateListener is told. The analytics events are sent even when an unmute is refused
     * because the app is in the background.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.i(TAG, "setOnClickListener");
            if (player == null) {
                return;
            }
            boolean mute = player.isMute();
            applyMute(!mute, true);
            if (mobClickEvent != null) {
                AnalyticsTracker.onEvent(v.getContext(), mobClickEvent, null);
            }

            if (!TextUtils.isEmpty(utPage) && !TextUtils.isEmpty(utPageId)) {
                AnalyticsTracker.onUTPageClick(utPage, utPageId);
            }
        }
    };
    private MuteStateListener muteStateListener;
    /**
     * Mirrors whether focus is currently requested, so updateAudioFocus calls the manager only
     * when the wanted value changes.
     */
    private boolean audioFocusHeld;
    private RBTextureView textureView;
    private SimpleDraweeView coverView;
    private ImageView playButton;


    private GestureDetector gestureDetector;

    private long prepareStartTime;
    private boolean videoCenterInside;

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Also cancels a refresh scheduled by a recent destroy, since the surface is back.
            Surface localSurface = new Surface(surface);
            LogUtils.i(TAG, "onSurfaceTextureAvailable " + surface + " " + width + ", " + height);
            handler.removeCallbacks(refreshRunnable);
            player.setSurface(localSurface);
        }

        @Override
        public void onSurfaceTextureSizeChanged(final SurfaceTexture surface, int width, final int height) {
            LogUtils.i(TAG, "onSurfaceTextureSizeChanged " + surface + " " + width + ", " + height);
            applyVideoTransform();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface) {
            // The player is detached from the surface before the texture is released; refreshViews
            // runs one second later unless a new surface arrives first.
            player.setSurface(null);
            LogUtils.i(TAG, "onSurfaceTextureDestroyed " + surface);
            handler.postDelayed(refreshRunnable, 1000L);
            // false is returned, so the SurfaceTexture is released here
            surface.release();
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            // Only one MSG_CHECK_COVER is queued at a time, so a stream of frames leads to one
            // check about 300 ms after the first frame while the cover is visible.
            frameRendered = true;
            if (coverView.getVisibility() == View.VISIBLE) {
                if (!handler.hasMessages(MSG_CHECK_COVER)) {
                    handler.sendEmptyMessageDelayed(MSG_CHECK_COVER, 300);
                }
            }
        }

    };


    /**
     * Scales the video uniformly to the largest size fitting the whole display, not this view.
     * Example: 1080x1920 display and 1280x720 video give min(0.84375, 2.67) = 0.84375, so
     * 1080x607.
     */
    private void fitViewToScreen(View view, int videoW, int videoH) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int screenW = dm.widthPixels;
        int screenH = dm.heightPixels;
        float scale = Math.min((float) screenW / videoW, (float) screenH / videoH);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        lp.width = (int) (videoW * scale);
        lp.height = (int) (videoH * scale);
        view.setLayoutParams(lp);
    }

    private VideoPlayer player;

    /**
     * Read from preferences and true when unset; used only by play button strategies other than 0
     * and 1.
     */
    private boolean isWifiAutoPlay() {
        return PreferenceUtils.getInstance().getBoolean("wifi_auto_play", true);
    }

    /**
     * Set by either rotateVideo call; while it is set applyVideoTransform leaves rotation and
     * scale alone.
     */
    private boolean rotated = false;

    /**
     * Maps a display rotation to a base angle (ROTATION_0 to 90, 90 to 0, 180 to 270, 270 to 180,
     * anything else 0), adds the stream rotation and wraps at 360. Example: ROTATION_0 with a 90
     * degree stream gives (90 + 90) % 360 = 180.
     */
    public int getRotateDegree(int orientation) {
        int degree = 0;
        switch (orientation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;
            case Surface.ROTATION_90:
                degree = 0;
                break;
            case Surface.ROTATION_180:
                degree = 270;
                break;
            case Surface.ROTATION_270:
                degree = 180;
                break;
            default:
                break;
        }
        LogUtils.i(TAG, "degree " + degree + ", mVideoRotation " + videoRotation);
        int finalDegree = Math.abs(degree + videoRotation) % 360;
        LogUtils.i(TAG, "final degree " + finalDegree);
        return finalDegree;
    }

    /**
     * Can be called before preparation finishes: until rotation info and size have both arrived it
     * reposts itself on the main looper and retries.
     */
    public void rotateVideo(final int orientation) {
        if (videoInfoReady && videoSizeReady) {
            rotated = true;
            int degree = getRotateDegree(orientation);
            textureView.setRotation(degree);
            // Where the rotated picture lies across the view, the scales swap the aspect; e.g. a
            // 1280x720 stream gets scaleX 1.78 and scaleY 0.56.
            if (videoRotation == 90 || videoRotation == 270) {
                if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
                    textureView.setScaleX(player.getCurrentVideoWidth() / (float) player.getCurrentVideoHeight());
                    textureView.setScaleY(player.getCurrentVideoHeight() / (float) player.getCurrentVideoWidth());
                } else {
                    textureView.setScaleX(1.0f);
                    textureView.setScaleY(1.0f);
                }
            } else {
                if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
                    textureView.setScaleX(player.getCurrentVideoWidth() / (float) player.getCurrentVideoHeight());
                    textureView.setScaleY(player.getCurrentVideoHeight() / (float) player.getCurrentVideoWidth());
                } else {
                    textureView.setScaleX(1.0f);
                    textureView.setScaleY(1.0f);
                }
            }
            textureView.requestLayout();
        } else {
            /* Video Info & Size 未返回 */
            handler.post(() -> rotateVideo(orientation));
        }
    }

    /**
     * 旋转视频
     *
     * @param orientation 屏幕方向 (Surface.ROTATION_*)
     * @param diff        额外旋转的角度
     */
    public void rotateVideo(final int orientation, final int diff) {
        // Unlike the one-argument version it does not wait for video info or size, only adjusts
        // the scale for 90 or 270 degree streams, and does not request layout.
        rotated = true;
        int degree = getRotateDegree(orientation) + diff;
        textureView.setRotation(degree);
        if (videoRotation == 90 || videoRotation == 270) {
            if (orientation == Surface.ROTATION_90 || orientation == Surface.ROTATION_270) {
                textureView.setScaleX(player.getCurrentVideoWidth() / (float) player.getCurrentVideoHeight());
                textureView.setScaleY(player.getCurrentVideoHeight() / (float) player.getCurrentVideoWidth());
            } else {
                textureView.setScaleX(1.0f);
                textureView.setScaleY(1.0f);
            }
        }
    }

    /**
     * When true, a finished prepare pauses instead of playing; set by setAutoPlay(false) and by a
     * pause during PREPARING, cleared by start.
     */
    private boolean pauseAfterPrepare = false;
    /**
     * State requests made while a release is running wait here in order until flushPendingStates
     * replays them.
     */
    LinkedList<Integer> pendingStates = new LinkedList<Integer>();
    /**
     * True from the start of releasePlayerAsync until the background player.release returns.
     */
    private AtomicBoolean releasing = new AtomicBoolean(false);

    /**
     * Single entry point for state changes.
     */
    private void setState(int nextState) {
        LogUtils.i(TAG, "set state : " + nextState);
        if (releasing.get()) {
            //上一次releasePlayer还未完成，当前state变化必须等到上一次的releasePlayer的完成才能生效
            pendingStates.offer(nextState);
            return;
        }
        // Older queued states are replayed before this one so requests keep their order.
        flushPendingStates();
        if (isMainThread()) {
            setStateOnMainThread(nextState);
        } else {
            // Off the main thread the transition is posted to this view's queue and runs later.
            post(() -> setStateOnMainThread(nextState));
        }
    }

    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    private void flushPendingStates() {
        if (pendingStates.isEmpty()) {
            return;
        }
        // The queue is copied and cleared before replay, because a replayed IDLE starts a new
        // release and later replayed states are queued again rather than run.
        LinkedList<Integer> states = new LinkedList<>(pendingStates);
        pendingStates.clear();
        for (Integer state : states) {
            setState(state);
        }
    }

    /**
     * Repeated states are dropped, so e.g. pausing a paused video does not call onVideoPaused
     * again. Each handler sets state itself, except a pause during PREPARING, which leaves it
     * unchanged; overlays and audio focus are refreshed after every accepted change.
     */
    private void setStateOnMainThread(int nextState) {
        LogUtils.i(TAG, "set state main: " + nextState + ", old state : " + state + ", url " + videoUrl);
        if (state == nextState) {
            // 如果state相同return
            return;
        }
        switch (nextState) {
            case STATE_IDLE:
                //回到空闲状态 , 停止播放器
                resetPlayer();
                break;
            case STATE_PREPARING:
                startPreparing();
                break;
            case STATE_PREPARED:
                onPlayerPrepared();
                break;
            case STATE_PLAYING:
                enterPlayingState();
                break;
            case STATE_PAUSED:
                pauseOrPendingPause();
                break;
            case STATE_COMPLETED:
                onPlaybackCompleted();
                break;
            default:
                break;
        }
        refreshViews();
        updateAudioFocus();
    }

    private void updateAudioFocus() {
        // Focus is held only while playing with sound; e.g. muting during playback abandons it and
        // unmuting requests it again.
        boolean hold = !config.mute && isPlaying();
        if (hold == audioFocusHeld) {
            return;
        }
        audioFocusHeld = hold;
        if (audioFocusHeld) {
            audioFocusManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC);
        } else {
            audioFocusManager.abandonAudioFocus(this);
        }
    }

    public void setMuteStateChangeCallback(MuteStateListener callback) {
        this.muteStateListener = callback;
    }


    private void pauseOrPendingPause() {
        // The pause is remembered and applied by onPlayerPrepared instead of pausing a player that
        // is not ready.
        if (state == STATE_PREPARING) {
            //正在prepare视频, 需要等加载完毕后暂停, 而不是立刻暂停
            pauseAfterPrepare = true;
        } else {
            enterPausedState();
        }
    }

    private void pausePlayer() {
        player.pause();
    }

    /**
     * Only changes state; startPlayback calls player.start right after this transition.
     */
    private void enterPlayingState() {
        //进入播放状态, 等待新画面渲染后再隐藏封面
        frameRendered = false;
        state = STATE_PLAYING;
    }

    private void enterPausedState() {
        pausePlayer();
        if (stateListener != null) {
            stateListener.onVideoPaused();
        }
        //暂停状态
        state = STATE_PAUSED;
    }

    /**
     * Listeners run before state becomes COMPLETED, so during the callbacks isPlaying still
     * reports the previous state.
     */
    private void onPlaybackCompleted() {
        if (completionListener != null) {
            completionListener.onCompletion();
        }
        if (playerListener != null) {
            playerListener.onAutoCompletion(this);
        }
        state = STATE_COMPLETED;
    }

    /**
     * The media player can be missing, in which case preparation is requested again and state
     * stays as it was.
     */
    private void onPlayerPrepared() {
        IjkMediaPlayer mediaPlayer = player.getMediaPlayer();
        if (mediaPlayer == null) {
            LogUtils.i(TAG, " retry prepared");
            prepareIfNeeded();
            return;
        }
        duration = mediaPlayer.getDuration();
        videoWidth = mediaPlayer.getVideoWidth();
        videoHeight = mediaPlayer.getVideoHeight();
        state = STATE_PREPARED;
        // With pauseAfterPrepare, pause moves to PAUSED at once because state is now PREPARED;
        // otherwise tryPlay(false) plays if info and size are known, and if not,
        // applyVideoTransform plays later when they arrive. preparedListener runs only on the play
        // path.
        if (pauseAfterPrepare) {
            pause();
        } else {
            tryPlay(false);
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
        }
        // Time measured from prepareIfNeeded; zero or negative values are not reported.
        long prepareTime = System.currentTimeMillis() - prepareStartTime;
        if (prepareTime > 0) {
            AnalyticsTracker.reportVideoLoadTime(prepareTime);
        }
    }


    private void startPlayback() {
        // In the background neither state nor player changes, though tryPlay still reports
        // success.
        if (audioFocusManager.isInBackground()) {
            return;
        }
        // On the main thread the state becomes PLAYING before player.start, so frameRendered is
        // cleared before frames of this run arrive.
        setState(STATE_PLAYING);
        player.start();
    }

    private boolean tryPlay(boolean isOnUserClick) {
        LogUtils.w(TAG, "play if ready state = " + state +
                ", info back ? " + videoInfoReady +
                ", size back ? " + videoSizeReady +
                ", play if pause ? " + isOnUserClick);
        // isOnUserClick lets a paused video resume; automatic callers leave it paused.
        if (state == STATE_PAUSED && !isOnUserClick) {
            //暂停状态
            return false;
        }
        // Other states need PREPARED plus both info and size. Example: PREPARED with size known
        // but no rotation info returns false, and the later onInfo leads through
        // applyVideoTransform to another try.
        if (state != STATE_PAUSED && (state != STATE_PREPARED || !videoInfoReady || !videoSizeReady)) {
            return false;
        }
        if (seekPending.getAndSet(false)) {
            //需要Seek, 且Prepared完成, Seek操作
            player.seekTo(seekPosition);
        }
        startPlayback();
        return true;
    }

    /**
     * Runs only when not prepared and a URL is set; e.g. from PREPARED or PAUSED it does nothing.
     */
    private void prepareIfNeeded() {
        LogUtils.i(TAG, "prepare " + state);
        if (!isPrepared() && !TextUtils.isEmpty(videoUrl)) {
            prepareStartTime = System.currentTimeMillis();
            setState(STATE_PREPARING);
        }
    }

    private void startPreparing() {
        player.prepare(videoUrl);
        player.setListener(internalPlayerListener);
        // The outer listener hears onPreparing here; the internal listener's own onPreparing does
        // nothing.
        if (playerListener != null) {
            playerListener.onPreparing(this);
        }
        state = STATE_PREPARING;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i(TAG, "onDetachedFromWindow release ? " + config.autoRelease);
        // The mute comes first, and unmuteOnAttach is set only if sound was on, so reattaching
        // restores exactly what detach changed.
        if (config.autoMuteWhenDetached) {
            if (!config.mute) {
                unmuteOnAttach = true;
                setMute(true);
            }
            pause();
        }
        // With autoRelease the view then moves to IDLE and releases the player on a background
        // thread.
        if (config.autoRelease) {
            release();
        }
        if (callback != null) {
            callback.onDetachedFromWindow();
        }
        // Pairs with the registration made in onAttachedToWindow.
        getContext().unregisterReceiver(networkReceiver);
    }

    public RBVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    //音频焦点管理, APP在后台时不开始播放也不取消静音
    private final AudioFocusManager audioFocusManager;

    public RBVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Keeps one manager per context and registers this view with it, for focus requests and
        // background checks.
        audioFocusManager = AudioFocusManager.getDefault(context);
        audioFocusManager.watch(this);
        // The player must exist before initViews, which hands it to the texture view; initViews
        // also creates the handler that refreshViews needs.
        player = new VideoPlayer(context);
        player.setLoop(config.loop);
        initViews();
        // From the initial -100 this runs resetPlayer, which starts an async release of the new
        // player, so state requests made right after construction may be queued until it ends.
        setState(STATE_IDLE);
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                if (doubleClickListener != null) {
                    doubleClickListener.onSingleClick(RBVideoView.this);
                }
                return super.onSingleTapConfirmed(event);
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick(RBVideoView.this);
                }
                return super.onDoubleTap(event);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                if (doubleClickListener != null) {
                    doubleClickListener.onLongClick(RBVideoView.this);
                }
                super.onLongPress(event);
            }

            // Claiming every down event lets the detector see the rest of the gesture, so taps,
            // double taps and long presses get reported.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        };
        gestureDetector = new GestureDetector(context, simpleOnGestureListener);

        // Touches are consumed whenever the detector handles them, which with onDown returning
        // true covers each down event.
        setOnTouchListener((v, event) -> {
            return gestureDetector.onTouchEvent(event);
        });
    }

    private PlayerListener playerListener;

    public void setPlayerListener(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    /**
     * Receives callbacks from VideoPlayer, updates the state machine and readiness flags, then
     * forwards most events to the outer playerListener with this view as the source.
     */
    private PlayerListener internalPlayerListener = new PlayerListener() {
        @Override
        public void onAutoCompletion(View view) {
            LogUtils.w(TAG, "onAutoCompletion");
            setState(STATE_COMPLETED);
        }

        @Override
        public void onPrepared(View view) {
            LogUtils.i(TAG, "onPrepared");
            // The player may call back off the main thread; handling is moved to the main looper.
            if (isMainThread()) {
                handlePrepared();
            } else {
                handler.post(() -> handlePrepared());
            }
        }

        private void handlePrepared() {
            // A missing media player means prepare is requested again instead of entering
            // PREPARED.
            if (player.getMediaPlayer() == null) {
                LogUtils.i(TAG, "****************** retry prepared");
                prepareIfNeeded();
                return;
            }
            // Exceptions thrown during the prepared transition are logged and swallowed, so the
            // view stays in its previous state.
            try {
                setState(STATE_PREPARED);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i(TAG, "onPrepared error " + e.toString());

            }
        }

        @Override
        public void onCompletion(View view) {
            LogUtils.i(TAG, "onCompletion");
            if (playerListener != null) {
                playerListener.onCompletion(RBVideoView.this);
            }
        }

        @Override
        public void onInfo(int what, int extra, View view) {
            // Rotation info counts as the info being ready; with the size also known this unlocks
            // applyVideoTransform and playback.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                videoInfoReady = true;
                videoRotation = extra;
                LogUtils.i(TAG, "onInfo what " + what + " extra " + extra + ", " + Thread.currentThread());
                applyVideoTransform();
            }
            if (playerListener != null) {
                playerListener.onInfo(what, extra, RBVideoView.this);
            }
        }

        @Override
        public void onBackFullscreen(View view) {
            if (playerListener != null) {
                playerListener.onBackFullscreen(RBVideoView.this);
            }
        }

        @Override
        public void onVideoSizeChanged(View view) {
            LogUtils.i(TAG, "onVideoSizeChanged  " + Thread.currentThread());
            // Marks the size ready and retries the transform, which may start playback if info and
            // prepare are done.
            videoSizeReady = true;
            applyVideoTransform();
            if (playerListener != null) {
                playerListener.onVideoSizeChanged(RBVideoView.this);
            }
        }

        @Override
        public void onError(int what, int extra, View view) {
            LogUtils.e(TAG, "onError what " + what + " extra " + extra);
            if (playerListener != null) {
                playerListener.onError(what, extra, RBVideoView.this);
            }
            // Always resets to IDLE first; because that starts an async release, the prepare
            // posted below is usually queued until the release ends.
            setState(STATE_IDLE);
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                //暂无网络, 不重新prepare
                return;
            }
            // Without rePrepareWhenError only what == -10000 stays idle; e.g. what -1004 is
            // prepared again anyway. No network always stays idle.
            if (!config.rePrepareWhenError) {
                if (what == -10000) {
                    return;
                }
            }
            handler.post(() -> prepareIfNeeded());
        }

        @Override
        public void onSeekComplete(View view) {
            if (playerListener != null) {
                playerListener.onSeekComplete(RBVideoView.this);
            }
        }

        @Override
        public void onBufferingUpdate(int percent, View view) {
            LogUtils.i(TAG, "onBufferingUpdate percent " + percent);
            if (playerListener != null) {
                playerListener.onBufferingUpdate(percent, RBVideoView.this);
            }
        }

        @Override
        public void onVideoPause(View view) {
            if (playerListener != null) {
                playerListener.onVideoPause(RBVideoView.this);
            }
        }

        @Override
        public void onVideoResume(View view) {
            if (playerListener != null) {
                playerListener.onVideoResume(RBVideoView.this);
            }
        }

        @Override
        public void onPreparing(View view) {

        }
    };

    //根据显示策略更新播放按钮
    private void updatePlayButton() {
        // Any strategy other than 0 or 1 shows the button only when off Wi-Fi and the Wi-Fi
        // auto-play preference is off.
        if (config.playButtonVisibleStrategy == 1) {
            playButton.setVisibility(GONE);
        } else if (config.playButtonVisibleStrategy == 0) {
            playButton.setVisibility(VISIBLE);
        } else {
            playButton.setVisibility(!wifiConnected && !isWifiAutoPlay() ? VISIBLE : GONE);
        }
    }

    /**
     * Created on the main looper in initViews; serves cover checks, segment seeks, delayed
     * refreshes and posted retries.
     */
    private Handler handler;

    /**
     * Moves each child of the inflated template into this view, removing it from the template
     * first because a view can have only one parent. The addView order sets drawing order: texture
     * at the bottom, then cover, play button, mute button and flag on top.
     */
    private void initViews() {
        ViewGroup root = (ViewGroup) View.inflate(getContext(), R.layout.rb_videoview, null);
        textureView = (RBTextureView) root.findViewById(R.id.rb_textureview);
        root.removeView(textureView);
        addView(textureView);
        textureView.setSurfaceTextureListener(surfaceListener);
        textureView.setPlayer(player);

        coverView = (SimpleDraweeView) root.findViewById(R.id.rb_cover);
        root.removeView(coverView);
        addView(coverView);

        playButton = (ImageView) root.findViewById(R.id.rb_playbutton);
        root.removeView(playButton);
        addView(playButton);

        muteButton = (ImageView) root.findViewById(R.id.rb_mute);
        root.removeView(muteButton);
        addView(muteButton);
        muteButton.setOnClickListener(clickListener);
        setMuteVisible(config.muteVisible);
        playButton.setOnClickListener(view -> start());

        flagView = (ImageView) root.findViewById(R.id.rb_video_flag);
        root.removeView(flagView);
        addView(flagView);
        // Fades alpha 0 to 1 over 500 ms and back, forever, until cleared.
        flagAnimation = new AlphaAnimation(0.0f, 1.0f);
        flagAnimation.setDuration(500);
        flagAnimation.setRepeatMode(Animation.REVERSE);
        flagAnimation.setRepeatCount(Animation.INFINITE);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_CHECK_COVER:
                        tryShowFirstFrame();
                        break;
                    case MSG_SEEK: {
                        // Segment looping stops once the view is idle.
                        if (state == STATE_IDLE) {
                            break;
                        }
                        long start = msg.arg1;
                        long pause = msg.arg2;
                        RBVideoView.this.seekFromTo(start, pause);
                        break;
                    }
                }
            }
        };
    }

    /**
     * The cover and flag are hidden only after a frame rendered while PLAYING, and only then does
     * the outer playerListener get onPrepared, so its onPrepared means the first frame is visible.
     * It fires again whenever the cover has been shown again by idle or completion.
     */
    private void tryShowFirstFrame() {
        if (!frameRendered) {
            return;
        }
        if (state != STATE_PLAYING) {
            //仅在播放状态下隐藏coverView
            return;
        }
        coverView.setVisibility(View.GONE);
        flagView.clearAnimation();
        flagView.setVisibility(GONE);
        flagView.setAlpha(0);
        if (playerListener != null) {
            playerListener.onPrepared(this);
        }
    }


    /**
     * Runs on each size or info callback and on surface resize; returns early until both have
     * arrived, or after a manual rotateVideo. Example: a 90 degree 1920x1080 stream gets rotation
     * 90, scaleX 1.78, scaleY 0.56, and the cover is fitted as 1080x1920.
     */
    private void applyVideoTransform() {
        if (!videoSizeReady || !videoInfoReady || rotated) {
            return;
        }
        float scaleX = 1.0f;
        float scaleY = 1.0f;

        textureView.setRotation(videoRotation);
        if (videoRotation == 90 || videoRotation == 270) {
            scaleX = player.getCurrentVideoWidth() / (float) player.getCurrentVideoHeight();
            scaleY = player.getCurrentVideoHeight() / (float) player.getCurrentVideoWidth();
        }
        textureView.setScaleX(scaleX);
        textureView.setScaleY(scaleY);

        int videoW = player.getCurrentVideoWidth();
        int videoH = player.getCurrentVideoHeight();
        LogUtils.i(TAG, "mVideoWidth " + videoW + ", mVideoHeight " + videoH);
        if (config.needSetCoverSize) {
            //调整封面尺寸
            if (videoRotation == 90 || videoRotation == 270) {
                fitCoverSize(videoH, videoW);
            } else {
                fitCoverSize(videoW, videoH);
            }
        }
        // Layout is skipped while the player still reports a zero dimension.
        if (videoW != 0 && videoH != 0) {
            textureView.requestLayout();
        }
        // Also the point where a prepared video starts when size or info arrives after the
        // prepare.
        tryPlay(false);
    }

    private void fitCoverSize(int videoW, int videoH) {
        fitViewToScreen(coverView, videoW, videoH);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.i(TAG, "onAttachedToWindow");
        registerNetworkReceivers();
        // Only undoes a mute applied by detach, and only while autoMuteWhenDetached is on; auto
        // play then starts after the sound is restored.
        if (config.autoMuteWhenDetached && unmuteOnAttach) {
            setMute(false);
            unmuteOnAttach = false;
        }
        if (config.autoPlayWhenAttached) {
            start();
        }
        if (callback != null) {
            callback.onAttachedToWindow();
        }
    }

    /**
     * 刷新主视图
     * 视频加载时, 显示Loading动画
     * 空闲或播放完成时, 显示封面
     */
    private void refreshViews() {
        // PREPARED and PLAYING leave the cover as is, since tryShowFirstFrame hides it once a
        // frame arrives; PAUSED changes only the play button.
        LogUtils.i(TAG, "reset views");
        switch (state) {
            case STATE_IDLE:
            case STATE_COMPLETED:
                updatePlayButton();
                // Drops a pending cover check so a late check cannot hide the cover just shown.
                handler.removeMessages(MSG_CHECK_COVER);
                coverView.setVisibility(View.VISIBLE);
                flagView.clearAnimation();
                flagView.setVisibility(GONE);
                break;
            case STATE_PREPARING:
                playButton.setVisibility(GONE);
                if (config.showLoading) {
                    flagView.setVisibility(View.VISIBLE);
                    flagView.setAlpha(1);
                    flagView.startAnimation(flagAnimation);
                } else {
                    flagView.setVisibility(GONE);
                }
                break;
            case STATE_PREPARED:
            case STATE_PLAYING:
                playButton.setVisibility(GONE);
                break;
            case STATE_PAUSED:
                updatePlayButton();
                break;
        }
    }

    private void registerNetworkReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        getContext().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Releases run one after another on the shared single-thread pool. releasing is cleared before
     * the flush is posted, so a setState arriving in between runs at once after replaying the
     * older queue through flushPendingStates.
     */
    private void releasePlayerAsync() {
        // 异步释放
        releasing.set(true);
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            player.release();
            releasing.set(false);
            handler.post(() -> flushPendingStates());
        });
    }

    private Runnable refreshRunnable = () -> {
        refreshViews();
    };

    /**
     * Clears readiness so the next video waits for its own info and size, pauses a playing player,
     * then releases it off the main thread.
     */
    private void resetPlayer() {
        videoInfoReady = false;
        videoSizeReady = false;
        if (isPlaying()) {
            pausePlayer();
        }
        releasePlayerAsync();
        state = STATE_IDLE;
    }

    private void applyMute(boolean mute, boolean isOnUserClick) {
        // Unmuting is refused while the app is in the background; muting is always applied.
        if (!mute && audioFocusManager.isInBackground()) {
            return;
        }
        config.mute = mute;
        player.setMute(mute);
        if (isOnUserClick) {
            if (muteStateListener != null) {
                muteStateListener.onMuteStateChanged(mute);
            }
        }
        if (mute) {
            muteButton.setImageResource(R.drawable.icon_rb_no_voice);
        } else {
            muteButton.setImageResource(R.drawable.icon_rb_mute);
        }
        // Focus follows mute; unmuting a playing video requests focus again.
        updateAudioFocus();
    }

    //双击回调接口
    public interface DoubleClickListener extends com.alibaba.android.rainbow_infrastructure.listener.DoubleClickListener {
    }

    public void setDoubleClickListener(com.alibaba.android.rainbow_infrastructure.listener.DoubleClickListener onClickListener) {
        doubleClickListener = onClickListener;
    }


    //视频状态变化监听器
    public interface VideoStateListener {
        void onVideoStarted();

        void onVideoPaused();
    }

    /**
     * The flag is stored and forwarded to the texture view when it exists.
     */
    public void setVideoCenterInside(boolean videoCenterInside) {
        this.videoCenterInside = videoCenterInside;
        if (textureView != null) {
            textureView.setVideoCenterInside(videoCenterInside);
        }
    }

    /**
     * 视频播放完成的回调
     */
    public interface CompletionListener {
        void onCompletion();
    }

    /**
     * 视频播放准备完成的回调
     */
    public interface PreparedListener {
        void onPrepared();
    }

    /**
     * 静音状态变化的回调
     */
    public interface MuteStateListener {
        void onMuteStateChanged(boolean mute);
    }

    /**
     * The cast holds because initViews adds the mute button to this FrameLayout; the margin is in
     * pixels, like all LayoutParams margins.
     */
    public void setMuteMarginBottom(int marginBottom) {
        if (muteButton == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) muteButton.getLayoutParams();
        lp.bottomMargin = marginBottom;
        muteButton.setLayoutParams(lp);
    }

    /**
     * Same as the bottom margin setter, for the left margin in pixels.
     */
    public void setMuteMarginLeft(int marginLeft) {
        if (muteButton == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) muteButton.getLayoutParams();
        lp.leftMargin = marginLeft;
        muteButton.setLayoutParams(lp);
    }
}
