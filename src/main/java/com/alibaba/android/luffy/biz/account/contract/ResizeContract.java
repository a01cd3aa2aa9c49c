/*
 * Integer constants for asking for a bigger or smaller resize, and the message key that carries
 * the request.
 */
package com.alibaba.android.luffy.biz.account.contract;

public class ResizeContract {
    public static final int RESIZE_BIGGER = 100;
    public static final int RESIE_SMALLER = 200;
    public static final int KEY_RESIZE_MSG = 4114;
}
