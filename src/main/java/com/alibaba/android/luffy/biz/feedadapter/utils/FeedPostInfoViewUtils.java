/*
 * Binds one feed post into a list item: author header, add-friend button, body text, a row of
 * liker avatars and two recent comments, and handles clicks on them. The constructor finds the
 * views and attaches listeners, and setUserInfo must then supply the PostBean that the listeners
 * read. Likes are applied at once: addScore and deleteScore edit the bean's score list and count,
 * animate the avatar row and send the request through FeedItemPresenter, whose IFeedItemView
 * callbacks undo the change on failure. The shared mIsAnimRunning flag holds off clicks and
 * rollbacks while an animation plays, and each animation ends by rebinding the row through
 * setScore.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.geography.tools.AMapManager;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.events.PostDeleteEvent;
import com.alibaba.android.luffy.biz.feedadapter.presenter.FeedItemPresenter;
import com.alibaba.android.luffy.biz.feedadapter.presenter.IFeedItemView;
import com.alibaba.android.luffy.biz.home.feed.events.FriendOperationPostEvent;
import com.alibaba.android.luffy.biz.send.TaskManager;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.settingpush.SettingPushDialogUtil;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RedirectHelper;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.PostTextView;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.luffy.widget.dialog.RBNormalDialog;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.aliyun.common.utils.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 负责管理顶部帖子信息区和底部操作区
 */
public class FeedPostInfoViewUtils {

    //点赞用户 id
    private int[] SCORE_AVATAR_IDs = {
            R.id.vifl_avatar1,
            R.id.vifl_avatar2,
            R.id.vifl_avatar3,
    };
    //可见的评论 view
    private int[] COMMENT_IDs = {
            R.id.vifc_comment1,
            R.id.vifc_comment2
    };
    // 头像点击的 onclickListener
    private View.OnClickListener mOnFeedAvatarClickListener;
    //存放帖子的信息 bean
    private PostBean mBean;
    //头像
    private SimpleDraweeView mDVAvatar;
    //姓名
    private TextView mTVNick;
    //最新点赞的头像
    private SimpleDraweeView mSDVFirst;
    //第四个点赞的头像
    private SimpleDraweeView mSDVLast;
    //帖子发送的时间
    private TextView mTVTime;
    //帖子的位置
    private TextView mTVAoi;
    //时间和位置的分割线
    private TextView mTVDivider;
    //加好友
    private TextView mTVAddFriend;
    //点赞的数字
    private TextView mTVLikeCount;
    //评论的数字
    private TextView mTVCommentCount;
    //点赞的图标
    private ImageView mIVLike;
    //评论的图标
    private ImageView mIVComment;
    //更多的图标
    private ImageView mIVMore;
    //分享的图标
    private ImageView mIVShare;
    //点赞人数文字
    private TextView mTVScoreText;
    //点赞人的 头像
    private SimpleDraweeView[] mSDVScoreAvatar;
    //可见的评论内容 view
    private PostTextView[] mPTVComment;
    //查看全部评论
    private TextView mTVCommentText;
    //可见的点赞区
    private View mViewScoreZone;
    //可见的评论区
    private View mViewCommentZone;
    //正文内容
    private TextView mTVContent;

    /**
     * Sends the add-friend, like, unlike and delete requests. It is created in the constructor
     * with mFeedItemView as the receiver of its results.
     */
    private FeedItemPresenter mPresenter;
    /**
     * When set, a like tap on a post that is not yet liked goes to this callback instead of to
     * addScore.
     */
    private ScoreClickCallback mScoreClickCallback;
    //点赞头像的尺寸和边距
    private int mScoreAvatarWidth;
    /**
     * Gap between neighbouring like avatars, in pixels. It is also the resting left margin that
     * startDeleteAnimWithIndex restores on a view it has slid.
     */
    private int mScoreAvatarMarginLeft;
    /**
     * Extra space between the last visible like avatar and the like text, added by
     * calculateScoreTextMarginLeft.
     */
    private int mScoreTextMargin;
    /**
     * Resting left margin of the hidden leading avatar mSDVFirst. setScore resets it to this
     * value, and the add and index-zero delete animations move it by one avatar width plus one gap
     * from here.
     */
    private int mScoreAvatarZeroMarginLeft;
    /**
     * True while a like or unlike animation plays. Click handlers drop taps and the failure
     * handlers postpone their rollback while it is set; every animation listener clears it on both
     * end and cancel.
     */
    private boolean mIsAnimRunning = false;
    /**
     * Set by setUserInfo when the post's other content type is "u" or "f", cleared otherwise.
     */
    private boolean mIsImpression = false;

    /**
     * Sends a friend request for the post's sender once the degrade check, post id and network
     * checks pass. The result arrives in mFeedItemView.addFriend.
     */
    private View.OnClickListener mAddFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            //老用户降级 或者这个 id 是 -1
            if(!SettingPushDialogUtil.pullOldUserFaceDegradeConfig(ActivityStack.getInstance().getTopActivity())
                    && FeedPostInfoViewUtils.checkNetWorkAndPostID(mBean)) {
                    mPresenter.requestAddFriend(mBean);
                    AnalyticsTracker.onEvent(v.getContext(), "homepage_addfriend", null);
                    AnalyticsTracker.onUTPageClick("Page_LANHome", "add_friend");
            }
        }
    };

    /**
     * Opens the area feed for the post's geofence when AMapManager accepts its id. With no bean or
     * an invalid id it shows a long toast instead. The top activity from ActivityStack is the
     * context, not the clicked view's context.
     */
    private final View.OnClickListener mAoiOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Activity currentActivity = ActivityStack.getInstance().getTopActivity();
            if(mBean != null && AMapManager.isValidAoiID(mBean.getGeoFencing()))
                RBActivityLauncherUtils.enterAoiFeed(currentActivity, mBean.getGeoFencing(), mBean.getGeoFencingName(), false);
            else
                Toast.makeText(currentActivity, R.string.non_aoi_area, Toast.LENGTH_LONG).show();
        }
    };
    //点赞的图标被点击
    private View.OnClickListener mLikeOnClickListener = new View.OnClickListener() {
        // Toggles the like. An unliked post goes to the callback or to addScore, and a liked one
        // goes to deleteScore. Taps during an animation are dropped, so a quick double tap cannot
        // start two animations on the same avatar row.
        @Override
        public void onClick(final View v) {
            //老用户降级 或者这个 id 是 -1
            if (!SettingPushDialogUtil.pullOldUserFaceDegradeConfig(ActivityStack.getInstance().getTopActivity())
                    && FeedPostInfoViewUtils.checkNetWorkAndPostID(mBean)
                    && !mIsAnimRunning) {  //动画已经在执行的时候忽略点击
                if (!mBean.isScored()) {
                    if(mScoreClickCallback != null) {
                        mScoreClickCallback.onScoreClick();
                    } else
                        addScore();
                    // These analytics events fire for a like tap even when the outside callback
                    // handles it.
                    AnalyticsTracker.onEvent(v.getContext(), "homepage_like", null);
                    AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_like");
                } else {
                    deleteScore();
                    AnalyticsTracker.onEvent(v.getContext(), "homepage_cancellike", null);
                }
            }
        }
    };

    /**
     * Both the bottom comment zone and the comment preview zone use this listener. The view id
     * picks the mode passed to enterPostDetailActivity: 1 for the preview zone and 2 for any other
     * view, while the content listener passes 0.
     */
    private View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            //老用户降级 或者这个 id 是 -1
            if(!SettingPushDialogUtil.pullOldUserFaceDegradeConfig(ActivityStack.getInstance().getTopActivity())
                    && FeedPostInfoViewUtils.checkNetWorkAndPostID(mBean)) {
                if (v.getId() == R.id.feed_comment_zone) {
                    RBActivityLauncherUtils.enterPostDetailActivity(ActivityStack.getInstance().getTopActivity(),
                            mBean, 1);
                    AnalyticsTracker.onEvent(v.getContext(), "homepage_commentlist", null);
                } else {
                    RBActivityLauncherUtils.enterPostDetailActivity(ActivityStack.getInstance().getTopActivity(),
                            mBean, 2);
                    AnalyticsTracker.onEvent(v.getContext(), "homepage_comment", null);
                }
            }
        }
    };

    //分享按钮被点击
   private View.OnClickListener mShareOnClickListener = new View.OnClickListener() {
        // Wired to both the share zone and the share icon. Only the post id and network checks
        // gate it, without the degrade check that the like, comment and add-friend actions use.
        @Override
        public void onClick(View v) {
            if(FeedPostInfoViewUtils.checkNetWorkAndPostID(mBean))
                ShareActionUtil.shareFeed(ActivityStack.getInstance().getTopActivity(), mBean);
        }
    };
    //点击更多选项
    private View.OnClickListener mMoreOnClickListener = new View.OnClickListener() {
        // Compares the sender id with the current uid, which must parse as a long. The user's own
        // post gets the delete menu and anyone else's post gets the report menu.
        @Override
        public void onClick(View v) {
            if(FeedPostInfoViewUtils.checkNetWorkAndPostID(mBean)) {
                if(mBean.getSenderId() == Long.parseLong(UserManager.getInstance().getUid()))
                    handleMyPost(v.getContext());
                else
                    handleOthersPost(v.getContext());
            }
        }
    };

    /**
     * Shared by the avatar and the nickname. An outside listener from setFeedAavatarClickListener
     * replaces the default jump to the sender's home page.
     */
    private View.OnClickListener mAvatarOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mOnFeedAvatarClickListener != null)
                mOnFeedAvatarClickListener.onClick(v);
            else
                RBActivityLauncherUtils.enterUserHomeActivity(v.getContext(), Long.toString(mBean.getSenderId()));
        }
    };

    /**
     * When RedirectHelper returns exactly three parts, the first part picks the target and the
     * second part is passed on: "u" opens a user home and "f" opens the mystery man page, while
     * any other first part does nothing. Content that does not parse into three parts opens the
     * post detail page with mode 0.
     */
    private View.OnClickListener mContentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.i("face", mBean.getContent());
            String []params = RedirectHelper.parseImpressionUrl(mBean.getContent());
            if(params != null && params.length == 3) {
                    if("u".equals(params[0])) {
                        RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), params[1]);
                    } else if("f".equals(params[0])) {
                        RBActivityLauncherUtils.enterMysteryManActivity(ActivityStack.getInstance().getTopActivity(), params[1]);
                    }
            } else
                RBActivityLauncherUtils.enterPostDetailActivity(ActivityStack.getInstance().getTopActivity(),
                        mBean, 0);
        }
    };

    //添加了赞 取消添加赞的 presenter 回调
    private IFeedItemView mFeedItemView = new IFeedItemView() {
        // Only a successful request is announced, as a FriendOperationPostEvent for the sender on
        // the default EventBus; a failure is silent.
        @Override
        public void addFriend(PostBean postBean, boolean isSuccess) {
             if(isSuccess) EventBus.getDefault().post(new FriendOperationPostEvent(postBean.getSenderId(), true));
        }

        // Success needs no work because addScore already updated the bean and the views. On
        // failure the like is rolled back and a toast is picked by code: "20010" shows the
        // operation-denied string, any other non-empty code shows msg when msg is non-empty, and
        // an empty code shows nothing.
        @Override
        public void likePost(PostBean postBean, boolean isSucc, String code, String msg) {
            if (!isSucc) {
                handleLikeFail(postBean);
                if(!TextUtils.isEmpty(code)) {
                    if(code.equals("20010"))
                        Toast.makeText(RBApplication.getInstance(), R.string.opreation_dinied_alert, Toast.LENGTH_SHORT).show();
                    else if(!TextUtils.isEmpty(msg))
                        Toast.makeText(RBApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }

            }
        }

        // A rollback during the animation would race the animation's end listener, which rebinds
        // the row from the bean. This method therefore re-posts itself on the like icon every 200
        // ms until mIsAnimRunning is false.
        private void handleLikeFail(final PostBean postBean) {
            if (mIsAnimRunning) {
                mIVLike.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleLikeFail(postBean);

                    }
                }, 200);
            } else {
                // setUserInfo may have rebound this holder to another post while the request was
                // pending. The rollback only touches mBean when it is still the same post.
                if (mBean.getPostId() == postBean.getPostId()) {
                    mBean.setScored(false);
                    mBean.setScoreCount(mBean.getScoreCount() - 1);

                    // Removes the first entry whose sender is the current user, which addScore
                    // placed at index 0, before the row is rebound.
                    if (null != mBean.getLastThreeScore()) {
                        for (int i=0; i<mBean.getLastThreeScore().size(); i++) {
                            if (mBean.getLastThreeScore().get(i).getSenderId() == Long.parseLong(UserManager.getInstance().getUid())) {
                                mBean.getLastThreeScore().remove(i);
                                break;
                            }
                        }

                    }

                    // The count view is hidden by the constructor, but its text is kept in step
                    // with the bean here.
                    mTVLikeCount.setText(Integer.toString(mBean.getScoreCount()));
                    mIVLike.setBackgroundResource(R.drawable.icon_main_feed_like);
                    setScore(mBean);
                }
            }
        }

        // Success needs no work because deleteScoreNative already changed the bean.
        @Override
        public void deleteLike(PostBean postBean, boolean isSucc) {
            if (!isSucc) {
                handleDeleteLikeFail(postBean);
            }
        }

        // Uses the same wait-and-retry as handleLikeFail, then undoes the unlike: the post is
        // liked again, the count goes up by one and a fresh self entry goes back to the front of
        // the list, as addScore does.
        private void handleDeleteLikeFail(final PostBean postBean) {
            if (mIsAnimRunning) {
                mIVLike.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleDeleteLikeFail(postBean);

                    }
                }, 200);
                return;
            } else {
                if (mBean.getPostId() == postBean.getPostId()) {
                    mBean.setScored(true);
                    mBean.setScoreCount(mBean.getScoreCount() + 1);

                    PostScoreModel mine = createMySelfPostScore();
                    if(mBean.getLastThreeScore() == null)
                        mBean.setLastThreeScore(new ArrayList<PostScoreModel>());
                    mBean.getLastThreeScore().add(0, mine);
                    setScore(mBean);
                }
            }
        }

        // On success a short toast is shown and a PostDeleteEvent carrying the post goes onto the
        // EventBus. A failed delete shows nothing.
        @Override
        public void deletePost(PostBean postBean, boolean isSucc) {
            if(isSucc) {
                Toast.makeText(RBApplication.getInstance(), "已删除", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new PostDeleteEvent(postBean));
            }
        }
    };

    /**
     * Tapping the like preview row opens the full like list for this post id.
     */
    private View.OnClickListener mMoreScoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RBActivityLauncherUtils.enterScoreActivity(ActivityStack.getInstance().getTopActivity(), mBean.getPostId()); //点赞列表信息
        }
    };


    /**
     * @param itemView   整个view
     * @param contentRes 正文的 view id
     */
    public FeedPostInfoViewUtils(View itemView, int contentRes) {
        // Dimensions are read once, in pixels. The animations and calculateScoreTextMarginLeft
        // rely on them.
        mScoreAvatarWidth = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_score_avatar_width);
        mScoreAvatarMarginLeft = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_score_avatar_margin_left);
        mScoreTextMargin = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_score_text_margin_left);
        mScoreAvatarZeroMarginLeft = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_score_avatar_zero_margin_left);

        mDVAvatar = (SimpleDraweeView) itemView.findViewById(R.id.vifu_avatar);
        mTVNick = (TextView) itemView.findViewById(R.id.vifu_username);
        mTVNick.setOnClickListener(mAvatarOnClickListener);
        mTVTime = (TextView) itemView.findViewById(R.id.vifu_time);
        mTVAoi = (TextView) itemView.findViewById(R.id.vifu_aoi);
        mTVDivider = (TextView) itemView.findViewById(R.id.vifu_divider);
        mTVAddFriend = (TextView) itemView.findViewById(R.id.vifu_addfriend);
        mTVLikeCount = (TextView) itemView.findViewById(R.id.vifbo_like_count);
        mTVCommentCount = (TextView) itemView.findViewById(R.id.vifbo_comment_count);
        mIVLike = (ImageView) itemView.findViewById(R.id.vifbo_like);
        mIVComment = (ImageView) itemView.findViewById(R.id.vifbo_comment);
        mIVShare = (ImageView) itemView.findViewById(R.id.vifbo_share);
        mIVMore = (ImageView) itemView.findViewById(R.id.vifbo_more);
        mTVContent = (TextView) itemView.findViewById(contentRes);

        mTVAoi.setOnClickListener(mAoiOnClickListener);
        mTVAddFriend.setOnClickListener(mAddFriendListener);
        mTVContent.setOnClickListener(mContentOnClickListener);
        // The like and comment listeners sit on the enclosing zone views rather than on the icons.
        // Share is set on both its zone and its icon.
        itemView.findViewById(R.id.vifbo_like_zone).setOnClickListener(mLikeOnClickListener);
        itemView.findViewById(R.id.vifbo_comment_zone).setOnClickListener(mCommentOnClickListener);
        itemView.findViewById(R.id.vifbo_share_zone).setOnClickListener(mShareOnClickListener);
        mIVMore.setOnClickListener(mMoreOnClickListener);

        mDVAvatar.setOnClickListener(mAvatarOnClickListener);
        mIVShare.setOnClickListener(mShareOnClickListener);

        // Each instance owns its own presenter, which reports back to this instance's
        // mFeedItemView.
        mPresenter = new FeedItemPresenter();
        mPresenter.setFeedItemView(mFeedItemView);

        initScoreAndComment(itemView);

        //评论的数字被隐藏了
        mTVCommentCount.setVisibility(View.GONE);
        // Both counts stay hidden for every post. The like count's text is still updated in
        // handleLikeFail.
        mTVLikeCount.setVisibility(View.GONE);
    }

    /**
     * Looks up the three visible like avatars, the two comment lines, the view-all text and the
     * two extra avatars. vifl_avatar0 sits before the row and vifl_avatar4 after it, and the
     * animations fade these two in and out. The comment preview zone shares the comment listener,
     * and the like preview zone opens the like list.
     */
    private void initScoreAndComment(View itemView) {
        mTVScoreText = (TextView) itemView.findViewById(R.id.vifl_text);

        mSDVScoreAvatar = new SimpleDraweeView[SCORE_AVATAR_IDs.length];
        for (int i = 0; i < SCORE_AVATAR_IDs.length; i++) {
            mSDVScoreAvatar[i] = (SimpleDraweeView) itemView.findViewById(SCORE_AVATAR_IDs[i]);
        }
        mPTVComment = new PostTextView[COMMENT_IDs.length];
        for (int i = 0; i < COMMENT_IDs.length; i++) {
            mPTVComment[i] = (PostTextView) itemView.findViewById(COMMENT_IDs[i]);
        }

        mTVCommentText = (TextView) itemView.findViewById(R.id.vifc_comment_count);

        mViewScoreZone = itemView.findViewById(R.id.feed_like_zone);
        mViewCommentZone = itemView.findViewById(R.id.feed_comment_zone);
        mViewCommentZone.setOnClickListener(mCommentOnClickListener);
        mSDVFirst = (SimpleDraweeView) itemView.findViewById(R.id.vifl_avatar0);
        mSDVLast = (SimpleDraweeView) itemView.findViewById(R.id.vifl_avatar4);
        mViewScoreZone.setOnClickListener(mMoreScoreOnClickListener);
    }

    /**
     * Binds a post with the add-friend button allowed.
     */
    public void setUserInfo(PostBean postBean) {
        setUserInfo(postBean, false);
    }

    /**
     * Must be called before any click reaches the listeners, since they read mBean. The post's
     * other content type must be non-null, because equals is called on it. The rollback handlers
     * compare against the mBean set here by post id.
     */
    public void setUserInfo(PostBean postBean, boolean isFollowHidden) {
        mBean = postBean;
        if(postBean.getOtherContentType().equals("u")
                || postBean.getOtherContentType().equals("f"))
            mIsImpression = true;
        else
            mIsImpression = false;

        setAvatarUrl(postBean.getSenderAvatar());
        setNickName(postBean.getSenderName());
        updateOtherInfo(postBean.getGmtCreate(), postBean.getGeoFencingName());
        // Empty content hides the text view, but the text is still set through handleComment
        // either way.
        if (TextUtils.isEmpty(postBean.getContent()))
            mTVContent.setVisibility(View.GONE);
        else
            mTVContent.setVisibility(View.VISIBLE);
        mTVContent.setText(URLSpanNoUnderline.handleComment(mBean.getContent()));

        updateFriendButtonStyle(isFollowHidden);

        setScore(postBean);
        setComment(postBean);
    }

    //是否显示加好友按钮
    private void updateFriendButtonStyle(boolean isFollowHidden) {
        // There are three outcomes. The button is hidden when the post is the user's own or the
        // caller asks for it. A followed sender gets a grey label with no icon if just added, and
        // is hidden otherwise. An unfollowed sender gets the add button with a plus icon.
        if (mBean.getSenderId() == Long.parseLong(UserManager.getInstance().getUid()) || isFollowHidden) {
            mTVAddFriend.setVisibility(View.GONE);
        } else if (mBean.isFollow()) {
            if (mBean.isJustAdded()) {
                //刚添加的好友
                mTVAddFriend.setVisibility(View.VISIBLE);
                mTVAddFriend.setBackgroundResource(R.drawable.add_friend_bg_grey);
                mTVAddFriend.setTextColor(mTVAddFriend.getResources()
                        .getColor(R.color.sticker_blank_text_color));
                mTVAddFriend.setText(R.string.friend_request_receive_text);
                mTVAddFriend.setCompoundDrawablePadding(0);
                // The icon and padding must be cleared here, because the same TextView may have
                // been styled as the add button for an earlier post.
                mTVAddFriend.setCompoundDrawables(null, null, null, null);//去掉图标
            } else {
                mTVAddFriend.setVisibility(View.GONE);
            }

        } else {
            //添加好友按钮
            mTVAddFriend.setVisibility(View.VISIBLE);
            mTVAddFriend.setTextColor(mTVAddFriend.getResources()
                    .getColor(R.color.friend_request_color));
            mTVAddFriend.setBackgroundResource(R.drawable.add_friend_bg);
            mTVAddFriend.setText(R.string.add_friend);

            //添加 add_icon
            Drawable add = RBApplication.getInstance().getResources().getDrawable(R.drawable.plus);

            //setCompoundDrawables 需要自己设置宽高
            add.setBounds(0, 0, ScreenUtils.dp2px(8.0F),
                    ScreenUtils.dp2px(8.0F));

            // The plus icon is 8 dp square and sits 4 dp from the text.
            mTVAddFriend.setCompoundDrawablePadding(ScreenUtils.dp2px(4.0F));
            mTVAddFriend.setCompoundDrawables(add, null, null, null);//设置图标
        }
    }

    /**
     * Picks the like icon from the bean's scored flag alone.
     */
    private void setLikeImage() {
        if (mBean.isScored())
            mIVLike.setBackgroundResource(R.drawable.icon_main_feed_like_green);
        else
            mIVLike.setBackgroundResource(R.drawable.icon_main_feed_like);
    }


    /**
     * Rebinds the like row from the bean, which also undoes every animation change: mSDVFirst's
     * left margin returns to its rest value and each visible avatar returns to full opacity. A
     * null bean changes nothing, and a null or empty score list hides the row.
     */
    private void setScore(PostBean item) {
        if (null != item) {

            setLikeImage();

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mSDVFirst.getLayoutParams();
            lp.leftMargin = mScoreAvatarZeroMarginLeft;
            mSDVFirst.setLayoutParams(lp);

            List<PostScoreModel> scores = item.getLastThreeScore();
            if (null != scores && scores.size() != 0) {
                mViewScoreZone.setVisibility(View.VISIBLE);
                // The first three scores fill the three slots in order, and unused slots are
                // hidden. With two scores, slots 0 and 1 show and slot 2 is gone.
                for (int i = 0; i < mSDVScoreAvatar.length; i++) {
                    if (scores.size() > i) {
                        mSDVScoreAvatar[i].setVisibility(View.VISIBLE);
                        mSDVScoreAvatar[i].setAlpha(1);
                        mSDVScoreAvatar[i].setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(scores.get(i).getSenderAvatar()));
                    } else {
                        mSDVScoreAvatar[i].setVisibility(View.GONE);
                    }

                }

                // When a fourth score exists, its avatar is loaded into mSDVLast so the delete
                // animations can fade in the next liker. The alpha of mSDVLast is not touched
                // here.
                if (scores.size() > 3) {
                    mSDVLast.setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(scores.get(3).getSenderAvatar()));
                }

                // The string switches at three using the full count, not the list size. Three
                // likes use n_man_like and four use n_man_like2.
                if (item.getScoreCount() > 3) {
                    mTVScoreText.setText(String.format(RBApplication.getInstance().getString(R.string.n_man_like2), item.getScoreCount()));
                } else {
                    mTVScoreText.setText(String.format(RBApplication.getInstance().getString(R.string.n_man_like), item.getScoreCount()));
                }

                // Places the text right after the visible avatars, as computed by
                // calculateScoreTextMarginLeft.
                int leftMargin = calculateScoreTextMarginLeft(scores.size());

                FrameLayout.LayoutParams tvLp = (FrameLayout.LayoutParams) mTVScoreText.getLayoutParams();
                tvLp.leftMargin = leftMargin;
                mTVScoreText.setLayoutParams(tvLp);

            } else {
                mViewScoreZone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows up to two recent comments as "name: content". For the sender "Ann" and the content
     * "hi", the text is "Ann: hi" and begin is 5, so the range 0 to 5 covers the name and
     * separator. The view-all line appears only when the total comment count exceeds the two
     * lines: 3 comments show it and 2 do not.
     */
    private void setComment(PostBean item) {
        if (null != item) {
            List<CommentBean> comments = item.getLastTwoComment();
            if (null != comments && comments.size() != 0) {
                mViewCommentZone.setVisibility(View.VISIBLE);
                for (int i = 0; i < mPTVComment.length; i++) {
                    if (comments.size() > i) {
                        mPTVComment[i].setVisibility(View.VISIBLE);
                        CommentBean comment = comments.get(i);
                        StringBuilder sender = new StringBuilder();
                        sender.append(comment.getSenderName());
                        sender.append(": ");
                        int begin = sender.length();
                        sender.append(comment.getContent());
                        mPTVComment[i].setText(sender.toString(), 0, begin);
                    } else {
                        mPTVComment[i].setVisibility(View.GONE);
                    }
                }

                if (item.getCommentCount() > mPTVComment.length) {
                    mTVCommentText.setVisibility(View.VISIBLE);
                    mTVCommentText.setText(String.format(RBApplication.getInstance().getString(R.string.look_all_n_comment),
                            item.getCommentCount()));
                } else {
                    mTVCommentText.setVisibility(View.GONE);
                }
            } else {
                mViewCommentZone.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Loads the small circular variant of the sender's avatar URL.
     */
    private void setAvatarUrl(String url) {
        mDVAvatar.setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(url));
    }

    private void setNickName(String userName) {
        mTVNick.setText(userName);
    }

    //设置时间和 位置
    private void updateOtherInfo(Date time, String aoiName) {
        // The divider between time and area is shown and hidden together with the area.
        mTVTime.setText(PostDateHelper.getTimeText(time));
        if (TextUtils.isEmpty(aoiName)) {
            mTVAoi.setVisibility(View.GONE);
            mTVDivider.setVisibility(View.GONE);
        } else {
            mTVAoi.setText(aoiName);
            mTVAoi.setVisibility(View.VISIBLE);
            mTVDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 帖子 id 有效且网络可用时返回 true，否则提示并返回 false
     */
    public static boolean checkNetWorkAndPostID(PostBean mBean) {
        // Static, so other code can run the same check. It reads the post id from its argument, so
        // the bean must not be null.
        boolean isNetWorkOn = TaskManager.getInstance().isNetworkAvailable();
        // This flag is true when the id equals -1. That case is checked first, so a post with id
        // -1 gets the uploading toast even while offline.
        boolean isPostIdValid = mBean.getPostId() == -1 ? true : false;
        //如果 id 无效的 不能进行任何操作
        if (isPostIdValid) {
            ToastUtil.showToast(RBApplication.getInstance(), R.string.uploading_please_wait);
            return false;
        } else if (!isNetWorkOn) {
            //id 有效的 网络不好，不能进行任何操作
            ToastUtil.showToast(RBApplication.getInstance(), R.string.qupai_slow_network_check);
            return false;
        }
        return true;
    }

    //查看我的帖子
    private void handleMyPost(final Context context) {
        // For the user's own post this shows a menu with delete and cancel. Delete opens a second
        // confirmation before anything is sent.
        new RBNormalDialog.Builder(context)
                .setPositiveMessage(context.getString(R.string.delete))
                .setNegativeMessage(context.getString(R.string.cancel))
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createDeletePostDialog(context);
                    }
                }).setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.i("qin", "which " + which);
            }
        }).create().show();
    }

    /**
     * Confirming sends the delete through the presenter, and the outcome arrives in
     * mFeedItemView.deletePost.
     */
    private void createDeletePostDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.sure_delete_post)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.deletePost(mBean);
                        LogUtils.i("qin", "which " + which);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    //查看别人的帖子
    private void handleOthersPost(final Context context) {
        // For another user's post this shows a menu whose positive button leads to the report
        // dialog. No negative listener is set.
        new RBNormalDialog.Builder(context)
                .setPositiveMessage(context.getString(R.string.report))
                .setNegativeMessage(context.getString(R.string.cancel))
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmReport(context);
                    }
                }).create().show();
    }

    //举报
    private void confirmReport(final Context context) {
        // Offers every key of REPORT_REASONS_MAP as a button and reports the post as type "POST",
        // with its sender id, post id and content. Success needs both isSuccess and the code
        // "200". Any other result shows msg, or the slow-network string when msg is empty.
        new ReportDialog.Builder(context)
                .addButtonContents(ReportDialog.REPORT_REASONS_MAP.keySet(), new ReportDialog.ReportCallback() {
                    @Override
                    public void onReportResult(boolean isSuccess, String code, String msg) {
                        if (isSuccess && !TextUtils.isEmpty(code) && code.equals("200")) {
                            Toast.makeText(context, R.string.report_succeed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, TextUtils.isEmpty(msg) ? context.getString(R.string.qupai_slow_network_check) : msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).setReportContent(String.valueOf(mBean.getSenderId()), "POST", String.valueOf(mBean.getPostId()), mBean.getContent())
                .build().show();

    }

    //点赞
    public void addScore() {
        //已点赞的直接忽略
        //动画执行中忽略点击
        if (!mBean.isScored() && FeedPostInfoViewUtils.checkNetWorkAndPostID(mBean)
                && !mIsAnimRunning) {
            // Public so that an outside ScoreClickCallback can complete the like. The flag is set
            // first so that clicks and rollbacks wait for the animation. The bean changes before
            // the request is sent: the user's own entry goes to index 0, scored is set and the
            // count rises by one. A failure is undone in likePost.
            mIsAnimRunning = true;
            PostScoreModel mine = createMySelfPostScore();
            mIVLike.setBackgroundResource(R.drawable.icon_main_feed_like_green);//已点赞图标
            if(mBean.getLastThreeScore() == null)
                mBean.setLastThreeScore(new ArrayList<PostScoreModel>());
            //点赞顶部
            mBean.getLastThreeScore().add(0, mine);
            mBean.setScored(true);
            mBean.setScoreCount(mBean.getScoreCount() + 1);

            mPresenter.likePost(mBean);

            // mSDVFirst shows the user's own avatar while it fades and slides in ahead of the row.
            mSDVFirst.setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(mine.getSenderAvatar()));

            startAddAnim();
        }
    }

    //透明度动画
    private ValueAnimator createAlphaAnim(final View v, float start, float end, long duration) {
        // Fades v's alpha linearly from start to end. The caller starts it, here always inside an
        // AnimatorSet.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(start, end);
        alphaAnim.setDuration(duration);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setAlpha((float) animation.getAnimatedValue());
            }
        });
        alphaAnim.setInterpolator(new LinearInterpolator());
        return alphaAnim;
    }

    //左边距平移动画
    private ValueAnimator createTransAnim(final View v, int start, int end, long duration) {
        // Animates v's left margin. Only LinearLayout and FrameLayout params are changed; other
        // param types are set back unchanged on each frame. Setting the params again on each frame
        // requests a new layout.
        ValueAnimator transAnim = ValueAnimator.ofInt(start, end);
        transAnim.setDuration(duration);
        transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) lp).leftMargin = (int) animation.getAnimatedValue();
                } else if (lp instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) lp).leftMargin = (int) animation.getAnimatedValue();
                }
                v.setLayoutParams(lp);
            }
        });
        transAnim.setInterpolator(new LinearInterpolator());
        return transAnim;
    }

    /**
     * Scales v equally on both axes. Unlike the other two helpers it sets no interpolator, so
     * ValueAnimator's default interpolator applies.
     */
    private ValueAnimator createScaleAnim(final View v, float start, float end, long duration) {
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(start, end);
        scaleAnim.setDuration(duration);
        scaleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setScaleX((float) animation.getAnimatedValue());
                v.setScaleY((float) animation.getAnimatedValue());
            }
        });

        return scaleAnim;
    }

    //点赞动画
    private void startAddAnim() {
        // Runs after addScore has inserted the user's entry, so the sizes below already include
        // it. mSDVFirst fades in while its margin grows by one avatar width plus one gap, pushing
        // the visible avatars right. With width 20, gap 4 and rest margin 0, the margin moves from
        // 0 to 24 in 300 ms.
        int originMargin = mScoreAvatarZeroMarginLeft;
        int moveToMargin = mScoreAvatarZeroMarginLeft + mScoreAvatarWidth + mScoreAvatarMarginLeft;
        ValueAnimator moveAnim = createTransAnim(mSDVFirst, originMargin, moveToMargin, 300);
        ValueAnimator showAnim = createAlphaAnim(mSDVFirst, 0, 1, 300);

        AnimatorSet animatorSet = new AnimatorSet();
        // More than three entries means the third visible avatar gets pushed out, so it fades; the
        // text margin is capped at three avatars and does not move. Otherwise the text slides from
        // the margin for one fewer avatar to the margin for the new count, unless the two margins
        // match.
        if (mBean.getLastThreeScore().size() > 3) {
            ValueAnimator dismissLast = createAlphaAnim(mSDVScoreAvatar[2], 1, 0, 300);
            animatorSet.play(moveAnim).with(showAnim).with(dismissLast);
        } else {
            final int startMargin = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size() - 1);
            final int endMargin = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size());
            if (startMargin == endMargin) {
                animatorSet.play(moveAnim);
            } else {
                ValueAnimator transText = createTransAnim((View) mTVScoreText, startMargin, endMargin, 300);
                animatorSet.play(moveAnim).with(transText);
            }
        }
        // Both end and cancel rebind the row, hide mSDVFirst again and clear the flag, so a
        // cancelled animation cannot leave clicks blocked.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setScore(mBean);
                mSDVFirst.setAlpha(0f);
                mIsAnimRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setScore(mBean);
                mSDVFirst.setAlpha(0f);
                mIsAnimRunning = false;
            }
        });
        mSDVFirst.setAlpha(1);//动画开始之前将淡出的头像变成不透明

        animatorSet.start();
    }

    //根据点赞头像数量计算文字的左边距
    private int calculateScoreTextMarginLeft(int scoreSize) {
        // Caps the count at the three slots. With avatar width w, gap g and text margin t, n
        // avatars give n*w + (n-1)*g + t. With w 20, g 4 and t 8, two avatars give 52, and five
        // scores are capped at three for 76.
        int left = scoreSize >= mSDVScoreAvatar.length ? mSDVScoreAvatar.length : scoreSize;
        return left * mScoreAvatarWidth + (left - 1) * mScoreAvatarMarginLeft + mScoreTextMargin;

    }

    //取消点赞
    private void deleteScore() {
        // Finds the current user's entry by sender id. A null list returns at once with nothing
        // changed and no request sent.
        List<PostScoreModel> scoreBeanList = mBean.getLastThreeScore();
        if (scoreBeanList == null)
            return;
        int index = -1; //没有找到自己的点赞
        for (int i = 0; i < scoreBeanList.size(); i++) {
            if (scoreBeanList.get(i).getSenderId() == Long.parseLong(UserManager.getInstance().getUid())) {
                index = i; //找到了
                break;
            }
        }
        // An index of 3 or more is off screen, and -1 means no own entry was found. Both cases
        // update the bean and send the request without animating, and only the icon is refreshed.
        // With -1 nothing is removed, but scored and the count still change.
        if (index >= SCORE_AVATAR_IDs.length || index < 0) {
            //不在可见的头像中，直接删除，无需动画
            deleteScoreNative(index);
            setLikeImage();
            return;
        }
        // A visible entry tapped while an animation runs is ignored entirely, and no request is
        // sent.
        if (!mIsAnimRunning) {
            mIsAnimRunning = true;
            if (index == 0) {
                // The animation is built before deleteScoreNative removes the entry, so the sizes
                // it reads still include the user's like.
                startDeleteAnimWhenIndexZero();
            } else {
                startDeleteAnimWithIndex(index);
            }
            deleteScoreNative(index);
        }
    }

    //删除点赞
    private void deleteScoreNative(final int index) {

        // The index is bounds-checked, so -1 or an index past the end removes nothing, while the
        // flag change, count change and request still happen. A failed request comes back through
        // deleteLike.
        if ((mBean.getLastThreeScore() != null) && (index < mBean.getLastThreeScore().size()) && (index >= 0))
            mBean.getLastThreeScore().remove(index);
        mBean.setScored(false);
        mBean.setScoreCount(mBean.getScoreCount() - 1);
        mPresenter.likeDelete(mBean);
    }

    //删除赞动画
    private void startDeleteAnimWhenIndexZero() {
        // Mirrors startAddAnim. mSDVFirst's margin goes negative by one avatar width plus one gap,
        // pulling the row left while the first visible avatar fades. With width 20, gap 4 and rest
        // margin 0, the margin moves from 0 to -24.
        int originMargin = mScoreAvatarZeroMarginLeft;
        int moveToMargin = mScoreAvatarZeroMarginLeft - mScoreAvatarWidth - mScoreAvatarMarginLeft;
        ValueAnimator moveAnim = createTransAnim(mSDVFirst, originMargin, moveToMargin, 300);
        ValueAnimator dismissAnim = createAlphaAnim(mSDVScoreAvatar[0], 1, 0, 300);

        AnimatorSet animatorSet = new AnimatorSet();
        // The sizes here still include the entry about to be removed. More than three means a
        // fourth liker exists, so mSDVLast, preloaded by setScore, fades in. Otherwise the text
        // slides back by one avatar: with 2 entries it moves from the two-avatar margin to the
        // one-avatar margin.
        if (mBean.getLastThreeScore().size() > 3) {
            ValueAnimator showAnim = createAlphaAnim(mSDVLast, 0, 1, 300);
            animatorSet.play(moveAnim).with(dismissAnim).with(showAnim);
        } else {
            final int startMargin = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size());
            final int endMargin = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size() - 1);
            ValueAnimator transText = createTransAnim(mTVScoreText, startMargin, endMargin, 300);
            animatorSet.play(moveAnim).with(dismissAnim).with(transText);
        }
        // Rebinding and hiding mSDVLast again returns the row to the layout that setScore gives
        // it.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setScore(mBean);
                mSDVLast.setAlpha(0f);
                mIsAnimRunning = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setScore(mBean);
                mSDVLast.setAlpha(0f);
                mIsAnimRunning = false;
            }
        });
        animatorSet.start();
    }

    //删除点赞
    private void startDeleteAnimWithIndex(int index) {
        // Handles an index of 1 or 2, since index 0 has its own animation. The deleted avatar
        // shrinks and fades over 300 ms. After that, the view to its right slides left while
        // mSDVLast fades in.
        if (mBean.getLastThreeScore() == null)
            return;
        if ((index >= mSDVScoreAvatar.length) || (index >= mBean.getLastThreeScore().size()))
            return;

        AnimatorSet transAnimatorSet = null;
        final SimpleDraweeView tmpDeleView = (SimpleDraweeView) mSDVScoreAvatar[index];

        View tmpTransView = null;
        View tmpAlphaView = null;

        // Picks the views to move. For index 1 the third avatar slides; for index 2 the trailing
        // mSDVLast itself slides. mSDVLast is the view that fades in either way.
        if (mBean.getLastThreeScore().size() == index) {
            tmpTransView = null;
            tmpAlphaView = null;
        } else if (index == 1) {
            tmpTransView = mSDVScoreAvatar[2];
            tmpAlphaView = mSDVLast;
        } else if (index == 2) {
            tmpTransView = mSDVLast;
            tmpAlphaView = mSDVLast;
        }

        ValueAnimator dismissScaleAnim = createScaleAnim(tmpDeleView, 1, 0.01f, 300);
        ValueAnimator dismissAlphaAnim = createAlphaAnim(tmpDeleView, 1, 0, 300);

        final AnimatorSet dismissAnimatorSet = new AnimatorSet();
        // The list still holds the entry, so the text margin runs from the current count to one
        // fewer, and only when the cap at three leaves a difference. Going from 4 entries to 3
        // gives equal margins, so the text does not move.
        int startMargin = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size());
        int endMargin = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size() - 1);
        if (startMargin != endMargin) {
            ValueAnimator transText = createTransAnim(mTVScoreText, startMargin, endMargin, 300);
            dismissAnimatorSet.play(dismissScaleAnim).with(dismissAlphaAnim).with(transText);
        } else {
            dismissAnimatorSet.play(dismissScaleAnim).with(dismissAlphaAnim);
        }

        if (tmpTransView != null) {
            ValueAnimator transAlphaAnim = createAlphaAnim(tmpAlphaView, 0, 1, 300);
            final View tmpTransViewCopy = tmpTransView;
            // The sliding view's margin runs from the normal gap to minus one avatar width,
            // shifting it left by one width plus one gap into the freed slot.
            ValueAnimator transAnim = createTransAnim(tmpTransViewCopy, mScoreAvatarMarginLeft, -mScoreAvatarWidth, 300);

            transAnimatorSet = new AnimatorSet();
            transAnimatorSet.setStartDelay(300); // as dismiss anim time
            transAnimatorSet.play(transAnim).with(transAlphaAnim);

            // This set finishes last, so it owns the cleanup. The slid view gets its normal gap
            // back, the deleted avatar regains full size and opacity, and mSDVLast is hidden.
            // setScore then loads the shifted images into the same slots, and the flag clears.
            transAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tmpTransViewCopy.getLayoutParams();
                    lp.leftMargin = mScoreAvatarMarginLeft;
                    tmpTransViewCopy.setLayoutParams(lp);
                    tmpDeleView.setScaleY(1);
                    tmpDeleView.setScaleX(1);
                    tmpDeleView.setAlpha(1);
                    mSDVLast.setAlpha(0f);
                    setScore(mBean);
                    mIsAnimRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tmpTransViewCopy.getLayoutParams();
                    lp.leftMargin = mScoreAvatarMarginLeft;
                    tmpTransViewCopy.setLayoutParams(lp);
                    tmpDeleView.setScaleY(1);
                    tmpDeleView.setScaleX(1);
                    tmpDeleView.setAlpha(1);
                    mSDVLast.setAlpha(0f);
                    setScore(mBean);
                    mIsAnimRunning = false;
                }
            });
        }
        // Both sets start together here, and the start delay makes the slide follow the dismissal.
        // When there is no slide, the dismiss set carries the same cleanup instead.
        if (transAnimatorSet != null) {
            transAnimatorSet.start();
        } else {
            dismissAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tmpDeleView.setScaleY(1);
                    tmpDeleView.setScaleX(1);
                    tmpDeleView.setAlpha(1);
                    setScore(mBean);
                    mIsAnimRunning = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    tmpDeleView.setScaleY(1);
                    tmpDeleView.setScaleX(1);
                    tmpDeleView.setAlpha(1);
                    setScore(mBean);
                    mIsAnimRunning = false;
                }
            });
        }
        dismissAnimatorSet.start();
    }

    //创建自己的点赞列表的 bean
    private PostScoreModel createMySelfPostScore() {
        // Builds the current user's entry from UserManager. The uid must parse as a long.
        PostScoreModel mine = new PostScoreModel();
        // Used for both the immediate like and the unlike rollback, so the entry carries the
        // sender id that deleteScore and handleLikeFail later search for.
        mine.setSenderAvatar(UserManager.getInstance().getUserAvatar());
        mine.setSenderId(Long.parseLong(UserManager.getInstance().getUid()));
        mine.setSenderName(UserManager.getInstance().getUserName());
        return mine;
    }

    //头像的点击事件
    public void setFeedAavatarClickListener(View.OnClickListener listener) {
        // Covers taps on both the avatar and the nickname. Passing null restores the default jump
        // to the sender's home page.
        mOnFeedAvatarClickListener = listener;
    }

    /**
     * With a callback set, the like tap still fires analytics but does not call addScore; the
     * callback decides what happens.
     */
    public void setScoreClickCallback(ScoreClickCallback scoreClickCallback) {
        mScoreClickCallback = scoreClickCallback;
    }

    //点赞点击事件的回调
    public interface ScoreClickCallback {
        /**
         * Called on a like tap that passed the checks, when the post is not yet liked.
         */
        void onScoreClick();
    }
}
