/*
 * Stores a running count of face-link reminders in preferences under one key and shows the sum of
 * that count and the general message reminder count on the launcher icon badge.
 * raiseFaceMessageRemindCount saves the new total and then refreshes the badge.
 * clearFaceMessageRemindCount only resets the stored value, so the badge keeps its old number
 * until showBadger is called.
 */
package com.alibaba.android.luffy.biz.facelink.helper;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 人脸消息提醒数 Helper
 */

public class FaceMessageHelper {
    private static FaceMessageHelper mInstance;

    /**
     * Creates the shared instance on first use; synchronized so two threads calling at once cannot
     * each create one.
     */
    public static synchronized FaceMessageHelper getInstance() {
        if (mInstance == null) {
            mInstance = new FaceMessageHelper();
        }
        return mInstance;
    }

    public void raiseFaceMessageRemindCount(int count) {
        // Read, add, then save: a stored 3 raised by 2 saves 5.
        int sum = PreferenceUtils.getInstance().getInt("key_message_face_link_remind_count") + count;
        PreferenceUtils.getInstance().savePreferences("key_message_face_link_remind_count", sum);
        showBadger();
    }

    public int getFaceMessageRemindCount() {
        return PreferenceUtils.getInstance().getInt("key_message_face_link_remind_count");
    }

    public void clearFaceMessageRemindCount() {
        PreferenceUtils.getInstance().savePreferences("key_message_face_link_remind_count", 0);
    }

    public void showBadger() {
        // The badge shows the total of both counts: 4 messages plus 5 face reminders gives 9.
        int count = RemindCountManager.getInstance().getMessageRemindCount() + getFaceMessageRemindCount();
        ShortcutBadger.applyCount(RBApplication.getInstance(), count);
    }
}
