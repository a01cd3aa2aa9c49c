/*
 * Wraps one IjkMediaPlayer at a time and reports its events to a PlayerListener held weakly.
 * prepare() releases any current native player and builds a new one. It then reapplies the stored
 * mute, loop, speed, surface and option settings, and may swap an http URL for one served by the
 * HttpProxyCacheServer. Native callbacks are posted to a main-thread Handler before they reach the
 * listener. When setTimeOut enables it, a delayed task reports ERROR_TIMEOUT if preparing or
 * buffering does not finish within timeOut milliseconds.
 */
package com.alibaba.android.rainbow_infrastructure.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.alibaba.android.rainbow_infrastructure.listener.PlayerListener;
import com.alibaba.android.rainbow_infrastructure.model.PlayerOption;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.VideoConfig;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer {

    private static String TAG = "RBPlayer";

    /**
     * 最小可用空间 100M，少于这个则放弃使用缓存
     */
    private static final long MIN_FREE_SPACE = 100 * 1024 * 1024;


    /**
     * 播放器，ijk播放器
     */
    private IjkMediaPlayer mediaPlayer;
    /**
     * 原始播放地址，实际播放地址
     */
    private String originalUrl, proxyUrl;
    /**
     * 播放器错误编码
     */
    public static final int ERROR_TIMEOUT = -192;
    /**
     * Both codes are passed as both what and extra: ERROR_TIMEOUT from the watchdog task, and
     * ERROR_UNKNOWN when prepare throws.
     */
    public static final int ERROR_UNKNOWN = -10000;

    private int currentState;

    /**
     * Read by applyOptions each time a native player is built, so changes take effect at the next
     * prepare.
     */
    private List<PlayerOption> optionModels;

    private WeakReference<Context> contextRef;
    /**
     * Weak, so this player does not keep its listener alive. Callbacks are dropped once the
     * listener has been collected.
     */
    private WeakReference<PlayerListener> listenerRef;

    /**
     * Kept so initPlayer can attach it to each newly built native player.
     */
    private Surface surface;

    /**
     * 视频宽高
     */
    private int videoWidth = 0, videoHeight = 0;
    /**
     * mute starts true, so a player stays silent until setMute(false); needTimeOut switches the
     * watchdog on.
     */
    private boolean mute = true, needTimeOut;
    /**
     * timeOut is the watchdog delay in milliseconds. cachePercent is the latest proxy cache
     * progress, written by cacheListener and reset to 0 on release.
     */
    private int timeOut = 8000, cachePercent;
    private boolean loop = true;
    private float speed = 1.0f;
    /**
     * This is the default used by prepare(String). resolveUrl clears it when free space is at or
     * below MIN_FREE_SPACE, which is 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private boolean cacheEnabled = true;

    private HttpProxyCacheServer proxyServer;


    /**
     * 获取缓存文件的回调
     */
    private CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

            LogUtils.i(TAG, "onCacheAvailable " + percentsAvailable);
            // Stored so bufferingListener can report whichever is ahead, the player's buffer or
            // the proxy's cached file.
            cachePercent = percentsAvailable;
        }
    };


    /**
     * 超时检查，播放器超时无响应回调
     */
    private Runnable timeoutTask = () -> {
        // Reports through the same onError path as native errors, with a null view.
        if (getListener() != null) {
            getListener().onError(ERROR_TIMEOUT, ERROR_TIMEOUT, null);
        }
    };
    /**
     * 完成监听
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // The event is moved to the main thread, and the watchdog is cleared before the
            // listener learns the track ended.
            handler.post(() -> {
                stopTimeout();
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onAutoCompletion(null);
                }
            });

        }
    };
    /**
     * 缓冲更新监听
     */
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            handler.post(() -> {
                if (getListener() != null) {
                    // Reports the larger of the decoder's buffering and the cache progress. For
                    // example, 40 from the player with 70 cached reports 70.
                    if (percent > cachePercent) {
                        getListener().onBufferingUpdate(percent, null);
                    } else {
                        getListener().onBufferingUpdate(cachePercent, null);
                    }
                }
            });

        }
    };

    /**
     * Declared after the listeners that use it. This works because their bodies run only on native
     * callbacks, after construction has set this field.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 准备好监听
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            handler.post(() -> {
                // Cancels the watchdog that prepare armed after prepareAsync.
                stopTimeout();
                if (getListener() != null) {
                    getListener().onPrepared(null);
                }
            });

        }
    };
    /**
     * 搜索完成监听
     */
    private IMediaPlayer.OnSeekCompleteListener seekListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            handler.post(() -> {
                stopTimeout();
                if (getListener() != null) {
                    getListener().onSeekComplete(null);
                }
            });

        }
    };
    /**
     * 错误监听
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
            handler.post(() -> {
                // The watchdog is cleared, and the cached copy of originalUrl is deleted before
                // the listener hears the error.
                stopTimeout();
                VideoCacheUtil.deleteCacheFile(originalUrl);
                if (getListener() != null) {
                    getListener().onError(what, extra, null);
                }
            });


            return true;
        }
    };
    /**
     * 信息监听
     */
    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            handler.post(() -> {
                // Buffering start arms the watchdog and buffering end cancels it, only when
                // needTimeOut is set. The listener gets every info event either way.
                if (needTimeOut) {
                    if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        startTimeout();
                    } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        stopTimeout();
                    }
                }
                if (getListener() != null) {
                    getListener().onInfo(what, extra, null);
                }
            });
            return false;
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            // Reads the size from the player rather than the callback arguments, and posts only
            // when it differs, so a repeated size reaches the listener once. Release resets both
            // to 0, so the next video reports again.
            if (videoHeight == iMediaPlayer.getVideoHeight() && videoWidth == iMediaPlayer.getVideoWidth()) {
                return;
            }
            videoWidth = iMediaPlayer.getVideoWidth();
            videoHeight = iMediaPlayer.getVideoHeight();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getListener() != null) {
                        getListener().onVideoSizeChanged(null);
                    }
                }
            });
        }
    };

    private boolean prepared = false;

    public VideoPlayer(Context context) {
        // The context is kept only weakly, and the proxy server comes from VideoCacheUtil for that
        // context.
        proxyServer = VideoCacheUtil.getProxyServer(context);
        contextRef = new WeakReference<>(context);
    }

    public void disableCache() {
        cacheEnabled = false;
    }

    /**
     * 启用缓存
     */
    public void enableCache() {
        cacheEnabled = true;
    }

    public CacheListener getCacheListener() {
        return cacheListener;
    }

    public synchronized long getCurrentPosition() {
        // Returns 0 when no native player exists: before the first prepare, after release, or when
        // building the player failed.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getCurrentVideoHeight() {
        return videoHeight;
    }

    public int getCurrentVideoWidth() {
        return videoWidth;
    }

    public synchronized long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    public PlayerListener getListener() {
        return listenerRef == null ? null : listenerRef.get();
    }

    public synchronized IjkMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public List<PlayerOption> getOptionModelList() {
        return optionModels;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public boolean isMute() {
        return mute;
    }

    /**
     * 是否需要超时起用计时
     */
    public boolean isNeedTimeOutOther() {
        return needTimeOut;
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public synchronized void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void prepare(String path) {
        // Uses the current cacheEnabled, which resolveUrl may already have turned off.
        prepare(path, cacheEnabled);
    }

    public void release() {
        releasePlayer();
    }

    private synchronized void releasePlayer() {
        if (mediaPlayer != null) {
            // Pause and stop are sent only to a playing player, but the native player is released
            // in every case. The fields below return to their values before any prepare.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        proxyServer.unregisterCacheListener(getCacheListener());
        cachePercent = 0;
        videoHeight = videoWidth = 0;
        prepared = false;
        stopTimeout();
    }

    /**
     * 资源地址
     */
    private void resolveUrl(String path) {
        originalUrl = path;
        // Checked on every resolve. Once free space is 100 MB or less, caching stays off for this
        // player until enableCache() is called.
        if (RainbowFileUtil.getSDAvailableSize() <= MIN_FREE_SPACE) {
            cacheEnabled = false;
        }
        // Empty paths, and paths not starting with http such as local files, are played as given.
        if (!cacheEnabled || TextUtils.isEmpty(path) || !path.startsWith("http")) {
            proxyUrl = originalUrl;
        } else {
            String tmp;
            if (!proxyServer.isCached(path)) {
                tmp = originalUrl;
                LogUtils.i(TAG, "tmp " + tmp);
            } else {
                tmp = path;
            }
            // The proxy URL points at the local cache server, which downloads and stores the
            // remote file. The cache listener is tied to the original path, so that file's
            // progress updates cachePercent.
            proxyUrl = proxyServer.getProxyUrl(tmp);
            proxyServer.registerCacheListener(cacheListener, path);
            LogUtils.i(TAG, "mWorkUrl " + proxyUrl);
        }
    }

    public synchronized void seekTo(long pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    public void setListener(PlayerListener listener) {
        // Passing null clears the listener, so later callbacks are dropped.
        if (listener == null) {
            listenerRef = null;
        } else {
            listenerRef = new WeakReference<>(listener);
        }

    }

    public synchronized void setLoop(boolean loop) {
        // Stored for the next native player and applied now if one exists. The same holds for mute
        // and speed below.
        this.loop = loop;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(loop);
        }
    }

    public synchronized void setMute(boolean mute) {
        this.mute = mute;
        if (mediaPlayer != null) {
            if (mute) {
                // Volume is set to 0 or 1 for both left and right channels.
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    public void setOptionModelList(List<PlayerOption> options) {
        this.optionModels = options;
    }

    public synchronized void setSpeed(float speed) {
        this.speed = speed;
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer == null) {
            return;
        }
        // A null or invalid surface detaches the output rather than handing the player a surface
        // that is not valid.
        if (surface != null && surface.isValid()) {
            LogUtils.i(TAG, "setSurface");
            mediaPlayer.setSurface(surface);
        } else {
            mediaPlayer.setSurface(null);
        }
    }

    /**
     * 设置超时时间
     */
    public void setTimeOut(int timeOut, boolean isHttp) {
        // isHttp only switches the watchdog on or off, and the new delay applies from the next
        // arming.
        this.timeOut = timeOut;
        this.needTimeOut = isHttp;
    }

    public synchronized void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public synchronized void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }


    /**
     * 超时检查
     */
    private void startTimeout() {
        if (needTimeOut) {
            // Removing the pending task first keeps at most one, so each buffering start restarts
            // the full delay. With 8000 ms, a stall that ends after 5 s cancels it, and one
            // lasting 8 s raises ERROR_TIMEOUT.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, timeOut);
        }
    }

    private void stopTimeout() {
        if (needTimeOut) {
            handler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * 初始化
     */
    public synchronized void prepare(String path, boolean isCacheEnable) {
        LogUtils.i(TAG, "prepare " + path);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            // Each prepare discards the previous player, so one native player exists per
            // VideoPlayer. Errors in setup are reported as ERROR_UNKNOWN; otherwise the timeout
            // arms when needTimeOut is set.
            releasePlayer();
            initPlayer();
            prepared = true;
            // When caching is requested, resolveUrl may replace the path with the proxy URL;
            // otherwise the given path goes straight to the player.
            if (isCacheEnable) {
                resolveUrl(path);
                path = proxyUrl;
            }
            // If initPlayer failed, mediaPlayer is null here, and the resulting exception is
            // caught below and reported as ERROR_UNKNOWN.
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Throwable throwable) {
            LogUtils.e(TAG, "prepare " + throwable.toString());
            handler.post(() -> {
                if (getListener() != null) {
                    getListener().onError(ERROR_UNKNOWN, ERROR_UNKNOWN, null);
                }
            });
            return;
        }
        // Runs only when prepareAsync was queued without throwing; preparedListener or
        // errorListener cancels it.
        startTimeout();
    }

    /**
     * 准备资源
     */
    private void resetAndPrepare(Message msg) {
        try {
            videoWidth = videoHeight = 0;
            mediaPlayer.stop();
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 配置优化
     */
    private synchronized void applyOptions(IjkMediaPlayer ijkMediaPlayer) {
        // Hardware decoding options are set only when VideoConfig asks for MediaCodec.
        if (VideoConfig.isMediaCodec()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        }

        // With start-on-prepared set to 0, a prepared player waits for start(), which AudioPlayer
        // sends from onPrepared.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        // 精准seek
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

        // Caller options are set after the fixed ones. A value type of 0 is sent as an int and any
        // other as a string.
        if (optionModels != null && optionModels.size() > 0) {
            for (PlayerOption option : optionModels) {
                if (option.getValueType() == 0) {
                    ijkMediaPlayer.setOption(option.getCategory(), option.getName(), option.getValueInt());
                } else {
                    ijkMediaPlayer.setOption(option.getCategory(), option.getName(), option.getValueString());
                }
            }
        }
    }

    /**
     * 初始化ijk 播放器
     */
    private synchronized void initPlayer() {
        // Exceptions and Errors are only logged here, so mediaPlayer may be null or partly set up
        // when prepare continues.
        try {
            mediaPlayer = new IjkMediaPlayer();
            // Defaults and options go in before listeners and the surface, and all of them before
            // prepare sets the data source.
            applyDefaults();
            applyOptions(mediaPlayer);
            bindListeners();
            setSurface(surface);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "initIJKPlayer " + e.toString());
        } catch (Error error) {
            LogUtils.e(TAG, "initIJKPlayer " + error.toString());
        }
    }

    /**
     * 默认设置
     */
    private synchronized void applyDefaults() {
        // Reapplies the stored settings to the new native player, so values set before a prepare
        // carry over to it.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        setMute(mute);
        setLoop(loop);
        setSpeed(speed);
    }

    /**
     * 绑定播放器监听
     */
    private synchronized void bindListeners() {
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        // Keeps the screen on while playback runs.
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(preparedListener);
        mediaPlayer.setOnSeekCompleteListener(seekListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
        mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
    }


}
