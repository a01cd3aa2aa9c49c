package com.alibaba.mobileim.kit.photodeal.widget;

/**
 * Takes the floating texts into the picture (x, y: the text's start on the text layer).
 */
public interface TextsControlListener {
    void onAddText(String text, int color, float x, float y, float textSize);
}
