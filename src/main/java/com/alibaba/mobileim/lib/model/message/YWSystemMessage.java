package com.alibaba.mobileim.lib.model.message;

/**
 * A system message of the kit, such as a friend request or a tribe notice, shown in a system
 * conversation.
 */
public class YWSystemMessage extends Message {

    private static final long serialVersionUID = 1L;
}
