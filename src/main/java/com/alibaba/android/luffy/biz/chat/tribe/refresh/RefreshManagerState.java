/*
 * Carries a single flag, fixed at construction and read back through needRefreshManager.
 */
package com.alibaba.android.luffy.biz.chat.tribe.refresh;

public class RefreshManagerState {
    private boolean refreshManager;

    public RefreshManagerState(boolean refreshManager) {
        this.refreshManager = refreshManager;
    }

    public boolean needRefreshManager() {
        return refreshManager;
    }
}
