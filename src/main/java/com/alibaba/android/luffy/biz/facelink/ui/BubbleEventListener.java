/*
 * Forwards gestures from the bubble view of FaceLinkRegisterActivity back to that activity. Label
 * taps and avatar taps go to its LabelOperator, and the add-label tap goes to LabelPresenter's
 * mask check. An upward fling opens the star dialog, and bubble movement drags the add-label
 * animation along. It keeps no state of its own: it reads and writes the activity's
 * package-visible fields directly, and initPresenters installs it only after both presenters
 * exist.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.alibaba.com.aspectj.annotation.Tracked;

import com.alibaba.android.luffy.biz.bubble.BubbleActionListener;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

class BubbleEventListener implements BubbleActionListener {
    final FaceLinkRegisterActivity activity;

    BubbleEventListener(FaceLinkRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    @Tracked(event = "AddTag")
    public void onClick(LabelResultListBean operateLabelBean, int operateLabelIndex) {
        activity.labelActionPresenter.operateLabel(operateLabelBean, operateLabelIndex, false);
    }

    @Override
    public void onLongClick(LabelResultListBean operateLabel, int operateLabelIndex) {

    }

    @Override
    public void onClickAvatar() {
        activity.labelActionPresenter.jumpToUserHome(false);
    }

    @Override
    @Tracked(event = "AddTag")
    public void onClickAddLabel() {
        if (activity.faceLinkPresenter != null) {
            activity.faceLinkPresenter.checkUserIsMaskOff(activity.referId);
        }
    }

    @Override
    @Tracked(event = "AddFriend")
    public void onClickAddFriend(String accountId) {
        // A friend request goes out only when there is no relationship at all. Being friends
        // already, having an incoming request or having an outgoing pending request each skip both
        // the call and the analytics click.
        if (!activity.otherLabelBean.isFriend()
                && !activity.otherLabelBean.isReceiveFriend()
                && !activity.otherLabelBean.isRequestFriend()) {
            activity.labelActionPresenter.addFriendOperation(accountId);

            AnalyticsTracker.onUTPageClick("Page_LANFaceProfileOther", "add_friend");
        }
    }

    @Override
    public void onFlingUp() {
        activity.showStarDialog(true);
    }

    @Override
    public void onMove(int centerXPosition, int centerYPosition) {
        // The animation is repositioned only when the horizontal center changes, so a purely
        // vertical move is ignored. bubbleCenterX is shared with playAddLabelAnimation, which
        // resets it to half the bubble view's width after every rebuild.
        if (activity.addLabelAnimView != null && activity.bubbleCenterX != centerXPosition) {
            activity.bubbleCenterX = centerXPosition;
            activity.addLabelAnimView
                    .setX(centerXPosition - SystemUtils.dp2px(activity, 5f));
            activity.addLabelAnimView
                    .setY(centerYPosition - SystemUtils.dp2px(activity, 5f));
        }
    }
}
