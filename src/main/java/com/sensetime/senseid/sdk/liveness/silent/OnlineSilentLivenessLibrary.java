/*
 * Runs the online stage of silent liveness. Once local detection hands over a result, it sends the
 * frame data to a liveness check, then sends an anti-hack check keyed by the returned visit id,
 * and reports the outcome to a single listener. init must succeed before detection, because it
 * stores the API key, secret and listener that later requests and callbacks reuse. Every notify
 * method does nothing after releaseReferences or cancel clears the listener.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.sensetime.senseid.sdk.liveness.silent.common.network.AbstractLivenessUtils;
import com.sensetime.senseid.sdk.liveness.silent.common.network.HttpResult;
import com.sensetime.senseid.sdk.liveness.silent.common.type.AbstractContentType;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.JsonparseUtil;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

/**
 * Online Silent Liveness Library class.
 *
 * @see OnLivenessListener
 */
final class OnlineSilentLivenessLibrary extends AbstractSilentLivenessLibrary {

    private AbstractLivenessUtils mHttpUtils = null;
    private OnLivenessListener mLivenessListener = null;

    OnlineSilentLivenessLibrary() {
        super();
    }

    /**
     * 判断两个数值在 0.01 误差内是否相等
     */
   private boolean equals(double a,double b) {
        // Compares the difference against a 0.01 tolerance. For example, 0.995 against 1 gives
        // -0.005 and counts as equal, while 0.99 against 1 gives -0.01, which is not greater than
        // -0.01, so it does not.
        return (a-b) > -0.01 && (a-b) < 0.01;
    }

    @Override
    protected final void cancel() {
        // The listener is cleared first, so any notify call made during the releases below finds
        // no listener and is dropped.
        releaseReferences();
        releaseHttpRequest();
        release();
    }

    /**
     * A null listener returns false with no callback. Otherwise each failure is also reported
     * through onError with a null request id, and success calls onInitialized before true is
     * returned.
     */
    final boolean init(Context context, String apiKey, String apiSecret, String senseIdLicense,
                       String pathOfReaderModel, OnLivenessListener l) {
        boolean isInitOK = true;
        if (l == null) {
            isInitOK = false;
        } else {
            if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(apiSecret)) {
                isInitOK = false;
                l.onError(ResultCode.STID_E_API_KEY_INVALID, null);
            } else {
                // Key, secret and listener are stored before the base init, so they remain set
                // even if that init fails.
                mApiKey = apiKey;
                mApiSecret = apiSecret;
                mLivenessListener = l;
                ResultCode resultCode = init(context, senseIdLicense, null, pathOfReaderModel);
                if (resultCode == ResultCode.OK) {
                    l.onInitialized();
                } else {
                    isInitOK = false;
                    l.onError(resultCode, null);
                }
            }

        }
        return isInitOK;
    }

    protected final void notifyDetectOver(ResultCode errorCode, String visitId, List images,
                                          Rect rcOfFace, String requestId) {
        if (mLivenessListener != null) {
            mLivenessListener.onDetectOver(errorCode, visitId, images, rcOfFace, requestId);
        }
    }

    protected final void notifyError(ResultCode errorCode, String requestId) {
        if (mLivenessListener != null) {
            mLivenessListener.onError(errorCode, requestId);
        }
    }

    /**
     * 通知联网检测开始
     */
    @Override
    protected final void notifyNetworkBegin() {
        if (mLivenessListener != null) {
            mLivenessListener.onOnlineCheckBegin();
        }
    }

    protected final void notifyStatusUpdate(int state, FaceOcclusion occlusion, int distance) {
        if (mLivenessListener != null) {
            mLivenessListener.onStatusUpdate(state, occlusion, distance);
        }
    }

    /**
     * 反攻击结果处理：hackness_score 为 1 时视为通过
     */
    protected final void onAntiHack(String visitId, double hacknessScore, AbstractContentType content,String requestId) {
        // The content is cast to DetectResult, so callers must pass one. The face rect is rebuilt
        // from its left, top, right and bottom fields.
        DetectResult detectResult = (DetectResult) content;
        // Only a score within 0.01 of 1 passes. For example, a score of 0.8 yields
        // STID_E_SERVER_HACK.
        notifyDetectOver(equals(hacknessScore,1) ?
                ResultCode.OK : ResultCode.STID_E_SERVER_HACK, visitId, detectResult.images,
                new Rect(detectResult.left, detectResult.top, detectResult.right, detectResult.bottom), requestId);
    }

    /**
     * 网络请求结束后的结果反馈
     */
    @Override
    protected final void onNetworkFinished(HttpResult result, AbstractContentType content) {

        // Only failures are forwarded, as errors without a request id. A null result or an OK code
        // produces no callback.
        if (result != null) {
            ResultCode errorCode = result.getResultCode();
            if (!ResultCode.OK.equals(errorCode)) {
                notifyError(errorCode, null);
            }

        }

    }

    @Override
    protected final void onStatusUpdate(int state, FaceOcclusion occlusion, int distance) {
        notifyStatusUpdate(state, occlusion, distance);
    }

    @Override
    protected final void processDetectResult(DetectResult detectResult, long faceCheckTime,
                                             Rect rcOfOrigin) {
        // 开始联网时回调，提示业务层联网开始
        notifyNetworkBegin();

        //人脸检测超时,返回结果
        if (faceCheckTime > mDetectTimeout) {
            // On timeout, STID_E_DETECT_FAIL is reported with the original rect and no request is
            // made, but onOnlineCheckBegin has already fired.
            notifyDetectOver(ResultCode.STID_E_DETECT_FAIL, null, detectResult.images, rcOfOrigin, null);

        } else {

            ResultCode errorCode;
            //发送图片信息和检测数据至Server进行预判断
            mHttpUtils = (AbstractLivenessUtils) getHttpUtils();
            // The status value is 1 when the local check passed and 3 otherwise. The same version
            // string is sent with both requests below.
            String param = detectResult.generateContentJson(faceCheckTime,
                    (detectResult.passed ? 1 : 3), "1.7").toString();

            // Both requests are synchronous, so this method blocks its calling thread for each
            // round trip.
            HttpResult responseLiveness = mHttpUtils.checkLivenessIdSync(
                    mApiKey, mApiSecret, getNetworkType(), "1.7", param, detectResult);

            errorCode = responseLiveness.getResultCode();

            // Any non-OK code from the liveness request ends the flow here with that code and no
            // request id.
            if (!ResultCode.OK.equals(errorCode)) {

                notifyDetectOver(errorCode, null, detectResult.images, rcOfOrigin, null);

            } else {

                // The visit id from the first response links the anti-hack request. A missing or
                // empty id is reported as STID_E_SERVER_ACCESS, and the second request is skipped.
                String visitId = JsonparseUtil.optString(responseLiveness.getResultData(), "id");

                if (TextUtils.isEmpty(visitId)) {
                    notifyDetectOver(ResultCode.STID_E_SERVER_ACCESS, null, detectResult.images, rcOfOrigin, null);
                    return;
                }

                String paramAntiHack = detectResult.generateAntihackJson(visitId, true).toString();

                HttpResult responseAntiHack = mHttpUtils.checkAntihackSync(
                        mApiKey, mApiSecret, getNetworkType(), "1.7", paramAntiHack, detectResult);

                // The final outcome rests on the hackness_score read from the response data, which
                // is passed on together with this header value.
                String requestId = responseAntiHack.getHeaderField("x-request-id");

                double hacknessScore = JsonparseUtil.optDouble(responseAntiHack.getResultData(), "hackness_score");
                //处理反攻击
                onAntiHack(visitId, hacknessScore, detectResult,requestId);
            }

        }
    }


    /**
     * Only drops the reference to the HTTP helper; the next detection fetches a new one from
     * getHttpUtils.
     */
    final void releaseHttpRequest() {
        if (mHttpUtils != null) {
            mHttpUtils = null;
        }
    }

    @Override
    protected final void releaseReferences() {
        mLivenessListener = null;
    }

    @Override
    protected final void setDetectTimeout(long detectTimeout) {
        // A negative timeout is reported as STID_E_INVALID_ARGUMENTS, but only when a listener is
        // set, and the value is stored either way.
        if (detectTimeout < 0 && mLivenessListener != null) {
            mLivenessListener.onError(ResultCode.STID_E_INVALID_ARGUMENTS, null);
        }
        mDetectTimeout = detectTimeout;
    }

    @Override
    protected final boolean setFaceDistanceRate(float farRate, float closeRate) {
        // When the base rejects the rates, the library is released and STID_E_FARCLOSE_INVALID is
        // reported, and the false result is still returned to the caller.
        boolean result = super.setFaceDistanceRate(farRate, closeRate);
        if (!result) {
            release();
            if (mLivenessListener != null) {
                mLivenessListener.onError(ResultCode.STID_E_FARCLOSE_INVALID, null);
            }
        }
        return result;
    }

}
