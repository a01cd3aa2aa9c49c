/*
 * Gives a Button a fixed width and height from dimension resources, centres its text, and starts
 * it in the positive style. setIsPositive swaps the background drawable and text color between a
 * positive and a negative look.
 */
package com.taobao.qui.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;

import com.taobao.qui.R;
import com.taobao.qui.DensityUtil;

/**
 * （正负按钮组件）
 */
public class CeButton extends Button {

    private Context context;

    private boolean positive;

    public CeButton(Context context) {
        this(context, null);
    }

    public CeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyDefaultLayout();
    }

    /**
     * 设置默认的宽高、居中和正向样式
     */
    private void applyDefaultLayout() {
        // Fixed size taken from dimen resources, already resolved to pixels.
        int height = context.getResources().getDimensionPixelSize(R.dimen.qui_single_line_item_button_height);
        int width = context.getResources().getDimensionPixelSize(R.dimen.qui_single_line_item_button_width);
        // When the view has no params yet, new ones with the fixed size are created; existing
        // params are resized in place and set again.
        ViewGroup.LayoutParams  layoutParams= this.getLayoutParams();
        if(layoutParams == null){
            layoutParams = new ViewGroup.LayoutParams(width,height);
        }else{
            layoutParams.height = height;
            layoutParams.width = width;
        }
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER); //CeButton可以简单的认为是一个固定大小的Button
        this.setIsPositive(true);
    }

    /**
     * 是否是正的
     * @param positive true为正向样式，false为负向样式
     */
    public void setIsPositive(boolean positive){
        // The flag is only stored here; the visible change comes from reloading the background and
        // text color resources, even if the value is the same as before.
        this.positive = positive;
        if(positive){
            this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qui_button_positive_background));
            this.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.qui_button_negative_background));
            this.setTextColor(context.getResources().getColor(R.color.qui_title_text_color));
        }

    }
}
