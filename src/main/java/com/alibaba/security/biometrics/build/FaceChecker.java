/*
 * Contract for an environment check that runs check on a config Bundle and then reports why
 * through getErrorCode.
 */
package com.alibaba.security.biometrics.build;

import android.os.Bundle;

public interface FaceChecker {

    int getErrorCode();

    boolean check(Bundle bundle);
}
