/*
 * Adapts a local gallery item into media data for chat. It adds an id, a video flag, a file path,
 * a cover path and an add time to the fields inherited from MediaData. equals and hashCode both
 * take identity from the id plus the path.
 */
package com.alibaba.android.luffy.widget;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;

public class ChattingMediaData extends MediaData {
    private int id;

    private boolean video;
    private String path;
    private String coverPath;
    private long addTime;

    public static ChattingMediaData toMediaData(ImageBean imageBean) {
        ChattingMediaData data = new ChattingMediaData();
        data.setType("p");
        data.setId(imageBean.getId());
        data.setVideo(imageBean.isVideo());
        data.setDuration(imageBean.getDuration());
        data.setFileSize(imageBean.getSize());
        data.setPath(imageBean.getPath());
        data.setWidth(imageBean.getWidth());
        data.setHeight(imageBean.getHeight());
        data.setMediaUrl("file://" + (imageBean.isVideo() ? imageBean.getThumbnail() : imageBean.getPath()));
        data.setAddTime(imageBean.getAddTime());
        // get cover
        String thumbnail = imageBean.getThumbnail();
        if (!TextUtils.isEmpty(thumbnail)) {
            data.setCoverPath(thumbnail);
            data.setCoverUrl("file://" + thumbnail);
        }
        data.setAddTime(imageBean.getAddTime());
        return data;
    }

    /**
     * Matches only another ChattingMediaData with the same id and a non-null, equal path. Because
     * instanceof is used, an instance of a subclass can match too.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ChattingMediaData)) {
            return false;
        }
        ChattingMediaData data = (ChattingMediaData) obj;
        return data.id == this.id && data.path != null && data.path.equals(this.path);
    }

    public long getAddTime() {
        return addTime;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /**
     * Agrees with equals: objects that are equal have non-null paths, so they hash to the id plus
     * the path's hash.
     */
    @Override
    public int hashCode() {
        if (path != null) {
            return id + path.hashCode();
        }
        return super.hashCode();
    }

    public boolean isVideo() {
        return video;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
