/*
 * Shows a strip of six blurred thumbnails from a video range, with a draggable border frame over
 * them for choosing a cover time. setData adds the video source to the thumbnail fetcher and
 * requests one frame per slot. Dragging the frame maps its horizontal position to a time in the
 * video and reports it through RegulateListener, throttled by stepMs. The child views are looked
 * up in onFinishInflate, so the view must be inflated from its layout before setData or any touch;
 * destroy releases the fetcher.
 */
package com.alibaba.android.luffy.biz.sendedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.BitmapBlur;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunIThumbnailFetcher;
import com.aliyun.svideo.sdk.external.thumbnail.AliyunThumbnailFetcherFactory;

public class CoverChangeView extends FrameLayout {

    private int[] coverIds = {
            R.id.vcc_cover1, R.id.vcc_cover2, R.id.vcc_cover3, R.id.vcc_cover4, R.id.vcc_cover5, R.id.vcc_cover6
            };

    /**
     * Filled in onFinishInflate in the same order as coverIds, so slot i shows the frame loaded
     * for index i.
     */
    private ImageView[] coverViews = new ImageView[coverIds.length];
    private ImageView borderView;
    private FrameLayout borderFrame;

    private AliyunIThumbnailFetcher thumbnailFetcher;

    private RegulateListener regulateListener;
    private boolean dragging = false;
    private float downRawX;
    private float downBorderX;
    private int coverCount = 5;
    private long videoStartMs;
    private long stepMs;
    /**
     * Time last sent to the listener in the current drag. It is reset to 0 on release, so the
     * first move of the next drag is measured against 0.
     */
    private long lastRegulateMs = 0;

    private int selectWidth;
    private int selectHeight;

    /**
     * Releases the thumbnail fetcher and clears the border image bitmap.
     */
    public void destroy() {
        if (thumbnailFetcher != null) {
            thumbnailFetcher.release();
        }
        if (borderView != null) {
            borderView.setImageBitmap(null);
        }
    }

    public CoverChangeView(@NonNull Context context) {
        this(context, null);
    }

    public CoverChangeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverChangeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbnailFetcher = AliyunThumbnailFetcherFactory.createThumbnailFetcher();
        selectWidth = getResources().getDimensionPixelSize(R.dimen.cover_select_width);
        selectHeight = getResources().getDimensionPixelSize(R.dimen.cover_select_height);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < coverIds.length; i++) {
            coverViews[i] = findViewById(coverIds[i]);
        }
        borderView = findViewById(R.id.vcc_border);
        borderFrame = findViewById(R.id.vcc_border_fl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(isTouchInBorder(event)) {
                    dragging = true;
                    downRawX = event.getRawX();
                    downBorderX = borderFrame.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                downBorderX = borderFrame.getX();
                downRawX = 0;
                lastRegulateMs = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if(dragging) {
                    updateBorder(event);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * A null or recycled bitmap is ignored and the border keeps its current image.
     */
    public void setBorderBitmap(Bitmap bitmap) {
        if(borderView != null && bitmap != null && !bitmap.isRecycled()) {
            borderView.setImageBitmap(bitmap);
        }
    }

    private boolean isTouchInBorder(MotionEvent event) {
        // Only the X coordinate is tested, so a touch at any height between the border's left and
        // right edges starts a drag.
        return !(event.getX() < borderFrame.getX() || event.getX() > borderFrame.getX() + borderFrame.getWidth());
    }

    /**
     * Moves the frame by the finger's raw X travel since the down event, clamps it to [0, width −
     * frameWidth], then converts that position to a time. For example, with a 1000 px view, a 100
     * px frame at X 450 and a fetcher total of 30000 ms, percent is 450/900 = 0.5 and the time is
     * videoStartMs + 15000. The listener fires only when this time is at least stepMs away from
     * the last reported one.
     */
    private void updateBorder(MotionEvent event) {
        float itemX = event.getRawX() - downRawX + downBorderX;

        if(itemX + borderFrame.getWidth() > getWidth()) {
            itemX = getWidth() - borderFrame.getWidth();
        } else if(itemX < 0) {
            itemX = 0;
        }
        borderFrame.setX(itemX);

        if(regulateListener != null) {
            float percent = itemX / (getWidth() - borderFrame.getWidth());
            long ms = videoStartMs + (long)(percent * thumbnailFetcher.getTotalDuration());
            long interval = Math.abs(ms - lastRegulateMs);
            if(interval >= stepMs) {
                regulateListener.onRegulate(ms);
                lastRegulateMs = ms;
            }
        }
    }

    public void setCoverRegulateListener(RegulateListener listener) {
        regulateListener = listener;
    }

    /**
     * A non-positive range falls back to 30000 ms. stepMs is the duration divided over the six
     * slots and then over coverCount, so 30000 ms gives 30000/6/5 = 1000 ms. Slot i is requested
     * at duration/6·i, which is 0, 5000, … 25000 ms.
     */
    public void setData(Uri videoPath, long videoStartMs, long videoEndMs) {
        long duration = videoEndMs - videoStartMs;
        if(duration <= 0) duration = 30*1000;
        this.videoStartMs = videoStartMs;
        stepMs = duration / coverIds.length / coverCount;
        thumbnailFetcher.addVideoSource(videoPath.toString(), this.videoStartMs, duration, 0);
        thumbnailFetcher.setParameters(50, 60, AliyunIThumbnailFetcher.CropMode.Mediate, VideoDisplayMode.SCALE, 3);
        for (int i = 0; i < coverIds.length; i++) {
            // Times are relative to the source added above, which already starts at videoStartMs.
            long ms = duration / coverIds.length * i;
            loadThumbnail(coverViews[i], ms);
        }
    }

    /**
     * Requests a single frame at the given time. When it arrives and is not recycled, it is
     * blurred with a 4 dp radius before being shown in the slot; errors are only logged.
     */
    private void loadThumbnail(final ImageView view, long ms) {
        long[] ids = {ms};
        thumbnailFetcher.requestThumbnailImage(ids, new AliyunIThumbnailFetcher.OnThumbnailCompletion() {
            @Override
            public void onThumbnailReady(Bitmap bitmap, long l) {
                if(bitmap != null && !bitmap.isRecycled()) {
                    view.setImageBitmap(BitmapBlur.doBlur(bitmap, DisplayUtils.dp2px(4), false));
                }
            }

            @Override
            public void onError(int i) {
                LogUtils.info("send", "onError " + i);
            }
        });
    }

    /**
     * Receives the chosen time in milliseconds, on the same scale as videoStartMs.
     */
    public interface RegulateListener {
        void onRegulate(long ms);
    }
}
