package com.alibaba.mobileim.kit.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This class makes sure to always have a width equal to height; the height will be the measured width. 
 * Also it implements the {@link SizeChangedNotifier SizeChangedNotifier} interface to keep track of it's current size.
 *
 */
public class SquareFrameLayout extends FrameLayout implements SizeChangedNotifier {
	
	public SquareFrameLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public SquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SquareFrameLayout(Context context) {
		super(context);
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width spec is also passed as the height spec, so children are measured inside a
		// square. The size is then forced to width × width; for example, 720 px wide gives 720 ×
		// 720.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		// Set a square layout.
		int width = this.getMeasuredWidth();
        setMeasuredDimension(width, width);
	}
	
	// Listener stuff
	private Listener _OnSizeChangedListener;	
	
	@Override
	public void setOnSizeChangedListener(Listener listener) {
		_OnSizeChangedListener = listener;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Notified after the frame has taken its new size, and only when a listener is set.
		if(_OnSizeChangedListener != null)
			_OnSizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
	}
}
