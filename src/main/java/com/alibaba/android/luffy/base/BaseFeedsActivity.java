/*
 * Turns finished flux actions into app-wide EventBus events, then turns those events back into
 * calls on the subclass's PostActionListener. onActionDone first offers each action to
 * interceptAction, then picks a handler by action name. Most handlers drop failed results, and
 * successful ones post an event such as PostIdEvent or FollowState. Every registered subscriber
 * receives a posted event, so a delete or follow done in one open feed screen reaches the
 * @Subscribe methods of every registered instance, and each forwards it to its own
 * getFeedCallback() result. Stores are built lazily in getStores, and the activity joins EventBus
 * in onCreate and leaves it in onDestroy.
 */
package com.alibaba.android.luffy.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.PostVisibilityEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.UnregDetectGuideEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.UserIdEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.PostLocationEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.HideScoreGuideEvent;
import com.alibaba.android.luffy.biz.home.feed.HomeFeedFragment;
import com.alibaba.android.luffy.biz.home.feed.event.CancelPostScoreEvent;
import com.alibaba.android.luffy.biz.home.feed.event.FriendCareState;
import com.alibaba.android.luffy.biz.home.feed.event.FollowState;
import com.alibaba.android.luffy.biz.home.feed.event.MoodPostInfo;
import com.alibaba.android.luffy.biz.home.feed.event.FeedPostEntry;
import com.alibaba.android.luffy.biz.home.feed.event.AvatarInfo;
import com.alibaba.android.luffy.biz.home.feed.event.NickUpdateEvent;
import com.alibaba.android.luffy.biz.userhome.AoiSubscribeEvent;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.EventBusUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.luffy.v2.action2.AoiSubscribeActionHandler;
import com.alibaba.android.luffy.v2.action2.PoiMarkActionHandler;
import com.alibaba.android.luffy.v2.action2.PostActionHandler;
import com.alibaba.android.luffy.v2.action2.UserActionHandler;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.action.GenericAction;
import com.alibaba.rainbow.commonui.action.MapAction;
import com.alibaba.rainbow.commonui.action.core.BaseAction;
import com.alibaba.rainbow.commonui.store.Store;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFeedsActivity extends BasePostDetailActivity {
    private final String logTag = "BaseFeedsActivity";
    /**
     * Cached store list. It is null until the first getStores call fills it, and after that the
     * same list is returned.
     */
    protected List<Store> stores;

    /**
     * Static, so one list is shared by all subclasses. Each instance adds itself in onCreate and
     * removes itself in onDestroy.
     */
    private static List<BaseFeedsActivity> activeActivities = new ArrayList<>();

    /**
     * Receives every forwarded event and failure. It may return null, in which case the handlers
     * and subscribers skip the call.
     */
    protected abstract PostActionListener getFeedCallback();

    /**
     * Extra stores appended after the four built-in handlers; null adds none. It is called at most
     * once per instance because getStores caches its list.
     */
    protected abstract List<Store> provideStores();

    /**
     * Returning true stops onActionDone before any built-in handling, including the null check on
     * the action, so an implementation can be passed a null action.
     */
    protected abstract boolean interceptAction(BaseAction action, Object data, Store store);

    /**
     * Success is broadcast as a CancelPostScoreEvent, which comes back through
     * onCancelPostScoreEvent. Failure is reported only to this activity's own callback, not to
     * other screens. Non-Boolean data, or an action that GenericAction.classCasting cannot cast to
     * a Long action, returns early.
     */
    protected void handleCancelScoreAction(BaseAction action, Object data) {
        if (!(data instanceof Boolean)) {
            return;
        }
        boolean isSuccess = (boolean) data;
        GenericAction<Long> castAction = GenericAction.classCasting(Long.class, action);
        if (castAction == null) {
            return;
        }
        if (isSuccess) {
            EventBus.getDefault().post(new CancelPostScoreEvent(castAction.getData()));
        } else {
            PostActionListener callback = getFeedCallback();
            if (callback != null) {
                callback.onDeleteScoreFailed(castAction.getData());
            }
        }
    }

    /**
     * Only successful deletes go further, and the toast is shown before the event is posted.
     */
    protected void handleDeleteAction(BaseAction action, Object data) {
        if (!(data instanceof Boolean)) {
            return;
        }
        if (!((Boolean) data)) {
            return;
        }
        GenericAction<Long> castAction = GenericAction.classCasting(Long.class, action);
        if (castAction == null) {
            return;
        }
        ToastUtils.show(RBApplication.getInstance(), "已删除", Toast.LENGTH_SHORT);

        // handlePostShieldAction posts the same PostIdEvent, so a shielded post and a deleted post
        // both end in onPostDelete.
        EventBus.getDefault().post(new PostIdEvent(castAction.getData()));

    }

    /**
     * A successful ignore posts the user id, which onIgnoreUserPostEvent hands to
     * onIgnoreUserPost.
     */
    protected void handleIgnoreUserAction(BaseAction action, Object data) {
        if (!(data instanceof Boolean)) {
            return;
        }
        if (!((Boolean) data)) {
            return;
        }
        GenericAction<Long> castAction = GenericAction.classCasting(Long.class, action);
        if (castAction == null) {
            return;
        }
        EventBus.getDefault().post(new UserIdEvent(castAction.getData()));
    }

    protected void handlePostVisibleAction(BaseAction action, Object data) {
        if (!(data instanceof Boolean)) {
            return;
        }
        // Failure shows a toast here, while non-Boolean data returns silently above.
        if (!((Boolean) data)) {
            ToastUtils.show(RBApplication.getInstance(), R.string.change_post_visible_failed, Toast.LENGTH_SHORT);
            return;
        }
        MapAction castAction = MapAction.classCasting(action);
        if (castAction == null) {
            return;
        }
        // The success toast is shown before postId is parsed. A non-numeric postId still shows the
        // toast, but the exception skips the PostVisibilityEvent. The visible value is passed on
        // as the raw map string.
        try {
            ToastUtils.show(RBApplication.getInstance(),
                    getString(R.string.change_post_visible_succeed) + castAction.getValue("alert_msg"),
                    Toast.LENGTH_SHORT);

            EventBus.getDefault().post(new PostVisibilityEvent(Long.parseLong(castAction.getValue("postId")),
                    castAction.getValue("visible")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook for the "action_user_inform" result. Subclasses override it to react, and only
     * the data is passed, not the action.
     */
    protected void handleUserInformAction(Object data) {
    }

    /**
     * Unlike the other handlers, both outcomes are acted on. Success broadcasts a MoodPostInfo,
     * and failure calls onScoreFailed on this activity's callback only.
     */
    protected void handlePostScoreAction(BaseAction action, Object data) {
        if (!(data instanceof Boolean)) {
            return;
        }
        MapAction mapAction = MapAction.classCasting(action);
        if (mapAction == null) {
            return;
        }
        boolean isSuccess = (boolean) data;
        // Starts at 0, so a missing or non-numeric postId (caught below) falls through to the
        // postId <= 0 exit. For example, "abc" leaves 0 and the method returns, and "-5" returns
        // the same way.
        long postId = 0;
        try {
            postId = Long.parseLong(mapAction.getValue("postId"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (postId <= 0) {
            return;
        }

        // 后台标记打分成功，否则
        if (isSuccess) {
            EventBus.getDefault().post(new MoodPostInfo(postId, mapAction.getValue("mood")));
        } else {
            PostActionListener callback = getFeedCallback();
            if (callback != null) {
                callback.onScoreFailed(postId);
            }
        }
    }

    /**
     * Same flow as handleDeleteAction, without the toast.
     */
    protected void handlePostShieldAction(BaseAction action, Object data) {
        if (!(data instanceof Boolean)) {
            return;
        }
        if (!((Boolean) data)) {
            return;
        }
        GenericAction<Long> castAction = GenericAction.classCasting(Long.class, action);
        if (castAction == null) {
            return;
        }
        EventBus.getDefault().post(new PostIdEvent(castAction.getData()));
    }

    /**
     * Only successful subscriptions are broadcast.
     */
    protected void handleAoiSubscribeAction(BaseAction action, Object data) {
        if (!(data instanceof Boolean)) {
            return;
        }
        if (!((Boolean) data)) {
            return;
        }
        MapAction castAction = MapAction.classCasting(action);
        if (castAction == null) {
            return;
        }

        // The false argument is the cancel flag, so onAoiSubscribeEvent passes !false, that is
        // true (subscribed), to onAoiSubscribe.
        EventBus.getDefault().post(new AoiSubscribeEvent(false, castAction.getValue("aoiId")));
    }

    /**
     * Failure toasts with this activity as context. Success posts FollowState(true) and then
     * offers the push guide dialog.
     */
    protected void handleFollowAction(BaseAction action, Object data) {
        if (!(data instanceof Boolean)) {
            return;
        }
        if (!((Boolean) data)) {
            ToastUtils.show(this, R.string.follow_failed, Toast.LENGTH_SHORT);
            return;
        }
        GenericAction<Long> castAction = GenericAction.classCasting(Long.class, action);
        if (castAction == null) {
            return;
        }
        EventBus.getDefault().post(new FollowState(castAction.getData(), true));
        // The dialog goes to the current top activity, which may be a different screen. With no
        // top activity the dialog is skipped, but the event has already been posted.
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity == null) {
            return;
        }
        HomeFeedFragment.showPushGuideDialog(activity, null, R.string.push_guide_follow_title,
                R.string.push_guide_follow_message);
    }

    /**
     * Mirror of handleFollowAction that posts false and shows no toast or dialog.
     */
    protected void handleUnfollowAction(BaseAction action, Object data) {
        if (!(data instanceof Boolean)) {
            return;
        }
        if (!((Boolean) data)) {
            return;
        }
        GenericAction<Long> castAction = GenericAction.classCasting(Long.class, action);
        if (castAction == null) {
            return;
        }
        EventBus.getDefault().post(new FollowState(castAction.getData(), false));
    }

    /**
     * Synchronized, so two concurrent first calls cannot both build the list. Built-in handlers
     * come first, then the subclass's stores.
     */
    @Override
    public synchronized List<Store> getStores() {
        if (stores != null) {
            return stores;
        }
        stores = new ArrayList<>();
        stores.add(new PostActionHandler());
        stores.add(new UserActionHandler());
        stores.add(new AoiSubscribeActionHandler());
        stores.add(new PoiMarkActionHandler());

        List<Store> provideStores = provideStores();
        if (provideStores != null) {
            stores.addAll(provideStores);
        }

        return stores;
    }

    @Override
    public void onActionDone(BaseAction action, Object data, Store store) {
        // Runs before the null check, so subclasses see every result, including a null action, and
        // can claim any action name.
        if (interceptAction(action, data, store)) {
            return;
        }
        if (action == null || TextUtils.isEmpty(action.getAction())) {
            return;
        }
        LogUtils.i(logTag, "onActionDone " + action.getAction());
        // Names not listed here are ignored. The two POI cases go to onMarkPoiActionDone and
        // onCancelMarkPoiActionDone rather than to a handler in this class.
        switch (action.getAction()) {
            case "action_post_score":
                handlePostScoreAction(action, data);
                break;
            case "action_post_cancel_score":
                handleCancelScoreAction(action, data);
                break;
            case "action_post_shiled":
                handlePostShieldAction(action, data);
                break;
            case "action_post_delete":
                handleDeleteAction(action, data);
                break;
            case "action_post_visible":
                handlePostVisibleAction(action, data);
                break;
            case "action_user_follow":
                handleFollowAction(action, data);
                break;
            case "action_user_unfollow":
                handleUnfollowAction(action, data);
                break;
            case "action_user_inform":
                handleUserInformAction(data);
                break;
            case "action_user_ignore_user":
                handleIgnoreUserAction(action, data);
                break;
            case "action_geog_subscribe_aoi":
                handleAoiSubscribeAction(action, data);
                break;
            case "action_mark_mark_poi":
                onMarkPoiActionDone(action, data);
                break;
            case "action_mark_unmark_poi":
                onCancelMarkPoiActionDone(action, data);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens after super.onCreate, so events posted while the superclass sets up
        // are not delivered to this instance.
        activeActivities.add(this);
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event is delivered during teardown; the static
        // list entry is removed last.
        EventBusUtils.unregister(this);
        super.onDestroy();
        activeActivities.remove(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAoiSubscribeEvent(AoiSubscribeEvent event) {
        LogUtils.i(logTag, "onAoiSubscribeEvent " + event.getAoiId());
        PostActionListener callback = getFeedCallback();
        // isCancel() is inverted, so the listener gets true for a subscribe and false for a
        // cancel.
        if (callback != null && event != null) {
            callback.onAoiSubscribe(event.getAoiId(), !event.isCancel());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelPostScoreEvent(CancelPostScoreEvent event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            callback.onCancelPostScore(event.getPostId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCareOperationPostEvent(FriendCareState event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            callback.onCareOperation(event.getFriendID(), event.isCare());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowStateChangeEvent(FollowState event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            callback.onFollowStateChange(event.getFollowUserId(), event.isFollow());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGuideDetectDismissEvent(UnregDetectGuideEvent event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            callback.onGuideDetectDismiss(event.isUnregDetectGuide());
        }
    }

    /**
     * The event's contents are unused. Any posted HideScoreGuideEvent hides the score guide.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideScoreGuideEvent(HideScoreGuideEvent event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null) {
            callback.onHideScoreGuide();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarkPoiEvent(PostLocationEvent event) {
        // The mark view is updated before the callback check, so it changes even when
        // getFeedCallback returns null.
        updatePostMarkPoiView(event.isMarked());
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            callback.onMarkPoiAction(event.getPostId(), event.getAoiId(), event.getPoiId(), event.isMarked());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIgnoreUserPostEvent(UserIdEvent event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            callback.onIgnoreUserPost(event.getUid());
        }
    }

    /**
     * Reached from both handleDeleteAction and handlePostShieldAction.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostDeleteEvent(PostIdEvent event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            callback.onPostDelete(event.getPostId());
        }
    }

    /**
     * Receives the MoodPostInfo posted by handlePostScoreAction, carrying the mood value taken
     * from the action map.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostScoreEvent(MoodPostInfo event) {
        LogUtils.i(logTag, "onPostScoreEvent");
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            callback.onPostScore(event.getPostId(), event.getMood());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostUpdateEvent(FeedPostEntry event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            // The post bean, its source and the refresh-comment flag are passed through unchanged.
            callback.onPostUpdate(event.getPostBean(), event.getFrom(), event.isRefreshComment());
        }
    }

    /**
     * Fed by handlePostVisibleAction after a successful visibility change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostVisibleEvent(PostVisibilityEvent event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null && event != null) {
            callback.onPostVisible(event.getPostId(), event.getVisible());
        }
    }

    /**
     * AvatarInfo and NickUpdateEvent both lead to the same full user-info refresh. The event
     * contents are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserAvatarChangeEvent(AvatarInfo event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null) {
            callback.onUserInfoUpdated();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInfoUpdateEvent(NickUpdateEvent event) {
        PostActionListener callback = getFeedCallback();
        if (callback != null) {
            callback.onUserInfoUpdated();
        }
    }
}
