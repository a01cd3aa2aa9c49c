package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * The kit's database of messages: the address of each table and the columns that name one row
 * (a row written again with the same values replaces the old one).
 */
public class Constract {

    public static final String AUTHORITY = "com.alibaba.mobileim.provider";

    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

    public static final class Messages {
        public static final String TABLE_NAME = "messages";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);
        public static final String[] UNIQUE_COLUMNS = { "messageId", "sendId", "conversationId" };
    }

    /** @-messages: the message itself and its targets, each by message id and conversation. */
    public static final class AtMessageRelated {
        public static final String TABLE_NAME = "at_message_related";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_URI, TABLE_NAME);
        public static final String[] UNIQUE_COLUMNS = { "msgId", "conversationId", "direction", "senderId" };
    }
}
