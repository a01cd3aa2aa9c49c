/*
 * Returned by action methods; ActionUtils treats a call as successful only when it returns one of
 * these with success set.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;

/**
 * 动作方法的返回值
 */
public class ActionResult {

    private Context context;
    private boolean success;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
