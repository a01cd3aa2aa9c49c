/*
 * Carries the filter settings for one media query: how many items to return, a time window in
 * milliseconds, a starting id, a bucket (folder) id and a maximum file size. The defaults leave
 * everything open: the page count and size limit sit at their largest values, the time and id
 * bounds start at Long.MAX_VALUE and end at 0, and the bucket is ALL_BUCKET_ID. Fields are public
 * and also have setters, so an instance can be changed after it is built.
 */
package com.alibaba.mobileim.ui.multi.common;

public class PhotoSelector {
    //默认不限制
    public static String MAX_VIDEO_SIEZ = "314572800000";

    /**
     * Not final, so assigning a new value changes the maxSize default for selectors built
     * afterwards, including those built with the five-argument constructor.
     */
    public static long MAX_SIZE = Long.MAX_VALUE;
    //默认不限制
   public final static long START_DATE =  Long.MAX_VALUE;
   /**
    * The start bounds are the largest long and the end bounds are zero, so together the defaults
    * cover every non-negative time and id.
    */
   public final static long END_DATE =  0;
   public final static long START_ID =  Long.MAX_VALUE;
   public final static long END_ID =  0;

    /**
     * Default bucketId, standing for all folders rather than a real bucket.
     */
    public final static String ALL_BUCKET_ID = "photochoose_all_bucket";
    /**
     * 设置每次返回的数据量，0~Integer.MAX_VALUE
     * 默认不限制
     */
    public int pageCount = Integer.MAX_VALUE;
    /**
     * 从哪个时间点开始（毫秒）
     */
    public long startTime = START_DATE;
    /**
     * 到哪个时间点结束（毫秒）
     */
    public long endTime = END_DATE;

    /**
     * 从哪个id点开始
     */
    public long startId = START_ID;

    /**
     * 文件夹
     *
     */
    public String bucketId = ALL_BUCKET_ID;


    /**
     * 文件大小
     *
     */
    public long maxSize = MAX_SIZE;



    /**
     * 设置每次返回的数据量，0~Integer.MAX_VALUE
     * 默认不限制
     */
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * 从哪个时间点开始（毫秒）
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * 到哪个时间点结束（毫秒）
     */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * 从哪个id点开始
     */
    public long getStartId() {
        return startId;
    }

    public void setStartId(long startId) {
        this.startId = startId;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Leaves maxSize at MAX_SIZE as it reads at construction time.
     */
    public PhotoSelector(int pageCount, long startTime, long endTime, long startId, String bucketId) {
        this.pageCount = pageCount;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startId = startId;
        this.bucketId = bucketId;
    }

    /**
     * The same as the five-argument form, but it also sets the file-size limit.
     */
    public PhotoSelector(int pageCount, long startTime, long endTime, long startId, String bucketId, long maxSize) {
        this.pageCount = pageCount;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startId = startId;
        this.bucketId = bucketId;
        this.maxSize = maxSize;
    }

    /**
     * Lists all six instance fields, quoting bucketId so that an empty id stays visible.
     */
    @Override
    public String toString() {
        return "PhotoSelector{" +
                "pageCount=" + pageCount +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", startId=" + startId +
                ", bucketId='" + bucketId + '\'' +
                ", maxSize=" + maxSize +
                '}';
    }
}
