/*
 * Shows a list of live-feed cards, each with one large cover image and two or three thumbnails
 * taken from that live's first posts. The list is built by refreshLiveList, which replaces it, and
 * by addLiveList, which appends to it. onBindViewHolder copies each item's ids, location and post
 * list into a LiveViewHolder. That holder's click listeners read those fields later to open the
 * live feed at a chosen post. Thumbnail sizes depend on the screen: the three small tiles are
 * requested at half the screen width, and the cover height is reset only on nearly square screens.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.RoundOutlineProvider;
import com.alibaba.android.rainbow_data_remote.model.bean.LiveFeedPostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LiveFeedAdapter extends RecyclerView.Adapter {

    /**
     * Pixel sizes are computed once, when the class loads, from the display metrics at that time.
     */
    private static final int topMargin = DisplayUtils.dp2px(15f);
    private static final int outlineRadius = DisplayUtils.dp2px(8f);
    private static final int indicatorMargin = DisplayUtils.dp2px(4f);

    /**
     * This is the activity on top of the stack when the adapter is created. It is used only for
     * string lookups in onBindViewHolder, and if it is null the title and interaction texts are
     * not set.
     */
    private Context context = ActivityStack.getInstance().getTopActivity();
    private List<LiveFeedPostModel> liveList = new ArrayList<>();
    /**
     * Half the screen width, passed as the requested width for the thumbnails of posts 2 to 4.
     */
    private int thumbnailWidth = SystemUtils.getScreenWidth() / 2;

    /**
     * "p" hides the indicator and "m" shows the multi-post icon. Any other value, including null,
     * shows the playable icon.
     */
    private void updateIndicator(ImageView indicatorView, String contentType) {
        if (indicatorView == null) {
            return;
        }

        if ("p".equals(contentType)) {
            indicatorView.setVisibility(View.GONE);
        } else if ("m".equals(contentType)) {
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.setImageResource(R.drawable.user_multi_post_indicator);
        } else {
            indicatorView.setVisibility(View.VISIBLE);
            indicatorView.setImageResource(R.drawable.user_playable_post_indicator);
        }
    }

    /**
     * Appends and notifies only the new range. For example, 5 existing items plus 3 new ones
     * report an insert at 5 with a count of 3. A null or empty list changes nothing and sends no
     * notification.
     */
    public void addLiveList(List<LiveFeedPostModel> list) {
        if (list != null && list.size() > 0) {
            int oldSize = liveList.size();
            liveList.addAll(list);

            notifyItemRangeInserted(oldSize, list.size());
        }
    }

    @Override
    public int getItemCount() {
        return liveList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // A null entry returns before the holder is touched at all.
        LiveFeedPostModel data = liveList.get(position);
        if (data == null) {
            return;
        }

        LiveViewHolder viewHolder = (LiveViewHolder) holder;

        List<FeedPostBean> feedPosts = data.getFeedPostModelList();
        // A holder that returns here is hidden, so the previous item's images and ids are not shown.
        // Past this check the first card gets the 15 dp top margin and every other card has it reset
        // to zero, because holders are reused.
        if (feedPosts == null || feedPosts.size() < 3) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        holder.itemView.setVisibility(View.VISIBLE);

        ((RecyclerView.LayoutParams)holder.itemView.getLayoutParams()).topMargin = position == 0 ? topMargin : 0;

        // These fields are read by the holder's click listeners, so they must be set on every bind
        // for the clicks to open the right live.
        viewHolder.liveId = data.getLiveId();
        viewHolder.senderId = data.getSenderId();
        PostModel postModel = feedPosts.get(0).getPost();
        if (postModel != null) {
            viewHolder.locationName = StringUtils.combineCityAndAoiName(postModel.getCity(), postModel.getAoiName());
        }
        viewHolder.feedPostList = data.getFeedPostModelList();

        if (context != null) {
            // Formats the score count and comment count into one string.
            viewHolder.interactsView.setText(context.getString(R.string.feed_live_like_comment_count, data.getScoreCount(), data.getCommentCount()));
            // The title combines the first post's sender name and AOI name with the total number
            // of posts. It is null when the first post has no model.
            viewHolder.titleView.setText(postModel == null ? null : context.getResources().getString(R.string.feed_live_post_count, data.getFeedPostModelList().get(0).getPost().getSenderName(), data.getFeedPostModelList().get(0).getPost().getAoiName(), data.getFeedPostModelList().size()));
        }

        int postCount = data.getFeedPostModelList().size();

        List<FeedPostBean> list = data.getFeedPostModelList();
        // The first post fills the large cover with the full feed picture URL. The other tiles use
        // width-limited thumbnail URLs.
        PostModel post1 = list.get(0).getPost();
        if (post1 != null) {
            viewHolder.drawee1.setImageURI(OssImageUrlBuilder.getFeedPicUrl(PostContentDetail.getPreviewUrl(post1.getPostDetail())));
            updateIndicator(viewHolder.indicator1, post1.getOtherContentType());
        } else {
            // The cast picks the String overload of setImageURI, which clears any image left in a
            // reused holder.
            viewHolder.drawee1.setImageURI((String) null);
            viewHolder.indicator1.setVisibility(View.GONE);
        }

        PostModel post2 = list.get(1).getPost();
        viewHolder.drawee2.setImageURI(OssImageUrlBuilder.getThumbnailUrl(PostContentDetail.getPreviewUrl(post2.getPostDetail()), thumbnailWidth, false));
        updateIndicator(viewHolder.indicator2, post2.getOtherContentType());

        PostModel post3 = list.get(2).getPost();
        viewHolder.drawee3.setImageURI(OssImageUrlBuilder.getThumbnailUrl(PostContentDetail.getPreviewUrl(post3.getPostDetail()), thumbnailWidth, false));
        updateIndicator(viewHolder.indicator3, post3.getOtherContentType());

        // Exactly three posts hide the fourth tile, and four or more show it. Posts after index 3
        // are never drawn, so with 6 posts tiles 0 to 3 are shown while the title still says 6.
        if (postCount == 3) {
            viewHolder.post4Container.setVisibility(View.GONE);
        } else {
            viewHolder.post4Container.setVisibility(View.VISIBLE);
            PostModel post4 = list.get(3).getPost();
            viewHolder.drawee4.setImageURI(OssImageUrlBuilder.getThumbnailUrl(PostContentDetail.getPreviewUrl(post4.getPostDetail()), thumbnailWidth, false));
            updateIndicator(viewHolder.indicator4, post4.getOtherContentType());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view is inflated against the parent so it gets RecyclerView layout params, but it is
        // not attached; RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_user_home_live, parent, false);

        return new LiveViewHolder(view);
    }

    /**
     * The old list is always cleared, so a null or empty argument leaves the adapter empty. A full
     * rebind is always requested.
     */
    public void refreshLiveList(List<LiveFeedPostModel> list) {
        liveList.clear();
        if (list != null && list.size() > 0) {
            liveList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * One holder per card. The view lookups and click listeners are set up once here, and the data
     * fields are overwritten on each bind.
     */
    private class LiveViewHolder extends RecyclerView.ViewHolder {

        long liveId;
        long senderId;
        String locationName;
        List<FeedPostBean> feedPostList;

        TextView titleView;
        TextView interactsView;

        final View shareLayout;

        SimpleDraweeView drawee1;
        SimpleDraweeView drawee2;
        SimpleDraweeView drawee3;
        SimpleDraweeView drawee4;

        ImageView indicator1;
        ImageView indicator2;
        ImageView indicator3;
        ImageView indicator4;

        ViewGroup thumbnailBottomGroup;

        ViewGroup post1Container;
        ViewGroup post2Container;
        ViewGroup post3Container;
        ViewGroup post4Container;

        public LiveViewHolder(View itemView) {
            super(itemView);

            shareLayout = itemView.findViewById(R.id.ll_custom_live_share);
            // Rounds the card's corners to 8 dp and clips its children to that outline.
            shareLayout.setOutlineProvider(new RoundOutlineProvider(outlineRadius));
            shareLayout.setClipToOutline(true);

            post1Container = itemView.findViewById(R.id.chat_custom_live_share_post_1);
            post2Container = itemView.findViewById(R.id.chat_custom_live_share_post_2);
            post3Container = itemView.findViewById(R.id.chat_custom_live_share_post_3);
            post4Container = itemView.findViewById(R.id.chat_custom_live_share_post_4);

            // Every post container uses the same child ids, so each lookup is scoped to its own
            // container.
            drawee1 = post1Container.findViewById(R.id.ifp_drawee);
            drawee2 = post2Container.findViewById(R.id.ifp_drawee);
            drawee3 = post3Container.findViewById(R.id.ifp_drawee);
            drawee4 = post4Container.findViewById(R.id.ifp_drawee);

            indicator1 = post1Container.findViewById(R.id.ifp_indicator);
            // Only the first indicator gets 4 dp margins; the other three keep the margins from
            // the layout.
            FrameLayout.LayoutParams indicatorLp = (FrameLayout.LayoutParams) indicator1.getLayoutParams();
            indicatorLp.setMargins(indicatorMargin, indicatorMargin, indicatorMargin, indicatorMargin);
            indicator2 = post2Container.findViewById(R.id.ifp_indicator);
            indicator3 = post3Container.findViewById(R.id.ifp_indicator);
            indicator4 = post4Container.findViewById(R.id.ifp_indicator);

            thumbnailBottomGroup = itemView.findViewById(R.id.iv_chat_custom_live_share_thumbnail_bottom_group);

            titleView = itemView.findViewById(R.id.tv_chat_custom_live_share_title);
            // setCompoundDrawables draws the drawable with its current bounds, so a 14 dp square
            // is set first.
            Drawable endDrawable = titleView.getContext().getDrawable(R.drawable.icon_feed_live_arrow_black);
            endDrawable.setBounds(0, 0, DisplayUtils.dp2px(14), DisplayUtils.dp2px(14));
            titleView.setCompoundDrawables(null, null, endDrawable, null);
            interactsView = itemView.findViewById(R.id.tv_chat_custom_live_share_interacts);

            // The cover and the share layout pass post id 0. The other tiles pass the id of their
            // own post, and only when the list has enough entries to contain it.
            drawee1.setOnClickListener(v -> openLiveFeed(0L));
            drawee2.setOnClickListener(v -> {if (feedPostList != null && feedPostList.size() > 2) openLiveFeed(feedPostList.get(1).getPostId());});
            drawee3.setOnClickListener(v -> {if (feedPostList != null && feedPostList.size() > 2) openLiveFeed(feedPostList.get(2).getPostId());});
            drawee4.setOnClickListener(v -> {if (feedPostList != null && feedPostList.size() > 3) openLiveFeed(feedPostList.get(3).getPostId());});

            shareLayout.setOnClickListener(v -> openLiveFeed(0L));
            // Runs once per holder, when it is created, not on each bind.
            adjustThumbnailHeight();
        }

        private void openLiveFeed(long postId) {
            RBActivityLauncherUtils.enterLiveFeedActivity(senderId, liveId, postId, locationName, null);
        }

        /**
         * When the screen's width-to-height ratio is at least 0.9, sets the cover height to 9/16
         * of the padded width and the bottom row to one third of it. For example, width 1710 px
         * after padding gives heights 961 and 570, truncated by integer division. Narrower screens
         * keep the heights from the layout.
         */
        private void adjustThumbnailHeight() {
            if (!(post1Container == null || thumbnailBottomGroup == null)) {
                int screenWidth = SystemUtils.getScreenWidth();
                float ratio = (float)screenWidth / (float)SystemUtils.getScreenHeight();
                if (Float.compare(ratio, 0.9f) < 0) {
                    return;
                }

                int thumbnailWidth = screenWidth - 2 * SystemUtils.dp2px(RBApplication.getInstance(), 15); // 左右各15dp边距

                int thumbnailHeight = thumbnailWidth * 9 / 16;
                int bottomHeight = thumbnailWidth / 3;

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)post1Container.getLayoutParams();
                lp.height = thumbnailHeight;
                post1Container.setLayoutParams(lp);

                lp = (ViewGroup.MarginLayoutParams)thumbnailBottomGroup.getLayoutParams();
                lp.height = bottomHeight;
                thumbnailBottomGroup.setLayoutParams(lp);
            }
        }
    }
}
