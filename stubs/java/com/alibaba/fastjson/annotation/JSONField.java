// Stand-in for fastjson's com.alibaba.fastjson.annotation.JSONField: the JSON name of a property, and
// serialize = false to leave it out of written JSON (read by the fastjson stand-in's Jackson set-up).
package com.alibaba.fastjson.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
public @interface JSONField {
    String name() default "";

    boolean serialize() default true;
}
