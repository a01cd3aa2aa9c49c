/*
 * Serializable holder; count and avatarList are set separately, so count need not equal the list
 * size.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The count and avatars of private comments on a face.
 */
public class SecretCommentBean implements Serializable {
    private int count;
    /**
     * The list is stored and returned by reference, not copied, and is null until set.
     */
    private List<String> avatarList;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getAvatarList() {
        return avatarList;
    }

    public void setAvatarList(List<String> avatarList) {
        this.avatarList = avatarList;
    }
}
