package com.alibaba.mobileim.fundamental.widget;

/**
 * Switches between the kit's own image paths and the plain ones: head images through the kit's
 * head image loader, GIFs through the kit's GIF view.
 */
public class ImageSwitcher {

    public static boolean useWxHeadImageLoader = true;

    public static boolean useWxGifView = true;
}
