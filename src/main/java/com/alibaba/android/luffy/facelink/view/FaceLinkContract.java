/*
 * Groups view and presenter contracts for face-link flows: a liveness view, a face-detect
 * presenter, a face-attribute view and a blacklist-check presenter. Both views extend
 * FaceDetectView, so an implementing screen must also supply every FaceDetectView callback; both
 * presenters extend LiveDetectController.
 */
package com.alibaba.android.luffy.facelink.view;

import com.alibaba.android.luffy.base.LiveDetectController;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;

import java.util.List;

public interface FaceLinkContract {

    /**
     * Its showFaceAttribute takes a label list, face id and level, while FaceAttributeView's takes
     * a FaceAttributeBean, so a class implementing both needs both methods.
     */
    public interface LivenessView extends FaceDetectView {

        // 显示活体检测控件
        void showLiveDetectView();

        // 显示通过活体检测
        void showCheckLivenessView();

        // 显示活体检测结果
        void showDetectResult(byte[] jpegData, byte[] textureData, byte[] binocularData);

        // 显示人脸属性
        void showFaceAttribute(List<String> labels, String faceId, int certificationLevel);

        // 显示在线活体检测已开始
        void showLiveBeginOnlineView();

        // 获取人脸ID后展示
        void showIdentifyFaceIdView(boolean isSuc, String uid);

        // 展示印象
        void showImpressionView(String faceId, String userId);

        // 更新人脸信息
        void updateFaceInfoView(String faceUrl);

        // 展示用户提示信息
        void showLiveTips(int type, String errorMsg);

    }

    public interface FaceDetectPresenter extends LiveDetectController {

        /**
         * Parameter order matters: the older face value goes first, then the current one.
         */
        void checkFaceRemake(String oldFaceFromPhoto, String faceFromPhoto);

        // 身份识别
        void identifyFaceId(String faceFromPhoto);

        // 获取印象
        void fetchImpression(String faceId);

        // 从人脸库中搜索人脸
        void searchFaceFromLibrary(String faceFromPhoto, String from, int pageSize);

        // 开始检测人脸
        void startDetectFace(CameraPreview preView);

    }

    public interface FaceAttributeView extends FaceDetectView {

        // 开始获取人脸属性
        void beginGetAttribute();

        // 开始上传人脸图片
        void beginUploadPic();

        // 展示人脸属性
        void showFaceAttribute(FaceAttributeBean bean);

        // 显示黑名单结果
        void showBlackListView(boolean showBlacklist, String data);

    }

    /**
     * Its searchFaceFromLibrary takes a gender, while FaceDetectPresenter's takes a from string
     * and a page size; the two are unrelated methods.
     */
    public interface BlackCheckPresenter extends LiveDetectController {

        /**
         * 检查该用户是否是黑名单用户
         */
        void fetchUserIsBlack(long uid);

        /**
         * 从人脸库中搜索该人脸
         */
        void searchFaceFromLibrary(String faceFromPhoto, String gender);

    }

}
