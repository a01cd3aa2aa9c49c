/*
 * Empty marker posted on EventBus whenever AppStateManager's state is set.
 */
package com.alibaba.android.luffy.biz.offline;

public class AppRunningStateEvent {
}
