/*
 * A flow layout that shows a list of label beans as single-line text chips. Every constructor
 * leads to the three-argument one, which calls initStyles. That sets the layout's max lines to 1
 * and works out the padding, text size, colour and right margin once. addLabelData then replaces
 * all children with one TextView per bean, and createLabelView styles each one from those cached
 * values.
 */
package com.alibaba.android.luffy.biz.facelink.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.view.FlowLayout;

import java.util.List;

/**
 * 标签流式布局
 */
public class LabelFlowLayout extends FlowLayout {

    private int paddingHorizontal;
    private int paddingVertical;
    private int marginRight;
    private int textSize;
    private int textColor;

    public LabelFlowLayout(Context context) {
        this(context, null);
    }

    public LabelFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStyles(context);
    }

    private TextView createLabelView() {
        TextView view = new TextView(getContext());
        // These are FlowLayout params with a right margin, so neighbouring chips are spaced by
        // marginRight.
        ViewGroup.MarginLayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = marginRight;
        view.setLayoutParams(layoutParams);
        view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // The integer resource is read as dp, not sp, so the label size does not follow the user's
        // font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        view.setTextColor(textColor);
        view.setMaxLines(1);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private void initStyles(Context context) {
        setMaxLines(1);

        // Padding of 10dp horizontal and 6dp vertical is converted to pixels once and shared by
        // all chips.
        paddingHorizontal = SystemUtils.dp2px(getContext(), 10.0f);
        paddingVertical = SystemUtils.dp2px(getContext(), 6.0f);

        textSize = context.getResources().getInteger(R.integer.score_me_label_text_size_origin_int);
        textColor = context.getResources().getColor(R.color.user_profile_label_text_unchoice_color);

        marginRight = context.getResources().getDimensionPixelSize(R.dimen.user_profile_label_margin_right);
    }

    public void addLabelData(List<LabelResultListBean> mDatas) {
        // A null list leaves the current labels in place. An empty list clears them all.
        if (mDatas == null) {
            return;
        }

        // Old chips are removed first, so repeated calls replace the labels rather than append to
        // them.
        removeAllViews();
        for (int i = 0; i < mDatas.size(); i++) {
            TextView textView = createLabelView();
            textView.setText(mDatas.get(i).getLabel());
            addView(textView);
        }
    }
}
