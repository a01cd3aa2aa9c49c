/*
 * Callback for taps on a user post and on its more button, keyed by post id.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.view.View;

public interface UserPostListener {
    void onItemClick(View view, long postId);

    void onMoreClick(long postId);
}
