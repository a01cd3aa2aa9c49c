/*
 * Builds folder rows in code without a layout file. Each row is a horizontal LinearLayout holding
 * a 56dp cover, a name that takes the spare width and a 20dp check mark, and rows are reused
 * through convertView. getView finds those parts by child index 0, 1 and 2, so binding depends on
 * the order they were added in. setIndex moves the mark by storing the chosen position and
 * redrawing. Clicks carry the position as a tag, so one listener serves every row.
 */
package com.alibaba.mobileim.ui.multi.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.sdk.android.R;

import java.util.List;

/**
 * The gallery's folders: each row shows the folder's first picture, its name and count, and
 * marks the chosen folder. A tap goes to the listener with the row's index as its R.id.album_pic
 * tag.
 */
public class AlbumAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ImageBucket> mBuckets;
    private final View.OnClickListener mOnClickListener;
    /**
     * Position of the chosen folder. It starts at 0, so the first row is marked until setIndex
     * runs.
     */
    private int mIndex;

    public AlbumAdapter(Context context, List<ImageBucket> buckets, View.OnClickListener onClickListener) {
        mContext = context;
        mBuckets = buckets;
        mOnClickListener = onClickListener;
    }

    public void setIndex(int index) {
        mIndex = index;
        // Makes visible rows bind again, so the mark moves to the new row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBuckets == null ? 0 : mBuckets.size();
    }

    @Override
    public Object getItem(int position) {
        return mBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        // Sizes are given in dp and scaled by density: at 2.0 the padding is 16px, the cover 112px
        // and the check mark 40px.
        float density = mContext.getResources().getDisplayMetrics().density;
        if (row == null) {
            row = new LinearLayout(mContext);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (8 * density);
            row.setPadding(pad, pad, pad, pad);
            WXNetworkImageView cover = new WXNetworkImageView(mContext);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams((int) (56 * density), (int) (56 * density)));
            TextView name = new TextView(mContext);
            name.setPadding(pad, 0, pad, 0);
            // With width 0 and weight 1, the name takes the width the cover and check mark leave.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageView check = new ImageView(mContext);
            check.setImageResource(R.drawable.aliwx_common_checkbox_active_20);
            row.addView(check, new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        }
        ImageBucket bucket = mBuckets.get(position);
        WXNetworkImageView cover = (WXNetworkImageView) row.getChildAt(0);
        List<ImageItem> images = bucket.getImageList();
        // The cover prefers the thumbnail and falls back to the full image path. A null or empty
        // list clears the cover, so a recycled row does not show another folder's picture.
        if (images != null && !images.isEmpty()) {
            ImageItem first = images.get(0);
            cover.setImageUrl(first.getThumbnailPath() != null ? first.getThumbnailPath() : first.getImagePath());
        } else {
            cover.setImageDrawable(null);
        }
        ((TextView) row.getChildAt(1)).setText(bucket.getBucketName() + " (" + bucket.getCount() + ")");
        // INVISIBLE rather than GONE keeps the check mark's space, so every name keeps the same
        // width.
        row.getChildAt(2).setVisibility(position == mIndex ? View.VISIBLE : View.INVISIBLE);
        // Set on each bind because recycled rows change position; the listener can read it with
        // getTag(R.id.album_pic).
        row.setTag(R.id.album_pic, position);
        row.setOnClickListener(mOnClickListener);
        return row;
    }
}
