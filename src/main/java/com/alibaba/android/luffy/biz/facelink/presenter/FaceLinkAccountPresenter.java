/*
 * Runs a face-capture and account flow. Preview frames go to the SenseTime silent-liveness SDK, a
 * one-shot landmark pass runs on the latest frame, and the captured screenshot is uploaded and
 * followed by a server call chosen by mActivityPath. imageData, previewSize and screenSize are
 * written on the caller's thread and read by the liveness SDK and a worker pool. liveState and
 * mIsStopped together decide whether frames are fed; liveState changes only inside
 * synchronized(this). initLiveDetect must run before startDetectFace, and initHumanAction must
 * have created the native instance before startHumanAction detects. Each server call builds a
 * parameter map, runs ApiRequestProxy.acquireVO on Schedulers.io() and handles the result on the
 * main thread.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import com.uploader.export.TaskError;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.TextureView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.tools.AMapManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.STLicenseUtils;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraPreview;
import com.alibaba.android.luffy.biz.facelink.camera.AliyunCameraHelper;
import com.alibaba.android.luffy.biz.facelink.contract.FaceLinkContract;
import com.alibaba.android.luffy.biz.facelink.helper.EmotionHelper;
import com.alibaba.android.luffy.biz.facelink.listener.AttributeListener;
import com.alibaba.android.luffy.biz.home.message.model.UserFaceSearchBean;
import com.alibaba.android.luffy.sensetime.FaceAttributeUtil;
import com.alibaba.android.luffy.sensetime.SilentLiveConstant;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.account.OAuthFastLoginApi;
import com.alibaba.android.rainbow_data_remote.api.account.OAuthSiteUidGetApi;
import com.alibaba.android.rainbow_data_remote.api.account.UnRegisterMessageApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceCompareApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceGenTagsApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UserFaceSearchApi;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthFastLoginVO;
import com.alibaba.android.rainbow_data_remote.model.account.OAuthSiteUidGetVO;
import com.alibaba.android.rainbow_data_remote.model.account.UnRegisterMessageVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceCompareVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceGenTagsVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceSearchVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.aliyun.common.utils.ToastUtil;
import com.aliyun.struct.recorder.CameraType;
import com.sensetime.faceapi.StAttributeResult;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.common.util.FileUtil;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;
import com.sensetime.stmobile.STMobileHumanActionNative;
import com.sensetime.stmobile.model.STHumanAction;
import com.sensetime.stmobile.model.STMobile106;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.ut.device.UTDevice;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class FaceLinkAccountPresenter implements FaceLinkContract.RegisterPresenter {

    private static final String TAG = FaceLinkAccountPresenter.class.getSimpleName();
    /**
     * Fallback tags, used only when the tag service succeeds but returns an empty result; the
     * computed emotion tag is still appended after them.
     */
    private static final String DEFAULT_EMOTION_TAG = "天然萌";
    private static final String DEFAULT_BEAUTY_TAG = "高颜值";
    /**
     * Starts true, so no frame reaches the liveness SDK until startDetectFace clears it. onPause,
     * onError and onDetectOver set it back to true.
     */
    private boolean mIsStopped = true;
    // 页面来源标识，决定上传后的后续流程
    private int mActivityPath;
    private AliyunCameraHelper mCameraHelper;
    private FaceLinkContract.RegisterView mView;
    // NV21格式的预览帧数据
    private byte[] imageData;
    /**
     * Created by initHumanAction, read by startHumanAction and released by destroySTHumanAction,
     * which also sets this field to null.
     */
    private STMobileHumanActionNative mSTHumanActionNative = new STMobileHumanActionNative();
    /**
     * Held only around createInstance and setParam in initHumanAction; humanActionDetect runs
     * without it.
     */
    private Object mHumanActionHandleLock = new Object();
    /**
     * Passed as the config to humanActionDetect; it differs from the local config that
     * initHumanAction passes to createInstance.
     */
    private long mDetectConfig = 1;
    private FaceAttributeUtil mAttributeUtil;
    private Context mContext;
    private double longitude;
    private double latitude;
    private String aoiId;
    /**
     * One-shot gate: startHumanAction clears it before scheduling detection, and only
     * setHumanActionEnable can set it again.
     */
    private boolean startHumanActionEnable = true;

    /**
     * Uses the application instance as the context for every file copy, SDK init and location
     * lookup in this class.
     */
    public FaceLinkAccountPresenter(FaceLinkContract.RegisterView view, AliyunCameraHelper cameraHelper) {
        mContext = RBApplication.getInstance();
        mView = view;
        mCameraHelper = cameraHelper;
    }

    /**
     * Called once per preview frame. The frame is always stored, but it goes to the liveness SDK
     * only while a session is running (mIsStopped false) and liveState is INIT. It is passed with
     * the previewSize and screenSize that startHumanAction and startDetectFace stored earlier.
     */
    public void setImageData(byte[] data) {
        imageData = data;
        LogUtils.i("detectThread", "detect...");
        if (!mIsStopped) {
            // 是否需要减帧率是个问题
            if (imageData != null && liveState.equals(STATE.INIT)) {
                // Front-camera frames are passed with the flag true and 270; other camera
                // positions get false and 90.
                if (mCameraHelper.getCameraPosition() == CameraType.FRONT.getType()) {
                    SilentLivenessApi.inputData(imageData, PixelFormat.NV21, previewSize, screenSize, true, 270);
                } else {
                    SilentLivenessApi.inputData(imageData, PixelFormat.NV21, previewSize, screenSize, false, 90);
                }
            }
            if (mIsStopped) {
                return;
            }
        }
    }

    /**
     * Read later inside the upload callback, so it must be set before uploadPicture is called.
     */
    public void setActivityPath(int activityPath) {
        mActivityPath = activityPath;
    }

    public void setHumanActionEnable(boolean enable) {
        startHumanActionEnable = enable;
    }

    /**
     * Creates the native human-action instance on an io thread. A failed license check only shows
     * a toast on the top activity's UI thread; creation still goes ahead.
     */
    @Override
    public void initHumanAction(final int trackModel) {
        if (!STLicenseUtils.checkLicense(mContext)) {
            Activity topActivity = ActivityStack.getInstance().getTopActivity();
            if (topActivity != null) {
                topActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "You should be authorized first!");
                    }
                });
            }
        }
        // The subscriber's callbacks are empty, so a creation failure shows up only in the log
        // line written before onError.
        Observable.create(new Observable.OnSubscribe<Void>() {

            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // Model files are copied before createInstance, which loads the track model from
                // the path those files land in.
                FileUtils.copyModelFiles(mContext);
                // 按跟踪模式选择检测配置
                int detectConfig = (trackModel == 0 ? 131568 : 328128) | 0x40;
                mDetectConfig |= 1L;

                // Creation and setParam are done under this lock on the scheduler from Schedulers.io().
                synchronized (mHumanActionHandleLock) {
                    int result = mSTHumanActionNative.createInstance(FileUtils.getTrackModelPath(mContext), detectConfig);
                    LogUtils.e(TAG, "the result for createInstance for human_action is " + result);
                    // A createInstance result of 0 is treated as success: the parameter is set and
                    // the stream completes. Any other code is sent to onError.
                    if (result == 0) {
                        mSTHumanActionNative.setParam(2, 0.35f);
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onCompleted();
                        }
                    } else {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new Exception("STHumanActionNative failed " + result));
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Subscriber<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    /**
     * No-op; the CameraPreview overload does the detection.
     */
    @Override
    public void startHumanAction(TextureView view) {

    }

    /**
     * Written by startHumanAction. setImageData also passes it to the liveness SDK, so it must be
     * set before frames are fed.
     */
    private Size previewSize;

    /**
     * Runs one landmark detection on the stored frame on a single-thread pool. It then calls
     * showTrackView or showNoFaceView from that pool thread, not the main thread.
     */
    @Override
    public void startHumanAction(final CameraPreview view) {
        if (startHumanActionEnable) {
            LogUtils.i(TAG, "startHumanAction...");
            // camera预览界面的宽和高需要对调
            if (mCameraHelper != null) {
                previewSize = new Size(mCameraHelper.getPreviewSize()[0],
                        mCameraHelper.getPreviewSize()[1]);
            } else {
                previewSize = new Size(view.getHeight(), view.getWidth());
            }
            // Cleared before the task is queued, so further calls do nothing until
            // setHumanActionEnable(true).
            startHumanActionEnable = false;
            ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Camera position 0 maps to orientation 1; any other position maps to 3.
                    int orientation = (mCameraHelper.getCameraPosition() == 0 ? 1 : 3);
                    STHumanAction result = mSTHumanActionNative.humanActionDetect(
                            imageData, 3, mDetectConfig,
                            orientation, previewSize.getWidth(), previewSize.getHeight());
                    // A null result and an empty face array both lead to showNoFaceView; otherwise
                    // the same frame is passed to the view along with its faces.
                    if (result != null) {
                        STMobile106[] detectFaces = result.getMobileFaces();
                        if (detectFaces != null && detectFaces.length > 0) {
                            mView.showTrackView(imageData, detectFaces);
                        } else {
                            mView.showNoFaceView();
                        }
                    } else {
                        mView.showNoFaceView();
                    }
                }
            });
        }
    }

    /**
     * Must run before startDetectFace, because SilentLivenessApi.init loads the license and model
     * from the directory filled here.
     */
    @Override
    public void initLiveDetect() {
        //创建文件目录
        File f = new File(SilentLiveConstant.getDIRPath());
        if (!f.exists()) {
            f.mkdirs();
        }
        //将assets目录下的license文件复制到该目录
        FileUtil.copyAssetsToFile(mContext, SilentLiveConstant.getLicenseFileName(), SilentLiveConstant.getDIRPath() + SilentLiveConstant.getLicenseFileName());
        //将assets目录下的模型文件复制到该目录
        FileUtil.copyAssetsToFile(mContext, SilentLiveConstant.getModelFileName(), SilentLiveConstant.getDIRPath() + SilentLiveConstant.getModelFileName());
    }

    /**
     * No-op; the CameraPreview overload starts the liveness session.
     */
    @Override
    public void startDetectFace(Size screenSize, TextureView textureView) {

    }

    /**
     * Stored by startDetectFace and passed with every frame in setImageData.
     */
    private Size screenSize;
    /**
     * Forwards SDK events to the view. onError and onDetectOver both end frame feeding by setting
     * mIsStopped.
     */
    private OnLivenessListener mLiveListener = new OnLivenessListener() { /// 活体检测回调
        @Override
        public void onInitialized() {

        }

        @Override
        public void onStatusUpdate(int type, FaceOcclusion occlusion_result, int errorCode) {
            /// 状态更新回调
            mView.showLiveTips(type, occlusion_result, errorCode);
        }

        @Override
        public void onError(ResultCode resultCode, String elapsed) {
            /// 错误回调
            LogUtils.e(TAG, "onError resultCode = " + resultCode.toString());
            // Only stops frame input; liveState stays INIT until the next stopDetectFace cancels
            // the SDK.
            mIsStopped = true;
            mView.showLiveDetectView(resultCode);
        }

        @Override
        public void onDetectOver(ResultCode resultCode,
                                 String strMsg,
                                 List bestImageLists,
                                 Rect rect, String requestId) {
            /// 检测结束回调
            LogUtils.e(TAG, "onDetectOver code = " + resultCode.toString());
            // Only OK shows the result and hides the track view. Every other code, listed or not,
            // goes to showLiveDetectView.
            switch (resultCode) {
                case OK:
                    mView.showDetectResult(resultCode, strMsg, bestImageLists, rect);
                    mView.hideTrackView();
                    break;
                case STID_E_DETECT_FAIL:
                case STID_E_NOFACE_DETECTED:
                case STID_E_TIMEOUT:
                case STID_E_SERVER_TIMEOUT:
                    mView.showLiveDetectView(resultCode);
                    break;
                default:
                    mView.showLiveDetectView(resultCode);
                    break;
            }
            // After any outcome, destroyExecutor cancels the SDK and returns liveState to IDLE, so
            // the next startDetectFace initialises it again.
            mIsStopped = true;
            destroyExecutor();
        }

        @Override
        public void onOnlineCheckBegin() {
            /// 在线检测开始回调
            LogUtils.e(TAG, "onOnlineCheckBegin...");
            mView.showLiveBeginOnlineView();
        }
    };

    // 开始检测人脸
    @Override
    public void startDetectFace(Size screenSize, CameraPreview view) {
        // Uses the same monitor as stopDetectFace; the nested call is allowed because Java
        // monitors are reentrant. Since stopDetectFace always leaves IDLE, each call
        // reinitialises: from INIT it goes to IDLE and then back to INIT, and from IDLE straight
        // to INIT.
        synchronized (this) {
            LogUtils.e(TAG, "startDetectFace liveState = " + liveState);
            this.screenSize = screenSize;
            stopDetectFace();
            if (liveState.equals(STATE.IDLE)) {
                SilentLivenessApi.init(mContext, SilentLiveConstant.getApiKey(), SilentLiveConstant.getApiSecret(), SilentLiveConstant.getDIRPath() + SilentLiveConstant.getLicenseFileName(),
                        SilentLiveConstant.getDIRPath() + SilentLiveConstant.getModelFileName(), 0,
                        0, mLiveListener);
                SilentLivenessApi.setFaceDistanceRate(0.2f, 0.9f);
                liveState = STATE.INIT;
            }
            // Frame feeding is enabled last, after the SDK is initialised and liveState is INIT.
            mView.hideLiveDetectView();
            mIsStopped = false;
        }
    }

    /**
     * 比较上传的人脸与目标faceId的人脸是否为同一人
     *
     * @param uploadUrl
     */
    @Override
    public void startIdentifyAction(final String uploadUrl, final String faceId) {
        // Asks the server whether the face at uploadUrl matches faceId. A successful response
        // passes isSame to showIdentifyView; otherwise showInitialView gets the error code, or
        // null when there is no response.
        LogUtils.e(TAG, "startIdentifyAction...");

        Observable.fromCallable(new Callable<FaceCompareVO>() {
            @Override
            public FaceCompareVO call() throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("faceUrl", uploadUrl);
                map.put("targetFaceId", faceId);
                return (FaceCompareVO) ApiRequestProxy.acquireVO(new FaceCompareApi(), map, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FaceCompareVO>() {
            @Override
            public void call(FaceCompareVO faceCompareVO) {
                if (faceCompareVO != null && faceCompareVO.isMtopSuccess() && faceCompareVO.isBizSuccess()) {
                    boolean same = faceCompareVO.isSame();
                    mView.showIdentifyView(same);
                } else {
                    mView.showInitialView(faceCompareVO != null ? faceCompareVO.getErrorCode() : null);
                }
            }
        });
    }

    @Override
    public void uploadPicture(String screenshotPath) {
        LogUtils.e(TAG, "uploadPicture...");
        // Defaults to 2 and becomes 1 only when develop mode is 2; the same value goes to doUpload
        // and to the callback adapter.
        int wopType = 2;
        if (RBApplication.getInstance().getDevelopMode() == 2) {
            wopType = 1;
        }
        AusUtil.getInstance().doUpload(screenshotPath, ".jpeg", wopType, new AusUtil.UploadCBAdapter(wopType) {
            @Override
            public void onStart(IUploaderTask task) {
                super.onStart(task);
            }

            @Override
            public void onFailure(IUploaderTask task, TaskError error) {
                super.onFailure(task, error);
                // A failed upload ends the flow with the uploader's error info as the message.
                mView.showInitialView(error.info);
            }

            @Override
            public void onSuccess(IUploaderTask task, ITaskResult result) {
                super.onSuccess(task, result);
            }

            @Override
            public void onProcessUrl(String url) {
                // The processed URL is shown first, then handed to the follow-up call picked by
                // mActivityPath.
                super.onProcessUrl(url);
                mView.showUploadUrl(url);
                if (mActivityPath == 13) {
                    startIdentifyAction(url, UserManager.getInstance().getFaceId());
                } else if (mActivityPath == 12 || mActivityPath == 10) {
                    //查看底库
                    searchFaceFromLibrary(url);
                }
            }
        });
    }

    /**
     * 从图片中获取sdk属性信息
     *
     * @param uploadUrl 本地图片路径
     */
    @Override
    public void startAttributeFormFace(String uploadUrl) {
        // Decodes the file at the given local path and runs SDK attribute detection with a new
        // FaceAttributeUtil on each call. A null attribute result produces no view callback at
        // all.
        LogUtils.e(TAG, "startAttributeFormFace...");
        // 使用sdk获取属性前，需要先解码出bitmap
        Bitmap bitmap = BitmapFactory.decodeFile(uploadUrl);
        mAttributeUtil = new FaceAttributeUtil(mContext);
        mAttributeUtil.startAttribute(bitmap, new AttributeListener() {
            @Override
            public void onFailed() {
                mView.showInitialView(null);
            }

            @Override
            public void onSuccess(final StAttributeResult result) {
                if (result != null) {
                    getAttributeFromServer(result);
                }
            }
        });
    }

    /**
     * 根据年龄、性别、颜值和眼镜属性从服务端获取tag
     *
     * @param result sdk识别出的人脸属性
     */
    private void getAttributeFromServer(final StAttributeResult result) {
        LogUtils.e(TAG, "getAttributeFromServer...");
        if (result != null) {
            // 年龄、性别
            final int age = result.getAge();
            // A male score of 50 or more counts as male: 50 gives "male" and 49 gives "female".
            final String gender = (result.getGenderMaleScore() >= 50 ? "male" : "female");
            // 活跃值即颜值
            final int beauty = result.getAttrActive();
            final int glasses = result.getEyeGlassScore();
            // Computed locally and never sent to the server; it is appended to whatever tags come
            // back.
            final String emotion = EmotionHelper.getEmotionByScore(result, true);

            Observable.fromCallable(new Callable<FaceGenTagsVO>() {

                @Override
                public FaceGenTagsVO call() throws Exception {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("age", String.valueOf(age));
                    params.put("gender", gender);
                    params.put("beauty", String.valueOf(beauty));
                    // 是否带眼镜
                    params.put("glasses", String.valueOf(glasses));
                    return (FaceGenTagsVO) ApiRequestProxy.acquireVO(new FaceGenTagsApi(), params, null);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FaceGenTagsVO>() {
                @Override
                public void call(FaceGenTagsVO faceTagVO) {
                    // A non-empty result is parsed as a JSON string array. An empty one yields the
                    // two defaults. The emotion is then appended, so an empty result becomes
                    // [beauty default, emotion default, emotion].
                    if (faceTagVO != null && faceTagVO.isMtopSuccess() && faceTagVO.isBizSuccess()) {
                        List<String> tagsArr = new ArrayList<>();
                        String tags = faceTagVO.getResult();
                        if (!TextUtils.isEmpty(tags)) {
                            tagsArr = JsonParseUtil.parserJsonArray(String.class, tags);
                        } else {
                            // 兜底的tag
                            tagsArr.add(DEFAULT_BEAUTY_TAG);
                            tagsArr.add(DEFAULT_EMOTION_TAG);
                        }
                        tagsArr.add(emotion);
                        mView.showFaceAttribute(tagsArr, gender, beauty);
                    } else {
                        mView.showInitialView(faceTagVO != null ? faceTagVO.getErrorCode() : null);
                    }
                }
            });

        }
    }

    /**
     * @param faceUrl : 查看底库
     */
    @Override
    public void searchFaceFromLibrary(final String faceUrl) {
        LogUtils.e(TAG, "searchFaceFromLibrary...");
        // An empty URL returns without any view callback.
        if (!TextUtils.isEmpty(faceUrl)) {
            // Location is read on the calling thread and kept in fields, which the map step reads
            // later on the io thread.
            longitude = AMapManager.getInstance(mContext.getApplicationContext()).getLongitude();
            latitude = AMapManager.getInstance(mContext.getApplicationContext()).getLatitude();
            aoiId = AMapManager.getInstance(mContext.getApplicationContext()).getAoiID();
            Observable.just(faceUrl).map(new Func1<String, UserFaceSearchVO>() {
                @Override
                public UserFaceSearchVO call(String url) {
                    Map<String, String> params = new HashMap<String, String>();
                    // selfUid is sent only when a user id is present; the other four parameters
                    // are always sent.
                    if (!TextUtils.isEmpty(UserManager.getInstance().getUid())) {
                        params.put("selfUid", UserManager.getInstance().getUid());
                    }
                    params.put("faceUrl", url);
                    params.put("lng", String.valueOf(longitude));
                    params.put("lat", String.valueOf(latitude));
                    params.put("aoiId", aoiId);
                    return (UserFaceSearchVO) ApiRequestProxy.acquireVO(new UserFaceSearchApi(), params, null);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UserFaceSearchVO>() {
                @Override
                public void call(UserFaceSearchVO faceSearchVO) {
                    if (faceSearchVO != null && faceSearchVO.isMtopSuccess() && faceSearchVO.isBizSuccess()) {
                        // The response JSON is parsed into a list of search beans and passed to
                        // showNextView.
                        List<UserFaceSearchBean> arr = JsonParseUtil.parserJsonArray(UserFaceSearchBean.class, faceSearchVO.getResponse());
                        mView.showNextView(arr);
                    } else {
                        mView.showInitialView(faceSearchVO != null ? faceSearchVO.getErrorCode() : null);
                    }
                }
            });
        }
    }

    /**
     * @param faceId 人脸id
     */
    @Override
    public void fetchImpression(final String faceId) {
        LogUtils.e(TAG, "fetchImpression...");
        // Requests data for faceId; on success the view gets the result together with the same
        // faceId.
        Observable.just(faceId).map(new Func1<String, UnRegisterMessageVO>() {
            @Override
            public UnRegisterMessageVO call(String s) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("faceId", faceId);
                return (UnRegisterMessageVO) ApiRequestProxy.acquireVO(new UnRegisterMessageApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<UnRegisterMessageVO>() {
            @Override
            public void call(UnRegisterMessageVO messageVO) {
                if (messageVO != null && messageVO.isMtopSuccess() && messageVO.isBizSuccess()) {
                    mView.showImpressionView(messageVO.getResult(), faceId);
                } else {
                    mView.showInitialView(messageVO != null ? messageVO.getErrorCode() : null);
                }
            }
        });
    }

    @Override
    public void identifyFaceId(final String accessToken) {
        LogUtils.e(TAG, "identifyFaceId...");
        Observable.just(accessToken).map(new Func1<String, OAuthSiteUidGetVO>() {
            @Override
            public OAuthSiteUidGetVO call(String s) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessToken", s);
                params.put("site", "face");
                return (OAuthSiteUidGetVO) ApiRequestProxy.acquireVO(new OAuthSiteUidGetApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OAuthSiteUidGetVO>() {
            @Override
            public void call(OAuthSiteUidGetVO accountVO) {
                if (accountVO != null && accountVO.isMtopSuccess() && accountVO.isBizSuccess()) {
                    // 需要跟本地获取的faceId做equals
                    String responseId = accountVO.getFaceId();
                    if (!TextUtils.isEmpty(responseId) && responseId.equals(UserManager.getInstance().getFaceId())) {
                        fastLogin(accessToken);
                    } else {
                        mView.showIdentifyFaceIdView(false, accountVO.getErrorCode());
                    }
                } else {
                    mView.showInitialView(accountVO != null ? accountVO.getErrorCode() : null);
                }
            }
        });
    }

    /**
     * Logs in with the token and sends the URL-encoded device id as an extra parameter. If
     * encoding fails, the extra map is sent empty.
     */
    private void fastLogin(final String accessToken) {
        LogUtils.e(TAG, "fastLogin...");
        Observable.just(accessToken).map(new Func1<String, OAuthFastLoginVO>() {
            @Override
            public OAuthFastLoginVO call(String s) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessToken", s);
                Map<String, String> extraParam = new HashMap<String, String>();
                try {
                    extraParam.put("accsDeviceId", URLEncoder.encode(UTDevice.getUtdid(mContext), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return (OAuthFastLoginVO) ApiRequestProxy.acquireVO(new OAuthFastLoginApi(), params, extraParam);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OAuthFastLoginVO>() {
            @Override
            public void call(OAuthFastLoginVO loginVO) {
                if (loginVO != null && loginVO.isMtopSuccess() && loginVO.isBizSuccess()) {
                    // The view is told first, then UserManager is notified of the fast login.
                    mView.showIdentifyFaceIdView(true, loginVO.getErrorCode());
                    UserManager.getInstance().onFastLoggedIn();
                } else {
                    mView.showInitialView(loginVO != null ? loginVO.getErrorCode() : null);
                }
            }
        });
    }

    /**
     * Called from onDetectOver whether or not detection succeeded.
     */
    @Override
    public void destroyExecutor() {
        // 无论成功与否都stop
        stopDetectFace();
    }

    @Override
    public void onPause() {
        // Only stops frame input; the liveness session is not cancelled here.
        mIsStopped = true;
    }

    /**
     * Nulling the field turns repeat calls into no-ops.
     */
    public void destroySTHumanAction() {
        if (mSTHumanActionNative != null) {
            LogUtils.e(TAG, "destroySTHumanAction");
            mSTHumanActionNative.destroyInstance();
            mSTHumanActionNative = null;
        }
    }

    /**
     * Acts only in INIT. CANCELLED is set before cancel and replaced by IDLE right after, all
     * inside the lock, so other synchronized code only ever sees IDLE or INIT.
     */
    private void stopDetectFace() {
        synchronized (this) {
            if (liveState.equals(STATE.INIT)) {
                LogUtils.e(TAG, "stopDetectFace");
                liveState = STATE.CANCELLED;
                SilentLivenessApi.cancel();
                liveState = STATE.IDLE;
            }
        }
    }

    /**
     * Starts IDLE, so the first startDetectFace initialises the SDK.
     */
    private STATE liveState = STATE.IDLE;

    enum STATE {
        IDLE,
        INIT,
        CANCELLED
    }
}
