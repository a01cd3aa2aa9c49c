/*
 * Lists recent MP4 videos from MediaStore. query walks the rows newest first, skips missing or
 * zero-size files, and looks up each video's thumbnail and real dimensions before collecting
 * ImageBean entries in mVideoPath. getVideoPathList returns that same live list, which each query
 * clears and refills. queryFinish on the listener marks completion, and the whole query runs
 * synchronously on the calling thread.
 */
package com.alibaba.android.luffy.biz.faceverify.helper;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.faceverify.OnResolverListener;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频读取类
 * 目前最多只读取20条视频信息列表。
 */
public class VideoResolver {
    private static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEO_THUMBNAIL_URI = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;

    /**
     * Columns read per video row; DATA holds the file path that is checked on disk.
     */
    private String[] projection = new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DATE_ADDED,
    };

    /**
     * The two placeholders are bound in order to selectionArgs, so a row matches when its MIME
     * type is either value.
     */
    private String selection = String.format("%1$s IN (?, ?)", MediaStore.Images.Media.MIME_TYPE);
    private String[] selectionArgs = new String[] {
            "video/mp4",
            "video/ext-mp4",
    };

    /**
     * Newest first, so the 20-entry cap keeps the most recently added videos.
     */
    private String sortOrder = MediaStore.Video.Media.DATE_ADDED + " desc";

    private String[] thumbnailProjection = new String[] {
            MediaStore.Video.Thumbnails._ID,
            MediaStore.Video.Thumbnails.DATA,
    };

    private ContentResolver mContentResolver;
    private List<ImageBean> mVideoPath;
    /**
     * Counts entries accepted by the current query; as a field it is reset only when a listener is
     * set, so without one a later query starts from the old count.
     */
    private int queryCount;

    private OnResolverListener mListener;

    public VideoResolver() {
        mContentResolver = RBApplication.getInstance().getContentResolver();
        mVideoPath = new ArrayList<>();
    }

    public void setListener(OnResolverListener listener) {
        mListener = listener;
    }

    public List<ImageBean> getVideoPathList() {
        return mVideoPath;
    }

    /**
     * Clears the previous results and refreshes files through RbFileUtil when a top activity
     * exists, then reads the store. If the cursor is null, the listener is not notified.
     */
    public void query() {
        mVideoPath.clear();
        if(ActivityStack.getInstance().getTopActivity() != null) {
            RbFileUtil.scannerFile(ActivityStack.getInstance().getTopActivity());
        }
        Cursor cursor = mContentResolver.query(VIDEO_URI, projection, selection, selectionArgs, sortOrder);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                // Only accepted videos are counted, so rows skipped for missing files or zero size
                // do not use up the 20.
                if (queryCount == 20) {
                    break;
                }
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                File checkFile = new File(path);
                // Rows whose file no longer exists on disk are skipped.
                if (checkFile.isFile() && checkFile.exists()) {
                    ImageBean imageBean = new ImageBean();
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    long addTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    // Entries of size zero are skipped entirely.
                    if (size != 0) {
                        // The thumbnail row is matched by the video's _ID; if there is none, the
                        // bean's thumbnail fields stay unset.
                        Cursor thumbCursor = mContentResolver.query(VIDEO_THUMBNAIL_URI,
                                thumbnailProjection, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);
                        if (thumbCursor.moveToFirst()) {
                            int thumbnailId = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails._ID);
                            int thumbnailData = thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA);
                            int tId = thumbCursor.getInt(thumbnailId);
                            String thumbnailPath = thumbCursor.getString(thumbnailData);
                            imageBean.setThumbnailId(tId);
                            imageBean.setThumbnail(thumbnailPath);

                        }
                        thumbCursor.close();
                        // Dimensions are read from the file itself rather than from the WIDTH and
                        // HEIGHT columns.
                        int videoFileWidthAndHeight[] = ImageUtil.getVideoFileWidthAndHeight(path);
                        int realWidth = videoFileWidthAndHeight[0];
                        int realHeight = videoFileWidthAndHeight[1];
                        imageBean.setId(id);
                        imageBean.setPath(path);
                        int degree = ImageUtil.getVideoFileRotation(path);
                        // For a 90 or 270 degree rotation, width and height are swapped to match
                        // the displayed frame, so a 1920x1080 file rotated 90 is stored as 1080
                        // wide and 1920 high.
                        if (degree == 90 || degree == 270) {
                            imageBean.setWidth(realHeight);
                            imageBean.setHeight(realWidth);
                        } else {
                            imageBean.setWidth(realWidth);
                            imageBean.setHeight(realHeight);
                        }
                        imageBean.setDuration(duration);
                        imageBean.setSize(size);
                        imageBean.setAddTime(addTime);
                        imageBean.setMimeType(mimeType);
                        imageBean.setYourself(false);
                        imageBean.setVideo(true);

                        mVideoPath.add(imageBean);
                        queryCount++;
                    }
                }
            }
            if(mListener != null) {
                // Reset before notifying so the next query can collect another 20.
                queryCount = 0;
                mListener.queryFinish();
            }
            cursor.close();
        }
    }

}
