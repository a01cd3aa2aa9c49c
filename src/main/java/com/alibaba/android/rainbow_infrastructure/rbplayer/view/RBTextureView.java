/*
 * TextureView that measures itself through VideoMeasureHelper once a player with a known video
 * size is set. Until then, or while either video dimension is 0 or less, it measures like a plain
 * TextureView. setVideoCenterInside changes the helper's mode and requests a new layout so the
 * size is recomputed.
 */
package com.alibaba.android.rainbow_infrastructure.rbplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import com.alibaba.android.rainbow_infrastructure.player.VideoPlayer;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.VideoMeasureHelper;

/**
 * The video surface of RBVideoView: it sizes itself to the playing video through
 * VideoMeasureHelper.
 */
public class RBTextureView extends TextureView {
    private final VideoMeasureHelper measureHelper = new VideoMeasureHelper(this);
    private VideoPlayer player;

    public RBTextureView(Context context) {
        super(context);
    }

    public RBTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RBTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    public void setVideoCenterInside(boolean videoCenterInside) {
        measureHelper.setVideoCenterInside(videoCenterInside);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Video dimensions are read from the player on every measure pass, so a size change takes
        // effect at the next layout.
        if (player == null || player.getCurrentVideoWidth() <= 0 || player.getCurrentVideoHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureHelper.setVideoSize(player.getCurrentVideoWidth(), player.getCurrentVideoHeight());
        measureHelper.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }
}
