/*
 * Replays the intercepted permission request by passing the activity and join point held in its
 * state array to the static requestCameraPermission, and returns null.
 */
package com.alibaba.android.luffy.biz.userhome;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

// AspectJ around-closure that forwards to the woven method body.
public class PhotoWallBrowserInvoker extends AroundClosure {
    public PhotoWallBrowserInvoker(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // The state order must match the args array given to the constructor, or the casts fail.
        Object object0 = this.state[0];
        Object object1 = this.state[1];
        PhotoWallBrowserActivity.requestCameraPermission((PhotoWallBrowserActivity) object0, (JoinPoint) object1);
        return null;
    }
}
