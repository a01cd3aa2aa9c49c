/*
 * Bundles a builder, an activity and a join point as an AspectJ around-closure; run passes them to
 * the builder's camera-launch body and returns null.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.app.Activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class EnterCameraClosure extends AroundClosure {
    public EnterCameraClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MarkPoiDialog.Builder.enterCameraActivityBody((MarkPoiDialog.Builder) state[0], (Activity) state[1], (JoinPoint) state[2]);

        return null;
    }
}
