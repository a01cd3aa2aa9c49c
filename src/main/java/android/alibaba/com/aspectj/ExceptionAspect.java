/*
 * Logs at error level each Throwable entering a catch block matched by the handler pointcut,
 * before that block runs, and leaves its handling unchanged.
 */
package android.alibaba.com.aspectj;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import org.aspectj.lang.annotation.Before;

/**
 * 异常处理切点定义，捕获异常时记录日志
 */
public class ExceptionAspect {

    private final String tag = "ExceptionAspect";

    @Before("handler(java.lang.Throwable+) && args(tr)")
    public void exeThrowableBefore(Throwable tr) throws Throwable {
        LogUtils.e(tag, "", tr);
    }

 }
