/*
 * Applies a loaded frame on the UI thread: shows it in the preview and in the slider border,
 * recycles the previous cover and stores the new bitmap as currentCoverBitmap.
 */
package com.alibaba.android.luffy.biz.sendedit;

import android.graphics.Bitmap;

class UiUpdater implements Runnable {

    final FrameLoader loader;
    final Bitmap bitmap;

    UiUpdater(FrameLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (loader.fragment.isInvalidActivity()) return;
        loader.fragment.bigCoverView.setImageBitmap(bitmap);
        loader.fragment.coverChangeView.setBorderBitmap(bitmap);
        // 为了回收掉旧的图片防止内存持续增加
        if (loader.fragment.currentCoverBitmap != null && !loader.fragment.currentCoverBitmap.isRecycled()) {
            loader.fragment.currentCoverBitmap.recycle();
        }
        loader.fragment.currentCoverBitmap = bitmap;

        loader.fragment.isRegulating.set(false);

        // If the slider moved while this frame loaded, the flag is set again and the latest time
        // is requested, so the shown frame catches up with the slider.
        if (loader.fragment.currentCutTime != loader.time) {
            loader.fragment.isRegulating.set(true);
            loader.fragment.requestFrame(loader.fragment.currentCutTime);
        }
    }
}
