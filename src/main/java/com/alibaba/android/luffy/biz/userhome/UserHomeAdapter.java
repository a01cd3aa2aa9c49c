/*
 * Displays a user's home feed in a RecyclerView. It has an optional photo-wall head row, then one
 * row per post grouped by date and place. When there are no posts it shows a single empty or
 * loading row instead, and a tail row pads short lists. Data arrives as nested date, place and
 * post groups through refreshData or addMoreData, which build both a list of row items and a flat
 * list of posts in the same order. Each row item holds its post's date, location and a running
 * sub-content start index. Row clicks use the position stored in a view tag to look up the post in
 * the flat list, so the two lists must stay aligned, and removePost deletes from both. Adapter
 * positions shift by one whenever a head adapter is set.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.PhotoWallAdapter;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.widget.RoundOutlineProvider;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WaterfallAoiFeedBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WaterfallDateFeedBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "UserHomeAdapter";
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; the head
     * code is passed on to the head adapter when it creates its holder.
     */
    private final int TYPE_FEED = 0;
    private final int TYPE_HEAD = 1;
    private final int TYPE_EMPTY = 2;
    private final int TYPE_TAIL = 3;

    /**
     * When set, this adapter supplies adapter position 0 and pushes every other row down by one.
     */
    private PhotoWallAdapter headAdapter;

    /**
     * Row data in display order, one entry per post; an index here equals the adapter position
     * minus the head offset.
     */
    private List<PostItem> items = new ArrayList<PostItem>();
    /**
     * Flat list of the same posts in the same order as items; click callbacks index into it with a
     * row index, so both lists are changed together.
     */
    private List<FeedPostBean> posts = new ArrayList<FeedPostBean>();

    /**
     * Height in pixels that the tail or last row fills up to while the list is at its top; it
     * stays 0 until setItemMaxFillScreenValue is called, which makes the tail height clamp to 0.
     */
    private int maxFillHeight;

    private static final float cornerRadius = DisplayUtils.dp2px(6.0f);
    private static final int itemSpacing = DisplayUtils.dp2px(20.0f);

    /**
     * Kept after creation so addMoreData and refreshData can refresh its loading state, since
     * onBindViewHolder does nothing for this row.
     */
    private EmptyViewHolder emptyViewHolder;

    /**
     * Applied as the top margin of the empty row when that row is created.
     */
    private int emptyTopMargin = 0;
    private String emptyText;
    private View.OnClickListener retryClickListener;
    private boolean emptyShowLoading;
    private boolean loading = true; // 从初始化开始，就是加载状态，直到 addMoreData 或者 refreshData 执行了才转换真正的非加载状态
    private boolean isFriend;

    private int itemPaddingTop;
    private int tailHeight;
    private WeakReference<RecyclerView> recyclerRef;
    /**
     * Shared by every feed row's location text. The PostItem comes from the tag set in bindItem,
     * and the place feed opens only for a place id that passes the validity check and when there
     * is a top activity to launch from.
     */
    private View.OnClickListener tagClickListener = v -> {
        PostItem item = (PostItem) v.getTag();
        if (null != item && null != item.post) {
            if (AMapManager.isValidAoiID(item.aoiId)
                    && null != ActivityStack.getInstance().getTopActivity()) {
                RBActivityLauncherUtils.enterAoiFeed(
                        ActivityStack.getInstance().getTopActivity(),
                        item.aoiId, item.aoiName, item.city, false);
            }
        }
    };
    /**
     * Shared by every feed row. The tag on the UserFeedLayout is the row's index into items, and
     * that same index selects the post from posts, which relies on both lists having the same
     * order.
     */
    private UserFeedLayout.OnItemClickListener postItemClickListener = new UserFeedLayout.OnItemClickListener() {

        @Override
        public void onItemClick(UserFeedLayout view, SimpleDraweeView itemView, int subIndex) {
            int index = (int) view.getTag();
            if (null != postClickListener) {
                postClickListener.onItemClick(itemView, posts, posts.get(index), subIndex);
            }
        }
    };
    private String detectType = "detect";
    private GridUserMainAdapter.DetectIconClickListener detectIconClickListener;
    private FeedPostClickListener postClickListener;

    /**
     * 通过VO得到Item列表
     *
     * @param list VO列表
     * @return 返回Item列表
     */
    public static List<FeedPostBean> convertVOToBeanList(List<WaterfallDateFeedBean> list) {
        // Walks date groups, then place groups, then posts, skipping null group lists. Each bean
        // is tagged with its index inside its place group, so the third post of a place gets sub
        // position 2. The beans themselves are changed, and list must not be null.
        List<FeedPostBean> itemList = new ArrayList<FeedPostBean>();
        for (int i = 0; i < list.size(); ++i) {
            WaterfallDateFeedBean date = list.get(i);
            List<WaterfallAoiFeedBean> aois = date.getPostFeedResultList();
            if (aois != null) {
                for (int j = 0; j < aois.size(); ++j) {
                    WaterfallAoiFeedBean aoi = aois.get(j);
                    List<FeedPostBean> postList = aoi.getPostModelList();
                    if (postList != null) {
                        for (int k = 0; k < postList.size(); ++k) {
                            FeedPostBean data = postList.get(k);
                            data.setSubPosition(k);
                            itemList.add(data);
                        }
                    }
                }
            }
        }
        return itemList;
    }

    /**
     * One feed row: the post, the date and place of its group, and startIndex, the running total
     * of sub-contents in all earlier rows.
     */
    private class PostItem {
        public FeedPostBean post;
        public Date date;
        public boolean showDate = true;
        public String city;
        public String aoiId;
        public String aoiName;
        public String address;
        public int startIndex;
    }

    /**
     * Keeps posts in step with items after addMoreData; a null batch adds nothing.
     */
    private void appendPosts(List<WaterfallDateFeedBean> vos) {
        if (null != vos) {
            this.posts.addAll(convertVOToBeanList(vos));
        }
    }

    /**
     * Produces rows in the same date, place, post order as convertVOToBeanList, so rows and posts
     * stay aligned. Only the first post of each place group carries the date and shows the date
     * and location header. startIndex advances by each post's sub-content count: starting at 0
     * with posts holding 3 sub-contents, an empty sub list and 2 sub-contents, the rows get 0, 3
     * and 4.
     */
    private List<PostItem> buildItems(@NonNull List<WaterfallDateFeedBean> vos, int startIndex) {
        List<PostItem> items = new ArrayList<PostItem>();
        for (int i = 0; i < vos.size(); ++i) {
            WaterfallDateFeedBean date = vos.get(i);
            List<WaterfallAoiFeedBean> aois = date.getPostFeedResultList();
            if (aois != null) {
                for (int j = 0; j < aois.size(); ++j) {
                    WaterfallAoiFeedBean aoi = aois.get(j);
                    List<FeedPostBean> postList = aoi.getPostModelList();
                    String city = aoi.getCity();
                    String aoiId = aoi.getAoiId();
                    String aoiName = aoi.getAoiName();
                    String address = aoi.getFormattedAddress();
                    for (int k = 0; postList != null && k < postList.size(); ++k) {
                        PostItem item = new PostItem();
                        item.post = postList.get(k);
                        if (k == 0) {
                            item.date = date.getDate();
                            item.showDate = true;
                        } else {
                            item.date = null;
                            item.showDate = false;
                        }

                        item.startIndex = startIndex;
                        // A null post still gets a row but adds nothing to the running index.
                        if (item.post != null) {
                            startIndex += countSubContents(item.post);
                        }

                        item.city = city;
                        item.aoiId = aoiId;
                        item.aoiName = aoiName;
                        item.address = address;
                        items.add(item);
                    }
                }
            }
        }
        return items;
    }

    /**
     * Month suffix read once from the application's resources when the adapter is built.
     */
    private String monthText = RBApplication.getInstance().getResources().getString(R.string.month);

    /**
     * Rows without a date hide the date block with INVISIBLE, so its width is kept and posts stay
     * lined up. The top padding set here is replaced afterwards when bindItem sets its own
     * padding.
     */
    private void bindDate(PostItem item, FeedViewHolder viewHolder) {
        int paddingLeft = viewHolder.itemRoot.getPaddingLeft();
        int paddingRight = viewHolder.itemRoot.getPaddingRight();
        int paddingBottom = viewHolder.itemRoot.getPaddingBottom();
        if (item.date == null) {
            viewHolder.dateGroup.setVisibility(View.INVISIBLE);
            viewHolder.itemRoot.setPadding(paddingLeft, 0, paddingRight, paddingBottom);
        } else {
            viewHolder.dateGroup.setVisibility(View.VISIBLE);
            viewHolder.itemRoot.setPadding(paddingLeft, itemPaddingTop, paddingRight, paddingBottom);

            Calendar cal = Calendar.getInstance();
            cal.setTime(item.date);
            String day = Integer.toString(cal.get(Calendar.DATE));
            // Pads the day to two digits, so the 5th shows as 05.
            if (day.length() == 1) {
                day = "0" + day;
            }
            // Calendar months start at 0, so March gives 2 + 1 = 3, followed by the month suffix.
            String month = cal.get(Calendar.MONTH) + 1 + monthText;
            viewHolder.dayText.setText(day);
            viewHolder.monthText.setText(month);
        }
    }

    /**
     * Counts a post's sub-contents: 0 when the post, its model or its detail is missing, 1 when
     * the sub list is null or empty, otherwise the list size.
     */
    private int countSubContents(FeedPostBean feed) {
        if (feed == null) {
            return 0;
        }

        PostModel postModel = feed.getPost();
        if (postModel == null) {
            return 0;
        }

        PostContentDetail postContent = postModel.getPostDetail();
        if (postContent == null) {
            return 0;
        }

        List<SubMixContent> subContents = postContent.getSubMixContentList();
        if (subContents == null || subContents.isEmpty()) {
            return 1;
        } else {
            return subContents.size();
        }
    }

    private boolean hasHeadAdapter() {
        return null != headAdapter;
    }

    /**
     * position is an index into items, already shifted for the head row; an out-of-range index
     * leaves the holder as it was.
     */
    private void bindItem(FeedViewHolder viewHolder, int position) {
        if (position >= items.size()) {
            return;
        }

        PostItem item = items.get(position);
        bindDate(item, viewHolder);
        boolean topItem = (position == 0);

        // A row that starts a place group gets a full gap above it and the location line, while
        // other rows get a fifth of the gap. With itemSpacing at 60 pixels, the top row gets 30,
        // group starts get 60 and the rest get 12.
        if (item.showDate) {
            viewHolder.itemRoot.setPadding(0, topItem ? itemSpacing / 2 : itemSpacing, 0, 0);

            viewHolder.locationGroup.setVisibility(View.VISIBLE);
            String address = item.address;
            if (TextUtils.isEmpty(address)) {
                // Falls back to the city plus the place name when there is no formatted address.
                address = StringUtils.combineCityAndAoiName(item.city, item.aoiName);
            }
            viewHolder.aoiText.setText(address);
            // tagClickListener reads the item back from this tag.
            viewHolder.aoiText.setTag(item);

            if (TextUtils.isEmpty(address)) {
                viewHolder.aoiText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.aoiText.setVisibility(View.VISIBLE);

                // Dark text marks a place that opens on tap; grey marks one whose id fails the
                // same check tagClickListener makes.
                if (AMapManager.isValidAoiID(item.aoiId)) {
                    viewHolder.aoiText.setTextColor(0xff2e3033);
                    viewHolder.locationIcon.setColorFilter(0xff2e3033);
                } else {
                    viewHolder.aoiText.setTextColor(0xffaaacb3);
                    viewHolder.locationIcon.setColorFilter(0xffaaacb3);
                }
            }
        } else {
            viewHolder.itemRoot.setPadding(0, topItem ? itemSpacing / 2 : (itemSpacing / 5), 0, 0);

            viewHolder.locationGroup.setVisibility(View.GONE);
        }

        // postItemClickListener reads this index back to pick the post from posts.
        viewHolder.feedLayout.setTag(position);

        viewHolder.feedLayout.setWaterfallFeed(item.post);
    }

    @Override
    public int getItemCount() {

        // An empty list still takes one row for the empty view, one row is always added for the
        // tail, and one more for the head. With a head and 3 posts this gives 5 rows: the head,
        // three feed rows and the tail. With no head and no posts it gives 2.
        int count = items.size();
        count = count == 0 ? 1 : count;
        if (hasHeadAdapter()) {
            count = count + 2;
        } else {
            count = count + 1;
        }

        return count;
    }

    /**
     * Returns the adapter position of the first row whose post has the given id, adding one for
     * the head row, or -1 when no row matches.
     */
    public int getItemPosition(int startIndex, long postId) {
        for (int i = 0; i < this.items.size(); ++i) {
            FeedPostBean bean = this.items.get(i).post;
            if (bean != null && bean.getPostId() == postId) {
                return hasHeadAdapter() ? i + 1 : i;

            }
        }

        return -1;
    }

    // 0=feed, 1=head view, 2=empty view, 3=tail view
    @Override
    public int getItemViewType(int position) {
        // offset is the number of rows above the first feed row. With a head and 3 items, position
        // 0 is the head, 1 to 3 are feed rows and 4 is the tail. With a head and no items, 1 is
        // the empty row and 2 is the tail.
        final int offset = hasHeadAdapter() ? 1 : 0;

        boolean isEmptyRow = items.size() == 0 && offset == position;
        boolean isTailRow = items.size() == 0 ? offset + 1 == position : offset + items.size() == position;

        LogUtils.i(TAG, "getItemViewType " + position + ", " + isEmptyRow + ", size " + items.size());
        if (hasHeadAdapter() && position == 0) {
            return TYPE_HEAD;
        } else if (isEmptyRow) {
            return TYPE_EMPTY;
        } else if (isTailRow) {
            return TYPE_TAIL;
        }

        return TYPE_FEED;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (hasHeadAdapter() && position == 0) {
            headAdapter.onBindViewHolder(headAdapter, position);
        } else {
            // Converts the adapter position into an index into items.
            int offset = hasHeadAdapter() ? -1 : 0;
            if (holder instanceof FeedViewHolder) {
                bindItem((FeedViewHolder) holder, position + offset);
            } else if (holder instanceof EmptyViewHolder) {
                // nothing
            } else if (holder instanceof TailViewHolder) {
                // The tail is measured again on each bind, because its height depends on the
                // scroll position and on the row above it.
                updateTailHeight((TailViewHolder) holder, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any value other than the four type codes yields null.
        switch (viewType) {
            case TYPE_FEED:
                return createFeedViewHolder(parent);
            case TYPE_HEAD:
                return headAdapter.onCreateViewHolder(parent, viewType);
            case TYPE_EMPTY:
                return createEmptyViewHolder(parent);
            case TYPE_TAIL:
                return createTailViewHolder(parent);
        }

        return null;
    }

    /**
     * Collapses the tail to 1 pixel once the first row has scrolled off. While the list starts at
     * the top, the tail fills the gap below the row above it: with maxFillHeight 1200 and an
     * 800-pixel row, the tail is 400, and a row taller than maxFillHeight gives 0. This needs a
     * LinearLayoutManager. If the recycler is gone, has no manager, or the row above is not laid
     * out yet, the height is left unchanged.
     */
    private void updateTailHeight(TailViewHolder viewHolder, int position) {
        ViewGroup.LayoutParams layoutParams = viewHolder.container.getLayoutParams();

        if (null == recyclerRef.get()) {
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerRef.get().getLayoutManager();
        if (null == layoutManager) {
            return;
        }

        int firstPosition = layoutManager.findFirstVisibleItemPosition();

        if (firstPosition > 0) {
            layoutParams.height = 1;
            viewHolder.container.setLayoutParams(layoutParams);
        } else {
            // 填充tail
            View view = layoutManager.findViewByPosition(position - 1);
            if (null == view) {
                return;
            }

            int viewHeight = view.getMeasuredHeight();
            int fillHeight = maxFillHeight - viewHeight;

            layoutParams.height = fillHeight < 0 ? 0 : fillHeight;
            viewHolder.container.setLayoutParams(layoutParams);
        }
    }

    /**
     * Remembers the new holder so later data loads can update it, and applies the empty top
     * margin. Inflating against the RecyclerView parent gives RecyclerView layout params, which
     * matches the cast; if params are missing, full-width wrap-content ones are made.
     */
    private RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_empty,
                parent, false);
        emptyViewHolder = new EmptyViewHolder(itemView);
        ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) itemView
                .getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }
        lp.topMargin = emptyTopMargin;
        itemView.setLayoutParams(lp);
        // Sets the first spinner or message state, since binding never touches this row.
        emptyViewHolder.updateLoadingState();
        return emptyViewHolder;
    }

    private RecyclerView.ViewHolder createFeedViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_feed,
                parent, false);
        return new FeedViewHolder(itemView);
    }

    private RecyclerView.ViewHolder createTailViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_home_tail_view,
                parent, false);
        return new TailViewHolder(itemView);
    }

    /**
     * Used by refreshData; a null batch leaves posts empty, matching the cleared items.
     */
    private void replacePosts(List<WaterfallDateFeedBean> vos) {
        this.posts.clear();
        if (null != vos) {
            this.posts.addAll(convertVOToBeanList(vos));
        }
    }

    /**
     * Rounded corners come from clipping the feed layout to a rounded outline of cornerRadius.
     * Both click listeners are shared by all holders and find their row through the view tags set
     * in bindItem.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder {
        private TextView dayText;
        private TextView monthText;
        private LinearLayout dateGroup;
        private View locationGroup;
        private TextView aoiText;
        private UserFeedLayout feedLayout;
        private ImageView locationIcon;
        private View itemRoot;

        public FeedViewHolder(View itemView) {
            super(itemView);
            dayText = itemView.findViewById(R.id.iuf_date_day);
            monthText = itemView.findViewById(R.id.iuf_date_month);
            locationGroup = itemView.findViewById(R.id.iuf_location_group);
            aoiText = itemView.findViewById(R.id.iuf_aoi);
            dateGroup = itemView.findViewById(R.id.iuf_date);
            feedLayout = itemView.findViewById(R.id.iuf_feedlayout);
            feedLayout.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            feedLayout.setClipToOutline(true);
            locationIcon = itemView.findViewById(R.id.iuf_location_icon);

            aoiText.setOnClickListener(tagClickListener);
            feedLayout.setOnItemClickListener(postItemClickListener);

            itemRoot = itemView;
        }

        /**
         * Returns the feed layout's child for the given sub-content index, as UserFeedLayout
         * resolves it.
         */
        public View findViewBy(int index) {
            return feedLayout.getChildBy(index);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView retryText;
        TextView emptyText;
        View loadingProgress;

        public EmptyViewHolder(View v) {
            super(v);
            emptyText = (TextView) v.findViewById(R.id.empty_text);
            retryText = (TextView) v.findViewById(R.id.retry_text);
            // The separate empty_loading view is always hidden here; loading_progress shows the
            // loading state instead.
            v.findViewById(R.id.empty_loading).setVisibility(View.GONE);

            retryText.setOnClickListener(this);
            // Uses whatever text setEmptyView has set when this holder is created;
            // updateLoadingState sets the text again later.
            emptyText.setText(UserHomeAdapter.this.emptyText);

            loadingProgress = v.findViewById(R.id.loading_progress);
        }

        @Override
        public void onClick(View v) {
            if (v == retryText && retryClickListener != null) {
                retryClickListener.onClick(v);
            }
        }

        /**
         * Shows the spinner only while loading and when setEmptyView asked for it. Otherwise it
         * shows the empty text if the network is available, or a no-network message with the retry
         * link if it is not. The retry link forwards its click to retryClickListener.
         */
        public void updateLoadingState() {
            if (emptyShowLoading && loading) {
                loadingProgress.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                retryText.setVisibility(View.GONE);
            } else {
                loadingProgress.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                Context context = emptyText.getContext();

                if (NetworkUtils.isNetworkAvailable(context)) {
                    emptyText.setText(UserHomeAdapter.this.emptyText);
                    retryText.setVisibility(View.GONE);
                } else {
                    emptyText.setText(context.getString(R.string.no_network_error));
                    retryText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * container is the whole tail view, whose height updateTailHeight changes.
     */
    private class TailViewHolder extends RecyclerView.ViewHolder {
        View container;
        TextView notFriendHint;

        public TailViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            notFriendHint = itemView.findViewById(R.id.tail_not_friend_hint);
        }
    }

    /**
     * Holds the RecyclerView weakly, so the adapter does not keep it alive. itemPaddingTop comes
     * from a dimension resource and tailHeight is 30dp converted to pixels.
     */
    public UserHomeAdapter(RecyclerView recyclerView) {
        recyclerRef = new WeakReference<>(recyclerView);
        itemPaddingTop = recyclerView.getResources().getDimensionPixelSize(R.dimen.item_user_feed_paddingtop);
        tailHeight = SystemUtils.dp2px(recyclerView.getContext(), 30.0f);
    }

    public void setDetectIconClickListener(GridUserMainAdapter.DetectIconClickListener detectIconClickListener) {
        this.detectIconClickListener = detectIconClickListener;
    }

    /**
     * Takes effect for the empty holder when it is created or when its loading state is next
     * updated.
     */
    public void setEmptyView(String emptyText, View.OnClickListener retryClickListener, boolean showLoading) {
        this.emptyText = emptyText;
        this.retryClickListener = retryClickListener;
        this.emptyShowLoading = showLoading;
    }

    /**
     * Changes the row count and shifts every other position by one; nothing is notified here.
     */
    public void setHeadViewHolder(PhotoWallAdapter photoWallAdapter) {
        this.headAdapter = photoWallAdapter;
    }

    /**
     * Stretches the last row to at least maxFillHeight while the list is at its top, and restores
     * wrap-content for every other row or once the list has scrolled. A 500-pixel last row with
     * maxFillHeight 1200 becomes 1200, while a 1500-pixel one stays 1500. holderPosition is
     * compared with items indexes, not with adapter positions.
     */
    private void resetLastItemMarginBottom(View view, int holderPosition) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }

        int viewHeight = view.getMeasuredHeight();
        LogUtils.i(TAG, "resetLastItemMarginBottom " + viewHeight + ", " + maxFillHeight);
        int firstPosition = 0;
        if (null != recyclerRef.get()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerRef.get().getLayoutManager();
            firstPosition = layoutManager.findFirstVisibleItemPosition();
        }

        if (holderPosition == items.size() - 1 && firstPosition == 0) {
            layoutParams.height = viewHeight > maxFillHeight ? viewHeight : maxFillHeight;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        view.setLayoutParams(layoutParams);
    }

    /**
     * Continues the running sub-content index from the last row: if that row starts at 4 and holds
     * 2 sub-contents, the new rows start at 6. Even an empty or null batch ends the loading state,
     * so the empty row switches from the spinner to its message.
     */
    public void addMoreData(List<WaterfallDateFeedBean> vos) {
        if (vos != null && vos.size() > 0) {
            if (this.items.size() > 0) {
                PostItem prevPost = this.items.get(this.items.size() - 1);
                int startIndex = prevPost.startIndex;
                if (prevPost.post != null) {
                    startIndex += countSubContents(prevPost.post);
                }

                this.items.addAll(buildItems(vos, startIndex));
            } else {
                this.items.addAll(buildItems(vos, 0));
            }
        }

        appendPosts(vos);

        loading = false;
        notifyDataSetChanged();

        if (emptyViewHolder != null) {
            // Needed because onBindViewHolder does nothing for the empty row.
            emptyViewHolder.updateLoadingState();
        }
    }

    /**
     * Replaces all rows and posts and restarts the sub-content index at 0; a null batch empties
     * the list, and the empty row appears.
     */
    public void refreshData(List<WaterfallDateFeedBean> vos) {
        this.items.clear();
        if (vos != null) {
            this.items.addAll(buildItems(vos, 0));
        }

        replacePosts(vos);

        notifyDataSetChanged();
        loading = false;
        if (emptyViewHolder != null) {
            emptyViewHolder.updateLoadingState();
        }
    }

    /**
     * Returns the adapter's own list object, so changes through it affect click lookups.
     */
    List<FeedPostBean> getPosts() {
        return posts;
    }

    public int getListSize() {
        return items.size();
    }

    /**
     * Removes the first matching post from posts and the first matching row from items, notifying
     * only when a row was removed. It then renumbers startIndex from 0 over all rows: if rows with
     * 3, 1 and 2 sub-contents lose the first, the rest become 0 and 1.
     */
    void removePost(long postId) {
        for (int i = 0; i < posts.size(); ++i) {
            if (posts.get(i).getPostId() == postId) {
                posts.remove(i);
                break;
            }
        }
        for (int i = 0; i < items.size(); ++i) {
            FeedPostBean item = items.get(i).post;
            if (null != item && item.getPostId() == postId) {
                items.remove(i);
                notifyDataSetChanged();
                break;
            }
        }

        int startIndex = 0;
        for (int i = 0; i < items.size(); ++i) {
            items.get(i).startIndex = startIndex;
            startIndex += countSubContents(items.get(i).post);
        }
    }

    /**
     * Redraws every row after the flag changes.
     */
    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
        notifyDataSetChanged();
    }

    /**
     * Read by both the tail fill and resetLastItemMarginBottom.
     */
    public void setItemMaxFillScreenValue(int maxFillScreenHeight) {
        maxFillHeight = maxFillScreenHeight;
    }

    public void setUserPostThumbnailListener(FeedPostClickListener listener) {
        postClickListener = listener;
    }
}
