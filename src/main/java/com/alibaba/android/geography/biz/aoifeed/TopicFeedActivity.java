/*
 * Shows one topic's posts: a header with cover, name, counts and description, under a sliding
 * layer that holds a two-tab pager of two-column staggered grids, with latest posts on page 0 and
 * hot posts on page 1. TopicFeedPresenter fetches the header and both feeds and reports back
 * through feedCallback. feedCallback keeps latestPosts and hotPosts and fills each tab's
 * AoiFeedAdapter once that page exists. Nested scrolls from the grids move the layer's
 * translationY between a collapse threshold and an expanded offset, and that offset drives the
 * title bar's fade. Tapping a post opens the inherited post detail view, whose paging asks this
 * activity for more posts and keeps the grid scrolled in step.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.Manifest;
import android.alibaba.com.aspectj.PermissionAspect;
import android.alibaba.com.aspectj.annotation.Tagged;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.geography.biz.aoifeed.feed.TopicFeedPresenter;
import com.alibaba.android.geography.biz.aoifeed.feed.TopicFeedView;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFeedsActivity;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.biz.chat.ChattingPostBrief;
import com.alibaba.android.luffy.biz.chat.TopicShareMessageBean;
import com.alibaba.android.luffy.biz.feedadapter.AoiFeedAdapter;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.biz.home.feed.event.IgnoredUserState;
import com.alibaba.android.luffy.biz.home.feed.event.UidBlackState;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.ColorUtils;
import com.alibaba.android.luffy.tools.EventBusUtils;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.widget.NestedScrollRefreshLayout;
import com.alibaba.android.luffy.widget.NoScrollViewPager;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.view.StaggeredGridItemDecoration;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reached through the router path; the topic to show arrives as the TOPIC_ID_EXTRA string extra.
 */
@Route(path = "/rainbow/map/topicfeed")
public class TopicFeedActivity extends BaseFeedsActivity implements FeedListener, View.OnClickListener {

    /*
     * ******************************** constants ****************************************
     */

    public static final String TOPIC_ID_EXTRA = "topicId";

    /**
     * Feed types passed to the presenter and received by feedCallback; TYPE_NEW also equals page
     * index 0 of postPager. Hot-feed loads and refreshes here are requested with TYPE_SECONDARY,
     * and feedCallback treats every type other than TYPE_NEW as the hot feed.
     */
    public static final int TYPE_NEW = 0;
    public static final int TYPE_HOT = 1;

    public static final int TYPE_SECONDARY = 2;

    /**
     * Used as the log tag and as the source tag that setFeedFrom gives the current adapter.
     */
    private String logTag = "TopicFeedActivity";

    /**
     * Read in onCreate from the intent; it keys the presenter and the cached latest list.
     */
    protected String topicId;

    protected ViewGroup headerLayout;
    /**
     * Starts at 27dp and is replaced by the header's laid-out height whenever the header lays out
     * at a different size, which also triggers updateLayoutHeights.
     */
    private int headerHeightPx = DisplayUtils.dp2px(27);
    protected SimpleDraweeView headerImage;
    protected TextView topicNameText;

    protected TextView statisticsText;
    protected TextView briefText;

    protected Bundle savedInstanceState;

    /**
     * Title-bar icons recolored together by tintBackIcons; addShareButton puts the share button
     * here.
     */
    private List<ImageView> indicatorIcons = new ArrayList<>();

    private boolean immerseStatusBar;
    /**
     * Height added above the title bar in immersive mode: the display's safe-area top, or the
     * status-bar height when that is zero or less.
     */
    private int safeAreaTop;

    /**
     * Set while the title is partly faded, so that reaching offset zero again resets the flag and
     * restores the opaque style.
     */
    private boolean titleOffsetApplied = false;

    //Title items.
    protected View titleBackground;
    protected TextView titleText;

    /**
     * When false, setLayerOffset clamps the layer at layerMaxOffset and onNestedScroll leaves
     * downward pulls to the grid once the layer is there.
     */
    private boolean layerExpandable = true;
    /**
     * Translation of the layer in its expanded state, set by initLayerOffset.
     */
    private int layerMaxOffset;

    private static final int iconSizePx = DisplayUtils.dp2px(40);
    private static final int buttonSizePx = DisplayUtils.dp2px(40);

    private static final int layerTopPaddingPx = DisplayUtils.dp2px(98);
    private static final int dividerPx = DisplayUtils.dp2px(2);

    /*
     * ******************************** variables ****************************************
     */

    private TopicFeedPresenter feedLoader;

    /**
     * Topic header data from the presenter; null until onTopicHeaderCompleted, and bindTopicHeader
     * and openCamera do nothing while it is null.
     */
    private PostTopicBean topicBean;

    /*
     * ******************************** 右下角小相机 ****************************************
     */

    private View cameraButtonView;

    /*
     * ******************************** Title Bar ****************************************
     */

    private ViewGroup titleBar;
    /**
     * Extra height used by updateLayoutHeights: subtracted from the available height together with
     * the title when sizing the pager, then added back to the pager height to size the layer.
     */
    private int titleBarHeightPx = DisplayUtils.dp2px(44);

    private ImageView backIcon;
    /**
     * Title bar height from the top_bar_height dimension, before any status-bar inset is added.
     */
    private int titleBarBaseHeight;

    /**
     * Base title height plus the status-bar inset, computed in refreshTopBarHeight; zero until
     * that first runs.
     */
    private int totalTitleHeight;

    /*
     * ******************************** feed Section ****************************************
     */

    protected NoScrollViewPager postPager;

    /**
     * Each tab's adapter, recycler and layout manager are created in
     * PostPagerAdapter.setupRecyclerView, so they stay null until the pager builds that page.
     */
    AoiFeedAdapter latestFeedAdapter;
    RecyclerView latestRecycler;
    StaggeredGridLayoutManager latestLayoutManager;

    AoiFeedAdapter hotFeedAdapter;
    RecyclerView hotRecycler;
    StaggeredGridLayoutManager hotLayoutManager;
    /**
     * Builds a topic share card from the header counts and up to three post previews, then opens
     * the send editor with it as the forwarded topic.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TopicShareMessageBean shareTopicBean = new TopicShareMessageBean();
            // Without loaded header data the card keeps the defaults of a new
            // TopicShareMessageBean.
            if (null != topicBean) {
                shareTopicBean.setId(topicBean.getId());
                shareTopicBean.setName(topicBean.getName());
                shareTopicBean.setPostCount(topicBean.getPostCount());
                shareTopicBean.setSenderCount(topicBean.getSenderCount());
            }

            // Previews come from whichever tab is showing; with no posts loaded the card carries
            // no post list.
            List<FeedPostBean> posts = getCurrentFeedAdapter() == null ? null : getCurrentFeedAdapter().getList();
            if (null != posts && !posts.isEmpty()) { //要求先加载到数据
                String content;
                List<ChattingPostBrief> modelList = new ArrayList<>();
                // Posts without a preview URL are skipped and not counted, so the loop may read
                // past the third post: if posts 0 and 2 lack previews, posts 1, 3 and 4 fill the
                // three slots.
                for (int i = 0; i < posts.size() && modelList.size() < 3; i++) {
                    FeedPostBean feedPostBean = posts.get(i);
                    ChattingPostBrief brief = new ChattingPostBrief();
                    brief.setOtherContentType(feedPostBean.getType());
                    String previewUrl = PostContentDetail.getPreviewUrl(feedPostBean.getPost().getPostDetail());
                    if (!TextUtils.isEmpty(previewUrl)) {
                        brief.setCoverURL(previewUrl);
                        modelList.add(brief);
                    }
                }
                // The preview list travels inside the share bean as a JSON string.
                content = JSON.toJSONString(modelList);
                shareTopicBean.setPostList(content);
            }

            // 启动send模块
            PublishRequest.PublishRequestBuilder postRequestBuilder = new PublishRequest.PublishRequestBuilder();
            postRequestBuilder.setSendType(1)
                    .setResourceType(13).setForwardTopicBean(shareTopicBean);
            RBActivityLauncherUtils.enterSendEditActivity(TopicFeedActivity.this, 256, postRequestBuilder.build());

        }
    };

    /**
     * Starts load-more for the visible tab when a scroll settles on the last adapter item.
     */
    private RecyclerView.OnScrollListener feedScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Both recyclers share this listener, so scroll stops on the page that is not selected
            // are ignored.
            if (!(recyclerView == getCurrentRecyclerView())) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }

                // The array holds one entry per span and both grids use two spans, so the larger
                // entry is the furthest position reached in either column.
                int[] into = new int[2];
                layoutManager.findLastVisibleItemPositions(into);
                int lastCompletelyVisibleItemPosition = Math.max(into[0], into[1]);
                // More is requested only while the adapter has not marked its feed finished and
                // the furthest visible position is the adapter's last one, e.g. position 20 when
                // getItemCount is 21.
                if (!getCurrentFeedAdapter().isLoadMoreFinished()
                        && lastCompletelyVisibleItemPosition == getCurrentFeedAdapter().getItemCount() - 1) {
                    requestMoreFeeds(lastCompletelyVisibleItemPosition);
                }
            }
        }

    };

    /**
     * Receives presenter results. Each type writes to its kept list as well as to its tab's
     * adapter, and the post detail view is only handed the list of the tab on screen.
     */
    private TopicFeedView feedCallback = new TopicFeedView() {

        @Override
        public void addFeed(int type, List<FeedPostBean> posts) {
            // Appends a load-more page. A null or empty page marks both the adapter and the post
            // detail view as finished, so neither the scroll listener nor loadMoreForPostDetail
            // asks again until a refresh reopens paging.
            if (type == TYPE_NEW) {
                latestFeedAdapter.setLoadingMore(false);
                if (posts == null || posts.size() == 0) {
                    latestFeedAdapter.setLoadMoreFinished(true);
                    setPostDetailLoadMoreFinished(true);
                }
                latestFeedAdapter.increment(posts);
                if (posts != null) {
                    latestPosts.addAll(posts);
                }
                // Only the visible tab's list goes to the detail view, since the detail view pages
                // through the current tab's posts.
                if (postPager.getCurrentItem() == 0) {
                    notifyPostDetailChanged(latestPosts);
                }
            } else {
                // Every type other than TYPE_NEW lands in the hot tab.
                hotFeedAdapter.setLoadingMore(false);
                if (posts == null || posts.size() == 0) {
                    hotFeedAdapter.setLoadMoreFinished(true);
                    setPostDetailLoadMoreFinished(true);
                }
                hotFeedAdapter.increment(posts);
                if (posts != null) {
                    hotPosts.addAll(posts);
                }
                if (postPager.getCurrentItem() != 0) {
                    notifyPostDetailChanged(hotPosts);
                }
            }
        }

        @Override
        public void refreshFeed(int type, List<FeedPostBean> posts, boolean save) {
            // The latest feed's first page decides whether the topic counts as empty: with no
            // posts the pager stops swiping and the tab row is hidden, so the hot tab cannot be
            // reached.
            if (type == TYPE_NEW) {

                if (posts == null || posts.isEmpty()) {
                    topicEmpty = true;
                    postPager.setNoScroll(true);
                    indicatorItem.setVisibility(View.INVISIBLE);
                    indicatorDivider.setVisibility(View.INVISIBLE);
                } else {
                    topicEmpty = false;
                    postPager.setNoScroll(false);
                    indicatorItem.setVisibility(View.VISIBLE);
                    indicatorDivider.setVisibility(View.VISIBLE);
                }
                // The kept list is replaced even when the adapter does not exist yet, so
                // setupRecyclerView can show it when the page is built.
                latestPosts.clear();
                if (posts != null) {
                    latestPosts.addAll(posts);
                }

                // Before the pager has built its pages the adapter is still null; the page takes
                // the kept posts when it is built.
                if (latestFeedAdapter == null) {
                    return;
                }

                // save is true for presenter replies and false for the cached list from
                // loadCachedFeeds, so only a presenter reply ends the loading state and writes the
                // cache.
                if (save) {
                    latestFeedAdapter.setLoading(false);
                }

                // A refresh reopens paging that an earlier empty page had closed.
                latestFeedAdapter.setLoadMoreFinished(false);

                // The grid is replaced only while the adapter holds three items or fewer; with
                // more, for example after a cached list of twenty posts, the new posts reach
                // latestPosts but not the grid, and the cache is not rewritten.
                if (latestFeedAdapter.getItemCount() <= 3) {
                    latestFeedAdapter.refreshList(posts);
                    if (save) {
                        // Stored as JSON under the topic key, which loadCachedFeeds reads on the
                        // next open.
                        UserDataCache.saveOrUpdate("topic_feed_list_" + topicId, JSON.toJSONString(posts));
                    }
                }

            } else {
                // The hot tab follows the same steps except that it never sets topicEmpty, never
                // writes the cache, and also clears its load-more flag on a saved refresh.
                hotPosts.clear();
                if (posts != null) {
                    hotPosts.addAll(posts);
                }
                if (hotFeedAdapter == null) {
                    return;
                }
                if (save) {
                    hotFeedAdapter.setLoading(false);
                    hotFeedAdapter.setLoadingMore(false);
                }

                hotFeedAdapter.setLoadMoreFinished(false);

                if (hotFeedAdapter.getItemCount() <= 3) {
                    hotFeedAdapter.refreshList(posts);
                }
            }
        }

        @Override
        public void onTopicHeaderCompleted(PostTopicBean postTopic) {
            // Stores the header, then fills the header views and the title text from it.
            topicBean = postTopic;
            bindTopicHeader();
        }

    };
    private TextView latestTab;
    private TextView hotTab;
    private View indicatorDivider;
    private ViewGroup indicatorGroup;
    private View latestIndicator;
    private View hotIndicator;
    private View indicatorItem;
    /**
     * True when the latest feed refreshed empty; restoreTitleBarStyle then leaves the tab row's
     * rounded gray background in place.
     */
    private boolean topicEmpty;

    /*
     * ******************************** feed Section ends ****************************************
     */

    /*
     * ******************************** animation ****************************************
     */

    private ValueAnimator layerAnimator;
    /**
     * Set when layerAnimator starts and cleared when it ends or is cancelled; animateLayerTo
     * ignores calls while it is set.
     */
    private boolean layerAnimating;

    /**
     * Puts the layer in its expanded position: 180dp, less the status-bar height below Android M,
     * where setImmerseStatusBar keeps the layout non-immersive. At 3x density 540px less a 72px
     * status bar gives 468px.
     */
    private void initLayerOffset() {
        layerMaxOffset = DisplayUtils.dp2px(180);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            layerMaxOffset -= DisplayUtils.getStatusBarHeight();
        }
        layerView.setTranslationY(layerMaxOffset);
    }

    /*
     * ******************************** animation ends ****************************************
     */

    private NestedScrollRefreshLayout refreshLayout;
    private FrameLayout rootFrame;
    private View layerView;

    /**
     * Starts at the screen height and afterwards tracks the refresh layout's laid-out height;
     * updateLayoutHeights sizes the pager from it.
     */
    private float screenHeightPx = DisplayUtils.getScreenHeightPx();

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.atf_refresh_layout);
        // Pager and layer heights are recomputed only when the height actually changes, for
        // example after a rotation, which postInitScreenRotate enables.
        refreshLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            float newHeight = bottom - top;
            if (screenHeightPx != newHeight) {
                screenHeightPx = newHeight;
                updateLayoutHeights();
            }
        });

        // Pull-to-refresh and load-more are off; the refresh layout is used only to pass the
        // grids' nested scrolls to the client below.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);
        // The client turns grid scrolls into layer movement: the layer moves first, within the
        // collapse threshold and layerMaxOffset, and the grid scrolls with whatever the layer does
        // not consume.
        refreshLayout.setNestedScrollClient(new NestedScrollRefreshLayout.NestedScrollClient() {
            @Override
            public boolean canChildViewScrollDown(View childView) {
                // True while the layer sits above the collapse threshold and no further down than
                // its expanded offset.
                float maxOffset = getLayerMaxOffset();
                float offset = getLayerTranslationY();
                return offset > getCollapseThreshold() && offset <= maxOffset;
            }

            @Override
            public void onNestedFling(float velocityY) {
                float maxOffset = getLayerMaxOffset();
                float offset = getLayerTranslationY();
                // A fling projects the offset 0.3 seconds ahead at the fling speed and snaps the
                // result. With velocityY -2000 from offset 300 the target is 300 + 600 = 900,
                // capped at layerMaxOffset; a positive velocity moves toward 0 instead.
                if (velocityY < 0) {
                    offset = Math.min(maxOffset, offset - velocityY / 1000 * 300);
                    animateLayerTo(getLayerTranslationY(), computeSnapOffset(offset));
                } else {
                    offset = Math.max(0, offset - velocityY / 1000 * 300);
                    animateLayerTo(getLayerTranslationY(), computeSnapOffset(offset));
                }
            }

            @Override
            public int onNestedScroll(int dx, int dy) {
                // Returns how much of dy the layer consumed. From offset 300 with threshold 80, dy
                // 50 moves the layer to 250 and returns 50; dy 260 stops at 80 and returns 220;
                // below the threshold it returns 0 and the grid scrolls alone.
                int offset = ((int) getLayerTranslationY());

                // With expansion disabled, a downward pull at or past the expanded offset goes
                // entirely to the grid.
                if (!layerExpandable && dy < 0 && offset >= layerMaxOffset) {
                    return 0;
                }

                float minOffset = getCollapseThreshold();
                if (offset >= minOffset) {
                    // A touch scroll takes over from a running snap animation so the two do not
                    // both set translationY.
                    if (layerAnimating) {
                        layerAnimator.cancel();
                    }
                    float finalY = offset - dy;

                    int newOffset = (int) Math.max(finalY, minOffset);
                    int lmax = (int) getLayerMaxOffset();
                    // Kept within the threshold and the expanded offset; a pull from 500 with dy
                    // -100 stops at a 540 maximum yet reports all -100 as consumed, because finalY
                    // is above the threshold.
                    setLayerOffset(Math.min(newOffset, lmax));

                    if (finalY > minOffset) {
                        return dy;
                    } else {
                        return (int) (offset - minOffset);
                    }
                } else {
                    return 0;
                }
            }

            @Override
            public void onNestedScrollStopped(View childView) {
                // When the scroll stops, the layer snaps to one of its rest positions unless it
                // already sits exactly on one.
                float originalOffset = getLayerTranslationY();
                float postOffset = computeSnapOffset(originalOffset);
                if (Float.compare(originalOffset, postOffset) != 0) {
                    animateLayerTo(originalOffset, postOffset);
                }
            }

            @Override
            public boolean isOverDragging() {
                return false;
            }
        });


    }

    /**
     * Builds the two-page pager; tab styles are updated on every page selection and once more from
     * a posted runnable after onCreate returns.
     */
    private void initViewPager() {
        // layerView is found here because updateLayoutHeights and initLayerOffset, called later in
        // initViews, use it.
        layerView = findViewById(R.id.atf_layer);

        postPager = findViewById(R.id.atf_post_pager);
        postPager.setAdapter(new PostPagerAdapter());
        postPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Tags the current adapter with logTag when it already exists; nothing happens while that
        // page is not built.
        setFeedFrom();

        postPager.post(() -> updateTabStyles());
    }

    private void readTopicIdFromIntent() {
        topicId = getIntent().getStringExtra(TOPIC_ID_EXTRA);
        LogUtils.i(logTag, "topic id: " + topicId);
    }

    /**
     * Starts with the white tint on the back and share icons, matching the expanded layer over the
     * header image.
     */
    private void initTitleBar() {
        backIcon = findViewById(R.id.aaf_title_back);
        titleText = findViewById(R.id.aaf_aoiname);
        backIcon.setOnClickListener(this);

        titleBar = findViewById(R.id.aaf_title);
        titleBackground = findViewById(R.id.aaf_title_bg);

        // The share button joins indicatorIcons, so tintBackIcons recolors it along with the back
        // icon.
        addShareButton(titleBar);

        tintBackIcons(Color.WHITE);
        backIcon.setColorFilter(Color.WHITE);
    }


    /**
     * Order matters: the refresh layout and pager must exist before updateLayoutHeights, and
     * layerView, found in initViewPager, must exist before initLayerOffset sets its translation.
     */
    private void initViews(Bundle savedInstanceState) {

        initRefreshLayout();
        initViewPager();
        initTitleBar();

        rootFrame = findViewById(R.id.atf_root);
        // The inherited post detail view is attached over the whole root frame.
        attachDetailViewTo(rootFrame, true, true, true);

        updateLayoutHeights();

        initLayerOffset();
    }

    /**
     * 10dp, used both as the title fade range and as how far the collapsed layer slides under the
     * title background.
     */
    private int overlapPx = DisplayUtils.dp2px(10);

    private float getLayerMaxOffset() {
        return layerMaxOffset;
    }

    /**
     * Lowest layer offset: the title background height less overlapPx, e.g. 264 - 30 = 234px. It
     * reads the laid-out height, so before the first layout it is minus overlapPx.
     */
    private float getCollapseThreshold() {
        return titleBackground.getHeight() - overlapPx;
    }

    /**
     * Subclasses can return false to keep the title style fixed whatever the layer offset.
     */
    protected boolean isTitleCollapsible() {
        return true;
    }

    /**
     * Maps the layer offset to a title style: at or below 0 opaque, up to the title bar height a
     * fade, beyond it transparent. With a 264px bar and overlapPx 30, offset 249 gives alpha 0.5,
     * 240 gives 0.8, and 234 or less gives 1 or more, which updateTitleAlpha treats as opaque.
     */
    protected void updateTitleForOffset(float offset) {
        if (isTitleCollapsible()) {

            float titleH = ((float) titleBar.getHeight());

            if (offset <= 0) {
                if (titleOffsetApplied) {
                    titleOffsetApplied = false;
                    restoreTitleBarStyle();
                }
                // Repeating this call costs little, since restoreTitleBarStyle returns early when
                // the background is already opaque.
                restoreTitleBarStyle();
            } else if (offset <= titleH) {
                float alpha = (titleH - offset) / overlapPx;
                updateTitleAlpha(alpha);
                titleOffsetApplied = true;
            } else {
                applyTransparentTitleStyle();

            }

        }
    }

    /**
     * Values above 1 are clamped to 1, and exactly 1 restores the opaque style.
     */
    private void updateTitleAlpha(float alpha) {
        if (alpha > 1) {
            alpha = 1;
        }

        if (alpha < 1) {
            int bgColor = Color.WHITE;
            if (alpha != 0) {
                // Partial alpha blends the icon tint between white and black through
                // ColorUtils.caculateColor; alpha 0 keeps it pure white.
                bgColor = ColorUtils.caculateColor(Color.WHITE, Color.BLACK, alpha);
            }

            titleText.setAlpha(alpha);
            // The title slides up as it fades: by a quarter of the bar height at alpha 0, e.g.
            // -66px for a 264px bar, and by an eighth at alpha 0.5.
            titleText.setTranslationY(((alpha - 1) * titleBar.getHeight() / 4));
            backIcon.setColorFilter(bgColor);
            tintBackIcons(bgColor);

            titleBackground.setAlpha(alpha);
        } else {
            restoreTitleBarStyle();
        }
    }

    /**
     * Every scroll, fling and animation frame moves the layer through here, so the title style
     * always follows the new offset.
     */
    private void setLayerOffset(float offset) {
        if (!layerExpandable && offset > layerMaxOffset) {
            offset = layerMaxOffset;
        }
        layerView.setTranslationY(offset);

        float maxOffset = getLayerMaxOffset();
        updateTitleForOffset(offset);

    }

    /**
     * Any position other than 0 selects the hot page; onPageSelected then restyles the tabs.
     */
    private void selectTab(int position) {
        if (position == 0) {
            postPager.setCurrentItem(0);
        } else {
            postPager.setCurrentItem(1);
        }
    }

    /**
     * Reloads both feeds and the header; with no presenter nothing happens. Adapters that exist
     * show their loading state until a saved refreshFeed clears it.
     */
    protected void refreshFeeds() {
        if (this.feedLoader != null) {
            this.feedLoader.refreshData(TYPE_NEW);
            this.feedLoader.refreshData(TYPE_SECONDARY);

            this.feedLoader.requestTopicHead();

            if (latestFeedAdapter != null) latestFeedAdapter.setLoading(true);
            if (hotFeedAdapter != null) hotFeedAdapter.setLoading(true);
        }
    }

    /**
     * Returns the preview view of the specified post in the current feed list.
     *
     * @param type type of the feed
     * @param pid  the specified post id
     */
    @Override
    public View getPostViewFor(int type, long pid) {
        // Before the current page is built there is no grid to search, so the base class answers.
        if (getCurrentFeedAdapter() == null || getCurrentLayoutManager() == null) {
            return super.getPostViewFor(type, pid);
        }
        // findViewHolderForAdapterPosition yields null for a row that is not laid out, and that
        // null is what getPreview then receives.
        int position = getCurrentFeedAdapter().getAdapterPosition(pid);
        return AoiFeedAdapter.getPreview(getCurrentRecyclerView().findViewHolderForAdapterPosition(position));
    }

    @Override
    public void notifyFeedsChanged() {
        notifyPostDetailChanged();
    }

    /**
     * With one item or none in the adapter a full refresh replaces paging. Otherwise the cursor is
     * the last post's gmtCreate on the latest tab and its rank on the hot tab, or 0 when that post
     * has no model.
     */
    protected void requestMoreFeeds(int lastCompletelyVisibleItemPosition) {
        if (getCurrentFeedAdapter().getItemCount() <= 1) {
            this.refreshFeeds();
        } else {
            List<FeedPostBean> posts = getCurrentFeedAdapter().getList();
            long timeLineMark = 0L;
            if (posts != null && posts.size() != 0) {
                PostModel post = posts.get(posts.size() - 1).getPost();
                if (post != null) {
                    if (postPager.getCurrentItem() == 0) {
                        timeLineMark = post.getGmtCreate();
                    } else {
                        timeLineMark = post.getRank();
                    }
                }
            }

            // Page 0 asks for TYPE_NEW and any other page for TYPE_SECONDARY.
            feedLoader.loadMoreFeed(timeLineMark, postPager.getCurrentItem() == 0 ? TYPE_NEW : TYPE_SECONDARY);
            if (this.getCurrentFeedAdapter() != null) {
                this.getCurrentFeedAdapter().setLoadingMore(true);
            }
        }
    }

    /**
     * Needs topicId, so onCreate calls it after readTopicIdFromIntent; results come back through
     * feedCallback.
     */
    protected void initFeedLoader() {
        this.feedLoader = new TopicFeedPresenter(this.topicId);
        this.feedLoader.setPoiFeedView(feedCallback);
    }

    /**
     * Post actions go to the visible tab's adapter, which is null before that page exists.
     */
    @Override
    protected PostActionListener getFeedCallback() {
        return getCurrentFeedAdapter();
    }

    /**
     * Shows the last saved latest list at once through refreshFeed with save false, so it neither
     * ends the loading state nor rewrites the cache. A null or empty stored value skips this.
     */
    protected void loadCachedFeeds() {
        //直接读出来展示吧
        String topicFeedListJson = UserDataCache.getValue("topic_feed_list_" + topicId);
        if (!TextUtils.isEmpty(topicFeedListJson)) {
            feedCallback.refreshFeed(TYPE_NEW, JSON.parseObject(topicFeedListJson, new TypeReference<List<FeedPostBean>>() {
            }), false);
        }
    }

    protected void cancelFeedLoading() {
        if (this.feedLoader != null) {
            this.feedLoader.cancel();
        }
    }

    protected void setFeedFrom() {
        if (getCurrentFeedAdapter() != null) {
            getCurrentFeedAdapter().setFrom(logTag);
        }
    }

    /**
     * Selected tab: full alpha, fake bold, 16dp text and visible underline; the other tab: alpha
     * 0.2, regular, 15dp and hidden underline.
     */
    private void updateTabStyles() {
        boolean tab0 = postPager.getCurrentItem() == 0;
        if (tab0) {
            latestTab.setAlpha(1);
            hotTab.setAlpha(0.2f);
            latestTab.getPaint().setFakeBoldText(true);
            hotTab.getPaint().setFakeBoldText(false);
            latestTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            hotTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            latestIndicator.setVisibility(View.VISIBLE);
            hotIndicator.setVisibility(View.INVISIBLE);
        } else {
            latestTab.setAlpha(0.2f);
            hotTab.setAlpha(1);
            latestTab.getPaint().setFakeBoldText(false);
            hotTab.getPaint().setFakeBoldText(true);
            latestTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            hotTab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

            latestIndicator.setVisibility(View.INVISIBLE);
            hotIndicator.setVisibility(View.VISIBLE);
        }
        // Fake bold is set on the paint directly, and changing a paint does not by itself request
        // a redraw.
        latestTab.invalidate();
        hotTab.invalidate();
    }

    /**
     * Opaque title: visible background and title text, dark icon tint and dark status-bar icons.
     * The alpha check turns repeat calls into no-ops.
     */
    protected void restoreTitleBarStyle() {
        if (titleBackground.getAlpha() != 1) {
            titleBackground.setAlpha(1);
            if (!topicEmpty) {
                indicatorGroup.setBackgroundColor(Color.WHITE);
            }
            titleText.setAlpha(1);
            titleText.setTranslationY(0);
            backIcon.setColorFilter(0xFF2E3033);
            tintBackIcons(0xFF2E3033);

            setDarkStatusBarIcon(true);
        }
    }

    /**
     * Transparent title over the header image: hidden background and text, white icons, light
     * status-bar icons and the rounded gray top on the tab row. The alpha check turns repeat calls
     * into no-ops.
     */
    protected void applyTransparentTitleStyle() {
        if (titleBackground.getAlpha() != 0) {
            titleBackground.setAlpha(0);
            indicatorGroup.setBackgroundResource(R.drawable.shape_solid_round_top_gray);
            titleText.setAlpha(0);
            backIcon.setColorFilter(Color.WHITE);
            tintBackIcons(Color.WHITE);

            setDarkStatusBarIcon(false);
        }
    }

    protected List<ImageView> getIndicatorIcons() {
        return this.indicatorIcons;
    }

    /**
     * Applies one color filter to every registered title icon; callers tint the back icon
     * separately.
     */
    private void tintBackIcons(int color) {
        List<ImageView> imageViews = getIndicatorIcons();
        if (null != imageViews) {
            for (int index = 0; index < imageViews.size(); ++index) {
                imageViews.get(index).setColorFilter(color);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the back icon and both tabs; only a hot-tab click is reported to
        // analytics.
        switch (v.getId()) {
            case R.id.aaf_title_back: //back
                onBackPressed();

                break;
            case R.id.apf_indicator_new:
                selectTab(0);
                break;
            case R.id.apf_indicator_hot:
                AnalyticsTracker.onUTPageClick("Page_Poi", "content_hot");
                selectTab(1);

                break;
        }
    }

    /**
     * Fills header and title from topicBean; the cover URL passes through
     * OssImageUrlBuilder.getFeedPicUrl, and the same formatted name appears in the header and the
     * collapsed title.
     */
    private void bindTopicHeader() {
        if (topicBean == null) {
            return;
        }

        String headerUrl = OssImageUrlBuilder.getFeedPicUrl(topicBean.getCoverUrl());
        headerImage.setImageURI(headerUrl);


        String topicName = String.format(getString(R.string.topic_format_text), topicBean.getName());
        topicNameText.setText(topicName);

        titleText.setText(topicName);

        briefText.setText(topicBean.getDescription());

        // Sender count and post count fill the string in that order.
        String infoText = getString(R.string.feed_head_aoi_info_short,
                topicBean.getSenderCount(), topicBean.getPostCount());
        statisticsText.setText(infoText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The immersive layout needs the top inset; a display reporting no safe area falls back to
        // the status-bar height.
        safeAreaTop = DisplayUtils.getSafeAreaTop();
        if (safeAreaTop <= 0) {
            safeAreaTop = DisplayUtils.getStatusBarHeight();
        }
        titleBarBaseHeight = getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        setDarkStatusBarIcon(false);

        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_topic_feed);

        readTopicIdFromIntent();

        // The tab row starts with the rounded gray background of the transparent-title state.
        indicatorGroup = findViewById(R.id.atf_indicator_group);
        indicatorGroup.setBackgroundResource(R.drawable.shape_solid_round_top_gray);

        indicatorItem = findViewById(R.id.apf_indicator_item);
        indicatorDivider = findViewById(R.id.apf_indicator_divider);

        latestTab = findViewById(R.id.apf_indicator_new);
        hotTab = findViewById(R.id.apf_indicator_hot);
        latestIndicator = findViewById(R.id.apf_indicator_new_drawable);
        hotIndicator = findViewById(R.id.apf_indicator_hot_drawable);

        latestTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);

        headerLayout = findViewById(R.id.atf_header);
        // A header whose height changes, for example once text or the image arrives, resizes the
        // pager and layer.
        headerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newHeight = bottom - top;
                if (newHeight != headerHeightPx) {
                    headerHeightPx = newHeight;
                    updateLayoutHeights();
                }
            }
        });

        headerImage = findViewById(R.id.atf_header_image);
        topicNameText = findViewById(R.id.atf_topic_name);
        // Below Android M the layout is not immersive, so the topic name's top margin gives up the
        // status-bar height, matching initLayerOffset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) (topicNameText.getLayoutParams());
            lps.topMargin -= DisplayUtils.getStatusBarHeight();
        }
        statisticsText = findViewById(R.id.atf_topic_statistics);
        briefText = findViewById(R.id.atf_topic_brief);


        // The presenter must exist before refreshFeeds, and initViews must run before
        // loadCachedFeeds because refreshFeed touches postPager and the tab row views.
        initFeedLoader();
        initViews(savedInstanceState);

        loadCachedFeeds();
        // Needs titleBar and titleBackground from initViews, and reruns updateLayoutHeights with
        // the final title height.
        setImmerseStatusBar(true);
        initCameraButton();
        // The presenter refresh starts after the cached list is already on screen.
        refreshFeeds();

        // Registers for ignore, block and post-delete events; onDestroy unregisters.
        EventBusUtils.register(this);

        // Removes the window background, leaving the layout's own backgrounds to paint the screen.
        getWindow().getDecorView().setBackground(null);

    }

    /*
     * ******************************** camera ********************************************
     */

    private void initCameraButton() {
        // View.inflate with a root attaches the layout to getRootContent and returns that root, so
        // the camera layout is found inside it.
        cameraButtonView = View.inflate(this, R.layout.poi_checkin_layout, getRootContent())
                .findViewById(R.id.pcl_camera_layout);

        ImageView ivCamera = cameraButtonView.findViewById(R.id.pcl_camera);
        ivCamera.setImageResource(R.drawable.icon_topic_checkin);
        // Clicks go through handleCameraClick, so the permission check runs first.
        cameraButtonView.findViewById(R.id.pcl_camera).setOnClickListener(v -> handleCameraClick());
    }

    /**
     * Asks PermissionAspect to check the permissions listed in Tagged, handing it a
     * CameraClickClosure built from this activity and the camera join point. The annotation is
     * read by reflection on the first click and kept in a static field. Any throwable, checked or
     * not, is rethrown unchanged through sneakyThrow.
     */
    @Tagged({Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    private void handleCameraClick() {
        // Woven permission check: the camera entry runs through the permission aspect
        try {
            JoinPoint joinPoint = Factory.makeJP(cameraJoinPoint, this, this);
            PermissionAspect aspect = PermissionAspect.aspectOf();
            Object[] closureArgs = {this, joinPoint};
            ProceedingJoinPoint proceedingJoinPoint = new CameraClickClosure(closureArgs).linkClosureAndJoinPoint(69648);
            Annotation annotation = cameraPermissionAnnotation;
            if (annotation == null) {
                annotation = TopicFeedActivity.class.getDeclaredMethod("handleCameraClick")
                        .getAnnotation(Tagged.class);
                cameraPermissionAnnotation = annotation;
            }
            aspect.checkPermission(proceedingJoinPoint, (Tagged) annotation);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Static join point describing handleCameraClick, built once by initJoinPoints when the class
     * loads.
     */
    private static JoinPoint.StaticPart cameraJoinPoint;
    /**
     * Tagged annotation of handleCameraClick, cached after the first lookup.
     */
    private static Annotation cameraPermissionAnnotation;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("TopicFeedActivity.java", TopicFeedActivity.class);
        cameraJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("2", "handleCameraClick", "com.alibaba.android.geography.biz.aoifeed.TopicFeedActivity", "", "", "", "void"), 229);
    }

    /**
     * Takes the same activity and join-point pair that handleCameraClick packs into the closure.
     * It does nothing until the topic header has loaded, then logs the click and opens the camera
     * bound to this topic.
     */
    static final void openCamera(TopicFeedActivity topicFeedActivity, JoinPoint joinPoint) {
        if (null == topicFeedActivity.topicBean) {
            return;
        }
        AnalyticsTracker.onUTPageClick("Page_Topic", "Camera");
        RBActivityLauncherUtils.enterCameraActivity(topicFeedActivity, 2, 10, topicFeedActivity.topicBean);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        AnalyticsTracker.updatePageName(this, "Page_Topic");
        super.onResume();
    }

    /**
     * Pending presenter requests are cancelled and the event bus unregistered before the adapters
     * are destroyed; either adapter is null if its page was never built.
     */
    @Override
    protected void onDestroy() {
        cancelFeedLoading();
        EventBusUtils.unregister(this);
        if (latestFeedAdapter != null) {
            latestFeedAdapter.destroy();
        }
        if (hotFeedAdapter != null) {
            hotFeedAdapter.destroy();
        }
        stopRotateDetect();
        super.onDestroy();
    }

    /**
     * Animates the layer to its collapsed offset; ignored while another layer animation runs.
     */
    public void smoothScrollLayerToTop() {
        animateLayerTo(getLayerTranslationY(), getCollapseThreshold());
    }

    @Override
    protected boolean interceptAction(BaseAction action, Object sender, Store store) {
        return false;
    }

    @Override
    protected List<Store> provideStores() {
        return null;
    }

    /**
     * A change to ignored users reloads both feeds and the header; before the presenter exists the
     * event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSheildListEvent(IgnoredUserState event) {
        if (feedLoader == null) {
            return;
        }
        refreshFeeds();
    }

    @Override
    public void onLaunchedFromBackground() {
        super.onLaunchedFromBackground();
    }


    /**
     * feed content is clicked, post detail view is responsible for showing post detail page
     */
    @Override
    public void onFeedContentClicked(View v, final List<FeedPostBean> list, final int position, final int positionInList) {
        if (list == null || list.isEmpty()) {
            return;
        }
        showPostDetailView(v, list, position, positionInList, null, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDetele(PostIdEvent deleteEvent) {
    }

    /**
     * A deleted post closes the detail view; the grids are not changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDeleted(PostIdEvent deleteEvent) {
        hidePostDetailView();
    }

    /**
     * Called when the detail view reaches its end. Unlike the scroll listener it does not require
     * the grid to show its last item, only that the feed is not finished.
     */
    protected void loadMoreForPostDetail() {
        if (postPager == null || getCurrentRecyclerView() == null) {
            return;
        }

        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) getCurrentRecyclerView().getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int[] into = new int[2];
        layoutManager.findLastVisibleItemPositions(into);
        int lastCompletelyVisibleItemPosition = Math.max(into[0], into[1]);
        if (!getCurrentFeedAdapter().isLoadMoreFinished()) {
            requestMoreFeeds(lastCompletelyVisibleItemPosition);
        }
    }

    @Override
    public void onPostDetailLoadMore() {
        loadMoreForPostDetail();
    }

    /**
     * Keeps the grid on the post shown in the detail view. If the layer is at or past its expanded
     * offset it jumps to the collapsed offset without animation and the title turns opaque.
     */
    @Override
    public void onPostDetailPageSelected(int type, int index, long pid) {
        if (getCurrentFeedAdapter() == null || getCurrentLayoutManager() == null) {
            return;
        }
        int position = getCurrentFeedAdapter().getAdapterPosition(pid);
        getCurrentLayoutManager().scrollToPosition(position);

        if (getLayerTranslationY() >= layerMaxOffset) {
            setLayerOffset(getCollapseThreshold());
            restoreTitleBarStyle();
        }
    }

    @Override
    public void onMoreFeedLoaded() {
        notifyPostDetailChanged();
    }

    /**
     * The camera button hidden by showPostDetailView comes back when the detail view closes.
     */
    @Override
    public void onPostDetailClosed() {
        super.onPostDetailClosed();
        if (null != cameraButtonView) {
            if (cameraButtonView.getVisibility() == View.GONE) {
                cameraButtonView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Wraps each model in a new FeedPostBean in order; null or empty input gives an empty list,
     * never null.
     */
    private List<FeedPostBean> wrapPostModels(List<PostModel> postModels) {
        List<FeedPostBean> ret = new ArrayList<>();
        if (postModels != null && !postModels.isEmpty()) {
            for (PostModel postModel : postModels) {
                FeedPostBean feedPostBean = new FeedPostBean();
                feedPostBean.setPost(postModel);
                ret.add(feedPostBean);
            }
        }

        return ret;
    }

    /**
     * 点赞
     */
    @Override
    public void onScoreClicked(long pid) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, pid, 3);
    }

    @Override
    public void onCommentClicked(long pid, int commentCount, String pcyUrl, String pcyText) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, pid, commentCount, pcyUrl, pcyText);
    }

    @Override
    public void onClockinPlayClicked(View v, FeedPostBean bean) {
        playCompilations(v, bean);
    }

    /**
     * A change to blocked users reloads both feeds and the header; before the presenter exists the
     * event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBlackListEvent(UidBlackState event) {
        if (feedLoader == null) {
            return;
        }
        refreshFeeds();
    }


    /**
     * A 24dp share icon, vertically centered with a 12dp right margin; these are LinearLayout
     * params, so gravity and margin apply when parent is a LinearLayout.
     */
    protected void addShareButton(ViewGroup parent) {
        int size = SystemUtils.dp2px(this, 24);
        ImageView shareBtn = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        params.rightMargin = SystemUtils.dp2px(this, 12);
        shareBtn.setLayoutParams(params);
        shareBtn.setImageResource(R.drawable.icon_share);
        shareBtn.setOnClickListener(shareClickListener);
        indicatorIcons.add(shareBtn);
        parent.addView(shareBtn);
    }


    /**
     * 是否打开屏幕旋转功能
     */
    @Override
    public void postInitScreenRotate(RotateConfig config) {
        // Rotation is enabled for this page; the refresh layout's layout listener then resizes the
        // pager to the new height.
        config.setRotateEnabled(true);
    }

    @Override
    public void onFeedRefreshed(int type) {
        notifyPostDetailChanged();
    }

    /**
     * Kept copies of each tab's posts, filled by feedCallback even before the page exists; they
     * seed the page when built and are the lists handed to the detail view.
     */
    private List<FeedPostBean> latestPosts = new ArrayList<>();
    private List<FeedPostBean> hotPosts = new ArrayList<>();

    /**
     * Two pages, each a recycler inflated from poi_feed_recycler: page 0 the latest feed, page 1
     * the hot feed. Building a page stores its recycler, manager and adapter in the activity
     * fields that the getCurrent methods read.
     */
    private class PostPagerAdapter extends PagerAdapter {

        private void setupRecyclerView(RecyclerView recyclerView, int position) {
            // TYPE_NEW is 0, so page index and feed type line up for the latest tab.
            if (position == TYPE_NEW) {

                latestRecycler = recyclerView;
                latestLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(latestLayoutManager);
                // Both grids use the same decoration: a 5dp value with span count 2, plus 15dp
                // padding before the first line.
                StaggeredGridItemDecoration itemDecoration = new StaggeredGridItemDecoration(DisplayUtils.dp2px(5), 0,
                        2, 0, 0);
                itemDecoration.setFirstLinePadding(DisplayUtils.dp2px(15));
                recyclerView.addItemDecoration(itemDecoration);

                latestFeedAdapter = new AoiFeedAdapter(recyclerView);
                latestFeedAdapter.setShowTopic(false);
                // Only the latest grid gets an empty view, using the user_geo_feed_empty text.
                latestFeedAdapter.setEmptyView(getString(R.string.user_geo_feed_empty), null, true);
                latestFeedAdapter.setFeedActionCallback(TopicFeedActivity.this);
                recyclerView.setAdapter(latestFeedAdapter);
                // Posts that came before this page was built (the cached list, a quick reply).
                latestFeedAdapter.refreshList(latestPosts);

            } else {
                hotRecycler = recyclerView;
                hotLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(hotLayoutManager);
                StaggeredGridItemDecoration itemDecoration = new StaggeredGridItemDecoration(DisplayUtils.dp2px(5), 0,
                        2, 0, 0);
                itemDecoration.setFirstLinePadding(DisplayUtils.dp2px(15));
                recyclerView.addItemDecoration(itemDecoration);

                hotFeedAdapter = new AoiFeedAdapter(recyclerView);
                hotFeedAdapter.setShowTopic(false);
                hotFeedAdapter.setFeedActionCallback(TopicFeedActivity.this);
                recyclerView.setAdapter(hotFeedAdapter);
                // Seeds the hot grid with posts that came before this page was built.
                hotFeedAdapter.refreshList(hotPosts);
            }
            // Both recyclers share feedScrollListener, which checks which one is current.
            recyclerView.addOnScrollListener(feedScrollListener);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        /**
         * POSITION_NONE makes the pager rebuild both pages on notifyDataSetChanged, replacing the
         * adapters and recyclers held in the activity fields.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(TopicFeedActivity.this).inflate(R.layout.poi_feed_recycler, container, false);
            setupRecyclerView((RecyclerView) view, position);
            // The tag holds the page position.
            view.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    /**
     * Current item 0 picks the latest tab and any other item the hot tab; this and the two methods
     * below return null until that page is built.
     */
    private RecyclerView getCurrentRecyclerView() {
        if (postPager.getCurrentItem() == 0) {
            return latestRecycler;
        } else {
            return hotRecycler;
        }
    }

    private AoiFeedAdapter getCurrentFeedAdapter() {
        if (postPager.getCurrentItem() == 0) {
            return latestFeedAdapter;
        } else {
            return hotFeedAdapter;
        }
    }

    private StaggeredGridLayoutManager getCurrentLayoutManager() {
        if (postPager.getCurrentItem() == 0) {
            return latestLayoutManager;
        } else {
            return hotLayoutManager;
        }
    }

    /**
     * Grows the title bar by the safe-area top in immersive mode and pads its content below that
     * inset, e.g. 168px base + 96px gives 264px. totalTitleHeight then feeds updateLayoutHeights;
     * nothing happens before titleBar is found.
     */
    private void refreshTopBarHeight() {
        if (titleBar == null) return;
        int statusHeight = immerseStatusBar ? safeAreaTop : 0;
        ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) titleBar.getLayoutParams();
        lps.height = titleBarBaseHeight + statusHeight;
        totalTitleHeight = lps.height;

        titleBar.setLayoutParams(lps);
        titleBar.setPadding(0, statusHeight, 0, 0);

        ((ViewGroup.MarginLayoutParams) titleBackground.getLayoutParams()).height = totalTitleHeight;
        titleBackground.setLayoutParams(lps);

        updateLayoutHeights();
    }


    @Override
    public void setImmerseStatusBar(boolean immerse) {
        // Below Android M immersion is always off, whatever is passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.immerseStatusBar = false;
            refreshTopBarHeight();
        } else {
            this.immerseStatusBar = immerse;
            Window window = getWindow();
            View decorView = window.getDecorView();
            int systemUiVisibility = decorView.getSystemUiVisibility();
            if (immerse) {
                int flags = 0;
                // Keeps the existing UI flags, adds the two raw flag values and makes the status
                // bar color transparent.
                flags = systemUiVisibility | 0x00000400 | 0x00000100;
                window.setStatusBarColor(Color.TRANSPARENT);
                decorView.setSystemUiVisibility(flags);
            } else {
                // Leaving immersion clears LAYOUT_STABLE and LAYOUT_FULLSCREEN from the current
                // flags.
                int uiOptions = systemUiVisibility;
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                uiOptions &= ~flags;
                uiOptions &= ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

                decorView.setSystemUiVisibility(uiOptions);
            }

            // Both branches resize the title for the new inset.
            refreshTopBarHeight();
        }
    }

    /**
     * The pager gets the available height minus the title height and titleBarHeightPx, plus
     * overlapPx; the layer is titleBarHeightPx taller. With 2000px available, a 264px title,
     * titleBarHeightPx 132 and overlapPx 30, diff is 366, the pager 1634px and the layer 1766px.
     * Before initViewPager nothing happens.
     */
    private void updateLayoutHeights() {
        if (postPager == null) {
            return;
        }
        ViewGroup.LayoutParams lps = postPager.getLayoutParams();
        int diff = totalTitleHeight + titleBarHeightPx - overlapPx;
        float maxHeight = screenHeightPx - diff;
        lps.height = (int) maxHeight;
        postPager.setLayoutParams(lps);

        ViewGroup.LayoutParams layerLps = layerView.getLayoutParams();
        layerLps.height = lps.height + titleBarHeightPx;
        layerView.setLayoutParams(layerLps);
    }

    private float getLayerTranslationY() {
        return layerView.getTranslationY();
    }

    /**
     * Picks a rest position for a released or flung layer. getLayerMaxOffset returns
     * layerMaxOffset, so max equals it: below half the expanded offset the result is the collapse
     * threshold, and from there on layerMaxOffset. With 540, offset 200 snaps to the threshold,
     * and 300 or 600 snap to 540.
     */
    private float computeSnapOffset(float offset) {
        float maxOffset = getLayerMaxOffset();
        float min = getCollapseThreshold();
        float max = (layerMaxOffset + maxOffset) / 2;
        if (offset < layerMaxOffset / 2f) {
            return min;
        } else if (offset < max) {
            return layerMaxOffset;
        }
        return maxOffset;
    }

    /**
     * The camera button is hidden while the detail view is up; onPostDetailClosed shows it again.
     */
    @Override
    public void showPostDetailView(View view, List<FeedPostBean> postList, int pos, int typeIndex, Runnable shareCallback, boolean enterFromFeed) {
        super.showPostDetailView(view, postList, pos, typeIndex, shareCallback, enterFromFeed);
        if (null != cameraButtonView) {
            if (cameraButtonView.getVisibility() == View.VISIBLE) {
                cameraButtonView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Runs a 300ms decelerating animation from start to end, applying each frame through
     * setLayerOffset. A call made while another animation runs is dropped, not queued;
     * onNestedScroll cancels a running one, and either end or cancel clears layerAnimating.
     */
    protected void animateLayerTo(float start, float end) {
        if (layerAnimating) return;

        layerAnimator = ValueAnimator.ofFloat(start, end);
        layerAnimator.setDuration(300);
        layerAnimator.setInterpolator(new DecelerateInterpolator());
        layerAnimator.addUpdateListener(animation -> setLayerOffset((float) animation.getAnimatedValue()));
        layerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                layerAnimating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                layerAnimating = false;
            }
        });

        layerAnimating = true;
        layerAnimator.start();
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as is; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
