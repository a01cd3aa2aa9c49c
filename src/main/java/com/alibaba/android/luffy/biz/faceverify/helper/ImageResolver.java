/*
 * Loads JPEG and PNG rows from the external MediaStore image table, newest first, into a list of
 * image beans, and can also join thumbnail paths from the thumbnail table. Set the bucket name,
 * thumbnail flag and query number with the setters before calling query. query runs on the calling
 * thread, fills the list and a map keyed by media id, then fires queryFinish. Read the results
 * with getImagePathList.
 */
package com.alibaba.android.luffy.biz.faceverify.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.faceverify.OnResolverListener;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageResolver {

    private static final String ALBUM_PATH = "/DCIM";
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri IMAGE_THUMBNAIL_URI = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
    private String[] projection = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATA
    };
    private String selection = MediaStore.Images.Media.MIME_TYPE + "=?" + " or " + MediaStore.Images.Media.MIME_TYPE + "=?";
    private String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
    private String sortOrder = MediaStore.Images.Media.DATE_ADDED + " desc";
    private boolean isNeedThumbnail;
    private String[] thumbnailProjection = new String[]{
            MediaStore.Images.Thumbnails._ID,
            MediaStore.Images.Thumbnails.IMAGE_ID,
            MediaStore.Images.Thumbnails.DATA
    };
    private ContentResolver mContentResolver;
    private OnResolverListener mListener;
    /**
     * Cleared at the start of each query, so it holds only the latest result, and the same list
     * object is returned every time.
     */
    private List<ImageBean> mImagePath;
    /**
     * Maps each collected bean's media id to the bean, so the thumbnail pass can find it through
     * the IMAGE_ID column.
     */
    private Map<Integer, ImageBean> mImageMap;
    /**
     * Counts beans added in the current query. It is reset to 0 just before queryFinish fires,
     * which happens only when a listener is set.
     */
    private int queryCount = 0;
    private String mBucketName;
    /**
     * Upper bound on how many beans are collected, applied only when thumbnails are requested;
     * otherwise every matching row is kept.
     */
    private int mQueryNumber;

    public ImageResolver() {
        mContentResolver = RBApplication.getInstance().getContentResolver();
        mImagePath = new ArrayList<>();
        mImageMap = new HashMap<>();
    }

    public void setListener(OnResolverListener listener) {
        this.mListener = listener;
    }

    public List<ImageBean> getImagePathList() {
        return mImagePath;
    }

    public void isNeedThumbnail(boolean isNeedThumbnail) {
        this.isNeedThumbnail = isNeedThumbnail;
    }

    public void setBucketName(String name) {
        this.mBucketName = name;
    }

    public void setQueryNumber(int number) {
        this.mQueryNumber = number;
    }

    public void query() {
        mImagePath.clear();
        if (ActivityStack.getInstance().getTopActivity() != null) {
            RbFileUtil.scannerFile(ActivityStack.getInstance().getTopActivity());
        }
        Cursor cursor = mContentResolver.query(IMAGE_URI, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The limit is checked before each row, so with a query number of 20 the loop
                // stops right after the 20th kept bean. Rows filtered out below do not count
                // toward it.
                if (isNeedThumbnail && queryCount >= mQueryNumber) {
                    break;
                }
                // With no bucket name, rows are kept only when the path is an existing regular
                // file containing the DCIM segment. With a bucket name, only rows whose display
                // bucket matches exactly are kept.
                if (TextUtils.isEmpty(mBucketName)) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    // filter strange path
                    if (file.isFile() && file.exists() && path.contains(ALBUM_PATH)) {
                        setQueryValue(cursor);
                    }
                } else {
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    if (mBucketName.equals(bucketName)) {
                        setQueryValue(cursor);
                    }
                }
            }
            // Thumbnails are joined by scanning the whole thumbnail table and looking up each
            // IMAGE_ID in the map. Images with no thumbnail row keep the bean's default values.
            if (isNeedThumbnail) {
                Cursor thumbnailCursor = mContentResolver.query(IMAGE_THUMBNAIL_URI, thumbnailProjection, null, null, null);
                int thumbnailIdIndex = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID);
                int thumbnailImageIdIndex = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataIndex = thumbnailCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                while (thumbnailCursor.moveToNext()) {
                    int thumbnailId = thumbnailCursor.getInt(thumbnailIdIndex);
                    int imageId = thumbnailCursor.getInt(thumbnailImageIdIndex);
                    String thumbnailPath = thumbnailCursor.getString(dataIndex);
                    ImageBean bean = mImageMap.get(imageId);
                    if (bean != null) {
                        bean.setThumbnailId(thumbnailId);
                        bean.setThumbnail(thumbnailPath);
                    }
                }
                thumbnailCursor.close();
            }
            if (mListener != null) {
                queryCount = 0;
                mListener.queryFinish();
            }
            cursor.close();
        }
    }

    /**
     * Copies one cursor row into a new bean marked as neither the user's own nor a video. It
     * records the bean in both the list and the map and bumps the count that enforces the query
     * number.
     */
    private void setQueryValue(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
        int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH));
        int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));
        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
        long addedTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
        String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
        ImageBean bean = new ImageBean();
        bean.setId(id);
        bean.setPath(path);
        bean.setWidth(width);
        bean.setHeight(height);
        bean.setSize(size);
        bean.setAddTime(addedTime);
        bean.setMimeType(mimeType);
        bean.setYourself(false);
        bean.setVideo(false);
        mImagePath.add(bean);
        mImageMap.put(id, bean);
        queryCount++;
    }
}
