// Stand-in for the SenseID liveness SDK's PixelFormat.
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum PixelFormat { NV21 }
