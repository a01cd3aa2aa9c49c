package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.facedetect.FaceDetectionCallback;
import com.alibaba.android.luffy.facedetect.PictureDetectUtil;
import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceRectBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;

public class FeedFaceDetectUtils {

    /**
     * Single shared instance, created on the first getInstance call, so all callers share the
     * caches and the detector below.
     */
    private static FeedFaceDetectUtils instance;
    private PictureDetectUtil detector;

    private Map<String, String> faceIdCache;
    /**
     * Converted face rectangles per picture url, written by both faceRectResult handlers and read
     * back by the local userInfoResult handler to attach user info.
     */
    private Map<String, List<PicScanFaceBean>> faceRectCache;

    private FeedFaceDetectUtils() {
        faceRectCache = new HashMap<>();
        faceIdCache = new HashMap<>();
        detector = new PictureDetectUtil();
    }

    public static synchronized FeedFaceDetectUtils getInstance() {
        if (instance == null) {
            instance = new FeedFaceDetectUtils();
        }
        return instance;
    }

    static {
        // Runs at class load, before any tracked detectFace call needs detectJoinPoint; the fields
        // declared below have no initializers, so these values are kept.
        initJoinPoints();
    }

    private static JoinPoint.StaticPart detectJoinPoint;

    private static Annotation detectAnnotation;

    private static void initJoinPoints() {
        Factory factory = new Factory("FeedFaceDetectUtils.java", FeedFaceDetectUtils.class);
        detectJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "detectFace", "com.alibaba.android.luffy.biz.feedadapter.utils.FeedFaceDetectUtils", "java.lang.String:java.lang.String:java.util.List:int:int:com.alibaba.android.luffy.biz.feedadapter.utils.FeedFaceDetectUtils$FeedFaceDetectCallback:java.lang.Object", "uid:url:faceRects:width:height:callback:object", "", "void"), 117);
    }

    /**
     * Untracked entry point: works out a local file path for the url and runs local detection on
     * it; returns silently for an empty url or a null callback.
     */
    public void detectFace(String uid, final String url, int width, final FeedFaceDetectCallback callback, final Object object) {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        String filePath = url;
        if (url.startsWith("http")) {
            File faceImageFile = FrescoUtils.getImageFileCache(url);
            if (faceImageFile != null) {
                filePath = faceImageFile.getPath();
            } else {
                // Not cached yet: load the image through Fresco, then re-enter this method, which
                // now finds the cache file; the decoded bitmap itself is not used.
                FrescoUtils.loadToBitmap(url, new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        File faceImageFile = FrescoUtils.getImageFileCache(url);
                        if (faceImageFile != null && faceImageFile.exists()) {
                            detectFace(uid, url, width, callback, object);
                        } else {
                            LogUtils.error("detectFace", "cache file not exists, url = " + url);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    }

                });
                return;
            }
        } else if (url.startsWith("file://")) {
            filePath = url.substring(7);
        }
        detectLocalPicture(uid, url, filePath, width, callback, object);
    }

    // Body of the woven detectFace, run by FaceDetectClosure
    static final void dispatchDetect(FeedFaceDetectUtils utils, String uid, String url, List faceRects, int width, int height, FeedFaceDetectCallback callback, Object object, JoinPoint joinPoint) {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        // Without supplied rectangles, fall back to the untracked detectFace, which does its own
        // cache lookup and loading.
        if (faceRects == null) {
            utils.detectFace(uid, url, width, callback, object);
        } else if (url.startsWith("http")) {
            utils.detectRemoteFace(uid, url, faceRects, width, height, callback, object);
        } else if (url.startsWith("file://")) {
            utils.detectLocalPicture(uid, url, url.substring(7), width, callback, object);
        }
    }

    @Tracked(event = "FaceScan")
    public void detectFace(String uid, final String url, List<MNFaceRectBean> faceRects, int width, int height, final FeedFaceDetectCallback callback, final Object object) {
        // Routes the call through UserInfoAspect; the closure runs dispatchDetect
        try {
            JoinPoint joinPoint = Factory.makeJP(detectJoinPoint, this, this, new Object[]{uid, url, faceRects, org.aspectj.runtime.internal.Conversions.intObject(width), org.aspectj.runtime.internal.Conversions.intObject(height), callback, object});
            UserInfoAspect aspect = UserInfoAspect.aspectOf();
            // Slot order here is the order FaceDetectClosure.run unpacks: target, uid, url,
            // faceRects, width, height, callback, object, join point.
            Object[] closureState = {this, uid, url, faceRects, org.aspectj.runtime.internal.Conversions.intObject(width), org.aspectj.runtime.internal.Conversions.intObject(height), callback, object, joinPoint};
            // The returned ProceedingJoinPoint runs FaceDetectClosure.run, and so dispatchDetect,
            // when the aspect proceeds.
            org.aspectj.lang.ProceedingJoinPoint proceedingJoinPoint = new FaceDetectClosure(closureState).linkClosureAndJoinPoint(69648);
            Annotation annotation = detectAnnotation;
            if (annotation == null) {
                annotation = FeedFaceDetectUtils.class.getDeclaredMethod("detectFace", String.class, String.class, List.class, int.class, int.class, FeedFaceDetectCallback.class, Object.class).getAnnotation(Tracked.class);
                detectAnnotation = annotation;
            }
            // Detection only happens if the aspect proceeds through the join point.
            aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    /**
     * The cast to T is unchecked and erased, so the original throwable is thrown as is, checked or
     * not, without callers having to declare it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void detectLocalPicture(final String uid, final String url, String filePath, int width, final FeedFaceDetectCallback callback, final Object object) {
        detector.detectPicture(uid, filePath, width, true, new FaceDetectionCallback () {
            @Override
            public void allInfoResult(List<PicScanFaceBean> faceBeanList) {
                if (callback != null) {
                    callback.allInfoResult(object, faceBeanList);
                }
            }

            @Override
            public void faceRectResult(FaceDetectionReport[] reportList, int width, int height) {
                // No faces: report null rectangles and leave faceRectCache untouched for this url.
                if (reportList == null || reportList.length == 0) {
                    if (callback != null) {
                        callback.faceRectResult(object, null);
                    }
                    return;
                }
                List<PicScanFaceBean> faceBeanList = PictureFaceView.convertPicScanFaceList(reportList, width, height);
                faceRectCache.put(url, faceBeanList);
                if (callback != null) {
                    callback.faceRectResult(object, faceBeanList);
                }
            }

            @Override
            public void userInfoResult(List<UserFaceSearchBean> userInfoList, String center_url, String center_snapshot, int index) {
                // User info is merged into the cached rectangles at the given index; if no list is
                // stored for this url, the result is dropped and the callback is not called.
                List<PicScanFaceBean> faceBeanList = faceRectCache.get(url);
                if (faceBeanList == null) {
                    return;
                }
                PictureFaceView.fillUserInfoToList(faceBeanList, userInfoList, index);
                if (callback != null) {
                    callback.userInfoResult(object, userInfoList, center_url, center_snapshot, index);
                }
            }
        });
    }

    private void detectRemoteFace(String uid, final String url, final List<MNFaceRectBean> faceRects, int width, int height, final FeedFaceDetectCallback callback, final Object object) {
        detector.detectFaceByServer(uid, url, width, height, new FaceDetectionCallback() {
            @Override
            public void allInfoResult(List<PicScanFaceBean> faceBeanList) {
                if(callback != null) {
                    // A null list from the server falls back to untracked local detection, using
                    // this method's width argument.
                    if (faceBeanList == null) {
                        detectFace(uid, url, width, callback, object);
                    } else {
                        callback.allInfoResult(object, faceBeanList);
                    }
                }
            }

            @Override
            public void faceRectResult(FaceDetectionReport[] reportList, int width, int height) {
                // The check is on the caller's faceRects, not on reportList, so an empty supplied
                // list reports null rectangles whatever the server found.
                if (faceRects == null || faceRects.size() == 0) {
                    if (callback != null) {
                        callback.faceRectResult(object, null);
                    }
                    return;
                }
                // Converted with the width and height passed to this callback, which shadow the
                // method's own arguments; the result replaces any cached list for url.
                List<PicScanFaceBean> faceBeanList = PictureFaceView.convertMNFaceRectBeanList(faceRects, width, height);
                faceRectCache.put(url, faceBeanList);
                if (callback != null) {
                    callback.faceRectResult(object, faceBeanList);
                }
            }

            @Override
            public void userInfoResult(List<UserFaceSearchBean> userInfoList, String center_url, String center_snapshot, int index) {

            }
        });
    }

    public void updateFaceIdFor(String key, String faceId) {
        if (TextUtils.isEmpty(faceId) || TextUtils.isEmpty(key)) {
            return;
        }
        faceIdCache.put(key, faceId);
    }

    public String getFaceIdFor(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return faceIdCache.get(url);
    }

    public void stopDetectPicture() {
        detector.stopDetectPicture();
    }

    /**
     * Results of one detection; object is the caller's value, handed back unchanged on every call
     * so a caller can match results to items.
     */
    public interface FeedFaceDetectCallback {

        void faceRectResult(Object object, List<PicScanFaceBean> faceBeanList);

        void userInfoResult(Object object, List<UserFaceSearchBean> userInfoList, String center_url, String center_snapshot, int index);

        void allInfoResult(Object object, List<PicScanFaceBean> faceBeanList);

    }

}
