package com.alibaba.android.luffy.biz.userhome;

import h.b.b.b.a_2;

import org.aspectj.lang.JoinPoint;

// AspectJ around-closure that forwards to the woven method body.
public class PhotoWallBrowserInvoker extends a_2 {
    public PhotoWallBrowserInvoker(Object[] args) {
        super(args);
    }

    /**
     * Slot 0 must hold the activity and slot 1 the join point, or the casts throw.
     */
    @Override
    public Object run(Object[] args) {
        Object object0 = this.a_5[0];
        Object object1 = this.a_5[1];
        PhotoWallBrowserActivity.requestCameraPermission((PhotoWallBrowserActivity) object0, (JoinPoint) object1);
        return null;
    }
}
