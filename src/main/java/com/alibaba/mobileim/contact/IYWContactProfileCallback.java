package com.alibaba.mobileim.contact;

import android.content.Intent;

/**
 * The app's own profiles of users of its own app key: the kit asks it before its own.
 */
public interface IYWContactProfileCallback {

    /** The profile to show for the user, or null for the kit's own. */
    IYWContact onFetchContactInfo(String userId);

    /** The screen that a tap on the user's head opens, or null for none. */
    Intent onShowProfileActivity(String userId);
}
