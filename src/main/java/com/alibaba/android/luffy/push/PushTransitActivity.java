/*
 * Turns a push topic extra into a MainActivity launch and then closes itself.
 */
package com.alibaba.android.luffy.push;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.home.MainActivity;

public class PushTransitActivity extends BaseActivity {
    public static final String EXTRA_PUSH_MESSAGE_TOPIC = "push_message_topic";

    private Intent buildTargetIntent() {
        String topic = getIntent().getStringExtra(EXTRA_PUSH_MESSAGE_TOPIC);
        Intent intent = new Intent();
        // Every branch targets MainActivity. The topics differ only in extra_push_main_view_item:
        // 0 for these four topics, 2 for friend requests, and none for the rest, including the
        // comment and score topics.
        if ("action_agoo_face_message".equals(topic) || "action_agoo_push".equals(topic) || "action_new_post_notice".equals(topic)
                || "action_start_tribe_notice".equals(topic)) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("extra_push_main_view_item", 0);
        }else if("action_agoo_community_post_comment".equals(topic) || "action_agoo_community_post_score".equals(topic)){
            intent.setClass(this, MainActivity.class);
        }else if ("action_agoo_friend_request".equals(topic)) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("extra_push_main_view_item", 2);
        }
        else {
            intent.setClass(this, MainActivity.class);
        }
        return intent;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = buildTargetIntent();
        startActivity(intent);
        // Finishing right after startActivity keeps this screen off the back stack.
        finish();
    }
}
