// Stand-in for the feedback SDK's error-page button handler (kept under its shrunk name c, the
// name the SDK's ErrorPageActivity uses): the feedback page can't be loaded here, so the button
// closes the error page.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.view.View;

class c implements View.OnClickListener {
    private final Activity activity;

    c(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
