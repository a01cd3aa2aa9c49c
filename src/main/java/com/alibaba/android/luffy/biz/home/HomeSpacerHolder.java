/*
 * A fragment that returns layout id 0 and has an empty initViews, so it sets up no views.
 */
package com.alibaba.android.luffy.biz.home;

import android.view.View;

import com.alibaba.android.luffy.base.BaseFragment;

public class HomeSpacerHolder extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View rootView) {

    }
}
