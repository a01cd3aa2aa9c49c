// Stand-in for the Aliyun recorder SDK's native music player (NativeAudioPlayer): its native
// library is not here, so adding a source fails (-1) and nothing plays.
package com.duanqu.qupai.audio;

public class NativeAudioPlayer {
    public interface AudioCallback {
        void onProgress(long positionUs);
    }

    public int addSource(String path, long seekTime, long startTime, long duration, boolean loop) {
        return -1;
    }

    public void init() {
    }

    public void setTempo(int sourceId, float tempo) {
    }

    public void play() {
    }

    public void pause() {
    }

    public void release() {
    }

    public void dispose() {
    }

    public void setCallback(AudioCallback callback) {
    }
}
