/*
 * Delivers a query's result as a single boolean.
 */
package com.alibaba.android.rainbow_infrastructure.message.callback;

public interface QueryCompletedCallback {
    void onQueryCompleted(boolean result);
}
