/*
 * Opens the tribe chat screen in a new task for tribe chat pushes, passing the tribe id as a long.
 */
package com.alibaba.android.luffy.push.handler;

import android.content.Intent;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.chat.tribe.chatting.TribeChattingActivity;
import com.alibaba.android.luffy.push.model.PushDataBean;

public class TribeChattingHandler extends PushHandler {

    public TribeChattingHandler(int requestCode) {
        super(requestCode);
    }

    @Override
    public Intent getIntent(PushDataBean dataBean) {
        Intent intent = new Intent();
        try {
            // A missing or non-numeric id makes this throw, and that case falls back to the base
            // intent, as does a parsed id of 0 or less. For example, "12" opens tribe 12, while
            // "abc" or "0" falls back.
            long tribeId = Long.parseLong(dataBean.getExts().getTribeId());
            if (tribeId <= 0) {
                return super.getIntent(dataBean);
            }

            intent.setClass(RBApplication.getInstance(), TribeChattingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("openim_target_tribe_id", tribeId);
            return intent;
        } catch (Exception e) {
            return super.getIntent(dataBean);
        }
    }
}
