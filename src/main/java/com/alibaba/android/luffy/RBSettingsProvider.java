/*
 * Exposes one read-only setting, whether notifications are enabled, to other processes through a
 * content provider. query matches the URI against the single notification path that onCreate
 * registers. On a match it copies the flag from PreferenceUtils into a Bundle. The result is an
 * ExtrasCursor with no rows, so callers read getExtras() under NOTIFICATION_ENABLE_KEY instead of
 * iterating the cursor. Writes are not supported: insert and getType return null, and delete and
 * update report zero rows.
 */
package com.alibaba.android.luffy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

public class RBSettingsProvider extends ContentProvider {

    public static final String NOTIFICATION_ENABLE_KEY = "notification_enable";
    private static final String SCHEME = "content://";
    private static final String AUTHORITY = "com.alibaba.android.luffy.settingsprovider";
    private static final String PATH_SEPARATOR = "/";
    private static final String PATH_NOTIFICATION = "notification";
    private static final int CODE_NOTIFICATION = 0;
    /**
     * Resolves to the authority plus "/notification", which is the one path onCreate maps to
     * CODE_NOTIFICATION.
     */
    public static final Uri CONTENT_URI
        = Uri.parse(SCHEME + AUTHORITY + PATH_SEPARATOR + PATH_NOTIFICATION);


    private UriMatcher uriMatcher;


    /**
     * Carries a Bundle in cursor form: one column with an empty name, no rows, and getExtras
     * returning the Bundle given at construction.
     */
    public class ExtrasCursor extends MatrixCursor {
        Bundle extras;

        ExtrasCursor(Bundle extras) {
            super(new String[] {""}, 0);
            this.extras = extras;
        }

        @Override
        public Bundle getExtras() {
            return extras;
        }
    }

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, PATH_SEPARATOR + PATH_NOTIFICATION, CODE_NOTIFICATION);
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }


    @Override
    @Nullable
    public Cursor query(
        @NonNull Uri uri,
        @Nullable String[] projection,
        @Nullable String selection,
        @Nullable String[] selectionArgs,
        @Nullable String sortOrder) {
        Bundle extras = new Bundle();
        // A URI that does not match still gets a cursor, only with an empty Bundle, so the key is
        // simply absent.
        switch (uriMatcher.match(uri)) {
            case CODE_NOTIFICATION:
                extras.putBoolean(
                    NOTIFICATION_ENABLE_KEY,
                    PreferenceUtils.getInstance().isNotificationEnabled());
                break;
            default:
                break;
        }
        return new ExtrasCursor(extras);
    }

    @Override
    public int update(
        @NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }


}
