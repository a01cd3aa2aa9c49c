package com.alibaba.mobileim.lib.model.message;

import android.graphics.Rect;

/**
 * An image message as the chat reads it: its preview, sizes and the original picture's size.
 */
public interface IImageMessage {

    String getPic();

    void setPic(String pic);

    int getPicW();

    int getPicH();

    int getSize();

    Rect getOriImageSize();
}
