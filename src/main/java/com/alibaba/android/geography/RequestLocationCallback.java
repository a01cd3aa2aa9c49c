/*
 * Reports that a location request has finished, with a success flag and an int fromNet value.
 */
package com.alibaba.android.geography;

public interface RequestLocationCallback {
    void onCompleted(boolean success, int fromNet);
}
