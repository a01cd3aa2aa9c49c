/*
 * Runs on the single-thread pool. It fetches the frame at time, which may be null, and hands it
 * with itself to a UiUpdater on the UI thread, or recycles the frame when the fragment's activity
 * is no longer valid.
 */
package com.alibaba.android.luffy.biz.sendedit;

import android.graphics.Bitmap;

class FrameLoader implements Runnable {

    final CoverSelectFragment fragment;
    final long time;

    FrameLoader(CoverSelectFragment fragment, long time) {
        this.fragment = fragment;
        this.time = time;
    }

    @Override
    public void run() {
        Bitmap frame = fragment.getFrameBitmap(time);
        if (!fragment.isInvalidActivity()) {
            fragment.getActivity().runOnUiThread(new UiUpdater(this, frame));
        } else {
            if (frame != null && !frame.isRecycled()) {
                frame.recycle();
            }
        }
    }
}
