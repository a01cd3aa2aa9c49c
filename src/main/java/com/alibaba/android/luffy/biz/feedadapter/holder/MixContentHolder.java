/*
 * Binds feed posts made of several sub-items shown in a swiping pager, with a dot indicator and a
 * text indicator of the form "k/N". It also exposes the pager's video playback through the player
 * host contract. Binding fills the pager from the post, resets the text indicator to the first
 * page, sizes the pager and sets mute from the auto flag. Page changes update the text and
 * schedule it to fade after two seconds, and start brings it back. Taps on pager items reach the
 * base click handlers with the item's position, and sharing picks the current page's face overlay.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.FeedMixContentViewPager;
import com.alibaba.android.luffy.biz.feedadapter.utils.ViewMeasureUtils;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.tools.ViewPreloader;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.DotIndicator;

public class MixContentHolder extends BaseUserPostViewHolder implements VideoPlayerHost {
    public FeedMixContentViewPager contentPager;

    public DotIndicator dotIndicator;
    /**
     * The dot size is fixed once, in pixels, from 6 by 5 dp when the class loads.
     */
    private static final int dotWidth = DisplayUtils.dp2px(6);
    private static final int dotHeight = DisplayUtils.dp2px(5);
    private final TextView indicatorText;

    /**
     * Fades the text indicator to transparent and only then hides it. It returns early when the
     * indicator is already gone, so a repeated post does nothing; binding and start reset alpha to
     * 1 because the fade leaves it at 0.
     */
    private Runnable hideDetectGuideRunnable = new Runnable() {
        @Override
        public void run() {
            if (indicatorText.getVisibility() == View.GONE) {
                return;
            }
            indicatorText.animate().alpha(0.0f).withEndAction(() -> {
                indicatorText.setVisibility(View.GONE);
            }).start();
        }
    };

    private MixContentHolder(View itemView, FeedListener feedListener, boolean isVideoPlay, DynamicLikeHost dynamicHost, boolean canAddComment, boolean disableGuidePost, String userGuideText, boolean isChatPage) {
        super(itemView, feedListener, isVideoPlay, dynamicHost, canAddComment, disableGuidePost, userGuideText, isChatPage);
        // The holder is stored as the item view's tag, so code that has only the view can get back
        // to it.
        itemView.setTag(this);
        // Before sharing, the face overlay of the page now shown is handed to the content view;
        // nothing is passed when the pager has no adapter.
        postContentView.setOnShareClickListener(() -> {
            if (contentPager.getAdapter() != null) {
                postContentView.setPictureFaceView(contentPager.getAdapter().getPictureFaceView(contentPager, contentPager.getCurrentItem()));
            }
        });
        dotIndicator = (DotIndicator) itemView.findViewById(R.id.vifbo_indicator);
        dotIndicator.setColors(ContextCompat.getColor(itemView.getContext(), R.color.common_text_color_green), 0xffaaacb3);
        dotIndicator.setDotSizes(dotWidth, dotHeight);
        dotIndicator.setVisibility(View.VISIBLE);
        contentPager = (FeedMixContentViewPager) itemView.findViewById(R.id.ifmm_body);
        indicatorText = (TextView) itemView.findViewById(R.id.ifmm_indicator);

        contentPager.setOnItemClickCallback(itemCallback);
        contentPager.setIndicators(dotIndicator, postContentView);
        contentPager.addOnPageChangeListener(pageChangeListener);
    }

    public static MixContentHolder createMixContentHolder(ViewPreloader preloader, FeedListener feedListener, boolean isVideoPlay, DynamicLikeHost dynamicHost, boolean canAddComment, boolean disableGuidePost, String userGuideText, boolean isChatPage) {
        View itemView = preloader.take(R.layout.item_feed_layout_base);
        preloader.take(R.layout.item_feed_multi_media,
                (ViewGroup) itemView.findViewById(R.id.iflb_content_container), 17);
        setParamsToItem(itemView);
        return new MixContentHolder(itemView, feedListener, isVideoPlay, dynamicHost, canAddComment, disableGuidePost, userGuideText, isChatPage);
    }

    @Override
    protected void refreshSimilarView() {
        if (contentPager != null) {
            contentPager.updateSimilarView(feedPost.isShowSimilarView(), contentPager.getCurrentItem());
        }
    }

    @Override
    public int getPlayerHeight() {
        return contentPager.getHeight();
    }

    @Override
    public float getPlayerTop() {
        // itemView.getY is the item's offset in its parent and contentGroup.getY the content's
        // offset within the item, so the sum gives the player's top in the list; an item at 300 px
        // with content at 120 px gives 420.
        return itemView.getY() + contentGroup.getY();
    }

    @Override
    public boolean isPlaying() {
        return contentPager.isPlaying();
    }

    /**
     * A null post returns before any state changes.
     */
    @SuppressLint("SetTextI18n")
    public void onBindMixContentViewHolder(int position, FeedPostBean post, boolean isAuto) {
        if (post == null) {
            return;
        }
        onBindBaseUserInfoViewHolder(position, post);
        contentPager.setContents(post);

        PostModel postModel = feedPost.getPost();
        // The "1/N" text is set only when the post has other content detail and a non-empty
        // sub-item list; otherwise the previous text stays. A post with 4 sub-items shows "1/4".
        if (postModel != null && postModel.getOtherContentDetail() != null &&
                postModel.getPostDetail().getSubMixContentList() != null &&
                postModel.getPostDetail().getSubMixContentList().size() > 0) {
            indicatorText.setText(1 + "/" + postModel.getPostDetail().getSubMixContentList().size());
        }
        // A hide still pending from an earlier bind is cancelled and the fade is undone, since a
        // recycled holder may have the indicator faded or gone.
        indicatorText.removeCallbacks(hideDetectGuideRunnable);
        indicatorText.setAlpha(1.0f);
        indicatorText.setVisibility(View.VISIBLE);


        // The pager is resized for each post from the advised width and height, which are read
        // after setContents has received the post.
        ViewMeasureUtils.resetViewMeasure(SystemUtils.getScreenWidth(), contentPager.getAdviseWidth(),
                contentPager.getAdviseHeight(), contentPager);

        // Playback is muted exactly when the bind is automatic.
        contentPager.setMute(isAuto);
        refreshSimilarView();
    }

    @Override
    public void pause() {
        contentPager.pause();
    }

    public void resetDetectGuideState(boolean show, boolean showDetect) {
        contentPager.setShowDetectGuide(show);
        contentPager.setShowUnregDetectGuide(showDetect);
    }

    @Override
    public void setMute(boolean isMute) {
        contentPager.setMute(isMute);
    }

    public void setMuteStateChangeCallback(RBVideoView.MuteStateListener muteStateListener) {
        if (contentPager != null) {
            contentPager.setMuteStateChangeCallback(muteStateListener);
        }
    }

    /**
     * Does nothing when no post is bound. The current sub-item decides whether playback may start:
     * if item 1 has type "g" and page 1 is shown, the pager starts even where the network does not
     * allow auto-play, and any other type needs that permission.
     */
    @Override
    public void start() {
        if (feedPost == null) {
            return;
        }

        PostModel postModel = feedPost.getPost();
        boolean isDrawer = false;
        if (postModel != null) {
            SubMixContent subMixContent = postModel.getPostDetail().getSubMixContentList().get(contentPager.getCurrentItem());
            if ("g".equals(subMixContent.getType())) {
                isDrawer = true;
            }
        }

        // "g" items start regardless of the auto-play setting
        if (!isDrawer && !NetworkUtils.isCanAutoPlay(RBApplication.getInstance())) {
            return;
        }

        contentPager.start();
        // An indicator that has faded out is shown again at full opacity whenever playback starts.
        if (indicatorText.getVisibility() == View.GONE) {
            indicatorText.setAlpha(1.0f);
            indicatorText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updatePlayState(boolean isPlay) {
        contentPager.updatePlaytState(isPlay);
    }

    /**
     * Single taps pass the pager position to the base click handling, double taps drop it, and
     * long presses are not consumed.
     */
    private FeedMixContentViewPager.ItemInteractionListener itemCallback = new FeedMixContentViewPager.ItemInteractionListener() {

        @Override
        public void onItemClicked(View view, int position) {
            MixContentHolder.this.onContentClicked(view, position);
        }

        @Override
        public void onItemDoubleClicked(View view, int position) {
            onContentDoubleClicked(view);
        }

        @Override
        public boolean onItemLongClicked(View view, int position) {
            return false;
        }
    };

    /**
     * Selecting page index 2 of 5 sets the text to "3/5". The hide is scheduled only while the
     * indicator is visible, and the runnable itself ignores an indicator that is already gone.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onPageSelected(int position) {
            if (feedPost == null) {
                return;
            }
            PostModel postModel = feedPost.getPost();
            if (postModel == null) {
                return;
            }
            indicatorText.setText((position + 1) + "/" + postModel.getPostDetail().getSubMixContentList().size());

            if (indicatorText.getVisibility() == View.VISIBLE) {
                indicatorText.postDelayed(hideDetectGuideRunnable, 2000);
            }
        }
    };
}
