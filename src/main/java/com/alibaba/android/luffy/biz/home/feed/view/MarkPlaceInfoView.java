/*
 * Shows a horizontal strip of recommended spot lists, one card per RecommSpotSummeryBean, inside a
 * FrameLayout. The layout's child R.id.mark_recycler becomes the RecyclerView once inflation
 * finishes. Callers push data through refreshAdapter, which refills this view's own list, and
 * PlaceAdapter reads that shared list both for its item count and for binding. Each card has three
 * fixed rows, and PlaceItemHolder resolves their child views once per holder, so binding only sets
 * content. Tapping a card opens a Flutter ranking page for that list, passing its id and the
 * current map coordinates.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.FlutterMainActivity;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.bean.RecommSpotSummeryBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SpotModelListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MarkPlaceInfoView extends FrameLayout {

    /**
     * This list belongs to the view. refreshAdapter clears and refills it instead of replacing the
     * reference, so the adapter always reads the same list object.
     */
    private List<RecommSpotSummeryBean> spotList;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PlaceAdapter adapter;

    /**
     * Left margin in pixels (15dp) for the first card only, set when the recycler is built. Later
     * cards use secondaryLeftMargin, which stays 0.
     */
    private int itemPaddingLeft;
    /**
     * Pixel size (40×53dp) passed to OssImageUrlBuilder.getThumbnailUrl for every row cover.
     */
    private int coverWidth;
    private int coverHeight;
    private int secondaryLeftMargin;

    public MarkPlaceInfoView(Context context) {
        this(context, null);
    }

    public MarkPlaceInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All three constructors end here. The recycler is not built yet, because its child views
     * exist only after onFinishInflate.
     */
    public MarkPlaceInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spotList = new ArrayList<>();
        coverWidth = DisplayUtils.dp2px(40);
        coverHeight = DisplayUtils.dp2px(53);
        secondaryLeftMargin = 0;
    }

    /**
     * Needs the inflated child R.id.mark_recycler, so it runs from onFinishInflate. A view created
     * in code never runs it, which leaves adapter null, and refreshAdapter then only stores the
     * data.
     */
    private void initRecycler() {
        recyclerView = findViewById(R.id.mark_recycler);
        layoutManager = new LinearLayoutManager(RBApplication.getInstance());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PlaceAdapter();
        recyclerView.setAdapter(adapter);
        itemPaddingLeft = SystemUtils.dp2px(getContext(), 15);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initRecycler();
    }

    /**
     * Copies the given items into spotList, and null empties the strip. Before inflation adapter
     * is null, so only the data is kept, and the adapter reads it once it is created.
     */
    public void refreshAdapter(List<RecommSpotSummeryBean> spotList) {
        this.spotList.clear();
        if(spotList != null) {
            this.spotList.addAll(spotList);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * This is a raw RecyclerView.Adapter, so onBindViewHolder casts each holder to
     * PlaceItemHolder, the only holder type it creates.
     */
    private class PlaceAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent is passed so the item's layout params come from its XML, and attachToRoot
            // is false because RecyclerView attaches the view itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mark_place_layout, parent, false);
            PlaceItemHolder holder = new PlaceItemHolder(itemView);
            return holder;
        }

        private String formatDistance(long distance) {
            String output = "";
            if (distance > 1000) {
                output = String.format("%.1f", (float) distance / 1000.0f);
                output += "km";
            } else if (distance > 0) {
                output = distance + "m";
            }
            return output;
        }

        /**
         * The first card gets itemPaddingLeft as its left margin and every other card gets
         * secondaryLeftMargin. The params are written back only when the value changes, avoiding a
         * relayout on every rebind. Because holders are recycled, a holder that once sat at
         * position 0 has its margin reset when it is reused further along.
         */
        private void applyLeftMargin(View view, int position) {

            if(view != null && view.getLayoutParams() != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int margin;
                if(position == 0) {
                    margin = itemPaddingLeft;
                } else {
                    margin = secondaryLeftMargin;
                }
                if(margin != params.leftMargin) {
                    params.leftMargin = margin;
                    view.setLayoutParams(params);
                }
            }
        }

        /**
         * position is the 1-based row number. Values 1 to 3 fill the matching row and make it
         * visible. A higher number matches no branch, so a summary with five spots shows only its
         * first three. The row number is also the order text, e.g. row 2 shows "2".
         */
        private void bindSpotModel(PlaceItemHolder holder, int position, SpotModelListBean listBean) {
            // A spot whose user list is null or empty is still shown, with its user line hidden.
            if (listBean == null || holder == null) {
                return;
            }

            if (position == PlaceItemHolder.ROW_FIRST) {
                holder.firstItemView.setVisibility(View.VISIBLE);
                holder.firstOrder.setText(String.valueOf(position));
                holder.firstCover.setImageURI(OssImageUrlBuilder.getThumbnailUrl(listBean.getCoverUrl(), coverWidth, coverHeight, false));
                holder.firstPoiName.setText(listBean.getPoiName());
                holder.firstInfo.setText(listBean.getDescription());
                // Only the first user in the list is shown: their avatar, and their name formatted
                // into the mark_place_has_been_to string.
                if (listBean.getUserInfo() != null && listBean.getUserInfo().size() != 0) {
                    holder.firstUserLayout.setVisibility(VISIBLE);
                    holder.firstAvatar.setImageURI(listBean.getUserInfo().get(0).getAvatar());
                    holder.firstWhoMarked.setText(String.format(getResources()
                            .getString(R.string.mark_place_has_been_to), listBean.getUserInfo().get(0).getName()));
                } else {
                    holder.firstUserLayout.setVisibility(GONE);
                }
            } else if (position == PlaceItemHolder.ROW_SECOND) {
                holder.secondItemView.setVisibility(View.VISIBLE);
                holder.secondOrder.setText(String.valueOf(position));
                holder.secondCover.setImageURI(OssImageUrlBuilder.getThumbnailUrl(listBean.getCoverUrl(), coverWidth, coverHeight, false));
                holder.secondPoiName.setText(listBean.getPoiName());
                holder.secondInfo.setText(listBean.getDescription());
                if (listBean.getUserInfo() != null && listBean.getUserInfo().size() != 0) {
                    holder.secondUserLayout.setVisibility(VISIBLE);
                    holder.secondAvatar.setImageURI(listBean.getUserInfo().get(0).getAvatar());
                    holder.secondWhoMarked.setText(String.format(getResources()
                            .getString(R.string.mark_place_has_been_to), listBean.getUserInfo().get(0).getName()));
                } else {
                    holder.secondUserLayout.setVisibility(GONE);
                }
            } else if (position == PlaceItemHolder.ROW_THIRD) {
                holder.thirdItemView.setVisibility(View.VISIBLE);
                holder.thirdOrder.setText(String.valueOf(position));
                holder.thirdCover.setImageURI(OssImageUrlBuilder.getThumbnailUrl(listBean.getCoverUrl(), coverWidth, coverHeight, false));
                holder.thirdPoiName.setText(listBean.getPoiName());
                holder.thirdInfo.setText(listBean.getDescription());
                if (listBean.getUserInfo() != null && listBean.getUserInfo().size() != 0) {
                    holder.thirdUserLayout.setVisibility(VISIBLE);
                    holder.thirdAvatar.setImageURI(listBean.getUserInfo().get(0).getAvatar());
                    holder.thirdWhoMarked.setText(String.format(getResources()
                            .getString(R.string.mark_place_has_been_to), listBean.getUserInfo().get(0).getName()));
                } else {
                    holder.thirdUserLayout.setVisibility(GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            return spotList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PlaceItemHolder recycleHolder = (PlaceItemHolder) holder;
            RecommSpotSummeryBean summary = spotList.get(position);
            // An empty URL skips the call, so the image view keeps whatever it showed last.
            if (!TextUtils.isEmpty(summary.getBgImage())) {
                recycleHolder.coverBg.setImageURI(summary.getBgImage());
            }
            if (!TextUtils.isEmpty(summary.getTypeIcon())) {
                recycleHolder.typeIcon.setImageURI(summary.getTypeIcon());
            }
            recycleHolder.itemTitle.setText(summary.getTitle());
            recycleHolder.itemSubtitle.setText(summary.getSubtitle());
            List<SpotModelListBean> list = summary.getSpotModelList();
            // All three rows are hidden before binding because holders are recycled. Without this,
            // a card with 2 spots reusing a holder that showed 3 would keep the old third row.
            // bindSpotModel makes each row it fills visible again.
            recycleHolder.firstItemView.setVisibility(View.GONE);
            recycleHolder.secondItemView.setVisibility(View.GONE);
            recycleHolder.thirdItemView.setVisibility(View.GONE);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    // i + 1 turns the 0-based list index into the row number ROW_FIRST..ROW_THIRD
                    // that bindSpotModel matches.
                    bindSpotModel(recycleHolder, i + 1, list.get(i));
                }
            }
            applyLeftMargin(holder.itemView, position);
        }
    }

    /**
     * Keeps direct references to every view in a card's three rows. They are resolved once in the
     * constructor so binding does no lookups.
     */
    private class PlaceItemHolder extends RecyclerView.ViewHolder {

        /**
         * Row numbers start at 1 to match the i + 1 that onBindViewHolder passes.
         */
        private static final int ROW_FIRST = 1;
        private static final int ROW_SECOND = 2;
        private static final int ROW_THIRD = 3;

        private TextView firstOrder;          //地点vip第几
        private SimpleDraweeView firstCover;      //地点vip封面
        private TextView firstPoiName;        //地点vip建筑物名称
        private TextView firstInfo;           //地点vip描述
        private View firstUserLayout;         //第一名用户打卡信息
        private SimpleDraweeView firstAvatar;     //第一名用户头像
        private TextView firstWhoMarked;      //1名用户打卡信息

        private TextView secondOrder;         //地点vip第几
        private SimpleDraweeView secondCover;     //地点vip封面
        private TextView secondPoiName;       //地点vip建筑物名称
        private TextView secondInfo;          //地点vip描述
        private View secondUserLayout;        //第二名用户打卡信息
        private SimpleDraweeView secondAvatar;    //第二名用户头像
        private TextView secondWhoMarked;     //2名用户打卡信息

        private TextView thirdOrder;          //地点vip第几
        private SimpleDraweeView thirdCover;      //地点vip封面
        private TextView thirdPoiName;        //地点vip建筑物名称
        private TextView thirdInfo;           //地点vip描述
        private View thirdUserLayout;         //第3名用户打卡信息
        private SimpleDraweeView thirdAvatar;     //第三名用户头像
        private TextView thirdWhoMarked;      //3名用户打卡信息

        private TextView itemTitle;           //景点名
        private TextView itemSubtitle;        //景点副名
        private SimpleDraweeView typeIcon;        //景点类型icon
        private View firstItemView;           //第一行
        private View secondItemView;          //第二行
        private View thirdItemView;           //第三行
        private SimpleDraweeView coverBg;         //景点背景图

        public PlaceItemHolder(@NonNull View itemView) {
            super(itemView);
            coverBg = itemView.findViewById(R.id.sdv_mark_place_cover_bg);
            itemTitle = itemView.findViewById(R.id.tv_item_mark_title);
            itemSubtitle = itemView.findViewById(R.id.tv_item_mark_sub_title);
            typeIcon = itemView.findViewById(R.id.iv_item_mark_icon);

            // Each row view holds the same child ids. bindPosition therefore searches inside one
            // row at a time and stores the results in that row's own fields.
            firstItemView = itemView.findViewById(R.id.view_mark_item_first);
            bindPosition(firstItemView, ROW_FIRST);
            secondItemView = itemView.findViewById(R.id.view_mark_item_second);
            bindPosition(secondItemView, ROW_SECOND);
            thirdItemView = itemView.findViewById(R.id.view_mark_item_third);
            bindPosition(thirdItemView, ROW_THIRD);
            // The click reads getLayoutPosition at click time instead of capturing a position, and
            // checks it against spotList because the list can change after binding. A click
            // without a valid position does nothing.
            itemView.setOnClickListener(v -> {
                int position = getLayoutPosition();
                if (position >= 0 && position < spotList.size()) {
                    // Logs the click as a home page analytics event, then launches the Flutter
                    // ranking page with the list id plus the current longitude and latitude from
                    // AMapManager.
                    AnalyticsTracker.onUTPageClick("Page_LANHome", "recommendspotlist_click");
                    FlutterMainActivity.start("https://app.example?un_flutter=true&flutter_path=/fence/poi_ranking_list&listId=" + spotList.get(position).getId()
                            + "&lng=" + AMapManager.getInstance().getLongitude()
                            + "&lat=" + AMapManager.getInstance().getLatitude(), true);
                }
            });

        }

        /**
         * Any position other than ROW_FIRST or ROW_SECOND fills the third row's fields.
         */
        private void bindPosition(View view, int position) {
            SimpleDraweeView cover = view.findViewById(R.id.sdv_mark_place_cover);
            TextView order = view.findViewById(R.id.tv_mark_place_order);
            TextView poiName = view.findViewById(R.id.tv_mark_place_poi_name);
            TextView info = view.findViewById(R.id.tv_mark_place_info);
            View userLayout = view.findViewById(R.id.sdv_mark_place_user_layout);
            SimpleDraweeView avatar = view.findViewById(R.id.sdv_mark_place_avatar);
            TextView whoMarked = view.findViewById(R.id.tv_mark_place_who_marked);

            if (position == ROW_FIRST) {
                firstCover = cover;
                firstOrder = order;
                firstPoiName = poiName;
                firstInfo = info;
                firstUserLayout = userLayout;
                firstAvatar = avatar;
                firstWhoMarked = whoMarked;
            } else if (position == ROW_SECOND) {
                secondCover = cover;
                secondOrder = order;
                secondPoiName = poiName;
                secondInfo = info;
                secondUserLayout = userLayout;
                secondAvatar = avatar;
                secondWhoMarked = whoMarked;
            } else {
                thirdCover = cover;
                thirdOrder = order;
                thirdPoiName = poiName;
                thirdInfo = info;
                thirdUserLayout = userLayout;
                thirdAvatar = avatar;
                thirdWhoMarked = whoMarked;
            }
        }
    }
}
