package com.alibaba.mobileim.aop.pointcuts.chatting;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomBindChattingUIAdvice<T> extends Advice {

    void setIMChattingUI(BaseAdvice bt);

    T getIMChattingUI();
}
