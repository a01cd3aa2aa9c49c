/*
 * Plays one audio URL through a VideoPlayer and, while sound is playing, uses the proximity sensor
 * to switch the speakerphone through AudioFocusManager. play() and replay() start a prepare, and
 * VideoPlayer later calls back onPrepared on the main thread, where playback actually begins and
 * the PlayStateListener hears onPlayStarted. The sensor listener is registered after each prepare
 * call returns, and unregistered on pause(), stop() and natural completion, each of which also
 * turns the speakerphone off. The PlayStateListener is also told about stops, errors and the end
 * of the track.
 */
package com.alibaba.android.rainbow_infrastructure.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.AudioFocusManager;
import com.alibaba.android.rainbow_infrastructure.listener.PlayerListener;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

/**
 * 本类实现音频播放，并通过距离传感器切换扬声器，在播放完成和异常时进行回调.
 *
 */
public class AudioPlayer implements PlayerListener {
  private static final String TAG = "RBAudioPlayer";
  /**
   * 媒体播放器VideoPlayer
   */
  public VideoPlayer player;
  private SensorManager sensorManager;
  private Sensor proximitySensor;
  private AudioFocusManager audioFocusManager;
  private final Context context;
  private PlayStateListener playStateListener;
  private String audioUrl;
  /**
   * Acts only while audio is playing. A reading equal to the sensor's maximum range switches the
   * speakerphone off, and any other reading switches it on. Each switch pauses the player, changes
   * the route and starts it again, and nothing happens when the route already matches.
   */
  private SensorEventListener sensorListener = new SensorEventListener() {
    @Override
    public void onSensorChanged(SensorEvent event) {
      // For a proximity sensor, values[0] is the distance in centimetres. Many devices report only
      // near or far, with far given as the maximum range, so the equality test below splits
      // readings into far and everything nearer.
      float value = event.values[0];
      if (!player.isPlaying()) {
        return;
      }
      boolean isSpeakerphoneOn = audioFocusManager.isSpeakerphoneOn();
      if (value == proximitySensor.getMaximumRange()) {
        if (isSpeakerphoneOn) {
          player.pause();
          audioFocusManager.setSpeakerphoneStatus(false);
          player.start();
        }
      } else {
        if (!isSpeakerphoneOn) {
          player.pause();
          audioFocusManager.setSpeakerphoneStatus(true);
          player.start();
        }


      }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
  };

  /**
   * AudioPlayer的构造函数
   *
   * @param context 上下文
   */
  public AudioPlayer(Context context) {
    // Passes a null URL, so setAudioUrl must come before play(). VideoPlayer.prepare returns at
    // once on an empty path, so play() would then only register the sensor.
    this(context, null, null);
  }

  /**
   * 初始化媒体播放器
   *
   * @param context       上下文
   * @param audioUrl      音频源路径
   * @param stateListener AudioPlayer的自定义回调接口PlayStateListener
   */
  public AudioPlayer(Context context, @NonNull String audioUrl,
                     @Nullable PlayStateListener stateListener) {
    this.context = context;
    this.audioUrl = audioUrl;
    this.playStateListener = stateListener;


    // A failure building the VideoPlayer is only logged and leaves player null, but focus and
    // sensor setup still run.
    try {
      player = new VideoPlayer(context);
      player.setMute(false);
      player.setLoop(false);
      player.setListener(this);
    } catch (Exception e) {
      LogUtils.e(TAG, "error", e);
    }
    initEngine(context);
    initSensors(context);
  }

  private void initEngine(Context context) {
    audioFocusManager = AudioFocusManager.getDefault(context);
  }

  private void initSensors(Context context) {
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
  }

  /**
   * The path is handed to VideoPlayer.prepare, which rebuilds the native player and answers
   * through onPrepared later. The sensor listener is registered only if these calls return without
   * throwing; otherwise the state listener gets onError.
   */
  private void startPlayback(int position) {
    try {
      player.seekTo(position);
      player.prepare(audioUrl);

      sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    } catch (Exception e) {
      LogUtils.e(TAG, "play net error: " + e);
      if (playStateListener != null) {
        playStateListener.onError();
      }
    }

  }

  /**
   * 获取当前播放的Url
   *
   * @return 当前音频url
   */
  public String getCurrentUrl() {
    return audioUrl;
  }

  /**
   * 是否正在播放
   *
   * @return 状态
   */
  public boolean isPlaying() {
    return player.isPlaying();
  }

  /**
   * 判断当前url地址是否处于正在播放状态
   *
   * @param url 当前正在播放的url地址
   */
  public boolean isPlaying(String url) {
    // Compares against the stored audioUrl, so a URL changed through setAudioUrl while the old one
    // is still playing also returns true.
    return isPlaying() && audioUrl.equals(url);
  }

  @Override
  public void onPrepared(View view) {
    // VideoPlayer sets start-on-prepared to 0, so sound begins only with this start() call.
    player.start();
    if (playStateListener != null) {
      playStateListener.onPlayStarted();
    }
  }

  @Override
  public void onCompletion(View view) {

  }

  @Override
  public void onAutoCompletion(View view) {
    if (playStateListener != null) {
      playStateListener.onAutoCompletion();
    }
    // At a natural end the route goes back to non-speaker and the sensor is no longer watched, the
    // same cleanup as pause() and stop().
    audioFocusManager.setSpeakerphoneStatus(false);
    sensorManager.unregisterListener(sensorListener);
  }

  @Override
  public void onBufferingUpdate(int percent, View view) {

  }



  @Override
  public void onBackFullscreen(View view) {

  }

  @Override
  public void onError(int what, int extra, View view) {
    if (playStateListener != null) {
      playStateListener.onError();
    }
    LogUtils.e(TAG, "on error: " + what);

  }

  @Override
  public void onInfo(int what, int extra, View view) {

  }

  @Override
  public void onVideoSizeChanged(View view) {

  }


  @Override
  public void onVideoPause(View view) {

  }


  @Override
  public void onVideoResume(View view) {

  }

  @Override
  public void onSeekComplete(View view) {

  }


  @Override
  public void onPreparing(View view) {

  }

  /**
   * 暂停播放
   */
  public void pause() {
    // onPlayStopped fires only if something was actually playing. The speakerphone reset and
    // sensor unregistration happen every time, so a second call only repeats them.
    if (player.isPlaying()) {
      player.pause();
      if (playStateListener != null) {
        playStateListener.onPlayStopped();
      }
    }
    audioFocusManager.setSpeakerphoneStatus(false);
    sensorManager.unregisterListener(sensorListener);
  }

  /**
   * 播放音频
   */
  public void play() {
    startPlayback(0);
  }


  /**
   * 重新播放
   */
  public void replay() {
    // While playing, this only rewinds the current player. Otherwise a new prepare starts from the
    // beginning and reports onPlayStarted again through onPrepared.
    if (player.isPlaying()) {
      player.seekTo(0);
    } else {
      startPlayback(0);
    }
  }

  /**
   * 设置音频播放的Url源
   *
   * @param audioUrl 音频url
   */
  public void setAudioUrl(String audioUrl) {
    this.audioUrl = audioUrl;
  }


  /**
   * 设置音频播放的回调接口
   *
   * @param playStateListener 播放回调
   */
  public void setPlayStateListener(PlayStateListener playStateListener) {
    this.playStateListener = playStateListener;
  }


  /**
   * 继续播放
   */
  public void start() {
    // Resumes the existing player without preparing again or registering the sensor listener, so
    // after pause() proximity switching stays off until play() or replay().
    if (!player.isPlaying()) {
      player.start();
    }
  }

  /**
   * 停止播放
   */
  public void stop() {
    // Unlike pause(), this sends onPlayStopped even when nothing was playing.
    player.stop();
    if (playStateListener != null) {
      playStateListener.onPlayStopped();
    }
    audioFocusManager.setSpeakerphoneStatus(false);
    sensorManager.unregisterListener(sensorListener);
  }

  /**
   * PlayStateListener回调
   */
  public interface PlayStateListener {

    void onPlayStarted();

    void onPlayStopped();

    void onError();

    void onAutoCompletion();
  }

}
