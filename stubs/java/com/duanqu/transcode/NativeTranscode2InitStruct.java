// Stand-in for the Aliyun recorder SDK's trim transcoder settings.
package com.duanqu.transcode;

public class NativeTranscode2InitStruct {
    public String intputPath;
    public String outputPath;
    public long startTime;
    public long endTime;
    public NativeTranscode2.TranscodeCallback cb;
}
