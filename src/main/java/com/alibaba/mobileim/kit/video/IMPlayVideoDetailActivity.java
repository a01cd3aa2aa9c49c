/*
 * Shows a chat video full screen, plays it in a TextureView, and lets the user save a copy.
 * onCreate picks the source from the intent extras in this order: the given file, then a cached
 * file named by the MD5 of the path, then the raw path with an async download bound through
 * VideoLoader. The LoadVideoImpl callbacks for that download update the progress views, the
 * failure view and isVideoReady. Playback goes through tryStartPlayVideo, which runs when the
 * surface is created and again when a download finishes. Lifecycle callbacks pause, resume and
 * stop the player, and a connectivity receiver exists only while needCheckWifi is set.
 */
package com.alibaba.mobileim.kit.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.util.FileUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.SectorProgressWheel;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.kit.video.view.CircularProgressDrawable;
import com.alibaba.mobileim.kit.video.view.IMEmbededVideoView;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMFileTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.R;
import com.alibaba.util.CommitManager;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.NetworkUtil;
import com.taobao.qui.component.titlebar.CoTitleBar;

import java.io.File;

/**
 * onCreate and the LoadVideoImpl callbacks both write isVideoReady and mVideoUrl;
 * tryStartPlayVideo, the long-press save check and saveVideo read them, so a change to either
 * field affects all of these paths.
 */
public class IMPlayVideoDetailActivity extends Activity {
    private Context context;
    private String mVideoUrl;
    private WxAlertDialog.Builder mAlertDialogBuilder;
    private IMEmbededVideoView mIMTextureView;
    private View mWholeCover;
    private View mDownLoadFailView;
    /**
     * Holds the labels for the long-press dialog, which has a single save entry; the item click
     * handler compares the chosen label against the save string rather than relying on the
     * position alone.
     */
    private String[] items;
    private boolean isVideoReady = false; // 视频是否准备完成
    private boolean needVideoReady = true; // 播放前是否需要判断视频ready
    /**
     * Starts false and is never reassigned in this class, so onStart and onStop skip the
     * connectivity receiver and tryStartPlayVideo never reaches dialogNetwork unless this value
     * changes.
     */
    private boolean needCheckWifi = false; // 播放前是否需要判断WiFi
    private BroadcastReceiver mNetChangeReceiver = null;
    private SectorProgressWheel mDownloadProgress;
    private CircularProgressDrawable mProgressDrawable;
    private ImageView mProgressView;
    private ImageView mImgCover;
    /**
     * Read from the "videoSize" extra and used only as a string field in the download success and
     * failure events.
     */
    private int tSize;
    /**
     * Either a local file path or the raw extra value, which may be remote; it is decoded once in
     * onCreate into mImgCover.
     */
    private String mPicUrl;
    private String TAG = IMPlayVideoDetailActivity.class.getSimpleName();
    private ImageView iv_playbutton;
    private CoTitleBar coTitleBar;

    public IMPlayVideoDetailActivity() {
    }

    /**
     * Called from notfiyProgress with the download percent; the value is set before the wheel
     * becomes visible, so it never appears with a stale reading, e.g. percent 40 shows a wheel at
     * 40.
     */
    public void showProgressView(final int progress) {
        mDownloadProgress.setProgress(progress);
        mDownloadProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the wheel to zero as it hides, so a later showProgressView starts from the new value
     * instead of the old one.
     */
    public void hideProgressView() {
        mDownloadProgress.setVisibility(View.GONE);
        mDownloadProgress.setProgress(0.0F);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.aliwx_activity_videoplayer);
        context = IMPlayVideoDetailActivity.this;

        // If anything fails while reading the extras, for example a missing extras bundle, the
        // catch block closes the activity.
        try {
            Bundle extras = getIntent().getExtras();
            final String videoPath = extras.getString("videoPath");
            tSize = extras.getInt("videoSize");
            long msgId = extras.getLong("msgId");
            if (!TextUtils.isEmpty(videoPath) && new File(videoPath).isFile()) {
                // 表示SD卡缓存中存在此视频
                mVideoUrl = Uri.fromFile(new File(videoPath)).toString();
                isVideoReady = true;
            } else {
                String savePath = StorageConstant.getFilePath() + File.separator + WXUtil.getMD5Value(videoPath);
                if (!TextUtils.isEmpty(savePath) && new File(savePath).isFile()) {
                    // 表示sd卡缓存中存在此视频
                    mVideoUrl = Uri.fromFile(new File(savePath)).toString();
                    isVideoReady = true;
                } else {
                    // 表示sd卡缓存中不存在此视频，= 需要走异步下载
                    mVideoUrl = videoPath;
                    isVideoReady = false;
                    // Keeps this instance so the posted error below reports through the same
                    // callbacks, with the same start time, as a real download.
                    final LoadVideoImpl loadImageImpl = new LoadVideoImpl(context);
                    if (!VideoLoader.getInstance().bind(loadImageImpl, msgId, videoPath)) {
                        // Reported after onCreate, once the progress and failure views exist.
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                loadImageImpl.notifyError(0, null, videoPath);
                            }
                        });
                    }
                }
            }

            // Uses the same two-step cache lookup as the video, but a miss keeps the raw value
            // instead of starting a download.
            String framePic = extras.getString("framePicPath");
            if (!TextUtils.isEmpty(framePic) && new File(framePic).isFile()) {
                mPicUrl = framePic;
            } else {
                String savePath = StorageConstant.getFilePath() + File.separator + WXUtil.getMD5Value(framePic);
                if (!TextUtils.isEmpty(savePath) && new File(savePath).isFile()) {
                    // 表示sd卡缓存中存在此图片
                    mPicUrl = savePath;
                } else {
                    // 表示sd缓存卡中不存在此图片，直接展示网络图片
                    mPicUrl = framePic;
                }
            }

        } catch (Exception e1) {
            finishActivity();
        }
        if (TextUtils.isEmpty(mVideoUrl)) {
            finishActivity();

        }

        //inflate延迟加载
        if (mDownloadProgress == null) {
            // Inflating a ViewStub replaces it in the layout, so the null check keeps it from
            // being inflated twice; the wheel stays hidden until notfiyProgress reports a percent
            // above zero.
            mDownloadProgress = (SectorProgressWheel) ((ViewStub) findViewById(R.id.download_video_progress_stub))
                    .inflate();
            mDownloadProgress.setVisibility(View.GONE);
        }
        // 全覆盖
        setupWholeCover();
        // 等待圆圈初始化
        initInitialProgressCircle();
        // The spinner shows only while a download is pending; a cached or local file skips it.
        if (!isVideoReady) {
            // 初始化显示进度
            showInitialProgressCircle();
        }

        mImgCover = (ImageView) findViewById(R.id.img_cover);
        Bitmap bm = IMFileTools.decodeBitmapWithBestSampleSize(mPicUrl);
        // If decoding yields no bitmap, the cover keeps whatever the layout gave it.
        if (bm != null) {
            mImgCover.setImageBitmap(bm);
        }
        coTitleBar = (CoTitleBar) findViewById(R.id.cotitle);
        coTitleBar.setBackActionVisible(false);
        TextureView tv = (TextureView) findViewById(R.id.textureView);
        iv_playbutton = (ImageView) findViewById(R.id.iv_playbutton);
        // The tap acts by player state: paused resumes, playing pauses and shows the play icon,
        // completed restarts, and error or idle reopens the video. mIMTextureView is assigned
        // below, before any tap can arrive.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIMTextureView.isPaused()) {
                    mIMTextureView.start();
                    iv_playbutton.setVisibility(View.GONE);
                } else if (mIMTextureView.isPlaying()) {
                    mIMTextureView.pause();
                    iv_playbutton.setBackgroundResource(R.drawable.aliwx_player_playbtn);
                    iv_playbutton.setVisibility(View.VISIBLE);
                } else if (mIMTextureView.isCompletion()) {
                    mIMTextureView.restart();
                    iv_playbutton.setVisibility(View.GONE);
                } else if (mIMTextureView.isErrorOrIdle()) {
                    mIMTextureView.openVideo(IMPlayVideoDetailActivity.this);
                    iv_playbutton.setVisibility(View.GONE);
                }
            }
        });
        // All listeners are attached before setVideoPath, so no player event is missed.
        mIMTextureView = new IMEmbededVideoView(tv);
        // Surface creation is the first trigger to start playback; if the video is still
        // downloading, tryStartPlayVideo does nothing and onLoadVideo triggers it again later.
        mIMTextureView.setOnTSurfaceCreatedListener(new IMEmbededVideoView.OnTSurfaceCreatedListener() {
            @Override
            public void OnSurfaceCreated() {
                tryStartPlayVideo();
            }
        });
        mIMTextureView.setOnTPreparedListener(new IMEmbededVideoView.OnTPreparedListener() {
            @Override
            public void onPrepared() {
                if (iv_playbutton != null) {
                    iv_playbutton.setVisibility(View.GONE);
                }
            }
        });
        // Restarting on completion makes the video loop until the user closes the screen.
        mIMTextureView.setOnTCompletionListener(new IMEmbededVideoView.OnTCompletionListener() {
            @Override
            public void onCompletion() {
                mIMTextureView.restart();
            }
        });
        // Showing the play icon on error invites a tap, which then takes the isErrorOrIdle branch
        // and calls openVideo.
        mIMTextureView.setOnTErrorListener(new IMEmbededVideoView.OnTErrorListener() {
            @Override
            public void onError() {
                if (iv_playbutton != null) {
                    iv_playbutton.setBackgroundResource(R.drawable.aliwx_player_playbtn);
                    iv_playbutton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Shown by notifyError or by the empty-URL branch below; otherwise it stays hidden.
        mDownLoadFailView = findViewById(R.id.aliwx_download_fail);
        // Only a source that is still empty at this point shows the failure view; otherwise the
        // path is handed to the player, and playback starts later through tryStartPlayVideo,
        // startVideo and openVideo.
        if (TextUtils.isEmpty(mVideoUrl)) {
            hideInitialProgressCircle();
            hideProgressView();
            mDownLoadFailView.setVisibility(View.VISIBLE);
            isVideoReady = false;
        } else {
            mIMTextureView.setVideoPath(mVideoUrl);
        }
    }

    /**
     * The cover spans the screen: a tap closes the activity and a long press offers to save. Both
     * listeners are attached on every call, even when the stub was inflated earlier.
     */
    private void setupWholeCover() {
        if (mWholeCover == null) {
            //inflate 延迟加载
            mWholeCover = ((ViewStub) findViewById(R.id.whole_cover_stub)).inflate();
            mWholeCover.setVisibility(View.VISIBLE);
        }
        setupWholeCoverLongClick();
        setupWholeCoverClick();
    }

    /**
     * Stops the player before finishing so playback ends at once instead of waiting for onDestroy,
     * which also calls stopVideo.
     */
    private void setupWholeCoverClick() {
        mWholeCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopVideo();
                finishActivity();
            }
        });
    }

    private void setupWholeCoverLongClick() {
        items = new String[]{getString(R.string.aliyw_videochat_save_video)};
        mWholeCover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true still consumes the long press, so an unready or empty source
                // neither opens the dialog nor passes on a click.
                if(!isVideoReady || TextUtils.isEmpty(mVideoUrl)){
                    // 视频未下载成功或者地址无效不能保存
                    return true;
                }
                mAlertDialogBuilder = new WxAlertDialog.Builder(IMPlayVideoDetailActivity.this, 1002, null, null);
                mAlertDialogBuilder.setTitle(getResources().getString(R.string.aliwx_more_function))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Ignores any index beyond the labels array.
                                if (which >= items.length) {
                                    return;
                                }
                                if (getResources().getString(R.string.aliyw_videochat_save_video)
                                        .equals(items[which])) {
                                    saveVideo();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.aliyw_common_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears the builder reference when the user cancels; a
                                        // later long press builds a new one.
                                        mAlertDialogBuilder = null;
                                        dialog.cancel();
                                    }
                                }
                        ).create().show();

                return true;
            }
        });
    }

    /**
     * The copy runs on the thread pool because it is file I/O. The target is the storage directory
     * plus the MD5 file name of mVideoUrl plus ".mp4", and any old copy is deleted first.
     */
    private void saveVideo() {

        //复制视频到sdcard
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {

                //拷贝出来的本地存储地址
                String desFilePath = StorageConstant.getFilePath() + "/" + WXUtil.getMD5FileName(mVideoUrl) + "" +
                        ".mp4";
                //如果存在就删除
                File desFile = new File(desFilePath);
                if (desFile.exists()) {
                    desFile.delete();
                }

                String vUrl = mVideoUrl;
                if (vUrl.startsWith("file:")) {
                    vUrl = vUrl.substring("file:".length());
                }

                if (FileUtils.copyFile(new File(vUrl), new File(desFilePath))) {
                    //通知媒体库扫描新文件
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(desFilePath));
                    intent.setData(uri);
                    sendBroadcast(intent);
                    IMNotificationUtils.getInstance().showToast(IMPlayVideoDetailActivity.this, getString(R.string.aliwx_video_save_path) + "\n" + desFilePath);
                } else {
                    IMNotificationUtils.getInstance().showToast(IMPlayVideoDetailActivity.this,
                            getString(R.string.aliwx_video_save_failed));
                }
            }
        }, true);

    }

    /**
     * 结束Activity
     */
    private void finishActivity() {
        // A zero transition after finish turns off the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 选择是否可以播放视频
     */
    public void tryStartPlayVideo() {
        // This starts only when both gates pass. With the defaults (needVideoReady true,
        // needCheckWifi false), it plays only once isVideoReady is set. If the only blocker is
        // readiness, nothing happens here, and onLoadVideo calls this again when the download
        // lands.
        if ((!needCheckWifi || NetworkUtil.isWifi(IMPlayVideoDetailActivity.this))
                && (!needVideoReady || isVideoReady)) {
            startVideo();
        } else if (needCheckWifi && !NetworkUtil.isWifi(IMPlayVideoDetailActivity.this)) {
            // Reached only when the Wi-Fi check is on and the network is not Wi-Fi; readiness is
            // not checked here, and the dialog's continue button calls startVideo directly.
            dialogNetwork();
        }
    }

    /**
     * 初始化圆形进度条
     */
    private void initInitialProgressCircle() {
        if (mProgressView == null) {
            // The stroke is 2 dp converted to pixels, e.g. 6 px on a density 3 screen; the stub is
            // inflated only once, on the first call.
            int r = 2;
            Float strokeWidth = (float) DensityUtil.dip2px(this, r);
            mProgressDrawable = new CircularProgressDrawable(Color.WHITE, strokeWidth.intValue());
            //inflate 延迟加载
            mProgressView = (ImageView) ((ViewStub) findViewById(R.id.download_video_init_stub)).inflate();
            mProgressView.setImageDrawable(mProgressDrawable);
        }
    }

    private void showInitialProgressCircle() {
        // isShown also checks parent visibility; the guard keeps the drawable animation from being
        // restarted while it is already visible.
        if (mProgressView != null && !mProgressView.isShown()) {
            mProgressDrawable.start();
            mProgressView.setVisibility(View.VISIBLE);
        }
    }

    private void hideInitialProgressCircle() {
        // The animation stops only when the view was actually showing, which pairs each stop with
        // a start in showInitialProgressCircle.
        if (mProgressView != null && mProgressView.isShown()) {
            mProgressView.setVisibility(View.GONE);
            mProgressDrawable.stop();
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        // 注册网络变化通知
        if (needCheckWifi) {
            registerNetChange();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Resumes any paused state, so a pause made by onPause or by a tap is resumed when the
        // activity comes back.
        if (null != mIMTextureView && mIMTextureView.isPaused()) {
            mIMTextureView.start();
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Pauses only an active player; the isPaused check in onResume picks this up again.
        if (null != mIMTextureView && mIMTextureView.isPlaying()) {
            mIMTextureView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 停止网络变化通知
        if (needCheckWifi) {
            unregisterNetChange();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed, after the cover tap or a dialog may
        // already have stopped it.
        stopVideo();
    }

    // 注册网络变化广播，当网络变化时，若非WiFi环境，提示流量费用
    private void registerNetChange() {
        // Warns only when the network is no longer Wi-Fi and a video is playing. Continue just
        // dismisses the dialog, and suspend stops playback.
        mNetChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetworkUtil.isWifi(IMPlayVideoDetailActivity.this) && mIMTextureView != null && mIMTextureView.isPlaying()) {
                    // Uses the context passed to the receiver, not the activity field; the number
                    // is passed to the builder as is.
                    WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context, 1000, null, null);
                    builder.setMessage(getString(R.string.aliwx_play_video_no_wifi_msg));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.aliwx_continue_play), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.aliwx_suspend), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopVideo();
                            dialog.cancel();
                        }
                    });
                    builder.create().show();

                    // Unregistering after the first warning means it shows at most once per
                    // onStart; onStop then finds a null receiver and skips.
                    unregisterNetChange();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetChangeReceiver, intentFilter);
    }

    private void unregisterNetChange() {
        // The null check makes repeat calls harmless, e.g. after the receiver has already removed
        // itself.
        if (mNetChangeReceiver != null) {
            unregisterReceiver(mNetChangeReceiver);
            mNetChangeReceiver = null;
        }
    }

    /**
     * 开始播放视频
     */
    public void startVideo() {
        // Hides the first-frame cover so the TextureView frames are visible once playback opens.
        if (mIMTextureView != null) {
            mIMTextureView.openVideo(this);
            mImgCover.setVisibility(View.GONE);
        }
    }

    /**
     * 停止播放视频
     */
    public void stopVideo() {
        if (mIMTextureView != null) {
            mIMTextureView.stopVideo();
        }
    }

    /**
     * 非WiFi模式下播放视频
     */
    private void dialogNetwork() {
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(IMPlayVideoDetailActivity.this);
        builder.setMessage(getString(R.string.aliwx_no_wifi_play_video));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.aliwx_continue_play), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Plays at once on user consent, without the readiness check that
                // tryStartPlayVideo applies.
                startVideo();
            }
        });
        builder.setNegativeButton(getString(R.string.aliwx_suspend), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopVideo();
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * VideoLoader callbacks for one pending download; they change the activity's views and its
     * readiness state.
     */
    private class LoadVideoImpl implements ILoadVideo {
        private Context context;
        /**
         * Captured when onCreate creates the instance, so the reported duration runs from binding
         * until the success or failure callback, in milliseconds.
         */
        private final long startTime = SystemClock.elapsedRealtime();

        public LoadVideoImpl(Context context) {
            this.context = context;
        }

        @Override
        public void onLoadVideo(String url, String videoPath) {
            hideInitialProgressCircle();
            hideProgressView();
            // The delivered url replaces the remote path, so later saves copy the downloaded file
            // rather than the remote address.
            mVideoUrl = url;

            mIMTextureView.setVideoPath(mVideoUrl);
            // Set before tryStartPlayVideo so the readiness gate passes on this call.
            isVideoReady = true;

            IMPlayVideoDetailActivity.this.tryStartPlayVideo();
            CommitManager.commitEvent("Video_Download_Success", "Page_WangXin_Chat", SystemClock.elapsedRealtime() - startTime, "url", videoPath, "size", Integer.toString(tSize));
        }

        @Override
        public void notfiyProgress(int percent, String url) {
            // A zero percent is ignored, so the initial spinner stays until the first real
            // progress arrives and then gives way to the wheel.
            if (percent > 0) {
                //当进度大于0，默认进度开始
                hideInitialProgressCircle();
                showProgressView(percent);
                WxLog.d(TAG + "@ShortVideo", "notfiyProgress:" + percent);
            }
        }

        @Override
        public void notifyError(int statusCode, String description, String url) {
            hideInitialProgressCircle();
            hideProgressView();
            mDownLoadFailView.setVisibility(View.VISIBLE);
            // Keeps the long-press save refused after a failed download.
            isVideoReady = false;
            CommitManager.commitEvent("Video_Download_Fail", "Page_WangXin_Chat", SystemClock.elapsedRealtime() - startTime, "url", url, "size", Integer.toString(tSize));

            // A 404 status gets an extra toast using the expired-video string; any other status
            // shows only the failure view.
            if (statusCode == 404) {
                //说明视频过期
                IMNotificationUtils.getInstance().showToast(R.string.video_already_expires, context);
            }

        }
    }

}
