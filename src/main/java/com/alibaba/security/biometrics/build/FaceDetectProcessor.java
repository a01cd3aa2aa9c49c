/*
 * Feeds one camera frame from the auth parameters into a liveness detector and relays the
 * detector's per-frame results and messages to a FaceAuthCallback. doProcess reads the image
 * bytes, size and rotation, stores the upright size in imageWidth and imageHeight, and passes the
 * raw frame to the detector that the subclass's getDetector returns. The detector then calls back
 * through the DetectListener methods, which turn each DetectFrame into a FaceDetectResult and pass
 * it on. Both callbacks use the inherited authContext and do nothing when its callback is missing
 * or is not a FaceAuthCallback.
 */
package com.alibaba.security.biometrics.build;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.security.biometrics.AuthContext;
import com.alibaba.security.biometrics.face.FaceAuthCallback;
import com.alibaba.security.biometrics.face.FaceDetectResult;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

/**
 * <pre>
 *
 * @tips 人脸检测Handler
 */
public abstract class FaceDetectProcessor extends AuthHandler implements LivenessDetector.DetectListener {
    /**
     * Frame size after rotation, so width and height are swapped for 90 and 270 degrees; both are
     * overwritten on every doProcess call.
     */
    protected int imageWidth;
    protected int imageHeight;

    /**
     * 初始化一个FaceDetectProcessor类型
     */
    public FaceDetectProcessor() {
        authType = AuthContext.AuthType.BIO_FACE;
    }

    /**
     * 返回检测器
     *
     * @return
     */
    protected abstract LivenessDetector getDetector(AuthContext context);

    /**
     * 检测该类型的方法实现
     * @param context 认证context
     * @return true检测成功，false失败
     */
    @Override
    protected boolean doProcess(AuthContext context) {
        try {
            byte[] rawData = context.getAuthParams().getByteArray("K_IMG_DATA");
            int rotation = context.getAuthParams().getInt("K_IMG_ROTATION");
            /** 如果图片需要旋转，宽高信息记录中也需要交换一下 */
            if (rotation == 90 || rotation == 270) {
                // Example: a 640x480 frame at rotation 90 gives imageWidth 480 and imageHeight
                // 640.
                imageHeight = context.getAuthParams().getInt("K_IMG_WIDTH");
                imageWidth = context.getAuthParams().getInt("K_IMG_HEIGHT");
            } else {
                imageWidth = context.getAuthParams().getInt("K_IMG_WIDTH");
                imageHeight = context.getAuthParams().getInt("K_IMG_HEIGHT");
            }

            // getDetector is called again for doDetect and later in onFrameDetected, so it must
            // keep returning the same non-null detector for a context.
            if (getDetector(context) == null) {
                Log.e("FaceDetectProcessor", "getDetector() fail");
                return false;
            }

            /** 执行检测 */
            getDetector(context).doDetect(rawData,
                    context.getAuthParams().getInt("K_IMG_WIDTH"),
                    context.getAuthParams().getInt("K_IMG_HEIGHT"), rotation, context.getAuthParams());
            // True only means the frame was handed to the detector, which still receives the
            // unswapped width and height plus the rotation; results arrive later through
            // onFrameDetected.
            return true;
        } catch (Exception e) {
            // Any exception raised while reading parameters or detecting is logged and reported as
            // a failed process.
            Log.e("FaceDetectProcessor", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 检测Type
     * @param lastFrame 上一帧
     * @param lastDetect 上一个检测执行的动作
     * @return
     */
    @Override
    public LivenessDetector.DetectType onDetectSuccess(DetectFrame lastFrame, LivenessDetector.DetectType lastDetect) {
        return null;
    }

    /** 返回检测帧信息 */
    @Override
    public void onFrameDetected(long costTime, DetectFrame frame) {
        if (authContext.getAuthCallback() == null
                || !(authContext.getAuthCallback() instanceof FaceAuthCallback)) {
            return;
        }

        // Fields whose source value is negative are left at FaceDetectResult's defaults, so a
        // negative detector score is treated as not measured.
        FaceDetectResult result = new FaceDetectResult();
        if (frame != null && frame.getDetectInfo() != null) {
            /** 质量检测 */
            if (frame.getDetectInfo().getStaticQuality() > 0) {
                // Static quality is used when it is positive; otherwise face quality is used if it
                // is non-negative. Example: static 0 and face 0.8 gives 0.8, while static 0.6
                // gives 0.6 whatever the face quality is.
                result.setFaceQuality(frame.getDetectInfo().getStaticQuality());
            } else if (frame.getDetectInfo().getFaceQuality() >= 0) {
                result.setFaceQuality(frame.getDetectInfo().getFaceQuality());
            }
            /** 面部亮度信息 */
            if (frame.getDetectInfo().getBrightness() >= 0) {
                result.setBrightness(frame.getDetectInfo().getBrightness());
            }
            /** 人脸清晰度 */
            if (frame.getDetectInfo().getGaussianBlur() >= 0) {
                result.setGaussianBlur(frame.getDetectInfo().getGaussianBlur());
            }
            result.setImageWidth(frame.getImageWidth());
            result.setImageHeight(frame.getImageHeight());
            /** x轴，y轴，嘴部，动作 */
            result.setPitchScore(frame.getDetectInfo().getPitchScore());
            result.setYawScore(frame.getDetectInfo().getYawScore());
            result.setMouthScore(frame.getDetectInfo().getMouthScore());
            result.setBlinkScore(frame.getDetectInfo().getBlinkScore());
            /** 人脸关键点 */
            result.setLandmarkScore(frame.getDetectInfo().getLandmarkScore());
            /** 亮光补偿 */
            result.setBrightDiff(frame.getDetectInfo().getBrightDiff());
            /** 背景补偿 */
            result.setBackHightLight(frame.getDetectInfo().getBackHightlight());
            /** 人脸移动速度 */
            result.setFaceSpeed(frame.getDetectInfo().getFaceSpeed());
        }

        // Position, size, check result, success and errors are filled only when the frame reports
        // a face. Position and size are copied into new RectF and Rect objects, so the result does
        // not share them with the frame.
        if (frame != null && frame.hasFace()) {
            result.setFacesDetected(frame.facesDetected());
            if (frame.getFacePos() != null) {
                result.setFacePosition(new RectF(frame.getFacePos()));
            }
            if (frame.getFaceSize() != null) {
                result.setFaceSize(new Rect(frame.getFaceSize()));
            }
            result.setCheckResult(frame.getDetectInfo().getCheckResult());
            if (frame.getExts() != null && frame.getExts().containsKey("K_RESULT")) {
                result.setSuccess(frame.getExts().getBoolean("K_RESULT", false));
                // The best image is the first valid frame the detector keeps. It is attached only
                // on success and only when that list is non-empty.
                if (result.isSuccess()
                        && getDetector(authContext).getValidFrame() != null
                        && getDetector(authContext).getValidFrame().size() > 0) {
                    result.setBestImageData(getDetector(authContext).getValidFrame().get(0).getImageData());
                }
            }
            if (frame.getExts() != null && frame.getExts().containsKey("K_ERRORCODE")) {
                result.setErrors(frame.getExts().getIntArray("K_ERRORCODE"));
            }
        }
        /** 检测数据回调 */
        ((FaceAuthCallback) authContext.getAuthCallback())
                .onFaceDetected(authContext, result, frame);
    }

    @Override
    public void onMessage(int msgId, Bundle data) {
        // Messages are forwarded as the decimal string of msgId with a new empty Bundle; the
        // incoming data Bundle is not passed on.
        if (authContext.getAuthCallback() == null
                || !(authContext.getAuthCallback() instanceof FaceAuthCallback)) {
            return;
        }

        /**message回调*/
        ((FaceAuthCallback)authContext.getAuthCallback()).onMessage(authContext, String.valueOf(msgId), new Bundle());
    }
}
