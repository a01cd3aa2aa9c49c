/*
 * Declares two operations: uploading a cover and video pair, and changeAvater.
 */
package com.alibaba.android.luffy.biz.effectcamera.presenter;

public interface IPublishPresenter {
    void ausUploadAnimojiVideo(String cover,String video);

    void changeAvater(String baseDir,String bundleName, String clipName);
}
