/*
 * Receives PhotoQueryTask results as image lists, then a finish call carrying the query mode.
 */
package com.alibaba.android.luffy.biz.scanphoto;

import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;

import java.util.List;

public interface PhotoScanCallback {

    void onNewPhotoFind(List<ImageBean> images);

    void onRemainingPhotoFind(List<ImageBean> images);

    void onScanFinish(int mode);
}
