package com.alibaba.mobileim.fundamental.widget.image.feature.load;

/**
 * What an image view loads: the source url (a http(s) url, a file url or a local path).
 */
public class IMImageViewConfig {

    public String mSourceUrl;

    public IMImageViewConfig(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }
}
