/*
 * Shows a tribe chat that may be limited to a time window. loadTribeInfo reads the tribe and its
 * window from TribeAlarmScheduler. initConversation then either shows the end page at once or
 * starts a once-a-second countdown on handler. onConversationLoaded keeps only the messages timed
 * inside the window. onResume and onPause add up the time spent on screen in preferences, and
 * reportChattingTime sends it once it reaches thirty seconds. The window bounds are static and
 * shared by every instance, and onResume restores them from per-instance copies.
 */
package com.alibaba.android.luffy.biz.chat.tribe.chatting;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.chat.tribe.TribeAlarmScheduler;
import com.alibaba.android.luffy.biz.chat.tribe.TribeMemberManager;
import com.alibaba.android.luffy.base.TopBarActivity.MenuItem2;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.rainbow_data_remote.api.tribe.UserInTribeTimeApi;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeInfoBean;
import com.alibaba.android.rainbow_data_remote.model.tribe.UserInTribeTimeVO;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 限时部落群聊天页：只在开始与结束时间之间可聊天，结束前倒计时，结束后显示结束页
 */
@Route(path = "/rainbow/chat/tribe/aoichatting")
public class AoiTribeChattingActivity extends TribeChattingActivity {

    private static final String LOG_TAG = "AoiTribeChattingActivity";
    /**
     * Serves both as the countdown tick delay and as the divisor that turns milliseconds into
     * seconds.
     */
    private static final long ONE_SECOND_MS = 1000L;
    private static final boolean IS_DEBUG = false;
    private static final int HINT_TEXT_SIZE = 12;
    private static final long SELROVEL_TRIBE_ID = 2312339497L;
    /**
     * Used twice: the countdown animation appears once this many seconds or fewer remain, and
     * onPause reports time only when the stored total reaches this many seconds.
     */
    private static final float COUNTDOWN_THRESHOLD_SECONDS = 30.0F;
    //开始时间，结束时间
    private static long startTime = 0l;
    private static long endTime = 0l;
    /**
     * Per-instance copies of the window, which stay zero when the tribe has no limit; onResume
     * writes them back into the static bounds in case another instance has changed them.
     */
    private long chatStartTime = 0l;
    private long chatEndTime = 0l;
    /**
     * Computed once, when the class loads, and used for both width and height.
     */
    private static final int COUNTDOWN_VIEW_SIZE_PX = DisplayUtils.dp2px(160.0F);
    private boolean hasTimeLimit;
    private String timeFormat;
    private String aoiId;
    private String aoiName;
    private String aoiCity;
    private String topic;
    /**
     * Whole seconds left until endTime; countdownTask lowers it by one on each tick.
     */
    private long remainingSeconds;
    /**
     * Returned by getInputHint; it stays null until updateCountdown first builds it.
     */
    private CharSequence hintText;
    /**
     * Makes the countdown animation start at most once per window; showChattingEnd resets it.
     */
    private boolean countdownShown;
    private LottieAnimationView countdownView;
    private ImageView avatarImage;
    private View emptyView;
    /**
     * elapsedRealtime stamps used by onPause to measure time on screen; zero means unset.
     */
    private long resumeTime = 0;
    private long pauseTime = 0;
    private TribeInfoBean tribeInfo;

    /**
     * Each tick lowers remainingSeconds. At zero it stamps pauseTime, so onPause counts only up to
     * the end, and shows the end page without posting again, which stops the chain.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            if (remainingSeconds <= 0) {
                pauseTime = SystemClock.elapsedRealtime();
                showChattingEnd();
            } else {
                if (!countdownShown && remainingSeconds <= COUNTDOWN_THRESHOLD_SECONDS) {
                    countdownShown = true;
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setAnimation("chatting_countdown.json");
                    countdownView.playAnimation();
                    // Starts the animation part way in, e.g. 19 seconds left gives (30 - 19) / 30
                    // ≈ 0.37, so it stays in step with the real time left.
                    countdownView.setProgress((COUNTDOWN_THRESHOLD_SECONDS - remainingSeconds) / COUNTDOWN_THRESHOLD_SECONDS);
                }
                updateCountdown();
            }
        }
    };

    /**
     * Both bounds are inclusive. The fields are static, so every instance sees the window most
     * recently loaded by loadTribeInfo or restored by onResume.
     */
    public static boolean inChattingTime(long time) {
        return time >= startTime && time <= endTime;
    }


    /**
     * Checks the current wall-clock time against the static window.
     */
    public static boolean inChattingTime() {
        return inChattingTime(System.currentTimeMillis());
    }

    /**
     * Rebuilds the hint unless inputMode is 1, then schedules the next tick. removeCallbacks comes
     * first so that calls from both initConversation and onCreate do not stack two chains, which
     * would count down twice per second.
     */
    private void updateCountdown() {
        if (inputMode != 1) {
            String hint = TimeUtils.getFormattedDurationTime(remainingSeconds, null, null);
            String hint2 = getString(R.string.midnight_chat_end);
            SpannableString spannableString = new SpannableString(hint + hint2);
            AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(HINT_TEXT_SIZE, true);
            // Covers the whole text; the true argument makes the size 12 dip rather than pixels.
            spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            hintText = new SpannedString(spannableString);
            inputEditText.setHint(hintText);
        }
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, ONE_SECOND_MS);

    }


    /**
     * Swaps the chat for the end page: it clears input, hides the countdown, the list, the
     * keyboard and the menu, and inflates the end layout into the chatting root.
     */
    private void showChattingEnd() {
        setTopBarBottomDividerVisible(true);
        //清空聊天输入框
        inputEditText.getText().clear();
        //隐藏半个小时的定时显示
        countdownView.setVisibility(View.GONE);
        countdownShown = false;
        //隐藏列表内容
        hideMessageList();
        //显示结束页面View
        LayoutInflater inflaters = LayoutInflater.from(this);
        View result = inflaters.inflate(R.layout.chatting_end_layout, getChattingRootView(), true);
        AoiTribeChattingEndView endChatting = result.findViewById(R.id.end_chatting_group);
        // The format string takes the start and end times, both formatted with timeFormat.
        String hintTxt = String.format(getString(R.string.midnight_chat_end_view_hint), formatStartTime() ,formatEndTime());
        //设置显示内容
        endChatting.setTribeInfo(tribeId, tribeName, topic, hintTxt,null);
        //隐藏输入法
        hideSoftInput();
        //隐藏菜单栏
        hideMenuBar();
        setTitle(tribeName);
        // Cleared after being handed to the end view, so a later initTopBar titles the screen with
        // tribeName.
        topic = null;
    }

    /**
     * timeFormat is set in loadTribeInfo, so this needs that call first; with no window,
     * chatStartTime is zero and the epoch is formatted.
     */
    private String formatStartTime() {
        return new SimpleDateFormat(timeFormat).format(new Date(chatStartTime));
    }

    private String formatEndTime() {
        return new SimpleDateFormat(timeFormat).format(new Date(chatEndTime));
    }

    /**
     * Centred over the root content and hidden; it is created before loadTribeInfo so that
     * showChattingEnd and countdownTask always find it.
     */
    private void addCountdownView() {
        countdownView = new LottieAnimationView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(COUNTDOWN_VIEW_SIZE_PX, COUNTDOWN_VIEW_SIZE_PX);
        layoutParams.gravity = Gravity.CENTER;
        countdownView.setLayoutParams(layoutParams);
        countdownView.setVisibility(View.GONE);
        getRootContent().addView(countdownView);
    }

    private void loadTribeInfo() {
        timeFormat = getString(R.string.chat_simple_format);
        String conversationId = getConversationID();

        // A null result means the tribe has no time window. The AOI then comes from the current
        // map location instead of the tribe. The info handed in by enterAoiTribeChattingActivity
        // is kept first.
        TribeAlarmScheduler.getInstance().addTribeInfo((TribeInfoBean) getIntent().getSerializableExtra("openim_target_tribe_info"));
        tribeInfo = TribeAlarmScheduler.getInstance().getTribeInfo(conversationId);
        if (tribeInfo != null) {
            hasTimeLimit = true;
            tribeName = tribeInfo.getTribeName();
            topic = tribeInfo.getTopic();
            setTitle(TextUtils.isEmpty(topic) ? tribeName : topic);
            long currentTime = System.currentTimeMillis();
            // The scheduler fills index 0 with the start time and index 1 with the end time.
            long[] aa = new long[2];
            TribeAlarmScheduler.getInstance().getTribeStartEndTime(aa, conversationId);
            startTime = aa[0];
            endTime = aa[1];
            chatStartTime = startTime;
            chatEndTime = endTime;
            // Truncating division, e.g. an end 90,500 ms away gives 90. The value is negative once
            // the window is past, and initConversation then shows the end page.
            remainingSeconds = (endTime - currentTime) / ONE_SECOND_MS;
            aoiId = tribeInfo.getAoiId();
            aoiName = tribeInfo.getAoiName();
            aoiCity = tribeInfo.getCity();
        } else {
            hasTimeLimit = false;
            aoiId = AMapManager.getInstance().getAoiID();
            aoiName = AMapManager.getInstance().getAoiName();
            aoiCity = AMapManager.getInstance().getAoiCity();
        }
    }

    /**
     * Sends the seconds on the io thread. Only a reply that succeeds at both levels resets the
     * stored total to zero, so a failed report leaves the time to be added to on the next pause.
     */
    private void reportChattingTime(String tribeId, long tribeTime) {
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("tribeId", tribeId);
            params.put("inTime", String.valueOf(tribeTime));
            UserInTribeTimeVO userInTribeTimeVO = ApiRequestProxy.acquireVO(new UserInTribeTimeApi(), params, null);
            return userInTribeTimeVO;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(userInTribeTimeVO -> {
                    if (userInTribeTimeVO != null) {
                        if (userInTribeTimeVO.isMtopSuccess() && userInTribeTimeVO.isBizSuccess()) {
                            LogUtils.e(LOG_TAG, " tribeTime = " + tribeTime);
                            String key = getConversationID() + "_key_tribe_in_chatting_time";
                            PreferenceUtils.getInstance().putLong(key, 0);
                        }
                    }
                });
    }

    @Override
    protected CharSequence getInputHint() {
        return hintText;
    }


    @Override
    protected void onConversationLoaded(String conversationID, List<RBMessage> messageList) {
        // With a time limit, only messages whose time falls inside the inclusive window reach the
        // base class.
        LogUtils.w(LOG_TAG, "onConversationLoaded, has time limits ? " + hasTimeLimit + ", end time = " + endTime + ", start time = " + startTime);
        if (hasTimeLimit) {
            List<RBMessage> finalMessageList = new ArrayList<>();
            for (RBMessage rbMessage : messageList) {
                if (inChattingTime(rbMessage.getTime())) {
                    finalMessageList.add(rbMessage);
                }
            }
            super.onConversationLoaded(conversationID, finalMessageList);
        } else {
            super.onConversationLoaded(conversationID, messageList);
        }
    }

    @Override
    protected void initConversation() {
        // The countdown view must exist before loadTribeInfo, and the window must be loaded before
        // it is checked.
        addCountdownView();
        loadTribeInfo();
        if (hasTimeLimit) {
            // Outside the window, super.initConversation is skipped, so no conversation is loaded
            // behind the end page.
            if (!inChattingTime()) {
                showChattingEnd();
                hideLoading();
                return;
            } else {
                updateCountdown();//设置限制
            }
        }
        super.initConversation();
    }

    @Override
    public boolean isMessageSupported(RBMessage message) {
        return super.isMessageSupported(message);
    }


    /**
     * Shows the in-AOI badge for users that TribeMemberManager places in this screen's aoiId; the
     * account is read as a numeric user id.
     */
    @Override
    public Drawable getUserAvatarWidget(String account) {
        if (TextUtils.isEmpty(account)) {
            return super.getUserAvatarWidget(account);
        }
        long uid = Long.valueOf(account);
        boolean isIn = TribeMemberManager.getInstance().isUserInAoi(uid, aoiId);
        if (isIn) {
            return ContextCompat.getDrawable(this, R.drawable.icon_in_aoi);
        } else {
            return super.getUserAvatarWidget(account);
        }
    }

    @Override
    public String getUserNameWidget(String account) {
        // Without tribe info or an account, the base class decides.
        if (tribeInfo == null || TextUtils.isEmpty(account)) {
            return super.getUserNameWidget(account);
        }
        long uid = Long.valueOf(account);

        // The guest list is checked first, so a user in both lists gets the guest picture.
        List<Long> l =  tribeInfo.getTribeGuestList();
        if (l != null) {
            if(l.contains(uid)){
                return tribeInfo.getTribeGuestPic();
            }
        }

        l = tribeInfo.getTribeHostList();
        if(l != null ){
            if(l.contains(uid)){
                return tribeInfo.getTribeHostPic();
            }
        }

        return super.getUserNameWidget(account);
    }

    @Override
    protected void initTopBar() {
        super.initTopBar();
        setLightStatusBar(false);

        // The top background depends on whether tribeId equals SELROVEL_TRIBE_ID.
        setTopBarBackground(ContextCompat.getDrawable(this, tribeId == SELROVEL_TRIBE_ID ? R.drawable.selrovel_chatting_top_bg : R.drawable.night_chatting_top_bg));
        setTopBarItemColor(Color.WHITE);
        setTitle(TextUtils.isEmpty(topic) ? tribeName : topic);
        setTopBarBottomDividerVisible(false);
    }

    @Override
    protected boolean shouldFetchAllMembers() {
        return true;
    }

    @Override
    public List<MenuItem2> onCreateMenus() {
        // The settings item comes first and the AOI feed item second, matching the indexes handled
        // in onMenuItemClicked.
        List<MenuItem2> arr = new ArrayList<>();
        MenuItem2 manageItem = new MenuItem2(0, 1, R.drawable.icon_tribe_setting, 0xFF000000);
        arr.add(manageItem);
        manageItem = new MenuItem2(1, 1, R.drawable.icon_aoi_feed, 0xFF000000);
        arr.add(manageItem);
        return arr;
    }

    @Override
    public void onMenuItemClicked(int index) {
        // Index 0 opens member management; any other index opens the AOI feed.
        if (index == 0) {
            RBActivityLauncherUtils.enterTribeUserManageActivity(this, shouldFetchAllMembers(), tribeId, tribeName);
        } else {
            RBActivityLauncherUtils.enterAoiFeed(this, aoiId, aoiName, aoiCity, false, false);
        }
    }

    @Override
    protected int getInitialLoadCount() {
        // Loads all unread tribe messages when there are at least 10, e.g. 12 gives 12; fewer than
        // 10, e.g. 9, gives 0.
        int count = unreadCountManager.getTribeUnreadCount(getTargetId());
        if (count >= 10) {
            return count;
        }
        return 0;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.chat_menu_aoi_feed) {
            RBActivityLauncherUtils.enterAoiFeed(this, aoiId, aoiName, aoiCity, false, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A repeat of initConversation's start is harmless because updateCountdown removes any
        // pending tick first.
        if (hasTimeLimit && inChattingTime()) {
            updateCountdown();
        }
        //设置键盘快捷操作
        inputEditText.setOnKeyListener(this);
        //设置输入框选中状态
        inputEditText.setOnSelectionChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending tick so countdownTask does not run after the activity is destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Measures this visit: inside the window, from resumeTime to now; after it, up to the
        // pauseTime stamped when the countdown ended. A result of zero or less stores nothing.
        super.onPause();
        long tribeTime;
        if (inChattingTime() == false) {
            tribeTime = pauseTime - resumeTime;
        } else {
            tribeTime = SystemClock.elapsedRealtime() - resumeTime;
        }

        if (tribeTime <= 0) {
            return;
        }
        String key = getConversationID() + "_key_tribe_in_chatting_time";
        // Adds the stored total from earlier visits to this conversation.
        tribeTime += PreferenceUtils.getInstance().getLong(key, 0);
        resumeTime = 0;
        pauseTime = 0;
        PreferenceUtils.getInstance().putLong(key, tribeTime);
        // e.g. a total of 45,600 ms rounds to 46 seconds, which is at least 30, so 45 whole
        // seconds are reported.
        int second = Math.round(tribeTime * 1.0f / ONE_SECOND_MS);
        if (Float.compare(second, COUNTDOWN_THRESHOLD_SECONDS) >= 0) {
            reportChattingTime(getConversationID(), tribeTime / ONE_SECOND_MS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts this instance's window back into the shared static bounds before inChattingTime
        // reads them.
        if (hasTimeLimit) {
            startTime = chatStartTime;
            endTime = chatEndTime;
        }
        // Outside the window the stored total and pauseTime are cleared and resumeTime is not set.
        if (inChattingTime() == false) {
            String key = getConversationID() + "_key_tribe_in_chatting_time";
            PreferenceUtils.getInstance().putLong(key, 0);
            pauseTime = 0;
            return;
        }
        resumeTime = SystemClock.elapsedRealtime();
    }
}
