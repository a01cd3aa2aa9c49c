package com.alibaba.mobileim.kit.chat.task;

import android.content.Context;

import com.alibaba.mobileim.utility.UserContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tells whether a link of a chat message is a goods page (a page with an item id), so the chat
 * shows it as a goods card. The goods link is the address the card's goods info is asked from.
 */
public class TaobaoItemUrlMatch {

    private Pattern mItemPattern;

    /**
     * Builds the goods link pattern once; later calls keep it.
     */
    public synchronized void init(Context context) {
        if (mItemPattern == null) {
            mItemPattern = Pattern.compile(
                    "^https?://[\\w.-]*(taobao|tmall)\\.com/[^\\s]*?[?&](id|item_id|itemId)=(\\d+)[^\\s]*$",
                    Pattern.CASE_INSENSITIVE);
        }
    }

    /**
     * The address of the goods info for a goods link; null for any other link.
     */
    public String matchItemUrl(UserContext userContext, String url) {
        if (url == null || mItemPattern == null) {
            return null;
        }
        Matcher matcher = mItemPattern.matcher(url.trim());
        return matcher.matches() ? url.trim() : null;
    }
}
