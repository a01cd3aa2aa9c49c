package com.alibaba.mobileim.channel.util;

import android.text.TextUtils;

/**
 * Account ids of the IM channel. A long user id is an 8-letter site prefix ("cntaobao",
 * "cnhhupan", "cnalichn", "enaliint", "cnbotbot") followed by the short id; a sub-account is
 * "main:sub".
 */
public class AccountUtils {

    private static final String CN_TAOBAO = "cntaobao";
    private static final String CN_HUPAN = "cnhhupan";
    private static final String CN_ALICHN = "cnalichn";
    private static final String EN_ALIINT = "enaliint";
    private static final String CN_BOTBOT = "cnbotbot";
    private static final String[] PREFIXES = {CN_TAOBAO, CN_HUPAN, CN_ALICHN, EN_ALIINT, CN_BOTBOT};
    private static final int PREFIX_LENGTH = 8;

    private static boolean hasPrefix(String userId, String prefix) {
        return userId != null && userId.startsWith(prefix);
    }

    public static boolean isCnTaobaoUserId(String userId) {
        return hasPrefix(userId, CN_TAOBAO);
    }

    public static boolean isCnhHupanUserId(String userId) {
        return hasPrefix(userId, CN_HUPAN);
    }

    public static boolean isCnAliChnUserId(String userId) {
        return hasPrefix(userId, CN_ALICHN);
    }

    public static boolean isEnAliIntUserId(String userId) {
        return hasPrefix(userId, EN_ALIINT);
    }

    public static boolean isCnBotbotUserId(String userId) {
        return hasPrefix(userId, CN_BOTBOT);
    }

    /** The site prefix of {@code userId}, or "" when it has none. */
    public static String getPrefixFromUserId(String userId) {
        if (userId != null) {
            for (String prefix : PREFIXES) {
                if (userId.startsWith(prefix)) {
                    return prefix;
                }
            }
        }
        return "";
    }

    /** The id without its site prefix. */
    public static String getShortSnick(String userId) {
        if (userId == null) {
            return null;
        }
        return userId.substring(getPrefixFromUserId(userId).length());
    }

    public static String getShortUserID(String userId) {
        return getShortSnick(userId);
    }

    public static String getHupanPrefix() {
        return CN_HUPAN;
    }

    public static String addCnTaobaoPrefix(String userId) {
        if (TextUtils.isEmpty(userId) || getPrefixFromUserId(userId).length() == PREFIX_LENGTH) {
            return userId;
        }
        return CN_TAOBAO + userId;
    }

    /** The Taobao id as the same user's hupan (IM) id. */
    public static String tbIdToHupanId(String userId) {
        if (isCnTaobaoUserId(userId)) {
            return CN_HUPAN + userId.substring(PREFIX_LENGTH);
        }
        return userId;
    }

    public static String hupanIdToTbId(String userId) {
        if (isCnhHupanUserId(userId)) {
            return CN_TAOBAO + userId.substring(PREFIX_LENGTH);
        }
        return userId;
    }

    /** Whether the id is a sub-account of a group (company) account: "main:sub". */
    public static boolean isAliGroupAccount(String userId) {
        return userId != null && userId.indexOf(':') > 0;
    }

    /** The main account of a sub-account id; the id itself otherwise. */
    public static String getMainAccouintId(String userId) {
        if (userId == null) {
            return null;
        }
        int colon = userId.indexOf(':');
        return colon > 0 ? userId.substring(0, colon) : userId;
    }

    /** Whether the two ids are one account: the same ignoring case, a Taobao id and its hupan id alike. */
    public static boolean equalAccount(String userId1, String userId2) {
        if (userId1 == null || userId2 == null) {
            return false;
        }
        return tbIdToHupanId(userId1).equalsIgnoreCase(tbIdToHupanId(userId2));
    }

    /** Whether the app id is one of the group's own apps (1 Qianniu, 2 Wangxin, 3 Taobao), not an open app. */
    public static boolean isAliGroupAppId(int appId) {
        return appId == 1 || appId == 2 || appId == 3;
    }
}
