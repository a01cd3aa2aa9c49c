/*
 * Maps one stored conversation onto the columns of its table through the bee table annotations.
 * Each public field is a column, its sort value fixes the column's place, and cid alone forms the
 * unique index. The table's name comes from TABLE_NAME.
 */
package com.alibaba.wukong.im.conversation;

import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

/**
 * Schema of "tbconversation", one row per conversation id. The column order is the one
 * ConversationDao.fromCursor reads by index.
 */
@DBTable(name = ConversationDBEntry.TABLE_NAME)
public class ConversationDBEntry extends BaseTableEntry {

    public final static String TABLE_NAME = "tbconversation";

    /**
     * This is the only column declared non-nullable. The ":1" suffix puts it first, and alone, in
     * idx_conv_cid, which keeps at most one row per cid.
     */
    @DBColumn(name = "cid", nullable = false, sort = 1, uniqueIndexName = "idx_conv_cid:1")
    public String cid;

    /**
     * The sort values run without gaps from 1 here to 21 at atStatus.
     */
    @DBColumn(name = "tag", sort = 2)
    public long tag;

    @DBColumn(name = "type", sort = 3)
    public int type;

    @DBColumn(name = "title", sort = 4)
    public String title;

    @DBColumn(name = "lastMid", sort = 5)
    public long lastMid;

    @DBColumn(name = "icon", sort = 6)
    public String icon;

    @DBColumn(name = "unreadCount", sort = 7)
    public int unreadCount;

    @DBColumn(name = "draftContent", sort = 8)
    public String draftContent;

    @DBColumn(name = "status", sort = 9)
    public int status;

    @DBColumn(name = "memberCount", sort = 10)
    public int memberCount;

    @DBColumn(name = "ext", sort = 11)
    public String ext;

    @DBColumn(name = "privateExt", sort = 12)
    public String privateExt;

    @DBColumn(name = "createAt", sort = 13)
    public long createAt;

    @DBColumn(name = "lastModify", sort = 14)
    public long lastModify;

    @DBColumn(name = "isNotification", sort = 15)
    public int isNotification;

    @DBColumn(name = "localExtras", sort = 16)
    public String localExtras;

    @DBColumn(name = "top", sort = 17)
    public long top;

    @DBColumn(name = "ownerId", sort = 18)
    public long ownerId;

    @DBColumn(name = "authority", sort = 19)
    public int authority;

    @DBColumn(name = "flag", sort = 20)
    public int flag;

    /**
     * Because sort decides the column order, a column appended with sort 22 leaves every earlier
     * index as it is. A column inserted between existing ones shifts the index of each column
     * after it.
     */
    @DBColumn(name = "atStatus", sort = 21)
    public int atStatus;
}
