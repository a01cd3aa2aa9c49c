/*
 * Holds one download thread's share of a URI: an id, the byte range from start to end, and how far
 * it has got (finished). One constructor sets only id, uri and finished; the other sets all five.
 * The setters allow progress to be updated in place.
 */
package com.alibaba.android.luffy.download.bean;


/**
 * 线程实体类
 *
 */
public class ThreadInfo {
    /**
     * 线程id
     */
    private long id;
    /**
     * 下载uri
     */
    private String uri;
    /**
     * 该线程的开始位置
     */
    private long start;
    /**
     * 该线程的结束位置
     */
    private long end;

    /**
     * 该线程下载完成的位置
     */
    private long finished;

    public ThreadInfo() {
    }

    /**
     * start and end are left at 0. For example, new ThreadInfo(1, uri, 500) has range 0..0 with
     * finished 500.
     */
    public ThreadInfo(long id, String uri, long finished) {
        this.id = id;
        this.uri = uri;
        this.finished = finished;
    }

    public ThreadInfo(long id, String uri, long start, long end, long finished) {
        this.id = id;
        this.uri = uri;
        this.start = start;
        this.end = end;
        this.finished = finished;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getFinished() {
        return finished;
    }

    /**
     * The value is stored as given and is not checked against start or end.
     */
    public void setFinished(long finished) {
        this.finished = finished;
    }

    @Override
    public String toString() {
        // Example output: ThreadInfo{id=1, uri='u', start=0, end=99, finished=50}.
        return "ThreadInfo{" +
                "id=" + id +
                ", uri='" + uri + '\'' +
                ", start=" + start +
                ", end=" + end +
                ", finished=" + finished +
                '}';
    }
}
