/*
 * Pages through the media store's videos, 15 rows per query sorted by modification time with the
 * newest first, and turns each row whose file exists into an ImageBean marked as a video. query()
 * starts at page 0 and, while auto-paging is on, keeps fetching and reporting pages to the
 * listener until a page comes back empty or null or stopped is set. The work runs on the calling
 * thread, and stopped is checked only between pages.
 */
package com.alibaba.android.luffy.tools;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * The videos of the media store, newest first, in pages of 15, optionally of one bucket; the
 * video counterpart of MediaImageQuery.
 */
public class VideoFileQuery {
    private static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final String[] VIDEO_PROJECTION = new String[]{
            MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.WIDTH,
            MediaStore.Video.VideoColumns.HEIGHT,
            MediaStore.Video.VideoColumns.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.SIZE,
            MediaStore.Video.VideoColumns.MIME_TYPE
    };
    private static final String SORT_ORDER = MediaStore.Video.VideoColumns.DATE_MODIFIED + " desc";

    /**
     * On by default, query keeps fetching the following pages; when off, only the requested page
     * is fetched and reported.
     */
    private boolean autoResolveNextPage = true;
    /**
     * When non-empty, limits the results to videos whose bucket display name equals it exactly.
     */
    private String bucketName;
    /**
     * query() clears this flag but query(int) does not, so after stop a call to query(int) fetches
     * and reports a single page.
     */
    private boolean stopped;
    private final ContentResolver contentResolver;
    private ImageResolveCallback listener;

    public VideoFileQuery() {
        contentResolver = RBApplication.getInstance().getContentResolver();
    }

    private ArrayList<ImageBean> queryPage(int page) {
        String selection = null;
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(bucketName)) {
            selection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + "=?";
            selectionArgs = new String[]{bucketName};
        }
        Cursor c = null;
        try {
            // Limit and offset ride on the sort order string; page 2 gives "date_modified desc
            // limit 15 offset 30". Query errors are swallowed and end up like a null cursor.
            c = contentResolver.query(VIDEO_URI, VIDEO_PROJECTION, selection, selectionArgs,
                    SORT_ORDER + " limit " + 15 + " offset " + 15 * page);
        } catch (Exception e) {
            //Ignore
        }
        // A null cursor returns null, which ends paging just as an empty page does.
        if (c == null) {
            return null;
        }
        ArrayList<ImageBean> list = new ArrayList<>();
        while (c.moveToNext()) {
            String path = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
            File f = new File(path);
            // Rows whose file is gone are skipped, so a page can hold fewer than 15 items, and a
            // page whose rows all lack files comes back empty and ends paging.
            if (f.isFile() && f.exists()) {
                ImageBean bean = new ImageBean();
                bean.setId(c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID)));
                bean.setPath(path);
                bean.setWidth(c.getInt(c.getColumnIndex(MediaStore.Video.Media.WIDTH)));
                bean.setHeight(c.getInt(c.getColumnIndex(MediaStore.Video.Media.HEIGHT)));
                bean.setSize(c.getLong(c.getColumnIndex(MediaStore.Video.Media.SIZE)));
                // DATE_MODIFIED is in seconds since the epoch, and it goes into addTime unchanged.
                bean.setAddTime(c.getLong(c.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));
                bean.setMimeType(c.getString(c.getColumnIndex(MediaStore.Video.Media.MIME_TYPE)));
                bean.setYourself(false);
                bean.setVideo(true);
                list.add(bean);
            }
        }
        c.close();
        return list;
    }

    private void dispatchResult(ArrayList<ImageBean> list, int page) {
        if (listener == null) {
            return;
        }
        // A null or empty page goes to onResolveFinished with the list as it is (possibly null);
        // any other page goes to onPageResolved with its number.
        if (list == null || list.isEmpty()) {
            listener.onResolveFinished(bucketName, list);
        } else {
            listener.onPageResolved(bucketName, list, page);
        }
    }

    public void query() {
        stopped = false;
        query(0);
    }

    public void query(int page) {
        ArrayList<ImageBean> list = queryPage(page);
        dispatchResult(list, page);
        // Page numbers continue from the page given: query(3) reports 3, 4, 5 and so on until a
        // page is empty.
        if (autoResolveNextPage) {
            while (list != null && !list.isEmpty() && !stopped) {
                page++;
                list = queryPage(page);
                dispatchResult(list, page);
            }
        }
    }

    public void setAutoResolveNextPage(boolean autoResolveNextPage) {
        this.autoResolveNextPage = autoResolveNextPage;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setListener(ImageResolveCallback listener) {
        this.listener = listener;
    }

    public void stop() {
        stopped = true;
    }
}
