/*
 * Drives a face-link screen: it tracks faces in camera frames, runs silent liveness detection,
 * uploads a photo, reads face attributes from it, and asks the server to compare faces, search a
 * face library and check a blacklist, reporting each outcome to the view. Camera frames arrive
 * through setImageData into a shared array that both the tracking job and the liveness loop read.
 * Face tracking needs initHumanAction to have created the native instance, and startDetectFace
 * reads the license and model files that initLiveDetect copies, so each init must come first.
 * Boolean flags shared across threads gate tracking, end the liveness loop and drop stale
 * attribute results, and onPause stops the loop and cancels all pending server requests.
 */
package com.alibaba.android.luffy.biz.facelink.presenter;

import com.uploader.export.TaskError;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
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
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.luffy.sensetime.FaceAttributeUtil;
import com.alibaba.android.luffy.sensetime.SilentLiveConstant;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.facelink.FaceCompareApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.UserFaceSearchApi;
import com.alibaba.android.rainbow_data_remote.api.friend.JudgeUserIsBlackApi;
import com.alibaba.android.rainbow_data_remote.model.facelink.FaceCompareVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceSearchVO;
import com.alibaba.android.rainbow_data_remote.model.friend.JudgeUserIsBlackVO;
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

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FaceLinkWithBeautyPresenter implements FaceLinkContract.AddFriendPresenter {
    private static final String TAG = FaceLinkSocialPresenter.class.getSimpleName();

    //人脸检测
    private STMobileHumanActionNative mSTHumanActionNative = new STMobileHumanActionNative();
    /**
     * Passed as the detect config to every humanActionDetect call; initHumanAction ORs in 1 again,
     * so the value stays 1.
     */
    private long mDetectConfig = 1;
    /**
     * Held only around createInstance in this class; the detection and destroy calls do not take
     * it.
     */
    private Object mHumanActionHandleLock = new Object();
    /**
     * Latest camera frame, stored by reference in setImageData and read at run time by the
     * tracking job and on each pass of the liveness loop, so both see whatever frame was set last.
     */
    private byte[] imageData;
    /**
     * One-shot gate for startHumanAction: it is cleared before a tracking job is submitted, and
     * only setHumanActionEnable(true) or a liveness onError turns it back on.
     */
    private boolean startHumanActionEnable = true;
    /**
     * Frame size used for tracking, recomputed on each accepted startHumanAction call.
     */
    private Size previewSize;

    //活体检测
    private boolean mIsStopped = true;
    /**
     * Cleared when an upload starts and set when it fails; while true, attribute results are
     * dropped.
     */
    private boolean mIsFaceLinkStop = false;
    /**
     * Replaced with a new single-thread executor on each startDetectFace call and shut down by
     * destroyExecutor.
     */
    private ExecutorService mLiveExecutor;

    private FaceLinkContract.AddFriendView mView;
    private AliyunCameraHelper mCameraHelper;
    private FaceAttributeUtil mAttributeUtil;

    /**
     * Kept so onPause can unsubscribe any request still in flight.
     */
    private Subscription mIdentifySubscription;
    private Subscription mSearchFaceSubscription;
    private Subscription mFetchUserIsBalckSubscription;

    //定位上报
    private double longitude;
    private double latitude;
    private String aoiId;
    /**
     * Application context, used for file copies, toasts, native model paths and the liveness SDK.
     */
    private Context mContext = RBApplication.getInstance();

    /**
     * The view receives every result; the helper supplies preview size and camera position to
     * tracking and liveness.
     */
    public FaceLinkWithBeautyPresenter(FaceLinkContract.AddFriendView view, AliyunCameraHelper helper) {
        this.mView = view;
        this.mCameraHelper = helper;
    }

    public void setImageData(byte[] data) {
        this.imageData = data;
    }

    public void setHumanActionEnable(boolean enable) {
        this.startHumanActionEnable = enable;
    }

    /**
     * 初始化人脸跟踪
     */
    @Override
    public void initHumanAction(final int type) {
        //该功能需要获取License授权
        if (!STLicenseUtils.checkLicense(mContext)) {
            // A failed license check only shows a toast on the top activity's UI thread when one
            // exists; execution continues to create the instance either way.
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if(activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(mContext, "You should be authorized first!");
                    }
                });
            }
        }

        // Copies model files and creates the native instance on an io thread; the subscriber
        // ignores every event, so success or failure shows only in the log.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                FileUtils.copyModelFiles(mContext);
                //这里对检测配置进行组装
                int config = (type == 0 ? 131568 : 328128) | 0x40;

                mDetectConfig |= 1L;
                synchronized (mHumanActionHandleLock) {
                    int result = mSTHumanActionNative.createInstance(FileUtils.getTrackModelPath(mContext), config);
                    Log.i(TAG, "the result for createInstance for human_action is " + result);
                    // A createInstance result of 0 counts as success and is followed by setting
                    // parameter 2 to 0.35; any other result becomes an error carrying the code.
                    if (result == 0) {
                        mSTHumanActionNative.setParam(2, 0.35f);
                        // Emits only while still subscribed, so a disposed subscriber gets no
                        // callback.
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
        }).subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Void>() {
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
     * This overload does nothing; only the CameraPreview overload runs detection.
     */
    @Override
    public void startHumanAction(TextureView textureView) {

    }

    /**
     * 关键点检测
     */
    @Override
    public void startHumanAction(final CameraPreview mSurfaceView) {
        if (startHumanActionEnable && mCameraHelper != null) {
            LogUtils.d(TAG, "startHumanAction...");

            // Prefers the camera's preview size, index 0 as width and 1 as height; otherwise it
            // swaps the view's sides, so a 1080 by 1920 view gives Size(1920, 1080).
            if (mCameraHelper.getPreviewSize() != null) {
                previewSize = new Size(mCameraHelper.getPreviewSize()[0], mCameraHelper.getPreviewSize()[1]);
            } else {
                previewSize = new Size(mSurfaceView.getHeight(), mSurfaceView.getWidth());
            }

            // Cleared before submitting so later frames do not queue more jobs until the gate is
            // reopened.
            startHumanActionEnable = false;
            // Detection runs on the shared single-thread pool, so the view callbacks below are
            // called from that worker thread, not the main thread.
            ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    //需要Orientation的传入才能正常使用，可以手动的修改
                    int orientation = mCameraHelper.getCameraPosition() == 0 ? 1 : 3;
                    // Reads imageData when the job runs, which may be a newer frame than the one
                    // present at scheduling; the same array is then passed to showTrackView.
                    STHumanAction humanAction = mSTHumanActionNative.humanActionDetect(imageData, 3, mDetectConfig, orientation, previewSize.getWidth(), previewSize.getHeight());
                    if (humanAction != null) {
                        STMobile106[] faces = humanAction.getMobileFaces();
                        // A null result, a null face array or an empty one all lead to the no-face
                        // view.
                        if (faces != null && faces.length > 0) {
                            mView.showTrackView(imageData,faces);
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
     * 人脸比对
     * @param faceUrl
     */
    @Override
    public void startIdentifyAction(final String faceUrl, final String faceId) {
        LogUtils.e(TAG, "startIdentifyAction...");

         // The compare request runs on an io thread and its result is delivered on the main
         // thread.
         mIdentifySubscription = Observable.fromCallable(new Callable<FaceCompareVO>() {
            @Override
            public FaceCompareVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("faceUrl", faceUrl);
                params.put("targetFaceId", faceId);
                return ApiRequestProxy.<FaceCompareVO>acquireVO(new FaceCompareApi(), params, null);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FaceCompareVO>() {
                    @Override
                    public void call(FaceCompareVO faceCompareVO) {
                        // Only a non-null response with both transport and business success shows
                        // the compare result; otherwise the view resets with the error code, or
                        // null when there is no response.
                        if (faceCompareVO != null && faceCompareVO.isMtopSuccess() && faceCompareVO.isBizSuccess()) {
                            //人脸比对结果
                            boolean status = faceCompareVO.isSame();
                            mView.showIdentifyView(status);
                        } else {
                            mView.showInitialView(faceCompareVO != null ? faceCompareVO.getErrorCode() : null);
                        }
                    }
                });
    }

    /**
     * 上传图片
     *
     * @param path
     */
    @Override
    public void uploadPicture(String path) {
        LogUtils.e(TAG, "uploadPicture...");
        // Reset so attribute results for this new upload are shown again.
        mIsFaceLinkStop = false;
        mView.beginUploadPic();

        // Upload environment is 2 by default and 1 when the app's develop mode is 2.
        int envType = 2;
        if (RBApplication.getInstance().getDevelopMode() == 2) {
            envType = 1;
        }
        // Cancel and success only defer to the adapter; the uploaded URL reaches the view through
        // onProcessUrl.
        AusUtil.getInstance().doUpload(path, ".jpeg", envType, new AusUtil.UploadCBAdapter(envType) {
            @Override
            public void onCancel(IUploaderTask uploaderTask) {
                super.onCancel(uploaderTask);
            }

            @Override
            public void onFailure(IUploaderTask uploaderTask, TaskError error) {
                super.onFailure(uploaderTask, error);
                // Setting the flag makes any pending attribute callback drop its result before the
                // view is reset with a null error code.
                mIsFaceLinkStop = true;
                mView.showInitialView(null);
            }

            @Override
            public void onSuccess(IUploaderTask uploaderTask, ITaskResult taskResult) {
                super.onSuccess(uploaderTask, taskResult);
            }

            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                mView.showUploadUrl(url);
            }
        });
    }

    /**
     * --------------------活体检测----------------------
     */
    private OnLivenessListener mLiveListener = new OnLivenessListener() {
        @Override
        public void onInitialized() {
        }

        @Override
        public void onStatusUpdate(int status, FaceOcclusion occlusion, int faceX) {
            mView.showLiveTips(status, occlusion, faceX);
        }

        @Override
        public void onError(ResultCode resultCode, String message) {
            // An error ends the feeding loop and reopens the tracking gate so startHumanAction can
            // run again.
            mIsStopped = true;
            //活体检测出错
            startHumanActionEnable =true;
        }

        @Override
        public void onDetectOver(ResultCode resultCode, String message, List filePathList, Rect faceRect, String dirPath) {
            // Only an OK result is forwarded to the view; every other code just ends detection
            // silently.
            switch (resultCode) {
                case OK:
                    //活体检测成功
                    mView.showDetectResult(resultCode, message, filePathList, faceRect);
                    break;
                default:break;
            }
            // The stop flag is set before the executor is shut down so the loop exits on its next
            // check.
            mIsStopped = true;
            destroyExecutor();
        }

        @Override
        public void onOnlineCheckBegin() {
        }
    };

    /**
     * 初始化静默活体检测
     */
    @Override
    public void initLiveDetect(){
        // Creates the detection directory and copies the license and model assets into it;
        // startDetectFace passes these same paths to the SDK.
        File silentDir = new File(SilentLiveConstant.getDIRPath());
        if (!silentDir.exists()) {
            silentDir.mkdirs();
        }

        //把license文件复制到检测目录下
        FileUtil.copyAssetsToFile(mContext, SilentLiveConstant.getLicenseFileName(), SilentLiveConstant.getDIRPath() + SilentLiveConstant.getLicenseFileName());
        //把静默活体检测模型文件复制到检测目录下
        FileUtil.copyAssetsToFile(mContext, SilentLiveConstant.getModelFileName(), SilentLiveConstant.getDIRPath() + SilentLiveConstant.getModelFileName());
    }

    /**
     * 开始活体检测
     *
     * @param screenSize
     */
    @Override
    public void startDetectFace(final Size screenSize, TextureView mSurfaceView) {
        LogUtils.e(TAG, "startDetectFace...");
        mView.hideLiveDetectView();

        // The SDK is initialized on every start, each time with the same listener field.
        SilentLivenessApi.init(mContext,
                SilentLiveConstant.getApiKey(),
                SilentLiveConstant.getApiSecret(),
                SilentLiveConstant.getDIRPath() + SilentLiveConstant.getLicenseFileName(),
                SilentLiveConstant.getDIRPath() + SilentLiveConstant.getModelFileName(),
                mLiveListener);

        // Sets the lower and upper face distance rates the SDK accepts.
        SilentLivenessApi.setFaceDistanceRate(0.2f, 0.9f);

        // Must be false before the loop starts, or the loop returns on its first check.
        mIsStopped = false;

        // Same fallback as tracking: camera preview size when known, otherwise the view's height
        // and width swapped.
        final Size previewSize = mCameraHelper.getPreviewSize() != null ?
                new Size(mCameraHelper.getPreviewSize()[0], mCameraHelper.getPreviewSize()[1]) :
                new Size(mSurfaceView.getHeight(), mSurfaceView.getWidth());

        // Each call creates a fresh single-thread executor stored in the field.
        mLiveExecutor = Executors.newSingleThreadExecutor();
        mLiveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Polls every 10 ms until a frame exists, then feeds the current frame on every
                // pass; with no new frame the same array is fed again.
                while (true) {
                    LogUtils.e("detectThread", "detect...");
                    if (mIsStopped) {
                        return;
                    }

                    if (imageData == null) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    if (imageData != null) {
                        // Front camera frames are fed mirrored with rotation 270, any other camera
                        // unmirrored with rotation 90.
                        if (mCameraHelper.getCameraPosition() == CameraType.FRONT.getType()) {
                            SilentLivenessApi.inputData(imageData, PixelFormat.NV21, previewSize, screenSize, true, 270);
                        } else {
                            SilentLivenessApi.inputData(imageData, PixelFormat.NV21, previewSize, screenSize, false, 90);
                        }
                    }

                    // Second check so a stop that happens during inputData ends the loop without
                    // another pass.
                    if (mIsStopped) {
                        break;
                    }
                }
            }
        });
    }

    /**
     * ---------------------人脸属性检测------------------------
     */
    @Override
    public void startAttributeFormFace(String path) {
        mView.beginGetAttribute();

        // The file is decoded on the calling thread before attribute analysis starts.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        mAttributeUtil = new FaceAttributeUtil(mContext);
        mAttributeUtil.startAttribute(bitmap, new AttributeListener() {
            @Override
            public void onSuccess(StAttributeResult result) {
                // Drops a null result, and any result that arrives after an upload failure.
                if (result == null || mIsFaceLinkStop) {
                    return;
                }

                String emotion = EmotionHelper.getEmotionByScore(result, false);
                int age = result.getAge();
                int beauty = result.getAttrActive();
                // Scores of 50 or more count as male, so 50 gives "male" and 49 gives "female".
                String gender = result.getGenderMaleScore() >= 50 ? "male":"female";

                FaceAttributeBean bean = new FaceAttributeBean();
                bean.setAge(age);
                bean.setBeauty(beauty);
                bean.setGender(gender);
                bean.setEmotion(emotion);
                // Glasses are stored as the raw score, not turned into a yes or no.
                bean.setGlasses(result.getEyeGlassScore());

                mView.showFaceAttribute(bean);
            }

            @Override
            public void onFailed() {
                //检测人脸属性失败
            }
        });
    }

    /**
     * --------------------检测人脸库--------------------------
     */
    @Override
    public void searchFaceFromLibrary(final String path) {
        // A null or empty path returns without a request or any view update.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        LogUtils.e(TAG, "searchFaceFromLibrary...");

        //定位
        longitude = AMapManager.getInstance(mContext.getApplicationContext()).getLongitude();
        latitude = AMapManager.getInstance(mContext.getApplicationContext()).getLatitude();
        aoiId = AMapManager.getInstance(mContext.getApplicationContext()).getAoiID();

        mSearchFaceSubscription = Observable.just(path)
                .map(new Func1<String, UserFaceSearchVO>() {
                    @Override
                    public UserFaceSearchVO call(String path) {
                        //服务端检索结果
                        Map<String, String> params = new HashMap<>();
                        params.put("faceUrl", path);
                        // Asks the server for at most 9 candidates.
                        params.put("topCount", String.valueOf(9));
                        //定位上报
                        params.put("selfUid", UserManager.getInstance().getUid());
                        params.put("lng", String.valueOf(longitude));
                        params.put("lat", String.valueOf(latitude));
                        params.put("aoiId", aoiId);
                        return ApiRequestProxy.<UserFaceSearchVO>acquireVO(new UserFaceSearchApi(),
                                params, null);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserFaceSearchVO>() {
                    @Override
                    public void call(UserFaceSearchVO vo) {
                        if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                            // The response is parsed as a JSON array of search beans and handed to
                            // the view.
                            List<UserFaceSearchBean> searchBeanList = JsonParseUtil.parserJsonArray(UserFaceSearchBean.class, vo.getResponse());
                            mView.showNextView(searchBeanList);
                        } else {
                            mView.showInitialView(vo != null ? vo.getErrorCode() : null);
                        }

                    }
                });
    }

    /**
     * ----------------返回目标用户是否在本人黑名单中----------------
     */
    @Override
    public void fetchUserIsBlack(final long uid) {
        // The primitive uid is boxed into the stream; the result callback still uses the outer
        // uid.
        mFetchUserIsBalckSubscription = Observable.just(uid)
                .map(new Func1<Long, JudgeUserIsBlackVO>() {
                    @Override
                    public JudgeUserIsBlackVO call(Long targetUid) {
                        Map<String, String> params = new HashMap<>();
                        params.put("targetUid",  String.valueOf(targetUid));
                        return ApiRequestProxy.<JudgeUserIsBlackVO>acquireVO(new JudgeUserIsBlackApi(),
                                params, null);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JudgeUserIsBlackVO>() {
                    @Override
                    public void call(JudgeUserIsBlackVO vo) {
                        // Success needs a non-null response with both business and transport
                        // success; otherwise the view resets with the error code or null.
                        if(vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                            //是否是黑名单
                            mView.showBlackListView(vo.getResult(), String.valueOf(uid));
                        }else{
                            mView.showInitialView(vo != null ? vo.getErrorCode() : null);
                        }
                    }
                });
    }

    @Override
    public void destroyExecutor() {
        //关闭线程池并最多等待100毫秒
        if (mLiveExecutor != null) {
            mLiveExecutor.shutdown();
            try {
                mLiveExecutor.awaitTermination(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Stops the liveness loop before the server requests are cancelled.
        mIsStopped = true;
        if (mIdentifySubscription != null && !mIdentifySubscription.isUnsubscribed()) {
            mIdentifySubscription.unsubscribe();
        }

        if (mSearchFaceSubscription != null && !mSearchFaceSubscription.isUnsubscribed()) {
            mSearchFaceSubscription.unsubscribe();
        }

        if (mFetchUserIsBalckSubscription != null && !mFetchUserIsBalckSubscription.isUnsubscribed()) {
            mFetchUserIsBalckSubscription.unsubscribe();
        }

        // Liveness is cancelled only if an executor was ever created, meaning startDetectFace has
        // run.
        if (mLiveExecutor != null) {
            destroyExecutor();
            SilentLivenessApi.cancel();
        }
    }

    /**
     * Releases the native instance and nulls the field, so a second call does nothing.
     */
    public void destroySTHumanAction() {
        if (mSTHumanActionNative != null) {
            mSTHumanActionNative.destroyInstance();
            mSTHumanActionNative = null;
        }
    }
}
