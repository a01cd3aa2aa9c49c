/*
 * Builds the single video folder with a fixed id and name from PhotoChooseHelper and an empty
 * picture list. It then reads only the first row of a video-table query to get the folder's
 * "count".
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.ui.multi.common.ImageBucket;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;

import java.util.ArrayList;

/**
 * Reads the one folder that holds all videos, with its "count" column.
 */
public class VideoBucketDAO extends MediaDAO {

    public VideoBucketDAO(Context context) {
        super(context);
    }

    public ImageBucket queryOne(String[] projection, String selection, String[] selectionArgs) {
        ImageBucket bucket = new ImageBucket();
        bucket.setBucketId(PhotoChooseHelper.VIDEO_BUCKET_ID);
        bucket.setBucketName(PhotoChooseHelper.VIDEO_BUCKET_NAME);
        bucket.setImageList(new ArrayList<ImageItem>());
        // If the cursor is null, has no rows or lacks "count", the count stays 0 and the bucket is
        // still returned.
        Cursor cursor = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                // Only the first row is read, so a projection that yields one aggregate row gives
                // the total.
                if (cursor.moveToFirst()) {
                    bucket.setCount((int) getLong(cursor, "count"));
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading throws.
                cursor.close();
            }
        }
        return bucket;
    }
}
