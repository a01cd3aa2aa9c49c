package com.alibaba.android.luffy.biz.camera.view;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * AspectJ around-closure. state[0] is the target ScanFrameLayout and state[1] its join point; the
 * run argument is unused.
 */
public class ScanFrameLayoutEmptyAdviceClosure extends AroundClosure {
    @Override
    public Object run(Object[] objArr) {
        Object[] objArr2 = this.state;
        ScanFrameLayout.emptyAdvice((ScanFrameLayout) objArr2[0], (JoinPoint) objArr2[1]);
        return null;
    }

    public ScanFrameLayoutEmptyAdviceClosure(Object[] objArr) {
        super(objArr);
    }
}
