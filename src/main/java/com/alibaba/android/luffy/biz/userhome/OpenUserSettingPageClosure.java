/*
 * Bridges an AspectJ around advice back into the activity: run ignores its own argument, passes
 * state[0] as the activity and state[1] as the join point to openUserSettingPage, and returns
 * null.
 */
package com.alibaba.android.luffy.biz.userhome;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// AspectJ around-advice closure forwarding to UserMainActivity.openUserSettingPage
public class OpenUserSettingPageClosure extends AroundClosure {
    public OpenUserSettingPageClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        UserMainActivity.openUserSettingPage((UserMainActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
