/*
 * Shows one post's detail screen as an abstract fragment: a RecyclerView whose adapter draws the
 * post content and its comments, a bottom bar for like, comment and share, a title bar whose
 * opacity follows the scroll, and a comment input that switches between keyboard and emoji panel.
 * A post arrives through setPostID or setPostBean; both queue themselves in mAfterInitRunnable
 * until init has built the adapter, then hand the post to PostDetailPresenter, whose
 * IPostDetailView callbacks feed comments, like results and the loaded post back into the views.
 * Scroll callbacks recompute the title and bar look from the first child's position, using the
 * content height and full-screen flag that resetShowState derives from the laid-out view size.
 * Wide media turns on ScreenRotateUtil, and onConfigurationChanged moves the video view or a
 * full-screen image into a separate container while in landscape. Subclasses supply the pending
 * open command, the transition direction and whether rotation is allowed.
 */
package com.alibaba.android.geography.biz.explore;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RBAudioManager;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.emotion.EmotionFragment;
import com.alibaba.android.luffy.biz.emotion.EmotionItem;
import com.alibaba.android.luffy.biz.emotion.OnEmotionClickListener;
import com.alibaba.android.luffy.biz.feedadapter.events.PostDeleteEvent;
import com.alibaba.android.luffy.biz.feedadapter.utils.PostScoreViewUtils;
import com.alibaba.android.luffy.biz.feedadapter.utils.UserOperateUtils;
import com.alibaba.android.luffy.biz.home.feed.events.FriendOperationPostEvent;
import com.alibaba.android.luffy.biz.home.feed.events.PostUpdateEvent;
import com.alibaba.android.luffy.biz.home.feed.events.UserAvatarChangeEvent;
import com.alibaba.android.luffy.biz.home.feed.events.UserInfoUpdateEvent;
import com.alibaba.android.luffy.biz.postdetail.PostDetailRecyclerViewAdapter;
import com.alibaba.android.luffy.biz.postdetail.presenter.IPostDetailView;
import com.alibaba.android.luffy.biz.postdetail.presenter.PostDetailPresenter;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.settingpush.SettingPushDialogUtil;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RedirectHelper;
import com.alibaba.android.luffy.tools.ScreenRotateUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.RBNormalDialog;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.luffy.widget.dialog.WordsNotAllowedAlertDialog;
import com.alibaba.android.rainbow_data_remote.model.community.comment.CommentBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KPSwitchConflictUtil;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KeyboardUtil;
import com.alibaba.android.rainbow_infrastructure.kpswitch.widget.KPSwitchPanelFrameLayout;
import com.alibaba.android.rainbow_infrastructure.kpswitch.widget.KPSwitchRootFrameLayout;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;

/**
 * 动态详情Fragment.
 */

public abstract class PostDetailBaseFragment extends BaseFragment {
    /**
     * Width-to-height ratio at or above which the first video or picture turns on rotation
     * handling; 12/9 is about 1.33, so a 1920x1080 video (ratio about 1.78) qualifies and a
     * 1080x1080 square (ratio 1.0) does not.
     */
    private static final float ROTATE_THRESHOLD = 12.0f / 9;

    /**
     * Post state checked in setPostBean; a post in this state gets a "content deleted" toast and
     * the activity finishes.
     */
    private static final String POST_STATE_DELETED = "d";
    /**
     * Post kinds set by initPostType from the content type: "p" maps to image, "g" and "v" to
     * video, "f" and "u" to impression. Any other value leaves mPostType unchanged, which before
     * the first match is 0, the image type.
     */
    private final int TYPE_IMAGE = 0;
    private final int TYPE_VIDEO = 1;
    private final int TYPE_IMPRESSION = 2;

    /**
     * Input states: ACTIVE while the keyboard listener reports the keyboard showing, INACTIVE
     * otherwise, and PREPAREING between changeInputState asking for a delayed keyboard and the
     * listener reporting it.
     */
    private final int STATE_INPUT_ACTIVE = 0;
    private final int STATE_INPUT_INACTIVE = 1;
    private final int STATE_INPUT_ACTIVE_PREPAREING = 2;

    /**
     * Commands kept by the subclass through getCommand and setCommand. Any value other than
     * CMD_NONE opens with a white title and lets the first comment refresh scroll to the comments;
     * CMD_SHOW_COMMENT_WITH_KEYBOARD also opens the input with a delayed keyboard once the post is
     * set. refreshComments resets the command to CMD_NONE after its scroll.
     */
    public static final int CMD_NONE = 0;
    public static final int CMD_SHOW_COMMENT = 1;
    public static final int CMD_SHOW_COMMENT_WITH_KEYBOARD = 2;

    /*************数据******************/
    private int mHeightTitle;
    private int mRecyclerViewMarginBottom;
    /**
     * Height the first item takes at the current view width given the media aspect ratio; computed
     * in resetShowState.
     */
    private int mContentHeight;
    /*文字部分的数据*/
    private PostBean mPostBean;
    private PostDetailPresenter mPresenter;
    private PostDetailRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Base bottom margin of the video mute button; resetShowState and the scroll handler add to it
     * the part of the first item that lies below the top of the operate bar, and resetTargetState
     * restores the base value.
     */
    private int mVideoMuteMarginBottom;
    private ClickListener mClickListener;
    /**
     * Call queued by setPostID or setPostBean when they run before the adapter exists;
     * initContentView runs it once and clears it, so only the latest queued call survives.
     */
    private Runnable mAfterInitRunnable;

    /**
     * True when the media, scaled to the view width, is at least as tall as the view (view
     * width/height ratio >= media ratio); only then does the operate bar switch between its full
     * and normal looks.
     */
    private boolean mIsFullScreen = false;
    /**
     * Whether the operate bar shows its full look (white icons over the dark mask);
     * changeOperateZoneState restyles only when the requested state differs from this.
     */
    private boolean mFullState = false;
    /**
     * Saved by setPostID and setPostBean; showPostDetail passes it back to setPostBean when the
     * presenter delivers the loaded post.
     */
    private boolean mIsShowComment = false;
    /**
     * URL of the first picture, or of the video cover, filled by fillInfoToTitle.
     */
    private String mTitleUrl;

    /*****************文字部分的View*****************/
    /*列表*/
    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    /*操作部分的ImageView*/
    private ImageView mIVBack;
    private ImageView mIVMore;
    private ImageView mIVLike;
    private ImageView mIVComment;
    private ImageView mIVShare;
    private TextView mTVLike;
    private TextView mTVComment;
    private TextView mTVShare;
    private View mViewBarMaskNormal;
    private View mViewBarMaskFull;
    private View mViewMain;
    private LinearLayout mLLOperate;
    private View mRLTitle;
    private View mTitleDivider;

    /**
     * Container that holds the moved video view or the full-screen image while the device is
     * landscape; emptied and hidden again in portrait.
     */
    private ViewGroup mLLFullScreen;
    private SimpleDraweeView mSDVFullScreen;

    /*************评论输入部分**************/
    private EditText mETComment;
    private View mIVSend;
    private KPSwitchRootFrameLayout mViewComment;

    //输入框状态相关
    private int mInputActiveState = STATE_INPUT_INACTIVE;

    /**
     * Set once resetShowState has run with real view sizes; scroll handling does nothing before
     * that, so early scroll events never read unset heights or flags.
     */
    private boolean mIsInitParams = false;
    /**
     * Blocks like and unlike taps while the score animation runs; cleared by the animation
     * callback and by resetShowState. The like failure handlers wait in 200 ms steps until it
     * clears.
     */
    private boolean mIsScoreAnimRunning;

    /**
     * Id string sent with a new comment: the sender id of the comment being replied to, or for
     * impression posts the second field parsed from the post content.
     */
    private String mCommentIds;
    /**
     * Comment being replied to; dropped at send time if the input hint no longer starts with the
     * reply prefix built for it.
     */
    private CommentBean mCommentToReply = null;
    private int mPostType;

    private KPSwitchPanelFrameLayout mFLEmoji;
    private ImageView mIVEmoji;
    private EmotionFragment mFGEmoji;
    /**
     * Set after the emoji panel height has been matched to the first measured keyboard height.
     */
    private boolean mIsInitEmojiZone;

    /**
     * Content-only mode toggled by tapping the first item: title, mask and operate bar are hidden
     * and the activity goes full screen.
     */
    private boolean mOnlyShowContent = false;

    /**
     * Set when the post media is wide enough to rotate; then onResume and onPause start and stop
     * the rotation helper and scrolling toggles whether rotation is allowed.
     */
    private boolean mNeedRotate;

    /**
     * Kept so setTopButtonVisible can be called before the title views exist; initTitle applies it
     * when it finds them.
     */
    private boolean mTopButtonVisible = true;

    /**
     * Listener returned by KeyboardUtil.attach, kept so onDestroyView can detach it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    /**
     * Pending open command, one of the CMD_ values, stored by the subclass.
     */
    abstract int getCommand();
    abstract void setCommand(int cmd);
    abstract int getInOutDirection();


    /******************各种监听*******************/
    private PostDetailRecyclerViewAdapter.OperateCallback mOperateCallback = new PostDetailRecyclerViewAdapter.OperateCallback() {
        @Override
        public void deleteComment() {
            if (mPostBean != null) {
                String comment;
                try {
                    if (mPostBean.getCommentCount() == 0) {
                        comment = getResources().getString(R.string.feed_comment);
                    } else {
                        comment = Integer.toString(mPostBean.getCommentCount());
                    }
                    mTVComment.setText(comment);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 表情的监听.
     * 点击表情图片，编辑框实现相应的变化.
     */
    private OnEmotionClickListener mOnEmotionClickListener = new OnEmotionClickListener() {
        // An emotion item whose first code point is 0x1F000 acts as backspace on the input; every
        // other item is inserted at the cursor.
        @Override
        public void onEmotionItemClick(EmotionItem item) {
            int codePoint = Character.codePointAt(item.getEmotion(), 0);
            if (codePoint == 0x1F000) {
                EmotionFragment.backspace(mETComment);
            } else {
                EmotionFragment.input(mETComment, item);
            }
        }
    };

    /*RecyclerView的滑动监听.*/
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener(){
        // Each scroll step recomputes the title alpha, the operate bar look, the mask alphas and
        // the mute button margin.
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            changeViewsStateWhenScroll();
        }

        // 滑动状态变化时调用，如从IDLE到SCROLLING，从SCROLLING到SETTING
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (mOnlyShowContent) {
                View childView = mLayoutManager.getChildAt(0);
                if (childView != null) {
                    onContentClicked(childView.findViewById(R.id.ipdv_videoview));
                }
            }
        }
    };

    /*接口回调部分*/
    private IPostDetailView mPostDetailView = new IPostDetailView() {
        @Override
        public void showLoading() {

        }

        @Override
        public void dissmissLoad() {

        }

        @Override
        public void addComments(List<CommentBean> data) {
            // A null or empty page marks load-more as finished so no further pages are requested;
            // the data is still handed to the adapter and the load-more spinner stopped.
            if (data == null || data.size() == 0) {
                mRefreshLayout.setLoadmoreFinished(true);
            }

            mAdapter.appendComments(data);
            mRefreshLayout.finishLoadmore();
        }

        @Override
        public void refreshComments(List<CommentBean> data) {
            mAdapter.refreshComments(data);
            // Scrolls to the comments once when the input is active or an open command is pending,
            // then clears the command so later refreshes keep the user's scroll position.
            if (mInputActiveState == STATE_INPUT_ACTIVE || getCommand() != CMD_NONE) {
                scrollToComments();
                setCommand(CMD_NONE);
            }

            // When a reply target id was set, the first matching comment in the fresh list opens
            // the reply input as if it had been tapped; ids of 0 or below are ignored.
            if (mReplyCommentID > 0 && data != null && !data.isEmpty()) {
                for (CommentBean comment : data) {
                    if (comment.getCommentId() == mReplyCommentID) {
                        mOnItemClickListener.onItemClick(comment);
                        break;
                    }
                }

            }
        }

        @Override
        public void sendComment(String textContent, long commentId, boolean isSuccess, String code, String msg) {
            // Only success with code "200" counts as sent: the local count is raised by one and a
            // comment built from the current user's profile is inserted at adapter position 0
            // without reloading. The uid must parse as a long. Two known codes get specific
            // alerts, other codes show the server message if any, and an empty code is reported as
            // a network error.
            if (isSuccess && !TextUtils.isEmpty(code) && code.equals("200")) {
                if (mPostBean != null) {
                    mPostBean.setCommentCount(mPostBean.getCommentCount() + 1);
                    mTVComment.setText(Integer.toString(mPostBean.getCommentCount()));

                    CommentBean commentBean = new CommentBean();
                    commentBean.setSenderName(UserManager.getInstance().getUserName());
                    commentBean.setSenderId(Long.parseLong(UserManager.getInstance().getUid()));
                    commentBean.setSenderAvatar(UserManager.getInstance().getUserAvatar());
                    commentBean.setContent(textContent);
                    commentBean.setGmtCreate(new Date());
                    commentBean.setCommentId(commentId);

                    mAdapter.addComment(commentBean, 0);
                }
            } else if (!TextUtils.isEmpty(code)) {
                if (code.equals("20010")) {
                    Toast.makeText(getActivity(), R.string.opreation_dinied_alert, Toast.LENGTH_SHORT).show();
                } else if (code.equals("20012")){
                    WordsNotAllowedAlertDialog.show();
                } else if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(),  R.string.no_network_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void likePost(PostBean postBean, boolean isSuccess, String code, String msg) {
            // On success the result is ignored if the screen has since switched to another post;
            // the shown count is read from mPostBean. On failure handleLikeFail rolls back the
            // optimistic score, and a toast follows for a known code or a server message.
            if (isSuccess && !TextUtils.isEmpty(code) && code.equals("200")) {
                if (mPostBean == null || mPostBean.getPostId() != postBean.getPostId()) {
                    return;
                }
                mTVLike.setText(Integer.toString(mPostBean.getScoreCount()));
                resetLikeBg(mFullState);
            } else {
                //收藏失败
                handleLikeFail(postBean);
                if (!TextUtils.isEmpty(code)) {
                    if (code.equals("20010")) {
                        Toast.makeText(RBApplication.getInstance(), R.string.opreation_dinied_alert, Toast.LENGTH_SHORT).show();
                    } else if (!TextUtils.isEmpty(msg)){
                        Toast.makeText(RBApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void deleteLike(PostBean postBean, boolean isSuccess) {
            // Same post check as likePost; a count of zero shows the like label instead of 0. A
            // failure or a post mismatch goes to handleDeleteLikeFail, which restores the score
            // only when the ids still match.
            if (isSuccess && mPostBean != null && mPostBean.getPostId() == postBean.getPostId()) {
                String content = mPostBean.getScoreCount() == 0?
                        mTVLike.getResources().getString(R.string.like) :
                        Integer.toString(mPostBean.getScoreCount());
                mTVLike.setText(content);
                resetLikeBg(mFullState);
            } else {
                handleDeleteLikeFail(postBean);
            }
        }

        @Override
        public void showPostDetail(final PostBean data) {
            // A null post means loading failed, so the activity closes; otherwise the post goes
            // through setPostBean with the show-comment flag saved by setPostID.
            if (data == null) {
                Toast.makeText(getActivity(), R.string.load_post_error, Toast.LENGTH_SHORT).show();
                getActivity().finish();
            } else {
                setPostBean(data, mIsShowComment);
            }
        }
    };

    /**
     * Comment id set by setReplyCommentId; refreshComments opens a reply to that comment when it
     * appears in the list.
     */
    private long mReplyCommentID;

    // 点赞、收藏、分享部分，这一部分是内容栏和评论栏都共有的
    private View.OnClickListener mOperateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.afd_like_zone:
                    handleLikeClick();
                    break;
                case R.id.afd_comment_zone:
                    handleCommentClick();
                    onMobclickEvent("detail_comment");
                    break;
                case R.id.afd_share_zone:
                    handleShareClicked();
                    break;
                default:
                    break;
            }
        }
    };

    /*键盘相关的处理.*/
    private KeyboardUtil.OnKeyboardShowingListener mOnKeyboardShowingListener = new KeyboardUtil.OnKeyboardShowingListener() {
        @Override
        public void onKeyboardShowing(boolean isShowing) {
            // Keyboard visibility is the source of truth for mInputActiveState, so PREPAREING is
            // overwritten once the delayed keyboard appears.
            mInputActiveState = isShowing?
                    STATE_INPUT_ACTIVE:STATE_INPUT_INACTIVE;
            if (isShowing) {
                scrollToComments();
            }

            if (isShowing) {
                // The emoji panel takes the height of the first keyboard seen, once per fragment,
                // so switching between keyboard and panel keeps the same input height.
                if (!mIsInitEmojiZone) {
                    int keyboardHeight = KeyboardUtil.getKeyboardHeight(getActivity());
                    mFGEmoji.setEmojiZoneHeight(keyboardHeight);
                    mFGEmoji.setEmojiZoneColor(R.color.white);
                    mIsInitEmojiZone = true;
                }
                // With the keyboard showing, the toggle shows the emoji icon again.
                mIVEmoji.setImageResource(R.drawable.iocn_post_detail_emoji);
            }
        }
    };

    /*触摸监听*/
    private View.OnTouchListener mInputOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Touching the input root closes the input, clears its hint and hides the keyboard;
            // returning true consumes the touch.
            changeInputState(false, false);
            return true;
        }
    };

    /*获取某个comment被点击时的监听*/
    private PostDetailRecyclerViewAdapter.OnItemClickListener mOnItemClickListener =
            new PostDetailRecyclerViewAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(CommentBean comment) {
                    // Unless SettingPushDialogUtil.pullOldUserFaceDegradeConfig returns true,
                    // tapping a comment makes it the reply target, empties the text, shows the
                    // reply prefix as hint, opens the input with the keyboard and records the
                    // comment sender's id.
                    if (!SettingPushDialogUtil.pullOldUserFaceDegradeConfig(ActivityStack.getInstance().getTopActivity())) {
                        if (comment != null) {
                            mCommentToReply = comment;
                            mEditTextShowText = getReplyCommentPreString(mCommentToReply);
                            mETComment.setText("");
                            mETComment.setHint(mEditTextShowText);
                            changeInputState(true, false);
                            mCommentIds = Long.toString(mCommentToReply.getSenderId());
                        }
                    }
                }
            };

    /**
     * Reply prefix shown as the input hint; impression posts set it from their parsed content
     * instead.
     */
    private String mEditTextShowText;

    /*发送评论.*/
    private View.OnClickListener mSendOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The hint is prepended to the text, so a reply goes out as prefix plus body; for a
            // hint "<prefix>Ann " and text "hi" the presenter receives "<prefix>Ann hi".
            // Whitespace-only text is not sent.
            if (!TextUtils.isEmpty(mETComment.getText())) {
                String txtContent = mETComment.getText().toString();
                String hint = mETComment.getHint() == null ? "": mETComment.getHint().toString();

                if (TextUtils.isEmpty(txtContent.trim())) {
                    return;
                }

                //判断回复的内容
                if (mCommentToReply != null) {
                    String preStr = getReplyCommentPreString(mCommentToReply);
                    // A reply target whose prefix no longer heads the hint is dropped, so the
                    // comment is sent without it while mCommentIds is still passed.
                    if (!hint.startsWith(preStr)) {
                        mCommentToReply = null;
                    }
                }
                mPresenter.sendComment(hint + txtContent, mCommentToReply, mCommentIds);
                // The input closes right after handing off, and closing empties the hint, so the
                // next comment carries no prefix unless a reply is chosen again; the result
                // returns through sendComment.
                changeInputState(false, false);
                mETComment.setText("");
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Send is enabled only while the text has non-whitespace content.
            mIVSend.setEnabled(editable != null && !TextUtils.isEmpty(editable.toString().trim()));
        }
    };

    private View.OnClickListener mBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onBackPressed();
        }
    };

    private View.OnClickListener mMoreOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mPostBean == null){
                return;
            }
            // Own posts (sender id as a string equals the user's uid) get a delete sheet, all
            // others a report sheet.
            if (String.valueOf(mPostBean.getSenderId()).equals(UserManager.getInstance().getUid())) {
                handleMyPost(getContext());
            } else {
                handleOtherPost();
            }
        }
    };

    /*点赞动画监听.*/
    private PostScoreViewUtils.ScoreAnimCallback mScoreAnimCallback = new PostScoreViewUtils.ScoreAnimCallback() {
        @Override
        public void animEnd() {
            mIsScoreAnimRunning = false;
        }
    };

    /**
     * Follows playback through the adapter's video callbacks so a video that was playing keeps
     * playing after onConfigurationChanged moves its view.
     */
    private boolean mAutoPlayWhenRotate;

    /**
     * Subclass switch for rotation handling; also passed to the adapter when it is created.
     */
    protected abstract boolean enableRotate();

    /********************Activity生命周期******************/
    @Override
    protected void init(View contentView) {
        mVideoMuteMarginBottom = getResources().getDimensionPixelSize(R.dimen.mute_margin_bottom);
        // The presenter is built before the views because initContentView may run a queued
        // setPostID or setPostBean that uses it.
        initPresenter();
        initContentView(contentView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from creation to destruction, which can outlive the view; the handlers check
        // mAdapter for null.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /*********接收事件********/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendOperationEvent(FriendOperationPostEvent event) {
        // Relationship changes are forwarded only when the event concerns this post's author.
        if (mAdapter != null && mPostBean != null && mPostBean.getSenderId() == event.getFriendID()) {
            mAdapter.onFriendOpreationEvent(event.isAdded());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdateEvent(UserInfoUpdateEvent event) {
        if (mAdapter != null) {
            mAdapter.onUserInfoUpdated();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarChangeEvent(UserAvatarChangeEvent event) {
        if (mAdapter != null) {
            mAdapter.onUserInfoUpdated();
        }
    }

    /********************Activity生命周期******************/

    @Override
    protected int getLayoutID() {
        return R.layout.fg_post_detail;
    }

    private void initContentView(View view) {
        mIVLike = (ImageView) view.findViewById(R.id.afd_like);
        mIVComment = (ImageView) view.findViewById(R.id.afd_comment);
        mIVShare = (ImageView) view.findViewById(R.id.afd_share);
        view.findViewById(R.id.afd_like_zone).setOnClickListener(mOperateOnClickListener);
        view.findViewById(R.id.afd_comment_zone).setOnClickListener(mOperateOnClickListener);
        view.findViewById(R.id.afd_share_zone).setOnClickListener(mOperateOnClickListener);

        mETComment = (EditText) view.findViewById(R.id.afd_write);
        mETComment.addTextChangedListener(mTextWatcher);
        mIVSend = (View) view.findViewById(R.id.afd_send);
        mIVSend.setOnClickListener(mSendOnClickListener);

        mViewBarMaskFull = view.findViewById(R.id.afd_bar_mask);
        mViewBarMaskNormal = view.findViewById(R.id.afd_bar_mask_white);

        mTVLike = (TextView) view.findViewById(R.id.afd_like_count);
        mTVComment = (TextView) view.findViewById(R.id.afd_comment_count);
        mTVShare = (TextView) view.findViewById(R.id.afd_share_text);

        mLLFullScreen = (LinearLayout) view.findViewById(R.id.afd_fullvideoview_zone);

        mRecyclerViewMarginBottom = getResources().getDimensionPixelSize(R.dimen.post_detail_bar_normal_height);

        // Order matters: the recycler view and its layout manager must exist before initTitle
        // reads the first visible position, and the emoji zone before a queued setPostBean may
        // open the input.
        initRecyclerView(view);
        initTitle(view);
        initEmojiZone(view);

        //有一些需要在底层初始化前进行绑定的操作就需要初始化完成后再执行，避免NPE
        if (mAfterInitRunnable != null) {
            mAfterInitRunnable.run();
            mAfterInitRunnable = null;
        }
    }

    private void initTitle(View view) {
        mHeightTitle = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        mRLTitle = view.findViewById(R.id.titlebar_container);
        mIVBack = (ImageView) view.findViewById(R.id.afd_back);
        mIVBack.setImageResource(R.drawable.ico_back_white);
        mIVBack.setOnClickListener(mBackOnClickListener);
        mIVBack.setVisibility(mTopButtonVisible ? View.VISIBLE : View.GONE);
        mIVMore = (ImageView) view.findViewById(R.id.afd_more);
        mIVMore.setOnClickListener(mMoreOnClickListener);
        mIVMore.setVisibility(mTopButtonVisible ? View.VISIBLE : View.GONE);
        mTitleDivider = view.findViewById(R.id.title_divider);

        // With an open command the title starts fully white; otherwise its alpha follows the first
        // item's position.
        changeTitleStateWhenScroll(getCommand() != CMD_NONE);
    }

    private void initScreenRotateUtil() {
        // Rotation is armed only when the subclass allows it and the first video or picture has a
        // width/height ratio of at least ROTATE_THRESHOLD; an empty picture list arms nothing.
        if (mPostBean != null && mPostBean.getOtherContentDetail() != null && enableRotate()) {
            if (mPostType == TYPE_VIDEO) {
                VideoContent content = mPostBean.getOtherContentDetail().getVideoContent();
                // Example: a 1280x720 video gives 1.78, above 1.33, so rotation is armed and
                // started at once.
                float ratio = (float) content.getVideoWidth() / content.getVideoHeight();
                if (ratio >= ROTATE_THRESHOLD) {
                    mNeedRotate = true;
                    ScreenRotateUtil.getInstance(getActivity()).start(getActivity());
                }
            } else if (mPostBean.isPic()){
                List<PictureContent> contentList = mPostBean.getOtherContentDetail().getPictureContentLists();
                if (contentList == null || contentList.size() == 0) {
                    return;
                }
                PictureContent pictureContent = contentList.get(0);
                float dratio = pictureContent.getPictureWidth() / pictureContent.getPictureHeight();
                if (dratio >= ROTATE_THRESHOLD) {
                    mNeedRotate = true;
                    ScreenRotateUtil.getInstance(getActivity()).start(getActivity());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts rotation tracking stopped in onPause; video posts regain audio focus and resume
        // the adapter's player.
        if (mNeedRotate) {
            ScreenRotateUtil.getInstance(getActivity()).start(getActivity());
        }
        if (mPostBean != null && mPostBean.getOtherContentType().equals("v")) {
            RBAudioManager.getDefault().requestAudioFocus();
            if (mAdapter != null) {
                mAdapter.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        // Video is paused first; then the current comment list is stored on the bean and a
        // PostUpdateEvent carries the updated bean to other subscribers.
        if (mAdapter != null) {
            mAdapter.onPause();
        }

        if (mNeedRotate) {
            ScreenRotateUtil.getInstance(getActivity()).stop();
        }
        if (mPostBean != null) {
            mPostBean.setLastTwoComment(mAdapter.getCommentList());

            if (mPostBean.getOtherContentType().equals("v")) {
                RBAudioManager.getDefault().abandonAudioFocus();
            }
            EventBus.getDefault().post(new PostUpdateEvent(mPostBean));
        }
        super.onPause();
    }

    private void fillInfoToTitle() {
        if (mPostBean != null) {
            // Images and impressions take the first picture URL; any other type is read as video
            // and takes the cover URL.
            if (mPostType == TYPE_IMAGE || mPostType == TYPE_IMPRESSION) {
                List<PictureContent> contentList = mPostBean.getOtherContentDetail().getPictureContentLists();
                if (contentList != null && contentList.size() != 0) {
                    mTitleUrl = contentList.get(0).getPictureURL();
                }
            } else {
                mTitleUrl = mPostBean.getOtherContentDetail().getVideoContent().getVideoCoverImgURL();
            }
        }
    }

    private void initRecyclerView(View view) {
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.afd_refresh_layout);
        mRefreshLayout.setLoadmoreFinished(false);
        mRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more asks the presenter for the next page, passing the number of comments
                // already in the adapter.
                mPresenter.loadMoreData(mAdapter.getCommentList().size());
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.afd_recycleview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // On first init mPostBean is still null here, because setPostBean queues itself until the
        // adapter exists; setPostBean later hands the post to the adapter. The third argument
        // tells it whether an open command is pending.
        mAdapter = new PostDetailRecyclerViewAdapter(mRecyclerView, mPostBean, getCommand() != CMD_NONE, enableRotate());
        mAdapter.setContentClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContentClicked(view);
            }
        });
        mAdapter.setVideoStateChangeCallback(new RBVideoView.VideoStateListener() {
            @Override
            public void onVideoStarted() {
                // Start and pause callbacks keep mAutoPlayWhenRotate in step with playback.
                mAutoPlayWhenRotate = true;
            }

            @Override
            public void onVideoPaused() {
                mAutoPlayWhenRotate = false;
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mAdapter.setScoreCallback(mScoreAnimCallback);
        mAdapter.setPostLikeCallback(new PostDetailRecyclerViewAdapter.PostLikeCallback() {
            @Override
            public void onPostLike() {
                postLike();
            }
        });
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mAdapter.setOperateCallback(mOperateCallback);
    }

    private void onContentClicked(View view) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Taps toggle content-only mode only when the list shows no item past the first (last
        // visible position 0 or -1) or the mode is already on, and never in landscape. Entering
        // hides title, full mask, operate bar and the video mute button; leaving restores them.
        if (mLayoutManager.findLastVisibleItemPosition() <= 0 || mOnlyShowContent ) {
            if (!ScreenRotateUtil.getInstance(activity).isLandscape()) {
                mOnlyShowContent = !mOnlyShowContent;
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).setFullScreen(mOnlyShowContent);
                }
                if (mOnlyShowContent) {
                    mRLTitle.setVisibility(View.GONE);
                    mViewBarMaskFull.setVisibility(View.GONE);
                    mLLOperate.setVisibility(View.GONE);
                    if (view != null && view instanceof RBVideoView) {
                        if (mPostBean != null && mPostBean.getOtherContentType().equals("v")) {
                            ((RBVideoView) view).setMuteVisible(false);
                        }
                    }
                } else {
                    mRLTitle.setVisibility(View.VISIBLE);
                    mViewBarMaskFull.setVisibility(View.VISIBLE);
                    mLLOperate.setVisibility(View.VISIBLE);
                    if (view != null && view instanceof RBVideoView) {
                        if (mPostBean.getOtherContentType().equals("v")) {
                            ((RBVideoView) view).setMuteVisible(true);
                        }
                    }
                }
            }
        }
    }

    private void initEmojiZone(View view) {
        mViewComment = (KPSwitchRootFrameLayout) view.findViewById(R.id.afd_input_zone);
        mViewComment.setOnTouchListener(mInputOnTouchListener);

        mETComment = (EditText) view.findViewById(R.id.afd_write);
        mETComment.addTextChangedListener(mTextWatcher);
        mFLEmoji = (KPSwitchPanelFrameLayout) view.findViewById(R.id.afd_emoji_zone);
        mIVEmoji = (ImageView) view.findViewById(R.id.afd_emoji_bt);

        mIVEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFLEmoji.setVisibility(View.VISIBLE);
                SystemUtils.hideKeyboard(getActivity(), mETComment);
            }
        });
        mFGEmoji = new EmotionFragment();
        mFGEmoji.setListener(mOnEmotionClickListener);

        // commitAllowingStateLoss lets the emotion fragment attach even after the host state has
        // been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.afd_emoji_zone, mFGEmoji).commitAllowingStateLoss();

        // KeyboardUtil reports keyboard show and hide to mOnKeyboardShowingListener; the returned
        // layout listener is kept for detaching in onDestroyView.
        mOnGlobalLayoutListener = KeyboardUtil.attach(getActivity(), mFLEmoji, mOnKeyboardShowingListener);
        // KPSwitchConflictUtil toggles between panel and keyboard when the emoji button is tapped;
        // switching to the panel shows the keyboard icon and drops focus from the input, switching
        // back refocuses it.
        KPSwitchConflictUtil.attach(mFLEmoji, mIVEmoji, mETComment, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean switchToPanel) {
                if (switchToPanel) {
                    mIVEmoji.setImageResource(R.drawable.icon_post_detail_keyboard);
                    mETComment.clearFocus();
                } else {
                    mETComment.requestFocus();
                }
            }
        });
    }

    public void setClickListener(ClickListener listener) {
        mClickListener = listener;
    }

    public void setPostID(final long postID, final boolean isShowComment) {
        // Before init the call is queued and replayed; afterwards the presenter loads the post and
        // answers through showPostDetail.
        if (mAdapter == null) {
            mAfterInitRunnable = new Runnable() {
                @Override
                public void run() {
                    setPostID(postID, isShowComment);
                }
            };
        } else {
            mIsShowComment = isShowComment;
            mPresenter.requestPost(postID);
        }
    }

    public void setPostBean(final PostBean bean, final boolean isShowComment) {
        if (mAdapter == null) {
            mAfterInitRunnable = new Runnable() {
                @Override
                public void run() {
                    setPostBean(bean, isShowComment);
                }
            };
        } else {
            // A different bean releases the current video before the adapter is pointed at the new
            // post; setting the same bean again keeps playback.
            if (mPostBean != bean) {
                mAdapter.releaseVideo();
            }
            mPostBean = bean;
            mIsShowComment = isShowComment;

            // A null or deleted post ends the screen with a toast.
            if (mPostBean == null || mPostBean.getState().equals(POST_STATE_DELETED)) {
                Toast.makeText(getActivity(), R.string.content_deleted, Toast.LENGTH_LONG).show();
                getActivity().finish();
            } else {
                // Order: presenter id and comment refresh first, then post type, title URL and
                // operate zone (whose deferred layout pass needs mPostType), then adapter content,
                // impression hint, audio focus, the rotation check, and finally the keyboard
                // command.
                mPresenter.setPostID(mPostBean.getPostId());
                mPresenter.refreshComments();
                initPostType();
                fillInfoToTitle();
                initOperateZone(mView);
                mAdapter.setPostBean(bean);
                if (mPostType == TYPE_IMPRESSION) {
                    resetEditViewText();
                }

                if (mPostBean.getOtherContentType().equals("v")) {
                    RBAudioManager.getDefault().requestAudioFocus();
                }

                initScreenRotateUtil();

                if (getCommand() == CMD_SHOW_COMMENT_WITH_KEYBOARD) {
                    changeInputState(true, true);
                }
            }
        }
    }

    private void initPresenter() {
        mPresenter = new PostDetailPresenter();
        mPresenter.setPostDetailView(mPostDetailView);
    }

    private void initOperateZone(View view) {
        if (mPostBean != null) {
            mViewMain = view.findViewById(R.id.fpd_main);
            mLLOperate = (LinearLayout) view.findViewById(R.id.afd_operate_zone);
            String count;
            if (mPostBean.getScoreCount() == 0) {
                count = getResources().getString(R.string.feed_like);
            } else {
                count = Integer.toString(mPostBean.getScoreCount());
            }
            mTVLike.setText(count);
            if (mPostBean.getCommentCount() == 0) {
                count = getResources().getString(R.string.feed_comment);
            } else {
                count = Integer.toString(mPostBean.getCommentCount());
            }
            mTVComment.setText(count);

            // Width and height are read after the next layout pass via post, since they are zero
            // before the view is laid out and resetShowState needs them.
            mViewMain.post(new Runnable() {
                @Override
                public void run() {
                    resetOperateZone(mViewMain.getWidth(), mViewMain.getHeight());
                }
            });
        }
    }

    private void resetOperateZone(int width, int height) {
        resetShowState(width, height);
        changeOperateZoneState(true);
    }

    //恢复滚动状态
    private void resetShowState(int width, int height) {
        // Example: in a 1080x1920 view a 1080x1350 picture has ratio 0.8, so mContentHeight is
        // 1350; the view ratio 0.5625 is below 0.8, so mIsFullScreen is false. A 1080x2400 picture
        // (ratio 0.45) makes it true. Zero heights leave both values unchanged.
        mIsInitParams = true;
        mFullState = false;
        mIsScoreAnimRunning = false;
        if (mPostBean != null && mPostBean.getOtherContentDetail() != null) {
            int imgWidth;
            int imgHeight;
            if (mPostType == TYPE_IMAGE || mPostType == TYPE_IMPRESSION) {
                List<PictureContent> contentList = mPostBean.getOtherContentDetail().getPictureContentLists();
                if (contentList == null || contentList.size() == 0) {
                    return;
                }

                PictureContent pic = contentList.get(0);
                imgWidth = (int) pic.getPictureWidth();
                imgHeight = (int) pic.getPictureHeight();
            } else {
                VideoContent videoContent = mPostBean.getOtherContentDetail().getVideoContent();
                imgWidth = videoContent.getVideoWidth();
                imgHeight = videoContent.getVideoHeight();
            }

            if (height > 0 && imgHeight > 0) {
                float ratio = (float) imgWidth / imgHeight;
                mContentHeight = (int) (width / ratio);
                float scrollRatio = (float) width / height;
                if (Float.compare(scrollRatio, ratio) >= 0) {
                    mIsFullScreen = true;
                } else {
                    mIsFullScreen = false;
                }
            }

            // The mute button is raised by however much of the first item extends below the top of
            // the operate bar, never by a negative amount.
            View view = mLayoutManager.getChildAt(0);
            if (view == null) {
                return;
            }
            mAdapter.setVideoMuteMarginBottom((int)(mVideoMuteMarginBottom + Math.max(0, view.getBottom() - mLLOperate.getY())));
        }
    }

    private void changeOperateZoneState(boolean full) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // When the media does not fill the view the bar keeps its normal look and only the
            // like icon is refreshed; otherwise icons, text colors and masks are restyled only on
            // an actual change of state.
            if (!mIsFullScreen) {
                resetLikeBg(false);
            } else if (full != mFullState) {
                mFullState = full;
                if (mFullState) {
                    mViewBarMaskFull.setVisibility(View.VISIBLE);
                    mViewBarMaskNormal.setAlpha(0);
                    mIVLike.setImageResource(R.drawable.selector_feed_like_white);
                    mIVComment.setImageResource(R.drawable.icon_main_feed_comment_white);
                    mIVShare.setImageResource(R.drawable.icon_main_feed_share_white);
                    mTVLike.setTextColor(ContextCompat.getColor(getActivity(), R.color.post_detail_bar_full_color));
                    mTVComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.post_detail_bar_full_color));
                    mTVShare.setTextColor(ContextCompat.getColor(getActivity(), R.color.post_detail_bar_full_color));
                } else {
                    mViewBarMaskFull.setVisibility(View.GONE);
                    mViewBarMaskNormal.setAlpha(1);
                    mIVLike.setImageResource(R.drawable.selector_feed_like);
                    mIVComment.setImageResource(R.drawable.icon_main_feed_comment);
                    mIVShare.setImageResource(R.drawable.icon_main_feed_share);
                    mTVLike.setTextColor(ContextCompat.getColor(getActivity(), R.color.post_detail_bar_normal_color));
                    mTVComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.post_detail_bar_normal_color));
                    mTVShare.setTextColor(ContextCompat.getColor(getActivity(), R.color.post_detail_bar_normal_color));
                }
                resetLikeBg(full);
            }
        }
    }

    //滚动过程中动态变化的颜色内容.
    private void changeViewsStateWhenScroll() {
        if (mIsInitParams) {
            changeTitleStateWhenScroll(false);

            int firstPos = mLayoutManager.findFirstVisibleItemPosition();
            // Once the first item has scrolled out, the bar reverts to its normal look and
            // rotation stays enabled only while the device is already landscape; with the first
            // item visible, rotation is always enabled.
            if (firstPos != 0) {
                resetTargetState();
                if (mNeedRotate) {
                    ScreenRotateUtil.getInstance(getActivity()).setRotateEnabled(
                            ScreenRotateUtil.getInstance(getActivity()).isLandscape());
                }
            } else {
                if (mNeedRotate) {
                    ScreenRotateUtil.getInstance(getActivity()).setRotateEnabled(true);
                }
                View view = mLayoutManager.getChildAt(0);
                if (mIsFullScreen) {
                    if (view != null){
                        mAdapter.setVideoMuteMarginBottom((int)(getResources().getDimensionPixelSize(R.dimen.mute_margin_bottom) +
                                Math.max(0, view.getBottom() - mLLOperate.getY())));
                    }

                    int maskHeight = mViewBarMaskNormal.getHeight();
                    //滑动分割点设在遮罩高度的1/3.
                    int devideNum = 3;

                    // The switch point lies a third of the mask height above the item's top.
                    // Example with mask 90, threshold 30: y = 0 gives 30, full look; y = -60 gives
                    // -30, normal look; y = -45 gives -15, full look with mask alpha (30 - 15) /
                    // 30 = 0.5.
                    int visiblePos = (int) view.getY() + maskHeight / devideNum ;
                    if (visiblePos >= 0) {
                        changeOperateZoneState(true);
                        mViewBarMaskFull.setAlpha(1);
                        mViewBarMaskNormal.setAlpha(0);
                    } else if (visiblePos <= -maskHeight / devideNum) {
                        changeOperateZoneState(false);
                        mViewBarMaskFull.setAlpha(0);
                        mViewBarMaskNormal.setAlpha(1);
                    } else {
                        changeOperateZoneState(true);
                        float ratio =  (float)(maskHeight / devideNum + visiblePos)/(maskHeight / devideNum);
                        mViewBarMaskFull.setAlpha(ratio);
                        mViewBarMaskNormal.setAlpha(1-ratio);
                    }
                }
            }
        }
    }

    private void changeTitleStateWhenScroll(boolean forceWhite) {
        if (forceWhite) {
            mRLTitle.setBackgroundResource(R.color.white);
            mIVBack.setColorFilter(Color.argb(0xFF, 0, 0, 0));
            mIVMore.setColorFilter(Color.argb(0xFF, 0, 0, 0));
            mTitleDivider.setAlpha(1);
        } else {
            int firstPos = mLayoutManager.findFirstVisibleItemPosition();
            // No visible item (position -1) leaves the title unchanged.
            if (firstPos >= 0) {
                if (firstPos == 0) {
                    // Alpha grows from 0 as the first item's bottom (height plus y) nears half the
                    // title height. Example: title 120, so max 60; a 900 tall item at y = -870 has
                    // bottom 30 and alpha 1 - 30/60 = 0.5; at y = 0 alpha is 0, a fully
                    // transparent title. A zero title height leaves alpha 0.
                    float maxHeight = (float) (mRLTitle.getHeight() / 2);

                    View view = mLayoutManager.getChildAt(0);
                    float alpha = 0;
                    float viewHeight = view.getHeight();
                    float viewVisibleHeight = (int) view.getY();

                    if (maxHeight != 0) {
                        alpha = 1 - Math.min(1, Math.abs((viewHeight + viewVisibleHeight) / maxHeight));
                    }

                    mRLTitle.setBackgroundColor(Color.argb((int)(255 * alpha), 255, 255, 255));
                    mIVBack.setColorFilter(Color.argb((int)(255 * alpha), 0, 0, 0));
                    mIVMore.setColorFilter(Color.argb((int)(255 * alpha), 0, 0, 0));
                    mTitleDivider.setAlpha(alpha);
                } else {
                    mRLTitle.setBackgroundResource(R.color.white);
                    mIVBack.setColorFilter(Color.argb(0xFF, 0, 0, 0));
                    mIVMore.setColorFilter(Color.argb(0xFF, 0, 0, 0));
                    mTitleDivider.setAlpha(1);
                }
            }
        }
    }

    /**
     * While the score animation runs this retries every 200 ms; afterwards it puts the user's
     * score back only if the same post is still shown, and shows the network toast either way.
     */
    private void handleDeleteLikeFail(final PostBean postBean) {
        //如果动画正在运行，那么稍后再试试吧
        if (mIsScoreAnimRunning) {
            mIVLike.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleDeleteLikeFail(postBean);
                }
            }, 200);
        } else {
            if (mPostBean == null || mPostBean.getPostId() != postBean.getPostId()) {
                //这种情况是对应的post已经被下一个逻辑给覆盖，已经修改上一个的显示逻辑
            } else {
                PostScoreModel postScore = createMySelfPostScore();
                mAdapter.addScore(postScore);
                resetLikeBg(mFullState);
            }
            Toast.makeText(getActivity(), R.string.no_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same 200 ms wait as handleDeleteLikeFail; it then removes the optimistic score from the
     * adapter only if the same post is still shown, and shows the network toast either way.
     */
    private void handleLikeFail(final PostBean postBean) {
        if (mIsScoreAnimRunning) {
            mIVLike.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleLikeFail(postBean);
                }
            }, 200);
        } else {
            if (mPostBean == null || mPostBean.getPostId() != postBean.getPostId()) {

                //这种情况是对应的post已经被下一个逻辑给覆盖，已经修改上一个的显示逻辑
            } else {
                mAdapter.deleteScore();
                mIVLike.setBackgroundResource(R.drawable.icon_main_feed_like);
            }
            Toast.makeText(getActivity(),  R.string.no_network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Releases the video, pending blur work and presenter requests, and detaches the keyboard
        // layout listener added in initEmojiZone.
        super.onDestroyView();
        mAdapter.releaseVideo();

        recycleBlurBmp();
        if (mBlurSubscription != null && !mBlurSubscription.isUnsubscribed()) {
            mBlurSubscription.unsubscribe();
            mBlurSubscription = null;
        }
        if (mPresenter != null) {
            mPresenter.cancel();
        }
        KeyboardUtil.detach(getActivity(), mOnGlobalLayoutListener);
    }

    private Bitmap mBmpBlur;

    private void recycleBlurBmp() {
        if (mBmpBlur != null && !mBmpBlur.isRecycled()) {
            mBmpBlur.recycle();
            mBmpBlur = null;
        }
    }

    private void handleShareClicked() {
        ShareActionUtil.shareFeed(getActivity(), mPostBean);
    }

    private void handleCommentClick() {
        if (!SettingPushDialogUtil.pullOldUserFaceDegradeConfig(ActivityStack.getInstance().getTopActivity())) {
            changeInputState(true, false);
        }
    }

    private void scrollToComments() {
        // Skipped in landscape; otherwise adapter position 2 is placed just below the title bar
        // (title height minus 7 dp) and the adapter is told to show its contents.
        if (!ScreenRotateUtil.getInstance(getActivity()).isLandscape()) {
            mLayoutManager.scrollToPositionWithOffset(2, mHeightTitle - ScreenUtils.dp2px(7.0F));
            mAdapter.setHideContents(false);
        }
    }

    private void changeInputState(final boolean show, boolean immediatelyKeyboard) {
        // Showing moves the cursor to the end of the text. With immediatelyKeyboard the keyboard
        // is requested 200 ms later and the state stays PREPAREING until the listener reports it;
        // hiding also clears the hint, which drops any reply prefix.
        if (show) {
            mViewComment.setVisibility(View.VISIBLE);
            mETComment.requestFocus();
            mETComment.setSelection(mETComment.getText().length());

            if (immediatelyKeyboard) {
                mInputActiveState = STATE_INPUT_ACTIVE_PREPAREING;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SystemUtils.showKeyboard(getActivity(), mETComment);
                    }
                }, 200);

            } else {
                SystemUtils.showKeyboard(getActivity(), mETComment);
            }
        } else {
            mViewComment.setVisibility(View.GONE);
            mETComment.setHint("");
            SystemUtils.hideKeyboard(getActivity(), mETComment);
        }
    }

    private void startMoveAnim() {
        /* 第一项内容未完全滑出时的回弹动画:
        * 滑出距离小于1/3时恢复到最顶部，
        * 否则移至正好露出评论的位置。
        */

        // 动画从当前位置向上或向下(>0 还是< 0) 靠近
        if (mLayoutManager.findFirstVisibleItemPosition() != 0 || mLayoutManager.getChildCount() <= 0) {
            return;
        }

        View view = mLayoutManager.getChildAt(0);
        // 矫正3px, 否则会产生偏移被判定为超过第一条数据,不触发事件。
        final int begin = (int) view.getY();
        final int alpha = mContentHeight - mHeightTitle  + 3;
        if (Math.abs(begin) < alpha) {
            int target = Math.abs(begin) < alpha / 3?
                    0:-alpha;
            ValueAnimator animator = ValueAnimator.ofInt(begin, target);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                int lastValue = begin;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int interval = (Integer) animation.getAnimatedValue();
                    int dy = lastValue - interval;
                    mRecyclerView.scrollBy(0, dy);
                    lastValue = interval;
                }
            });

            long duration = (long) (Math.abs(target - begin) * 300.0f / mContentHeight);
            animator.setDuration(duration);
            animator.start();
        }
    }

    private void resetTargetState() {
        // Normal bar look, opaque normal mask and the base mute margin, applied while the first
        // item is off screen.
        changeOperateZoneState(false);
        mViewBarMaskFull.setAlpha(0);
        mViewBarMaskNormal.setAlpha(1);
        mAdapter.setVideoMuteMarginBottom(mVideoMuteMarginBottom);
    }

    /**
     * Prefix built from the reply string resource, the sender name and a trailing space; empty for
     * a null comment.
     */
    private String getReplyCommentPreString(CommentBean commentBean) {
        if (commentBean == null) {
            return "";
        } else {
            return getResources().getString(R.string.message_reply) + commentBean.getSenderName() + " ";
        }
    }

    //返回false执行父类方法
    public boolean onBackPressed() {
        // Returns true only when it closes an active input; otherwise mClickListener is notified
        // and false returned so the host handles back.
        if (mInputActiveState == STATE_INPUT_ACTIVE) {
            //输入框的收起或展示，不对视频暂停或播放状态做出处理
            changeInputState(false, false);
            return true;
        } else if (mClickListener != null){
            mClickListener.onBackClick();
        }
        return false;
    }

    private void handleMyPost(final Context context) {
        // Two-step confirmation: a sheet offering delete, then an alert, before deletePost runs.
        new RBNormalDialog.Builder(context)
                .setPositiveMessage(context.getString(R.string.delete))
                .setNegativeMessage(context.getString(R.string.cancel))
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createDeletePostDialog(context);
                    }
                })
                .create().show();
    }

    private void createDeletePostDialog(Context context){
        new AlertDialog.Builder(context)
                .setMessage(R.string.sure_delete_post)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePost();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deletePost() {
        if (mPostBean != null) {
            UserOperateUtils.deletePost(mPostBean.getPostId(), new UserOperateUtils.DeletePostCallback() {
                @Override
                public void deletePost(long postID, boolean success) {
                    // On success a PostDeleteEvent carries the bean to other subscribers and the
                    // activity closes; failure only shows a toast.
                    if (success) {
                        //只是发送了事件告诉前面的Fragment或Activity进行对应的处理
                        Toast.makeText(RBApplication.getInstance(), "已删除", Toast.LENGTH_SHORT).show();
                        EventBus.getDefault().post(new PostDeleteEvent(mPostBean));
                        getActivity().finish();
                    } else {
                        Toast.makeText(RBApplication.getInstance(),  R.string.qupai_slow_network_check, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void handleOtherPost(){
        new RBNormalDialog.Builder(getContext())
                .setPositiveMessage(getContext().getString(R.string.report))
                .setNegativeMessage(getContext().getString(R.string.cancel))
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmReport(getContext());
                    }
                })
                .create().show();
    }


    private void confirmReport(final Context context) {
        if (mPostBean != null) {
            // The report names the author id, the type "POST", the post id and the content;
            // success with code "200" shows the success toast, otherwise the server message or a
            // network hint.
            new ReportDialog.Builder(context)
                    .addButtonContents(ReportDialog.REPORT_REASONS_MAP.keySet(), new ReportDialog.ReportCallback() {
                        @Override
                        public void onReportResult(boolean success, String code, String msg) {
                            if (success && !TextUtils.isEmpty(code) && code.equals("200")) {
                                Toast.makeText(context, R.string.report_succeed, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, TextUtils.isEmpty(msg)?
                                        context.getResources().getString(R.string.qupai_slow_network_check):msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setReportContent(String.valueOf(mPostBean.getSenderId()),
                            "POST", String.valueOf(mPostBean.getPostId()), mPostBean.getContent())
                    .build()
                    .show();
        }
    }

    public void stopVideo() {
        if (mAdapter != null) {
            mAdapter.stopVideo();
        }
    }

    private void postLike() {
        // Like requested through the adapter's callback: it only ever adds a like, never removes
        // one, and does nothing while the animation runs or the post is already scored.
        if (mIsScoreAnimRunning) {
            return;
        }

        if (mPostBean != null && !mPostBean.isScored()) {
            mIsScoreAnimRunning = true;
            PostScoreModel postScore = createMySelfPostScore();
            mAdapter.addScore(postScore);
            mPresenter.likePost(mPostBean);
        }
    }

    private void handleLikeClick() {
        if (!SettingPushDialogUtil.pullOldUserFaceDegradeConfig(ActivityStack.getInstance().getTopActivity())) {
            // Toggle: an unscored post gets the user's score added at once and likePost sent; a
            // scored one has it removed and likeDelete sent. The animation flag blocks further
            // taps until animEnd, and the presenter result confirms the change or rolls it back.
            if (mIsScoreAnimRunning) {
                return;
            }

            if (mPostBean != null) {
                mIsScoreAnimRunning = true;

                if (!mPostBean.isScored()) {
                    PostScoreModel postScore = createMySelfPostScore();
                    mAdapter.addScore(postScore);
                    mPresenter.likePost(mPostBean);
                    onMobclickEvent("detail_like");
                } else {
                    mAdapter.deleteScore();
                    mPresenter.likeDelete(mPostBean);
                    onMobclickEvent("detail_cancellike");
                }
            }
        }
    }

    private PostScoreModel createMySelfPostScore() {
        // Score entry for the current user taken from UserManager; the uid string must parse as a
        // long.
        PostScoreModel postScore = new PostScoreModel();
        postScore.setSenderAvatar(UserManager.getInstance().getUserAvatar());
        postScore.setSenderId(Long.parseLong(UserManager.getInstance().getUid()));
        postScore.setSenderName(UserManager.getInstance().getUserName());
        return postScore;
    }

    private void resetLikeBg(boolean full) {
        if (mPostBean != null) {
            // A scored post always shows the green icon; otherwise the white selector in the full
            // look and the normal selector elsewhere.
            if (mPostBean.isScored()) {
                mIVLike.setImageResource(R.drawable.icon_main_feed_like_green);
            } else if (full) {
                mIVLike.setImageResource(R.drawable.selector_feed_like_white);
            } else {
                mIVLike.setImageResource(R.drawable.selector_feed_like);
            }
        }
    }

    private void initPostType() {
        if (mPostBean != null) {
            switch (mPostBean.getOtherContentType()) {
                case "p":
                    mPostType = TYPE_IMAGE;
                    break;
                case "g":
                case "v":
                    mPostType = TYPE_VIDEO;
                    break;
                case "f":
                case "u":
                    mPostType = TYPE_IMPRESSION;
                    break;
            }
        }
    }

    private void resetEditViewText() {
        if (mPostBean != null && mPostType == TYPE_IMPRESSION) {
            // Impression content is parsed by RedirectHelper; with at least three parts, the third
            // becomes the hint with its first "@" replaced by the reply string plus a trailing
            // space, and the second becomes mCommentIds.
            String[] contents = RedirectHelper.parseImpressionUrl(mPostBean.getContent());
            if (contents != null && contents.length >= 3) {
                mEditTextShowText = contents[2];
                mEditTextShowText = mEditTextShowText.replaceFirst("@", getActivity().getResources().getString(R.string.message_reply)) + " ";
                mETComment.setText("");
                mETComment.setHint(mEditTextShowText);

                mCommentIds =contents[1];
            }
        }
    }

    void onMobclickEvent(String id){

    }

    private Subscription mBlurSubscription;

    public int getPostType() {
        return mPostType;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (mPostBean == null) {
            return;
        }
        boolean isLandscape = ScreenRotateUtil.getInstance(activity).isLandscape();
        // Activity full-screen mode follows orientation.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setFullScreen(isLandscape);
        }
        try {
            if (mPostType == TYPE_VIDEO) {
                if (isLandscape) {
                    // Landscape takes the video view out of the adapter and places it at full size
                    // in mLLFullScreen; autoplay is set if the video was playing so it continues
                    // after the move.
                    RBVideoView videoView = (RBVideoView) mAdapter.getAndRemoveVideoView();
                    if (mAutoPlayWhenRotate) {
                        videoView.setAutoPlay(true);
                    }
                    videoView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                    mLLFullScreen.addView(videoView);
                    mLLFullScreen.setVisibility(View.VISIBLE);
                } else {
                    // Portrait takes the view back from the container and returns it to the
                    // adapter when there is one.
                    RBVideoView videoView = (RBVideoView) mLLFullScreen.getChildAt(0);
                    if (mAutoPlayWhenRotate) {
                        videoView.setAutoPlay(true);
                    }
                    mLLFullScreen.removeAllViews();
                    if (videoView != null) {
                        mAdapter.addVideoView(videoView);
                    }
                    mLLFullScreen.setVisibility(View.GONE);
                }
            } else if (mPostBean.isPic()) {
                //FULL
                if (isLandscape) {
                    List<PictureContent> contentList = mPostBean.getOtherContentDetail().getPictureContentLists();
                    if (contentList == null || contentList.size() == 0) {
                        return;
                    }
                    PictureContent pictureContent = contentList.get(0);
                    // The full-screen image view is built once, fit-center on black, and reused on
                    // each later landscape switch; portrait only removes it from the container.
                    if (mSDVFullScreen == null) {
                        mSDVFullScreen = new SimpleDraweeView(getActivity());
                        mSDVFullScreen.setImageURI(AliYunPicServerUtils.getWebPUrl(pictureContent.getPictureURL()));
                        mSDVFullScreen.setBackgroundColor(Color.BLACK);
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT);
                        mSDVFullScreen.setLayoutParams(param);
                        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyBuilder.newInstance(getActivity().
                                getResources());
                        builder.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                        mSDVFullScreen.setHierarchy(builder.build());
                        mSDVFullScreen.setClickable(true);
                    }
                    mLLFullScreen.addView(mSDVFullScreen);
                    mLLFullScreen.setVisibility(View.VISIBLE);
                } else {
                    mLLFullScreen.removeAllViews();
                    mLLFullScreen.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTopButtonVisible(boolean boo) {
        // Before the views exist only the flag is stored; initTitle applies it.
        mTopButtonVisible = boo;
        if (mIVBack != null) {
            mIVBack.setVisibility(boo ? View.VISIBLE : View.GONE);
            mIVMore.setVisibility(boo ? View.VISIBLE : View.GONE);
        }
    }

    public void setReplyCommentId(long replyCommentId) {
        mReplyCommentID = replyCommentId;
    }
}
