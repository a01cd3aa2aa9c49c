/*
 * Image view for a home tab icon that swaps its drawable by state and paints up to two dots over
 * it. In the selected state it draws a dot centred near the bottom, and while a new-post flag is
 * set it draws a red dot near the top-right corner. setState changes the image and redraws only
 * when the state actually changes, while setHasNewPost always redraws. Both dots share one Paint,
 * and its colour is reset before each circle.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.commons.ScreenUtils;

public class HomeIndicator extends AppCompatImageView {
    public static final int STATE_SELECTED = 0;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_FADED = 2;

    private static final float DOT_INDICATOR_RADIUS_DP = 3;

    private Paint mPaint = new Paint();
    /**
     * Starts as selected, so a first setState(STATE_SELECTED) returns early without calling
     * setImageResource, and the shown image is whatever the view was inflated with.
     */
    private int mState = STATE_SELECTED;
    private boolean mHasNewPost;

    private final int mDotIndicatorRadius;
    private int mSelectionIndicatorColor;
    private final int mNewPostIndicatorColor;

    public HomeIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mDotIndicatorRadius = ScreenUtils.dp2px(DOT_INDICATOR_RADIUS_DP);
        mPaint.setAntiAlias(true);
        mSelectionIndicatorColor = getContext().getResources()
                .getColor(R.color.main_bars_color_checked);
        mNewPostIndicatorColor = Color.RED;
    }

    public void setHasNewPost(boolean hasNewPost) {
        mHasNewPost = hasNewPost;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getWidth();
        float y = getHeight();
        // Y of the selection dot's centre, 2r above the bottom edge. If dp2px gives r = 9 px and
        // the height is 150 px, the centre sits at 132 and the circle ends at 141, leaving a 9 px
        // gap.
        float paddingBottom = y - mDotIndicatorRadius * 2;
        if (mState == STATE_SELECTED) {
            mPaint.setColor(mSelectionIndicatorColor);
            canvas.drawCircle(x / 2, paddingBottom, mDotIndicatorRadius, mPaint);
        }

        if (mHasNewPost) {
            mPaint.setColor(mNewPostIndicatorColor);
            float paddingTop = mDotIndicatorRadius * 2;
            // Centre at (width - 2r, 2r), so the red dot sits r pixels in from both the top and
            // the right edge.
            canvas.drawCircle(x - mDotIndicatorRadius * 2, paddingTop, mDotIndicatorRadius, mPaint);
        }
    }

    public void setState(int stateSelected) {
        if (stateSelected != mState) {
            mState = stateSelected;
            // Any value other than the three constants still updates mState, but the current image
            // stays as it is.
            switch (stateSelected) {
                case STATE_SELECTED:
                    setImageResource(R.drawable.icon_main_bar_feed_choice);
                    break;
                case STATE_NORMAL:
                    setImageResource(R.drawable.icon_main_bar_feed_unchoice);
                    break;
                case STATE_FADED:
                    setImageResource(R.drawable.icon_main_bar_feed_special);

                    break;
            }
            invalidate();
        }
    }
}
