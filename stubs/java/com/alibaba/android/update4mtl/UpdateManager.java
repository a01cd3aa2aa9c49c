// Stand-in for the update SDK's UpdateManager. It keeps the settings it is given; an update check
// would ask the update server, which is not here, so the check's callback gets no result (null),
// which its handler takes as "no update".
package com.alibaba.android.update4mtl;

import android.content.Context;

import com.alibaba.android.update.TaskCallback;
import com.alibaba.android.update.sdk.callback.UpdateCallback;

public class UpdateManager {
    private static final UpdateManager INSTANCE = new UpdateManager();

    private String downloadDirectory;
    private String group;
    private String ttid;
    private int env;
    private String appName;
    private UpdateCallback updateCallback;

    public static UpdateManager getInstance() {
        return INSTANCE;
    }

    public UpdateManager setDownloadDirectory(Context context, String directory) {
        this.downloadDirectory = directory;
        return this;
    }

    public UpdateManager init(Context context, String group, String ttid, int env, String appName, UpdateCallback callback) {
        this.group = group;
        this.ttid = ttid;
        this.env = env;
        this.appName = appName;
        this.updateCallback = callback;
        return this;
    }

    public void execute(Context context, UpdateParams params, TaskCallback callback) {
        if (callback != null) {
            callback.onPreExecute(context);
            callback.onPostExecute(context, null);
        }
    }

    public void onDestroy() {
    }
}
