/*
 * Replays an intercepted click by passing its three stored state entries to the static
 * ClickHandler.handleClick and returns null. In order, these are the handler, the FaceLightBean
 * and the join point.
 */
package com.alibaba.android.luffy.biz.userhome;

import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

// AspectJ around-closure that forwards to the woven method body.
public class UserFaceLightInvoker extends AroundClosure {
    public UserFaceLightInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The state order must match the args array given to the constructor, or the casts fail at
        // run time.
        Object object0 = this.state[0];
        Object object1 = this.state[1];
        Object object2 = this.state[2];
        ClickHandler.handleClick((ClickHandler) object0,
                (FaceLightBean) object1, (JoinPoint) object2);
        return null;
    }
}
