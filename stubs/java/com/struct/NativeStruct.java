// Stand-in for the recorder SDK's NativeStruct: keys and values the native recorder takes.
package com.struct;

public class NativeStruct {

    public enum QuRecorderKey {
        AudioCodecIdKey;

        public String getValue() {
            return name();
        }
    }

    public enum QuAudioCodecIdValue {
        SoftwareAAC,
        HardwareAAC;

        public int getValue() {
            return ordinal();
        }
    }
}
