/*
 * Checked exception carrying only a detail message for IM failures.
 */
package com.alibaba.wukong.im;

public class ImException extends Exception {
    public ImException(String detailMessage) {
        super(detailMessage);
    }
}
