// Stand-in for the media SDK's AudioCodecType: the audio codec a transcoder uses.
package com.media.params;

public enum AudioCodecType {
    SoftwareAAC,
    HardwareAAC;

    public int getValue() {
        return ordinal();
    }
}
