/*
 * Around-advice closure that hands its captured LikeClickListener, clicked view and join point to
 * the static handleLikeClick.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FaceLinkOtherViewInvoker extends AroundClosure {

    public FaceLinkOtherViewInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Slot order is listener, view, join point; args are ignored and null is returned.
        FaceLinkOtherActivity.LikeClickListener
                .handleLikeClick((FaceLinkOtherActivity.LikeClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
