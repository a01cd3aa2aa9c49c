/*
 * Runs methods marked with Tagged only after the runtime permissions listed in the annotation are
 * granted. The around advice first finds a Context from the intercepted instance: the instance
 * itself if it is a Context, or the activity of a framework or AndroidX Fragment. It then hands
 * the request to AndPermission. On success the original method runs from the callback, and on
 * denial the methods marked Monitored on the instance's class, then on its superclass, are invoked
 * instead. With no context, or below API 23, the method runs at once and nothing is requested.
 */
package android.alibaba.com.aspectj;

import android.alibaba.com.aspectj.annotation.Monitored;
import android.alibaba.com.aspectj.annotation.Tagged;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * <p>
 * Aspect Oriented Programming for {@link Tagged} to do permission check
 * when do some operation.
 * <p>
 */
@Aspect
public class PermissionAspect {

    public static PermissionAspect instance;

    private static Throwable initError;

    static {
        try {
            createAspect(); // 初始化instance
        } catch(Throwable t){
            initError = t;
        }
    }

    public static PermissionAspect aspectOf() {
        if (instance == null) {
            throw new NoAspectBoundException("android.alibaba.com.aspectj.PermissionAspect", initError);
        }
        return instance;
    }

    private static void createAspect(){
        instance = new PermissionAspect();
    }

    public static boolean hasAspect() {
        return instance != null;
    }

    private static final String TAG = "PermissionAspect";

    /**
     * 权限申请请求码
     */
    private static final int permissionRequestCode = 0x10;

    /**
     * 最低有效SDK API版本
     */
    private static final int minSdkForPermission = Build.VERSION_CODES.M;

    /**
     * @see #checkPermission(ProceedingJoinPoint, Tagged)
     */
    @Pointcut("execution(@android.alibaba.com.aspectj.annotation.Tagged * *(..)) && @annotation(needPermission)")
    public void needPermission(Tagged needPermission) {
    }

    @Around("needPermission(needPermission)")
    public void checkPermission(final ProceedingJoinPoint joinPoint, Tagged needPermission) {
        // getThis is null for static methods, so they match none of the branches and take the
        // no-context path.
        Object target = joinPoint.getThis();
        // 非Activity/Fragment的方法不申请权限
        Context context = null;
        if (target instanceof Context) {
            context = (Context) target;
        } else if (target instanceof android.app.Fragment) {
            context = ((android.app.Fragment) target).getActivity();
        } else if (target instanceof Fragment) {
            context = ((Fragment) target).getActivity();
        }

        // A Fragment not attached to an activity also lands here, because getActivity then returns
        // null. Exceptions from the method are printed, not rethrown, here and in the other
        // proceed calls.
        if (context == null || needPermission == null) {
            LogUtils.e(TAG, "the method is not belong to a activity or fragment" +
                    ", or Tagged annotation not found");
            try {
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return;
        }

        // 低于M的版本直接执行
        if (Build.VERSION.SDK_INT < minSdkForPermission) {
            try {
                joinPoint.proceed();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            return;
        }

        // The original call is deferred: this advice returns before the method runs, and the
        // method runs later from onSucceed, so callers never see its result or its exceptions.
        AndPermission.with(context)
                .requestCode(permissionRequestCode)
                .permission(needPermission.value())
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        try {
                            joinPoint.proceed();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // The subclass is searched first, and the search stops at the first
                        // Monitored method that runs without an exception.
                        boolean invoked = false;
                        Class actualClass = target.getClass();
                        Class superClass = actualClass.getSuperclass();
                        // 先执行子类的回调方法
                        Method[] targetMethods = actualClass.getDeclaredMethods();
                        Method[] superMethods = superClass.getDeclaredMethods();
                        if (targetMethods != null && targetMethods.length != 0) {
                            for (Method method : targetMethods) {
                                invoked = invokePermissionCallback(method, target, deniedPermissions);
                                if (invoked) {
                                    return;
                                }
                            }

                            // 执行父类的回调方法
                            if (!invoked) {
                                // Unlike the loop above, this one does not stop early: every
                                // Monitored method the superclass declares is tried, and invoked
                                // keeps only the last result.
                                for (Method method : superMethods) {
                                    invoked = invokePermissionCallback(method, target, deniedPermissions);
                                }
                            }
                        }
                    }
                }).start();
    }

    /**
     * Call the {@link Monitored} marked method as callback.
     *
     * @return whether the callback was invoked
     */
    private boolean invokePermissionCallback(Method method, Object target, List<String> deniedPermissions) {
        // Returns false for unannotated methods and when the reflective call throws, so the caller
        // moves on to the next candidate. setAccessible allows private callbacks to be called.
        boolean annotated = method.isAnnotationPresent(Monitored.class);
        if (annotated) {
            method.setAccessible(true);

            Class<?>[] parameterTypes = method.getParameterTypes();
            Monitored callbackInject = method.getAnnotation(Monitored.class);
            if (callbackInject == null) {
                return false;
            }

            try {
                // execute the callback
                if (parameterTypes != null && parameterTypes.length == 1) {
                    method.invoke(target, deniedPermissions);
                } else {
                    method.invoke(target);
                }
            } catch (Exception e) {
                return false;
            }

            return true;
        }

        return false;
    }
}
