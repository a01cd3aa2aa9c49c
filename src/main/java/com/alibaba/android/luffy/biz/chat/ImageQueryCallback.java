/*
 * Feeds image query results into ChattingPictureFragment and starts the video query when images
 * are done. Pages accumulate in queriedImages; at 50 or more, the image query is stopped, the
 * buffer is cleared and videos start. A finished or failed query also starts the video query. Each
 * page and the merged list are appended to the list.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;

import java.util.ArrayList;

class ImageQueryCallback implements ImageResolveCallback {

    final ChattingPictureFragment fragment;

    ImageQueryCallback(ChattingPictureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageResolved(String from, ArrayList<ImageBean> pageList, int totalPages) {

        fragment.queriedImages.addAll(pageList);

        if(fragment.queriedImages.size() >= 50) {
            fragment.imageQuery.stop();
            fragment.queriedImages.clear();
            fragment.startVideoQuery();
        }

        fragment.appendQueriedMedia(pageList);
    }

    @Override
    public void onResolveFinished(String from, ArrayList<ImageBean> mergedList) {

        fragment.appendQueriedMedia(mergedList);
        fragment.startVideoQuery();
    }

    @Override
    public void queryFailed(String from) {

        fragment.startVideoQuery();

    }
}
