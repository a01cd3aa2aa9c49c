package com.alibaba.mobileim.kit.photodeal.widget;

/**
 * Takes a text typed in the text box.
 */
public interface StopAddTextListener {
    void onStopAddText(String text, int color);
}
