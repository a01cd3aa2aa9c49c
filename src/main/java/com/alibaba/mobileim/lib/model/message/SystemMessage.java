package com.alibaba.mobileim.lib.model.message;

/**
 * A system message as the channel pushes it (friend requests into "sysfrdreq", tribe notices into
 * "sysTribe").
 */
public class SystemMessage extends YWSystemMessage {

    private static final long serialVersionUID = 1L;
}
