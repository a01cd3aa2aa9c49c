// Stand-in for the Aliyun short-video SDK's AliyunVideoParam (output settings of an edit).
package com.aliyun.svideo.sdk.external.struct.common;

import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

public class AliyunVideoParam {
    private VideoQuality videoQuality;
    private VideoDisplayMode scaleMode;
    private int outputWidth;
    private int outputHeight;
    private int frameRate;
    private int gop;
    private int bitrate;
    private int crf;
    private VideoCodecs videoCodec;

    public void setVideoQuality(VideoQuality quality) { videoQuality = quality; }
    public void setScaleMode(VideoDisplayMode mode) { scaleMode = mode; }
    public void setOutputWidth(int width) { outputWidth = width; }
    public void setOutputHeight(int height) { outputHeight = height; }
    public void setFrameRate(int rate) { frameRate = rate; }
    public void setGop(int gop) { this.gop = gop; }
    public void setBitrate(int bitrate) { this.bitrate = bitrate; }
    public void setCrf(int crf) { this.crf = crf; }
    public void setVideoCodec(VideoCodecs codec) { videoCodec = codec; }
    public int getOutputWidth() { return outputWidth; }
    public int getOutputHeight() { return outputHeight; }
}
