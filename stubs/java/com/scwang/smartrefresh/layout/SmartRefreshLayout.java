// Stand-in for SmartRefreshLayout: a layout that shows its content child, with a header shown
// while refreshing and a footer while loading more. autoRefresh()/autoLoadmore() start them and
// call the code's listeners; finishRefresh()/finishLoadmore() end them through the header/footer's
// onFinish. There is no drag gesture.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Header and footer are laid over the top and bottom edges of the content, which never moves; the
 * library instead moves the content aside by the header or footer height for a header or footer of
 * the Translate spinner style.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    protected RefreshState mState = RefreshState.None;
    protected RefreshHeader mRefreshHeader;
    protected RefreshFooter mRefreshFooter;
    protected OnRefreshListener mRefreshListener;
    protected OnLoadmoreListener mLoadmoreListener;
    protected boolean mEnableRefresh = true;
    protected boolean mEnableLoadmore = true;
    protected boolean mLoadmoreFinished;
    /**
     * Only the setters write these two flags and nothing here reads them, while the library uses
     * them for the bounce past the content's ends and for blocking touches on the content during a
     * refresh.
     */
    protected boolean mEnableOverScrollBounce = true;
    protected boolean mDisableContentWhenRefresh;

    private final RefreshKernel kernel = () -> this;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && mRefreshHeader == null) {
                attach((RefreshHeader) child, Gravity.TOP);
            } else if (child instanceof RefreshFooter && mRefreshFooter == null) {
                attach((RefreshFooter) child, Gravity.BOTTOM);
            }
        }
    }

    private void attach(RefreshInternal part, int gravity) {
        if (part instanceof RefreshHeader) mRefreshHeader = (RefreshHeader) part; else mRefreshFooter = (RefreshFooter) part;
        View view = part.getView();
        if (view.getParent() == null) {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        } else if (view.getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) view.getLayoutParams()).gravity = gravity;
        }
        // The header or footer stays hidden until a refresh or load starts, whereas the library
        // keeps it visible and places it just outside the content.
        view.setVisibility(GONE);
        // Both heights are passed as 0 here, where the library passes the measured height and
        // extend height of the header or footer.
        part.onInitialized(kernel, 0, 0);
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
        if (mRefreshHeader != null) removeView(mRefreshHeader.getView());
        mRefreshHeader = null;
        attach(header, Gravity.TOP);
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter footer) {
        if (mRefreshFooter != null) removeView(mRefreshFooter.getView());
        mRefreshFooter = null;
        attach(footer, Gravity.BOTTOM);
        return this;
    }

    protected void notifyStateChanged(RefreshState state) {
        RefreshState old = mState;
        if (old == state) return;
        mState = state;
        if (mRefreshHeader != null) mRefreshHeader.onStateChanged(this, old, state);
        if (mRefreshFooter != null) mRefreshFooter.onStateChanged(this, old, state);
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshState getState() {
        return mState;
    }

    @Override
    public boolean isRefreshing() {
        return mState == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return mState == RefreshState.Loading;
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    /** Starts a refresh (after the delay): the header shows and the refresh listener is called. */
    @Override
    public boolean autoRefresh(int delayed) {
        if (mState != RefreshState.None || !mEnableRefresh) return false;
        Runnable start = () -> {
            if (mState != RefreshState.None) return;
            notifyStateChanged(RefreshState.Refreshing);
            if (mRefreshHeader != null) {
                mRefreshHeader.getView().setVisibility(VISIBLE);
                mRefreshHeader.onStartAnimator(this, mRefreshHeader.getView().getHeight(), 0);
            }
            if (mRefreshListener != null) mRefreshListener.onRefresh(this);
        };
        if (delayed > 0) handler.postDelayed(start, delayed); else start.run();
        return true;
    }

    /** Starts loading more: the footer shows and the load-more listener is called. */
    @Override
    public boolean autoLoadmore() {
        if (mState != RefreshState.None || !mEnableLoadmore || mLoadmoreFinished) return false;
        notifyStateChanged(RefreshState.Loading);
        if (mRefreshFooter != null) {
            mRefreshFooter.getView().setVisibility(VISIBLE);
            mRefreshFooter.onStartAnimator(this, mRefreshFooter.getView().getHeight(), 0);
        }
        if (mLoadmoreListener != null) mLoadmoreListener.onLoadmore(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    public RefreshLayout finishRefresh(int delayed, final boolean success) {
        handler.postDelayed(() -> {
            if (mState != RefreshState.Refreshing) return;
            int wait = mRefreshHeader == null ? 0 : mRefreshHeader.onFinish(this, success);
            notifyStateChanged(RefreshState.RefreshFinish);
            handler.postDelayed(() -> {
                if (mRefreshHeader != null) mRefreshHeader.getView().setVisibility(GONE);
                notifyStateChanged(RefreshState.None);
            }, Math.max(0, wait));
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        return finishLoadmore(0, true);
    }

    @Override
    public RefreshLayout finishLoadmore(int delayed) {
        return finishLoadmore(delayed, true);
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        return finishLoadmore(0, success);
    }

    public RefreshLayout finishLoadmore(int delayed, final boolean success) {
        handler.postDelayed(() -> {
            if (mState != RefreshState.Loading) return;
            int wait = mRefreshFooter == null ? 0 : mRefreshFooter.onFinish(this, success);
            notifyStateChanged(RefreshState.LoadFinish);
            handler.postDelayed(() -> {
                if (mRefreshFooter != null) mRefreshFooter.getView().setVisibility(GONE);
                notifyStateChanged(RefreshState.None);
            }, Math.max(0, wait));
        }, Math.max(0, delayed));
        return this;
    }

    @Override
    public RefreshLayout setLoadmoreFinished(boolean finished) {
        mLoadmoreFinished = finished;
        if (mRefreshFooter != null) mRefreshFooter.setLoadmoreFinished(finished);
        return this;
    }

    public boolean isLoadmoreFinished() {
        return mLoadmoreFinished;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        return this;
    }

    public boolean isEnableLoadmore() {
        return mEnableLoadmore;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enable) {
        mEnableOverScrollBounce = enable;
        return this;
    }

    @Override
    public RefreshLayout setDisableContentWhenRefresh(boolean disable) {
        mDisableContentWhenRefresh = disable;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        mRefreshListener = listener;
        mLoadmoreListener = listener;
        return this;
    }
}
