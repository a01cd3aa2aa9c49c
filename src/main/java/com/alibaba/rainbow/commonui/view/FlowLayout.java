/*
 * ViewGroup that lays children out left to right and wraps to a new line when the next child would
 * exceed the width. setInOneLine disables wrapping, setMaxLines limits how many lines onMeasure
 * counts, and a child tagged NEW_LINE_TAG ends its line. onMeasure measures the children and adds
 * up line heights to size the view. onLayout rebuilds the lines, lineHeights and lineOffsets
 * lists, then places each child using the layout's gravity for each line's horizontal alignment
 * and for the whole block vertically, plus the child's own vertical gravity within its line.
 * getLineCount and getLastShowingView read those lists, so they reflect the most recent layout
 * pass.
 */
package com.alibaba.rainbow.commonui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.rainbow.commonui.R;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {
    /**
     * By default content sits at the top, and at start or left depending on platform support.
     */
    private int gravity = Gravity.TOP |
            (FlowLayout.supportsRelativeGravity() ? Gravity.START : Gravity.LEFT);
    /**
     * Parallel lists indexed by line number, cleared and refilled at the start of every onLayout.
     */
    private final List<List<View>> lines = new ArrayList<List<View>>();
    private final List<Integer> lineHeights = new ArrayList<Integer>();
    private final List<Integer> lineOffsets = new ArrayList<Integer>();

    /**
     * -1 means no limit; onMeasure only applies the limit when it is positive.
     */
    protected int maxLines = -1;

    //在一行上显示，
    private boolean inOneLine;

    private static boolean supportsRelativeGravity() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other params types are rejected here and are converted through
        // generateLayoutParams(ViewGroup.LayoutParams).
        return super.checkLayoutParams(p) && p instanceof LayoutParams;
    }

    public int getGravity() {
        return gravity;
    }

    protected int getLineCount() {
        return lines.size();
    }

    protected View getLastShowingView() {
        if (lines.isEmpty()) {
            return null;
        }
        // With maxLines 2 and 4 laid-out lines the index is 1; with maxLines left at -1 the index
        // is -2 and null is returned.
        int index = Math.min(maxLines - 1, lines.size() - 1);
        if (index < 0) {
            return null;
        }

        List<View> lineViews = lines.get(index);
        if (lineViews != null && !lineViews.isEmpty()) {
            return lineViews.get(lineViews.size() - 1);
        }

        return null;
    }

    public static class LayoutParams extends MarginLayoutParams {
        /**
         * -1 means no per-child gravity; onLayout only acts on values that Gravity.isVertical
         * accepts.
         */
        public int gravity = -1;

        public LayoutParams(Context c, AttributeSet attrs)
        {
            super(c, attrs);

            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);

            try
            {
                gravity = a.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
            }
            finally
            {
                a.recycle();
            }
        }

        public LayoutParams(int width, int height)
        {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams params)
        {
            super(params);
        }
    }

    public FlowLayout(Context context)
    {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, defStyle, 0);

        try
        {
            // Values of 0 or below, including the -1 used when the attribute is absent, leave the
            // default gravity in place.
            int gravity = a.getInt(R.styleable.FlowLayout_android_gravity, -1);

            if (gravity > 0)
            {
                setGravity(gravity);
            }
        }
        finally
        {
            a.recycle();
        }
        if (attrs != null)
        {
            //layout_height
            layoutHeight = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","layout_height",-1);
            //layout_width

            layoutWidth = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","layout_width",-1);
        }

    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attr)
    {
        return new LayoutParams(getContext(), attr);
    }
    /**
     * A child tagged with this exact object ends its line, so the next visible child starts a new
     * line while the tagged child stays on the current one.
     */
    public static final Object NEW_LINE_TAG = new Object();
    private int layoutWidth;
    private int layoutHeight;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        lines.clear();
        lineHeights.clear();
        lineOffsets.clear();

        // Line width excludes horizontal padding, but the height used for vertical gravity is the
        // full view height.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight();

        // 从顶部padding开始累计各行高度
        int linesHeight = getPaddingTop();

        int lineHeight = 0;
        int lineLength = 0;

        List<View> lineViews = new ArrayList<View>();

        float spaceFactor = 0;
        // START and END reduce to the LEFT and RIGHT bits under this mask, so END aligns lines to
        // the right as well; left and start keep a factor of 0.
        int horGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch (horGravity)
        {
            case Gravity.CENTER_HORIZONTAL:
                spaceFactor = 0.5f;
                break;
            case Gravity.RIGHT:
                spaceFactor = 1.0f;
                break;
        }

        boolean newLine =false;
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);

            if (view.getVisibility() == GONE)
            {
                continue;
            }

            // 取得当前布局子View参数
            MarginLayoutParams params = (FlowLayout.LayoutParams) view.getLayoutParams();

            int childWidth = view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            int childHeight = view.getMeasuredHeight() + params.bottomMargin + params.topMargin;

            if (!inOneLine && (lineLength + childWidth > width || newLine))
            {
                // 当前行放不下或上一个子View要求换行，结束当前行
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineOffsets.add((int) ((width - lineLength) * spaceFactor) + getPaddingLeft());

                linesHeight += lineHeight;

                lineViews = new ArrayList<View>();
                lineHeight = 0;
                lineLength = 0;
            }
            Object tag = view.getTag();
            // newLine is checked when the next child arrives, so the break falls after the tagged
            // view.
            newLine = tag != null && tag.equals(NEW_LINE_TAG);

            lineLength += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            lineViews.add(view);
        }

        // The final line is always appended, so after layout lines holds at least one entry, even
        // if it is empty.
        lineHeights.add(lineHeight);
        lines.add(lineViews);
        lineOffsets.add((int) ((width - lineLength) * spaceFactor) + getPaddingLeft());

        linesHeight += lineHeight;
        // linesHeight already includes the top padding; for height 200 and linesHeight 120 with
        // centre gravity, every child shifts down by 40.
        int offsetY = 0;
        int verGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        switch (verGravity)
        {
            case Gravity.CENTER_VERTICAL:
                offsetY = (height - linesHeight) / 2;
                break;
            case Gravity.BOTTOM:
                offsetY = height - linesHeight;
                break;
        }

        // 至此得到每一行的高度List<Integer> lineHeights, 每一行元素组成的列表：List<List<View>> lines，
        // 每一行的leftOffset
        // 摆放元素
        int linesCount = lines.size();
        int linetop = getPaddingTop();
        for (int i = 0; i < linesCount; i++)
        {
            int lineheight = lineHeights.get(i);
            lineViews = lines.get(i);

            int leftOffset = lineOffsets.get(i);
            int lineviewlen = lineViews.size();
            for (int j = 0; j < lineviewlen; j++)
            {
                View child = lineViews.get(j);
                if (child.getVisibility() == GONE)
                {
                    continue;
                }
                FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) child.getLayoutParams();

                // A child with a MATCH_PARENT height is measured again so that it exactly fills
                // its line's height minus its vertical margins.
                if (params.height == FlowLayout.LayoutParams.MATCH_PARENT) {
                    child.measure(
                            MeasureSpec.makeMeasureSpec(params.width == FlowLayout.LayoutParams.MATCH_PARENT ? width - params.leftMargin - params.rightMargin : (params.width < 0 ? width : params.width), params.width == FlowLayout.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY :
                                    (params.width < 0 ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY)),
                            MeasureSpec.makeMeasureSpec(lineheight - params.topMargin - params.bottomMargin, MeasureSpec.EXACTLY));
                }

                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();
                int lc = params.leftMargin;
                int tc = params.topMargin;

                int tsub = 0;
                // Only the exact values CENTER_VERTICAL, CENTER and BOTTOM shift the child;
                // combined values such as BOTTOM|LEFT keep it at the top of the line.
                if (Gravity.isVertical(params.gravity))
                {
                    switch (params.gravity)
                    {
                        case Gravity.CENTER_VERTICAL:
                        case Gravity.CENTER:
                            tsub = (lineheight - childh - params.topMargin - params.bottomMargin) / 2;
                            break;

                        case Gravity.BOTTOM:
                            tsub = lineheight - childh - params.topMargin - params.bottomMargin;
                            break;
                    }
                }

                child.layout(leftOffset + lc, linetop + tc + tsub + offsetY, leftOffset + childw + lc,
                        linetop + childh + tc + tsub + offsetY);

                // The next child starts after this child's measured width plus both horizontal
                // margins.
                leftOffset += childw + params.leftMargin + params.rightMargin;
            }

            linetop += lineheight;
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super.onMeasure only sets a provisional size, which setMeasuredDimension replaces at the
        // end.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //减去padding
        int maxWidth =MeasureSpec.getSize(widthMeasureSpec)- getPaddingLeft() - getPaddingRight();
        int maxHeight= MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width=0;
        int height=getPaddingTop() + getPaddingBottom();

        int lineWidth = 0;
        int lineHeight = 0;

        int count = getChildCount();
        int actlines = 0;

        for (int i = 0; i < count; i++)
        {
            // The last child's line is added to the totals only when the loop reaches the last
            // index, and this includes the case where that child is GONE.
            boolean hasnext = (i < count - 1);
            View child = getChildAt(i);
            boolean bottomline = !hasnext;

            if (child.getVisibility() == GONE)
            {
                if (bottomline)
                {
                    width = Math.max(width, lineWidth);
                    height += lineHeight;
                }
                continue;
            }
            //直接测量
            measureChildWithMargins(child, widthMeasureSpec,lineWidth, heightMeasureSpec, height);

            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams) child.getLayoutParams();
            int childMeasureWidth = params.width;
            int childWithMode = MeasureSpec.AT_MOST;
            // MATCH_PARENT gives exactly the available width minus margins, other negative sizes
            // get at most the available width, and fixed sizes are exact.
            if (childMeasureWidth == FlowLayout.LayoutParams.MATCH_PARENT) {
                childMeasureWidth = maxWidth - (params.leftMargin + params.rightMargin);
                childWithMode = MeasureSpec.EXACTLY;
            }
            else if (childMeasureWidth < 0) {
                childMeasureWidth = maxWidth;
                childWithMode = MeasureSpec.AT_MOST;
            }
            else {
                childWithMode = MeasureSpec.EXACTLY;
            }
            int childMeasureHeight = params.height;
            int childHeightMode;
            // Negative heights are measured up to the parent's height, or unbounded when the
            // parent is unspecified.
            if (childMeasureHeight >= 0) {
                childHeightMode = MeasureSpec.EXACTLY;
            }
            else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightMode = MeasureSpec.UNSPECIFIED;
                childMeasureHeight = 0;
            }
            else {
                childMeasureHeight = maxHeight;
                childHeightMode = MeasureSpec.AT_MOST;
            }
            child.measure(
                    MeasureSpec.makeMeasureSpec(childMeasureWidth, childWithMode),
                    MeasureSpec.makeMeasureSpec(childMeasureHeight, childHeightMode));
            int childw = child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
            if (!inOneLine &&(lineWidth + childw > maxWidth))
            {
                // 换行
                actlines++;
                width = Math.max(width, lineWidth);
                height += lineHeight;

                lineHeight = child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
                lineWidth = childw;

                // With maxLines 2, the second wrap adds the second line's height and stops, so
                // only two lines count; later children keep their earlier measurement.
                if (actlines >= maxLines && maxLines > 0)
                {
                    break;
                }
            }
            else
            {
                lineWidth += childw;
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + params.topMargin +
                        params.bottomMargin);
            }

            if (bottomline)
            {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }

        }

        // 加上左右padding
        width += (getPaddingLeft() + getPaddingRight());
        // 如果父布局制定宽度，使用父布局的宽度

        setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ?
                MeasureSpec.getSize(widthMeasureSpec) : width,
                heightMode == MeasureSpec.EXACTLY ? maxHeight : height);


    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setGravity(int gravity)
    {
        if (this.gravity != gravity)
        {
            // Missing horizontal bits default to start (or left), and missing vertical bits
            // default to top. requestLayout runs only when the value actually changes.
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0)
            {
                int horizontalGravityDefault =
                        supportsRelativeGravity() ? Gravity.START | Gravity.RELATIVE_LAYOUT_DIRECTION : Gravity.LEFT;
                gravity = gravity | horizontalGravityDefault;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0)
            {
                int verticalGravityDefault = Gravity.TOP;
                gravity = gravity | verticalGravityDefault;
            }

            this.gravity = gravity;
            requestLayout();
        }
    }

    public void setInOneLine(boolean inOneLine) {
        // Neither setter requests a layout; the new value applies on the next measure and layout
        // pass.
        this.inOneLine = inOneLine;
    }

    public void setMaxLines(int maxLines){
        this.maxLines = maxLines;
    }

}
