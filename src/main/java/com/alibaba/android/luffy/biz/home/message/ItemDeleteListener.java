/*
 * Callback carrying a deleted item's list position and uid.
 */
package com.alibaba.android.luffy.biz.home.message;

public interface ItemDeleteListener {
    void onItemDelete(int position, String uid);
}
