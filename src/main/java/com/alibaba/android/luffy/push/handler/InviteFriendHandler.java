/*
 * Invite-friend pushes keep the base behaviour, so tapping opens the route URL intent or the home
 * screen default.
 */
package com.alibaba.android.luffy.push.handler;

import android.content.Intent;

import com.alibaba.android.luffy.push.model.PushDataBean;

public class InviteFriendHandler extends PushHandler {

    public InviteFriendHandler(int baseRequestCode) {
        super(baseRequestCode);
    }


    @Override
    public Intent getIntent(PushDataBean dataBean) {
       return super.getIntent(dataBean);
    }
}
