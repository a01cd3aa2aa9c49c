package com.alibaba.android.luffy.biz.sendedit;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Around closure with the SendEditFragment at index 0, the clicked view at index 1 and the join
 * point at index 2; it forwards them to checkAndSend.
 */
public class SendEditFragmentClosure extends AroundClosure {

    public SendEditFragmentClosure(Object[] v) {
        super(v);
    }

    @Override
    public Object run(Object[] _args) {
        Object[] _vals = this.state;
        SendEditFragment.checkAndSend((SendEditFragment) _vals[0], (View) _vals[1], (JoinPoint) _vals[2]);
        return null;
    }
}
