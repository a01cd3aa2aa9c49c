// Stand-in for the Aliyun editor SDK's preview player interface (the stand-in editor makes none).
package com.aliyun.qupai.editor;

public interface AliyunIPlayer {
    void setOnPreparedListener(OnPreparedListener listener);

    void setOnPlayCallbackListener(OnPlayCallback callback);

    int start();

    int pause();

    int stop();
}
