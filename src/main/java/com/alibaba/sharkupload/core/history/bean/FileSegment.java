/*
 * Mutable description of one uploaded chunk of a file: its index, byte size and start offset, plus
 * the cost and speed that SegmentWatcher.endRecord fills in. It does not override equals or
 * hashCode, so SegmentWatcher matches a segment's start and end by object identity.
 */
package com.alibaba.sharkupload.core.history.bean;

/**
 * 记录文件分片上传信息
 */
public class FileSegment {
    public FileKey fileKey; //这个字段数据库不存储
    public int index;
    public long size;
    public long costTime;
    public float uploadspeed; // 每毫秒上传的size（size / costTime，costTime为0时取size）
    public long startPosition;

    public FileSegment(FileKey fileKey) {
        this.fileKey = fileKey;
    }

    /**
     * Gives a segment with no key and every numeric field at zero.
     */
    public static FileSegment generateEmpty() {
        return new FileSegment(null);
    }

    @Override
    public String toString() {
        return "FileSegment{" +
                "fileKey=" + fileKey +
                ", index=" + index +
                ", size=" + size +
                ", costTime=" + costTime +
                ", uploadspeed=" + uploadspeed +
                ", startPosition=" + startPosition +
                '}';
    }
}
