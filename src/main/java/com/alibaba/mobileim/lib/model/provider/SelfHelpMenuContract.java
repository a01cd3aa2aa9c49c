package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * The kit's database of the shops' self-help menus, one row a shop conversation.
 */
public class SelfHelpMenuContract {

    public static final class WxSelfHelpMenu {
        public static final String TABLE_NAME = "wx_self_help_menu";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Constract.BASE_URI, TABLE_NAME);
        public static final String[] UNIQUE_COLUMNS = { "shopConversationId" };
    }
}
