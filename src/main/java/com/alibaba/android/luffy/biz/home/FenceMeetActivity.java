/*
 * Screen that lists fence-meet users for the area id passed in the launching intent, with
 * pull-to-refresh and load-more. onCreate reads the intent, builds the views and adapter, then
 * creates the presenter, gives it the area id and the view callbacks, and starts an automatic
 * refresh. The presenter reports results through the anonymous view object, which fills the
 * adapter and stops the refresh or load-more spinners. The views must exist before the presenter
 * is created, because the refresh listener and the callbacks use refreshLayout and adapter
 * directly.
 */
package com.alibaba.android.luffy.biz.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.fencemeet.FenceMeetAdapter;
import com.alibaba.android.luffy.biz.fencemeet.presenter.FenceMeetPresenterImpl;
import com.alibaba.android.luffy.biz.fencemeet.presenter.FenceMeetView;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetUserBean;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.List;

/**
 *  Fence Resonance-User list
 *
 */
@Route(path = "/rainbow/home/fence/meet")
public class FenceMeetActivity extends TopBarActivity {
    public static final String EXTRA_AOI_ID = "aoi_id";

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FenceMeetAdapter adapter;
    /**
     * Holds a refresh that arrived before the adapter existed; initViews runs it once and clears
     * it.
     */
    private Runnable pendingRefresh;
    private String aoiId;

    private FenceMeetPresenterImpl presenter;
    //Refresh our Fence resonance-user list interface
    private FenceMeetView fenceMeetView = new FenceMeetView() {
        @Override
        public void addData(List<AoiMeetUserBean> fenceMeets) {
            // An empty or null page marks load-more finished, but the list is still passed to the
            // adapter and the spinner still ends.
            if (fenceMeets == null || fenceMeets.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
            }
            adapter.addData(fenceMeets);
            refreshLayout.finishLoadmore();
        }


        @Override
        public void refreshData(List<AoiMeetUserBean> fenceMeets) {
            // A null or empty refresh result leaves the list as it is, ends the spinner and returns here.
            if (fenceMeets == null || fenceMeets.size() == 0) {
                refreshLayout.finishRefresh();
                return;
            }
            if (adapter == null) {
                pendingRefresh = new Runnable() {
                    @Override
                    public void run() {
                        refreshList(fenceMeets);
                    }
                };
                return;
            }
            refreshList(fenceMeets);
            refreshLayout.finishRefresh();
        }

        @Override
        public void refreshError() {
            // A failure can come from either gesture, so both spinners are stopped.
            ToastUtils.show(FenceMeetActivity.this, R.string.request_fail, Toast.LENGTH_SHORT);
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadmore();
        }

        @Override
        public void fillUserInfo(String senderId, String headUrl) {

        }
    };

    private void initViews() {
        refreshLayout = (RefreshLayout) findViewById(R.id.afm_refresh_layout);
        refreshLayout.setLoadmoreFinished(false);
        refreshLayout.setEnableRefresh(true);

        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // Stays 0 when there is no layout manager, which only triggers a fetch when the
                // adapter holds exactly one row.
                int pos = 0;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    pos = layoutManager.findLastVisibleItemPosition();
                }
                loadMoreIfNeeded(pos);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                presenter.refreshFenceData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.afm_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FenceMeetAdapter();
        recyclerView.setAdapter(adapter);

        // Replays a refresh result that was held back because the adapter was null when it
        // arrived.
        if (pendingRefresh != null) {
            pendingRefresh.run();
            pendingRefresh = null;
        }

    }

    /**
     * Fetches only when the last visible row is the last item: with 20 items and position 19, 19 +
     * 1 equals 20, so it loads more. On an empty list LinearLayoutManager reports -1, so -1 + 1
     * equals 0 and a full refresh is requested instead.
     */
    private void loadMoreIfNeeded(int position) {
        if (position + 1 == adapter.getItemCount()) {
            //Bottom
            if (adapter.getItemCount() == 0) {
                presenter.refreshFenceData();
            } else {
                presenter.loadMoreFenceData();
            }
        }
    }

    private void refreshList(List<AoiMeetUserBean> fenceMeets) {
        adapter.refreshData(fenceMeets);
    }

    /**
     * Parse outside parameters
     */
    private void parseIntent() {
        // With no intent, aoiId stays null and is handed to the presenter as is.
        Intent i = getIntent();
        if (i == null) {
            return;
        }
        aoiId = i.getStringExtra(EXTRA_AOI_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fence_meet_activity);
        parseIntent();
        initViews();

        setTitle(R.string.fence_visit_hint);

        // The presenter is created after initViews, and autoRefresh runs only once it is wired, so
        // onRefresh never meets a null presenter.
        presenter = new FenceMeetPresenterImpl(this);
        presenter.setAoiId(aoiId);
        presenter.setFenceMeetView(fenceMeetView);

        refreshLayout.autoRefresh();

        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.rb_bg_color));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getTopBarStyle() {
        return 0;
    }
}
