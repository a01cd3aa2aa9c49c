package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import h.b.b.b.a_2;

import org.aspectj.lang.c_2;

public class OpenCameraWithPermissionClosure extends a_2 {
    public OpenCameraWithPermissionClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        final Object[] state = this.a_5;
        AddFriendActivity.openCameraWithPermission((AddFriendActivity) state[0], (c_2) state[1]);
        return null;
    }
}
