package com.alibaba.mobileim.channel.contact;

/**
 * An extra line of a contact's profile: what it shows (name and content), its kind, position and
 * the action a tap runs.
 */
public interface IContactExt {

    String getAction();

    String getDisplayContent();

    String getDisplayName();

    int getIndex();

    int getType();
}
