/*
 * Feeds video query results into ChattingPictureFragment. Each page and the final merged list are
 * appended to the list. Once queriedVideos reaches 50 or more, the video query is stopped and the
 * buffer is cleared. A failed query does nothing, which ends loading.
 */
package com.alibaba.android.luffy.biz.chat;

import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;

import java.util.ArrayList;

class VideoQueryCallback implements ImageResolveCallback {

    final ChattingPictureFragment fragment;

    VideoQueryCallback(ChattingPictureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageResolved(String from, ArrayList<ImageBean> pageList, int totalPages) {

        fragment.queriedVideos.addAll(pageList);

        if(fragment.queriedVideos.size() >= 50) {
            fragment.videoQuery.stop();
            fragment.queriedVideos.clear();
        }

        fragment.appendQueriedMedia(pageList);
    }

    @Override
    public void onResolveFinished(String from, ArrayList<ImageBean> mergedList) {

        fragment.appendQueriedMedia(mergedList);
    }

    @Override
    public void queryFailed(String from) {
    }
}
