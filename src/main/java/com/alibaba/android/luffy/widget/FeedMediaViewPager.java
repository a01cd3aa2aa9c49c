/*
 * Shows a list of feed posts as full-screen pages, with one extra trailing page that either asks
 * for more data or says there is no more. show() loads the list and later jumps to the start page,
 * and the start page plays an open animation from a source view on screen. MediaPagerAdapter
 * builds a FeedMediaPagerContainer for each post, reusing destroyed ones from recycledPool. Each
 * settled page goes through onPageSettled, which informs the MediaActionCallback, makes that page
 * currentView (resuming it and pausing the old one) and refreshes its origin rect. In vertical
 * mode, touch coordinates are swapped and VerticalPageTransformer makes the horizontal pager look
 * vertical.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.FeedMediaBuilder;
import com.alibaba.android.luffy.biz.userhome.GridUserMainAdapter;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class FeedMediaViewPager extends ViewPager implements FeedMediaPagerControl, FeedMediaPagerContainer.BgColorChangeListener{
    /**
     * Post data that the adapter pages over; the page count is derived from it on each call, so it
     * must be set by show() before pages exist.
     */
    private List<FeedPostBean> postList;
    private final MediaPagerAdapter pagerAdapter;
    /**
     * Page index to jump to on show(); it also picks which page is created as the start page with
     * the origin animation.
     */
    private int startPosition;
    /**
     * On-screen source view whose location and size are the origin of the start page's open
     * animation.
     */
    private View originView;
    private int originRadius;
    private FeedMediaPagerContainer currentView;
    /**
     * Containers freed by destroyItem, kept for reuse by instantiateItem; onDestroy drains it.
     */
    private Queue<FeedMediaPagerContainer> recycledPool = new LinkedList<>();
    private boolean loadMoreFinished;//表示是否已经加载完毕, 没有更多数据
    private FeedMediaPagerContainer.MediaActionCallback mediaActionCallback;
    /**
     * When true, touches are transposed and pages are moved vertically by VerticalPageTransformer.
     */
    private boolean vertical = false;
    private DynamicLikeView likeView;
    /**
     * Set when pages are rebuilt only to refresh the load-more state, so the rebuilt start page
     * opens in place without replaying the origin animation; show() clears it.
     */
    private boolean skipOriginAnimation;
    /**
     * When false, reaching the trailing page does not call onLoadMore, but the finished tip still
     * works.
     */
    private boolean enableLoadMore = true;

    public FeedMediaViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pagerAdapter = new MediaPagerAdapter();
        setAdapter(pagerAdapter);
        applyPageTransformer();
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Only selection is handled: every page change, and every re-settle after new data, goes
        // through onPageSettled.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageSettled(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Matches on the position tag set in instantiateItem; recycled containers carry -1 and so
     * never match a real page.
     */
    private View findPageView(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((Integer) child.getTag() == page) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void animateHideThenExecute(float distancePercentage, final Runnable runnable) {
        // Already hidden: the runnable is not run.
        if (getVisibility() == View.GONE) {
            return;
        }
        if (currentView != null) {
            // The current page plays its own hide animation first; the pager hides only when that
            // ends.
            currentView.animateHideThenExecute(distancePercentage, new Runnable() {
                @Override
                public void run() {
                    hideAndRun(runnable);
                }
            });
        } else {
            hideAndRun(runnable);
        }
    }

    /**
     * The runnable runs after the view is GONE, and only then is currentView cleared, which pauses
     * it through setCurrentView.
     */
    private void hideAndRun(Runnable runnable) {
        setVisibility(View.GONE);
        if (runnable != null) {
            runnable.run();
        }
        setCurrentView(null);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // ViewPager calls this with v being the pager itself, so in vertical mode it returns false
        // at once and no child is asked; the pager takes every drag.
        if (vertical && v instanceof ViewPager) {
            return false;
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * Like消息已经下滑到FeedMediaViewPager上，所以需要给LikeView一次机会处理这个事件。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //region dispatchToLikeView
        if (currentView != null && currentView.dispatchToLikeView(event)) {
            // The like view consumed the event, so the pager never sees it and cannot start a
            // swipe.
            return true;
        }
        //endregion

        return super.dispatchTouchEvent(event);
    }

    @Override
    public int getCurrentPosition() {
        return currentView == null ? 0 : currentView.getCurrentPosition();
    }

    @Override
    public long getCurrentPostId() {
        return currentView == null ? 0 : currentView.getCurrentPostId();
    }

    @Override
    public int getPostCount() {
        // Counts only posts; the adapter's count is one higher because of the load-more page.
        return postList != null && !postList.isEmpty() ? postList.size() : 0;
    }

    @Override
    public boolean isLoadMoreFinished() {
        return loadMoreFinished;
    }

    public boolean isVertical() {
        return vertical;
    }

    @Override
    public void notifyDataSetChanged(List<FeedPostBean> postList, boolean dataChanged) {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // The finished flag is read from the callback, not from the list given here; the adapter
        // then rebuilds every page (see getItemPosition).
        loadMoreFinished = mediaActionCallback.isLoadMoreFinished();
        pagerAdapter.notifyDataSetChanged();
        if (loadMoreFinished) {
            return;
        }

        // Posted so that the rebuilt pages are attached before the settle logic looks for the
        // current page view.
        post(new Runnable() {
            @Override
            public void run() {
                onPageSettled(getCurrentItem());
            }
        });
    }

    @Override
    public void onBgColorChanged(FeedMediaPagerContainer container, int color) {
        // Pages off screen also report colours; only the current page may tint the pager.
        if (container == currentView) {
            setBackgroundColor(color);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Clears the rotations left by RotationPageTransformer so pages are not shown tilted after
        // a configuration change.
        resetPageTransforms();
    }

    @Override
    public void onDestroy() {
        // Attached pages and pooled ones are both destroyed; load-more views are skipped as they
        // are not containers.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FeedMediaPagerContainer) {
                ((FeedMediaPagerContainer) child).onDestroy();
            }
        }
        while (recycledPool.size() > 0) {
            recycledPool.poll().onDestroy();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (vertical) {
            // The event is transposed for the superclass and then transposed again, which restores
            // its original coordinates for the children: x' = y/h*w, y' = x/w*h, and applying it
            // twice gives x and y back.
            boolean intercept = super.onInterceptTouchEvent(
                    transposeEvent(event));
            transposeEvent(event);
            return intercept;
        } else {
            return super.onInterceptTouchEvent(event);
        }
    }

    @Override
    public void onPause() {
        if (null != currentView) {
            currentView.onPause();
        }
    }

    /**
     * Runs on each page selection and after each data change, so the callback may be told about
     * the same page more than once.
     */
    private void onPageSettled(int position) {
        if (postList == null) {
            return;
        }
        if (mediaActionCallback != null) {
            // The trailing load-more page either asks for more when enabled or, once finished,
            // bounces back with a tip; with an empty list the count is 0, so any position lands here.
            if (position >= (pagerAdapter.getCount() - 1)) {
                if (!loadMoreFinished) {
                    if (enableLoadMore) {
                        mediaActionCallback.onLoadMore();
                    }
                } else {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the current item when the runnable runs, not the settled
                            // position, since the page may have moved meanwhile.
                            showLoadFinishedTip(getCurrentItem());
                        }
                    });
                }
            } else if (position < postList.size()) {
                //防止List数据被销毁。
                FeedPostBean post = postList.get(position);
                // The source argument passed is always 0.
                mediaActionCallback.onPageSelected(position, 0, post.getPostId());
            }
        }
        // A load-more view is found here but is not a container, so currentView becomes null on
        // that page.
        setCurrentView(findPageView(position));

        post(new Runnable() {
            @Override
            public void run() {
                // Posted so the callback's source view has been laid out before its screen
                // location is read.
                updateOriginForPage(position);
            }
        });
    }

    private void showLoadFinishedTip(int position) {
        final int count = pagerAdapter.getCount();
        // Acts only while visible and only on the trailing page: with 4 posts the count is 5, so
        // position 4 snaps back to 3 and the toast shows; position 0 is never moved.
        if (this.getVisibility() == VISIBLE && position > 0 && position < count) {
            if (position == count - 1) {
                setCurrentItem(position - 1, true);
                ToastUtils.show(RBApplication.getInstance(), R.string.loading_finished,
                        Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onResume() {
        if (null != currentView) {
            currentView.onResume();
        }
    }

    /**
     * Restores the right-edge pivot and zero rotation that RotationPageTransformer would give an
     * untilted page.
     */
    private void resetPageTransforms() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FeedMediaPagerContainer) {
                child.setPivotX(child.getMeasuredWidth());
                child.setPivotY(child.getMeasuredHeight() * 0.5f);
                child.setRotationY(0);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (vertical) {
            // The transposed event is not restored afterwards.
            return super.onTouchEvent(transposeEvent(event));
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void reverseFaceViewShowState(Object model) {
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    @Override
    public void setLoadMoreFinished(boolean finished) {
        // The adapter rebuilds every page so the load-more page switches between spinner and text;
        // skipOriginAnimation keeps the start page from replaying its open animation.
        loadMoreFinished = finished;
        if (pagerAdapter != null) {
            skipOriginAnimation = true;
            pagerAdapter.notifyDataSetChanged();
        }
        if (loadMoreFinished) {
            post(new Runnable() {
                @Override
                public void run() {
                    showLoadFinishedTip(getCurrentItem());
                }
            });
        }
    }

    @Override
    public void setMediaActionCallback(FeedMediaPagerContainer.MediaActionCallback callback) {
        mediaActionCallback = callback;
    }

    @Override
    public void setMute(boolean mute) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FeedMediaPagerContainer) {
                ((FeedMediaPagerContainer) child).setMute(mute);
            }
        }
    }

    @Override
    public void setShowLiveIcon(boolean show) {
    }

    @Override
    public void setStableOriginPosition() {

    }

    @Override
    public void setUTPageTag(String tag) {
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        // The transformer must be swapped too, or pages would still rotate instead of sliding
        // vertically.
        applyPageTransformer();
    }

    @Override
    public void show(FeedPostBean post, View originView) {

    }

    @Override
    public void show(List<FeedPostBean> postList, View originView, int startPosition,
                     int originRadius, boolean copilot, Runnable runnable) {
        // Calls before the posted runnable only store state; the adapter reads these fields when
        // it creates pages.
        this.postList = postList;
        this.skipOriginAnimation = false;
        this.originView = originView;
        this.startPosition = startPosition;
        this.originRadius = originRadius;
        // Kept invisible until the jump to startPosition is done, so the user does not see page 0
        // first.
        setVisibility(View.INVISIBLE);
        pagerAdapter.notifyDataSetChanged();
        post(new Runnable() {
            @Override
            public void run() {
                // Posted so that pages for the new list exist before the jump.
                setCurrentItem(startPosition, false);
                resetPageTransforms();
                setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showActionView() {

    }

    @Override
    public void playCompilations(View view, long startIdex) {

    }

    @Override
    public void updatePostMarkPoiView(boolean displayOnMapInSameFeed) {
        if (currentView == null) {
            return;
        }
        currentView.updatePostMarkPoiView(displayOnMapInSameFeed);
    }

    /**
     * Looks up the post's source view through the callback and hands its screen rect to the
     * current page; nothing happens on the load-more page or when no source view is returned.
     */
    private void updateOriginForPage(int position) {
        if (postList == null) {
            return;
        }
        if (currentView == null || position < 0 || position >= postList.size()) {
            return;
        }

        View originView = null;
        if (null != mediaActionCallback) {
            originView = mediaActionCallback.getViewFor(position, postList.get(position).getPostId());
        }
        if (null != originView) {
            int[] location = new int[2];
            originView.getLocationOnScreen(location);
            currentView.updateOriginView(location[0], location[1], originView.getWidth(), originView.getHeight());
        }
    }

    private MotionEvent transposeEvent(MotionEvent event) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Swaps x and y and scales each to the other axis: in a 1080x1920 view, a touch at (540,
        // 960) becomes (540, 960), and one at (0, 1920) becomes (1080, 0), so a vertical drag
        // reads as a horizontal one.
        event.setLocation(event.getY() / viewHeight * viewWidth, event.getX() / viewWidth
                * viewHeight);
        return event;
    }

    private void applyPageTransformer() {
        // Both transformers are registered with reverse drawing order set to true.
        PageTransformer pageTransformer = vertical ? new VerticalPageTransformer() : new RotationPageTransformer();
        setPageTransformer(true, pageTransformer);
    }

    /**
     * Pauses the old page before switching; a view that is not a container, such as the load-more
     * page, leaves currentView null so no page plays.
     */
    private void setCurrentView(View view) {
        if (view == currentView) {
            return;
        }
        if (currentView != null) {
            currentView.onPause();
        }

        if (null == view) {
            currentView = null;
            return;
        }

        if (view instanceof FeedMediaPagerContainer) {
            currentView = (FeedMediaPagerContainer) view;
        } else {
            currentView = null;
        }
        if (currentView == null) {
            return;
        }
        currentView.onResume();
    }

    private class MediaPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // The superclass is not called; the view is removed here directly.
            View view = (View) object;
            container.removeView(view);
            // Clears currentView directly, without pausing, when its page is removed.
            if (currentView == view) {
                currentView = null;
            }
            if (view instanceof FeedMediaPagerContainer) {
                FeedMediaPagerContainer pagerContainer = (FeedMediaPagerContainer) view;
                // Undoes the transformer's pivot and rotation, detaches both listeners and tags
                // the container -1 before pooling, so a reused container starts untilted and
                // cannot be found as an old page.
                pagerContainer.setPivotX(pagerContainer.getMeasuredWidth());
                pagerContainer.setPivotY(pagerContainer.getMeasuredHeight() * 0.5f);
                pagerContainer.setRotationY(0);
                pagerContainer.setBgChangeListener(null);
                pagerContainer.setMediaActionCallback(null);
                pagerContainer.updateViewsAlpha(1);
                pagerContainer.setTag(Integer.valueOf(-1));
                recycledPool.offer(pagerContainer);
            }
        }

        /**
         * Not pooled: it is inflated fresh each time and shows the text when loading is finished
         * or the spinner otherwise.
         */
        private View createLoadMoreView(ViewGroup container, int position) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.pager_item_load_more, container, false);
            View image = view.findViewById(R.id.image);
            View text = view.findViewById(R.id.text);
            if (loadMoreFinished) {
                image.setVisibility(GONE);
                text.setVisibility(VISIBLE);
            } else {
                image.setVisibility(VISIBLE);
                text.setVisibility(GONE);
            }

            view.setTag(Integer.valueOf(position));
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // One page per post plus the load-more page; an empty or missing list gives 0 pages,
            // not just the load-more page.
            return postList != null && !postList.isEmpty() ? postList.size() + 1 : 0;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Every page counts as changed, so each notifyDataSetChanged destroys and re-creates
            // all pages from postList.
            return POSITION_NONE;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // The last index is always the load-more page, so position never reaches
            // postList.size() below.
            if (position == getCount() - 1) {
                return createLoadMoreView(container, position);
            }

            final FeedMediaPagerContainer pagerView;
            if (recycledPool.size() > 0) {
                pagerView = recycledPool.poll();
            } else {
                pagerView = (FeedMediaPagerContainer) LayoutInflater.from(getContext())
                        .inflate(R.layout.feed_media_pager, container, false);
            }

            // The inner container's own load-more is turned off, and its callback below ignores
            // load-more and page events, so only this pager handles paging through posts.
            pagerView.setEnableLoadMore(false);
            pagerView.setBackground(null);
            // In vertical mode only the first page can be dragged.
            pagerView.setDragEnabled(!vertical || position == 0);
            pagerView.setBgChangeListener(FeedMediaViewPager.this);
            pagerView.setMediaActionCallback(new FeedMediaPagerContainer.MediaActionCallback() {
                @Override
                public void onClose(float distancePercentage) {
                    if (FeedMediaViewPager.this.mediaActionCallback != null) {
                        FeedMediaViewPager.this.mediaActionCallback.onClose(distancePercentage);
                    }
                }

                @Override
                public void onClosed() {
                    if (FeedMediaViewPager.this.mediaActionCallback != null) {
                        FeedMediaViewPager.this.mediaActionCallback.onClosed();
                    }
                }

                @Override
                public boolean isLoadMoreFinished() {
                    return false;
                }

                @Override
                public void onLoadMore() {
                //do nothing
                }

                @Override
                public void onPageSelected(int position, int source, long postId) {
                    //do nothing.
                }

                @Override
                public View getViewFor(int position, long postId) {
                    //do nothing.
                    return null;
                }
            });

            // A page counts as the start page only while no page is current, so pages created
            // later do not replay the open animation.
            boolean startPage = currentView == null && startPosition == position;
            // Index of the page the user is on, used to decide which side this page lies on; the
            // load-more view is never currentView, so its tag is not read here.
            int currentPage = currentView == null ?
                    startPosition :
                    ((Integer)currentView.getTag()).intValue();
            final List<FeedMediaData> dataList = new FeedMediaBuilder(
                    postList.get(position))
                    .setDetectIconClickListener(new DetectIconClickAdapter(pagerView))
                    .build();

            Runnable showActionView = new Runnable() {
                @Override
                public void run() {
                    pagerView.showActionView();
                }
            };
            // With skipOriginAnimation the start page opens from the bottom centre with no origin
            // rect, the same as every other page.
            if (startPage && originView != null) {
                int[] location = new int[2];
                originView.getLocationOnScreen(location);
                if (skipOriginAnimation) {
                    pagerView.show(dataList, getWidth() / 2, getHeight(), 0,
                            0, 0, false, null);
                } else {
                    pagerView.show(dataList, location[0], location[1], originView.getWidth(),
                            originView.getHeight(), originRadius, true, showActionView);
                }
            } else {
                pagerView.show(dataList, getWidth() / 2, getHeight(), 0,
                        0, 0, false, null);
            }
            // Only the start page plays at once; every other page is paused as soon as it is
            // created.
            if (startPage) {
                setCurrentView(pagerView);
            } else {
                pagerView.onPause();
            }
            // A page to the left of the current one opens at its last media item, so swiping back
            // from page 3 to page 2 continues from the end of post 2.
            if (position < currentPage) {
                pagerView.setCurrentItem(dataList.size() - 1);
            }
            pagerView.setMute(false);
            pagerView.setShowLiveIcon(true);
            pagerView.setTag(Integer.valueOf(position));
            container.addView(pagerView);
            return pagerView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Face-icon taps on a page show or hide the faces when that media has already been detected,
     * and start detection otherwise.
     */
    private static class DetectIconClickAdapter implements GridUserMainAdapter.DetectIconClickListener {
        private final FeedMediaPagerContainer container;
        DetectIconClickAdapter(FeedMediaPagerContainer container) {
            this.container = container;
        }

        @Override
        public void onClick(MediaData model) {
            if (container.hasDetected(model)) {
                container.reverseFaceViewShowState(model);
            } else {
                container.detectFace(model);
            }
        }
    }

    @Override
    public boolean hasDetected(MediaData data) {
        return false;
    }

    @Override
    public void detectFace(MediaData data) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private static class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Pages more than one width away are hidden.
            if (position < -1) {
                //页面移位屏幕外
                page.setAlpha(0);
            } else if (position <= 1) {
                page.setAlpha(1);
                //引用页面动画效果
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(position * page.getHeight());
            } else {
                page.setAlpha(0);
            }
        }
    }


    /**
     * 关键代码，设置PageTransformer， 设置滚动效果
     *
     */
    public static class RotationPageTransformer implements PageTransformer {

        // 设置翻转角度,默认是25度，最大值是90度
        private float maxRotation = 25.0f;

        /**
         * The position argument is not used; only the pivot and rotation are reset.
         */
        void resetRotation(View view, float position) {
            view.setPivotX(view.getMeasuredWidth());
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(0);
        }

        void rotateAroundRightEdge(View view, float position) {
            // Position -0.5 with the default 25 degrees gives -12.5 degrees; the page swings about
            // its right edge while leaving to the left.
            float rotation = maxRotation * position;
            view.setPivotX(view.getMeasuredWidth());
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(rotation);
        }

        void rotateAroundLeftEdge(View view, float position) {
            // Position 0.5 gives 12.5 degrees about the left edge for the page coming in from the
            // right.
            float rotation = maxRotation * position;
            view.setPivotX(0);
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            view.setRotationY(rotation);
        }

        public void setMaxRotation(float maxRotation) {
            // Values outside 0 to 90 are ignored and the old angle is kept.
            if (maxRotation >= 0.0f && maxRotation <= 90.0f)
                this.maxRotation = maxRotation;
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
            // Pages beyond one width on either side are reset flat; pages within it turn about the
            // edge next to the centre page.
            if (position < -1) {
                resetRotation(page, position);

            } else if (position <= 0) {
                rotateAroundRightEdge(page, position);

            } else if (position <= 1) {
                rotateAroundLeftEdge(page, position);
            } else {
                resetRotation(page, position);
            }

        }
    }
}
