/*
 * Lays out labels as TextViews in a flow, filled from one of four sources: LabelResultListBean
 * data kept in labels and rebuilt after each edit, AoiMeet beans, HotLabelBean entries or plain
 * strings. Each fill first moves the current children into recycledViews. obtainLabelView takes
 * views from that queue before creating new ones, then sets their text and the colors and
 * background of the current style. Setters only store values, which reach views built afterwards;
 * the ones applied in newLabelView reach only freshly created views, not recycled ones.
 * updateLabelDatas defers its rebuild with post and may then turn the last showing view into a
 * more marker.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.rainbow_data_remote.model.bean.HotLabelBean;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetLabelBean;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class UserLabelLayout extends FlowLayout {

    /**
     * -1 marks textHeight, textSize and minWidth as unset, so built-in sizes are used instead.
     */
    public static int UNSET_VALUE = -1;
    /**
     * Style values: the default style uses the configured unchoice color and background, while the
     * outline styles cycle through three color sets by label index.
     */
    public static final int STYLE_OUTLINE = -16;
    public static final int STYLE_OUTLINE_LIGHT = -18;
    public static final int STYLE_DEFAULT = -17;
    /**
     * Indexed together with both outline arrays, so a label's text color matches its outline
     * color.
     */
    private static int[] TEXT_COLORS = new int[]{0xFFFF9736, 0xFF22ACF6, 0xFF897DFF};
    private static int[] OUTLINE_BACKGROUNDS = new int[]{
            R.drawable.bg_label_share_orange_outline,
            R.drawable.bg_label_share_blue_outline,
            R.drawable.bg_label_share_purple_outline
    };

    private static int[] LIGHT_OUTLINE_BACKGROUNDS = new int[]
            {
                    R.drawable.bg_label_share_orange_outline_l,
                    R.drawable.bg_label_share_blue_outline_l,
                    R.drawable.bg_label_share_purple_outline_l
            };

    /**
     * Four fills, cycled by position when no background resource is configured.
     */
    private static int[] SOLID_BACKGROUNDS = new int[]{
            R.drawable.bg_label_share_red,
            R.drawable.bg_label_share_blue,
            R.drawable.bg_label_share_orange,
            R.drawable.bg_label_share_green};
    /**
     * Backing data for rebuildViews; indexOfLabel, addLabelCount and deleteLabel use the label
     * text as the key.
     */
    private List<LabelResultListBean> labels = new ArrayList<>();

    private int defaultTextSize;
    private int defaultChoiceColor;
    private int defaultUnchoiceColor;
    private int marginRight;
    private int marginBottom;

    /**
     * 0 means no resource is configured; initDefaults sets both values, so the solid cycle is used
     * only after setTextBackground is called with 0.
     */
    private int choiceBackground = 0;
    private int unchoiceBackground = 0;
    private int choiceTextColor;
    private int unchoiceTextColor;

    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    private OnClickListener moreClickListener;
    private boolean showCount = true;
    private boolean textBold = true;
    private int textHeight = UNSET_VALUE;
    private int textSize = UNSET_VALUE;
    private int verticalPadding = 0;
    private int horizontalPadding = DisplayUtils.dp2px(20);
    private int minWidth = UNSET_VALUE;
    private boolean minWidthEnabled = true;
    private boolean labelClickable = true;
    private boolean showMore = false;
    private int style = STYLE_DEFAULT;
    /**
     * Pixels between the golden style's icon and the edges of the label.
     */
    private int starGap = DisplayUtils.dp2px(2);

    /**
     * Views removed by recycleViews, which obtainLabelView reuses in first-in, first-out order.
     */
    private Queue<TextView> recycledViews = new LinkedList<>();

    public UserLabelLayout(Context context) {
        this(context, null);
    }

    public UserLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDefaults(context);
    }

    private void recycleViews() {
        int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof TextView) {
                // Only TextViews are queued; removeAllViews drops any other children.
                recycledViews.add((((TextView) childAt)));
            }
        }
        removeAllViews();
    }

    private void setLabelText(final TextView view, String label, int count) {
        if (showCount) {
            // E.g. label Tea with count 3 shows as Tea (3).
            label = label + " (" + count + ")";
        }
        view.setText(label);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        /**
         * 低版本系统上按文字宽度重新设置view的宽度
         */
        if (lp != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Width is the text width plus the padding on both sides; e.g. 60 px of text with 20
            // px padding gives 100.
            float textSize = StringUtils.measureTextSafely(view.getPaint(), label);
            textSize += horizontalPadding * 2;
            lp.width = (int) textSize;
        }
    }

    /**
     * Each branch uses the configured resource when it is nonzero and otherwise the solid fill for
     * the index.
     */
    private void applyBackground(int index, TextView view, boolean isChoice) {
        if (isChoice) {
            if (choiceBackground != 0) {
                view.setBackgroundResource(choiceBackground);
            } else {
                view.setBackgroundResource(getSolidBackground(index));
            }
        } else {
            if (unchoiceBackground != 0) {
                view.setBackgroundResource(unchoiceBackground);
            } else {
                view.setBackgroundResource(getSolidBackground(index));
            }
        }
    }

    private void applyTextColor(TextView view, boolean isChoice) {
        if (isChoice) {
            view.setTextColor(choiceTextColor);
        } else {
            view.setTextColor(unchoiceTextColor);
        }
    }

    private int indexOfLabel(String label) {
        if (TextUtils.isEmpty(label)) {
            return -1;
        }
        int s = -1;
        // Returns the first entry whose label equals the text, or -1 for empty text or no match.
        for (int i = 0; i < labels.size(); i++) {
            if (label.equals(labels.get(i).getLabel())) {
                s = i;
                break;
            }
        }
        return s;
    }

    private int getCyclicSolidBackground(int pos) {
        return SOLID_BACKGROUNDS[pos % SOLID_BACKGROUNDS.length];
    }

    private int getSolidBackground(int pos) {
        // Negative positions fall back to the first fill; otherwise, e.g., position 5 gives 5 % 4
        // = 1, the second fill.
        if (pos < 0) {
            return SOLID_BACKGROUNDS[0];
        }
        return SOLID_BACKGROUNDS[pos % SOLID_BACKGROUNDS.length];
    }

    private void initDefaults(Context ctx) {
        defaultTextSize = 12;
        defaultChoiceColor = 0xFF2E332E;
        defaultUnchoiceColor = 0xFFAAACB3;
        unchoiceTextColor = 0xFFAAACB3;
        choiceTextColor = 0xFF2E332E;
        marginRight = DisplayUtils.dp2px(10);
        marginBottom = DisplayUtils.dp2px(12);
        // Sets both backgrounds to nonzero values, so applyBackground uses these shapes by
        // default.
        setTextBackground(R.drawable.shape_item_user_label, R.drawable.shape_item_user_label_unchoice);
    }

    private TextView newLabelView() {
        TextView labelView = new TextView(getContext());
        ViewGroup.MarginLayoutParams params;
        // Without a positive textHeight the view wraps its content, with a 25 dp minimum height.
        if (textHeight <= 0) {
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    textHeight);
        }
        params.rightMargin = marginRight;
        params.bottomMargin = marginBottom;
        labelView.setLayoutParams(params);
        labelView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        if (textSize <= 0) {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultTextSize);
        } else {
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        labelView.setMaxLines(1);
        labelView.setGravity(Gravity.CENTER);
        if (minWidthEnabled) {
            // A negative minWidth means the built-in 92 dp minimum.
            if (minWidth < 0) {
                labelView.setMinWidth(DisplayUtils.dp2px(92));
            } else {
                labelView.setMinWidth(minWidth);
            }
        }
        if (textHeight <= 0) {
            labelView.setMinHeight(DisplayUtils.dp2px(25));
        } else {
            labelView.setMinHeight(textHeight);
        }
        // Listeners are attached only at creation, so a recycled view keeps the listeners that
        // were current when it was made.
        if (labelClickable) {
            labelView.setClickable(true);
            labelView.setOnClickListener(clickListener);
            labelView.setOnLongClickListener(longClickListener);
        } else {
            labelView.setClickable(false);
        }
        labelView.getPaint().setFakeBoldText(textBold);
        return labelView;
    }

    private TextView obtainLabelView(String content, int count, int index) {
        // A recycled view is reused first; a new view is created only when the queue is empty.
        TextView labelView = recycledViews.poll();
        if (labelView == null) {
            labelView = newLabelView();
        }
        setLabelText(labelView, content, count);
        switch (style) {
            case STYLE_DEFAULT:
                // Clears any icon that a golden label may have left on a reused view.
                labelView.setCompoundDrawables(null, null, null, null);
                labelView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                applyTextColor(labelView, false);
                // This path always uses the unchoice color and background.
                applyBackground(index, labelView, false);
                break;
            case STYLE_OUTLINE:
                // E.g. index 4 gives 4 % 3 = 1, the second outline with the second text color.
                int badgeIndex = index % OUTLINE_BACKGROUNDS.length;
                labelView.setBackgroundResource(OUTLINE_BACKGROUNDS[badgeIndex]);
                labelView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                labelView.setTextColor(TEXT_COLORS[badgeIndex]);
                break;
            case STYLE_OUTLINE_LIGHT:
                int colorIndex = index % LIGHT_OUTLINE_BACKGROUNDS.length;
                labelView.setBackgroundResource(LIGHT_OUTLINE_BACKGROUNDS[colorIndex]);
                labelView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                labelView.setTextColor(TEXT_COLORS[colorIndex]);
                break;
        }
        return labelView;
    }


    private TextView createHotLabelView(HotLabelBean hotLabelBean) {
        // Index 0 for every entry here and for AoiMeet labels, so all of them take the colors of
        // the first position.
        return obtainLabelView(hotLabelBean.getContent(), 0, 0);
    }

    private TextView createAoiMeetLabelView(final AoiMeetLabelBean aoiMeetLabelBean) {
        return obtainLabelView(aoiMeetLabelBean.getLabel(), aoiMeetLabelBean.getCount(), 0);
    }

    private TextView createLabelView(LabelResultListBean label, int index) {
        if (label == null) {
            return null;
        }
        String text = label.getLabel();
        // Null or empty text becomes an empty string, so the concatenation in setLabelText never
        // produces the word null.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }
        TextView labelView = obtainLabelView(text, label.getCount(), index);
        // Label type o switches to the golden style, which replaces the label text.
        if ("o".equals(label.getLabelType())) {
            applyGoldenStyle(labelView);
        }
        if (showMore) {
            // Overrides the click listener from newLabelView for every label built here.
            labelView.setOnClickListener(moreClickListener);
        }
        return labelView;
    }

    private void rebuildViews() {
        recycleViews();
        for (int i = 0; i < labels.size(); i++) {
            addView(createLabelView(labels.get(i), i));
        }
    }

    private void applyGoldenStyle(TextView labelView) {
        labelView.setBackgroundResource(R.drawable.bg_label_share_golden);
        // The golden style shows a fixed string resource in place of the label text and count.
        String starText = getContext().getResources().getString(R.string.real_star);
        labelView.setText(starText);
        Drawable drawable = getResources().getDrawable(R.drawable.ico_face_msg_official);
        // The icon is a square of textHeight minus starGap on each side; e.g. textHeight 60 and
        // starGap 6 give 48 px.
        int starSize = textHeight - starGap * 2;
        drawable.setBounds(0, 0, starSize, starSize);
        int drawablePadding = DisplayUtils.dp2px(2);
        labelView.setCompoundDrawablePadding(drawablePadding);
        labelView.setCompoundDrawables(drawable, null, null, null);
        // Right padding is half the text size converted to pixels.
        int rightPadding = DisplayUtils.dp2px(textSize) / 2;
        labelView.setPadding(starGap, verticalPadding, rightPadding, verticalPadding);
        labelView.setTextColor(0xffffffff);
        ViewGroup.LayoutParams lp = labelView.getLayoutParams();

        /**
         * 低版本系统上按文字宽度重新设置view的宽度
         */
        if (lp != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            float textSize = StringUtils.measureTextSafely(labelView.getPaint(), starText);
            // Adds the same parts that take up width: left padding, right padding, icon gap and
            // icon.
            textSize += starGap + rightPadding + drawablePadding + starSize;
            lp.width = (int) textSize;
        }
    }

    public void addLabelCount(String label, long senderId) {
        int index = indexOfLabel(label);
        // Unknown labels, and labels without a sender list, are left unchanged.
        if (index < 0) {
            return;
        }
        LabelResultListBean labelBean = labels.get(index);
        List<Long> senders = labelBean.getSenderIdList();
        if (senders == null) {
            return;
        }
        boolean isExist = false;
        for (int i = 0; i < senders.size(); i++) {
            // Unboxing the list element makes this a value comparison.
            if (senders.get(i) == senderId) {
                isExist = true;
                break;
            }
        }
        // A sender counts only once; a repeat leaves the count and flag unchanged, but the views
        // are still rebuilt.
        if (!isExist) {
            senders.add(senderId);
            labelBean.setCount(labelBean.getCount()+1);
            labelBean.setSended(true);
        }
        rebuildViews();
    }

    public void addLabelToFirst(LabelResultListBean labelResultListBean) {
        if (labelResultListBean == null) {
            return;
        }
        removeAllViews();
        // Inserting at 0 shifts every other label's index by one, so their cycled colors move one
        // step.
        labels.add(0, labelResultListBean);
        rebuildViews();
    }

    public void deleteLabel(String label, boolean needRebuildList, Long senderId) {
        int labelIndex = indexOfLabel(label);
        if (labelIndex < 0) {
            return;
        }
        // true keeps the label and removes one sender from it; false removes the whole label.
        if (needRebuildList) {
            LabelResultListBean labelBean = labels.get(labelIndex);
            if (senderId != null) {
                List<Long> senders = labelBean.getSenderIdList();
                for (int i = 0; i < senders.size(); i++) {
                    // longValue forces a value comparison against the boxed list element.
                    if (senders.get(i) == senderId.longValue()) {
                        senders.remove(i);
                        int count = labelBean.getCount()-1;
                        // The count never goes below zero.
                        labelBean.setCount(count<0 ? 0 : count);
                        labelBean.setSended(false);
                        break;
                    }
                }
            }
        } else {
            labels.remove(labelIndex);
        }
        rebuildViews();
    }

    public void disableMinWidth() {
        minWidthEnabled = false;
    }

    public void enableMinWidth() {
        minWidthEnabled = true;
    }

    /**
     * Applied by newLabelView, obtainLabelView and setLabelText to views built afterwards.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setLabelClickListener(OnClickListener label, OnLongClickListener longLabel) {
        this.clickListener = label;
        this.longClickListener = longLabel;
    }

    public void setLabelClickable(boolean labelClickable) {
        this.labelClickable = labelClickable;
    }

    public void setMarginBottom(int bottom) {
        this.marginBottom = bottom;
    }

    public void setMarginRight(int right) {
        this.marginRight = right;
    }

    public void setOnMoreClickListener(OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public void setStarGap(int starGap) {
        this.starGap = starGap;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTextBackground(int choiceBackground, int unchoiceBackground) {
        this.choiceBackground = choiceBackground;
        this.unchoiceBackground = unchoiceBackground;
    }

    public void setTextColor(int choiceTextColor, int unchoiceTextColor) {
        this.choiceTextColor = choiceTextColor;
        this.unchoiceTextColor = unchoiceTextColor;
    }

    public void setTextHeight(int textHeight) {
        // Also sets the size of the golden style's icon.
        this.textHeight = textHeight;
    }

    public void setTextMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextStyleBold(boolean textBold) {
        this.textBold = textBold;
    }

    public void updateAoiMeetData(List<AoiMeetLabelBean> data) {
        // The current children are recycled even when data is null, so null clears the layout.
        recycleViews();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            TextView labelView = createAoiMeetLabelView(data.get(i));
            // The tag holds the position in data.
            labelView.setTag(i);
            addView(labelView);
        }
    }

    public void updateHotLabelDatas(List<HotLabelBean> data) {
        recycleViews();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            TextView labelView = createHotLabelView(data.get(i));
            labelView.setTag(i);
            addView(labelView);
        }
    }

    public void updateHotLabels(List<String> labels) {
        recycleViews();
        if (labels == null) {
            return;
        }
        for (int i = 0; i < labels.size(); i++) {
            String value = labels.get(i);
            TextView labelView = obtainLabelView(labels.get(i), 0, i);
            labelView.setTag(i);
            // Strings ending in |o get the golden style, whose text replaces the shown string.
            if (value.endsWith("|o")) {
                applyGoldenStyle(labelView);
            }
            addView(labelView);
        }
    }

    public void updateLabelDatas(List<LabelResultListBean> labels) {
        // List.equals compares element by element, so an equal list skips all work.
        if(this.labels.equals(labels)){
            return;
        }
        this.labels.clear();
        // Children are removed directly here, so the posted rebuild finds nothing to recycle and
        // creates new views.
        removeAllViews();
        if (labels == null) {
            return;
        }
        this.labels.addAll(labels);
        // Runs on a later pass of the message loop; applyShowMoreLabel follows rebuildViews within
        // the same task.
        post(() -> {
            rebuildViews();
            applyShowMoreLabel();
        });

    }

    private void applyShowMoreLabel() {
        // Only when the line count reaches maxLines does the view returned by getLastShowingView
        // become a marker that calls the more listener and carries NEW_LINE_TAG.
        if (showMore && getLineCount() >= this.maxLines) {
            View lastChild = getLastShowingView();
            if (lastChild instanceof TextView) {
                TextView moreTextView = (TextView) lastChild;
                moreTextView.setText("\u00b7\u00b7\u00b7");
                lastChild.setBackgroundResource(R.drawable.shape_label_item);
                moreTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_invalid_color));
                lastChild.setOnClickListener(moreClickListener);
                lastChild.setTag(NEW_LINE_TAG);
            }
        }
    }
}
