package com.alibaba.mobileim.lib.model.message;

import com.alibaba.mobileim.conversation.YWMessageType;

/**
 * An audio message as the chat reads it: its length, size and download.
 */
public interface IAudioMessage {

    int getPlayTime();

    int getFileSize();

    YWMessageType.DownloadState getDownloadState();

    void setHasDownload(YWMessageType.DownloadState state);

    int getDownloadProgress();

    void setDownloadProgress(int progress);
}
