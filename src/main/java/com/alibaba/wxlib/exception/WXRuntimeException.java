package com.alibaba.wxlib.exception;

/**
 * A misuse of the IM kit's API (a wrong argument or state).
 */
public class WXRuntimeException extends RuntimeException {

    public WXRuntimeException(String message) {
        super(message);
    }
}
