/*
 * Plays a video file into a texture view through a MediaPlayer that the view creates and releases
 * itself. A player is opened only once both a path and a surface exist, so setVideoPath and the
 * texture becoming available may come in either order. Losing the texture releases the player. A
 * start request made before preparation finishes is remembered in mStartWhenPrepared and applied
 * in onPrepared.
 */
package com.alibaba.mobileim.kit.mediaplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.IOException;

/**
 * A video played on a texture, so that the view can be turned like any view (a video recorded on
 * its side); the media controller drives it. Older systems use it in place of the video view.
 */
public class RotateVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaController.MediaPlayerControl {

    private static final String TAG = "RotateVideoView";

    private MediaPlayer mMediaPlayer;
    private String mPath;
    private Surface mSurface;
    /**
     * True only between onPrepared and the next release; the playback calls check it before
     * touching the player.
     */
    private boolean mPrepared;
    /**
     * Not cleared by release, so a play request survives a lost texture and playback starts again
     * once a new player is prepared.
     */
    private boolean mStartWhenPrepared;

    public RotateVideoView(Context context) {
        super(context);
        // Without this listener the surface never arrives and openVideo never gets past its guard.
        setSurfaceTextureListener(this);
    }

    public RotateVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public RotateVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
    }

    private void openVideo() {
        if (mPath == null || mSurface == null) {
            return;
        }
        // Drops any earlier player, so a new path or a new surface always starts from a fresh one.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mStartWhenPrepared) {
                    mp.start();
                }
            }
        });
        try {
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.setSurface(mSurface);
            // Returns at once; onPrepared then marks the player ready and starts it if start was
            // already called.
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            WxLog.w(TAG, "open " + mPath, e);
            // After a failed open the player is null and mPrepared is false, so the controls do
            // nothing until a new path or surface opens it again.
            release();
        }
    }

    private void release() {
        mPrepared = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the texture view release the SurfaceTexture itself; clearing
        // mSurface makes later setVideoPath calls wait for a new texture.
        release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void start() {
        mStartWhenPrepared = true;
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        mStartWhenPrepared = false;
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        // Reports -1 until the player is prepared.
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mPrepared) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reports the buffer as full once prepared and as empty before that.
        return mPrepared ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }
}
