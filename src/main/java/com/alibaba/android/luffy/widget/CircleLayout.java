/*
 * Lays out children on a circle: the first child is centered in the padded area, and the rest are
 * spaced evenly around it at a fixed radius. Radius and starting angle come from styled attributes
 * read in the constructor. Measuring takes the full size offered by the parent, and onLayout
 * places each visible child from its measured size.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.luffy.R;

public class CircleLayout extends ViewGroup {
    private int angleOffset;
    private float radius;
    private int angleStep;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CircleLayout);
        // Attribute index 1 is the radius, defaulting to 120 pixels, and index 0 is the angle
        // offset in degrees, defaulting to -25.
        radius = a.getDimension(1, 120f);
        angleOffset = a.getInteger(0, -25);
        a.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int CC = getChildCount();

        // the first child sits in the center, the others share the circle
        if (CC > 1) {
            // Integer division, so the step rounds down: 5 children give 360/4 = 90 degrees, and 8
            // children give 360/7 = 51. With one child the step is left unchanged and is not used.
            angleStep = 360/(CC - 1);
        }

        final int paddingLeft = getPaddingLeft();
        // These hold the right and bottom content edges relative to this view, not padding
        // amounts.
        final int paddingRight = r - l - getPaddingRight();

        final int paddingTop = getPaddingTop();
        final int paddingBottom = b - t - getPaddingBottom();

        if (CC < 1){
            return;
        }

        for (int i = 0; i < CC; i++) {
            View child = getChildAt(i);
            // A GONE child is skipped but still counts toward the step and keeps its index, so its
            // spot on the circle is left empty.
            if (child.getVisibility() != GONE) {

                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();

                final int left;
                final int top;
                if (i == 0){
                    left = paddingLeft + ((paddingRight - paddingLeft - childWidth)/2);
                    top = paddingTop + ((paddingBottom - paddingTop - childHeight)/2);
                } else {
                    // Child i sits at angleStep*i + angleOffset degrees. An angle of 0 puts the
                    // child one radius above center, and growing angles move it left, since the
                    // sine is subtracted from x. Example with 5 children and offset -25: child 1
                    // sits at 65 degrees and child 4 at 335.
                    left = (int) (paddingLeft + ((paddingRight - paddingLeft - childWidth) / 2)
                            - (radius * Math.sin((angleStep * i + angleOffset) * Math.PI / 180)));
                    top = (int) (paddingTop + ((paddingBottom - paddingTop - childHeight) / 2)
                            - (radius * Math.cos((angleStep * i + angleOffset) * Math.PI / 180)));
                }

                int beginX = left;
                int beginY = top;
                int endX = beginX + childWidth;
                int endY = beginY + childHeight;

                child.layout(beginX, beginY, endX, endY);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so the view fills what the parent offers and
        // does not shrink to wrap its children.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(maxWidth, maxHeight);
    }
}
