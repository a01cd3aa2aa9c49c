/*
 * Mutable state of one bubble: position, several radii, colors, label text and count, flags, a
 * force and velocity pair, an optional avatar bitmap and a list of BubblePathSegment. The
 * constructor seeds the draw values from the given position and radius and zeroes forces and
 * velocity. After that, every field changes only through setters.
 */
package com.alibaba.android.luffy.biz.bubble;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class BubblePoint {
    /**
     * show chooses the starting animRadius: the full radius when true, 0 when false. For example,
     * radius 60 with show false gives animRadius 0 while drawRadius is 60.
     */
    public BubblePoint(
            double x,
            double y,
            double radius,
            double minRadius,
            double maxRadius,
            int id,
            String startColor,
            String endColor,
            String textColor,
            boolean link,
            String label,
            int count,
            boolean defaultLabel,
            boolean show,
            boolean official
    ) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        if (show) {
            this.animRadius = radius;
        } else {
            this.animRadius = 0d;
        }
        this.drawRadius = radius;
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.id = id;
        this.link = link;
        this.startColor = startColor;
        this.endColor = endColor;
        // Only the horizontal draw position is kept apart from x; there is no drawY field.
        this.drawX = x;
        // Forces and velocities start at rest.
        this.fx = 0;
        this.fy = 0;
        this.vx = 0;
        this.vy = 0;
        this.textColor = textColor;
        this.label = label;
        this.count = count;
        this.defaultLabel = defaultLabel;
        this.show = show;
        this.official = official;
        // Each point gets its own empty list, so no two points start out sharing segments.
        pathList = new ArrayList<>();
    }

    private double x;
    private double y;
    private double radius;
    private double animRadius;
    private double drawRadius;
    private double minRadius;
    private double maxRadius;
    private double drawX;
    /**
     * fx, fy, vx and vy are plain stored values; nothing in this class derives velocity from force
     * or moves x and y.
     */
    private double fx;
    private double fy;
    private double vx;
    private double vy;
    private int id;
    private String label;
    //标签人数
    private int count = 0;
    private boolean link;
    private boolean defaultLabel;
    //标签颜色
    private String startColor;
    //背景的渐变颜色
    private String endColor;
    private List<BubblePathSegment> pathList;
    private String textColor;
    private boolean show;
    /**
     * The constructor does not set this, so it is null until setAvatarBitmap is called.
     */
    private Bitmap avatarBitmap;
    private boolean official;//是否为官方标签

    public double getAnimRadius() {
        return animRadius;
    }

    public Bitmap getAvatarBitmap() {
        return avatarBitmap;
    }

    public int getCount() {
        return count;
    }

    public double getDrawRadius() {
        return drawRadius;
    }

    public double getDrawX() {
        return drawX;
    }

    public String getEndColor() {
        return endColor;
    }

    public double getFx() {
        return fx;
    }

    public double getFy() {
        return fy;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public double getMaxRadius() {
        return maxRadius;
    }

    public double getMinRadius() {
        return minRadius;
    }

    /**
     * Returns the live list, not a copy, so adding or removing segments through it changes this
     * point.
     */
    public List<BubblePathSegment> getPathList() {
        return pathList;
    }

    public double getRadius() {
        return radius;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public double getVx() {
        return vx;
    }

    public double getVy() {
        return vy;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public boolean isDefaultLabel() {
        return defaultLabel;
    }

    public boolean isLink() {
        return link;
    }

    public boolean isOfficial() {
        return official;
    }

    public boolean isShow() {
        return show;
    }

    public void setAnimRadius(double animRadius) {
        this.animRadius = animRadius;
    }

    public void setAvatarBitmap(Bitmap avatarBitmap) {
        this.avatarBitmap = avatarBitmap;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDefaultLabel(boolean defaultLabel) {
        this.defaultLabel = defaultLabel;
    }

    public void setDrawRadius(double drawRadius) {
        this.drawRadius = drawRadius;
    }

    public void setDrawX(double drawX) {
        this.drawX = drawX;
    }

    public void setEndColor(String endColor) {
        this.endColor = endColor;
    }

    public void setFx(double fx) {
        this.fx = fx;
    }

    public void setFy(double fy) {
        this.fy = fy;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLink(boolean link) {
        this.link = link;
    }

    public void setMaxRadius(double maxRadius) {
        this.maxRadius = maxRadius;
    }

    public void setMinRadius(double minRadius) {
        this.minRadius = minRadius;
    }

    public void setOfficial(boolean official) {
        this.official = official;
    }

    /**
     * Replaces the list reference; passing null makes later getPathList calls return null.
     */
    public void setPathList(List<BubblePathSegment> pathList) {
        this.pathList = pathList;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    /**
     * Changing show later does not update animRadius, which is derived from show only in the
     * constructor.
     */
    public void setShow(boolean show) {
        this.show = show;
    }

    public void setStartColor(String startColor) {
        this.startColor = startColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setVx(double vx) {
        this.vx = vx;
    }

    public void setVy(double vy) {
        this.vy = vy;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
