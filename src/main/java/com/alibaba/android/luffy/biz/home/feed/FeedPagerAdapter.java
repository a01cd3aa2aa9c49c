/*
 * Supplies the pages of a ViewPager, one per AOI tab, where each page is a vertical feed list
 * taken from a small pool of reusable page holders. instantiateItem hands the first free holder to
 * a page position and fills it from the presenter's disk cache, and destroyItem frees that holder
 * again. setPrimaryItem records the shown position and its holder. The refresh, loading and video
 * methods send their work to that current holder, or else to the pooled holder bound to the given
 * position. The presenter is held weakly, and destroy drops the pool, so it must be the last call.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.home.feed.presenter.FeedPresenter3;
import com.alibaba.android.luffy.biz.home.feed.view.LinearDividerDecoration;
import com.alibaba.android.luffy.widget.WrapContentLinearLayoutManager;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 根据垂直AOI tab作缓存的adapter
 */
public class FeedPagerAdapter extends PagerAdapter {

    private final String TAG = "FeedPagerAdapter";

    /**
     * 可复用的页面数量
     */
    private final int HOLDER_COUNT = 4;

    /**
     * Pool filled once with HOLDER_COUNT holders. destroy sets it to null; destroyItem checks for
     * that, but the other loops over the pool do not.
     */
    private PageHolder[] pageHolders;

    /**
     * Backs getCount and getPageTitle. refreshAoiTab replaces its contents in place, so the page
     * count always follows its size.
     */
    private List<AoiIndexBean> aoiTabs = new ArrayList<>();

    /**
     * Position of the primary page. It is restored from preferences at construction and then
     * overwritten by each setPrimaryItem.
     */
    private int currentPosition;

    /**
     * Holder of the primary page, set by setPrimaryItem. It is null until the first primary page
     * is set, which is why the routing methods check it.
     */
    private PageHolder currentHolder;

    /**
     * A WeakReference, so the adapter does not keep the presenter reachable. instantiateItem skips
     * the cache fill once the reference is cleared.
     */
    private WeakReference<FeedPresenter3> dataProvider;

    /**
     * Receives the first visible post index and its top Y each time any page list scrolls.
     */
    public interface ScrollListener {
        /**
         * 列表滚动时触发
         *
         * @param postPosition 第一个可见帖子的位置
         * @param offset       第一个可见帖子的Y坐标
         */
        void onScroll(int postPosition, float offset);
    }

    /**
     * Checked for null on every scroll, so pages scroll without reporting while it is unset.
     */
    private ScrollListener scrollListener;

    /**
     * The pool is built before the pager can request pages. The stored tab position defaults to 1,
     * and any stored value above 2 falls back to 1: a stored 3 starts on page 1, while 0, 1 or 2
     * is kept.
     */
    public FeedPagerAdapter(Context context, FeedPresenter3 dataProvider) {
        initHolders(context);
        this.dataProvider = new WeakReference<>(dataProvider);
        currentPosition = PreferenceUtils.getInstance().getInt("key_feed_last_position", 1);
        if (currentPosition > 2) {
            currentPosition = 1;
        }
    }

    /**
     * Each scroll first lets the list's FeedRecycleViewAdapter do its idle work. Then, if a
     * listener is set, it reports the first visible adapter position and the Y of the first
     * attached child. The casts rely on the adapter and LinearLayoutManager subclass set up in
     * PageHolder.
     */
    private RecyclerView.OnScrollListener createScrollListener(RecyclerView recyclerView) {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                FeedRecycleViewAdapter adapter = (FeedRecycleViewAdapter) recyclerView.getAdapter();
                adapter.doWhenIDLE(recyclerView);
                if (scrollListener != null) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    LinearLayoutManager llm = (LinearLayoutManager) manager;
                    int pos = llm.findFirstVisibleItemPosition();
                    float y = llm.getChildAt(0).getY();
                    scrollListener.onScroll(pos, y);
                }
            }
        };
    }

    /**
     * Inflates every pooled page up front, so instantiateItem only inflates a new page when all
     * pooled holders are attached.
     */
    private void initHolders(Context context) {
        pageHolders = new PageHolder[HOLDER_COUNT];
        for (int i = 0; i < HOLDER_COUNT; i++) {
            pageHolders[i] = new PageHolder(context, false);
        }
    }

    /**
     * Lets each pooled feed adapter release its resources before the pool reference is dropped.
     */
    public void destroy() {
        if (pageHolders != null) {
            for (int i = 0; i < pageHolders.length; i++) {
                pageHolders[i].feedAdapter.destroy();
            }
        }
        pageHolders = null;
    }

    /**
     * Frees the first holder bound to this position (attached false, position -1) so
     * instantiateItem can hand it out again. Its view is detached but stays inflated for reuse.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        LogUtils.i(TAG, "destroyItem " + position);
        if (pageHolders != null) {
            for (int i = 0; i < pageHolders.length; i++) {
                if (pageHolders[i].position == position) {
                    pageHolders[i].attached = false;
                    pageHolders[i].position = -1;
                    break;
                }
            }
        }
        container.removeView((View) object);
    }

    public void doWhenIDLE() {
        if (currentHolder != null) {
            currentHolder.feedAdapter.doWhenIDLE(currentHolder.recyclerView);
        }
    }

    @Override
    public int getCount() {
        return aoiTabs.size();
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    public RecyclerView getCurrentRecyclerView() {
        if (currentHolder != null) {
            return currentHolder.recyclerView;
        }
        return null;
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged, such as the one in refreshAoiTab, destroy
     * and re-instantiate all live pages, so holders get rebound to the new tab list.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Throws if position is outside the current tab list.
        return aoiTabs.get(position).getAoiName();
    }

    /**
     * Appends to the page at position. The primary page is reached through currentHolder;
     * otherwise every pooled holder bound to that position is updated. With no bound holder, the
     * feeds are dropped.
     */
    public void increment(int position, List<FeedPostBean> feeds) {
        if (position == currentPosition && currentHolder != null) {
            currentHolder.feedAdapter.increment(feeds);
            return;
        }
        for (int i = 0; i < pageHolders.length; i++) {
            PageHolder holder = pageHolders[i];
            if (position == holder.position) {
                holder.feedAdapter.increment(feeds);
            }
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page root itself as the key, so comparing identity is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LogUtils.i(TAG, "instantiateItem " + position);
        // This local shadows the currentHolder field; instantiating a page never changes the
        // primary page.
        PageHolder currentHolder = null;
        for (int i = 0; i < pageHolders.length; i++) {
            PageHolder holder = pageHolders[i];
            LogUtils.i(TAG, "instantiateItem " + holder.attached);
            if (!holder.attached) {
                holder.attached = true;
                holder.position = position;
                currentHolder = holder;
                break;
            }
        }
        // All pooled holders are attached, so a fresh holder is built and bound for this page.
        if (currentHolder == null) {
            LogUtils.i(TAG, "instantiateItem holder null");
            currentHolder = new PageHolder(container.getContext(), false);
            currentHolder.attached = true;
            currentHolder.position = position;
        }
        // Fills the page from the presenter's disk cache. Loading shows while the cache result is
        // null or empty: an empty list shows loading and is still passed to refreshList.
        if (dataProvider.get() != null) {
            List<FeedPostBean> feeds = dataProvider.get().getDiskCachedFeeds(position);
            currentHolder.feedAdapter.setLoading(feeds == null || feeds.size() == 0);
            currentHolder.feedAdapter.refreshList(feeds);
        }
        container.addView(currentHolder.root);
        return currentHolder.root;
    }

    /**
     * 刷新垂直aoi tab
     *
     * @param tabs 垂直aoi对象
     */
    public void refreshAoiTab(List<AoiIndexBean> tabs) {
        aoiTabs.clear();
        // A null list leaves no tabs, so getCount returns 0 after the refresh.
        if (tabs != null) {
            aoiTabs.addAll(tabs);
        }
        notifyDataSetChanged();
    }

    /**
     * 刷新每个页面中的列表
     *
     * @param position 位置
     * @param feeds    需要展示的帖子列表信息
     */
    public void refreshFeedList(int position, List<FeedPostBean> feeds) {
        // feeds must not be null, because its size is read for the log before anything else.
        LogUtils.i(TAG, "refreshFeedList " + feeds.size() + ", " + currentHolder);
        // Same routing as increment, but the page's list is replaced instead of appended to.
        if (position == currentPosition && currentHolder != null) {
            currentHolder.feedAdapter.refreshList(feeds);
            return;
        }
        for (int i = 0; i < pageHolders.length; i++) {
            PageHolder holder = pageHolders[i];
            if (position == holder.position) {
                holder.feedAdapter.refreshList(feeds);
            }
        }
    }

    public void resetCurrentVideo() {
        if (currentHolder != null) {
            currentHolder.feedAdapter.resetCurrentVideo();
        }
    }

    /**
     * 将展示的位置重置到最初始的位置
     */
    public void scrollToZeroPosition() {
        if (currentHolder != null) {
            currentHolder.recyclerView.scrollToPosition(0);
        }
    }

    public void setClaimableUsers(List<ClaimableUserBean> users) {
        if (currentHolder != null) {
            currentHolder.feedAdapter.setClaimableUsers(users);
        }
    }

    public void setLoading(boolean isLoading, int position) {
        // Unlike increment, the current holder is matched by its own bound position rather than
        // currentPosition. In the pool, only the first holder found is updated.
        if (currentHolder != null && currentHolder.position == position) {
            currentHolder.feedAdapter.setLoading(isLoading);
        } else {
            for (int i = 0; i < pageHolders.length; i++) {
                if (pageHolders[i].position == position) {
                    pageHolders[i].feedAdapter.setLoading(isLoading);
                    return;
                }
            }
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        LogUtils.i(TAG, "setPrimaryItem " + position);
        // The pager calls this for the shown page. If no pooled holder is bound to the position,
        // currentHolder keeps its previous value.
        super.setPrimaryItem(container, position, object);
        currentPosition = position;
        for (int i = 0; i < pageHolders.length; i++) {
            PageHolder holder = pageHolders[i];
            if (currentPosition == holder.position) {
                currentHolder = holder;
                break;
            }
        }
    }

    public void setShowAoiClickGuidePossible(boolean possible) {
        if (currentHolder != null) {
            currentHolder.feedAdapter.setShowAoiClickGuidePossible(possible);
        }
    }

    public void setStarWallUsers(List<SubStarFaceRankContent> users) {
        if (currentHolder != null) {
            currentHolder.feedAdapter.setStarWallUsers(users);
        }
    }

    public void startCurrentVideo() {
        if (currentHolder != null) {
            LogUtils.i(TAG, "startCurrentVideo " + currentHolder.position);
            currentHolder.feedAdapter.startCurrentVideo();
        }
    }

    /**
     * Starts video on the first pooled holder bound to position, whether or not it is the primary
     * page. Nothing happens if no holder is bound.
     */
    public void startVideoByIndex(int position) {
        for (int i = 0; i < pageHolders.length; i++) {
            if (pageHolders[i].position == position) {
                pageHolders[i].feedAdapter.startCurrentVideo();
                break;
            }
        }
    }

    public void stopCurrentVideo() {
        if (currentHolder != null) {
            LogUtils.i(TAG, "stopCurrentVideo " + currentHolder.position);
            currentHolder.feedAdapter.stopCurrentVideo();
        }
    }

    /**
     * Counterpart of startVideoByIndex: stops video on the first pooled holder bound to position.
     */
    public void stopVideoByIndex(int position) {
        for (int i = 0; i < pageHolders.length; i++) {
            if (pageHolders[i].position == position) {
                pageHolders[i].feedAdapter.stopCurrentVideo();
                break;
            }
        }
    }

    /**
     * One reusable page: its inflated layout, vertical list and feed adapter, the page position it
     * serves, and whether the pager currently holds it.
     */
    private class PageHolder {

        /**
         * -1 marks a holder bound to no page; destroyItem resets it to this value.
         */
        int position = -1;

        /**
         * True from instantiateItem until destroyItem. Only holders with false are handed out.
         */
        boolean attached = false;

        View root;

        RecyclerView recyclerView;

        WrapContentLinearLayoutManager layoutManager;

        FeedRecycleViewAdapter feedAdapter;

        public PageHolder(Context context, boolean interceptFirstLineTouch) {
            // Inflated without a parent, so the view gets no layout params. Full-size params are
            // set here because addView in instantiateItem adds it without any.
            root = LayoutInflater.from(context).inflate(R.layout.item_home_feed, null, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            root.setLayoutParams(params);
            recyclerView = root.findViewById(R.id.ihf_recyclerview);
            layoutManager = new WrapContentLinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(createScrollListener(recyclerView));
            LinearDividerDecoration decoration = new LinearDividerDecoration(context, RecyclerView.VERTICAL);
            decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.custom_divider));
            feedAdapter = new FeedRecycleViewAdapter(context.getString(R.string.feed_empty_tips), network -> {
                onRecycle();
            });
            if (interceptFirstLineTouch) {
                decoration.setFirstLineVisiable(false);
            }
            feedAdapter.setFrom("FeedPagerAdapter");
            feedAdapter.setShowAoiClickGuidePossible(true);
            feedAdapter.setShowDetectGuidePossible(true);
            // Every page uses the adapter's single mute listener, so a mute change on one page is
            // reported through the same callback.
            feedAdapter.setMuteClickListener(muteStateListener);
            // 15dp of left and right inset for each divider, converted to pixels for the current
            // display.
            int margins = SystemUtils.dp2px(context, 15.0F);
            decoration.setLineMargin(margins, 0, margins, 0);
            recyclerView.addItemDecoration(decoration);
            feedAdapter.setRecyclerView(recyclerView);
            recyclerView.setAdapter(feedAdapter);
            // Tells the list that its own size does not change when adapter content changes.
            recyclerView.setHasFixedSize(true);
        }

        private void onRecycle() {

        }

        private void setupContent(Context context) {

        }
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when initHolders passes it to each pooled adapter. On a change, it applies the new state to
     * every pooled holder whose index in the pool differs from currentPosition.
     */
    private FeedRecycleViewAdapter.MuteStateListener muteStateListener = new FeedRecycleViewAdapter.MuteStateListener() {
        @Override
        public void onMuteStateChange(boolean isMuted) {
            for (int i = 0; i < pageHolders.length; i++) {
                if (i != currentPosition) {
                    pageHolders[i].feedAdapter.resetMuteState(isMuted);
                }
            }
        }
    };
}
