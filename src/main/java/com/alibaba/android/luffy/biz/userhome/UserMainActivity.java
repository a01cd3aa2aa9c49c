/*
 * Drives one user's profile page: a paged photo wall, an info header with friend, care and tab
 * controls, and a pager of post tabs (a grid of all posts plus AOI, face, live and story lists).
 * onCreate reads the uid, binds views and shows data cached in UserDataCache, then asks
 * UserHomePostPresenter for fresh data. The presenter answers through the UserHomePostView
 * callbacks, which fill feedCache, the per-tab lists and their adapters. Nested scrolling moves
 * the header and post pager together, scaling the photo wall and fading the top bar. EventBus
 * events and dialog results keep friendship, care, follow and post state in sync.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.alibaba.com.aspectj.annotation.Tracked;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFeedsActivity;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.biz.chat.FriendshipPushEvent;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtils;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.home.feed.event.AvatarInfo;
import com.alibaba.android.luffy.biz.home.feed.event.FollowCounter;
import com.alibaba.android.luffy.biz.home.feed.event.FollowState;
import com.alibaba.android.luffy.biz.home.feed.event.FriendAddedState;
import com.alibaba.android.luffy.biz.home.feed.event.FriendCareState;
import com.alibaba.android.luffy.biz.home.feed.event.IgnoredUserState;
import com.alibaba.android.luffy.biz.home.feed.event.UidBlackState;
import com.alibaba.android.luffy.biz.send.PublishRequest;
import com.alibaba.android.luffy.biz.userhome.feedsender.UserHomePostPresenter;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ClickThrottle;
import com.alibaba.android.luffy.tools.ContactManager;
import com.alibaba.android.luffy.tools.EventBusUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.FoldTextView;
import com.alibaba.android.luffy.widget.FriendOptButton;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.android.luffy.widget.MediaPagerAdapter;
import com.alibaba.android.luffy.widget.NestedScrollRefreshLayout;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LiveFeedPostModel;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTabBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WaterfallAoiFeedBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WaterfallDateFeedBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.android.rainbow_infrastructure.annotation.PageTrack;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.alibaba.rainbow.commonui.dialog.BottomDialog;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.dialog.MultiOptionsDialog;
import com.alibaba.rainbow.commonui.dialog.SingleOptionsDialog;
import com.alibaba.rainbow.commonui.store.Store;
import com.alibaba.rainbow.commonui.view.DividerItemDecoration;
import com.alibaba.rainbow.commonui.view.TextTabIndicatorView;
import com.facebook.drawee.drawable.ScalingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity implements the presenter's view, the photo wall page and loading listeners, the
 * header indicator, tab and filter listeners, and View.OnClickListener. Many callbacks below
 * therefore arrive as overridden methods rather than through stored listener objects.
 */
@PageTrack
@Route(path = "/rainbow/home/userhome")
public class UserMainActivity extends BaseFeedsActivity implements UserHomePostPresenter.UserHomePostView,
        MediaPagerAdapter.OnPageClickListener,
        MediaPagerAdapter.OnLoadingStateChangeListener,
        PhotoWallIndicator.OnIndicatorItemClickedListener,
        View.OnClickListener, UserInfoGroup.ViewerFilterListener, TextTabIndicatorView.IndicatorListener {
    private static final String TAG = "UserMainActivity";

    /** 参数: uid, 类型: String*/
    public static final String EXTRA_UID = "uid";
    /** 参数: 启动来源, 类型: String*/
    public static final String EXTRA_SOURCE = "source";
    /** 参数: animoji_video, 类型: String*/
    public static final String EXTRA_ANIMOJI_VIDEO = "animoji_video";
    /** 参数: say_hello, 类型: String*/
    public static final String EXTRA_SAY_HELLO = "say_hello";
    /** 参数: scroll_to_feed, 类型: boolean*/
    public static final String EXTRA_SCROLL_TO_FEED = "scroll_to_feed";
    /** 参数: reopen_chatting, 类型: boolean*/
    public static final String EXTRA_REOPEN_CHATTING = "reopen_chatting";

    //RequestCode
    /** 参数: EDIT_TYPE_REPLACE_PHOTO, 类型: int*/
    public static final String EXTRA_EDIT_TYPE = "edit_type";
    /**
     * Compared with the EXTRA_EDIT_TYPE extra that the photo wall screen returns: a match sends
     * the result down the replace-one-photo path in handleReplacePhoto, and any other value makes
     * onPhotoWallResult swap in the whole returned list.
     */
    public static final int EDIT_TYPE_REPLACE_PHOTO = 1000;
    /** 参数: REPLACE_ID, 类型: String*/
    public static final String EXTRA_REPLACE_ID = "replace_id";
    /** 参数: REPLACE_POSITION, 类型: int*/
    public static final String EXTRA_REPLACE_POSITION = "replace_position";
    /** 参数: FENCE_MEET, 类型: String*/
    public static final String EXTRA_FENCE_MEET = "fence_meet";
    /**
     * Request codes that onActivityResult dispatches on. They must stay distinct from each other
     * and from the literal 80 used by gotoEditActivity, or a result would be routed to the wrong
     * handler.
     */
    public static final int REQUEST_PICK_MEDIA = 16;
    public static final int REQUEST_PHOTO_WALL = 17;
    public static final int REQUEST_EDIT_LABEL = 18;
    public static final int REQUEST_SAY_HELLO = 19;
    public static final int REQUEST_EDIT_SIGN = 22;
    public static final int REQUEST_EDIT_NICK = 23;
    /**  Code=24, */
    public static final int REQUEST_NEED_REFRESH = 24 ;
    public static final int REQUEST_ADD_LABEL = 25;
    public static final int REQUEST_CREATE_STORY = 33;

    //ViewType
    public static final int VIEW_TYPE_DEFAULT = 1;

    /**
     * Column count of both staggered grids. scrollToPostPosition also uses it to round an adapter
     * position down to the start of its row, e.g. position 7 becomes 7 / 3 * 3 = 6.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * Set as tags on the inflated top bar menu views in initMenu and matched again in
     * onMenuItemClicked. The values only need to differ from one another.
     */
    private static final int MENU_SETTING = 100;
    private static final int MENU_EDIT = 101;
    private static final int MENU_CARE = 102;
    private static final int MENU_STORY_CREATE = 103;

    /**
     * Delay after a profile arrives before profileReady flips to true and nested scrolling is
     * allowed; applyPostTabs uses the same 600 ms as a literal for tabListReady.
     */
    private static final long POST_DELAY_MS = 600L;

    /**
     * Values of viewerFilter. getViewerFeedKey turns them into feedCache keys: self gives null
     * (later "m"), friend gives "f", other gives "a".
     */
    public static final int VIEWER_SELF = 0;
    public static final int VIEWER_FRIEND = 1;
    public static final int VIEWER_OTHER = 2;

    /**
     * feedCache key for the default post list, used when a result has no content type or the
     * viewer filter is self.
     */
    private static final String DEFAULT_FEED_KEY = "m";

    /**
     * Upper clamp on the header translation during an over-drag in onNestedScroll. It also sets
     * the photo wall zoom, since the scale passed on is transY / MAX_DRAG_OFFSET / 20 + 1, so a
     * full 20 dp drag gives 1.05.
     */
    private static final float MAX_DRAG_OFFSET = DisplayUtils.dp2px(20);
    /**
     * The grid scroll listeners show the date scrollbar only once the post pager has moved above
     * -(headerHeight + 100 dp), i.e. the header is well off screen.
     */
    private static final float INDICATOR_SHOW_OFFSET = DisplayUtils.dp2px(100);
    /**
     * Subtracted from the post pager height in adjustPostPagerHeight when the tab strip is
     * showing, so the pager fills exactly the space under the top bar and tabs.
     */
    private static final int TAB_INDICATOR_HEIGHT = DisplayUtils.dp2px(50);

    //member
    private float headerHeight = DisplayUtils.dp2px(240);

    /**
     * Base path for cropped pick results; openSingleMediaPicker appends "cropped" plus the current
     * photo count, so each new photo gets its own file name.
     */
    private String cropCachePath = RainbowFileUtil.CACHE_DIR;

    private ViewGroup rootContent;
    private UserInfoGroup userInfoGroup;

    /**
     * Last value from computeFriendButtonState. handleFriendButtonClicked switches on it, so it
     * must be refreshed (through refreshFriendButton) whenever the relationship in userHomePage
     * changes.
     */
    private int friendButtonState;

    /**
     * Counts global layout passes; the listener in initScrollAndLayout sizes the post pager on the
     * second pass and then unregisters itself.
     */
    private int globalLayoutCount;

    /**
     * Parent of the photo wall; onLayerScrollChanged hides it once the post list covers the top of
     * the screen.
     */
    private View photoWallGroup;
    private ViewPager photoWallPager;
    private MediaPagerAdapter photoWallAdapter;

    /**
     * Both exist only when viewing another user, since initMenu creates them only in that branch;
     * updateCareIcon and the alpha code null-check careIcon for the self page.
     */
    private ImageView moreMenuIcon;
    private ImageView careIcon;
    /**
     * Starts as "0" and is replaced by the uid extra; every numeric use parses it with
     * Long.parseLong, so isUserIdInvalid gates entry to the page.
     */
    private String userId = "0";
    // 启动来源，可能为空
    private String source;

    /**
     * Null until a cached or fetched profile arrives; onNewIntent resets it to null when switching
     * to another user.
     */
    private UserHomePageBean userHomePage;

    /**
     * Each recycler, adapter and layout manager stays null until UserMainPagerAdapter first
     * instantiates its tab, then is reused for later instantiations of that tab type.
     */
    private RecyclerView allFeedRecycler;
    private RecyclerView faceFeedRecycler;
    private RecyclerView aoiFeedRecycler;
    private RecyclerView liveFeedRecycler;
    private RecyclerView storyRecycler;
    private GridUserMainAdapter allFeedAdapter;
    private GridUserMainFaceAdapter faceFeedAdapter;
    private UserHomeAdapter aoiFeedAdapter;
    private LiveFeedAdapter liveFeedAdapter;
    private StoryAdapter storyAdapter;
    private StaggeredGridLayoutManager allFeedLayoutManager;
    private StaggeredGridLayoutManager faceFeedLayoutManager;
    private LinearLayoutManager aoiLayoutManager;
    private LinearLayoutManager liveLayoutManager;
    private LinearLayoutManager storyLayoutManager;

    /**
     * Posts of the default tab keyed by viewer filter key ("m", "f", "a"), so switching filters
     * can redraw from memory. refreshUserPosts creates or clears the entry and handleFeedResult
     * appends pages to it.
     */
    private Map<String, List<FeedPostBean>> feedCache = new HashMap<>(6);
    /**
     * Accumulated pages of the face, AOI, live and story tabs, cleared on a refresh and kept so a
     * tab view built later can show them straight away.
     */
    private List<FeedPostBean> faceFeedList = new ArrayList<>();
    private List<WaterfallDateFeedBean> aoiFeedList = new ArrayList<>();
    private List<LiveFeedPostModel> liveFeedList = new ArrayList<>();
    private List<FeedStoryDetailModel> storyFeedList = new ArrayList<>();
    /**
     * Current tab descriptors; pager position i shows postTabs.get(i), and index 0 is always an
     * ALL tab until a server list replaces it.
     */
    private List<PostTabBean> postTabs = new ArrayList<>();

    /**
     * Layout values kept by foldTextListener and userInfoChangeListener so the header can grow
     * when its text unfolds and be restored after an over-drag.
     */
    private int originUserInfoMarginTop;
    private int userInfoGroupHeight;
    private int userInfoGroupBaseHeight;

    private ViewPager postPager;
    private UserMainPagerAdapter pagerAdapter;
    private NestedScrollRefreshLayout refreshLayout;
    private UserMainScrollbar scrollbar;
    /**
     * Package-private presenter; created in initPresenter, which onCreate calls after bindViews,
     * so no presenter call may happen during view binding.
     */
    UserHomePostPresenter userHomePresenter;

    /**
     * True when the viewed uid equals the logged-in uid; decides menus, tab visibility and which
     * analytics page names are used.
     */
    private boolean isSelf;

    /**
     * One of VIEWER_SELF, VIEWER_FRIEND or VIEWER_OTHER; starts at VIEWER_SELF, so the default
     * feed key "m" is used first.
     */
    private int viewerFilter = 0;

    /**
     * Set from a blacklist result or a profile error; when true it hides tabs, blocks chat and
     * hello actions and changes failure toasts.
     */
    private boolean isInBlackList = false;

    /**
     * From the intent; when set, opening chat first posts ReopenChattingEvent and then finishes
     * this page.
     */
    private boolean reopenChatting;

    /**
     * Paging guards: a scroll listener sets its flag when it starts a load, and the matching
     * presenter callback clears it, so one idle scroll cannot queue a second request for the same
     * page.
     */
    private boolean allFeedLoading = false;
    private boolean faceFeedLoading = false;
    private boolean aoiLoading = false;
    private boolean liveLoading = false;
    private boolean storyLoading = false;
    private View loadingProgress;

    /**
     * Makes refreshTabs jump to the AOI tab only once on the user's own page, so later tab
     * refreshes keep whatever tab the user moved to.
     */
    private boolean aoiTabAutoSelected = false;

    /**
     * Result of adding or removing special care. Only code "200" is treated as success: it toasts,
     * stores the new flag and broadcasts FriendCareState, which onCareOperationEvent receives to
     * redraw the heart.
     */
    private SocialActions.SpecialCareCallback specialCareCallback = (friendId, code, special_care) -> {
        if ("200".equals(code)) {
            ToastUtils.show(UserMainActivity.this,
                    special_care ? R.string.special_care_settled : R.string.special_care_cancelled,
                    Toast.LENGTH_SHORT);
            userHomePage.setCare(special_care);
            EventBus.getDefault().post(new FriendCareState(friendId, special_care));
        }
    };

    /**
     * Shared by add friend and accept friend. On success it broadcasts FriendAddedState, which
     * onFriendOperationEvent turns into a delayed profile reload; on failure it redraws the button
     * from the unchanged profile.
     */
    private SocialActions.AddFriendCallback addFriendCallback = (uid, success, message, canRequestFriend) -> {
        if (success) {
            EventBus.getDefault().post(new FriendAddedState(uid, true));
            AnalyticsTracker.onUTPageClick("Page_LANProfileOther", "add_friend");
        } else {
            refreshFriendButton(1);
            ToastUtils.show(UserMainActivity.this,
                    isInBlackList ? R.string.opreation_dinied_black_list : R.string.add_friend_fail,
                    Toast.LENGTH_SHORT);
        }
    };

    /**
     * Posted 3 s after a grid stops scrolling to fade the scrollbar's date label; any new scroll
     * removes it first.
     */
    private Runnable hideIndicatorTask = () -> {
        scrollbar.updateIndicatorTextVisible(false, true);
    };

    /**
     * Opens the post detail for a tapped thumbnail. The post is looked up by id in the list handed
     * over, so the detail pager starts at that post; an empty or null list does nothing.
     */
    private FeedPostClickListener postThumbnailListener =
            (view, postList, postBean, gridPosition) -> {
        if (postList == null || postList.isEmpty()) {
            return;
        }
        int postPosition = indexOfPost(postList, postBean.getPostId());
        showPostDetailView(view, postList, postPosition, gridPosition, null, true);
    };

    /**
     * Keeps the header bottom fixed while its text folds or unfolds: y pixels of extra text move
     * the top margin up by y and grow the height by y. E.g. origin margin -300 and base height 400
     * with y = 50 give margin -350 and height 450, and headerHeight follows.
     */
    private FoldTextView.HeightChangeListener foldTextListener = new FoldTextView.HeightChangeListener() {
        @Override
        public void onHeightChange(int y) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) userInfoGroup.getLayoutParams();
            params.topMargin = originUserInfoMarginTop - y;
            params.height = userInfoGroupBaseHeight + y;
            userInfoGroup.setLayoutParams(params);
            headerHeight = photoWallPager.getMeasuredHeight() + params.topMargin;
            userInfoGroupHeight = params.height;
        }

        // Runs once the folded text height is known; the chained -= writes the new margin into
        // both the layout params and originUserInfoMarginTop, so later onHeightChange calls work
        // from this shifted base.
        @Override
        public void onHeightInited(int height) {
            userInfoGroupBaseHeight = userInfoGroup.getMeasuredHeight();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) userInfoGroup.getLayoutParams();
            originUserInfoMarginTop = params.topMargin -= height;
            userInfoGroup.setLayoutParams(params);
            headerHeight = photoWallPager.getMeasuredHeight() + originUserInfoMarginTop;
            userInfoGroupHeight = userInfoGroupBaseHeight;

            LogUtils.i(TAG, "mUserInfoGroupHeight "
                    + userInfoGroupHeight + ", mOriginUserInfoMarginTop " + originUserInfoMarginTop);
        }
    };
    /**
     * The header content changed; the height is read 100 ms later so the new layout pass has
     * finished and getMeasuredHeight returns the new size.
     */
    private UserInfoGroup.UserInfoChangeListener userInfoChangeListener = new UserInfoGroup.UserInfoChangeListener() {
        @Override
        public void onChange() {
            userInfoGroup.postDelayed(() -> {
                userInfoGroupBaseHeight = userInfoGroup.getMeasuredHeight();
                userInfoGroupHeight = userInfoGroupBaseHeight;
                LogUtils.i(TAG, "mUserInfoGroupHeight "
                        + userInfoGroupHeight);

            }, 100);
        }
    };

    /**
     * Photo wall items in pager order. Uploads are added here first with the uploading flag and
     * later patched in onUploadFinished by their index.
     */
    private ArrayList<MediaData> mediaList = new ArrayList<>();

    /**
     * The running fling animation; onNestedScroll cancels it so a new touch scroll takes over from
     * an animation in progress.
     */
    private ValueAnimator scrollAnimator;

    /**
     * Repeated selection of the same filter is ignored. Otherwise the presenter is told the new
     * feed key, and the grid redraws from feedCache when that key was loaded before or asks the
     * server through reloadCurrentTab when it was not.
     */
    private void applyViewerFilter(int filterType) {
        if (viewerFilter == filterType) {
            return;
        }
        viewerFilter = filterType;
        userInfoGroup.updateViewer(filterType);

        userHomePresenter.updateVisible(getViewerFeedKey());
        List<FeedPostBean> data = feedCache.get(getCurrentFeedKey());
        if ( data != null ) {
            if ( allFeedAdapter != null ) {
                allFeedAdapter.refreshData(data);
            }
        } else {
            reloadCurrentTab();
        }
    }

    /**
     * Valid means non-empty and parseable as a long, e.g. "123" passes while "abc" or "" fail;
     * every later Long.parseLong(userId) relies on this check having passed.
     */
    private boolean isUserIdInvalid() {
        if (TextUtils.isEmpty(userId)) {
            return true;
        }
        try {
            Long.parseLong(userId);
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    /**
     * The heart is shown only for friends, red when cared for, white otherwise; it stays gone
     * until a profile exists.
     */
    private void updateCareIcon(){
        if (careIcon == null || userHomePage == null) {
            return;
        }
        if (userHomePage.isFriend()) {
            careIcon.setVisibility(View.VISIBLE);
            careIcon.setImageResource(userHomePage.isCare() ?
                    R.drawable.ico_heart_red : R.drawable.ico_heart_white);
        } else {
            careIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the blacklist flag and toasts the denial when set, so callers can break out in one
     * line.
     */
    private boolean isInBlackListWithToast(){
        if (isInBlackList) {
            ToastUtils.show(getApplicationContext(),
                    R.string.opreation_dinied_black_list, Toast.LENGTH_SHORT);
        }
        return isInBlackList;
    }

    /**
     * A null type counts as ALL. AOI, FACE, LIVE and STORY check their own lists; any other type,
     * including ALL, checks the feedCache entry for the current viewer key, and a missing entry
     * counts as empty.
     */
    private boolean isTabEmpty(String type) {
        if (type == null) {
            type = "ALL";
        }
        switch (type) {
            case "AOI":
                return aoiFeedList.isEmpty();
            case "FACE":
                return faceFeedList.isEmpty();
            case "LIVE":
                return liveFeedList.isEmpty();
            case "STORY":
                return storyFeedList.isEmpty();
        }
        String feedKey = getCurrentFeedKey();
        List<FeedPostBean> list = feedCache.get(feedKey);
        return list == null || list.isEmpty();
    }

    /**
     * Recomputes the state first, then redraws. The argument is an animation type that reaches
     * updateButtonState as its first argument, with the new state as its second.
     */
    private void refreshFriendButton(int animType) {
        friendButtonState = computeFriendButtonState();
        if (userInfoGroup != null) {
            updateFriendButton(animType, userInfoGroup.getFriendButton(), true);
        }
    }

    /**
     * Confirmation for blacklisting; the presenter's answer comes back through onAddedToBlackList.
     * The self check stops a user from blacklisting their own id.
     */
    private void confirmAddToBlackList() {
        new BottomDialog.Builder(this)
                .setMessage(R.string.add_black_list_alert)
                .setPositiveButton(R.string.sure, view -> {
                    if (isSelf) {
                        return;
                    }
                    userHomePresenter.addToBlackList(userId);
                }).build().show();
    }

    /**
     * Tabs beyond the first show on the own page always, and otherwise only for a loaded,
     * non-blacklisted friend who is not blocked. UserMainPagerAdapter.getCount caps the pager at
     * one page when this is false.
     */
    private boolean shouldShowTabs() {
        if (isSelf) {
            return true;
        }
        if (userHomePage == null) {
            return false;
        }
        if (isInBlackList) {
            return false;
        }
        return userHomePage.isFriend() && !userHomePage.isBlocked();
    }

    /**
     * 更新FriendButton
     * @param friendButtonState
     * @param button
     * @param updateVisible 是否允许更新可见性
     */
    private void updateFriendButton(int friendButtonState, FriendOptButton button, boolean updateVisible) {
        // Special accounts are decided by uid before the profile is checked: the assistant account
        // always gets fixed state (1, 2) and stays visible, official accounts are hidden, and then
        // the own page or a missing profile hides the button.
        if (button == null || isUserIdInvalid()) {
            return;
        }
        long targetUid = Long.parseLong(userId);
        if (UserIdentityUtils.isLanLanAssistant(targetUid)) {
            button.updateButtonState(1, 2);
            button.setVisibility(View.VISIBLE);
            return;
        } else if (UserIdentityUtils.isOfficialUserId(targetUid)) {
            button.setVisibility(View.GONE);
            return;
        }
        if (isSelf || userHomePage == null) {
            button.setVisibility(View.GONE);
            return;
        }
        // With updateVisible false the current visibility is kept and only the button state
        // changes.
        if (updateVisible) {
            button.setVisibility(View.VISIBLE);
        }
        button.updateButtonState(friendButtonState, this.friendButtonState);
    }

    /**
     * Toggles hiding the own posts from this user; the dialog text and the presenter call are both
     * chosen by the current isShieldMe flag, and the result returns via onAddedToIgnoreList or
     * onRemovedFromIgnoreList.
     */
    private void confirmShieldMyPost() {
        boolean shieldMe = userHomePage.isShieldMe();
        new BottomDialog.Builder(this)
                .setMessage(shieldMe ? R.string.remove_shield_my_post_alert
                        : R.string.shield_my_post_alert)
                .setPositiveButton(R.string.sure, view -> {
                    if (isSelf) {
                        return;
                    }
                    if (shieldMe) {
                        userHomePresenter.unIgnoreUserPost(userId, true);
                    } else {
                        userHomePresenter.ignoreUserPost(userId, true);
                    }
                }).build().show();
    }

    /**
     * Three readiness flags that must all be true before nested scrolling moves the header (see
     * isProfileReady); they are set by the profile, photo list and tab list arrivals.
     */
    private boolean profileReady;
    private boolean picListReady;
    private boolean tabListReady;
    private boolean isProfileReady() {
        boolean ready = profileReady && picListReady && tabListReady;
        if (!ready) {
            LogUtils.w(TAG, "user profile not ready, "
                    + profileReady + ", " + picListReady + ", " + tabListReady);
        }
        return ready;
    }

    /**
     * Pushes shouldShowTabs to the grid adapter as its friend flag, then rebuilds the tabs; the
     * local is named self but holds the tab visibility result.
     */
    private void refreshFriendState() {
        boolean self = shouldShowTabs();
        if (allFeedAdapter != null) {
            allFeedAdapter.setIsFriend(self);
        }
        refreshTabs();
    }

    /**
     * Toggles hiding this user's posts from the viewer, choosing text and presenter call from the
     * current isShieldTa flag.
     */
    private void confirmIgnorePost() {
        boolean ta = userHomePage.isShieldTa();
        new BottomDialog.Builder(this)
                .setMessage(ta ? R.string.remove_uninteresting_list_alert
                        : R.string.ignore_post_alert)
                .setPositiveButton(R.string.sure, view -> {
                    if (isSelf) {
                        return;
                    }
                    if (ta) {
                        userHomePresenter.unIgnoreUserPost(userId, false);
                    } else {
                        userHomePresenter.ignoreUserPost(userId, false);
                    }
                })
                .build()
                .show();
    }

    /**
     * Keeps an open post detail in step with the list of the current tab. LIVE and STORY give no
     * FeedPostBean list, so their detail is closed, as is any detail whose list became empty.
     */
    private void notifyPostDetailIfShowing() {
        if (!isPostDetailShowing()) {
            return;
        }
        List<FeedPostBean> list = null;
        String type = getCurrentTabType();
        if ("ALL".equals(type)) {
            if (allFeedAdapter != null) {
                list = allFeedAdapter.getList();
            }
        } else {
            if ("AOI".equals(type)) {
                if (aoiFeedAdapter != null) {
                    list = aoiFeedAdapter.getPosts();
                }
            } else if ("FACE".equals(type)) {
                if (faceFeedAdapter != null) {
                    list = faceFeedAdapter.getList();
                }
            }
        }
        if (list != null && !list.isEmpty()) {
            notifyPostDetailChanged(list);
        } else {
            hidePostDetailView();
        }
    }

    /**
     * Unfollow confirmation. On success the profile is patched locally (follow and request flags
     * off, follow count minus one) and redrawn without a refetch; on failure only a network toast
     * is shown.
     */
    private void confirmRemoveFollow() {
        if (userHomePage == null) {
            return;
        }
        new CommonAlertDialog.Builder(this)
                .setMessage(R.string.cancel_follow_alert)
                .setPositiveButton(R.string.sure, v ->
                        SocialActions.removeFollow(userHomePage.getUid(), (uid, success) -> {
                            if (success) {
                                userHomePage.setFollow(false);
                                userHomePage.setRequestFriend(false);
                                userHomePage.setFollowUserCount(userHomePage.getFollowUserCount() - 1);
                                userInfoGroup.updateUserProfile(userHomePage);
                                refreshFriendButton(1);
                            } else {
                                ToastUtils.show(UserMainActivity.this, R.string.no_network_error,
                                        Toast.LENGTH_SHORT);
                            }
                        }))
                .build().show();
    }

    /**
     * Picks the photo wall size from the screen aspect ratio. E.g. 1080 / 1920 = 0.56 gives a 380
     * dp wall with the header pulled up 140 dp, while a ratio of 0.8 or more gives 420 dp and 100
     * dp.
     */
    private void adjustPhotoWallLayout() {
        float ratio = (float) DisplayUtils.getScreenWidthPx() / DisplayUtils.getScreenHeightPx();
        // 考虑到最差情况, 这里做了一个宽高比的适配
        boolean shouldMakePhotoWallHigher = ratio >= 0.8f;
        photoWallPager.getLayoutParams().height = shouldMakePhotoWallHigher ? DisplayUtils.dp2px(420) : DisplayUtils.dp2px(380);
        ((ViewGroup.MarginLayoutParams) userInfoGroup.getLayoutParams())
                .topMargin = shouldMakePhotoWallHigher ? DisplayUtils.dp2px(-100) : DisplayUtils.dp2px(-140);
    }

    /**
     * Unfriend confirmation; the result arrives in removeFriend.
     */
    private void confirmDeleteFriend() {
        new BottomDialog.Builder(this)
                .setMessage(R.string.delete_friend_confirm)
                .setPositiveButton(R.string.sure, view -> {
                    if (isSelf) {
                        return;
                    }
                    userHomePresenter.removeFriend(userId);
                }).build().show();
    }

    /**
     * Makes the post pager exactly fill the screen below the top bar and tab strip once the header
     * is scrolled away. E.g. root 2000 px, top bar 200 px and a 150 px tab strip give 1651 px; the
     * extra pixel comes from the code.
     */
    private void adjustPostPagerHeight(){
        if (postPager == null) {
            return;
        }
        ViewGroup.LayoutParams params = postPager.getLayoutParams();
        params.height = rootContent.getHeight()
                - getTopBar().getHeight() - (userInfoGroup.isTabShowing() ? TAB_INDICATOR_HEIGHT : 0) + 1;
        postPager.setLayoutParams(params);
    }

    /**
     * Confirmation for leaving the blacklist; the result arrives in onRemovedFromBlackList.
     */
    private void confirmRemoveFromBlackList(){
        new BottomDialog.Builder(this)
                .setMessage(R.string.remove_black_list_alert)
                .setPositiveButton(R.string.sure, view -> {
                    if (isSelf) {
                        return;
                    }
                    userHomePresenter.removeFromBlackList(userId);
                }).build().show();
    }

    /**
     * Resets to the single default ALL tab and replaces it only with a non-empty list, so an empty
     * server answer still leaves one tab. A network list is also cached and the second tab is
     * prefetched.
     */
    private void applyPostTabs(List<PostTabBean> list, boolean fromCache) {
        initDefaultTabs();
        if (list != null && list.size() > 0) {
            postTabs.clear();
            postTabs.addAll(list);
        }
        refreshTabs();
        if (!fromCache) {
            savePostTabsCache(postTabs);
            if (postTabs.size() > 1) {
                requestTabPosts(postTabs.get(1).getType(), true);
            }
        }
        // Tab readiness is delayed like profileReady so the pager can lay out the new tabs before
        // scrolling is allowed.
        photoWallPager.postDelayed(() -> tabListReady = true, 600L);
    }

    /**
     * A fence_meet source reports the target as "MEET", any other as "USER". The shown name is the
     * source when one exists and the source is not fence_meet, otherwise the profile's user name;
     * success is a true flag with first button type "200".
     */
    private void openReportDialog(){
        boolean fenceMeet = EXTRA_FENCE_MEET.equals(source);
        ReportDialog.ReportDialogBuilder builder = new ReportDialog.ReportDialogBuilder(this);
        builder.addButtonContents(ReportDialog.REASON_CODES.keySet(), (b, firstButtonType, secondButtonType) -> {
            if(b && (!TextUtils.isEmpty(firstButtonType) && firstButtonType.equals("200"))){
                ToastUtils.show(RBApplication.getInstance(), R.string.report_succeed, Toast.LENGTH_SHORT);
            }
        }).setReportContent(userId, fenceMeet ? "MEET" : "USER",
                null, null, source != null && !fenceMeet ? source : userHomePage.getUserName())
                .build().show();
    }

    /**
     * alpha 0 means a transparent bar and 1 a solid white one, with values above 1 clamped. Items
     * darken with the background while the care heart fades out, e.g. alpha 0.6 gives white and
     * black at 153 of 255 and the heart at 0.4.
     */
    private void updateTopBarAlpha(float alpha) {
        alpha = alpha > 1 ? 1 : alpha;
        if (alpha > 0.9f) {
            updateCareIcon();
        }
        int alphaValue = (int) (alpha * 255);
        setTopBarBackgroundColor(Color.argb(alphaValue, 0xFF, 0xFF,0xFF));
        if (careIcon != null) {
            careIcon.setAlpha(1 - alpha);
        }
        setTopBarItemColor(Color.argb(alphaValue, 0, 0, 0));
        // The status bar switches to light mode past half opacity and is switched back only by
        // resetTopBarStyle.
        if (alpha > 0.5f && !isLightStatusBar()) {
            setLightStatusBar(true);
        }
    }

    /**
     * Removes every entry with that id; stepping i back after a removal rechecks the element that
     * slid into the freed index.
     */
    private void removePostFromList(List<FeedPostBean> postList, long postId) {
        if (postList == null) {
            return;
        }
        int deleteIndex = -1;
        for (int i = 0; i < postList.size(); i++) {
            if (postList.get(i).getPostId() == postId) {
                postList.remove(i);
                if (deleteIndex < 0) {
                    deleteIndex = i;
                }
                i--;
            }
        }
    }

    /**
     * Shared by refresh and load-more results of the default tab. A blocked profile empties the
     * grid. The page is appended to the cached list for its content type, but the grid is only
     * touched when that type matches the current viewer key, so a late answer for another filter
     * just fills the cache.
     */
    private void handleFeedResult(boolean isRefresh,
                                  List<FeedPostBean> feedBeans, String contentType) {
        if (isBlocked()) {
            if (allFeedAdapter != null) {
                allFeedAdapter.refreshData(null);
            }
            return;
        }

        if (TextUtils.isEmpty(contentType)) {
            contentType = DEFAULT_FEED_KEY;
        }

        List<FeedPostBean> postList = feedCache.get(contentType);
        if (postList != null && feedBeans != null) {
            postList.addAll(feedBeans);
        }
        if (getCurrentFeedKey().equals(contentType)) {
            if (allFeedAdapter != null) {
                if (isRefresh) {
                    allFeedAdapter.refreshData(feedBeans);
                } else {
                    allFeedAdapter.addMoreData(feedBeans);
                }
            }
            // End-of-data is signalled only while ALL is the visible tab, since the refresh
            // layout's load-more state is shared by all tabs.
            if ("ALL".equals(getCurrentTabType())) {
                if (feedBeans == null || feedBeans.size() == 0) {
                    refreshLayout.setLoadmoreFinished(true);
                    setPostDetailLoadMoreFinished(true);
                }

                refreshLayout.finishLoadmore();
            }
            notifyPostDetailIfShowing();
        }

    }

    /**
     * 全部、我的、异地请求结果合并处理
     * */
    @Override
    public void refreshUserPosts(boolean isSuccess,
                                 List<FeedPostBean> feedBeans, boolean fromCache, String contentType) {
        // A failed request still passes its posts to handleFeedResult as a refresh but leaves
        // allFeedLoading unchanged and the cache entry as it was.
        if (!isSuccess) {
            ToastUtils.show(getApplicationContext(), getString(R.string.no_network_error), Toast.LENGTH_SHORT);
            handleFeedResult(true, feedBeans, contentType);
            return;
        }
        allFeedLoading = false;
        // Network pages are persisted for the next cold start; pages read back from that cache are
        // not written again.
        if (!fromCache) {
            if (feedBeans != null) {
                UserDataCache.saveOrUpdate("user_main_all_feed_" + userId, JSON.toJSONString(feedBeans));
            }
        }
        if (TextUtils.isEmpty(contentType)) {
            contentType = DEFAULT_FEED_KEY;
        }
        // The cache entry is emptied or created before handleFeedResult appends, so after a
        // refresh it holds exactly this page.
        List<FeedPostBean> postList = feedCache.get(contentType);
        if (postList != null) {
            postList.clear();
        } else {
            postList = new ArrayList<>();
            feedCache.put(contentType, postList);
        }
        handleFeedResult(true, feedBeans, contentType);

        // A successful refresh re-enables load-more for the visible ALL tab after an earlier empty
        // page turned it off.
        if (getCurrentFeedKey().equals(contentType)) {
            if ("ALL".equals(getCurrentTabType())) {
                refreshLayout.setLoadmoreFinished(false);
                setPostDetailLoadMoreFinished(false);
            }
        }
    }

    /**
     * Deletes the post from all three viewer lists and redraws the grid from whichever list is
     * current. The return value reports whether the default "m" list is now empty or missing,
     * which onPostDelete uses to rebuild the pager.
     */
    private boolean removePostFromFeedCache(long postId) {
        String currentKey = getCurrentFeedKey();

        List<FeedPostBean> viewerFriendPost = feedCache.get("f");
        removePostFromList(viewerFriendPost, postId);
        if ("f".equals(currentKey) && allFeedAdapter != null) {
            allFeedAdapter.refreshData(viewerFriendPost);
        }

        List<FeedPostBean> all = feedCache.get(DEFAULT_FEED_KEY);
        removePostFromList(all, postId);
        if (DEFAULT_FEED_KEY.equals(currentKey) && allFeedAdapter != null) {
            allFeedAdapter.refreshData(all);
        }
        boolean viewerSelfEmpty = all == null || all.isEmpty();

        List<FeedPostBean> viewerOtherPost = feedCache.get("a");
        removePostFromList(viewerOtherPost, postId);
        if ("a".equals(currentKey) && allFeedAdapter != null) {
            allFeedAdapter.refreshData(viewerOtherPost);
        }
        return viewerSelfEmpty;
    }

    /**
     * Finds the replaced photo by its user picture id. Without an id the new photo is appended; an
     * id that matches nothing leaves media null, which uploadMediaFromIntent also treats as an
     * append.
     */
    private void handleReplacePhoto(Intent data) {
        if (data == null) {
            return;
        }
        // 替换图片
        String replaceId = data.getStringExtra(EXTRA_REPLACE_ID);
        int replacePosition = data.getIntExtra(EXTRA_REPLACE_POSITION, -1);
        MediaData media = null;
        if (!TextUtils.isEmpty(replaceId)) {
            for (int i = 0; i < mediaList.size(); i++) {
                String itemUid = mediaList.get(i).getUserPicId();
                if (itemUid != null && itemUid.equals(replaceId)) {
                    media = mediaList.get(i);
                    break;
                }
            }
        } else {
            replacePosition = mediaList.size();
        }
        uploadPhotoFromIntent(data, media, replacePosition);
    }

    /**
     * AOI results nest posts as date group → AOI group → posts; every level is walked and matching
     * posts removed, stepping k back after each removal.
     */
    private void removePostFromAoiCache(long postId) {
        for (int i = 0; i < aoiFeedList.size(); i++) {
            WaterfallDateFeedBean feedBean = aoiFeedList.get(i);
            List<WaterfallAoiFeedBean> aoiFeedBeans = feedBean.getPostFeedResultList();
            if (aoiFeedBeans == null) {
                continue;
            }
            for (int j = 0; j < aoiFeedBeans.size(); j++) {
                List<FeedPostBean> postList = aoiFeedBeans.get(j).getPostModelList();
                if (postList == null) {
                    continue;
                }
                for (int k = 0; k < postList.size(); k++) {
                    if (postList.get(k).getPostId() == postId) {
                        postList.remove(k);
                        k -= 1;
                    }
                }
            }
        }
    }

    /**
     * Same removal as removePostFromList but on the face list kept for the face tab.
     */
    private void removePostFromFaceCache(long postId) {
        for (int i = 0; i < faceFeedList.size(); i++) {
            if (faceFeedList.get(i).getPostId() == postId) {
                faceFeedList.remove(i);
                i -= 1;
            }
        }
    }

    private void deleteLocalFile(String localUrl) {
        if (TextUtils.isEmpty(localUrl)) {
            return;
        }
        if (localUrl.startsWith("file://")) {
            localUrl = localUrl.substring(7);
        }
        File file = new File(localUrl);
        if (file.exists()) {
            file.delete();
        }
    }

    private void uploadPhotoFromIntent(Intent fromIntent, MediaData replaceData, int position) {
        uploadMediaFromIntent(fromIntent, replaceData, null, position);
    }

    /**
     * Reads a picture from the "pic" extra or else a video from "video", and starts the upload
     * through the presenter. The item is also put in the photo wall at once with the uploading
     * flag, so it shows before the server answers and openPhotoWall refuses to open meanwhile.
     */
    private void uploadMediaFromIntent(Intent fromIntent,
                                       MediaData replaceData,
                                       String label,
                                       int position) {
        if (fromIntent == null) {
            return;
        }
        MediaData media = null;
        PictureContent pictureContent = (PictureContent) fromIntent.getSerializableExtra("pic");
        if (pictureContent != null) {
            media = MediaData.getPhotoBeanFrom(pictureContent);
            userHomePresenter.uploadWallContent(pictureContent, replaceData, label, position);
        } else {
            VideoContent videoContent = (VideoContent) fromIntent.getSerializableExtra("video");
            if (videoContent != null) {
                media = MediaData.getPhotoBeanFrom(videoContent);
                userHomePresenter.uploadWallContent(videoContent, replaceData, label, position);
            }
        }
        if (media != null) {
            media.setUploading(true);
            // A new item goes to the end and the wall pages to it; a replacement keeps the old
            // item's index, or is appended when the old item is no longer in the list.
            if (replaceData == null) {
                mediaList.add(media);
                photoWallAdapter.setMediaList(mediaList);
                photoWallPager.setCurrentItem(mediaList.size() - 1);
            } else {
                int replaceIndex = mediaList.indexOf(replaceData);
                if (replaceIndex >= 0) {
                    mediaList.remove(replaceIndex);
                    mediaList.add(replaceIndex, media);
                } else {
                    mediaList.add(media);
                    replaceIndex = mediaList.size() - 1;
                }
                photoWallAdapter.setMediaList(mediaList);
                photoWallPager.setCurrentItem(replaceIndex);
            }

            userInfoGroup.updateUserPicList(mediaList);
        }
    }

    /**
     * Cache reads run before the network requests in onCreate, so the page shows stale data at
     * once; the profile comes first so friend state and tab visibility are known when the cached
     * feed and tabs are applied.
     */
    private void loadCachedData() {
        loadCachedProfile();
        loadCachedAllFeed();
        loadCachedPostTabs();
    }

    /**
     * Largest last-visible position across the grid spans, e.g. [10, 12, 11] gives 12; a null or
     * empty array gives 0.
     */
    private int findMaxPosition(int[] maxPositions) {
        if (maxPositions == null || maxPositions.length == 0) {
            return 0;
        }
        int result = maxPositions[0];
        for (int i : maxPositions) {
            if (i > result) {
                result = i;
            }
        }
        return result;
    }

    /**
     * 根据tab查找指定feed所在的view
     * */
    private View findPostView(int tabPosition, int mediaPosition, long postId) {
        // The view is searched for in the currently visible tab's list, not in tabPosition's; tabs
        // other than ALL, FACE and AOI have no thumbnail to return to.
        String type = getCurrentTabType();
        if ("ALL".equals(type)) {
            return findAllFeedView(tabPosition, postId);
        }
        if ("FACE".equals(type)) {
            return findFaceFeedView(tabPosition, postId);
        }
        if ("AOI".equals(type)) {
            return findAoiPostView(tabPosition, mediaPosition, postId);
        }
        // 其他的暂时都不可跳转
        return null;
    }

    private View findAllFeedView(int position, long postId) {
        // The adapter maps the detail pager position and post id to its own position; null is
        // returned when the post is not in the grid or its row is not laid out.
        int adapterPosition = allFeedAdapter.getItemPosition(position, postId);
        if (adapterPosition < 0) {
            return null;
        }
        return allFeedLayoutManager.findViewByPosition(adapterPosition);
    }

    private View findAoiPostView(int position, int mediaPosition, long postId) {
        // An AOI row holds several media, so after finding the row the holder returns the child
        // for the detail's media position, with a negative position treated as 0.
        int adapterPosition = aoiFeedAdapter.getItemPosition(position, postId);
        if (adapterPosition < 0) {
            return null;
        }
        View view = aoiLayoutManager.findViewByPosition(adapterPosition);
        if (view == null) {
            return null;
        }
        RecyclerView.ViewHolder viewHolder = aoiFeedRecycler.getChildViewHolder(view);
        if (viewHolder instanceof UserHomeAdapter.FeedViewHolder) {
            return ((UserHomeAdapter.FeedViewHolder) viewHolder).findViewBy(Math.max(mediaPosition, 0));
        }
        return null;
    }

    /**
     * Maps the profile's relationship flags to the button state, checked in order: friend gives 2,
     * an incoming request gives 3 when already following and 7 otherwise, an outgoing request
     * gives 6, following gives 1, and everything else, including no profile, gives 7.
     */
    private int computeFriendButtonState() {
        if (userHomePage == null) {
            return 7;
        }
        if (userHomePage.isFriend()) {
            return 2;
        }
        if (userHomePage.isReceiveFriend()) {
            return userHomePage.isFollow() ? 3 : 7;
        }
        if (userHomePage.isRequestFriend()) {
            return 6;
        }
        if (userHomePage.isFollow()) {
            return 1;
        }
        return 7;
    }

    /**
     * The pager position indexes postTabs directly; with no tabs the page counts as ALL.
     */
    private String getCurrentTabType() {
        if (postTabs.isEmpty()) {
            return "ALL";
        }
        return postTabs.get(postPager.getCurrentItem()).getType();
    }

    private View findFaceFeedView(int position, long postId) {
        int adapterPosition = faceFeedAdapter.getItemPosition(position, postId);
        if (adapterPosition < 0) {
            return null;
        }
        return faceFeedLayoutManager.findViewByPosition(adapterPosition);
    }

    /**
     * Most negative header translation: the header plus the tab strip's offset is moved up until
     * the tabs sit just under the top bar. E.g. headerHeight 900, tab y 300 and a 200 px bar give
     * 200 - 1200 = -1000.
     */
    private float computeMinTranslationY() {
        float y = headerHeight + userInfoGroup.getPostTabY();
        return  getTopBar().getHeight() - y;
    }

    /**
     * Linear search by post id; -1 when the list is null or lacks the post.
     */
    private int indexOfPost(List<FeedPostBean> feedPostBeans, long id) {
        if (feedPostBeans == null) {
            return -1;
        }
        for (int i = 0; i < feedPostBeans.size(); i++) {
            if (feedPostBeans.get(i).getPostId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a list's scroll offset to a position along a track: h * offset / (range - extent),
     * capped at h. The grids pass (scrollbar height, 0, extent, range, offset), e.g. h 1000,
     * extent 2000, range 10000, offset 4000 give 1000 * 4000 / 8000 = 500.
     */
    private int computeScrollPosition(int height,
                                      int minHeight,
                                      float listHeight,
                                      float height0,
                                      float firstHeight) {
        int h = height - minHeight;
        int pos = Math.round(h * firstHeight / (height0 - listHeight));
        // When the whole list fits, range - extent is 0; a positive offset then gives infinity,
        // which rounds to Integer.MAX_VALUE and is capped here to h.
        if (pos > h) {
            pos = h;
        }
        return pos;
    }

    /**
     * A filter outside the three known values also gets "a".
     */
    private String getViewerFeedKey() {
        switch (viewerFilter) {
            case VIEWER_SELF:
                return null;
            case VIEWER_FRIEND:
                return "f";
            case VIEWER_OTHER:
                return "a";
        }
        return "a";
    }

    @NonNull
    private String getCurrentFeedKey() {
        // VIEWER_SELF yields null, which becomes the default key "m", so the result is never
        // empty.
        String key = getViewerFeedKey();
        if (TextUtils.isEmpty(key)) {
            key = DEFAULT_FEED_KEY;
        }
        return key == null ? DEFAULT_FEED_KEY : key;
    }

    @Tracked(event = "Profile")
    private void gotoEditActivity() {
        if (!isSelf) {
            return;
        }
        ARouter.getInstance()
                .build("/rainbow/user/setting")
                .withSerializable("user", userHomePage)
                .navigation(this, 80);
    }

    private void openPhotoWall(int startPosition) {
        // Opening the full photo wall is refused while any item is still uploading, because such
        // items have no server id yet and the wall screen edits by id.
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).isUploading()) {
                ToastUtils.show(getApplicationContext(),
                        R.string.uploading_please_wait, Toast.LENGTH_SHORT);
                return;
            }
        }
        ARouter.getInstance()
                .build("/rainbow/home/userhome/photowall")
                .withString("extra_uid", userId)
                .withSerializable("photo_list", mediaList)
                .withInt("position", startPosition)
                .withBoolean("extra_enable_edit", isSelf)
                .navigation(UserMainActivity.this, REQUEST_PHOTO_WALL);
    }

    private void openSingleMediaPicker() {
        // Opens the single media picker; its result arrives as REQUEST_PICK_MEDIA and goes to
        // onPhotoWallAdded.
        ARouter.getInstance()
                .build("/rainbow/widget/activity/singleMediaPicker")
                .withString("extra_cropped_path", cropCachePath + "cropped" + mediaList.size())
                .navigation(this, REQUEST_PICK_MEDIA);
    }

    /**
     * 读取本地的“全部”动态
     */
    private void loadCachedAllFeed() {
        // Cached pages are fed through refreshUserPosts with a null content type, so they land
        // under the default key "m" and are not written back to disk.
        String value = UserDataCache.getValue("user_main_all_feed_" + userId);
        if (!TextUtils.isEmpty(value)) {
            List<FeedPostBean> postBeans = null;
            try {
                postBeans = JSON.parseArray(value, FeedPostBean.class);
            } catch (Exception e) {
                LogUtils.e(TAG, "error parse cache: " + e);
            }
            if (postBeans != null) {
                refreshUserPosts(true, postBeans, true, null);
            }
        }
    }

    private void openAddLabel() {
        // An empty gender is sent when no profile is loaded yet.
        String gender = userHomePage == null ? "" : userHomePage.getUserGender();
        RBActivityLauncherUtils.enterAddLabelActivityForResult(
                this, REQUEST_ADD_LABEL, userId,
                "u", true, "homepage", gender, "");
    }

    private void loadCachedPostTabs() {
        // Only null is skipped before parsing; unparseable text is caught and logged, and an empty
        // list leaves the default tabs alone.
        String value = UserDataCache.getValue("user_post_tab_list_" + userId);
        if (value != null) {
            List<PostTabBean> list = null;
            try {
                list = JsonParseUtil.parserJsonArray(PostTabBean.class, value);
            } catch (Exception e) {
                LogUtils.e(TAG, "error parse cache: " + e);
            }
            if (list != null && !list.isEmpty() && userId != null) {
                applyPostTabs(list, true);
            }
        }
    }

    private void reloadProfileOnResult(@NonNull Intent data) {
        boolean needRefresh = data.getBooleanExtra("needRefresh", false);
        if (needRefresh) {
            userHomePresenter.loadUserProfile(false);
        }
    }

    /**
     * Out-of-range indexes are ignored. An empty tab is refreshed from its first page; a tab with
     * data asks for its next page, which is how the scroll listeners page.
     */
    private void requestTabPostsAtIndex(int index) {
        if (postTabs == null || index < 0 || index >= postTabs.size()) {
            return;
        }
        String type = postTabs.get(index).getType();
        requestTabPosts(type, isTabEmpty(type));
    }

    /**
     * The picked photo is appended to the wall immediately while its upload runs.
     */
    private void onPhotoWallAdded(Intent data) {
        // 需要立刻显示
        uploadPhotoFromIntent(data, null, mediaList.size());
        AnalyticsTracker.onEvent(this, "mine_addphotowall", null);
        AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "mine_add");
    }

    /**
     * Restores the profile saved by onPause and runs the same path as a network profile, so the
     * header and friend state show before any network answer.
     */
    private void loadCachedProfile() {
        String profileJson = UserDataCache.getValue("ur_profile_" + userId);
        if (!TextUtils.isEmpty(profileJson)) {
            UserHomePageBean userHomePageBean = null;
            try {
                userHomePageBean = JSON.parseObject(profileJson, UserHomePageBean.class);
            } catch (Exception e) {
                LogUtils.e(TAG, "error parse cache: " + e);
            }
            if (userHomePageBean != null) {
                userHomePage = userHomePageBean;
                onProfileLoaded();
            }
        }
    }

    /**
     * An empty nick keeps the old name, but the header is redrawn either way.
     */
    private void updateNickFromResult(Intent data) {
        if (data == null) {
            return;
        }
        String nick = data.getStringExtra("nick");
        if (!TextUtils.isEmpty(nick)) {
            userHomePage.setUserName(nick);
        }
        userInfoGroup.updateUserProfile(userHomePage);
    }

    /**
     * Hidden tabs are passed to the header as null, and the pager is recounted so only the first
     * tab remains. On the own page the first AOI tab is selected once, then the pager height is
     * recomputed for the new tab strip visibility.
     */
    private void refreshTabs() {
        if (userInfoGroup == null) {
            return;
        }
        userInfoGroup.setTabList(shouldShowTabs() ? postTabs : null);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
        if (isSelf && !aoiTabAutoSelected) {
            if (postTabs != null) {
                for (int i = 0; i < postTabs.size(); i++) {
                    if ("AOI".equals(postTabs.get(i).getType())) {
                        aoiTabAutoSelected = true;
                        postPager.setCurrentItem(i, false);
                        break;
                    }
                }
            }
        }
        adjustPostPagerHeight();
    }

    /**
     * The sign extra is stored as returned, even when it is empty or absent.
     */
    private void updateSignFromResult(Intent data) {
        if (data == null) {
            return;
        }
        String sign = data.getStringExtra("sign");
        userHomePage.setUserBrief(sign);
        userInfoGroup.updateUserProfile(userHomePage);
    }

    /**
     * An invalid uid returns before isSelf is set; onCreate then finishes the page.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        userId = intent.getStringExtra(EXTRA_UID);
        source = intent.getStringExtra(EXTRA_SOURCE);
        reopenChatting = intent.getBooleanExtra(EXTRA_REOPEN_CHATTING, false);

        // 校验uid
        if (isUserIdInvalid()) {
            return;
        }
        isSelf = userId.equals(UserManager.getInstance().getUid());
    }

    @Tracked(event = "Follow")
    private void handleFriendButtonClicked(){
        // Acts on the state computed at the last refresh. Each social action is asynchronous, so
        // the button is redrawn right away and the callbacks correct it; a number format error
        // from a bad uid or IM id is caught below and only logged.
        int state = friendButtonState;
        try {
            switch (state) {
                case 0:
                    // 加好友
                    SocialActions.addFriend(Long.parseLong(userId),
                            userHomePage != null ? userHomePage.getUserName() : "", addFriendCallback);
                    refreshFriendButton(0);
                    break;
                case 2:
                    // 已是好友，进入聊天
                    if (isInBlackListWithToast()){
                        break;
                    }
                    // With reopenChatting, an event is posted first and chat opens 300 ms later,
                    // after which this page finishes instead of staying under the chat.
                    if (reopenChatting) {
                        EventBus.getDefault().post(new ReopenChattingEvent());
                        RBApplication.getInstance().postDelayed(() -> {
                            try {
                                RBActivityLauncherUtils.enterChattingActivity(this, Long.toString(userHomePage.getUid()),
                                        Long.parseLong(userHomePage.getImpaasId()),
                                        userHomePage.getUserName());
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, 300);
                    } else {
                        RBActivityLauncherUtils.enterChattingActivity(this, Long.toString(userHomePage.getUid()),
                                Long.parseLong(userHomePage.getImpaasId()),
                                userHomePage.getUserName());
                    }
                    AnalyticsTracker.onEvent(this, "others_chat", null);
                    AnalyticsTracker.onUTPageClick("Page_LANProfileOther", "click_chat");

                    break;
                case 1:
                    // 已关注
                    if (isInBlackListWithToast()){
                        break;
                    }
                    AnalyticsTracker.onEvent(this, "others_sayhello", null);
                    AnalyticsTracker.onUTPageClick("Page_LANProfileOther", "click_sayhello");
                    // 直接打开打招呼界面
                    ARouter.getInstance().build("/rainbow/friend/sayhello")
                            .withString("uid", userId)
                            .navigation(UserMainActivity.this, REQUEST_SAY_HELLO);
                    break;
                case 3: {
                    // 接受好友请求
                    long impaasId = -1;
                    try {
                        impaasId = Long.parseLong(userHomePage.getImpaasId());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    SocialActions.receiveFriend(Long.parseLong(userId),
                            userHomePage != null ? userHomePage.getUserName() : "", addFriendCallback, impaasId);
                    refreshFriendButton(0);
                }
                break;
                case 7:
                    // 关注
                    SocialActions.followUser(Long.parseLong(userId), followCallback);
                    refreshFriendButton(0);
                    break;
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Refetches the visible tab only if it has no data yet.
     */
    private void reloadCurrentTab() {
        if (postPager == null) {
            return;
        }
        int position = postPager.getCurrentItem();
        refreshEmptyTab(position);
    }

    /**
     * Flattens mixed posts in place: each mixed ("m") post becomes one copied post per
     * sub-content, typed after it. E.g. a mix of [p, v] yields a "p" post and a "v" post. Plain p,
     * t, v and g posts are kept; null posts, posts without detail and other types are dropped.
     */
    public static void mergeMixLists(List<PostModel> posts) {
        if (posts == null || posts.isEmpty()) {
            return;
        }
        List<PostModel> result = new ArrayList<>();
        for (int i = 0; i < posts.size(); i++) {
            PostModel post = posts.get(i);
            if (post == null || post.getPostDetail() == null) {
                continue;
            }
            List<SubMixContent> subContents = post.getPostDetail().getSubMixContentList();
            String contentType = post.getOtherContentType();
            if ("m".equals(contentType) && subContents != null) {
                // 混合动态拆成每个子内容一条
                for (int j = 0; j < subContents.size(); j++) {
                    SubMixContent content = subContents.get(j);
                    PostModel subPost = post.copy();
                    // Each split post gets a fresh detail carrying only its own media and face
                    // data; a sub-content type outside g, v and p keeps only the face fields.
                    PostContentDetail detail = new PostContentDetail();
                    detail.setFaceCount(content.getFaceCount());
                    detail.setFaceRects(content.getFaceRects());
                    String type = content.getType();
                    subPost.setOtherContentType(type);
                    switch (type) {
                        case "g":
                            detail.setGifURL(content.getUrl());
                            detail.setCoverGifUrl(content.getCoverGifUrl());
                            detail.setGifCoverURL(content.getCoverUrl());
                            detail.setGifHeight((int) content.getHeight());
                            detail.setGifWidth((int) content.getWidth());
                            break;
                        case "v":
                            detail.setVideoURL(content.getUrl());
                            detail.setVideoCoverURL(content.getCoverUrl());
                            detail.setCoverGifUrl(content.getCoverGifUrl());
                            detail.setVideoHeight((int) content.getHeight());
                            detail.setVideoWidth((int) content.getWidth());
                            break;
                        case "p":
                            detail.setPictureURL(content.getUrl());
                            detail.setPictureWidth((int) content.getWidth());
                            detail.setPictureHeight((int) content.getHeight());
                            break;
                        default:
                            break;
                    }
                    subPost.setPostDetail(detail);
                    result.add(subPost);
                }
            } else if ("p".equals(contentType) || "t".equals(contentType)
                    || "v".equals(contentType) || "g".equals(contentType)) {
                result.add(post);
            }
        }
        posts.clear();
        posts.addAll(result);
    }

    /**
     * The presenter must be given the uid before any load. Profile, photo wall, tab list and the
     * first ALL page are requested together; the tab list answer later prefetches the second tab
     * in applyPostTabs.
     */
    private void loadUserData() {
        // 请求一次Profile和动态
        userHomePresenter.setUserID(userId);
        userHomePresenter.loadUserProfile(true);
        userHomePresenter.loadUserPicList();
        userHomePresenter.requestUserPostTabs(userId);
        // 全部要请求第一页数据
        requestTabPosts("ALL", true);
    }

    /**
     * 重新拉取用户信息
     * */
    private void reloadUserProfile() {
        userHomePresenter.loadUserProfile(false);
    }

    /**
     * Runs for both cached and fetched profiles: redraws the header and friend button, recomputes
     * tab visibility, updates the shared contact record and care icon, and delays profileReady so
     * scrolling waits for the header layout.
     */
    private void onProfileLoaded() {
        userInfoGroup.updateUserProfile(userHomePage);
        refreshFriendButton(1);
        refreshFriendState();
        ContactManager.getInstance().changeUserInfo(userHomePage);
        updateCareIcon();
        if (userHomePage != null) {
            onCareOperationEvent(new FriendCareState(userHomePage.getUid(), userHomePage.isCare()));
        }
        photoWallPager.postDelayed(() -> profileReady = true, POST_DELAY_MS);
    }

    /**
     * Only labels with a positive count are kept in both the profile and the header.
     */
    private void updateLabelsFromResult(Intent data) {
        if (data == null) {
            return;
        }
        ArrayList<LabelResultListBean> allLabels = (ArrayList<LabelResultListBean>) data.getSerializableExtra("extra_label_list");
        if ( allLabels != null ) {
            ArrayList<LabelResultListBean> list = new ArrayList<>();
            for (int i = 0; i < allLabels.size(); i++) {
                if (allLabels.get(i).getCount() > 0) {
                    list.add(allLabels.get(i));
                }
            }
            userHomePage.setLabelResultList(list);
            userInfoGroup.updateUserLabelList(list);
        }
    }

    /**
     * Requests the first page of the tab at this position only when it has no data; out-of-range
     * positions, such as the one after the last tab, are ignored.
     */
    private void refreshEmptyTab(int position) {
        if ( postTabs != null && position >= 0 && position < postTabs.size() ) {
            String type = postTabs.get(position).getType();
            if ( isTabEmpty(type) ) {
                requestTabPosts(type, true);
            }
        }
    }

    /**
     * Marks a friend request as sent so the button moves to the requested state without a refetch.
     */
    private void onSayHelloSent() {
        ToastUtils.show(RBApplication.getInstance(), R.string.say_hello_send_success, Toast.LENGTH_SHORT);
        userHomePage.setRequestFriend(true);
        if (userInfoGroup != null) {
            userInfoGroup.updateUserProfile(userHomePage);
            refreshFriendButton(1);
        }
    }

    /**
     * A null type means ALL. Each special tab has its own presenter call; the default branch, used
     * by ALL and any unknown type, either refreshes with the current viewer key or asks for the
     * next page.
     */
    private void requestTabPosts(String type, boolean isRefresh) {
        LogUtils.w(TAG, "requestTabPosts isRefresh =  " + isRefresh + ", type = " + type);
        if (type == null) {
            type = "ALL";
        }
        switch (type) {
            case "AOI":
                userHomePresenter.requestUserAoiPosts(userId, isRefresh);
                break;
            case "FACE":
                userHomePresenter.requestUserFacePosts(userId, isRefresh);
                break;
            case "LIVE":
                userHomePresenter.requestUserLivePosts(userId, isRefresh);
                break;
            case "STORY":
                userHomePresenter.requestUserStorys(userId, isRefresh);
                break;
            default:
                if (isRefresh) {
                    userHomePresenter.refreshUserPosts(getViewerFeedKey());
                } else {
                    userHomePresenter.loadMoreUserPosts();
                }
        }
    }

    /**
     * The photo wall screen either asks to replace one photo or returns the whole edited list,
     * which replaces mediaList and reselects the returned position.
     */
    private void onPhotoWallResult(Intent data) {
        if (data == null) {
            return;
        }
        int editType = data.getIntExtra(EXTRA_EDIT_TYPE, -1);
        if (editType == EDIT_TYPE_REPLACE_PHOTO) {
            handleReplacePhoto(data);
        } else {
            mediaList = (ArrayList<MediaData>) data.getSerializableExtra("photo_list");
            int position = data.getIntExtra("position", 0);
            photoWallAdapter.startCurrentVideo(position);
            photoWallAdapter.setMediaList(mediaList);
            userInfoGroup.updateUserPicList(mediaList);
            photoWallPager.setCurrentItem(position);
        }
    }

    /**
     * Only the in-memory lists are cleared; adapters keep what they show until the pager rebuilds
     * them or new results arrive.
     */
    private void clearFeedCache() {
        feedCache.clear();
        faceFeedList.clear();
        aoiFeedList.clear();
        liveFeedList.clear();
        storyFeedList.clear();
    }

    @Override
    protected PostActionListener getFeedCallback() {
        return null;
    }

    private void attachDetailView(){
        // Attaches the post detail overlay to the page root.
        attachDetailViewTo(getRootContent(), true, true, true);
    }

    /**
     * Leaves exactly one ALL tab named from resources, so the pager always has a page before the
     * server answers.
     */
    private void initDefaultTabs() {
        postTabs.clear();
        PostTabBean tabBean = new PostTabBean();
        tabBean.setType("ALL");
        tabBean.setName(getString(R.string.entrance_all));
        postTabs.add(tabBean);
    }

    /**
     * Order matters: the header is bound before the scroll client, which reads its translation,
     * and refreshFriendButton runs before any profile, which hides the button except for special
     * accounts. The photo wall is sized last, before the first layout pass.
     */
    private void bindViews(){
        rootContent = getRootContent();
        initUserInfoGroup();
        initScrollAndLayout();
        initPhotoWall();
        initPostPager();
        refreshFriendButton(1);
        attachDetailView();
        adjustPhotoWallLayout();
    }

    private void initPhotoWall(){
        photoWallGroup = findViewById(R.id.photo_wall_group);
        photoWallPager = findViewById(R.id.photo_wall_pager);
        photoWallAdapter = new MediaPagerAdapter(this);
        photoWallAdapter.setUIType(1);
        photoWallAdapter.setImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        photoWallAdapter.setVideoGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        photoWallAdapter.setVideoCoverScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Screens 365 dp wide or less align video covers to the top instead of centering them.
        if ( DisplayUtils.getScreenWidthDip() <= 365 )  {
            photoWallAdapter.setVideoCoverScaleType(ScalingUtils.ScaleType.FIT_START);
        }
        loadingProgress = findViewById(R.id.uha_loading_progress);
        photoWallPager.setAdapter(photoWallAdapter);
        photoWallAdapter.setOnPageClickListener(this);
        photoWallAdapter.setOnLoadingStateChangeListener(this);
        this.photoWallPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                View currentPage = null;
                for (int i = 0; i < photoWallPager.getChildCount(); i++) {
                    View child = photoWallPager.getChildAt(i);
                    RBVideoView video = child.findViewById(R.id.video);
                    if (video != null) {
                        video.pause();
                    }
                    if (((Integer) child.getTag(R.id.pubplat_item_position)) == position) {
                        currentPage = child;
                    }
                }
                View v = currentPage == null ? null : currentPage.findViewById(R.id.video);
                if (v instanceof RBVideoView) {
                    ((RBVideoView) v).start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //do nothing
            }
        });
    }

    /**
     * Style for the expanded header: transparent bar, white items, dark status bar and full-screen
     * layout with all menu icons fully opaque.
     */
    private void resetTopBarStyle() {
        setTopBarBackgroundColor(android.graphics.Color.TRANSPARENT);
        setTopBarItemColor(Color.WHITE);
        setLightStatusBar(false);
        setLayoutFullScreen(true);

        if (moreMenuIcon != null) {
            moreMenuIcon.setImageAlpha(255);
        }
        if (careIcon != null) {
            careIcon.setAlpha(1.0f);
        }
        updateCareIcon();
    }

    private void initPostPager() {
        postPager = findViewById(R.id.user_post_pager);
        postPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageSelected(int position) {
                userInfoGroup.setSelectedTab(position);
                refreshLayout.setLoadmoreFinished(false);
                setPostDetailLoadMoreFinished(false);
                scrollbar.removeCallbacks(hideIndicatorTask);
                scrollbar.setVisibility(View.GONE);
                if (isPostDetailShowing()) {
                    notifyPostDetailIfShowing();
                }

                // Prefetches the selected tab and the next one when empty; the first tab already
                // loads in loadUserData, so only its neighbour is checked.
                if ( position == 0 ) {
                    refreshEmptyTab(position + 1);
                } else {
                    refreshEmptyTab(position);
                    refreshEmptyTab(position + 1);

                    if ("STORY".equals(postTabs.get(position).getType())) {
                        AnalyticsTracker.onUTPageClick(isSelf ? "Page_LANProfileMy" : "Page_LANProfileOther",
                                "story");
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Nested scrolling is paused while the pager is swiping so vertical and horizontal
                // drags do not fight.
                refreshLayout.setScrollEnabled(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });
        pagerAdapter = new UserMainPagerAdapter();
        postPager.setAdapter(pagerAdapter);
    }

    private void savePostTabsCache(List<PostTabBean> list) {
        // Saved under the uid so loadCachedPostTabs can restore this user's tabs on the next
        // start.
        UserDataCache.saveOrUpdate("user_post_tab_list_" + userId, JSON.toJSONString(list));
    }

    private void initPresenter() {
        // The presenter keeps this activity as its view; each result returns through the
        // overridden view methods.
        userHomePresenter = new UserHomePostPresenter(this);
    }

    private void applyUserInfoTranslation(int transaY) {
        // Negative values move the header and post pager up together, restoring the header height
        // after an over-drag. Positive values (an over-drag, up to MAX_DRAG_OFFSET) leave the
        // pager still and stretch the header by the drag instead.
        userInfoGroup.setTranslationY(transaY);

        ViewGroup.LayoutParams params = userInfoGroup.getLayoutParams();
        if (Float.compare(transaY, 0f) <= 0) {
            postPager.setTranslationY(transaY);
            if (userInfoGroupHeight != 0) {
                params.height = userInfoGroupHeight;
            }
        } else {
            postPager.setTranslationY(0);
            if (userInfoGroupHeight == 0) {
                userInfoGroupHeight = userInfoGroup.getHeight();
            }
            params.height = userInfoGroupHeight + transaY;
        }
        userInfoGroup.setLayoutParams(params);
        // The scale passed on grows with the over-drag, e.g. a full 20 dp drag gives 20 / 20 / 20
        // + 1 = 1.05; at zero or below the photo wall zoom is clamped to 1.
        onLayerScrollChanged(postPager.getY(), transaY, transaY / MAX_DRAG_OFFSET / 20  + 1);
    }

    private void initScrollAndLayout() {
        scrollbar = findViewById(R.id.user_post_scrollbar);
        refreshLayout = findViewById(R.id.lum_smartrefresh);
        // Pull to refresh and the layout's own load-more are off; the layout is only used for its
        // nested scroll hooks and load-more flags.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setNestedScrollClient(new NestedScrollRefreshLayout.NestedScrollClient() {
            @Override
            public boolean canChildViewScrollDown(View scrollableView) {
                float minY = computeMinTranslationY();
                float transaY = userInfoGroup.getTranslationY();

                // 允许上拉，
                // 还没重置回初始位置说明不能下滑
                return transaY > minY && transaY <= 0;
            }

            @Override
            public boolean isOverDragging() {
                return userInfoGroup.getTranslationY() > 0;
            }

            @Override
            public void onNestedFling(float vel) {
                if (!isProfileReady()) {
                    // 用户信息尚未初始化
                    return;
                }
                float minY = computeMinTranslationY();
                float transY = userInfoGroup.getTranslationY();
                LogUtils.i("onNestedFling", "max = "+minY +" curY = " + transY + " velocityY = " + vel);
                if (vel > 0) {
                    float destY = Math.max(minY, transY - (vel / 1000) * 300);
                    animateUserInfoTranslation(transY, destY);
                } else {
                    float destY = Math.min(0, transY - (vel / 1000) * 300);
                    animateUserInfoTranslation(transY, destY);
                }
            }

            @Override
            public int onNestedScroll(int leftY, int topY) {
                if (!isProfileReady()) {
                    // 等待用户信息完全加载再滑动
                    return topY;
                }
                // 隐藏，避免周边瞬间滑动
                scrollbar.setVisibility(View.GONE);

                // 修改UserInfoGroup高度并隐藏Tab
                float transaY = userInfoGroup.getTranslationY();
                int deltaY = topY;
                boolean canScrollUp = topY < 0;
                boolean isHeaderShowing = transaY >= 0;
                // Pulling down while the header is at or past its rest position is damped to a
                // fifth of the finger movement.
                if (canScrollUp && isHeaderShowing) {
                    // 头部拉动实现阻尼
                    // 约束到0.2倍速, 此约束可能导致不足滑动像素无法作为remaining返回给上层
                    deltaY = topY / 5;
                }

                // E.g. transaY -100 and topY 50 give -150, which is then kept between the
                // collapsed minimum and MAX_DRAG_OFFSET; 50 px are reported as used.
                float destY = transaY - deltaY;

                float minY = computeMinTranslationY();
                destY = Math.max(Math.min(destY, MAX_DRAG_OFFSET), minY);

                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                }

                applyUserInfoTranslation((int) destY);
                return (int) (transaY - destY);
            }

            @Override
            public void onNestedScrollStopped(View scrollableView) {
            }
        });
        rootContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The first layout pass happens before the top bar and header have their real sizes,
            // so the pager is sized on the second pass and the listener removed.
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                globalLayoutCount++;
                if ( globalLayoutCount < 2 ) {
                    return;
                }
                adjustPostPagerHeight();
                rootContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void scrollToPostPosition(View v, int position, long postId) {
        // The location stays (0, 0) when no view was found; the v == null branches below cover
        // that case.
        int[] location = new int[2];
        if (v != null) {
            v.getLocationOnScreen(location);
        }

        float transaY = userInfoGroup.getTranslationY();
        float minY = computeMinTranslationY();

        // While the header is not fully collapsed, a post whose centre falls below the screen
        // collapses it; once collapsed, the list scrolls so the post's row sits at the top when
        // its centre is below the screen or its top is hidden under the bar and tabs.
        if (transaY != minY) {
            if (v != null && (location[1] + v.getHeight() / 2) >= DisplayUtils.getScreenHeightPx()) {
                applyUserInfoTranslation((int) minY);
            }
        } else {
            String type = getCurrentTabType();
            // toolbar+tabIndicator
            int offset = userInfoGroup.getTabHeight() + getTopBar().getHeight();
            if ("ALL".equals(type)) {
                int adapterPosition = allFeedAdapter.getItemPosition(position, postId);
                if (v == null) {
                    // Grid rows start at multiples of SPAN_COUNT, so the row containing the post
                    // is scrolled to the top.
                    allFeedLayoutManager.scrollToPositionWithOffset(adapterPosition / SPAN_COUNT * SPAN_COUNT, 0);
                } else if ((location[1] + v.getHeight() / 2) >= DisplayUtils.getScreenHeightPx()
                        || location[1] < offset) {
                    allFeedLayoutManager.scrollToPositionWithOffset(adapterPosition / SPAN_COUNT * SPAN_COUNT, 0);
                }
            } else if ("FACE".equals(type)) {
                int adapterPosition = faceFeedAdapter.getItemPosition(position, postId);
                if (v == null) {
                    faceFeedLayoutManager.scrollToPositionWithOffset(adapterPosition / SPAN_COUNT * SPAN_COUNT, 0);
                } else if ((location[1] + v.getHeight() / 2) >= DisplayUtils.getScreenHeightPx()
                        || location[1] < offset) {
                    faceFeedLayoutManager.scrollToPositionWithOffset(adapterPosition / SPAN_COUNT * SPAN_COUNT, 0);
                }
            } else if ("AOI".equals(type)) {
                int adapterPosition = aoiFeedAdapter.getItemPosition(position, postId);
                if (v == null) {
                    aoiLayoutManager.scrollToPositionWithOffset(adapterPosition, 0);
                } else if ((location[1] + v.getHeight() / 2) >= DisplayUtils.getScreenHeightPx()
                        || location[1] < offset) {
                    // The offset is minus the media view's y within its row, so the row scrolls
                    // until that media item itself sits at the top.
                    aoiLayoutManager.scrollToPositionWithOffset(adapterPosition, -(int) v.getY());
                }
            }
        }
    }

    private void initMenu(){
        // 设置按钮
        if (isSelf) {
            ImageView settingItem = (ImageView) View.inflate(this, R.layout.image_menu, null);
            settingItem.setImageResource(R.drawable.icon_user_home_setting);
            settingItem.setTag(MENU_SETTING);
            ImageView editItem = (ImageView) View.inflate(this, R.layout.image_menu, null);
            editItem.setImageResource(R.drawable.ico_edit);
            editItem.setTag(MENU_EDIT);
            addMenuItem(new View[]{editItem, settingItem});
        } else {
            // 更多按钮
            View menuView = View.inflate(this, R.layout.userhome_menu_more, null);
            moreMenuIcon = (ImageView) menuView.findViewById(R.id.menu_more);
            moreMenuIcon.setImageResource(R.drawable.icon_main_feed_op_more_white);
            moreMenuIcon.setClickable(true);
            moreMenuIcon.setOnClickListener(this);
            if (UserIdentityUtils.isLanLanAssistant(Long.parseLong(userId))) {
                moreMenuIcon.setVisibility(View.GONE);
            }

            View careView = View.inflate(this, R.layout.image_menu_care, null);
            careIcon = careView.findViewById(R.id.imc_care_icon);
            updateCareIcon();
            careView.setTag(MENU_CARE);
            careIcon.setTag(R.id.top_bar, 1001);
            addMenuItem(new View[]{careView, menuView});
        }

        setTopBarBottomDividerVisible(false);
    }

    private void resetTitleOpaque() {
        updateTopBarAlpha(1);
        if (userHomePage != null) {
            setTitle(userHomePage.getUserName());
        }
    }

    @Override
    public int getTopBarStyle() {
        return 1;
    }

    private void initUserInfoGroup() {
        // Wires the header's buttons, tabs, photo indicator and viewer filter back to this
        // activity, plus the two height listeners that keep the header's layout values current.
        userInfoGroup = findViewById(R.id.user_info_group);
        userInfoGroup.setIsSelf(isSelf);
        userInfoGroup.setAddLabelClickListener(v->{
            openAddLabel();
        });
        userInfoGroup.getFriendButton().setOnClickListener(this);
        userInfoGroup.setTabItemClickListener(this);
        userInfoGroup.setIndicatorItemClickListener(this);
        userInfoGroup.setViewerFilterOnClickListener(this);
        userInfoGroup.setOnHeightChangeListener(foldTextListener);
        userInfoGroup.setUserInfoChangeListener(userInfoChangeListener);
    }

    @Override
    public void onViewFilterClicked() {
        showViewerFilterDialog();
    }

    private void showViewerFilterDialog(){
        // Single-choice dialog with the current filter preselected; the chosen id goes to
        // applyViewerFilter, which ignores an unchanged choice.
        SingleOptionsDialog.Builder builder = new SingleOptionsDialog.Builder(this);
        Resources resources = getResources();
        builder.addOption(new SingleOptionsDialog.OptionItem(
                VIEWER_SELF, resources.getString(R.string.see_by_self),
                resources.getString(R.string.see_by_self_message)), viewerFilter == VIEWER_SELF)
                .addOption(new SingleOptionsDialog.OptionItem(
                        VIEWER_FRIEND, resources.getString(R.string.see_by_friend),
                        resources.getString(R.string.see_by_friend_message)), viewerFilter == VIEWER_FRIEND)
                .addOption(new SingleOptionsDialog.OptionItem(
                        VIEWER_OTHER, resources.getString(R.string.see_by_other),
                        resources.getString(R.string.see_by_other_message)), viewerFilter == VIEWER_OTHER)
                .setMaxSelectedNum(1).setPositiveListener(list -> {
            if (list != null && list.size() > 0) {
                applyViewerFilter(list.get(0).getId());
            }
        }).build().show();
    }

    private void animateUserInfoTranslation(float from, float to) {
        // Runs the fling over 300 ms with deceleration; every frame goes through
        // applyUserInfoTranslation so pager, zoom and bar fade follow the header.
        scrollAnimator = ValueAnimator.ofFloat(from, to);
        scrollAnimator.setDuration(300);
        scrollAnimator.setInterpolator(new DecelerateInterpolator());
        scrollAnimator.addUpdateListener(animation -> {
            int transY = (int) ((Float) animation.getAnimatedValue()).floatValue();
            applyUserInfoTranslation(transY);
        });
        scrollAnimator.start();
    }

    private boolean isBlocked() {
        // False while no profile is loaded.
        return userHomePage != null && userHomePage.isBlocked();
    }

    private void showMoreMenu(){
        // The more menu is built from the current profile flags. Remove friend and remove follow
        // are mutually exclusive, since follow is only offered to non-friends, and every action
        // first opens its own confirmation.
        if (userHomePage == null) {
            return;
        }
        UserHomeDialog.UserHomeDialogBuilder builder = new UserHomeDialog.UserHomeDialogBuilder(UserMainActivity.this);
        builder.setDeleteFriendShow(userHomePage.isFriend())
                .setDeleteFollowShow(!userHomePage.isFriend() && userHomePage.isFollow())
                .setIsInBlackList(isInBlackList)
                .setIsMale("M".equals(userHomePage.getUserGender()))
                .setShowIgnore(true)
                .setIgnored(userHomePage.isShieldTa())
                .setIsShieldedMy(userHomePage.isShieldMe())
                .setRecommendClickListener((dialog, i) -> {
                    PublishRequest.PublishRequestBuilder request = new PublishRequest.PublishRequestBuilder();
                    request.setSendType(1)
                            .setResourceType(4)
                            .setForwardUserInfo(userHomePage);
                    // The share editor is opened from the top activity, which may be another page,
                    // with a fixed request code.
                    if (ActivityStack.getInstance().getTopActivity() != null) {
                        RBActivityLauncherUtils.enterSendEditActivity(
                                ActivityStack.getInstance().getTopActivity(),
                                256, request.build());
                    }
                })
                .setAddBlackListener((dialog, i) -> {
                    if ( isInBlackList ) {
                        confirmRemoveFromBlackList();
                    } else {
                        confirmAddToBlackList();
                    }
                })
                .setIgnoreListener((dialog, i) -> {
                    confirmIgnorePost();
                })
                .setShieldMyListener((dialog, i) -> {
                    confirmShieldMyPost();
                })
                .setDeleteFriendListener((dialog, i) -> {
                    confirmDeleteFriend();
                })
                .setDeleteFollowListener((dialog, i) -> {
                    confirmRemoveFollow();
                })
                .setReportListener((dialog, i) -> {
                    openReportDialog();
                })
                .build().show();
    }

    @Override
    public void addUserPicList(List<MediaData> list) {
        mediaList.clear();
        mediaList.addAll(list);
        if (photoWallPager.getCurrentItem() == 1) {
            photoWallAdapter.startCurrentVideo(1);
        }
        photoWallPager.post(() -> {
            loadingProgress.setVisibility(View.GONE);
            photoWallAdapter.setMediaList(mediaList);
            userInfoGroup.updateUserPicList(mediaList);
        });

        UserDataCache.saveOrUpdate("ur_photo_wall_pic_list_" + userId, JSON.toJSONString(list));
        picListReady = true;
    }

    @Override
    public void addUserPosts(List<FeedPostBean> feedBeans, String contentType) {
        allFeedLoading = false;
        handleFeedResult(false, feedBeans, contentType);
    }

    @Override
    public void checkSubscribeAoiStatus(boolean subscribe) {
        if ( userInfoGroup != null ) {
            userInfoGroup.setFenceRemindStatus(subscribe);
        }
    }

    @Override
    public void fillUserProfile(UserHomePageVO pageVO) {
        UserHomePageBean tmpProfile = null;
        if (pageVO != null) {
            tmpProfile = pageVO.getHomePageBean();
        }
        userHomePage = tmpProfile;
        if (userHomePage != null) {
            onProfileLoaded();
            EventBus.getDefault().post(new FollowCounter(userHomePage.getNewFollowUserCount()));
        }
    }

    @Override
    public View getPostViewFor(int tabPosition, long postId) {
        // The detail's current media index picks the right media inside an AOI row.
        int mediaPosition = detailController.getCurrentPosition();
        return findPostView(tabPosition, mediaPosition, postId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled label editor still reloads the profile, since labels may have changed before
        // leaving; every other cancelled request is ignored.
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_ADD_LABEL) {
                reloadUserProfile();
            }
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_MEDIA:
                onPhotoWallAdded(data);
                break;
            case REQUEST_PHOTO_WALL:
                // 编辑了照片墙
                onPhotoWallResult(data);
                break;
            case REQUEST_EDIT_LABEL:
                updateLabelsFromResult(data);
                break;
            case REQUEST_SAY_HELLO:
                onSayHelloSent();
                break;
            // Result of the settings editor opened by gotoEditActivity.
            case 80:
                updateUserProfile();
                break;
            case REQUEST_ADD_LABEL:
                reloadUserProfile();
                break;
            case REQUEST_EDIT_NICK:
                updateNickFromResult(data);
                break;
            case REQUEST_EDIT_SIGN:
                updateSignFromResult(data);
                break;
            case REQUEST_NEED_REFRESH:
                reloadProfileOnResult(data);
                break;
            case REQUEST_CREATE_STORY:
                LogUtils.i(TAG, "REQUEST_CODE_CREATE_STORY");
                userHomePresenter.requestUserStorys(userId, true);
                AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "story_create");
                break;
        }
    }

    @Override
    public void onAddedToBlackList(boolean added, String uid) {
        // Results for another uid are ignored. Success only ever sets the flag, drops follow and
        // friend locally and broadcasts UidBlackState; the tabs and care icon are refreshed even
        // on failure.
        if (!uid.equals(userId)) {
            return;
        }
        isInBlackList = added ? true : isInBlackList;
        if (added) {
            userHomePage.setFollow(false);
            userHomePage.setFriend(false);
        }
        ToastUtils.show(this, added ? R.string.added_to_black_list : R.string.add_to_black_list_failed,
                Toast.LENGTH_SHORT);
        if (added) {
            refreshFriendButton(1);
        }
        EventBus.getDefault().post(new UidBlackState(uid, added));
        refreshFriendState();
        updateCareIcon();
    }

    @Override
    public void onAddedToIgnoreList(boolean added, boolean shieldMe, String uid) {
        // Results for another uid are ignored; on success the flag matching the direction (hide
        // mine from them, or theirs from me) is set and IgnoredUserState is broadcast.
        if (!uid.equals(userId)) {
            return;
        }
        if (!added) {
            ToastUtils.show(this, R.string.add_to_sheild_list_failed, Toast.LENGTH_SHORT);
            return;
        }
        if (shieldMe) {
            userHomePage.setShieldMe(true);
        } else {
            userHomePage.setShieldTa(true);
        }
        ToastUtils.show(this, R.string.added_to_sheild_list, Toast.LENGTH_SHORT);
        EventBus.getDefault().post(new IgnoredUserState(uid, added));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCareOperationEvent(FriendCareState careState) {
        // Events for other users are skipped; onProfileLoaded also calls this directly with the
        // profile's own care state.
        if (!userId.equals(String.valueOf(careState.getFriendID()))) {
            return;
        }

        userHomePage.setCare(careState.isCare());
        updateCareIcon();

    }

    @Override
    public void onClick(View view) {
        // Both friend buttons share ClickThrottle keyed by view id, so rapid taps cannot send the
        // same social action twice.
        switch (view.getId()) {
            case R.id.menu_more:
                if (userHomePage == null) {
                    break;
                }
                showMoreMenu();
                break;
            case R.id.auh_button:
            case R.id.menu_add_friend:
                if (!ClickThrottle.getInstance().canClick(view.getId())) {
                    return;
                }
                handleFriendButtonClicked();
                break;
            case R.id.afm_label_editer:
                openAddLabel();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The top bar style and cut-out layout are set before the uid check, so even a page that
        // finishes at once was styled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_main);

        resetTopBarStyle();
        setLayoutInCutoutArea(true);

        readIntentExtras();
        // 校验uid
        if (isUserIdInvalid()) {
            finish();
            return;
        }

        // Defaults come first so the pager has a tab; bindViews then runs before initPresenter,
        // and cached data is shown before the network requests go out.
        initDefaultTabs();
        bindViews();
        initPresenter();
        userHomePresenter.requestSubscribeAoiStatus();

        initMenu();

        loadCachedData();
        // 请求网络数据
        loadUserData();

        getWindow().setBackgroundDrawable(null);
        // Registered last so no event reaches the page before its views and presenter exist;
        // unregistered in onDestroy.
        EventBusUtils.register(this);
    }

    @Override
    public void onDeleteStorySuccess(long storyId, boolean isSuccess, String errorMessage) {
        // On success the story is removed from the adapter only; a server message, when present,
        // is shown instead of the generic failure text.
        if (isSuccess) {
            if (storyAdapter != null) {
                storyAdapter.deleteStory(storyId);
            }
            AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "story_delete");
        } else {
            if (TextUtils.isEmpty(errorMessage)) {
                ToastUtils.show(RBApplication.getInstance(), R.string.story_delete_failed, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(RBApplication.getInstance(), errorMessage, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void dissmissLoad() {

    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        stopRotateDetect();
        for (int i = mediaList.size() - 1; i >= 0; --i) {
            MediaData mediaData = mediaList.get(i);
            String localUrl = mediaData.getMediaUrl();
            if ( localUrl == null ) {
                continue;
            }
            if ( localUrl.startsWith("file://") ) {
                deleteLocalFile(localUrl);
            }
        }
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStateChangeEvent(FollowState followState) {
        // Only the own page adjusts its followed count, by +1 or -1 per event, without a refetch.
        if (isFinishing() || followState == null) {
            return;
        }
        if (userInfoGroup == null || userHomePage == null) {
            return;
        }

        if(!isSelf) {
            return;
        }

        if(followState.isFollow()) {
            userHomePage.setFollowedUserCount(userHomePage.getFollowedUserCount()+1);
        } else {
            userHomePage.setFollowedUserCount(userHomePage.getFollowedUserCount()-1);
        }

        userInfoGroup.updateUserProfile(userHomePage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendOperationEvent(FriendAddedState friendState) {
        // After a friendship change for this user the button redraws now and the profile is
        // refetched one second later.
        if (userHomePage != null && userHomePage.getUid() == friendState.getFriendID()) {
            refreshFriendButton(0);
            photoWallPager.postDelayed(() -> userHomePresenter.loadUserProfile(true), 1000);
        }
    }

    @Override
    public boolean onIndicatorChange(int position) {
        if (postPager != null) {
            postPager.setCurrentItem(position);
        }
        return false;
    }

    @Override
    public void onIndicatorClicked(int position) {

    }

    @Override
    public void onIndicatorItemClicked(int position) {
        if (position == -2) {
            // ignore
        } else if (position == -1) {
            openSingleMediaPicker();
        } else {
            if (position == 1) {
                AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "click_animoji");
            }
            boolean openDetail = position == photoWallPager.getCurrentItem();
            if (openDetail) {
                openPhotoWall(position);
            } else {
                photoWallPager.setCurrentItem(position);
            }
        }
    }

    /**
     * transitionY is the post pager's y. While it is within the bar plus tab window the bar fades
     * in, e.g. bar bottom 200 and tabs 150 give a 550 px window, so y 450 gives alpha 0.5 and y
     * 350 gives 1. Beyond the window the transparent style returns.
     */
    public void onLayerScrollChanged(float transitionY, float userInfoTransY, float scale) {
        float offsetY = transitionY;
        if (offsetY < 0) {
            offsetY = 0;
        }

        // 照片墙缩放
        if (photoWallPager != null) {
            photoWallPager.setPivotX(photoWallPager.getWidth() / 2.0f);
            photoWallPager.setPivotY(0);
            photoWallPager.setScaleX(Math.max(scale, 1f));
            photoWallPager.setScaleY(Math.max(scale, 1f));
        }
        userInfoGroup.onLayerScrollChanged(userInfoTransY, scale);

        int transparentSize = getTopBar().getBottom();
        float gradientWindow = userInfoGroup.getTabHeight() + transparentSize + transparentSize;
        if (offsetY < gradientWindow) {
            updateTopBarAlpha((gradientWindow - offsetY) / transparentSize);
            if (userHomePage != null) {
                setTitle(userHomePage.getUserName());
            }
            // The photo wall is hidden once the list covers the top, and visible again in the
            // transparent case.
            photoWallGroup.setVisibility(View.INVISIBLE);
        } else {
            setTitle("");
            resetTopBarStyle();
            photoWallGroup.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoadUserProfileError(String errorCode, String errorMsg, boolean showError) {
        // This local shadows the field; the field is only set below when the error code is the one
        // the code reads as a blacklist.
        boolean isInBlackList = !TextUtils.isEmpty(errorCode) && errorCode.equals("20010");

        if (showError) {
            if (!isInBlackList) {
                // On "20060" the uid is broadcast in a UserCancellationEvent and the page closes.
                if ("20060".equals(errorCode)) {
                    EventBus.getDefault().post(new UserCancellationEvent(userId));
                    finish();
                } else {
                    // 网络错误
                    ToastUtils.show(getApplicationContext(),
                            TextUtils.isEmpty(errorMsg) ? getString(R.string.no_network_error) : errorMsg, Toast.LENGTH_SHORT);
                }
            } else {
                ToastUtils.show(getApplicationContext(),
                        R.string.opreation_dinied_black_list, Toast.LENGTH_SHORT);
            }
        }

        // A blacklist error drops follow and friend flags locally and redraws button, tabs and
        // heart as if blacklisted.
        if (isInBlackList) {
            this.isInBlackList = true;
            if (userHomePage != null) {
                userHomePage.setFollow(false);
                userHomePage.setFriend(false);
            }
            refreshFriendButton(1);
            refreshFriendState();
            updateCareIcon();
        }
    }

    @Override
    public void onLoadingStateChanged(boolean isLoading, int type) {
        if (loadingProgress == null) {
            return;
        }
        // Shows the photo wall spinner while media loads.
        loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMenuItemClicked(int menuId) {
        switch (menuId) {
            case MENU_SETTING:
                ARouter.getInstance().build("/rainbow/setting/main")
                        .navigation(this);
                break;
            case MENU_EDIT:
                gotoEditActivity();
                break;
            case MENU_CARE:
                // Toggles special care based on the current profile flag; the answer arrives in
                // specialCareCallback.
                if (userHomePage != null) {
                    if (userHomePage.isCare()) {
                        SocialActions.removeSpecialCare(Long.parseLong(userId), specialCareCallback);
                    } else {
                        SocialActions.addSpecialCare(Long.parseLong(userId), specialCareCallback);
                    }
                }
                break;
            case MENU_STORY_CREATE:
                RBActivityLauncherUtils.enterFlutterActivity(this, "https://app.example?select_post=true&un_flutter=true&flutter_path=/userhome/story_creator", true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newUid = intent.getStringExtra(EXTRA_UID);
        source = intent.getStringExtra(EXTRA_SOURCE);
        reopenChatting = intent.getBooleanExtra(EXTRA_REOPEN_CHATTING, false);
        if (!TextUtils.isEmpty(newUid) && !newUid.equals(userId)) {
            userId = newUid;
            if (isUserIdInvalid()) {
                userId = "0";
            }
            isSelf = userId.equals(UserManager.getInstance().getUid());
            isInBlackList = false;
            userHomePage = null;

            // 在Adapter更新前Indicator先更新状态
            refreshFriendButton(2);
            // 换了用户，清除所有缓存
            clearFeedCache();

            pagerAdapter.notifyDataSetChanged();
            photoWallAdapter.notifyDataSetChanged();
            loadUserData();
        }
    }

    @Override
    public void onPageClicked(int position) {
        openPhotoWall(position);
    }

    @Override
    public void onPageDoubleClicked(int position) {
        // do nothing
    }

    @Override
    public boolean onPageLongClicked(int position) {
        return false;
    }

    @Override
    public void onPause() {
        photoWallAdapter.pauseCurrentMedia();
        if (userHomePage != null && userId != null) {
            // 保存信息
            UserDataCache.saveOrUpdate("ur_profile_" + userId, JSON.toJSONString(userHomePage));
        }
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDelete(PostIdEvent event) {
        // Ignored until tabs exist. The deleted post is removed from every list and adapter, and
        // the pager is rebuilt when the default list became empty so the empty view shows.
        if (event == null || postTabs.isEmpty()) {
            return;
        }

        boolean viewerSelfEmpty = removePostFromFeedCache(event.getPostId());

        removePostFromFaceCache(event.getPostId());
        if (faceFeedAdapter != null) {
            faceFeedAdapter.deletePostBean(event.getPostId());
        }

        removePostFromAoiCache(event.getPostId());
        if (aoiFeedAdapter != null) {
            aoiFeedAdapter.removePost(event.getPostId());
        }

        if (viewerSelfEmpty) {
            // 之前的我的帖子被删空了
            pagerAdapter.notifyDataSetChanged();
        }

        notifyPostDetailIfShowing();
    }

    @Override
    public void onPostDetailLoadMore() {
        requestTabPostsAtIndex(postPager.getCurrentItem());
    }

    @Override
    public void onPostDetailPageSelected(int tabPosition, int position, long postId) {
        View v = findPostView(tabPosition, position, postId);
        scrollToPostPosition(v, tabPosition, postId);
    }

    @Override
    public void removeFriend(boolean result, String uid) {
        // Success broadcasts FriendAddedState with false, which onFriendOperationEvent uses to
        // refetch this profile.
        if (result) {
            EventBus.getDefault().post(new FriendAddedState(userHomePage.getUid(), false));
            ToastUtils.show(UserMainActivity.this, R.string.delete_friend_succeed, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(UserMainActivity.this, R.string.delete_friend_fail, Toast.LENGTH_SHORT);
        }
    }

    public void updateUserProfile(){
        // Public entry that refetches the profile; called for the settings editor result.
        userHomePresenter.loadUserProfile(true);
    }

    @Override
    public void deleteLabel(boolean is200, String uid, String label, boolean isFlag) {

    }

    @Override
    public void uploadLabel(boolean is200, String uid, String label, boolean isFlag) {

    }

    @Override
    public void addUserLabel(List<LabelResultListBean> labels) {

    }

    @Override
    protected List<Store> provideStores() {
        return null;
    }

    @Override
    public void onRemovedFromBlackList(boolean removed, String uid) {
        // Results for another uid are ignored; the flag clears only if it was set and removal
        // succeeded. Everything is then reloaded, since a blacklisted page skipped loading tabs
        // and posts.
        if (!uid.equals(userId)) {
            return;
        }
        isInBlackList = isInBlackList ? !removed : false;
        ToastUtils.show(this, removed ? R.string.removed_from_black_list : R.string.removed_from_black_list_failed,
                Toast.LENGTH_SHORT);
        loadUserData();
        refreshFriendState();
    }

    @Override
    public void onRemovedFromIgnoreList(boolean removed, boolean shieldMe, String uid) {
        if (!uid.equals(userId)) {
            return;
        }
        if (removed) {
            if (shieldMe) {
                userHomePage.setShieldMe(false);
            } else {
                userHomePage.setShieldTa(false);
            }
        }
        ToastUtils.show(this, removed ? R.string.removed_from_sheild_list : R.string.removed_from_sheild_list_failed,
                Toast.LENGTH_SHORT);
        EventBus.getDefault().post(new IgnoredUserState(uid, !removed));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the photo wall media paused in onPause and reports the page name for own or
        // other profile.
        photoWallAdapter.playCurrentMedia();

        if ( isSelf ) {
            AnalyticsTracker.updatePageName(this, "Page_LANProfileMy");
        } else {
            AnalyticsTracker.updatePageName(this, "Page_LANProfileOther");
        }
    }

    @Override
    public void onSendSayHelloResult(boolean result) {
        if (!result) {
            ToastUtils.show(getApplicationContext(), getString(R.string.chatting_animoji_send_fail_text), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void refreshFeed(List<PostBean> result) {

    }

    @Override
    public void addFeed(List<PostBean> result) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFriendshipEvent(final FriendshipPushEvent event) {
        // A friendship push from this user redraws the button and refetches the profile.
        if (userHomePage != null && String.valueOf(userHomePage.getUid()).equals(event.getSenderUid())) {
            refreshFriendButton(0);
            userHomePresenter.loadUserProfile(false);
        }
    }

    @Override
    public void onUploadFinished(boolean success, MediaData media, int position) {
        if (success) {
            if (media != null) {
                for (int i = mediaList.size() - 1; i >= 0; i--) {
                    if (i == position) {
                        MediaData uploaded = mediaList.get(i);
                        uploaded.setUploading(false);
                        uploaded.setuId(media.getuId());
                        uploaded.setUserPicId(media.getUserPicId());
                        String localUrl = uploaded.getMediaUrl();
                        if ( localUrl != null && localUrl.startsWith("file://") ) {
                            RainbowFileUtil.deleteFileByPath(localUrl.substring(7));
                        }
                        localUrl = uploaded.getCoverUrl();
                        if ( localUrl != null && localUrl.startsWith("file://") ) {
                            RainbowFileUtil.deleteFileByPath(localUrl.substring(7));
                        }
                        uploaded.setMediaUrl(media.getMediaUrl());
                        uploaded.setCoverUrl(media.getCoverUrl());
                        photoWallAdapter.startCurrentVideo(i);
                        photoWallAdapter.setMediaList(mediaList);
                        userInfoGroup.updateUserPicList(mediaList);
                        break;
                    }
                }
            } else {
                userHomePresenter.loadUserPicList();
            }
        }
    }

    @Override
    public void onUserAoiPostLoaded(String uid, List<WaterfallDateFeedBean> result, boolean refreshAll) {
        aoiLoading = false;
        if (result != null) {
            if (refreshAll) {
                aoiFeedList.clear();
            }
            aoiFeedList.addAll(result);
        }

        if (aoiFeedAdapter != null) {
            if (refreshAll) {
                aoiFeedAdapter.refreshData(aoiFeedList);
            } else {
                aoiFeedAdapter.addMoreData(result);
            }
        }

        if ("AOI".equals(getCurrentTabType())) {
            if (result == null || result.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
                setPostDetailLoadMoreFinished(true);
            }

            refreshLayout.finishLoadmore();
            notifyPostDetailIfShowing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarChanged(AvatarInfo avatarInfo) {
        AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "change_profilepicture");

        userHomePresenter.loadUserProfile(true);

        //先替换本地列表，后面会去服务端拉取信息
        if (isSelf && !mediaList.isEmpty()) {
            mediaList.get(0).setMediaUrl(avatarInfo.getAvatarUrl());
            mediaList.get(0).setCoverUrl(avatarInfo.getAvatarUrl());
            photoWallAdapter.setMediaList(mediaList);
            userInfoGroup.updateUserPicList(mediaList);
        }
    }

    @Override
    public void onUserFacePostLoaded(String uid, List<FeedPostBean> result, boolean refreshAll) {
        faceFeedLoading = false;
        if (refreshAll) {
            faceFeedList.clear();
        }
        if (result != null) {
            faceFeedList.addAll(result);
        }
        if (faceFeedAdapter != null) {
            if (refreshAll) {
                faceFeedAdapter.refreshData(faceFeedList);
            } else {
                faceFeedAdapter.addMoreData(result);
            }
        }

        if ("FACE".equals(getCurrentTabType())) {
            if (result == null || result.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
                setPostDetailLoadMoreFinished(true);
            }

            refreshLayout.finishLoadmore();
            notifyPostDetailIfShowing();
        }
    }

    @Override
    public void onUserLivePostLoaded(String uid, List<LiveFeedPostModel> result, boolean refreshAll) {
        liveLoading = false;
        if (refreshAll) {
            liveFeedList.clear();
        }
        if (result != null) {
            liveFeedList.addAll(result);
        }
        if (liveFeedAdapter != null) {
            if (refreshAll) {
                liveFeedAdapter.refreshLiveList(liveFeedList);
            } else {
                liveFeedAdapter.addLiveList(result);
            }
        }

        if ("LIVE".equals(getCurrentTabType())) {
            if (result == null || result.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
                setPostDetailLoadMoreFinished(true);
            }
            refreshLayout.finishLoadmore();
            notifyPostDetailIfShowing();
        }
    }

    @Override
    public void onUserPostTabsLoaded(String uid, List<PostTabBean> tabBeans) {
        if (this.userId != null && this.userId.equals(uid)) {
            applyPostTabs(tabBeans, false);
        }
    }

    @Override
    public void onUserStoryLoaded(String uid, List<FeedStoryDetailModel> result, boolean refreshAll) {
        if (storyAdapter == null) {
            return;
        }
        if (refreshAll) {
            storyFeedList.clear();
            storyAdapter.refreshData(result);
        } else {
            storyAdapter.increaseData(result);
        }
        storyFeedList.addAll(result);
        storyLoading = false;
    }

    @Override
    public void postInitScreenRotate(RotateConfig config) {
        // Rotation detection is enabled for this page and stopped in onDestroy.
        config.setRotateEnabled(true);
    }

    /**
     * Follow result; success patches the follow flag and count locally and redraws; both paths
     * recompute the button.
     */
    private SocialActions.FollowUserCallback followCallback = (uid, success) -> {
        if (success) {
            userHomePage.setFollow(true);
            userHomePage.setFollowUserCount(userHomePage.getFollowUserCount() + 1);
            userInfoGroup.updateUserProfile(userHomePage);
            refreshFriendButton(1);
        } else {
            refreshFriendButton(1);
            ToastUtils.show(RBApplication.getInstance(), isInBlackList
                    ? R.string.opreation_dinied_black_list : R.string.follow_failed, Toast.LENGTH_SHORT);
        }
    };

    @Override
    protected boolean interceptAction(BaseAction action, Object data, Store fromState) {
        return false;
    }

    public void playCompilations(View v, long postId) {
        // Opens the story's post detail and reports a play click for own or other profile.
        RBActivityLauncherUtils.enterPostDetailActivity(UserMainActivity.this, 0L, postId);
        if (isSelf) {
            AnalyticsTracker.onUTPageClick("Page_LANProfileMy", "story_play");
        } else {
            AnalyticsTracker.onUTPageClick("Page_LANProfileOther", "story_play");
        }
    }

    private UserPostListener storyActionListener = new UserPostListener() {
        @Override
        public void onItemClick(View v, long storyId) {
            playCompilations(v, storyId);
        }

        // The more sheet offers delete, behind a second confirmation, and modify. Modify returns
        // through REQUEST_CREATE_STORY, which refetches the story list.
        @Override
        public void onMoreClick(long storyId) {
            new MultiOptionsDialog.Builder(UserMainActivity.this)
                    .setTitle(R.string.user_home_delete_story)
                    .addOption(new MultiOptionsDialog.Option(getString(R.string.user_home_delete_story_positive), view -> {
                        BaseDialog dialog = new CommonAlertDialog.Builder(UserMainActivity.this)
                                .setMessage(R.string.story_delete_sure)
                                .setPositiveButton(R.string.sure, new StoryDeleteClickListener(UserMainActivity.this, storyId))
                                .setNegativeButton(R.string.cancel, null)
                                .build();
                        dialog.setFullScreenDialog();
                        dialog.show();
                    }))
                    .addOption(new MultiOptionsDialog.Option(getString(R.string.user_home_modify_story_positive), view -> {
                        if (ActivityStack.getInstance().getTopActivity() != null) {
                            String modifyJsonPath = "https://app.example?un_flutter=true&flutter_path=/userhome/post_selector&storyId="
                                    + storyId;
                            RBActivityLauncherUtils.enterFlutterActivityForResult(ActivityStack.getInstance().getTopActivity(), modifyJsonPath, REQUEST_CREATE_STORY,true);
                        }
                    }))
                    .build().show();
        }
    };

    /**
     * Builds the post pages by tab type. POSITION_NONE makes every notifyDataSetChanged recreate
     * the pages, while each page's recycler is kept in a field and reused, so the lists keep their
     * data.
     */
    private class UserMainPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Tabs beyond the first only count when shouldShowTabs allows them; otherwise at most
            // the ALL page is shown.
            if (postTabs == null) {
                return 0;
            }
            return shouldShowTabs() ? postTabs.size()
                    : Math.min(postTabs.size(), 1);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A null type becomes "", which falls to the default branch and shows the all-posts
            // grid.
            String type = postTabs.get(position).getType() == null ? "" : postTabs.get(position).getType();
            View child;
            switch (type) {
                default:
                    child = createAllFeedView();
                    break;
                case "AOI":
                    child = createAoiFeedView();
                    break;
                case "FACE":
                    child = createFaceFeedView();
                    break;
                case "LIVE":
                    child = createLiveFeedView();
                    break;
                case "STORY":
                    child = createStoryView();
                    break;
            }
            // The position tag marks the page's tab index.
            child.setTag(position);
            container.addView(child);
            return child;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        private View createAllFeedView() {
            // Reuse: a second instantiation returns the stored recycler instead of inflating a new
            // page.
            if (allFeedRecycler != null) {
                return UserMainActivity.this.allFeedRecycler;
            }
            View v = View.inflate(UserMainActivity.this, R.layout.user_main_recycler, null);
            RecyclerView recycler = v.findViewById(R.id.recycler);

            StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);
            recycler.setLayoutManager(layout);
            recycler.addItemDecoration(DividerItemDecoration.createDefault(UserMainActivity.this, SPAN_COUNT));
            GridUserMainAdapter adapter = new GridUserMainAdapter(userId, recycler);
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The scrollbar appears only after the header has scrolled well off screen;
                    // stopping schedules the label to hide after 3 s and moving cancels that and
                    // shows it.
                    if (postPager.getTranslationY() < -(headerHeight + INDICATOR_SHOW_OFFSET)) {
                        scrollbar.setVisibility(View.VISIBLE);
                    }

                    if (newState  == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollbar.postDelayed(hideIndicatorTask, 3000);
                    } else {
                        scrollbar.removeCallbacks(hideIndicatorTask);
                        scrollbar.updateIndicatorTextVisible(true, true);
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The top visible post is the smallest fully visible position over the spans;
                    // its creation time is shown as the scrollbar label.
                    int[] maxPositions = layout.findFirstCompletelyVisibleItemPositions(null);
                    int minPosition = Integer.MAX_VALUE;
                    for (int position : maxPositions) {
                        if ( position < minPosition ) {
                            minPosition = position;
                        }
                    }
                    PostModel post = adapter.getPostModel(minPosition);
                    //更新scrollbar中文本视图
                    if ( post != null ) {
                        scrollbar.setIndicatorText(post.getGmtCreate());
                    }
                    float scrollerExtent = recyclerView.computeVerticalScrollExtent();
                    float scrollerOffset = recyclerView.computeVerticalScrollOffset();
                    float scrollerRange = recyclerView.computeVerticalScrollRange();

                    //更新scrollbar进度
                    int progress = computeScrollPosition(scrollbar.getHeight(), 0, scrollerExtent, scrollerRange, scrollerOffset);
                    scrollbar.updateProgress((float) progress / scrollbar.getHeight());
                }
            });

            allFeedAdapter = adapter;
            allFeedRecycler = recycler;
            allFeedLayoutManager = layout;

            // Load-more paging is a second listener, so the scrollbar listener above stays
            // independent of it.
            allFeedRecycler.addOnScrollListener(allFeedScrollListener);

            // A page built after data arrived shows the cached list for the current viewer key at
            // once.
            List<FeedPostBean> list = null;
            if ( !postTabs.isEmpty() ) {
                list = feedCache.get(getCurrentFeedKey());
            }
            if ( list != null ) {
                adapter.refreshData(list);
            }
            // The empty view text differs for the own page; tapping it checks camera and storage
            // permissions before opening the main screen.
            adapter.setEmptyView(getString(isSelf ? R.string.user_home_feed_empty_tips : R.string.feed_empty_tips), view -> {
                CameraUtils.ensureCameraAndStoragePermissionThenExecute(() -> {
                    RBActivityLauncherUtils.enterMainActivity(1);
                }, UserMainActivity.this);
            }, true);

            adapter.setUserPostThumbnailListener(postThumbnailListener);
            recycler.setAdapter(adapter);
            recycler.setHasFixedSize(true);
            return v;
        }

        private View createAoiFeedView() {
            // Linear list of AOI groups; built like the grid but without a scrollbar, and filled
            // from aoiFeedList when data came first.
            if (aoiFeedRecycler != null) {
                return UserMainActivity.this.aoiFeedRecycler;
            }
            View v = View.inflate(UserMainActivity.this, R.layout.user_main_recycler, null);
            RecyclerView recycler = v.findViewById(R.id.recycler);

            LinearLayoutManager layout = new LinearLayoutManager(UserMainActivity.this, RecyclerView.VERTICAL, false);
            recycler.setLayoutManager(layout);

            UserHomeAdapter adapter = new UserHomeAdapter(recycler);

            if ( !aoiFeedList.isEmpty() ) {
                // to show feeds
                adapter.refreshData(aoiFeedList);
            }
            adapter.setEmptyView(getString(isSelf ? R.string.user_home_feed_empty_tips : R.string.feed_empty_tips), view -> {
                CameraUtils.ensureCameraAndStoragePermissionThenExecute(() -> {
                    RBActivityLauncherUtils.enterMainActivity(1);
                }, UserMainActivity.this);
            }, true);

            recycler.setAdapter(adapter);

            aoiFeedAdapter = adapter;
            aoiLayoutManager = layout;
            aoiFeedRecycler = recycler;
            aoiFeedAdapter.setUserPostThumbnailListener(postThumbnailListener);

            aoiFeedRecycler.addOnScrollListener(aoiScrollListener);

            return v;
        }

        private View createFaceFeedView() {
            // Face grid built like the all-posts grid, with its own scrollbar listener and filled
            // from faceFeedList.
            if (faceFeedRecycler != null) {
                return UserMainActivity.this.faceFeedRecycler;
            }
            View v = View.inflate(UserMainActivity.this, R.layout.user_main_recycler, null);
            RecyclerView recycler = v.findViewById(R.id.recycler);

            StaggeredGridLayoutManager layout = new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL);
            recycler.setLayoutManager(layout);
            recycler.addItemDecoration(DividerItemDecoration.createDefault(UserMainActivity.this, SPAN_COUNT));
            GridUserMainFaceAdapter adapter = new GridUserMainFaceAdapter(userId, recycler);
            recycler.setAdapter(adapter);
            recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (postPager.getTranslationY() < -(headerHeight + INDICATOR_SHOW_OFFSET)) {
                        scrollbar.setVisibility(View.VISIBLE);
                    }

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        scrollbar.postDelayed(hideIndicatorTask, 3000);
                    } else {
                        scrollbar.removeCallbacks(hideIndicatorTask);
                        scrollbar.updateIndicatorTextVisible(true, true);
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int[] maxPositions = layout.findFirstCompletelyVisibleItemPositions(null);
                    int minPosition = Integer.MAX_VALUE;
                    for (int position : maxPositions) {
                        if ( position < minPosition ) {
                            minPosition = position;
                        }
                    }
                    PostModel post = adapter.getPostModel(minPosition);
                    //更新scrollbar中文本视图
                    if ( post != null ) {
                        scrollbar.setIndicatorText(post.getGmtCreate());
                    }
                    float scrollerExtent = recyclerView.computeVerticalScrollExtent();
                    float scrollerOffset = recyclerView.computeVerticalScrollOffset();
                    float scrollerRange = recyclerView.computeVerticalScrollRange();

                    //更新scrollbar进度
                    int progress = computeScrollPosition(scrollbar.getHeight(), 0, scrollerExtent, scrollerRange, scrollerOffset);
                    scrollbar.updateProgress((float) progress / scrollbar.getHeight());
                }
            });
            
            if ( !faceFeedList.isEmpty() ) {
                // to show feeds
                adapter.refreshData(faceFeedList);
            }
            adapter.setEmptyView(getString(isSelf ? R.string.face_feed_empty_tips : R.string.feed_empty_tips), view -> {
                CameraUtils.ensureCameraAndStoragePermissionThenExecute(() -> {
                    RBActivityLauncherUtils.enterMainActivity(1);
                }, UserMainActivity.this);
            }, true);
            adapter.setUserPostThumbnailListener(postThumbnailListener);
            faceFeedAdapter = adapter;
            faceFeedRecycler = recycler;
            faceFeedLayoutManager = layout;
            faceFeedRecycler.addOnScrollListener(faceFeedScrollListener);

            return v;
        }

        private View createLiveFeedView() {
            // Live list, always handed the stored list, which may still be empty.
            if (liveFeedRecycler != null) {
                return UserMainActivity.this.liveFeedRecycler;
            }
            View v = View.inflate(UserMainActivity.this, R.layout.user_main_recycler, null);
            RecyclerView recycler = v.findViewById(R.id.recycler);

            LinearLayoutManager layout = new LinearLayoutManager(UserMainActivity.this, RecyclerView.VERTICAL, false);
            recycler.setLayoutManager(layout);

            LiveFeedAdapter adapter = new LiveFeedAdapter();
            adapter.refreshLiveList(liveFeedList);

            recycler.setAdapter(adapter);

            liveFeedAdapter = adapter;
            liveLayoutManager = layout;
            liveFeedRecycler = recycler;

            liveFeedRecycler.addOnScrollListener(liveScrollListener);
            return v;
        }

        private View createStoryView() {
            // Story list; the adapter exists only from here on, which is why onUserStoryLoaded
            // waits for it.
            if (storyRecycler != null) {
                return UserMainActivity.this.storyRecycler;
            }

            View v = View.inflate(UserMainActivity.this, R.layout.user_main_recycler, null);
            storyRecycler = v.findViewById(R.id.recycler);
            storyLayoutManager = new LinearLayoutManager(UserMainActivity.this, RecyclerView.VERTICAL, false);
            storyRecycler.setLayoutManager(storyLayoutManager);
            storyAdapter = new StoryAdapter(storyActionListener, userId);
            storyRecycler.setAdapter(storyAdapter);
            storyRecycler.addOnScrollListener(storyScrollListener);
            return v;
        }
    }

    private final int staggeredSpanCount = 2;
    /**
     * Grids ask for more once the last visible item is within 6 of the end, e.g. with 30 items a
     * last position of 24 triggers it; the linear lists use 2.
     */
    private final int loadMoreThreshold = 6;
    private RecyclerView.OnScrollListener allFeedScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Only an idle list that is not already loading checks the threshold; the flag is
            // cleared by addUserPosts or refreshUserPosts.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !allFeedLoading) {
                int[] maxPositions = new int[allFeedLayoutManager.getSpanCount()];
                allFeedLayoutManager.findLastVisibleItemPositions(maxPositions);
                int lastPosition = findMaxPosition(maxPositions);
                LogUtils.i(TAG, "last " + lastPosition + ", all size " + allFeedAdapter.getItemCount());

                if (lastPosition >= allFeedAdapter.getItemCount() - loadMoreThreshold) {
                    requestTabPostsAtIndex(postPager.getCurrentItem());
                    allFeedLoading = true;
                }
            }
        }
    };
    private RecyclerView.OnScrollListener faceFeedScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !faceFeedLoading) {
                int[] maxPositions = new int[faceFeedLayoutManager.getSpanCount()];
                faceFeedLayoutManager.findLastVisibleItemPositions(maxPositions);
                int lastPosition = findMaxPosition(maxPositions);
                LogUtils.i(TAG, "last " + lastPosition + ", all size " + faceFeedAdapter.getItemCount());

                if (lastPosition >= faceFeedAdapter.getItemCount() - loadMoreThreshold) {
                    requestTabPostsAtIndex(postPager.getCurrentItem());
                    faceFeedLoading = true;
                }
            }
        }
    };
    private RecyclerView.OnScrollListener aoiScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !aoiLoading) {
                // AOI items are whole groups, so a smaller threshold of 2 is used.
                int lastPosition = aoiLayoutManager.findLastVisibleItemPosition();
                LogUtils.i(TAG, "last " + lastPosition + ", all size " + aoiFeedAdapter.getItemCount());

                if (lastPosition >= aoiFeedAdapter.getItemCount() - 2) {
                    requestTabPostsAtIndex(postPager.getCurrentItem());
                    aoiLoading = true;
                }
            }
        }
    };
    private RecyclerView.OnScrollListener liveScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Same paging rule for the live list, cleared by onUserLivePostLoaded.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !liveLoading) {
                int lastPosition = liveLayoutManager.findLastVisibleItemPosition();
                LogUtils.i(TAG, "last " + lastPosition + ", all size " + liveFeedAdapter.getItemCount());

                if (lastPosition >= liveFeedAdapter.getItemCount() - 2) {
                    requestTabPostsAtIndex(postPager.getCurrentItem());
                    liveLoading = true;
                }
            }
        }
    };
    private RecyclerView.OnScrollListener storyScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Same rule for stories, cleared by onUserStoryLoaded once the adapter exists.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && !storyLoading &&
                    storyLayoutManager.findLastVisibleItemPosition() >= storyAdapter.getItemCount() - 2) {
                requestTabPostsAtIndex(postPager.getCurrentItem());
                storyLoading = true;
            }
        }
    };
}
