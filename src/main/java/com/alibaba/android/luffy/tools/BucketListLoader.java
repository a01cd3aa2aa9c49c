/*
 * Groups MediaStore media by parent directory into PhotoBucket entries and collects them in one
 * list, which getBucketPathList returns. query() runs the image scan and then, if
 * setQueryVideo(true) was called first, the video scan. Both scans share seenDirs and buckets, so
 * a directory already taken by the image scan is skipped by the video scan. buckets is never
 * cleared, so calling query() again adds to the same list. setListener and setQueryVideo should be
 * called before query().
 */
package com.alibaba.android.luffy.tools;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.faceverify.model.PhotoBucket;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Builds the album list from MediaStore images, and optionally videos, on the calling thread, then
 * signals onResolveFinished with null arguments, or queryFailed if a query throws.
 */
public class BucketListLoader {

    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEO_THUMBNAIL_URI = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
    private ContentResolver contentResolver;
    private String[] thumbnailColumns = {MediaStore.Video.Thumbnails._ID, MediaStore.Video.Thumbnails.DATA};
    String[] imageColumns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    String[] videoColumns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media._ID};
    /**
     * Newest modification first, so the first row read for a directory, which becomes its cover,
     * is its most recently modified file.
     */
    private String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
    private List<PhotoBucket> buckets = new ArrayList<PhotoBucket>();
    /**
     * Absolute directories already handled. It is cleared only when the image scan starts, so the
     * video scan sees the directories the image scan added.
     */
    HashSet<String> seenDirs = new HashSet<String>();

    private ImageResolveCallback resolveListener;

    private boolean queryVideo;

    private void queryImageBuckets() {
        seenDirs.clear();
        // A null cursor adds nothing, and the method returns without an error.
        Cursor cursor = contentResolver.query(IMAGE_URI, imageColumns, null, null, sortOrder);
        if (cursor == null) {
            return;
        }

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            String bucketName = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
            // A null DATA value makes new File throw NullPointerException, which query() reports
            // through queryFailed.
            File parentFile = new File(path).getParentFile();
            if (null == parentFile) {
                continue;
            }
            String dirPath = parentFile.getAbsolutePath();
            // Only the first row of each directory is used, and the rest of its rows are skipped.
            if (seenDirs.contains(dirPath)) {
                continue;
            }
            seenDirs.add(dirPath);

            boolean hasImage = false;

            // Names match without regard to case, so a second directory whose display name matches
            // only sets the alias on the existing bucket. Its files are not added to that bucket's
            // count.
            for (PhotoBucket item : buckets) {
                if (!TextUtils.isEmpty(item.getBucketName()) && !TextUtils.isEmpty(bucketName)
                        && item.getBucketName().toLowerCase().equals(bucketName.toLowerCase())) {
                    hasImage = true;
                    item.setBucketAliasName(bucketName);
                    break;
                }
            }

            if (!hasImage) {
                PhotoBucket item = new PhotoBucket();
                item.setBucketCoverPath(path);
                item.setBucketName(bucketName);
                item.setBucketAliasName(null);
                // The count comes from the files on disk in the directory, and it counts all media
                // files rather than only images when videos are queried.
                item.setItemCount(queryVideo ? FileUtils.getMediaFileCount(parentFile) : FileUtils.getImageFileCount(parentFile));
                // Directories with no matching files are not listed.
                if (!buckets.contains(item) && item.getItemCount() > 0) {
                    buckets.add(item);
                }
            }
        }
        cursor.close();
    }

    private void queryVideoBuckets() {
        Cursor cursor = contentResolver.query(VIDEO_URI, videoColumns, null, null, sortOrder);
        if (cursor == null) {
            return;
        }

        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));

            File parentFile = new File(path).getParentFile();
            // Unlike the image scan, rows with an empty bucket name are skipped here.
            if (null == parentFile || TextUtils.isEmpty(bucketName)) {
                continue;
            }
            String dirPath = parentFile.getAbsolutePath();
            if (seenDirs.contains(dirPath)) {
                continue;
            }

            seenDirs.add(dirPath);

            PhotoBucket findBucket = null;
            for (PhotoBucket item : buckets) {
                // Case-sensitive match, unlike the image scan.
                if (item != null && item.getBucketName() != null && bucketName.equals(item.getBucketName())) {
                    findBucket = item;
                    break;
                }
            }

            if (findBucket == null) {
                findBucket = new PhotoBucket();
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                // A new bucket takes its cover from the thumbnail table row for this video id. If
                // there is no row, the cover stays unset.
                Cursor thumbCursor = contentResolver.query(VIDEO_THUMBNAIL_URI, thumbnailColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                if (thumbCursor.moveToFirst()) {
                    String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                    findBucket.setBucketCoverPath(thumbPath);
                }
                thumbCursor.close();
                findBucket.setBucketName(bucketName);
            }

            int fileCount = FileUtils.getMediaFileCount(parentFile);
            // Adds to the bucket's existing count, so a bucket matched by name sums the media
            // files of each directory that shares its name.
            findBucket.setItemCount(findBucket.getItemCount() + fileCount);
            if (!buckets.contains(findBucket) && fileCount > 0) {
                buckets.add(findBucket);
            }
        }
        cursor.close();
    }

    /**
     * Returns the live list, which later query() calls keep adding to.
     */
    public List<PhotoBucket> getBucketPathList() {
        return buckets;
    }

    public void query() {
        contentResolver = RBApplication.getInstance().getContentResolver();
        try {
            queryImageBuckets();
            if (queryVideo) {
                queryVideoBuckets();
            }
        } catch (RuntimeException e) {
            if (null != resolveListener) {
                resolveListener.queryFailed(e.toString());
            }
            return;
        }
        if (null != resolveListener) {
            // Both arguments are null, so the listener reads the result from getBucketPathList.
            resolveListener.onResolveFinished(null, null);
        }
    }

    public void setListener(ImageResolveCallback imageResolveListener) {
        this.resolveListener = imageResolveListener;
    }

    public void setQueryVideo(boolean queryVideo) {
        this.queryVideo = queryVideo;
    }
}
