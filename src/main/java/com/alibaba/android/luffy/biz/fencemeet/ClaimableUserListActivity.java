/*
 * Shows a vertically scrolling list of claimable users for the current area and opens a face-label
 * screen when one is tapped. onCreate builds the list, attaches this activity to a
 * ClaimableUserPresenter as its view and asks for the first page. The presenter's callbacks
 * replace or extend userList and notify the adapter, which binds each entry through
 * FeedMeetViewHolder. A scroll listener asks for the next page whenever scrolling stops with the
 * last row visible. Any failed request hides the spinner and closes the activity.
 */
package com.alibaba.android.luffy.biz.fencemeet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.fencemeet.presenter.ClaimableUserPresenter;
import com.alibaba.android.luffy.widget.FeedMeetViewHolder;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.ClaimableUserBean;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/fencemeet/chaimableusers")
public class ClaimableUserListActivity extends TopBarActivity implements ClaimableUserPresenter.ClaimableUserView, View.OnClickListener {

    private static final String TAG = "ClaimableUserListActivity";

    public static final String CLAIMABLE_USERS = "claimable_users";

    private RecyclerView recyclerView;
    private ClaimableUserAdapter adapter;
    private View loadingView;
    private ClaimableUserPresenter claimableUserPresenter;
    /**
     * Backing list shared by the adapter, the click handler and the presenter callbacks; adapter
     * positions are indexes into it.
     */
    private ArrayList<ClaimableUserBean> userList = new ArrayList<>();
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Acts only when the last adapter row is visible, for example position 19 of 20 rows,
        // which calls loadMore. With an empty list findLastVisibleItemPosition gives -1, so -1 + 1
        // == 0 matches and a fresh first page is requested instead.
        private void loadNextPageIfLast(int lastVisibleItem) {
            if (lastVisibleItem + 1 == adapter.getItemCount()) {
                if (adapter.getItemCount() == 0) {
                    claimableUserPresenter.refreshData();
                } else {
                    claimableUserPresenter.loadMore();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Checking only on the idle state gives one paging check per scroll gesture instead of
            // one per scrolled frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE){
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                loadNextPageIfLast(linearLayoutManager.findLastVisibleItemPosition());
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    private void initViews() {
        loadingView = findViewById(R.id.loading_progress);
        recyclerView = (RecyclerView) findViewById(R.id.afm_recyclerview);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new ClaimableUserAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Relies on the clicked view carrying its Integer list position as the tag, and ignores views
     * without one. The user's referId and avatar URL are passed as extras to the label route.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
            int index = (int) tag;
            ClaimableUserBean userBean = userList.get(index);
            ARouter.getInstance().build("/rainbow/face/other/label")
                    .withString("extra_add_label_refer_id", userBean.getReferId())
                    .withString("extra_remote_face_url", userBean.getAvatar())
                    .withInt("extra_face_link_type", 0)
                    .withBoolean("extra_compare_star_again_click", false)
                    .withBoolean("extra_is_show_star_dialog", false)
                    .navigation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.claimable_user_list);
        initViews();

        // The view must be attached before refreshData, because the presenter skips its view
        // callbacks while no view is set.
        claimableUserPresenter = new ClaimableUserPresenter(this);
        claimableUserPresenter.setClaimableUserListView(this);

        claimableUserPresenter.refreshData();
    }

    /**
     * Replaces the whole list with a refreshed first page, and a null page leaves it empty. The
     * loading spinner is hidden only here and on error.
     */
    @Override
    public void onDataListLoaded(List<ClaimableUserBean> list) {
        userList.clear();
        if (list != null) {
            userList.addAll(list);
        }
        adapter.notifyDataSetChanged();

        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onMoreDataLoaded(List<ClaimableUserBean> list) {
        if (list != null) {
            userList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The presenter calls this for a failed refresh, a failed next page or a missing area id, so
     * any of these closes the screen.
     */
    @Override
    public void onRefreshError() {
        loadingView.setVisibility(View.GONE);
        finish();
    }

    private class ClaimableUserAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return userList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((FeedMeetViewHolder) holder).onBindViewHolder(userList.get(position), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View layout = LayoutInflater.from(viewGroup.getContext()).inflate(FeedMeetViewHolder.getLayoutID(), viewGroup, false);
            return new FeedMeetViewHolder(layout, ClaimableUserListActivity.this);
        }
    }
}
