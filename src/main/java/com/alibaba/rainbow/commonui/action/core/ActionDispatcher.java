/*
 * Forwards actions to the shared Dispatcher singleton, dropping null actions and ones with an
 * empty name; dispatch is callable only from subclasses and this package.
 */
package com.alibaba.rainbow.commonui.action.core;

import android.text.TextUtils;

import com.alibaba.rainbow.commonui.dispatch.Dispatcher;

public class ActionDispatcher {

    private  static  final  Dispatcher dispatcher = Dispatcher.getInstance();

    protected final static  void dispatch(BaseAction action) {

        if(action == null || TextUtils.isEmpty(action.getAction()))
            return;
        dispatcher.dispatch(action);
    }

}
