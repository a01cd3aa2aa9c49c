/*
 * Builds a single-row list item by inflating one layout into this RelativeLayout and exposing its
 * child views so callers can fill them in. Construction inflates the layout, caches each child in
 * a field and hides the optional widgets, and the setters then reveal a widget once it is given
 * content. Most setters ignore null and leave the widget as it was, while the right icon and right
 * text setters hide on null. The divider's left inset depends on the head image's visibility and
 * the stored check box flag, and showCheckBox re-runs showDividerMargin with the last stored flag.
 */
package com.taobao.qui.component.listitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.qui.R;
import com.taobao.qui.cell.CeButton;
import com.taobao.qui.cell.CeDivider;
import com.taobao.qui.cell.CeHeadImageView;
import com.taobao.qui.cell.CeIconFontTextView;

/**
 * item 可以通过custom 插入自定义的item
 */
public class CoSingleLineItemView extends RelativeLayout {

    private static final String TAG = "CoSingleLineItem";
    public CheckBox checkBox;
    public CeDivider divider;
    public CeButton rightButton;
    public CeHeadImageView headImageView;
    public ImageView rightIcon;

    public TextView groupTitle;
    public TextView titleText;
    public TextView rightText;
    public LinearLayout customLayout;
    private LinearLayout itemLayout;
    public CeIconFontTextView rightIconFont;

    /**
     * Last flag given to showDividerMargin, kept so showCheckBox can recompute the inset with the
     * same setting.
     */
    private boolean dividerMargin = false;
    /**
     * Read by showDividerMargin instead of the check box's own visibility.
     */
    private boolean checkBoxShown = false;

    private Context context;
    /**
     * Set by the first hideDefaultViews call so that later calls leave the visibility chosen by
     * the setters untouched.
     */
    private boolean initialized;

    public enum ItemType {

        NORMAL(1), BIG(2), ;
        private int value;

        ItemType(int value) {
            this.value = value;
        }
    }

    public CoSingleLineItemView(Context context) {
        this(context, null);
    }

    public CoSingleLineItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors pass null attrs and a zero style here, so every instance inflates its
     * layout once, during construction.
     */
    public CoSingleLineItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        View view = inflateView(this);

        addView(view);
    }

    private View inflateView(ViewGroup group) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so this view only supplies layout parameters and the result is
        // attached by the addView in the constructor.
        View view = inflater.inflate(R.layout.qui_single_line_item, group, false);

        itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);
        groupTitle = (TextView)view.findViewById(R.id.group_title);
        checkBox = (CheckBox)view.findViewById(R.id.check_box);
        headImageView = (CeHeadImageView)view.findViewById(R.id.left_icon);
        headImageView.setHeadType(CeHeadImageView.HeadType.HEAD_TYPE_1);

        titleText = (TextView)view.findViewById(R.id.title);
        customLayout = (LinearLayout)view.findViewById(R.id.custom_layout);
        rightIcon = (ImageView)view.findViewById(R.id.right_icon);
        rightIconFont = (CeIconFontTextView)view.findViewById(R.id.iconfont_right_icon);
        rightButton = (CeButton)view.findViewById(R.id.right_button);
        rightText = (TextView)view.findViewById(R.id.right_text);
        divider = (CeDivider)view.findViewById(R.id.divider);

        hideDefaultViews();
        return view;
    }

    /**
     * Replaces any earlier custom view, so the container holds at most one; null leaves the
     * current content and visibility unchanged.
     */
    public void addCustomView(View customView) {
        if (isNotNull(customView)) {
            customLayout.removeAllViews();
            customLayout.addView(customView);
            customLayout.setVisibility(VISIBLE);
        }
    }

    public CeButton getButton() {
        return rightButton;
    }

    public CeHeadImageView getHeadImageView() {
        return headImageView;
    }

    private void hideDefaultViews() {
        // showCheckBox also calls this, but after construction the guard makes that call do
        // nothing.
        if (initialized) {
            return;
        }
        initialized = true;
        groupTitle.setVisibility(GONE);
        checkBox.setVisibility(GONE);
        rightIcon.setVisibility(GONE);
        rightIconFont.setVisibility(GONE);
        rightButton.setVisibility(GONE);
    }

    /**
     * A null title leaves the button as it was; the listener is applied only together with a
     * non-null title.
     */
    public void setButton(String title, OnClickListener listener, boolean isPositive) {
        if (isNotNull(title)) {
            rightButton.setIsPositive(isPositive);
            rightButton.setText(title);
            rightButton.setOnClickListener(listener);
            rightButton.setVisibility(VISIBLE);
        }
    }

    public void setGroupTitle(String title) {
        groupTitle.setText(title);
        groupTitle.setVisibility(VISIBLE);
    }

    public void setHeadImageView(Drawable headImage) {
        if (isNotNull(headImage)) {
            headImageView.setImageDrawable(headImage);
            headImageView.setVisibility(VISIBLE);
        }
    }

    public void setRightImageIcon(Drawable drawable) {
        if (drawable != null) {
            rightIcon.setImageDrawable(drawable);
            rightIcon.setVisibility(VISIBLE);
        } else {
            rightIcon.setVisibility(GONE);
        }
    }

    /**
     * color is a color resource id resolved through getResources, not a packed ARGB value; a null
     * reference hides the icon-font view.
     */
    public void setRightImageIcon(String iconFontReference, int color) {
        if (isNotNull(iconFontReference)) {
            rightIconFont.setText(iconFontReference);
            rightIconFont.setTextColor(getResources().getColor(color));
            rightIconFont.setVisibility(VISIBLE);
        } else {
            rightIconFont.setVisibility(GONE);
        }
    }

    public void setRightText(String text) {
        // TextUtils.isEmpty already returns true for null, so both null and "" hide the right
        // text.
        if (!isNotNull(text) || TextUtils.isEmpty(text)) {
            rightText.setVisibility(GONE);
        } else {
            rightText.setText(text);
            rightText.setVisibility(VISIBLE);
        }
    }

    public void setTitleText(String title) {
        if (isNotNull(title)) {
            titleText.setText(title);
            titleText.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置Item的类型 目前告诉双行两种
     *
     * @param type ItemType.NORMAL or ItemType.BIG
     */
    public void setType(ItemType type) {
        // Only the height of the existing layout params changes, together with the head type; a
        // null type leaves both as they were.
        ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
        if (type == ItemType.NORMAL) {
            params.height = getResources().getDimensionPixelSize(R.dimen.qui_single_line_item_height);
            headImageView.setHeadType(CeHeadImageView.HeadType.HEAD_TYPE_1);
        } else if (type == ItemType.BIG) {
            params.height = getResources().getDimensionPixelSize(R.dimen.qui_double_line_item_height);
            headImageView.setHeadType(CeHeadImageView.HeadType.HEAD_TYPE_3);
        }
    }

    /**
     * 是否需要选择框
     *
     * @param flag 是否显示 false:隐藏 true;显示
     */
    public void showCheckBox(boolean flag) {
        hideDefaultViews();
        if (flag) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
        }
        // Stored before the recomputation so showDividerMargin sees the new check box state.
        checkBoxShown = flag;
        showDividerMargin(dividerMargin);
    }

    /**
     * 是否启动分割线marign
     */
    public void showDividerMargin(boolean flag) {
        // The inset is the page padding, plus the gap and head size if the head image is visible,
        // plus the larger gap and icon size if the check box is shown. For example, 12px padding
        // with an 8px gap and a 40px head and no check box gives 60px. Visibility is read at call
        // time, so showing the head image later does not move the divider until this runs again.
        dividerMargin = flag;
        int marginLeft = 0;
        if (flag) {
            marginLeft = getResources().getDimensionPixelSize(R.dimen.qui_padding_page_left_and_right);
            if (headImageView.getVisibility() == VISIBLE) {
                marginLeft += getResources().getDimensionPixelSize(R.dimen.qui_image_text_margin) + headImageView.getHeadSize();
            }
            if (checkBoxShown) {
                marginLeft += getResources().getDimensionPixelSize(R.dimen.qui_image_text_big_margin) + getResources().getDimensionPixelSize(
                    R.dimen.qui_single_line_item_icon_size);
            }
        }
        // With the flag off the inset stays 0, so the divider has no left margin.
        divider.setMargin(marginLeft, 0);
    }

    private boolean isNotNull(Object object) {
        if (null != object) {
            return true;
        }
        return false;
    }

}
