/*
 * A single no-argument callback that is invoked when a button is clicked.
 */
package com.alibaba.android.luffy.commons;

public interface ButtonClickListener{
    public void onButtonClick();
}
