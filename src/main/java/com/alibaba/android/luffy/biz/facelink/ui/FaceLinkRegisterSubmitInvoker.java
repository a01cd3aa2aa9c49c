/*
 * Around-advice closure that passes its captured BubbleEventListener and join point to the static
 * checkMaskOff.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FaceLinkRegisterSubmitInvoker extends AroundClosure {

    public FaceLinkRegisterSubmitInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot 0 must be the listener and slot 1 the join point; args are ignored and null is
        // returned.
        FaceLinkRegisterActivity.BubbleEventListener
                .checkMaskOff((FaceLinkRegisterActivity.BubbleEventListener) state[0], (JoinPoint) state[1]);
        return null;
    }
}
