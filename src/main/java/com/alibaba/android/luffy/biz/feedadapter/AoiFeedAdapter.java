/*
 * Feeds a RecyclerView, normally on a two-column StaggeredGridLayoutManager, with an optional
 * header row from a PhotoWallAdapter, one cell per feed post, and a trailing loading cell or an
 * empty-state cell when there are no posts. Posts enter through refreshList or increment, which
 * filter them by type code into two parallel lists: every displayable post, and a media-only
 * subset handed to the content-click callback. Each post's picture or video size picks one of five
 * preview holders with a fixed aspect ratio; posts coded "h" get a full-width PoiHolder. Score,
 * cancel, update and delete events find a post by id and rebind only its row where possible. A
 * like tap goes through an AspectJ join point so UserInfoAspect runs before handleLikeClicked
 * toggles the score.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.biz.feedadapter.holder.PoiHolder;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedPostHelper;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedUserPostViewController;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.v2.command.PostCommands;
import com.alibaba.android.luffy.widget.LoadingViewHolder;
import com.alibaba.android.luffy.widget.PostContentView;
import com.alibaba.android.luffy.widget.RoundOutlineProvider;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiMapInfoBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedLivePostDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.SimpleUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions are laid out as: the header at 0 when headAdapter is set, then one slot per
 * entry of posts, then a single trailing slot. Every position-taking method shifts by one when a
 * header is present.
 */
public class AoiFeedAdapter extends RecyclerView.Adapter implements PostActionListener {
    /**
     * The tag text differs from the class name; log filters must use this string.
     */
    private final String logTag = "GridUserMainAdapter";
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder. Each must
     * stay distinct; the gaps between the values carry no meaning in the shown code.
     */
    private final int typeSquarePost = 0;
    private final int typeHeader = 1;
    private final int typeEmpty = 2;
    private final int typePortrait916 = 4;
    private final int typePortrait34 = 5;
    private final int typeLandscape43 = 6;
    private final int typeLandscape169 = 7;
    private final int typeTail = 10;
    private final int typePoi = 11;
    /**
     * All posts whose type code isFeedType accepts, in display order. Index i is adapter position
     * i, or i + 1 with a header.
     */
    private List<FeedPostBean> posts = new ArrayList<>();
    /**
     * The subset of posts that isMediaType accepts, in the same relative order. It excludes "h"
     * posts, and it is the list passed with the clicked post's index in onFeedContentClicked.
     */
    private List<FeedPostBean> mediaPosts = new ArrayList<>();
    private String emptyText;
    private View.OnClickListener emptyClickListener;
    private boolean emptyRetryEnabled;
    /**
     * Held weakly so the adapter does not keep the RecyclerView alive. Every use checks get() for
     * null and skips its work when the view is gone.
     */
    private WeakReference<RecyclerView> recyclerRef;
    private FeedListener feedActionCallback;
    /**
     * Starts true and becomes false after the first refreshList or increment. EmptyStateHolder
     * shows its spinner only while it is true and retry is enabled.
     */
    private boolean hasMore = true;
    private long ownerUid;
    private boolean showTopic = true;
    private boolean showLocation;
    /**
     * Width in pixels of every preview image, from the constructor: half the screen width after
     * 35dp of margins.
     */
    private int imageWidth;
    private int avatarSize;
    private EmptyStateHolder emptyHolder;
    /**
     * Target height used to stretch the trailing cell or the last post so a short list fills the
     * screen; set by setItemMaxFillScreenValue.
     */
    private int maxFillHeight;
    private String detectType = "detect";
    private DetectIconClickListener detectIconListener;
    private PhotoWallAdapter headAdapter;
    /**
     * Ordered partner users; only the first three get crowns in bindCrown, and position in the
     * list decides the crown level.
     */
    private List<SimpleUserBean> partnerUsers = new ArrayList<>();
    /**
     * The most recently created PoiHolder. updatePoiInfo pushes AOI text into it immediately.
     */
    private PoiHolder poiHolder;
    private String aoiName;
    private String aoiCity;
    private String poiName;
    private int emptyMarginTop = 0;


    /**
     * The RecyclerView is used here only for its context, to size avatars, and is then held weakly
     * for holder lookups. Example: a 1080px-wide screen at density 3 gives (1080 - 105) / 2 =
     * 487px per preview.
     */
    public AoiFeedAdapter(RecyclerView recyclerView) {
        recyclerRef = new WeakReference<>(recyclerView);
        avatarSize = SystemUtils.dp2px(recyclerView.getContext(), 30);
        imageWidth = (DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(35)) / 2;
    }

    /**
     * The five post holder factories all inflate the same layout. Only the holder subclass
     * differs, and each subclass sets its own preview height.
     */
    private RecyclerView.ViewHolder createPortrait34Holder(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aoi_feed_layout, parent, false);
        PostViewHolder holder = new PortraitThreeFourHolder(layout);
        return holder;
    }

    private RecyclerView.ViewHolder createLandscape169Holder(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aoi_feed_layout, parent, false);
        PostViewHolder holder = new LandscapeSixteenNineHolder(layout);
        return holder;
    }

    private RecyclerView.ViewHolder createSquarePostHolder(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aoi_feed_layout, parent, false);
        PostViewHolder holder = new PostViewHolder(layout);
        return holder;
    }

    /**
     * Inflates the tail layout into a UserHomeTailHolder. onCreateViewHolder builds a
     * LoadingViewHolder for typeTail instead.
     */
    private RecyclerView.ViewHolder createTailHolder(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_home_tail_view, parent, false);
        return new UserHomeTailHolder(layout);
    }

    /**
     * Compares only size and the ids at the first and last index, so lists with the same ends but
     * a changed middle count as equal. An empty list never counts as equal, so refreshList with an
     * empty list always resets.
     */
    private boolean isSameList(List<FeedPostBean> list1, List<FeedPostBean> list2) {
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }

        int size = list1.size();
        if (size == 0) {
            return false;
        }

        return list1.get(0).getPostId() == list2.get(0).getPostId() &&
                list1.get(size - 1).getPostId() == list2.get(size - 1).getPostId();
    }

    /**
     * Gives the last post a height of max(its measured height, maxFillHeight), but only when the
     * list is scrolled to the top. Any other post goes back to WRAP_CONTENT. Example: measured
     * 900, maxFillHeight 1500, last post, first visible 0 gives a height of 1500.
     */
    private void resetLastItemMargin(View itemView, int pos) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (params == null) return;
        int maxMargin = itemView.getMeasuredHeight();
        int fillMargin;
        int firstVisiblePos = 0;
        LogUtils.i(logTag, "resetLastItemMarginBottom " + maxMargin + ", " + maxFillHeight);
        RecyclerView recyclerView;
        if (recyclerRef.get() != null && (recyclerView = recyclerRef.get()) != null) {
            // The cast assumes a LinearLayoutManager. With a StaggeredGridLayoutManager this cast
            // throws, so call it only under a linear layout.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            firstVisiblePos = linearLayoutManager.findFirstVisibleItemPosition();
        }
        if (maxMargin <= maxFillHeight) {
            fillMargin = maxFillHeight;
        } else {
            fillMargin = maxMargin;
        }

        if (pos == posts.size() - 1 && firstVisiblePos == 0) {
            params.height = fillMargin;
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        itemView.setLayoutParams(params);
    }

    /**
     * Crown levels follow partnerUsers order: a sender matching index 0 gets crown 1, index 1
     * crown 2, index 2 crown 3. Size checks guard each get. Example: partners [A, B] and sender B
     * show crown 2; sender C shows none.
     */
    private void bindCrown(ImageView crownImage, FeedPostBean feedPostBean) {
        int size = partnerUsers.size();
        if (feedPostBean == null || size <= 0) {
            crownImage.setVisibility(View.GONE);
        } else if (partnerUsers.get(0).getUid() == feedPostBean.getSenderId()) {
            crownImage.setVisibility(View.VISIBLE);
            crownImage.setImageResource(R.drawable.icon_aoi_feed_crown_1);
        } else if (size < 2) {
            crownImage.setVisibility(View.GONE);
        } else if (partnerUsers.get(1).getUid() == feedPostBean.getSenderId()) {
            crownImage.setVisibility(View.VISIBLE);
            crownImage.setImageResource(R.drawable.icon_aoi_feed_crown_2);
        } else if (size < 3) {
            crownImage.setVisibility(View.GONE);
        } else if (partnerUsers.get(2).getUid() == feedPostBean.getSenderId()) {
            crownImage.setVisibility(View.VISIBLE);
            crownImage.setImageResource(R.drawable.icon_aoi_feed_crown_3);
        } else {
            crownImage.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the like icon and count in place when the row is currently bound to a
     * PostViewHolder. It returns false when the view is gone or the row is off screen or another
     * type, so callers fall back to notifyItemChanged.
     */
    private boolean updateLikeAt(int position) {
        if (recyclerRef.get() == null) {
            return false;
        }
        ViewHolder holder = recyclerRef.get().findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return false;
        }
        if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).updateLikeStates();
            return true;
        }
        return false;
    }

    /**
     * Exposes a post cell's preview view, for example as a transition source. Any other holder
     * type yields null.
     */
    public static View getPreview(ViewHolder holder) {
        if (!(holder instanceof PostViewHolder)) {
            return null;
        }
        PostViewHolder postViewHolder = (PostViewHolder) holder;
        return postViewHolder.preview;
    }

    /**
     * Returns the header-adjusted position of the first post with this id. When nothing matches it
     * returns 0, which is also the header or first post position, so callers cannot tell a miss
     * from a hit there.
     */
    public int getAdapterPosition(long postId) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPostId() == postId) {
                if (hasHeader()) {
                    return i + 1;
                } else {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the index-th match, counting from 0, among posts sharing this id, or null if there
     * are fewer matches. Example: three entries with id 7 and index 1 returns the second of them.
     */
    public FeedPostBean getAllPostBeans(long postId, int index) {
        int currentIndex = 0;
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean feedPostBean = posts.get(i);
            if (feedPostBean.getPostId() == postId) {
                if (currentIndex >= index) {
                    return feedPostBean;
                } else {
                    currentIndex++;
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // One slot more than posts for the trailing cell, plus one for the header. With no posts,
        // that trailing slot becomes the empty-state cell.
        int count;
        if (hasHeader()) {
            count = posts.size() + 2;
        } else {
            count = posts.size() + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // An empty list makes the first slot after the header the empty cell. Example: header set
        // and no posts gives a count of 2, so position 0 is the header and position 1 is empty.
        boolean noData = posts.size() == 0;
        boolean isEmptyHolder = false;
        if (hasHeader()) {
            if (noData && position == 1) {
                isEmptyHolder = true;
            }
        } else if (noData && position == 0) {
            isEmptyHolder = true;
        }
        if (hasHeader() && position == 0) {
            return typeHeader;
        } else if (isEmptyHolder) {
            return typeEmpty;
        } else {
            // For post slots the header offset is removed. The trailing slot maps to index
            // posts.size(), which getPostLayoutType reports as typeTail.
            int realPos = position;
            if (hasHeader()) {
                realPos -= 1;
            }
            return getPostLayoutType(realPos);
        }
    }

    public List<FeedPostBean> getList() {
        return posts;
    }

    public int getListSize() {
        return posts.size();
    }

    /**
     * Converts an adapter position to a post index. The header, the trailing slot and any
     * out-of-range position all give null.
     */
    public PostModel getPostModel(int position) {
        if (hasHeader())
            position -= 1;
        if (position >= 0 && position < posts.size())
            return posts.get(position).getPost();
        return null;
    }

    private class UserHomeTailHolder extends RecyclerView.ViewHolder {
        View tailView;
        TextView tailHint;

        public UserHomeTailHolder(View tail) {
            super(tail);
            tailView = tail;
            tailHint = tail.findViewById(R.id.tail_not_friend_hint);
        }
    }

    /**
     * Forwards to the current loading cell. Before any trailing cell exists it does nothing.
     */
    public void hideLoadMoreView(boolean hide) {
        if (mLoadingViewHolder != null) {
            mLoadingViewHolder.showLoadMoreView(hide);
        }
    }

    /**
     * Appends only feed-type posts; media-type ones also go to mediaPosts. The inserted range
     * starts at the old size plus the header offset and counts only the posts kept. Example:
     * header, 5 posts, 3 new feed posts gives an insert at 6 with a count of 3. The call also ends
     * the empty spinner even when the list is empty.
     */
    public void increment(List<FeedPostBean> list) {
        int position = this.posts.size();
        if (list != null && list.size() > 0) {
            for (FeedPostBean post : list) {
                String type = post.getType();
                if (isFeedType(type))
                    this.posts.add(post);
                if (isMediaType(type))
                    this.mediaPosts.add(post);
            }
            notifyItemRangeInserted(hasHeader() ? position + 1 : position, posts.size() - position);
        }
        hasMore = false;
        if (emptyHolder != null) {
            emptyHolder.updateLoadingState();
        }
    }

    /**
     * Same lookup as getAdapterPosition: the header-adjusted index of the first match, or 0 when
     * none matches.
     */
    public int indexInAdapter(long postId) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPostId() == postId) {
                if (hasHeader()) {
                    return i + 1;
                } else {
                    return i;
                }
            }
        }
        return 0;
    }

    public boolean isLoadMoreFinished() {
        return isLoadMoreFinished;
    }

    /**
     * Counts the media items in the posts before index: a post coded "m" adds its sub-content
     * count and any other post adds 1. A live post also adds its child posts the same way.
     * Example: ["m" with 3 subs, "p"] and index 2 gives 4. An index out of range gives 0.
     */
    private int countItemsBefore(int index) {
        int size = posts.size();
        if (index < 0 || index > size) {
            return 0;
        }

        int buffer = 0;

        for (int i = 0; i < index; i++) {
            FeedPostBean post = posts.get(i);
            PostModel postModel = post.getPost();
            if ("m".equals(postModel.getOtherContentType())) {
                List<SubMixContent> subMixContentList = postModel.getPostDetail().getSubMixContentList();
                buffer += subMixContentList.size();
            } else {
                buffer += 1;
            }

            FeedLivePostDetailModel livePostDetailModel = post.getLivePostDetail();
            if (post.isLive() && livePostDetailModel != null) {
                List<PostModel> postModelList = livePostDetailModel.getPostModelList();
                if (postModelList != null && !postModelList.isEmpty()) {
                    for (int k = 0; k < postModelList.size(); k++) {
                        PostModel postListModel = postModelList.get(k);
                        if ("m".equals(postListModel.getOtherContentType())) {
                            List<SubMixContent> subMixContentList = postListModel.getPostDetail().getSubMixContentList();
                            buffer += subMixContentList.size();
                        } else {
                            buffer += 1;
                        }
                    }
                }
            }
        }

        return buffer;
    }


    /**
     * Picks a holder type by height / width of the first sub-content, or else of the picture,
     * star-face picture or video size. Posts coded "h" always get typePoi, and a missing post,
     * model, detail or zero width falls back to square.
     */
    private int getPostLayoutType(int index) {
        if (index >= posts.size()) {
            //footer
            return typeTail;
        }
        FeedPostBean post = posts.get(index);
        if (post == null) {
            return typeSquarePost;
        }
        PostModel postModel = post.getPost();
        if (postModel == null) {
            return typeSquarePost;
        }
        // These locals shadow the imageWidth field; here they hold the source media size, not the
        // cell width.
        float imageWidth;
        float imageHeight;
        if ("h".equals(postModel.getOtherContentType())) {
            return typePoi;
        }
        List<SubMixContent> subMixContentList = postModel.getPostDetail() == null ? null : postModel.getPostDetail().getSubMixContentList();
        if (subMixContentList != null && !subMixContentList.isEmpty()) {
            SubMixContent subMixContent = subMixContentList.get(0);
            imageHeight = (float) subMixContent.getHeight();
            imageWidth = (float) subMixContent.getWidth();
        } else {
            PostContentDetail postContentDetail = postModel.getPostDetail();
            if (postContentDetail == null) {
                return typeSquarePost;
            }
            if (postModel.isPic()) {
                imageHeight = postContentDetail.getPictureHeight();
                imageWidth = postContentDetail.getPictureWidth();
            } else if (postModel.isStarFace()) {
                imageHeight = postContentDetail.getStarPostPicHeight();
                imageWidth = postContentDetail.getStarPostPicWidth();
            } else {
                imageHeight = postContentDetail.getVideoHeight().intValue();
                imageWidth = postContentDetail.getVideoWidth();
            }
        }

        if (imageWidth == 0) {
            return typeSquarePost;
        }

        // Thresholds are exclusive. Examples: 1080x1920 gives 1.78, portrait 9:16; 1080x1350 gives
        // 1.25, portrait 3:4; 1080x1080 gives 1.0, square; 1080x720 gives 0.67, landscape 4:3;
        // 1920x1080 gives exactly 0.5625, which is not above 9/16, so landscape 16:9.
        float ratio = imageHeight / imageWidth;
        if (ratio > 4.f / 3.f) {
            return typePortrait916;
        } else if (ratio > 1) {
            return typePortrait34;
        } else if (ratio > 3.f / 4) {
            return typeSquarePost;
        } else if (ratio > 9.f / 16.f) {
            return typeLandscape43;
        } else {
            return typeLandscape169;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The header holder comes from headAdapter.onCreateViewHolder but is never bound here; its
        // content is left to that holder.
        if (hasHeader()) {
            if (position == 0) {
                //header
                return;
            }
        }
        int realPosition = position;
        if (hasHeader()) {
            realPosition -= 1;
        }
        if (holder instanceof PostViewHolder) {
            bindPostHolder((PostViewHolder) holder, realPosition);
        } else if (holder instanceof LoadingViewHolder) {
            mLoadingViewHolder.onBindViewHolder(loadingMore, isLoadMoreFinished);
        } else if (holder instanceof UserHomeTailHolder) {
            // The tail branch receives the raw adapter position, because bindTailHolder looks up
            // the view at position - 1 in the layout manager.
            bindTailHolder((UserHomeTailHolder) holder, position);
        } else if (holder instanceof PoiHolder) {
            // The current AOI info is pushed to the bound holder first, in case it was set before
            // this holder existed.
            ((PoiHolder) holder).setAoiInfo(aoiName, aoiCity, poiName);
            ((PoiHolder) holder).onBindPoiViewHolder(posts.get(realPosition));
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The type is recomputed from the layout position, so the span decision follows the
        // current data rather than the type at creation.
        int itemViewType = getItemViewType(holder.getLayoutPosition());
        // header, footer, empty and poi items span all columns
        if (itemViewType == typeHeader || itemViewType == typeTail || itemViewType == typeEmpty || itemViewType == typePoi) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    public void destroy() {

    }

    @Override
    public void onPostVisible(long postId, String pos) {

    }

    /**
     * Marks the first post with this id as scored, then refreshes only its like views if the row
     * is on screen, or else requests a rebind.
     */
    @Override
    public void onPostScore(long postId, String pos) {
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean feedPostBean = posts.get(i);
            if (feedPostBean.getPostId() == postId) {
                FeedPostHelper.addScoreTo(feedPostBean, pos);
                int position = i;
                if (hasHeader()) {
                    position += 1;
                }

                if (!updateLikeAt(position)) {
                    notifyItemChanged(position);
                }
                return;
            }
        }
    }

    /**
     * Mirror of onPostScore: clears the score on the first matching post and refreshes its row the
     * same way.
     */
    @Override
    public void onCancelPostScore(long postId) {
        for (int i = 0; i < posts.size(); i++) {
            FeedPostBean feedPostBean = posts.get(i);
            if (feedPostBean.getPostId() == postId) {
                FeedPostHelper.cancelScoreFrom(feedPostBean);
                int position = i;
                if (hasHeader()) {
                    position += 1;
                }

                if (!updateLikeAt(position)) {
                    notifyItemChanged(position);
                }
                return;
            }
        }
    }

    @Override
    public void onFollowStateChange(long userId, boolean isFollow) {


    }

    @Override
    public void onDeleteScoreFailed(long postId) {

    }

    @Override
    public void onScoreFailed(long postId) {

    }

    @Override
    public void onUserInfoUpdated() {

    }

    /**
     * Removes the first match from both lists so mediaPosts indices stay in step with posts. It
     * then notifies the feed callback and redraws everything, which requires feedActionCallback to
     * be set.
     */
    @Override
    public void onPostDelete(long postId) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPostId() == postId) {
                posts.remove(i);
                break;
            }
        }
        for (int i = 0; i < mediaPosts.size(); i++) {
            if (mediaPosts.get(i).getPostId() == postId) {
                mediaPosts.remove(i);
                break;
            }
        }
        feedActionCallback.notifyFeedsChanged();
        notifyDataSetChanged();
    }

    /**
     * Replaces the matching bean in place in both lists so later clicks and rebinds see the new
     * object. Only the posts list change triggers a row notification.
     */
    @Override
    public void onPostUpdate(FeedPostBean postBean, String feedType, boolean isSearch) {
        if (postBean == null) return;
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getPostId() == postBean.getPostId()) {
                posts.remove(i);
                posts.add(i, postBean);
                notifyItemChanged(hasHeader() ? i + 1 : i);
                break;
            }
        }
        for (int i = 0; i < mediaPosts.size(); i++) {
            if (mediaPosts.get(i).getPostId() == postBean.getPostId()) {
                mediaPosts.remove(i);
                mediaPosts.add(i, postBean);
                break;
            }
        }
    }

    @Override
    public void onCareOperation(long postId, boolean isCare) {

    }

    @Override
    public void onIgnoreUserPost(long uid) {

    }

    @Override
    public void onMarkPoiAction(long postId, String aoiId, String aoiName, boolean isAdd) {

    }

    @Override
    public void onAoiSubscribe(String aoiId, boolean isSubscribed) {

    }

    @Override
    public void onHideScoreGuide() {

    }

    @Override
    public void onGuideDetectDismiss(boolean isShow) {

    }

    /**
     * A viewType with no case returns null. The tail and poi cases also keep the created holder in
     * a field, so the latest one receives later setLoadingMore, setLoadMoreFinished and
     * updatePoiInfo calls.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typePortrait916:
                return createPortrait916Holder(parent);
            case typePortrait34:
                return createPortrait34Holder(parent);
            case typeLandscape169:
                return createLandscape169Holder(parent);
            case typeLandscape43:
                return createLandscape43Holder(parent);
            case typeSquarePost:
                return createSquarePostHolder(parent);
            case typeHeader:
                return headAdapter.onCreateViewHolder(parent, viewType);
            case typeEmpty:
                return createEmptyHolder(parent);
            case typeTail:
                mLoadingViewHolder = LoadingViewHolder.newInstance(parent);
                return mLoadingViewHolder;
            case typePoi:
                poiHolder = PoiHolder.createPoiViewHolder(parent);
                return poiHolder;
            default:
                return null;
        }
    }

    /**
     * Media codes are the four accepted by isFeedType other than "h". Posts coded "h" are shown
     * but left out of mediaPosts.
     */
    private boolean isMediaType(String type) {
        return "v".equals(type) ||
                "g".equals(type) ||
                "p".equals(type) ||
                "m".equals(type);
    }

    private boolean isFeedType(String type) {
        return "v".equals(type) ||
                "g".equals(type) ||
                "p".equals(type) ||
                "m".equals(type) ||
                "h".equals(type);
    }

    /**
     * Binds one post. The thumbnail URL is sized from the preview's layout params, which the
     * holder subclass fixed at construction, so each aspect type requests a matching image size.
     */
    private void bindPostHolder(PostViewHolder postHolder, int position) {
        if (position >= posts.size()) {
            return;
        }
        FeedPostBean postBean = posts.get(position);
        postHolder.post = postBean;

        PostModel post = posts.get(position).getPost();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) postHolder.preview.getLayoutParams();
        String previewUrl = PostContentDetail.getPreviewUrl(post.getPostDetail());
        String url = OssImageUrlBuilder.getThumbnailUrl(previewUrl, layoutParams.width, layoutParams.height, false);
        // Live posts always show the live icon. Otherwise "p" hides the indicator, "m" shows the
        // multi-item icon, and "g" or "v" show the playable icon.
        if (postBean.isLive()) {
            postHolder.indicatorIcon.setVisibility(View.VISIBLE);
            postHolder.indicatorIcon.setImageResource(R.drawable.icon_live_post);
        } else {
            switch (post.getOtherContentType()) {
                case "p":
                    postHolder.indicatorIcon.setVisibility(View.GONE);
                    break;
                case "m":
                    postHolder.indicatorIcon.setVisibility(View.VISIBLE);
                    postHolder.indicatorIcon.setImageResource(R.drawable.user_multi_post_indicator);
                    break;
                case "g":
                case "v":
                    postHolder.indicatorIcon.setVisibility(View.VISIBLE);
                    postHolder.indicatorIcon.setImageResource(R.drawable.user_playable_post_indicator);
                    break;
            }
        }

        postHolder.avatar.setImageURI(OssImageUrlBuilder.getThumbnailUrl(post.getSenderAvatar(), DisplayUtils.dp2px(20), true));

        postHolder.avatarBadge.setVisibility(postBean.getSenderId() == ownerUid ? View.VISIBLE : View.GONE);
        bindCrown(postHolder.crown, postBean);
        // The avatar drops 4dp further when a crown is shown: 12dp instead of 8dp top margin,
        // leaving room for the crown above it.
        float vOffset = postHolder.crown.getVisibility() == View.VISIBLE ? 12 : 8;
        ((ViewGroup.MarginLayoutParams) postHolder.avatar.getLayoutParams()).topMargin = DisplayUtils.dp2px(vOffset);

        postHolder.usernameText.setText(post.getSenderName());

        // Prefers the formatted address, then city, AOI and POI names combined by StringUtils. An
        // empty result hides the view instead of leaving a blank line.
        if (showLocation) {
            String address = post.getFormattedAddress();

            if (TextUtils.isEmpty(address)) {
                address = StringUtils.combineCityAoiPoiName(post.getCity(), post.getAoiName(), post.getPoiName());
            }
            postHolder.locationText.setText(address);
            postHolder.locationText.setVisibility(TextUtils.isEmpty(address) ? View.GONE : View.VISIBLE);
        } else {
            postHolder.locationText.setText("");
            postHolder.locationText.setVisibility(View.GONE);
        }
        // The topic line is always hidden in this grid; topic text, if enabled, is handled by
        // postContent via setShowTopic.
        postHolder.topicText.setVisibility(View.GONE);
        postHolder.postContent.setContent(postBean);
        postHolder.updateLikeStates();

        // Passing the old controller lets Fresco reuse it on a recycled view. The URL tag records
        // which image this view was last asked to load.
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        controller.setTapToRetryEnabled(true).setOldController(postHolder.preview.getController()).setAutoPlayAnimations(true);
        controller.setUri(url);
        postHolder.preview.setTag(url);
        postHolder.preview.setController(controller.build());
    }

    /**
     * Sizes the trailing cell. Once the first span is scrolled past position 0 it collapses to
     * 1px; otherwise it fills the gap down to maxFillHeight. Example: maxFillHeight 1500 and a
     * previous view of 900 give 600; a previous view of 1800 gives 0.
     */
    private void bindTailHolder(UserHomeTailHolder tailHolder, int position) {
        ViewGroup.LayoutParams layoutParams = tailHolder.tailView.getLayoutParams();
        if (recyclerRef.get() == null) {
            return;
        }
        RecyclerView recyclerView = recyclerRef.get();
        // This cast assumes the staggered grid layout; findFirstVisibleItemPositions returns one
        // position per span, and only span 0 is checked.
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int[] positions = layoutManager.findFirstVisibleItemPositions(null);
        if (positions[0] > 0) {
            layoutParams.height = 1;
            tailHolder.tailView.setLayoutParams(layoutParams);
            return;
        }
        // If the previous item is not laid out yet, the height is left as it was.
        View baseView = layoutManager.findViewByPosition(position - 1);
        if (baseView == null) {
            return;
        }

        int height = maxFillHeight - baseView.getMeasuredHeight();
        layoutParams.height = height >= 0 ? height : 0;

        tailHolder.tailView.setLayoutParams(layoutParams);
    }


    /**
     * State for the trailing loading cell. It is kept here so a cell created after these setters
     * still binds the current values.
     */
    private boolean loadingMore;
    private boolean isLoadMoreFinished;
    private LoadingViewHolder mLoadingViewHolder;

    public void setLoadingMore(boolean isLoadingMore) {
        this.loadingMore = isLoadingMore;
        if (mLoadingViewHolder != null) {
            mLoadingViewHolder.onBindViewHolder(isLoadingMore, isLoadMoreFinished);
        }
    }

    public void setLoadMoreFinished(boolean isLoadMoreFinished) {
        this.isLoadMoreFinished = isLoadMoreFinished;
        if (mLoadingViewHolder != null) {
            mLoadingViewHolder.onBindViewHolder(loadingMore, isLoadMoreFinished);
        }
    }


    /**
     * Full-width cell shown when posts is empty. Its text and loading state are not set in
     * onBindViewHolder, so updateLoadingState must be called whenever hasMore, the network or the
     * empty text may have changed.
     */
    public class EmptyStateHolder extends ViewHolder implements View.OnClickListener {
        TextView emptyTextView;
        TextView forwardText;
        View loadingView;

        public EmptyStateHolder(View itemView) {
            super(itemView);
            itemView.setBackground(null);
            emptyTextView = itemView.findViewById(R.id.empty_text);
            forwardText = itemView.findViewById(R.id.forward_text);
            forwardText.setOnClickListener(this);
            // Reads emptyText at construction, so setEmptyView must run before the empty cell is
            // first created for the text to show at once.
            emptyTextView.setText(emptyText);

            Drawable drawable = itemView.getContext().getDrawable(R.drawable.icon_aoi_feed_empty);
            int iconSize = DisplayUtils.dp2px(140);
            if (drawable != null) {
                drawable.setBounds(0, 0, iconSize, iconSize);
                emptyTextView.setCompoundDrawables(null, drawable, null, null);
            }
            loadingView = itemView.findViewById(R.id.loading_progress);
        }

        @Override
        public void onClick(View v) {
            if (v == forwardText && emptyClickListener != null) {
                emptyClickListener.onClick(v);
            }
        }

        /**
         * Shows the spinner only while retry is enabled and no list has arrived yet. Otherwise it
         * shows the empty text, or a no-network message when offline. The forward link is visible
         * only online and with a click listener set.
         */
        public void updateLoadingState() {
            if (emptyRetryEnabled && hasMore) {
                loadingView.setVisibility(View.VISIBLE);
                emptyTextView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                emptyTextView.setVisibility(View.VISIBLE);

                Context context = emptyTextView.getContext();
                boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
                if (networkAvailable) {
                    emptyTextView.setText(emptyText);
                    if (emptyClickListener != null) {
                        forwardText.setVisibility(View.VISIBLE);
                    } else {
                        forwardText.setVisibility(View.GONE);
                    }
                } else {
                    emptyTextView.setText(context.getString(R.string.no_network_error));
                    forwardText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keeps the created holder in emptyHolder so refreshList and increment can update it later. It
     * applies the top margin from setEmptyMargin and sets the initial loading state right away,
     * since binding never touches this holder.
     */
    private RecyclerView.ViewHolder createEmptyHolder(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aoi_feed_empty, parent, false);
        RecyclerView.ViewHolder holder = new EmptyStateHolder(layout);
        emptyHolder = (EmptyStateHolder) holder;
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) layout.getLayoutParams();
        if (params == null) {
            // The inflated view normally already has params because a parent was given. The
            // fallback builds full-width, wrap-height params so the margin can still be applied.
            params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        }

        params.topMargin = emptyMarginTop;
        layout.setLayoutParams(params);
        emptyHolder.updateLoadingState();
        return holder;
    }

    private RecyclerView.ViewHolder createPortrait916Holder(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aoi_feed_layout, parent, false);
        PostViewHolder holder = new PortraitNineSixteenHolder(layout);
        return holder;
    }

    private RecyclerView.ViewHolder createLandscape43Holder(ViewGroup parent) {
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_aoi_feed_layout, parent, false);
        PostViewHolder holder = new LandscapeFourThreeHolder(layout);
        return holder;
    }

    /**
     * Cached at class level: the Tracked annotation of q, filled on first use, and the static
     * join-point part built by initJoinPoints.
     */
    private static Annotation likeAnnotation;
    private static JoinPoint.StaticPart likeJoinPoint;

    /**
     * Base post cell with a square preview. Subclasses change only the preview height. The bound
     * bean lives in post and is replaced on every bind.
     */
    public class PostViewHolder extends ViewHolder implements View.OnClickListener {
        protected SimpleDraweeView preview;
        private SimpleDraweeView avatar;
        private TextView usernameText;
        private TextView locationText;
        private TextView topicText;
        private PostContentView postContent;
        private ImageView likeIcon;
        private TextView likeCount;
        private ImageView crown;
        private ImageView avatarBadge;
        public ImageView indicatorIcon;
        private FeedPostBean post;
        private View itemView;

        public PostViewHolder(View itemView) {
            super(itemView);
            // Clips the whole cell to the outline from RoundOutlineProvider built with itemSpacing
            // (6dp).
            itemView.setOutlineProvider(new RoundOutlineProvider(itemSpacing));
            itemView.setClipToOutline(true);

            preview = itemView.findViewById(R.id.iafl_preview);
            avatar = itemView.findViewById(R.id.iafl_avatar);
            avatar.setOnClickListener(this);
            avatarBadge = itemView.findViewById(R.id.iafl_avatar_widget);
            crown = itemView.findViewById(R.id.iafl_crown);
            topicText = itemView.findViewById(R.id.iafl_post_topic);
            topicText.setOnClickListener(this);
            postContent = itemView.findViewById(R.id.iafl_post_content);
            postContent.setMaxLines(2);
            postContent.setGoneIfNothingToShow();
            postContent.setSwitcherVisible(false);
            postContent.setTextSize(14);
            postContent.setNeedStateMargin(false);
            postContent.setContentMaxWidth(contentMaxWidth);
            // showTopic is read once here, so setShowTopic affects only holders created after the
            // call.
            postContent.setShowTopic(showTopic);
            postContent.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.common_text_color));
            postContent.setOnClickListener(this);
            usernameText = itemView.findViewById(R.id.iafl_username);
            usernameText.setOnClickListener(this);
            locationText = itemView.findViewById(R.id.iafl_location);
            likeIcon = itemView.findViewById(R.id.iafl_like_icon);
            likeCount = itemView.findViewById(R.id.iafl_like_count);
            likeIcon.setOnClickListener(this);
            likeCount.setOnClickListener(this);
            indicatorIcon = itemView.findViewById(R.id.iafl_indicator);
            preview.setOnClickListener(this);

            this.itemView = itemView;
            // Square by default: width and height both equal the shared imageWidth. Subclass
            // constructors then override the height.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) preview.getLayoutParams();
            marginLayoutParams.width = imageWidth;
            marginLayoutParams.height = imageWidth;
        }

        @Override
        public void onClick(View v) {
            // Avatar and name open the sender's home; the like icon and count route through q so
            // the aspect runs first. Preview and text report the click with the post's index in
            // mediaPosts, which is -1 if the post is not there.
            switch (v.getId()) {
                case R.id.iafl_avatar:
                case R.id.iafl_username:
                    RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), String.valueOf(post.getSenderId()));
                    break;
                case R.id.iafl_like_count:
                case R.id.iafl_like_icon:
                    q(post);
                    break;
                case R.id.isd_aoi:
                    openAoiFeed(post);
                    break;
                case R.id.iafl_post_topic:
                    openTopic(post);
                    break;
                case R.id.iafl_post_content:
                case R.id.iafl_preview:
                    if (feedActionCallback != null) {
                        int[] location = new int[2];
                        preview.getLocationOnScreen(location);
                        feedActionCallback.onFeedContentClicked(preview, mediaPosts, mediaPosts.indexOf(post), 0);
                    }
            }
        }

        private void openTopic(FeedPostBean post) {
            if (post == null || post.getTopicModel() == null) {
                return;
            }
            Activity activity = ActivityStack.getInstance().getTopActivity();
            if (activity == null) {
                return;
            }
            RBActivityLauncherUtils.enterTopicFeed(activity, String.valueOf(post.getTopicModel().getId()));
        }

        /**
         * The scored icon depends on the post's mood via FeedPostHelper. The count text is updated
         * only when score data is present, otherwise the recycled view keeps its old text.
         */
        public void updateLikeStates() {
            if (post.isScored()) {
                likeIcon.setImageResource(FeedPostHelper.getScoreDrawableByMood(post.getMood()));
            } else {
                likeIcon.setImageResource(R.drawable.icon_main_feed_like);
            }

            CommentAndScoreModel commentAndScore = post.getCommentAndScore();
            if (commentAndScore != null) {
                likeCount.setText(String.valueOf(commentAndScore.getScoreTotal()));
            }
        }
    }

    /**
     * The header exists exactly when a PhotoWallAdapter was supplied; this one check drives every
     * position offset.
     */
    private boolean hasHeader() {
        return headAdapter != null;
    }

    /**
     * Skips the reset when isSameList reports the same first and last ids and size. Otherwise it
     * refills both lists by type code and redraws. hasMore turns false after the redraw is
     * requested, so the empty holder is updated explicitly afterwards.
     */
    public void refreshList(List<FeedPostBean> list) {
        if (isSameList(this.posts, list)) {
            return;
        }
        this.posts.clear();
        this.mediaPosts.clear();
        if (list != null) {
            for (FeedPostBean post : list) {
                String type = post.getType();
                if (isFeedType(type)) {
                    this.posts.add(post);
                }
                if (isMediaType(type))
                    this.mediaPosts.add(post);
            }
        }
        notifyDataSetChanged();
        hasMore = false;

        if (emptyHolder != null) {
            emptyHolder.updateLoadingState();
        }
    }

    public interface DetectIconClickListener {
        void onClick(Object object);
    }

    public void setAoiInfo(String aoiName, String cityName, String poiName) {
        updatePoiInfo(aoiName, cityName, poiName);
    }

    /**
     * Preview height is 4/3 of the width. Example: width 487 gives (int) 649.33 = 649.
     */
    public class PortraitThreeFourHolder extends PostViewHolder implements View.OnClickListener {
        public PortraitThreeFourHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = (int) (imageWidth * 4.f / 3);
        }
    }

    /**
     * Preview height is 16/9 of the width. Example: width 487 gives (int) 865.78 = 865.
     */
    public class PortraitNineSixteenHolder extends PostViewHolder implements View.OnClickListener {
        public PortraitNineSixteenHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = (int) (imageWidth * 16.f / 9);
        }
    }

    /**
     * Preview height is 3/4 of the width. Example: width 487 gives (int) 365.25 = 365.
     */
    public class LandscapeFourThreeHolder extends PostViewHolder implements View.OnClickListener {
        public LandscapeFourThreeHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = (int) (imageWidth * 3.f / 4);
        }
    }

    /**
     * Preview height is 9/16 of the width. Example: width 487 gives (int) 273.94 = 273.
     */
    public class LandscapeSixteenNineHolder extends PostViewHolder implements View.OnClickListener {
        public LandscapeSixteenNineHolder(View itemView) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = (int) (imageWidth * 9.f / 16);
        }
    }

    public void scrollPostTo(ViewHolder holder, int sceneType) {

    }

    public void setFrom(String from) {

    }

    /**
     * Setting or clearing this changes getItemCount by one and shifts every position, so the list
     * must be redrawn after it changes.
     */
    public void setHeadViewHolder(PhotoWallAdapter headAdapter) {
        this.headAdapter = headAdapter;
    }

    /**
     * Posts from this sender get the avatar badge. The Long is unboxed, so a null argument throws
     * NullPointerException.
     */
    public void setOwner(Long ownerUid) {
        this.ownerUid = ownerUid;
    }

    public void setEmptyMargin(int marginInGridView) {
        this.emptyMarginTop = marginInGridView;
    }

    public void setDetectIconClickListener(DetectIconClickListener detectIconListener) {
        this.detectIconListener = detectIconListener;
    }

    /**
     * Screen-based sizes computed once when the class loads, so they do not follow later screen or
     * density changes.
     */
    private static final float itemSpacing;
    private static final int contentMaxWidth;
    public static final int edgeMargin;

    static {
        // Must run before any like tap, since q builds its join point from likeJoinPoint.
        initJoinPoints();
        itemSpacing = DisplayUtils.dp2px(6);
        // Half the screen less 65dp. Example: 1080px at density 3 gives 540 - 195 = 345px.
        contentMaxWidth = DisplayUtils.getScreenWidthPx() / 2 - DisplayUtils.dp2px(65);
        edgeMargin = DisplayUtils.dp2px(15);
    }

    /**
     * Stores the empty-state text, link listener and retry flag. An empty cell created later uses
     * them at construction; an existing one picks them up on its next updateLoadingState.
     */
    public void setEmptyView(String placeHolderText, View.OnClickListener emptyClickListener, boolean retryEnabled) {
        this.emptyText = placeHolderText;
        this.emptyClickListener = emptyClickListener;
        this.emptyRetryEnabled = retryEnabled;
    }

    public void setFeedActionCallback(FeedListener feedActionCallback) {
        this.feedActionCallback = feedActionCallback;
    }

    private static final int placeholderSize;

    static {
        placeholderSize = DisplayUtils.dp2px(24);
    }

    public void setIsFriend(boolean isFriend) {

    }

    /**
     * The height that the trailing cell, or the last post in resetLastItemMargin, is stretched
     * toward.
     */
    public void setItemMaxFillScreenValue(int barHeight) {
        this.maxFillHeight = barHeight;
    }

    public void setLoading(boolean isLoading) {

    }

    /**
     * Read during bind, so rebinding is needed for visible rows to pick up a change.
     */
    public void setShowLocation(boolean showLocation) {
        this.showLocation = showLocation;
    }

    public void setShowTopic(boolean showTopic) {
        this.showTopic = showTopic;
    }

    // Woven entry point: the aspect checks the user's profile before handleLikeClicked runs.
    // The method name is looked up reflectively below.
    @Tracked(event = "Like")
    private void q(FeedPostBean post) {
        try {
            // Wraps the adapter, the post and a runtime join point into a closure that the aspect
            // can proceed with.
            ProceedingJoinPoint proceedingJoinPoint = new PostActionCall(new Object[]{this, post, Factory.makeJP(likeJoinPoint, this, this, post)}).linkClosureAndJoinPoint(69648);
            // The annotation is looked up reflectively once and cached in a static field for later
            // taps.
            Annotation annotation = AoiFeedAdapter.likeAnnotation;
            if (annotation == null) {
                Class cls = AoiFeedAdapter.class;
                annotation = cls.getDeclaredMethod("q", new Class[]{FeedPostBean.class}).getAnnotation(Tracked.class);
                AoiFeedAdapter.likeAnnotation = annotation;
            }
            UserInfoAspect.aspectOf().checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
        } catch (Throwable throwable) {
            // Any throwable from the aspect or the proceeding call is rethrown unchanged, checked
            // ones included.
            throw rethrow(throwable);
        }
    }

    /**
     * Static target reached through the join point. An unscored post gets a score of "1", a scored
     * one has its score cancelled; null or invalid posts are ignored.
     */
    static final void handleLikeClicked(AoiFeedAdapter adapter, FeedPostBean post, JoinPoint joinPoint) {
        if (post == null) {
            return;
        }
        if (FeedUserPostViewController.isInvalidPost(post)) {
            LogUtils.w(adapter.logTag, "handleLikeClicked isInvalidPost");
            return;
        }
        if (!post.isScored()) {
            PostCommands.postScore(post.getPostId(), "1");
        } else {
            PostCommands.postCancelScore(post.getPostId());
        }
    }

    /**
     * Describes the execution of handleLikeClicked for the AspectJ runtime. The names and type
     * strings passed here must match that method's signature.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AoiFeedAdapter.java", AoiFeedAdapter.class);
        likeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleLikeClicked", "com.alibaba.android.luffy.biz.feedadapter.AoiFeedAdapter", "com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean", "postBean", "", "void"), 914);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Only posts with a valid AOI id open anything. An empty POI name opens the AOI feed,
     * otherwise the POI feed with the POI id and name.
     */
    private void openAoiFeed(FeedPostBean post) {
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (post == null || post.getPost() == null || !AMapManager.isValidAoiID(post.getPost().getAoiId())) {
            return;
        }
        PostModel postModel = post.getPost();
        if (TextUtils.isEmpty(postModel.getPoiName())) {
            RBActivityLauncherUtils.enterAoiFeed(activity, postModel.getAoiId(), postModel.getAoiNameExt(), postModel.getCity(), false);
        } else {
            RBActivityLauncherUtils.enterPoiFeed(activity, postModel.getAoiId(), postModel.getAoiNameExt(), postModel.getCity(),
                    postModel.getPoiId(), postModel.getPoiName(), false);
        }
    }

    /**
     * The users replace the earlier ones, so the crowns follow the first three users of the AOI
     * given last. A null bean or user list leaves no crowns.
     */
    public void setAoiPartnerInfo(AoiMapInfoBean aoiMapInfoBean) {
        List<SimpleUserBean> userList = aoiMapInfoBean == null ? null : aoiMapInfoBean.getUserList();
        partnerUsers.clear();
        if (userList != null) {
            partnerUsers.addAll(userList);
        }
        // Rebinds every row so crowns reflect the new ordering at once.
        notifyDataSetChanged();
    }

    /**
     * Stored for PoiHolders bound later, since onBindViewHolder pushes these values first, and
     * applied now to the current PoiHolder if one exists.
     */
    public void updatePoiInfo(String aoiName, String aoiCity, String pioName) {
        this.aoiName = aoiName;
        this.aoiCity = aoiCity;
        this.poiName = pioName;
        if (poiHolder != null) {
            poiHolder.setAoiInfo(aoiName, aoiCity, pioName);
        }
    }
}
