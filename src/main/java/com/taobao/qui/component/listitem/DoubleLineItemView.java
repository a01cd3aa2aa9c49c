/*
 * Builds a two-line list item by inflating one layout into this RelativeLayout and caching its
 * child views, some public and some reached only through getters. Construction inflates the
 * layout, caches the children and hides the optional widgets, and the setters then reveal a widget
 * once it is given content. The right-hand area holding the button and describe icons stays hidden
 * until setButton or a non-null setDescribeIcon shows it. Each describe icon exists twice,
 * centered when there is no describe text and beside it otherwise, and setDescribeIcon and
 * setDescribeText keep the pair consistent whichever is called first. The divider's left inset
 * depends on the head image's visibility and the stored check box flag.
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
 * item 可以通过custom 插入自定义的item
 */
public class DoubleLineItemView extends RelativeLayout {

    private RelativeLayout contentLayout;

    /**
     * Layout
     */
    private View rootView;
    private Context context;
    /**
     * Set by the first hideDefaultViews call so that its hiding happens only once.
     */
    private boolean initialized;
    /**
     * Container for the button and describe icons; setButton and setDescribeIcon show it, and
     * after construction nothing here hides it again.
     */
    private RelativeLayout rightContent;
    /**
     * View
     */
    public CheckBox checkBox;
    public CeButton rightButton;
    public CeDivider divider;
    public CeHeadImageView headImageView;
    private CeBubble notRemindBubble;

    public ImageView describeIcon;
    /**
     * Shown in the centered position when the describe text is gone; it always receives the same
     * drawable as describeIcon.
     */
    private ImageView centerDescribeIcon;

    public CeIconFontTextView describeIconFont;

    /**
     * Centered counterpart of describeIconFont, given the same glyph and color.
     */
    private CeIconFontTextView centerDescribeIconFont;

    private CeBubble unreadBubble;

    public TextView groupTitle;
    public TextView titleText;
    public TextView describeText;
    public TextView contentNotifyText;
    public TextView contentText;
    public LinearLayout customLayout;

    /**
     * config
     */
    private boolean dividerMargin = false;
    /**
     * Kept in step with the check box's visibility so showDividerMargin can add the check box
     * width.
     */
    private boolean checkBoxShown = false;

    public DoubleLineItemView(Context context) {
        this(context, null);
    }

    public DoubleLineItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleLineItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        View view = inflateView(this);
        addView(view);
    }

    private View inflateView(ViewGroup group) {
        // Returns the cached root on repeat calls, so the layout is inflated and its children
        // looked up only once.
        if (rootView != null) {
            return rootView;
        }
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, and the constructor attaches the result with addView.
        rootView = inflater.inflate(R.layout.qui_double_line_item, group, false);

        contentLayout = (RelativeLayout) rootView.findViewById(R.id.item_layout);
        groupTitle = (TextView)rootView.findViewById(R.id.group_title);
        checkBox = (CheckBox)rootView.findViewById(R.id.check_box);
        headImageView = (CeHeadImageView)rootView.findViewById(R.id.head_icon);
        titleText = (TextView)rootView.findViewById(R.id.title);
        customLayout = (LinearLayout)rootView.findViewById(R.id.custom_layout);
        contentNotifyText = (TextView)rootView.findViewById(R.id.content_notify);
        contentText = (TextView)rootView.findViewById(R.id.content);
        describeText = (TextView)rootView.findViewById(R.id.describe);
        describeIcon = (ImageView)rootView.findViewById(R.id.describe_icon);
        centerDescribeIcon = (ImageView)rootView.findViewById(R.id.center_describe_icon);
        describeIconFont = (CeIconFontTextView)rootView.findViewById(R.id.iconfont_describe_icon);
        centerDescribeIconFont = (CeIconFontTextView)rootView.findViewById(R.id.iconfont_center_describe_icon);
        rightButton = (CeButton)rootView.findViewById(R.id.right_button);
        divider = (CeDivider)rootView.findViewById(R.id.divider);
        unreadBubble = (CeBubble)rootView.findViewById(R.id.unread);
        notRemindBubble = (CeBubble)rootView.findViewById(R.id.not_remind);
        rightContent = (RelativeLayout)rootView.findViewById(R.id.right_content);

        hideDefaultViews();
        return rootView;
    }

    /**
     * Replaces any earlier custom view; a null argument leaves the container unchanged.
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

    public TextView getContentNotifyTextView() {
        return contentNotifyText;
    }

    public TextView getContentTextView() {
        return contentText;
    }

    public CeHeadImageView getHeadImageView() {
        return headImageView;
    }

    public CeBubble getNotRemindBubble() {
        return notRemindBubble;
    }


    public TextView getTitleTextView() {
        return titleText;
    }

    public CeBubble getUnreadBubble() {
        return unreadBubble;
    }

    /**
     * The group title, title, notify text, head image, custom container and divider are not
     * touched here, so they keep the visibility the layout gives them.
     */
    private void hideDefaultViews() {
        if (initialized) {
            return;
        }
        initialized = true;
        checkBox.setVisibility(View.GONE);
        contentText.setVisibility(GONE);
        describeText.setVisibility(GONE);
        describeIcon.setVisibility(GONE);
        centerDescribeIcon.setVisibility(GONE);
        describeIconFont.setVisibility(GONE);
        centerDescribeIconFont.setVisibility(GONE);
        rightButton.setVisibility(GONE);
        rightContent.setVisibility(GONE);
    }

    /**
     * super is not called, so only the inner item layout is colored and this view's own background
     * is left as it was.
     */
    @Override
    public void setBackgroundColor(int color) {
        contentLayout.setBackgroundColor(color);
    }

    /**
     * A null title changes nothing; otherwise the button and its right-hand container are both
     * revealed.
     */
    public void setButton(String title, OnClickListener listener, boolean isPositive) {
        if (isNotNull(title)) {
            rightButton.setIsPositive(isPositive);
            rightButton.setText(title);
            rightButton.setOnClickListener(listener);
            rightButton.setVisibility(VISIBLE);
            rightContent.setVisibility(VISIBLE);
        }
    }

    public void setContentNotifyText(CharSequence contentNotify) {
        // TextUtils.isEmpty covers null as well, so null or empty text hides the line instead of
        // showing a blank one.
        if (TextUtils.isEmpty(contentNotify)) {
            contentNotifyText.setVisibility(GONE);
        } else {
            contentNotifyText.setText(contentNotify);
            contentNotifyText.setVisibility(VISIBLE);
        }
    }

    public void setContentNotifyTextColor(int contentNotifyTextColor) {
        // Zero selects the default content color resource, so a fully transparent color value of 0
        // cannot be set through this method.
        if (contentNotifyTextColor == 0) {
            contentNotifyText.setTextColor(getResources().getColor(R.color.qui_content_text_color));
        } else {
            contentNotifyText.setTextColor(contentNotifyTextColor);
        }
    }

    public void setContentText(CharSequence contentText) {
        // A null argument leaves the previous text and visibility in place, so this method never
        // hides the content line.
        if (isNotNull(contentText)) {
            this.contentText.setText(contentText);
            this.contentText.setVisibility(VISIBLE);
        }
    }

    public void setDescribeIcon(Drawable describeIcon) {
        if (isNotNull(describeIcon)) {
            this.describeIcon.setImageDrawable(describeIcon);
            this.centerDescribeIcon.setImageDrawable(describeIcon);
            // Only GONE counts as having no text, so a describe text that is INVISIBLE still puts
            // the icon beside it. Called before setDescribeText, the text is still GONE from
            // construction, so the centered icon shows until setDescribeText moves it.
            if (describeText.getVisibility() == GONE) {
                this.centerDescribeIcon.setVisibility(VISIBLE);
                this.describeIcon.setVisibility(GONE);
            } else {
                this.centerDescribeIcon.setVisibility(GONE);
                this.describeIcon.setVisibility(VISIBLE);
            }
            rightContent.setVisibility(VISIBLE);
        } else {
            // rightContent is not touched here, so it stays visible if it was already shown.
            this.describeIcon.setVisibility(GONE);
            this.centerDescribeIcon.setVisibility(GONE);
        }
    }

    public void setDescribeIcon(String iconFont, int color) {
        if (isNotNull(iconFont)) {
            this.describeIconFont.setText(iconFont);
            // color is a color resource id resolved through getResources, not an ARGB value.
            this.describeIconFont.setTextColor(getResources().getColor(color));
            this.centerDescribeIconFont.setText(iconFont);
            this.centerDescribeIconFont.setTextColor(getResources().getColor(color));
            if (describeText.getVisibility() == GONE) {
                this.centerDescribeIconFont.setVisibility(VISIBLE);
                this.describeIconFont.setVisibility(GONE);
            } else {
                this.describeIconFont.setVisibility(VISIBLE);
                this.centerDescribeIconFont.setVisibility(GONE);
            }
            rightContent.setVisibility(VISIBLE);
        } else {
            this.describeIconFont.setVisibility(GONE);
            this.centerDescribeIconFont.setVisibility(GONE);
        }
    }

    public void setDescribeText(CharSequence describeText) {
        // Null leaves the describe text as it is, and no method here hides it once it is shown.
        if (isNotNull(describeText)) {
            this.describeText.setText(describeText);
            this.describeText.setVisibility(VISIBLE);
            // A shown icon or icon-font moves from center to beside the text; a hidden one stays
            // hidden.
            if (this.centerDescribeIcon.getVisibility() == VISIBLE) {
                // Both image views hold the same drawable, and the describe text is now visible,
                // so re-running setDescribeIcon picks the beside-text view.
                setDescribeIcon(this.describeIcon.getDrawable());
            }
            if (this.centerDescribeIconFont.getVisibility() == VISIBLE) {
                // The icon-font pair is swapped directly because both views already carry the same
                // glyph and color.
                this.centerDescribeIconFont.setVisibility(GONE);
                this.describeIconFont.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * 设置分割线颜色.
     */
    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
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

    public void setTitleText(CharSequence title) {
        if (isNotNull(title)) {
            titleText.setText(title);
            titleText.setVisibility(VISIBLE);
        }
    }

    /**
     * 是否需要选择框
     *
     * @param flag 是否显示 false:隐藏 true;显示
     */
    public void showCheckBox(boolean flag) {
        if (flag) {
            checkBox.setVisibility(VISIBLE);
            checkBoxShown = true;
        } else {
            checkBox.setVisibility(GONE);
            checkBoxShown = false;
        }
        // Reapplies the last margin flag so the divider inset follows the new check box state.
        showDividerMargin(dividerMargin);
    }

    /**
     * 是否启动分割线marign
     */
    public void showDividerMargin(boolean flag) {
        dividerMargin = flag;
        int marginLeft = 0;
        if (flag) {
            // Example: 12px padding, a 16px gap, a 40px head and a 24px check box icon with both
            // shown gives 12 + (16 + 40) + (16 + 24) = 108px. Head visibility is read at call
            // time, so a head image set afterwards does not change the inset until this runs
            // again.
            marginLeft = getResources().getDimensionPixelSize(R.dimen.qui_padding_page_left_and_right);
            if (headImageView.getVisibility() == VISIBLE) {
                marginLeft += getResources().getDimensionPixelSize(R.dimen.qui_image_text_big_margin)
                    + headImageView.getHeadSize();
            }
            if (checkBoxShown) {
                marginLeft += getResources().getDimensionPixelSize(R.dimen.qui_image_text_big_margin)
                    + getResources().getDimensionPixelSize(R.dimen.qui_single_line_item_icon_size);
            }
        } else {
            marginLeft = 0;
        }
        divider.setMargin(marginLeft, 0);
    }

    private boolean isNotNull(Object object) {
        if (null != object) {
            return true;
        }
        return false;
    }


}
