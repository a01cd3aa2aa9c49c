/*
 * Runs the second stage of a photo-wall video upload: when the cover image upload finishes, it
 * uploads the video through the presenter with a VideoUploadFinishCallback holding the cover URL.
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;

class VideoUploadCallback implements SenderFeedPresenter.UploadCallback {
    final SenderFeedPresenter presenter;
    final VideoContent video;
    final String picType;
    final MediaData data;
    final int index;

    VideoUploadCallback(SenderFeedPresenter presenter, VideoContent video, String picType, MediaData data, int index) {
        this.presenter = presenter;
        this.video = video;
        this.picType = picType;
        this.data = data;
        this.index = index;
    }

    @Override
    public void onUploadFinished(boolean success, String coverUrl) {
        // A failed cover is passed on as a failure, so no video upload starts.
        if (!success) {
            new VideoUploadFinishCallback(this, coverUrl).onUploadFinished(false, null);
            return;
        }
        presenter.uploadVideo(video.getVideoURL(), new VideoUploadFinishCallback(this, coverUrl));
    }

    @Override
    public void onUploadProgress(int progress) {

    }
}
