/*
 * Percent-encodes a string for a form-style query through URLEncoder, so a space becomes '+'.
 */
package com.alibaba.mobileim.kit.weex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL编码，编码名不支持时返回原串
 */
public class URLUtil {

    public static String encode(String s, String charset) {
        try {
            return URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
