package com.alibaba.mobileim.ui.multi.common;

/**
 * One row of the gallery's video table (duration in milliseconds, size in bytes, dateAdd in
 * seconds).
 */
public class VideoVO {
    public long id;
    public String path;
    public String thumbnailPath;
    public long duration;
    public long size;
    public long dateAdd;
}
