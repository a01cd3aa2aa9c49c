/*
 * Checks whether any of a list of face images matches one source face image. The constructor
 * copies the verify model and starts a license task. Only when the license succeeds are the
 * detector and verifier built, and the source face's feature is then extracted on a background
 * pool. verifyFaceList later decodes each candidate at reduced size on that same pool and compares
 * it against the stored source feature. It reports a single true or false through
 * OnVerifyListener. onDestroy queues the release of the engines, the source bitmap and the source
 * feature.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.alibaba.android.luffy.PrepareLicenseTask;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceImageListBean;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.sensetime.faceapi.StFace;
import com.sensetime.faceapi.StFaceDetector;
import com.sensetime.faceapi.StFaceException;
import com.sensetime.faceapi.StFaceFeature;
import com.sensetime.faceapi.StFaceVerify;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * License callbacks from PrepareLicenseTask decide whether the face engines ever exist; without a
 * success callback every comparison yields null.
 */
public class VerifyFaceImageHelper implements PrepareLicenseTask.LicenseResultListener {

    /**
     * Minimum side length kept when downscaling candidates; halving stops once either side would
     * fall below 500 pixels.
     */
    private static final int IMAGE_VERIFY_SIZE = 500;

    private Context mContext;

    private String mSrcFaceUrl;
    private OnVerifyListener mListener;

    /**
     * Both stay null until onLicenseInitSuccess builds them, and are set back to null by
     * onDestroy.
     */
    private StFaceDetector mDetector = null;
    private StFaceVerify mVerify = null;

    private String VERIFY_MODEL_NAME = "verify.model";

    /**
     * Feature of the source face, written by initSrcBitmap on the pool thread; it stays null if no
     * face is found or detection throws, which makes every comparison return null.
     */
    private StFaceFeature feature1 = null;
    private Bitmap mLeftBitmap;

    /**
     * 人脸验证：
     * <p>
     * 1.人脸检测
     * 2.人脸验证
     */
    public VerifyFaceImageHelper(Context context, String srcFaceUrl, OnVerifyListener listener) {
        // The model copy runs before the license task starts, because onLicenseInitSuccess builds
        // StFaceVerify from the copied model's path.
        this.mContext = context;
        this.mSrcFaceUrl = srcFaceUrl;
        this.mListener = listener;

        // 拷贝验证模型文件
        copyModel();

        // 准备授权，成功后再创建检测与验证实例
        new PrepareLicenseTask(mContext, this).execute();
    }

    /**
     * 顺序检测人脸列表，与源图片进行比较
     */
    public void verifyFaceList(final List<FaceImageListBean> faceList) {
        // A null or empty list reports false at once on the caller's thread, without touching the
        // pool.
        if (faceList == null || faceList.size() < 1) {
            if (mListener != null) {
                mListener.verifyResult(false);
            }
            return;
        }
        // Decoding and comparing run on the pool, so the listener is called from that thread
        // rather than the caller's.
        ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                int size = faceList.size();
                String url, score;
                Bitmap verifyB;
                for (int i = 0; i < size; i++) {
                    url = faceList.get(i).getUrl();
                    verifyB = getDecodeBitmap(url);
                    score = detectAndCompareFeature(verifyB);
                    // The score is a three-decimal string, so "0.849" fails and "0.850" passes;
                    // the first passing candidate ends the loop and the rest are never decoded.
                    if (score != null && Float.valueOf(score) > 0.849F && mListener != null) {
                        // 有一个达到该标准，则本次测试即通过
                        mListener.verifyResult(true);
                        return;
                    }
                }
                // 以上结果均不满足条件，本次测试不通过
                if (mListener != null) {
                    mListener.verifyResult(false);
                }
            }
        });
        return;
    }

    /**
     * Detects a face in the candidate, extracts its feature and compares it with feature1; returns
     * the similarity as a string, or null when the engines are missing or either feature is
     * absent.
     */
    private String detectAndCompareFeature(Bitmap faceBitmap) {
        if (mDetector == null || mVerify == null) {
            return null;
        }

        float score = 0f;

        StFaceFeature feature2 = null;
        try {
            // Only the first detected face is used.
            StFace[] stFaces2 = mDetector.detect(faceBitmap, 1);
            if (stFaces2 != null && stFaces2.length != 0) {
                feature2 = mVerify.getFeature(faceBitmap, stFaces2[0]);
            }
        } catch (StFaceException e) {
            String msg = e.getLocalizedMessage();
        }

        if (feature1 != null && feature2 != null && mVerify != null) {
            try {
                score = mVerify.compareFeature(feature1, feature2);
            } catch (StFaceException e) {
                String msg = e.getLocalizedMessage();
            }
        } else if (feature1 == null || feature2 == null) {
            return null;
        }

        if (feature2 != null) {
            feature2.recycle();
        }

        // The candidate bitmap is recycled here, so callers must not use it after this call;
        // verifyFaceList decodes a fresh one per URL.
        if (faceBitmap != null && !faceBitmap.isRecycled()) {
            faceBitmap.recycle();
        }

        // Locale.US keeps a dot as the decimal separator so Float.valueOf can parse the result,
        // for example 0.8567 becomes "0.857".
        return String.format(Locale.US, "%.3f", score);
    }

    /**
     * Requires mDetector and mVerify to be set, which is why it is called only from
     * onLicenseInitSuccess after both are built.
     */
    private void initSrcBitmap() {
        ThreadPoolFactory.getSingleThreadPool()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        mLeftBitmap = BitmapFactory.decodeFile(mSrcFaceUrl);
                        try {
                            StFace[] stFaces1 = mDetector.detect(mLeftBitmap, 1);
                            if (stFaces1 == null || stFaces1.length == 0) {
                                return;
                            }
                            feature1 = mVerify.getFeature(mLeftBitmap, stFaces1[0]);
                        } catch (StFaceException e) {
                            String msg = e.getLocalizedMessage();
                        }
                    }
                });
    }

    /**
     * A failed copy is ignored; the failure would only surface when StFaceVerify is built from the
     * model path.
     */
    private void copyModel() {
        try {
            RbFileUtil.copyModelFileToInternalStorage(mContext, VERIFY_MODEL_NAME);
        } catch (Exception ignored) {
        }
    }

    /**
     * For a 2000x1500 file, one halving gives 1000x750 and a sample size of 2. A second halving
     * would give 500x375, and 375 is below 500, so the loop stops there. Returns null if the file
     * cannot be opened or read.
     */
    private Bitmap getDecodeBitmap(String url) {
        Bitmap rbitmap = null;
        int w_rate = 1;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions, and the stream is reopened for the
            // real decode.
            options.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(new File(url))) {
                BitmapFactory.decodeStream(in, null, options);
            }
            //计算缩放比
            int w = options.outWidth;
            int h = options.outHeight;
            while (true) {
                if (w / 2 >= IMAGE_VERIFY_SIZE && h / 2 >= IMAGE_VERIFY_SIZE) {
                    w = w / 2;
                    h = h / 2;
                    w_rate *= 2;
                } else {
                    break;
                }
            }
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inSampleSize = w_rate;
            try (FileInputStream in = new FileInputStream(new File(url))) {
                rbitmap = BitmapFactory.decodeStream(in, null, options1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rbitmap;
    }

    /**
     * Release is queued on the single-thread pool, so it runs after any verify or init task already
     * there. The engine fields are nulled so a later detectAndCompareFeature returns null instead
     * of using released objects.
     */
    public void onDestroy() {
        ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (mLeftBitmap != null && !mLeftBitmap.isRecycled()) {
                    mLeftBitmap.recycle();
                }
                if (mDetector != null) {
                    mDetector.release();
                    mDetector = null;
                }
                if (mVerify != null) {
                    mVerify.release();
                    mVerify = null;
                }
                if (feature1 != null) {
                    feature1.recycle();
                }
            }
        });
    }

    @Override
    public void onLicenseInitSuccess() {
        // The detector and verifier are created before initSrcBitmap, which needs both to extract
        // the source feature.
        try {
            mDetector = new StFaceDetector(null, 4352);

            //创建FaceVerify实例
            mVerify = new StFaceVerify(RbFileUtil.getModelPath(mContext, VERIFY_MODEL_NAME));

            // 初始化人脸特征值
            initSrcBitmap();
        } catch (StFaceException e) {
            String msg = e.getMessage();
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLicenseInitFailed(String msg) {
        // The engines are never created on failure, so later verification always ends with false.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called exactly once per non-empty verifyFaceList call when a listener is set.
     */
    public interface OnVerifyListener {
        void verifyResult(boolean isSuccess);
    }
}
