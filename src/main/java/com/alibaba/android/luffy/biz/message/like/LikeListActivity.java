/*
 * Shows a paged list of like messages with pull-to-refresh and load-more. onCreate builds the
 * views and fills the adapter from the JSON cached under "msg_like_list". It then creates a
 * LikeListFetcher, registers the callback and requests the first page. The fetcher answers through
 * the callback, which replaces or appends adapter rows, switches between the list and the empty
 * view, closes the refresh or load-more indicator, and rewrites the cache after a server refresh.
 * Load-more pages by the last item's creation time, and onDestroy cancels the pending request.
 */
package com.alibaba.android.luffy.biz.message.like;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.message.like.data.LikeListCallback;
import com.alibaba.android.luffy.biz.message.like.data.LikeListFetcher;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.rainbow_data_remote.model.community.like.ScoreMsgBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.List;

@Route(path = "/rainbow/friends/likelist")
public class LikeListActivity extends TopBarActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LikeListFetcher fetcher;
    private LikeListAdapter adapter;
    private LinearLayout emptyView;
    private SmartRefreshLayout refreshLayout;

    /**
     * The fetcher invokes this on the main thread, and loadCachedList calls it directly. It
     * touches refreshLayout, emptyView and adapter, so initView must run before either source can
     * call it.
     */
    private LikeListCallback callback = new LikeListCallback() {
        @Override
        public void refreshData(List<ScoreMsgBean> items, boolean shouldCache) {
            // Only a pull-to-refresh in progress is closed here. Resetting the load-more finished
            // flag lets paging resume after an earlier empty page had marked the end.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                refreshLayout.setLoadmoreFinished(false);
            }
            // Null and empty results both show the empty view, and the adapter then holds zero
            // rows in either case.
            if (items != null && items.size() > 0) {
                showList();
            } else {
                showEmpty();
            }
            adapter.refreshList(items);
            // Fresh results from the server replace the cached list
            if (shouldCache) {
                // Stored as JSON under the same key that loadCachedList reads back.
                UserDataCache.saveOrUpdate("msg_like_list", JSON.toJSONString(items));
            }
        }

        @Override
        public void refreshError() {
            // Passing false closes each active indicator as failed, and the rows already shown
            // stay as they are.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(false);
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadmore(false);
            }
        }

        @Override
        public void loadMoreData(List<ScoreMsgBean> items) {
            // A null or empty page marks the end, so the footer stops asking for more until the
            // next refresh resets it.
            if (items == null || items.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
            }
            // Called even for an empty page; the adapter ignores null and still notifies.
            adapter.loadMoreList(items);
            refreshLayout.finishLoadmore();
        }
    };

    private void loadCachedList() {
        String cacheStr = UserDataCache.getValue("msg_like_list");
        // A missing or empty cache leaves the list as inflated while the network refresh is
        // pending.
        if (!TextUtils.isEmpty(cacheStr)) {
            List<ScoreMsgBean> items = JSON.parseObject(cacheStr, new TypeReference<List<ScoreMsgBean>>() {
            });
            // false keeps cached data from being written back to the cache it came from.
            callback.refreshData(items, false);
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.all_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new LikeListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.auh_swiperefresh);
        // Pulling down refreshes; pulling up pages only if the last row is visible.
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                fetcher.refreshLikeList();
            }

            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This is -1 when no row is visible.
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                loadMoreIfAtEnd(lastVisibleItemPosition);
            }
        });
    }

    private void setupTitle() {
        setTitle(R.string.message_like_text);
    }

    // Pages from the last item's creation time once the list end is visible
    private void loadMoreIfAtEnd(int lastVisibleItemPosition) {
        // Example: an empty adapter reports position -1 (no visible item), and -1 + 1 == 0, so the
        // load-more footer is finished and a refresh runs instead of paging. It is also finished
        // when the end is not visible.
        if (lastVisibleItemPosition + 1 == adapter.getItemCount()) {
            // With no rows there is nothing to page from, so the footer is closed and the first
            // page is requested instead.
            if (adapter.getItemCount() == 0) {
                refreshLayout.finishLoadmore();
                fetcher.refreshLikeList();
            } else {
                List<ScoreMsgBean> list = adapter.getList();
                if (list != null && !list.isEmpty()) {
                    // The last shown item's gmtCreate is the cursor. For example, if the rows end
                    // with an item created at 1000, the request sends gmtCreate=1000 with limit
                    // 20.
                    ScoreMsgBean last = list.get(list.size() - 1);
                    fetcher.loadMoreLikeList(last.getGmtCreate());
                } else {
                    fetcher.refreshLikeList();
                }
            }
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * The list and the empty view are shown one at a time, never both.
     */
    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void initView() {
        emptyView = findViewById(R.id.ll_like_empty);
        initRefreshLayout();
        initRecyclerView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views by id.
        setContentView(R.layout.activity_like_list);
        setupTitle();
        // Must precede loadCachedList, because the callback it triggers uses the views and adapter
        // built here.
        initView();
        // Cached rows appear at once while the network refresh below is pending.
        loadCachedList();

        fetcher = new LikeListFetcher();
        // The callback must be set before the first request, or that result is dropped.
        fetcher.setView(callback);
        fetcher.refreshLikeList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes so no callback reaches this destroyed activity, and clears the fetcher's
        // loading flag.
        fetcher.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on every resume, not only on creation.
        AnalyticsTracker.updatePageName(this, "Page_LANMessageLike");
    }
}
