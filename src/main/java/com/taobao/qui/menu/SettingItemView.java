/*
 * Builds one row of a settings menu as a vertical LinearLayout that stacks, from top to bottom, a
 * title, a top divider, a content row, a bottom divider and an annotation line. The content row is
 * a RelativeLayout that holds an optional icon, a main text with a sub text below it, and on the
 * right a navigation view, a right image, a right text and an icon-font label to the left of that
 * text. The constructor fills every setting field from defaults and then from styled attributes,
 * and only afterwards builds the child views from those fields. Each public setter stores its
 * value in a field and, where the view exists, pushes it to that view. layoutRightViews and
 * layoutRightTextIcon recompute the right-side relative rules, and the text area's anchor, after
 * any change to what is visible on the right.
 */
package com.taobao.qui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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

import androidx.annotation.ColorInt;

import com.taobao.qui.DensityUtil;
import com.taobao.qui.R;
import com.taobao.qui.cell.CeDivider;
import com.taobao.qui.cell.CeIconFontTextView;

/**
 * Each configurable piece is held twice: once as a field, read from attributes or set through a
 * setter, and once as the live child view built from that field. The setters keep the two in step.
 */
public class SettingItemView extends LinearLayout {
    /**
     * Used for the gap between the right text and the right image, for the right text's
     * compound-drawable padding, and for the right margin of the icon-font label. It is converted
     * with dpToPx at each use.
     */
    private static final int SPACING_DP = 8;
    private boolean needTopLine;
    private boolean needBottomLine;
    /**
     * Starts as true so the navigation view is shown unless an attribute or setNeedNav turns it
     * off. It also decides whether the right views carry a right margin, and whether the text area
     * is anchored to the navigation view.
     */
    protected boolean needNav = true;
    private CharSequence titleText;
    private int titleTextColor;
    private int titleTextSize;
    private int titleMarginTop;
    private int titleMarginLeft;
    private int titleMarginRight;
    private int titleMarginBottom;
    /**
     * The four enabled flags decide whether the stored divider margins are applied. When a flag is
     * false, the matching side of that divider is set to 0 while the stored margin value is kept.
     */
    private boolean topLineLeftMarginEnabled;
    private boolean topLineRightMarginEnabled;
    private int topLineColor;
    private int topLineHeight;
    private int topLineLeftMargin;
    private int topLineRightMargin;
    private boolean bottomLineLeftMarginEnabled;
    private boolean bottomLineRightMarginEnabled;
    private int bottomLineColor;
    private int bottomLineHeight;
    private int bottomLineLeftMargin;
    private int bottomLineRightMargin;
    /**
     * Applied as the content row's minimum height. The default is WRAP_CONTENT, and addContentRow
     * reads that value as the signal to fill in vertical padding.
     */
    private int itemHeight;
    private Drawable backgroundDrawable;
    private int backgroundColor;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private CharSequence iconText;
    private int iconTextSize;
    private int iconTextColor;
    private Drawable iconDrawable;
    private int iconWidth;
    private int iconHeight;
    private int iconRightMargin;
    private CeDivider topLineDivider;
    private CeDivider bottomLineDivider;
    private TextView titleView;
    private CeIconFontTextView iconView;
    private CharSequence text;
    private int textSize;
    private int textColor;
    private CharSequence subText;
    private int subTextSize;
    private int subTextColor;
    private int subTextMarginTop;
    private Drawable rightTextIcon;
    private CharSequence rightTextLeftIconText;
    private int rightTextLeftIconTextSize;
    private int rightTextLeftIconTextColor;
    private CharSequence rightText;
    private int rightTextSize;
    private int rightTextColor;
    private Drawable rightTextBackground;
    private Drawable rightImageDrawable;
    private int rightImageWidth;
    private int rightImageHeight;
    private int rightMargin;
    private Drawable navDrawable;
    private int navDrawableWidth;
    private int navDrawableHeight;
    private String navIconText;
    private int navIconTextSize;
    private int navIconTextColor;
    private CharSequence annotationText;
    private int annotationTextSize;
    private int annotationTextColor;
    private int annotationTextMarginTop;
    private int annotationTextMarginBottom;
    private int annotationTextMarginLeft;
    private int annotationTextMarginRight;
    private TextView textView;
    private TextView subTextView;
    private TextView rightTextView;
    private ImageView rightImageView;
    private CeIconFontTextView rightTextLeftIconFontView;
    private ImageView navImageView;
    private CeIconFontTextView navIconFontView;
    private TextView annotationView;
    /**
     * Read once in initDefaults. Half of this width is the budget that updateRightTextMaxWidth
     * shares out among the right-side views.
     */
    private int screenWidth;
    /**
     * Wraps the main text and the sub text. Its LEFT_OF anchor is chosen by layoutRightTextIcon,
     * so the text ellipsizes before it reaches whichever right-side view is visible.
     */
    private RelativeLayout textContainer;
    private RelativeLayout contentLayout;

    /**
     * Passes null attributes, so every value comes from the default style attribute and the
     * fallback theme style.
     */
    public SettingItemView(Context context) {
        this(context, null);
    }

    public SettingItemView(final Context context, final AttributeSet attrs) {
        // Uses R.attr.CoMenuItemStyle as the default style attribute, so a theme can style every
        // item at once.
        this(context, attrs, R.attr.CoMenuItemStyle);
    }

    /**
     * The order of the three calls is required. readAttributes passes each field's current value
     * as the fallback, so initDefaults must run first or the fallbacks would be zero. initLayout
     * builds views from the fields, so it must run last.
     */
    public SettingItemView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        //各种默认值设置
        initDefaults();

        // 读取属性
        readAttributes(context, attrs, defStyleAttr);

        //初始化布局
        initLayout();
    }

    /**
     * Converts through DensityUtil using this view's context. All spacing constants pass through
     * here.
     */
    protected int dpToPx(final int dp) {
        return DensityUtil.dp2px(getContext(), dp);
    }

    /**
     * 需要注意顺序，读取后再处理
     */
    private void readAttributes(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Attribute values are resolved from the XML first, then from the style that defStyleAttr
        // points to, then from R.style.CoMenuItemTheme. Most reads pass the current field as the
        // default, so a value set in initDefaults survives when no layer defines the attribute.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CoMenuNavView, defStyleAttr,
                R.style.CoMenuItemTheme);

        // getString returns null when the attribute is absent. addTitleView then hides the title
        // because TextUtils.isEmpty is true for null.
        titleText = array.getString(R.styleable.CoMenuNavView_setting_item_title_text);
        titleTextColor = array.getColor(R.styleable.CoMenuNavView_setting_item_title_text_color, titleTextColor);
        titleTextSize = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_title_text_size, titleTextSize);
        titleMarginTop = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_title_text_margin_top, titleMarginTop);
        titleMarginBottom = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_title_text_margin_bottom, titleMarginBottom);
        titleMarginLeft = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_title_text_margin_left, titleMarginLeft);
        titleMarginRight = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_title_text_margin_right, titleMarginRight);

        //是否需要顶部分割线
        needTopLine = array.getBoolean(R.styleable.CoMenuNavView_setting_item_need_top_line, needTopLine);
        topLineLeftMarginEnabled = array.getBoolean(R.styleable.CoMenuNavView_setting_item_need_top_line_left_margin, topLineLeftMarginEnabled);
        topLineRightMarginEnabled = array.getBoolean(R.styleable.CoMenuNavView_setting_item_need_top_line_right_margin, topLineRightMarginEnabled);

        topLineColor = array.getColor(R.styleable.CoMenuNavView_setting_item_top_line_color, topLineColor);
        topLineHeight = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_top_line_height, bottomLineHeight);

        topLineLeftMargin = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_top_line_left_margin, topLineLeftMargin);
        topLineRightMargin = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_top_line_right_margin, topLineRightMargin);

        //是否需要底部分割线
        needBottomLine = array.getBoolean(R.styleable.CoMenuNavView_setting_item_need_bottom_line, needBottomLine);
        bottomLineLeftMarginEnabled = array.getBoolean(R.styleable.CoMenuNavView_setting_item_need_bottom_line_left_margin, bottomLineLeftMarginEnabled);
        bottomLineRightMarginEnabled = array.getBoolean(R.styleable.CoMenuNavView_setting_item_need_bottom_line_right_margin, bottomLineRightMarginEnabled);

        bottomLineColor = array.getColor(R.styleable.CoMenuNavView_setting_item_bottom_line_color, bottomLineColor);
        bottomLineHeight = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_bottom_line_height, bottomLineHeight);
        bottomLineLeftMargin = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_bottom_line_left_margin, bottomLineLeftMargin);
        bottomLineRightMargin = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_bottom_line_right_margin, bottomLineRightMargin);

        //主要内容相关内容布局参数
        itemHeight = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_height, itemHeight);
        // Stays null when the attribute is absent. It is later handed straight to contentLayout as
        // its background.
        backgroundDrawable = array.getDrawable(R.styleable.CoMenuNavView_setting_item_background);
        backgroundColor = array.getColor(R.styleable.CoMenuNavView_setting_item_background_color,
                getResources().getColor(R.color.setting_item_background));

        paddingLeft = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_padding_left, paddingLeft);
        paddingRight = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_padding_right, paddingRight);
        paddingTop = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_padding_top, paddingTop);
        paddingBottom = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_padding_bottom, paddingBottom);

        // When both iconText and iconDrawable are present, addIconView shows the text and ignores
        // the drawable.
        iconText = array.getString(R.styleable.CoMenuNavView_setting_item_icon_text);
        iconTextSize = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_icon_text_size, iconTextSize);
        iconTextColor = array.getColor(R.styleable.CoMenuNavView_setting_item_icon_text_color, iconTextColor);

        iconDrawable = array.getDrawable(R.styleable.CoMenuNavView_setting_item_icon);
        iconWidth = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_icon_width, iconWidth);
        iconHeight = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_icon_height, iconHeight);
        iconRightMargin = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_icon_right_margin, iconRightMargin);

        //文案区域
        text = array.getString(R.styleable.CoMenuNavView_setting_item_text);
        textColor = array.getColor(R.styleable.CoMenuNavView_setting_item_text_color, textColor);
        textSize = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_text_size, textSize);

        //副文案
        subText = array.getString(R.styleable.CoMenuNavView_setting_item_sub_text);
        subTextSize = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_sub_text_size, subTextSize);
        subTextColor = array.getColor(R.styleable.CoMenuNavView_setting_item_sub_text_color, subTextColor);
        subTextMarginTop = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_sub_text_top_margin, subTextMarginTop);

        // Read here but applied to the right text only when setRightTextLeftIcon is called.
        // addRightViews does not use it.
        rightTextIcon = array.getDrawable(R.styleable.CoMenuNavView_setting_item_right_text_icon);
        //右侧icon
        rightTextLeftIconText = array.getString(R.styleable.CoMenuNavView_setting_item_right_text_left_icon_text);
        rightTextLeftIconTextSize = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_right_text_left_icon_text_size, rightTextLeftIconTextSize);
        rightTextLeftIconTextColor = array.getColor(R.styleable.CoMenuNavView_setting_item_right_text_left_icon_text_color, rightTextLeftIconTextColor);

        //右侧文字
        rightText = array.getString(R.styleable.CoMenuNavView_setting_item_right_text);
        rightTextSize = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_right_text_size, rightTextSize);
        rightTextColor = array.getColor(R.styleable.CoMenuNavView_setting_item_right_text_color, rightTextColor);
        rightTextBackground = array.getDrawable(R.styleable.CoMenuNavView_setting_item_right_text_background);

        //右侧图片
        rightImageDrawable = array.getDrawable(R.styleable.CoMenuNavView_setting_item_right_drawable);
        rightImageWidth = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_right_drawable_width, rightImageWidth);
        rightImageHeight = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_right_drawable_height, rightImageHeight);
        rightMargin = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_right_margin, rightMargin);

        //导航箭头
        navDrawable = array.getDrawable(R.styleable.CoMenuNavView_setting_item_nav_drawable);
        navDrawableWidth = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_nav_drawable_width, navDrawableWidth);
        navDrawableHeight = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_nav_drawable_height, navDrawableHeight);

        //导航箭头为文字
        navIconText = array.getString(R.styleable.CoMenuNavView_setting_item_nav_icon_text);
        navIconTextSize = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_nav_icon_text_size, navIconTextSize);
        navIconTextColor = array.getColor(R.styleable.CoMenuNavView_setting_item_nav_icon_text_color, navIconTextColor);

        //文案下方副标题
        annotationText = array.getString(R.styleable.CoMenuNavView_setting_item_annotation_text);
        annotationTextSize = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_annotation_text_size, annotationTextSize);
        annotationTextColor = array.getColor(R.styleable.CoMenuNavView_setting_item_annotation_text_color, annotationTextColor);
        annotationTextMarginTop = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_annotation_text_margin_top, annotationTextMarginTop);
        annotationTextMarginBottom = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_annotation_text_margin_bottom, annotationTextMarginBottom);
        annotationTextMarginLeft = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_annotation_text_margin_left, annotationTextMarginLeft);
        annotationTextMarginRight = array.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_annotation_text_margin_right, annotationTextMarginRight);

        // The TypedArray must be recycled, and every attribute has already been copied into a
        // field, so nothing reads the array after this point.
        array.recycle();

    }

    private void initLayout() {
        // Children are laid out top to bottom in the order they are added below.
        setOrientation(LinearLayout.VERTICAL);

        // The call order is the visual order. addContentRow also has to run before addBottomLine
        // so that the bottom divider sits below the row.
        addTitleView();

        addTopLine();

        addContentRow();

        addBottomLine();

        addAnnotationView();

    }

    /**
     * Returns how far the icon pushes the text right, so a divider can be indented to start under
     * the text. It measures the icon and takes the larger of the measured width and iconWidth,
     * then adds iconRightMargin. Example: measured 40, iconWidth 48 and margin 12 give 60. A
     * missing or non-visible icon gives 0.
     */
    private int getLineLeftMarginOffset() {
        int offsetMargin = 0;
        if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            iconView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            int iconViewWidth = (iconView.getMeasuredWidth() < iconWidth) ? iconWidth : iconView.getMeasuredWidth();
            int iconMargin = (iconView.getVisibility() == View.VISIBLE) ? iconRightMargin : 0;
            offsetMargin = iconViewWidth + iconMargin;
        }
        return offsetMargin;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    /**
     * With true, the stored left margin plus the icon offset is passed to setBottomLineMarginLeft,
     * which stores the sum as the new left margin, so a later call adds the offset to that stored
     * value. With false, the left margin is set to 0 and the left flag still ends up enabled.
     */
    public void needBottomLineLeftMargin(boolean needed) {
        if (needed) {
            setBottomLineMarginLeft(bottomLineLeftMargin + getLineLeftMarginOffset());
        } else {
            setBottomLineMarginLeft(0);
        }
    }

    /**
     * With false, the stored right margin is kept and only its flag is cleared. The divider is
     * then reapplied with a right margin of 0, so a later call with true restores the earlier
     * value.
     */
    public void needBottomLineRightMargin(boolean needed) {
        if (needed) {
            setBottomLineMarginRight(bottomLineRightMargin);
        } else {
            bottomLineRightMarginEnabled = false;
            if (bottomLineDivider != null) {
                bottomLineDivider.setMargin(bottomLineLeftMarginEnabled ? bottomLineLeftMargin : 0, 0);
            }
        }
    }

    /**
     * Showing the image requires a drawable to have been set, and throws IllegalArgumentException
     * otherwise. Either way the right-side rules are recomputed, because the right text's anchor
     * depends on whether the image is visible.
     */
    public void needShowRightImage(boolean needShowRightImage) {
        if (rightImageView != null) {
            if (needShowRightImage) {
                if (rightImageDrawable == null) {
                    throw new IllegalArgumentException("RightImageDrawable is Null");
                }
                rightImageView.setVisibility(View.VISIBLE);
            } else {
                rightImageView.setVisibility(View.GONE);
            }
        }
        layoutRightViews();
    }

    /**
     * Works like needBottomLineLeftMargin but for the top divider: true stores the left margin
     * plus the icon offset, and false stores 0 as an enabled left margin.
     */
    public void needTopLineLeftMargin(boolean needed) {
        if (needed) {
            setTopLineMarginLeft(topLineLeftMargin + getLineLeftMarginOffset());
        } else {
            setTopLineMarginLeft(0);
        }
    }

    /**
     * Clears only the flag and keeps topLineRightMargin, so the left side is reapplied unchanged
     * and the right side becomes 0.
     */
    public void needTopLineRightMargin(boolean needed) {
        if (needed) {
            setTopLineMarginRight(topLineRightMargin);
        } else {
            topLineRightMarginEnabled = false;
            if (topLineDivider != null) {
                topLineDivider.setMargin(topLineLeftMarginEnabled ? topLineLeftMargin : 0, 0);
            }
        }
    }

    /**
     * 初始化默认值
     */
    protected void initDefaults() {
        // Divider heights are pixels, used directly as the LayoutParams height, so 1 gives a
        // one-pixel line.
        bottomLineHeight = 1;
        topLineHeight = 1;
        // WRAP_CONTENT (-2) marks "no fixed height". The right image and navigation sizes use the
        // same marker and are passed straight into RelativeLayout.LayoutParams.
        itemHeight = LayoutParams.WRAP_CONTENT;
        rightImageWidth = LayoutParams.WRAP_CONTENT;
        rightImageHeight = LayoutParams.WRAP_CONTENT;
        navDrawableWidth = LayoutParams.WRAP_CONTENT;
        navDrawableHeight = LayoutParams.WRAP_CONTENT;
        needTopLine = false;
        needBottomLine = false;
        // Takes the x of the point that DensityUtil.getScreenSize returns, once at construction.
        screenWidth = DensityUtil.getScreenSize(getContext()).x;
    }

    /**
     * sp转px
     */
    protected int spToPx(final int sp) {
        return DensityUtil.sp2px(getContext(), sp);
    }

    /**
     * Uses getText rather than getString, so any styling in the resource text is kept.
     */
    public void setAnnotationText(int resourceId) {
        annotationText = getResources().getText(resourceId);
        setAnnotationText(annotationText);
    }

    /**
     * Null or empty text hides the annotation line entirely. Any other text shows it.
     */
    public void setAnnotationText(CharSequence charSequence) {
        this.annotationText = charSequence;
        if (annotationView != null) {
            if (TextUtils.isEmpty(this.annotationText)) {
                annotationView.setVisibility(View.GONE);
            } else {
                annotationView.setText(this.annotationText);
                annotationView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setAnnotationTextColor(int annotationTextColor) {
        this.annotationTextColor = annotationTextColor;
        if (annotationView != null) {
            annotationView.setTextColor(annotationTextColor);
        }
    }

    public void setAnnotationTextSize(int annotationTextSize) {
        // The argument is in sp. It is converted to pixels, stored, and applied with
        // COMPLEX_UNIT_PX, so the field always holds pixels.
        this.annotationTextSize = spToPx(annotationTextSize);
        if (annotationView != null) {
            annotationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.annotationTextSize);
        }
    }

    public void setBottomLineColor(int bottomLineColor) {
        this.bottomLineColor = bottomLineColor;
        if (bottomLineDivider != null) {
            bottomLineDivider.setBackgroundColor(bottomLineColor);
        }
    }

    /**
     * Setting a left margin also turns the left flag on. The right side keeps its margin only when
     * its own flag is set, and gets 0 otherwise.
     */
    public void setBottomLineMarginLeft(int bottomLineMarginLeft) {
        this.bottomLineLeftMargin = bottomLineMarginLeft;
        bottomLineLeftMarginEnabled = true;
        if (bottomLineDivider != null) {
            bottomLineDivider.setMargin(bottomLineMarginLeft, bottomLineRightMarginEnabled ? bottomLineRightMargin : 0);
        }
    }

    /**
     * Mirrors setBottomLineMarginLeft: turns the right flag on, and keeps the left margin only
     * when the left flag is set.
     */
    public void setBottomLineMarginRight(int bottomLineMarginRight) {
        this.bottomLineRightMargin = bottomLineMarginRight;
        bottomLineRightMarginEnabled = true;
        if (bottomLineDivider != null) {
            bottomLineDivider.setMargin(bottomLineLeftMarginEnabled ? bottomLineLeftMargin : 0, bottomLineMarginRight);
        }

    }

    /**
     * A null drawable hides the icon only when there is no icon text, since the text can still be
     * shown. The right margin is then recomputed so that a hidden icon leaves no gap. The existing
     * LayoutParams object is changed in place.
     */
    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
        if (iconView != null) {
            if (iconDrawable != null) {
                // Bounds are set to the drawable's minimum size before it is installed as the
                // background.
                iconDrawable.setBounds(0, 0,
                        iconDrawable.getMinimumWidth(),
                        iconDrawable.getMinimumHeight());
                iconView.setBackgroundDrawable(iconDrawable);
                iconView.setVisibility(View.VISIBLE);
            } else if (TextUtils.isEmpty(iconText)) {
                iconView.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            lp.rightMargin = (iconView.getVisibility() == View.VISIBLE) ? iconRightMargin : 0;
        }
    }

    /**
     * Width and height are pixels and replace the LayoutParams size directly. The icon's right
     * margin is left as it is.
     */
    public void setIconSize(int width, int height) {
        if (iconView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            iconView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Loads the resource text and delegates to setIconText(CharSequence), which decides
     * visibility.
     */
    public void setIconText(int resourceId) {
        this.iconText = getResources().getText(resourceId);
        setIconText(iconText);
    }

    /**
     * Empty text hides the icon even when an icon drawable was set earlier. The right margin
     * follows the icon's visibility, so a hidden icon adds no offset.
     */
    public void setIconText(CharSequence iconText) {
        this.iconText = iconText;
        if (iconView != null) {
            if (!TextUtils.isEmpty(iconText)) {
                iconView.setText(iconText);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
            lp.rightMargin = (iconView.getVisibility() == View.VISIBLE) ? iconRightMargin : 0;
            iconView.setLayoutParams(lp);
        }
    }

    /**
     * A color of 0 is stored but not pushed to the view, so a fully transparent color cannot be
     * applied this way.
     */
    public void setIconTextColor(@ColorInt int iconTextColor) {
        this.iconTextColor = iconTextColor;
        if (iconView != null && iconTextColor != 0) {
            iconView.setTextColor(iconTextColor);
        }
    }

    /**
     * The size is in pixels and is applied as COMPLEX_UNIT_PX without conversion, unlike the
     * sp-based text size setters.
     */
    public void setIconTextSize(int iconTextSize) {
        this.iconTextSize = iconTextSize;
        if (iconView != null) {
            iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        }
    }

    /**
     * The divider always exists after construction, so no null check is done here. Hiding it uses
     * GONE, so it takes up no height.
     */
    public void setNeedBottomLine(boolean needed) {
        this.needBottomLine = needed;
        if (needed) {
            bottomLineDivider.setVisibility(View.VISIBLE);
        } else {
            bottomLineDivider.setVisibility(View.GONE);
        }
    }

    /**
     * When turned on, the icon-font view is used if R.string.ic_enter is non-empty, and the image
     * view otherwise. When turned off, the image becomes INVISIBLE, keeping its space, and the
     * font view becomes GONE. Right-side margins depend on needNav, so they are recomputed
     * afterwards.
     */
    public void setNeedNav(boolean needed) {
        this.needNav = needed;
        if (needed) {
            if (!TextUtils.isEmpty(getResources().getString(R.string.ic_enter))) {
                navIconFontView.setVisibility(View.VISIBLE);
            } else {
                navImageView.setVisibility(View.VISIBLE);
            }
        } else {
            navImageView.setVisibility(View.INVISIBLE);
            navIconFontView.setVisibility(View.GONE);
        }
        layoutRightViews();
    }

    public void setNeedTopLine(boolean needed) {
        this.needTopLine = needed;
        if (needed) {
            topLineDivider.setVisibility(View.VISIBLE);
        } else {
            topLineDivider.setVisibility(View.GONE);
        }
    }

    /**
     * A null drawable is stored but leaves the view's image and visibility as they were. A
     * non-null one is shown and may be swapped by scaleRightImage for a smaller copy, after which
     * the right text is re-anchored.
     */
    public void setRightImageDrawable(Drawable rightImageDrawable) {
        if (rightImageView != null) {
            this.rightImageDrawable = rightImageDrawable;
            if (rightImageDrawable != null) {
                rightImageView.setImageDrawable(rightImageDrawable);
                rightImageView.setVisibility(View.VISIBLE);
                scaleRightImage(this.rightImageDrawable);
            }
        }
        layoutRightViews();
    }

    /**
     * A BitmapDrawable is resampled to exactly width by height, ignoring aspect ratio. For
     * example, a 96x96 bitmap asked for 48x48 becomes a new 48x48 drawable. rightImageDrawable is
     * not replaced, so later calls always scale from the original bitmap. Other drawables are
     * sized through the view's LayoutParams instead.
     */
    public void setRightImageSize(int width, int height) {
        rightImageWidth = width;
        rightImageHeight = height;

        if (rightImageDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) rightImageDrawable).getBitmap();
            // If the bitmap already matches the requested size, no new bitmap is created.
            if (bitmap.getHeight() == height && bitmap.getWidth() == width) {
                return; // 大小相同的情况下，不需要处理
            }
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            BitmapDrawable scaledDrawable = new BitmapDrawable(getResources(), scaledBitmap);
            rightImageView.setImageDrawable(scaledDrawable);
        } else {
            ViewGroup.LayoutParams layoutParams = rightImageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            rightImageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Null or empty text hides the right text. Its visibility drives both the text area's anchor
     * and the max-width budget, so the layout is recomputed.
     */
    public void setRightText(CharSequence text) {
        this.rightText = text;
        if (rightTextView != null) {
            if (!TextUtils.isEmpty(text)) {
                rightTextView.setText(text);
                rightTextView.setVisibility(View.VISIBLE);
            } else {
                rightTextView.setVisibility(View.GONE);
            }
        }
        layoutRightViews();
    }

    /**
     * Null is passed through to the view, which clears any earlier background.
     */
    public void setRightTextBackground(Drawable background) {
        this.rightTextBackground = background;
        if (rightTextView != null) {
            rightTextView.setBackgroundDrawable(rightTextBackground);
        }
    }

    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
        if (rightTextView != null) {
            rightTextView.setTextColor(rightTextColor);
        }
    }

    /**
     * Nothing changes on the view when the drawable is null. setCompoundDrawables draws each
     * drawable at its own bounds, which is why the bounds are set first. The current right image
     * drawable is put on the right side of the same text.
     */
    public void setRightTextLeftIcon(Drawable iconDrawable) {
        if (rightTextView != null) {
            this.rightTextIcon = iconDrawable;
            if (rightTextIcon != null) {
                rightTextIcon.setBounds(0, 0,
                        rightTextIcon.getMinimumWidth(),
                        rightTextIcon.getMinimumHeight());
                rightTextView.setCompoundDrawables(rightTextIcon, null, rightImageDrawable, null);
                rightTextView.setCompoundDrawablePadding(dpToPx(SPACING_DP));
                rightTextView.setVisibility(View.VISIBLE);
            }
        }
        layoutRightTextIcon();
    }

    /**
     * Empty text is ignored and does not hide a label shown earlier. The text area is re-anchored
     * because the label, when visible, takes priority as its anchor.
     */
    public void setRightTextLeftIconText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            rightTextLeftIconText = text;
            rightTextLeftIconFontView.setText(rightTextLeftIconText);
            rightTextLeftIconFontView.setVisibility(View.VISIBLE);
        }
        layoutRightTextIcon();
    }

    /**
     * As with setIconTextColor, a color of 0 is stored but not applied to the view.
     */
    public void setRightTextLeftIconTextColor(int rightTextLeftIconTextColor) {
        this.rightTextLeftIconTextColor = rightTextLeftIconTextColor;
        if (rightTextLeftIconFontView != null && rightTextLeftIconTextColor != 0) {
            rightTextLeftIconFontView.setTextColor(rightTextLeftIconTextColor);
        }
    }

    /**
     * The size is in pixels and is applied with COMPLEX_UNIT_PX.
     */
    public void setRightTextLeftIconTextSize(int rightTextLeftIconTextSize) {
        this.rightTextLeftIconTextSize = rightTextLeftIconTextSize;
        if (rightTextLeftIconFontView != null) {
            rightTextLeftIconFontView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextLeftIconTextSize);
        }
    }

    /**
     * The field stores the pixel conversion, but the view gets the raw argument through
     * TextView.setTextSize(float), which reads it as sp.
     */
    public void setRightTextSize(int rightTextSize) {
        this.rightTextSize = spToPx(rightTextSize);
        if (rightTextView != null) {
            rightTextView.setTextSize(rightTextSize);
        }
    }

    /**
     * Because rightTextView exists after construction, the first branch runs. A later
     * layoutRightViews call recomputes the text view's right margin and replaces the value set
     * here.
     */
    public void setRightViewMarginRight(int margin) {
        this.rightMargin = margin;
        if (rightTextView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightTextView.getLayoutParams();
            params.rightMargin = margin;
            rightTextView.setLayoutParams(params);
        } else if (rightImageView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightImageView.getLayoutParams();
            params.rightMargin = margin;
            rightImageView.setLayoutParams(params);
        }
    }

    /**
     * Loads the resource text and delegates to setSubText(CharSequence).
     */
    public void setSubText(int resourceId) {
        this.subText = getResources().getText(resourceId);
        setSubText(subText);
    }

    /**
     * Empty text is ignored and does not hide a sub text already shown. With text, the row is
     * switched to wrap its content and, if both vertical paddings are 0, both take paddingLeft.
     * Example: paddingLeft 32 with top and bottom 0 gives 32 on all three sides.
     */
    public void setSubText(CharSequence subText) {
        this.subText = subText;
        if (subTextView != null && !TextUtils.isEmpty(subText)) {
            subTextView.setText(subText);
            subTextView.setVisibility(View.VISIBLE);

            //item由于存在文案，需要设置高度
            if (paddingTop == 0 && paddingBottom == 0) {
                paddingTop = paddingLeft;
                paddingBottom = paddingLeft;
            }
            ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
            lp.height = LayoutParams.WRAP_CONTENT;
            contentLayout.setLayoutParams(lp);
            contentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    public void setSubTextColor(int subTextColor) {
        this.subTextColor = subTextColor;
        if (subTextView != null) {
            subTextView.setTextColor(subTextColor);
        }
    }

    /**
     * The existing RelativeLayout params are changed, so the BELOW rule under the main text is
     * kept.
     */
    public void setSubTextMarginTop(int subTextMarginTop) {
        this.subTextMarginTop = subTextMarginTop;
        if (subTextView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) subTextView.getLayoutParams();
            params.topMargin = subTextMarginTop;
            subTextView.setLayoutParams(params);
        }
    }

    /**
     * Same conversion split as setRightTextSize: the field holds pixels, while the view gets the
     * raw value as sp.
     */
    public void setSubTextSize(int subTextSize) {
        this.subTextSize = spToPx(subTextSize);
        if (subTextView != null) {
            subTextView.setTextSize(subTextSize);
        }
    }

    /**
     * Loads the resource text and delegates to setText(CharSequence).
     */
    public void setText(int resourceId) {
        this.text = getResources().getText(resourceId);
        setText(text);
    }

    /**
     * Empty text is stored but leaves the previous text on screen, because the view is updated
     * only for non-empty text.
     */
    public void setText(CharSequence text) {
        this.text = text;
        if (textView != null && !TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (textView != null) {
            textView.setTextColor(textColor);
        }
    }

    /**
     * The field holds pixels from spToPx, while the view receives the raw argument as sp.
     */
    public void setTextSize(int textSize) {
        this.textSize = spToPx(textSize);
        if (textView != null) {
            textView.setTextSize(textSize);
        }
    }

    public void setTitleText(int resourceId) {
        this.titleText = getResources().getText(resourceId);
        setTitleText(titleText);
    }

    /**
     * Null or empty hides the title line, and any other text shows it.
     */
    public void setTitleText(CharSequence textName) {
        this.titleText = textName;
        if (titleView != null) {
            if (!TextUtils.isEmpty(this.titleText)) {
                titleView.setText(this.titleText);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        if (titleView != null) {
            titleView.setTextColor(titleTextColor);
        }
    }

    /**
     * The field stores pixels, while the view receives the raw argument as sp.
     */
    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = spToPx(titleTextSize);
        if (titleView != null) {
            titleView.setTextSize(titleTextSize);
        }
    }

    public void setTopLineColor(int topLineColor) {
        this.topLineColor = topLineColor;
        if (topLineDivider != null) {
            topLineDivider.setBackgroundColor(topLineColor);
        }
    }

    /**
     * Turns the top left flag on. The right side keeps its margin only when its own flag is set.
     */
    public void setTopLineMarginLeft(int topLineMarginLeft) {
        this.topLineLeftMargin = topLineMarginLeft;
        topLineLeftMarginEnabled = true;
        if (topLineDivider != null) {
            topLineDivider.setMargin(topLineMarginLeft, topLineRightMarginEnabled ? topLineRightMargin : 0);
        }
    }

    /**
     * Turns the top right flag on. The left side keeps its margin only when its own flag is set.
     */
    public void setTopLineMarginRight(int topLineMarginRight) {
        this.topLineRightMargin = topLineMarginRight;
        topLineRightMarginEnabled = true;
        if (topLineDivider != null) {
            topLineDivider.setMargin(topLineLeftMarginEnabled ? topLineLeftMargin : 0, topLineMarginRight);
        }
    }

    /**
     * Added with LinearLayout's default params, which in a vertical layout fill the width. The
     * margin attributes are applied as padding inside the view.
     */
    private void addAnnotationView() {
        annotationView = new TextView(getContext());
        annotationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, annotationTextSize);
        annotationView.setTextColor(annotationTextColor);
        annotationView.setPadding(annotationTextMarginLeft, annotationTextMarginTop, annotationTextMarginRight, annotationTextMarginBottom);
        addView(annotationView);
        if (TextUtils.isEmpty(annotationText)) {
            annotationView.setVisibility(View.GONE);
        } else {
            annotationView.setText(annotationText);
            annotationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The height comes from bottomLineHeight in pixels. The horizontal insets passed to
     * CeDivider.setMargin are 0 unless the matching flag is enabled.
     */
    private void addBottomLine() {
        bottomLineDivider = new CeDivider(getContext());
        bottomLineDivider.setBackgroundColor(bottomLineColor);
        bottomLineDivider.setMargin(bottomLineLeftMarginEnabled ? bottomLineLeftMargin : 0,
                bottomLineRightMarginEnabled ? bottomLineRightMargin : 0);
        ViewGroup.MarginLayoutParams lpLine = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, bottomLineHeight);
        addView(bottomLineDivider, lpLine);
        if (needBottomLine) {
            bottomLineDivider.setVisibility(View.VISIBLE);
        } else {
            bottomLineDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The main text gets the id setting_item_text so the sub text can be placed BELOW it. lpText
     * is applied to textContainer, not to the text itself, which places the whole container right
     * of the icon and centered vertically.
     */
    private void addTextViews() {
        textView = new TextView(getContext());
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTextColor(textColor);
        textView.setId(R.id.setting_item_text);
        RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpText.addRule(RelativeLayout.CENTER_VERTICAL);
        lpText.addRule(RelativeLayout.RIGHT_OF, R.id.setting_item_icon);

        textContainer = new RelativeLayout(getContext());
        textContainer.setGravity(Gravity.CENTER_VERTICAL);
        textContainer.addView(textView);

        subTextView = new TextView(getContext());
        subTextView.setSingleLine(true);
        subTextView.setEllipsize(TextUtils.TruncateAt.END);
        subTextView.setText(subText);
        subTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
        subTextView.setTextColor(subTextColor);
        RelativeLayout.LayoutParams lpSubText = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lpSubText.addRule(RelativeLayout.BELOW, R.id.setting_item_text);
        lpSubText.topMargin = subTextMarginTop;
        subTextView.setLayoutParams(lpSubText);

        textContainer.addView(subTextView);
        // Only the container joins the content row. layoutRightTextIcon later adds its LEFT_OF
        // rule to these same params.
        contentLayout.addView(textContainer, lpText);

        // The main text has no visibility check, so it stays visible even with no text. Only the
        // sub text is hidden when empty.
        if (TextUtils.isEmpty(subText)) {
            subTextView.setVisibility(View.GONE);
        } else {
            subTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the middle row. Its children must be added in this order: addTextViews creates
     * textContainer, and addRightViews ends in layoutRightTextIcon, which reads textContainer.
     */
    private void addContentRow() {
        contentLayout = new RelativeLayout(getContext());

        //subTextView添加了文案，所以重新计算高度
        if (!TextUtils.isEmpty(subText) && subTextMarginTop > 0) {
            itemHeight = LayoutParams.WRAP_CONTENT;
        }

        LayoutParams lpLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.setBackgroundDrawable(backgroundDrawable);
        // With WRAP_CONTENT this minimum is -2, so it has no effect and the row takes its content
        // height plus padding.
        contentLayout.setMinimumHeight(itemHeight);

        if (itemHeight == LayoutParams.WRAP_CONTENT) {
            //item由于存在文案或者icon，需要设置高度
            if (paddingTop == 0 && paddingBottom == 0) {
                paddingTop = paddingLeft;
                paddingBottom = paddingLeft;
            }
        }
        contentLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        addView(contentLayout, lpLayout);
        addIconView();
        addTextViews();
        addNavViews();
        addRightViews();

    }

    /**
     * The icon gets the id setting_item_icon, which the text container's RIGHT_OF rule refers to.
     * iconWidth and iconHeight replace WRAP_CONTENT only when both are positive. Icon text wins
     * over the drawable, and with neither the icon is GONE.
     */
    private void addIconView() {
        iconView = new CeIconFontTextView(getContext());
        iconView.setGravity(Gravity.CENTER);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        iconView.setTextColor(iconTextColor);
        iconView.setId(R.id.setting_item_icon);
        RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        lpIcon.rightMargin = iconRightMargin;
        if (iconWidth > 0 && iconHeight > 0) {
            lpIcon.height = iconHeight;
            lpIcon.width = iconWidth;
        }
        if (iconDrawable != null || !TextUtils.isEmpty(iconText)) {
            if (!TextUtils.isEmpty(iconText)) {
                iconView.setText(iconText);
            } else {
                iconDrawable.setBounds(0, 0,
                        iconDrawable.getMinimumWidth(),
                        iconDrawable.getMinimumHeight());
                iconView.setBackgroundDrawable(iconDrawable);
            }
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        contentLayout.addView(iconView, lpIcon);
    }

    /**
     * Builds two navigation views at the same right-aligned, centered spot: an image with the id
     * setting_item_nav, and an icon-font label. The image is visible only when a drawable exists
     * and needNav is true.
     */
    private void addNavViews() {
        navImageView = new ImageView(getContext());
        navImageView.setId(R.id.setting_item_nav);
        navImageView.setImageDrawable(navDrawable);
        RelativeLayout.LayoutParams navLayoutParams = new RelativeLayout.LayoutParams(navDrawableWidth, navDrawableHeight);
        navLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        navLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(navImageView, navLayoutParams);
        if (navDrawable != null && needNav) {
            navImageView.setVisibility(View.VISIBLE);
        } else {
            navImageView.setVisibility(View.GONE);
        }

        navIconFontView = new CeIconFontTextView(getContext());
        navIconFontView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lpNavIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpNavIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpNavIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        contentLayout.addView(navIconFontView, lpNavIcon);
        String enterIcon = getResources().getString(R.string.ic_enter);
        // When R.string.ic_enter is non-empty and needNav is true, the font label replaces the
        // image, which becomes INVISIBLE rather than GONE so the setting_item_nav anchor keeps its
        // size. A negative right margin of 4dp moves the glyph into the row's right padding.
        if (!TextUtils.isEmpty(enterIcon) && needNav) {
            navIconFontView.setText(R.string.ic_enter);
            navIconFontView.setVisibility(View.VISIBLE);
            navImageView.setVisibility(View.INVISIBLE);
            ((RelativeLayout.LayoutParams) navIconFontView.getLayoutParams()).rightMargin =
                    -DensityUtil.dp2px(getContext(), 4.0F);
        } else {
            navIconFontView.setVisibility(View.GONE);
        }
        // Size and color are applied whether or not the label is shown, so the values are already
        // in place if setNeedNav shows it later.
        navIconFontView.setTextSize(TypedValue.COMPLEX_UNIT_PX, navIconTextSize);
        navIconFontView.setTextColor(navIconTextColor);
    }

    /**
     * Builds the right-side views. The image sits at the parent's right, the right text LEFT_OF
     * the image, and the icon-font label LEFT_OF the right text, 8dp apart. layoutRightViews then
     * fixes the final rules for what is visible.
     */
    private void addRightViews() {
        rightImageView = new ImageView(getContext());
        rightImageView.setId(R.id.setting_item_right_image);
        RelativeLayout.LayoutParams rightImageLayoutParams = new RelativeLayout.LayoutParams(rightImageWidth, rightImageHeight);
        rightImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // With navigation, the margin clears the navigation drawable. Example: rightMargin 24 and
        // a drawable 36 wide give 60. Without navigation the margin is 0. The same formula appears
        // for the right text and in layoutRightViews.
        rightImageLayoutParams.rightMargin = (!needNav) ? 0 : rightMargin + (navDrawable == null ? 0 : navDrawable.getMinimumWidth());
        contentLayout.addView(rightImageView, rightImageLayoutParams);
        if (rightImageDrawable == null) {
            rightImageView.setVisibility(View.GONE);
        } else {
            rightImageView.setImageDrawable(rightImageDrawable);
            rightImageView.setVisibility(View.VISIBLE);
            scaleRightImage(rightImageDrawable);
        }

        RelativeLayout.LayoutParams rightTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rightTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightTextLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_image);
        rightTextLayoutParams.rightMargin = (!needNav) ? 0 : rightMargin + (navDrawable == null ? 0 : navDrawable.getMinimumWidth());

        rightTextView = new TextView(getContext());
        rightTextView.setSingleLine(true);
        rightTextView.setEllipsize(TextUtils.TruncateAt.END);
        rightTextView.setId(R.id.setting_item_right_text);
        rightTextView.setText(rightText);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        rightTextView.setTextColor(rightTextColor);
        if (rightTextBackground != null) {
            rightTextView.setBackgroundDrawable(rightTextBackground);
        }
        rightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        if (TextUtils.isEmpty(rightText)) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
        }

        //右侧文字----->放在最右侧
        contentLayout.addView(rightTextView, rightTextLayoutParams);

        //右侧icon
        rightTextLeftIconFontView = new CeIconFontTextView(getContext());
        rightTextLeftIconFontView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextLeftIconTextSize);
        rightTextLeftIconFontView.setTextColor(rightTextLeftIconTextColor);
        rightTextLeftIconFontView.setId(R.id.setting_item_right_text_left_icon_font_view);
        // With non-empty text the label keeps its default VISIBLE state. Only empty text hides it.
        if (!TextUtils.isEmpty(rightTextLeftIconText)) {
            rightTextLeftIconFontView.setText(rightTextLeftIconText);
        } else {
            rightTextLeftIconFontView.setVisibility(View.GONE);
        }
        RelativeLayout.LayoutParams lpLeftIconFont = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpLeftIconFont.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_text);
        lpLeftIconFont.addRule(RelativeLayout.CENTER_VERTICAL);
        lpLeftIconFont.rightMargin = dpToPx(SPACING_DP);
        contentLayout.addView(rightTextLeftIconFontView, lpLeftIconFont);

        // Called while building, so the right text's anchor, its max width and the text
        // container's anchor all match the initial visibility.
        layoutRightViews();
    }

    /**
     * The title margin attributes are applied as padding on a full-width view. The title is hidden
     * when its text is empty.
     */
    private void addTitleView() {
        titleView = new TextView(getContext());
        titleView.setText(titleText);
        titleView.setTextColor(titleTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        LayoutParams lpTextView = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        titleView.setPadding(titleMarginLeft, titleMarginTop, titleMarginRight, titleMarginBottom);
        addView(titleView, lpTextView);

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the top line's own height, color, margins and flags, in the same way as addBottomLine.
     */
    private void addTopLine() {
        topLineDivider = new CeDivider(getContext());
        topLineDivider.setBackgroundColor(topLineColor);
        topLineDivider.setMargin(topLineLeftMarginEnabled ? topLineLeftMargin : 0,
                topLineRightMarginEnabled ? topLineRightMargin : 0);
        ViewGroup.MarginLayoutParams lpLine = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, topLineHeight);
        addView(topLineDivider, lpLine);
        if (needTopLine) {
            topLineDivider.setVisibility(View.VISIBLE);
        } else {
            topLineDivider.setVisibility(View.GONE);
        }
    }

    /**
     * When the image is visible, it is pinned to the parent's right with the navigation-based
     * margin, and the right text is unpinned from the parent's right (a value of 0 removes the
     * rule), placed LEFT_OF the image, and given an 8dp gap. Otherwise the text itself is pinned
     * right with the navigation-based margin. The max width and the text container's anchor are
     * then refreshed.
     */
    private void layoutRightViews() {
        RelativeLayout.LayoutParams rightTextParams = (RelativeLayout.LayoutParams) rightTextView.getLayoutParams();
        if (rightImageView.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams rightImageParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            rightImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightImageParams.rightMargin = (!needNav) ? 0 : rightMargin + (navDrawable == null ? 0 : navDrawable.getMinimumWidth());

            rightTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            rightTextParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_image);

            rightTextParams.rightMargin = dpToPx(SPACING_DP);
        } else {
            rightTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightTextParams.rightMargin = (!needNav) ? 0 : rightMargin + (navDrawable == null ? 0 : navDrawable.getMinimumWidth());
        }

        // The text view's params are reassigned so that the changed rules are applied to it.
        rightTextView.setLayoutParams(rightTextParams);

        updateRightTextMaxWidth();

        layoutRightTextIcon();
    }

    /**
     * Anchors the text container to the leftmost visible right-side view, checked in this order:
     * icon-font label, right text, right image, navigation. Each gets rightMargin as the gap,
     * except navigation, which gets twice that (24 becomes 48). With none of these, the margin
     * becomes 0, and a LEFT_OF rule set by an earlier call is not cleared here.
     */
    private void layoutRightTextIcon() {
        RelativeLayout.LayoutParams textContainerLayoutParam = (RelativeLayout.LayoutParams) textContainer.getLayoutParams();
        if (rightTextLeftIconFontView.getVisibility() == View.VISIBLE) {
            textContainerLayoutParam.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_text_left_icon_font_view);
            textContainerLayoutParam.rightMargin = rightMargin;
        } else if (rightTextView.getVisibility() == View.VISIBLE) {
            textContainerLayoutParam.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_text);
            textContainerLayoutParam.rightMargin = rightMargin;
        } else if (rightImageView.getVisibility() == View.VISIBLE) {
            textContainerLayoutParam.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_image);
            textContainerLayoutParam.rightMargin = rightMargin;
        } else if (needNav) {
            textContainerLayoutParam.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_nav);
            textContainerLayoutParam.rightMargin = rightMargin * 2;
        } else {
            textContainerLayoutParam.rightMargin = 0;
        }
        textContainer.setLayoutParams(textContainerLayoutParam);
    }

    /**
     * Limits the right image to the height in R.dimen.setting_item_right_image_max_size. Whether
     * or not any scaling happens, the content row's top and bottom padding are then set to 0, and
     * the stored paddingTop and paddingBottom fields stay as they were.
     */
    private void scaleRightImage(Drawable imageDrawable) {
        int maxHeight = getResources().getDimensionPixelSize(R.dimen.setting_item_right_image_max_size);
        //等于maxHeight需不需要压缩，可能存在图片和imageView大小不一致
        if (imageDrawable instanceof BitmapDrawable) {
            // Only a bitmap taller than the limit is resampled. A bitmap at or under the limit is
            // shown as it is.
            if (imageDrawable.getIntrinsicHeight() > maxHeight) {
                Bitmap bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
                // Keeps the aspect ratio. Example: a 200x100 bitmap with a limit of 50 has ratio
                // 2.0, so it becomes 100x50. The cast to int truncates any fractional width.
                float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                int scaledWidth = (int) (maxHeight * ratio);
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, maxHeight, false);
                BitmapDrawable scaledDrawable = new BitmapDrawable(getResources(), scaledBitmap);
                rightImageView.setImageDrawable(scaledDrawable);
            }
        } else {
            // Drawables that are not bitmaps cannot be resampled here, so the height limit is left
            // to the ImageView.
            rightImageView.setMaxHeight(maxHeight);
        }
        contentLayout.setPadding(paddingLeft, 0,
                paddingRight, 0);
    }

    /**
     * Caps the right text at half the screen width minus the space its neighbours need: a visible
     * image's minimum width plus 8dp, a visible icon-font label's measured width plus
     * iconRightMargin, the row's right padding, and the navigation drawable's minimum width.
     * Example: screen 1080 gives 540, then an image of 48 plus 16, padding 32 and navigation 36
     * leave 408.
     */
    private void updateRightTextMaxWidth() {
        int maxTextWidth;
        int width = screenWidth / 2;
        int rightImageNeedWidth = 0;
        if (rightImageView.getVisibility() == View.VISIBLE) {
            int imageWidth = (rightImageDrawable == null) ? 0 : rightImageDrawable.getMinimumWidth();
            int margin = dpToPx(SPACING_DP);
            rightImageNeedWidth = imageWidth + margin;
        }

        int rightLeftIconNeedWidth = 0;
        if (rightTextLeftIconFontView.getVisibility() == View.VISIBLE) {
            // Uses the label's last measured width, which is whatever its most recent measure pass
            // produced.
            rightLeftIconNeedWidth = rightTextLeftIconFontView.getMeasuredWidth() + iconRightMargin;
        }

        maxTextWidth = width - rightImageNeedWidth - rightLeftIconNeedWidth - paddingRight;

        int arrowNeedWidth = 0;
        // Counted whenever a navigation drawable exists, even when needNav is false or the font
        // label is shown in its place.
        if (navDrawable != null) {
            arrowNeedWidth += navDrawable.getMinimumWidth();
        }

        maxTextWidth -= arrowNeedWidth;
        rightTextView.setMaxWidth(maxTextWidth);
    }

}
