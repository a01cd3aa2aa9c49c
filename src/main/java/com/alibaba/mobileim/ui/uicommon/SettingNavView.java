/*
 * Builds one row of a settings screen as a vertical LinearLayout: an optional description label, a
 * top divider, a fixed-height row holding a title with an optional subtitle and right-side text,
 * icons and a navigation image, and a bottom divider. The constructor first fills the fields with
 * built-in defaults and then with values from the SettingNavView XML attributes. It then creates
 * every child view once from those fields. The public setters change the fields and update the
 * matching child views afterwards, so they only take effect on views that construction actually
 * created.
 */
package com.alibaba.mobileim.ui.uicommon;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.R;

public class SettingNavView extends LinearLayout {

	/**
	 * Starts as black here, but init replaces it with gray before any attribute is read.
	 */
	private int mDescTextColor = Color.BLACK;
	
	/**
	 * Divider settings; colors are ARGB ints, and sizes and margins are pixels once init has run.
	 */
	private int mTopLineColor = Color.BLACK;
	private int mBottomLineColor = Color.BLACK;
	private int mBottomLineMarginLeft;
	private int mTopLineMarginLeft;
	private int mBottomLineMarginRight;
	private int mTopLineMarginRight;
	private int mBottomLineHeight;
	private int mTopLineHeight;
	
	/**
	 * Row height in pixels, used as the fixed height of the RelativeLayout that holds the title
	 * and right-side content.
	 */
	private int mItemHeight;
	private Drawable mItemBackgroundDrawable;
	private int mItemPaddingLeft;
	private int mItemPaddingRight;
	private int mItemPaddingTop;
	private int mItemPaddingBottom;
	
	/**
	 * Title text shown at the left of the row; a null value leaves the TextView blank but still
	 * laid out.
	 */
	private String mText;
	private int mTextColor = Color.BLACK;
	private int mTextSize ;
	
	private String mSubText;
	private int mSubTextColor;
	private int mSubTextSize;
	
	private String mDescText;
	private int mDescTextSize;
	private int mDescTextMarginTop;
	private int mDescTextMarginBottom;
	private int mDescTextMarginLeft;
	private int mDescTextMarginRight;
	
	private boolean mNeedTopLine;
	private boolean mNeedBottomLine;
	
	/**
	 * Right-side label; it starts hidden when this is empty, and setRightImageDrawable checks its
	 * visibility to decide where an icon goes.
	 */
	private String mRightText;
	private int mRightTextSize;
	private int mRightTextColor;
	
	private Drawable mNavDrawable;
	
	/**
	 * Drawn as a compound drawable on the right label, and its presence at construction decides
	 * whether mRightImageView starts visible.
	 */
	private Drawable mRightImageDrawable;
	private int mRightImageWidth;
	private int mRightImageHeight;
	
	/**
	 * WRAP_CONTENT unless the navDrawableWidth and navDrawableHeight attributes give pixel sizes.
	 */
	private int mNavDrawableWidth;
	private int mNavDrawableHeight;
	
	private TextView mTextView;
	private TextView mSubTextView;
	private ImageView mNavImage;
	
	private ImageView mRightImageView;
	private TextView mRightTextView;
	
	private TextView mDescTextView;
	
	private View mTopLineView;
	
	private View mBottomLineView;
	
	/**
	 * Delegates through the attribute constructor with no attributes, so every field keeps the
	 * defaults set in init.
	 */
	public SettingNavView(Context context) {
		this(context,null);
	}

	public SettingNavView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * init must run before initViews, because initViews reads the fields that init fills in.
	 */
	public SettingNavView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
			
		init(context,attrs);
		initViews();
	}

	private void init(Context context, AttributeSet attrs) {
			
			// A null attrs is accepted here and yields an array with no values, so every getter
			// below returns its default.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingNavView);
			mTextSize = sp2px(16);
			mTextColor = Color.BLACK;
			mDescTextColor = Color.GRAY;
			mDescTextSize = sp2px(12);
			mDescTextMarginTop = dp2px(16);
			mDescTextMarginBottom = dp2px(8);
			mDescTextMarginLeft = dp2px(8);
			mDescTextMarginRight = dp2px(8);
			// Copied before the attributes are read, so the subtitle defaults follow the built-in
			// description values (gray, 12 units), not any descTextSize or descTextColor from XML.
			mSubTextSize = mDescTextSize;
			mSubTextColor = mDescTextColor;
			mRightTextSize = sp2px(14);
			mRightTextColor = mDescTextColor;
			mBottomLineColor = Color.BLACK;
			mTopLineColor = Color.BLACK;
			// Divider heights default to 1 raw pixel and are not scaled by density, unlike the
			// dp-based sizes above.
			mBottomLineHeight = 1;
			mTopLineHeight = 1;
			// The default row height is 44 dp; at density 2.0 dp2px gives 88 px.
			mItemHeight = dp2px(44);
			mItemPaddingLeft = mItemPaddingRight = dp2px(8);
			mRightImageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			mRightImageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			mNavDrawableWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
			mNavDrawableHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			
			mDescText = typedArray.getString(R.styleable.SettingNavView_descText);
			mDescTextColor = typedArray.getColor(R.styleable.SettingNavView_descTextColor, Color.GRAY);
			mDescTextSize = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_descTextSize, mDescTextSize);
			mDescTextMarginTop = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_descTextMarginTop, mDescTextMarginTop);
			mDescTextMarginBottom = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_descTextMarginBottom, mDescTextMarginBottom);
			mDescTextMarginLeft = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_descTextMarginLeft, mDescTextMarginLeft);
			mDescTextMarginRight = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_descTextMarginRight, mDescTextMarginRight);
			
			mNeedTopLine = typedArray.getBoolean(R.styleable.SettingNavView_needTopLine, true);
			mTopLineColor = typedArray.getColor(R.styleable.SettingNavView_topLineColor, Color.BLACK);
			// The fallback is mBottomLineHeight, which still holds the built-in 1 px here because
			// the bottomLineHeight attribute is only read further down.
			mTopLineHeight = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_topLineHeight, mBottomLineHeight);
			mTopLineMarginLeft = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_topLineMarginLeft, 0);
			mTopLineMarginRight = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_topLineMarginRight, 0);
			
			mNeedBottomLine = typedArray.getBoolean(R.styleable.SettingNavView_needBottomLine, true);
			mBottomLineColor = typedArray.getColor(R.styleable.SettingNavView_bottomLineColor, Color.BLACK);
			mBottomLineHeight = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_bottomLineHeight, mBottomLineHeight);
			mBottomLineMarginLeft = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_bottomLineMarginLeft, 0);
			mBottomLineMarginRight = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_bottomLineMarginRight, 0);
			
			mItemHeight = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_itemHeight, mItemHeight);
			// Stays null when the attribute is absent, and the row then gets no background.
			mItemBackgroundDrawable = typedArray.getDrawable(R.styleable.SettingNavView_itemBackgroundDrawable);
			mItemPaddingLeft = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_itemPaddingLeft, mItemPaddingLeft);
			mItemPaddingRight = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_itemPaddingRight, mItemPaddingRight);
			mItemPaddingTop = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_itemPaddingTop, 0);
			mItemPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_itemPaddingBottom, 0);
			
			mText = typedArray.getString(R.styleable.SettingNavView_settingText);
			mTextColor = typedArray.getColor(R.styleable.SettingNavView_settingTextColor, Color.BLACK);
			mTextSize = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_settingTextSize, mTextSize);
			
			mSubText = typedArray.getString(R.styleable.SettingNavView_subText);
			mSubTextSize = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_subTextSize, mSubTextSize);
			mSubTextColor = typedArray.getColor(R.styleable.SettingNavView_subTextColor, mSubTextColor);
			
			mRightText = typedArray.getString(R.styleable.SettingNavView_settingRightText);
			mRightTextSize = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_settingRightTextSize, mRightTextSize);
			mRightTextColor = typedArray.getColor(R.styleable.SettingNavView_settingRightTextColor, mRightTextColor);
			mRightImageDrawable = typedArray.getDrawable(R.styleable.SettingNavView_settingRightImageDrawable);
			mRightImageWidth = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_rightImageWidth, mRightImageWidth);
			mRightImageHeight = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_rightImageHeight, mRightImageHeight);
			
			mNavDrawable = typedArray.getDrawable(R.styleable.SettingNavView_navDrawable);
			mNavDrawableWidth = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_navDrawableWidth, mNavDrawableWidth);
			mNavDrawableHeight = typedArray.getDimensionPixelSize(R.styleable.SettingNavView_navDrawableHeight, mNavDrawableHeight);
			
			// Every read from the TypedArray must come before this call, since the array is
			// returned to the pool.
			typedArray.recycle();
		
	}

	/**
	 * Children are added in top-to-bottom order: description, top line, row container, bottom
	 * line. Reordering the addView calls changes the vertical stacking.
	 */
	private void initViews() {
		setOrientation(VERTICAL);
		
		// The description view is created only when XML supplied text, so mDescTextView stays null
		// otherwise.
		if(!TextUtils.isEmpty(mDescText)){
			mDescTextView = new TextView(getContext());
			mDescTextView.setText(mDescText);
			mDescTextView.setTextColor(mDescTextColor);
			// The sizes are already pixels from init, so the PX unit prevents a second scaling.
			mDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescTextSize);
			LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = mDescTextMarginTop;
			layoutParams.bottomMargin = mDescTextMarginBottom;
			layoutParams.leftMargin = mDescTextMarginLeft;
			layoutParams.rightMargin = mDescTextMarginRight;
			addView(mDescTextView, layoutParams);
		}
		
		mTopLineView = new View(getContext());
		mTopLineView.setBackgroundColor(mTopLineColor);
		LayoutParams lineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTopLineHeight);
		lineParams.leftMargin = mTopLineMarginLeft;
		lineParams.rightMargin = mTopLineMarginRight;
		addView(mTopLineView, lineParams);
		// The line is always added and only hidden, so setNeedTopLine can show it later.
		if(mNeedTopLine){
			mTopLineView.setVisibility(VISIBLE);
		}else{
			mTopLineView.setVisibility(GONE);
		}

		RelativeLayout containerView = new RelativeLayout(getContext());
		LayoutParams containerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
		
		containerView.setBackgroundDrawable(mItemBackgroundDrawable);
		containerView.setPadding(mItemPaddingLeft, mItemPaddingTop, mItemPaddingRight, mItemPaddingBottom);
		addView(containerView, containerParams);
		
		mTextView = new TextView(getContext());
		mTextView.setText(mText);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextView.setTextColor(mTextColor);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// Title and subtitle share a vertical LinearLayout centered inside the row, so hiding the
		// subtitle re-centers the title alone.
		LinearLayout textContainer = new LinearLayout(getContext());
		textContainer.setOrientation(LinearLayout.VERTICAL);
		textContainer.setGravity(Gravity.CENTER_VERTICAL);
		textContainer.addView(mTextView);
		
		mSubTextView = new TextView(getContext());
		mSubTextView.setText(mSubText);
		mSubTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTextSize);
		mSubTextView.setTextColor(mSubTextColor);
		textContainer.addView(mSubTextView);
		
		containerView.addView(textContainer, textViewParams);
		
		// Both outcomes are set explicitly because mSubTextView was created without a visibility
		// choice.
		if(TextUtils.isEmpty(mSubText)){
			mSubTextView.setVisibility(GONE);
		}else{
			mSubTextView.setVisibility(VISIBLE);
		}
	
		mNavImage = new ImageView(getContext());
		mNavImage.setImageDrawable(mNavDrawable);
		RelativeLayout.LayoutParams navImageParams = new RelativeLayout.LayoutParams(mNavDrawableWidth, mNavDrawableHeight);
		// The nav image, right text and right image all align to the parent's right edge inside
		// the same RelativeLayout, so at the right they are placed over one another rather than
		// side by side.
		navImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		navImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		containerView.addView(mNavImage, navImageParams);
		
		if(mNavDrawable != null){
			mNavImage.setVisibility(VISIBLE);
		}else{
			mNavImage.setVisibility(GONE);
		}
		
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		mRightTextView = new TextView(getContext());
		mRightTextView.setText(mRightText);
		mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRightTextSize);
		mRightTextView.setTextColor(mRightTextColor);
		if(mRightImageDrawable != null){
			// A drawable needs bounds before setCompoundDrawables will draw it; the intrinsic
			// minimum size is used, for example 24 by 24 for a 24 by 24 pixel bitmap.
			mRightImageDrawable.setBounds(0, 0, mRightImageDrawable.getMinimumWidth(), mRightImageDrawable.getMinimumHeight()); 
			mRightTextView.setCompoundDrawables(null, null, mRightImageDrawable, null);
			mRightTextView.setCompoundDrawablePadding(dp2px(6));
		}
		// Right gravity keeps the label's text flush against the row's right padding.
		mRightTextView.setGravity(Gravity.RIGHT);
		if(TextUtils.isEmpty(mRightText)){
			mRightTextView.setVisibility(GONE);
		}else{
			mRightTextView.setVisibility(VISIBLE);
		}
		containerView.addView(mRightTextView, rightParams);
	
		mRightImageView = new ImageView(getContext());
		RelativeLayout.LayoutParams rightImageParams = new RelativeLayout.LayoutParams(mRightImageWidth, mRightImageHeight);
		rightImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// This image sits 30 dp in from the right edge and, with no vertical-center rule, at the
		// top of the row.
		rightImageParams.rightMargin = dp2px(30);
		containerView.addView(mRightImageView, rightImageParams);
		
		// Visibility follows whether the XML supplied settingRightImageDrawable.
		if(mRightImageDrawable == null){
			mRightImageView.setVisibility(GONE);
		}else{
			mRightImageView.setVisibility(VISIBLE);
		}
		
		mBottomLineView = new View(getContext());
		mBottomLineView.setBackgroundColor(mBottomLineColor);
		LayoutParams bottomLineParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mBottomLineHeight);
		bottomLineParams.leftMargin = mBottomLineMarginLeft;
		bottomLineParams.rightMargin = mBottomLineMarginRight;
		addView(mBottomLineView, bottomLineParams);
		// As with the top line, the view always exists, so setNeedBottomLine only toggles GONE and
		// VISIBLE.
		if(mNeedBottomLine){
			mBottomLineView.setVisibility(VISIBLE);
		}else{
			mBottomLineView.setVisibility(GONE);
		}
				
	}
	
	/**
	 * 设置描述信息的文本
	 * @param descText 文本
	 */
	public void setDescText(String descText){
		// Stored even when no description view exists; in that case nothing appears on screen.
		mDescText = descText;
		if(mDescTextView != null) {
			mDescTextView.setText(mDescText);
			mDescTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置控件显示关键字信息的文本
	 * @param text 文本
	 */
	public void setText(String text){
		mText = text;
		// Forces the title visible even when text is null or empty.
		if(mTextView != null) {
			mTextView.setText(mText);
			mTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置控件显示描述性信息的文本
	 * @param subText 文本
	 */
	public void setSubText(String subText){
		mSubText = subText;
		// Unlike initViews, this always makes the subtitle visible, so passing an empty string
		// leaves an empty line in the text column.
		if(mSubTextView != null) {
			mSubTextView.setText(mSubText);
			mSubTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置右侧文本
	 * @param rightText 文本
	 */
	public void setRightText(String rightText){
		// Showing the right label also changes where a later setRightImageDrawable call puts its
		// icon.
		mRightText = rightText;
		if(mRightTextView != null) {
			mRightTextView.setText(mRightText);
			mRightTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置右侧图标
	 * @param rightImageIcon 图标
	 */
	public void setRightImageDrawable(Drawable rightImageIcon) {
		// When the right label is showing, the icon becomes its compound drawable; otherwise it
		// goes into the separate right image view, which exists after construction.
		if(mRightTextView != null && mRightTextView.getVisibility() == VISIBLE) {
			mRightImageDrawable = rightImageIcon;
			if(mRightImageDrawable != null) {
				// A null icon skips setBounds, and setCompoundDrawables below then removes the
				// existing right drawable from the label.
				mRightImageDrawable.setBounds(0, 0, mRightImageDrawable.getMinimumWidth(), mRightImageDrawable.getMinimumHeight()); 
			}
			mRightTextView.setCompoundDrawables(null, null, mRightImageDrawable, null);
			mRightTextView.setVisibility(View.VISIBLE);
		} else {
			// This path does not update mRightImageDrawable, so the field keeps its earlier value.
			mRightImageView.setImageDrawable(rightImageIcon);
			mRightImageView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置导航图标
	 * @param navDrawable 图标
	 */
	public void setNavDrawable(Drawable navDrawable) {
		// Made visible even when null is passed, which leaves an empty image view with a
		// WRAP_CONTENT size of zero.
		mNavDrawable = navDrawable;
		if(mNavImage != null) {
			mNavImage.setImageDrawable(mNavDrawable);
			mNavImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置是否需要上分隔线
	 * @param needTopLine 是否需要上分隔线
	 */
	public void setNeedTopLine(boolean needTopLine){
		// mTopLineView is always created in the constructor, so no null check is needed.
		mNeedTopLine = needTopLine;
		if(needTopLine){
			mTopLineView.setVisibility(VISIBLE);
		}else{
			mTopLineView.setVisibility(GONE);
		}
	}
	
	/**
	 * Same contract as setNeedTopLine, applied to the divider below the row.
	 */
	public void setNeedBottomLine(boolean needBottomLine){
		mNeedBottomLine = needBottomLine;
		if(needBottomLine){
			mBottomLineView.setVisibility(VISIBLE);
		}else{
			mBottomLineView.setVisibility(GONE);
		}
	}
	
	/**
	 * Scales by screen density and truncates; for example, 6 dp at density 1.33 is 7.98 and
	 * becomes 7 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	// Converts with the dip unit, so text sizes ignore the user's font scale
	private int sp2px(int sp) {
		// Same truncating cast as dp2px; 16 at density 3.0 gives 48 px.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp,
				getResources().getDisplayMetrics());
	}
	
	
}
