/*
 * An image-based tab icon that draws up to two dots over its bitmap. One dot is a centred
 * "selected" dot near the bottom, and the other is a red "new post" dot in the top-right corner.
 * setState swaps the icon drawable and sets whether the bottom dot appears, and setHasNewPost
 * toggles the corner dot. Both setters call invalidate so that onDraw repaints.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class TabBadgeImageView extends AppCompatImageView  {
    private Paint paint = new Paint();

    public final static int STATE_CHOICE = 0;
    public final static int STATE_UNCHOICE = 1;
    public final static int STATE_SPECIAL = 2;
    /**
     * The state starts as STATE_CHOICE, so calling setState(STATE_CHOICE) first returns early and
     * leaves the layout's drawable unchanged.
     */
    private int state = 0;

    private final static float DEFAULT_DOT_RADIUS = 3f;
    private final int dotRadius;

    private int checkedColor;
    private final int newPostColor;

    private boolean hasNewPost;

    public TabBadgeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The 3dp radius is converted to pixels once, so at density 3 the dots have a 9px radius.
        dotRadius = DisplayUtils.dp2px(DEFAULT_DOT_RADIUS);
        paint.setAntiAlias(true);
        checkedColor = getContext().getResources().getColor(R.color.main_bars_color_checked);
        newPostColor = Color.RED;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float w,h;
        w = getWidth();
        h = getHeight();

        if (state == STATE_CHOICE) {
            paint.setColor(checkedColor);
            // With a 9px radius on a 90x90 view, the selected dot is centred at (45, 72), two
            // radii above the bottom edge.
            canvas.drawCircle(w/2, h-2*dotRadius, dotRadius, paint);
        }

        if (hasNewPost) {
            paint.setColor(newPostColor);
            // For the same view, the new-post dot is centred at (72, 18), two radii in from the
            // top-right corner.
            canvas.drawCircle(w-2*dotRadius, 2*dotRadius, dotRadius, paint);
        }
    }

    public void setHasNewPost(boolean newPost) {
        hasNewPost = newPost;
        invalidate();
    }

    public void setState(int part) {
        // The early return avoids a redundant image reload and redraw when the state is unchanged.
        if (part == state) return;
        state = part;
        // A value other than the three constants is still stored and triggers a redraw, but it
        // keeps the current image and draws no bottom dot.
        switch (part) {
            case STATE_CHOICE:
                setImageResource(R.drawable.icon_main_bar_feed_choice);
                break;
            case STATE_UNCHOICE:
                setImageResource(R.drawable.icon_main_bar_feed_unchoice);
                break;
            case STATE_SPECIAL:
                setImageResource(R.drawable.icon_main_bar_feed_special);
                break;
        }
        invalidate();
    }
}
