/*
 * Starts the friend picker so the user can choose a contact whose card is then sent into the chat.
 * execute checks that the chatting fragment is still attached, builds an intent for
 * SelectFriendsActivity with the send-profile-card action, the user context and tribes hidden, and
 * starts it from the grid fragment so the result comes back under PROFILE_CARD_REQUEST_CODE.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import android.content.Intent;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.ui.selectfriend.SelectFriendsActivity;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The profile card item of the reply bar: the user picks a contact, whose card GridViewFragment
 * sends when the picker returns (PROFILE_CARD_REQUEST_CODE).
 */
public class ProfileCardPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final ChattingFragment fragment;
    private final UserContext userContext;
    private final GridViewFragment gridFragment;

    public ProfileCardPluginActionHandler(ReplyBarItem replyBarItem, ChattingFragment fragment,
            UserContext userContext, GridViewFragment gridFragment) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
        this.userContext = userContext;
        this.gridFragment = gridFragment;
    }

    @Override
    public void execute() {
        // Without an attached activity there is no context to build the intent with, so the tap
        // does nothing.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), SelectFriendsActivity.class);
        intent.setAction("actionSendProfileCard");
        intent.putExtra("user_context", userContext);
        intent.putExtra("show_tribe", false);
        // Started through gridFragment rather than fragment, so the picker's result is delivered
        // to the grid fragment's onActivityResult.
        gridFragment.startActivityForResult(intent, GridViewFragment.PROFILE_CARD_REQUEST_CODE);
    }
}
