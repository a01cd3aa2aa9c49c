/*
 * Adds a leaf's content and look to the box fields it inherits. Like Box, it stores every value as
 * unparsed text with no checks, and because it is a Box it can sit in a childrenItem list.
 */
package com.alibaba.mobileim.gingko.model.message.template;

/**
 * A leaf of a flex grid card: a label, button, line or image, with its content and look.
 */
public class BoxItem extends Box {

    private String content;
    private String color;
    private String textSize;
    private String textFontSize;
    private String textDecoration;
    private String buttonStyle;
    private String lineStyle;
    /**
     * These end coordinates have no setters, unlike the inherited xLocation and yLocation.
     */
    private String xLocationEnd;
    private String yLocationEnd;
    private String imageRender;
    private String localImg;

    /**
     * Each getter returns its field as stored, so a value that was never set comes back null.
     */
    public String getContent() {
        return content;
    }

    public String getColor() {
        return color;
    }

    public String getTextSize() {
        return textSize;
    }

    public String getTextFontSize() {
        return textFontSize;
    }

    public String getTextDecoration() {
        return textDecoration;
    }

    public String getButtonStyle() {
        return buttonStyle;
    }

    public String getLineStyle() {
        return lineStyle;
    }

    public String getxLocationEnd() {
        return xLocationEnd;
    }

    public String getyLocationEnd() {
        return yLocationEnd;
    }

    public String getImageRender() {
        return imageRender;
    }

    public String getLocalImg() {
        return localImg;
    }
}
