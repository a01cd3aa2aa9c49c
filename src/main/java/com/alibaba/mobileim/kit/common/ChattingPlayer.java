/*
 * Plays voice audio through one lazily created MediaPlayer, with an Equalizer and the system
 * AudioManager. play calls init, which creates the missing objects and installs listeners, and
 * then resets the player, sets the source and attributes, and prepares asynchronously. onPrepared
 * starts playback and, on listed device models, arms a timer that forces completion. Normal
 * completion, setup failures and that timer all reach onCompletion, which restores speaker routing
 * and notifies the listener stored by setOnCompletionListener. setInCallMode switches between
 * earpiece and speaker routing, and recycle releases the player and equalizer and cancels the
 * timer.
 */
package com.alibaba.mobileim.kit.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class ChattingPlayer {
	private static final String TAG = "@audioplay";
    public static int UNKNOWN_AUDIO_STREAM_TYPE = AudioManager.STREAM_MUSIC;  //android中默认的类型
	public static int EAR_MODE_AUDIO_STREAM_TYPE = AudioManager.STREAM_VOICE_CALL;  //听筒模式
	/**
	 * Read only by play when it sets the player's attributes, so a change affects the next play
	 * and not one already prepared.
	 */
	private int mCurrentAudioStreamType = UNKNOWN_AUDIO_STREAM_TYPE;  //默认的类型
	private MediaPlayer mediaPlayer;
	/**
	 * play sets this after resetting the player, and resetAndPlay clears it before replaying.
	 */
	private String currPath;
	private AudioManager mAudioManager;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private Equalizer mEqualizer;
	
	/**
	 * Duration in seconds saved by init and reused by resetAndPlay.
	 */
	private int curDuration;
	/**
	 * Created lazily by startPlayMonitor and shared with recycle, which cancels any pending run.
	 */
	private Runnable runnable;
	private Handler handler;
	//以下机型播放时另用定时器补发播放完成回调
	private final String[] specialDevice = new String[] { "vivo Xplay5A" };
	
	public interface AudioPlayListener{
		void onAudioStart();
		void onAudioEnd();
	}
	
	public void setAudioStreamType(int type) {
		mCurrentAudioStreamType = type;
	}

	public int getAudioStreamType() {
		return mCurrentAudioStreamType;
	}
	
	public String getCurrPath() {
		return currPath;
	}

	public void setCurrPath(String currPath) {
		this.currPath = currPath;
	}
	
	//设置播放结束后响应
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionLister){
		// init later replaces this direct registration with its own completion listener, so the
		// stored field is what gets called, through onCompletion and the error handler.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mOnCompletionListener = onCompletionLister; 
		mediaPlayer.setOnCompletionListener(onCompletionLister);
	}
	
	public void resetAndPlay(){
		// Does nothing when no path is set; otherwise it replays the same path with the last
		// duration, and play restores currPath.
		if(!TextUtils.isEmpty(currPath)){
			String tempPath = currPath;
			currPath = "";
			stop();
			play(tempPath, curDuration);
		}
	}
	
	//设置听筒模式，否则外响模式
	public void setInCallMode(Activity mActivity,boolean isInCall) {
		// Fetched lazily here from the activity or in init from the application, whichever runs
		// first; later calls reuse it.
		if(mAudioManager == null){
			mAudioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
		}
		// Earpiece routing: volume keys control the voice-call stream, the speaker is turned off,
		// and communication mode is used (in-call mode before Honeycomb).
		if (isInCall) {
			//设置通话模式
			WxLog.e(TAG, " setInCallMode 耳机模式");
			// 音量控制
			mActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			// 关闭扬声器
			mAudioManager.setSpeakerphoneOn(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			} else {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			}

			// The listener ignores every focus change; the request only asks for transient focus
			// on the matching stream.
			AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
				}
			};
			mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			//设置外响模式
			WxLog.e(TAG, " setInCallMode 外响模式");
			mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mAudioManager.setSpeakerphoneOn(true);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);

			AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
				public void onAudioFocusChange(int focusChange) {
				}
			};
			mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
	}
	
	//在Android5.0及以上的系统可用
    private void setSpeakerphoneOn(boolean on) {
    	// Below Lollipop this does nothing. Any exception from the reflective lookup or call is
    	// only printed, and audio manager changes already made stay in place.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    	//声音外放如果设置为on为TRUE，如果为FALSE则从听筒播放
	        AudioManager audioManager = mAudioManager;
	        try {
	            // AudioSystem is not public API, so setForceUse is found by name and the integer
	            // arguments are passed as given.
	            Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
	            Method m = audioSystemClass.getMethod("setForceUse", int.class, int.class);
	            if (on) {
	            	audioManager.setMicrophoneMute(false);
	            	audioManager.setSpeakerphoneOn(true);
	            	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
	            		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	        		}else{
	        			audioManager.setMode(AudioManager.MODE_IN_CALL);
	        		}
	                
	                m.setAccessible(true);
	                m.invoke(null, 0, 0);
	            } else {
	                audioManager.setSpeakerphoneOn(false);
	                audioManager.setMode(AudioManager.MODE_NORMAL);
	                
	                m.setAccessible(true);
	                m.invoke(null, 1, 1);
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
    	}
    }
	
	/**
	 * play calls this on every invocation, so the prepared, completion and error listeners are
	 * reinstalled before each playback.
	 */
	public void init(final int duration){
		curDuration = duration;
		// A fresh player forces a new Equalizer bound to its audio session. The following call
		// with false reuses it, so a new player has the settings applied twice.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			adjustEqualizerAndVolume(true);
			WxLog.e(TAG, "mediaPlayer  is renewed ");
		}
		// For an existing player, an Equalizer is created only if none exists, for example when
		// setOnCompletionListener created the player.
		adjustEqualizerAndVolume(false); 
		
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) IMChannel.getApplication().getSystemService(Context.AUDIO_SERVICE); 
			WxLog.e(TAG, "mAudioManager  is renewed ");
		}
		
		// Reached after prepareAsync in play; starting waits for preparation so play returns
		// without blocking.
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  //当音频数据已经缓冲到能正常播放时调用
			@Override
			public void onPrepared(MediaPlayer mp) {
				WxLog.e(TAG, "mediaPlayer onPrepared ");
				mediaPlayer.start();
				// On listed models a timer also fires onCompletion a second after the expected
				// duration, as a backup completion callback.
				if(isSpecialDevice()){  //判断是否为特殊的设备
					startPlayMonitor(duration);
				}
			}
		});
		
		// Sends the platform callback through onCompletion, which restores speaker routing before
		// notifying the external listener.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer player) {
				ChattingPlayer.this.onCompletion();
			}
		});
		
        // Restores speaker routing, notifies the external listener directly, and logs the error
        // and extra codes with the names the code gives them.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	WxLog.e(TAG, "OnError - Error code: " + what + " Extra code: "+ extra);
            	mAudioManager.setSpeakerphoneOn(true);
            	mAudioManager.setMode(AudioManager.MODE_NORMAL);
            	
            	if(mOnCompletionListener != null){
            		mOnCompletionListener.onCompletion(mediaPlayer);
            	}else{
            		WxLog.e(TAG, "onCompletion mOnCompletionListener is null ");
            	}
                switch (what) {
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                	WxLog.e(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                	WxLog.e(TAG, "MEDIA_ERROR_SERVER_DIED");
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                	WxLog.e(TAG, "MEDIA_ERROR_UNKNOWN");
					break;
				case -1004:
                	WxLog.e(TAG, "MEDIA_ERROR_IO");
					break;
				case -1007:
                	WxLog.e(TAG, "MEDIA_ERROR_MALFORMED");
					break;
				case -1010:
                	WxLog.e(TAG, "MEDIA_ERROR_UNSUPPORTED");
					break;
				case -110:
                	WxLog.e(TAG, "MEDIA_ERROR_TIMED_OUT");
					break;
				}
                switch (extra) {
				case 1:
                	WxLog.e(TAG, "MEDIA_INFO_UNKNOWN");
					break;
				case 3:
                	WxLog.e(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
					break;
				case 702:
                	WxLog.e(TAG, "MEDIA_INFO_BUFFERING_END");
					break;
				case 701:
                	WxLog.e(TAG, "MEDIA_INFO_METADATA_UPDATE");
					break;
				case 700:
                	WxLog.e(TAG, "MEDIA_INFO_VIDEO_TRACK_LAGGING");
					break;
				case 800:
                	WxLog.e(TAG, "MEDIA_INFO_BAD_INTERLEAVING");
					break;
				case 801:
                	WxLog.e(TAG, "MEDIA_INFO_NOT_SEEKABLE");
					break;
				case 802:
                	WxLog.e(TAG, "MEDIA_INFO_METADATA_UPDATE");
					break;
				}
                // Returning false tells MediaPlayer the error was not handled, so it also calls
                // the completion listener installed above.
                return false;
            }
        });
	}
	
	/**
	 * A true argument always builds a new Equalizer on the player's session; false builds one only
	 * if none exists. Every band is set to the midpoint of the level range, so a range of -1200 to
	 * 1500 gives (300 * 1.0f / 2) = 150.
	 */
	private void adjustEqualizerAndVolume(boolean createOrSet){
		if(mEqualizer == null || createOrSet){
			mEqualizer = new Equalizer(0,mediaPlayer.getAudioSessionId());
		}
    	//启用均衡控制效果
		mEqualizer.setEnabled(true);
    	//设置音量为最大
        mediaPlayer.setVolume(1.0f, 1.0f);
        
        //获取均衡控制器支持的频段数
        short bands = mEqualizer.getNumberOfBands();

        //获得均衡控制器的最小值
        final short minEQLevel = mEqualizer.getBandLevelRange()[0];

        //获得均衡控制器的最大值
        final short maxEQLevel = mEqualizer.getBandLevelRange()[1];

        for (short i = 0; i < bands; i++) {
        	//设置均衡控制为中值
            mEqualizer.setBandLevel(i, (short)((maxEQLevel + minEQLevel)*1.0f/2));
        }
	}
	
	/**
	 * The duration is in seconds and reaches the special-device timer through init.
	 */
	public void play(String path,int duration) {
		init(duration);
		
		// An empty path only logs; init has already run by then.
		if (!TextUtils.isEmpty(path)) {
			WxLog.e(TAG, "play path  is " + path);
			File file = new File(path);
			if(file.exists()){
				WxLog.e(TAG, "play file length  is " + file.length());
			}else{
				WxLog.e(TAG, "play file doesn't exist! ");
			}
			// Stopping and then resetting puts the player back in the idle state so a new data
			// source can be set, whatever it was doing before.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			currPath = path;
			try {
				mediaPlayer.setDataSource(path);
				// From Android N, stream routing is expressed as attributes: the voice-call type
				// maps to voice communication and speech, and any other type maps to media and
				// music.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					if (mCurrentAudioStreamType == AudioManager.STREAM_VOICE_CALL) {
						AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
								.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
								.build();
						mediaPlayer.setAudioAttributes(audioAttributes);
					} else {
						AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
								.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
								.build();
						mediaPlayer.setAudioAttributes(audioAttributes);
					}
				} else {
					mediaPlayer.setAudioStreamType(mCurrentAudioStreamType);
				}
				//prepareAsync方法即可以加快开发用户界面的响应速度，也可以在开始播放前进行缓冲
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				// A setup failure is reported as a completion so the caller's listener still runs.
				// Dropping the reference then makes the next init build a new player and
				// equalizer.
				WxLog.e(TAG, "IllegalArgumentException  e = "+e.getMessage()+(e.getCause() == null?"":e.getCause().toString()));
				onCompletion();
				mediaPlayer = null;
				e.printStackTrace(); 
			} catch (IllegalStateException e) {
				WxLog.e(TAG, "IllegalStateException  e = "+e.getMessage()+(e.getCause() == null?"":e.getCause().toString()));
				onCompletion();
				mediaPlayer = null;
				e.printStackTrace();
			} catch (IOException e) {
				WxLog.e(TAG, "IOException  e = "+e.getMessage()+(e.getCause() == null?"":e.getCause().toString()));
				onCompletion();
				mediaPlayer = null;
				e.printStackTrace();
			} 
		}else{
			WxLog.e(TAG, "play path is empty and path is "+path);
		}
		
	}
	
	/**
	 * With no player this only logs.
	 */
	public void stop(){
		if(mediaPlayer != null){
			mediaPlayer.stop();
		}else{
			WxLog.e(TAG, "mediaPlayer.stop failed because of mediaPlayer null!");
		}
	}
	
	public void pause(){
		if(mediaPlayer != null){
			mediaPlayer.pause();
		}else{
			WxLog.e(TAG, "mediaPlayer.pause failed because of mediaPlayer null!");
		}
	}
	
	public boolean isPlaying(){
		// Logs on every false result, including the case with no player.
		if (mediaPlayer == null || !mediaPlayer.isPlaying()){
			WxLog.e(TAG, "mediaPlayer == null || !mediaPlayer.isPlaying() and mediaPlayer == null is "+(mediaPlayer == null));
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * The player is stopped if it is playing, then released. The completion timer is
	 * cancelled in either case.
	 */
	public void recycle(){
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			// The equalizer is released only together with the player, so the next init creates a
			// new one for the new session.
			if (mEqualizer != null) {
				mEqualizer.release();
				mEqualizer = null;
			}
			WxLog.e(TAG, "mediaPlayer recycle success");
		}else{
			WxLog.e(TAG, "mediaPlayer recycle fail,mediaPlayer != null is "+(mediaPlayer != null));
		}
		
		// Runs even when there was no player, so a pending backup completion cannot fire after
		// recycle.
		if(handler != null && runnable != null){
			handler.removeCallbacks(runnable);
		}
	}
	
	private boolean isSpecialDevice(){
		// Case-insensitive: both manufacturer and brand must match, and then the model must equal
		// one entry of specialDevice.
		if(Build.MANUFACTURER.equalsIgnoreCase("vivo") && Build.BRAND.equalsIgnoreCase("vivo")){
			for (String key : specialDevice) {
				if(Build.MODEL.equalsIgnoreCase(key)){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Reuses one Runnable and one main-thread handler, and removing before posting keeps at most
	 * one timer pending. Duration 5 becomes (5 + 1) * 1000 = 6000 ms.
	 */
	private void startPlayMonitor(final int duration){
		if(runnable == null){
			runnable = new Runnable() {
				
				@Override
				public void run() {
					onCompletion();
				}
			};
		}
		if(handler == null){
			handler = new Handler(Looper.getMainLooper());
		}
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, (duration + 1)*1000);  //多延迟一秒以防万一
		WxLog.e(TAG, "startPlayMonitor");
	}
	
	/**
	 * Shared end path for normal completion, setup failures in play and the backup timer. Each of
	 * these runs after init, so mAudioManager is set. It turns the speaker back on in normal mode,
	 * undoing setInCallMode's earpiece routing, and then passes the current player to the external
	 * listener.
	 */
	private void onCompletion(){
		WxLog.e(TAG, "onCompletion");
    	mAudioManager.setSpeakerphoneOn(true);
    	mAudioManager.setMode(AudioManager.MODE_NORMAL);
    	
    	if(mOnCompletionListener != null){
    		mOnCompletionListener.onCompletion(mediaPlayer);
    	}else{
    		WxLog.e(TAG, "onCompletion mOnCompletionListener is null ");
    	}
	}
}
