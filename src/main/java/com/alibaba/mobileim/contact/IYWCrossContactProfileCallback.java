package com.alibaba.mobileim.contact;

import android.content.Intent;

import com.alibaba.mobileim.lib.model.contact.Contact;

/**
 * The app's own profiles of users: the kit asks it before its own.
 */
public interface IYWCrossContactProfileCallback {

    /** The profile to show for the user, or null for the kit's own. */
    IYWContact onFetchContactInfo(String userId, String appKey);

    /** The screen that a tap on the user's head opens, or null for none. */
    Intent onShowProfileActivity(String userId, String appKey);

    void updateContactInfo(Contact contact);
}
