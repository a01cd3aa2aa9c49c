/*
 * Lazily created singleton that wraps the system AudioManager, obtained from the application
 * instance, to request and release audio focus. The no-argument requestAudioFocus claims transient
 * focus on the music stream without a listener. The no-argument abandonAudioFocus releases focus
 * for a null listener, which matches that request.
 */
package com.alibaba.android.luffy;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.android.RBApplication;

/**
 * Description : 音频管理器，管理播放焦点之类的
 */

public class RBAudioManager {
  private static RBAudioManager sInstance;
  private final AudioManager mAudioManager;

  public static RBAudioManager getDefault() {
    if (sInstance == null) {
      // Built from the application instance on the first call, so the singleton refers to no
      // activity.
      sInstance = new RBAudioManager(RBApplication.getInstance());
    }
    return sInstance;
  }

  private RBAudioManager(Context context) {
    mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * 获取音频焦点
   */
  public void requestAudioFocus() {
    requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
  }

  /**
   * 获取音频焦点
   *
   * @param l                    音频焦点变化回调
   * @param streamType           音频类型
   * @param audioFocusClaimScope 音频焦点使用类型 AUDIOFOCUS_GAIN_TRANSIENT == 临时使用 AUDIOFOCUS_GAIN == 永久使用
   */
  public void requestAudioFocus(AudioManager.OnAudioFocusChangeListener l, int streamType, int audioFocusClaimScope) {
    // The grant result is discarded, so callers cannot tell here whether focus was actually
    // granted.
    mAudioManager.requestAudioFocus(l, streamType, audioFocusClaimScope);
  }

  /**
   * 释放音频焦点
   */
  public void abandonAudioFocus() {
    mAudioManager.abandonAudioFocus(null);
  }

  /**
   * 释放音频焦点
   */
  public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener l) {
    // Pass the same listener that was given to requestAudioFocus, since the release applies to the
    // request made with that listener.
    mAudioManager.abandonAudioFocus(l);
  }
}
