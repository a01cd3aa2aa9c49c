/*
 * Reports tribe operations with a success flag and tribe id; invite and expel add affected user
 * ids as a Long array, and joining uses separate success and error methods with codes.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

public interface TribeOperationCallback {
    void onCreateTribe(boolean success, long tribeId);

    void onInviteTribe(boolean success, long tribeId, Long[] userIds);

    void onExpelMember(boolean success, long tribeId, Long[] userIds);

    void onUpdateTitle(boolean success, long tribeId);

    void addTribeSuccess(long tribeId, int code);

    void addTribeError(long tribeId, int code, String error);
}
