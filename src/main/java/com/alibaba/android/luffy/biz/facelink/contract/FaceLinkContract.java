/*
 * Groups the presenter and view interfaces for two face flows, each extending the shared
 * BasePresenter or BaseView. The register pair starts tracking or detection on a CameraPreview and
 * reports liveness, face attributes, whether a face id already exists, and impressions. The
 * add-friend pair starts tracking, checks a user's block status by uid, and reports the upload,
 * attribute and blacklist steps.
 */
package com.alibaba.android.luffy.biz.facelink.contract;

import com.alibaba.android.luffy.base.BasePresenter;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.util.List;

public interface FaceLinkContract {

    interface RegisterPresenter extends BasePresenter{
        void startHumanAction(CameraPreview surface);
        void identifyFaceId(String imageUrl);
        void fetchImpression(String registerId);
        /**
         * Takes the liveness SDK's Size type, not Camera.Size, alongside the preview.
         */
        void startDetectFace(Size size,CameraPreview surface);
    }

    interface RegisterView extends BaseView{
        void showLiveDetectView(ResultCode resultCode);
        void showLiveBeginOnlineView();
        void showFaceAttribute(List<String> attributeList,String attributeTagsString,int similarCount);
        void showIdentifyFaceIdView(boolean isExistFace, String registerId);
        void showImpressionView(String impression, String registerId);
    }

    interface AddFriendPresenter extends BasePresenter{
        void startHumanAction(CameraPreview surface);
        void fetchUserIsBlack(long userUid);
    }

    interface AddFriendView extends BaseView{
        void beginUploadPic();
        void beginGetAttribute();
        void showBlackListView(boolean isBlock,String mobile);
        void showFaceAttribute(FaceAttributeBean attributeBean);
    }
}
