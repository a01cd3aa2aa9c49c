package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomBindChattingOperationAdvice<T> extends Advice {

    void setIMChattingOperation(BaseAdvice op);

    T getIMChattingOperation();
}
