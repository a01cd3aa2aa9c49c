// Stand-in for ARouter's com.alibaba.android.arouter.facade.annotation.Route: marks a screen with its
// route path. The route table itself is the app's routes/ARouter$$Group$$rainbow.
package com.alibaba.android.arouter.facade.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface Route {
    String path();
}
