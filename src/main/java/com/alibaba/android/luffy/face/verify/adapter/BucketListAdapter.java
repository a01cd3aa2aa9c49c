/*
 * RecyclerView adapter listing photo buckets, each row showing a cover image from a local file,
 * the bucket name and its item count. Rows forward taps to an ItemClickListener by position. A
 * darkMode flag, fixed at construction, switches row text and divider to dark colors as each
 * holder is created. setDataList replaces the whole list and rebinds every row.
 */
package com.alibaba.android.luffy.face.verify.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.faceverify.model.PhotoBucket;
import com.alibaba.android.luffy.r2.listener.ItemClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BucketListAdapter extends RecyclerView.Adapter {

    public BucketListAdapter(Context context, ItemClickListener clickListener, boolean darkMode) {
        inflater = LayoutInflater.from(context);
        buckets = new ArrayList<>();
        itemClickListener = clickListener;
        this.darkMode = darkMode;
    }

    /**
     * This is an inner, non-static class so it can read the adapter's darkMode and
     * itemClickListener.
     */
    private class BucketViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverView;
        private TextView nameView;
        private TextView countView;
        private final View dividerView;

        public BucketViewHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView)itemView.findViewById(R.id.iv_bucket_cover);
            nameView = (TextView)itemView.findViewById(R.id.tv_bucket_name);
            countView = (TextView)itemView.findViewById(R.id.tv_bucket_count);
            dividerView = itemView.findViewById(R.id.ibl_divider);
            // Colors are set once per holder at creation and rebinding leaves them alone, so every
            // row follows the constructor's darkMode.
            if (darkMode) {
                nameView.setTextColor(Color.BLACK);
                countView.setTextColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.black_alpha_50_color));
                dividerView.setBackgroundColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.black_alpha_10_color));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives -1 when the holder has no position, and the check
                    // drops such taps.
                    int pos = getLayoutPosition();
                    if (pos >= 0) {
                        itemClickListener.onClickItem(pos);
                    }
                }
            });
        }
    }

    private LayoutInflater inflater;
    private List<PhotoBucket> buckets;
    private ItemClickListener itemClickListener;
    private final boolean darkMode;

    @Override
    public int getItemCount() {
        return buckets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoBucket bucket = buckets.get(position);
        // A null entry leaves the holder showing whatever it was last bound to.
        if (bucket != null) {
            BucketViewHolder bucketHolder = (BucketViewHolder) holder;
            bucketHolder.coverView.setImageURI("file://" + bucket.getBucketCoverPath());
            bucketHolder.nameView.setText(bucket.getBucketName());
            bucketHolder.countView.setText(String.valueOf(bucket.getItemCount()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_bucket_list, parent, false);
        BucketViewHolder viewHolder = new BucketViewHolder(view);

        return viewHolder;
    }

    /**
     * Copies into the adapter's own list, so later changes to bucketList don't show. bucketList
     * must not be null, since addAll would throw.
     */
    public void setDataList(List<PhotoBucket> bucketList) {
        buckets.clear();
        buckets.addAll(bucketList);

        notifyDataSetChanged();
    }
}
