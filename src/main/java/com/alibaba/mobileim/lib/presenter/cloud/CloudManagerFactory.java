package com.alibaba.mobileim.lib.presenter.cloud;

import android.content.Context;

import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.cloudmessage.CloudMessageLoadManager;

/**
 * Makes the account's cloud managers.
 */
public class CloudManagerFactory {

    public static ICloudMessageManager createCloudMessageManager(Context context, Account account) {
        return new CloudMessageLoadManager(account, context);
    }

    /**
     * The in-process server stand-in keeps no cloud copy of the conversations, so there is no
     * manager to load them from; callers skip the cloud load on null.
     */
    public static ICloudConversationManager createCloudConversationManager(Context context, Account account) {
        return null;
    }
}
