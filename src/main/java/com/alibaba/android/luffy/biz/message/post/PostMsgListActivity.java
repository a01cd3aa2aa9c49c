package com.alibaba.android.luffy.biz.message.post;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BasePostDetailActivity;
import com.alibaba.android.luffy.biz.message.post.postmsg.PostMsgListPresenterImpl;
import com.alibaba.android.luffy.biz.message.post.postmsg.PostMsgListView;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.v2.action2.PoiMarkActionHandler;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostMsgBean;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/friends/postmsglist")
public class PostMsgListActivity extends BasePostDetailActivity {
    private static final String TAG = "PostMsgListActivity";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PostMsgListPresenterImpl fetcher;
    private PostMsgListAdapter adapter;
    private LinearLayout emptyView;
    private SmartRefreshLayout refreshLayout;
    protected List<Store> stores;

    /**
     * Same flow as the like list, except that server results also clear the post-message unread
     * count.
     */
    private PostMsgListView callback = new PostMsgListView() {
        @Override
        public void refreshData(List<PostMsgBean> items, boolean shouldCache) {
            if (refreshLayout.isRefreshing()) {
                // Only a pull-to-refresh is finished here. The first load and the cache replay
                // skip this.
                refreshLayout.finishRefresh();
                // A new first page re-enables load-more after an earlier empty page disabled it.
                refreshLayout.setLoadmoreFinished(false);
            }
            if (items != null && items.size() > 0) {
                showList();
            } else {
                showEmpty();
            }
            adapter.refreshList(items);
            // Fresh results from the server replace the cache and clear the unread count
            if (shouldCache) {
                UserDataCache.saveOrUpdate("msg_post_list", JSON.toJSONString(items));
                // Done only for server results, so a cache replay leaves the unread count
                // unchanged.
                RemindCountManager.getInstance().clearPostMsgRemindCount();
            }
        }

        @Override
        public void refreshError() {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.finishRefresh(false);
            }
            if (refreshLayout.isLoading()) {
                refreshLayout.finishLoadmore(false);
            }
        }

        @Override
        public void loadMoreData(List<PostMsgBean> items) {
            // A null or empty page stops load-more until the next refresh.
            if (items == null || items.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
            }
            adapter.loadMoreList(items);
            refreshLayout.finishLoadmore();
        }
    };

    /**
     * Shows the saved list before the network answers. Passing shouldCache false keeps the replay
     * from rewriting the cache or clearing the unread count.
     */
    private void loadCachedList() {
        String cacheStr = UserDataCache.getValue("msg_post_list");
        if (!TextUtils.isEmpty(cacheStr)) {
            List<PostMsgBean> items = JSON.parseObject(cacheStr, new TypeReference<List<PostMsgBean>>() {
            });
            callback.refreshData(items, false);
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.acl_list);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PostMsgListAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.auh_swiperefresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                fetcher.refreshPostMsgList();
            }

            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                loadMoreIfAtEnd(lastVisibleItemPosition);
            }
        });
    }

    private void setupTitle() {
        setTitle(R.string.message_post_text);
    }

    // Pages from the last item's creation time once the list end is visible
    private void loadMoreIfAtEnd(int lastVisibleItemPosition) {
        // Example: an empty adapter reports position -1, and -1 + 1 == 0, so the load-more footer
        // is finished and a refresh runs instead of paging. It is also finished when the end is not
        // visible.
        if (lastVisibleItemPosition + 1 == adapter.getItemCount()) {
            if (adapter.getItemCount() == 0) {
                refreshLayout.finishLoadmore();
                fetcher.refreshPostMsgList();
            } else {
                List<PostMsgBean> list = adapter.getList();
                if (list != null && !list.isEmpty()) {
                    PostMsgBean last = list.get(list.size() - 1);
                    // The creation time of the last loaded item is the cursor for the next page.
                    fetcher.loadMorePostMsgList(last.getGmtCreate());
                }
            }
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    private void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void initView() {
        emptyView = findViewById(R.id.ll_post_msg_empty);
        initRefreshLayout();
        initRecyclerView();
        attachDetailViewTo(getRootContent());
    }

    @Override
    public List<Store> getStores() {
        // Created on the first call and reused afterwards, so every caller sees the same handler
        // list.
        if (stores == null) {
            stores = new ArrayList<>();
            stores.add(new PoiMarkActionHandler());
        }

        return stores;
    }

    @Override
    public void onActionDone(BaseAction action, Object object, Store store) {
        // Actions without a name are ignored. Names not listed in the switch fall through with no
        // effect.
        if (action == null || TextUtils.isEmpty(action.getAction())) {
            return;
        }

        LogUtils.i(TAG, "onActionDone " + action.getAction());
        switch (action.getAction()) {
            case "action_mark_mark_poi":
                onMarkPoiActionDone(action, object);
                break;
            case "action_mark_unmark_poi":
                onCancelMarkPoiActionDone(action, object);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusBarIcon(true);
        setContentView(R.layout.activity_post_msg_list);
        setupTitle();
        initView();
        // Runs after initView because the callback needs the views and adapter. The callback does
        // not use fetcher, so fetcher being null here is fine.
        loadCachedList();

        fetcher = new PostMsgListPresenterImpl();
        fetcher.setView(callback);
        fetcher.refreshPostMsgList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes so no pending result reaches this destroyed activity.
        fetcher.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.updatePageName(this, "Page_LANMessageComment");
    }

    @Override
    public int getTopBarStyle() {
        return 1;
    }
}
