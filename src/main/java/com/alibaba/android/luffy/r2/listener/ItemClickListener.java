/*
 * Receives a tapped item's position; BucketListAdapter passes its layout position.
 */
package com.alibaba.android.luffy.r2.listener;

/**
 * RecyclerView Item点击事件监听
 */
public interface ItemClickListener {
    void onClickItem(int pos);
}
