package com.alibaba.mobileim.ui.multi.common;

/**
 * A video of the phone's gallery; its image path is the video's thumbnail.
 */
public class VideoItem extends ImageItem {

    private String videoPath;
    private long duration;
    private long size;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Milliseconds. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
