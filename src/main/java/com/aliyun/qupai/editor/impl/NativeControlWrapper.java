/*
 * Holds one native player handle and forwards each call to the static NativePlayerControl methods
 * with that handle. init must run first, because until then the handle is -1 and every call passes
 * that value to native code. addSource picks the video or image native entry point from the media
 * type.
 */
package com.aliyun.qupai.editor.impl;

import com.aliyun.svideo.sdk.external.struct.MediaType;
import com.duanqu.qupai.player.NativePlayerControl;

class NativeControlWrapper {

    private long handle = -1;

    public void init() {
        handle = NativePlayerControl.init();
    }

    public void setCallBack(NativePlayerControl.CallBack callBack) {
        NativePlayerControl.setCallBack(handle, callBack);
    }


    // Time values are scaled by 1000 before being handed to the native layer.
    public void addSource(String src, long trimInPoint, long trimOutPoint, long time, int width, int height,
                          int rotation, MediaType type, long index,
                          int inDuration) {
        // Only the two listed types add a source; any other MediaType falls through with nothing
        // added, and a null type throws NullPointerException from the switch.
        switch (type) {
            case ANY_VIDEO_TYPE:
                // Video sources pass the trim start and the trimmed length, not the out point:
                // trimInPoint 2 and trimOutPoint 5 become 2000 and 3000. inDuration is passed
                // unscaled.
                NativePlayerControl.addVideoSource(handle,src,
                        trimInPoint * 1000,  (trimOutPoint - trimInPoint) * 1000,
                        inDuration, time * 1000, width, height, rotation);
                break;
            case ANY_IMAGE_TYPE:
                NativePlayerControl.addImageSource(handle, src,
                        index * 1000, time * 1000, width, height, rotation);
                break;
        }
    }

    public void pause(boolean sync) {
        NativePlayerControl.pause(handle, sync);
    }

    public void resume() {
        NativePlayerControl.resume(handle);
    }

    public void start() {
        // start and startFlagged differ only in the int flag passed to native start, 0 here and 1
        // there.
        NativePlayerControl.start(handle, 0);
    }

    public void startFlagged() {
        NativePlayerControl.start(handle, 1);
    }

    public void cancel(boolean sync) {
        NativePlayerControl.cancel(handle, sync);
    }

    public void restart() {
        NativePlayerControl.restart(handle);
    }

    public void seek(long seek) {
        // Unlike the times in addSource, the seek value is passed without scaling.
        NativePlayerControl.seek(handle, seek);
    }

    public long getDuration() {
        return NativePlayerControl.getDuration(handle);
    }

    public long getPlayTime() {
        return NativePlayerControl.getPlayTime(handle);
    }

    public void setAudioTerminal(long timestamp) {
        NativePlayerControl.setAudioTerminal(handle, timestamp);
    }

    public void setVideoTerminal(long timestamp) {
        NativePlayerControl.setVideoTerminal(handle, timestamp);
    }

    public void release() {
        NativePlayerControl.release(handle);
    }

    public void resetSource() {
        NativePlayerControl.resetSource(handle);
    }
}
