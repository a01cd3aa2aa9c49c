/*
 * A button for one other user's friendship status that fetches that status and redraws its label,
 * drawable and background to match. After inflation it binds its text, icon and loading child
 * views. requestUserRelationShip queries the relationship API on an IO thread for the stored uid,
 * then on the main thread maps the first result to a state constant and passes it through
 * updateButtonState. It listens on the default EventBus only while attached to a window, so
 * friend-added and friendship-push events naming the same uid start a fresh request. setUserInfo
 * must be called before a request does anything, and the viewer's own uid always shows the myself
 * label.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.chat.FriendshipPushEvent;
import com.alibaba.android.luffy.biz.home.feed.event.FriendAddedState;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.friend.FriendRelationshipRequestApi;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRelationBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FriendOptButton extends LinearLayout {

    /**
     * Modes for updateButtonState: MODE_LOADING disables the view and shows only the spinner,
     * MODE_LOADED re-enables it and shows the text, and MODE_UNUSED matches neither branch of
     * showLoading, so only the state is applied while visibility and enabled flags stay as they
     * were.
     */
    public static final int MODE_LOADING = 0;
    public static final int MODE_LOADED = 1;
    public static final int MODE_UNUSED = 2;

    /**
     * State values understood by applyButtonState; any other value is still stored in state but
     * leaves the label, drawable and background as they were.
     */
    public static final int STATE_ADD_FRIEND = 0;
    public static final int STATE_SAY_HELLO = 1;
    public static final int STATE_TALK = 2;
    public static final int STATE_ACCEPT = 3;
    public static final int STATE_GO_LIGHT = 4;
    public static final int STATE_ADD_IMPRESSION = 5;
    public static final int STATE_WAIT_ACCEPT = 6;
    public static final int STATE_SUBSCRIBE = 7;
    public static final int STATE_RECEIVE_REQUEST = 8;

    /**
     * Computed once in pixels when the class loads: the plus drawable is bounded to a 12dp square,
     * with 1dp between it and the text.
     */
    private static final int iconSize = DisplayUtils.dp2px(12f);
    private static final int iconPadding = DisplayUtils.dp2px(1f);

    /**
     * Bound in onFinishInflate, so showLoading and applyButtonState may only run after inflation.
     */
    TextView buttonText;
    SimpleDraweeView iconView;
    View loadingView;

    /**
     * Kept in dip units, default 10, so a size set before inflation is applied once buttonText
     * exists.
     */
    private float textSize = 10f;

    private String userUid;
    /**
     * Last applied state; a failed or empty request redraws with it, so the button keeps its
     * previous look.
     */
    private int state = STATE_ADD_FRIEND;

    /**
     * Chooses which mapping requestUserRelationShip uses: follow-based when true,
     * friend-request-based when false.
     */
    private boolean canShowFollow = false;

    public FriendOptButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyButtonState(int state) {
        // 先重置一下按钮
        buttonText.setAlpha(1F);
        buttonText.setTextColor(getResources().getColor(R.color.friend_request_color));

        // Returns before storing state, so for the viewer's own uid getState keeps reporting the
        // earlier value.
        if (!TextUtils.isEmpty(userUid) && userUid.equals(UserManager.getInstance().getUid())) {
            buttonText.setText(getResources().getString(R.string.myself));
            iconView.setVisibility(GONE);
            buttonText.setCompoundDrawablePadding(0);
            buttonText.setCompoundDrawables(null, null, null, null);
            setBackgroundResource(R.color.transparent);
            return;
        }

        this.state = state;


        switch (state) {
            case STATE_SAY_HELLO:
                buttonText.setText(getResources().getString(R.string.user_home_say_hello));
                iconView.setVisibility(GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                setBackgroundResource(R.drawable.shape_user_home_button);
                break;
            case STATE_TALK:
                buttonText.setText(getResources().getString(R.string.user_home_talk));
                iconView.setVisibility(GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                setBackgroundResource(R.drawable.shape_user_home_button);
                break;
            case STATE_ACCEPT:
                buttonText.setText(getResources().getString(R.string.accept));
                iconView.setVisibility(GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                setBackgroundResource(R.drawable.shape_user_home_button);
                break;
            case STATE_GO_LIGHT:
                buttonText.setText(getResources().getString(R.string.go_light));
                iconView.setVisibility(GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                setBackgroundResource(R.drawable.shape_user_home_button_yellow);
                break;
            case STATE_ADD_IMPRESSION:
                buttonText.setText(getResources().getString(R.string.add_impression));
                iconView.setVisibility(GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                setBackgroundResource(R.drawable.shape_user_home_button);
                break;
            case STATE_WAIT_ACCEPT:
                buttonText.setText(getResources().getString(R.string.add_friend_wait_accept));
                buttonText.setAlpha(0.5F);
                iconView.setVisibility(GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                setBackgroundResource(R.drawable.shape_user_home_button);
                break;
            case STATE_RECEIVE_REQUEST:
                buttonText.setText(getResources().getString(R.string.friend_request_receive_text));
                buttonText.setTextColor(getResources().getColor(R.color.user_profile_label_text_unchoice_color));
                Drawable addFdDrawable = getResources().getDrawable(R.drawable.plus);
                buttonText.setCompoundDrawables(addFdDrawable, null, null, null);
                iconView.setVisibility(GONE);
                setBackgroundResource(R.drawable.shape_added_friend);
                break;
            case STATE_SUBSCRIBE:
            case STATE_ADD_FRIEND:

                buttonText.setText(getResources().getString(R.string.add_friend));
                Drawable drawable = getResources().getDrawable(R.drawable.plus);
                // Bounds are required because setCompoundDrawables draws the drawable with its
                // bounds as set, unlike the intrinsic-bounds variant.
                drawable.setBounds(0, 0, iconSize, iconSize);
                buttonText.setCompoundDrawablePadding(iconPadding);
                buttonText.setCompoundDrawables(drawable, null, null, null);
                iconView.setVisibility(GONE);
                setBackgroundResource(R.drawable.shape_user_home_button);

                // Subscribe shares the add-friend icon and background; only the label is replaced
                // afterwards.
                if (state == STATE_SUBSCRIBE) {
                    buttonText.setText(getResources().getString(R.string.subscribe));
                }
                break;
        }
    }

    private void showLoading(int mode) {
        if (mode == MODE_LOADING) {
            setEnabled(false);
            buttonText.setVisibility(GONE);
            iconView.setVisibility(GONE);
            loadingView.setVisibility(VISIBLE);
        } else if (mode == MODE_LOADED) {
            setEnabled(true);
            buttonText.setVisibility(VISIBLE);
            loadingView.setVisibility(GONE);
        }
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregistering on detach, so the bus holds this view only
        // while it is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttonText = (TextView) findViewById(R.id.auh_button_text);
        iconView = (SimpleDraweeView) findViewById(R.id.auh_image_icon);
        loadingView = findViewById(R.id.loading_progress);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendOperationEvent(FriendAddedState operationEvent) {
        // Compares the stored uid against the event's id as a string; friend id 123 matches
        // userUid "123" and triggers a new request.
        if (!TextUtils.isEmpty(userUid) && userUid.equals(String.valueOf(operationEvent.getFriendID()))) {
            requestUserRelationShip();
        }
    }

    /**
     * 收到事件后,若发送者是当前用户则重新请求关系
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFriendshipEvent(FriendshipPushEvent event) {
        if (!TextUtils.isEmpty(userUid) && userUid.equals(String.valueOf(event.getSenderUid()))) {
            requestUserRelationShip();
        }
    }

    public void requestUserRelationShip() {
        if (TextUtils.isEmpty(userUid))
            return;
        // Loading mode skips applyButtonState, so the stored state survives the request and serves
        // as its fallback.
        updateButtonState(MODE_LOADING, state);
        // The blocking API call runs on the IO scheduler, and the result is handled on the main
        // thread where views may be touched.
        rx.Observable.fromCallable(() -> {
            FriendRelationshipRequestApi api = new FriendRelationshipRequestApi();
            Map<String, String> paramMap = new HashMap<>();
            // Only one uid is sent in targetUids, so only the first entry of the reply is read.
            paramMap.put("targetUids", userUid);
            return (FriendRelationshipRequestVO) ApiRequestProxy.acquireVO(api, paramMap, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(vo -> {
                    // Any transport or business failure restores the loaded view with the previous
                    // state.
                    if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                        List<FriendRelationBean> list = vo.getList();
                        if (list == null || list.size() < 1) {
                            updateButtonState(MODE_LOADED, state);
                            return;
                        }
                        FriendRelationBean relationBean = list.get(0);
                        // A reply whose uid differs from the current userUid, for example after
                        // setUserInfo changed it mid-request, is not applied.
                        if (!TextUtils.isEmpty(userUid) && userUid.equals(String.valueOf(relationBean.getUid()))) {
                            // Mapping: with follow shown, a friend gives TALK, a followed
                            // non-friend gives SAY_HELLO, otherwise SUBSCRIBE; without it, a
                            // friend gives TALK, a pending request gives WAIT_ACCEPT, otherwise
                            // ADD_FRIEND stays. For isFriend false and isFollow true with
                            // canShowFollow true, the result is STATE_SAY_HELLO.
                            int nextState = STATE_ADD_FRIEND;
                            if (canShowFollow) {
                                if (!relationBean.isFriend()) {
                                    nextState = relationBean.isFollow() ? STATE_SAY_HELLO : STATE_SUBSCRIBE;
                                } else {
                                    nextState = STATE_TALK;
                                }
                            } else {
                                if (relationBean.isFriend()) {
                                    nextState = STATE_TALK;
                                } else if (relationBean.isRequestFriend()) {
                                    nextState = STATE_WAIT_ACCEPT;
                                }
                            }
                            updateButtonState(MODE_LOADED, nextState);
                        }
                    } else {
                        updateButtonState(MODE_LOADED, state);

                    }
                });
    }

    /**
     * 是否显示“关注”功能
     */
    public void setCanShowFollow(boolean canShowFollow) {
        // Affects only the next requestUserRelationShip; the current label is not redrawn.
        this.canShowFollow = canShowFollow;
    }

    /**
     * 设置字体大小
     */
    public void setTextSize(float size) {
        this.textSize = size;
        // Before inflation only the field is stored, and onFinishInflate applies it later.
        if (buttonText != null)
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    /**
     * 设置用户 uid
     */
    public void setUserInfo(String userId) {
        // Neither redraws nor requests; callers must call requestUserRelationShip to load the
        // relationship for this uid.
        this.userUid = userId;
    }

    /**
     * 更新按钮状态
     */
    public void updateButtonState(int mode, int state) {
        // Visibility and enabled state are switched first, then the label is applied only when the
        // mode is not MODE_LOADING.
        showLoading(mode);
        if (mode != MODE_LOADING) {
            applyButtonState(state);
        }
    }
}
