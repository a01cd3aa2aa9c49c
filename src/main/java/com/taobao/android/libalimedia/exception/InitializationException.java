/*
 * Checked exception built from either a text message or a wrapped cause.
 */
package com.taobao.android.libalimedia.exception;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }

    public InitializationException(Throwable cause) {
        super(cause);
    }


}
