package com.alibaba.mobileim.kit.common;

import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.UserContext;

/**
 * The profile that the app gives for a user (through the account's contact service and the app's
 * profile callbacks), or null when it gives none.
 */
public class IMProfileUtil {

    /** The profile of the message's author, as shown in a P2P or a tribe chat. */
    public static IYWContact getCustomProfileInfo(UserContext userContext, YWMessage message,
                                                  YWProfileCallbackParam.ProfileType profileType) {
        if (message == null) {
            return null;
        }
        YWProfileCallbackParam param = new YWProfileCallbackParam(message.getAuthorUserId(),
                message.getAuthorAppkey(), profileType);
        param.conversationId = message.getConversationId();
        return getCustomProfileInfo(userContext, param);
    }

    /** The profile of the user in the conversation of the ccode (may be empty). */
    public static IYWContact getCustomProfileInfo(String ccode, UserContext userContext, String userId, String appKey) {
        YWProfileCallbackParam param = new YWProfileCallbackParam(userId, appKey);
        if (ccode != null) {
            param.ccode = ccode;
        }
        return getCustomProfileInfo(userContext, param);
    }

    /** The profile of the user as a member of the tribe. */
    public static IYWContact getCustomProfileInfo(UserContext userContext, String userId, String appKey, String tribeId) {
        YWProfileCallbackParam param = new YWProfileCallbackParam(userId, appKey,
                YWProfileCallbackParam.ProfileType.TribeChat);
        param.conversationId = tribeId;
        return getCustomProfileInfo(userContext, param);
    }

    private static IYWContact getCustomProfileInfo(UserContext userContext, YWProfileCallbackParam param) {
        if (userContext == null || TextUtils.isEmpty(param.userid)) {
            return null;
        }
        YWIMKit imKit = YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
        IYWContactService contactService = imKit != null ? imKit.getContactService() : null;
        if (contactService == null) {
            return null;
        }
        return contactService.getContactProfileInfo(param.userid, param.appkey);
    }
}
