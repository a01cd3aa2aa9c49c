/*
 * Holds one node of a flex grid card's layout tree, keeping every value as unparsed text that is
 * never checked here, so any conversion falls to the code that reads it. A box nests further
 * boxes, or BoxItem leaves, through childrenItem.
 */
package com.alibaba.mobileim.gingko.model.message.template;

import java.util.ArrayList;

/**
 * A box of a flex grid card: "fix" places its children by grid location, "flex" lines them up.
 * Spans, locations, paddings and the radius are in grid units, as text.
 */
public class Box {

    private String type;
    private String xSpan;
    private String ySpan;
    private String xLocation;
    private String yLocation;
    private String paddingTop;
    private String paddingLeft;
    private String paddingRight;
    private String paddingDown;
    private String bgColor;
    private String radius;
    private String align;
    private String flexDirection;
    private String justifyContent;
    private String alignItems;
    private String[] action;
    /**
     * Null unless set, as for a box with no children; the getter hands out this same list, so
     * changing the list changes the box.
     */
    private ArrayList<Box> childrenItem;

    /**
     * No value is rejected here, so anything other than fix or flex is kept just as given.
     */
    public String getType() {
        return type;
    }

    public String getxSpan() {
        return xSpan;
    }

    /**
     * The spans and locations are the only fields with setters; every other field can only be read
     * through this class.
     */
    public void setxSpan(String xSpan) {
        this.xSpan = xSpan;
    }

    public String getySpan() {
        return ySpan;
    }

    public void setySpan(String ySpan) {
        this.ySpan = ySpan;
    }

    public String getxLocation() {
        return xLocation;
    }

    public void setxLocation(String xLocation) {
        this.xLocation = xLocation;
    }

    public String getyLocation() {
        return yLocation;
    }

    public void setyLocation(String yLocation) {
        this.yLocation = yLocation;
    }

    public String getPaddingTop() {
        return paddingTop;
    }

    public String getPaddingLeft() {
        return paddingLeft;
    }

    public String getPaddingRight() {
        return paddingRight;
    }

    public String getPaddingDown() {
        return paddingDown;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getRadius() {
        return radius;
    }

    public String getAlign() {
        return align;
    }

    public String getFlexDirection() {
        return flexDirection;
    }

    public String getJustifyContent() {
        return justifyContent;
    }

    public String getAlignItems() {
        return alignItems;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public String[] getAction() {
        return action;
    }

    public ArrayList<Box> getChildrenItem() {
        return childrenItem;
    }
}
