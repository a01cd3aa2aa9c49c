/*
 * Shows a live session's posts as a horizontal row of thumbnails under a header with a post count
 * and the like and comment totals, and hides itself when there are no posts. setLiveData stores
 * the model and its post list in fields that the inner adapter and the shared click listener both
 * read, so the adapter is notified after each change. Item views come from a ViewPreloader pool
 * ordered in the constructor. Clicks on the header texts or on any thumbnail launch the live feed
 * screen with the first post's city and AOI name and the clicked view's tag.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ViewPreloader;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedLivePostDetailModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class FeedLiveModeLayout extends LinearLayout {

    private final String logTag = "FeedLiveModeLayout";

    private ViewPreloader layoutPool;
    private TextView liveCountView;
    private TextView likeCommentView;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LiveAdapter adapter;
    private FeedLivePostDetailModel liveData;
    /**
     * Post list of liveData, read by the adapter on every bind and count; null when no data is
     * set.
     */
    private List<PostModel> postModels;

    /**
     * 获取直播中单个post的显示图
     *
     * @return 该post的显示图，图片链接并没有压缩
     */
    public static String getShowCoverFromPostDetail(PostModel postModel) {

        // A missing post or detail gives null before the type switch; the chosen URL is returned
        // uncompressed, and callers shrink it themselves, as onBindViewHolder does.
        if (postModel == null || postModel.getPostDetail() == null) {
            return null;
        }
        String cover;
        // Picks the cover field by other-content type: for example "v" yields the video cover URL
        // and "g" the GIF cover, while unknown types give null.
        switch (postModel.getOtherContentType()){
            //这几个都是显示正常图片
            case "l":
            case "p":
                cover = postModel.getPostDetail().getPictureURL();
                break;
            case "v":
                cover = postModel.getPostDetail().getVideoCoverURL();
                break;
            case "g":
                cover = postModel.getPostDetail().getGifCoverURL();
                break;
            case "m":
                // Mixed posts use the cover of their first sub-item only; an empty or absent list
                // gives null.
                List<SubMixContent> subMixContentList = postModel.getPostDetail().getSubMixContentList();
                if (subMixContentList != null && subMixContentList.size() > 0) {
                    SubMixContent content = subMixContentList.get(0);
                    cover = content.getCoverUrl();
                } else {
                    cover = null;
                }
                break;
            case "t":
                cover = postModel.getPostDetail().getStarPostPicURL();
                break;
            default:
                cover = null;
                break;
        }
        return cover;
    }

    public FeedLiveModeLayout(Context context) {
        this(context, null);
    }

    public FeedLiveModeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // The pool is set up here, after the three-argument constructor has read the dimensions;
        // the one-argument constructor also reaches this line through the chain.
        layoutPool = ViewPreloader.newInstance(context);
        // Asks the pool to prepare five item_feed_live views, which onCreateViewHolder later takes
        // instead of inflating each one.
        layoutPool.order(R.layout.item_feed_live, 5);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only once inflation is finished, so the lookups in initViews must run
        // here rather than in a constructor.
        initViews();
    }

    private void initViews() {

        liveCountView = findViewById(R.id.vflm_live_count);
        Drawable arrow = getContext().getDrawable(R.drawable.icon_feed_live_arrow_black);
        // Compound drawables need explicit bounds; the arrow is sized to 14 dp square and drawn at
        // the end of the count text.
        arrow.setBounds(0, 0, DisplayUtils.dp2px(14.0f), DisplayUtils.dp2px(14.0f));
        liveCountView.setCompoundDrawables(null, null, arrow, null);
        likeCommentView = findViewById(R.id.vflm_like_comment_count);
        liveCountView.setOnClickListener(itemClickListener);
        likeCommentView.setOnClickListener(itemClickListener);

        recyclerView = findViewById(R.id.vflm_recycleview);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LiveAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void setLiveData(FeedLivePostDetailModel liveData) {

        this.liveData = liveData;

        if (liveData != null) {
            postModels = liveData.getPostModelList();
        } else {
            postModels = null;
        }

        // A null model, a null list or an empty list each hide the whole layout; the adapter is
        // still notified below, so it then reports zero items.
        if (liveData == null || postModels == null || postModels.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            if (likeCommentView != null) {
                PostModel firstPost = postModels.get(0);
                try {
                    // The header takes the first post's sender and AOI names, and the count adds
                    // one to the list size, so a list of three posts shows four.
                    String liveStr = getResources().getString(R.string.feed_live_post_count, firstPost.getSenderName(), firstPost.getAoiName(),
                            liveData.getPostModelList().size() + 1);
                    liveCountView.setText(liveStr);

                    // The like and comment line is shown only when the score count or the comment
                    // count is non-zero.
                    if (liveData.getCommentCount() == 0 && liveData.getScoreCount() == 0) {
                        likeCommentView.setVisibility(GONE);
                    } else {
                        likeCommentView.setVisibility(VISIBLE);
                        liveStr = getResources().getString(R.string.feed_live_like_comment_count, liveData.getScoreCount(), liveData.getCommentCount());
                        likeCommentView.setText(liveStr);
                    }
                } catch (Resources.NotFoundException e) {
                    // A missing string resource is logged and leaves the header texts as they were
                    // instead of failing the call.
                    e.printStackTrace();
                }
            }
        }

        // Runs on every call, including the hidden case, so the row never keeps items from a
        // previous model.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared by both header texts and every thumbnail; the city string is built from the first
     * post's city and AOI name, whichever view was clicked.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String city = null;
            if (postModels != null && postModels.size() > 0) {
                PostModel firstPost = postModels.get(0);
                city = StringUtils.combineCityAndAoiName(firstPost.getCity(), firstPost.getAoiName());
            }

            // Thumbnails carry their bound PostModel as tag, set in onBindViewHolder, so the
            // launched screen receives the clicked post.
            PostModel clickedPost = (PostModel) v.getTag();
            RBActivityLauncherUtils.enterLiveFeedActivity(liveData.getSenderId(), liveData.getLiveId(), city, clickedPost);
        }
    };

    private int firstItemMarginLeft;
    private int normalItemMarginLeft;
    private int itemWidth;

    public FeedLiveModeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Margins and item width are read once, in pixels; the width also sets the thumbnail size
        // requested for each cover.
        firstItemMarginLeft = getResources().getDimensionPixelSize(R.dimen.item_feed_live_margin_left_first);
        normalItemMarginLeft = getResources().getDimensionPixelSize(R.dimen.item_feed_live_margin_left_normal);
        itemWidth = getResources().getDimensionPixelSize(R.dimen.item_feed_live_width);
    }

    private class LiveAdapter extends RecyclerView.Adapter<LiveAdapter.LiveItemHolder> {

        @Override
        @NonNull
        public LiveItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Item views are taken from the pool ordered in the constructor rather than inflated
            // here.
            View view = layoutPool.take(R.layout.item_feed_live, parent, 0);
            LiveItemHolder holder = new LiveItemHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull LiveItemHolder holder, int position) {

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.postView.getLayoutParams();
            // Only position 0 gets the first-item left margin; positions 1 and up all use the
            // normal margin.
            params.leftMargin = (position == 0) ? firstItemMarginLeft : normalItemMarginLeft;

            PostModel post = postModels.get(position);
            String cover = getShowCoverFromPostDetail(post);
            // The tag is set for every item, whether or not it has a cover, so a click always
            // carries its post.
            holder.postView.setTag(post);
            if (!TextUtils.isEmpty(cover)) {
                // Cover URLs are rewritten to a thumbnail itemWidth pixels wide before loading.
                cover = OssImageUrlBuilder.getThumbnailUrl(cover, itemWidth, false);
                holder.postView.setImageURI(cover);
            }
        }

        @Override
        public int getItemCount() {
            // Zero items when no list is set, which is the state before setLiveData is first
            // called.
            return postModels == null ? 0 : postModels.size();
        }

        private class LiveItemHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView postView;

            public LiveItemHolder(View itemView) {
                super(itemView);
                postView = itemView.findViewById(R.id.ifl_post);
                // Each thumbnail shares the layout's click listener, which reads the tag set at
                // bind time.
                postView.setOnClickListener(itemClickListener);
            }
        }
    }

}
