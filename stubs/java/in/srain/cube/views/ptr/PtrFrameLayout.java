// Stand-in for the ultra-ptr load-more fork (in.srain.cube.views.ptr; the served ultra-ptr 1.0.11 has
// no footer, PtrHandler2 or PtrIndicator.isHeader()): a frame layout with a header above and a footer
// below its content. A pull down (the handler's checkCanDoRefresh) or up (checkCanDoLoadMore) moves
// them in, divided by the resistance; released past the header's/footer's height, or on
// autoRefresh(atOnce, isHeader), it calls the handler's onRefreshBegin/onLoadMoreBegin and holds it
// there until refreshComplete() (after the loading minimum time and the completion hook), then scrolls
// back. The PtrUIHandlers get every step; the PtrIndicator tracks the position.
package in.srain.cube.views.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PtrFrameLayout extends FrameLayout {

    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;
    public final static byte PTR_STATUS_COMPLETE = 4;

    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private final List<PtrUIHandler> mPtrUIHandlers = new ArrayList<>();
    private PtrHandler mPtrHandler;
    private PtrUIHandlerHook mRefreshCompleteHook;
    private View mHeaderView;
    private View mFooterView;
    private byte mStatus = PTR_STATUS_INIT;
    private int mLoadingMinTime = 500;
    private long mLoadingStartTime;
    private float mResistance = 1.7f;
    private boolean mKeepHeaderWhenRefresh = true;
    private int mDurationToClose = 200;
    private int mRefreshHeight = -1;
    private final int mTouchSlop;
    private float mDownY;
    private boolean mPulling;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        addView(header);
    }

    public void setFooterView(View footer) {
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mFooterView = footer;
        addView(footer);
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler ptrUIHandler) {
        if (ptrUIHandler != null && !mPtrUIHandlers.contains(ptrUIHandler)) {
            mPtrUIHandlers.add(ptrUIHandler);
        }
    }

    public void setRefreshCompleteHook(PtrUIHandlerHook hook) {
        mRefreshCompleteHook = hook;
    }

    public void setLoadingMinTime(int time) {
        mLoadingMinTime = time;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public PtrIndicator getPtrIndicator() {
        return mPtrIndicator;
    }

    public boolean isRefreshing() {
        return mStatus == PTR_STATUS_LOADING;
    }

    /** Holds the refreshing header or footer at {@code height} (the pulled view's height when not set). */
    public void tryResetRefreshHeight(int height) {
        mRefreshHeight = height;
        if (isRefreshing() && mKeepHeaderWhenRefresh) {
            movePos(height, false);
        }
    }

    public void autoRefresh(boolean atOnce, boolean isHeader) {
        if (mStatus != PTR_STATUS_INIT) {
            return;
        }
        mPtrIndicator.setIsHeader(isHeader);
        prepare();
        if (atOnce) {
            startLoading(false);
        } else {
            animateTo(refreshHeight(), new Runnable() {
                @Override
                public void run() {
                    startLoading(false);
                }
            });
        }
    }

    public void refreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        long delay = mLoadingMinTime - (System.currentTimeMillis() - mLoadingStartTime);
        if (delay > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    performRefreshComplete();
                }
            }, delay);
        } else {
            performRefreshComplete();
        }
    }

    private void performRefreshComplete() {
        if (mStatus != PTR_STATUS_LOADING) {
            return;
        }
        mStatus = PTR_STATUS_COMPLETE;
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                for (PtrUIHandler handler : mPtrUIHandlers) {
                    handler.onUIRefreshComplete(PtrFrameLayout.this, mPtrIndicator.isHeader());
                }
                scrollBack();
            }
        };
        if (mRefreshCompleteHook != null) {
            mRefreshCompleteHook.takeOver(finish);
        } else {
            finish.run();
        }
    }

    private View pulledView() {
        return mPtrIndicator.isHeader() ? mHeaderView : mFooterView;
    }

    private int refreshHeight() {
        if (mRefreshHeight > 0) {
            return mRefreshHeight;
        }
        View view = pulledView();
        return view == null ? 0 : view.getMeasuredHeight();
    }

    private View contentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    private void prepare() {
        mStatus = PTR_STATUS_PREPARE;
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshPrepare(this);
        }
    }

    private void startLoading(boolean isUnderTouch) {
        movePos(mKeepHeaderWhenRefresh ? refreshHeight() : 0, isUnderTouch);
        mStatus = PTR_STATUS_LOADING;
        mLoadingStartTime = System.currentTimeMillis();
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIRefreshBegin(this);
        }
        if (mPtrHandler == null) {
            return;
        }
        if (mPtrIndicator.isHeader()) {
            mPtrHandler.onRefreshBegin(this);
        } else if (mPtrHandler instanceof PtrHandler2) {
            ((PtrHandler2) mPtrHandler).onLoadMoreBegin(this);
        }
    }

    private void scrollBack() {
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                mStatus = PTR_STATUS_INIT;
                mRefreshHeight = -1;
                for (PtrUIHandler handler : mPtrUIHandlers) {
                    handler.onUIReset(PtrFrameLayout.this);
                }
            }
        });
    }

    private void animateTo(int pos, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mPtrIndicator.getCurrentPosY(), pos).setDuration(mDurationToClose);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                movePos((Integer) animation.getAnimatedValue(), false);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                end.run();
            }
        });
        mAnimator.start();
    }

    private void movePos(int pos, boolean isUnderTouch) {
        View view = pulledView();
        mPtrIndicator.setHeight(view == null ? 0 : view.getMeasuredHeight());
        mPtrIndicator.setCurrentPos(Math.max(0, pos));
        requestLayout();
        for (PtrUIHandler handler : mPtrUIHandlers) {
            handler.onUIPositionChange(this, isUnderTouch, mStatus, mPtrIndicator);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int offset = mPtrIndicator.isHeader() ? mPtrIndicator.getCurrentPosY() : -mPtrIndicator.getCurrentPosY();
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int childTop = child == mHeaderView ? offset - h : child == mFooterView ? height + offset : offset;
            // Each child goes at the left padding, moved only by the pull offset. Unlike
            // ultra-ptr's layout, this adds neither the top padding nor the children's layout
            // margins.
            child.layout(getPaddingLeft(), childTop, getPaddingLeft() + w, childTop + h);
        }
    }

    /** Starts a pull when the handler allows one in the direction of {@code dy}. */
    private boolean tryStartPull(float dy) {
        if (mStatus != PTR_STATUS_INIT || mPtrHandler == null || Math.abs(dy) < mTouchSlop) {
            return false;
        }
        boolean header = dy > 0;
        if (header ? !mPtrHandler.checkCanDoRefresh(this, contentView(), mHeaderView)
                : !(mPtrHandler instanceof PtrHandler2)
                || !((PtrHandler2) mPtrHandler).checkCanDoLoadMore(this, contentView(), mFooterView)) {
            return false;
        }
        mPtrIndicator.setIsHeader(header);
        mPulling = true;
        prepare();
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
            return tryStartPull(ev.getY() - mDownY);
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mPulling && !tryStartPull(dy)) {
                    return true;
                }
                movePos((int) ((mPtrIndicator.isHeader() ? dy : -dy) / mResistance), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // The pull starts loading once it is let go at the full refresh height, while
                    // ultra-ptr's default indicator asks for 1.2 times the header's height. For
                    // example, a 150 px header refreshes here at 150 px, which is 255 px of finger
                    // travel at resistance 1.7; ultra-ptr waits for 180 px.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && mPtrIndicator.getCurrentPosY() >= refreshHeight() && refreshHeight() > 0) {
                        startLoading(false);
                    } else {
                        scrollBack();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
