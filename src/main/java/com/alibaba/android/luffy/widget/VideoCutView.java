/*
 * Video trimming panel that shows a strip of up to ten thumbnails from the Aliyun thumbnail
 * fetcher, a range slider for the cut, and rotate, cancel and complete buttons, all reported
 * through VideoCutListener. startFetchThumbnail is the entry point: it releases the previous
 * fetch, seeds the slider from the media's saved cut, and requests about one frame per second of
 * video. Frames arrive asynchronously, are held as soft references, and are shown by ThumbAdapter.
 * The range listener keeps cutStart and cutEnd in sync with the slider, and the complete button
 * hands them back. onFinishInflate must run before any fetch, because it finds the child views and
 * creates the adapter.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class VideoCutView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "VideoCutView";
    private static final int maxThumbCount = 10;
    private RangeSliderView rangeSlider;
    private ImageView rotationView;
    private TextView cancelView;
    private TextView completeView;
    public VideoCutListener cutListener;
    private MediaBean media;
    private int cutStart;
    private int cutEnd;
    private AliyunIThumbnailFetcher thumbnailFetcher;
    /**
     * Soft references let the system reclaim thumbnails under memory pressure. The adapter then
     * shows an empty image for that slot.
     */
    private List<SoftReference<Bitmap>> thumbBitmaps = new ArrayList<>();
    private int thumbCount = 0;
    private int thumbHeight;
    private int thumbWidth;
    private ThumbAdapter thumbAdapter;
    private RecyclerView thumbList;
    private String path;


    /**
     * Copies every slider change into cutStart and cutEnd before notifying, so a later complete
     * click sends the latest range.
     */
    private RangeSliderView.RangeChangeListener rangeListener = new RangeSliderView.RangeChangeListener() {
        @Override
        public void onRangeChange(RangeSliderView slider, boolean isUserChange, boolean isFinish) {
            cutStart = slider.getLeftIndex();
            cutEnd = slider.getRightIndex();
            if (cutListener != null) {
                cutListener.onVideoCutChange(slider, media, isUserChange, isFinish);
            }
        }

        @Override
        public void onRangeTouchDown(RangeSliderView slider) {
            if (cutListener != null) {
                cutListener.onVideoCutDownOrUp(slider, true, true);
            }
        }

        @Override
        public void onRangeTouchUp(RangeSliderView slider, boolean isInEdit) {
            if (cutListener != null) {
                cutListener.onVideoCutDownOrUp(slider, false, isInEdit);
            }

        }
    };

    public VideoCutView(@NonNull Context context) {
        this(context, null);
    }

    public VideoCutView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Releases the fetcher, then copies and clears the thumbnail list and notifies the adapter
     * before recycling the copied bitmaps, and finally resets the slider. It uses thumbAdapter, so
     * it needs onFinishInflate to have run whenever thumbnails exist. media is not cleared, so a
     * later startFetchThumbnail with the same instance is still ignored.
     */
    public void destroy() {
        if (thumbnailFetcher != null) {
            thumbnailFetcher.release();
            thumbnailFetcher = null;
        }

        if (thumbBitmaps != null && !thumbBitmaps.isEmpty()) {
            List<SoftReference<Bitmap>> deletes = new ArrayList<>(thumbBitmaps);
            thumbBitmaps.clear();
            thumbAdapter.notifyDataSetChanged();

            for (int i = 0, len = deletes.size(); i < len; i++) {
                Bitmap b = deletes.get(i).get();
                ImageUtil.recycleBitmap(b);
            }
        }

        if (rangeSlider != null) {
            rangeSlider.resetThumbIndex();
        }
    }

    @Override
    public void onClick(View v) {

        // Each button id maps to one listener call. With no listener set, clicks do nothing.
        switch (v.getId()) {
            case R.id.iv_video_cut_rotation:
                if (cutListener != null) {
                    cutListener.onClickRotation(v, media);
                }
                break;
            case R.id.tv_video_cut_cancel:
                if (cutListener != null) {
                    cutListener.onClickCancel(media);
                }
                break;
            case R.id.tv_video_cut_complete:
                if (cutListener != null) {
                    cutListener.onClickComplete(cutStart, cutEnd, media);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rotationView = findViewById(R.id.iv_video_cut_rotation);
        cancelView = findViewById(R.id.tv_video_cut_cancel);
        completeView = findViewById(R.id.tv_video_cut_complete);
        rotationView.setOnClickListener(this);
        completeView.setOnClickListener(this);
        cancelView.setOnClickListener(this);


        rangeSlider = findViewById(R.id.video_range_slider_view);
        rangeSlider.setRangeChangeListener(rangeListener);
        thumbList = findViewById(R.id.recycler_video_thumb);

        LinearLayoutManager llm = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(llm);

        thumbAdapter = new ThumbAdapter();
        thumbList.setAdapter(thumbAdapter);

    }

    public void setVideoCutListener(VideoCutListener listener) {
        this.cutListener = listener;
    }


    public void startFetchThumbnail(MediaBean media) {

        // Passing the same MediaBean instance again is ignored. A different one, or null, first
        // tears down the previous fetch.
        if (this.media == media) {
            return;
        }
        destroy();
        this.media = media;
        if (null == this.media) {
            return;
        }
        thumbnailFetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
        // Makes one thumbnail per second of video, rounded and capped at maxThumbCount: 7400 ms
        // gives 7 and 25000 ms gives 10. Under 500 ms gives 0, which stops here with the fetcher
        // created but nothing requested.
        thumbCount = Math.round(this.media.getDuration() / 1000f);
        thumbCount = Math.min(thumbCount, maxThumbCount);

        if (thumbCount <= 0) {
            return;
        }
        cutStart = this.media.getVideoCutStart();
        cutEnd = this.media.getVideoCutEnd();
        // A saved cutEnd of 0 is treated as no cut, so the slider's right end goes to thumbCount.
        rangeSlider.setThumbViewIndex(0, (int) this.media.getDuration(), cutStart, (cutEnd == 0) ? thumbCount : cutEnd);

        if (cutListener != null) {
            if (!(cutEnd == 0 && cutEnd == thumbCount)) {
                cutListener.onVideoCutChange(rangeSlider, this.media, true, true);
                cutListener.onVideoCutDownOrUp(rangeSlider, false, true);
            }
        }
        // Splits the screen width less 100dp among the thumbnails. When a slot is wider than 50dp,
        // the requested width is scaled so that the width-to-50 ratio matches the slot-to-50dp
        // ratio: a 200-pixel slot with 50dp at 150 pixels gives 50 * 200 / 150 = 66.
        int w = (DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(100)) / thumbCount;

        int hw = DisplayUtils.dp2px(50);
        thumbHeight = 50;
        if (w > hw) {
            thumbWidth = 50 * w / hw;
        } else {
            thumbWidth = w;
        }
        thumbnailFetcher.addVideoSource(Uri.parse(this.media.getPath()).toString(), 0, this.media.getDuration(), 0);

        thumbnailFetcher.setParameters(thumbWidth, thumbHeight,
                                       AliyunIThumbnailFetcher.CropMode.Mediate,
                                       VideoDisplayMode.SCALE, 5);
        // Builds evenly spaced request times in ms using integer division: 7400 ms over 7
        // thumbnails gives a step of 1057, so the times are 0, 1057, ... 6342.
        long[] times = new long[thumbCount];
        for (int i = 0; i < thumbCount; i++) {
            times[i] = this.media.getDuration() / thumbCount * i;
        }
        thumbnailFetcher.requestThumbnailImage(times, new AliyunIThumbnailFetcher.OnThumbnailCompletion() {
            @Override
            public void onError(int i) {
                LogUtils.i("VideoCutView", "error i = " + i);
            }

            @Override
            public void onThumbnailReady(Bitmap bitmap, long l) {
                // Each ready frame is appended in arrival order rather than placed by its
                // timestamp. Null or recycled bitmaps are skipped.
                if (bitmap != null && !bitmap.isRecycled()) {
                    SoftReference<Bitmap> bm = new SoftReference<>(bitmap);
                    thumbBitmaps.add(bm);
                    thumbAdapter.notifyDataSetChanged();
                }
            }
        });

    }


    private class ThumbViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbImage;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.iv_video_thumb);
        }
    }

    private class ThumbAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return thumbBitmaps.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            SoftReference<Bitmap> bitmap = thumbBitmaps.get(position);
            Bitmap b = bitmap.get();
            ThumbViewHolder h = (ThumbViewHolder) holder;
            // A bitmap that has already been reclaimed or recycled leaves the slot blank and its
            // layout size unchanged.
            if (b == null || b.isRecycled()) {
                h.thumbImage.setImageBitmap(null);
            } else {
                h.thumbImage.setImageBitmap(b);
                ViewGroup.LayoutParams layoutParams = h.thumbImage.getLayoutParams();
                // Each item gets an equal share of the slider's strip width, and the last one
                // takes the remainder so the strip is filled exactly: a width of 1000 over 7 items
                // gives six items of 142 and a last item of 148.
                if (position == thumbCount - 1) {
                    int remain = rangeSlider.getRecyclerViewWidth();

                    int w = remain / thumbCount * (thumbCount - 1);
                    layoutParams.width = remain - w;
                } else {
                    layoutParams.width = rangeSlider.getRecyclerViewWidth() / thumbCount;
                }
                layoutParams.height = DisplayUtils.dp2px(50);

                h.thumbImage.setLayoutParams(layoutParams);

            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_thumb, parent, false);
            return new ThumbViewHolder(view);
        }

    }

    /**
     * isZoom is passed as true on slider touch-down, and as false on touch-up and after a new
     * media's range is seeded.
     */
    public interface VideoCutListener {

        void onVideoCutDownOrUp(RangeSliderView rangeSliderView, boolean isZoom, boolean isInEdit);

        void onVideoCutChange(RangeSliderView rangeSliderView, MediaBean media, boolean isUserChange, boolean isFinish);

        void onClickComplete(int cutStart, int cutEnd, MediaBean media);

        void onClickRotation(View view, MediaBean media);

        void onClickCancel(MediaBean media);
    }
}
