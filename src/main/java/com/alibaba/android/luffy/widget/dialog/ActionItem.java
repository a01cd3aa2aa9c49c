/*
 * Plain holder pairing a display name and a color with a Runnable to run for that entry. The
 * constructor sets all three, so the white default on color never survives construction.
 */
package com.alibaba.android.luffy.widget.dialog;

public class ActionItem {
    public ActionItem(String name, int color, Runnable action) {
        this.name = name;
        this.color = color;
        this.action = action;
    }

    public Runnable getAction() {
        return action;
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    private String name;

    public void setAction(Runnable action) {
        this.action = action;
    }

    public void setColor(int color) {
        this.color = color;
    }

    private Runnable action;
    private int color = 0xFFFFFFFF;

    public void setName(String name) {
        this.name = name;
    }
}
