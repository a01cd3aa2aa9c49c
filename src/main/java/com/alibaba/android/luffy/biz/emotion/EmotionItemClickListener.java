/*
 * Callback that receives the emotion item the user clicked.
 */
package com.alibaba.android.luffy.biz.emotion;

public interface EmotionItemClickListener {
	void onEmotionItemClick(EmotionItem emotionItem);
}
