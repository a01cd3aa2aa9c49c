/*
 * Declares what a live-detection component must offer: setup, starting identify, human-action and
 * face-attribute steps from camera frames or a face index, uploading a picture, pausing, and
 * shutting down its executor.
 */
package com.alibaba.android.luffy.base;

import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

public interface LiveDetectController {

    void initLiveDetect();

    void startIdentifyAction(String actionType,String actionSequence,String actionExtJson);

    void startHumanAction(CameraPreview preview, AliyunImageInfo image);

    void startAttributeFormFace(byte[] bits, int width, int height, int alinnRotate, int alinnColorFmt, FaceDetectionReport[] faceDetectionReports, int len);

     void startAttributeFormFace(int faceIndex);

    void uploadPicture(String s, String moduleInfo);

    void onPause();

    void destroyExecutor();

}
