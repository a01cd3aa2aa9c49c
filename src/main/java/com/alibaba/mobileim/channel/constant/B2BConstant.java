package com.alibaba.mobileim.channel.constant;

import com.alibaba.mobileim.channel.util.AccountUtils;

/**
 * B2B accounts: a token key is the account followed by TOKEN_SEPARATOR and the token; the login
 * id of an account is the account without its site prefix.
 */
public class B2BConstant {

    public static final String TOKEN_SEPARATOR = "#";

    /** The account of an account or token key. */
    public static String getAccount(String tokenId) {
        if (tokenId == null) {
            return null;
        }
        int index = tokenId.indexOf(TOKEN_SEPARATOR);
        return index > 0 ? tokenId.substring(0, index) : tokenId;
    }

    public static String getLoginId(String account) {
        return AccountUtils.getShortSnick(getAccount(account));
    }
}
