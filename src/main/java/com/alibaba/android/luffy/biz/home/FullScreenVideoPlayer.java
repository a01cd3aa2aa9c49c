/*
 * Full-screen player for one video, with the video and cover URLs taken from intent extras.
 * onCreate reads the extras, then starts looped playback with sound on. A single tap closes the
 * screen. onPause stops playback while the screen is hidden, and onResume restarts it.
 */
package com.alibaba.android.luffy.biz.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;

@Route(path = "/rainbow/home/videoplayer")
public class FullScreenVideoPlayer extends TopBarActivity {
    public static final String EXTRA_VIDEO = "video";
    public static final String EXTRA_COVER = "cover";
    private String videoUrl;
    private String coverUrl;

    private RBVideoView videoView;

    /**
     * Must run after parseIntent, because the URLs are read here; a missing extra reaches the
     * player as null.
     */
    private void initView() {
        videoView = (RBVideoView) findViewById(R.id.fsva_videoview);
        videoView.getConfiguration().setLoop(true).setMuteVisible(false);
        videoView.getConfiguration().setMute(false);
        videoView.setVideoUrl(this.videoUrl, this.coverUrl);
        videoView.start();

        // Only a single tap acts; a double tap does nothing, and a long press returns false, so it
        // is not consumed.
        videoView.setDoubleClickListener(new RBVideoView.DoubleClickListener(){
            @Override
            public void onSingleClick(View view){
                finish();
            }
            @Override
            public void onDoubleClick(View view){

            }
            @Override
            public boolean onLongClick(View view){
                return false;
            }
        });
    }

    public void onContentClicked(View view){
    }

    private void parseIntent() {
        Intent i = getIntent();
        if (i == null) {
            return;
        }
        videoUrl = i.getStringExtra(EXTRA_VIDEO);
        coverUrl = i.getStringExtra(EXTRA_COVER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_video_player);
        setBackMenuVisible(false);

        parseIntent();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses only when playing, so a stopped player is left as it is.
        if(videoView.isPlaying()){
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming restarts playback whenever the player is not already playing.
        if(!videoView.isPlaying()){
            videoView.start();
        }
    }
}
