package com.alibaba.wukong.im;

import java.util.List;

/**
 * Told when user profiles are added to or changed in the local store.
 */
public abstract class UserListener {
    public void onAdded(List<User> users) {
    }

    public void onChanged(List<User> users) {
    }
}
