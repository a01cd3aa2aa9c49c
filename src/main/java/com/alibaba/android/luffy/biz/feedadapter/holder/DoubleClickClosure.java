/*
 * Carries a double tap's holder, view and join point to UserInfoAspect and, when run, performs the
 * like through BaseUserPostViewHolder.handleContentDoubleClick.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DoubleClickClosure extends AroundClosure {


    public DoubleClickClosure(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = getState();

        // The state order must match the array built in onContentDoubleClicked: holder, view, join
        // point. Run's own args are not read.
        BaseUserPostViewHolder.handleContentDoubleClick((BaseUserPostViewHolder) state[0], (View) state[1], (JoinPoint) state[2]);

        return null;
    }
}
