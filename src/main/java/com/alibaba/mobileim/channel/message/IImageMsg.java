package com.alibaba.mobileim.channel.message;

/**
 * An image message: the image's size and its preview.
 */
public interface IImageMsg extends IMsg {

    int getWidth();

    int getHeight();

    String getImagePreUrl();
}
