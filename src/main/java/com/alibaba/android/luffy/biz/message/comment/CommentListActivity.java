/*
 * Shows the user's comment messages in a pull-to-refresh list fed by CommentListPresenter. On
 * creation it first renders any JSON cached under "msg_comment_list", then asks the presenter for
 * a fresh list. Results come back through presenterCallback, which switches between the list and
 * the empty view. That callback rewrites the cache only for results flagged as remote. Paging uses
 * the creation time of the last shown item as its cursor, and the presenter is cancelled in
 * onDestroy.
 */
package com.alibaba.android.luffy.biz.message.comment;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.message.comment.presenter.CommentListCallback;
import com.alibaba.android.luffy.biz.message.comment.presenter.CommentListPresenter;
import com.alibaba.android.luffy.commons.RBDataCatcher;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentMsgBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.List;

public class CommentListActivity extends TopBarActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CommentListAdapter adapter;
    private LinearLayout emptyView;
    private SmartRefreshLayout refreshLayout;

    private CommentListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusBarIcon(true);
        setContentView(R.layout.activity_comment_list);
        setupTopBar();
        initViews();
        // Runs before the presenter exists because it only needs presenterCallback, a field set at
        // construction. It must follow initViews, since the callback touches refreshLayout and
        // adapter.
        loadCachedData();
        presenter = new CommentListPresenter();
        presenter.setView(presenterCallback);
        presenter.refreshCommentList();
    }

    /**
     * The typed TypeReference lets fastjson build CommentMsgBean elements. Cached data is passed
     * with isRemote false, so it is shown but not written back to the cache.
     */
    private void loadCachedData() {
        String cachedData = RBDataCatcher.getValue("msg_comment_list");
        if (!TextUtils.isEmpty(cachedData)) {
            //有缓存的时候，显示并更新缓存的内容
            List<CommentMsgBean> list = JSON.parseObject(cachedData,
                    new TypeReference<List<CommentMsgBean>>() {
                    });
            presenterCallback.refreshData(list, false);
        }
    }

    private void setupTopBar() {
        setTopBarBackgroudColor(0xFFFFFFFF);
        setTopBarItemColor(0xFF000000);
        setLightStatusBar(true);
        setTitle(R.string.message_comment_text);
        setLayoutFullScreen(false);
        setTopBarBottomDividerVisible(true);
    }

    private void initViews() {
        emptyView = (LinearLayout) findViewById(R.id.ll_comment_empty);

        initRefreshLayout();
        initRecyclerView();
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.auh_swiperefresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The last visible position decides whether the footer triggers a request or just
                // closes.
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPos = manager.findLastVisibleItemPosition();
                loadMoreIfNeeded(lastPos);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                presenter.refreshCommentList();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.acl_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_LANMessageComment");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.cancel();
    }

    /**
     * Requests a page only when the last visible row is the adapter's last row. For example, with
     * 20 items and lastPos 19, 19 + 1 == 20 and the next page starts from item 19's gmtCreate.
     * With an empty adapter the layout manager reports -1, so -1 + 1 == 0 matches; the footer is
     * closed and a full refresh is requested instead. In every other case the footer is closed
     * with no request.
     */
    private void loadMoreIfNeeded(int currentPos) {
        if (currentPos + 1 == adapter.getItemCount()) {
            if (adapter.getItemCount() == 0) {
                refreshLayout.finishLoadmore();
                presenter.refreshCommentList();
            } else {
                List<CommentMsgBean> list = adapter.getList();
                if (list != null && !list.isEmpty()) {
                    CommentMsgBean c = list.get(list.size() - 1);
                    presenter.loadMoreCommentList(c.getGmtCreate());
                }
            }
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * Receives presenter results and is also reused directly for the cached list.
     */
    private CommentListCallback presenterCallback = new CommentListCallback() {
        @Override
        public void refreshData(List<CommentMsgBean> list, boolean isRemote) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh();
                // Re-enables load-more after a refresh, because an earlier empty page may have
                // marked the list as finished.
                refreshLayout.setLoadmoreFinished(false);
            }
            if (list != null && list.size() > 0) {
                showList();
            } else {
                showEmptyView();
            }
            // Gets the list even when it is null or empty, so stale rows are replaced.
            adapter.refreshList(list);
            if (isRemote) {
                RBDataCatcher.saveOrUpdate("msg_comment_list",
                        JSON.toJSONString(list));
            }
        }

        @Override
        public void loadMoreData(List<CommentMsgBean> list) {
            // An empty or null page marks the end of data. The footer is closed in either case.
            if (list == null || list.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
            }
            adapter.loadMoreList(list);
            refreshLayout.finishLoadmore();
        }

        @Override
        public void refreshError() {
            // On error the current list stays. An active refresh header or load-more footer is
            // stopped, marked as failed.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(false);
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadmore(false);
            }
        }
    };
}
