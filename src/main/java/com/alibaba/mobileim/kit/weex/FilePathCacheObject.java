package com.alibaba.mobileim.kit.weex;

/**
 * A cache entry that stands for a file on disk: its path and when it was cached.
 */
public class FilePathCacheObject implements Cache.TimeTrackable {

    private static final long serialVersionUID = 1L;

    private String filePath;
    private final long created = System.currentTimeMillis();

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public long created() {
        return created;
    }
}
