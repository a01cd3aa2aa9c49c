/*
 * Persists string settings as name, value and type rows in the tbwkconf table of the current
 * user's database, and reads them back by type. Both methods take the user id from
 * UserScopedService. Saving uses the stricter loggedInUserId, which is null when the disk is full,
 * while listing uses currentUserId.
 */
package com.alibaba.wukong.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.wukong.im.base.WKConfEntry;

import java.util.ArrayList;
import java.util.List;

public class ConfigStore extends UserScopedService{

    public static long saveConfig(String name, String value, String type) {
        String userId = UserScopedService.loggedInUserId();
        // Returns 0 without writing when there is no user id or when name or type is empty; value
        // is not checked, so it may be empty or null.
        if (userId == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            return 0l;
        }

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("val", value);
        values.put("type", type);
        return DBManager.getInstance().replace(userId, WKConfEntry.class, "tbwkconf", values);

    }

    public static List<WKConfEntry> listConfigsByType(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        String userId = UserScopedService.currentUserId();
        if (userId == null) {
            return null;
        }
        Cursor cursor = DBManager.getInstance().query(userId, WKConfEntry.class, "tbwkconf",
                DatabaseUtils.getColumnNames(WKConfEntry.class), "type=?",
                new String[]{type}, null, null);

        if (cursor != null) {
            List<WKConfEntry> entries = new ArrayList<WKConfEntry>();
            try {

                // Reads columns by position, so it relies on getColumnNames returning name, val
                // and type in that order; the finally block closes the cursor even if a read
                // throws.
                while (cursor.moveToNext()) {
                    WKConfEntry entry = new WKConfEntry();
                    entry.name = cursor.getString(0);
                    entry.value = cursor.getString(1);
                    entry.type = cursor.getString(2);
                    entries.add(entry);
                }
            } finally {
                cursor.close();
            }
            return entries;
        }

        // Null here means the query returned no cursor, whereas a query with no matching rows
        // yields an empty list.
        return null;

    }
}
