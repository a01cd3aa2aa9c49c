/*
 * Stores and reads chat messages in per-user SQLite databases through DBManager. Each
 * conversation's rows go into one of 128 tables, chosen by hashing the conversation id. Write
 * paths turn a MessageImpl into ContentValues with fillContentValues, and read paths rebuild it
 * with cursorToMessage, which reads columns by position, so both must stay in step with the
 * MessageEntry columns. Deletes either remove rows or only mark messageStatus as DELETED, and
 * every read and count here excludes DELETED rows. Batch writes run inside one transaction per
 * user, and write methods that need loggedInUserId throw ImException when it is null.
 */
package com.alibaba.wukong.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.im.Message.CreatorType;
import com.alibaba.wukong.im.Message.MessageStatus;
import com.alibaba.wukong.im.Message.MessageType;
import com.alibaba.wukong.im.message.MessageEntry;
import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 负责消息的增删改查
 */
public class MessageDao extends UserScopedService {
    
    /**
     * Package-private, so only code in this package can create the service.
     */
    MessageDao() {

    }

    /**
     * Table naming and paging constants shared by every query and write in this DAO.
     */
    public static final class MessageTables {
        /**
         * Default page size, used when a caller passes count <= 0 and as the initial capacity of
         * result lists. It is not final, so any code can change it for all callers.
         */
        public static int pageSize = 20;

        /**
         * Projection used only by countMessages, which reads the single count from column 0.
         */
        public static final String[] countColumns = {
                "COUNT(_id)"
        };

        /**
         * 根据会话的cid来计算hash值
         * 
         * @param hashKey 值
         * @return 数据库表名
         */

        public static String getTableName(String hashKey) {
            // The index is always 0..127. Math.abs(Integer.MIN_VALUE) stays negative, but that
            // value is a multiple of 128, so its remainder is 0. Example: a hash of 130 gives
            // tbmsg_2. A null key throws, so callers check for an empty cid first.
            return "tbmsg_" + (Math.abs(hashKey.hashCode()) % 128);
        }
    }

    /**
     * 删除消息
     * 
     * @param physical 是否物理删除
     */
    protected int deleteMessage(String cid, long messageId, boolean physical) {
        // Returns -1 when cid is empty or there is no current user, otherwise the number of rows
        // affected.
        if (!TextUtils.isEmpty(cid)) {
            String userId = currentUserId();
            if (userId != null) {
                if (physical) {
                    return DBManager.getInstance().delete(
                            userId, MessageEntry.class, MessageTables.getTableName(cid), "cid=? AND mid=?", new String[] {
                                    cid, Long.toString(messageId)
                            });
                } else {
                    // Soft delete keeps the row but marks it DELETED, and every read here filters
                    // that status out.
                    ContentValues values = new ContentValues();
                    values.put("messageStatus", MessageStatus.DELETED.typeValue());
                    return DBManager.getInstance()
                            .update(userId, MessageEntry.class, MessageTables.getTableName(cid), values,
                                    "cid=? AND mid=?",
                                    new String[] {
                                            cid, Long.toString(messageId)
                                    });
                }
            }
        }
        return -1;
    }
    
    /**
     * 插入多条消息
     */
    protected Map<String, ArrayList<MessageImpl>> insertMessages(String cid, Collection<MessageImpl> list)
            throws ImException {
        // The user check comes before the argument checks, so a missing user throws even for null
        // input.
        String userId = loggedInUserId();
        if (userId == null) {
            throw new ImException("database not writable");
        }
        // Null list or empty cid returns null rather than an empty map.
        if (list == null || TextUtils.isEmpty(cid)) {
            return null;
        }

        Map<String, ArrayList<MessageImpl>> result;
        ArrayList<MessageImpl> bInsert;
        ArrayList<MessageImpl> bIgnore;

        String table = MessageTables.getTableName(cid);
        result = new HashMap<String, ArrayList<MessageImpl>>();
        bInsert = new ArrayList<MessageImpl>();
        bIgnore = new ArrayList<MessageImpl>();
        // Every non-null message ends up in exactly one of these two lists, so callers can tell
        // new rows from duplicates.
        result.put("INSERT", bInsert);
        result.put("IGNORE", bIgnore);
        
        MessageImpl msg;
        ContentValues values;
        long rowId;
        DBManager.getInstance().beginTransaction(userId);
        try {
            // One ContentValues is reused for every row. It must be cleared after each insert,
            // because fillContentValues skips content columns when a message has no content, and
            // that row would otherwise keep the previous message's content.
            values = new ContentValues();
            for (Iterator<MessageImpl> iterator = list.iterator(); iterator.hasNext();) {
                msg = iterator.next();
                if (msg == null) {
                    continue;
                }
                fillContentValues(cid, msg, values);
                // With CONFLICT_IGNORE, a row that violates a table constraint is skipped instead
                // of failing the batch. A non-positive row id is then sorted into the IGNORE list.
                rowId = DBManager.getInstance().insertWithOnConflict(
                        userId, MessageEntry.class, table, values, SQLiteDatabase.CONFLICT_IGNORE);
                values.clear();
                if (rowId > 0) {
                    bInsert.add(msg);
                } else {
                    bIgnore.add(msg);
                }
            }
            
            TraceLogger.i("[Message] [DB] bInsert cid=%s sz=%d",
                    cid, bInsert.size());
            
            // This follows the SQLiteDatabase begin/setSuccessful/end pattern: an exception inside
            // the loop skips the success mark, and the finally block still ends the transaction.
            DBManager.getInstance().setTransactionSuccessful(userId);
        } finally {
            DBManager.getInstance().endTransaction(userId);
        }
        
        return result;
    }
    
    /**
     * replace类型插入多条消息
     */
    protected int replaceMessages(String cid, Collection<MessageImpl> list) throws ImException {
        // Throws when no user is logged in, and returns 0 for a null list or empty cid.
        String userId = loggedInUserId();
        if (userId == null) {
            throw new ImException("database not writable");
        }
        if (list == null || TextUtils.isEmpty(cid)) {
            return 0;
        }
        
        int result = 0;
        String table = MessageTables.getTableName(cid);
        
        MessageImpl msg;
        ContentValues values;
        long rowId;
        DBManager.getInstance().beginTransaction(userId);
        try {
            values = new ContentValues();
            
            for (Iterator<MessageImpl> iterator = list.iterator(); iterator.hasNext();) {
                msg = iterator.next();
                if (msg == null) {
                    continue;
                }
                fillContentValues(cid, msg, values);
                // REPLACE overwrites any row that conflicts on a constraint, so the count is rows
                // written, not rows newly added. Null messages are skipped and not counted.
                rowId = DBManager.getInstance().replace(userId, MessageEntry.class, table, values);
                if (rowId > 0) {
                    result++;
                }
                // Clearing after each row keeps a message without content from carrying over the
                // previous content columns.
                values.clear();
            }
            
            DBManager.getInstance().setTransactionSuccessful(userId);
        } finally {
            DBManager.getInstance().endTransaction(userId);
        }
        
        return result;
    }
    
    /**
     * 插入一条消息
     */
    protected long insertMessage(String cid, MessageImpl msg) throws ImException {
        // Returns 0 for a null message or empty cid, otherwise the row id that
        // insertWithOnConflict reports. An ignored duplicate is not inserted.
        String userId = loggedInUserId();
        if (userId == null) {
            throw new ImException("database not writable");
        }
        if (msg != null && !TextUtils.isEmpty(cid)) {
            ContentValues values = toContentValues(cid, msg);
            if (values == null) {
                return 0;
            }
            long rowId = DBManager.getInstance().insertWithOnConflict(userId,
                    MessageEntry.class,
                    MessageTables.getTableName(cid), values,
                    SQLiteDatabase.CONFLICT_IGNORE);
            return rowId;
        }
        return 0;
    }
    
    /**
     * 更新消息的未读数、总数、状态和发送时间
     */
    protected int updateMessageCounters(String cid, MessageImpl msg) {
        // Unlike the batch writers, this returns 0 instead of throwing when no user is logged in.
        String userId = loggedInUserId();
        if (userId == null) {
            return 0;
        }
        if (TextUtils.isEmpty(cid) || msg == null) {
            return 0;
        }
        // Only the counters, status and send time change. The status is written as-is, so SENDING
        // is not mapped to OFFLINE the way fillContentValues maps it.
        ContentValues v = new ContentValues();
        v.put("unreadCount", msg.unReadCount);
        v.put("totalCount", msg.receiverCount);
        v.put("messageStatus", msg.status.typeValue());
        v.put("sentlocaltime", msg.sentAt);
        // Finds the row by sender and local id rather than by mid, so it can update a row whose
        // server mid is not yet known to the caller.
        return DBManager.getInstance().update(userId, MessageEntry.class,
                MessageTables.getTableName(cid), v,
                "cid=? AND senderId=? AND localId=?",
                new String[] {
                        cid,
                        String.valueOf(msg.senderId),
                        msg.localId
                });
    }
    
    /**
     * 批量更新消息
     * @throws ImException
     */
    protected int replaceMessagesFromMap(Map<String, MessageImpl> map) throws ImException {
        // Throws without a logged-in user, and returns 0 for a null or empty map.
        String userId = loggedInUserId();
        if (userId == null) {
            throw new ImException("database not writable");
        }
        if (map == null || map.isEmpty()) {
            return 0;
        }

        int result = 0;
        Entry<String, MessageImpl> entry;
        String table;

        long rowId;
        DBManager.getInstance().beginTransaction(userId);
        try {
            ContentValues values = new ContentValues();

            for (Iterator<Entry<String, MessageImpl>> iterator = map.entrySet().iterator(); iterator
                    .hasNext();) {
                entry = iterator.next();
                if (entry == null) {
                    continue;
                }
                // Each key is a cid, so every entry may land in a different table. The map holds
                // at most one message per conversation.
                String cid = entry.getKey();
                table = MessageTables.getTableName(cid);
                fillContentValues(cid, entry.getValue(), values);
                // Counts rows whose replace returned a positive row id. The whole map is written
                // in one transaction.
                rowId = DBManager.getInstance().replace(userId,
                        MessageEntry.class, table, values);
                if (rowId > 0) {
                    result++;
                }
                values.clear();
            }

            DBManager.getInstance().setTransactionSuccessful(userId);
        } finally {
            DBManager.getInstance().endTransaction(userId);
        }

        return result;
    }
    
    /**
     * 清空会话下所有消息
     */
    protected int deleteAllMessages(String cid) {
        // A createAt of 0 takes the branch with no time bound, so every row for cid is physically
        // removed.
        return deleteMessagesBefore(cid, 0);
    }
    
    /**
     * 清空会话下参数createAt之前的消息
     */
    protected int deleteMessagesBefore(String cid, long createAt) {
        // Always deletes rows physically, and returns -1 for an empty cid or no current user.
        if (!TextUtils.isEmpty(cid)) {
            String userId = currentUserId();
            if (userId != null) {
                // The bound is strict. Example: createAt=1000 removes rows created at 999 and
                // keeps those at 1000. Any value <= 0 removes the whole conversation.
                if (createAt > 0) {
                    return DBManager.getInstance().delete(userId, MessageEntry.class,
                            MessageTables.getTableName(cid), "cid=? AND createdAt<?",
                            new String[] {
                                    cid, Long.toString(createAt)
                            });
                } else {
                    return DBManager.getInstance().delete(userId, MessageEntry.class,
                            MessageTables.getTableName(cid), "cid=?", new String[] {
                                cid
                            });
                }
            }
        }
        return -1;
    }
    
    /**
     * 批量删除消息
     */
    protected int deleteMessagesByIds(String cid, List<Long> mids, boolean physical) {
        // Returns -1 when there is no user, the cid is empty, or mids is null or empty. Otherwise
        // it returns how many ids matched at least one row.
        String userId = currentUserId();
        if (userId != null && !TextUtils.isEmpty(cid) && mids != null && !mids.isEmpty()) {
            int result = 0;
            DBManager.getInstance().beginTransaction(userId);
            try {
                // The soft-delete values are the same for every id, so they are built once outside
                // the loop.
                ContentValues values = new ContentValues();
                values.put("messageStatus", MessageStatus.DELETED.typeValue());
                for (Iterator<Long> iterator = mids.iterator(); iterator.hasNext();) {
                    Long mid = iterator.next();
                    int count;
                    if (physical) {
                        count = DBManager.getInstance()
                                .delete(userId, MessageEntry.class,
                                MessageTables.getTableName(cid),
                                        "cid=? AND mid=?",
                                        new String[] {
                                                cid, Long.toString(mid)
                                        });
                    } else {
                        count = DBManager.getInstance()
                                .update(userId, MessageEntry.class, MessageTables.getTableName(cid), values,
                                        "cid=? AND mid=?",
                                        new String[] {
                                                cid, Long.toString(mid)
                                        });
                    }

                    // Each id adds at most 1, even if its delete or update touched more than one
                    // row.
                    if (count> 0) {
                        result++;
                    }
                }
               
                DBManager.getInstance().setTransactionSuccessful(userId);
            } finally {
                DBManager.getInstance().endTransaction(userId);
            }
           
            return result;
        }
        return -1;
    }
    
    /**
     * 实体转换为ContentValues
     */
    public static ContentValues toContentValues(String cid, MessageImpl msg) {
        // Returns null only for a null message. Otherwise it returns a fresh ContentValues filled
        // with every column.
        if (msg == null) {
            return null;
        }
        ContentValues v = new ContentValues();
        fillContentValues(cid, msg, v);
        return v;
    }
    
    /**
     * 根据会话的cid更新消息内容
     */
    protected static int updateMessageValues(String cid, long mid, ContentValues values) {
        // Static so it can be called without an instance. The caller supplies the columns to
        // change, and it returns 0 with no logged-in user or an empty cid.
        String userId = loggedInUserId();
        if (userId == null) {
            return 0;
        }
        if (!TextUtils.isEmpty(cid)) {
            String table = MessageTables.getTableName(cid);
            return DBManager.getInstance().update(userId, MessageEntry.class, table, values,
                    "cid=? AND mid=?",
                    new String[] {
                            cid, Long.toString(mid)
                    });
        }
        return 0;
    }
    
    /**
     * 同上，用于批量处理
     */
    protected int updateMessagesValues(String cid, List<Long> mids, ContentValues values) {
        // Applies the same values to every mid in one transaction and returns how many mids
        // updated at least one row. It returns 0 for invalid input.
        String userId = loggedInUserId();
        if (userId == null) {
            return 0;
        }
        if (!TextUtils.isEmpty(cid) && mids != null && !mids.isEmpty()) {
            int result = 0;
            String table;
            DBManager.getInstance().beginTransaction(userId);
            try {
                for (Iterator<Long> iterator = mids.iterator(); iterator.hasNext();) {
                    Long mid = iterator.next();
                    // The table depends only on cid, so every iteration uses the same table.
                    table = MessageTables.getTableName(cid);

                    if (DBManager.getInstance().update(
                            userId, MessageEntry.class, table, values,
                            "cid=? AND mid=?",
                            new String[] {
                                    cid, Long.toString(mid)
                            }) > 0) {
                        result++;
                    }
                }

                DBManager.getInstance().setTransactionSuccessful(userId);
            } finally {
                DBManager.getInstance().endTransaction(userId);
            }

            return result;
        }
        return 0;
    }
    
    /**
     * 分页查询Message
     * @return List<MessageImpl> 
     */
    protected List<MessageImpl> queryMessages(ConversationImpl conversationImpl, MessageImpl msg, int count, boolean gt) {
        // Type -1 is non-positive, so no type filter is applied. hasMid=false excludes the anchor
        // message, and fromId=0 means no sender filter.
        return queryMessagesByType(conversationImpl, msg, count, gt, -1, false, 0);
    }
    
    /**
     * 根据不同的消息类型，分页查询Message
     * @return List<MessageImpl> 
     */
    protected List<MessageImpl> queryMessagesByType(ConversationImpl conversationImpl, MessageImpl msg, int count, boolean gt, int type, boolean hasMid, long fromId) {
        // Wraps the single type in an array. A non-positive type therefore means all types.
        return queryMessagesByTypes(conversationImpl, msg, count, gt, new int[]{type}, hasMid, fromId);
    }
    
    /**
     * Returns an empty list, never null, when there is no user or conversation id. Otherwise it
     * returns up to count messages next to the anchor msg, always ordered oldest first.
     */
    protected List<MessageImpl> queryMessagesByTypes(ConversationImpl conversationImpl, MessageImpl msg, int count, boolean gt, int[] types, boolean hasMid, long fromId) {
        String userId = currentUserId();
        if (userId == null || conversationImpl == null || TextUtils.isEmpty(conversationImpl.conversationId())) {
            return new ArrayList<MessageImpl>();
        }
        long lastModify;
        long mid;
        // A message anchors the page at its createdAt and mid. Without one, Long.MAX_VALUE (going
        // older) or 0 (going newer) lets every row pass the time bound, and mid 0 is used for the
        // mid filter.
        if (msg != null) {
            lastModify = msg.createdAt;
            mid = msg.messageId;
        } else {
            if (!gt) {
                lastModify = Long.MAX_VALUE;
                mid = 0;
            } else {
                lastModify = 0;
                mid = 0;
            }
        }
        
        List<String> args = new ArrayList<String>();
        StringBuilder whereClause = new StringBuilder(64);

        args.add(conversationImpl.conversationId());
        whereClause.append("cid=?");
        
        args.add(String.valueOf(lastModify));
        whereClause.append(" AND ");
        // Both bounds are inclusive, so messages sharing the anchor's timestamp are kept. The
        // anchor itself is excluded by the mid filter unless hasMid is true.
        if (gt) {
            whereClause.append("createdAt>=?");
        } else {
            whereClause.append("createdAt<=?");
        }
        
        // Arrays of 100 or more entries are ignored entirely, which means no type filter.
        // Non-positive entries are dropped. Example: {1,-1,3} yields "(contentType=? OR
        // contentType=?)" with args 1 and 3.
        if (types != null && types.length > 0 && types.length < 100) {
            List<String> realTypes = new ArrayList<String>();
            for (int i = 0; i < types.length; i++) {
                if (types[i] > 0) {
                    realTypes.add(String.valueOf(types[i]));
                }
            }
            int typesSize = realTypes.size();
            if (typesSize > 0) {
                whereClause.append(" AND (");
                for (int i = 0; i < typesSize; i++) {
                    whereClause.append("contentType=?");
                    args.add(realTypes.get(i));
                    if (i < typesSize - 1) {
                        whereClause.append(" OR ");
                    }
                }
                whereClause.append(")");
            }
        }
        
        // When hasMid is true the anchor message is included in the page.
        if (!hasMid) {
            whereClause.append(" AND ");
            whereClause.append("mid!=?");
            args.add(String.valueOf(mid));
        }
        if (fromId != 0) {
            whereClause.append(" AND ");
            whereClause.append("senderId=?");
            args.add(String.valueOf(fromId));
        }
        
        // no DELETED
        whereClause.append(" AND ");
        whereClause.append("messageStatus!=?");
        args.add(Integer.toString(MessageStatus.DELETED.typeValue()));

        // Offset is always 0, because paging moves by anchor time rather than by offset.
        String limit = "0, " + (count > 0 ? count : MessageTables.pageSize);
        // Going older, the query takes the newest rows before the anchor, and desc=!gt makes
        // queryMessageList reverse them. Example: anchor at 100, rows at 90, 95 and 99, count 2:
        // the query yields 99 then 95, and the list becomes [95, 99].
        String order = gt ? "createdAt ASC" : "createdAt DESC";
        return queryMessageList(userId, whereClause.toString(), args.toArray(new String[0]), order, limit, conversationImpl, !gt);
    }
    
    /**
     * 查询最后一条Message
     * @return MessageImpl
     */
    public static MessageImpl findLatestMessage(String cid, ConversationImpl item) {
        // Returns the newest non-deleted message by createdAt, or null for an empty cid, no user,
        // or no rows.
        if (!TextUtils.isEmpty(cid)) {
            String userId = currentUserId();
            if (userId != null) {
                // no DELETED
                return queryFirstMessage(
                        userId, cid, "cid=? AND messageStatus!=?",
                        new String[] {
                                cid, Integer.toString(MessageStatus.DELETED.typeValue())
                        }, "createdAt DESC", "0, 1", item);
            }
        }
        return null;
    }
    
    /**
     * 根据messageId查询消息
     * @return MessageImpl
     */
    public static MessageImpl findMessageById(String cid, long mid, ConversationImpl item) {
        // No ordering is given, since cid and mid select at most the one row returned by LIMIT 1.
        if (!TextUtils.isEmpty(cid)) {
            String userId = currentUserId();
            if (userId != null) {
                // no DELETED
                return queryFirstMessage(
                        userId, cid, "cid=? AND mid=? AND messageStatus!=?",
                        new String[] {
                                cid, Long.toString(mid), Integer.toString(MessageStatus.DELETED.typeValue())
                        }, null, "0, 1", item);
            }
        }
        return null;
    }
    
    /**
     * Finds a message by sender and local id, skipping DELETED rows. Returns null for an empty
     * cid, no current user, or no match.
     */
    protected MessageImpl findMessageBySender(String cid, long senderId, String localId, ConversationImpl item) {
        if (!TextUtils.isEmpty(cid)) {
            String userId = currentUserId();
            if (userId != null) {
                // no DELETED
                return queryFirstMessage(
                        userId, cid, "cid=? AND senderId=? AND localId=? AND messageStatus!=?",
                        new String[] {
                                cid, String.valueOf(senderId), localId, Integer.toString(MessageStatus.DELETED.typeValue())
                        }, null, "0, 1", item);
            }
        }
        return null;
    }
    
    /**
     * 根据条件查询第一条消息
     * @return MessageImpl
     */
    private static MessageImpl queryFirstMessage(String userId, String hashKey, String selection,
            String[] selectionArgs, String orderBy, String limit, ConversationImpl item) {
        // hashKey picks the table, and callers pass the cid. The cursor is closed in finally even
        // when a message is returned from inside the try.
        Cursor cursor = DBManager.getInstance().query(
                userId, MessageEntry.class, MessageTables.getTableName(hashKey),
                DatabaseUtils.getColumnNames(MessageEntry.class),
                selection, selectionArgs, orderBy, limit);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursorToMessage(cursor, item);
                }
            } finally {
                cursor.close();
            }
        }
        // Returns null when the cursor is null or has no rows.
        return null;
    }
    
    /**
     * 分页查找消息
     * @return List<MessageImpl>
     */
    private List<MessageImpl> queryMessageList(String userId, String selection,
            String[] selectionArgs, String orderBy, String limit, ConversationImpl item, boolean desc) {
        // The table comes from the conversation's id, so every row in the selection must belong to
        // that conversation's table.
        String table = MessageTables.getTableName(item.conversationId());
        ArrayList<MessageImpl> result = new ArrayList<MessageImpl>(MessageTables.pageSize);
        Cursor cursor = DBManager.getInstance().query(
                userId, MessageEntry.class, table,
                DatabaseUtils.getColumnNames(MessageEntry.class),
                selection, selectionArgs, orderBy, limit);
        if (cursor != null) {
            try {
                MessageImpl msg;
                while (cursor.moveToNext()) {
                    msg = cursorToMessage(cursor, item);
                    if (msg != null) {
                        // Inserting at index 0 reverses a descending cursor, so pages come out
                        // oldest first.
                        if (desc) {
                            result.add(0, msg);
                        } else {
                            result.add(msg);
                        }
                    }
                }

            } finally {
                cursor.close();
            }
        }
        return result;
    }
    
    protected List<MessageImpl> queryMessagesByIds(ConversationImpl item, List<Long> mids) {
        // Returns null, not an empty list, for a missing conversation, a missing user, or null or
        // empty ids.
        if (item == null || TextUtils.isEmpty(item.conversationId()) || mids == null || mids.isEmpty()) {
            return null;
        }
        
        String userId = currentUserId();
        if(userId == null){
            return null;
        }
        
        List<MessageImpl> ret;
        List<Long> subList;
        int count = mids.size();
        // Chunks of 990 ids, plus one status argument, keep each query under SQLite's default
        // limit of 999 bound parameters. Example: 2000 ids gives (2000+989)/990 = 3 chunks: 0-990,
        // 990-1980 and 1980-2000.
        if (count > 990) {
            ret = new ArrayList<MessageImpl>();
            List<MessageImpl> tmp;
            final int unit = 990;
            int pageCount = (count + unit - 1) / unit;
            int start, end;
            for (int i = 0; i < pageCount; i++) {
                start = i * unit;
                end = start + unit;
                if (end > count) {
                    end = count;
                }
                subList = mids.subList(start, end);
                final StringBuilder selection = new StringBuilder();
                String[] selectionArgs = buildMessageIdClause(subList, selection);
                // No ORDER BY is used, so rows come back in database order within each chunk, and
                // chunks are appended in id-list order.
                tmp = queryMessageList(userId, selection.toString(), selectionArgs, null, String.valueOf(unit), item, false);
                if (tmp != null) {
                    ret.addAll(tmp);
                }
            }
        } else {
            final StringBuilder selection = new StringBuilder();
            String[] selectionArgs = buildMessageIdClause(mids, selection);
            // The limit equals the number of ids, enough for one row per id.
            ret = queryMessageList(userId, selection.toString(), selectionArgs, null, String.valueOf(count), item, false);
        }
        return ret;
    }
    
    /**
     * 根据Message查询
     * @return 未标记为DELETED的消息条数
     */
     protected int countMessages(ConversationImpl item, MessageImpl msg, int[] msgType, long fromId, boolean gt) {
         // Applies the same filters as queryMessagesByTypes, except that the anchor's mid is
         // always excluded, and returns the count instead of rows.
         String userId = currentUserId();
         if (userId == null || item == null || TextUtils.isEmpty(item.conversationId())) {
             return 0;
         } 
         
         long lastModify;
         long mid;
         if (msg != null) {
             lastModify = msg.createdAt;
             mid = msg.messageId;
         } else {
             if (!gt) {
                 lastModify = Long.MAX_VALUE; 
                 mid = 0;
             } else {
                 lastModify = 0;
                 mid = 0;
             }
         }
         
         List<String> args = new ArrayList<String>();
         StringBuilder whereClause = new StringBuilder(64);

         args.add(item.conversationId());
         whereClause.append("cid=?");
         
         args.add(String.valueOf(lastModify));
         whereClause.append(" AND ");
         if (gt) {
             whereClause.append("createdAt>=?");
         } else {
             whereClause.append("createdAt<=?");
         }
         
         // Type rules match the paged query: 100 or more entries, or no positive entries, means no
         // type filter.
         if (msgType != null && msgType.length > 0 && msgType.length < 100) {
             List<String> types = new ArrayList<String>();
             for (int i = 0; i < msgType.length; i++) {
                 if (msgType[i] > 0) {
                     types.add(String.valueOf(msgType[i]));
                 }
             }
             int typesSize = types.size();
             if (typesSize > 0) {
                 whereClause.append(" AND (");
                 for (int i = 0; i < typesSize; i++) {
                     whereClause.append("contentType=?");
                     args.add(types.get(i));
                     if (i < typesSize - 1) {
                         whereClause.append(" OR ");
                     }
                 }
                 whereClause.append(")");
             }
         }
         
         whereClause.append(" AND ");
         whereClause.append("mid!=?");
         args.add(String.valueOf(mid));
         
         if (fromId != 0) {
             whereClause.append(" AND ");
             whereClause.append("senderId=?");
             args.add(String.valueOf(fromId));
         }
         
         whereClause.append(" AND ");
         // no DELETED
         whereClause.append("messageStatus!=?");
         args.add(Integer.toString(MessageStatus.DELETED.typeValue()));
         
         String table = MessageTables.getTableName(item.conversationId());
         Cursor cursor = DBManager
                 .getInstance()
                 .query(userId, MessageEntry.class, table, MessageTables.countColumns,
                         whereClause.toString(),
                         args.toArray(new String[0]),
                         null, null);
         if (cursor != null) {
             try {
                 if (cursor.moveToFirst()) {
                     // COUNT always yields one row. The 0 fallbacks only cover a null or empty
                     // cursor.
                     return cursor.getInt(0);
                 }
             } finally {
                 cursor.close();
             }
         }
         return 0;
     }
     
     /**
      * 查找相邻的一条消息
      */
     protected MessageImpl findAdjacentMessage(String cid, MessageImpl message, int offset, CreatorType creatorType, boolean allowPartial, ConversationImpl item) {
        // Returns the message offset steps away from the given one in createdAt order. Positive
        // offsets go newer, negative go older, and offset 0 returns the given message without
        // querying.
        if (TextUtils.isEmpty(cid) || message == null) {
            return null;
        }
        String userId = currentUserId();
        if (userId == null) {
            return null;
        }
        if (offset == 0) {
            return message;
        }
        
        String selection = null;
        // The query fetches |offset| rows moving away from the anchor, and the last of them is the
        // target. Example: offset -3 fetches the three newest rows before the anchor in descending
        // order, and the last row is the third-oldest neighbour.
        int length = Math.abs(offset);
        String order = null;
        String[] selectionArgs = null;
        if (offset > 0) {
            selection = "cid=? AND createdAt>=? AND mid!=?";
            order = "createdAt ASC";
        } else {
            selection = "cid=? AND createdAt<=? AND mid!=?";
            order = "createdAt DESC";
        }
        
        selection = selection + " AND messageStatus!=?";
        // An optional creatorType filter adds one more argument at the end, matching the extra
        // placeholder.
        if (creatorType != null) {
            selection = selection + " AND creatorType=?";
            selectionArgs = new String[]{cid, Long.toString(message.createdAt()), Long.toString(message.messageId()), Integer.toString(MessageStatus.DELETED.typeValue()), Integer.toString(creatorType.typeValue())};
        } else {
            selectionArgs = new String[]{cid, Long.toString(message.createdAt()), Long.toString(message.messageId()), Integer.toString(MessageStatus.DELETED.typeValue())};
        }
        
        String limit = "0" + ", " + length;
        MessageImpl msg = null;
        
        Cursor cursor = DBManager
                 .getInstance()
                 .query(userId, MessageEntry.class, MessageTables.getTableName(cid), DatabaseUtils.getColumnNames(MessageEntry.class),
                         selection,
                         selectionArgs,
                         order, limit);
         if (cursor != null) {
             try {
                 // Without allowPartial, fewer rows than |offset| gives null. With it, the
                 // farthest available row is returned. If there are no rows at all, moveToLast
                 // fails and the original message is returned.
                 if ((allowPartial || cursor.getCount() == length)
                         && cursor.moveToLast()) {
                     msg = cursorToMessage(cursor, item);
                 } else if (allowPartial) {
                     msg = message;
                 }
             } finally {
                 cursor.close();
             }
         }
         return msg;
     }

    /**
     * Builds "mid IN (?,...) AND messageStatus!=?" into selection and returns the matching args,
     * with the status in the last slot. Example: 3 ids give 4 args. subList must not be empty,
     * because get(0) is read unconditionally.
     */
    private String[] buildMessageIdClause(List<Long> subList, final StringBuilder selection) {
        int c = subList.size();
        final String[] selectionArgs = new String[c + 1];
        final String column = "mid";
        selection.append(column);
        selection.append(" IN (");
        selection.append("?");
        selectionArgs[0] = Long.toString(Utils.longValue(subList.get(0)));
        Long mid;
        for (int i = 1; i < c; i++) {
            mid = subList.get(i);
            if (mid != null) {
                selectionArgs[i] = Long.toString(mid);
                selection.append(",");
                selection.append("?");
            }
        }
        selection.append(")");
        selection.append(" AND ");
        selection.append("messageStatus!=?");
        selectionArgs[c] = Integer.toString(MessageStatus.DELETED.typeValue());
        return selectionArgs;
    }
    
     /**
      * Message实体转为ContentValues
      */
    public static void fillContentValues(String cid, MessageImpl message, ContentValues values) {
        // A null message leaves values unchanged. Otherwise every column is written under the
        // column names that cursorToMessage reads back by position.
        if (message == null) {
            return;
        }
        values.put("cid", cid);
        values.put("localId", message.localId);
        values.put("mid", message.messageId);
        values.put("senderId", message.senderId);
        values.put("type", message.messageType.typeValue());
        values.put("creatorType", message.creatorType.typeValue());
        values.put("createdAt", message.createdAt);
        values.put("lastModify", message.sortTime);
        // SENDING is stored as OFFLINE
        MessageStatus msgStatus = message.status;
        // Because of this mapping, a message read back from the database never has SENDING status.
        if (msgStatus == MessageStatus.SENDING) {
            msgStatus = MessageStatus.OFFLINE;
        }
        values.put("messageStatus", msgStatus.typeValue());
        values.put("unreadCount", message.unReadCount);
        values.put("totalCount", message.receiverCount);
        // Content columns are only written when content exists, which is why callers that reuse
        // one ContentValues clear it between rows.
        if(null != message.messageContent) {
            values.put("contentType", message.messageContent.type());
            values.put("content", message.messageContent.toString());
        }
        values.put("tag", message.tag);
        // Map-like fields are stored as JSON strings and parsed back with Utils.fromJsonString in
        // cursorToMessage.
        values.put("extension", Utils.toJsonString(message.extensions));
        values.put("privateTag", message.privateTagValue);
        values.put("privateExtension", Utils.toJsonString(message.privateExtensions));
        // The boolean is stored as the read-status type value and compared against READ when
        // loaded.
        values.put("isRead",
                (message.haveRead ? Message.ReadStatus.READ.typeValue()
                        : Message.ReadStatus.UNREAD.typeValue()));
        values.put("recall", message.recallStatus);
        values.put("sentlocaltime", message.sentAt);
        values.put("localExtras", Utils.toJsonString(message.localExtras));
        values.put("viewStatus", message.viewStatus);
        values.put("flag", message.flags);
        values.put("atOpenIds", Utils.toJsonString(message.atOpenIds));
    }
    
    /**
     * 数据库数据转为Message实体
     * @return MessageImpl
     */
    public static MessageImpl cursorToMessage(Cursor cursor, ConversationImpl item) {
        // Returns null only for a null cursor. Otherwise it reads the current row, which must come
        // from the full MessageEntry projection.
        if (cursor == null) {
            return null;
        }
        MessageImpl msg = MessageImpl.create();
        msg.conversation = item;
        // Columns are read by fixed index, 2 through 24, so they depend on the column order from
        // DatabaseUtils.getColumnNames(MessageEntry.class). Reordering MessageEntry would shift
        // every field. Indexes 0 and 1 are not read.
        msg.localId = cursor.getString(2);
        msg.messageId = cursor.getLong(3);
        msg.senderId = cursor.getLong(4);
        msg.messageType =
                MessageType.fromValue(cursor.getInt(5));
        msg.creatorType =
                CreatorType.fromValue(cursor.getInt(6));
        msg.createdAt = cursor.getLong(7);
        msg.sortTime = cursor.getLong(8);
        msg.status =
                MessageStatus.fromValue(cursor.getInt(9));
        msg.unReadCount = cursor.getInt(10);
        msg.receiverCount = cursor.getInt(11);

        // The content object is rebuilt from its stored type and string form, the pair written
        // from type() and toString().
        msg.messageContent = MessageContentBase.parse(
                cursor.getInt(12),
                cursor.getString(13)
        );

        msg.tag = cursor.getInt(14);
        msg.extensions = Utils.fromJsonString(cursor
                .getString(15));
        msg.privateTagValue = cursor.getLong(16);
        msg.privateExtensions = Utils.fromJsonString(cursor
                .getString(17));
        msg.haveRead = cursor.getInt(18) == Message.ReadStatus.READ
                .typeValue();
        msg.localExtras = Utils.fromJsonString(cursor
                .getString(19));

        msg.recallStatus = cursor.getInt(20);
        msg.sentAt = cursor.getLong(21);
        msg.viewStatus = cursor.getInt(22);

        msg.flags = cursor.getInt(23);
        // atOpenIds is written with Utils.toJsonString but parsed with a long-keyed parser, so
        // keys come back as longs.
        msg.atOpenIds = MessageConverter.parseLongKeyedJson(
                cursor.getString(24));

        return msg;
    }
}
