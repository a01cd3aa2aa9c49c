/*
 * Lets methods annotated with Tracked run only when the user's profile is complete for the
 * annotation's event. When UserInfoState reports missing information, the original method is
 * skipped. In that case, if a live foreground activity exists, a full-screen dialog is shown and
 * analytics events are recorded. Cancelling that dialog notifies the intercepted instance through
 * its Reported-annotated methods. Otherwise the method proceeds normally.
 */
package android.alibaba.com.aspectj;

import android.alibaba.com.aspectj.annotation.Reported;
import android.alibaba.com.aspectj.annotation.Tracked;
import android.alibaba.com.aspectj.dialog.FullScreenDialog;
import android.alibaba.com.aspectj.reflect.AnnotationInvoker;
import android.alibaba.com.aspectj.session.ActivityTracker;
import android.alibaba.com.aspectj.session.UserInfoState;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * 业务场景是检查当前用户是否完善合法的个人信息。
 */
@Aspect
public class UserInfoAspect {

    private final String tag = "UserInfoAspect";

    public static UserInfoAspect instance;

    private static Throwable initError;

    static {
        try {
            createAspect();
        } catch(Throwable t){
            initError = t;
        }
    }

    public static UserInfoAspect aspectOf() {
        if (instance == null) {
            throw new NoAspectBoundException("android.alibaba.com.aspectj.UserInfoAspect", initError);
        }
        return instance;
    }

    /**
     * 创建切面
     */
    private static void createAspect(){
        instance = new UserInfoAspect();
    }


    public static boolean hasAspect() {
        return instance != null;
    }

    @Pointcut("execution(@android.alibaba.com.aspectj.annotation.Tracked * *(..))")
    public void checkUserInfoPointcut() {
    }

    /**
     * 检查当前用户是否完善了个人信息。
     */
    @Around(value = "checkUserInfoPointcut() && @annotation(userInfoTrace)", argNames ="userInfoTrace")
    public Object checkUserInfoComplemented(final ProceedingJoinPoint joinPoint, Tracked userInfoTrace) throws Throwable {
        // The event string drives both the lacking check and the dialog's user event, and a null
        // annotation gives a null event.
        final String event = userInfoTrace == null ? null : userInfoTrace.event();
        if (UserInfoState.getInstance().lackingUserInfo(event)) {
            Activity foreground = ActivityTracker.getInstance().getCurrentActivity();
            // With no foreground activity, or one that is finishing, nothing is shown, yet the
            // method is still skipped below.
            if (foreground != null && !foreground.isFinishing()) {
                // 埋点，显示对话框
                AnalyticsTracker.onUTPageClick("Page_LANHome", "CompleteINFO");
                FullScreenDialog dialog = new FullScreenDialog.Builder(foreground)
                        .setUserEvent(event)
                        .build();
                // Cancelling is the only path that reports back to the target, and the target is
                // read at the moment the dialog is cancelled.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AnalyticsTracker.onUTPageClick("Page_LANHome", "CompleteINFO_No");
                        // 通知业务实例
                        Object target = joinPoint.getThis();
                        notifyUserInfoIncomplete(target);
                    }
                });
                dialog.setFullScreenDialog();
                dialog.show();

                // 弹窗显示时发送埋点
                if (userInfoTrace != null && !TextUtils.isEmpty(userInfoTrace.event())) {
                    Map<String, String> extra = new HashMap<>(2);
                    extra.put("From", userInfoTrace.event());
                    AnalyticsTracker.onUTPageClick("Page_LANHome", "CompleteINFO", extra);
                }
            }

            // NOTE 不再继续执行原方法
            return null;
        }

        // 调用原方法
        LogUtils.i(tag, "run " + joinPoint.toShortString());
        // Exceptions from the original method propagate unchanged to its caller.
        return joinPoint.proceed();
    }

    /**
     * 调用业务相关类实例拦截请求回调
     */
    private void notifyUserInfoIncomplete(Object businessBean) {
        // For a static annotated method getThis returns null, so null reaches the invoker.
        AnnotationInvoker.invokeAnnotationMethod(Reported.class, businessBean);
    }

}
