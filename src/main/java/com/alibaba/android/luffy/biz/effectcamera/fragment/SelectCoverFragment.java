/*
 * Lets the user pick a cover frame from a video. onCreateView opens the video named in the
 * fragment arguments with a MediaMetadataRetriever, shows the frame at time zero, and shows a new
 * frame whenever the seek bar moves. The last frame decoded is kept in mCover, and the save button
 * passes it to the listener wrapped in a ShareableBitmap. The retriever lives until onDestroy
 * releases it; while it is null, showFrame does nothing.
 */
package com.alibaba.android.luffy.biz.effectcamera.fragment;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.PreviewActivity;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.common.media.ShareableBitmap;

/**
 * Picks the cover of the recorded video: the seek bar chooses a moment, its frame is shown, and
 * "save" hands that frame to the listener.
 */
public class SelectCoverFragment extends Fragment {
    private static final String TAG = "SelectCoverFragment";

    public interface OnCoverFgListener {
        void onCoverFgBacked();

        void onCoverSaved(ShareableBitmap bitmap);
    }

    private OnCoverFgListener mListener;
    /**
     * Null when there is no URI or opening failed, which turns every frame request into a no-op.
     */
    private MediaMetadataRetriever mRetriever;
    /**
     * Read from the video metadata; it stays 0 when the key is missing, and then every seek
     * position maps to time 0.
     */
    private long mDurationMs;
    /**
     * Last frame decoded successfully. A null frame from the retriever leaves the previous one in
     * place, so save offers the frame last shown.
     */
    private Bitmap mCover;
    private ImageView mCoverView;

    public void setOnCoverFgListener(OnCoverFgListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_cover, container, false);
        mCoverView = view.findViewById(R.id.select_cover_image);
        SeekBar seekBar = view.findViewById(R.id.select_cover_seek);
        view.findViewById(R.id.select_cover_back).setOnClickListener(v -> onBackPressed());
        view.findViewById(R.id.select_cover_save).setOnClickListener(v -> {
            // Nothing is saved before a first frame has been decoded, or when there is no
            // listener.
            if (mListener != null && mCover != null) {
                mListener.onCoverSaved(new ShareableBitmap(mCover));
            }
        });
        // Must run before the seek listener can fire and before showFrame(0), since both read
        // mRetriever and mDurationMs.
        openVideo();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Maps progress linearly onto the video length. For example, a 10000 ms video with
                // max 100 at progress 25 gives 10000 * 25 / 100 = 2500 ms. Multiplying before
                // dividing keeps the long arithmetic precise.
                showFrame(mDurationMs * progress / bar.getMax());
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Fills the preview with the first frame before the user touches the seek bar.
        showFrame(0);
        return view;
    }

    private void openVideo() {
        Uri uri = getArguments() == null ? null : (Uri) getArguments().getParcelable(PreviewActivity.KEY_URI);
        if (uri == null) {
            return;
        }
        try {
            mRetriever = new MediaMetadataRetriever();
            mRetriever.setDataSource(getContext(), uri);
            String duration = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is a decimal string of milliseconds.
            mDurationMs = duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            LogUtils.e(TAG, "openVideo " + uri + ": " + e);
            mRetriever = null;
        }
    }

    private void showFrame(long timeMs) {
        if (mRetriever == null) {
            return;
        }
        // getFrameAtTime takes microseconds, hence * 1000. OPTION_CLOSEST_SYNC returns the sync
        // frame nearest that time, so the frame shown can differ from the exact seek position.
        Bitmap frame = mRetriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        if (frame != null) {
            mCover = frame;
            mCoverView.setImageBitmap(frame);
        }
    }

    public void onBackPressed() {
        if (mListener != null) {
            mListener.onCoverFgBacked();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRetriever != null) {
            try {
                // A failing release is only logged, so onDestroy still completes and the field is
                // cleared.
                mRetriever.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "release " + e);
            }
            mRetriever = null;
        }
    }
}
