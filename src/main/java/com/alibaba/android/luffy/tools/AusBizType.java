/*
 * Maps the TASK_ constants to upload business-type names and rewrites file URLs onto the host
 * configured for each type. Both arrays are indexed by the TASK_ value, so their order must match
 * the constants.
 */
package com.alibaba.android.luffy.tools;

import android.net.Uri;

import com.alibaba.android.RBApplication;

public class AusBizType {
    public static final int TASK_LOG = 0;
    public static final int TASK_DAILY = 1;
    public static final int TASK_IMAGE = 2;
    public static final int TASK_VIDEO = 3;
    public static final int TASK_FILE = 4;
    private final String BIZTYPE_LOG = "rainbow-userlog-oss";
    private final String BIZTYPE_DAILY = "rainbow-daily";
    private final String BIZTYPE_IMAGE = "rainbow-image";
    private final String BIZTYPE_VIDEO = "rainbow-video";
    private final String BIZTYPE_FILE = "rainbow-file";

    private String[] BIZTYPES = {BIZTYPE_LOG, BIZTYPE_DAILY, BIZTYPE_IMAGE, BIZTYPE_VIDEO, BIZTYPE_FILE};
    private String[] BIZTYPE_URLs = {"", "https://daily-oss.example", "https://image-cdn.example",
            "https://video-cdn.example", "https://file-cdn.example"};

    private int MAX_TASK = 4;

    public String transformBizType(int bizType) {
        // 开发模式 2 下，非日志任务统一使用 daily
        if (RBApplication.getInstance().getDevelopMode() == 2 && bizType != TASK_LOG) {
            return BIZTYPE_DAILY;
        }
        // Develop mode 2 and out-of-range values both fall back to the daily type; checkBizType
        // accepts 0 to MAX_TASK, which are the five array indices.
        return checkBizType(bizType) ? BIZTYPES[bizType ] : BIZTYPE_DAILY;
    }

    public boolean checkBizType(int bizType) {
        return bizType <= MAX_TASK && bizType >= 0;
    }

    public String getProcessedURL(String url, int bizType) {
        if (bizType != TASK_LOG) {
            // Only the path survives: the input's host, query and fragment are dropped before the
            // type's host is prefixed. bizType indexes the array directly, so it must be a valid
            // TASK_ value.
            String path = Uri.parse(url).getPath();
            url = BIZTYPE_URLs[bizType] + path;
        }
        return url;
    }
}
