/*
 * An AspectJ around-closure that holds an AddFriendActivity and a JoinPoint and, when run, passes
 * them to the static AddFriendActivity.openCameraWithPermission.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class OpenCameraWithPermissionClosure extends AroundClosure {
    public OpenCameraWithPermissionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        final Object[] state = this.state;
        // The state array must hold the activity at index 0 and the join point at index 1; run
        // always returns null.
        AddFriendActivity.openCameraWithPermission((AddFriendActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
