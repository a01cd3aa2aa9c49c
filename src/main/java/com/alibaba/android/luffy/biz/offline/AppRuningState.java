/*
 * The two connectivity states AppStateManager stores: online and offline.
 */
package com.alibaba.android.luffy.biz.offline;

public enum AppRuningState {
    ON_LINE,
    OFF_LINE
}
