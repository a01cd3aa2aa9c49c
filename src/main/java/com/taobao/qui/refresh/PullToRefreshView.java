package com.taobao.qui.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.taobao.qui.R;
import com.taobao.qui.util.QuStringFormater;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * PullToRefreshView
 *
 *
 */
public class PullToRefreshView extends PtrFrameLayout {
    private RefreshIndicatorView headerView;
    private RefreshIndicatorView footerView;

    /**
     * The footer starts disabled and the header enabled. Both flags gate pulls whether or not a
     * PullHandler is set.
     */
    private boolean footerEnabled = false;
    private boolean headerEnabled = true;

    /**
     * When a PullHandler is set, it replaces the library's default pull checks. Begin callbacks go
     * to the handler first, otherwise to the listener.
     */
    private PtrHandler2 ptrHandler = new PtrDefaultHandler2() {

        @Override
        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
            if (refreshHandler != null) {
                // A disabled footer blocks load-more even if the handler allows it.
                return footerEnabled && refreshHandler.canPullUp();
            }
            return footerEnabled && super.checkCanDoLoadMore(frame, content, footer);
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
         if (refreshHandler != null) {
             return headerEnabled && refreshHandler.canPullDown();
         }
            return headerEnabled && super.checkCanDoRefresh(frame, content, header);
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
         // The setters keep handler and listener exclusive, so at most one of them receives the
         // call.
         if (refreshHandler != null) {
             refreshHandler.onPullUp();
         } else if (refreshListener != null) {
             refreshListener.onPullUp();
         }
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (refreshHandler != null) {
                refreshHandler.onPullDown();
            } else if (refreshListener != null) {
                refreshListener.onPullDown();
            }
        }
    };

    private PtrUIHandler uiHandler = new PtrUIHandler() {

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            // Every UI callback is dropped without a frame or indicator. The indicator's isHeader
            // picks the view that receives it.
            if (frame == null || frame.getPtrIndicator() == null) {
                return;
            }
            if (frame.getPtrIndicator().isHeader()) {
                headerView.onPositionChange(status, indicator);
            } else if (footerView != null) {
                footerView.onPositionChange(status, indicator);
            }
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            if (frame == null || frame.getPtrIndicator() == null) {
                return;
            }
            if (frame.getPtrIndicator().isHeader()) {
                // Installs the completion hook and starts the spinner for the side that began
                // refreshing.
                headerView.attachHooks();
            } else if (footerView != null) {
                footerView.attachHooks();
            }
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame, boolean isInit) {
            if (frame == null || frame.getPtrIndicator() == null) {
                return;
            }
            if (frame.getPtrIndicator().isHeader()) {
                headerView.onRefreshComplete();
            } else if (footerView != null) {
                footerView.onRefreshComplete();
            }
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) { }

        @Override
        public void onUIReset(PtrFrameLayout frame) {
            if (frame == null || frame.getPtrIndicator() == null) {
                return;
            }
            if (frame.getPtrIndicator().isHeader()) {
                headerView.resetViews();
            } else if (footerView != null) {
                footerView.resetViews();
            }
        }
    };

    private PullListener refreshListener;
    private PullHandler refreshHandler;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoPullToRefreshView);

        headerView = new RefreshIndicatorView(context, this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        headerView.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));

        headerView.setRefreshDrawable(a.getDrawable(R.styleable.CoPullToRefreshView_header_refresh_drawable));
        // A -1 default marks the attribute as absent. The setters ignore values that are not
        // positive, so the 38dp and 600 ms defaults remain.
        headerView.setRefreshHeight((int)a.getDimension(R.styleable.CoPullToRefreshView_header_refresh_height, -1));
        headerView.setResultHeight((int)a.getDimension(R.styleable.CoPullToRefreshView_header_result_height, -1));
        headerView.setResultDuration(a.getInteger(R.styleable.CoPullToRefreshView_header_result_duration, -1));
        // A color of 0 is treated as unset, so a fully transparent ripple color cannot be
        // configured here.
        int resultBgColor = a.getColor(R.styleable.CoPullToRefreshView_header_result_bg_color, 0);
        if (resultBgColor != 0) {
            headerView.setResultBgColor(resultBgColor);
        }
        setHeaderView(headerView);

        // The footer is built even when disabled, so setEnableFooter can show it later.
        footerEnabled = a.getBoolean(R.styleable.CoPullToRefreshView_enable_footer_refresh, false);

        footerView = new RefreshIndicatorView(context, this);
        footerView.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));

        footerView.setRefreshDrawable(a.getDrawable(R.styleable.CoPullToRefreshView_footer_refresh_drawable));
        footerView.setRefreshHeight((int)a.getDimension(R.styleable.CoPullToRefreshView_footer_refresh_height, -1));
        footerView.setResultHeight((int)a.getDimension(R.styleable.CoPullToRefreshView_footer_result_height, -1));
        footerView.setResultDuration(a.getInteger(R.styleable.CoPullToRefreshView_footer_result_duration, -1));
        resultBgColor = a.getColor(R.styleable.CoPullToRefreshView_footer_result_bg_color, 0);
        if (resultBgColor != 0) {
            footerView.setResultBgColor(resultBgColor);
        }

        footerView.setVisibility(footerEnabled ? View.VISIBLE : View.GONE);
        setFooterView(footerView);

        // Recycled only after every attribute has been read.
        a.recycle();
    }

    {
        // This runs after the super constructor but before the constructor body, so the handlers
        // are registered while headerView and footerView are still null. Refresh is held at least
        // 300 ms and closing takes 200 ms.
        setLoadingMinTime(300);
        setResistance(2.5f);
        setKeepHeaderWhenRefresh(true);
        setDurationToClose(200);


        // Register PtrHandler
        setPtrHandler(ptrHandler);

        // Register the PtrUIHandler that drives the header and footer views
        addPtrUIHandler(uiHandler);
    }

    public void setEnableFooter(boolean enable) {
        // Disabling the footer both blocks load-more and hides its view.
        footerEnabled = enable;
        if (footerView != null) {
            footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    public void setEnableHeader(boolean enable) {
        // Unlike the footer, the header view stays visible when disabled; only pulls are blocked.
        headerEnabled = enable;
    }

    public void setFooterRefreshComplete(String info) {
        if (footerView != null) {
            // The result text must be stored before refreshComplete, so the completion hook can
            // decide whether to show it.
            footerView.setResultInfo(info);
        }
        refreshComplete();
    }

    public void setFooterRefreshing() {
        autoRefresh(true, false);
    }

    public void setHeaderRefreshComplete(String info) {
        if (headerView != null) {
            headerView.setResultInfo(info);
        }
        refreshComplete();
    }

    public void setHeaderRefreshing() {
        autoRefresh(true, true);
    }

    /**
     *
     * Set the pull-refresh handler to this view.
     *
     * @param handler the handler to set.
     */
    public void setOnRefreshHandler(PullHandler handler) {
        // Handler and listener exclude each other: setting one after the other throws. Setting the
        // same kind twice simply replaces it.
        if (refreshListener != null) {
            throw new RuntimeException("OnRefreshListener and OnRefreshHandler can only be set once.");
        }
        this.refreshHandler = handler;
    }

    /**
     *
     * Set the listener to listen when refresh happens.
     *
     * @param listener the listener to set.
     */
    public void setOnRefreshListener(PullListener listener) {
        if (refreshHandler != null) {
            throw new RuntimeException("OnRefreshListener and OnRefreshHandler can only be set once.");
        }
        this.refreshListener = listener;
    }

    public void setRefreshComplete(String info) {
        PtrIndicator indicator = getPtrIndicator();

        // Result text goes only to the side currently refreshing. If nothing is refreshing, the
        // text is dropped, but refreshComplete still runs.
        if (indicator != null && isRefreshing()) {
            if (indicator.isHeader()) {
                if (headerView != null) {
                    headerView.setResultInfo(info);
                }
            } else {
                if (footerView != null) {
                    footerView.setResultInfo(info);
                }
            }
        }
        refreshComplete();
    }

    public void setRefreshCompleteWithTimeStr() {
        PtrIndicator indicator = getPtrIndicator();

        // Unlike setRefreshComplete, this does nothing at all when no refresh is running.
        if (indicator != null && isRefreshing()) {
            if (indicator.isHeader()) {
                setHeaderRefreshComplete(getResources().getString(R.string.qui_def_pull_to_refresh_time_str,
                        QuStringFormater.formatTime(System.currentTimeMillis())));
            } else {
                // With null text, the footer has no result to show and resumes at once.
                setFooterRefreshComplete(null);
            }
        }
    }

    /**
     * A listener, used by PullToRefreshView to notify current hosting activity or fragment when
     * pull to refresh down or pull to refresh up requested by user by using finger pull down or up.
     *
     */
    public static interface PullListener {
        /**
         * When user pull down to refresh this view, this method will be called, and the caller
         * should process the refresh request.
         */
        public void onPullDown();

        /**
         * When user pull up to refresh this view, this method will be called, and the caller
         * should process the load-more request.
         */
        public void onPullUp();
    }

    /**
     * An interface, used by PullToRefreshView to request the refresh action.
     *
     */
    public static interface PullHandler {

        /**
         * When user pull down to refresh this view, this method checks out if the content view can
         * be scrolled and then to refresh.
         *
         * @return <code>true</code> for pulling to refresh valid, <code>false</code> for
         * invalid.
         */
        public boolean canPullDown();

        /**
         * When user inputs the action to refresh this view, this method will be called, and the
         * caller should process the refresh request.
         */
        public void onPullDown();

        /**
         * When user pull up to refresh this view, this method checks out if the content view can
         * be scrolled and then to load more data.
         *
         * @return <code>true</code> for pulling to refresh valid, <code>false</code> for
         * invalid.
         */
        public boolean canPullUp();

        /**
         * When user pull up to refresh this view, this method will be called, and the caller
         * should process the refresh request.
         */
        public void onPullUp();
    }
}
