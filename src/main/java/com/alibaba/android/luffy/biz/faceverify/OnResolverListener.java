/*
 * Callback interface with two no-argument notifications, one for a failed query and one for a
 * finished query.
 */
package com.alibaba.android.luffy.biz.faceverify;

public interface OnResolverListener {
    void queryFailed();

    void queryFinish();

}
