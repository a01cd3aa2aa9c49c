/*
 * Maps one stored user profile onto table columns through the bee table annotations. Each field's
 * sort value fixes its place, and openId is both non-nullable and unique.
 */
package com.alibaba.wukong.im.user;

import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

/**
 * Schema of "tbuser", one row per open id. The column order is the one UserDao.readUser reads by
 * index.
 */
@DBTable(name = UserDBEntry.TABLE_NAME)
public class UserDBEntry extends BaseTableEntry {

    public final static String TABLE_NAME = "tbuser";

    /**
     * The single-column unique index idx_user_openid allows at most one row per openId.
     */
    @DBColumn(name = "openId", nullable = false, sort = 1, uniqueIndexName = "idx_user_openid:1")
    public long openId;

    @DBColumn(name = "nickname", sort = 2)
    public String nickname;

    @DBColumn(name = "nicknamePinyin", sort = 3)
    public String nicknamePinyin;

    @DBColumn(name = "avatar", sort = 4)
    public String avatar;

    @DBColumn(name = "isActive", sort = 5)
    public int isActive;

    @DBColumn(name = "ver", sort = 6)
    public long ver;

    @DBColumn(name = "type", sort = 7)
    public int type;

    /**
     * This is the last column, with sort 8. Adding a new column after it leaves the index of each
     * earlier column unchanged.
     */
    @DBColumn(name = "extension", sort = 8)
    public String extension;
}
