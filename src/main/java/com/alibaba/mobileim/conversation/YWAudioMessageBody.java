package com.alibaba.mobileim.conversation;

/**
 * The body of a voice message: the audio (content: its url or local path), its length and size,
 * whether it was downloaded and listened to, and the text recognised from it.
 */
public class YWAudioMessageBody extends YWMessageBody {

    private int playTime;
    private int fileSize;
    private String audioText;
    private boolean showText;
    private YWMessageType.DownloadState downloadState = YWMessageType.DownloadState.init;
    private int downloadProgress;
    private YWMessageType.ReadState hasRead = YWMessageType.ReadState.init;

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

    public String getAudioText() {
        return audioText;
    }

    public void setAudioText(String audioText) {
        this.audioText = audioText;
    }

    /** Whether the recognised text is shown under the voice bubble. */
    public boolean getShowText() {
        return showText;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public YWMessageType.DownloadState getDownloadState() {
        return downloadState;
    }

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
