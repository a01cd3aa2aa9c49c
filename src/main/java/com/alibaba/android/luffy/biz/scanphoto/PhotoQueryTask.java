/*
 * Reads JPEG and PNG images from the MediaStore external images table in the "Camera" bucket,
 * sorted oldest first, and hands them to a PhotoScanCallback. The constructor builds two
 * selections: one filtered by bucket only, and one that adds a DATE_ADDED lower bound ahead of the
 * bucket filter, whose first argument is filled in just before querying. run() picks the query by
 * mode, passes the list to the callback and then reports the end of the scan. queryImages runs the
 * resolver query and readImages walks the cursor, skipping rows whose path is not an existing
 * file. buildImageBean turns each remaining row into an ImageBean.
 */
package com.alibaba.android.luffy.biz.scanphoto;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机保存路径：Camera
 */
public class PhotoQueryTask implements Runnable {

    private final String logTag = "ScanPhotoTask";
    private String bucketName = "Camera";
    /**
     * Applied only in MODE_REMAINING: because rows are sorted ascending, skipping the first count
     * minus 2000 rows leaves the newest 2000.
     */
    private final int maxRows = 2000;   // 首次扫描最多读取的照片数


    private final Uri contentUri;
    public final String [] projection;
    public String bucketSelection;
    public String dateSelection;
    public String [] bucketArgs;
    /**
     * Four slots matching the four placeholders of dateSelection, in order: timestamp, bucket
     * name, then the two MIME types; slot 0 is filled by queryNewImages.
     */
    public String [] dateArgs = new String[4];
    public String sortOrder;

    /**
     * Overwritten by the constructor; the mode decides which query run() performs and is passed on
     * to onScanFinish.
     */
    private int mode = ScanPhotoService.MODE_REMAINING;
    private PhotoScanCallback callback;
    private ContentResolver resolver;
    /**
     * Lower bound compared with DATE_ADDED; the service passes the addTime of an earlier scanned
     * image, so both values share the column's units.
     */
    private long sinceTimestamp;

    public PhotoQueryTask(@NonNull PhotoScanCallback cb, int queryMode, long timestamp) {
        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 根据路径过滤 bucketDisplayName与本地文件夹名称是一致的
        String where = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=? "
                + "and (" + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?) ";
        projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DATE_ADDED, // 照片添加到文件的时间
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.MIME_TYPE
        };

        bucketSelection = where;
        // The bucket clause is wrapped in parentheses so its "or" between MIME types cannot escape
        // the DATE_ADDED condition; the timestamp placeholder comes first, matching dateArgs[0].
        dateSelection = MediaStore.Images.Media.DATE_ADDED + ">? and (" + bucketSelection + ")";

        bucketArgs = new String[]{bucketName, "image/jpeg", "image/png"};
        // Placeholder only; every query that uses dateArgs overwrites this slot first.
        dateArgs[0] = "";
        dateArgs[1] = bucketName;
        dateArgs[2] = "image/jpeg";
        dateArgs[3] = "image/png";

        // Ascending order puts the newest images last, which the maxRows skip in readImages relies
        // on.
        sortOrder = MediaStore.Images.Media.DATE_ADDED + " asc";
        this.callback = cb;
        resolver = RBApplication.getInstance().getContentResolver();
        this.mode = queryMode;
        this.sinceTimestamp = timestamp;
    }

    private List<ImageBean> queryAllImages() {
        // 根据路径过滤 bucketDisplayName与本地文件夹名称是一致的
        return queryImages(bucketSelection, bucketArgs);
    }

    private ImageBean buildImageBean(Cursor cursor){
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        // 根据路径获取图片的旋转角度
        int angle = ImageUtil.getExifOrientation(path);
        // 90度旋转要交换宽高
        if (angle == 90 || angle == 270) {
            // Swaps the two values without a temporary, e.g. width 4000 and height 3000 become
            // 3000 and 4000, so a rotated photo reports its displayed size.
            width = width ^ height;
            height = width ^ height;
            width = width ^ height;
        }
        // 拼装ImageBean并返回
        ImageBean image = new ImageBean();
        image.setId(id);
        image.setPath(path);
        image.setWidth(width);
        image.setHeight(height);
        image.setSize(size);
        image.setAddTime(addTime);
        image.setMimeType(mimeType);
        // Rows come from the image table only, so every bean is marked as a non-video and not the
        // user's own picture.
        image.setYourself(false);
        image.setVideo(false);
        return image;
    }

    private List<ImageBean> queryNewImages() {
        // The timestamp is written as a decimal string, e.g. 1500 becomes "1500", because
        // selection arguments are strings.
        dateArgs[0] = Long.toString(sinceTimestamp);
        return queryImages(dateSelection, dateArgs);
    }

    private List<ImageBean> queryLaterImages() {
        dateArgs[0] = Long.toString(sinceTimestamp);
        return queryImages(dateSelection, dateArgs);
    }

    private List<ImageBean> readImages(Cursor cursor) {
        List<ImageBean> images = new ArrayList<>();
        // A null cursor yields an empty list rather than null.
        if(cursor == null) return images;
        if (mode == ScanPhotoService.MODE_REMAINING) {    // 首次扫描只取最新的 maxRows 张
            int totalCount = cursor.getCount();
            if (totalCount > maxRows) {
                // Example: with 2500 rows, move(500) from the start position -1 lands on row 499,
                // so the loop's first moveToNext reads row 500 and rows 500 to 2499 follow, which
                // is 2000 rows.
                cursor.move(totalCount - maxRows);
            }
        }
        while(cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File file = new File(path);
            // 判断下文件是否存在，如果不存在就跳过循环
            if (!file.isFile() || !file.exists()) {
                continue;
            }
            images.add(buildImageBean(cursor));
        }
        return images;
    }


    private List<ImageBean> queryImages(String where, String[] args) {
        LogUtils.i(logTag, "query begin " + System.currentTimeMillis());
        LogUtils.i(logTag, contentUri.toString() + ", " + projection + ", " + where + ", " + args + ", " + sortOrder);
        // When the resolver returns no cursor, the method returns null instead of a list, and the
        // callback receives that null.
        Cursor cursor = resolver.query(contentUri, projection, where, args, sortOrder);
        if (cursor == null) {
            LogUtils.i(logTag, "cursor  null");
            return null;
        }
        // Read before the walk and used only in the log; it includes rows that readImages later
        // skips.
        int count = cursor.getCount();
        List<ImageBean> images = readImages(cursor);
        // Closed only after readImages because the beans are built while walking the cursor.
        cursor.close();
        LogUtils.i(logTag, "query end " + System.currentTimeMillis() + ", " + images.size() + ", count " + count);
        return images;
    }

    @Override
    public void run() {
        // MODE_NEW and MODE_LATER both run the date-filtered query; MODE_NEW reports through
        // onNewPhotoFind and the other two modes through onRemainingPhotoFind. Any other mode
        // queries nothing.
        switch (mode) {
            case ScanPhotoService.MODE_REMAINING:
                List<ImageBean> images = queryAllImages();
                callback.onRemainingPhotoFind(images);
                break;
            case ScanPhotoService.MODE_NEW:
                images = queryNewImages();
                callback.onNewPhotoFind(images);
                break;
            case ScanPhotoService.MODE_LATER:
                images = queryNewImages();
                callback.onRemainingPhotoFind(images);
                break;
            default:
                break;
        }
        // Called after every mode, including an empty or null result, so the service always moves
        // on from the query stage.
        callback.onScanFinish(mode);
    }
}
