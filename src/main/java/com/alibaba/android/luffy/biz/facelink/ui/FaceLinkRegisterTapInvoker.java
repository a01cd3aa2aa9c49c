/*
 * Around-advice closure that hands its captured MessageClickListener, clicked view and join point
 * to the static onMessageClicked.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FaceLinkRegisterTapInvoker extends AroundClosure {

    public FaceLinkRegisterTapInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order is listener, view, join point; the cast fails if a slot holds another type,
        // args are ignored and null is returned.
        FaceLinkRegisterActivity.MessageClickListener
                .onMessageClicked((FaceLinkRegisterActivity.MessageClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
