/*
 * Draws a three-tab feed header, laid out left to right as friend, here and world, with a rounded
 * bar under the selected tab. Each tab is a TabHolder whose alpha and scale follow a selection
 * fraction from 0 to 1. The bar's left edge comes from getTabOffset, which estimates tab positions
 * from measured title text. Taps go through setSelectedTab, where the indicator listener may veto
 * the change, and then animate both tabs and bar. check() changes selection without moving the
 * bar, while onPageScrolled drives fractions and bar directly from pager progress.
 */
package com.alibaba.android.luffy.biz.home.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.model.bean.BadgeModel;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.TextTabIndicatorView;

public class FeedTabIndicator extends LinearLayout {

    private static final String TAG = "FeedTabIndicator";

    /**
     * Half the bar width. The bar is 40dp wide, and offsets subtract this half to centre it under
     * a tab.
     */
    private static final int HALF_INDICATOR_WIDTH = DisplayUtils.dp2px(20);

    private static final int TAB_MAX_WIDTH = DisplayUtils.dp2px(130);
    /**
     * Padding assumed on each side of a tab's title when getTabOffset estimates tab widths.
     */
    private static final int TAB_TEXT_PADDING = DisplayUtils.dp2px(15);

    private Paint indicatorPaint;

    private RectF indicatorRect;

    private float indicatorHeight;

    /**
     * In dp, converted with dp2px whenever the measuring paint is sized.
     */
    private float tabTextSize = 18;

    /**
     * Used only to measure tab titles for bar placement, never to draw.
     */
    private TextPaint textPaint;

    private TabHolder hereTab;
    private TabHolder friendTab;
    private TabHolder worldTab;

    /**
     * Index of the selected tab: 0 friend, 1 here, 2 world.
     */
    private int selectedPosition;

    /**
     * When 2, tapping the unselected friend tab requests a refresh instead of switching to it.
     */
    private int tabMode = 0;

    /**
     * Set when such a refresh tap is forwarded to refreshClickListener.
     */
    private boolean refreshRequested = false;

    private TextTabIndicatorView.IndicatorListener indicatorListener;

    private View.OnClickListener refreshClickListener;

    //tab顶上小红点的状态显示
    private BadgeModel badgeModel;

    public FeedTabIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Must precede initTabs, because setupTab compares each tab's position against it.
        selectedPosition = 0;
        indicatorPaint = new Paint();
        indicatorRect = new RectF();
        indicatorHeight = DisplayUtils.dp2px(3);

        setOrientation(HORIZONTAL);

        initTabs();

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(DisplayUtils.dp2px(tabTextSize));
        textPaint.setFakeBoldText(true);
        textPaint.setLetterSpacing(0.1f);

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(0xFF28FA9B);
        indicatorPaint.setStyle(Paint.Style.FILL);
        // LinearLayout skips onDraw by default; this turns drawing back on so the bar appears.
        setWillNotDraw(false);
    }

    /**
     * All three tabs share one layout. Child order friend, here, world matches the order in which
     * getTabOffset sums widths.
     */
    private void initTabs() {
        View friendTabView = LayoutInflater.from(getContext()).inflate(R.layout.multi_tab_item, this, false);
        View hereTabView = LayoutInflater.from(getContext()).inflate(R.layout.multi_tab_item, this, false);
        View worldTabView = LayoutInflater.from(getContext()).inflate(R.layout.multi_tab_item, this, false);
        hereTab = new TabHolder(hereTabView.findViewById(R.id.post_tab_item));
        friendTab = new TabHolder(friendTabView.findViewById(R.id.post_tab_item));
        worldTab = new TabHolder(worldTabView.findViewById(R.id.post_tab_item));

        setupTab(friendTab, 0, R.string.feed_tab_friend);
        setupTab(hereTab, 1, R.string.here);
        setupTab(worldTab, 2, R.string.feed_tab_world);

        addView(friendTabView);
        addView(hereTabView);
        addView(worldTabView);

        // Schedules the first bar placement through a posted call.
        animateIndicatorPosition();
    }

    /**
     * Cancels a running bar animation first, so two animators never write indicatorRect.left at
     * once; the new one starts from wherever the bar stopped.
     */
    private void animateIndicatorTo(float toX) {
        if (indicatorAnimator != null) {
            indicatorAnimator.cancel();
        }
        animateIndicator(toX, null);
    }

    /**
     * Treats each tab as its title width plus padding on both sides, sums the tabs to the left,
     * adds half the target tab and subtracts half the bar. With padding 30px per side, half bar
     * 40px, friend text 100px and here text 80px: position 0 gives 160/2-40 = 40, and position 1
     * gives 160+140/2-40 = 190. Integer division truncates, and positions outside 0 to 2 give 0.
     */
    private float getTabOffset(int position) {
        int offset;
        if (position == 0) {
            offset = StringUtils.measureTextSafely(textPaint, friendTab.titleText.getText().toString()) + TAB_TEXT_PADDING * 2;
            offset = offset / 2 - HALF_INDICATOR_WIDTH;
        } else if (position == 1) {
            textPaint.setTextSize(DisplayUtils.dp2px(tabTextSize));
            offset = StringUtils.measureTextSafely(textPaint, friendTab.titleText.getText().toString()) + TAB_TEXT_PADDING * 2;
            offset += (StringUtils.measureTextSafely(textPaint, hereTab.titleText.getText().toString()) + TAB_TEXT_PADDING * 2) / 2;
            offset = offset - HALF_INDICATOR_WIDTH;
        } else if (position == 2) {
            textPaint.setTextSize(DisplayUtils.dp2px(tabTextSize));
            offset = StringUtils.measureTextSafely(textPaint, friendTab.titleText.getText().toString()) + TAB_TEXT_PADDING * 2;
            offset += StringUtils.measureTextSafely(textPaint, hereTab.titleText.getText().toString()) + TAB_TEXT_PADDING * 2;
            offset += (StringUtils.measureTextSafely(textPaint, worldTab.titleText.getText().toString()) + TAB_TEXT_PADDING * 2) / 2;
            offset = offset - HALF_INDICATOR_WIDTH;
        } else {
            return 0;
        }
        return offset;
    }

    /**
     * Does nothing when the tab is already selected. Taps (fromOutside true) ask the listener
     * first and stop if it returns false, and the same flag decides whether the change animates.
     */
    private void setSelectedTab(int position, boolean fromOutside) {
        if (selectedPosition == position) {
            return;
        }
        if (fromOutside && indicatorListener != null) {
            boolean canChange = indicatorListener.onIndicatorChange(position);
            if (!canChange) {
                return;
            }
        }
        selectedPosition = position;
        updateTabStates(fromOutside);
    }


    private ValueAnimator indicatorAnimator;

    /**
     * Moves the left edge from its current value to toX with the width held at 40dp, redrawing
     * each frame. endAction, when given, runs at the end, including after a cancel.
     */
    private void animateIndicator(float toX, Runnable endAction) {
        indicatorAnimator = ValueAnimator.ofFloat(indicatorRect.left, toX);
        indicatorAnimator.addUpdateListener(animation -> {
            indicatorRect.left = (float) animation.getAnimatedValue();
            indicatorRect.right = indicatorRect.left + HALF_INDICATOR_WIDTH * 2;
            invalidate();
        });
        indicatorAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        indicatorAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        indicatorAnimator.start();
    }

    /**
     * Sets text and position before updateSelectState, which needs both. Because selected starts
     * true, tabs other than selectedPosition animate to the unselected look at creation.
     */
    private void setupTab(TabHolder holder, int position, int textRes) {
        holder.titleText.setText(getContext().getString(textRes));
        holder.position = position;
        holder.updateSelectState(true);
    }

    /**
     * The bar moves only when animating, so a check() call leaves it where it is.
     */
    private void updateTabStates(boolean animate) {
        hereTab.updateSelectState(animate);
        friendTab.updateSelectState(animate);
        worldTab.updateSelectState(animate);
        if (animate) {
            animateIndicatorPosition();
        }
    }

    /**
     * Posted to the view's queue, so the offset is computed and the move started after the current
     * call returns, on the UI thread.
     */
    public void animateIndicatorPosition() {
        post(() -> animateIndicatorTo(getTabOffset(selectedPosition)));
    }

    public void check(int position) {
        setSelectedTab(position, false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius is half the bar height. The plain rectangle over the lower half squares off
        // the bottom corners, leaving only the top ones rounded.
        float radius = Math.abs(indicatorRect.top - indicatorRect.bottom) / 2f;
        canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
        canvas.drawRect(indicatorRect.left, indicatorRect.top + radius, indicatorRect.right, indicatorRect.bottom, indicatorPaint);
    }

    /**
     * Follows pager progress directly: the outgoing tab gets 1 - offset, the incoming one gets
     * offset, and the bar's left edge is interpolated linearly. For example, offset 0.25 between
     * 40 and 190 gives 77.5. Position 2 or higher changes nothing.
     */
    public void onPageScrolled(int position, float positionOffset) {
        if (position == 0) {
            friendTab.applyFraction(1 - positionOffset);
            hereTab.applyFraction(positionOffset);

            float fromValue = getTabOffset(0);
            float toValue = getTabOffset(1);
            indicatorRect.left = fromValue + (toValue - fromValue) * positionOffset;

            indicatorRect.right = indicatorRect.left + HALF_INDICATOR_WIDTH * 2;
            invalidate();
        } else if (position == 1) {
            hereTab.applyFraction(1 - positionOffset);
            worldTab.applyFraction(positionOffset);

            float fromValue = getTabOffset(1);
            float toValue = getTabOffset(2);
            indicatorRect.left = fromValue + (toValue - fromValue) * positionOffset;

            indicatorRect.right = indicatorRect.left + HALF_INDICATOR_WIDTH * 2;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bar sits flush with the bottom edge and is 3dp tall; its horizontal bounds come only
        // from animation or scrolling.
        super.onSizeChanged(w, h, oldw, oldh);

        //update the rect of indicator view
        indicatorRect.top = h - indicatorHeight;
        indicatorRect.bottom = h;
        invalidate();
    }

    public void setIndicatorEventListener(TextTabIndicatorView.IndicatorListener listener) {
        this.indicatorListener = listener;
    }

    public void setRefreshListener(View.OnClickListener onclickListener) {
        this.refreshClickListener = onclickListener;
    }

    /**
     * tab顶上小红点的状态显示
     */
    public void updateBadgeStates(BadgeModel badgeModel) {
        // Null hides all three dots. Otherwise each tab follows its own flag: here uses
        // isUserAoiFeed, friend uses isFriendFeed and world uses isUserWorldFeed.
        this.badgeModel = badgeModel;
        if(this.badgeModel == null){
            hereTab.updateDotState(false);
            friendTab.updateDotState(false);
            worldTab.updateDotState(false);
        }else{
            hereTab.updateDotState(this.badgeModel.isUserAoiFeed());
            friendTab.updateDotState(this.badgeModel.isFriendFeed());
            worldTab.updateDotState(this.badgeModel.isUserWorldFeed());
        }
    }


    /**
     * Wraps one inflated tab, holding its views, applying the selection look and routing its taps.
     */
    private class TabHolder {

        private ValueAnimator animator;
        public View container;
        private final View rootView;
        private final View drawableView;
        private final TextView titleText;
        private final View indicatorDot;

        private int position;

        /**
         * Starts true, so the first updateSelectState on a non-selected tab sees a change and
         * fades it down.
         */
        private boolean selected = true;

        public TabHolder(View rootView) {
            this.rootView = rootView;
            this.container = rootView.findViewById(R.id.post_tab_container);
            titleText = rootView.findViewById(R.id.post_tab_text);
            titleText.getPaint().setFakeBoldText(false);
            indicatorDot = rootView.findViewById(R.id.post_tab_indicator);
            drawableView = rootView.findViewById(R.id.post_tab_drawable);
            // A tap on the selected tab is reported as a re-click. A tap on another tab either
            // triggers a refresh (the friend tab while tabMode is 2) or goes through
            // setSelectedTab, subject to the listener's veto.
            rootView.setOnClickListener(v -> {
                if (selectedPosition == position) {
                    if(indicatorListener != null){
                        indicatorListener.onIndicatorClicked(position);
                    }
                } else {
                    if (position == 0 && tabMode == 2) {
                        //点击了刷新位置的tab,外面需要刷新界面
                        refreshRequested = true;
                        if(refreshClickListener != null) {
                            refreshClickListener.onClick(v);
                        }
                    } else {
                        setSelectedTab(position, true);
                    }
                }
            });
        }

        /**
         * Always animates 0 to 1 and flips the value when deselecting, so the look runs 1 to 0. A
         * running animation is cancelled so it cannot overwrite the new one.
         */
        private void animateSelection(boolean select) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(animation -> {
                float fraction = (float) animation.getAnimatedValue();
                if (!select) {
                    fraction = 1 - fraction;
                }
                applyFraction(fraction);
            });
            animator.start();
        }

        /**
         * Fraction 0 is unselected (alpha 0.6, scale 1.0) and 1 is selected (alpha 1.0, scale
         * 1.1); 0.5 gives alpha 0.8 and scale 1.05. Scale applies to the whole tab, alpha only to
         * the container.
         */
        private void applyFraction(float fraction) {
            LogUtils.w(TAG, "updateViewState fraction:"
                    + fraction + ", position = " + position);
            container.setAlpha(0.6f + fraction * 0.4f);
            rootView.setScaleX(1 + fraction / 10f);
            rootView.setScaleY(1 + fraction / 10f);
        }

        public void updateDotState(boolean needShow){
            indicatorDot.setVisibility(needShow ? VISIBLE : GONE);
        }

        /**
         * When the state already matches, only the bold flag is reapplied. Otherwise bold is
         * switched, and the look either animates or, after any animation is cancelled, is set to 1
         * or 0 in one posted step.
         */
        public void updateSelectState(boolean animate) {
            boolean shouldSelect = position == selectedPosition;
            if (selected == shouldSelect) {
                titleText.getPaint().setFakeBoldText(selected);
                titleText.invalidate();
                return;
            }
            selected = shouldSelect;
            LogUtils.w(TAG, "updateSelectState position:" + position + ", selected ? " + shouldSelect + ", animate ? " + animate);
            if (shouldSelect) {
                titleText.getPaint().setFakeBoldText(true);
                titleText.invalidate();
                if (animate) {
                    animateSelection(true);
                } else {
                    if (animator != null) {
                        animator.cancel();
                    }
                    post(() -> {
                        applyFraction(1f);
                    });
                }
            } else {
                titleText.getPaint().setFakeBoldText(false);
                titleText.invalidate();
                if (animate) {
                    animateSelection(false);
                } else {
                    if (animator != null) {
                        animator.cancel();
                    }
                    post(() -> {
                        applyFraction(0);
                    });
                }
            }
        }

    }
}
