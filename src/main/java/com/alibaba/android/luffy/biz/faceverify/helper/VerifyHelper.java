/*
 * Compares faces with the StFace detector and verifier. The constructor copies the verify model to
 * internal storage and starts a license task, and the other methods only produce features once
 * onLicenseInitSuccess has built the detector and verifier. fetchBitmapFromServer loads reference
 * images and adds their face features to mFeatureList. verifyUploadAvatar then takes up to five
 * faces from another image and reports through VerifyResultListener whether any pair scores above
 * the threshold. The isStop flag, set through onStop, cuts detection and comparison short, and
 * verifyRelease recycles held bitmaps and features, releases both engines and drops the listeners.
 */
package com.alibaba.android.luffy.biz.faceverify.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.android.luffy.PrepareLicenseTask;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.sensetime.faceapi.StFace;
import com.sensetime.faceapi.StFaceDetector;
import com.sensetime.faceapi.StFaceException;
import com.sensetime.faceapi.StFaceFeature;
import com.sensetime.faceapi.StFaceVerify;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class VerifyHelper implements PrepareLicenseTask.LicenseResultListener {

    /**
     * Upper bound on faces taken from one compared image when several are detected; the rest of
     * the sorted list is dropped.
     */
    private static final int MAX_FACE_VERIFY_LENGTH = 5;

    private Context mContext;
    private StFaceDetector mDetector = null;
    private StFaceVerify mVerify = null;
    private VerifyInitListener mListener;
    private VerifyResultListener mResultListener;
    /**
     * Asset name copied by copyModel and resolved to a path in onLicenseInitSuccess, so both steps
     * use the same file.
     */
    private String VERIFY_MODEL_NAME = "verify.model";

    /**
     * Reference bitmaps, held only so verifyRelease can recycle them; an entry is null when
     * download or decoding failed.
     */
    private List<Bitmap> mLeftBitmapList = new ArrayList<>();

    /**
     * Features of every reference image, added to on each fetchBitmapFromServer call and compared
     * against each new image.
     */
    private List<StFaceFeature> mFeatureList = new ArrayList<>();

    private boolean isStop;

    public VerifyHelper(Context context, VerifyInitListener listener, VerifyResultListener resultListener) {
        this.mContext = context;
        this.mListener = listener;
        this.mResultListener = resultListener;
        // The model copy runs before the license task is started, so the file is in place when the
        // success callback opens it.
        copyModel();
        PrepareLicenseTask task = new PrepareLicenseTask(context, this);
        // Until onLicenseInitSuccess runs, mDetector and mVerify are null and feature extraction
        // yields an empty list.
        task.execute();
    }

    private void copyModel() {
        try {
            //copy model file to internal storage
            RbFileUtil.copyModelFileToInternalStorage(mContext, VERIFY_MODEL_NAME);
        } catch (Exception e) {
        }
    }

    /**
     * Adds one reference image: an http(s) URL is fetched over a blocking connection, so this must
     * not run on the main thread, and any other string is decoded as a local file path. Each call
     * appends to the reference lists rather than replacing them. Nothing happens when stopped or
     * given an empty string.
     */
    public void fetchBitmapFromServer(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl) || isStop) {
            return;
        }
        Bitmap leftBitmap;
        if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
            imageUrl = AliYunPicServerUtils.getThumbnailUrl(imageUrl, 900, false);
            URL url = null;
            try {
                url = new URL(imageUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            InputStream is;
            leftBitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                is = connection.getInputStream();
                // On an IOException leftBitmap stays null, and that null is still added to the
                // list below.
                leftBitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            leftBitmap = BitmapFactory.decodeFile(imageUrl);
        }
        mLeftBitmapList.add(leftBitmap);
        // With sort false, a reference image yields a feature only when exactly one face is
        // detected; with several faces it adds nothing.
        mFeatureList.addAll(getFaceFeature(leftBitmap, false));
    }

    /**
     * Returns one feature per face used, or an empty list when the engines are not ready, no face
     * is found or isStop is set. With sort true and several faces, the faces are ordered by
     * FaceComparator and capped at MAX_FACE_VERIFY_LENGTH, so 7 faces give 5 features. An
     * StFaceException triggers verifyFailed, and the features collected so far are returned.
     */
    private List<StFaceFeature> getFaceFeature(Bitmap leftBitmap, boolean sort) {
        List<StFaceFeature> leftFeatureList = new ArrayList<>();
        try {
            if (mDetector != null && mVerify != null) {
                StFace[] leftFaces = mDetector.detect(leftBitmap, 1);
                if (leftFaces != null && leftFaces.length > 0 && !isStop) {
                    if (leftFaces.length > 1 && sort) {
                        // Arrays.asList gives a fixed-size view that Collections.sort can reorder
                        // in place; subList then keeps the first five without copying.
                        List<StFace> leftFaceList = Arrays.asList(leftFaces);
                        Collections.sort(leftFaceList, new FaceComparator());
                        if (leftFaceList.size() > MAX_FACE_VERIFY_LENGTH) {
                            leftFaceList = leftFaceList.subList(0, MAX_FACE_VERIFY_LENGTH);
                        }
                        for (StFace leftFace : leftFaceList) {
                            StFaceFeature leftFaceFeature = mVerify.getFeature(leftBitmap, leftFace);
                            leftFeatureList.add(leftFaceFeature);
                        }
                    } else if (leftFaces.length == 1) {
                        StFaceFeature leftFaceFeature = mVerify.getFeature(leftBitmap, leftFaces[0]);
                        leftFeatureList.add(leftFaceFeature);
                    }
                }
            }
        } catch (StFaceException e) {
            e.getLocalizedMessage();
            if (mResultListener != null) {
                mResultListener.verifyFailed();
            }
        }
        return leftFeatureList;
    }

    /**
     * Without at least one reference feature nothing happens, not even a callback. A score that
     * parses above 0.4999 reports a match, while a lower score or null (no face, engines not
     * ready, stopped) reports no match.
     */
    public void verifyUploadAvatar(String imagePath) {
        if (mFeatureList != null && mFeatureList.size() > 0) {
            Bitmap bitmap = ImageUtil.getDecodeBitmap(imagePath);
            String compareScore = detectAndCompareFeature(bitmap);
            if (compareScore != null && Float.valueOf(compareScore) > 0.4999f) {
                if (mResultListener != null) {
                    mResultListener.verifySuccess(true);
                }
            } else {
                if (mResultListener != null) {
                    mResultListener.verifySuccess(false);
                }
            }
        }
    }

    /**
     * Compares every reference feature with every face feature of bitmap and returns the first
     * score above 0.499, formatted to three decimals. If none passes, the last compared score is
     * returned, or null when nothing was compared. When the engines are ready and not stopped, the
     * bitmap and its new features are recycled before returning, so the caller must not use the
     * bitmap afterwards.
     */
    public String detectAndCompareFeature(Bitmap bitmap) {
        String result = null;
        if (mDetector != null && mVerify != null && !isStop) {
            List<StFaceFeature> rightFeatureList = new ArrayList<>();
            rightFeatureList.addAll(getFaceFeature(bitmap, true));
            //now compare leftFeature and rightFeature
            try {
                if (!isStop && rightFeatureList.size() > 0 && mVerify != null) {
                    for (StFaceFeature feature1 : mFeatureList) {
                        LogUtils.e("detectAndCompareFeature", " feature2 = " + rightFeatureList);
                        if (feature1 != null) {
                            for (StFaceFeature feature2 : rightFeatureList) {
                                float score = mVerify.compareFeature(feature1, feature2);
                                // fixed locale so the score can be parsed back with Float.valueOf
                                result = String.format(Locale.US, "%.3f", score);
                                // Rounding happens before the test: a raw 0.4996 becomes "0.500",
                                // which passes here and also passes the 0.4999 check in
                                // verifyUploadAvatar.
                                if (result != null && Float.valueOf(result) > 0.499f) {
                                    // Cleanup is done here because this early return skips the
                                    // release call after the try block.
                                    releaseVerifyBitmap(rightFeatureList, bitmap);
                                    return result;
                                }
                            }
                        }
                    }
                }
            } catch (StFaceException e) {
                e.getLocalizedMessage();
                if (mResultListener != null) {
                    mResultListener.verifyFailed();
                }
            }
            releaseVerifyBitmap(rightFeatureList, bitmap);
        }
        return result;
    }

    @Override
    public void onLicenseInitSuccess() {
        try {
            // Both engines are checked for null before every use elsewhere, since they exist only
            // after this succeeds.
            mDetector = new StFaceDetector(null, 4352);
            mVerify = new StFaceVerify(RbFileUtil.getModelPath(mContext, VERIFY_MODEL_NAME));
            if (mListener != null) {
                mListener.onInitSuccess();
            }
        } catch (StFaceException e) {
            if (mListener != null) {
                mListener.onInitFailed(e.getMessage());
            }
        }
    }

    @Override
    public void onLicenseInitFailed(String error) {
        if (mListener != null) {
            mListener.onInitFailed(error);
        }
    }

    /**
     * Sets the flag that is checked before detection and between steps; a running comparison stops
     * at the next check and returns what it has.
     */
    public void onStop(boolean stop) {
        isStop = stop;
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * Frees only the per-call compared features and bitmap; reference features stay for
     * verifyRelease.
     */
    private void releaseVerifyBitmap(List<StFaceFeature> featureList, Bitmap rightBitmap) {
        if (featureList != null && featureList.size() > 0) {
            for (StFaceFeature feature : featureList) {
                if (feature != null) {
                    feature.recycle();
                }
            }
        }
        if (rightBitmap != null && !rightBitmap.isRecycled()) {
            rightBitmap.recycle();
        }
    }

    /**
     * The lists keep their recycled entries and the engines become null, so the helper is not used
     * again after this.
     */
    public void verifyRelease() {
        if (mLeftBitmapList != null && mLeftBitmapList.size() > 0) {
            for (Bitmap bitmap : mLeftBitmapList) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        if (mFeatureList != null && mFeatureList.size() > 0) {
            for (StFaceFeature feature : mFeatureList) {
                if (feature != null) {
                    feature.recycle();
                }
            }
        }
        if (mDetector != null) {
            mDetector.release();
            mDetector = null;
        }
        if (mVerify != null) {
            mVerify.release();
            mVerify = null;
        }
        mListener = null;
        mResultListener = null;
    }
}
