package com.alibaba.mobileim.aop;

/**
 * An advice: an object that customises a pointcut of the IM kit's screens by implementing the
 * pointcut interfaces it wants to change.
 */
public interface Advice {
}
