/*
 * Reflectively finds and calls one method on an object that carries a given annotation.
 * invokeAnnotationMethod walks getDeclaredMethods, so only methods declared on the object's own
 * class are seen, and it stops at the first call that succeeds.
 */
package android.alibaba.com.aspectj.reflect;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class AnnotationInvoker {

    /**
     * Returns false on null input, a missing annotation or any exception from the call, so the
     * loop moves on. Arguments are passed only when their count matches the parameter count;
     * otherwise the method is invoked with none.
     */
    private static boolean tryInvoke(Class<? extends Annotation> annotation, Method method, Object object, Object... args) {
        if (method == null || annotation == null || object == null) {
            return false;
        }
        if (!method.isAnnotationPresent(annotation)) {
            return false;
        }
        // Allows private annotated methods to be invoked.
        method.setAccessible(true);
        Class<?>[] params = method.getParameterTypes();
        if (method.getAnnotation(annotation) == null) {
            return false;
        }
        try {
            if (args == null || params.length != args.length) {
                method.invoke(object);
            } else {
                method.invoke(object, args);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public static void invokeAnnotationMethod(Class<? extends Annotation> annotation, Object object, Object... args) {
        if (annotation == null || object == null) {
            return;
        }
        try {
            Method[] methods = object.getClass().getDeclaredMethods();
            if (methods == null || methods.length == 0) {
                return;
            }
            for (Method method : methods) {
                if (tryInvoke(annotation, method, object, args)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
