/*
 * Shows a user's text labels as styled TextViews inside a flow layout, and edits them in place.
 * The label beans are kept in a list. relayoutChildren turns that list into child views through
 * createBeanLabelView and createStyledLabelView. The setters only change fields, so they affect
 * views built by the next rebuild. Hot labels, plain strings and AOI meet beans are shown directly
 * through their own update methods and are never added to the list. When showMore is set, a full
 * layout turns its last visible label into a "···" button that uses onMoreClickListener.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.view.FlowLayout;
import com.alibaba.android.rainbow_data_remote.model.bean.HotLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetLabelBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户标签布局
 */
public class UserLabelLayout extends FlowLayout {

    /**
     * Style codes for setStyle. createStyledLabelView picks outline, light outline or the random
     * background by these values, and any other value gets no style-specific background or color.
     */
    public static final int STYLE_OUTLINE = -16;
    public static final int STYLE_RANDOM = -17;
    public static final int STYLE_OUTLINE_LIGHT = -18;

    /**
     * Marker value for setTextBackground. When a background field equals this, a random solid
     * background is drawn instead of a fixed drawable.
     */
    public static int NO_VALUE = -1;

    /**
     * Beans behind the current views, in display order. Each edit method changes this list and
     * then rebuilds every child from it.
     */
    private List<LabelResultListBean> labels = new ArrayList<>();
    private boolean showCount = true;
    private boolean boldText = true;
    /**
     * Values of zero or below for textHeight and textSize mean "use the default" in
     * createLabelView.
     */
    private int textHeight = -1;
    private int textSize = -1;
    private int verticalPadding = SystemUtils.dp2px(getContext(), 0);
    private int horizontalPadding = SystemUtils.dp2px(getContext(), 20);
    /**
     * Negative means the 92dp default minimum width. minWidthEnabled can switch the minimum off
     * entirely.
     */
    private int minWidth = -1;
    private boolean minWidthEnabled = true;

    private boolean labelClickable = true;
    private boolean showMore = false;

    /**
     * The random style is the default, so labels get the inactive text color and the unselected
     * background unless setStyle changes it.
     */
    private int style = STYLE_RANDOM;

    // 星标间距 2dp
    private int starGap = com.alibaba.rainbow.commonui.DisplayUtils.dp2px(2);

    private int defaultTextSize;
    private int selectedTextColor;
    private int inactiveTextColor;
    private int activeTextColor;
    private int marginRight;
    private int marginBottom;
    /**
     * Drawable resource ids, or NO_VALUE, used by applyRandomBackground and applyBackground.
     */
    private int textBackground;
    private int unselectedBackground;
    private int unselectedTextColor;

    /**
     * Attached to each label view only while labelClickable is true. The views' integer tags tell
     * the listener which label was clicked.
     */
    private OnClickListener labelClickListener;
    private OnLongClickListener labelLongClickListener;

    /**
     * Logs the integer tag of the clicked view.
     */
    private OnClickListener defaultClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtils.i("user", "pos " + ((Integer) v.getTag()).intValue());
        }
    };
    /**
     * Receives clicks on the "···" view made by updateShowMore, and on every bean label while
     * showMore is on.
     */
    private OnClickListener onMoreClickListener;

    // textColor
    private int[] textColors = new int[] {0xFFFF9736, 0xFF22ACF6, 0xFF897DFF};
    // backgrounds
    private int[] outlineBackgrounds = new int[] {
            R.drawable.bg_label_share_orange_outline,
            R.drawable.bg_label_share_blue_outline,
            R.drawable.bg_label_share_purple_outline};
    /**
     * Indexed the same way as textColors, so entry n of the outline arrays pairs with text color
     * n.
     */
    private int[] outlineLightBackgrounds = new int[] {
            R.drawable.bg_label_share_orange_outline_l,
            R.drawable.bg_label_share_blue_outline_l,
            R.drawable.bg_label_share_purple_outline_l};
    /**
     * Four solid backgrounds picked either at random by getRandomDrawable or by position in
     * pickSolidBackground. They are not paired with textColors.
     */
    private int[] solidBackgrounds = new int[] {
            R.drawable.bg_label_share_red,
            R.drawable.bg_label_share_blue,
            R.drawable.bg_label_share_orange,
            R.drawable.bg_label_share_green};

    public UserLabelLayout(Context context) {
        this(context, null);
    }

    public UserLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initDefaults runs after the superclass constructor because it reads resources through the
     * context.
     */
    public UserLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults(context);
    }

    /**
     * The first argument becomes the active color that applyTextColor uses, not selectedTextColor.
     */
    public void setTextColor(int selectedTextColor, int inactiveTextColor) {
        this.activeTextColor = selectedTextColor;
        this.inactiveTextColor = inactiveTextColor;
    }

    public void setStarGap(int starGap) {
        this.starGap = starGap;
    }

    /**
     * Passing NO_VALUE for unselectedBackground makes the random style draw a random solid
     * background for each label.
     */
    public void setTextBackground(int textBackground, int unselectedBackground) {
        this.textBackground = textBackground;
        this.unselectedBackground = unselectedBackground;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setTextHeight(int height) {
        this.textHeight = height;
    }

    public void setTextSize(int size) {
        this.textSize = size;
    }

    public void setHorizontalPadding(int padding) {
        this.horizontalPadding = padding;
    }

    public void setTextStyleBold(boolean bold) {
        this.boldText = bold;
    }

    public void setTextMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void disableMinWidth() {
        this.minWidthEnabled = false;
    }

    public void enableMinWidth() {
        this.minWidthEnabled = true;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    /**
     * Loads the default text size, colors, margins and backgrounds from resources. The active and
     * inactive colors start as copies of the selected and unselected colors until setTextColor
     * replaces them.
     */
    private void initDefaults(Context context) {
        defaultTextSize = context.getResources().getInteger(R.integer.main_feed_title_local_text_size_origin_int);
        selectedTextColor = ContextCompat.getColor(getContext(), R.color.user_profile_label_text_choice_color);
        unselectedTextColor = ContextCompat.getColor(getContext(), R.color.user_profile_label_text_unchoice_color);
        inactiveTextColor = unselectedTextColor;
        activeTextColor = selectedTextColor;
        marginRight = context.getResources().getDimensionPixelSize(R.dimen.user_profile_label_margin_right);
        marginBottom = context.getResources().getDimensionPixelSize(R.dimen.user_profile_label_margin_bottom);

        textBackground = R.drawable.shape_item_user_label;
        unselectedBackground = R.drawable.shape_item_user_label_unchoice;
    }

    /**
     * If the new list equals the current one, nothing is rebuilt. Otherwise the old views are
     * cleared right away. A null list leaves the layout empty, and it also fails the equality
     * check, so it always clears. The rebuild is posted to the view's message queue rather than
     * run inside this call.
     */
    public void updateLabelDatas(List<LabelResultListBean> datas) {
        if (this.labels.equals(datas)) {
            return;
        }
        this.labels.clear();
        removeAllViews();
        if (datas == null) {
            return;
        }
        this.labels.addAll(datas);
        post(() -> refreshViews());
    }

    /**
     * Only this path runs updateShowMore. Rebuilds started by adding, counting or deleting labels
     * do not make the "···" view again.
     */
    private void refreshViews() {
        relayoutChildren();
        updateShowMore();
    }

    /**
     * Read while views are built, so it must be set before updateLabelDatas to change click
     * handling and the "···" view.
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    /**
     * Uses the line count and last visible child from the parent FlowLayout, compared with
     * maxLines. The last visible label loses its text, background and color and becomes the more
     * button. The label it replaced stays in the list.
     */
    private void updateShowMore() {
        // 如果需要显示更多
        if (showMore) {
            // 如果行数达到上限
            if (getLineCount() >= maxLines) {
                // 将最后一个显示的标签当作“更多”按钮
                View view = getLastShowingView();
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    tv.setText("···");
                    view.setBackgroundResource(R.drawable.shape_label_item);
                    tv.setTextColor(ContextCompat.getColor(getContext(), R.color.text_invalid_color));
                    view.setOnClickListener(onMoreClickListener);
                    // The tag is replaced by the view's child index, so onMoreClickListener reads that
                    // index instead of the label's own position.
                    view.setTag(indexOfChild(view));
                }
            }
        }
    }

    /**
     * A null bean is ignored. The new label then takes index 0, so the style colors of the labels
     * after it move by one.
     */
    public void addLabelToFirst(LabelResultListBean labelResultListBean) {
        if (labelResultListBean == null) {
            return;
        }
        this.removeAllViews();
        // The bean is inserted at index 0, the front of the list, and views are rebuilt
        // immediately.
        labels.add(0, labelResultListBean);
        relayoutChildren();
    }

    /**
     * Finds the first label with this text. The sender is added and the count raised by one only
     * if the sender is not already in the bean's sender list. The bean is then marked as sent. An
     * unknown label or a null sender list returns without a rebuild. A repeat sender still causes
     * a rebuild, with the count unchanged.
     */
    public void addLabelCount(String label, long senderId) {
        int labelIndex = indexOfLabel(label);

        if (labelIndex < 0) {
            return;
        }

        LabelResultListBean labelResultListBean = labels.get(labelIndex);

        List<Long> senderIdList = labelResultListBean.getSenderIdList();

        if (senderIdList == null) {
            return;
        }

        boolean contain = false;

        for (int index = 0; index < senderIdList.size(); index++) {
            Long currentSenderId = senderIdList.get(index);

            // The boxed list value is unboxed here, so the ids are compared by number and not by
            // reference.
            if (currentSenderId == senderId) {
                contain = true;
                break;
            }
        }

        if (!contain) {
            senderIdList.add(senderId);

            int count = labelResultListBean.getCount();
            labelResultListBean.setCount(count + 1);
            labelResultListBean.setSended(true);
        }
        relayoutChildren();
    }

    /**
     * With isDeleteCount, only the first entry matching senderId is removed from that label's
     * senders. The count drops by one, never below zero, and the sent flag clears. With a null
     * senderId nothing changes, but the views are still rebuilt. Without isDeleteCount the whole
     * label is removed from the list.
     */
    public void deleteLabel(String label, boolean isDeleteCount, Long senderId) {
        int labelIndex = indexOfLabel(label);

        if (labelIndex < 0) {
            return;
        }

        if (isDeleteCount) {
            LabelResultListBean labelResultListBean = labels.get(labelIndex);

            if (senderId != null) {
                List<Long> senderIdList = labelResultListBean.getSenderIdList();
                for (int index = 0; index < senderIdList.size(); index++) {
                    Long currentSenderId = senderIdList.get(index);

                    if (currentSenderId.longValue() == senderId.longValue()) {
                        senderIdList.remove(index);
                        int count = labelResultListBean.getCount() - 1;
                        // For example, a count of 0 with a listed sender would become -1, so it is
                        // kept at 0.
                        labelResultListBean.setCount(count < 0 ? 0 : count);
                        labelResultListBean.setSended(false);
                        break;
                    }
                }
            }
        } else {
            labels.remove(labelIndex);
        }
        relayoutChildren();
    }

    /**
     * Returns the index of the first bean whose label exactly equals the text, or -1 for empty
     * text or no match.
     */
    private int indexOfLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return -1;
        }
        for (int i = 0; i < labels.size(); i++) {
            if (label.equals(labels.get(i).getLabel())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each child is recreated from scratch. Passing the list position as the index makes outline
     * styles cycle colors by position.
     */
    private void relayoutChildren() {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            TextView labelView = createBeanLabelView(labels.get(i), i);
            addView(labelView);
        }
    }

    /**
     * Builds the bare single-line, centered label with margins, padding, size limits and click
     * listeners from the current fields. Callers then set its text, background and tag.
     */
    private TextView createLabelView() {
        TextView labelView = new TextView(getContext());

        FlowLayout.LayoutParams layoutParams;
        if (textHeight <= 0) {
            layoutParams = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new FlowLayout.LayoutParams(
                    FlowLayout.LayoutParams.WRAP_CONTENT, textHeight);
        }

        layoutParams.rightMargin = marginRight;
        layoutParams.bottomMargin = marginBottom;
        labelView.setLayoutParams(layoutParams);

        labelView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // The size is always applied in dip units, whether it comes from the resource default or
        // from setTextSize.
        if (textSize <= 0) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize);
        } else {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        labelView.setMaxLines(1);
        labelView.setGravity(Gravity.CENTER);

        // A minWidth of 0 is passed through as is, which imposes no minimum.
        if (minWidthEnabled) {
            if (minWidth < 0) {
                labelView.setMinWidth(SystemUtils.dp2px(getContext(), 92));
            } else {
                labelView.setMinWidth(minWidth);
            }
        }

        if (textHeight <= 0) {
            labelView.setMinHeight(SystemUtils.dp2px(getContext(), 25));
        } else {
            labelView.setMinHeight(textHeight);
        }

        if (labelClickable) {
            labelView.setClickable(true);
            labelView.setOnClickListener(labelClickListener);
            labelView.setOnLongClickListener(labelLongClickListener);
        } else {
            labelView.setClickable(false);
        }

        // Fake bold thickens the glyphs through the paint, not by changing the typeface.
        labelView.getPaint().setFakeBoldText(boldText);
        return labelView;
    }

    /** 设置热门标签样式*/
    public void updateHotLabels(List<String> datas) {
        // Each string gets its list position as both its style index and its tag. Its count is 0,
        // so with showCount on each label reads like "name (0)".
        this.removeAllViews();
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            String labelName = datas.get(i);
            TextView labelView = createStyledLabelView(datas.get(i), 0, i);
            labelView.setTag(i);

            // Strings ending in "|o" get the official look, which replaces the displayed text with
            // the real_star string resource.
            if (labelName.endsWith("|o")) {
                applyOfficialStyle(labelView);
            }

            this.addView(labelView);
        }
    }

    /**
     * Gives a label the golden background, an official icon on the left and white text, and
     * replaces its text with the real_star string. It also overrides the padding set earlier.
     */
    private void applyOfficialStyle(TextView labelView) {
        labelView.setBackgroundResource(R.drawable.bg_label_share_golden);
        String realStar = getContext().getResources().getString(R.string.real_star);
        labelView.setText(realStar);
        Drawable drawableLeft = getResources().getDrawable(R.drawable.ico_face_msg_official);

        // The icon is square and smaller than the label height by two star gaps. For example, a
        // textHeight of 60 and a starGap of 4 give a 52px icon.
        int size = textHeight - starGap * 2;
        drawableLeft.setBounds(0, 0, size, size);
        int padding = com.alibaba.rainbow.commonui.DisplayUtils.dp2px(2);
        labelView.setCompoundDrawablePadding(padding);
        labelView.setCompoundDrawables(drawableLeft, null, null, null);
        // textSize is treated as dp here and half of it in pixels becomes the right padding. For
        // example, 14 becomes dp2px(14)/2.
        int rightPadding = com.alibaba.rainbow.commonui.DisplayUtils.dp2px(textSize) / 2;
        labelView.setPadding(starGap, verticalPadding, rightPadding, verticalPadding);
        labelView.setTextColor(0xFFFFFFFF);
        // 带有小标识，需要重设宽度
        ViewGroup.LayoutParams lp = labelView.getLayoutParams();
        if (lp != null) {
            // On API 23 and below the width is fixed by hand as text, icon, both paddings and the
            // gap. On newer versions it is left as wrap content.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                lp.width = (int) (labelView.getPaint().measureText(realStar) + starGap + rightPadding + padding + size);
            }
        }
    }

    /**
     * Hot label beans show only their content text, with a count of 0. They all use style index 0,
     * so outline styles give every label the first color. Tags hold list positions.
     */
    public void updateHotLabelDatas(List<HotLabelBean> datas) {
        this.removeAllViews();
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            TextView labelView = createHotLabelView(datas.get(i));
            labelView.setTag(i);
            this.addView(labelView);
        }

    }

    /**
     * AOI meet beans show their label and count. As with hot labels, every view uses style index 0
     * and is tagged with its list position.
     */
    public void updateAoiMeetData(List<AoiMeetLabelBean> datas) {
        this.removeAllViews();
        if (datas == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            TextView labelView = createAoiMeetLabelView(datas.get(i));
            labelView.setTag(i);
            this.addView(labelView);
        }
    }

    /**
     * A null bean yields null. An empty label is shown as empty text with its count. The view gets
     * no tag here.
     */
    private TextView createBeanLabelView(LabelResultListBean bean, int index) {
        if (bean == null) {
            return null;
        }
        String labelContent = bean.getLabel();
        if (TextUtils.isEmpty(labelContent)) {
            labelContent = "";
        }
        TextView tv = createStyledLabelView(labelContent, bean.getCount(), index);

        // A label type of "o" marks an official label and gets the same golden style as "|o" hot
        // labels.
        if ("o".equals(bean.getLabelType())) {
            applyOfficialStyle(tv);
        }

        // 显示更多时，标签点击交给“更多”按钮的监听
        if (showMore) {
            tv.setOnClickListener(onMoreClickListener);
        }
        return tv;
    }

    private TextView createAoiMeetLabelView(AoiMeetLabelBean bean) {
        return createStyledLabelView(bean.getLabel(), bean.getCount(), 0);
    }

    private TextView createHotLabelView(HotLabelBean bean) {
        return createStyledLabelView(bean.getContent(), 0, 0);
    }

    /**
     * Sets the text first and then applies the current style. For STYLE_OUTLINE, index 4 gives 4 %
     * 3 = 1, so the view uses the second outline background and textColors[1].
     */
    private TextView createStyledLabelView(String labelContent, int labelCount, int index) {
        TextView tv = createLabelView();
        setLabelText(tv, labelContent, labelCount);

        switch (style) {
            case STYLE_OUTLINE:
                int outlineBgIndex = index % outlineBackgrounds.length;
                tv.setBackgroundResource(outlineBackgrounds[outlineBgIndex]);
                tv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                tv.setTextColor(textColors[outlineBgIndex]);
                break;
            // The random style always uses the inactive color and the unselected background, so
            // active never reaches either helper.
            case STYLE_RANDOM:
                applyTextColor(tv, false);
                applyRandomBackground(tv, false);
                break;
            // The light outline style uses the same position cycle as the outline style, with the
            // light drawables.
            case STYLE_OUTLINE_LIGHT:
                int outlineLightBgIndex = index % outlineBackgrounds.length;
                tv.setBackgroundResource(outlineLightBackgrounds[outlineLightBgIndex]);
                tv.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                tv.setTextColor(textColors[outlineLightBgIndex]);
            default:
                break;
        }

        return tv;
    }

    public void setLabelClickListener(OnClickListener labelClickListener, OnLongClickListener labelLongClickListener) {
        this.labelClickListener = labelClickListener;
        this.labelLongClickListener = labelLongClickListener;
    }

    /**
     * With showCount, content "cat" and count 3 give "cat (3)". On API 23 and below the width is
     * set by hand to the measured content text plus both horizontal paddings. The layout params
     * are always present because createLabelView sets them.
     */
    private void setLabelText(TextView tv, String content, int count) {
        if (showCount) {
            tv.setText(content + " (" + count + ")");
        } else {
            tv.setText(content);
        }

        //设置宽度包括padding
        ViewGroup.LayoutParams lp = tv.getLayoutParams();
        if (lp != null) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                lp.width = (int) (tv.getPaint().measureText(content) + horizontalPadding * 2);
            }
        }
    }

    /**
     * The colors come from setTextColor, or from the resource defaults loaded in initDefaults.
     */
    private void applyTextColor(TextView tv, boolean active) {
        if (active) {
            tv.setTextColor(activeTextColor);
        } else {
            tv.setTextColor(inactiveTextColor);
        }

    }

    /**
     * When unselectedBackground is NO_VALUE, a solid background is chosen by position. Otherwise
     * textBackground is used.
     */
    private void applyBackground(TextView tv, int index) {
        int backgroundRes;
        if (unselectedBackground == NO_VALUE) {
            backgroundRes = pickSolidBackground(index);
        } else {
            backgroundRes = textBackground;
        }
        tv.setBackgroundResource(backgroundRes);
    }


    /**
     * Each state uses its configured drawable, unless that drawable is NO_VALUE. In that case a
     * random solid background is drawn on every call, so rebuilding can change a label's color.
     */
    private void applyRandomBackground(TextView tv, boolean active) {
        if (active) {
            int labelBackgroundRes;
            if (textBackground == NO_VALUE) {
                labelBackgroundRes = getRandomDrawable();
            } else {
                labelBackgroundRes = textBackground;
            }
            tv.setBackgroundResource(labelBackgroundRes);
        } else {
            int backgroundRes;
            if (unselectedBackground == NO_VALUE) {
                backgroundRes = getRandomDrawable();
            } else {
                backgroundRes = unselectedBackground;
            }
            tv.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * Splits the random value into three roughly equal bands. Above 0.66 gives 0, above 0.33 gives
     * 1, and the rest gives 2.
     */
    private int getRandomOutLineIndex() {
        double rate = Math.random();
        int index;
        if (rate > 0.66) {
            index = 0;
        } else if (rate > 0.33) {
            index = 1;
        } else {
            index = 2;
        }
        return index;
    }

    public void setLabelClickable(boolean clickable) {
        this.labelClickable = clickable;
    }

    /**
     * Splits the random value into four quarter bands over solidBackgrounds. For example, 0.6 is
     * above 0.5 but not above 0.75, so it picks entry 1.
     */
    private int getRandomDrawable() {
        @DrawableRes int resourceId;
        double rate = Math.random();
        if (rate > 0.75) {
            resourceId = solidBackgrounds[0];
        } else if (rate > 0.5) {
            resourceId = solidBackgrounds[1];
        } else if (rate > 0.25) {
            resourceId = solidBackgrounds[2];
        } else {
            resourceId = solidBackgrounds[3];
        }

        return resourceId;
    }

    /**
     * Wraps the position onto the four solid backgrounds. For example, position 6 becomes 6 % 4 =
     * 2, and positions 0 to 3 are used as they are.
     */
    private int pickSolidBackground(int position) {
        @DrawableRes int resourceId;
        int rate = position;
        if (rate >= solidBackgrounds.length) {
            rate = rate % solidBackgrounds.length;
        }
        resourceId = solidBackgrounds[rate];

        return resourceId;
    }

    public void setOnMoreClickListener(OnClickListener onClickListener) {
        this.onMoreClickListener = onClickListener;
    }

    /**
     * Takes effect only for views built after this call, so a data update or an edit is needed to
     * restyle the labels already shown.
     */
    public void setStyle(int style) {
        this.style = style;
    }
}
