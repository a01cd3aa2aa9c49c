/*
 * Hosts the home screen as a three-page ViewPager: index 0 is the feed, 1 the camera and 2 the
 * messages, reached by bottom-bar taps or swipes. pageChangeListener keeps currentPage and
 * scrollState up to date. The click, touch, back-key and volume-key handlers read those fields to
 * decide which view receives touches, whether the camera runs and whether the window is full
 * screen. Push messages arrive as EventBus Intent events, or are queued through addAccsIntents and
 * replayed when onCreate registers; most topics raise a remind count and then refresh the message
 * page and the bottom bar. Feed clicks open a post detail overlay, and related posts can be paged
 * into it 20 at a time.
 */
package com.alibaba.android.luffy.biz.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.PushIntentHandler;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.RainbowDataRouter;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.base.BaseFeedsActivity;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.base.PostActionListener;
import com.alibaba.android.luffy.biz.effectcamera.bean.PublishContent;
import com.alibaba.android.luffy.biz.effectcamera.event.StartPublishEvent;
import com.alibaba.android.luffy.biz.emotion.EmotionManager;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.friends.widget.FriendManager;
import com.alibaba.android.luffy.biz.home.aoilabel.AoiLabelBean;
import com.alibaba.android.luffy.biz.home.camera.CameraManager;
import com.alibaba.android.luffy.biz.home.feed.FeedListener;
import com.alibaba.android.luffy.biz.home.feed.FeedView;
import com.alibaba.android.luffy.biz.home.feed.HomeFeedFragment;
import com.alibaba.android.luffy.biz.home.feed.LimitPostManager;
import com.alibaba.android.luffy.biz.home.feed.MultiTabFeedFragment;
import com.alibaba.android.luffy.biz.home.feed.event.TribeAlarmEvent;
import com.alibaba.android.luffy.biz.home.feed.event.AoiChangedEvent;
import com.alibaba.android.luffy.biz.home.feed.event.SelectItemState;
import com.alibaba.android.luffy.biz.home.message.MessageFg;
import com.alibaba.android.luffy.biz.home.avatar.event.PageAction;
import com.alibaba.android.luffy.biz.home.avatar.event.FriendRemindUpdateEvent;
import com.alibaba.android.luffy.biz.home.avatar.event.MessageRemindUpdateEvent;
import com.alibaba.android.luffy.biz.home.avatar.event.RefreshFeedEvent;
import com.alibaba.android.luffy.biz.home.avatar.event.UrlResult;
import com.alibaba.android.luffy.biz.home.view.AvatarNonComplianceDialog;
import com.alibaba.android.luffy.biz.home.view.DoubleDeckDragFrameLayout;
import com.alibaba.android.luffy.biz.home.view.MainLayout;
import com.alibaba.android.luffy.biz.home.view.MainSubgradeLayout;
import com.alibaba.android.luffy.biz.home.view.MainViewpager;
import com.alibaba.android.luffy.biz.scanphoto.ScanPhotoService;
import com.alibaba.android.luffy.biz.send.PublishTask;
import com.alibaba.android.luffy.biz.send.TaskManager;
import com.alibaba.android.luffy.biz.setting.SettingActivity;
import com.alibaba.android.luffy.biz.userhome.UserMainActivity;
import com.alibaba.android.luffy.face.FaceMessageRemindManager;
import com.alibaba.android.luffy.face.NotchHelper;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.luffy.update.AppUpdateChecker;
import com.alibaba.android.luffy.push.AccsCallbackService;
import com.alibaba.android.luffy.push.NotificationService;
import com.alibaba.android.luffy.push.handler.PushHandler;
import com.alibaba.android.luffy.push.model.PushDataBean;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.AliServiceAccess;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.AppUpdateHandler;
import com.alibaba.android.luffy.tools.ContactManager;
import com.alibaba.android.luffy.tools.DauHelper;
import com.alibaba.android.luffy.tools.EventBusUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RotateConfig;
import com.alibaba.android.luffy.tools.SplashResourceManager;
import com.alibaba.android.luffy.tools.SystemUiHelper;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.DynamicLikeHost;
import com.alibaba.android.luffy.widget.LikeImageView;
import com.alibaba.android.luffy.widget.MainDynamicLikeContainer;
import com.alibaba.android.luffy.widget.dialog.DuplicatePostDialog;
import com.alibaba.android.rainbow_data_remote.api.account.AvatarOverrallGetApi;
import com.alibaba.android.rainbow_data_remote.api.account.UserLimitReportApi;
import com.alibaba.android.rainbow_data_remote.api.scanphoto.ScanPhotoCompletedEvent;
import com.alibaba.android.rainbow_data_remote.model.NoDataVO;
import com.alibaba.android.rainbow_data_remote.model.account.AvatarOverrallGetVO;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiIndexBean;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.UserIdentityUtils;
import com.alibaba.android.rainbow_infrastructure.annotation.PageTrack;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.message.callback.TribeForwardCallback;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.update4mtl.UpdateManager;
import com.alibaba.android.update4mtl.UpdateParams;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;
import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Serves as the listener for BadgeRefresher, for the feed fragment through setFeedActionCallback
 * and for CameraManager through setButtonStateChangeCallback, so their callbacks arrive at
 * updateBadgeStates, the feed click methods and onButtonStateChanged. Every EventBus subscriber
 * declared here uses ThreadMode.MAIN.
 */
@PageTrack
@Route(path = "/rainbow/main/main")
public class MainActivity extends BaseFeedsActivity implements BadgeRefresher.BadgeStateListener, FeedListener, CameraManager.ButtonStateListener {
    private static final String TAG = "MainActivity";
    private static final long ALARM_DELAY_MS = 1000L;
    /**
     * Request code for the add-AOI screen. onActivityResult reads an AOI list and a current AOI
     * only for this code; every other code is passed to the camera, and only while page 1 is
     * showing.
     */
    public static final int REQUEST_CODE_ADD_AOI = 256;
    /**
     * Intent extra holding a Bundle that initFragments passes unchanged as the feed fragment's
     * arguments. If the extra is absent, the arguments are null.
     */
    public static final String KEY_HOME_INDEX_BUNDLE = "key_home_index_bundle";
    /**
     * Public static flag set to true when an instance registers with EventBus in
     * registerEventBusAndDispatchPending.
     */
    public static boolean sEventBusRegistered = false;
    /**
     * Push intents collected by addAccsIntents before registration. They are replayed in list
     * order, then the list is cleared and set to null, so later messages go straight to
     * onAccsMessage.
     */
    private static ArrayList<Intent> sPendingAccsIntents;
    /**
     * Latest badge state from BadgeRefresher, null until the first updateBadgeStates call. While
     * it is null, onFeedRefreshed skips badge clearing and updateBadges hides the new-post
     * indicator.
     */
    private BadgeModel badgeModel;
    /**
     * True from a first tap on the already-selected message tab until either a second tap or
     * clearDoubleTapRunnable running after doubleTapTimeout.
     */
    private boolean doubleTapPending;
    private AvatarNonComplianceDialog tipDialog;
    private boolean hasPendingUpdate;
    private MainViewpager mainViewPager;
    private MainSubgradeLayout subgradeLayout;
    private List<Fragment> fragments;
    private HomePagerAdapter pagerAdapter;
    private CameraManager cameraController;
    private MessageFg messageFragment;
    private HomeSpacerHolder tabFragment;
    private FeedView feedFragment;
    /**
     * Selected pager page: 0 is the feed, 1 the camera, 2 the messages. onPageSelected sets it,
     * and several event handlers also set it before calling switchToPage.
     */
    private int currentPage = 0;
    private MainDynamicLikeContainer rootContainer;
    private MainBottomBarController bottomBar;
    /**
     * Raised just before a programmatic page switch. The next onPageSelected lowers it instead of
     * logging homepage_slide, so only swipes produce that event.
     */
    private boolean suppressSlideEvent;
    private BadgeRefresher badgeRefresher;
    /**
     * Last value computed by updateBadges and pushed to the bottom bar's new-post indicator.
     */
    private boolean newPostIndicatorVisible;
    /**
     * Limits the splash resource fetch and the Wi-Fi guide in onResume to the first resume of this
     * instance.
     */
    private boolean isFirstLaunch = true;
    /**
     * Copied from the key_select_camera_item preference in onCreate. While set, opening the camera
     * jumps without animation, and onPageScrolled runs the idle handling when it reaches page 1.
     */
    private boolean pendingCameraSelect;
    /**
     * Result of the notch check in onCreate. When true, the camera page is never put into full
     * screen by onPageSelected or onWindowFocusChanged.
     */
    private boolean hasNotch = false;
    private int unusedIndex;
    /**
     * From the extra_is_enter_from_register intent extra, read in initFragments and again in
     * onNewIntent. When true, checkAvatarCompliance does nothing.
     */
    private boolean isEnterFromRegister = false;
    /**
     * Last ViewPager scroll state. updateTouchHandling changes touch ownership only while this is
     * SCROLL_STATE_IDLE, so a swipe in progress keeps its current owner.
     */
    private int scrollState;
    /**
     * Keeps the bottom bar, touch ownership, camera, feed playback and full-screen state in step
     * with the pager.
     */
    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The bottom bar follows the live swipe offset so its tab indicator moves with the
            // finger.
            MainActivity.this.bottomBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
            // With a camera selection pending, reaching page 1 runs the idle branch directly, so
            // touch ownership, the record button and the progress view are settled for the camera.
            // The flag is then cleared, so this happens only once.
            if (MainActivity.this.pendingCameraSelect && position == 1) {
                onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                MainActivity.this.pendingCameraSelect = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The subgrade layout that hosts the camera is visible only on page 1; it is INVISIBLE
            // elsewhere, not GONE.
            MainActivity.this.subgradeLayout.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
            // Called before currentPage is updated, with the new position, so touch ownership
            // follows the selected page.
            MainActivity.this.updateTouchHandling(position);
            MainActivity.this.currentPage = position;
            MainActivity.this.bottomBar.setCurrentItem(MainActivity.this.currentPage);
            MainActivity.this.onCurrentPageChanged();
            // The feed counts as in the foreground only on page 0.
            MainActivity.this.feedFragment.setForeground(MainActivity.this.currentPage == 0);
            // Page 0 restarts feed video and pauses the camera, page 1 resumes the camera and
            // stops feed playback, and page 2 pauses both. With a null cameraController, only the
            // feed and window steps run.
            switch (MainActivity.this.currentPage) {
                case 0:
                    MainActivity.this.setFullScreen(false);
                    MainActivity.this.feedFragment.startCurrentVideo();
                    if (MainActivity.this.cameraController != null) {
                        MainActivity.this.cameraController.pauseCamera();
                        MainActivity.this.cameraController.setRecordButtonVisible(false);
                        break;
                    }
                    break;
                case 1:
                    // A notched screen keeps the status area on the camera page; otherwise the
                    // camera goes full screen.
                    if (!MainActivity.this.hasNotch) {
                        MainActivity.this.setFullScreen(true);
                    }
                    if (MainActivity.this.cameraController != null) {
                        MainActivity.this.cameraController.resumeCamera(true, false);
                    }
                    MainActivity.this.feedFragment.stopFeedPlay();
                    break;
                case 2:
                    MainActivity.this.setFullScreen(false);
                    if (MainActivity.this.cameraController != null) {
                        MainActivity.this.cameraController.pauseCamera();
                        MainActivity.this.cameraController.setRecordButtonVisible(false);
                    }
                    MainActivity.this.feedFragment.stopFeedPlay();
                    break;
            }
            // Programmatic switches set the flag beforehand, so this branch only clears it. A user
            // swipe leaves it false and is logged as homepage_slide.
            if (MainActivity.this.suppressSlideEvent) {
                MainActivity.this.suppressSlideEvent = false;
            } else {
                AnalyticsTracker.onEvent(MainActivity.this, "homepage_slide", null);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before the idle check because updateTouchHandling reads scrollState.
            MainActivity.this.scrollState = state;
            // Once the pager settles, the bar snaps to the exact page with offset 0.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                MainActivity.this.updateTouchHandling(MainActivity.this.currentPage);
                MainActivity.this.bottomBar.onPageScrolled(MainActivity.this.currentPage, 0.0f, 0);
                // Settled on the camera: the record button shows and the bottom bar's progress
                // view hides. Settled elsewhere: the record button hides, and the progress view
                // shows only when the camera's current type is not 0.
                if (MainActivity.this.currentPage == 1) {
                    if (MainActivity.this.cameraController != null) {
                        MainActivity.this.cameraController.setRecordButtonVisible(true);
                    }
                    MainActivity.this.bottomBar.setDounProgressVisibility(View.INVISIBLE);
                } else if (MainActivity.this.cameraController != null) {
                    MainActivity.this.cameraController.setRecordButtonVisible(false);
                    if (MainActivity.this.cameraController.getCurrentType() != 0) {
                        MainActivity.this.bottomBar.setDounProgressVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    /**
     * When the finger lifts inside the subgrade layout, touch ownership is recomputed for the
     * current page.
     */
    private MainLayout.TouchStateListener subgradeTouchListener = new MainLayout.TouchStateListener() {
        @Override
        public void onTouchUp() {
            MainActivity.this.updateTouchHandling(MainActivity.this.currentPage);
        }

        @Override
        public void onTouchMoving() {
        }
    };
    /**
     * Time allowed for the second tap in handleCurrentPositionClick, taken from the system
     * double-tap timeout.
     */
    private long doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    private Runnable clearDoubleTapRunnable = new Runnable() {
        @Override
        public void run() {
            MainActivity.this.doubleTapPending = false;
        }
    };
    /**
     * Handles bottom-bar taps. Tapping the selected tab is a repeat action; tapping the camera tab
     * goes through the permission check; any other tab may first be offered to the camera panel
     * when leaving page 1.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each tab view's tag must hold its page index as an Integer, or this cast fails.
            int position = ((Integer) view.getTag()).intValue();
            if (MainActivity.this.currentPage == position) {
                MainActivity.this.handleCurrentPositionClick();
                return;
            }
            MainActivity.this.mainViewPager.removeCallbacks(MainActivity.this.clearDoubleTapRunnable);
            // The camera tab never switches directly: checkCameraPermissionAndOpen switches only
            // once both permissions are granted.
            if (position == 1) {
                MainActivity.this.checkCameraPermissionAndOpen();
                // The feed's camera guide is hidden on the first camera tap and the preference is
                // turned off, so the guide is not shown again.
                if (MainActivity.this.feedFragment.isShowCameraGuide()) {
                    MainActivity.this.feedFragment.setCameraGuideVisiable(View.GONE);
                    PreferenceUtils.getInstance().putBoolean("key_need_show_feed_camera_guide", false);
                }
            } else {
                // Stays false unless the camera panel accepts the click. In that case the lambda
                // later does the same switch, filter reset and banner clear, and the direct path
                // below is skipped.
                boolean swallowEvent = false;
                if (MainActivity.this.currentPage == 1 && MainActivity.this.cameraController != null) {
                    // the camera panel may take over the click and switch pages later through the callback
                    if (MainActivity.this.cameraController.onMainBarClicked(position, () -> {
                        MainActivity.this.suppressSlideEvent = true;
                        MainActivity.this.switchToPage(position);
                        if (MainActivity.this.cameraController != null) {
                            MainActivity.this.cameraController.resetFilterType();
                            MainActivity.this.cameraController.clearBannerNumber();
                        }
                    })) {
                        swallowEvent = true;
                    }
                }
                if (!swallowEvent) {
                    MainActivity.this.suppressSlideEvent = true;
                    MainActivity.this.switchToPage(position);
                    if (MainActivity.this.cameraController != null) {
                        MainActivity.this.cameraController.resetFilterType();
                        MainActivity.this.cameraController.clearBannerNumber();
                    }
                }
            }
            // Logged for every tab change attempt, but not for a repeat tap on the selected tab,
            // which returns earlier.
            AnalyticsTracker.onEvent(MainActivity.this, "homepage_click", null);
            AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_click");
        }
    };
    /**
     * Routes touches to the camera as a record-button gesture only when the camera page is showing
     * and the touched tab is the camera tab. Returning false in every other case leaves the tap to
     * tabClickListener.
     */
    private View.OnTouchListener tabTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int position = ((Integer) view.getTag()).intValue();
            // Example: currentPage 1 with a touch on the message tab (position 2) returns false at
            // once.
            if (MainActivity.this.currentPage != position || position != 1) {
                return false;
            }
            if (MainActivity.this.cameraController == null) {
                return false;
            }
            // The record button is shown again when the finger lifts, before the camera handles the
            // event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                MainActivity.this.cameraController.setRecordButtonVisible(true);
            }
            return MainActivity.this.cameraController.onRecordButtonTouch(event);
        }
    };
    /**
     * Stops the pager from taking touches while the double-deck layout is dragged, and hands them
     * back when the drag ends.
     */
    private DoubleDeckDragFrameLayout.DragLayoutCallback dragLayoutListener = new DoubleDeckDragFrameLayout.DragLayoutCallback() {
        @Override
        public void beginMoveLayoutToLeft() {
            MainActivity.this.mainViewPager.setIsHandleEvent(false);
        }

        @Override
        public void beginMoveLayoutToRight() {
            MainActivity.this.mainViewPager.setIsHandleEvent(false);
        }

        @Override
        public void endMoveLayout(boolean isOpen) {
            // Ending open leaves full screen. Ending closed enters full screen and returns to the
            // feed page.
            if (isOpen) {
                MainActivity.this.setFullScreen(false);
            } else {
                MainActivity.this.setFullScreen(true);
                MainActivity.this.switchToPage(0);
            }
            MainActivity.this.mainViewPager.setIsHandleEvent(true);
        }
    };
    /**
     * Receives the two alarm actions registered in registerAlarmReceiver, for as long as the
     * activity lives.
     */
    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null) {
                return;
            }
            // The tribe alarm is re-posted on EventBus as a TribeAlarmEvent; the limit-post alarm
            // hands the whole intent to LimitPostManager.
            if ("action_intent_alarm_tribe".equals(action)) {
                LogUtils.i("TribeEntryClockUtil", "onReceive start");
                EventBus.getDefault().post(new TribeAlarmEvent());
            } else if ("ACTION_ALARM_LIMIT_POST".equals(action)) {
                LimitPostManager.getInstance().limitPostTrigger(intent);
            }
        }
    };
    /**
     * Starting at -1 makes the first back press land far outside the interval, so it always shows
     * the exit toast.
     */
    private long lastBackPressTime = -1;
    /**
     * Largest gap, in milliseconds, between two back presses that still sends the task to the
     * background.
     */
    private long backPressIntervalMs = 3000L;
    /**
     * Posts shown in the post detail overlay's paging. onFeedContentClicked seeds it with the
     * clicked list's first post, appendPostDetails grows it, and onPostDetailLoadMore reads its
     * first id and last rank.
     */
    private List<FeedPostBean> feedPosts = new ArrayList<>();
    /**
     * On a silent tribe forward, reports a user-limit record with the current uid and code 1.
     */
    private TribeForwardCallback tribeForwardSilentListener = new TribeForwardCallback() {
        @Override
        public void onTriebForwardSilent() {
            // Without a logged-in uid, nothing is reported.
            if (!TextUtils.isEmpty(UserManager.getInstance().getUid())) {
                // The request runs on the io scheduler, and its result is delivered to an empty
                // subscriber on the main thread, so nothing reacts to it.
                rx.Observable.fromCallable(new Callable<NoDataVO>() {
                    @Override
                    public NoDataVO call() throws Exception {
                        Map<String, String> map = new HashMap<>();
                        map.put("uid", UserManager.getInstance().getUid());
                        map.put("code", "1");
                        return (NoDataVO) ApiRequestProxy.acquireVO(new UserLimitReportApi(), map, null);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<NoDataVO>() {
                    @Override
                    public void call(NoDataVO noDataVO) {
                    }
                });
            }
        }
    };

    @Override
    protected boolean interceptAction(BaseAction baseAction, Object obj, Store store) {
        return false;
    }

    @Override
    protected List<Store> provideStores() {
        return null;
    }

    /**
     * Copies the stored camera-selection preference into pendingCameraSelect; a missing key reads
     * as false.
     */
    private void restoreCameraSelectState() {
        if (PreferenceUtils.getInstance().getBoolean("key_select_camera_item", false)) {
            this.pendingCameraSelect = true;
        } else {
            this.pendingCameraSelect = false;
        }
    }

    /**
     * Registers for EventBus, then replays queued push intents through the same dispatch that
     * onAccsMessage uses.
     */
    private void registerEventBusAndDispatchPending() {
        EventBusUtils.register(this);
        sEventBusRegistered = true;
        // A null or empty queue means nothing was held back before registration.
        if (sPendingAccsIntents != null && !sPendingAccsIntents.isEmpty()) {
            for (Intent intent : sPendingAccsIntents) {
                dispatchAccsIntent(intent);
            }
            // The queue is cleared and set to null, so a later addAccsIntents starts a fresh list.
            sPendingAccsIntents.clear();
            sPendingAccsIntents = null;
        }
    }

    /**
     * Builds the three pager fragments in page order: feed, camera spacer, messages.
     */
    private void initFragments() {
        this.isEnterFromRegister = getIntent().getBooleanExtra("extra_is_enter_from_register", false);
        this.fragments = new ArrayList<>();
        this.tabFragment = new HomeSpacerHolder();
        this.messageFragment = new MessageFg();
        // isMultiTabFeed returns false here, so the HomeFeedFragment branch runs and the multi-tab
        // flag is stored as false.
        if (isMultiTabFeed()) {
            this.feedFragment = new MultiTabFeedFragment();
            UserIdentityUtils.setIsMultiTabFeed(true);
        } else {
            // HomeFeedFragment receives the root view as its DynamicLikeHost. findViewById finds
            // it because onCreate sets the content view before calling initFragments.
            this.feedFragment = new HomeFeedFragment();
            ((HomeFeedFragment) this.feedFragment).setDynamicLikeContainer((DynamicLikeHost) findViewById(R.id.main_root));
            UserIdentityUtils.setIsMultiTabFeed(false);
        }
        Bundle bundle = getIntent().getBundleExtra(KEY_HOME_INDEX_BUNDLE);
        // The activity becomes the feed's action callback, which routes feed clicks to
        // onFeedContentClicked, onCommentClicked and the other FeedListener methods.
        this.feedFragment.setFeedActionCallback(this);
        ((BaseFragment) this.feedFragment).setArguments(bundle);
        // The order of these adds fixes the page indices that every currentPage switch relies on:
        // 0 is the feed, 1 the spacer for the camera, 2 the messages.
        this.fragments.add((Fragment) this.feedFragment);
        this.fragments.add(this.tabFragment);
        this.fragments.add(this.messageFragment);
        LogUtils.i(TAG, "initFragments, feed = " + this.feedFragment);
    }

    /**
     * Starts the friend list and user profile fetches from FriendManager.
     */
    private void fetchFriendData() {
        FriendManager friendManager = FriendManager.getInstance();
        friendManager.fetchFriendsFromServer();
        friendManager.fetchUserProfile();
    }

    /**
     * The pager must exist before the subgrade layout is given it through setView.
     */
    private void initSubgradeLayout() {
        initViewPager();
        this.subgradeLayout = (MainSubgradeLayout) findViewById(R.id.am_camera_layout);
        this.subgradeLayout.setView(this.mainViewPager);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; the receiver stays active while the
     * activity is paused.
     */
    private void registerAlarmReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_intent_alarm_tribe");
        intentFilter.addAction("ACTION_ALARM_LIMIT_POST");
        registerReceiver(this.alarmReceiver, intentFilter);
    }

    private void initViewPager() {
        this.mainViewPager = (MainViewpager) findViewById(R.id.main_viewpager);
        // A limit of 2 keeps both neighbours of any page, so all three fragments stay attached
        // while the user swipes.
        this.mainViewPager.setOffscreenPageLimit(2);
        this.pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this.fragments);
        this.mainViewPager.setAdapter(this.pagerAdapter);
        this.mainViewPager.addOnPageChangeListener(this.pageChangeListener);
        // initView calls initCameraPanel before this method runs, so the bottom bar receives a
        // non-null camera controller.
        this.bottomBar = new MainBottomBarController(this, this.cameraController, this.tabClickListener, this.tabTouchListener);
    }

    /**
     * Reports whether system notifications are on only once, because the preference flag is set
     * after the first report.
     */
    private void reportNotificationStatus() {
        if (PreferenceUtils.getInstance().getBoolean("key_notification_status_embed", false)) {
            return;
        }
        if (SystemUiHelper.isSystemNotificationEnable()) {
            AnalyticsTracker.onUTPageClick("Page_LANSetting", "NotificationOn");
        } else {
            AnalyticsTracker.onUTPageClick("Page_LANSetting", "NotificationOff");
        }
        PreferenceUtils.getInstance().putBoolean("key_notification_status_embed", true);
    }

    private void selectCameraItemIfNeeded() {
        if (PreferenceUtils.getInstance().getBoolean("key_select_camera_item", false)) {
            this.bottomBar.selectCameraItem();
        }
    }

    /**
     * Animates only when the target or the current page is the camera. Example: feed (0) to
     * messages (2) jumps without animation, while feed (0) to camera (1) animates.
     */
    private void switchToPage(int page) {
        this.mainViewPager.setCurrentItem(page, page == 1 || this.currentPage == 1);
    }

    /**
     * Sets one system UI visibility value for releases after HONEYCOMB and before KITKAT, and
     * another from KITKAT onward; HONEYCOMB and earlier are left unchanged.
     */
    protected void applySystemUiFlags() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(4102);
        }
    }

    /**
     * Builds a new dialog only when none is showing, so repeated calls do not stack dialogs. Its
     * listener opens the face verify route with request code 100, passing the current avatar and
     * gender.
     */
    private void showAvatarComplianceDialog(String tipText, String tipLightText) {
        if (this.tipDialog == null || !this.tipDialog.isShowing()) {
            this.tipDialog = new AvatarNonComplianceDialog.AvatarNonComplianceDialogBuilder(this).setAvatarTipString(tipText, tipLightText).setListener(() -> ARouter.getInstance().build("/rainbow/face/verify").withBoolean("extra_modify_avatar_is_upload_info", true).withString("extra_update_user_avatar_url", UserManager.getInstance().getUserAvatar()).withString("extra_update_user_avatar_gender", UserManager.getInstance().getUserGender()).navigation(this, 100)).build();
            this.tipDialog.show();
        }
    }

    /**
     * Shows the Wi-Fi guide only when Wi-Fi is off, location service is on, the guide has not been
     * shown before and no avatar dialog is showing. The flag is turned off right after, so the
     * guide appears at most once.
     */
    private void showWifiGuideDialog() {
        if (!NetworkUtils.isWifiOpen(RBApplication.getInstance()) && AMapManager.isLocationServiceEnabled() && PreferenceUtils.getInstance().getBoolean("key_first_show_connect_wifi_guide_dialog", true) && (this.tipDialog == null || !this.tipDialog.isShowing())) {
            new CommonAlertDialog.Builder(this).setMessage(R.string.connect_wifi_guide_message).setPositiveButton(R.string.button_start_now, view -> SettingActivity.toWifiConnectSetting(this)).setNegativeButton(R.string.ignore, view -> {
            }).build().show();
            PreferenceUtils.getInstance().putBoolean("key_first_show_connect_wifi_guide_dialog", false);
        }
    }

    /**
     * Queues a push intent for registerEventBusAndDispatchPending, creating the list on first use.
     */
    public static void addAccsIntents(Intent intent) {
        if (sPendingAccsIntents == null) {
            sPendingAccsIntents = new ArrayList<>();
        }
        sPendingAccsIntents.add(intent);
    }

    private void unregisterAlarmReceiver() {
        unregisterReceiver(this.alarmReceiver);
    }

    /**
     * The camera panel is built before the subgrade layout, because initViewPager passes
     * cameraController to the bottom bar.
     */
    private void initView() {
        setFullScreen(false);
        setLayoutInCutoutArea(true);
        initCameraPanel();
        initSubgradeLayout();
        this.rootContainer = (MainDynamicLikeContainer) findViewById(R.id.main_root);
        // After one second, the feed's publish list view is handed to TaskManager. onStartPubEvent
        // sets it itself if a publish starts before this runs.
        this.rootContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskManager.getInstance().setListView(MainActivity.this.feedFragment.getPublishListView());
                LogUtils.i(TAG, "set list view, feed = " + MainActivity.this.feedFragment);
            }
        }, 1000);
    }

    /**
     * Offers to restore a saved draft only when it has at least one media item; the first media
     * item is used as the preview.
     */
    private void showPublishDraftDialog() {
        final PublishContent savedContent = PublishContent.savedContent();
        if (savedContent != null && savedContent.getMedias() != null && !savedContent.getMedias().isEmpty()) {
            // Both buttons restore the record button and hide the progress view when the camera is
            // showing, then give the draft to the camera. The positive button passes true and also
            // moves to the camera one second later.
            new DuplicatePostDialog.DuplicatePostDialogBuilder(this).setPositiveClickListener(view -> {
                if (MainActivity.this.currentPage == 1) {
                    if (MainActivity.this.cameraController != null) {
                        MainActivity.this.cameraController.setRecordButtonVisible(true);
                    }
                    if (MainActivity.this.bottomBar != null) {
                        MainActivity.this.bottomBar.setDounProgressVisibility(View.GONE);
                    }
                }
                if (MainActivity.this.cameraController != null) {
                    MainActivity.this.cameraController.addDataToCamera(savedContent, true);
                }
                RBApplication.getInstance().postDelayed(() -> MainActivity.this.switchToPage(1), 1000);
            }).setNegativeClickListener(view -> {
                // The negative button passes false and stays on the current page.
                if (MainActivity.this.currentPage == 1) {
                    if (MainActivity.this.cameraController != null) {
                        MainActivity.this.cameraController.setRecordButtonVisible(true);
                    }
                    if (MainActivity.this.bottomBar != null) {
                        MainActivity.this.bottomBar.setDounProgressVisibility(View.GONE);
                    }
                }
                if (MainActivity.this.cameraController != null) {
                    MainActivity.this.cameraController.addDataToCamera(savedContent, false);
                }
            }).setPreviewMedia(savedContent.getMedias().get(0)).build().show();
        }
    }

    /**
     * While idle, the camera page gives touches to the subgrade layout and takes them from the
     * pager; every other page does the reverse. During a scroll nothing changes.
     */
    private void updateTouchHandling(int page) {
        if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            if (page == 1) {
                this.mainViewPager.setIsHandleEvent(false);
                this.subgradeLayout.setIsHandleEvent(true);
                return;
            }
            this.mainViewPager.setIsHandleEvent(true);
            this.subgradeLayout.setIsHandleEvent(false);
        }
    }

    /**
     * Opens the camera page, first requesting camera and storage permission when either is
     * missing.
     */
    private void checkCameraPermissionAndOpen() {
        final Runnable openCameraTask = new Runnable() {
            @Override
            public void run() {
                MainActivity.this.suppressSlideEvent = true;
                // A pending camera selection jumps without animation; otherwise switchToPage
                // animates toward page 1.
                if (MainActivity.this.pendingCameraSelect) {
                    MainActivity.this.mainViewPager.setCurrentItem(1, false);
                } else {
                    MainActivity.this.switchToPage(1);
                }
            }
        };
        // Both permissions are needed: if either is missing, both are requested together.
        boolean hasCameraPermission = androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
        boolean hasStoragePermission = androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (!hasCameraPermission || !hasStoragePermission) {
            // Request code 32. On success the page switch is delayed by 500 ms.
            AndPermission.with((Activity) this).requestCode(32).permission(Permission.STORAGE, Permission.CAMERA).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, @NonNull List<String> list) {
                    MainActivity.this.mainViewPager.postDelayed(openCameraTask, 500);
                }

                @Override
                public void onFailed(int requestCode, @NonNull List<String> list) {
                    // A permanently denied permission opens a dialog leading to the permission
                    // settings, with the camera message when CAMERA is in the denied list and the
                    // storage message otherwise. Other denials show a toast.
                    if (AndPermission.hasAlwaysDeniedPermission((Activity) MainActivity.this, list)) {
                        new CommonAlertDialog.Builder(MainActivity.this).setMessage(list.contains("android.permission.CAMERA") ? R.string.camera_request_tips : R.string.storage_request_tips).setPositiveButton(R.string.goto_setting, view -> SettingActivity.toPermissionSetting(MainActivity.this)).setNegativeButton(R.string.ignore, null).build().show();
                    } else {
                        ToastUtils.show(RBApplication.getInstance(), R.string.permission_title_permission_failed, Toast.LENGTH_LONG);
                    }
                }
            }).rationale((requestCode, rationale) -> {
                // The rationale continues the request only while the activity is alive; otherwise
                // the request is left unfinished.
                if (!isFinishing() && !isDestroyed()) {
                    rationale.resume();
                }
            }).start();
        } else {
            // With both permissions granted, the switch happens immediately.
            openCameraTask.run();
        }
    }

    /**
     * Receives every Intent posted on EventBus while registered and dispatches it by topic.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccsMessage(Intent intent) {
        dispatchAccsIntent(intent);
    }

    /**
     * Routes a push intent by its extra_accs_topic extra. A null intent, a missing topic or an
     * unknown topic does nothing.
     */
    private void dispatchAccsIntent(Intent intent) {
        if (intent != null) {
            String stringExtra = intent.getStringExtra("extra_accs_topic");
            if (stringExtra != null) {
                if (stringExtra.equals("action_agoo_friend_receive")) {
                    handleFriendReceive();
                } else if (stringExtra.equals("action_agoo_friend_request")) {
                    handleFriendRequest(intent);
                } else if (stringExtra.equals("action_agoo_community_post_comment")) {
                    handleCommentRemind();
                } else if (stringExtra.equals("action_agoo_community_comment_at") || stringExtra.equals("action_agoo_community_post_at")) {
                    handleAtRemind();
                } else if (stringExtra.equals("action_agoo_community_post_score")) {
                    handlePostScore();
                } else if (stringExtra.equals("action_poi_mark")) {
                    handlePoiMark();
                } else if (stringExtra.equals("action_agoo_face_message")) {
                    handleFaceMessage();
                } else if (stringExtra.equals("action_agoo_official_label")) {
                    handleOfficialLabel(intent);
                } else if (stringExtra.equals("action_category_say_hello")) {
                    handleSayHello();
                }
            }
        }
    }

    /**
     * Counts an at-mention, then refreshes the message page's at badge and the bottom bar's
     * message dot.
     */
    private void handleAtRemind() {
        RemindCountManager.getInstance().raiseAtRemindCount();
        if (this.messageFragment != null) {
            this.messageFragment.updateAtRemind();
        }
        if (this.bottomBar != null) {
            this.bottomBar.setMessageRemind();
        }
    }

    /**
     * Adds one to the face message count, then refreshes the message page and the bottom bar.
     */
    private void handleFaceMessage() {
        FaceMessageRemindManager.getInstance().raiseFaceMessageRemindCount(1);
        if (this.messageFragment != null) {
            this.messageFragment.updateFaceMsgRemind();
        }
        if (this.bottomBar != null) {
            this.bottomBar.setMessageRemind();
        }
    }

    /**
     * Only refreshes the message page's friend badge; no count is changed and the bottom bar is
     * not touched.
     */
    private void handleFriendReceive() {
        if (this.messageFragment != null) {
            LogUtils.e("MessageFg", "ACTION_CATEGORY_FRIEND_RECEIVE");
            this.messageFragment.updateFriendRemind();
        }
    }

    /**
     * Raises the friend remind count and, when a sender uid is present, inserts a local chat
     * message with the default friend-request text.
     */
    private void handleFriendRequest(Intent intent) {
        if (intent != null) {
            RemindCountManager.getInstance().updateFriendRemindCount(true);
            // A missing sender extra reads as 0 and skips the local message.
            long senderUid = intent.getLongExtra("extra_push_sender_uid", 0);
            if (senderUid > 0) {
                RBMsgManager.getInstance().sendLocalMsg(String.valueOf(senderUid), getString(R.string.friend_request_default_text));
            }
            if (this.messageFragment != null) {
                LogUtils.e("MessageFg", "ACTION_CATEGORY_FRIEND_REQUEST");
                this.messageFragment.updateFriendRemind();
            }
            if (this.bottomBar != null) {
                this.bottomBar.setMessageRemind();
            }
        }
    }

    /**
     * Shows an official label dialog on whatever activity is on top, which need not be this one.
     */
    private void handleOfficialLabel(Intent intent) {
        if (intent != null) {
            String stringExtra = intent.getStringExtra("extra_accs_content");
            AccsCallbackService.PushMessageContent pushMessageContent = null;
            // An empty extra or unparsable JSON leaves pushMessageContent null, and nothing is
            // shown.
            try {
                if (!TextUtils.isEmpty(stringExtra)) {
                    pushMessageContent = JSON.parseObject(stringExtra, AccsCallbackService.PushMessageContent.class);
                }
            } catch (Exception unused) {
            }
            if (pushMessageContent != null) {
                Activity topActivity = ActivityStack.getInstance().getTopActivity();
                if (topActivity instanceof BaseActivity) {
                    ((BaseActivity) topActivity).showOfficialLabelDialog(pushMessageContent.getReferUid(), pushMessageContent.getReferUserName(), pushMessageContent.getContent());
                    // A user home page on top also reloads its profile, so the new label appears
                    // there.
                    if (topActivity instanceof UserMainActivity) {
                        ((UserMainActivity) topActivity).updateUserProfile();
                    }
                }
            }
        }
    }

    /**
     * A POI mark shares the score counter and score badge with handlePostScore.
     */
    private void handlePoiMark() {
        RemindCountManager.getInstance().raiseScoreRemindCount();
        if (this.messageFragment != null) {
            this.messageFragment.updateScoreRemind();
        }
        if (this.bottomBar != null) {
            this.bottomBar.setMessageRemind();
        }
    }

    private void handleCommentRemind() {
        RemindCountManager.getInstance().raiseCommentRemindCount();
        if (this.messageFragment != null) {
            this.messageFragment.updateCommentRemind();
        }
        if (this.bottomBar != null) {
            this.bottomBar.setMessageRemind();
        }
    }

    private void handlePostScore() {
        RemindCountManager.getInstance().raiseScoreRemindCount();
        if (this.messageFragment != null) {
            this.messageFragment.updateScoreRemind();
        }
        if (this.bottomBar != null) {
            this.bottomBar.setMessageRemind();
        }
    }

    /**
     * Takes the stored push intent, passing null to the setter, and opens the activity that the
     * topic's push consumer builds for it.
     */
    private void handlePushIntent() {
        PushHandler pushHandler;
        Intent andSetPushIntent = PushIntentHandler.getAndSetPushIntent(null);
        if (andSetPushIntent != null) {
            try {
                PushDataBean pushData = NotificationService.parseDataFrom(andSetPushIntent);
                String topic = pushData.getExts().getTopic();
                NotificationService instance = NotificationService.getInstance();
                // A missing NotificationService or a topic without a consumer opens nothing. Any
                // exception during parsing or launch is logged and ignored.
                if (!(instance == null || (pushHandler = instance.getPushConsumer(topic)) == null)) {
                    Intent intent = pushHandler.getIntent(pushData);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                LogUtils.e("MainActivity", "handle message error: " + e);
            }
        }
    }

    /**
     * Same friend count and badge refresh as a friend request, but without the local message.
     */
    private void handleSayHello() {
        RemindCountManager.getInstance().updateFriendRemindCount(true);
        if (this.messageFragment != null) {
            LogUtils.e("MessageFg", "ACTION_CATEGORY_SAY_HELLO");
            this.messageFragment.updateFriendRemind();
        }
        if (this.bottomBar != null) {
            this.bottomBar.setMessageRemind();
        }
    }

    /**
     * Checks the avatar only when a face id exists and the user did not arrive from registration.
     */
    private void checkAvatarCompliance() {
        if (!TextUtils.isEmpty(UserManager.getInstance().getFaceId()) && !this.isEnterFromRegister) {
            // When the avatar is still the built-in default value, the tip shows at once without a
            // server call.
            if ("https://image.example/avatar_default.png".equals(UserManager.getInstance().getUserAvatar())) {
                showAvatarComplianceDialog(getString(R.string.avatar_non_compliance_tip3), "");
            } else {
                rx.Observable.fromCallable(new Callable<AvatarOverrallGetVO>() {
                    @Override
                    public AvatarOverrallGetVO call() throws Exception {
                        return (AvatarOverrallGetVO) ApiRequestProxy.acquireVO(new AvatarOverrallGetApi(), null, null);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<AvatarOverrallGetVO>() {
                    @Override
                    public void call(AvatarOverrallGetVO avatarOverrallGetVO) {
                        // The tip appears only when the result is non-null, both success flags are
                        // set and the result is true.
                        if (avatarOverrallGetVO != null && avatarOverrallGetVO.isBizSuccess() && avatarOverrallGetVO.isMtopSuccess() && avatarOverrallGetVO.getResult()) {
                            MainActivity.this.showAvatarComplianceDialog(MainActivity.this.getString(R.string.avatar_non_compliance_tip2), MainActivity.this.getString(R.string.avatar_non_compliance_tip2_light));
                        }
                    }
                });
            }
        }
    }

    /**
     * Synchronized and idempotent: once a controller exists, later calls such as the one from
     * onResume return early.
     */
    private synchronized void initCameraPanel() {
        if (this.cameraController != null) {
            return;
        }
        this.cameraController = new CameraManager(this, R.id.am_effect, R.id.am_camera_layout, R.id.am_scan_tab, R.id.am_camera_tab, R.id.am_tabs, R.id.am_green_tab_flag);
        this.cameraController.setButtonStateChangeCallback(this);
        this.cameraController.setRecordButtonVisible(false);
        // bottomBar is still null during the first call from initView, so the controller reaches
        // the bar through the MainBottomBarController constructor instead.
        if (this.bottomBar != null) {
            this.bottomBar.setCameraManager(this.cameraController);
        }
    }

    /**
     * The feed adapter acts as the post action listener; this returns null before the feed
     * fragment exists.
     */
    @Override
    protected PostActionListener getFeedCallback() {
        return this.feedFragment != null ? this.feedFragment.getAdapter() : null;
    }

    /**
     * Adds an overlay view to the root container.
     */
    public void addWidget(ViewGroup view) {
        this.rootContainer.addView(view);
    }

    /**
     * Appends a page of related posts to the detail overlay. A null or empty page marks loading as
     * finished instead.
     */
    public void appendPostDetails(String api, List list) {
        if (list == null || list.isEmpty()) {
            setPostDetailLoadMoreFinished(true);
            return;
        }
        this.feedPosts.addAll(list);
        notifyPostDetailChanged(this.feedPosts, true);
    }

    /**
     * Every result is forwarded to the UMeng share API first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        // Results other than the AOI request go to the camera only while page 1 is showing; on
        // other pages they are dropped.
        if (requestCode != REQUEST_CODE_ADD_AOI) {
            switch (this.currentPage) {
                case 1:
                    if (this.cameraController != null) {
                        this.cameraController.onActivityResult(requestCode, resultCode, intent);
                        return;
                    }
                    return;
                default:
                    return;
            }
        } else if (resultCode == RESULT_OK) {
            // Reached for the AOI request with RESULT_OK. The AOI list JSON and the current AOI
            // label are applied independently, each only when present.
            String aoiListJson = intent.getStringExtra("extra_index_current_aoi_name");
            AoiLabelBean aoiLabelBean = (AoiLabelBean) intent.getSerializableExtra("extra_index_current_aoi_id");
            if (aoiListJson != null) {
                LogUtils.i(TAG, "onActivityResult list " + aoiListJson);
                this.feedFragment.resetAoiLabel(JSON.parseArray(aoiListJson, AoiIndexBean.class));
            }
            if (aoiLabelBean != null) {
                LogUtils.i(TAG, "onActivityResult aoiLabelBean " + aoiLabelBean.getAoiName());
                this.feedFragment.resetCurrentAoi(aoiLabelBean);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAoiChanged(AoiChangedEvent event) {
        // While not paused, a pause followed by a resume is run on badgeRefresher. While
        // paused, nothing is done.
        if (!this.badgeRefresher.isPaused()) {
            this.badgeRefresher.pause();
            this.badgeRefresher.resume();
        }
    }

    /**
     * Closes the avatar tip whenever an avatar change result arrives, and stores the new URL only
     * when the change succeeded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAvatarModifyEvent(UrlResult urlResult) {
        if (this.tipDialog != null && this.tipDialog.isShowing()) {
            this.tipDialog.dismiss();
        }
        if (urlResult.getResult()) {
            UserManager.getInstance().setUserAvatar(urlResult.getNewUrl());
        }
    }

    /**
     * Closes the post detail overlay first; otherwise the action depends on the page.
     */
    @Override
    public void onBackPressed() {
        if (!hidePostDetailView()) {
            switch (this.currentPage) {
                case 0:
                    if (!this.feedFragment.onBackPressed()) {
                        // a second back press within the interval sends the task to the background
                        long currentTimeMillis = System.currentTimeMillis();
                        long sinceLastPress = currentTimeMillis - this.lastBackPressTime;
                        this.lastBackPressTime = currentTimeMillis;
                        // Example: presses at 10,000 ms and 12,000 ms give a gap of 2,000, which
                        // is within 3,000, so the task moves to the background. A second press at
                        // 14,000 ms after a first at 10,000 ms gives 4,000, so it toasts again.
                        if (sinceLastPress > this.backPressIntervalMs) {
                            ToastUtils.show(this, R.string.exit_main, Toast.LENGTH_SHORT);
                            return;
                        } else {
                            moveTaskToBack(true);
                            return;
                        }
                    } else {
                        return;
                    }
                case 1:
                    // On the camera page, if the camera does not consume back, the camera gets the
                    // same bar-click path that moves to the feed and resets the filter.
                    if (this.cameraController != null && !this.cameraController.onBackPressed()) {
                        this.cameraController.onMainBarClicked(0, () -> {
                            MainActivity.this.switchToPage(0);
                            if (MainActivity.this.cameraController != null) {
                                MainActivity.this.cameraController.resetFilterType();
                            }
                        });
                        return;
                    } else {
                        return;
                    }
                default:
                    // Same two-press exit as the feed page, used on the message page.
                    long currentTimeMillis = System.currentTimeMillis();
                    long sinceLastPress = currentTimeMillis - this.lastBackPressTime;
                    this.lastBackPressTime = currentTimeMillis;
                    if (sinceLastPress > this.backPressIntervalMs) {
                        ToastUtils.show(this, R.string.exit_main, Toast.LENGTH_SHORT);
                        return;
                    } else {
                        moveTaskToBack(true);
                        return;
                    }
            }
        }
    }

    /**
     * Unbinds push when notifications are disabled in preferences; when they are enabled, nothing
     * is done here.
     */
    public void bindAgooOrNot() {
        if (!PreferenceUtils.getInstance().isNotificationEnabled()) {
            LogUtils.e(TAG, "unbinding agoo");
            AliServiceAccess.unbindAgoo();
        }
    }

    /**
     * Sends brand, model, uid and AOI city to the update check, whose result is handled by
     * AppUpdateHandler.
     */
    public void checkUpdate() {
        UpdateParams updateParams = new UpdateParams();
        updateParams.put("param_brand", Build.BRAND);
        updateParams.put("param_model", Build.MODEL);
        updateParams.put("param_user_id", UserManager.getInstance().getUid());
        updateParams.put("param_city", AMapManager.getInstance().getAoiCity());
        UpdateManager.getInstance().execute(this, updateParams, new AppUpdateHandler());
    }

    public int getCurrentItem() {
        return this.currentPage;
    }

    @Override
    public View getPostViewFor(int position, long postId) {
        return this.feedFragment.getViewFor(position, postId);
    }

    /**
     * Repeat tap on the selected tab. On the feed it scrolls to the top and refreshes; the camera
     * page ignores it.
     */
    public void handleCurrentPositionClick() {
        switch (this.currentPage) {
            case 0:
                this.feedFragment.smoothScrollToTopAndRefresh(true);
                return;
            case 2:
                // a double tap on the message tab jumps to the first unread item
                if (!this.doubleTapPending) {
                    this.doubleTapPending = true;
                    this.mainViewPager.postDelayed(this.clearDoubleTapRunnable, this.doubleTapTimeout);
                    return;
                }
                this.doubleTapPending = false;
                this.messageFragment.scrollToUnreadItem();
                this.mainViewPager.removeCallbacks(this.clearDoubleTapRunnable);
                return;
            default:
                return;
        }
    }

    @Override
    public boolean isLoadMoreFinished() {
        return this.feedFragment.isLoadMoreFinished();
    }

    /**
     * Lowers the friend remind count, then refreshes the message page and the bottom bar.
     */
    public void minusFriendRemindCount() {
        RemindCountManager.getInstance().updateFriendRemindCount(false);
        if (this.messageFragment != null) {
            this.messageFragment.updateFriendRemind();
        }
        if (this.bottomBar != null) {
            this.bottomBar.setMessageRemind();
        }
    }

    /**
     * Refreshes the post detail overlay so it matches the feed.
     */
    @Override
    public void notifyFeedsChanged() {
        notifyPostDetailChanged();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Passing null means the base class gets no saved state, so initFragments always builds
        // fresh fragments.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        setDarkStatusBarIcon(true);
        setLayoutFullScreen(getWindow().getDecorView(), true);
        // The notch result is read before any page setup, because onPageSelected and
        // onWindowFocusChanged depend on it.
        this.hasNotch = NotchHelper.hasNotchInScreen(this);
        restoreCameraSelectState();
        initFragments();
        initView();
        fetchFriendData();
        registerAlarmReceiver();
        this.badgeRefresher = new BadgeRefresher(this);
        // Runs after the fragments, views and badgeRefresher exist, because replayed push
        // intents touch messageFragment and bottomBar and the onAoiChanged subscriber uses
        // badgeRefresher.
        registerEventBusAndDispatchPending();
        DauHelper.getInstance().setUid(UserManager.getInstance().getUid());
        getWindow().setBackgroundDrawable(getDrawable(R.color.white));
        UserManager.getInstance().imPaaSLogin();
        ContactManager.getInstance().init();
        // The draft dialog waits 300 ms after creation.
        this.rootContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.showPublishDraftDialog();
            }
        }, 300);
        checkAvatarCompliance();
        UserManager.getInstance().getUserGagStatus(UserManager.getInstance().getUid(), null);
        EmotionManager.getInstance().syncRecentEmotionFromServer();
        RBMsgManager.getInstance().setTribeForwardSilentListener(this.tribeForwardSilentListener);
        LogUtils.i("launchTime", "MainActivity onCreate");
        // The post detail overlay is attached to the root container, which shows it for feed
        // clicks.
        attachDetailViewTo(this.rootContainer, true, true, true, true);
        checkUpdate();
        bindAgooOrNot();
        reportNotificationStatus();
    }

    /**
     * Opens the post detail for a clock-in post only when the post and its story detail are
     * present.
     */
    @Override
    public void onClockinPlayClicked(View view, FeedPostBean feedPostBean) {
        if (!(feedPostBean == null || feedPostBean.getStoryDetail() == null)) {
            RBActivityLauncherUtils.enterPostDetailActivity(this, feedPostBean.getPostId(), feedPostBean.getStoryDetail().getStoryId());
        }
    }

    @Override
    public void onCommentClicked(long postId, int command, String privateToCommentNick, String privateToCommentUrl) {
        // Opens the comment and score list with the given command and the private-comment target.
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, command, privateToCommentNick, privateToCommentUrl);
    }

    /**
     * Undoes the receiver, EventBus and tribe listener registrations made in onCreate, and clears
     * the TaskManager list view so it no longer holds the feed's view.
     */
    @Override
    protected void onDestroy() {
        unregisterAlarmReceiver();
        EventBusUtils.unregister(this);
        TaskManager.getInstance().setListView(null);
        stopRotateDetect();
        RBMsgManager.getInstance().setTribeForwardSilentListener(null);
        UpdateManager.getInstance().onDestroy();
        LikeImageView.clear(this.rootContainer);
        super.onDestroy();
    }

    /**
     * Opens the detail overlay for a clicked feed item. An empty or null list does nothing.
     */
    @Override
    public void onFeedContentClicked(View view, List<FeedPostBean> list, int position, int type) {
        if (list != null && !list.isEmpty()) {
            this.feedFragment.stopFeedPlay();
            this.feedPosts.clear();
            setPostDetailLoadMoreFinished(false);
            String[] sceneTags = list.get(0).getSceneTags();
            // Without scene tags, the overlay shows only the given list, with no paging. With
            // tags, the first post seeds feedPosts, so onPostDetailLoadMore can fetch related
            // posts.
            if (sceneTags == null || sceneTags.length == 0) {
                setEnablePostDetailLoadMore(false);
                setShowPostDetailSlideArrow(false);
                setPostDetailUTPageTag(null);
            } else {
                this.feedPosts.add(list.get(0));
                setEnablePostDetailLoadMore(true);
                setShowPostDetailSlideArrow(true);
                setPostDetailUTPageTag("RecommendationContent");
            }
            showPostDetailView(view, list, position, type, null, true);
            AnalyticsTracker.onUTPageClick("Page_LANHome", "detail");
        }
    }

    /**
     * Clears the badge for the refreshed feed and repaints the indicators. Without badge state,
     * only the detail overlay is refreshed.
     */
    @Override
    public void onFeedRefreshed(int tabIndex) {
        if (this.badgeModel != null) {
            if (isMultiTabFeed()) {
                switch (tabIndex) {
                    case 0:
                        this.badgeModel.setFriendFeed(false);
                        break;
                    case 1:
                        this.badgeModel.setUserAoiFeed(false);
                        break;
                    case 2:
                        this.badgeModel.setUserWorldFeed(false);
                        break;
                }
            } else {
                // In the single-tab feed, any refresh clears the main feed flag whatever the tab
                // index.
                this.badgeModel.setUserMainFeed(false);
            }
            updateBadges();
        }
        notifyFeedsChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomePageJumpEvent(PageAction pageAction) {
        // currentPage is set before switching, so switchToPage compares against the new page.
        // Example: jumping from camera (1) to messages (2) runs without animation because both
        // checks see 2.
        this.currentPage = pageAction.getPage();
        switchToPage(this.currentPage);
    }

    /**
     * On the camera page with camera type 1, volume presses go to the camera as action 0; the key
     * counts as handled only when the camera returns true.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && this.cameraController != null && this.currentPage == 1 && this.cameraController.getCurrentType() == 1) {
            return !this.cameraController.onVolumeKeyPressEvent(0) ? super.onKeyDown(keyCode, event) : true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Release uses action 1, under the same conditions as key down.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) && this.cameraController != null && this.currentPage == 1 && this.cameraController.getCurrentType() == 1) {
            return !this.cameraController.onVolumeKeyPressEvent(1) ? super.onKeyUp(keyCode, event) : true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * On return from the background, the feed resets its mute state, refreshes fence feeds after
     * locating, and system notifications are cleared.
     */
    @Override
    public void onLaunchedFromBackground() {
        this.feedFragment.resetMuteState(true);
        this.feedFragment.refreshFenceFeedsAfterLocating();
        NotificationService.clearAllNotifications(this);
        super.onLaunchedFromBackground();
    }

    @Override
    public void onMoreFeedLoaded() {
        notifyFeedsChanged();
    }

    /**
     * Stores the new intent so that onResume and later getIntent calls read it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int pageIndex = getIntent().getIntExtra("extra_push_main_view_item", -1);
        // The page index is applied here and then set to -1, so onResume does not apply it again.
        if (pageIndex >= 0 && this.mainViewPager != null) {
            this.mainViewPager.setCurrentItem(pageIndex);
            getIntent().putExtra("extra_push_main_view_item", -1);
        }
        this.isEnterFromRegister = getIntent().getBooleanExtra("extra_is_enter_from_register", false);
        String bannerNumber = getIntent().getStringExtra("extra_push_main_view_banner");
        // A banner number from the push is passed to the camera when both are present.
        if (this.cameraController != null && !TextUtils.isEmpty(bannerNumber)) {
            this.cameraController.setBannerNumber(bannerNumber);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is paused only if it is showing; the badge refresher is always paused, and
        // onAoiChanged checks that state.
        if (this.currentPage == 1 && this.cameraController != null) {
            this.cameraController.pauseCamera();
        }
        this.badgeRefresher.pause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDeleted(PostIdEvent postIdEvent) {
        hidePostDetailView();
    }

    /**
     * Restarts feed video once the overlay closes.
     */
    @Override
    public void onPostDetailClosed() {
        super.onPostDetailClosed();
        this.feedFragment.startCurrentVideo();
    }

    /**
     * Requests 20 more posts ranked after the last one, keyed by the first post's id. Example:
     * with only the seed post, the rank is 0; after 20 more arrive, the size is 21 and the 21st
     * post's rank is used.
     */
    @Override
    public void onPostDetailLoadMore() {
        if (!this.feedPosts.isEmpty()) {
            PostModel post = this.feedPosts.size() > 1 ? this.feedPosts.get(this.feedPosts.size() - 1).getPost() : null;
            RainbowDataRouter.getSensePostByRankDesc(String.valueOf(this.feedPosts.get(0).getPostId()), post != null ? post.getRank() : 0, 20, new HomeDataListener(this));
        }
    }

    /**
     * Keeps the feed scrolled to the post currently shown in the overlay.
     */
    @Override
    public void onPostDetailPageSelected(int item, int itemType, long postId) {
        if (isMultiTabFeed()) {
            this.feedFragment.scrollToPost(item, postId);
        }
        this.feedFragment.scrollPostTo(postId, item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFeedEvent(RefreshFeedEvent event) {
        if (this.feedFragment != null) {
            this.feedFragment.autoRefresh();
        }
    }

    /**
     * Camera button state drives the bottom bar icon colour.
     */
    @Override
    public void onButtonStateChanged(float percent, int periodType, boolean flashOn) {
        this.bottomBar.updateIconColor(percent, periodType, flashOn);
    }

    /**
     * On resume, restarts the camera or feed for the visible page, applies any pushed page index,
     * resumes badges and handles a pending push.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.currentPage == 1) {
            if (this.cameraController == null) {
                initCameraPanel();
            }
            if (this.cameraController != null) {
                // initCameraPanel returns early when a controller exists, so this resume uses the
                // existing camera.
                this.cameraController.resumeCamera(false, true);
            }
        }
        if (this.feedFragment != null) {
            this.feedFragment.updateFaceMessage();
            // Feed video restarts only on the feed page and when no detail overlay covers it.
            if (this.currentPage == 0 && !isPostDetailShowing()) {
                this.feedFragment.startCurrentVideo();
                this.feedFragment.onResumeWhenShowFeed();
            }
        }
        int pageIndex = getIntent().getIntExtra("extra_push_main_view_item", -1);
        // Only a positive index is applied here; the extra is then set to -1 so it is consumed
        // once.
        if (pageIndex > 0 && this.mainViewPager != null) {
            this.mainViewPager.setCurrentItem(pageIndex);
            getIntent().putExtra("extra_push_main_view_item", -1);
        }
        this.badgeRefresher.resume();
        // A registration in progress is closed out; otherwise the page name is reported as the
        // home page.
        if (RegPathTracker.getInstance().isRegistering()) {
            RegPathTracker.getInstance().endRegister(this);
        } else {
            AnalyticsTracker.updatePageName(this, "Page_LANHome");
        }
        handlePushIntent();
        AppUpdateChecker.getInstance().getUpdateConfig();
        // The flag is cleared first, then the camera tab is selected if the stored preference
        // still asks for it.
        if (this.pendingCameraSelect) {
            this.pendingCameraSelect = false;
            selectCameraItemIfNeeded();
        }
        if (this.isFirstLaunch) {
            SplashResourceManager.getInstance().getSplashResource();
            showWifiGuideDialog();
            this.isFirstLaunch = false;
        }
    }

    /**
     * Raises the face light remind count by the new face count, or by -1 when the scan service's
     * init state is 0 and the event carries a status.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanPhotoFinishedEvent(ScanPhotoCompletedEvent scanPhotoCompletedEvent) {
        int newFaceCount = scanPhotoCompletedEvent.getNewFaceCount();
        if (ScanPhotoService.getInstance().getInitState() == 0 && !TextUtils.isEmpty(scanPhotoCompletedEvent.getStatus())) {
            newFaceCount = -1;
        }
        RemindCountManager.getInstance().raiseFaceLightRemindCount(newFaceCount);
        if (this.bottomBar != null) {
            this.bottomBar.setMessageRemind();
        }
        if (this.messageFragment != null) {
            this.messageFragment.updateFriendRemind();
        }
    }

    @Override
    public void onScoreClicked(long postId) {
        RBActivityLauncherUtils.enterPostDetailCommentScoreListActivity(this, postId, 3);
    }

    /**
     * Pauses the camera before switching to the page selected by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelectFeedEvent(SelectItemState selectItemState) {
        if (this.cameraController != null) {
            this.cameraController.pauseCamera();
        }
        this.currentPage = selectItemState.getSelectItem();
        switchToPage(this.currentPage);
    }

    /**
     * Forces the feed page and a settled bar state, then queues the publish as a task on
     * TaskManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartPubEvent(StartPublishEvent event) {
        this.currentPage = 0;
        setFullScreen(false);
        switchToPage(this.currentPage);
        this.bottomBar.onPageScrolled(this.currentPage, 0.0f, 0);
        this.bottomBar.changeBarStateWhenScroll(this.currentPage, 0.0f, 0);
        // If the delayed hand-off from initView has not run yet, the feed's publish list is set
        // here so the task can display progress.
        if (TaskManager.getInstance().getTaskListView() == null) {
            TaskManager.getInstance().setListView(this.feedFragment.getPublishListView());
        }
        LogUtils.e(TAG, "handle start publish event");
        PublishTask publishTask = new PublishTask();
        publishTask.setPublishRequest(event.getRequest().copy());
        TaskManager.getInstance().addTask(publishTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFriendRemind(FriendRemindUpdateEvent event) {
        if (this.messageFragment != null) {
            this.messageFragment.updateFriendRemind();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMessageEvent(MessageRemindUpdateEvent event) {
        if (this.bottomBar != null) {
            this.bottomBar.setMessageRemind();
        }
    }

    /**
     * Each focus change on the camera page reapplies the window mode: full screen unless the
     * screen has a notch.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (this.currentPage == 1) {
            if (this.hasNotch) {
                setFullScreen(false);
            } else {
                setFullScreen(true);
            }
        }
    }

    @Override
    public void postInitScreenRotate(RotateConfig rotateConfig) {
        // Screen rotation detection is enabled for this activity.
        rotateConfig.setRotateEnabled(true);
    }

    /**
     * Shows or hides the bottom bar and the camera tab separately; either part is skipped while it
     * does not exist.
     */
    public void setBottomActionsVisible(boolean bottomBarVisible, boolean cameraTabVisible) {
        if (this.bottomBar != null) {
            this.bottomBar.setMainBottomBarVisible(bottomBarVisible);
        }
        if (this.cameraController != null) {
            this.cameraController.setTabVisible(cameraTabVisible);
        }
    }

    @Override
    public void setFullScreen(boolean isFull) {
        setFullScreen(getWindow().getDecorView(), isFull);
    }

    @Override
    public void updateBadgeStates(BadgeModel badgeModel) {
        this.badgeModel = badgeModel;
        updateBadges();
    }

    /**
     * The indicator shows only when the badge model flags new posts for the active feed mode.
     * Example: in single-tab mode with isUserMainFeed true it shows; a null model hides it.
     */
    public void updateBadges() {
        boolean indicatorVisible = true;
        if (isMultiTabFeed()) {
            if (this.badgeModel == null || !(this.badgeModel.isUserAoiFeed() || this.badgeModel.isFriendFeed() || this.badgeModel.isUserWorldFeed())) {
                indicatorVisible = false;
            }
            this.newPostIndicatorVisible = indicatorVisible;
        } else {
            if (this.badgeModel == null || !this.badgeModel.isUserMainFeed()) {
                indicatorVisible = false;
            }
            this.newPostIndicatorVisible = indicatorVisible;
        }
        this.feedFragment.updateBadgeStates(this.badgeModel);
        this.bottomBar.setNewPostIndicatorVisible(this.newPostIndicatorVisible);
    }

    /**
     * Always returns false, so single-tab feed behaviour is used throughout.
     */
    private boolean isMultiTabFeed() {
        return false;
    }

    private void onCurrentPageChanged() {
    }
}
