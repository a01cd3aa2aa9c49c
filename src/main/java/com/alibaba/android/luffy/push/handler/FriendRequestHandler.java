/*
 * Friend-request pushes open the main screen at view item 2 and ignore the route URL.
 */
package com.alibaba.android.luffy.push.handler;

import android.content.Intent;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.push.model.PushDataBean;

public class FriendRequestHandler extends PushHandler {

    public FriendRequestHandler(int requestCode) {
        super(requestCode);
    }

    @Override
    public Intent getIntent(PushDataBean dataBean) {
        String topic = dataBean.getExts().getTopic();
        long senderUid = dataBean.getExts().getSenderUid();

        Intent intent = new Intent();
        intent.setClass(RBApplication.getInstance(), MainActivity.class);
        intent.putExtra("extra_push_main_view_item", 2);

        // The sender uid is added only for these three topics and only when it is positive. For
        // example, a comment push from uid 42 carries it, while the same push with uid 0, or any
        // other topic, does not.
        if (("action_agoo_friend_request".equals(topic)
                || "action_agoo_community_post_comment".equals(topic)
                || "action_agoo_community_post_score".equals(topic)) &&
                senderUid > 0) {
            intent.putExtra("extra_push_sender_uid", senderUid);
        }
        return intent;
    }
}
