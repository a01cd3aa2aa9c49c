// Stand-in for the Aliyun short-video SDK's thumbnail fetcher: takes the frames from Android's
// MediaMetadataRetriever, scaled (and for SCALE mode cropped) to the asked size, and answers on the
// main thread; a time with no frame is reported through onError.
package com.aliyun.svideo.sdk.external.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;

public final class RetrieverThumbnailFetcher implements AliyunIThumbnailFetcher {
    /** Reported when the video has no frame at a time asked for. */
    public static final int ERROR_NO_FRAME = -1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String path;
    private long startMs;
    private long durationMs;
    private int width;
    private int height;
    private boolean crop;

    @Override
    public int addVideoSource(String path, long startMs, long durationMs, long overlapMs) {
        this.path = path;
        this.startMs = startMs;
        this.durationMs = durationMs;
        return 0;
    }

    @Override
    public int setParameters(int width, int height, CropMode cropMode, VideoDisplayMode displayMode, int cacheSize) {
        return setSize(width, height, displayMode == VideoDisplayMode.SCALE);
    }

    public int setSize(int width, int height, boolean crop) {
        this.width = width;
        this.height = height;
        this.crop = crop;
        return 0;
    }

    @Override
    public int requestThumbnailImage(final long[] timesMs, final OnThumbnailCompletion completion) {
        main.post(() -> {
            for (long t : timesMs) {
                Bitmap frame = frameAt(t);
                if (frame == null) {
                    completion.onError(ERROR_NO_FRAME);
                } else {
                    completion.onThumbnailReady(frame, t);
                }
            }
        });
        return 0;
    }

    Bitmap frameAt(long timeMs) {
        if (path == null) return null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            Bitmap frame = retriever.getFrameAtTime((startMs + timeMs) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            return frame == null || width <= 0 || height <= 0 ? frame : fit(frame);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private Bitmap fit(Bitmap frame) {
        if (!crop) return Bitmap.createScaledBitmap(frame, width, height, true);
        float scale = Math.max((float) width / frame.getWidth(), (float) height / frame.getHeight());
        int w = Math.min(frame.getWidth(), Math.round(width / scale));
        int h = Math.min(frame.getHeight(), Math.round(height / scale));
        Bitmap centre = Bitmap.createBitmap(frame, (frame.getWidth() - w) / 2, (frame.getHeight() - h) / 2, w, h);
        return Bitmap.createScaledBitmap(centre, width, height, true);
    }

    @Override
    public long getTotalDuration() {
        if (durationMs > 0 || path == null) return durationMs;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d) - startMs;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void release() {
        path = null;
    }
}
