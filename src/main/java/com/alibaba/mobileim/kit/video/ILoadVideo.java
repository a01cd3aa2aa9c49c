package com.alibaba.mobileim.kit.video;

/**
 * Told how a video download goes: progress in percent, the saved file, or the failure.
 */
public interface ILoadVideo {

    void onLoadVideo(String url, String videoPath);

    void notfiyProgress(int percent, String url);

    void notifyError(int statusCode, String description, String url);
}
