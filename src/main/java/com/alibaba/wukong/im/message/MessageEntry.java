/*
 * Maps one stored message onto table columns through the bee table annotations. Each public field
 * becomes a column placed by its sort value. The unique index pairs cid with mid, so the same mid
 * may occur in two conversations but only once in each. A second, non-unique index covers localId.
 */
package com.alibaba.wukong.im.message;

import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

/**
 * Schema of the message tables "tbmsg_0".."tbmsg_127" (MessageDao picks one by conversation). The
 * column order is the one MessageDao.cursorToMessage reads by index; a message is unique by
 * conversation and message id.
 */
@DBTable(name = MessageEntry.TABLE_NAME)
public class MessageEntry extends BaseTableEntry {

    /**
     * This is the shared prefix of the numbered tables named in the class comment.
     */
    public final static String TABLE_NAME = "tbmsg";

    /**
     * cid is the first key of the composite unique index idx_msg_cid_mid, and mid is the second.
     * cid is the only column declared non-nullable.
     */
    @DBColumn(name = "cid", nullable = false, sort = 1, uniqueIndexName = "idx_msg_cid_mid:1")
    public String cid;

    /**
     * idx_msg_local is a plain index rather than a unique one, so lookups by localId use the
     * index, yet two rows may hold the same localId.
     */
    @DBColumn(name = "localId", sort = 2, indexName = "idx_msg_local:1")
    public String localId;

    /**
     * mid is part of the unique key but is not marked non-nullable.
     */
    @DBColumn(name = "mid", sort = 3, uniqueIndexName = "idx_msg_cid_mid:2")
    public long mid;

    @DBColumn(name = "senderId", sort = 4)
    public long senderId;

    @DBColumn(name = "type", sort = 5)
    public int type;

    @DBColumn(name = "creatorType", sort = 6)
    public int creatorType;

    @DBColumn(name = "createdAt", sort = 7)
    public long createdAt;

    @DBColumn(name = "lastModify", sort = 8)
    public long lastModify;

    @DBColumn(name = "messageStatus", sort = 9)
    public int messageStatus;

    @DBColumn(name = "unreadCount", sort = 10)
    public int unreadCount;

    @DBColumn(name = "totalCount", sort = 11)
    public int totalCount;

    @DBColumn(name = "contentType", sort = 12)
    public int contentType;

    @DBColumn(name = "content", sort = 13)
    public String content;

    @DBColumn(name = "tag", sort = 14)
    public int tag;

    @DBColumn(name = "extension", sort = 15)
    public String extension;

    @DBColumn(name = "privateTag", sort = 16)
    public long privateTag;

    @DBColumn(name = "privateExtension", sort = 17)
    public String privateExtension;

    @DBColumn(name = "isRead", sort = 18)
    public int isRead;

    @DBColumn(name = "localExtras", sort = 19)
    public String localExtras;

    @DBColumn(name = "recall", sort = 20)
    public int recall;

    /**
     * The column is named "sentlocaltime" in lower case, unlike the field. Any query text must use
     * the column name.
     */
    @DBColumn(name = "sentlocaltime", sort = 21)
    public long sentLocalTime;

    @DBColumn(name = "viewStatus", sort = 22)
    public int viewStatus;

    @DBColumn(name = "flag", sort = 23)
    public int flag;

    /**
     * This is the last column, with sort 24. A new column belongs after it to keep the index of
     * every earlier column.
     */
    @DBColumn(name = "atOpenIds", sort = 24)
    public String atOpenIds;
}
