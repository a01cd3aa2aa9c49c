/*
 * Maps each row of an image query to a MediaVO field by field and closes the cursor afterwards.
 * Columns left out of the projection read as null or 0 rather than failing, so one reader serves
 * both narrow and wide projections.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.ui.multi.common.MediaVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the gallery's images; a "thumbnailpath" column, when the projection has one, gives the
 * thumbnail.
 */
public class ImageDAO extends MediaDAO {

    public ImageDAO(Context context) {
        super(context);
    }

    public List<MediaVO> queryList(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<MediaVO> list = new ArrayList<MediaVO>();
        // sortOrder is passed straight through; null leaves the order to the store.
        Cursor cursor = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        // A failed query gives an empty list, not null.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                MediaVO vo = new MediaVO();
                vo.id = getLong(cursor, MediaStore.Images.Media._ID);
                vo.bucketId = getString(cursor, MediaStore.Images.Media.BUCKET_ID);
                vo.bucketName = getString(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                vo.path = getString(cursor, MediaStore.Images.Media.DATA);
                // Not a standard store column, so this is null unless the projection names a
                // column "thumbnailpath".
                vo.thumbnailPath = getString(cursor, "thumbnailpath");
                // Read as a long and narrowed to int.
                vo.orientation = (int) getLong(cursor, MediaStore.Images.Media.ORIENTATION);
                vo.dateAdded = getLong(cursor, MediaStore.Images.Media.DATE_ADDED);
                list.add(vo);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
