// Stand-in for the update SDK's UpdateCallback: the app's handler for the update SDK's events.
package com.alibaba.android.update.sdk.callback;

import android.content.Context;

public class UpdateCallback {
    private final Context context;

    public UpdateCallback(Context context) {
        this.context = context;
    }
}
