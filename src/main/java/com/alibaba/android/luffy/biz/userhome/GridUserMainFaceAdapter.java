/*
 * Feeds a staggered-grid RecyclerView with a user's posts as square thumbnails, and keeps only
 * entries that contain at least one face. Post data enters through refreshData or addMoreData and
 * passes through appendPosts. That step splits mixed posts into one entry per sub content, drops
 * entries without faces, and numbers consecutive entries of the same post. The resulting postList
 * drives item counts, view types and binding. Adapter positions are an optional head at 0
 * (delegated to a PhotoWallAdapter), then the posts or a single empty view, then one tail view
 * that pads the first screen up to maxFillHeight.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.PhotoWallAdapter;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GridUserMainFaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_SPACING = DisplayUtils.dp2px(10.0F);

    private final String TAG = "GridUserMainFaceAdapter";

    private final int TYPE_POST = 0;
    private final int TYPE_HEAD = 1;
    private final int TYPE_EMPTY = 2;
    private final int TYPE_TAIL = 3;
    private final String userId;

    private GridUserMainAdapter.DetectIconClickListener detectIconListener;
    private List<FeedPostBean> postList = new ArrayList<>();

    private FeedPostClickListener thumbnailListener;

    /**
     * Set to a third of the screen width, so three square thumbnails fill one row.
     */
    private int itemWidth;
    /**
     * Target height the first screen is padded to by the tail view; it stays 0 until
     * setItemMaxFillScreenValue is called.
     */
    private int maxFillHeight;
    private int headerHeight;
    private int topMargin = 0;
    /**
     * True until the first refreshData or addMoreData call. While it is true, and emptyLoading is
     * also set, the empty view shows a spinner instead of text.
     */
    private boolean loading = true;
    /**
     * The adapter only holds a weak reference to its RecyclerView, so tail binding returns early
     * once that view has been collected.
     */
    private WeakReference<RecyclerView> recyclerViewRef;
    private String detectType = "detect";

    private PhotoWallAdapter headAdapter;
    private String emptyText;
    private View.OnClickListener emptyClickListener;
    private boolean emptyLoading;
    /**
     * Kept after creation so that later data calls can refresh its loading state without a rebind.
     */
    private EmptyViewHolder emptyViewHolder;

    public GridUserMainFaceAdapter(final String userId, final RecyclerView recyclerView) {
        super();

        this.recyclerViewRef = new WeakReference<>(recyclerView);
        this.headerHeight = SystemUtils.dp2px(recyclerView.getContext(), 30.0F);
        this.userId = userId;

        itemWidth = DisplayUtils.getScreenWidthPx() / 3;
    }

    public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View itemView;
        private SimpleDraweeView thumbnail;
        private ImageView indicator;

        /**
         * List index (not adapter position) written by bindPostItem; onClick uses it to find the
         * clicked entry.
         */
        private int boundPosition;

        public PostViewHolder(View itemView) {
            super(itemView);
            ViewGroup imageGroup = itemView.findViewById(R.id.isd_image_group);
            thumbnail = imageGroup.findViewById(R.id.ifp_drawee);
            indicator = imageGroup.findViewById(R.id.ifp_indicator);

            thumbnail.setOnClickListener(this);
            this.itemView = itemView;
        }

        @Override
        public void onClick(View view) {
            if (thumbnailListener != null) {
                // Passes the whole list, the clicked entry and its sub position, so the listener
                // can tell which part of a split mixed post was tapped.
                thumbnailListener.onItemClick(view, postList,
                        postList.get(boundPosition), postList.get(boundPosition).getSubPosition());
            }
        }
    }

    private class TailViewHolder extends RecyclerView.ViewHolder {

        View tailView;
        TextView hintView;

        public TailViewHolder(View itemView) {
            super(itemView);
            tailView = itemView;
            hintView = itemView.findViewById(R.id.tail_not_friend_hint);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView emptyTextView;
        TextView forwardButton;
        View loadingView;

        public EmptyViewHolder(View itemView) {
            super(itemView);

            emptyTextView = itemView.findViewById(R.id.empty_text);
            forwardButton = itemView.findViewById(R.id.forward_text);
            forwardButton.setOnClickListener(this);
            forwardButton.setText(R.string.goto_camera_face);

            // The text is captured at construction, so setEmptyView must run before the empty view
            // is first created for its text to show here.
            emptyTextView.setText(emptyText);

            View footerContainer = itemView.findViewById(R.id.iufe_parent);
            footerContainer.setBackgroundColor(0);

            // The icon is forced to 120dp square with setBounds, because setCompoundDrawables
            // draws nothing for a drawable without bounds.
            Drawable topDrawable = ContextCompat.getDrawable(RBApplication.getInstance(), R.drawable.icon_user_face_empty);
            if( topDrawable != null ) {
                int expectSize = DisplayUtils.dp2px(120.0F);
                topDrawable.setBounds(0, 0, expectSize, expectSize);
                emptyTextView.setCompoundDrawables(null, topDrawable, null, null);
            }
            loadingView = itemView.findViewById(R.id.loading_progress);
        }

        @Override
        public void onClick(View v) {
            if (v == forwardButton) {
                if (emptyClickListener != null) {
                    emptyClickListener.onClick(v);
                }
            }
        }

        /**
         * The spinner shows only while both emptyLoading and loading are true. Otherwise the text
         * shows: the no-network message when offline, or emptyText with the camera button visible
         * only on the viewer's own home.
         */
        public void updateLoadingState() {
            if (emptyLoading && loading) {
                loadingView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);
                Context context = emptyTextView.getContext();
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (!isOwnHome()) {
                        forwardButton.setVisibility(View.GONE);
                        emptyTextView.setText(emptyText);
                    } else {
                        emptyTextView.setText(emptyText);
                        forwardButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyTextView.setText(context.getString(R.string.no_network_error));
                    forwardButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Drops entries whose detail is missing or has a face count of 0. Called after mergeMixLists,
     * so each sub content of a mixed post is tested on its own face count.
     */
    private void removeNoFacePosts()
    {
        if(postList.isEmpty()) {
            return;
        }

        for(int i=0; i < postList.size(); ++i) {
            PostModel postModel = postList.get(i).getPost();
            PostContentDetail postContentDetail = postModel.getPostDetail();
            if(postContentDetail == null || postContentDetail.getFaceCount() == 0) {
                postList.remove(i);
                // Steps the index back after a removal so the element that shifted into slot i is
                // checked too. For faces [0,0,2], both zeros are removed and the entry with 2
                // remains.
                --i;
            }
        }
    }

    private boolean hasHeadAdapter() {
        return headAdapter != null;
    }

    private boolean isOwnHome() {
        // An empty or null userId never counts as the viewer's own home.
        return !TextUtils.isEmpty(userId) && userId.equals(UserManager.getInstance().getUid());
    }

    /**
     * Order matters here. Expanding mixed posts comes first so that filtering sees per-sub face
     * counts. Sub positions come last so they count only the entries that remain.
     */
    private void appendPosts(final List<FeedPostBean> postBeans) {
        if (postBeans == null)
            return;

        postList.addAll(postBeans);
        // The whole list is passed, not just the new beans, so earlier entries run through
        // mergeMixLists again.
        mergeMixLists(postList);

        removeNoFacePosts();
        updateSubPositions();
    }

    private void bindPostItem(PostViewHolder vh, int position) {
        // Guards against a position past the list, such as the slot the empty or tail view
        // occupies.
        if (position >= postList.size()) {
            return;
        }

        vh.boundPosition = position;
        PostModel postModel = this.postList.get(position).getPost();
        ViewGroup.LayoutParams lp = vh.itemView.getLayoutParams();
        // Layout params are rewritten only when the width differs, so a recycled view that is
        // already square at itemWidth is left untouched.
        if (lp.width != itemWidth) {
            lp.width = itemWidth;
            lp.height = itemWidth;
            vh.itemView.setLayoutParams(lp);
        }

        // The thumbnail is requested at the cell's pixel size, so the image service can return a
        // scaled image for that size.
        String desiredUrl = OssImageUrlBuilder
                .getThumbnailUrl(PostContentDetail.getPreviewUrl(postModel.getPostDetail()),
                        lp.width,
                        lp.height, false);
        // A live post takes the live badge whatever its content type. Other posts are badged by
        // type: video and gif get a play badge, multi gets a stack badge, and picture gets none.
        if (postModel.isLive()) {
            vh.indicator.setVisibility(View.VISIBLE);
            vh.indicator.setImageResource(R.drawable.icon_live_post);
        } else {
            switch (postModel.getOtherContentType()) {
                case "v":    // video
                case "g":   // gif
                    vh.indicator.setVisibility(View.VISIBLE);
                    vh.indicator.setImageResource(R.drawable.user_playable_post_indicator);
                    break;

                case "m":   // multi
                    vh.indicator.setVisibility(View.VISIBLE);
                    vh.indicator.setImageResource(R.drawable.user_multi_post_indicator);
                    break;

                case "p":   // picture
                    vh.indicator.setVisibility(View.GONE);
                    break;
            }
        }

        // The URL stored as the view's tag skips building a new request when a recycled view is
        // bound to the same image. setOldController lets Fresco reuse the existing controller.
        if (!TextUtils.isEmpty(desiredUrl) && !desiredUrl.equals(vh.thumbnail.getTag())) {
            ImageRequest request =
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(desiredUrl))
                            .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(vh.thumbnail.getController())
                    .build();
            vh.thumbnail.setTag(desiredUrl);
            vh.thumbnail.setController(controller);
        }
    }

    /**
     * Sizes the tail so that the item above it plus the tail reach maxFillHeight. This fills the
     * first screen when the grid is short.
     */
    private void bindTailItem(TailViewHolder vh, int position) {
        ViewGroup.LayoutParams lp = vh.tailView.getLayoutParams();
        if( recyclerViewRef.get() == null ) {
            return;
        }
        StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) recyclerViewRef.get().getLayoutManager();
        if(staggeredGridLayoutManager == null) {
            return;
        }

        // Passing null lets the layout manager allocate the array; index 0 holds the first visible
        // position of the first span.
        int[] into = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
        // 只有第一项可见时，才填充屏幕
        if ( into[0] > 0) {
            // Collapses the tail to 1px instead of 0.
            lp.height = 1;
            vh.tailView.setLayoutParams(lp);
            return;
        }

        // position is the tail's adapter position, so position - 1 is the last post or the empty
        // view.
        View view = staggeredGridLayoutManager.findViewByPosition(position - 1);
        if (view == null) {
            return;
        }
        int height = view.getMeasuredHeight();

        // With maxFillHeight 1200 and a preceding view measured at 800, the tail gets 400. A view
        // taller than 1200 gives a negative value, which is clamped to 0.
        int tailHeight = maxFillHeight - height;
        if( tailHeight < 0 )
            tailHeight = 0;
        lp.height = tailHeight;
        vh.tailView.setLayoutParams(lp);
    }

    /**
     * expand mixed posts into one item per sub content, keep only picture, text, video and gif posts
     * @param lists all origin items
     */
    public static void mergeMixLists(List<FeedPostBean> lists) {
        if (lists == null || lists.isEmpty()) {
            return;
        }
        List<FeedPostBean> tmpFeedPostList = new ArrayList<FeedPostBean>();
        for (int i = 0; i < lists.size(); i++) {
            FeedPostBean postBean = lists.get(i);
            // Entries without a post or post detail are dropped from the result.
            if (postBean == null || postBean.getPost() == null || postBean.getPost().getPostDetail() == null) {
                continue;
            }
            List<SubMixContent> subMixContentList = postBean.getPost().getPostDetail().getSubMixContentList();
            String feedType = postBean.getType();
            // A mixed entry with a null sub list fails this test and also matches none of the
            // plain types below, so it is dropped.
            if ("m".equals(feedType) && subMixContentList != null) { // 混合模式
                for (int j = 0; j < subMixContentList.size(); j++) {
                    SubMixContent subMixContent = subMixContentList.get(j);
                    // Each sub content becomes its own bean that keeps the parent's post id. Its
                    // detail is rebuilt from scratch with only that sub content's faces, type and
                    // media fields.
                    FeedPostBean subPostBean = postBean.copy();
                    PostContentDetail postContentDetail = new PostContentDetail();
                    postContentDetail.setFaceCount(subMixContent.getFaceCount());
                    postContentDetail.setFaceRects(subMixContent.getFaceRects());
                    String subType = subMixContent.getType();
                    subPostBean.getPost().setOtherContentType(subType);
                    // Only picture, video and gif sub contents get media fields. Any other sub
                    // type keeps just its face data.
                    switch (subType) {
                        case "p":
                            postContentDetail.setPictureURL(subMixContent.getUrl());
                            postContentDetail.setPictureWidth((int) subMixContent.getWidth());
                            postContentDetail.setPictureHeight((int) subMixContent.getHeight());
                            break;
                        case "v":
                            postContentDetail.setVideoURL(subMixContent.getUrl());
                            postContentDetail.setVideoCoverURL(subMixContent.getCoverUrl());
                            postContentDetail.setCoverGifUrl(subMixContent.getCoverGifUrl());
                            postContentDetail.setVideoHeight((int) subMixContent.getHeight());
                            postContentDetail.setVideoWidth((int) subMixContent.getWidth());
                            break;
                        case "g":
                            postContentDetail.setGifURL(subMixContent.getUrl());
                            postContentDetail.setCoverGifUrl(subMixContent.getCoverGifUrl());
                            postContentDetail.setGifCoverURL(subMixContent.getCoverUrl());
                            postContentDetail.setGifHeight((int) subMixContent.getHeight());
                            postContentDetail.setGifWidth((int) subMixContent.getWidth());
                            break;
                    }
                    subPostBean.getPost().setPostDetail(postContentDetail);
                    tmpFeedPostList.add(subPostBean);
                }
            } else if ("p".equals(feedType) ||
                    "t".equals(feedType) ||
                    "v".equals(feedType) ||
                    "g".equals(feedType)) {
                // Plain picture, text, video and gif posts pass through as they are; any other
                // feed type is dropped.
                tmpFeedPostList.add(postBean);
            }
        }
        // The list is rewritten in place, so callers holding the same list reference see the
        // expanded result.
        lists.clear();
        lists.addAll(tmpFeedPostList);
    }

    private RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userhome_feed_empty, parent, false);
        // The holder is stored so later data updates can call updateLoadingState on it.
        this.emptyViewHolder = new EmptyViewHolder(view);
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
        // A freshly inflated view may lack params, so default full-width wrap-content params are
        // created before the top margin is applied.
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        lp.topMargin = topMargin;
        view.setLayoutParams(lp);

        emptyViewHolder.updateLoadingState();
        return emptyViewHolder;
    }

    private RecyclerView.ViewHolder createPostViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_draweeview, parent, false);
        PostViewHolder vh = new PostViewHolder(view);
        return vh;
    }

    private RecyclerView.ViewHolder createTailViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_home_tail_view, parent, false);
        TailViewHolder vh = new TailViewHolder(view);
        return vh;
    }



    /**
     * Treats two lists as the same when they have equal size and matching first and last post ids;
     * the entries in between are not compared. Null or empty lists always count as different.
     */
    private boolean isSamePostList(List<FeedPostBean> postA, List<FeedPostBean> postB) {
        if (postA == null || postB == null)
            return false;

        if (postA.size() != postB.size())
            return false;

        int size = postA.size();
        if (size == 0) {
            return false;
        }
        return postA.get(0).getPostId() == postB.get(0).getPostId() && postA.get(size - 1).getPostId() == postB.get(size - 1).getPostId();
    }

    /**
     * For the last post, while the first item is visible, the height is raised to at least
     * maxFillHeight. With maxFillHeight 1200 and a measured height of 900, the height becomes
     * 1200. Every other post returns to wrap content.
     */
    private void resetLastItemMargin(View view, int position) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (lp == null) {
            return;
        }

        int itemViewHeight = view.getMeasuredHeight();
        LogUtils.i(TAG, "resetLastItemMarginBottom " + itemViewHeight + ", " + maxFillHeight);

        int firstVisibleItemPosition = 0;
        if (recyclerViewRef.get() != null) {
            // This cast expects a LinearLayoutManager, whereas bindTailItem casts the same view's
            // manager to StaggeredGridLayoutManager.
            LinearLayoutManager staggeredGridLayoutManager = (LinearLayoutManager) recyclerViewRef.get().getLayoutManager();
            firstVisibleItemPosition = staggeredGridLayoutManager.findFirstVisibleItemPosition();
        }

        if (itemViewHeight <= maxFillHeight) {
            itemViewHeight = maxFillHeight;
        }
        if (position == postList.size() - 1 && firstVisibleItemPosition == 0) {
            lp.height = itemViewHeight;
            view.setLayoutParams(lp);
        } else {
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
        }

    }

    /**
     * Numbers runs of consecutive entries sharing a post id from 0. For ids [7,7,9,7] the entries
     * at indexes 1 to 3 get 1, 0 and 0. The loop starts at 1, so index 0 is never written here.
     */
    private void updateSubPositions() {
        if (postList == null || postList.isEmpty()) {
            return;
        }

        long prevPostId = postList.get(0).getPostId();
        int currentIndex = 0;
        for (int i=1; i < postList.size(); ++i) {
            FeedPostBean postBean = postList.get(i);

            if (postBean.getPostId() == prevPostId) {
                ++currentIndex;
                postBean.setSubPosition(currentIndex);
            } else {
                prevPostId = postBean.getPostId();
                postBean.setSubPosition(0);
                currentIndex = 0;
            }
        }
    }

    public void addMoreData(List<FeedPostBean> postBeans) {
        if (postBeans != null && postBeans.size() > 0) {
            appendPosts(postBeans);
            mergeMixLists(postList);
        }

        // Loading ends, and the view refreshes, even when the incoming list is null or empty, so
        // the empty view can switch from spinner to message.
        loading = false;
        notifyDataSetChanged();
        if (emptyViewHolder != null) {
            emptyViewHolder.updateLoadingState();
        }
    }

    /**
     * Removes every entry with the id, since a mixed post may have been split into several
     * entries. Returns the list index of the first removed entry, or -1 when none matched. The
     * index does not include the head offset.
     */
    public int deletePostBean(long postId) {
        int firstPos = -1;
        for (int i = 0; i < postList.size(); i++) {
            if (postList.get(i).getPostId() == postId) {
                postList.remove(i);
                if (firstPos < 0) {
                    firstPos = i;
                }
                i--;
            }
        }

        notifyDataSetChanged();
        return firstPos;
    }

    @Override
    public int getItemCount() {
        // An empty list still takes one slot, for the empty view.
        int count = postList.size();
        if( count == 0 )
            count = 1;

        // One slot is added for the tail and one more for the head. Five posts with a head give 7
        // items: head 0, posts 1 to 5, tail 6.
        if (hasHeadAdapter()) {
            return count + 2;
        } else {
            return count + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int useAdapter = hasHeadAdapter() ? 1 : 0;
        boolean emptyView = postList.size() == 0;
        // The empty view exists only when the list is empty, and it sits right after the head, or
        // at 0 without one.
        boolean displayEmptyView = hasHeadAdapter() ? (emptyView && (position == 1)) : (emptyView && position == 0);

        // The tail follows the posts, or the single empty slot. With a head and no posts it is at
        // position 2.
        boolean tailView = postList.size() == 0 ? useAdapter + 1 == position : useAdapter + postList.size() == position;

        if (hasHeadAdapter() && position == 0) {
            return TYPE_HEAD;
        }


        if (displayEmptyView) {
            return TYPE_EMPTY;
        } else if (tailView) {
            return TYPE_TAIL;
        } else {
            return TYPE_POST;
        }
    }

    public List<FeedPostBean> getList() {
        return postList;
    }

    public int getListSize() {
        return postList.size();
    }

    /**
     * Converts an adapter position to a list index by removing the head offset. The head, empty or
     * tail positions give null.
     */
    public PostModel getPostModel(int position) {
        if (hasHeadAdapter()) {
            position -= 1;
        }

        if (position >= 0 && position < postList.size()) {
            return postList.get(position).getPost();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (hasHeadAdapter() && position == 0) { // head
            headAdapter.onBindViewHolder(headAdapter, position);
        } else {
            // Post holders need a list index, so the head offset is removed. The tail instead gets
            // its raw adapter position, because bindTailItem looks up the view just before it.
            int offsetPos = position;
            if (hasHeadAdapter()) {
                offsetPos = position - 1;
            }
            if (holder instanceof PostViewHolder) {
                bindPostItem((PostViewHolder) holder, offsetPos);
            } else if (holder instanceof EmptyViewHolder) {
                // empty view needs no binding
            } else if (holder instanceof TailViewHolder) {
                bindTailItem((TailViewHolder) holder, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEAD:
                return headAdapter.onCreateViewHolder(parent, viewType);
            case TYPE_POST:
                return createPostViewHolder(parent);
            case TYPE_EMPTY:
                return createEmptyViewHolder(parent);
            case TYPE_TAIL:
                return createTailViewHolder(parent);
            default:
                return null;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Head, empty and tail views span every column of the staggered grid, while posts take one
        // cell each.
        int itemViewType = getItemViewType(holder.getLayoutPosition());
        if( itemViewType != TYPE_POST ) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    public void refreshData(List<FeedPostBean> postBeans) {
        // The list is cleared first; a null argument then leaves it empty and the empty view is
        // shown.
        postList.clear();
        appendPosts(postBeans);
        notifyDataSetChanged();
        loading = false;
        if (emptyViewHolder != null) {
            emptyViewHolder.updateLoadingState();
        }
    }

    public void setDetectIconClickListener(GridUserMainAdapter.DetectIconClickListener detectIconClickListener) {
        this.detectIconListener = detectIconClickListener;
    }

    /**
     * The values are read when the empty view is created and on each updateLoadingState call, so
     * this should be called before data arrives.
     */
    public void setEmptyView(String emptyText, View.OnClickListener emptyClick, boolean isLoading) {
        this.emptyText = emptyText;
        this.emptyClickListener = emptyClick;
        this.emptyLoading = isLoading;
    }

    public void setHeadViewHolder(PhotoWallAdapter holder) {
        this.headAdapter = holder;
    }

    /**
     * Used by bindTailItem to size the padding tail.
     */
    public void setItemMaxFillScreenValue(int maxFillHeight) {
        this.maxFillHeight = maxFillHeight;
    }

    public void setUserPostThumbnailListener(FeedPostClickListener thumbnailListener) {
        this.thumbnailListener = thumbnailListener;
    }

    /**
     * With face entries already split per sub content, the detection index is used directly as the
     * item position.
     */
    public int getItemPosition(int currentPostDetectionIndex) {
        // 人脸直接返回当前的位置
        return currentPostDetectionIndex;
    }

    /**
     * The post id is not needed to map a detection index here.
     */
    public int getItemPosition(int detectionIndex, long postId) {
        // 人脸直接返回当前的位置
        return detectionIndex;
    }

    public void setIsFriend(boolean isFriend) {
        // 不需要更新该值
    }
}
