/*
 * Holds the data of an image message on top of the content kept by YWMessageBody. getContent with
 * a resolution type chooses between that content and the original image URL. A null or empty
 * oriContent means the server has no original image. The download state and progress are plain
 * fields that callers update as a download goes on.
 */
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

/**
 * The body of an image message: the image (content: its url or local path), its original image,
 * frame, size and type, and whether it was downloaded.
 */
public class YWImageMessageBody extends YWMessageBody {

    private String oriContent;
    private String localPath;
    private String mimeType;
    /**
     * Width, height and file size stay 0 until a setter fills them.
     */
    private int width;
    private int height;
    private int fileSize;
    /**
     * Starts at init, so a new body reads as not yet downloaded.
     */
    private YWMessageType.DownloadState downloadState = YWMessageType.DownloadState.init;
    private int downloadProgress;

    public String getOriContent() {
        return oriContent;
    }

    public void setOriContent(String oriContent) {
        this.oriContent = oriContent;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /** The original image for ORIGINAL_IMAGE when the server has one, else the content. */
    public String getContent(YWEnum.ShowImageResolutionType type) {
        // The original wins only when both conditions hold: with ORIGINAL_IMAGE and oriContent "",
        // hasOriginalImageAtServer is false and the plain content is returned.
        if (type == YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE && hasOriginalImageAtServer()) {
            return oriContent;
        }
        return getContent();
    }

    public boolean hasOriginalImageAtServer() {
        // Treats null and an empty string alike as having no original image.
        return oriContent != null && oriContent.length() > 0;
    }

    public YWMessageType.DownloadState getDownloadState() {
        return downloadState;
    }

    /**
     * Despite its name, this setter stores any DownloadState, not only a finished download.
     */
    public void setHasDownload(YWMessageType.DownloadState state) {
        this.downloadState = state;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }
}
