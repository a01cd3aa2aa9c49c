/*
 * Fills a photo-wall adapter slot with blank space: it creates one empty view, as tall as the tab
 * title bar plus the fence margin, and leaves the data overrides empty.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.biz.home.feed.view.MultiTabTitleLayout;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;

import java.util.List;

public class FeedHeaderPlaceholderAdapter extends PhotoWallAdapter {

    private PlaceholderViewHolder placeholderHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The holder is built once and returned for every later call, so this adapter serves a
        // single spacer view.
        if(placeholderHolder == null){
            View holderView = new View(viewGroup.getContext());
            holderView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MultiTabTitleLayout.titleHeight + FenceHeadAdapter.FENCE_MARGIN_PX));
            placeholderHolder = new PlaceholderViewHolder(holderView);
        }
        return placeholderHolder;
    }

    @Override
    public int getHeadViewLayoutID() {
        return 0;
    }

    @Override
    public void setUserPicList(List<PhotoWallMediaBean> userPicList) {
    }

    @Override
    public void onBindViewHolder(PhotoWallAdapter photoWallAdapter, int i) {
    }

    @Override
    public void refreshDataToViewHolder(Object object) {
    }

    @Override
    public void incrementDataToViewHolder(Object object) {
    }

    private class PlaceholderViewHolder extends RecyclerView.ViewHolder{

        private View holderView;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);
            holderView = itemView;
        }
    }

}
