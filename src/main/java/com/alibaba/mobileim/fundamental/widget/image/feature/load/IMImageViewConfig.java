package com.alibaba.mobileim.fundamental.widget.image.feature.load;

/**
 * What an image view loads: the source url (a http(s) url, a file url or a local path).
 */
public class IMImageViewConfig {

    public String mSourceUrl;

    public IMImageViewConfig(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }

    /** How the url loads: 0 as a drawable, 1 as a bitmap, 2 as a GIF, 4 downloaded to a file. */
    public int imageType;

    public boolean isAnimated;

    /** What a loader needs beyond the url (the big-image loader's HighDefinitionInnerData). */
    public Object extra;

    public IMImageViewConfig setImageType(int imageType) {
        this.imageType = imageType;
        return this;
    }

    public IMImageViewConfig setAnimated(boolean animated) {
        this.isAnimated = animated;
        return this;
    }
}
