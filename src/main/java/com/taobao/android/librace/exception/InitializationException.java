package com.taobao.android.librace.exception;

/**
 * Signals a missing native library or a failed race engine initialization.
 */
public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }
}
