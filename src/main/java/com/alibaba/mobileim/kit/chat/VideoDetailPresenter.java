/*
 * Decides where the video comes from once, in onCreate: the given path if it is a file, else a
 * cached file named by the url's MD5, else nothing until a download finishes. The play button
 * either plays the local file at once or starts a download whose callback plays it. mPlaying, set
 * by play and cleared by onDestroy, gates tap handling, pause and resume. The view interface
 * supplies every widget, so the presenter keeps no views of its own.
 */
package com.alibaba.mobileim.kit.chat;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.mediaplayer.IMMediaController;
import com.alibaba.mobileim.kit.video.ILoadVideo;
import com.alibaba.mobileim.kit.video.VideoLoader;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The video of a short video page of the picture browser: finds the video in the local cache or
 * downloads it, plays and pauses it on the page's video view, and saves it to the gallery.
 */
public class VideoDetailPresenter implements IMMediaController.ControllBarListener {

    private static final String TAG = "VideoDetailPresenter";

    /**
     * The page; when its getVideoView2 returns null, play, pause and resume do nothing.
     */
    private final ImageDetailFragmentView mView;
    private String mVideoPath;
    private String mFramePicPath;
    private long mMsgId;
    /** The playable local file once the video is there. */
    private String mLocalVideoPath;
    /**
     * Blocks a second download while one is queued or running.
     */
    private boolean mDownloading;
    /**
     * Stays true after a pause, so startVideoSelf can resume; only onDestroy clears it.
     */
    private boolean mPlaying;

    public VideoDetailPresenter(ImageDetailFragmentView view) {
        mView = view;
    }

    /**
     * Reads the video's extras: videoPath (a local file or a url), framePicPath, msgId.
     */
    public void onCreate(Bundle extras) {
        if (extras == null) {
            return;
        }
        mVideoPath = extras.getString("videoPath");
        mFramePicPath = extras.getString("framePicPath");
        // Bundle.getLong gives 0 when msgId is missing.
        mMsgId = extras.getLong("msgId");
        if (!TextUtils.isEmpty(mVideoPath) && new File(mVideoPath).isFile()) {
            mLocalVideoPath = mVideoPath;
        } else if (!TextUtils.isEmpty(mVideoPath)) {
            // The cache file is named by the MD5 value of the video url inside the kit's file
            // folder; when it is not there, mLocalVideoPath stays null and the play button
            // downloads.
            File cached = new File(StorageConstant.getFilePath(), WXUtil.getMD5Value(mVideoPath));
            if (cached.isFile()) {
                mLocalVideoPath = cached.getAbsolutePath();
            }
        }
    }

    public void onCreateView() {
        mView.setVideoCoverUrl(mFramePicPath);
        mView.showVideoCover();
        mView.showPlayBtn();
        mView.hideDownloadingPro();
    }

    public void onResume() {
    }

    /**
     * A tap on the playing video shows or hides the controller; true when the tap was used.
     */
    public boolean videoPlayLayoutClick(View v) {
        // Before playback the tap is reported as unused, so the page can handle it.
        if (!mPlaying) {
            return false;
        }
        if (mView.IsShowingMediaController()) {
            mView.hideMediaController();
        } else {
            mView.showMediaController();
        }
        return true;
    }

    /**
     * Plays the video; a video not yet on the device is downloaded first and plays when it is
     * there.
     */
    public void videoPlayBtnClick() {
        if (mLocalVideoPath != null) {
            play();
            return;
        }
        // Ignores the click while a download is under way or when there is no source at all.
        if (mDownloading || TextUtils.isEmpty(mVideoPath)) {
            return;
        }
        mDownloading = true;
        mView.hidePlayBtn();
        mView.showDownloadingPro();
        // bind returning false means the loader did not take the request; the page is then set
        // back exactly as on a download error.
        boolean queued = VideoLoader.getInstance().bind(new ILoadVideo() {
            @Override
            public void onLoadVideo(String url, String videoPath) {
                // Cleared first so a later click is not ignored.
                mDownloading = false;
                mView.hideDownloadingPro();
                mLocalVideoPath = videoPath != null ? videoPath : url;
                play();
            }

            @Override
            public void notfiyProgress(int percent, String url) {
                mView.setDownloadingPro(percent);
            }

            @Override
            public void notifyError(int statusCode, String description, String url) {
                mDownloading = false;
                mView.hideDownloadingPro();
                // The failure image and the play button come back; mLocalVideoPath stays null, so
                // the next click downloads again.
                mView.showDownloadFailImageView();
                mView.showPlayBtn();
            }
        }, mMsgId, mVideoPath);
        if (!queued) {
            mDownloading = false;
            mView.hideDownloadingPro();
            mView.showDownloadFailImageView();
            mView.showPlayBtn();
        }
    }

    private void play() {
        android.widget.VideoView videoView = mView.getVideoView2();
        // Needs both the platform video view and a local path.
        if (videoView == null || mLocalVideoPath == null) {
            return;
        }
        mView.hidePlayBtn();
        mView.hideVideCover();
        videoView.setVisibility(View.VISIBLE);
        // The path is always wrapped as a file Uri.
        videoView.setVideoURI(Uri.fromFile(new File(mLocalVideoPath)));
        videoView.start();
        mView.playBtnPlayStatus();
        mPlaying = true;
    }

    /** Pauses the video when its page leaves the screen. */
    public void stopVideoSelf() {
        android.widget.VideoView videoView = mView.getVideoView2();
        // Only pauses a video that is really playing; mPlaying stays true so startVideoSelf can go
        // on from there.
        if (mPlaying && videoView != null && videoView.isPlaying()) {
            videoView.pause();
            mView.playBtnPauseStatus();
            mView.showPlayBtn();
        }
    }

    /** Goes on playing when its page comes back. */
    public void startVideoSelf() {
        android.widget.VideoView videoView = mView.getVideoView2();
        if (mPlaying && videoView != null && !videoView.isPlaying()) {
            videoView.start();
            mView.playBtnPlayStatus();
            mView.hidePlayBtn();
        }
    }

    public void onDestroy() {
        // Stops playback and clears mPlaying, so later taps, pauses and resumes do nothing.
        android.widget.VideoView videoView = mView.getVideoView2();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        mPlaying = false;
    }

    /**
     * Copies the video into the device's Movies folder.
     */
    public void saveVideo() {
        // An attached activity is needed for the toasts.
        if (mView.getFragment() == null || mView.getFragment().getActivity() == null) {
            return;
        }
        if (mLocalVideoPath == null) {
            Toast.makeText(mView.getFragment().getActivity(), R.string.aliwx_video_not_downloaded, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        // Named by the message id, e.g. msgId 42 gives video_42.mp4; saving the same message again
        // overwrites that file.
        File target = new File(dir, "video_" + mMsgId + ".mp4");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(mLocalVideoPath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8192-byte chunks until read returns -1 at end of file.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            Toast.makeText(mView.getFragment().getActivity(), R.string.aliwx_video_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            WxLog.e(TAG, "saveVideo", e);
            Toast.makeText(mView.getFragment().getActivity(), R.string.aliwx_video_save_failed, Toast.LENGTH_SHORT).show();
        } finally {
            // Both streams are closed whether the copy worked or not; an error while closing is
            // ignored.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }
}
