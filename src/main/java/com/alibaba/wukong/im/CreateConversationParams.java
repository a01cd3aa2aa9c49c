/*
 * A mutable holder of creation settings: each setter stores its argument as given and each getter
 * returns it, with no checks or defaults beyond Java's, so unset int and long fields read 0 and
 * unset object fields read null.
 */
package com.alibaba.wukong.im;

import java.util.List;
import java.util.Map;

/**
 * What a new conversation is created with: members, title, icon, type, tag, extension and the
 * message sent with the creation; for groups also the member limit, group level and uniqueness.
 */
public class CreateConversationParams {
    /**
     * The list is kept by reference, so changes the caller makes to it after setOpenIds show
     * through getOpenIds.
     */
    private List<Long> openIds;
    private String title;
    private String icon;
    private int typeMask;
    private long tag;
    /**
     * Kept by reference like openIds; a null map stays null.
     */
    private Map<String, String> extension;
    /**
     * The Message sent along with the creation, held by reference.
     */
    private Message message;
    private int memberLimit;
    private int groupLevel;
    private int unique;

    public List<Long> getOpenIds() {
        return openIds;
    }

    public void setOpenIds(List<Long> openIds) {
        this.openIds = openIds;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTypeMask() {
        return typeMask;
    }

    public void setTypeMask(int typeMask) {
        this.typeMask = typeMask;
    }

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public Map<String, String> getExtension() {
        return extension;
    }

    public void setExtension(Map<String, String> extension) {
        this.extension = extension;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public int getMemberLimit() {
        return memberLimit;
    }


    public int getGroupLevel() {
        return groupLevel;
    }


    public int getUnique() {
        return unique;
    }

}
