/*
 * Shows one feed post's picture or video full screen over the feed, with its time, place, text,
 * like, comment and share actions, a deletion countdown and face detection. show() records the
 * tapped view's screen rectangle, then either inflates a zoomable picture view or moves the feed's
 * own video view into mediaContainer, and animates it from that rectangle to full size. Dragging
 * shrinks the media through the DragCloseLayout hooks; a dismissing drag animates it back to the
 * recorded rectangle, and animateHideThenExecute reverses the entry before restoreAfterHide
 * returns a video view to its feed parent. A PostDetailPresenter loads the post and sends like
 * requests, and its callbacks act only when the result's post id matches the current postBean. The
 * methods share the origin rectangle, currentChild, originParent and the animating, closing and
 * shown flags, and onFinishInflate must bind the views before show runs.
 */
package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.util.AoiUtils;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.FaceInfo;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.feedadapter.helper.FaceDetectManager;
import com.alibaba.android.luffy.biz.feedadapter.helper.FeedPostHelper;
import com.alibaba.android.luffy.biz.feedadapter.helper.TimeTextHelper;
import com.alibaba.android.luffy.biz.feedadapter.helper.WeatherHelper;
import com.alibaba.android.luffy.biz.home.feed.LimitTimeManager;
import com.alibaba.android.luffy.biz.home.feed.LimitTimeView;
import com.alibaba.android.luffy.biz.home.feed.event.FeedPostChangedEvent;
import com.alibaba.android.luffy.biz.home.message.model.UserFaceSearchBean;
import com.alibaba.android.luffy.biz.postdetail.presenter.PostDetailPresenter;
import com.alibaba.android.luffy.biz.postdetail.presenter.PostDetailView;
import com.alibaba.android.luffy.config.DegradeConfigManager;
import com.alibaba.android.luffy.share.ShareHelper;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.zoomable.ZoomableDraweeView;
import com.alibaba.android.luffy.widget.zoomable.GestureListener;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostCommentModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.android.rainbow_infrastructure.listener.DoubleClickListener;
import com.alibaba.rainbow.commonui.view.DragCloseLayout;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements LimitTimeView so LimitTimeManager can tick refreshLimitTime while the container is
 * visible. Implements DoubleClickListener so show can put this container in place of a video's own
 * tap listener while the video is full screen.
 */
public class FeedMediaContainer extends DragCloseLayout implements View.OnClickListener, LimitTimeView, DoubleClickListener {

    private String tag = "FeedMediaContainer";
    /**
     * The video's mute state captured in show; restoreAfterHide puts it back for "v" posts, which
     * are unmuted while full screen.
     */
    private boolean mute = true;
    /**
     * Base length in milliseconds of the scale animations. animateFraction scales it by the
     * distance covered, so going from 0.5 to 0 takes 150 ms.
     */
    public static final long animDuration = 300L;
    /**
     * Gap added under the video's mute control on top of the computed bottom inset, and the margin
     * restored on a video that goes back to the feed.
     */
    public static final int defaultBottomMargin = DisplayUtils.dp2px(15f);

    private ViewGroup mediaContainer;
    private View closeButton;
    private View menuButton;
    private View contentContainer;

    //发送者信息
    private TextView postTimeText;
    private View topActionZone;
    private TextView aoiText;
    //帖子内容
    private View contentView;
    /**
     * originX and originY are screen coordinates from getLocationOnScreen. They are the start of
     * the entry animation and the target of the return animation.
     */
    private int originY;
    private int originX;
    /**
     * The tapped view's size at show time; both animation directions interpolate between this size
     * and full size.
     */
    private int originWidth;
    private int originHeight;
    /**
     * Feed parent of a moved video view. The picture path sets it to null, and restoreAfterHide
     * uses that to tell the two modes apart.
     */
    private ViewGroup originParent;
    /**
     * Index of the video view in originParent before the snapshot is inserted at index 0.
     * Re-insertion uses this index plus one because the snapshot shifts every child down by one.
     */
    private int videoChildIndex;
    private MediaActionCallback mediaActionCallback;
    /**
     * True when the picture is proportionally taller than the feed view it came from. Only then
     * does scalingCurrentItem switch scale types as the size changes.
     */
    private boolean needsCenterCrop;
    /**
     * tallScaleType and wideScaleType are one-shot pending scale types. updateImageScale applies
     * one of them the first time the view's aspect passes the picture's aspect, then nulls it.
     */
    private ScalingUtils.ScaleType tallScaleType;
    private ScalingUtils.ScaleType wideScaleType;
    /**
     * Set while animateScale or animateFraction runs; it blocks dragging and the long-press menu.
     */
    private boolean animating;
    /**
     * The view being moved and resized: either the inflated picture preview or the video view
     * taken from the feed.
     */
    private View currentChild;
    /**
     * Set by show and cleared at the start of animateHideThenExecute, so a second hide call does
     * nothing.
     */
    private boolean shown;
    private View operateZone;
    private TextView likeCountText;
    private TextView commentCountText;
    private TextView countDownText;
    private LottieAnimationView likeAnim;
    private ImageView likeIcon;
    /**
     * True while the like Lottie animation plays. Tap and double-tap likes are ignored until it
     * ends or is cancelled.
     */
    private boolean likeAnimating;
    private ImageView commentIcon;
    private ImageView shareIcon;
    private View loadingView;
    /**
     * Whether the top and bottom action bars are slid into view. setBottomBarVisible flips it, and
     * getBottomActionsHeight counts the bar only when it is true.
     */
    private boolean bottomBarVisible = true;
    /**
     * When true, a tap on any view not handled by id toggles the bars. When false, such a tap asks
     * the callback to close.
     */
    private boolean bottomBarToggleEnabled = true;
    /**
     * Set from drag start until the drag's end animation finishes; while set, hide requests and
     * long presses are ignored.
     */
    private boolean closing;
    private FeedPostBean postBean;
    /**
     * The video's own tap listener, saved while this container replaces it and given back in
     * restoreAfterHide.
     */
    private DoubleClickListener savedClickListener;
    /**
     * When false, the next animateFraction runs in 16 ms and then sets it, so a non-animated show
     * jumps almost straight to full size.
     */
    private boolean animationPrimed;
    private boolean isPictureMode;
    private PictureFaceView faceView;
    /**
     * Face view size inside the feed item, restored in restoreAfterHide after resetLayoutParams
     * has stretched it to MATCH_PARENT.
     */
    private int faceOriginWidth;
    private int faceOriginHeight;
    private View faceDetectIcon;
    /**
     * Set once a detectFace2 request is issued and cleared when detection returns no faces. The
     * face icon listener uses it to choose between starting detection and toggling the face
     * rectangles.
     */
    private boolean faceDetecting2 = false;

    //内容
    private TextView lightAoiText;
    private LottieAnimationView lightAoiAnim;
    private PostTextLayout mTextChildView;
    private FrameLayout postStateLayout;
    private SimpleDraweeView postStateIcon;
    private TextView postStateText;
    private View lightAoiZone;

    /**
     * Whether the post reports at least one face. It decides whether the full-screen face icon
     * appears after entry and whether the feed item's icon reappears after exit.
     */
    private boolean hasFaces = false;

    /**
     * Distance the bars slide when hidden (the top bar moves twice as far). It also counts as bar
     * height in getBottomActionsHeight.
     */
    private static final int bottomBarOffset = DisplayUtils.dp2px(50f);
    /**
     * moodIconPadding and moodTextGap add to the measured mood text width, lightIconSize and
     * lightGap add to the lighthouse label width, and headSpace is a final gap. setContent sums
     * these to get the text indent.
     */
    public static final int moodIconPadding = DisplayUtils.dp2px(30f);
    public static final int moodTextGap = DisplayUtils.dp2px(8f);
    public static final int lightIconSize = DisplayUtils.dp2px(20f);
    public static final int lightGap = DisplayUtils.dp2px(2f);
    public static final int headSpace = DisplayUtils.dp2px(4f);
    /**
     * Receives the results of the post detail and like requests.
     */
    private final PostDetailView postDetailCallback = new PostDetailView() {
        @Override
        public void refreshComments(List<PostCommentModel> list) {

        }

        @Override
        public void addComments(List<PostCommentModel> list) {

        }

        @Override
        public void sendComment(String meg, long replyCommentId, boolean isCheck, String source, String tag) {

        }

        @Override
        public void likePost(FeedPostBean post, boolean success, String code, String msg) {
            // Drops results for another post, since postBean may have changed since the request
            // was sent.
            if(post == null || post.getPost() == null || postBean == null
                    || postBean.getPost() == null) {
                return;
            }
            if(post.getPost().getPostId() != postBean.getPost().getPostId()) {
                return;
            }
            // Any outcome other than success with code "200" undoes the optimistic like made in
            // toggleLike or onDoubleClick. Code "20010" shows a fixed message, otherwise a
            // non-empty server message is shown; with no code or no message there is no toast.
            if(!success || TextUtils.isEmpty(code) || !code.equals("200")) {
                unscorePost(post);
                if (!TextUtils.isEmpty(code)) {
                    if (code.equals("20010")) {
                        Toast.makeText(RBApplication.getInstance(), R.string.opreation_dinied_alert, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(RBApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else {
                // On success the changed bean is broadcast so other screens holding the same post
                // can update.
                EventBus.getDefault().post(new FeedPostChangedEvent(post));
            }
        }

        @Override
        public void deleteLike(FeedPostBean post, boolean success) {
            if(post == null || post.getPost() == null || postBean == null
                    || postBean.getPost() == null) {
                return;
            }
            if(post.getPost().getPostId() != postBean.getPost().getPostId()) {
                return;
            }
            // A failed unlike restores the like through scorePost, which also replays the like
            // animation.
            if(!success) {
                scorePost(post);
                Toast.makeText(RBApplication.getInstance(), R.string.no_network_error, 0).show();
                return;
            } else {
                EventBus.getDefault().post(new FeedPostChangedEvent(post));
            }
        }

        @Override
        public void showPostDetail(FeedPostBean postCommentAndScoreBean, String rc, String msg) {
            if(postCommentAndScoreBean == null) {
                Toast.makeText(RBApplication.getInstance(), R.string.no_network_error, Toast.LENGTH_SHORT).show();
                return;
            }
            // The fetched bean replaces the one passed to show, so counts and scored state come
            // from the server from here on.
            postBean = postCommentAndScoreBean;

            refreshPostViews();
        }

        @Override
        public void refreshList(List<PostScoreModel> postList) {

        }

        @Override
        public void loadMoreList(List<PostScoreModel> postList) {

        }

        @Override
        public void showLoading() {

        }

        @Override
        public void dismissLoad() {

        }
    };
    /**
     * Requests the post (in show) and like changes (in toggleLike and onDoubleClick). Results
     * arrive in postDetailCallback.
     */
    private final PostDetailPresenter postDetailPresenter = new PostDetailPresenter();
    private LayoutInflater inflater;

    public FeedMediaContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The presenter reports back through postDetailCallback, which checks results against the
        // current postBean.
        postDetailPresenter.setPostDetailView(postDetailCallback);
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every view lookup happens here. show, refreshPostViews and setBackgroundAlpha
        // dereference these fields without null checks, so they assume inflation has finished.
        mediaContainer = (ViewGroup) findViewById(R.id.feed_media_container);
        topActionZone = findViewById(R.id.feed_media_top_action);
        operateZone = findViewById(R.id.afd_operate_zone);
        operateZone.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black_alpha_50_color));
        closeButton = findViewById(R.id.feed_media_action_close);
        closeButton.setOnClickListener(this);
        menuButton = findViewById(R.id.feed_media_action_menu);
        menuButton.setOnClickListener(this);
        postTimeText = (TextView) findViewById(R.id.post_time);
        aoiText = (TextView) findViewById(R.id.post_aoi);
        aoiText.setOnClickListener(this);
        likeCountText = (TextView) findViewById(R.id.afd_like_count);
        likeCountText.setTextColor(Color.WHITE);
        commentCountText = (TextView) findViewById(R.id.afd_comment_count);
        contentContainer = findViewById(R.id.post_content_container);
        commentCountText.setTextColor(Color.WHITE);
        countDownText = (TextView) findViewById(R.id.post_count_down);
        findViewById(R.id.afd_share_zone).setOnClickListener(this);
        ((TextView)findViewById(R.id.afd_share_text)).setTextColor(Color.WHITE);
        findViewById(R.id.afd_like_zone).setOnClickListener(this);
        likeIcon = (ImageView) findViewById(R.id.afd_like);
        commentIcon = (ImageView) findViewById(R.id.afd_comment);
        commentIcon.setColorFilter(Color.WHITE);
        shareIcon = (ImageView) findViewById(R.id.afd_share);
        shareIcon.setColorFilter(Color.WHITE);
        findViewById(R.id.afd_comment_zone).setOnClickListener(this);
        loadingView = findViewById(R.id.feed_media_action_loading);
        likeAnim = (LottieAnimationView) findViewById(R.id.feed_anim_like);
        faceDetectIcon = findViewById(R.id.feed_face_detect_icon);
        bindContentViews();
        // Starts fully transparent: a clear backdrop and faded bars until the entry animation
        // raises alpha to 1.
        setBackgroundAlpha(0);
    }

    /**
     * Binds the post text, mood badge and lighthouse badge views. The text is set to unlimited
     * lines with its switcher hidden, so the whole post text shows full screen.
     */
    private void bindContentViews() {
        contentView = findViewById(R.id.post_content);
        mTextChildView = (PostTextLayout) findViewById(R.id.vifc_feed_text_content);
        mTextChildView.setTextColor(Color.WHITE);
        mTextChildView.setMaxLines(Integer.MAX_VALUE);
        mTextChildView.setSwitcherVisible(false);
        lightAoiAnim = (LottieAnimationView) findViewById(R.id.vifc_ligth_aoi_lottin);
        lightAoiText = (TextView) findViewById(R.id.vifc_light_aoi_text);
        lightAoiText.setTextColor(Color.WHITE);
        lightAoiZone = findViewById(R.id.vifc_aoi_light_zone);
        postStateLayout = (FrameLayout) findViewById(R.id.vifc_post_state);
        postStateText = (TextView) findViewById(R.id.vifc_post_state_text);
        postStateIcon = (SimpleDraweeView) findViewById(R.id.vifc_post_state_icon);
    }

    /**
     * Registers for countdown ticks only while visible; any other visibility unregisters, so a
     * hidden container is not refreshed.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(visibility == View.VISIBLE) {
            LimitTimeManager.getInstance().addLimitView(this);
        } else {
            LimitTimeManager.getInstance().removeLimitView(this);
        }
    }

    /**
     * Shows the time left before the post's cut-off time. A cut-off of zero or less means no
     * countdown. With 7,500,000 ms left (at least 3,600,000) the HH/mm pattern is used; with
     * 90,000 ms the mm/ss pattern; a past cut-off is clamped to 0, which hides the view and sets
     * empty text.
     */
    @Override
    public void refreshLimitTime() {
        if(postBean == null || postBean.getPost() == null || postBean.getPost().getCutOffTime() <= 0L) {
            countDownText.setVisibility(GONE);
            return;
        }

        long timeRemain = postBean.getPost().getCutOffTime() - System.currentTimeMillis();
        if(timeRemain < 0L) {
            timeRemain = 0L;
        }
        String txt = "";
        if(timeRemain >= 3600000L) {
            countDownText.setVisibility(VISIBLE);
            txt = StringUtils.timeLongToGMTString(timeRemain, "HH时mm分后删除");
        } else if(timeRemain > 0L) {
            countDownText.setVisibility(VISIBLE);
            txt = StringUtils.timeLongToGMTString(timeRemain, "mm分ss秒后删除");
        } else {
            countDownText.setVisibility(GONE);
        }
        countDownText.setText(txt);
    }

    /**
     * Optimistic like. The bean is marked scored even without a CommentAndScoreModel, but then it
     * returns before refreshing the views or playing the animation. Otherwise the total goes up by
     * one, the user's own score entry goes to the front, and a missing list is created first.
     */
    private void scorePost(FeedPostBean model) {
        model.setScored(true);
        CommentAndScoreModel commentAndScore = model.getCommentAndScore();
        if(commentAndScore == null) {
            return;
        }
        commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() + 1);
        List<PostScoreModel> postScores = commentAndScore.getScores();
        if(postScores == null) {
            postScores = new ArrayList<>();
        }
        // Inserts at index 0, which is where unscorePost's front-to-back search finds the user's
        // entry first.
        postScores.add(0, FeedPostHelper.createMySelfPostScore());
        commentAndScore.setScores(postScores);

        refreshPostViews();

        playLikeAnimation();
    }

    /**
     * Plays the like Lottie from 40% of its progress and hides it again when it ends or is
     * cancelled. likeAnimating stays true for the whole run, which blocks further like taps.
     */
    private void playLikeAnimation() {
        likeAnimating = true;
        likeAnim.setAnimation("anim_like.json");
        likeAnim.setProgress(0.4f);
        likeAnim.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                likeAnim.setVisibility(GONE);
                likeAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                likeAnim.setVisibility(GONE);
                likeAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        likeAnim.setVisibility(VISIBLE);
        likeAnim.playAnimation();
    }

    /**
     * Undoes a like. The scored flag always clears, but the total goes down and the user's entry
     * is removed only when both the model and its score list exist. With scores [other, me] and a
     * total of 5, the result is [other] and 4.
     */
    private void unscorePost(FeedPostBean model) {
        model.setScored(false);
        CommentAndScoreModel commentAndScore = model.getCommentAndScore();
        if(commentAndScore == null) {
            return;
        }
        List<PostScoreModel> scores = commentAndScore.getScores();
        if(scores == null) {
            return;
        }

        commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() - 1);
        int meIndex = -1;
        for(int i = 0; i < scores.size(); i ++) {
            // Compares against the current user id parsed as a long, so getUid() must be numeric;
            // a non-numeric id throws NumberFormatException.
            if(scores.get(i).getSenderId() == Long.parseLong(UserManager.getInstance().getUid())) {
                meIndex = i;
                break;
            }
        }
        // The search leaves -1 when the user has no entry, and this check then skips the removal.
        if(meIndex < scores.size() && meIndex >= 0) {
            scores.remove(meIndex);
        }

        refreshPostViews();
    }

    /**
     * Pushes postBean into every text view. A missing bean or post clears the texts; the like
     * icon, post content and mute margin are updated in both cases.
     */
    private void refreshPostViews() {
        if(postBean == null
                || postBean.getPost() == null) {
            aoiText.setText("");
            aoiText.setVisibility(GONE);
            postTimeText.setText("");
            mTextChildView.setText("");
            likeCountText.setText("");
            commentCountText.setText("");
        } else {
            PostModel post = postBean.getPost();
            // A formatted address wins; otherwise a name is combined from city, AOI and POI.
            String aoiName = post.getFormattedAddress();
            if(TextUtils.isEmpty(aoiName)) {
                aoiName = StringUtils.combineCityAoiPoiName(post.getCity(), post.getAoiName(), post.getPoiName());
            }
            aoiText.setVisibility(VISIBLE);
            aoiText.setText(aoiName);
            // The weather is appended after a "·" separator only when WeatherHelper returns a
            // non-empty string, so a post without weather shows the time alone.
            String weatherStr = post.getPostDetail() == null ? "" : WeatherHelper.getWeatherString(post.getPostDetail().getWeather());
            String weatherText = "";
            if (!TextUtils.isEmpty(weatherStr)) {
                weatherText = "·" + weatherStr;
                postTimeText.setText(TimeTextHelper.getTimeText(new Date(post.getGmtCreate())) + weatherText);
            } else {
                postTimeText.setText(TimeTextHelper.getTimeText(new Date(post.getGmtCreate())));
            }

            Drawable drawable = null;
            // The 4dp padding applies only when a visibility icon is set. With no icon the padding
            // drops to 0 and setCompoundDrawables gets null, which clears any earlier icon.
            // setBounds is needed because setCompoundDrawables draws with the drawable's bounds.
            int padding = SystemUtils.dp2px(getContext(), 4f);
            if ("f".equals(post.getVisible())) {//朋友可见
                drawable = RBApplication.getInstance().getResources().getDrawable(R.drawable.icon_feed_only_friend_white);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            } else if ("m".equals(post.getVisible())) {//仅自己可见
                drawable = RBApplication.getInstance().getResources().getDrawable(R.drawable.icon_feed_only_myself);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            } else {
                padding = 0;
            }

            postTimeText.setCompoundDrawables(drawable, null, null, null);
            postTimeText.setCompoundDrawablePadding(padding);

            CommentAndScoreModel commentAndScore = postBean.getCommentAndScore();
            // Counts are cast to int. A zero count shows the "like" or "comment" label instead of
            // the digit 0.
            int num = commentAndScore == null ? 0 : (int) commentAndScore.getScoreTotal();
            likeCountText.setText(num == 0 ? getContext().getString(R.string.like) : String.valueOf(num));
            num = commentAndScore == null ? 0 : (int) commentAndScore.getCommentTotal();
            commentCountText.setText(num == 0 ? getContext().getString(R.string.comment) : String.valueOf(num));

            // For official senders the time and place lines are hidden, overriding the VISIBLE set
            // above.
            if (UserIdentityUtils.isOfficialUserId(postBean.getSenderId())) {
                postTimeText.setVisibility(GONE);
                aoiText.setVisibility(GONE);
            } else {
                postTimeText.setVisibility(VISIBLE);
                aoiText.setVisibility(VISIBLE);
            }
        }

        updateLikeIcon(postBean);
        setContent(postBean);

        updateMuteBottom();
    }

    /**
     * Lays out the post text and the optional head badges. The mood badge (icon and text) and the
     * lighthouse badge (when isFirst is "y") sit at the start of the text area, and the text's
     * first line is indented by their combined pixel width.
     */
    private void setContent(FeedPostBean postBean) {
        if(postBean == null || postBean.getPost() == null) {
            contentView.setVisibility(GONE);
        } else {
            PostModel model = postBean.getPost();
            contentView.setVisibility(VISIBLE);
            boolean isFirst = "y".equals(model.getIsFirst());
            boolean hasMood = model.getPostDetail()!= null
                    && !TextUtils.isEmpty(model.getPostDetail().getMoodContent())
                    && !TextUtils.isEmpty(model.getPostDetail().getMoodIcon());
            // The badge zone and the indent are needed when either badge is shown.
            boolean needHead = isFirst  || hasMood;
            mTextChildView.setNeedSpaceHead(needHead);

            int moodWidth = 0;
            int lightWidth = 0;
            if (hasMood) {
                postStateLayout.setVisibility(VISIBLE);
                //设置自定义状态 icon+文字
                postStateIcon.setImageURI(model.getPostDetail().getMoodIcon());
                postStateText.setText(model.getPostDetail().getMoodContent());
                Rect rect = new Rect();
                // Measures the mood text with the view's own paint. A 60px wide text gives
                // moodWidth = 60 + 30dp + 8dp.
                postStateText.getPaint().getTextBounds(model.getPostDetail().getMoodContent(),0,model.getPostDetail().getMoodContent().length(),rect);
                moodWidth = rect.width()+FeedMediaContainer.moodIconPadding + FeedMediaContainer.moodTextGap;
            }else{
                postStateLayout.setVisibility(GONE);
            }

            //灯塔内容
            if (isFirst) {
                lightAoiAnim.playAnimation();
                lightAoiText.setVisibility(VISIBLE);
                lightAoiAnim.setVisibility(VISIBLE);
                //计算显示flag的宽度 文字+icon宽度
                Rect rect = new Rect();
                // Measures whatever the lighthouse label already holds from the layout, since this
                // method never sets that text.
                String text = lightAoiText.getText().toString();
                lightAoiText.getPaint().getTextBounds(text,0,text.length(),rect);
                lightWidth = FeedMediaContainer.lightIconSize + FeedMediaContainer.lightGap + rect.width();
            } else {
                // Stops the looping lighthouse animation when it is not shown.
                lightAoiAnim.cancelAnimation();
                lightAoiText.setVisibility(GONE);
                lightAoiAnim.setVisibility(GONE);
            }

            if(needHead) {
                lightAoiZone.setVisibility(VISIBLE);
            } else{
                lightAoiZone.setVisibility(GONE);
            }

            if (TextUtils.isEmpty(model.getContent())) {
                mTextChildView.setVisibility(GONE);
            } else {
                mTextChildView.setVisibility(VISIBLE);
                if(needHead) {
                    //留出跟左下状态区的间距
                    int indentNumber = moodWidth + lightWidth + FeedMediaContainer.headSpace;
                    SpannableStringBuilder ssb = URLSpanNoUnderline.handleContentWithLighter(model.getContent(), indentNumber);
                    mTextChildView.setText(ssb);
                } else {
                    CharSequence commentContent = URLSpanNoUnderline.handleComment(model.getContent());

                    mTextChildView.setText(commentContent);
                }
            }
        }
    }

    /**
     * A green icon for a liked post; otherwise the white selector, which is also used with no
     * bean.
     */
    private void updateLikeIcon(FeedPostBean postBean) {
        if(postBean == null) {
            likeIcon.setImageResource(R.drawable.selector_feed_like_white);
            return;
        }

        if(postBean.isScored()) {
            likeIcon.setImageResource(R.drawable.icon_main_feed_like_green);
        } else {
            likeIcon.setImageResource(R.drawable.selector_feed_like_white);
        }
    }

    /**
     * Marks the container as closing, which blocks long presses and animateHideThenExecute, and
     * hides the mute button and face overlay during the drag.
     */
    @Override
    protected void onDragStart() {
        closing = true;
        setMuteVisible(false);
    }

    /**
     * Starts from the child's current drag position and size. A dismissal animates to the original
     * feed rectangle with alpha going from the drag fraction down to 0, then reports the close. A
     * cancelled drag animates back to full size and alpha 1, then restores MATCH_PARENT sizing.
     */
    @Override
    protected void onDragEnd(float fraction, boolean dismiss) {
        final float[] loc = getCurrentChildLocation();
        final float startX = loc[0];
        final float startY = loc[1];
        final float startWidth = loc[2];
        final float startHeight = loc[3];
        if(dismiss) {
            final ZoomableDraweeView draweeView = getZoomableDraweeView();
            PostModel post = postBean.getPost();
            if(postBean == null || post == null) {
                return;
            }

            PostContentDetail detail = postBean.getPost().getPostDetail();
            // While going back, a portrait picture post is cropped to match its feed thumbnail.
            // Because the picture dimensions divide as ints, height / width > 1 needs a height of
            // at least twice the width: 1300/600 gives 2 and passes, 1000/600 gives 1 and fails.
            if(post.isPic()
                    && needsCenterCrop && ActivityStack.getInstance().getTopActivity().getRequestedOrientation()
                    == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    && draweeView != null && originWidth != 0
                    && detail.getPictureHeight() / detail.getPictureWidth() > 1) {
                draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            }
            animateScale((int) startX, originX, (int) startY, originY, startWidth, originWidth, startHeight, originHeight, fraction, 0f, this::notifyClosed);
        } else {
            animateScale((int) startX, 0, (int) startY, 0, startWidth, getWidth(), startHeight, getHeight(), fraction, 1f, this::onHideFinished);
        }

    }

    /**
     * Reports 0f because the media has already animated back to its feed rectangle.
     */
    private void notifyClosed() {
        closing = false;
        if(mediaActionCallback != null) {
            mediaActionCallback.onClose(0f);
        }
    }

    /**
     * A cancelled drag ends here: the child returns to MATCH_PARENT so it follows later layout
     * changes.
     */
    private void onHideFinished() {
        closing = false;
        resetLayoutParams();
    }

    @Override
    protected void onDragging(float scale, float transX, float transY) {
        scaleByDrag(scale, transX, transY);
    }

    /**
     * A drag may start only when no scale animation is running, the picture is not pinch-zoomed
     * and the top activity is requested portrait.
     */
    @Override
    protected boolean canDrag() {
        return !animating && !isChildZooming() && isPortrait();
    }

    /**
     * Reports to DragCloseLayout whether the gesture's x/y lies strictly inside the post text
     * area's on-screen bounds. Edges are excluded, and a zero-size area never matches.
     */
    @Override
    public boolean isChildScrollable(MotionEvent ev) {
        int downX = (int) ev.getX();
        int downY = (int) ev.getY();
        int[] loc = new int[2];
        contentView.getLocationOnScreen(loc);
        return downX > loc[0] && downY > loc[1] && downX < loc[0] + contentView.getWidth() &&
                downY < loc[1] + contentView.getHeight();
    }

    /**
     * Only picture mode has a ZoomableDraweeView, so video mode is never treated as zooming.
     */
    private boolean isChildZooming() {
        if(currentChild == null) {
            return false;
        }
        ZoomableDraweeView draweeView = getZoomableDraweeView();
        if(draweeView != null) {
            return draweeView.isZooming();
        }
        return false;
    }

    /**
     * Looks up the picture preview's drawee inside currentChild; returns null with no child or
     * when the child does not contain that id.
     */
    private ZoomableDraweeView getZoomableDraweeView() {
        if(currentChild == null) {
            return null;
        }
        return currentChild.findViewById(R.id.vfpp_draweeview);
    }

    /**
     * Returns {x, y, width, height} from the child's position and layout params; all zeros when
     * there is no child. These are the start values for the drag-end animation.
     */
    private float[] getCurrentChildLocation() {
        float[] loc = new float[4];
        if(currentChild != null) {
            loc[0] = currentChild.getX();
            loc[1] = currentChild.getY();
            ViewGroup.LayoutParams params = currentChild.getLayoutParams();
            loc[2] = params.width;
            loc[3] = params.height;
        }
        return loc;
    }

    /**
     * Drives a 0→1 animator over animDuration and interpolates alpha, position and size on each
     * frame. On end it runs the callback, shows the mute and face overlays, and clears animating.
     * On cancel it only clears animating.
     */
    private void animateScale(final int startX, final int lastX, final int startY,
                              final int lastY, final float startWidth, final float lastWidth,
                              final float startHeight, final float lastHeight, final float startAlpha,
                              final float endAlpha, final Runnable runnable) {
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        anim.addUpdateListener(animation -> onScaleUpdate(startAlpha, endAlpha, startX, lastX, startY, lastY, startWidth, lastWidth, startHeight, lastHeight, animation));
        animating = true;
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(runnable != null) {
                    runnable.run();
                }
                setMuteVisible(true);
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });
        anim.setDuration(animDuration);
        anim.start();
    }

    private void onScaleUpdate(float startAlpha, float endAlpha, int startX, int lastX,
                               int startY, int lastY, float startWidth, float lastWidth,
                               float startHeight, float lastHeight,
                               ValueAnimator animation) {
        float fraction = (float) animation.getAnimatedValue();
        // Linear interpolation: going from 0.7 to 0 at fraction 0.5 gives alpha 0.35.
        float alpha = startAlpha + (endAlpha - startAlpha) * fraction;
        setBackgroundAlpha(alpha);
        scalingCurrentItem(startX, lastX, startY, lastY, startWidth, lastWidth, startHeight, lastHeight, fraction);
    }

    /**
     * Blends from transparent to opaque black by alpha, so 0.5 gives roughly half-opaque black.
     * The top bar, bottom bar and face icon fade with the same alpha.
     */
    private void setBackgroundAlpha(float alpha) {
        final int color = (int) new ArgbEvaluator().evaluate(alpha, 0, Color.BLACK);
        setBackgroundColor(color);
        topActionZone.setAlpha(alpha);
        operateZone.setAlpha(alpha);
        faceDetectIcon.setAlpha(alpha);
    }


    /**
     * Maps a drag to a size and position. Size is the container scaled by scale but never below
     * half the width or height. It is centred horizontally plus transX, clamped inside the
     * container, and placed vertically at twice transY.
     */
    private void scaleByDrag(float scale, float transX, float transY) {
        int minWidth = getWidth() / 2;
        int minHeight = getHeight() / 2;
        int fullWidth = getWidth();
        int fullHeight = getHeight();
        int dragX = (int) Math.max(fullWidth * scale, minWidth);
        int dragY = (int) Math.max(fullHeight * scale, minHeight);
        // On a 1080px wide container with scale 0.8, dragX = 864 and the left edge is (1080 - 864)
        // / 2 = 108 plus transX. A transX of 200 gives 308, which is clamped to 1080 - 864 = 216.
        float leftMargin = (fullWidth - dragX) / 2 + transX;
        if(leftMargin < 0) {
            leftMargin = 0;
        }
        // 减少偏移
        if(leftMargin + dragX > fullWidth) {
            leftMargin = fullWidth - dragX;
        }

        // The backdrop fades in step with the shrink; a half-size drag leaves it about half
        // opaque.
        setBackgroundAlpha(scale);
        scalingCurrentItem(leftMargin, transY * 2, dragX, dragY);
    }

    /**
     * Animates the entry/exit fraction between two values. Its duration is proportional to the
     * distance covered, except for the first run after show with animated false, which takes 16
     * ms. The callback runs whether the animator ends or is cancelled.
     */
    private void animateFraction(float startFraction, float endFraction, boolean fromOrigin, final Runnable runnable) {
        ValueAnimator anim = ValueAnimator.ofFloat(startFraction, endFraction);
        anim.addUpdateListener(fractionUpdateListener(fromOrigin));
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                notifyEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                notifyEnd();
            }

            private void notifyEnd() {
                if(runnable != null) {
                    runnable.run();
                }
                animating = false;
            }
        });
        if(animationPrimed) {
            // Going from 1 to 0 takes the full 300 ms; a hide starting from fraction 0.4 takes 120
            // ms.
            long duration = (long) (animDuration * Math.abs(startFraction - endFraction));
            anim.setDuration(duration);
        } else {
            animationPrimed = true;
            anim.setDuration(16L);
        }
        anim.start();
    }

    private AnimatorUpdateListener fractionUpdateListener(boolean fromOrigin) {
        return new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                applyFraction(fraction, fromOrigin);

            }
        };
    }

    /**
     * Fraction 0 places the child at the recorded feed rectangle and fraction 1 at the parent's
     * full size, with the backdrop alpha equal to the fraction.
     */
    private void applyFraction(float fraction, boolean fromOrigin) {
        setBackgroundAlpha(fraction);
        // The parent's size is the full-screen target, not this container's size.
        int fullWidth = ((View) getParent()).getWidth();
        int fullHeight = ((View) getParent()).getHeight();
        if(fromOrigin) {
            scalingCurrentItem(originX, originY, originWidth, originHeight, fullWidth, fullHeight, fraction);
        } else {
            scalingCurrentItem(fullWidth / 2, fullHeight, fullWidth / 4, fullHeight / 2, fullWidth, fullHeight, fraction);
        }
    }

    /**
     * Target position is (0, 0); only the start position, start size and end size vary.
     */
    public void scalingCurrentItem(int startX, int startY, float startWidth, float startHeight,
                                   int lastWidth, int lastHeight, float fraction) {
        scalingCurrentItem(startX, 0, startY, 0, startWidth, lastWidth, startHeight, lastHeight, fraction);
    }

    public void scalingCurrentItem(int startX, int endX, int startY, int endY, float startWidth, float endWidth,
                                   float startHeight, float endHeight, float fraction) {
        // Each value moves linearly. With startX 100, endX 0 and fraction 0.25, newX = 75; a start
        // width of 300 and end width of 1080 give 495.
        float newX = startX + (endX - startX) * fraction;
        float newY = startY + (endY - startY) * fraction;
        float toWidth = startWidth + (endWidth - startWidth) * fraction;
        float toHeight = startHeight + (endHeight - startHeight) * fraction;
        scalingCurrentItem(newX, newY, toWidth, toHeight);
    }

    /**
     * Applies the rectangle as layout params plus x/y. A missing child is ignored. The scale type
     * is re-checked only when the picture was marked as needing a centre crop.
     */
    public void scalingCurrentItem(float newX, float newY, float toWidth, float toHeight) {
        if(currentChild == null) {
            return;
        }
        ViewGroup.LayoutParams params = currentChild.getLayoutParams();
        params.width = (int) toWidth;
        params.height = (int) toHeight;
        currentChild.setX(newX);
        currentChild.setY(newY);
        currentChild.setLayoutParams(params);
        if(needsCenterCrop) {
            updateImageScale(toWidth, toHeight);
        }
    }

    /**
     * Swaps in a pending scale type once the view's aspect crosses the picture's aspect. A picture
     * of 1600 by 800 gives ratio 2 (int division). A 900 by 1600 view has aspect 1.78, which is
     * below 2, so the pending wide type is applied. A view aspect above 2 applies the pending tall
     * type instead.
     */
    private void updateImageScale(float width, float height) {
        ZoomableDraweeView draweeView = getZoomableDraweeView();
        if(draweeView == null) {
            return;
        }

        if(postBean == null || postBean.getPost() == null) {
            return;
        }

        PostModel post = postBean.getPost();
        PostContentDetail detail = post.getPostDetail();
        if(!post.isPic() || detail == null) {
            return;
        }

        // A zero width would make height / width meaningless, so sizing frames with no width are
        // skipped.
        if(width == 0) {
            return;
        }

        int picHeight = detail.getPictureHeight();
        int picWidth = detail.getPictureWidth();
        // The picture width must be non-zero here, since int division by zero throws
        // ArithmeticException.
        int ratio = picHeight / picWidth;

        if ((ratio) < (height /width)) {//高球帖
            if (tallScaleType != null) {
                draweeView.getHierarchy().setActualImageScaleType(tallScaleType);
                tallScaleType = null;
            }
        } else {
            if (wideScaleType != null) {
                draweeView.getHierarchy().setActualImageScaleType(wideScaleType);
                wideScaleType = null;
            }
        }
    }

    /**
     * Opens a post full screen from the feed view that was tapped. postBean and shown are set even
     * when the bean has no post, and in that case nothing else happens. The action bars start
     * hidden, the texts are filled, and the media view starts hidden until enterFullscreen runs 50
     * ms later.
     */
    public void show(FeedPostBean postBean, View view, boolean animated, boolean openCommentList) {
        shown = true;
        this.postBean = postBean;
        if(this.postBean == null || this.postBean.getPost() == null) {
            return;
        }
        PostModel post = this.postBean.getPost();
        //打开的时候请求评论与点赞列表，
        postDetailPresenter.requestPost(post.getPostId());
        String type = post.getOtherContentType();
        bottomBarVisible = false;
        setBottomBarVisible(false);
        refreshPostViews();
        setVisibility(VISIBLE);
        View child;
        // originViewX/Y are the view's position inside its parent, used to put a video view back.
        // originX/Y are screen coordinates, used by the animations.
        originViewX = view.getX();
        originViewY = view.getY();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        originX = location[0];
        originY = location[1];
        originWidth = view.getWidth();
        originHeight = view.getHeight();
        needsCenterCrop = false;
        // A non-animated show makes the first animateFraction take only 16 ms.
        animationPrimed = animated;
        hasFaces = false;
        faceDetecting2 = false;

        boolean hasVideo = false;
        // The "g" and "v" types take the video path: the feed's own video view is moved here
        // instead of a copy being made.
        if ("g".equals(type) || "v".equals(type)) {
            originParent = (ViewGroup) view.getParent();
            videoChildIndex = indexOfChild(originParent, view);
            // If the view is not a direct child of its parent, nothing is moved and no entry
            // animation starts.
            if(videoChildIndex < 0) {
                return;
            }

            faceView = findFaceView(view);
            if (faceView != null){
                faceView.enableZoomable();
                faceView.setPostId(postBean.getPostId());
                faceOriginWidth = faceView.getWidth();
                faceOriginHeight = faceView.getHeight();
                LogUtils.i("FixFaceView","mOriginVideoFaceDetectViewWidth " + faceOriginWidth + ", " + faceOriginHeight);
            }

            RBVideoView video = findVideoView(view);
            if(video == null) {
                return;
            }
            hasVideo = true;
            // A still frame of the video is placed at index 0 of the feed parent, so the feed slot
            // is not empty while the live video view is away.
            ImageView snapshot = new ImageView(getContext());
            snapshot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            snapshot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Bitmap screenShot = video.getScreenShot();
            snapshot.setImageBitmap(screenShot);
            originParent.addView(snapshot, 0);
            // The video is paused before the move, and this container takes over its tap listener
            // so single, double and long taps reach onClick, onDoubleClick and onLongClick.
            video.pause(true);
            savedClickListener = video.getDoubleClickListener();
            video.setDoubleClickListener(this);
            video.setCoverScaleType(ScalingUtils.ScaleType.FIT_CENTER);

            mute = video.isMute();
            // Only "v" posts are unmuted full screen; "g" posts keep their current mute state.
            if("v".equals(type)) {
                video.setMute(false, true);
            }

            isPictureMode = false;

            if(post.getPostDetail() != null){
                if ("g".equals(post.getOtherContentType())) {
                    // For a "g" post with faces, the feed item's own face icon is hidden and taps
                    // on this container's icon are forwarded to it. The local faceDetectIcon here
                    // shadows the field of the same name.
                    hasFaces = post.getPostDetail().getFaceCount().intValue() > 0;
                    if(hasFaces) {
                        View faceDetectIcon = view.findViewById(R.id.ifv_face_detect_icon);
                        if (faceDetectIcon != null) {
                            faceDetectIcon.setVisibility(GONE);
                            this.faceDetectIcon.setOnClickListener(v -> performClickOn(faceDetectIcon, v));
                        }
                    }
                }
            }
        } else { // 非视频的进入
            // Picture path: a new preview view is inflated. Its zoom gestures are forwarded to the
            // face overlay so face rectangles follow the zoomed image, and double-tap zoom is
            // turned off so a double tap likes the post.
            child = inflater.inflate(R.layout.view_feed_preview_picture, this, false);
            ZoomableDraweeView draweeView = (ZoomableDraweeView) child.findViewById(R.id.vfpp_draweeview);
            faceView = (PictureFaceView) child.findViewById(R.id.vfpp_faceview);
            faceView.enableZoomable();
            draweeView.setGestureListener(createGestureListener(faceView));
            draweeView.setDoubleTapZoomingEnabled(false);
            PostContentDetail detail = post.getPostDetail();
            if (detail != null) {
                float viewHeight = view.getHeight();
                float viewWidth = view.getWidth();
                originWidth = (int) viewWidth;
                originHeight = (int) viewHeight;

                if("t".equals(type)){
                    int picWidth = detail.getStarPostPicWidth();
                    // Centre crop is used when the picture is taller than the feed view. A 1200 by
                    // 600 star picture gives 2 (int division); a 600 by 400 view gives 0.67; 2 >
                    // 0.67, so the entry starts cropped like the thumbnail, with FIT_CENTER
                    // pending for when the view grows.
                    if (viewWidth != 0 && picWidth != 0 && (detail.getStarPostPicHeight() / picWidth) > (viewHeight / viewWidth)) {//高球帖
                        needsCenterCrop = true;
                        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        tallScaleType = ScalingUtils.ScaleType.FIT_CENTER;
                    }
                    draweeView.setImageURI(detail.getStarPostPicURL());
                }else {
                    int picWidth = detail.getPictureWidth();
                    if (viewWidth != 0 && picWidth != 0 && (detail.getPictureHeight() / picWidth) > (viewHeight / viewWidth)) {//高球帖
                        needsCenterCrop = true;
                        draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                        tallScaleType = ScalingUtils.ScaleType.FIT_CENTER;
                    }

                    // Face detection is set up only for non-"t" posts. The icon's listener starts
                    // detection on the feed-sized picture URL.
                    hasFaces = detail.getFaceCount().intValue() > 0;
                    faceDetectIcon.setOnClickListener(createFaceClickListener(OssImageUrlBuilder.getFeedPicUrl(detail.getPictureURL()), detail.getPictureWidth(), postBean));


                    draweeView.setImageURI(detail.getPictureURL());
                }
            }
            // Single taps on the picture reach onClick's default branch, since the drawee's id
            // matches no case. Double taps like the post, and long taps open the action menu
            // unless an animation or a drag close is in progress.
            draweeView.setDoubleClickListener(new DoubleClickListener() {
                @Override
                public void onDoubleClick(View view) {
                    FeedMediaContainer.this.onDoubleClick(view);
                }

                @Override
                public void onSingleClick(View view) {
                    FeedMediaContainer.this.onClick(view);
                }

                @Override
                public boolean onLongClick(View view) {
                    if(animating || closing) {
                        return false;
                    }
                    showActionMenu();
                    return true;
                }
            });
            // Picture mode has no feed parent to return to. The child stays hidden until
            // enterFullscreen has placed it at the feed rectangle.
            originParent = null;
            currentChild = child;
            currentChild.setVisibility(GONE);
            mediaContainer.addView(child);
            isPictureMode = true;
        }
        boolean finalHasVideo = hasVideo;
        // The flags are copied into final locals so the delayed lambda sees the values from this
        // call.
        final boolean showFaceIcon = hasFaces;
        setMuteVisible(false);
        postDelayed(() -> enterFullscreen(finalHasVideo, view, showFaceIcon, openCommentList), 50);
    }

    /**
     * Clicks the feed item's face icon, so the container's icon runs the feed item's own detection
     * handler.
     */
    private static void performClickOn(View target, View clicked) {
        target.performClick();
    }

    /**
     * A video view is detached from the feed parent before being added here, since a view can have
     * only one parent, and then restarted. The child is sized to the feed rectangle at fraction 0
     * before it becomes visible, so it never flashes at full size, and then it animates to full
     * screen.
     */
    private void enterFullscreen(boolean hasVideo, View view, boolean showFaceIcon, boolean openCommentList) {
        if (hasVideo) {
            originParent.removeView(view);
            RBVideoView video;
            currentChild = view;
            mediaContainer.addView(currentChild);
            video = findVideoView(currentChild);
            if (video != null) {
                video.start();
            }
        }

        scalingCurrentItem(originX, originY, originWidth, originHeight, getWidth(), getHeight(), 0f);

        currentChild.setVisibility(VISIBLE);
        animateFraction(0f, 1f, true, () -> onEnterFinished(showFaceIcon, openCommentList));
    }

    /**
     * After the entry, the picture switches to FIT_CENTER and layout params go back to
     * MATCH_PARENT so later size changes follow the container. The face icon and mute control then
     * show, and the comment list opens if show asked for it.
     */
    private void onEnterFinished(boolean showFaceIcon, boolean openCommentList) {
        final ZoomableDraweeView draweeView = getZoomableDraweeView();
        if (draweeView != null){
            draweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        setFaceIconVisible(showFaceIcon);
        resetLayoutParams();
        updateMuteBottom();
        setMuteVisible(true);
        if(openCommentList) {
            openComments();
        }
    }

    /**
     * Returns the view itself if it is an RBVideoView, otherwise its first direct RBVideoView
     * child. Only one level is searched, and null or no match gives null.
     */
    private RBVideoView findVideoView(View view) {
        RBVideoView video = null;
        if(view instanceof RBVideoView) {
            video = (RBVideoView) view;
        } else if (view instanceof ViewGroup){
            int index = indexOfVideoView((ViewGroup) view);
            if(index >= 0) {
                video = (RBVideoView) ((ViewGroup) view).getChildAt(index);
            }
        }
        return video;
    }

    /**
     * Same one-level search as findVideoView, for the face overlay.
     */
    private PictureFaceView findFaceView(View view) {
        PictureFaceView faceView = null;
        if(view instanceof PictureFaceView) {
            faceView = (PictureFaceView) view;
        } else if (view instanceof ViewGroup){
            int index = indexOfFaceView((ViewGroup) view);
            if(index >= 0) {
                faceView = (PictureFaceView) ((ViewGroup) view).getChildAt(index);
            }
        }
        return faceView;
    }

    private int indexOfVideoView(ViewGroup parent) {
        if(parent == null) {
            return -1;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(child instanceof RBVideoView) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfFaceView(ViewGroup parent) {
        if(parent == null) {
            return -1;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(child instanceof PictureFaceView) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Compares by identity; returns -1 for a null parent or when the view is not a direct child.
     */
    private int indexOfChild(ViewGroup parent, View view) {
        if(parent == null) {
            return -1;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(view == child) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Stretches the child, and the face overlay when present, to fill the container, and
     * re-positions the face rectangles for the new size.
     */
    private void resetLayoutParams() {
        if(currentChild != null) {
            ViewGroup.LayoutParams params = currentChild.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            currentChild.setLayoutParams(params);
            if (faceView != null){
                params = faceView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                faceView.setLayoutParams(params);
                faceView.resetFaceLocation();
            }
        }
    }

    public void animateHideThenExecute(float fromFraction, Runnable runnable) {
        animateHideThenExecute(fromFraction, runnable, true);
    }

    /**
     * Runs only once per show and not during a drag close. For a portrait centre-cropped picture
     * or star post, the scale type is chosen before the reverse animation. If the picture is at
     * least as tall as the screen (1600/800 = 2 ≥ 2340/1080 = 2.17 is false), it crops at once;
     * otherwise the crop is kept pending as wideScaleType and applied mid-animation by
     * updateImageScale.
     */
    public void animateHideThenExecute(float fromFraction, Runnable runnable, boolean withAnim) {
        if(!shown || closing) {
            return;
        }
        shown = false;
        setMuteVisible(false);
        final ZoomableDraweeView drawee = getZoomableDraweeView();
        if (needsCenterCrop && (isPortrait()) && drawee != null) {

            float viewHeight = getHeight();
            float viewWidth = getWidth();
            if (postBean.getPost() == null){
                // Without a post there are no picture sizes to compare, so the hide animation runs
                // with the current scale type.
                animateFraction(fromFraction, 0f, true, () -> hideAfterSnapshot(runnable));
                return;
            }
            boolean isTag = postBean.getPost().isStarFace();
            boolean isPic = postBean.getPost().isPic();

            if (isPic || isTag){
                PostContentDetail detail = postBean.getPost().getPostDetail();
                if (detail != null){
                    int pictureHeight = isTag ? detail.getStarPostPicHeight() : detail.getPictureHeight();
                    int pictureWidth = isTag ? detail.getStarPostPicWidth() : detail.getPictureWidth();

                    if (viewWidth != 0 && pictureHeight/pictureWidth >= viewHeight / viewWidth) {//高球帖
                        drawee.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    } else {
                        wideScaleType = ScalingUtils.ScaleType.CENTER_CROP;
                    }
                }
            }
        }

        animateFraction(fromFraction, 0f, true, () -> hideAfterSnapshot(runnable));
    }

    /**
     * For a video, the still frame in the feed slot is refreshed to the current frame and the
     * video is paused. The restore then waits 50 ms; with no still frame to update it runs at
     * once.
     */
    private void hideAfterSnapshot(Runnable runnable) {
        RBVideoView video = findVideoView(currentChild);
        boolean shouldScreenshot = false;
        if(video != null) {
            // Expects child 0 of the feed parent to be the still frame that show inserted.
            View snapshot = originParent.getChildAt(0);
            if(snapshot instanceof ImageView) {
                ((ImageView) snapshot).setImageBitmap(video.getScreenShot());
                video.pause(true);
                shouldScreenshot = true;
            }
        }
        postDelayed(()->restoreAfterHide(video, runnable), shouldScreenshot ? 50 : 0);
    }

    /**
     * Puts everything back: face overlay size, an empty mediaContainer, MATCH_PARENT sizing and
     * the in-parent x/y. A video goes back at videoChildIndex + 1, ahead of the still frame at
     * index 0. In picture mode originParent is null, so the inflated preview is just dropped with
     * the container's children.
     */
    private void restoreAfterHide(RBVideoView video, Runnable runnable) {
        if (faceView != null){
            ViewGroup.LayoutParams faceParams = faceView.getLayoutParams();
            faceParams.width = faceOriginWidth;
            faceParams.height = faceOriginHeight;
            faceView.setLayoutParams(faceParams);
            faceView.resetFaceLocation();
        }

        mediaContainer.removeAllViews();
        resetLayoutParams();
        currentChild.setX(originViewX);
        currentChild.setY(originViewY);
        if(originParent != null) {
            originParent.addView(currentChild, videoChildIndex + 1);
            // The still frame is removed 200 ms later; until then it lies under the re-inserted
            // video.
            postDelayed(this::removeSnapshot, 200);
        }
        setVisibility(GONE);
        if(video != null) {
            // The video gets back its feed state: default mute margin, playback, its earlier mute
            // setting for "v" posts, its own tap listener and a centre-crop cover.
            video.setMuteMarginBottom(defaultBottomMargin);
            video.start();
            if (postBean != null && "v".equals(postBean.getType())) {
                video.setMute(mute, true);
            }
            video.setDoubleClickListener(savedClickListener);
            video.setCoverScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            savedClickListener = null;
        }

        // The full-screen face icon is hidden and loses its listener. The feed item's icon is
        // shown again when the post has faces.
        faceDetectIcon.setVisibility(GONE);
        faceDetectIcon.setOnClickListener(null);

        setMuteVisible(true);
        if(hasFaces) {
            View faceDetectIcon = currentChild.findViewById(R.id.ifv_face_detect_icon);
            if (faceDetectIcon != null) {
                faceDetectIcon.setVisibility(View.VISIBLE);
            }
        }
        if(runnable != null) {
            runnable.run();
        }
    }

    /**
     * Position of the tapped view inside its own parent, set in show and restored on currentChild
     * in restoreAfterHide.
     */
    private float originViewX;
    private float originViewY;

    /**
     * Removes index 0, where show put the still frame; the re-inserted video sits after it.
     */
    private void removeSnapshot() {
        originParent.removeViewAt(0);
    }

    /**
     * Reads the top activity's requested orientation, not the current configuration.
     */
    private boolean isPortrait() {
        return ActivityStack.getInstance().getTopActivity().getRequestedOrientation()
                == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * The mute control is toggled only for "v" posts. The face overlay follows the same flag so it
     * is hidden during animations and drags.
     */
    private void setMuteVisible(boolean visible) {
        String type = postBean == null ? "" : postBean.getType();
        RBVideoView video = findVideoView(currentChild);
        if(video != null && "v".equals(type)) {
            video.setMuteVisible(visible);
        }
        if (faceView != null) {
            faceView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setMediaActionCallback(MediaActionCallback mediaActionCallback) {
        this.mediaActionCallback = mediaActionCallback;
    }

    public void resetFaceDetectIconLocation() {
    }

    /**
     * Routes taps by view id. Any other id, such as a picture or video tap passed on by
     * onSingleClick, toggles the bars, or closes when toggling is disabled.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.afd_like_zone:
                toggleLike();
                break;
            case R.id.afd_comment_zone:
                if(this.postBean == null) {
                    return;
                }
                openComments();
                break;
            case R.id.feed_media_action_menu:
                showActionMenu();
                break;
            case R.id.feed_media_action_close:
                if(mediaActionCallback != null) {
                    // 1f tells the callback the media is still fully shown.
                    mediaActionCallback.onClose(1f);
                }
                break;
            case R.id.post_aoi:
                if (postBean != null && postBean.getPost() != null) {
                    PostModel post = postBean.getPost();
                    String poiName = post.getPoiName();
                    String aoiId = post.getAoiId();
                    // An invalid AOI id opens nothing. Without a POI name the AOI feed opens;
                    // otherwise the POI feed opens with the POI id and name.
                    if(!AoiUtils.isValidAoiID(aoiId)) {
                        return;
                    }
                    if(TextUtils.isEmpty(poiName)) {
                        RBActivityLauncherUtils.enterAoiFeed(ActivityStack.getInstance().getTopActivity(), aoiId, post.getAoiNameExt(),
                                post.getCity(), false);
                    } else {
                        RBActivityLauncherUtils.enterPoiFeed(ActivityStack.getInstance().getTopActivity(), aoiId, post.getAoiNameExt(),
                                post.getCity(), post.getPoiId(), post.getPoiName(), false);
                    }
                }
                break;
            case R.id.afd_share_zone:
                if (this.postBean == null){
                    return;
                }
                ShareHelper.shareFeed(ActivityStack.getInstance().getTopActivity(),this.postBean, "postDetail");
                break;
            default:
                if(bottomBarToggleEnabled) {
                    toggleBottomBar();
                } else if(mediaActionCallback != null) {
                    mediaActionCallback.onClose(1f);
                }
        }

    }

    /**
     * Opens the post menu only while shown and with post details. A face detection action is
     * offered when faces were counted and the type is "p" (picture) or "g" (video cover). The
     * sender id is compared as a string with the current uid to choose the own-post or other-post
     * menu.
     */
    private void showActionMenu() {
        if(postBean == null
                || postBean.getPost() == null
                || postBean.getPost().getPostDetail() == null || !this.shown) {
            return;
        }

        PostContentDetail postDetail = postBean.getPost().getPostDetail();
        final Runnable detectFaceAction;
        if(postDetail.getFaceCount() > 0) {
            if("p".equals(postBean.getType())) {
                detectFaceAction = () -> detectPictureFaces(postDetail);
            } else if ("g".equals(postBean.getType())) {
                detectFaceAction = () -> detectVideoFaces(postDetail);
            } else {
                detectFaceAction = null;
            }
        } else {
            detectFaceAction = null;
        }
        if(String.valueOf(postBean.getPost().getSenderId()).equals(UserManager.getInstance().getUid())) {
            FeedPostHelper.handleMyPost(postBean, false, detectFaceAction);
        } else {
            FeedPostHelper.handleOtherPost(postBean, detectFaceAction);
        }
    }

    /**
     * Detects faces on the feed-sized picture URL, with the picture width.
     */
    private void detectPictureFaces(PostContentDetail detail) {
        detectFace2(OssImageUrlBuilder.getFeedPicUrl(detail.getPictureURL()), detail.getPictureWidth(), postBean);
    }

    /**
     * Video posts are scanned on their cover picture, with the video width.
     */
    private void detectVideoFaces(PostContentDetail detail) {
        detectFace2(OssImageUrlBuilder.getFeedPicUrl(detail.getVideoCoverURL()), detail.getVideoWidth(), postBean);
    }

    private void openComments() {
        if(postBean == null) {
            return;
        }
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(
                getContext(), postBean);
    }

    /**
     * Flips the like state optimistically, then sends the request; postDetailCallback undoes the
     * change if the request fails. The degrade check returning true, a running like animation or a
     * missing bean stops it first.
     */
    private void toggleLike() {
        if (DegradeConfigManager.pullOldUserFaceDegradeConfig(ActivityStack.getInstance().getTopActivity())){
            return;
        }

        if(likeAnimating) {
            return;
        }
        if(postBean == null) {
            return;
        }
        if(!postBean.isScored()) {
            scorePost(postBean);
            postDetailPresenter.likePost(postBean);
        } else {
            unscorePost(postBean);
            postDetailPresenter.likeDelete(postBean);
        }
    }

    /**
     * Calls setBottomBarVisible with forceHide false. That method flips the current state, so each
     * call alternates hidden and shown.
     */
    private void toggleBottomBar() {
        setBottomBarVisible(false);
    }

    /**
     * The new state is the opposite of the old one, but only when toggling is enabled and no hide
     * is forced; show passes true, so the bars always start hidden. A translation of 0 means the
     * bars are already in place, so no show animation runs. Hiding slides the bottom bar and text
     * down by the offset and the top bar up by twice it, then updates the mute margin after the
     * top bar finishes.
     */
    private void setBottomBarVisible(boolean forceHide) {
        if(operateZone == null || topActionZone == null) {
            return;
        }
        bottomBarVisible = !bottomBarVisible && bottomBarToggleEnabled && !forceHide;
        final boolean postAnim = operateZone.getTranslationY() == 0;
        if(bottomBarVisible) {
            if(!postAnim) {
                operateZone.animate().translationY(0F).start();
                topActionZone.animate().translationY(0F).start();
                contentContainer.animate().translationY(0F).start();
            }
            updateMuteBottom();
        } else {
            operateZone.animate().translationY(bottomBarOffset).start();
            topActionZone.animate().translationY(-bottomBarOffset * 2).withEndAction(
                    this::onBottomBarHidden).start();
            contentContainer.animate().translationY(bottomBarOffset).start();
        }
    }

    private void onBottomBarHidden() {
        updateMuteBottom();
    }

    /**
     * A rotation resets any pinch zoom so the picture refits the new size.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        final ZoomableDraweeView draweeView = getZoomableDraweeView();
        if(draweeView != null && draweeView.isZooming()) {
            draweeView.reset();
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Lifts the video's mute control above the bars and text. For a 720 by 1280 video on a 1080 by
     * 2340 screen, 1.78 < 2.17, so the video is letterboxed with (2340 - 1920) / 2 = 210px below
     * it. The larger of 210 and the height of the bars and text is used, plus 15dp.
     */
    public void updateMuteBottom() {

        if(getVisibility() != VISIBLE) {
            return;
        }
        RBVideoView video = findVideoView(currentChild);
        if(video == null) {
            return;
        }

        if(postBean == null || postBean.getPost() == null) {
            return;
        }
        PostContentDetail detail = postBean.getPost().getPostDetail();
        if(detail == null) {
            return;
        }
        float vh = detail.getVideoHeight();
        float vw = detail.getVideoWidth();
        float ph = DisplayUtils.getScreenHeightPx();
        float pw = DisplayUtils.getScreenWidthPx();
        boolean fullscreen = vh / vw < ph / pw;
        int margin = defaultBottomMargin;
        if(fullscreen) {
            margin = (int) ((ph - vh * pw / vw) / 2);
        }
        int actualBottomHeight = getBottomActionsHeight();
        margin = Math.max(margin, actualBottomHeight);
        margin += defaultBottomMargin;
        video.setMuteMarginBottom(margin);
    }

    /**
     * Adds the bar offset while the bars are shown, and the text view's measured height when it
     * has text or the badge zone is showing.
     */
    private int getBottomActionsHeight() {
        int height = 0;
        if(bottomBarVisible) {
            height += bottomBarOffset;
        }
        if(!TextUtils.isEmpty(mTextChildView.getText()) || lightAoiZone.getVisibility()==VISIBLE){
            height += mTextChildView.getMeasuredHeight();
        }
        return height;
    }

    /**
     * A double tap only ever likes: an unliked post is liked and sent, and an already liked post
     * just replays the animation.
     */
    @Override
    public void onDoubleClick(View view) {
        if(likeAnimating) {
            return;
        }
        if(postBean == null) {
            return;
        }
        if(!postBean.isScored()) {
            scorePost(postBean);
            postDetailPresenter.likePost(postBean);
        } else {
            playLikeAnimation();
        }
    }

    /**
     * Video taps reach here after show installs this container as the video's tap listener.
     */
    @Override
    public void onSingleClick(View view) {
        onClick(view);
    }

    /**
     * Long presses are ignored during a scale animation or a drag close.
     */
    @Override
    public boolean onLongClick(View view) {
        if(animating || closing) {
            return false;
        }
        showActionMenu();
        return true;
    }

    private void setFaceIconVisible(boolean show) {
        faceDetectIcon.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Called with 1f when closing from the fully shown state, and with 0f after a drag has already
     * animated the media back to the feed.
     */
    public interface MediaActionCallback {
        void onClose(float fromFraction);
    }

    /**
     * Before detection has started, a tap starts it. After that, each tap toggles the face
     * rectangles, with a toast when the overlay holds no result.
     */
    private OnClickListener createFaceClickListener(String pictureUrl,
                                                    int pictureWidth, FeedPostBean faceDetectPost) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faceDetecting2){
                    if (faceView != null){
                        if(faceView.getResult() == null || faceView.getResult().size() == 0) {
                            Toast.makeText(RBApplication.getInstance(),
                                    R.string.detect_face_none_face, Toast.LENGTH_SHORT).show();
                        }
                        faceView.setShowRect(!faceView.isShowRect());
                    }
                }else {
                    detectFace2(pictureUrl, pictureWidth, faceDetectPost);
                }
            }
        };
    }

    // 获取人脸信息、匹配用户标记
    private void detectFace2(String url, int pictureWidth, FeedPostBean faceDetectPost){
        // Each callback gets back the post it was started with and drops results once postBean
        // shows another post. The flag is set as soon as the request is issued, and an empty
        // rectangle result clears it so the next icon tap retries.
        FaceDetectManager.getInstance()
                .detectFace(url, pictureWidth, new FaceDetectManager.FaceDetectCallback() {
                    @Override
                    public void faceRectResult(Object object, List<FaceInfo> result) {
                        FeedPostBean post = (FeedPostBean) object;
                        if (result == null || result.size() == 0){
                            faceDetecting2 = false;
                        }
                        if (post.getPostId() != postBean.getPostId()){
                            return;
                        }
                        if (faceView != null) {
                            // true marks the first stage (rectangles only); allInfoResult later
                            // calls the same method with false.
                            faceView.setPicScanFaceBean(result, true);
                        }
                    }

                    @Override
                    public void userInfoResult(Object object, List<UserFaceSearchBean> result, String faceAlbumId, String faceToken, int faceRect) {
                        if (((FeedPostBean) object).getPostId() != postBean.getPostId()){
                            return;
                        }
                        if (faceView != null){
                            faceView.addUserFaceSearchBeans(result, faceAlbumId, faceToken, faceRect);
                        }
                    }

                    @Override
                    public void allInfoResult(Object object, List<FaceInfo> result) {
                        if (((FeedPostBean) object).getPostId() != postBean.getPostId()){
                            return;
                        }
                        if (faceView != null){
                            faceView.setPicScanFaceBean(result, false);
                        }
                    }
                }, faceDetectPost);
        faceDetecting2 = true;
    }
    /**
     * Forwards the drawee's zoom scale and offset to the face overlay on every gesture update, so
     * the face rectangles stay on the zoomed picture; the gesture end is only logged.
     */
    private GestureListener createGestureListener(final PictureFaceView faceView){
        return new GestureListener() {
            @Override
            public void onGestureBegin(float scale, float x, float y) {

            }

            @Override
            public void onGestureUpdate(float scale, float x, final float y) {
                faceView.setViewMatrixInfo(scale, x, y);
            }

            @Override
            public void onGestureEnd(float scale, float x, float y) {
                LogUtils.i(tag, scale +", " + x +", "+ y);
            }
        };
    }

}
