// Stand-in for the Aliyun recorder SDK's transcoder parameter keys.
package com.media.params;

public enum ExtraParamKey {
    AudioCodecIdKey(1);

    private final int key;

    ExtraParamKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
