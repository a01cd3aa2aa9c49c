/*
 * Receives the ShareDialog SHARE_* code of the tapped item.
 */
package com.alibaba.android.luffy.share;

/**
 * 分享监听
 */
public interface ShareListener {
    void onShareItem(int packageId);
}
