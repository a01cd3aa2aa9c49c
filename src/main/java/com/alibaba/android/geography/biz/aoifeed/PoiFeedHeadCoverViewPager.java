/*
 * Horizontal pager that shows the media of a list of posts as a header cover, advancing pages on a
 * timer and playing the video on the selected page. setContents flattens each post into
 * FeedMediaData entries with CoverMediaBuilder, hands the list to the FeedMixContentAdapter and
 * restarts the timer. The page-change listener registered in the constructor then pauses the
 * attached videos, starts the selected one and repositions the mute button. Mute state lives in
 * the mute field and is pushed both to the adapter and to each child's RBVideoView. Attaching to a
 * window starts the timer and detaching stops it.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.FeedMixContentAdapter;
import com.alibaba.android.luffy.biz.feedadapter.FeedMixContentViewPager;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedFaceDetectUtils;
import com.alibaba.android.luffy.biz.home.PostMediaBuilder;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.widget.FeedMediaData;
import com.alibaba.android.luffy.widget.FeedMediaPagerContainer;
import com.alibaba.android.luffy.widget.MediaPagerAdapter;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The head cover viewpager for poi feed.
 */
public class PoiFeedHeadCoverViewPager extends ViewPager
        implements MediaPagerAdapter.OnPageClickListener, RBVideoView.MuteStateListener {

    private static final String TAG = "FeedMixContentViewPager";
    private static final int DEFAULT_DECORATION_BOTTOM = DisplayUtils.dp2px(15.0f);

    /**
     * Set to false by the three-argument setCurrentItem to skip starting a video for one
     * selection. playAtPosition sets it back to true afterwards.
     */
    private boolean shouldAutoPlay = true;
    private FeedMixContentAdapter mediaAdapter;

    private RBVideoView.MuteStateListener muteStateCallback;
    private FeedMixContentViewPager.ItemInteractionListener itemClickCallback;
    private boolean scrollEnabled;
    private int decorationBottom = DEFAULT_DECORATION_BOTTOM;
    private int muteButtonBottom = FeedMediaPagerContainer.SMALL_MARGIN_15DP;
    private int muteButtonLeft = DisplayUtils.dp2px(15.0f);
    private float maxViewScale = 1.2f;
    /**
     * Flattened media of all posts. One post may add several entries, so an index here can differ
     * from the post's index in postModels.
     */
    private List<FeedMediaData> mediaList = new ArrayList<>();

    private boolean mute = true;

    private FeedFaceDetectUtils faceDetectUtils = FeedFaceDetectUtils.getInstance();

    public PoiFeedHeadCoverViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Mute buttons show only while the pager is idle, and each newly selected page is played
        // as if chosen by the user.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                setVideoMuteVisible(state == ViewPager.SCROLL_STATE_IDLE);
            }

            @Override
            public void onPageSelected(int position) {
                playAtPosition(position, true);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


        });
        initAdapter();
    }

    /**
     * Maps a post id to its index in postModels. It returns 0 when the list is null or no post
     * matches, so an unknown id reports the first post.
     */
    private int indexOfPost(long postId) {
        if (postModels == null) return 0;
        for (int i = 0; i < postModels.size(); i++) {
            long currentPostId = postModels.get(i).getPostId();
            if (postId == currentPostId) {
                return i;
            }
        }
        return 0;
    }

    private void initAdapter() {
        mediaAdapter = new FeedMixContentAdapter(getContext(), true);
        mediaAdapter.setShowDraweeProgress(true);
        mediaAdapter.setMediaList(mediaList);
        mediaAdapter.setMuteStateCallback(this);
        mediaAdapter.setZoomable(false);
        mediaAdapter.setNeedLimitRatio(true);
        mediaAdapter.setContainerParamsEnable(false);
        mediaAdapter.setMuteVisible(false);
        mediaAdapter.setUIType(1);
        mediaAdapter.setVideoGravity(Gravity.CENTER);
        mediaAdapter.setOnPageClickListener(this);
        mediaAdapter.setItemBackgroundColor(ContextCompat.getColor(getContext(), R.color.rb_bg_color));
        mediaAdapter.setMuteButtonLeft(muteButtonLeft);
        mediaAdapter.setNeedDetectFace(false);
        mediaAdapter.setMaxViewScale(maxViewScale);
        setAdapter(mediaAdapter);
    }

    /**
     * Only children containing a view with the video id are touched. The adapter's own mute flag
     * is set separately in setMute.
     */
    private void updateChildrenMute() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RBVideoView videoView = child.findViewById(R.id.video);
            if (videoView != null) {
                videoView.getConfiguration().setMute(mute);
            }
        }
    }

    private void setVideoMuteVisible(boolean muteVisible) {
        List<FeedMediaData> mediaList = this.mediaList;
        if (mediaList == null || mediaList.size() == 0) return;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Each child's position tag indexes mediaList, and the mute control is toggled only
            // where that entry's type is "v".
            int position = (Integer) child.getTag(R.id.pubplat_item_position);
            final RBVideoView videoView = child.findViewById(R.id.video);
            if (videoView != null && "v".equals(mediaList.get(position).getType())) {
                videoView.getConfiguration().setMuteVisible(muteVisible);
            }
        }
    }

    /**
     * Raises the mute button when the current media, scaled to the view width, is taller than the
     * view. Example: media 1000 wide by 2000 high in a 1080 by 1440 view has ratio 2 against 1.33,
     * so the scaled height is 2160 and the overflow is 720. The button then moves up by half of
     * that, 360 plus muteButtonBottom. Shorter media keep muteButtonBottom.
     */
    private void updateDecorationBottom() {
        float realHeight = getHeight();
        float realWidth = getWidth();
        int position = getCurrentItem();
        List<FeedMediaData> mediaList = this.mediaList;
        if (mediaList == null || mediaList.size() <= position) {
            return;
        }

        int height = this.mediaList.get(position).getHeight();
        int width = this.mediaList.get(position).getWidth();
        float ratio = (float) height / width;
        float ratioReal = realHeight / realWidth;

        int newBottom = 0;
        if (ratio > ratioReal) {
            newBottom = (int) ((height * realWidth / width - realHeight) / 2f + muteButtonBottom);
        }
        newBottom = Math.max(newBottom, muteButtonBottom);
        mediaAdapter.setMuteButtonBottom(newBottom);
        mediaAdapter.setDecorationBottom(position, decorationBottom);
    }

    /**
     * Pauses the video in each attached child, then starts only the one whose position tag
     * matches. When shouldAutoPlay is false, nothing starts and the flag is restored for the next
     * selection. It always ends by recomputing the mute button offset for the current item.
     */
    private void playAtPosition(int position, boolean fromUser) {
        List<FeedMediaData> mediaList = this.mediaList;
        if (mediaList == null || mediaList.size() <= position) {
            return;
        }
        View currentChild = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RBVideoView videoView = child.findViewById(R.id.video);
            if (videoView != null) {
                videoView.pause();
            }
            int childPosition = (Integer) child.getTag(R.id.pubplat_item_position);
            if (childPosition == position) {
                currentChild = child;
            }
        }

        if (shouldAutoPlay) {
            View videoView = currentChild == null ? null : currentChild.findViewById(R.id.video);
            if (videoView instanceof RBVideoView) {
                RBVideoView rbVideoView = (RBVideoView) videoView;
                if (fromUser) {
                    rbVideoView.start();
                }
            }
        } else {
            shouldAutoPlay = true;
        }
        updateDecorationBottom();
    }

    /**
     * 计算当前页面展示时长
     */
    private long getShowingDuration() {
        // Used in milliseconds by postDelayed. For example, an entry with duration 8000 stays 8500
        // before the timer advances, and entries without a positive duration stay 3000.
        int currentItem = getCurrentItem();
        long duration = 3000;
        if (currentItem >= 0 && currentItem < mediaList.size()) {
            FeedMediaData data = mediaList.get(currentItem);
            if (data.getDuration() > 0) {
                duration = data.getDuration() + 500;
            }
        }
        return duration;
    }

    /**
     * When scrolling is not enabled, the pager reports it can scroll in either direction whenever
     * an adapter exists, without asking ViewPager.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (scrollEnabled) {
            return super.canScrollHorizontally(direction);
        } else {
            return mediaAdapter != null;
        }
    }

    /**
     * get height of the first image or video.
     *
     * @return height of the first item, or 0 when there is none.
     */
    public int getAdviseHeight() {
        List<FeedMediaData> mediaList = this.mediaList;
        if (mediaList == null || mediaList.size() == 0) {
            return 0;
        } else {
            return mediaList.get(0).getHeight();
        }
    }

    /**
     * get width of the first image or video.
     *
     * @return width of the first item, or 0 when there is none.
     */
    public int getAdviseWidth() {
        List<FeedMediaData> mediaList = this.mediaList;
        if (mediaList == null || mediaList.size() == 0) {
            return 0;
        } else {
            return mediaList.get(0).getWidth();
        }
    }

    @Override
    public FeedMixContentAdapter getAdapter() {
        return mediaAdapter;
    }

    public boolean isPlaying() {
        return mediaAdapter != null && mediaAdapter.isCurrentMediaPlaying();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is removed before detaching so no advance is left queued on a removed view.
        stopPlay();
        super.onDetachedFromWindow();
    }

    @Override
    public void onMuteStateChanged(boolean isMuted) {
        if (muteStateCallback != null) {
            muteStateCallback.onMuteStateChanged(isMuted);
        }
        setMute(isMuted);
    }

    @Override
    public void onPageClicked(int position) {
        // The current media index is turned into a post index through that entry's post id,
        // because one post can hold several media entries.
        if (itemClickCallback == null) return;
        itemClickCallback.onItemClicked(mediaAdapter.getCurrentView(),
                indexOfPost(mediaList.get(getCurrentItem()).getPostId()));
    }

    @Override
    public void onPageDoubleClicked(int position) {
        if (itemClickCallback == null) return;
        itemClickCallback.onItemDoubleClicked(mediaAdapter.getCurrentView(), getCurrentItem());
    }

    @Override
    public boolean onPageLongClicked(int position) {
        if (itemClickCallback != null) {
            return itemClickCallback.onItemLongClicked(mediaAdapter.getCurrentView(), getCurrentItem());
        }
        return false;
    }

    /**
     * This will pause the video currently playing.
     */
    public void pause() {
        if (mediaAdapter != null) {
            mediaAdapter.pauseCurrentMedia();
        }
    }

    private List<PostModel> postModels;

    /**
     * Rebuilds mediaList from the posts in order and keeps the post list for indexOfPost.
     */
    public void setContents(List<PostModel> contents) {
        mediaList.clear();
        this.postModels = contents;
        if (contents != null && !contents.isEmpty()) {
            for (PostModel post : contents) {
                mediaList.addAll(new CoverMediaBuilder(post, false).build());
            }
        } else {
            // Null or empty input swaps in a new list object, so the adapter must be handed the
            // list again below.
            mediaList = new ArrayList<>();
        }

        if (mediaAdapter == null) {
            initAdapter();
        } else {
            mediaAdapter.setMediaList(mediaList);
        }
        mediaAdapter.setMute(mute);
        mediaAdapter.setVideoPlayButtonVisibleStrategy(2);
        mediaAdapter.setMuteButtonBottom(muteButtonBottom);
        setCurrentItem(0);
        // Playback of item 0 is posted so it runs after the pager has laid out and tagged its
        // children, since before that playAtPosition finds no child to start.
        post(() -> playAtPosition(0, true));
        startPlay();
    }

    /**
     * With shouldAutoPlay false, the next playAtPosition skips starting a video and then resets
     * the flag.
     */
    public void setCurrentItem(int item, boolean smoothScroll, boolean shouldAutoPlay) {
        this.shouldAutoPlay = shouldAutoPlay;
        setCurrentItem(item, smoothScroll);
    }

    /**
     * Sets the mute button and the current item's decoration to the same bottom. The next page
     * change overwrites both through updateDecorationBottom.
     */
    public void setMarginBottom(int newBottom) {
        if (mediaAdapter != null) {
            mediaAdapter.setMuteButtonBottom(newBottom);
            mediaAdapter.setDecorationBottom(getCurrentItem(), newBottom);
        }
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        if (mediaAdapter != null) {
            mediaAdapter.setMute(mute);
        }
        updateChildrenMute();
    }

    public void setMuteStateChangeCallback(RBVideoView.MuteStateListener callback) {
        this.muteStateCallback = callback;
    }

    public void setOnItemClickCallback(FeedMixContentViewPager.ItemInteractionListener callback) {
        this.itemClickCallback = callback;
    }

    public void start() {
        if (mediaAdapter != null) {
            mediaAdapter.playCurrentMedia();
        }
    }


    /**
     * Advances one page without animation, wrapping from the last page to 0. It then schedules
     * itself again with the new page's showing duration, so the chain runs until stopPlay or
     * startPlay removes it.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            int currentItem = getCurrentItem();
            if (currentItem < mediaAdapter.getCount() - 1) {
                currentItem++;
            } else {
                currentItem = 0;
            }
            setCurrentItem(currentItem, false);

            // 播放过程中播放下一个
            postDelayed(autoPlayRunnable, getShowingDuration());
        }
    };

    public void startPlay() {
        // Removing first keeps at most one pending advance, so repeated calls restart the delay
        // instead of stacking timers.
        removeCallbacks(autoPlayRunnable);
        postDelayed(autoPlayRunnable, getShowingDuration());
    }

    public void stopPlay() {
        removeCallbacks(autoPlayRunnable);
    }

    public void updatePlaytState(boolean isPlay) {
        if (mediaAdapter != null) {
            mediaAdapter.updatePlayState();
        }
    }

    /**
     * Rewrites covers and media urls through OssImageUrlBuilder.getFeedPicUrl. Media of type "v"
     * or "g" keep the url from PostMediaBuilder, while covers are always rewritten.
     */
    public static class CoverMediaBuilder extends PostMediaBuilder {

        public CoverMediaBuilder(@NonNull PostModel post, boolean showDraft) {
            super(post, showDraft);
        }

        @Override
        public String getMediaCoverFor(PostModel entry) {
            String cover = super.getMediaCoverFor(entry);

            return OssImageUrlBuilder.getFeedPicUrl(cover);
        }

        @Override
        public String getMediaUrlFor(PostModel entry) {
            // videos and gifs keep their original url
            String url = super.getMediaUrlFor(entry);
            switch (entry.getOtherContentType()) {
                case "v":
                case "g":
                    return url;
                default:
                    return OssImageUrlBuilder.getFeedPicUrl(url);
            }
        }

        @Override
        public String getMediaUrlFor(SubMixContent entry) {
            // videos and gifs keep their original url
            String type = entry.getType();

            String url = super.getMediaUrlFor(entry);
            switch (type) {
                case "v":
                case "g":
                    return url;
                default:
                    return OssImageUrlBuilder.getFeedPicUrl(url);
            }
        }
    }

    public interface ItemClickCallback {

        void onItemClicked(View view, int position);

        void onItemDoubleClicked(View view, int position);

        boolean onItemLongClicked(View view, int position);
    }
}
