/*
 * Lets the video presenter drive its page without knowing the layout: the presenter reads the
 * fragment and video views through it, switches the play button, cover, download progress and
 * media controller, and registers broadcast receivers. VideoDetailPresenter plays on the platform
 * VideoView returned by getVideoView2.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View;
import android.widget.MediaController;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.kit.mediaplayer.RotateVideoView;
import com.alibaba.mobileim.kit.mediaplayer.VideoView;

/**
 * What the video presenter of the picture-and-video browser asks of its page: its views, the
 * play button, the cover, the media controller and the download progress.
 */
public interface ImageDetailFragmentView {

    Fragment getFragment();

    View getAnchorView();

    MediaController.MediaPlayerControl getMediaPlayerControl();

    VideoView getVideoView();

    android.widget.VideoView getVideoView2();

    RotateVideoView getRotateVideoView();

    void showPlayBtn();

    boolean isPlayBtnShowing();

    void hidePlayBtn();

    void playBtnPlayStatus();

    void playBtnPauseStatus();

    void setVideoCoverUrl(String videoPath);

    void showVideoCover();

    void hideVideCover();

    void showDownloadFailImageView();

    void showDownloadingPro();

    void hideDownloadingPro();

    /**
     * Fed by VideoDetailPresenter with the loader's progress percent while a download runs.
     */
    void setDownloadingPro(float pro);

    void hideMediaController();

    void showMediaController();

    /**
     * Read by VideoDetailPresenter to toggle the controller on a tap.
     */
    boolean IsShowingMediaController();

    void setMediaControllerEnabled(boolean enabled);

    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    void unregisterReceiver(BroadcastReceiver receiver);
}
