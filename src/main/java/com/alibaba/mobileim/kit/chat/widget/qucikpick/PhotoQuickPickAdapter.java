/*
 * Shows recent picture and video items as cells built in code: a 120 dp wide centre-cropped
 * thumbnail, a check mark in the top end corner and, for videos, an m:ss duration. Binding reads
 * the checked state by image path from mCheckedList. Each tap changes that list in place, so the
 * caller's list holds the current choice. Videos are dimmed and ignore taps unless
 * setCanChooseVideo(true) was called. setmMaxCount caps new checks, and the listener hears each
 * accepted change.
 */
package com.alibaba.mobileim.kit.chat.widget.qucikpick;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.VideoItem;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.R;

import java.util.List;
import java.util.Locale;

/**
 * The quick-pick row of recent photos (and videos when allowed) above the reply bar. A tap checks
 * or unchecks a picture, up to the most that may be sent; the checked paths are kept in the list
 * the dialog hands in, and the listener is told of every change.
 */
public class PhotoQuickPickAdapter extends RecyclerView.Adapter<PhotoQuickPickAdapter.ViewHolder> {

    public interface OnCheckChangedListener {
        void onCheckChanged();
    }

    private final RecyclerView mRecyclerView;
    private final Activity mActivity;
    private final List<ImageItem> mDataList;
    private final List<String> mCheckedList;
    private boolean mCanChooseVideo;
    /**
     * Until setmMaxCount is called there is in effect no cap.
     */
    private int mMaxCount = Integer.MAX_VALUE;
    private OnCheckChangedListener mOnCheckChangedListener;

    public PhotoQuickPickAdapter(RecyclerView recyclerView, Activity activity, List<ImageItem> dataList,
                                 List<String> checkedList) {
        mRecyclerView = recyclerView;
        mActivity = activity;
        mDataList = dataList;
        mCheckedList = checkedList;
    }

    public void setCanChooseVideo(boolean canChooseVideo) {
        mCanChooseVideo = canChooseVideo;
    }

    public void setmMaxCount(int maxCount) {
        mMaxCount = maxCount;
    }

    public void setmOnCheckChangedListener(OnCheckChangedListener onCheckChangedListener) {
        mOnCheckChangedListener = onCheckChangedListener;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the image id; RecyclerView uses them only when stable ids are turned on.
        return mDataList.get(position).getImageId();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cells take the row's height, but before the row is laid out that height is 0, so
        // MATCH_PARENT is used instead.
        int height = mRecyclerView.getHeight() > 0 ? mRecyclerView.getHeight() : ViewGroup.LayoutParams.MATCH_PARENT;
        float density = mActivity.getResources().getDisplayMetrics().density;
        FrameLayout cell = new FrameLayout(mActivity);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        params.rightMargin = (int) (2 * density);
        cell.setLayoutParams(params);
        WXNetworkImageView image = new WXNetworkImageView(mActivity);
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams((int) (120 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView check = new ImageView(mActivity);
        int checkSize = (int) (24 * density);
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(checkSize, checkSize, Gravity.TOP | Gravity.END);
        checkParams.setMargins(0, (int) (4 * density), (int) (4 * density), 0);
        cell.addView(check, checkParams);
        TextView duration = new TextView(mActivity);
        duration.setTextColor(0xffffffff);
        cell.addView(duration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        return new ViewHolder(cell, image, check, duration);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ImageItem item = mDataList.get(position);
        // Uses the full image path when the item has no thumbnail.
        String thumb = item.getThumbnailPath() != null ? item.getThumbnailPath() : item.getImagePath();
        holder.image.setImageUrl(thumb);
        boolean isVideo = item instanceof VideoItem;
        holder.duration.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        if (isVideo) {
            // The duration is in milliseconds and is cut to whole seconds, e.g. 125400 ms gives
            // 125 s, shown as "2:05"; Locale.US keeps the digits ASCII.
            long seconds = ((VideoItem) item).getDuration() / 1000;
            holder.duration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        }
        // Pictures are always enabled; a video is enabled only when video choice is allowed.
        final boolean enabled = !isVideo || mCanChooseVideo;
        holder.itemView.setAlpha(enabled ? 1f : 0.4f);
        // Membership is matched by image path, so a path that was checked before this row was
        // shown comes up checked.
        holder.check.setImageResource(mCheckedList.contains(item.getImagePath())
                ? R.drawable.aliwx_common_checkbox_active_20 : R.drawable.aliwx_common_checkbox_normal_20);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enabled is captured at bind time, so a later setCanChooseVideo takes effect only
                // after the cell is bound again.
                if (!enabled) {
                    return;
                }
                String path = item.getImagePath();
                if (mCheckedList.contains(path)) {
                    mCheckedList.remove(path);
                } else if (mCheckedList.size() >= mMaxCount) {
                    IMNotificationUtils.getInstance().showToast(
                            mActivity.getString(R.string.aliyw_chat_image_count_limit, mMaxCount), mActivity);
                    return;
                } else {
                    mCheckedList.add(path);
                }
                // getAdapterPosition gives the holder's current position, which can differ from
                // the bound one after inserts or moves; only this cell's check mark is redrawn.
                notifyItemChanged(holder.getAdapterPosition());
                if (mOnCheckChangedListener != null) {
                    mOnCheckChangedListener.onCheckChanged();
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final WXNetworkImageView image;
        final ImageView check;
        final TextView duration;

        ViewHolder(View itemView, WXNetworkImageView image, ImageView check, TextView duration) {
            super(itemView);
            this.image = image;
            this.check = check;
            this.duration = duration;
        }
    }
}
