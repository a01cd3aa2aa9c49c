package com.taobao.qui.component.refresh;

import android.content.Context;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrUIHandlerHook;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Base for the header and footer views. It runs the completion hook straight away when no result
 * is shown, or leaves the subclass to run it later.
 */
abstract class AbsRefreshView extends FrameLayout{

    CoPullToRefreshView pullToRefreshView;
    PtrUIHandlerHook completeHandler = new PtrUIHandlerHook(){
        @Override
        public void run() {
            // If no result is shown, resume() runs here at once. If one is shown, the subclass must
            // call resume() on this hook itself, as DefaultView does after a delay.
            if(!needShowResult() || !performShowResult()){
                resume();
            }
        }
    };

    public AbsRefreshView(Context context,CoPullToRefreshView pullToRefreshView) {
        super(context);
        this.pullToRefreshView = pullToRefreshView;
        // This runs inside the super constructor, before subclass field initializers, so initView
        // must not rely on them.
        initView();
    }

    void onRefreshBegin(){
        pullToRefreshView.setRefreshCompleteHook(completeHandler);
        performRefresh();
    }

    /**
     * 将刷新布局放入当前视图中
     */
    abstract void initView();

    /**
     * 执行刷新动画逻辑
     */
    abstract void performRefresh();

    /**
     * show result info
     */
    abstract boolean performShowResult();

    /**
     * reset view status
     */
    abstract void resetView();

    abstract boolean needShowResult();

    abstract void onRefreshComplete();

    abstract void onPositionChange(int status, PtrIndicator indicator);

    /**
     * 重置头部区域的高度
     *
     * @param height 头部高度
     */
    protected void resetHeight(int height) {
        pullToRefreshView.tryResetRefreshHeight(height);
    }
}
