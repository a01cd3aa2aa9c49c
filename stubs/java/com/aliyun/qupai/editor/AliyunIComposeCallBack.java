// Stand-in for the Aliyun editor SDK's compose callback.
package com.aliyun.qupai.editor;

public interface AliyunIComposeCallBack {
    void onComposeCompleted();

    void onComposeError(int errorCode);

    void onComposeProgress(int progress);
}
