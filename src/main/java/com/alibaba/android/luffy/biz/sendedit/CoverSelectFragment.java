/*
 * Lets the user pick a frame of a video as its cover. setMediaList takes the path, ratio and cut
 * range from the first media. setupView then finds the views and sizes the big preview, and after
 * 500 ms opens a MediaMetadataRetriever and shows the frame at cutStart. Slider moves arrive
 * through regulateListener and go to requestFrame, which runs a FrameLoader on a single-thread
 * pool; a UiUpdater then swaps the shown bitmap on the UI thread. Those classes share
 * isRegulating, currentCutTime and currentCoverBitmap with this fragment, and the fragment's
 * monitor keeps the retriever from being released in onDestroy while a frame is being read.
 */
package com.alibaba.android.luffy.biz.sendedit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.sendedit.view.CoverChangeView;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CoverSelectFragment extends BaseFragment {

    ImageView bigCoverView;
    private ImageView backButton;
    private TextView saveButton;
    CoverChangeView coverChangeView;

    private Uri mediaUri;

    private long duration;
    private int ratio;
    private long cutStart;
    private long cutEnd;

    private MediaMetadataRetriever frameRetriever;

    private long lastFrameTime;
    long currentCutTime;
    Bitmap currentCoverBitmap;
    /**
     * True while a frame request is queued or loading. onRegulate starts a request only when it
     * flips this from false to true, so at most one request is in flight.
     */
    AtomicBoolean isRegulating = new AtomicBoolean(false);
    private CoverSelectListener coverSelectListener;

    public interface CoverSelectListener {
        void onBack();

        void onCoverSelected(Bitmap bitmap);
    }

    public void setCoverSelectedListener(CoverSelectListener listener) {
        this.coverSelectListener = listener;
    }

    /**
     * Must run before the view is set up, since adjustCoverLayout reads ratio and loadCoverFrame
     * reads mediaUri. A null or empty list leaves every field at its default. Without an edited
     * cut the range is the whole video: a 9000 ms video gives cutStart 0 and cutEnd 9000.
     */
    public void setMediaList(List<MediaBean> mediaList) {
        if (mediaList == null || mediaList.size() == 0) return;
        MediaBean media = mediaList.get(0);
        mediaUri = Uri.parse(media.getPath());
        duration = media.getDuration();
        ratio = media.getRatio();
        cutStart = media.hasEditVideo() ? media.getVideoCutStart() : 0;
        cutEnd = media.hasEditVideo() ? media.getVideoCutEnd() : duration;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fg_sel_cover;
    }

    /**
     * Called on the UI thread for the first frame and on the worker for slider moves. For example,
     * 1500 ms becomes 1,500,000 µs. Returns null once onDestroy has released the retriever.
     */
    final synchronized Bitmap getFrameBitmap(long time) {
        // time 为 ms级别， 而getFrameAtTime接收的是 us级别
        if (frameRetriever == null) return null;
        return frameRetriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
    }

    /**
     * Runs from the delayed runnable in setupView, and the retriever made here is freed only in
     * onDestroy. An IllegalArgumentException from setDataSource is printed and leaves the preview
     * empty.
     */
    private void loadCoverFrame() {
        try {
            coverChangeView.setData(mediaUri, cutStart, cutEnd);
            frameRetriever = new MediaMetadataRetriever();
            frameRetriever.setDataSource(mediaUri.toString());
            frameRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Bitmap bitmap = currentCoverBitmap = getFrameBitmap(cutStart);
            bigCoverView.setImageBitmap(bitmap);
            coverChangeView.setBorderBitmap(currentCoverBitmap);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    private CoverChangeView.RegulateListener regulateListener = new CoverChangeView.RegulateListener() {
        @Override
        public void onRegulate(long cutTime) {
            currentCutTime = cutTime;
            if (!isRegulating.getAndSet(true)) {
                requestFrame(cutTime);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, every click here is ignored.
            if (coverSelectListener == null) return;
            switch (v.getId()) {
                case R.id.fsc_back:
                    coverSelectListener.onBack();
                    break;
                case R.id.fsc_save:
                    coverSelectListener.onCoverSelected(currentCoverBitmap);
                    break;
            }
        }
    };

    private void initCoverViews(View rootView) {
        bigCoverView = rootView.findViewById(R.id.fsc_big_cover);
        backButton = rootView.findViewById(R.id.fsc_back);
        saveButton = rootView.findViewById(R.id.fsc_save);
        coverChangeView = rootView.findViewById(R.id.fsc_coverchange);
        coverChangeView.setCoverRegulateListener(regulateListener);
        backButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prevent the click event of view below
            }
        });
        adjustCoverLayout();
    }

    /**
     * Sizes the preview from the screen width and the ratio. With a width of 1080 px, ratio 0
     * gives a height of 1440 px, ratio 1 gives 1080 px plus a top margin, and ratio 2 gives 1920
     * px. Any other ratio keeps the height at MATCH_PARENT.
     */
    private void adjustCoverLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int screenWidth = SystemUtils.getScreenWidth();
        params.width = screenWidth;
        switch (ratio) {
            case 0:
                params.height = screenWidth * 4 / 3;
                params.topMargin = 0;
                break;
            case 1:
                params.height = screenWidth;
                params.topMargin = getResources().getDimensionPixelSize(R.dimen.camera_top_mask_1_1);
                break;
            case 2:
                params.height = screenWidth * 16 / 9;
                params.topMargin = 0;
                break;
        }
        bigCoverView.setLayoutParams(params);
    }

    final void requestFrame(long time) {
        ThreadPoolFactory.getSingleThreadPool().execute(new FrameLoader(this, time));
    }


    @Override
    protected void setupView(View view) {
        initCoverViews(view);
        // Posted on coverChangeView, so loadCoverFrame runs on the UI thread 500 ms later;
        // initCoverViews has to run first because loadCoverFrame uses both views.
        coverChangeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCoverFrame();
            }
        }, 500);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (coverChangeView != null) coverChangeView.destroy();
            if (frameRetriever != null) {
                // Releasing under the fragment's lock waits for any getFrameBitmap call on the
                // worker to finish, and clearing the field makes later calls return null.
                synchronized (this) {
                    frameRetriever.release();
                    frameRetriever = null;
                }
            }
            if (bigCoverView != null) {
                // The preview lets go of its bitmap before currentCoverBitmap is recycled, so the
                // view keeps no recycled bitmap. Any exception in this cleanup is printed and
                // ignored.
                bigCoverView.setImageBitmap(null);
            }
            ImageUtil.recycleBitmap(currentCoverBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANFxCameraCover");
    }

}
