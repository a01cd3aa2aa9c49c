/*
 * Lays children out in two passes that share one wrap rule: a child starts a new line when adding
 * its margined width would pass the width inside horizontal padding. onMeasure measures each child
 * against that width, adds up line heights and, when setMaxLines set a positive count, stops at
 * the wrap that would start one line past it. onLayout splits the children into lines again into
 * three parallel lists (children, heights, start offsets), then shifts each line by the container
 * gravity and each child by its own vertical gravity. setGravity, also used for the XML attribute,
 * fills in any missing horizontal or vertical part and requests a new layout.
 */
package com.alibaba.android.luffy.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out children left to right and wraps them to the next line when the
 * current line is full. Lines are aligned according to the layout gravity,
 * children within a line according to their own vertical layout gravity.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Picks START on API 14 and up, LEFT below, for the default horizontal gravity.
     */
    private static boolean isIcs () {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static class LayoutParams extends MarginLayoutParams {

        /**
         * -1 means no child gravity; Gravity.isVertical is false for -1, so onLayout keeps such a
         * child at the top of its line.
         */
        public int gravity = -1;

        public LayoutParams(final int width, final int height) {
            super(width, height);
        }

        public LayoutParams(final Context context, final AttributeSet attrs) {
            super(context, attrs);

            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);
            try {
                gravity = a.getInt(0, -1);
            } finally {
                a.recycle();
            }
        }

        /**
         * Conversion constructor used for foreign params; the super call binds to
         * MarginLayoutParams(ViewGroup.LayoutParams), which copies only width and height, so
         * margins start at 0 and gravity at -1.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Parallel lists rebuilt at every onLayout; entry i of each describes line i, and the margin
     * entry is the x where that line starts, left padding included.
     */
    private final List<List<View>> mLines = new ArrayList<>();
    private final List<Integer> mLineHeights = new ArrayList<>();
    private final List<Integer> mLineMargins = new ArrayList<>();

    /**
     * Gravity of entire line.
     */
    private int mGravity = (isIcs() ? Gravity.START : Gravity.LEFT) | Gravity.TOP;

    private int mHeightParams;

    private int mWidthParams;

    public FlowLayout(final Context context) {
        this(context, null);
    }

    public FlowLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LogUtils.i("user", "FlowLayout init");

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyleAttr, 0);

        try {
            // Only values above 0 are applied, so an absent attribute (-1) or 0 keeps the default
            // START or LEFT combined with TOP.
            final int newGravity = a.getInt(0, -1);
            if (newGravity > 0) {
                setGravity(newGravity);
            }
        } finally {
            a.recycle();
        }

        // Raw integer values of android:layout_height and android:layout_width, falling back to
        // MATCH_PARENT when attrs is null or the attribute is absent.
        mHeightParams = attrs == null ? ViewGroup.LayoutParams.MATCH_PARENT : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "layout_height",
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWidthParams = attrs == null ? ViewGroup.LayoutParams.MATCH_PARENT : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android",
                "layout_width",
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * -1 means no limit; only positive values cap lines, and only onMeasure reads this, so
     * onLayout still places every visible child.
     */
    private int mMaxLines = -1;

    public void setMaxLines(int maxLines) {
        mMaxLines = maxLines;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Line width excludes horizontal padding; sizeHeight stays the raw spec size.
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        final int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        LogUtils.i("user", "sizeWidth "+sizeWidth+" , sizeHeight "+sizeHeight);

        final int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        LogUtils.i("user", "sizeWidth "+MeasureSpec.getSize(widthMeasureSpec)+", "+sizeHeight);

        int width = 0;
        int height = getPaddingTop() + getPaddingBottom(); // Initialize with padding height
        int lineWidth = 0;
        int lineHeight = 0;

        // Measure each child.
        final int childCount = getChildCount();

        int lines = 0;

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final boolean lastChild = (i == childCount - 1);

            // Skip GONE view.
            if (child.getVisibility() == GONE) {
                // A GONE last child must still close the pending line, because the end-of-loop
                // check below is never reached for it.
                if (lastChild) {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }
            // The explicit child.measure below replaces this result, using this class's own width
            // and height rules.
            measureChildWithMargins(child, widthMeasureSpec, lineWidth, heightMeasureSpec, height);

            // Measure the child.
            int childWidthMeasureSpec;
            int childHeightMeasureSpec;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // MATCH_PARENT width means exactly the line width minus horizontal margins, a fixed
            // width is exact, and wrap content allows up to the full line width with margins not
            // subtracted.
            if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
            } else if(lp.width >= 0){
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            } else {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST);
            }

            // A fixed height is exact, an UNSPECIFIED parent passes UNSPECIFIED on, and otherwise
            // the child may use up to the whole spec height, not just the space left.
            if (lp.height >= 0) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else if (modeHeight == MeasureSpec.UNSPECIFIED) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(sizeHeight, MeasureSpec.AT_MOST);
            }

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

            final int childwidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            LogUtils.i("user", "lines "+lines+", child position "+i);
            LogUtils.i("user", "lineWidth "+lineWidth+", child childWidth "+childwidth);
            LogUtils.i("user", "height "+height+", lineHeight "+lineHeight);
            // With sizeWidth 300, lineWidth 250 and childwidth 60, 310 > 300 moves the child to a
            // new line. A child wider than the whole line arriving at lineWidth 0 also takes this
            // branch, counting a wrap and adding an empty line of height 0.
            if (lineWidth + childwidth > sizeWidth) {
                // the child must be moved to the next line
                lines++;
                width = Math.max(width, lineWidth);
                LogUtils.i("user", "width "+width);
                height += lineHeight;
                lineHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                // With mMaxLines 2, the first wrap sets lines to 1 and goes on; the second sets it
                // to 2, adds the finished line's height and breaks before the wrapping child's
                // width or height is counted, so the result covers exactly two lines.
                if (lines>=mMaxLines && mMaxLines>0) {
                    break;
                }
                lineWidth = childwidth; // The next line.
            } else {
                // The child can be added to the current line.
                lineWidth += childwidth;
                // A line is as tall as its tallest child including both vertical margins.
                int tempHeight = child.getMeasuredHeight() + lp.topMargin;
                lineHeight = Math.max(lineHeight, tempHeight + lp.bottomMargin);
            }

            if (lastChild) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // Add padding size
        width += (getPaddingLeft() + getPaddingRight());
        LogUtils.i("user", "final width "+width+", height "+height);
        LogUtils.i("user", "modeWidth == MeasureSpec.EXACTLY "+(modeWidth == MeasureSpec.EXACTLY));
        LogUtils.i("user", "modeHeight == MeasureSpec.EXACTLY "+(modeHeight == MeasureSpec.EXACTLY));
        LogUtils.i("user", "******************************");
        // EXACTLY takes the spec size, padding included; AT_MOST and UNSPECIFIED both take the
        // content size, which is not clamped to the spec.
        width = (modeWidth == MeasureSpec.EXACTLY) ? MeasureSpec.getSize(widthMeasureSpec) : width;
        height = (modeHeight == MeasureSpec.EXACTLY) ? sizeHeight : height;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        mLines.clear();
        mLineHeights.clear();
        mLineMargins.clear();

        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Full view height including padding, used only for the vertical gravity offset below.
        final int height = getHeight() - 0;
        int currentWidth = 0;
        int currentHeight = 0;
        int verticalPadding = 0;
        verticalPadding += getPaddingTop();

        List<View> lineViews = new ArrayList<>();
        float spaceRatio = 0;
        // HORIZONTAL_GRAVITY_MASK drops the relative-direction bit, so START lands on LEFT and END
        // on RIGHT whatever the layout direction. spaceRatio is the share of a line's leftover
        // width placed before its first child.
        switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                spaceRatio = 0;
                break;
            case Gravity.CENTER_HORIZONTAL:
                spaceRatio = 0.5f;
                break;
            case Gravity.RIGHT:
                spaceRatio = 1f;
                break;
            default:
                spaceRatio = 0;
                break;
        }

        // Split children into lines.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == GONE) {
                continue;
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int heightWithBottomMargin = child.getMeasuredHeight() + lp.bottomMargin;
            final int childHeight = heightWithBottomMargin + lp.topMargin;

            LogUtils.i("layout", "childWidth "+childWidth+", lineWidth "+currentWidth+", width "+width);

            // If we cannot fit to the current line
            if (currentWidth + childWidth > width) {
                mLineHeights.add(currentHeight);
                mLines.add(lineViews);
                // With width 300, a line using 200 and centre gravity (0.5), the line starts at 50
                // plus the left padding.
                mLineMargins.add((int)((width - currentWidth) * spaceRatio) + getPaddingLeft());
                verticalPadding += currentHeight;

                currentWidth = 0;
                currentHeight = 0;
                lineViews = new ArrayList<>();
            }

            currentWidth += childWidth;
            currentHeight = Math.max(currentHeight, childHeight);

            lineViews.add(child);
        }

        // for adding the last line
        mLineHeights.add(currentHeight);
        mLines.add(lineViews);
        mLineMargins.add((int)(spaceRatio * (width - currentWidth)) + getPaddingLeft());

        // verticalPadding now holds the top padding plus the sum of all line heights.
        verticalPadding += currentHeight;

        int top = 0;
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                top = 0;
                break;
            case Gravity.CENTER_VERTICAL:
                // With height 200, top padding 10 and lines of 60 and 40, verticalPadding is 110,
                // so centre gives 45 and bottom gives 90; since y also starts at the top padding,
                // the first centred line begins at 55.
                top = (height - verticalPadding) / 2;
                break;
            case Gravity.BOTTOM:
                top = height - verticalPadding;
                break;
            default:
                top = 0;
                break;
        }


        final int lineCount = mLines.size();
        int y = getPaddingTop();

        for (int i = 0; i < lineCount; i++) {
            int lineHeight = mLineHeights.get(i);
            int x = 0;
            lineViews = mLines.get(i);
            x = mLineMargins.get(i);


            final int lineChildSize = lineViews.size();
            for (int j = 0; j < lineChildSize; j++) {
                View child = lineViews.get(j);

                if (child.getVisibility() == GONE) {
                    continue;
                }

                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // Children matching the parent height are re-measured to fill the line.
                if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    int childWidthMeasureSpec;
                    int sizeWidth = width;
                    if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth - (lp.leftMargin + lp.rightMargin), MeasureSpec.EXACTLY);
                    } else if (lp.width >= 0) {
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                    } else {
                        childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(sizeWidth, MeasureSpec.AT_MOST);
                    }

                    int heightMeasureSpec = MeasureSpec.makeMeasureSpec(lineHeight - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
                    child.measure(childWidthMeasureSpec, heightMeasureSpec);
                }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();


                int vAlign = 0;

                // Gravity.isVertical rejects -1 and values without vertical bits, and the switch
                // compares the whole value, so a combined value such as CENTER_VERTICAL|LEFT falls
                // to default and stays at 0. With line height 60 and a 40-high child without
                // margins, centre gives 10 and bottom gives 20.
                if (Gravity.isVertical(lp.gravity)) {
                    switch (lp.gravity) {
                        case Gravity.TOP:
                            vAlign = 0;
                            break;
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            vAlign = (lineHeight - childHeight - lp.topMargin - lp.bottomMargin) / 2;
                            break;
                        case Gravity.BOTTOM:
                            vAlign = lineHeight - childHeight - lp.topMargin - lp.bottomMargin;
                            break;
                        default:
                            break;
                    }
                }
                LogUtils.i("layout", "childWidth "+childWidth+", lp.leftMargin "+lp.leftMargin);
                LogUtils.i("layout", "left "+(x + lp.leftMargin)+", right "+(x + childWidth + lp.leftMargin));
                // The child's top adds the line y, its top margin, its own vertical offset and the
                // container's vertical gravity offset.
                child.layout(x + lp.leftMargin,
                        y + lp.topMargin + vAlign + top,
                        x + childWidth + lp.leftMargin,
                        y + childHeight + lp.topMargin + vAlign + top);

                // Advances past the child's full width including both margins, matching the width
                // used when the lines were split.
                x += childWidth + lp.rightMargin + lp.leftMargin;

            }

            y += lineHeight;
        }
    }

    /**
     * ViewGroup calls this when checkLayoutParams rejects a child's params, converting them to
     * this type.
     */
    @Override
    protected FlowLayout.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams layoutParams) {
        return new FlowLayout.LayoutParams(layoutParams);
    }

    @Override
    public FlowLayout.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new FlowLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected FlowLayout.LayoutParams generateDefaultLayoutParams() {
        // Both MATCH_PARENT, so a child added without params gets the full line width and, during
        // layout, the full line height.
        return new FlowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        // Only FlowLayout.LayoutParams are accepted, since onMeasure and onLayout cast every
        // child's params to this type.
        return super.checkLayoutParams(p) && p instanceof LayoutParams;
    }

    @TargetApi(14)
    public void setGravity(int gravity) {
        // The equality check runs on the raw value before defaults are filled in;
        // setGravity(Gravity.BOTTOM), for example, has no horizontal part and is stored as START
        // or LEFT combined with BOTTOM.
        if (mGravity != gravity) {
            // check horizontal gravity
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= (isIcs() ? Gravity.START : Gravity.LEFT);
            }

            // check vertical gravity
            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.TOP;
            }

            mGravity = gravity;

            requestLayout();
        }
    }

    public int getGravity() {
        return mGravity;
    }
}
