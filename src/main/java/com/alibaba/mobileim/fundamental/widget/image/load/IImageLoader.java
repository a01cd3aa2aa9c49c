package com.alibaba.mobileim.fundamental.widget.image.load;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;

/**
 * Loads a url into an image view; R is what the loader hands back for the started load.
 */
public interface IImageLoader<R> {

    R load(ImageView host, String url, LoadParmas parmas);

    /** How to load: placeholder and error pictures, listeners, grey, and an optional config. */
    class LoadParmas {
        public int errorId;
        public int defaultId;
        public Drawable defaultDrawable;
        public BaseImageLoadFeature.LoadSuccListener succListener;
        public BaseImageLoadFeature.LoadFailListener failListener;
        public boolean grey;
        /** An IMImageViewConfig, or null to load the url as it is. */
        public Object object;
    }
}
