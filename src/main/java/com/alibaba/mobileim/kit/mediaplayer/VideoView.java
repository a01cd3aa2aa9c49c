package com.alibaba.mobileim.kit.mediaplayer;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The kit's video view of the picture-and-video browser: the platform's video view.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
