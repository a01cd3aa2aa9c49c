/*
 * AspectJ around closure whose state holds the ScanFrameLayout at index 0 and the JoinPoint at
 * index 1; run passes both to emptyAdvice, ignores args and returns null.
 */
package com.alibaba.android.luffy.biz.camera.view;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ScanFrameLayoutEmptyAdviceClosure extends AroundClosure {
    @Override
    public Object run(Object[] args) {
        Object[] that = this.state;
        ScanFrameLayout.emptyAdvice((ScanFrameLayout) that[0], (JoinPoint) that[1]);
        return null;
    }

    public ScanFrameLayoutEmptyAdviceClosure(Object[] args) {
        super(args);
    }
}
