/*
 * Abstract contract for a feed header row. Subclasses create and bind their own RecyclerView
 * holder, report their layout id, and take either full replacement data or appended data as
 * untyped objects, plus a user photo list.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.android.rainbow_data_remote.model.community.userhome.WallPhotoBean;

import java.util.List;

public abstract class BaseHeadViewHolder {
    /**
     * Only written by setInBlackList; no code here reads it.
     */
    public boolean mInBlackList;

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(BaseHeadViewHolder holder, int position);

    public void setInBlackList(boolean inBlackList) {
        this.mInBlackList = inBlackList;
    }

    public abstract int getHeadViewLayoutID();

    public abstract void refreshDataToViewHolder(Object obj);

    public abstract void incrementDataToViewHolder(Object obj);

    public abstract void setUserPicList(List<WallPhotoBean> picList);
}
