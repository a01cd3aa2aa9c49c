/*
 * Holds an int code and a float score with getters only; nothing in the class assigns either
 * value.
 */
package com.alibaba.security.biometrics.facerecognition;

/**
 * 人脸比对结果：结果码（0 为比对完成）与相似度分数
 */
public class FaceRecognitionResult {
    private int result;
    private float score;

    public int getResult() {
        return result;
    }

    public float getScore() {
        return score;
    }
}
