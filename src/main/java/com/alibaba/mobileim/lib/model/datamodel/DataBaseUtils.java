/*
 * Keeps one SQLite file for each account and serves queries and writes for the table named by the
 * first path segment of a uri. Before each replace or update, the table is created if needed, with
 * the unique columns registered for it, and any missing column of the written values is added.
 * Queries and deletes do no such setup, so they fail on a missing table; the SQLiteException is
 * logged and becomes null or 0. The write methods lock on the class, so insertOrUpdateValue's
 * update-then-replace runs as one step against other writers.
 */
package com.alibaba.mobileim.lib.model.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.lib.model.provider.ContactsConstract;
import com.alibaba.mobileim.lib.model.provider.ConversationsConstract;
import com.alibaba.mobileim.lib.model.provider.SelfHelpMenuContract;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The kit's database, one SQLite file for each account: a table's uri (see the contract classes)
 * names the table, and the account's user id names the file. A table is made on its first write,
 * with the contract's columns that name a row as its unique key, and a column is added when a
 * write first brings it. Reads and writes of a table or column that does not exist yet find
 * nothing.
 */
public class DataBaseUtils {

    private static final String TAG = "DataBaseUtils";

    /**
     * Table name to the columns that form its unique key; a table not listed here is made with
     * only _id and gets no unique key.
     */
    private static final Map<String, String[]> UNIQUE_COLUMNS = new HashMap<String, String[]>();

    static {
        UNIQUE_COLUMNS.put(Constract.Messages.TABLE_NAME, Constract.Messages.UNIQUE_COLUMNS);
        UNIQUE_COLUMNS.put(Constract.AtMessageRelated.TABLE_NAME, Constract.AtMessageRelated.UNIQUE_COLUMNS);
        UNIQUE_COLUMNS.put(ContactsConstract.WXContacts.TABLE_NAME, ContactsConstract.WXContacts.UNIQUE_COLUMNS);
        UNIQUE_COLUMNS.put(ContactsConstract.Groups.TABLE_NAME, ContactsConstract.Groups.UNIQUE_COLUMNS);
        UNIQUE_COLUMNS.put(ContactsConstract.CloudMsgNewTimeLine.TABLE_NAME, ContactsConstract.CloudMsgNewTimeLine.UNIQUE_COLUMNS);
        UNIQUE_COLUMNS.put(ConversationsConstract.Conversations.TABLE_NAME, ConversationsConstract.Conversations.UNIQUE_COLUMNS);
        UNIQUE_COLUMNS.put(SelfHelpMenuContract.WxSelfHelpMenu.TABLE_NAME, SelfHelpMenuContract.WxSelfHelpMenu.UNIQUE_COLUMNS);
    }

    /**
     * Open databases by file name, shared across calls; a closed one is opened again on its next
     * use.
     */
    private static final Map<String, SQLiteDatabase> sDatabases = new HashMap<String, SQLiteDatabase>();

    private static synchronized SQLiteDatabase getDatabase(Context context, String userId) {
        // A null or empty user id uses "wxdb_default.db"; otherwise the id is Uri-encoded, so "a
        // b" becomes "wxdb_a%20b.db".
        String name = "wxdb_" + Uri.encode(TextUtils.isEmpty(userId) ? "default" : userId) + ".db";
        SQLiteDatabase db = sDatabases.get(name);
        if (db == null || !db.isOpen()) {
            db = context.getApplicationContext().openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            sDatabases.put(name, db);
        }
        return db;
    }

    private static String tableOf(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** Makes the table and the columns of the values where they are missing. */
    private static void prepareTable(SQLiteDatabase db, String table, ContentValues values) {
        String[] unique = UNIQUE_COLUMNS.get(table);
        // For wxgroups this builds CREATE TABLE IF NOT EXISTS wxgroups (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, groupId, UNIQUE(groupId) ON CONFLICT REPLACE); key columns are untyped,
        // and a second write with the same key replaces the row.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        if (unique != null) {
            for (String column : unique) {
                sql.append(", ").append(column);
            }
            sql.append(", UNIQUE(").append(TextUtils.join(",", unique)).append(") ON CONFLICT REPLACE");
        }
        db.execSQL(sql.append(")").toString());
        if (values == null) {
            return;
        }
        Set<String> columns = new HashSet<String>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        for (String key : values.keySet()) {
            if (!columns.contains(key)) {
                // New columns are added untyped, so SQLite stores each value with whatever type it
                // was given.
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + key);
            }
        }
    }

    public static Cursor doContentResolverQueryWrapper(Context context, Uri uri, String userId, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        try {
            String order = sortOrder;
            String limit = null;
            if (order != null) {
                // SQLiteDatabase.query takes the limit on its own, so "time desc limit 20" splits
                // into order "time desc" and limit "20"; 7 is the length of " limit ", and the
                // lower-case copy lets "LIMIT" match too.
                int index = order.toLowerCase().indexOf(" limit ");
                if (index >= 0) {
                    limit = order.substring(index + 7).trim();
                    order = order.substring(0, index);
                }
            }
            // No prepareTable here, so querying a table not yet written throws, and callers get
            // null rather than an empty cursor.
            return getDatabase(context, userId).query(tableOf(uri), projection, selection, selectionArgs, null, null,
                    TextUtils.isEmpty(order) ? null : order, limit);
        } catch (SQLiteException e) {
            WxLog.d(TAG, "query " + uri + ": " + e.getMessage());
            return null;
        }
    }

    public static synchronized long insertValue(Context context, Uri uri, String userId, IDBModel model) {
        return replaceValue(context, uri, userId, model.getContentValues());
    }

    public static synchronized long replaceValue(Context context, Uri uri, String userId, ContentValues values) {
        if (values == null) {
            return -1;
        }
        SQLiteDatabase db = getDatabase(context, userId);
        String table = tableOf(uri);
        try {
            prepareTable(db, table, values);
            // Returns the new row id, or -1 when the write fails; under ON CONFLICT REPLACE, a row
            // with the same unique key is removed first.
            return db.replace(table, null, values);
        } catch (SQLiteException e) {
            WxLog.e(TAG, "replace " + uri + ": " + e.getMessage());
            return -1;
        }
    }

    public static synchronized int updateValue(Context context, Uri uri, String userId, String where, String[] whereArgs,
            ContentValues values) {
        if (values == null || values.size() == 0) {
            return 0;
        }
        SQLiteDatabase db = getDatabase(context, userId);
        String table = tableOf(uri);
        try {
            prepareTable(db, table, values);
            return db.update(table, values, where, whereArgs);
        } catch (SQLiteException e) {
            WxLog.d(TAG, "update " + uri + ": " + e.getMessage());
            return 0;
        }
    }

    /** Updates the rows that the where clause names, or adds the values as a row when there is none. */
    public static synchronized void insertOrUpdateValue(Context context, Uri uri, String userId, ContentValues values,
            String where, String[] whereArgs) {
        // Zero rows updated, including the case of a missing table, falls through to a replace
        // that writes the values as a new row.
        if (updateValue(context, uri, userId, where, whereArgs, values) <= 0) {
            replaceValue(context, uri, userId, values);
        }
    }

    public static synchronized int deleteValue(Context context, Uri uri, String userId, String where, String[] whereArgs) {
        try {
            // A table never written raises SQLiteException here, which is returned as 0 deleted
            // rows.
            return getDatabase(context, userId).delete(tableOf(uri), where, whereArgs);
        } catch (SQLiteException e) {
            WxLog.d(TAG, "delete " + uri + ": " + e.getMessage());
            return 0;
        }
    }

    /** Updates with each values its row set: the where clause with the matching where arguments. */
    public static synchronized int updateValue(Context context, Uri uri, String userId, String where,
            List<String[]> whereArgsList, ContentValues[] valuesList) {
        int count = 0;
        // Pairs values and arguments by index and stops at the shorter list; each pair is its own
        // update, with no transaction around them.
        for (int i = 0; i < valuesList.length && i < whereArgsList.size(); i++) {
            count += updateValue(context, uri, userId, where, whereArgsList.get(i), valuesList[i]);
        }
        return count;
    }
}
