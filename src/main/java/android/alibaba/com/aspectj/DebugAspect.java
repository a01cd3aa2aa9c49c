/*
 * Times each method annotated with DebugTrace and logs the calling thread, the short signature and
 * the wall-clock duration in milliseconds, then returns the method's result unchanged.
 */
package android.alibaba.com.aspectj;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 切面方法执行监测。
 * 耗时任务监测。
 */
@Aspect
public class DebugAspect {

    private final String tag = "DebugAspect";
    private final int priority = 16;

    public static DebugAspect instance;
    private static Throwable initError;

    static {
        try {
            createAspect();
        } catch(Throwable t){
            initError = t;
        }
    }

    public static DebugAspect aspectOf() {
        if (instance == null) {
            throw new NoAspectBoundException("android.alibaba.com.aspectj.DebugAspect", initError);
        }
        return instance;
    }

    /**
     * 创建切面
     */
    private static void createAspect(){
        instance = new DebugAspect();
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    @Pointcut("execution(@android.alibaba.com.aspectj.annotation.DebugTrace * *(..))")
    public void tracePointcut() {
    }

    @Around("tracePointcut()")
    public Object aroundTrace(ProceedingJoinPoint joinPoint) throws Throwable {
        long start = System.currentTimeMillis();
        
        // If the method throws, the exception passes straight out and no duration is logged.
        Object result = joinPoint.proceed();
        
        long end = System.currentTimeMillis();

        // Example: start 1000 and end 1042 log duration 42. The current thread's string form is
        // included so that main-thread work can be told apart.
        LogUtils.i(tag, Thread.currentThread() + ", " + joinPoint.toShortString()
                     + " : duration " + (end - start));

        return result;
    }

}
