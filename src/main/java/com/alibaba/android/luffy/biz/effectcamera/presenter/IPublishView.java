/*
 * Adds to IAnimojiView one callback taking the cover URL, video URL and success flag.
 */
package com.alibaba.android.luffy.biz.effectcamera.presenter;

import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter.IAnimojiView;

public interface IPublishView extends IAnimojiView{
    void ausUploadVideo(String coverUrl, String videoUrl, boolean isSuccess);
}
