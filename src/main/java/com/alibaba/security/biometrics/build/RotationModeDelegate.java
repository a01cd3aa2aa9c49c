/*
 * Subclasses FaceEnvironmentChecker and passes getErrorCode and check straight to the parent, so
 * its results match the parent checker's.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.os.Bundle;

public class RotationModeDelegate extends FaceEnvironmentChecker{

    public RotationModeDelegate(Context context) {
        super(context);
    }

    @Override
    public int getErrorCode() {
        return super.getErrorCode();
    }

    @Override
    public boolean check(Bundle faceMetaInfos) {
        return super.check(faceMetaInfos);
    }
}
