/*
 * Shows a user's AOI and POI wish entries in a two-column staggered grid, loaded through
 * AoiWishListPresenter for userId. The presenter answers through presenterCallback: refreshList
 * replaces wishList and shows an empty view when nothing came back, loadMoreList appends a page.
 * WishAdapter reads the shared wishList directly, so each callback edits the list and then calls
 * notifyDataSetChanged. Each cell is sized from itemWidth at a 3:4 aspect ratio with margins set
 * by column, and a tap opens the AOI or POI feed. Scrolling tells a DragListener whether the first
 * item is fully visible.
 */
package com.alibaba.android.luffy.biz.userhome.aoi;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.userhome.feedsender.AoiWishListPresenter;
import com.alibaba.android.luffy.biz.userhome.feedsender.AoiWishListView;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.LoadingViewHolder;
import com.alibaba.android.luffy.widget.RoundOutlineProvider;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiPoiWishModel;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AoiWishFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private WishAdapter adapter;
    private AoiWishListPresenter presenter;
    private DragListener dragListener;

    private View emptyView;
    private TextView emptyHint;
    private boolean refreshing = false;
    private boolean loadFinished = false;
    private String userId;

    /**
     * Owned by the fragment and read by WishAdapter for both count and binding; only the presenter
     * callbacks change it.
     */
    List<AoiPoiWishModel> wishList = new ArrayList<>();
    private int spanCount = 2;
    /**
     * Screen width minus 10 dp on each side, split over spanCount columns; with a 1080 px screen
     * and 10 dp = 30 px, (1080 - 60) / 2 = 510 px. Computed once when the fragment is created.
     */
    private int itemWidth = (DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(10) * 2) / spanCount;

    private AoiWishListView presenterCallback = new AoiWishListView() {
        @Override
        public void loadMoreList(List<AoiPoiWishModel> result) {
            // A null page turns load-more off on the refresh layout; an empty but non-null list is
            // appended and leaves paging on.
            if (result != null) {
                wishList.addAll(result);
            } else {
                refreshLayout.setLoadmoreFinished(true);
            }
            refreshLayout.finishLoadmore();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void refreshList(List<AoiPoiWishModel> result) {
            // Cleared first so a refresh replaces the list instead of appending to it.
            wishList.clear();
            if (result != null) {
                wishList.addAll(result);
            }
            // When the list is empty, the empty view is shown over the cleared list.
            adapter.notifyDataSetChanged();
            if (wishList.isEmpty()) {
                showEmptyView();
            } else {
                emptyView.setVisibility(View.GONE);
            }
            refreshLayout.finishRefresh();
        }
    };

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    private void initPresenter() {
        presenter = new AoiWishListPresenter();
        presenter.setView(presenterCallback);
    }

    private void initRefreshAndList(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.fmaw_refresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Ignores load-more before the list is built.
                if (adapter == null) return;

                // Both paging calls carry userId, so the grid always shows the wishes of the user
                // set through setUserId.
                presenter.loadMoreAoiPartnerList(userId);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                presenter.refreshAoiPartnerList(userId);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.fmaw_recycler);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(scrollListener);

        adapter = new WishAdapter();
        recyclerView.setAdapter(adapter);
    }


    private void initContentViews(View view) {
        initRefreshAndList(view);

        emptyView = view.findViewById(R.id.fmaw_empty_view);
        emptyHint = (TextView) view.findViewById(R.id.fmaw_empty_hint);

        // First page for userId; setUserId has to be called before the view is ready or this
        // request gets null.
        presenter.refreshAoiPartnerList(userId);
    }

    private void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        // The hint's one format argument is the string for "you" on the signed-in user's own page
        // and "TA" for anyone else.
        if (userId != null && userId.equals(UserManager.getInstance().getUid())) {
            emptyHint.setText(getString(R.string.aoi_wish_empty_tips, getString(R.string.you)));
        } else {
            emptyHint.setText(getString(R.string.aoi_wish_empty_tips, "TA"));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_my_aoi_wish;
    }

    @Override
    protected void onViewReady(View contentView) {
        initPresenter();
        initContentViews(contentView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cancel();
        }
    }

    private class WishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_HEADER = 1;
        private LoadingViewHolder headerHolder;

        @Override
        public int getItemCount() {
            // One row per wish, with no extra header or footer row.
            return wishList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof WishViewHolder) {
                ((WishViewHolder) holder).wish = wishList.get(position);
                ((WishViewHolder) holder).updateViews();
                ((WishViewHolder) holder).resetItemMargin(position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                headerHolder = LoadingViewHolder.newInstance(parent);
                return headerHolder;
            }
            // Inflating with the parent but not attaching gives the view RecyclerView layout
            // params, which WishViewHolder then resizes.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_world_fence, parent, false);
            return new WishViewHolder(itemView);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                if (getItemViewType(holder.getLayoutPosition()) == TYPE_HEADER) {
                    p.setFullSpan(true);
                } else {
                    p.setFullSpan(false);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is an item row, so onCreateViewHolder always builds a WishViewHolder
            // and onViewAttachedToWindow never sets full span.
            return TYPE_ITEM;
        }

        private class WishViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public AoiPoiWishModel wish;
            private TextView nameView;
            private TextView detailView;
            private SimpleDraweeView imageView;
            private View checkinView;
            private final int itemMargin = DisplayUtils.dp2px(10);
            private final float cornerRadius = DisplayUtils.dp2px(6);

            public WishViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.iwf_aoi_name);
                detailView = (TextView) itemView.findViewById(R.id.iwf_aoi_detail);
                imageView = (SimpleDraweeView) itemView.findViewById(R.id.iwf_preview);
                checkinView = itemView.findViewById(R.id.iwf_aoi_checkin);
                itemView.setOnClickListener(this);

                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.width = itemWidth;
                // Height is width * 4 / 3; a 510 px cell becomes 680 px tall.
                lp.height = (int) ((lp.width / 3.0f) * 4);

                // Clips the cell to a 6 dp rounded outline so the image corners are rounded too.
                itemView.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
                itemView.setClipToOutline(true);
            }

            /**
             * Treats distance as metres: 0 or less gives "", 850 gives "·850m", 1530 gives
             * "·1.5km" (one decimal of 1.53).
             */
            private String formatDistance(int distance) {
                if (distance <= 0) {
                    return "";
                } else {
                    if (distance < 1000) {
                        return "·" + distance + "m";
                    } else {
                        return String.format("·%.1fkm", distance / 1000.0f);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                if (wish == null) {
                    return;
                }

                Map<String, String> map = new HashMap<>();
                map.put("aoiname", wish.getAoiName());
                // An empty POI id opens the AOI feed; otherwise the POI feed inside that AOI,
                // using the POI name as well.
                if (TextUtils.isEmpty(wish.getPoiId())) {
                    RBActivityLauncherUtils.enterAoiFeed(getActivity(), wish.getAoiId());
                } else {
                    RBActivityLauncherUtils.enterPoiFeed(getActivity(), wish.getAoiId(), wish.getPoiId(), wish.getPoiName());
                }
                // The click is tracked under a different page and event name for the user's own
                // profile and for others.
                if (UserManager.getInstance().isSelf(userId)) {
                    AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "myfence_mark_click");
                } else {
                    AnalyticsTracker.onUTPageClick("Page_LANProfileOther", "hisfence_mark_click");
                }
            }

            public void resetItemMargin(int position) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                // Positions 0 to spanCount - 1 form the first row and get a full top margin; later
                // rows get half, which meets the half bottom margin above to make a full gap. With
                // itemMargin 30 px: 30 at the top, 15 + 15 = 30 between rows.
                if (position <= spanCount - 1) {
                    layoutParams.topMargin = itemMargin;
                } else {
                    layoutParams.topMargin = itemMargin / 2;
                }
                layoutParams.bottomMargin = itemMargin / 2;

                // The column is taken from position % spanCount: the first column has no left
                // margin, the last no right, middle ones half on each side. With two columns,
                // position 3 gives colPos 1, so left 15 px and right 0.
                int colPos = position % spanCount;
                if (colPos == 0) {
                    layoutParams.leftMargin = 0;
                    layoutParams.rightMargin = itemMargin / 2;
                } else if (colPos == spanCount - 1) {
                    layoutParams.leftMargin = itemMargin / 2;
                    layoutParams.rightMargin = 0;
                } else {
                    layoutParams.leftMargin = itemMargin / 2;
                    layoutParams.rightMargin = itemMargin / 2;
                }
                // Setting the params again makes the view re-layout with the new margins.
                itemView.setLayoutParams(layoutParams);
            }

            public void updateViews() {
                // A null wish blanks name, image and detail so a recycled cell shows nothing from
                // its last entry.
                if (wish == null) {
                    nameView.setText("");
                    imageView.setImageURI("");
                    detailView.setText("");
                    return;
                }
                if (TextUtils.isEmpty(wish.getPoiId())) {
                    nameView.setText(StringUtils.combineCityAndAoiName(wish.getCity(), wish.getAoiName()));
                } else {
                    nameView.setText(StringUtils.combineCityAoiPoiName(wish.getCity(), wish.getAoiName(), wish.getPoiName()));
                }

                // The thumbnail is requested at the cell width so the image fits the column.
                imageView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(wish.getCoverUrl(), itemWidth, false));
                // The summary string takes the post count and the formatted distance, which is
                // empty for 0 or less.
                detailView.setText(getString(R.string.aoi_wish_summary, wish.getPostCount(), formatDistance(wish.getDistance())));
                // The check-in mark shows only when getCheckinStat() is true.
                checkinView.setVisibility(wish.getCheckinStat() ? View.VISIBLE : View.GONE);
            }
        }
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) AoiWishFragment.this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            // findFirstCompletelyVisibleItemPositions fills one entry per span; only the first
            // span's entry is read, and it is 0 only when item 0 is wholly on screen.
            int[] spanPositions = new int[spanCount];
            layoutManager.findFirstCompletelyVisibleItemPositions(spanPositions);
            int position = spanCount > 0 ? spanPositions[0] : 0;
            if (dragListener != null) {
                dragListener.onDragger(position == 0);
            }
        }
    };
}
