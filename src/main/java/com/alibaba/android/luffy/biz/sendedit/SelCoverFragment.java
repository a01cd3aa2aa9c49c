/*
 * Lets the user pick one frame of a video as its cover. At init it opens a MediaMetadataRetriever
 * on the argument Uri, shows the frame at 0 ms in a large ImageView and hands it to a
 * CoverChangeView. Each time the CoverChangeView reports a new time, frames are decoded on a
 * single background thread and posted back to the UI thread, where the old bitmap is replaced and
 * recycled. mGettingCover and mNextTime collapse a burst of requests, so only the latest pending
 * time is fetched after the current one ends. The fragment's monitor keeps onDestroy from
 * releasing the retriever while a frame is being decoded, and back and save clicks go to the
 * listener set by setCoverSelectedListener.
 */
package com.alibaba.android.luffy.biz.sendedit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.sendedit.view.CoverChangeView;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 选取封面Fragment
 */

public class SelCoverFragment extends BaseFragment {

    private long mVideoDuration;
    private Uri mUri;
    private int mRatio;

    private MediaMetadataRetriever mRetriever;
    private Bitmap mBmpCover;
    /**
     * True while a frame fetch is in flight; it keeps at most one fetch running at a time.
     */
    private AtomicBoolean mGettingCover = new AtomicBoolean(false);
    private long mNextTime, mCurrentTime;

    private OnCoverSelectedListener mOnCoverSelectedListener;

    private ImageView mIVBigCover;
    private ImageView mIVBack;
    private TextView mTVSave;
    private CoverChangeView mCoverChangeView;
    private Bundle mBundle;

    private CoverChangeView.CoverRegulateListener mRegulateListener = new CoverChangeView.CoverRegulateListener() {
        @Override
        public void onRegulate(long time) {
            // The latest time is stored even while busy, so the running fetch can chain to it;
            // getAndSet starts a new fetch only when none is running.
            mNextTime = time;
            if (!mGettingCover.getAndSet(true)) {
                setCover(time);
            }
        }
    };

    public interface OnCoverSelectedListener {
        void onCoverSelected(Bitmap bitmap);

        void onBack();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fg_sel_cover;
    }

    @Override
    protected void init(View mainView) {
        parseBundle();
        // Bundle.getLong returns 0 for a missing key, so a zero or negative duration falls back to
        // 10 seconds.
        mVideoDuration = mVideoDuration > 0 ? mVideoDuration : 10 * 1000;
        initView(mainView);
        mRetriever = new MediaMetadataRetriever();
        mRetriever.setDataSource(mUri.toString());
        mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        mBmpCover = getVideoThumb(0);
        mIVBigCover.setImageBitmap(mBmpCover);
        mCoverChangeView.setBorderBitmap(mBmpCover);
    }

    private void parseBundle() {
        mBundle = getArguments();
        mUri = mBundle.getParcelable("uri");
        mVideoDuration = mBundle.getLong("duration");
        mRatio = mBundle.getInt("ratio");
    }

    private void initView(View mainView) {
        mIVBigCover = (ImageView) mainView.findViewById(R.id.fsc_big_cover);
        mIVBack = (ImageView) mainView.findViewById(R.id.fsc_back);
        mTVSave = (TextView) mainView.findViewById(R.id.fsc_save);
        mCoverChangeView = (CoverChangeView) mainView.findViewById(R.id.fsc_coverchange);

        mCoverChangeView.setData(mUri, mVideoDuration);
        mCoverChangeView.setCoverRegulateListener(mRegulateListener);
        mIVBack.setOnClickListener(mOnClickListener);
        mTVSave.setOnClickListener(mOnClickListener);

        // Registering a listener makes the root clickable, so touches stop here and do not reach
        // views behind the fragment.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        resetBgCoverParams();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mCoverChangeView.destroy();
        // This uses the same lock as the fetch in setCover, so release never runs during
        // getFrameAtTime. The null value then makes any later queued fetch return early.
        synchronized (this) {
            mRetriever.release();
            mRetriever = null;
        }
        mIVBigCover.setImageBitmap(null);
        if (mBmpCover != null && !mBmpCover.isRecycled()) mBmpCover.recycle();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnCoverSelectedListener != null) {
                switch (v.getId()) {
                    case R.id.fsc_back:
                        mOnCoverSelectedListener.onBack();
                        break;
                    case R.id.fsc_save:
                        // This passes the bitmap the fragment still holds, and the fragment
                        // recycles it in onDestroy or when a new cover replaces it.
                        mOnCoverSelectedListener.onCoverSelected(mBmpCover);
                        break;
                }
            }
        }
    };

    /**
     * id is in milliseconds while getFrameAtTime takes microseconds, so 2500 becomes 2,500,000.
     * OPTION_CLOSEST picks the frame nearest that time, not only a key frame.
     */
    private Bitmap getVideoThumb(long id) {
        return mRetriever.getFrameAtTime(1000 * id,
                MediaMetadataRetriever.OPTION_CLOSEST);
    }

    private void setCover(final long time) {
        ThreadPoolFactory.getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap;
                synchronized (SelCoverFragment.this) {
                    if (mRetriever == null) return;
                    bitmap = getVideoThumb(time);
                }
                // Skips the UI update when the activity is gone or closing.
                if (getActivity() == null || getActivity().isFinishing()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIVBigCover.setImageBitmap(bitmap);
                        mCoverChangeView.setBorderBitmap(bitmap);
                        // The previous cover is recycled only after both views have switched to
                        // the new bitmap.
                        if (mBmpCover != null && !mBmpCover.isRecycled()) mBmpCover.recycle();
                        mBmpCover = bitmap;
                        mGettingCover.set(false);
                        // For example, if the user drags to 1000, then 1500 and 2000 while 1000
                        // loads, mNextTime is 2000. Only one more fetch then runs, and 1500 is
                        // skipped. The flag is set again before chaining, so onRegulate does not
                        // start a parallel fetch.
                        if (mNextTime != time) {
                            mGettingCover.set(true);
                            setCover(mNextTime);
                        }
                    }
                });
            }
        });

    }

    public void setCoverSelectedListener(OnCoverSelectedListener listener) {
        this.mOnCoverSelectedListener = listener;
    }

    /**
     * Matches the cover to the screen width. With a width of 1080, ratio 0 gives a height of 1440,
     * ratio 1 gives 1080 with a top margin from the dimen resource, and ratio 2 gives 1920. Any
     * other ratio keeps MATCH_PARENT height.
     */
    private void resetBgCoverParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = SystemUtils.getScreenWidth();
        switch (mRatio) {
            case 0: // 4:3
                params.height = params.width * 4 / 3;
                params.topMargin = 0;
                break;
            case 1: // 1:1
                params.height = params.width;
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.camera_top_mask_1_1);
                break;
            case 2: // 16:9
                params.height = params.width * 16 / 9;
                params.topMargin = 0;
                break;
        }
        mIVBigCover.setLayoutParams(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a view of this page to analytics each time the fragment resumes.
        AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFxCameraCover");
    }
}
