/*
 * View callback reporting whether an animoji save succeeded, with the returned bean.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter;

import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;

public interface IAnimojiView {
    void replaceAnimoji(boolean success, PhotoWallMediaBean bgImgBean);
}
