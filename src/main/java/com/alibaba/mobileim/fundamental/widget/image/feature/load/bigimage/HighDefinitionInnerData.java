package com.alibaba.mobileim.fundamental.widget.image.feature.load.bigimage;

/**
 * What the big-image loader needs beyond the url: the message id, the size type of the picture
 * and the owner's long user id.
 */
public class HighDefinitionInnerData {
    public long id;
    public int type;
    public String longUserId;
}
