/*
 * Builds a settings-style menu row as a vertical LinearLayout whose children, from top to bottom,
 * are a title, a top divider, a RelativeLayout content row, a bottom divider and an annotation
 * text. Construction runs in a fixed order: defaults are set first, styled attributes then
 * overwrite them, and finally every view is created from those fields. The content row holds a
 * left icon, a text block with an optional subtitle, a right arrow (drawable or icon-font glyph),
 * a right image, a right text and a font icon left of that text. Public setters update both the
 * stored field and the live view. Setters that change the right side re-run a chain that
 * repositions the right text, caps its width and points the text block's LEFT_OF rule at the
 * nearest visible right-side view.
 */
package com.taobao.qui.component.menuitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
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

import com.taobao.qui.DensityUtil;
import com.taobao.qui.R;
import com.taobao.qui.cell.CeDivider;
import com.taobao.qui.cell.CeIconFontTextView;

/**
 * CoMenuNavView 组件，默认右边带箭头视图
 * 组件轴线 |icon | 标题                右|
 * <p>
 * 可设置图标样式
 * ①字体图标 样式：icon font
 * ②图像图标 样式：drawable
 * <p>
 * 可设置单行文本
 * ①标题 样式：主标题 + 颜色
 * ②描述 样式：描述   + 颜色
 * <p>
 * 可设置三类右侧视图
 * ①默认右侧箭头
 * ②右侧TextView
 * ③右侧ImageView
 * <p>
 * 可设置上下线条分割线
 * 样式：颜色
 *
 */
public class CoMenuNavView extends LinearLayout {

    /**
     * Whether the right arrow is shown. It also decides whether the right image and right text add
     * the arrow's width to their right margins. It starts true and is read while the views are
     * built; setNeedNav changes it afterwards.
     */
    protected boolean needNav = true;

    /**
     * Gap in dp, converted through dp2px, between the right text and the views beside it: the icon
     * font on its left, and the right image or its compound drawables. At density 3 it becomes 24
     * px.
     */
    private static final int TEXT_DRAWABLE_PADDING = 8;

    private CeIconFontTextView mNavImageIconView;  // 右侧Nav字体图标
    private CharSequence mIconText;         // 标题左侧图标按钮文本
    private int mIconTextSize;              // 标题左侧图标按钮文本字号
    private int mIconTextColor;             // 标题左侧图标按钮文本颜色
    private Drawable mIcon;                 // 标题左侧图标
    private int mIconWidth;                 // 标题左侧图标宽度
    private int mIconHeight;                // 标题左侧图标高度
    private int mIconRightMargin;           // 标题左侧图标右边距
    private CharSequence mTitleText;           // 标题内容
    private int mTitleTextColor;            // 标题文字颜色
    private int mTitleTextSize;             // 标题文字字号
    private int mTitleTextMarginTop;        // 标题文字距顶边距
    private int mTitleTextMarginBottom;        // 标题文字距底边距
    private int mTitleTextMarginLeft;        // 标题文字左边距
    private int mTitleTextMarginRight;        // 标题文字右边距
    private int mTextColor;                 // 文字描述颜色
    private CharSequence mText;                // 文字描述
    private int mTextSize;                  // 文字描述字号
    private int mSubTextMarginTop;          // 副标题文字距离上边距
    private CharSequence mSubText;             // 副标题描述
    private int mSubTextColor;              // 副标题描述颜色
    private int mSubTextSize;               // 副标题描述字号
    private CharSequence mRightTextLeftIconText;// 右边MenuText左侧图标按钮文案
    private int mRightTextLeftIconTextSize; // 右边MenuText左侧图标按钮文案大小
    private int mRightTextLeftIconTextColor; // 右边MenuText左侧图标按钮文案颜色
    private Drawable mRightTextLeftIcon;       // 右边MenuText左侧图标
    private Drawable mRightTextBg;          // 右边MenuText背景
    private CharSequence mRightText;           // 右边MenuText内容
    private int mRightTextColor;            // 右边MenuText颜色
    private int mRightTextSize;             // 右边MenuText字号
    private Drawable mRightImageDrawable;   // 右边图标
    private int mRightImageWidth;           // 右边图标宽度
    private int mRightImageHeight;          // 右边图标高度
    /**
     * Minimum height in px for the content row, or WRAP_CONTENT, which is the default from
     * initDefaultAttrs. setupContent forces WRAP_CONTENT when a subtitle with a positive top
     * margin is set.
     */
    private int mItemHeight;                // 和每个item相关一些视图
    /**
     * Content row padding in px. When the row height wraps and both top and bottom are 0, top and
     * bottom are copied from the left value.
     */
    private int mItemPaddingLeft;
    private int mItemPaddingRight;
    private int mItemPaddingTop;
    private int mItemPaddingBottom;
    private int mItemBackgroundColor;
    /**
     * Set as the content row's background in setupContent; when it is null the row has no
     * background drawable.
     */
    private Drawable mItemBackgroundDrawable;
    /**
     * Serves as the base right margin of the right image and right text, with the arrow width
     * added while needNav is true. It is also the gap between the text block and its nearest
     * right-side neighbour.
     */
    private int mRightViewMarginRight;      // 右侧View的右间距
    private Drawable mNavDrawable;          // 右侧Nav箭头图标
    private int mNavDrawableWidth;          // 右侧Nav箭头图标宽度
    private int mNavDrawableHeight;         // 右侧Nav箭头图标高度
    private String mNavImageIconText;       // 右侧Nav字体图标文本
    private int mNavImageIconTextSize;      // 右侧Nav字体图标字号
    private int mNavImageIconTextColor;     // 右侧Nav字体图标颜色
    private boolean mNeedTopLine;           // 顶部横线是否需要
    private boolean mNeedTopLineLeftMargin; // 顶部横线是否需要左边距
    private boolean mNeedTopLineRightMargin; // 顶部横线是否需要右边距
    private int mTopLineColor;              // 顶部线条颜色
    private int mTopLineHeight;             // 顶部线条宽度
    private int mTopLineMarginLeft;         // 顶部线条左边距
    private int mTopLineMarginRight;        // 顶部线条右边距
    private boolean mNeedBottomLine;        // 底部横线是否需要
    private boolean mNeedBottomLineLeftMargin; // 底部横线是否需要左边距
    private boolean mNeedBottomLineRightMargin; // 底部横线是否需要右边距
    private int mBottomLineColor;           // 底部线条颜色
    private int mBottomLineHeight;          // 底部线条宽度
    private int mBottomLineMarginLeft;      // 底部线条左边距
    private int mBottomLineMarginRight;     // 底部线条右边距
    private CharSequence mAnnotationText;      // 批注文字
    private int mAnnotationTextSize;        // 批注文字字号
    private int mAnnotationTextColor;       // 批注文字颜色
    private int mAnnotationTextTopMargin;   // 批注文字距离上方间距
    private int mAnnotationTextBottomMargin; // 批注文字距离下方间距
    private int mAnnotationTextLeftMargin;  // 批注文字距离左侧间距
    private int mAnnotationTextRightMargin; // 批注文字距离右侧间距

    // RelativeLayout of title text, subtitle text
    private RelativeLayout itemLayout;
    /**
     * Inner layout inside itemLayout that stacks mTextView above mSubTextView.
     * adjustSettingTextRightMargin rewrites its LEFT_OF rule and right margin.
     */
    private RelativeLayout textLayout;

    private TextView mTitleTextView;        // 标题文字内容
    /**
     * When the font glyph is used this view is INVISIBLE rather than GONE, so it still keeps its
     * measured space at the right edge.
     */
    private ImageView mNavImage;         // 右侧本质是nav图标
    private ImageView mRightImageView;      // 右侧图标图像
    private TextView mRightTextView;        // 右侧文字内容
    private TextView mTextView;             // 文字描述
    private TextView mSubTextView;          // 副标题文字描述
    private CeDivider mTopLineView;             // 顶部线条视图
    private CeDivider mBottomLineView;          // 底部线条视图
    private TextView mAnnotationTextView;   // 批注文字视图
    /**
     * Screen width in px, read once in initDefaultAttrs. setRightTextMaxWidth caps the right text
     * at half of this value minus the views beside it.
     */
    private int screenWidth;
    private CeIconFontTextView mRightTextLeftIconView; // 右侧文字左边的字体图标
    private CeIconFontTextView mIconView;   // 标题左侧图标视图

    public CoMenuNavView(Context context) {
        this(context, null);
    }

    public CoMenuNavView(Context context, AttributeSet attrs) {
        // XML inflation uses this constructor. It supplies R.attr.CoMenuItemStyle as the default
        // style attribute, so a theme can style every instance.
        this(context, attrs, R.attr.CoMenuItemStyle);
    }

    /**
     * The three steps must run in this order. initDefaultAttrs sets the values that init uses as
     * attribute fallbacks, and initViews reads the fields that init has filled.
     */
    public CoMenuNavView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaultAttrs();
        init(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Being protected, this method can be overridden. A value set here only survives where the
     * matching attribute is absent, because init passes each field back as the fallback.
     */
    protected void initDefaultAttrs() {
        mBottomLineHeight = 1;
        mTopLineHeight = 1;
        mItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRightImageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRightImageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        mNavDrawableWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        mNavDrawableHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        mNeedTopLine = false;
        mNeedBottomLine = false;
        screenWidth = DensityUtil.getScreenSize(getContext()).x;
    }

    /**
     * Reads every attribute with the current field as its fallback. An attribute missing from the
     * XML, the style and CoMenuItemTheme keeps the value from initDefaultAttrs, or the field's
     * zero or null default. Dimensions arrive in px, colors as ARGB ints, and strings may be null.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoMenuNavView, defStyleAttr,
                R.style.CoMenuItemTheme);
        mTitleText = typedArray.getString(R.styleable.CoMenuNavView_setting_item_title_text);// 标题文字
        mTitleTextColor = typedArray.getColor(R.styleable.CoMenuNavView_setting_item_title_text_color,
                mTitleTextColor);// 标题文字颜色
        mTitleTextSize = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_title_text_size,
                mTitleTextSize);                     // 标题文字字号

        mTitleTextMarginTop = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_title_text_margin_top, mTitleTextMarginTop);                     // 标题文字距顶
        mTitleTextMarginBottom = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_title_text_margin_bottom, mTitleTextMarginBottom);                     // 标题文字距底

        mTitleTextMarginLeft = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_title_text_margin_left, mTitleTextMarginLeft);                     // 标题文字左边距
        mTitleTextMarginRight = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_title_text_margin_right, mTitleTextMarginRight);                     // 标题文字右边距

        mNeedTopLine = typedArray.getBoolean(R.styleable.CoMenuNavView_setting_item_need_top_line, mNeedTopLine);//顶部横线是否需要(false)
        mNeedTopLineLeftMargin = typedArray.getBoolean(
                R.styleable.CoMenuNavView_setting_item_need_top_line_left_margin, mNeedTopLineLeftMargin);//顶部横线是否需要左间距(false)
        mNeedTopLineRightMargin = typedArray.getBoolean(
                R.styleable.CoMenuNavView_setting_item_need_top_line_right_margin, mNeedTopLineRightMargin);//顶部横线是否需要右间距(false)
        mTopLineColor = typedArray.getColor(R.styleable.CoMenuNavView_setting_item_top_line_color, mTopLineColor);//顶部线条颜色
        // The fallback is mBottomLineHeight. It still holds the 1 px set by initDefaultAttrs
        // because the bottom height is only read further down.
        mTopLineHeight = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_top_line_height,
                mBottomLineHeight);                     //顶部线条宽度(1px)
        mTopLineMarginLeft = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_top_line_left_margin, mTopLineMarginLeft);                     //顶部线条左间距
        mTopLineMarginRight = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_top_line_right_margin, mTopLineMarginRight);                     //顶部线条右间距
        mNeedBottomLine = typedArray.getBoolean(R.styleable.CoMenuNavView_setting_item_need_bottom_line,
                mNeedBottomLine);                 //底部横线是否需要(false)
        mNeedBottomLineLeftMargin = typedArray.getBoolean(
                R.styleable.CoMenuNavView_setting_item_need_bottom_line_left_margin, mNeedBottomLineLeftMargin);  //底部横线是否需要左间距(false)
        mNeedBottomLineRightMargin = typedArray.getBoolean(
                R.styleable.CoMenuNavView_setting_item_need_bottom_line_right_margin, mNeedBottomLineRightMargin);  //底部横线是否需要右间距(false)
        mBottomLineColor = typedArray.getColor(R.styleable.CoMenuNavView_setting_item_bottom_line_color,
                mBottomLineColor);                     //底部横线颜色
        mBottomLineHeight = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_bottom_line_height,
                mBottomLineHeight);                     //底部横线宽度(1px)
        mBottomLineMarginLeft = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_bottom_line_left_margin, mBottomLineMarginLeft);                     //底部横线左间距
        mBottomLineMarginRight = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_bottom_line_right_margin, mBottomLineMarginRight);                     //底部横线右间距
        mItemHeight = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_height,
                mItemHeight);    // 高度
        mItemBackgroundDrawable = typedArray.getDrawable(
                R.styleable.CoMenuNavView_setting_item_background);//item视图内部背景图片
        mItemBackgroundColor = typedArray.getColor(R.styleable.CoMenuNavView_setting_item_background_color,
                getResources().getColor(R.color.setting_item_background));//item视图背景颜色(R.color.setting_item_background)
        mItemPaddingLeft = typedArray
                .getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_padding_left,
                        mItemPaddingLeft);                     // 左间距
        mItemPaddingRight = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_padding_right,
                mItemPaddingRight);                     // 右间距
        mItemPaddingTop = typedArray
                .getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_padding_top,
                        mItemPaddingTop);                     // 上间距
        mItemPaddingBottom = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_padding_bottom,
                mItemPaddingBottom);                     // 下间距
        mIconText = typedArray.getString(R.styleable.CoMenuNavView_setting_item_icon_text);     // 前部字体图标
        mIconTextSize = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_icon_text_size,
                mIconTextSize);          // 前部字体图标字号
        mIconTextColor = typedArray.getColor(R.styleable.CoMenuNavView_setting_item_icon_text_color, mIconTextColor);   //  前部字体图标颜色
        mIcon = typedArray.getDrawable(R.styleable.CoMenuNavView_setting_item_icon);                // 前部图像图标
        mIconWidth = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_icon_width,
                mIconWidth);             // 前部图像图标宽度
        mIconHeight = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_icon_height,
                mIconHeight);            // 前部图像图标高度
        mIconRightMargin = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_icon_right_margin,
                mIconRightMargin);   // 前部图标右间距

        mText = typedArray.getString(R.styleable.CoMenuNavView_setting_item_text);              // 设置前部文字描述
        mTextColor = typedArray.getColor(R.styleable.CoMenuNavView_setting_item_text_color, mTextColor);         // 前部文字描述颜色
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_text_size,
                mTextSize);              // 前部文字描述字号
        mSubText = typedArray.getString(R.styleable.CoMenuNavView_setting_item_sub_text);              // 设置子文字描述
        mSubTextSize = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_sub_text_size,
                mSubTextSize);           // 子文字描述字号
        mSubTextColor = typedArray.getColor(R.styleable.CoMenuNavView_setting_item_sub_text_color,
                mSubTextColor);                // 子文字描述颜色
        mSubTextMarginTop = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_sub_text_top_margin, mSubTextMarginTop); // 子文字上边距

        mRightTextLeftIcon = typedArray.getDrawable(R.styleable.CoMenuNavView_setting_item_right_text_icon);     // 右部文字左侧图标
        mRightTextLeftIconText = typedArray
                .getString(R.styleable.CoMenuNavView_setting_item_right_text_left_icon_text); // 右部文字左侧字体图标文本
        mRightTextLeftIconTextSize = typedArray
                .getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_right_text_left_icon_text_size,
                        mRightTextLeftIconTextSize); // 右部文字左侧字体图标文本大小
        mRightTextLeftIconTextColor = typedArray
                .getColor(R.styleable.CoMenuNavView_setting_item_right_text_left_icon_text_color,
                        mRightTextLeftIconTextColor);  // 右部文字左侧字体图标文本颜色
        mRightText = typedArray.getString(R.styleable.CoMenuNavView_setting_item_right_text);    // 右部MenuText内容
        mRightTextSize = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_right_text_size,
                mRightTextSize);   // 右部MenuText字号
        mRightTextColor = typedArray.getColor(R.styleable.CoMenuNavView_setting_item_right_text_color,
                mRightTextColor);      // 右部MenuText颜色
        mRightTextBg = typedArray.getDrawable(R.styleable.CoMenuNavView_setting_item_right_text_background); // 右部MenuText背景
        mRightImageDrawable = typedArray.getDrawable(R.styleable.CoMenuNavView_setting_item_right_drawable); // 右部图标图片
        mRightImageWidth = typedArray.getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_right_drawable_width,
                mRightImageWidth); // 右部图标图片宽度
        // Height uses getLayoutDimension while width uses getDimensionPixelSize. The height
        // attribute may therefore also carry the match_parent or wrap_content enum values, which
        // come back as the negative LayoutParams constants.
        mRightImageHeight = typedArray
                .getLayoutDimension(R.styleable.CoMenuNavView_setting_item_right_drawable_height,
                        mRightImageHeight);// 右部图标图片高度
        mRightViewMarginRight = typedArray
                .getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_right_margin,
                        mRightViewMarginRight);    // 右部View右间距
        mNavDrawable = typedArray.getDrawable(R.styleable.CoMenuNavView_setting_item_nav_drawable);      // 右部默认Nav箭头图标资源
        mNavDrawableWidth = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_nav_drawable_width, mNavDrawableWidth);      // 右部默认Nav箭头图标宽度
        // As with the right image, only the height may hold the match_parent or wrap_content
        // constants.
        mNavDrawableHeight = typedArray.getLayoutDimension(R.styleable.CoMenuNavView_setting_item_nav_drawable_height,
                mNavDrawableHeight);    // 右部默认Nav箭头图标高度
        mNavImageIconText = typedArray.getString(R.styleable.CoMenuNavView_setting_item_nav_icon_text); // nav图标符号
        mNavImageIconTextSize = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_nav_icon_text_size, mNavImageIconTextSize); // nav图标文字大小
        mNavImageIconTextColor = typedArray.getColor(R.styleable.CoMenuNavView_setting_item_nav_icon_text_color,
                mNavImageIconTextColor); // nav图标文字颜色
        mAnnotationText = typedArray.getString(R.styleable.CoMenuNavView_setting_item_annotation_text);     // 批注文字内容
        mAnnotationTextSize = typedArray
                .getDimensionPixelSize(R.styleable.CoMenuNavView_setting_item_annotation_text_size,
                        mAnnotationTextSize); // 批注文字字号
        mAnnotationTextColor = typedArray
                .getColor(R.styleable.CoMenuNavView_setting_item_annotation_text_color,
                        mAnnotationTextColor);// 批注文字颜色
        mAnnotationTextTopMargin = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_annotation_text_margin_top, mAnnotationTextTopMargin);//批注文字上边距
        mAnnotationTextBottomMargin = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_annotation_text_margin_bottom, mAnnotationTextBottomMargin);//批注文字下边距
        mAnnotationTextLeftMargin = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_annotation_text_margin_left, mAnnotationTextLeftMargin);//批注文字左边距
        mAnnotationTextRightMargin = typedArray.getDimensionPixelSize(
                R.styleable.CoMenuNavView_setting_item_annotation_text_margin_right, mAnnotationTextRightMargin);//批注文字右边距

        // Every value has been copied into fields above, so the TypedArray is not read after it is
        // released.
        typedArray.recycle();
    }

    /**
     * 初始化视图控件
     */
    private void initViews() {
        // Children are added in the call order below, so that order is also their vertical order:
        // title, top line, content row, bottom line, annotation.
        setOrientation(LinearLayout.VERTICAL);
        setupTitle();
        setupTopLine();
        setupContent();
        setupBottomLine();
        setupAnnotation();
    }

    /**
     * 标题
     */
    private void setupTitle() {
        mTitleTextView = new TextView(getContext());
        mTitleTextView.setText(mTitleText);
        mTitleTextView.setTextColor(mTitleTextColor);
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        // The title spans the full width. Its margins are applied as padding, so they sit inside
        // the TextView and count toward its height.
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mTitleTextView.setPadding(mTitleTextMarginLeft, mTitleTextMarginTop, mTitleTextMarginRight,
                mTitleTextMarginBottom);
        addView(mTitleTextView, layoutParams);
        // An empty or null title hides the view with GONE, so it takes no space above the row.
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitleTextView.setVisibility(VISIBLE);
        } else {
            mTitleTextView.setVisibility(GONE);
        }
    }

    /**
     * 上部线条
     */
    private void setupTopLine() {
        mTopLineView = new CeDivider(getContext());
        mTopLineView.setBackgroundColor(mTopLineColor);
        // A margin value only counts when its need flag is true; otherwise the divider spans edge
        // to edge. For example, a flag of true with a margin of 16 gives 16 px, and a flag of
        // false gives 0.
        int lineLeftMargin = mNeedTopLineLeftMargin ? mTopLineMarginLeft : 0;
        int lineRightMargin = mNeedTopLineRightMargin ? mTopLineMarginRight : 0;
        mTopLineView.setMargin(lineLeftMargin, lineRightMargin);
        // The line thickness is the layout height in px, which is 1 px unless the attribute sets
        // it.
        ViewGroup.MarginLayoutParams paramsNumberPick = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mTopLineHeight);
        addView(mTopLineView, paramsNumberPick);
        if (mNeedTopLine) {
            mTopLineView.setVisibility(VISIBLE);
        } else {
            mTopLineView.setVisibility(GONE);
        }
    }

    /**
     * 内容区域
     */
    private void setupContent() {
        itemLayout = new RelativeLayout(getContext());
        // A subtitle with a positive top margin makes the row wrap its content and overrides any
        // height attribute. With a margin of 0, a fixed height is kept even when a subtitle is
        // present.
        if (!TextUtils.isEmpty(mSubText) && mSubTextMarginTop > 0) {
            // 如果有子标题，则设置高度自适应
            mItemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        itemLayout.setBackgroundDrawable(mItemBackgroundDrawable);
        // The layout params wrap content, so the height only acts as a minimum. For example, 48 px
        // keeps short rows at 48 px but lets a text block with a subtitle grow taller.
        itemLayout.setMinimumHeight(mItemHeight);
        if (mItemHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // 高度为自适应时，默认上下间隔与左间隔对齐
            if (mItemPaddingTop == 0 && mItemPaddingBottom == 0) {
                mItemPaddingTop = mItemPaddingLeft;
                mItemPaddingBottom = mItemPaddingLeft;
            }
        }
        itemLayout.setPadding(mItemPaddingLeft, mItemPaddingTop, mItemPaddingRight, mItemPaddingBottom);

        addView(itemLayout, layoutParams);

        // Order matters. The text block anchors RIGHT_OF the icon id, and setupRightViews ends by
        // repositioning against the nav, right image, right text and icon-font views and
        // textLayout, so all of them must exist first.
        setupLeftIcon();
        setupCenterText();
        setupNav();
        setupRightViews();
    }

    /**
     * 设置标题左侧图标
     */
    private void setupLeftIcon() {
        mIconView = new CeIconFontTextView(getContext());
        mIconView.setGravity(Gravity.CENTER);
        mIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mIconTextSize);
        mIconView.setTextColor(mIconTextColor);
        mIconView.setId(R.id.setting_item_icon);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = mIconRightMargin;
        // An explicit size applies only when both width and height are positive; otherwise the
        // icon wraps its glyph or background.
        if (mIconWidth > 0 && mIconHeight > 0) {
            layoutParams.height = mIconHeight;
            layoutParams.width = mIconWidth;
        }
        // Icon text wins over the drawable, which is used as the view's background only when no
        // icon text is set. With neither, the view is GONE but is still added, so the RIGHT_OF
        // anchor id exists.
        if (mIcon == null && TextUtils.isEmpty(mIconText)) {
            mIconView.setVisibility(GONE);
        } else {
            if (!TextUtils.isEmpty(mIconText)) {
                mIconView.setText(mIconText);
            } else {
                mIcon.setBounds(0, 0, mIcon.getMinimumWidth(), mIcon.getMinimumHeight());
                mIconView.setBackgroundDrawable(mIcon);
            }
            mIconView.setVisibility(VISIBLE);
        }
        itemLayout.addView(mIconView, layoutParams);
    }

    /**
     * 中间文字描述及副标题
     */
    private void setupCenterText() {
        mTextView = new TextView(getContext());
        // The main text and the subtitle are each single-line. Each ends with an ellipsis when it
        // is too long for the width left by the right-side views.
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setText(mText);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        mTextView.setTextColor(mTextColor);
        mTextView.setId(R.id.setting_item_text);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.setting_item_icon);
        textLayout = new RelativeLayout(getContext());
        textLayout.setGravity(Gravity.CENTER_VERTICAL);
        textLayout.addView(mTextView);
        mSubTextView = new TextView(getContext());
        mSubTextView.setSingleLine(true);
        mSubTextView.setEllipsize(TextUtils.TruncateAt.END);
        mSubTextView.setText(mSubText);
        mSubTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTextSize);
        mSubTextView.setTextColor(mSubTextColor);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The subtitle sits below mTextView inside textLayout, separated by mSubTextMarginTop.
        // Empty subtitle text hides it with GONE, so the block collapses to one line.
        layoutParams2.addRule(RelativeLayout.BELOW, R.id.setting_item_text);
        layoutParams2.topMargin = mSubTextMarginTop;
        mSubTextView.setLayoutParams(layoutParams2);
        textLayout.addView(mSubTextView);
        itemLayout.addView(textLayout, layoutParams);
        if (TextUtils.isEmpty(mSubText)) {
            mSubTextView.setVisibility(GONE);
        } else {
            mSubTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * 标题
     * 1、右侧Icon图标 2、右侧文字内容
     */
    private void setupRightViews() {
        /*# 右侧图标 #*/
        mRightImageView = new ImageView(getContext());
        mRightImageView.setId(R.id.setting_item_right_image);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mRightImageWidth,
                mRightImageHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // With the arrow on, the image is pushed left by the right margin plus the arrow
        // drawable's minimum width so it clears the arrow. A 12 px margin and a 24 px arrow give
        // 36 px. With needNav false, the image hugs the right padding.
        layoutParams.rightMargin = needNav ? mRightViewMarginRight + (mNavDrawable == null ? 0 : mNavDrawable.getMinimumWidth()) : 0;
        itemLayout.addView(mRightImageView, layoutParams);
        if (mRightImageDrawable == null) {
            mRightImageView.setVisibility(GONE);
        } else {
            mRightImageView.setImageDrawable(mRightImageDrawable);
            mRightImageView.setVisibility(VISIBLE);
            // The height cap runs only when a drawable is set. It also resets the row's vertical
            // padding to 0.
            adjustRightImageSize(mRightImageDrawable);
        }
        /*# 右侧文字 #*/
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        // Starts out left of the right image. adjustSettingRightTextRightMargin, at the end of
        // this method, reworks these rules and the margin depending on whether the image is
        // visible.
        layoutParams2.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_image);
        layoutParams2.rightMargin = needNav ? mRightViewMarginRight + (mNavDrawable == null ? 0 : mNavDrawable.getMinimumWidth()) : 0;
        mRightTextView = new TextView(getContext());
        mRightTextView.setSingleLine(true);
        mRightTextView.setEllipsize(TextUtils.TruncateAt.END);
        mRightTextView.setId(R.id.setting_item_right_text);
        mRightTextView.setText(mRightText);
        mRightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRightTextSize);
        mRightTextView.setTextColor(mRightTextColor);
        // The text background is only set when a drawable exists, so a missing attribute leaves
        // the TextView's own background.
        if (mRightTextBg != null) {
            mRightTextView.setBackgroundDrawable(mRightTextBg);
        }
        mRightTextView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        if (TextUtils.isEmpty(mRightText)) {
            mRightTextView.setVisibility(GONE);
        } else {
            mRightTextView.setVisibility(VISIBLE);
        }
        itemLayout.addView(mRightTextView, layoutParams2);
        /*# 右侧文字图标 #*/
        mRightTextLeftIconView = new CeIconFontTextView(getContext());
        mRightTextLeftIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRightTextLeftIconTextSize);
        mRightTextLeftIconView.setTextColor(mRightTextLeftIconTextColor);
        mRightTextLeftIconView.setId(R.id.setting_item_right_text_left_icon_font_view);
        // Empty icon-font text leaves this view GONE, which lets adjustSettingTextRightMargin skip
        // to the next candidate.
        if (!TextUtils.isEmpty(mRightTextLeftIconText)) {
            mRightTextLeftIconView.setText(mRightTextLeftIconText);
        } else {
            mRightTextLeftIconView.setVisibility(GONE);
        }
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_text);
        layoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        // This 8 dp margin is the gap between the glyph and the right text.
        layoutParams3.rightMargin = dp2px(TEXT_DRAWABLE_PADDING);
        itemLayout.addView(mRightTextLeftIconView, layoutParams3);
        // Runs the repositioning chain now that all right-side views and their visibility are set.
        // It places the right text, caps its width, and then sets the text block's LEFT_OF anchor.
        adjustSettingRightTextRightMargin();
    }

    private void setupNav() {
        //  Nav图标
        mNavImage = new ImageView(getContext());
        mNavImage.setId(R.id.setting_item_nav);
        // A null drawable leaves this view empty, and it is then hidden below.
        mNavImage.setImageDrawable(mNavDrawable);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(mNavDrawableWidth,
                mNavDrawableHeight);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams4.addRule(RelativeLayout.CENTER_VERTICAL);
        itemLayout.addView(mNavImage, layoutParams4);
        if (mNavDrawable != null && needNav) {
            mNavImage.setVisibility(VISIBLE);
        } else {
            mNavImage.setVisibility(GONE);
        }

        // Nav字体图标
        mNavImageIconView = new CeIconFontTextView(getContext());
        mNavImageIconView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
        itemLayout.addView(mNavImageIconView, layoutParams5);
        // The icon-font arrow is preferred whenever the ic_enter string resource is non-empty. The
        // drawable view then becomes INVISIBLE, not GONE, so both stay aligned to the right edge
        // and the drawable view still takes its space.
        if (!TextUtils.isEmpty(getResources().getString(R.string.ic_enter)) && needNav) {
            mNavImageIconView.setText(R.string.ic_enter);
            mNavImageIconView.setVisibility(VISIBLE);
            mNavImage.setVisibility(INVISIBLE);
            ((RelativeLayout.LayoutParams) (mNavImageIconView.getLayoutParams())).rightMargin =
                    -DensityUtil.dp2px(getContext(), 4.0F);// 向内侧缩进4dp
        } else {
            mNavImageIconView.setVisibility(GONE);
        }
        // Size and color are applied whatever the visibility, so a later setNeedNav(true) shows
        // the glyph already styled.
        mNavImageIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNavImageIconTextSize);
        mNavImageIconView.setTextColor(mNavImageIconTextColor);
    }

    /**
     * 底部线条
     */
    private void setupBottomLine() {
        mBottomLineView = new CeDivider(getContext());
        mBottomLineView.setBackgroundColor(mBottomLineColor);
        // Uses the same flag-gated margins as the top line, so for example a false flag gives a
        // full-width bottom divider.
        int lineLeftMargin = mNeedBottomLineLeftMargin ? mBottomLineMarginLeft : 0;
        int lineRightMargin = mNeedBottomLineRightMargin ? mBottomLineMarginRight : 0;
        mBottomLineView.setMargin(lineLeftMargin, lineRightMargin);
        ViewGroup.MarginLayoutParams paramsNumberPick = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mBottomLineHeight);
        addView(mBottomLineView, paramsNumberPick);
        if (mNeedBottomLine) {
            mBottomLineView.setVisibility(VISIBLE);
        } else {
            mBottomLineView.setVisibility(GONE);
        }
    }

    /**
     * 批注文字
     */
    private void setupAnnotation() {
        mAnnotationTextView = new TextView(getContext());
        mAnnotationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAnnotationTextSize);
        mAnnotationTextView.setTextColor(mAnnotationTextColor);
        // Margins are applied as padding inside the view. The annotation is added last, so it sits
        // below the bottom line.
        mAnnotationTextView.setPadding(mAnnotationTextLeftMargin, mAnnotationTextTopMargin,
                mAnnotationTextRightMargin, mAnnotationTextBottomMargin);
        addView(mAnnotationTextView);
        // Empty or null text leaves the annotation GONE without setting any text.
        if (TextUtils.isEmpty(mAnnotationText)) {
            mAnnotationTextView.setVisibility(GONE);
        } else {
            mAnnotationTextView.setText(mAnnotationText);
            mAnnotationTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * 调整设置内容的右侧边距
     */
    private void adjustSettingTextRightMargin() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textLayout.getLayoutParams();
        // Points the text block's LEFT_OF rule at the first visible view in this priority: the
        // icon font, the right text, the right image, then the arrow when needNav is true. The
        // margin is mRightViewMarginRight, doubled next to the arrow, so 12 px becomes 24 px. With
        // none of these, only the margin is reset to 0. Visibility must already be final when this
        // runs.
        if (mRightTextLeftIconView.getVisibility() == View.VISIBLE) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_text_left_icon_font_view);
            layoutParams.rightMargin = mRightViewMarginRight;
        } else if (mRightTextView.getVisibility() == View.VISIBLE) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_text);
            layoutParams.rightMargin = mRightViewMarginRight;
        } else if (mRightImageView.getVisibility() == View.VISIBLE) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_image);
            layoutParams.rightMargin = mRightViewMarginRight;
        } else if (needNav) {
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_nav);
            layoutParams.rightMargin = mRightViewMarginRight * 2;
        } else {
            layoutParams.rightMargin = 0;
        }
        textLayout.setLayoutParams(layoutParams);

    }

    private void adjustSettingRightTextRightMargin() {
        final int defaultMargin = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRightTextView.getLayoutParams();
        // With a visible right image, the image takes the right edge, left of the arrow when
        // needNav is true, and the right text sits 8 dp left of it. Otherwise the right text
        // aligns to the right edge itself, with the same arrow-clearing margin the image would
        // get.
        if (mRightImageView.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mRightImageView.getLayoutParams();
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams2.rightMargin = needNav ? mRightViewMarginRight + (mNavDrawable == null ? 0 : mNavDrawable.getMinimumWidth()) : 0;
            // A subject of 0 removes ALIGN_PARENT_RIGHT, so the right text stops hugging the edge
            // and follows LEFT_OF the image instead.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, defaultMargin);
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.setting_item_right_image);
            layoutParams.rightMargin = dp2px(TEXT_DRAWABLE_PADDING);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin = needNav ? mRightViewMarginRight + (mNavDrawable == null ? 0 : mNavDrawable.getMinimumWidth()) : 0;
        }
        mRightTextView.setLayoutParams(layoutParams);
        // The max width is computed before the text block is re-anchored. Both steps read the
        // current visibility of the right-side views.
        setRightTextMaxWidth();
        adjustSettingTextRightMargin();

    }

    public void setTitleText(@StringRes int resId) {
        this.mTitleText = getResources().getText(resId);
        // Resolves the resource, then reuses the CharSequence overload so empty text is handled
        // the same way.
        setTitleText(mTitleText);
    }

    /**
     * Empty or null text hides the title with GONE but keeps its old text in the view.
     */
    public void setTitleText(CharSequence titleText) {
        this.mTitleText = titleText;
        if (mTitleTextView != null) {
            if (!TextUtils.isEmpty(titleText)) {
                mTitleTextView.setText(titleText);
                mTitleTextView.setVisibility(VISIBLE);
            } else {
                mTitleTextView.setVisibility(GONE);
            }

        }
    }

    public void setTitleTextSize(int textSize) {
        // The field stores the px value from sp2px, while the view gets the raw number through
        // setTextSize(float), which Android treats as sp. Both therefore describe the same size.
        mTitleTextSize = sp2px(textSize);
        if (mTitleTextView != null) {
            mTitleTextView.setTextSize(textSize);
        }
    }

    public void setTitleTextColor(int titleTextColor) {
        this.mTitleTextColor = titleTextColor;
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(titleTextColor);
        }
    }

    /**
     * Unlike setTitleText, empty or null text neither hides nor clears the view. The previous text
     * stays on screen while the field holds the new value.
     */
    public void setText(CharSequence text) {
        this.mText = text;
        if (mTextView != null && !TextUtils.isEmpty(text)) {
            mTextView.setText(text);
            mTextView.setVisibility(VISIBLE);
        }
    }

    public void setText(@StringRes int resId) {
        this.mText = getResources().getText(resId);
        setText(mText);
    }

    public void setTextSize(int textSize) {
        mTextSize = sp2px(textSize);
        if (mTextView != null) {
            mTextView.setTextSize(textSize);
        }
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
        if (mTextView != null) {
            mTextView.setTextColor(textColor);
        }
    }

    public void setSubText(@StringRes int resId) {
        this.mSubText = getResources().getText(resId);
        setSubText(mSubText);
    }

    /**
     * Non-empty text shows the subtitle, switches the row to wrap content and reapplies padding,
     * copying the left padding to top and bottom when both are 0. Left padding 16 gives 16 px
     * above and below. Empty or null text changes only the field, and a visible subtitle keeps its
     * old text.
     */
    public void setSubText(CharSequence subText) {
        this.mSubText = subText;
        if (mSubTextView != null && !TextUtils.isEmpty(subText)) {
            mSubTextView.setText(subText);
            mSubTextView.setVisibility(VISIBLE);
            if (mItemPaddingTop == 0 && mItemPaddingBottom == 0) {
                mItemPaddingTop = mItemPaddingLeft;
                mItemPaddingBottom = mItemPaddingLeft;
            }
            // 有副标题时高度自适应
            ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            itemLayout.setLayoutParams(layoutParams);
            // 设置上下间隔
            itemLayout.setPadding(mItemPaddingLeft, mItemPaddingTop, mItemPaddingRight, mItemPaddingBottom);
        }
    }

    public void setSubTextSize(int subTextSize) {
        // Same sp handling as setTitleTextSize: the field keeps px and the view gets sp.
        mSubTextSize = sp2px(subTextSize);
        if (mSubTextView != null) {
            mSubTextView.setTextSize(subTextSize);
        }
    }

    public void setSubTextColor(int subTextColor) {
        this.mSubTextColor = subTextColor;
        if (mSubTextView != null) {
            mSubTextView.setTextColor(subTextColor);
        }
    }

    public void setSubTextMarginTop(int marginTop) {
        // 设置子文本上边距
        this.mSubTextMarginTop = marginTop;
        if (mSubTextView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mSubTextView.getLayoutParams();
            layoutParams.topMargin = marginTop;
            mSubTextView.setLayoutParams(layoutParams);
        }
    }


    /**
     * Empty or null text hides the right text with GONE. The repositioning chain then runs, so the
     * text block can take the freed space or give it back.
     */
    public void setRightText(CharSequence rightText) {
        this.mRightText = rightText;
        if (mRightTextView != null) {
            if (!TextUtils.isEmpty(rightText)) {
                mRightTextView.setText(rightText);
                mRightTextView.setVisibility(VISIBLE);
            } else {
                mRightTextView.setVisibility(GONE);
            }

        }
        adjustSettingRightTextRightMargin();
    }


    public void setRightTextSize(int rightTextSize) {
        // The field keeps px and the view gets sp, as in setTitleTextSize. The max width is not
        // recomputed for the new size.
        mRightTextSize = sp2px(rightTextSize);
        if (mRightTextView != null) {
            mRightTextView.setTextSize(rightTextSize);
        }
    }

    public void setRightTextColor(int rightTextColor) {
        this.mRightTextColor = rightTextColor;
        if (mRightTextView != null) {
            mRightTextView.setTextColor(rightTextColor);
        }
    }

    /**
     * A null drawable only updates the field; the image view keeps its previous drawable and
     * visibility. A non-null one is shown, capped by adjustRightImageSize (which zeroes the row's
     * vertical padding) and followed by the repositioning chain.
     */
    public void setRightImageDrawable(Drawable rightImageDrawable) {
        if (mRightImageView != null) {
            this.mRightImageDrawable = rightImageDrawable;
            if (this.mRightImageDrawable != null) {
                mRightImageView.setImageDrawable(this.mRightImageDrawable);
                mRightImageView.setVisibility(VISIBLE);
                adjustRightImageSize(this.mRightImageDrawable);
            }
        }
        adjustSettingRightTextRightMargin();
    }

    /*
     * 适配右侧图片的大小，防止出现图片太大出现遮挡
     */
    private void adjustRightImageSize(Drawable rightImgDrawable) {
        // The cap comes from a dimension resource and limits height only.
        int mImageMaxSize = getResources().getDimensionPixelSize(R.dimen.setting_item_right_image_max_size);
        if (rightImgDrawable instanceof BitmapDrawable) {
            // Bitmaps taller than the cap are rescaled with their aspect ratio kept: the new width
            // is width / height * cap. A 200x400 bitmap with a 100 px cap becomes 50x100. The
            // scaled copy is shown, and mRightImageDrawable keeps the original.
            if (rightImgDrawable.getIntrinsicHeight() > mImageMaxSize) {
                Bitmap bitmap = ((BitmapDrawable) rightImgDrawable).getBitmap();
                Bitmap bitmapDo = Bitmap.createScaledBitmap(bitmap,
                        (int) (bitmap.getWidth() * 1.0f / bitmap.getHeight() * mImageMaxSize), mImageMaxSize, false);
                BitmapDrawable drawable;
                drawable = new BitmapDrawable(getResources(), bitmapDo);
                mRightImageView.setImageDrawable(drawable);
            }
        } else {
            // 如果不是BitmapDrawable则直接设置
            mRightImageView.setMaxHeight(mImageMaxSize);
        }
        // 设置上下间隔
        itemLayout.setPadding(mItemPaddingLeft, 0, mItemPaddingRight, 0);
    }

    /**
     * Both values are px. A bitmap drawable is rescaled to exactly this size without keeping its
     * aspect ratio, and the ImageView's layout params stay as they were. For any other drawable,
     * or none, the layout params get the new width and height.
     */
    public void setRightImageSize(int rightImageWidth, int rightImageHeight) {
        this.mRightImageWidth = rightImageWidth;
        this.mRightImageHeight = rightImageHeight;
        if (mRightImageDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) mRightImageDrawable).getBitmap();
            // No new bitmap is made when the original bitmap already has this size. For a 48x48
            // bitmap asked for 48x48, the drawable on screen is left as is, even if
            // adjustRightImageSize replaced it earlier.
            if (bitmap.getHeight() != rightImageHeight
                    || bitmap.getWidth() != rightImageWidth) {
                Bitmap bitmapDo = Bitmap.createScaledBitmap(bitmap,
                        rightImageWidth, rightImageHeight, false);
                BitmapDrawable drawable;
                drawable = new BitmapDrawable(getResources(), bitmapDo);
                mRightImageView.setImageDrawable(drawable);
            }
        } else {
            // 如果不是BitmapDrawable则直接设置宽高
            ViewGroup.LayoutParams layoutParams = mRightImageView.getLayoutParams();
            layoutParams.width = rightImageWidth;
            layoutParams.height = rightImageHeight;
            mRightImageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Showing the image requires a stored drawable; without one it throws IllegalArgumentException
     * before any visibility change. The repositioning chain runs after either branch that returns
     * normally.
     */
    public void needShowRightImage(boolean needShowRightImage) {
        if (mRightImageView != null) {
            if (needShowRightImage) {
                if (mRightImageDrawable == null) {
                    throw new IllegalArgumentException("RightImageDrawable is Null");
                }
                mRightImageView.setVisibility(VISIBLE);
            } else {
                mRightImageView.setVisibility(GONE);
            }
        }
        adjustSettingRightTextRightMargin();
    }

    /**
     * Puts the icon on the left of the right text as a compound drawable, with the right-image
     * drawable (possibly null) on its right and 8 dp padding. It makes the text visible even when
     * it is empty. Bounds are set first because setCompoundDrawables draws with the bounds already
     * on the drawable. Only the text block is re-anchored here; the max width is not recomputed.
     */
    public void setRightTextLeftIcon(Drawable rightTextLeftIcon) {
        if (mRightTextView != null) {
            this.mRightTextLeftIcon = rightTextLeftIcon;
            if (this.mRightTextLeftIcon != null) {
                this.mRightTextLeftIcon.setBounds(0, 0, this.mRightTextLeftIcon.getMinimumWidth(),
                        this.mRightTextLeftIcon.getMinimumHeight());
                mRightTextView.setCompoundDrawables(this.mRightTextLeftIcon, null, mRightImageDrawable, null);
                mRightTextView.setCompoundDrawablePadding(dp2px(TEXT_DRAWABLE_PADDING));
                mRightTextView.setVisibility(VISIBLE);
            }
        }
        adjustSettingTextRightMargin();
    }

    /**
     * Empty or null text is ignored, so the field, the view and its visibility keep their values.
     * The text block is then re-anchored, and it picks this icon as its neighbour once the icon is
     * visible.
     */
    public void setRightTextLeftIconText(CharSequence rightTextLeftIconText) {
        if (!TextUtils.isEmpty(rightTextLeftIconText)) {
            this.mRightTextLeftIconText = rightTextLeftIconText;
            mRightTextLeftIconView.setText(rightTextLeftIconText);
            mRightTextLeftIconView.setVisibility(View.VISIBLE);
        }
        adjustSettingTextRightMargin();
    }

    public void setRightTextLeftIconTextSize(int rightTextLeftIconTextSize) {
        // Unlike most text-size setters here, the value is taken as px.
        this.mRightTextLeftIconTextSize = rightTextLeftIconTextSize;
        if (mRightTextLeftIconView != null) {
            mRightTextLeftIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextLeftIconTextSize);
        }
    }

    public void setRightTextLeftIconTextColor(int rightTextLeftIconTextColor) {
        this.mRightTextLeftIconTextColor = rightTextLeftIconTextColor;
        // A color of 0 is stored but not applied, so the view keeps its previous color.
        if (mRightTextLeftIconView != null && rightTextLeftIconTextColor != 0) {
            mRightTextLeftIconView.setTextColor(rightTextLeftIconTextColor);
        }
    }

    @SuppressWarnings("unused")
    public void setRightTextBackground(Drawable rightTextBackground) {
        // A null drawable removes the right text's background.
        this.mRightTextBg = rightTextBackground;
        if (mRightTextView != null) {
            mRightTextView.setBackgroundDrawable(rightTextBackground);
        }
    }

    public void setNeedTopLine(boolean needTopLine) {
        // Hiding uses GONE, so the divider's height is removed from the column.
        this.mNeedTopLine = needTopLine;
        if (mNeedTopLine) {
            mTopLineView.setVisibility(VISIBLE);
        } else {
            mTopLineView.setVisibility(GONE);
        }
    }

    public void setNeedBottomLine(boolean needBottomLine) {
        // Hiding uses GONE, so the annotation moves up directly under the content row.
        this.mNeedBottomLine = needBottomLine;
        if (mNeedBottomLine) {
            mBottomLineView.setVisibility(VISIBLE);
        } else {
            mBottomLineView.setVisibility(GONE);
        }
    }

    public void setTopLineColor(int topLineColor) {
        this.mTopLineColor = topLineColor;
        if (mTopLineView != null) {
            mTopLineView.setBackgroundColor(topLineColor);
        }
    }

    public void setBottomLineColor(int bottomLineColor) {
        this.mBottomLineColor = bottomLineColor;
        if (mBottomLineView != null) {
            mBottomLineView.setBackgroundColor(bottomLineColor);
        }
    }

    /**
     * Turns the right margin on and keeps the left one as it is. The other three line-margin
     * setters work the same way.
     */
    public void setTopLineMarginRight(int topLineMarginRight) {
        this.mTopLineMarginRight = topLineMarginRight;
        mNeedTopLineRightMargin = true;
        if (mTopLineView != null) {
            mTopLineView.setMargin(mNeedTopLineLeftMargin ? mTopLineMarginLeft : 0, mTopLineMarginRight);
        }
    }

    public void setTopLineMarginLeft(int topLineMarginLeft) {
        this.mTopLineMarginLeft = topLineMarginLeft;
        mNeedTopLineLeftMargin = true;
        if (mTopLineView != null) {
            mTopLineView.setMargin(mTopLineMarginLeft, mNeedTopLineRightMargin ? mTopLineMarginRight : 0);
        }
    }

    public void setBottomLineMarginRight(int bottomLineMarginRight) {
        this.mBottomLineMarginRight = bottomLineMarginRight;
        mNeedBottomLineRightMargin = true;
        if (mBottomLineView != null) {
            mBottomLineView.setMargin(mNeedBottomLineLeftMargin ? mBottomLineMarginLeft : 0, mBottomLineMarginRight);
        }
    }

    public void setBottomLineMarginLeft(int bottomLineMarginLeft) {
        this.mBottomLineMarginLeft = bottomLineMarginLeft;
        mNeedBottomLineLeftMargin = true;
        if (mBottomLineView != null) {
            mBottomLineView.setMargin(mBottomLineMarginLeft, mNeedBottomLineRightMargin ? mBottomLineMarginRight : 0);
        }
    }

    /*
     * 是否需要上左边距，如果需要，则调用后在原有间距基础上进行缩进，如果不需要，则左间距为0.
     */
    public void needTopLineLeftMargin(boolean need) {
        // Each true call adds the icon width plus its gap to the stored margin, so margins build
        // up. For example, 16 px with a 40 px icon and an 8 px gap gives 64 px, and a second call
        // gives 112 px. A hidden icon adds 0. False calls setTopLineMarginLeft(0), which stores 0
        // and still sets the flag, so the earlier left margin is lost.
        if (need) {
            setTopLineMarginLeft(mTopLineMarginLeft + getLineLeftMarginOffset());
        } else {
            setTopLineMarginLeft(0);
        }
    }

    /**
     * 是否需要上边线右间距
     *
     * @param need 是否需要
     */
    public void needTopLineRightMargin(boolean need) {
        // true reapplies the stored right margin, and false shows 0 but keeps the stored value.
        // Either way the left margin is kept.
        if (need) {
            setTopLineMarginRight(mTopLineMarginRight);
        } else {
            mNeedTopLineRightMargin = false;
            if (mTopLineView != null) {
                mTopLineView.setMargin(mNeedTopLineLeftMargin ? mTopLineMarginLeft : 0, 0);
            }
        }
    }

    /**
     * 是否需要下边线左间距
     *
     * @param need 是否需要
     */
    public void needBottomLineLeftMargin(boolean need) {
        // Uses the same build-up and reset as needTopLineLeftMargin, applied to the bottom
        // divider.
        if (need) {
            setBottomLineMarginLeft(mBottomLineMarginLeft + getLineLeftMarginOffset());
        } else {
            setBottomLineMarginLeft(0);
        }
    }

    /**
     * 是否需要下边线右间距
     *
     * @param need 是否需要
     */
    public void needBottomLineRightMargin(boolean need) {
        // Mirrors needTopLineRightMargin for the bottom divider: true reapplies the stored right
        // margin, and false shows 0 but keeps the stored value.
        if (need) {
            setBottomLineMarginRight(mBottomLineMarginRight);
        } else {
            mNeedBottomLineRightMargin = false;
            if (mBottomLineView != null) {
                mBottomLineView.setMargin(mNeedBottomLineLeftMargin ? mBottomLineMarginLeft : 0, 0);
            }
        }
    }

    /**
     * 设置右侧间距
     *
     * @param rightMargin px
     */
    public void setRightViewMarginRight(int rightMargin) {
        // mRightTextView always exists after construction, so only the right text's margin changes
        // here. No repositioning runs, but later repositioning recomputes both margins from the
        // new stored value.
        this.mRightViewMarginRight = rightMargin;
        if (mRightTextView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRightTextView
                    .getLayoutParams();
            layoutParams.rightMargin = rightMargin;
            mRightTextView.setLayoutParams(layoutParams);
        } else if (mRightImageView != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mRightImageView
                    .getLayoutParams();
            layoutParams.rightMargin = rightMargin;
            mRightImageView.setLayoutParams(layoutParams);
        }
    }

    public void setAnnotationText(@StringRes int resId) {
        mAnnotationText = getResources().getText(resId);
        setAnnotationText(mAnnotationText);
    }

    /**
     * Empty or null text hides the annotation. Non-empty text replaces the shown text and makes it
     * visible.
     */
    public void setAnnotationText(CharSequence annotationText) {
        this.mAnnotationText = annotationText;
        if (mAnnotationTextView != null) {
            if (TextUtils.isEmpty(mAnnotationText)) {
                mAnnotationTextView.setVisibility(GONE);
            } else {
                mAnnotationTextView.setText(annotationText);
                mAnnotationTextView.setVisibility(VISIBLE);
            }
        }
    }

    public void setAnnotationTextSize(int annotationTextSize) {
        // Converts sp to px once and applies it with the px unit, so the field and the view hold
        // the same px value.
        mAnnotationTextSize = sp2px(annotationTextSize);
        if (mAnnotationTextView != null) {
            mAnnotationTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mAnnotationTextSize);
        }

    }

    public void setAnnotationTextColor(int annotationTextColor) {
        mAnnotationTextColor = annotationTextColor;
        if (mAnnotationTextView != null) {
            mAnnotationTextView.setTextColor(mAnnotationTextColor);
        }
    }

    public void setIconDrawable(Drawable icon) {
        this.mIcon = icon;
        if (mIconView != null) {
            // A null drawable hides the icon only when there is no icon text; with icon text the
            // glyph stays visible.
            if (icon != null) {
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                mIconView.setBackgroundDrawable(icon);
                mIconView.setVisibility(VISIBLE);
            } else if (TextUtils.isEmpty(this.mIconText)) {
                mIconView.setVisibility(GONE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIconView.getLayoutParams();
            // The right margin follows visibility, mIconRightMargin when visible and 0 when
            // hidden, so the text block keeps no gap for an absent icon.
            lp.rightMargin = mIconView.getVisibility() == VISIBLE ? mIconRightMargin : 0;
        }
    }

    public void setIconText(@StringRes int resId) {
        this.mIconText = getResources().getText(resId);
        setIconText(mIconText);
    }

    /**
     * Empty text hides the icon even if a drawable background is set, while non-empty text shows
     * the glyph. The right margin then follows visibility, as in setIconDrawable.
     */
    public void setIconText(CharSequence iconText) {
        this.mIconText = iconText;
        if (mIconView != null) {
            if (!TextUtils.isEmpty(iconText)) {
                mIconView.setText(iconText);
                mIconView.setVisibility(VISIBLE);
            } else {
                mIconView.setVisibility(GONE);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIconView.getLayoutParams();
            lp.rightMargin = mIconView.getVisibility() == VISIBLE ? mIconRightMargin : 0;
            mIconView.setLayoutParams(lp);
        }
    }

    public void setIconTextSize(int iconTextSize) {
        // The value is taken as px, unlike the sp-based setters.
        this.mIconTextSize = iconTextSize;
        if (mIconView != null) {
            mIconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTextSize);
        }
    }

    public void setIconTextColor(@ColorInt int iconTextColor) {
        this.mIconTextColor = iconTextColor;
        // A color of 0 is stored but not applied, so the view keeps its previous color.
        if (mIconView != null && iconTextColor != 0) {
            mIconView.setTextColor(iconTextColor);
        }
    }

    /**
     * Sets the icon view's size in px directly. mIconWidth and mIconHeight keep their attribute
     * values, so getLineLeftMarginOffset still compares against the old mIconWidth.
     */
    public void setIconSize(int width, int height) {
        if (mIconView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mIconView.getLayoutParams();
            lp.height = height;
            lp.width = width;
            mIconView.setLayoutParams(lp);
        }
    }

    /**
     * 设置是否需要展示右侧箭头
     *
     * @param needNav 是否需要
     */
    public void setNeedNav(boolean needNav) {
        // When enabled, one arrow form is made visible: the glyph if the ic_enter string is
        // non-empty, otherwise the drawable view. When disabled, the drawable view becomes
        // INVISIBLE and the glyph GONE. The repositioning chain then recomputes the right image
        // and right text margins, which include the arrow width only while needNav is true.
        this.needNav = needNav;
        if (needNav) {
            if (!TextUtils.isEmpty(getResources().getString(R.string.ic_enter))) {
                mNavImageIconView.setVisibility(VISIBLE);
            } else {
                mNavImage.setVisibility(VISIBLE);
            }
        } else {
            mNavImage.setVisibility(View.INVISIBLE);
            mNavImageIconView.setVisibility(View.GONE);
        }
        adjustSettingRightTextRightMargin();
    }

    /**
     * 获取右侧ImageView
     *
     * @return 右侧ImageView
     */
    public ImageView getRightImageView() {
        // Returns the live view. Changes made through it bypass the stored fields and the
        // repositioning chain.
        return mRightImageView;
    }

    /**
     * Works out how far a divider's left margin must grow to start under the main text. It takes
     * the icon's measured width, raised to mIconWidth if that is larger, and adds
     * mIconRightMargin. For a glyph measured at 30 px, mIconWidth 40 and a gap of 8, this gives
     * 48. A missing or hidden icon gives 0.
     */
    private int getLineLeftMarginOffset() {
        int lineLeftMarginOffset = 0;
        if (mIconView != null && mIconView.getVisibility() == VISIBLE) {
            // 字体图像可见
            mIconView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int labelWidth = mIconView.getMeasuredWidth() < mIconWidth ? mIconWidth : mIconView.getMeasuredWidth();
            if (mIconView.getVisibility() == VISIBLE) {
                labelWidth += mIconRightMargin;
            }
            lineLeftMarginOffset = labelWidth;
        }
        return lineLeftMarginOffset;
    }

    private void setRightTextMaxWidth() {
        // Caps the right text at half the screen width minus what sits beside it: the right
        // image's minimum width plus 8 dp when it is visible, the icon font's width plus
        // mIconRightMargin when it is visible, the row's right padding, and the arrow drawable's
        // width. For a 1080 px screen, a 48 px image, a 24 px gap, 36 px padding and a 24 px
        // arrow, this gives 540 - 72 - 36 - 24 = 408.
        int allPadding = screenWidth / 2;
        int rightImage = mRightImageView.getVisibility() != VISIBLE ? 0 : (mRightImageDrawable == null ? 0 : mRightImageDrawable.getMinimumWidth()) + dp2px(TEXT_DRAWABLE_PADDING);
        // getMeasuredWidth returns the last measured size, which is 0 before the icon font has
        // been measured. In that case only mIconRightMargin is subtracted for it.
        int rightTextIcon = mRightTextLeftIconView.getVisibility() != VISIBLE ? 0 : mRightTextLeftIconView.getMeasuredWidth() + mIconRightMargin;
        int navIcon = mNavDrawable != null ? mNavDrawable.getMinimumWidth() : 0;
        int maxWidth = allPadding - rightImage - rightTextIcon - mItemPaddingRight - navIcon;
        mRightTextView.setMaxWidth(maxWidth);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    protected int dp2px(int dpValue) {
        // Converts dp to px through DensityUtil with this view's context; this is used for the 8
        // dp text gaps.
        return DensityUtil.dp2px(getContext(), dpValue);
    }

    /**
     * 将 sp 转成为 像素px
     */
    protected int sp2px(int speValue) {
        // Converts sp to px through DensityUtil; the sp-based setters store its result in their
        // fields.
        return DensityUtil.sp2px(getContext(), speValue);
    }

}
