/*
 * Builds a vertical panel of suggestion rows: an optional title bar with a close button, then one
 * single-line TextView for each ISmartNotify item, with divider lines between rows. The
 * constructor calls init to settle defaults and XML attributes before initViews builds the title
 * bar from them. initMenus rebuilds the rows for each new notify, and the setters update both the
 * stored value and the rows already shown. Clicking a row reports the notify and the row index,
 * read back from the row's tags, to OnMenuItemClickListener, and clicking the close button calls
 * OnMenuCloseListener. Parts of a row's text that match highlightRegex get a TextAppearanceSpan.
 */
package com.alibaba.mobileim.ui.selfhelpmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.lib.model.associatinginput.ISmartNotify;
import com.alibaba.mobileim.lib.model.associatinginput.ISmartNotifyItem;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.sdk.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 联想输入内置面板控件
 */
public class AssociatingMenu extends LinearLayout implements View.OnClickListener{

    private int mMenuTextColor;//选项文字颜色
    private int mMenuTextSize;//选项文字字号
    private int mDividerLineColor;//分割线颜色
    private int mDividerLineHeight;//分割线高度
    private int mDividerLineMarginLeft;//左侧间隔
    private int mDividerLineMarginRight;//右侧间隔
    private String mMenuTitleText;//标题文字
    private int mMenuTitleTextSize;//标题文字字号
    private int mMenuTitleTextColor;//标题文字颜色
    private int mCloseViewHeight;//关闭按钮图片高度
    private int mCloseViewWidth;//关闭按钮图片宽度
    private Drawable mCloseViewDrawable;//关闭按钮图片Drawable
    private boolean mNeedCloseView;//是否需要显示关闭按钮
    private Drawable mMenuBackground;//菜单背景
    /**
     * A style resource id that generateHighlightText passes to each TextAppearanceSpan.
     */
    private int mHighlightTextStyle;//关键字高亮显示样式

    /**
     * Holds the rows from the latest initMenus in display order; the setters walk it to restyle
     * rows already shown.
     */
    private List<TextView> menuItemViews = new ArrayList<TextView>();//菜单View
    private List<View> menuDividerLineViews = new ArrayList<View>();//分割线View

    private RelativeLayout titleLayout;//标题布局
    private ImageView closeImageView;//关闭按钮
    private TextView titleTextView;//标题

    private OnMenuItemClickListener onMenuItemClickListener;
    private OnMenuCloseListener onMenuCloseListener;
    /**
     * Compiled as a regular expression, not taken as literal text, so a keyword such as "a.b" also
     * matches "axb"; null or empty turns highlighting off.
     */
    private String highlightRegex;// 搜索关键字


    public AssociatingMenu(Context context) {
        this(context, null);
    }

    public AssociatingMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssociatingMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run first because initViews reads the colors, sizes, title and close drawable
        // that init sets.
        init(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        //默认设置
        mMenuTextColor = Color.parseColor("#666666");
        mMenuTextSize = DensityUtil.dip2px(context, 16);
        mDividerLineColor = Color.parseColor("#19000000");
        mDividerLineHeight = 1;
        mDividerLineMarginRight = 0;
        mDividerLineMarginLeft = 0;
        mMenuTitleTextSize = DensityUtil.dip2px(context, 14);
        // Each default is set before the styled attributes are read, so any attribute missing from
        // XML falls back to it.
        mMenuTitleTextColor = getResources().getColor(R.color.associating_menu_title_color);

        //解析自定义样式
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AssociatingMenu);
        mMenuTextColor = typedArray.getColor(R.styleable.AssociatingMenu_menuItemTextColor, mMenuTextColor);
        mMenuTextSize = typedArray.getDimensionPixelSize(R.styleable.AssociatingMenu_menuItemTextSize, mMenuTextSize);
        mDividerLineColor = typedArray.getColor(R.styleable.AssociatingMenu_menuDividerLineColor, mDividerLineColor);
        mDividerLineHeight = typedArray.getDimensionPixelSize(R.styleable.AssociatingMenu_menuDividerLineHeight, mDividerLineHeight);
        mDividerLineMarginLeft = typedArray.getDimensionPixelSize(R.styleable.AssociatingMenu_menuDividerLineMarginLeft, mDividerLineMarginLeft);
        mDividerLineMarginRight = typedArray.getDimensionPixelSize(R.styleable.AssociatingMenu_menuDividerLineMarginRight, mDividerLineMarginRight);
        // The title has no default; left unset it stays null, and initViews then hides the whole
        // title bar.
        mMenuTitleText = typedArray.getString(R.styleable.AssociatingMenu_menuTitleText);
        mMenuTitleTextSize = typedArray.getDimensionPixelSize(R.styleable.AssociatingMenu_menuTitleTextSize, mMenuTitleTextSize);
        mMenuTitleTextColor = typedArray.getColor(R.styleable.AssociatingMenu_menuTitleTextColor, mMenuTitleTextColor);
        mMenuBackground = typedArray.getDrawable(R.styleable.AssociatingMenu_menuBackground);
        // A missing background attribute falls back to a mostly opaque white color drawable.
        if (mMenuBackground == null) {
            mMenuBackground = new ColorDrawable(Color.parseColor("#f4ffffff"));
        }
        mNeedCloseView = typedArray.getBoolean(R.styleable.AssociatingMenu_menuNeedCloseView, true);

        mCloseViewDrawable = typedArray.getDrawable(R.styleable.AssociatingMenu_menuCloseViewDrawable);
        // The default close icon is loaded only when the button is wanted; with menuNeedCloseView
        // false and no drawable given, the drawable stays null and initViews hides the button.
        // Visibility at build time depends only on whether a drawable exists.
        if (mNeedCloseView && mCloseViewDrawable == null) {
            //获取默认的关闭按钮图片
            mCloseViewDrawable = getResources().getDrawable(R.drawable.menu_close);
        }
        // Both sides default to 14dp, and each can then be overridden on its own.
        mCloseViewHeight = mCloseViewWidth = DensityUtil.dip2px(context, 14);//宽高默认14dp
        mCloseViewHeight = typedArray.getDimensionPixelSize(R.styleable.AssociatingMenu_menuCloseViewHeight, mCloseViewHeight);
        mCloseViewWidth = typedArray.getDimensionPixelSize(R.styleable.AssociatingMenu_menuCloseViewWidth, mCloseViewWidth);
        mHighlightTextStyle = typedArray.getInt(R.styleable.AssociatingMenu_menuItemTextHighlightStyle,R.style.blue_text_style_large);

        // The TypedArray must be recycled after the last read and not used afterwards.
        typedArray.recycle();
    }


    private void initViews(Context context) {

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundDrawable(mMenuBackground);

        //标题布局
        titleLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleLayout.setPadding(0, DensityUtil.dip2px(context, 12), 0, DensityUtil.dip2px(context, 6));

        //设置标题
        titleTextView = new TextView(context);
        titleTextView.setText(mMenuTitleText);
        titleTextView.setTextColor(mMenuTitleTextColor);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuTitleTextSize);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        titleLayoutParams.leftMargin = DensityUtil.dip2px(context,9.5f);
        titleLayout.addView(titleTextView, titleLayoutParams);

        //添加关闭按钮
        closeImageView = new ImageView(context);

        closeImageView.setImageDrawable(mCloseViewDrawable);
        closeImageView.setOnClickListener(this);
        final Rect closeImageRect = new Rect();
        // Posting delays this until after layout, when getHitRect returns real bounds relative to
        // the title bar. The touch area grows by 40 px on each side and 20 px above and below, in
        // pixels, not dp: a 42×42 px icon gets a 122×82 px touch area.
        closeImageView.post(new Runnable() {
            @Override
            public void run() {
                closeImageView.getHitRect(closeImageRect);
                closeImageRect.left -= 40;
                closeImageRect.right += 40;
                closeImageRect.top -= 20;
                closeImageRect.bottom += 20;

                ((View) closeImageView.getParent()).setTouchDelegate(new TouchDelegate(closeImageRect, closeImageView));
            }
        });

        // Sized from mCloseViewWidth and mCloseViewHeight and pinned to the right edge, 15dp in.
        RelativeLayout.LayoutParams closeImageParams = new RelativeLayout.LayoutParams(mCloseViewWidth, mCloseViewHeight);
        closeImageParams.rightMargin = DensityUtil.dip2px(context, 15);
        closeImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        titleLayout.addView(closeImageView, closeImageParams);


        // Hiding the title bar also hides the close button, because the button lives inside it.
        if (TextUtils.isEmpty(mMenuTitleText)) {
            titleLayout.setVisibility(GONE);
        }

        if (mCloseViewDrawable == null) {
            closeImageView.setVisibility(GONE);
        }

        // Added before any rows, so the title bar stays at the top, above the rows that initMenus
        // appends.
        addView(titleLayout, layoutParams);

    }

    /**
     * The rows and dividers of an earlier call are removed from the layout and the tracking lists
     * reset. The setters below then reach just the rows and dividers added by this call. A null
     * notify or an empty list adds nothing.
     */
    public void initMenus(ISmartNotify smartNotify) {
        for (View menuItemView : menuItemViews) {
            removeView(menuItemView);
        }
        for (View menuDividerLineView : menuDividerLineViews) {
            removeView(menuDividerLineView);
        }
        menuItemViews.clear();
        menuDividerLineViews.clear();
        if (smartNotify != null) {
            // Each row gets 10dp of padding on the sides and 15dp above and below.
            int paddingH = DensityUtil.dip2px(getContext(), 10);
            int paddingV = DensityUtil.dip2px(getContext(), 15);

            List<ISmartNotifyItem> smartNotifyList = smartNotify.getSmartNotifyList();
            if (smartNotifyList != null && smartNotifyList.size() > 0) {

                for (int i = 0; i < smartNotifyList.size(); i++) {

                    //添加菜单
                    TextView menuItemView = new TextView(getContext());
                    menuItemView.setPadding(paddingH, paddingV, paddingH, paddingV);
                    menuItemView.setSingleLine(true);
                    menuItemView.setEllipsize(TextUtils.TruncateAt.END);
                    menuItemView.setTextColor(mMenuTextColor);
                    // Highlighting uses the regex current at build time; setHighLightRegex later
                    // rebuilds the text.
                    menuItemView.setText(generateHighlightText(smartNotifyList.get(i).getContent()));
                    menuItemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuTextSize);
                    addView(menuItemView);
                    // The row index and its notify are stored under fixed tag keys that onClick
                    // reads back to build the listener call.
                    menuItemView.setTag(0x12345678, i);
                    menuItemView.setTag(0x12345679, smartNotify);
                    menuItemView.setOnClickListener(this);
                    menuItemViews.add(menuItemView);

                    //除最后一个菜单之外
                    if (i < smartNotifyList.size() - 1) {
                        //添加分割线
                        View dividerLineView = new View(getContext());
                        dividerLineView.setBackgroundColor(mDividerLineColor);
                        // Margin params carry the side margins, and the margin setters later cast
                        // each divider's params to MarginLayoutParams.
                        MarginLayoutParams lineParams = new MarginLayoutParams(LayoutParams.MATCH_PARENT, mDividerLineHeight);
                        lineParams.leftMargin = mDividerLineMarginLeft;
                        lineParams.rightMargin = mDividerLineMarginRight;
                        addView(dividerLineView, lineParams);
                        menuDividerLineViews.add(dividerLineView);

                    }
                }
            }
        }

    }


    /**
     * 是否需要标题
     */
    public void setNeedTitle(boolean need) {
        // Can show the bar again even when it was hidden at build time for an empty title.
        if (titleLayout != null) {
            if (need) {
                titleLayout.setVisibility(VISIBLE);
            } else {
                titleLayout.setVisibility(GONE);
            }
        }

    }


    /**
     * Restyles the rows already shown, and the stored value is used for rows built later by
     * initMenus.
     */
    public void setMenuTextColor(int menuTextColor) {
        mMenuTextColor = menuTextColor;
        for (TextView menuItemView : menuItemViews) {
            menuItemView.setTextColor(menuTextColor);
        }
    }


    /**
     * 设置菜单文字大小
     *
     * @param menuTextSize 单位为sp
     */
    public void setMenuTextSize(int menuTextSize) {
        // The argument is in sp and is converted to pixels once, so existing and future rows share
        // the same pixel size.
        mMenuTextSize = DensityUtil.sp2px(getContext(), menuTextSize);
        for (TextView menuItemView : menuItemViews) {
            menuItemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuTextSize);
        }
    }

    /**
     * Only text built afterwards uses the new style; spans already on the rows stay as they were.
     */
    public void setHighlightTextStyle(int highlightTextStyle) {
        mHighlightTextStyle = highlightTextStyle;
    }


    public void setDividerLineColor(int dividerLineColor) {
        mDividerLineColor = dividerLineColor;
        for (View menuDividerLineView : menuDividerLineViews) {
            menuDividerLineView.setBackgroundColor(dividerLineColor);
        }
    }

    public void setDividerLineHeight(int dividerLineHeight) {
        mDividerLineHeight = dividerLineHeight;
        for (View menuDividerLineView : menuDividerLineViews) {
            ViewGroup.LayoutParams params = menuDividerLineView.getLayoutParams();
            // Each divider's existing params are changed and set back so that the layout picks up
            // the new height.
            params.height = dividerLineHeight;
            menuDividerLineView.setLayoutParams(params);
        }
    }

    public void setDividerLineMarginLeft(int dividerLineMarginLeft) {
        mDividerLineMarginLeft = dividerLineMarginLeft;
        for (View menuDividerLineView : menuDividerLineViews) {
            MarginLayoutParams params = (MarginLayoutParams) menuDividerLineView.getLayoutParams();
            params.leftMargin = dividerLineMarginLeft;
            menuDividerLineView.setLayoutParams(params);
        }
    }

    public void setDividerLineMarginRight(int dividerLineMarginRight) {
        mDividerLineMarginRight = dividerLineMarginRight;
        for (View menuDividerLineView : menuDividerLineViews) {
            MarginLayoutParams params = (MarginLayoutParams) menuDividerLineView.getLayoutParams();
            params.rightMargin = dividerLineMarginRight;
            menuDividerLineView.setLayoutParams(params);
        }
    }

    /**
     * 设置标题文字
     */
    public void setMenuTitleText(String menuTitleText) {
        mMenuTitleText = menuTitleText;
        if (titleTextView != null) {
            titleTextView.setText(menuTitleText);
        }
    }

    /**
     * 设置标题文字大小
     *
     * @param menuTitleTextSize 单位为sp
     */
    public void setMenuTitleTextSize(int menuTitleTextSize) {
        mMenuTitleTextSize = DensityUtil.sp2px(getContext(), menuTitleTextSize);
        if (titleTextView != null) {
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMenuTitleTextSize);
        }
    }

    /**
     * 设置标题颜色
     */
    public void setMenuTitleTextColor(int menuTitleTextColor) {
        mMenuTitleTextColor = menuTitleTextColor;
        if (titleTextView != null) {
            titleTextView.setTextColor(menuTitleTextColor);
        }
    }

    /**
     * 设置菜单背景
     */
    public void setMenuBackground(Drawable menuBackground) {
        mMenuBackground = menuBackground;
        setBackgroundDrawable(menuBackground);
    }

    /**
     * 是否需要关闭按钮
     */
    public void setNeedCloseView(boolean needCloseView) {
        // Only toggles visibility; the icon shown stays the one set when the view was built.
        mNeedCloseView = needCloseView;
        if (closeImageView != null) {
            if (needCloseView) {
                closeImageView.setVisibility(VISIBLE);
            } else {
                closeImageView.setVisibility(GONE);
            }
        }
    }

    /**
     * 设置关闭按钮Drawable
     */
    public void setCloseViewDrawable(Drawable closeViewDrawable) {
        mCloseViewDrawable = closeViewDrawable;
    }

    public void setHighLightRegex(String highLighter) {
        // TextUtils.equals also treats two nulls as equal, so setting the same regex again does no
        // work.
        if (!TextUtils.equals(highLighter, this.highlightRegex)) {
            this.highlightRegex = highLighter;
            for (TextView menuItemView : menuItemViews) {
                // Rebuilt from the plain text, since toString drops the old spans, so only matches
                // of the new regex are highlighted.
                menuItemView.setText(generateHighlightText(menuItemView.getText().toString()));
            }
        }
    }

    private SpannableString generateHighlightText(String content){
        SpannableString spannableString = new SpannableString(content);
        if (!TextUtils.isEmpty(highlightRegex)) {
            // Compiled on every call; an invalid pattern throws PatternSyntaxException from here.
            Pattern pattern = Pattern.compile(highlightRegex);
            Matcher matcher = pattern.matcher(content);
            // Each match gets its own span: with regex "ab", "abab" gets spans over [0,2) and
            // [2,4). INCLUSIVE_EXCLUSIVE means text inserted at the start of a span joins it.
            while (matcher.find()) {
                spannableString.setSpan(new TextAppearanceSpan(getContext(), mHighlightTextStyle), matcher.start(),
                        matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }


    @Override
    public void onClick(View v) {
        // Only rows reach this branch: the close button is an ImageView, and the title TextView
        // has no click listener, so the tag casts find the values initMenus stored.
        if (onMenuItemClickListener != null) {
            if (v instanceof TextView) {
                onMenuItemClickListener.onMenuItemClick(v, (ISmartNotify)v.getTag(0x12345679), (Integer)v.getTag(0x12345678));
            }
        }

        if (v.equals(closeImageView)) {
            if (onMenuCloseListener != null) {
                onMenuCloseListener.onMenuClose();
            }
        }
    }


    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnMenuCloseListener(OnMenuCloseListener onMenuCloseListener) {
        this.onMenuCloseListener = onMenuCloseListener;
    }

    /**
     * position is the row's index in the notify's getSmartNotifyList, which is also its order on
     * screen.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(View clickView, ISmartNotify owner, int position);
    }

    public interface OnMenuCloseListener {
        void onMenuClose();
    }
}
