package com.alibaba.android.luffy.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaUriHelper {

    /**
     * Queries the data path, width, height and size columns of the image at the given uri.
     */
    public static Cursor getImageCursorByUri(Context context, Uri uri) {
        // Only these four columns are read, so callers can read nothing but data path, width,
        // height and size.
        String[] defProjection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.MediaColumns.SIZE};
        return context.getContentResolver().query(uri, defProjection, null, null, null);
    }


    /**
     * 将file类型的图片Uri解析为content类型的Uri
     *
     * @param intent intent
     * @return Uri
     */
    public static Uri getUriByFile(Context context, Intent intent) {
        Uri uri = intent.getData();
        String type = intent.getType();
        // intent data and its scheme must be non-null here. Only file-scheme images are converted;
        // anything else, including an intent without a type, is returned unchanged.
        if (uri.getScheme().equals("file") && type != null && (type.contains("image/"))) {
            String path = uri.getEncodedPath();
            if (path != null) {
                // Decoded so it matches the plain path stored in the DATA column, for example
                // "%20" becomes a space.
                path = Uri.decode(path);
                ContentResolver cr = context.getContentResolver();
                StringBuffer buff = new StringBuffer();
                buff.append("(")
                        .append(MediaStore.Images.ImageColumns.DATA)
                        .append("=")
                        .append("?")
                        .append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        buff.toString(), new String[]{path}, null);
                // With no matching media row the original file uri is returned.
                if (cur != null && cur.moveToFirst()) {
                    uri = Uri
                            .parse("content://media/external/images/media/"
                                    + cur.getInt(cur
                                    .getColumnIndex(MediaStore.Images.ImageColumns._ID)));
                    cur.close();
                    if (uri != null) {
                        return uri;
                    }
                }
                if (cur != null) {
                    cur.close();
                }
            }
        }
        return uri;
    }
}
