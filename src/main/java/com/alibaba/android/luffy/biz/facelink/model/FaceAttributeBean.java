/*
 * Serializable holder of five face attributes, with a getter and a setter for each and no checks;
 * numbers read 0 and strings read null until set.
 */
package com.alibaba.android.luffy.biz.facelink.model;

import java.io.Serializable;

/**
 * Face attributes read from a photo: age, gender, beauty score, emotion and glasses.
 */
public class FaceAttributeBean implements Serializable {
    /**
     * Any int is stored as given, since nothing here bounds the age or the beauty score.
     */
    private int age;
    private String gender;
    private int beauty;
    private String emotion;
    private int glasses;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getBeauty() {
        return beauty;
    }

    public void setBeauty(int beauty) {
        this.beauty = beauty;
    }

    public String getEmotion() {
        return emotion;
    }

    public void setEmotion(String emotion) {
        this.emotion = emotion;
    }

    public int getGlasses() {
        return glasses;
    }

    public void setGlasses(int glasses) {
        this.glasses = glasses;
    }
}
