/*
 * Drives the face-link camera flow and its network requests for a
 * FaceLinkContract.FaceAttributeView. A frame given to startHumanAction is copied, converted to
 * NV21 on a single pool thread, run through face detection and filtering, and moves status to
 * TRACK; while status is TRACK or UPLOAD, startAttributeFormFace reports face attributes and
 * uploadPicture uploads a photo and passes its URL on. Blacklist check, library search and face
 * comparison each run through RxJava on an io thread and report to the view on the main thread.
 * The volatile status and humanActionEnabled flags are shared across camera, worker and upload
 * callback threads.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraAccelerometer;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraParamsManager;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.faceverify.model.AttributeBean;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.facelink.view.FaceLinkContract;
import com.alibaba.android.luffy.face.FaceRectDrawer;
import com.alibaba.android.luffy.face.ScanFilterConfig;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceCompareApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UserFaceSearchApi;
import com.alibaba.android.rainbow_data_remote.api.friend.JudgeUserIsBlackApi;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceCompareVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceSearchVO;
import com.alibaba.android.rainbow_data_remote.model.friend.JudgeUserIsBlackVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.aliyun.preview.camera.AliyunCameraInfo;
import com.aliyun.preview.camera.AliyunImageInfo;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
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

/**
 * 功能描述：faceLinkPresenter
 * 1、判断是否黑名单
 * 2、获取人脸属性
 * 3、人脸检测与照片上传
 * 4、faceLink主流程控制：人脸库寻找相似照片
 */
public class FaceLinkPresenter implements FaceLinkContract.BlackCheckPresenter {
    /**
     * IDLE and END make startAttributeFormFace and uploadPicture return early. Besides
     * setFaceLinkStatus, status moves to TRACK only when startHumanAction finds a face, to UPLOAD
     * when uploadPicture starts, and to END on upload failure.
     */
    public enum FaceLinkStatus {
        IDLE,
        TRACK,    //人脸跟踪
        UPLOAD,   //上传照片
        END,      //结束
    }

    private final String TAG = "FaceLinkPresenter";
    private CameraAccelerometer accelerometer;
    private AliyunCameraInfo cameraInfo;
    /**
     * Replaced by a copy of each frame startHumanAction accepts; the pool-thread task reads this
     * field, not the caller's object, when building NV21 data.
     */
    private AliyunImageInfo imageInfo = new AliyunImageInfo();
    private Context context;

    private int previewWidth;
    private int previewHeight;

    /**
     * One subscription per request kind. A new request overwrites its field without cancelling the
     * previous one, so onPause cancels only the latest of each kind.
     */
    private Subscription identifySubscription;
    private Subscription searchSubscription;
    private Subscription blackSubscription;

    private double longitude;
    private double latitude;
    private String aoiId;

    /**
     * It is volatile; it is written from the pool thread, upload callbacks and the setter and read
     * on other threads, and the direct assignments bypass the synchronized setter, so the last
     * write wins.
     */
    private volatile FaceLinkStatus status = FaceLinkStatus.IDLE;

    /**
     * Gate for startHumanAction, which clears it right after its check, so each enable lets one
     * frame through.
     */
    private volatile boolean humanActionEnabled = false;

    private FaceLinkContract.FaceAttributeView view;

    private CameraType cameraType;  //前置or后置

    public FaceLinkPresenter(FaceLinkContract.FaceAttributeView view, CameraType cameraType, CameraAccelerometer accelerometer) {
        context = RBApplication.getInstance();
        this.view = view;
        this.cameraType = cameraType;
        this.accelerometer = accelerometer;
        previewWidth = CameraParamsManager.getInstance().getPreviewWidth();
        previewHeight = CameraParamsManager.getInstance().getPreviewHeight();
    }

    /**
     * Queries JudgeUserIsBlackApi with targetUid on an io thread and reports on the main thread: a
     * response with both biz and mtop success shows the blacklist view with getResult(), any other
     * response passes its error code and message to showInitialView, and a null response shows the
     * initial view with two empty strings.
     */
    @Override
    public void fetchUserIsBlack(long targetUid) {
        // 要明确是否是黑名单，如果是黑名单直接提示
        blackSubscription = Observable.just(targetUid)
                .map(new Func1<Long, JudgeUserIsBlackVO>() {
                    @Override
                    public JudgeUserIsBlackVO call(Long targetUid) {
                        Map<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("targetUid", String.valueOf(targetUid));
                        return (JudgeUserIsBlackVO) ApiRequestProxy.acquireVO(new JudgeUserIsBlackApi(), paramsMap, null);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<JudgeUserIsBlackVO>() {
                    @Override
                    public void call(JudgeUserIsBlackVO vo) {
                        if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                            view.showBlackListView(vo.getResult(), String.valueOf(targetUid));
                        } else if (vo != null) {
                            view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                        } else {
                            view.showInitialView("", "");
                        }
                    }
                });
    }

    /**
     * Cancels only the three Rx subscriptions; a pool-thread task from startHumanAction or an
     * upload from uploadPicture keeps running and can still call the view.
     */
    @Override
    public void onPause() {
        if (identifySubscription != null && !identifySubscription.isUnsubscribed()) {
            LogUtils.i(TAG, "onPause, identifySubscription");
            identifySubscription.unsubscribe();
        }

        if (searchSubscription != null && !searchSubscription.isUnsubscribed()) {
            searchSubscription.unsubscribe();
        }

        if (blackSubscription != null && !blackSubscription.isUnsubscribed()) {
            blackSubscription.unsubscribe();
        }
    }

    /**
     * An empty URL returns without a request. Location and AOI id are captured into fields first,
     * then the io-thread mapper sends them with both face forms, the current uid and topCount 9.
     * Success parses getResponse() as a JSON array of UserFaceSearchBean for showNextView; other
     * outcomes go to showInitialView as in fetchUserIsBlack.
     */
    @Override
    public void searchFaceFromLibrary(final String userFaceUrl, final String userFaceUrlBase64) {
        if (TextUtils.isEmpty(userFaceUrl)) return;
        LogUtils.e(TAG, "searchFaceFromLibrary...");
        longitude = AMapManager.getInstance(context.getApplicationContext()).getLongitude();
        latitude = AMapManager.getInstance(context.getApplicationContext()).getLatitude();
        aoiId = AMapManager.getInstance(context.getApplicationContext()).getAoiID();
        searchSubscription = Observable.just(userFaceUrl).map(new Func1<String, UserFaceSearchVO>() {
            @Override
            public UserFaceSearchVO call(String s) {
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("faceUrl", s);
                paramsMap.put("faceBase64", userFaceUrlBase64);
                paramsMap.put("topCount", String.valueOf(9));
                paramsMap.put("selfUid", UserManager.getInstance().getUid());
                paramsMap.put("lng", String.valueOf(longitude));
                paramsMap.put("lat", String.valueOf(latitude));
                paramsMap.put("aoiId", aoiId);
                return (UserFaceSearchVO) ApiRequestProxy.acquireVO(new UserFaceSearchApi(),
                        paramsMap, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserFaceSearchVO>() {
            @Override
            public void call(UserFaceSearchVO vo) {
                if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                    List<UserFaceSearchBean> searchStarInfoList = JsonParseUtil.parserJsonArray(UserFaceSearchBean.class, vo.getResponse());
                    view.showNextView(searchStarInfoList);
                } else if (vo != null) {
                    view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                } else {
                    view.showInitialView("", "");
                }
            }
        });
    }

    public void setCameraInfo(AliyunCameraInfo cameraInfo) {
        this.cameraInfo = cameraInfo;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public synchronized void setFaceLinkStatus(FaceLinkStatus status) {
        LogUtils.e(TAG, "status = " + status);
        this.status = status;
    }

    public synchronized void setHumanActionEnable(boolean enable) {
        this.humanActionEnabled = enable;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Returns at once unless status is TRACK or UPLOAD, and calls beginGetAttribute before
     * fetching. Attributes for position come from FaceVerifyHelper; missing categories keep the
     * defaults age 18, male, no emotion, beauty 60, glasses 50, and a null list shows no
     * attributes at all.
     */
    @Override
    public void startAttributeFormFace(int position) {
        LogUtils.e(TAG, "startAttributeFormFace...");
        if (status == FaceLinkStatus.IDLE || status == FaceLinkStatus.END) return;//空闲或已结束时不处理
        view.beginGetAttribute();
        List<AttributeBean> attributeBeans = FaceVerifyHelper.getInstance().getFaceAttribute(position);
        int age = 18;
        String gender = "male";
        String emotion = null;
        int beauty = 60;
        int glasses = 50;
        if (attributeBeans != null) {
            for (int i = 0; i < attributeBeans.size(); i++) {
                if ("age".equals(attributeBeans.get(i).getCategory())) {
                    // Age must be a plain integer label; a value such as 25.5 throws
                    // NumberFormatException. Beauty below is rounded up, so 72.3 becomes 73.
                    age = Integer.valueOf(attributeBeans.get(i).getLabel());
                } else if ("beauty".equals(attributeBeans.get(i).getCategory())) {
                    beauty = (int) Math.ceil(Double.valueOf(attributeBeans.get(i).getLabel()));
                } else if ("gender".equals(attributeBeans.get(i).getCategory())) {
                    gender = attributeBeans.get(i).getLabel();
                } else if ("emotion".equals(attributeBeans.get(i).getCategory())) {
                    emotion = attributeBeans.get(i).getLabel();
                } else {
                    // Any category not matched above is treated as glasses: its score is scaled by
                    // 100 and floored, e.g. 0.427 gives 42.
                    glasses = (int) Math.floor(Double.valueOf(attributeBeans.get(i).getScore()) * 100);
                }
            }
            FaceAttributeBean bean = new FaceAttributeBean();
            bean.setAge(age);
            bean.setBeauty(beauty);
            bean.setGender(gender);
            bean.setEmotion(emotion);
            bean.setGlasses(glasses);
            view.showFaceAttribute(bean);
        }
    }

    @Override
    public void startAttributeFormFace(byte[] nv21Data, int width, int height, int direction, int inputOrientation, FaceDetectionReport[] faces, int ouputOrienttation) {
    }


    /**
     * Runs only while humanActionEnabled is set and clears it first. A null copy or plane array
     * shows the no-face view on the calling thread; otherwise plane 0's width and height are
     * captured and the rest runs on the single-thread pool, which calls the view from that thread.
     */
    @Override
    public void startHumanAction(CameraPreview mPreview, AliyunImageInfo info) {
        if (!humanActionEnabled) return;

        LogUtils.d(TAG, "startHumanAction...");
        setHumanActionEnable(false);
        imageInfo = ImageUtil.copyAliyunImageInfo(info);
        if (imageInfo == null || imageInfo.plane == null) {
            view.showNoFaceView();
            return;
        }
        final int imageWidth = imageInfo.plane[0].width;
        final int imageHeight = imageInfo.plane[0].height;
        final int stride = imageInfo.plane[0].stride;
        ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                //1.转化为NV21格式
                byte[] nv21Data = ImageUtil.getNV21FormatData(imageInfo);
                if (nv21Data == null || nv21Data.length == 0) {
                    view.showNoFaceView();
                    return;
                }

                //2.人脸检测,获取faceReport
                boolean isFront = cameraType == CameraType.FRONT;
                // Detection angles come from the sensor orientation in cameraInfo, the device
                // direction from CameraAccelerometer and the front/back flag; cameraInfo is used
                // without a null check, so setCameraInfo has to run before the first frame.
                int inputOritation = FaceVerifyHelper.getInstance().getInputAngle(cameraInfo.getOrientation(),
                        CameraAccelerometer.getDirection(), isFront);
                int outputOrientation = FaceVerifyHelper.getInstance().getOutputAngle(
                        CameraAccelerometer.getDirection(), isFront);
                FaceDetectionReport[] reports = FaceVerifyHelper.getInstance().faceDetectWithOutput(
                        nv21Data, imageWidth, imageHeight,
                        CameraAccelerometer.getDirection(), inputOritation, outputOrientation, isFront);

                //3.过滤人脸
                reports = FaceRectDrawer.getInstance().filterFace(reports, 0.0f, ScanFilterConfig.getInstance().getScanFaceMinSize(), false, true);
                // Faces are filtered by the minimum size from ScanFilterConfig; only if one
                // survives does status become TRACK and the NV21 bytes and reports go to
                // showTrackView.
                if (reports != null && reports.length > 0) {
                    status = FaceLinkStatus.TRACK;
                    view.showTrackView(nv21Data, reports); //NV21转换成功，启动跟踪
                } else {
                    view.showNoFaceView();
                }
            }
        });
    }

    @Override
    public void initLiveDetect() {
    }

    /**
     * Sends the face URL, its base64 form and contextId as targetFaceId to FaceCompareApi on an io
     * thread; on the main thread a full success shows isSame() through showIdentifyView and other
     * outcomes go to showInitialView. It checks neither status nor an empty URL.
     */
    @Override
    public void startIdentifyAction(final String srcUrl, final String contextId, final String srcUrlBase64) {
        LogUtils.e(TAG, "startIdentifyAction...");
        identifySubscription = Observable.fromCallable(new Callable<FaceCompareVO>() {
            @Override
            public FaceCompareVO call() {
                //请求接口
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("faceUrl", srcUrl);
                paramsMap.put("targetFaceId", contextId);
                paramsMap.put("faceBase64", srcUrlBase64);
                return (FaceCompareVO) ApiRequestProxy.acquireVO(new FaceCompareApi(), paramsMap, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FaceCompareVO>() {
            @Override
            public void call(FaceCompareVO vo) {
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    boolean isSuccess = vo.isSame();
                    view.showIdentifyView(isSuccess);
                } else if (vo != null) {
                    view.showInitialView(vo.getErrorCode(), vo.getErrorMsg());
                } else {
                    view.showInitialView("", "");
                }
            }
        });
    }

    /**
     * Skipped when status is IDLE or END; otherwise shows the upload start, sets UPLOAD and
     * uploads the file as .jpeg. bizId is 1 when the develop mode is 2 and 2 otherwise, and goes
     * both to doUpload and to the callback adapter.
     */
    @Override
    public void uploadPicture(String filePath, String userId) {
        if (status == FaceLinkStatus.IDLE || status == FaceLinkStatus.END) return;
        LogUtils.e(TAG, "uploadPicture...");
        view.beginUploadPic();
        status = FaceLinkStatus.UPLOAD;
        int bizId = RBApplication.getInstance().getDevelopMode() == 2 ? 1 : 2;
        AusUtil.getInstance().doUpload(filePath, ".jpeg", bizId,
                new AusUtil.UploadCBAdapter(bizId) {
                    // Cancellation only runs the adapter's handling and leaves status at UPLOAD.
                    @Override
                    public void onCancel(IUploaderTask task) {
                        super.onCancel(task);
                    }

                    @Override
                    public void onFailure(IUploaderTask task, TaskError error) {
                        super.onFailure(task, error);
                        // Failure ends the flow: with status END, later attribute and upload calls
                        // return early until the status is set again.
                        status = FaceLinkStatus.END;
                        view.showInitialView("", "");
                    }

                    @Override
                    public void onProcessUrl(String newUrl) {
                        super.onProcessUrl(newUrl);
                        LogUtils.e(TAG, "faceLinkState = " + String.valueOf(status) + " newUrl = " + newUrl);
                        // The URL reaches the view only while status is still UPLOAD, so setting
                        // another status during the upload, e.g. END, drops the result.
                        if (status == FaceLinkStatus.UPLOAD) {
                            view.showUploadUrl(newUrl);
                        }
                    }

                    @Override
                    public void onSuccess(IUploaderTask task, com.uploader.export.ITaskResult result) {
                        super.onSuccess(task, result);
                    }
                });
    }

    @Override
    public void destroyExecutor() {
    }
}
