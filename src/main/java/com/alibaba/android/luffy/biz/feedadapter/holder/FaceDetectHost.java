/*
 * Lets callers reach a holder's face overlay, toggle its detection guide, and read or set its
 * detected state.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;

public interface FaceDetectHost {
    void setDetectGuideState(boolean visible);

    PictureFaceView getPictureFaceView();

    boolean hasDetected();

    void setDetected(boolean detected);
}
