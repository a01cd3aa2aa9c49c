/*
 * Suppresses rapid repeat clicks. Two around advices send click-handler executions marked with
 * LimitedClick into one check. That check drops a click on the same view id as the last accepted
 * click within 200 ms, and proceeds otherwise. The last accepted id and time are fields of the
 * single instance built in the static block, so every woven handler shares one throttle window.
 */
package android.alibaba.com.aspectj;

import android.view.View;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 组件连续点击事件拦截
 */
@Aspect
public class ClickAspect {

    private final String tag = "ClickAspect";

    private final long interval = 200; // 过滤间隔.
    private int lastViewId = 0;
    private long lastClickTime = 0;

    public static ClickAspect instance;

    private static Throwable initError;

    static {
        // A failure to build the instance is stored here instead of thrown, so class loading still
        // succeeds and aspectOf reports the cause inside its NoAspectBoundException.
        try {
            createAspect(); // 初始化instance
        } catch(Throwable t){
            initError = t;
        }
    }

    /**
     * 创建切面
     */
    private static void createAspect(){
        instance = new ClickAspect();
    }

    public static ClickAspect aspectOf() {
        if (instance == null) {
            throw new NoAspectBoundException("android.alibaba.com.aspectj.ClickAspect", initError);
        }
        return instance;
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    private void handleViewClick(ProceedingJoinPoint joinPoint, View view) throws Throwable {
        LogUtils.i(tag, "aroundViewClick " + joinPoint.toShortString() + ", " + view.getId());

        long time = System.currentTimeMillis();
        // Example: id 5 is accepted at t=1000. A click on id 5 at t=1150 gives 150 < 200 and is
        // dropped, and because dropped clicks leave lastClickTime alone, a click at t=1250 gives
        // 250 and runs. A click on another id always runs, and views without an id all report -1,
        // so they throttle one another.
        if (view.getId() == lastViewId && time - lastClickTime < interval) {
            LogUtils.w(tag, "dismiss click : " + joinPoint.toShortString());
            return;
        }

        lastClickTime = time;
        lastViewId = view.getId();
        joinPoint.proceed();
    }

    //申明一个组件的view的点击的切点
    @Pointcut(value = "execution(* android.view.View.OnClickListener.*(..)) && args(view)", argNames = "view")
    public void viewClickPointcut(View view) {
    }

    //申明一个被注解@LimitedClick的点击
    @Pointcut("execution(@android.alibaba.com.aspectj.annotation.LimitedClick * *(..)) && args(view)")
    public void annClickPointcut(View view) {
    }

    /**
     * Excluding listener methods keeps this advice apart from the one below, so an annotated
     * onClick is throttled once, not twice.
     */
    @Around("annClickPointcut(view) && !execution(* android.view.View.OnClickListener.*(..))")
    public void aroundAnnViewClick(ProceedingJoinPoint joinPoint, View view) throws Throwable {
        handleViewClick(joinPoint, view);
    }

    @Around(value = "viewClickPointcut(view) && @annotation(android.alibaba.com.aspectj.annotation.LimitedClick)", argNames = "view")
    public void aroundLimitedViewClick(ProceedingJoinPoint joinPoint, View view) throws Throwable {
        handleViewClick(joinPoint, view);
    }

}
