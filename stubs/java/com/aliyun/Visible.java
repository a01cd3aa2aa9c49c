// Stand-in for the Aliyun short-video SDK's @Visible marker (keeps an API from obfuscation).
package com.aliyun;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Visible {
}
