package com.alibaba.android.luffy.biz.effectcamera.listener;

import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;

/**
 * The camera's publish layer as seen by the camera: media taken go to it, and it says whether
 * publishing (or cutting or editing a video) is in progress.
 */
public interface PublishDataListener {
    void addMedia(MediaBean media);

    void clearData();

    boolean inPublishState();

    void gotoPublish();

    void leavePublish();

    boolean inVideoCutMode();

    boolean isMediaEditState();
}
