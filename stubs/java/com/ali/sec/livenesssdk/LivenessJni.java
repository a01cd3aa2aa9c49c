// Stand-in for the liveness SDK's JNI bridge (com.ali.sec.livenesssdk.LivenessJni): its native
// library is not here, so it reports itself disabled and holds no native state.
package com.ali.sec.livenesssdk;

public final class LivenessJni {
    private LivenessJni() {}

    public static boolean IsEnabled() {
        return false;
    }

    public static void Reset() {
    }
}
