package com.alibaba.mobileim.lib.presenter.conversation;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.lib.model.conversation.ConversationConstPrefix;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.IMPrefsTools;

/**
 * Which parent tribe (its ccode) an AMP child tribe belongs to, as the account's preferences keep
 * it, and the conversation of that parent.
 */
public class AmpTribeRelationBiz {

    private static final String KEY_PARENT = "amp_parent_tribe_";

    /** The ccode of the tribe's parent, or null when none is known. */
    public static String getParentTribeId(UserContext userContext, String tribeId) {
        if (userContext == null || TextUtils.isEmpty(tribeId)) {
            return null;
        }
        String parent = IMPrefsTools.getStringPrefs(IMChannel.getApplication(),
                KEY_PARENT + userContext.getLongUserId() + "_" + tribeId);
        return TextUtils.isEmpty(parent) ? null : parent;
    }

    public static String getParentConversationId(String parentCCode) {
        return TextUtils.isEmpty(parentCCode) ? null : ConversationConstPrefix.TRIBE_CHATTING_ID + parentCCode;
    }
}
