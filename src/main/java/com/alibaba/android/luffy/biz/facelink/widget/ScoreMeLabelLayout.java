/*
 * Shows a row of text labels inside a flow layout that is asked for a single line. Construction
 * reads the padding, text size, color and margin once. addLabelData then replaces all children
 * with one styled TextView per label bean, built by createBaseTextView from those cached values.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.widget.FlowLayout;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

import java.util.List;

public class ScoreMeLabelLayout extends FlowLayout {

    /**
     * Integer read from resources and passed to TextView.setTextSize, which treats it as scaled
     * pixels.
     */
    private int mTextSize;
    private int mTextColor;
    private int mTV_XPadding;
    private int mTV_YPadding;
    private int mViewRightMargin;
    public ScoreMeLabelLayout(Context context) {
        this(context, null);
    }

    public ScoreMeLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreMeLabelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from the three-argument constructor, which the other two delegate to, so every instance
     * caches these values before any label is added.
     */
    private void initView(Context context) {
        setMaxLines(1);
        // The 10 dp horizontal and 6 dp vertical padding are converted to pixels once here,
        // because setPadding takes pixels.
        mTV_XPadding = SystemUtils.dp2px(getContext(), 10);
        mTV_YPadding = SystemUtils.dp2px(getContext(), 6);
        mTextSize = context.getResources().getInteger(R.integer.score_me_label_text_size_origin_int);
        mTextColor = context.getResources().getColor(R.color.user_profile_label_text_unchoice_color);
        mViewRightMargin = context.getResources().getDimensionPixelSize(R.dimen.user_profile_label_margin_right);
    }

    private TextView createBaseTextView() {
        TextView textView = new TextView(getContext());
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only a right margin is set, so labels are separated by mViewRightMargin and the last
        // label carries it as well.
        layoutParams.rightMargin = mViewRightMargin;
        textView.setLayoutParams(layoutParams);
        textView.setPadding(mTV_XPadding, mTV_YPadding, mTV_XPadding, mTV_YPadding);
        textView.setTextSize(mTextSize);
        textView.setTextColor(mTextColor);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    public void addLabelData(List<LabelResultListBean> labelDataList) {
        // A null list leaves the current labels in place, while an empty list clears them all.
        if (labelDataList != null) {
            removeAllViews();
            // Each call rebuilds the children from scratch, so labels from an earlier call never
            // pile up.
            for (int i = 0; i < labelDataList.size(); i++) {
                TextView textView = createBaseTextView();
                textView.setText(labelDataList.get(i).getLabel());
                addView(textView);
            }
        }
    }
}
