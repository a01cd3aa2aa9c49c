/*
 * Shows a list of posts as a full-screen vertical pager, one FeedMediaPagerContainer page per
 * post, plus an optional trailing load-more page. PagerSnapHelper snaps each fling to a single
 * page. When scrolling goes idle, onPageSettled does four things: it records the viewed post, logs
 * the paging direction, asks the MediaActionCallback for a page change or for more data, and makes
 * the settled page current. Making a page current resumes it and pauses the previous one. show()
 * must run first, because it supplies the list and the origin view from which the page at
 * originPosition animates open. Touches go first to the current page's like view, and vertical
 * scrollers inside a page keep their own gestures.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.FeedMediaBuilder;
import com.alibaba.android.luffy.biz.userhome.GridUserMainAdapter;
import com.alibaba.android.luffy.tools.ScrollFlingUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MultiPostVerticalPagerContainer extends RecyclerView implements FeedMediaPagerControl, FeedMediaPagerContainer.BgColorChangeListener {

    public static final String TAG = "MultiPostVerticalPagerContainer";
    private final MediaPagerAdapter adapter;
    private List<FeedPostBean> postList;
    /**
     * View the first shown page animates out of; its screen rectangle is read when that page is
     * bound.
     */
    private View originView;
    /**
     * Index in postList of the page that gets the opening animation, and that is scrolled to when
     * show runs.
     */
    private int originPosition;
    private boolean loadMoreEnabled = true;
    private boolean loadMoreFinished;
    /**
     * Set by setLoadMoreFinished so that a rebind of the origin page starts from the centered
     * bottom instead of replaying the animation from originView; show resets it.
     */
    private boolean useCenterOrigin;
    private int originRadius;
    /**
     * The only page kept resumed. It also receives like-view touches first, and its background
     * color is the only one copied to this view.
     */
    private FeedMediaPagerContainer currentContainer;
    private int touchSlop;
    /**
     * Rounded Y of the last ACTION_DOWN; reset to 0 on up or cancel.
     */
    private int touchDownY;
    private FeedMediaPagerContainer.MediaActionCallback mediaActionCallback;
    private String utPageTag;
    /**
     * Ids of the posts seen since the last show, deduplicated and kept in the order first seen;
     * reported as a count and a joined list when a page closes.
     */
    private LinkedHashSet<String> viewedPostIds = new LinkedHashSet<>();
    /**
     * Time in milliseconds when show ran; the stay duration reported on close is measured from it.
     */
    private long showStartTime = 0;
    /**
     * Page index from the previous settle; comparing it with the new index decides whether the
     * "_pre" or the "_next" event is logged.
     */
    private int lastPosition = 0;
    private final LinearLayoutManager layoutManager;
    private final androidx.recyclerview.widget.PagerSnapHelper snapHelper;
    private DynamicLikeView likeView;

    public MultiPostVerticalPagerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        adapter = new MediaPagerAdapter();
        setAdapter(adapter);
        // Vertical scrolling is refused while the current page's photo is zoomed, so a vertical
        // pan over the zoomed image moves the image instead of changing pages.
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                if (currentContainer != null && currentContainer.isCurrentItemZooming()) { // 如果当前照片缩放了，不能滚动
                    return false;
                }
                return super.canScrollVertically();
            }
        };
        setNestedScrollingEnabled(false);
        setLayoutManager(layoutManager);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        snapHelper = new androidx.recyclerview.widget.PagerSnapHelper();
        // attachToRecyclerView throws if an OnFlingListener is already set, so any existing one is
        // cleared first. If attaching still fails, the error is only logged and the pager scrolls
        // without snapping.
        try {
            if (getOnFlingListener() != null) {
                setOnFlingListener(null);
            }
            snapHelper.attachToRecyclerView(this);
        } catch (Exception e) {
            LogUtils.e(TAG, "attach recycler error: " + e);
        }
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs only once the snap has finished, so pages passed during a fling are not
                // counted as viewed and trigger no callbacks.
                if (newState == SCROLL_STATE_IDLE) {
                    onPageSettled(getCurrentItem());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    @Override
    public void setShowLiveIcon(boolean visible) {

    }

    @Override
    public void showActionView() {

    }

    private View getViewAtPosition(int position) {
        RecyclerView.ViewHolder viewHolder = findViewHolderForAdapterPosition(position);
        if (viewHolder != null) {
            return viewHolder.itemView;
        }
        return null;
    }

    @Override
    public void setStableOriginPosition() {

    }

    @Override
    public void reverseFaceViewShowState(Object tag) {

    }

    /**
     * Hides the view before running the callback, then clears the current page, which pauses it.
     */
    private void hideAndRun(Runnable animEndCallback) {
        setVisibility(GONE);
        if (animEndCallback != null) {
            animEndCallback.run();
        }
        setCurrentView(null);
    }

    private void showEndOfListToast(int position) {
        final int itemCount = adapter.getItemCount();
        // Acts only while visible and only when the settled page is the last adapter item. It then
        // steps back one page and toasts that loading is finished. Example: 5 posts with load-more
        // enabled give 6 items, so position 5 scrolls to 4. The check position > 0 keeps a
        // one-item list from scrolling to -1.
        if (getVisibility() == VISIBLE && position > 0 && position < itemCount && position == itemCount - 1) {
            setCurrentItem(position - 1, true);
            ToastUtils.show(RBApplication.getInstance(), R.string.loading_finished, Toast.LENGTH_SHORT);
        }
    }

    private void onPageSettled(int position) {
        if (postList == null) {
            return;
        }
        if (position >= 0 && position < postList.size()) {
            viewedPostIds.add(String.valueOf(postList.get(position).getPostId()));
        }
        // Direction comes from the index change. Example: lastPosition 3 and position 2 log
        // "_pre"; 3 to 4 logs "_next". Re-settling on the same page logs nothing.
        if (lastPosition != position && !TextUtils.isEmpty(utPageTag)) {
            if (lastPosition > position) {
                AnalyticsTracker.onUTPageClick("Page_LANContentDetail", utPageTag + "_pre");
            } else {
                AnalyticsTracker.onUTPageClick("Page_LANContentDetail", utPageTag + "_next");
            }
        }
        lastPosition = position;
        if (mediaActionCallback != null) {
            // A post page is any page when load-more is off, or any page except the last item when
            // it is on. A post page reports onPageSelected with sub-position 0. The load-more page
            // instead requests more data, or, once loading is finished, steps back with a toast.
            if (!loadMoreEnabled || position < adapter.getItemCount() - 1) {
                if (position >= 0 && position < postList.size()) {
                    mediaActionCallback.onPageSelected(position, 0, postList.get(position).getPostId());
                }
            } else if (!loadMoreFinished) {
                mediaActionCallback.onLoadMore();
            } else {
                // Posted so that the current item is read again after this settle, rather than
                // reusing the position passed in.
                post(() -> showEndOfListToast(getCurrentItem()));
            }
        }
        final View target = getViewAtPosition(position);
        setCurrentView(target);
        // Deferred with post so it runs after the current settle and layout pass.
        post(() -> updateOriginView(position));
    }

    /**
     * Puts each page's pivot at its right edge and vertical middle and clears any Y rotation. It
     * runs after show and after configuration changes, when measured sizes may have changed.
     */
    private void resetChildPivots() {
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child instanceof FeedMediaPagerContainer) {
                child.setPivotX(child.getMeasuredWidth());
                child.setPivotY(child.getMeasuredHeight() * 0.5f);
                child.setRotationY(0);
            }
        }
    }

    /**
     * Asks the callback for the view that stands for this post in the caller's own list. Its
     * on-screen rectangle is passed to the current page as its origin, so the origin follows the
     * post now shown. Nothing is done when the callback returns null or there is no current page.
     */
    private void updateOriginView(int position) {
        if (postList == null) {
            return;
        }
        if (currentContainer != null && position >= 0 && position < postList.size()) {
            View view = null;
            if (mediaActionCallback != null) {
                view = mediaActionCallback.getViewFor(position, postList.get(position).getPostId());
            }
            if (view != null) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                currentContainer.updateOriginView(location[0], location[1], view.getWidth(), view.getHeight());
            }

        }
    }

    /**
     * Keeps one page resumed at most: the old page is paused before switching. A view that is not
     * a FeedMediaPagerContainer, such as the load-more page, leaves no page current. An unchanged
     * view returns early, so the page is not paused and resumed again.
     */
    private void setCurrentView(View view) {
        if (view == currentContainer) { // 如果没变化
            return;
        }
        if (currentContainer != null) {
            currentContainer.onPause();
        }
        if (view == null) {
            currentContainer = null;
            return;
        }
        if (view instanceof FeedMediaPagerContainer) {
            currentContainer = (FeedMediaPagerContainer) view;
        } else {
            currentContainer = null;
        }
        if (currentContainer == null) {
            return;
        }
        currentContainer.onResume();
        currentContainer.showActionView();
    }

    /**
     * Does nothing when already hidden. Otherwise the current page's own hide animation runs
     * first, and hideAndRun follows it.
     */
    @Override
    public void animateHideThenExecute(float speed, Runnable animEndCallback) {
        if (getVisibility() == GONE) {
            return;
        }
        if (currentContainer != null) {
            currentContainer.animateHideThenExecute(speed, () -> hideAndRun(animEndCallback));
        } else {
            hideAndRun(animEndCallback);
        }
    }

    @Override
    public void detectFace(MediaData data) {

    }

    @Override
    public boolean hasDetected(MediaData data) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the like view consumes the event, neither paging nor the child views see it.
        if (currentContainer != null && currentContainer.dispatchToLikeView(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public int getCurrentItem() {
        // After snapping this is the single page on screen; during a scroll it is the upper,
        // partly visible page.
        return layoutManager == null ? -1 : layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public int getCurrentPosition() {
        // Position inside the current page's media, or 0 when no page is current.
        return currentContainer == null ? 0 : currentContainer.getCurrentPosition();
    }

    @Override
    public long getCurrentPostId() {
        return currentContainer == null ? 0 : currentContainer.getCurrentPostId();
    }

    @Override
    public int getPostCount() {
        if (postList == null || postList.isEmpty()) {
            return 0;
        }
        return postList.size();
    }

    @Override
    public boolean isLoadMoreFinished() {
        return loadMoreFinished;
    }

    @Override
    public void notifyDataSetChanged(List<FeedPostBean> postBeanList, boolean notify) {
        // Updates that arrive while the pager is hidden or still INVISIBLE during show are
        // ignored.
        if (getVisibility() != VISIBLE) {
            return;
        }
        // With notify set and a non-null list, the stored list is cleared and refilled in place.
        // This is the same object that show stored. Otherwise only the adapter is refreshed.
        if (notify) {
            if (postList == null) {
                postList = new ArrayList<>();
            }
            if (postBeanList != null) {
                postList.clear();
                postList.addAll(postBeanList);
            }
        }
        // Requires setMediaActionCallback to have been called; the finished state is read from the
        // callback on every update.
        loadMoreFinished = mediaActionCallback.isLoadMoreFinished();
        adapter.notifyDataSetChanged();
        // Settles again while more data may arrive. If the user still sits on the load-more page,
        // this either selects the newly filled page or requests another load.
        if (!loadMoreFinished) {
            post(() -> onPageSettled(getCurrentItem()));
        }
    }

    @Override
    public void onBgColorChanged(FeedMediaPagerContainer container, int bgColor) {
        if (container == currentContainer) { // 如果是当前的，才修改背景色
            setBackgroundColor(bgColor);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation may change page sizes, so the pivots are recomputed.
        resetChildPivots();
    }

    @Override
    public void onDestroy() {
        // Reaches only the pages currently attached as children.
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof FeedMediaPagerContainer) {
                ((FeedMediaPagerContainer) view).onDestroy();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Touch slop is read lazily on first use and kept for later events.
        if (touchSlop == 0) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        boolean intercept = false;
        final int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                final int y = (int) (e.getY() + 0.5f);
                final int dy = y - touchDownY;
                // True only for a downward finger drag beyond the slop. Example: down at 100 and a
                // move to 120 with a slop of 16 gives dy = 20 > 16, so it is true. The same
                // distance upward gives false.
                intercept = Math.abs(dy) > touchSlop && dy > 0;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                intercept = false;
                touchDownY = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownY = (int) (e.getY() + 0.5f);
                intercept = false;
                break;
        }
        // At the top of the list a downward drag is never taken by the pager, so the child page
        // receives it.
        if (intercept && layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            return false;
        }
        View targetView = findChildViewUnder(e.getX(), e.getY());
        // If the child under the finger can still scroll vertically at that point, the gesture
        // stays with it.
        if (ScrollFlingUtils.canScrollVertical(targetView, e.getX(), e.getY())) {
            return false;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onPause() {
        if (currentContainer != null) {
            currentContainer.onPause();
        }
    }

    @Override
    public void onResume() {
        if (currentContainer != null) {
            currentContainer.onResume();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void playCompilations(View clickView, long moveId) {

    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (smoothScroll) {
            smoothScrollToPosition(item);
        } else {
            scrollToPosition(item);
        }
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
        this.loadMoreEnabled = enable;
    }

    /**
     * Rebinds every page so the load-more page shows its finished text. useCenterOrigin keeps a
     * rebound origin page from animating again from originView.
     */
    @Override
    public void setLoadMoreFinished(boolean finished) {
        this.loadMoreFinished = finished;
        if (adapter != null) {
            useCenterOrigin = true;
            adapter.notifyDataSetChanged();
        }
        if (loadMoreFinished) {
            post(() -> showEndOfListToast(getCurrentItem()));
        }
    }

    @Override
    public void setMediaActionCallback(FeedMediaPagerContainer.MediaActionCallback callback) {
        this.mediaActionCallback = callback;
    }

    /**
     * @param mute_start 是否静音
     */
    @Override
    public void setMute(boolean mute_start) {
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            if (view instanceof FeedMediaPagerContainer) {
                ((FeedMediaPagerContainer) view).setMute(mute_start);
            }
        }
    }

    @Override
    public void setUTPageTag(String tag) {
        this.utPageTag = tag;
    }

    /**
     * Stores the caller's list itself, not a copy. The other show overload does nothing.
     */
    @Override
    public void show(List<FeedPostBean> postList, View originView, int originPosition, int originRadius, boolean isMarkPoiPost, Runnable showCommission) {
        this.postList = postList;
        useCenterOrigin = false;
        this.originView = originView;
        this.originPosition = originPosition;
        this.originRadius = originRadius;
        // Stays INVISIBLE until the posted block has scrolled to originPosition, so page 0 never
        // flashes first.
        setVisibility(INVISIBLE);
        adapter.notifyDataSetChanged();
        post(() -> {
            viewedPostIds.clear();
            // Only the upper bound is checked. The origin post counts as viewed before any settle
            // event.
            if (originPosition < this.postList.size()) {
                viewedPostIds.add(String.valueOf(this.postList.get(originPosition).getPostId()));
            }
            setCurrentItem(originPosition, false);
            resetChildPivots();
            setVisibility(VISIBLE);
        });
        showStartTime = System.currentTimeMillis();

        if (!TextUtils.isEmpty(utPageTag)) {
            AnalyticsTracker.onUTPageClick("Page_LANContentDetail", utPageTag);
        }
    }

    @Override
    public void show(FeedPostBean postBean, View originView) {
    }

    @Override
    public void updatePostMarkPoiView(boolean markPoi) {
        if (currentContainer == null) {
            return;
        }
        currentContainer.updatePostMarkPoiView(markPoi);
    }

    /**
     * Routes a face-detection icon click to its own page. If that media already has a detection
     * result, its display is toggled; otherwise detection is requested.
     */
    private static class FaceDetectClickListener implements GridUserMainAdapter.DetectIconClickListener {

        private final FeedMediaPagerContainer container;

        FaceDetectClickListener(FeedMediaPagerContainer container) {
            this.container = container;
        }

        @Override
        public void onClick(MediaData mediaData) {
            if (container.hasDetected(mediaData)) {
                container.reverseFaceViewShowState(mediaData);
            } else {
                container.detectFace(mediaData);
            }
        }
    }

    private class MediaPagerAdapter extends RecyclerView.Adapter {

        private int loadMoreViewType = 0;
        private int postViewType = 1;

        @Override
        public int getItemCount() {
            // A null or empty list gives 0 items, so the load-more page never appears alone.
            // Example: 5 posts with load-more on give 6 items.
            return postList == null || postList.isEmpty() ? 0 : postList.size() + (loadMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // With load-more on, the last index is always the load-more page; every other index is
            // a post.
            if (loadMoreEnabled && position == getItemCount() - 1) {
                return loadMoreViewType;
            } else {
                return postViewType;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LoadMoreViewHolder) {
                updateLoadMoreState((LoadMoreViewHolder) holder);
            } else {
                bindPostItem((MediaPagerViewHolder) holder, position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == loadMoreViewType) {
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.pager_item_load_more, parent, false);
                return new LoadMoreViewHolder(itemView);
            } else {
                FeedMediaPagerContainer container = (FeedMediaPagerContainer) LayoutInflater.from(getContext()).inflate(R.layout.feed_media_pager, parent, false);
                return new MediaPagerViewHolder(container);
            }
        }

        /**
         * The spinner image and the finished text are shown one at a time, chosen by
         * loadMoreFinished.
         */
        private void updateLoadMoreState(LoadMoreViewHolder vh) {
            if (loadMoreFinished) {
                vh.imageView.setVisibility(GONE);
                vh.textView.setVisibility(VISIBLE);
            } else {
                vh.imageView.setVisibility(VISIBLE);
                vh.textView.setVisibility(GONE);
            }
        }

        private void bindPostItem(MediaPagerViewHolder vh, int position) {
            // The opening page is the origin index bound while no page is current, which is
            // normally the first bind after show.
            boolean isInitContainer = currentContainer == null && originPosition == position;
            final List<FeedMediaData> mediaDataList = new FeedMediaBuilder(postList.get(position)).setDetectIconClickListener(new FaceDetectClickListener(vh.container)).build();
            Runnable onOriginAnimEndCallback = vh.container::showActionView;
            if (isInitContainer) {
                setCurrentView(vh.container);
            }
            // The opening page animates from originView's screen rectangle with originRadius, and
            // its action view appears when that animation ends. All other cases start from the
            // bottom center of this view with zero size and no animation callback.
            if (isInitContainer && originView != null) {
                int[] location = new int[2];
                originView.getLocationOnScreen(location);
                if (useCenterOrigin) {
                    vh.container.show(mediaDataList, getWidth() / 2, getHeight(), 0, 0, 0, false, null);
                } else {
                    vh.container.show(mediaDataList, location[0], location[1], originView.getWidth(), originView.getHeight(), originRadius, true, onOriginAnimEndCallback);
                }
            } else {
                vh.container.show(mediaDataList, getWidth() / 2, getHeight(), 0, 0, 0, false, null);
            }
            // Every page other than the opening one is paused as soon as it is bound, leaving
            // playback to the current page.
            if (!isInitContainer) {
                vh.container.onPause();
            }
        }

        private class LoadMoreViewHolder extends RecyclerView.ViewHolder {
            private final View imageView;
            private final View textView;

            public LoadMoreViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                textView = itemView.findViewById(R.id.text);
            }
        }

        private class MediaPagerViewHolder extends RecyclerView.ViewHolder {

            /**
             * Each page turns off its own load-more, drops its background (this pager takes its
             * color through onBgColorChanged) and forwards close events outward.
             */
            FeedMediaPagerContainer container;

            public MediaPagerViewHolder(FeedMediaPagerContainer container) {
                super(container);
                this.container = container;
                this.container.setEnableLoadMore(false);
                this.container.setBackground(null);
                this.container.setBgChangeListener(MultiPostVerticalPagerContainer.this);
                this.container.setMediaActionCallback(new FeedMediaPagerContainer.MediaActionCallback() {
                    @Override
                    public void onLoadMore() {

                    }

                    @Override
                    public void onClose(float progress) {
                        if (mediaActionCallback != null) {
                            mediaActionCallback.onClose(progress);
                        }
                    }

                    @Override
                    public void onClosed() {
                        if (mediaActionCallback != null) {
                            mediaActionCallback.onClosed();
                        }
                        // Sends two events. The "_count" event carries the uid, the number and
                        // joined ids of viewed posts, and the first post's scene tags. The "_stay"
                        // event carries the uid, the same tag name and the seconds since show.
                        if (!TextUtils.isEmpty(utPageTag)) {
                            Map<String, String> map = new HashMap<>();
                            map.put("uid", UserManager.getInstance().getUid());
                            if (viewedPostIds != null && viewedPostIds.size() > 0) {
                                map.put("count", String.valueOf(viewedPostIds.size()));
                                String query = StringUtils.listToString(new ArrayList<>(viewedPostIds));
                                if (query != null) {
                                    map.put("postid", query);
                                }
                            }
                            String tagName = "";
                            if (postList != null && postList.size() > 0) {
                                String[] sceneTags = postList.get(0).getSceneTags();
                                if (sceneTags != null && sceneTags.length > 0) {
                                    tagName = StringUtils.arrayToString(sceneTags);
                                    map.put("tagname", tagName);
                                }
                            }
                            AnalyticsTracker.onUTPageClick("Page_LANContentDetail", utPageTag + "_count", map);
                            map = new HashMap<>();
                            map.put("uid", UserManager.getInstance().getUid());
                            map.put("tagname", tagName);
                            // Seconds as a float. Example: 4500 ms since show is sent as "4.5".
                            map.put("duration", String.valueOf((System.currentTimeMillis() - showStartTime) / 1000f));
                            AnalyticsTracker.onUTPageClick("Page_LANContentDetail", utPageTag + "_stay", map);
                        }
                    }

                    @Override
                    public void onPageSelected(int position, int subPosition, long postId) {
                        // A selection inside a page refreshes the origin for the pager's current
                        // item, not for the index passed in.
                        MultiPostVerticalPagerContainer.this.updateOriginView(getCurrentItem());
                    }

                    @Override
                    public boolean isLoadMoreFinished() {
                        return false;
                    }

                    @Override
                    public View getViewFor(int position, long postId) {
                        return null;
                    }
                });
                this.container.setMute(false);
                this.container.setShowLiveIcon(true);
            }
        }
    }
}
