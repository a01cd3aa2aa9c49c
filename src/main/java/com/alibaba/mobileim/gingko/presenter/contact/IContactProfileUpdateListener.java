package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * Hears that a contact's profile (name, head picture) changed.
 */
public interface IContactProfileUpdateListener {

    void onProfileUpdate(String userId, String appKey);
}
