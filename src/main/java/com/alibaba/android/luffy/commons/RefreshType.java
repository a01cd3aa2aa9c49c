/*
 * Two kinds of list reload: replace from the start, or append more.
 */
package com.alibaba.android.luffy.commons;

public enum RefreshType {
    REFRESH, LOAD_MORE
}
