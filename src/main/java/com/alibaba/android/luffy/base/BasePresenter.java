package com.alibaba.android.luffy.base;

import android.view.TextureView;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

/**
 * What every face-link presenter does: face tracking and liveness on a camera preview, uploading
 * and identifying the captured face, and releasing its worker when the screen pauses or goes.
 */
public interface BasePresenter {
    void initHumanAction(int trackModel);

    void startHumanAction(TextureView view);

    void initLiveDetect();

    void startDetectFace(Size screenSize, TextureView view);

    void startIdentifyAction(String uploadUrl, String faceId);

    void uploadPicture(String path);

    void startAttributeFormFace(String uploadUrl);

    void searchFaceFromLibrary(String faceUrl);

    void destroyExecutor();

    void onPause();
}
