/*
 * Shows one live session's posts as a vertical feed with a header row, and a title bar that fades
 * in as that header scrolls away. onCreate reads the sender, live and post ids from the intent,
 * builds the views, then asks LiveFeedCommands for a refresh. Results come back as flux actions
 * through interceptAction, which hands them to liveFeedCallback to fill the adapter, the header
 * and the title. Reaching the last row, or paging in the post detail viewer, requests the next
 * page until an empty page marks loading finished. The share button packs the loaded posts into a
 * LiveFeedShareBean and opens the send editor.
 */
package com.alibaba.android.luffy.biz.livefeed;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFeedsActivity;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.biz.chat.ChattingPostBrief;
import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.biz.home.feed.view.LinearDividerDecoration;
import com.alibaba.android.luffy.biz.home.view.FeedLiveModeLayout;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.tools.ColorUtils;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.v2.action2.LiveFeedActionHandler;
import com.alibaba.android.luffy.v2.command.LiveFeedCommands;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.luffy.widget.LikeImageView;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.annotation.PageTrack;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播的明细页
 */
@PageTrack
@Route(path = "/rainbow/home/livefeed")
public class LiveFeedActivity extends BaseFeedsActivity implements FeedListener {

    public static final String TAG = "LiveFeedActivity";
    public static final String SENDER_ID_EXTRA = "senderId";
    public static final String LIVE_ID_EXTRA = "liveId";
    public static final String POST_ID_EXTRA = "postId";
    public static final String LIVE_AOI_NAME_EXTRA = "liveAoiName";
    //直播帖子详情
    public static final String LIVE_ANCHOR_POST_MODEL_EXTRA = "live_anchor_post_model";
    private RecyclerView feedRecyclerView;
    private FeedRecycleViewAdapter feedAdapter;
    private SmartRefreshLayout refreshLayout;
    private LinearLayoutManager layoutManager;
    private LiveFeedHeadAdapter headViewHolder;
    private View emptyView;
    private ViewGroup rootView;
    private ImageView backButton, shareButton;
    private FrameLayout titleLayout;

    private TextView aoiNameView;

    /**
     * 当前帖子数
     */
    private int feedCount;
    private View titleBackgroundView, headMaskView;
    /**
     * Drives both the title fading and paging. The fade only runs once at least one post is
     * loaded, because with no posts the empty state owns the title style.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            LogUtils.i(TAG, "onScrolled " + dx + ", dy " + dy);
            if (feedCount > 0) {
                updateTitleOnScroll();
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LogUtils.i(TAG, "onScrollStateChanged " + newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (feedCount > 0) {
                    updateTitleOnScroll();
                }
            }
            // The adapter gets every state change, not only idle, so it can react to scrolling in
            // its own way.
            feedAdapter.onScrollStateChanged(newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Paging is only considered when the list comes to rest on the very last adapter
                // row and an empty page has not yet ended loading.
                if (!feedAdapter.isLoadMoreFinished() && lastVisibleItemPosition == (feedAdapter.getItemCount() - 1)) {
                    loadMoreIfNeeded(lastVisibleItemPosition);
                }
            }
        }
    };
    /**
     * Consumes anchorPostModel, setting it to null before any check, so the scroll to the
     * launching post happens on the first refresh only. Later pull-to-refresh calls leave the
     * position alone. The match is by post id, and the target position is i + 1 because the
     * adapter has a head view holder ahead of the posts.
     */
    private void scrollToPostIfPresent(List<FeedPostBean> list) {
        PostModel pendingScrollTo = anchorPostModel;
        anchorPostModel = null;
        if (pendingScrollTo == null) {
            return;
        }

        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); ++i) {
            if (pendingScrollTo.getPostId() == list.get(i).getPostId()) {
                feedRecyclerView.smoothScrollToPosition(i + 1);
                break;
            }
        }
    }

    /**
     * Linear search by post id over the raw post list, not adapter positions; returns -1 for a
     * null list or an id that is not present.
     */
    private int indexOfPost(List<FeedPostBean> list, long postId) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            FeedPostBean obj = list.get(i);
            if (obj.getPostId() == postId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Pixel sizes read once in onCreate; they feed refreshTopBarHeight and the fade ratio in
     * updateTitleAlpha.
     */
    private int statusBarHeight;
    private int topBarHeight;
    private int headHeight;
    /**
     * While the first adapter row is still visible, the title alpha follows that row's Y. After it
     * scrolls out, the opaque style is applied once, guarded by isTitleTransparent, rather than on
     * every scroll event.
     */
    private void updateTitleOnScroll() {

        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            updateTitleAlpha(layoutManager.getChildAt(0).getY());
            isTitleTransparent = true;
        } else {
            if (isTitleTransparent) {
                isTitleTransparent = false;
                resetTitleStyle();
            }
        }
    }

    /**
     * True while the fade is driving the title; lets updateTitleOnScroll reset the style only on
     * the transition away from the first row.
     */
    private boolean isTitleTransparent = false;

    private List<Store> itemModels;

    private View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.alf_title_back:
                onBackPressed();
                break;
            case R.id.alf_title_share:
                sharePosts();
                break;
        }
    };

    private LiveFeedCallback liveFeedCallback = new LiveFeedCallback() {
        @Override
        public void refreshLiveFeed(List<FeedPostBean> list) {
            // The list is replaced before the anchor scroll so the positions searched match what
            // the adapter now holds.
            feedAdapter.refreshList(list);
            scrollToPostIfPresent(list);
            refreshLayout.finishRefresh();
            // Only a non-empty result sets the header, the post count and the title. A null or
            // empty result switches to the empty state and zeroes feedCount, which turns off title
            // fading.
            if (list != null && list.size() > 0) {
                PostModel postModel = list.get(0).getPost();
                headViewHolder.setData(postModel);
                feedCount = list.size();
                showEmptyState(false);
                // The title is left blank unless both the sender name of the first post and the
                // intent's AOI name are present; it replaces the plain AOI name shown by
                // initTitleBar.
                String title = "";
                if (!TextUtils.isEmpty(postModel.getSenderName()) && !TextUtils.isEmpty(aoiName)) {
                    title = RBApplication.getInstance().getResources().getString(R.string.live_feed_title, postModel.getSenderName(), aoiName);
                }
                aoiNameView.setText(title);

                // A postId of 0 (the intent default) means no target. Otherwise every successful
                // refresh scrolls to that post's adapter position.
                if (postId > 0) {
                    scrollToFeedPost(postId);
                }
            } else {
                feedCount = 0;
                showEmptyState(true);
            }
        }

        @Override
        public void refreshLiveData(int scoreCount, int commentCount, long senderId, long liveId) {
            // Kept only for sharePosts, which copies these totals into the share bean.
            LiveFeedActivity.this.scoreCount = scoreCount;
            LiveFeedActivity.this.commentCount = commentCount;
        }

        @Override
        public void loadMoreLiveFeed(List<FeedPostBean> list) {
            // The loading flag is cleared first, even when the page is empty, so the adapter stops
            // showing a loading state in either case.
            feedAdapter.setLoadingMore(false);
            feedAdapter.increment(list);
            if (list != null && list.size() > 0) {
                PostModel postModel = list.get(0).getPost();
                // The header is re-filled from the first post of the newly appended page, not the
                // first post of the whole list.
                headViewHolder.setData(postModel);
                feedCount += list.size();
            } else {
                // An empty or null page ends paging for both the feed list and the post detail
                // viewer. isLoadMoreFinished on the adapter then blocks further requests from the
                // scroll listener.
                feedAdapter.setLoadMoreFinished(true);
                setPostDetailLoadMoreFinished(true);
            }
        }
    };
    /**
     * Score and comment totals from the last refresh, reported by LiveFeedActionHandler; they stay
     * 0 until a refresh arrives.
     */
    private int scoreCount;
    private int commentCount;
    private void scrollToFeedPost(long selectedPostId) {
        int pos = feedAdapter.indexInAdapter(selectedPostId);
        feedRecyclerView.smoothScrollToPosition(pos);
    }

    /**
     * Grows the title bar by the status bar height and pads its content down by the same amount so
     * the icons sit below the status bar. The background and mask views are sized to match so the
     * fade covers the whole bar. For example, a 132 px top bar and a 72 px status bar give a 204
     * px bar with 72 px of top padding.
     */
    private void refreshTopBarHeight() {
        int statusBarHeight = this.statusBarHeight;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
        params.height = topBarHeight + statusBarHeight;
        titleLayout.setLayoutParams(params);
        titleLayout.setPadding(0, statusBarHeight, 0, 0);

        ((ViewGroup.MarginLayoutParams) titleBackgroundView.getLayoutParams()).height = params.height;
        titleBackgroundView.setLayoutParams(titleBackgroundView.getLayoutParams());

        ((ViewGroup.MarginLayoutParams) headMaskView.getLayoutParams()).height = params.height;
        headMaskView.setLayoutParams(headMaskView.getLayoutParams());

    }
    /**
     * Does nothing until at least one post is loaded. The sender, location, cover and post id come
     * from the first post, and the totals come from the last refresh.
     */
    private void sharePosts() {
        List<FeedPostBean> list = feedAdapter.getList();
        if (list == null || list.isEmpty()) {
            return;
        }

        PostModel firstPost = list.get(0).getPost();
        List<ChattingPostBrief> briefList = new ArrayList<>();
        // Collects at most 4 previews. Posts without a preview URL are skipped, so the loop can
        // read past the fourth post to fill the slots; fewer than 4 results if the list runs out.
        for (int i = 0; i < list.size() && briefList.size() < 4; ++i) {
            FeedPostBean post = list.get(i);
            ChattingPostBrief briefBean = new ChattingPostBrief();
            briefBean.setOtherContentType(post.getType());
            String url = PostContentDetail.getPreviewUrl(post.getPost().getPostDetail());
            if (!TextUtils.isEmpty(url)) {
                briefBean.setCoverURL(url);
                briefList.add(briefBean);
            }
        }
        LiveFeedShareBean shareBean = new LiveFeedShareBean();
        String showImg = FeedLiveModeLayout.getShowCoverFromPostDetail(firstPost);
        shareBean.setAoiName(firstPost.getAoiName());
        shareBean.setAoiCity(firstPost.getCity());
        shareBean.setAoiPic(showImg);
        shareBean.setAvatar(firstPost.getSenderAvatar());
        shareBean.setCommentCount(commentCount);
        shareBean.setLiveId(liveId);
        shareBean.setName(firstPost.getSenderName());
        shareBean.setPostId(firstPost.getPostId());
        shareBean.setScoreCount(scoreCount);
        shareBean.setSenderId(senderId);
        // The brief list travels inside the serializable bean as a JSON string rather than as
        // objects.
        shareBean.setPostList(JSON.toJSONString(briefList));

        PublishRequest.PublishRequestBuilder builder = new PublishRequest.PublishRequestBuilder();
        builder.setSendType(1)
                .setResourceType(10).setForwardLiveBean(shareBean);
        RBActivityLauncherUtils.enterSendEditActivity(this, 256, builder.build());
    }


    //直播页的
    private LiveFeedCommands liveFeedModel;
    private long senderId;
    private long liveId;
    private long postId;
    private String aoiName;
    private PostModel anchorPostModel;

    /**
     * Only sends the request. The command object is kept so pull-to-refresh and paging reuse it,
     * and the results arrive later through interceptAction.
     */
    private void loadLiveFeed() {
        liveFeedModel = new LiveFeedCommands();
        liveFeedModel.refreshLiveFeed(Long.toString(senderId), Long.toString(liveId));
    }

    /**
     * Title bar views must exist before the recycler and refresh layout are set up, because those
     * paths end in calls that restyle the title.
     */
    private void initView() {
        initTitleBar();
        initRecyclerView();
        initRefreshLayout();
        rootView = (ViewGroup) findViewById(R.id.lfa_root);
        emptyView = findViewById(R.id.alf_empty);
        attachDetailViewTo(rootView, true, true, true);
    }

    private void initRecyclerView() {
        feedRecyclerView = (RecyclerView) findViewById(R.id.alf_recycleview);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearDividerDecoration linearDividerDecoration = new LinearDividerDecoration(this, 1);
        linearDividerDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.custom_divider));
        // No divider is drawn above the first row, and dividers are inset 15 dp on each side.
        linearDividerDecoration.setFirstLineVisiable(false);
        int margin = SystemUtils.dp2px(this, 15.0F);
        linearDividerDecoration.setLineMargin(margin, 0, margin, 0);
        feedRecyclerView.addItemDecoration(linearDividerDecoration);
        feedRecyclerView.setLayoutManager(layoutManager);
        feedAdapter = new FeedRecycleViewAdapter(getString(R.string.user_geo_feed_empty), false, false, DisplayUtils.dp2px(80.0F));
        // Like animations are hosted by the root layout; onDestroy clears them from that same
        // view.
        feedAdapter.setDynamicLikeContainer((DynamicLikeHost) findViewById(R.id.lfa_root));
        feedAdapter.setShowRetry(false);
        feedAdapter.setFrom("LiveFeedActivity");
        feedAdapter.setFeedActionCallback(this);
        feedRecyclerView.setAdapter(feedAdapter);
        feedAdapter.setAoiClickable(true);
        feedRecyclerView.addOnScrollListener(scrollListener);
        headViewHolder = new LiveFeedHeadAdapter();
        feedAdapter.setHeadViewHolder(headViewHolder);
        feedAdapter.setRecyclerView(feedRecyclerView);
        // Fills the header from the intent's anchor post so it shows content before the first
        // refresh; that field is cleared later by scrollToPostIfPresent.
        headViewHolder.setData(anchorPostModel);
    }

    private void initRefreshLayout() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.alf_swiperefresh);
        // The refresh layout's own load-more is off; paging is driven by the scroll listener and
        // the post detail viewer instead.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(refreshLayout1 -> {
            // The playing video is reset before reloading so it does not keep running against a
            // list that is about to be replaced.
            feedAdapter.resetCurrentVideo();
            liveFeedModel.refreshLiveFeed(Long.toString(senderId), Long.toString(liveId));
        });
    }

    private void initTitleBar() {
        backButton = (ImageView) findViewById(R.id.alf_title_back);
        shareButton = (ImageView) findViewById(R.id.alf_title_share);
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        titleLayout = (FrameLayout) findViewById(R.id.alf_title);
        titleBackgroundView = findViewById(R.id.alf_title_bg);
        headMaskView = findViewById(R.id.alf_head_mask);
        // Icons start white because the title bar begins transparent over the header;
        // resetTitleStyle later switches them to the dark tint.
        setTitleIconColor(Color.WHITE);
        backButton.setColorFilter(Color.WHITE);
        aoiNameView = (TextView) findViewById(R.id.alf_aoi_name);
        aoiNameView.setText(aoiName);
    }


    /**
     * The parameter is a row position, not a count. It only acts when that position is the last
     * adapter row. For example, 11 rows with position 10 gives 10 + 1 == 11, so a page is
     * requested. When the adapter holds a single row, a full refresh is issued instead of
     * load-more.
     */
    private void loadMoreIfNeeded(int totalItemCount) {
        if (totalItemCount + 1 == feedAdapter.getItemCount()) {
            if (feedAdapter.getItemCount() == 1) {
                liveFeedModel.refreshLiveFeed(Long.toString(senderId), Long.toString(liveId));
            } else {
                liveFeedModel.loadMoreLiveFeed(Long.toString(senderId), Long.toString(liveId));
                if (feedAdapter != null) {
                    //设置加载更多
                    feedAdapter.setLoadingMore(true);
                }
            }
        }
    }

    @Override
    public boolean isLoadMoreFinished() {
        return false;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Missing ids default to 0. A postId of 0 disables the scroll-to-post step, while aoiName
        // and anchorPostModel may be null.
        senderId = intent.getLongExtra(LiveFeedActivity.SENDER_ID_EXTRA, 0);
        liveId = intent.getLongExtra(LiveFeedActivity.LIVE_ID_EXTRA, 0);
        postId = intent.getLongExtra(LiveFeedActivity.POST_ID_EXTRA, 0);
        aoiName = intent.getStringExtra(LiveFeedActivity.LIVE_AOI_NAME_EXTRA);
        anchorPostModel = (PostModel) intent.getSerializableExtra(LiveFeedActivity.LIVE_ANCHOR_POST_MODEL_EXTRA);
    }

    private void setTitleIconColor(int color) {
        backButton.setColorFilter(color);
        shareButton.setColorFilter(color);


    }

    /**
     * The empty state hides the whole refresh layout, forces the opaque title style and hides
     * sharing, since sharePosts has no posts to use.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            resetTitleStyle();
            shareButton.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * y is the first row's top; it goes negative as the header scrolls up. The ratio is clamped at
     * 1. For example, with a 600 px header and y of -150, alpha is 0.25: the bar background and
     * title text are at 0.25, the mask is at 0.75, and the icons get
     * ColorUtils.caculateColor(white, black, 0.25). At alpha 1, or for a positive y, the opaque
     * style is used instead.
     */
    private void updateTitleAlpha(float y) {
        if (y <= 0) {
            float alpha = Math.abs(y / headHeight);
            if (alpha > 1f) {
                alpha = 1f;
            }
            if (alpha < 1f) {
                int color = Color.WHITE;
                // At alpha 0 the icons stay plain white without calling ColorUtils.
                if (alpha != 0) {
                    color = ColorUtils.caculateColor(Color.WHITE, Color.BLACK, alpha);
                }
                backButton.setColorFilter(color);
                setTitleIconColor(color);
                titleBackgroundView.setAlpha(alpha);
                headMaskView.setAlpha(1 - alpha);
                aoiNameView.setAlpha(alpha);
                // Light status bar icons are kept while the header is still showing behind the
                // bar.
                setDarkStatusBarIcon(false);
            } else {
                resetTitleStyle();
            }
        } else {
            resetTitleStyle();
        }
    }

    @Override
    protected boolean interceptAction(BaseAction baseAction, Object data, Store store) {
        // A null action or an empty action name is swallowed by returning true.
        if (baseAction == null || TextUtils.isEmpty(baseAction.getAction())) {// 没Action不处理
            return true;
        }
        LogUtils.i("flux", "onActionDone");
        String action = baseAction.getAction();
        switch (action) {
            case "action_live_feed_refresh":
                // For a refresh, the data is the new post list. The score and comment totals are
                // read straight from the store when it is a LiveFeedActionHandler.
                List<FeedPostBean> list = (List<FeedPostBean>) data;
                liveFeedCallback.refreshLiveFeed(list);
                if (store instanceof LiveFeedActionHandler) {
                    LiveFeedActionHandler handler = (LiveFeedActionHandler) store;
                    liveFeedCallback.refreshLiveData(handler.getScoreCount(), handler.getCommentCount(), senderId, liveId);
                }
                return true;
            case "action_live_feed_load_more":
                list = (List<FeedPostBean>) data;
                liveFeedCallback.loadMoreLiveFeed(list);
                return true;
        }
        // Returns false for any action name other than the two live feed ones.
        return false;
    }

    @Override
    protected List<Store> provideStores() {
        // Created lazily and kept, so repeated calls return the same single LiveFeedActionHandler.
        if (itemModels == null) {
            itemModels = new ArrayList<>();
            itemModels.add(new LiveFeedActionHandler());
        }
        return itemModels;
    }

    @Override
    protected PostActionListener getFeedCallback() {
        // The adapter receives post actions from the base class; it is null until initRecyclerView
        // has run.
        return feedAdapter;
    }

    @Override
    public void notifyFeedsChanged() {
        //notify post detail
        notifyPostDetailChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClockinPlayClicked(View view, FeedPostBean feedPostBean) {
        if (feedPostBean == null) {
            return;
        }
        // Posts without a story detail are ignored, since the story id is needed to open the
        // detail page.
        FeedStoryDetailModel postClockinStoryDetail = feedPostBean.getStoryDetail();
        if (postClockinStoryDetail == null) {
            return;
        }
        RBActivityLauncherUtils.enterPostDetailActivity(this, feedPostBean.getPostId(), postClockinStoryDetail.getStoryId());
    }

    @Override
    public void onCommentClicked(long postId, int tabIndex, String from, String rcmdId) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, tabIndex, from, rcmdId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        statusBarHeight = DisplayUtils.getStatusBarHeight();
        topBarHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        headHeight = getResources().getDimensionPixelSize(R.dimen.live_feed_head_head);
        setDarkStatusBarIcon(false);
        setContentView(R.layout.activity_live_feed);
        readIntentExtras();
        initView();
        loadLiveFeed();
        refreshTopBarHeight();
    }

    @Override
    protected void onDestroy() {
        feedAdapter.destroy();
        LikeImageView.clear((DynamicLikeHost) rootView);
        super.onDestroy();
    }

    @Override
    public void onFeedContentClicked(View view, List<FeedPostBean> contentList,
                                     int currentItemPosition, int currentIndex) {
        // Video is stopped before the full-screen viewer opens.
        feedAdapter.stopCurrentVideo();
        List<FeedPostBean> list = feedAdapter.getList();
        if (list == null || contentList == null || contentList.isEmpty()) {
            return;
        }
        // The viewer opens over the whole adapter list, starting at the clicked post's index. If
        // that post is not found there, it starts at 0.
        long postId = contentList.get(0).getPostId();
        int i = indexOfPost(list, postId);
        showPostDetailView(view, list, i < 0 ? 0 : i, currentIndex, null, true);
    }

    @Override
    public void onFeedRefreshed(int totalCount) {
        //刷新了,更新一下
        notifyPostDetailChanged();
    }

    @Override
    public void onLaunchedFromBackground() {
        // Mute state is reset before the base class handles the return from background.
        feedAdapter.resetMuteState(true);
        super.onLaunchedFromBackground();
    }

    @Override
    public void onMoreFeedLoaded() {
        //刷新一下post detail
        notifyPostDetailChanged();
    }

    @Override
    protected void onPause() {
        feedAdapter.stopCurrentVideo();
        super.onPause();
    }

    @Override
    public void onPostDetailClosed() {
        super.onPostDetailClosed();
        if (feedAdapter != null && feedRecyclerView != null) {
            // Playback resumes 500 ms after the viewer closes, posted on the list view; both null
            // checks matter because this can run before views exist.
            feedRecyclerView.postDelayed(() -> feedAdapter.startCurrentVideo(), 500);
        }
    }

    @Override
    public void onPostDetailLoadMore() {
        // Passes the last row position so the position check in loadMoreIfNeeded always passes.
        // For example, 11 rows pass 10, and 10 + 1 == 11.
        loadMoreIfNeeded(feedAdapter.getItemCount() - 1);
    }

    @Override
    public void onPostDetailPageSelected(int currentItemPosition, int currentIndex, long feedId) {
        // Keeps the list in step with the viewer by jumping, without animation, to the adapter row
        // of the post now shown.
        feedRecyclerView.scrollToPosition(feedAdapter.indexInAdapter(feedId));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onScoreClicked(long postId) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, 3);
    }

    @Override
    public void postInitScreenRotate(RotateConfig rotateConfig) {
        rotateConfig.setRotateEnabled(true);
    }

    /**
     * Opaque title style used after the header scrolls away or when the feed is empty: full
     * background, no mask, dark icon tint and dark status bar icons.
     */
    protected void resetTitleStyle() {
        titleBackgroundView.setAlpha(1);
        headMaskView.setAlpha(0);
        aoiNameView.setAlpha(1);
        backButton.setColorFilter(0xff2e3033);
        setTitleIconColor(0xff2e3033);
        setDarkStatusBarIcon(true);
    }
}
