/*
 * Callbacks for one large image load, keyed by uri: a decoded bitmap or GIF frames when done, a
 * percent while loading, and an error code on failure.
 */
package com.alibaba.mobileim.kit.chat.view;

import android.graphics.Bitmap;

import com.alibaba.mobileim.fundamental.graphic.GifFrame;

import java.util.List;

/**
 * Told by HighDefinitionImageLoader how a large image load goes.
 */
public interface ILoadBigImageView {

    void onLoadImage(Bitmap bitmap, String uri, int errorCode, boolean fromCache, int type);

    void onLoadGif(List<GifFrame> frames, byte[] data, String uri, int type);

    void notfiyProgress(int percent, String uri);

    void notifyError(String uri, int errorCode);
}
