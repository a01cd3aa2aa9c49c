// Stand-in for the SenseID liveness SDK's OnLivenessListener.
package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.type.FaceOcclusion;

import java.util.List;

public interface OnLivenessListener {
    void onInitialized();

    void onStatusUpdate(int faceState, FaceOcclusion occlusion, int faceDistance);

    void onError(ResultCode resultCode, String requestId);

    void onDetectOver(ResultCode resultCode, String message, List bestImages, Rect faceRect, String requestId);

    void onOnlineCheckBegin();
}
