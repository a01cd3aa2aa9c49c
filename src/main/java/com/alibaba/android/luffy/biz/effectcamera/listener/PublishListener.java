package com.alibaba.android.luffy.biz.effectcamera.listener;

import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;

/**
 * Actions of the publish layer's buttons, handled by the camera.
 */
public interface PublishListener {
    void onContinueClick();

    void onCloseClick();

    void onExitMultiMode(boolean gotoCamera, boolean showLastPicture);

    void onMediaRemoved();

    void onJumpMediaEdit(MediaBean mediaBean);

    void onJumpVideoCut(boolean show);
}
