/*
 * Keeps a face-message reminder count in preferences and pushes the sum of it and
 * RemindCountManager's message count to the launcher icon badge through ShortcutBadger. One lazily
 * created instance is shared through the synchronized getInstance.
 */
package com.alibaba.android.luffy.face;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.contact.RemindCountManager;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FaceMessageRemindManager {

    private static FaceMessageRemindManager instance;

    private FaceMessageRemindManager() {
    }

    public static synchronized FaceMessageRemindManager getInstance() {
        if (instance == null) {
            instance = new FaceMessageRemindManager();
        }
        return instance;
    }

    public int getFaceMessageRemindCount() {
        return PreferenceUtils.getInstance().getInt("key_message_face_link_remind_count");
    }

    /**
     * A negative count lowers the stored total; the badge is refreshed after the write, so it
     * includes the new value.
     */
    public void raiseFaceMessageRemindCount(int count) {
        int remindCount = PreferenceUtils.getInstance().getInt("key_message_face_link_remind_count")
                + count;
        PreferenceUtils.getInstance().savePreferences("key_message_face_link_remind_count", remindCount);

        showBadger();
    }

    /**
     * Resets only the stored value; the badge keeps its last number until showBadger runs.
     */
    public void clearFaceMessageRemindCount() {
        PreferenceUtils.getInstance().savePreferences("key_message_face_link_remind_count", 0);
    }

    /**
     * The combine count lives under its own key and is not part of the badge sum.
     */
    public int getFaceMessageRemindCombineCount() {
        return PreferenceUtils.getInstance().getInt("key_message_face_link_remind_combine_count", 0);
    }

    public void setFaceMessageRemindCombineCount(int count) {
        PreferenceUtils.getInstance().savePreferences("key_message_face_link_remind_combine_count", count);
    }

    public void showBadger() {
        int count = RemindCountManager.getInstance().getMessageRemindCount() + getFaceMessageRemindCount();
        ShortcutBadger.applyCount(RBApplication.getInstance(), count);
    }
}
