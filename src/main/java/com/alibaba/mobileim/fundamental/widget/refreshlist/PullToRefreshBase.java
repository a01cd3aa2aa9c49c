/*
 * A vertical LinearLayout that puts a TextView header above a refreshable view supplied by the
 * subclass. The header hides behind a negative top padding equal to its height, and a pull reveals
 * it by shrinking that padding. onInterceptTouchEvent records the down point when the subclass
 * reports its top, and takes the gesture over once the finger has moved down more than the touch
 * slop. onTouchEvent then tracks the pull, switching between the pull and release labels. On lift
 * it either starts a refresh, with padding 0 and the listener called, or resets. Only pulling down
 * is handled, and resetHeadLayout or onRefreshComplete ends a refresh.
 */
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout that holds a refreshable view under a header: pulling the view down past the
 * header's height, with the view at its top, asks the listener to refresh. The header shows the
 * pull, release and refreshing labels.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only PULL_UP_TO_REFRESH is checked, and it turns the gesture off. BOTH behaves like
     * pull-down, and onPullUpToRefresh is never called here.
     */
    public enum Mode {
        PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
    }

    public interface OnRefreshListener2 {
        void onPullDownToRefresh();

        void onPullUpToRefresh();
    }

    /**
     * The states run reset, pull, release, refreshing, then back to reset. A pull that ends short
     * of release goes straight back to reset.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    protected T mRefreshableView;
    private final TextView mHeader;
    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener2 mOnRefreshListener;
    private boolean mShowIndicator = true;
    private boolean mDisableScrollingWhileRefreshing = true;
    private String mPullLabel = "";
    private String mRefreshingLabel = "";
    private String mReleaseLabel = "";
    private int mState = STATE_RESET;
    /**
     * -1 marks a down event that happened while the view was not at its top, so no pull may start.
     */
    private float mDownY = -1;
    private final int mTouchSlop;
    private final int mHeaderHeight;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The header is 60dp tall. For example, at density 2 it is 120 px.
        mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The header starts hidden. All labels are empty until their setters are called.
        resetHeadLayout();
    }

    /** Makes the view that is pulled. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first item at its top, so a pull down may start. */
    protected abstract boolean isReadyForPullDown();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    /** Whether the header shows its labels while pulling. */
    public void setShowIndicator(boolean showIndicator) {
        mShowIndicator = showIndicator;
        // INVISIBLE keeps the header's space, so the padding arithmetic stays the same.
        mHeader.setVisibility(showIndicator ? VISIBLE : INVISIBLE);
    }

    public void setDisableScrollingWhileRefreshing(boolean disable) {
        mDisableScrollingWhileRefreshing = disable;
    }

    public void setPullLabel(String pullLabel) {
        mPullLabel = pullLabel;
    }

    public void setRefreshingLabel(String refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        mReleaseLabel = releaseLabel;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        mOnRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    /** Hides the header again and shows the pull label. */
    public void resetHeadLayout() {
        mState = STATE_RESET;
        mHeader.setText(mPullLabel);
        // The negative top padding pushes the header above the layout's top edge. For example, a
        // 120 px header gets a top padding of -120.
        setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
    }

    /** The refresh is over; the header goes away. */
    public void onRefreshComplete(boolean viaButton, boolean success) {
        // Both arguments are ignored, and every completion simply resets the header.
        resetHeadLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When the layout is disabled or in pull-up mode, the children keep every event.
        if (!isEnabled() || mMode == Mode.PULL_UP_TO_REFRESH) {
            return false;
        }
        if (mState == STATE_REFRESHING) {
            // While refreshing, this flag decides whether to steal every event so the list cannot
            // scroll. onTouchEvent then passes stolen events to super, because the state is
            // refreshing.
            return mDisableScrollingWhileRefreshing;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event while the view is not at its top stores -1, so the move check below
                // cannot start a pull.
                mDownY = isReadyForPullDown() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, with the down event at y = 300 and a slop of 16, a move to 317
                // intercepts. Returning true routes the rest of the gesture to onTouchEvent.
                if (mDownY >= 0 && event.getY() - mDownY > mTouchSlop && isReadyForPullDown()) {
                    mState = STATE_PULL;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no pull in progress, events get the LinearLayout's default handling.
        if (!isEnabled() || mState == STATE_RESET || mState == STATE_REFRESHING) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The pull counts half the finger's travel and never goes below 0. With a 120 px
                // header, a 300 px move gives pulled = 150, top padding min(0, 30) = 0 and
                // RELEASE. A 100 px move gives pulled = 50, padding -70 and PULL.
                int pulled = (int) Math.max(0, (event.getY() - mDownY) / 2);
                setPadding(getPaddingLeft(), Math.min(0, pulled - mHeaderHeight), getPaddingRight(), getPaddingBottom());
                mState = pulled >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
                mHeader.setText(mState == STATE_RELEASE ? mReleaseLabel : mPullLabel);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a listener, a release past the threshold only resets the header.
                if (mState == STATE_RELEASE && mOnRefreshListener != null) {
                    mState = STATE_REFRESHING;
                    mHeader.setText(mRefreshingLabel);
                    // Top padding 0 keeps the whole header in view during the refresh.
                    setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
                    mOnRefreshListener.onPullDownToRefresh();
                } else {
                    resetHeadLayout();
                }
                return true;
            default:
                return true;
        }
    }
}
