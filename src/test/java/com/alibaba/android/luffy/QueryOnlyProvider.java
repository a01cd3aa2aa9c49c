/*
 * Provides do-nothing writes for ContentProvider subclasses that only serve queries: onCreate
 * reports that loading succeeded, getType and insert return null, and delete and update report
 * zero rows changed.
 */
package com.alibaba.android.luffy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** For the tests' stand-ins of the phone's providers (photos, contacts): they answer queries only. */
public abstract class QueryOnlyProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
