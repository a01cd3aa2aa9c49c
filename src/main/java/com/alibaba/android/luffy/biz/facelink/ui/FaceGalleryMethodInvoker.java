/*
 * Around-advice closure that forwards its captured FaceGalleryHolder and join point to the static
 * handleFriendOptAdvice when run.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FaceGalleryMethodInvoker extends AroundClosure {
    /** Instantiates a new joinpoint invoker. */
    public FaceGalleryMethodInvoker(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
         // Slot 0 must hold the holder and slot 1 the join point; run ignores its args and returns
         // null.
         FaceGalleryActivity.FaceGalleryAdapter.FaceGalleryHolder.handleFriendOptAdvice((FaceGalleryActivity.FaceGalleryAdapter.FaceGalleryHolder) state[0], (JoinPoint) state[1]);
         return null;
    }
}
