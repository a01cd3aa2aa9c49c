/*
 * Plays a video with MediaPlayer onto the surface of a TextureView and tracks playback through the
 * STATE_ constants. The constructor registers the instance as the TextureView's surface listener.
 * Once the surface texture is available, a Surface is kept and the surface-created listener fires,
 * and only then does openVideo take effect. openVideo builds a new player, prepares it
 * asynchronously and starts playback when preparation finishes. start, pause and restart act only
 * in playback states. Destroying the surface stops and releases the player.
 */
package com.alibaba.mobileim.kit.video.view;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.alibaba.mobileim.channel.util.WxLog;

public class IMEmbededVideoView implements TextureView.SurfaceTextureListener {
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private Uri mUri;
	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private boolean mSurfaceCreated = false;
	private boolean mMute = false;
	private boolean mLooping = false;
	/**
	 * Changes only through the methods here and the MediaPlayer callbacks set in openVideo.
	 */
	private int mCurrentState = STATE_IDLE;
	private OnTPreparedListener mOnTPreparedListener;
	private OnTCompletionListener mOnTCompletionListener;
	private OnTErrorListener mOnTErrorListener;
	private OnTSurfaceCreatedListener mOnTSurfaceCreatedListener;

	public IMEmbededVideoView(TextureView textureView) {
		if (textureView != null) {
			textureView.setSurfaceTextureListener(this);
		}
	}

	public void setVideoPath(String path) {
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri) {
		mUri = uri;
	}

	public void setLooping(boolean looping) {
		mLooping = looping;
	}

	public void setMute(boolean mute) {
		mMute = mute;
	}

	public int getVideoState(){
		return mCurrentState;
	}
	
	private boolean isInPlaybackState() {
		// True for the prepared, playing, paused and completed states, which are the states where
		// the player can be started or seeked.
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}
	
	public boolean isPaused() {
		return mMediaPlayer != null && STATE_PAUSED == mCurrentState;
	}
	
	public boolean isCompletion() {
		return mMediaPlayer != null && STATE_PLAYBACK_COMPLETED == mCurrentState;
	}
	
	public boolean isErrorOrIdle() {
		return mMediaPlayer == null || STATE_ERROR == mCurrentState || mCurrentState == STATE_IDLE;
	}

	/**
	 * Drops the previous player before openVideo creates a new one. When no URI has been set, it
	 * only marks the error state and leaves any existing player in place.
	 */
	private void release() {
		if (mUri == null) {
			mCurrentState = STATE_ERROR;
			return;
		} else {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			mCurrentState = STATE_IDLE;
		}
	}

	public void start() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
	}

	public void restart() {
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(0);
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
	}

	public void pause() {
		if (isInPlaybackState()) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mCurrentState = STATE_PAUSED;
			}
		}
	}

	public void openVideo(Activity activity) {
		if (activity == null) {
			return;
		}
		// Returns without doing anything until onSurfaceTextureAvailable has supplied a Surface;
		// callers can use the surface-created listener to know when to call again.
		if (!mSurfaceCreated || mSurface == null) {
			return;
		}
		try {
			release();
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(activity, mUri);
			mMediaPlayer.setSurface(mSurface);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// Volume is applied only here, so setMute takes effect on the next openVideo.
			if (mMute) {
				mMediaPlayer.setVolume(0f, 0f);
			} else {
				mMediaPlayer.setVolume(1f, 1f);
			}
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					mCurrentState = STATE_PREPARED;
					if (mOnTPreparedListener != null) {
						mOnTPreparedListener.onPrepared();
					}
					// Preparation is enough for playback to begin; no separate start call is
					// needed.
					start();
				}
			});
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					mCurrentState = STATE_PLAYBACK_COMPLETED;
					if (mOnTCompletionListener != null) {
						mOnTCompletionListener.onCompletion();
					}
					// Looping is done here rather than with MediaPlayer's own looping, so the
					// completion listener still runs on every pass. start still works because the
					// completed state counts as a playback state.
					if (mLooping) {
						mMediaPlayer.seekTo(0);
						start();
					}
				}
			});
			mMediaPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
					mCurrentState = STATE_ERROR;
					if (mOnTErrorListener != null) {
						mOnTErrorListener.onError();
					}
					// Returning true keeps MediaPlayer from also calling the completion listener
					// after an error.
					return true;
				}
			});
			mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				@Override
				public void onSeekComplete(MediaPlayer mp) {
					WxLog.i("seekbar", "pro2=" + mp.getCurrentPosition());
				}
			});
			// Preparation is asynchronous, so the state is PREPARING until onPrepared moves it to
			// PREPARED.
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stopVideo() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying() || isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// The state is reset to idle even when no player existed.
		mCurrentState = STATE_IDLE;
	}
	
	public void resetProgress(){
		if(mMediaPlayer != null){
			// Seeks to the start and pauses without changing mCurrentState.
			mMediaPlayer.seekTo(0);
			mMediaPlayer.pause();
		}
	}

	public void setProgress(float progress) {
		if (mMediaPlayer == null) {
			return;
		}
		// progress is a fraction of the duration; for example, a 20000 ms video with progress 0.25
		// seeks to 5000 ms.
		int playPosition = (int) (mMediaPlayer.getDuration() * progress);
		WxLog.i("seekbar", "pro1=" + String.valueOf(playPosition));
		mMediaPlayer.seekTo(playPosition);
	}

	public void setOnTSurfaceCreatedListener(OnTSurfaceCreatedListener onSurfaceCreatedListener) {
		mOnTSurfaceCreatedListener = onSurfaceCreatedListener;
	}

	public void setOnTPreparedListener(OnTPreparedListener onPreparedListener) {
		mOnTPreparedListener = onPreparedListener;
	}

	public void setOnTCompletionListener(OnTCompletionListener onCompletionListener) {
		mOnTCompletionListener = onCompletionListener;
	}

	public interface OnTSurfaceCreatedListener {
		public void OnSurfaceCreated();
	}

	public interface OnTErrorListener {
		public void onError();
	}

	public interface OnTPreparedListener {
		public void onPrepared();
	}

	public interface OnTCompletionListener {
		public void onCompletion();
	}

	public void setOnTErrorListener(OnTErrorListener onErrorListener) {
		mOnTErrorListener = onErrorListener;
	}

	private OnTSurfaceDestroyedListener mOnTSurfaceDestroyedListener;

	public interface OnTSurfaceDestroyedListener {
		public void OnSurfaceDestroyed();
	}

	public void setOnTSurfaceDestroyedListener(OnTSurfaceDestroyedListener onSurfaceDestroyedListener) {
		mOnTSurfaceDestroyedListener = onSurfaceDestroyedListener;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// The Surface wraps the texture; openVideo needs it and mSurfaceCreated before it will
		// create a player.
		mSurface = new Surface(surface);
		mSurfaceCreated = true;
		if (mOnTSurfaceCreatedListener != null) {
			mOnTSurfaceCreatedListener.OnSurfaceCreated();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The player is stopped before the surface goes away so it stops drawing into it.
		stopVideo();
		mSurfaceCreated = false;
		mSurface = null;
		if (mOnTSurfaceDestroyedListener != null) {
			mOnTSurfaceDestroyedListener.OnSurfaceDestroyed();
		}
		// Returning true tells the TextureView it may release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}
}
