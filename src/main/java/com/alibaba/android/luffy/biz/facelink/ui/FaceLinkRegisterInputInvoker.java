/*
 * Around-advice closure that passes its captured BubbleEventListener, a String and the join point
 * to the static addFriendIfNeeded.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FaceLinkRegisterInputInvoker extends AroundClosure {
    /** Instantiates a new joinpoint invoker. */
    public FaceLinkRegisterInputInvoker(Object[] args) {
        super(args);
    }
    
    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 1 must be a String or the cast fails; slots 0 and 2 hold the listener and the join
        // point, args are ignored and null is returned.
        FaceLinkRegisterActivity.BubbleEventListener.addFriendIfNeeded((FaceLinkRegisterActivity.BubbleEventListener) state[0], (String) state[1], (JoinPoint) state[2]);
        return null;
    }
}
