/*
 * Placeholder fragment that does no setup in init and reports layout ID 0.
 */
package com.alibaba.android.luffy.biz.home;

import android.view.View;

import com.alibaba.android.luffy.base.BaseFragment;

/**
 * 透明占位Fragment
 */
public class TransparentFg extends BaseFragment {

    @Override
    protected void init(View rootView) {

    }

    @Override
    protected int getLayoutID() {
        return 0;
    }
}
