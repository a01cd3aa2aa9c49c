/*
 * Holds one emotion entry as a serializable bean. It can also return that emotion's bitmap scaled
 * to a given size through EmotionManager.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CustomEmotion implements Serializable {
    /**
     * Defaults are -1 and empty strings, so an unset entry has no null string fields.
     */
    private int id = -1;
    private String name = "";
    private String src = "";
    private String englishName = "";
    private boolean netEmotion;

    /**
     * Loads the bitmap for item from the EmotionManager singleton, then resizes it to size.
     */
    public static Bitmap getSizedEmotion(CustomEmotion item, int size) {
        Bitmap bitmap = EmotionManager.getInstance().getBitmap(item);
        return EmotionManager.resizeBitmap(bitmap, size);
    }

    public String getEnglishName() {
        return englishName;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Wraps the name in square brackets; for example, name "smile" gives "[smile]".
     */
    public String getShowName() {
        return "[" + name + "]";
    }

    public String getSrc() {
        return src;
    }

    public boolean isNetEmotion() {
        return netEmotion;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetEmotion(boolean netEmotion) {
        this.netEmotion = netEmotion;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
