/*
 * Builds one vertical settings row out of five stacked children: an optional title text, a top
 * divider, a content row, a bottom divider and an optional annotation text. The content row holds
 * a single-line label to the left of a CheckBox switch. The constructor runs three steps in a
 * fixed order: initDefaultAttrs seeds a few fields, init overwrites the fields from styled XML
 * attributes, and initViews builds the children from those fields. Later setters update a field
 * and then push it into the child view it belongs to. Clicks on the switch are reported to a
 * listener with this row as the source.
 */
package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.qui.R;
import com.taobao.qui.cell.CeDivider;

/**
 * The fields mirror styled attributes and are read only after init has filled them, so initViews
 * sees the XML or theme values. The child view fields are null until initViews runs, which is why
 * most setters check them for null.
 */
public class CoMenuSwitchView extends LinearLayout {

    private       TextView   mAnnotationTextView;
    private       CharSequence mAnnotationText;
    private       int        mAnnotationTextSize;
    private       int        mAnnotationTextColor;
    private       int        mAnnotationTextTopMargin;
    private       int        mAnnotationTextBottomMargin;
    private       int        mAnnotationTextLeftMargin;
    private       int        mAnnotationTextRightMargin;
    /**
     * The switch size starts at WRAP_CONTENT and is passed straight into the switch's
     * RelativeLayout params, so the -2 sentinel must survive when no attribute is set.
     */
    private       int        mSwitchWidth;
    private       int        mSwitchHeight;
    private       CheckBox   mSwitch;
    private       Drawable      mSwitchDrawable;
    private       CeDivider bottomLineView;
    /**
     * Each divider's visibility comes from its mNeed*Line flag, and a divider margin counts only
     * while its mNeed*Margin flag is true; otherwise 0 is used.
     */
    private       boolean    mNeedTopLine;
    private       boolean    mNeedBottomLine;
    private       boolean    mNeedTopLineLeftMargin;
    private       boolean    mNeedTopLineRightMargin;
    private       boolean    mNeedBottomLineLeftMargin;
    private       boolean    mNeedBottomLineRightMargin;
    private       CeDivider topLineView;
    private       int        mTopLineColor;
    private       int        mTopLineHeight;
    private       int        mBottomLineColor;
    private       int        mBottomLineHeight;
    private       int        mTopLineMarginLeft;
    private       int        mTopLineMarginRight;
    private       int        mBottomLineMarginLeft;
    private       int        mBottomLineMarginRight;
    /**
     * Used as the content row's height in its LinearLayout params, so WRAP_CONTENT (the default)
     * and pixel sizes are both valid here.
     */
    private int mItemHeight;
    private int mItemPaddingLeft;
    private int mItemPaddingRight;
    private int mItemPaddingTop;
    private int mItemPaddingBottom;
    private CharSequence       mText;
    private int                mTextSize;
    private int                mTextColor;
    private       TextView   mTextView;
    private CharSequence       mDescText;
    private int                mDescTextSize;
    private int                mDescTextColor;
    private       TextView   mTitleTextView;
    private       int        mDescTextMarginTop;
    private       int        mDescTextMarginBottom;
    private       int        mDescTextMarginLeft;
    private       int        mDescTextMarginRight;
    private       int           mItemBackgroundColor;
    private       Drawable      mItemBackgroundDrawable;

    public CoMenuSwitchView(Context context) {
        this(context, null);
    }

    public CoMenuSwitchView(Context context, AttributeSet attrs) {
        // Passes the theme attribute CoMenuSwitchStyle as the default style, so rows inflated from
        // XML pick up theme-wide styling.
        this(context, attrs, R.attr.CoMenuSwitchStyle);
    }

    public CoMenuSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Order matters: defaults must be set before init reads attributes with them as fallbacks,
        // and initViews needs every field filled.
        initDefaultAttrs();
        init(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Seeds only the values whose zero default would be wrong: WRAP_CONTENT sizes and 1-pixel
     * divider heights. All other fields stay 0 until init runs.
     */
    private void initDefaultAttrs() {
        mSwitchHeight = LayoutParams.WRAP_CONTENT;
        mSwitchWidth = LayoutParams.WRAP_CONTENT;
        mBottomLineHeight = 1;
        mTopLineHeight = 1;
        mItemHeight = LayoutParams.WRAP_CONTENT;
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Values are resolved from the XML attrs first, then from the style named by defStyleAttr,
        // then from the CoMenuSwitchTheme fallback style. A field keeps its current value only
        // when none of these defines the attribute.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CoMenuSwitchView, defStyleAttr, R.style.CoMenuSwitchTheme);

        mDescText = array.getString(R.styleable.CoMenuSwitchView_setting_item_title_text);
        mDescTextColor = array.getColor(R.styleable.CoMenuSwitchView_setting_item_title_text_color, mDescTextColor);
        mDescTextSize = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_size, mDescTextSize);
        mDescTextMarginTop = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_margin_top, mDescTextMarginTop);
        mDescTextMarginBottom = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_margin_bottom, mDescTextMarginBottom);
        mDescTextMarginLeft = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_margin_left, mDescTextMarginLeft);
        mDescTextMarginRight = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_margin_right, mDescTextMarginRight);

        mNeedTopLine = array.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_top_line, mNeedTopLine);
        mNeedTopLineLeftMargin = array.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_top_line_left_margin, mNeedTopLineLeftMargin);
        mNeedTopLineRightMargin = array.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_top_line_right_margin, mNeedTopLineRightMargin);

        mTopLineColor = array.getColor(R.styleable.CoMenuSwitchView_setting_item_top_line_color, mTopLineColor);
        // The fallback is mBottomLineHeight, which at this point still holds the 1 set in
        // initDefaultAttrs, because the bottom height is read further down.
        mTopLineHeight = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_top_line_height, mBottomLineHeight);
        mTopLineMarginLeft = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_top_line_left_margin, mTopLineMarginLeft);
        mTopLineMarginRight = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_top_line_right_margin, mTopLineMarginRight);
        mNeedBottomLine = array.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_bottom_line, mNeedBottomLine);
        mNeedBottomLineLeftMargin = array.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_bottom_line_left_margin, mNeedBottomLineLeftMargin);
        mNeedBottomLineRightMargin = array.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_bottom_line_right_margin, mNeedBottomLineRightMargin);

        mBottomLineColor = array.getColor(R.styleable.CoMenuSwitchView_setting_item_bottom_line_color, mBottomLineColor);
        mBottomLineHeight = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_bottom_line_height, mBottomLineHeight);
        mBottomLineMarginLeft = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_bottom_line_left_margin, mBottomLineMarginLeft);
        mBottomLineMarginRight = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_bottom_line_right_margin, mBottomLineMarginRight);

        mItemHeight = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_height, mItemHeight);
        mItemBackgroundDrawable = array.getDrawable(R.styleable.CoMenuSwitchView_setting_item_background);
        // The background color falls back to the setting_item_background resource color rather
        // than 0. It only takes effect when no background drawable is given (see initViews).
        mItemBackgroundColor = array.getColor(R.styleable.CoMenuSwitchView_setting_item_background_color, getResources().getColor(R.color.setting_item_background));
        mItemPaddingLeft = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_padding_left, mItemPaddingLeft);
        mItemPaddingRight = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_padding_right, mItemPaddingRight);
        // Top and bottom padding fall back to a literal 0 rather than the field, which is also 0
        // at this point.
        mItemPaddingTop = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_padding_top, 0);
        mItemPaddingBottom = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_padding_bottom, 0);
        mText = array.getString(R.styleable.CoMenuSwitchView_setting_item_text);
        mTextColor = array.getColor(R.styleable.CoMenuSwitchView_setting_item_text_color, mTextColor);
        mTextSize = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_text_size, mTextSize);

        mSwitchDrawable = array.getDrawable(R.styleable.CoMenuSwitchView_setting_item_switch_drawable);
        // getDimensionPixelOffset truncates toward zero, unlike getDimensionPixelSize used
        // elsewhere, which rounds and keeps non-zero sizes at least 1 pixel.
        mSwitchWidth = array.getDimensionPixelOffset(R.styleable.CoMenuSwitchView_setting_item_switch_width, mSwitchWidth);
        mSwitchHeight = array.getDimensionPixelOffset(R.styleable.CoMenuSwitchView_setting_item_switch_height, mSwitchHeight);

        mAnnotationText = array.getString(R.styleable.CoMenuSwitchView_setting_item_annotation_text);
        mAnnotationTextSize = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_annotation_text_size, mAnnotationTextSize);
        mAnnotationTextColor = array.getColor(R.styleable.CoMenuSwitchView_setting_item_annotation_text_color, mAnnotationTextColor);
        mAnnotationTextTopMargin = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_annotation_text_margin_top, mAnnotationTextTopMargin);
        mAnnotationTextBottomMargin = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_annotation_text_margin_bottom, mAnnotationTextBottomMargin);
        mAnnotationTextLeftMargin = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_annotation_text_margin_left, mAnnotationTextLeftMargin);
        mAnnotationTextRightMargin = array.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_annotation_text_margin_right, mAnnotationTextRightMargin);
        // The TypedArray must be recycled after use, and no value may be read from it after this
        // line.
        array.recycle();
    }

    /**
     * Adds the children in visual order top to bottom: title, top line, content row, bottom line,
     * annotation. Changing the order of the addView calls changes the layout.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        //add desc text view
        mTitleTextView = new TextView(getContext());
        mTitleTextView.setText(mDescText);
        mTitleTextView.setTextColor(mDescTextColor);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDescTextSize);
        LinearLayout.LayoutParams titleTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The title margin attributes are applied as padding inside a full-width view, so the
        // spacing is part of the title's own area.
        mTitleTextView.setPadding(mDescTextMarginLeft,mDescTextMarginTop,mDescTextMarginRight,mDescTextMarginBottom);
        addView(mTitleTextView, titleTextParams);
        // The title view is always added and is only hidden when empty. This lets setTitleText
        // show it later without re-adding it.
        if (!TextUtils.isEmpty(mDescText)) {
            mTitleTextView.setVisibility(View.VISIBLE);
        } else {
            mTitleTextView.setVisibility(View.GONE);
        }

        //add top line
        topLineView = new CeDivider(getContext());
        topLineView.setBackgroundColor(mTopLineColor);
        // A margin is applied only when its flag is set. For example, with left margin 16 and
        // mNeedTopLineLeftMargin false, this calls setMargin(0, …).
        topLineView.setMargin(mNeedTopLineLeftMargin?mTopLineMarginLeft:0,mNeedTopLineRightMargin?mTopLineMarginRight:0);
        MarginLayoutParams topLineLayoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT,mTopLineHeight);
        addView(topLineView,topLineLayoutParams);
        if (mNeedTopLine){
            topLineView.setVisibility(VISIBLE);
        }else {
            topLineView.setVisibility(GONE);
        }

        //add item
        RelativeLayout mContentView = new RelativeLayout(getContext());
        LinearLayout.LayoutParams contentViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight);
        // A background drawable takes precedence; the color set in init is used only when no
        // drawable attribute was supplied.
        if (mItemBackgroundDrawable != null) {
            mContentView.setBackgroundDrawable(mItemBackgroundDrawable);
        } else {
            mContentView.setBackgroundColor(mItemBackgroundColor);
        }
        mContentView.setPadding(mItemPaddingLeft,mItemPaddingTop,mItemPaddingRight,mItemPaddingBottom);
        addView(mContentView, contentViewParams);
        mContentView.setVerticalGravity(RelativeLayout.CENTER_VERTICAL);

        mTextView = new TextView(getContext());
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTextView.setText(mText);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextView.setTextColor(mTextColor);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The label ends at the switch's left edge, resolved by the switch's id among siblings.
        // That is why the switch gets exactly this id below; with MATCH_PARENT width, long text is
        // cut off with an ellipsis instead of overlapping the switch.
        textViewParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_switch);
        mContentView.addView(mTextView, textViewParams);

        mSwitch = new CheckBox(getContext());
        mSwitch.setId(R.id.setting_item_switch);
        // The drawable comes from the setting_item_switch_drawable attribute and may be null if
        // none is set.
        mSwitch.setButtonDrawable(mSwitchDrawable);
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(mSwitchWidth, mSwitchHeight);
        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mContentView.addView(mSwitch, checkBoxParams);

        //add bottom line
        bottomLineView = new CeDivider(getContext());
        bottomLineView.setBackgroundColor(mBottomLineColor);
        bottomLineView.setMargin(mNeedBottomLineLeftMargin?mBottomLineMarginLeft:0,mNeedBottomLineRightMargin?mBottomLineMarginRight:0);
        MarginLayoutParams bottomLineLayoutParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT,mBottomLineHeight);
        addView(bottomLineView,bottomLineLayoutParams);
        if (mNeedBottomLine){
            bottomLineView.setVisibility(VISIBLE);
        }else {
            bottomLineView.setVisibility(GONE);
        }

        //add annotation text
        mAnnotationTextView = new TextView(getContext());
        mAnnotationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAnnotationTextSize);
        mAnnotationTextView.setTextColor(mAnnotationTextColor);
        mAnnotationTextView.setPadding(mAnnotationTextLeftMargin,mAnnotationTextTopMargin,mAnnotationTextRightMargin,mAnnotationTextBottomMargin);
        // Added with LinearLayout's default layout params. Like the title, it stays in the
        // hierarchy and is only toggled between GONE and VISIBLE.
        addView(mAnnotationTextView);
        if (TextUtils.isEmpty(mAnnotationText)) {
            mAnnotationTextView.setVisibility(View.GONE);
        } else {
            mAnnotationTextView.setText(mAnnotationText);
            mAnnotationTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clicks on the switch are forwarded to the listener with this view as the source.
     * @param listener listener to notify, may be null
     */
    @Override
    public void setOnClickListener(@Nullable final OnClickListener listener) {
        // the checkbox should inherit the host view's onClickListener and getTag() Object.
        if (mSwitch != null) {
            // Copies the host's comp_component_is_host tag to the switch as it is at call time. A
            // tag set on this view afterwards is not copied again.
            mSwitch.setTag(R.id.comp_component_is_host, getTag(R.id.comp_component_is_host));
            mSwitch.setClickable(false);
            // Only the switch gets a listener here; super.setOnClickListener is not called, so
            // clicks elsewhere on the row do not reach the listener. A null listener leaves a
            // handler that ignores clicks.
            mSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes this row, not the CheckBox, so callers get the same source view
                        // whichever child was tapped.
                        listener.onClick(CoMenuSwitchView.this);
                    }
                }
            });
        }
    }

    public boolean isChecked(){
        // Returns false while the switch does not exist yet, rather than throwing.
        return mSwitch != null && mSwitch.isChecked();
    }

    public void setChecked(boolean checked){
        if (mSwitch != null){
            // Changes the checked state without going through the click handler set in
            // setOnClickListener.
            mSwitch.setChecked(checked);
        }
    }

    /**
     * Null or empty text hides the title; the old text stays in the view but is not shown.
     */
    public void setTitleText(CharSequence text){
        mDescText = text;
        if (mTitleTextView != null){
            if (TextUtils.isEmpty(mDescText)){
                mTitleTextView.setVisibility(View.GONE);
            } else {
                mTitleTextView.setText(mDescText);
                mTitleTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setTitleTextSize(int size){
        // The field keeps a pixel value from sp2px, while the view gets the raw number through
        // TextView.setTextSize(float), which treats it as sp. For example, on a density-2 screen,
        // 14 is stored as 28 and shown at 14sp.
        mDescTextSize = sp2px(size);
        if (mTitleTextView != null){
            mTitleTextView.setTextSize(size);
        }
    }

    public void setTitleTextColor(int color){
        mDescTextColor = color;
        if (mTitleTextView != null){
            mTitleTextView.setTextColor(color);
        }
    }

    /**
     * Unlike setTitleText, null or empty text leaves the previous label shown and unchanged; only
     * non-empty text updates the view.
     */
    public void setText(CharSequence text) {
        mText = text;
        if (mTextView != null && !TextUtils.isEmpty(mText)){
            mTextView.setText(mText);
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setTextSize(int size) {
        // Same as setTitleTextSize: the field stores sp2px(size), and the view receives size in
        // sp.
        mTextSize = sp2px(size);
        if (mTextView != null) {
            mTextView.setTextSize(size);
        }
    }

    public void setTextColor(int color) {
        mTextColor = color;
        if (mTextView != null) {
            mTextView.setTextColor(color);
        }
    }

    public void setButtonDrawable(Drawable buttonDrawable){
        if (mSwitch != null){
            mSwitch.setButtonDrawable(buttonDrawable);
        }
    }

    /**
     * getDrawable throws Resources.NotFoundException if id does not name a drawable.
     */
    public void setButtonDrawable(int id){
        if (mSwitch != null){
            mSwitch.setButtonDrawable(getResources().getDrawable(id));
        }
    }

    /**
     * Dereferences topLineView without a null check, so this relies on initViews having run, which
     * the constructor guarantees.
     */
    public void setNeedTopLine(boolean needTopLine) {
        mNeedTopLine = needTopLine;
        if (mNeedTopLine) {
            topLineView.setVisibility(VISIBLE);
        } else {
            topLineView.setVisibility(GONE);
        }
    }

    public void setNeedBottomLine(boolean needBottomLine) {
        mNeedBottomLine = needBottomLine;
        if (mNeedBottomLine) {
            bottomLineView.setVisibility(VISIBLE);
        } else {
            bottomLineView.setVisibility(GONE);
        }
    }

    public void setTopLineColor(int color) {
        mTopLineColor = color;
        if (topLineView != null) {
            topLineView.setBackgroundColor(mTopLineColor);
        }
    }

    public void setBottomLineColor(int color) {
        mBottomLineColor = color;
        if (bottomLineView != null) {
            bottomLineView.setBackgroundColor(mBottomLineColor);
        }
    }

    /**
     * Setting a margin also turns its flag on, so the value takes effect at once. The opposite
     * side keeps its own flag, for example setMargin(0, 24) when the left flag is false.
     */
    public void setTopLineMarginRight(int marginRight) {
        mTopLineMarginRight = marginRight;
        mNeedTopLineRightMargin = true;
        if (topLineView != null) {
            topLineView.setMargin(mNeedTopLineLeftMargin ? mTopLineMarginLeft : 0, mTopLineMarginRight);
        }
    }

    /**
     * Mirrors setTopLineMarginRight for the left side: stores the value, sets the flag, and keeps
     * the right margin only if its flag is set.
     */
    public void setTopLineMarginLeft(int marginLeft) {
        mTopLineMarginLeft = marginLeft;
        mNeedTopLineLeftMargin = true;
        if (topLineView != null) {
            topLineView.setMargin(mTopLineMarginLeft, mNeedTopLineRightMargin ? mTopLineMarginRight : 0);
        }
    }

    /**
     * Same pattern as the top-line setters, applied to the bottom divider.
     */
    public void setBottomLineMarginRight(int marginRight) {
        mBottomLineMarginRight = marginRight;
        mNeedBottomLineRightMargin = true;
        if (bottomLineView != null) {
            bottomLineView.setMargin(mNeedBottomLineLeftMargin ? mBottomLineMarginLeft : 0, mBottomLineMarginRight);
        }
    }

    /**
     * Stores the left margin and enables it, passing the right margin through only while
     * mNeedBottomLineRightMargin is true.
     */
    public void setBottomLineMarginLeft(int marginLeft) {
        mBottomLineMarginLeft = marginLeft;
        mNeedBottomLineLeftMargin = true;
        if (bottomLineView != null) {
            bottomLineView.setMargin(mBottomLineMarginLeft, mNeedBottomLineRightMargin ? mBottomLineMarginRight : 0);
        }
    }

    /**
     * use initial marginLeft value(via xml or default value or set via setTopLineMarginLeft) to set margin left
     */
    public void needTopLineLeftMargin(boolean need) {
        // Enabling reuses the stored margin through the setter, which sets the flag. Disabling
        // clears the flag but keeps the value, so a later need(true) restores it.
        if (need) {
            setTopLineMarginLeft(mTopLineMarginLeft);
        } else {
            mNeedTopLineLeftMargin = false;
            if (topLineView != null) {
                topLineView.setMargin(0, mNeedTopLineRightMargin ? mTopLineMarginRight : 0);
            }
        }
    }

    /**
     * use initial marginRight value(via xml or default value or set via setTopLineMarginRight) to set margin right
     */
    public void needTopLineRightMargin(boolean need) {
        // Same toggle for the right side; the stored mTopLineMarginRight survives while disabled.
        if (need) {
            setTopLineMarginRight(mTopLineMarginRight);
        } else {
            mNeedTopLineRightMargin = false;
            if (topLineView != null) {
                topLineView.setMargin(mNeedTopLineLeftMargin ? mTopLineMarginLeft : 0, 0);
            }
        }
    }

    /**
     * use initial marginLeft value(via xml or default value or set via setBottomLineMarginLeft) to set margin left
     */
    public void needBottomLineLeftMargin(boolean need) {
        // Same toggle for the bottom divider's left margin; the stored value is kept while
        // disabled.
        if (need) {
            setBottomLineMarginLeft(mBottomLineMarginLeft);
        } else {
            mNeedBottomLineLeftMargin = false;
            if (bottomLineView != null) {
                bottomLineView.setMargin(0, mNeedBottomLineRightMargin ? mBottomLineMarginRight : 0);
            }
        }
    }

    /**
     * use initial marginRight value(via xml or default value or set via setBottomLineMarginRight) to set margin right
     */
    public void needBottomLineRightMargin(boolean need) {
        // Same toggle for the bottom divider's right margin, keeping the left margin per its own
        // flag.
        if (need) {
            setBottomLineMarginRight(mBottomLineMarginRight);
        } else {
            mNeedBottomLineRightMargin = false;
            if (bottomLineView != null) {
                bottomLineView.setMargin(mNeedBottomLineLeftMargin ? mBottomLineMarginLeft : 0, 0);
            }
        }
    }

    /**
     * Unlike setText, null or empty text hides the annotation instead of leaving old text shown.
     */
    public void setAnnotationText(CharSequence text) {
        mAnnotationText = text;
        if (mAnnotationTextView != null) {
            if (TextUtils.isEmpty(mAnnotationText)) {
                mAnnotationTextView.setVisibility(View.GONE);
            } else {
                mAnnotationTextView.setText(mAnnotationText);
                mAnnotationTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setAnnotationTextSize(int sp) {
        // Unlike the title and label setters, this applies the converted pixel value with
        // COMPLEX_UNIT_PX, so the field and the view agree.
        mAnnotationTextSize = sp2px(sp);
        if (mAnnotationTextView != null) {
            mAnnotationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAnnotationTextSize);
        }
    }

    public void setAnnotationTextColor(int color) {
        mAnnotationTextColor = color;
        if (mAnnotationTextView != null) {
            mAnnotationTextView.setTextColor(mAnnotationTextColor);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        mSwitch.setClickable(clickable);
    }

    /**
     * Scales by the display density and truncates to int. For example, 3 dp at density 1.5 gives
     * 4.5, which becomes 4.
     */
    private int dp2px(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    /**
     * Converts with COMPLEX_UNIT_DIP, so the result depends on display density alone. For example,
     * 14 at density 3 gives 42.
     */
    private int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, getResources().getDisplayMetrics());
    }
}
