/*
 * Receives VerifyHelper outcomes: an engine error, or whether faces matched.
 */
package com.alibaba.android.luffy.biz.faceverify.helper;

public interface VerifyResultListener {

    void verifyFailed();

    void verifySuccess(boolean same);
}
