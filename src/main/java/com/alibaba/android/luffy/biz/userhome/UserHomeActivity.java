/*
 * Shows one user's profile page: a photo-wall pager at the top, and a feed list whose header row
 * holds the profile details and a friend button, under a top bar whose menu differs between the
 * signed-in user's own page and other users' pages. refreshData first replays data cached in
 * RBDataCatcher under the current uid, then asks SenderFeedPresenter for the profile, the feed and
 * the picture list. The presenter answers through the ISenderFeedView callbacks, which update the
 * views and write the fresh data back to the same cache keys. Friend and blacklist changes arrive
 * as presenter callbacks or EventBus events, and all of them end in updateFriendButtonStates,
 * which picks the button mode from mUserInfo. Feed scrolling and over-scrolling drive the pager's
 * scale and the top bar's fade, while results from camera, browser and editor screens update
 * mWallPhotoList, the pager adapter and the header together.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.chat.UpdateFriendshipEvent;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.bean.CharacterItemBean;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils.CharacterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtil;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.feedadapter.FeedRecycleViewAdapter;
import com.alibaba.android.luffy.biz.feedadapter.UserHomeRecyclerHeader;
import com.alibaba.android.luffy.biz.feedadapter.utils.UserOperateUtils;
import com.alibaba.android.luffy.biz.home.feed.events.BlackListEvent;
import com.alibaba.android.luffy.biz.home.feed.events.FriendOperationPostEvent;
import com.alibaba.android.luffy.biz.home.feed.events.UserAvatarChangeEvent;
import com.alibaba.android.luffy.biz.userhome.presenter.ISenderFeedView;
import com.alibaba.android.luffy.biz.userhome.presenter.SenderFeedPresenter;
import com.alibaba.android.luffy.commons.RBDataCatcher;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.settingpush.SettingPushDialogUtil;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.LayerLayout;
import com.alibaba.android.luffy.widget.OverScrollableRecyclerView;
import com.alibaba.android.luffy.widget.dialog.BottomDialog;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WallPhotoBean;
import com.alibaba.android.rainbow_infrastructure.functional.Action;
import com.alibaba.android.rainbow_infrastructure.rbplayer.view.RBVideoView;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the presenter's view and as the listener for its own buttons, indicator, pager loading
 * state and layer scrolling, so most state sits in fields shared by these callbacks rather than
 * being passed between them.
 */
public class UserHomeActivity extends TopBarActivity implements View.OnClickListener,
        PhotoWallIndicator.OnIndicatorItemClickedListener, PhotoWallPagerAdapter.OnLoadingStateChangeListener,
        PhotoWallPagerAdapter.OnPageClickListener, ISenderFeedView, LayerLayout.LayerScrollChangeListener {

    /**
     * Extra carrying the shown user's id as a string; parseIntent finishes the activity when it is
     * empty, and onNewIntent compares it with mUid to decide between scrolling to the top and
     * loading a different user.
     */
    public static final String EXTRA_KEY_UID = "uid";
    /**
     * Extra naming where the page was opened from; confirmReport compares it with
     * SOURCE_FENCE_MEET and otherwise may send it as part of the report content.
     */
    public static final String EXTRA_KEY_SOURCE = "source";

    public static final String KEY_SCROLL_TO_FEED = "scroll_to_feed";

    public static final String KEY_SAY_HELLO = "say_hello";
    /**
     * Tags put on the own-page menu icons in updateTopBar and read back as Integer in
     * onMenuItemClicked.
     */
    private static final int MENU_ID_SETTING = 100;
    private static final int MENU_ID_EDIT = 101;
    public static final String SOURCE_FENCE_MEET = "fence_meet";
    /**
     * Modes for updateFriendButtonStates: LOADING disables the button and shows its spinner,
     * LOADED enables it and shows the label, and UNKNOWN only rewrites the label and icon, keeping
     * whatever enabled and visibility state the button already had.
     */
    private static final int BUTTON_STATE_LOADING = 0;
    private static final int BUTTON_STATE_LOADED = 1;
    private static final int BUTTON_STATE_UNKNOWN = 2;

    private FeedRecycleViewAdapter mRecyclerAdapter;
    private OverScrollableRecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;

    private SenderFeedPresenter mPresenter;
    private String mUid;
    private boolean mIsMySelf;

    private UserHomePageVO mUserInfo;

    private ViewPager mViewPager;
    private PhotoWallPagerAdapter mPagerAdapter;
    private View mProgress;
    /**
     * Holds one of STATE_ADD_FRIEND, STATE_SAY_HELLO or STATE_TALK, not a BUTTON_STATE value; it
     * starts at 0, which is STATE_ADD_FRIEND, and is recomputed only while mUserInfo is non-null.
     */
    private int mCurrentStateAddButton;
    private View mUserInfoGroup;
    private View mAvatorShadowBottom;
    private View mMenuAddFriend;
    /**
     * Distance in pixels from the list top to where the feed starts below the header; onScrolled
     * uses it both as the offset added to the header's y and as the divisor for the scroll ratio.
     */
    private float mFeedTopMargin;

    private UserHomeRecyclerHeader mRecyclerHeader;
    private LinearLayoutManager mFeedLayoutManager;

    /**
     * Set from the last picture entry of type "j" seen by addUserPicList.
     */
    private boolean mHasCustomAnimoj;
    /**
     * Set by a successful add-to-blacklist call or by a profile load error with code 20010,
     * cleared by a successful removal or by switching users in onNewIntent; checkBlackList and the
     * more-dialog read it.
     */
    private boolean mInBlackList;

    private String mSource;

    /**
     * Friend-button modes, chosen in updateFriendButtonStates with friend taking priority over
     * follow, and dispatched in handleFriendButtonClicked.
     */
    private final int STATE_ADD_FRIEND = 0;
    private final int STATE_SAY_HELLO = 1;
    private final int STATE_TALK = 2;
    /**
     * The list shown by the pager; for other users it may leave out the animoji entry that the
     * header and cache still hold. Uploads insert placeholders into it, and a wall-browser result
     * can replace it wholesale.
     */
    private ArrayList<WallPhotoBean> mWallPhotoList = new ArrayList<>();

    /**
     * Values the wall browser returns under RESULT_KEY_EDIT_TYPE; any other value, including the
     * missing-extra default of -1, is read as "the list itself was edited".
     */
    public static final int EDIT_TYPE_NEW_CONTENT = 1000;
    public static final int EDIT_TYPE_NEW_ANIMOJI_VIDEO = 1001;
    public static final int EDIT_TYPE_NEW_ANIMOJI = 1002;

    /**
     * Index of the animoji slot in mWallPhotoList and the pager: an animoji upload replaces the
     * entry at this index, and selecting page 1 may prompt the user to set an animoji.
     */
    public static final int ANIMOJ_POSITION = 1;
    /**
     * Request codes told apart in onActivityResult; the profile editor uses the literal 80 instead
     * of a constant.
     */
    public static final int REQUEST_CODE_ADD_PHOTO = 16;
    public static final int REQUEST_CODE_EDIT_PHOTO = 17;
    public static final int REQUEST_CODE_EDIT_LABEL = 18;
    public static final int REQUEST_CODE_SAY_HELLO = 19;
    public static final int REQUEST_CODE_UPDATE_ANIMOJI = 20;
    public static final int REQUEST_CODE_UPDATE_ANIMOJI_RECORD = 21;
    public static final int REQUEST_CODE_EDIT_SIGN = 22;
    public static final int REQUEST_CODE_EDIT_NICK = 23;

    public static final String RESULT_KEY_EDIT_TYPE = "edit_type";
    public static final String RESULT_KEY_EDIT_REPLACE_ID = "replace_id";
    private ImageView mMenuMore;

    /**
     * On success it posts a FriendOperationPostEvent, which this activity also receives in
     * onFriendOperationEvent, leaving the button in its spinner until the reloaded profile
     * arrives; on failure it re-enables the button and explains why, naming the blacklist when
     * that flag is set.
     */
    private UserOperateUtils.AddFriendCallback mAddFriendCallback = new UserOperateUtils.AddFriendCallback() {
        @Override
        public void addFriend(long friendId, boolean success, String error) {
            if (success) {
                EventBus.getDefault()
                        .post(new FriendOperationPostEvent(friendId, true));
                AnalyticsTracker.onUTPageClick("Page_LANProfileOther", "add_friend");
            } else {
                updateFriendButtonStates(BUTTON_STATE_LOADED);
                Toast.makeText(UserHomeActivity.this, mInBlackList ? R.string.opreation_dinied_black_list : R.string.add_friend_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_home);
        mFeedTopMargin = this.getResources().getDimensionPixelSize(R.dimen.userhome_feed_top_margin);
        // The order matters: views and the pager adapter must exist before the cached picture list
        // is replayed, parseIntent must set mUid and mIsMySelf before anything reads them, and
        // initRecycleView must run before refreshData because cached feed and profile data are
        // pushed into the adapter, refresh layout and header it creates.
        initViews();
        initViewPager();
        initPresenter();
        parseIntent();
        updateFriendButtonStates(BUTTON_STATE_LOADED);
        initRecycleView();
        refreshData();
        // Registered after the first load and unregistered in onDestroy; the three @Subscribe
        // methods run on the main thread.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        mUserInfoGroup = findViewById(R.id.user_info_group);
        mAvatorShadowBottom = findViewById(R.id.shadow_bottom);
    }


    private void initPresenter() {
        mPresenter = new SenderFeedPresenter();
        mPresenter.setFeedView(this);
    }

    @Override
    public void onClick(View v) {
        // The header's friend button and the compact copy in the top bar share this handler, so
        // both act on the same mCurrentStateAddButton.
        switch (v.getId()) {
            case R.id.auh_button:
            case R.id.menu_add_friend:
                handleFriendButtonClicked();
                break;
            case R.id.menu_more:
                // The more-dialog needs the loaded profile for its follow and report fields, so it
                // stays closed until fillUserProfile has run.
                if (mUserInfo != null) {
                    showMoreDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts on the current button mode. A uid that is not numeric makes Long.parseLong throw before
     * any request is sent; the catch logs it and the button stays as it was.
     */
    private void handleFriendButtonClicked() {
        try {
            switch (mCurrentStateAddButton) {
                case STATE_ADD_FRIEND:
                    // The add request is sent, and the spinner shown, only when
                    // pullOldUserFaceDegradeConfig returns false.
                    if (!SettingPushDialogUtil.pullOldUserFaceDegradeConfig(this)) {
                        UserOperateUtils.addFriend(Long.parseLong(mUid), mAddFriendCallback);
                        updateFriendButtonStates(BUTTON_STATE_LOADING);
                    }
                    break;
                case STATE_SAY_HELLO:
                    if (!checkBlackList()) {
                        AnalyticsTracker.onEvent(this, "others_sayhello", null);
                        // The camera result comes back under REQUEST_CODE_SAY_HELLO and is handled
                        // by handleSayHelloResult, which opens the chat and sends the greeting.
                        RBActivityLauncherUtils.enterCameraActivityForResult(this, REQUEST_CODE_SAY_HELLO, 3, 5, "");
                    }
                    break;
                case STATE_TALK:
                    if (!checkBlackList()) {
                        RBActivityLauncherUtils.enterChattingActivity(this, mUid);
                        AnalyticsTracker.onEvent(this, "others_chat", null);
                    }
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true, after showing a toast, when the user is blacklisted; callers skip their action
     * in that case.
     */
    private boolean checkBlackList() {
        if (mInBlackList) {
            Toast.makeText(this, R.string.opreation_dinied_black_list, Toast.LENGTH_SHORT).show();
        }
        return mInBlackList;
    }

    /**
     * Rebuilds the top-bar menu from scratch on every refresh, since mIsMySelf can change in
     * onNewIntent. The own page gets edit and setting icons tagged for onMenuItemClicked; other
     * pages get the more button plus a compact friend button that starts hidden at alpha 0 and is
     * faded in by updateTopBarColors.
     */
    private void updateTopBar() {
        resetTopBarColors();
        removeAllMenuItems();
        if (mIsMySelf) {
            ImageView imageView = (ImageView) View.inflate(this, R.layout.image_menu, null);
            imageView.setImageResource(R.drawable.icon_user_home_setting);
            imageView.setTag(MENU_ID_SETTING);
            ImageView editeView = (ImageView) View.inflate(this, R.layout.image_menu, null);
            editeView.setImageResource(R.drawable.ico_edit);
            editeView.setTag(MENU_ID_EDIT);
            addMenuItem(editeView,imageView);
        } else {
            View moreView = View.inflate(this, R.layout.userhome_menu_more, null);
            mMenuMore = (ImageView) moreView.findViewById(R.id.menu_more);
            mMenuMore.setImageResource(R.drawable.icon_main_feed_op_more_white);
            mMenuMore.setClickable(true);
            mMenuMore.setOnClickListener(this);
            mMenuAddFriend = moreView.findViewById(R.id.menu_add_friend);
            mMenuAddFriend.setAlpha(0);
            mMenuAddFriend.setVisibility(View.GONE);
            mMenuAddFriend.setClickable(true);
            mMenuAddFriend.setOnClickListener(this);
            mMenuAddFriend.setTag(1001);
            addMenuItem(moreView);
        }
    }

    /**
     * Restores the see-through bar with white icons. mMenuMore and mMenuAddFriend are assigned
     * together in updateTopBar, so the single null check covers both.
     */
    private void resetTopBarColors() {
        setTopBarBackgroudColor(Color.TRANSPARENT);
        setTopBarBottomDividerVisible(false);
        setTopBarItemColor(Color.WHITE);
        setLightStatusBar(false);
        if (mMenuMore != null) {
            mMenuMore.setImageAlpha(255);
            mMenuAddFriend.setAlpha(0);
            mMenuAddFriend.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tempUid = intent.getStringExtra(EXTRA_KEY_UID);
        mSource = intent.getStringExtra(EXTRA_KEY_SOURCE);
        // A missing uid or the same uid keeps the current page and only scrolls the list back to
        // the top.
        if (TextUtils.isEmpty(tempUid) || mUid.equals(tempUid)) {
            mRecyclerView.smoothScrollToPosition(0);
            return;
        }
        // Switching users clears the profile first, so the UNKNOWN update hides both friend
        // buttons, and resets the flag and the lists before refreshData reloads everything for the
        // new uid.
        mUid = tempUid;
        mIsMySelf = mUid.equals(UserManager.getInstance().getUid());
        mInBlackList = false;
        mUserInfo = null;
        updateFriendButtonStates(BUTTON_STATE_UNKNOWN);
        resetStates();
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the pager's video and the feed's current video that onPause stopped; the
        // analytics page name depends on whether this is the user's own page.
        mPagerAdapter.resume();

        if(mRecyclerAdapter != null && mRecyclerView != null) {
            mRecyclerAdapter.startCurrentVideo();
        }

        if (mIsMySelf) {
            AnalyticsTracker.updatePageName(this, "Page_LANProfileMy");
        } else {
            AnalyticsTracker.updatePageName(this, "Page_LANProfileOther");
        }
    }

    @Override
    public void onPause() {
        // Videos are stopped before super.onPause, mirroring onResume.
        mPagerAdapter.pause();

        if(mRecyclerAdapter != null) {
            mRecyclerAdapter.stopCurrentVideo();
        }

        super.onPause();
    }

    /**
     * Empties the pager, the header and the feed and shows the pager's progress view, which
     * addUserPicList or onLoadingStateChanged hides again.
     */
    private void resetStates() {
        mWallPhotoList.clear();
        mProgress.setVisibility(View.VISIBLE);
        mPagerAdapter.setWallPhotoList(null);
        mRecyclerHeader.resetStates();
        mRecyclerView.scrollToPosition(0);
        mRecyclerAdapter.refreshList(null);
        mRecyclerAdapter.notifyDataSetChanged();
    }

    private void parseIntent() {
        Intent intent = getIntent();
        mUid = intent.getStringExtra(EXTRA_KEY_UID);
        mSource = intent.getStringExtra(EXTRA_KEY_SOURCE);

        // An empty uid finishes the activity; otherwise mIsMySelf compares it with the signed-in
        // uid from UserManager.
        if (TextUtils.isEmpty(mUid)) {
            finish();
        } else {
            mIsMySelf = mUid.equals(UserManager.getInstance().getUid());
        }
    }


    /**
     * Cached data is drawn first so the page is filled before the network answers; the presenter
     * must get the uid before its three loads are started.
     */
    private void refreshData() {
        updateTopBar();
        fillCatchData();
        mPresenter.setUserID(mUid);
        mPresenter.loadUserProfile(true);
        mPresenter.refreshData();
        mPresenter.loadUserPicList();
    }

    /**
     * The keys used here match those written by refreshFeed, fillUserProfile and addUserPicList,
     * so each cached value is replayed through the same callback that stored it, and that callback
     * saves it again.
     */
    private void fillCatchData() {
        String key = "user_feed_" + mUid;
        String feedData = RBDataCatcher.getValue(key);
        if (feedData != null) {
            refreshFeed(JSON.parseObject(feedData, new TypeReference<List<PostBean>>() {
            }));
        }

        key = "user_profile_" + mUid;
        String userData = RBDataCatcher.getValue(key);
        if (userData != null) {
            fillUserProfile(JSON.parseObject(userData, new TypeReference<UserHomePageVO>() {
            }));
        }

        key = RBDataCatcher.KEY_USER_PICLIST + mUid;
        String userPicList = RBDataCatcher.getValue(key);
        if (userPicList != null) {
            addUserPicList(JSON.parseObject(userPicList, new TypeReference<List<WallPhotoBean>>() {
            }));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendOperationEvent(FriendOperationPostEvent event) {
        // Reacts only to events for the shown user, including the one posted by mAddFriendCallback
        // or removeFriend; the profile is reloaded 1000 ms later, and the button keeps its spinner
        // until fillUserProfile sets it to LOADED.
        if (mUserInfo != null && mUserInfo.getUid() == event.getFriendID()) {
            updateFriendButtonStates(BUTTON_STATE_LOADING);
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPresenter.loadUserProfile(true);
                }
            }, 1000);

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFriendshipEvent(UpdateFriendshipEvent event) {
        // The profile's numeric uid is turned into a string to match the event's sender uid; the
        // reload passes false instead of the true used elsewhere.
        if (mUserInfo != null && String.valueOf(mUserInfo.getUid()).equals(event.getSenderUid())) {
            updateFriendButtonStates(BUTTON_STATE_LOADING);
            mPresenter.loadUserProfile(false);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        if(mRecyclerAdapter != null){
            mRecyclerAdapter.destroy();
        }

        super.onDestroy();
    }

    /**
     * The profile is always reloaded. On the user's own page the new avatar URL is also written
     * into the first wall entry, both as picture and as cover, and the list is pushed to the pager
     * and the header so they update before the picture list is fetched again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarChanged(UserAvatarChangeEvent event) {
        mPresenter.loadUserProfile(true);
        if (!mIsMySelf || mWallPhotoList.isEmpty()) {
            return;
        }
        mWallPhotoList.get(0).setPicAddr(event.getAvatarUrl());
        mWallPhotoList.get(0).setCoverAddr(event.getAvatarUrl());
        mPagerAdapter.setWallPhotoList(mWallPhotoList);
        mRecyclerHeader.setUserPicList(mWallPhotoList);
    }

    /**
     * Only pulls with a non-negative distance are used, damped by a factor of 5, so a 100 px pull
     * moves the list and shadow by 20 px; when the pull ends, the last value is animated back to
     * 0.
     */
    private OverScrollableRecyclerView.OverScrollListener mOverScrollListener = new OverScrollableRecyclerView.OverScrollListener() {

        float overScrollDistance;

        @Override
        public void onOverScroll(float distance) {
            // 向下
            if (distance < 0) {
                return;
            }
            overScrollDistance = distance / 5.f;
            updateOverScrollState(overScrollDistance);
        }

        @Override
        public void onFinishOverScroll() {
            if (overScrollDistance != 0) {
                // Animates from the last applied offset down to 0 through updateOverScrollState,
                // so the pager scale and the translations return together.
                ValueAnimator animator = ValueAnimator.ofFloat(overScrollDistance, 0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        updateOverScrollState(value);
                    }
                });
                animator.start();
            }
        }
    };

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The adapter's doWhenIDLE is called on every scroll step, not only when scrolling
            // stops.
            mRecyclerAdapter.doWhenIDLE(recyclerView);

            View topView = mFeedLayoutManager.getChildAt(0);

            // The header geometry is only reported while the header is the first visible item. For
            // a margin of 300 and a header y of -150, scrollY is 150 and the ratio is 0.5; with
            // the header at rest (y of 0) the ratio is 1.
            if(topView != null && mFeedLayoutManager.findFirstVisibleItemPosition() == 0){
                float y = topView.getY();
                onLayerScrollChanged(mFeedTopMargin + y, y, 1 - Math.abs(y) / mFeedTopMargin);
            }
        }
    };

    private void initRecycleView() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.afm_refresh_layout);
        mRefreshLayout.setLoadmoreFinished(false);
        mRefreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Uses the position of the last visible row to decide in loadMoreData whether the
                // end of the list has been reached.
                int lastVisiblePosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                loadMoreData(lastVisiblePosition);
            }
        });

        mRecyclerView = (OverScrollableRecyclerView) findViewById(R.id.layer_view);
        mFeedLayoutManager = new LinearLayoutManager(this);
        mFeedLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mFeedLayoutManager);
        mRecyclerAdapter = new FeedRecycleViewAdapter(this.getString(R.string.user_home_feed_empty), false, true);
        // Tapping an avatar in a feed item scrolls back to the header, since every feed item on
        // this page belongs to the shown user.
        mRecyclerAdapter.setOnFeedAvatarClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        // The header row carries the profile details and the large friend button, whose clicks go
        // to this activity's onClick.
        mRecyclerHeader = new UserHomeRecyclerHeader(this);
        mRecyclerHeader.setFriendButtonClickListener(this);
        mRecyclerHeader.setTouchClient(mUserInfoGroup);
        mRecyclerAdapter.setHeadViewHolder(mRecyclerHeader);
        // When the adapter reports a cleared item, the list scrolls back to the top.
        mRecyclerAdapter.setItemClearedCallback(new FeedRecycleViewAdapter.ItemClearedCallback() {
            @Override
            public void onItemCleared() {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        mRecyclerView.setOverScrollListener(mOverScrollListener);
    }


    /**
     * Scales the pager from its top centre by twice the offset's share of the list height, never
     * below 1: with a 1600 px list and an 80 px offset the scale is 1.1. The shadow and the list
     * move down by the same offset, so the enlarged pager appears in the gap.
     */
    private void updateOverScrollState(float overScrollDistance) {
        float v = overScrollDistance / mRecyclerView.getHeight() * 2;
        if (mViewPager != null) {
            mViewPager.setPivotX(mViewPager.getWidth() / 2);
            mViewPager.setPivotY(0);
            mViewPager.setScaleX(Math.max(1 + v, 1));
            mViewPager.setScaleY(Math.max(1 + v, 1));
        }
        mAvatorShadowBottom.setTranslationY(overScrollDistance);
        mRecyclerView.setTranslationY(overScrollDistance);
    }

    private void loadMoreData(int lastVisiblePosition) {
        // Requests data only when the last visible row is the adapter's last item; a count of
        // exactly 1 asks for a first page through refreshData, while larger counts ask for the
        // next page.
        if (lastVisiblePosition + 1 == mRecyclerAdapter.getItemCount()) {
            if (mRecyclerAdapter.getItemCount() == 1) {
                mPresenter.refreshData();
            } else {
                mPresenter.loadMoreData();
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
    public void addFeed(List<PostBean> beanList) {
        // A null or empty page marks load-more as finished, so the footer stops asking for more;
        // the list is still passed to increment.
        if (beanList == null || beanList.size() == 0) {
            mRefreshLayout.setLoadmoreFinished(true);
        }
        mRecyclerAdapter.increment(beanList);
        mRefreshLayout.finishLoadmore();
    }

    @Override
    public void refreshFeed(List<PostBean> beanList) {
        // A fresh first page re-enables load-more and closes a load that is still in progress; the
        // list is then cached as JSON under the user_feed_ key read by fillCatchData.
        mRecyclerAdapter.refreshList(beanList);
        mRefreshLayout.setLoadmoreFinished(false);
        if (mRefreshLayout.isLoading()) {
            mRefreshLayout.finishLoadmore();
        }
        RBDataCatcher.saveOrUpdate("user_feed_" + mUid, JSON.toJSONString(beanList));
    }

    @Override
    public void fillUserProfile(UserHomePageVO vo) {
        // mUserInfo must be set before the button update so the mode is derived from the new
        // friend and follow flags; the profile is then cached under the key read by fillCatchData.
        mUserInfo = vo;
        updateFriendButtonStates(BUTTON_STATE_LOADED);
        mRecyclerHeader.refreshDataToViewHolder(vo);
        mRecyclerHeader.setOnIndicatorItemClickedListener(this);
        RBDataCatcher.saveOrUpdate("user_profile_" + mUid, JSON.toJSONString(vo));
    }

    /**
     * Chooses the mode as friend, then follow, then add: isFriend false with isFollow true gives
     * STATE_SAY_HELLO. The top-bar copy is not forced visible, because its visibility follows the
     * bar's fade, while the header copy is.
     */
    private void updateFriendButtonStates(int states) {
        if (mUserInfo != null) {
            mCurrentStateAddButton = mUserInfo.isFriend() ? STATE_TALK : mUserInfo.isFollow() ? STATE_SAY_HELLO : STATE_ADD_FRIEND;
        }
        if (mMenuAddFriend != null) {
            updateFriendButtonStates(states, mMenuAddFriend, false);
        }
        if(mRecyclerHeader != null) {
            updateFriendButtonStates(states, mRecyclerHeader.getFriendButton(), true);
        }
    }

    private void updateFriendButtonStates(int states, View parentView, boolean showButton) {
        if (parentView != null) {
            // Both copies are hidden on the user's own page and whenever no profile is loaded,
            // whatever mode is passed.
            if (mIsMySelf || mUserInfo == null) {
                parentView.setVisibility(View.GONE);
            } else {
                if (showButton) {
                    parentView.setVisibility(View.VISIBLE);
                }
                TextView button = (TextView) parentView.findViewById(R.id.auh_button_text);
                SimpleDraweeView viewById = (SimpleDraweeView) parentView.findViewById(R.id.auh_image_icon);
                View progress = parentView.findViewById(R.id.loading_progress);

                if (states == BUTTON_STATE_LOADING) {
                    parentView.setEnabled(false);
                    button.setVisibility(View.GONE);
                    viewById.setVisibility(View.GONE);
                    progress.setVisibility(View.VISIBLE);
                } else {
                    // UNKNOWN falls through to the switch without touching the enabled state or
                    // the spinner, so only the label and icon change.
                    if (states == BUTTON_STATE_LOADED) {
                        parentView.setEnabled(true);
                        button.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                    switch (mCurrentStateAddButton) {
                        case STATE_ADD_FRIEND:
                            button.setText(getResources().getString(R.string.add_friend));
                            Drawable drawable = getResources().getDrawable(R.drawable.plus);
                            // The plus icon is drawn 8 dp square to the left of the text with 4 dp
                            // of padding; the other modes clear this drawable again.
                            drawable.setBounds(0, 0, ScreenUtils.dp2px(8), ScreenUtils.dp2px(8));
                            button.setCompoundDrawablePadding(ScreenUtils.dp2px(4));
                            button.setCompoundDrawables(drawable, null, null, null);
                            viewById.setVisibility(View.GONE);
                            break;
                        case STATE_SAY_HELLO:
                            button.setText(getResources().getString(R.string.user_home_say_hello));
                            viewById.setVisibility(View.VISIBLE);
                            // The greeting button shows the current character's icon: a local
                            // resource when its status is 0, otherwise a WebP URL built from its
                            // icon address.
                            CharacterItemBean item = CharacterManager.getInstance().getCurrentCharacter();
                            if(item.getStatus() == 0){
                                viewById.setImageResource(item.getIconId());
                            } else {
                                viewById.setImageURI(AliYunPicServerUtils.getWebPUrl(item.getIcon()));
                            }

                            button.setCompoundDrawablePadding(0);
                            button.setCompoundDrawables(null, null, null, null);
                            break;
                        case STATE_TALK:
                            button.setText(getResources().getString(R.string.user_home_talk));
                            viewById.setVisibility(View.GONE);
                            button.setCompoundDrawablePadding(0);
                            button.setCompoundDrawables(null, null, null, null);
                            break;
                        default:
                    }

                }

            }
        }
    }

    @Override
    public void addUserLabel(List<LabelResultListBean> listBean) {

    }

    @Override
    public void uploadLabel(boolean ok, String message, String labelId, boolean action) {

    }

    @Override
    public void deleteLabel(boolean ok, String message, String labelId, boolean action) {

    }

    @Override
    public void removeFriend(boolean action, String message) {
        // On success the posted event returns to onFriendOperationEvent, which shows the spinner
        // and reloads the profile so the button changes mode.
        if (action) {
            EventBus.getDefault()
                    .post(new FriendOperationPostEvent(mUserInfo.getUid(), false));
            Toast.makeText(this, R.string.delete_friend_succeed, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.delete_friend_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAddedToBlackList(boolean action, String uid) {
        // Results for any other uid are ignored, including the BlackListEvent, since that uid may
        // no longer be the one shown.
        if (uid.equals(mUid)) {
            // The blacklist flag only ever turns on here; a failed call keeps its earlier value.
            // Follow and friend are cleared, and the cache and the button updated, only on success.
            mInBlackList = action || mInBlackList;
            Toast.makeText(this, action ? R.string.added_to_black_list : R.string.add_to_black_list_failed, Toast.LENGTH_SHORT).show();
            if (action) {
                mUserInfo.setFollow(false);
                mUserInfo.setFriend(false);
                updateFriendButtonStates(BUTTON_STATE_LOADED);
                RBDataCatcher.saveOrUpdate("user_profile_" + mUid, JSON.toJSONString(mUserInfo));
            }
            // The event carries the action flag, so listeners learn of both successful and failed
            // attempts.
            EventBus.getDefault().post(new BlackListEvent(uid, action));
        }
    }

    @Override
    public void onRemovedFromBlackList(boolean action, String uid) {
        // The flag is cleared only when the removal succeeded; refreshData runs either way,
        // rebuilding the top bar and reloading from cache and network.
        if (uid.equals(mUid)) {
            mInBlackList = mInBlackList && !action;
            Toast.makeText(this, action ? R.string.removed_from_black_list : R.string.removed_from_black_list_failed, Toast.LENGTH_SHORT).show();
            refreshData();
        }
    }

    @Override
    public void onLoadUserProfileError(String errorCode, boolean showError) {
        // Error code 20010 is treated as the blacklisted case; any other code only produces the
        // network toast, and only when showError is true.
        boolean isBlocked = !TextUtils.isEmpty(errorCode) && errorCode.equals("20010");
        if (showError) {
            Toast.makeText(this, isBlocked ? R.string.opreation_dinied_black_list : R.string.qupai_slow_network_check, Toast.LENGTH_SHORT).show();
        }
        // Blocking clears follow and friend, so the button falls back to STATE_ADD_FRIEND, where
        // mAddFriendCallback's failure toast names the blacklist.
        if (isBlocked) {
            mInBlackList = true;
            if (mUserInfo != null) {
                mUserInfo.setFollow(false);
                mUserInfo.setFriend(false);
            }
            updateFriendButtonStates(BUTTON_STATE_LOADED);
        }

    }

    @Override
    public void addUserPicList(List<WallPhotoBean> beanList) {
        // Rebuilds the shown list from the presenter's or the cache's list. An entry of type "j"
        // whose address is null or "-1" is left out on other users' pages but kept on the user's
        // own page, so the owner can still open that slot.
        mWallPhotoList.clear();
        for (int i = 0; i < beanList.size(); i++) {
            WallPhotoBean wallPhotoBean = beanList.get(i);
            if (wallPhotoBean.getPicType().equals("j")) {
                String animojiskinId = wallPhotoBean.getPicAddr();
                mHasCustomAnimoj = !(animojiskinId == null || animojiskinId.equals("-1"));
                if (!mIsMySelf && !mHasCustomAnimoj) {
                    continue;
                }
            }
            mWallPhotoList.add(wallPhotoBean);
        }

        // If the pager is already on the animoji slot, its video is restarted, because no
        // page-selected event will fire.
        if (mViewPager.getCurrentItem() == ANIMOJ_POSITION) {
            mPagerAdapter.startCurrentVideo(ANIMOJ_POSITION);
        }
        mProgress.setVisibility(View.GONE);
        mPagerAdapter.setWallPhotoList(mWallPhotoList);
        // The header and the cache receive the unfiltered list, while the pager gets the filtered
        // mWallPhotoList.
        mRecyclerHeader.setUserPicList(beanList);
        RBDataCatcher.saveOrUpdate(RBDataCatcher.KEY_USER_PICLIST + mUid, JSON.toJSONString(beanList));
    }

    @Override
    public void onUploadFinished(boolean isOK, WallPhotoBean bean) {
        if (isOK) {
            if (bean != null) {
                int size = mWallPhotoList.size();
                // Scans from the end for the placeholder added by doUploadWallContent and copies
                // the server's ids into it; only the first match found this way is updated on each
                // call.
                for (int i = size - 1; i >= 0; i--) {
                    WallPhotoBean temp = mWallPhotoList.get(i);
                    if (temp.isUpLoading()) {
                        temp.setUploading(false);
                        temp.setuId(bean.getuId());
                        temp.setUserPicId(bean.getUserPicId());
                        mPagerAdapter.startCurrentVideo(i);
                        mPagerAdapter.setWallPhotoList(mWallPhotoList);
                        mRecyclerHeader.setUserPicList(mWallPhotoList);
                        break;
                    }
                }
            } else {
                // A successful upload without a returned bean reloads the whole picture list
                // instead.
                mPresenter.loadUserPicList();
            }
        } else {
            Toast.makeText(this, R.string.qupai_slow_network_check, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSendSayHelloResult(boolean isSuccess) {
        if (!isSuccess) {
            Toast.makeText(this, getString(R.string.chatting_animoji_send_fail_text), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onIndicatorItemClicked(int position) {
        // -1 opens the camera to add a wall photo, -2 does nothing, and any other value is a page
        // index for the pager.
        switch (position) {
            case -1:
                gotoPhotoWallCameraActivity();
                break;
            case -2:
                break;
            default:
                mViewPager.setCurrentItem(position);
        }
    }

    private void bounceAnimojiPickerIfNeeded() {
        // Prompts only on the user's own page and only while CharacterManager reports no animoji
        // set.
        boolean ifShouldBounceAnimojiPicker = !CharacterManager.getInstance().isSettedAnimoji();
        if (ifShouldBounceAnimojiPicker && mIsMySelf) {
            bounceAnimojiPicker();
        }
    }


    private void bounceAnimojiPicker() {
        CameraUtil.ensureCameraPermissionThenExecute(new Runnable() {
            @Override
            public void run() {
                // Starts the animoji picker on whatever ActivityStack reports as the top activity,
                // after camera permission is ensured, using a bottom-to-top transition; results
                // with REQUEST_CODE_UPDATE_ANIMOJI are handled by handleAnimojiResult.
                RBActivityLauncherUtils.enterAnimojiActivityForResult(ActivityStack.getInstance().getTopActivity(), REQUEST_CODE_UPDATE_ANIMOJI, 2);
                ActivityStack.getInstance().getTopActivity().overridePendingTransition(R.anim.bottom_to_top_in, R.anim.anim_no);
            }
        }, this);
    }

    private void gotoPhotoWallCameraActivity() {
        CameraUtil.ensureCameraPermissionThenExecute(new Runnable() {
            @Override
            public void run() {
                // Photos taken here come back under REQUEST_CODE_ADD_PHOTO and are appended to the
                // wall by handleCameraResult.
                RBActivityLauncherUtils.enterCameraActivityForResult(UserHomeActivity.this, REQUEST_CODE_ADD_PHOTO, 1, 3, UserHomeActivity.this.getResources().getString(R.string.insert_wall_photo_alert));
            }
        }, this);
    }

    private void initViewPager() {
        mPagerAdapter = new PhotoWallPagerAdapter(this);
        // Screens 365 dp wide or narrower pin video covers to the start instead of using the
        // adapter's default scale type.
        if (ScreenUtils.getScreenWidthDip() <= 365) {
            mPagerAdapter.setVideoCoverScaleType(ScalingUtils.ScaleType.FIT_START);
        }
        mViewPager = (ViewPager) findViewById(R.id.photo_wall_pager);
        mProgress = findViewById(R.id.uha_loading_progress);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every attached page's video is paused first, so only the newly selected page
                // plays.
                for (int i = 0; i < mViewPager.getChildCount(); i++) {
                    RBVideoView rbVideoView = (RBVideoView) mViewPager.getChildAt(i).findViewById(R.id.video);
                    if (rbVideoView != null) {
                        rbVideoView.pause();
                    }
                }
                // Finds the selected page by a view tag equal to its position, so pages must be
                // tagged that way for playback to start.
                View view = mViewPager.findViewWithTag(position);
                View viewById = null;
                if (view != null) viewById = view.findViewById(R.id.video);

                if (viewById != null && viewById instanceof RBVideoView) {
                    ((RBVideoView) viewById).prepare();
                    ((RBVideoView) viewById).start();
                }
                // Landing on page 1, the animoji slot, posts the prompt check so it runs after the
                // page change has settled.
                if (mViewPager.getCurrentItem() == 1) {
                    mViewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            bounceAnimojiPickerIfNeeded();
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPagerAdapter.setOnPageClickListener(this);
        mPagerAdapter.setOnLoadingStateChangeListener(this);
    }

    @Override
    public void onPageClicked(final int position) {
        // Opening the browser is refused while any entry is still uploading, because that
        // placeholder has no server ids yet.
        for (int i = 0; i < mWallPhotoList.size(); i++) {
            final WallPhotoBean item = mWallPhotoList.get(i);
            if (item.isUpLoading()) {
                Toast.makeText(this, R.string.uploading_please_wait, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The browser receives the shown list, the tapped position and whether editing is allowed;
        // its result returns as REQUEST_CODE_EDIT_PHOTO.
        ActivityLauncher.startActivityForResult(UserHomeActivity.this, R.string.pathPhotoWallBrowser, REQUEST_CODE_EDIT_PHOTO, new Action<Intent>() {
            @Override
            public void done(Intent intent) {
                intent.putExtra("extra_uid", mUid);
                intent.putExtra("photo_list", mWallPhotoList);
                intent.putExtra("position", position);
                intent.putExtra("extra_enable_edit", mIsMySelf);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onMenuItemClicked(View view) {
        // The tag is cast to Integer, so every menu view that reaches this method must carry an
        // Integer tag.
        switch ((Integer) view.getTag()) {
            case MENU_ID_SETTING:
                ActivityLauncher.startActivity(this, R.string.pathSettingActivity);
                break;
            case MENU_ID_EDIT:
                gotoEditActivity();
                break;
        }
    }

    private void gotoEditActivity() {
        if (mIsMySelf) {
            // Opens the profile editor with the current profile under request code 80; a
            // successful result reloads the profile in onActivityResult.
            ActivityLauncher.startActivityForResult(this, R.string.pathUserSettingActivity, 80, new Action<Intent>() {
                @Override
                public void done(Intent intent) {
                    intent.putExtra("user", mUserInfo);
                }
            });
        }
    }

    private void showMoreDialog() {
        if (mUserInfo != null) {
            OtherUserHomeDialog.Builder builder = new OtherUserHomeDialog.Builder(this);
            // Delete-friend is offered while the user is followed; the blacklist item toggles
            // between add and remove according to mInBlackList.
            builder.setDeleteFriendShow(mUserInfo.isFollow());
            builder.setIsInBlackList(mInBlackList);
            builder.setAddBlackListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mInBlackList) {
                        confirmRemoveFromBlackList();
                    } else {
                        confirmAddToBlackList();
                    }
                }
            }).setDeleteFriendListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmRemoveFriend();
                }
            }).setReportListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    confirmReport();
                }
            }).build().show();
        }
    }

    private void confirmReport() {
        // The report type is MEET for fence-meet visits and USER otherwise. The last field is the
        // user's name when the source is missing or is fence meet, and the source string itself in
        // every other case.
        boolean fromMeet = SOURCE_FENCE_MEET.equals(mSource);
        new ReportDialog.Builder(this)
                .addButtonContents(ReportDialog.REPORT_REASONS_MAP.keySet(), new ReportDialog.ReportCallback() {
                    @Override
                    public void onReportResult(boolean success, String desc, String message) {
                        // Only success together with a desc of "200" counts as reported; otherwise
                        // the server's message, or a generic network message, is shown.
                        if (success && !TextUtils.isEmpty(desc) && desc.equals("200")) {
                            Toast.makeText(RBApplication.getInstance(), R.string.report_succeed, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(RBApplication.getInstance(), TextUtils.isEmpty(message) ? RBApplication.getInstance().getResources().getString(R.string.qupai_slow_network_check) : message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setReportContent(mUid, fromMeet ? "MEET" : "USER", mUid, mSource == null || fromMeet ? mUserInfo.getUserName() : mSource).build().show();
    }

    private void confirmRemoveFriend() {
        new BottomDialog.Builder(this)
                .setMessage(R.string.delete_friend_confirm)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each confirm dialog re-checks mIsMySelf, so none of these requests can
                        // be sent for the signed-in user's own uid.
                        if (!mIsMySelf) {
                            mPresenter.removeFriend(mUid);
                        }
                    }
                }).build().show();
    }

    private void confirmRemoveFromBlackList() {
        new BottomDialog.Builder(this)
                .setMessage(R.string.remove_black_list_alert)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mIsMySelf) {
                            mPresenter.removeFromBlackList(mUid);
                        }
                    }
                }).build().show();
    }

    private void confirmAddToBlackList() {
        new BottomDialog.Builder(this)
                .setMessage(R.string.add_black_list_alert)
                .setPositiveButton(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!mIsMySelf) {
                            mPresenter.addToBlackList(mUid);
                        }
                    }
                }).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored; request code 80 is the profile editor started
        // from gotoEditActivity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_LABEL:
                    handleLabelEditResult(data);
                    break;
                case REQUEST_CODE_ADD_PHOTO:
                    handleCameraResult(data);
                    break;
                case REQUEST_CODE_EDIT_PHOTO:
                    handleWallPhotoEditResult(data);
                    break;

                case REQUEST_CODE_SAY_HELLO:
                    handleSayHelloResult(data);
                    break;
                case REQUEST_CODE_UPDATE_ANIMOJI:
                    handleAnimojiResult();
                    break;
                case REQUEST_CODE_UPDATE_ANIMOJI_RECORD:
                    break;
                case 80:
                    mPresenter.loadUserProfile(true);
                    break;
                case REQUEST_CODE_EDIT_SIGN:
                    handleEditSignResult(data);
                    break;
                case REQUEST_CODE_EDIT_NICK:
                    handleEditNickResult(data);
                    break;
            }
        }
    }

    private void handleEditSignResult(Intent data) {
        if (data != null) {
            String sign = data.getStringExtra("sign");
            // The sign is stored even when it is null or empty, while handleEditNickResult ignores
            // an empty nick.
            mUserInfo.setUserBrief(sign);
            mRecyclerHeader.refreshDataToViewHolder(mUserInfo);
        }
    }

    private void handleEditNickResult(Intent data) {
        if (data != null) {
            String nick = data.getStringExtra("nick");
            if (!TextUtils.isEmpty(nick)) {
                mUserInfo.setUserName(nick);
            }
            mRecyclerHeader.refreshDataToViewHolder(mUserInfo);
        }
    }

    /**
     * Marks the animoji entry as uploading so the pager shows that state, then reloads the picture
     * list; addUserPicList later replaces the list and the mark with it.
     */
    private void handleAnimojiResult() {
        WallPhotoBean animojiBean = getAnimojiBean();
        if (animojiBean != null) {
            animojiBean.setUploading(true);
            mPagerAdapter.setWallPhotoList(mWallPhotoList);
        }
        mPresenter.loadUserPicList();
    }

    /**
     * Returns the first entry of type "j", or null when there is none.
     */
    private WallPhotoBean getAnimojiBean() {
        WallPhotoBean wallPhotoBean = null;
        for (int i = 0; i < mWallPhotoList.size(); i++) {
            if (mWallPhotoList.get(i).getPicType().equals("j")) {
                wallPhotoBean = mWallPhotoList.get(i);
                break;
            }
        }
        return wallPhotoBean;
    }

    private void handleSayHelloResult(Intent data) {
        if (data != null) {
            // Opens the chat with the camera result, then asks the presenter to send a greeting
            // that names the current character; a failure is reported in onSendSayHelloResult.
            RBActivityLauncherUtils.enterChattingActivity(this, mUid, true, data);
            String name = CharacterManager.getInstance().getCurrentCharacter().getName();
            if (mPresenter != null) {
                mPresenter.sendSayHelloMessage(UserManager.getInstance().getUid(), mUid, name);
            }
        }
    }


    private void handleLabelEditResult(Intent data) {
        if (data != null) {
            ArrayList<LabelResultListBean> labelList = (ArrayList<LabelResultListBean>) data.getSerializableExtra("extra_label_list");
            if (labelList != null) {
                ArrayList<LabelResultListBean> tempList = new ArrayList<LabelResultListBean>();
                for (int i = 0; i < labelList.size(); i++) {
                    // Only labels with a positive count are kept: counts of 2, 0 and 1 leave two
                    // labels, which replace the profile's list and the header's.
                    if (labelList.get(i).getCount() > 0) {
                        tempList.add(labelList.get(i));
                    }
                }
                mUserInfo.setLabelResultList(tempList);
                mRecyclerHeader.updateUserLabelList(tempList);
            }
        }
    }

    private void handleWallPhotoEditResult(Intent data) {
        if (data != null) {
            int editType = data.getIntExtra(RESULT_KEY_EDIT_TYPE, -1);
            if (editType == EDIT_TYPE_NEW_CONTENT) {
                uploadWallContent(data);
            } else if (editType == EDIT_TYPE_NEW_ANIMOJI_VIDEO) {
                doUploadAnimojiVideo(data);
            } else if (editType == EDIT_TYPE_NEW_ANIMOJI) {
                handleAnimojiResult();
            } else {
                // Any other edit type takes the browser's own list as the new mWallPhotoList and
                // reopens the pager at the returned position, 0 if none was given.
                mWallPhotoList = (ArrayList<WallPhotoBean>) data.getSerializableExtra("photo_list");
                int position = data.getIntExtra("position", 0);
                mPagerAdapter.startCurrentVideo(position);
                mPagerAdapter.setWallPhotoList(mWallPhotoList);
                mRecyclerHeader.setUserPicList(mWallPhotoList);
                mViewPager.setCurrentItem(position);
            }
        }
    }

    private void uploadWallContent(Intent data) {
        if (data != null) {
            // Finds the entry to replace by its server picture id; an empty id, or one that
            // matches nothing, leaves replaceBean null, so the content is appended as a new entry.
            String replaceId = data.getStringExtra(RESULT_KEY_EDIT_REPLACE_ID);
            WallPhotoBean replaceBean = null;
            if (!TextUtils.isEmpty(replaceId)) {
                for (int i = 0; i < mWallPhotoList.size(); i++) {
                    String s = mWallPhotoList.get(i).getUserPicId();
                    if (s != null && s.equals(replaceId)) {
                        replaceBean = mWallPhotoList.get(i);
                        break;
                    }
                }
            }
            doUploadWallContent(data, replaceBean);
        }
    }

    private void handleCameraResult(Intent data) {
        doUploadWallContent(data, null);
        AnalyticsTracker.onEvent(this, "mine_addphotowall", null);
    }

    private void doUploadWallContent(Intent data, WallPhotoBean replaceBean) {
        doUploadWallContent(data, replaceBean, null);
    }

    private void doUploadAnimojiVideo(Intent data) {
        doUploadWallContent(data, null, "j");
    }

    /**
     * A picture takes precedence over a video when both are present. The presenter upload starts
     * first, then a local placeholder marked as uploading is shown at once; onUploadFinished later
     * fills in its ids.
     */
    private void doUploadWallContent(Intent data, WallPhotoBean replaceBean, String animojiType) {
        if (data != null) {
            WallPhotoBean bean = null;
            PictureContent picture = (PictureContent) data.getSerializableExtra("pic");
            if (picture != null) {
                bean = WallPhotoBean.getPhotoBeanFrom(picture);
                mPresenter.uploadWallContent(picture, replaceBean, animojiType);
            } else {
                VideoContent video = (VideoContent) data.getSerializableExtra("video");
                if (video != null) {
                    // For animoji uploads with a local file, the video is first saved to the
                    // system gallery and the returned gallery path replaces its URL.
                    if ("j".equals(animojiType) && !TextUtils.isEmpty(video.getVideoURL())) {
                        File srcFile = new File(video.getVideoURL());
                        if (srcFile.exists()) {
                            String saveVideoPath = FileUtils.saveMediaToSystemGallery(srcFile, "video/mp4");
                            video.setVideoURL(saveVideoPath);
                        }
                    }
                    bean = WallPhotoBean.getPhotoBeanFrom(video);
                    mPresenter.uploadWallContent(video, replaceBean, animojiType);
                }
            }

            if (bean != null) {
                bean.setUploading(true);
                // An animoji placeholder replaces the entry at ANIMOJ_POSITION, other new content
                // is appended and selected, and a replacement keeps the position of the entry it
                // replaces.
                if (replaceBean == null) {
                    if (animojiType != null && animojiType.equals("j")) {
                        mWallPhotoList.remove(ANIMOJ_POSITION);
                        mWallPhotoList.add(ANIMOJ_POSITION, bean);
                        mPagerAdapter.setWallPhotoList(mWallPhotoList);
                        mViewPager.setCurrentItem(ANIMOJ_POSITION);
                    } else {
                        mWallPhotoList.add(bean);
                        mPagerAdapter.addWallPhoto(bean);
                        mViewPager.setCurrentItem(mWallPhotoList.size() - 1);
                    }
                } else {
                    int replacePosition = mWallPhotoList.indexOf(replaceBean);
                    mWallPhotoList.remove(replacePosition);
                    mWallPhotoList.add(replacePosition, bean);
                    mPagerAdapter.setWallPhotoList(mWallPhotoList);
                    mViewPager.setCurrentItem(replacePosition);
                }

                mRecyclerHeader.setUserPicList(mWallPhotoList);
            }
        }
    }

    @Override
    public void onLayerScrollChanged(float scrollY, float offsetY, float scrollRatio) {
        // A negative scrollY is treated as 0. The pager's scale is clamped to at least 1, so
        // ratios below 1 leave it at normal size.
        if (scrollY < 0) scrollY = 0;

        if (mViewPager != null) {
            mViewPager.setPivotX(mViewPager.getWidth() / 2);
            mViewPager.setPivotY(0);
            mViewPager.setScaleX(Math.max(scrollRatio, 1));
            mViewPager.setScaleY(Math.max(scrollRatio, 1));
        }

        mRecyclerHeader.onLayerScrollChanged(offsetY, scrollRatio);

        // The bar fades in once scrollY drops below the top bar's bottom edge: with that edge at
        // 200, a height of 150 and scrollY of 125, the ratio is 0.5 and the background alpha about
        // 127. The user's name becomes the title while the bar is fading in.
        int topBarBottom = getTopBar().getBottom();

        if (scrollY < topBarBottom) {
            updateTopBarColors((topBarBottom - scrollY) / (float) getTopBar().getHeight());
            if(mUserInfo != null) {
                setTitle(mUserInfo.getUserName());
            }
        } else {
            setTitle("");
            resetTopBarColors();
        }

        // A ratio of 1 or more, such as the header at rest, stops the feed's current video.
        if (scrollRatio >= 1) {
            mRecyclerAdapter.stopCurrentVideo();
        }
    }

    private void updateTopBarColors(float ratio) {
        // The ratio is capped at 1. Above 0.9 the divider is shown, and above 0.5 the status bar
        // is switched to light; both stay on until resetTopBarColors runs.
        if (ratio > 1) ratio = 1;

        if (ratio > .9f) {
            setTopBarBottomDividerVisible(true);
        }

        // White background and black items share one alpha, so they fade in together, while the
        // more icon fades out as the compact friend button fades in.
        setTopBarBackgroudColor(Color.argb((int) (0xFF * ratio), 0xFF, 0xFF, 0xFF));
        setTopBarItemColor(Color.argb((int) (0xFF * ratio), 0x00, 0x00, 0x00));
        if (mMenuMore != null) {
            mMenuAddFriend.setAlpha(ratio);
            mMenuAddFriend.setVisibility(View.VISIBLE);
            mMenuMore.setImageAlpha((int) (0xFF * (1 - ratio)));
        }
        if (ratio > .5f && !isLightStatusBar()) {
            setLightStatusBar(true);
        }
    }


    @Override
    public void onLoadingStateChanged(boolean isLoading) {
        // Shows or hides the pager's progress view whenever the pager adapter reports a change in
        // its loading state.
        if (mProgress != null) {
            mProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }


}
