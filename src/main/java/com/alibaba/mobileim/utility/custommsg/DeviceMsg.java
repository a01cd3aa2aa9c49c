package com.alibaba.mobileim.utility.custommsg;

/**
 * A custom message sent from one of the user's own devices (the "my computer" conversation):
 * its kind and what it carries. Type 2 carries an image.
 */
public class DeviceMsg {

    public static final int TYPE_IMAGE = 2;

    private int type;
    private String content;
    private String previewUrl;
    private int width;
    private int height;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
