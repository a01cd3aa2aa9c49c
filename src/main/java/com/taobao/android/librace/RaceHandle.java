/*
 * Keeps two native pointers, handle and engine, both starting at -1; isValid needs both positive,
 * checkValid throws otherwise, and release resets only handle.
 */
package com.taobao.android.librace;

public abstract class RaceHandle {

    protected long handle = -1;
    protected long engine = -1;

    protected void checkValid() {
        if (!isValid()) {
            throw new IllegalStateException("race handler error");
        }
    }

    public boolean isValid() {
        return handle > 0 && engine > 0;
    }

    public void release() {
        handle = -1;
    }
}
