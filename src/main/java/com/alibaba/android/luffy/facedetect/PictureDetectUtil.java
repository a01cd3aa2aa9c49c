/*
 * Detects faces in a local picture or bitmap, reports the filtered face boxes, then crops each
 * face, uploads the crop and runs a face-library search whose result comes back per face. The
 * file-path entry first goes to UserInfoAspect through PictureDetectClosure, which may proceed
 * into detectPictureInternal to load a bitmap and call the bitmap overload. Detection runs on an
 * Rx io thread and results arrive on the main thread. Cropping, gender lookup and uploads then run
 * on an AsyncTask, and each uploaded URL starts a search. A separate server path sends an image
 * URL and turns the returned list into PicScanFaceBean objects.
 */
package com.alibaba.android.luffy.facedetect;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraAccelerometer;
import com.alibaba.android.luffy.biz.faceverify.model.AttributeBean;
import com.alibaba.android.luffy.face.FaceRectDrawer;
import com.alibaba.android.luffy.avatarverify.FaceVerifyHelper;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.facelink.CompareAndSearchApi;
import com.alibaba.android.rainbow_data_remote.api.facelink.SearchMNFaceInfoByImageApi;
import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceRectBean;
import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceSearchResult;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_data_remote.model.facelink.SearchMNFaceInfoByImageVO;
import com.alibaba.android.rainbow_data_remote.model.facelink.UserFaceSearchVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.net.FaceDetectionNet;

import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.aspectj.lang.JoinPoint;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 用于检测本地图片或Bitmap，返回人脸信息并上传裁剪后的人脸图
 */

public class PictureDetectUtil {
    private static final String TAG = "PictureDetectUtil";

    /**
     * Minimum face size passed to FaceRectDrawer.filterFace; the no-argument constructor uses 50.
     */
    private int minFaceSize;

    /**
     * Both arrays are written on the io thread and read in the main-thread subscriber of the same
     * detection.
     */
    private FaceDetectionReport[] allFaces = null;      //对图片全部目标检测的信息
    private FaceDetectionReport[] filteredFaces = null; //人脸筛选得到的有效人脸信息

    /**
     * Each field holds only the most recent subscription: a new detection or face search
     * overwrites it. Both are reset to null when they complete or are stopped.
     */
    private rx.Subscription detectSubscription, faceSearchSubscription;

    //存放各人脸的性别数据
    private Map<Integer, String> genderByIndex = new HashMap<>();
    private Map<Integer, String> faceIndexMap = new HashMap<>();

    /**
     * Target width passed to ImageUtil.getBitmapWithWidth when a file is loaded for detection.
     */
    private static final int TARGET_WIDTH = 1080;

    public PictureDetectUtil() {
        this(50);
    }

    public PictureDetectUtil(int minFaceSize) {
        this.minFaceSize = minFaceSize;
    }

    /**
     * 根据地址返回的对象
     */
    public void detectFaceByServer(String uid, String url, int width, int height, FaceDetectionCallback callback) {
        // The callback first gets a null face array with the given size, even when the URL is
        // empty and nothing else follows.
        if (callback != null) callback.faceRectResult(null, width, height);
        if (TextUtils.isEmpty(url)) return;
        // The request runs on an io thread and the result is handled on the main thread. Nothing
        // is delivered when the VO is null or fails either success check.
        rx.Observable.fromCallable(new Callable<SearchMNFaceInfoByImageVO>() {
            @Override
            public SearchMNFaceInfoByImageVO call() throws Exception {
                Map<String, String> param = new HashMap<>();
                param.put("uid", uid);
                param.put("imageUrl", url);
                return (SearchMNFaceInfoByImageVO) ApiRequestProxy.acquireVO(new SearchMNFaceInfoByImageApi(), param, null);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultVO -> {
                    if (callback == null) {
                        return;
                    } else {
                        if (resultVO != null && resultVO.isMtopSuccess() && resultVO.isBizSuccess()) {
                            callback.allInfoResult(buildPicScanFaces(resultVO.getList(), url, width, height));
                        }
                    }
                });
    }

    private List<PicScanFaceBean> buildPicScanFaces(List<MNFaceSearchResult> faceList, String url, int width, int height) {
        // A null list yields null, which allInfoResult then receives.
        if (faceList == null) return null;
        List<PicScanFaceBean> beans = new ArrayList<>();
        for (int i = 0; i < faceList.size(); i++) {
            MNFaceSearchResult model = faceList.get(i);
            MNFaceRectBean rect = model.getFaceRect();
            UserFaceSearchBean userFaceSearchBean = model.getFaceInfoModel();
            PicScanFaceBean bean = new PicScanFaceBean();
            bean.setMNFaceSearch(true);
            bean.setPicHeight(height);
            bean.setPicWidth(width);
            // The server box is left/top/width/height. For example, left 10, top 20, width 100 and
            // height 50 become Rect(10, 20, 110, 70).
            bean.setStFace(rect == null ? null : new
                    Rect(rect.getLeft(), rect.getTop(), rect.getLeft() + rect.getWidth(), rect.getTop() + rect.getHeight()));
            bean.setFaceDetectDisable(userFaceSearchBean != null && userFaceSearchBean.isFaceDetectDisable());
            List<UserFaceSearchBean> userFaceBeans = new ArrayList<>();
            // A face with no match still gets one empty UserFaceSearchBean plus the source URL, so
            // every bean's list has exactly one entry.
            if (userFaceSearchBean == null) {
                bean.setUrl(url);
                UserFaceSearchBean emptyData = new UserFaceSearchBean();
                userFaceBeans.add(emptyData);
            } else {
                userFaceBeans.add(userFaceSearchBean);
            }
            bean.setUserFaceSearchBeanList(userFaceBeans);
            beans.add(bean);
        }
        return beans;
    }


    /**
     * 人脸检测
     */
    public void detectPicture(String uid, @NonNull String filePath, int requestSize, boolean isGetUserInfo, FaceDetectionCallback listener) {
        // Defaults to showing the no-face toast.
        detectPicture(uid, filePath, requestSize, isGetUserInfo, listener, true);
    }

    /**
     * 用于表明Face Aspect Scan
     */
    @Tracked(event = "FaceScan")
    public void detectPicture(String uid, @NonNull String filePath, int requestSize, boolean isGetUserInfo, FaceDetectionCallback listener, boolean showNoFaceToast) {
        // Arguments are boxed into a join point and into the closure state in the order
        // PictureDetectClosure.run reads them. UserInfoAspect.checkUserInfoComplemented then
        // decides whether to proceed into detectPictureInternal.
        try {
            JoinPoint joinPoint = Factory.makeJP(detectPictureJoinPoint, this, this,
                    new Object[]{uid, filePath, org.aspectj.runtime.internal.Conversions.intObject(requestSize),
                            org.aspectj.runtime.internal.Conversions.booleanObject(isGetUserInfo), listener,
                            org.aspectj.runtime.internal.Conversions.booleanObject(showNoFaceToast)});
            UserInfoAspect aspect = UserInfoAspect.aspectOf();
            Object[] args = {this, uid, filePath, org.aspectj.runtime.internal.Conversions.intObject(requestSize),
                    org.aspectj.runtime.internal.Conversions.booleanObject(isGetUserInfo), listener,
                    org.aspectj.runtime.internal.Conversions.booleanObject(showNoFaceToast), joinPoint};
            // 由切面决定是否经闭包调用 detectPictureInternal
            org.aspectj.lang.ProceedingJoinPoint proceedingJoinPoint = new PictureDetectClosure(args).linkClosureAndJoinPoint(69648);
            // The Tracked annotation is looked up by reflection once and cached in a static field
            // for later calls.
            Annotation annotation = detectPictureAnnotation;
            if (annotation == null) {
                annotation = PictureDetectUtil.class.getDeclaredMethod("detectPicture", String.class, String.class,
                        int.class, boolean.class, FaceDetectionCallback.class, boolean.class)
                        .getAnnotation(Tracked.class);
                detectPictureAnnotation = annotation;
            }
            aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
        } catch (Throwable throwable) {
            // Any throwable, checked or not, is rethrown as it is.
            throw rethrow(throwable);
        }
    }

    /**
     * Set by the static initializer, which runs before any call to the path-based detectPicture
     * can use it.
     */
    private static JoinPoint.StaticPart detectPictureJoinPoint;
    private static Annotation detectPictureAnnotation;

    private static void initJoinPoints() {
        Factory factory = new Factory("PictureDetectUtil.java", PictureDetectUtil.class);
        detectPictureJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "detectPicture",
                "com.alibaba.android.luffy.sensetime.PictureDetectUtil",
                "java.lang.String:java.lang.String:int:boolean:com.alibaba.android.luffy.sensetime.PictureDetectListener:boolean",
                "uid:filePath:pictureWidth:isNext:listener:showNoFaceToast", "", "void"), 109);
    }

    static {
        initJoinPoints();
    }

    /**
     * Reached through the closure. A file that cannot be decoded ends here silently, so the
     * listener gets no callback.
     */
    static final void detectPictureInternal(PictureDetectUtil helper, String uid, String filePath, int pictureWidth, boolean isNext, FaceDetectionCallback listener, boolean showNoFaceToast, JoinPoint joinPoint) {
        Bitmap bitmap = ImageUtil.getBitmapWithWidth(filePath, TARGET_WIDTH, new String[1]);
        if (bitmap == null) {
            return;
        }
        // pictureWidth and isNext carry requestSize and isGetUserInfo from the public entry.
        helper.detectPicture(uid, bitmap, pictureWidth, isNext, listener, showNoFaceToast);
    }

    /**
     * 人脸检测
     *
     * @param isGetUserInfo 是否请求用户信息
     * @param listener      执行人脸检测结果的监听
     */
    public void detectPicture(String uid, @NonNull Bitmap bitmap, int requestSize, boolean isGetUserInfo,
                              FaceDetectionCallback listener, boolean showNoFaceToast) {
        // Detection works on the bitmap's RGBA bytes. Results are kept in fields rather than
        // returned, and the callable returns true unless it throws.
        detectSubscription = rx.Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                byte[] data = ImageUtil.translateBitmapToByte(bitmap);
                allFaces = FaceVerifyHelper.getInstance().faceDetect(data,
                        FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_RGBA8888,
                        bitmap.getWidth(), bitmap.getHeight());
                if (allFaces != null && allFaces.length != 0) {
                    // Faces are filtered through FaceRectDrawer with 0.6 and minFaceSize, then
                    // sorted by left edge so face index 0 is the leftmost. For example, lefts 300
                    // and 120 give the order 120, 300. A sort failure is printed and leaves the
                    // filtered order.
                    filteredFaces = FaceRectDrawer.getInstance().
                            filterFace(allFaces, 0.6f, minFaceSize, false, false);
                    try {
                        Arrays.sort(filteredFaces, (o1, o2) -> o1.rect.left - o2.rect.left);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    filteredFaces = null;
                }
                return true;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (aBoolean) {
                        if (listener != null) {
                            // The toast shows only when a listener is set and showNoFaceToast is
                            // true. faceRectResult gets null or an empty array when no face passed
                            // the filter.
                            if ((filteredFaces == null || filteredFaces.length == 0) && showNoFaceToast) {
                                ToastUtils.show(RBApplication.getInstance(), R.string.detect_face_none_face, Toast.LENGTH_SHORT);
                            }
                            listener.faceRectResult(filteredFaces, bitmap.getWidth(), bitmap.getHeight());
                        }
                        // Crops and searches start only when isGetUserInfo is set and at least one
                        // face was kept. isSingleFace counts all detected faces, not only the kept
                        // ones.
                        if (allFaces != null && filteredFaces != null && filteredFaces.length > 0 && isGetUserInfo) {
                            boolean isSingleFace = allFaces.length == 1;
                            // The array reference is captured, so a later detection that reassigns
                            // filteredFaces does not change this batch.
                            FaceDetectionReport[] faces = filteredFaces;
                            AsyncTask.execute(() -> uploadFaceCrops(uid, bitmap, faces, isSingleFace,
                                    listener));
                        }
                    }
                    // Cleared only when the subscriber runs; a stopped detection is cleared by
                    // stopDetectPicture instead.
                    detectSubscription = null;
                });
    }

    /**
     * 人脸区域裁剪图片，并上传
     */
    private void uploadFaceCrops(String uid, Bitmap bitmap, FaceDetectionReport[] faces, boolean isSingleFace, FaceDetectionCallback listener) {
        // Gender entries from a previous batch are dropped before this batch records its own by
        // face index.
        if (!genderByIndex.isEmpty()) {
            genderByIndex.clear();
        }
        int N = faces.length;
        // Scale passed to cutBitmapByRect is 2 when the picture had a single detected face, else
        // 1.5. For example, three detected faces with one kept after filtering still use 1.5.
        float times = isSingleFace ? 2.f : 1.5f;
        Rect[] rects = FaceRectDrawer.getInstance().getRectFromFace(faces);
        if (rects == null || rects.length == 0) {
            return;
        }
        // Each face's gender is recorded before its upload starts, so the later search can read it
        // from genderByIndex by the same index.
        for (int i = 0; i < N; i++) {
            //裁剪图片
            String urlPath = ImageUtil.cutBitmapByRect(bitmap,
                    rects[i].left, rects[i].top, rects[i].right, rects[i].bottom,
                    times, CameraAccelerometer.CLOCKWISE_ANGLE.Deg90.getValue());
            // An empty crop path stops the loop, skipping the remaining faces and the bitmap
            // recycle below.
            if (TextUtils.isEmpty(urlPath)) return;
            //获取人脸属性
            startAttributeFormFace(i);
            //上传图片
            uploadFaceImage(uid, urlPath, i, listener);
        }
        // The bitmap is recycled after all crops are written, so it cannot be drawn once a lookup
        // run finishes.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 图片上传
     */
    private void uploadFaceImage(String uid, String urlPath, int faceIndex, FaceDetectionCallback listener) {
        // Develop mode 2 selects path type 1 and every other mode selects 2; the adapter gets the
        // same value.
        int developMode = RBApplication.getInstance().getDevelopMode();
        int pathType = 1;
        if (developMode == 2) {
            pathType = 1;
        } else {
            pathType = 2;
        }

        AusUtil.getInstance().doUpload(urlPath, ".jpeg", pathType, new AusUtil.UploadCBAdapter(pathType) {
            // Only the processed URL continues the flow, starting the library search with both the
            // local crop and its remote URL. Cancel, failure and success just defer to the
            // adapter.
            @Override
            public void onProcessUrl(String url) {
                super.onProcessUrl(url);
                searchFaceFromLibrary(uid, urlPath, url, faceIndex, listener);
            }

            @Override
            public void onCancel(IUploaderTask call) {
                super.onCancel(call);
            }

            @Override
            public void onFailure(IUploaderTask call, TaskError ex) {
                super.onFailure(call, ex);
            }

            @Override
            public void onSuccess(IUploaderTask call, ITaskResult obj) {
                super.onSuccess(call, obj);
            }
        });

    }

    /**
     * 用裁剪的人脸图执行人脸库搜索，得到配对结果
     */
    private void searchFaceFromLibrary(String uid, String filePath, String url, int faceIndex, FaceDetectionCallback listener) {
        LogUtils.d(TAG, "searchFaceFromLibrary " + "fileUrl = " + url);
        // An empty URL ends the flow with no listener call, and an empty uid falls back to the
        // signed-in user.
        if (TextUtils.isEmpty(url)) return;
        if (TextUtils.isEmpty(uid)) {
            uid = UserManager.getInstance().getUid();
        }

        final String uidValue = uid;
        // Location and the base64 crop are read on the calling thread, before the request is built
        // on an io thread.
        double lng = AMapManager.getInstance().getLongitude();
        double lat = AMapManager.getInstance().getLatitude();
        String aoiId = AMapManager.getInstance().getAoiID();
        String base64Str = ImageUtil.decodeImageToBase64(filePath, 80);
        faceSearchSubscription = rx.Observable.just(url).map(imageUrl -> {
            Map<String, String> param = new HashMap<>();
            param.put("uid", uidValue);
            param.put("faceBase64", base64Str);
            param.put("lng", String.valueOf(lng));
            param.put("lat", String.valueOf(lat));
            param.put("aoiId", aoiId);
            return (UserFaceSearchVO) ApiRequestProxy.acquireVO(new CompareAndSearchApi(), param, null);
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userFaceSearchVO -> {
                    // Gender falls back to "m" when no attribute was recorded for this face. A
                    // failed request gives null beans, while a successful one gives a list that is
                    // empty if parsing returned null, so listeners can tell failure from no match.
                    String defaultGender = "m";
                    if (userFaceSearchVO == null || !userFaceSearchVO.isBizSuccess() || !userFaceSearchVO.isMtopSuccess()) {
                        if (listener != null)
                            listener.userInfoResult(null, url, genderByIndex.containsKey(faceIndex) ? genderByIndex.get(faceIndex) : defaultGender, faceIndex);
                    } else {
                        List<UserFaceSearchBean> dataList = JsonParseUtil.parserJsonArray(UserFaceSearchBean.class,
                                userFaceSearchVO.getResponse());
                        if (dataList == null) dataList = new ArrayList<>();
                        if (listener != null) {
                            listener.userInfoResult(dataList, url, genderByIndex.containsKey(faceIndex) ? genderByIndex.get(faceIndex) : defaultGender, faceIndex);
                        }
                    }
                    // Clears the field that the latest face search overwrote.
                    faceSearchSubscription = null;
                });
    }

    /**
     * 获取人脸属性信息，记录该人脸的性别
     */
    public void startAttributeFormFace(int faceIndex) {
        LogUtils.i(TAG, "startAttributeFormFace...");
        // Attributes are fetched by face index. A null result records nothing, so the search later
        // falls back to "m".
        List<AttributeBean> data = FaceVerifyHelper.getInstance().getFaceAttribute(faceIndex);
        if (data != null) {
            String gender = "m";
            // Only the first gender entry counts: the label "female" gives "f", and any other
            // label leaves "m".
            for (int i = 0; i < data.size(); i++) {
                if ("gender".equals((data.get(i).getCategory()))) {
                    if ("female".equals(data.get(i).getLabel())) {
                        gender = "f";
                    }
                    break;
                }
            }
            genderByIndex.put(faceIndex, gender);
        }
    }

    /**
     * 停止扫描，取消异步操作
     */
    public void stopDetectPicture() {
        // Uploads already handed to AusUtil and a running crop task are not stopped
        // here.
        if (faceSearchSubscription != null && !faceSearchSubscription.isUnsubscribed()) {
            // Only the latest face search is held, so searches started for earlier faces of the
            // same batch keep running.
            faceSearchSubscription.unsubscribe();
        }

        if (detectSubscription != null && !detectSubscription.isUnsubscribed()) {
            detectSubscription.unsubscribe();
        }

        // Both fields are reset even when already unsubscribed.
        detectSubscription = null;
        faceSearchSubscription = null;
    }

    // 不声明受检异常地重新抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred at the call site, so a checked throwable passes without a throws clause.
        // The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
