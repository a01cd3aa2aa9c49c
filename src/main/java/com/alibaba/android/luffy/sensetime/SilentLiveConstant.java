package com.alibaba.android.luffy.sensetime;

import com.alibaba.android.RBApplication;

import java.io.File;

/**
 * Files and account of the SenseID silent-liveness SDK. Its licence and model files come from
 * assets and are copied to getDIRPath(). No API key or secret is shipped with this build, so the
 * SDK's licence check refuses to start.
 */
public class SilentLiveConstant {
    private static final String LICENSE_FILE_NAME = "SenseID_Liveness_Silent.lic";
    private static final String MODEL_FILE_NAME = "SenseID_Liveness_Silent.model";

    /** Directory (ending in a separator) the licence and model are copied to. */
    public static String getDIRPath() {
        return RBApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator
                + "senseid" + File.separator;
    }

    public static String getLicenseFileName() {
        return LICENSE_FILE_NAME;
    }

    public static String getModelFileName() {
        return MODEL_FILE_NAME;
    }

    public static String getApiKey() {
        return "";
    }

    public static String getApiSecret() {
        return "";
    }
}
