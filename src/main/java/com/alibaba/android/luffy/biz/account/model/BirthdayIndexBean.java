/*
 * Plain holder pairing a birthday string with an int index, exposed through getters and setters.
 */
package com.alibaba.android.luffy.biz.account.model;

public class BirthdayIndexBean {
    private String birthday;
    private int index;

    public String getBirthday() {
        return birthday;
    }

    public int getIndex() {
        return index;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
