// Stand-in for the Aliyun short-video SDK's GLCore: the lock that guards native GL releases.
package com.aliyun.common.gl;

public final class GLCore {
    public static final Object sReleaseLocker = new Object();

    private GLCore() {}
}
