package com.alibaba.security.biometrics.build;

import android.os.Bundle;

/**
 * Reports a call's result either as a Bundle or as an integer error code.
 */
public interface ResultCallback {

    /**
     * 接口调用成功回调
     */
    void onSuccess(Bundle bundle);

    /**
     * 接口调用失败回调
     *
     * @param errCode 错误码
     */
    void onError(int errCode);
}
