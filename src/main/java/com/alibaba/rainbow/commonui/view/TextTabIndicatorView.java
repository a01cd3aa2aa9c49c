/*
 * Horizontal strip of text tabs with a bar painted under the selected one. Setting tabs rebuilds
 * one TextView per TabItem, each tagged with its position, and snaps the bar to the bounds
 * computed for currentIndex. onSizeChanged pins the bar's top and bottom to the view's bottom
 * edge, and onDraw paints it. A click on another tab runs selectTab, which updates currentIndex
 * first. It then animates the old tab's text shrinking, the new tab's text growing and the bar's
 * edges sliding to the new bounds, and reports the change to the listener. A click on the current
 * tab only reports the click.
 */
package com.alibaba.rainbow.commonui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字Tab指示器，选中项下方绘制指示条，点击切换选中项
 */
public class TextTabIndicatorView extends LinearLayout implements View.OnClickListener
{
    private static final String TAG = "TextTabIndicatorView";

    /**
     * 底边指示的监听
     */
    public interface IndicatorListener
    {
        /**
         * 切换当前已经点击选中状态
         * @param position 选中位置
         */
        boolean onIndicatorChange(int position);

        /**
         * 执行点击事件
         */
        void onIndicatorClicked(int position);
    }

    /**
     * One tab's data: text shown when unselected, optional text shown when selected, and a width
     * that rebuildTabs fills in only when itemPadding is nonzero.
     */
    public static class TabItem
    {
        private String tabText;
        private String selectedText;
        private int tabWidth;
        private boolean hasNewTips;

        public TabItem(@NonNull String tabText)
        {
            this(tabText, null);
        }

        public TabItem(@NonNull String tabText, String selectedText)
        {
            this.tabText = tabText;
            this.selectedText = selectedText;
        }

        public String getSelectedText()
        {
            // An empty or null selectedText falls back to tabText, so a tab built from one string
            // shows the same text in both states.
            return TextUtils.isEmpty(selectedText) ? this.tabText : this.selectedText;
        }

        public String getTabText()
        {
            return this.tabText;
        }

        public void setHasNewTips(boolean hasNewTips)
        {
            this.hasNewTips = hasNewTips;
        }
    }

    /**
     * Children of this layout are built in the same order as this list, so a child index equals a
     * tab index.
     */
    private List<TabItem> tabs = new ArrayList<>();
    /**
     * Index of the selected tab, shared by rebuildTabs, selectTab and calculateIndicatorBounds;
     * rebuildTabs resets it to 0 when it falls outside the list.
     */
    private int currentIndex;
    /**
     * Width of the selected tab's text, used as the bar width when indicatorWidth is not positive.
     */
    private float selectedTextWidth;

    /**
     * Text sizes in dp: the selected tab uses the larger one and the others the smaller one, and
     * the swap animation runs between the two.
     */
    private float selectedTextSize = 18;
    private float tabTextSize = 14;
    private Paint indicatorPaint = new Paint();
    /**
     * Bar geometry: top and bottom come from onSizeChanged, while left and right come from
     * calculateIndicatorBounds or the edge animators.
     */
    private volatile RectF indicatorRect = new RectF();
    private float indicatorHeight = DisplayUtils.dp2px(3);
    /**
     * A positive value fixes the bar width in pixels; -1, or any value up to zero, means the bar
     * follows selectedTextWidth.
     */
    private int indicatorWidth = -1;
    /**
     * Bold paint at the selected text size, used to measure padded tab widths and the newly
     * selected text.
     */
    private TextPaint textPaint;
    /**
     * Zero lays tabs out with equal weights; a nonzero value gives each tab its selected-text
     * width plus this padding on both sides.
     */
    private int itemPadding;

    /**
     * 是否启用蠕动式指示动画
     */
    private boolean wormAnimationEnabled = false;

    private int indicatorOffset = DisplayUtils.dp2px(3);

    private IndicatorListener listener;

    /**
     * 构建一个当前TabIndicatorView
     */
    public TextTabIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        // ViewGroups skip onDraw by default, and without this the bar would never be painted.
        setWillNotDraw(false);
        initViews();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(0xFF28FA9B);
        indicatorPaint.setStyle(Paint.Style.FILL);

        tipPaint.setAntiAlias(true);
        tipPaint.setColor(0xFFFF0000);
        setClickable(true);
    }

    private void initViews()
    {
        setOrientation(HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(DisplayUtils.dp2px(selectedTextSize));
        textPaint.setFakeBoldText(true);
    }

    /**
     * 切换底部指示板
     */
    private void moveIndicator(final float from, final float to)
    {
        // Both zero is what calculateIndicatorBounds leaves when there are no tabs or no width
        // yet, so there is no target to animate to.
        if(from == 0 && to == 0)
        {
            return;
        }
        if(wormAnimationEnabled)
        {
            //如果新的btn left大于当前的left说明是向右移动
            if(from > indicatorRect.left)
            {
                // Moving right: the right edge leads and the left edge follows once it ends, so
                // the bar stretches and then shrinks; e.g. going from 100..160 to 400..460 it
                // first spans 100..460.
                animateRightEdge(to, ()->animateLeftEdge(from, null));
            }
            else
            {
                //否则是向左移动
                animateLeftEdge(from, ()->animateRightEdge(to, null));
            }
        }
        else
        {
            //非弹性动画则左右两边同时移动到目标位置
            animateLeftEdge(from, null);
            animateRightEdge(to, null);
        }
    }

    /**
     * Kept so that cancelAnimators can stop a running swap before a new one starts.
     */
    private ValueAnimator leftAnimator;
    private ValueAnimator rightAnimator;
    private ValueAnimator textSizeAnimator;

    /**
     * 执行boarder左边的动画
     */
    private void animateLeftEdge(float to, final Runnable onEnd)
    {
        // Starts from the current left edge rather than the old tab's bounds, so a swap begun
        // mid-animation continues from where the bar is.
        leftAnimator = ValueAnimator.ofFloat(indicatorRect.left, to);
        leftAnimator.addUpdateListener(animation->{
            indicatorRect.left = (Float) animation.getAnimatedValue();
            // Redraws on every frame because onDraw reads indicatorRect directly.
            invalidate();
        });
        leftAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if(onEnd != null)
                {
                    // Worm mode uses this to start the second edge after the first one finishes.
                    onEnd.run();
                }
            }
        });
        leftAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        leftAnimator.start();
    }

    private void animateRightEdge(float to, final Runnable onEnd)
    {
        rightAnimator = ValueAnimator.ofFloat(indicatorRect.right, to);
        rightAnimator.addUpdateListener(animation->{
            indicatorRect.right = (Float) animation.getAnimatedValue();
            invalidate();
        });
        rightAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                if(onEnd != null)
                {
                    onEnd.run();
                }
            }
        });
        rightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        rightAnimator.start();
    }

    private void animateTextSwap(TextView from, TextView to, Runnable onEnd)
    {
        // cancel() still delivers onAnimationEnd, so a swap cut short still runs its onEnd and
        // restores the old tab's text and size.
        cancelAnimators();
        // selectTab has already set currentIndex and selectedTextWidth, so these bounds describe
        // the new tab.
        float[] bounds = new float[2];
        calculateIndicatorBounds(bounds);
        textSizeAnimator = ValueAnimator.ofFloat(tabTextSize, selectedTextSize);
        textSizeAnimator.addUpdateListener(animation->{
            float factor = (float) animation.getAnimatedValue();
            // Mirror of factor: with sizes 14 and 18, factor 14 gives the old tab 18 and factor 18
            // gives it 14, so one tab shrinks while the other grows.
            from.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize - factor + tabTextSize);
            to.setTextSize(TypedValue.COMPLEX_UNIT_DIP, factor);
        });
        textSizeAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Pins the old tab exactly to the small size, also when cut short, before onEnd
                // restores its unselected text.
                from.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tabTextSize);
                if(onEnd != null)
                {
                    onEnd.run();
                }
            }
        });
        textSizeAnimator.start();

        // The bar moves at the same time as the text animates, on its own animators.
        moveIndicator(bounds[0], bounds[1]);
    }

    private void calculateIndicatorBounds(float[] bounds)
    {
        int size = tabs.size();
        int width = getWidth();
        // With no tabs or a zero width, bounds are left untouched, at the zeros of a fresh array.
        if(size == 0 || width == 0)
        {
            return;
        }
        // Equal share per tab in whole pixels, used only by the weighted layout.
        int avgWidth = width / size;
        float btnWidth = indicatorWidth > 0 ? indicatorWidth : this.selectedTextWidth;
        if(itemPadding != 0)
        {
            int start = 0;
            // Padded tabs differ in width, so the tab's start is the sum of the widths of the tabs
            // before it.
            for (int i = 0; i < currentIndex; i++)
            {
                start += tabs.get(i).tabWidth;
            }
            TabItem item = tabs.get(currentIndex);
            // Centers the bar in the tab; e.g. start 120, tabWidth 80 and a 50 px bar give left
            // 135 and right 185.
            bounds[0] = start + (item.tabWidth - btnWidth) / 2;
            bounds[1] = bounds[0] + btnWidth;
        }
        else
        {
            // E.g. width 1080 and 3 tabs give avgWidth 360; with index 1 and a 60 px bar, left is
            // 360 + 150 = 510 and right is 570.
            bounds[0] = currentIndex * avgWidth + (avgWidth - btnWidth) / 2;
            bounds[1] = bounds[0] + btnWidth;
        }
    }

    private void cancelAnimators()
    {
        if(textSizeAnimator != null)
        {
            textSizeAnimator.cancel();
        }
        if(leftAnimator != null)
        {
            leftAnimator.cancel();
        }
        if(rightAnimator != null)
        {
            rightAnimator.cancel();
        }
    }

    private void refreshIndicator()
    {
        float[] bounds = new float[2];

        calculateIndicatorBounds(bounds);

        // Snaps both edges without animation; this runs after a rebuild or a size change.
        indicatorRect.left = bounds[0];
        indicatorRect.right = bounds[1];
        postInvalidate();
        LogUtils.d(TAG, "refreshIndicator rect : " + indicatorRect);
    }

    private void rebuildTabs()
    {
        // Every rebuild replaces all tab views with new ones built from the tabs list.
        removeAllViews();
        int size = tabs.size();
        // Keeps currentIndex valid after the list shrinks; an empty list also resets it to 0.
        if(currentIndex >= size)
        {
            currentIndex = 0;
        }
        for (int i = 0; i < size; i++)
        {
            TabItem item = tabs.get(i);
            boolean selected = i == currentIndex;

            TextView tabView = new TextView(getContext());
            LinearLayout.LayoutParams params;
            if(itemPadding == 0)
            {
                // Width 0 with weight 1 splits the row equally among the tabs.
                params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;
            }
            else
            {
                // Measured bold at the selected size through textPaint, so the tab fits its text
                // when selected; e.g. 40 px of text with padding 10 gives 60.
                item.tabWidth = StringUtils.measureTextSafely(textPaint,item.getSelectedText()) + itemPadding * 2;
                params = new LayoutParams(item.tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            params.gravity = Gravity.CENTER;
            tabView.setLayoutParams(params);
            tabView.setGravity(Gravity.CENTER);
            if(selected)
            {
                tabView.setText(item.getSelectedText());
                tabView.getPaint().setFakeBoldText(true);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize);
                // Measured after the size is set, so the bar matches the selected text as drawn.
                selectedTextWidth = StringUtils.measureTextSafely(tabView.getPaint(), item.getSelectedText());
            }
            else
            {
                tabView.setText(item.getTabText());
                tabView.getPaint().setFakeBoldText(false);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, tabTextSize);
            }
            // onClick uses this position tag to map a view back to its tab.
            tabView.setTag(i);
            tabView.setOnClickListener(this);
            tabView.setSingleLine(true);
            addView(tabView);
        }
        refreshIndicator();
    }

    private void selectTab(int index, boolean needCallListener)
    {
        // The same index is a no-op, so setCurrentItem with the current index neither animates nor
        // notifies.
        if(currentIndex == index)
        {
            return;
        }
        final TextView from = (TextView) getChildAt(currentIndex);
        final TextView to = (TextView) getChildAt(index);
        // getChildAt returns null for an index outside the children, which also covers a call made
        // before any tabs are set.
        if(from == null || to == null)
        {
            return;
        }
        // Read before currentIndex changes; the old tab keeps its selected text while it shrinks
        // and gets this text back when the swap ends.
        final String fromText = tabs.get(currentIndex).getTabText();
        final String toText = tabs.get(index).getSelectedText();
        to.setText(toText);

        // Must change before animateTextSwap so that calculateIndicatorBounds targets the new tab.
        currentIndex = index;

        from.getPaint().setFakeBoldText(false);
        to.getPaint().setFakeBoldText(true);
        selectedTextWidth = StringUtils.measureTextSafely(textPaint, toText);

        animateTextSwap(from, to, ()->{from.setText(fromText);});
        // Only user clicks notify the listener; setCurrentItem passes false.
        if(needCallListener && listener != null)
        {
            listener.onIndicatorChange(index);
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v.getTag() != null)
        {
            // Tags are the Integer positions set in rebuildTabs.
            int position = (Integer) v.getTag();
            if(currentIndex == position)
            {
                if(listener != null)
                {
                    listener.onIndicatorClicked(position);
                }
            }
            else
            {
                selectTab(position, true);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Half the bar height, so the rounded ends are fully round. The plain rectangle drawn next
        // covers the lower half, which leaves only the top corners rounded.
        float radius = Math.abs(indicatorRect.top - indicatorRect.bottom) / 2;
        //先绘制圆角部分
        canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
        //再绘制直角部分
        canvas.drawRect(indicatorRect.left, indicatorRect.top + radius, indicatorRect.right, indicatorRect.bottom, indicatorPaint);
    }

    private Paint tipPaint = new Paint();

    public void setItemPadding(int itemPadding)
    {
        // Stored only; it takes effect at the next rebuild through setTabs, setTextTabs,
        // setIndicatorWidth or setTextsSize.
        this.itemPadding = itemPadding;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bar sits flush with the bottom edge and is indicatorHeight tall.
        indicatorRect.top = h - indicatorHeight;
        indicatorRect.bottom = h;
        // Needed here because the bounds depend on getWidth, which is zero before the first
        // layout.
        refreshIndicator();
    }

    public void setIndicatorEventListener(IndicatorListener listener)
    {
        this.listener = listener;
    }

    public void setTextTabs(List<String> tabs)
    {
        // Replaces all tabs; passing null clears them.
        this.tabs.clear();
        if(tabs != null)
        {
            for (String title : tabs)
            {
                TabItem item = new TabItem(title);
                this.tabs.add(item);
            }
        }
        rebuildTabs();
    }

    public void setTabs(List<TabItem> tabs)
    {
        this.tabs.clear();
        if(tabs != null)
        {
            this.tabs.addAll(tabs);
        }
        rebuildTabs();
    }

    public void setCurrentItem(int item)
    {
        // Selects without notifying the listener, but still animates.
        selectTab(item, false);
    }

    public void setIndicatorWidth(int width)
    {
        this.indicatorWidth = width;
        rebuildTabs();
    }

    public void setTextsSize(float size, float maxSize)
    {
        this.tabTextSize = size;
        this.selectedTextSize = maxSize;
        // Keeps the measuring paint in step with the new selected size before tab widths are
        // measured again.
        textPaint.setTextSize(DisplayUtils.dp2px(selectedTextSize));
        rebuildTabs();
    }

    public void setEnableWormAnimation(boolean enableWormAnimation)
    {
        // Read at each move, so it applies from the next selection onward.
        this.wormAnimationEnabled = enableWormAnimation;
    }
}
