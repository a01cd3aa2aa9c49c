// Stand-in for the media SDK's ExtraParamKey: names of a transcoder's extra parameters.
package com.media.params;

public enum ExtraParamKey {
    AudioCodecIdKey;

    public String getKey() {
        return name();
    }
}
