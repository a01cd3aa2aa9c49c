/*
 * Maps conversation objects to rows of the per-user tbconversation table and back, using DBManager
 * calls keyed by the id from loggedInUserId() or currentUserId(). Writes turn a ConversationImpl
 * into ContentValues with putValues. Reads turn each cursor row back with fromCursor, which reads
 * columns by position, so the two must agree on the column layout. Batch writes wrap their loop in
 * one begin, setTransactionSuccessful and end sequence on that user's database. Reads then attach
 * the latest message by looking it up through MessageDao with the stored last message id.
 */
package com.alibaba.wukong.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.im.conversation.ConversationDBEntry;
import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConversationDao extends UserScopedService {

    /**
     * Package-private, so only code in com.alibaba.wukong.im can create instances.
     */
    ConversationDao() {

    }

    /**
     * Returns null only for a null item; otherwise returns a fresh ContentValues holding every
     * column that putValues writes, for the single-row insert and upsert paths.
     */
    private static ContentValues toContentValues(ConversationImpl item) {
        if (item == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        putValues(item, values);
        return values;
    }

    /**
     * Applies the same values to each cid in ids inside one transaction and returns how many ids
     * matched at least one row, not the total rows changed. For ids {"a","b","c"} where only "a"
     * and "c" exist, the result is 2. For a null user id or empty ids or values it returns 0
     * without touching the database.
     */
    protected int updateByIds(String[] ids, ContentValues values) {
        String userId = loggedInUserId();
        if (userId == null || ids == null || ids.length == 0
                || values == null || values.size() == 0) {
            return 0;
        }

        int updateCount = 0;
        DBManager.getInstance().beginTransaction(userId);
        try {
            for (String id : ids) {
                int count = DBManager.getInstance().update(userId, ConversationDBEntry.class,
                        "tbconversation", values, "cid=?", new String[]{id});
                if (count > 0) {
                    updateCount += 1;
                }
            }

            // Reached only if every update ran without throwing. There is no catch here, so an
            // exception skips this line and propagates to the caller after the finally block ends
            // the transaction.
            DBManager.getInstance().setTransactionSuccessful(userId);
        } finally {
            DBManager.getInstance().endTransaction(userId);
        }
        return updateCount;
    }

    /**
     * Writes each non-null conversation with replace, so a whole row is created or overwritten,
     * all in one transaction. The count is the number of non-null items handed to replace, not
     * rows affected. For example, five items with one null gives 4.
     */
    protected int bulkMerge(List<ConversationImpl> items) {
        String userId = loggedInUserId();
        if (userId == null || items == null || items.isEmpty()) {
            return 0;
        }

        int updateCount = 0;
        DBManager.getInstance().beginTransaction(userId);
        try {
            // One ContentValues is reused for every item, which is why it is cleared after each
            // replace.
            ContentValues values = new ContentValues();
            for(ConversationImpl conversationImpl : items) {
                if (conversationImpl == null) {
                    continue;
                }

                putValues(conversationImpl, values);
                DBManager.getInstance().replace(userId, ConversationDBEntry.class, "tbconversation", values);

                values.clear();      //must clear
                updateCount += 1;
            }

            DBManager.getInstance().setTransactionSuccessful(userId);
        } catch(Exception e) {
            TraceLogger.i("[Conversation] DB bulkMerge conv err ", e);
        } finally {
            DBManager.getInstance().endTransaction(userId);
        }

        return updateCount;
    }

    /**
     * Inserts a new row, and CONFLICT_IGNORE leaves an existing row with a conflicting key
     * untouched. Returns 0 for a null user id or item; otherwise returns whatever
     * insertWithOnConflict reports.
     */
    protected long insert(ConversationImpl item) {
        String userId = loggedInUserId();
        if (userId == null || item == null) {
            return 0;
        }

        ContentValues values = toContentValues(item);
        if (values == null) {
            return 0;
        }

        return DBManager.getInstance().insertWithOnConflict(userId, ConversationDBEntry.class, "tbconversation", values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Despite the name, this only updates the row whose cid equals item.conversationKey, writing
     * every column from putValues; when no row has that cid nothing is written. Returns 0 for a
     * null user id or item.
     */
    protected int upsert(ConversationImpl item) {
        String userId = loggedInUserId();
        if (userId == null || item == null) {
            return 0;
        }

        ContentValues contentValues = toContentValues(item);
        if (contentValues == null) {
            return 0;
        }

        return DBManager.getInstance().updateWithOnConflict(userId, ConversationDBEntry.class, "tbconversation", contentValues, "cid=?",
                new String[]{item.conversationKey}, SQLiteDatabase.CONFLICT_IGNORE);
    }


    /**
     * Loads one conversation by cid. Returns null when cid is empty, no user id is available, or
     * no row matches.
     */
    protected ConversationImpl getByCid(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return null;
        }

        String userId = currentUserId();
        if (userId == null) {
            return null;
        }

        // "0, 1" is an SQL limit of one row at offset 0, so only the first matching row is read.
        Cursor c = DBManager.getInstance().query(userId, ConversationDBEntry.class, "tbconversation", DatabaseUtils.getColumnNames(ConversationDBEntry.class), "cid=?", new String[]{cid}, null, "0, 1");
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    ConversationImpl item = fromCursor(c);
                    // Unlike queryRecent, this always performs the message lookup, even when
                    // lastMessageId is 0.
                    item.latestMsg = MessageDao.findMessageById(item.conversationKey, item.lastMessageId, item);       //Fill latestMsg here
                    return item;
                }
            } finally {
                c.close();
            }
        }

        return null;
    }

    /**
     * Returns -1 for an empty cid or a missing user id, so callers can tell rejected input apart
     * from a delete that matched 0 rows.
     */
    protected int deleteByCid(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return -1;
        }

        String userId = currentUserId();
        if (userId == null) {
            return -1;
        }

        return DBManager.getInstance().delete(userId, ConversationDBEntry.class, "tbconversation", "cid=?", new String[]{cid});
    }

    /**
     * Updates only the given columns of the row for one cid. Returns 0 both for rejected input and
     * for a cid with no row.
     */
    protected int updateByCid(String cid, ContentValues values) {
        String userId = loggedInUserId();
        if (userId == null) {
            return 0;
        }

        if (TextUtils.isEmpty(cid) || values == null || values.size() == 0) {
            return 0;
        }

        return DBManager.getInstance().update(userId, ConversationDBEntry.class, "tbconversation", values, "cid=?",
                new String[]{cid});
    }

    /**
     * Sets unreadCount per cid from the map in one transaction; for example, {"c1":3,"c2":0}
     * issues two updates. Returns how many cids matched a row. Errors are logged, the transaction
     * is not marked successful, and the partial count is returned.
     */
    protected int updateUnreadCounts(Map<String, Integer> idsUc) {
        String userId = loggedInUserId();
        if (userId == null || idsUc == null || idsUc.isEmpty()) {
            return 0;
        }

        int updateCount = 0;
        DBManager.getInstance().beginTransaction(userId);
        try {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Integer> entry : idsUc.entrySet()) {
                values.put("unreadCount", entry.getValue());
                int count = DBManager.getInstance().update(userId, ConversationDBEntry.class, "tbconversation", values, "cid=?",
                        new String[]{entry.getKey()});
                // Cleared so that each update carries only the unreadCount column for the current
                // entry.
                values.clear();
                if (count > 0) {
                    updateCount += 1;
                }
            }
            DBManager.getInstance().setTransactionSuccessful(userId);
        } catch (Exception e) {
            TraceLogger.e("[Conversation] [DB] updateUnread err ", e);
        } finally {
            DBManager.getInstance().endTransaction(userId);
        }
        return updateCount;
    }

    /**
     * Copies every persisted field into values under its column name, and does nothing for a null
     * conversation. Booleans become 1 or 0, and the three maps are stored as JSON text that
     * fromCursor parses back with Utils.fromJsonString.
     */
    private static void putValues(ConversationImpl ci, ContentValues values) {

        if (ci == null) {
            return;
        }

        values.put("cid", ci.conversationKey);
        values.put("tag", ci.tagBits);
        values.put("type", ci.conversationType);
        values.put("title", ci.displayTitle);
        Message lm = ci.latestMsg;
        // Prefer the latest message's id, else keep the stored last mid
        values.put("lastMid", lm == null ? ci.lastMessageId : lm.messageId());
        values.put("icon", ci.iconUrl);
        values.put("unreadCount", ci.unreadCount);
        values.put("draftContent", ci.draftText);
        values.put("status", ci.conversationStatus.value);
        values.put("memberCount", ci.totalMemberCount);

        values.put("ext", Utils.toJsonString(ci.extensionMap));
        values.put("privateExt", Utils.toJsonString(ci.privateExtensionMap));
        values.put("createAt", ci.createdTime);
        values.put("lastModify", ci.lastModifyTime);
        values.put("isNotification", ci.notificationEnabled ? 1 : 0);
        values.put("localExtras", Utils.toJsonString(ci.localExtraMap));
        values.put("top", ci.topTime);
        // The ownerId and authority columns hold extraTime and extraCount; fromCursor reads them
        // back at positions 18 and 19 into the same fields.
        values.put("ownerId", ci.extraTime);
        values.put("authority", ci.extraCount);
        values.put("flag", ci.localFlags);
        values.put("atStatus", ci.hasAtMe ? 1 : 0);
    }

    /**
     * Returns up to count conversations in the order the query yields them. When no user id is
     * available it throws ImException rather than returning null. The limit is passed as text, so
     * 20 becomes "20".
     */
    protected List<ConversationImpl> queryRecent(int count) throws ImException {

        String userId = currentUserId();
        if (userId == null) {
            throw new ImException("database not readable");
        }

        Cursor c = DBManager.getInstance().query(userId, ConversationDBEntry.class,
                "tbconversation",
        		DatabaseUtils.getColumnNames(ConversationDBEntry.class),
                null, null, null, String.valueOf(count));

        List<ConversationImpl> list = new ArrayList<ConversationImpl>();
        if (c != null) {
            try {
                while(c.moveToNext()) {
                    final ConversationImpl item = fromCursor(c);
                    if (item == null) {
                        continue;
                    }

                    // Rows with lastMessageId 0 skip the MessageDao lookup and keep latestMsg
                    // unset.
                    if(item.lastMessageId!=0) {
                    	item.latestMsg = MessageDao.findMessageById(item.conversationKey, item.lastMessageId, item);   //Fill latestMsg here
                    }
                    list.add(item);
                }
            } finally {
                c.close();
            }
        }

        return list;
    }

    /**
     * Builds a conversation from the cursor's current row by column position, starting at index 1,
     * so index 0 is never read. The order must match the column list from
     * DatabaseUtils.getColumnNames that both queries request.
     */
    private static ConversationImpl fromCursor(Cursor c) {

        if (c == null) {
            return null;
        }

        ConversationImpl data = new ConversationImpl();
        data.conversationKey = c.getString(1);
        data.tagBits = c.getLong(2);
        data.conversationType = c.getInt(3);
        data.displayTitle = c.getString(4);
        data.lastMessageId = c.getLong(5);
        data.iconUrl = c.getString(6);
        data.unreadCount = c.getInt(7);
        data.draftText = c.getString(8);
        data.conversationStatus = Conversation.ConversationStatus.fromValue(c.getInt(9));
        data.totalMemberCount = c.getInt(10);
        // fillLatestMsg later
        data.extensionMap = Utils.fromJsonString(c.getString(11));
        data.privateExtensionMap = Utils.fromJsonString(c.getString(12));
        data.createdTime = c.getLong(13);
        data.lastModifyTime = c.getLong(14);
        // Only a stored 1 reads as true; any other value gives false. The same rule applies to
        // hasAtMe below.
        data.notificationEnabled = c.getInt(15) == 1;
        data.localExtraMap = Utils.fromJsonString(c.getString(16));
        data.topTime = c.getLong(17);
        data.extraTime = c.getLong(18);
        data.extraCount = c.getInt(19);
        data.localFlags = c.getInt(20);
        data.hasAtMe = c.getInt(21) == 1;

        return data;
    }
}
