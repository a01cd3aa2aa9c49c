/*
 * Java handle for one algorithm inside a native engine, identified by handle, type and key. Each
 * public method except isValid first requires a positive handle, or throws IllegalStateException.
 * It then forwards to native code and ignores the int the native code returns.
 */
package com.taobao.android.librace;

public class Algorithm {
    public static final String TAG = "Algorithm";
    private long handle;
    private String algKey;
    private int algType;
    /**
     * Static, so it is shared by all instances, and each runOnce call overwrites it.
     */
    public static AlgCallback pendingCallback = null;

   public interface AlgCallback {
        public int onAlgDetectFinish(int type, Object data);
    }

    public Algorithm(long handle, String algKey, int type) {
        this.handle = handle;
        this.algKey = algKey;
        this.algType = type;
    }

    private void checkValid() {
        if (!isValid()) {
            throw new IllegalStateException("race Sticker is illegal state");
        }
    }

    public boolean isValid() {
        return handle > 0;
    }

    private native int nRegisterAlgCallBack(long handle, int type, AlgCallback cb, String key);
    public void registerAlgCallBack(AlgCallback cb) {
        checkValid();
        nRegisterAlgCallBack(handle, algType, cb, algKey);
        nSetAlgRunTimesEnable(handle, algType, true);
    }

    private native int nUnRegisterAlgCallBack(long handle, int type, String key);
    public void unRegisterAlgCallBack() {
        checkValid();
        nUnRegisterAlgCallBack(handle, algType, algKey);
    }

    private native int nSetAlgRunTimes(long handle, int type, int times);
    /**
     * The callback is stored in the shared static before the native code is asked to run this
     * algorithm type once.
     */
    public void runOnce(AlgCallback callback) {
        checkValid();
        pendingCallback = callback;
        nSetAlgRunTimes(handle, algType, 1);
    }

    private native int nSetAlgRunTimesEnable(long handle, int type, boolean enabled);

}
