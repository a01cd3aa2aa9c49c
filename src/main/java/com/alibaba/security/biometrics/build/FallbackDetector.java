/*
 * An AuthHandler that never matches any auth context and returns false if still asked to process
 * one.
 */
package com.alibaba.security.biometrics.build;

import com.alibaba.security.biometrics.AuthContext;

public class FallbackDetector extends AuthHandler {

    @Override
    protected boolean matchesAuthType(AuthContext context) {
        return false;
    }

    @Override
    protected boolean doProcess(AuthContext context) {
       return false;
    }

}
