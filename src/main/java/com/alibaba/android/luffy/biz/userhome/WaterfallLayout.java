/*
 * Lays out children whose layout params width and height give their aspect ratios. A single child
 * is fitted inside a maximum width and height; two or more are split into columns, and the first
 * two columns are scaled so they end at the same height. onMeasure sizes the children and the
 * layout, storing per-child column indexes, the column width, per-column scales and the first
 * column's scaled width in fields. onLayout reads those fields to re-measure each child at its
 * column's scale and place it, so it depends on a prior measure pass over the same children. Each
 * visible child is assigned to whichever column is currently shortest.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

/**
 * 瀑布流布局
 *
 */
public class WaterfallLayout extends ViewGroup {

    private final String TAG = "WaterfallLayout";

    /**
     * 单个子控件的最大宽度
     */
    private float maxWidth;
    /**
     * 单个子控件的最大高度
     */
    private float maxHeight;

    /**
     * 列宽
     */
    protected float columnWidth;
    /**
     * 行间距
     */
    private float rowSpacing;
    /**
     * 列间距
     */
    private float columnSpacing;

    /**
     * 默认列数为2
     */
    private final int COLUMN_COUNT_DEFAULT = 2;

    /**
     * 布局范围
     */
    private RectF bounds;
    /**
     * 列数
     */
    private int columnCount;
    /**
     * 子控件的默认高度（列宽按 16:9 计算）
     */
    private float childHeightRatio;

    /**
     * Both are 1. A column starts at scale 1, and when no balancing happens, initialRatio times
     * columnWidth is the width of each column.
     */
    private final float initialScale = 1f;
    private final float initialRatio = 1f;

    /**
     * 第一列宽高缩放比
     */
    private float firstScale = initialScale;
    /**
     * 第二列宽高缩放比
     */
    private float secondScale = initialScale;

    /**
     * 仅有一个子控件的控件
     */
    private View singleChild;

    /**
     * 标记每一个子控件位于第几列。
     */
    private int[] columnIndexes;

    /**
     * 第一列子控件的宽度
     */
    private float firstOffset;
    /**
     * 第二列子控件的宽度
     */
    private float secondOffset;


    public WaterfallLayout(Context context) {
        this(context, null);
    }

    public WaterfallLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaterfallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 设置属性
        if (attrs != null) {
            // Attributes are read by index from the waterfall styleable: 0 is the column count, 1
            // the row spacing, 2 the maximum height, 3 the maximum width and 4 the column spacing.
            // Each falls back to the same default used when no attributes are given.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.waterfall, defStyleAttr, 0);
            columnCount = a.getInteger(0, COLUMN_COUNT_DEFAULT);
            rowSpacing = a.getDimension(1, SystemUtils.dp2px(getContext(), 1));
            columnSpacing = a.getDimension(4, SystemUtils.dp2px(getContext(), 1));
            // The default maximum width is getScreenWidthDip() / 1.8 converted with dp2px, and the
            // default maximum height is 1.255 times that. A value of 360 gives 200 and 251 before
            // conversion.
            maxWidth = a.getDimension(3, SystemUtils.dp2px(getContext(), getDefaultMaxWidth()));
            maxHeight = a.getDimension(2, SystemUtils.dp2px(getContext(), getDefaultMaxHeight()));
            a.recycle();
        } else {
            columnCount = COLUMN_COUNT_DEFAULT;
            rowSpacing = SystemUtils.dp2px(getContext(), 1);
            columnSpacing = SystemUtils.dp2px(getContext(), 1);
            maxWidth = SystemUtils.dp2px(getContext(), getDefaultMaxWidth());
            maxHeight = SystemUtils.dp2px(getContext(), getDefaultMaxHeight());
        }

        // ViewGroups skip their own onDraw by default; clearing this flag lets the layout draw
        // itself.
        setWillNotDraw(false);
    }

    private float getDefaultMaxHeight() {
        return getDefaultMaxWidth() * 1.255f;
    }

    private float getDefaultMaxWidth() {
        return DisplayUtils.getScreenWidthDip() / 1.8f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    private boolean shouldLayoutChild(boolean changed, int l, int t, int r, int b) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no children, there is nothing to place.
        if (getChildCount() == 0) {
            return;
        }
        // This split matches onMeasure, so each layout path reads only fields filled by the
        // matching measure step.
        if (getChildCount() == 1) {
            layoutSingleChild(changed, l, t, r, b);
        } else {
            layoutMultiColumn();
        }
    }

    /**
     * 多列布局
     */
    private void layoutMultiColumn() {

        final int childCount = getChildCount();
        // Running bottom edge of each column, starting at 0.
        int[] columnHeights = new int[columnCount];

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);

            // GONE children are skipped here just as in measureMultiColumn.
            if (child.getVisibility() == GONE) {
                continue;
            }

            // Column index recorded by measureMultiColumn for this child.
            final int childColumn = columnIndexes[i];

            float ratio = childColumn == 0 ? firstScale : secondScale;
            // Replaces the column-width size from measure with a scaled one. For example, with
            // scale 4/3 and column width 150, the child becomes int(150 * 4/3 + 1) = 201 wide.
            measureChildWithRatio(child, ratio);
            int height = child.getMeasuredHeight();
            int width = child.getMeasuredWidth();

            // 先向左右
            int left = childColumn == 0 ? 0 : (int)(firstOffset + columnSpacing);
            // Column 0 starts at the left edge; any other column starts after the first column's
            // scaled width plus one column gap.
            int right = left + width;

            // 再向上下
            boolean isLinePosition = i == 0 || i == 1;
            // Children 0 and 1 start flush with the top. Every later child sits one rowSpacing
            // below the last bottom recorded in its column.
            int top = (int)(columnHeights[childColumn] + (isLinePosition ? 0 : rowSpacing));
            int bottom = top + height;

            child.layout(left, top, right, bottom);
            // Records the new bottom so the next child in this column stacks below it.
            columnHeights[childColumn] = bottom;
        }
    }

    /**
     * 多列(>2)布局
     */
    private void layoutColumns(boolean changed, int l, int t, int r, int b) {

        final int childCount = getChildCount();

        int[] columnHeights = new int[columnCount];

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);

            int height = child.getMeasuredHeight();
            LogUtils.i(TAG, "onLayout height " + height);

            int minIndex = findShortestColumn(columnHeights);

            int left = (int) ((columnSpacing + columnWidth) * minIndex);
            int top = (int) (columnHeights[minIndex] + rowSpacing);
            int right = (int) (left + columnWidth);
            int bottom = top + height;
            child.layout(left, top, right, bottom);
            columnHeights[minIndex] = bottom;
        }
    }

    /**
     * 布局两个子控件。
     */
    private void layoutTwoChildren(boolean changed, int l, int t, int r, int b) {

        View firstChild = getChildAt(0);
        View secondChild = getChildAt(1);

        int firstWidth = firstChild.getMeasuredWidth();
        int firstHeight = firstChild.getMeasuredHeight();
        int left = 0;
        int top = 0;
        int right = left + firstWidth;
        int bottom = top + firstHeight;
        firstChild.layout(left, top, right, bottom);

        int secondWidth = secondChild.getMeasuredWidth();
        int secondHeight = secondChild.getMeasuredHeight();
        left = (int) (firstWidth + columnSpacing);
        top = 0;
        right = left + secondWidth;
        bottom = top + secondHeight;
        secondChild.layout(left, top, right, bottom);
    }

    /**
     * 仅布局一个子控件
     */
    private void layoutSingleChild(boolean changed, int l, int t, int r, int b) {

        View child = getChildAt(0);

        int height = child.getMeasuredHeight();
        int width = child.getMeasuredWidth();
        LogUtils.i(TAG, "onLayout height " + height);

        int left = 0;
        int top = 0;
        int right = left + width;
        int bottom = top + height;
        child.layout(left, top, right, bottom);
    }

    /**
     * @param columnHeights 各列当前高度
     * @return 返回最短列的索引
     */
    private int findShortestColumn(int[] columnHeights) {

        // Strict comparison keeps the lowest index on ties, so when all heights are equal, column
        // 0 wins. Heights [300, 150] return 1.
        int min = columnHeights[0];
        int minIndex = 0;

        for (int i = 0; i < columnCount; i++) {
            if (min > columnHeights[i]) {
                min = columnHeights[i];
                minIndex = i;
            }
        }
        return minIndex;
    }

    private boolean canMeasureChild(int widthMeasureSpec, int heightMeasureSpec) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a default measured size, which is kept when there are no children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() == 0) {
            return;
        }
        if (getChildCount() == 1) {
            measureSingleChild(widthMeasureSpec, heightMeasureSpec);
            // The bounds width is maxWidth rather than the measured width in the single-child
            // case.
            bounds = new RectF(0, 0, maxWidth, getMeasuredHeight());
        } else {
            measureMultiColumn(widthMeasureSpec, heightMeasureSpec);
            bounds = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
    }

    /**
     * 测量仅有一个子控件的情形
     */
    private void measureSingleChild(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the child's layout params width and height as its aspect ratio, so both are
        // expected to be positive pixel sizes. The child is scaled to maxWidth, its height is
        // capped at maxHeight, and the width is recomputed from the capped height. For example,
        // layout params 300x600 with maxWidth 200 and maxHeight 251 give a height of 400, capped
        // to 251, and a width of 300 * 251 / 600 = 125.5, measured as 125.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        View child = getChildAt(0);
        LayoutParams lp = child.getLayoutParams();
        float cMeasuredHeight = maxWidth * lp.height / lp.width;
        if (cMeasuredHeight > maxHeight) {
            cMeasuredHeight = maxHeight;
        }
        float cMeasuredWidth = lp.width * cMeasuredHeight / lp.height;
        // The layout shrinks to the child's width when that is narrower than the available width.
        // Its height is the child's height, whatever the height spec says.
        if (cMeasuredWidth < widthSize) {
            widthSize = (int) cMeasuredWidth;
        }
        child.measure(MeasureSpec.makeMeasureSpec((int) cMeasuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) cMeasuredHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSize, (int) cMeasuredHeight);
    }

    /**
     * 测量两个子控件的情形
     */
    private void measureTwoChildren(int widthMeasureSpec, int heightMeasureSpec) {

        View firstChild = getChildAt(0);
        View secondChild = getChildAt(1);

        // 计算每一列的宽度
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        float columnWidth = (widthSize - columnSpacing * (columnCount - 1)) / columnCount;

        // 设置子控件测量宽度
        LayoutParams firstLayoutParams = firstChild.getLayoutParams();
        float firstRatio = (float) firstLayoutParams.height / firstLayoutParams.width;
        float firstCHeightRatio = firstRatio * columnWidth;

        LayoutParams secondLayoutParams = secondChild.getLayoutParams();
        float secondRatio = (float) secondLayoutParams.height / secondLayoutParams.width;
        float secondCHeightRatio = secondRatio * columnWidth;

        float firstPixelRatio = 2f / (firstCHeightRatio / secondCHeightRatio + 1);
        float secondPixelRatio = 2f - firstPixelRatio;

        float firstWidth = columnWidth * firstPixelRatio;
        float secondWidth = columnWidth * secondPixelRatio;
        float firstHeight = firstCHeightRatio * firstPixelRatio;
        float secondHeight = secondCHeightRatio * secondPixelRatio;

        firstChild.measure(MeasureSpec.makeMeasureSpec((int) firstWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) firstHeight, MeasureSpec.EXACTLY));
        secondChild.measure(MeasureSpec.makeMeasureSpec((int) secondWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) secondHeight, MeasureSpec.EXACTLY));

        setMeasuredDimension(widthSize, (int) firstHeight);

        LogUtils.i(TAG, "firstWidth " + firstWidth + ", firstHeight " + firstHeight);
        LogUtils.i(TAG, "secondWidth " + secondWidth + ", secondHeight " + secondHeight);
    }

    /**
     * 多列布局
     */
    private void measureMultiColumn(int widthMeasureSpec, int heightMeasureSpec) {

        // Rebuilt on every measure pass and sized to the current child count, for onLayout to
        // read.
        columnIndexes = new int[getChildCount()];

        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        // The padded width minus the gaps, divided evenly: 301px with two columns and a 1px gap
        // gives (301 - 1) / 2 = 150.
        columnWidth = (widthSize - columnSpacing * (columnCount - 1)) / columnCount;
        childHeightRatio = columnWidth * 16f / 9;

        final int childCount = getChildCount();

        int[] columnHeights = new int[columnCount];
        int[] columnCounts = new int[columnCount];

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);

            // 隐藏的需要过滤
            if (child.getVisibility() == GONE) {
                continue;
            }

            // Each child is first measured at the plain column width, so its height reflects only
            // its aspect ratio. The column sums built here leave out row spacing, which the
            // balancing formula adds through the child counts.
            measureChildToColumnWidth(child);

            int minIndex = findShortestColumn(columnHeights);

            // GONE children keep the default index 0, which onLayout never reads because it skips
            // them too.
            columnIndexes[i] = minIndex;

            columnCounts[minIndex]++;
            columnHeights[minIndex] += child.getMeasuredHeight();
        }

        // There is no balancing when column 1 has no height or there are fewer than two columns.
        // Both scales stay 1 and both column widths equal columnWidth.
        if (getChildCount() == 1 || columnCount < 2 || columnHeights[1] == 0) {
            firstScale = 1;
            secondScale = 1;
            firstOffset = initialRatio * columnWidth;
            secondOffset = initialRatio * columnWidth;
        } else {

            // 第一列缩放系数为 x ， 那么 secondScale = 2 - x
            /* 设 s1 = columnCounts[0] * rowSpacing; s2 = columnCounts[1] * rowSpacing
            * 使两列高度相等：h0 * x + s1 = h1 * (2 - x) + s2
            * 即 x = (2 - (s1 - s2) / h1) / (h0 / h1 + 1)
            * */
            float x = (2 - (columnCounts[0] - columnCounts[1]) * rowSpacing / columnHeights[1]) / (1f * columnHeights[0] / columnHeights[1] + 1);
            // Worked case: column width 150, a square child in column 0 (h0 = 150) and a child
            // twice as tall as wide in column 1 (h1 = 300), with equal counts. Then x = 2 /
            // (150/300 + 1) = 4/3, so column 0 becomes 200 wide and 200 tall and column 1 becomes
            // 100 wide and 200 tall, ending level.
            firstScale = x;
            secondScale = 2 - x;
            // The scales sum to 2, so the two scaled widths together still equal two column
            // widths.
            firstOffset = firstScale * columnWidth;
            secondOffset = secondScale * columnWidth;
        }

        // The height is column 0's scaled height plus one rowSpacing per child in that column. For
        // the case above with a 1px spacing, 4/3 * 150 + 1 gives 201.
        setMeasuredDimension(widthSize, (int) (firstScale * columnHeights[0] + rowSpacing * columnCounts[0]));
    }

    /**
     * 重设子控件的测量尺寸
     */
    private void measureChildToColumnWidth(View child) {

        // The width is the column width truncated to int, and the height is that width times the
        // layout params' height-to-width ratio, also truncated. For example, a column width of
        // 150.5 with layout params 400x300 gives 150 x 112.
        LayoutParams lp = child.getLayoutParams();
        float ratio = (float) lp.height / lp.width;

        final String TAG = "WaterfallLayout";
        LogUtils.i(TAG, "resetChildParams : lp " + lp.width + ", " + lp.height);

        int cWidthSize = (int) columnWidth;
        int cHeightSize = (int) (cWidthSize * ratio);
        LogUtils.i(TAG, "cWidthSize " + cWidthSize + ", cHeightSize " + cHeightSize);

        final int cWidthMeasureSpec = MeasureSpec.makeMeasureSpec(cWidthSize, MeasureSpec.EXACTLY);
        final int cHeightMeasureSpec = MeasureSpec.makeMeasureSpec(cHeightSize, MeasureSpec.EXACTLY);

        child.measure(cWidthMeasureSpec, cHeightMeasureSpec);
    }

    /**
     * The width is columnWidth times the column scale, and the height follows the child's aspect
     * ratio from its layout params. One pixel is added to each before truncation to int, so the
     * measured size is never below the computed one.
     */
    private void measureChildWithRatio(View child, float ratio) {
        LayoutParams lp = child.getLayoutParams();
        float cWidthSize = columnWidth * ratio + 1;
        float cHeightSize = cWidthSize * lp.height / lp.width + 1;

        final int cWidthMeasureSpec = MeasureSpec.makeMeasureSpec((int) cWidthSize, MeasureSpec.EXACTLY);
        final int cHeightMeasureSpec = MeasureSpec.makeMeasureSpec((int) cHeightSize, MeasureSpec.EXACTLY);
        child.measure(cWidthMeasureSpec, cHeightMeasureSpec);
    }

    /**
     * 简单多列测量，以最高列的高度作为布局高度。
     */
    private void measureSimpleColumns(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        columnWidth = (widthSize - columnSpacing * (columnCount - 1)) / columnCount;
        childHeightRatio = columnWidth * 16f / 9;

        final int childCount = getChildCount();

        int[] columnHeights = new int[columnCount];

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);

            // 隐藏的需要过滤
            if (child.getVisibility() == GONE) {
                continue;
            }

            measureChildToColumnWidth(child);

            int minIndex = findShortestColumn(columnHeights);

            columnHeights[minIndex] += (child.getMeasuredHeight() + rowSpacing);
        }

        // 找到最大列高度
        int maxColumnHeight = 0;
        for (int i = 0; i < columnCount; i++) {
            maxColumnHeight = Math.max(maxColumnHeight, columnHeights[i]);
        }

        setMeasuredDimension(widthSize, maxColumnHeight);
    }
}
