/*
 * Hands out Android's built-in patterns for the web links and email addresses found in message
 * text.
 */
package com.alibaba.mobileim.utility;

import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * 消息文本中识别链接、邮箱所用的正则
 */
public class PatternsUtil {

    public static Pattern getWebUrlPattern() {
        return Patterns.WEB_URL;
    }

    public static Pattern getEmailPattern() {
        return Patterns.EMAIL_ADDRESS;
    }
}
