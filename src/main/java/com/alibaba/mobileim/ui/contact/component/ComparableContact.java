package com.alibaba.mobileim.ui.contact.component;

import com.alibaba.mobileim.contact.IYWContactWithOnlineInfo;
import com.alibaba.mobileim.utility.AccountInfoTools;

/**
 * A contact of the contacts screen: sortable and searchable by its spelled name (see the kit's
 * ComparableContact), and with its online state (0 is online) for a grey or coloured head.
 */
public class ComparableContact extends com.alibaba.mobileim.gingko.model.contact.ComparableContact
        implements IYWContactWithOnlineInfo {

    private int onlineStatus;

    public ComparableContact(String showName, String userId, String dnick, String avatarPath, String appKey) {
        super(showName, dnick, userId, avatarPath, appKey, AccountInfoTools.getPrefix(appKey));
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }
}
