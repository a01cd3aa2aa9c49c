package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;

/**
 * Profiles asked for with where they are shown: the contact service's profile of the user.
 */
public class IMBaseProfileUtil {

    /** The profile the contact service knows for the param's user, or null. */
    public static IYWContact getContactProfileInfoEx(IYWContactService contactService, YWProfileCallbackParam param) {
        if (contactService == null || param == null) {
            return null;
        }
        return contactService.getContactProfileInfo(param.userid, param.appkey);
    }
}
