/*
 * AspectJ around-closure that, when the aspect proceeds, unpacks the listener, clicked view and
 * join point captured at click time and runs TabClickListener.dispatchClick with them.
 */
package com.alibaba.android.luffy.biz.home.camera;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TabClickClosure extends AroundClosure {
    public TabClickClosure(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objArr) {
        Object[] state = this.state;
        TabClickListener.dispatchClick((TabClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
