/*
 * startAttribute runs each request on a new thread. It detects faces in the bitmap and, when there
 * is at least one, loads the attribute model from the files directory. It then computes the
 * attributes of the first face only. The detector and attribute objects are released in every
 * case. The result is then posted to the main looper, where the listener gets onSuccess with the
 * result. Otherwise it gets onFailed, which covers a null bitmap, no face found, or any exception
 * during detection.
 */
package com.alibaba.android.luffy.sensetime;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.luffy.biz.facelink.listener.AttributeListener;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.sensetime.faceapi.StAttributeResult;
import com.sensetime.faceapi.StFace;
import com.sensetime.faceapi.StFaceAttribute;
import com.sensetime.faceapi.StFaceDetector;

/**
 * Reads the attributes (age, gender, beauty, ...) of the first face in a picture with the SenseTime
 * face SDK, off the calling thread, and reports them to the listener on the main thread.
 */
public class FaceAttributeUtil {
    private static final String TAG = "FaceAttributeUtil";
    /** The attribute model of the face SDK, copied to the files directory with the other models. */
    private static final String ATTRIBUTE_MODEL_NAME = "attribute.model";
    private static final int DETECT_CONFIG = 4352;

    private final Context mContext;

    public FaceAttributeUtil(Context context) {
        // The application context is kept, so the worker thread does not hold a reference to an
        // activity.
        mContext = context.getApplicationContext();
    }

    public void startAttribute(final Bitmap bitmap, final AttributeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StAttributeResult result = null;
                if (bitmap != null) {
                    StFaceDetector detector = null;
                    StFaceAttribute attribute = null;
                    try {
                        // The same DETECT_CONFIG value is passed to the constructor and to detect.
                        detector = new StFaceDetector(null, DETECT_CONFIG);
                        StFace[] faces = detector.detect(bitmap, DETECT_CONFIG);
                        if (faces != null && faces.length > 0) {
                            // The model must already have been copied to the files directory. Any
                            // exception from loading it is caught below, logged, and leaves result
                            // null.
                            attribute = new StFaceAttribute(mContext.getFilesDir().getAbsolutePath()
                                    + "/" + ATTRIBUTE_MODEL_NAME);
                            result = attribute.attribute(bitmap, faces[0]);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "startAttribute " + e);
                    } finally {
                        // The attribute object exists only when a face was found, so each release
                        // is guarded by its own null check.
                        if (detector != null) {
                            detector.release();
                        }
                        if (attribute != null) {
                            attribute.release();
                        }
                    }
                }
                final StAttributeResult found = result;
                // A Handler on the main looper makes the listener run on the UI thread. The
                // listener is used without a null check, so callers must pass one.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (found != null) {
                            listener.onSuccess(found);
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
