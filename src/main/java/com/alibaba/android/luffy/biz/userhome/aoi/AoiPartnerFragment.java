/*
 * Shows a user's AOI partner entries in a vertical list inside a pull-to-refresh layout.
 * onViewReady creates the presenter, then builds the list, requests the first page, and sets up
 * the empty view, the help link and the hint text. The presenter reports back through
 * presenterCallback: a refresh replaces partnerList and a load-more appends to it, while the
 * adapter reads partnerList directly. Scrolling tells an optional DragListener whether the first
 * row is fully visible, and onDestroy cancels the presenter.
 */
package com.alibaba.android.luffy.biz.userhome.aoi;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.userhome.feedsender.AoiPartnerListView;
import com.alibaba.android.luffy.biz.userhome.feedsender.AoiPartnerPresenter;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.AoiParterView;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiPartnerBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SimpleUserBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class AoiPartnerFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private FrameLayout emptyLayout;
    private TextView helpView;
    private AoiPartnerAdapter adapter;
    private AoiPartnerPresenter presenter;
    private String userId;
    private boolean initialized = false;
    private DragListener dragListener;
    private boolean loading = false;
    /**
     * Backing list for the adapter. Only the presenter callbacks change it, and each change is
     * followed by notifyDataSetChanged.
     */
    private List<AoiPartnerBean> partnerList = new ArrayList<>();

    private AoiPartnerListView presenterCallback = new AoiPartnerListView() {
        // Appends a page. A null page adds nothing, but finishLoadmore still runs, so the
        // load-more spinner stops either way.
        @Override
        public void loadMoreList(List<AoiPartnerBean> list) {
            if (list != null) {
                partnerList.addAll(list);
            }
            refreshLayout.finishLoadmore();
            adapter.notifyDataSetChanged();
        }

        // Replaces the whole list, so clear comes first. A null or empty page leaves partnerList
        // empty and shows the empty view; otherwise the empty view is hidden.
        @Override
        public void refreshList(List<AoiPartnerBean> list) {
            partnerList.clear();
            if (list != null) {
                partnerList.addAll(list);
            }
            if (partnerList.isEmpty()) {
                showEmptyView();
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            refreshLayout.finishRefresh();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        // findFirstCompletelyVisibleItemPosition gives NO_POSITION (-1) when no row is fully
        // visible, so isTop is true only when row 0 fits on screen. For example, with row 0 half
        // scrolled off it returns 1 or -1, and the listener gets false.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The cast holds because initRefreshAndList installs a LinearLayoutManager; any other
            // manager type would throw here.
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(dragListener != null){
                dragListener.onDragger(firstItemPosition == 0);
            }
        }
    };

    private void initPresenter() {
        this.presenter = new AoiPartnerPresenter();
        this.presenter.setView(presenterCallback);
    }

    /**
     * Load-more and refresh both pass userId to the presenter. Their results arrive in
     * presenterCallback, where finishLoadmore and finishRefresh end the spinners.
     */
    private void initRefreshAndList(View rootView) {
        refreshLayout = rootView.findViewById(R.id.fmap_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                if (adapter == null) {
                    return;
                }

                presenter.loadMoreAoiPartnerList(userId);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                presenter.refreshAoiPartnerList(userId);
            }
        });
        recyclerView = rootView.findViewById(R.id.fmap_recycler);
        LinearLayoutManager partnerLayoutManager = new LinearLayoutManager(getActivity());
        partnerLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(partnerLayoutManager);
        recyclerView.addOnScrollListener(scrollListener);
        // The adapter takes no arguments because it reads partnerList and userId straight from the
        // fragment.
        adapter = new AoiPartnerAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void initContentViews(View rootView) {
        initRefreshAndList(rootView);
        presenter.refreshAoiPartnerList(userId);

        emptyLayout = rootView.findViewById(R.id.fmap_empty);
        helpView = rootView.findViewById(R.id.fmap_help);
        // Opens the rule screen only while the activity is not finishing, so a tap during teardown
        // starts nothing.
        helpView.setOnClickListener((v) -> {
            if (!SystemUtils.isActivityFinish(getActivity())) {
                RBActivityLauncherUtils.enterAoiPartnerRuleActivity(getActivity());
            }
        });
        TextView emptyHintView = rootView.findViewById(R.id.fmap_empty_hint);
        // The empty hint wording depends on whether UserManager reports userId as the current
        // user.
        if (UserManager.getInstance().isSelf(userId)) {
            emptyHintView.setText(R.string.my_aoi_partner_empty_hint);
        } else {
            emptyHintView.setText(R.string.my_aoi_partner_empty_hint_other);
        }
    }

    public void setDragListener(DragListener listener){
        this.dragListener = listener;
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_my_aoi_partner;
    }

    @Override
    protected void onViewReady(View rootView) {
        // The presenter must exist before initContentViews, which requests the first page.
        initPresenter();
        initContentViews(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
        }
    }

    /**
     * userId is read in onViewReady for the first request and for the empty hint, so set it before
     * the view is ready.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Binds each partner bean to an AoiParterView. Its background is one of three icons, picked by
     * where the viewed user sits in the bean's user list.
     */
    private class AoiPartnerAdapter extends RecyclerView.Adapter<AoiPartnerViewHolder> {

        //目前只处理3个上
        private int[] iconResIds = new int[]{R.drawable.icon_aoi_partner_1, R.drawable.icon_aoi_partner_2,
                R.drawable.icon_aoi_partner_3};

        /**
         * Returns the index of userId in the bean's user list, checking only the first three
         * entries. Example: for users [A, B, C, D], userId B gives 1, while userId D stops the
         * loop at i = 3 and falls through to 2, the last icon; a user not in the list also gets 2.
         * A null bean or list, or an empty userId, gives 0.
         */
        private int findUserIconIndex(AoiPartnerBean bean) {
            if (bean == null || bean.getUserList() == null || TextUtils.isEmpty(userId)) {
                return 0;
            }

            for (int i = 0; i < bean.getUserList().size(); i++) {
                if (i >= iconResIds.length) {
                    break;
                }
                SimpleUserBean user = bean.getUserList().get(i);
                // getUid is a long, so it is turned into a string before comparing it with userId.
                if (userId.equals(Long.toString(user.getUid()))) {
                    return i;
                }
            }

            return iconResIds.length - 1;
        }

        @Override
        public int getItemCount() {
            return partnerList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull AoiPartnerViewHolder holder, int position) {
            // Out-of-range positions bind nothing and leave the holder as it was.
            if (position >= partnerList.size() || position < 0) {
                return;
            }

            AoiPartnerBean bean = partnerList.get(position);
            holder.partnerView.setAoiPartnerBean(bean);
            holder.partnerView.setBackgroundResource(iconResIds[findUserIconIndex(bean)]);
        }

        @NonNull
        @Override
        public AoiPartnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_aoi_partner, parent, false);
            return new AoiPartnerViewHolder(v);
        }
    }

    /**
     * The click handler reads the bean from the view at click time, so a recycled holder opens the
     * AOI feed of whatever it now shows. A view with no bean does nothing.
     */
    private class AoiPartnerViewHolder extends RecyclerView.ViewHolder {
        AoiParterView partnerView;
        public AoiPartnerViewHolder(View itemView) {
            super(itemView);
            partnerView = itemView.findViewById(R.id.iap_item);
            partnerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AoiPartnerBean bean = partnerView.getAoiPartnerBean();
                    if (bean != null) {
                        RBActivityLauncherUtils.enterAoiFeed(getContext(), bean.getAoiId());
                    }
                }
            });
        }
    }
}
