/*
 * Supplies a RecyclerView, laid out by a StaggeredGridLayoutManager, with a user's posts as square
 * thumbnails three to a screen width, followed by one tail cell. When there are no posts, a single
 * empty cell takes their place and shows either a loading spinner or a message. refreshData
 * replaces the list and addMoreData appends pages. Both clear the pending-loading flag and refresh
 * the empty cell if it exists. The tail cell is resized on each bind so that, with the list at the
 * top, the content fills the height given to setItemMaxFillScreenValue.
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
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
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

public class GridUserMainAdapter extends RecyclerView.Adapter {

    /**
     * Declared here but not read by the adapter's own code.
     */
    private static final int itemSpacing = DisplayUtils.dp2px(10);
    private final String logTag = "GridUserMainAdapter";

    private final int viewTypePost = 0;
    private final int viewTypeEmpty = 1;
    private final int viewTypeTail = 2;
    private FeedPostClickListener thumbnailClickListener;
    private DetectIconClickListener detectIconClickListener;
    private WeakReference<RecyclerView> recyclerViewRef;
    private int headerSize;
    /**
     * The backing list. getList returns it directly, so callers share this instance.
     */
    private List<FeedPostBean> posts = new ArrayList<>();
    private int emptyTopMargin = 0;
    private EmptyViewHolder emptyViewHolder;
    /**
     * True until the first refreshData or addMoreData call, so the empty cell can show a spinner
     * before any data arrives.
     */
    private boolean loadingPending = true;
    private String detectTag = "detect";
    private String emptyText;
    private View.OnClickListener emptyClickListener;
    private boolean emptyShowLoading;
    private final String userId;

    /**
     * Height the content should reach when scrolled to the top. It stays 0 until
     * setItemMaxFillScreenValue is called, which makes the tail height clamp to 0.
     */
    private int fillScreenHeight;
    private int itemSizePx;

    public GridUserMainAdapter(String userId, RecyclerView recyclerView) {
        recyclerViewRef = new WeakReference<>(recyclerView);
        headerSize = SystemUtils.dp2px(recyclerView.getContext(), 30);
        this.userId = userId;
        // Each cell is a third of the screen width, for example 1080 / 3 = 360 px, and is used for
        // both width and height.
        itemSizePx = DisplayUtils.getScreenWidthPx() / 3;
    }

    private void bindPostItem(final PostViewHolder holder, int position) {
        // Guards against a bind for a position past the list, such as the empty or tail slot.
        if (position >= posts.size()) {
            return;
        }
        // The holder keeps the index so its click handler can look up the post it shows.
        holder.position = position;
        FeedPostBean feedPostBean = posts.get(position);
        final PostModel postModel = posts.get(position).getPost();
        final ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Resizes to a square only when the width differs, so a recycled holder that is already
        // sized skips the layout request.
        if (layoutParams.width != itemSizePx) {
            layoutParams.width = itemSizePx;
            layoutParams.height = itemSizePx;
            holder.itemView.setLayoutParams(layoutParams);
        }
        String thumbnailUrl = PostContentDetail.getPreviewUrl(postModel.getPostDetail());
        // The thumbnail is requested at the cell's pixel size.
        thumbnailUrl = OssImageUrlBuilder.getThumbnailUrl(thumbnailUrl, layoutParams.width, layoutParams.height, false);
        if (feedPostBean.isLive()) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.setImageResource(R.drawable.icon_live_post);
        } else {
            // Codes other than the four handled here leave the indicator as a recycled holder last
            // had it.
            switch (postModel.getOtherContentType()) {
                case "p": {
                    holder.indicator.setVisibility(View.GONE);
                    break;
                }
                case "g":
                case "v": {
                    holder.indicator.setVisibility(View.VISIBLE);
                    holder.indicator.setImageResource(R.drawable.user_playable_post_indicator);
                    break;
                }
                case "m": {
                    holder.indicator.setVisibility(View.VISIBLE);
                    holder.indicator.setImageResource(R.drawable.user_multi_post_indicator);
                    break;
                }
            }
        }

        // The image view's tag holds the URL last loaded into it. Rebinding the same post skips a
        // new request, and passing the old controller lets Fresco reuse it.
        if (!TextUtils.isEmpty(thumbnailUrl) && !thumbnailUrl.equals(holder.image.getTag())) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(thumbnailUrl)).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                    setImageRequest(imageRequest).
                    setOldController(holder.image.getController()).build();
            holder.image.setTag(thumbnailUrl);
            holder.image.setController(controller);
        }
    }

    // Sizes the tail view so that, while the list is scrolled to the top, the content fills the screen.
    private void bindTailItem(TailViewHolder holder, int position) {
        // The cast below requires a StaggeredGridLayoutManager. The method returns without change
        // if the RecyclerView was collected or has no layout manager.
        ViewGroup.LayoutParams layoutParams = holder.rootView.getLayoutParams();
        if (recyclerViewRef.get() == null) {
            return;
        }
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerViewRef.get().getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int[] ints = layoutManager.findFirstVisibleItemPositions(null);
        // Once the first visible item in any span is past position 0, the tail collapses to 1 px
        // instead of padding the list.
        if (ints[0] > 0) {
            layoutParams.height = 1;
            holder.rootView.setLayoutParams(layoutParams);
            return;
        }
        // The tail sits right after the last post, or after the empty cell. If that previous item
        // is not laid out yet, the tail keeps its current height.
        int position1 = position - 1;
        View view = layoutManager.findViewByPosition(position1);
        if (view == null) {
            return;
        }
        int measuredHeight = view.getMeasuredHeight();
        // For example, a fill height of 1600 with a previous item 400 px tall gives a 1200 px
        // tail. A taller previous item gives a negative value, which is clamped to 0.
        int topMargin = fillScreenHeight - measuredHeight;

        layoutParams.height = (topMargin >= 0 ? topMargin : 0);
        holder.rootView.setLayoutParams(layoutParams);
    }

    private RecyclerView.ViewHolder createEmptyViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_userhome_feed_empty, parent, false);
        // Kept in a field so refreshData and addMoreData can update the spinner and text of the
        // live empty cell.
        emptyViewHolder = new EmptyViewHolder(itemView);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        layoutParams.topMargin = emptyTopMargin;
        itemView.setLayoutParams(layoutParams);
        // Applies the current loading and network state right away, so setEmptyView must be called
        // before this holder is created for its showLoading flag to affect the first display.
        emptyViewHolder.updateLoadingState();
        return emptyViewHolder;
    }

    private RecyclerView.ViewHolder createPostViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_draweeview, parent, false);
        return new PostViewHolder(itemView);
    }

    private RecyclerView.ViewHolder createTailViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_home_tail_view, parent, false);
        return new TailViewHolder(itemView);
    }

    private boolean isSameList(List<FeedPostBean> posts, List<FeedPostBean> data) {
        // Treats lists as equal when size and first and last post ids match. Two empty lists never
        // match, so refreshing with an empty list always clears and rebinds.
        if (posts == null || data == null) return false;
        if (posts.size() != data.size()) return false;
        int len = posts.size();
        return len != 0 && posts.get(0).getPostId() == data.get(0).getPostId() && posts.get(len - 1).getPostId() == data.get(len - 1).getPostId();
    }

    private boolean isSelf() {
        // True only when a non-empty user id equals the logged-in user's id. It decides whether
        // the empty cell shows its forward link.
        return !TextUtils.isEmpty(userId) && userId.equals(UserManager.getInstance().getUid());
    }

    /**
     * The cast below requires a LinearLayoutManager. The last post is stretched to at least the
     * fill height only while the first visible item is position 0; otherwise it wraps its content.
     */
    private void resetLastItemMargin(View itemView, int position) {
        ViewGroup.MarginLayoutParams layoutParams
                = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        int itemHeight = itemView.getMeasuredHeight();

        LogUtils.i(logTag, "resetLastItemMarginBottom " + itemHeight + ", " + fillScreenHeight);
        int firstPos = 0;
        if (recyclerViewRef.get() != null) {
            RecyclerView.LayoutManager layoutManager = recyclerViewRef.get().getLayoutManager();
            firstPos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }

        int targetHeight = fillScreenHeight;
        // The target height is the larger of the item's measured height and the fill height.
        if (itemHeight > targetHeight) {
            targetHeight = itemHeight;
        }
        if (position == posts.size() - 1 && firstPos == 0) {
            layoutParams.height = targetHeight;
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        itemView.setLayoutParams(layoutParams);
    }

    /**
     * Only the appended range is notified, starting at the old size; posts added to an empty list
     * rebind it all, as they take the empty cell's place. Loading is marked done even when data
     * is null or empty.
     */
    void addMoreData(List<FeedPostBean> data) {
        int len = posts.size();
        if (data != null && data.size() > 0) {
            posts.addAll(data);
            if (len == 0) {
                notifyDataSetChanged();
            } else {
                notifyItemRangeInserted(len, posts.size() - len);
            }
        }
        loadingPending = false;
        if (emptyViewHolder != null) {
            emptyViewHolder.updateLoadingState();
        }
    }

    /**
     * Returns the (clickIndex + 1)-th bean whose id equals postId, or null. For example, with ids
     * [5, 7, 5], postId 5 and clickIndex 1, the first match at index 0 is skipped and index 2 is
     * returned.
     */
    public FeedPostBean getAllPostBeans(long postId, int clickIndex) {
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean bean = posts.get(i);
            if (bean.getPostId() == postId) {
                if (clickIndex <= 0) {
                    return bean;
                } else {
                    clickIndex--;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // With no posts there is one empty cell plus the tail, so 2 items. With 3 posts the count
        // is 4 and the tail is at position 3.
        int size = posts.size();
        if (size == 0) {
            size = 1;
        }
        return size + 1;
    }

    public int getItemPosition(int clickIndex) {
        return clickIndex;
    }

    /**
     * Returns the index of the first bean whose own id matches. Before that match is found, a live
     * bean also matches when any post model in its live detail has that id. Returns -1 when
     * nothing matches.
     */
    public int getItemPosition(int isNew, long postId) {
        int tmpPosition = -1;
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean bean = posts.get(i);
            if (bean.getPostId() == postId) {
                tmpPosition = i;
                break;
            } else if (bean.isLive() && bean.getLivePostDetail() != null) {
                List<PostModel> postModelList = bean.getLivePostDetail().getPostModelList();
                if (postModelList != null && !postModelList.isEmpty()) {
                    for (int index = 0; index < postModelList.size(); index++) {
                        PostModel livePostModel = postModelList.get(index);
                        if (postId == livePostModel.getPostId()) {
                            return i;
                        }
                    }

                }
            }
        }
        return tmpPosition;
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount. The empty cell appears only at position 0 of an empty
        // list, and the tail is at 1 when the list is empty and at posts.size() otherwise.
        boolean isempty = posts.size() == 0 && position == 0;
        boolean istail = posts.size() == 0 ? 1 == position : posts.size() == position;

        if (isempty) {
            return viewTypeEmpty;
        } else if (istail) {
            return viewTypeTail;
        } else {
            return viewTypePost;
        }
    }

    public List<FeedPostBean> getList() {
        return posts;
    }

    public int getListSize() {
        return posts.size();
    }

    public PostModel getPostModel(int index) {
        // Out-of-range indexes, including the empty and tail slots, give null.
        if (index >= 0 && index < posts.size()) {
            return posts.get(index).getPost();
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty cell has no bind step; its content is set when it is created and through
        // updateLoadingState.
        if (holder instanceof PostViewHolder) {
            bindPostItem((PostViewHolder) holder, position);
        } else if (holder instanceof TailViewHolder) {
            bindTailItem((TailViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case viewTypePost:
                return createPostViewHolder(parent);
            case viewTypeEmpty:
                return createEmptyViewHolder(parent);
            case viewTypeTail:
                return createTailViewHolder(parent);
            default:
                break;
        }
        // Only the three types from getItemViewType reach this switch.
        return null;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Uses the layout position, so the type is worked out against the current list at attach
        // time.
        int itemViewType = getItemViewType(holder.getLayoutPosition());
        // The empty and tail cells span every column of the staggered grid, while post cells take
        // one column each.
        if (itemViewType != viewTypePost) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    public void refreshData(List<FeedPostBean> data) {
        // An update with the same size and first and last ids is ignored entirely, and
        // loadingPending is left unchanged.
        if (isSameList(posts, data)) {
            return;
        }
        posts.clear();
        if (data != null) {
            posts.addAll(data);
        }
        notifyDataSetChanged();
        loadingPending = false;
        if (emptyViewHolder != null) {
            emptyViewHolder.updateLoadingState();
        }
    }

    public void setDetectIconClickListener(DetectIconClickListener listener) {
        this.detectIconClickListener = listener;
    }

    /**
     * Text and showLoading take effect on the next updateLoadingState. The listener is read at
     * click time, so it can be set at any point.
     */
    public void setEmptyView(String text, View.OnClickListener listener, boolean showLoading) {
        this.emptyText = text;
        this.emptyClickListener = listener;
        this.emptyShowLoading = showLoading;
    }

    public void setIsFriend(boolean isFriend) {
    }

    /**
     * Read when the tail cell is bound, so a new value shows only after the tail is rebound.
     */
    public void setItemMaxFillScreenValue(int fillScreenHeight) {
        this.fillScreenHeight = fillScreenHeight;
    }

    public void setUserPostThumbnailListener(FeedPostClickListener listener) {
        thumbnailClickListener = listener;
    }

    public interface DetectIconClickListener {
        void onClick(MediaData mediaData);
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView emptyText;
        View loadingProgress;
        TextView forwardText;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = itemView.findViewById(R.id.empty_text);
            forwardText = itemView.findViewById(R.id.forward_text);
            forwardText.setOnClickListener(this);
            // Sets the initial text; updateLoadingState overwrites it with the same text or a
            // network error.
            emptyText.setText(GridUserMainAdapter.this.emptyText);
            loadingProgress = itemView.findViewById(R.id.loading_progress);

            View background = itemView.findViewById(R.id.iufe_parent);
            // Clears the layout's background colour to fully transparent.
            background.setBackgroundColor(0);

            // The hint icon is drawn above the text at 120 dp square. setBounds is needed because
            // setCompoundDrawables does not size the drawable.
            Drawable hint = ContextCompat.getDrawable(RBApplication.getInstance(), R.drawable.icon_user_main_empty);
            if (hint != null) {
                int size = DisplayUtils.dp2px(120);
                hint.setBounds(0, 0, size, size);
                emptyText.setCompoundDrawables(null, hint, null, null);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == forwardText) {
                if (emptyClickListener != null) {
                    emptyClickListener.onClick(view);
                }
            }
        }

        public void updateLoadingState() {
            // The spinner shows only while loading was requested and no data has arrived yet.
            // Otherwise the message is shown.
            if (emptyShowLoading && loadingPending) {
                loadingProgress.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                loadingProgress.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                Context context = emptyText.getContext();
                // Without a network connection, an error string replaces the text and the forward
                // link is hidden. On the user's own page the forward link is shown; on other
                // users' pages it is hidden.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    if (!isSelf()) {
                        forwardText.setVisibility(View.GONE);
                        emptyText.setText(GridUserMainAdapter.this.emptyText);
                    } else {
                        emptyText.setText(GridUserMainAdapter.this.emptyText);
                        forwardText.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyText.setText(context.getString(R.string.no_network_error));
                    forwardText.setVisibility(View.GONE);
                }

            }
        }
    }

    private class TailViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView notFriendHint;

        public TailViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            notFriendHint = itemView.findViewById(R.id.tail_not_friend_hint);
        }
    }

    public class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SimpleDraweeView image;
        private ImageView indicator;
        private int position;
        private View itemView;

        public PostViewHolder(View itemView) {
            super(itemView);
            ViewGroup rootView = itemView.findViewById(R.id.isd_image_group);
            image = rootView.findViewById(R.id.ifp_drawee);
            indicator = rootView.findViewById(R.id.ifp_indicator);
            image.setOnClickListener(this);
            this.itemView = itemView;
        }

        @Override
        public void onClick(View view) {
            if (thumbnailClickListener != null) {
                int[] location = new int[2];
                image.getLocationOnScreen(location);
                // Passes the full list and the post at the index saved in bindPostItem, so that
                // index must still be valid in the current list when the click happens.
                thumbnailClickListener.onItemClick(view, posts, posts.get(position), 0);
            }
        }
    }

}
