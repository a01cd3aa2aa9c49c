package com.alibaba.android.luffy.biz.feedadapter;

import android.view.View;

import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;

/**
 * Opens a chat with the holder's user once the IM id is resolved.
 */
class ChatEnterCallback implements UserManager.IMPaaSIdCallback {
    final FenceUserAdapter.FenceUserViewHolder userHolder;
    final View rootView;
    private final AoiMeetHomeUserBean boundUser;

    ChatEnterCallback(FenceUserAdapter.FenceUserViewHolder userHolder, View rootView) {
        this.userHolder = userHolder;
        this.rootView=rootView;
        this.boundUser = userHolder.user;
    }

    @Override
    public void showIMPaasId(long cnId) {
        // Uses the user the holder showed when chat was tapped, so a rebind in the meantime cannot
        // pair the resolved id with another user's id and name.
        RBActivityLauncherUtils.enterChattingActivity(rootView.getContext(), boundUser.getReferId(),  cnId, boundUser.getName());
    }
}
