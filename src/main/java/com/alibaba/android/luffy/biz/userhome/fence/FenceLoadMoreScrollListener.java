package com.alibaba.android.luffy.biz.userhome.fence;

import com.alibaba.android.rainbow_data_remote.model.bean.PostAoiResultBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.List;

/**
 * This is the load-more handler for the fence lists. It reads the adapter, callback and userId
 * straight from the layout.
 */
class FenceLoadMoreScrollListener extends HorizontalFenceLayout.LoadMoreScrollListener {
    final HorizontalFenceLayout fenceLayout;

    FenceLoadMoreScrollListener(HorizontalFenceLayout fenceLayout) {
        // This binds the inner superclass to the given layout as its enclosing instance.
        fenceLayout.super();
        this.fenceLayout = fenceLayout;
    }

    @Override
    public void onLoadMore() {
        //上拉加载更多
        LogUtils.i("HorizontalFenceLayoutUtil", "onLoadMore");
        List<PostAoiResultBean> list = fenceLayout.adapter.getPostAoiList();
        if (list != null && !list.isEmpty()) {
            PostAoiResultBean lastItem = list.get(list.size() - 1);

            // A request is sent only when the last item's modified time is non-zero and the
            // adapter reports more results; it asks for the next page after the loaded items.
            // A null or empty list always requests offset 0 as a refresh.
            if (lastItem.getGmtModified().getTime() != 0 && fenceLayout.adapter.hasMoreResult()) {
                if (fenceLayout.requestCallback != null) {
                    fenceLayout.requestCallback.requestUserFences(fenceLayout.userId, list.size(), false);
                }
            }
        }else{
            if (fenceLayout.requestCallback != null) {
                fenceLayout.requestCallback.requestUserFences(fenceLayout.userId, 0, true);
            }
        }
    }
}
