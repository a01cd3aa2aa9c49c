/*
 * Shows another user's profile reached through a face match: their labels as bubbles around a
 * central avatar, like and relationship buttons, a strip of post thumbnails with a full-screen
 * media pager, and a StarCompareDialog. onCreate wires views and presenters, then asks
 * LabelPresenter for the user's labels and for a star search result. The FaceLinkLabelView
 * callbacks below receive both answers, in either order; they fill otherLabelBean and
 * faceSearchStar, pad the labels to five with placeholders and rebuild the bubbles.
 * BubbleEventListener, LikeClickListener and MessageClickListener reach into this activity's
 * package-visible fields and call its presenters. Labels the viewer adds under their real name are
 * collected and reported through notifyLabel when the screen is left. Presenter work is cancelled
 * in onPause, and unfinished fetches are reissued in onResume.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.bubble.BubbleColors;
import com.alibaba.android.luffy.biz.bubble.BubbleFactory;
import com.alibaba.android.luffy.biz.bubble.BubbleForces;
import com.alibaba.android.luffy.biz.bubble.BubblePoint;
import com.alibaba.android.luffy.biz.bubble.BubbleView;
import com.alibaba.android.luffy.biz.chat.UpdateFriendshipEvent;
import com.alibaba.android.luffy.biz.effectcamera.adapter.GridEdgeSpacingDecoration;
import com.alibaba.android.luffy.biz.facelink.model.FaceAttributeBean;
import com.alibaba.android.luffy.biz.facelink.presenter.LabelPresenter;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.home.FeedMediaBuilder;
import com.alibaba.android.luffy.biz.home.feed.event.FriendAddedState;
import com.alibaba.android.luffy.biz.home.feed.event.SelectItemState;
import com.alibaba.android.luffy.biz.userhome.GridUserMainAdapter;
import com.alibaba.android.luffy.biz.userhome.feedsender.SenderFeedPresenter;
import com.alibaba.android.luffy.biz.facelink.event.FaceLinkAgainEvent;
import com.alibaba.android.luffy.biz.facelink.event.ShowCompareDialogEvent;
import com.alibaba.android.luffy.face.LabelOperator;
import com.alibaba.android.luffy.face.NewMessageAvatarHelper;
import com.alibaba.android.luffy.facelink.view.FaceLinkLabelView;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.FeedMediaData;
import com.alibaba.android.luffy.widget.FeedMediaPagerContainer;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.rainbow_data_remote.model.bean.AddLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLinkOtherLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceSearchStarBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every input comes from intent extras read in initView. The class implements FaceLinkLabelView so
 * the presenters can report results, and OnTouchListener so touches on the root view reach the
 * fling detector.
 */
@Route(path = "/rainbow/face/register/label")
public class FaceLinkRegisterActivity extends BaseActivity implements FaceLinkLabelView, View.OnTouchListener {
    private static final String TAG = "FaceLinkRegisterActivity";

    /**
     * Request codes for the screens opened from here; onActivityResult also handles
     * REQUEST_STAR_FINISH + 1, that is 19, as a second star outcome.
     */
    private static final int REQUEST_ADD_LABEL = 16;
    private static final int REQUEST_ADD_COMMENT = 17;
    private static final int REQUEST_STAR_FINISH = 18;
    private static final String POST_TYPE = "post";
    /**
     * Minimum downward travel in pixels, e2.y minus e1.y, for a fling to open the star dialog. For
     * example, a swipe from y=300 to y=520 travels 220 and qualifies.
     */
    private static final int FLING_MIN_DISTANCE = 200;

    /**
     * Thumbnail edge in pixels, converted once from 64dp when the class loads.
     */
    private static final int THUMBNAIL_SIZE = DisplayUtils.dp2px(64f);

    private boolean compareStarAgainClick;
    private boolean showFaceStar;
    /**
     * Package-visible because BubbleEventListener, LikeClickListener and MessageClickListener call
     * it directly.
     */
    LabelPresenter faceLinkPresenter;
    private SenderFeedPresenter userPostsPresenter;
    /**
     * Performs label operations and user-home navigation. initPresenters gives it
     * faceLinkPresenter, and showOtherGetLabelsView later binds it to the viewed uid through
     * setReferInfo.
     */
    LabelOperator labelActionPresenter;
    private BubbleView bubbleView;
    private int bubbleRadius;
    private int bubbleSize;
    private FrameLayout avatarContainer;
    private SimpleDraweeView avatarView;

    ImageView scoreButton;
    ImageView scoreAnimationView;
    private TextView dynamicCountView;
    private TextView commentCountView;
    private TextView nameView;
    private TextView scoreCountView;

    /**
     * The add-label animation and its last horizontal center; BubbleEventListener.onMove keeps
     * both in step with the moving bubble.
     */
    LottieAnimationView addLabelAnimView;
    int bubbleCenterX;

    private int commentCount;
    /**
     * Labels this viewer added under their real name during this visit. notifyLabelChanges
     * summarises them, and showDeleteLabelView removes entries by label text.
     */
    private List<LabelResultListBean> addedLabels = new ArrayList<>();
    /**
     * Placeholder beans with count 0 that pad the label list to five. Their order follows the
     * default_label string array, so the array entry at index size-1 names the most recently added
     * placeholder.
     */
    private List<LabelResultListBean> defaultLabels = new ArrayList<>();
    /**
     * Bubble model list: slot 0 is the avatar bubble and slot i holds label i-1, so label
     * positions go through toBubbleIndex.
     */
    private List<BubblePoint> bubblePoints = new ArrayList<>();
    private HashSet unusedSet = new HashSet<>();
    private ViewGroup rootView;
    private GestureDetector gestureDetector;

    private CountDownLatch dataLatch = new CountDownLatch(2);
    /**
     * Set by the two result callbacks. The star dialog needs both to be true, and onResume
     * refetches whichever is still false after a cancel.
     */
    private boolean otherLabelsLoaded = false;
    private boolean starResultLoaded = false;

    /**
     * Id of the viewed user, taken from the intent. fetchOtherLabels and refreshRelationship do
     * nothing when it is empty.
     */
    String referId;
    private String remoteFaceUrl;
    private String localFaceUrl;    // 本地照片的 url.
    private FaceAttributeBean faceAttribute;    // 人脸属性.
    private StarCompareDialog starDialog;
    /**
     * True between onPause and onResume; showStarDialog refuses to open a dialog while it is set.
     */
    private boolean isStopped;
    /**
     * Records that onPause cancelled presenter work, so onResume knows to reissue the initial
     * fetches.
     */
    private boolean requestsCancelled;
    /**
     * The viewed user's profile, labels and relationship flags. It stays null until
     * showOtherGetLabelsView, and most handlers return early while it is null.
     */
    FaceLinkOtherLabelBean otherLabelBean;
    private FaceSearchStarBean faceSearchStar;
    /**
     * IM id of the viewed user; -1 means unknown until MessageClickListener stores a looked-up id.
     */
    long imUserId = -1L;

    private LinearLayout commentLayout;
    private SimpleDraweeView rightActionView;

    /**
     * Read from the intent, default true. It chooses between the bottom action bar and the
     * all-labels title, and decides whether posts are loaded. It also sets the exit result:
     * CANCELED when true, OK when false.
     */
    private boolean showBottomBar;
    private LinearLayout bottomLayout;
    private TextView allLabelView;
    private String referScene;

    /**
     * Tap handler for the face-detection icon, attached to every FeedMediaData built in
     * FeedPostsCallback. The first tap on an item runs detection.
     */
    private GridUserMainAdapter.DetectIconClickListener detectClickListener = new GridUserMainAdapter.DetectIconClickListener() {

        @Override
        public void onClick(MediaData data) {
            if (mediaPagerContainer.hasDetected(data)) {
                // 如果已经检测，重新反转状态并显示
                mediaPagerContainer.reverseFaceViewShowState(data);
            } else {
                mediaPagerContainer.detectFace(data);
            }
        }
    };

    /**
     * Media items of all posts loaded so far, in load order; one post can contribute several
     * items. The preview strip, the pager and updateFeedPreviewVisibility all read this list.
     */
    private List<FeedMediaData> feedMediaList = new ArrayList<>();
    /**
     * Set once paging ends, either after an empty page or for a non-friend profile. It removes the
     * trailing loading cell and stops scroll-triggered loads.
     */
    private boolean feedLoadFinished;
    // 小于这个数个动态时候将不显示动态列表
    private int minFeedCount = 1;
    // 记录是否有动态展示
    private boolean hasFeedPreview;
    private View feedPreviewContainer;
    private RecyclerView feedPreviewRecycler;
    private LinearLayoutManager feedLayoutManager;
    private FeedPreviewAdapter feedPreviewAdapter;
    private FeedMediaPagerContainer mediaPagerContainer;
    /**
     * True while the full-screen pager is open, so back closes it and the lifecycle calls are
     * forwarded to it.
     */
    private boolean mediaDetailShowing;
    /**
     * Whether the pager went through SETTLING since the last drag began; see the page-state
     * listener in initMediaPager.
     */
    private boolean pageSettled;

    /**
     * The order of calls matters. initView reads the intent extras that the fetches need and
     * builds the pager before any feed callback can arrive. initPresenters must run before
     * fetchOtherLabels and fetchStarInfo, which return early without a presenter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_link_register);
        setBlackStatusBar();
        initView();
        initAvatarViews();
        initPresenters();
        initGestureDetector();
        fetchOtherLabels();
        fetchStarInfo();
        userPostsPresenter = new SenderFeedPresenter(new FeedPostsCallback());
        // Registers the four @Subscribe handlers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the presenters and configures the bubble view. The bubble radius and size are 45dp
     * and 40dp in pixels, and every bubble built later uses them.
     */
    private void initPresenters() {
        bubbleRadius = DensityUtil.dip2px(this, 45f);
        bubbleSize = DensityUtil.dip2px(this, 40f);
        faceLinkPresenter = new LabelPresenter(this);
        labelActionPresenter = new LabelOperator(this, faceLinkPresenter);
        // When LabelOperator reports an operated label, its bubble grows to the full radius and is
        // marked linked. The bounds check leaves slot 0 (the avatar) and any out-of-range index
        // alone. For label index 2, the bubble at slot 3 changes, provided at least four bubbles
        // exist.
        labelActionPresenter.setListener(operateLabelIndex -> {
            if (toBubbleIndex(operateLabelIndex) > 0 && toBubbleIndex(operateLabelIndex) < bubblePoints.size()) {
                BubblePoint bubblePoint = bubblePoints.get(toBubbleIndex(operateLabelIndex));
                bubblePoint.setRadius(bubbleRadius);
                bubblePoint.setLink(true);
            }
        });
        bubbleView = findViewById(R.id.register_bubble_view);
        BubbleForces forces = new BubbleForces(1.2d, 0.4d, 1.2d, 0.5d, 0.5d, 1.2d, 0.6d);
        bubbleView.setBubbleCoefficient(forces);
        bubbleView.setIsLabelSelf(false, false);
        // All bubble gestures go to BubbleEventListener, which calls back into this activity.
        bubbleView.setListener(new BubbleEventListener(this));
    }

    private void initAvatarViews() {
        avatarContainer = findViewById(R.id.fl_register_avatar_container);
        dynamicCountView = findViewById(R.id.tv_register_dynamic_count);
    }

    /**
     * Sets up the horizontal thumbnail strip with its spacing decoration and adapter, and requests
     * more posts when the strip is scrolled to its end.
     */
    private void initFeedPreview() {
        feedPreviewContainer = findViewById(R.id.flmp_feed_preview_container);
        feedPreviewRecycler = findViewById(R.id.flmp_feed_preview);
        feedLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        feedPreviewRecycler.setLayoutManager(feedLayoutManager);
        feedPreviewRecycler.addItemDecoration(new GridEdgeSpacingDecoration(
                0,
                DisplayUtils.dp2px(2.5f),
                0,
                DisplayUtils.dp2px(2.5f)));
        feedPreviewAdapter = new FeedPreviewAdapter();
        feedPreviewRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While feedLoadFinished is false the last position is the loading cell, so
                // scrolling it into view asks for the next page.
                if (!feedLoadFinished &&
                        feedLayoutManager.findLastVisibleItemPosition() == feedPreviewAdapter.getItemCount() - 1) {
                    loadMoreFeeds();
                }
            }
        });
        feedPreviewRecycler.setAdapter(feedPreviewAdapter);
    }

    /**
     * Detects downward swipes on the root view; the dialog opens only after both the labels and
     * the star result have loaded.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(getApplicationContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE) {
                    if (otherLabelsLoaded && starResultLoaded) {
                        AnalyticsTracker.onEvent(getBaseContext(), "facescan_star_dropdown", null);
                        AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "star_history");
                        showStarDialog(true);
                    }
                }
                // Every fling is reported as handled, whether or not it was long enough.
                return true;
            }
        });
    }

    /**
     * Inflates the full-screen media pager into rootView, where it stays until onDestroy;
     * showMediaDetailView and hideMediaDetailView open and close it. Load-more stays enabled until
     * onFeedLoadFinished turns it off, and its callback shares loadMoreFeeds with the thumbnail
     * strip.
     */
    private void initMediaPager() {
        mediaPagerContainer = (FeedMediaPagerContainer) View.inflate(RBApplication.getInstance(), R.layout.feed_media_pager, null);
        mediaPagerContainer.setMediaActionCallback(new FeedMediaPagerContainer.MediaActionCallback() {
            @Override
            public boolean isLoadMoreFinished() {
                return false;
            }

            @Override
            public void onPageSelected(int index, int pageState, long data) {

            }

            @Override
            public void onLoadMore() {
                loadMoreFeeds();
            }

            @Override
            public void onClose(float scale) {
                hideMediaDetailView(scale);
            }

            @Override
            public void onClosed() {

            }

            @Override
            public View getViewFor(int index, long data) {
                return null;
            }
        });
        mediaPagerContainer.setEnableLoadMore(true);
        mediaPagerContainer.setShowMoreActions(false);
        mediaPagerContainer.setHideAoiIfNotFriend(true);
        mediaPagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            // A drag that reaches IDLE without a SETTLING phase in between shows the add-friend
            // hint to a non-friend. Setting pageSettled to true afterwards makes sure only the
            // next drag can trigger it again.
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        pageSettled = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        pageSettled = true;
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (!pageSettled && otherLabelBean != null) {
                            if (!otherLabelBean.isFriend()) {
                                ToastUtils.show(FaceLinkRegisterActivity.this, R.string.face_link_add_friend_hint, Toast.LENGTH_SHORT);
                            }
                        }
                        pageSettled = true;
                        break;
                }
            }
        });
        rootView.addView(mediaPagerContainer);
    }

    /**
     * Reads all intent extras before finding views and wiring handlers, because the handlers and
     * the later fetches depend on them. It also builds the feed strip and the media pager.
     */
    private void initView() {
        showBottomBar = getIntent().getBooleanExtra("extra_face_page_show_bottom", true);
        referId = getIntent().getStringExtra("extra_add_label_refer_id");
        remoteFaceUrl = getIntent().getStringExtra("extra_remote_face_url");
        localFaceUrl = getIntent().getStringExtra("extra_face_link_local_url");
        faceAttribute = (FaceAttributeBean) getIntent().getSerializableExtra("extra_face_link_attribute");
        compareStarAgainClick = getIntent().getBooleanExtra("extra_compare_star_again_click", false);
        showFaceStar = getIntent().getBooleanExtra("extra_face_link_show_star", false);
        referScene = getIntent().getStringExtra("extra_face_link_refer_scene");
        addLabelAnimView = findViewById(R.id.register_bubble_add_label);

        ImageView backImageView = findViewById(R.id.iv_register_back);
        // Back arrow: reports added labels, then finishes with CANCELED when the bottom bar is
        // shown and OK otherwise, the same rule that onBackPressed and the confirm button use.
        backImageView.setOnClickListener(v -> {
            AnalyticsTracker.onEvent(getBaseContext(), "Facescan_back", null);
            notifyLabelChanges();
            if (showBottomBar) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                setResult(Activity.RESULT_OK);
            }
            finish();
        });

        rootView = findViewById(R.id.ll_register_root_view);
        // Root touches feed the gesture detector through onTouch. Making the view clickable keeps
        // the rest of a gesture coming after the down event, which a fling needs.
        rootView.setOnTouchListener(this);
        rootView.setClickable(true);

        scoreCountView = findViewById(R.id.tv_register_score_count);
        scoreButton = findViewById(R.id.iv_register_score);
        scoreButton.setOnClickListener(scoreClickListener);
        scoreAnimationView = findViewById(R.id.iv_register_score_animation);

        commentCountView = findViewById(R.id.tv_register_comment_count);
        rightActionView = findViewById(R.id.iv_register_right_action);
        commentLayout = findViewById(R.id.ll_register_comment_layout);
        commentLayout.setOnClickListener(commentClickListener);

        nameView = findViewById(R.id.tv_r_name);
        avatarView = findViewById(R.id.drawee_register_avatar);
        avatarView.setOnClickListener(v -> labelActionPresenter.jumpToUserHome(false));

        bottomLayout = findViewById(R.id.ll_register_face_bottom_layout);

        initFeedPreview();
        initMediaPager();

        // Confirm button: unlike the back paths, it also posts SelectItemState(0) before
        // finishing.
        findViewById(R.id.tv_register_confirm).setOnClickListener(v -> {
            AnalyticsTracker.onEvent(getBaseContext(), "Facescan_finish", null);
            if (addedLabels != null && addedLabels.size() > 0) {
                notifyLabelChanges();
            }
            EventBus.getDefault().post(new SelectItemState(0));
            if (showBottomBar) {
                setResult(Activity.RESULT_CANCELED);
            } else {
                setResult(Activity.RESULT_OK);
            }
            finish();
        });

        allLabelView = findViewById(R.id.tv_register_name);

        // Without the bottom bar, the bottom layout is only made INVISIBLE, so it still takes up
        // its space.
        if (showBottomBar) {
            allLabelView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            allLabelView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the user's labels, passing the beauty value from the face attribute, or 60 when no
     * attribute was passed.
     */
    private void fetchOtherLabels() {
        if (faceLinkPresenter == null) return;
        if (TextUtils.isEmpty(referId)) return;
        int beauty = 60;
        if (faceAttribute != null) {
            beauty = faceAttribute.getBeauty();
        }
        faceLinkPresenter.getOtherLabels("u", referId, beauty);
    }

    /**
     * Requests the star search with both face urls; unlike fetchOtherLabels, it runs even when
     * referId is empty.
     */
    private void fetchStarInfo() {
        if (faceLinkPresenter == null) return;
        LogUtils.e(TAG, "fetchStarInfo url = " + remoteFaceUrl);
        faceLinkPresenter.searchStarResultInfo("u", referId, remoteFaceUrl, localFaceUrl);
    }

    /**
     * Both listeners are field initialisers, so they exist before initView attaches them in
     * onCreate.
     */
    private View.OnClickListener scoreClickListener = new LikeClickListener(this);

    private View.OnClickListener commentClickListener = new MessageClickListener(this);

    /**
     * Wraps a position into the pastel palette; for a palette of length n, index n maps back to
     * colour 0.
     */
    private int getBubbleColorIndex(int index) {
        return index % BubbleColors.pastelColorsAlt.length;
    }

    /**
     * Runs after each rebuild. It resets bubbleCenterX so the next onMove repositions the view,
     * and does not start the animation again while it is already running.
     */
    private void playAddLabelAnimation() {
        bubbleCenterX = bubbleView.getWidth() / 2;
        addLabelAnimView.setImageAssetsFolder("images");
        addLabelAnimView.setAnimation("add_label_anim.json");
        if (!addLabelAnimView.isAnimating()) {
            addLabelAnimView.setProgress(1);
            addLabelAnimView.playAnimation();
        }
    }

    /**
     * Pages posts only for friends; others get the add-friend hint instead, and nothing happens
     * before the labels have loaded.
     */
    private void loadMoreFeeds() {
        if (otherLabelBean == null) return;
        if (otherLabelBean.isFriend()) {
            userPostsPresenter.loadMoreUserPosts();
        } else {
            ToastUtils.show(this, R.string.face_link_add_friend_hint, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Puts a newly added label on screen. While placeholders remain, it takes the newest one,
     * finds its empty bubble (or falls back to the last bubble), swaps in the new label through
     * addAndRemoveBubble and drops that placeholder. Without placeholders, it appends a bubble
     * after the existing labels, stamped with the current user as first sender and with the
     * disclose flag.
     */
    private void addLabelBubble(LabelResultListBean bean, boolean disclose) {
        String[] defaultLabelsString = getResources().getStringArray(R.array.default_label);
        int index = 1;
        if (defaultLabels.size() > 0) {
            // defaultLabels was filled in array order, so the entry at size-1 names the newest
            // placeholder; with three placeholders, default_label[2] is matched.
            String label = defaultLabelsString[defaultLabels.size() - 1];
            LabelResultListBean selectBean = null;
            for (LabelResultListBean labelBean : defaultLabels) {
                if (label.equals(labelBean.getLabel())) {
                    selectBean = labelBean;
                    break;
                }
            }
            // If no placeholder carries that name, nothing is drawn.
            if (selectBean == null) return;
            if (bubblePoints != null) {
                // 没有匹配的空标签气泡时使用最后一个气泡
                index = Math.max(bubblePoints.size() - 1, 0);
                // Looks for a bubble with the placeholder's name and count 0. The fallback is the
                // last slot, or 0 when the list is empty.
                for (int i = 0; i < bubblePoints.size(); i++) {
                    if (label.equals(bubblePoints.get(i).getLabel()) && bubblePoints.get(i).getCount() == 0) {
                        index = i;
                        break;
                    }
                }
                // Guards the empty list, where the fallback slot 0 has no bubble.
                if (index >= bubblePoints.size()) return;
                BubbleFactory.addAndRemoveBubble(bubbleView, bean, index, bubbleSize,
                        bubbleRadius, getBubbleColorIndex(index - 1), bubblePoints.get(index), selectBean, false);
                defaultLabels.remove(selectBean);
            }
        } else {
            if (otherLabelBean != null && otherLabelBean.getLabelResultList() != null) {
                // The new label goes right after the existing ones; with 4 labels it takes bubble
                // slot 5.
                index = toBubbleIndex(otherLabelBean.getLabelResultList().size());
            }
            bean.setFirstUid(UserManager.getInstance().getLongUid());
            bean.setFirstUserName(UserManager.getInstance().getUserName());
            bean.setDisClose(disclose);
            BubbleFactory.addBubblePointToList(bubbleView, bean, index, bubbleSize,
                    bubbleRadius, getBubbleColorIndex(index - 1));
        }
    }

    /**
     * Rebuilds the bubble model from otherLabelBean: slot 0 is the centred avatar, then one bubble
     * per label in list order, placeholders included. It reads the view's width and height, which
     * is why fillDefaultLabels posts it to the view. The add-label button is drawn only for
     * non-friends.
     */
    private void rebuildBubbles() {
        bubblePoints.clear();
        if (otherLabelBean.isFriend()) {
            bubbleView.setDrawableAddButton(false);
        } else {
            bubbleView.setDrawableAddButton(true);
        }
        List<LabelResultListBean> labels = otherLabelBean.getLabelResultList();
        for (int i = 0; i < labels.size() + 1; i++) {
            if (i == 0) {
                bubblePoints.add(BubbleFactory.createAvatarBubblePoint(bubbleView.getWidth() / 2.0f, bubbleView.getHeight() / 2.0f,
                        bubbleRadius, bubbleSize, bubbleRadius, i, "#28fa9b", "", "#ffffff", true, "",
                        0, false, false));
            } else {
                LabelResultListBean labelBean = labels.get(i - 1);
                int systemWidth = bubbleView.getWidth();
                int height = bubbleView.getHeight();
                int colorIndex = getBubbleColorIndex(i - 1);
                // Official labels are never operable; any other label is operable when
                // LabelOperator finds the viewer in its sender list.
                boolean canOperate = labelBean.isOfficialLabel() ? false : labelActionPresenter.isInSenderList(labelBean);
                // A label with count 0 and no avatar, such as a placeholder, gets the plain
                // other-label bubble. Every other label gets a coloured self-label bubble, with
                // the colour chosen by its position.
                if (labelBean.getCount() == 0 && TextUtils.isEmpty(labelBean.getAvatar())) {
                    bubblePoints.add(BubbleFactory.createOtherLabelBubblePoint(i, labelBean.getLabel(),
                            labelBean.getAvatar(), bubbleRadius, bubbleSize, labelBean.getCount(), 0,
                            systemWidth, height, canOperate, false));
                } else {
                    bubblePoints.add(BubbleFactory.createSelfLabelBubblePoint(i, labelBean.getLabel(),
                            labelBean.getAvatar(), bubbleRadius, bubbleSize, labelBean.getCount(), colorIndex, systemWidth,
                            height, canOperate, false, labelBean.isOfficialLabel()));
                }
            }
        }
        bubbleView.setHasAvatar(false);
        bubbleView.initBubbleView(otherLabelBean.getUid(), labels, bubblePoints);
        playAddLabelAnimation();
    }

    /**
     * Handles a deleted label that has no senders left. If fewer than five labels still have
     * senders, the bubble becomes the next placeholder named from default_label; otherwise the
     * bubble is removed outright. For example, with two placeholders already in use and three
     * counted labels, default_label[2] becomes the new placeholder in the deleted label's slot.
     */
    private void updateLabelBubble(int labelCount, LabelResultListBean deleteBadgeBean, int operateLabelIndex) {
        String[] defaultLabelsString = getResources().getStringArray(R.array.default_label);
        String label;
        if (otherLabelBean == null || otherLabelBean.getLabelResultList() == null) return;
        int bubbleIndex = toBubbleIndex(operateLabelIndex);
        if (labelCount < 5) {
            int labelIndex = defaultLabels.size();
            LabelResultListBean emptyBean = new LabelResultListBean();
            // The next unused array entry, so the array needs at least as many entries as there
            // can be placeholders.
            label = defaultLabelsString[labelIndex];
            emptyBean.setLabel(label);
            emptyBean.setCount(0);
            // The placeholder is recorded before the bounds check, so addLabelBubble can later
            // find it by name and replace it.
            defaultLabels.add(emptyBean);
            if (bubbleIndex >= bubblePoints.size()) return;
            BubbleFactory.addAndRemoveBubble(bubbleView, emptyBean, bubbleIndex, bubbleSize,
                    bubbleRadius, getBubbleColorIndex(bubbleIndex - 1), bubblePoints.get(bubbleIndex),
                    deleteBadgeBean, true);
        } else {
            if (toBubbleIndex(operateLabelIndex) >= bubblePoints.size()) return;
            bubbleView.removeBubblePoint(bubblePoints.get(bubbleIndex));
        }
    }

    /**
     * Asks for the current friend and follow state; showRelationshipView receives the answer. It
     * runs on every resume and after friend events.
     */
    private void refreshRelationship() {
        if (faceLinkPresenter == null) return;
        if (TextUtils.isEmpty(referId)) return;
        faceLinkPresenter.getUserRelationshipAction(referId);
    }

    /**
     * Pads the label list to five with placeholder beans named from default_label in array order,
     * appending each to both defaultLabels and otherLabelBean's list. With two real labels,
     * entries 0, 1 and 2 are added; lists of five or more are left as they are.
     */
    private void fillDefaultLabels(int otherLabelLength) {
        String[] defaultLabelsString = getResources().getStringArray(R.array.default_label);
        if (otherLabelBean != null && otherLabelBean.getLabelResultList() != null) {
            if (otherLabelLength < 5) {
                int emptyBubbleCount = 5 - otherLabelLength;
                for (int i = 0; i < emptyBubbleCount; i++) {
                    LabelResultListBean emptyBean = new LabelResultListBean();
                    String label = defaultLabelsString[i];
                    emptyBean.setLabel(label);
                    emptyBean.setCount(0);
                    defaultLabels.add(emptyBean);
                    otherLabelBean.getLabelResultList().add(emptyBean);
                }
            }
            if (bubbleView != null) {
                // rebuildBubbles sizes bubbles from the view's width and height, so it runs
                // through the view's message queue rather than inline.
                bubbleView.post(() -> rebuildBubbles());
            }
        }
        // The header is refreshed even when the label list is null.
        refreshHeaderInfo();
    }

    /**
     * Stops paging everywhere: the loading cell disappears from the strip and the pager stops
     * asking for more.
     */
    private void onFeedLoadFinished() {
        feedLoadFinished = true;
        mediaPagerContainer.setEnableLoadMore(false);
        feedPreviewAdapter.notifyDataSetChanged();
        mediaPagerContainer.notifyDataSetChanged(null, false);
    }

    /**
     * Fills the header from otherLabelBean: the like count (or the no-likes text), the name, the
     * avatar, the like button's activated state, the dynamic avatars, the post count and the
     * action buttons. It then points the posts presenter at this user.
     */
    private void refreshHeaderInfo() {
        if (otherLabelBean == null) return;
        if (otherLabelBean.getScoreCount() > 0) {
            scoreCountView.setText(String.format(getString(R.string.label_like_count_text), otherLabelBean.getScoreCount()));
        } else {
            scoreCountView.setText(getString(R.string.mystery_no_man_like_text));
        }
        commentCount = otherLabelBean.getCommentCount();
        nameView.setText(otherLabelBean.getUserName());
        allLabelView.setText(String.format(getResources().getString(R.string.all_label), otherLabelBean.getUserName()));
        avatarView.setImageURI(otherLabelBean.getUserAvatar());
        if (otherLabelBean.isSendScoreToday()) {
            scoreButton.setActivated(true);
        } else {
            scoreButton.setActivated(false);
        }
        if (otherLabelBean.getDynamicList() != null && otherLabelBean.getDynamicList().size() > 0) {
            NewMessageAvatarHelper.setNewMessageAvatar(avatarContainer, otherLabelBean.getDynamicList());
        }
        if (otherLabelBean.getPostDynamicCount() > 0) {
            dynamicCountView.setText(String.format(getString(R.string.face_link_dynamic_count_text),
                    otherLabelBean.getPostDynamicCount()));
        } else {
            dynamicCountView.setText(getString(R.string.face_link_no_dynamic_text));
        }

        updateActionButtons();
        userPostsPresenter.setUserID(otherLabelBean.getUid());
        // 加载 UGC 动态
        if (showBottomBar) {
            userPostsPresenter.refreshUserPosts(null);
        }
    }

    /**
     * Handles five outcomes: a label added from the add-label screen, an add refused with a
     * message, a comment count, and two star outcomes that dismiss the dialog, post
     * SelectItemState 0 or 2 and close this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_LABEL && resultCode == Activity.RESULT_OK) {
            String label = data.getStringExtra("extra_add_label_result");
            if (TextUtils.isEmpty(label)) return;
            // Defaults to a real-name label when the extra is absent.
            boolean realName = data.getBooleanExtra("extra_add_label_result_identity", true);
            LabelResultListBean labelResultBean = new LabelResultListBean();
            // The new label is built locally with count 1 and the viewer as its only sender, then
            // sent with position 0 and the refresh flag set; showAddLabelView handles the outcome.
            labelResultBean.setCount(1);
            labelResultBean.setLabel(label);
            labelResultBean.setSended(true);
            List<Long> senderIdList = new ArrayList<>();
            senderIdList.add(UserManager.getInstance().getLongUid());
            labelResultBean.setSenderIdList(senderIdList);
            if (faceLinkPresenter != null) {
                faceLinkPresenter.addLabel(0, "u", String.valueOf(otherLabelBean.getUid()),
                        labelResultBean, true, realName);
            }
            AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "add_tag");
        } else if (requestCode == REQUEST_ADD_COMMENT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                commentCount = data.getIntExtra("extra_add_label_result", 0);
                AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "add_comment");
            }
        } else if (requestCode == REQUEST_ADD_LABEL && resultCode == Activity.RESULT_CANCELED) {
            // A cancelled add-label result may carry a message in the same extra, which is shown
            // as a toast.
            if (data == null) return;
            String warmTip = data.getStringExtra("extra_add_label_result");
            if (!TextUtils.isEmpty(warmTip)) {
                ToastUtils.show(this, warmTip, Toast.LENGTH_SHORT);
            }
            AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "add_tag");
        } else if (requestCode == REQUEST_STAR_FINISH && resultCode == Activity.RESULT_OK) {
            if (starDialog != null) {
                starDialog.dismiss();
            }
            EventBus.getDefault().post(new SelectItemState(0));
            finish();
        } else if (requestCode == REQUEST_STAR_FINISH + 1 && resultCode == Activity.RESULT_OK) {
            if (starDialog != null) {
                starDialog.dismiss();
            }
            EventBus.getDefault().post(new SelectItemState(2));
            finish();
        }
    }

    /**
     * Closes the pager with an animation that starts from the given scale; back passes 1.0.
     */
    public void hideMediaDetailView(float percent) {
        mediaDetailShowing = false;
        mediaPagerContainer.animateHideThenExecute(percent, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowCompareDialogEvent(ShowCompareDialogEvent event) {
        showStarDialog(true);
    }

    /**
     * Finishes with OK and an intent whose extra_compare_star_again_click flag is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFaceLinkAgainEvent(FaceLinkAgainEvent event) {
        Intent intent = new Intent();
        intent.putExtra("extra_compare_star_again_click", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Both friendship events only refresh the relationship. showAddFriendOperateView posts
     * FriendAddedState itself, so a successful request also triggers a refresh here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendOperationEvent(FriendAddedState event) {
        refreshRelationship();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFriendshipEvent(UpdateFriendshipEvent event) {
        refreshRelationship();
    }

    /**
     * Accepts the viewed user's incoming request using their IM id. Success flips the local friend
     * flag and redraws the buttons without asking the server again.
     */
    final void acceptFriend(long imUserId) {
        SocialActions.receiveFriend(Long.parseLong(otherLabelBean.getUid()), otherLabelBean.getUserName(),
                (userId, succeed, msg, fromContact) -> {
                    if (succeed) {
                        otherLabelBean.setFriend(true);
                        updateActionButtons();
                    } else {
                        ToastUtils.show(FaceLinkRegisterActivity.this, R.string.add_friend_fail, Toast.LENGTH_SHORT);
                    }
                }, imUserId);
    }

    /**
     * Chooses the right-hand action by priority: friend, then incoming request, then outgoing
     * request, then no relation. Only the friend and no-relation states set the white colour
     * filter.
     */
    final void updateActionButtons() {
        if (otherLabelBean.isFriend()) {
            commentCountView.setText(R.string.user_home_talk);
            rightActionView.setImageResource(R.drawable.icon_main_bar_msg_unchoice);
            rightActionView.setColorFilter(0xffffffff);
        } else if (otherLabelBean.isReceiveFriend()) {
            commentCountView.setText(R.string.accept);
            rightActionView.setImageResource(R.drawable.ico_accept_friend);
        } else if (otherLabelBean.isRequestFriend()) {
            commentCountView.setText(R.string.add_friend_wait_accept);
            rightActionView.setImageResource(R.drawable.ico_wait_accept);
        } else {
            commentCountView.setText(R.string.face_link_add_friend);
            rightActionView.setImageResource(R.drawable.icon_facelink_add_friend);
            rightActionView.setColorFilter(0xffffffff);
        }
    }

    /**
     * Shows StarCompareDialog with the face url, the target uid, the name and the star result,
     * which may still be null when forced. Automatic calls pass again=false and show only when the
     * intent's show-star flag is set. Gestures, BubbleEventListener and ShowCompareDialogEvent
     * pass true.
     */
    final void showStarDialog(boolean again) {
        LogUtils.e("showOtherStarDialog", "OtherLabelBean = " + otherLabelBean + " isStop = " + isStopped
                + " forceShow = " + again + " showFaceStar = " + showFaceStar + " faceUrl = " + remoteFaceUrl);
        if (TextUtils.isEmpty(remoteFaceUrl) || otherLabelBean == null || isStopped) return;
        if (again || showFaceStar) {
            starDialog = new StarCompareDialog();
            Bundle bundle = new Bundle();
            bundle.putString("extra_remote_face_url", remoteFaceUrl);
            bundle.putBoolean("extra_face_link_star_is_at_user", true);
            bundle.putString("extra_add_label_refer_id", otherLabelBean.getUid());
            bundle.putString("extra_face_link_username", otherLabelBean.getUserName());
            bundle.putSerializable("extra_face_link_star_result", faceSearchStar);
            starDialog.setArguments(bundle);
            starDialog.show(getSupportFragmentManager(), "dialog");

            AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "star_show");
        }
    }

    /**
     * Clears isStopped, reissues only the fetches that were still pending when onPause cancelled
     * them, and refreshes the relationship on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;
        // Reissues the initial requests that were dropped while the screen was paused.
        if (requestsCancelled) {
            requestsCancelled = false;
            if (!otherLabelsLoaded) {
                fetchOtherLabels();
            }
            if (!starResultLoaded) {
                fetchStarInfo();
            }
        }
        refreshRelationship();
        if (mediaDetailShowing) {
            mediaPagerContainer.onResume();
        }
        AnalyticsTracker.updatePageName(this, "Page_LANFaceProfileOther");
    }

    /**
     * Marks the screen stopped and cancels presenter work; requestsCancelled lets onResume refetch
     * any answer that never arrived.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isStopped = true;
        if (faceLinkPresenter != null) {
            faceLinkPresenter.cancel();
            requestsCancelled = true;
        }
        if (mediaDetailShowing) {
            mediaPagerContainer.onPause();
        }
    }

    /**
     * Releases the bubble view, the event-bus registration, the share API and the pager before the
     * base class tears down.
     */
    @Override
    protected void onDestroy() {
        bubbleView.setExitFlag(false);
        EventBus.getDefault().unregister(this);
        UMShareAPI.get(this).release();
        mediaPagerContainer.onDestroy();
        super.onDestroy();
    }

    /**
     * While the pager is open, back only closes it; otherwise the same label report and result
     * code as the back arrow apply.
     */
    @Override
    public void onBackPressed() {
        if (mediaDetailShowing) {
            hideMediaDetailView(1.0f);
            return;
        }
        notifyLabelChanges();
        if (showBottomBar) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK);
        }
        super.onBackPressed();
        finish();
    }


    /**
     * Receives post pages from SenderFeedPresenter and flattens each post into media items
     * appended to feedMediaList. The refresh result uses GIF covers and later pages do not; only
     * later pages also refresh the pager.
     */
    private class FeedPostsCallback extends EmptyUserHomeView {
        @Override
        public void refreshUserPosts(boolean hasNewData, List<FeedPostBean> posts, boolean isTop, String msg) {
            // A refresh appends rather than replaces, so media already in the list stay.
            if (posts != null && !posts.isEmpty()) {
                for (FeedPostBean post : posts) {
                    List<FeedMediaData> mediaList = new FeedMediaBuilder(post)
                            .setDetectIconClickListener(detectClickListener)
                            .useGifCover(true)
                            .build();
                    feedMediaList.addAll(mediaList);
                }
            }
            updateFeedPreviewVisibility();
            feedPreviewAdapter.notifyDataSetChanged();
        }

        @Override
        public void addUserPosts(List<FeedPostBean> posts, String msg) {
            // An empty or null page ends paging.
            if (posts == null || posts.size() == 0) {
                onFeedLoadFinished();
                return;
            }

            for (FeedPostBean post : posts) {
                List<FeedMediaData> mediaList = new FeedMediaBuilder(post)
                        .setDetectIconClickListener(detectClickListener)
                        .build();
                feedMediaList.addAll(mediaList);
            }

            updateFeedPreviewVisibility();
            feedPreviewAdapter.notifyDataSetChanged();
            mediaPagerContainer.notifyDataSetChanged(null, false);
        }
    }

    /**
     * Stores the loaded profile and shows the star dialog if the star result came first. It then
     * binds LabelOperator to the uid, pads and rebuilds the bubbles, and stops post paging for
     * non-friends.
     */
    @Override
    public void showOtherGetLabelsView(FaceLinkOtherLabelBean otherLabel) {
        // A null result or a finishing screen leaves otherLabelsLoaded false, so onResume may
        // fetch again.
        if (isFinishing() || otherLabel == null) return;
        otherLabelsLoaded = true;
        otherLabelBean = otherLabel;
        LogUtils.e("showOtherStarDialog", "otherLabel = " + otherLabelBean);
        // 标签和星探结果都返回后弹出星探弹框
        if (starResultLoaded && otherLabelsLoaded && faceSearchStar != null) {
            AnalyticsTracker.onEvent(getBaseContext(), "facescan_star_show", null);
            showStarDialog(false);
        }
        labelActionPresenter.setReferInfo("u", String.valueOf(otherLabelBean.getUid()));
        int otherLabelLength = 0;
        if (otherLabelBean != null && otherLabelBean.getLabelResultList() != null) {
            otherLabelLength = otherLabelBean.getLabelResultList().size();
        }
        fillDefaultLabels(otherLabelLength);
        // 非好友不加载更多动态
        if (otherLabelBean != null && !otherLabelBean.isFriend()) {
            onFeedLoadFinished();
        }
    }

    /**
     * Updates the local friend and follow flags and the buttons. The add-label button shows only
     * when the viewer is neither a friend nor a follower.
     */
    @Override
    public void showRelationshipView(boolean isFriend, boolean isFollow) {
        if (isFinishing()) {
            return;
        }
        if (otherLabelBean != null) {
            otherLabelBean.setFollow(isFollow);
            otherLabelBean.setFriend(isFriend);
            updateActionButtons();
        }
        if (isFriend || isFollow) {
            bubbleView.setDrawableAddButton(false);
        } else {
            bubbleView.setDrawableAddButton(true);
        }
    }

    /**
     * On success, marks the request pending, hides the add-label button and posts
     * FriendAddedState, which this screen's own subscriber turns into a relationship refresh; a
     * failure shows a toast.
     */
    @Override
    public void showAddFriendOperateView(boolean succeed) {
        if (isFinishing()) {
            return;
        }
        if (otherLabelBean != null) {
            if (succeed) {
                otherLabelBean.setRequestFriend(true);
                bubbleView.setDrawableAddButton(false);
                updateActionButtons();
                EventBus.getDefault().post(new FriendAddedState(Long.valueOf(otherLabelBean.getUid()), true));
                ToastUtils.show(this, "好友请求已发送", Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(this, "好友请求失败", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Stores the star result and shows the dialog if the labels came first. A null result marks
     * loading as done but never opens the dialog automatically.
     */
    @Override
    public void showSearchStarResultView(FaceSearchStarBean starResult) {
        if (isFinishing()) return;
        starResultLoaded = true;
        faceSearchStar = starResult;
        LogUtils.e("showOtherStarDialog", "start otherLabel = " + otherLabelBean);
        if (starResultLoaded && otherLabelsLoaded && faceSearchStar != null) {
            AnalyticsTracker.onEvent(getBaseContext(), "facescan_star_show", null);
            showStarDialog(false);
        }
    }

    /**
     * Reflects the like sent by LikeClickListener. On success, the count shown is the loaded count
     * plus one, without changing the stored count; the button is re-enabled on both outcomes.
     */
    @Override
    public void showSendScoreOperateView(boolean succeed) {
        if (isFinishing()) {
            return;
        }
        if (otherLabelBean == null) return;
        if (succeed) {
            scoreButton.setEnabled(true);
            scoreButton.setActivated(true);
            scoreCountView.setText(String.format(getString(R.string.label_like_count_text), otherLabelBean.getScoreCount() + 1));
            otherLabelBean.setSendScoreToday(true);
            updateActionButtons();
        } else {
            ToastUtils.show(this, "点赞失败", Toast.LENGTH_SHORT);
            scoreButton.setEnabled(true);
            scoreButton.setImageResource(R.drawable.like_operation_selector);
            scoreButton.setActivated(false);
        }
    }

    @Override
    public void showAddFaceOperateView(String faceId, boolean succeed) {

    }

    @Override
    public void showUpdateFaceIdResult(boolean success) {

    }

    @Override
    public void showDeleteOneLabelsView(boolean succeed, LabelResultListBean operateLabel, int operateLabelIndex) {

    }

    /**
     * After a successful delete, drops the first added label with the same text and counts the
     * labels that still have text and a count above 0. If the deleted label is in the list, its
     * bubble is replaced or removed.
     */
    @Override
    public void showDeleteLabelView(boolean succeed, LabelResultListBean operateLabel, int operateLabelIndex) {
        if (succeed && !isFinishing()) {
            for (LabelResultListBean labelBean : addedLabels) {
                if (labelBean.getLabel().equals(operateLabel.getLabel())) {
                    addedLabels.remove(labelBean);
                    break;
                }
            }
            int labelCount = 0;
            boolean needRemove = false;
            for (LabelResultListBean labelListBean : otherLabelBean.getLabelResultList()) {
                if (!TextUtils.isEmpty(labelListBean.getLabel()) && labelListBean.getCount() > 0) {
                    labelCount++;
                }
                // needRemove is based on operateLabel's own count, so it is true only when the
                // deleted label has no senders left.
                if (labelListBean.getLabel().equals(operateLabel.getLabel()) && operateLabel.getCount() == 0) {
                    needRemove = true;
                }
            }
            if (needRemove) {
                updateLabelBubble(labelCount, operateLabel, operateLabelIndex);
            }
        }
    }

    /**
     * Ignored unless the add succeeded. isNeedRefresh decides whether a bubble is drawn; realName
     * is passed on as the disclose flag and decides whether the label counts toward
     * notifyLabelChanges.
     */
    @Override
    public void showAddLabelView(boolean succeed, AddLabelBean resultBean, LabelResultListBean addLabel, int position, boolean isNeedRefresh, boolean realName) {
        if (!succeed || isFinishing()) {
            return;
        }
        if (addLabel == null) return;
        if (isNeedRefresh) {
            addLabelBubble(addLabel, realName);
        }
        if (realName) {
            addedLabels.add(addLabel);
        }
    }

    @Override
    public void showFaceIsLighted(boolean isLighted, boolean needRefresh) {
    }

    /**
     * Result of the mask check started from BubbleEventListener.onClickAddLabel: a blocked state
     * shows a tip, and otherwise the add-label screen opens for REQUEST_ADD_LABEL.
     */
    @Override
    public void showCheckLabelBlackedView(boolean blacked) {
        if (blacked) {
            ToastUtils.show(this, getResources().getString(R.string.label_mask_off_tip_text), Toast.LENGTH_SHORT);
        } else {
            AnalyticsTracker.onEvent(getBaseContext(), "Facescan_add_impression", null);
            String id = otherLabelBean.getUid();
            // Scene defaults to recognition. Gender is mid without attributes, m when the
            // attribute equals male ignoring case, and f otherwise.
            String scene = TextUtils.isEmpty(referScene) ? "recognition" : referScene;
            String gender = faceAttribute == null ? "mid" : (faceAttribute.getGender().equalsIgnoreCase("male") ? "m" : "f");
            RBActivityLauncherUtils.enterAddLabelActivityForResult(this, REQUEST_ADD_LABEL, id, "u", false, scene, gender, null);
        }
    }

    /**
     * Returns the detector's verdict; clicking is enabled on the root in initView so that later
     * events still arrive when this returns false.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * Acts only when visibility must change. With minFeedCount 1, the strip fades in over 1000 ms
     * when the first media item arrives, and fades out and becomes INVISIBLE if the list is empty
     * again.
     */
    private void updateFeedPreviewVisibility() {
        boolean needShow = feedMediaList.size() >= minFeedCount;
        if (needShow != hasFeedPreview) {
            if (needShow) {
                hasFeedPreview = true;
                feedPreviewContainer.setAlpha(0);
                feedPreviewContainer.setVisibility(View.VISIBLE);
                feedPreviewContainer.animate()
                        .setDuration(1000)
                        .alpha(1)
                        .start();
            } else {
                hasFeedPreview = false;
                feedPreviewContainer.animate()
                        .alpha(0)
                        .withEndAction(() -> feedPreviewContainer.setVisibility(View.INVISIBLE))
                        .start();
            }
        }
    }

    /**
     * Opens the pager on the whole feedMediaList at position, animating from the tapped
     * thumbnail's on-screen rectangle.
     */
    public void showMediaDetailView(View itemView, int position, boolean init) {
        mediaDetailShowing = true;
        int[] itemLocation = new int[2];
        itemView.getLocationOnScreen(itemLocation);

        mediaPagerContainer.show(feedMediaList, itemLocation[0], itemLocation[1],
                itemView.getWidth(), itemView.getHeight(), position, init);
    }

    /**
     * Tells the presenter whether the added labels include any disclosed ones and any undisclosed
     * ones; the scan stops once both are found. Nothing is sent when no label was added.
     */
    private void notifyLabelChanges() {
        if (addedLabels != null && addedLabels.size() > 0) {
            // 计算是否有设置公开或不公开标签
            boolean hasDisclose = false;
            boolean hasUnDisclose = false;
            for (LabelResultListBean label : addedLabels) {
                if (label.isDisClose()) {
                    if (!hasDisclose) {
                        hasDisclose = true;
                    }
                } else {
                    if (!hasUnDisclose) {
                        hasUnDisclose = true;
                    }
                }
                if (hasDisclose && hasUnDisclose) {
                    break;
                }
            }
            faceLinkPresenter.notifyLabel(referId, hasDisclose, hasUnDisclose);
        }
    }

    private int toBubbleIndex(int index) {
        //bubble point 存储时候 0 位用于存储头像，所以 标签的时候从 1 开始.
        return index + 1;
    }

    /**
     * Thumbnail adapter over feedMediaList, plus one trailing loading cell while paging is not
     * finished.
     */
    private class FeedPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(FaceLinkRegisterActivity.this).inflate(R.layout.item_feed_preview, null);
            return new FeedPreviewViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            FeedPreviewViewHolder holder = (FeedPreviewViewHolder) viewHolder;
            // The position equal to the list size is the loading cell.
            if (i == feedMediaList.size()) {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.drawee.setVisibility(View.GONE);
            } else {
                holder.loadingView.setVisibility(View.GONE);
                holder.drawee.setVisibility(View.VISIBLE);

                MediaData mediaData = feedMediaList.get(i);
                String url = "";
                // Type p uses a thumbnail of the media itself. Types g and v use their cover, with
                // the GIF thumbnail builder when the cover ends in gif.
                switch (mediaData.getType()) {
                    case "p":
                        url = OssImageUrlBuilder.getThumbnailUrl(mediaData.getMediaUrl(), THUMBNAIL_SIZE, false);
                        break;
                    case "g":
                    case "v":
                        url = mediaData.getCoverUrl();
                        if (url.endsWith("gif")) {
                            url = OssImageUrlBuilder.getGifThumbnailUrl(url, THUMBNAIL_SIZE);
                        } else {
                            url = OssImageUrlBuilder.getThumbnailUrl(url, THUMBNAIL_SIZE, false);
                        }
                        break;
                }

                // Tap-to-retry lets a failed load be retried, and autoplay runs animated covers in
                // the strip.
                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(url))
                        .setTapToRetryEnabled(true);
                controllerBuilder.setAutoPlayAnimations(true);
                holder.drawee.setController(controllerBuilder.build());
            }
        }

        @Override
        public int getItemCount() {
            // With 10 items and more to load, the strip shows 11 cells.
            return feedMediaList.size() + (feedLoadFinished ? 0 : 1);
        }
    }

    /**
     * Holds a thumbnail and the loading indicator; tapping the thumbnail opens the pager at that
     * adapter position.
     */
    private class FeedPreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SimpleDraweeView drawee;
        public View loadingView;

        FeedPreviewViewHolder(View itemView) {
            super(itemView);
            drawee = itemView.findViewById(R.id.drawee);
            loadingView = itemView.findViewById(R.id.loading_image);
            // Gives the drawee a starting controller that reuses its old one with autoplay;
            // onBindViewHolder replaces it for each item.
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setTapToRetryEnabled(true);
            controllerBuilder.setOldController(drawee.getController());
            controllerBuilder.setAutoPlayAnimations(true);
            drawee.setController(controllerBuilder.build());
            drawee.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v == drawee) {
                showMediaDetailView(v, getAdapterPosition(), true);
            }
        }
    }
}
