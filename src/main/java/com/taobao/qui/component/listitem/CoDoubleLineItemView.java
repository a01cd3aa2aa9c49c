/*
 * Builds a two-line list row from one layout, inflated once, whose child views are cached in
 * fields. setViewVisibility hides the check box, subtitle and every right-hand view at creation.
 * The setters reveal a part when given a non-null value, and a null value mostly leaves the part
 * as it was. The description icon sits in a center slot while the description text is gone and in
 * a right slot once the text is visible. The divider's start margin depends on the head image's
 * visibility and the check box flag at the moment showDividerMargin runs.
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
import com.taobao.qui.cell.CeBubble;
import com.taobao.qui.cell.CeButton;
import com.taobao.qui.cell.CeDivider;
import com.taobao.qui.cell.CeHeadImageView;
import com.taobao.qui.cell.CeIconFontTextView;

/**
 * Double Line Item View
 * <br/><br/>
 * EN:<br/>
 * Basic Info.<br/><br/>
 * CN:<br/>
 * 基本信息
 */
public class CoDoubleLineItemView extends RelativeLayout {

    private Context mContext;
    private View mView;

    /**
     * Inner row layout; setBackgroundColor colors this view instead of the outer one.
     */
    private RelativeLayout mItemView;
    /**
     * Public view fields let callers change these views directly; visibility set that way is not
     * tracked by mIsCheckBoxShow or by the describe-icon placement.
     */
    public  TextView mGroupTitleView;
    public  CheckBox mCheckBox;
    public  CeHeadImageView mHeadImageView;
    public  TextView  mTitleTextView;
    public  LinearLayout mCustomLayout;
    public  TextView  mContentNotifyTextView;
    public  TextView  mContentTextView;
    public  TextView  mRightTextView;
    public  ImageView mRightImageView;
    /**
     * Center slot for the drawable icon, used while the description text is gone; setDescribeIcon
     * gives it the same drawable as mRightImageView.
     */
    private ImageView mCenterImageView;
    public  CeIconFontTextView mRightImageTextView;
    private CeIconFontTextView mCenterImageTextView;
    public  CeButton mRightButtonView;
    public  CeDivider mDividerView;
    private CeBubble mUnreadBubble;
    private CeBubble mNotRemindBubble;
    /**
     * Right-hand container, hidden at creation and shown by setDescribeIcon or setButton; nothing
     * in this class hides it again.
     */
    private RelativeLayout mRightContent;

    // 是否初始化View的显示属性，所有子View默认为gone
    private boolean mIsViewVisibilityInited;
    /**
     * Remembered so showCheckBox can recompute the divider margin with the current setting.
     */
    private boolean mIsShowDividerMargin = false;
    /**
     * Tracks the state set through showCheckBox; showDividerMargin reads this flag rather than the
     * check box's visibility.
     */
    private boolean mIsCheckBoxShow = false;

    public CoDoubleLineItemView(Context context) {
        this(context, null);
    }

    public CoDoubleLineItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoDoubleLineItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        addView(createItemView(this));
    }

    /**
     * 初始化项View，即左边头像、主标题、副标题、右边描述的组合View
     *
     * @param root 父布局
     *
     * @return 项View
     */
    private View createItemView(ViewGroup root) {
        // The guard makes inflation happen once; later calls return the cached row.
        if (mView != null) {
            return mView;
        }
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false; the constructor adds the returned view itself.
        mView = mInflater.inflate(R.layout.qui_double_line_item, root, false);

        mItemView = (RelativeLayout) mView.findViewById(R.id.item_layout);
        mGroupTitleView = (TextView) mView.findViewById(R.id.group_title);
        mCheckBox = (CheckBox) mView.findViewById(R.id.check_box);
        mHeadImageView = (CeHeadImageView) mView.findViewById(R.id.head_icon);
        mTitleTextView = (TextView) mView.findViewById(R.id.title);
        mCustomLayout = (LinearLayout) mView.findViewById(R.id.custom_layout);
        mContentNotifyTextView = (TextView) mView.findViewById(R.id.content_notify);
        mContentTextView = (TextView) mView.findViewById(R.id.content);
        mRightTextView = (TextView) mView.findViewById(R.id.describe);
        mRightImageView = (ImageView) mView.findViewById(R.id.describe_icon);
        mCenterImageView = (ImageView) mView.findViewById(R.id.center_describe_icon);
        mRightImageTextView = (CeIconFontTextView) mView.findViewById(R.id.iconfont_describe_icon);
        mCenterImageTextView = (CeIconFontTextView) mView.findViewById(R.id.iconfont_center_describe_icon);
        mRightButtonView = (CeButton) mView.findViewById(R.id.right_button);
        mDividerView = (CeDivider) mView.findViewById(R.id.divider);
        mUnreadBubble = (CeBubble) mView.findViewById(R.id.unread);
        mNotRemindBubble = (CeBubble) mView.findViewById(R.id.not_remind);
        mRightContent = (RelativeLayout) mView.findViewById(R.id.right_content);
        // Views that setViewVisibility does not touch, such as the title, head image and group
        // title, keep the visibility given by the layout XML.
        setViewVisibility();
        return mView;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors only the inner row layout; the outer view's own background is not set by this
        // call.
        mItemView.setBackgroundColor(color);
    }

    /**
     * 设置组标题
     *
     *
     * @param t 组标题
     */
    public void setGroupTitle(String t) {
        // There is no null check, so unlike the other setters the group title is shown whatever is
        // passed.
        mGroupTitleView.setText(t);
        mGroupTitleView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置主标题
     *
     *
     * @param t 主标题
     */
    public void setTitleText(CharSequence t) {
        // A null title leaves the previous text and visibility in place, so this method cannot
        // hide the title.
        if (checkNull(t)) {
            mTitleTextView.setText(t);
            mTitleTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加自定义布局
     *
     *
     * @param v 子布局
     */
    public void addCustomView(View v) {
        if (checkNull(v)) {
            // Only one custom view is kept: a new one replaces any earlier child.
            mCustomLayout.removeAllViews();
            mCustomLayout.addView(v);
            mCustomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置副标题通知文案
     *
     *
     * @param t 文案
     */
    public void setContentNotifyText(CharSequence t) {
        // Unlike setContentText, null or empty text hides the notice view.
        if (TextUtils.isEmpty(t)) {
            mContentNotifyTextView.setVisibility(View.GONE);
            return;
        }
        mContentNotifyTextView.setText(t);
        mContentNotifyTextView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置通知文案的字体颜色
     *
     *
     * @param color 颜色
     */
    public void setContentNotifyTextColor(int color) {
        // Zero, which as an ARGB int is fully transparent black, is taken as a request for the
        // default content color, so it cannot be applied as a color.
        if(color == 0) {
            mContentNotifyTextView.setTextColor(getResources().getColor(R.color.qui_content_text_color));
        } else {
            mContentNotifyTextView.setTextColor(color);
        }
    }

    /**
     * 设置副标题
     *
     *
     * @param t 副标题
     */
    public void setContentText(CharSequence t) {
        if (checkNull(t)) {
            mContentTextView.setText(t);
            mContentTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置描述
     *
     *
     * @param t 描述
     */
    public void setDescribeText(CharSequence t) {
        if (checkNull(t)) {
            mRightTextView.setText(t);
            mRightTextView.setVisibility(VISIBLE);
            // Re-places a shown icon or icon-font. With the text now visible, the icon moves from
            // the center slot to the right slot, so setting the icon before or after the text
            // gives the same placement.
            if (mCenterImageView.getVisibility() == VISIBLE) {
                // Both image views were given the same drawable, so the right one can be read even
                // while it is gone; passing it back reruns placement with the text now visible.
                setDescribeIcon(mRightImageView.getDrawable());
            }
            // Icon-font text and color were already written to both views, so only their
            // visibility needs switching.
            if (mCenterImageTextView.getVisibility() == VISIBLE) {
                mCenterImageTextView.setVisibility(GONE);
                mRightImageTextView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 设置描述ICON
     *
     *
     * @param icon 描述ICON
     */
    public void setDescribeIcon(Drawable icon) {
        if (checkNull(icon)) {
            // Both slots receive the icon, so a later setDescribeText only has to swap visibility.
            mRightImageView.setImageDrawable(icon);
            mCenterImageView.setImageDrawable(icon);
            // Example: with no description text yet the icon goes to the center slot, and after
            // setDescribeText it moves to the right slot.
            if (mRightTextView.getVisibility() == GONE) {
                mRightImageView.setVisibility(GONE);
                mCenterImageView.setVisibility(VISIBLE);
            } else {
                mRightImageView.setVisibility(VISIBLE);
                mCenterImageView.setVisibility(GONE);
            }
            mRightContent.setVisibility(VISIBLE);
        } else {
            // A null icon hides both slots but leaves mRightContent visible.
            mRightImageView.setVisibility(GONE);
            mCenterImageView.setVisibility(GONE);
        }
    }

    /**
     * 设置描述ICONFONT
     *
     *
     * @param text ICONFONT字符
     * @param colorId 颜色
     */
    public void setDescribeIcon(String text, int colorId) {
        if (checkNull(text)) {
            mRightImageTextView.setText(text);
            // colorId is resolved as a color resource id through getResources, not used as a color
            // value.
            mRightImageTextView.setTextColor(getResources().getColor(colorId));
            mCenterImageTextView.setText(text);
            mCenterImageTextView.setTextColor(getResources().getColor(colorId));
            if (mRightTextView.getVisibility() == GONE) {
                mRightImageTextView.setVisibility(GONE);
                mCenterImageTextView.setVisibility(VISIBLE);
            } else {
                mRightImageTextView.setVisibility(VISIBLE);
                mCenterImageTextView.setVisibility(GONE);
            }
            mRightContent.setVisibility(VISIBLE);
        } else {
            mRightImageTextView.setVisibility(GONE);
            mCenterImageTextView.setVisibility(GONE);
        }
    }

    /**
     * 设置头像
     *
     *
     * @param d 头像
     */
    public void setHeadImageView(Drawable d) {
        if (checkNull(d)) {
            mHeadImageView.setImageDrawable(d);
            mHeadImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置右边的按钮
     *
     *
     * @param t 按钮文案
     * @param clickListener 回调方法
     * @param isPositive 是否为积极颜色
     */
    public void setButton(String t, OnClickListener clickListener,
                           boolean isPositive) {
        if (checkNull(t)) {
            // The listener is passed through as given, even when null; only null text leaves the
            // button untouched.
            mRightButtonView.setIsPositive(isPositive);
            mRightButtonView.setText(t);
            mRightButtonView.setOnClickListener(clickListener);
            mRightButtonView.setVisibility(VISIBLE);
            mRightContent.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置是否显示单选框
     *
     *
     * @param isShow 是否显示
     */
    public void showCheckBox(boolean isShow) {
        if (isShow) {
            mCheckBox.setVisibility(VISIBLE);
            mIsCheckBoxShow = true;
        } else {
            mCheckBox.setVisibility(GONE);
            mIsCheckBoxShow = false;
        }
        // Reapplies the stored margin setting because the check box width is part of the margin.
        showDividerMargin(mIsShowDividerMargin);
    }

    /**
     * 设置分割线颜色
     *
     *
     * @param color 颜色值，必须是int型
     */
    public void setDividerColor(int color) {
        mDividerView.setBackgroundColor(color);
    }

    /**
     * 设置是否展示分割线边距
     *
     * @param isShow 是否展示
     */
    public void showDividerMargin(boolean isShow) {
        mIsShowDividerMargin = isShow;
        int startMargin = 0;
        if (isShow) {
            // Example: if the page padding, big margin, head size and icon size resolve to 15, 12,
            // 40 and 20 px, a visible head image plus a shown check box give 15 + 12 + 40 + 12 +
            // 20 = 99 px; with isShow false the margin is 0.
            startMargin = getResources().getDimensionPixelSize(R.dimen.qui_padding_page_left_and_right);
            // Visibility is read now, so a later setHeadImageView does not change the margin until
            // showDividerMargin or showCheckBox runs again.
            if (mHeadImageView.getVisibility() == VISIBLE) {
                startMargin += getResources().getDimensionPixelSize(R.dimen.qui_image_text_big_margin)
                        + mHeadImageView.getHeadSize();
            }
            if (mIsCheckBoxShow) {
                startMargin += getResources().getDimensionPixelSize(R.dimen.qui_image_text_big_margin)
                        + getResources().getDimensionPixelSize(R.dimen.qui_single_line_item_icon_size);
            }
        }
        mDividerView.setMargin(startMargin, 0);
    }

    public CeHeadImageView getHeadImageView() {
        return mHeadImageView;
    }

    public CeBubble getUnreadBubble() {
        return mUnreadBubble;
    }

    public CeBubble getNotRemindBubble() {
        return mNotRemindBubble;
    }

    public CeButton getButton() {
        return mRightButtonView;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public TextView getContentTextView() {
        return mContentTextView;
    }

    public TextView getContentNotifyTextView() {
        return mContentNotifyTextView;
    }

    private void setViewVisibility() {
        // The flag keeps this reset from running more than once, so it cannot hide parts that
        // setters have already revealed.
        if (!mIsViewVisibilityInited) {
            mIsViewVisibilityInited = true;
            mCheckBox.setVisibility(GONE);
            mContentTextView.setVisibility(GONE);
            mRightTextView.setVisibility(GONE);
            mRightImageView.setVisibility(GONE);
            mCenterImageView.setVisibility(GONE);
            mRightImageTextView.setVisibility(GONE);
            mCenterImageTextView.setVisibility(GONE);
            mRightButtonView.setVisibility(GONE);
            mRightContent.setVisibility(GONE);
        }
    }

    /**
     * 检查带处理的变量为空,当为空的时候出现崩溃,提前返回false.
     */
    private boolean checkNull(Object v) {
        // Returns true for a non-null value; setters use it to skip null input.
        return v != null;
    }
}
