/*
 * A plain holder for one gallery picture, filled through its setters, with no value checked or
 * derived. dateAdded is public besides its accessors, and the other fields are package-private, so
 * code in this package can also set them directly.
 */
package com.alibaba.mobileim.ui.multi.common;

/**
 * A picture of the phone's gallery: its media id, file, thumbnail, orientation and the time it
 * was added (seconds).
 */
public class ImageItem {

    /**
     * 0 until set, like the other numeric fields here.
     */
    long imageId;
    String imagePath;
    String thumbnailPath;
    int orientation;
    public long dateAdded;

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }
}
