package com.alibaba.android.luffy.tools;

import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * AspectJ around-closure. state holds two boxed booleans and then the JoinPoint, in that order;
 * the booleans are forwarded to enterFaceGalleryActivity.
 */
public class BooleanArgsInvocation extends AroundClosure {

    public BooleanArgsInvocation(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        RBActivityLauncherUtils.enterFaceGalleryActivity(Conversions.booleanValue(state[0]),
                Conversions.booleanValue(state[1]));
        return null;
    }
}
