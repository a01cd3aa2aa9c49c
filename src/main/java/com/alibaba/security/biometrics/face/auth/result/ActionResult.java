/*
 * Serializable record of one action, built through setters and add methods. Its lists only grow,
 * and getIs returns the live list, so a caller's edits change this object.
 */
package com.alibaba.security.biometrics.face.auth.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个动作的检测结果：动作类型、起止时间、失败记录及过程中的图片
 */
public class ActionResult implements Serializable {
    private int at;
    private long bt;
    private long et;
    private int r;
    private int td;
    /**
     * Both lists are created with the object and have no setters, so the add methods never meet
     * null.
     */
    private List<ImageResult> is = new ArrayList<>();
    private List<Mine> mines = new ArrayList<>();

    public void setAt(int at) {
        this.at = at;
    }

    public void setBt(long bt) {
        this.bt = bt;
    }

    public void setEt(long et) {
        this.et = et;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setTd(int td) {
        this.td = td;
    }

    public List<ImageResult> getIs() {
        return is;
    }
    public void addImageResult(ImageResult imageResult) {
        is.add(imageResult);
    }

    public void addMine(Mine mine) {
        mines.add(mine);
    }
}
