/*
 * Resolves picked-image results to media-store content URIs and reads image metadata from them.
 * getUriByFile maps an image file URI to its media-store row, and getImageCursorByUri queries a
 * URI for path, width, height and size.
 */
package com.alibaba.android.luffy.tools;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class AlbumUriUtils {
    public static Cursor getImageCursorByUri(Context context, Uri uri) {
        final String[] queryColumns = new String[]{MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.WIDTH,
                MediaStore.Images.ImageColumns.HEIGHT,
                MediaStore.Images.ImageColumns.SIZE,};

        // The returned cursor may be null and belongs to the caller, who must close it.
        return context.getContentResolver().query(uri, queryColumns, null, null, null);
    }

    public static Uri getUriByFile(Context context, Intent data) {
        Uri uri = data.getData();
        String type = data.getType();
        if (uri.getScheme().equals("file") && type != null && type.contains("image/")) {
            String path = uri.getEncodedPath();
            if (path != null) {
                // The media store keeps plain paths, so percent escapes such as %20 are decoded to
                // a space before matching.
                path = Uri.decode(path);
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=?")
                        .append(")");
                Cursor cur = context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path}, null);
                if (cur != null && cur.moveToFirst()) {
                    int index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    // set _id value
                    index = cur.getInt(index);
                    cur.close();
                    uri = Uri.parse("content://media/external/images/media/" + index);
                    if (uri != null) {
                        return uri;
                    }
                } else if (cur != null) {
                    cur.close();
                }
            }
        }

        return uri;
    }
}
