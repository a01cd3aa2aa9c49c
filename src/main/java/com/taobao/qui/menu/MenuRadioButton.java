/*
 * A radio button for menu lists that drops the standard radio circle, shows a right-side drawable
 * in its place, and takes its background, text size, color and horizontal padding from styled
 * attributes. Its measuring keeps a fixed row height: the styled height when one is given,
 * otherwise the first height the parent offers.
 */
package com.taobao.qui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.taobao.qui.R;

/**
 * Reads its look once, in the three-argument constructor. The two shorter constructors chain into
 * it with R.attr.CoMenuRadioButtonStyle as the default style attribute.
 */
public class MenuRadioButton extends AppCompatRadioButton {

    /**
     * Row height in pixels. Zero means none was styled, and it is filled in on the first measure.
     */
    private int height;

    public MenuRadioButton(Context context) {
        this(context, null);
    }

    public MenuRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.CoMenuRadioButtonStyle);
    }

    public MenuRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle(context, attrs, defStyle);
    }

    private void initStyle(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoMenuRadioButton, defStyle, R.style.CoMenuRadioButtonTheme_Sub);
        Drawable background = a.getDrawable(R.styleable.CoMenuRadioButton_setting_radio_button_background);
        Drawable rightDrawable = a.getDrawable(R.styleable.CoMenuRadioButton_setting_radio_button_drawable);
        height = a.getDimensionPixelSize(R.styleable.CoMenuRadioButton_setting_radio_button_height, 0);
        int textSize = a.getDimensionPixelSize(R.styleable.CoMenuRadioButton_setting_radio_button_text_size, 0);
        int textColor = a.getColor(R.styleable.CoMenuRadioButton_setting_radio_button_text_color, 0);
        int paddingLeft = a.getDimensionPixelSize(R.styleable.CoMenuRadioButton_setting_radio_button_padding_left, 0);
        int paddingRight = a.getDimensionPixelSize(R.styleable.CoMenuRadioButton_setting_radio_button_padding_right, 0);
        a.recycle();

        // Passing null removes the built-in radio circle, so the right compound drawable is the
        // only check indicator.
        setButtonDrawable(null);
        setBackgroundDrawable(background);
        if (rightDrawable == null) {
            rightDrawable = getResources().getDrawable(R.drawable.selector_bg_setting_radio);
        }
        // setCompoundDrawables draws with the bounds a drawable already has, so without this the
        // indicator would have empty bounds and not show.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        setCompoundDrawables(null, null, rightDrawable, null);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setTextColor(textColor);
        setPadding(paddingLeft, 0, paddingRight, 0);
        setClickable(true);
    }

    /**
     * Skips super.onMeasure. Width is the spec size and height is the cached field. With no styled
     * height and a first spec of 120 px, height becomes 120 and stays 120 on later measures.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        if (height==0) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(w, height);
    }
}
