/*
 * Serializable record of one liveness run. It is filled step by step through setters, add methods
 * and increaseRetryTime, then turned into text by toJson through fastjson. The image slots hold
 * ImageResult references, the actions build up in a list, and the remaining fields are scalar
 * metrics and log strings for the reflect and recap checks. Nothing is validated or copied on the
 * way in.
 */
package com.alibaba.security.biometrics.face.auth.result;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一次活体认证的结果：各阶段图片、动作结果与检测指标
 */
public class LivenessResult implements Serializable {
    /** 未进行人脸比对 */
    public static final int UNDEFINED = -1;

    /**
     * Fields without an initializer start at Java defaults (null strings and images, 0 numbers)
     * until their setter runs.
     */
    private String k;
    private String aid;
    private String did;
    private String sid;
    private String uid;
    private String lid;
    private long bt;
    private long et;
    private int r;
    private int rt;
    private ImageResult qi;
    private ImageResult gi;
    private ImageResult li;
    private ImageResult oi;
    /**
     * Both lists are created with the object and never replaced, so getAs and getContinueImages
     * always return non-null live lists. addActionResult appends to the first; the second has no
     * add method here and is filled through the list that getContinueImages returns.
     */
    private List<ActionResult> as = new ArrayList<>();
    private List<ImageResult> continueImages = new ArrayList<>();
    /**
     * Starts at UNDEFINED (-1) rather than Java's default 0, so an unset value stays distinct from
     * a 0 code until setRecognizeResult runs.
     */
    private int recognizeResult = UNDEFINED;
    private float recognizeResultScore;
    private float illuminance;
    private float iso;
    private int reflectAdjustCode;
    private int reflectPrevFailTimes;
    private int reflectResult;
    private float reflectScore;
    private int reflectFrames;
    private int reflectFaceResult;
    private int reflectLeftEyeResult;
    private int reflectRightEyeResult;
    private String reflectlog;
    private int recapResult;
    /**
     * The array is kept by reference; the caller must not reuse it after setRecapScore.
     */
    private float[] recapScore;
    private String recapLog;
    private int recapAvgTime;
    private int recapFrames;
    /**
     * Changes only through increaseRetryTime and has no setter or reset, so it counts every call
     * over the object's life; three calls give 3.
     */
    private int retryTime;

    public void setK(String k) {
        this.k = k;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public long getBt() {
        return bt;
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

    public int getRt() {
        return rt;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    /**
     * The image getters return the stored ImageResult itself, so setting a field on it changes
     * this result too.
     */
    public ImageResult getQi() {
        return qi;
    }

    public void setQi(ImageResult qi) {
        this.qi = qi;
    }

    public ImageResult getGi() {
        return gi;
    }

    public void setGi(ImageResult gi) {
        this.gi = gi;
    }

    public ImageResult getLi() {
        return li;
    }

    public void setLi(ImageResult li) {
        this.li = li;
    }

    public ImageResult getOi() {
        return oi;
    }

    public void setOi(ImageResult oi) {
        this.oi = oi;
    }

    /**
     * Returns the list itself, not a copy; removing an entry drops that action from this result
     * and from later toJson output.
     */
    public List<ActionResult> getAs() {
        return as;
    }

    public List<ImageResult> getContinueImages() {
        return continueImages;
    }

    public int getRecognizeResult() {
        return recognizeResult;
    }

    public void setRecognizeResult(int recognizeResult) {
        this.recognizeResult = recognizeResult;
    }

    public void setRecognizeResultScore(float recognizeResultScore) {
        this.recognizeResultScore = recognizeResultScore;
    }

    public void setIlluminance(float illuminance) {
        this.illuminance = illuminance;
    }

    public void setIso(float iso) {
        this.iso = iso;
    }

    public int getReflectAdjustCode() {
        return reflectAdjustCode;
    }

    public void setReflectAdjustCode(int reflectAdjustCode) {
        this.reflectAdjustCode = reflectAdjustCode;
    }

    public int getReflectPrevFailTimes() {
        return reflectPrevFailTimes;
    }

    public void setReflectPrevFailTimes(int reflectPrevFailTimes) {
        this.reflectPrevFailTimes = reflectPrevFailTimes;
    }

    public int getReflectResult() {
        return reflectResult;
    }

    public void setReflectResult(int reflectResult) {
        this.reflectResult = reflectResult;
    }

    public void setReflectScore(float reflectScore) {
        this.reflectScore = reflectScore;
    }

    public void setReflectFrames(int reflectFrames) {
        this.reflectFrames = reflectFrames;
    }

    public void setReflectFaceResult(int reflectFaceResult) {
        this.reflectFaceResult = reflectFaceResult;
    }

    public int getReflectLeftEyeResult() {
        return reflectLeftEyeResult;
    }

    public void setReflectLeftEyeResult(int reflectLeftEyeResult) {
        this.reflectLeftEyeResult = reflectLeftEyeResult;
    }

    public int getReflectRightEyeResult() {
        return reflectRightEyeResult;
    }

    public void setReflectRightEyeResult(int reflectRightEyeResult) {
        this.reflectRightEyeResult = reflectRightEyeResult;
    }

    public void setReflectlog(String reflectlog) {
        this.reflectlog = reflectlog;
    }

    public void setRecapResult(int recapResult) {
        this.recapResult = recapResult;
    }

    public void setRecapScore(float[] recapScore) {
        this.recapScore = recapScore;
    }

    public void setRecapLog(String recapLog) {
        this.recapLog = recapLog;
    }

    public void setRecapAvgTime(int recapAvgTime) {
        this.recapAvgTime = recapAvgTime;
    }

    public void setRecapFrames(int recapFrames) {
        this.recapFrames = recapFrames;
    }

    public String getK() {
        return k;
    }

    public void addActionResult(ActionResult actionResult) {
        as.add(actionResult);
    }

    /**
     * Adds one per call with no upper bound.
     */
    public void increaseRetryTime() {
        retryTime++;
    }

    /**
     * Serializes the state at call time, so call it after the last setter; a string already
     * produced does not change with later updates.
     */
    public String toJson() {
        return JSON.toJSONString(this);
    }
}
