package com.alibaba.android.luffy.biz.feedadapter;

import android.view.View;

import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;

/**
 * Same as ChatEnterCallback, but passes true as the extra argument to enterChattingActivity.
 */
class ChatEnterWithNoticeCallback implements UserManager.IMPaaSIdCallback {
    final FenceUserAdapter.FenceUserViewHolder userHolder;
    final View rootView;

    ChatEnterWithNoticeCallback(FenceUserAdapter.FenceUserViewHolder userHolder, View rootView) {
        this.userHolder = userHolder;
        this.rootView=rootView;
    }

    @Override
    public void showIMPaasId(long cnId) {
        RBActivityLauncherUtils.enterChattingActivity(rootView.getContext(), userHolder.user.getReferId(),  cnId, userHolder.user.getName(), true);
    }
}
