package com.alibaba.android.luffy.face.event;

/**
 * Event pairing an action code with whether the user agreed. ACTION_NONE, 0, is the only action
 * defined here.
 */
public class PrivacyAgreementResult {

    public static final int ACTION_NONE = 0;

    private int action;
    private boolean agreedByUser;

    public PrivacyAgreementResult(int result, boolean agreed) {
        action = result;
        agreedByUser = agreed;
    }

    public int getAction() {
        return action;
    }

    public boolean isAgreeByUser() {
        return agreedByUser;
    }
}
