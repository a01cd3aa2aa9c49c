/*
 * A settings row that stacks, top to bottom, an optional title, an optional top divider, a body
 * row holding single-line text with a CheckBox switch at its right end, an optional bottom divider
 * and an optional annotation line. The constructor must run setDefaultSizes, then
 * readStyledAttributes, then buildLayout. The defaults become the fallbacks for attribute reads,
 * and the child views are built from the fields those reads fill in. Each public setter stores its
 * value in the matching field and, once the child view exists, pushes it to that view. The
 * has*Margin flags decide whether a stored divider margin is applied or replaced by 0, so a margin
 * can be switched off and on without losing its value.
 */
package com.taobao.qui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.taobao.qui.R;
import com.taobao.qui.cell.CeDivider;

public class MenuSwitchView extends LinearLayout {

    /**
     * view visibility.
     */
    private boolean needTopLine, needBottomLine;
    /**
     * Flags that gate the divider margins: a stored margin reaches its divider only while its flag
     * is true, otherwise 0 is passed.
     */
    private boolean hasTopLineLeftMargin, hasTopLineRightMargin;
    private boolean hasBottomLineLeftMargin, hasBottomLineRightMargin;

    /**
     * item background height color padding.
     */
    private int itemHeight, backgroundColor;
    /**
     * When non-null this drawable is used as the body background and backgroundColor is ignored.
     */
    private Drawable background;
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;

    /**
     * text layout attributes.
     */
    private CharSequence text;
    private int textColor, textSize;
    private TextView textView;
    private Drawable switchDrawable;

    /**
     * Either a pixel size or LayoutParams.WRAP_CONTENT, passed unchanged as the switch's layout
     * width and height.
     */
    private int switchWidth, switchHeight;

    /**
     * annotation.
     */
    private CharSequence annotationText;
    private int annotationTextColor, annotationTextSize;
    private int annotationTextMarginTop, annotationTextMarginBottom;
    private int annotationTextMarginLeft, annotationTextMarginRight;
    private TextView annotationView;

    /**
     * widget details attributes.
     */
    private CeDivider topLine, bottomLine;

    private int topLineLeftMargin, topLineRightMargin;
    private int bottomLineLeftMargin, bottomLineRightMargin;
    private int topLineHeight, bottomLineHeight;
    private int topLineColor, bottomLineColor;

    /**
     * widget title
     *
     */
    private TextView titleView;
    private CharSequence title;
    private int titleTextSize;
    private int titleTextColor;
    private int titleMarginLeft;
    private int titleMarginRight;
    private int titleMarginTop;
    private int titleMarginBottom;

    /**
     * Carries the id setting_item_switch, which the text view's LEFT_OF rule uses to stop before
     * the switch.
     */
    private CheckBox switchCheckBox;

    public MenuSwitchView(Context context) {

        this(context, null);
    }

    public MenuSwitchView(Context context, AttributeSet attrs) {

        this(context, attrs, R.attr.CoMenuSwitchStyle);
    }

    public MenuSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must come first: the attribute reads use these field values as their fallbacks when an
        // attribute is absent.
        setDefaultSizes();
        readStyledAttributes(context, attrs, defStyleAttr);
        buildLayout();
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * read the attributes from the xml file and store them into the corresponding fields.
     */
    private void readStyledAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        // Looks up attributes from the XML, then the theme style named by defStyleAttr, then
        // CoMenuSwitchTheme. Most getters below fall back to the field's current value, which is
        // either a setDefaultSizes default or the Java default of 0 or false.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoMenuSwitchView, defStyleAttr, R.style.CoMenuSwitchTheme);

        /**
         * read the widget details attributes from the xml file and store them into the corresponding members.
         */
        title = a.getString(R.styleable.CoMenuSwitchView_setting_item_title_text);
        // With no color in any source, the fallback is the field's initial 0.
        titleTextColor = a.getColor(R.styleable.CoMenuSwitchView_setting_item_title_text_color, titleTextColor);
        titleTextSize = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_size,
                                                titleTextSize);
        titleMarginTop = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_margin_top,
                                                 titleMarginTop);
        titleMarginBottom = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_margin_bottom,
                                                    titleMarginBottom);
        titleMarginLeft = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_margin_left,
                                                  titleMarginLeft);
        titleMarginRight = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_title_text_margin_right,
                                                   titleMarginRight);

        // Booleans fall back to false, so both dividers and their margins stay off unless a style
        // turns them on.
        needTopLine = a.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_top_line, needTopLine);
        hasTopLineLeftMargin = a.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_top_line_left_margin,
                                            hasTopLineLeftMargin);
        hasTopLineRightMargin = a.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_top_line_right_margin,
                                             hasTopLineRightMargin);

        topLineColor = a.getColor(R.styleable.CoMenuSwitchView_setting_item_top_line_color, topLineColor);
        topLineHeight = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_top_line_height,
                                                bottomLineHeight);
        topLineLeftMargin = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_top_line_left_margin,
                                                    topLineLeftMargin);
        topLineRightMargin = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_top_line_right_margin,
                                                     topLineRightMargin);

        needBottomLine = a.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_bottom_line, needBottomLine);
        hasBottomLineLeftMargin = a.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_bottom_line_left_margin,
                                               hasBottomLineLeftMargin);
        hasBottomLineRightMargin = a.getBoolean(R.styleable.CoMenuSwitchView_setting_item_need_bottom_line_right_margin,
                                                hasBottomLineRightMargin);

        bottomLineColor = a.getColor(R.styleable.CoMenuSwitchView_setting_item_bottom_line_color, bottomLineColor);
        bottomLineHeight = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_bottom_line_height,
                                                   bottomLineHeight);
        bottomLineLeftMargin = a.getDimensionPixelSize(
                R.styleable.CoMenuSwitchView_setting_item_bottom_line_left_margin,
                bottomLineLeftMargin);
        bottomLineRightMargin = a.getDimensionPixelSize(
                R.styleable.CoMenuSwitchView_setting_item_bottom_line_right_margin,
                bottomLineRightMargin);

        /**
         * read the text layout attributes from the xml file and store them into the corresponding members.
         */
        itemHeight = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_height, itemHeight);
        // Null when the attribute is absent, which lets buildLayout use backgroundColor instead.
        background = a.getDrawable(R.styleable.CoMenuSwitchView_setting_item_background);
        // Unlike its neighbours, this falls back to the library color resource rather than to the
        // field.
        backgroundColor = a.getColor(R.styleable.CoMenuSwitchView_setting_item_background_color,
                                     getResources().getColor(R.color.setting_item_background));
        paddingLeft = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_padding_left, paddingLeft);
        paddingRight = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_padding_right, paddingRight);
        // Vertical padding falls back to an explicit 0.
        paddingTop = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_padding_top, 0);
        paddingBottom = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_padding_bottom, 0);

        text = a.getString(R.styleable.CoMenuSwitchView_setting_item_text);
        textColor = a.getColor(R.styleable.CoMenuSwitchView_setting_item_text_color, textColor);
        textSize = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_text_size, textSize);
        // Null when absent; the CheckBox then receives a null button drawable in buildLayout.
        switchDrawable = a.getDrawable(R.styleable.CoMenuSwitchView_setting_item_switch_drawable);
        // getDimensionPixelOffset truncates the dimension instead of rounding it. When the
        // attribute is absent, the WRAP_CONTENT default set earlier is kept.
        switchWidth = a.getDimensionPixelOffset(R.styleable.CoMenuSwitchView_setting_item_switch_width, switchWidth);
        switchHeight = a.getDimensionPixelOffset(R.styleable.CoMenuSwitchView_setting_item_switch_height,
                                                 switchHeight);

        /**
         * read the annotation from the xml file and store them into the corresponding members.
         */
        annotationText = a.getString(R.styleable.CoMenuSwitchView_setting_item_annotation_text);
        annotationTextSize = a.getDimensionPixelSize(R.styleable.CoMenuSwitchView_setting_item_annotation_text_size,
                                                     annotationTextSize);
        annotationTextColor = a.getColor(R.styleable.CoMenuSwitchView_setting_item_annotation_text_color,
                                         annotationTextColor);
        annotationTextMarginTop = a.getDimensionPixelSize(
                R.styleable.CoMenuSwitchView_setting_item_annotation_text_margin_top,
                annotationTextMarginTop);
        annotationTextMarginBottom = a.getDimensionPixelSize(
                R.styleable.CoMenuSwitchView_setting_item_annotation_text_margin_bottom,
                annotationTextMarginBottom);
        annotationTextMarginLeft = a.getDimensionPixelSize(
                R.styleable.CoMenuSwitchView_setting_item_annotation_text_margin_left,
                annotationTextMarginLeft);
        annotationTextMarginRight = a.getDimensionPixelSize(
                R.styleable.CoMenuSwitchView_setting_item_annotation_text_margin_right,
                annotationTextMarginRight);

        // Every read above must happen before this, because a recycled TypedArray cannot be used
        // again.
        a.recycle();
    }

    /**
     * set the default sizes for the divider heights, the switch size and the item height.
     */
    private void setDefaultSizes() {
        // WRAP_CONTENT is a negative sentinel, so these size fields hold either a real pixel size
        // or that flag until attributes override them.
        switchHeight = LayoutParams.WRAP_CONTENT;
        switchWidth = LayoutParams.WRAP_CONTENT;
        // Divider heights default to 1 pixel, not 1 dp.
        bottomLineHeight = 1;
        topLineHeight = 1;
        itemHeight = LayoutParams.WRAP_CONTENT;
    }

    /**
     * build the container hierarchy of this widget.
     */
    private void buildLayout() {
        // Children appear in the order of the addView calls below: title, top line, body, bottom
        // line, annotation.
        setOrientation(VERTICAL);

        /**
         * add the title to this widget.
         */
        titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(titleTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                          LayoutParams.WRAP_CONTENT);
        // The title "margin" attributes become padding, so the spacing sits inside the full-width
        // title view.
        titleView.setPadding(titleMarginLeft, titleMarginTop, titleMarginRight, titleMarginBottom);
        addView(titleView, titleLayoutParams);
        // A null or empty title makes the view GONE, so it takes no vertical space.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }

        /**
         * add the top line to this widget.
         */
        topLine = new CeDivider(getContext());
        topLine.setBackgroundColor(topLineColor);
        // Stored margins are passed to CeDivider.setMargin only when their flags are set; for
        // example, hasTopLineLeftMargin false with topLineLeftMargin 16 passes 0 as the left
        // value.
        topLine.setMargin(
                (hasTopLineLeftMargin ? topLineLeftMargin : 0), (hasTopLineRightMargin ? topLineRightMargin : 0));
        // The divider's thickness is topLineHeight pixels across the full width.
        ViewGroup.MarginLayoutParams topLineLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, topLineHeight);
        addView(topLine, topLineLayoutParams);
        if (needTopLine) {
            topLine.setVisibility(VISIBLE);
        } else {
            topLine.setVisibility(GONE);
        }

        /**
         * add the body of this widget.
         */
        RelativeLayout item = new RelativeLayout(getContext());

        // itemHeight may be WRAP_CONTENT, in which case the body sizes to its padding and content.
        LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                         itemHeight);

        // A styled background drawable takes precedence over the background color.
        if (background != null) {
            item.setBackgroundDrawable(background);
        } else {
            item.setBackgroundColor(backgroundColor);
        }
        item.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        addView(item, itemLayoutParams);
        item.setVerticalGravity(RelativeLayout.CENTER_VERTICAL);

        /**
         * add the actual text to the body of this widget.
         */
        textView = new TextView(getContext());
        // Width is MATCH_PARENT, but the LEFT_OF rule below ends the text at the switch's left
        // edge, so long text is cut with an ellipsis before it.
        RelativeLayout.LayoutParams relativeLayoutParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        textView.setText(text);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        relativeLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        // The rule refers to the id assigned to the CheckBox further down; RelativeLayout resolves
        // sibling ids when it lays out, so adding the text first works.
        relativeLayoutParams1.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_switch);
        item.addView(textView, relativeLayoutParams1);

        switchCheckBox = new CheckBox(getContext());
        switchCheckBox.setId(R.id.setting_item_switch);
        switchCheckBox.setButtonDrawable(switchDrawable);

        RelativeLayout.LayoutParams relativeLayoutParams2 = new RelativeLayout.LayoutParams(
                switchWidth, switchHeight);

        // Pins the switch to the right inside the body padding, vertically centred like the text.
        relativeLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        item.addView(switchCheckBox, relativeLayoutParams2);

        /**
         * add the bottom line to this widget.
         */
        bottomLine = new CeDivider(getContext());
        bottomLine.setBackgroundColor(bottomLineColor);
        bottomLine.setMargin(
                (hasBottomLineLeftMargin ? bottomLineLeftMargin : 0),
                (hasBottomLineRightMargin ? bottomLineRightMargin : 0));
        // Built the same way as the top line, with the bottom-line fields and flags.
        ViewGroup.MarginLayoutParams bottomLineLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bottomLineHeight);
        addView(bottomLine, bottomLineLayoutParams);
        if (needBottomLine) {
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(GONE);
        }

        /**
         * add the annotation to the bottom of this widget.
         */
        annotationView = new TextView(getContext());
        annotationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, annotationTextSize);
        annotationView.setTextColor(annotationTextColor);
        annotationView.setPadding(annotationTextMarginLeft, annotationTextMarginTop, annotationTextMarginRight,
                                  annotationTextMarginBottom);
        // Added without layout params, so it gets LinearLayout's defaults for vertical
        // orientation: full width and wrapped height.
        addView(annotationView);
        // Text is only set when non-empty; otherwise the view is GONE and takes no space.
        if (TextUtils.isEmpty(annotationText)) {
            annotationView.setVisibility(GONE);
        } else {
            annotationView.setText(annotationText);
            annotationView.setVisibility(VISIBLE);
        }
    }

    /**
     * Converts dp to pixels with the display density and truncates. At density 1.5, 15 dp gives
     * 22.5, which becomes 22.
     */
    private int dpToPixel(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * the methods which could be called as the public interfaces defined in this class.
     */
    public boolean isChecked() {
        if (switchCheckBox != null) {
            return switchCheckBox.isChecked();
        }
        return false;
    }

    /**
     * true re-applies the stored left margin through setBottomLineMarginLeft, which also sets the
     * flag. false clears only the flag, so a margin of 16 is kept and comes back on the next call
     * with true. The right margin is kept only while its own flag is set.
     */
    public void needBottomLineLeftMargin(boolean need) {
        if (need) {
            setBottomLineMarginLeft(bottomLineLeftMargin);
        } else {
            hasBottomLineLeftMargin = false;
            if (this.bottomLine != null) {
                bottomLine.setMargin(0, hasBottomLineRightMargin ? bottomLineRightMargin : 0);
            }
        }
    }

    /**
     * Mirror of needBottomLineLeftMargin for the right side: the stored value survives while the
     * flag is off.
     */
    public void needBottomLineRightMargin(boolean need) {
        if (need) {
            setBottomLineMarginRight(bottomLineRightMargin);
        } else {
            hasBottomLineRightMargin = false;
            if (this.bottomLine != null) {
                bottomLine.setMargin(hasBottomLineLeftMargin ? bottomLineLeftMargin : 0, 0);
            }
        }
    }

    /**
     * Same scheme for the top divider's left margin.
     */
    public void needTopLineLeftMargin(boolean need) {
        if (need) {
            setTopLineMarginLeft(topLineLeftMargin);
        } else {
            hasTopLineLeftMargin = false;
            if (this.topLine != null) {
                topLine.setMargin(0, hasTopLineRightMargin ? topLineRightMargin : 0);
            }
        }
    }

    /**
     * Same scheme for the top divider's right margin.
     */
    public void needTopLineRightMargin(boolean need) {
        if (need) {
            setTopLineMarginRight(topLineRightMargin);
        } else {
            hasTopLineRightMargin = false;
            if (this.topLine != null) {
                topLine.setMargin(hasTopLineLeftMargin ? topLineLeftMargin : 0, 0);
            }
        }
    }

    /**
     * A null or empty argument hides the annotation; the view keeps its old text but is GONE.
     */
    public void setAnnotationText(CharSequence annotationText) {
        this.annotationText = annotationText;

        if (annotationView != null) {
            if (TextUtils.isEmpty(annotationText)) {
                annotationView.setVisibility(GONE);
            } else {
                annotationView.setText(annotationText);
                annotationView.setVisibility(VISIBLE);
            }
        }
    }

    public void setAnnotationTextColor(int annotationTextColor) {
        this.annotationTextColor = annotationTextColor;
        if (annotationView != null) {
            annotationView.setTextColor(annotationTextColor);
        }
    }

    /**
     * The argument is in dp and is stored and applied in pixels; at density 2.0, 12 becomes 24 px.
     */
    public void setAnnotationTextSize(int annotationTextSize) {
        this.annotationTextSize = dpToPixel(annotationTextSize);

        if (annotationView != null) {
            annotationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.annotationTextSize);
        }
    }

    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;

        if (bottomLine != null) {
            bottomLine.setBackgroundColor(bottomLineColor);
        }
    }

    /**
     * Stores the margin and turns its flag on. The divider gets the new left value plus the right
     * margin, or 0 for the right if that flag is off.
     */
    public void setBottomLineMarginLeft(int margin) {
        this.bottomLineLeftMargin = margin;
        hasBottomLineLeftMargin = true;
        if (this.bottomLine != null) {
            bottomLine.setMargin(margin, hasBottomLineRightMargin ? bottomLineRightMargin : 0);
        }
    }

    /**
     * Stores the margin and sets its flag; the left side is kept only if its own flag is on.
     */
    public void setBottomLineMarginRight(int margin) {
        this.bottomLineRightMargin = margin;
        hasBottomLineRightMargin = true;
        if (this.bottomLine != null) {
            bottomLine.setMargin(hasBottomLineLeftMargin ? bottomLineLeftMargin : 0, margin);
        }
    }

    /**
     * Resolves the resource id to a drawable with getResources().getDrawable before handing it to
     * the switch.
     */
    public void setButtonDrawable(int resid) {
        if (switchCheckBox != null) {
            switchCheckBox.setButtonDrawable(getResources().getDrawable(resid));
        }
    }

    public void setButtonDrawable(Drawable drawable) {
        if (switchCheckBox != null) {
            switchCheckBox.setButtonDrawable(drawable);
        }
    }

    public void setChecked(boolean checked) {
        if (switchCheckBox != null) {
            switchCheckBox.setChecked(checked);
        }
    }

    /**
     * Passes the clickable state on to the switch as well as to this view.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        switchCheckBox.setClickable(clickable);
    }

    /**
     * GONE removes the divider from layout, so the row gets shorter by bottomLineHeight.
     */
    public void setNeedBottomLine(boolean need) {
        this.needBottomLine = need;
        if (need) {
            bottomLine.setVisibility(VISIBLE);
        } else {
            bottomLine.setVisibility(GONE);
        }
    }

    public void setNeedTopLine(boolean need) {
        this.needTopLine = need;
        if (need) {
            topLine.setVisibility(VISIBLE);
        } else {
            topLine.setVisibility(GONE);
        }
    }

    @Override
    public void setOnClickListener(@Nullable final OnClickListener clickListener) {
        // the listener goes to the switch, which gets this view's tag under the same key
        if(switchCheckBox != null){
            switchCheckBox.setTag(1385469223, getTag(1385469223));
            switchCheckBox.setClickable(false);
            // The wrapper reports this MenuSwitchView, not the CheckBox, as the clicked view. A
            // null listener leaves a switch listener that does nothing. Because
            // super.setOnClickListener is not called, clicks elsewhere on the row do not reach the
            // listener.
            switchCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(MenuSwitchView.this);
                    }
                }
            });
        }
    }

    /**
     * A null or empty argument only updates the field; the text view keeps whatever it showed
     * before.
     */
    public void setText(CharSequence text) {
        this.text = text;
        if (textView != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
                textView.setVisibility(VISIBLE);
            }
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    public void setTextSize(int textSize) {
        this.textSize = dpToPixel(textSize);
        if (textView != null) {
            textView.setTextSize(textSize);
        }
    }

    /**
     * Unlike setText, an empty title hides the title view entirely.
     */
    public void setTitleText(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(GONE);
            }
        }
    }

    /**
     * Stores the color and applies it to the title view once that view exists.
     */
    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        if (titleView != null) {
            titleView.setTextColor(titleTextColor);
        }
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = dpToPixel(titleTextSize);
        if (titleView != null) {
            titleView.setTextSize(titleTextSize);
        }
    }

    /**
     * Stores the color and repaints the top divider's background with it once the divider exists.
     */
    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;

        if (topLine != null) {
            topLine.setBackgroundColor(topLineColor);
        }
    }

    /**
     * Stores the margin and turns its flag on; the top divider keeps its right margin only while
     * that flag is set.
     */
    public void setTopLineMarginLeft(int margin) {
        this.topLineLeftMargin = margin;
        hasTopLineLeftMargin = true;
        if (this.topLine != null) {
            topLine.setMargin(margin, hasTopLineRightMargin ? topLineRightMargin : 0);
        }
    }

    /**
     * Stores the margin and sets its flag; the left side stays at its stored value only while its
     * own flag is on.
     */
    public void setTopLineMarginRight(int margin) {
        this.topLineRightMargin = margin;
        hasTopLineRightMargin = true;
        if (this.topLine != null) {
            topLine.setMargin(hasTopLineLeftMargin ? topLineLeftMargin : 0, margin);
        }
    }
}
