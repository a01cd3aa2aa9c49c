/*
 * An activity showing a two-column staggered feed of posts similar to one item, chosen by an id
 * from the launch intent, with a post-detail overlay over the same list. onCreate reads the
 * intent, builds the views, creates a SimilarFeedPresenter for that id and asks it for the first
 * page. Results arrive in feedCallback: refreshFeed replaces feedList and addFeed appends to it.
 * Pull-to-refresh, load-more and load-more from the detail view all go back to the presenter, with
 * paging keyed on the rank of the last loaded post. Time on the page is measured from onStart to
 * onPause and reported to analytics with the recommend tag.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.geography.biz.aoifeed.feed.SimilarFeedPresenter;
import com.alibaba.android.geography.biz.aoifeed.feed.SimilarFeedView;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFeedsActivity;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.biz.feedadapter.AoiFeedAdapter;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.view.StaggeredGridItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered under this router path so the page can be opened by path.
 */
@Route(path = "/rainbow/map/similarfeed")
public class SimilarFeedActivity extends BaseFeedsActivity implements FeedListener, View.OnClickListener {

    @Override
    public int getTopBarStyle() {
        return 0;
    }

    /**
     * Intent extra keys read in readIntentArgs. The similar id selects the feed; the tag is only
     * sent with the stay-time analytics event.
     */
    public final static String EXTRA_SIMILAR_ID = "extra_similarId";
    public final static String EXTRA_RECOMMEND_TAG = "extra_recommend_tag";

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    private AoiFeedAdapter feedAdapter;
    private SimilarFeedPresenter presenter;

    /**
     * Every loaded post in order. Its last entry's rank is the paging cursor, and the whole list
     * goes to the detail view after a load-more.
     */
    private List<FeedPostBean> feedList = new ArrayList<>();
    /**
     * Set when a load-more returns nothing and cleared on each refresh; reported through
     * isLoadMoreFinished.
     */
    private boolean loadMoreFinished = false;



    /**
     * Overwritten in readIntentArgs, where a missing extra yields null rather than this empty
     * default.
     */
    private String similarId = "";
    private String recommendTag;
    /**
     * Set in onStart and read in onPause to work out how long the page was shown.
     */
    private long enterTimeMillis = 0;

    /**
     * Must run after readIntentArgs, because the presenter is built with similarId.
     */
    private void bindPresenter() {
        presenter = new SimilarFeedPresenter(similarId);
        presenter.setSimilarFeedView(feedCallback);
    }

    /**
     * With an empty list it asks for the first page again. Otherwise it requests the page after
     * the last post's rank: a last rank of 120 gives loadMoreFeed(120, 0). If that post has no
     * PostModel, the cursor stays 0.
     */
    private void loadFeeds() {
        if (feedList == null || feedList.size() == 0) {
            presenter.refreshData(0);
        } else {
            long lastPostRank = 0;
            if (feedList != null && feedList.size() != 0) {
                FeedPostBean item = feedList.get(feedList.size() - 1);
                PostModel postItem = item.getPost();
                if (postItem != null) {
                    lastPostRank = postItem.getRank();
                }
            }

            presenter.loadMoreFeed(lastPostRank, 0);
        }
    }

    private void readIntentArgs() {
        Intent intent = getIntent();
        similarId = intent.getStringExtra(EXTRA_SIMILAR_ID);
        recommendTag = intent.getStringExtra(EXTRA_RECOMMEND_TAG);
    }

    private void refreshFeeds() {
        if (presenter != null) {
            presenter.refreshData(0);
        }
    }

    private void initView() {
        setTitle(R.string.similar_recommend);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.sf_refresh_layout);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refresh) {
                loadFeeds();
            }

            @Override
            public void onRefresh(RefreshLayout refresh) {
                // Pull-to-refresh always reloads from the first page. The presenter it uses is
                // created after this listener is set, in bindPresenter.
                presenter.refreshData(0);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.sf_recycler_view);
        // Two vertical columns, with 5 dp spacing between items and an extra 15 dp of padding on
        // the first line.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        StaggeredGridItemDecoration offsetDecoration = new StaggeredGridItemDecoration(DisplayUtils.dp2px(5.0f), 0, 2, 0, 0);
        offsetDecoration.setFirstLinePadding(DisplayUtils.dp2px(15.0f));

        recyclerView.addItemDecoration(offsetDecoration);
        feedAdapter = new AoiFeedAdapter(recyclerView);
        feedAdapter.setShowTopic(true);
        feedAdapter.setShowLocation(true);
        feedAdapter.setEmptyView(getString(R.string.user_geo_feed_empty), null, true);
        feedAdapter.setEmptyMargin(DisplayUtils.dp2px(100.0f));
        // The adapter's feed events come back to this activity through the FeedListener methods
        // below.
        feedAdapter.setFeedActionCallback(this);
        recyclerView.setAdapter(feedAdapter);

        // Adds the post-detail overlay used by showPostDetailView to the root content.
        attachDetailViewTo(getRootContent(), true, true, true, true);

        setPostDetailUTPageTag("RecommendationContent");
    }

    @Override
    public boolean isLoadMoreFinished() {
        return loadMoreFinished;
    }

    @Override
    public void notifyFeedsChanged() {
        notifyPostDetailChanged();
    }

    /**
     * Opens the detail overlay at the clicked position over the given list and logs a click; an
     * empty or null list is ignored.
     */
    @Override
    public void onFeedContentClicked(View view, List<FeedPostBean> content, int position, int type) {
        if (content != null && !content.isEmpty()) {
            showPostDetailView(view, content, position, type,null,true);
            AnalyticsTracker.onUTPageClick("Page_RecommendationContent", "click");
        }
    }

    @Override
    protected PostActionListener getFeedCallback() {
        return feedAdapter;
    }

    @Override
    public void onClockinPlayClicked(View view, FeedPostBean feed) {

    }

    @Override
    public void onScoreClicked(long postId) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, 3);
    }

    /**
     * Maps a post id to its adapter position and returns the preview of the holder there. For an
     * item that is not laid out, RecyclerView gives a null holder, which is passed on to
     * getPreview.
     */
    @Override
    public View getPostViewFor(int position, long pid) {
        if (feedAdapter != null && layoutManager != null) {
            int index = feedAdapter.getAdapterPosition(pid);
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
            return AoiFeedAdapter.getPreview(holder);
        }
        return super.getPostViewFor(position, pid);
    }

    /**
     * Keeps the grid in step with the detail pager by scrolling to the post shown there.
     */
    @Override
    public void onPostDetailPageSelected(int position, int style, long pid) {
        if (feedAdapter != null && layoutManager != null) {
            int index = feedAdapter.getAdapterPosition(pid);
            layoutManager.scrollToPosition(index);
        }
    }

    /**
     * When the detail view reaches its end, the next page is loaded with the same cursor logic as
     * the list.
     */
    @Override
    public void onPostDetailLoadMore() {
        loadFeeds();
    }

    @Override
    public void onCommentClicked(long postId, int style, String preImageUrl, String preDescription) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, style, preImageUrl, preDescription);
    }

    @Override
    public void onFeedRefreshed(int page) {
        notifyPostDetailChanged();
    }

    @Override
    public void onMoreFeedLoaded() {
        notifyPostDetailChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aaf_title_back) {
            onBackPressed();
        }
    }

    private SimilarFeedView feedCallback = new SimilarFeedView() {
        @Override
        public void refreshFeed(List<FeedPostBean> feed, boolean firstFlash) {
            refreshLayout.finishRefresh();
            feedAdapter.hideLoadMoreView(false);
            if (feed == null || feed.size() == 0) {
                refreshLayout.setEnableLoadmore(false);
            } else {
                refreshLayout.setLoadmoreFinished(false);
                refreshLayout.setEnableLoadmore(true);
            }
            loadMoreFinished = false;
            setPostDetailLoadMoreFinished(false);
            // Cleared and refilled so that feedList holds exactly the new page before it goes to
            // the adapter.
            feedList.clear();
            if (feed != null && !feed.isEmpty()) {
                feedList.addAll(feed);
            }
            feedAdapter.refreshList(feedList);
        }

        @Override
        public void addFeed(List<FeedPostBean> feed) {
            refreshLayout.finishLoadmore();
            feedAdapter.hideLoadMoreView(false);
            if (feed == null || feed.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
                loadMoreFinished = true;
                setPostDetailLoadMoreFinished(true);
            }

            feedAdapter.increment(feed);
            if (feed != null) {
                feedList.addAll(feed);
            }
            notifyPostDetailChanged(feedList);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_feed);

        readIntentArgs();

        initView();
        bindPresenter();
        refreshFeeds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset on each start, so each visit's stay is measured on its own.
        enterTimeMillis = System.currentTimeMillis();
        AnalyticsTracker.updatePageName(this, "Page_RecommendationContent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Duration is in seconds since the last onStart, so 12500 ms gives "12.5". An exception
        // while gathering the uid or sending the event is caught and printed, so it does not
        // escape onPause.
        try {
            long retentionTimeMillis = System.currentTimeMillis();
            float duration = (retentionTimeMillis - enterTimeMillis) / 1000.0f;
            Map<String,String> ext= new HashMap<>();
            ext.put("uid", UserManager.getInstance().getUid());
            ext.put("tagname", recommendTag);
            ext.put("duration", String.valueOf(duration));
            AnalyticsTracker.onUTPageClick("Page_RecommendationContent", "stay", ext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected List<Store> provideStores() {
        return null;
    }

    @Override
    protected boolean interceptAction(BaseAction action, Object payload, Store callingStore) {
        return false;
    }
}
