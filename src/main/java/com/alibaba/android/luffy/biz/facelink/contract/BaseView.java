/*
 * Callbacks a face detection screen implements: liveness hints with a FaceOcclusion value and a
 * light index, a detection ResultCode with best image, list and Rect, UserFaceSearchBean matches,
 * STMobile106 landmarks with their frame bytes, and paired show and hide calls for the track and
 * liveness overlays.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

import android.graphics.Rect;

import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;
import com.sensetime.stmobile.model.STMobile106;

import java.util.List;

public interface BaseView {
    void showLiveTips(int index,FaceOcclusion occlusion,int lightIndex);
    void showDetectResult(ResultCode resultCode,String bestImage,List list,Rect rect);
    void showNextView(List<UserFaceSearchBean> list);
    void showNoFaceView();
    void showInitialView(String message);
    void showUploadUrl(String url);
    void showIdentifyView(boolean isIdentify);
    void showTrackView(byte[] data, STMobile106[] STMobi106);
    void hideTrackView();
    void hideLiveDetectView();
}
