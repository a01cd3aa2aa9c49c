/*
 * Pages through the device's MediaStore images, newest modified first, 15 rows at a time. Rows are
 * limited to JPEG and PNG, plus GIF when includeGif is set, and optionally to one album name or
 * its alias. Each page is turned into ImageBean objects whose files exist on disk and is handed to
 * the listener. With automatic paging on, query keeps fetching until a page comes back empty or
 * stop is called. It records the next page to read so resume can continue on the shared
 * single-thread pool.
 */
package com.alibaba.android.luffy.tools;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

import java.io.File;
import java.util.ArrayList;

public class MediaImageQuery {
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri THUMBNAIL_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;

    public static final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATA
    };
    public static String SELECTION_TWO_MIMES = MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " + MediaStore.Images.ImageColumns.MIME_TYPE + "=?";
    public static String[] MIME_TYPES_TWO = {"image/jpeg", "image/png"};
    public static String SELECTION_THREE_MIMES = SELECTION_TWO_MIMES + " or " + MediaStore.Images.ImageColumns.MIME_TYPE + "=?";
    public static String[] MIME_TYPES_THREE = {"image/jpeg", "image/png", "image/gif"};
    public static String SORT_ORDER = MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc";

    public  static String[] THUMBNAIL_PROJECTION = new String[]{
            MediaStore.Images.Thumbnails._ID,
            MediaStore.Images.Thumbnails.IMAGE_ID,
            MediaStore.Images.Thumbnails.DATA
    };

    private boolean includeGif = false;
    private boolean autoResolveNextPage = true;
    private String bucketName;
    private String bucketAliasName;
    private int currentPage;
    private boolean stopped;
    private ContentResolver contentResolver;
    private ImageResolveCallback listener;

    public MediaImageQuery() {
        contentResolver = RBApplication.getInstance().getContentResolver();
    }

    public MediaImageQuery(boolean includeGif) {
        this.includeGif = includeGif;
        contentResolver = RBApplication.getInstance().getContentResolver();
    }

    /**
     * Returns null when the provider query throws or yields no cursor, and otherwise a list of up
     * to 15 beans. Rows whose file is missing are skipped, so a page can be short, or empty, while
     * later pages still hold rows.
     */
    private ArrayList<ImageBean> queryPage(final String bucketName, final String bucketAliasName, final int currentPage) {
        ArrayList<ImageBean> list = new ArrayList<>();
        String selection = includeGif ? SELECTION_THREE_MIMES : SELECTION_TWO_MIMES;
        String[] selectionArgs = includeGif ? MIME_TYPES_THREE : MIME_TYPES_TWO;
        // Bucket placeholders come first in the selection, so their arguments must come first.
        // E.g. bucket "A", alias "B", no GIF gives "(bucket=? or bucket=?) and (mime=? or mime=?)"
        // with args A, B, image/jpeg, image/png.
        if(!TextUtils.isEmpty(bucketName)) {
            String[] mimeTypes = selectionArgs;
            if(TextUtils.isEmpty(bucketAliasName)) {
                selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? and ("  + selection + ")";
                selectionArgs = new String[mimeTypes.length + 1];
                selectionArgs[0] = bucketName;
            } else {
                selection = "(" + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=? or " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?) and (" + selection + ")";
                selectionArgs = new String[mimeTypes.length + 2];
                selectionArgs[0] = bucketName;
                selectionArgs[1] = bucketAliasName;
            }
            // 每个 mime type 占位符都需要对应的参数
            System.arraycopy(mimeTypes, 0, selectionArgs, selectionArgs.length - mimeTypes.length, mimeTypes.length);
        }
        // The limit and offset ride on the sort-order string. Page 2 reads rows 30 to 44.
        final String limitItem = SORT_ORDER + " limit " + 15 + " offset " + 15 * currentPage;
        Cursor c = null;
        try {
            c = contentResolver.query(IMAGE_URI, IMAGE_PROJECTION, selection, selectionArgs, limitItem);
        } catch (Exception e) {
            //Ignore
        }

        if (c == null) {
            return null;
        }
        while (c.moveToNext()) {
            String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
            File f = new File(path);
            if (f.isFile() && f.exists()) {
                list.add(buildImageBean(c));
            }
        }
        c.close();
        return list;
    }
    
    /**
     * Width and height fall back to decoding only the image bounds when MediaStore reports 0. For
     * EXIF orientation 90 or 270 they are swapped, e.g. a stored 4000x3000 photo becomes
     * 3000x4000.
     */
    private ImageBean buildImageBean(Cursor c) {
        String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
        int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
        int width = c.getInt(c.getColumnIndex(MediaStore.Images.Media.WIDTH));
        int height = c.getInt(c.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        long size = c.getLong(c.getColumnIndex(MediaStore.Images.Media.SIZE));
        long addTime = c.getLong(c.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
        String mimeType = c.getString(c.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        if (width == 0 || height == 0){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
        }

        int degree = ImageUtil.getExifOrientation(path);
        if (degree == 90 || degree == 270){
            int temp = height;
            height = width;
            width = temp;
        }
        ImageBean bean = new ImageBean();
        bean.setId(id);
        bean.setPath(path);
        bean.setWidth(width);
        bean.setHeight(height);
        bean.setSize(size);
        bean.setAddTime(addTime);
        bean.setMimeType(mimeType);
        bean.setYourself(false);
        bean.setVideo(false);
        return bean;
    }

    /**
     * A null or empty list signals the end through onResolveFinished, which may receive null. A
     * non-empty list goes to onPageResolved with its page number.
     */
    private void dispatchResult(final ArrayList<ImageBean> list, final int page) {
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onResolveFinished(bucketName, list);
            }
        } else {
            if (listener != null) {
                listener.onPageResolved(bucketName, list, page);
            }

        }
    }

    /**
     * Runs on the caller's thread from page 0 and clears any earlier stop request.
     */
    public void query() {
        currentPage = 0;
        stopped = false;
        query(0);
    }

    /**
     * Continues on the single-thread pool from currentPage, the page after the last non-empty one
     * read before stopping.
     */
    public void resume() {
        stopped = false;
        ThreadPoolFactory.getSingleThreadPool().execute(() -> MediaImageQuery.this.query(currentPage));
    }

    public void setAutoResolveNextPage(boolean autoResolveNextPage) {
        this.autoResolveNextPage = autoResolveNextPage;
    }

    public void setBucketAliasName(String bucketAliasName) {
        this.bucketAliasName = bucketAliasName;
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

    /**
     * Afterwards currentPage points at the next unread page. E.g. if pages 0 and 1 are non-empty
     * and stop is set during page 1, the loop exits after page 1 and currentPage becomes 2. If the
     * last page read was empty, currentPage stays on it.
     */
    public void query(int page) {
        ArrayList<ImageBean> list = queryPage(bucketName, bucketAliasName, page);
        dispatchResult(list, page);
        if (autoResolveNextPage) {
            while (list != null && !list.isEmpty() && !stopped) {
                page++;
                list = queryPage(bucketName, bucketAliasName, page);
                dispatchResult(list, page);
            }
        }
        MediaImageQuery.this.currentPage = (list != null && !list.isEmpty()) ? page + 1 : page;
    }
}
