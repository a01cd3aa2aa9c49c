/*
 * Drives the header row of a feed list through one cached view holder. onCreateViewHolder inflates
 * the header layout only the first time and returns that same holder on every later call. Public
 * methods forward care events, location refresh state, recommended spots, AOI posts and
 * face-message updates to the holder, and each does nothing until the holder exists. The holder
 * mostly delegates to its FeedHeadInfoView, but runs the AOI post strip and a one-time hint
 * itself. The hint's dismissal is stored in preferences. Once started, a repeating animator feeds
 * a stepping 0 to 4 value into the head view's location progress.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.home.feed.AoiTabChangeListener;
import com.alibaba.android.luffy.biz.home.feed.event.FriendCareState;
import com.alibaba.android.luffy.biz.home.feed.view.FeedHeadInfoView;
import com.alibaba.android.luffy.biz.home.feed.view.FencePostView;
import com.alibaba.android.luffy.biz.home.feed.view.MarkPlaceInfoView;
import com.alibaba.android.luffy.biz.home.feed.view.MultiTabTitleLayout;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiFeedHeadBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiSummaryBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedAoiPostsBean;
import com.alibaba.android.rainbow_data_remote.model.bean.RecommSpotSummeryBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiConfigBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 围墙带上的头View adapter
 */
public class FenceHeadAdapter extends PhotoWallAdapter {
    /**
     * Added to the tab title height to size the header's top spacer in onCreateViewHolder.
     */
    public static final int FENCE_MARGIN_PX = DisplayUtils.dp2px(10.0F);
    /**
     * Preference key that records whether the AOI post hint may still be shown; it is written
     * false once the hint has been displayed.
     */
    private static final String SHOW_FENCE_TIPS_KEY = "key_show_fence_feed_tips_FenceHeadView";

    /**
     * Last state passed to onLocalRefreshStateChanged, kept even when no holder exists yet.
     */
    private int locationState;
    /**
     * The only header holder; it is created once and reused, and every forwarding method checks it
     * for null first.
     */
    private FenceHeadViewHolder holder;
    private View.OnClickListener refreshListener;
    private AoiTabChangeListener feedDataUpdater;
    private List<AoiIndexBean> aoiPostList;
    private final String tag = "FenceHeadView";
    private int fenceCount = 0;
    private String locatingText = RBApplication.getInstance().getString(R.string.locating);
    private AoiSummaryBean aoiSummary;
    /**
     * Starts from the stored preference, defaulting to true, and is cleared after the hint has
     * been shown once.
     */
    private boolean showTips;

    private AoiConfigBean lightableConfig;
    private ValueAnimator progressAnimator;

    /**
     * Reads the hint flag when the adapter is built, so a dismissal stored earlier also holds for
     * this adapter.
     */
    public FenceHeadAdapter() {
        showTips = PreferenceUtils.getInstance().getBoolean(SHOW_FENCE_TIPS_KEY, true);
    }

    private class FenceHeadViewHolder extends RecyclerView.ViewHolder {

        final MarkPlaceInfoView markPlaceView;
        final FencePostView postView;
        private View tipsView;
        final FeedHeadInfoView headInfoView;
        private TextView moreText;

        public FenceHeadViewHolder(View itemView) {
            super(itemView);
            headInfoView = itemView.findViewById(R.id.iffn_head);
            markPlaceView = itemView.findViewById(R.id.vfh_mark_place);
            postView = itemView.findViewById(R.id.iffn_head_aoi_posts);
            postView.setActionType(1);
            tipsView = itemView.findViewById(R.id.iffn_head_aoi_posts_tips);
            moreText = itemView.findViewById(R.id.fapg_fence_post_more);
        }

        public void onCareOperationEvent(FriendCareState event) {
            headInfoView.onCareOperationEvent(event);
        }

        public void onLocalRefreshStateChanged(int state) {
            headInfoView.onLocalRefreshStateChanged(state);
        }

        public void refreshData() {
            headInfoView.refreshData();
        }

        public void resetLocationProgress(int offset) {
            headInfoView.resetLocationProgress(offset);
        }

        public void resetMapCoverState() {
            headInfoView.resetMapCoverState();
        }

        public void setAoiMeetList(List<AoiMeetHomeUserBean> aoiMeetHomeUserBeanList) {
            headInfoView.setAoiMeetList(aoiMeetHomeUserBeanList);
        }

        public void setAoiSummaryInfo(String aoiSummary) {
            moreText.setText(aoiSummary);
        }

        public void setLocationText(Resources resources) {

            if (FenceHeadAdapter.this.holder != null) {
                FenceHeadAdapter.this.holder.setLocationText(resources);
            }

        }

        public void setRecommendSpotList(List<RecommSpotSummeryBean> model) {
            headInfoView.setRecommendSpotList(model);
        }

        /**
         * Fewer than three posts, or null, hides the post strip. If the strip was visible and the
         * hint is still allowed, the hint shows for 5000 ms, then hides, and the flag is cleared
         * both in memory and in preferences. For example, two posts while the strip is showing
         * give one 5-second hint, and later short lists show none. With three or more posts, the
         * strip is filled and shown and the hint is hidden.
         */
        public void updateAoiPosts(List<FeedAoiPostsBean> model) {
            if (model == null || model.size() < 3) {
                if (postView.getVisibility() == View.VISIBLE && showTips) {
                    tipsView.setVisibility(View.VISIBLE);
                    postView.postDelayed(() -> {
                        tipsView.setVisibility(View.GONE);
                        showTips = false;
                        PreferenceUtils.getInstance().putBoolean(SHOW_FENCE_TIPS_KEY, false);
                    }, 5000);
                }
                postView.setVisibility(View.GONE);
                return;
            }
            postView.updateAoiPosts(model);
            tipsView.setVisibility(View.GONE);
            postView.setVisibility(View.VISIBLE);
        }

        public void updateFaceMessage() {
            headInfoView.updateFaceMessage();
        }

        public void incrementFence(List<AoiMeetHomeUserBean> data) {


        }
    }

    /**
     * Ends the animator and drops it, so that startProgressAnimator can create a fresh one
     * afterwards.
     */
    private void cancelProgressAnimator() {
        if (progressAnimator == null) {
            return;
        }
        progressAnimator.end();
        progressAnimator=null;
    }

    @Override
    public int getHeadViewLayoutID() {
        return R.layout.item_feed_fence_new;
    }

    /**
     * Parses the help-video JSON into a map of named video lists and returns the
     * "scan_face_videos" entry. It returns null when parsing yields no map or the key is absent.
     */
    private ArrayList<RBUrlUtils.VideoContent> loadScanVideos() {
        String json = RBUrlUtils.getHelpVideoJson();
        HashMap<String, ArrayList<RBUrlUtils.VideoContent>> map = JSON.parseObject(json, new TypeReference<HashMap<String, ArrayList<RBUrlUtils.VideoContent>>>() {
        });
        if (map == null) {
            return null;
        }
        return map.get("scan_face_videos");
    }

    /**
     * Does nothing while an animator already exists, so repeated calls never stack animators. The
     * value steps linearly through 0, 1, 2, 3, 4 every 1000 ms and restarts without end. Each step
     * goes to the head view's location progress, and only while a holder exists.
     */
    private void startProgressAnimator() {
        if (progressAnimator != null) {
            return;
        }
        progressAnimator = ValueAnimator.ofInt(0, 4);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (holder != null) {
                    holder.resetLocationProgress((Integer) animation.getAnimatedValue());
                }
            }
        });
        progressAnimator.setDuration(1000);
        progressAnimator.setRepeatMode(ValueAnimator.RESTART);
        progressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    /**
     * The data is cast to a list of users. A value that is not a List fails the cast, and the
     * exception is caught and printed, so nothing reaches the holder.
     */
    @Override
    public void incrementDataToViewHolder(Object data) {
        try {
            if (holder != null) {
                holder.incrementFence((List<AoiMeetHomeUserBean>) data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is ignored; binding just refreshes the single holder's head info view.
     */
    @Override
    public void onBindViewHolder(PhotoWallAdapter item, int position) {
        if (holder != null) {
            holder.refreshData();
            LogUtils.i(tag, "onBindViewHolder " + holder);
        }
    }

    public void onCareOperationEvent(FriendCareState event) {

        if (holder != null) {
            holder.onCareOperationEvent(event);
        }

    }

    /**
     * The layout is inflated only when no holder exists, and later calls return the same holder
     * whatever the parent or view type. The top spacer's height is set to the tab title height
     * plus 10dp, so the header starts below the title bar.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (holder == null) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_fence_new, parent, false);
            LogUtils.i(tag, "onCreateViewHolder " + view);
            View topMargin = view.findViewById(R.id.fence_head_margin);
            ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) topMargin.getLayoutParams();
            topParams.height = MultiTabTitleLayout.titleHeight + FENCE_MARGIN_PX;
            holder = new FenceHeadViewHolder(view);
        } else {
            LogUtils.i(tag, "has exist old viewholder " + holder);
        }

        return holder;
    }

    /**
     * The state is stored before forwarding, so it is kept even when the holder has not been
     * created yet.
     */
    public void onLocalRefreshStateChanged(int state) {

        locationState = state;
        if (holder != null) {
            holder.onLocalRefreshStateChanged(state);
        }
    }

    @Override
    public void refreshDataToViewHolder(Object data) {

    }

    public void setAoiMeetList(List<AoiMeetHomeUserBean> aoiMeetHomeUserBeanList) {
        if (holder != null) {
            holder.setAoiMeetList(aoiMeetHomeUserBeanList);
        }
    }

    /**
     * The passed bean is not stored or forwarded; the call only makes the existing holder refresh
     * its head info.
     */
    public void setAoiSummaryBean(AoiFeedHeadBean aoiSummaryBean) {

        if (holder != null) {
            holder.refreshData();
        }
    }

    /**
     * Only stored here; nothing in this adapter reads it back.
     */
    public void setLightableConfigBean(AoiConfigBean lightableConfig) {
        this.lightableConfig = lightableConfig;
    }

    public void setRecommendSpotList(List<RecommSpotSummeryBean> model) {

        if (holder != null) {
            holder.setRecommendSpotList(model);
        }
    }

    public void setRefreshListener(View.OnClickListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void setUserPicList(List<PhotoWallMediaBean> userPicList) {

    }

    public void updateAoiPosts(List<FeedAoiPostsBean> model) {

        if (holder != null) {
            holder.updateAoiPosts(model);
        }

    }

    public void updateFaceMessage() {

        if (holder != null) {
            holder.updateFaceMessage();
        }
    }

}
