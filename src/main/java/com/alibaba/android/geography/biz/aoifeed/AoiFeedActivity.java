/*
 * Shows the post feed for one area of interest (AOI) as a scrolling list, with a header that holds
 * the area's name, its lighter, its post count and nearby users. Cached copies of the header, feed
 * and count are replayed from UserDataCache when listeners are set up, with useCache false, so the
 * screen fills before the presenter answers. Presenter callbacks that pass useCache true are
 * compared as JSON or text against the cache and written back only when they differ. Fence users
 * arriving before the lighter are held until it arrives. A target post passed in the intent shows
 * a loading dialog and is scrolled to one second after the feed refreshes.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearSmoothScroller;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.geography.biz.aoifeed.feed.AoiFeedPresenterImpl;
import com.alibaba.android.geography.biz.aoifeed.feed.AoiFeedView2;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.chat.AoiShareMessageBean;
import com.alibaba.android.luffy.biz.chat.ChattingPostBrief;
import com.alibaba.android.luffy.biz.feedadapter.AoiFeedAdapter;
import com.alibaba.android.luffy.biz.feedadapter.PhotoWallAdapter;
import com.alibaba.android.luffy.biz.home.feed.event.IgnoredUserState;
import com.alibaba.android.luffy.biz.home.feed.event.UidBlackState;
import com.alibaba.android.luffy.biz.home.avatar.event.RefreshFeedEvent;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiPoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

@Route(path = "/rainbow/map/aoifeed")
public class AoiFeedActivity extends AoiFeedBaseActivity {
    /**
     * Boolean intent extra; when true, a RefreshFeedEvent is posted as the screen releases its
     * resources.
     */
    public static final String EXTRA_REFRESH_FEED = "extra_refresh_feed";
    /**
     * String intent extra holding a numeric post id to scroll to once the feed arrives.
     */
    public static final String EXTRA_TARGET_POST_ID = "extra_target_post_id";
    private String logTag = "AoiFeedActivity";
    private List<ImageView> titleButtons = new ArrayList<>();
    /**
     * Read from EXTRA_REFRESH_FEED in readIntentExtras and checked in releaseResources.
     */
    private boolean shouldRefreshFeed;
    private AoiFeedPresenterImpl presenter;
    /**
     * Set only by onAoiLighterCompleted; until it is non-null, fence users are kept in
     * pendingFenceUsers instead of being shown.
     */
    private AoiPoiFeedHeadBean lighterBean;
    /**
     * Positive post id taken from the intent, or -1 when the extra is missing or not all digits;
     * only values above zero trigger the loading dialog and the delayed scroll.
     */
    private long targetPostId;
    /**
     * Copy of the posts most recently delivered by refreshFeed plus every later page;
     * updateHeaderVisibility reads its size to choose between the header and the empty state.
     */
    private List<FeedPostBean> feedPosts = new ArrayList<>();
    /**
     * True while a fence user list is waiting for the lighter bean; cleared as soon as that list
     * is shown.
     */
    private boolean hasPendingFenceUsers = false;
    private List<AoiMeetHomeUserBean> pendingFenceUsers;

    /**
     * Post count, sender count and cover picture from the last refreshPostCount call, kept so the
     * share button can fill in its message.
     */
    private int aoiPostCount;

    private int aoiSenderCount;

    private String aoiCoverPic;

    private LoadingDialog loadingDialog;

    /**
     * Receives presenter results; each callback updates the header view, the adapter and, for
     * useCache calls, the persisted copy keyed by aoiId.
     */
    private AoiFeedView2 aoiFeedListener = new AoiFeedView2() {

        @Override
        public void addFeed(List<FeedPostBean> feedList) {
            if (feedAdapter != null) {
                feedAdapter.setLoadingMore(false);
                if (feedList == null || feedList.size() == 0) {
                    feedAdapter.setLoadMoreFinished(true);
                }
                feedAdapter.increment(feedList);
            }
            if (feedList != null) {
                // extraState keeps a running count of posts shown, reset or set by refreshFeed and
                // increased here by each page size.
                extraState += feedList.size();
            }
            //这里还需要添加 数据
            if (feedList != null) {
                feedPosts.addAll(feedList);
            }

        }

        @Override
        public void onAoiFirstPost(PostModel postModel) {
            // Fills the lighter fields from the area's first post; it is reached when a fresh
            // lighter bean lacks a name or avatar.
            if (lighterBean != null && postModel != null) {
                lighterBean.setLighterAvatar(postModel.getSenderAvatar());
                lighterBean.setLighterName(postModel.getSenderName());
                lighterBean.setLighterUid(postModel.getSenderId());
                lighterBean.setLightTime(postModel.getGmtCreate());
                aoiNameView.setAoiLighterBean(lighterBean);
            }
        }

        @Override
        public void onAoiHotPost(List<PostModel> postModels) {
            aoiNameView.setAoiHotPostList(postModels);
            if (recyclerView == null) {
                return;
            }
            // One-shot listener: on the first scroll change after hot posts arrive it removes
            // itself, stops the fling, and posts a jump back to the top so the new header content
            // stays in view.
            recyclerView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                @Override
                public void onScrollChanged() {
                    LogUtils.i("onAoiHotPost", "onScrollChanged");
                    recyclerView.getViewTreeObserver().removeOnScrollChangedListener(this);
                    recyclerView.stopScroll();
                    // Posted so the jump runs after the current scroll pass; stopScroll is called
                    // again because a fling may have resumed meanwhile.
                    recyclerView.post(new Runnable() {

                        @Override
                        public void run() {
                            recyclerView.stopScroll();
                            recyclerView.scrollToPosition(0);
                        }
                    });
                }
            });
        }

        @Override
        public void onAoiHasFollowResponse(String aoiId, boolean hasFollow) {
            // A false answer means the area is not followed, so the screen shows a hint and
            // closes; otherwise the full refresh starts.
            if (!hasFollow){
                ToastUtils.show(AoiFeedActivity.this,R.string.unfollow_aoi_hint, Toast.LENGTH_LONG);
                finish();
            } else {
                refreshFeeds();
            }
        }

        @Override
        public void onAoiLighterCompleted(AoiPoiFeedHeadBean aoiPoiFeedHeadBean, boolean useCache) {
            if (aoiPoiFeedHeadBean == null) {
                return;
            }
            lighterBean = aoiPoiFeedHeadBean;

            // Fence users that arrived before any lighter bean are flushed now, because
            // showFenceUsers reads lighterBean's uid.
            if (hasPendingFenceUsers) {
                hasPendingFenceUsers = false;
                showFenceUsers(pendingFenceUsers);
            }

            if (useCache) {
                // The cache key is "aoi_lighter" followed by aoiId with no separator;
                // initListeners reads the same key back.
                String oldLightBeanStr = UserDataCache.getValue("aoi_lighter" + aoiId);

                String newLightBeanStr = JSON.toJSONString(aoiPoiFeedHeadBean);
                if (!newLightBeanStr.equals(oldLightBeanStr)) {
                    UserDataCache.saveOrUpdate("aoi_lighter" + aoiId, newLightBeanStr);
                }

                // A lighter with no name or avatar is completed from the first post through
                // onAoiFirstPost.
                if (TextUtils.isEmpty(aoiPoiFeedHeadBean.getLighterName()) || TextUtils.isEmpty(
                        aoiPoiFeedHeadBean.getLighterAvatar())) {
                    presenter.queryFirstPost();
                }
            }

            aoiNameView.setAoiLighterBean(aoiPoiFeedHeadBean);
            recyclerView.scrollToPosition(0);
        }

        @Override
        public void refreshFeed(List<FeedPostBean> list, boolean useCache) {
            LogUtils.i(logTag,
                    "refreshFeed " + list + ", " + (list == null ? 0 : list.size()) + ", " + useCache);
            // The local list is replaced, not appended, so feedPosts matches the adapter after a
            // refresh.
            feedPosts.clear();
            if (list != null) {
                feedPosts.addAll(list);
            }

            if (useCache) {
                // Header visibility and the loading flag change only for presenter results; the
                // cached replay at startup leaves the adapter in its loading state.
                updateHeaderVisibility();
            }

            if (useCache && feedAdapter != null) {
                feedAdapter.setLoading(false);
            }

            String newFeedList = JSON.toJSONString(list);
            String oldFeedList = UserDataCache.getValue("aoi_feed_list_" + aoiId);

            // An empty or null list shows the dark title and resets extraState; otherwise
            // extraState starts at the list size, for example 20 posts give 20.
            if (list == null || list.size() == 0) {
                showTitleDark();
                extraState = 0;
            } else {
                showTitleLight();
                extraState = list.size();
            }

            // The adapter is reloaded when the new list's JSON differs from the cached JSON, or
            // when it holds three items or fewer, so a nearly empty adapter is always refilled
            // even if the data matches the cache. The cache write still happens only for useCache
            // calls.
            boolean needRefresh = !newFeedList.equals(oldFeedList) || feedAdapter.getItemCount() <= 3;
            if (needRefresh) {
                feedAdapter.refreshList(list);
                if (useCache) {
                    UserDataCache.saveOrUpdate("aoi_feed_list_" + aoiId, newFeedList);
                }
            }
            //处理要跳转的
            if (targetPostId > 0) {
                // Runs one second after the refresh so the list has laid out its rows; the dialog
                // shown in initData is closed before scrolling. Every refresh repeats this while
                // targetPostId stays positive.
                recyclerView.postDelayed(() -> {
                    loadingDialog.cancel();
                    smoothScrollLayerToTop();
                    scrollToPostById(targetPostId);
                }, 1000);
            }
        }

        @Override
        public void refreshFenceMeet(List<AoiMeetHomeUserBean> aoiMeetHomeUserBeans, boolean useCache) {
            // Fence users need the lighter's uid to filter, so they wait in pendingFenceUsers
            // until onAoiLighterCompleted sets lighterBean.
            if (lighterBean == null) {
                pendingFenceUsers = aoiMeetHomeUserBeans;
                hasPendingFenceUsers = true;
                return;
            }
            showFenceUsers(aoiMeetHomeUserBeans);
        }

        private void showFenceUsers(List<AoiMeetHomeUserBean> aoiMeetHomeUserBeans) {
            // 只有点亮者一人时清空
            if (null != aoiMeetHomeUserBeans && aoiMeetHomeUserBeans.size() == 1) {
                if (String.valueOf(lighterBean.getLighterUid()).equals(aoiMeetHomeUserBeans.get(0).getReferId())) {
                    aoiMeetHomeUserBeans.clear();
                }
            }
            aoiNameView.refreshDataToViewHolder(aoiMeetHomeUserBeans);
        }

        @Override
        public void refreshPostCount(int postCount, int senderCount, String coverPic, boolean useCache) {
            aoiPostCount = postCount;
            aoiSenderCount = senderCount;
            aoiCoverPic = coverPic;

            // The third argument is always 0 here.
            aoiNameView.refreshPostCount(aoiPostCount, aoiSenderCount, 0);

            if (useCache) {
                String oldCount = UserDataCache.getValue("aoi_feed_count_" + aoiId);
                // Values are stored as text; a null cached value or a different count, for example
                // "12" against 15, triggers a write of "15".
                if (oldCount == null || !oldCount.equals(Integer.toString(postCount))) {
                    UserDataCache.saveOrUpdate("aoi_feed_count_" + aoiId, Integer.toString(postCount));
                }

                String oldCover = UserDataCache.getValue("aoi_feed_cover_" + aoiId);
                if (oldCover == null || !oldCover.equals(coverPic)) {
                    UserDataCache.saveOrUpdate("aoi_feed_cover_" + aoiId, coverPic);
                }
            }
        }

        @Override
        public void dismissLoad() {

        }

        @Override
        public void showLoading() {

        }

        @Override
        public void refreshTitle(String name, boolean feed) {
            // An empty name leaves the current title and header info untouched.
            if (TextUtils.isEmpty(name)) {
                return;
            }

            titleView.setText(name);
            if (aoiNameView != null) {
                aoiNameView.setGeographyInfo(aoiId, aoiName, name);
            }
        }
    };

    private View.OnClickListener sortClickListener = (view) -> {
        // Each color pair puts the first value on the option that equals the current requestType:
        // 0 is the positive order, 1 the reverse order and 2 the rank order.
        new AoiFeedDialog.Builder(AoiFeedActivity.this).setColorPositive(
                (requestType == 0) ? -14091621
                        : -13750221)
                .setColorReverse(
                        (requestType == 1) ? -14091621
                                : -13750221)
                .setColorRank((requestType == 2) ? -14091621
                        : -13750221)
                .setRankListener((dialog, which) -> {
                    updateRequestType(2);
                })
                .setPositiveListener((dialog, which) -> {
                    updateRequestType(0);
                })
                .setReverseListener((dialog, which) -> {
                    updateRequestType(1);
                })
                .create().show();

    };

    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Builds the share message from the area fields and the last counts and cover received
            // by refreshPostCount.
            AoiShareMessageBean aoiShareMessageBean = new AoiShareMessageBean();
            aoiShareMessageBean.setAoiId(aoiId);
            aoiShareMessageBean.setAoiName(aoiName);
            aoiShareMessageBean.setAoiCity(aoiCity);
            aoiShareMessageBean.setAoiPostCount(aoiPostCount);
            aoiShareMessageBean.setSenderCount(aoiSenderCount);
            aoiShareMessageBean.setAoiPic(aoiCoverPic);

            List<FeedPostBean> tempFeedPosts = feedAdapter == null ? null : feedAdapter.getList();
            if (tempFeedPosts != null && !tempFeedPosts.isEmpty()) {
                final int imgCount = 3;
                List<ChattingPostBrief> feedPostBriefs = new ArrayList<>();
                // Walks the adapter list until three briefs are collected; posts with an empty
                // preview URL are skipped, so a list of five where the second has no cover yields
                // posts one, three and four.
                for (int i = 0; i < tempFeedPosts.size() && feedPostBriefs.size() < imgCount; i++) {
                    FeedPostBean feedPostBean = tempFeedPosts.get(i);
                    ChattingPostBrief brief = new ChattingPostBrief();
                    brief.setOtherContentType(feedPostBean.getType());
                    String coverUrl = PostContentDetail.getPreviewUrl(feedPostBean.getPost().getPostDetail());
                    if (!TextUtils.isEmpty(coverUrl)) {
                        brief.setCoverURL(coverUrl);
                        feedPostBriefs.add(brief);
                    }
                }
                aoiShareMessageBean.setPostList(JSON.toJSONString(feedPostBriefs));
            }
            PublishRequest.PublishRequestBuilder builder = new PublishRequest.PublishRequestBuilder();
            builder.setSendType(1);
            builder.setResourceType(2);
            builder.setForwardAoiBean(aoiShareMessageBean);
            // Opens the send editor with request code 256 and the built publish request.
            RBActivityLauncherUtils.enterSendEditActivity(AoiFeedActivity.this, 256,
                    builder.build());
        }
    };

    @Override
    protected boolean isDraggable() {
        return true;
    }

    private void readIntentExtras() {
        Intent data = getIntent();
        shouldRefreshFeed = data.getBooleanExtra(EXTRA_REFRESH_FEED, false);
        //尝试获取postId，判断是否存在，如果存着就现在loading，并滚动到指定的post
        String postId = data.getStringExtra(EXTRA_TARGET_POST_ID);
        // Only an all-digit string is parsed: "123" gives 123, while a null, empty or "12a" value
        // gives -1.
        if (!TextUtils.isEmpty(postId) && TextUtils.isDigitsOnly(postId)) {
            targetPostId = Long.parseLong(postId);
        } else {
            targetPostId = -1;
        }
        // The sort order comes from the "refreshType" extra, defaulting to 0.
        requestType = data.getIntExtra("refreshType", 0);
    }

    @Override
    protected void initListeners() {
        //处理缓存
        String lighterBean = UserDataCache.getValue("aoi_lighter" + aoiId);
        if (!TextUtils.isEmpty(lighterBean)) {
            AoiPoiFeedHeadBean cachedLighterBean = JSON.parseObject(lighterBean, AoiPoiFeedHeadBean.class);
            aoiFeedListener.onAoiLighterCompleted(cachedLighterBean, false);
        }

        String feedList = UserDataCache.getValue("aoi_feed_list_" + aoiId);
        if (!TextUtils.isEmpty(feedList)) {
            List<FeedPostBean> cachedFeedList = JSON.parseObject(feedList, new TypeReference<List<FeedPostBean>>() {
            });
            aoiFeedListener.refreshFeed(cachedFeedList, false);
        }

        String postCount = UserDataCache.getValue("aoi_feed_count_" + aoiId);
        String postCover = UserDataCache.getValue("aoi_feed_cover_" + aoiId);
        // The count callback runs when either a count or a feed was cached; with no cached count
        // it shows 0, and the sender count is always 0 from cache.
        if (!TextUtils.isEmpty(postCount) || !TextUtils.isEmpty(feedList)) {
            int cachedPostCount = 0;
            if (!TextUtils.isEmpty(postCount)) {
                cachedPostCount = Integer.parseInt(postCount);
            }

            aoiFeedListener.refreshPostCount(cachedPostCount, 0, postCover, false);
        }
    }

    @Override
    protected void initData() {
        presenter = new AoiFeedPresenterImpl(aoiId);
        presenter.setAoiFeedView(aoiFeedListener);
        aoiNameView.setGeographyInfo(aoiId, aoiName, aoiTitle);
        readIntentExtras();

        loadingDialog = new LoadingDialog.Builder(this).Build();
        if (targetPostId > 0) {
            loadingDialog.show();
        }
    }

    @Override
    protected void refreshFeeds() {
        if (presenter != null) {
            presenter.refreshData(requestType);
            presenter.requestAoiPoiHead();
            presenter.requestFenceMeet(this.aoiId);
            // Hot posts are queried only for an area other than the one AMapManager currently
            // reports.
            if(!TextUtils.isEmpty(this.aoiId) && !this.aoiId.equals(AMapManager.getInstance().getAoiID())){
                presenter.queryAoiHotPost();
            }

            if (feedAdapter != null) {
                feedAdapter.setLoading(true);
            }
        }

    }

    @Override
    protected void loadInitialData() {
        if (feedAdapter != null) {
            feedAdapter.setFrom(logTag);
        }
    }

    @Override
    protected void scrollToPostById(long postId) {

        // The adapter maps the post id to its row index, and the list jumps there without
        // animation.
        int adapterIndex = feedAdapter.indexInAdapter(postId);

        recyclerView.scrollToPosition(adapterIndex);

    }

    @Override
    protected void releaseResources() {
        presenter.cancel();
        aoiNameView.onDestroy();
        // When the screen was opened with EXTRA_REFRESH_FEED, a RefreshFeedEvent is posted on
        // release.
        if (shouldRefreshFeed) {
            EventBus.getDefault().post(new RefreshFeedEvent());
        }
    }

    private void updateHeaderVisibility() {
        // Visibility is INVISIBLE rather than GONE, so the title buttons keep their layout space
        // while the feed is empty.
        int visible = feedPosts.size() == 0 ? View.INVISIBLE : View.VISIBLE;
        if (feedPosts.size() == 0) {
            // With no posts, the header holder is removed and the empty state is shown in its
            // place.
            feedAdapter.setHeadViewHolder(null);
            showEmptyState();
        } else {
            feedAdapter.setHeadViewHolder(aoiNameView);
        }
        for (int i = 0; i < titleButtons.size(); i++) {
            ImageView button = titleButtons.get(i);
            button.setVisibility(visible);
        }
        setTitleButtonsVisibility(visible);
        feedAdapter.notifyDataSetChanged();
    }

    /**
     * Blocking or ignoring a user reloads the feed so that user's posts go away; events arriving
     * before initData are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackListEvent(UidBlackState event) {
        if (presenter == null) {
            return;
        }
        refreshFeeds();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSheildListEvent(IgnoredUserState event) {
        if (presenter == null) {
            return;
        }
        refreshFeeds();
    }

    @Override
    protected void loadMoreFeeds(int position) {
        // Acts only when the last row is bound, for example position 20 of 21 items. A single row
        // means the list holds nothing but one entry, so a full refresh is done instead of paging.
        if (position + 1 == feedAdapter.getItemCount()) {
            if (feedAdapter.getItemCount() == 1) {
                refreshFeeds();
            } else {
                List<FeedPostBean> loadedFeeds = feedAdapter.getList();
                long lastTime = 0;
                // The paging cursor is the last post's rank when sorted by rank (type 2),
                // otherwise its creation time; it stays 0 when the list or the last post is
                // missing.
                if (requestType == 2) {
                    if (loadedFeeds != null && loadedFeeds.size() != 0) {
                        PostModel lastPost = loadedFeeds.get(loadedFeeds.size() - 1).getPost();
                        if (lastPost != null) {
                            lastTime = lastPost.getRank();
                        }
                    }
                } else {
                    if (loadedFeeds != null && loadedFeeds.size() != 0) {
                        PostModel lastPost = loadedFeeds.get(loadedFeeds.size() - 1).getPost();
                        if (lastPost != null) {
                            lastTime = lastPost.getGmtCreate();
                        }
                    }
                }
                if (feedAdapter != null) {
                    feedAdapter.setLoadingMore(true);
                }
                presenter.loadMoreFeed(lastTime);
            }
        }
    }

    @Override
    protected void addNavigateButton(ViewGroup navLayout) {
        // The base buttons are added first; the share and sort buttons then go to their right.
        super.addNavigateButton(navLayout);
        if (navLayout == null) {
            return;
        }

        // Both icons are 24dp squares, with right margins of 18dp for sort and 12dp for share.
        int buttonSize = SystemUtils.dp2px(this, 24.0F);
        ImageView sortButton = new ImageView(this);
        LinearLayout.LayoutParams sortButtonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        sortButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        sortButtonParams.rightMargin = SystemUtils.dp2px(this, 18.0F);
        sortButton.setLayoutParams(sortButtonParams);
        sortButton.setImageResource(R.drawable.ico_feed_sort);
        sortButton.setOnClickListener(sortClickListener);

        ImageView shareButton = new ImageView(this);
        LinearLayout.LayoutParams shareButtonParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        shareButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        shareButtonParams.rightMargin = SystemUtils.dp2px(this, 12.0F);
        shareButton.setLayoutParams(shareButtonParams);
        shareButton.setImageResource(R.drawable.icon_share);
        shareButton.setOnClickListener(shareClickListener);

        // The stored buttons are the ones updateHeaderVisibility hides and getTintableImages
        // returns for tinting.
        titleButtons.add(shareButton);
        titleButtons.add(sortButton);
        navLayout.addView(shareButton);
        navLayout.addView(sortButton);
    }

    @Override
    protected List<ImageView> getTintableImages() {
        return titleButtons;
    }

    @Override
    protected PhotoWallAdapter createHeadViewHolder() {
        // The same aoiNameView object serves as the list header.
        return aoiNameView;
    }

    // Snaps the target view to the start of the list
    public class FeedSmoothScroller extends LinearSmoothScroller {

        public FeedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            // -1 equals LinearSmoothScroller.SNAP_TO_START, on both axes.
            return -1;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return -1;
        }
    }
}
