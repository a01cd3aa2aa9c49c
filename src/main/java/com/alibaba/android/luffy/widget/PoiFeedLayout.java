/*
 * Shows a horizontal strip of either point cards or area cards, chosen by setIsPois, and opens the
 * matching feed when a card is tapped. onFinishInflate builds the RecyclerView and the pixel
 * sizes. updatePois or updateAoiList then supply a list and a page source, which switches the area
 * summary text and the click tracking. FeedAdapter reads the layout's fields directly, so all rows
 * share one view type and the count follows whichever list isPoi selects. setAoiInfo holds the
 * area context that point taps pass on.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.SubHotAoiContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubHotPoiContent;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiFeedLayout extends LinearLayout {

    private RecyclerView recycler;
    private FeedAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;

    private List<SubHotPoiContent> pois;
    private List<SubHotAoiContent> aois;
    private boolean isPoi;
    private int poiCoverWidth;
    private int aoiCoverWidth;
    private int firstItemMargin;
    /**
     * Left margin for every card after the first.
     */
    private int otherItemMargin = 0;
    private String aoiId;
    private String city;
    private String aoiName;
    /**
     * Only the value "e" is tested: it switches area cards to the score summary and turns on click
     * tracking.
     */
    private String pageSource = "a";

    public PoiFeedLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Distances of 1000 or more are shown in kilometres with one decimal, smaller ones as given.
     * 1534 becomes 1.5, and 1250 becomes 1.2 because DecimalFormat rounds half to even; without
     * Resources, the result is an empty string.
     */
    private String formatDistance(Resources res, long distance){
        if(res == null){
            return "";
        }
        if(distance >= 1000L){
            DecimalFormat df = new DecimalFormat("0.0");
            return res.getString(R.string.km, df.format(distance / 1000.0f));
        }else {
            return res.getString(R.string.m, distance);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recycler = (RecyclerView) findViewById(R.id.poi_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new FeedAdapter();
        recycler.setAdapter(adapter);
        // Applies a listener that setOnScrollListener may have stored before inflation;
        // setOnScrollListener itself handles the reverse order.
        recycler.setOnScrollListener(scrollListener);
        // Widths passed to the thumbnail URL builder, plus the 15 dp left margin of the first
        // card.
        poiCoverWidth = SystemUtils.dp2px(getContext(), 150f);
        aoiCoverWidth = SystemUtils.dp2px(getContext(), 240f);
        firstItemMargin = SystemUtils.dp2px(getContext(), 15f);
    }

    public void setAoiInfo(String aoiId, String aoiName, String city){
        this.city = city;
        this.aoiName = aoiName;
        this.aoiId = aoiId;
    }

    /**
     * Does not refresh the adapter; the next update call does, and only then do the new view type
     * and count apply.
     */
    public void setIsPois(boolean isPoi){
        this.isPoi = isPoi;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        if(recycler != null){
            recycler.setOnScrollListener(scrollListener);
        }
    }

    public void updateAoiList(List<SubHotAoiContent> aois, String pageSource) {
        // Keeps the caller's list reference and rebinds every card; before inflation, only the
        // fields change.
        this.aois = aois;
        this.pageSource = pageSource;
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void updatePois(List<SubHotPoiContent> pois, String pageSource) {
        this.pois = pois;
        this.pageSource = pageSource;
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    private class FeedAdapter extends RecyclerView.Adapter {
        private final int TYPE_AOI = 0;
        private final int TYPE_POI = 1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than TYPE_AOI gets a point card.
            if(viewType == TYPE_AOI){
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_aoi_feed, parent, false);
                return new AoiViewHolder(view);
            }else {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_poi_feed, parent, false);
                return new PoiViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Dispatch follows the holder class, which matches the type that isPoi produced.
            if(holder instanceof AoiViewHolder){
                bindAoiItem((AoiViewHolder) holder, position);
            }else {
                bindPoiItem((PoiViewHolder) holder, position);
            }
        }

        private void bindPoiItem(PoiViewHolder holder, int position) {
            // Positions outside the current list are skipped.
            if(position < 0 || position >= pois.size()){
                return;
            }

            holder.poi =  pois.get(position);
            String coverUrl = holder.poi.getPoiCover();
            coverUrl = OssImageUrlBuilder.getThumbnailUrl(coverUrl, poiCoverWidth, false);
            String aoiName = holder.poi.getPoiName();
            long postCount = holder.poi.getPoiPostCount();
            boolean isNewPoi = holder.poi.isNewPoi();
            holder.cover.setImageURI(coverUrl);
            holder.title.setText(aoiName);
            // Both branches set visibility, since a recycled card keeps the state of its last
            // bind.
            if(isNewPoi){
                holder.newBadge.setVisibility(VISIBLE);
            }else {
                holder.newBadge.setVisibility(GONE);
            }
            String countStr = String.format(getResources().getString(R.string.post_count_fence), postCount);
            holder.count.setText(countStr);
            // The margin is reapplied on every bind because a recycled card may previously have
            // been first.
            applyItemMargin(holder.itemView, position);
        }

        /**
         * Only position 0 gets firstItemMargin. The layout params are set again only when the
         * margin differs, which avoids needless layout passes. The params must be
         * MarginLayoutParams for the cast to hold.
         */
        private void applyItemMargin(View itemView, int position) {
            if(itemView == null || itemView.getLayoutParams() ==null) return;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            int leftMargin;
            if(position == 0){
                leftMargin = firstItemMargin;
            }else{
                leftMargin = otherItemMargin;
            }
            if(leftMargin != layoutParams.leftMargin){
                layoutParams.leftMargin = leftMargin;
                itemView.setLayoutParams(layoutParams);
            }
        }

        private void bindAoiItem(AoiViewHolder holder, int position) {
            if(position < 0 || position >= aois.size()){
                return;
            }
            SubHotAoiContent aoiContent = aois.get(position);
            // A null entry returns early, so the card keeps what it showed before.
            if(aoiContent == null) return;
            holder.aoi = aoiContent;
            String coverUrl = holder.aoi.getAoiCover();
            coverUrl = OssImageUrlBuilder.getThumbnailUrl(coverUrl, aoiCoverWidth, false);
            String aoiName = StringUtils.combineCityAndAoiName(holder.aoi.getCity(), holder.aoi.getAoiName());
            holder.cover.setImageURI(coverUrl);
            holder.title.setText(aoiName);
            Resources resources = getResources();
            if(resources != null){
                // With page source "e" the summary shows senders, posts and score count; otherwise
                // it shows senders, posts and the formatted distance.
                if("e".equals(pageSource)){
                    String countStr = resources.getString(R.string.explore_world_aoi_summary,
                            aoiContent.getSenderCount(), aoiContent.getAoiPostCount(), aoiContent.getScoreCount());
                    holder.count.setText(countStr);
                }else {
                    String distanceStr = formatDistance(resources, aoiContent.getDistance());
                    String countStr = resources.getString(R.string.explore_nearby_aoi_summary,
                            aoiContent.getSenderCount(), aoiContent.getAoiPostCount(), distanceStr);
                    holder.count.setText(countStr);
                }
            }
            applyItemMargin(holder.itemView, position);
        }

        @Override
        public int getItemCount() {
            // The count comes from whichever list isPoi selects, and 0 when that list is unset.
            if(isPoi){
                return pois != null ? pois.size() : 0;
            }else {
                return aois != null ? aois.size() : 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position returns the same type, so switching isPoi changes all cards together.
            return isPoi ? TYPE_POI : TYPE_AOI;
        }
    }

    private class AoiViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView  title;
        TextView count;
        SubHotAoiContent aoi;
        public AoiViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iaf_drawee);
            title = (TextView) itemView.findViewById(R.id.iaf_title);
            count = (TextView) itemView.findViewById(R.id.iaf_count);
            itemView.setClickable(true);
            // Set once per holder; it reads aoi at click time, so it follows whatever item the
            // holder was last bound to.
            itemView.setOnClickListener(v -> {
                // Nothing opens without a top activity to start from.
                if(ActivityStack.getInstance().getTopActivity() == null) return;
                SubHotAoiContent aoi = this.aoi;
                // Falls back to the layout position when the holder has not been bound to an item.
                if(aoi == null){
                    int position = getLayoutPosition();
                    if(position < 0 || position >= aois.size()){
                        return;
                    }
                    aoi = aois.get(position);
                    if(aoi == null) return;
                }
                String id = aoi.getAoiId();
                String name = aoi.getAoiName();
                String city = aoi.getCity();
                RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), id, name, city, 2, false);
                // Only page source "e" records the click, with the area name as its only
                // parameter.
                if("e".equals(pageSource)){
                    Map<String, String> map = new HashMap<>(4);
                    map.put("aoiname", name);
                    AnalyticsTracker.onUTPageClick("Page_LANHome", "clickAOI", map);
                }
            });
        }
    }

    private class PoiViewHolder extends RecyclerView.ViewHolder{
        SimpleDraweeView cover;
        TextView  title;
        TextView count;
        View newBadge;
        SubHotPoiContent poi;
        SubHotAoiContent aoi;

        public PoiViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.ipf_drawee);
            newBadge = itemView.findViewById(R.id.ipf_new);
            title = (TextView) itemView.findViewById(R.id.ipf_title);
            count = (TextView) itemView.findViewById(R.id.ipf_count);
            itemView.setClickable(true);
            itemView.setOnClickListener(v -> {
                if(ActivityStack.getInstance().getTopActivity() == null) return;
                SubHotPoiContent poi = this.poi;
                if(poi == null){
                    int position = getLayoutPosition();
                    if(position < 0 || position >= pois.size()){
                        return;
                    }
                    poi = pois.get(position);
                    if(poi == null) return;
                }
                String id = poi.getPoiId();
                String aoiName = poi.getPoiName();
                // The area id, name and city come from setAoiInfo rather than from the point, so
                // they must be set before a tap; the point supplies only its own id and name.
                RBActivityLauncherUtils.enterPoiFeed(ActivityStack.getInstance().getTopActivity(), aoiId, PoiFeedLayout.this.aoiName, city, id, aoiName, 2, false);
            });
        }
    }
}
