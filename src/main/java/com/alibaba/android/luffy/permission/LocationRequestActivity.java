/*
 * A location-permission screen that plays a welcome animation, obtains a location, then slides in
 * a list of nearby users before handing off to the home page. onCreate reads the intent, binds
 * views, asks the presenter for the avatar and runs checkPermissionFlow, which branches on whether
 * the screen was opened from registration. Location results can arrive while the welcome animation
 * still runs, so the next step is queued in pendingAction and run when the animation ends. The
 * guide animation inflates the list stub and requests data; fenceMeetView then either shows the
 * list or leaves through exitWelcome.
 */
package com.alibaba.android.luffy.permission;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.luffy.biz.fencemeet.FenceMeetAdapter;
import com.alibaba.android.luffy.biz.fencemeet.presenter.FenceMeetPresenterImpl;
import com.alibaba.android.luffy.biz.fencemeet.presenter.FenceMeetView;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.map.LocationCallback2;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetUserBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.view.AnimateCircleView;
import com.alibaba.rainbow.commonui.view.HighLightTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/rainbow/permission/location")
public class LocationRequestActivity extends BasePermissionActivity {


    static final public String EXTRA_SHOW_WELCOME = "show_welcome";
    /**
     * Stays true when the intent lacks the extra.
     */
    private boolean showWelcome = true;
    /**
     * Chooses the registration branch in the permission, location, exit and hand-off paths.
     */
    private boolean isFromRegister = false;
    public static final String EXTRA_AOI_ID = "aoi_id";
    public static final String EXTRA_AOI_NAME= "aoi_name";
    /**
     * Shown by gotoFenceMeet while MultiTabSelectUtil has not finished choosing the home tab.
     * onJudgeHomeIndexEvent proceeds only while this dialog is showing.
     */
    private LoadingDialog homeIndexDialog;

    private boolean firstRun;
    private String aoiId;
    private String aoiName;
    private View locationContainer;
    private RecyclerView recyclerView;
    private FenceMeetAdapter adapter;
    private ImageView backButton;
    private TextView titleTextView;
    private RefreshLayout refreshLayout;

    private FenceMeetPresenterImpl fenceMeetPresenter;

    private View fenceMeetContainer;

    private View welcomeContainer;

    private View searchingContainer;
    private AnimateCircleView circleView;
    private View searchingView;
    private TextView nearbyFriendsView;

    private SimpleDraweeView avatarView;
    private TextView titleView;
    private Button gotoFenceButton;

    /**
     * Holds one deferred step, the guide or the retry state, queued while isAnimating is true. It
     * runs once and is cleared when the searching animation ends, and a later assignment replaces
     * an earlier one.
     */
    private Runnable pendingAction;

    /**
     * Starts true, so results arriving before any welcome animation are deferred as well.
     * startWelcomeAnimation sets it true, and only its final end action sets it false.
     */
    private boolean isAnimating = true;

    /**
     * Holds list data delivered before initRecyclerView has created the adapter; initRecyclerView
     * runs it and then clears it.
     */
    private Runnable pendingRefresh;

    // 5s内快速拿到定位视为成功
    private static final long LOCATION_TIMEOUT_MS = 5000L;
    /**
     * Uses the looper of the thread that constructs the activity and carries only the location
     * timeout.
     */
    private Handler handler2 = new Handler();
    private boolean locationTimedOut = false;
    /**
     * Fires LOCATION_TIMEOUT_MS after startLocating. It marks the attempt as timed out so a late
     * location callback is ignored, then takes the failure path itself.
     */
    private Runnable locationTimeoutTask = () -> {
        locationTimedOut = true;
        onLocationFailed();
    };

    private FenceMeetView fenceMeetView = new FenceMeetView() {
        @Override
        public void refreshData(List<AoiMeetUserBean> aoiMeetUserBeans) {
            // A non-empty result is shown, either now or once the adapter exists. An empty or null
            // result leaves nothing to show, so the screen exits.
            if (aoiMeetUserBeans != null && aoiMeetUserBeans.size() != 0) {
                if (adapter == null) {
                    pendingRefresh = () -> applyRefreshData(aoiMeetUserBeans);
                    return;
                }
                applyRefreshData(aoiMeetUserBeans);
            } else {
                exitWelcome();
            }
        }

        @Override
        public void addData(List<AoiMeetUserBean> aoiMeetUserBeans) {
            // An empty page marks load-more as finished so no further pages are requested. The
            // data call and finishLoadmore still run to stop the footer.
            if (aoiMeetUserBeans == null || aoiMeetUserBeans.size() == 0) {
                refreshLayout.setLoadmoreFinished(true);
            }
            adapter.addData(aoiMeetUserBeans);
            refreshLayout.finishLoadmore();
        }

        @Override
        public void refreshError() {
            ToastUtils.show(LocationRequestActivity.this, R.string.request_fail, Toast.LENGTH_SHORT);
            exitWelcome();
        }

        @Override
        public void fillUserInfo(String address, String name) {
            loadUserAvatar(address, name);
        }
    };

    /**
     * Inflates the list page hidden and pushed one screen height down, so showFenceMeetPage can
     * animate it to translation 0. initTopBar then builds the bar and the list. The method returns
     * early if the stub id is not found.
     */
    private void inflateFenceMeetStub() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.fence_meet);
        if (viewStub == null) {
            return;
        }
        fenceMeetContainer = viewStub.inflate();
        fenceMeetContainer.setVisibility(View.GONE);
        fenceMeetContainer.setTranslationY(DisplayUtils.getScreenHeightPx());
        initTopBar();


    }


    /**
     * Reads the coordinates AMapManager holds after the refresh, not the callback arguments, and
     * treats an invalid pair as failure.
     */
    private LocationCallback2 locationListener = (isSuccess, errorCode, errorInfo, locationType) -> {
        // 定位已超时，忽略后续回调
        if (locationTimedOut) {
            return;
        }
        // Cancels the timeout so the failure path cannot also run for this attempt.
        handler2.removeCallbacks(locationTimeoutTask);
        double lat = AMapManager.getInstance().getLatitude();
        double lng = AMapManager.getInstance().getLongitude();
        if (!AMapManager.isInvalidLocation(lng, lat)) {
            if (isFromRegister) {
                proceedWithLocation(true);
            } else {
                showGuideWhenReady();
            }
        } else {
            onLocationFailed();
        }
    };

    /**
     * In registration, a failure goes straight to proceedWithLocation(false). Otherwise an AOI id
     * from an earlier fix is enough to show the guide. With no AOI id, the user gets a toast and
     * the retry state, deferred while the welcome animation is still running.
     */
    private void onLocationFailed() {
        if (isFromRegister) {
            proceedWithLocation(false);
        } else {
            if (!TextUtils.isEmpty(AMapManager.getInstance().getAoiID())) {
                LogUtils.i("PermissionRequestActivity", "failed to get location, use located one.");
                showGuideWhenReady();
            } else {
                LogUtils.e("PermissionRequestActivity", "failed to get location, and no located one...");
                ToastUtils.show(LocationRequestActivity.this, R.string.locating_failed_request_permission, Toast.LENGTH_LONG);
                if (!isAnimating) {
                    showRetryState();
                } else {
                    pendingAction = this::showRetryState;
                }
            }
        }
    }


    private boolean isRetryState = false;

    /**
     * Shared by gotoFenceButton and the list's back button. Only the button in the retry state
     * replays the welcome animation; any other click leaves the screen.
     */
    private View.OnClickListener clickListener = v -> {
        if (v == gotoFenceButton && isRetryState) {
            isRetryState = false;
            startWelcomeAnimation();
            return;
        }
        exitWelcome();
    };

    private void loadUserAvatar(String address, String name) {
        avatarView.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(address));
    }

    /**
     * Only the registration flow opens home before finishing; otherwise the activity just
     * finishes.
     */
    private void exitWelcome() {
        if (isFromRegister) {
            enterHome();
        }
        finish();
    }

    /**
     * Slides the location view up by its own height. At the end it leaves full screen and moves
     * the list page from its off-screen offset to 0.
     */
    private void showFenceMeetPage() {
        locationContainer.animate()
                .translationY(-locationContainer.getHeight())
                .withEndAction(() -> {
                    setFullScreen(false);
                    setDarkStatusBarIcon(true);
                    fenceMeetContainer.setVisibility(View.VISIBLE);
                    fenceMeetContainer.animate()
                            .translationY(0)
                            .start();
                })
                .start();
    }

    @Override
    public void onBackPressed() {
        exitWelcome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setDarkStatusBarIcon(true);
        setContentView(R.layout.welcome_to_fence_meetting);
        // parseIntent must run before the code below reads showWelcome, aoiName and aoiId.
        parseIntent();
        // Registered here and unregistered in onDestroy; this is needed for onJudgeHomeIndexEvent
        // to be called.
        EventBus.getDefault().register(this);

        avatarView = (SimpleDraweeView) findViewById(R.id.iv_user_avatar);
        titleView = (TextView) findViewById(R.id.welcome_title);
        gotoFenceButton = (Button) findViewById(R.id.button_goto_fence);
        gotoFenceButton.setOnClickListener(clickListener);

        circleView = (AnimateCircleView) findViewById(R.id.animate_circle_view);

        welcomeContainer = findViewById(R.id.welcome_container);
        locationContainer=findViewById(R.id.location_container);

        // With the welcome hidden, gotoFenceMeet decides at once whether to go home or start the
        // animation.
        if (!showWelcome) {
            welcomeContainer.setVisibility(View.GONE);
            gotoFenceMeet(null);
        }

        searchingContainer = findViewById(R.id.searching_container);
        searchingView = findViewById(R.id.searching);
        nearbyFriendsView = (TextView) findViewById(R.id.nearby_friends);
        // Falls back to the city AOI name from AMapManager when the intent gave no name.
        // showGuideAnimation repeats this after locating.
        String aoiNameNearby = !TextUtils.isEmpty(aoiName) ? aoiName : AMapManager.getInstance(getApplicationContext()).getCityAoiName();
        nearbyFriendsView.setText(String.format(getString(R.string.fence_meet_guide_text2), aoiNameNearby));

        bindFenceHighlights();

        fenceMeetPresenter = new FenceMeetPresenterImpl(this);
        fenceMeetPresenter.setAoiId(aoiId);
        fenceMeetPresenter.setFenceMeetView(fenceMeetView);
        // The reply arrives in fenceMeetView.fillUserInfo, which sets the avatar.
        fenceMeetPresenter.requestUserInfo();
        // Paired with destroy() in onDestroy.
        MultiTabSelectUtil.getInstance().init();
        checkPermissionFlow();
    }

    /**
     * In registration, existing permission goes straight to the guide, a stored earlier refusal
     * goes home, and otherwise the system is asked. In other entries, permission plus a welcome
     * runs the animation, which also locates. Permission without a welcome shows the guide once
     * ready. No permission still starts the animation.
     */
    private void checkPermissionFlow() {
        if (isFromRegister) {
            if (hasAllPermissions(Arrays.asList(Permission.LOCATION))) {
                proceedWithLocation(true);
            } else if (PreferenceUtils.getInstance().getBoolean("key_user_refuse_location_permission", false)) {
                proceedWithLocation(false);
            } else {
                requestRuntimePermissions();
            }
        } else if (hasAllPermissions(Arrays.asList(Permission.LOCATION))) {
            if (showWelcome) {
                startWelcomeAnimation();
            } else {
                showGuideWhenReady();
            }
        } else {
            startWelcomeAnimation();
        }
    }

    private void bindFenceHighlights() {
        HighLightTextView cameraTextView = (HighLightTextView) findViewById(R.id.tv_fence_camera);
        HighLightTextView locationTextView = (HighLightTextView) findViewById(R.id.tv_fence_location);
        HighLightTextView scanTextView = (HighLightTextView) findViewById(R.id.tv_fence_scan);

        cameraTextView.setText(getString(R.string.welcome_fence_camera));
        cameraTextView.setHighLightText(getString(R.string.welcome_fence_camera_highlight));
        cameraTextView.setNeedBold(true);
        cameraTextView.setHighLightTextColor(getResources().getColor(R.color.common_text_color));

        locationTextView.setText(getString(R.string.welcome_fence_location));
        locationTextView.setHighLightText(getString(R.string.welcome_fence_location_highlight));
        locationTextView.setNeedBold(true);
        locationTextView.setHighLightTextColor(getResources().getColor(R.color.common_text_color));

        scanTextView.setText(getString(R.string.welcome_fence_scan));
        scanTextView.setHighLightText(getString(R.string.welcome_fence_scan_highlight));
        scanTextView.setNeedBold(true);
        scanTextView.setHighLightTextColor(getResources().getColor(R.color.common_text_color));
    }

    private void initTopBar() {
        View topContainer = findViewById(R.id.top_bar);
        // Before API 23 the bar becomes 20 dp shorter. From API 23 its height changes by the
        // status bar height minus 25 dp: for example, a 72 px status bar at density 3, where 25 dp
        // is 75 px, shrinks it by 3 px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            params.height -= DisplayUtils.dp2px(20);
            topContainer.setLayoutParams(params);
        } else {
            int statusBarHeight = DisplayUtils.getStatusBarHeight();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topContainer.getLayoutParams();
            params.height += (statusBarHeight - DisplayUtils.dp2px(25));
            topContainer.setLayoutParams(params);
        }
        backButton = (ImageView) findViewById(R.id.afm_back);
        titleTextView = (TextView) findViewById(R.id.afm_title);
        initRecyclerView();
        backButton.setOnClickListener(clickListener);
    }

    private void initRecyclerView() {
        refreshLayout = (RefreshLayout) findViewById(R.id.afm_refresh_layout);
        refreshLayout.setLoadmoreFinished(false);
        // Pull-to-refresh is disabled, which is why onRefresh stays empty; only load-more is used.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

            }

            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // More data is loaded only when the list is scrolled to its last item.
                int pos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                loadMoreIfLast(pos);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.afm_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FenceMeetAdapter();
        recyclerView.setAdapter(adapter);
        // Applies data that arrived before the adapter existed, then clears it so it is not
        // applied twice.
        if (pendingRefresh != null) {
            pendingRefresh.run();
            pendingRefresh = null;
        }
    }

    private void loadMoreIfLast(int pos) {
        // With 10 items and last visible position 9, the next page is loaded. An empty list
        // reports position -1, so -1 + 1 == 0 matches and a full refresh is requested instead.
        if ((pos + 1) == adapter.getItemCount()) {
            if (adapter.getItemCount() == 0) {
                fenceMeetPresenter.refreshFenceData();
            } else {
                fenceMeetPresenter.loadMoreFenceData();
            }
        }

    }

    private void applyRefreshData(List<AoiMeetUserBean> aoiMeetUserBeans) {
        // The adapter is filled before the slide-in, so the page appears already populated.
        adapter.refreshData(aoiMeetUserBeans);
        showFenceMeetPage();
    }

    private void parseIntent() {
        Intent data = getIntent();
        if (data == null) {
            return;
        }
        isFromRegister = data.getBooleanExtra("extra_is_enter_from_register", false);
        showWelcome = data.getBooleanExtra(EXTRA_SHOW_WELCOME, true);
        aoiId = data.getStringExtra(EXTRA_AOI_ID);
        aoiName = data.getStringExtra(EXTRA_AOI_NAME);
        showWelcome = data.getBooleanExtra(EXTRA_SHOW_WELCOME, true);

        firstRun = data.getBooleanExtra("app_first_run", false);
        // On first run, this reports the time since the recorded login start: a start at 1000 and
        // a current time of 4000 give 3000 ms. Resetting the start to 0 makes the positive-start
        // check fail afterwards, so the time is reported once.
        if (firstRun) {
            long loadTime = System.currentTimeMillis() - UserManager.getInstance().getBeginLoginTime();
            if (loadTime > 0 && UserManager.getInstance().getBeginLoginTime() > 0) {
                AnalyticsTracker.reportRegisterTime(loadTime);
                UserManager.getInstance().setBeginLoginTime(0);
                LogUtils.i("loadTime", "time " + loadTime);
            }
        }
    }

    private void startLocating() {
        // The 5 s timeout is armed before requesting a fix. A fresh fix is requested in
        // registration or when no AOI id was passed. With an AOI id, the timeout is cancelled and
        // the guide is shown without locating.
        locationTimedOut = false;
        handler2.postDelayed(locationTimeoutTask, LOCATION_TIMEOUT_MS);
        if (isFromRegister || TextUtils.isEmpty(aoiId)) {
            AMapManager.getInstance(getApplicationContext()).refreshLocation(locationListener);
        } else {
            handler2.removeCallbacks(locationTimeoutTask);
            showGuideWhenReady();
        }
    }

    private void proceedWithLocation(boolean isLocationSuccess) {
        // The register flow runs no welcome animation, so the guide starts at once; else home.
        if (isLocationSuccess) {
            showGuideAnimation();
        } else {
            exitWelcome();
        }
    }


    /**
     * Defers the guide until the welcome animation ends if it is still running; otherwise the
     * guide runs now.
     */
    private void showGuideWhenReady() {
        if (isAnimating) {
            pendingAction = this::showGuideAnimation;
        } else {
            showGuideAnimation();
        }
    }

    private void showGuideAnimation() {
        // The text is set again because locating may have changed the city AOI name.
        nearbyFriendsView.setText(
                String.format(getString(R.string.fence_meet_guide_text2),
                        !TextUtils.isEmpty(aoiName) ? aoiName : AMapManager.getInstance(getApplicationContext()).getCityAoiName()));

        nearbyFriendsView.animate()
                .alpha(1f)
                .translationY(-searchingContainer.getHeight() + searchingView.getHeight() + nearbyFriendsView.getHeight())
                .withEndAction(() -> {
                    nearbyFriendsView.setAlpha(1f);
                    inflateFenceMeetStub();
                    // Posted on recyclerView, which exists only after inflateFenceMeetStub has
                    // built it. The data request waits 500 ms after the page is inflated.
                    recyclerView.postDelayed(() -> {
                        fenceMeetPresenter.refreshFenceData();
                    }, 500);
                })
                .start();
    }

    /**
     * Resets the searching and welcome views to their pre-animation positions and alpha so
     * startWelcomeAnimation can replay from the start. isRetryState routes the next button click
     * to that replay.
     */
    private void showRetryState() {
        gotoFenceButton.setText(R.string.locating_failed_retry);
        isRetryState = true;

        searchingContainer.setVisibility(View.GONE);
        searchingView.setTranslationY(0);
        nearbyFriendsView.setTranslationY(0);
        searchingView.setAlpha(1f);
        nearbyFriendsView.setAlpha(0f);

        welcomeContainer.setVisibility(View.VISIBLE);
        welcomeContainer.setTranslationY(0);
        welcomeContainer.setAlpha(1f);
    }

    @Override
    protected String[][] getRequiredPermissions() {
        return new String[][]{Permission.LOCATION};
    }

    @Override
    public void onPermissionGranted(String[] requestPermissions) {
        // In registration, locating starts now. Otherwise a screen with a welcome goes home
        // directly, while one without a welcome starts the animation, which locates.
        if (isFromRegister) {
            AnalyticsTracker.onUTPageClick("Page_Welcome", "LocationYes");
            startLocating();
        } else {
            AnalyticsTracker.onEvent(LocationRequestActivity.this, "location_locationpermission", null);
            if (showWelcome) {
                enterHome();
                finish();
            } else {
                startWelcomeAnimation();
            }
        }
    }

    @Override
    protected void onPermissionDenied(String[] requestPermissions) {
        // In registration, a refusal follows the failed-location path, which leads home. Other
        // entries go home directly.
        if (isFromRegister) {
            AnalyticsTracker.onUTPageClick("Page_Welcome", "LocationNo");
            proceedWithLocation(false);
        } else {
            enterHome();
            finish();
        }
    }

    @Override
    public void onRationaleNeeded(int requestCode, final Rationale rationale) {
        // Rationale.resume and Rationale.cancel are passed to the dialog as its two actions, which
        // continue or abandon the permission request.
        showPermissionSettingDialog(R.string.feed_location_request_tips, rationale::resume, rationale::cancel);
    }

    /**
     * Locating starts at once, in parallel with the animation, which is why results are routed
     * through pendingAction. The welcome block rises half its height while fading, then the
     * searching view moves into place. Only at that end is isAnimating cleared and any queued step
     * run once.
     */
    private void startWelcomeAnimation() {
        circleView.setVisibility(View.VISIBLE);

        isAnimating = true;
        welcomeContainer.animate()
                .translationY(-welcomeContainer.getHeight() / 2)
                .alpha(0)
                .withEndAction(() -> {

                    searchingContainer.setVisibility(View.VISIBLE);
                    searchingView.animate()
                            .alpha(1)
                            .translationY(-searchingContainer.getHeight() + searchingView.getHeight() + nearbyFriendsView.getHeight())
                            .withEndAction(() -> {

                                searchingView.setAlpha(1f);
                                isAnimating = false;
                                if (pendingAction != null) {
                                    pendingAction.run();
                                    pendingAction = null;
                                }
                            })
                            .start();
                })
                .start();
        startLocating();
    }

    private void enterHome() {
        Bundle b = new Bundle();
        // Home opens on the tab index that MultiTabSelectUtil currently holds.
        int defaultIndex = MultiTabSelectUtil.getInstance().getCurrentTabIndex();
        b.putInt("key_home_feed_tab_index", defaultIndex);
        RBActivityLauncherUtils.enterHomePageActivity(LocationRequestActivity.this, b, isFromRegister);
    }

    /**
     * Runs on the main thread. It acts only while the loading dialog is showing, so an event
     * arriving when no dialog is waiting does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJudgeHomeIndexEvent(JudgeHomeIndexEvent event) {
        if (homeIndexDialog != null && homeIndexDialog.isShowing()) {
            homeIndexDialog.dismiss();
            enterHome();
            finish();
        }
    }

    public void gotoFenceMeet(View view) {
        // In registration, the user goes home once the home-tab choice is done; otherwise the
        // loading dialog is shown and onJudgeHomeIndexEvent completes the hand-off. A failure to
        // build or show the dialog is only printed. In other entries, permission plus a welcome
        // goes home, permission without a welcome starts the animation, and no permission goes
        // home.
        if (isFromRegister) {
            if (MultiTabSelectUtil.getInstance().isJudgeHomeIndexDone()) {
                enterHome();
                finish();
            } else {
                try {
                    homeIndexDialog = new LoadingDialog.Builder(LocationRequestActivity.this).Build();
                    homeIndexDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (hasAllPermissions(Arrays.asList(Permission.LOCATION))) {
                if (showWelcome) {
                    enterHome();
                    finish();
                } else {
                    startWelcomeAnimation();
                }
            } else {
                enterHome();
                finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Cancels the timeout so onLocationFailed cannot run on a destroyed activity. The
        // following lines undo the setup calls made in onCreate.
        handler2.removeCallbacks(locationTimeoutTask);
        circleView.release();
        MultiTabSelectUtil.getInstance().destroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While RegPathTracker reports a registration in progress, that registration is ended.
        // Otherwise the analytics page name is set by entry type.
        if (RegPathTracker.getInstance().isRegistering()) {
            RegPathTracker.getInstance().endRegister(LocationRequestActivity.this);
        } else {
            if (isFromRegister) {
                AnalyticsTracker.updatePageName(this, "Page_Welcome");
            } else {
                AnalyticsTracker.updatePageName(this, "Page_LANLanUser");
            }
        }
    }
}
