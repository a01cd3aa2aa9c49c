/*
 * A row of dot ImageViews showing which page of a ViewPager is selected. setViewPager installs a
 * private forwarder as the pager's page listener. The forwarder keeps currentPosition up to date,
 * activates the matching dot, and passes each callback on to the public pageChangeListener.
 * notifyDataSetChanged rebuilds one dot per adapter page. The selected index is saved and restored
 * across instance state.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.ViewUtils;

public class CircleIndicator extends LinearLayout {
	private ViewPager viewPager;
	private final PageChangeForwarder internalPageListener = new PageChangeForwarder();
	/**
	 * Outside listeners must be set here. setViewPager replaces the pager's own listener with the
	 * forwarder, and the forwarder passes every event on to this field.
	 */
	public ViewPager.OnPageChangeListener pageChangeListener;

	private LayoutParams dotLayoutParams;

	private int pageCount;
	private int currentPosition = 0;

	public CircleIndicator(Context context) {
		this(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.color.transparent);
		setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		dotLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setCurrentPosition(int position) {
		currentPosition = position;
	}

	/**
	 * The pager must already have an adapter, or this throws before any listener is installed.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		PagerAdapter adapter = viewPager.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		viewPager.setOnPageChangeListener(internalPageListener);
		notifyDataSetChanged();
	}

	/**
	 * All dots are rebuilt from the adapter count. currentPosition is activated at once, and
	 * currentPosition is then synced to the pager's real item after the next layout pass.
	 * setCurrentPosition therefore takes effect here, not when it is called.
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		pageCount = viewPager.getAdapter().getCount();
		for (int i = 0; i < pageCount; i++) {
			addDot(i);
		}
		selectDot(currentPosition);
		// The layout listener removes itself on its first call, so the sync runs once per rebuild.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				ViewUtils.removeOnGlobalLayoutListener(CircleIndicator.this.getViewTreeObserver(), this);
				currentPosition = viewPager.getCurrentItem();
			}
		});
	}

	private void addDot(int position) {
		ImageView mIndicator = new ImageView(getContext());
		mIndicator.setScaleType(ImageView.ScaleType.CENTER);
		mIndicator.setImageResource(R.drawable.circle_indicator_selector);
		mIndicator.setPadding(DensityUtil.dip2px(getContext(), 4.0F), 0, DensityUtil.dip2px(getContext(), 4.0F), 0);
		addDotView(position, mIndicator);
	}

	private void addDotView(int position, View view) {
		view.setFocusable(true);
		addView(view, position, dotLayoutParams);
	}

	/**
	 * Children are assumed to be exactly the pageCount dots added by notifyDataSetChanged.
	 * setActivated switches the state that the dot's drawable can react to.
	 */
	private void selectDot(int position) {
		for (int i = 0; i < pageCount; i++) {
			View mView = getChildAt(i);
			if(i == position){
				mView.setActivated(true);
			}else {
				mView.setActivated(false);
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only the stored index comes back; the dots show it on the next notifyDataSetChanged.
		SavedState savedState = (SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		currentPosition = savedState.selectedPosition;
		requestLayout();
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.selectedPosition = currentPosition;
		return savedState;
	}

	private class PageChangeForwarder implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// During a drag this is the left-hand page, so currentPosition follows the scroll. The
			// dots change only in onPageSelected.
			currentPosition = position;
			invalidate();
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
			selectDot(position);
		}
	}

	/**
	 * Adds the selected index to the default view state so it survives a save and restore through
	 * a Parcel.
	 */
	static class SavedState extends BaseSavedState {
		int selectedPosition;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			selectedPosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(selectedPosition);
		}

		/**
		 * The Parcelable machinery uses this creator to rebuild the state through the private
		 * Parcel constructor.
		 */
		public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
