/*
 * Shows a list of image folders in a RecyclerView, each row with a cover image, the folder name
 * and its image count. Callers pass in a list through setDataList, which copies it into the
 * adapter's own list and redraws. A row click reports only the row position to the listener given
 * at construction, so the caller must map that position back to its own list.
 */
package com.alibaba.android.luffy.biz.faceverify.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.facelink.listener.OnItemClickListener;
import com.alibaba.android.luffy.biz.faceverify.model.BucketBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BucketAdapter extends RecyclerView.Adapter {

    private OnItemClickListener mListener;
    private LayoutInflater mInflater;
    private List<BucketBean> mBucketList;

    /**
     * The listener is stored as given and is called on each row click with no null check.
     */
    public BucketAdapter(Context context, OnItemClickListener listener) {
        this.mInflater = LayoutInflater.from(context);
        this.mBucketList = new ArrayList<>();
        this.mListener = listener;
    }

    /**
     * Clears and refills the adapter's own list rather than keeping the caller's reference, so
     * later changes to the caller's list do not show until this is called again.
     */
    public void setDataList(List<BucketBean> mList) {
        this.mBucketList.clear();
        this.mBucketList.addAll(mList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BucketBean bean = mBucketList.get(position);
        if (bean != null) {
            BucketHolder bucketHolder = (BucketHolder) holder;
            // The cover is stored as a plain file path, so the file scheme is prefixed to make a
            // URI the image view can load.
            bucketHolder.mCoverView.setImageURI("file://" + bean.getBucketCoverPath());
            bucketHolder.mBucketName.setText(bean.getBucketName());
            bucketHolder.mBucketCount.setText(String.valueOf(bean.getItemCount()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_bucket_list, parent, false);
        return new BucketHolder(view);
    }

    @Override
    public int getItemCount() {
        return mBucketList.size();
    }

    private class BucketHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mCoverView;
        private TextView mBucketName;
        private TextView mBucketCount;

        public BucketHolder(View itemView) {
            super(itemView);
            mCoverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_bucket_cover);
            mBucketName = (TextView) itemView.findViewById(R.id.tv_bucket_name);
            mBucketCount = (TextView) itemView.findViewById(R.id.tv_bucket_count);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is negative while the row has no position, for example
                    // during a removal, and such clicks are dropped.
                    int position = getLayoutPosition();
                    if (position >= 0) {
                        mListener.onClickItem(position);
                    }
                }
            });
        }
    }
}
