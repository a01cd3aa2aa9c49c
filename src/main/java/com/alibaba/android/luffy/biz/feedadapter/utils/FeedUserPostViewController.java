/*
 * Binds one feed post (a FeedPostBean) into the views of a feed item: avatar, name, time, place,
 * post text, scores, comment previews, friend button and tip text. The item's clicks are
 * dispatched by view id to actions such as scoring, commenting, sharing, following, marking a
 * place, opening pages or showing menus. setUserInfo is the entry point: it stores the post in
 * feedPost, which every later handler reads, and then fills each part of the item. Likes and
 * follows first go through the Tracked methods v and o, which hand a join point to UserInfoAspect;
 * doLikeClick and doAddFriend hold the logic that acts on the post. Score changes update the local
 * model at once and are sent with PostCommands, and the liking flag keeps a score animation and a
 * second score change from overlapping.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.annotation.SuppressLint;
import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.biz.home.feed.event.FeedPostEntry;
import com.alibaba.android.luffy.biz.home.view.FeedLiveModeLayout;
import com.alibaba.android.luffy.biz.send.TaskManager;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ClickThrottle;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.v2.command.AoiCommands;
import com.alibaba.android.luffy.v2.command.PoiMarkCommands;
import com.alibaba.android.luffy.v2.command.PostCommands;
import com.alibaba.android.luffy.v2.command.UserCommands;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.luffy.widget.FeedFriendOptButton;
import com.alibaba.android.luffy.widget.LikeImageView;
import com.alibaba.android.luffy.widget.PostCommentTextView;
import com.alibaba.android.luffy.widget.PostContentView;
import com.alibaba.android.luffy.widget.SimpleMarqueeView;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedLivePostDetailModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostCommentModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.dialog.MultiOptionsDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * One controller is tied to one item view. It implements View.OnClickListener itself, so the
 * constructor registers this on most child views and onClick picks the action by the clicked
 * view's id.
 */
public class FeedUserPostViewController implements View.OnClickListener {

    private static final String TAG = "FeedUserPostViewController";

    /**
     * Resolved once, when the class loads, from the application's resources. updateOtherInfo
     * compares a post's country with it to decide whether the place text gets a country prefix. A
     * post with a null country never counts as foreign.
     */
    public static final String countryChina = RBApplication.getInstance().getString(R.string.china);

    private static final int mapSizePx = DisplayUtils.dp2px(200f);
    private static final int contentWidthPx = DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(85f);
    private static final float iconSizePx = DisplayUtils.dp2px(50f);

    private static final int smallPaddingPx = DisplayUtils.dp2px(6f);

    private PostContentView postContentView;
    private SimpleDraweeView avatarView;
    private ImageView avatarWidgetView;
    private TextView userNameText;
    private TextView postTimeText;
    private FeedLiveModeLayout liveModeLayout;
    private View userInfoZone;
    private ImageView shareIcon;
    private View aoiGroup;
    private SimpleDraweeView aoiMapView;
    private SimpleDraweeView aoiTypeIconView;
    private SimpleMarqueeView aoiNameView;
    private ImageView aoiSubscribeView;
    private View aoiMarkLayout;
    private ImageView aoiMarkIcon;
    private TextView aoiMarkCountText;
    private TextView aoiMarkStatusText;
    private TextView likeCountText;
    private LikeImageView likeIconView;
    private ImageView commentIcon;
    private View commentZone;
    // 点赞
    private FeedPostScoreView scoreView;
    private TextView commentCountText;
    private TextView commentCountView;
    private FeedFriendOptButton addFriendButton;
    private TextView userNameView;
    private ImageView onlyFriendIcon;
    private ImageView moreIcon;
    private TextView postFromText;
    private ImageView liveIcon;

    private PostCommentTextView[] commentViews;
    /**
     * The length of this array sets how many comment previews exist. commentViews is sized from
     * it, and bindComments shows the comment-count line only when the total is larger than this
     * length.
     */
    private int[] commentViewIds = new int[]{R.id.vifc_comment1, R.id.vifc_comment2};

    private int userInfoMarginTop;

    /**
     * The post that is bound now. It is null until setUserInfo runs. Handlers guard it with
     * isInvalidPost or with null checks before they read it.
     */
    private FeedPostBean feedPost;

    /**
     * True while a score add or delete animation is running. addScore, cancelScore and doLikeClick
     * return early while it is set. The animation completion callbacks clear it, and
     * onScoreSucceeded and onCancelScoreSucceeded re-post themselves every 200 ms until it is
     * false.
     */
    private boolean liking = false;
    private boolean animationPlayable;

    /**
     * Off by default. Once enableNoPaddingWhenFirst sets it, setPosition drops the top margin of
     * the user-info zone for the item at position 0.
     */
    private boolean showNoPaddingWhenFirst = false;
    private View.OnClickListener contentClickListener;
    private ScoreClickListener scoreClickListener;
    private ShareClickListener shareClickListener;

    private DynamicLikeHost dynamicLikeContainer;
    private FeedListener feedActionCallBack;

    /**
     * Pixel sizes for the current screen density, filled in by initDimens in the constructor.
     */
    private int dp39Px;
    private int dp58Px;
    private int screenWidthValue;
    private int titleColor;
    private int smallPaddingPxValue;

    /**
     * Used as the neutral starting value for place and image strings in updateOtherInfo, and as
     * the report content when the post has no body.
     */
    private String emptyString = "";

    // feed上的展示场景
    private String fromSource;


    private static final String selfText = "我";

    /**
     * Kept so that hideNoLikeGuide can detach it. It is null whenever no listener is attached, and
     * the listener also clears it when it removes itself.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;

    /**
     * Evaluated as int arithmetic and then widened to long: 60 * 60 * 1000 = 3,600,000, which is
     * well inside the int range.
     */
    public static final long ONE_HOUR_MILLIS = 60 * 60 * 1000;

    /**
     * Read by updateOtherInfo to hide or show the place group. The constructor's showAoi argument
     * only decides whether the place group gets a click listener; it does not set this field.
     */
    private boolean showAoi = true;
    /**
     * Passed to ShareActionUtil.shareFeed as the item's position when the post is shared.
     */
    private int currentIndex;
    /**
     * Remembers the last noAddFriend flag given to setUserInfo. The one-argument setUserInfo,
     * bindPostSource and updateFriendButtonStyle reuse it, so the friend button keeps the same
     * rule across rebinds.
     */
    private boolean friendFlag = false;
    //设置true展示忽略此人帖子的选项，false不显示
    private boolean ignoreUserPostEnable = false;
    /**
     * The given view must be the inflated feed item that holds every id looked up here. A missing
     * id returns null, and the next setter call on it throws. The field initializers
     * likeSingleClickListener and noLikeGuideHideTask have already run at this point, so
     * initLikeViews can pass the first one to the like icon.
     */
    public FeedUserPostViewController(View view, boolean showAoi) {
        initDimens(view);

        postContentView = view.findViewById(R.id.iflb_text_content);
        avatarView = view.findViewById(R.id.vifu_avatar);
        avatarWidgetView = view.findViewById(R.id.vifu_avatar_widget);
        userNameText = view.findViewById(R.id.vifu_username);
        userNameText.setOnClickListener(this);
        postTimeText = view.findViewById(R.id.vifu_time);
        liveModeLayout = view.findViewById(R.id.iflb_live_zone);
        onlyFriendIcon = view.findViewById(R.id.vifu_only_friend);
        userInfoZone = view.findViewById(R.id.iflb_userinfo);
        shareIcon = view.findViewById(R.id.vifbo_share);
        moreIcon = view.findViewById(R.id.vifbo_more);
        postFromText = view.findViewById(R.id.vifu_post_from);
        addFriendButton = view.findViewById(R.id.vifu_addfriend);
        addFriendButton.setOnClickListener(this);

        liveIcon = view.findViewById(R.id.vifu_live_icon);
        liveIcon.setOnClickListener(this);

        // These two zones are not kept as fields. onClick matches their ids to start commenting
        // and sharing.
        view.findViewById(R.id.vifbo_comment_zone).setOnClickListener(this);
        view.findViewById(R.id.vifbo_share_zone).setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        avatarView.setOnClickListener(this);

        initAoiViews(view, showAoi);
        initLikeViews(view);

        postContentView.setOnClickListener(this);

        // tipText and tipHideTask are declared further down. FenceTipHider is an inner class, so
        // it reads tipText and fenceTipDisabled from this controller when it runs.
        tipText = view.findViewById(R.id.vifu_indicator_group);
        tipHideTask = new FenceTipHider();

        // Both guide views are null-checked wherever they are used, so a layout without them still
        // binds.
        noLikeGuideView = view.findViewById(R.id.iflb_nolike_guide);
        scoreGuideView = view.findViewById(R.id.iflb_score_guide);
    }

    private TextView tipText;

    private FenceTipHider tipHideTask;


    /**
     * Shows the owner menu when the bound post's sender id equals the signed-in user's long uid,
     * and the other-user menu otherwise. If the no-like guide is visible, it then runs the hide
     * task directly. That also fires the stored dismiss callback and clears it.
     */
    private void showNewPostMenu() {
        if (isInvalidPost(feedPost)) {
            return;
        }

        if (getTopActivity() == null) {
            return;
        }

        if (feedPost.getSenderId() == UserManager.getInstance().getLongUid()) {
            showOwnerMenu(feedPost, getTopActivity());
        } else {
            showOtherMenu(getTopActivity());
        }
        //点击了思考浮层消失
        if (noLikeGuideView != null && noLikeGuideView.getVisibility() == View.VISIBLE) {
            Runnable task = noLikeGuideHideTask;
            task.run();
        }
    }

    /**
     * The context must be an Activity, because the visibility option casts it for
     * FeedPostHelper.changePostVisibleDialog. showNewPostMenu passes the top activity. The
     * visibility handler receives this controller together with the post passed in here.
     */
    private void showOwnerMenu(FeedPostBean feedPost, final Context context) {
        MultiOptionsDialog.Builder optionsDialogBuilder = new MultiOptionsDialog.Builder(context);
        optionsDialogBuilder.addOption(new MultiOptionsDialog.Option(context.getString(R.string.change_post_visible), view -> {
            PostVisibleChangeHandler postVisibleChangeHandler = new PostVisibleChangeHandler(this, feedPost);
            FeedPostHelper.changePostVisibleDialog((Activity) context, feedPost, postVisibleChangeHandler);
        }));

        optionsDialogBuilder.addOption(new MultiOptionsDialog.Option(context.getString(R.string.delete), view -> confirmDeletePost(context)));
        optionsDialogBuilder.setNegativeButton(R.string.cancel, null);
        optionsDialogBuilder.build().show();
    }

    /**
     * The post id is read from feedPost when the positive button is tapped, not when the dialog
     * opens. If feedPost is null at that moment, nothing is sent.
     */
    private void  confirmDeletePost(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(R.string.sure_delete_post);
        alertDialogBuilder.setPositiveButton(R.string.sure,
                (dialog, which) -> {
                    if (feedPost != null) {
                        PostCommands.postDelete(feedPost.getPostId());
                    }
                    LogUtils.i("kai", "which " + which);
                });
        alertDialogBuilder.setNegativeButton(R.string.cancel, null);
        alertDialogBuilder.show();
    }

    /**
     * Report and not-interested are always offered. The ignore-this-user option is added only when
     * ignoreUserPostEnable has been set through setIgnoreUserPostEnable.
     */
    private void showOtherMenu(final Context context) {
        MultiOptionsDialog.Builder optionsDialogBuilder = new MultiOptionsDialog.Builder(context);
        optionsDialogBuilder.addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(), R.string.report,
                view -> reportPost(context)));

        optionsDialogBuilder.addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(), R.string.lose_interest_in,
                view -> shieldPost()));

       if (ignoreUserPostEnable){
         optionsDialogBuilder.addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(), R.string.ignore_his_post,
                   view -> ignoreUserPost()));
        }
        optionsDialogBuilder.setNegativeButton(R.string.cancel, null);
        optionsDialogBuilder.build().show();
    }

    /**
     * The reason buttons come from the keys of ReportDialog.REASON_CODES. The success toast shows
     * only when the callback reports success and the status string is exactly "200". The report
     * content is the sender id, the type "POST", the post id twice, and the post text or an empty
     * string.
     */
    private void reportPost(final Context context) {
        ReportDialog.ReportDialogBuilder reportDialogBuilder =
                new ReportDialog.ReportDialogBuilder(context);
        final String postId = String.valueOf(feedPost.getPostId());
        reportDialogBuilder.addButtonContents(ReportDialog.REASON_CODES.keySet(), (isSuccess, httpStatusCode, uid) -> {
            if (isSuccess && !TextUtils.isEmpty(httpStatusCode) && httpStatusCode.equals("200")) {
                ToastUtils.show(context, R.string.report_succeed, Toast.LENGTH_SHORT);
            }
        }).setReportContent(String.valueOf(feedPost.getSenderId()), "POST", postId
                , postId, feedPost.getPost() != null ? feedPost.getPost().getContent() : emptyString).build().show();
    }


    /**
     * A null URL leaves the URI null; otherwise the small circular avatar variant is requested
     * through OssImageUrlBuilder. Passing the old controller lets Fresco reuse it when the item
     * view is recycled. AvatarLoadListener puts the default contact avatar in place if loading
     * fails.
     */
    private void loadAvatar(String avatarUrl) {
        ControllerListener controllerListener = new AvatarLoadListener(avatarView);
        Uri uri = null;
        if (avatarUrl != null) {
            String avatarNewUrl = OssImageUrlBuilder.getSmallCircleAvatarUrl(avatarUrl);
            uri = Uri.parse(avatarNewUrl);
        }

        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setUri(uri)
                .setOldController(avatarView.getController())
                .setControllerListener(controllerListener)
                .build();
        avatarView.setController(controllerBuilder.build());
    }

    /**
     * The choice depends only on feedPost.isScored(), not on whether mood is null. A scored post
     * always gets its icon from FeedPostHelper.getScoreDrawableByMood, even for a null mood.
     */
    private void bindLikeIcon(String mood) {
        if (feedPost.isScored()) {
            likeIconView.setImageResource(FeedPostHelper.getScoreDrawableByMood(mood));
        } else {
            likeIconView.setImageResource(R.drawable.icon_main_feed_like);
        }
    }

    /**
     * Official senders get a badge drawable on the right of the name. For all others the compound
     * drawables are cleared, so a recycled view does not keep a badge from an earlier post.
     */
    private void bindUserName(String name) {
        if (UserIdentityUtils.isOfficialUserId(feedPost.getSenderId())) {
            Drawable drawableRight = RBApplication.getInstance().getResources().getDrawable(R.drawable.drawable_lanlan_official_16);
            userNameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
        } else {
            userNameText.setCompoundDrawables(null, null, null, null);
        }
        userNameText.setText(name);
    }

    /**
     * Returns quietly, apart from isInvalidPost's toast, when the post is not ready or no activity
     * is on top. shareClickListener is told before sharing starts. The face view is passed only
     * when it exists, is showing its rectangle and has detected a face; otherwise null is shared.
     */
    private void shareFeed() {

        if (isInvalidPost(feedPost)) {
            return;
        }

        if (getTopActivity() == null) {
            return;
        }
        if (shareClickListener != null) {
            shareClickListener.onShareClick();
        }
        PictureFaceView faceView = pictureFaceView;
        if (faceView == null || !faceView.isShowRect() || !faceView.hasDetected()) {
            faceView = null;
        }
        ShareActionUtil.shareFeed(getTopActivity(), feedPost, "home", currentIndex, faceView);
        AnalyticsTracker.onUTPageClick("Page_LANHome", "click_share");
    }

    private void enterUserHome() {
        if (getTopActivity() != null) {
            RBActivityLauncherUtils.enterUserHomeActivity(getTopActivity(), Long.toString(feedPost.getSenderId()));
        }
    }

    /**
     * 忽略此人的帖子
     */
    private void ignoreUserPost() {
        if (feedPost != null) {
            UserCommands.ignoreUserPost(feedPost.getSenderId());
        }
    }

    /**
     * The showAoi argument only controls whether tapping the place group opens the place feed. The
     * subscribe button acts only when the post does not already follow the place and the post has
     * a non-empty AOI id. This handler never unsubscribes.
     */
    private void initAoiViews(View container, boolean showAoi) {
        aoiGroup = container.findViewById(R.id.iflb_aoi_group);

        aoiMapView = container.findViewById(R.id.fal_aoi_map);
        aoiTypeIconView = container.findViewById(R.id.fal_aoi_icon);

        aoiNameView = container.findViewById(R.id.fal_aoi_name);
        aoiNameView.setTextSize(DisplayUtils.dp2px(14f));
        aoiNameView.setTextColor(0xFF2E3033);
        if (showAoi) {
            aoiGroup.setOnClickListener(this);
        }

        aoiSubscribeView = container.findViewById(R.id.fal_aoi_subscribe);
        aoiSubscribeView.setOnClickListener(v -> {
            if (feedPost == null) {
                return;
            }
            if (!feedPost.isFollowAoi()) {
                PostModel post = feedPost.getPost();
                if (TextUtils.isEmpty(post.getAoiId())) {
                    return;
                }
                AoiCommands.subscirbeAoi(post.getAoiName(), post.getAoiId());
            }
        });
        initAoiMarkViews(container);
    }

    /**
     * Reads the dimensions once for the density of the view's context, so later bind calls do no
     * resource lookups.
     */
    private void initDimens(View view) {
        userInfoMarginTop = view.getContext().getResources().getDimensionPixelSize(R.dimen.feed_item_userinfo_margin_top);
        titleColor = ContextCompat.getColor(view.getContext(), R.color.contact_register_title_color);
        smallPaddingPxValue = SystemUtils.dp2px(RBApplication.getInstance(), 4f);
        screenWidthValue = SystemUtils.getScreenWidth();
        dp39Px = SystemUtils.dp2px(view.getContext(), 39f);
        dp58Px = SystemUtils.dp2px(view.getContext(), 58f);
    }

    /**
     * Only the mark layout is clickable. Tapping it reaches toggleAoiMark through onClick, and the
     * icon and texts inside are filled by updateMarkedView.
     */
    private void initAoiMarkViews(View container) {
        aoiMarkLayout = container.findViewById(R.id.fal_aoi_mark_with_count_layout);
        aoiMarkIcon = container.findViewById(R.id.fal_aoi_mark_with_count_iv);
        aoiMarkCountText = container.findViewById(R.id.fal_aoi_mark_with_count_tv);
        aoiMarkStatusText = container.findViewById(R.id.fal_aoi_mark_status_tv);

        aoiMarkLayout.setOnClickListener(this);
    }

    /**
     * The like icon gets two listeners. A plain click goes through onClick and calls v with mood
     * "1" and fromDynamic false. The single-click listener passes the chosen mood with fromDynamic
     * true. The like and comment count texts are hidden from the start.
     */
    private void initLikeViews(View container) {
        likeCountText = container.findViewById(R.id.vifbo_like_count);
        commentCountView = container.findViewById(R.id.vifbo_comment_count);
        likeIconView = container.findViewById(R.id.vifbo_like);
        likeIconView.setOnClickListener(this);
        likeIconView.setMarginTop(container.getResources().getDimensionPixelSize(R.dimen.feed_operate_zone_margin_top));
        likeIconView.setSingleClickListener(likeSingleClickListener);
        commentIcon = container.findViewById(R.id.vifbo_comment);

        commentViews = new PostCommentTextView[commentViewIds.length];
        for (int i = 0; i < commentViewIds.length; i++) {
            // LinkMovementMethod makes clickable spans inside a comment preview react to taps.
            commentViews[i] = container.findViewById(commentViewIds[i]);
            commentViews[i].setMovementMethod(LinkMovementMethod.getInstance());
        }
        commentCountText = container.findViewById(R.id.vifc_comment_count);
        scoreView = container.findViewById(R.id.iflb_feed_like_zone);
        commentZone = container.findViewById(R.id.iflb_feed_comment_zone);
        commentZone.setOnClickListener(this);

        scoreView.setOnClickListener(this);

        commentCountView.setVisibility(View.GONE);
        likeCountText.setVisibility(View.GONE);

    }

    /**
     * A null bean or null commentAndScore returns without changing any visibility, so the previous
     * state stays. Example: a list of 2 comments with a total of 5 shows both previews and the
     * "look all 5" line. A total of 2 hides that line.
     */
    private void bindComments(FeedPostBean feedPostBean) {
        if (feedPostBean == null) {
            return;
        }
        CommentAndScoreModel commentAndScore = feedPostBean.getCommentAndScore();
        if (commentAndScore == null) {
            return;
        }

        List<PostCommentModel> newComments = commentAndScore.getComments();
        if (newComments == null || newComments.size() == 0) {
            commentZone.setVisibility(View.GONE);
            return;
        }

        commentZone.setVisibility(View.VISIBLE);
        for (int i = 0; i < commentViews.length; i++) {
            if (newComments.size() > i) {
                commentViews[i].setVisibility(View.VISIBLE);
                PostCommentModel comment = newComments.get(i);
                commentViews[i].setComment(comment, view -> handleCommentClick(view));
            } else {
                commentViews[i].setVisibility(View.GONE);
            }
        }
        long commentCount = commentAndScore.getCommentTotal();
        if (commentCount > commentViews.length) {
            commentCountText.setVisibility(View.VISIBLE);
            // The long count is formatted into the look_all_n_comment string, so that resource
            // must accept an integer argument.
            commentCountText.setText(String.format(RBApplication.getInstance().getString(R.string.look_all_n_comment), commentCount));
        } else {
            commentCountText.setVisibility(View.GONE);
        }
    }


    private void setFriendButtonVisibility(int visibility) {
        addFriendButton.setVisibility(visibility);
    }

    /**
     * Redraws the score strip without animation. It runs after score changes and when an add or
     * delete animation ends.
     */
    private void refreshScores(FeedPostBean feedPostBean) {
        bindScores(feedPostBean, false);
    }

    /**
     * The like icon is updated before the null checks, so it matches the scored state even when
     * the post has no commentAndScore. An empty or null score list hides the strip. Otherwise the
     * list and the total are handed to FeedPostScoreView, which animates only when playAnimation
     * is true.
     */
    private void bindScores(FeedPostBean feedPostBean, boolean playAnimation) {
        if (feedPostBean == null) {
            return;
        }
        String mood = feedPostBean.getMood();
        bindLikeIcon(mood);

        CommentAndScoreModel commentAndScore = feedPostBean.getCommentAndScore();
        if (commentAndScore == null) {
            return;
        }

        List<PostScoreModel> scores = commentAndScore.getScores();
        if (scores == null || scores.size() == 0) {
            scoreView.setVisibility(View.GONE);

            return;

        } else {
            scoreView.setVisibility(View.VISIBLE);
        }
        scoreView.setScores(scores, commentAndScore.getScoreTotal(), playAnimation);
    }


    /**
     * Static, and it shows a toast as a side effect. The post check comes before the network
     * check. A null post, a null PostModel or a post id of -1 shows the uploading toast even when
     * offline. Only a post that passes that check can produce the slow-network toast.
     */
    public static boolean isInvalidPost(FeedPostBean feedPost) {
        boolean isSlowNetwork = !TaskManager.getInstance().isNetworkAvailable();
        boolean isServerId = feedPost == null || feedPost.getPost() == null || feedPost.getPost().getPostId() == -1;
        if (isServerId) {
            ToastUtils.show(RBApplication.getInstance(), R.string.uploading_please_wait, Toast.LENGTH_SHORT);
            return true;
        }

        if (isSlowNetwork) {
            ToastUtils.show(RBApplication.getInstance(), R.string.slow_network_check, Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    /**
     * Opens the self face page when the sender is the signed-in user, comparing the uid string
     * with the sender id turned into a string. Any other sender opens the register page for that
     * id. Nothing happens without a bound post or a top activity.
     */
    private void enterFaceRecognition() {
        if (feedPost == null) {
            return;
        }
        long senderId = feedPost.getSenderId();
        if (getTopActivity() != null) {
            if (UserManager.getInstance().getUid().equals(String.valueOf(senderId))) {
                RBActivityLauncherUtils.enterFaceSelfActivity(getTopActivity(), false, 0, 25);
            } else {
                RBActivityLauncherUtils.enterFaceRegisterActivity(getTopActivity(), String.valueOf(senderId), false, 25);
            }
        }
    }


    /**
     * Sends a shield command for the bound post. Nothing else in this controller changes; any
     * later list update comes from outside it.
     */
    private void shieldPost() {
        if (feedPost != null) {
            PostCommands.postShiled(feedPost.getPostId());
        }
    }

    /**
     * Filled once by the static initializer. o and v use them to build a fresh JoinPoint on each
     * call.
     */
    private static JoinPoint.StaticPart ajc_tjp_1 = null;
    private static JoinPoint.StaticPart ajc_tjp_2 = null;

    static {
        initJoinPoints();
    }

    /**
     * Records the method signatures reported to the aspect: handleLikeClicked(String mood, boolean
     * fromDynamic) for the like path and handleAddFriend(View v) for the follow path. The reported
     * names differ from the Java names v and o.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("FeedUserPostViewController.java", FeedUserPostViewController.class);
        ajc_tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleLikeClicked", "com.alibaba.android.luffy.biz.feedadapter.utils.FeedUserPostViewController", "java.lang.String:boolean", "mood:fromDynamic", "", "void"), 528);
        ajc_tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleAddFriend", "com.alibaba.android.luffy.biz.feedadapter.utils.FeedUserPostViewController", "android.view.View", "v", "", "void"), 576);
    }

    // 加好友的切面入口，注解按方法名 "o" 反射读取
    @Tracked(event = "Follow")
    private void o(View v) {
        // The Tracked annotation is read by reflection only on the first call and then cached in
        // ajc_anno_2. Any Throwable, including a checked one from getDeclaredMethod or the aspect,
        // leaves through rethrowUnchecked unchanged.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc_tjp_2, this, this, v);
            UserInfoAspect userInfoAspect = UserInfoAspect.aspectOf();
            Object[] closureArgs = new Object[]{this, v, joinPoint};
            ProceedingJoinPoint linkClosureAndJoinPoint = new ViewClickClosure(closureArgs).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc_anno_2;
            if (annotation == null) {
                annotation = FeedUserPostViewController.class.getDeclaredMethod("o", View.class).getAnnotation(Tracked.class);
                ajc_anno_2 = annotation;
            }
            userInfoAspect.checkUserInfoComplemented(linkClosureAndJoinPoint, (Tracked) annotation);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Static, so it reaches the controller's state through the argument. ClickThrottle drops rapid
     * repeat taps on the same view id. For a friend it looks up the IM id asynchronously and then
     * opens chat; getTopActivity is read again inside that callback. A sender who is already
     * followed gets no action. Otherwise the sender is followed and the tap is tracked.
     */
    static final void doAddFriend(FeedUserPostViewController feedUserPostViewController, View v, JoinPoint jp) {
        if (!ClickThrottle.getInstance().canClick(v.getId())) {
            return;
        }
        if (isInvalidPost(feedUserPostViewController.feedPost)) {
            return;
        }
        if (feedUserPostViewController.feedPost.isFriend()) {
            if (feedUserPostViewController.getTopActivity() != null) {
                UserManager.getInstance().getIMPaasIdByUid(feedUserPostViewController.feedPost.getSenderId(), temp ->  RBActivityLauncherUtils.enterChattingActivity(feedUserPostViewController.getTopActivity(), Long.toString(feedUserPostViewController.feedPost.getSenderId()),temp));
            }
            return;
        }
        if (feedUserPostViewController.feedPost.isFollow()) {
            return;
        }
        UserCommands.follow(feedUserPostViewController.feedPost.getSenderId());
        if (feedUserPostViewController.getTopActivity() != null) {
            AnalyticsTracker.onEvent(feedUserPostViewController.getTopActivity(), "homepage_addfriend", null);
        }
        AnalyticsTracker.onUTPageClick("Page_LANHome", "add_friend");
    }

    /**
     * The decision order: an official sender hides the button; so does your own post or
     * friendButtonOpt set to true. For others, a friend shows state (1, 2) only when getPostFrom()
     * is 8, a just-followed sender shows (1, 1), other followed senders hide the button, and a
     * sender with no relation shows (1, 0).
     */
    private void updateFriendButton(boolean friendButtonOpt) {
        if (UserIdentityUtils.isOfficialUserId(feedPost.getSenderId())) {
            setFriendButtonVisibility(View.GONE);
            return;
        }

        if (feedPost.getSenderId() != UserManager.getInstance().getLongUid() && !friendButtonOpt) {
            //好友
            if (feedPost.isFriend()) {

                if (feedPost.getPostFrom() == 8) {
                    addFriendButton.updateButtonState(1, 2);
                    setFriendButtonVisibility(View.VISIBLE);
                } else {
                    setFriendButtonVisibility(View.GONE);
                }

            } else if (feedPost.isFollow()) {//关注了，只显示关注按钮
                if (feedPost.isJustFollow()) {
                    setFriendButtonVisibility(View.VISIBLE);
                    addFriendButton.updateButtonState(1, 1);
                } else {
                    setFriendButtonVisibility(View.GONE);
                }
                return;
            } else {//没关注，也不是好友关系，显示加好友按钮

                setFriendButtonVisibility(View.VISIBLE);
                addFriendButton.updateButtonState(1, 0);
            }

        } else {
            //自己的帖子或不展示加好友时不显示
            setFriendButtonVisibility(View.GONE);
        }

    }

    /**
     * feedPost must not be null, since getPost is called on it. It is stored before anything is
     * bound, because updateOtherInfo does nothing unless the argument's post id matches
     * this.feedPost. Scores are bound with animation here, while later refreshes go through
     * refreshScores without it.
     */
    public void setUserInfo(final FeedPostBean feedPost, boolean noAddFriend) {
        this.feedPost = feedPost;
        friendFlag = noAddFriend;

        PostModel post = feedPost.getPost();
        if (post != null) {
            String senderAvatar = post.getSenderAvatar();
            loadAvatar(senderAvatar);
            bindUserName(post.getSenderName());
        }
        updateOtherInfo(feedPost);
        postContentView.setContent(feedPost);
        bindScores(feedPost, true);
        bindComments(feedPost);
        updateFriendButton(noAddFriend);
        showTipText(feedPost);
    }

    /**
     * Looks for the signed-in user's score in the list. If it is missing (index -1) or at index 3
     * or beyond, the model is updated and the strip redrawn at once. Example: at index 1, it is
     * first removed from the model, then slot 1 is animated away, and the strip is refreshed when
     * the animation ends. removeScore(-1) still decrements the total and sends the cancel.
     */
    private void cancelScore() {
        CommentAndScoreModel commentAndScore = feedPost.getCommentAndScore();
        if (commentAndScore == null) {
            return;
        }
        List<PostScoreModel> scores = commentAndScore.getScores();
        if (scores == null) {
            return;
        }
        long myUid = UserManager.getInstance().getLongUid();
        int myScoreIndex = -1;
        for (int i = 0; i < scores.size(); i++) {
            PostScoreModel score = scores.get(i);
            if (score.getSenderId() == myUid) {
                myScoreIndex = i;
                break;
            }
        }
        if (myScoreIndex >= 3 || myScoreIndex < 0) {// 得分不在展示的得分列表中
            removeScore(myScoreIndex);
            refreshScores(feedPost);
            bindLikeIcon(null);
            return;
        }

        if (liking) {
            return;
        }
        liking = true;
        removeScore(myScoreIndex);
        scoreView.deleteScore(myScoreIndex, () -> {
            refreshScores(feedPost);
            liking = false;
        });
    }

    /**
     * Only an index inside the list is removed, but the flags, the total and the server call
     * always apply. The current mood is saved in previousMood before it is cleared. The live score
     * is decremented, and the cancel command is sent last.
     */
    private void removeScore(int myScoreIndex) {
        if (feedPost == null) {
            return;
        }

        CommentAndScoreModel commentAndScore = feedPost.getCommentAndScore();
        if (commentAndScore == null) {
            return;
        }
        List<PostScoreModel> scoreModels = commentAndScore.getScores();
        if (scoreModels != null && myScoreIndex < scoreModels.size() && myScoreIndex >= 0) {
            scoreModels.remove(myScoreIndex);
        }

        feedPost.setScored(false);
        feedPost.setPreviousMood(feedPost.getMood());
        feedPost.setMood(null);
        commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() - 1);
        updateLiveScore(feedPost, false);
        PostCommands.postCancelScore(feedPost.getPostId());
    }

    private TextView noLikeGuideView;
    private TextView scoreGuideView;
    /**
     * Hides the guide, then fires the dismiss callback given to showNoLikeGuide. The callback is
     * cleared after it runs, so running this task again, by timer or by hand, cannot fire it
     * twice.
     */
    private Runnable noLikeGuideHideTask = new Runnable() {
        @Override
        public void run() {
            if (noLikeGuideView == null) {
                return;
            }
            noLikeGuideView.setVisibility(View.GONE);
            if (noLikeGuideDismissTask != null) {
                noLikeGuideDismissTask.run();
                noLikeGuideDismissTask = null;
            }
        }
    };

    private Runnable noLikeGuideDismissTask;

    /**
     * The scroll listener is detached before hiding. Otherwise a later scroll could still schedule
     * a delayed hide and fire the callback after this call.
     */
    public void hideNoLikeGuide() {
        if (noLikeGuideView != null && noLikeGuideView.getVisibility() == View.VISIBLE) {
            if (scrollChangedListener != null) {
                noLikeGuideView.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
                scrollChangedListener = null;
            }
            noLikeGuideHideTask.run();
        }
    }

    /**
     * Does nothing if the guide view is missing or already visible. The hide timer does not start
     * on show. It starts only once a scroll puts the guide's screen y strictly between the bounds.
     * Example: with bounds 200 and 1200, y = 600 starts a 5000 ms hide, while y = 1200 does not.
     */
    public void showNoLikeGuide(int lowerBoundary, int upperBoundary, Runnable onDismissListener) {
        if (noLikeGuideView == null || noLikeGuideView.getVisibility() == View.VISIBLE) {
            return;
        }

        noLikeGuideDismissTask = onDismissListener;
        noLikeGuideView.setVisibility(View.VISIBLE);

        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int[] location = new int[2];
                noLikeGuideView.getLocationOnScreen(location);

                if (location[1] < upperBoundary && location[1] > lowerBoundary) {
                    noLikeGuideView.getViewTreeObserver().removeOnScrollChangedListener(this);
                    scrollChangedListener = null;
                    noLikeGuideView.postDelayed(noLikeGuideHideTask, 5000l);
                }
            }
        };
        noLikeGuideView.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    public boolean isNoLikeGuideShow() {
        if (noLikeGuideView == null) {
            return false;
        }
        return noLikeGuideView.getVisibility() == View.VISIBLE;
    }

    /**
     * Tip type "a" with a non-empty place name gives the fence tip, and "s" gives the hot tip; any
     * other type leaves the text empty and hides the view. When a tip shows, the bean's tip type
     * is cleared so that rebinding the same bean does not show it again. The alpha is reset
     * because FenceTipHider fades the view to 0.
     */
    private void showTipText(FeedPostBean feedPost) {
        String tipType = feedPost.getTipType();
        if (TextUtils.isEmpty(tipType)) {
            tipText.setVisibility(View.GONE);
        } else {
            String fenceTip = "";
            Context context = RBApplication.getInstance();

            if ("a".equals(tipType)) {
                // For type "a" the post is assumed to have a PostModel; getPost() is not
                // null-checked here.
                String aoiName = feedPost.getPost().getAoiName();
                if (!TextUtils.isEmpty(aoiName)) {
                    fenceTip = context.getString(R.string.feed_fence_tips, aoiName);
                }
            } else if ("s".equals(tipType)) {
                fenceTip = context.getString(R.string.feed_hot_tips);
            }

            if (TextUtils.isEmpty(fenceTip)) {
                tipText.setVisibility(View.GONE);
            } else {
                feedPost.setTipType("");
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(fenceTip);
                tipText.removeCallbacks(tipHideTask);
                tipText.setAlpha(1);
                tipText.postDelayed(tipHideTask, 5000);
            }
        }
    }

    /**
     * While the flag is true, the pending hide is cancelled, and FenceTipHider also returns early
     * if it still runs. When the flag goes back to false, a visible tip gets a new 5000 ms hide.
     */
    public void onFenceTipStateChanged(boolean isEnable) {
        fenceTipDisabled = isEnable;
        if (isEnable) {
            tipText.removeCallbacks(tipHideTask);
        } else {
            if (tipText.getVisibility() == View.VISIBLE) {
                tipText.postDelayed(tipHideTask, 5000);
            }
        }
    }

    private boolean fenceTipDisabled;


    /**
     * Fades the tip to transparent and sets it GONE only when the fade ends. It stays put while
     * fenceTipDisabled is set.
     */
    private class FenceTipHider implements Runnable {
        @Override
        public void run() {
            if (tipText == null || fenceTipDisabled) {
                return;
            }
            tipText.animate().alpha(0).withEndAction(() -> tipText.setVisibility(View.GONE)).start();
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindPostSource(FeedPostBean feedPost) {
        if (feedPost == null) {
            postFromText.setVisibility(View.GONE);
            liveIcon.setVisibility(View.GONE);
            return;
        }
        if (feedPost.isLive()) {//直播的feed，加直播的标签
            postFromText.setVisibility(View.GONE);
            liveIcon.setVisibility(View.VISIBLE);
        } else {
            postFromText.setVisibility(View.VISIBLE);
            liveIcon.setVisibility(View.GONE);

            updateFriendButton(friendFlag);
            if (TextUtils.isEmpty(feedPost.getPostFromText())) {
                postFromText.setVisibility(View.GONE);
                return;
            } else {
                postFromText.setVisibility(View.VISIBLE);
            }

            postFromText.setText("·" + feedPost.getPostFromText());
        }
    }

    /**
     * Returns whatever activity is on top of ActivityStack, which may not be the one that hosts
     * this item, or null. Every caller checks for null first.
     */
    private Activity getTopActivity() {
        return ActivityStack.getInstance().getTopActivity();
    }

    /**
     * Only live posts that have live details change. The score count moves by one up or down. The
     * new data goes straight to liveModeLayout when it exists; otherwise a FeedPostEntry is posted
     * on the default EventBus.
     */
    private void updateLiveScore(FeedPostBean feedPostBean, boolean liked) {
        if (feedPostBean.isLive() && feedPostBean.getLivePostDetail() != null) {
            FeedLivePostDetailModel livePostDetail = feedPostBean.getLivePostDetail();
            if (liked) {
                livePostDetail.setScoreCount(livePostDetail.getScoreCount() + 1);
            } else {
                livePostDetail.setScoreCount(livePostDetail.getScoreCount() - 1);
            }

            if (liveModeLayout != null) {
                liveModeLayout.setLiveData(livePostDetail);
            } else {
                FeedPostEntry entry = new FeedPostEntry(feedPostBean);
                EventBus.getDefault().post(entry);
            }
        }
    }

    /**
     * Needs a bound live post with live details. The contact text joins the post's city and place
     * name through StringUtils.
     */
    private void enterLiveFeed() {
        if (feedPost != null && feedPost.isLive()) {
            FeedLivePostDetailModel livePostDetailModel = feedPost.getLivePostDetail();
            String contactText = StringUtils.combineCityAndAoiName(feedPost.getPost().getCity(), feedPost.getPost().getAoiName());
            if (livePostDetailModel != null) {
                RBActivityLauncherUtils.enterLiveFeedActivity(feedPost.getSenderId(), livePostDetailModel.getLiveId(), contactText, null);
            }
        }
    }

    /**
     * Needs a top activity, a post with a PostModel and an AOI id that AMapManager accepts. With
     * an empty POI name it opens the AOI feed; otherwise it opens the POI feed with the POI id and
     * name.
     */
    private void enterAoiFeed() {
        Activity activity = getTopActivity();
        if (activity == null) {
            return;
        }

        if (feedPost == null || feedPost.getPost() == null) {
            return;
        }

        if (!AMapManager.isValidAoiID(feedPost.getPost().getAoiId()) ) {
            return;
        }
        PostModel post = feedPost.getPost();
        if (TextUtils.isEmpty(post.getPoiName())) {
            RBActivityLauncherUtils.enterAoiFeed(activity, post.getAoiId(), post.getAoiNameExt(), post.getCity(), false);
        } else {
            RBActivityLauncherUtils.enterPoiFeed(activity, post.getAoiId(), post.getAoiNameExt(), post.getCity(), post.getPoiId(), post.getPoiName(), false);
        }

    }

    /**
     * The bottom comment button (vifbo_comment_zone) reports mode 2 to the feed callback. Any
     * other source reports mode 1, with its own tracking event. That includes the comment zone
     * under the post and each preview comment, through its lambda.
     */
    private void handleCommentClick(View clickTarget) {

        if (isInvalidPost(feedPost)) {
            return;
        }

        if (clickTarget.getId() == R.id.vifbo_comment_zone) {
            if (feedActionCallBack != null) {
                feedActionCallBack.onCommentClicked(feedPost.getPostId(), 2, null, "");
            }
            if (getTopActivity() != null) {
                AnalyticsTracker.onEvent(getTopActivity(), "homepage_comment", null);
            }

            AnalyticsTracker.onUTPageClick("Page_LANHome", "click_comment");
        } else {
            if (feedActionCallBack != null) {
                feedActionCallBack.onCommentClicked(feedPost.getPostId(), 1, null, "");
            }
            if (getTopActivity() != null) {
                AnalyticsTracker.onEvent(getTopActivity(), "homepage_commentlist", null);
            }

            AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_commentlist");
        }

    }

    /**
     * Keeps its own reference to the avatar view it was created for. Only onFailure acts: it puts
     * the default contact avatar in place.
     */
    private class AvatarLoadListener implements ControllerListener {
        private final SimpleDraweeView avatarView;

        public AvatarLoadListener(SimpleDraweeView iconView) {
            this.avatarView = iconView;
        }

        @Override
        public void onSubmit(String id, Object callerContext) {

        }

        @Override
        public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {

        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {

        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            avatarView.setImageResource(R.drawable.ico_contact_avatar);
        }

        @Override
        public void onRelease(String id) {

        }
    }

    private PictureFaceView pictureFaceView;

    /**
     * When set, doLikeClick hands the chosen mood to this listener instead of calling addScore.
     * addScore is public so the receiver can apply the score.
     */
    public interface ScoreClickListener {
        void onScoreClick(String score);
    }

    public interface ShareClickListener {
        void onShareClick();
    }

    /**
     * Only reports the tap, with the post id, to the feed callback after the post passes
     * isInvalidPost. No score is changed here.
     */
    private void handleScoreClick() {

        if (isInvalidPost(feedPost)) {
            return;
        }

        if (feedActionCallBack != null) {
            feedActionCallBack.onScoreClicked(feedPost.getPostId());
        }
    }

    private void onContentClick(View contentView) {
        if (contentClickListener != null) {
            contentClickListener.onClick(contentView);
        }
    }

    /**
     * Lazily filled caches for the Tracked annotations of o and v, so the reflective lookup runs
     * once per method for the whole class.
     */
    private static Annotation ajc_anno_2;
    private static Annotation ajc_anno_1;

    // 点赞的切面入口，注解按方法名 "v" 反射读取
    @Tracked(event = "Like")
    private void v(String mood, boolean fromDynamic) {
        // fromDynamic is boxed through Conversions.booleanObject so it fits the Object arguments
        // of the join point and the closure. As in o, the annotation is cached after the first
        // reflective read, and every Throwable is rethrown unchanged.
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc_tjp_1, this, this, mood, Conversions.booleanObject(fromDynamic));
            UserInfoAspect userInfoAspect = UserInfoAspect.aspectOf();
            Object[] closureArgs = new Object[]{this, mood, Conversions.booleanObject(fromDynamic), joinPoint};
            ProceedingJoinPoint linkClosureAndJoinPoint = new LikeClickClosure(closureArgs).linkClosureAndJoinPoint(69648);
            Annotation annotation = ajc_anno_1;
            if (annotation == null) {
                annotation = FeedUserPostViewController.class.getDeclaredMethod("v", String.class, Boolean.TYPE).getAnnotation(Tracked.class);
                ajc_anno_1 = annotation;
            }
            userInfoAspect.checkUserInfoComplemented(linkClosureAndJoinPoint, (Tracked) annotation);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * A plain icon tap (fromDynamic false) on a scored post cancels the score. Otherwise a
     * non-empty mood that differs from the current one adds or changes a score. Example: an
     * unscored post tapped with "1" and a null mood calls addScore("1"). Picking the same mood
     * again through the dynamic path does nothing.
     */
    static final void doLikeClick(FeedUserPostViewController feedUserPostViewController, String mood, boolean fromDynamic, JoinPoint jp) {
        if (isInvalidPost(feedUserPostViewController.feedPost)) {
            LogUtils.w(TAG, "handleLikeClicked isInvalidPost");
            return;
        }

        if (feedUserPostViewController.liking) {
            return;
        }

        if (!fromDynamic && feedUserPostViewController.feedPost.isScored()) {
            feedUserPostViewController.cancelScore();
            if (feedUserPostViewController.getTopActivity() != null) {
                AnalyticsTracker.onEvent(feedUserPostViewController.getTopActivity(), "homepage_cancellike", null);
            }

            AnalyticsTracker.onUTPageClick("Page_LANHome", "cancel_like");

        } else if (!TextUtils.isEmpty(mood) && !mood.equals(feedUserPostViewController.feedPost.getMood())) {
            ScoreClickListener scoreClickListener = feedUserPostViewController.scoreClickListener;
            if (scoreClickListener != null) {
                scoreClickListener.onScoreClick(mood);
            } else {
                feedUserPostViewController.addScore(mood);
            }


            if (feedUserPostViewController.getTopActivity() != null) {
                AnalyticsTracker.onEvent(feedUserPostViewController.getTopActivity(), "homepage_like", null);
            }

            AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_like");
        }

    }

    /**
     * mood must not be null when the post is already scored, because mood.equals is called. A
     * scored post with a new mood only swaps the mood and the icon; the list and the total stay
     * the same. An unscored post gets the user's score inserted at index 0 and the total raised by
     * one, for example from 4 to 5. Both paths send postScore.
     */
    public void addScore(String mood) {

        if (feedPost.isScored() && mood.equals(feedPost.getMood())) {
            return;
        }

        if (isInvalidPost(feedPost)) {
            return;
        }

        if (liking) {
            return;
        }
        liking = true;
        if (feedPost.isScored()) {
            feedPost.setPreviousMood(feedPost.getMood());
            feedPost.setMood(mood);
            bindLikeIcon(feedPost.getMood());
            liking = false;
        } else {
            PostScoreModel myFeedPostScore = FeedPostHelper.createMySelfPostScore(mood);

            CommentAndScoreModel commentAndScore = feedPost.getCommentAndScore();
            if (commentAndScore == null) {
                commentAndScore = new CommentAndScoreModel();
                feedPost.setCommentAndScore(commentAndScore);
            }

            if (commentAndScore.getScores() == null) {
                commentAndScore.setScores(new ArrayList<>());
            }

            commentAndScore.getScores().add(0, myFeedPostScore);
            feedPost.setScored(true);
            // "0" is stored when there was no earlier mood. onCancelScoreSucceeded reads that
            // marker to mean the post was unscored before.
            feedPost.setPreviousMood(TextUtils.isEmpty(feedPost.getMood()) ? "0" : feedPost.getMood());
            feedPost.setMood(mood);

            commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() + 1);
            updateLiveScore(feedPost, true);

            scoreView.addScore(myFeedPostScore, () -> {
                refreshScores(feedPost);
                liking = false;
            });
        }

        PostCommands.postScore(feedPost.getPostId(), mood);
    }

    /**
     * Scores chosen through the like icon's single-click path always pass fromDynamic true.
     * doLikeClick therefore never cancels from here; it only adds or changes a score.
     */
    private LikeImageView.SingleClickListener likeSingleClickListener = (mood) -> {
        v(mood, true);

    };

    /**
     * While an animation runs it retries every 200 ms. A result for another post id is ignored. A
     * previous mood of "0" makes the post unscored; otherwise the previous mood comes back. When
     * the post ends up unscored, the live count and the total drop by one, the first score from
     * the signed-in user is removed, and the strip is redrawn.
     */
    private void onCancelScoreSucceeded(FeedPostBean feedPostBean) {
        if (liking) {
            likeIconView.postDelayed(() -> {
                onCancelScoreSucceeded(feedPostBean);
            }, 200);
            return;
        }

        if (feedPost.getPostId() != feedPostBean.getPostId()) {
            return;
        }

        if ("0".equals(feedPost.getPreviousMood())) {
            feedPost.setScored(false);
            feedPost.setMood(null);
        } else {
            feedPost.setMood(feedPost.getPreviousMood());
        }
        feedPost.setPreviousMood(null);
        if (!feedPost.isScored()) {
            updateLiveScore(feedPost, false);
            CommentAndScoreModel commentAndScore = feedPost.getCommentAndScore();
            if (commentAndScore != null) {
                commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() - 1);
                if (commentAndScore.getScores() != null) {
                    for (int scoreIndex = 0; scoreIndex < commentAndScore.getScores().size(); scoreIndex++) {
                        PostScoreModel score = commentAndScore.getScores().get(scoreIndex);
                        long senderId = score.getSenderId();
                        long myUid = UserManager.getInstance().getLongUid();
                        if (senderId == myUid) {
                            commentAndScore.getScores().remove(scoreIndex);
                            break;
                        }
                    }
                }
                likeCountText.setText(String.valueOf(commentAndScore.getScoreTotal()));
            }
            refreshScores(feedPost);
        }
        bindLikeIcon(feedPost.getMood());
    }

    /**
     * Waits, like the cancel path, until liking clears, and ignores other post ids. It marks the
     * post scored, takes the mood from previousMood, raises the live count and the total by one,
     * and inserts a score from the signed-in user at the front before redrawing.
     */
    private void onScoreSucceeded(FeedPostBean feedPostBean) {
        if (liking) {
            likeIconView.postDelayed(() -> onScoreSucceeded(feedPostBean), 200);
            return;
        }

        if (feedPost.getPostId() != feedPostBean.getPostId()) {
            return;
        }

        feedPost.setScored(true);
        feedPost.setMood(feedPost.getPreviousMood());
        feedPost.setPreviousMood(null);

        updateLiveScore(feedPost, true);
        CommentAndScoreModel commentAndScore = feedPost.getCommentAndScore();
        if (commentAndScore != null) {
            commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() + 1);
            PostScoreModel postScore = FeedPostHelper.createMySelfPostScore(feedPost.getPreviousMood());
            if (commentAndScore.getScores() == null) {
                commentAndScore.setScores(new ArrayList<>());
            }
            commentAndScore.getScores().add(0, postScore);
        }

        refreshScores(feedPost);
    }

    /**
     * Does nothing unless enableNoPaddingWhenFirst was called. Position 0 gets a top margin of 0,
     * and every other position gets userInfoMarginTop. setLayoutParams is called only when the
     * margin really changes, so it avoids an extra layout pass on each bind.
     */
    public void setPosition(int position) {
        if (!showNoPaddingWhenFirst) {
            return;
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) userInfoZone.getLayoutParams();
        int marginTop = layoutParams.topMargin;

        if (position == 0) {
            if (marginTop != 0) {
                layoutParams.topMargin = 0;
                userInfoZone.setLayoutParams(layoutParams);
            }
        } else {
            if (marginTop != userInfoMarginTop) {
                layoutParams.topMargin = userInfoMarginTop;
                userInfoZone.setLayoutParams(layoutParams);
            }
        }
    }

    public void setShowAoi(boolean showAoi) {
        this.showAoi = showAoi;
    }

    /**
     * Shows the score guide and arms the like icon's guide only for the first expansion. Both
     * views are null-checked.
     */
    public void resetScoreGuideState(boolean firstExpand) {
        if (scoreGuideView != null) {
            scoreGuideView.setVisibility(firstExpand ? View.VISIBLE : View.GONE);
        }
        if (likeIconView != null) {
            likeIconView.resetNeedShowScoreGuide(firstExpand);
        }
    }

    public void enableNoPaddingWhenFirst() {
        showNoPaddingWhenFirst = true;
    }

    public void setContentClickListener(View.OnClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }

    public void setFeedActionCallBack(FeedListener callBack) {
        feedActionCallBack = callBack;
    }

    /**
     * The container reaches the like icon only when both are non-null. Passing null leaves the
     * icon with whatever container it had.
     */
    public void setDynamicLikeContainer(DynamicLikeHost dynamicLikeContainer) {
        this.dynamicLikeContainer = dynamicLikeContainer;
        if (dynamicLikeContainer != null && likeIconView != null) {
            likeIconView.setContainer(dynamicLikeContainer);
        }
    }


    public void setOnShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    public void setFaceLight(boolean lightWhenShowFace) {
        postContentView.setFaceLight(lightWhenShowFace);
    }

    public void setPictureFaceView(PictureFaceView pictureFaceView) {
        this.pictureFaceView = pictureFaceView;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setIgnoreUserPostEnable(boolean ignoreUserPostEnable) {
        this.ignoreUserPostEnable = ignoreUserPostEnable;
    }

    public void setScoreClickCallback(ScoreClickListener callback) {
        this.scoreClickListener = callback;
    }

    /**
     * Applies only to the post that is bound now. A count of 0 is shown as 1; for example 0 shows
     * "1" and 3 shows "3". Checked-in wins over marked. Each of the three states sets the icon,
     * both text colors and the status text, so a recycled view keeps no earlier style.
     */
    public void updateMarkedView(long postId, boolean checkedIn, boolean marked, int markedCount) {
        if (feedPost == null) {
            return;
        }
        if (feedPost.getPostId() != postId) {
            return;
        }
        if (markedCount == 0) {
            aoiMarkCountText.setText(String.valueOf(markedCount + 1));
        } else {
            aoiMarkCountText.setText(String.valueOf(markedCount));
        }

        if (checkedIn) {
            aoiMarkIcon.setImageResource(R.drawable.ico_has_been_to);
            aoiMarkCountText.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.text_invalid_color));
            aoiMarkStatusText.setText(R.string.has_been_to_text);
            aoiMarkStatusText.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.text_invalid_color));

        } else if (marked) {
            aoiMarkIcon.setImageResource(R.drawable.ico_marked_place);
            aoiMarkCountText.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.common_button_color));
            aoiMarkStatusText.setText(R.string.mark_place_text);

            aoiMarkStatusText.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.common_text_color));
        } else {
            aoiMarkIcon.setImageResource(R.drawable.ico_mark_place_with_count);
            aoiMarkCountText.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.common_text_color));
            aoiMarkStatusText.setText(R.string.mark_place_text);
            aoiMarkStatusText.setTextColor(RBApplication.getInstance().getResources().getColor(R.color.common_text_color));
        }
    }

    public void setLiveData(FeedLivePostDetailModel livePostDetail) {
        liveModeLayout.setLiveData(livePostDetail);
    }

    /**
     * The flag is stored as well, because updateOtherInfo passes it to the place name view again
     * each time the place text is set.
     */
    public void setAnimationPlayable(boolean canPlay) {
        animationPlayable = canPlay;
        this.postContentView.setAnimationPlayable(canPlay);
        aoiNameView.updateAnimation(animationPlayable);
    }

    public void setFrom(String from) {
        fromSource = from;
    }

    /**
     * Redraws only the subscribe icon from the bound post's isFollowAoi. It needs both the view
     * and a bound post.
     */
    public void resetAoiSubscribeStatus() {

        if (aoiSubscribeView != null && feedPost != null) {
            aoiSubscribeView.setImageResource(feedPost.isFollowAoi() ? R.drawable.icon_feed_aoi_subscribe : R.drawable.icon_feed_aoi_unsubscribe);
        }
    }

    /**
     * Runs only for the post already bound: a null on either side or a different post id returns
     * early. The place text prefers the post's formatted address. Otherwise it is built from
     * country, city, AOI and POI names for foreign posts, or from city, AOI and POI names for
     * others. The place and mark views hide when showAoi is false, the text is empty or the sender
     * is official.
     */
    public void updateOtherInfo(final FeedPostBean feedPost) {
        if (this.feedPost == null) {
            return;
        }
        if (feedPost == null) {
            return;
        }
        if (feedPost.getPostId() != this.feedPost.getPostId()) {
            return;
        }

        onlyFriendIcon.setVisibility(View.GONE);
        String placeText = emptyString;
        String city = emptyString;
        String aoiName = emptyString;
        String countryName = emptyString;
        String aoiImage = emptyString;
        String poiTypeUrl = emptyString;
        boolean isForeignPost = false;
        long postTime = 0l;

        String poiName = emptyString;
        boolean isOfficialUser = false;

        if (feedPost != null && feedPost.getPost() != null) {
            PostModel post = feedPost.getPost();
            postTime = post.getGmtCreate();
            aoiName = post.getAoiNameExt();
            city = post.getCity();
            countryName = post.getCountry();
            placeText = post.getFormattedAddress();
            isForeignPost = countryName != null && !countryName.equals(countryChina);
            poiName = post.getPoiName();
            isOfficialUser = UserIdentityUtils.isOfficialUserId(feedPost.getSenderId());

            bindPostSource(feedPost);
            PostContentDetail postDetail = post.getPostDetail();
            if ("f".equals(post.getVisible())) {//该内容仅好友可见
                onlyFriendIcon.setVisibility(View.VISIBLE);
                onlyFriendIcon.setImageResource(R.drawable.icon_feed_only_friend_black);

            } else if ("m".equals(post.getVisible())) {
                onlyFriendIcon.setVisibility(View.VISIBLE);
                onlyFriendIcon.setImageResource(R.drawable.icon_feed_only_myself_black);
            } else {
                onlyFriendIcon.setVisibility(View.GONE);
            }

            if (postDetail != null) {
                aoiImage = postDetail.getAoiImage();
                poiTypeUrl = postDetail.getTypeImage();
            }
            if (TextUtils.isEmpty(aoiImage)) {
                aoiMapView.setImageResource(R.drawable.aoi_bg_default);
                aoiMapView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                String mapUrl = OssImageUrlBuilder.getCropUrl(aoiImage, 0, 320, 800, 135, true);
                FrescoUtils.setUrlToDraweeAsync(aoiMapView, mapUrl);
            }
            if (TextUtils.isEmpty(poiTypeUrl)) {
                aoiTypeIconView.setImageResource(R.drawable.poi_type_default);
            } else {
                FrescoUtils.setUrlToDraweeAsync(aoiTypeIconView, poiTypeUrl);
            }

            boolean isCare = feedPost.isCare();
            avatarWidgetView.setVisibility(isCare ? View.VISIBLE : View.GONE);
            String showTime = feedPost.getShowTime();
            // The formatted time is computed once from gmtCreate and cached on the bean, so later
            // binds of the same bean reuse that text.
            if (TextUtils.isEmpty(showTime)) {
                showTime = TimeFormatUtils.getTimeText(postTime);
                feedPost.setShowTime(showTime);
            }
            // Official senders show no time at all.
            postTimeText.setText(isOfficialUser ? emptyString : showTime);
        }
        if (TextUtils.isEmpty(placeText)) {
            if (isForeignPost) {
                placeText = StringUtils.combineCountryCityAoiPoiName(countryName, city, aoiName, poiName);
            } else {
                placeText = StringUtils.combineCityAoiPoiName(city, aoiName, poiName);
            }
        }
        if (!showAoi || TextUtils.isEmpty(placeText) || isOfficialUser) {
            aoiGroup.setVisibility(View.GONE);
            // 不展示AOI信息时，标记模块也一并隐藏
            aoiMarkLayout.setVisibility(View.GONE);

        } else {
            aoiNameView.setText(placeText);
            aoiNameView.updateAnimation(animationPlayable);
            aoiGroup.setVisibility(View.VISIBLE);
            aoiMarkLayout.setVisibility(View.VISIBLE);
            aoiNameView.setFocusable(true);
            aoiSubscribeView.setImageResource(this.feedPost.isFollowAoi() ? R.drawable.icon_feed_aoi_subscribe : R.drawable.icon_feed_aoi_unsubscribe);
            updateMarkedView(feedPost.getPostId(), feedPost.isCheckedin(), feedPost.isMarked(), feedPost.getMarkedUserCount());
        }
    }

    /**
     * A checked-in post or a post without a PostModel cannot be toggled. A marked post asks for
     * confirmation before it sends the cancel command. An unmarked one is marked at once. The
     * local model is not changed here; updateMarkedView is the method that redraws the mark views.
     */
    private void toggleAoiMark() {
        if (feedPost == null || feedPost.getPost() == null || feedPost.isCheckedin() || getTopActivity() == null) {
            return;
        }
        final String aoiId = feedPost.getPost().getAoiId();
        final String poiId = feedPost.getPost().getPoiId();
        final String postId = String.valueOf(feedPost.getPostId());

        if (feedPost.isMarked()) {
            AnalyticsTracker.onUTPageClick("Page_LANHome", "spot_unmark");
            Context context = getTopActivity();
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context);
            builder.setMessage(R.string.cancel_mark_poi_tips).setPositiveButton(R.string.sure, view -> {
                PoiMarkCommands.cancelMarkPoi(aoiId, poiId, postId);
            }).setNegativeButton(R.string.cancel, view -> {
            }).build().show();
        } else {
            AnalyticsTracker.onUTPageClick("Page_LANHome", "spot_mark");
            PoiMarkCommands.markPoi(aoiId, poiId, 0, postId);
        }
    }

    /**
     * Rebinds with the noAddFriend flag remembered from the last two-argument call.
     */
    public void setUserInfo(FeedPostBean feedPostBean) {
        setUserInfo(feedPostBean, friendFlag);
    }


    @Override
    public void onClick(View v) {
        // Routes clicks from every view that registered this controller. The place group is routed
        // only if the constructor got showAoi true, since only then does it get the listener.
        switch (v.getId()) {
            case R.id.fal_aoi_mark_with_count_layout: {
                toggleAoiMark();
            }
            break;
            case R.id.iflb_aoi_group: {
                enterAoiFeed();
            }
            break;
            case R.id.iflb_text_content: {
                onContentClick(v);
            }
            break;
            case R.id.iflb_feed_like_zone: {
                handleScoreClick();
            }
            break;

            case R.id.iflb_feed_comment_zone:
            case R.id.vifbo_comment_zone: {

                handleCommentClick(v);

            }
            break;
            case R.id.vifu_live_icon:
                enterLiveFeed();
                break;

            case R.id.vifbo_share_zone:
                shareFeed();
                break;
            case R.id.vifbo_like:
            case R.id.vifbo_like_zone:
                // A plain tap on the like icon always asks for mood "1" through the like path,
                // with fromDynamic false.
                v("1", false);
                break;
            case R.id.vifbo_more:
                showNewPostMenu();
                break;
            case R.id.vifu_addfriend:
                o(v);
                break;
            case R.id.vifu_avatar: {
                enterUserHome();
            }
            break;
            case R.id.vifu_username: {
                enterUserHome();
            }
            break;
            default:
                break;
        }
    }

    public void updateFriendButtonStyle() {
        updateFriendButton(friendFlag);
    }

    /**
     * Because of erasure, the cast to T checks nothing at runtime, so the original Throwable is
     * thrown unchanged and without a throws clause. The RuntimeException return type lets callers
     * write throw rethrowUnchecked(th) so the compiler sees the path end; the method never
     * actually returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
