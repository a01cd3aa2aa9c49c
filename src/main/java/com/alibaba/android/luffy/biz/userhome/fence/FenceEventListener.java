/*
 * Receives fence list events. HorizontalFenceLayout calls onDataEmpty on an empty refresh and also
 * hands this listener to its adapter.
 */
package com.alibaba.android.luffy.biz.userhome.fence;

import com.alibaba.android.rainbow_data_remote.model.bean.PostAoiResultBean;

public interface FenceEventListener {
    void onItemClicked(PostAoiResultBean aoiPost);
    void onItemSelected(PostAoiResultBean aoiPost);
    void onDataPrepared(PostAoiResultBean allTab);
    void onDataEmpty();
}
