/*
 * Callback contract reporting either a chosen custom emotion or a backspace press.
 */
package com.alibaba.android.luffy.biz.emotion;

public interface OnCustomEmotionClickListener {
    void onCustomEmotionClicked(CustomEmotion emotion);

    void onCustomEmotionBackSpace();
}
