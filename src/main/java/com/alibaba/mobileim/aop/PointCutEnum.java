package com.alibaba.mobileim.aop;

/**
 * The pointcuts that an advice class can be bound to.
 */
public enum PointCutEnum {
    CHATTING_FRAGMENT_POINTCUT,
    CHATTING_FRAGMENT_UI_POINTCUT,
    CHATTING_FRAGMENT_OPERATION_POINTCUT,
    CONTACTS_UI_POINTCUT,
    CONTACTS_OP_POINTCUT
}
