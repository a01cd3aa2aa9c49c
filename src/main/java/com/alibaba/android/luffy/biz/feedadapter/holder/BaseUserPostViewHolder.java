/*
 * Binds one user-post card in the feed. It wires a FeedUserPostViewController for the post body, a
 * quick-comment strip, a story clock-in banner and a Lottie like overlay, and forwards clicks to a
 * FeedListener. onBindBaseUserInfoViewHolder stores the FeedPostBean in feedPost, which the click
 * handlers, the like listener and the async hue request read back later. A score tap and a double
 * tap both reach playLikeAnimation, and the animation's start hands the score to
 * FeedScoreListener. The double-tap path and that listener each first pass through
 * UserInfoAspect.checkUserInfoComplemented with a closure that runs the real body.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedUserPostViewController;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@SuppressWarnings("deprecation")
public class BaseUserPostViewHolder extends RecyclerView.ViewHolder {

    /**
     * Tracked annotation of onContentDoubleClicked. It is looked up by reflection on the first
     * double tap and, being static, is cached for every holder.
     */
    private static Annotation likeAnnotation;

    private boolean ignoreUserPost;
    private DynamicLikeHost dynamicLikeContainer;//点赞动画容器
    /**
     * Post set by the last onBindBaseUserInfoViewHolder and null before the first bind. Click
     * handlers, FeedScoreListener and the hue callback read it, the hue callback to tell whether
     * the holder still shows the same post.
     */
    public FeedPostBean feedPost = null;
    private FeedListener feedActionCallback;
    private boolean showAoi = true;
    private String from;
    private boolean hideUserInfo;
    protected ViewGroup contentGroup;//内容区域容器
    protected ViewGroup contentContainer;//内容卡片容器
    protected FeedUserPostViewController postContentView;//内容卡片视图控制器
    /**
     * One client is shared by all holders for the average-hue requests.
     */
    private static OkHttpClient httpClient = new OkHttpClient();
    private TextView commentTipsView;
    private TextView emotion1View;
    private TextView emotion2View;
    private ViewGroup quickCommentZone;
    private TextView userNameView;
    private TextView compilationNameView;
    private TextView compilationCountView;
    private ImageView playView;
    private SimpleDraweeView coverView;
    private View clockInView;
    /**
     * Cover thumbnail edge in pixels (40dp), set in the constructor after initViews and read by
     * updateStoryView at bind time.
     */
    private int thumbnailSize;

    /**
     * Quick-comment prompts. fillQuickComment takes one per call and refills the queue from
     * RBUrlUtils when it is empty; emotion1 and emotion2 come from the same fetch.
     */
    private Queue<String> quickCommentTips = new LinkedList<>();
    private String emotion1;
    private String emotion2;
    private LottieAnimationView likeAnimationView;

    //是否被禁止操作
    private boolean operationDisabled = false;

    /**
     * True from the start of playLikeAnimation until the animation ends or is cancelled; like
     * requests arriving meanwhile are dropped.
     */
    private boolean likeAnimating;

    public interface ScoreCallback {
        void call(String mood, boolean isContentDoubleClick);
    }

    /**
     * Shared by the tips text and the three emotion views. The callback gets the post id, a type,
     * an emoji string and the current prompt text.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            CharSequence tips = commentTipsView.getText();
            String emoji = "";
            if (v instanceof TextView) {
                CharSequence text = ((TextView) v).getText();
                if (text != null) {
                    // Emotion views send their text three times over, so a label "X" becomes
                    // "XXX"; the tips view leaves emoji empty.
                    if (v.getId() != R.id.fqc_comment_tips) {
                        emoji = emoji + text + text + text;
                    }
                }
            }
            int type;
            // The emotion buttons report type 4; any other view, which here means the tips text,
            // reports type 2.
            switch (id) {
                case R.id.fqc_emotion1:
                case R.id.fqc_emotion2:
                case R.id.fqc_emotion_more:
                    type = 4;
                    break;
                default:
                    type = 2;
                    break;

            }
            if (feedActionCallback != null) {
                feedActionCallback.onCommentClicked(feedPost.getPostId(), type, emoji, tips != null ? tips.toString() : "");
            }
        }
    };
    protected int screenWidth = SystemUtils.getScreenWidth(RBApplication.getInstance());
    /**
     * 动态点赞回调
     */
    private FeedRecycleViewAdapter.LikeAnimationListener likeCallback =
            new FeedScoreListener(this);

    /**
     * Instance field initializers run before this body, including scoreClickListener declared
     * further down, so initViews can hand that listener to the controller. The flags must be
     * stored before initViews, which passes them to FeedUserPostViewController.
     */
    protected BaseUserPostViewHolder(View itemView, FeedListener feedActionCallback,
                                     boolean isCompact, DynamicLikeHost dynamicLikeContainer,
                                     boolean ignoreUserPost, boolean showAoi, String from,
                                     boolean hideUserInfo) {
        super(itemView);
        this.feedActionCallback = feedActionCallback;
        compact = isCompact;
        this.dynamicLikeContainer = dynamicLikeContainer;
        this.showAoi = showAoi;
        this.ignoreUserPost = ignoreUserPost;
        this.from = from;
        this.hideUserInfo = hideUserInfo;
        initViews(itemView);
        thumbnailSize = SystemUtils.dp2px(RBApplication.getInstance(), 40f);
    }

    private void initQuickCommentZone(ViewGroup contentView) {
        commentTipsView = contentView.findViewById(R.id.fqc_comment_tips);
        emotion1View = contentView.findViewById(R.id.fqc_emotion1);
        emotion2View = contentView.findViewById(R.id.fqc_emotion2);
        View more = contentView.findViewById(R.id.fqc_emotion_more);
        commentTipsView.setOnClickListener(commentClickListener);
        emotion1View.setOnClickListener(commentClickListener);
        emotion2View.setOnClickListener(commentClickListener);
        more.setOnClickListener(commentClickListener);
    }

    private void findStoryViews(View itemView) {
        clockInView = itemView.findViewById(R.id.iflb_clock_in);
        userNameView = itemView.findViewById(R.id.vfci_user_name);
        compilationNameView = itemView.findViewById(R.id.vfci_compilation_name);
        compilationCountView = itemView.findViewById(R.id.vfci_compilation_count);
        coverView = itemView.findViewById(R.id.vfci_cover);
        playView = itemView.findViewById(R.id.vfci_play);
        // The banner click sends whatever feedPost holds at tap time, not the post bound when the
        // listener was set.
        clockInView.setOnClickListener((__) -> {
            if (feedActionCallback != null) {
                feedActionCallback.onClockinPlayClicked(contentContainer, feedPost);
            }
        });
    }

    /**
     * Emotions are replaced only when the tips list is non-null. A null CommentTips or a null list
     * leaves the queue empty and keeps the earlier emotions.
     */
    private void loadQuickCommentTips() {
        RBUrlUtils.CommentTips tips = RBUrlUtils.getQuickCommentTips();
        if (tips != null) {
            List<String> tipsList = tips.getTips();
            if (tipsList != null) {
                quickCommentTips.addAll(tipsList);
                emotion1 = tips.getEmotion1();
                emotion2 = tips.getEmotion2();
            }
        }
    }

    private void initViews(View itemView) {
        contentGroup = (ViewGroup) itemView.findViewById(R.id.iflb_content_group);
        contentContainer = (ViewGroup) itemView.findViewById(R.id.iflb_content_container);
        ActivityStack.getInstance().getTopActivity();
        postContentView = new FeedUserPostViewController(itemView, compact);
        postContentView.setShowAoi(showAoi);
        postContentView.setFrom(from);
        postContentView.setDynamicLikeContainer(dynamicLikeContainer);
        postContentView.setFeedActionCallBack(feedActionCallback);
        // This content click always reports 0 for both index arguments, while onContentClicked
        // passes its own pos.
        postContentView.setContentClickListener((__) -> {
            if (feedActionCallback != null) {
                List<FeedPostBean> post = new ArrayList<>();
                post.add(feedPost);
                feedActionCallback.onFeedContentClicked(contentContainer, post, 0, 0);
            }
        });

        postContentView.setScoreClickCallback(scoreClickListener);
        postContentView.setIgnoreUserPostEnable(ignoreUserPost);
        likeAnimationView = (LottieAnimationView) itemView.findViewById(R.id.anim_like);
        // Sets this class's own itemView field, which hides the inherited one; fillQuickComment
        // and getContentTop read it.
        this.itemView = itemView;
        itemView.setClickable(true);
        quickCommentZone = itemView.findViewById(R.id.iflb_quick_comment_zone);
        initQuickCommentZone(quickCommentZone);
        findStoryViews(itemView);
    }


    /**
     * A score tap passes the controller's score with isDoubleClick false, so FeedScoreListener
     * adds it even when the post is already scored.
     */
    private FeedUserPostViewController.ScoreClickListener scoreClickListener = new FeedUserPostViewController.ScoreClickListener() {
        @Override
        public void onScoreClick(String score) {
            if (checkOperationDisabled()) {
                return;
            }
            // The overlay takes the card container's height so the animation covers the whole
            // card.
            int height = contentContainer.getHeight();
            playLikeAnimation(score, likeAnimationView, height, likeCallback, false);
        }
    };

    private static final int itemMarginPx = DisplayUtils.dp2px(20.0F);
    private boolean compact;

    /**
     * Gives an item full width, wrapped height and 20dp top and bottom margins. itemMarginPx is
     * computed once, when the class loads.
     */
    public static void setParamsToItem(View itemView) {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = itemMarginPx;
        params.topMargin = itemMarginPx;
        itemView.setLayoutParams(params);
    }

    /**
     * Shows a toast as a side effect when operations are disabled, so callers only need to return
     * on true.
     */
    protected boolean checkOperationDisabled() {
        if (operationDisabled) {
            ToastUtils.show(RBApplication.getInstance(), R.string.opreation_dinied_alert, Toast.LENGTH_SHORT);
        }
        return operationDisabled;
    }

    @SuppressWarnings("ConstantConditions")
    void onContentClicked(View v, int pos) {
        if (checkOperationDisabled()) {
            return;
        }
        // Invalid posts ignore the click. Otherwise the callback gets a one-item list with pos as
        // the position.
        if (FeedUserPostViewController.isInvalidPost(feedPost)) {//帖子无效,点击不响应
            return;
        }
        if (feedActionCallback != null) {
            List<FeedPostBean> post = new ArrayList<>();
            post.add(feedPost);
            feedActionCallback.onFeedContentClicked(contentContainer, post, 0, pos);
        }
    }

    public View itemView;

    private static final JoinPoint.StaticPart doubleClickJoinPoint;

    static {
        // Builds the static join-point description that Factory.makeJP uses on each double tap.
        Factory factory = new Factory("BaseUserPostViewHolder.java", BaseUserPostViewHolder.class);
        doubleClickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("0", "onContentDoubleClicked", "com.alibaba.android.luffy.biz.feedadapter.viewholder.BaseUserPostViewHolder", "android.view.View", "view", "", "void"), 286);
    }

    /**
     * 双击内容点赞，先经过用户信息校验切面
     */
    @Tracked(event = "Like")
    void onContentDoubleClicked(View v) {
        try {
            JoinPoint jp = Factory.makeJP(doubleClickJoinPoint, this, this, v);

            UserInfoAspect aspectOf = UserInfoAspect.aspectOf();
            // The reflective lookup runs once; later taps reuse the cached annotation.
            if (likeAnnotation == null) {
                likeAnnotation = BaseUserPostViewHolder.class.getDeclaredMethod("onContentDoubleClicked", View.class).getAnnotation(Tracked.class);
            }
            // Packs this holder, the view and the join point into a DoubleClickClosure. The like
            // only runs in handleContentDoubleClick, which is called only from that closure's run.
            aspectOf.checkUserInfoComplemented(new DoubleClickClosure(new Object[]{this, v, jp}).linkClosureAndJoinPoint(69648), (Tracked) likeAnnotation);
        } catch (Throwable t) {
            // Any failure, checked or not, propagates unchanged.
            throw rethrow(t);
        }
    }

    /**
     * Real double-tap body. Unless operations are disabled, it plays the like animation with score
     * "1" and isDoubleClick true, then logs two analytics events.
     */
    static final void handleContentDoubleClick(BaseUserPostViewHolder holder, View v, JoinPoint joinPoint) {
        if (holder.checkOperationDisabled()) {
            return;
        }
        int height = holder.contentContainer.getHeight();
        holder.playLikeAnimation("1", holder.likeAnimationView, height, holder.likeCallback, true);
        AnalyticsTracker.onEvent(v.getContext(), "homepage_like_doubleclick", null);
        AnalyticsTracker.onUTPageClick("Page_LANHome","like_doubleclick");

    }

    /**
     * 获取模块的高度
     */
    public float getContentHeight() {
        return contentGroup.getHeight();
    }

    public float getContentTop() {
        // The item's Y inside the RecyclerView plus the group's top offset within its parent.
        return itemView.getY() + contentGroup.getTop();
    }

    /**
     * 相似推荐view是否显示
     */
    public boolean isSimilarViewVisible(){
        // Needs a bound post, because feedPost is null before the first bind.
        return  feedPost.isShowSimilarView();
    }

    /**
     * 适配用户信息信息变化
     */
    public void onBindBaseUserInfoViewHolder(int pos, FeedPostBean item) {
        postContentView.setUserInfo(item, !hideUserInfo);
        this.feedPost = item;
        postContentView.setPosition(pos);
        postContentView.setLiveData(item.getLivePostDetail());
        // The flag is read from the item and written back by updateQuickCommentVisible. When the
        // zone was hidden, that call already fills it, so the fill below takes a second tip from
        // the queue.
        boolean show = item.getShowQuickComment();
        updateQuickCommentVisible(show, false);
        if (show) {
            fillQuickComment();
        }
        updateStoryView(item);
        // Logs one exposure per bind. A post with no scene tags logs post_exposure; otherwise it
        // logs a similar-recommendation exposure that also carries the tags joined by
        // StringUtils.arrayToString.
        if (item.getPost() != null) {
            String[] sceneTags = feedPost.getSceneTags();
            if (sceneTags == null || sceneTags.length == 0) {
                Map<String, String> utMap = new HashMap<>();
                utMap.put("postid", String.valueOf(item.getPost().getPostId()));
                AnalyticsTracker.onUTPageClick("Page_LANHome", "post_exposure", utMap);
            } else {
                Map<String, String> utMap = new HashMap<>();
                utMap.put("postid", String.valueOf(item.getPost().getPostId()));
                utMap.put("tagname", String.valueOf(StringUtils.arrayToString(sceneTags)));
                AnalyticsTracker.onUTPageClick("Page_LANHome", "similarrecommendation_exposure", utMap);
            }
        }
    }

    /**
     * 重置订阅相关的展示状态
     */
    public void resetAoiSubscribeStatus() {
        if (postContentView != null) {
            postContentView.resetAoiSubscribeStatus();
        }
    }

    /**
     * Acts only when the wanted state differs from the controller's. Showing needs a RecyclerView,
     * whose on-screen top and bottom bound the guide: a list at y 200 that is 1600px tall gives
     * 200 and 1800. With a null view nothing is shown.
     */
    public void resetNoLikeGuideState(boolean show, Runnable startAction , RecyclerView recyclerView) {
        if (postContentView == null) {
            return;
        }
        boolean currentShow = postContentView.isNoLikeGuideShow();
        if (currentShow != show) {
            if (show) {
                if(recyclerView != null) {
                    int[] locations = new int[2];
                    recyclerView.getLocationOnScreen(locations);
                    postContentView.showNoLikeGuide(locations[1],locations[1] + recyclerView.getMeasuredHeight(), startAction);
                }
            } else {
                postContentView.hideNoLikeGuide();
            }
        }
    }

    public void resetScoreGuideState(boolean show) {
        if (postContentView != null) {
            postContentView.resetScoreGuideState(show);
        }
    }

    public void updateAnimation(boolean playable) {
        postContentView.setAnimationPlayable(playable);
    }

    /**
     * 分组好友按钮状态改变
     */
    public void updateFriendButtonStyle() {
        if (postContentView != null) {
            postContentView.updateFriendButtonStyle();
        }
    }

    /**
     * 收藏poi
     */
    public void updateMarkPoiStatus(long poiId, boolean addOrRemove, int relationship) {
        if (postContentView != null) {
            postContentView.updateMarkedView(poiId, false, addOrRemove, relationship);
        }
    }

    /**
     * 改变可见性
     */
    public void updatePostVisible(FeedPostBean popPostBean, String visibleTag) {
        // The visibility tag is written onto the post model before the controller redraws from the
        // bean.
        if (null != postContentView) {
            if (null != popPostBean && null != popPostBean.getPost()) {
                popPostBean.getPost().setVisible(visibleTag);
            }
            postContentView.updateOtherInfo(popPostBean);
        }
    }


    /**
     * Records the flag on the bound post so it survives rebinding, then changes the zone only on a
     * real state change. Showing a zone that is already visible does not refill it.
     */
    public void updateQuickCommentVisible(boolean show, boolean anim) {
        if (feedPost != null) {
            feedPost.setShowQuickComment(show);
        }
        int visibility = quickCommentZone.getVisibility();
        if (show && visibility != View.VISIBLE) {
            final ViewGroup.LayoutParams params = quickCommentZone.getLayoutParams();
            final int height = DisplayUtils.dp2px(36.0F);
            // An animated show starts at height 0 and grows to 36dp, pushing each frame's value
            // into the layout params so the list lays out again.
            if (anim) {
                params.height = 0;
                quickCommentZone.setVisibility(View.VISIBLE);
                ValueAnimator animator = ValueAnimator.ofInt(0, height);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        final Integer animatedValue = (Integer) animation.getAnimatedValue();
                        params.height = animatedValue;
                        quickCommentZone.setLayoutParams(params);
                    }
                });
                animator.start();
            } else {
                params.height = height;
                quickCommentZone.setVisibility(View.VISIBLE);
            }
            fillQuickComment();
        } else if (!show && visibility != View.GONE) {
            quickCommentZone.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the next prompt, refilling the queue first when it is empty; a null or empty prompt
     * falls back to the quick_comment_tips string. The two emotions fall back together: if either
     * is empty, both come from resources.
     */
    void fillQuickComment() {
        if (quickCommentTips.isEmpty()) {
            loadQuickCommentTips();
        }
        String tips = quickCommentTips.poll();
        final Context context = itemView.getContext();
        if (!TextUtils.isEmpty(tips)) {
            commentTipsView.setText(tips);
        } else {
            commentTipsView.setText(context.getText(R.string.quick_comment_tips));
        }
        String emotion1 = this.emotion1;
        String emotion2 = this.emotion2;
        if (TextUtils.isEmpty(emotion1) || TextUtils.isEmpty(emotion2)) {
            emotion1 = context.getString(R.string.feed_quick_comment_emotion1);
            emotion2 = context.getString(R.string.feed_quick_comment_emotion2);
        }
        emotion1View.setText(emotion1);
        emotion2View.setText(emotion2);
    }


    private void playLikeAnimation(String score, final LottieAnimationView animationView, int height,
                                   final FeedRecycleViewAdapter.LikeAnimationListener listener, boolean isDoubleClick) {
        // Calls made while an animation runs are ignored, so a double tap during a score animation
        // neither restarts it nor calls the listener again.
        if (likeAnimating) {
            return;
        }
        likeAnimating = true;
        animationView.setAnimation("anim_like.json");
        // Playback starts at 40% of the Lottie file.
        animationView.setProgress(0.40f);
        animationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (null != listener) {
                    // The score is handed on when the animation starts, not when it ends.
                    listener.call(score, isDoubleClick);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                likeAnimating = false;
                animationView.setVisibility(View.GONE);
                // Listeners are removed on both end and cancel so each play has only its own
                // listener; otherwise the next play would call the earlier listeners too.
                animationView.removeAllAnimatorListeners();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                likeAnimating = false;
                animationView.setVisibility(View.GONE);
                animationView.removeAllAnimatorListeners();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animationView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = animationView.getLayoutParams();
        params.height = height;
        animationView.setLayoutParams(params);
        animationView.playAnimation();
    }

    private void updateStoryView(FeedPostBean item) {
        if (item == null) {
            return;
        }
        FeedStoryDetailModel detailModel = item.getStoryDetail();
        // Non-story posts, or stories without detail, hide the banner and skip the hue request.
        if (!item.isStory() || detailModel == null) {
            clockInView.setVisibility(View.GONE);
            return;
        }
        clockInView.setVisibility(View.VISIBLE);
        // The banner shows the day count, compilation name, sender name and a 40dp cover
        // thumbnail, then starts the background-colour request.
        compilationCountView.setText(Long.toString(detailModel.getDays()));
        compilationNameView.setText(detailModel.getName());
        PostModel postModel = item.getPost();
        if (postModel != null) {
            userNameView.setText(postModel.getSenderName());
        }
        coverView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(detailModel.getCoverUrl(), thumbnailSize,false));
        loadAverageHue(item);
    }

    /**
     * Requests the preview image's average hue and paints the clock-in banner with it. The request
     * is asynchronous, so the result can arrive after the holder has been rebound.
     */
    private void loadAverageHue(FeedPostBean item) {
        if (item == null) {
            return;
        }
        PostModel postModel = item.getPost();
        if (postModel == null || postModel.getPostDetail() == null) {
            return;
        }
        PostContentDetail postDetail = postModel.getPostDetail();
        String previewUrl = PostContentDetail.getPreviewUrl(postDetail);
        if (TextUtils.isEmpty(previewUrl)) {
            return;
        }
        Request request = new okhttp3.Request.Builder()
            .url(previewUrl + "?x-oss-process=image/average-hue").build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FeedPostBean postBean = feedPost;
                // Drops the result when the holder now shows another post, so a recycled holder is
                // not coloured for an old item.
                if (item != postBean) {
                    return;
                }
                ResponseBody body = response.body();
                String content = body.string();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                String RGB = null;
                try {
                    RGB = JSON.parseObject(content).getString("RGB");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(RGB)) {
                    return;
                }
                try {
                    // Turns a value such as 0x3366CC into #ff3366CC, an opaque colour that
                    // Color.parseColor accepts; a malformed value throws and is only logged.
                    RGB = RGB.replace("0x", "#ff");
                    final int color = Color.parseColor(RGB);
                    // OkHttp runs this callback off the main thread, so the view change is posted
                    // to the view's thread.
                    clockInView.post(new Runnable() {
                        @Override
                        public void run() {
                            clockInView.setBackgroundColor(color);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void refreshSimilarView(){}


    public void updateSimilarViewVisible(boolean isVisibleSimilar) {
        // Only posts with at least one scene tag keep the flag; the refresh hook runs in every
        // case.
        if (feedPost != null && feedPost.getSceneTags() != null && feedPost.getSceneTags().length > 0 ) {
            feedPost.setShowSimilarView(isVisibleSimilar);
        }
        refreshSimilarView();
    }

    /**
     * 更新用户信息
     * @param item
     */
    public void updateUserInfo(FeedPostBean item) {
        // Uses the one-argument setUserInfo, unlike bind, which also passes !hideUserInfo. It then
        // refreshes the story banner, which includes a new hue request.
        postContentView.setUserInfo(item);
        updateStoryView(item);
    }

    // 不经包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites, so checked throwables need no throws
        // clause. Callers write "throw rethrow(t)" so the branch visibly ends.
        throw (T) thrown;
    }
}
