package com.alibaba.mobileim.contact.callback;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * The app's profile callback that is told where the profile is shown (P2P or tribe chat, and
 * which conversation).
 */
public interface IYWProfileCallbackEx {

    /** The profile to show, or null for the kit's own. */
    IYWContact onFetchProfileInfo(YWProfileCallbackParam param);
}
