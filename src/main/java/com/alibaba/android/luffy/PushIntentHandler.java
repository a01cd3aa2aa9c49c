/*
 * Handles notification taps: onMessage parks the push intent in a static slot and opens
 * InitActivity, and other code fetches it through getAndSetPushIntent.
 */
package com.alibaba.android.luffy;

import android.content.Intent;
import android.os.Bundle;

import com.taobao.agoo.BaseNotifyClickActivity;

public class PushIntentHandler extends BaseNotifyClickActivity {

    private static Intent pushIntent;
    private static final String tag = "PushIntentHandler";

    private void startInitActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), InitActivity.class);
        startActivity(intent);
    }

    /**
     * Swaps the stored intent, returning the old one and keeping the new, so passing null reads it
     * once and a second call returns null.
     */
    public static Intent getAndSetPushIntent(Intent intent) {
        Intent oldIntent = pushIntent;
        pushIntent = intent;
        return oldIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 处理消息的回调
     */
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        pushIntent = intent;
        startInitActivity();
    }
}
