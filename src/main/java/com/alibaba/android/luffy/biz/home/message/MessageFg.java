/*
 * Shows the home message list: a RecyclerView whose adapter holds three fixed head rows (friends,
 * posts, face messages), an optional invite-code row and the conversation list. Conversation data
 * comes from the shared MessageDataManager, which calls back a listener that hops to the UI thread
 * and, for refresh id 0, stops the spinner and hands the filtered conversations to the adapter, or
 * for id 1 adds the invite row. The public update*Remind methods rewrite head rows by fixed index
 * (0 friends, 1 posts, 2 face) from the remind count managers. Scrolling the first row shrinks the
 * title and add button and fades in the divider, and the add button toggles a popup menu attached
 * to the activity. The EventBus registration and the manager listener are set in initViews and
 * removed in onDestroyView.
 */
package com.alibaba.android.luffy.biz.home.message;

import android.content.Context;
import android.os.Build;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.home.message.event.MessageRefreshEvent;
import com.alibaba.android.luffy.biz.home.conversation.MessageDataManager;
import com.alibaba.android.luffy.biz.home.message.model.MessageModel;
import com.alibaba.android.luffy.face.FaceMessageRemindManager;
import com.alibaba.android.luffy.invite.InviteCodeManager;
import com.alibaba.android.luffy.tools.AvatarRefreshEvent;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.InvitationCodeBean;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.MessageBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.aliyun.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener so one onClick handles the add button and both popup menu entries,
 * switching on the view id.
 */
public class MessageFg extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "MessageFg";
    private MessageAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private boolean stopped = false;
    private LinearLayoutManager mLayoutManager;
    /**
     * Shared singleton; this fragment owns its single refresh listener slot between initViews and
     * onDestroyView.
     */
    private MessageDataManager messageManager;

    private ImageView mProgressView;
    private Animation mAnimation;
    private ImageView selectFriendView;
    private ViewGroup friendOptMenu;
    private TextView titleView;
    private View dividerView;
    /**
     * Read from preferences with default true, so the guide shows on first run; the first menu
     * toggle clears it for good.
     */
    private boolean needShowAddFriendGuide;
    private View addFriendGuide;
    private CancelableTask mSubscription;
    private FrameLayout titleLayout;
    /**
     * Title sizes are in pixels; minScaleFactor is the most the add button shrinks, so it never
     * drops below 90% of its size.
     */
    private int minTitleTextSize;
    private float minScaleFactor;
    private int titleTextSize;

    public static final Long MESSAGE_CODE = 1903l;

    @Override
    protected int getLayoutId() {
        return R.layout.fg_home_message;
    }

    /**
     * Order matters: the adapter must exist before loadHeadData sets head rows, the guide flag
     * must be read before initHeaderViews uses it, and dimensions must be loaded before any scroll
     * callback runs.
     */
    @Override
    protected void initViews(View root) {
        LogUtils.e(TAG, "init");

        // Paired with the unregister in onDestroyView, so events are received only while this view
        // exists.
        EventBus.getDefault().register(this);

        needShowAddFriendGuide = PreferenceUtils.getInstance().getBoolean("key_need_show_add_friend_guide", true);
        initRecyclerView(root);
        loadHeadData();
        initHeaderViews(root);
        initProgress(root);

        initDimens();
        titleLayout = root.findViewById(R.id.fl_title);
        // Below API 23 (M) the title is lifted 25dp by a negative top margin; createFriendMenu
        // applies the same shift to the menu toolbar so both stay aligned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
            int margin = DisplayUtils.dp2px(-25.0f);
            layoutParams.topMargin += margin;
            titleLayout.setLayoutParams(layoutParams);
        }

        messageManager = MessageDataManager.getInstance();
        // The listener is set before init so any refresh that init triggers reaches this fragment.
        messageManager.setRefreshMessageDataListener(mRefreshListener);
        messageManager.init();
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        LogUtils.e(TAG, "init");

        checkRecyclerView();
    }

    private void loadHeadData() {
        buildHeadItems();
    }

    /**
     * Called from initViews, where the activity is attached; sizes come back in pixels to match
     * the setTextSize call that uses COMPLEX_UNIT_PX.
     */
    private void initDimens() {
        Context context = getActivity();
        titleTextSize = context.getResources().getDimensionPixelSize(R.dimen.message_fg_title_text_size);
        minTitleTextSize = context.getResources().getDimensionPixelSize(R.dimen.message_fg_title_min_text_size);
        minScaleFactor = 0.1f;
    }

    private void initRecyclerView(View root) {
        mRecyclerView = root.findViewById(R.id.message_recycler);


        mLayoutManager = new ZeroScrollOffsetLinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new MessageAdapter(getActivity());
        // Deletion requested from a row is passed to the shared manager by conversation id.
        mAdapter.setListener((mType, mConversationId) -> deleteConversation(mType, mConversationId));
        mRecyclerView.setAdapter(mAdapter);

        // Every scroll recomputes the title state from the first row's position, so the effect
        // depends only on where the list sits, not on summed deltas.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateTitleAnimation();
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void deleteConversation(int mType, String mConversationId) {
        messageManager.deleteConversationItem(mConversationId);
    }

    /**
     * The spinner runs from view creation until the first refresh with id 0 stops it.
     */
    private void initProgress(View root) {
        mProgressView = root.findViewById(R.id.iv_message_progress);
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotation);
        showProgress();
    }

    private void showProgress() {
        mProgressView.setVisibility(View.VISIBLE);
        mProgressView.startAnimation(mAnimation);
    }

    /**
     * May run more than once (refresh id 0 and onDestroyView); nulling mAnimation makes later
     * calls take the else branch and leave the view alone.
     */
    private void stopProgress() {
        LogUtils.e(TAG, "stopProgress mProgressView = " + mProgressView + " mAnimation = " + mAnimation);
        if (mProgressView != null && mAnimation != null) {
            mProgressView.setVisibility(View.GONE);
            mAnimation.cancel();
            mProgressView.clearAnimation();
            mAnimation = null;
        } else {
            mAnimation = null;
        }
    }


    /**
     * Only acts while position 0 is visible; once it scrolls off, the title keeps the last values
     * set.
     */
    private void updateTitleAnimation() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == 0) {
            View firstItem = layoutManager.getChildAt(0);
            int height = firstItem.getMeasuredHeight();
            float y = firstItem.getY();

            // share of the first item already scrolled out of view
            float offsetScale = 1 - (y + height) / (float) height;

            // With offsetScale 0.25 this is 1 - 0.1 * 0.25 = 0.975; fully scrolled it reaches 0.9.
            float scale = 1 - minScaleFactor * offsetScale;

            selectFriendView.setScaleX(scale);
            selectFriendView.setScaleY(scale);

            // Interpolates linearly in pixels: offsetScale 0 keeps titleTextSize, 1 reaches
            // minTitleTextSize, 0.25 removes a quarter of the gap.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize - (titleTextSize - minTitleTextSize) * offsetScale);

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dividerView.getLayoutParams();
            // Side margins shrink from 15dp to 0 as the row leaves while alpha rises from 0 to 1;
            // at 0.25 the margin is 75% of 15dp, truncated to int.
            int margin = (int) (DisplayUtils.dp2px(15.0f) * (1 - offsetScale));
            params.leftMargin = margin;
            params.rightMargin = margin;
            dividerView.setLayoutParams(params);
            dividerView.setAlpha(offsetScale);
        }
    }


    /**
     * onRefresh may come off the main thread; calls are dropped when the activity is gone or
     * finishing, otherwise posted to the UI thread.
     */
    private MessageDataManager.RefreshListener mRefreshListener = new MessageDataManager.RefreshListener() {
        @Override
        public void onRefresh(int msgId) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(() -> handleRefresh(msgId));
            }
        }

        // Id 0 carries the conversation list and id 1 the invite code list; any other id is
        // ignored.
        private void handleRefresh(int msgId) {
            switch (msgId) {
                case 0:
                    stopProgress();
                    mAdapter.setContentData(messageManager.getFilterConversationList());
                    // Posted after the adapter has the new list, so subscribers see the updated
                    // conversations.
                    EventBus.getDefault().post(new MessageRefreshEvent());
                    break;
                case 1:
                    setInviteCodeData(messageManager.getInviteCodeList());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 添加邀请码数据
     *
     * @param data List<InvitationCodeBean>
     */
    private void setInviteCodeData(List<InvitationCodeBean> data) {
        // Returns early when the invite feature is off or the list is null or empty; otherwise
        // data only decides that the single fixed invite row is added.
        if (!InviteCodeManager.getInstance().isInvitaCodeOpen()) {
            return;
        }
        if (data == null || data.size() <= 0) {
            return;
        }
        List<MessageBean> list = new ArrayList<>();
        // The remind dot defaults to shown when the preference key is absent.
        boolean isShow = PreferenceUtils.getInstance().getBoolean("key_invite_code_remind_is_show", true);
        MessageBean bean = new MessageBean();
        MessageModel model = new MessageModel();
        model.setHeadRes(R.drawable.icon_message_invite);
        model.setItemName(getResources().getString(R.string.message_add_invitation_code_text));
        model.setShowRemind(isShow);
        model.setType(0);
        bean.setType(16);
        bean.setBean(model);
        list.add(bean);
        mAdapter.setInviteData(list);
    }

    /**
     * Row order is fixed and the update*Remind methods index into it: 0 friends, 1 posts, 2 face
     * messages. The friend row shows its dot for any count other than 0, the other two only for
     * counts above 0.
     */
    private void buildHeadItems() {

        List<MessageBean> list = new ArrayList<>();
        MessageBean fBean = new MessageBean();
        MessageModel fModel = new MessageModel();
        fModel.setHeadRes(R.drawable.icon_message_friend);
        fModel.setItemName(getResources().getString(R.string.add_friend));
        int friendCount = RemindCountManager.getInstance().getFriendAndFaceLightRemindCount();
        fModel.setShowRemind(friendCount != 0);//新的朋友
        fModel.setRemindCount(friendCount);
        fModel.setType(1);
        fBean.setType(17);
        fBean.setBean(fModel);
        list.add(fBean);

        MessageBean qBean = new MessageBean();
        MessageModel qModel = new MessageModel();
        qModel.setHeadRes(R.drawable.icon_message_post);
        qModel.setItemName(getResources().getString(R.string.message_post_text));
        int postMsgCount = RemindCountManager.getInstance().getPostMsgRemindCount();
        qModel.setShowRemind(postMsgCount > 0);
        qModel.setRemindCount(postMsgCount);
        qModel.setType(2);
        qBean.setType(17);
        qBean.setBean(qModel);
        list.add(qBean);

        MessageBean xBean = new MessageBean();
        MessageModel xModel = new MessageModel();
        xModel.setHeadRes(R.drawable.ico_message_face_msg);
        xModel.setItemName(getResources().getString(R.string.message_face_msg_text));
        int faceMsgRemindCount = FaceMessageRemindManager.getInstance().getFaceMessageRemindCount();
        xModel.setShowRemind(faceMsgRemindCount > 0);
        xModel.setRemindCount(faceMsgRemindCount);
        xModel.setType(3);
        xBean.setType(17);
        xBean.setBean(xModel);
        list.add(xBean);

        mAdapter.setHeadData(list);
    }

    private void checkRecyclerView() {
        if (mRecyclerView == null) {
            LogUtils.e(TAG, "mRecyclerView = " + mRecyclerView);
            setInviteCodeData(null);
            return;
        }
    }

    /**
     * Each update method is a no-op before the adapter exists or while it has no head rows; it
     * edits the row model in place, then redraws the whole list.
     */
    public void updateFriendRemind() {
        if (mAdapter == null || mAdapter.getHeadList() == null || mAdapter.getHeadList().size() <= 0) {
            return;
        }
        MessageBean bean = mAdapter.getHeadList().get(0);
        MessageModel model = (MessageModel) bean.getBean();
        // The dot is turned on whatever the count, unlike updateAtRemind, which checks for a count
        // above zero.
        model.setShowRemind(true);
        int countAll = RemindCountManager.getInstance().getFriendAndFaceLightRemindCount();
        model.setRemindCount(countAll);
        bean.setBean(model);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the posts row (index 1) with the dot forced on and the current post count.
     */
    public void updateScoreRemind() {
        if (mAdapter == null || mAdapter.getHeadList() == null || mAdapter.getHeadList().size() <= 0) {
            return;
        }
        MessageBean bean = mAdapter.getHeadList().get(1);
        MessageModel model = (MessageModel) bean.getBean();
        model.setShowRemind(true);
        int countAll = RemindCountManager.getInstance().getPostMsgRemindCount();
        model.setRemindCount(countAll);
        bean.setBean(model);
        mAdapter.notifyDataSetChanged();
    }

    public void updateAtRemind() {
        if (mAdapter == null || mAdapter.getHeadList() == null || mAdapter.getHeadList().size() <= 0) {
            return;
        }
        // At, comment and score reminds all refresh the same posts row from the post count. This
        // one also runs on every resume, so it shows the remind only for a count above zero.
        MessageBean bean = mAdapter.getHeadList().get(1);
        MessageModel model = (MessageModel) bean.getBean();
        int countAll = RemindCountManager.getInstance().getPostMsgRemindCount();
        model.setShowRemind(countAll > 0);
        model.setRemindCount(countAll);
        bean.setBean(model);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Same update as updateScoreRemind: posts row, dot forced on, current post count.
     */
    public void updateCommentRemind() {
        if (mAdapter == null || mAdapter.getHeadList() == null || mAdapter.getHeadList().size() <= 0) {
            return;
        }
        MessageBean bean = mAdapter.getHeadList().get(1);
        MessageModel model = (MessageModel) bean.getBean();
        model.setShowRemind(true);
        int countAll = RemindCountManager.getInstance().getPostMsgRemindCount();
        model.setRemindCount(countAll);
        bean.setBean(model);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Face message row is index 2; its count comes from FaceMessageRemindManager rather than
     * RemindCountManager.
     */
    public void updateFaceMsgRemind() {
        if (mAdapter == null || mAdapter.getHeadList() == null || mAdapter.getHeadList().size() <= 0) {
            return;
        }
        MessageBean bean = mAdapter.getHeadList().get(2);
        MessageModel model = (MessageModel) bean.getBean();
        model.setShowRemind(true);
        int countAll = FaceMessageRemindManager.getInstance().getFaceMessageRemindCount();
        model.setRemindCount(countAll);
        bean.setBean(model);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Add button clicks go to onClick; the guide's visibility follows the flag read in initViews.
     */
    private void initHeaderViews(View root) {
        titleView = root.findViewById(R.id.fg_home_message_title);
        dividerView = root.findViewById(R.id.divider);
        selectFriendView = root.findViewById(R.id.iv_select_friend);
        addFriendGuide = root.findViewById(R.id.fhm_add_friend_guide);
        selectFriendView.setOnClickListener(this);
        root.findViewById(R.id.test).setOnClickListener(view -> openProfileInfo(view));
        if (needShowAddFriendGuide) {
            addFriendGuide.setVisibility(View.VISIBLE);
        } else {
            addFriendGuide.setVisibility(View.GONE);
        }
    }

    private void openProfileInfo(View view) {
        ActivityLauncher.startActivity(getActivity(), R.string.pathProfileInfoActivity);
    }

    /**
     * 切换线上预发环境
     */
    private void toggleApiMode() {
        // The preference is read on the io scheduler and the result applied on the main thread.
        Single.fromCallable(() -> getToggledApiMode())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiMode -> applyApiMode(apiMode));
    }

    /**
     * Flips the stored mode: 0, or an absent key (default 0), gives 1; any other value gives 0.
     */
    private static Integer getToggledApiMode() throws Exception {
        int apiMode = PreferenceUtils.getInstance().getInt("api_mode", 0);
        if (0 == apiMode) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The new mode is saved before the toast naming it, then after a 1000 ms timer the process
     * exits.
     */
    private void applyApiMode(Integer apiMode) {
        PreferenceUtils.getInstance().putInt("api_mode", apiMode);
        ToastUtil.showToast(getContext(), "已更改为" + (apiMode == 0 ? "线上环境" : "预发环境") + "请重启");
        Observable.timer(1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(MessageFg::restartApp);
    }

    /**
     * The timer's tick value is ignored; System.exit(0) ends the whole process, not just this
     * screen.
     */
    private static void restartApp(Long aLong) {
        System.exit(0);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.e(TAG, "onStop");
        stopped = true;
    }

    /**
     * Every start posts MessageRefreshEvent and reports the page to analytics under
     * Page_LANMessage.
     */
    @Override
    public void onStart() {
        super.onStart();

        EventBus.getDefault().post(new MessageRefreshEvent());
        AnalyticsTracker.onFragmentResume(getActivity(), "Page_LANMessage");
    }

    /**
     * Clearing the manager's listener stops later refreshes from touching this fragment's
     * destroyed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);

        stopProgress();
        if (mSubscription != null) {
            mSubscription.cancel();
        }
        messageManager.setRefreshMessageDataListener(null);
    }

    /**
     * If recent conversations are not yet loaded, the message manager is asked to query them; the
     * posts row is then refreshed, since counts may have changed while the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!RBMsgManager.getInstance().isRecentConversationInited()) {
            LogUtils.e(TAG, "recent conversation inited == false");
            RBMsgManager.getInstance().queryRecentMsg();
        }

        if (mAdapter != null) {
            updateAtRemind();
        }
    }


    /**
     * Looks from the first fully visible position for the next unread row; a negative result means
     * none, and nothing scrolls.
     */
    public void scrollToUnreadItem() {


        int unreadItem = mAdapter.getUnreadItemAfter(mLayoutManager.findFirstCompletelyVisibleItemPosition());
        if (unreadItem >= 0) {
            smoothScrollTo(unreadItem);
        }
    }

    private void smoothScrollTo(int unreadItem) {
        mRecyclerView.smoothScrollToPosition(unreadItem);
    }

    /**
     * Only smooth scrolling is changed: it uses SmoothScroller, so a target lands at the top of
     * the list.
     */
    public class ZeroScrollOffsetLinearLayoutManager extends LinearLayoutManager {

        public ZeroScrollOffsetLinearLayoutManager(Context context) {
            super(context);
        }

        public ZeroScrollOffsetLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public ZeroScrollOffsetLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            com.alibaba.android.luffy.biz.home.message.MessageFg.SmoothScroller scroller = new com.alibaba.android.luffy.biz.home.message.MessageFg.SmoothScroller(recyclerView.getContext());
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    /**
     * Used only by ZeroScrollOffsetLinearLayoutManager for smoothScrollToPosition.
     */
    public class SmoothScroller extends LinearSmoothScroller {

        public SmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            return super.calculateSpeedPerPixel(displayMetrics) * 2;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Ignores snapPreference and always aligns the view's start with the box start; a view
            // at 300 with box start 0 gives -300, moving it up 300 pixels.
            return boxStart - viewStart;
        }
    }

    /**
     * Both menu entries close the menu before launching their screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_select_friend:
                toggleMenu();
                break;
            case R.id.fom_add_friend:
                toggleMenu();
                openAddFriend();
                break;
            case R.id.fom_create_chat_group:
                toggleMenu();
                openGroupChat();
                break;
            default:
                break;
        }
    }

    private void openGroupChat() {
        RBActivityLauncherUtils.enterTribeMemberOperationActivity(this
                , 5
                , false
                , null
                , 0);
    }

    /**
     * Set at the start of setMenuVisible, so while opening it stays false until the button
     * rotation ends and openMenu runs.
     */
    private boolean menuVisible;

    /**
     * Closing fades the menu, then rotates the button back; opening rotates the button 45 degrees,
     * then fades the menu in, each step 150 ms.
     */
    private void toggleMenu() {
        if (menuVisible) {
            setMenuVisible(false, () -> collapseAddButton());
        } else {
            selectFriendView.animate()
                    .setDuration(150)
                    .rotation(45)
                    .withEndAction(() -> openMenu())
                    .start();
        }

        // The first toggle hides the guide and saves the flag, so it never shows again.
        if (needShowAddFriendGuide) {
            PreferenceUtils.getInstance().putBoolean("key_need_show_add_friend_guide", false);
            addFriendGuide.setVisibility(View.GONE);
            needShowAddFriendGuide = false;
        }
    }

    private void collapseAddButton() {
        selectFriendView.animate()
                .setDuration(150)
                .rotation(0)
                .start();
    }

    private void openMenu() {
        setMenuVisible(true, null);
    }

    /**
     * Creates the menu on first use. When showing, alpha is set to 0 before VISIBLE so the menu
     * fades in without a flash; when hiding, it becomes GONE only after the fade, then the
     * callback runs.
     */
    private void setMenuVisible(boolean b, Runnable callback) {
        if (friendOptMenu == null) {
            createFriendMenu();
        }
        menuVisible = b;
        if (b) {
            friendOptMenu.setAlpha(0);
            friendOptMenu.setVisibility(View.VISIBLE);
            friendOptMenu.animate()
                    .setDuration(150)
                    .alpha(1)
                    .withEndAction(() -> runCallback(callback))
                    .start();
        } else {
            friendOptMenu.animate()
                    .setDuration(150)
                    .alpha(0)
                    .withEndAction(() -> hideMenu(callback))
                    .start();
        }
    }

    /**
     * Static and null-safe, since openMenu passes no callback.
     */
    private static void runCallback(Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    private void hideMenu(Runnable callback) {
        friendOptMenu.setVisibility(View.GONE);

        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Inflated without a parent; it joins the screen only when the host is MainActivity, through
     * addWidget.
     */
    private void createFriendMenu() {
        friendOptMenu = (ViewGroup) View.inflate(getContext(), R.layout.friend_opt_menu, null);

        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).addWidget(friendOptMenu);
        }

        View toolbar = friendOptMenu.findViewById(R.id.fom_menu_container);
        // Applies the same -25dp top shift below API 23 as the title in initViews.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            int translation = DisplayUtils.dp2px(-25.0f);
            params.topMargin += translation;
        }

        // Tapping the menu's backdrop toggles, which closes the open menu.
        friendOptMenu.setOnClickListener(view -> onMaskClick(view));
        friendOptMenu.findViewById(R.id.fom_add_friend).setOnClickListener(this);
        friendOptMenu.findViewById(R.id.fom_create_chat_group).setOnClickListener(this);
    }

    private void onMaskClick(View view) {
        toggleMenu();
    }

    private void openAddFriend() {
        AnalyticsTracker.onEvent(getActivity(), "friend_addfriend", null);
        ActivityLauncher.startActivity(getActivity(), R.string.pathAddFriendActivity);
    }

    /**
     * An avatar change redraws every row on the main thread; it is skipped before the adapter
     * exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarRefreshEvent(AvatarRefreshEvent event) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
