/*
 * Receives the IM id looked up for a user and opens the chat screen with the extra true flag. The
 * user's id and name come from the user the holder showed when this callback was built, so
 * rebinding the holder before the lookup returns cannot change who the chat opens with.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.view.View;

import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;

class ChatEnterWithNoticeCallback implements UserManager.IMPaaSIdCallback {
    final FenceUserAdapter.FenceUserViewHolder userHolder;
    final View rootView;
    final AoiMeetHomeUserBean boundUser;

    ChatEnterWithNoticeCallback(FenceUserAdapter.FenceUserViewHolder userHolder, View rootView) {
        this.userHolder = userHolder;
        this.rootView=rootView;
        this.boundUser = userHolder.user;
    }

    @Override
    public void showIMPaasId(long cnId) {
        RBActivityLauncherUtils.enterChattingActivity(rootView.getContext(), boundUser.getReferId(),  cnId, boundUser.getName(), true);
    }
}
