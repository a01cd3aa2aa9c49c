package com.alibaba.mobileim.gingko.model.message.dynamic;

import com.alibaba.mobileim.lib.model.message.TemplateMessage;

/**
 * The template of a dynamic card, once fetched: a template message in the place of the card's
 * message.
 */
public class Template extends TemplateMessage {

    private static final long serialVersionUID = 1L;

    public String getmCvsId() {
        return getConversationId();
    }
}
