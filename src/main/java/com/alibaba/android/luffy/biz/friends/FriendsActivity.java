/*
 * Shows the friend list with an A–Z side index and a pinyin search mode. refreshFriends requests
 * the list from FriendListApi (cursor 0) on an io thread and replaces every UserInfo row in Realm
 * with the parsed result. loadLocalFriends then reads Realm back, sorts by
 * ContactPinyinComparator, feeds the adapter and rebuilds letterIndexMap for the LetterListView.
 * searchState is 0 in normal mode and 1 in search mode, where each text change filters the Realm
 * rows instead. EventBus is registered in onCreate and unregistered in onDestroy, passing
 * special-friend and user-cancellation events to the adapter; onStop marks needsRefresh so the
 * next onResume refetches.
 */
package com.alibaba.android.luffy.biz.friends;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.effectcamera.widget.CameraGuideDialog;
import com.alibaba.android.luffy.biz.friends.y.SpecialFriendsUpdateEvent;
import com.alibaba.android.luffy.biz.friends.widget.ContactPinyinComparator;
import com.alibaba.android.luffy.biz.friends.widget.FriendManager;
import com.alibaba.android.luffy.biz.friends.widget.LetterListView;
import com.alibaba.android.luffy.biz.userhome.UserCancellationEvent;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.widget.WrapContentLinearLayoutManager;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendListApi;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendListVO;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PinyinSearchUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * ARouter route path other screens use to open this list; the add-friend button below navigates
 * the same way to another path.
 */
@Route(path = "/rainbow/friends/list")
public class FriendsActivity extends BaseActivity {

    private final String logTag = "FriendsActivity";
    /**
     * Intent extra read in initRecyclerView and handed to the FriendsAdapter constructor.
     */
    public static final String EXTRA_LAUNCH_ACTIVITY_PATH = "extra_launch_activity_path";

    /**
     * Delay before hideOverlayRunnable hides the letter overlay; each touch removes any pending
     * run and re-posts it, so the overlay stays up while the finger keeps moving.
     */
    private static final int HIDE_OVERLAY_DELAY_MS = 1500;

    private TextView overlayAlphaText;
    private ImageView progressView;
    private Animation rotateAnimation;

    private RecyclerView friendsRecyclerView;
    private FriendsAdapter friendsAdapter;
    private LetterListView letterListView;
    private View rootView;
    private LinearLayout emptyView;

    /**
     * 搜索框相关组件
     */
    private FrameLayout titleLayout;
    private EditText searchEditText;
    private TextView searchCancelText;

    /**
     * Created when the activity is constructed, so it posts to the main thread; it is used only to
     * schedule hideOverlayRunnable.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        setWhiteStatusBar();

        // The views must exist before refreshFriends, because its callback touches friendsAdapter,
        // letterListView and progressView; initProgress also starts the spinner before the first
        // load.
        initTitleBar();
        initProgress();
        initSearch();
        initLetterList();
        initRecyclerView();

        refreshFriends();

        // The MAIN thread mode on both handlers lets them change adapter and view state directly.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes no positive-button action; whether the dialog appears depends only on the
        // preference checks inside showSpecialFriendsGuideDialog.
        showSpecialFriendsGuideDialog(this, null);
        // needsRefresh is set in onStop, so coming back from another screen, such as the
        // add-friend route, triggers a network refetch. In search mode the flag is still cleared
        // but no refetch happens.
        if (needsRefresh) {
            needsRefresh = false;
            if (searchState == 0) {
                refreshFriends();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        needsRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateSpecialFriends(SpecialFriendsUpdateEvent eventMsg) {
        // Ignores the event until initRecyclerView has built the adapter. The special-friend icon
        // is added to the letter bar only when the care count is positive; this handler never
        // removes it.
        if (friendsAdapter != null) {
            List<UserInfo> careFriendsList = FriendManager.getInstance().getCareFriendsList(false);
            friendsAdapter.refreshCareFriendsList(careFriendsList);
            if (FriendManager.getInstance().getCareFriendsCount() > 0) {
                letterListView.setExtraResourceItem(new int[]{R.drawable.ico_friend_special_black}, false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserCancellationEvent(UserCancellationEvent eventMsg) {
        if (friendsAdapter != null) {
            friendsAdapter.onUserCancellationEvent(eventMsg);
        }
    }

    /**
     * 搜索
     *
     * @param searchContent 搜索关键字
     */
    private void searchFriends(String searchContent) {
        // Each keystroke starts a new query, so the previous one is unsubscribed first; otherwise
        // a slower, older query could overwrite newer results.
        cancelLoading();
        loadSubscription = Observable.fromCallable(() -> {
            // Runs on the io thread. copyFromRealm detaches the rows, so they are still usable on
            // the main thread after realm.close(). A null Realm emits null, which the subscriber
            // shows as the empty state.
            Realm realm = RealmManager.getInstance().getRealm();
            if (realm == null) {
                return null;
            }
            RealmResults<UserInfo> results = realm.where(UserInfo.class).findAll();
            List<UserInfo> userInfoList = realm.copyFromRealm(results);
            realm.close();
            return userInfoList;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((List<UserInfo> userInfoList) -> {
                    if (userInfoList == null || userInfoList.size() == 0) {
                        showEmptyState(true);
                        return;
                    }
                    List<UserInfo> searchList = new ArrayList<>();
                    for (UserInfo data : userInfoList) {
                        // The whole table is scanned and each row is tested against the
                        // searchContent captured for this call.
                        if (PinyinSearchUtils.isCurrentItemMatchSearch(data, searchContent)) {
                            searchList.add(data);
                        }
                    }
                    if (searchList.size() == 0) {
                        showEmptyState(true);
                    } else {
                        showEmptyState(false);
                        // Matches are sorted the same way as the normal list. The care list is set
                        // to null, so the adapter gets no care-friends list while showing search
                        // results.
                        Collections.sort(searchList, new ContactPinyinComparator());
                        friendsAdapter.refreshList(searchList);
                        friendsAdapter.refreshCareFriendsList(null);
                    }
                });
    }

    /**
     * *****************************************************
     * 【初始化方法】
     */

    /**
     * 初始化好友列表RecyclerView
     */
    private int newFriendCount = 0;
    private int newFaceCount = 0;

    private boolean needsRefresh;

    private void initRecyclerView() {
        // Remind counts are read once, when the screen is built, and passed to the adapter after
        // it is attached.
        newFriendCount = RemindCountManager.getInstance().getFriendRemindCount();
        newFaceCount = RemindCountManager.getInstance().getFaceLightRemindCount();
        rootView = findViewById(R.id.ll_friend_root_view);
        emptyView = (LinearLayout) findViewById(R.id.ll_search_friends_empty);
        friendsRecyclerView = (RecyclerView) findViewById(R.id.recycler_friends);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        friendsRecyclerView.setLayoutManager(layoutManager);
        friendsAdapter = new FriendsAdapter(this, getIntent().getStringExtra(EXTRA_LAUNCH_ACTIVITY_PATH));
        friendsRecyclerView.setAdapter(friendsAdapter);
        friendsAdapter.setNewFriendCount(newFriendCount);
        friendsAdapter.setNewFaceCount(newFaceCount);
        // Hides the soft keyboard as soon as the user starts dragging the list, in either mode.
        friendsRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    SystemUtils.hideKeyboard(FriendsActivity.this, searchEditText);
                }
            }
        });
    }

    /**
     * Holds the 26 letters plus "#". The last entry, "#", is the bucket buildLetterIndex uses for
     * names whose pinyin starts with anything else.
     */
    private List<String> letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");

    private void initLetterList() {
        overlayAlphaText = (TextView) findViewById(R.id.overlay_alpha_text);
        letterListView = (LetterListView) findViewById(R.id.friends_Letter);
        // The callback receives either a letter or "RES:" followed by a drawable id, for extra
        // items added with setExtraResourceItem. The id is parsed back and compared with the
        // special-friend icon.
        letterListView.setOnTouchingLetterChangedListener(s -> {
            if (s.startsWith("RES:")) {
                int resId = Integer.parseInt(s.substring("RES:".length()));
                if (resId == R.drawable.ico_friend_special_black) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) friendsRecyclerView.getLayoutManager();
                    // Jumps to adapter position 1 with zero offset. No overlay text is set in this
                    // branch, but the hide timer is still reset.
                    layoutManager.scrollToPositionWithOffset(1, 0);
                    handler.removeCallbacks(hideOverlayRunnable);
                    handler.postDelayed(hideOverlayRunnable, HIDE_OVERLAY_DELAY_MS);
                }
            } else {
                // letterIndexMap holds the first index of each letter in the sorted friend list,
                // and getPositionByIndex turns that into an adapter position. For example, sorted
                // [Amy(A), Ann(A), Bob(B)] gives A→0 and B→2, so touching "B" scrolls to
                // getPositionByIndex(2). Letters with no friends map to null and are ignored.
                Integer index = letterIndexMap.get(s);
                if (index != null && index >= 0) {
                    // Does not scroll, and leaves the overlay alone, when the adapter reports the
                    // stored index out of bound.
                    if (friendsAdapter.isIndexOutOfBound(index)) {
                        return;
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) friendsRecyclerView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(friendsAdapter.getPositionByIndex(index), 0);
                    overlayAlphaText.setText(s);
                    overlayAlphaText.setVisibility(View.VISIBLE);
                    handler.removeCallbacks(hideOverlayRunnable);
                    handler.postDelayed(hideOverlayRunnable, HIDE_OVERLAY_DELAY_MS);
                }
            }
        });
    }

    private Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            overlayAlphaText.setVisibility(View.GONE);
        }
    };

    /**
     * 初始化加载条
     */
    private void initProgress() {
        // The spinner starts here and is stopped only by hideProgress in loadLocalFriends.
        progressView = (ImageView) findViewById(R.id.iv_friends_progress);
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotation);
        showProgress();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initSearch() {
        searchEditText = (EditText) findViewById(R.id.ed_search_friend);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text sets the highlight and starts a search. Empty text cancels any
                // pending search, then either reloads the local list (normal mode) or hides the
                // list (search mode with a cleared box).
                if (!TextUtils.isEmpty(s.toString())) {
                    friendsAdapter.setHighLightText(s.toString());
                    searchFriends(s.toString());
                } else {
                    cancelLoading();
                    if (searchState == 0) {
                        loadLocalFriends();
                    } else {
                        friendsRecyclerView.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The first touch switches to search mode (0→1). It slides rootView up 48dp over 200 ms,
        // fades in the cancel text, and hides the list, letter bar and spinner until results
        // arrive. Returning false lets the EditText still handle the touch for focus and the
        // keyboard.
        searchEditText.setOnTouchListener((view, motionEvent) -> {
            if (searchState == 0) {
                searchState = 1;
                friendsAdapter.setState(searchState);
                float marginV = 0;
                float newMarginV = marginV - DisplayUtils.dp2px(48);
                AnimationHelper.viewTranslationAnimation(rootView, marginV, newMarginV, 200);
                AnimationHelper.alphaAnimation(searchCancelText, 0f, 1f, 200);
                friendsRecyclerView.setVisibility(View.GONE);
                letterListView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            }
            return false;
        });
        searchCancelText = (TextView) findViewById(R.id.tv_friend_search_cancel);
        searchCancelText.setOnClickListener(view -> {
            // searchState is reset before setText(""), so the afterTextChanged that setText
            // triggers takes the loadLocalFriends branch instead of hiding the list.
            searchState = 0;
            friendsAdapter.setState(searchState);
            searchEditText.setText("");
            friendsAdapter.setHighLightText("");
            friendsAdapter.notifyDataSetChanged();
            // Reverses the entry animation, moving rootView from -48dp back to 0.
            float marginV = -DisplayUtils.dp2px(48);
            float newMarginV = 0;
            AnimationHelper.viewTranslationAnimation(rootView, marginV, newMarginV, 200);
            AnimationHelper.alphaAnimation(searchCancelText, 1f, 0f, 200);
            SystemUtils.hideKeyboard(this, searchEditText);
            loadLocalFriends();
            friendsRecyclerView.setVisibility(View.VISIBLE);
            letterListView.setVisibility(View.VISIBLE);
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        titleLayout = (FrameLayout) findViewById(R.id.fl_friend_title);
        findViewById(R.id.fl_friend_title_back).setOnClickListener(view -> finish());
        TextView titleName = (TextView) findViewById(R.id.tv_friend_title_name);
        titleName.setText(getResources().getString(R.string.select_friend_text));
        ImageView addMessageImage = (ImageView) findViewById(R.id.iv_friend_title_add);
        TextView confirmSend = (TextView) findViewById(R.id.tv_friend_title_confirm);
        addMessageImage.setVisibility(View.VISIBLE);
        confirmSend.setVisibility(View.GONE);
        // This button is made GONE above. When clicked, it calls getSelectList, discards the
        // result and finishes.
        confirmSend.setOnClickListener(view -> {
            friendsAdapter.getSelectList();
            finish();
        });
        addMessageImage.setOnClickListener(view -> {
            AnalyticsTracker.onEvent(getBaseContext(), "friend_addfriend", null);
            ARouter.getInstance().build("/rainbow/friends/add/friend").navigation(FriendsActivity.this);
        });
    }

    /**
     * *****************************************************
     * 【其他方法】
     */

    /**
     * 显示空状态
     *
     * @param isShow 是否显示空状态
     */
    private void showEmptyState(boolean isShow) {
        // The empty view and the list are always toggled opposite to each other.
        if (isShow) {
            emptyView.setVisibility(View.VISIBLE);
            friendsRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            friendsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 means normal list mode and 1 means search mode; onResume, afterTextChanged, the
     * fetchFriends callback and onBackPressed all branch on it.
     */
    private int searchState = 0;

    private void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        progressView.startAnimation(rotateAnimation);
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
        // Both cancel and clearAnimation are called so the rotation stops and is detached from the
        // hidden view.
        rotateAnimation.cancel();
        progressView.clearAnimation();
    }

    /**
     * Only the search query is kept here. The fetchFriends subscription is not stored, so
     * cancelLoading cannot stop a refresh.
     */
    private Subscription loadSubscription;

    /**
     * 刷新好友列表的入口
     */
    private void refreshFriends() {
        // Always asks for cursor 0; no further page is requested anywhere.
        fetchFriends(0L);
    }

    private void fetchFriends(long faceCursor) {
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("cursor", String.valueOf(faceCursor));
            return (FriendListVO) ApiRequestProxy.acquireVO(new FriendListApi(), params, null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // All four checks must pass before Realm is touched. If any fails, the cached
                    // rows stay, and the local list is still reloaded below.
                    if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess() && !TextUtils.isEmpty(vo.getResult())) {
                        List<UserInfo> userMarkVOList = JsonParseUtil.parserJsonArray(UserInfo.class, vo.getResult());
                        if (userMarkVOList != null && userMarkVOList.size() > 0) {
                            // If Realm is null, the callback returns here and skips the local
                            // reload at the end.
                            Realm realm = RealmManager.getInstance().getRealm();
                            if (realm == null) return;
                            // Deleting every row and inserting the parsed list in one transaction
                            // makes the table match the response exactly. An empty or unparseable
                            // result never reaches this point, so the old rows are kept.
                            realm.beginTransaction();
                            RealmResults<UserInfo> results = realm.where(UserInfo.class).findAll();
                            if (results != null) {
                                results.deleteAllFromRealm();
                            }
                            for (UserInfo userInfo : userMarkVOList) {
                                realm.copyToRealmOrUpdate(userInfo);
                            }
                            realm.commitTransaction();
                            realm.close();
                        }
                    }
                    // Skipped in search mode so the refresh does not replace the search results on
                    // screen.
                    if (searchState == 0) {
                        loadLocalFriends();
                    }
                });
    }

    private void cancelLoading() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    /**
     * Runs synchronously on the main thread. It copies all UserInfo rows out of Realm, sorts them,
     * stops the spinner and hides the empty view even when there are no friends; in that case only
     * the letter bar is hidden.
     */
    private void loadLocalFriends() {
        Realm realm = RealmManager.getInstance().getRealm();
        if (realm == null) return;
        RealmResults<UserInfo> results = realm.where(UserInfo.class).findAll();
        realm.beginTransaction();
        List<UserInfo> mFriendList = realm.copyFromRealm(results);
        realm.commitTransaction();
        realm.close();
        LogUtils.e(logTag, "friendList = " + mFriendList);
        Collections.sort(mFriendList, new ContactPinyinComparator());
        hideProgress();
        showEmptyState(false);
        if (mFriendList != null && mFriendList.size() > 0) {
            letterListView.setVisibility(View.VISIBLE);
            buildLetterIndex(mFriendList);
            friendsAdapter.refreshList(mFriendList);
            // A care-friends fetch is requested only when the local list is not empty.
            FriendManager.getInstance().fetchCareFriendsListFromServer();
        } else {
            letterListView.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so one dialog is shared by all instances. The dismiss listener clears it back to
     * null.
     */
    public static CameraGuideDialog specialFriendsGuideDialog = null;

    /**
     * The dialog shows only when the guide flag is still true (it defaults to true) and the remind
     * count is at least 1 (it defaults to 0). For example, a count of 2 with the flag unset shows
     * the dialog and resets the count to 0, so later resumes skip it until the count rises again.
     * Dismissing it sets the flag to false for good. An existing dialog is reused, keeping the
     * activity and runnable it was built with.
     */
    public static void showSpecialFriendsGuideDialog(Activity activity, final Runnable positiveRunnable) {
        boolean showGuide = PreferenceUtils.getInstance().getBoolean("key_show_special_friend_guide", true);
        int remindCount = PreferenceUtils.getInstance().getInt("key_show_special_friend_remind_count", 0);
        if (showGuide && remindCount >= 1) {
            if (specialFriendsGuideDialog == null) {
                specialFriendsGuideDialog = CameraGuideDialog.build(activity, R.drawable.bg_special_friend_guide, R.string.special_friend_guide);
                specialFriendsGuideDialog.setOnDismissListener(dialog -> {
                    PreferenceUtils.getInstance().putBoolean("key_show_special_friend_guide", false);
                    specialFriendsGuideDialog = null;
                });
                specialFriendsGuideDialog.setOnPositiveClickListener(v -> {
                    if (positiveRunnable != null) {
                        positiveRunnable.run();
                    }
                });
            }
            // Stops a second show() when onResume runs again while the dialog is still open.
            if (!specialFriendsGuideDialog.isShowing()) {
                specialFriendsGuideDialog.show();
            }
            // Runs on every qualifying call, even when the dialog was already showing.
            clearSpecialFriendRemind();
        }
    }

    private static void clearSpecialFriendRemind() {
        PreferenceUtils.getInstance().putBoolean("key_show_special_friend_remind_red", false);
        PreferenceUtils.getInstance().putInt("key_show_special_friend_remind_count", 0);
    }

    private Map<String, Integer> letterIndexMap = new HashMap<>();

    /**
     * Walks the sorted list, so because of the null check the first friend of each letter sets
     * that letter's index. Rows with an empty pinyin are stored under the empty-string key, not
     * under "#".
     */
    private void buildLetterIndex(List<UserInfo> mFriendList) {
        letterIndexMap.clear();
        String defaultLetter = letterList.get(letterList.size() - 1);
        int i = 0;
        for (UserInfo userInfo : mFriendList) {
            String letter;
            if (!TextUtils.isEmpty(userInfo.getNamePinyin())) {
                // Takes the first pinyin character in upper case; for example "zhang" gives "Z",
                // while "1abc" gives "1", which is not in letterList and becomes "#".
                letter = userInfo.getNamePinyin().substring(0, 1).toUpperCase();
                if (!letterList.contains(letter)) {
                    letter = defaultLetter;
                }
            } else {
                letter = "";
            }
            if (letterIndexMap.get(letter) == null) {
                letterIndexMap.put(letter, i);
            }
            i++;
        }
    }

    @Override
    public void onBackPressed() {
        // In search mode, back acts like tapping cancel, so it leaves search mode instead of
        // closing the screen.
        if (searchState == 0) {
            super.onBackPressed();
        } else {
            searchCancelText.performClick();
        }
    }
}
