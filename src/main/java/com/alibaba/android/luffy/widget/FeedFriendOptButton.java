/*
 * Shows a one-line relationship action for a single user (follow, followed, talk and similar
 * labels) and refreshes it from the server. After inflation it finds its text, icon and spinner
 * children. While attached to a window it listens on the default EventBus, and friend events about
 * its user trigger requestUserRelationShip. That method shows the spinner, fetches the relation on
 * an IO thread and applies the result on the main thread through updateButtonState. setUserInfo
 * must be called first, because every path that uses the uid does nothing while it is empty.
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
import androidx.core.content.ContextCompat;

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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedFriendOptButton extends LinearLayout {

    /**
     * Converted to pixels once when the class loads; used as the square bounds of the subscribe
     * plus icon.
     */
    private static final int iconSize = DisplayUtils.dp2px(12f);
    private static final int iconPadding = DisplayUtils.dp2px(1f);
    /**
     * Named state codes; applyStateView also accepts 3, 4 and 5, which only set other labels.
     */
    public static final int STATE_SUBSCRIBE = 0;
    public static final int STATE_FOLLOWED = 1;
    public static final int STATE_TALK = 2;
    SimpleDraweeView iconView;
    TextView buttonText;
    View loadingView;
    private String userUid;
    private float textSize = 14f;
    /**
     * Last state applied; requestUserRelationShip passes it back unchanged when a request gives no
     * usable answer.
     */
    private int state = FeedFriendOptButton.STATE_SUBSCRIBE;

    public FeedFriendOptButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For the signed-in user's own uid it shows the myself label and returns before recording the
     * state, so getState keeps its earlier value. Otherwise it records the state and resets the
     * text color before the switch. A value with no case is still recorded and recolored, but the
     * label stays as it was.
     */
    private void applyStateView(int state) {

        if (!TextUtils.isEmpty(userUid) && userUid.equals(UserManager.getInstance().getUid())) {
            buttonText.setText(getResources().getString(R.string.myself));
            iconView.setVisibility(View.GONE);
            buttonText.setCompoundDrawablePadding(0);
            buttonText.setCompoundDrawables(null, null, null, null);
            return;
        }
        this.state = state;
        // Reset on every call so that the grey color set for STATE_FOLLOWED does not carry over to
        // other states.
        buttonText.setTextColor(ContextCompat.getColor(getContext(), R.color.contact_register_title_color));
        switch (state) {
            case STATE_SUBSCRIBE:
                buttonText.setText(getResources().getString(R.string.subscribe));
                Drawable drawable = getResources().getDrawable(R.drawable.plus_green);
                // setCompoundDrawables draws a drawable at its own bounds, so the icon is sized
                // explicitly to iconSize by iconSize.
                drawable.setBounds(0, 0, iconSize, iconSize);
                buttonText.setCompoundDrawablePadding(iconPadding);
                buttonText.setCompoundDrawables(drawable, null, null, null);
                iconView.setVisibility(View.GONE);
                break;

            case 3:
                buttonText.setText(getResources().getString(R.string.accept));
                iconView.setVisibility(View.GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                break;
            case 5:
                buttonText.setText(getResources().getString(R.string.add_impression));
                iconView.setVisibility(View.GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                break;
            case STATE_FOLLOWED:
                buttonText.setText(getResources().getString(R.string.followed));
                iconView.setVisibility(View.GONE);
                buttonText.setTextColor(ContextCompat.getColor(getContext(), R.color.common_sub_text_color));
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                break;
            case STATE_TALK:
                buttonText.setText(getResources().getString(R.string.user_home_talk));
                iconView.setVisibility(View.GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                break;
            case 4:
                buttonText.setText(getResources().getString(R.string.go_light));
                iconView.setVisibility(View.GONE);
                buttonText.setCompoundDrawablePadding(0);
                buttonText.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    /**
     * 0 disables the view, hides text and icon and shows the spinner; 1 re-enables it and shows
     * the text again but leaves the icon hidden; any other value changes nothing.
     */
    private void setLoadingState(int loading) {
        if (loading == 0) {
            setEnabled(false);
            buttonText.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        } else if (loading == 1) {
            setEnabled(true);
            buttonText.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    public int getState() {
        return state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps the two calls paired, so the bus
        // holds the view only while it is on screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The inflated layout must contain these three ids. textSize is applied here because
     * setTextSize may have been called before the children existed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttonText = findViewById(R.id.auh_button_text);
        iconView = findViewById(R.id.auh_image_icon);
        loadingView = findViewById(R.id.loading_progress);
        buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * Delivered on the main thread. The numeric friend id is compared with userUid as a string,
     * and only a match triggers a refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendOperationEvent(FriendAddedState event) {
        if (!TextUtils.isEmpty(userUid) && userUid.equals(String.valueOf(event.getFriendID()))) {
            requestUserRelationShip();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateFriendshipEvent(FriendshipPushEvent event) {
        if (!TextUtils.isEmpty(userUid) && userUid.equals(String.valueOf(event.getSenderUid()))) {
            requestUserRelationShip();
        }
    }

    /**
     * The spinner is shown while the current state is kept. The request asks about only this uid.
     * On success with a non-empty list, the first entry is checked against userUid so that a reply
     * for an earlier user set through setUserInfo is not applied. For example, isFriend false and
     * isFollow true gives STATE_FOLLOWED, while both false gives 0 (STATE_SUBSCRIBE). An empty
     * list or a failed response restores the previous state.
     */
    public void requestUserRelationShip() {
        if (TextUtils.isEmpty(userUid)) {
            return;
        }
        updateButtonState(0, state);
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("targetUids", userUid);
            return (FriendRelationshipRequestVO) ApiRequestProxy.acquireVO(new FriendRelationshipRequestApi(), params, null);
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(vo -> {
                if (vo != null && vo.isMtopSuccess() && vo.isBizSuccess()) {
                    List<FriendRelationBean> list = vo.getList();
                    if (list != null && list.size() >= 1) {
                        FriendRelationBean friendRelationBean = list.get(0);
                        if (!TextUtils.isEmpty(userUid) && userUid.equals(String.valueOf(friendRelationBean.getUid()))) {
                            updateButtonState(1, friendRelationBean.isFriend() || friendRelationBean.isFollow() ? STATE_FOLLOWED : 0);
                        }
                    } else {
                        updateButtonState(1, state);
                    }
                } else {
                    updateButtonState(1, state);
                }
            });
    }

    /**
     * Stored so onFinishInflate can apply it later; the size is in dp units, not sp.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (buttonText != null) {
            buttonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
    }

    /**
     * Only stores the uid; the caller must call requestUserRelationShip to load the relation.
     */
    public void setUserInfo(String userUid) {
        this.userUid = userUid;
    }

    /**
     * With loading 0 only the spinner is shown and state is ignored. Any other value also applies
     * state; for example, (1, STATE_TALK) shows the text with the talk label.
     */
    public void updateButtonState(int loading, int state) {
        setLoadingState(loading);
        if (loading != 0) {
            applyStateView(state);
        }
    }
}
