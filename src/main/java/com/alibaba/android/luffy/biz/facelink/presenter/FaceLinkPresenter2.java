/*
 * Runs a face-driven screen flow. It feeds camera frames to a liveness detector, runs on-device
 * face detection and attribute extraction, and calls several remote APIs, pushing every outcome to
 * a LivenessView. Each remote call is wrapped in an RxJava Observable that does the request on the
 * IO scheduler and delivers it on the Android main thread, and most failures fall back to
 * view.showInitialView. The liveness part needs initLiveDetect, then startDetectFace, after which
 * setImageData forwards frames until a pause, an error or a success sets paused again;
 * destroyExecutor drops the detector and returns to IDLE. activityPath, set by the caller, picks
 * the request that follows a picture upload, and the frame size recorded by startHumanAction is
 * reused for every liveness frame.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.faceverify.model.AttributeBean;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.camera2.AliyunCameraHelper;
import com.alibaba.android.luffy.facelink.view.FaceLinkContract;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.account.OAuthFastLoginApi;
import com.alibaba.android.rainbow_data_remote.api.account.OAuthSiteUidGetApi;
import com.alibaba.android.rainbow_data_remote.api.account.RegisterForReplenishApi;
import com.alibaba.android.rainbow_data_remote.api.account.UnRegisterMessageApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.CheckFaceRemakeApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceCompareForLoginApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceGenTagsApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UserFaceSearchForRegisterApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthFastLoginVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthSiteUidGetVO;
import com.alibaba.android.rainbow_data_remote.model.account.RegisterForReplenishVO;
import com.alibaba.android.rainbow_data_remote.model.account.UnRegisterMessageVO;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.CheckFaceRemakeVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceCompareVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceGenTagsVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceSearchVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.security.biometrics.LivenessAuthService;
import com.alibaba.security.biometrics.face.auth.result.LivenessResult;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Keeps per-screen state shared between the camera callbacks, the liveness callback and the
 * network subscribers, so calls on one instance depend on the order the caller makes them in.
 */
public class FaceLinkPresenter2 implements FaceLinkContract.FaceDetectPresenter {
    private static final String TAG = "FLAccountPresenter";

    private Context context;
    /**
     * Receives every result and error of this presenter; it is never replaced after construction.
     */
    private FaceLinkContract.LivenessView view;
    /**
     * Set only in startHumanAction from plane 0 of the copied frame and reused by setImageData, so
     * until startHumanAction has seen a valid frame the detector is given zero dimensions.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Compared against 13, 12 and 10 in uploadPicture and searchFaceFromLibrary; any other value
     * leaves an upload with no follow-up request.
     */
    private int activityPath;
    //是否暂停活体检测的帧处理
    private boolean paused = true;
    //是否识别到人脸标识
    private volatile boolean frameDetected = false;
    //人脸识别
    private LivenessAuthService livenessDetector;
    private Bundle liveDetectParams;
    /**
     * Read only in startHumanAction, for the camera position and sensor orientation passed to face
     * detection.
     */
    private AliyunCameraHelper cameraProvider;
    //是否进入人脸识别动作线程
    private boolean humanActionEnabled = true;
    // 获取相机镜头图像
    private AliyunImageInfo imageInfo;
    /**
     * Fallback tags used by fetchAttributeFromServer when the tag response is empty.
     */
    private static final String DEFAULT_LABEL_FIRST = "高颜值";
    private static final String DEFAULT_LABEL_SECOND = "天然萌";
    //经纬度
    private double longitude;
    private double latitude;
    /**
     * Refreshed together with the coordinates on each searchFaceFromLibrary call and read by its
     * background request.
     */
    private String aoiId;

    //本地图片上传URL
    boolean firstUploadDone = false;
    boolean secondUploadDone = false;
    String firstImageUrl;
    String secondImageUrl;

    /**
     * IDLE means no detector, INIT is set by initLiveDetect, DETECT by startDetectFace;
     * setImageData forwards frames only in DETECT.
     */
    enum LiveState {
        IDLE,
        INIT,
        DETECT,
    }

    private LiveState liveState = LiveState.IDLE;

    /**
     * The context is the application instance, used for location lookups, the device id header and
     * string resources.
     */
    public FaceLinkPresenter2(FaceLinkContract.LivenessView view,
                              AliyunCameraHelper cameraProvider) {
        context = RBApplication.getInstance();
        this.view = view;
        this.cameraProvider = cameraProvider;
    }

    /**
     * 快速登录
     */
    private void fastLogin(final String accessToken) {
        LogUtils.error(TAG, "fastLogin...");
        Observable.just(accessToken)
                .map(new Func1<String, OAuthFastLoginVO>() {
                    @Override
                    public OAuthFastLoginVO call(String accessToken) {
                        Map<String, String> postData = new HashMap<>();
                        postData.put("accessToken", accessToken);
                        Map<String, String> headers = new HashMap<>();
                        try {
                            // UTF-8 is a charset every Java runtime must support, so the catch is
                            // not expected to run; if it did, the request would go out without
                            // this header.
                            headers.put("accsDeviceId", URLEncoder.encode(com.ut.device.UTDevice.getUtdid(context), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return ApiRequestProxy.acquireVO(new OAuthFastLoginApi(), postData, headers);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((OAuthFastLoginVO vo) -> {
                    // A null VO reports empty code and message; a failed VO passes its own code
                    // and message through.
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        if (vo != null) {
                            view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                        } else {
                            view.showInitialView("", "");
                        }
                    } else {
                        // On success the VO's error code is still handed to the view together with
                        // the true flag.
                        view.showIdentifyFaceIdView(true, vo.getErrorCode());
                    }
                });
    }

    /**
     * 上传图片
     */
    @Override
    public void uploadPicture(final String imagePath, final String imageData) {
        LogUtils.error(TAG, "uploadPicture...");
        // Type 2 is the default and becomes 1 only when the develop mode equals 2; checkFaceRemake
        // uses the same rule.
        int uploadType = 2;
        if (RBApplication.getInstance().getDevelopMode() == 2) {
            uploadType = 1;
        }

        AusUtil.getInstance().doUpload(imagePath, ".jpeg", uploadType, new AusUtil.UploadCBAdapter(uploadType) {
            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                view.showUploadUrl(url);
                // Routes on activityPath: 13 compares the uploaded face with the current user's
                // face id, while 12 or 10 start a library search with retry count 0.
                if (activityPath == 13) {
                    startIdentifyAction(url, UserManager.getInstance().getFaceId(), imageData);
                } else if (activityPath == 12
                        || activityPath == 10) {
                    searchFaceFromLibrary(url, imageData, 0);
                }
            }

            @Override
            public void onFailure(IUploaderTask request, TaskError response) {
                super.onFailure(request, response);
                // Any upload failure resets the view with empty code and message.
                view.showInitialView("", "");
            }
        });
    }

    /**
     * 启动人脸对比动作
     */
    @Override
    public void startIdentifyAction(final String faceUrl, final String targetFaceId, final String faceData) {
        LogUtils.error(TAG, "startIdentifyAction...");
        // fromCallable defers the request until subscription, so it runs on the IO thread rather
        // than the caller's.
        Observable.fromCallable(new Callable<FaceCompareVO>() {
            @Override
            public FaceCompareVO call() {
                Map<String, String> postData = new HashMap<>();
                postData.put("faceUrl", faceUrl);
                postData.put("targetFaceId", targetFaceId);
                postData.put("faceBase64", faceData);
                return ApiRequestProxy.acquireVO(new FaceCompareForLoginApi(), postData, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((FaceCompareVO vo) -> {
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        if (vo != null) {
                            view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                        } else {
                            view.showInitialView("", "");
                        }
                    } else {
                        // isSame is the only field of a successful compare the view receives.
                        boolean ret = vo.isSame();
                        view.showIdentifyView(ret);
                    }
                });
    }

    /**
     * 搜索人脸库
     */
    @Override
    public void searchFaceFromLibrary(final String faceUrl, final String faceData, int count) {
        LogUtils.error(TAG, "searchFaceFromLibrary...");
        // An empty URL returns without calling the view, so the screen stays as it was.
        if (TextUtils.isEmpty(faceUrl)) {
            return;
        }
        // Location is read on the calling thread into fields that the IO-thread request reads
        // afterwards.
        longitude = AMapManager.getInstance(context.getApplicationContext()).getLongitude();
        latitude = AMapManager.getInstance(context.getApplicationContext()).getLatitude();
        aoiId = AMapManager.getInstance(context.getApplicationContext()).getAoiID();
        Observable.just(faceUrl)
                .map(new Func1<String, UserFaceSearchVO>() {
                    @Override
                    public UserFaceSearchVO call(String s) {
                        Map<String, String> postData = new HashMap<>();
                        // selfUid is sent only when a user id is present; every other field is
                        // always put, even when null.
                        if (!TextUtils.isEmpty(UserManager.getInstance().getUid())) {
                            postData.put("selfUid", UserManager.getInstance().getUid());
                        }
                        postData.put("faceUrl", faceUrl);
                        postData.put("faceBase64", faceData);
                        postData.put("lng", String.valueOf(longitude));
                        postData.put("lat", String.valueOf(latitude));
                        postData.put("aoiId", aoiId);
                        postData.put("inviteCode", InviteCodeManager.getInstance().getInviteCode());
                        return ApiRequestProxy.acquireVO(new UserFaceSearchForRegisterApi(), postData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((UserFaceSearchVO vo) -> {
                    // On success the raw response is parsed as a JSON array of UserFaceSearchBean
                    // and handed over as the next view's data.
                    if (BaseVO.isVOSuccess(vo)) {
                        List<UserFaceSearchBean> list = JsonParseUtil.parserJsonArray(UserFaceSearchBean.class, vo.getResponse());
                        view.showNextView(list);
                    } else if (vo != null && BaseVO.isServerBizErrorCode(vo.getErrorCode())) {
                        view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                    } else {
                        // Only path 10 retries: a first failure (count 0) calls again with count
                        // 1, and a second failure shows the initial view with empty codes; other
                        // paths report at once.
                        if (activityPath == 10) {
                            if (count == 0) {
                                LogUtils.error(TAG, "searchFaceFromLibrary retry");
                                searchFaceFromLibrary(faceUrl, faceData, 1);
                            } else {
                                view.showInitialView("", "");
                            }
                        } else {
                            String errorCode = vo == null ? "" : vo.getErrorCode();
                            String errorMsg = vo == null ? "" : vo.getErrorMsg();
                            view.showInitialView(errorCode, errorMsg);
                        }
                    }
                });
    }

    public void setActivityPath(int path) {
        activityPath = path;
    }

    /**
     * Reopens the one-shot gate that startHumanAction closes on entry.
     */
    public void setHumanActionEnable(boolean enable) {
        this.humanActionEnabled = enable;
    }

    /**
     * Forwards a live frame to the detector only while not paused, in DETECT state, with a
     * detector present; the size passed is the one recorded by startHumanAction, not the size of
     * info.
     */
    public void setImageData(AliyunImageInfo info) {
        if (paused) {
            return;
        }
        if (info != null && liveState == LiveState.DETECT && livenessDetector != null) {
            byte[] nv21 = ImageUtil.getNV21FormatData(info);
            // A frame that cannot be converted to NV21 is dropped without telling the view.
            if (nv21 == null) {
                return;
            }
            livenessDetector.process(nv21, previewWidth, previewHeight);
        }
        if (paused) {
        }
    }

    @Override
    public synchronized void startDetectFace(CameraPreview mPreview) {
        LogUtils.error(TAG, "startDetectFace liveState = " + liveState);
        // 启动活体
        if (livenessDetector == null || liveState == LiveState.IDLE) {
            return;
        }
        livenessDetector.startDetect();
        liveState = LiveState.DETECT;
        view.hideLiveDetectView();
        // Clearing frameDetected lets onFrameDetected notify the view again for this session, and
        // clearing paused opens setImageData.
        frameDetected = false;
        paused = false;
    }

    @Override
    public void startHumanAction(CameraPreview mPreview, AliyunImageInfo imageData) {
        // One-shot gate: the flag is cleared right after this check, so repeated frames trigger at
        // most one detection until setHumanActionEnable(true) is called.
        if (!humanActionEnabled) {
            return;
        }

        LogUtils.info(TAG, "startHumanAction...");
        humanActionEnabled = false;

        // 获取相机镜头图像

        imageInfo = ImageUtil.copyAliyunImageInfo(imageData);
        // A missing copy or plane array ends the attempt with the no-face view, and the gate stays
        // closed.
        if (imageInfo == null || imageInfo.plane == null) {
            view.showNoFaceView();
            return;

        }
        // The frame size is stored in fields because setImageData later passes the same size to
        // the liveness detector.
        previewWidth = imageInfo.plane[0].width;
        previewHeight = imageInfo.plane[0].height;
        int stride = imageInfo.plane[0].stride;

        // Detection runs on a single-thread pool, so the view callbacks inside this task run on
        // that worker thread, not the main thread; the task reads the imageInfo field, not a
        // local.
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            byte[] nv21 = ImageUtil.getNV21FormatData(imageInfo);
            if (nv21 == null || nv21.length == 0) {
                view.showNoFaceView();
                return;
            }

            FaceDetectionReport[] faceDetectionReport;
            // The camera counts as front-facing when the provider reports position 1; this flag
            // affects both angles and the detection call.
            boolean isFrontCamera = (1 == cameraProvider.getCameraPosition());
            // The input angle is derived from the sensor orientation and the facing; the output
            // angle is derived from the facing alone.
            int orientation = FaceVerifyHelper.getInstance().getInputAngle(
                    cameraProvider.getCameraInfo().getOrientation(),
                    1,
                    isFrontCamera);

            int headPose = FaceVerifyHelper.getInstance().getOutputAngle(
                    1,
                    isFrontCamera);

            faceDetectionReport = FaceVerifyHelper.getInstance().faceDetect(
                    nv21, previewWidth, previewHeight, stride,
                    1,
                    orientation, headPose, isFrontCamera);

            // A null or empty report array counts as no face; otherwise the NV21 buffer and the
            // reports go to the track view.
            if (faceDetectionReport == null || faceDetectionReport.length <= 0) {
                view.showNoFaceView();
            } else {
                view.showTrackView(nv21, faceDetectionReport);
            }
        });
    }

    /**
     * 启动人脸属性检测
     */
    @Override
    public void startAttributeFormFace(byte[] nv21, int cameraFacing, int inWidth,
                                       int inHeight, int stride, FaceDetectionReport[] reportArray,
                                       int reportIndex) {
        LogUtils.error(TAG, "startAttributeFormFace...");
        final List<AttributeBean> rspAttributeBeanList = FaceVerifyHelper.getInstance().faceAttributeDetect(
                nv21, cameraFacing, inWidth, inHeight, stride, reportArray, reportIndex);

        if (rspAttributeBeanList != null) {
            // Defaults stand when a category is absent: age 18, beauty 60, gender male, no
            // emotion, glasses 50.
            int age = 18;
            int beauty = 60;
            String gender = "male";
            String emotion = null;
            int glasses = 50;
            // A later entry of the same category overwrites an earlier one, and any category other
            // than the four named falls into the glasses branch.
            for (int i = 0; i < rspAttributeBeanList.size(); i++) {
                if ("age".equals(rspAttributeBeanList.get(i).getCategory())) {
                    // The age label must be an integer string, or NumberFormatException leaves
                    // this method before any view call.
                    age = Integer.valueOf(rspAttributeBeanList.get(i).getLabel());
                } else if ("beauty".equals(rspAttributeBeanList.get(i).getCategory())) {
                    // Beauty is rounded up, so a label of 72.3 becomes 73.
                    beauty = (int) Math.ceil(Double.valueOf(rspAttributeBeanList.get(i).getLabel()));
                } else if ("gender".equals(rspAttributeBeanList.get(i).getCategory())) {
                    gender = rspAttributeBeanList.get(i).getLabel();
                } else if ("emotion".equals(rspAttributeBeanList.get(i).getCategory())) {
                    emotion = rspAttributeBeanList.get(i).getLabel();
                } else {
                    // The score is scaled to a percentage and rounded down, so a score of 0.876
                    // gives 87.
                    glasses = (int) Math.floor(Double.valueOf(rspAttributeBeanList.get(i).getScore()) * 100);
                }
            }
            FaceAttributeBean faceAttributeBean = new FaceAttributeBean();
            faceAttributeBean.setAge(age);
            faceAttributeBean.setBeauty(beauty);
            faceAttributeBean.setGender(gender);
            faceAttributeBean.setEmotion(emotion);
            faceAttributeBean.setGlasses(glasses);

            fetchAttributeFromServer(faceAttributeBean);
        } else {
            // A null attribute list resets the view with empty codes.
            view.showInitialView("", "");
        }
    }

    /**
     * 启动人脸属性检测
     */
    @Override
    public void startAttributeFormFace(int surfaceWidth) {
        LogUtils.error(TAG, "startAttributeFormFace...");
        final List<AttributeBean> rspAttributeBeanList = FaceVerifyHelper.getInstance().getFaceAttribute(
                surfaceWidth);

        if (rspAttributeBeanList != null) {
            int age = 18;
            int beauty = 60;
            String gender = "male";
            String emotion = null;
            int glasses = 50;
            for (int i = 0; i < rspAttributeBeanList.size(); i++) {
                if ("age".equals(rspAttributeBeanList.get(i).getCategory())) {
                    age = Integer.valueOf(rspAttributeBeanList.get(i).getLabel());
                } else if ("beauty".equals(rspAttributeBeanList.get(i).getCategory())) {
                    beauty = (int) Math.ceil(Double.valueOf(rspAttributeBeanList.get(i).getLabel()));
                } else if ("gender".equals(rspAttributeBeanList.get(i).getCategory())) {
                    gender = rspAttributeBeanList.get(i).getLabel();
                } else if ("emotion".equals(rspAttributeBeanList.get(i).getCategory())) {
                    emotion = rspAttributeBeanList.get(i).getLabel();
                } else {
                    // Any unlisted category sets glasses from its score times 100, rounded down.
                    glasses = (int) Math.floor(Double.valueOf(rspAttributeBeanList.get(i).getScore()) * 100);
                }
            }
            FaceAttributeBean faceAttributeBean = new FaceAttributeBean();
            faceAttributeBean.setAge(age);
            faceAttributeBean.setBeauty(beauty);
            faceAttributeBean.setGender(gender);
            faceAttributeBean.setEmotion(emotion);
            faceAttributeBean.setGlasses(glasses);

            fetchAttributeFromServer(faceAttributeBean);
        } else {
            view.showInitialView("", "");
        }
    }

    @Override
    public void destroyExecutor() {
        if (livenessDetector != null) {
            LogUtils.error(TAG, "destroyExecutor");
            livenessDetector.dismiss();
            livenessDetector.setAuthCallback(null);
            livenessDetector = null;
            liveState = LiveState.IDLE;
        }
    }

    @Override
    public void initLiveDetect() {
        liveDetectParams = new Bundle();

        // Action count 0 is set alongside the occlusion and recap options below.
        liveDetectParams.putInt("KEY_ACTION_COUNT", 0);

        // 开启遮挡检测
        liveDetectParams.putBoolean("detectOcclusion", true);

        // 是否检测攻击
        liveDetectParams.putBoolean("enableRecap", true);

        // 攻击检测模式
        liveDetectParams.putInt("recapMode", 1);

        // 攻击检测阈值
        liveDetectParams.putFloat("recapThreshold", 40.f);

        // 设置返回的图片数量
        liveDetectParams.putInt("imageCount", 3);

        // 人眼之间的距离的最大值
        liveDetectParams.putFloat("maxEyeDis", 0.3f);

        // Face的区域
        liveDetectParams.putFloat("validFaceRegionTop", 0.1f);
        // The four region fractions are 0.1 and 0.9 on each axis, bounding the central part of the
        // frame.
        liveDetectParams.putFloat("validFaceRegionBottom", 0.9f);
        liveDetectParams.putFloat("validFaceRegionLeft", 0.1f);
        liveDetectParams.putFloat("validFaceRegionRight", 0.9f);

        // The detector is bound to the application instance and reports to livenessCallback.
        livenessDetector = new LivenessAuthService(RBApplication.getInstance());
        livenessDetector.init(liveDetectParams, livenessCallback);
        liveState = LiveState.INIT;
    }

    /**
     * Receives detector events and turns them into view updates and pause changes.
     */
    private LivenessAuthService.AuthCallback livenessCallback = new LivenessAuthService.AuthCallback() {

        @Override
        public void onTip(LivenessAuthService sdk, int code, String msg) {
            LogUtils.debug("liveDetect", "i = " + code + " s = " + msg);
            view.showLiveTips(code, msg);
        }

        @Override
        public void onError(LivenessAuthService sdk, int code, Bundle bundle) {
            // The result is read only for logging; any failure while reading it is logged and
            // swallowed, so the pause and view update below always run.
            try {
                LivenessResult result = (LivenessResult) bundle.getSerializable("K_RESULT_DATA");

                LogUtils.error(TAG, "[onError]: " + code + "/" + result);

            } catch (Throwable e) {
                LogUtils.error(TAG, e.getMessage());

                e.printStackTrace();
            }

            // Pausing stops setImageData while liveState stays DETECT, so startDetectFace can
            // restart the session.
            paused = true;

            view.showLiveDetectView();
        }

        @Override
        public void onMessage(LivenessAuthService sdk, String msg, Bundle bundle) {

        }

        @Override
        public void doRecord(Bundle bundle) {

        }

        @Override
        public void onFrameDetected(LivenessAuthService sdk, DetectFrame frame) {
            // frameDetected is volatile and reset by startDetectFace, so the begin view is shown
            // once per session on the first detected frame.
            if (!frameDetected) {
                frameDetected = true;
                view.showLiveBeginOnlineView();
            }
        }

        @Override
        public void onSuccess(LivenessAuthService sdk, Bundle bundle) {
            // Paused is set first, so no more frames reach the detector while the result is
            // decoded.
            paused = true;
            try {
                LivenessResult result = (LivenessResult) bundle.getSerializable("K_RESULT_DATA");
                // The same value k is passed with each of the three encoded images to
                // decodeLiveImage.
                String k = result.getK();
                // 多张图片的加密后base64
                String iq = result.getQi().getP();
                String il = result.getLi().getP();
                String ig = result.getGi().getP();

                byte[] decodeQi = RainbowFileUtil.decodeLiveImage(iq, k);
                byte[] decodeLi = RainbowFileUtil.decodeLiveImage(il, k);
                byte[] decodeGi = RainbowFileUtil.decodeLiveImage(ig, k);

                // The view gets the images only when the first one decodes to a non-empty array;
                // the other two are passed as returned, even if null or empty.
                if (decodeQi != null && decodeQi.length != 0) {
                    view.showDetectResult(decodeQi, decodeLi, decodeGi);
                    view.hideTrackView();
                }
            } catch (Throwable e) {
                LogUtils.error(TAG, e.getMessage());

                e.printStackTrace();
            }
        }
    };

    /**
     * 请求获取属性
     */
    private void fetchAttributeFromServer(final FaceAttributeBean bean) {
        LogUtils.error(TAG, "getAttributeFromServer...");
        if (bean == null) {
            return;
        }
        Observable.fromCallable(new Callable<FaceGenTagsVO>() {
            @Override
            public FaceGenTagsVO call() {
                Map<String, String> postData = new HashMap<>();
                postData.put("age", String.valueOf(bean.getAge()));
                postData.put("gender", bean.getGender());
                postData.put("beauty", String.valueOf(bean.getBeauty()));
                postData.put("glasses", String.valueOf(bean.getGlasses()));
                return ApiRequestProxy.acquireVO(new FaceGenTagsApi(), postData, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((FaceGenTagsVO vo) -> {
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        List<String> result = new ArrayList<>();
                        String results = vo.getResult();
                        // A non-empty result is parsed as a JSON array of strings; an empty one is
                        // replaced by the two default labels.
                        if (!TextUtils.isEmpty(results)) {
                            result = JsonParseUtil.parserJsonArray(String.class, results);
                        } else {
                            result.add(DEFAULT_LABEL_FIRST);
                            result.add(DEFAULT_LABEL_SECOND);
                        }
                        // The formatted beauty text is inserted at index 0 and the emotion
                        // (possibly null) at index 1, ahead of the tags: with beauty 73 and no
                        // tags the list is the beauty text, the emotion, then the two defaults.
                        result.add(0, String.format(context.getResources().getString(R.string.face_detect_beauty_text), bean.getBeauty()));
                        result.add(1, bean.getEmotion());
                        view.showFaceAttribute(result, bean.getGender(), bean.getBeauty());
                    } else {
                        // A null VO reports empty strings, a failed VO its own code and message.
                        if (vo != null) {
                            view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                        } else {
                            view.showInitialView("", "");
                        }
                    }
                });
    }

    /**
     * 获取印象信息
     */
    @Override
    public void fetchImpression(final String fuid) {
        LogUtils.error(TAG, "fetchImpression...");
        // The face id is sent as faceId and echoed back to the view with the returned message.
        Observable.just(fuid)
                .map(new Func1<String, UnRegisterMessageVO>() {
                    @Override
                    public UnRegisterMessageVO call(String fuid) {
                        Map<String, String> postData = new HashMap<>();
                        postData.put("faceId", fuid);
                        return ApiRequestProxy.acquireVO(new UnRegisterMessageApi(), postData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((UnRegisterMessageVO vo) -> {
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        if (vo != null) {
                            view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                        } else {
                            view.showInitialView("", "");
                        }
                    } else {
                        String msg = vo.getResult();
                        view.showImpressionView(msg, fuid);
                    }
                });
    }

    /**
     * 大脸认证fuid是否是当前用户
     */
    @Override
    public void identifyFaceId(final String accessToken) {
        // Asks the server which face id the token belongs to, using the fixed site value face,
        // then logs in only when it matches the local user.
        LogUtils.error(TAG, "identifyFaceId...");
        Observable.just(accessToken)
                .map(new Func1<String, OAuthSiteUidGetVO>() {
                    @Override
                    public OAuthSiteUidGetVO call(String accessToken) {
                        Map<String, String> postData = new HashMap<>();
                        postData.put("accessToken", accessToken);
                        postData.put("site", "face");
                        return ApiRequestProxy.acquireVO(new OAuthSiteUidGetApi(), postData, null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((OAuthSiteUidGetVO vo) -> {
                    if (vo == null || !vo.isMtopSuccess() || !vo.isBizSuccess()) {
                        if (vo != null) {
                            view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                        } else {
                            view.showInitialView("", "");
                        }
                    } else {
                        String fuid = vo.getFaceId();
                        //成功并且是本地用户的大脸
                        boolean success = !TextUtils.isEmpty(fuid) && fuid.equals(UserManager.getInstance().getFaceId());
                        if (success) {
                            fastLogin(accessToken);
                        } else {
                            view.showIdentifyFaceIdView(false, vo.getErrorCode());
                        }
                    }
                });
    }

    /**
     * 补充用户信息
     */
    public void updateFaceInfo(final List<String> list, int count) {
        LogUtils.error(TAG, "updateFaceInfo = " + list);

        if (list == null || list.size() <= 0) {
            return;
        }
        Observable.fromCallable(new Callable<RegisterForReplenishVO>() {
            @Override
            public RegisterForReplenishVO call() {
                Map<String, String> postData = new HashMap<>();
                postData.put("avatar", list.get(0));
                postData.put("name", list.get(1));
                postData.put("gender", list.get(2));
                postData.put("birthday", list.get(3));
                postData.put("brief", list.get(4));
                postData.put("emotion", list.get(5));
                postData.put("labels", list.get(6));
                postData.put("faceUrl", list.get(7));
                postData.put("faceId", list.get(8));
                return ApiRequestProxy.acquireVO(new RegisterForReplenishApi(), postData, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((RegisterForReplenishVO vo) -> {
                    // On success only the returned face id is passed to the view.
                    if (BaseVO.isVOSuccess(vo)) {
                        view.updateFaceInfoView(vo.getFaceId());
                    } else if (vo != null && BaseVO.isServerBizErrorCode((vo.getErrorCode()))) {
                        view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                    } else {
                        // Other failures retry once with count 1; a second failure passes null
                        // codes, unlike the empty strings used elsewhere in this presenter.
                        if (count == 0) {
                            updateFaceInfo(list, 1);
                        } else {
                            view.showInitialView(vo != null ? vo.getErrorCode() : null, vo != null ? vo.getErrorMsg() : null);
                        }
                    }
                });
    }


    //上传两张图片后检查人脸
    @Override
    public void checkFaceRemake(String localImage, String refImage) {
        if (!TextUtils.isEmpty(localImage) && !TextUtils.isEmpty(refImage)) {
            LogUtils.error(TAG, "checkFaceRemake...");
            firstUploadDone = false;
            secondUploadDone = false;
            int uploadType = 2;
            if (RBApplication.getInstance().getDevelopMode() == 2) {
                uploadType = 1;
            }

            AusUtil.getInstance().doUpload(localImage, ".jpeg", uploadType, new AusUtil.UploadCBAdapter(uploadType) {
                @Override
                public void onProcessUrl(String url) {
                    super.onProcessUrl(url);
                    // The URL is stored before the flag so the other callback, if it finishes
                    // second, reads it from firstImageUrl.
                    firstImageUrl = url;
                    firstUploadDone = true;

                    if (firstUploadDone && secondUploadDone) {
                        // Flags are cleared before the check is started so this pair cannot
                        // trigger it a second time.
                        firstUploadDone = false;
                        secondUploadDone = false;
                        checkFaceRemakeAfterUpload(url, secondImageUrl, 0);
                    }
                }

                @Override
                public void onFailure(IUploaderTask request, TaskError response) {
                    super.onFailure(request, response);
                    // A failed upload resets the view; its flag stays false, so the check never
                    // runs for this pair.
                    view.showInitialView("", "");
                }
            });

            AusUtil.getInstance().doUpload(refImage, ".jpeg", uploadType, new AusUtil.UploadCBAdapter(uploadType) {
                @Override
                public void onProcessUrl(String url) {
                    super.onProcessUrl(url);
                    // Mirrors the first callback: stores its URL for the other side, sets its flag
                    // and starts the check if it finishes second.
                    secondImageUrl = url;
                    secondUploadDone = true;

                    if (firstUploadDone && secondUploadDone) {
                        firstUploadDone = false;
                        secondUploadDone = false;
                        checkFaceRemakeAfterUpload(firstImageUrl, url, 0);
                    }
                }

                @Override
                public void onFailure(IUploaderTask request, TaskError response) {
                    super.onFailure(request, response);
                    view.showInitialView("", "");
                }
            });
        }
    }

    /**
     * Sends the two uploaded URLs for a remake check, retrying once on a failure that is not a
     * server business error.
     */
    private void checkFaceRemakeAfterUpload(final String localImage, final String refImage, int count) {
        LogUtils.error(TAG, "checkFaceRemakeAfterUpload...");
        Observable.fromCallable(new Callable<CheckFaceRemakeVO>() {
            @Override
            public CheckFaceRemakeVO call() {
                Map<String, String> postData = new HashMap<>();
                postData.put("localImage", localImage);
                postData.put("refImage", refImage);
                return ApiRequestProxy.acquireVO(new CheckFaceRemakeApi(), postData, null);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((CheckFaceRemakeVO vo) -> {
                    if (BaseVO.isVOSuccess(vo)) {
                        // A remake result leads to the check-liveness view; otherwise the
                        // live-detect view is shown.
                        if (vo.isRemake()) {
                            view.showCheckLivenessView();
                        } else {
                            view.showLiveDetectView();
                        }
                    } else if (vo != null && BaseVO.isServerBizErrorCode((vo.getErrorCode()))) {
                        view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                    } else {
                        // Count 0 retries with count 1; a second failure shows the initial view
                        // with empty codes.
                        if (count == 0) {
                            LogUtils.error(TAG, "checkFaceRemakeAfterUpload retry");
                            checkFaceRemakeAfterUpload(localImage, refImage, 1);
                        } else {
                            view.showInitialView("", "");
                        }
                    }
                });
    }

    /**
     * 暂停检测
     */
    @Override
    public void onPause() {
        paused = true;
    }
}
