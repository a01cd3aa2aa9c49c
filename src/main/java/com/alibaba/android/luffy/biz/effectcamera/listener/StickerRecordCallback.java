package com.alibaba.android.luffy.biz.effectcamera.listener;

/**
 * Asked during a sticker recording whether it may end now; true when the recording was stopped.
 */
public interface StickerRecordCallback {
    boolean onStickerRecording(boolean canStop);
}
