/*
 * Single-method callback that hands one clicked EmotionItem to its implementer.
 */
package com.alibaba.android.luffy.biz.emotion;

public interface OnEmotionClickListener {
    void onEmotionItemClick(EmotionItem emotionItem);
}
