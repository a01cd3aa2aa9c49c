/*
 * Drives the right-hand action button, whose meaning follows the relationship shown by
 * updateActionButtons: friends open a chat, an incoming request is accepted, and anyone else is
 * sent a friend request. Chat and accept need the other user's IM id. The cached activity.imUserId
 * is used when positive; otherwise the id is looked up from the numeric uid, and the launch or
 * acceptance continues in the lookup callback.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.alibaba.com.aspectj.annotation.Tracked;
import android.view.View;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;

class MessageClickListener implements View.OnClickListener {
    final FaceLinkRegisterActivity activity;

    MessageClickListener(FaceLinkRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    @Tracked(event = "AddFriend")
    public void onClick(View v) {
        if (activity.otherLabelBean == null) return;
        if (activity.otherLabelBean.isFriend()) {
            long id = activity.imUserId;
            // imUserId starts at -1, so the first use always goes through the lookup.
            if (id > 0) {
                RBActivityLauncherUtils.enterChattingActivity(activity,
                        String.valueOf(activity.otherLabelBean.getUid()),
                        id,
                        activity.otherLabelBean.getUserName(),
                        !activity.otherLabelBean.isFriend());
            } else {
                UserManager.getInstance().getIMPaasIdByUid(Long.parseLong(activity.otherLabelBean.getUid()),
                        imPaasId -> RBActivityLauncherUtils.enterChattingActivity(activity,
                                String.valueOf(activity.otherLabelBean.getUid()),
                                imPaasId,
                                activity.otherLabelBean.getUserName(),
                                !activity.otherLabelBean.isFriend()));
            }
        } else {
            if (activity.otherLabelBean.isReceiveFriend()) {
                long id = activity.imUserId;
                if (id > 0) {
                    activity.acceptFriend(id);
                } else {
                    UserManager.getInstance().getIMPaasIdByUid(Long.parseLong(activity.otherLabelBean.getUid()),
                            imPaasId -> {
                                // Caching the looked-up id lets a later accept tap skip the
                                // lookup.
                                activity.imUserId = imPaasId;
                                activity.acceptFriend(imPaasId);
                            });
                }
            } else {
                SocialActions.addFriend(Long.parseLong(activity.otherLabelBean.getUid()), activity.otherLabelBean.getUserName(),
                        (userId, succeed, msg, fromContact) -> {
                            // On success, the friend flag takes fromContact and the request is
                            // marked pending before the button is redrawn. Since
                            // updateActionButtons checks isFriend first, a contact-sourced add
                            // shows the chat state.
                            if (succeed) {
                                activity.otherLabelBean.setFriend(fromContact);
                                activity.otherLabelBean.setRequestFriend(true);
                                activity.updateActionButtons();
                            } else {
                                ToastUtils.show(activity, R.string.add_friend_fail, Toast.LENGTH_SHORT);
                            }
                        });
            }
        }
        // Logged for every click once the bean is loaded, right after the chat, accept or add is
        // started, without waiting for any lookup.
        AnalyticsTracker.onEvent(activity.getBaseContext(), "Facescan_message", null);
    }
}
