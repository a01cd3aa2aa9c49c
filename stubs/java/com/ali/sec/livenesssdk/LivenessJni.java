// Stand-in for the liveness SDK's native bridge LivenessJni. The native liveness library is not
// here, so it reports itself not enabled and has no state to reset.
package com.ali.sec.livenesssdk;

public class LivenessJni {

    public static boolean IsEnabled() {
        return false;
    }

    public static void Reset() {
    }
}
