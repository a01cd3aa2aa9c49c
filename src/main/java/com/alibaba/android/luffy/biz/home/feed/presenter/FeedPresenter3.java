/*
 * Keeps the home feed's tab list and one post list per tab, and pushes every change to an
 * AoiFeedView. Tab 0 is friends, tab 1 is the mixed "all" feed, tab 2 is the current geofence AOI,
 * and any later tabs are AOIs from the server or from the footprint fallback. Public refresh and
 * load-more calls go through a per-tab busy flag and then to RainbowDataRouter. Callbacks fill the
 * in-memory lists and report to the view, which clears the flag on API results but not on cached
 * ones. Tab lists always get the three fixed tabs put back in front, and then lose any server tab
 * that duplicates the current fence AOI.
 */
package com.alibaba.android.luffy.biz.home.feed.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.biz.effectcamera.event.PostPublishEvent;
import com.alibaba.android.luffy.biz.home.aoilabel.AoiLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedPresenter3 extends FeedPresenter {
    /**
     * Tab order that every index-based method relies on; the fixed tabs take indices 0 to 2
     * whenever addFixedAoiTabs has run.
     */
    private List<AoiIndexBean> aoiTabs = new ArrayList<>();
    private List<FeedPostBean> friendFeeds = new ArrayList<>();
    private List<FeedPostBean> mixFeeds = new ArrayList<>();
    /**
     * Posts keyed by AOI id for tabs 2 and above, created lazily by getAoiFeeds. The lists are
     * live: callbacks mutate them and the view receives the same instances.
     */
    private HashMap<String, List<FeedPostBean>> aoiFeedsMap = new HashMap<>();
    /**
     * One busy flag per tab index, so a refresh on one tab does not block another tab.
     */
    private HashMap<Integer, AtomicBoolean> loadingFlags = new HashMap<>();

    private AoiFeedView aoiFeedView;

    public FeedPresenter3(@NonNull AoiFeedView feedView) {
        super(feedView);
        this.aoiFeedView = feedView;
    }

    /**
     * Reads the router's persisted copy rather than the in-memory lists; negative or out-of-range
     * indices yield null.
     */
    public List<FeedPostBean> getDiskCachedFeeds(int tabIndex) {
        List<FeedPostBean> diskCached = null;
        switch (tabIndex) {
            case 0:
                diskCached = RainbowDataRouter.getCachedFriendFeeds();
                break;

            case 1:
                diskCached = RainbowDataRouter.getCachedMixFeeds();
                break;

            default:
                if (tabIndex > 0 && tabIndex < aoiTabs.size()) {
                    diskCached = RainbowDataRouter.getCachedAoiFeeds(aoiTabs.get(tabIndex).getAoiId());
                }
                break;
        }

        return diskCached;
    }

    /**
     * Returns the live list the callbacks write into, so callers see later pages appended to it.
     * An AOI tab that has never loaded gets a new empty list here.
     */
    public List<FeedPostBean> getMemoryCachedFeeds(int tabIndex) {
        List<FeedPostBean> memoryCached = null;
        switch (tabIndex) {
            case 0:
                memoryCached = friendFeeds;
                break;

            case 1:
                memoryCached = mixFeeds;
                break;

            default:
                if (tabIndex > 0 && tabIndex < aoiTabs.size()) {
                    memoryCached = getAoiFeeds(aoiTabs.get(tabIndex).getAoiId());
                }
                break;
        }

        return memoryCached;
    }

    /**
     * Starts at 2, so the friends and all tabs never match. The fence tab and server tabs can
     * match; an empty id or a missing AOI gives -1.
     */
    public int getAoiIndex(String aoiId) {
        if (TextUtils.isEmpty(aoiId)) {
            return -1;
        }

        for (int i = 2; i < aoiTabs.size(); i++) {
            if (aoiId.equals(aoiTabs.get(i).getAoiId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Unlike getAoiIndex this scans from 0, so it can also match a fixed tab that shares the id.
     */
    public int getAoiCurrentPosition(@NonNull AoiLabelBean aoi) {
        if (aoi.getAoiId() == null) {
            return -1;
        }

        for (int i = 0; i < aoiTabs.size(); i++) {
            AoiIndexBean item = aoiTabs.get(i);
            if (aoi.getAoiId().equals(item.getAoiId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The fixed tabs are prepended after the copy, so the caller's list should hold only AOI tabs.
     */
    public void setAoiTabs(List<AoiIndexBean> aoiTabs) {
        this.aoiTabs.clear();
        if (aoiTabs != null) {
            this.aoiTabs.addAll(aoiTabs);
        }
        addFixedAoiTabs();
        notifyAoiTabsRefreshed("200");
    }

    /**
     * getAndSet makes a second call return early until the first API result clears the flag;
     * cached results do not clear it.
     */
    public void refreshFeed(int tabIndex) {
        if (getLoadingFlag(tabIndex).getAndSet(true)) {
            return;
        }

        switch (tabIndex) {
            case 0:
                refreshFriendFeeds();
                break;

            case 1:
                refreshMixFeeds();
                break;

            default:
                if (tabIndex > 0 && tabIndex < aoiTabs.size()) {
                    refreshAoiFeeds(tabIndex);
                }
                break;
        }
    }

    public void loadMoreFeed(int tabIndex) {
        if (getLoadingFlag(tabIndex).getAndSet(true)) {
            return;
        }

        switch (tabIndex) {
            case 0:
                loadFriendFeeds();
                break;

            case 1:
                loadMoreMixFeeds();
                break;

            default:
                if (tabIndex > 0 && tabIndex < aoiTabs.size()) {
                    loadAoiFeeds(tabIndex);
                }
                break;
        }
    }

    @Override
    protected void onLocationResult(boolean isCache, int errorCode, String errorMsg) {
        super.onLocationResult(isCache, errorCode, errorMsg);

        if (isCache) {
            syncCurrentAoi();
        }
    }

    @Override
    public void refreshData() {
        // Only the mixed tab's posts are refreshed here; other tabs load when asked by index.
        refreshAoiTabs();
        refreshFeed(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onPublishStateEvent(PostPublishEvent event) {
        if (!event.success || event.post == null) {
            return;
        }

        FeedPostBean feedPostBean = new FeedPostBean();
        feedPostBean.setCommentAndScore(new CommentAndScoreModel());
        feedPostBean.setPost(event.post);
        String visibility = event.request.getPostVisibility();
        String aoiId = event.post.getAoiId();

        if ("a".equals(visibility)) {
            // A position of 1 targets the mix list and a larger one targets that AOI's list. -1
            // (unknown AOI) adds the post nowhere.
            int aoiPosition = getAoiIndex(aoiId);
            if (aoiPosition == 1) {
                mixFeeds.add(0, feedPostBean);
                aoiFeedView.onFeedRefreshed(false, 1, "200", mixFeeds);
            } else if (aoiPosition > 0) {
                List<FeedPostBean> aoiFeeds = getAoiFeeds(aoiId);
                aoiFeeds.add(0, feedPostBean);
                aoiFeedView.onFeedRefreshed(false, aoiPosition, "200", aoiFeeds);
            }
        } else if ("f".equals(visibility)) {
            friendFeeds.add(0, feedPostBean);
            aoiFeedView.onFeedRefreshed(false, 0, "200", friendFeeds);
        }
    }

    public void refreshAoiTabs() {
        // Shows the three fixed tabs at once on a first load, so the view has tabs before the
        // network answers.
        if (aoiTabs.isEmpty()) {
            addFixedAoiTabs();
            notifyAoiTabsRefreshed("200");
        }

        RainbowDataRouter.getAoiTabIndex(new RainbowDataRouter.LoadCallback<List<AoiIndexBean>>() {
            @Override
            public void onApiLoaded(String code, List<AoiIndexBean> data) {
                // True lets an empty result fall back to the footprint request once.
                handleAoiTabsResponse(code, data, true);
            }

            @Override
            public void onCacheLoaded(List<AoiIndexBean> data) {
                handleCachedAoiTabs(data);
            }
        });
    }

    @Override
    public boolean updateBadgeStates(BadgeModel data) {
        boolean updated = super.updateBadgeStates(data);
        if (updated) {
            aoiFeedView.onAoiTabUpdated(aoiTabs);
        }

        return updated;
    }

    /**
     * Only the three fixed tabs carry badges here; server AOI tabs always report false.
     */
    public boolean hasBadge(int tabIndex) {
        switch (tabIndex) {
            case 0:
                return friendFeedAoi.hasBadge();

            case 1:
                return allAoi.hasBadge();

            case 2:
                return currentFenceAoi.hasBadge();

            default:
                return false;
        }
    }

    /**
     * Pages backwards from the creation time of the last post held, 20 at a time. An empty list
     * sends 0, which asks for the newest page.
     */
    private void loadFriendFeeds() {
        long gmtCreate = 0;
        if (!friendFeeds.isEmpty()) {
            gmtCreate = friendFeeds.get(friendFeeds.size() - 1).getPost().getGmtCreate();
        }

        RainbowDataRouter.getUserFriendFeeds(gmtCreate, 20, new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
            @Override
            public void onApiLoaded(String code, List<FeedPostBean> data) {
                // On failure the existing list is kept, and the view still gets the code to stop
                // its loading state.
                if ("200".equals(code) && data != null) {
                    friendFeeds.addAll(data);
                }

                onFeedLoadFinished(code, 0, data, friendFeeds);
            }

            @Override
            public void onCacheLoaded(List<FeedPostBean> data) {
            }
        });
    }

    /**
     * Cached results leave the flag set, because the API result for the same request is still
     * pending and must be the one that unlocks the tab.
     */
    private void notifyFeedRefreshed(boolean isCache, int tabIndex, String code, List<FeedPostBean> feedList) {
        if (!isCache) {
            getLoadingFlag(tabIndex).set(false);
        }

        aoiFeedView.onFeedRefreshed(isCache, tabIndex, code, feedList);
    }

    private void onFeedLoadFinished(String code, int tabIndex, List<FeedPostBean> result, List<FeedPostBean> targetList) {
        getLoadingFlag(tabIndex).set(false);
        aoiFeedView.onMoreFeedLoaded(code, tabIndex, result, targetList);
    }

    private void notifyAoiTabsRefreshed(String code) {
        // Deduplication runs before every tab notification, so the view never sees the fence AOI
        // twice.
        removeDuplicateAoiTab();
        aoiFeedView.onAoiTabRefreshed(false, code, aoiTabs);
    }

    /**
     * Handles three cases. Success replaces the tabs. An empty result on the first pass falls back
     * to the footprint request, which comes back with false so it cannot loop. Any other case
     * notifies. Fixed tabs are added only after a replace or when the list is empty; for example,
     * a failure with [friends, all, fence, X] already held keeps those four tabs unchanged, so the
     * fixed tabs are not duplicated.
     */
    private void handleAoiTabsResponse(String code, List<AoiIndexBean> data, boolean fetchFootprint) {
        boolean replaced = false;
        if ("200".equals(code) && data != null) {
            aoiTabs.clear();
            aoiTabs.addAll(data);
            replaced = true;
        }

        if (aoiTabs.isEmpty() && fetchFootprint) {
            fetchAoiFootprint();
        } else {
            if (replaced || aoiTabs.isEmpty()) {
                addFixedAoiTabs();
            }
            notifyAoiTabsRefreshed(code);
        }
    }

    /**
     * A null cache means nothing was stored; the current tabs stay as they are until the API
     * answers.
     */
    private void handleCachedAoiTabs(List<AoiIndexBean> data) {
        if (data != null) {
            aoiTabs.clear();
            aoiTabs.addAll(data);
            addFixedAoiTabs();
            notifyAoiTabsRefreshed("200");
        }
    }

    private void refreshAoiFeeds(final int index) {
        final String aoiId = aoiTabs.get(index).getAoiId();
        // A tab without a valid AOI has no posts to fetch. A null list and a non-cached result are
        // reported, so the busy flag is cleared.
        if (!AMapManager.isValidAoiID(aoiId)) {
            notifyFeedRefreshed(false, index, "200", null);
            return;
        }

        // Cursor 0 requests the highest-ranked page.
        RainbowDataRouter.getAoiPostByRankDesc(aoiId, 0, 20, new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
            @Override
            public void onApiLoaded(String code, List<FeedPostBean> data) {
                List<FeedPostBean> aoiFeeds = getAoiFeeds(aoiId);
                if ("200".equals(code) && data != null) {
                    aoiFeeds.clear();
                    aoiFeeds.addAll(data);
                }

                // The fence badge is cleared only when this refresh was for the fence tab's own
                // AOI.
                if (currentFenceAoi.getAoiId().equals(aoiId) && currentFenceAoi.hasBadge()) {
                    currentFenceAoi.setHasBadge(false);
                    aoiFeedView.onAoiTabUpdated(aoiTabs);
                }

                notifyFeedRefreshed(false, index, code, aoiFeeds);
            }

            @Override
            public void onCacheLoaded(List<FeedPostBean> data) {
                List<FeedPostBean> aoiFeeds = getAoiFeeds(aoiId);
                if (data != null) {
                    aoiFeeds.clear();
                    aoiFeeds.addAll(data);
                    notifyFeedRefreshed(true, index, "200", aoiFeeds);
                }
            }
        });
    }

    private void refreshFriendFeeds() {
        // Cursor 0 always requests the newest page, and a successful result replaces the whole
        // list.
        RainbowDataRouter.getUserFriendFeeds(0, 20, new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
            @Override
            public void onApiLoaded(String code, List<FeedPostBean> data) {
                if ("200".equals(code) && data != null) {
                    friendFeeds.clear();
                    friendFeeds.addAll(data);
                }

                if (friendFeedAoi.hasBadge()) {
                    friendFeedAoi.setHasBadge(false);
                    aoiFeedView.onAoiTabUpdated(aoiTabs);
                }

                notifyFeedRefreshed(false, 0, code, friendFeeds);
            }

            @Override
            public void onCacheLoaded(List<FeedPostBean> data) {
                if (data != null) {
                    friendFeeds.clear();
                    friendFeeds.addAll(data);
                    notifyFeedRefreshed(true, 0, "200", friendFeeds);
                }
            }
        });
    }

    private void refreshMixFeeds() {
        // The inherited current AOI id scopes the refresh, and an empty string is sent when it is
        // invalid. The result is only the fresh part of the feed; history is fetched next.
        RainbowDataRouter.refreshUserMixFeeds(AMapManager.isValidAoiID(aoiId) ? aoiId : "", new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
            @Override
            public void onApiLoaded(String code, List<FeedPostBean> data) {
                // The list is cleared even on failure. With a cursor of 0 the history fetch then
                // runs as a first page and rebuilds the list.
                mixFeeds.clear();

                long gmtCreate = 0;
                if ("200".equals(code) && data != null) {
                    mixFeeds.addAll(data);
                    if (!mixFeeds.isEmpty()) {
                        // The cursor passed on is the last fresh post's id, not a time. A non-zero
                        // value makes the history fetch append after the divider instead of
                        // clearing.
                        gmtCreate = mixFeeds.get(mixFeeds.size() - 1).getPost().getPostId();
                        // marks the boundary between fresh posts and history
                        mixFeeds.add(refreshDividerPost);
                    }
                }

                // Runs in every case, so the busy flag is cleared only by the history result and
                // not here.
                fetchMixFeeds(gmtCreate, true);
            }

            @Override
            public void onCacheLoaded(List<FeedPostBean> data) {
                if (data != null) {
                    mixFeeds.clear();
                    mixFeeds.addAll(data);
                    notifyFeedRefreshed(true, 1, "200", mixFeeds);
                }
            }
        });
    }

    /**
     * Uses the last post's id as cursor, which matches the cursor fetchMixFeeds receives from
     * refreshMixFeeds.
     */
    private void loadMoreMixFeeds() {
        long gmtCreate = 0;
        if (!mixFeeds.isEmpty()) {
            gmtCreate = mixFeeds.get(mixFeeds.size() - 1).getPost().getPostId();
        }

        loadOlderMixFeeds(gmtCreate);
    }

    private void loadOlderMixFeeds(long gmtCreate) {
        fetchMixFeeds(gmtCreate, false);
    }

    private void fetchAoiFootprint() {
        RainbowDataRouter.getAoiFootPrint(new RainbowDataRouter.LoadCallback<List<AoiIndexBean>>() {
            @Override
            public void onApiLoaded(String code, List<AoiIndexBean> data) {
                handleAoiTabsResponse(code, data, false);
            }

            @Override
            public void onCacheLoaded(List<AoiIndexBean> data) {
                handleCachedAoiTabs(data);
            }
        });
    }

    /**
     * Cursor 0 or less means first page, which replaces the list; otherwise history is appended.
     * Only a non-first-page, non-refresh call is treated as load-more; every other combination is
     * reported as a refresh.
     */
    private void fetchMixFeeds(final long gmtCreate, final boolean isRefresh) {
        final boolean isFirstPage = gmtCreate <= 0;
        RainbowDataRouter.getUserMixFeedsHistory(isRefresh, gmtCreate, 20, new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
            @Override
            public void onApiLoaded(String code, List<FeedPostBean> data) {
                int presize = 0;
                if ("200".equals(code) && data != null) {
                    if (isFirstPage) {
                        mixFeeds.clear();
                    }
                    // Measured before adding history, so after a refresh that gave 5 fresh posts
                    // plus the divider (size 6), presize is 5, the fresh count. On a first page
                    // the list was just cleared, so presize is -1, and on failure it stays 0; both
                    // show the empty toast.
                    presize = mixFeeds.size() - 1;
                    mixFeeds.addAll(data);
                }

                if (!isFirstPage && !isRefresh) {
                    onFeedLoadFinished(code, 1, data, mixFeeds);
                    return;
                }

                // A refresh of the all tab clears its badge before the view is told, so the tab
                // strip and the list update together.
                if (allAoi.hasBadge()) {
                    allAoi.setHasBadge(false);
                    aoiFeedView.onAoiTabUpdated(aoiTabs);
                }
                notifyFeedRefreshed(false, 1, code, mixFeeds);

                if (isRefresh) {
                    showRefreshToast(presize);
                }
            }

            @Override
            public void onCacheLoaded(List<FeedPostBean> data) {
                // Cached history is shown only for a first page, because appending it to a partial
                // list would misplace posts.
                if (isFirstPage) {
                    mixFeeds.clear();
                    if (data != null) {
                        mixFeeds.addAll(data);
                    }
                    notifyFeedRefreshed(true, 1, "200", mixFeeds);
                }
            }
        });
    }

    /**
     * The format string receives the count of fresh posts; any count of 0 or below uses the
     * no-new-posts text.
     */
    private void showRefreshToast(int presize) {
        if (presize > 0) {
            aoiFeedView.onToast(Toast.LENGTH_LONG, String.format(RBApplication.getInstance().getString(R.string.feed_refresh_toast), presize));
        } else {
            aoiFeedView.onToast(Toast.LENGTH_LONG, RBApplication.getInstance().getString(R.string.feed_refresh_toast_empty));
        }
    }

    /**
     * Creates the flag on first use, so every tab index starts as not busy.
     */
    private AtomicBoolean getLoadingFlag(int tabIndex) {
        AtomicBoolean flag = loadingFlags.get(tabIndex);
        if (flag == null) {
            flag = new AtomicBoolean(false);
            loadingFlags.put(tabIndex, flag);
        }

        return flag;
    }

    /**
     * AOI feeds page by rank, so the cursor is the last post's rank. It is sent to the same
     * rank-descending request that refreshAoiFeeds calls with 0.
     */
    private void loadAoiFeeds(final int index) {
        String aoiId = aoiTabs.get(index).getAoiId();
        final List<FeedPostBean> aoiFeeds = getAoiFeeds(aoiId);

        long gmtCreate = 0;
        if (!aoiFeeds.isEmpty()) {
            gmtCreate = aoiFeeds.get(aoiFeeds.size() - 1).getPost().getRank();
        }

        RainbowDataRouter.getAoiPostByRankDesc(aoiId, gmtCreate, 20, new RainbowDataRouter.LoadCallback<List<FeedPostBean>>() {
            @Override
            public void onApiLoaded(String code, List<FeedPostBean> data) {
                // The append goes into the live map list captured above, so the view's list grows
                // in place.
                if ("200".equals(code) && data != null) {
                    aoiFeeds.addAll(data);
                }

                onFeedLoadFinished(code, index, data, aoiFeeds);
            }

            @Override
            public void onCacheLoaded(List<FeedPostBean> data) {

            }
        });
    }

    /**
     * The inherited aoiId is the latest located AOI. Tabs are re-sent only when it differs from
     * the fence tab, which also removes a server tab that now duplicates it.
     */
    private void syncCurrentAoi() {
        String fenceAoiId = currentFenceAoi.getAoiId();
        if (!aoiId.equals(fenceAoiId)) {
            currentFenceAoi.setAoiId(aoiId);
            notifyAoiTabsRefreshed("200");
        }
    }

    // fixed tabs in front: friends, all, current fence
    private void addFixedAoiTabs() {
        // Each insert at 0 pushes the earlier ones right, so inserting fence, all, friends gives
        // the order friends, all, fence.
        aoiTabs.add(0, currentFenceAoi);
        aoiTabs.add(0, allAoi);
        aoiTabs.add(0, friendFeedAoi);
    }

    /**
     * Starts at 3 to skip the fixed tabs and removes only the first match. It does nothing when
     * the fence has no valid AOI id.
     */
    private void removeDuplicateAoiTab() {
        if (!AMapManager.isValidAoiID(currentFenceAoi.getAoiId())) {
            return;
        }

        for (int i = 3; i < aoiTabs.size(); i++) {
            AoiIndexBean item = aoiTabs.get(i);
            if (currentFenceAoi.getAoiId().equals(item.getAoiId())) {
                aoiTabs.remove(i);
                break;
            }
        }
    }

    /**
     * The same list is returned for an id on every call, which lets callbacks and the view share
     * it.
     */
    private List<FeedPostBean> getAoiFeeds(String aoiId) {
        List<FeedPostBean> feeds = aoiFeedsMap.get(aoiId);
        if (feeds == null) {
            feeds = new ArrayList<>();
            aoiFeedsMap.put(aoiId, feeds);
        }

        return feeds;
    }

    /**
     * Callbacks the presenter uses to drive the tab strip, the per-tab lists, and toast messages.
     */
    public interface AoiFeedView extends FeedPresenter.FeedView {
        /**
         * The presenter always passes false for isCache here, including for cached tabs.
         */
        void onAoiTabRefreshed(boolean isCache, String code, List<AoiIndexBean> data);
        void onFeedRefreshed(boolean isCache, int index, String code, List<FeedPostBean> feedList);
        /**
         * newlyAdded is the raw page, which can be null on failure; feedList is the full list for
         * the tab.
         */
        void onMoreFeedLoaded(String code, int index, List<FeedPostBean> newlyAdded, List<FeedPostBean> feedList);
        void onAoiTabUpdated(List<AoiIndexBean> data);
        void onToast(int duration, String message);
    }
}
