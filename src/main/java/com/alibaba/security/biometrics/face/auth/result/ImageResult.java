/*
 * Plain serializable bean: each setter stores its value with no checks, and the getters that exist
 * return the stored value.
 */
package com.alibaba.security.biometrics.face.auth.result;

import java.io.Serializable;

/**
 * 一张保存下来的图片：路径、摘要与拍摄时的画质指标
 */
public class ImageResult implements Serializable {
    /**
     * Unset fields keep Java defaults: null for strings and arrays, 0 for numbers.
     */
    private String p;
    private String d;
    private int dt;
    private long t;
    private float b;
    private float gb;
    private float mb;
    private float q;
    /**
     * Arrays are stored as passed, not copied, and may be null; later changes to the caller's
     * array alter this result.
     */
    private float[] landmarks;
    private int[] fr;

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public void setD(String d) {
        this.d = d;
    }

    public void setDt(int dt) {
        this.dt = dt;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public float getB() {
        return b;
    }

    public void setB(float b) {
        this.b = b;
    }

    public float getGb() {
        return gb;
    }

    public void setGb(float gb) {
        this.gb = gb;
    }

    public float getMb() {
        return mb;
    }

    public void setMb(float mb) {
        this.mb = mb;
    }

    public float getQ() {
        return q;
    }

    public void setQ(float q) {
        this.q = q;
    }

    public void setLandmarks(float[] landmarks) {
        this.landmarks = landmarks;
    }

    public void setFr(int[] fr) {
        this.fr = fr;
    }
}
