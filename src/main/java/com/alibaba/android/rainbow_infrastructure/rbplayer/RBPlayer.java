/*
 * Wraps an IjkMediaPlayer so one object can prepare a URL, play it, and report its events to a
 * weakly held RBPlayerListener. prepare releases any previous player and builds a new one with the
 * stored mute, loop, speed, custom options and surface. It then routes HTTP URLs through a static
 * HttpProxyCacheServer, shared by every instance, so the video is written to disk while it plays.
 * Listener notifications are posted to a main-looper Handler, which also runs an optional
 * buffering timeout: prepare and buffering start arm it, while prepared, seek, completion,
 * buffering end, error and release clear it. On a player error the cached file for the current URL
 * is deleted.
 */
package com.alibaba.android.rainbow_infrastructure.rbplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.alibaba.android.rainbow_infrastructure.rbplayer.listener.RBPlayerListener;
import com.alibaba.android.rainbow_infrastructure.rbplayer.model.VideoOption;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.VideoConfig;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RBPlayer {
    private static String TAG = "RBPlayer";

    /**
     * Static, so one proxy server and its cache directory serve all RBPlayer instances; it is
     * created once by initProxy and never replaced by later constructors.
     */
    private static HttpProxyCacheServer mProxy;
    /**
     * Directory the proxy was last built with; getProxy compares against it before
     * setCacheDirectory overwrites it.
     */
    private static File mCacheDirectory;
    private static File mDefaultCacheDirectory;
    private WeakReference<Context> mContext;
    private WeakReference<RBPlayerListener> mListener;
    private List<VideoOption> mOptionList;

    /**
     * Cache download percentage reported by the proxy for the current URL, 0 to 100; handleRelease
     * resets it to 0.
     */
    private int mBuffterPoint;
    private int mCurrentVideoWidth = 0;
    private int mCurrentVideoHeight = 0;
    private boolean mNeedMute = true;
    /**
     * Delay in milliseconds before a stalled prepare or buffering reports BUFFER_TIME_OUT_ERROR;
     * only used when mNeedTimeOutOther is true.
     */
    private int TIMEOUT = 8000;
    private boolean mLooping = true;
    private float mSpeed = 1.0f;
    private boolean mIsCache = true;

    public static final int ERROR_CODE_NO_FILE = -10000;

    private String mOriginUrl;
    /**
     * Address actually handed to the player: the local proxy URL when caching applies, otherwise
     * the original URL.
     */
    private String mWorkUrl;
    /**
     * Off by default; when false, startTimeOutBuffer and cancelTimeOutBuffer do nothing and onInfo
     * ignores buffering start and end.
     */
    private boolean mNeedTimeOutOther;
    public static final int BUFFER_TIME_OUT_ERROR = -192;

    private boolean mIsPlayerUsed = false;

    private static final String INDIVIDUAL_DIR_NAME = "video-cache";

    private IjkMediaPlayer mPlayer;

    private Surface mSurface;

    private int mLastState;

    /**
     * 可用空间不超过此值时不使用缓存，100 MB
     */
    private static final long MAX_AVAILABLE_SIZE = 100 * 1024 * 1024;

    /**
     * 记录缓存进度
     */
    private CacheListener mCacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
            LogUtils.i(TAG, "onCacheAvailable " + percentsAvailable);
            // Runs whenever the proxy has written more of the file; the value is merged with the
            // player's own buffering percent in mOnBufferingUpdateListener.
            mBuffterPoint = percentsAvailable;
        }
    };

    /**
     * Posted on mMainHandler with a delay of TIMEOUT; it runs only if no prepared, seek,
     * completion, error or buffering-end event removed it first.
     */
    private Runnable mTimeOutRunnable = () -> {
        if (getListener() != null) {
            getListener().onError(BUFFER_TIME_OUT_ERROR, BUFFER_TIME_OUT_ERROR);
        }
    };

    private IMediaPlayer.OnCompletionListener mOnCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Player callbacks are reposted to the main looper so listener methods and the timeout
            // handler run on the same thread.
            mMainHandler.post(() -> {
                cancelTimeOutBuffer();
                if (mListener != null && mListener.get() != null) {
                    mListener.get().onAutoCompletion();
                }
            });
        }
    };
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, final int percent) {
            mMainHandler.post(() -> {
                //取播放器缓冲进度与缓存进度中较大者
                if (getListener() != null) {
                    // Example: player at 40 and cache at 75 reports 75; player at 90 and cache at
                    // 75 reports 90; equal values report mBuffterPoint.
                    if (percent > mBuffterPoint) {
                        getListener().onBufferingUpdate(percent);
                    } else {
                        getListener().onBufferingUpdate(mBuffterPoint);
                    }
                }
            });
        }
    };
    private IMediaPlayer.OnPreparedListener mOnPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer player) {
            mMainHandler.post(() -> {
                cancelTimeOutBuffer();
                if (getListener() != null) {
                    getListener().onPrepared();
                }
            });
        }
    };
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            mMainHandler.post(() -> {
                cancelTimeOutBuffer();
                if (getListener() != null) {
                    getListener().onSeekComplete();
                }
            });
        }
    };
    private IMediaPlayer.OnErrorListener mOnErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer player, int i2, int i3) {
            mMainHandler.post(() -> {
                cancelTimeOutBuffer();
                // Removes the on-disk cache for the failing URL so a later prepare downloads it
                // again instead of reading the same file.
                deleteCacheFile();
                if (getListener() != null) {
                    getListener().onError(i2, i3);
                }
            });
            // Returning true reports the error as handled by this listener.
            return true;
        }
    };
    private IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int i2, int i3) {
            mMainHandler.post(() -> {
                // Buffering start re-arms the timeout and buffering end clears it, so a stall
                // longer than TIMEOUT during playback also produces BUFFER_TIME_OUT_ERROR.
                if (mNeedTimeOutOther) {
                    if (i2 == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        startTimeOutBuffer();
                    } else if (i2 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        cancelTimeOutBuffer();
                    }
                }
                if (getListener() != null) {
                    getListener().onInfo(i2, i3);
                }
            });
            // Returning false leaves the info event unconsumed, whatever the listener does with
            // it.
            return false;
        }
    };

    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener =
            new IMediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(IMediaPlayer player, int width, int height, int sar_num, int sar_den) {
                    // Compares the player's current dimensions, not the callback arguments, with
                    // the stored ones, so an unchanged size notifies only once; release resets
                    // both to 0, so the first non-zero size after prepare always notifies.
                    if (mCurrentVideoHeight != player.getVideoHeight() || mCurrentVideoWidth != player.getVideoWidth()) {
                        mCurrentVideoWidth = player.getVideoWidth();
                        mCurrentVideoHeight = player.getVideoHeight();
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getListener() != null) {
                                    getListener().onVideoSizeChanged();
                                }
                            }
                        });
                    }
                }
            };

    /**
     * Bound to the main looper; all listener calls and timeout posts go through this handler.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * initProxy must run before setCacheDirectory, because getProxy compares the requested
     * directory with the previously stored static one. The default directory kept here is the one
     * deleteCacheFile searches.
     */
    public RBPlayer(Context context, File cacheDirectory) {
        initProxy(context, cacheDirectory);
        setCacheDirectory(cacheDirectory);
        mDefaultCacheDirectory = getIndividualCacheDirectory(context);
        mContext = new WeakReference<>(context);
    }

    /**
     * 设置播放器是否loop，默认true
     *
     * @param loop
     */
    public void setLoop(boolean loop) {
        // The value is stored even without a player so initIJKPlayerConfig can reapply it to the
        // next player built by prepare.
        mLooping = loop;
        if (mPlayer != null) {
            mPlayer.setLooping(mLooping);
        }
    }

    /**
     * 设置播放器播放倍速，默认1.0f
     *
     * @param speed
     */
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mPlayer != null) {
            mPlayer.setSpeed(mSpeed);
        }
    }

    private void setCacheDirectory(File cacheDirectory) {
        mCacheDirectory = cacheDirectory;

        // A null directory is simply stored; getProxy builds a default proxy in that case.
        if (mCacheDirectory != null && !mCacheDirectory.exists()) {
            mCacheDirectory.mkdirs();
        }
    }

    /**
     * 开启缓存,默认开启
     */
    public void enableCache() {
        // Only takes effect on the next prepare; handleUrl also clears this flag itself when free
        // storage is low.
        mIsCache = true;
    }

    /**
     * 关闭缓存，默认开启
     */
    public void disableCache() {
        this.mIsCache = false;
    }

    /**
     * 设置播放器mute，默认开启
     */
    public void setMute(boolean mute) {
        mNeedMute = mute;
        if (mPlayer != null) {
            if (mute) {
                // Mute works through volume only: 0 for both channels, or full volume 1 for both.
                mPlayer.setVolume(0, 0);
            } else {
                mPlayer.setVolume(1, 1);
            }
        }
    }

    /**
     * 获取播放器目前是否mute
     *
     * @return
     */
    public boolean isMute() {
        return mNeedMute;
    }

    /**
     * 获取自定义配置列表
     *
     * @return
     */
    public List<VideoOption> getOptionModelList() {
        return mOptionList;
    }

    /**
     * 设置自定义配置列表
     *
     * @param optionModelList
     */
    public void setOptionModelList(List<VideoOption> optionModelList) {
        mOptionList = optionModelList;
    }

    /**
     * 获取当前播放位置
     *
     * @return
     */
    public long getCurrentPosition() {
        // Returns 0 when no player exists, for example before prepare or after release.
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }

    /**
     * 获取total时长
     *
     * @return
     */
    public long getDuration() {
        return mPlayer != null ? mPlayer.getDuration() : 0;
    }

    /**
     * 设置播放seek位置
     *
     * @param l
     */
    public void seekTo(long l) {
        if (mPlayer != null) {
            mPlayer.seekTo(l);
        }
    }

    /**
     * 获取是否正在播放
     *
     * @return
     */
    public boolean isPlaying() {
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        if (mPlayer != null) {
            mPlayer.start();
        }
    }

    /**
     * 使用RBPlayer需要先prepare
     */
    public void prepare(Context context, String url) {
        // Uses the instance cache flag, which disableCache or low free storage may have switched
        // off.
        prepare(context, url, mIsCache);
    }

    /**
     * 使用RBPlayer需要先prepare,isCache为false时不使用缓存代理
     */
    public void prepare(Context context, String url, boolean isCache) {
        LogUtils.i(TAG, "prepare " + url);
        // An empty or null url does nothing at all: no player is built and no callback is sent.
        if (!TextUtils.isEmpty(url)) { //判断url是否有效
            try {
                // Any previous player is released first, so one RBPlayer never holds more than one
                // IjkMediaPlayer.
                handleRelease();
                initIJKPlayer();
                mIsPlayerUsed = true;
                // Both flags must be true for caching: handleUrl also checks mIsCache, so
                // prepare(context, url, true) after disableCache still plays the original URL.
                if (isCache) {
                    handleUrl(context, url);
                    mPlayer.setDataSource(mWorkUrl);
                } else {
                    mPlayer.setDataSource(url);
                }

                mPlayer.prepareAsync();
            } catch (Exception ex) {
                LogUtils.i(TAG, "prepare error " + ex);
                mMainHandler.post(() -> {
                    if (getListener() != null) {
                        getListener().onError(ERROR_CODE_NO_FILE, ERROR_CODE_NO_FILE);
                    }
                });
                return;
            }
            // This runs only when setDataSource and prepareAsync succeeded. With timeouts enabled,
            // a stalled prepare then gives the listener BUFFER_TIME_OUT_ERROR after TIMEOUT ms.
            startTimeOutBuffer();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        handleRelease();
    }

    /**
     * 设置surface
     */
    public void setSurface(Surface surface) {
        // The surface is remembered so initIJKPlayer can attach it to each new player; a null or
        // invalid surface detaches the current one.
        mSurface = surface;
        if (mPlayer != null) {
            if (surface != null && surface.isValid()) {
                LogUtils.i(TAG, "setSurface");
                mPlayer.setSurface(surface);
            } else {
                mPlayer.setSurface(null);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * 初始化HttpProxyCacheServer，初始化一次
     *
     * @param context
     * @param cacheDirectory
     */
    private synchronized static void initProxy(Context context, File cacheDirectory) {
        // Synchronized and static, so concurrent constructors create at most one proxy; once it
        // exists, directories passed later are ignored.
        if (mProxy == null) {
            mProxy = getProxy(context, cacheDirectory);
            LogUtils.i(TAG, "create proxy");
        } else {
            LogUtils.i(TAG, "proxy exists");
        }
    }

    /**
     * 新建，更新HttpProxyCacheServer
     *
     * @param context
     * @param cacheDirectory
     * @return
     */
    private synchronized static HttpProxyCacheServer getProxy(Context context, File cacheDirectory) {
        // With no directory, or the same directory as before, an existing proxy is reused or a
        // default one built; a different directory shuts the old proxy down and builds a new one
        // there.
        if (cacheDirectory == null) {
            return getProxy(context);
        } else if (mCacheDirectory == null || !mCacheDirectory.getAbsolutePath().equals(cacheDirectory.getAbsolutePath())) {
            if (mProxy != null) {
                mProxy.shutdown();
            }
            return newProxy(context, cacheDirectory);
        } else {
            return getProxy(context);
        }
    }

    private synchronized static HttpProxyCacheServer getProxy(Context context) {
        return (mProxy == null) ? newProxy(context) : mProxy;
    }

    private synchronized static HttpProxyCacheServer newProxy(Context context, File cacheDirectory) {
        // Creates the directory if needed and records it as mCacheDirectory before building the
        // proxy.
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(context);
        builder.cacheDirectory(cacheDirectory);
        mCacheDirectory = cacheDirectory;
        return builder.build();
    }

    private synchronized static HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer(context.getApplicationContext());
    }

    private void handleUrl(Context context, String url) {
        mOriginUrl = url;
        // At or below 100 MB of free space, caching is switched off for this and all later
        // prepares until enableCache is called.
        if (RbFileUtil.getSDAvailableSize() <= MAX_AVAILABLE_SIZE) {
            RbFileUtil.getSDTotalSize();
            this.mIsCache = false;
        }

        // Only URLs starting with http are proxied; local paths and other schemes pass through
        // unchanged.
        if (mIsCache && !TextUtils.isEmpty(url) && url.startsWith("http")) {
            String tmp;
            // A fully cached URL is proxied as given; otherwise the address comes from
            // RBUrlUtils.getVideoUrl, while the cache listener below is still keyed by the
            // original url.
            if (!mProxy.isCached(url)) {
                tmp = RBUrlUtils.getVideoUrl(context, mOriginUrl);
                LogUtils.i(TAG, "tmp " + tmp);
            } else {
                tmp = url;
            }

            String proxyUrl = mProxy.getProxyUrl(tmp);

            mWorkUrl = proxyUrl;

            mProxy.registerCacheListener(mCacheListener, url);

            LogUtils.i(TAG, "mWorkUrl " + mWorkUrl);
        } else {
            mWorkUrl = mOriginUrl;
        }
    }

    /**
     * 获取CacheListener，用于反注册
     *
     * @return
     */
    public CacheListener getCacheListener() {
        return mCacheListener;
    }

    /**
     * 设置播放器事件回调listener，不需要的时候请传入null
     *
     * @param listener
     */
    public void setListener(RBPlayerListener listener) {
        // Only a weak reference is kept, so the caller must hold the listener strongly or its
        // callbacks silently stop.
        if (listener == null) {
            mListener = null;
        } else {
            mListener = new WeakReference<>(listener);
        }
    }

    public RBPlayerListener getListener() {
        return mListener == null ? null : mListener.get();
    }

    private void initIJKPlayer() {
        // Config, options, listeners and surface are all set here, so they are in place before
        // prepare calls setDataSource and prepareAsync.
        mPlayer = new IjkMediaPlayer();

        initIJKPlayerConfig();

        initIJKOption(mPlayer);

        initIJKPlayerListener();

        setSurface(mSurface);
    }

    /**
     * Reapplies the stored mute, loop and speed through the public setters, which now find mPlayer
     * non-null.
     */
    private void initIJKPlayerConfig() {
        //设置音频流类型
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //设置是否mute
        setMute(mNeedMute);
        //设置是否loop
        setLoop(mLooping);
        //设置播放速度
        setSpeed(mSpeed);
    }

    private void initIJKPlayerListener() {
        mPlayer.setOnCompletionListener(mOnCompletionListener);
        mPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mPlayer.setScreenOnWhilePlaying(true);
        mPlayer.setOnPreparedListener(mOnPreparedListener);
        mPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mPlayer.setOnErrorListener(mOnErrorListener);
        mPlayer.setOnInfoListener(mOnInfoListener);
        mPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
    }

    private void initIJKOption(IjkMediaPlayer ijkMediaPlayer) {
        //设置硬解码
        if (VideoConfig.isMediaCodec()) {
            // Hardware decoding, with rotation and resolution changes handled by the codec, is
            // enabled only when VideoConfig.isMediaCodec() is true.
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
            mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        }

        // With start-on-prepared at 0 the player does not begin playback after preparing; the
        // caller must call start, for example from onPrepared.
        mPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        //自定义配置，valueType为0时使用整数值
        if (mOptionList != null && mOptionList.size() > 0) {
            // Custom options are applied after the defaults above; valueType 0 selects the integer
            // value and any other valueType the string value. The list is read only here, so
            // changes take effect on the next prepare.
            for (VideoOption option : mOptionList) {
                if (option.getValueType() == 0) {
                    ijkMediaPlayer.setOption(option.getCategory(), option.getName(), option.getValueInt());
                } else {
                    ijkMediaPlayer.setOption(option.getCategory(), option.getName(), option.getValueString());
                }
            }
        }
    }

    private void initPlayer(Message msg) {
        try {
            // Clears the stored size so the next size callback notifies again, then restarts
            // preparation of the same data source; any exception is only printed.
            mCurrentVideoWidth = 0;
            mCurrentVideoHeight = 0;
            mPlayer.stop();
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimeOutBuffer() {
        // Removing before posting keeps at most one pending timeout, so each call restarts the
        // full TIMEOUT delay.
        if (mNeedTimeOutOther) {
            mMainHandler.removeCallbacks(mTimeOutRunnable);
            mMainHandler.postDelayed(mTimeOutRunnable, TIMEOUT);
        }
    }

    private void cancelTimeOutBuffer() {
        if (mNeedTimeOutOther) {
            mMainHandler.removeCallbacks(mTimeOutRunnable);
        }
    }

    public int getTimeOut() {
        return TIMEOUT;
    }

    public boolean isNeedTimeOutOther() {
        return mNeedTimeOutOther;
    }

    public void setTimeOut(int TIMEOUT, boolean needTimeOutOther) {
        // Takes effect from the next arming; a timeout already pending keeps its old delay.
        this.TIMEOUT = TIMEOUT;
        this.mNeedTimeOutOther = needTimeOutOther;
    }

    private void handleRelease() {
        //停止播放，释放播放器资源
        if (mPlayer != null) {
            // Pause and stop run only while playing; release always runs, and clearing the field
            // turns the other player methods into no-ops.
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
                mPlayer.stop();
            }

            mPlayer.release();
            mPlayer = null;
        }

        //反注册cache listener
        if (mProxy != null) {
            // Unregisters the cache listener so progress for the old URL no longer updates
            // mBuffterPoint.
            mProxy.unregisterCacheListener(getCacheListener());
        }

        //初始化一些参数
        mBuffterPoint = 0;
        mCurrentVideoWidth = 0;
        mCurrentVideoHeight = 0;
        mIsPlayerUsed = false;

        // Drops any pending timeout so a released player cannot report BUFFER_TIME_OUT_ERROR.
        cancelTimeOutBuffer();
    }

    public IjkMediaPlayer getMediaPlayer() {
        return mPlayer;
    }

    public int getCurrentVideoWidth() {
        return mCurrentVideoWidth;
    }

    public int getCurrentVideoHeight() {
        return mCurrentVideoHeight;
    }

    public static File getIndividualCacheDirectory(Context context) {
        // Prefers external storage; the result is the video-cache subfolder of that cache
        // directory, which is not created here.
        File cacheDir = getCacheDirectory(context, true);
        return new File(cacheDir, INDIVIDUAL_DIR_NAME);
    }

    private static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        String externalStorageState;
        try {
            // A NullPointerException here is treated as an empty state, which is not
            // MEDIA_MOUNTED, so the internal cache is used.
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        // Last resort when getCacheDir returns null: a path built from the package name.
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            // Returns null when the folder cannot be created, which sends getCacheDirectory to the
            // internal cache.
            if (!appCacheDir.mkdirs()) {
                return null;
            }
        }
        return appCacheDir;
    }

    /**
     * 播放出错时删除当前url对应的缓存文件，
     * 包括已下载完成的文件和未下载完成的.download文件两种情况。
     */
    public void deleteCacheFile() {
        // There is nothing to delete until handleUrl has recorded a URL.
        if (mOriginUrl == null) {
            return;
        }
        // The file name comes from the proxy library's Md5FileNameGenerator for the original URL
        // and is looked up in the default directory, not the one passed to the constructor.
        String fileName = new Md5FileNameGenerator().generate(mOriginUrl);
        File file = new File(mDefaultCacheDirectory, fileName);

        LogUtils.i(TAG, "****************************************");

        // A finished download is removed; otherwise the partial file with the .download suffix is
        // removed if present.
        if (file.exists()) {
            LogUtils.i(TAG, "onError " + mOriginUrl + ", " + fileName);
            file.delete();
        } else {
            LogUtils.i(TAG, "onError no file " + mOriginUrl);
            File downloadFile = new File(file.getAbsoluteFile() + ".download");
            if (downloadFile.exists()) {
                downloadFile.delete();
                LogUtils.i(TAG, "delete " + downloadFile.getAbsolutePath());
            }
        }
    }
}
