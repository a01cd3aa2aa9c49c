package com.alibaba.android.luffy.biz.feedadapter;

import android.view.View;

import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;

/**
 * Opens a chat with the holder's user once the IM id is resolved.
 */
class ChatEnterCallback implements UserManager.IMPaaSIdCallback {
    final FenceUserAdapter.FenceUserViewHolder userHolder;
    final View rootView;

    ChatEnterCallback(FenceUserAdapter.FenceUserViewHolder userHolder, View rootView) {
        this.userHolder = userHolder;
        this.rootView=rootView;
    }

    @Override
    public void showIMPaasId(long cnId) {
        // Reads holder.user when the callback runs. If the holder was rebound in the meantime, the
        // chat opens for the newer user.
        RBActivityLauncherUtils.enterChattingActivity(rootView.getContext(), userHolder.user.getReferId(),  cnId, userHolder.user.getName());
    }
}
