package com.taobao.qui.refresh;

import android.content.Context;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrUIHandlerHook;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

abstract class RefreshViewBase extends FrameLayout {

    PullToRefreshView refreshView;

    /**
     * The hook run when refreshing completes; resumes at once unless a result is shown.
     *
     */
    PtrUIHandlerHook refreshCompleteHook = new PtrUIHandlerHook() {

        @Override
        public void run() {
            // showResult is only reached when result text exists. When it returns true, it takes
            // over the job of resuming the hook later.
            if (!hasResultInfo() || !showResult()) {
                resume();
            }
        }
    };

    public RefreshViewBase(Context context, PullToRefreshView refreshView) {
        super(context);
        this.refreshView = refreshView;
        // This runs inside the base constructor, before subclass field initializers. A field set
        // here must have no initializer, or the initializer would overwrite it.
        initViews();
    }

    abstract void initViews();

    void attachHooks() {
        // The hook is installed again at every refresh start, before the spinner begins.
        refreshView.setRefreshCompleteHook(refreshCompleteHook);
        startRefreshAnimation();
    }

    /**
     * Asks the refresh view to reset the refresh height.
     *
     * @param height the height to pass on.
     */
    protected void resetRefreshHeight(int height) {
        refreshView.tryResetRefreshHeight(height);
    }

    abstract boolean hasResultInfo();

    abstract void startRefreshAnimation();

    abstract boolean showResult();

    abstract void resetViews();

    abstract void onPositionChange(int status, PtrIndicator indicator);

    abstract void onRefreshComplete();
}
