/*
 * Covers the bee database layer under Robolectric. NoteEntry's annotations describe a table that
 * DatabaseAdapter creates when it is first used, with a unique index and a column default. Rows
 * are written through insert or through a compiled statement on an encrypted database, and read
 * back with readTag. The last test sends a message through RBMsgManager and finds it with
 * MessageDao in the IM core's own tables.
 */
package com.alibaba.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;
import com.alibaba.android.rainbow_infrastructure.RainbowSdk;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.wukong.im.MessageContent;
import com.alibaba.wukong.im.MessageDao;
import com.alibaba.wukong.im.MessageImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Tables made by TableChecker from the annotations; rows written and read through DatabaseAdapter; the IM
 * core's messages kept in its bee tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseAdapterTest {

    /**
     * Maps to tb_note: tag is required and unique through idx_note_tag, count defaults to 7, and
     * the row ID comes from BaseTableEntry.
     */
    @DBTable(name = "tb_note")
    public static class NoteEntry extends BaseTableEntry {
        @DBColumn(name = "tag", nullable = false, sort = 1, uniqueIndexName = "idx_note_tag")
        public String tag;

        @DBColumn(name = "count", sort = 2, defaultValue = "7")
        public int count;
    }

    /**
     * Queries every annotated column for the given tag and requires exactly one row. The cursor is
     * closed in the finally block even when an assertion fails.
     */
    private static NoteEntry readTag(DatabaseAdapter adapter, String dbName, String tag) {
        Cursor cursor = adapter.query(dbName, NoteEntry.class, "tb_note",
                DatabaseUtils.getColumnNames(NoteEntry.class), "tag=?", new String[]{tag}, null, null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getCount());
            NoteEntry entry = new NoteEntry();
            entry.fillWithCursor(cursor);
            return entry;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void tableIsCreatedOnFirstInsertAndTheRowReadsBack() {
        DatabaseAdapter adapter = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        ContentValues values = new ContentValues();
        values.put("tag", "hello");
        // No table is created beforehand; the first insert into plain.db makes tb_note, and a
        // positive return is the new row ID.
        assertTrue(adapter.insert("plain.db", NoteEntry.class, "tb_note", values) > 0);

        NoteEntry entry = readTag(adapter, "plain.db", "hello");
        assertEquals("hello", entry.tag);
        // The values never set count, so the column default of 7 applies.
        assertEquals(7, entry.count);
        assertTrue(entry.id > 0);

        // The unique index made with the table turns a second row with the same tag away.
        assertEquals(-1, adapter.insertWithOnConflict("plain.db", NoteEntry.class, "tb_note", values,
                SQLiteDatabase.CONFLICT_IGNORE));
    }

    @Test
    public void encryptedDatabaseTakesARowThroughACompiledStatement() {
        DatabaseAdapter adapter = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        // Encryption is turned on before any statement is compiled against crypt.db.
        adapter.setCryptEnabled(true, null);
        NoteEntry note = new NoteEntry();
        note.tag = "secret";
        note.count = 3;
        // The insert statement is built from the class's annotated columns; bindArgs fills it from
        // the note's fields, and the statement is closed even if the insert fails.
        SQLiteStatement statement = adapter.compileStatement("crypt.db", NoteEntry.class,
                DatabaseUtils.getInsertStatement(NoteEntry.class, "tb_note"));
        try {
            note.bindArgs(statement);
            assertTrue(statement.executeInsert() > 0);
        } finally {
            statement.close();
        }

        // The row is read back through the same adapter with encryption still on.
        NoteEntry entry = readTag(adapter, "crypt.db", "secret");
        assertEquals(3, entry.count);
    }

    @Test
    public void aMessageTheImCoreSendsIsKeptInItsMessageTable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RainbowSdk.init(app);
        RBMsgManager manager = RBMsgManager.getInstance();
        manager.init(app, 0);
        manager.login("1001", "alice", "login-token");
        waitFor(manager::isLogined);

        RBMessage sent = manager.sendTextMsg("1002", "kept in bee");
        waitFor(() -> sent.getHasSend() == 2);
        // Reading the message after the sent state is set means the core has already written it to
        // its message table.
        MessageImpl stored = MessageDao.findLatestMessage(sent.getConversationId(), null);
        assertEquals("kept in bee", ((MessageContent.TextContent) stored.messageContent()).text());
        // The sender is the logged-in 1001.
        assertEquals(1001L, stored.senderId());
    }

    /**
     * Polls for up to 20 seconds, running 100 ms of main-looper work and sleeping 20 ms each
     * round, then asserts the condition one last time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
