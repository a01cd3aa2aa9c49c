package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.home.FeedMediaBuilder;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import org.aspectj.lang.JoinPoint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Full-screen viewer of posts' media: a pager over the media of one or more posts, shown over the
 * view it was opened from and hidden again with a fade. Page changes, closing and the need for
 * more posts are reported to the MediaActionCallback.
 */
public class FeedMediaPagerContainer extends FrameLayout implements FeedMediaPagerControl {
    private static final String TAG = "FeedMediaPagerContainer";
    public static final int SMALL_MARGIN_15DP = DisplayUtils.dp2px(15f);
    private static final long ANIM_DURATION = 300L;

    public interface MediaActionCallback {
        void onClose(float distancePercentage);

        void onClosed();

        boolean isLoadMoreFinished();

        void onLoadMore();

        void onPageSelected(int position, int source, long postId);

        View getViewFor(int position, long postId);
    }

    public interface BgColorChangeListener {
        void onBgColorChanged(FeedMediaPagerContainer container, int color);
    }

    private final ViewPager viewPager;
    private final MediaPagerAdapter adapter;
    private final List<FeedPostBean> posts = new ArrayList<>();
    private final List<MediaData> mediaList = new ArrayList<>();
    private final Set<MediaData> detected = new HashSet<>();
    private MediaActionCallback mediaActionCallback;
    private BgColorChangeListener bgChangeListener;
    private boolean enableLoadMore;
    private boolean loadMoreFinished;
    private boolean stableOriginPosition;
    private boolean closing;
    private boolean dragEnabled = true;
    private boolean showActionViews = true;
    private boolean showMoreActions = true;
    private boolean hideAoiIfNotFriend;
    private boolean showLiveIcon;
    private String utPageTag;
    private int originX;
    private int originY;
    private int originWidth;
    private int originHeight;

    public FeedMediaPagerContainer(@NonNull Context context) {
        this(context, null);
    }

    public FeedMediaPagerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new MediaPagerAdapter(context, true);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onMediaSelected(position);
            }
        });
    }

    private void onMediaSelected(int position) {
        if (mediaActionCallback != null) {
            mediaActionCallback.onPageSelected(getCurrentPosition(), 0, getCurrentPostId());
        }
        // The last media shown: more posts are asked for while there are any.
        if (enableLoadMore && !loadMoreFinished && position == mediaList.size() - 1 && mediaActionCallback != null
                && !mediaActionCallback.isLoadMoreFinished()) {
            mediaActionCallback.onLoadMore();
        }
    }

    private static List<MediaData> mediaOf(List<FeedPostBean> postList) {
        List<MediaData> list = new ArrayList<>();
        for (FeedPostBean post : postList) {
            if (post != null) {
                list.addAll(new FeedMediaBuilder(post).build());
            }
        }
        return list;
    }

    private void setMedia(List<? extends MediaData> list) {
        mediaList.clear();
        mediaList.addAll(list);
        adapter.setMediaList(mediaList);
        adapter.notifyDataSetChanged();
    }

    private int firstMediaOfPost(int postIndex) {
        if (postIndex <= 0 || postIndex >= posts.size()) {
            return 0;
        }
        return mediaOf(posts.subList(0, postIndex)).size();
    }

    private void appear(Runnable startListener) {
        setVisibility(VISIBLE);
        setAlpha(0f);
        animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null).start();
        if (startListener != null) {
            startListener.run();
        }
    }

    @Override
    public void show(final List<FeedPostBean> postBeen, final View originView, final int currentPosition,
                     int totalCount, boolean needLoadMore, final Runnable startListener) {
        posts.clear();
        if (postBeen != null) {
            posts.addAll(postBeen);
        }
        enableLoadMore = needLoadMore;
        updateOriginView(originView);
        setMedia(mediaOf(posts));
        viewPager.setCurrentItem(firstMediaOfPost(currentPosition), false);
        appear(startListener);
    }

    @Override
    public void show(FeedPostBean feedPostBean, final View originView) {
        List<FeedPostBean> list = new ArrayList<>();
        list.add(feedPostBean);
        show(list, originView, 0, 1, false, null);
    }

    /**
     * Shows the given media, opened from the rectangle (x, y, width, height) of the screen; radius
     * is that view's corner radius. endCallback runs once shown.
     */
    public void show(List<? extends MediaData> list, int x, int y, int width, int height, float radius,
                     boolean animated, Runnable endCallback) {
        posts.clear();
        updateOriginView(x, y, width, height);
        setMedia(list == null ? new ArrayList<>() : list);
        viewPager.setCurrentItem(0, false);
        if (animated) {
            appear(endCallback);
        } else {
            setVisibility(VISIBLE);
            setAlpha(1f);
            if (endCallback != null) {
                endCallback.run();
            }
        }
    }

    /**
     * Shows the given media from the rectangle (x, y, width, height), at the item position.
     */
    public void show(List<? extends MediaData> list, int x, int y, int width, int height, int position,
                     boolean animated) {
        show(list, x, y, width, height, 0f, animated, null);
        viewPager.setCurrentItem(position, false);
    }

    private void updateOriginView(View originView) {
        if (originView == null) {
            return;
        }
        int[] location = new int[2];
        originView.getLocationOnScreen(location);
        updateOriginView(location[0], location[1], originView.getWidth(), originView.getHeight());
    }

    public void updateOriginView(int x, int y, int width, int height) {
        if (stableOriginPosition && originWidth > 0) {
            return;
        }
        originX = x;
        originY = y;
        originWidth = width;
        originHeight = height;
    }

    @Override
    public void notifyDataSetChanged(List<FeedPostBean> feedPostBeen, boolean loadMoreHasData) {
        loadMoreFinished = !loadMoreHasData;
        if (feedPostBeen == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        int current = viewPager.getCurrentItem();
        posts.addAll(feedPostBeen);
        List<MediaData> all = new ArrayList<>(mediaList);
        all.addAll(mediaOf(feedPostBeen));
        setMedia(all);
        viewPager.setCurrentItem(current, false);
    }

    @Override
    public void setLoadMoreFinished(boolean isFinished) {
        loadMoreFinished = isFinished;
        adapter.setLoadMoreFinished(isFinished);
    }

    @Override
    public boolean isLoadMoreFinished() {
        return loadMoreFinished;
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
        adapter.setEnableLoadMore(enable);
        // The load-more page comes or goes with the flag, so the pager has to hear of it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setMute(boolean isMute) {
        adapter.setMute(isMute);
    }

    @Override
    public void setCurrentItem(int position, boolean isUserInput) {
        viewPager.setCurrentItem(firstMediaOfPost(position), isUserInput);
    }

    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
    }

    /**
     * Fades out from fromFraction of the way to closed, then hides and runs endListener.
     */
    @Override
    public void animateHideThenExecute(float fromFraction, final Runnable endListener) {
        // onClose comes back here through the callback's owner: ignored while already closing.
        if (closing) {
            return;
        }
        closing = true;
        if (mediaActionCallback != null) {
            mediaActionCallback.onClose(fromFraction);
        }
        adapter.pauseCurrentMedia();
        setAlpha(Math.max(0f, 1f - fromFraction));
        animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                closing = false;
                setVisibility(GONE);
                setAlpha(1f);
                if (mediaActionCallback != null) {
                    mediaActionCallback.onClosed();
                }
                if (endListener != null) {
                    endListener.run();
                }
            }
        }).start();
    }

    @Override
    public void setStableOriginPosition() {
        stableOriginPosition = true;
    }

    @Override
    public void setUTPageTag(String tag) {
        utPageTag = tag;
    }

    @Override
    public void setMediaActionCallback(MediaActionCallback callback) {
        mediaActionCallback = callback;
    }

    /**
     * Shows the faces found on a picture: the picture's face view is turned on, once per media.
     */
    @Override
    public void detectFace(MediaData mediaData) {
        if (mediaData == null || detected.contains(mediaData)) {
            return;
        }
        detected.add(mediaData);
        reverseFaceViewShowState(mediaData);
    }

    @Override
    public boolean hasDetected(MediaData mediaData) {
        return detected.contains(mediaData);
    }

    @Override
    public void reverseFaceViewShowState(Object tag) {
        int index = mediaList.indexOf(tag);
        if (index < 0) {
            return;
        }
        View faceView = adapter.getPictureFaceView(viewPager, index);
        if (faceView != null) {
            faceView.setVisibility(faceView.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    @Override
    public void updatePostMarkPoiView(boolean post) {
        LogUtils.i(TAG, "updatePostMarkPoiView " + post);
    }

    /**
     * Plays the story compilation templateId opened from otherView: its media are the current
     * ones, played from the first.
     */
    @Override
    public void playCompilations(View otherView, long templateId) {
        updateOriginView(otherView);
        viewPager.setCurrentItem(0, false);
        appear(null);
        adapter.playCurrentMedia();
    }

    @Override
    public void setShowLiveIcon(boolean isShow) {
        showLiveIcon = isShow;
    }

    @Override
    public void onDestroy() {
        adapter.pauseCurrentMedia();
        detected.clear();
    }

    @Override
    public void onResume() {
        if (getVisibility() == VISIBLE) {
            adapter.playCurrentMedia();
        }
    }

    @Override
    public void onPause() {
        adapter.pauseCurrentMedia();
    }

    @Override
    public void showActionView() {
        showActionViews = true;
    }

    @Override
    public boolean onBackPressed() {
        if (getVisibility() != VISIBLE) {
            return false;
        }
        animateHideThenExecute(0f, null);
        return true;
    }

    @Override
    public long getCurrentPostId() {
        int index = viewPager.getCurrentItem();
        if (index >= 0 && index < mediaList.size() && mediaList.get(index) instanceof FeedMediaData) {
            return ((FeedMediaData) mediaList.get(index)).getPostId();
        }
        return 0;
    }

    @Override
    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    public int getCurrentPosition() {
        long postId = getCurrentPostId();
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i) != null && posts.get(i).getPostId() == postId) {
                return i;
            }
        }
        return viewPager.getCurrentItem();
    }

    @Override
    public int getPostCount() {
        return posts.size();
    }

    public void setShowActionViews(boolean show) {
        showActionViews = show;
    }

    public void setShowMoreActions(boolean show) {
        showMoreActions = show;
    }

    public void setHideAoiIfNotFriend(boolean hide) {
        hideAoiIfNotFriend = hide;
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setBgChangeListener(BgColorChangeListener listener) {
        bgChangeListener = listener;
    }

    /**
     * Fades the pager's content and background together; the listener hears the new background.
     */
    public void updateViewsAlpha(float alpha) {
        viewPager.setAlpha(alpha);
        int color = Color.argb((int) (255 * Math.max(0f, Math.min(1f, alpha))), 0, 0, 0);
        setBackgroundColor(color);
        if (bgChangeListener != null) {
            bgChangeListener.onBgColorChanged(this, color);
        }
    }

    /**
     * No like view of its own takes touches here.
     */
    public boolean dispatchToLikeView(MotionEvent event) {
        return false;
    }

    public boolean isCurrentItemZooming() {
        return adapter.isCurrentMediaZooming();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragEnabled && super.onInterceptTouchEvent(ev);
    }

    private FeedPostBean currentPost() {
        long postId = getCurrentPostId();
        for (FeedPostBean post : posts) {
            if (post != null && post.getPostId() == postId) {
                return post;
            }
        }
        return null;
    }

    private void likeCurrentPost(String mood) {
        FeedPostBean post = currentPost();
        if (post == null) {
            return;
        }
        SocialActions.likePostWithMood(post.getPostId(), mood,
                (postId, success, errorCode, errorMsg) -> LogUtils.i(TAG, "like " + postId + " " + success + " " + errorCode));
    }

    /**
     * Body of the double tap like on the media at position: the current post is liked.
     */
    public static void doubleClickLike(FeedMediaPagerContainer container, int position, JoinPoint joinPoint) {
        container.likeCurrentPost(null);
    }

    /**
     * Body of liking the current post with a mood.
     */
    public static void likeWithMoodBody(FeedMediaPagerContainer container, String mood, JoinPoint joinPoint) {
        container.likeCurrentPost(mood);
    }

    /**
     * Body of choosing a mood in the mood picker: the current post is liked with it.
     */
    public static void moodSelectBody(FeedMediaPagerContainer container, String mood, JoinPoint joinPoint) {
        container.likeCurrentPost(mood);
    }
}
