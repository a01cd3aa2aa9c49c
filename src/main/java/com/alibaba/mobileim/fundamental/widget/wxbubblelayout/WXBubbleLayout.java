/*
 * Draws a bubble shape behind this layout's children: a rounded rectangle with an optional arrow
 * and stroke. The constructor reads the styled attributes into fields. Each onLayout pass rebuilds
 * a WXBubble that fills the view, and dispatchDraw paints it before the children. Setters for
 * corner radius, bubble colour and stroke colour call requestLayout, which leads to that rebuild.
 * The arrow and stroke-width setters only change fields and call the empty padding hooks, so their
 * values take effect at the next layout pass from any cause. When the four per-corner radii sum to
 * more than zero they are used in place of the single corner radius.
 */
package com.alibaba.mobileim.fundamental.widget.wxbubblelayout;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.sdk.android.R;

/**
 * 带箭头的布局，请设置paddingLeft,paddingRight,paddingTop或者paddingBottom进行内容布局，
 * 若是增加箭头或者添加边框，请适当调大padding值
 * 
 */
public class WXBubbleLayout extends RelativeLayout {
	/**
	 * Stays null until the first onLayout, so dispatchDraw draws no bubble before then.
	 */
	private WXBubble mWXBubble;

	private float mArrowWidth;
	private float mArrowHeight;
	private float mCornersRadius;
	private float mArrowPosition;
	private int mBubbleColor;
	private float mStrokeWidth;
	private int mStrokeColor;
	private WXBubbleArrowDirection mWXBubbleArrowDirection;
	private boolean hasArrow;

	public static float DEFAULT_STROKE_WIDTH = -1;
	private float mTopLeftRadius = 0;
	private float mTopRightRadius = 0;
	private float mBottomLeftRadius = 0;
	private float mBottomRightRadius = 0;

	public WXBubbleLayout(Context context) {
		this(context, null);
	}

	public WXBubbleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WXBubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Below API 16 the view is switched to a software layer before any bubble is drawn.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WXBubbleLayout);
		// The default converts 0 dp, which is 0 px, so the arrow has no size unless the attribute
		// is set.
		mArrowWidth = typedArray.getDimension(R.styleable.WXBubbleLayout_wxbl_arrowWidth, convertDpToPixel(0, context));
		mArrowHeight = typedArray.getDimension(R.styleable.WXBubbleLayout_wxbl_arrowHeight, convertDpToPixel(0, context));
		
		mCornersRadius = typedArray.getDimension(R.styleable.WXBubbleLayout_wxbl_cornersRadius, 0);
		mTopLeftRadius = typedArray.getDimension(R.styleable.WXBubbleLayout_wxbl_topLeftRadius, 0);
		mTopRightRadius = typedArray.getDimension(R.styleable.WXBubbleLayout_wxbl_topRightRadius, 0);
		mBottomLeftRadius = typedArray.getDimension(R.styleable.WXBubbleLayout_wxbl_bottomLeftRadius, 0);;
		mBottomRightRadius = typedArray.getDimension(R.styleable.WXBubbleLayout_wxbl_bottomRightRadius, 0);
		
		mArrowPosition = typedArray.getDimension(R.styleable.WXBubbleLayout_wxbl_arrowPosition, convertDpToPixel(0, context));
		mBubbleColor = typedArray.getColor(R.styleable.WXBubbleLayout_wxbl_bubbleColor, 0);
		mStrokeWidth = typedArray.getDimension(R.styleable.WXBubbleLayout_wxbl_strokeWidth, 0);
		mStrokeColor = typedArray.getColor(R.styleable.WXBubbleLayout_wxbl_strokeColor, 0);
		// The direction is stored in the attribute as an int, and LEFT's int value is the default.
		mWXBubbleArrowDirection = WXBubbleArrowDirection.fromInt(typedArray.getInt(R.styleable.WXBubbleLayout_wxbl_arrowDirection,
				WXBubbleArrowDirection.LEFT.getValue()));
		// Always starts true, whatever the attributes say, even when the arrow width and height
		// are zero.
		hasArrow = true;

		typedArray.recycle();

		initPadding();
	}

	@Override
	protected void onLayout( boolean changed,int l,int t,int r,int b) {
		super.onLayout(changed,l,t,r,b);
		// The rectangle covers the whole view in its own coordinates, so size changes reach the
		// bubble on every layout pass.
		initDrawable(0, getWidth(), 0, getHeight());
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The bubble is drawn before super.dispatchDraw, so the children paint over it.
		if (mWXBubble != null)
			mWXBubble.draw(canvas);
		super.dispatchDraw(canvas);
	}

	private void initDrawable(int l, int r, int t, int b) {
		// On an inverted rectangle this returns early and keeps the previous bubble, which may be
		// null.
		if (r < l || b < t)
			return;
		RectF currentRectF = new RectF(l, t, r, b);
		switch (mWXBubbleArrowDirection) {
		case LEFT_CENTER:
		case RIGHT_CENTER:
			// The centred position overwrites any configured position, and (b - t) / 2 is integer
			// division. Example: a height of 101 and an arrow height of 20 give 50 - 10 = 40.
			mArrowPosition = (b - t) / 2 - mArrowHeight / 2f;
			break;
		case TOP_CENTER:
		case BOTTOM_CENTER:
			mArrowPosition = (r - l) / 2 - mArrowWidth / 2f;
			break;
		case LEFT:
		case TOP:
		case RIGHT:
		case BOTTOM:
		default:
			break;
		}
		
		// Example: radii of 8, 8, 0 and 0 sum to 16, so the per-corner constructor is used. If all
		// four are 0, the bubble uses mCornersRadius on every corner.
		if((mTopLeftRadius + mTopRightRadius + mBottomRightRadius + mBottomLeftRadius) > 0) {
			mWXBubble = new WXBubble(currentRectF, mArrowWidth, mTopLeftRadius, mTopRightRadius,
					mBottomLeftRadius,mBottomRightRadius,
					mArrowHeight, mArrowPosition, mStrokeWidth, mStrokeColor,
					mBubbleColor, mWXBubbleArrowDirection);
		} else {
			mWXBubble = new WXBubble(currentRectF, mArrowWidth, mCornersRadius, mArrowHeight,
					mArrowPosition, mStrokeWidth, mStrokeColor, mBubbleColor,
					mWXBubbleArrowDirection);
		}
	}

	private void initPadding() {
	}

	private void resetPadding() {
	}

	static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Example: 10 dp at 320 dpi gives 10 * 2 = 20 px.
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * This does not request layout; the new direction is applied when onLayout next runs.
	 */
	public WXBubbleLayout setArrowDirection(WXBubbleArrowDirection wxBubbleArrowDirection) {
		resetPadding();
		mWXBubbleArrowDirection = wxBubbleArrowDirection;
		initPadding();
		return this;
	}

	public WXBubbleLayout setArrowWidth(float arrowWidth) {
		resetPadding();
		mArrowWidth = arrowWidth;
		initPadding();
		return this;
	}
	
	/**
	 * requestLayout leads to onLayout, which rebuilds mWXBubble with the new radius.
	 */
	public WXBubbleLayout setCornersRadius(float cornersRadius) {
		mCornersRadius = cornersRadius;
		this.requestLayout();
		return this;
	}
	
	public WXBubbleLayout setCornersRadius(float topLeftRadius, float topRightRadius,
									float bottomLeftRadius, float bottomRightRadius) {
		mTopLeftRadius = topLeftRadius;
		mTopRightRadius = topRightRadius;
		mBottomLeftRadius = bottomLeftRadius;
		mBottomRightRadius = bottomRightRadius;
		this.requestLayout();
		return this;
	}

	public WXBubbleLayout setArrowHeight(float arrowHeight) {
		resetPadding();
		mArrowHeight = arrowHeight;
		initPadding();
		return this;
	}

	/**
	 * For the *_CENTER directions, initDrawable replaces this value on the next layout.
	 */
	public WXBubbleLayout setArrowPosition(float arrowPosition) {
		resetPadding();
		mArrowPosition = arrowPosition;
		initPadding();
		return this;
	}

	public WXBubbleLayout setBubbleColor(int bubbleColor) {
		mBubbleColor = bubbleColor;
		this.requestLayout();
		return this;
	}

	public WXBubbleLayout setStrokeWidth(float strokeWidth) {
		resetPadding();
		mStrokeWidth = strokeWidth;
		initPadding();
		return this;
	}

	public WXBubbleLayout setStrokeColor(int strokeColor) {
		mStrokeColor = strokeColor;
		this.requestLayout();
		return this;
	}

	public WXBubbleArrowDirection getArrowDirection() {
		return mWXBubbleArrowDirection;
	}

	public float getArrowWidth() {
		return mArrowWidth;
	}
	
	public float getCornersRadius() {
		return mCornersRadius;
	}

	public float getArrowHeight() {
		return mArrowHeight;
	}

	public float getArrowPosition() {
		return mArrowPosition;
	}

	public int getBubbleColor() {
		return mBubbleColor;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

    public boolean isHasArrow() {
        return hasArrow;
    }

    public void setHasArrow(boolean hasArrow) {
        this.hasArrow = hasArrow;
        // Disabling the arrow zeroes its position, height and width, and turning it back on does
        // not restore them.
        if (!hasArrow) {
            this.setArrowPosition(0);
            this.setArrowHeight(0);
            this.setArrowWidth(0);
        }
    }
}
