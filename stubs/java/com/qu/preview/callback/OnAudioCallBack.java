// Stand-in for the Aliyun recorder SDK's OnAudioCallBack: recorded PCM data.
package com.qu.preview.callback;

public interface OnAudioCallBack {
    void onAudioDataBack(byte[] data, int length);
}
