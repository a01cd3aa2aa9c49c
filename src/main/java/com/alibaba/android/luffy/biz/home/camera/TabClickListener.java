/*
 * Click listener for the normal camera tab. Each click is wrapped as an AspectJ join point and
 * handed, with the method's Tracked annotation, to UserInfoAspect.checkUserInfoComplemented
 * together with a TabClickClosure that can run dispatchClick. dispatchClick switches the manager
 * to the camera type stored in the clicked view's tag. The static join-point descriptor is built
 * once when the class loads, and the annotation is looked up by reflection on the first click and
 * then cached.
 */
package com.alibaba.android.luffy.biz.home.camera;

import android.view.View;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;

class TabClickListener implements View.OnClickListener{

    private static JoinPoint.StaticPart clickJoinPoint;
    private static Annotation cachedAnnotation;
    final CameraManager manager;

    static {
        initJoinPoints();
    }

    TabClickListener(CameraManager manager) {
        this.manager = manager;
    }

    static final void dispatchClick(TabClickListener thiz, View v, JoinPoint joinPoint) {
        CameraManager manager = thiz.manager;
        // CameraManager.initTabs sets this view's tag to TAB_NORMAL; a view without an Integer tag
        // would fail the cast.
        manager.switchCameraFragment((Integer) v.getTag());
    }

    // The click is routed through UserInfoAspect, which runs dispatchClick via TabClickClosure.
    @Override
    @Tracked(event = "FaceScan")
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            Annotation annotation = cachedAnnotation;
            if (annotation == null) {
                // Reflection runs only when nothing is cached yet, normally on the first click.
                annotation = TabClickListener.class.getDeclaredMethod("onClick", new Class[]{View.class}).getAnnotation(Tracked.class);
                cachedAnnotation = annotation;
            }
            UserInfoAspect aspect = UserInfoAspect.aspectOf();
            Object[] objArr = new Object[]{this, v, joinPoint};
            aspect.checkUserInfoComplemented(new TabClickClosure(objArr).linkClosureAndJoinPoint(69648), (Tracked) annotation);
        } catch (Throwable throwable) {
            // Catches anything thrown by the reflection or the aspect and rethrows it as it is.
            throw sneakyThrow(throwable);
        }
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CameraManager.java", TabClickListener.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.alibaba.android.luffy.biz.home.camera.CameraManager$5", "android.view.View", "v", "", "void"), 349);
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
