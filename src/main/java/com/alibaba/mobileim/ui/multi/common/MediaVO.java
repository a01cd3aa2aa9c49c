package com.alibaba.mobileim.ui.multi.common;

/**
 * One row of the gallery's image table.
 */
public class MediaVO {
    public long id;
    public String bucketId;
    public String bucketName;
    public String path;
    public String thumbnailPath;
    public int orientation;
    public long dateAdded;
}
