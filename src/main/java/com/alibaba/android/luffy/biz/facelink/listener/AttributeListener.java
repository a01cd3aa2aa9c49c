/*
 * Callback delivering a face attribute result, or a failure signal.
 */
package com.alibaba.android.luffy.biz.facelink.listener;

import com.sensetime.faceapi.StAttributeResult;

public interface AttributeListener {
    void onSuccess(StAttributeResult result);

    void onFailed();
}
