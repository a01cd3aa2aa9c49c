/*
 * Implements FaceChecker by forwarding each call to one checker picked at construction:
 * RotationModeDelegate in rotation mode, FaceEnvironmentChecker otherwise.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.security.biometrics.face.auth.image.DisplayUtil;

public class LivenessModeDelegate implements FaceChecker{

    FaceChecker delegate;

    public LivenessModeDelegate(Context _context){
        // The choice is made once, so a later change in rotation mode does not switch the
        // delegate.
        delegate = (DisplayUtil.isRotationMode() ? new RotationModeDelegate(_context) : new FaceEnvironmentChecker(_context));
    }

    @Override
    public int getErrorCode() {
        return delegate.getErrorCode();
    }

    @Override
    public boolean check(Bundle bundle) {
        return delegate.check(bundle);
    }
}
