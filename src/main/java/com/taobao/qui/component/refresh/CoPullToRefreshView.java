/*
 * Builds a pull-to-refresh frame whose header and footer are DefaultView areas configured from XML
 * attributes. handler decides whether a pull may start, using the enable flags plus either the
 * OnRefreshHandler or the library's default check, and passes the start to client code. uiHandler
 * passes each UI stage to the area that is moving. Client code ends a refresh with one of the
 * setXxxRefreshComplete methods, which store result text on an area before calling
 * refreshComplete(), so the area's completion hook can decide whether to show that text before the
 * frame closes.
 */
package com.taobao.qui.component.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.qui.R;
import com.taobao.qui.util.QuStringFormater;

import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler2;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh layout with a DefaultView header and footer. Each UI callback goes to one of
 * them, picked by the indicator's isHeader() branch. Either a listener or a handler receives events,
 * never both.
 */
public class CoPullToRefreshView extends PtrFrameLayout {

    // 头部
    private DefaultView header;
    // 底部
    private DefaultView footer;
    // 是否启用上拉加载功能。默认不启动
    private boolean enableFooter = false;
    // 是否启用下拉刷新功能。默认启动
    private boolean enableHeader = true;

    public CoPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both areas read from this one TypedArray, so it is recycled only after the footer is
        // configured; a missing dimension or duration yields -1, which the DefaultView setters
        // ignore so their built-in defaults stay.
        TypedArray t = context
                .obtainStyledAttributes(attrs, R.styleable.CoPullToRefreshView);
        header = new DefaultView(context, this);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setRefreshDrawable(t
                .getDrawable(R.styleable.CoPullToRefreshView_header_refresh_drawable));
        header.setRefreshHeight((int) t.getDimension(
                R.styleable.CoPullToRefreshView_header_refresh_height, -1));
        header.setResultHeight((int) t.getDimension(
                R.styleable.CoPullToRefreshView_header_result_height, -1));
        header.setResultDuration(t.getInteger(
                R.styleable.CoPullToRefreshView_header_result_duration, -1));
        // A color of 0 is taken as unset, so the ripple keeps its own color; fully transparent
        // black cannot be chosen this way.
        int headerBgColor = t.getColor(R.styleable.CoPullToRefreshView_header_result_bg_color, 0);
        if (headerBgColor != 0) {
            header.setResultBgColor(headerBgColor);
        }
        setHeaderView(header);
        enableFooter = t.getBoolean(R.styleable.CoPullToRefreshView_enable_footer_refresh, false);
        footer = new DefaultView(context, this);
        footer.setLayoutParams(new PtrFrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footer.setRefreshDrawable(t
                .getDrawable(R.styleable.CoPullToRefreshView_footer_refresh_drawable));
        footer.setRefreshHeight((int) t.getDimension(
                R.styleable.CoPullToRefreshView_footer_refresh_height, -1));
        footer.setResultHeight((int) t.getDimension(
                R.styleable.CoPullToRefreshView_footer_result_height, -1));
        footer.setResultDuration(t.getInteger(
                R.styleable.CoPullToRefreshView_footer_result_duration, -1));
        int footerBgColor = t.getColor(R.styleable.CoPullToRefreshView_footer_result_bg_color, 0);
        if (footerBgColor != 0) {
            footer.setResultBgColor(footerBgColor);
        }
        footer.setVisibility(enableFooter ? VISIBLE : GONE);

        setFooterView(footer);
        t.recycle();

        // Library tuning: loading lasts at least 300 ms, the pull uses resistance 2.5, the header
        // stays open while refreshing, and closing takes 200 ms.
        setLoadingMinTime(300);
        setResistance(2.5f);
        setKeepHeaderWhenRefresh(true);
        setDurationToClose(200);

        // handler and uiHandler are field initializers, which Java runs right after super()
        // returns, so both are non-null here even though they are declared further down.
        setPtrHandler(handler);
        addPtrUIHandler(uiHandler);
    }

    /**
     * 是否启用下拉刷新功能，默认true
     */
    public void setEnableHeader(boolean enable) {
        // Only read by checkCanDoRefresh, so it affects the next pull; the header view stays
        // visible and a refresh already running is not stopped.
        this.enableHeader = enable;
    }

    /**
     * 是否启用上拉加载功能，默认false
     */
    public void setEnableFooter(boolean enable) {
        this.enableFooter = enable;
        if (footer != null) {
            footer.setVisibility(enableFooter ? VISIBLE : GONE);
        }
    }

    /**
     * 调用此方法可以开始下拉刷新功能
     */
    public void setHeaderRefreshing() {
        autoRefresh(true, true);
    }

    /**
     * 设置下拉刷新完成状态并可设置完成后用户可见信息，比如"更新成功了", "2小时前"...
     *
     * @param resultInfo
     */
    public void setHeaderRefreshComplete(String resultInfo) {
        // Writes the text to the header whatever side is refreshing, then completes; null or empty
        // text means no result is shown.
        if (header != null) {
            header.setResultInfo(resultInfo);
        }
        refreshComplete();
    }

    public void setRefreshComplete(String resultInfo) {
        PtrIndicator p = getPtrIndicator();
        // Text is stored only while refreshing, on the view chosen by the same isHeader() branch that
        // uiHandler uses. refreshComplete is called in every case.
        if (p != null && isRefreshing()) {
            if (p.isHeader()) {
                if (header != null) {
                    header.setResultInfo(resultInfo);
                }
            } else {
                if (footer != null) {
                    footer.setResultInfo(resultInfo);
                }
            }
        }
        refreshComplete();
    }

    /**
     * Unlike setRefreshComplete, nothing happens when no refresh is running or the indicator is
     * null: refreshComplete() is not called at all.
     */
    public void setRefreshCompleteWithTimeStr() {
        PtrIndicator p = getPtrIndicator();
        if (p != null && isRefreshing()) {
            if (p.isHeader()) {
                // The header gets a formatted time text built from the current clock; the footer
                // gets null, so it closes without showing a result.
                setHeaderRefreshComplete(getResources().getString(
                    R.string.qui_def_pull_to_refresh_time_str,
                    QuStringFormater.formatTime(System.currentTimeMillis())));
            } else {
                setFooterRefreshComplete(null);
            }
        }
    }

    /**
     * 调用此方法可以开始上拉加载功能(请确保已开启enableFooter上拉加载功能)
     */
    public void setFooterRefreshing() {
        autoRefresh(true, false);
    }

    /**
     * 设置上拉加载完成状态并可设置完成后用户可见信息，比如"更新成功了", "2小时前"...
     *
     * @param resultInfo
     */
    public void setFooterRefreshComplete(String resultInfo) {
        if (footer != null) {
            footer.setResultInfo(resultInfo);
        }
        refreshComplete();
    }

    /**
     * Extends the library's default handler so the super calls below keep its default checks when
     * no OnRefreshHandler is set.
     */
    private PtrHandler2 handler = new PtrDefaultHandler2() {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // refreshHandler is tried before listener; if neither is set, the refresh begins but
            // no client callback runs.
            if (refreshHandler != null) {
                refreshHandler.onPullDown();
            } else if (listener != null) {
                listener.onPullDown();
            }
        }

        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                         View header) {
            // enableHeader is tested first, so canPullDown() is never called while pull-down is
            // disabled.
            if (refreshHandler != null) {
                return enableHeader && refreshHandler.canPullDown();
            } else {
                return enableHeader && super.checkCanDoRefresh(frame, content, header);
            }
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            if (refreshHandler != null) {
                refreshHandler.onPullUp();
            } else if (listener != null) {
                listener.onPullUp();
            }
        }

        @Override
        public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content,
                                          View footer) {
            // Same pattern as above: enableFooter short-circuits before canPullUp() or the default
            // check.
            if (refreshHandler != null) {
                return enableFooter && refreshHandler.canPullUp();
            } else {
                return enableFooter && super.checkCanDoLoadMore(frame, content,
                        footer);
            }
        }
    };

    /**
     * Each method returns early when the frame or its indicator is null, then uses the indicator's
     * isHeader() to choose the area, so only one area gets each event.
     */
    private PtrUIHandler uiHandler = new PtrUIHandler() {

        @Override
        public void onUIReset(PtrFrameLayout frame) {

            if (frame == null || frame.getPtrIndicator() == null) {
                return;
            }
            if (frame.getPtrIndicator().isHeader()) {
                // Clears the stored result text and restores the image, so each refresh needs its
                // text set again.
                header.resetView();
            } else if (footer != null) {
                footer.resetView();
            }
        }

        @Override
        public void onUIRefreshPrepare(PtrFrameLayout frame) {
        }

        @Override
        public void onUIRefreshBegin(PtrFrameLayout frame) {
            if (frame == null || frame.getPtrIndicator() == null) {
                return;
            }
            if (frame.getPtrIndicator().isHeader()) {
                // onRefreshBegin installs the area's completion hook on this frame before starting
                // the spinner; that hook is what later delays closing while a result shows.
                header.onRefreshBegin();
            } else if (footer != null) {
                footer.onRefreshBegin();
            }
        }

        @Override
        public void onUIRefreshComplete(PtrFrameLayout frame, boolean isHit) {
            if (frame == null || frame.getPtrIndicator() == null) {
                return;
            }
            if (frame.getPtrIndicator().isHeader()) {
                // Stops the spinner and, when text is stored, swaps the image for the text view;
                // the text itself and the closing delay come from the completion hook.
                header.onRefreshComplete();
            } else if (footer != null) {
                footer.onRefreshComplete();
            }
        }

        @Override
        public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch,
                                       byte status, PtrIndicator ptrIndicator) {
            if (frame == null || frame.getPtrIndicator() == null) {
                return;
            }
            if (frame.getPtrIndicator().isHeader()) {
                header.onPositionChange(status, ptrIndicator);
            } else if (footer != null) {
                footer.onPositionChange(status, ptrIndicator);
            }
        }
    };

    /**
     * At most one of these two is non-null. Each setter throws only if the other kind is already
     * set; calling the same setter again replaces the value, and passing null clears it so the
     * other kind may then be set.
     */
    private OnRefreshListener listener;
    private OnRefreshHandler refreshHandler;

    /**
     * 设置监听接口
     *
     * @param listener
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        if (refreshHandler != null) {
            throw new RuntimeException("OnRefreshListener and OnRefreshHandler can only be set once.");
        }

        this.listener = listener;
    }

    public void setOnRefreshHandler(OnRefreshHandler refreshHandler) {
        if (listener != null) {
            throw new RuntimeException("OnRefreshListener and OnRefreshHandler can only be set once.");
        }

        this.refreshHandler = refreshHandler;
    }

    /**
     * 刷新接口
     */
    public interface OnRefreshHandler {
        /**
         * 是否可以下拉刷新,处理自定义上下拉刷新过程中触发下拉事件时不需要响应刷新操作
         *
         * @return true 可以下拉刷新(不允许自定义刷新,默认情况下跟随enableHeader值),false 不需要响应下拉刷新
         */
        boolean canPullDown();

        /**
         * Consulted only while enableFooter is true; false blocks load-more for this pull.
         */
        boolean canPullUp();

        /**
         * 下拉刷新处理
         */
        void onPullDown();

        /**
         * 上拉加载处理
         */
        void onPullUp();
    }

    /**
     * 刷新接口
     */
    public interface OnRefreshListener {

        /**
         * 下拉刷新处理
         */
        void onPullDown();

        /**
         * 上拉加载处理
         */
        void onPullUp();
    }
}
