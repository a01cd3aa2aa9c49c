/*
 * Serves three ViewPager pages, each a RecyclerView that is built on first request and then kept
 * in an array for reuse; the first two pages use a FeedRecycleViewAdapter and the third uses a
 * FenceFeedAdapter. Post lists handed in through refreshFeedData are cached per tab, so a page
 * built later still starts with its data. Most public calls reach a page through getTabAdapter,
 * which yields null until that page's view exists, so calls made earlier are silently dropped.
 * currentPosition marks one adapter as foreground, and the scroll listeners report load-more and
 * top-item offsets to pageListener.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.FeedHeaderPlaceholderAdapter;
import com.alibaba.android.luffy.biz.feedadapter.FenceFeedAdapter;
import com.alibaba.android.luffy.biz.feedadapter.FeedListController;
import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.feedadapter.FenceHeadAdapter;
import com.alibaba.android.luffy.biz.home.feed.event.FriendCareState;
import com.alibaba.android.luffy.biz.home.feed.view.LinearDividerDecoration;
import com.alibaba.android.luffy.widget.WrapContentLinearLayoutManager;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class MultiTabFeedPagerAdapter extends PagerAdapter {
    /**
     * Header of the second tab, assigned only when that tab's list is built; until then every
     * setAoi*ToFence and onCareOperationEvent call does nothing.
     */
    private FenceHeadAdapter headViewHolder;

    private final String logTag = "MultiTabFeedViewPagerAdapter";

    public static final int TAB_FIRST = 0;
    public static final int TAB_SECOND = 1;
    public static final int TAB_THIRD = 2;
    /**
     * Gap in pixels for the third tab, split in half between the top and bottom margins of its
     * transparent divider.
     */
    private static final int dividerGap = DisplayUtils.dp2px(2.0F);

    /**
     * Lint-only constraint on tab indexes; SOURCE retention means nothing is checked at runtime,
     * so unannotated int parameters still accept any value.
     */
    @IntDef(value = {
            TAB_FIRST,
            TAB_SECOND,
            TAB_THIRD
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TabPosition {

    }

    /**
     * Fixed page count returned by getCount and used as the array size; an index outside 0..2
     * throws ArrayIndexOutOfBoundsException in methods that index recyclerViews directly.
     */
    private final int tabCount = 3;

    /**
     * Filled by instantiateItem and never cleared by destroyItem, so a page that leaves the pager
     * keeps its adapter and scroll state when it comes back.
     */
    private RecyclerView[] recyclerViews = new RecyclerView[tabCount];
    /*
     * 每个页签的数据
     * */
    private SparseArray<List<FeedPostBean>> feedDataByTab = new SparseArray<>();

    private FeedListListener pageListener;

    /**
     * Starts on the second tab, so at build time that tab's adapter is the only foreground one
     * until setCurrentPosition changes it.
     */
    private @TabPosition
    int currentPosition = TAB_SECOND;

    /**
     * Read only when a feed tab is built, so it must be set before instantiateItem runs for tabs 0
     * and 1 to take effect.
     */
    private Bundle savedInstanceState;

    /**
     * Copied into each adapter at build time; setting it afterwards does not reach adapters that
     * already exist.
     */
    private FeedListener feedActionCallback;

    public MultiTabFeedPagerAdapter(FeedListListener listener) {
        this.pageListener = listener;
    }


    /**
     * Empty-state and retry clicks land here and pass currentPosition, so the refresh request
     * names the selected tab.
     */
    private void triggerAutoRefresh() {
        if (pageListener != null) {
            pageListener.onAutoRefresh(currentPosition);
        }
    }

    /**
     * Builds the list for tab 0 or 1: it configures the adapter fully, attaches it, loads any
     * cached posts, and adds the load-more listener last. Each configuration value is read at this
     * moment, so later changes to savedInstanceState or feedActionCallback are not seen.
     */
    private RecyclerView createFeedRecyclerView(@TabPosition final int tabPosition) {
        LogUtils.i(logTag, "createRecyclerView " + tabPosition);
        final Context context = RBApplication.getInstance();
        // Inflated without a parent; instantiateItem attaches the view to the pager container
        // afterwards.
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.view_new_feed_recyclerview, null);

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        final FeedRecycleViewAdapter adapter = new FeedRecycleViewAdapter(context.getString(R.string.feed_empty_tips), //
                v -> triggerAutoRefresh());
        LinearDividerDecoration decoration = new LinearDividerDecoration(context, LinearLayoutManager.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider);
        if (drawable != null) {
            decoration.setDrawable(drawable);
        }

        // Only the initial flag; setCurrentPosition updates it later for views that exist.
        adapter.setForeground(tabPosition == currentPosition);

        decoration.setFirstDecorationPosition(0);

        // The callback decides per adapter position whether a divider is drawn, so headers, the
        // last item and typed items can be skipped.
        decoration.setDrawDecorationCallback(new FeedDividerCallback(adapter));

        // 15dp inset on the left and right of each divider line, none above or below.
        int space = SystemUtils.dp2px(context, 15.0F);
        decoration.setLineMargin(space, 0, space, 0);
        recyclerView.addItemDecoration(decoration);

        adapter.setShowAoiClickGuidePossible(true);
        adapter.setShowDetectGuidePossible(true);
        adapter.setShowFaceGallery(false);
        // Must run before setAdapter so the header is in place when the list is first laid out.
        setupHeadViewHolder(adapter, tabPosition);
        adapter.setBundle(savedInstanceState);
        adapter.setRecyclerView(recyclerView);
        adapter.setFeedActionCallback(feedActionCallback);
        recyclerView.setAdapter(adapter);

        List<FeedPostBean> datalist = feedDataByTab.get(tabPosition);
        // A null or empty cache both end up as refreshList(null), so the adapter sees a single
        // empty form.
        if (datalist == null || datalist.isEmpty()) {
            adapter.refreshList(null);
        } else {
            adapter.refreshList(datalist);
        }
        recyclerView.addOnScrollListener(new TabScrollListener(tabPosition));
        adapter.setFeedTab(tabPosition);

        return recyclerView;
    }


    /**
     * Builds the third tab's list with a plain LinearLayoutManager; unlike the feed tabs, its data
     * is loaded before setAdapter and its scroll handling is written inline rather than through
     * TabScrollListener.
     */
    private RecyclerView createFenceRecyclerView() {
        final RBApplication application = RBApplication.getInstance();
        RecyclerView recyclerView = (RecyclerView) LayoutInflater.from(application).inflate(R.layout.view_new_feed_recyclerview, null);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(application, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        LinearDividerDecoration decoration = new LinearDividerDecoration(application, LinearLayoutManager.VERTICAL);
        // Color 0 is fully transparent, so this decoration only adds spacing and draws nothing
        // visible.
        decoration.setDrawable(new ColorDrawable(0));
        decoration.setLineMargin(0, dividerGap / 2, 0, dividerGap / 2);
        recyclerView.addItemDecoration(decoration);
        final FenceFeedAdapter adapter = new FenceFeedAdapter(recyclerView);
        adapter.setRetryClickListener(v -> triggerAutoRefresh());
        adapter.setFeedActionCallback(feedActionCallback);
        adapter.setForeground(TAB_THIRD == currentPosition);
        adapter.setShowDetectGuidePossible(true);
        adapter.setRecyclerView(recyclerView);
        List<FeedPostBean> fenceAoiPosts = feedDataByTab.get(TAB_THIRD);
        // Without cached posts refreshList is not called at all, leaving the adapter with whatever
        // it starts with.
        if (fenceAoiPosts != null && !fenceAoiPosts.isEmpty()) {
            adapter.refreshList(fenceAoiPosts);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only when scrolling settles with the last adapter item visible
                // and more pages remain; with 21 items, the last visible position must be 20.
                if (pageListener != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = layoutManager.findLastVisibleItemPosition();
                    if (!adapter.isLoadMoreFinished() && lastPosition == adapter.getItemCount() - 1) {
                        pageListener.onLoadMore(TAB_THIRD);
                    }
                }
                // The adapter is told about the new state after the load-more check, the reverse
                // of the order in TabScrollListener.
                adapter.onScrollStateChanged(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // While the first item is on screen, its top Y is reported and goes negative as
                // the list scrolls up; otherwise Integer.MAX_VALUE is sent to mark that the first
                // item is out of view.
                if (firstPosition == 0) {
                    final View firstView = linearLayoutManager.getChildAt(0);

                    float y = firstView.getY();
                    if (pageListener != null) {
                        LogUtils.i(logTag, "mOnScrollListener firstPosition " + firstPosition + ", y " + y);
                        pageListener.onRecyclerViewScroll(firstPosition, y);
                    }
                } else {
                    pageListener.onRecyclerViewScroll(firstPosition, Integer.MAX_VALUE);
                }
            }
        });

        return recyclerView;
    }

    /**
     * Returns 0 for a null or empty array, otherwise the largest element; for {3, 7, 5} max goes
     * 3, then 7, and stays 7.
     */
    private int maxValue(@NonNull int[] array) {
        int max = 0;
        if (array == null || array.length == 0) {
            return max;
        } else {
            max = array[0];
            for (int i = 1; i < array.length; i++) {
                if (max <= array[i]) {
                    max = array[i];
                }
            }
        }
        return max;
    }

    /**
     * The cast relies on both adapter types used here implementing FeedListController.
     */
    private FeedListController getTabAdapter(@TabPosition int position) {
        RecyclerView recyclerView = recyclerViews[position];
        if (null == recyclerView) {
            return null;
        }

        return (FeedListController) recyclerView.getAdapter();
    }

    public void doWhenIDLE(int tabPosition) {
        FeedListController tabAdapter = getTabAdapter(tabPosition);
        if (tabAdapter != null) {
            // The argument forwarded to the adapter is always null.
            tabAdapter.doWhenIDLE(null);
        }
    }

    /**
     * 将关注状态改变事件转发给头部
     *
     * @param event 关注状态改变事件
     */
    public void onCareOperationEvent(FriendCareState event) {
        if (null != headViewHolder) {
            headViewHolder.onCareOperationEvent(event);
        }
    }

    /**
     * Only the second tab gets the FenceHeadAdapter, which is also kept in headViewHolder for the
     * forwarding methods; the other feed tab gets a placeholder header.
     */
    private void setupHeadViewHolder(FeedRecycleViewAdapter feedRecycleViewAdapter, @TabPosition int tabPosition) {
        if (tabPosition == TAB_SECOND) {
            this.headViewHolder = new FenceHeadAdapter();
            feedRecycleViewAdapter.setHeadViewHolder(headViewHolder);
        } else {
            feedRecycleViewAdapter.setHeadViewHolder(new FeedHeaderPlaceholderAdapter());
        }
    }

    /**
     * Returns the on-screen item view of a post, only while the third tab is selected; null comes
     * back when the view or adapter is missing or the post's position is not laid out, since
     * findViewByPosition returns null off screen.
     */
    public View getView(int tabIndex, long postId) {
        if (currentPosition != TAB_THIRD) {
            return null;
        }
        try {
            RecyclerView tabView = recyclerViews[currentPosition];
            if (tabView == null) {
                return null;
            }
            RecyclerView.LayoutManager layoutManager = tabView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                FeedListController feedListController = getTabAdapter(currentPosition);
                if (feedListController == null) {
                    return null;
                }
                int index = feedListController.indexInAdapter(postId);
                return layoutManager.findViewByPosition(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts the adapter's live list, which includes appended pages, whereas isFeedsEmpty reads
     * only the cache; false while the tab has no view.
     */
    public boolean hasData(int tab) {
        FeedListController tabAdapter = getTabAdapter(tab);
        return tabAdapter != null && tabAdapter.getList().size() > 0;
    }


    /**
     * Appends a page to a built tab; a null or empty page marks loading as finished, which stops
     * both scroll listeners from calling onLoadMore. Nothing is stored in feedDataByTab.
     */
    public void incrementFeedData(List<FeedPostBean> data, int position) {
        FeedListController tabAdapter = getTabAdapter(position);
        if (null != tabAdapter) {
            tabAdapter.increment(data);
            if (data == null || data.isEmpty()) {
                tabAdapter.setLoadMoreFinished(true);
            }
        }
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RecyclerView recyclerView = recyclerViews[position];

        if (null == recyclerView) {
            if (position == TAB_THIRD) {
                recyclerView = createFenceRecyclerView();
            } else {
                recyclerView = createFeedRecyclerView(position);
            }
            recyclerViews[position] = recyclerView;
        }
        LogUtils.i(logTag, "instantiateItem " + position);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        LogUtils.i(logTag, "destroyItem " + position);

        // Only detaches the view; it stays in recyclerViews for the next instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is its own RecyclerView, so identity comparison is enough.
        return view == object;
    }

    /**
     * True when the last adapter item is visible; false with no view or exactly one item, which is
     * taken as holding no posts. With 10 items, last visible position 9 gives true.
     */
    public boolean isLastVisiablePosition(int tabPosition) {
        RecyclerView recyclerView = recyclerViews[tabPosition];
        if (null == recyclerView) {
            return false;
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        if (itemCount == 1) {
            return false;
        }
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() == itemCount - 1;
    }

    /**
     * Pauses every tab that has a view, while onResume below resumes just the given tab.
     */
    public void onPause() {
        for (int index = 0; index < recyclerViews.length; index++) {
            FeedListController tabAdapter = getTabAdapter(index);
            if (tabAdapter != null) {
                tabAdapter.onPause();
            }
        }
    }

    /**
     * Destroys every created adapter but leaves the views in recyclerViews.
     */
    public void onDestory() {
        for (int index = 0; index < recyclerViews.length; index++) {
            FeedListController tabAdapter = getTabAdapter(index);
            if (tabAdapter != null) {
                tabAdapter.destroy();
            }
        }
    }


    public void onResume(int tabPosition) {
        FeedListController tabAdapter = getTabAdapter(tabPosition);
        if (tabAdapter != null) {
            tabAdapter.onResume();
        }
    }

    /**
     * New posts go only into the first tab; a cast failure or adapter error is caught and printed.
     */
    public void publishNewPost(@NonNull FeedPostBean feedBean) {
        try {
            FeedRecycleViewAdapter tabAdapter = (FeedRecycleViewAdapter) getTabAdapter(TAB_FIRST);
            if (tabAdapter != null) {
                tabAdapter.publishNewPost(feedBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshFeedData(List<FeedPostBean> feedDatas, int tabPosition) {
        // Cached before the view check so a tab built later still shows this list.
        feedDataByTab.put(tabPosition, feedDatas);

        RecyclerView view = recyclerViews[tabPosition];
        if (null == view) {
            LogUtils.w(logTag, "view is not ready");
            return;
        }

        FeedListController adapter = (FeedListController) view.getAdapter();
        // The finished flag is reset before the list is replaced, so load-more can fire again on
        // the fresh list.
        adapter.setLoadMoreFinished(false);
        adapter.refreshList(feedDatas);

        // This cast holds for tab 0 because createFeedRecyclerView installs a
        // WrapContentLinearLayoutManager there.
        if (tabPosition == TAB_FIRST) {
            // 没有数据时禁止滚动
            WrapContentLinearLayoutManager layoutManager = (WrapContentLinearLayoutManager) view.getLayoutManager();
            if (feedDatas == null || feedDatas.size() == 0) {
                layoutManager.setCanScroll(false);
            } else {
                layoutManager.setCanScroll(true);
            }
        }
    }

    /**
     * Reads only the cached refresh list, so pages added by incrementFeedData do not count.
     */
    public boolean isFeedsEmpty(int tabPosition) {
        List<FeedPostBean> data = feedDataByTab.get(tabPosition);
        return data == null || data.isEmpty();
    }


    public void resetCurrentVideo() {
        FeedListController tabAdapter = getTabAdapter(currentPosition);
        if (tabAdapter == null) {
            return;
        }
        tabAdapter.resetCurrentVideo();
    }

    /**
     * Applies the mute flag to the third, second and first tabs in that order; an exception in one
     * skips the tabs after it.
     */
    public void resetMuteState(int position, boolean mute) {
        try {
            FeedListController tabAdapter = getTabAdapter(TAB_THIRD);
            if (tabAdapter != null) {
                tabAdapter.resetMuteState(mute);
            }

            tabAdapter = getTabAdapter(TAB_SECOND);
            if (tabAdapter != null) {
                tabAdapter.resetMuteState(mute);
            }

            tabAdapter = getTabAdapter(TAB_FIRST);
            if (tabAdapter != null) {
                tabAdapter.resetMuteState(mute);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A negative index means the post is not in the list; the holder may be null when that
     * position is not laid out and is passed to the adapter as is.
     */
    public void scrollPostTo(int tabIndex, long postId, int to) {
        RecyclerView recyclerView = null;
        try {
            recyclerView = recyclerViews[tabIndex];
            if (null != recyclerView) {
                FeedListController adapter = (FeedListController) recyclerView.getAdapter();
                int index = adapter.indexInAdapter(postId);
                if (index < 0) {
                    return;
                }

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);

                adapter.scrollPostTo(holder, to);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Acts only while the third tab is selected; an index of 0 or below leaves the list where it
     * is.
     */
    public void scrollToPost(int tabIndex, long postId) {
        if (currentPosition != TAB_THIRD) {
            return;
        }
        RecyclerView recyclerView;
        try {
            recyclerView = recyclerViews[currentPosition];
            if (null != recyclerView) {
                FeedListController adapter = getTabAdapter(currentPosition);
                if (adapter == null) {
                    return;
                }
                int index = adapter.indexInAdapter(postId);

                if (index > 0) {
                    recyclerView.scrollToPosition(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwarded to the second tab's header; dropped if that tab has not been built.
     */
    public void setAoiHotPostsToFence(List<FeedAoiPostsBean> aoiHotPostsBeans) {
        if (this.headViewHolder != null) {
            this.headViewHolder.updateAoiPosts(aoiHotPostsBeans);
        }
    }

    public void setAoiMeetListToFence(List<AoiMeetHomeUserBean> aoiMeetHomeUserBeans) {
        if (this.headViewHolder != null) {
            this.headViewHolder.setAoiMeetList(aoiMeetHomeUserBeans);
        }
    }

    public void setAoiSummaryBeanToFence(AoiFeedHeadBean aoiSummaryBeanToFence) {
        if (this.headViewHolder != null) {
            this.headViewHolder.setAoiSummaryBean(aoiSummaryBeanToFence);
        }
    }

    /**
     * Ignores a repeat of the current tab; otherwise marks exactly the new tab's adapter as
     * foreground among tabs that exist.
     */
    public void setCurrentPosition(int currentPosition) {
        if (currentPosition == this.currentPosition) {
            return;
        }
        this.currentPosition = currentPosition;
        for (int index = 0; index < tabCount; index++) {
            FeedListController tabAdapter = getTabAdapter(index);
            if (tabAdapter != null) {
                tabAdapter.setForeground(this.currentPosition == index);
            }
        }
    }

    public void setFeedActionCallback(FeedListener feedActionCallback) {
        this.feedActionCallback = feedActionCallback;
    }

    /**
     * Plain forwards to the tab adapter, skipped while the tab has no view.
     */
    public void setLoading(int tabPosition, boolean loading) {
        FeedListController tabAdapter = getTabAdapter(tabPosition);
        if (tabAdapter != null) {
            tabAdapter.setLoading(loading);
        }
    }

    public void setLoadingMore(int tabPosition, boolean isLoadingMore) {
        FeedListController tabAdapter = getTabAdapter(tabPosition);
        if (tabAdapter != null) {
            tabAdapter.setLoadingMore(isLoadingMore);
        }
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
    }

    public void setUserRefreshedData(int tabPosition, boolean isRefreshUser) {
        FeedListController tabAdapter = getTabAdapter(tabPosition);
        if (tabAdapter != null) {
            tabAdapter.setUserRefreshedData(isRefreshUser);
        }
    }

    /**
     * Does nothing when no child is laid out; both remaining branches call scrollToPosition(0),
     * which jumps without animation.
     */
    public void smoothScrollToTop() {
        RecyclerView recyclerView = recyclerViews[currentPosition];
        if (null == recyclerView) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        final View firstChild = layoutManager.getChildAt(0);
        if (null == firstChild) {
            return;
        }

        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            if (linearLayoutManager.findFirstVisibleItemPosition() != 0 || firstChild.getY() < 0) {
                // 快速滚动到顶部
                recyclerView.scrollToPosition(0);
                return;
            }
        }

        // 一次滚动到顶部的情况
        recyclerView.scrollToPosition(0);
    }

    /**
     * Only the selected tab may start video, while stopCurrentVideo below acts on any tab.
     */
    public void startCurrentVideo(int tabPosition) {
        if (tabPosition != currentPosition) {
            return;
        }
        try {
            FeedListController tabAdapter = getTabAdapter(tabPosition);
            if (tabAdapter != null) {
                tabAdapter.startCurrentVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCurrentVideo(int tabPosition) {
        try {
            // 暂停当前视频
            FeedListController tabAdapter = getTabAdapter(tabPosition);
            if (tabAdapter != null) {
                tabAdapter.stopCurrentVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Feed-tab scroll listener: it passes each state change to the adapter first, then requests
     * the next page when idle at the last item, and reports the first item's offset the same way
     * the third tab does.
     */
    private class TabScrollListener extends RecyclerView.OnScrollListener {

        private final int tabPosition;

        public TabScrollListener(int tabPosition) {
            this.tabPosition = tabPosition;
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            FeedListController fadapter = (FeedListController) recyclerView.getAdapter();
            fadapter.onScrollStateChanged(newState);

            if (pageListener != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();

                // The last adapter index must be visible; for 12 items that is position 11.
                if (!fadapter.isLoadMoreFinished() && lastPosition == fadapter.getItemCount() - 1) {
                    pageListener.onLoadMore(tabPosition);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if (firstPosition == 0) {
                final View firstView = linearLayoutManager.getChildAt(0);

                float y = firstView.getY();
                if (pageListener != null) {
                    LogUtils.i(logTag, "mOnScrollListener firstPosition " + firstPosition + ", y " + y);
                    pageListener.onRecyclerViewScroll(firstPosition, y);
                }
            } else {
                pageListener.onRecyclerViewScroll(firstPosition, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Decides whether a divider follows a feed item, drawing one only between two list entries
     * that are both present and whose types are not "o".
     */
    private class FeedDividerCallback implements LinearDividerDecoration.DrawDecorationCallback {
        private FeedRecycleViewAdapter feedAdapter;

        public FeedDividerCallback(FeedRecycleViewAdapter feedAdapter) {
            this.feedAdapter = feedAdapter;
        }

        @Override
        public boolean canDrawDecoration(int position) {
            if (feedAdapter == null) {
                return false;
            }
            if (position == 0) {
                // 首项不绘制divider
                return false;
            }
            // With a face gallery shown, adapter position 1 is also treated as a header and gets
            // no divider.
            if (feedAdapter.hasFaceGallery() && position == 1) {
                return false;
            }
            List<FeedPostBean> datalist = feedAdapter.getList();
            if (null == datalist) {
                return false;
            }

            // Maps the adapter position to a list index; headers, footers or stale positions fall
            // outside 0..size-1 and get no divider.
            int index = feedAdapter.getListPosition(position);

            if (index >= datalist.size() || index < 0) {
                return false;
            }

            // With 5 posts, index 4 has no following post, so no divider is drawn after it.
            if (index == datalist.size() - 1) {
                // 列表尾部，不绘制
                return false;
            }

            try {
                FeedPostBean feedPostBean = datalist.get(index);
                FeedPostBean feedPostBean1 = datalist.get(index + 1);

                String contentType = feedPostBean.getType();
                String nextType = feedPostBean1.getType();

                // A divider is skipped when either the current or the next post has type "o".
                if ("o".equals(contentType) || "o".equals(nextType)) {
                    // 不绘制
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception while reading the posts still yields true, so a divider is drawn.
            return true;
        }
    }
}
