/*
 * Feed item that compares a user's face with a matched star's face, and can also show a beauty
 * score, an age, a label and a similarity percentage. The factory takes a preloaded base item
 * layout, places the star-face content inside its content container and builds the holder. The
 * constructor wires the clicks once. Each bind first runs the base user-info bind. It fills the
 * comparison only for posts whose other-content type is "t", and hides the star, beauty and
 * similarity sections when their data is empty or not positive. Both avatars share one URL list as
 * their tag, and the avatar click handler reads it to open an image viewer.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.luffy.tools.ViewPreloader;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.view.DoubleClickableLinearLayout;
import com.alibaba.rainbow.commonui.view.GestureClickListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class StarFaceHolder extends BaseUserPostViewHolder {
    final SimpleDraweeView selfAvatarView;
    final SimpleDraweeView starAvatarView;
    public final TextView compareUsername;
    final TextView compareSimilarView;
    final TextView selfAgeView;
    final TextView selfCompareLabel;
    final TextView selfBeautyScore;

    private TextView compareStarName;
    final DoubleClickableLinearLayout starLayout;
    private final View beautyContainer;
    private final View scoreLayout;

    private final View selfStarLayout;
    private final String logTag = "StarFaceHolder";


    /**
     * Runs the base setup, then looks up each view of the star-face content. These ids come from
     * star_face_item, so the item view must contain that layout, as the factory arranges.
     */
    private StarFaceHolder(
        View itemView, FeedListener listener,
        boolean filterSimilarSelf,
        DynamicLikeHost dynamicLikeHost,
        boolean needConfigHeader, boolean horizontal, String channelId,boolean filterSimilarSelect
    ) {
        super(itemView, listener, filterSimilarSelf, dynamicLikeHost, needConfigHeader, horizontal, channelId,filterSimilarSelect);
        selfAvatarView = itemView.findViewById(R.id.fd_iv_self_avatar);
        starAvatarView = itemView.findViewById(R.id.fd_iv_star_avatar);
        // Both avatars share one listener, which tells them apart by identity. Their tags are
        // filled on each bind.
        selfAvatarView.setOnClickListener(imageClickListener);
        starAvatarView.setOnClickListener(imageClickListener);
        compareUsername = itemView.findViewById(R.id.fd_tv_compare_username);
        compareStarName = itemView.findViewById(R.id.fd_tv_compare_star_name);
        compareSimilarView = itemView.findViewById(R.id.fd_tv_compare_self_similar);
        selfAgeView = itemView.findViewById(R.id.fd_tv_self_age);
        selfCompareLabel = itemView.findViewById(R.id.fd_tv_self_compare_label);
        selfBeautyScore = itemView.findViewById(R.id.fd_tv_self_beauty_score);
        starLayout = itemView.findViewById(R.id.ll_self_compare_star_layout);
        beautyContainer = itemView.findViewById(R.id.fd_self_beauty_container);
        scoreLayout = itemView.findViewById(R.id.ll_self_score_layout);
        selfStarLayout=itemView.findViewById(R.id.ll_self_star_layout);
        itemView.setClickable(true);
        // A plain tap on the item and a single tap on the star layout both reach handleClick, so
        // they open the content the same way.
        itemView.setOnClickListener(view -> {
            handleClick(view);
        });
        // Double taps on the comparison area go to the base double-click handling. Returning true
        // from onLongClick consumes long presses here.
        starLayout.setDoubleClickListener(new GestureClickListener() {
            @Override
            public void onSingleClick(View v) {
                handleClick(v);
            }

            @Override
            public void onDoubleClick(View v) {
                onContentDoubleClicked(v);
            }

            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
    }

    public static StarFaceHolder createStarFaceHolder(
        ViewPreloader viewPreloader,
        FeedListener mFeedListener,
        boolean mFilterSimilarSelf,
        DynamicLikeHost dynamicLikeHost,
        boolean needConfigHeader,
            boolean horizontal,
            String channelId,boolean filterSimilarSelf
    ) {
        // The base layout is taken first and the star-face layout is placed, centered, into its
        // iflb_content_container. The last parameter is forwarded as the constructor's
        // filterSimilarSelect, while mFilterSimilarSelf is passed as filterSimilarSelf.
        View baseView = viewPreloader.take(R.layout.item_feed_layout_base);
        viewPreloader.take(R.layout.star_face_item,((ViewGroup)baseView.findViewById(R.id.iflb_content_container)),Gravity.CENTER);
        setParamsToItem(baseView);
        return new StarFaceHolder(baseView, mFeedListener, mFilterSimilarSelf, dynamicLikeHost, needConfigHeader,horizontal,channelId,filterSimilarSelf);
    }

    private final View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the list built in onBindStarFaceHolder, with the user URL first. The self
            // avatar opens index 0 and the star avatar opens index 1. Example: with both URLs the
            // list is [userUrl, starUrl], so tapping the star opens the viewer on starUrl.
            if(view == starAvatarView || view == selfAvatarView) {
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                // Any exception during the launch is caught and logged under logTag, including a
                // failed cast of the tag or a null top activity, so the tap does not propagate it.
                try {
                    RBActivityLauncherUtils.enterImageListActivity(topActivity, (ArrayList<String>) view.getTag(), view == selfAvatarView ? 0 : 1, true, true);
                    // Passing 0, 0 turns off the transition animation into the image viewer.
                    topActivity.overridePendingTransition(0, 0);
                } catch (Exception e) {
                    LogUtils.e(logTag, "star face click error: " + e.toString());
                }
            }
        }
    };

    private void handleClick(View view) {
        // Every click in this holder reaches the base handler with position 0.
        onContentClicked(view, 0);
    }

    public void onBindStarFaceHolder(int position, FeedPostBean feedPost) {
        if (feedPost == null) return;
        onBindBaseUserInfoViewHolder(position, feedPost);

        // From here on the code reads the field this.feedPost, not the parameter.
        PostModel post = this.feedPost.getPost();
        if (post == null) {
            return;
        }

        PostContentDetail detail = post.getPostDetail();
        if (detail == null) return;

        // Only the star-face content type "t" is rendered. For other types the comparison views
        // are left as they are.
        if (!"t".equals(post.getOtherContentType())) {
            return;
        }

        ArrayList<String> starImageUrl = new ArrayList<>();
        starLayout.setTag(this.feedPost);

        String starPostStarURL = detail.getStarPostStarURL();
        // An empty star URL hides the whole star block. Otherwise the star URL is the first entry
        // in the shared list, and the user URL is inserted in front of it further down.
        if (TextUtils.isEmpty(starPostStarURL)) {
            // 没有明星头像时隐藏明星布局
            selfStarLayout.setVisibility(View.GONE);
        } else {
            selfStarLayout.setVisibility(View.VISIBLE);
            starAvatarView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(starPostStarURL));
            compareStarName.setText(TextHighlighter.limitTextLength(detail.getStarPostStarName()));
            starImageUrl.add(starPostStarURL);
            starAvatarView.setTag(starImageUrl);
        }


        double starPostFaceScore = detail.getStarPostFaceScore();

        // A score of zero or below means there is no beauty data. Otherwise the raw double is
        // shown with a percent sign, so 85.0 appears as "85.0%". Only the first label is used.
        if (starPostFaceScore <= 0) {
            // 没有颜值
            beautyContainer.setVisibility(View.GONE);
        } else {
            beautyContainer.setVisibility(View.VISIBLE);
            selfBeautyScore.setText(starPostFaceScore + "%");
            ArrayList<String> labelList = detail.getLabelList();
            if (null != labelList && !labelList.isEmpty()) {
                selfCompareLabel.setText(labelList.get(0));
            }
            selfAgeView.setText(detail.getStarPostFaceAge());
        }


        // The similarity is scaled to a percentage and then truncated by the int cast. For
        // example, 0.876 becomes 87 and shows "87%", while any value under 0.01 becomes 0 and
        // hides the section.
        int starPostSimiler = (int) (detail.getStarPostSimiler() * 100);

        if (starPostSimiler <= 0) {
            // 无相似度
            scoreLayout.setVisibility(View.GONE);
        } else {
            scoreLayout.setVisibility(View.VISIBLE);
            String similerStr = starPostSimiler + "%";
            compareSimilarView.setText(similerStr);
        }


        String postUrl = detail.getStarPostUserURL();
        selfAvatarView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(postUrl));
        // Inserting at index 0 puts the user URL before the star URL in the same list the star
        // avatar already holds, which gives the 0/1 order the click handler uses. With no star
        // URL, the list holds only the user URL.
        starImageUrl.add(0, postUrl);
        selfAvatarView.setTag(starImageUrl);
        // User names are cut with a limit of 7. Star names use the default limit of
        // limitTextLength.
        compareUsername.setText(TextHighlighter.limitTextLength(detail.getStarPostUserName(), 7));
    }

}
