package com.alibaba.android.geography.biz.aoifeed;

import h.b.b.b.a_2;

import org.aspectj.lang.c_2;

/**
 * Forwards the two stored arguments to PoiFeedActivity.showCheckinDialog and returns no result.
 */
public class PoiFeedInvoker extends a_2 {

    public PoiFeedInvoker(Object[] target) {

        super(target);
    }

    @Override
    public Object run(Object[] args) {

        // Slot 0 must hold a PoiFeedActivity, or the cast throws ClassCastException.
        PoiFeedActivity.showCheckinDialog((PoiFeedActivity) this.a_5[0], (c_2) this.a_5[1]);
        return null;
    }
}
