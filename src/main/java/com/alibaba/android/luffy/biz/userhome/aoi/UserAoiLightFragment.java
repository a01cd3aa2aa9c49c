/*
 * Lists a user's LightAoiBean entries, each with a combined city, AOI and POI title, a date and a
 * thumbnail. onViewReady sizes the thumbnails, builds the list and the empty view, then creates
 * the presenter, which asks for the first page at once. Results come back through
 * presenterCallback into aoiLightList, which the adapter reads directly. The next page is
 * requested when scrolling stops with the last row in view. Tapping a row opens an AOI or POI
 * feed, tapping a thumbnail opens the post detail, and onDestroy cancels the presenter.
 */
package com.alibaba.android.luffy.biz.userhome.aoi;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.geography.biz.aoifeed.AoiHeadAdapter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.userhome.feedsender.AoiLightListContract;
import com.alibaba.android.luffy.biz.userhome.feedsender.AoiLightListView;
import com.alibaba.android.luffy.biz.userhome.feedsender.LightAoiPresenter;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.LightAoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class UserAoiLightFragment extends BaseFragment {

    private final String TAG = "UserAoiLightActivity";

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AoiLightAdapter adapter;
    /**
     * Shared backing list: the presenter callbacks fill it, and the adapter and click listeners
     * index into it by position.
     */
    private List<LightAoiBean> aoiLightList = new ArrayList<>();
    private View emptyRootView, moreButton, lightLayout;
    private TextView emptyHintView;
    private AoiLightListContract presenter;
    /**
     * Pixel size for 40dp. It is set in onViewReady before any binding and passed to the thumbnail
     * URL builder.
     */
    private int thumbnailSize;
    private boolean loading = false;
    private String userId;
    private DragListener dragListener;

    /**
     * Asks for the next page when the last visible position equals the last index of aoiLightList.
     * Example: with 20 rows, a last visible position of 19 sends a request and 18 does nothing.
     * This check runs only when scrolling reaches the idle state.
     */
    private void loadMoreIfNeeded() {
        //上拉加载更多
        int totalCount = layoutManager.findLastVisibleItemPosition();
        if (totalCount == aoiLightList.size() - 1) {
            presenter.loadMoreAoiLightList(userId);
        }
    }

    public void setDragListener(DragListener listener){
        this.dragListener = listener;
    }

    /**
     * Finds the empty-state views and wires the more button. userId must already be set, because
     * the hint text depends on it.
     */
    private void initEmptyView(View rootView) {
        emptyRootView = rootView.findViewById(R.id.ll_empty_root_view);
        emptyHintView = rootView.findViewById(R.id.tv_empty_notice);
        if(UserManager.getInstance().isSelf(userId)){
            emptyHintView.setText(getResources().getString(R.string.light_fence_hint));
        }else{
            emptyHintView.setText(getResources().getString(R.string.light_fence_hint_other));
        }
        lightLayout = rootView.findViewById(R.id.fl_aoi_light_layout);
        moreButton = rootView.findViewById(R.id.btn_aoi_light_more);
        moreButton.setOnClickListener((v) -> {
            RBActivityLauncherUtils.enterMainActivity(1);
        });
    }

    /**
     * The first refresh starts at once. Its callbacks touch the adapter and views, so initContentViews
     * must run before this, as onViewReady does.
     */
    private void initPresenter() {
        presenter = new LightAoiPresenter();
        presenter.setView(presenterCallback);
        presenter.refreshAoiLightList(userId);
    }

    /**
     * The scroll listener added here both reports the top state to dragListener and triggers
     * load-more. It casts to LinearLayoutManager, so that manager type must stay.
     */
    private void initRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.aua_recyclerview);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AoiLightAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initContentViews(View rootView) {
        initRecyclerView(rootView);
        initEmptyView(rootView);
    }

    /**
     * The empty root becomes visible in every case. The light layout is shown only when userId
     * equals UserManager's current uid, so a null userId never shows it.
     */
    private void showEmptyView() {
        emptyRootView.setVisibility(View.VISIBLE);
        if(userId != null && userId.equals(UserManager.getInstance().getUid())){
            lightLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onViewReady(View rootView) {
        thumbnailSize = SystemUtils.dp2px(getActivity(), 40.0F);
        initContentViews(rootView);
        initPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_aoilight;
    }

    private AoiLightListView presenterCallback = new AoiLightListView() {
        // Appends a page. A null page adds nothing, and the adapter is still notified.
        @Override
        public void loadMoreList(List<LightAoiBean> list) {
            if (list != null) {
                aoiLightList.addAll(list);
            }

            adapter.notifyDataSetChanged();
        }

        @Override
        public void refreshList(List<LightAoiBean> list) {
            aoiLightList.clear();
            if (list != null) {
                aoiLightList.addAll(list);
            }

            if (aoiLightList.isEmpty()) {
                showEmptyView();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // isTop is true only when row 0 is fully visible, because
        // findFirstCompletelyVisibleItemPosition gives -1 when no row is.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if(dragListener != null){
                dragListener.onDragger(firstItemPosition == 0);
            }
        }

        // Load-more is checked once each time the list comes to rest, not on every scroll frame.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                loadMoreIfNeeded();
            }
        }
    };

    private class AoiLightAdapter extends RecyclerView.Adapter<AoiLightAdapter.AoiLightViewHolder> {

        @Override
        public AoiLightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_user_aoi_light, parent, false);

            return new AoiLightViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return aoiLightList.size();
        }

        @Override
        public void onBindViewHolder(AoiLightViewHolder holder, int position) {
            // The title joins city, AOI name and POI name through StringUtils. The time is
            // formatted from gmtCreate with AoiHeadAdapter's date format.
            LightAoiBean aoiLightBean = aoiLightList.get(position);
            String aoiName = aoiLightBean.getAoiName();
            String poiName = aoiLightBean.getPoiName();
            String showName = StringUtils.combineCityAoiPoiName(aoiLightBean.getCity(), aoiName, poiName);
            holder.titleView.setText(showName);

            String time = AoiHeadAdapter.getDateFormatTime(aoiLightBean.getGmtCreate());
            holder.timeView.setText(time);

            String url = OssImageUrlBuilder.getThumbnailUrl(aoiLightBean.getCoverURL(),
                    thumbnailSize, false);
            holder.thumbView.setImageURI(url);
            // The position is stored as the tag so the click listeners look the row up in
            // aoiLightList when tapped. Rebinding a recycled holder overwrites it.
            holder.setTag(position);
            // Runs on every bind because holders are recycled: a holder that was once last would
            // otherwise keep its extra margin.
            holder.resetItemMargin(position);
        }

        public class AoiLightViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private SimpleDraweeView thumbView;
            private TextView timeView;
            private View itemContainer;

            /**
             * Holds the bound position as a boxed Integer, which both click listeners cast back to
             * int.
             */
            private Object tag;

            /**
             * Acts only when ActivityStack has a top activity to start from. A row missing its POI
             * name or POI id opens the AOI feed; a row with both opens the POI feed with those
             * values.
             */
            private View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityStack.getInstance().getTopActivity()
                            != null) {

                        LightAoiBean aoiLightBean = aoiLightList.get((int) tag);
                        if (TextUtils.isEmpty(aoiLightBean.getPoiName()) || TextUtils.isEmpty(aoiLightBean.getPoiId())) {
                            RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(),
                                    aoiLightBean.getAoiId(), aoiLightBean.getAoiName(), aoiLightBean.getCity(),false);
                        } else {
                            RBActivityLauncherUtils.enterPoiFeed(ActivityStack.getInstance().getTopActivity(),
                                    aoiLightBean.getAoiId(), aoiLightBean.getAoiName(),
                                    aoiLightBean.getCity(), aoiLightBean.getPoiId(), aoiLightBean.getPoiName(),false);
                        }
                    }
                }
            };

            /**
             * Opens the post detail for the row's post id, again only when a top activity exists.
             * The row is looked up before that check.
             */
            private View.OnClickListener thumbClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LightAoiBean aoiLightBean = aoiLightList.get((int) tag);
                    if (ActivityStack.getInstance().getTopActivity()
                            != null) {
                        RBActivityLauncherUtils.enterPostDetailActivity(ActivityStack.getInstance().getTopActivity(),
                                aoiLightBean.getPostId(),0);
                    }
                }
            };

            /**
             * Listeners are set once per holder here. They read tag at click time, so they follow
             * whichever row is bound.
             */
            public AoiLightViewHolder(View itemView) {
                super(itemView);
                this.titleView = itemView.findViewById(R.id.iual_aoiname);
                this.thumbView = itemView.findViewById(R.id.iual_img);
                itemView.setOnClickListener(itemClickListener);
                this.thumbView.setOnClickListener(thumbClickListener);
                this.timeView = itemView.findViewById(R.id.iual_aoilight_time);
                this.itemContainer = itemView.findViewById(R.id.iual_item);
            }

            /**
             * Example with 5 rows: position 4 gets a bottom margin equal to its top margin, and
             * positions 0 to 3 get 0. The params are written back with setLayoutParams so the
             * change takes effect.
             */
            public void resetItemMargin(int position) {
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) itemContainer.getLayoutParams();
                if (position == aoiLightList.size() - 1) {
                    //if this item is the last element, a marginBottom with some value will be set
                    params.bottomMargin = params.topMargin;
                } else {
                    params.bottomMargin = 0;
                }
                itemContainer.setLayoutParams(params);
            }

            public void setTag(Object item) {
                this.tag = item;
            }

        }
    }

    /**
     * Read by initEmptyView and by the first request in onViewReady, so set it before the view is
     * ready.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is created only in onViewReady, so it can be null here if the view was never
        // built.
        if (presenter != null) {
            presenter.cancel();
        }

    }
}
