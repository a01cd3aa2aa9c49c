/*
 * Stores pending sync tasks as rows of table tb_sync in the database that SyncManager names from
 * the current user key. When no key is set the name is empty, and each method returns 0 or null
 * without touching storage. insert and queryPending convert tasks through fillRecord and toTask,
 * which store headers and extras as JSON text. delete and update find rows by operation plus tag.
 * All database errors are logged under "SyncDB" and swallowed, so callers only see the 0, empty or
 * partial results.
 */
package com.alibaba.wukong.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.wukong.sync.upstream.UpstreamSyncEntry;

import java.util.ArrayList;
import java.util.List;

public class SyncDatabase {

    private static boolean isBlank(String value) {
        return TextUtils.isEmpty(value);
    }

    public static long insert(SyncTask task) {
        String dbName = SyncManager.getInstance().getDbName();
        if (task == null || isBlank(dbName)) {
            return 0;
        }

        long count = 0;
        SQLiteStatement insertStatement = null;
        try {
            // conflict algorithm 4
            String sql = DatabaseUtils.getInsertWithOnConflict(UpstreamSyncEntry.class,
                    "tb_sync", 4);
            // A statement is compiled on every call and closed in finally, so none outlives a
            // single insert.
            insertStatement =
                    DBManager.getInstance().compileStatement(dbName, UpstreamSyncEntry.class, sql);
            UpstreamSyncEntry obj = new UpstreamSyncEntry();
            fillRecord(task, obj);
            obj.bindArgs(insertStatement);
            // count keeps the value executeInsert reports, and stays 0 if any step before it
            // throws.
            count = insertStatement.executeInsert();
            insertStatement.clearBindings();
            obj.clear();
        } catch (Exception ex) {
            Log.e("SyncDB", "insert error", ex);
        }
        finally {
            if(insertStatement != null){
                insertStatement.close();
            }
        }

        return count;
    }

    public static int delete(SyncTask task) {
        String dbName = SyncManager.getInstance().getDbName();
        if (task == null || isBlank(dbName)) {
            return 0;
        }

        int count = 0;

        try {
            // Operation plus tag is the row key; the tag comes from the payload hash, so tasks
            // with equal payloads and operation match the same rows.
            String where = "operation=? AND tag=?";
            String[] whereArgs = {task.getOperation(), task.getTag()};
            DBManager instance = DBManager.getInstance();

            count = instance.delete(dbName, UpstreamSyncEntry.class,
                    "tb_sync", where, whereArgs);
        } catch (Exception ex) {
            Log.e("SyncDB", "delete error", ex);
        }

        return count;
    }

    public static int update(SyncTask task) { 
        String dbName = SyncManager.getInstance().getDbName();
        if (task == null || isBlank(dbName)) {
            return 0;
        }

        int count = 0;

        try {
            String where = "operation=? AND tag=?";
            ContentValues cv = new ContentValues();
            // Only the retry column is written, so changes to other task fields are not saved by
            // this call.
            cv.put("retry", task.getRetry());
            String[] whereArgs = {task.getOperation(), task.getTag()};
            DBManager instance = DBManager.getInstance();
            count = instance.update(dbName, UpstreamSyncEntry.class,
                    "tb_sync", cv, where, whereArgs);
        } catch (Exception ex) {
            Log.e("SyncDB", "update error", ex);
        }

        return count; 
    }

    public static List<SyncTask> queryPending(int limit) {
        String dbName = SyncManager.getInstance().getDbName();
        if (limit <= 0 || isBlank(dbName)) {
            return null;
        }

        List<SyncTask> list = new ArrayList<SyncTask>();

        Cursor cursor = null;

        try {
            DBManager instance = DBManager.getInstance();
            String[] columns = DatabaseUtils.getColumnNames(UpstreamSyncEntry.class);
            String orderBy = "time ASC";
            // Oldest tasks come first by time, and the limit is passed as text, e.g. 20 becomes
            // "20".
            cursor = instance.query(dbName, UpstreamSyncEntry.class,
                    "tb_sync", columns, null, null, orderBy, limit + "");
            if (cursor != null) {
                // One entry object is reused for every row and cleared after each row, so each
                // SyncTask gets fresh values.
                UpstreamSyncEntry obj = new UpstreamSyncEntry();
                while (cursor.moveToNext()) {
                    obj.fillWithCursor(cursor);
                    list.add(toTask(obj));
                    obj.clear();
                }
            }
        } catch (Exception ex) {
            Log.e("SyncDB", "getList error", ex);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }

        // On failure mid-read the list holds the rows read so far; it is null only when limit is
        // not positive or no database is set.
        return list;
    }

    private static SyncTask toTask(UpstreamSyncEntry record) {
        if (record == null) {
            return null;
        }

        SyncTask task = new SyncTask();

        task.mOperation = record.mOperation;
        task.mPayload = record.mPayload;
        task.mTag = record.mTag;
        task.headers = CodecUtils.parseHeaders(record.mHeaders);
        task.mTime = record.mTime;
        task.extras = CodecUtils.parseExtras(record.mExtras);
        task.mRetry = record.mRetry;
        return task;
    }

    private static void fillRecord(SyncTask task, UpstreamSyncEntry record) {
        if (task == null) {
            return;
        }

        record.mOperation = task.mOperation;
        record.mPayload = task.mPayload;
        record.mTag = task.mTag;
        // A null or empty map is stored as null, and toTask parses it back to null, not to an
        // empty map.
        record.mHeaders = CodecUtils.headersToJson(task.headers);
        record.mTime = task.mTime;
        record.mExtras = CodecUtils.mapToJson(task.extras);
        record.mRetry = task.mRetry;
    }
}
