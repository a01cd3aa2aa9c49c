/*
 * Immutable pair fixed by the constructor; both fields are final, and the class has no accessors
 * or setters.
 */
package com.alibaba.security.biometrics.face.auth.result;

import java.io.Serializable;

/**
 * 动作过程中的一次失败：失败类型及发生时间
 */
public class Mine implements Serializable {
    private final int type;
    private final long time;

    public Mine(int type, long time) {
        this.type = type;
        this.time = time;
    }
}
