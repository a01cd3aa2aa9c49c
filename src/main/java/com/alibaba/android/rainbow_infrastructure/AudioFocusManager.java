/*
 * Arbitrates Android audio focus among several callers through one process-wide instance. Each
 * caller stores a FocusRequest under its own key. Every add or remove recomputes which single
 * request is applied to the AudioManager, and abandons the previously applied listener when it
 * changes. The class also holds weak references to video views so that all live ones can be paused
 * on going to the background. It switches audio mode and speakerphone when the speakerphone flag
 * changes.
 */
package com.alibaba.android.rainbow_infrastructure;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AudioFocusManager {
    private static AudioFocusManager instance;
    private final AudioManager audioManager;
    /**
     * Holds one request per key; putting the same key again replaces its earlier request.
     */
    private HashMap<Object, FocusRequest> focusRequests = new HashMap<>();
    /**
     * References are weak, so watching a view does not keep it alive; cleared entries are pruned
     * in onExitToBackground.
     */
    private List<WeakReference<RBVideoView>> watchedViews = new ArrayList<>();
    private boolean inBackground;
    private boolean speakerphoneOn;
    /**
     * Listener of the request currently applied. It is kept so it can be passed to
     * abandonAudioFocus when the chosen request changes or all requests are removed.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * The AudioManager is looked up once and may be null, which setCommunicationMode and
     * setNormalMode check for.
     */
    private AudioFocusManager(Context applicationContext) {
        audioManager = (AudioManager) applicationContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Sets MODE_IN_COMMUNICATION on API 21 and later and MODE_IN_CALL below that, each only if not
     * already set. If the speakerphone was on, it is turned off and the voice-call stream is
     * raised to its maximum with no UI flags (0).
     */
    private void setCommunicationMode() {
        if (audioManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0以上
            if (audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } else {
            // 4.4及以下
            if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            }
        }

        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);

            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }
    }

    /**
     * Turns the speakerphone on, then switches to MODE_NORMAL. If the speakerphone reads as off
     * after the mode change, it is turned on again and the voice-call stream is raised to its
     * maximum.
     */
    private void setNormalMode() {
        if (audioManager == null) {
            return;
        }

        // 切换到外放
        audioManager.setSpeakerphoneOn(true);

        audioManager.setMode(AudioManager.MODE_NORMAL);

        if (!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);

            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
                            audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
        }
    }

    // 选用持续时长提示最小的请求来申请焦点
    private void updateAudioFocus() {
        // Ties keep whichever request the HashMap yields first, so among equal hints the winner is
        // not predictable. For example, an AUDIOFOCUS_GAIN (1) request wins over an
        // AUDIOFOCUS_GAIN_TRANSIENT (2) one.
        FocusRequest finalRequest = null;
        for (Object requester : focusRequests.keySet()) {
            FocusRequest request = focusRequests.get(requester);
            if (finalRequest != null && request.getDurationHint() >= finalRequest.getDurationHint()) {
                continue;
            }
            finalRequest = request;
        }
        // With no requests left, the held listener is abandoned and cleared.
        if (finalRequest == null) {
            audioManager.abandonAudioFocus(focusListener);
            focusListener = null;
        } else {
            AudioManager.OnAudioFocusChangeListener previous = focusListener;
            focusListener = finalRequest.getListener();
            // The new request is made before the old listener is abandoned. When the same listener
            // stays chosen, including two null listeners, nothing is abandoned.
            audioManager.requestAudioFocus(finalRequest.getListener(), finalRequest.getStream(), finalRequest.getDurationHint());
            if (previous != focusListener) {
                audioManager.abandonAudioFocus(previous);
            }
        }
    }

    /**
     * Lazily creates the single instance from the application context, so the static field holds
     * no Activity. Later calls ignore their context argument.
     */
    public static synchronized AudioFocusManager getDefault(Context context) {
        if (instance == null) {
            instance = new AudioFocusManager(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Removing an unknown key still recomputes focus, which requests focus again for the current
     * winner.
     */
    public void abandonAudioFocus(Object key) {
        focusRequests.remove(key);
        updateAudioFocus();
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    /**
     * Marks the app as in the background and pauses every live watched view. Entries whose view
     * was collected are removed in place, and i is stepped back so the element shifted into slot i
     * is not skipped.
     */
    public void onExitToBackground() {
        inBackground = true;
        for (int i = 0; i < watchedViews.size(); i++) {
            RBVideoView videoView = watchedViews.get(i).get();
            if (videoView == null) {
                watchedViews.remove(i);
                i--;
                continue;
            }
            videoView.pause();
        }
    }

    public void onLaunchedFromBackground() {
        inBackground = false;
    }

    /**
     * Defaults to a transient gain on STREAM_MUSIC with no listener.
     */
    public void requestAudioFocus(Object key) {
        requestAudioFocus(key, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Acts only when the flag changes: true applies setCommunicationMode, false applies
     * setNormalMode.
     */
    public void setSpeakerphoneStatus(boolean speakerphoneOn) {
        if (this.speakerphoneOn == speakerphoneOn) {
            return;
        }
        this.speakerphoneOn = speakerphoneOn;
        if (speakerphoneOn) {
            setCommunicationMode();
        } else {
            setNormalMode();
        }
    }

    /**
     * Null views are ignored. The same view can be added more than once and is then paused once
     * per entry.
     */
    public void watch(RBVideoView videoView) {
        if (videoView == null) {
            return;
        }
        watchedViews.add(new WeakReference<>(videoView));
    }

    public void requestAudioFocus(Object key, int focusDuration) {
        requestAudioFocus(key, AudioManager.STREAM_MUSIC, focusDuration, null);
    }

    public void requestAudioFocus(Object key, int stream, int focusDuration, AudioManager.OnAudioFocusChangeListener listener) {
        focusRequests.put(key, new FocusRequest(focusDuration, stream, listener));
        updateAudioFocus();
    }

    /**
     * Non-static inner holder for the arguments of requestAudioFocus. updateAudioFocus ranks
     * requests by the duration hint and passes all three fields to AudioManager.
     */
    class FocusRequest {
        private int durationHint;
        private int stream;
        private AudioManager.OnAudioFocusChangeListener listener;

        public FocusRequest(int durationHint, int stream, AudioManager.OnAudioFocusChangeListener listener) {
            this.durationHint = durationHint;
            this.stream = stream;
            this.listener = listener;
        }

        public int getDurationHint() {
            return durationHint;
        }

        public AudioManager.OnAudioFocusChangeListener getListener() {
            return listener;
        }

        public int getStream() {
            return stream;
        }

        public void setDurationHint(int durationHint) {
            this.durationHint = durationHint;
        }

        public void setListener(AudioManager.OnAudioFocusChangeListener listener) {
            this.listener = listener;
        }

        public void setStream(int stream) {
            this.stream = stream;
        }
    }
}
