/*
 * Resolves the name a logged-in account should display for a user. It uses a non-empty show name
 * from that account's contact profile, otherwise the message author's name when a message is
 * given, otherwise the user's short id. Every overload funnels into the one taking an app key and
 * a user id.
 */
package com.alibaba.mobileim.utils;

import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.AccountInfoTools;

/**
 * The display nick the logged-in account (by long id) sees for a user: the show name of the
 * user's profile where the account's contact service knows one, else the message's author name,
 * else the user's short id.
 */
public class YWDnickUtil {

    /**
     * The app key is taken from the long user id, and the short id is passed on.
     */
    public static String getDnickIfCan(String longLoginUserId, String longUserId) {
        return getDnickIfCan(longLoginUserId, AccountInfoTools.getAppkeyFromUserId(longUserId),
                AccountUtils.getShortUserID(longUserId));
    }

    public static String getDnickIfCan(String longLoginUserId, String appKey, String userId) {
        String shortUserId = AccountUtils.getShortUserID(userId);
        // Without a login id or a user id, no lookup is made and the short id is returned as is.
        if (TextUtils.isEmpty(longLoginUserId) || TextUtils.isEmpty(shortUserId)) {
            return shortUserId;
        }
        IYWContactService contactService = YWAPI.getIMKitInstance(
                AccountUtils.getShortUserID(longLoginUserId), appKey).getContactService();
        IYWContact contact = contactService == null ? null : contactService.getContactProfileInfo(shortUserId, appKey);
        if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
            return contact.getShowName();
        }
        return shortUserId;
    }

    public static String getDnickIfCan(String longLoginUserId, String longUserId, YWMessage message) {
        String nick = getDnickIfCan(longLoginUserId, longUserId);
        // The author name wins only when the lookup gave back the bare short id, for example when
        // no profile show name was found.
        if (message != null && TextUtils.equals(nick, AccountUtils.getShortUserID(longUserId))
                && !TextUtils.isEmpty(message.getAuthorUserName())) {
            return message.getAuthorUserName();
        }
        return nick;
    }

    public static String getDnickIfCan(String longLoginUserId, IYWContact contact) {
        if (contact == null) {
            return null;
        }
        return getDnickIfCan(longLoginUserId, contact.getAppKey(), contact.getUserId());
    }
}
