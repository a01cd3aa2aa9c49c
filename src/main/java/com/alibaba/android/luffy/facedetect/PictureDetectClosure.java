/*
 * Lets UserInfoAspect proceed into PictureDetectUtil.detectPictureInternal. The state array holds
 * the helper, uid, path, size, two flags, callback and join point in that order, and boxed
 * primitives are unboxed before the call.
 */
package com.alibaba.android.luffy.facedetect;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

import org.aspectj.lang.JoinPoint;

public class PictureDetectClosure extends AroundClosure {
    public PictureDetectClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        PictureDetectUtil.detectPictureInternal((PictureDetectUtil) state[0], (String) state[1],
                (String) state[2],
                Conversions.intValue(state[3]),
                Conversions.booleanValue(state[4]),
                (FaceDetectionCallback) state[5],
                Conversions.booleanValue(state[6]),
                (JoinPoint) state[7]);
        // The target returns nothing, so proceeding yields null.
        return null;
    }
}
