/*
 * Shows a strip of video frames fetched through an AliyunIThumbnailFetcher, with one cell per
 * frame. Each bind requests the frame at (position - 1) * frameDuration, and frameDuration is
 * worked out on the first bind as total duration divided by the cell count. ThumbnailLoadCallback
 * blurs frames that are not selected and shows the selected one sharp with a border. It also
 * installs a click handler that moves the selection and reports the frame time. When a null bitmap
 * comes back, it asks for a neighbouring index into the same holder.
 */
package com.alibaba.android.luffy.biz.effectcamera.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.BitmapBlur;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {
    private static final int THUMBNAIL_VIEW_TYPE = 3;
    private AliyunIThumbnailFetcher thumbnailFetcher;
    /**
     * -1 means no frame is selected.
     */
    int selectedPosition = -1;
    /**
     * 0 until the first bind computes it.
     */
    long frameDuration = 0;
    int thumbnailCount;

    ThumbSelectListener thumbSelectListener;

    public interface ThumbSelectListener {
        /**
         * time holds exactly one frame time, worked out from the selected position.
         */
        void OnThumbItemSelected(int position, long[] time);
    }


    public ThumbnailAdapter(int thumbColumn, AliyunIThumbnailFetcher thumbnailFetcher) {
        this.thumbnailFetcher = thumbnailFetcher;
        this.thumbnailCount = thumbColumn;
        // The fetcher is set up here, before onBindViewHolder makes any request.
        thumbnailFetcher.setParameters(50, 60, AliyunIThumbnailFetcher.CropMode.Mediate,
                VideoDisplayMode.SCALE, 3);
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView selectedBorder;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            selectedBorder = (ImageView) itemView.findViewById(R.id.border);
        }
    }

    /**
     * 缩略图加载回调
     */
    class ThumbnailLoadCallback implements AliyunIThumbnailFetcher.OnThumbnailCompletion {
        final ThumbnailViewHolder holder;
        final int position;
        final ThumbnailAdapter adapter;
        /**
         * The step to the neighbouring index on a null bitmap. It is reset to 1 for each new
         * callback.
         */
        private int direction;

        ThumbnailLoadCallback(ThumbnailAdapter adapter, final ThumbnailViewHolder holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
            direction = 1;
        }


        @Override
        public void onThumbnailReady(Bitmap bmp, long time) {
            LogUtils.i("send",
                    "onThumbnailReady " + bmp + ", time " + time);
            if (bmp != null) {
                // Unselected frames show a copy blurred with a 4dp radius. The tag keeps the
                // unblurred bitmap.
                holder.thumbView.setImageBitmap(BitmapBlur.doBlur(bmp, DisplayUtils.dp2px(4.0F), false));
                holder.thumbView.setTag(bmp);
                holder.thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking the selected frame does nothing. Otherwise both cells are
                        // rebound and the time is sent; for example, with frameDuration 500 and a
                        // click on position 3, the time is (3 - 1) * 500 = 1000.
                        if (adapter.selectedPosition != position) {
                            adapter.notifyItemChanged(adapter.selectedPosition);
                            adapter.selectedPosition = position;
                            adapter.notifyItemChanged(adapter.selectedPosition);
                            if (adapter.thumbSelectListener != null) {
                                long[] times = new long[]{(adapter.selectedPosition - 1) * adapter.frameDuration};
                                adapter.thumbSelectListener.OnThumbItemSelected(adapter.selectedPosition, times);
                            }
                        }
                    }
                });
                // For the selected frame, the blurred image set above is replaced by the unblurred
                // bitmap.
                if (adapter.selectedPosition == position) {
                    holder.selectedBorder.setVisibility(View.VISIBLE);
                    holder.thumbView.setImageBitmap(bmp);
                } else
                    holder.selectedBorder.setVisibility(View.GONE);
            } else {
                // Position 0 steps forward and position thumbnailCount + 1 steps back. The new
                // callback carries the new index, so its click handler and border use that index,
                // not the cell's own position.
                if (position == 0) {
                    direction = 1;
                } else if (position == adapter.thumbnailCount + 1) {
                    direction = -1;
                }
                int thumbNailIndex = position + direction;
                adapter.loadThumbnail(holder, thumbNailIndex);
            }
        }

        @Override
        public void onError(int errorCode) {

        }
    }

    final void loadThumbnail(final ThumbnailAdapter.ThumbnailViewHolder holder, int position) {
        // Position 1 maps to time 0. Each further position adds one frameDuration.
        long[] thumbnailTime = new long[]{(position - 1) * frameDuration};
        thumbnailFetcher.requestThumbnailImage(thumbnailTime, new ThumbnailAdapter.ThumbnailLoadCallback(this, holder, position)
        );
    }

    @Override
    public int getItemCount() {
        return thumbnailCount;
    }

    @Override
    public int getItemViewType(int position) {
        return THUMBNAIL_VIEW_TYPE;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void setSelected(int selected) {
        // Only the new position is rebound. The cell that was selected before keeps its border
        // until something else rebinds it.
        selectedPosition = selected;
        notifyItemChanged(selectedPosition);
    }

    public void setThumbItemSelectListener(ThumbSelectListener selectListener) {
        this.thumbSelectListener = selectListener;
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbnailViewHolder holder, int position) {
        if (frameDuration == 0) {
            // Integer division, for example 10000 / 8 = 1250. The value is kept once nonzero;
            // while the total duration is 0, it is recomputed on every bind.
            frameDuration = thumbnailFetcher.getTotalDuration() / (thumbnailCount);
        }
        LogUtils.i("send", "onBIndViewHolder");

        loadThumbnail(holder, position);
    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_thumbnail, viewGroup,
                false);
        return new ThumbnailViewHolder(rootView);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ThumbnailViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(@NonNull ThumbnailViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder.thumbView != null) {
            // Clears the old frame so a reused cell does not show it while its next request is
            // pending.
            holder.thumbView.setImageBitmap(null);
        }
    }
}
