/*
 * Holds one extra profile line as a plain mutable bean. The setters fill it and the IContactExt
 * getters return the values unchanged, with no checks and no defaults beyond Java's null and zero.
 */
package com.alibaba.mobileim.channel.contact;

import java.io.Serializable;

/**
 * An extra line of a contact's profile, as the profile's ext JSON gives it.
 */
public class ContactExt implements IContactExt, Serializable {

    /**
     * A fixed version id keeps serialized instances readable for as long as the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String action;
    private String displayContent;
    private String displayName;
    /**
     * Position among the contact's extra lines; 0 when never set.
     */
    private int index;
    private int type;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDisplayContent() {
        return displayContent;
    }

    public void setDisplayContent(String displayContent) {
        this.displayContent = displayContent;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
