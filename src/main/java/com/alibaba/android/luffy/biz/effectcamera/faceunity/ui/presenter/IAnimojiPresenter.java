/*
 * Contract for saving an animoji from its cover, video and type.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.presenter;

public interface IAnimojiPresenter {
    /**
     * 保存animoji
     */
    void replaceAnimoji(String cover, String video, String type);
}
