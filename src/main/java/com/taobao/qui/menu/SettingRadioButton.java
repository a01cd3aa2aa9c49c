/*
 * Radio button for settings menus. It drops the standard button drawable, shows a radio drawable
 * on the right and an optional icon on the left, and styles text, padding and background from
 * CoMenuRadioButton attributes. The two-argument constructor uses CoMenuRadioButtonStyle as the
 * default style, with CoMenuRadioButtonTheme as fallback. onMeasure fixes the height to the
 * configured value or, when there is none, to the first height the parent offers.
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

public class SettingRadioButton extends AppCompatRadioButton {

  /**
   * Pixel height from attributes; 0 means take it from the first measure spec and keep it.
   */
  private int radioHeight;

  public SettingRadioButton(Context context){
    this(context,null);
  }

  public SettingRadioButton(Context context,AttributeSet attrs){
    this(context,attrs,R.attr.CoMenuRadioButtonStyle);
  }

  public SettingRadioButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initAttributes(context, attrs, defStyle);
  }

  private void initAttributes(Context context, AttributeSet attrs,int defStyle){
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoMenuRadioButton, defStyle, R.style.CoMenuRadioButtonTheme);
    Drawable backgroundDrawable = typedArray.getDrawable(R.styleable.CoMenuRadioButton_setting_radio_button_background);
    Drawable radioDrawable = typedArray.getDrawable(R.styleable.CoMenuRadioButton_setting_radio_button_drawable);
    Drawable iconDrawable = typedArray.getDrawable(R.styleable.CoMenuRadioButton_setting_radio_button_icon);
    radioHeight = typedArray.getDimensionPixelSize(R.styleable.CoMenuRadioButton_setting_radio_button_height,0);
    int radioTextSize = typedArray.getDimensionPixelSize(R.styleable.CoMenuRadioButton_setting_radio_button_text_size,0);
    int radioTextColor = typedArray.getColor(R.styleable.CoMenuRadioButton_setting_radio_button_text_color,0);
    int padddingLeft = typedArray.getDimensionPixelSize(R.styleable.CoMenuRadioButton_setting_radio_button_padding_left,0);
    int paddingRight = typedArray.getDimensionPixelSize(R.styleable.CoMenuRadioButton_setting_radio_button_padding_right,0);
    typedArray.recycle();

    // Removes the built-in button drawable so only the compound drawables show.
    setButtonDrawable(null);
    setBackgroundDrawable(backgroundDrawable);
    if(radioDrawable == null){
      radioDrawable = getResources().getDrawable(R.drawable.selector_bg_setting_radio);
    }
    // setCompoundDrawables draws with the bounds it is given, so each drawable is sized to its
    // minimum size first. The icon may be null; the radio drawable is not, after the fallback
    // above.
    radioDrawable.setBounds(0,0,radioDrawable.getMinimumWidth(),radioDrawable.getMinimumHeight());
    if(iconDrawable != null){
      iconDrawable.setBounds(0,0,iconDrawable.getMinimumWidth(),iconDrawable.getMinimumHeight());
    }
    // icon on the left, radio indicator on the right
    setCompoundDrawables(iconDrawable, null, radioDrawable, null);
    setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.setting_item_icon_right_margin));
    setGravity(Gravity.CENTER_VERTICAL);
    // The size is applied in pixels as read; a missing attribute gives 0.
    setTextSize(TypedValue.COMPLEX_UNIT_PX, radioTextSize);
    setTextColor(radioTextColor);
    setPadding(padddingLeft,0,paddingRight,0);
    setClickable(true);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measures without the superclass. Width is the spec size whatever its mode. For example, with
    // no height attribute and a first spec of 120px, radioHeight becomes 120 and later height
    // specs are ignored.
    int wm = MeasureSpec.getSize(widthMeasureSpec);
    int hm = MeasureSpec.getSize(heightMeasureSpec);
    if(radioHeight == 0){
      radioHeight = hm;
    }
    setMeasuredDimension(wm,radioHeight);
  }
}
