/*
 * Lays out a post's text in a CustomEmotionTextView next to a switcher TextView that toggles
 * between a collapsed maxLines limit and unlimited lines. Both children are created in
 * onFinishInflate, so methods that reach them (mostly without a null check) need to run after
 * inflation. setText posts a switcher check, and every layout change of the text re-runs it; the
 * switcher shows only when the text overflows the limit. Vertical orientation stacks the switcher
 * below the text; horizontal gives the switcher a fixed bottom-aligned width and the collapsed
 * text a fixed 46dp height.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionTextView;
import com.alibaba.android.luffy.tools.TextLayoutHelper;
import com.alibaba.rainbow.commonui.DisplayUtils;

/**
 * [Summary]
 * 动态文字展示容器，展示正文/收起按钮，可调整内容与收起按钮排版方向（特殊业务样式专用）.<br/>
 *
 * [Usage]
 * 1.支持设置文字展示最大行数控制，默认收起状态；<br/>
 * 2.支持收起/展开按钮控制，默认收起状态；<br/>
 * 3.支持动态文字排版方向，默认竖向排版；<br/>
 *
 * [Tips]
 * 横向排版时，收起/展开按钮固定大小，使用内容的最大展示范围进行控制,避免因为动态文字长度问题导致样式混乱问题<br/>
 */
public class PostTextLayout extends LinearLayout implements View.OnClickListener{
    /**
     * 8dp of extra spacing between lines of the content view.
     */
    private static final float lineSpacingExtra = DisplayUtils.dp2px(8.0F);
    /**
     * Fallback width (screen minus 30dp) for measuring text before the content view has a layout.
     */
    private static final int maxTextWidth = DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(30.0F);
    private CustomEmotionTextView contentView;      //内容文本控件
    private TextView switcherView;   //展开收起按钮
    private boolean switcherEnabled = true;      //收起/展开按钮是否显示
    /**
     * Collapsed line limit; toggleExpanded treats any larger limit on the content view as
     * expanded.
     */
    private int maxLines = 3;
    private int orientation = LinearLayout.VERTICAL;
    /**
     * Plain text stored by the caller only for its own staleness check; it is never displayed
     * here.
     */
    private String originText;          //原始文本(无样式、无收起展开文本)

    /**
     * 默认为纵向竖排,可调整说
     */
    public PostTextLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * 设置文字显示控件
     */
    private void initContent() {
        // Ellipsizes at the end, routes touches through LinkMovementMethod so link spans are
        // clickable, and disables scrolling.
        contentView = new CustomEmotionTextView(getContext(), null);
        contentView.setMaxLines(maxLines);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setScrollable(false);
        contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color));
        // Any change in the text's bounds re-checks whether the switcher should show.
        contentView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            refreshSwitcherVisibility();
        });
        contentView.setLineSpacing(lineSpacingExtra, 1);
        addView(contentView);
    }

    /**
     * 设置展开收起按钮
     */
    private void initSwitcher() {
        switcherView = new TextView(getContext());
        switcherView.setText(R.string.expand_more);
        switcherView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        switcherView.setTextColor(ContextCompat.getColor(getContext(), R.color.rb_text_color_disabled));
        switcherView.setMaxLines(1);
        switcherView.setOnClickListener(this);
        // Visibility is taken from switcherEnabled at inflation; later changes come from
        // refreshSwitcherVisibility and setSwitcherVisible.
        switcherView.setVisibility(switcherEnabled ? View.VISIBLE : View.GONE);
        addView(switcherView);
    }

    /**
     * 收起/展开内容切换,注布局切换
     */
    private void toggleExpanded() {
        // The expanded state is inferred from the current line limit: more than maxLines means
        // expanded. In that case this collapses to maxLines (at a fixed 46dp height when
        // horizontal); otherwise it expands to unlimited lines at wrap height.
        boolean expandMore = contentView.getMaxLines() > maxLines;
        // The params are changed in place without setLayoutParams; the new height applies on the
        // next layout pass, which setMaxLines requests.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        if (expandMore) {
            lp.height = orientation == LinearLayout.HORIZONTAL ? DisplayUtils.dp2px(46.0F) : LayoutParams.WRAP_CONTENT;
            contentView.setMaxLines(maxLines);
            switcherView.setText(R.string.expand_more);
        } else {
            lp.height = LayoutParams.WRAP_CONTENT;
            contentView.setMaxLines(Integer.MAX_VALUE);
            switcherView.setText(R.string.hide_more);
        }
    }

    /**
     * 依据文本长度适配收起/展开状态
     */
    private void refreshSwitcherVisibility() {
        // Hidden when the switcher is disabled or there is no text.
        if (!switcherEnabled || TextUtils.isEmpty(contentView.getText())) {
            switcherView.setVisibility(GONE);
        } else {
            Layout layout = contentView.getLayout();
            if (layout == null) {
                // Before the first layout, overflow is judged on a static layout at the fallback
                // width.
                layout = TextLayoutHelper.buildStaticLayout(contentView, maxTextWidth, contentView.getText(), false);
            }
            // Example with maxLines 3: four lines show the switcher, and so do exactly three lines
            // when the third (index 2) is ellipsized; maxLines > 0 keeps the index from becoming
            // -1.
            if (layout != null && (layout.getLineCount() > maxLines
                    || (maxLines > 0 && layout.getLineCount() == maxLines && layout.getEllipsisCount(maxLines - 1) > 0))) {
                switcherView.setVisibility(View.VISIBLE);
            } else {
                switcherView.setVisibility(View.GONE);
            }
            // Requests a new layout so the changed switcher visibility takes effect.
            requestLayout();
        }
    }

    /**
     * 获取需要展示的原始文本内容
     */
    public String getOriginText() {
        return originText;
    }

    public Paint getPaint() {
        return contentView.getPaint();
    }

    public CharSequence getText() {
        return contentView.getText();
    }

    @Override
    public void onClick(View v) {
        // Only switcher clicks toggle; content clicks go through the listener set in
        // setOnClickListener.
        if (switcherView == v) {
            toggleExpanded();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Content is added first, so it comes before the switcher in this linear layout.
        initContent();
        initSwitcher();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        // Resets the content view to the collapsed limit; the switcher label is left as it is.
        contentView.setMaxLines(maxLines);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Installed on the content view and reported with this layout as the source; the container
        // itself gets no listener.
        contentView.setOnClickListener(view -> {
            if (l != null) {
                l.onClick(PostTextLayout.this);
            }
        });
    }

    public void setOriginText(String originText) {
        this.originText = originText;
    }

    public void setNeedSpaceHead(boolean enable) {

    }

    public void setSpaceWidth(int weight) {

    }

    public void setSwitcherColor(int color) {
        switcherView.setTextColor(color);
    }

    public void setSwitcherOrientation(int orientation) {
        this.orientation = orientation;
        // Horizontal: switcher 50dp wide and bottom-aligned, content filling the remaining width
        // by weight 1 at a height of 46dp.
        LinearLayout.LayoutParams reduceLP = (LinearLayout.LayoutParams) switcherView.getLayoutParams();
        LinearLayout.LayoutParams contentLP = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        if (orientation == LinearLayout.HORIZONTAL) {
            reduceLP.width = DisplayUtils.dp2px(50.0F);
            reduceLP.gravity = Gravity.BOTTOM;

            contentLP.width = LayoutParams.WRAP_CONTENT;
            contentLP.height = DisplayUtils.dp2px(46.0F);
            contentLP.weight = 1;
        } else {
            reduceLP.width = LayoutParams.WRAP_CONTENT;

            contentLP.width = LayoutParams.WRAP_CONTENT;
            contentLP.height = LayoutParams.WRAP_CONTENT;
            contentLP.weight = 0;
        }
        switcherView.setLayoutParams(reduceLP);
        contentView.setLayoutParams(contentLP);
        setOrientation(orientation);
        requestLayout();
    }

    public void setSwitcherVisible(boolean visible) {
        // Disabling hides the switcher at once; enabling waits for the next refresh to decide.
        this.switcherEnabled = visible;
        if (!visible && switcherView != null) {
            switcherView.setVisibility(View.GONE);
        }
    }

    public void setText(CharSequence text) {
        // Forcing unlimited lines makes toggleExpanded take its collapse branch, restoring
        // maxLines, the 46dp height and the expand_more label for the new text.
        if (orientation == LinearLayout.HORIZONTAL) {
            //重置状态
            contentView.setMaxLines(Integer.MAX_VALUE);
            toggleExpanded();
        }
        contentView.setText(text);    //分发后做切换按钮的显示判断
        // Posted so the check runs after the new text is applied, when a real layout may exist.
        RBApplication.getInstance().post(this::refreshSwitcherVisibility);
    }

    public void setTextColor(int color) {
        contentView.setTextColor(color);
    }

    public void setTextSize(int textSize) {
        // Guards calls made before onFinishInflate has created the content view.
        if (contentView != null) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }
}
