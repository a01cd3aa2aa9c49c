// Stand-in for the SenseID liveness SDK's FaceOcclusion (which face parts are covered); the
// stand-in SDK never detects a face, so none is ever made.
package com.sensetime.senseid.sdk.liveness.silent.type;

public final class FaceOcclusion {
    private FaceOcclusion() {}
}
