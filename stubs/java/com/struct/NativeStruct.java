// Stand-in for the Aliyun recorder SDK's NativeStruct: keys and values of the native transcoder.
package com.struct;

public final class NativeStruct {
    private NativeStruct() {}

    public enum QuRecorderKey {
        AudioCodecIdKey(1);

        private final int value;

        QuRecorderKey(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum QuAudioCodecIdValue {
        HardwareAAC(1);

        private final int value;

        QuAudioCodecIdValue(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
