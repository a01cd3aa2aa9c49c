package com.alibaba.mobileim.fundamental.widget.image.load;

/**
 * An image loader an app may set on YWImageLoadHelper in place of the kit's own.
 */
public interface IYWImageLoader {
}
