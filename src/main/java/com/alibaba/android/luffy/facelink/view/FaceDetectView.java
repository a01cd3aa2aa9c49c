/*
 * Callbacks a face-detection screen implements for its initial, no-face, next-results and
 * identification states, for showing the tracking view from a byte array with FaceDetectionReport
 * entries and hiding it, for hiding live detection, and for an uploaded image URL.
 */
package com.alibaba.android.luffy.facelink.view;

import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

import java.util.List;

public interface FaceDetectView {

    // 显示初始化界面
    void showInitialView(String name, String jobTitle);

    // 显示无人脸界面
    void showNoFaceView();

    // 显示下一个界面
    void showNextView(List<UserFaceSearchBean> searches);

    // 展示身份识别界面
    void showIdentifyView(boolean hasFaceId);

    // 显示人脸跟踪界面
    void showTrackView(byte[] data, FaceDetectionReport[] reports);

    // 隐藏人脸跟踪界面
    void hideTrackView();

    // 隐藏活体检测界面
    void hideLiveDetectView();

    // 展示上传后的图片地址
    void showUploadUrl(String url);
}
