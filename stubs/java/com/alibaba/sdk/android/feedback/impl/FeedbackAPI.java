// Stand-in for the feedback SDK's FeedbackAPI. The feedback page is a web page of the feedback
// server, which is not here, so opening it does nothing.
package com.alibaba.sdk.android.feedback.impl;

import android.util.Log;

public class FeedbackAPI {

    public static void openFeedbackActivity() {
        Log.w("FeedbackAPI", "feedback is not available");
    }
}
