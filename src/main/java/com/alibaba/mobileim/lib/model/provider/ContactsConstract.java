/*
 * Names the contact tables of the kit's database. Each uri's last path segment equals its table
 * name, which DataBaseUtils reads as the table, and each UNIQUE_COLUMNS set is the key under which
 * a new write replaces an existing row.
 */
package com.alibaba.mobileim.lib.model.provider;

import android.net.Uri;

/**
 * The kit's database of contacts: contacts, their groups and the cloud message time line of
 * each conversation.
 */
public class ContactsConstract {

    public static final class WXContacts {
        public static final String TABLE_NAME = "wxcontacts";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Constract.BASE_URI, TABLE_NAME);
        /**
         * A contact written again with the same userId replaces the stored row.
         */
        public static final String[] UNIQUE_COLUMNS = { "userId" };
    }

    public static final class Groups {
        public static final String TABLE_NAME = "wxgroups";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Constract.BASE_URI, TABLE_NAME);
        public static final String[] UNIQUE_COLUMNS = { "groupId" };
    }

    public static final class CloudMsgNewTimeLine {
        public static final String TABLE_NAME = "cloud_msg_new_timeline";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(Constract.BASE_URI, TABLE_NAME);
        /**
         * The key column is spelled all lower-case, so writes must use "conversationid" for the
         * key to match.
         */
        public static final String[] UNIQUE_COLUMNS = { "conversationid" };
    }
}
