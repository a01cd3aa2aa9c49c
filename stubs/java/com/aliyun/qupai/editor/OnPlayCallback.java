// Stand-in for the Aliyun editor SDK's OnPlayCallback.
package com.aliyun.qupai.editor;

public interface OnPlayCallback {
    void onPlayStarted();

    void onError(int errorCode);

    void onSeekDone();

    void onPlayCompleted();

    int onTextureIDCallback(int textureId, int width, int height);
}
