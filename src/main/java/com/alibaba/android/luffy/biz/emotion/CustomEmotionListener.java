/*
 * Callback for a custom emotion being clicked or for a backspace press.
 */
package com.alibaba.android.luffy.biz.emotion;

public interface CustomEmotionListener {
	public void onCustomEmotionClicked(CustomEmotion emotion);
	public void onCustomEmotionBackSpace();
}
