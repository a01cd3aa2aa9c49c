/*
 * Mutable holder for seven double tuning values, set together by the constructor and changeable
 * one by one through setters. No value is checked or derived; each getter returns exactly what was
 * last stored, so zero or negative inputs pass through unchanged to whatever reads them. The
 * object keeps no other state and needs no call order beyond construction.
 */
package com.alibaba.android.luffy.biz.bubble;

public class BubbleViewCoefficient {
    private double blackPushDist;                                                               //黑气泡互斥距离
    private double blackBlackPush;                                                              //小的黑气泡之间的斥力系数
    private double greenPushDist;                                                               //绿色气泡互斥距离
    private double greenGreenPush;                                                              //绿色气泡和绿色气泡的斥力系数
    private double blackCollisionPush;                                                          //碰撞后黑色气泡与绿色气泡的斥力
    private double mainGreenPull;                                                               //主气泡与绿色气泡的引力
    private double mainBlackPull;                                                               //主气泡与黑色气泡的引力

    /**
     * All seven parameters are doubles in the same order as the fields, so swapping two arguments
     * still compiles; callers must keep the order blackPushDist, blackBlackPush, greenPushDist,
     * greenGreenPush, blackCollisionPush, mainGreenPull, mainBlackPull.
     */
    public BubbleViewCoefficient(double blackPushDist, double blackBlackPush, double greenPushDist, double greenGreenPush, double blackCollisionPush, double mainGreenPull, double mainBlackPull) {
        this.blackPushDist = blackPushDist;
        this.blackBlackPush = blackBlackPush;
        this.greenPushDist = greenPushDist;
        this.greenGreenPush = greenGreenPush;
        this.blackCollisionPush = blackCollisionPush;
        this.mainGreenPull = mainGreenPull;
        this.mainBlackPull = mainBlackPull;
    }

    public double getBlackPushDist() {
        return blackPushDist;
    }

    /**
     * Setters are not synchronized, so under the Java memory model a change made on one thread has
     * no guaranteed visibility to a reader on another.
     */
    public void setBlackPushDist(double blackPushDist) {
        this.blackPushDist = blackPushDist;
    }

    public double getBlackBlackPush() {
        return blackBlackPush;
    }

    public void setBlackBlackPush(double blackBlackPush) {
        this.blackBlackPush = blackBlackPush;
    }

    public double getGreenPushDist() {
        return greenPushDist;
    }

    public void setGreenPushDist(double greenPushDist) {
        this.greenPushDist = greenPushDist;
    }

    public double getGreenGreenPush() {
        return greenGreenPush;
    }

    public void setGreenGreenPush(double greenGreenPush) {
        this.greenGreenPush = greenGreenPush;
    }

    public double getBlackCollisionPush() {
        return blackCollisionPush;
    }

    public void setBlackCollisionPush(double blackCollisionPush) {
        this.blackCollisionPush = blackCollisionPush;
    }

    public double getMainGreenPull() {
        return mainGreenPull;
    }

    public void setMainGreenPull(double mainGreenPull) {
        this.mainGreenPull = mainGreenPull;
    }

    public double getMainBlackPull() {
        return mainBlackPull;
    }

    public void setMainBlackPull(double mainBlackPull) {
        this.mainBlackPull = mainBlackPull;
    }
}
