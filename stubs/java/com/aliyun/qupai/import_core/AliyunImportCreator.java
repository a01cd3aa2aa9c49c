// Stand-in for the Aliyun editor SDK's AliyunImportCreator. There is no video engine here to
// build an edit project, so generateProjectConfigure answers null and the callers take the
// no-project path.
package com.aliyun.qupai.import_core;

import android.content.Context;

import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;

public final class AliyunImportCreator {
    private AliyunImportCreator() {}

    public static AliyunIImport getImportInstance(Context context) {
        return new AliyunIImport() {
            @Override
            public void setVideoParam(AliyunVideoParam param) {
            }

            @Override
            public void addVideo(String path, Object transition, AliyunDisplayMode displayMode) {
            }

            @Override
            public String generateProjectConfigure() {
                return null;
            }
        };
    }
}
