// Stand-in for the Aliyun recorder SDK's native audio sink (NativeAudio): its native library is
// not here, so it has no sound track (id 0) and drops the samples handed to it.
package com.duanqu.qupai.audio;

public class NativeAudio {
    public int getSoundId() {
        return 0;
    }

    public void addSound(int soundId, int length, int samples, byte[] data, long timeUs) {
    }
}
