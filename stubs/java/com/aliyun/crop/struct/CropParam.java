// Stand-in for the Aliyun crop SDK's CropParam (what to cut out of which video).
package com.aliyun.crop.struct;

import android.graphics.Rect;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;

public class CropParam {
    private String inputPath;
    private String outputPath;
    private long startTime;
    private long endTime;
    private int outputWidth;
    private int outputHeight;
    private Rect cropRect;
    private int videoBitrate;
    private VideoQuality quality;

    public void setInputPath(String path) { inputPath = path; }
    public void setOutputPath(String path) { outputPath = path; }
    public void setStartTime(long time) { startTime = time; }
    public void setEndTime(long time) { endTime = time; }
    public void setOutputWidth(int width) { outputWidth = width; }
    public void setOutputHeight(int height) { outputHeight = height; }
    public void setCropRect(Rect rect) { cropRect = rect; }
    public void setVideoBitrate(int bitrate) { videoBitrate = bitrate; }
    public void setQuality(VideoQuality quality) { this.quality = quality; }
    public String getInputPath() { return inputPath; }
    public String getOutputPath() { return outputPath; }
}
