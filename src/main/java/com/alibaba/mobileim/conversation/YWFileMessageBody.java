package com.alibaba.mobileim.conversation;

/**
 * The body of a file message: the file (content: its url or local path) and whether it was
 * downloaded.
 */
public class YWFileMessageBody extends YWMessageBody {

    private YWMessageType.DownloadState downloadState = YWMessageType.DownloadState.init;

    public YWMessageType.DownloadState getDownloadState() {
        return downloadState;
    }

    public void setHasDownload(YWMessageType.DownloadState state) {
        downloadState = state;
    }
}
