// Stand-in for the Aliyun recorder SDK's clip manager: the recorded parts (none are ever recorded here).
package com.aliyun.recorder.supply;

import java.util.List;

public interface AliyunIClipManager {
    void setMaxDuration(int maxDurationMs);

    void setMinDuration(int minDurationMs);

    void deleteAllPart();

    void deletePart();

    int getDuration();

    int getPartCount();

    List<String> getVideoPathList();
}
