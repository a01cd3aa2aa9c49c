/*
 * Holds a short video's frame picture, width, height, play time and file size on top of the base
 * body's content, plus download state, download progress and read state for the message.
 * createShortVideoMessage in YWMessageChannel sets the path, frame picture, play time, size, width
 * and height, and leaves the download and read fields for later updates. Setters store values as
 * given, with no range checks.
 */
package com.alibaba.mobileim.conversation;

/**
 * The body of a short-video message: the video (content: its url or local path), its first frame
 * picture, size and length.
 */
public class YWVideoMessageBody extends YWMessageBody {

    private String framePic;
    private int width;
    private int height;
    private int playTime;
    private int fileSize;
    /**
     * Starts at init, so a new body reads as not downloaded until setHasDownload changes it.
     */
    private YWMessageType.DownloadState downloadState = YWMessageType.DownloadState.init;
    private int downloadProgress;
    /**
     * Starts at init, so a new body reads as unread until setHasRead is called.
     */
    private YWMessageType.ReadState hasRead = YWMessageType.ReadState.init;

    public String getFramePic() {
        return framePic;
    }

    public void setFramePic(String framePic) {
        this.framePic = framePic;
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

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public YWMessageType.DownloadState getDownloadState() {
        return downloadState;
    }

    /**
     * Despite its name, this writes the same field that getDownloadState returns.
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

    public YWMessageType.ReadState getHasRead() {
        return hasRead;
    }

    public void setHasRead(YWMessageType.ReadState hasRead) {
        this.hasRead = hasRead;
    }
}
