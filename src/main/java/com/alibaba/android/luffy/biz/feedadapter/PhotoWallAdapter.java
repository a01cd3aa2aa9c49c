/*
 * Declares what a photo-wall adapter must provide: creating and binding view holders, a header
 * layout, full or incremental data updates and a picture list. The base class itself only stores
 * the black-list flag.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;

import java.util.List;

public abstract class PhotoWallAdapter {

    private List<PhotoWallMediaBean> userPicList;

    /**
     * The flag is public and is also set through setInBlackList; nothing in this base class reads
     * it.
     */
    public boolean inBlackList;

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(PhotoWallAdapter holder, int position);

    public abstract int getHeadViewLayoutID();

    public abstract void refreshDataToViewHolder(Object o);

    public abstract void incrementDataToViewHolder(Object o);

    public abstract void setUserPicList(List<PhotoWallMediaBean> picList);

    public void setInBlackList(boolean inBlackList) {
        this.inBlackList = inBlackList;
    }
}
