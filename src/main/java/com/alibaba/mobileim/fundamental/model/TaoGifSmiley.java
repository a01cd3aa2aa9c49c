package com.alibaba.mobileim.fundamental.model;

/**
 * A tab of animated (GIF) smileys: every cell is a picture smiley, with no delete key.
 */
public class TaoGifSmiley extends YWIMSmiley {

    public TaoGifSmiley(int[] smileyResArray, int indicatorIconResId) {
        this.type = TYPE_PICTURE;
        this.smileyResArray = smileyResArray;
        this.indicatorIconResId = indicatorIconResId;
        this.horizontalCount = 4;
        this.verticalCount = 2;
    }
}
