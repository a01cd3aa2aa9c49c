// Stand-in for the update SDK's TaskCallback: told before an update check and given its result.
package com.alibaba.android.update;

import android.content.Context;

public interface TaskCallback {
    void onPreExecute(Context context);

    void execute(Context context, Object param);

    void onPostExecute(Context context, Object result);
}
