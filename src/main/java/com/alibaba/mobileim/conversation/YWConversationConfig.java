package com.alibaba.mobileim.conversation;

/**
 * Settings of the conversation screens: whether a chat opened from a sub-account switches to the
 * main account (set by the app, off unless it says so).
 */
public class YWConversationConfig {

    private static boolean sChangeToMainAccount;

    public static boolean isChangeToMainAccount() {
        return sChangeToMainAccount;
    }

    public static void setChangeToMainAccount(boolean changeToMainAccount) {
        sChangeToMainAccount = changeToMainAccount;
    }
}
