package com.alibaba.bee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.bee.impl.table.BaseTableEntry;
import com.alibaba.bee.impl.table.DBColumn;
import com.alibaba.bee.impl.table.DBTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tables made by TableChecker from the annotations; rows written and read through DatabaseAdapter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseAdapterTest {

    @DBTable(name = "tb_note")
    public static class NoteEntry extends BaseTableEntry {
        @DBColumn(name = "tag", nullable = false, sort = 1, uniqueIndexName = "idx_note_tag")
        public String tag;

        @DBColumn(name = "count", sort = 2, defaultValue = "7")
        public int count;
    }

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
        assertTrue(adapter.insert("plain.db", NoteEntry.class, "tb_note", values) > 0);

        NoteEntry entry = readTag(adapter, "plain.db", "hello");
        assertEquals("hello", entry.tag);
        assertEquals(7, entry.count);
        assertTrue(entry.id > 0);

        // The unique index made with the table turns a second row with the same tag away.
        assertEquals(-1, adapter.insertWithOnConflict("plain.db", NoteEntry.class, "tb_note", values,
                SQLiteDatabase.CONFLICT_IGNORE));
    }

    @Test
    public void encryptedDatabaseTakesARowThroughACompiledStatement() {
        DatabaseAdapter adapter = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        adapter.setCryptEnabled(true, null);
        NoteEntry note = new NoteEntry();
        note.tag = "secret";
        note.count = 3;
        SQLiteStatement statement = adapter.compileStatement("crypt.db", NoteEntry.class,
                DatabaseUtils.getInsertStatement(NoteEntry.class, "tb_note"));
        try {
            note.bindArgs(statement);
            assertTrue(statement.executeInsert() > 0);
        } finally {
            statement.close();
        }

        NoteEntry entry = readTag(adapter, "crypt.db", "secret");
        assertEquals(3, entry.count);
    }
}
