/*
 * Mutable holder for seven double tuning values, set together by the constructor and changeable
 * one at a time through setters. Nothing here applies or validates them; callers read them through
 * the getters.
 */
package com.alibaba.android.luffy.biz.bubble;

public class BubbleForces {

    /**
     * All seven parameters are double, so passing them in the wrong order still compiles. The
     * order here matches the field and getter names.
     */
    public BubbleForces(
            double blackPushDist,
            double blackBlackPush,
            double greenPushDist,
            double greenGreenPush,
            double blackCollisionPush,
            double mainGreenPull,
            double mainBlackPull
    ) {
        this.blackPushDist = blackPushDist;
        this.blackBlackPush = blackBlackPush;
        this.greenPushDist = greenPushDist;
        this.greenGreenPush = greenGreenPush;
        this.blackCollisionPush = blackCollisionPush;
        this.mainGreenPull = mainGreenPull;
        this.mainBlackPull = mainBlackPull;
    }

    /**
     * Values are stored exactly as given, with no defaults or clamping, so zero or negative inputs
     * are kept.
     */
    private double blackPushDist;
    private double blackBlackPush;
    private double greenPushDist;
    private double greenGreenPush;
    private double blackCollisionPush;
    private double mainGreenPull;
    private double mainBlackPull;

    public double getBlackBlackPush() {
        return blackBlackPush;
    }

    public double getBlackCollisionPush() {
        return blackCollisionPush;
    }

    public double getBlackPushDist() {
        return blackPushDist;
    }

    public double getGreenGreenPush() {
        return greenGreenPush;
    }

    public double getGreenPushDist() {
        return greenPushDist;
    }

    public double getMainBlackPull() {
        return mainBlackPull;
    }

    public double getMainGreenPull() {
        return mainGreenPull;
    }

    public void setBlackBlackPush(double blackBlackPush) {
        this.blackBlackPush = blackBlackPush;
    }

    public void setBlackCollisionPush(double blackCollisionPush) {
        this.blackCollisionPush = blackCollisionPush;
    }

    public void setBlackPushDist(double blackPushDist) {
        this.blackPushDist = blackPushDist;
    }

    public void setGreenGreenPush(double greenGreenPush) {
        this.greenGreenPush = greenGreenPush;
    }

    public void setGreenPushDist(double greenPushDist) {
        this.greenPushDist = greenPushDist;
    }

    public void setMainBlackPull(double mainBlackPull) {
        this.mainBlackPull = mainBlackPull;
    }

    public void setMainGreenPull(double mainGreenPull) {
        this.mainGreenPull = mainGreenPull;
    }
}
