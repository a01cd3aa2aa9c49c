/*
 * Stores and reads user profiles in the "tbuser" table through DBManager, keyed by an id string
 * from the inherited loggedInUserId or currentUserId, and each method gives back 0 or null when
 * that id is null. Single saves use replace, bulk saves and updates each run inside one DBManager
 * transaction per call, and reads turn cursor rows back into UserImpl objects. writeValues writes
 * columns by name, while readUser reads them by position in the order DatabaseUtils.getColumnNames
 * reports for UserDBEntry.
 */
package com.alibaba.wukong.im;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.wukong.im.user.UserDBEntry;
import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserDao extends UserScopedService {

    /**
     * Returns whatever DBManager.replace reports for the one row, or 0 when there is no scoping id
     * or the user is null.
     */
    long saveUser(UserImpl user) {
        String userId = loggedInUserId();
        if (userId == null || user == null) {
            return 0;
        }

        ContentValues values = new ContentValues();

        writeValues(user, values);

        return DBManager.getInstance().replace(userId, UserDBEntry.class, "tbuser", values);
    }

    UserImpl queryUser(long openId) {
        String userId = currentUserId();
        if (userId == null) {
            return null;
        }

        // The limit "0, 1" means offset 0 and count 1, so at most the first row matching the
        // openId is read.
        Cursor cursor =
                DBManager.getInstance().query(userId, UserDBEntry.class, "tbuser", DatabaseUtils
                                .getColumnNames(UserDBEntry.class), "openId=?",
                        new String[]{Long.toString(openId)}, null, "0, 1");
        // The cursor is closed in finally even if readUser throws; an empty result leaves userTB
        // null.
        try {
            UserImpl userTB = null;
            if (cursor != null && cursor.moveToFirst()) {
                userTB = readUser(cursor);
            }

            return userTB;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * update user by specified user id
     *
     * @return the users whose rows were updated, or null if there is no logged-in user or the list is empty.
     */
    List<UserImpl> updateUsers(List<UserImpl> tbusers) {
        String userId = loggedInUserId();
        if (userId == null || tbusers == null || tbusers.isEmpty()) {
            return null;
        }

        List<UserImpl> lst = new ArrayList<UserImpl>();

        DBManager.getInstance().beginTransaction(userId);
        try {
            // One ContentValues is reused for every user and cleared after each update, so no
            // column from one user carries into the next.
            ContentValues values = new ContentValues();
            for (UserImpl userTB : tbusers) {
                if (userTB == null) {
                    continue;
                }

                long ret = 0;
                long openId = userTB.mOpenId;
                writeValues(userTB, values);
                // Rows are matched by openId; only users whose update reports more than zero
                // affected rows are returned, so a user without an existing row is left out rather
                // than inserted.
                ret = DBManager.getInstance().updateWithOnConflict(userId, UserDBEntry.class, "tbuser",
                        values, "openId=?", new String[]{Long.toString(openId)},
                        SQLiteDatabase.CONFLICT_IGNORE);
                values.clear();

                if (ret > 0) {
                    // row really updated
                    lst.add(userTB);
                }
            }

            // Reached only when no update threw; endTransaction runs in finally either way, so an
            // exception skips setTransactionSuccessful and then propagates.
            DBManager.getInstance().setTransactionSuccessful(userId);
        } finally {
            DBManager.getInstance().endTransaction(userId);
        }

        return lst;
    }

    List<UserImpl> queryUsersByIds(List<Long> openIds) {
        if (openIds == null || openIds.isEmpty()) {
            return null;
        }

        String userId = currentUserId();
        if (userId == null) {
            return null;
        }

        int size = openIds.size();
        String limit = null;
        if (size > 990) {
            // query in chunks of 990 ids
            List<UserImpl> result = new ArrayList<UserImpl>();

            // Number of chunks, rounded up. Example: 2000 ids give (2000 + 989) / 990 = 3 chunks
            // covering [0, 990), [990, 1980) and [1980, 2000), whose results are appended in that
            // order.
            int count = (size + 990 - 1) / 990;
            for (int found = 0; found < count; found++) {
                int start, end;

                start = found * 990;
                end = start + 990;
                if (end > size) {
                    end = size;
                }

                // subList is a view of the caller's list, so openIds must not change while the
                // loop runs.
                List<Long> lstTmp = openIds.subList(start, end);
                StringBuilder selection = new StringBuilder();
                String[] args = buildIdSelection(lstTmp, selection);
                limit = String.valueOf(990);

                List<UserImpl> lst = queryUsers(userId, selection.toString(), args, limit);
                if (lst != null) {
                    result.addAll(lst);
                }
            }

            return result;
        }

        StringBuilder selection = new StringBuilder();
        String[] args = buildIdSelection(openIds, selection);
        // The limit equals the number of ids, so duplicate ids still count toward it.
        limit = String.valueOf(size);

        return queryUsers(userId, selection.toString(), args, limit);
    }

    /**
     * Returns how many users DBManager.replace reported a positive row id for; null entries are
     * skipped and not counted. Example: three entries, one null and two replaced, give 2.
     */
    int saveUsers(List<UserImpl> tbusers) {
        String userId = loggedInUserId();
        if (userId == null || tbusers == null || tbusers.isEmpty()) {
            return 0;
        }

        int ret = 0;
        DBManager.getInstance().beginTransaction(userId);
        try {
            ContentValues values = new ContentValues();

            for (UserImpl userTB : tbusers) {
                if (userTB == null) {
                    // skip null user
                    continue;
                }

                writeValues(userTB, values);
                long id = DBManager.getInstance().replace(userId, UserDBEntry.class, "tbuser", values);
                values.clear();

                if (id > 0) {
                    ret++;
                }
            }
            // As in updateUsers, success is marked only after the whole loop completes, and
            // endTransaction in finally ends the transaction either way.
            DBManager.getInstance().setTransactionSuccessful(userId);
        } finally {
            DBManager.getInstance().endTransaction(userId);
        }
        return ret;
    }

    /**
     * Returns an empty list, not null, when the cursor is null or has no rows; users keep cursor
     * order.
     */
    private List<UserImpl> queryUsers(String userId, String selection, String[] selectionArgs, String limit) {
        List<UserImpl> lst = new ArrayList<UserImpl>();

        Cursor cursor =
                DBManager.getInstance().query(userId, UserDBEntry.class, "tbuser", DatabaseUtils
                        .getColumnNames(UserDBEntry.class), selection, selectionArgs, null, limit);

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    UserImpl userTB = readUser(cursor);
                    if (userTB != null) {
                        lst.add(userTB);
                    }
                }
            }

            return lst;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds "openId IN (?,...)" into buffer and returns an argument array sized to the list, each
     * argument at its id's position. Example: ids [5, 9] give "openId IN (?,?)" with args {"5",
     * "9"}. The list must not be empty, or get(0) throws.
     */
    private String[] buildIdSelection(List<Long> openIds, StringBuilder buffer) {
        int size = openIds.size();
        String[] args = new String[size];
        buffer.append("openId");
        buffer.append(" IN (");
        buffer.append("?");
        args[0] = Long.toString(Utils.longValue(openIds.get(0)));

        for (int idx = 1; idx < size; ++idx) {
            Long id = openIds.get(idx);
            if (id == null) {
                continue;
            }
            String text = Long.toString(id.longValue());
            args[idx] = text;
            buffer.append(",").append("?");
        }

        buffer.append(")");

        return args;
    }

    /**
     * isActive is stored as 1 or 0; a null user leaves values unchanged.
     */
    private static void writeValues(UserImpl user, ContentValues values) {
        if (user == null) {
            return;
        }

        values.put("openId", user.mOpenId);
        values.put("nickname", user.mNickname);
        values.put("nicknamePinyin", user.mNicknamePinyin);
        values.put("avatar", user.mAvatar);
        values.put("isActive", user.isActive ? 1 : 0);
        values.put("ver", user.mVer);
        values.put("type", user.mType);
        values.put("extension", user.mExtension);
    }

    /**
     * Reads positions 1 to 8 and skips position 0, so it depends on the column order of
     * UserDBEntry; any stored isActive other than 1 reads as false.
     */
    private static UserImpl readUser(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        UserImpl user = new UserImpl();

        user.mOpenId = cursor.getLong(1);
        user.mNickname = cursor.getString(2);
        user.mNicknamePinyin = cursor.getString(3);
        user.mAvatar = cursor.getString(4);
        user.isActive =  cursor.getInt(5) == 1;
        user.mVer =  cursor.getLong(6);
        user.mType = cursor.getInt(7);
        user.mExtension =  cursor.getString(8);
        return user;
    }

}
