/*
 * Lists the areas the user subscribes to, supports pull-to-refresh and load-more, and lets each
 * row be followed or unfollowed. The activity owns the aois list; the adapter reads it directly
 * and the presenter callback fills it page by page. A toggle sends a request through the presenter
 * and disables every subscribe button. The matching response then updates that row and re-enables
 * the buttons. Tapping a row opens that area's feed, and the presenter is cancelled when the
 * screen is destroyed.
 */
package com.alibaba.android.luffy.biz.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.setting.blacklist2.AoiFollowPresenter;
import com.alibaba.android.luffy.biz.setting.blacklist2.AoiListView;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSubscribeBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/setting/subscribe/aoilist")
public class AoiManagerListActivity extends TopBarActivity {


    private static final String TAG = "AoiManagerListActivity";

    private AoiFollowPresenter presenter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private AoiAdapter adapter;
    /**
     * Backing data for the adapter. It is changed only in the presenter callback and in
     * updateFollowState, and each change is followed by an adapter notify.
     */
    private List<AoiSubscribeBean> aois = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aoi_subscribe_manage);
        setTitle(R.string.aoi_subscribe_manage);
        initPresenter();
        initView();
    }

    /**
     * Must run before initView, which sends the first list request through this presenter and
     * whose callback uses the adapter built there.
     */
    private void initPresenter() {
        presenter = new AoiFollowPresenter();
        presenter.setView(presenterCallback);
    }

    private void initRefreshAndList() {
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.aoi_subscribe_manage_swipe_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more requests with false and refresh with true, the same flag the initial
                // request in initView passes.
                presenter.requestAoiFollowList(false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                presenter.requestAoiFollowList(true);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.aoi_subscribe_manage_recycler);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(llm);
        adapter = new AoiAdapter();
        recyclerView.setAdapter(adapter);


    }


    private void toggleSubscription(AoiSubscribeBean aoi) {
        if(aoi == null) {
            return;
        }
        // Only the exact value y counts as followed. Any other value, including null, sends a
        // follow request instead.
        if("y".equals(aoi.getIsFollow())) {
            presenter.cancelFollowAoi(aoi.getAoiId());
        } else {
            presenter.followAoi(aoi.getAoiId(),aoi.getAoiName());
        }
        // Every button stays disabled until onFollowAoiResponse or onDisFollowAoiResponse clears
        // the flag, so no second toggle can be tapped meanwhile.
        adapter.waitingForResponse(true);
    }

    private void updateFollowState(String aoiId,String follow) {
        // Updates only the first row with a matching id and redraws just that row. If the list was
        // refreshed and no row matches, nothing changes.
        for(int i = 0;i < aois.size();i++) {
            AoiSubscribeBean bean = aois.get(i);
            if(bean.getAoiId().equals(aoiId)) {
                bean.setIsFollow(follow);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }


    public class AoiAdapter extends RecyclerView.Adapter {

        /**
         * One flag for the whole list, so every row's button is enabled or disabled together.
         */
        private boolean isWaiting;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View viewItem = LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.item_map_aoi_foot, parent, false);
            return new AoiViewHolder(viewItem);
        }



        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Button style and enabled state are set again on each bind because holders are
            // recycled between rows.
            AoiViewHolder myViewHolder = (AoiViewHolder) holder;
            AoiSubscribeBean aoi = aois.get(position);
            updateButtonStyle(myViewHolder.subscribeButton,aoi.getIsFollow());
            myViewHolder.subscribeButton.setEnabled(!isWaiting);
            String name = StringUtils.combineCityAndAoiName(aoi.getCity(),aoi.getAoiName());
            myViewHolder.nameText.setText(name);
        }

        @Override
        public int getItemCount() {
            return aois.size();
        }

        class AoiViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView subscribeButton;

            public AoiViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.imaf_aoi_name);
                subscribeButton = (TextView) itemView.findViewById(R.id.imaf_button);
                subscribeButton.setOnClickListener(v -> {
                    // The position is bounds-checked because a holder can report -1 or a stale
                    // index while the list is changing.
                    int position = getLayoutPosition();
                    if (position >= 0 && position < aois.size()) {
                        AoiSubscribeBean aoi = aois.get(position);
                        toggleSubscription(aoi);
                    }
                });

                itemView.setOnClickListener(v -> {
                    int position = getLayoutPosition();
                    // The feed is opened from whatever activity is on top of the app's activity
                    // stack, and the tap is ignored when that is null.
                    if (position >= 0 && position < aois.size() && ActivityStack.getInstance().getTopActivity() != null) {
                        AoiSubscribeBean aoi = aois.get(position);
                        RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), aoi.getAoiId(), aoi.getAoiName(), aoi.getCity(), true, false);
                    }
                });
            }
        }

        // Disables the subscribe buttons while a follow request is pending
        public void waitingForResponse(boolean isWaiting) {
            this.isWaiting = isWaiting;
            // notifyDataSetChanged rebinds every row, so onBindViewHolder applies the new flag to
            // all visible buttons.
            notifyDataSetChanged();
        }
    }

    private void updateButtonStyle(TextView mButton,String follow) {
        if ("y".equals(follow)) {
            mButton.setBackgroundResource(R.drawable.shape_map_aoi_cancel_follow);
            mButton.setText(R.string.subscribed);
            // The text colour is looked up only while the activity is not finishing; the
            // background and label are set either way.
            if(!isFinishing()) {
                mButton.setTextColor(ContextCompat.getColor(this,R.color.main_feed_title_local_origin_color));
            }
        } else {
            mButton.setBackgroundResource(R.drawable.shape_map_aoi_subscribe);
            mButton.setText(R.string.subscribe);
            if(!isFinishing()) {
                mButton.setTextColor(ContextCompat.getColor(this,R.color.main_feed_title_local_target_color));
            }
        }
    }

    private void initView() {
        initRefreshAndList();
        presenter.requestAoiFollowList(true);
    }

    private AoiListView presenterCallback = new AoiListView() {
        @Override
        public void updateAoiFollow(List<AoiSubscribeBean> beans,boolean isClear) {
            LogUtils.i(TAG,"updateAoiFollow " + (beans == null ? 0 : beans.size()));
            // A cleared page empties the list, re-enables load-more and ends the refresh spinner.
            // An appended page only ends the load-more spinner.
            if(isClear) {
                aois.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setLoadmoreFinished(false);
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadmore();
            }

            // An empty or null page turns load-more off and returns without appending.
            if(beans == null || beans.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
                return;
            }

            aois.addAll(beans);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFollowAoiResponse(String aoiId,boolean success) {
            // A toast is shown either way, but the row changes only on success. The buttons are
            // re-enabled even after a failure so the user can retry.
            ToastUtils.show(AoiManagerListActivity.this,success?R.string.subscribe_success: R.string.subscribe_failed, Toast.LENGTH_SHORT);
            if(success) {
                updateFollowState(aoiId,"y");
            }
            adapter.waitingForResponse(false);
        }

        @Override
        public void onDisFollowAoiResponse(String aoiId, boolean success) {
            ToastUtils.show(AoiManagerListActivity.this,success?R.string.cancel_subscribe_success:R.string.cancel_subscribe_failed,Toast.LENGTH_SHORT);
            if(success) {
                updateFollowState(aoiId,"n");
            }
            adapter.waitingForResponse(false);
        }

        @Override
        public void requestRecommendAoiList(List<AoiSubscribeBean> beans,boolean isClear) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            presenter.cancel();
        }
    }
}
