/*
 * Shows a header with a title and a mosaic of three to five post thumbnails for a feed. When a
 * post list arrives, refreshPosts picks a layout resource by post count, inflates it, scales the
 * tiles to the screen width, binds each thumbnail, and swaps the new mosaic in for the previous
 * one. One shared click listener serves the title and every tile. Depending on actionType, a tap
 * either launches the AOI feed or opens a post's detail screen, and actionType also sets the title
 * text. Lists with fewer than three posts leave the current mosaic untouched.
 */
package com.alibaba.android.luffy.biz.home.feed.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class FencePostView extends LinearLayout {

    /**
     * Tap behaviour: launch the AOI feed screen, passing the tapped post's id when there is one.
     */
    public final static int ACTION_AOI_FEED = 1;
    /**
     * Tap behaviour: open the detail screen of the tapped post; taps without a usable post do
     * nothing.
     */
    public final static int ACTION_POST_DETAIL = 2;
    /**
     * Radius applied only to the outer corners of the mosaic, so the whole grid reads as one
     * rounded block.
     */
    private static final float cornerRadius = DisplayUtils.dp2px(4.0F);
    private final String logTag = "FeedHeadInfoView";
    private View titleContainer;
    private View postContainer;
    private List<FeedAoiPostsBean> posts;
    private TextView titleView;
    private TextView moreView;
    private int actionType = ACTION_AOI_FEED;
    /**
     * Shared by the title container and every tile; tiles carry their FeedAoiPostsBean as the view
     * tag. The title container is given no tag here, so post is null for title taps.
     */
    private OnClickListener postClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            FeedAoiPostsBean post = (FeedAoiPostsBean) v.getTag();

            // In feed mode a null post is allowed and simply sends a null post id.
            if (actionType == ACTION_AOI_FEED) {
                String postId = null;
                if (post != null) {
                    postId = post.getPostId();
                }
                // The AOI id, name and city come from the map manager singleton, not from the
                // tapped post.
                AMapManager mapManager = AMapManager.getInstance();
                RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(),
                        mapManager.getAoiID(), mapManager.getAoiName(), mapManager.getAoiCity(),
                        2,
                        false, false, postId);
            } else if (actionType == ACTION_POST_DETAIL) {
                // Detail mode needs a numeric id: a missing post, an empty id or an id that fails
                // Long.parseLong ends the tap with no navigation.
                if (post == null) {
                    return;
                }

                if (TextUtils.isEmpty(post.getPostId())) {
                    return;
                }

                long postId;
                try {
                    postId = Long.parseLong(post.getPostId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }

                // The current top activity from ActivityStack is used as the launching context.
                RBActivityLauncherUtils.enterPostDetailActivity(ActivityStack.getInstance().getTopActivity(), postId,
                        0);
            }
        }
    };
    /**
     * Screen width, side padding (15dp per side) and inter-tile gap (1dp) drive the tile scaling
     * in the adjust methods.
     */
    private int screenWidth;
    private int thumbnailWidth;
    private float horizontalPadding;
    private float gap;

    /**
     * Computes the layout metrics once; they are not refreshed if the screen width changes later.
     */
    public FencePostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenWidth = SystemUtils.getScreenWidth(context);
        horizontalPadding = SystemUtils.dp2pxFloat(context, 15.0F);
        gap = SystemUtils.dp2pxFloat(context, 1.0F);
    }

    /**
     * Rounds the tile's corners according to its slot in the mosaic and loads a thumbnail sized to
     * thumbnailWidth. When getHierarchy returns null, the drawee keeps the hierarchy it was
     * inflated with.
     */
    private void bindPostView(View postContainer, FeedAoiPostsBean post, int position) {
        int count = posts.size();
        SimpleDraweeView postDrawee = postContainer.findViewById(R.id.ifp_drawee);
        GenericDraweeHierarchy hierarchy = getHierarchy(count, position);
        if (hierarchy != null) {
            postDrawee.setHierarchy(hierarchy);
        }

        ImageView indicator = postContainer.findViewById(R.id.ifp_indicator);
        postDrawee.setImageURI(OssImageUrlBuilder.getThumbnailUrl(post.getPreviewUrl(), thumbnailWidth, false));

        // A "p" post type hides the indicator and "m" shows the multi-post icon. Any other value,
        // including null, shows the playable icon.
        String postType = post.getPostType();
        if ("p".equals(postType)) {
            indicator.setVisibility(GONE);
        } else if ("m".equals(postType)) {
            indicator.setVisibility(VISIBLE);
            indicator.setImageResource(R.drawable.user_multi_post_indicator);
        } else {
            indicator.setVisibility(VISIBLE);
            indicator.setImageResource(R.drawable.user_playable_post_indicator);
        }
    }

    /**
     * Binds only as many tiles as there are posts, up to five; any posts beyond the fifth are
     * ignored. Callers guarantee at least three posts. The tag set on each tile is what
     * postClickListener reads back.
     */
    private void bindPostViews(View containerView) {
        View postOne = containerView.findViewById(R.id.fpl_post_one);
        View postTwo = containerView.findViewById(R.id.fpl_post_two);
        View postThree = containerView.findViewById(R.id.fpl_post_three);
        View postFour = containerView.findViewById(R.id.fpl_post_four);
        View postFive = containerView.findViewById(R.id.fpl_post_five);

        int size = posts.size();

        if (size >= 3) {
            FeedAoiPostsBean postInfo = posts.get(0);
            bindPostView(postOne, postInfo, 0);
            postOne.setTag(postInfo);
            postOne.setOnClickListener(postClickListener);

            postInfo = posts.get(1);
            bindPostView(postTwo, postInfo, 1);
            postTwo.setTag(postInfo);
            postTwo.setOnClickListener(postClickListener);

            postInfo = posts.get(2);
            bindPostView(postThree, postInfo, 2);
            postThree.setTag(postInfo);
            postThree.setOnClickListener(postClickListener);
        }

        if (size >= 4) {
            FeedAoiPostsBean postInfo = posts.get(3);
            bindPostView(postFour, postInfo, 3);
            postFour.setTag(postInfo);
            postFour.setOnClickListener(postClickListener);
        }

        if (size >= 5) {
            FeedAoiPostsBean postInfo = posts.get(4);
            bindPostView(postFive, postInfo, 4);
            postFive.setTag(postInfo);
            postFive.setOnClickListener(postClickListener);
        }
    }

    /**
     * Position 0 is always the large left tile, so it gets both left corners rounded. The other
     * slots depend on count. For example, with 4 posts, position 1 is top-right, position 3 is
     * bottom-right, and position 2 gets null (square corners).
     */
    private GenericDraweeHierarchy getHierarchy(int count, int position) {
        if (position == 0) {
            return getLeftHierarchy();
        }

        if (count >= 5) {
            return getFiveLayoutHierarchy(position);
        } else if (count >= 4) {
            return getFourLayoutHierarchy(position);
        }
        return getThreeLayoutHierarchy(position);
    }

    /**
     * In the five-tile mosaic the right side is a 2x2 grid, so only positions 2 and 4 touch the
     * outer right corners.
     */
    private GenericDraweeHierarchy getFiveLayoutHierarchy(int position) {
        if (position == 2) {
            return getTopRightHierarchy();
        } else if (position == 4) {
            return getBottomRightHierarchy();
        }
        return null;
    }

    /**
     * In the four-tile mosaic, position 1 spans the top right and position 3 closes the bottom row
     * on the right.
     */
    private GenericDraweeHierarchy getFourLayoutHierarchy(int position) {
        if (position == 1) {
            return getTopRightHierarchy();
        } else if (position == 3) {
            return getBottomRightHierarchy();
        }
        return null;
    }

    /**
     * In the three-tile mosaic, positions 1 and 2 stack on the right.
     */
    private GenericDraweeHierarchy getThreeLayoutHierarchy(int position) {
        if (position == 1) {
            return getTopRightHierarchy();
        } else if (position == 2) {
            return getBottomRightHierarchy();
        }
        return null;
    }

    /**
     * Fresco's setCornersRadii order is top-left, top-right, bottom-right, bottom-left. Each call
     * builds a fresh hierarchy, so no two drawees share one.
     */
    private GenericDraweeHierarchy getBottomRightHierarchy() {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadii(0, 0, cornerRadius, 0);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .build();
        hierarchy.setRoundingParams(roundingParams);
        return hierarchy;
    }

    private GenericDraweeHierarchy getLeftHierarchy() {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadii(cornerRadius, 0, 0, cornerRadius);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .build();
        hierarchy.setRoundingParams(roundingParams);
        return hierarchy;
    }

    private GenericDraweeHierarchy getTopRightHierarchy() {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadii(0, cornerRadius, 0, 0);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .build();
        hierarchy.setRoundingParams(roundingParams);
        return hierarchy;
    }

    /**
     * Looks up the title and mosaic children, draws any posts already set, and applies the current
     * action type's title. thumbnailWidth is half the screen width, so each thumbnail request asks
     * for a half-screen-wide image.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        titleContainer = findViewById(R.id.fapg_fence_post_title);
        titleContainer.setOnClickListener(postClickListener);

        postContainer = findViewById(R.id.fapg_fence_post_rv);
        titleView = findViewById(R.id.fapg_title);
        moreView = findViewById(R.id.fapg_fence_post_more);

        refreshPosts();
        updateTitle(actionType);

        int width = SystemUtils.getScreenWidth();
        thumbnailWidth = width / 2;
    }

    /**
     * The tile sizes in the XML set only the proportions. They are scaled so that tiles one and
     * two plus the gap exactly fill the screen width minus both paddings. For example, at 3x
     * density on a 1080px screen the target is 1080 - 45*2 - 3 = 987; if the XML widths sum to
     * 300, the scale is 3.29. The widths must be fixed pixel sizes, because MATCH_PARENT or
     * WRAP_CONTENT would give a meaningless scale.
     */
    private void adjustThreeLayout(View postContainer) {
        View postOne = postContainer.findViewById(R.id.fpl_post_one);
        View postTwo = postContainer.findViewById(R.id.fpl_post_two);
        View postThree = postContainer.findViewById(R.id.fpl_post_three);
        ViewGroup.LayoutParams postOneParams = postOne.getLayoutParams();
        ViewGroup.LayoutParams postTwoParams = postTwo.getLayoutParams();
        ViewGroup.LayoutParams postThreeParams = postThree.getLayoutParams();

        float fullWidth = postOneParams.width + postTwoParams.width;
        float realWidth = screenWidth - horizontalPadding * 2 - gap;

        // Already the right width, so no resizing is needed.
        if (Float.compare(realWidth, fullWidth) == 0) {
            return;
        }

        float scale = realWidth / fullWidth;
        postOneParams.width = (int) (postOneParams.width * scale);
        postOneParams.height = (int) (postOneParams.height * scale);
        postOne.setLayoutParams(postOneParams);

        postTwoParams.width = (int) (postTwoParams.width * scale);
        postTwoParams.height = (int) (postTwoParams.height * scale);
        postTwo.setLayoutParams(postTwoParams);

        postThreeParams.width = (int) (postThreeParams.width * scale);
        postThreeParams.height = (int) (postThreeParams.height * scale);
        postThree.setLayoutParams(postThreeParams);

        // After truncation to int, the right column's heights no longer match the left tile. The
        // left tile's height is reset to the two right tiles plus the gap so both columns end
        // level.
        postOneParams.height = (int) (postTwoParams.height + postThreeParams.height + gap);
        postOne.setLayoutParams(postOneParams);
    }

    /**
     * First scales the top pair (one and two) to fill the row. Then it scales tiles three and four
     * by their own factor so together they fill tile two's new width minus the gap.
     */
    private void adjustFourLayout(View postContainer) {
        View postOne = postContainer.findViewById(R.id.fpl_post_one);
        View postTwo = postContainer.findViewById(R.id.fpl_post_two);
        View postThree = postContainer.findViewById(R.id.fpl_post_three);
        View postFour = postContainer.findViewById(R.id.fpl_post_four);

        ViewGroup.LayoutParams postOneParams = postOne.getLayoutParams();
        ViewGroup.LayoutParams postTwoParams = postTwo.getLayoutParams();
        ViewGroup.LayoutParams postThreeParams = postThree.getLayoutParams();
        ViewGroup.LayoutParams postFourParams = postFour.getLayoutParams();

        float fullWidth = postOneParams.width + postTwoParams.width;
        float realWidth = screenWidth - horizontalPadding * 2 - gap;

        // Already the right width, so no resizing is needed.
        if (Float.compare(realWidth, fullWidth) == 0) {
            return;
        }

        float scale = realWidth / fullWidth;
        postOneParams.width = (int) (postOneParams.width * scale);
        postOneParams.height = (int) (postOneParams.height * scale);
        postOne.setLayoutParams(postOneParams);

        postTwoParams.width = (int) (postTwoParams.width * scale);
        postTwoParams.height = (int) (postTwoParams.height * scale);
        postTwo.setLayoutParams(postTwoParams);

        fullWidth = postThreeParams.width + postFourParams.width;
        realWidth = postTwoParams.width - gap;

        scale = realWidth / fullWidth;
        postThreeParams.width = (int) (postThreeParams.width * scale);
        postThreeParams.height = (int) (postThreeParams.height * scale);
        postThree.setLayoutParams(postThreeParams);

        postFourParams.width = (int) (postFourParams.width * scale);
        postFourParams.height = (int) (postFourParams.height * scale);
        postFour.setLayoutParams(postFourParams);
    }

    /**
     * Treats tile one as half the row, so twice its width is compared with the available width.
     * Tiles two to five then share a second factor chosen so that two plus three fill tile one's
     * width minus the gap. Four and five reuse it. For example, with a 987 target and tile one at
     * 150, the scale is 3.29 and tile one becomes 493 after truncation. If two and three are 75
     * each, they are scaled by 492/150.
     */
    private void adjustFiveLayout(View postContainer) {
        View postOne = postContainer.findViewById(R.id.fpl_post_one);
        View postTwo = postContainer.findViewById(R.id.fpl_post_two);
        View postThree = postContainer.findViewById(R.id.fpl_post_three);
        View postFour = postContainer.findViewById(R.id.fpl_post_four);
        View postFive = postContainer.findViewById(R.id.fpl_post_five);

        ViewGroup.LayoutParams postOneParams = postOne.getLayoutParams();
        ViewGroup.LayoutParams postTwoParams = postTwo.getLayoutParams();
        ViewGroup.LayoutParams postThreeParams = postThree.getLayoutParams();
        ViewGroup.LayoutParams postFourParams = postFour.getLayoutParams();
        ViewGroup.LayoutParams postFiveParams = postFive.getLayoutParams();

        // Unlike the other layouts, tile two's XML width is not used for this first scale.
        float fullWidth = postOneParams.width * 2;
        float realWidth = screenWidth - horizontalPadding * 2 - gap;

        if (realWidth - fullWidth == 0) {
            return;
        }

        float scale = realWidth / fullWidth;
        postOneParams.width = (int) (postOneParams.width * scale);
        postOneParams.height = (int) (postOneParams.height * scale);
        postOne.setLayoutParams(postOneParams);

        fullWidth = postTwoParams.width + postThreeParams.width;
        realWidth = postOneParams.width - gap;

        scale = realWidth / fullWidth;
        postTwoParams.width = (int) (postTwoParams.width * scale);
        postTwoParams.height = (int) (postTwoParams.height * scale);
        postTwo.setLayoutParams(postTwoParams);

        postThreeParams.width = (int) (postThreeParams.width * scale);
        postThreeParams.height = (int) (postThreeParams.height * scale);
        postThree.setLayoutParams(postThreeParams);

        postFourParams.width = (int) (postFourParams.width * scale);
        postFourParams.height = (int) (postFourParams.height * scale);
        postFour.setLayoutParams(postFourParams);

        postFiveParams.width = (int) (postFiveParams.width * scale);
        postFiveParams.height = (int) (postFiveParams.height * scale);
        postFive.setLayoutParams(postFiveParams);
    }

    /**
     * Uses the same size thresholds as the layout choice in refreshPosts, so each inflated layout
     * gets its matching adjuster. Any exception, such as a missing tile id, is printed and leaves
     * the container with whatever sizes were already applied.
     */
    private void adjustLayout(View containerView, int size) {
        try {
            if (size == 3) {
                adjustThreeLayout(containerView);
            } else if (size == 4) {
                adjustFourLayout(containerView);
            } else if (size >= 5) {
                adjustFiveLayout(containerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes what future taps do and updates the title at once if the view is already inflated.
     */
    public void setActionType(@ActionType int actionType) {
        this.actionType = actionType;
        updateTitle(actionType);
    }

    /**
     * Before inflation titleView is null, so this is skipped; onFinishInflate applies the title
     * later. Values other than the two constants leave the title as it is.
     */
    private void updateTitle(int type) {
        if (titleView == null) {
            return;
        }
        if (type == ACTION_POST_DETAIL) {
            titleView.setText(R.string.aoi_hot_post_title_hint);
            moreView.setVisibility(GONE);
        } else if (type == ACTION_AOI_FEED) {
            titleView.setText(R.string.fence_posts_title);
            moreView.setVisibility(VISIBLE);
        }
    }

    /**
     * The list is kept as given and read again by later bindings. A null list or one with fewer
     * than three items is stored, but no redraw happens.
     */
    public void updateAoiPosts(List<FeedAoiPostsBean> models) {
        this.posts = models;

        refreshPosts();
    }

    public void updateAoiPostsWihtPostModel(List<PostModel> postModels) {
        updateAoiPosts(convertPosts(postModels));
    }

    /**
     * A null input returns null, which refreshPosts treats as nothing to show. Only content
     * detail, content type and post id are copied. The post id is turned into a string (123
     * becomes "123"), so detail-mode taps can parse it back. Preview URL and post type are left at
     * whatever FeedAoiPostsBean holds by default.
     */
    private List<FeedAoiPostsBean> convertPosts(List<PostModel> postModels) {
        if (postModels == null) {
            return null;
        }

        List<FeedAoiPostsBean> aoiPostsBeans = new ArrayList<>();

        for (int i = 0; i < postModels.size(); i++) {
            PostModel postModel = postModels.get(i);
            FeedAoiPostsBean post = new FeedAoiPostsBean();
            post.setOtherContentDetail(postModel.getOtherContentDetail());
            post.setOtherContentType(postModel.getOtherContentType());
            post.setPostId(String.valueOf(postModel.getPostId()));
            aoiPostsBeans.add(post);
        }

        return aoiPostsBeans;
    }

    /**
     * Three posts use layout 3, four use layout 4, and five or more fall through to layout 5. The
     * order of steps matters: the new container is adjusted and bound before it is attached, then
     * the old one is removed, so only one mosaic is ever shown.
     */
    private void refreshPosts() {
        if (posts == null || posts.size() < 3) {
            return;
        }

        int size = posts.size();

        int layoutID = R.layout.fence_posts_layout_5;
        if (size == 3) {
            layoutID = R.layout.fence_posts_layout_3;
        } else if (size == 4) {
            layoutID = R.layout.fence_posts_layout_4;
        }

        // Inflating with this view as parent but without attaching yields layout params of the
        // right type, which the adjust methods read and resize.
        View container = LayoutInflater.from(getContext()).inflate(layoutID, this, false);
        adjustLayout(container, size);
        bindPostViews(container);
        removeView(postContainer);
        // addView appends the mosaic as the last child, after the title.
        addView(container);
        postContainer = container;
    }

    /**
     * Annotation kept only in source, used to mark the action-type parameter of setActionType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ActionType {
    }
}
