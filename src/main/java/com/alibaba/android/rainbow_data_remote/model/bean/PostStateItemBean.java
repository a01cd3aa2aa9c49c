/*
 * Holds one mood item as two strings, a text and an icon, with plain getters and setters.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;

/**
 * <pre>
 *     moodContent : 心情文字
 *     moodIcon    : 心情icon
 * </pre>
 */
public class PostStateItemBean implements Serializable {
    private String moodContent;
    /**
     * moodIcon is a plain string; this class does not load or check it.
     */
    private String moodIcon;

    public String getMoodContent() {
        return moodContent;
    }

    public String getMoodIcon() {
        return moodIcon;
    }

    public void setMoodContent(String moodContent) {
        this.moodContent = moodContent;
    }

    public void setMoodIcon(String moodIcon) {
        this.moodIcon = moodIcon;
    }
}
