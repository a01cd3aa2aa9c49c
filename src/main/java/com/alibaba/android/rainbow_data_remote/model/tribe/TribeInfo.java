/*
 * Serializable bean for one tribe's details, holding its avatar, creator id, group id, group name
 * and owner name. CreateTribeVO fills it from the "result" JSON of a create-tribe response through
 * JsonParseUtil.parserJsonObject.
 */
package com.alibaba.android.rainbow_data_remote.model.tribe;

import java.io.Serializable;

/**
 * 群信息
 */
public class TribeInfo implements Serializable {
    /* 头像 */
    private String avatar;
    /* 群主id */
    private String creator;
    /* 群组uid */
    private String groupId;
    /* 群名称 */
    private String groupName;
    /* 群主名称 */
    private String owner;

    /**
     * The getters and setters are plain accessors without validation, so any value, null included,
     * is stored and returned as given.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreator() {
        return creator	;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

}
