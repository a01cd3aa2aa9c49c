/*
 * Builds a list of photo folders from the external MediaStore image table, newest first, grouping
 * rows by their display bucket name. Each image row is reduced to its parent directory, a
 * directory is handled only the first time it is seen, and its image files are counted straight
 * from disk. Call query, then read getBucketPathList once the listener's queryFinish fires; both
 * run on the calling thread.
 */
package com.alibaba.android.luffy.biz.faceverify.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.faceverify.OnResolverListener;
import com.alibaba.android.luffy.biz.faceverify.model.BucketBean;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BucketResolver {

    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    private String sortOrder = "date_added desc";
    private ContentResolver mContentResolver;
    /**
     * Kept across calls to query, along with dirPaths, so a second query on the same instance adds
     * counts only for directories not yet seen.
     */
    private List<BucketBean> bucketItemList = new ArrayList<>();
    private OnResolverListener mListener;
    /**
     * Absolute paths of directories already counted, so each folder's files are counted once even
     * though the cursor returns one row per image.
     */
    HashSet<String> dirPaths = new HashSet<>();

    public void setListener(OnResolverListener listener) {
        this.mListener = listener;
    }

    public List<BucketBean> getBucketPathList() {
        return bucketItemList;
    }

    public void query() {
        mContentResolver = RBApplication.getInstance().getContentResolver();
        Cursor cursor = mContentResolver.query(IMAGE_URI, projection, null, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

                // A path with no parent directory cannot be grouped into a folder and is skipped.
                File parentFile = new File(path).getParentFile();
                if (parentFile == null) {
                    continue;
                }
                String dirPath = parentFile.getAbsolutePath();
                if (dirPaths.contains(dirPath)) {
                    continue;
                } else {
                    dirPaths.add(dirPath);
                }
                // True means no bucket with this display name exists yet. Two directories with the
                // same display name merge into one bucket whose count is their sum. The cover is
                // the first row met for that name, which is the most recently added image because
                // of the sort order.
                boolean bucketIsExist = true;
                BucketBean dirItem = null;
                for (BucketBean item : bucketItemList) {
                    if (item.getBucketName().equals(bucketName)) {
                        bucketIsExist = false;
                        dirItem = item;
                        break;
                    }
                }
                if (bucketIsExist) {
                    dirItem = new BucketBean();
                    dirItem.setBucketCoverPath(path);
                    dirItem.setBucketName(bucketName);
                }

                // Counts files by extension only, case sensitive, so the count reflects what is on
                // disk rather than what MediaStore has indexed. list returns null for an
                // unreadable directory, which is taken as 0.
                String[] imageNames = parentFile.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        if (filename.endsWith(".jpg") ||
                                filename.endsWith(".jpeg") ||
                                filename.endsWith(".png"))
                            return true;
                        return false;
                    }
                });
                int count = imageNames == null ? 0 : imageNames.length;
                dirItem.setItemCount(dirItem.getItemCount() + count);
                // A bucket is added once and only if it has at least one matching file. For
                // example, a directory holding only .gif files yields count 0 and no bucket.
                if (!bucketItemList.contains(dirItem) && count > 0) {
                    bucketItemList.add(dirItem);
                }
            }
            // The listener fires only when a cursor was returned; a null cursor ends the call
            // without notifying anyone.
            if (mListener != null) {
                mListener.queryFinish();
            }
            cursor.close();
        }
    }
}
