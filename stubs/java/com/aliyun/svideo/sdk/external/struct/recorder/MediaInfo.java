// Stand-in for the Aliyun short-video SDK's recorder MediaInfo (output video size, rate, codec).
package com.aliyun.svideo.sdk.external.struct.recorder;

import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

public class MediaInfo {
    private int videoWidth;
    private int videoHeight;
    private int fps = 30;
    private boolean hwAutoSize;
    private VideoCodecs videoCodec = VideoCodecs.H264_HARDWARE;

    public int getVideoWidth() { return videoWidth; }
    public void setVideoWidth(int width) { videoWidth = width; }
    public int getVideoHeight() { return videoHeight; }
    public void setVideoHeight(int height) { videoHeight = height; }
    public int getFps() { return fps; }
    public void setFps(int fps) { this.fps = fps; }
    public boolean isHWAutoSize() { return hwAutoSize; }
    public void setHWAutoSize(boolean autoSize) { hwAutoSize = autoSize; }
    public VideoCodecs getVideoCodec() { return videoCodec; }
    public void setVideoCodec(VideoCodecs codec) { videoCodec = codec; }
}
