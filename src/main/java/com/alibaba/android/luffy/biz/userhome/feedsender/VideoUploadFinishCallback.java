/*
 * Finishes a photo-wall video upload by recording the video URL, cover URL, size and data's id
 * through insertUserPic, with picType defaulting to "v".
 */
package com.alibaba.android.luffy.biz.userhome.feedsender;

class VideoUploadFinishCallback implements SenderFeedPresenter.UploadCallback {
    final VideoUploadCallback owner;
    final String coverUrl;

    VideoUploadFinishCallback(VideoUploadCallback owner, String coverUrl) {
        this.owner = owner;
        this.coverUrl = coverUrl;
    }

    @Override
    public void onUploadFinished(boolean success, String url) {
        // A failed upload returns without calling insertUserPic or the view.
        if (!success) {
            return;
        }
        owner.presenter.insertUserPic(url, coverUrl, owner.picType == null ? "v" : owner.picType,
                owner.video.getVideoWidth(), owner.video.getVideoHeight(), owner.data == null ? null :
                owner.data.getUserPicId(), owner.index);
    }

    @Override
    public void onUploadProgress(int progress) {

    }
}
