/*
 * Base of the media readers. query wraps the content resolver, turning a RuntimeException into a
 * logged warning and a null cursor, and every subclass here checks for null before reading. The
 * two getters look a column up by name on each call and return null or 0 when the cursor lacks it.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.util.WxLog;

/**
 * Reads one table of the phone's media store through the content resolver.
 */
public abstract class MediaDAO {

    protected final Context context;

    protected MediaDAO(Context context) {
        this.context = context;
    }

    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            // The resolver can also return null itself, which callers handle the same way as a
            // failure.
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (RuntimeException e) {
            WxLog.w("MediaDAO", "query " + uri, e);
            return null;
        }
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // For example, a projection without "count" makes getLong(cursor, "count") return 0
        // instead of throwing.
        return index < 0 ? null : cursor.getString(index);
    }

    protected static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
