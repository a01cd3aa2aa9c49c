/*
 * A FrameLayout that plays a video URL through an RBPlayer on a TextureView, with a cover image
 * laid over it. setVideoInfo resets state and shows the cover, prepare starts loading, and start
 * only sets a wish-to-play flag. Playback begins in changePlayState once both that flag is set and
 * onPrepared has fired, whichever happens last. The texture's surface is handed to the player when
 * it becomes available, and it is cleared, with the state reset, when the texture is destroyed.
 * Pausing shows the cover at once, while starting hides it after 400 ms, and detaching releases
 * the player unless auto release was turned off.
 */
package com.alibaba.android.rainbow_infrastructure.rbplayer.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.rainbow_infrastructure.R;
import com.alibaba.android.rainbow_infrastructure.rbplayer.FeedPlayerManager;
import com.alibaba.android.rainbow_infrastructure.rbplayer.RBPlayer;
import com.alibaba.android.rainbow_infrastructure.rbplayer.listener.RBPlayerListener;
import com.alibaba.android.rainbow_infrastructure.rbplayer.listener.RBVideoViewCallBack;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 包名：com.alibaba.android.rainbow_infrastructure.rbplayer
 * 说明：RBVideoView
 */
public class RBVideoViewSync extends FrameLayout {

    private RBTextureView mRbTextureView;
    private FrameLayout mFLCover;
    private SimpleDraweeView mDraweeView;
    private ImageView mIVPlay;
    private ImageView mIVMute;

    private String mVideoUrl;
    private String mCoverUrl;
    private FeedPlayerManager mPlayerManager;
    private RBVideoViewCallBack mCallback;
    private Surface mSurface;

    // 播放器状态
    private final int STATE_PREPAREING = 0;
    private final int STATE_PREPARED = 1;
    private final int STATE_UNPREPARE = 2;

    // 控制播放器状态视频数据是否有用
    private boolean mIsPlaying = false;
    /**
     * mStatePrepare goes from UNPREPARE to PREPAREING in prepare and to PREPARED in onPrepared. It
     * goes back to UNPREPARE through initParams, release, or an error while preparing. mIsPlaying
     * records only that playback was asked for, not that the player is running.
     */
    private int mStatePrepare = STATE_UNPREPARE;

    // 根据播放状态参数进行播放
    private RBPlayer mPlayer;

    // 视频属性
    private long videoDuration;
    /**
     * These, with videoDuration, are filled from the media player in onPrepared and read 0 until
     * then; initParams does not clear them, so they keep the previous video's values until the
     * next onPrepared.
     */
    private int videoWidth;
    private int videoHeight;

    //detach时是否自动释放播放器 默认true
    private boolean mIsAutoRelease = true;
    /**
     * Pushed to the player each time changePlayState starts playback, so a change takes effect at
     * the next start.
     */
    private boolean mLoop = true;

    //视频大小是否继承父类
    private boolean mIsVideoMatchParent = false;

    /**
     * Every constructor ends here, so each instance creates its player at once. Child views are
     * looked up only in onFinishInflate, so the view must be inflated from a layout holding the
     * rb_* ids before methods that touch them, such as setMute, are used.
     */
    public RBVideoViewSync(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayer = new RBPlayer(context, null);
    }

    public RBVideoViewSync(Context context) {
        this(context, null);
    }

    public RBVideoViewSync(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setCallback(RBVideoViewCallBack callback) {
        mCallback = callback;
    }

    /**
     * Kept in a field so a value set before inflation is still applied when initView calls
     * setMuteVisible.
     */
    private boolean mIsMuteVisible = true;
    //设置mute图标是否可见
    public void setMuteVisible(boolean isMuteVisible) {
        mIsMuteVisible = isMuteVisible;
        if (mIVMute != null) {
            mIVMute.setVisibility(mIsMuteVisible ? VISIBLE : GONE);
        }
    }

    /**
     * 设置视频地址和封面地址
     */
    public void setVideoInfo(String videoUrl, String coverUrl) {
        // Pausing first shows the cover and stops the old video; initParams then marks the view
        // unprepared, so the next prepare loads the new URL instead of being ignored.
        if (isPlaying()) {
            pause();
        }
        LogUtils.i("player", "setVideoInfo");
        initParams();
        mVideoUrl = videoUrl;
        mCoverUrl = coverUrl;
        setImageToDraweeView();
        resetCoverState();
    }

    public void setAutoReleaseWhenDetached(boolean autoRelease) {
        mIsAutoRelease = autoRelease;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    //设置视频大小是否继承父类
    public void setVideoMatchParent(boolean isVideoMatchParent) {
        mIsVideoMatchParent = isVideoMatchParent;
    }

    /**
     * 未prepare时开始prepare流程
     */
    public void prepare() {
        LogUtils.i("player", "prepare");
        // This acts only from UNPREPARE; a call while preparing or prepared does nothing. Loading
        // again needs setVideoInfo, release, a destroyed surface or an error while preparing, since
        // these reset the state.
        if (!isPrepare()) {
            mStatePrepare = STATE_PREPAREING;
            mPlayer.prepare(getContext(), mVideoUrl);
            // This listener is what moves the state to PREPARED, so without it start would never
            // reach the player.
            mPlayer.setListener(mPlayerListener);
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Only sets the flag. Example: start, then prepare: changePlayState does nothing until
     * onPrepared calls it again and the player starts. A second start while the flag is set is
     * ignored.
     */
    public void start() {
        if (mPlayer != null && !mIsPlaying) {
            LogUtils.i("player", "start ");
            mIsPlaying = true;
            changePlayState();
        }
    }

    public void pause() {
        LogUtils.i("map", "pause");
        // Acts only when playback was asked for; the cover is then shown fully and any pending
        // hide is cancelled.
        if (mIsPlaying && mPlayer != null) {
            mIsPlaying = false;
            mPlayer.pause();
            resetCoverState();
        }
    }

    public void release() {
        LogUtils.i("player", "release");
        // Resets both flags so a later prepare loads again; the cover is left as it is.
        if (mPlayer != null) {
            mPlayer.release();
            mIsPlaying = false;
            mStatePrepare = STATE_UNPREPARE;
        }
    }

    /**
     * Uses mIVMute without a null check, so this needs initView to have run. The no-voice icon is
     * shown while muted, and the mute icon while sound is on.
     */
    public void setMute(boolean isMute) {
        if (mPlayer != null) {
            mPlayer.setMute(isMute);
            if (isMute) {
                mIVMute.setImageResource(R.drawable.icon_rb_no_voice);
            } else {
                mIVMute.setImageResource(R.drawable.icon_rb_mute);
            }
        }
    }

    /**
     * The casts require the layout to supply these view types. The player is given to the texture
     * view so it can use it while laying out.
     */
    private void initView() {
        mRbTextureView = (RBTextureView) findViewById(R.id.rb_textureview);
        mRbTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        mRbTextureView.setPlayer(mPlayer);
        mDraweeView = (SimpleDraweeView) findViewById(R.id.rb_cover);
        mFLCover = (FrameLayout) findViewById(R.id.rb_cover_zone);
        mIVPlay = (ImageView) findViewById(R.id.rb_playbutton);
        mIVMute = (ImageView) findViewById(R.id.rb_mute);

        mIVMute.setOnClickListener(mMuteOnClickListener);
        setMuteVisible(mIsMuteVisible);
        setImageToDraweeView();

        mIVPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling prepare and then start means one tap loads the video and plays it as
                // soon as onPrepared arrives.
                prepare();
                start();
            }
        });

        // The play button is hidden when NetworkUtils allows auto play and shown otherwise.
        if (NetworkUtils.isCanAutoPlay(getContext())) {
            mIVPlay.setVisibility(GONE);
        } else {
            mIVPlay.setVisibility(VISIBLE);
        }
    }

    //播发状态变更
    private void changePlayState() {
        if (mPlayer != null) {
            LogUtils.i("player", "mIsPlaying " + mIsPlaying + ", " + mStatePrepare);
            // Called from both start and onPrepared, so whichever comes second starts the player;
            // the first call finds one condition still false and does nothing.
            if (mIsPlaying && mStatePrepare == STATE_PREPARED) {
                mPlayer.setLoop(mLoop);
                mPlayer.start();
                resetCoverState();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.i("player", "onDetachedFromWindow");
        // Unlike release(), this leaves mIsPlaying and mStatePrepare as they are.
        if (mIsAutoRelease && mPlayer != null) {
            mPlayer.release();
        }
        if (mCallback != null) {
            mCallback.onDetachedFromWindow();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mCallback  != null) {
            mCallback.onAttachedToWindow();
        }
    }

    /**
     * 设置封面信息
     */
    private void setImageToDraweeView() {
        // A null or empty cover URL leaves whatever image was there before.
        if (mDraweeView != null && !TextUtils.isEmpty(mCoverUrl)) {
            mDraweeView.setImageURI(mCoverUrl);
        }
    }

    private void resetCoverState() {
        if (isPlaying()) {
            mFLCover.postDelayed(mCoverHideRunnable, 400);
        } else {
            // 取消尚未执行的隐藏封面任务
            mFLCover.removeCallbacks(mCoverHideRunnable);
            mFLCover.setVisibility(VISIBLE);
            mFLCover.setAlpha(1f);
        }
    }

    /**
     * Fades the cover from alpha 1 to 0 over 400 ms, linearly, and sets it GONE whether the fade
     * ends or is cancelled.
     */
    private void hideCoverAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f); // 透明度1 ~ 0
        animator.setDuration(400);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                mFLCover.setAlpha(animatedValue);
            }
        });
        animator.setInterpolator(new LinearInterpolator()); // 线性
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                mFLCover.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mFLCover.setVisibility(GONE);
            }

        });
        animator.start();
    }

    /**
     * True while preparing as well as once prepared, which is why prepare skips both states.
     */
    public boolean isPrepare() {
        return mStatePrepare != STATE_UNPREPARE;
    }

    /**
     * 回收播放的参数
     */
    private void initParams() {
        // Resets only the two flags; the player, the URLs and the cached video size are untouched.
        LogUtils.i("player", "initParams");
        mStatePrepare = STATE_UNPREPARE;
        mIsPlaying = false;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /**
     * Posted with a 400 ms delay by resetCoverState while playing, and removed when playback stops
     * before it runs.
     */
    private Runnable mCoverHideRunnable = new Runnable() {

        @Override
        public void run() {
            mFLCover.setVisibility(GONE);
        }
    };

    private OnClickListener mMuteOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            LogUtils.i("player", "setOnClickListener");
            if (mPlayer != null) {
                boolean isMute = mPlayer.isMute();
                setMute(!isMute);
            }
        }
    };

    private SurfaceTextureListener mSurfaceTextureListener = new SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Surface textureSurface = new Surface(surface);
            LogUtils.i("player", "onSurfaceTextureAvailable " + surface + " " + width + ", " + height);
            mPlayer.setSurface(textureSurface);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mPlayer.setSurface(null);
            LogUtils.i("player", "onSurfaceTextureDestroyed " + surface);
            initParams();
            surface.release();
            return false;
        }
    };

    private RBPlayerListener mPlayerListener = new RBPlayerListener() {

        @Override
        public void onVideoSizeChanged() {
            if (!mIsVideoMatchParent) {
                int videoWidth = mPlayer.getCurrentVideoWidth();
                int videoHeight = mPlayer.getCurrentVideoHeight();
                LogUtils.i("player", "onVideoSizeChanged " + videoHeight + ", " + videoWidth);
                if (videoWidth != 0 && videoHeight != 0) {
                    mRbTextureView.requestLayout();
                }
            }
        }

        @Override
        public void onPrepared() {
            LogUtils.i("player", "onPrepared");
            try {
                mStatePrepare = STATE_PREPARED;
                videoDuration = mPlayer.getMediaPlayer().getDuration();
                videoWidth = mPlayer.getMediaPlayer().getVideoWidth();
                videoHeight = mPlayer.getMediaPlayer().getVideoHeight();

                changePlayState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int what, int extra) {
            LogUtils.i("RBPlayer", "what " + what + " extra " + extra);
            if (mStatePrepare == STATE_PREPAREING) {
                mStatePrepare = STATE_UNPREPARE;
            }
        }

        // The remaining events are received but change nothing in this view.
        @Override
        public void onCompletion() {
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        @Override
        public void onAutoCompletion() {
        }

        @Override
        public void onBackFullscreen() {
        }

        @Override
        public void onVideoPause() {
        }

        @Override
        public void onVideoResume() {
        }
    };
}
