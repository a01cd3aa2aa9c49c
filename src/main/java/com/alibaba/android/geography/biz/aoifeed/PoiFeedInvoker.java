/*
 * Around closure that runs PoiFeedActivity.showCheckinDialog_aroundBody0 and returns null; state
 * must hold the activity at index 0 and the JoinPoint at index 1, and run's args are ignored.
 */
package com.alibaba.android.geography.biz.aoifeed;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class PoiFeedInvoker extends AroundClosure {

    public PoiFeedInvoker(Object[] target) {

        super(target);
    }

    @Override
    public Object run(Object[] args) {

        PoiFeedActivity.showCheckinDialog_aroundBody0((PoiFeedActivity) this.state[0], (JoinPoint) this.state[1]);
        return null;
    }
}
