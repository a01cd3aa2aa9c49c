/*
 * SettingItemView variant that changes only the base defaults.
 */
package com.taobao.qui.menu;

import android.content.Context;
import android.util.AttributeSet;

public class SettingSimpleItemView extends SettingItemView {
  public SettingSimpleItemView(Context context){
    super(context);
  }

  public SettingSimpleItemView(Context context,AttributeSet attrs){
    super(context,attrs);
  }

  public SettingSimpleItemView(Context context,AttributeSet attrs,int defStyle){
    super(context,attrs,defStyle);
  }

  @Override
  protected void initDefaults() {
    super.initDefaults();
    needNav = false;
    setRightViewMarginRight(0);
  }
}
