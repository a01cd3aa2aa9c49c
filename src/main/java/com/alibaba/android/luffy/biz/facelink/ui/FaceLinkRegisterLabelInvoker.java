/*
 * Around-advice closure that calls the static operateLabelBubble with its captured listener, label
 * bean, int value and join point.
 */
package com.alibaba.android.luffy.biz.facelink.ui;

import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FaceLinkRegisterLabelInvoker extends AroundClosure {
    /** Instantiates a new joinpoint invoker. */
    public FaceLinkRegisterLabelInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
         // Slots hold the listener, the label bean, a boxed int and the join point, in that order;
         // Conversions.intValue unboxes slot 2, args are ignored and null is returned.
         FaceLinkRegisterActivity.BubbleEventListener.operateLabelBubble((FaceLinkRegisterActivity.BubbleEventListener) state[0], (LabelResultListBean) state[1], Conversions.intValue(state[2]), (JoinPoint) state[3]);
         return null;
    }
}
