// Stand-in for the AliNN kit's NativeFaceInfo: the address and size of face data in native memory.
// The stand-in net writes none, so it stays {0, 0} and there is nothing to copy or free.
package com.taobao.android.alinnkit.entity;

public class NativeFaceInfo {
    private final long[] nativeInfo = new long[2];

    public long[] getNativeInfo() {
        return nativeInfo;
    }

    /** @return whether native data was freed */
    public synchronized boolean release() {
        boolean held = nativeInfo[0] != 0;
        nativeInfo[0] = 0;
        nativeInfo[1] = 0;
        return held;
    }

    /** @return the address of the copy; 0 when there is nothing to copy */
    public static long copyNativeInfo(long address, int size) {
        return 0;
    }

    public static void releaseCopyBuffer(long address, int size) {
    }
}
