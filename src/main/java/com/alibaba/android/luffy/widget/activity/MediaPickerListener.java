package com.alibaba.android.luffy.widget.activity;

import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * Forwards query results to MediaPickerActivity.
 */
class MediaPickerListener implements ImageResolveCallback {
    final MediaPickerActivity activity;

    MediaPickerListener(MediaPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageResolved(String path, ArrayList<ImageBean> images, int page) {
        // Only a non-empty first page is cached under "local_medias" and passed to appendMedia
        // with true. Later pages, empty first pages and the final list go to addMedia.
        if (page == 0 && images != null && !images.isEmpty()) {
            //缓存本地媒体列表
            UserDataCache.saveOrUpdate("local_medias", JSON.toJSONString(images));

            activity.appendMedia(images, true);
        } else {
            activity.addMedia(images);
        }
    }

    @Override
    public void onResolveFinished(String bucketName, ArrayList<ImageBean> images) {
        activity.addMedia(images);
    }


    @Override
    public void queryFailed(String bucketName) {
    }
}
