/*
 * Receives detection results: face boxes with picture size, per-face search results with the crop
 * URL, gender and index, and a whole face list built from a server response.
 */
package com.alibaba.android.luffy.facedetect;

import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

import java.util.List;

public interface FaceDetectionCallback {

    //人脸边框
    void faceRectResult(FaceDetectionReport[] reports, int picWidth, int picHeight);

    //人脸信息
    void userInfoResult(List<UserFaceSearchBean> beans, String url, String gender, int faceIndex);

    /**
     * PictureDetectUtil calls this only from its server path; the bitmap path uses the other two
     * methods.
     */
    void allInfoResult(List<PicScanFaceBean> beanList);
}
