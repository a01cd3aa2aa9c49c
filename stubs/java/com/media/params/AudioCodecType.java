// Stand-in for the Aliyun recorder SDK's audio codec values.
package com.media.params;

public enum AudioCodecType {
    HardwareAAC(1);

    private final int value;

    AudioCodecType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
