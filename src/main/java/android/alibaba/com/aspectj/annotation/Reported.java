/*
 * Method-only marker annotation with runtime retention, so reflective lookups such as those in
 * AnnotationInvoker can find it.
 */
package android.alibaba.com.aspectj.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Reported {

}
