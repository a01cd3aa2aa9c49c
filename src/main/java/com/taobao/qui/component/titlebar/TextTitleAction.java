/*
 * A title-bar action that shows single-line text from a string or a string resource, used both for
 * side actions and for the CoTitleBar title. Text, size, colour and listener are kept in fields,
 * so values set before createView are applied when the view is built; after that, each setter also
 * updates the view. setVisible, setEnabled and setSelected act only on a view that already exists.
 */
package com.taobao.qui.component.titlebar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.qui.DensityUtil;

/**
 * 文字执行动作者。
 * <p>
 * 此类是CoTitleBar的动作执行者的实现，为文字执行动作者。
 */
public class TextTitleAction extends TitleAction {

    /**
     * In scaled pixels, as TextView.setTextSize(float) reads it; CoTitleBar sets 17 for its title.
     */
    final static float DEFAULT_TEXT_SIZE = 16;

    protected TextView textView;
    private String text;

    private int textResId;
    private float textSize = DEFAULT_TEXT_SIZE;
    /**
     * Default colour until CoTitleBar or the caller sets one.
     */
    private int textColor = CoTitleBar.DEFAULT_ACTION_TEXT_COLOR;
    private View.OnClickListener clickListener;

    /**
     * 构造函数。
     *
     * @param text
     */
    public TextTitleAction(String text) {
        this.text = text;
    }

    /**
     * 构造函数。
     *
     * @param resId
     */
    public TextTitleAction(int resId) {
        this.textResId = resId;
    }

    /**
     * 构造函数。
     *
     * @param text
     */
    public TextTitleAction(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
    }

    public TextTitleAction(int textResId, View.OnClickListener clickListener) {
        this.textResId = textResId;
        this.clickListener = clickListener;
    }

    @Override
    protected View createView(Context context) {
        // Built once; later calls, including the one inside assignViewId, return the same view.
        if (textView == null) {
            textView = new TextView(context);

            int w = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Fills the parent's height so Gravity.CENTER centres the text vertically;
            // CoTitleBar.setTitle replaces these params for the title.
            int h = ViewGroup.LayoutParams.MATCH_PARENT;

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, h);
            textView.setLayoutParams(lp);

            int paddingLeft = DensityUtil.dp2px(context, leftPadding(context));
            int paddingRight = DensityUtil.dp2px(context, rightPadding(context));

            textView.setPadding(paddingLeft, 0, paddingRight, 0);
            textView.setTextSize(textSize);
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine();
            // Long text stays on one line and is cut in the middle with an ellipsis.
            textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

            // A non-null string wins over the resource id. A non-positive id with no string leaves
            // the view empty.
            if (this.text != null) {
                textView.setText(this.text);
            } else if(this.textResId > 0) {
                textView.setText(this.textResId);
            }

            if (clickListener != null) {
                textView.setOnClickListener(clickListener);
            }

            // Called after textView is set, so the createView call inside it returns this view.
            assignViewId(context);
        }

        return textView;
    }

    @Override
    protected void setVisible(boolean visible) {

        if (textView != null) {
            // Before createView the call is dropped and visible keeps its value.
            this.visible = visible;

            if (visible) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView() {
        return textView;
    }

    @Override
    public void setActionListener(View.OnClickListener clickListener) {

        this.clickListener = clickListener;

        if (textView != null) {
            textView.setOnClickListener(clickListener);
        }
    }

    /**
     * action 是否可以点击
     *
     * @param enable
     */
    @Override
    public void setEnabled(boolean enable) {
        if (textView != null) {
            textView.setEnabled(enable);
        }
    }

    /**
     * 给标题设置内容。
     *
     * @param text
     */
    public void setText(String text) {
        // Stored for createView. If an action built with a resource id gets setText(null) before
        // its view exists, it still shows the resource.
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * 设置Action文字的颜色。
     *
     * @param color 颜色
     */
    @Override
    public void setTextColor(int color) {
        this.textColor = color;

        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    /**
     * 给标题设置大小。
     *
     * @param size
     */
    public void setTextSize(float size) {
        this.textSize = size;

        if (textView != null) {
            textView.setTextSize(size);
        }
    }

    /** Shows the action as selected (its text takes the selected state colour). */
    public void setSelected(boolean selected) {
        // Not stored, so a call before createView is lost.
        if (textView != null) {
            textView.setSelected(selected);
        }
    }
}
