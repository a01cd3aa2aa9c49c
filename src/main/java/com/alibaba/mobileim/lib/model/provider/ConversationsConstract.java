package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * The kit's database of conversations, one row a conversation.
 */
public class ConversationsConstract {

    public static final class Conversations {
        public static final String TABLE_NAME = "conversations";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Constract.BASE_URI, TABLE_NAME);
        public static final String[] UNIQUE_COLUMNS = { "conversationId" };
    }
}
