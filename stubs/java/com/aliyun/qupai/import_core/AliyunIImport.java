// Stand-in for the Aliyun editor SDK's import interface (builds an edit project from videos).
package com.aliyun.qupai.import_core;

import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;

public interface AliyunIImport {
    void setVideoParam(AliyunVideoParam param);

    void addVideo(String path, Object transition, AliyunDisplayMode displayMode);

    /** @return the project's configuration path, or null when no project could be made */
    String generateProjectConfigure();
}
