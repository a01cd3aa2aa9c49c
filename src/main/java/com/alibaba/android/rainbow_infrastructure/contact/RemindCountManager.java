/*
 * Keeps reminder counters in PreferenceUtils under fixed string keys and mirrors their sum onto
 * the launcher icon badge through ShortcutBadger. Most clear, raise, reduce and set methods write
 * one counter and then call showBadger, which re-reads six keys and applies the total. The
 * Application is held only weakly and has to be supplied through init before any method that
 * reaches showBadger runs. No count is cached in fields; every read goes back to
 * PreferenceUtils.getInstance().
 */
package com.alibaba.android.rainbow_infrastructure.contact;

import android.app.Application;

import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import java.lang.ref.WeakReference;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Description  : 用于管理消息提醒计数及角标.
 */
public class RemindCountManager {

    /**
     * Weak so the manager does not keep the Application alive; showBadger dereferences this field,
     * so without a prior init it is null and that call throws NullPointerException.
     */
    private WeakReference<Application> appRef;
    private static RemindCountManager instance = null;

    /**
     * Lazily creates the shared instance; synchronized so two first callers cannot each create
     * one.
     */
    public static synchronized RemindCountManager getInstance() {
        if (instance == null) {
            instance = new RemindCountManager();
        }
        return instance;
    }

    public void init(Application application) {
        appRef = new WeakReference<>(application);
    }

    public void clearAtRemindCount() {
        PreferenceUtils.getInstance().savePreferences("key_message_post_at_remind_count", 0);
        showBadger();
    }

    public void clearCommentRemindCount() {
        PreferenceUtils.getInstance().savePreferences("key_message_post_comment_remind_count", 0);
        showBadger();
    }

    /**
     * Resets the face-light counter without refreshing the badge, unlike the other clear methods.
     */
    public void clearFaceLightRemindCount() {
        PreferenceUtils.getInstance().savePreferences("key_message_face_light_remind_count", 0);
    }

    public void clearFriendRemindCount() {
        PreferenceUtils.getInstance().savePreferences("key_message_friend_request_remind_count", 0);
        showBadger();
    }

    /**
     * Runs three clears in turn, so the badge is recomputed three times, each time from the
     * counters cleared so far.
     */
    public void clearPostMsgRemindCount() {
        clearAtRemindCount();
        clearCommentRemindCount();
        clearScoreRemindCount();
    }

    public void clearScoreRemindCount() {
        PreferenceUtils.getInstance().savePreferences("key_message_post_score_remind_count", 0);
        showBadger();
    }

    public int getAtRemindCount() {
        return PreferenceUtils.getInstance().getInt("key_message_post_at_remind_count");
    }

    public int getChatRemindTotalCount() {
        return PreferenceUtils.getInstance().getInt("key_message_chat_remind_total_count");
    }

    public int getCommentRemindCount() {
        return PreferenceUtils.getInstance().getInt("key_message_post_comment_remind_count");
    }

    /**
     * Always returns 0 and does not read the stored face-light counter.
     */
    public int getFaceLightRemindCount() {
        return 0;
    }

    /**
     * Returns -1 as a flag when only the special-friend count is set: friend 0 with special 3
     * gives -1, friend 2 with special 3 gives 2, and friend 0 with special 0 gives 0.
     */
    public int getFriendAndFaceLightRemindCount() {
        int friendCount = PreferenceUtils.getInstance().getInt("key_message_friend_request_remind_count");
        int feedCount = PreferenceUtils.getInstance().getInt("key_show_special_friend_remind_count", 0);
        if (feedCount > 0 && friendCount == 0) {
            return -1;
        }
        return friendCount;
    }

    public int getFriendRemindCount() {
        return PreferenceUtils.getInstance().getInt("key_message_friend_request_remind_count");
    }

    /**
     * Adds six stored counters, including the chat total set from outside, into the figure shown
     * on the badge; nothing is clamped here, so a negative counter lowers the total.
     */
    public int getMessageRemindCount() {
        int messageRemindCount = 0;
        messageRemindCount += PreferenceUtils.getInstance().getInt("key_message_friend_request_remind_count");
        messageRemindCount += PreferenceUtils.getInstance().getInt("key_message_post_at_remind_count");
        messageRemindCount += PreferenceUtils.getInstance().getInt("key_message_post_comment_remind_count");
        messageRemindCount += PreferenceUtils.getInstance().getInt("key_message_post_score_remind_count");
        messageRemindCount += PreferenceUtils.getInstance().getInt("key_message_chat_remind_total_count");
        messageRemindCount += PreferenceUtils.getInstance().getInt("key_message_face_link_remind_count");
        return messageRemindCount;
    }

    /**
     * Sums only the at, comment and score counters, the same three that clearPostMsgRemindCount
     * resets.
     */
    public int getPostMsgRemindCount() {
        int postMsgRemindCount = 0;
        postMsgRemindCount += PreferenceUtils.getInstance().getInt("key_message_post_at_remind_count");
        postMsgRemindCount += PreferenceUtils.getInstance().getInt("key_message_post_comment_remind_count");
        postMsgRemindCount += PreferenceUtils.getInstance().getInt("key_message_post_score_remind_count");
        return postMsgRemindCount;
    }

    public int getScoreRemindCount() {
        return PreferenceUtils.getInstance().getInt("key_message_post_score_remind_count");
    }

    /**
     * Reads the stored value, adds one and writes it back before refreshing the badge, so 4
     * becomes 5; the comment and score raises below work the same way.
     */
    public void raiseAtRemindCount() {
        int count = PreferenceUtils.getInstance().getInt("key_message_post_at_remind_count");
        count++;
        PreferenceUtils.getInstance().savePreferences("key_message_post_at_remind_count", count);
        showBadger();
    }

    public void raiseCommentRemindCount() {
        int count = PreferenceUtils.getInstance().getInt("key_message_post_comment_remind_count");
        count++;
        PreferenceUtils.getInstance().savePreferences("key_message_post_comment_remind_count", count);
        showBadger();
    }

    /**
     * Stores amount as the new value rather than adding it, uses putInt where the other writers
     * use savePreferences, and does not refresh the badge.
     */
    public void raiseFaceLightRemindCount(int amount) {
        PreferenceUtils.getInstance().putInt("key_message_face_light_remind_count", amount);
    }

    public void raiseScoreRemindCount() {
        int count = PreferenceUtils.getInstance().getInt("key_message_post_score_remind_count");
        count++;
        PreferenceUtils.getInstance().savePreferences("key_message_post_score_remind_count", count);
        showBadger();
    }

    /**
     * Has no lower bound: with 0 stored it writes -1, unlike updateFriendRemindCount, which floors
     * at 0.
     */
    public void reduceAtRemindCount() {
        int count = PreferenceUtils.getInstance().getInt("key_message_post_at_remind_count");
        count--;
        PreferenceUtils.getInstance().savePreferences("key_message_post_at_remind_count", count);
        showBadger();
    }

    /**
     * Replaces the chat total outright with the caller's figure, then refreshes the badge.
     */
    public void setChatRemindTotalCount(int totalAmount) {
        PreferenceUtils.getInstance().savePreferences("key_message_chat_remind_total_count", totalAmount);
        showBadger();
    }

    /**
     * Recomputes the sum on every call, so the badge matches whatever the preferences hold at that
     * moment.
     */
    public void showBadger() {
        int badgerRemindCount = getMessageRemindCount();
        ShortcutBadger.applyCount(appRef.get(), badgerRemindCount);
    }

    /**
     * true raises the count by one and false lowers it by one, floored at 0: with 0 stored, false
     * gives max(0, -1) = 0.
     */
    public void updateFriendRemindCount(boolean add) {
        int current = PreferenceUtils.getInstance().getInt("key_message_friend_request_remind_count");
        int changed = add ? current + 1 : current - 1;
        changed = Math.max(0, changed);
        PreferenceUtils.getInstance().savePreferences("key_message_friend_request_remind_count", changed);
        showBadger();
    }

}
