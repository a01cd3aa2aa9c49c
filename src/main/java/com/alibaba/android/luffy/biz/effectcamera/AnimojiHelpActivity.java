/*
 * Help screen with one video and a back button. The video view is configured with autoplay off, so
 * onCreate only prepares it. onPause pauses the player and onDestroy releases it.
 */
package com.alibaba.android.luffy.biz.effectcamera;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.bean.AnimojiHelpBean;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;

import java.util.List;

/**
 * Help screen that plays the first video from CharacterManager. If the list is null or empty, no
 * video info is set.
 */
public class AnimojiHelpActivity extends BaseActivity {

    private RBVideoView videoView;
    private AnimojiHelpBean helpBean;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animoji_help);
        videoView = (RBVideoView) findViewById(R.id.aah_videoview);
        // With autoplay off, nothing in this class starts playback; prepare below is the last call
        // made on the video.
        videoView.setAutoPlay(false);
        videoView.setAutoPlayWhenNetWorkChanged(false);
        videoView.setMute(false);
        videoView.setMuteVisible(false);
        videoView.setLoadIconVisiable(false);
        List<AnimojiHelpBean> animojiHelpList = CharacterManager.getInstance().getAnimojiHelpList();
        if (animojiHelpList != null && animojiHelpList.size() > 0) {
            helpBean = animojiHelpList.get(0);
        }

        // When no bean was found, prepare is skipped as well, so the view is left with no source
        // at all.
        if (helpBean != null) {
            videoView.setVideoInfo(helpBean.getVideo(), helpBean.getCover());
            videoView.prepare();
        }

        backButton = (ImageView) findViewById(R.id.aah_back);
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * A field initializer runs at construction, before onCreate, so the listener already exists
     * when it is attached to backButton; a tap goes through the normal back handling.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // videoView is assigned in onCreate, so both lifecycle calls rely on onCreate having
        // reached findViewById.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
    }

}
