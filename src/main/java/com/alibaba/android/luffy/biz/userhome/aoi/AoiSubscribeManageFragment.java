/*
 * Shows two AOI lists in one recycler, the user's subscriptions and a recommended set, loaded
 * through AoiFollowPresenter, which answers through presenterCallback. Pull-to-refresh asks for
 * the first page of both lists and clears both finished flags. Load-more pages only the list
 * matching the adapter's current mode, or just closes the spinner once that list has returned an
 * empty page. Follow and unfollow results, and AoiSubscribeEvent posts on the EventBus, update the
 * adapter's follow state. Scrolling tells a DragListener whether the top item is fully visible.
 */
package com.alibaba.android.luffy.biz.userhome.aoi;

import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.setting.blacklist2.AoiFollowPresenter;
import com.alibaba.android.luffy.biz.setting.blacklist2.AoiListView;
import com.alibaba.android.luffy.biz.userhome.AoiSubscribeEvent;
import com.alibaba.android.luffy.biz.userhome.AoiSubscribeAdapter;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSubscribeBean;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AoiSubscribeManageFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private AoiSubscribeAdapter adapter;
    private AoiFollowPresenter presenter;
    /**
     * Set when a follow-list page comes back null or empty; while true, load-more in subscribe
     * mode sends no request until a pull-to-refresh clears it.
     */
    private boolean subscribeLoadFinished = false;
    /**
     * Same rule as subscribeLoadFinished, for the recommended list.
     */
    private boolean recommendLoadFinished = false;
    private DragListener dragListener;

    private String userId;

    private AoiListView presenterCallback = new AoiListView() {
        @Override
        public void onDisFollowAoiResponse(String aoiId, boolean isSuccess) {
            ToastUtils.show(RBApplication.getInstance(), isSuccess ? R.string.cancel_subscribe_success : R.string.cancel_subscribe_failed,
                    Toast.LENGTH_SHORT);
            if (isSuccess && adapter != null) {
                // The row's follow state is written as the string "n" here and "y" on a successful
                // follow.
                adapter.updateAoiFollowState(aoiId, "n");
            }
        }

        @Override
        public void onFollowAoiResponse(String aoiId, boolean isSuccess) {
            ToastUtils.show(RBApplication.getInstance(), isSuccess ? R.string.subscribe_success : R.string.subscribe_failed,
                    Toast.LENGTH_SHORT);
            if (isSuccess && adapter != null) {
                adapter.updateAoiFollowState(aoiId, "y");
            }
        }

        @Override
        public void requestRecommendAoiList(List<AoiSubscribeBean> resultList, boolean isFreshOrLoad) {
            // True answers a refresh (first page), false a load-more; the matching spinner is
            // closed either way, so a failed or empty page still stops the animation.
            if (isFreshOrLoad) {
                // A refresh sends two requests, so whichever list answers first ends the refresh
                // animation.
                refreshLayout.finishRefresh();
                if (adapter != null) adapter.refreshRecommendList(resultList);
            } else {
                refreshLayout.finishLoadmore();
                if (adapter != null) adapter.loadMoreRecommendList(resultList);
            }
            // A null or empty page ends recommend paging, including on refresh, so an empty first
            // page also blocks load-more.
            if (resultList == null || resultList.size() == 0) {
                recommendLoadFinished = true;
            }
        }

        @Override
        public void updateAoiFollow(List<AoiSubscribeBean> resultList, boolean isFreshOrLoad) {
            if (isFreshOrLoad) {
                refreshLayout.finishRefresh();
                if (adapter != null) adapter.refreshSubscribeList(resultList);
            } else {
                refreshLayout.finishLoadmore();
                if (adapter != null) adapter.loadMoreSubscribeList(resultList);
            }
            if (resultList == null || resultList.size() == 0) {
                subscribeLoadFinished = true;
                // Unlike the recommend path, the adapter is also told the subscribe list has
                // ended.
                if (adapter != null) adapter.finishSubscribeList();
            }
        }
    };

    private void initPresenter() {
        presenter = new AoiFollowPresenter();
        presenter.setView(presenterCallback);
    }

    private void initRefreshAndList(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.aoi_subscribe_manage_swipe_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if (adapter == null) return;
                // Only the list currently shown by the adapter is paged.
                if (adapter.isSubscribeMode()) {
                    if (!subscribeLoadFinished) {
                        presenter.requestAoiFollowList(false);
                    } else {
                        // Nothing left to fetch, so the load-more indicator is closed after a 200
                        // ms delay instead of sending a request.
                        refreshLayout.finishLoadmore(200);
                    }
                } else {
                    if (!recommendLoadFinished) {
                        presenter.requestRecommendAoiList(false);
                    } else {
                        refreshLayout.finishLoadmore(200);
                    }
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Both lists restart from their first page.
                presenter.requestAoiFollowList(true);
                presenter.requestRecommendAoiList(true);
                recommendLoadFinished = false;
                subscribeLoadFinished = false;
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.aoi_subscribe_manage_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new AoiSubscribeAdapter(presenter);
        // True when userId is not the signed-in user; it is read only here, so setUserId must be
        // called before the view is built.
        adapter.setUserFrom(!UserManager.getInstance().isSelf(userId));
        recyclerView.setAdapter(adapter);
    }

    private void initContentViews(View view) {
        initRefreshAndList(view);

        // First load of both lists once the adapter exists.
        presenter.requestAoiFollowList(true);
        presenter.requestRecommendAoiList(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_aoi_subscribe_manage;
    }

    @Override
    protected void onViewReady(View contentView) {
        // The presenter must exist first: the adapter is built with it, and initContentViews sends the
        // first requests through it.
        initPresenter();
        initContentViews(contentView);
    }

    @Override
    protected void onViewInitialized() {
        super.onViewInitialized();
        // Registered here and unregistered in onDestroyView, matching the view's lifetime.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAoiSubscribeEvent(AoiSubscribeEvent event) {
        if (event == null) return;
        if (adapter != null) {
            // Passes the AOI id and the event's cancel flag so the matching row shows the new
            // subscription state.
            adapter.changeAoiSubscribeStatus(event.getAoiId(), event.isCancel());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Stops pending presenter work when the fragment is destroyed.
            presenter.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Uses the fragment's recyclerView field; the listener is added only to that list, so
            // it is the same view as the parameter.
            LinearLayoutManager layoutManager = (LinearLayoutManager) AoiSubscribeManageFragment.this.recyclerView.getLayoutManager();
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (dragListener != null) {
                // findFirstCompletelyVisibleItemPosition is 0 only when the first item is wholly
                // on screen, so the listener gets true only at the very top.
                dragListener.onDragger(position == 0);
            }
        }
    };

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
