package com.alibaba.wxlib.config;

import com.alibaba.wxlib.util.SysUtil;

import java.io.File;

/**
 * Folders of the IM kit's files under the app's external files folder (its internal files folder
 * when there is no external storage).
 */
public class StorageConstant {

    private static String path(String sub) {
        File base = SysUtil.sApp.getExternalFilesDir(null);
        if (base == null) {
            base = SysUtil.sApp.getFilesDir();
        }
        File dir = sub == null ? new File(base, "openim") : new File(new File(base, "openim"), sub);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getRootPath() {
        return path(null);
    }

    /** Received and sent files (images, voice, video). */
    public static String getFilePath() {
        return path("files");
    }

    public static String getThumbRootPath() {
        return path("thumb");
    }

    public static String getHeadPath() {
        return path("head");
    }

    public static String getSmileyPath() {
        return path("smiley");
    }

    public static String getCustomExpressionPath() {
        return path("expression");
    }
}
