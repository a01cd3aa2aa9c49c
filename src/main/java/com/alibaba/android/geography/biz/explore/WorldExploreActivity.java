/*
 * Shows a paged, staggered grid of hot AOI cards with a search header on top and a loading footer
 * at the bottom. The list first comes from a cached JSON copy, or else from the launching intent,
 * so content can appear before the network answers. HotAoiPresenter fetches pages: a
 * pull-to-refresh asks for a fresh first page, and scrolling idle onto the footer asks for the
 * next one. Its answers arrive in onWorldAoiLoaded, which updates the shared aois list and the
 * paging flags. The adapter reads that list, and the footer holder reads those flags.
 */
package com.alibaba.android.geography.biz.explore;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.geography.biz.explore.fence.HotAoiPresenter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.LoadingViewHolder;
import com.alibaba.android.luffy.widget.RoundOutlineProvider;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.SubHotAoiContent;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/rainbow/world/explore")
public class WorldExploreActivity extends TopBarActivity implements HotAoiPresenter.HotAoiView {
    /**
     * Adapter positions map to these types as header at 0, items after it, and footer last.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    private static final int VIEW_TYPE_HEADER = 2;

    private static final int ONE_COLUMN = 1;
    private static final int TWO_COLUMNS = 2;

    /**
     * Gap between cards. Outer columns get half of it on their inner side only, so the grid stays
     * flush with the screen edges.
     */
    private static final int ITEM_SPACING = DisplayUtils.dp2px(10);
    private static final float CORNER_RADIUS = DisplayUtils.dp2px(6);

    /**
     * The latest refreshed first page is stored under this key as a JSON array of
     * SubHotAoiContent.
     */
    private static final String AOI_CACHE_KEY = "WorldExploreActivity_KEY_WORLD_AOIS";

    /**
     * Uses three columns on wide screens and two otherwise. For example, 1080x2340 gives a ratio
     * of about 0.46, so two columns.
     */
    private int spanCount = (float) DisplayUtils.getScreenWidthPx() / DisplayUtils.getScreenHeightPx() >= 0.8f ? 3 : 2;
    /**
     * Card width. For example, with a 1080px screen, 30px spacing and 2 spans, it is (1080 - 60) /
     * 2 = 510px.
     */
    private int itemWidth = (DisplayUtils.getScreenWidthPx() - 2 * ITEM_SPACING) / spanCount;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Shared by the adapter, restoreCache and onWorldAoiLoaded. Adapter positions are offset by
     * one for the header.
     */
    List<SubHotAoiContent> aois = new ArrayList<>();

    private WorldExploreAdapter adapter;
    private LoadingViewHolder footerHolder;
    /**
     * noMoreData stops paging after an empty page. isLoadingMore blocks a second load-more request
     * while one is in flight.
     */
    private boolean noMoreData, isLoadingMore;

    private HotAoiPresenter presenter;
    private RecyclerView.OnScrollListener loadMoreListener;

    {
        // Runs before onCreate, so a cached list is already in aois when the views are built.
        String aoiCache = UserDataCache.getValue(AOI_CACHE_KEY);
        if (aoiCache != null) {
            restoreCache(aoiCache);
        }
    }

    private void initTitle() {
        setTitle(R.string.explore_world);
    }

    private void setupRecyclerView() {
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WorldExploreAdapter();
        recyclerView.setAdapter(adapter);

        // Without this removal, rebuilding after a configuration change would stack listeners and
        // fire loadMore more than once.
        if (loadMoreListener != null) {
            recyclerView.removeOnScrollListener(loadMoreListener);
        }
        loadMoreListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                // Reads the last visible position in each span and takes the largest. Paging
                // starts only when that is the footer, whose position is getItemCount() - 1.
                int[] positions = new int[spanCount];
                layoutManager.findLastVisibleItemPositions(positions);
                int maxItemPosition = Math.max(positions[0], positions[1]);
                if (!noMoreData && !isLoadingMore && maxItemPosition == adapter.getItemCount() - 1) {
                    loadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    private void initView() {
        refreshLayout = findViewById(R.id.lwe_refresh_layout);
        // The refresh layout's own load-more is off because paging is driven by the scroll
        // listener above.
        refreshLayout.setEnableLoadmore(false);
        // A pull or autoRefresh asks for a fresh first page. The response replaces the list in
        // onWorldAoiLoaded.
        refreshLayout.setOnRefreshListener(b -> {
            presenter.requestHotAois(true);
        });

        recyclerView = findViewById(R.id.lwe_recycler);
        setupRecyclerView();
    }

    private void loadMore() {
        // The flag is set before the request so the scroll listener cannot start a duplicate load,
        // and the footer shows its loading state at once.
        setLoadingMore(true);
        presenter.requestHotAois(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recalculateSpan();
    }

    private void recalculateSpan() {
        // Unlike the field initializer, this uses integer division, so the ratio is at least 1
        // only when width is at least height. Landscape then gives 3 columns and portrait gives 2.
        spanCount = DisplayUtils.getScreenWidthPx() / DisplayUtils.getScreenHeightPx() >= 1 ? 3 : 2;
        itemWidth = (DisplayUtils.getScreenWidthPx() - 2 * ITEM_SPACING) / spanCount;
        // Rebuilds the layout manager and adapter because card holders fix their size from
        // itemWidth when they are created, and the layout manager holds the old span count.
        if (recyclerView != null) {
            setupRecyclerView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        setContentView(R.layout.layout_world_explore);

        // The intent extra is used only when the cache gave nothing. It is parsed the same way as
        // the cache.
        if (aois == null || aois.isEmpty()) {
            Intent intentData = getIntent();
            if (intentData != null) {
                String aoiJson = intentData.getStringExtra("aoi_list");
                restoreCache(aoiJson);
            }
        }

        initView();
        // The presenter is assigned before refreshData, so the refresh listener finds it set when
        // autoRefresh triggers it.
        presenter = new HotAoiPresenter();
        presenter.setMapExploreView(this);
        refreshData();
    }

    private void refreshData() {
        // Shows the refresh header and fires the refresh listener, so the first network load goes
        // through the same path as a manual pull.
        refreshLayout.autoRefresh();
    }

    private void restoreCache(String json) {
        // An empty or null string leaves aois unchanged. A parse failure is only logged, and the
        // previous list stays.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            aois = JSON.parseObject(json, new TypeReference<List<SubHotAoiContent>>() {
            });
        } catch (Exception e) {
            LogUtils.e("WorldExploreActivity", "failed to parse cache: " + e);
        }
    }

    @Override
    public void onWorldAoiLoaded(boolean succ, List<SubHotAoiContent> aoiList, boolean refresh) {
        // Both the loading footer and the refresh header are reset first, so a failed request does
        // not leave either spinning.
        setLoadingMore(false);
        refreshLayout.finishRefresh();
        // On failure the current list and paging flags are kept, and only a toast is shown.
        if (!succ || null == aoiList) {
            ToastUtils.show(WorldExploreActivity.this, R.string.no_network_error, Toast.LENGTH_SHORT);
            return;
        }

        // A fresh page replaces the list, re-enables paging and overwrites the cache with just
        // this page.
        if (refresh) {
            aois.clear();
            noMoreData = false;
            UserDataCache.saveOrUpdate(AOI_CACHE_KEY, JSON.toJSONString(aoiList));
        } else if (aoiList.isEmpty()) {
            noMoreData = true;
        }
        aois.addAll(aoiList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates the footer directly through the kept holder instead of notifying the adapter.
     * footerHolder stays null until the footer has been created once.
     */
    public void setLoadingMore(boolean b) {
        isLoadingMore = b;
        if (footerHolder != null) {
            footerHolder.onBindViewHolder(isLoadingMore, noMoreData);
        }
    }

    /**
     * Wraps aois with one header and one footer. Item holders index the list with position - 1.
     */
    private class WorldExploreAdapter extends RecyclerView.Adapter {

        /**
         * With 5 AOIs the count is 7: the header is at 0, items are at 1 to 5 (list indices 0 to
         * 4), and the footer is at 6.
         */
        @Override
        public int getItemCount() {
            // search header + aoi items + loading footer
            return aois.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else if (position == getItemCount() - 1) {
                return VIEW_TYPE_FOOTER;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_search_view, parent, false);
                return new SearchHeaderHolder(header);
            } else if (viewType == VIEW_TYPE_FOOTER) {
                // The footer holder is kept on the activity so setLoadingMore can refresh it
                // without rebinding.
                footerHolder = LoadingViewHolder.newInstance(parent);
                return footerHolder;
            }
            else {
                View view = LayoutInflater.from(WorldExploreActivity.this)
                        .inflate(R.layout.item_world_fence, parent, false);
                return new AoiItemHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AoiItemHolder) {
                AoiItemHolder itemHolder = (AoiItemHolder) holder;
                // Subtracts one for the header. resetItemMargin gets the list index, so the first
                // card is treated as the first grid slot.
                itemHolder.aoi = aois.get(position - 1);
                itemHolder.updateViews();
                itemHolder.resetItemMargin(position - 1);
            } else if (holder instanceof LoadingViewHolder) {
                ((LoadingViewHolder) holder).onBindViewHolder(isLoadingMore, noMoreData);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            // Header and footer span every column. Cards take one column. The span is set on
            // attach, where the staggered layout params are available.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams sp = (StaggeredGridLayoutManager.LayoutParams) lp;
                int position = holder.getLayoutPosition();
                if (getItemViewType(position) == VIEW_TYPE_FOOTER || getItemViewType(position) == VIEW_TYPE_HEADER) {
                    sp.setFullSpan(true);
                } else {
                    sp.setFullSpan(false);
                }
            }
        }

        private class SearchHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView searchBox;

            public SearchHeaderHolder(View itemView) {
                super(itemView);
                searchBox = (android.widget.TextView) itemView.findViewById(R.id.ed_message_search);
                searchBox.setHint(R.string.search_aoi_hint);
                // Overrides the shared search layout's margins for this screen: 15dp on top and
                // none elsewhere.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) searchBox.getLayoutParams();
                lp.leftMargin = DisplayUtils.dp2px(0);
                lp.rightMargin = DisplayUtils.dp2px(0);
                lp.topMargin = DisplayUtils.dp2px(15);
                lp.bottomMargin = DisplayUtils.dp2px(0);
                searchBox.setLayoutParams(lp);
                // The whole header is a click target that opens the search screen. The search box
                // only displays a hint here.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                AnalyticsTracker.onUTPageClick("Page_LANExploreWorld", "Aoisearch_click");
                RBActivityLauncherUtils.enterWorldExploreSearchActivity(WorldExploreActivity.this);
            }
        }

        private class AoiItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public SubHotAoiContent aoi;
            private SimpleDraweeView coverView;
            private TextView nameView, detailView;

            public AoiItemHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.iwf_aoi_name);
                detailView = itemView.findViewById(R.id.iwf_aoi_detail);
                coverView = itemView.findViewById(R.id.iwf_preview);
                itemView.setOnClickListener(this);

                // Size is fixed once per holder from the itemWidth at creation time. This is why a
                // span change rebuilds the adapter.
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = itemWidth;
                // Height is four thirds of the width, a 3:4 portrait card. A 510px width gives
                // 680px.
                params.height = (int) (itemWidth / 3f * 4);
                itemView.setOutlineProvider(new RoundOutlineProvider(CORNER_RADIUS));
                itemView.setClipToOutline(true);
            }

            @Override
            public void onClick(View view) {
                // Clicks before any bind, or on a cleared holder, do nothing.
                if (null == aoi) {
                    return;
                }

                Map<String, String> args = new HashMap<>();
                args.put("aoiname", aoi.getAoiName());
                AnalyticsTracker.onUTPageClick("Page_LANExploreWorld", "clickAOI", args);
                RBActivityLauncherUtils.enterAoiFeed(WorldExploreActivity.this, aoi.getAoiId());
            }

            /**
             * Margins come from the list index. With 2 spans and 10dp spacing, index 0 gets top
             * 10, left 0, right 5. Index 1 gets left 5, right 0. Index 2 and later get top 5.
             * Every card gets bottom 5.
             */
            public void resetItemMargin(int position) {
                ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams());
                if (position <= spanCount - 1) {
                    params.topMargin = ITEM_SPACING;
                } else {
                    params.topMargin = ITEM_SPACING / 2;
                }
                params.bottomMargin = ITEM_SPACING / 2;

                int column = position % spanCount;
                if (column == 0) {
                    params.leftMargin = 0;
                    params.rightMargin = ITEM_SPACING / 2;
                } else if (column == spanCount - 1) {
                    params.leftMargin = ITEM_SPACING / 2;
                    params.rightMargin = 0;
                } else {
                    params.leftMargin = ITEM_SPACING / 2;
                    params.rightMargin = ITEM_SPACING / 2;
                }
                itemView.setLayoutParams(params);
            }

            public void updateViews() {
                // Clearing every view keeps a recycled holder from showing the previous card's
                // content.
                if (null == aoi) {
                    nameView.setText("");
                    coverView.setImageURI("");
                    detailView.setText("");
                    return;
                }

                nameView.setText(StringUtils.combineCityAndAoiName(aoi.getCity(), aoi.getAoiName()));
                // The cover is requested as a thumbnail sized to the card width instead of the
                // full image.
                coverView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(aoi.getAoiCover(), itemWidth, false));
                detailView.setText(getString(R.string.explore_world_aoi_summary, aoi.getSenderCount(), aoi.getAoiPostCount(), aoi.getScoreCount()));
            }
        }
    }
}
