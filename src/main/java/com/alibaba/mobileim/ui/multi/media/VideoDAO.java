/*
 * Turns the rows of the device's external video store into VideoVO objects. The query runs through
 * MediaDAO's query with the caller's projection, selection, arguments and sort order. Each cursor
 * row is copied field by field into one object, and the objects keep the cursor's order.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.alibaba.mobileim.ui.multi.common.VideoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the gallery's videos; a "thumbnailpath" column, when the projection has one, gives the
 * thumbnail.
 */
public class VideoDAO extends MediaDAO {

    public VideoDAO(Context context) {
        super(context);
    }

    public List<VideoVO> queryList(String[] projection, String selection, String[] selectionArgs) {
        return queryList(projection, selection, selectionArgs, null);
    }

    public List<VideoVO> queryList(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<VideoVO> list = new ArrayList<VideoVO>();
        Cursor cursor = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        // A null cursor gives an empty list, not null, so callers can iterate the result without
        // checking it.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                VideoVO vo = new VideoVO();
                vo.id = getLong(cursor, MediaStore.Video.Media._ID);
                vo.path = getString(cursor, MediaStore.Video.Media.DATA);
                vo.thumbnailPath = getString(cursor, "thumbnailpath");
                vo.duration = getLong(cursor, MediaStore.Video.Media.DURATION);
                vo.size = getLong(cursor, MediaStore.Video.Media.SIZE);
                vo.dateAdd = getLong(cursor, MediaStore.Video.Media.DATE_ADDED);
                list.add(vo);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            cursor.close();
        }
        return list;
    }
}
