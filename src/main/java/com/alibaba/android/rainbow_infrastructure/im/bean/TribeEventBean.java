/*
 * Plain serializable holder for one tribe event, built from message JSON: getters and setters
 * only, with no checks. Any field stays null until it is set. setToUsers stores the list reference
 * it is given, so later changes to that list show through getToUsers.
 */
package com.alibaba.android.rainbow_infrastructure.im.bean;

import com.alibaba.android.rainbow_infrastructure.realm.bean.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A tribe system event carried as JSON in a message: who did what (operation) to whom, with the
 * tribe's name and extra text.
 */
public class TribeEventBean implements Serializable {
    /**
     * Free text naming the kind of event; this class gives its values no meaning and checks none.
     */
    private String operation;
    private UserInfo fromUser;
    private List<UserInfo> toUsers;
    private String groupName;
    private String extInfo;

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public UserInfo getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserInfo fromUser) {
        this.fromUser = fromUser;
    }

    public List<UserInfo> getToUsers() {
        return toUsers;
    }

    public void setToUsers(List<UserInfo> toUsers) {
        this.toUsers = toUsers;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }
}
