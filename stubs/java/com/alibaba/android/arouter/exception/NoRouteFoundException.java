// Stand-in for ARouter's com.alibaba.android.arouter.exception.NoRouteFoundException: thrown by
// LogisticsCenter.completion for a path that no route table names.
package com.alibaba.android.arouter.exception;

public class NoRouteFoundException extends RuntimeException {
    public NoRouteFoundException(String message) {
        super(message);
    }
}
