/*
 * Receives the IMTribe once tribe creation succeeds; it has no failure method.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

import com.alibaba.android.rainbow_infrastructure.im.bean.IMTribe;

public interface TribeCreateCallback {
    void createTribeSuccess(IMTribe tribe);
}
