/*
 * Callback reporting which list position the user clicked.
 */
package com.alibaba.android.luffy.biz.facelink.listener;

public interface OnItemClickListener {
    /**
     * 点击了某一项的监听
     */
    void onClickItem(int position);
}
