/*
 * Fullscreen detail page for one post or story, reached at the route /rainbow/post/detail.
 * onCreate reads the intent and closes at once when there is no post bean, post id or story id.
 * Otherwise it shows a story by id, or it shows a loading dialog and asks PostDetailPresenterImpl
 * for the post. The presenter answers through showPostDetail, which closes the page for the codes
 * 30001 and 30002 or a null bean and otherwise renders the post as a one-item list. Most of the
 * other PostDetailView callbacks are empty, and mark and unmark POI actions come in through the
 * Store returned by getStores.
 */
package com.alibaba.android.luffy.biz.postdetail;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BasePostDetailActivity;
import com.alibaba.android.luffy.biz.feedadapter.event.PostBeanEvent;
import com.alibaba.android.luffy.biz.postdetail.x.PostDetailPresenterImpl;
import com.alibaba.android.luffy.biz.postdetail.x.PostDetailView;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.v2.action2.PoiMarkActionHandler;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityDislikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityLikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.like.RefreshPostScoreBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostMultiLevelCommentModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.annotation.PageTrack;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Route(path = "/rainbow/post/detail")
@PageTrack
public class PostDetailActivity extends BasePostDetailActivity implements PostDetailView {

    public static final String EXTRA_FROM_AT_NOTIFICATION = "from_at_notification";
    public static final String EXTRA_KEY_HIDE_AOI_INFO = "extra_key_hide_aoi_info";//是否隐藏查看区域的入口
    public static final String EXTRA_KEY_PENDING_COMMENT = "extra_key_pending_comment";//进入查看详情页手动触发评论
    public static final String EXTRA_KEY_COMMENT_HINT = "extra_key_comment_hint";//评论framgent的默认提示文案
    public static final String EXTRA_KEY_STORY_ID = "extra_key_story_id";
    /**
     * Values of the command extra. Any value other than COMMAND_NONE makes showPostDetail hand
     * scoreListRunnable to the detail view.
     */
    public static final int COMMAND_NONE = 0; // 无任何指令
    public static final int COMMAND_REPLY_COMMENT = 1; // 回复评论
    public static final int COMMAND_LIKE_COMMENT = 2; // 点赞评论
    public static final int COMMAND_SCORE_LIST = 3; // 点赞列表
    public static final int COMMAND_SHOW_COMMENTS = 4; //展示评论弹框
    private static final String TAG = "PostDetailActivity";
    private static final String EXTRA_POST_BEAN = "post_bean";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_REPLY_COMMENT_ID = "reply_comment_id";
    public static final String EXTRA_REPLY_TO_ID = "reply_to_id";
    public static final String EXTRA_REPLY_COMMENT_SENDER = "reply_comment_sender";
    public static final String EXTRA_REPLY_COMMENT_SENDER_ID = "reply_comment_sender_id";
    public static final String EXTRA_REPLY_COMMENT_SENDER_PRIVATE = "reply_comment_sender_private";
    private PostDetailPresenterImpl presenter;
    private int command = COMMAND_NONE;
    private LoadingDialog loadingDialog;
    private FeedPostBean feedPost; // 实际要显示的详情数据
    private ViewGroup detailContainer;
    /**
     * -1 means no id was given. onCreate finishes when both ids are negative and no post bean was
     * passed.
     */
    private long storyId = -1;
    private long postId = -1;
    private long replyCommentId;
    private long replyToId;
    private String replyCommentSender;
    private long replyCommentSenderId;
    private boolean hideAoiInfo = true;
    /**
     * parseIntent overwrites this default with the extra, which is null when the extra is absent.
     */
    private String replyCommentSenderPrivate = "0";
    /**
     * Built lazily by getStores.
     */
    protected List<Store> stores;
    /**
     * Reads the fields when it runs, not when it is created, so it sees the ids set by
     * parseIntent, including a postId taken from the bean.
     */
    Runnable scoreListRunnable = new Runnable() {
        @Override
        public void run() {
            RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(PostDetailActivity.this,
                    postId,
                    command,
                    replyCommentId,
                    replyToId,
                    replyCommentSender,
                    replyCommentSenderId,
                    replyCommentSenderPrivate);
        }
    };

    private void parseIntent() {
        Intent intent = getIntent();
        // 跳转命令，0-无任何意图，1-回复对应评论，2-点赞对应评论
        // 默认无跳转
        command = intent.getIntExtra(EXTRA_COMMAND, 0);
        // 列表对应帖子bean数据
        Serializable data = intent.getSerializableExtra(EXTRA_POST_BEAN);
        // feedPost is set only when the extra is a PostBean; otherwise it stays null and the post
        // is fetched by id.
        if (data instanceof PostBean) {
            feedPost = (FeedPostBean) data;
        }
        // Missing numeric extras default to -1, except the sender id, which defaults to 0.
        storyId = intent.getLongExtra(EXTRA_KEY_STORY_ID, -1);
        postId = intent.getLongExtra(EXTRA_POST_ID, -1);
        replyCommentId = intent.getLongExtra(EXTRA_REPLY_COMMENT_ID, -1);
        replyToId = intent.getLongExtra(EXTRA_REPLY_TO_ID, -1);
        replyCommentSender = intent.getStringExtra(EXTRA_REPLY_COMMENT_SENDER);
        replyCommentSenderId = intent.getLongExtra(EXTRA_REPLY_COMMENT_SENDER_ID, 0);
        replyCommentSenderPrivate = intent.getStringExtra(EXTRA_REPLY_COMMENT_SENDER_PRIVATE);
        hideAoiInfo = intent.getBooleanExtra(EXTRA_KEY_HIDE_AOI_INFO, true);

        // A passed bean's id overrides the post_id extra.
        if (feedPost != null) {
            postId = feedPost.getPostId();
        }

        if (intent.getBooleanExtra(EXTRA_FROM_AT_NOTIFICATION, false)) {
            // Runs on every onCreate whose intent carries this flag.
            RemindCountManager.getInstance().reduceAtRemindCount();
        }
    }

    private void bindViews() {
        detailContainer = (ViewGroup) findViewById(R.id.post_detail);

        // Hands the post_detail container to attachDetailViewTo before any story or post is shown.
        attachDetailViewTo(detailContainer);
    }

    @Override
    public void showPostDetail(FeedPostBean bean, String code, String msg) {
        // A result that arrives after the page has started finishing or has been destroyed is
        // ignored.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Dismissed on every outcome below, including those that finish the page.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // 30001 shows a toast and 30002 closes silently; both post a PostBeanEvent with the
        // returned bean before finishing.
        if ("30001".equals(code)) {
            ToastUtils.show(this, R.string.content_invisible_self, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new PostBeanEvent(bean));
            finish();
            return;
        } else if ("30002".equals(code)) {
            EventBus.getDefault().post(new PostBeanEvent(bean));
            finish();
            return;
        }
        // Any other code without a bean shows the deleted-content toast and posts the event with a
        // null bean before finishing.
        if (bean == null) {
            ToastUtils.show(this, R.string.content_deleted, Toast.LENGTH_SHORT);
            EventBus.getDefault().post(new PostBeanEvent(bean));
            finish();
            return;
        }
        // The fetched bean replaces any bean from the intent and is shown as a one-item list at
        // index 0.
        feedPost = bean;
        ArrayList<FeedPostBean> postBeen = new ArrayList<FeedPostBean>();
        postBeen.add(bean);
        // Command 1 passes scoreListRunnable, while command 0 passes null.
        showPostDetailView(null, postBeen, 0, 0, command != COMMAND_NONE ? scoreListRunnable : null, false);
    }

    /**
     * This callback and the like, dislike and score callbacks below are empty, so those presenter
     * results change nothing on this page.
     */
    @Override
    public void addComments(long postId, PostMultiLevelCommentModel comments, boolean list) {
    }

    @Override
    public void likeComment(long postId, long commentId, CommunityLikeCommentVO vo) {

    }

    @Override
    public void disLikeComment(long postId, long commentId, CommunityDislikeCommentVO vo) {

    }

    @Override
    public void loadMoreList(List<PostScoreModel> scores) {
    }

    @Override
    public void refreshScores(RefreshPostScoreBean score) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        setFullScreen(true);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // Must run before the check below, so the bean and ids are known.
        parseIntent();
        // Example: no bean, postId 42 and storyId -1 pass the check and go on to request post 42;
        // with all three missing, the page finishes.
        if (feedPost == null && postId < 0 && storyId < 0) {
            finish();
            return;
        }
        bindViews();
        // The presenter gets this view before any request, so its callback has a target.
        presenter = new PostDetailPresenterImpl();
        presenter.setPostDetailView(this);
        loadingDialog = new LoadingDialog.Builder(PostDetailActivity.this).Build();
        // Back on key-down goes to onBackPressed, which dismisses the dialog and leaves the page.
        // Returning true consumes every key while the dialog is showing.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onBackPressed();
                }
                return true;
            }
        });

        // A positive story id takes precedence over any post id or bean, and no loading dialog is
        // shown for it.
        if (storyId > 0) {
            showStoryDetailView(null, storyId);
        } else {
            loadingDialog.show();
            // postId is the intent's id or the bean's id; the answer comes back through
            // showPostDetail.
            presenter.requestPost(postId);
        }

        startRotateDetect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not only on creation.
        AnalyticsTracker.updatePageName(this, "Page_LANContentDetail");
    }

    @Override
    public void postInitScreenRotate(RotateConfig config) {
        // Rotation is allowed on this page.
        config.setRotateEnabled(true);
    }

    /**
     * This and the remaining like, comment, story and loading callbacks do nothing on this page.
     */
    @Override
    public void dismissLoad() {

    }

    @Override
    public void likePost(FeedPostBean bean, String likeType, boolean cancelLike, String from, String nearByAdCode) {

    }

    @Override
    public void deleteLike(FeedPostBean bean, boolean isLike) {

    }

    @Override
    public void sendComment(String content, long postId, long commentId, long replyId, boolean anonymous, String senderName, String senderId, boolean atCeo) {

    }

    @Override
    public List<Store> getStores() {
        // Created once; later calls return the same list with its single PoiMarkActionHandler.
        if (stores == null) {
            stores = new ArrayList<Store>();
            stores.add(new PoiMarkActionHandler());
        }
        return stores;
    }

    @Override
    public void onActionDone(BaseAction action, Object result, Store receiver) {
        // Actions without a name are ignored.
        if (action == null || TextUtils.isEmpty(action.getAction())) {
            return;
        }
        LogUtils.i(TAG, "onActionDone " + action.getAction());
        // Only the mark and unmark POI actions are handled; any other name falls to default and is
        // ignored.
        switch (action.getAction()) {
            case "action_mark_mark_poi":
                onMarkPoiActionDone(action, result);
                break;
            case "action_mark_unmark_poi":
                onCancelMarkPoiActionDone(action, result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Dismissed first so the dialog does not outlive the page.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onBackPressed();
    }

    @Override
    public void onPostDetailClosed() {
        // Closing the detail view also finishes the activity.
        super.onPostDetailClosed();
        finish();
    }

    @Override
    public void requestStoryList(List<FeedPostBean> posts, long storyId, Map<Long, Integer> postIndexMap, View img, int index, boolean isReplyDetail, String replyId, String replyTo) {

    }

    @Override
    public void requestStoryShareUrl(boolean isUrlIntent, String data, int index) {

    }

    @Override
    public void showLoading() {

    }

}
