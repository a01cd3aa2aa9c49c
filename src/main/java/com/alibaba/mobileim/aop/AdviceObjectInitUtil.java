package com.alibaba.mobileim.aop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.presenter.aop.AdviceBinder;

import java.lang.reflect.Constructor;

/**
 * Makes the advice bound to a pointcut (through AdviceBinder) for one pointcut object.
 */
public class AdviceObjectInitUtil {

    private static final String TAG = "AdviceObjectInitUtil";

    /** A new advice of the class bound to {@code type}, made for {@code pointcut}; null when none is bound. */
    public static BaseAdvice initAdvice(PointCutEnum type, Pointcut pointcut) {
        Class<? extends BaseAdvice> cls = AdviceBinder.getAdviceClass(type);
        if (cls == null) {
            return null;
        }
        try {
            Constructor<? extends BaseAdvice> ctor = cls.getDeclaredConstructor(Pointcut.class);
            ctor.setAccessible(true);
            BaseAdvice advice = ctor.newInstance(pointcut);
            if (pointcut != null) {
                pointcut.registerAdvice(advice);
            }
            return advice;
        } catch (Exception e) {
            WxLog.e(TAG, "initAdvice " + cls.getName(), e);
            return null;
        }
    }
}
