package com.alibaba.mobileim.gingko.model.message.template;

/**
 * The body of a template message, of the kind its template id names; from is the footer that
 * names the sender's service.
 */
public abstract class BaseTemplateMsg {

    protected String from;

    public String getFrom() {
        return from;
    }
}
