/*
 * Holds the state of one biometric authentication run and drives a chain of AuthHandler processors
 * that starts with a fallback detector and a liveness processor, then a face detector if it can be
 * built. process() stores the callback, type and params on this object and hands the whole context
 * to the head of the chain. The handlers then share state, result data, the actual processor and
 * the liveness view through the getters and setters. The faceDetect variants pack image data into
 * a Bundle and run the same chain with detection-only set, and one of them blocks for up to about
 * 1.5 seconds waiting for the result.
 */
package com.alibaba.security.biometrics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ali.sec.livenesssdk.LivenessJni;
import com.alibaba.security.biometrics.build.AuthHandler;
import com.alibaba.security.biometrics.build.CpuUtil;
import com.alibaba.security.biometrics.build.CrashReporter;
import com.alibaba.security.biometrics.build.FallbackDetector;
import com.alibaba.security.biometrics.build.YuvUtil;
import com.alibaba.security.biometrics.build.FaceDetectProcessor2;
import com.alibaba.security.biometrics.build.FaceLivenessProcessor;
import com.alibaba.security.biometrics.face.FaceAuthCallback;
import com.alibaba.security.biometrics.face.FaceDetectResult;
import com.alibaba.security.biometrics.facerecognition.IFaceRecognizer;
import com.alibaba.security.biometrics.liveness.face.DetectFrame;
import com.alibaba.security.biometrics.log.LogUtil;

/**
 * 认证的上下文对象，用来与调用方传递数据
 *
 */
public class AuthContext implements BiometricsConstants {
    private static final String TAG = "AuthContext";

    public static final String ERROR_KEY = "FACE_ERROR_KEY";
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAILED = 1;
    public static final int CODE_RETRY = 2;
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_LIVE = 1;
    public static final int MODE_ACTION = 2;

    /**
     * Head of the handler chain from createProcessor; process() calls handle on it, and
     * dismissProcessor walks it through getNext.
     */
    private AuthHandler processor;
    /**
     * Set from outside through setActualProcessor; this class only stores and returns it.
     */
    private AuthHandler actualProcessor;
    /**
     * Starts as INITED; process(Bundle, AuthCallback) refuses to run while it is PROCESSING, and
     * both process overloads reset it to INITED before handing off.
     */
    private AuthState authState = AuthState.INITED;
    private Context context;
    private AuthCallback authCallback;
    private Bundle authParams;
    private Bundle authResultData;
    /**
     * Kept for collaborators through setProcessing and isProcessing; nothing in this class reads
     * it.
     */
    private boolean processing = false;
    private ActivityHelper activityHelper;
    private AuthType authType = AuthType.UNKNOWN;
    private IFaceRecognizer faceRecognizer;
    /**
     * endLivenessDetect and restartLivenessDetect forward to this view and only log an error when
     * it is null.
     */
    private FaceLivenessView faceLivenessView;

    public AuthContext(Context context) {
        authParams = new Bundle();
        authResultData = new Bundle();
        this.context = context;
        // The chain is built at construction, so process() finds a processor unless setProcessor
        // later replaces it with null.
        setProcessor(createProcessor());
    }

    private void detectFaceData(byte[] yuvDataNV21, int width, int height, int rotation
            , Bundle faceBinaryParams, FaceAuthCallback callback) {
        // Without NEON support no detection runs; the callback, if one is given, receives error
        // 170 and the method returns.
        if (!CpuUtil.supportsNeon()) {
            if (callback != null) {
                // 170: CPU不支持NEON
                callback.onError(this, 170, null);
            }
            return;
        }
        // A null argument gets a fresh Bundle so the keys below can be written; a Bundle from the
        // caller is changed in place.
        if (faceBinaryParams == null) {
            faceBinaryParams = new Bundle();
        }
        faceBinaryParams.putByteArray(IMG_DATA_KEY, yuvDataNV21);
        // Marks the request as detection-only under FACE_DETECT_ONLY_KEY, for the handlers to read
        // from the params.
        faceBinaryParams.putBoolean(FACE_DETECT_ONLY_KEY, true);
        faceBinaryParams.putInt(IMG_WIDTH_KEY, width);
        faceBinaryParams.putInt(IMG_HEIGHT_KEY, height);
        faceBinaryParams.putInt(IMG_ROTATION_KEY, rotation);
        // Runs the full process path, so this call replaces the context's callback, type and
        // params with the ones given here.
        process(AuthType.BIO_FACE, faceBinaryParams, callback);
    }

    public static String getVersion() {
        return "2.2.12.1 20190802";
    }

    /**
     * 创建需要用到的算法链
     */
    private AuthHandler createProcessor() {
        // FallbackDetector heads the chain and receives handle() first; the other processors are
        // attached through appendHandler.
        AuthHandler processorChain = new FallbackDetector();
        processorChain.appendHandler(new FaceLivenessProcessor());
        // Building FaceDetectProcessor2 may throw; any Throwable is caught, so the chain then runs
        // without it instead of the constructor failing.
        try {
            processorChain.appendHandler(new FaceDetectProcessor2());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return processorChain;
    }

    /**
     * Resets the native liveness engine only when it reports itself enabled.
     */
    public static void reset() {
        if (LivenessJni.IsEnabled()) {
            LivenessJni.Reset();
        }
    }

    public void cancelProcessor() {
        if (processor != null) {
            // Calls cancel on the head handler only, while dismissProcessor visits every handler.
            processor.cancel();
        }
    }

    public void dismissProcessor() {
        LogUtil.debug(TAG, "[dismissProcessor] start ...");
        // Once the view is dropped, later endLivenessDetect and restartLivenessDetect calls just
        // log and return.
        faceLivenessView = null;
        AuthHandler next = processor;
        // Follows getNext to the end of the chain so that releaseContext is called on every
        // handler, head first.
        while (next != null) {
            next.releaseContext();
            next = next.getNext();
        }
        LogUtil.debug(TAG, "[dismissProcessor] ... end");
    }

    public void endLivenessDetect(int endStatus, Bundle resultData) {
        LogUtil.debug(TAG, "[endLivenessDetect] start ... --endStatus: " + endStatus + " data: " + resultData);
        if (faceLivenessView == null) {
            LogUtil.e("mFaceLivenessView == null");
            return;
        }
        faceLivenessView.endLiveness(endStatus, resultData);
        LogUtil.debug(TAG, "[endLivenessDetect] ... end");
    }

    /**
     * 人脸检测接口，最多等待约1.5秒后返回检测结果
     */
    public FaceDetectResult faceDetect(byte[] yuvDataNV21, int width, int height, int rotation
            , Bundle faceBinaryParams) {
        LogUtil.debug(TAG, "[FaceDetectResult faceDetect:yuvDataNV21] start ... --width: " + width + " height: " + height);
        // Without NEON this returns null at once, before detectFaceData could report error 170.
        if (!CpuUtil.supportsNeon()) {
            LogUtil.e("AuthContext !SystemUtil.supportNEON()");
            return null;
        }
        // Local callback whose onFaceDetected stores the result for the poll below; onError only
        // logs, so after an error the state stays 0 and the wait runs its full length.
        FaceAuthCallback resultCallback = new FaceAuthCallback() {

            @Override
            public void onFinish(Bundle resultData) {
                LogUtil.debug(TAG, "... run FaceDetectCallback.onFinish");
            }

            @Override
            public int onBeforeRetry(AuthContext context, Bundle resultData) {
                return 0;
            }

            @Override
            public void doRecord(Bundle resultData) {

            }

            @Override
            public void onFaceDetected(AuthContext context, FaceDetectResult faceDetectResult, DetectFrame detectFrame) {
                // Moving state away from 0 ends the polling loop in faceDetect.
                state = 1;
                this.faceDetectResult = faceDetectResult;
            }

            @Override
            public void onError(AuthContext context, int errorCode, Bundle errorMsg) {
                if(errorCode == 170) {
                    LogUtil.e("CPU 不支持NEON");
                }
            }
        };
        detectFaceData(yuvDataNV21, width, height, rotation, faceBinaryParams, resultCallback);
        // Polls every 30 ms for at most 50 rounds, about 50 × 30 = 1500 ms in all; if detection
        // completes inside detectFaceData, the state is already set and the loop never sleeps.
        for (int i = 0; i < 50 && resultCallback.getState() == 0; i ++) {
            // An interrupt only cuts the current sleep short; polling goes on with the next round.
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
            }
        }
        LogUtil.debug(TAG, "[FaceDetectResult faceDetect:yuvDataNV21] ... end");
        // Whatever the callback holds at this point; if no detection arrived within the wait, this
        // is its initial value.
        return resultCallback.getFaceDetectResult();
    }

    public void faceDetect(Bitmap bitmap, FaceAuthCallback faceAuthCallback) {
        LogUtil.debug(TAG, "[faceDetect:Bitmap] start ...");
        // NV21 uses 12 bits per pixel, so a 640×480 bitmap needs 640 * 480 * 3 / 2 = 460800 bytes.
        byte[] yuvDataNV21 = new byte[bitmap.getWidth() * bitmap.getHeight() * 3 / 2];
        YuvUtil.bitmapToNv21(yuvDataNV21, bitmap, true);

        // Width and height are taken swapped from the bitmap and paired with rotation 270 in the
        // call below.
        int width = bitmap.getHeight();
        int height = bitmap.getWidth();
        // Odd sizes are rounded down to even, because NV21 samples chroma in 2×2 blocks, so 481
        // becomes 480; a 1-pixel side becomes 0 and the method returns below without calling the
        // callback.
        width = (width % 2 == 1 ? width -1 : width );
        height = (height % 2 == 1 ? height -1 : height );
        if(width <= 0 || height <= 0) {
            return;
        }

        // Passes no extra params, so detectFaceData creates its own Bundle.
        detectFaceData(yuvDataNV21, width, height, 270, null, faceAuthCallback);

        LogUtil.debug(TAG, "[faceDetect:Bitmap] ... end");
    }

    public void faceDetect(byte[] yuvDataNV21, int width, int height, int rotation, FaceAuthCallback faceAuthCallback){
        LogUtil.debug(TAG, "[faceDetect:yuvDataNV21] start ... --width: " + width + " height: " + height);
        detectFaceData(yuvDataNV21, width, height, rotation, null, faceAuthCallback);

        LogUtil.debug(TAG, "[faceDetect:yuvDataNV21] ... end");
    }

    public ActivityHelper getActivityHelper() {
        return activityHelper;
    }

    public AuthHandler getActualProcessor() {
        return actualProcessor;
    }

    public AuthCallback getAuthCallback() {
        return authCallback;
    }

    public Bundle getAuthParams() {
        return authParams;
    }

    public Bundle getAuthResultData() {
        return authResultData;
    }

    public AuthState getAuthState() {
        return authState;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public Context getContext() {
        return context;
    }

    public FaceLivenessView getFaceLivenessView() {
        return faceLivenessView;
    }

    public IFaceRecognizer getFaceRecognizer() {
        return faceRecognizer;
    }

    public AuthHandler getProcessor() {
        return processor;
    }

    public boolean isProcessing() {
        return processing;
    }

    public boolean process(Bundle params, AuthCallback callback) {
        LogUtil.debug(TAG, "[process] start ... --version: " + getVersion());
        // Only this overload guards against starting again while a run is PROCESSING; the AuthType
        // overload has no such check.
        if (getAuthState() == AuthState.PROCESSING) {
            LogUtil.e("isProcessing, getAuthState() == AuthState.PROCESSING");
            return false;
        }
        try {
            // With no processor the method falls through and returns false without touching the
            // callback.
            if (this.processor != null) {
                this.setAuthCallback(callback);
                this.setAuthState(AuthState.INITED);
                this.setAuthType(AuthType.BIO_FACE);
                this.setAuthParams(params);
                LogUtil.debug(TAG, "[process] ... end (with mProcessor.process)");
                // Returns whatever the handler chain reports; the callback stored above is how
                // handlers reach the caller.
                return this.processor.handle(this);
            }
        }
        catch (Throwable t) {
            // Any Throwable from setup or the chain is reported through doRecord with code 10099,
            // the version and the stack trace, and the method returns false; onError is not
            // called.
            if (callback != null) {
                Bundle result = new Bundle();
                result.putString("code", "10099");
                result.putString("eventId", "10099");
                result.putString("version", getVersion());
                result.putString("msg", "AuthContext.process");
                result.putString("stack", CrashReporter.stackTraceToString(t, " "));
                callback.doRecord(result);
            }
        }
        LogUtil.debug(TAG, "[process] ... end (with return false)");
        return false;
    }

    /**
     * 触发认证，内层执行handle处理
     */
    public boolean process(AuthType authType, Bundle params, AuthCallback callback) {
        LogUtil.debug(TAG, "[process] start ... --authType: " + authType);
        LogUtil.debug(TAG, "... run process --version: " + getVersion());
        try {
            // Same flow as the Bundle-only overload, but the caller chooses the type.
            if (this.processor != null) {
                this.setAuthCallback(callback);
                this.setAuthState(AuthState.INITED);
                this.setAuthType(authType);
                this.setAuthParams(params);
                if (this.processor == null) {
                    this.setProcessor(createProcessor());
                }
                LogUtil.debug(TAG, "[process] ... end (with mProcessor.process)");
                return this.processor.handle(this);
            }
        }
        catch (Throwable t) {
            if (callback != null) {
                Bundle result = new Bundle();
                result.putString("code", "10099");
                result.putString("eventId", "10099");
                result.putString("msg", "AuthContext.process");
                result.putString("version", getVersion());
                result.putString("stack", CrashReporter.stackTraceToString(t, " "));
                callback.doRecord(result);
            }
        }
        LogUtil.debug(TAG, "[process] ... end (with return false)");
        return false;
    }

    public void restartLivenessDetect(Bundle resultData) {
        LogUtil.debug(TAG, "[restartLivenessDetect] start ... --data: " + resultData);
        if (faceLivenessView == null) {
            LogUtil.e("mFaceLivenessView == null");
            return;
        }
        faceLivenessView.restartLiveness(resultData);
        LogUtil.debug(TAG, "[restartLivenessDetect] ... end");
    }

    public void setActivityHelper(ActivityHelper mActivityHelper) {
        this.activityHelper = mActivityHelper;
    }

    public void setActualProcessor(AuthHandler actualProcessor) {
        this.actualProcessor = actualProcessor;
    }

    public void setAuthCallback(AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    public void setAuthParams(Bundle authParams) {
        this.authParams = authParams;
    }

    public void setAuthResultData(Bundle authResultData) {
        this.authResultData = authResultData;
    }

    public void setAuthState(AuthState authState) {
        this.authState = authState;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFaceLivenessView(FaceLivenessView faceLivenessView) {
        this.faceLivenessView = faceLivenessView;
    }

    public void setFaceRecognizer(IFaceRecognizer faceRecognizer) {
        this.faceRecognizer = faceRecognizer;
    }

    public void setProcessing(boolean mProcessing) {
        this.processing = mProcessing;
    }

    public void setProcessor(AuthHandler processor) {
        this.processor = processor;
    }

    /**
     * 启动Activity，设置了ActivityHelper时交由其处理
     */
    public void startActivity(Intent intent) {
        LogUtil.debug(TAG, "[startActivity] start ... --intent: " + intent);
        // An installed ActivityHelper takes over launching; a non-zero result is only logged.
        if (activityHelper != null) {
            int result = activityHelper.startActivity(getContext(), intent);
            LogUtil.debug(TAG, "... result value: " + result);
            if (result != 0) {
                LogUtil.e("Error while mActivityHelper.startActivity, result=" + result);
            }
        } else {
            // Without a helper the stored Context launches the intent itself; when that Context is
            // not an Activity, Android requires the intent to carry FLAG_ACTIVITY_NEW_TASK.
            getContext().startActivity(intent);
            try {
                // The transition is turned off only for an Activity context; any failure there is
                // printed and ignored.
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    activity.overridePendingTransition(0, 0); // 关闭切换动画
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        LogUtil.debug(TAG, "[startActivity] ... end");
    }

    /**
     * Lets the host app launch activities itself; startActivity treats 0 as success and logs any
     * other value.
     */
    public interface ActivityHelper {

        int startActivity(Context context, Intent intent);

    }


    /**
     * Attached through setFaceLivenessView so that endLivenessDetect and restartLivenessDetect can
     * reach the liveness screen.
     */
    public interface FaceLivenessView {

        void endLiveness(int endStatus, Bundle resultData);

        void restartLiveness(Bundle resultData);

    }


    /**
     * 回调函数，通知（回调）监听者处理结果
     */
    public interface AuthCallback {

        /**
         * Callback type codes are offsets from CALLBACK_CODE, giving OK = 1, WARN = 2, RETRY = 3
         * and CANCEL = 4.
         */
        int CALLBACK_CODE = 1;

        int CALLBACK_OK = CALLBACK_CODE + 0; // 最终完成
        int CALLBACK_WARN = CALLBACK_CODE + 1; // 友好提示
        int CALLBACK_RETRY = CALLBACK_CODE + 2; // 提示重试
        int CALLBACK_CANCEL = CALLBACK_CODE + 3; // 取消

        String CALLBACK_TYPE_KEY = "K_CALLBACK_TYPE";
        String CALLBACK_MESSAGE_KEY = "K_CALLBACK_MESSAGE";
        String CALLBACK_RESULT_DATA_KEY = "K_CALLBACK_RESULTDATA";
        String CALLBACK_ERROR_CODE_KEY = "K_CALLBACK_ERRORCODE";
        String CODE_KEY = "code";
        String MSG_KEY = "msg";

        /**
         * AuthContext.process reports its own exceptions through doRecord, not here; in this class
         * the only code sent to onError is 170, from detectFaceData.
         */
        void onError(AuthContext context, int errorCode, Bundle data);

        void onFinish(Bundle data);

        int onBeforeRetry(AuthContext context, Bundle data);

        void doRecord(Bundle data);

        void onMessage(AuthContext context, String message, Bundle data);

        void onSuccess(AuthContext context, Bundle data);
    }

    /**
     * This class itself only assigns INITED; the other states are set through setAuthState.
     */
    public enum AuthState {
        INITED,
        PROCESSING, // 处理中
        CANCELED, // 取消
        PROCESS_END // 处理结束
    }

    /**
     * UNKNOWN is the starting value; process(Bundle, AuthCallback) and the detection calls set
     * BIO_FACE.
     */
    public enum AuthType {
        BIO_FACE,
        BIO_FINGERPRINT,
        UNKNOWN
    }
}
