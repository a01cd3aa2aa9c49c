/*
 * Extends NativeFaceInfo so that its native data is released at most once, either through an
 * explicit release call or, failing that, when the object is finalized.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.taobao.android.alinnkit.entity.NativeFaceInfo;

public class RbNativeFaceInfo extends NativeFaceInfo {

    private final String TAG = "RBNativeFaceInfo";
    private boolean released = false;

    public RbNativeFaceInfo() {
        super();
    }

    @Override
    protected void finalize() throws Throwable {
        if (!released) {
            release();
            released = true;
        }
        super.finalize();
        LogUtils.i(TAG, "NativeFaceInfo finalize : release native data");
    }

    @Override
    public synchronized boolean release() {
        if (released) {
            return false;
        }
        released = true;
        return super.release();
    }
}
