/*
 * Turns each row of an image-table query into an ImageBucket whose picture list starts empty. The
 * caller's projection and selection decide what a row stands for. Any column the projection lacks
 * falls back through MediaDAO to null or 0.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.ui.multi.common.ImageBucket;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the image folders: id, name and, when the projection counts it, the "count" column.
 */
public class ImageBucketDAO extends MediaDAO {

    public ImageBucketDAO(Context context) {
        super(context);
    }

    public List<ImageBucket> queryList(String[] projection, String selection, String[] selectionArgs) {
        List<ImageBucket> list = new ArrayList<ImageBucket>();
        // No sort order is passed, so folders come in whatever order the store returns.
        Cursor cursor = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        // A failed query gives an empty list, not null.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                ImageBucket bucket = new ImageBucket();
                bucket.setBucketId(getString(cursor, MediaStore.Images.Media.BUCKET_ID));
                bucket.setBucketName(getString(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // A missing "count" column reads as 0; the long value is narrowed to int.
                bucket.setCount((int) getLong(cursor, "count"));
                // Each bucket gets its own empty list, left for the caller to fill.
                bucket.setImageList(new ArrayList<com.alibaba.mobileim.ui.multi.common.ImageItem>());
                list.add(bucket);
            }
        } finally {
            // Closed in finally, so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return list;
    }
}
