package com.alibaba.mobileim.fundamental.widget.image.load;

import com.alibaba.mobileim.imageloader.glideloader.im.GideImageLoader;

/**
 * The kit's image loader, one per process (Glide unless one is set).
 */
public class ImageLoaderHelper {

    private static IImageLoader sImageLoader;

    public static synchronized IImageLoader getImageLoader() {
        if (sImageLoader == null) {
            sImageLoader = new GideImageLoader();
        }
        return sImageLoader;
    }
}
