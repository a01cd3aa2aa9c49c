/*
 * Shows a post's comments and scores as two swipeable pages inside a draggable bottom sheet, with
 * an input bar for new comments and replies. onCreate reads the intent, builds the views, creates
 * a presenter and asks it for the post, the comments and the scores. The presenter answers through
 * the PostDetailView callbacks, which fill the shared comments, flatComments and scores lists and
 * then notify either a list adapter or the pager. Input state (text, reply target ids, private
 * mode) is stored in a static draft cache keyed by post and reply ids on pause and before a reply
 * target changes, and is restored afterwards. Send, reply and like clicks go through an aspect
 * check before the real work runs in static do* methods.
 */
package com.alibaba.android.luffy.biz.postdetail;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.emotion.CustomEmotion;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionListener;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionTextView;
import com.alibaba.android.luffy.biz.emotion.EmotionContainerFragment;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.biz.feedadapter.utils.FeedPostHelper;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.feedadapter.utils.TimeFormatUtils;
import com.alibaba.android.luffy.biz.home.feed.HomeFeedFragment;
import com.alibaba.android.luffy.biz.home.feed.event.FeedPostEntry;
import com.alibaba.android.luffy.biz.postdetail.x.PostDetailPresenterImpl;
import com.alibaba.android.luffy.biz.postdetail.x.PostDetailView;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UrlUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.DraggableLinearLayout;
import com.alibaba.android.luffy.widget.IndicatorView;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.luffy.widget.dialog.ActionItem;
import com.alibaba.android.luffy.widget.dialog.BottomDialog;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.luffy.widget.dialog.ShutupDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedLivePostDetailModel;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityDislikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityLikeCommentVO;
import com.alibaba.android.rainbow_data_remote.model.community.like.RefreshPostScoreBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostCommentModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostMultiLevelCommentModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KPSwitchConflictUtil;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KeyboardUtil;
import com.alibaba.android.rainbow_infrastructure.kpswitch.widget.KPSwitchPanelFrameLayout;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.view.AtSpanEditText;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Routed activity that is also the presenter's view, the input's @-mention listener and the
 * keyboard listener, so all of those callbacks change state on this one instance.
 */
@Route(path = "/rainbow/post/detail/list")
public class PostCommentScoreListActivity extends BaseActivity implements AtSpanEditText.OnAtListener, View.OnClickListener, KeyboardUtil.OnKeyboardShowingListener, PostDetailView {
    private static final String TAG = "PostCommentScoreListActivity";
    /**
     * Preference flag read by CommentAdapter: the first private comment bound from someone else
     * shows its guide and sets the flag false, so the guide appears once per install.
     */
    public static final String SHOW_PRIVATE_GUIDE_KEY = "PostCommentScoreListActivity_show_private_guide";
    /**
     * Preference flag for the private-send guide in updatePrivateGuide; it is written false the
     * first time the guide shows.
     */
    private static final String SHOW_SEND_PRIVATE_GUIDE_KEY = "PostCommentScoreListActivity_show_send_private_guide";
    /**
     * Request code for the member picker opened by onAtDetected; onActivityResult only handles
     * results for this code.
     */
    private static final int REQUEST_AT_CODE = 0x10;
    private long postId;
    /**
     * Launch command from the intent: 2 opens the keyboard, 4 opens the emoji panel
     * (handleInitialCommand), 3 starts on the score page (initViews); any other value does none of
     * these.
     */
    private int command;
    private FeedPostBean post;
    private DraggableLinearLayout rootLayout;
    private View closeButton;
    IndicatorView indicatorView;
    private ViewPager viewPager;
    private GestureDetector gestureDetector;
    private View inputArea;
    private View inputGroup;
    private AtSpanEditText inputEditText;
    private ImageView privateButton;
    private KPSwitchPanelFrameLayout emojiPanel;
    private ImageView emojiButton;
    private View sendButton;
    private EmotionContainerFragment emotionFragment;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;
    /**
     * Set to 0 when a drag-to-close ends in onDragEnd.
     */
    private int exitAnim = R.anim.activity_bottom_out_anim;
    /**
     * Text passed in by the caller; when present, initViews loads it instead of the saved draft
     * and restorePendingComment drops any reply target.
     */
    private String pendingComment;
    /**
     * Both loading flags start true so each page first shows a progress placeholder;
     * refreshComments and refreshScores clear them on their first result.
     */
    private boolean commentsLoading = true;
    private boolean scoresLoading = true;
    /**
     * Display list: each root comment followed directly by its loaded sub-comments, which is what
     * CommentAdapter binds by position.
     */
    private List<PostCommentModel> comments = new ArrayList<>();
    /**
     * Root comments only; their sub-comments live inside each root's getSubComments() list, and
     * insertComment and addSubComments rebuild the display list from a copy of this one.
     */
    private List<PostCommentModel> flatComments = new ArrayList<>();
    private List<PostScoreModel> scores = new ArrayList<>();
    private PostDetailPresenterImpl presenter;
    private CommentAdapter commentAdapter;
    private ScoreAdapter scoreAdapter;
    private SmartRefreshLayout commentRefreshLayout;
    private SmartRefreshLayout scoreRefreshLayout;
    /**
     * Current direction of the overlay animation; animateOverlay returns early when asked for the
     * direction it already has.
     */
    private boolean overlayShown;
    /**
     * Root comment a reply threads under; 0 means a top-level comment. This id and replyToId also
     * form part of the draft key.
     */
    private long replyCommentId;
    /**
     * Comment actually being replied to; equals replyCommentId when a root is replied to, or is a
     * sub-comment's own id.
     */
    private long replyToId;
    private long replySenderId;
    private String replySenderName = "";
    private String replyHint;
    /**
     * Paging info of the root comment list; its next page drives comment load-more, and
     * refreshComments nulls it.
     */
    private PostMultiLevelCommentModel commentPage;
    /**
     * Set when this screen inserts or deletes a comment; sent with the FeedPostEntry event in
     * onPause.
     */
    private boolean commentChanged;
    private String commentHint;
    /**
     * Tracked annotation of onSendClicked, looked up by reflection on the first send and cached
     * here.
     */
    private static Annotation trackedAnnotation;
    /**
     * Static, so drafts survive closing and reopening this screen within the same process; keyed
     * by the three ids used in saveDraft.
     */
    private static final HashMap<String, DraftState> draftCache = new HashMap<>();
    /**
     * onPause only pushes the comment list back to the post once at least one comment result has
     * arrived.
     */
    private boolean commentsFetched;
    /**
     * Written with the reply root id when a reply starts in doReplyToComment.
     */
    private String replyCommentIdText;
    private boolean privateMode;
    /**
     * Kept current by onKeyboardShowing; togglePrivateMode opens the keyboard only when this is
     * false.
     */
    private boolean keyboardShowing;
    private View privateGuideView;
    /**
     * Static join point part for onSendClicked, built once by initJoinPoints and reused for every
     * send.
     */
    private static JoinPoint.StaticPart sendJoinPoint;
    /**
     * 10dp; updateInputHint uses four times this as the right padding while the private button is
     * visible, leaving room for it.
     */
    private static final int editPadding = DisplayUtils.dp2px(10.0F);

    static {
        // Runs when the class loads, so sendJoinPoint exists before any send click builds a join
        // point from it.
        initJoinPoints();
    }

    /**
     * Entered through the aspect closure from onSendClicked(). Empty input, or input that is only whitespace,
     * sends nothing.
     */
    static final void doSendComment(PostCommentScoreListActivity activity, JoinPoint joinPoint) {
        // Checks the raw editable first; the whitespace check below uses the full text returned by
        // getFullText.
        if (TextUtils.isEmpty(activity.inputEditText.getText())) return;
        String commentText = activity.inputEditText.getFullText();
        if (TextUtils.isEmpty(commentText.trim())) return;
        // A reply gets an anchor naming the replied-to user in front of the text; without a reply
        // target the prefix is empty.
        commentText = activity.buildReplyPrefix() + commentText;
        // The result comes back asynchronously in sendComment, which updates the lists and counts.
        activity.presenter.sendComment(commentText, activity.replyCommentId, activity.replyToId, activity.privateMode);
        activity.toggleKeyboard(false, false);
        activity.emojiPanel.setVisibility(View.GONE);
        // The draft key is the three ids joined, e.g. post 100, root 5, reply 7 gives "100_5_7".
        // It must be removed before resetReplyState zeroes the reply ids, or a different key would
        // be computed.
        draftCache.remove(activity.postId + "_" + activity.replyCommentId + "_" + activity.replyToId);
        // Private mode and the reply target are cleared so the next comment starts as a public
        // top-level one.
        activity.privateMode = false;
        activity.resetReplyState();
        activity.inputEditText.clearText();
        // Back on the post, the input shows the comment kept for it before the reply, if any.
        activity.restoreDraft();
    }

    /**
     * Describes onSendClicked as a method-execution join point; onSendClicked combines this static
     * part with the current instance on each click.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("PostCommentScoreListActivity.java", PostCommentScoreListActivity.class);
        sendJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onSendClicked",
                "com.alibaba.android.luffy.biz.postdetail.PostCommentScoreListActivity", "", "", "", "void"), 663);
    }

    /**
     * Only single taps matter here: they hide a visible keyboard. All callbacks return false, so
     * the detector never consumes an event and the list it watches still scrolls.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (SystemUtils.isKeyboardShowing(PostCommentScoreListActivity.this, inputEditText)) {
                    SystemUtils.hideKeyboard(PostCommentScoreListActivity.this, inputEditText);
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
    }

    /**
     * Keeps the send button in step with the text and refreshes the hint after every edit.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enabled only with non-whitespace text; for example "  " trims to empty and disables
            // the button, and "hi " enables it.
            sendButton.setEnabled(s != null && !TextUtils.isEmpty(s.toString().trim()));
            updateInputHint();
        }
    };

    /**
     * The presenter is bound to postId, so readIntentExtras must run first; loadInitialData
     * depends on this presenter.
     */
    private void initPresenter() {
        presenter = new PostDetailPresenterImpl(postId);
        presenter.setPostDetailView(this);
    }

    private void initViews() {
        privateGuideView = findViewById(R.id.pcl_private_guide);

        rootLayout = findViewById(R.id.pcl_root);
        // Tapping outside the sheet closes it; releasing an upward drag fades the overlay;
        // finishing a drag closes with exitAnim set to 0.
        rootLayout.setOnDragCallback(new DraggableLinearLayout.DragCallback() {
            @Override
            public void onEmptyClick() {
                onBackPressed();
            }

            @Override
            public void onDragUp(boolean actionUp) {
                if (actionUp) {
                    animateOverlay(false);
                }
            }

            @Override
            public void onDragEnd(boolean actionUp) {
                exitAnim = 0;
                onBackPressed();
            }
        });

        closeButton = findViewById(R.id.pcl_close);
        closeButton.setOnClickListener(this);
        indicatorView = findViewById(R.id.pcl_indicator_view);
        // Indicator taps move the pager, and onPageSelected sets the indicator back from the
        // pager, keeping the two in step.
        indicatorView.setOnIndicatorChangedListener(new IndicatorView.OnIndicatorChangedListener() {
            @Override
            public void onIndicatorChanged(int oldindex, int cindex) {
                viewPager.setCurrentItem(cindex);
            }

            @Override
            public void onIndicatorClicked(int index) {

            }
        });

        viewPager = findViewById(R.id.pcl_pager_view);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setIndex(position, false);
                // Page 1 is the score page: the keyboard is hidden and the input area is removed,
                // since input only applies to comments.
                if (position > 0) {
                    SystemUtils.hideKeyboard(PostCommentScoreListActivity.this, inputEditText);
                    inputArea.setVisibility(View.GONE);
                } else {
                    inputArea.setVisibility(View.VISIBLE);
                    // Clearing the animation and zeroing the translation bring the input group
                    // fully back into view on the comment page.
                    inputGroup.clearAnimation();
                    inputGroup.setTranslationY(0);
                }
                // Switching pages with an empty input drops the reply target and brings back the
                // draft kept for the post.
                if (TextUtils.isEmpty(inputEditText.getText())) {
                    resetReplyState();
                    restoreDraft();
                }
                // The send-private guide is only considered on page 0, so switching pages re-runs
                // the check.
                updatePrivateGuide();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Pages are created later by the adapter, each choosing its list or placeholder from the
        // loading flags at that moment.
        viewPager.setAdapter(new ViewPagerAdapter());
        updateIndicatorTexts();
        initInputViews();
        // A pending comment from the caller takes precedence over a saved draft.
        if (TextUtils.isEmpty(pendingComment)) {
            restoreDraft();
        } else {
            restorePendingComment();
        }
        updateInputHint();
        if (command == 3) {
            viewPager.setCurrentItem(1);
        }
        updatePrivateGuide();
    }

    /**
     * Builds the comment page, either a refreshable list or a progress/empty placeholder. Because
     * the pager adapter returns POSITION_NONE, every pager notify recreates pages, which is how
     * the placeholder turns into the list once comments arrive.
     */
    private View createCommentPage(ViewGroup parent) {
        if (!commentsLoading && !comments.isEmpty()) {
            commentRefreshLayout = (SmartRefreshLayout) LayoutInflater.from(this).inflate(R.layout.simple_recyclerview_layout, parent, false);
            // A newly built list starts with load-more enabled again, even if an earlier list had
            // run out.
            commentRefreshLayout.setLoadmoreFinished(false);
            commentRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // Next page comes from commentPage only when it says more exist; for example
                    // hasNextPage with nextPage 3 calls loadMoreComments(3, 0), while no page info
                    // leaves 0 and ends load-more.
                    long nextPage = 0;
                    long loadId = 0;
                    if (commentPage != null && commentPage.isHasNextPage()) {
                        nextPage = commentPage.getNextPage();
                    }
                    if (nextPage > 0) {
                        presenter.loadMoreComments(nextPage, loadId);
                    } else {
                        // Ending the spinner and marking load-more finished stops further
                        // load-more requests.
                        commentRefreshLayout.finishLoadmore();
                        commentRefreshLayout.setLoadmoreFinished(true);
                    }
                }

                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    // A pull-to-refresh reloads from the first page; the answer arrives in
                    // addComments with refresh true.
                    presenter.refreshComments();
                }
            });
            RecyclerView recyclerView = commentRefreshLayout.findViewById(R.id.srl_recycleview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            // Non-null only while the list page exists; other callbacks use this to choose between
            // notifying the adapter and notifying the pager.
            commentAdapter = new CommentAdapter();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                    super.onScrolled(recyclerView1, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // The sheet can be dragged only while the first item is fully visible, so
                    // pulling down inside a scrolled list scrolls instead of dragging.
                    rootLayout.setDragEnabled(firstPos == 0);
                }
            });
            recyclerView.setAdapter(commentAdapter);
            // instantiateItem must add its own view to the container; destroyItem removes it
            // again.
            parent.addView(commentRefreshLayout);
            // Touches go to the gesture detector to hide the keyboard on a tap; it returns false,
            // so the list still handles them.
            recyclerView.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
            return commentRefreshLayout;
        } else {
            // Placeholder shows a progress bar while loading and the empty icon once loading
            // finished with no comments.
            View view = LayoutInflater.from(this).inflate(R.layout.item_post_detail_place, parent, false);
            View placeIcon = view.findViewById(R.id.ipdp_no_comment);
            View progress = view.findViewById(R.id.ipdp_loading_progress);
            if (commentsLoading) {
                placeIcon.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {
                placeIcon.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
            // Tapping the placeholder hides a visible keyboard, as taps on the list do through the
            // gesture detector.
            view.setOnClickListener(v -> {
                if (SystemUtils.isKeyboardShowing(this, inputEditText)) {
                    SystemUtils.hideKeyboard(this, inputEditText);
                }
            });
            parent.addView(view);
            // With no list shown, later updates must notify the pager so the page is rebuilt.
            commentAdapter = null;
            return view;
        }
    }

    /**
     * Same list-or-placeholder choice as createCommentPage, for scores.
     */
    private View createScorePage(ViewGroup parent) {
        if (!scoresLoading && !scores.isEmpty()) {
            scoreRefreshLayout = (SmartRefreshLayout) LayoutInflater.from(this).inflate(R.layout.simple_recyclerview_layout, parent, false);
            scoreRefreshLayout.setLoadmoreFinished(false);
            scoreRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // Load-more passes the gmtModified of the last loaded score as a cursor; with
                    // nothing loaded it falls back to a full refresh.
                    if (!scores.isEmpty()) {
                        presenter.loadMoreScores(scores.get(scores.size() - 1).getGmtModified());
                    } else {
                        presenter.refreshScores();
                    }
                }

                @Override
                public void onRefresh(RefreshLayout refreshlayout) {
                    presenter.refreshScores();
                }
            });
            RecyclerView recyclerView = scoreRefreshLayout.findViewById(R.id.srl_recycleview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                    super.onScrolled(recyclerView1, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                    rootLayout.setDragEnabled(firstPos == 0);
                }
            });
            recyclerView.setAdapter(scoreAdapter = new ScoreAdapter());
            parent.addView(scoreRefreshLayout);
            return scoreRefreshLayout;
        } else {
            View view = LayoutInflater.from(this).inflate(R.layout.item_post_detail_place, parent, false);
            View placeIcon = view.findViewById(R.id.ipdp_no_score);
            View emptyStateView = view.findViewById(R.id.ipdp_no_comment);
            View progress = view.findViewById(R.id.ipdp_loading_progress);
            // The placeholder layout is shared with the comment page, so the score icon and text
            // are swapped in here.
            placeIcon.setBackgroundResource(R.drawable.icon_post_detail_no_score);
            if (scoresLoading) {
                emptyStateView.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
            } else {
                ((TextView) view.findViewById(R.id.tv_no_comment)).setText(R.string.post_detail_no_score);
                emptyStateView.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
            parent.addView(view);
            // Cleared so loadMoreList notifies the pager and the page is rebuilt as a list when
            // scores arrive.
            scoreAdapter = null;
            return view;
        }
    }

    // Send handler; the aspect looks this method up by its name.
    @Tracked(event = "Comment")
    private void onSendClicked() {
        // Wraps the send in a join point and closure and hands it to the aspect; the closure ends
        // in doSendComment, which runs only if the aspect lets the call proceed.
        try {
            JoinPoint joinPoint = Factory.makeJP(sendJoinPoint, this, this);
            UserInfoAspect aspect = UserInfoAspect.aspectOf();
            Object[] closureArgs = {this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new PostCommentScoreListSendCommentClosure(closureArgs).linkClosureAndJoinPoint(69648);
            // The annotation lookup by reflection happens once; later clicks reuse the static
            // cache.
            Annotation trackedAnnotation = PostCommentScoreListActivity.trackedAnnotation;
            if (trackedAnnotation == null) {
                trackedAnnotation = PostCommentScoreListActivity.class.getDeclaredMethod("onSendClicked").getAnnotation(Tracked.class);
                PostCommentScoreListActivity.trackedAnnotation = trackedAnnotation;
            }
            aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) trackedAnnotation);
        } catch (Throwable thrown) {
            // Any throwable, checked ones included, is rethrown unchanged through the sneakyThrow
            // cast.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Three independent requests; their results arrive through showPostDetail, addComments and
     * refreshScores in whatever order the presenter delivers them.
     */
    private void loadInitialData() {
        presenter.requestPost(postId);
        presenter.refreshComments();
        presenter.refreshScores();
    }

    /**
     * Only live posts that carry live detail have their comment count moved by one, up on send and
     * down on delete; other posts are left alone.
     */
    private void updateCommentCount(FeedPostBean post, boolean plus) {
        if (post != null && post.isLive()) {
            FeedLivePostDetailModel liveModel = post.getLivePostDetail();
            if (liveModel != null) {
                liveModel.setCommentCount(plus ? liveModel.getCommentCount() + 1 : liveModel.getCommentCount() - 1);
            }
        }
    }

    /**
     * Saves the current input under a key of post, root and reply ids, e.g. "100_0_0" for a
     * top-level draft. An entry that already exists is reused. Text equal to the caller's pending
     * comment is not stored. Empty input removes the entry, so a cleared input leaves no draft
     * behind.
     */
    private void saveDraft() {
        Editable text = inputEditText.getText();
        String id = postId + "_" + replyCommentId + "_" + replyToId;
        if (!TextUtils.isEmpty(text)) {
            String content = text.toString();
            if (!content.equals(pendingComment)) {
                DraftState draftState = draftCache.get(id);
                if (draftState == null) {
                    draftState = new DraftState();
                }
                draftState.text = content;
                draftState.privateMode = privateMode;
                draftState.replyCommentId = replyCommentId;
                draftState.replyToId = replyToId;
                draftState.replySenderId = replySenderId;
                draftState.replySenderName = replySenderName;
                draftCache.put(id, draftState);
            }
        } else {
            draftCache.remove(id);
        }
    }

    private void updatePrivateGuide() {
        // The guide shows at most once: the flag is written false when it first appears on the
        // comment page, and later calls only hide it.
        if (viewPager.getCurrentItem() == 0 && PreferenceUtils.getInstance().getBoolean(SHOW_SEND_PRIVATE_GUIDE_KEY, true)) {
            PreferenceUtils.getInstance().putBoolean(SHOW_SEND_PRIVATE_GUIDE_KEY, false);
            privateGuideView.setVisibility(View.VISIBLE);
            // The guide hides itself five seconds after it appears.
            privateGuideView.postDelayed(() -> privateGuideView.setVisibility(View.GONE), 5000);
        } else {
            privateGuideView.setVisibility(View.GONE);
        }
    }

    /**
     * One-button alert whose confirm action reopens the keyboard after the usual delay; the
     * negative button is hidden.
     */
    private void showAlert(int messageId) {
        new CommonAlertDialog.Builder(this)
                .setMessage(messageId)
                .setPositiveButton(R.string.yes, v -> toggleKeyboard(true, true))
                .setNegativeVisiableStatue(false)
                .build().show();
    }

    /**
     * Appends a page of roots. For example root A with sub-comments a1, a2 and more to load gives
     * comments [A, a1, a2] and flatComments [A]. Each sub-comment is marked as a sub and given A's
     * id as parent, and only a2 carries the next-page info, so the expand control appears after
     * the last loaded sub.
     */
    private void appendComments(@NonNull List<PostCommentModel> comments) {
        for (int i = 0; i < comments.size(); i++) {
            PostCommentModel comment = comments.get(i);
            this.comments.add(comment);
            this.flatComments.add(comment);
            PostMultiLevelCommentModel subComments = comment.getSubComments();
            if (subComments != null) {
                List<PostCommentModel> subCommentValues = subComments.getList();
                if (subCommentValues != null && !subCommentValues.isEmpty()) {
                    for (int j = 0; j < subCommentValues.size(); j++) {
                        PostCommentModel subComment = subCommentValues.get(j);
                        subComment.setIsSubComment(true);
                        subComment.setParentCommentId(comment.getCommentId());
                        if (j == subCommentValues.size() - 1) {
                            if (subComments.isHasNextPage()) {
                                subComment.setHasNextPage(true);
                                subComment.setNextPage(subComments.getNextPage());
                            } else {
                                subComment.setHasNextPage(false);
                            }
                        } else {
                            subComment.setHasNextPage(false);
                        }

                        this.comments.add(subComment);
                    }
                }
            }
        }
    }

    /**
     * While replying the private button is hidden and the right padding drops from 40dp to 10dp;
     * the button's selected state and the hint always follow privateMode and the reply sender.
     */
    private void updateInputHint() {
        if (replyCommentId != 0) {
            privateButton.setVisibility(View.GONE);
            inputEditText.setPadding(editPadding, 0, editPadding, 0);
        } else {
            privateButton.setVisibility(View.VISIBLE);
            inputEditText.setPadding(editPadding, 0, editPadding * 4, 0);
        }
        privateButton.setSelected(privateMode);
        inputEditText.setHint(buildHint());
    }

    /**
     * Roots go to the top of both lists. A reply is added to its root's sub-comment list in a copy
     * of flatComments and the display list is rebuilt from that copy. If the root isn't loaded,
     * comments are refreshed from the server instead.
     */
    private void insertComment(PostCommentModel comment, long parentId, long replyToId) {
        commentChanged = true;
        if (parentId != 0) {
            List<PostCommentModel> datas = new ArrayList<>(flatComments);
            boolean successful = false;
            for (int i = 0; i < datas.size(); i++) {
                PostCommentModel pm = datas.get(i);
                if (pm.getCommentId() == parentId) {
                    PostMultiLevelCommentModel sub = pm.getSubComments();
                    if (sub == null) {
                        sub = new PostMultiLevelCommentModel();
                        List<PostCommentModel> modelList = new ArrayList<>();
                        modelList.add(comment);
                        sub.setList(modelList);
                        pm.setSubComments(sub);
                    } else {
                        List<PostCommentModel> modelList = sub.getList();
                        if (modelList == null) {
                            modelList = new ArrayList<>();
                        }
                        modelList.add(comment);
                        sub.setList(modelList);
                    }
                    successful = true;
                    break;
                }
            }
            // refreshComments nulls commentPage, so it is saved before and put back after to keep
            // root paging.
            if (successful) {
                PostMultiLevelCommentModel rootPage = commentPage;
                refreshComments(datas);
                commentPage = rootPage;
            } else {
                if (presenter != null) {
                    presenter.refreshComments();
                }
            }
        } else {
            // Top-level comments are shown first and go into both lists.
            comments.add(0, comment);
            flatComments.add(0, comment);
            // With only the placeholder page, the pager notify rebuilds it, and the new list shows
            // the inserted comment.
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            } else {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Looks up the draft for the current key. A draft is only applied when it has text. Its reply
     * target, private mode and sender are copied only when no reply target is set; during a reply
     * those already match the key that found the draft.
     */
    private void restoreDraft() {
        String useId = postId + "_" + replyCommentId + "_" + replyToId;
        DraftState draftState = draftCache.get(useId);
        if (draftState != null && !TextUtils.isEmpty(draftState.text)) {
            // Stored text is passed through EmotionManager so emotion names show as images at the
            // default emotion size, and the cursor goes to the end.
            inputEditText.setText(EmotionManager.getInstance().getEmotionString(draftState.text,
                    CustomEmotionTextView.DEFAULT_EMOTION_SIZE, CustomEmotionTextView.DEFAULT_EMOTION_SIZE).text);
            inputEditText.setSelection(draftState.text.length());
            if (replyCommentId == 0) {
                privateMode = draftState.privateMode;
                replyCommentId = draftState.replyCommentId;
                replyToId = draftState.replyToId;
                replySenderId = draftState.replySenderId;
                replySenderName = draftState.replySenderName;

                updateInputHint();
            }
        }
    }

    /**
     * Builds the two tab labels from the post's totals; a total of 0 or less shows the plain
     * label, while for example 12 comments fills 12 into the count format.
     */
    private void updateIndicatorTexts() {
        if (indicatorView == null) return;
        int commentCount = 0;
        int scoreCount = 0;
        if (post != null && post.getCommentAndScore() != null) {
            commentCount = (int) post.getCommentAndScore().getCommentTotal();
            scoreCount = (int) post.getCommentAndScore().getScoreTotal();
        }
        String[] texts = new String[2];
        if (commentCount <= 0) {
            texts[0] = getResources().getString(R.string.feed_comment);
        } else {
            texts[0] = String.format(getResources().getString(R.string.post_detail_comment_count), commentCount);
        }
        if (scoreCount <= 0) {
            texts[1] = getResources().getString(R.string.feed_like);
        } else {
            texts[1] = String.format(getResources().getString(R.string.post_detail_score_count), scoreCount);
        }
        indicatorView.setIndicatorTextArray(texts);
    }

    /**
     * Animates from 0 to 1 when showing, 1 to 0 when hiding. At value v the input group sits (1 −
     * v) × its height below its place and the window background blends from transparent to
     * translucent black; e.g. v = 0.5 with a 120px group gives a 60px offset. The height is read
     * once when the animation starts.
     */
    private void animateOverlay(boolean show) {
        if (overlayShown == show) return;
        overlayShown = show;
        float start = show ? 0 : 1;
        float end = 1 - start;
        float distance = inputGroup.getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.addUpdateListener(animation -> {
            float value = (Float) animation.getAnimatedValue();
            float offset = (1 - value) * distance;
            inputGroup.setTranslationY(offset);
            int color = (Integer) new ArgbEvaluator().evaluate(value, 0x00000000, 0xAA000000);
            getWindow().getDecorView().setBackgroundColor(color);
        });
        animator.start();
    }

    /**
     * Ends the load-more spinner, then appends data if any, otherwise marks load-more finished.
     */
    private void onCommentsLoaded(List<PostCommentModel> data) {
        if (commentRefreshLayout != null) {
            commentRefreshLayout.finishLoadmore();
        }
        if (data != null && data.size() > 0) {
            appendComments(data);
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            } else {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else {
            if (commentRefreshLayout != null) {
                commentRefreshLayout.setLoadmoreFinished(true);
            }
        }
        // With still no comments, the pager is notified so the placeholder switches from progress
        // to the empty icon.
        if (comments.isEmpty()) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        // From here on onPause pushes the comment list back to the post.
        commentsFetched = true;
    }

    /**
     * Merges a page of sub-comments into the root whose id matches. Entries already in the root's
     * sub list (by equals) are skipped, and newSub replaces the old holder so its paging info
     * becomes the root's. The display list is then rebuilt through refreshComments.
     */
    private void addSubComments(long postId, PostMultiLevelCommentModel newSub) {
        if (newSub == null) return;
        List<PostCommentModel> datas = new ArrayList<>(flatComments);
        for (int i = 0; i < datas.size(); i++) {
            PostCommentModel pm = datas.get(i);
            if (pm.getCommentId() == postId) {
                PostMultiLevelCommentModel sub = pm.getSubComments();
                if (sub == null) {
                    sub = newSub;
                    pm.setSubComments(sub);
                } else {
                    List<PostCommentModel> modelList = sub.getList();
                    List<PostCommentModel> newList = newSub.getList();
                    if (newList != null) {
                        if (modelList == null) {
                            modelList = newList;
                        } else {
                            for (PostCommentModel model : newList) {
                                if (!modelList.contains(model)) {
                                    modelList.add(model);
                                }
                            }
                        }
                    }
                    newSub.setList(modelList);
                    pm.setSubComments(newSub);
                }
                break;
            }
        }
        // refreshComments clears commentPage; it is restored so root load-more keeps working.
        PostMultiLevelCommentModel rootPage = commentPage;
        refreshComments(datas);
        commentPage = rootPage;
    }

    /**
     * Showing focuses the input first. With delay, the keyboard is requested after 200ms, and if
     * that request fails a click on the input is simulated instead.
     */
    private void toggleKeyboard(boolean up, boolean delay) {
        if (up) {
            inputEditText.requestFocus();
            if (delay) {
                RBApplication.getInstance().postDelayed(() -> {
                    if (!SystemUtils.showKeyboard(this, inputEditText)) {
                        inputEditText.performClick();
                    }
                }, 200);
            } else {
                SystemUtils.showKeyboard(this, inputEditText);
            }
        } else {
            SystemUtils.hideKeyboard(this, inputEditText);
        }
    }

    /**
     * Zeroes the reply target, which also moves the draft key back to the post's top-level key,
     * e.g. "100_0_0".
     */
    private void resetReplyState() {
        replyCommentId = 0;
        replyToId = 0;
        replySenderId = 0;
        replySenderName = "";
        updateInputHint();
    }

    private void reportComment(final Context context, PostCommentModel comment) {
        new ReportDialog.ReportDialogBuilder(context)
                .addButtonContents(ReportDialog.REASON_CODES.keySet(), (success, resultCode, message) -> {
                    // Success is only announced when the callback reports success and a result
                    // code of "200".
                    if (success && !TextUtils.isEmpty(resultCode) && resultCode.equals("200")) {
                        ToastUtils.show(context.getApplicationContext(), R.string.report_succeed, Toast.LENGTH_SHORT);
                    }
                }).setReportContent(String.valueOf(comment.getSenderId()), "COMMENT", String.valueOf(comment.getPostId()),
                        String.valueOf(comment.getCommentId()), comment.getContent())
                .build().show();
    }

    /**
     * Confirmation sheet with a single delete action; the result arrives in deleteListener.
     */
    private List<ActionItem> buildDeleteButtons(PostCommentModel comment, Context context) {
        List<ActionItem> items = new ArrayList<>();
        ActionItem deleteItem = new ActionItem(context.getString(R.string.delete_comment), context.getResources().getColor(R.color.message_remind_bg_color),
                () -> SocialActions.deleteComment(postId, comment.getCommentId(), deleteListener));

        items.add(deleteItem);

        return items;
    }

    private SocialActions.DeleteCommentCallback deleteListener = new SocialActions.DeleteCommentCallback() {
        @Override
        public void deleteComment(long postId, long commentId, boolean success) {
            // Handles only a successful delete for the post shown here; any other case, including
            // a result for another post, shows the network error toast.
            if (success && post != null && post.getPostId() == postId) {
                commentChanged = true;
                PostCommentModel backup = new PostCommentModel();
                backup.setSenderName(UserManager.getInstance().getUserName());
                backup.setSenderId(UserManager.getInstance().getLongUid());
                backup.setSenderAvatar(UserManager.getInstance().getUserAvatar());
                backup.setCommentId(commentId);
                backup.setContent("");
                int commentTotalCount = 0;
                // Removes the deleted comment and every comment whose parent it is, counting them;
                // deleting a root that shows two replies removes three entries.
                for (int i = 0; i < comments.size(); i++) {
                    PostCommentModel comment = comments.get(i);
                    if (comment.getCommentId() == commentId || comment.getParentCommentId() == commentId) {
                        comments.remove(i);
                        // Steps back after removing so the next element, which moved into index i,
                        // is not skipped.
                        i--;
                        commentTotalCount++;
                    }
                }
                // flatComments holds roots only, so either the root itself is removed or the
                // comment is removed from the sub list of the root being checked.
                for (int i = 0; i < flatComments.size(); i++) {
                    PostCommentModel comment = flatComments.get(i);
                    if (comment.getCommentId() == commentId) {
                        flatComments.remove(i);
                        break;
                    }
                    List<PostCommentModel> subList = comment.getSubComments() == null ? null : comment.getSubComments().getList();
                    if (subList != null) {
                        for (int j = 0; j < subList.size(); j++) {
                            if (subList.get(j).getCommentId() == commentId) {
                                subList.remove(j);
                                break;
                            }
                        }
                    }
                }
                CommentAndScoreModel model = post.getCommentAndScore();
                // The total is lowered only when it exceeds the comments loaded now, and never
                // goes below zero; e.g. total 10, 7 left, 3 removed gives 7.
                if (model != null && model.getCommentTotal() > comments.size()) {
                    model.setCommentTotal(Math.max(model.getCommentTotal() - commentTotalCount, 0));
                }
                // Remaining comments are redrawn by the adapter; an empty list instead rebuilds
                // the pager page as the placeholder.
                if (comments.size() > 0) {
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                } else {
                    PagerAdapter adapter = viewPager.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                updateIndicatorTexts();
                updateCommentCount(post, false);
            } else {
                ToastUtils.show(RBApplication.getInstance(), R.string.no_network_error, Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Actions for someone else's comment: delete only when the current user sent the post, while
     * report and copy are always offered.
     */
    private List<ActionItem> buildOtherCommentButtons(PostCommentModel comment, Context context){
        List<ActionItem> items = new ArrayList<>();

        if (post != null && post.getSenderId() == UserManager.getInstance().getLongUid()){
            ActionItem deleteItem = new ActionItem(context.getString(R.string.delete), context.getResources().getColor(R.color.message_remind_bg_color),
                    () -> new BottomDialog.BottomDialogBuilder(context)
                            .setButtons(buildDeleteButtons(comment, context))
                            .setMessage(buildDeleteMessage(comment))
                            .create().show());

            items.add(deleteItem);
        }

        ActionItem reportItem = new ActionItem(context.getString(R.string.report), 0,
                () -> reportComment(context, comment));
        items.add(reportItem);

        ActionItem copyItem = new ActionItem(context.getString(R.string.copy), 0,
                () -> FeedPostHelper.copyComment(context, comment.getContent(), replyHint));
        items.add(copyItem);

        return items;
    }

    /**
     * Actions for the user's own comment: delete with confirmation, and copy.
     */
    private List<ActionItem> buildOwnCommentButtons(PostCommentModel comment, Context context){
        List<ActionItem> items = new ArrayList<>();

        ActionItem deleteItem = new ActionItem(context.getString(R.string.delete), context.getResources().getColor(R.color.message_remind_bg_color),
                () -> new BottomDialog.BottomDialogBuilder(context)
                        .setButtons(buildDeleteButtons(comment, context))
                        .setMessage(buildDeleteMessage(comment))
                        .create().show());

        items.add(deleteItem);

        ActionItem copyItem = new ActionItem(context.getString(R.string.copy), 0,
                () -> FeedPostHelper.copyComment(context, comment.getContent(), replyHint));
        items.add(copyItem);

        return items;
    }

    /**
     * Sub-comments and roots without loaded replies get a message naming the sender, or the "you"
     * string for the current user, followed by the content. Roots with replies get a tip string
     * instead.
     */
    private String buildDeleteMessage(PostCommentModel comment){
        if((comment.getIsSubComment()) || (comment.getSubComments() == null) ||
                (comment.getSubComments().getList() == null) || (comment.getSubComments().getList().isEmpty())){
            String message =  String.valueOf(comment.getSenderId()).equals(UserManager.getInstance().getUid())
                    ? getString(R.string.you) : comment.getSenderName();
            message += "的";
            message += getString(R.string.comment);
            message += ":";
            message += URLSpanNoUnderline.handleComment(comment.getContent(), false);

            return message;
        }else{
            return getString(R.string.delete_root_comment_tips);
        }
    }

    /**
     * Needs both a positive sender id and a name; builds a link from the reply_comment_url format
     * with "u" and the id, placed after the reply prefix string.
     */
    private String buildReplyPrefix() {
        if (replySenderId > 0 && !TextUtils.isEmpty(replySenderName)) {
            String viewId = String.format(getResources().getString(R.string.reply_comment_url), "u", String.valueOf(replySenderId));
            String prefix = getResources().getString(R.string.message_reply);
            return prefix + "<a href=\"" + viewId + "\">" + replySenderName + "</a> ";
        } else {
            return "";
        }
    }

    /**
     * No reply sender means the private hint or the caller's comment hint; a sender means the
     * reply (or private reply) string followed by the sender's name.
     */
    private String buildHint() {
        if (TextUtils.isEmpty(replySenderName)) {
            if (privateMode) {
                return getString(R.string.private_comment_hint);
            } else {
                return commentHint;
            }
        } else {
            String hint = getResources().getString(privateMode ? R.string.message_private_reply : R.string.message_reply);
            return hint + replySenderName + " ";
        }
    }

    private void openUserHome(String uid, String name) {
        RBActivityLauncherUtils.enterUserHomeActivity(this, uid, name);
    }

    /**
     * Ignores a result without a user id. backSpace removes the character before the cursor, then
     * the chosen user is appended as an @ item and the keyboard is reopened.
     */
    private void handleAtResult(Intent data) {
        if (data == null) return;

        String uid = data.getStringExtra("extra_userId");
        String name = data.getStringExtra("extra_userName");
        if (TextUtils.isEmpty(uid)) return;

        inputEditText.getSelectionStart();
        inputEditText.backSpace();
        inputEditText.appendAtItem(uid, name);
        updateInputHint();

        toggleKeyboard(true, true);
    }

    /**
     * Posted to the input so the keyboard or emoji panel opens after the view is attached; command
     * 4 also switches the emoji button icon to the keyboard icon.
     */
    private void handleInitialCommand() {
        switch (command) {
            case 2:
                inputEditText.post(() -> {
                    toggleKeyboard(true, true);
                });

                break;
            case 4:
                inputEditText.post(() -> {
                    emojiButton.performClick();
                    emojiButton.setImageResource(R.drawable.icon_post_detail_keyboard);
                });

                break;
        }
    }

    private void showCommentMenu(PostCommentModel comment, View view) {
        new BottomDialog.BottomDialogBuilder(view.getContext())
                .setButtons(buildOtherCommentButtons(comment, view.getContext()))
                .create().show();
    }

    private void showOwnCommentMenu(PostCommentModel comment, View view){
        new BottomDialog.BottomDialogBuilder(view.getContext())
                .setButtons(buildOwnCommentButtons(comment, view.getContext()))
                .create().show();
    }

    /**
     * Loads the caller's text and drops any reply target so it goes out as a top-level comment.
     */
    private void restorePendingComment() {
        if (!TextUtils.isEmpty(pendingComment)) {
            inputEditText.setText(EmotionManager.getInstance().getEmotionString(pendingComment, CustomEmotionTextView.DEFAULT_EMOTION_SIZE, CustomEmotionTextView.DEFAULT_EMOTION_SIZE).text);
            inputEditText.setSelection(pendingComment.length());
            if (replyCommentId != 0) {
                replyCommentId = 0;
                replyToId = 0;
                replySenderId = 0;
                replySenderName = "";
                updateInputHint();
            }
        }
    }

    /**
     * Wires the input bar and embeds the emotion grid in the emoji panel. Emotion clicks append a
     * sized emotion and its back key deletes from the input.
     */
    private void initInputViews() {
        inputGroup = findViewById(R.id.pcl_input_group);
        inputArea = findViewById(R.id.pcl_input);
        inputArea.setOnClickListener(this);
        inputEditText = findViewById(R.id.pcl_write);
        inputEditText.addTextChangedListener(textWatcher);
        inputEditText.setOnAtDetectedListener(this);
        inputEditText.setOnClickListener(this);
        inputEditText.setFocusable(true);
        emojiPanel = findViewById(R.id.pcl_emoji_zone);
        privateButton = findViewById(R.id.pcl_private_bt);
        updateInputHint();
        privateButton.setOnClickListener(this);
        emojiButton = findViewById(R.id.pcl_emoji_bt);
        emojiButton.requestFocus();
        sendButton = findViewById(R.id.pcl_send);
        sendButton.setOnClickListener(this);

        emotionFragment = new EmotionContainerFragment();
        emotionFragment.setVerticalSpacing(DisplayUtils.dp2px(25.0F));
        emotionFragment.setShowIndicator(false);
        emotionFragment.setEmotionClickListener(new CustomEmotionListener() {
            @Override
            public void onCustomEmotionClicked(CustomEmotion customEmotion) {
                inputEditText.appendEmotion(customEmotion.getShowName(),
                        CustomEmotion.getSizedEmotion(customEmotion, CustomEmotionTextView.DEFAULT_EMOTION_SIZE));
            }

            @Override
            public void onCustomEmotionBackSpace() {
                EmotionContainerFragment.backspace(inputEditText);
            }
        });
        // commitAllowingStateLoss lets the fragment commit proceed even after state has been
        // saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.pcl_emoji_zone, emotionFragment)
                .commitAllowingStateLoss();

        // The returned layout listener is kept so onDestroy can detach it.
        keyboardListener = KeyboardUtil.attach(this, this.emojiPanel, this);
        // Switching between keyboard and emoji panel expands the sheet and refreshes the hint.
        KPSwitchConflictUtil.attach(emojiPanel, emojiButton, inputEditText, showing -> {
            rootLayout.animateFill();
            updateInputHint();
        });
    }

    /**
     * Missing extras default to 0, null or false; a null sender name counts as empty in buildHint
     * and buildReplyPrefix.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        postId = intent.getLongExtra("post_id", 0);
        command = intent.getIntExtra("command", 0);
        replyCommentId = intent.getLongExtra("reply_comment_id", 0);
        replyToId = intent.getLongExtra("reply_to_id", 0);
        replySenderId = intent.getLongExtra("reply_comment_sender_id", 0);
        replySenderName = intent.getStringExtra("reply_comment_sender");
        pendingComment = intent.getStringExtra("extra_key_pending_comment");
        commentHint = intent.getStringExtra("extra_key_comment_hint");
        String privateCommentExtra = intent.getStringExtra("reply_comment_sender_private");
        // Private mode only applies to a reply (non-zero reply root) whose extra is exactly "1".
        this.privateMode = (replyCommentId != 0 && "1".equals(privateCommentExtra));
        boolean isAtComment = intent.getBooleanExtra("from_at_notification", false);
        if (isAtComment) {
            // Opening from an @ notification lowers the @ remind count by one.
            RemindCountManager.getInstance().reduceAtRemindCount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras must run before initViews, which uses command and pendingComment, and
        // the presenter must exist before loadInitialData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_comment_like_list_layout);
        replyHint = getString(R.string.message_reply);
        readIntentExtras();
        initViews();
        initPresenter();
        loadInitialData();
        animateOverlay(true);
        handleInitialCommand();
        initGestureDetector();
    }

    @Override
    public void dismissLoad() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showPostDetail(FeedPostBean post, String headImagUrl, String bgImageUrl) {
        // A result for another post id is ignored.
        if (post != null && postId == post.getPostId()) {
            this.post = post;
            updateIndicatorTexts();
        }
    }

    @Override
    public void requestStoryList(List<FeedPostBean> postCache, long pageId, Map<Long, Integer> pageData, View headerView, int total, boolean hasNextPage, String reason, String errorMsg) {

    }

    @Override
    public void requestStoryShareUrl(boolean success, String url, int postId) {

    }

    @Override
    public void likePost(FeedPostBean post, String operationResult, boolean success, String action, String errorMsg) {

    }

    @Override
    public void deleteLike(FeedPostBean post, boolean success) {

    }

    /**
     * feedId 0 means a page of roots; any other value is the root id a page of sub-comments
     * belongs to.
     */
    @Override
    public void addComments(long feedId, PostMultiLevelCommentModel commentsPage, boolean refresh) {
        if (feedId == 0) {
            List<PostCommentModel> list = commentsPage == null ? null : commentsPage.getList();
            if (refresh) {
                refreshComments(list);
            } else {
                onCommentsLoaded(list);
            }
            // Set after refreshComments, which would otherwise null it, so load-more sees this
            // page's next-page info.
            this.commentPage = commentsPage;
        } else {
            addSubComments(feedId, commentsPage);
        }
    }

    /**
     * Replaces everything: clears both lists and the paging info, then appends the new page; this
     * is also how the display list is rebuilt after local edits.
     */
    public void refreshComments(List<PostCommentModel> commentsPage) {
        commentsLoading = false;
        comments.clear();
        flatComments.clear();
        commentPage = null;
        onCommentsLoaded(commentsPage);
    }

    @Override
    public void sendComment(String content, long commentId, long rootCommentId, long replyToId, boolean success, String operationResult, String errorMsg, boolean privateMode) {
        // Success needs the "200" result code; without a loaded post the local update is skipped.
        if (success && !TextUtils.isEmpty(operationResult) && operationResult.equals("200")) {
            if (post == null) {
                return;
            }
            CommentAndScoreModel social = post.getCommentAndScore();
            if (social == null) {
                social = new CommentAndScoreModel();
                post.setCommentAndScore(social);
            }
            // Bumps the total first so updateIndicatorTexts below shows the new count.
            social.setCommentTotal(social.getCommentTotal() + 1);

            // Builds the comment locally from the current user and the returned comment id, dated
            // now, instead of reloading the list.
            PostCommentModel newComment = new PostCommentModel();
            newComment.setSenderName(UserManager.getInstance().getUserName());
            newComment.setSenderId(UserManager.getInstance().getLongUid());
            newComment.setSenderAvatar(UserManager.getInstance().getUserAvatar());
            newComment.setContent(content);
            newComment.setGmtCreate(System.currentTimeMillis());
            newComment.setCommentId(commentId);
            newComment.setPostId(postId);
            newComment.setInPrivate(privateMode ? "1" : "0");
            newComment.setReplyToId(replyToId);

            insertComment(newComment, rootCommentId, replyToId);
            updateIndicatorTexts();
            AnalyticsTracker.onUTPageClick("Page_LANContentDetail", "comment_send");
            updateCommentCount(post, true);
            HomeFeedFragment.showPushGuideDialog(this, null, R.string.push_guide_comment_title, R.string.push_guide_comment_message);
        } else {
            // Code "20010" shows a denied toast and "20012" the shut-up dialog; other codes show
            // the server message if any, and a missing code shows the network error.
            if (!TextUtils.isEmpty(operationResult)) {
                if (operationResult.equals("20010")) {
                    ToastUtils.show(getApplicationContext(), R.string.opreation_dinied_alert, Toast.LENGTH_SHORT);
                } else if (operationResult.equals("20012")) {
                    ShutupDialog.show();
                } else {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.show(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
                    }
                }
            } else {
                ToastUtils.show(getApplicationContext(), R.string.no_network_error, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Score counterpart of onCommentsLoaded: appends, notifies the adapter or the pager, and marks
     * load-more finished on an empty page.
     */
    @Override
    public void loadMoreList(List<PostScoreModel> data) {
        if (scoreRefreshLayout != null) {
            scoreRefreshLayout.finishLoadmore();
        }
        if (data != null && data.size() > 0) {
            scores.addAll(data);
            if (scoreAdapter != null) {
                scoreAdapter.notifyDataSetChanged();
            } else {
                viewPager.getAdapter().notifyDataSetChanged();
            }
        } else {
            if (scoreRefreshLayout != null) {
                scoreRefreshLayout.setLoadmoreFinished(true);
            }
        }
        // No scores means the placeholder page must be rebuilt to show its empty state.
        if (scores.isEmpty()) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void refreshScores(RefreshPostScoreBean scoreData) {
        // Clears the loading flag and the list, then reuses loadMoreList to fill it.
        scoresLoading = false;
        scores.clear();
        if (scoreData != null) {
            loadMoreList(scoreData.getPostScoreModels());
        } else {
            loadMoreList(null);
        }
    }

    @Override
    public void likeComment(long postId, long commentId, CommunityLikeCommentVO result) {
        // Results for other posts are ignored. The new total and liked state are copied onto the
        // matching comment in both lists.
        if (postId != this.postId) return;
        if (result != null && result.isBizSuccess() && result.isMtopSuccess()) {
            for (PostCommentModel comment : comments) {
                if (commentId == comment.getCommentId()) {
                    comment.setScore(result.getScoreTotal());
                    comment.setScored(true);
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            for (PostCommentModel comment : flatComments) {
                if (commentId == comment.getCommentId()) {
                    comment.setScore(result.getScoreTotal());
                    comment.setScored(true);
                    break;
                }
            }
        } else {
            ToastUtils.show(this, result == null? getString(R.string.no_network_error):result.getErrorMsg(),Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void disLikeComment(long postId, long commentId, CommunityDislikeCommentVO result) {
        // Mirror of likeComment, setting the liked state false.
        if (postId != this.postId) return;
        if (result != null && result.isBizSuccess() && result.isMtopSuccess()) {
            for (PostCommentModel comment : comments) {
                if (commentId == comment.getCommentId()) {
                    comment.setScore(result.getScoreTotal());
                    comment.setScored(false);
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
            for (PostCommentModel comment : flatComments) {
                if (commentId == comment.getCommentId()) {
                    comment.setScore(result.getScoreTotal());
                    comment.setScored(false);
                    break;
                }
            }
        } else {
            ToastUtils.show(this, result == null? getString(R.string.no_network_error):result.getErrorMsg(),Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onBackPressed() {
        // When the layout starts a hide animation, only the overlay fades here; otherwise the
        // activity finishes at once.
        if (rootLayout.animateHide()) {
            animateOverlay(false);
            return;
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // No window transition, since the sheet animates itself out.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Detaches from whichever activity is currently on top, and only when the stack reports
        // one.
        if (ActivityStack.getInstance().getTopActivity() != null) {
            KeyboardUtil.detach(ActivityStack.getInstance().getTopActivity(), keyboardListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Hands the current comment list back to the post and broadcasts it on EventBus with
        // commentChanged, once comments have been fetched.
        if (post != null && post.getCommentAndScore() != null && commentsFetched) {
            post.getCommentAndScore().setComments(comments);
            EventBus.getDefault().post(new FeedPostEntry(post, "", commentChanged));
        }
        // Runs on every pause, so leaving the screen keeps the input under the current draft key.
        saveDraft();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pcl_close:
                onBackPressed();
                break;
            case R.id.pcl_private_bt:
                togglePrivateMode();
                break;
            case R.id.pcl_send:
                onSendClicked();
                break;
            case R.id.pcl_write:
            case R.id.pcl_input:
                toggleKeyboard(true, false);
                break;
        }
    }

    private void togglePrivateMode() {
        // An input with @ mentions can't become private; the alert explains and its confirm
        // reopens the keyboard.
        List<AtSpanEditText.SpanItem> spanItems = inputEditText.getAtItems();
        boolean hasAt = spanItems != null && !spanItems.isEmpty();
        if (hasAt) {
            showAlert(R.string.private_has_at_alert);
        } else {
            privateMode = !privateMode;
            updateInputHint();
        }
        // Either way the keyboard comes up if it isn't already showing.
        if (!keyboardShowing) {
            toggleKeyboard(true, false);
        }
    }

    @Override
    public void onAtDetected() {
        // In private mode @ is refused; otherwise the member picker opens and returns to
        // onActivityResult.
        if (privateMode) {
            showAlert(R.string.private_at_alert);
            return;
        }
        RBActivityLauncherUtils.enterTribeMemberOperationActivity(this, 3, false, null, REQUEST_AT_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AT_CODE) {
            if (resultCode == RESULT_OK) {
                handleAtResult(data);
            }
        }

    }

    @Override
    public void onKeyboardShowing(boolean shown) {
        // The emoji button shows the other input mode: emoji icon while the keyboard is up,
        // keyboard icon while it is down.
        this.keyboardShowing = shown;
        if (shown) {
            emojiButton.setImageResource(R.drawable.icon_post_detail_emoji);
            inputEditText.requestFocus();
            rootLayout.animateFill();
        } else {
            emojiButton.setImageResource(R.drawable.icon_post_detail_keyboard);
            inputEditText.clearFocus();
        }
        // The touch limit follows the layout's current height after each keyboard change.
        rootLayout.setMaxTouchY(rootLayout.getHeight());
        emotionFragment.refreshEmotions();
        updateInputHint();
    }

    @Override
    public void onAtDeleted(String uid) {

    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable passes through unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }

    /**
     * Fixed two pages: comments at 0 and scores at 1.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return position == 0 ? createCommentPage(container) : createScorePage(container);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate both pages, so
            // each page rechecks its loading and empty state.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }
    }

    /**
     * Binds each score row from the scores list; rows keep their model so clicks know whose home
     * to open.
     */
    private class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ScoreHolder> {

        @Override
        public void onBindViewHolder(@NonNull ScoreHolder holder, int position) {
            PostScoreModel model = scores.get(position);
            holder.nick.setText(model.getSenderName());
            holder.avatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(model.getSenderAvatar()));
            holder.scoreIcon.setImageResource(FeedPostHelper.getScoreDrawableByMood(model.getMood()));
            holder.scoreName.setText(FeedPostHelper.getScoreTextByMood(model.getMood()));
            holder.scoreModel = model;
        }

        @Override
        public int getItemCount() {
            return scores.size();
        }

        @NonNull
        @Override
        public ScoreHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail_score, parent, false);
            return new ScoreHolder(view);
        }

        private class ScoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public SimpleDraweeView avatar;
            public TextView nick;
            public PostScoreModel scoreModel;
            public ImageView scoreIcon;
            public TextView scoreName;

            public ScoreHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.ipds_avatar);
                nick = itemView.findViewById(R.id.ipds_nick);
                scoreIcon = itemView.findViewById(R.id.ipds_score_type);
                scoreName = itemView.findViewById(R.id.ipds_score_name);
                avatar.setOnClickListener(this);
                nick.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ipds_nick:
                    case R.id.ipds_avatar:
                        // Only comeFrom 0 opens the user's home; other values show a tip instead.
                        if (scoreModel.getComeFrom() == 0) {
                            openUserHome(String.valueOf(scoreModel.getSenderId()), "");
                        } else {
                            ToastUtils.show(PostCommentScoreListActivity.this, R.string.not_real_user_tips, Toast.LENGTH_SHORT);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Binds the interleaved comments list. Sub-comments are indented with smaller avatars, and a
     * leading reply link in the content becomes a separate reply tip.
     */
    class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentHolder> {

        @Override
        public void onBindViewHolder(CommentHolder holder, int position) {
            PostCommentModel comment = comments.get(position);
            holder.avatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(comment.getSenderAvatar()));
            holder.avatar.setTag(comment);
            holder.date.setText(TimeFormatUtils.getTimeText(comment.getGmtCreate()));
            holder.nick.setText(comment.getSenderName());
            holder.nick.setTag(comment);
            holder.expandView.setVisibility(comment.getHasNextPage() ? View.VISIBLE : View.GONE);

            String rawContent = comment.getContent();
            // handleComment turns the stored markup into spans; the reply anchor added by
            // buildReplyPrefix shows up here as the first URLSpanNoUnderline.
            CharSequence content = URLSpanNoUnderline.handleComment(rawContent);
            CharSequence replyTipsText = "";
            CharSequence contentText = "";

            boolean isUser = UserManager.getInstance().getUid().equals(String.valueOf(comment.getSenderId()));
            boolean isPrivateComment = "1".equals(comment.getInPrivate());

            String replier = "";
            String replierId = "";
            boolean canParse = false;
            String youString = getString(R.string.you);
            try {
                if (content instanceof SpannableStringBuilder) {
                    SpannableStringBuilder stringBuilder = (SpannableStringBuilder) content;
                    URLSpanNoUnderline[] spans = stringBuilder.getSpans(0, rawContent.length(), URLSpanNoUnderline.class);
                    if (spans != null && spans.length > 0) {
                        URLSpanNoUnderline span = spans[0];
                        String url = span.getURL();
                        String[] split = UrlUtils.parseImpressionUrl("<a href=\"" + url + "\"></a>");
                        // A reply needs at least three parsed parts and "reply" in the URL; part 1
                        // is the replied-to user id and the text after the span becomes the body.
                        if (split != null && split.length >= 3) {
                            if (url.contains("reply")) {
                                replierId = split[1];
                                // In a private comment from someone else that replies to the
                                // current user, the replier is shown as the "you" string instead
                                // of the linked name.
                                if(isPrivateComment && !isUser && UserManager.getInstance().getUid().equals(replierId)){
                                    replier = youString;
                                } else {
                                    replier = content.toString().substring(span.getStart(), span.getEnd());
                                }
                                contentText = content.subSequence(span.getEnd(), content.length());
                                canParse = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse failure leaves canParse false, so the whole content is shown and no
                // reply tip is built from it.
                LogUtils.e(TAG, "parse replier error: " + e);
            }
            holder.content.setText(canParse ? contentText : content);
            holder.rootView.setTag(comment);
            holder.content.setTag(comment);

            ViewGroup.MarginLayoutParams commentGroupLayoutParam = (ViewGroup.MarginLayoutParams) holder.rootView.getLayoutParams();
            ViewGroup.MarginLayoutParams avatarLayoutParam = (ViewGroup.MarginLayoutParams) holder.avatar.getLayoutParams();

            if (comment.getIsSubComment()) { //sub-comment
                holder.nick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                commentGroupLayoutParam.leftMargin = DisplayUtils.dp2px(65.0F);
                avatarLayoutParam.width = DisplayUtils.dp2px(28.0F);
                avatarLayoutParam.height = DisplayUtils.dp2px(28.0F);
            } else { //root-comment
                holder.nick.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                commentGroupLayoutParam.leftMargin = DisplayUtils.dp2px(15.0F);
                avatarLayoutParam.width = DisplayUtils.dp2px(40.0F);
                avatarLayoutParam.height = DisplayUtils.dp2px(40.0F);
            }
            holder.comment = comment;
            holder.likeIcon.setImageResource(holder.comment.isScored() ? R.drawable.icon_main_feed_like_green :
                    R.drawable.icon_main_feed_like_gray);
            // A count of 0 hides the number but keeps its space, so the row layout doesn't shift.
            long score = holder.comment.getScore();
            if (score > 0) {
                holder.likeCount.setVisibility(View.VISIBLE);
                holder.likeCount.setText(String.valueOf(score));
            } else {
                holder.likeCount.setVisibility(View.INVISIBLE);
            }

            // Tips show for private comments and for parsed replies; everything else hides them.
            if (isPrivateComment || canParse) {
                if (isPrivateComment && !isUser) {
                    // private guide
                    boolean showGuide = PreferenceUtils.getInstance().getBoolean(SHOW_PRIVATE_GUIDE_KEY, true);
                    // Shown once per install, then hidden five seconds later via the application's
                    // delayed post.
                    if (showGuide) {
                        PreferenceUtils.getInstance().putBoolean(SHOW_PRIVATE_GUIDE_KEY, false);
                        holder.privateGuide.setVisibility(View.VISIBLE);
                        RBApplication.getInstance().postDelayed(() -> holder.privateGuide.setVisibility(View.GONE), 5000);
                    } else {
                        holder.privateGuide.setVisibility(View.GONE);
                    }
                } else {
                    holder.privateGuide.setVisibility(View.GONE);
                }
                holder.replyTips.setVisibility(View.VISIBLE);
                // Private tips use 12dp text, public ones 13dp.
                holder.replyTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isPrivateComment ? 12 : 13);
                if (canParse) {
                    if (isPrivateComment) {
                        // A private reply to the current user uses the plain formatted tip; any
                        // other replier gets a clickable name.
                        if (youString.equals(replier)) {
                            String space = "\u4e86" + replier;
                            replyTipsText = getString(R.string.private_reply_tips, space);
                        }
                        else {

                            replyTipsText = makeClickableSpan(getString(R.string.private_reply_tips_space, replier), replierId, replier);
                        }
                    } else {
                        // Public replies show a tip only when they answer a sub-comment; e.g.
                        // parent 5 with replyTo 5 shows none, replyTo 7 shows one.
                        if (comment.getParentCommentId() != comment.getReplyToId()) {
                            replyTipsText = makeClickableSpan(getString(R.string.reply_tips, replier), replierId, replier);
                        }
                    }
                } else {
                    // Private comments without a parsed reply show one of two strings, chosen by
                    // whether the current user wrote them.
                    replyTipsText = getString(isUser?R.string.message_private_comment:R.string.private_comment_tips);
                }

                holder.replyTips.setText(replyTipsText);
            } else {
                holder.replyTips.setVisibility(View.GONE);
            }
        }

        /**
         * Makes the text from the first occurrence of name to the end a clickable, bold,
         * underline-free link to the user's home. If name is absent, indexOf returns -1, setSpan
         * throws and the plain string is returned.
         */
        private CharSequence makeClickableSpan(String allString, String uid, String name) {
            CharSequence content = allString;
            try {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(content);
                stringBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint paint) {
                        super.updateDrawState(paint);
                        paint.setUnderlineText(false);
                        paint.setColor(ContextCompat.getColor(PostCommentScoreListActivity.this, R.color.common_text_color));
                        paint.setTextSize(DisplayUtils.dp2px(13.0F));
                        paint.setFakeBoldText(true);
                    }

                    @Override
                    public void onClick(@NonNull View widget) {
                        RBActivityLauncherUtils.enterUserHomeActivity(PostCommentScoreListActivity.this, uid);
                    }
                }, allString.indexOf(name), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                content = stringBuilder;
            } catch (Exception e) {
                // fall back to the plain text
            }
            return content;
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        @Override
        public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_detail_comment, parent, false);
            return new CommentHolder(view);
        }

        /**
         * Holds one row's views and its bound comment; reply and like clicks go through the aspect
         * the same way as sending.
         */
        class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            private static JoinPoint.StaticPart likeJoinPoint;
            private static Annotation likeAnnotation;
            private static JoinPoint.StaticPart contentJoinPoint;
            private static Annotation contentAnnotation;
            public PostCommentModel comment;
            public SimpleDraweeView avatar;
            public TextView nick;
            private final TextView replyTips;
            private final TextView privateGuide;
            public TextView date;
            public TextView content;
            private final TextView likeCount;
            private final ImageView likeIcon;
            private final View expandView;
            public View rootView;

            static {
                // Builds the static join point parts before any click can use them.
                initJoinPoints();
            }

            public CommentHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.ipdc_avatar);
                avatar.setOnClickListener(this);
                nick = itemView.findViewById(R.id.ipdc_nick);
                replyTips = itemView.findViewById(R.id.ipdc_reply_tips);
                replyTips.setMovementMethod(LinkMovementMethod.getInstance());
                privateGuide = itemView.findViewById(R.id.ipdc_private_guide);
                nick.setOnClickListener(this);
                date = itemView.findViewById(R.id.ipdc_date);
                content = itemView.findViewById(R.id.ipdc_content);
                content.setMovementMethod(LinkMovementMethod.getInstance());
                likeCount = itemView.findViewById(R.id.ipdc_like_count);
                likeIcon = itemView.findViewById(R.id.ipdc_like_icon);
                expandView = itemView.findViewById(R.id.ipdc_expand);
                expandView.setOnClickListener(this);
                likeCount.setOnClickListener(this);
                likeIcon.setOnClickListener(this);
                itemView.setClickable(true);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
                content.setOnClickListener(this);
                content.setOnLongClickListener(this);
                this.rootView = itemView;
            }

            private static void initJoinPoints() {
                Factory factory = new Factory("PostCommentScoreListActivity.java", CommentHolder.class);
                likeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleLikeClicked",
                        "com.alibaba.android.luffy.biz.postdetail.PostCommentScoreListActivity$CommentAdapter$CommentHolder",
                        "", "", "", "void"), 1508);
                contentJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "handleCommentContentClicked",
                        "com.alibaba.android.luffy.biz.postdetail.PostCommentScoreListActivity$CommentAdapter$CommentHolder",
                        "", "", "", "void"), 1520);
            }

            // Content click handler; the aspect looks this method up by its name.
            @Tracked(event = "Comment")
            private void handleCommentContentClicked() {
                // Same closure-and-aspect wrapping as onSendClicked, ending in doReplyToComment.
                try {
                    JoinPoint joinPoint = Factory.makeJP(contentJoinPoint, this, this);
                    UserInfoAspect aspect = UserInfoAspect.aspectOf();
                    Object[] closureArgs = {this, joinPoint};
                    ProceedingJoinPoint proceedingJoinPoint = new PostCommentScoreListReplyToCommentClosure(closureArgs).linkClosureAndJoinPoint(69648);
                    Annotation annotation = CommentHolder.contentAnnotation;
                    if (annotation == null) {
                        annotation = CommentHolder.class.getDeclaredMethod("handleCommentContentClicked").getAnnotation(Tracked.class);
                        CommentHolder.contentAnnotation = annotation;
                    }
                    aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            /**
             * Entered through the aspect closure from handleCommentContentClicked(). Comments whose comeFrom is not 0 cannot
             * be replied to.
             */
            static final void doReplyToComment(CommentHolder holder, JoinPoint joinPoint) {
                if (holder.comment.getComeFrom() != 0) {
                    return;
                }
                // The current input is saved under the old key before the reply ids change, so
                // switching targets keeps both drafts.
                holder.outerAdapter().outerActivity().saveDraft();
                if (holder.comment != null) {
                    // A reply to sub-comment 7 under root 5 sets root 5 and target 7, giving draft
                    // key "100_5_7" for post 100; a reply to a root uses its id for both.
                    if (holder.comment.getIsSubComment()) {
                        holder.outerAdapter().outerActivity().replyCommentId = holder.comment.getParentCommentId();
                    } else {
                        holder.outerAdapter().outerActivity().replyCommentId = holder.comment.getCommentId();
                    }
                    holder.outerAdapter().outerActivity().replyToId = holder.comment.getCommentId();
                    holder.outerAdapter().outerActivity().replySenderId = holder.comment.getSenderId();
                    holder.outerAdapter().outerActivity().replySenderName = holder.comment.getSenderName();
                    // The reply takes private mode from the comment it answers.
                    holder.outerAdapter().outerActivity().privateMode = "1".equals(holder.comment.getInPrivate());
                    // The input is cleared, then restoreDraft fills in any draft already kept for
                    // the new key.
                    holder.outerAdapter().outerActivity().inputEditText.clearText();
                    holder.outerAdapter().outerActivity().toggleKeyboard(true, false);
                    holder.outerAdapter().outerActivity().replyCommentIdText = Long.toString(holder.outerAdapter().outerActivity().replyCommentId);
                    holder.outerAdapter().outerActivity().restoreDraft();
                    holder.outerAdapter().outerActivity().updateInputHint();
                }
            }

            private void loadMoreSubComments() {
                // Sends the next page number and the root id, so the presenter's answer comes back
                // through addComments to addSubComments.
                if (comment != null && comment.getHasNextPage()) {
                    presenter.loadMoreComments(comment.getNextPage(), comment.getParentCommentId());
                }
            }

            // Like click handler; the aspect looks this method up by its name.
            @Tracked(event = "Like")
            private void handleLikeClicked() {
                // Same wrapping as the other handlers, ending in doToggleLike.
                try {
                    JoinPoint joinPoint = Factory.makeJP(likeJoinPoint, this, this);
                    UserInfoAspect aspect = UserInfoAspect.aspectOf();
                    Object[] closureArgs = {this, joinPoint};
                    ProceedingJoinPoint proceedingJoinPoint = new PostCommentScoreListToggleLikeClosure(closureArgs).linkClosureAndJoinPoint(69648);
                    Annotation annotation = CommentHolder.likeAnnotation;
                    if (annotation == null) {
                        annotation = CommentHolder.class.getDeclaredMethod("handleLikeClicked").getAnnotation(Tracked.class);
                        CommentHolder.likeAnnotation = annotation;
                    }
                    aspect.checkUserInfoComplemented(proceedingJoinPoint, (Tracked) annotation);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            static final void doToggleLike(CommentHolder holder, JoinPoint joinPoint) {
                if (holder.comment == null) return;

                // A comment already liked is un-liked and otherwise liked; the presenter reports
                // back through likeComment or disLikeComment.
                if (holder.comment.isScored()) {
                    holder.outerAdapter().outerActivity().presenter.disLikeComment(holder.comment.getPostId(), holder.comment.getCommentId());
                } else {
                    holder.outerAdapter().outerActivity().presenter.likeComment(holder.comment.getPostId(), holder.comment.getCommentId());
                }
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ipdc_avatar:
                    case R.id.ipdc_nick:
                        // Only comeFrom 0 opens the user's home; other values show a tip.
                        if (comment.getComeFrom() == 0) {
                            openUserHome(String.valueOf(comment.getSenderId()), comment.getContent());
                        } else {
                            ToastUtils.show(PostCommentScoreListActivity.this, R.string.not_real_user_tips, Toast.LENGTH_SHORT);
                        }
                        break;
                    case R.id.ipdc_content:
                        handleCommentContentClicked();
                        break;
                    case R.id.ipdc_expand:
                        loadMoreSubComments();
                        break;
                    case R.id.ipdc_like_count:
                    case R.id.ipdc_like_icon:
                        handleLikeClicked();
                        break;
                    default:
                        // Taps on the row itself also start a reply.
                        if(v == rootView){
                            handleCommentContentClicked();
                        }
                        break;
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // Long presses during a drag or sheet animation are ignored and not consumed.
                if (rootLayout.isDragging() || rootLayout.isAnimating()) return false;

                // Others' comments get report/copy (plus delete for the post's sender); the user's
                // own get delete/copy.
                if (comment.getSenderId() != UserManager.getInstance().getLongUid()) {
                    showCommentMenu(comment, v);
                }
                else {
                    showOwnCommentMenu(comment, v);
                }

                return true;
            }

            // Rethrows any throwable without declaring it.
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }

            /**
             * With outerActivity, gives the static do* methods a way to reach the enclosing
             * adapter and activity from a holder.
             */
            private CommentAdapter outerAdapter() {
                return CommentAdapter.this;
            }
        }

        final PostCommentScoreListActivity outerActivity() {
            return PostCommentScoreListActivity.this;
        }
    }

    /**
     * Input state kept in the static draft cache: text, reply target, sender and private mode, so
     * a restored top-level draft brings its reply state back.
     */
    private static class DraftState {
        public String text;
        public long replyCommentId;
        public long replyToId;
        public long replySenderId;
        public String replySenderName;
        public boolean privateMode;
    }
}
