/*
 * Receives ScanPhotoService progress: scan end, per-image progress, cancellation with an online
 * flag, and completion.
 */
package com.alibaba.android.luffy.biz.scanphoto;

public interface ScanStateListener {

    int STATE_NONE = 0;
    int STATE_DONE = 1;

    void onScanInitEnd(int queryMode);

    void onDetecting(int currIndex, int total);

    void onDetectCancel(int currIndex, int reason);

    void onDetectCompleted();

}
