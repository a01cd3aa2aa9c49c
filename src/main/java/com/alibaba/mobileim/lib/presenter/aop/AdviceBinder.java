/*
 * Keeps two process-wide registries in static concurrent maps. One maps each pointcut to an advice
 * class, the other maps each account's short user id to its account advice. Binding a key again
 * replaces the earlier entry.
 */
package com.alibaba.mobileim.lib.presenter.aop;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The advices bound by the app: an advice class per pointcut, and an account advice per account.
 */
public class AdviceBinder {

    private static final Map<PointCutEnum, Class<? extends BaseAdvice>> sAdviceClasses = new ConcurrentHashMap<PointCutEnum, Class<? extends BaseAdvice>>();

    private static final Map<String, IAccountAdvice> sAccountAdvices = new ConcurrentHashMap<String, IAccountAdvice>();

    /**
     * Both maps are ConcurrentHashMaps, so a null pointcut or a null class throws
     * NullPointerException here. getAdviceClass(null) throws too.
     */
    public static void bindAdvice(PointCutEnum pointcut, Class<? extends BaseAdvice> adviceClass) {
        sAdviceClasses.put(pointcut, adviceClass);
    }

    public static Class<? extends BaseAdvice> getAdviceClass(PointCutEnum pointcut) {
        return sAdviceClasses.get(pointcut);
    }

    /**
     * A null user id or a null advice likewise throws NullPointerException on put.
     */
    public static void bindAccountAdvice(String shortUserId, IAccountAdvice advice) {
        sAccountAdvices.put(shortUserId, advice);
    }

    public static IAccountAdvice getAccountAdvice(String shortUserId) {
        // Checks for null first because ConcurrentHashMap.get throws on a null key; a null id
        // returns null instead.
        return shortUserId == null ? null : sAccountAdvices.get(shortUserId);
    }
}
