/*
 * Flattens the posts it is given into one media list, each post adding its FeedMediaBuilder items
 * in order, and pages through that list with a ViewPager and a MediaPagerAdapter; a post index
 * becomes a page by counting the media of the posts before it. Every page change runs
 * updateActionViews, which finds the page's post by post id, first in posts and then in
 * mediaPosts, fetches it when the media came without one, and binds it to the overlay. The three
 * like entries build a join point and hand a closure to UserInfoAspect; the bodies choose between
 * scorePost and cancelScore, which change the post locally, then ask the server and either post an
 * EventBus event or roll back. The overlay views are found in onFinishInflate, so the container
 * has to be inflated from a layout that holds them before any show or page change.
 */
package com.alibaba.android.luffy.widget;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedPostHelper;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedUserPostViewController;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.feedadapter.utils.TimeFormatUtils;
import com.alibaba.android.luffy.biz.home.FeedMediaBuilder;
import com.alibaba.android.luffy.biz.home.feed.event.MoodPostInfo;
import com.alibaba.android.luffy.biz.home.feed.event.CancelPostScoreEvent;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Full-screen viewer of posts' media: a pager over the media of one or more posts, shown over the
 * view it was opened from and hidden again with a fade. Over the current post's media it shows the
 * author, text, time and place with like, comment, share, more and close; a like (button, double
 * tap or mood picked) passes through UserInfoAspect. Page changes, closing and the need for more
 * posts are reported to the MediaActionCallback.
 */
public class FeedMediaPagerContainer extends FrameLayout implements FeedMediaPagerControl, DynamicLikeHost, View.OnClickListener {
    private static final String TAG = "FeedMediaPagerContainer";
    public static final int SMALL_MARGIN_15DP = DisplayUtils.dp2px(15f);
    /**
     * Fade length in milliseconds for showing and hiding.
     */
    private static final long ANIM_DURATION = 300L;

    public interface MediaActionCallback {
        /**
         * Receives fromFraction from animateHideThenExecute and 1 from the close button.
         */
        void onClose(float distancePercentage);

        /**
         * Called once the fade-out has ended and the view is GONE, before the hide's end listener
         * runs.
         */
        void onClosed();

        boolean isLoadMoreFinished();

        /**
         * Asked for only when the last page is selected, loading more is enabled and neither this
         * container nor the callback reports loading as finished.
         */
        void onLoadMore();

        /**
         * position is the post index from getCurrentPosition, not the page index, and source is 0
         * at the only call here.
         */
        void onPageSelected(int position, int source, long postId);

        View getViewFor(int position, long postId);
    }

    /**
     * Told of each background colour that updateViewsAlpha sets.
     */
    public interface BgColorChangeListener {
        void onBgColorChanged(FeedMediaPagerContainer container, int color);
    }

    private final ViewPager viewPager;
    private final MediaPagerAdapter adapter;
    /**
     * Posts of the list-based show, extended by notifyDataSetChanged; pages follow this order, so
     * its indexes are the post positions used by firstMediaOfPost and getCurrentPosition.
     */
    private final List<FeedPostBean> posts = new ArrayList<>();
    /**
     * Posts of media shown without their post (the multi-post pagers hand over media only): the
     * media's post at once, then the post as the server sends it.
     */
    private final Map<Long, FeedPostBean> mediaPosts = new HashMap<>();
    /**
     * Every page: the media of each post in posts in order, or the media handed to a media-list
     * show; passed to the adapter by setMedia.
     */
    private final List<MediaData> mediaList = new ArrayList<>();
    /**
     * Media whose face view detectFace has already shown; matched by MediaData's equals and
     * hashCode, and emptied by onDestroy.
     */
    private final Set<MediaData> detected = new HashSet<>();
    private MediaActionCallback mediaActionCallback;
    private BgColorChangeListener bgChangeListener;
    /**
     * Set by the list-based show and by setEnableLoadMore; together with loadMoreFinished it gates
     * onLoadMore.
     */
    private boolean enableLoadMore;
    /**
     * Becomes true when notifyDataSetChanged is told there is no more data, or through
     * setLoadMoreFinished.
     */
    private boolean loadMoreFinished;
    /**
     * Once set it is not cleared in this class; from then on the first origin with a positive
     * width is kept and later updates are dropped.
     */
    private boolean stableOriginPosition;
    /**
     * True from the start of a hide until its fade ends; hides requested in between return at
     * once.
     */
    private boolean closing;
    /**
     * When false, onInterceptTouchEvent returns false, so this container never takes touches away
     * from its children.
     */
    private boolean dragEnabled = true;
    private boolean showActionViews = true;
    private boolean showMoreActions = true;
    /**
     * When set, the place is hidden on posts whose author is not a friend.
     */
    private boolean hideAoiIfNotFriend;
    private boolean showLiveIcon;
    private String utPageTag;
    private int originX;
    private int originY;
    private int originWidth;
    private int originHeight;
    private View actionViews;
    private SimpleDraweeView avatarView;
    private TextView userNameText;
    private View liveIcon;
    private View menuButton;
    private TextView contentText;
    private TextView postTimeText;
    private TextView aoiText;
    private View markedIcon;
    private LikeImageView likeIcon;
    private TextView likeCountText;
    private TextView commentCountText;
    /**
     * The mood picker while it is attached, set and cleared by addDynamicLikeView and
     * removeDynamicLikeView.
     */
    private DynamicLikeView likeView;

    public FeedMediaPagerContainer(@NonNull Context context) {
        this(context, null);
    }

    public FeedMediaPagerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Opaque black until updateViewsAlpha changes it.
        setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        adapter = new MediaPagerAdapter(context, true);
        adapter.setOnPageClickListener(new MediaPagerAdapter.OnPageClickListener() {
            // Single taps do nothing in this viewer.
            @Override
            public void onPageClicked(int currentPageIndex) {
            }

            @Override
            public void onPageDoubleClicked(int currentPageIndex) {
                // Media without their like button (no post, or actions off) take no like.
                if (actionViews.getVisibility() == VISIBLE) {
                    onMediaDoubleClicked(currentPageIndex);
                }
            }

            @Override
            public boolean onPageLongClicked(int currentPageIndex) {
                // Long presses are not consumed.
                return false;
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager also calls this for pages chosen in code with setCurrentItem, but only
                // when the page actually changes.
                onMediaSelected(position);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These views come from the layout's children, which are added after the pager from the
        // constructor, so they sit above it.
        actionViews = findViewById(R.id.feed_media_actions);
        avatarView = findViewById(R.id.feed_media_avatar);
        userNameText = findViewById(R.id.feed_media_user_name);
        liveIcon = findViewById(R.id.feed_media_live_icon);
        // These views share this class's onClick, which tells them apart by id.
        liveIcon.setOnClickListener(this);
        menuButton = findViewById(R.id.feed_media_action_menu);
        menuButton.setOnClickListener(this);
        findViewById(R.id.feed_media_action_close).setOnClickListener(this);
        contentText = findViewById(R.id.post_content);
        postTimeText = findViewById(R.id.post_time);
        aoiText = findViewById(R.id.post_aoi);
        markedIcon = findViewById(R.id.feed_media_marked);
        likeIcon = findViewById(R.id.afd_like);
        likeIcon.setOnClickListener(this);
        // A long press shows the mood picker in this container; the mood picked likes the post.
        likeIcon.setContainer(this);
        // onMoodSelected is the aspect-checked entry, so a picked mood passes UserInfoAspect just
        // as the button does.
        likeIcon.setSingleClickListener(this::onMoodSelected);
        likeCountText = findViewById(R.id.afd_like_count);
        commentCountText = findViewById(R.id.afd_comment_count);
        findViewById(R.id.afd_like_zone).setOnClickListener(this);
        findViewById(R.id.afd_comment_zone).setOnClickListener(this);
        findViewById(R.id.afd_share_zone).setOnClickListener(this);
    }

    private void onMediaSelected(int position) {
        // The new page may belong to a different post, so the overlay is bound again.
        updateActionViews();
        if (mediaActionCallback != null) {
            mediaActionCallback.onPageSelected(getCurrentPosition(), 0, getCurrentPostId());
        }
        // The last media shown: more posts are asked for while there are any.
        if (enableLoadMore && !loadMoreFinished && position == mediaList.size() - 1 && mediaActionCallback != null
                && !mediaActionCallback.isLoadMoreFinished()) {
            mediaActionCallback.onLoadMore();
        }
    }

    /**
     * Null posts add no pages: posts with 3, 1 and 2 media give 6 pages in that order.
     */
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
        // Index 0, a negative index or one past the end maps to page 0.
        if (postIndex <= 0 || postIndex >= posts.size()) {
            return 0;
        }
        // Counts the pages of the posts before postIndex: with media counts 3, 1 and 2, post 2
        // starts at page 3 + 1 = 4.
        return mediaOf(posts.subList(0, postIndex)).size();
    }

    private void appear(Runnable startListener) {
        setVisibility(VISIBLE);
        // Always fades in from transparent; setListener(null) drops a hide's end listener so it
        // cannot fire for this fade.
        setAlpha(0f);
        animate().alpha(1f).setDuration(ANIM_DURATION).setListener(null).start();
        // startListener runs as the fade begins, not when it ends.
        if (startListener != null) {
            startListener.run();
        }
    }

    @Override
    public void show(final List<FeedPostBean> postBeen, final View originView, final int currentPosition,
                     int totalCount, boolean needLoadMore, final Runnable startListener) {
        // posts is replaced but mediaPosts is kept, unlike the media-list show.
        posts.clear();
        if (postBeen != null) {
            posts.addAll(postBeen);
        }
        // needLoadMore sets only this flag; setEnableLoadMore is the call that also tells the
        // adapter.
        enableLoadMore = needLoadMore;
        // The origin is taken from originView's screen position at this moment.
        updateOriginView(originView);
        setMedia(mediaOf(posts));
        // currentPosition is a post index, turned into the first page of that post; an index out
        // of range opens page 0.
        viewPager.setCurrentItem(firstMediaOfPost(currentPosition), false);
        // Called directly because setCurrentItem fires onPageSelected only when the page changes,
        // which it may not.
        updateActionViews();
        appear(startListener);
    }

    @Override
    public void show(FeedPostBean feedPostBean, final View originView) {
        // One post, opened at its first media, with loading more turned off.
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
        // Both post sources are emptied, so the overlay can show a post here only through
        // requestMediaPost.
        posts.clear();
        mediaPosts.clear();
        updateOriginView(x, y, width, height);
        setMedia(list == null ? new ArrayList<>() : list);
        viewPager.setCurrentItem(0, false);
        updateActionViews();
        // With animation, endCallback runs as the fade begins; without it, endCallback runs once
        // the view is visible and opaque.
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
        // position is a page index here; any value other than 0 fires onPageSelected, which binds
        // the overlay again.
        viewPager.setCurrentItem(position, false);
    }

    private void updateOriginView(View originView) {
        // A null view keeps the previous origin.
        if (originView == null) {
            return;
        }
        int[] location = new int[2];
        originView.getLocationOnScreen(location);
        updateOriginView(location[0], location[1], originView.getWidth(), originView.getHeight());
    }

    public void updateOriginView(int x, int y, int width, int height) {
        // With a stable origin, the first rectangle of positive width is kept; until one arrives,
        // updates still go through.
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
        // loadMoreHasData false marks the end, so onLoadMore is not asked for again.
        loadMoreFinished = !loadMoreHasData;
        // A null list only refreshes the adapter; posts and pages stay as they are.
        if (feedPostBeen == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // New pages go after the existing ones, so restoring this index keeps the same media on
        // screen.
        int current = viewPager.getCurrentItem();
        // Posts and their pages are appended in the same order, which keeps post indexes and
        // firstMediaOfPost in step.
        posts.addAll(feedPostBeen);
        // A copy is needed: setMedia clears mediaList before adding, so passing mediaList itself
        // would leave it empty.
        List<MediaData> all = new ArrayList<>(mediaList);
        all.addAll(mediaOf(feedPostBeen));
        setMedia(all);
        viewPager.setCurrentItem(current, false);
    }

    @Override
    public void setLoadMoreFinished(boolean isFinished) {
        // Unlike notifyDataSetChanged, this also tells the adapter.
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
        // position is a post index here; isUserInput is passed as ViewPager's smoothScroll flag,
        // so it decides whether the move is animated.
        viewPager.setCurrentItem(firstMediaOfPost(position), isUserInput);
    }

    public void setCurrentItem(int position) {
        // position is a page index, and the pager jumps there without animation.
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
        // fromFraction is how far closing has already gone, so alpha starts at its complement: 0.3
        // starts at 0.7, and 1 or more starts at 0.
        setAlpha(Math.max(0f, 1f - fromFraction));
        animate().alpha(0f).setDuration(ANIM_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animate().setListener(null);
                // Cleared before the callbacks, so onClosed and endListener may start another show
                // or hide.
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
        // reverseFaceViewShowState toggles, so this shows the face view only if it starts out
        // hidden.
        reverseFaceViewShowState(mediaData);
    }

    @Override
    public boolean hasDetected(MediaData mediaData) {
        return detected.contains(mediaData);
    }

    @Override
    public void reverseFaceViewShowState(Object tag) {
        // tag is matched against the pages with equals; a tag that is not shown is ignored.
        int index = mediaList.indexOf(tag);
        if (index < 0) {
            return;
        }
        View faceView = adapter.getPictureFaceView(viewPager, index);
        if (faceView != null) {
            // VISIBLE becomes GONE, and anything else, INVISIBLE included, becomes VISIBLE.
            faceView.setVisibility(faceView.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    /**
     * The current post's place was marked (or unmarked) elsewhere: its mark shows accordingly.
     */
    @Override
    public void updatePostMarkPoiView(boolean marked) {
        FeedPostBean post = currentPost();
        // The mark is set on the post object itself, so it survives page changes;
        // updateActionViews shows it only where the place is shown.
        if (post != null) {
            post.setMarked(marked);
        }
        updateActionViews();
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
        updateActionViews();
    }

    @Override
    public void onDestroy() {
        adapter.pauseCurrentMedia();
        // Forgetting the detected media lets detectFace act on them again.
        detected.clear();
        LikeImageView.clear(this);
    }

    @Override
    public void onResume() {
        // Only a visible viewer resumes playback.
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
        updateActionViews();
    }

    @Override
    public boolean onBackPressed() {
        // A hidden viewer lets the back press through; a visible one starts a hide from full
        // opacity and consumes the press, even while a hide is already running.
        if (getVisibility() != VISIBLE) {
            return false;
        }
        animateHideThenExecute(0f, null);
        return true;
    }

    @Override
    public long getCurrentPostId() {
        int index = viewPager.getCurrentItem();
        // A page that is not FeedMediaData, or an index out of range, gives post id 0.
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
        // Returns the first post with the page's post id; with no match, as for media shown
        // without posts, the page index is returned instead.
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
        // Each of these setters binds the overlay again at once.
        showActionViews = show;
        updateActionViews();
    }

    public void setShowMoreActions(boolean show) {
        showMoreActions = show;
        updateActionViews();
    }

    public void setHideAoiIfNotFriend(boolean hide) {
        hideAoiIfNotFriend = hide;
        updateActionViews();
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
        // The container's own alpha is left alone, so children other than the pager and the
        // overlay, such as the mood picker, keep full opacity.
        viewPager.setAlpha(alpha);
        actionViews.setAlpha(alpha);
        // Alpha is clamped to 0..1 and scaled to 0..255: 0.5 gives 127 and 1.4 gives 255.
        int color = Color.argb((int) (255 * Math.max(0f, Math.min(1f, alpha))), 0, 0, 0);
        setBackgroundColor(color);
        if (bgChangeListener != null) {
            bgChangeListener.onBgColorChanged(this, color);
        }
    }

    /**
     * While the mood picker shows, it takes every touch (the pagers around this container hand
     * their touches here first).
     */
    public boolean dispatchToLikeView(MotionEvent event) {
        // With no picker attached, or one that is not visible, false lets the caller handle the
        // event.
        if (likeView == null || likeView.getVisibility() != VISIBLE) {
            return false;
        }
        // The picker's own result is ignored; the event counts as consumed.
        likeView.dispatchTouchEvent(event);
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The picker is tried before the children, so while it is visible the pager and overlay
        // get no touches.
        return dispatchToLikeView(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public ViewGroup getContainer() {
        return this;
    }

    @Override
    public void addDynamicLikeView(DynamicLikeView view) {
        // Added last, so it draws above the pager and the overlay.
        likeView = view;
        addView(view);
    }

    @Override
    public void removeDynamicLikeView(DynamicLikeView view) {
        removeView(view);
        likeView = null;
    }

    public boolean isCurrentItemZooming() {
        return adapter.isCurrentMediaZooming();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragEnabled && super.onInterceptTouchEvent(ev);
    }

    private FeedPostBean currentPost() {
        // Looks in posts first and falls back to mediaPosts; null when neither holds the page's
        // post id.
        long postId = getCurrentPostId();
        for (FeedPostBean post : posts) {
            if (post != null && post.getPostId() == postId) {
                return post;
            }
        }
        return mediaPosts.get(postId);
    }

    /**
     * Media shown without their post get it from the media (author, text, time, place) and then
     * from the server (likes, comments, friendship), once per post each time they are shown.
     */
    private void requestMediaPost() {
        int index = viewPager.getCurrentItem();
        // A post already known stops this, including one whose request is still pending in
        // mediaPosts, so the same post is not requested twice.
        if (currentPost() != null || index < 0 || index >= mediaList.size() || !(mediaList.get(index) instanceof FeedMediaData)) {
            return;
        }
        FeedMediaData media = (FeedMediaData) mediaList.get(index);
        if (media.getPostModel() == null) {
            return;
        }
        final long postId = media.getPostId();
        FeedPostBean post = new FeedPostBean();
        post.setPost(media.getPostModel());
        // Stored before the request, so the overlay can show the author at once and currentPost
        // finds the post on later calls.
        mediaPosts.put(postId, post);
        // A reply with a post replaces the entry and binds whatever page is current then; a reply
        // without one keeps the post built from the media.
        RainbowDataRouter.getPostDetail(postId, (code, vo) -> {
            if (vo != null && vo.getPost() != null) {
                mediaPosts.put(postId, vo.getPost());
                updateActionViews();
            }
        });
    }

    /**
     * Binds the current post to the action views, or hides them when they are turned off or the
     * media has no post.
     */
    private void updateActionViews() {
        // requestMediaPost runs first, so a post built from the media can be bound in this same
        // pass.
        if (showActionViews) {
            requestMediaPost();
        }
        FeedPostBean post = currentPost();
        // The overlay is hidden when switched off, when the page has no post, or when the post has
        // no PostModel.
        if (!showActionViews || post == null || post.getPost() == null) {
            actionViews.setVisibility(GONE);
            return;
        }
        actionViews.setVisibility(VISIBLE);
        PostModel model = post.getPost();
        avatarView.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(model.getSenderAvatar()));
        userNameText.setText(model.getSenderName());
        // The live icon needs both setShowLiveIcon(true) and a live post.
        liveIcon.setVisibility(showLiveIcon && model.isLive() ? VISIBLE : GONE);
        menuButton.setVisibility(showMoreActions ? VISIBLE : GONE);
        contentText.setText(model.getContent());
        contentText.setVisibility(TextUtils.isEmpty(model.getContent()) ? GONE : VISIBLE);
        // Official accounts show neither time nor place, as in the feed.
        boolean official = UserIdentityUtils.isOfficialUserId(post.getSenderId());
        postTimeText.setText(official ? "" : TimeFormatUtils.getTimeText(model.getGmtCreate()));
        // The formatted address wins; otherwise the city, aoi and poi names are combined.
        String place = model.getFormattedAddress();
        if (TextUtils.isEmpty(place)) {
            place = StringUtils.combineCityAoiPoiName(model.getCity(), model.getAoiName(), model.getPoiName());
        }
        // The place shows only for a non-official sender with a place, and only for friends while
        // hideAoiIfNotFriend is set; the marked icon follows it.
        boolean showPlace = !official && !TextUtils.isEmpty(place) && !(hideAoiIfNotFriend && !post.isFriend());
        aoiText.setText(showPlace ? place : "");
        markedIcon.setVisibility(showPlace && post.isMarked() ? VISIBLE : GONE);
        CommentAndScoreModel commentAndScore = post.getCommentAndScore();
        // A post without its counts shows both as zero.
        long likes = commentAndScore == null ? 0 : commentAndScore.getScoreTotal();
        long comments = commentAndScore == null ? 0 : commentAndScore.getCommentTotal();
        // A zero count shows the label instead of "0".
        likeCountText.setText(likes == 0 ? getContext().getString(R.string.like) : String.valueOf(likes));
        commentCountText.setText(comments == 0 ? getContext().getString(R.string.comment) : String.valueOf(comments));
        // A scored post shows its mood's drawable; otherwise the plain white like icon is shown.
        likeIcon.setImageResource(post.isScored() ? FeedPostHelper.getScoreDrawableByMood(post.getMood()) : R.drawable.selector_feed_like_white);
    }

    @Override
    public void onClick(View v) {
        // post is null when the page has no post; the live branch checks it, and the others go
        // through isInvalidPost first.
        FeedPostBean post = currentPost();
        // The comment and share screens start from the top activity of ActivityStack.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        switch (v.getId()) {
            case R.id.feed_media_action_close:
                if (mediaActionCallback != null) {
                    mediaActionCallback.onClose(1f);
                }
                break;
            case R.id.feed_media_live_icon:
                if (post != null && post.getPost() != null) {
                    RBActivityLauncherUtils.enterLiveFeedActivity(post.getSenderId(), post.getPost().getLiveId(),
                            StringUtils.combineCityAndAoiName(post.getPost().getCity(), post.getPost().getAoiName()), null);
                }
                break;
            case R.id.afd_like:
            case R.id.afd_like_zone:
                // Button and zone both go through the aspect-checked entry with mood "1";
                // likeWithMoodBody turns this into an unlike for a post that is already scored.
                likeWithMood("1");
                break;
            case R.id.afd_comment_zone:
                // As the feed row's comment: the post's comment list, ready to write.
                if (!FeedUserPostViewController.isInvalidPost(post)) {
                    RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(activity, post.getPostId(), 2, null, "");
                }
                break;
            case R.id.afd_share_zone:
                if (!FeedUserPostViewController.isInvalidPost(post)) {
                    ShareActionUtil.shareFeed(activity, post, "postDetail", 0, null);
                }
                break;
            case R.id.feed_media_action_menu:
                if (FeedUserPostViewController.isInvalidPost(post)) {
                    break;
                }
                // A post whose sender id equals UserManager's long uid gets handleMyPost; any
                // other post gets handleOtherPost.
                if (post.getSenderId() == UserManager.getInstance().getLongUid()) {
                    FeedPostHelper.handleMyPost(post, false, 0, null, null, null);
                } else {
                    FeedPostHelper.handleOtherPost(post, 0, null, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Likes the post with mood (the count goes up at once), or takes a like back; a failed request
     * undoes it. A done one goes on the bus as the feed row's does (BaseFeedsActivity.onActionDone),
     * so every open feed updates its row of the post.
     */
    private void scorePost(FeedPostBean post, String mood) {
        FeedPostHelper.nativePostScore(post, mood);
        updateActionViews();
        // The reply may come after the page has changed: updateActionViews then binds the current
        // page, while the rollback still targets this post.
        SocialActions.likePostWithMood(post.getPostId(), mood, (postId, success, errorCode, errorMsg) -> {
            LogUtils.i(TAG, "like " + postId + " " + success + " " + errorCode);
            if (success) {
                EventBus.getDefault().post(new MoodPostInfo(postId, mood));
            } else {
                FeedPostHelper.rollbackNativePostScore(post);
                updateActionViews();
            }
        });
    }

    /**
     * Mirrors scorePost: the deletion shows at once, a failure restores the like, and success
     * posts CancelPostScoreEvent on the default bus.
     */
    private void cancelScore(FeedPostBean post) {
        FeedPostHelper.nativePostDeleteScore(post);
        updateActionViews();
        SocialActions.deleteLike(post.getPostId(), (postId, success) -> {
            if (success) {
                EventBus.getDefault().post(new CancelPostScoreEvent(postId));
            } else {
                FeedPostHelper.rollbackNativePostDeleteScore(post);
                updateActionViews();
            }
        });
    }

    /**
     * One static description per like entry, each used to build that entry's join point on every
     * call.
     */
    private static final JoinPoint.StaticPart doubleClickJoinPoint;
    private static final JoinPoint.StaticPart likeJoinPoint;
    private static final JoinPoint.StaticPart moodJoinPoint;
    /**
     * Each entry's Tracked annotation, read by reflection on its first call and reused after that;
     * getDeclaredMethod finds the private method because it searches this class only.
     */
    private static Annotation doubleClickAnnotation;
    private static Annotation likeAnnotation;
    private static Annotation moodAnnotation;

    static {
        // Built once at class load. They describe the three like entries passed to UserInfoAspect.
        Factory factory = new Factory("FeedMediaPagerContainer.java", FeedMediaPagerContainer.class);
        doubleClickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "onMediaDoubleClicked", "com.alibaba.android.luffy.widget.FeedMediaPagerContainer", "int", "position", "", "void"), 0);
        likeJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "likeWithMood", "com.alibaba.android.luffy.widget.FeedMediaPagerContainer", "java.lang.String", "mood", "", "void"), 0);
        moodJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "onMoodSelected", "com.alibaba.android.luffy.widget.FeedMediaPagerContainer", "java.lang.String", "mood", "", "void"), 0);
    }

    /**
     * 双击媒体点赞，先经过用户信息校验切面
     */
    @Tracked(event = "Like")
    private void onMediaDoubleClicked(int position) {
        try {
            // Conversions.intObject boxes position for the join point's argument list and the
            // closure's state.
            JoinPoint joinPoint = Factory.makeJP(doubleClickJoinPoint, this, this, Conversions.intObject(position));
            if (doubleClickAnnotation == null) {
                doubleClickAnnotation = FeedMediaPagerContainer.class.getDeclaredMethod("onMediaDoubleClicked", int.class).getAnnotation(Tracked.class);
            }
            // Nothing here performs the like itself; it happens only if the aspect runs the
            // closure.
            UserInfoAspect.aspectOf().checkUserInfoComplemented(new FeedMediaIntAroundClosure(new Object[]{this, Conversions.intObject(position), joinPoint}).linkClosureAndJoinPoint(69648), (Tracked) doubleClickAnnotation);
        } catch (Throwable t) {
            // Errors from reflection, the aspect or the body reach the caller unchanged.
            throw rethrow(t);
        }
    }

    /**
     * 点赞按钮，先经过用户信息校验切面
     */
    @Tracked(event = "Like")
    private void likeWithMood(String mood) {
        try {
            // mood becomes the join point's argument and also goes into the closure's state for
            // the body.
            JoinPoint joinPoint = Factory.makeJP(likeJoinPoint, this, this, mood);
            if (likeAnnotation == null) {
                likeAnnotation = FeedMediaPagerContainer.class.getDeclaredMethod("likeWithMood", String.class).getAnnotation(Tracked.class);
            }
            // The state order this, mood, join point is the order FeedMediaLikeWithMoodClosure
            // unpacks.
            UserInfoAspect.aspectOf().checkUserInfoComplemented(new FeedMediaLikeWithMoodClosure(new Object[]{this, mood, joinPoint}).linkClosureAndJoinPoint(69648), (Tracked) likeAnnotation);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * 选择表态，先经过用户信息校验切面
     */
    @Tracked(event = "Like")
    private void onMoodSelected(String mood) {
        try {
            JoinPoint joinPoint = Factory.makeJP(moodJoinPoint, this, this, mood);
            if (moodAnnotation == null) {
                moodAnnotation = FeedMediaPagerContainer.class.getDeclaredMethod("onMoodSelected", String.class).getAnnotation(Tracked.class);
            }
            // The state order this, mood, join point is the order FeedMediaMoodSelectedClosure
            // unpacks.
            UserInfoAspect.aspectOf().checkUserInfoComplemented(new FeedMediaMoodSelectedClosure(new Object[]{this, mood, joinPoint}).linkClosureAndJoinPoint(69648), (Tracked) moodAnnotation);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Body of the double tap like on the media at position: a double tap only likes, so a liked
     * post stays as it is.
     */
    public static void doubleClickLike(FeedMediaPagerContainer container, int position, JoinPoint joinPoint) {
        FeedPostBean post = container.currentPost();
        // Only a valid post that is not yet scored gets a like, with mood "1" as the like button
        // uses.
        if (!FeedUserPostViewController.isInvalidPost(post) && !post.isScored()) {
            container.scorePost(post, "1");
        }
    }

    /**
     * Body of the like button: likes the current post with the mood, or takes its like back.
     */
    public static void likeWithMoodBody(FeedMediaPagerContainer container, String mood, JoinPoint joinPoint) {
        FeedPostBean post = container.currentPost();
        if (FeedUserPostViewController.isInvalidPost(post)) {
            return;
        }
        // Toggles, so mood matters only for an unliked post; a scored post loses its like whatever
        // mood is passed.
        if (post.isScored()) {
            container.cancelScore(post);
        } else {
            container.scorePost(post, mood);
        }
    }

    /**
     * Body of choosing a mood in the mood picker: the current post is liked with it (a liked post
     * changes its mood).
     */
    public static void moodSelectBody(FeedMediaPagerContainer container, String mood, JoinPoint joinPoint) {
        FeedPostBean post = container.currentPost();
        // An empty mood, or the post's current mood, does nothing, so picking the same mood never
        // unlikes the post or sends it again.
        if (TextUtils.isEmpty(mood) || FeedUserPostViewController.isInvalidPost(post) || mood.equals(post.getMood())) {
            return;
        }
        container.scorePost(post, mood);
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so thrown is thrown as it is; the RuntimeException return type
        // lets callers write throw rethrow(t).
        throw (T) thrown;
    }
}
