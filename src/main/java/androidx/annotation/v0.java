package androidx.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface v0 {

	int e0 = 2;

	int f0 = 3;

	int g0 = 4;

	int h0 = 5;

	int otherwise() default e0;
}
