/*
 * Extends SmartRefreshLayout and overrides h. When h3 is present and the offset is zero, it skips
 * starting h3 after LoadFinish, or while h3 is running after RefreshFinish.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class FeedRefreshLayout extends SmartRefreshLayout {

    public FeedRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean h(int offset) {
        if (h3 != null && offset == 0) {
            if (Y2 == RefreshState.LoadFinish) {
                return false;
            }
            if (Y2 == RefreshState.RefreshFinish && h3.isRunning()) {
                return false;
            }
            if (Y2 == RefreshState.PullDownCanceled) {
                // A cancelled pull-down calls q and a cancelled pull-up calls s before h3 is
                // started; true is returned only when h3 is started.
                q();
            } else if (Y2 == RefreshState.PullUpCanceled) {
                s();
            }
            // 延迟1毫秒后启动动画
            h3.setStartDelay(1);
            h3.start();
            return true;
        }
        return false;
    }
}
