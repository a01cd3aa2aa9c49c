/*
 * Implements FaceLinkContract.BlackCheckPresenter for a face-link screen: a black-list check, a
 * face search, a face comparison, face-attribute reading and photo upload. The network calls use
 * ApiRequestProxy.acquireVO on an RxJava io thread and deliver results on the main thread. On
 * failure they call view.showInitialView with the VO's error code and message, or with two empty
 * strings when no VO came back. The black-list, search and identify calls keep their Subscription
 * so onPause can drop their late results. Attribute reading is not asynchronous: it reads
 * FaceVerifyHelper directly on the caller's thread.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.faceverify.model.AttributeBean;
import com.alibaba.android.luffy.camera2.CameraHelper;
import com.alibaba.android.luffy.facelink.view.FaceLinkContract;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceCompareApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UserFaceSearchApi;
import com.alibaba.android.rainbow_data_remote.api.friend.JudgeUserIsBlackApi;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceCompareVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceSearchVO;
import com.alibaba.android.rainbow_data_remote.model.friend.JudgeUserIsBlackVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FaceLinkSocialPresenter implements FaceLinkContract.BlackCheckPresenter {

    private final String logTag = "FaceLinkSocialPresenter";

    /**
     * When true, startAttributeFormFace skips building and showing the attribute bean.
     */
    private boolean busy = false;

    private Context context;
    private FaceLinkContract.FaceAttributeView view;
    /**
     * Each of these holds only the latest request of its kind; a new call replaces the field
     * without cancelling the previous request.
     */
    private Subscription identifySubscription;
    private Subscription searchSubscription;

    private double longitude; // 经度
    private double latitude; // 纬度
    private String aoiId; // 区域Id

    private Subscription blackSubscription;

    /**
     * The context is the application instance from RBApplication, not anything taken from the
     * view.
     */
    public FaceLinkSocialPresenter(FaceLinkContract.FaceAttributeView viewIn, CameraHelper cameraHelperIn) {
        context = RBApplication.getInstance();
        view = viewIn;
    }

    /**
     * 获取black状态
     */
    @Override
    public void fetchUserIsBlack(final long targetUid) {
        // The target uid is sent as a decimal string. On success the VO's result and the uid, as a
        // string, go to showBlackListView.
        blackSubscription = Observable.just(targetUid)
                .map(new Func1<Long, JudgeUserIsBlackVO>() {
                    @Override
                    public JudgeUserIsBlackVO call(Long targetUid) {
                        Map<String, String> map = new HashMap<>();
                        map.put("targetUid", String.valueOf(targetUid));
                        return ApiRequestProxy.acquireVO(new JudgeUserIsBlackApi(), map, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JudgeUserIsBlackVO>() {
                    @Override
                    public void call(JudgeUserIsBlackVO vo) {
                        if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                            view.showBlackListView(vo.getResult(), String.valueOf(targetUid));
                        } else {
                            if (vo != null) {
                                view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                            } else {
                                view.showInitialView("", "");
                            }
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        if (identifySubscription != null && !identifySubscription.isUnsubscribed()) {
            identifySubscription.unsubscribe();
        }
        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }
        if (blackSubscription != null && !blackSubscription.isUnsubscribed()) {
            blackSubscription.unsubscribe();
        }
    }


    @Override
    public void destroyExecutor() {}

    @Override
    public void initLiveDetect() {}

    @Override
    public void startHumanAction(CameraPreview cameraPreview, AliyunImageInfo aliyunImageInfo) {}

    @Override
    public void startAttributeFormFace(byte[] originalData, int frontWidth, int frontHeight, int degree, int eventIndex, FaceDetectionReport[] originalReport, int selectIndex) {}

    /**
     * 在人脸库中搜索相似的人脸
     *
     * @param faceUrl
     * @param faceBase64 base64编码
     */
    @Override
    public void searchFaceFromLibrary(final String faceUrl, final String faceBase64) {
        // A null or empty faceUrl returns without any view callback.
        if (TextUtils.isEmpty(faceUrl)) {
            return;
        }

        LogUtils.e(logTag, "searchFaceFromLibrary...");

        // Location is read on the calling thread before the request, and the io-thread step then
        // reads these fields.
        longitude = AMapManager.getInstance(context.getApplicationContext()).getLongitude();
        latitude = AMapManager.getInstance(context.getApplicationContext()).getLatitude();
        aoiId = AMapManager.getInstance(context.getApplicationContext()).getAoiID();

        searchSubscription = Observable.just(faceUrl)
                .map(new Func1<String, UserFaceSearchVO>() {
                    @Override
                    public UserFaceSearchVO call(String url) {
                        Map<String, String> paramMap = new HashMap<>();
                        paramMap.put("faceUrl", url);
                        paramMap.put("faceBase64", faceBase64);
                        // Asks for at most 9 matches and sends the current user's uid from
                        // UserManager along with the location.
                        paramMap.put("topCount", String.valueOf(9));
                        paramMap.put("selfUid", UserManager.getInstance().getUid());
                        paramMap.put("lng", String.valueOf(longitude));
                        paramMap.put("lat", String.valueOf(latitude));
                        paramMap.put("aoiId", aoiId);

                        return ApiRequestProxy.acquireVO(new UserFaceSearchApi(), paramMap, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserFaceSearchVO>() {
                    @Override
                    public void call(UserFaceSearchVO userFaceSearchVO) {
                        if (userFaceSearchVO != null && userFaceSearchVO.isBizSuccess() && userFaceSearchVO.isMtopSuccess()) {
                            // The raw response is parsed as a JSON array of UserFaceSearchBean,
                            // and the parsed list goes to showNextView as it is.
                            List<UserFaceSearchBean> dataList = JsonParseUtil.parserJsonArray(UserFaceSearchBean.class, userFaceSearchVO.getResponse());
                            view.showNextView(dataList);
                        } else {
                            if (userFaceSearchVO != null) {
                                view.showInitialView(userFaceSearchVO.getErrorCode(), userFaceSearchVO.getErrorMsg());
                            } else {
                                view.showInitialView("", "");
                            }
                        }
                    }
                });
    }

    /**
     * 分析脸的属性
     *
     * @param frameIndex
     */
    @Override
    public void startAttributeFormFace(int frameIndex) {
        LogUtils.e(logTag, "startAttributeFormFace...");
        // beginGetAttribute is always called first, even when nothing follows because the list is
        // null or busy is set.
        view.beginGetAttribute();
        List<AttributeBean> attributeList = FaceVerifyHelper.getInstance().getFaceAttribute(frameIndex);
        if (attributeList != null && !busy) {
            // 默认
            int age = 18;
            String gender = "male";
            int beauty = 60;
            int glasses = 50;
            String expression = null;
            // A later entry of the same category overwrites an earlier one.
            for (int i = 0; i < attributeList.size(); i++) {
                if ("age".equals(attributeList.get(i).getCategory())) {
                    // The age label must parse as an integer; a label such as "23.5" throws
                    // NumberFormatException out of this method.
                    age = Integer.valueOf(attributeList.get(i).getLabel());
                } else if ("beauty".equals(attributeList.get(i).getCategory())) {
                    // The beauty label is rounded up, so "72.3" becomes 73.
                    beauty = (int) Math.ceil(Double.valueOf(attributeList.get(i).getLabel()));
                } else if ("gender".equals(attributeList.get(i).getCategory())) {
                    gender = attributeList.get(i).getLabel();
                } else if ("emotion".equals(attributeList.get(i).getCategory())) {
                    expression = attributeList.get(i).getLabel();
                } else {
                    // Any category not matched above is treated as glasses and uses its score
                    // rather than its label; a score of 0.876 gives floor(87.6) = 87.
                    glasses = (int) Math.floor(Double.valueOf(attributeList.get(i).getScore()) * 100);
                }
            }

            FaceAttributeBean bean = new FaceAttributeBean();
            bean.setAge(age);
            bean.setBeauty(beauty);
            bean.setGender(gender);
            bean.setEmotion(expression);
            bean.setGlasses(glasses);
            view.showFaceAttribute(bean);
        }
    }

    /**
     * 识人，并通过回调返回验证结果
     *
     * @param faceUrl
     * @param targetFaceId
     * @param faceBase64   base64编码
     */
    @Override
    public void startIdentifyAction(final String faceUrl, final String targetFaceId, final String faceBase64) {
        LogUtils.e(logTag, "startIdentifyAction...");
        // Compares the given face with targetFaceId. On success only the VO's isSame flag reaches
        // the view.
        identifySubscription = Observable.fromCallable(new Callable<FaceCompareVO>() {
            @Override
            public FaceCompareVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("faceUrl", faceUrl);
                map.put("targetFaceId", targetFaceId);
                map.put("faceBase64", faceBase64);
                FaceCompareVO vo = ApiRequestProxy.acquireVO(new FaceCompareApi(), map, null);
                return vo;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FaceCompareVO>() {
                    @Override
                    public void call(FaceCompareVO vo) {
                        if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                            boolean isSame = vo.isSame();
                            view.showIdentifyView(isSame);
                        } else {
                            if (vo != null) {
                                view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                            } else {
                                view.showInitialView("", "");
                            }
                        }
                    }
                });
    }

    /**
     * 上传照片，结果通过界面回调展示
     *
     * @param faceUrl
     */
    @Override
    public void uploadPicture(String faceUrl, final String faceBase64) {
        LogUtils.e(logTag, "uploadPicture...");
        // The view is told the upload has started before doUpload is called.
        view.beginUploadPic();

        // storageType is 1 in develop mode 2 and 2 otherwise, shared by doUpload and the adapter.
        int storageType = RBApplication.getInstance().getDevelopMode() == 2 ? 1 : 2;
        AusUtil.getInstance().doUpload(faceUrl, ".jpeg", storageType, new AusUtil.UploadCBAdapter(storageType) {
            @Override
            public void onCancel(com.uploader.export.IUploaderTask task) {
                super.onCancel(task);
            }

            @Override
            public void onFailure(com.uploader.export.IUploaderTask task, TaskError result) {
                super.onFailure(task, result);
                // A failed upload resets the view with an empty code and message.
                view.showInitialView("", "");
            }

            @Override
            public void onProcessUrl(String remoteUrl) {
                super.onProcessUrl(remoteUrl);

                // Only the remote URL is handed to the view; no search or comparison is started
                // here.
                view.showUploadUrl(remoteUrl);
            }

            @Override
            public void onSuccess(com.uploader.export.IUploaderTask task, com.uploader.export.ITaskResult taskResult) {
                super.onSuccess(task, taskResult);
            }
        });
    }

}
