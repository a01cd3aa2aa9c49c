package com.alibaba.android.luffy.biz.emotion;

import java.io.Serializable;

/**
 * One emoji cell of the emotion pages: the emoji's text, built from its code point.
 */
public class EmotionItem implements Serializable {

    private String emotion;

    private EmotionItem() {
    }

    public static EmotionItem fromCodePoint(int codePoint) {
        EmotionItem item = new EmotionItem();
        item.emotion = new String(Character.toChars(codePoint));
        return item;
    }

    public static EmotionItem fromChar(char ch) {
        EmotionItem item = new EmotionItem();
        item.emotion = Character.toString(ch);
        return item;
    }

    public String getEmotion() {
        return emotion;
    }
}
